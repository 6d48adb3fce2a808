package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog that chooses the split on which the laps are aligned.
 */
public class SplitDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;

	public SplitDialog(MainFrame owner) {
		super(owner, Language.string("Allinea su uno split"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}
}
