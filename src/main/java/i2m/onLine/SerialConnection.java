package i2m.onLine;

import i2m.DanasPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Connessione a una porta seriale, identificata dal suo nome (il percorso del dispositivo), con
 * jSerialComm: 115200 baud, 8 bit, nessuna parità, 1 bit di stop.
 *
 * Protocollo con i registratori: righe ASCII; ogni richiesta finisce con "\r", ogni risposta con
 * "\r", "\n" o entrambi. Una risposta di più righe si chiude con la riga "$END".
 * <ul>
 * <li>"q": risponde "Ready" (la stretta di mano di ogni finestra).</li>
 * <li>"$L": elenco delle sessioni, una riga "$SES,numero,ddmmyy,byte,pilota" per sessione, poi "$END".</li>
 * <li>"$D,n1,n2,...": le sessioni scelte nel formato DasyX (vedi ConvertiDasyX), poi "$END".</li>
 * <li>"$O": manda in continuo le righe "$GPS" e "$VALUE" di una sessione, al ritmo dei loro tempi.</li>
 * <li>"$A": manda in continuo le frasi "$TPMS,id,n,tensione,temperatura,pressione" dei sensori.</li>
 * <li>"$E": ferma l'invio continuo ("$O" o "$A").</li>
 * <li>"$S": i settaggi, una riga "I,CHIAVE=valore" per chiave dei file .cfg, poi "$END".</li>
 * <li>"I,CHIAVE=valore": scrive un settaggio; risponde "OK".</li>
 * <li>"$C": i circuiti, una riga "$CIR,nome,lat,lon,verso[,lat,lon,verso]..." per circuito (prima il
 * traguardo, poi gli split; lat e lon in gradi per 600000, verso in gradi, -1 se non dato), poi "$END".</li>
 * <li>"$CC": cancella i circuiti; "$CIR,...": aggiunge un circuito. Rispondono "OK".</li>
 * <li>"$F,byte": inizia un firmware di quella dimensione; "$B,n,esadecimale": il blocco n (da 0);
 * "$FE": fine. Rispondono "OK", "OK,n" e "$CRC,crc32 esadecimale,byte ricevuti".</li>
 * </ul>
 * Via TCP la Chrome Plus/Pro risponde a "q", "$L" e "$D" come sopra, ma manda le sessioni nella
 * forma della Chrome (vedi convertiChrome).
 */
public class SerialConnection {

	private String nomePorta;
	private int timeOut;
	private SerialPort porta;
	/** Bytes ricevuti che non formano ancora una riga intera. */
	private StringBuilder ricevuti = new StringBuilder();

	public SerialConnection(String nomePorta) {
		this.nomePorta = nomePorta;
	}

	/**
	 * Elenca le porte seriali della macchina, più la porta salvata nelle preferenze se il suo
	 * percorso esiste (così una porta scelta a mano, anche un pty, compare nell'elenco).
	 */
	public static List<String> getAvailablePorts() {
		List<String> porte = new ArrayList<String>();
		for (SerialPort p : SerialPort.getCommPorts()) {
			porte.add(p.getSystemPortPath());
		}
		String salvata = DanasPreferences.getPrefCom();
		if (salvata != null && new File(salvata).exists() && !porte.contains(salvata)) {
			porte.add(salvata);
		}
		return porte;
	}

	/**
	 * Apre la porta, provando fino a tentativi volte.
	 */
	public void open(int tentativi) throws IOException {
		try {
			porta = SerialPort.getCommPort(nomePorta);
		} catch (RuntimeException e) {
			throw new IOException("Porta inesistente: " + nomePorta, e);
		}
		porta.setComPortParameters(115200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		for (int i = 0; i < tentativi; i++) {
			if (porta.openPort()) {
				return;
			}
		}
		throw new IOException("Impossibile aprire la porta " + nomePorta);
	}

	/**
	 * Scarta quello che è in attesa di essere letto.
	 */
	public void clear() {
		ricevuti.setLength(0);
		int n = porta.bytesAvailable();
		if (n > 0) {
			porta.readBytes(new byte[n], n);
		}
	}

	public void setTimeOut(int millisecondi) {
		timeOut = millisecondi;
	}

	public void write(String testo) throws IOException {
		byte[] b = testo.getBytes("ISO-8859-1");
		if (porta == null || porta.writeBytes(b, b.length) != b.length) {
			throw new IOException("Scrittura non riuscita su " + nomePorta);
		}
	}

	/**
	 * La riga seguente senza il suo fine riga (le righe vuote sono saltate), null se non arriva
	 * entro il time-out.
	 */
	public String readLine() throws IOException {
		long fine = System.currentTimeMillis() + timeOut;
		String riga = rigaCompleta();
		while (riga == null) {
			long resta = fine - System.currentTimeMillis();
			if (resta <= 0) {
				return null;
			}
			porta.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, (int) resta, 0);
			byte[] b = new byte[1024];
			int n = porta.readBytes(b, b.length);
			if (n < 0) {
				throw new IOException("Errore di lettura su " + nomePorta);
			}
			ricevuti.append(new String(b, 0, n, "ISO-8859-1"));
			riga = rigaCompleta();
		}
		return riga;
	}

	/**
	 * Una riga già ricevuta per intero, altrimenti null subito.
	 */
	public String readLineTPMS() throws IOException {
		int n = porta.bytesAvailable();
		if (n < 0) {
			throw new IOException("Errore sulla porta " + nomePorta);
		}
		if (n > 0) {
			byte[] b = new byte[n];
			n = porta.readBytes(b, n);
			if (n > 0) {
				ricevuti.append(new String(b, 0, n, "ISO-8859-1"));
			}
		}
		return rigaCompleta();
	}

	/**
	 * closePort scarta quello che non è ancora uscito: prima lo si lascia uscire (un pty non dice
	 * quanto ne resta, e gli basta un attimo).
	 */
	public void close() throws IOException {
		if (porta != null) {
			try {
				for (int i = 0; i < 200 && porta.bytesAwaitingWrite() > 0; i++) {
					Thread.sleep(10);
				}
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			porta.closePort();
		}
	}

	/**
	 * La stretta di mano: manda "q" e aspetta "Ready" (fino a 3 s).
	 */
	public boolean pronto() throws IOException {
		clear();
		setTimeOut(3000);
		write("q\r");
		String risposta = readLine();
		return risposta != null && risposta.startsWith("Ready");
	}

	/**
	 * Manda una richiesta e ne dà la risposta di una riga; IOException se non arriva.
	 */
	public String domanda(String richiesta) throws IOException {
		write(richiesta + "\r");
		String risposta = readLine();
		if (risposta == null)
			throw new IOException("Nessuna risposta a " + richiesta);
		return risposta;
	}

	/**
	 * Manda una richiesta e ne dà le righe di risposta fino a "$END" esclusa.
	 */
	public List<String> elenco(String richiesta) throws IOException {
		write(richiesta + "\r");
		List<String> righe = new ArrayList<String>();
		for (String r = readLine(); r == null || !r.startsWith("$END"); r = readLine()) {
			if (r == null)
				throw new IOException("Risposta interrotta a " + richiesta);
			righe.add(r);
		}
		return righe;
	}

	/**
	 * Toglie dai bytes ricevuti la prima riga non vuota terminata, se c'è.
	 */
	private String rigaCompleta() {
		while (true) {
			int i = 0;
			while (i < ricevuti.length() && ricevuti.charAt(i) != '\r' && ricevuti.charAt(i) != '\n') {
				i++;
			}
			if (i == ricevuti.length()) {
				return null;
			}
			String riga = ricevuti.substring(0, i);
			ricevuti.delete(0, i + 1);
			if (riga.length() > 0) {
				return riga;
			}
		}
	}
}
