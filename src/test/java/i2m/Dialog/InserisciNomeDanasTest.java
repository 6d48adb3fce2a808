/*
 * Checks that a name applied in Nome Danas is shown when the dialog reopens and is written to the
 * XML file named by the danas.preferenze property. Annulla on the second dialog discards the edit.
 */
package i2m.Dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Window;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import i2m.MainFrame;
import i2m.Programma;

class InserisciNomeDanasTest {

	/** Clicks File ▸ Nome Danas... and gives the dialog it shows. */
	static InserisciNomeDanas apri(MainFrame mf) throws Exception {
		// Clicked through invokeLater so the test thread can look for the dialog even if the click
		// blocks until it closes.
		SwingUtilities.invokeLater(() -> {
			JMenu file = mf.getJMenuBar().getMenu(0);
			for (int i = 0; i < file.getItemCount(); i++) {
				JMenuItem voce = file.getItem(i);
				// JMenu.getItem gives null for separators, hence the check.
				if (voce != null && "Nome Danas...".equals(voce.getText()))
					voce.doClick();
			}
		});
		// Polls 100 times every 100 ms, about 10 seconds, and gives null if the dialog never
		// shows.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof InserisciNomeDanas && w.isShowing())
					return (InserisciNomeDanas) w;
		}
		return null;
	}

	@Test
	void ilNomeApplicatoRestaNellePreferenze() throws Exception {
		MainFrame mf = Programma.avvia();
		InserisciNomeDanas d = apri(mf);
		assertNotNull(d);
		SwingUtilities.invokeAndWait(() -> {
			d.nomeTF.setText("Squadra Corse");
			d.applicaB.doClick();
		});
		InserisciNomeDanas d2 = apri(mf);
		String[] mostrato = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			mostrato[0] = d2.nomeTF.getText();
			d2.nomeTF.setText("altro");
			d2.annullaB.doClick();
		});
		assertEquals("Squadra Corse", mostrato[0]);
		Properties file = new Properties();
		// The file is read back directly, so the check does not rely on any in-memory cache.
		try (InputStream is = new FileInputStream(System.getProperty("danas.preferenze"))) {
			file.loadFromXML(is);
		}
		assertEquals("Squadra Corse", file.getProperty("nomeDanas"));
	}
}
