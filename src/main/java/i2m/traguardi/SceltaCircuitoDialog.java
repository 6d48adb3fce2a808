package i2m.traguardi;

import i2m.MainFrame;
import i2m.mappa.Mappa2D;

import javax.swing.JDialog;

/**
 * Dialog that chooses a circuit and loads its finish line and splits into the map
 * (Mappa ▸ Carica traguardi...); it also finds the circuit at a position.
 */
public class SceltaCircuitoDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private MainFrame padre;
	private Mappa2D mappa;

	public SceltaCircuitoDialog(MainFrame padre, Mappa2D mappa) {
		super(padre);
		this.padre = padre;
		this.mappa = mappa;
	}

	/**
	 * The circuit whose finish line lies at the given raw position, or null when there is none.
	 * No circuit is stored yet, so it returns null.
	 */
	public static Circuit trovaCircuito(double lat, double lon) {
		return null;
	}
}
