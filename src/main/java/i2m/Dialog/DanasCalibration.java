package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog of the Dasy4 auto-calibration.
 */
public class DanasCalibration extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;

	public DanasCalibration(MainFrame owner) {
		super(owner, Language.string("Autocalibrazione Dasy4"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}

	public void showDialog() {
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
