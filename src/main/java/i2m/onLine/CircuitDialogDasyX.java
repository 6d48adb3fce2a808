package i2m.onLine;

import i2m.Language;
import i2m.MainFrame;

/**
 * Finestra di configurazione dei circuiti della DasyX, collegata alla porta seriale data: le stesse
 * richieste e righe $CIR del miniLAP (vedi CircuitDialog).
 */
public class CircuitDialogDasyX extends CircuitDialog {
	private static final long serialVersionUID = 1L;

	public CircuitDialogDasyX(MainFrame padre, String porta) throws UnknownPortException {
		super(padre, Language.string("Circuiti DasyX"), true);
		apriPorta(porta);
	}
}
