/*
 * Tests SettingsDialog on a cfg file in a JUnit temporary folder. apri builds the dialog and loads
 * the file in one event-thread task and hands it back. Each test then edits a field or answers the
 * save-as dialogs, and reads the file afterwards.
 */
package i2m.Dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Settaggi on a settings file of a temporary folder: Applica and Salva con nome...
 */
class SettingsDialogTest {

	@TempDir
	File cartella;

	@Test
	void applicaConUnTestoNonNumericoSalvaComunque() throws Exception {
		File cfg = new File(cartella, "pista.cfg");
		SettingsDialog d = apri(cfg);
		SwingUtilities.invokeAndWait(() -> {
			// The bad text and the save run in one task, so when invokeAndWait returns the field
			// already shows its restored value.
			d.circonferenzaTF.setText("abc");
			d.salvaB.doClick();
		});
		// the unreadable field goes back to the value it had, and that is saved
		assertEquals("2030", d.circonferenzaTF.getText());
		assertTrue(Files.readAllLines(cfg.toPath()).contains("I,VELOC1_CIRC=2030"));
	}

	@Test
	void salvaConNomeSenzaSovrascrivereLasciaIlFileCorrente() throws Exception {
		File a = new File(cartella, "a.cfg");
		File b = new File(cartella, "b.cfg");
		// b starts with a different circumference, so an overwrite would show in its content.
		Files.writeString(b.toPath(), "I,VELOC1_CIRC=1500\n");
		SettingsDialog d = apri(a);
		StrumentiGrafico.premiDopo(d.salvaConNomeB);
		StrumentiGrafico.scegliFile(b);
		// Answering no to the overwrite question keeps b untouched. The following save still
		// writes to the current file a, which is created.
		StrumentiGrafico.rispondi(JOptionPane.NO_OPTION);
		SwingUtilities.invokeAndWait(d.salvaB::doClick);
		assertEquals("I,VELOC1_CIRC=1500\n", Files.readString(b.toPath()));
		assertTrue(a.exists());
	}

	private static SettingsDialog apri(File cfg) throws Exception {
		// The AtomicReference carries the dialog out of the event-thread lambda.
		AtomicReference<SettingsDialog> d = new AtomicReference<SettingsDialog>();
		SwingUtilities.invokeAndWait(() -> {
			d.set(new SettingsDialog(null));
			d.get().caricaSettaggi(cfg);
		});
		return d.get();
	}
}
