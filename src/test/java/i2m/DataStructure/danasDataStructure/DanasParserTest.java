/*
 * Loads the sample session file through DanasParser into the shared DanasDataStructure and checks
 * what comes out. The tests cover sessions, fixes, samples and lap times, a save and reload round
 * trip, a saved default lap, and a companion settings file. The structure is a singleton, so each
 * test starts by removing all sessions. riassunto reduces the loaded state to one comparable
 * string per session.
 */
package i2m.DataStructure.danasDataStructure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DanasParserTest {

	static final File CAMPIONE = new File("src/test/resources/i2m/sessioni.dat");

	DanasDataStructure ds = DanasDataStructure.getInstance();
	DanasParser dp = new DanasParser(ds);

	@TempDir
	Path cartella;

	@BeforeEach
	void svuota() {
		ds.removeAllSessions();
	}

	/** Pilot, GPS fixes, samples and lap times in ms of each loaded session. */
	List<String> riassunto() {
		List<String> r = new ArrayList<String>();
		for (DanasSession s : ds.getSessions()) {
			String giri = "";
			// Laps are numbered from 1 to getNumberOfLaps and appear in that order in the string.
			for (int g = 1; g <= s.getNumberOfLaps(); g++)
				giri += " " + s.getLap(g).getDuration();
			r.add(s.getPilota() + " " + s.getAllGpsData().size() + " " + s.getAllValueData().size() + giri);
		}
		return r;
	}

	@Test
	void apreLeSessioniDelCampione() {
		dp.FillDsFromFile(CAMPIONE);
		// Two sessions: Rossi with three laps and Bianchi with two. Opening reports 100 percent
		// complete.
		assertEquals(List.of("Rossi 86 172 5000 4800 5300", "Bianchi 61 122 5200 4900"), riassunto());
		assertEquals(100, ds.getPercentualeApertura());
	}

	@Test
	void salvaERiapreLeStesseSessioni() throws Exception {
		dp.FillDsFromFile(CAMPIONE);
		List<String> prima = riassunto();
		File salvato = cartella.resolve("salvato.dat").toFile();
		ds.saveDataStructure(salvato, false);
		ds.removeAllSessions();
		dp.FillDsFromFile(salvato);
		assertEquals(prima, riassunto());
		// Sample 7 of the first session must keep its telemetry time, RPM and two analog channels
		// through the save.
		DanasValueData v = ds.getSession(1).getAllValueData().get(7);
		assertEquals("1070 6631 685 100", (int) v.getTelemetryTime() + " " + (int) v.getRPM() + " " + (int) v.getAnalogs(1) + " " + (int) v.getAnalogs(2));
		List<String> gps = new ArrayList<String>();
		// The $GPS lines must be written back with the same text and in the same order.
		for (String riga : Files.readAllLines(CAMPIONE.toPath()))
			if (riga.startsWith("$GPS,"))
				gps.add(riga);
		List<String> gpsSalvati = new ArrayList<String>();
		for (String riga : Files.readAllLines(salvato.toPath()))
			if (riga.startsWith("$GPS,"))
				gpsSalvati.add(riga);
		assertEquals(gps, gpsSalvati);
	}

	@Test
	void salvaIlGiroDiDefaultERiapreIlSuoTratto() throws Exception {
		dp.FillDsFromFile(CAMPIONE);
		DanasLap giro = ds.getSession(1).getLap(2);
		ds.setDefaultLap(giro);
		File salvato = cartella.resolve("giro.dat").toFile();
		ds.saveDataDefaultLap(salvato);
		ds.removeAllSessions();
		dp.FillDsFromFile(salvato);
		// The default-lap file reloads as one session of the same pilot. It has no laps, the lap's
		// samples, and 40 fixes more than the lap holds.
		assertEquals(List.of("Rossi " + (giro.getAllGPSData().size() + 40) + " " + giro.getAllValueData().size()), riassunto());
	}

	@Test
	void ilFileDiSettaggiCompagnoCambiaISettaggiDellaSessione() throws Exception {
		dp.FillDsFromFile(CAMPIONE);
		File cfg = cartella.resolve("Rossi_Settaggi_1Danas.cfg").toFile();
		try (PrintStream ps = new PrintStream(cfg)) {
			ps.println("I,VELOC1_CIRC=1900");
			ps.println("I,TIPO_SENSORE_ACQUA=14");
		}
		// As MainFrame does after opening a file that has a companion settings file.
		DanasSessionSettings settaggi = new DanasSessionSettings();
		settaggi.setSettingsFileName(cfg.getAbsolutePath());
		// Only session 2 takes the file's values: its setting reads 14 while session 1 keeps 8.
		settaggi.setSessionID(2);
		settaggi.refreshSettings();
		assertEquals(14, ds.getSession(2).getSessionSettings().getTipoMoto());
		assertEquals(8, ds.getSession(1).getSessionSettings().getTipoMoto());
	}
}
