/*
 * Starts the whole program once, opens the sample, and checks values that a session derives. These
 * are GPS lap distance, the moving-average filter on samples and sub-samples, lateral acceleration
 * and lean from synthetic fixes, and the rewriting of derivative expressions. State is shared
 * across tests. Sessions added by a test are removed in finally on the event thread, and filter
 * levels set through DanasPreferences are put back to 0.
 */
package i2m.DataStructure.danasDataStructure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import i2m.DanasPreferences;
import i2m.MainFrame;
import i2m.Programma;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.DataType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;

/** What a session computes from its samples and fixes, on the sample and on session files made here. */
class DanasSessionTest {

	static MainFrame mf;
	static DanasDataStructure ds;

	@BeforeAll
	static void apri() throws Exception {
		mf = Programma.avvia();
		Programma.apri(mf, Programma.CAMPIONE);
		ds = DanasDataStructure.getInstance();
	}

	@Test
	void distanzaDiOgniGiroDalGps() {
		for (DanasLap l : ds.getSession(1).getLaps())
			assertTrue(l.getDistanceCovered(DataType.GPS) > 0);
	}

	/** Level 6 asks a window of 5 samples; a session of 3 keeps its own values. */
	@Test
	void sessioneCortaDelFiltroTieneIValori() throws Exception {
		int[] campioni = { 0 };
		// The counter lives in an array so the lambda can change it. Lines other than $VALUE pass
		// without counting; the first three $VALUE lines pass and later ones map to null, so the
		// session ends with three samples.
		Programma.apri(mf, Programma.primaSessione(riga -> !riga.startsWith("$VALUE") || campioni[0]++ < 3 ? riga : null));
		// The session just opened is taken as the one numbered getNSessions.
		DanasSession s = ds.getSession(ds.getNSessions());
		DanasPreferences.setLunghezzaFiltro(ValueType.RPM, 6, 1);
		try {
			assertEquals(3, s.getAllValueData().size());
			// With fewer samples than the window, the filtered value equals the unfiltered one.
			assertEquals(s.getDatoGenerico(ValueType.RPM, 1), s.getDato(ValueType.RPM, 1), 1e-9);
		} finally {
			DanasPreferences.setLunghezzaFiltro(ValueType.RPM, 0, 1);
			SwingUtilities.invokeAndWait(() -> ds.removeSession(s.getSessionID()));
		}
	}

	/** Level 1 on ANALOG2 averages 11 sub-samples; towards the end the window shrinks to what is left. */
	@Test
	void filtroInterpolatoFinoAllUltimoSottocampione() throws Exception {
		DanasSession s = ds.getSession(1);
		DanasPreferences.setLunghezzaFiltro(ValueType.ANALOG2, 1, 1);
		try {
			// n counts sub-samples: each sample split by the interpolation factor.
			int n = s.getAllValueData().size() * s.getFattoreInterpolazione();
			for (int i = n - 5; i < n; i++) {
				// Half the window, 5 for level 1, clipped to what follows i. At i = n - 2 it is 1,
				// so the average covers n - 3 to n - 1, three values.
				int meta = Math.min(5, n - 1 - i);
				double somma = 0;
				for (int j = i - meta; j <= i + meta; j++)
					somma += s.getDatoSingoloInterpolato(j, ValueType.ANALOG2);
				assertEquals(somma / (2 * meta + 1), s.getDatoInterpolatoFiltrato(ValueType.ANALOG2, i), 1e-9, "" + i);
			}
		} finally {
			DanasPreferences.setLunghezzaFiltro(ValueType.ANALOG2, 0, 1);
		}
		// the interpolation's progress window is gone once it has finished
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		for (Window w : Window.getWindows())
			assertFalse(w.isShowing() && w instanceof Dialog && "Progress Dialog".equals(((Dialog) w).getTitle()));
	}

	/** 30 knots around a circle of 100 m, then standing still: 0.243 g and 13.6 degrees, then 0. */
	@Test
	void accelerazioneLateraleEPiegaDaiFixGps() throws Exception {
		// Keeps the first session's other lines and drops its fixes, samples, checks and IR lines;
		// new fixes are appended below.
		File f = Programma.primaSessione(riga -> riga.matches("\\$(GPS|VALUE|CHECK|IR),.*") ? null : riga);
		StringBuilder sb = new StringBuilder();
		// 1 unit of latitude is 1/600000 degree, 0.1852 m
		double raggio = 100 / 0.1852, coseno = Math.cos(Math.toRadians(45));
		// 80 fixes 0.2 s apart. The first 60 run at 30 knots around the circle; the last 20 stay
		// at the starting angle with speed 0.
		for (int i = 0; i < 80; i++) {
			double a = Math.min(i, 60) * 2 * Math.PI / 60;
			double nodi = i < 60 ? 30 : 0;
			sb.append(String.format(java.util.Locale.ROOT, "$GPS,%d,1200%02d.%03d,%d,%d,%.2f,0.0,120.0%n", 1000 + i * 20, 10 + i / 5,
					(i % 5) * 200, Math.round(27000000 + raggio * Math.sin(a)), Math.round(5400000 + raggio * Math.cos(a) / coseno), nodi));
		}
		sb.append("$CHECK,\n");
		Files.writeString(f.toPath(), sb, StandardOpenOption.APPEND);
		Programma.apri(mf, f);
		DanasSession s = ds.getSession(ds.getNSessions());
		try {
			// 30 knots is 15.43 m/s, and 15.43 squared over 100 m is 2.38 m/s², which is 0.243 g.
			// atan 0.243 is 13.6 degrees. Only magnitudes are compared, so the sign isn't checked.
			double attesa = Math.pow(30 * 0.514444, 2) / 100 / 9.81;
			assertEquals(attesa, Math.abs(s.getDatoGenerico(ValueType.ACC_LAT, 30)), attesa * 0.02);
			assertEquals(Math.toDegrees(Math.atan(attesa)), Math.abs(s.getDatoGenerico(ValueType.ANGLE_GPS, 30)), 0.3);
			// No fix may give NaN, the standing ones included.
			for (int i = 0; i < 80; i++)
				assertFalse(Double.isNaN(s.getDatoGenerico(ValueType.ACC_LAT, i)) || Double.isNaN(s.getDatoGenerico(ValueType.ANGLE_GPS, i)), "" + i);
			assertEquals(0, s.getDatoGenerico(ValueType.ACC_LAT, 65), 1e-9);
		} finally {
			SwingUtilities.invokeAndWait(() -> ds.removeSession(s.getSessionID()));
		}
	}

	/** A derivative without its closing parenthesis stays as written, for the script engine to report. */
	@Test
	void derivataNonChiusa() {
		DanasSession s = ds.getSession(1);
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			// The closed call is rewritten and the unclosed one is left as written. The timeout
			// fails the test if either call doesn't return within 5 s.
			assertEquals("DER('rpm')+DERIVATIVE(spd1", s.replaceDerivative("DERIVATIVE(rpm)+DERIVATIVE(spd1"));
			assertEquals("DERIVATIVE2(rpm", s.replaceDerivative2("DERIVATIVE2(rpm"));
		});
	}
}
