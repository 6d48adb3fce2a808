package i2m.DataStructure.danasDataStructure;

import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SpeedTypeGear;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

/**
 * The settings of one session: wheel circumference and sprockets of the two speed channels, name
 * and range of the twelve analog channels (ANALOG9..12 are EXT1..EXT4), the six gear ratios and
 * the bike type. They come from a .cfg file in the format SettingsDialog reads and writes
 * ("I,KEY=value" lines), or from the one line a session file carries (exportLineSettings).
 * "Default" as file name stands for ./defaultSettings.cfg.
 */
public class DanasSessionSettings {

	/**
	 * The .cfg keys, in the order SettingsDialog writes them. Value k of exportLineSettings is the
	 * value of key k.
	 */
	public static final String[] CHIAVI = { "VELOC1_CIRC", "VELOC1_PIGN", "VELOC1_CORO", "VELOC2_CIRC",
			"VELOC2_PIGN", "VELOC2_CORO", "ANALOG1_NAM", "ANALOG1_MIN", "ANALOG1_MAX", "ANALOG2_NAM",
			"ANALOG2_MIN", "ANALOG2_MAX", "ANALOG3_NAM", "ANALOG3_MIN", "ANALOG3_MAX", "ANALOG4_NAM",
			"ANALOG4_MIN", "ANALOG4_MAX", "ANALOG5_NAM", "ANALOG5_MIN", "ANALOG5_MAX", "ANALOG6_NAM",
			"ANALOG6_MIN", "ANALOG6_MAX", "ANALOG7_NAM", "ANALOG7_MIN", "ANALOG7_MAX", "ANALOG8_NAM",
			"ANALOG8_MIN", "ANALOG8_MAX", "ANALOG9_NAM", "ANALOG9_MIN", "ANALOG9_MAX", "ANALOG10_NAM",
			"ANALOG10_MIN", "ANALOG10_MAX", "ANALOG11_NAM", "ANALOG11_MIN", "ANALOG11_MAX", "ANALOG12_NAM",
			"ANALOG12_MIN", "ANALOG12_MAX", "GEARS1", "GEARS2", "GEARS3", "GEARS4", "GEARS5", "GEARS6",
			"TIPO_SENSORE_ACQUA" };

	/** Tag that starts the settings line of a session file. */
	private static final String TAG_LINEA = "$SETTAGGI";

	private static final String FILE_DEFAULT = "./defaultSettings.cfg";

	private int sessionID;
	private String settingsFileName = "Default";
	private Vector<SpeedSetting> velocita = new Vector<SpeedSetting>();
	private Vector<AnalogSetting> analogici = new Vector<AnalogSetting>();
	private double[] gears = { 1, 2, 3, 4, 5, 6 };
	private int tipoMoto = 8;
	private SpeedTypeGear speedTypeGear = SpeedTypeGear.SPEED1;

	/**
	 * The built-in defaults SettingsDialog starts from; no file is read.
	 */
	public DanasSessionSettings() {
		velocita.add(new SpeedSetting(2030, 15, 45));
		velocita.add(new SpeedSetting(2000, 1, 1));
		for (int i = 1; i <= 8; i++)
			analogici.add(new AnalogSetting("ANALOG" + i, 0, 1023));
		for (int i = 1; i <= 4; i++)
			analogici.add(new AnalogSetting("EXT" + i, 0, 1023));
	}

	/**
	 * Reads the line written by exportLineSettings: "$SETTAGGI," followed by the 49 values in the
	 * order of the .cfg keys, each ending with a comma. A missing or unreadable value is left as it
	 * is. The values are also written to a temporary "settaggiInterni*.tmp" file, which becomes the
	 * settings file name, so that SettingsDialog can open them (it shows such a file as "Interno")
	 * and refreshSettings reads them back.
	 */
	public void importLineSettings(String lineaSettaggi) {
		String[] campi = lineaSettaggi.split(",", -1);
		for (int k = 0; k < CHIAVI.length && k + 1 < campi.length; k++)
			imposta(k, campi[k + 1], false);
		settingsFileName = scriviFileInterno();
	}

	public void setSessionID(int id) {
		sessionID = id;
	}

	public String getSettingsFileName() {
		return settingsFileName;
	}

	/**
	 * Only stores the name; refreshSettings reads the file.
	 */
	public void setSettingsFileName(String nomeFile) {
		settingsFileName = nomeFile;
	}

	/**
	 * Reads the settings file again (a file that cannot be read leaves the values as they are),
	 * then gives these settings and the file name to the session whose ID was set with setSessionID,
	 * looked up with DanasDataStructure.getInstance().getSession. The settings of a session only
	 * re-read their own file.
	 */
	public void refreshSettings() {
		leggiFile();
		DanasDataStructure ds = DanasDataStructure.getInstance();
		for (DanasSession s : ds.getSessions())
			if (s.getSessionSettings() == this)
				return;
		DanasSession sessione = ds.getSession(sessionID);
		if (sessione == null || sessione.getSessionSettings() == null)
			return;
		sessione.getSessionSettings().copiaDa(this);
	}

	/**
	 * The one line of a session file that carries these settings: "$SETTAGGI," and then the 49
	 * values in the order of the .cfg keys (VELOC1_CIRC ... TIPO_SENSORE_ACQUA), each followed by a
	 * comma. Commas and line breaks in the channel names become spaces.
	 */
	public String exportLineSettings() {
		StringBuilder linea = new StringBuilder(TAG_LINEA).append(",");
		for (int k = 0; k < CHIAVI.length; k++)
			linea.append(pulisci(valore(k))).append(",");
		return linea.toString();
	}

	/**
	 * Bike type code (TIPO_SENSORE_ACQUA), as chosen in SettingsDialog.
	 */
	public int getTipoMoto() {
		return tipoMoto;
	}

	/**
	 * Index 0..7 are ANALOG1..8, 8..11 are EXT1..EXT4.
	 */
	public AnalogSetting getAnalogSetting(int indice) {
		return analogici.get(indice);
	}

	public List<AnalogSetting> getAnalogSettings() {
		return analogici;
	}

	/**
	 * Index 0 is speed 1, index 1 speed 2.
	 */
	public List<SpeedSetting> getSpeedsSettings() {
		return velocita;
	}

	/**
	 * The six gear ratios, first gear first.
	 */
	public double[] getGears() {
		return gears;
	}

	/**
	 * The speed channel the gear ratios are computed on.
	 */
	public SpeedTypeGear getSpeedTypeGear() {
		return speedTypeGear;
	}

	/**
	 * The channel that gives the gear: for the bike types whose CAN channel 7 is "Marce can" or
	 * "Marce" (and channel 6 "Gear" for type 49, see DanasDataStructure.getNomeMulti) the gear read
	 * from the bike, otherwise the gear computed from the ratios.
	 */
	public ValueType getCanaleMarce() {
		switch (tipoMoto) {
		case 14: case 15: case 16: case 19: case 20: case 21: case 22: case 29: case 37: case 38:
		case 39: case 40: case 43: case 44: case 45: case 46: case 47: case 55: case 56: case 57:
		case 58: case 59: case 60: case 61: case 63: case 64: case 66: case 67:
			return ValueType.MULTI7;
		case 49:
			return ValueType.MULTI6;
		default:
			return ValueType.GEARS;
		}
	}

	@Override
	public String toString() {
		String d = "SETTINGS FILE: " + settingsFileName + "\n";
		for (int i = 0; i < velocita.size(); i++)
			d += "SPEED" + (i + 1) + ": circ=" + velocita.get(i).getWheelCirconference() + " pinion="
					+ velocita.get(i).getPinionTeeth() + " ring=" + velocita.get(i).getRingGearTeeth() + "\n";
		for (int i = 0; i < analogici.size(); i++)
			d += "ANALOG" + (i + 1) + ": " + analogici.get(i).getName() + " min=" + analogici.get(i).getMin()
					+ " max=" + analogici.get(i).getMax() + "\n";
		for (int i = 0; i < gears.length; i++)
			d += "GEAR" + (i + 1) + ": " + gears[i] + "\n";
		d += "TIPO MOTO: " + tipoMoto + "\n";
		return d;
	}

	/**
	 * Reads the settings file as SettingsDialog shows it: the built-in defaults, then the lines of
	 * ./defaultSettings.cfg, then those of the file, so that a key the file lacks keeps the
	 * default. A file that cannot be read leaves the values as they are.
	 */
	private void leggiFile() {
		if (settingsFileName == null)
			return;
		File f = new File(settingsFileName);
		if (settingsFileName.equals("Default"))
			f = new File(FILE_DEFAULT);
		if (!f.isFile())
			return;
		DanasSessionSettings letti = new DanasSessionSettings();
		try {
			File fileDefault = new File(FILE_DEFAULT);
			if (fileDefault.isFile() && !fileDefault.getCanonicalFile().equals(f.getCanonicalFile()))
				letti.leggiRighe(fileDefault);
			letti.leggiRighe(f);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		String nome = settingsFileName;
		copiaDa(letti);
		settingsFileName = nome;
	}

	/**
	 * Applies the "I,KEY=value" lines of a .cfg file as SettingsDialog.estraiInfo does: after a
	 * line starting with "I,CANALE_LAMBDA" each gear value raw becomes ((int)(160000/raw))/1000.0;
	 * a bad number is skipped.
	 */
	private void leggiRighe(File f) throws IOException {
		boolean chrome = false;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
		try {
			String l;
			while ((l = in.readLine()) != null) {
				if (l.startsWith("I,CANALE_LAMBDA")) {
					chrome = true;
				} else if (l.startsWith("I,") && l.indexOf('=') > 2) {
					String chiave = l.substring(2, l.indexOf('='));
					for (int k = 0; k < CHIAVI.length; k++)
						if (CHIAVI[k].equals(chiave))
							imposta(k, l.substring(l.indexOf('=') + 1), chrome);
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Writes the values as a .cfg file in the temporary directory, deleted on exit. Returns its
	 * path, or "" when it cannot be written.
	 */
	private String scriviFileInterno() {
		try {
			File f = File.createTempFile("settaggiInterni", ".tmp");
			f.deleteOnExit();
			PrintWriter out = new PrintWriter(new FileWriter(f));
			for (int k = 0; k < CHIAVI.length; k++)
				out.println("I," + CHIAVI[k] + "=" + pulisci(valore(k)));
			out.close();
			return f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private void copiaDa(DanasSessionSettings altri) {
		settingsFileName = altri.settingsFileName;
		for (int k = 0; k < CHIAVI.length; k++)
			imposta(k, altri.valore(k), false);
	}

	/**
	 * Value of key k as text: integers without decimals, so that SettingsDialog reads them back.
	 */
	private String valore(int k) {
		if (k < 6) {
			SpeedSetting v = velocita.get(k / 3);
			if (k % 3 == 0)
				return Integer.toString(v.circonferenza);
			if (k % 3 == 1)
				return Integer.toString(v.pignone);
			return Integer.toString(v.corona);
		}
		if (k < 42) {
			AnalogSetting a = analogici.get((k - 6) / 3);
			if ((k - 6) % 3 == 0)
				return a.nome;
			if ((k - 6) % 3 == 1)
				return Double.toString(a.min);
			return Double.toString(a.max);
		}
		if (k < 48)
			return Double.toString(gears[k - 42]);
		return Integer.toString(tipoMoto);
	}

	/**
	 * Sets key k from text; a value that does not parse leaves the key as it is.
	 */
	private void imposta(int k, String testo, boolean chrome) {
		try {
			if (k < 6) {
				SpeedSetting v = velocita.get(k / 3);
				int n = Integer.parseInt(testo.trim());
				if (k % 3 == 0)
					v.circonferenza = n;
				else if (k % 3 == 1)
					v.pignone = n;
				else
					v.corona = n;
			} else if (k < 42) {
				AnalogSetting a = analogici.get((k - 6) / 3);
				if ((k - 6) % 3 == 0)
					a.nome = testo;
				else if ((k - 6) % 3 == 1)
					a.min = Double.parseDouble(testo.trim());
				else
					a.max = Double.parseDouble(testo.trim());
			} else if (k < 48) {
				if (chrome) {
					float raw = Float.parseFloat(testo.trim());
					gears[k - 42] = ((double) ((int) (160000 / raw))) / 1000;
				} else
					gears[k - 42] = Double.parseDouble(testo.trim());
			} else
				tipoMoto = Integer.parseInt(testo.trim());
		} catch (NumberFormatException e) {
			System.out.println("Settaggio non valido: " + CHIAVI[k] + "=" + testo);
		}
	}

	private static String pulisci(String testo) {
		return testo.replace(',', ' ').replace('\n', ' ').replace('\r', ' ');
	}

	/**
	 * Name and range of one analog channel; the raw 0..1023 maps linearly onto min..max.
	 */
	public static class AnalogSetting {
		private String nome;
		private double min;
		private double max;

		private AnalogSetting(String nome, double min, double max) {
			this.nome = nome;
			this.min = min;
			this.max = max;
		}

		public String getName() {
			return nome;
		}

		public double getMin() {
			return min;
		}

		public double getMax() {
			return max;
		}
	}

	/**
	 * Wheel circumference in mm and the teeth of pinion and ring gear of one speed channel.
	 */
	public static class SpeedSetting {
		private int circonferenza;
		private int pignone;
		private int corona;

		private SpeedSetting(int circonferenza, int pignone, int corona) {
			this.circonferenza = circonferenza;
			this.pignone = pignone;
			this.corona = corona;
		}

		public int getWheelCirconference() {
			return circonferenza;
		}

		public int getPinionTeeth() {
			return pignone;
		}

		public int getRingGearTeeth() {
			return corona;
		}
	}
}
