/*
 * Tests saving, renaming, duplicating, exporting and importing display modes through the Modi menu
 * of a running MainFrame, checking the results in DanasPreferences. modiIniziali resets modes 1,
 * 2, 3 and 5 before and after the class, so the single test starts from, and leaves behind, a
 * known layout. Each step of the test starts from the mode state the previous step left, so their
 * order matters. The helpers nomina and duplica open a dialog with a deferred click, fill it on
 * the event thread and close it with a named button.
 */
package i2m.Dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.DanasPreferences;
import i2m.DanasPreferences.OpzioniGenerali;
import i2m.MainFrame;
import i2m.Programma;

class ModoNomeDialogTest {

	@TempDir
	File cartella;

	/** Modes 1, 2, 3 and 5 back to the starting layout: time axis, single chart. */
	@BeforeAll
	@AfterAll
	static void modiIniziali() {
		// For each mode only SINGLE ends up true; TEMPO_SPAZIO, DOUBLLE and MULTI are set false,
		// which the menu shows as the time axis with a single chart.
		for (int modo : new int[] { 1, 2, 3, 5 })
			for (OpzioniGenerali o : new OpzioniGenerali[] { OpzioniGenerali.TEMPO_SPAZIO, OpzioniGenerali.SINGLE,
					OpzioniGenerali.DOUBLLE, OpzioniGenerali.MULTI })
				DanasPreferences.setOpzioniGenerali(o, modo, o == OpzioniGenerali.SINGLE);
		// The test renames mode 1 to "Pista", so the name is put back as well.
		DanasPreferences.setModoName(1, "Modo1");
	}

	@Test
	void unModoSalvatoSiRitrovaSiCopiaESiImporta() throws Exception {
		MainFrame mf = Programma.avvia();
		JMenuBar barra = mf.getJMenuBar();
		// invokeAndWait lets both clicks finish before the save, so mode 1 is stored with the
		// space axis and the double chart.
		SwingUtilities.invokeAndWait(() -> {
			StrumentiGrafico.voce(barra, "Grafico", "Spazio").doClick();
			StrumentiGrafico.voce(barra, "Grafico", "Grafico doppio").doClick();
		});
		// The name is typed with spaces around it, and the assertion expects it stored without
		// them.
		nomina(mf, "Salva modo corrente", " Pista ", "OK");
		assertEquals("Pista", DanasPreferences.getModoName(1));

		// Key 2 switches to mode 2, still at its reset layout. Key 1 must then bring back exactly
		// what was saved.
		FilterDialogTest.premiTasto(mf, KeyEvent.VK_2);
		assertTrue(StrumentiGrafico.voce(barra, "Grafico", "Tempo").isSelected());
		assertTrue(StrumentiGrafico.voce(barra, "Grafico", "Grafico semplice").isSelected());
		FilterDialogTest.premiTasto(mf, KeyEvent.VK_1);
		assertTrue(StrumentiGrafico.voce(barra, "Grafico", "Spazio").isSelected());
		assertTrue(StrumentiGrafico.voce(barra, "Grafico", "Grafico doppio").isSelected());

		// Cancelled, the name and copy dialogs change nothing.
		nomina(mf, "Rinomina modo corrente", "Altro", "Annulla");
		assertEquals("Pista", DanasPreferences.getModoName(1));
		// List index 4 is mode 5, the mode the assertions read. After Annulla, mode 5 keeps
		// DOUBLLE false from the reset; after OK it has mode 1's options.
		duplica(mf, 4, "Annulla");
		assertEquals(false, DanasPreferences.getOpzioniGenerali(OpzioniGenerali.DOUBLLE, 5));
		duplica(mf, 4, "OK");
		assertEquals(true, DanasPreferences.getOpzioniGenerali(OpzioniGenerali.TEMPO_SPAZIO, 5));
		assertEquals(true, DanasPreferences.getOpzioniGenerali(OpzioniGenerali.DOUBLLE, 5));

		// The file as Esporta modo corrente writes it, imported into mode 3.
		File f = new File(cartella, "pista.xml");
		assertTrue(DanasPreferences.esportaModo(1, f));
		// f is now a plain file, so a path below it cannot be written, and the export reports
		// false.
		assertFalse(DanasPreferences.esportaModo(1, new File(f, "dentro.xml")));
		FilterDialogTest.premiTasto(mf, KeyEvent.VK_3);
		// The item is pressed with a deferred click because it opens modal dialogs; the chooser,
		// the confirmation and the closing message are then answered in the order they appear.
		StrumentiGrafico.premiDopo(StrumentiGrafico.voce(barra, "Modi", "Importa nel modo corrente"));
		StrumentiGrafico.scegliFile(f);
		StrumentiGrafico.rispondi(JOptionPane.YES_OPTION);
		StrumentiGrafico.rispondi(JOptionPane.OK_OPTION);
		// Each of the four options of mode 3 must now equal mode 1's; the option name labels any
		// failure.
		for (OpzioniGenerali o : new OpzioniGenerali[] { OpzioniGenerali.TEMPO_SPAZIO, OpzioniGenerali.SINGLE,
				OpzioniGenerali.DOUBLLE, OpzioniGenerali.MULTI })
			assertEquals(DanasPreferences.getOpzioniGenerali(o, 1), DanasPreferences.getOpzioniGenerali(o, 3), o.name());
		// Two empty event-thread tasks let work queued by the import run before the menu is
		// checked.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(StrumentiGrafico.voce(barra, "Grafico", "Grafico doppio").isSelected());

		// A file that cannot be read leaves the mode as it was, and says so.
		StrumentiGrafico.premiDopo(StrumentiGrafico.voce(barra, "Modi", "Importa nel modo corrente"));
		// manca.xml is never created in the temporary folder.
		StrumentiGrafico.scegliFile(new File(cartella, "manca.xml"));
		StrumentiGrafico.rispondi(JOptionPane.YES_OPTION);
		assertEquals("Impossibile leggere il file", StrumentiGrafico.aspettaDentro(JOptionPane.class).getMessage());
		StrumentiGrafico.rispondi(JOptionPane.OK_OPTION);
		// Mode 3 still has DOUBLLE true from the successful import above.
		assertEquals(true, DanasPreferences.getOpzioniGenerali(OpzioniGenerali.DOUBLLE, 3));
	}

	private static void nomina(MainFrame mf, String voce, String nome, String bottone) throws Exception {
		StrumentiGrafico.premiDopo(StrumentiGrafico.voce(mf.getJMenuBar(), "Modi", voce));
		ModoNomeDialog d = StrumentiGrafico.aspetta(ModoNomeDialog.class);
		// nomeTF is reached directly and set on the event thread. chiudiCon then waits for the
		// chosen button to be enabled, clicks it and waits for the dialog to close.
		SwingUtilities.invokeAndWait(() -> d.nomeTF.setText(nome));
		StrumentiGrafico.chiudiCon(d, bottone);
	}

	private static void duplica(MainFrame mf, int indice, String bottone) throws Exception {
		StrumentiGrafico.premiDopo(StrumentiGrafico.voce(mf.getJMenuBar(), "Modi", "Duplica modo corrente"));
		CopiaModoDialog d = StrumentiGrafico.aspetta(CopiaModoDialog.class);
		// The index picks the target mode in the copy dialog's list before the button closes it.
		SwingUtilities.invokeAndWait(() -> d.modiL.setSelectedIndex(indice));
		StrumentiGrafico.chiudiCon(d, bottone);
	}
}
