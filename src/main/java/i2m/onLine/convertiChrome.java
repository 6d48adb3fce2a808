package i2m.onLine;

/**
 * Convertitore, nel formato delle sessioni, dei file scaricati da una Chrome. Il costruttore
 * riceve il percorso del file; un file già nel formato delle sessioni resta com'è.
 */
public class convertiChrome {

	private String percorso;

	public convertiChrome(String percorso) {
		this.percorso = percorso;
	}
}
