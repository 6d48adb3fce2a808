package i2m.DataStructure.danasDataStructure;

import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.MeasuresUtil;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks the values of one channel of a session or of a lap, in time order: one value per GPS fix
 * for the GPS channels (VEL_GPS, dVEL_GPS, ANGLE_GPS, ACC_LAT, ALTITUDE, DELAY, DDS) and one per
 * value sample for the others. With conversion on, the values are in engineering units, as the
 * session gives them; with it off, the channels stored in the samples are given raw. The multi and
 * TPMS channels always give the packed word channel*65535+raw, which the callers decode.
 * It is its own iterator: iterator() starts again from the first value.
 */
public class DanasGenericDataIterator implements Iterable<Double>, Iterator<Double> {

	private DanasSession sessione;
	private ValueType tipo;
	private boolean converti;
	private boolean tipoGps;
	/** Index in the session of the first value walked. */
	private int inizio = 0;
	private int numero = 0;
	private int posizione = 0;

	public DanasGenericDataIterator(DanasSession s, ValueType vt, boolean converti) {
		sessione = s;
		tipo = vt;
		this.converti = converti;
		tipoGps = isTipoGps(vt);
		if (tipoGps)
			numero = s.getAllGpsData().size();
		else
			numero = s.getAllValueData().size();
	}

	public DanasGenericDataIterator(DanasLap l, ValueType vt, boolean converti) {
		sessione = l.getSession();
		tipo = vt;
		this.converti = converti;
		tipoGps = isTipoGps(vt);
		List<?> elenco;
		if (tipoGps)
			elenco = l.getAllGPSData();
		else
			elenco = l.getAllValueData();
		if (elenco != null && elenco.size() > 0) {
			inizio = indiceNellaSessione(elenco.get(0));
			if (inizio >= 0)
				numero = elenco.size();
			else
				inizio = 0;
		}
	}

	/**
	 * Index in the session of the first element of a lap, found by its telemetry time (the
	 * session lists are in time order); -1 if the element is not in the session.
	 */
	private int indiceNellaSessione(Object primo) {
		List<?> elenco = tipoGps ? sessione.getAllGpsData() : sessione.getAllValueData();
		double tempo = getTempo(primo);
		int basso = 0;
		int alto = elenco.size();
		while (basso < alto) {
			int medio = (basso + alto) >>> 1;
			if (getTempo(elenco.get(medio)) < tempo)
				basso = medio + 1;
			else
				alto = medio;
		}
		for (int i = basso; i < elenco.size() && getTempo(elenco.get(i)) == tempo; i++) {
			if (elenco.get(i) == primo)
				return i;
		}
		return elenco.indexOf(primo);
	}

	private static double getTempo(Object dato) {
		if (dato instanceof DanasGPSData)
			return ((DanasGPSData) dato).getTelemetry_time();
		return ((DanasValueData) dato).getTelemetryTime();
	}

	private static boolean isTipoGps(ValueType vt) {
		switch (vt) {
		case VEL_GPS:
		case dVEL_GPS:
		case ANGLE_GPS:
		case ACC_LAT:
		case ALTITUDE:
		case DELAY:
		case DDS:
			return true;
		default:
			return false;
		}
	}

	public Iterator<Double> iterator() {
		posizione = 0;
		return this;
	}

	public boolean hasNext() {
		return posizione < numero;
	}

	public Double next() {
		if (!hasNext())
			throw new NoSuchElementException();
		double valore = getValore(inizio + posizione);
		posizione++;
		return valore;
	}

	/**
	 * Number of values walked: GPS fixes or value samples of the session or lap.
	 */
	public int size() {
		return numero;
	}

	private double getValore(int indice) {
		switch (tipo) {
		case MULTI:
		case MULTI2:
		case MULTI3:
		case MULTI4:
		case MULTI5:
		case MULTI6:
		case MULTI7:
		case MULTI8:
		case MULTI9:
		case MULTI10: {
			double grezzo = sessione.getAllValueData().get(indice).getAnalogs(9);
			if (converti)
				return MeasuresUtil.GenericDataConverter(grezzo, tipo, sessione);
			return grezzo;
		}
		case P_ANT:
		case T_ANT:
		case P_POST:
		case T_POST: {
			double grezzo = sessione.getAllValueData().get(indice).getCanaleMultiTpms();
			if (converti)
				return MeasuresUtil.GenericDataConverter(grezzo, tipo, sessione);
			return grezzo;
		}
		default:
			break;
		}
		if (converti)
			return sessione.getDatoGenerico(tipo, indice);
		DanasValueData v;
		switch (tipo) {
		case VEL_GPS:
			return sessione.getAllGpsData().get(indice).getSpeed();
		case ALTITUDE:
			return sessione.getAllGpsData().get(indice).getAltitudine();
		case RPM:
			return sessione.getAllValueData().get(indice).getRPM();
		case SPEED1:
			return sessione.getAllValueData().get(indice).getSpeed1();
		case SPEED2:
			return sessione.getAllValueData().get(indice).getSpeed2();
		case ANALOG1:
		case ANALOG2:
		case ANALOG3:
		case ANALOG4:
		case ANALOG5:
		case ANALOG6:
		case ANALOG7:
		case ANALOG8:
			v = sessione.getAllValueData().get(indice);
			return v.getAnalogs(tipo.ordinal() - ValueType.ANALOG1.ordinal() + 1);
		case EXT1:
			return sessione.getAllValueData().get(indice).getAnalogs(10);
		case EXT2:
			return sessione.getAllValueData().get(indice).getAnalogs(11);
		case EXT3:
			return sessione.getAllValueData().get(indice).getAnalogs(12);
		case EXT4:
			return sessione.getAllValueData().get(indice).getAnalogs(13);
		case HEART:
			return sessione.getAllValueData().get(indice).getBattito();
		case MATH_1:
		case MATH_2:
		case MATH_3:
		case MATH_4:
		case MATH_5:
		case MATH_6:
		case MATH_7:
		case MATH_8:
		case MATH_9:
		case MATH_10:
			v = sessione.getAllValueData().get(indice);
			return v.getMath(tipo.ordinal() - ValueType.MATH_1.ordinal());
		default:
			// Channels computed by the session (derivatives, gears, slip, GPS geometry) have no
			// raw reading.
			return sessione.getDatoGenerico(tipo, indice);
		}
	}

	/**
	 * Value at index of the multi channel (MULTI..MULTI10) or TPMS channel (P_ANT..T_POST) vt,
	 * from the array of packed words channel*65535+raw of a whole session. A sample of another
	 * channel gives the last earlier sample of vt (the first later one at the start); with none,
	 * 0. The raw value is decoded for the bike protocol of the session (multi) or as a TPMS
	 * reading.
	 */
	public double getMultiDato(ValueType vt, double[] dati, int index) {
		boolean isMulti = true;
		int canale;
		switch (vt) {
		case MULTI:
			canale = 0;
			break;
		case MULTI2:
			canale = 1;
			break;
		case MULTI3:
			canale = 2;
			break;
		case MULTI4:
			canale = 3;
			break;
		case MULTI5:
			canale = 4;
			break;
		case MULTI6:
			canale = 5;
			break;
		case MULTI7:
			canale = 6;
			break;
		case MULTI8:
			canale = 7;
			break;
		case MULTI9:
			canale = 8;
			break;
		case MULTI10:
			canale = 9;
			break;
		case P_ANT:
			canale = 0;
			isMulti = false;
			break;
		case T_ANT:
			canale = 1;
			isMulti = false;
			break;
		case P_POST:
			canale = 2;
			isMulti = false;
			break;
		case T_POST:
			canale = 3;
			isMulti = false;
			break;
		default:
			return 0;
		}
		int trovato = -1;
		for (int i = index; i >= 0 && trovato < 0; i--) {
			if (isCanale(dati[i], canale))
				trovato = i;
		}
		for (int i = index + 1; i < dati.length && trovato < 0; i++) {
			if (isCanale(dati[i], canale))
				trovato = i;
		}
		if (trovato < 0)
			return 0;
		double grezzo = dati[trovato] - 65535 * ((int) (dati[trovato] / 65535));
		if (isMulti)
			return DanasDataStructure.getInstance().getValoreCanaleMulti(canale,
					sessione.getSessionSettings().getTipoMoto(), grezzo);
		return MeasuresUtil.getValoreTpms(grezzo, canale);
	}

	private static boolean isCanale(double parola, int canale) {
		if (Double.isNaN(parola))
			return false;
		return (int) (parola / 65535) == canale;
	}
}
