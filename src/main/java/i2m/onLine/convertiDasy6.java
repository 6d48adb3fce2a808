package i2m.onLine;

import java.io.IOException;

/**
 * Convertitore, nel formato delle sessioni, dei file scaricati da una Dasy6. Il costruttore
 * riceve il percorso del file; un file già nel formato delle sessioni resta com'è.
 *
 * Formato Dasy6 (il file della chiavetta USB, campi separati da punto e virgola):
 * <pre>
 * Dasy6
 * SESSIONE;pilota;dd/mm/yy        una riga per sessione
 * I,CHIAVE=valore                 i settaggi della sessione, chiavi dei file .cfg
 * GPS;tempo;ora;lat;lon;velocità;direzione;altitudine
 * VAL;tempo;ant;post;vel1;vel2;giri;temp;termocoppia[;...]
 * GIRO;tempo
 * </pre>
 * I numeri sono quelli del formato delle sessioni (tempi in 1/100 s).
 */
public class convertiDasy6 {

	private String percorso;

	public convertiDasy6(String percorso) throws IOException {
		this.percorso = percorso;
		ConvertiDasyX.converti(percorso, "Dasy6", ";", new String[] { "SESSIONE", "GPS", "VAL", "GIRO" }, "dd/MM/yy");
	}

	/**
	 * Dice se il file è nel formato Dasy6 (da convertire).
	 */
	public static boolean isFileDasy6(String percorso) throws IOException {
		return ConvertiDasyX.isForma(percorso, "Dasy6");
	}
}
