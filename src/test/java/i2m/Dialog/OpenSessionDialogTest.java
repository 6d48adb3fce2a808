/*
 * Checks that OpenSessionDialog loads only the ticked rows of a session file. The dialog is built
 * and clicked in one event-thread task, and the test then polls until the dialog is no longer
 * displayable before reading the shared DanasDataStructure.
 */
package i2m.Dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasParser;

class OpenSessionDialogTest {

	@Test
	void caricaSoloLaSessioneSpuntata() throws Exception {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		// The singleton is shared with other tests, so it is emptied to make the count reflect
		// only this load.
		ds.removeAllSessions();
		OpenSessionDialog[] dialogo = new OpenSessionDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialogo[0] = new OpenSessionDialog(null, new File("src/test/resources/i2m/sessioni.dat"), new DanasParser(ds));
			// Ticks column 0 of the second row; the loaded session then sits at index 1 of the
			// 1-based getSession.
			dialogo[0].table.setValueAt(Boolean.TRUE, 1, 0);
			dialogo[0].apriB.doClick();
		});
		// Waits at most 100 × 100 ms = 10 s.
		for (int i = 0; i < 100 && dialogo[0].isDisplayable(); i++)
			Thread.sleep(100);
		assertEquals(1, ds.getNSessions());
		assertEquals("Bianchi", ds.getSession(1).getPilota());
		assertEquals(2, ds.getSession(1).getNumberOfLaps());
	}
}
