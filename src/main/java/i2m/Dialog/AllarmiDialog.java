package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog of the Allarmi menu: configuration of the alarms.
 */
public class AllarmiDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;

	public AllarmiDialog(MainFrame owner) {
		super(owner, Language.string("Configura allarmi"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}
}
