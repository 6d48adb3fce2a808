package i2m.onLine;

import i2m.DanasPreferences;
import i2m.Language;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Apertura della porta seriale scelta in "Scelta COM..." e stretta di mano con il registratore,
 * per le finestre dei settaggi, dei circuiti, della calibrazione e del firmware.
 */
public class CollegamentoSeriale {

	/**
	 * Apre la porta; UnknownPortException se è null o non si apre.
	 */
	public static SerialConnection apri(String porta) throws UnknownPortException {
		if (porta == null)
			throw new UnknownPortException(porta);
		SerialConnection conn = new SerialConnection(porta);
		try {
			conn.open(5);
		} catch (IOException e) {
			throw new UnknownPortException(porta);
		}
		return conn;
	}

	/**
	 * Apre la porta delle preferenze e fa la stretta di mano. Se qualcosa non va lo dice all'utente,
	 * chiude la porta e dà null.
	 */
	public static SerialConnection collega(Component padre) {
		SerialConnection conn;
		try {
			conn = apri(DanasPreferences.getPrefCom());
		} catch (UnknownPortException e) {
			JOptionPane.showMessageDialog(padre, Language.string("Porta seriale inesistente o non selezionata!"),
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		if (pronto(padre, conn))
			return conn;
		chiudi(conn);
		return null;
	}

	/**
	 * La stretta di mano su una porta aperta; senza "Ready" dice "Impossibile connettersi".
	 */
	public static boolean pronto(Component padre, SerialConnection conn) {
		try {
			if (conn.pronto())
				return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		JOptionPane.showMessageDialog(padre, Language.string("Impossibile connettersi"), Language.string("Attenzione"),
				JOptionPane.WARNING_MESSAGE);
		return false;
	}

	public static void chiudi(SerialConnection conn) {
		try {
			if (conn != null)
				conn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
