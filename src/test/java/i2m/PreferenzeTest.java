/*
 * Exercises exporting, importing and resetting preferences against a file in a temporary folder,
 * named by the danas.preferenze system property. nelFile reads that file into a fresh
 * DanasProperties, so its checks see what is on disk rather than what is held in memory. The test
 * exports with English set, then changes two values and imports the export back. It checks that
 * both memory and file return to the exported state, and that resetAll restores the defaults,
 * drops the language key and leaves the file in place.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Opzioni ▸ Esporta, Importa and Cancella preferenze, in a preference file of this JVM's own. */
class PreferenzeTest {

	@TempDir
	static Path cartella;

	@BeforeAll
	static void preferenzeProprie() {
		// This must be set before any DanasPreferences call, which happens in the test below.
		System.setProperty("danas.preferenze", cartella.resolve("danas2.xml").toString());
	}

	/** The value kept in the preference file, as the next start reads it. */
	static String nelFile(String chiave) throws Exception {
		DanasProperties letto = new DanasProperties();
		try (InputStream is = new FileInputStream(System.getProperty("danas.preferenze"))) {
			letto.importPreferences(is);
		}
		// With null as the default, a key absent from the file gives null, which is what
		// assertNull relies on.
		return letto.get(chiave, null);
	}

	@Test
	void importaRiportaLoStatoEsportatoECancellaIDefault() throws Exception {
		DanasPreferences.setPrefLanguage("en");
		File esportato = cartella.resolve("esportate.xml").toFile();
		assertTrue(DanasPreferences.esporta(esportato));
		// The parent of this path is the regular file just written, so nothing can be created
		// there and esporta reports false.
		assertFalse(DanasPreferences.esporta(new File(esportato, "dentro.xml")));
		DanasPreferences.setPrefLanguage("it");
		DanasPreferences.setVerificaAutomatica(true);
		// A file that does not exist makes importa return false.
		assertFalse(DanasPreferences.importa(cartella.resolve("manca.xml").toFile()));
		assertTrue(DanasPreferences.importa(esportato));
		assertEquals("en", DanasPreferences.getPrefLanguage());
		assertFalse(DanasPreferences.getVerificaAutomatica());
		assertEquals("en", nelFile("language"));
		// verificaAutomatica was set to true before the import, yet afterwards its key is not in
		// the file at all.
		assertNull(nelFile("verificaAutomatica"));
		DanasPreferences.setVerificaAutomatica(true);
		DanasPreferences.resetAll();
		assertEquals("it", DanasPreferences.getPrefLanguage());
		assertFalse(DanasPreferences.getVerificaAutomatica());
		assertNull(nelFile("language"));
		// resetAll still leaves a preference file on disk.
		assertTrue(new File(System.getProperty("danas.preferenze")).exists());
	}
}
