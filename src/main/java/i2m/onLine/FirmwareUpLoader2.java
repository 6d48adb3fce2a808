package i2m.onLine;

import i2m.MainFrame;

import javax.swing.JDialog;

/**
 * Finestra di aggiornamento del firmware della DasyX.
 */
public class FirmwareUpLoader2 extends JDialog {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;
	private boolean erroreFile;

	public FirmwareUpLoader2(MainFrame padre) {
		super(padre, true);
		this.padre = padre;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * True se il file del firmware non può essere usato; la finestra allora non va mostrata.
	 */
	public boolean getErroreFile() {
		return erroreFile;
	}
}
