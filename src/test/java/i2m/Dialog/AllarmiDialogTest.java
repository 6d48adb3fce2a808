/*
 * Runs Configura allarmi and Esegui test through the Allarmi menu on one shared frame opened with
 * the sample. The water, battery and show-only-if-failed entries are unticked once, so the result
 * message reflects only the alarms the tests configure. configura fills the dialog by component
 * position, presses OK and ticks the matching menu entries. esegui runs the test and returns the
 * final message. The tests share the frame and the stored alarm settings, so each configures alarm
 * 1 itself first.
 */
package i2m.Dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import i2m.DanasPreferences;
import i2m.MainFrame;
import i2m.Programma;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;

/** Allarmi ▸ Configura allarmi and Esegui test, as the user runs them from the menu. */
class AllarmiDialogTest {

	static MainFrame mf;

	@BeforeAll
	static void apri() throws Exception {
		mf = Programma.avvia();
		Programma.apri(mf, Programma.CAMPIONE);
		// Menu state is changed on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			DanasDataStructure.getInstance().selectAllSessions();
			voce("Allarme acqua").setSelected(false);
			voce("Allarme batteria").setSelected(false);
			voce("Mostra solo se fallito").setSelected(false);
		});
	}

	@Test
	void testFallitoEPoiSuperatoConINomiNelMenu() throws Exception {
		// The expected results mean alarm 1 fires at 6000 on the sample and not at 7000.
		configura("giri", 6000, "0", false, 0);
		assertTrue(voce("giri").isSelected());
		// The text is matched exactly, trailing spaces and newline included.
		assertEquals("Esito test: \n- ATTENZIONE test giri non superato   \n", esegui());
		configura("giri", 7000, "0", false, 0);
		assertEquals("Test superato", esegui());
	}

	@Test
	void allarmiCombinatiSoloSeEntrambi() throws Exception {
		// Combined, the pair only counts as failed when both fire. With alarm 2 at 7000 it never
		// fails; at 5000 the failure is named as the combined alarms, not as "uno".
		configura("uno", 6000, "0", true, 7000);
		assertEquals("Test superato", esegui());
		configura("uno", 6000, "0", true, 5000);
		assertEquals("Esito test: \n- ATTENZIONE test allarmi combinati non superato   \n", esegui());
		// Leaves this entry unticked so later tests do not run the second alarm too.
		SwingUtilities.invokeAndWait(() -> voce("alarm1").setSelected(false));
	}

	@Test
	void numeroErratoNonSalvaNulla() throws Exception {
		configura("giri", 6000, "0", false, 0);
		Window d = apriDialogo();
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> campi = Programma.trova(d, JTextField.class);
			campi.get(0).setText("altro");
			// Field 0 is the name and field 1 the threshold; "abc" cannot be read as a number.
			campi.get(1).setText("abc");
		});
		// OK opens an error box that holds the event thread. With invokeLater the test thread
		// stays free to read that box instead of waiting on it.
		SwingUtilities.invokeLater(() -> premi(d, "OK"));
		assertTrue(((String) messaggio()).startsWith("Valore non valido"));
		SwingUtilities.invokeAndWait(() -> premi(d, "Annulla"));
		// Annulla after the error leaves the previous name and threshold stored, so the failed OK
		// saved nothing.
		assertEquals("giri", DanasPreferences.getPrefNomeAllarme(0));
		assertEquals(6000f, DanasPreferences.getPrefValoreAllarme(0));
	}

	@Test
	void sessioneCortaSaltata() throws Exception {
		List<String> righe = Files.readAllLines(Programma.CAMPIONE.toPath());
		// Rows 0 to 13 and 94 to 108 of the sample (subList excludes its end), then a closing
		// $CHECK line.
		List<String> corta = new ArrayList<String>(righe.subList(0, 14));
		corta.addAll(righe.subList(94, 109));
		corta.add("$CHECK,");
		File f = File.createTempFile("corta", ".dat");
		f.deleteOnExit();
		Files.write(f.toPath(), corta);
		Programma.apri(mf, f);
		SwingUtilities.invokeAndWait(() -> DanasDataStructure.getInstance().selectAllSessions());
		configura("giri", 6000, "0", false, 0);
		// The run must still end with a result, then the frame must be enabled again within 40
		// rounds of 100 ms.
		assertTrue(esegui().contains("giri non superato"));
		for (int i = 0; i < 40 && !mf.isEnabled(); i++)
			Thread.sleep(100);
		assertTrue(mf.isEnabled());
	}

	/** Fills the dialog: alarm 1 on Rpm above soglia1; with soglia2 > 0 alarm 2 on Rpm above soglia2. */
	static void configura(String nome, int soglia1, String tempo, boolean and, int soglia2) throws Exception {
		Window d = apriDialogo();
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> campi = Programma.trova(d, JTextField.class);
			@SuppressWarnings("rawtypes")
			List<JComboBox> combo = Programma.trova(d, JComboBox.class);
			// Fields and combos are found by position in component order, so reordering the dialog
			// shifts every index here. Combo 4 is set to 1 only when soglia2 is positive.
			campi.get(0).setText(nome);
			combo.get(0).setSelectedIndex(1);
			combo.get(1).setSelectedIndex(0);
			campi.get(1).setText(String.valueOf(soglia1));
			combo.get(2).setSelectedIndex(0);
			combo.get(4).setSelectedIndex(soglia2 > 0 ? 1 : 0);
			combo.get(5).setSelectedIndex(0);
			campi.get(4).setText(String.valueOf(soglia2));
			combo.get(6).setSelectedIndex(0);
			Programma.trova(d, JCheckBox.class).get(0).setSelected(and);
			campi.get(6).setText(tempo);
			premi(d, "OK");
		});
		// After OK the dialog must be disposed, which means the values were accepted.
		assertTrue(!d.isDisplayable());
		SwingUtilities.invokeAndWait(() -> {
			// Menu entries carry the alarm names, so they can be ticked by name only after OK has
			// stored them.
			voce(nome).setSelected(true);
			voce(DanasPreferences.getPrefNomeAllarme(1)).setSelected(soglia2 > 0);
		});
	}

	static Window apriDialogo() throws Exception {
		// The dialog is shown from the click, so it is posted with invokeLater and found by
		// aspetta.
		SwingUtilities.invokeLater(() -> voce("Configura allarmi").doClick());
		return Programma.aspetta(w -> w instanceof AllarmiDialog);
	}

	/** Esegui test; gives the message shown at the end and closes it. */
	static String esegui() throws Exception {
		SwingUtilities.invokeAndWait(() -> voce("Esegui test").doClick());
		return (String) messaggio();
	}

	static Object messaggio() throws Exception {
		// the progress monitor's pane is a subclass: only a plain message box counts
		Window w = Programma.aspetta(x -> Programma.trova(x, JOptionPane.class).stream().anyMatch(o -> o.getClass() == JOptionPane.class));
		// The message is read and the window disposed on the event thread; the AtomicReference
		// carries the message out.
		AtomicReference<Object> m = new AtomicReference<Object>();
		SwingUtilities.invokeAndWait(() -> {
			m.set(Programma.trova(w, JOptionPane.class).get(0).getMessage());
			w.dispose();
		});
		return m.get();
	}

	/**
	 * Only the direct items of the Allarmi menu are searched. A missing entry throws with its
	 * text, so the test fails loudly.
	 */
	static JMenuItem voce(String testo) {
		for (int i = 0; i < mf.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = mf.getJMenuBar().getMenu(i);
			if (menu.getText().equals("Allarmi"))
				for (Component c : menu.getMenuComponents())
					if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(testo))
						return (JMenuItem) c;
		}
		throw new IllegalStateException(testo);
	}

	/**
	 * Every button with that text is clicked, not just the first.
	 */
	static void premi(Container c, String testo) {
		for (AbstractButton b : Programma.trova(c, AbstractButton.class))
			if (testo.equals(b.getText()))
				b.doClick();
	}
}
