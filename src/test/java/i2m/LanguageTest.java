/*
 * Checks that every text the program shows has an English translation and that the window really
 * comes up in English. chiavi scans the Java sources under src/main/java for literal arguments of
 * Language.string. The first test then requires each such key to appear once, and only once, among
 * the first elements of Language.INGLESE. The second test sets English before starting the
 * program, reads menu texts and every table's column titles on the event thread, and then checks
 * how Language.string handles an unknown key and a switch back to Italian.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LanguageTest {

	@TempDir
	static Path cartella;

	/** A preference file of this JVM's own, set before the preferences are first read. */
	@BeforeAll
	static void preferenzeProprie() {
		// The program's preferences are read from and written to a temporary file here, so
		// setPrefLanguage("en") in the test below never touches another preference file.
		System.setProperty("danas.preferenze", cartella.resolve("danas2.xml").toString());
	}

	/** The Language.string literals of src/main/java, as the compiler reads them (unicode escapes first). */
	static Set<String> chiavi() throws IOException {
		// Group 1 is the body of a string literal: each character is either not a quote or
		// backslash, or a backslash with the character after it, so an escaped quote does not end
		// the match. Whitespace is allowed around the dot and the parentheses. A call whose
		// argument is a variable or a concatenation does not match.
		Pattern chiamata = Pattern.compile("Language\\s*\\.\\s*string\\s*\\(\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*\\)");
		// The TreeSet merges repeated keys and keeps them sorted, so the failure message at the
		// end lists missing keys alphabetically.
		Set<String> chiavi = new TreeSet<String>();
		try (Stream<Path> file = Files.walk(Paths.get("src/main/java"))) {
			// The cast to Iterable lets a plain for loop run over the stream while
			// try-with-resources still closes the directory walk.
			for (Path p : (Iterable<Path>) file.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher m = chiamata.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
				// Unicode escapes (one or more u's and four hex digits) are replaced first, as
				// javac does, and only then does translateEscapes handle sequences such as \n or
				// \". quoteReplacement stops a produced $ or backslash from being read as a group
				// reference by replaceAll.
				while (m.find())
					chiavi.add(Pattern.compile("\\\\u+([0-9a-fA-F]{4})").matcher(m.group(1))
							.replaceAll(u -> Matcher.quoteReplacement(
									String.valueOf((char) Integer.parseInt(u.group(1), 16))))
							.translateEscapes());
			}
		}
		return chiavi;
	}

	@Test
	void ogniTestoHaLaSuaTraduzioneInglese() throws IOException {
		Set<String> tradotte = new HashSet<String>();
		List<String> doppie = new ArrayList<String>();
		// Set.add returns false for a key already seen, so a key listed three times shows up twice
		// in doppie.
		for (String[] coppia : Language.INGLESE)
			if (!tradotte.add(coppia[0]))
				doppie.add(coppia[0]);
		// Comparing with an empty list puts the offending keys in the failure message.
		assertEquals(List.of(), doppie, "chiavi ripetute nella tabella inglese");
		List<String> mancanti = new ArrayList<String>();
		Set<String> chiavi = chiavi();
		for (String chiave : chiavi)
			if (!tradotte.contains(chiave))
				mancanti.add(chiave);
		assertEquals(List.of(), mancanti, "testi senza traduzione inglese");
		// With no matches at all, for instance when run from another working directory, the
		// relative path would find nothing and the missing-key check would pass with nothing
		// tested; this count guards against that.
		assertTrue(chiavi.size() > 400);
	}

	@Test
	void inIngleseLaFinestraParlaInglese() throws Exception {
		// The language must be set before avvia, because the menus are built in whatever language
		// is current when the window is created.
		DanasPreferences.setPrefLanguage("en");
		MainFrame mf = Programma.avvia();
		String[] testi = new String[2];
		List<String> colonne = new ArrayList<String>();
		// Swing components are read on the event thread; the array and list carry the results out,
		// since the lambda cannot assign to locals.
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar barra = mf.getJMenuBar();
			// Menu 4 is Opzioni in the Italian menu order, and item 0 of menu 0 is the first File
			// entry.
			testi[0] = barra.getMenu(4).getText();
			testi[1] = barra.getMenu(0).getItem(0).getText();
			// Every window is searched, not only the main frame, so tables in other open windows
			// count too.
			for (Window w : Window.getWindows())
				colonne(w, colonne);
		});
		assertEquals("Options", testi[0]);
		assertEquals("Open...", testi[1]);
		// The lap table's column titles reach Language.string through a variable.
		assertTrue(colonne.contains("Ref.") && !colonne.contains("Rif."), colonne.toString());
		// A key missing from the English table comes back unchanged.
		assertEquals("senza traduzione", Language.string("senza traduzione"));
		Language.setCurrentLanguage("it");
		assertEquals("Opzioni", Language.string("Opzioni"));
	}

	/** The column titles of every table under c. */
	private static void colonne(Container c, List<String> titoli) {
		// Depth first; a JTable is itself a Container, so its children are searched as well.
		for (Component figlio : c.getComponents()) {
			if (figlio instanceof JTable)
				for (int i = 0; i < ((JTable) figlio).getColumnCount(); i++)
					titoli.add(((JTable) figlio).getColumnName(i));
			if (figlio instanceof Container)
				colonne((Container) figlio, titoli);
		}
	}
}
