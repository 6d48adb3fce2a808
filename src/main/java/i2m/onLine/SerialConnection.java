package i2m.onLine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connessione a una porta seriale, identificata dal suo nome.
 */
public class SerialConnection {

	private String nomePorta;
	private int timeOut;

	public SerialConnection(String nomePorta) {
		this.nomePorta = nomePorta;
	}

	/**
	 * Elenca le porte seriali della macchina: i file di dispositivo /dev/ttyS*, /dev/ttyUSB* e
	 * /dev/ttyACM*. Dove non ce ne sono l'elenco è vuoto.
	 */
	public static List<String> getAvailablePorts() {
		List<String> porte = new ArrayList<String>();
		String[] nomi = new File("/dev").list();
		if (nomi == null) {
			return porte;
		}
		for (String nome : nomi) {
			if (nome.matches("tty(S|USB|ACM)[0-9]+")) {
				porte.add("/dev/" + nome);
			}
		}
		Collections.sort(porte);
		return porte;
	}

	public void open(int tentativi) throws IOException {
	}

	public void clear() {
	}

	public void setTimeOut(int millisecondi) {
		timeOut = millisecondi;
	}

	public void write(String testo) throws IOException {
	}

	public String readLine() throws IOException {
		return null;
	}

	public String readLineTPMS() throws IOException {
		return null;
	}

	public void close() throws IOException {
	}
}
