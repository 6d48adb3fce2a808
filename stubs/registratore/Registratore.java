package registratore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the data loggers (DasyX, miniLAP) and the TPMS receiver on the other end of a serial
 * line, which cannot be had here. It serves a session file over a pseudo-terminal made by socat:
 *
 * <pre>
 * socat -d -d pty,raw,echo=0,link=DIR/A pty,raw,echo=0,link=DIR/B &amp;
 * java -cp target/classes registratore.Registratore DIR/B sessioni.dat [tpms.txt]
 * </pre>
 *
 * and the program opens DIR/A. It answers the requests written in i2m.onLine.SerialConnection's
 * comment, one method per request: a request is its first comma-separated field, looked up in the
 * table the constructor fills; a new request is a method taking the fields and one line there.
 * Answers go out with manda, one line each; a continuous stream runs through avvia and stops on
 * "$E". tpms.txt holds one sensor per line, "id,bar,°C,volt".
 *
 * <pre>
 * java -cp target/classes registratore.Registratore --forme sessioni.dat DIR
 * </pre>
 *
 * writes the session file in the three logger forms: DIR/dasy6.txt (Dasy6 USB stick),
 * DIR/chrome.txt (Chrome memory card) and DIR/dasyx.txt (DasyX download).
 */
public class Registratore {

	/** The .cfg keys, in the order of the values of a session file's $SETTAGGI line. */
	static final String[] CHIAVI = { "VELOC1_CIRC", "VELOC1_PIGN", "VELOC1_CORO", "VELOC2_CIRC", "VELOC2_PIGN",
			"VELOC2_CORO", "ANALOG1_NAM", "ANALOG1_MIN", "ANALOG1_MAX", "ANALOG2_NAM", "ANALOG2_MIN", "ANALOG2_MAX",
			"ANALOG3_NAM", "ANALOG3_MIN", "ANALOG3_MAX", "ANALOG4_NAM", "ANALOG4_MIN", "ANALOG4_MAX", "ANALOG5_NAM",
			"ANALOG5_MIN", "ANALOG5_MAX", "ANALOG6_NAM", "ANALOG6_MIN", "ANALOG6_MAX", "ANALOG7_NAM", "ANALOG7_MIN",
			"ANALOG7_MAX", "ANALOG8_NAM", "ANALOG8_MIN", "ANALOG8_MAX", "ANALOG9_NAM", "ANALOG9_MIN", "ANALOG9_MAX",
			"ANALOG10_NAM", "ANALOG10_MIN", "ANALOG10_MAX", "ANALOG11_NAM", "ANALOG11_MIN", "ANALOG11_MAX",
			"ANALOG12_NAM", "ANALOG12_MIN", "ANALOG12_MAX", "GEARS1", "GEARS2", "GEARS3", "GEARS4", "GEARS5", "GEARS6",
			"TIPO_SENSORE_ACQUA" };

	/** A logger's file form: first line, field separator, session/GPS/value/lap tags, date pattern. */
	static class Forma {
		final String nome, separatore, data;
		final String[] tag;

		Forma(String nome, String separatore, String data, String... tag) {
			this.nome = nome;
			this.separatore = separatore;
			this.data = data;
			this.tag = tag;
		}
	}

	static final Forma DASYX = new Forma("DasyX", ",", "ddMMyy", "S", "G", "V", "L");
	static final Forma DASY6 = new Forma("Dasy6", ";", "dd/MM/yy", "SESSIONE", "GPS", "VAL", "GIRO");
	static final Forma CHROME = new Forma("Chrome", "\t", "yyyy-MM-dd", "PILOTA", "POS", "DATI", "GIRO");

	/** One session of the served file. */
	static class Sessione {
		String pilota = "", data = "";
		String[] settaggi = new String[0];
		List<String> gps = new ArrayList<String>();
		List<String> valori = new ArrayList<String>();
		List<String> giri = new ArrayList<String>();
	}

	/** A request's answer, given the request's fields. */
	interface Richiesta {
		void esegui(String[] campi) throws Exception;
	}

	private final List<Sessione> sessioni;
	private final List<String[]> sensori = new ArrayList<String[]>();
	private final Map<String, Richiesta> richieste = new HashMap<String, Richiesta>();
	private OutputStream uscita;
	private volatile Thread invio;

	Registratore(List<Sessione> sessioni) {
		this.sessioni = sessioni;
		richieste.put("q", this::pronto);
		richieste.put("$L", this::elenco);
		richieste.put("$D", this::scarica);
		richieste.put("$O", this::online);
		richieste.put("$A", this::tpms);
		richieste.put("$E", this::ferma);
		aggiungiRichieste();
	}

	public static void main(String[] args) throws Exception {
		if (args[0].equals("--rete")) {
			new Registratore(leggiSessioni(new File(args[2]))).serviRete(Integer.parseInt(args[1]));
			return;
		}
		if (args[0].equals("--forme")) {
			List<Sessione> s = leggiSessioni(new File(args[1]));
			scriviForma(s, DASY6, new File(args[2], "dasy6.txt"));
			scriviForma(s, CHROME, new File(args[2], "chrome.txt"));
			scriviForma(s, DASYX, new File(args[2], "dasyx.txt"));
			return;
		}
		Registratore r = new Registratore(leggiSessioni(new File(args[1])));
		if (args.length > 2)
			r.leggiSensori(new File(args[2]));
		r.servi(args[0]);
	}

	/** Reads requests from the line and answers them, until the line closes. */
	void servi(String porta) throws Exception {
		InputStream ingresso = new FileInputStream(porta);
		uscita = new FileOutputStream(porta);
		System.out.println("pronto su " + porta);
		StringBuilder riga = new StringBuilder();
		int c;
		while ((c = ingresso.read()) >= 0) {
			if (c != '\r' && c != '\n') {
				riga.append((char) c);
				continue;
			}
			String[] campi = riga.toString().trim().split(",");
			riga.setLength(0);
			Richiesta r = richieste.get(campi[0]);
			if (r != null)
				r.esegui(campi);
			else if (campi[0].length() > 0)
				System.err.println("Registratore: richiesta sconosciuta " + campi[0]);
		}
	}

	synchronized void manda(String riga) throws IOException {
		uscita.write((riga + "\r\n").getBytes("ISO-8859-1"));
		uscita.flush();
	}

	/** A line of a stream; none once $E has stopped it, also after a write held up by a full line. */
	void mandaFlusso(String riga) throws IOException, InterruptedException {
		if (Thread.interrupted())
			throw new InterruptedException();
		manda(riga);
	}

	/** q: the handshake. */
	void pronto(String[] campi) throws IOException {
		manda("Ready");
	}

	/** $L: one line per session, number, date, size of its DasyX form, pilot; then $END. */
	void elenco(String[] campi) throws IOException {
		for (int i = 0; i < sessioni.size(); i++) {
			Sessione s = sessioni.get(i);
			int byte_ = 0;
			for (String r : righe(s, DASYX))
				byte_ += r.length() + 2;
			manda("$SES," + (i + 1) + "," + s.data + "," + byte_ + "," + s.pilota);
		}
		manda("$END");
	}

	/** $D,n1,n2,...: the chosen sessions in the DasyX form; then $END. */
	void scarica(String[] campi) throws IOException {
		manda(DASYX.nome);
		for (int i = 1; i < campi.length; i++)
			for (String r : righe(sessioni.get(Integer.parseInt(campi[i].trim()) - 1), DASYX))
				manda(r);
		manda("$END");
	}

	/** $O[,n]: the $GPS and $VALUE lines of session n (1 by default) at the pace of their times, looping. */
	void online(String[] campi) {
		Sessione s = sessioni.get(campi.length > 1 ? Integer.parseInt(campi[1].trim()) - 1 : 0);
		List<String> righe = new ArrayList<String>(s.gps);
		righe.addAll(s.valori);
		righe.sort((a, b) -> Double.compare(tempo(a), tempo(b)));
		avvia(() -> {
			while (true) {
				long inizio = System.currentTimeMillis();
				double t0 = tempo(righe.get(0));
				for (String r : righe) {
					long attesa = inizio + (long) ((tempo(r) - t0) * 10) - System.currentTimeMillis();
					if (attesa > 0)
						Thread.sleep(attesa);
					mandaFlusso(r);
				}
				Thread.sleep(100);
			}
		});
	}

	/** $A: one $TPMS frame per sensor every 0.5 s, converted back as TPMSDialog converts them. */
	void tpms(String[] campi) {
		avvia(() -> {
			while (true) {
				for (String[] c : sensori) {
					double bar = Double.parseDouble(c[1]);
					long temp = Math.round(Double.parseDouble(c[2])) + 55;
					long press = Math.round(((bar + 1) * 100 - 98.624) / 1.376);
					mandaFlusso("$TPMS," + c[0].trim() + ",0," + Math.round(Double.parseDouble(c[3])) + "," + temp + "," + press);
				}
				Thread.sleep(500);
			}
		});
	}

	/** $E: stops what $O or $A started. */
	void ferma(String[] campi) throws InterruptedException {
		Thread t = invio;
		invio = null;
		if (t != null) {
			t.interrupt();
			t.join(1000);
		}
	}

	interface Invio {
		void esegui() throws Exception;
	}

	/** Starts a stream in place of the one running, if any. */
	private void avvia(Invio lavoro) {
		try {
			ferma(null);
		} catch (InterruptedException e) {
			return;
		}
		Thread t = new Thread(() -> {
			try {
				lavoro.esegui();
			} catch (InterruptedException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		invio = t;
		t.start();
	}

	private static double tempo(String riga) {
		return Double.parseDouble(riga.split(",")[1].trim());
	}

	private void leggiSensori(File f) throws IOException {
		for (String r : leggiRighe(f))
			if (r.trim().length() > 0)
				sensori.add(r.split(","));
	}

	/** The sessions of a session file: pilot, date, settings values, GPS and value lines, lap beacons. */
	static List<Sessione> leggiSessioni(File f) throws IOException {
		List<Sessione> elenco = new ArrayList<Sessione>();
		Sessione s = null;
		for (String r : leggiRighe(f)) {
			if (r.startsWith("$NEW SESSION"))
				elenco.add(s = new Sessione());
			else if (s == null)
				continue;
			else if (r.startsWith("$PILOTA,"))
				s.pilota = r.substring(8).replaceAll(",$", "");
			else if (r.startsWith("$DATE,"))
				s.data = r.substring(6).trim();
			else if (r.startsWith("$SETTAGGI,"))
				s.settaggi = r.substring(10).split(",");
			else if (r.startsWith("$GPS,"))
				s.gps.add(r);
			else if (r.startsWith("$VALUE,"))
				s.valori.add(r);
			else if (r.startsWith("$IR,"))
				s.giri.add(r.split(",")[1].trim());
		}
		return elenco;
	}

	/** A session in a logger's form, without the form's first line. */
	static List<String> righe(Sessione s, Forma f) {
		List<String> righe = new ArrayList<String>();
		String data = s.data;
		try {
			if (data.length() > 0)
				data = new SimpleDateFormat(f.data, Locale.ROOT).format(new SimpleDateFormat("ddMMyy").parse(data));
		} catch (java.text.ParseException e) {
			data = "";
		}
		righe.add(f.tag[0] + f.separatore + s.pilota.replace(f.separatore, " ") + f.separatore + data);
		for (int k = 0; k < s.settaggi.length && k < CHIAVI.length; k++)
			righe.add("I," + CHIAVI[k] + "=" + s.settaggi[k]);
		for (String r : s.gps)
			righe.add(f.tag[1] + f.separatore + r.substring(5).replace(",", f.separatore));
		for (String r : s.valori)
			righe.add(f.tag[2] + f.separatore + r.substring(7).replace(",", f.separatore));
		for (String t : s.giri)
			righe.add(f.tag[3] + f.separatore + t);
		return righe;
	}

	static void scriviForma(List<Sessione> sessioni, Forma f, File file) throws IOException {
		PrintWriter out = new PrintWriter(file, "ISO-8859-1");
		out.println(f.nome);
		for (Sessione s : sessioni)
			for (String r : righe(s, f))
				out.println(r);
		out.close();
	}

	private static List<String> leggiRighe(File f) throws IOException {
		List<String> righe = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new FileReader(f));
		for (String r; (r = in.readLine()) != null;)
			righe.add(r);
		in.close();
		return righe;
	}

	// Settings, circuits and firmware, and the Chrome Plus/Pro on TCP.

	/** The settings written to the logger, at first those of the first served session. */
	private String[] settaggi;
	private final List<String> circuiti = new ArrayList<String>();
	private java.io.ByteArrayOutputStream firmware = new java.io.ByteArrayOutputStream();

	private void aggiungiRichieste() {
		richieste.put("$S", this::leggiSettaggi);
		richieste.put("I", this::scriviSettaggio);
		richieste.put("$C", this::elencoCircuiti);
		richieste.put("$CC", c -> {
			circuiti.clear();
			manda("OK");
		});
		richieste.put("$CIR", c -> {
			circuiti.add(String.join(",", c));
			manda("OK");
		});
		richieste.put("$F", c -> {
			firmware = new java.io.ByteArrayOutputStream();
			manda("OK");
		});
		richieste.put("$B", this::bloccoFirmware);
		richieste.put("$FE", this::fineFirmware);
	}

	private String[] settaggi() {
		if (settaggi == null) {
			settaggi = new String[CHIAVI.length];
			String[] primi = sessioni.isEmpty() ? new String[0] : sessioni.get(0).settaggi;
			for (int k = 0; k < CHIAVI.length; k++)
				settaggi[k] = k < primi.length ? primi[k] : "0";
		}
		return settaggi;
	}

	/** $S: one I,KEY=value line per key, then $END. */
	void leggiSettaggi(String[] campi) throws IOException {
		for (int k = 0; k < CHIAVI.length; k++)
			manda("I," + CHIAVI[k] + "=" + settaggi()[k]);
		manda("$END");
	}

	/** I,KEY=value: keeps the value, also for the sessions of later downloads; OK, or ERR for an unknown key. */
	void scriviSettaggio(String[] campi) throws IOException {
		String riga = String.join(",", campi);
		int uguale = riga.indexOf('=');
		String chiave = uguale > 2 ? riga.substring(2, uguale) : "";
		for (int k = 0; k < CHIAVI.length; k++)
			if (CHIAVI[k].equals(chiave)) {
				settaggi()[k] = riga.substring(uguale + 1);
				for (Sessione s : sessioni)
					s.settaggi = settaggi.clone();
				manda("OK");
				return;
			}
		manda("ERR");
	}

	/** $C: the circuits written, one $CIR line each, then $END. */
	void elencoCircuiti(String[] campi) throws IOException {
		for (String c : circuiti)
			manda(c);
		manda("$END");
	}

	/** $B,n,hex: block n of the firmware image. */
	void bloccoFirmware(String[] campi) throws IOException {
		String hex = campi.length > 2 ? campi[2] : "";
		for (int i = 0; i + 1 < hex.length(); i += 2)
			firmware.write(Integer.parseInt(hex.substring(i, i + 2), 16));
		manda("OK," + campi[1]);
	}

	/** $FE: the CRC-32 and size of the image received. */
	void fineFirmware(String[] campi) throws IOException {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(firmware.toByteArray());
		manda("$CRC," + Long.toHexString(crc.getValue()) + "," + firmware.size());
	}

	/**
	 * The Chrome Plus/Pro on the network: on TCP port porta, one client at a time, answers q, $L and
	 * $D,n1,n2,... as on the serial line, the sessions in the Chrome form.
	 */
	void serviRete(int porta) throws IOException {
		java.net.ServerSocket server = new java.net.ServerSocket(porta);
		System.out.println("Registratore: Chrome in rete su " + server.getLocalPort());
		while (true) {
			try (java.net.Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new java.io.InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), "ISO-8859-1"));
				for (String r; (r = in.readLine()) != null;) {
					String[] campi = r.trim().split(",");
					if (campi[0].equals("q"))
						out.print("Ready\r\n");
					else if (campi[0].equals("$L")) {
						for (int i = 0; i < sessioni.size(); i++) {
							int byte_ = 0;
							for (String riga : righe(sessioni.get(i), CHROME))
								byte_ += riga.length() + 2;
							out.print("$SES," + (i + 1) + "," + sessioni.get(i).data + "," + byte_ + ","
									+ sessioni.get(i).pilota + "\r\n");
						}
						out.print("$END\r\n");
					} else if (campi[0].equals("$D")) {
						out.print(CHROME.nome + "\r\n");
						for (int i = 1; i < campi.length; i++)
							for (String riga : righe(sessioni.get(Integer.parseInt(campi[i].trim()) - 1), CHROME))
								out.print(riga + "\r\n");
						out.print("$END\r\n");
					}
					out.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
