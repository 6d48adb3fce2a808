package i2m.onLine;

import i2m.MainFrame;

import javax.swing.JDialog;

/**
 * Finestra dei settaggi della Chrome.
 */
public class ChromeSettingsDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;

	public ChromeSettingsDialog(MainFrame padre) {
		super(padre, true);
		this.padre = padre;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
}
