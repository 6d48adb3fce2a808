package i2m.DataStructure.danasUtils;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Verifica degli aggiornamenti del programma.
 * <p>
 * The check asks, with an HTTP GET and 5 s timeouts, the address in the system property
 * danas.aggiornamenti, or INDIRIZZO when it is not set. The answer is text: line 1 is the newest
 * version as an integer in the form of MainFrame.getVersioneSofware() (249 for 2.49.2), the
 * optional line 2 is shown to the user (where to get it).
 */
public class Internet {

	static final String INDIRIZZO = "http://www.telemetria.example/aggiornamenti/versione.txt";
	private static final int TIMEOUT = 5000;

	/**
	 * The check runs in a thread of its own, so neither the start nor the menu waits for it; its
	 * message is shown on the event thread.
	 *
	 * @param automatica true per la verifica automatica all'avvio, false per quella chiesta dal menu
	 */
	public static void gestisciAggiornamentoSoftware(boolean automatica) {
		Thread verifica = new Thread(() -> verifica(automatica), "verifica aggiornamenti");
		verifica.setDaemon(true);
		verifica.start();
	}

	private static void verifica(boolean automatica) {
		String[] risposta = leggiRisposta();
		int versione = DanasDataStructure.getInstance().getMainFrame().getVersioneSofware();
		Integer ultima = null;
		try {
			if (risposta[0] != null)
				ultima = Integer.valueOf(risposta[0].trim());
		} catch (NumberFormatException e) {
			// Not a number: the version cannot be known.
		}
		// At start-up only a newer version is worth a message.
		if (ultima != null && ultima > versione) {
			String messaggio = Language.string("È disponibile la versione ") + ultima;
			if (risposta[1] != null && !risposta[1].trim().isEmpty())
				messaggio += "\n" + risposta[1].trim();
			mostra(messaggio, JOptionPane.INFORMATION_MESSAGE);
		} else if (!automatica) {
			if (ultima != null)
				mostra(Language.string("Il programma è aggiornato"), JOptionPane.INFORMATION_MESSAGE);
			else
				mostra(Language.string("Impossibile controllare gli aggiornamenti"), JOptionPane.WARNING_MESSAGE);
		}
	}

	/** The first two lines of the answer (null where missing); both null when there is no answer. */
	private static String[] leggiRisposta() {
		String[] righe = new String[2];
		try {
			HttpURLConnection connessione = (HttpURLConnection) new URL(
					System.getProperty("danas.aggiornamenti", INDIRIZZO)).openConnection();
			connessione.setConnectTimeout(TIMEOUT);
			connessione.setReadTimeout(TIMEOUT);
			try (BufferedReader br = new BufferedReader(
					new InputStreamReader(connessione.getInputStream(), StandardCharsets.UTF_8))) {
				righe[0] = br.readLine();
				righe[1] = br.readLine();
			} finally {
				connessione.disconnect();
			}
		} catch (IOException | ClassCastException e) {
			System.out.println("Verifica aggiornamenti non riuscita: " + e);
			righe[0] = null;
		}
		return righe;
	}

	private static void mostra(String messaggio, int tipo) {
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(
				DanasDataStructure.getInstance().getMainFrame(), messaggio,
				Language.string("Controlla aggiornamenti"), tipo));
	}
}
