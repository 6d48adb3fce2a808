package i2m.onLine;

import java.io.IOException;

/**
 * Convertitore, nel formato delle sessioni, dei file scaricati da una Dasy6. Il costruttore
 * riceve il percorso del file; un file già nel formato delle sessioni resta com'è.
 */
public class convertiDasy6 {

	private String percorso;

	public convertiDasy6(String percorso) {
		this.percorso = percorso;
	}

	/**
	 * Dice se il file è nel formato Dasy6 (da convertire).
	 */
	public static boolean isFileDasy6(String percorso) throws IOException {
		return false;
	}
}
