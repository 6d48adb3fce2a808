package i2m.onLine;

import i2m.DataStructure.danasDataStructure.DanasSessionSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Convertitore, nel formato delle sessioni, dei file scaricati da una DasyX. Il costruttore
 * riceve il percorso del file; un file già nel formato delle sessioni resta com'è.
 *
 * Formato DasyX (quello che manda il registratore con "$D", campi separati da virgola):
 * <pre>
 * DasyX
 * S,pilota,ddmmyy                 una riga per sessione
 * I,CHIAVE=valore                 i settaggi della sessione, chiavi dei file .cfg
 * G,tempo,ora,lat,lon,velocità,direzione,altitudine     un punto GPS
 * V,tempo,ant,post,vel1,vel2,giri,temp,termocoppia[,...] un campione dei valori
 * L,tempo                         un passaggio sul traguardo
 * </pre>
 * I numeri sono quelli del formato delle sessioni (tempi in 1/100 s).
 */
public class ConvertiDasyX {

	private String percorso;

	public ConvertiDasyX(String percorso) throws IOException {
		this.percorso = percorso;
		converti(percorso, "DasyX", ",", new String[] { "S", "G", "V", "L" }, "ddMMyy");
	}

	/**
	 * Dice se la prima riga del file è il nome del registratore.
	 */
	static boolean isForma(String percorso, String registratore) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(percorso));
		try {
			String prima = in.readLine();
			return prima != null && prima.trim().equals(registratore);
		} finally {
			in.close();
		}
	}

	/**
	 * Riscrive il file nel formato delle sessioni se è nella forma del registratore: prima riga il
	 * suo nome, campi divisi da separatore, righe di sessione, GPS, valori e giro che cominciano
	 * con i tag dati, data nel formatoData. Altrimenti lo lascia com'è.
	 */
	static void converti(String percorso, String registratore, String separatore, String[] tag,
			String formatoData) throws IOException {
		if (!isForma(percorso, registratore)) {
			return;
		}
		File originale = new File(percorso);
		File nuovo = File.createTempFile("conversione", ".dat", originale.getAbsoluteFile().getParentFile());
		BufferedReader in = new BufferedReader(new FileReader(originale));
		PrintWriter out = new PrintWriter(new FileWriter(nuovo));
		List<String> settaggi = new ArrayList<String>();
		List<String> dati = new ArrayList<String>();
		List<String> giri = new ArrayList<String>();
		String[] sessione = null;
		try {
			in.readLine();
			String riga;
			while ((riga = in.readLine()) != null) {
				String[] campi = riga.split(separatore.equals("\t") ? "\t" : "\\" + separatore, -1);
				if (riga.startsWith("I,")) {
					settaggi.add(riga);
				} else if (campi[0].equals(tag[0])) {
					scriviSessione(out, sessione, settaggi, dati, giri, formatoData);
					sessione = campi;
				} else if (campi[0].equals(tag[1])) {
					dati.add("$GPS," + unisci(campi));
				} else if (campi[0].equals(tag[2])) {
					dati.add("$VALUE," + unisci(campi));
				} else if (campi[0].equals(tag[3])) {
					giri.add("$IR," + campi[1] + ",");
				}
			}
			scriviSessione(out, sessione, settaggi, dati, giri, formatoData);
		} finally {
			in.close();
			out.close();
		}
		Files.move(nuovo.toPath(), originale.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static String unisci(String[] campi) {
		StringBuilder s = new StringBuilder(campi[1]);
		for (int i = 2; i < campi.length; i++) {
			s.append(',').append(campi[i]);
		}
		return s.toString();
	}

	private static void scriviSessione(PrintWriter out, String[] sessione, List<String> settaggi,
			List<String> dati, List<String> giri, String formatoData) throws IOException {
		if (sessione == null) {
			return;
		}
		out.println("$NEW SESSION");
		out.println("$PILOTA," + (sessione.length > 1 ? sessione[1] : "") + ",");
		out.println("$TIPO,1,");
		if (settaggi.size() > 0) {
			// i settaggi passano da un file .cfg, letto come lo legge la finestra dei settaggi
			File cfg = File.createTempFile("settaggiScaricati", ".cfg");
			PrintWriter p = new PrintWriter(new FileWriter(cfg));
			for (String s : settaggi) {
				p.println(s);
			}
			p.close();
			DanasSessionSettings ds = new DanasSessionSettings();
			ds.setSettingsFileName(cfg.getAbsolutePath());
			ds.refreshSettings();
			out.println(ds.exportLineSettings());
			cfg.delete();
		}
		if (sessione.length > 2 && sessione[2].trim().length() > 0) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(formatoData);
				f.setLenient(false);
				out.println("$DATE," + new SimpleDateFormat("ddMMyy").format(f.parse(sessione[2].trim())));
			} catch (ParseException e) {
				System.err.println("Data non valida: " + sessione[2]);
			}
		}
		for (String s : dati) {
			out.println(s);
		}
		out.println("$CHECK,");
		for (String s : giri) {
			out.println(s);
		}
		settaggi.clear();
		dati.clear();
		giri.clear();
	}
}
