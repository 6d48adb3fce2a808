package i2m.onLine;

/**
 * Segnala che la porta seriale richiesta non esiste, non si apre o non è stata scelta.
 */
public class UnknownPortException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnknownPortException(String porta) {
		super(porta);
	}
}
