package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog that customises the data shown on the map.
 */
public class SpecialPointDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	SincronizzatoreMappaGraficoVideo multiSincro;

	public SpecialPointDialog(MainFrame owner) {
		super(owner, Language.string("Personalizza posizioni"), false);
		padre = owner;
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}

	public void setMultisincro(SincronizzatoreMappaGraficoVideo multiSincro) {
		this.multiSincro = multiSincro;
	}
}
