/*
 * Drives the Session viewer tabs on the sample file: session maxima, then lap maxima, then
 * Shift+Down in the table window moving the selected lap. The values fill in asynchronously, so
 * attendi polls each condition. riga finds a row by its first-column text. Expected cells are
 * built with SessionViewer.valore from the data structure, so they match the table's own
 * formatting.
 */
package i2m.DataStructure.sessionViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import i2m.MainFrame;
import i2m.Programma;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasTable.TableWindow;

class SessionViewerTest {

	/**
	 * Up to 300 rounds of 100 ms, about 30 seconds. The empty invokeAndWait lets pending
	 * event-thread work run before the next check. The last assert fails the test if the condition
	 * never held.
	 */
	static void attendi(BooleanSupplier condizione) throws Exception {
		for (int i = 0; i < 300 && !condizione.getAsBoolean(); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });
		}
		assertTrue(condizione.getAsBoolean());
	}

	/**
	 * Gives -1 when no row matches; equals keeps non-string cells from ever matching.
	 */
	static int riga(JTable t, String prima) {
		for (int r = 0; r < t.getRowCount(); r++)
			if (prima.equals(t.getValueAt(r, 0)))
				return r;
		return -1;
	}

	@Test
	void iDueTabMostranoLeAnalisiEShiftGiuNellaTabellaSpostaIlGiro() throws Exception {
		MainFrame mf = Programma.avvia();
		Programma.apri(mf, Programma.CAMPIONE);
		DanasDataStructure ds = DanasDataStructure.getInstance();
		// Picks the tabbed pane with three tabs whose second is Session viewer; get() throws if
		// there is none.
		JTabbedPane schede = Programma.trova(mf.getContentPane(), JTabbedPane.class).stream()
				.filter(t -> t.getTabCount() == 3 && t.getTitleAt(1).equals("Session viewer")).findFirst().get();
		SwingUtilities.invokeAndWait(() -> schede.setSelectedIndex(1));
		JTable sessioni = Programma.trova((Container) schede.getComponentAt(1), JTable.class).get(0);
		String massimo = SessionViewer.nomeValore(ValueType.ANALOG1, 0);
		// The row can appear before its Session1 cell is filled, so the wait needs both.
		attendi(() -> riga(sessioni, massimo) >= 0 && !"".equals(sessioni.getValueAt(riga(sessioni, massimo), 1)));
		int r = riga(sessioni, massimo);
		assertEquals(List.of("", "Session1", "Session2", "Sessioni selezionate"),
				List.of(sessioni.getColumnName(0), sessioni.getColumnName(1), sessioni.getColumnName(2), sessioni.getColumnName(3)));
		double max1 = ds.getSession(1).getMaxGenericData(ValueType.ANALOG1);
		double max2 = ds.getSession(2).getMaxGenericData(ValueType.ANALOG1);
		assertTrue(max1 > 0 && max2 > 0);
		// The selected-sessions column is expected to equal session 1's maximum.
		assertEquals(List.of(SessionViewer.valore(max1), SessionViewer.valore(max2), SessionViewer.valore(max1)),
				List.of(sessioni.getValueAt(r, 1), sessioni.getValueAt(r, 2), sessioni.getValueAt(r, 3)));

		SwingUtilities.invokeAndWait(() -> schede.setSelectedIndex(2));
		JTable giri = Programma.trova((Container) schede.getComponentAt(2), JTable.class).get(0);
		// Waits for five rows and a fourth column whose fifth-row cell is no longer "0.0". That
		// cell must hold session 2's lap 2 maximum.
		attendi(() -> giri.getRowCount() == 5 && giri.getColumnCount() > 3 && !"0.0".equals(giri.getValueAt(4, 3)));
		assertEquals(SessionViewer.valore(ds.getSession(2).getLap(2).getMaxGenericData(ValueType.ANALOG1)), giri.getValueAt(4, 3));

		TableWindow tabella = null;
		for (Window w : mf.getOwnedWindows())
			if (w instanceof JDialog && ((JDialog) w).getContentPane() instanceof TableWindow)
				tabella = (TableWindow) ((JDialog) w).getContentPane();
		JTable tabellaGiri = Programma.trova(tabella, JTable.class).get(1);
		// The key event goes straight to the table. Each Shift+Down is expected to move the first
		// selected lap on by one: session 1 lap 1, then lap 2.
		SwingUtilities.invokeAndWait(() -> tabellaGiri.dispatchEvent(new KeyEvent(tabellaGiri, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(ds.getSession(1).getLap(1), ds.getfirstLapSelected());
		SwingUtilities.invokeAndWait(() -> tabellaGiri.dispatchEvent(new KeyEvent(tabellaGiri, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(ds.getSession(1).getLap(2), ds.getfirstLapSelected());
	}
}
