/*
 * Tests the chart container of the main window on the sample file. Before each test, session 1
 * alone is selected and made the default, mode 1 and the sessions view are set, only the RPM row
 * is ticked, and the axes are fitted. edt runs a block on the event thread, flushes whatever that
 * block queued, and rethrows its checked exception on the test thread. Tests cover the time, space
 * and lap axes, cursor moves and their followers, zoom, saving modes, info and statistics tables,
 * the axis limit, drag offsets, the second cursor and the histogram's selection. Most tests put
 * mode, cursor or windows back at the end.
 */
package i2m.grafico;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.Programma;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Dialog.ChannelsDialog;
import i2m.Dialog.IstogrammaDialog;

/**
 * The chart of the overview tab on the sample file, session 1 alone selected.
 */
class ContenitoreGraficoTest {

	static MainFrame mf;
	static ContenitoreGrafico g;
	static DanasDataStructure ds;
	/**
	 * RPM is a channel index; riga turns a channel index into its row in the channel table.
	 */
	static final int RPM = 1;

	/**
	 * Like Runnable, but able to throw checked exceptions.
	 */
	interface Lavoro {
		void esegui() throws Exception;
	}

	static void edt(Lavoro l) throws Exception {
		// A one-element array carries the exception out of the lambda.
		Exception[] errore = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				l.esegui();
			} catch (Exception e) {
				errore[0] = e;
			}
		});
		// This empty task runs only after anything the first block posted with invokeLater, so
		// those effects are visible when the test asserts.
		SwingUtilities.invokeAndWait(() -> { });
		// Only checked exceptions come back this way; errors such as failed assertions reach the
		// caller through invokeAndWait, wrapped in an InvocationTargetException.
		if (errore[0] != null)
			throw errore[0];
	}

	@BeforeAll
	static void apri() throws Exception {
		mf = Programma.avvia();
		Programma.apri(mf, Programma.CAMPIONE);
		ds = DanasDataStructure.getInstance();
		g = mf.getContenitoreGrafico();
	}

	@BeforeEach
	void soloRpmSullaSessione1() throws Exception {
		edt(() -> {
			for (DanasSession s : ds.getSessions())
				if (s != ds.getSessions().get(0))
					s.deselect2();
			ds.setDefaultSession(ds.getSessions().get(0));
			g.setModo(1, false, 1);
			g.setModoVisualizzazione(true);
			// Column 2 is cleared on every row first, so only RPM stays ticked whatever an earlier
			// test left.
			for (int r = 0; r < MeasuresUtil.getNumeroCurve(); r++)
				g.aggiornaValoreTabella(r, 2, false);
			g.aggiornaValoreTabella(riga(RPM), 2, true);
			g.aggiornaValoreTabella(riga(RPM), 3, true);
			// After fitting, the time axis spans session 1, from 0 to 1710.
			g.fitta();
		});
	}

	static int riga(int canale) {
		return MeasuresUtil.getIndiceBase(canale);
	}

	/**
	 * In the sessions view there is one curve per selected session, so this is session 1's.
	 */
	static Curva rpm() {
		return g.getCurve(RPM).get(0);
	}

	/**
	 * A press and a release at (x, 100) with button 1, one click, no modifiers.
	 */
	static void click(ContenitoreGrafico.GraficoCampo c, int x) {
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
			c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, 100, 1, false, MouseEvent.BUTTON1));
	}

	static List<JTable> tabelle(Container c, List<JTable> l) {
		for (Component f : c.getComponents()) {
			if (f instanceof JTable)
				l.add((JTable) f);
			if (f instanceof Container)
				tabelle((Container) f, l);
		}
		return l;
	}

	/** The cell of the row named nome, column col, in the table of window w. */
	static Object cella(Container w, String nome, int col) {
		// Returns the first row whose column 0 equals nome, skipping tables with too few columns,
		// and null if none matches; the statistics test uses that null to skip windows.
		for (JTable t : tabelle(w, new ArrayList<JTable>()))
			for (int r = 0; r < t.getRowCount(); r++)
				if (col < t.getColumnCount() && nome.equals(t.getValueAt(r, 0)))
					return t.getValueAt(r, col);
		return null;
	}

	@Test
	void rpmSpuntatoUnaCurvaSuTempoSpazioEGiro() throws Exception {
		edt(() -> {
			assertEquals(1, g.getCurve(RPM).size());
			assertEquals(0, g.getXMin(), 1e-9);
			assertEquals(1710, g.getXMax(), 1e-9);
			g.setModoSpazio(true);
			double[] x = rpm().getX();
			assertEquals(0, g.getXMin(), 1e-9);
			assertEquals(x[x.length - 1], g.getXMax(), 1e-9);
			assertTrue(g.getXMax() > 100);
			// convertiTempoInSpazio interpolates on the reference (default session) curve
			double[] t = rpm().getT();
			// A time halfway between samples 10 and 11 must map to the point halfway between their
			// space values.
			assertEquals((x[10] + x[11]) / 2, g.convertiTempoInSpazio((t[10] + t[11]) / 2), 1e-6);
			g.setModoSpazio(false);
			// laps view, lap 2 alone
			DanasSession s = ds.getSessions().get(0);
			// Only lap ID 2 stays selected. In the laps view its axis starts at 0 and ends at 480.
			for (DanasLap l : s.getLaps())
				l.setSelected2(l.getLapID() == 2);
			g.setModoVisualizzazione(false);
			g.aggiornaCurve();
			g.fittaAsseOrizzontale();
			assertEquals(1, g.getCurve(RPM).size());
			assertEquals(0, g.getXMin(), 1e-9);
			assertEquals(480, g.getXMax(), 1e-9);
		});
	}

	@Test
	void clickInModo7MuoveIlCursoreELaFrecciaLoSposta() throws Exception {
		List<Object> autori = new ArrayList<Object>();
		// The follower records the author of each cursor move.
		SincronizzatoreMappaGraficoVideo.Seguace mappa = (p, a) -> autori.add(a);
		edt(() -> {
			g.getSincro().aggiungiSeguace(mappa);
			mf.selezionaTastoGrafico(1);
			assertEquals(7, g.getMode());
			ContenitoreGrafico.GraficoCampo c = g.getGraficoCampo(riga(RPM));
			click(c, c.pixelX(500));
			// The tolerance is one pixel's worth of x: for example, 1710 over 855 px allows 2.
			assertEquals(500, g.getSincro().getPosizioneCursore(), (g.getXMax() - g.getXMin()) / c.getWidth());
			assertEquals(g.getSincro().getPosizioneCursore(), g.getPosizioneCursore(), 1e-9);
		});
		double prima = g.getPosizioneCursore();
		// The left arrow moves the cursor back by exactly 1.
		edt(() -> mf.keyPressed(new KeyEvent(g, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED)));
		edt(() -> {
			assertEquals(prima - 1, g.getPosizioneCursore(), 1e-9);
			g.getSincro().rimuoviSeguace(mappa);
		});
		// Two moves, the click first, with the chart as its author.
		assertEquals(2, autori.size());
		assertEquals(g, autori.get(0));
	}

	@Test
	void zoomInDimezzaXEFittaOrizzontaleRipristina() throws Exception {
		edt(() -> {
			mf.selezionaTastoGrafico(2);
			ContenitoreGrafico.GraficoCampo c = g.getGraficoCampo(riga(RPM));
			// In mode 2 a click at x = 855 halves the span from 1710 to 855, within 1.
			click(c, c.pixelX(855));
			assertEquals(855, g.getXMax() - g.getXMin(), 1);
			g.fittaAsseOrizzontale();
			assertEquals(0, g.getXMin(), 1e-9);
			assertEquals(1710, g.getXMax(), 1e-9);
			mf.selezionaTastoGrafico(1);
		});
	}

	@Test
	void salvaModoESetModoTengonoSpuntaColoreLineaEOrdine() throws Exception {
		edt(() -> {
			g.aggiornaColoreTabella(riga(RPM), 6, Color.orange);
			JTable opzioni = tabelle((Container) g.getComponentAt(1), new ArrayList<JTable>()).get(0);
			TableModel m = opzioni.getModel();
			Object tratteggio = ((JComboBox<?>) ((DefaultCellEditor) opzioni.getColumnModel().getColumn(7).getCellEditor())
					.getComponent()).getItemAt(2);
			// The line-style column gets the third item of its combo editor.
			m.setValueAt(tratteggio, riga(RPM), 7);
			MeasuresUtil.spostaRiga(riga(RPM), 0);
			// Mode 5 stores RPM's tick, orange color, dashed style and its move to row 0. The next
			// lines disturb row 0, and setModo(5) must bring all of it back.
			mf.salvaModo(5);
			g.aggiornaValoreTabella(0, 2, false);
			g.aggiornaColoreTabella(0, 6, Color.gray);
			g.setModo(5, false, 1);
			assertEquals(RPM, MeasuresUtil.getIndiceRiga(0));
			assertTrue((Boolean) m.getValueAt(0, 2));
			assertEquals(Color.orange, m.getValueAt(0, 6));
			assertEquals(tratteggio, m.getValueAt(0, 7));
			// a stored order that is no permutation gives the plain order
			for (int i = 0; i < MeasuresUtil.getNumeroCurve(); i++)
				DanasPreferences.setPrefPosizioneCanale(i, 0, 6);
			g.setModo(6, false, 1);
			for (int i = 0; i < MeasuresUtil.getNumeroCurve(); i++)
				assertEquals(i, MeasuresUtil.getIndiceRiga(i));
		});
	}

	@Test
	void infoAlCampioneVicinoEStatisticheSullaCurva() throws Exception {
		edt(() -> {
			mf.setInfoAttive(true);
			g.getSincro().setPosizioneCursore(503.7, null);
		});
		edt(() -> {
			Curva c = rpm();
			// The nearest sample is found by a linear scan; on a tie the earlier one is kept.
			int vicino = 0;
			for (int i = 0; i < c.size(); i++)
				if (Math.abs(c.getT()[i] - 503.7) < Math.abs(c.getT()[vicino] - 503.7))
					vicino = i;
			// The info table formats with %.2f in the default locale, like String.format here.
			assertEquals(String.format("%.2f", c.getVal()[vicino]), cella(mf, "Rpm", 1));
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (double v : c.getVal()) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			g.mostraDialogStat(mf, true);
			// Called twice, it must still show a single statistics window.
			g.mostraDialogStat(mf, true);
			int finestre = 0;
			for (Window w : Window.getWindows())
				if (w.isShowing() && cella((Container) w, "Rpm", 2) != null && w != mf) {
					finestre++;
					assertEquals(String.format("%.2f", min), cella((Container) w, "Rpm", 2));
					assertEquals(String.format("%.2f", max), cella((Container) w, "Rpm", 3));
				}
			assertEquals(1, finestre);
			assertNotNull(g.getPosizioneStat());
			// false closes the window and clears its stored position.
			g.mostraDialogStat(mf, false);
			assertEquals(null, g.getPosizioneStat());
			mf.setInfoAttive(false);
		});
	}

	@Test
	void quintoAsseRifiutatoAncheDallaListaCanaliFiltrata() throws Exception {
		edt(() -> {
			g.setModo(1, false, 2);
			// four axes in the lower chart, from AN1..AN4
			for (int c = 4; c < 8; c++) {
				g.aggiornaIconaTabella(riga(c), 0, false);
				g.aggiornaValoreTabella(riga(c), 2, true);
				g.aggiornaValoreTabella(riga(c), 1, true);
			}
			g.aggiornaIconaTabella(riga(8), 0, false);
			assertEquals(4, g.getGraficoCampo(riga(8)).getNumeroAssi());
			// Channel 8 is ticked as a fifth axis, yet the count stays at 4.
			g.aggiornaValoreTabella(riga(8), 2, true);
			g.aggiornaValoreTabella(riga(8), 1, true);
			assertEquals(4, g.getGraficoCampo(riga(8)).getNumeroAssi());
			g.aggiornaValoreTabella(riga(8), 2, false);
			// the channel list searched for AN5: its row 0 is AN5, whose chart has 4 axes
			mf.mostraChannelsDialog();
			ChannelsDialog lista = null;
			for (Window w : Window.getWindows())
				if (w instanceof ChannelsDialog && w.isShowing())
					lista = (ChannelsDialog) w;
			lista.eseguiRicerca("AN5");
			JTable t = tabelle(lista, new ArrayList<JTable>()).get(0);
			assertEquals("AN5", t.getValueAt(0, 5));
			// Ticking through the filtered list is refused as well, so the cell stays false.
			t.getModel().setValueAt(true, 0, 1);
			assertFalse((Boolean) t.getValueAt(0, 1));
			mf.mostraChannelsDialog();
			g.setModo(1, false, 1);
		});
	}

	@Test
	void laListaCanaliHaITitoliDelleColonne() throws Exception {
		edt(() -> {
			mf.mostraChannelsDialog();
			JTable t = null;
			for (Window w : Window.getWindows())
				if (w instanceof ChannelsDialog && w.isShowing())
					t = tabelle(w, new ArrayList<JTable>()).get(0);
			assertTrue(t.getTableHeader().isShowing());
			mf.mostraChannelsDialog();
		});
	}

	@Test
	void infoRimessaNelloSplitNonRiapreLaFinestra() throws Exception {
		edt(() -> {
			JCheckBoxMenuItem fuori = null;
			for (int i = 0; i < mf.getJMenuBar().getMenuCount(); i++) {
				JMenu m = mf.getJMenuBar().getMenu(i);
				for (int k = 0; k < m.getItemCount(); k++)
					if (m.getItem(k) != null && Language.string("Mostra info in finestra").equals(m.getItem(k).getText()))
						fuori = (JCheckBoxMenuItem) m.getItem(k);
			}
			mf.setInfoAttive(true);
			fuori.doClick();
			fuori.doClick();
			// Nascondi finestre twice
			mf.chiudiFinestre();
			mf.riapriFinestre();
		});
		edt(() -> {
			InfoNewDialog info = null;
			for (Window w : Window.getWindows())
				if (w instanceof InfoNewDialog)
					info = (InfoNewDialog) w;
			// The info dialog stays hidden, and its content sits inside a split pane.
			assertFalse(info.isVisible());
			assertNotNull(SwingUtilities.getAncestorOfClass(JSplitPane.class, info.getContenuto()));
			mf.setInfoAttive(false);
		});
	}

	static void trascina(ContenitoreGrafico.GraficoCampo c, int da, int a) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, da, 100, 1, false, MouseEvent.BUTTON1));
		// Drag events come every 10 px from da; if the distance is not a multiple of 10, the last
		// drag stops short, but the release still lands at a.
		for (int x = da + 10; x <= a; x += 10)
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, 100, 0, false));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, a, 100, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void trascinoInModo8SpostaSoloIGiriNonDiRiferimento() throws Exception {
		edt(() -> {
			DanasSession s = ds.getSessions().get(0);
			DanasLap l1 = s.getLap(1), l2 = s.getLap(2);
			for (DanasLap l : s.getLaps())
				l.setSelected2(l == l1 || l == l2);
			// Lap 1 is the reference lap; lap 2 is the one a drag may shift.
			ds.setDefaultLap(l1);
			g.setModoVisualizzazione(false);
			g.aggiornaCurve();
			g.fittaAsseOrizzontale();
			assertEquals(2, g.getCurve(RPM).size());
			DanasDataStructure.setModTraslazione(true);
			mf.selezionaTastoGrafico(6);
			assertEquals(8, g.getMode());
			ContenitoreGrafico.GraficoCampo c = g.getGraficoCampo(riga(RPM));
			int x0 = c.pixelX(100);
			// dx is the x distance covered by 100 pixels at that spot on the axis.
			double dx = c.valoreX(x0 + 100) - c.valoreX(x0);
			trascina(c, x0, x0 + 100);
			// The reference lap keeps offset 0, while lap 2 takes dx, and its curve starts at lap
			// 1's start plus that offset.
			assertEquals(0, l1.getOffsetTempo(), 1e-9);
			assertEquals(dx, l2.getOffsetTempo(), 1e-6);
			assertEquals(g.getCurve(RPM).get(1).getT()[0], l2.getOffsetTempo() + g.getCurve(RPM).get(0).getT()[0], 1e-6);
			l2.setOffsetTempo(0);
			DanasDataStructure.setModTraslazione(false);
			mf.selezionaTastoGrafico(1);
		});
	}

	@Test
	void cursoreDiRiferimentoDaLaDifferenza() throws Exception {
		edt(() -> {
			mf.setInfoAttive(true);
			g.getSincro().setPosizioneCursore(300, null);
		});
		edt(() -> {
			g.addCursore2(true);
			g.setMode(9);
			ContenitoreGrafico.GraficoCampo c = g.getGraficoCampo(riga(RPM));
			click(c, c.pixelX(900));
			Object v1 = cella(mf, "Rpm", 1), v2 = cella(mf, "Rpm", 2), delta = cella(mf, "Rpm", 3);
			assertNotNull(delta);
			// The delta must equal v2 − v1 within 0.011, since each shown value is rounded to 2
			// decimals (±0.005 each). Commas are turned into dots because the default locale may
			// write decimals with a comma.
			assertEquals(Double.parseDouble(v2.toString().replace(',', '.')) - Double.parseDouble(v1.toString().replace(',', '.')),
					Double.parseDouble(delta.toString().replace(',', '.')), 0.011);
			// Clicking in mode 9 leaves the main cursor at 300.
			assertEquals(300, g.getPosizioneCursore(), 1e-9);
			g.addCursore2(false);
			mf.selezionaTastoGrafico(1);
			mf.setInfoAttive(false);
		});
	}

	@Test
	void cambiareVistaTogliePureLaSelezioneDegliIstogrammi() throws Exception {
		List<IstogrammaDialog> isto = new ArrayList<IstogrammaDialog>();
		edt(() -> {
			Programma.voce(mf.getJMenuBar(), Language.string("Apri nuovo istogramma")).doClick();
			for (Window w : Window.getWindows())
				if (w instanceof IstogrammaDialog && w.isVisible())
					isto.add((IstogrammaDialog) w);
		});
		// A copy of the histogram's values before any drag.
		double[] tutto = isto.get(0).getCurve().get(0).getValori().clone();
		edt(() -> {
			mf.selezionaTastoGrafico(1);
			ContenitoreGrafico.GraficoCampo c = g.getGraficoCampo(riga(RPM));
			// A drag from x 200 to 600 must change the histogram's values.
			trascina(c, c.pixelX(200), c.pixelX(600));
		});
		assertFalse(java.util.Arrays.equals(tutto, isto.get(0).getCurve().get(0).getValori()));
		edt(() -> {
			// Switching the view away and back must restore the full values.
			mf.setGraficoSessioni(false);
			mf.setGraficoSessioni(true);
		});
		assertArrayEquals(tutto, isto.get(0).getCurve().get(0).getValori(), 1e-9);
		edt(() -> isto.get(0).setVisible(false));
	}
}
