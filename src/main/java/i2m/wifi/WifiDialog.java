package i2m.wifi;

import i2m.MainFrame;

import javax.swing.JDialog;

/**
 * Finestra dei parametri wifi, aperta e chiusa dal menu di MainFrame.
 */
public class WifiDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;

	public WifiDialog(MainFrame padre) {
		super(padre);
		this.padre = padre;
	}

	public void chiudiDialog() {
	}
}
