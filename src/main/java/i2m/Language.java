package i2m;

/**
 * Texts of the user interface. The keys are the Italian texts, so Italian shows a key as it is.
 */
public class Language {

	private static String linguaCorrente = "it";

	public static void setCurrentLanguage(String lingua) {
		linguaCorrente = lingua;
	}

	public static String string(String chiave) {
		return chiave;
	}
}
