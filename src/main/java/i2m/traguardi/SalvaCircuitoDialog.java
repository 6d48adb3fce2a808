package i2m.traguardi;

import i2m.MainFrame;

import javax.swing.JDialog;

/**
 * Dialog that saves the finish line and splits of the map as a circuit (Mappa ▸ Salva traguardi...).
 */
public class SalvaCircuitoDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private MainFrame padre;
	private Circuit circuito;

	public SalvaCircuitoDialog(MainFrame padre, Circuit circuito) {
		super(padre);
		this.padre = padre;
		this.circuito = circuito;
	}
}
