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
 * </ul>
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

	public void close() throws IOException {
		if (porta != null) {
			porta.closePort();
		}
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
