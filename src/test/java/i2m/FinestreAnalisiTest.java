/*
 * Tests the analysis windows MainFrame opens on the sample: the XY chart, histograms and their
 * saved sets, the carburation grid and the DDS curve export and import. apri opens the sample once
 * and selects every session, so all tests share one MainFrame and the singleton
 * DanasDataStructure. Tests that add a third session or deselect session 2 undo it at the end,
 * because the others expect two selected sessions. The helpers at the bottom find visible windows
 * through Programma and answer file choosers and the naming dialog.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.BoundLap;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.Dialog.CurvaCurvaDialog;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.IstogrammaDialog;
import i2m.Dialog.StechioDialog;
import i2m.Dialog.setNomeDialog;
import i2m.grafico.CurvaIstogramma;

/** The XY chart and the histograms, opened from MainFrame's Funzioni menu on the sample. */
class FinestreAnalisiTest {

	static MainFrame mf;

	@BeforeAll
	static void apri() throws Exception {
		mf = Programma.avvia();
		Programma.apri(mf, Programma.CAMPIONE);
		SwingUtilities.invokeAndWait(() -> {
			DanasDataStructure.getInstance().selectAllSessions();
			mf.setGraficoSessioni(true);
		});
	}

	@Test
	void xyUnaCurvaPerGiroSelezionato() throws Exception {
		List<DanasLap> scelti = new ArrayList<DanasLap>();
		SwingUtilities.invokeAndWait(() -> {
			for (DanasSession s : DanasDataStructure.getInstance().getSessions())
				for (DanasLap l : s.getLaps()) {
					// Laps are ticked alternately across all sessions in order. The null
					// placeholders keep the list size counting every lap, so selection goes on,
					// off, on, … without restarting per session.
					l.setSelected(scelti.size() % 2 == 0);
					if (l.getSelected())
						scelti.add(l);
					else
						scelti.add(null);
				}
			// The XY window opens in the same task, after the selection is in place.
			mf.cbMenuXY.doClick();
		});
		// Drops the placeholders, leaving the selected laps in order; each one must have a curve.
		scelti.removeIf(l -> l == null);
		GraficoXYDialog xy = (GraficoXYDialog) Programma.aspetta(w -> w instanceof GraficoXYDialog);
		SwingUtilities.invokeAndWait(() -> xy.setModoVisibile(2));
		assertEquals(scelti.size(), xy.getCurve().size());
		DanasLap primo = scelti.get(0);
		// The first curve is named "session-lap" after the first selected lap and uses its colour.
		assertEquals(primo.getSession().getSessionID() + "-" + primo.getLapID(), xy.getCurve().get(0).getNome());
		assertEquals(primo.getColor(), xy.getCurve().get(0).getColore());
		// The same menu item closes the window.
		SwingUtilities.invokeAndWait(() -> mf.cbMenuXY.doClick());
		assertTrue(!xy.isVisible());
	}

	@Test
	void setDiIstogrammiSalvatoERiaperto() throws Exception {
		// Clears preset 1, so its item opens no histograms and the save below names it afresh.
		DanasPreferences.setIstogrammiPreconfigurati(1, "");
		SwingUtilities.invokeAndWait(() -> {
			mf.setGraficoSessioni(true);
			mf.menuItemIsto1.doClick();
			mf.nuovoIstogramma.doClick();
			mf.nuovoIstogramma.doClick();
		});
		List<IstogrammaDialog> aperti = istogrammi();
		assertEquals(2, aperti.size());
		SwingUtilities.invokeAndWait(() -> {
			aperti.get(0).importaStringaDescrittiva("1,0,0,0.0,100.0,1,0.0,100.0,40,0,0");
			aperti.get(1).importaStringaDescrittiva("2,1,1,4000.0,5000.0,1,0.0,100.0,20,0,1");
		});
		CurvaIstogramma rpm = aperti.get(0).getCurve().get(0);
		// The bounds of the first histogram's curve after importing its description.
		assertEquals(3750, rpm.getMinimo(), 1e-9);
		assertEquals(6250, rpm.getMassimo(), 1e-9);
		assertEquals(40, rpm.getValori().length);
		// every sample counts, the lowest and the highest too
		assertEquals(100, java.util.Arrays.stream(rpm.getValori()).sum(), 1e-9);
		// The second description yields two curves.
		assertEquals(2, aperti.get(1).getCurve().size());
		String[] descrizioni = { aperti.get(0).getStringaDescrittiva(), aperti.get(1).getStringaDescrittiva() };

		// The save opens a modal naming dialog, so it is clicked later and the dialog is awaited.
		SwingUtilities.invokeLater(() -> mf.salvaIstogrammi.doClick());
		Window nome = Programma.aspetta(w -> w instanceof setNomeDialog);
		SwingUtilities.invokeAndWait(() -> rispondi(nome, "primo"));
		// menuItemIsto0 closes every histogram, which the count of zero confirms.
		SwingUtilities.invokeAndWait(() -> mf.menuItemIsto0.doClick());
		assertEquals(0, istogrammi().size());
		// Preset 1's menu item takes the saved name.
		assertEquals("primo", mf.menuItemIsto1.getText());
		SwingUtilities.invokeAndWait(() -> mf.menuItemIsto1.doClick());
		List<IstogrammaDialog> riaperti = istogrammi();
		assertEquals(2, riaperti.size());
		// The reopened histograms describe themselves exactly as the saved ones did.
		assertEquals(descrizioni[0], riaperti.get(0).getStringaDescrittiva());
		assertEquals(descrizioni[1], riaperti.get(1).getStringaDescrittiva());
	}

	@Test
	void descrizioneELimitiDellaCondizione() throws Exception {
		SwingUtilities.invokeAndWait(() -> mf.nuovoIstogramma.doClick());
		IstogrammaDialog d = istogrammi().get(istogrammi().size() - 1);
		String descrizione = "1,1,1,4000.0,5000.0,0,3000.0,7000.0,40,0,0";
		SwingUtilities.invokeAndWait(() -> d.importaStringaDescrittiva(descrizione));
		// Importing and then reading the description returns the same string.
		assertEquals(descrizione, d.getStringaDescrittiva());
		double[] v = d.getCurve().get(0).getValori();
		double tutti = 0;
		for (int i = 0; i < 40; i++) {
			// bin i covers 3000 + 100 i .. 3000 + 100 (i + 1)
			if (i < 10 || i >= 20)
				assertEquals(0, v[i], 1e-9, "bin " + i);
			tutti += v[i];
		}
		// Samples outside the allowed range are not counted, so the total is above zero and below
		// 100.
		assertTrue(tutti > 0 && tutti < 100, "" + tutti);
		// A malformed description is ignored and the previous one stays.
		SwingUtilities.invokeAndWait(() -> d.importaStringaDescrittiva("x;y"));
		assertEquals(descrizione, d.getStringaDescrittiva());
	}

	/** The sample and its first session at higher rpm (the logger's count times 0.6), in green: each session's bars stand under its own rpm. */
	@Test
	void istogrammiDiPiuSessioniSottoIPropriValori() throws Exception {
		File f = Programma.primaSessione(riga -> {
			String[] v = riga.split(",", -1);
			if (v[0].equals("$VALUE"))
				v[6] = String.valueOf(Integer.parseInt(v[6]) * 3 / 5);
			else if (v[0].equals("$SESSION_COLOR"))
				v[1] = "000255000";
			return String.join(",", v);
		});
		Programma.apri(mf, f);
		SwingUtilities.invokeAndWait(() -> mf.nuovoIstogramma.doClick());
		IstogrammaDialog d = istogrammi().get(istogrammi().size() - 1);
		SwingUtilities.invokeAndWait(() -> d.importaStringaDescrittiva("1,0,0,0.0,100.0,1,0.0,100.0,40,0,1"));
		List<CurvaIstogramma> c = d.getCurve();
		// One curve per session. The third is the session just opened, whose values lie wholly
		// above session 1's.
		assertEquals(3, c.size());
		double min = c.get(0).getMinimo(), max = c.get(2).getMassimo();
		assertTrue(c.get(2).getMinimo() >= c.get(0).getMassimo());
		// The chart is the panel in the CENTER of the dialog's BorderLayout; it is painted into an
		// image to read its pixels.
		Component pannello = ((BorderLayout) d.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
		BufferedImage img = new BufferedImage(pannello.getWidth(), pannello.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> pannello.paint(img.getGraphics()));
		// the axis runs from x 60 over the panel's width less 80
		int larghezza = img.getWidth() - 80;
		for (CurvaIstogramma k : List.of(c.get(0), c.get(2))) {
			// Maps each curve's range onto the axis. With a 580-pixel panel, the width is 500 and
			// a curve spanning the lower half of min..max covers 60 to 310.
			int da = 60 + (int) (larghezza * (k.getMinimo() - min) / (max - min)), a = 60 + (int) (larghezza * (k.getMassimo() - min) / (max - min));
			int trovati = 0;
			for (int x = 0; x < img.getWidth(); x++)
				for (int y = 0; y < img.getHeight(); y++)
					if (img.getRGB(x, y) == k.getColore().getRGB()) {
						// One pixel of slack on each side allows for rounding.
						assertTrue(x >= da - 1 && x <= a + 1, x + " fuori da " + da + "-" + a);
						trovati++;
					}
			assertTrue(trovati > 0);
		}
		SwingUtilities.invokeAndWait(() -> {
			d.dispose();
			// Removes the added session, so the others again see two sessions.
			DanasDataStructure.getInstance().removeSession(3);
		});
	}

	@Test
	void istogrammaGpsDiUnaSelezioneSuiSuoiCampioni() throws Exception {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		DanasSession s = ds.getSession(1);
		double[] tutto = ds.getArrayIstogramma(ValueType.VEL_GPS, 1, 0, true, 0, 0, false);
		double[] rpm = ds.getArrayIstogramma(ValueType.RPM, 1, 0, true, 200, 800, true);
		double[] gps = ds.getArrayIstogramma(ValueType.VEL_GPS, 1, 0, true, 200, 800, true);
		// The sample nearest 200 s after telemetry start, where the windowed array must begin.
		int da = s.indexOfNearestValuetoTTime(200 + s.getStartTelemetryTime(), BoundLap.NEAREST);
		assertEquals(rpm.length, gps.length);
		// The windowed array must be that slice of the whole-session array.
		assertArrayEquals(java.util.Arrays.copyOfRange(tutto, da, da + gps.length), gps);
		// a lap's selection up to the sample after its last one: the lap from the start's sample on
		DanasLap l = s.getLaps().get(1);
		double[] giro = ds.getArrayIstogramma(ValueType.RPM, 1, l.getLapID(), false, 0, 0, false);
		int primo = s.indexOfNearestValuetoTTime(l.getStart(), BoundLap.NEXT);
		// The time of the first sample after the lap's array, taken from the lap's start and
		// shifted by its offset. This is the selection's end.
		double fine = s.getAllValueData().get(primo + giro.length).getTelemetryTime() - l.getStart() + l.getOffsetTempo();
		// The index, counted from the lap's first sample, of the sample nearest the middle of that
		// span.
		int inizio = s.indexOfNearestValuetoTTime(fine / 2 - l.getOffsetTempo() + l.getStart(), BoundLap.NEAREST) - primo;
		// Selecting from half of fine to fine must give the tail of the lap's full array.
		assertArrayEquals(java.util.Arrays.copyOfRange(giro, inizio, giro.length),
				ds.getArrayIstogramma(ValueType.RPM, 1, l.getLapID(), false, fine / 2, fine, true));
	}

	/** A session with GPS fixes and laps but no samples gives no histogram; the other sessions and laps keep theirs. */
	@Test
	void istogrammiConUnaSessioneSenzaCampioni() throws Exception {
		// Returning null drops a line, so the added session keeps its fixes and laps but no $VALUE
		// samples.
		Programma.apri(mf, Programma.primaSessione(riga -> riga.startsWith("$VALUE") ? null : riga));
		DanasDataStructure ds = DanasDataStructure.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			ds.selectAllSessions();
			for (DanasSession s : ds.getSessions())
				for (DanasLap l : s.getLaps())
					l.setSelected(true);
			mf.nuovoIstogramma.doClick();
		});
		IstogrammaDialog d = istogrammi().get(istogrammi().size() - 1);
		SwingUtilities.invokeAndWait(() -> d.importaStringaDescrittiva("1,0,0,0.0,100.0,1,0.0,100.0,40,0,1"));
		// With the sessions chart, only the two sessions with samples give a curve.
		assertEquals(2, d.getCurve().size());
		int giri = ds.getSession(1).getLaps().size() + ds.getSession(2).getLaps().size();
		SwingUtilities.invokeAndWait(() -> {
			// Switching to laps: one curve per lap of sessions 1 and 2, and none for session 3's
			// laps, even though it has some.
			mf.setGraficoSessioni(false);
			d.aggiornaCurve();
		});
		assertTrue(ds.getSession(3).getLaps().size() > 0);
		assertEquals(giri, d.getCurve().size());
		SwingUtilities.invokeAndWait(() -> {
			d.dispose();
			mf.setGraficoSessioni(true);
			ds.removeSession(3);
		});
	}

	@Test
	void carburazioneContaMenoDopoEsclusione() throws Exception {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		DanasSession s = ds.getSession(1);
		SwingUtilities.invokeAndWait(() -> {
			// With session 2 deselected, the grid counts only session 1.
			ds.getSession(2).deselect();
			mf.cbMenuStechio.doClick();
		});
		StechioDialog d = (StechioDialog) Programma.aspetta(w -> w instanceof StechioDialog);
		scegliCanali(d, 4, 1, 5);
		// The sample nearest 500 s after telemetry start. Its rpm and throttle pick the grid cell
		// to watch.
		int i = s.indexOfNearestValuetoTTime(500 + s.getStartTelemetryTime(), BoundLap.NEAREST);
		double rpm = s.getDato(ValueType.RPM, i), gas = s.getDato(ValueType.ANALOG2, i);
		int prima = d.getConteggio(rpm, gas);
		assertTrue(prima > 0);
		SwingUtilities.invokeAndWait(() -> {
			// The cursor is put at 500 s and the menu action excludes the sample there, so that
			// cell's count drops by exactly one.
			mf.graficoTabbed.setMode(7);
			mf.multiSincro.setPosizioneCursore(500);
			Programma.voce(mf.getJMenuBar(), "Non usare punto selezionato (stechio)").doClick();
		});
		assertEquals(prima - 1, d.getConteggio(rpm, gas));
		SwingUtilities.invokeAndWait(() -> {
			// Closes the window and selects session 2 again for the other tests.
			mf.cbMenuStechio.doClick();
			ds.getSession(2).select();
		});
	}

	/** Chooses mixture, rpm and throttle in the carburation window's boxes, as a user does. */
	private static void scegliCanali(StechioDialog d, int... canali) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The first three combos found in the window, in the order trova returns them.
			for (int i = 0; i < 3; i++)
				Programma.trova(d, JComboBox.class).get(i).setSelectedIndex(canali[i]);
		});
	}

	/** A reopen refreshes names and grid: the channel chosen stays selected and stored, the sessions selected now count. */
	@Test
	void carburazioneTieneCanaleAllaRiapertura() throws Exception {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		SwingUtilities.invokeAndWait(() -> mf.cbMenuStechio.doClick());
		StechioDialog d = (StechioDialog) Programma.aspetta(w -> w instanceof StechioDialog);
		scegliCanali(d, 4, 0, 0);
		SwingUtilities.invokeAndWait(() -> {
			// Close, deselect and reopen in one task; the reopen must keep the channel and count
			// only session 1.
			mf.cbMenuStechio.doClick();
			ds.getSession(2).deselect();
			mf.cbMenuStechio.doClick();
		});
		try {
			assertEquals(4, Programma.trova(d, JComboBox.class).get(0).getSelectedIndex());
			// The choice is also stored as carburation option 0 in the preferences.
			assertEquals(4, DanasPreferences.getOpzioneStechio(0));
			assertEquals(attesi(), contati(d));
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				mf.cbMenuStechio.doClick();
				ds.getSession(2).select();
			});
		}
	}

	/** The usable samples of the selected sessions: those the grid must count. */
	private static int attesi() {
		// Sums the samples whose getUsaInStechio is true over the selected sessions.
		int attesi = 0;
		for (DanasSession s : DanasDataStructure.getInstance().getSessions())
			if (s.isSelected())
				for (DanasValueData v : s.getAllValueData())
					attesi += v.getUsaInStechio() ? 1 : 0;
		return attesi;
	}

	/** The samples the grid counts, summed over its cells. */
	private static int contati(StechioDialog d) {
		int contati = 0;
		JTable t = Programma.trova(d, JTable.class).get(0);
		for (int r = 0; r < t.getRowCount(); r++)
			for (int k = 1; k < t.getColumnCount(); k++)
				if (t.getValueAt(r, k) != null)
					contati += Integer.parseInt(t.getValueAt(r, k).toString().replaceAll(".*\\((\\d+)\\)$", "$1"));
		return contati;
	}

	/** Gps speed in all three combos, the defaults: every usable sample of the sessions counts, read at its fix. */
	@Test
	void carburazioneSuCanaleGpsContaOgniCampione() throws Exception {
		SwingUtilities.invokeAndWait(() -> mf.cbMenuStechio.doClick());
		StechioDialog d = (StechioDialog) Programma.aspetta(w -> w instanceof StechioDialog);
		// Index 0 in all three combos, described above as GPS speed.
		scegliCanali(d, 0, 0, 0);
		assertEquals(attesi(), contati(d));
		SwingUtilities.invokeAndWait(() -> mf.cbMenuStechio.doClick());
	}

	@Test
	void ddsEsportatoEReimportato(@TempDir File cartella) throws Exception {
		SwingUtilities.invokeAndWait(() -> mf.doDds());
		CurvaCurvaDialog d = (CurvaCurvaDialog) Programma.aspetta(w -> w instanceof CurvaCurvaDialog);
		double[][] punti = { { 0, 1 }, { 120.5, 2.25 }, { 800, -3 } };
		SwingUtilities.invokeAndWait(() -> d.setPunti(punti));
		File f = new File(cartella, "dds.txt");
		premiEScegli(d, "Esporta...", f);
		// Each point is written as one "x;y" line in Java's double notation.
		assertEquals(List.of("0.0;1.0", "120.5;2.25", "800.0;-3.0"), Files.readAllLines(f.toPath()));
		// Clearing the points first proves the import restores them.
		SwingUtilities.invokeAndWait(() -> d.setPunti(new double[0][]));
		premiEScegli(d, "Importa...", f);
		assertArrayEquals(punti, d.getPunti());
		SwingUtilities.invokeAndWait(() -> d.dispose());
	}

	static void premiEScegli(Window d, String bottone, File f) throws Exception {
		// The button is clicked later because it opens a modal file chooser; any window holding a
		// JFileChooser is then awaited.
		SwingUtilities.invokeLater(() -> {
			for (AbstractButton b : Programma.trova(d, AbstractButton.class))
				if (bottone.equals(b.getText()))
					b.doClick();
		});
		Window w = Programma.aspetta(x -> !Programma.trova(x, JFileChooser.class).isEmpty());
		SwingUtilities.invokeAndWait(() -> {
			JFileChooser fc = Programma.trova(w, JFileChooser.class).get(0);
			fc.setSelectedFile(f);
			fc.approveSelection();
		});
		// Waits up to 5 s for the chooser to close. An empty event task then lets work queued
		// after the approval finish before the caller checks.
		for (int i = 0; i < 100 && w.isShowing(); i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Answers the set name dialog with nome, whether it reads a text field or keeps the name itself. */
	static void rispondi(Window w, String nome) {
		// Fills every text field of the dialog with the name.
		for (JTextField t : Programma.trova(w, JTextField.class))
			t.setText(nome);
		try {
			// Also sets a private field "nome" by reflection; if the dialog has no such field, the
			// exception is ignored.
			Field f = setNomeDialog.class.getDeclaredField("nome");
			f.setAccessible(true);
			f.set(w, nome);
		} catch (ReflectiveOperationException e) {
		}
		// Clicks the default button if there is one; otherwise just disposes the dialog.
		AbstractButton ok = ((setNomeDialog) w).getRootPane().getDefaultButton();
		if (ok != null)
			ok.doClick();
		else
			w.dispose();
	}

	static List<IstogrammaDialog> istogrammi() throws Exception {
		List<IstogrammaDialog> l = new ArrayList<IstogrammaDialog>();
		// Window.getWindows is read on the event thread, keeping only visible histogram windows.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof IstogrammaDialog && w.isVisible())
					l.add((IstogrammaDialog) w);
		});
		return l;
	}
}
