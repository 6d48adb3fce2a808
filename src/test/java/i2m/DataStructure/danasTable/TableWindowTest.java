/*
 * Drives the timing table window on the sample file. It checks the sessions and laps listed, bold
 * best times, and the footer's best, ideal and average. It also checks ticking laps as reference,
 * the previous, next and best buttons, split sectors, and removing a session. Before each test the
 * program starts, all sessions are removed and the sample is opened. The table is the content pane
 * of the owned dialog whose title starts with "Tabella tempi". Changes go through the data
 * structure or the event thread, and aggiorna refreshes every table and waits for the event queue
 * before anything is read.
 */
package i2m.DataStructure.danasTable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.MainFrame;
import i2m.Programma;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasUtils.MeasuresUtil;

class TableWindowTest {

	DanasDataStructure ds = DanasDataStructure.getInstance();
	MainFrame mf;
	TableWindow tabella;

	@TempDir
	Path cartella;

	@BeforeEach
	void apriIlCampione() throws Exception {
		mf = Programma.avvia();
		ds.removeAllSessions();
		Programma.apri(mf, Programma.CAMPIONE);
		tabella = (TableWindow) finestraTabella().getContentPane();
		aggiorna();
	}

	JDialog finestraTabella() {
		for (Window w : mf.getOwnedWindows())
			if (w instanceof JDialog && ((JDialog) w).getTitle().startsWith("Tabella tempi"))
				return (JDialog) w;
		throw new IllegalStateException("finestra della tabella assente");
	}

	void aggiorna() throws Exception {
		TableWindow.refreshAll();
		// An empty task, run and waited for, means every update queued by refreshAll has already
		// run.
		SwingUtilities.invokeAndWait(() -> { });
	}

	JTable sessioni() {
		// The sessions table is the first JTable found and the laps table the second.
		return Programma.trova(tabella, JTable.class).get(0);
	}

	JTable giri() {
		return Programma.trova(tabella, JTable.class).get(1);
	}

	/** The cells of the given columns, a row a line. */
	static List<String> righe(JTable t, int... colonne) {
		List<String> righe = new ArrayList<String>();
		for (int r = 0; r < t.getRowCount(); r++) {
			String riga = "";
			for (int c : colonne)
				riga += t.getValueAt(r, c) + " ";
			righe.add(riga.trim());
		}
		return righe;
	}

	String piede() {
		String testo = "";
		for (JLabel l : Programma.trova(tabella, JLabel.class))
			testo += l.getText() + " ";
		return testo.trim();
	}

	/**
	 * The renderer is asked on the event thread for the cell's font; bold marks a best time.
	 */
	boolean grassetto(int riga, int colonna) throws Exception {
		boolean[] b = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			JTable t = giri();
			Font f = t.prepareRenderer(t.getCellRenderer(riga, colonna), riga, colonna).getFont();
			b[0] = f.isBold();
		});
		return b[0];
	}

	List<String> giriSelezionati() {
		List<String> sel = new ArrayList<String>();
		for (DanasSession s : ds.getSessions())
			for (DanasLap l : s.getLaps())
				if (l.getSelected())
					sel.add(s.getPilota() + " " + l.getLapID());
		return sel;
	}

	@Test
	void mostraSessioniEGiriESpuntandoUnGiroNeFaIlRiferimento() throws Exception {
		assertEquals(List.of("true ● Session1 Rossi 2023/03/15 3 0:04.800", "false  Session2 Bianchi 2023/03/16 2 0:04.900"),
				righe(sessioni(), 0, 1, 3, 4, 5, 6, 7));
		assertEquals(List.of("false Session1 1 0:05.000", "false Session1 2 0:04.800", "false Session1 3 0:05.300",
				"false Session2 1 0:05.200", "false Session2 2 0:04.900"), righe(giri(), 0, 3, 4, 5));
		// Only the overall best, Rossi's lap 2 in row 1, is bold. Neither Rossi's 0:05.000 nor
		// Bianchi's own best 0:04.900 is bold.
		assertTrue(grassetto(1, 5) && !grassetto(0, 5) && !grassetto(4, 5));
		assertEquals("Best: 0:04.800 Ideale: 0:04.800 Media:", piede());

		List<String> cambi = new ArrayList<String>();
		ChangeListener l = e -> cambi.add(ds.getChange() + " " + ds.getChangeParameter());
		ds.addChangeListener(l);
		// Ticking lap 2 of Session1 fires SEL_ALL_LAP with parameter 1 first. It also makes that
		// lap the reference, marked in column 1.
		SwingUtilities.invokeAndWait(() -> giri().setValueAt(true, 1, 0));
		ds.removeChangeListener(l);
		aggiorna();
		assertEquals("SEL_ALL_LAP 1", cambi.get(0));
		assertSame(ds.getSession(1).getLap(2), ds.getDefaultLap());
		assertEquals(List.of("true ● Session1 2"), righe(giri(), 0, 1, 3, 4).subList(1, 2));
		File salvato = cartella.resolve("giro.dat").toFile();
		ds.saveDataDefaultLap(salvato);
		// The saved default lap carries its time in a $BEST line.
		assertTrue(Files.readAllLines(salvato.toPath()).contains("$BEST,0:04.800,"));

		// unticking one of two leaves the other as the reference
		SwingUtilities.invokeAndWait(() -> giri().setValueAt(true, 2, 0));
		SwingUtilities.invokeAndWait(() -> giri().setValueAt(false, 1, 0));
		assertSame(ds.getSession(1).getLap(3), ds.getDefaultLap());

		// With all five laps ticked, the mean is (5000 + 4800 + 5300 + 5200 + 4900) / 5 = 5040 ms.
		ds.getSession(2).select();
		ds.selectAllLaps();
		aggiorna();
		assertTrue(piede().endsWith("Media: 0:05.040"));
	}

	@Test
	void precedenteSuccessivoEBest() throws Exception {
		// With nothing ticked, previous ticks nothing. Next then ticks Rossi's first lap and makes
		// it the reference, and previous on the first lap leaves it ticked.
		tabella.prevPremuto();
		assertEquals(List.of(), giriSelezionati());
		tabella.nextPremuto();
		assertEquals(List.of("Rossi 1"), giriSelezionati());
		assertSame(ds.getSession(1).getLap(1), ds.getDefaultLap());
		tabella.prevPremuto();
		assertEquals(List.of("Rossi 1"), giriSelezionati());
		// Best ticks Rossi's lap 2 alone, and two presses of next move to lap 3.
		tabella.bestPremuto();
		assertEquals(List.of("Rossi 2"), giriSelezionati());
		tabella.nextPremuto();
		tabella.nextPremuto();
		assertEquals(List.of("Rossi 3"), giriSelezionati());
		assertSame(ds.getSession(1).getLap(3), ds.getDefaultLap());

		// best of the ticked sessions only: Bianchi's 0:04.900 once Rossi is unticked
		ds.getSession(2).select();
		ds.getSession(1).deselect();
		// Rossi's lap 3 stays ticked, while Bianchi's lap 2 is added and becomes the reference.
		tabella.bestPremuto();
		assertEquals(List.of("Rossi 3", "Bianchi 2"), giriSelezionati());
		assertSame(ds.getSession(2).getLap(2), ds.getDefaultLap());
	}

	@Test
	void settoriDelleLineeDiSplit() throws Exception {
		// every lap meets the first line, all but Bianchi's first the second one
		ds.calcolaSplit(27000130, 5400000, 70, -1, 0);
		ds.calcolaSplit(27000065, 5399841, 1, -1, 0);
		aggiorna();
		JTable giri = giri();
		assertEquals(List.of("Sel.", "Rif.", "Colore", "Sessione", "Giro", "Tempo", "S1", "S2", "S3", "Offset s"),
				righe(giri.getTableHeader().getColumnModel()));
		// Bianchi's laps are rows 3 and 4, with S1 at 1.050 and 0.992 s; his first lap has no S2
		// or S3.
		assertEquals(List.of("Session2 1 0:01.050", "Session2 2 0:00.992"), righe(giri, 3, 4, 6).subList(3, 5));
		assertEquals("", giri.getValueAt(3, 7));
		assertEquals("", giri.getValueAt(3, 8));
		long ideale = 0;
		for (int settore = 1; settore <= 3; settore++) {
			double migliore = Double.MAX_VALUE;
			int rigaMigliore = -1;
			for (int r = 0; r < 5; r++) {
				// Rows 0 to 2 are Rossi's laps 1 to 3; rows 3 and 4 are Bianchi's laps 1 and 2.
				DanasLap l = ds.getSessions().get(r / 3).getLap(r < 3 ? r + 1 : r - 2);
				// Double.MAX_VALUE marks a sector the lap never closed and is shown empty. Other
				// times are scaled by 10 and rounded before formatting.
				String atteso = l.getSplitTime(settore) == Double.MAX_VALUE ? ""
						: MeasuresUtil.timeToHumanReadable(Math.round(l.getSplitTime(settore) * 10));
				assertEquals(atteso, giri.getValueAt(r, 5 + settore));
				if (l.getSplitTime(settore) < migliore) {
					migliore = l.getSplitTime(settore);
					rigaMigliore = r;
				}
			}
			// The fastest time of each sector is bold.
			assertTrue(grassetto(rigaMigliore, 5 + settore));
			// The ideal lap is the sum of the best sectors, each rounded the same way.
			ideale += Math.round(migliore * 10);
		}
		assertTrue(piede().contains("Ideale: " + MeasuresUtil.timeToHumanReadable(ideale)), piede());
	}

	/**
	 * Header texts in column order.
	 */
	static List<String> righe(javax.swing.table.TableColumnModel colonne) {
		List<String> nomi = new ArrayList<String>();
		for (int c = 0; c < colonne.getColumnCount(); c++)
			nomi.add(String.valueOf(colonne.getColumn(c).getHeaderValue()));
		return nomi;
	}

	@Test
	void laDataDellaSessioneERimuovendoSession1RestaIlGiroDiRiferimentoDiSession2() throws Exception {
		assertEquals("2023/03/16", ds.getSession(2).getDateString());
		DanasLap riferimento = ds.getSession(2).getLap(2);
		// Session 2's lap 2 becomes the reference before Session1, the ticked one, is removed.
		ds.setDefaultLap(riferimento);
		// answers Yes to the confirmation as soon as it shows
		Thread risposta = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						for (JOptionPane p : Programma.trova((JDialog) w, JOptionPane.class)) {
							SwingUtilities.invokeLater(() -> p.setValue(JOptionPane.YES_OPTION));
							return;
						}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		risposta.start();
		SwingUtilities.invokeAndWait(() -> mf.doCancellaSelezionate());
		risposta.join();
		// Only Session2 remains, and its lap is still the reference.
		assertEquals(1, ds.getNSessions());
		assertSame(riferimento, ds.getDefaultLap());
	}
}
