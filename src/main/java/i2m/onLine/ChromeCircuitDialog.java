package i2m.onLine;

import i2m.MainFrame;

import javax.swing.JDialog;

/**
 * Finestra di configurazione dei circuiti della Chrome.
 */
public class ChromeCircuitDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;

	public ChromeCircuitDialog(MainFrame padre) {
		super(padre, true);
		this.padre = padre;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
}
