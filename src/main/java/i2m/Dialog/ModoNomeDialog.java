package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

/**
 * Dialog that asks the name of a mode (Modi menu). It is the name dialog of the configurations,
 * started with the current mode name: the caller sets it with setNome and reads getNome after
 * setVisible.
 */
public class ModoNomeDialog extends setNomeDialog {
	private static final long serialVersionUID = 1L;
	/** The name the dialog starts with. */
	String nomeIniziale;

	public ModoNomeDialog(MainFrame owner) {
		super(owner);
		setTitle(Language.string("Nome modo"));
	}

	/**
	 * The text field starts with this name, all selected so typing replaces it.
	 */
	public void setNome(String nome) {
		nomeIniziale = nome;
		nomeTF.setText(nome);
		nomeTF.selectAll();
	}
}
