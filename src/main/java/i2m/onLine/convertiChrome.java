package i2m.onLine;

import java.io.IOException;

/**
 * Convertitore, nel formato delle sessioni, dei file scaricati da una Chrome. Il costruttore
 * riceve il percorso del file; un file già nel formato delle sessioni resta com'è.
 *
 * Formato Chrome (il file della scheda di memoria, campi separati da tabulazione):
 * <pre>
 * Chrome
 * PILOTA	pilota	yyyy-mm-dd      una riga per sessione
 * I,CHIAVE=valore                 i settaggi della sessione, chiavi dei file .cfg
 * POS	tempo	ora	lat	lon	velocità	direzione	altitudine
 * DATI	tempo	ant	post	vel1	vel2	giri	temp	termocoppia[	...]
 * GIRO	tempo
 * </pre>
 * I numeri sono quelli del formato delle sessioni (tempi in 1/100 s).
 */
public class convertiChrome {

	private String percorso;

	public convertiChrome(String percorso) throws IOException {
		this.percorso = percorso;
		ConvertiDasyX.converti(percorso, "Chrome", "\t", new String[] { "PILOTA", "POS", "DATI", "GIRO" }, "yyyy-MM-dd");
	}
}
