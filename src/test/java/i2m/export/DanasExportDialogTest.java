/*
 * Runs File ▸ Esporta… through its real dialog, the way a user would. The sample and the file of
 * incomplete sessions are opened once, giving sessions 1 to 5, and sessions 1 and 2 are selected.
 * esporta opens the dialog, sets the module and data combos, ticks boxes, presses Esporta,
 * confirms the file chooser, and closes and counts message boxes until the dialog goes away.
 * Module 0 writes the CSV files that the csv tests read, and module 1 writes the .MES folders that
 * the dueD tests read; data 1 exports only selected laps. Tests that change the selection put back
 * sessions 1 and 2 in finally, so the order in which tests run does not matter.
 */
package i2m.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.MainFrame;
import i2m.Programma;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasGPSData;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;

/** File ▸ Esporta… as the user runs it: the test picks module and data, ticks, answers the chooser and the warnings. */
class DanasExportDialogTest {

	static MainFrame mf;
	/** Sessions 3 to 5: GPS starting 40 after the values, GPS only, values only. */
	static final File MANCANTI = new File("src/test/resources/i2m/export/mancanti.dat");
	@TempDir
	File cartella;

	@BeforeAll
	static void apri() throws Exception {
		mf = Programma.avvia();
		Programma.apri(mf, Programma.CAMPIONE);
		// Opened after the sample, so its sessions are numbered 3 to 5.
		Programma.apri(mf, MANCANTI);
		scegli(1, 2);
	}

	/** Selects just the given sessions. */
	static void scegli(int... sessioni) throws Exception {
		// deselectAllSessions first, so only the listed sessions remain selected.
		SwingUtilities.invokeAndWait(() -> {
			DanasDataStructure.getInstance().deselectAllSessions();
			for (int n : sessioni)
				DanasDataStructure.getInstance().getSession(n).select();
		});
	}

	@Test
	void csvSessioniScriveOgniRigaFinoAllUltima() throws Exception {
		File f = new File(cartella, "tutto.csv");
		esporta(0, 0, f);
		List<String> righe = Files.readAllLines(f.toPath());
		// Only the header up to and including "(ANALOG8);" is compared; that marker is 10
		// characters long, hence the +10.
		assertEquals("Telemetry Time;GPS Longitude;GPS Latitude;GPS Speed (kph);ANGLE ;ACCLAT ;ALTITUDINE ;RPM;Vel1 (kph);"
				+ "Vel2 (kph);AN1 (ANALOG1);AN2 (ANALOG2);AN3 (ANALOG3);AN4 (ANALOG4);AN5 (ANALOG5);AN6 (ANALOG6);"
				+ "AN7 (ANALOG7);AN8 (ANALOG8);", righe.get(0).substring(0, righe.get(0).indexOf("(ANALOG8);") + 10));
		// One header, then 172 rows for session 1 and 122 for session 2 in the same file. Time
		// restarts at 0.0 on row 173, and row 172 holds session 1's last time, 1710.0.
		assertEquals(1 + 172 + 122, righe.size());
		assertTrue(righe.get(1).startsWith("0.0;"));
		assertTrue(righe.get(172).startsWith("1710.0;"), righe.get(172));
		assertTrue(righe.get(173).startsWith("0.0;"));
	}

	@Test
	void csvSenzaForceFillLasciaVuotiICanaliGps() throws Exception {
		File f = new File(cartella, "vuoti.csv");
		esporta(0, 0, f, "Force fill");
		List<String> righe = Files.readAllLines(f.toPath());
		// With Force fill unticked, the six fields from GPS Longitude to ALTITUDINE are empty on
		// the first row.
		assertTrue(righe.get(1).startsWith("0.0;;;;;;;"), righe.get(1));
	}

	@Test
	void csvSessioniSoloGpsESoloValori() throws Exception {
		File f = new File(cartella, "mancanti.csv");
		// Session 4 has GPS only and session 5 has values only.
		scegli(4, 5);
		try {
			esporta(0, 0, f);
		} finally {
			scegli(1, 2);
		}
		List<String> righe = Files.readAllLines(f.toPath());
		assertEquals(1 + 3 + 3, righe.size());
		// Row 1 is session 4's first row and carries a longitude; row 4 is session 5's first row,
		// with empty GPS fields.
		assertTrue(righe.get(1).startsWith("0.0;9.0"), righe.get(1));
		assertTrue(righe.get(4).startsWith("0.0;;;;;;;"), righe.get(4));
	}

	@Test
	void csvGiriSoloDelleSessioniSelezionate() throws Exception {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		DanasSession s1 = ds.getSession(1), s2 = ds.getSession(2);
		List<DanasLap> giri1 = new ArrayList<DanasLap>(s1.getLaps());
		// Only lap index 1 of session 1 is selected. Session 2 has all its laps selected but is
		// itself deselected, so its laps must stay out of the export.
		SwingUtilities.invokeAndWait(() -> {
			for (DanasLap l : s1.getLaps())
				l.setSelected(false);
			giri1.get(1).setSelected(true);
			for (DanasLap l : s2.getLaps())
				l.setSelected(true);
			s2.deselect();
		});
		// Value and GPS times share the set, so a time present in both counts once; the test
		// expects one row per distinct time.
		TreeSet<Double> tempi = new TreeSet<Double>();
		for (DanasValueData v : giri1.get(1).getAllValueData())
			tempi.add(v.getTelemetryTime());
		for (DanasGPSData g : giri1.get(1).getAllGPSData())
			tempi.add(g.getTelemetry_time());
		File f = new File(cartella, "giri.csv");
		try {
			esporta(0, 1, f);
		} finally {
			SwingUtilities.invokeAndWait(() -> s2.select());
		}
		List<String> righe = Files.readAllLines(f.toPath());
		assertEquals(1 + tempi.size(), righe.size());
		double inizio = s1.getAllValueData().get(0).getTelemetryTime();
		// The last row's time is relative to session 1's first value time: a lap ending at T in a
		// session starting at s gives a row beginning with T − s, written in Double.toString form.
		assertTrue(righe.get(righe.size() - 1).startsWith((tempi.last() - inizio) + ";"));
	}

	@Test
	void dueDScriveICanaliEIlDescrittore() throws Exception {
		// Here the chosen file is the temporary folder itself, and exactly one message box is
		// expected.
		int avvisi = esporta(1, 0, cartella);
		assertEquals(1, avvisi);
		File mes = new File(cartella, "sessioni-1.MES");
		// Each size is a count times 4 bytes.
		assertEquals(1711 * 4, new File(mes, "sessioni-1.A01").length());
		assertEquals(171 * 4, new File(mes, "sessioni-1.C00").length());
		for (String est : new String[] { "A13", "B01", "B0A", "C04" })
			assertTrue(new File(mes, "sessioni-1." + est).exists(), est);
		String ddd = new String(Files.readAllBytes(new File(mes, "sessioni-1.DDD").toPath()));
		// The descriptor uses CRLF line ends and must start with section [300].
		assertTrue(ddd.startsWith("[300]\r\n1=2,6,80,0,4,20,190,0,0,0,\r\n"), ddd.substring(0, 40));
		assertTrue(ddd.contains("[320]\r\n"));
		// Each selected session gets its own folder, named after the source file and the session
		// number.
		assertTrue(new File(cartella, "sessioni-2.MES").isDirectory());
	}

	@Test
	void dueDGpsInRitardoESoloGps() throws Exception {
		scegli(3, 4);
		try {
			esporta(1, 0, cartella);
		} finally {
			scegli(1, 2);
		}
		File mes = new File(cartella, "mancanti-3.MES");
		// In session 3 these two channel files must be the same size, even though its GPS starts
		// 40 after its values.
		assertEquals(new File(mes, "mancanti-3.C00").length(), new File(mes, "mancanti-3.C04").length());
		// three fixes and a filler between each two, none before the first
		assertEquals(5 * 4, new File(cartella, "mancanti-4.MES/mancanti-4.C00").length());
	}

	/**
	 * Runs File ▸ Esporta… with module and data choice, every box ticked but those named, the file
	 * chosen; answers the message boxes and gives how many there were.
	 */
	static int esporta(int modulo, int dati, File file, String... senza) throws Exception {
		// invokeLater keeps the event thread free while the test thread waits for the dialog.
		SwingUtilities.invokeLater(() -> mf.doEsporta());
		JDialog d = (JDialog) Programma.aspetta(w -> w instanceof DanasExportDialog);
		SwingUtilities.invokeAndWait(() -> {
			@SuppressWarnings("rawtypes")
			List<JComboBox> combo = Programma.trova(d, JComboBox.class);
			combo.get(0).setSelectedIndex(modulo);
			combo.get(1).setSelectedIndex(dati);
			// Only visible check boxes are set; hidden ones keep their state.
			for (AbstractButton b : Programma.trova(d, AbstractButton.class))
				if (b instanceof javax.swing.JCheckBox && b.isShowing())
					b.setSelected(!Arrays.asList(senza).contains(b.getText()));
			for (AbstractButton b : Programma.trova(d, AbstractButton.class))
				if ("Esporta".equals(b.getText()))
					b.doClick();
		});
		// The chooser shows in a window of its own, found because it contains a JFileChooser.
		Window w = Programma.aspetta(x -> !Programma.trova(x, JFileChooser.class).isEmpty());
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser fc = Programma.trova(w, JFileChooser.class).get(0);
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		AtomicInteger avvisi = new AtomicInteger();
		// The loop polls up to 600 × 50 ms, or 30 s. Each round disposes every message box
		// showing, so each box is counted once, and the loop ends when the export dialog is no
		// longer displayable.
		for (int i = 0; i < 600 && d.isDisplayable(); i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				for (Window x : Window.getWindows())
					if (x.isShowing() && !Programma.trova(x, JOptionPane.class).isEmpty()) {
						avvisi.incrementAndGet();
						x.dispose();
					}
			});
		}
		assertTrue(!d.isDisplayable(), "l'esportazione non finisce");
		return avvisi.get();
	}
}
