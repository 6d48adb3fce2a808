/*
 * Checks that a Rpm filter level stored for mode 1 before start-up is loaded, shown in Configura
 * filtri, applied as a centred moving average and brought back by the number keys. premiTasto
 * sends a key to the frame's listener and waits for the mode change.
 */
package i2m.Dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import i2m.DanasPreferences;
import i2m.MainFrame;
import i2m.Programma;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasSession;

class FilterDialogTest {

	@Test
	void ilFiltroDelModo1SmussaRpmEResta() throws Exception {
		// A level stored for mode 1 before the start, with the cache left on another mode.
		DanasPreferences.setLunghezzaFiltro(ValueType.RPM, 0, 2);
		DanasPreferences.setLunghezzaFiltro(ValueType.RPM, 2, 1);
		DanasPreferences.aggiornaFiltri(2);
		MainFrame mf = Programma.avvia();
		assertEquals(2, DanasPreferences.getLunghezzaFiltro(ValueType.RPM));
		try {
			Programma.apri(mf, Programma.CAMPIONE);
			StrumentiGrafico.premiDopo(StrumentiGrafico.voce(mf.getJMenuBar(), "Grafico", "Configura filtri.."));
			FilterDialog d = StrumentiGrafico.aspetta(FilterDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				// The combo's index is the level itself.
				assertEquals(2, d.livelliCB[0].getSelectedIndex());
				d.livelliCB[0].setSelectedIndex(6);
			});
			StrumentiGrafico.chiudiCon(d, "Applica");

			DanasSession s = DanasDataStructure.getInstance().getSession(1);
			assertEquals(6, DanasPreferences.getLunghezzaFiltro(ValueType.RPM));
			// Level 6 is expected to become a 5-sample window at this session's sampling time. For
			// i = 10, samples 8 to 12 are averaged.
			assertEquals(5, DanasPreferences.getLunghezzaFiltro(s.getTempoCampionamento(), ValueType.RPM));
			for (int i : new int[] { 10, 40 }) {
				double media = 0;
				for (int j = i - 2; j <= i + 2; j++)
					media += s.getDatoGenerico(ValueType.RPM, j) / 5;
				assertEquals(media, s.getDato(ValueType.RPM, i), 1e-9);
			}

			// Key 2: mode 2 shows the raw values; key 1 the smoothed ones again.
			premiTasto(mf, KeyEvent.VK_2);
			// Mode 2 has no level stored, so smoothed and raw values must match.
			assertEquals(0, DanasPreferences.getLunghezzaFiltro(ValueType.RPM));
			assertEquals(s.getDatoGenerico(ValueType.RPM, 10), s.getDato(ValueType.RPM, 10), 1e-9);
			premiTasto(mf, KeyEvent.VK_1);
			assertEquals(6, DanasPreferences.getLunghezzaFiltro(ValueType.RPM));
		} finally {
			// Puts mode 1's stored level back to 1 even if an assertion fails.
			DanasPreferences.setLunghezzaFiltro(ValueType.RPM, 0, 1);
		}
	}

	/** A key pressed on the window, as the program's key listener receives it; the mode changes later. */
	static void premiTasto(MainFrame mf, int tasto) throws Exception {
		// The listener is called directly. Two empty round-trips let the work it queues, and work
		// queued in turn, run first.
		SwingUtilities.invokeAndWait(() -> mf.keyPressed(new KeyEvent(mf, KeyEvent.KEY_PRESSED, 0, 0, tasto, (char) tasto)));
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		// VK_0 means mode 10; any other digit means its own value, e.g. VK_2 − VK_0 = 2.
		assertEquals(tasto == KeyEvent.VK_0 ? 10 : tasto - KeyEvent.VK_0, mf.getModoAttuale());
	}
}
