package i2m.DataStructure.danasDataStructure;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.BoundLap;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.DataType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.grafico.ContenitoreGrafico;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One lap: the slice of a session between two times in telemetry time (1/100 s). It holds the GPS
 * fixes and value samples with start < time <= end (indices inside the lap are relative to its
 * first sample), the split crossings that cut it into sectors, the time offset used to align laps,
 * the delays against the reference lap and the max/min/average of its channels.
 */
public class DanasLap {

	private DanasSession session;
	private double start;
	private double end;
	private Color color;
	private int lapID;
	private boolean selected;
	private double offsetTempo = 0;
	private boolean traslabile = true;

	/**
	 * One crossing time per split line, in telemetry time and in time order; null when the lap did
	 * not cross that line.
	 */
	private Vector<Double> split = new Vector<Double>();

	private List<DanasGPSData> gps = null;
	private List<DanasValueData> values = null;
	private int startIndex = 0;

	/** Delay in seconds against the reference lap, one per GPS fix. */
	private double[] ritardi = null;

	/**
	 * Rows are indexed by ValueType ordinal. Column 0 holds the max, 1 the min and 2 the average.
	 */
	private double[][] GenericValueAnalisys = new double[ValueType.values().length][3];
	private boolean[] canaliAnalizzati = new boolean[ValueType.values().length];

	public DanasLap(DanasSession session, double start, double end, Color color, int lapID, boolean selected) {
		this.session = session;
		this.start = start;
		this.end = end;
		this.color = color;
		this.lapID = lapID;
		this.selected = selected;
	}

	public int getLapID() {
		return lapID;
	}

	public DanasSession getSession() {
		return session;
	}

	public double getStart() {
		return start;
	}

	public double getEnd() {
		return end;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Lap time in milliseconds.
	 */
	public long getDuration() {
		return Math.round(10 * (end - start));
	}

	public boolean getSelected() {
		return selected;
	}

	/**
	 * Selects or deselects the lap and posts SEL_ALL_LAP or DESEL_ALL_LAP for its session.
	 */
	public void setSelected(boolean sel) {
		selected = sel;
		if (session != null && session.getDanasDataStructure() != null)
			session.getDanasDataStructure().setChange(sel ? ChangeType.SEL_ALL_LAP : ChangeType.DESEL_ALL_LAP,
					String.valueOf(session.getSessionID()));
	}

	/**
	 * Sets the flag without posting a change.
	 */
	public void setSelected2(boolean sel) {
		selected = sel;
	}

	/**
	 * Time shift, in telemetry units, that aligns this lap with the others.
	 */
	public double getOffsetTempo() {
		return offsetTempo;
	}

	public void setOffsetTempo(double offset) {
		offsetTempo = offset;
	}

	public void setTraslabile(boolean traslabile) {
		this.traslabile = traslabile;
	}

	// ------- DATI -------

	/**
	 * The GPS fixes of the session with start < time <= end.
	 */
	public List<DanasGPSData> getAllGPSData() {
		estraiDati();
		return gps;
	}

	/**
	 * The value samples of the session with start < time <= end.
	 */
	public List<DanasValueData> getAllValueData() {
		estraiDati();
		return values;
	}

	/**
	 * Index in the session's value samples of the first sample of the lap.
	 */
	public int getStartIndex() {
		estraiDati();
		return startIndex;
	}

	private void estraiDati() {
		if (gps != null)
			return;
		List<DanasGPSData> puntiGps = new ArrayList<DanasGPSData>();
		List<DanasValueData> puntiValue = new ArrayList<DanasValueData>();
		int primo = 0;
		if (session != null) {
			for (DanasGPSData g : session.getAllGpsData())
				if (g.getTelemetry_time() > start && g.getTelemetry_time() <= end)
					puntiGps.add(g);
			List<DanasValueData> tutti = session.getAllValueData();
			for (int i = 0; i < tutti.size(); i++) {
				double t = tutti.get(i).getTelemetryTime();
				if (t <= start)
					primo = i + 1;
				else if (t <= end)
					puntiValue.add(tutti.get(i));
			}
		}
		values = puntiValue;
		startIndex = primo;
		gps = puntiGps;
	}

	// ------- SPLIT -------

	/**
	 * Adds the crossing time of a split line, or null (appended) when the lap did not cross it. The
	 * times stay in time order, whatever the order the lines were placed in.
	 */
	public void addSplit(Double tempo) {
		int i = 0;
		while (tempo != null && i < split.size() && (split.get(i) == null || split.get(i) < tempo))
			i++;
		split.add(tempo == null ? split.size() : i, tempo);
	}

	public void removeAllSplit() {
		split.clear();
	}

	/**
	 * Number of sectors whose time is known, counted from the start of the lap: with s split lines
	 * all crossed the lap has s+1 sectors, the last one ending at the end of the lap. A lap with
	 * no split has 0.
	 */
	public int getNSplit() {
		if (split.size() == 0)
			return 0;
		int n = 0;
		while (n < split.size() + 1 && confine(n + 1) != null)
			n++;
		return n;
	}

	/**
	 * Time of sector i (1-based) in telemetry units: from the crossing of split i-1 (the start of
	 * the lap for i=1) to the crossing of split i (the end of the lap for the last sector).
	 * Double.MAX_VALUE when the sector is not known, so that it never counts as the best.
	 */
	public double getSplitTime(int i) {
		if (i < 1 || i > split.size() + 1 || confine(i - 1) == null || confine(i) == null)
			return Double.MAX_VALUE;
		return confine(i) - confine(i - 1);
	}

	/**
	 * Distance in m from the start of the lap to the end of sector i.
	 */
	public double getDistanceSplit(int i) {
		Double t = confine(i);
		if (t == null)
			return Double.NaN;
		return distanzaSessione(t) - getDistanzaInizio();
	}

	/**
	 * Time of the end of sector k: 0 is the start of the lap, split.size()+1 its end.
	 */
	private Double confine(int k) {
		if (k == 0)
			return start;
		if (k == split.size() + 1)
			return end;
		if (k < 0 || k > split.size())
			return null;
		return split.get(k - 1);
	}

	// ------- DISTANZE -------

	/**
	 * Distance of the session at the start of the lap, in m.
	 */
	public double getDistanzaInizio() {
		return distanzaSessione(start);
	}

	/**
	 * Length of the lap in m, from the GPS fixes or from the value samples.
	 */
	public double getDistanceCovered(DataType t) {
		if (session == null)
			return 0;
		if (t == DataType.GPS) {
			if (session.getAllGpsData().size() == 0)
				return 0;
			return session.getDistanceCoveredFromTo(start, end, DataType.GPS);
		}
		if (session.getAllValueData().size() == 0)
			return 0;
		return session.getDistanceCoveredFromTo(start, end, DataType.VALUE);
	}

	private double distanzaSessione(double tempo) {
		if (session == null || (session.getAllGpsData().size() == 0 && session.getAllValueData().size() == 0))
			return 0;
		return session.calcolaDistanzaInizioSessione(tempo);
	}

	/**
	 * Sets the lap distance of every GPS fix and value sample of the lap so that its sectors get the
	 * lengths of the reference lap: distanze holds the distance from the start of the reference lap
	 * to the end of each of its sectors, or only its length when it has no split. When this lap has
	 * the same split lines, each of its known sector ends is matched to the reference one;
	 * otherwise its first known sectors are, or its whole length when it has none. Between two
	 * matched points the distance is scaled linearly; past the last one the last scale holds.
	 */
	public void normalizzaDistanze(Vector<Double> distanze) {
		if (distanze == null || distanze.size() == 0)
			return;
		List<Double> propri = new ArrayList<Double>();
		List<Double> riferimento = new ArrayList<Double>();
		if (split.size() + 1 == distanze.size()) {
			for (int j = 1; j <= distanze.size(); j++) {
				if (confine(j) != null) {
					propri.add(getDistanceSplit(j));
					riferimento.add(distanze.get(j - 1));
				}
			}
		} else {
			for (int j = 1; j <= Math.min(getNSplit(), distanze.size()); j++) {
				propri.add(getDistanceSplit(j));
				riferimento.add(distanze.get(j - 1));
			}
		}
		if (propri.size() == 0) {
			propri.add(getDistanceCovered(getAllGPSData().size() != 0 ? DataType.GPS : DataType.VALUE));
			riferimento.add(distanze.lastElement());
		}
		double inizio = getDistanzaInizio();
		for (DanasGPSData g : getAllGPSData())
			g.setDistanceLap(scala(g.getDistance() - inizio, propri, riferimento));
		for (DanasValueData v : getAllValueData())
			v.setDistanceLap(scala(v.getDistance() - inizio, propri, riferimento));
	}

	private static double scala(double d, List<Double> propri, List<Double> riferimento) {
		double inizioProprio = 0;
		double inizioRiferimento = 0;
		int j = 0;
		while (j < propri.size() - 1 && d > propri.get(j)) {
			inizioProprio = propri.get(j);
			inizioRiferimento = riferimento.get(j);
			j++;
		}
		double tratto = propri.get(j) - inizioProprio;
		if (tratto <= 0)
			return inizioRiferimento + d - inizioProprio;
		return inizioRiferimento + (d - inizioProprio) * (riferimento.get(j) - inizioRiferimento) / tratto;
	}

	/**
	 * Index, inside the lap, of the GPS fix at a lap distance; same rules as the session's
	 * indexOfNearestGPStoToSpace.
	 */
	public int indexOfNearestGPStoToSpace(double space, BoundLap t) {
		List<DanasGPSData> punti = getAllGPSData();
		double[] distanze = new double[punti.size()];
		for (int i = 0; i < distanze.length; i++)
			distanze[i] = punti.get(i).getDistanceLap();
		return indicePiuVicino(distanze, space, t);
	}

	/**
	 * Index, inside the lap, of the value sample at a lap distance; same rules as the session's
	 * indexOfNearestValuetoToSpace.
	 */
	public int indexOfNearestValuetoToSpace(double space, BoundLap t) {
		List<DanasValueData> punti = getAllValueData();
		double[] distanze = new double[punti.size()];
		for (int i = 0; i < distanze.length; i++)
			distanze[i] = punti.get(i).getDistanceLap();
		return indicePiuVicino(distanze, space, t);
	}

	private static int indicePiuVicino(double[] distanze, double space, BoundLap t) {
		if (distanze.length == 0)
			return 0;
		if (space < distanze[0])
			return 0;
		if (space > distanze[distanze.length - 1])
			return distanze.length - 1;
		for (int i = 1; i < distanze.length; i++) {
			if (distanze[i] > space) {
				if (t == BoundLap.NEAREST) {
					if (distanze[i] - space < space - distanze[i - 1])
						return i;
					return i - 1;
				} else if (t == BoundLap.PREVIOUS) {
					return i - 1;
				} else if (t == BoundLap.NEXT) {
					return i;
				}
			}
		}
		return distanze.length - 1;
	}

	// ------- RITARDI -------

	/**
	 * Computes, for every GPS fix of the lap, its delay in seconds against the reference lap
	 * (DanasDataStructure.getDefaultLap) at the same lap distance: time from the start of this lap
	 * minus time from the start of the reference lap. Without a reference lap with GPS fixes every
	 * delay is 0.
	 */
	public void calcolaRitardi() {
		List<DanasGPSData> punti = getAllGPSData();
		ritardi = new double[punti.size()];
		DanasLap riferimento = DanasDataStructure.getInstance().getDefaultLap();
		if (riferimento == null)
			return;
		List<DanasGPSData> puntiRif = riferimento.getAllGPSData();
		if (puntiRif.size() == 0)
			return;
		// The reference starts at distance 0 at time 0.
		double[] distanzeRif = new double[puntiRif.size() + 1];
		double[] tempiRif = new double[puntiRif.size() + 1];
		for (int i = 0; i < puntiRif.size(); i++) {
			distanzeRif[i + 1] = puntiRif.get(i).getDistanceLap();
			tempiRif[i + 1] = puntiRif.get(i).getTelemetry_time() - riferimento.getStart();
		}
		for (int i = 0; i < punti.size(); i++) {
			double tempo = punti.get(i).getTelemetry_time() - start;
			ritardi[i] = (tempo - tempoAllaDistanza(distanzeRif, tempiRif, punti.get(i).getDistanceLap())) / 100.0;
		}
	}

	/**
	 * Time at a distance along a table of increasing distances, linear between its points and past
	 * its ends.
	 */
	private static double tempoAllaDistanza(double[] distanze, double[] tempi, double d) {
		int n = distanze.length;
		if (n == 1)
			return tempi[0];
		int basso = 0;
		int alto = n - 1;
		// last point with distance <= d, kept between 0 and n-2
		while (alto - basso > 1) {
			int medio = (basso + alto) / 2;
			if (distanze[medio] <= d)
				basso = medio;
			else
				alto = medio;
		}
		int j = basso;
		if (j > n - 2)
			j = n - 2;
		double tratto = distanze[j + 1] - distanze[j];
		if (tratto <= 0)
			return tempi[j];
		return tempi[j] + (d - distanze[j]) * (tempi[j + 1] - tempi[j]) / tratto;
	}

	/**
	 * The delays of the last calcolaRitardi, one per GPS fix (computed now if never done).
	 */
	public double[] getElencoRitardi() {
		if (ritardi == null)
			calcolaRitardi();
		return ritardi;
	}

	// ------- ANALISI -------

	public void azzeraCanaliAnalizzati() {
		for (int i = 0; i < canaliAnalizzati.length; i++)
			canaliAnalizzati[i] = false;
	}

	public double getMaxGenericData(ValueType t) {
		return GenericValueAnalisys[t.ordinal()][0];
	}

	public double getMinGenericData(ValueType t) {
		return GenericValueAnalisys[t.ordinal()][1];
	}

	public double getAvgGenericData(ValueType t) {
		return GenericValueAnalisys[t.ordinal()][2];
	}

	/**
	 * Computes max, min and average of the channels shown on the info panel and of ANALOG1 that
	 * are not analysed yet, as DanasSession.aggiornaAnalisi does for the session: the values are
	 * smoothed with the filter length of the preferences, multiplexed and TPMS channels are
	 * decoded, NaN values are left out. SIM1 and SIM2 are not analysed.
	 */
	void aggiornaAnalisi() {
		ContenitoreGrafico grafico = DanasDataStructure.getInstance().getMainFrame().getContenitoreGrafico();
		for (ValueType t : ValueType.values()) {
			if (t == ValueType.SIM1 || t == ValueType.SIM2 || canaliAnalizzati[t.ordinal()])
				continue;
			if (t != ValueType.ANALOG1 && !grafico.isChannelOnInfo(MeasuresUtil.getPositionType(t)))
				continue;
			List<Double> letti = new ArrayList<Double>();
			for (Double d : new DanasGenericDataIterator(this, t, true))
				letti.add(d);
			double[] val = new double[letti.size()];
			for (int i = 0; i < val.length; i++)
				val[i] = letti.get(i);

			double[] out;
			if (isMulti(t)) {
				out = DanasDataStructure.getInstance().estraiArrayMulti(t, val, session);
			} else {
				int deltaT = 1;
				List<DanasValueData> campioni = getAllValueData();
				if (campioni.size() > 1)
					deltaT = (int) Math.round((campioni.get(campioni.size() - 1).getTelemetryTime() - campioni.get(0)
							.getTelemetryTime()) / (campioni.size() - 1));
				out = filtra(val, DanasPreferences.getLunghezzaFiltro(deltaT, t));
			}

			double max = Double.NaN;
			double min = Double.NaN;
			double somma = 0;
			long contati = 0;
			for (double v : out) {
				if (Double.isNaN(v))
					continue;
				if (Double.isNaN(max) || v > max)
					max = v;
				if (Double.isNaN(min) || v < min)
					min = v;
				somma += v;
				contati++;
			}
			GenericValueAnalisys[t.ordinal()][0] = max;
			GenericValueAnalisys[t.ordinal()][1] = min;
			GenericValueAnalisys[t.ordinal()][2] = somma / contati;
			canaliAnalizzati[t.ordinal()] = true;
		}
	}

	/**
	 * True when a channel aggiornaAnalisi would process is not analysed yet.
	 */
	boolean isAggiornamentoAnalisiRichiesto() {
		ContenitoreGrafico grafico = DanasDataStructure.getInstance().getMainFrame().getContenitoreGrafico();
		for (ValueType t : ValueType.values()) {
			if (t == ValueType.SIM1 || t == ValueType.SIM2 || canaliAnalizzati[t.ordinal()])
				continue;
			if (t == ValueType.ANALOG1 || grafico.isChannelOnInfo(MeasuresUtil.getPositionType(t)))
				return true;
		}
		return false;
	}

	private static boolean isMulti(ValueType t) {
		switch (t) {
		case MULTI: case MULTI2: case MULTI3: case MULTI4: case MULTI5: case MULTI6: case MULTI7: case MULTI8:
		case MULTI9: case MULTI10: case P_ANT: case T_ANT: case P_POST: case T_POST:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Centred moving average of an odd length shorter than the data, with the window shrinking at
	 * both ends; any other length leaves the values as they are.
	 */
	private static double[] filtra(double[] val, int elementi) {
		double[] out = val.clone();
		if (elementi <= 1 || val.length <= elementi || elementi % 2 == 0)
			return out;
		for (int h = 0; h < val.length; h++) {
			int mezzo = Math.min((elementi - 1) / 2, Math.min(h, val.length - 1 - h));
			double somma = 0;
			for (int k = h - mezzo; k <= h + mezzo; k++)
				somma += val[k];
			out[h] = somma / (2 * mezzo + 1);
		}
		return out;
	}

	@Override
	public String toString() {
		return "LAP " + lapID + " start=" + start + " end=" + end + " time="
				+ MeasuresUtil.timeToHumanReadable(getDuration());
	}
}
