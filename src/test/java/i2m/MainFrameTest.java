/*
 * Starts the program through Programma and checks the main window: its title, the menu bar texts
 * in order, loading the sample file into two sessions in the shared DanasDataStructure, and the
 * Settaggi Dasy4 item opening its dialog. The second test checks that locking the curves turns
 * translation mode off in the data structure, and that releasing them turns it back on. Menu reads
 * and setter calls run on the event thread.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Dialog.SettingsDasy4;

class MainFrameTest {

	@Test
	void mainApreLaFinestraConISuoiMenu() throws Exception {
		MainFrame mf = Programma.avvia();
		List<String> menu = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar barra = mf.getJMenuBar();
			for (int i = 0; i < barra.getMenuCount(); i++)
				menu.add(barra.getMenu(i).getText());
		});
		assertEquals("Data ANAlisys Software 2.49.2", mf.getTitle());
		assertEquals(List.of("File", "Online", "Mappa", "Grafico", "Opzioni", "Settaggi", "Video", "Allarmi", "Modi",
				"Funzioni", "Visualizza"), menu);
		Programma.apri(mf, Programma.CAMPIONE);
		assertEquals(2, DanasDataStructure.getInstance().getNSessions());

		// Settaggi ▸ Settaggi Dasy4... opens its dialog.
		JMenuItem dasy4 = Programma.voce(mf.getJMenuBar(), "Settaggi Dasy4...");
		// invokeLater lets the test thread go on polling for the dialog, whether or not doClick
		// returns before that dialog closes.
		SwingUtilities.invokeLater(dasy4::doClick);
		Window d = Programma.aspetta(w -> w instanceof SettingsDasy4);
		// Disposing the dialog keeps it from lingering in the window list for later tests.
		SwingUtilities.invokeAndWait(d::dispose);
	}

	@Test
	void bloccaCurveBloccaLaTraslazione() throws Exception {
		MainFrame mf = Programma.avvia();
		DanasDataStructure ds = DanasDataStructure.getInstance();
		// The values are read on the test thread only after invokeAndWait has returned, so the
		// setter has already run.
		SwingUtilities.invokeAndWait(() -> mf.setBloccaCurve(false));
		assertTrue(ds.getModTraslazione());
		assertFalse(mf.getCurveBloccate());
		SwingUtilities.invokeAndWait(() -> mf.setBloccaCurve(true));
		assertFalse(ds.getModTraslazione());
		assertTrue(mf.getCurveBloccate());
	}
}
