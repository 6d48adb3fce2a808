package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog that sets the name shown by the program (Opzioni menu).
 */
public class InserisciNomeDanas extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;

	public InserisciNomeDanas(MainFrame owner) {
		super(owner, Language.string("Nome Danas"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}
}
