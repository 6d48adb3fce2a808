/*
 * Exercises math channels through the Grafico menu: precalculation at start-up, formulas, script
 * files, importing an exported set and a script save that fails. The tests run in a fixed order
 * and share a frame that only the first creates. They also share one temporary folder and the
 * stored math preferences, so each builds on the state the previous ones left. azzera restores all
 * ten formulas, names and set 0 afterwards.
 */
package i2m.Dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import i2m.DanasPreferences;
import i2m.MainFrame;
import i2m.Programma;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.grafico.ContenitoreGrafico;

/**
 * The order is needed because later tests use mf and the settings left by earlier ones.
 */
@TestMethodOrder(OrderAnnotation.class)
class MathDialogTest {

	@TempDir
	static File cartella;

	static MainFrame mf;

	@Test
	@Order(1)
	void ilPrecalcoloAllAperturaFinisceERiabilitaLaFinestra() throws Exception {
		// Set before start-up so opening the sample triggers precalculation of slot 2's formula.
		DanasPreferences.setConfigurazioneMathCorrente(0);
		DanasPreferences.setFormulaMath(2, "spd1+1");
		DanasPreferences.setPrecalcola(true);
		mf = Programma.avvia();
		Programma.apri(mf, Programma.CAMPIONE);
		DanasSession ultima = DanasDataStructure.getInstance().getSession(2);
		// Waits up to 30 seconds for the last session to carry the formula.
		for (int i = 0; i < 300 && !"spd1+1".equals(ultima.getFormulaMath(2)); i++)
			Thread.sleep(100);
		assertEquals("spd1+1", ultima.getFormulaMath(2));
		// The monitor polls every half second; when it ends it enables the window.
		for (int i = 0; i < 100 && inCorso("monitorPrecalcolo"); i++)
			Thread.sleep(100);
		assertFalse(inCorso("monitorPrecalcolo"));
		assertTrue(mf.isEnabled());
		// Switched off so later openings do not precalculate again.
		DanasPreferences.setPrecalcola(false);
	}

	@Test
	@Order(2)
	void formulaEScriptDiUnaRiga() throws Exception {
		MathDialog d = apriDialogo();
		SwingUtilities.invokeAndWait(() -> {
			// The spaces are expected to be trimmed from the channel name.
			d.nomiTF[0].setText(" RpmK ");
			d.formuleTF[0].setText("rpm/1000");
		});
		StrumentiGrafico.chiudiCon(d, "Applica");
		DanasSession s = DanasDataStructure.getInstance().getSession(1);
		assertEquals("RpmK", MeasuresUtil.getNomeCanale(MeasuresUtil.getPositionType(ValueType.MATH_1)));
		// Ticked after the formula is applied, the chart draws the formula's values.
		ContenitoreGrafico g = mf.getContenitoreGrafico();
		int c = MeasuresUtil.getPositionType(ValueType.MATH_1);
		// The curve holds the formula's values, e.g. sample 30 must be its Rpm divided by 1000.
		SwingUtilities.invokeAndWait(() -> g.aggiornaValoreTabella(MeasuresUtil.getIndiceBase(c), 2, true));
		assertEquals(s.getDatoGenerico(ValueType.RPM, 30) / 1000, g.getCurve(c).get(0).getVal()[30], 1e-3);
		assertEquals(s.getDatoGenerico(ValueType.RPM, 30) / 1000, s.getDato(ValueType.MATH_1, 30), 1e-9);

		File script = new File(cartella, "doppio.txt");
		// The script doubles each Rpm sample into output; size, rpm and output come from the
		// script's environment.
		Files.writeString(script.toPath(), "for(var x=0;x<size;x++) output[x]=rpm[x]*2;");
		MathDialog d2 = apriDialogo();
		StrumentiGrafico.premiDopo(d2.scriptB[1]);
		ScriptDialog editor = StrumentiGrafico.aspetta(ScriptDialog.class);
		SwingUtilities.invokeAndWait(() -> editor.apriFile(script));
		StrumentiGrafico.premiDopo(StrumentiGrafico.bottone(editor, "Verifica"));
		JOptionPane esito = StrumentiGrafico.aspettaDentro(JOptionPane.class);
		assertEquals("Lo script risulta corretto", esito.getMessage());
		StrumentiGrafico.rispondi(JOptionPane.OK_OPTION);
		StrumentiGrafico.chiudiCon(editor, "Salva e applica");
		// The formula records the script's path, version 0 and an empty last field. Saving the
		// same file again raises the version to 1.
		assertEquals("JavaScript(" + script.getAbsolutePath() + ",0,)", d2.formuleTF[1].getText());
		// The row's script again, on the same file: the next version.
		StrumentiGrafico.premiDopo(d2.scriptB[1]);
		ScriptDialog editor2 = StrumentiGrafico.aspetta(ScriptDialog.class);
		StrumentiGrafico.chiudiCon(editor2, "Salva e applica");
		assertEquals("JavaScript(" + script.getAbsolutePath() + ",1,)", d2.formuleTF[1].getText());
		StrumentiGrafico.chiudiCon(d2, "Applica");
		assertEquals(s.getDatoGenerico(ValueType.RPM, 30) * 2, s.getDato(ValueType.MATH_2, 30), 1e-9);
	}

	@Test
	@Order(3)
	void unSetEsportatoSiImportaNelDefault() throws Exception {
		List<JRadioButtonMenuItem> set = new ArrayList<JRadioButtonMenuItem>();
		for (Component c : ((JMenu) StrumentiGrafico.voce(mf.getJMenuBar(), "Grafico", "Canali matematici..")).getMenuComponents())
			if (c instanceof JRadioButtonMenuItem)
				set.add((JRadioButtonMenuItem) c);
		// The radio items of the submenu are the sets; clicking the third one makes set 2 current.
		SwingUtilities.invokeAndWait(() -> set.get(2).doClick());
		assertEquals(2, DanasPreferences.getConfigurazioneMathCorrente());
		for (int i = 0; i < 10; i++) {
			DanasPreferences.setFormulaMath(i, "rpm*" + (i + 1));
			DanasPreferences.setNomeMath(i, "Set2-" + i);
		}
		// The file as Esporta configurazione corrente writes it.
		Properties p = new Properties();
		for (int i = 0; i < 10; i++) {
			// The keys are funzione0–9 and nomeFunzione0–9, one pair per slot.
			p.setProperty("funzione" + i, DanasPreferences.getFormulaMath(i, false));
			p.setProperty("nomeFunzione" + i, DanasPreferences.getNomeMath(i, false));
		}
		File f = new File(cartella, "set2.xml");
		try (OutputStream os = new FileOutputStream(f)) {
			p.storeToXML(os, "");
		}

		// Back to set 0 before importing, so the import must land in set 0, not in set 2.
		SwingUtilities.invokeAndWait(() -> set.get(0).doClick());
		StrumentiGrafico.premiDopo(StrumentiGrafico.voce(mf.getJMenuBar(), "Grafico", "Canali matematici..",
				"Importa configurazione corrente"));
		StrumentiGrafico.scegliFile(f);
		StrumentiGrafico.rispondi(JOptionPane.OK_OPTION);
		assertEquals(0, DanasPreferences.getConfigurazioneMathCorrente());
		for (int i = 0; i < 10; i++) {
			assertEquals("rpm*" + (i + 1), DanasPreferences.getFormulaMath(i, false));
			assertEquals("Set2-" + i, DanasPreferences.getNomeMath(i, false));
		}
		DanasSession s = DanasDataStructure.getInstance().getSession(1);
		// Slot 2 now holds "rpm*3", so MATH_3 at sample 30 must be three times its Rpm.
		assertEquals(s.getDatoGenerico(ValueType.RPM, 30) * 3, s.getDato(ValueType.MATH_3, 30), 1e-9);

		// A file that is not a properties XML changes nothing, and says so.
		File testo = new File(cartella, "testo.xml");
		Files.writeString(testo.toPath(), "funzione0=rpm");
		StrumentiGrafico.premiDopo(StrumentiGrafico.voce(mf.getJMenuBar(), "Grafico", "Canali matematici..",
				"Importa configurazione corrente"));
		StrumentiGrafico.scegliFile(testo);
		assertEquals("Impossibile leggere il file", StrumentiGrafico.aspettaDentro(JOptionPane.class).getMessage());
		StrumentiGrafico.rispondi(JOptionPane.OK_OPTION);
		// The failed import leaves the values imported before.
		assertEquals("rpm*1", DanasPreferences.getFormulaMath(0, false));
		assertEquals("Set2-0", DanasPreferences.getNomeMath(0, false));
	}

	@Test
	@Order(4)
	void unoScriptCheNonSiScriveNonVaAlCanale() throws Exception {
		MathDialog d = apriDialogo();
		String prima = d.formuleTF[3].getText();
		StrumentiGrafico.premiDopo(d.scriptB[3]);
		ScriptDialog editor = StrumentiGrafico.aspetta(ScriptDialog.class);
		StrumentiGrafico.premiDopo(StrumentiGrafico.bottone(editor, "Salva e applica"));
		// The folder "manca" does not exist, so the write fails. The editor must stay open and the
		// row's formula unchanged.
		StrumentiGrafico.scegliFile(new File(cartella, "manca/script.txt"));
		assertEquals("Impossibile scrivere il file", StrumentiGrafico.aspettaDentro(JOptionPane.class).getMessage());
		StrumentiGrafico.rispondi(JOptionPane.OK_OPTION);
		assertTrue(editor.isShowing());
		assertEquals(prima, d.formuleTF[3].getText());
		StrumentiGrafico.chiudiCon(editor, "Esci");
		StrumentiGrafico.chiudiCon(d, "Annulla");
	}

	/** Whether some thread is running the method. */
	static boolean inCorso(String metodo) {
		// Matches by method name alone, in any class and any live thread.
		for (StackTraceElement[] pila : Thread.getAllStackTraces().values())
			for (StackTraceElement e : pila)
				if (e.getMethodName().equals(metodo))
					return true;
		return false;
	}

	private MathDialog apriDialogo() throws Exception {
		StrumentiGrafico.premiDopo(StrumentiGrafico.voce(mf.getJMenuBar(), "Grafico", "Canali matematici..",
				"Configura canali matematici"));
		return StrumentiGrafico.aspetta(MathDialog.class);
	}

	@AfterAll
	static void azzera() {
		// Restores set 0 with formula "0" and names Math1 to Math10 in all ten slots for tests run
		// after this class.
		DanasPreferences.setConfigurazioneMathCorrente(0);
		for (int i = 0; i < 10; i++) {
			DanasPreferences.setFormulaMath(i, "0");
			DanasPreferences.setNomeMath(i, "Math" + (i + 1));
		}
	}
}
