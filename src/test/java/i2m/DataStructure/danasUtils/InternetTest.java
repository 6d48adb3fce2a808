/*
 * Checks that the update check turns the version file served by a local update server into the
 * right message box. It covers a newer version, an up-to-date program, a malformed version and a
 * stopped server. messaggio polls the open dialogs on the event thread, returns an option pane's
 * text and disposes of the dialog. Each check therefore reads and clears its box before the next
 * call.
 */
package i2m.DataStructure.danasUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import aggiornamenti.ServerAggiornamenti;
import i2m.Programma;

class InternetTest {

	@TempDir
	Path cartella;

	/** The message of the first option pane shown within the wait, closed; null when none shows. */
	static String messaggio(long attesaMs) throws Exception {
		// The sleep is the loop's step, so the first look happens at once; a found pane returns
		// immediately, otherwise null comes back once the wait runs out.
		for (long fine = System.currentTimeMillis() + attesaMs; System.currentTimeMillis() < fine; Thread.sleep(100)) {
			String[] trovato = new String[1];
			// Windows are read on the event thread, and the one-element array carries the text out
			// of the lambda.
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						for (java.awt.Component c : ((JDialog) w).getContentPane().getComponents())
							if (c instanceof JOptionPane) {
								trovato[0] = String.valueOf(((JOptionPane) c).getMessage());
								w.dispose();
							}
			});
			if (trovato[0] != null)
				return trovato[0];
		}
		return null;
	}

	@Test
	void laVersionePubblicataDecideIlMessaggio() throws Exception {
		Programma.avvia();
		Path versione = cartella.resolve("versione.txt");
		ServerAggiornamenti server = new ServerAggiornamenti(versione, 0);
		System.setProperty("danas.aggiornamenti", server.getIndirizzo());
		try {
			Files.writeString(versione, "250\nwww.telemetria.example/download\n");
			// With false a box shows for every outcome; with true, as the null checks show,
			// neither the up-to-date case nor the failure case shows one.
			Internet.gestisciAggiornamentoSoftware(false);
			assertEquals("È disponibile la versione 250\nwww.telemetria.example/download", messaggio(10000));
			Files.writeString(versione, "249\n");
			Internet.gestisciAggiornamentoSoftware(false);
			assertEquals("Il programma è aggiornato", messaggio(10000));
			Internet.gestisciAggiornamentoSoftware(true);
			// The shorter wait only confirms that nothing appears.
			assertNull(messaggio(2000));
			Files.writeString(versione, "2.50\n");
			Internet.gestisciAggiornamentoSoftware(false);
			assertEquals("Impossibile controllare gli aggiornamenti", messaggio(10000));
		} finally {
			server.ferma();
		}
		// The server is stopped here, so nothing answers and the check must report failure.
		Internet.gestisciAggiornamentoSoftware(false);
		assertEquals("Impossibile controllare gli aggiornamenti", messaggio(10000));
		Internet.gestisciAggiornamentoSoftware(true);
		assertNull(messaggio(2000));
	}
}
