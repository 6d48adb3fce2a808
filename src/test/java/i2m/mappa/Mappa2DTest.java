package i2m.mappa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import i2m.MainFrame;
import i2m.Programma;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasGPSData;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;

/** The map of the sample's two 48 m loops: its east edge at 45 N 9.000307 E, its west edge at 8.999693 E. */
public class Mappa2DTest {

	public static final double LAT = 27000000, EST = 5400184, OVEST = 5399816, NORD = 27000130, SUD = 26999870, LON = 5400000;
	public static final List<Long> GIRI_EST = List.of(5000L, 4800L, 5300L, 5200L, 4916L);
	static MainFrame mf;
	static Mappa2D mappa;
	static DanasDataStructure ds = DanasDataStructure.getInstance();

	@BeforeAll
	static void avvia() throws Exception {
		mf = Programma.avvia();
		mappa = mf.getMappa();
		SwingUtilities.invokeAndWait(() -> {
			Window w = SwingUtilities.getWindowAncestor(mappa);
			// a map of 600 x 700: the sample's east edge and middle fall on whole pixels
			w.setSize(605, 727);
			w.setVisible(true);
			w.validate();
		});
	}

	/** The sample alone, with no marker. */
	@BeforeEach
	void campione() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ds.removeAllSessions();
			mappa.rimuoviTuttiTraguardi();
		});
		Programma.apri(mf, Programma.CAMPIONE);
		SwingUtilities.invokeAndWait(() -> mf.centraMappa());
	}

	/** A session without fixes, its laps shown on a sampled channel: they have empty traces. */
	@Test
	void giriSenzaFix() throws Exception {
		Programma.apri(mf, Programma.primaSessione(riga -> riga.startsWith("$GPS") ? null : riga));
		DanasSession s = ds.getSession(ds.getNSessions());
		assertTrue(s.getLaps().size() > 0);
		for (DanasLap l : s.getLaps())
			l.setSelected(true);
		for (Tracciato t : ds.getTracciatoSelectedLap(ValueType.RPM, false))
			if (t.getNome().startsWith(s.getSessionID() + "-"))
				assertEquals(0, t.getX().length);
	}

	/** Chooses a menu item of the main window by its text. */
	public static void voce(MainFrame mf, String testo) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<MenuElement> da = new ArrayList<MenuElement>(List.of(mf.getJMenuBar().getSubElements()));
			while (!da.isEmpty()) {
				MenuElement e = da.remove(0);
				if (e instanceof JMenuItem && ((JMenuItem) e).getText().equals(testo)) {
					((JMenuItem) e).doClick(0);
					return;
				}
				da.addAll(List.of(e.getSubElements()));
			}
			throw new IllegalArgumentException(testo);
		});
	}

	/**
	 * Presses the map tool (MainFrame.selezionaTastoMappa, 0 none) and clicks, or drags to the second point,
	 * on the map.
	 */
	public static void clic(Mappa2D mappa, MainFrame mf, int tasto, double... latLon) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if (tasto > 0)
				mf.selezionaTastoMappa(tasto);
			for (int i = 0; i < latLon.length; i += 2) {
				Point2D p = mappa.puntoSchermo(latLon[i], latLon[i + 1]);
				int id = i == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED;
				mappa.dispatchEvent(new MouseEvent(mappa, id, 0, 0, (int) Math.round(p.getX()), (int) Math.round(p.getY()), 1,
						false, MouseEvent.BUTTON1));
			}
			mappa.dispatchEvent(new MouseEvent(mappa, MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	static void clic(int tasto, double... latLon) throws Exception {
		clic(mappa, mf, tasto, latLon);
	}

	/** Lap times in ms of the sessions. */
	public static List<Long> giri(int... sessioni) {
		List<Long> l = new ArrayList<Long>();
		for (int s : sessioni)
			for (DanasLap g : DanasDataStructure.getInstance().getSession(s).getLaps())
				l.add(g.getDuration());
		return l;
	}

	static void ricalcola() throws Exception {
		SwingUtilities.invokeAndWait(() -> mf.calcolaNuoviGiri(0));
	}

	@Test
	void traguardoIntertempoERimozione() throws Exception {
		clic(2, LAT, EST);
		assertEquals(GIRI_EST, giri(1, 2));
		clic(3, LAT, OVEST);
		DanasLap g = ds.getSession(1).getLap(1);
		assertEquals(2, g.getNSplit());
		assertEquals(250, g.getSplitTime(1), 2);
		assertEquals(250, g.getSplitTime(2), 2);
		clic(4, LAT, OVEST + 30);
		assertEquals(0, mappa.getNSplit());
		assertEquals(0, ds.getSession(1).getLap(1).getNSplit());
		assertEquals(GIRI_EST, giri(1, 2));
		SwingUtilities.invokeAndWait(() -> mf.getMappa().rimuoviTuttiTraguardi());
		assertEquals(List.of(), giri(1, 2));
	}

	@Test
	void versoDelTraguardoEGiroDiDefault() throws Exception {
		clic(2, LAT, EST);
		DanasLap primo = ds.getDefaultLap();
		voce(mf, "Aggiungi/modifica verso");
		clic(0, LAT, EST);
		// the first crossing found is the step from two fixes before, 23 units east and 63 north: 75°
		assertEquals(75, mappa.getPuntoTraguardo(0).getVerso());
		assertEquals(GIRI_EST, giri(1, 2));
		mappa.getPuntoTraguardo(0).setVerso(90);
		ricalcola();
		assertEquals(GIRI_EST, giri(1, 2));
		mappa.getPuntoTraguardo(0).setVerso(270);
		ricalcola();
		assertEquals(List.of(), giri(1, 2));
		assertNull(ds.getDefaultLap());
		// the line moved: the default lap is one of the new laps, not the removed one
		clic(2, LAT, OVEST);
		assertTrue(primo != ds.getDefaultLap());
		assertSame(ds.getSession(1).getLap(1), ds.getDefaultLap());
	}

	/** The west split, then the north one, which the loops cross first: the sectors come in time order. */
	@Test
	void intertempiSenzaTraguardo() throws Exception {
		clic(3, LAT, OVEST);
		clic(3, NORD, LON);
		ricalcola();
		for (int s = 1; s <= 2; s++)
			for (DanasLap g : ds.getSession(s).getLaps()) {
				assertEquals(3, g.getNSplit());
				for (int i = 1; i <= 3; i++)
					assertTrue(g.getSplitTime(i) > 0);
				assertEquals(g.getDuration() / 10d, g.getSplitTime(1) + g.getSplitTime(2) + g.getSplitTime(3), 0.01);
			}
	}

	@Test
	void fitERighello() throws Exception {
		for (int s = 1; s <= 2; s++)
			for (DanasGPSData p : ds.getSession(s).getAllGpsData()) {
				Point2D q = mappa.puntoSchermo(p.getLat(), p.getLon());
				assertTrue(q.getX() >= 0 && q.getY() >= 0 && q.getX() <= mappa.getWidth() && q.getY() <= mappa.getHeight());
			}
		voce(mf, "Righello");
		clic(0, LAT, OVEST, LAT, EST);
		assertEquals(48.2, mappa.getRighello(), 0.1);
	}

	/** The sample moved to 140 E: north to south across the loop is still 260 units of latitude, 48.15 m. */
	@Test
	void righelloNordSudA140Est() throws Exception {
		Path file = Files.createTempFile("sessioni140", ".dat");
		file.toFile().deleteOnExit();
		StringBuilder sb = new StringBuilder();
		for (String riga : Files.readAllLines(Programma.CAMPIONE.toPath())) {
			String[] c = riga.split(",", -1);
			if (c[0].equals("$GPS"))
				c[4] = String.valueOf(Long.parseLong(c[4]) + 78600000);
			sb.append(String.join(",", c)).append('\n');
		}
		Files.writeString(file, sb);
		SwingUtilities.invokeAndWait(() -> ds.removeAllSessions());
		Programma.apri(mf, file.toFile());
		SwingUtilities.invokeAndWait(() -> mf.centraMappa());
		voce(mf, "Righello");
		clic(0, NORD, LON + 78600000, SUD, LON + 78600000);
		assertEquals(48.15, mappa.getRighello(), 0.2);
	}
}
