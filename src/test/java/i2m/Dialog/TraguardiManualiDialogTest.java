/*
 * Tests building laps from finish times placed by hand. avvia opens the sample once for the class.
 * dialogo builds a TraguardiManualiDialog on a session, links it to a shared cursor and, for each
 * time, moves the cursor there and presses the add button. The tests then create the laps and
 * compare the session's lap times and its stored manual times.
 */
package i2m.Dialog;

import static i2m.mappa.Mappa2DTest.giri;
import static i2m.traguardi.CircuitTest.rispondendo;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import i2m.MainFrame;
import i2m.Programma;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;

class TraguardiManualiDialogTest {

	static MainFrame mf;
	static SincronizzatoreMappaGraficoVideo cursore = new SincronizzatoreMappaGraficoVideo();

	@BeforeAll
	static void avvia() throws Exception {
		mf = Programma.avvia();
		Programma.apri(mf, Programma.CAMPIONE);
	}

	/** A dialog on the session, with the times taken from the cursor. */
	static TraguardiManualiDialog dialogo(int sessione, double... tempi) throws Exception {
		AtomicReference<TraguardiManualiDialog> d = new AtomicReference<TraguardiManualiDialog>();
		SwingUtilities.invokeAndWait(() -> {
			d.set(new TraguardiManualiDialog(mf));
			d.get().setMultisincro(cursore);
			// The session numbers passed in are 1-based; the combo index is 0-based.
			d.get().sessioneCB.setSelectedIndex(sessione - 1);
			for (double t : tempi) {
				cursore.setPosizioneCursore(t);
				// doClick(0) clicks with no press delay.
				d.get().aggiungiB.doClick(0);
			}
		});
		return d.get();
	}

	@Test
	void treTempiFannoDueGiri() throws Exception {
		// The times are given out of order. Sorted, they are 100, 600 and 1080, two gaps of 500
		// and 480, which giri reports as 5000 and 4800; the stored list comes back sorted too.
		TraguardiManualiDialog d = dialogo(1, 600, 100, 1080);
		SwingUtilities.invokeAndWait(() -> d.creaB.doClick(0));
		assertEquals(List.of(5000L, 4800L), giri(1));
		assertEquals(List.of(100d, 600d, 1080d), DanasDataStructure.getInstance().getSession(1).getListaTempiManuali());
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}

	@Test
	void unTempoSoloNonTocca() throws Exception {
		// One time cannot bound a lap, so session 2's laps must stay as they were and no manual
		// time is kept.
		List<Long> prima = giri(2);
		TraguardiManualiDialog d = dialogo(2, 300);
		rispondendo(() -> {
			d.creaGiri();
			return null;
		});
		assertEquals(prima, giri(2));
		assertEquals(List.of(), DanasDataStructure.getInstance().getSession(2).getListaTempiManuali());
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}
}
