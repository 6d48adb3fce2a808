package i2m.onLine;

/**
 * Convertitore, nel formato delle sessioni, dei file scaricati da una DasyX. Il costruttore
 * riceve il percorso del file; un file già nel formato delle sessioni resta com'è.
 */
public class ConvertiDasyX {

	private String percorso;

	public ConvertiDasyX(String percorso) {
		this.percorso = percorso;
	}
}
