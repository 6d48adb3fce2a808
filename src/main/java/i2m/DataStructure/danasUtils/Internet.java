package i2m.DataStructure.danasUtils;

/**
 * Verifica degli aggiornamenti del programma.
 */
public class Internet {

	/**
	 * @param automatica true per la verifica automatica all'avvio, false per quella chiesta dal menu
	 */
	public static void gestisciAggiornamentoSoftware(boolean automatica) {
	}
}
