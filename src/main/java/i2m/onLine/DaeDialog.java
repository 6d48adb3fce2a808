package i2m.onLine;

import i2m.MainFrame;

import javax.swing.JDialog;

/**
 * Finestra di configurazione della DAE, collegata alla porta seriale data.
 */
public class DaeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;
	private String porta;

	public DaeDialog(MainFrame padre, String porta) throws UnknownPortException {
		super(padre, true);
		this.padre = padre;
		this.porta = porta;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
}
