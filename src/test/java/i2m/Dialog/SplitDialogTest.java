/*
 * Checks lap alignment through the toolbar's "Allinea su uno split" button. Every lap gets a split
 * at a different time and session 1's third lap becomes the reference. Choosing split 1 with OK
 * shifts each lap by the gap between its split 1 and the reference's, Annulla changes nothing, and
 * radio 0 with OK resets all offsets to zero.
 */
package i2m.Dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import i2m.MainFrame;
import i2m.Programma;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;

class SplitDialogTest {

	@Test
	void iGiriSiAllineanoSulloSplit1ENessunoLiRiporta() throws Exception {
		MainFrame mf = Programma.avvia();
		Programma.apri(mf, Programma.CAMPIONE);
		DanasDataStructure ds = DanasDataStructure.getInstance();
		// One split line, crossed at a different time in each lap.
		for (int i = 1; i <= ds.getNSessions(); i++) {
			DanasSession s = ds.getSession(i);
			for (int g = 1; g <= s.getNumberOfLaps(); g++)
				s.getLap(g).addSplit(s.getLap(g).getStart() + 150 + 20 * g + 7 * i);
		}
		// The reference lap, as the lap table sets it.
		SwingUtilities.invokeAndWait(() -> ds.setDefaultLap(ds.getSession(1).getLap(3)));
		DanasLap riferimento = ds.getDefaultLap();
		assertEquals(2, riferimento.getNSplit());

		scegli(mf, 1, "OK");
		assertEquals(1, ds.getAllienamentoSPlit());
		for (int i = 1; i <= ds.getNSessions(); i++) {
			DanasSession s = ds.getSession(i);
			for (int g = 1; g <= s.getNumberOfLaps(); g++)
				assertEquals(riferimento.getSplitTime(1) - s.getLap(g).getSplitTime(1), s.getLap(g).getOffsetTempo(), 1e-9);
		}
		// A lap other than the reference must really have moved, so a zero offset everywhere
		// cannot pass.
		assertTrue(ds.getSession(1).getLap(2).getOffsetTempo() != 0);

		// Annulla keeps the alignment; Nessuno undoes it.
		scegli(mf, 0, "Annulla");
		assertEquals(1, ds.getAllienamentoSPlit());
		scegli(mf, 0, "OK");
		assertEquals(0, ds.getAllienamentoSPlit());
		assertEquals(0, ds.getSession(1).getLap(2).getOffsetTempo(), 1e-9);
	}

	/** Toolbar "Allinea su uno split": the radio of the split, then the button. */
	private static void scegli(MainFrame mf, int split, String bottone) throws Exception {
		// The toolbar button is found by its text or tooltip and clicked later, because it opens a
		// modal dialog.
		StrumentiGrafico.premiDopo(StrumentiGrafico.bottone(mf.getContentPane(), "Allinea su uno split"));
		SplitDialog d = StrumentiGrafico.aspetta(SplitDialog.class);
		// splitRB is indexed by split number; index 0 is the choice used to remove the alignment.
		SwingUtilities.invokeAndWait(() -> d.splitRB[split].setSelected(true));
		StrumentiGrafico.chiudiCon(d, bottone);
	}
}
