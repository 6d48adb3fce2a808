/*
 * Saves finish-line markers as a circuit in a temporary library and loads them back, driving the
 * running Swing program and checking the laps it computes. Setup starts the program once and
 * points both library preferences at a fresh temporary folder. Before each test the library is
 * emptied and riapri reopens the sample with no markers, because the frame, map and data-structure
 * singleton are shared by every test. rispondendo runs a job on the event thread while the calling
 * thread closes any message boxes the job shows.
 */
package i2m.traguardi;

import static i2m.mappa.Mappa2DTest.EST;
import static i2m.mappa.Mappa2DTest.GIRI_EST;
import static i2m.mappa.Mappa2DTest.LAT;
import static i2m.mappa.Mappa2DTest.OVEST;
import static i2m.mappa.Mappa2DTest.clic;
import static i2m.mappa.Mappa2DTest.giri;
import static i2m.mappa.Mappa2DTest.voce;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import i2m.DanasPreferences;
import i2m.MainFrame;
import i2m.Programma;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasGPSData;
import i2m.mappa.Mappa2D;

public class CircuitTest {

	static MainFrame mf;
	static Mappa2D mappa;
	static File libreria;
	static DanasDataStructure ds = DanasDataStructure.getInstance();

	@BeforeAll
	static void avvia() throws Exception {
		libreria = Files.createTempDirectory("circuiti").toFile();
		// In and out point at the same folder, so a circuit saved here is one that
		// Circuit.libreria and trovaCircuito can find.
		DanasPreferences.setPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_IN, libreria.getPath());
		DanasPreferences.setPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_OUT, libreria.getPath());
		mf = Programma.avvia();
		mappa = mf.getMappa();
	}

	/** No circuit is left for the other tests to find. */
	@AfterAll
	static void svuota() {
		for (File f : libreria.listFiles())
			f.delete();
		libreria.delete();
	}

	/** The sample alone, opened again, with no marker and an empty library. */
	@BeforeEach
	void campione() throws Exception {
		// A file left by an earlier test would otherwise be found by trovaCircuito and would
		// change the laps computed on reopening.
		for (File f : libreria.listFiles())
			f.delete();
		riapri();
	}

	static void riapri() throws Exception {
		// Sessions and markers are cleared on the event thread before opening, so the sample's
		// laps are computed afresh.
		SwingUtilities.invokeAndWait(() -> {
			ds.removeAllSessions();
			mappa.rimuoviTuttiTraguardi();
		});
		Programma.apri(mf, Programma.CAMPIONE);
		SwingUtilities.invokeAndWait(() -> {
			// as in Mappa2DTest: the sample's east edge on a whole pixel
			SwingUtilities.getWindowAncestor(mappa).setSize(605, 727);
			SwingUtilities.getWindowAncestor(mappa).validate();
			// The map is centred only after validate, once it has its final size.
			mf.centraMappa();
		});
	}

	/** Runs the job on the event thread, closing the message boxes it shows; gives its result. */
	public static <T> T rispondendo(Callable<T> lavoro) throws Exception {
		AtomicReference<T> risultato = new AtomicReference<T>();
		// The job needs its own thread. Calling invokeAndWait from the test thread would block it
		// while a modal box waits inside the job, leaving no one to close the box.
		Thread t = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> {
					try {
						risultato.set(lavoro.call());
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
			} catch (Exception e) {
				// Thrown on thread t, such an exception ends that thread only. The result then
				// stays null, and the test's assertion fails.
				throw new RuntimeException(e);
			}
		});
		t.start();
		// The loop polls every 100 ms for up to about 10 s. Each dispose is queued on the event
		// thread, which ends the modal loop so the job can return.
		for (int i = 0; i < 100 && t.isAlive(); i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()
						&& ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					SwingUtilities.invokeLater(w::dispose);
		}
		// If the job is still running after this extra 5 s wait, null is returned.
		t.join(5000);
		return risultato.get();
	}

	@Test
	void salvatoECaricatoDaGliStessiGiri() throws Exception {
		clic(mappa, mf, 2, LAT, EST);
		clic(mappa, mf, 3, LAT, OVEST);
		assertEquals(true, rispondendo(() -> new SalvaCircuitoDialog(mf, mappa.esportaTraguardi()).salva("Prova", libreria)));
		SwingUtilities.invokeAndWait(() -> mappa.rimuoviTuttiTraguardi());
		// With every marker removed, sessions 1 and 2 have no laps.
		assertEquals(List.of(), giri(1, 2));
		List<Circuit> elenco = Circuit.libreria(libreria);
		assertEquals("[Prova]", elenco.toString());
		SwingUtilities.invokeAndWait(() -> new SceltaCircuitoDialog(mf, mappa).carica(elenco.get(0)));
		assertEquals(GIRI_EST, giri(1, 2));
		// The split time must be 250, give or take 2.
		assertEquals(250, ds.getSession(1).getLap(1).getSplitTime(1), 2);
		assertEquals("Prova", ds.getCircuitName());

		DanasGPSData primo = ds.getPrimoPuntoGPS();
		// A point 50 km north is 50000 / 1852 ≈ 27 minutes of latitude (one nautical mile per
		// minute). Scaled by 10000 to the units of getLat, it lies outside any saved circuit.
		assertEquals("Prova", SceltaCircuitoDialog.trovaCircuito(primo.getLat(), primo.getLon()).getNome());
		// 50 km north
		assertNull(SceltaCircuitoDialog.trovaCircuito(primo.getLat() + 50000 / 1852d * 10000, primo.getLon()));
	}

	@Test
	void riapertoTrovaIlTraguardo() throws Exception {
		Circuit c = new Circuit();
		c.setNome("Prova");
		c.setTraguardo(LAT, EST, -1);
		c.salva(libreria);
		// No marker is placed here, so reopening finds the laps only through the saved circuit
		// file.
		riapri();
		assertEquals(GIRI_EST, giri(1, 2));
		// The menu item is toggled, and reopening then gives different laps for session 2. The
		// finally block toggles it back so the shared frame keeps its state for the other tests.
		voce(mf, "Trova traguardo");
		try {
			riapri();
			assertEquals(List.of(5200L, 4900L), giri(2));
		} finally {
			voce(mf, "Trova traguardo");
		}
		// Once the file is gone, no circuit matches that point.
		c.file(libreria).delete();
		assertNull(SceltaCircuitoDialog.trovaCircuito(LAT, EST));
	}

	@Test
	void senzaTraguardoNonSalvaNulla() throws Exception {
		clic(mappa, mf, 3, LAT, OVEST);
		// With only this marker in place, salva returns false and writes no file.
		assertEquals(false, rispondendo(() -> new SalvaCircuitoDialog(mf, mappa.esportaTraguardi()).salva("Vuoto", libreria)));
		assertFalse(new File(libreria, "Vuoto" + Circuit.ESTENSIONE).exists());
	}
}
