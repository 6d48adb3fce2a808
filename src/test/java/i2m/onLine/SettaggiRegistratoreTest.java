/*
 * Exercises the logger-setting dialogs against one Linea started once for the class with the
 * Registratore process serving the sample, plus a second Registratore on TCP for the WiFi test.
 * Each test opens a dialog from the main window with invokeLater, edits it through Linea's
 * component look-ups, presses buttons with premi, and answers message boxes and file choosers from
 * the test thread. Results are checked in the GUI, by reading the logger again over a direct
 * SerialConnection, or by loading a file into the singleton DanasDataStructure. The logger
 * process, and what it was written, lives until @AfterAll, so tests run against the same state.
 */
package i2m.onLine;

import static i2m.onLine.Linea.componente;
import static i2m.onLine.Linea.finestra;
import static i2m.onLine.Linea.rispondi;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import i2m.DanasPreferences;
import i2m.MainFrame;
import i2m.Programma;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasSessionSettings;
import i2m.Dialog.DanasCalibration;
import i2m.Dialog.PannelloSettaggi;
import i2m.Dialog.SettingsDasyX;
import i2m.wifi.WifiDialog;

/**
 * Logger settings, calibration, circuits, firmware and the WiFi download, against the logger
 * stand-in on a socat line (and on TCP for the Chrome Plus/Pro).
 */
class SettaggiRegistratoreTest {

	static MainFrame mf;
	/**
	 * One line for all tests, opened in avvia and closed in ferma; the port preference points at
	 * its A end.
	 */
	static Linea linea;
	static File cartella;

	@BeforeAll
	static void avvia() throws Exception {
		mf = Programma.avvia();
		linea = new Linea(Programma.CAMPIONE, "");
		DanasPreferences.setPrefCom(linea.porta());
		cartella = Files.createTempDirectory("settaggi").toFile();
	}

	@AfterAll
	static void ferma() throws Exception {
		linea.close();
	}

	/** The logger's settings, read straight from the line. */
	static String[] settaggiDelRegistratore() throws Exception {
		// The open is retried while it throws UnknownPortException, 50 ms apart, and the 41st
		// failure (i == 40) is rethrown.
		SerialConnection c = null;
		for (int i = 0; c == null; i++)
			try {
				c = CollegamentoSeriale.apri(linea.porta());
			} catch (UnknownPortException e) {
				if (i == 40)
					throw e;
				Thread.sleep(50);
			}
		try {
			// The logger must report itself ready before its settings are read; the connection is
			// closed whatever happens.
			assertTrue(c.pronto());
			return PannelloSettaggi.leggiRegistratore(c);
		} finally {
			c.close();
		}
	}

	/**
	 * invokeLater, because the click may open a modal box that this thread must answer next;
	 * invokeAndWait would block here.
	 */
	static void premi(Container c, String testo) throws Exception {
		AbstractButton b = componente(c, AbstractButton.class, testo);
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * Leggi is clicked synchronously, so the returned panel already holds the values read from the
	 * logger.
	 */
	static PannelloSettaggi apriSettaggiDasyX() throws Exception {
		SwingUtilities.invokeLater(mf::doSettaggiDasyX);
		SettingsDasyX d = finestra(SettingsDasyX.class);
		PannelloSettaggi p = componente(d, PannelloSettaggi.class, null);
		SwingUtilities.invokeAndWait(() -> componente(d, AbstractButton.class, "Leggi").doClick());
		return p;
	}

	@Test
	void settaggiScrittiSonoRilettiEPortatiDalDownload() throws Exception {
		PannelloSettaggi p = apriSettaggiDasyX();
		String[] letti = p.getValori();
		// Index 0 is the first wheel circumference (2030, also found later in the .cfg) and index
		// 6 the first analog channel's name.
		assertEquals("2030", letti[0]);
		assertEquals("AN1", letti[6]);
		assertEquals("8", letti[48]);
		letti[6] = "Gas";
		SwingUtilities.invokeAndWait(() -> p.setValori(letti));
		premi(p, "Scrivi");
		assertEquals("Settaggi scritti", rispondi(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(p).dispose());

		PannelloSettaggi p2 = apriSettaggiDasyX();
		assertEquals("Gas", p2.getValori()[6]);
		// A second write with a zero circumference and a renamed channel 9 must be refused with a
		// message naming VELOC1_CIRC, and the direct read afterwards shows neither change reached
		// the logger.
		String[] sbagliati = p2.getValori();
		sbagliati[0] = "0";
		sbagliati[9] = "Pressione";
		SwingUtilities.invokeAndWait(() -> p2.setValori(sbagliati));
		premi(p2, "Scrivi");
		assertTrue(rispondi(JOptionPane.OK_OPTION).contains("VELOC1_CIRC"));
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(p2).dispose());
		String[] dopo = settaggiDelRegistratore();
		assertEquals("2030", dopo[0]);
		assertEquals("AN2", dopo[9]);

		// The lines elenco returns for "$D,1" are saved as a session file; loading it must give
		// analog channel 0 the name Gas written above, so a download carries the logger's current
		// settings.
		SerialConnection c = CollegamentoSeriale.apri(linea.porta());
		File scaricato = new File(cartella, "Rossi_giri_010125.dat");
		try {
			assertTrue(c.pronto());
			Files.write(scaricato.toPath(), c.elenco("$D,1"));
		} finally {
			c.close();
		}
		DanasDataStructure ds = DanasDataStructure.getInstance();
		Programma.apri(mf, scaricato);
		assertEquals("Gas", ds.getSession(ds.getNSessions()).getSessionSettings().getAnalogSetting(0).getName());
	}

	@Test
	void calibrazioneDaDueLetture() throws Exception {
		// Arguments go as value, reading, value, reading: readings 100 and 900 for values 0 and
		// 100 give 0.125 per count, so reading 0 maps to -12.5 and 1023 to 115.375; equal
		// readings, both 500 in the second call, throw.
		double[] minMax = DanasCalibration.calcola(0, 100, 100, 900);
		assertEquals(-12.5, minMax[0], 1e-9);
		assertEquals(115.375, minMax[1], 1e-9);
		assertThrows(IllegalArgumentException.class, () -> DanasCalibration.calcola(0, 500, 100, 500));

		SwingUtilities.invokeLater(mf::doCalibrazione);
		DanasCalibration d = finestra(DanasCalibration.class);
		// Fields are gathered in tree order; fields 2 and 4 set to the same 900 make the dialog
		// refuse, then field 2 goes to 100 for the accepted write.
		List<JTextField> campi = new ArrayList<JTextField>();
		raccogli(d, campi);
		SwingUtilities.invokeAndWait(() -> {
			campi.get(2).setText("900");
			campi.get(4).setText("900");
		});
		premi(d, "Scrivi");
		assertTrue(rispondi(JOptionPane.OK_OPTION).startsWith("Le due letture devono essere diverse"));
		SwingUtilities.invokeAndWait(() -> campi.get(2).setText("100"));
		premi(d, "Scrivi");
		assertEquals("Settaggi scritti", rispondi(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(d::dispose);
		// Read back from the logger, indexes 7 and 8 hold the computed range ends and index 10
		// holds 0.0.
		String[] valori = settaggiDelRegistratore();
		assertEquals(-12.5, Double.parseDouble(valori[7]), 1e-9);
		assertEquals(115.375, Double.parseDouble(valori[8]), 1e-9);
		assertEquals("0.0", valori[10]);
	}

	/**
	 * Depth-first over the whole tree; a JTextField is collected and not searched further.
	 */
	static void raccogli(Container c, List<JTextField> campi) {
		for (Component figlio : c.getComponents()) {
			if (figlio instanceof JTextField)
				campi.add((JTextField) figlio);
			else if (figlio instanceof Container)
				raccogli((Container) figlio, campi);
		}
	}

	/** Answers the first file chooser shown: the file, or Annulla when null. */
	static void scegli(File f) throws Exception {
		// Polls up to 200 × 50 ms for a showing JDialog holding a JFileChooser, then approves or
		// cancels it on the event thread.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				JFileChooser fc = w.isShowing() && w instanceof JDialog ? componente(w, JFileChooser.class, null) : null;
				if (fc != null) {
					SwingUtilities.invokeAndWait(() -> {
						if (f == null)
							fc.cancelSelection();
						else {
							fc.setSelectedFile(f);
							fc.approveSelection();
						}
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nessuna scelta di file");
	}

	@Test
	void settaggiChromeAccantoAllaSessione() throws Exception {
		SwingUtilities.invokeLater(mf::doSettingChrome);
		ChromeSettingsDialog d = finestra(ChromeSettingsDialog.class);
		PannelloSettaggi p = componente(d, PannelloSettaggi.class, null);
		String[] valori = p.getValori();
		// Indexes 42 to 47 take the six gear ratios and index 6 the first analog channel's name.
		double[] marce = { 2.5, 1.8, 1.555, 1.333, 1.17, 1.04 };
		for (int m = 0; m < 6; m++)
			valori[42 + m] = Double.toString(marce[m]);
		valori[6] = "Acqua";
		SwingUtilities.invokeAndWait(() -> p.setValori(valori));
		premi(p, "Salva...");
		// Saving beside a session file names the settings file from it: Verdi_giri_020225.dat
		// yields Verdi_Settaggi_020225Danas.cfg in the same folder.
		scegli(new File(cartella, "Verdi_giri_020225.dat"));
		SwingUtilities.invokeAndWait(d::dispose);

		File cfg = new File(cartella, "Verdi_Settaggi_020225Danas.cfg");
		assertTrue(Files.readAllLines(cfg.toPath()).contains("I,CANALE_LAMBDA=0"));
		// The .cfg is read back two ways: by DanasSessionSettings, which must see the ratios,
		// circumference 2030, the new name and analog limits, and by PannelloSettaggi.leggiCfg,
		// which rebuilds the panel's value array.
		DanasSessionSettings s = new DanasSessionSettings();
		s.setSettingsFileName(cfg.getAbsolutePath());
		s.refreshSettings();
		for (int m = 0; m < 6; m++)
			assertEquals(marce[m], s.getGears()[m], 0.001);
		assertEquals(2030, s.getSpeedsSettings().get(0).getWheelCirconference());
		assertEquals("Acqua", s.getAnalogSetting(0).getName());
		assertEquals(1023.0, s.getAnalogSetting(1).getMax());
		String[] riletti = PannelloSettaggi.leggiCfg(cfg);
		assertEquals(2.5, Double.parseDouble(riletti[42]), 0.001);

		File sessione = new File(cartella, "Verdi_giri_020225.dat");
		Files.copy(Programma.CAMPIONE.toPath(), sessione.toPath());
		DanasDataStructure ds = DanasDataStructure.getInstance();
		CountDownLatch caricato = OnLineTest.aspettaNuoviDati();
		// With settings type 1 the session opened from the same base name is expected to take its
		// gears from the .cfg beside it; the finally puts type 0 back for later tests.
		SwingUtilities.invokeAndWait(() -> mf.setTipoSettaggi(1));
		try {
			SwingUtilities.invokeLater(() -> mf.doApriSessioni(false, false, null));
			scegli(sessione);
			assertTrue(caricato.await(60, TimeUnit.SECONDS));
			// The empty task lets event-thread work queued by the load finish before the settings
			// are checked.
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals(2.5, ds.getSession(ds.getNSessions()).getSessionSettings().getGears()[0], 0.001);
		} finally {
			SwingUtilities.invokeAndWait(() -> mf.setTipoSettaggi(0));
		}
	}

	@Test
	void circuitoConDueSplitScrittoERiletto() throws Exception {
		// Written as one $CIR line through the DasyX dialog, it must come back unchanged when the
		// other circuit dialog reads the logger.
		String prova = "$CIR,Prova,26999876,5400057,90,26999911,5400134,-1,27000020,5400300,180";
		SwingUtilities.invokeLater(mf::doConfiguraDasyX);
		CircuitDialogDasyX d = finestra(CircuitDialogDasyX.class);
		// With no finish line on the map, adding from the map is refused and the list stays empty;
		// the circuit is then put straight into the circuiti field.
		SwingUtilities.invokeLater(d::aggiungiDallaMappa);
		assertEquals("Nessun traguardo sulla mappa", rispondi(JOptionPane.OK_OPTION));
		assertTrue(d.circuiti.isEmpty());
		d.circuiti.add(prova);
		premi(d, "Scrivi");
		assertEquals("Circuiti scritti", rispondi(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(d::dispose);

		SwingUtilities.invokeLater(mf::doConfiguraMini);
		CircuitDialog m = finestra(CircuitDialog.class);
		SwingUtilities.invokeAndWait(() -> componente(m, AbstractButton.class, "Leggi").doClick());
		assertEquals(List.of(prova), m.circuiti);
		SwingUtilities.invokeAndWait(m::dispose);

		// A port path that does not exist makes doConfiguraMini show the unknown-port message; the
		// finally restores the line's port for later tests.
		DanasPreferences.setPrefCom(cartella + "/nessuna");
		try {
			SwingUtilities.invokeLater(mf::doConfiguraMini);
			assertEquals("Porta seriale inesistente o non selezionata!", rispondi(JOptionPane.OK_OPTION));
		} finally {
			DanasPreferences.setPrefCom(linea.porta());
		}
	}

	@Test
	void firmwareRestituisceIlSuoCrc() throws Exception {
		File firmware = new File(cartella, "dasyx.bin");
		byte[] immagine = new byte[1000];
		// A seeded Random gives the same 1000-byte image on every run.
		new Random(7).nextBytes(immagine);
		Files.write(firmware.toPath(), immagine);
		SwingUtilities.invokeLater(mf::doAggiornaFirmware);
		scegli(firmware);
		FirmwareUpLoader2 d = finestra(FirmwareUpLoader2.class);
		premi(d, "Aggiorna");
		assertEquals("Aggiornamento completato", rispondi(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(d::dispose);

		FirmwareUpLoader2[] annullato = new FirmwareUpLoader2[1];
		// The constructor opens the file chooser itself, hence invokeLater and the array that
		// hands the instance out; cancelling must leave getErroreFile true.
		SwingUtilities.invokeLater(() -> annullato[0] = new FirmwareUpLoader2(mf));
		scegli(null);
		SwingUtilities.invokeAndWait(() -> assertTrue(annullato[0].getErroreFile()));
	}

	/**
	 * Looks only at the direct items of each top menu, and returns the check-box item without
	 * clicking it.
	 */
	static JCheckBoxMenuItem voce(String testo) {
		for (int i = 0; i < mf.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = mf.getJMenuBar().getMenu(i);
			for (Component c : menu.getMenuComponents())
				if (c instanceof JCheckBoxMenuItem && ((JCheckBoxMenuItem) c).getText().equals(testo))
					return (JCheckBoxMenuItem) c;
		}
		throw new AssertionError("nessuna voce " + testo);
	}

	@Test
	void wifiScaricaLeSessioniEsiRiapre() throws Exception {
		// A second Registratore in --rete mode serves the sample over TCP; its first output line
		// ends with the port it listens on, which becomes the WiFi address localhost:port.
		Process chrome = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "registratore.Registratore", "--rete", "0",
				Programma.CAMPIONE.getAbsolutePath()).start();
		try {
			String annuncio = new BufferedReader(new InputStreamReader(chrome.getInputStream())).readLine();
			DanasPreferences.setPrefDirectory("indirizzoWifi", "localhost:" + annuncio.substring(annuncio.lastIndexOf(' ') + 1));
			DanasPreferences.setPrefDirectory(DanasPreferences.DOWNLOAD_DIRECTORY, cartella.getPath());
			JCheckBoxMenuItem wifi = voce("WiFi Chrome Plus/Pro");
			// Selecting the item opens the WifiDialog; after Connetti its table is polled up to
			// 100 × 50 ms for two rows.
			SwingUtilities.invokeAndWait(() -> wifi.setSelected(true));
			WifiDialog d = finestra(WifiDialog.class);
			premi(d, "Connetti");
			for (int i = 0; i < 100 && righe(d) < 2; i++)
				Thread.sleep(50);
			assertEquals(2, righe(d));
			DanasDataStructure ds = DanasDataStructure.getInstance();
			int prima = ds.getNSessions();
			CountDownLatch caricato = OnLineTest.aspettaNuoviDati();
			SwingUtilities.invokeAndWait(() -> {
				javax.swing.JTable t = componente(d, javax.swing.JTable.class, null);
				t.setValueAt(Boolean.TRUE, 0, 0);
				t.setValueAt(Boolean.TRUE, 1, 0);
			});
			premi(d, "Scarica");
			assertTrue(caricato.await(60, TimeUnit.SECONDS));
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals(prima + 2, ds.getNSessions());
			// getSession counts from 1, so prima + 2 is the second session downloaded, the
			// sample's Bianchi one.
			assertEquals("Bianchi", ds.getSession(prima + 2).getPilota());

			// chiudiDialog must also clear the main window's WiFi state and untick the item, so
			// selecting it again builds a new dialog.
			SwingUtilities.invokeAndWait(d::chiudiDialog);
			assertFalse(mf.isWifiOpen());
			assertFalse(wifi.isSelected());
			SwingUtilities.invokeAndWait(() -> wifi.setSelected(true));
			WifiDialog d2 = finestra(WifiDialog.class);
			assertNotSame(d, d2);
			SwingUtilities.invokeAndWait(d2::chiudiDialog);
		} finally {
			// This TCP logger is not part of the shared line, so it is stopped here whatever the
			// outcome.
			chrome.destroy();
		}
	}

	/**
	 * The row count is read on the event thread; the one-element array carries it out of the
	 * lambda.
	 */
	static int righe(WifiDialog d) throws Exception {
		int[] n = new int[1];
		SwingUtilities.invokeAndWait(() -> n[0] = componente(d, javax.swing.JTable.class, null).getRowCount());
		return n[0];
	}
}
