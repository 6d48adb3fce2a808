package i2m.traguardi;

import i2m.DanasPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

/**
 * A circuit of the circuit library: the finish line and splits that the map exports and imports.
 * <p>
 * Each circuit is a text file of the library folder (DanasPreferences.LIBRERIA_CIRCUITI_IN to load,
 * LIBRERIA_CIRCUITI_OUT to save), one record a line, latitude and longitude raw as in $GPS
 * (1/10000 of a minute), the direction in degrees (0 east, 90 north, -1 any):
 * <pre>
 * $CIRCUITO,name
 * $TRAGUARDO,lat,lon,verso
 * $SPLIT,lat,lon,verso      (one per split, in order)
 * </pre>
 */
public class Circuit {

	/** Extension of the circuit files. */
	public static final String ESTENSIONE = ".txt";

	private String nome = "";
	/** lat, lon, verso of the finish line, null when there is none. */
	private double[] traguardo;
	private Vector<double[]> split = new Vector<double[]>();

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public double[] getTraguardo() {
		return traguardo;
	}

	public void setTraguardo(double lat, double lon, double verso) {
		traguardo = new double[] { lat, lon, verso };
	}

	public Vector<double[]> getSplit() {
		return split;
	}

	public void aggiungiSplit(double lat, double lon, double verso) {
		split.add(new double[] { lat, lon, verso });
	}

	/** The file of this circuit in a folder. */
	public File file(File cartella) {
		return new File(cartella, nome + ESTENSIONE);
	}

	/** Writes the circuit in the folder. */
	public void salva(File cartella) throws IOException {
		try (PrintStream out = new PrintStream(file(cartella), "UTF-8")) {
			out.println("$CIRCUITO," + nome);
			out.println(riga("$TRAGUARDO", traguardo));
			for (double[] s : split)
				out.println(riga("$SPLIT", s));
			if (out.checkError())
				throw new IOException(file(cartella).toString());
		}
	}

	private static String riga(String tipo, double[] p) {
		return String.format(Locale.ROOT, "%s,%.2f,%.2f,%d", tipo, p[0], p[1], (long) p[2]);
	}

	/** Reads a circuit file; null when it holds no finish line. */
	public static Circuit leggi(File f) throws IOException {
		Circuit c = new Circuit();
		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			String riga;
			while ((riga = in.readLine()) != null) {
				String[] campi = riga.trim().split(",");
				try {
					if (campi[0].equals("$CIRCUITO") && campi.length > 1)
						c.nome = riga.substring(riga.indexOf(',') + 1).trim();
					else if (campi[0].equals("$TRAGUARDO") && campi.length > 3)
						c.setTraguardo(Double.parseDouble(campi[1]), Double.parseDouble(campi[2]), Double.parseDouble(campi[3]));
					else if (campi[0].equals("$SPLIT") && campi.length > 3)
						c.aggiungiSplit(Double.parseDouble(campi[1]), Double.parseDouble(campi[2]), Double.parseDouble(campi[3]));
				} catch (NumberFormatException e) {
					// a damaged line is skipped
				}
			}
		}
		return c.traguardo == null ? null : c;
	}

	/** The circuits of a folder, sorted by file name; empty when the folder is missing. */
	public static Vector<Circuit> libreria(File cartella) {
		Vector<Circuit> elenco = new Vector<Circuit>();
		if (cartella == null)
			return elenco;
		File[] file = cartella.listFiles((d, n) -> n.endsWith(ESTENSIONE));
		if (file == null)
			return elenco;
		Arrays.sort(file);
		for (File f : file) {
			try {
				Circuit c = leggi(f);
				if (c != null)
					elenco.add(c);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return elenco;
	}

	/** The library folder circuits are loaded from: the IN folder, else the one they are saved to, else null. */
	public static File cartellaCaricamento() {
		return cartella(DanasPreferences.LIBRERIA_CIRCUITI_IN, DanasPreferences.LIBRERIA_CIRCUITI_OUT);
	}

	/** The library folder circuits are saved to: the OUT folder, else the one they are loaded from, else null. */
	public static File cartellaSalvataggio() {
		return cartella(DanasPreferences.LIBRERIA_CIRCUITI_OUT, DanasPreferences.LIBRERIA_CIRCUITI_IN);
	}

	/** The folder of preference prima, else of altrimenti, else null. */
	private static File cartella(String prima, String altrimenti) {
		String s = DanasPreferences.getPrefDirectory(prima);
		if (s == null)
			s = DanasPreferences.getPrefDirectory(altrimenti);
		return s == null ? null : new File(s);
	}

	public String toString() {
		return nome;
	}
}
