package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog of the Modi menu that chooses the mode into which the current mode is copied.
 */
public class CopiaModoDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	/** 0-based index of the chosen mode; -1 when none was chosen. */
	int indice = -1;

	public CopiaModoDialog(MainFrame owner) {
		super(owner, Language.string("Duplica modo corrente"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}

	public int getIndex() {
		return indice;
	}
}
