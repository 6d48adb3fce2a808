package i2m.onLine;

import i2m.MainFrame;

import javax.swing.JDialog;

/**
 * Finestra di scelta della porta seriale tra quelle date.
 */
public class COMDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;
	private String[] porte;

	public COMDialog(MainFrame padre, String[] porte) {
		super(padre, true);
		this.padre = padre;
		this.porte = porte;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
}
