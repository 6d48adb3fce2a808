package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog that asks the name of a mode (Modi menu).
 */
public class ModoNomeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	/** The name the dialog starts with. */
	String nomeIniziale;
	/** The name entered; null when the dialog was cancelled. */
	String nome = null;

	public ModoNomeDialog(MainFrame owner) {
		super(owner, Language.string("Nome modo"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}

	public void setNome(String nome) {
		nomeIniziale = nome;
	}

	public String getNome() {
		return nome;
	}
}
