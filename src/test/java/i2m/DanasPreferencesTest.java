/*
 * Writes a preference through DanasPreferences and checks that the file named by the
 * danas.preferenze property holds it. It does so by importing that file into a fresh
 * DanasProperties whose default answer is true.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class DanasPreferencesTest {

	@Test
	void unaPreferenzaScrittaSiRileggeDalFile() throws Exception {
		DanasPreferences.setPrefDebug(false);
		DanasProperties nuovo = new DanasProperties();
		assertTrue(nuovo.getBoolean("scriviDebug", true));
		try (InputStream is = new FileInputStream(new File(System.getProperty("danas.preferenze")))) {
			nuovo.importPreferences(is);
		}
		assertFalse(nuovo.getBoolean("scriviDebug", true));
	}
}
