/*
 * Drives the main window's serial-line jobs end to end. Each test builds a Linea (a socat pty
 * pair, with the Registratore process serving the sample file on the far end when a file is
 * given), points the port preference at it, starts a MainFrame action on the event thread with
 * invokeLater, then answers the resulting dialogs from the test thread through Linea's polling
 * look-ups. Loads are awaited through aspettaNuoviDati, a one-shot latch on the shared
 * DanasDataStructure's NEW_DATA change. All tests share one MainFrame and the singleton data
 * structure, so session counts are checked as offsets from the count taken before each step.
 */
package i2m.onLine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import i2m.DanasPreferences;
import i2m.MainFrame;
import i2m.Programma;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasSession;

/**
 * The Online menu's jobs against the logger stand-in on a socat line: port choice, download,
 * the Dasy6 file form, the live view, and their error paths.
 */
class OnLineTest {

	/**
	 * Shared by every test; the data structure behind it is a singleton, so sessions loaded by one
	 * test are still there in the next.
	 */
	static MainFrame mf;

	@BeforeAll
	static void avvia() throws Exception {
		mf = Programma.avvia();
	}

	@Test
	void sceltaCOMSalvaIlPercorsoScritto() throws Exception {
		// No session file: only the socat pair runs and nothing answers on B; try-with-resources
		// stops the processes and deletes the folder.
		try (Linea linea = new Linea(null, null)) {
			DanasPreferences.setPrefCom(linea.porta());
			// The other pty's path, typed into the combo's editor, so the saved preference must be
			// the written text rather than a listed item.
			String scritto = linea.cartella() + "/B";
			// invokeLater, not invokeAndWait: doCOM shows a message box before the COMDialog, and
			// this thread must be free to answer it.
			SwingUtilities.invokeLater(mf::doCOM);
			Linea.rispondi(JOptionPane.OK_OPTION);
			COMDialog d = Linea.finestra(COMDialog.class);
			JComboBox<?> porte = Linea.componente(d, JComboBox.class, null);
			SwingUtilities.invokeAndWait(() -> {
				assertEquals(linea.porta(), porte.getSelectedItem());
				porte.getEditor().setItem(scritto);
				Linea.componente(d, AbstractButton.class, "OK").doClick();
			});
			assertEquals(scritto, DanasPreferences.getPrefCom());
			// A typed path is expected among the available ports too, not only those the combo
			// listed.
			assertTrue(SerialConnection.getAvailablePorts().contains(scritto));
		}
	}

	@Test
	void scaricaLeSessioniServite() throws Exception {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		int prima = ds.getNSessions();
		try (Linea linea = new Linea(Programma.CAMPIONE, "")) {
			DanasPreferences.setPrefCom(linea.porta());
			DanasPreferences.setPrefSaveDownload(false);
			// Registered before the download starts, so a NEW_DATA fired quickly is not missed.
			CountDownLatch caricato = aspettaNuoviDati();
			SwingUtilities.invokeLater(mf::doDownload);
			DownloadDialog d = Linea.finestra(DownloadDialog.class);
			JTable tabella = Linea.componente(d, JTable.class, null);
			SwingUtilities.invokeAndWait(() -> {
				// The sample holds two sessions; column 4 of the second row shows its pilot, and a
				// Boolean in column 0 marks each row for the Scarica button.
				assertEquals(2, tabella.getRowCount());
				assertEquals("Bianchi", tabella.getValueAt(1, 4));
				for (int i = 0; i < 2; i++)
					tabella.setValueAt(Boolean.TRUE, i, 0);
				Linea.componente(d, AbstractButton.class, "Scarica").doClick();
			});
			assertTrue(caricato.await(60, TimeUnit.SECONDS));
		}
		// The sample is then opened from disk as well, so each downloaded session can be compared
		// with its directly read twin by pilot and counts of fixes, samples and laps; with prima
		// 5, list indexes 5 and 7, then 6 and 8, are paired.
		Programma.apri(mf, Programma.CAMPIONE);
		assertEquals(prima + 4, ds.getNSessions());
		for (int i = 0; i < 2; i++)
			assertEquals(descrivi(ds.getSessions().get(prima + 2 + i)), descrivi(ds.getSessions().get(prima + i)));
	}

	@Test
	void formaDasy6SiConverteDopoLAvviso() throws Exception {
		File cartella = Files.createTempDirectory("forme").toFile();
		// The --forme mode writes the sample in other file forms into the folder; isFileDasy6 must
		// tell the Dasy6 one from the plain session file.
		registratore.Registratore.main(new String[] { "--forme", Programma.CAMPIONE.getPath(), cartella.getPath() });
		File dasy6 = new File(cartella, "dasy6.txt");
		assertTrue(convertiDasy6.isFileDasy6(dasy6.getPath()));
		assertFalse(convertiDasy6.isFileDasy6(Programma.CAMPIONE.getPath()));

		// a session file stays byte for byte; the three forms become the same session file
		File sessioni = new File(cartella, "sessioni.dat");
		Files.copy(Programma.CAMPIONE.toPath(), sessioni.toPath());
		List<byte[]> convertiti = new ArrayList<byte[]>();
		// Each converter works in its constructor and rewrites the file in place, which is why the
		// bytes are read back from f after the three calls.
		for (String nome : new String[] { "sessioni.dat", "chrome.txt", "dasyx.txt" }) {
			String f = new File(cartella, nome).getPath();
			new convertiDasy6(f);
			new convertiChrome(f);
			new ConvertiDasyX(f);
			convertiti.add(Files.readAllBytes(new File(f).toPath()));
		}
		assertArrayEquals(Files.readAllBytes(Programma.CAMPIONE.toPath()), convertiti.get(0));
		assertArrayEquals(convertiti.get(1), convertiti.get(2));

		DanasDataStructure ds = DanasDataStructure.getInstance();
		int prima = ds.getNSessions();
		// Opening a Dasy6 file first asks whether to convert it; answering No must load nothing
		// and leave the file in Dasy6 form.
		SwingUtilities.invokeLater(() -> mf.doApriSessioni(false, true, dasy6));
		Linea.rispondi(JOptionPane.NO_OPTION);
		// No event marks the refusal, so a fixed pause gives any load time to happen before the
		// count is checked.
		Thread.sleep(500);
		assertEquals(prima, ds.getNSessions());
		assertTrue(convertiDasy6.isFileDasy6(dasy6.getPath()));

		CountDownLatch caricato = aspettaNuoviDati();
		SwingUtilities.invokeLater(() -> mf.doApriSessioni(false, true, dasy6));
		// After Yes the file is converted in place and loaded: two sessions, the first piloted by
		// Rossi, and its bytes now equal the converted chrome.txt.
		Linea.rispondi(JOptionPane.YES_OPTION);
		assertTrue(caricato.await(60, TimeUnit.SECONDS));
		assertEquals(prima + 2, ds.getNSessions());
		assertEquals("Rossi", ds.getSessions().get(prima).getPilota());
		assertArrayEquals(convertiti.get(1), Files.readAllBytes(dasy6.toPath()));
	}

	@Test
	void laVistaOnlineMostraIGiriServiti() throws Exception {
		List<String> giri = new ArrayList<String>();
		// Field 6, counting from 0, of every $VALUE line, kept as text: any of these is a value
		// the live view may show.
		for (String r : Files.readAllLines(Programma.CAMPIONE.toPath()))
			if (r.startsWith("$VALUE,"))
				giri.add(r.split(",")[6]);
		try (Linea linea = new Linea(Programma.CAMPIONE, "")) {
			DanasPreferences.setPrefCom(linea.porta());
			// closed, the live view leaves the logger quiet: a download lists its sessions, every time
			for (int volta = 0; volta < 3; volta++) {
				// The live view's first text field shows "---" until a reading arrives, so it is
				// polled for up to 5 s (50 × 100 ms).
				SwingUtilities.invokeLater(mf::doConfiguraDasy);
				OnLineDialog d = Linea.finestra(OnLineDialog.class);
				JTextField rpm = Linea.componente(d, JTextField.class, null);
				for (int i = 0; i < 50 && rpm.getText().equals("---"); i++)
					Thread.sleep(100);
				assertTrue(giri.contains(rpm.getText()), rpm.getText());
				SwingUtilities.invokeAndWait(d::dispose);
				SwingUtilities.invokeLater(mf::doDownload);
				DownloadDialog scarica = Linea.finestra(DownloadDialog.class);
				JTable tabella = Linea.componente(scarica, JTable.class, null);
				// Disposed before the next round, since finestra returns the first showing
				// DownloadDialog and would otherwise find this one again.
				SwingUtilities.invokeAndWait(() -> {
					assertEquals(2, tabella.getRowCount());
					scarica.dispose();
				});
			}
		}
	}

	@Test
	void senzaPortaOSenzaRispostaNonScarica() throws Exception {
		// With no port preference or a path that does not exist, the constructor throws
		// UnknownPortException, while doDownload reports the same case in a message box.
		DanasPreferences.setPrefCom(null);
		assertThrows(UnknownPortException.class, () -> new DownloadDialog(mf, null));
		assertThrows(UnknownPortException.class, () -> new DownloadDialog(mf, "/nonesiste/tty"));
		SwingUtilities.invokeLater(mf::doDownload);
		assertEquals("Porta seriale inesistente o non selezionata!", Linea.rispondi(JOptionPane.OK_OPTION));

		// A real pty with nobody on the other end: the port opens but no logger ever answers.
		try (Linea linea = new Linea(null, null)) {
			DownloadDialog[] d = new DownloadDialog[1];
			// Built on its own thread because the "Impossibile connettersi" box appears while the
			// constructor runs and this thread must answer it; d carries the dialog out for the
			// checks after join.
			Thread t = new Thread(() -> {
				try {
					d[0] = new DownloadDialog(mf, linea.porta());
				} catch (UnknownPortException e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			assertEquals("Impossibile connettersi", Linea.rispondi(JOptionPane.OK_OPTION));
			t.join(10000);
			// Even when asked to show, a dialog whose connection failed must stay hidden and
			// report no downloaded data.
			SwingUtilities.invokeAndWait(() -> d[0].setVisible(true));
			assertFalse(d[0].isShowing());
			assertFalse(d[0].isDataDownloaded());
		}
	}

	/** What is written just before the port closes still leaves it: the $E that stops a stream is not dropped. */
	@Test
	void loScrittoPrimaDellaChiusuraArriva() throws Exception {
		// The input stream on B is the far end; a daemon thread copies all that arrives, so the
		// ports can be opened and closed while reading goes on.
		try (Linea linea = new Linea(null, null); FileInputStream altroCapo = new FileInputStream(new File(linea.cartella(), "B"))) {
			ByteArrayOutputStream arrivato = new ByteArrayOutputStream();
			Thread lettore = new Thread(() -> {
				try {
					altroCapo.transferTo(arrivato);
				} catch (IOException e) {
				}
			});
			lettore.setDaemon(true);
			lettore.start();
			// Fifty quick open, write, close rounds: each close follows its write at once, so
			// bytes lost on close would shorten the total.
			for (int i = 0; i < 50; i++) {
				SerialConnection c = new SerialConnection(linea.porta());
				c.open(5);
				c.write("$E\r");
				c.close();
			}
			// The copy ends only with the stream, so a fixed pause lets the last bytes arrive;
			// ISO-8859-1 turns each byte into one char.
			Thread.sleep(500);
			assertEquals("$E\r".repeat(50), arrivato.toString("ISO-8859-1"));
		}
	}

	/** Pilot, fixes, samples and laps of a session. */
	static String descrivi(DanasSession s) {
		return s.getPilota() + " " + s.getAllGpsData().size() + " " + s.getAllValueData().size() + " "
				+ s.getNumberOfLaps();
	}

	/**
	 * Returns a latch that drops on the next NEW_DATA change; the listener then removes itself
	 * through invokeLater, outside the notification in progress, and the one-element array lets
	 * the lambda refer to itself for that removal.
	 */
	static CountDownLatch aspettaNuoviDati() {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		CountDownLatch fatto = new CountDownLatch(1);
		ChangeListener[] l = new ChangeListener[1];
		l[0] = e -> {
			if (ds.getChange() == ChangeType.NEW_DATA) {
				fatto.countDown();
				SwingUtilities.invokeLater(() -> ds.removeChangeListener(l[0]));
			}
		};
		ds.addChangeListener(l[0]);
		return fatto;
	}
}
