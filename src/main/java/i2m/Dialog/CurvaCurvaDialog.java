package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog of the dynamic DDS setting (Settaggi menu).
 */
public class CurvaCurvaDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	SincronizzatoreMappaGraficoVideo multiSincro;

	public CurvaCurvaDialog(MainFrame owner) {
		super(owner, Language.string("Settaggio dinamico DDS"), false);
		padre = owner;
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}

	public void setMultisincro(SincronizzatoreMappaGraficoVideo multiSincro) {
		this.multiSincro = multiSincro;
	}
}
