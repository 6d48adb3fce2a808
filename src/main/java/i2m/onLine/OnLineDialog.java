package i2m.onLine;

import i2m.MainFrame;

import java.io.IOException;

import javax.swing.JDialog;

/**
 * Finestra online della DasyX collegata alla porta seriale data.
 */
public class OnLineDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;
	private String porta;

	public OnLineDialog(MainFrame padre, String porta) throws IOException {
		super(padre, true);
		this.padre = padre;
		this.porta = porta;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
}
