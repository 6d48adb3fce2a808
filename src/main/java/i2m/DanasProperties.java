package i2m;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Key/value store behind DanasPreferences, with typed getters that return the caller's default
 * when a key is absent. The first store created in the program is the user's: it is loaded from
 * the preference file and written back after each change while saving is enabled. Every later
 * store (the scratch stores of esportaModo and importaModo) lives only in memory.
 * The file is danas2.xml in the folder .danas2 of the user's home, or the path given by the system
 * property danas.preferenze.
 */
public class DanasProperties {

	private static boolean fileAssegnato = false;

	private Properties valori = new Properties();
	private File file = null;
	private boolean salvataggioAbilitato = true;

	public DanasProperties() {
		if (!fileAssegnato) {
			fileAssegnato = true;
			file = new File(System.getProperty("danas.preferenze",
					System.getProperty("user.home") + File.separator + ".danas2" + File.separator + "danas2.xml"));
			if (file.exists()) {
				try (InputStream is = new FileInputStream(file)) {
					valori.loadFromXML(is);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void abilitaSalvataggio(boolean abilita) {
		salvataggioAbilitato = abilita;
		salvaFile();
	}

	private void salvaFile() {
		if (file == null || !salvataggioAbilitato)
			return;
		file.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(file)) {
			valori.storeToXML(os, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// A null value removes the key, so the getter gives its default again.
	public void put(String chiave, String valore) {
		if (valore == null)
			valori.remove(chiave);
		else
			valori.setProperty(chiave, valore);
		salvaFile();
	}

	public String get(String chiave, String predefinito) {
		return valori.getProperty(chiave, predefinito);
	}

	public void putInt(String chiave, int valore) {
		put(chiave, Integer.toString(valore));
	}

	public int getInt(String chiave, int predefinito) {
		try {
			return Integer.parseInt(valori.getProperty(chiave));
		} catch (NumberFormatException e) {
			return predefinito;
		}
	}

	public void putBoolean(String chiave, boolean valore) {
		put(chiave, Boolean.toString(valore));
	}

	public boolean getBoolean(String chiave, boolean predefinito) {
		String valore = valori.getProperty(chiave);
		if (valore == null)
			return predefinito;
		return Boolean.parseBoolean(valore);
	}

	public void putFloat(String chiave, float valore) {
		put(chiave, Float.toString(valore));
	}

	public float getFloat(String chiave, float predefinito) {
		try {
			return Float.parseFloat(valori.getProperty(chiave));
		} catch (NullPointerException | NumberFormatException e) {
			return predefinito;
		}
	}

	public void putDouble(String chiave, double valore) {
		put(chiave, Double.toString(valore));
	}

	public double getDouble(String chiave, double predefinito) {
		try {
			return Double.parseDouble(valori.getProperty(chiave));
		} catch (NullPointerException | NumberFormatException e) {
			return predefinito;
		}
	}

	public void exportSubtree(OutputStream os) throws IOException {
		valori.storeToXML(os, null);
	}

	// The keys read replace the whole store, so keys missing from the file go back to their defaults.
	public void importPreferences(InputStream is) throws IOException {
		Properties letti = new Properties();
		letti.loadFromXML(is);
		valori = letti;
		salvaFile();
	}

	public void clear() {
		valori.clear();
		salvaFile();
	}
}
