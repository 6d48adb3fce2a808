/*
 * Checks simulated gears. The simulated bike copies the real one except for a crown twice as
 * large, and every gear's rpm window is 0 to 100000. SIM1 must then be twice the real Rpm and SIM2
 * the real gear clamped to 1–6. A second part opens a copy of the sample with zeroed gear ratios.
 * It checks that starting from the previous simulated gear still gives a gear in range when the
 * real one is 0.
 */
package i2m.Dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.DanasPreferences;
import i2m.MainFrame;
import i2m.Programma;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasSession;

class GearDialogTest {

	@TempDir
	File cartella;

	@Test
	void unaCoronaDoppiaRaddoppiaGliRpmSimulati() throws Exception {
		MainFrame mf = Programma.avvia();
		Programma.apri(mf, Programma.CAMPIONE);
		applica(mf, true);
		assertTrue(DanasDataStructure.getInstance().getSimulazioneMarcieAttiva());
		DanasSession s = DanasDataStructure.getInstance().getSession(1);
		int controllati = 0;
		for (int i = 0; i < s.getAllValueData().size(); i++) {
			double rpm = s.getDatoSingolo(ValueType.RPM, i);
			// Samples without a positive Rpm are left out.
			if (rpm <= 0)
				continue;
			int marcia = (int) s.getDatoSingolo(ValueType.GEARS, i);
			assertEquals(2 * rpm, s.getDatoGenerico(ValueType.SIM1, i), 1e-6);
			// Clamped to 1–6: real gear 0 gives 1, 7 gives 6.
			assertEquals(Math.max(1, Math.min(6, marcia)), s.getDatoGenerico(ValueType.SIM2, i), 1e-9);
			controllati++;
		}
		// More than ten samples must be checked, so the loop cannot pass empty.
		assertTrue(controllati > 10);

		// Starting from the previous simulated gear, on a copy of the sample whose gear ratios are
		// unset, so its first sample is in gear 0.
		File copia = new File(cartella, "senzaMarce.dat");
		// If the sample lacks this exact text the copy is unchanged, and the gear-0 check below
		// fails.
		Files.writeString(copia.toPath(), Files.readString(Programma.CAMPIONE.toPath()).replace("1.0,2.0,3.0,4.0,5.0,6.0,", "0,0,0,0,0,0,"));
		Programma.apri(mf, copia);
		applica(mf, false);
		// The test reads the copy's session as session 3, after the sample's two.
		DanasSession senzaMarce = DanasDataStructure.getInstance().getSession(3);
		assertEquals(0, senzaMarce.getDatoSingolo(ValueType.GEARS, 0), 1e-9);
		double marcia = senzaMarce.getDatoGenerico(ValueType.SIM2, 0);
		assertTrue(marcia >= 1 && marcia <= 6);
		// Resets the simulation preferences for later tests.
		DanasPreferences.setPreferenzeSimulazioni(22, 1);
	}

	/** Real and simulated bikes alike but the simulated crown twice the real, every rpm window 0-100000, switched on. */
	private static void applica(MainFrame mf, boolean marciaAttuale) throws Exception {
		StrumentiGrafico.premiDopo(StrumentiGrafico.voce(mf.getJMenuBar(), "Grafico", "Configura marce simulate"));
		GearDialog d = StrumentiGrafico.aspetta(GearDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// Spinners 1–9 are copied to 10–18, and spinner 18 is then set to twice spinner 9. The
			// window pairs run from 23/24 for gear 1 to 33/34 for gear 6.
			for (int i = 1; i <= 9; i++)
				d.valoriSP[i + 9].setValue(d.valoriSP[i].getValue());
			d.valoriSP[18].setValue(2 * ((Number) d.valoriSP[9].getValue()).doubleValue());
			for (int m = 1; m <= 6; m++) {
				d.valoriSP[21 + m * 2].setValue(0d);
				d.valoriSP[22 + m * 2].setValue(100000d);
			}
			d.canaleMarceCB.setSelectedIndex(0);
			d.marciaAttualeCB.setSelected(marciaAttuale);
			d.attivaCB.setSelected(true);
		});
		StrumentiGrafico.chiudiCon(d, "Applica");
	}
}
