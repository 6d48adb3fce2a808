package i2m.traguardi;

import i2m.MainFrame;

import javax.swing.JDialog;

/**
 * Dialog with the list of finish lines and splits (Mappa ▸ Lista traguardi...).
 */
public class CircuitSplitDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private MainFrame padre;

	public CircuitSplitDialog(MainFrame padre) {
		super(padre);
		this.padre = padre;
	}
}
