package i2m.DataStructure.danasDataStructure;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * One reading of a session file for DanasParser, in the record layout DanasParser describes.
 * It either loads the sessions (all, or those at chosen positions in the file) into the data
 * structure, or only reads their headers for a dialog that lists them. A load reports its
 * progress through DanasDataStructure.setPercentualeApertura and stops when terminate is set;
 * the sessions read completely before that stay loaded.
 */
public class DanasParserTask {

	/** Set by the Cancel of the "Loading..." monitor: the load in progress stops. */
	public static volatile boolean terminate = false;

	/** Position of heart rate and TPMS word in the slot numbering of the optional fields. */
	private static final int BATTITO = 14;
	private static final int TPMS = 15;
	/** Optional fields of $VALUE in written order: analogs 1, 2, 5..13 with heart rate and TPMS. */
	private static final int[] BASE = { 1, 2, 5, 6, 7, 8 };
	private static final int[] CODA = { 9, 10, 11, BATTITO, 12, 13, TPMS };
	private static final int[] CODA_ANALOGICI = { 10, 11, BATTITO, 12, 13 };

	private DanasDataStructure ds;
	private File file;
	private Collection<Integer> scelte;
	private boolean soloIntestazioni;
	private Vector<DanasSession> sessioniLette = new Vector<DanasSession>();

	private DanasSession sessione;
	private Color colore;
	private boolean attesaSettaggi;
	private boolean settaggiLetti;
	private List<double[]> opzionali = new ArrayList<double[]>();
	private int valoriInterpolati;
	private DanasValueData ultimoValore;

	/**
	 * scelte: 1-based positions of the sessions to load, null for all. soloIntestazioni: read
	 * only pilot, type, date, video, notes and IR beacons, and add nothing to ds.
	 */
	DanasParserTask(DanasDataStructure ds, File f, Collection<Integer> scelte, boolean soloIntestazioni) {
		this.ds = ds;
		file = f;
		this.scelte = scelte;
		this.soloIntestazioni = soloIntestazioni;
	}

	/**
	 * Sessions read: the loaded ones, or the headers in soloIntestazioni mode.
	 */
	Vector<DanasSession> getSessioniLette() {
		return sessioniLette;
	}

	void esegui() {
		if (!soloIntestazioni) {
			terminate = false;
			ds.setPercentualeApertura(0);
		}
		long lunghezza = file.length();
		long letti = 0;
		int percentuale = 0;
		int posizione = 0;
		boolean interrotto = false;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String linea;
			while ((linea = br.readLine()) != null) {
				if (!soloIntestazioni) {
					if (terminate) {
						interrotto = true;
						break;
					}
					letti += linea.length() + 1;
					if (lunghezza > 0) {
						int nuova = (int) Math.min(99, letti * 100 / lunghezza);
						if (nuova != percentuale) {
							percentuale = nuova;
							ds.setPercentualeApertura(percentuale);
						}
					}
				}
				if (linea.startsWith("$NEW SESSION")) {
					chiudiSessione();
					posizione++;
					if (scelte == null || scelte.contains(posizione))
						apriSessione(posizione);
					continue;
				}
				// Records before the first session ($TIPO, $BEST, $DIST) describe the whole file.
				if (sessione == null)
					continue;
				try {
					leggiRecord(linea);
				} catch (RuntimeException e) {
					System.err.println("DanasParser: riga non valida in " + file.getName() + ": " + linea);
				}
			}
			if (!interrotto)
				chiudiSessione();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		sessione = null;
		if (!soloIntestazioni) {
			selezionaSessioniAperte();
			ds.setPercentualeApertura(100);
		}
	}

	private void apriSessione(int posizione) {
		sessione = new DanasSession();
		sessione.setFilename(file.getName());
		sessione.setFilePosition(posizione);
		colore = null;
		attesaSettaggi = false;
		settaggiLetti = false;
		opzionali.clear();
		valoriInterpolati = 0;
		ultimoValore = null;
	}

	private void leggiRecord(String linea) {
		if (attesaSettaggi || linea.startsWith("$SETTAGGI,")) {
			// The line after the session's $TIPO is the settings line ("$SETTAGGI,..."), unless
			// the file has none.
			boolean settaggi = linea.startsWith("$SETTAGGI,") || !isRecordNoto(linea);
			attesaSettaggi = false;
			if (settaggi) {
				if (!soloIntestazioni && linea.length() > 0) {
					sessione.getSessionSettings().importLineSettings(linea);
					settaggiLetti = true;
				}
				return;
			}
		}
		if (linea.startsWith("$PILOTA,")) {
			String pilota = linea.substring(8);
			if (pilota.endsWith(","))
				pilota = pilota.substring(0, pilota.length() - 1);
			sessione.setPilota(pilota);
		} else if (linea.startsWith("$TIPO,")) {
			sessione.setTipo(Integer.parseInt(linea.split(",")[1].trim()));
			attesaSettaggi = true;
		} else if (linea.startsWith("$DATE,")) {
			leggiData(linea.substring(6).trim());
		} else if (linea.startsWith("$VIDEO,")) {
			sessione.setVideoFilename(linea.substring(7));
		} else if (linea.startsWith("$SESSION_COLOR,")) {
			String c = linea.substring(15).trim();
			colore = new Color(Integer.parseInt(c.substring(0, 3)), Integer.parseInt(c.substring(3, 6)),
					Integer.parseInt(c.substring(6, 9)));
		} else if (linea.startsWith("$NOTE,")) {
			sessione.setNotes(linea.substring(6).replace('#', '\n'));
		} else if (linea.startsWith("$FORMULE,")) {
			String[] formule = linea.substring(9).split(";", -1);
			for (int i = 0; i < 10 && i < formule.length; i++)
				sessione.setFormulaMath(formule[i], i);
		} else if (linea.startsWith("$IR,")) {
			sessione.getAllIRData().add(new DanasIRData(Double.parseDouble(linea.split(",")[1].trim())));
		} else if (soloIntestazioni) {
			return;
		} else if (linea.startsWith("$GPS,")) {
			leggiGPS(linea);
		} else if (linea.startsWith("$VALUE,")) {
			leggiValore(linea);
		} else if (linea.startsWith("$INTER,")) {
			leggiInterpolati(linea);
		} else if (linea.startsWith("$MATH,")) {
			String[] campi = linea.split(",");
			for (int k = 0; k < 10 && k + 1 < campi.length; k++)
				ultimoValore.setMath(Double.parseDouble(campi[k + 1]), k);
		}
	}

	private static boolean isRecordNoto(String linea) {
		return linea.startsWith("$PILOTA,") || linea.startsWith("$TIPO,") || linea.startsWith("$DATE,")
				|| linea.startsWith("$VIDEO,") || linea.startsWith("$SESSION_COLOR,") || linea.startsWith("$NOTE,")
				|| linea.startsWith("$FORMULE,") || linea.startsWith("$GPS,") || linea.startsWith("$VALUE,")
				|| linea.startsWith("$INTER,") || linea.startsWith("$MATH,") || linea.startsWith("$CHECK,")
				|| linea.startsWith("$IR,");
	}

	/**
	 * ddmmyy as written by the save (year - 2000, negative before 2000).
	 */
	@SuppressWarnings("deprecation")
	private void leggiData(String data) {
		int giorno = Integer.parseInt(data.substring(0, 2));
		int mese = Integer.parseInt(data.substring(2, 4));
		int anno = Integer.parseInt(data.substring(4));
		sessione.setDate(new Date(anno + 100, mese - 1, giorno));
	}

	private void leggiGPS(String linea) {
		String[] campi = linea.split(",", -1);
		double telemetria = Double.parseDouble(campi[1].trim());
		String oraGps = campi.length > 2 ? campi[2].trim() : "";
		double lat = leggiNumero(campi, 3);
		double lon = leggiNumero(campi, 4);
		double velocita = leggiNumero(campi, 5);
		double altitudine = leggiNumero(campi, 7);
		sessione.getAllGpsData().add(new DanasGPSData(linea, telemetria, oraGps, lat, lon, velocita, altitudine));
	}

	private static double leggiNumero(String[] campi, int i) {
		if (i >= campi.length || campi[i].trim().length() == 0)
			return 0;
		return Double.parseDouble(campi[i].trim());
	}

	private void leggiValore(String linea) {
		String[] campi = linea.split(",");
		DanasValueData v = new DanasValueData(Double.parseDouble(campi[1]), Double.parseDouble(campi[2]),
				Double.parseDouble(campi[3]), Double.parseDouble(campi[4]), Double.parseDouble(campi[5]),
				Double.parseDouble(campi[6]), Double.parseDouble(campi[7]), Double.parseDouble(campi[8]));
		double[] campiOpzionali = new double[Math.max(0, campi.length - 9)];
		for (int i = 0; i < campiOpzionali.length; i++)
			campiOpzionali[i] = Double.parseDouble(campi[9 + i]);
		sessione.getAllValueData().add(v);
		opzionali.add(campiOpzionali);
		ultimoValore = v;
	}

	/**
	 * $INTER,f, then f-1 pairs of interpolated analog 2 and 3, then f pairs of their derivatives.
	 */
	private void leggiInterpolati(String linea) {
		String[] campi = linea.split(",");
		int fattore = Integer.parseInt(campi[1].trim());
		double[] a2 = new double[fattore - 1];
		double[] a3 = new double[fattore - 1];
		double[] d2 = new double[fattore];
		double[] d3 = new double[fattore];
		int j = 2;
		for (int k = 0; k < fattore - 1; k++) {
			a2[k] = Double.parseDouble(campi[j++]);
			a3[k] = Double.parseDouble(campi[j++]);
		}
		for (int k = 0; k < fattore; k++) {
			d2[k] = Double.parseDouble(campi[j++]);
			d3[k] = Double.parseDouble(campi[j++]);
		}
		ultimoValore.setAnalogInterpolati(a2, 2);
		ultimoValore.setAnalogInterpolati(a3, 3);
		ultimoValore.setdAnalogInterpolati(d2, 2);
		ultimoValore.setdAnalogInterpolati(d3, 3);
		sessione.setFattoreInterpolazione(fattore);
		valoriInterpolati++;
	}

	private void chiudiSessione() {
		if (sessione == null)
			return;
		DanasSession s = sessione;
		sessione = null;
		if (soloIntestazioni) {
			s.setSessionID(s.getFilePosition());
			sessioniLette.add(s);
			return;
		}
		assegnaOpzionali(s);
		opzionali.clear();
		if (valoriInterpolati > 0 && valoriInterpolati == s.getAllValueData().size())
			s.setInterpolazioneCompleta(true);
		s.setSettaggioInterno(settaggiLetti);

		int id = ds.getNSessions() + 1;
		s.setSessionID(id);
		s.setSessionName("Session" + id);
		s.getSessionSettings().setSessionID(id);
		s.setDanasDataStructure(ds);
		if (colore == null)
			s.setRandomColor();
		ds.addSession(s);
		if (colore != null)
			s.setColor(colore);
		s.createLaps(false);
		sessioniLette.add(s);
	}

	private void selezionaSessioniAperte() {
		if (sessioniLette.size() == 0)
			return;
		if (ds.getApriPrimaSessione())
			sessioniLette.firstElement().select();
		if (ds.getApriUltimaSessione() && !sessioniLette.lastElement().isSelected())
			sessioniLette.lastElement().select();
	}

	/**
	 * The save leaves out the optional fields that are NaN, so a record with fewer than all 13
	 * does not say which ones it holds. It is resolved per session and per field count: up to six
	 * fields are analogs 1, 2, 5, 6, 7, 8 in that order. Beyond six, those six come first and the
	 * others are among multi word, EXT1, EXT2, heart rate, EXT3, EXT4, TPMS word. A column whose
	 * values go above 1023 somewhere in the session can only be a packed word (an analog reading
	 * is 10-bit): the first such column is the multi word, a last one the TPMS word, and the
	 * columns between fill EXT1, EXT2, heart rate, EXT3, EXT4 in order. When the columns fit no
	 * such layout, the fields fill the slots in written order.
	 */
	private void assegnaOpzionali(DanasSession s) {
		Map<Integer, int[]> disposizioni = new HashMap<Integer, int[]>();
		List<DanasValueData> valori = s.getAllValueData();
		for (int i = 0; i < valori.size(); i++) {
			double[] campi = opzionali.get(i);
			int[] slot = disposizioni.get(campi.length);
			if (slot == null) {
				slot = calcolaDisposizione(campi.length);
				disposizioni.put(campi.length, slot);
			}
			DanasValueData v = valori.get(i);
			for (int j = 0; j < slot.length; j++) {
				if (slot[j] == BATTITO)
					v.setBattito(campi[j]);
				else if (slot[j] == TPMS)
					v.setCanaleMultiTpms(campi[j]);
				else
					v.setAnalogs(campi[j], slot[j]);
			}
		}
	}

	private int[] calcolaDisposizione(int n) {
		int[] slot = new int[Math.min(n, BASE.length + CODA.length)];
		int j = 0;
		for (; j < slot.length && j < BASE.length; j++)
			slot[j] = BASE[j];
		int m = slot.length - BASE.length;
		if (m <= 0)
			return slot;
		if (m == CODA.length) {
			for (int k = 0; k < m; k++)
				slot[BASE.length + k] = CODA[k];
			return slot;
		}
		boolean[] impacchettato = new boolean[m];
		int numeroImpacchettati = 0;
		for (int k = 0; k < m; k++) {
			for (double[] campi : opzionali) {
				if (campi.length == n && campi[BASE.length + k] > 1023) {
					impacchettato[k] = true;
					numeroImpacchettati++;
					break;
				}
			}
		}
		int[] coda = null;
		if (numeroImpacchettati == 0 && m <= CODA_ANALOGICI.length) {
			coda = new int[m];
			for (int k = 0; k < m; k++)
				coda[k] = CODA_ANALOGICI[k];
		} else if (numeroImpacchettati == 1 && impacchettato[0]) {
			coda = new int[m];
			coda[0] = 9;
			for (int k = 1; k < m; k++)
				coda[k] = CODA_ANALOGICI[k - 1];
		} else if (numeroImpacchettati == 1 && impacchettato[m - 1]) {
			coda = new int[m];
			for (int k = 0; k < m - 1; k++)
				coda[k] = CODA_ANALOGICI[k];
			coda[m - 1] = TPMS;
		} else if (numeroImpacchettati == 2 && impacchettato[0] && impacchettato[m - 1]) {
			coda = new int[m];
			coda[0] = 9;
			for (int k = 1; k < m - 1; k++)
				coda[k] = CODA_ANALOGICI[k - 1];
			coda[m - 1] = TPMS;
		}
		for (int k = 0; k < m; k++)
			slot[BASE.length + k] = coda != null ? coda[k] : CODA[k];
		return slot;
	}
}
