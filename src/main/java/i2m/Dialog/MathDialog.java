package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog that configures the maths channels.
 */
public class MathDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	/** The last formula written by the script editor. */
	String funzione;

	public MathDialog(MainFrame owner) {
		super(owner, Language.string("Configura canali matematici"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}

	public void scriviFunzione(String funzione) {
		this.funzione = funzione;
	}
}
