package i2m.onLine;

import i2m.MainFrame;

import javax.swing.JDialog;

/**
 * Finestra di configurazione dei circuiti della DasyX, collegata alla porta seriale data.
 */
public class CircuitDialogDasyX extends JDialog {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;
	private String porta;

	public CircuitDialogDasyX(MainFrame padre, String porta) throws UnknownPortException {
		super(padre, true);
		this.padre = padre;
		this.porta = porta;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
}
