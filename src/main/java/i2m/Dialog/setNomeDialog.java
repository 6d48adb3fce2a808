package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog that asks the name of a configuration (maths channels, histograms).
 */
public class setNomeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	/** The name entered; null when the dialog was cancelled. */
	String nome = null;

	public setNomeDialog(MainFrame owner) {
		super(owner, Language.string("Nome configurazione"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}

	public String getNome() {
		return nome;
	}
}
