/*
 * Holds one recorded session's telemetry (GPS points, value samples with rpm, speed, analog,
 * external and multiplexed channels, and IR records) together with the laps built from it, and
 * turns these into channel readings on demand. getDatoGenerico is the central dispatcher: it
 * routes each ValueType to raw conversion in getDatoSingolo, to time derivatives, to the lazily
 * built simulated rpm/gear arrays, or to maths channels whose per-sample results creaArrayMath
 * computes from DanasPreferences formulas and stores in each sample. getDato and the interpolated
 * getters add moving-average smoothing on top, with window lengths taken from the preferences.
 * aggiornaAnalisi fills a max/min/average table indexed by ValueType ordinal, and calcolaDistanze
 * and calcolaRaggi derive distances, lateral acceleration and lean angle. Colour, selection, lap
 * and settings changes are reported to the owning DanasDataStructure through setChange, while
 * other methods reach the shared DanasDataStructure.getInstance().
 */
package i2m.DataStructure.danasDataStructure;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.BoundLap;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.DataType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SelectionFlag;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SpeedType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SpeedTypeGear;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.GearValueTime;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.grafico.ContenitoreGrafico;
import i2m.mappa.Mappa2D;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Some methods use the ds field (setColor, setSessionSettings, selectAllLaps, deselectAllLaps) and
 * dereference it directly, so setDanasDataStructure must be called before them; others go through
 * the DanasDataStructure.getInstance() singleton instead.
 */
public class DanasSession {

	/**
	 * Owning structure that receives change notifications; select and deselect check it for null
	 * before notifying.
	 */
	private DanasDataStructure ds;
	private int sessionID;
	private String sessionName;
	private String filename;
	private int filePosition;
	private Color color;
	private boolean selected;
	private Date date;
	private String videoFilename;
	private String endHour;
	private String notes = "";
	/**
	 * Kept by getBestSpeedType and findBestSpeedType; calculateDistanceValue resets it to SPEED1
	 * whenever it runs.
	 */
	private SpeedType speedType = SpeedType.SPEED1;
	/**
	 * False until interpolation has been done; getDatoSingoloInterpolato calls
	 * DanasDataStructure.interpolaDati(this) while it is false, so interpolation runs lazily on
	 * first interpolated read.
	 */
	private boolean datiInterpolati=false;
	/**
	 * Number of interpolated sub-samples per value sample; a flat interpolated index is sample *
	 * fattoreInterpolazione + offset, and the offset limits 3 and 4 used in getDatoInterpolato and
	 * getIndiciInterpolati match this default of 4.
	 */
	private int fattoreInterpolazione=4;
	private int tipo = 0;
	private String pilota = "---";

	private List<DanasGPSData> gps = new ArrayList<DanasGPSData>();
	private List<DanasValueData> values = new ArrayList<DanasValueData>();
	private List<DanasIRData> irData = new ArrayList<DanasIRData>();
	private Vector<DanasLap> laps = new Vector<DanasLap>();

	private List<Double> vel_gps = new ArrayList<Double>();
	private List<Double> time_gps = new ArrayList<Double>();
	/**
	 * One-element scratch array that getDatoMath reallocates on every call.
	 */
	double[] resMath;
	/**
	 * Simulated rpm per value sample; null means the simulated arrays have not been built (see
	 * isArraySimCreated and setArraySimuNotCreated).
	 */
	Double[] rpmSimulati;
	Double[] marcieSimulate;

	/**
	 * Set by calcolaRaggi; getDatoGenerico uses it to compute angles and lateral acceleration only
	 * once, on the first ANGLE_GPS or ACC_LAT read.
	 */
	boolean angoliCalcolati = false;

	/**
	 * Kept private to this object: setListaTempiManuali copies elements in and
	 * getListaTempiManuali copies them out.
	 */
	List<Double> listaTempiManuali = new ArrayList<Double>();

	boolean settaggioInterno = false;

	private DanasSessionSettings sessionSettings;

	/**
	 * One row per ValueType ordinal with columns 0 = max, 1 = min, 2 = average; all zeros until
	 * aggiornaAnalisi replaces the whole table.
	 */
	private double[][] GenericValueAnalisys;
	private Vector<GearValueTime> gears;
	private GearValueTime[] gears_found = null;

	/**
	 * One flag per ValueType ordinal marking channels whose statistics aggiornaAnalisi has
	 * computed; isAggiornamentoAnalisiRichiesto reads it to decide whether another pass is needed.
	 */
	boolean[] canaliAnalizzati = new boolean[ValueType.values().length];
	/**
	 * Fraction between 0 and 1 of ANALOG1 samples whose smoothed value exceeds 95, set by
	 * aggiornaAnalisi.
	 */
	double percentualeGasAperto = 0d;

	/**
	 * Formula last computed for each of the ten maths slots; verificaCanaleMatematico compares it
	 * with the preference formula and recomputes the slot only when they differ.
	 */
	String[] formuleMath = { "0", "0", "0", "0", "0", "0", "0", "0", "0", "0" };

	/**
	 * Held in a field so the anonymous script thread in creaArrayMath can read the temporary
	 * script copy.
	 */
	Reader reader = null;

	/**
	 * The analysis table gets a row for every ValueType, so getMax/getMin/getAvgGenericData return
	 * 0 rather than failing before the first analysis.
	 */
	public DanasSession() {
		GenericValueAnalisys = new double[ValueType.values().length][3];
		sessionSettings = new DanasSessionSettings();
		azzeraCanaliAnalizzati();
	}
	
	/**
	 * Maps MATH_1..MATH_10 to slot 0..9 (for example MATH_3 to slot 2); any other type returns
	 * without doing anything.
	 */
	public void verificaCanaleMatematico(ValueType type){
		int index = 0;
		switch(type){
		case MATH_1:
			index = 0;
			break;
		case MATH_2:
			index = 1;
			break;
		case MATH_3:
			index = 2;
			break;
		case MATH_4:
			index = 3;
			break;
		case MATH_5:
			index = 4;
			break;
		case MATH_6:
			index = 5;
			break;
		case MATH_7:
			index = 6;
			break;
		case MATH_8:
			index = 7;
			break;
		case MATH_9:
			index = 8;
			break;
		case MATH_10:
			index = 9;
			break;
		default: return;
		
		}
		
		// After a successful creaArrayMath the slot caches the new formula, so later calls with an
		// unchanged preference cost one string comparison.
		if(!formuleMath[index].equals(DanasPreferences.getFormulaMath(index, false))){
			creaArrayMath(index);
		}
	}

	/**
	 * Marks every channel as not analysed, so the next isAggiornamentoAnalisiRichiesto returns
	 * true for any channel it considers.
	 */
	public void azzeraCanaliAnalizzati() {
		for (int i = 0; i < ValueType.values().length; i++)
			canaliAnalizzati[i] = false;
	}

	public String getFormulaMath(int index) {
		return formuleMath[index];
	}

	public void setFormulaMath(String formula, int index) {
		formuleMath[index] = formula;
	}

	public String getPilota() {
		return pilota;
	}

	public void setPilota(String pilot) {
		pilota = pilot;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int type) {
		tipo = type;
	}

	public int getFattoreInterpolazione() {
		return fattoreInterpolazione;
	}

	public void setFattoreInterpolazione(int fattore) {
		fattoreInterpolazione = fattore;
	}

	public boolean isCanaleAnalizzato(ValueType val) {
		return canaliAnalizzati[val.ordinal()];
	}

	public void setCanaleAnalizzato(ValueType val) {
		canaliAnalizzati[val.ordinal()] = true;
	}

	public double getPercentualeGasAperto() {
		return percentualeGasAperto;
	}
	
	public void setPercentualeGasAperto(double percentuale){
		percentualeGasAperto=percentuale;
	}
	
	/**
	 * Copies element by element into a new array; a non-null rpmSimulati is what isArraySimCreated
	 * treats as built.
	 */
	public void setRpmSimulati(Double[] rpmS){
		rpmSimulati = new Double[rpmS.length];
		for(int i =0;i<rpmS.length;i++){
			rpmSimulati[i]=rpmS[i];
		}
	}
	
	/**
	 * Copies into a new array; creaArraySimulati calls this before setRpmSimulati so the gears
	 * exist by the time the arrays count as built.
	 */
	public void setMarcieSimulate(Double[] marcieS){
		marcieSimulate = new Double[marcieS.length];
		for(int i =0;i<marcieS.length;i++){
			marcieSimulate[i]=marcieS[i];
		}
	}
	
	/**
	 * Mean spacing between value samples in telemetry-time units, rounded: first 1000, last 1990
	 * and 100 samples give 990 / 99 = 10. One sample gives 0 / 0 = NaN, which Math.round turns
	 * into 0; the list must not be empty.
	 */
	public int getTempoCampionamento(){
		
		double tempoInizio = getAllValueData().get(0).getTelemetryTime();
		double tempoFine = getAllValueData().get(getAllValueData().size()-1).getTelemetryTime();
		int deltaT = (int)Math.round((tempoFine-tempoInizio)/(double)(getAllValueData().size()-1));
		
		return deltaT;
	}

	public void setDanasDataStructure(DanasDataStructure s) {
		ds = s;
	}
	
	public void setSettaggioInterno(boolean interno){
		settaggioInterno=interno;
	}
	
	public boolean getSettaggioInterno(){
		return settaggioInterno;
	}
	
	public void setInterpolazioneCompleta(boolean completa){
		datiInterpolati=completa;
	}

	public boolean getInterpolazioneCompleta(){
		return datiInterpolati;
	}
	
	

	public boolean isArraySimCreated() {
		if (rpmSimulati == null)
			return false;
		return true;
	}
	
	/**
	 * Returns a fresh copy, so callers cannot change the stored list through it.
	 */
	public List<Double> getListaTempiManuali(){
		List<Double> esporta=null;
		esporta=new ArrayList<Double>();
		for(int i=0;i<listaTempiManuali.size();i++){
			esporta.add(listaTempiManuali.get(i));
		}
		return esporta;
	}
	
	/**
	 * Clears before copying, so the session ends with exactly the given times.
	 */
	public void setListaTempiManuali(List<Double> lista){
		listaTempiManuali.clear();
		for(int i=0;i<lista.size();i++){
			listaTempiManuali.add(lista.get(i));
		}

	}

	/**
	 * Clearing only rpmSimulati is enough to make creaArraySimulati and getDatoMath rebuild both
	 * arrays on next use.
	 */
	public void setArraySimuNotCreated() {
		rpmSimulati = null;
	}

	/**
	 * Fills the simulated rpm (SIM1) and gear (SIM2) of every value sample from the real rpm, the
	 * TPS channel (DanasPreferences.getCanaleTpsSimulazione, 0..7 = An1..An8) and the gear
	 * channel (getCanaleMarceSimulazione: 0 GEARS, 1 the bike's getCanaleMarce()).
	 * The first sample starts from its own gear.
	 */
	public synchronized void creaArraySimulati() {
		// Builds the arrays once; later calls return at once until setArraySimuNotCreated clears
		// rpmSimulati.
		if (isArraySimCreated())
			return;
		DanasDataStructure dds = DanasDataStructure.getInstance();
		// Relies on ANALOG1..ANALOG8 being consecutive in ValueType: preference 2 selects ANALOG3.
		ValueType tps = ValueType.values()[ValueType.ANALOG1.ordinal() + DanasPreferences.getCanaleTpsSimulazione()];
		ValueType marce = DanasPreferences.getCanaleMarceSimulazione() == 1 ? sessionSettings.getCanaleMarce() : ValueType.GEARS;
		int size = values.size();
		Double[] rpmS = new Double[size];
		Double[] marceS = new Double[size];
		// Each step is fed the gear the simulation produced for the previous sample, not the
		// measured one, so the simulated gear sequence carries over from sample to sample.
		int marciaPrecedente = 1;
		for (int i = 0; i < size; i++) {
			int marcia = (int) getDatoSingolo(marce, i);
			if (i == 0)
				marciaPrecedente = marcia;
			Double[] simulati = dds.getValoriSimulati(getDatoSingolo(ValueType.RPM, i), getDatoSingolo(tps, i), marcia, marciaPrecedente);
			rpmS[i] = simulati[0];
			marceS[i] = simulati[1];
			marciaPrecedente = simulati[1].intValue();
		}
		// The gears first: rpmSimulati marks the arrays as made.
		setMarcieSimulate(marceS);
		setRpmSimulati(rpmS);
	}

	public DanasDataStructure getDanasDataStructure() {
		return ds;
	}

	public void setSessionID(int id) {
		sessionID = id;
	}

	public int getSessionID() {
		return sessionID;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public String getSessionName() {
		return sessionName;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilePosition(int filePosition) {
		this.filePosition = filePosition;
	}

	public int getFilePosition() {
		return filePosition;
	}

	/**
	 * Notifies listeners with SESSION_COLOR and the session ID as text; ds must already be set.
	 */
	public void setColor(Color c) {
		color = c;
		ds.setChange(ChangeType.SESSION_COLOR, String.valueOf(sessionID));
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Hue, saturation and brightness are each drawn from [0, 1); unlike setColor this sends no
	 * change notice.
	 */
	public void setRandomColor() {
		color = Color.getHSBColor((float) Math.random(), (float) Math.random(),
				(float) Math.random());
	}
	
	/**
	 * Returns true as soon as one channel that would be analysed has no statistics yet: channels
	 * shown in the info panel, plus ANALOG1 when analizzaAn1 is true. SIM1 and SIM2 are never
	 * considered, which matches the selection in aggiornaAnalisi.
	 */
	public boolean isAggiornamentoAnalisiRichiesto(boolean analizzaAn1){
		
		ContenitoreGrafico grafico = DanasDataStructure.getInstance().getMainFrame().getContenitoreGrafico();
		for(ValueType t : ValueType.values()){
			
			if(t!=ValueType.SIM1 && t!=ValueType.SIM2){
				if((t==ValueType.ANALOG1 && analizzaAn1==true) || grafico.isChannelOnInfo(MeasuresUtil.getPositionType(t))){
					if(!isCanaleAnalizzato(t))
						return true;
				}
			}
		}
		
		return false;
		
	}

	/**
	 * Computes max, min and average for each channel shown in the info panel, always including
	 * ANALOG1, after smoothing and multiplex decoding, into a new table that replaces the old one.
	 * Rows of channels not analysed in this pass stay 0 in the new table.
	 */
	public void aggiornaAnalisi() {
		
		ContenitoreGrafico grafico = DanasDataStructure.getInstance().getMainFrame().getContenitoreGrafico();
		double[][] gva = new double[ValueType.values().length][3];
		// Any exception ends the pass silently before setGenericValueAnalisys, so the previous
		// table stays in place.
		try{
			for (ValueType t : ValueType.values()) {
				if(t!=ValueType.SIM1 &&t!=ValueType.SIM2){
				if(grafico.isChannelOnInfo(MeasuresUtil.getPositionType(t)) || t == ValueType.ANALOG1){
				double max = Double.NaN;
				double min = Double.NaN;
				long j = 0;
				double sum = 0;
				
				// The iterator is walked twice: once for its size so the arrays can be allocated,
				// then a fresh one to fill them.
				DanasGenericDataIterator gdi = new DanasGenericDataIterator(this,t,true);
				int u=0;
				
				u = gdi.size();
				double val[] = new double[u];
				double out[] = new double[u];
				
				u=0;
				gdi = new DanasGenericDataIterator(this,t,true);
				for (double d : gdi){
					// Values pass through float, so they keep only single precision before
					// smoothing.
					val[u]=(float) d;
					out[u]= val[u];
					u++;
				}
				
				// The defaults keep deltaT at 1 when there is at most one sample; otherwise it is
				// the mean sample spacing, as in getTempoCampionamento, and the preferences turn
				// it into a per-channel window length.
				int elementiFiltro = 1;
				int deltaT =1;
				double tempoInizio = 1, tempoFine = 2;
				if (val.length > 1) {
					tempoInizio = getAllValueData().get(0).getTelemetryTime();
					tempoFine = getAllValueData().get(getAllValueData().size() - 1).getTelemetryTime();
					deltaT = (int) Math.round((tempoFine - tempoInizio) / (double) (getAllValueData().size() - 1));
				}
				elementiFiltro = DanasPreferences.getLunghezzaFiltro(deltaT, t);
				// moving-average smoothing, with a shrinking window at both ends
				if (elementiFiltro > 1) {
					double valore = 0.;
					// Smoothing applies only to an odd window shorter than the data; otherwise out
					// keeps the raw values.
					if (val.length > elementiFiltro && elementiFiltro % 2 == 1) {
						// Centre part: with a window of 5 the half-width is 2, so h runs from 2 to
						// length - 3 and out[h] is the mean of val[h-2..h+2].
						for (int h = (elementiFiltro - 1) / 2; h < val.length - (elementiFiltro - 1) / 2; h++) {
							valore = 0.;
							for (int k = 0; k < elementiFiltro; k++)
								valore = valore + val[h - (elementiFiltro - 1) / 2 + k];
							valore = valore / elementiFiltro;
							out[h] = valore;
						}
						// Head: sample h uses a centred window of 2h + 1, so h = 0 keeps val[0]
						// and h = 1 averages val[0..2].
						int lunghezzaFiltroIniziale = 1;
						for (int h = 0; h < (elementiFiltro - 1) / 2; h++) {
							lunghezzaFiltroIniziale = h * 2 + 1;
							valore = 0.;
							for (int k = 0; k < lunghezzaFiltroIniziale; k++)
								valore = valore + val[h - (lunghezzaFiltroIniziale - 1) / 2 + k];
							valore = valore / lunghezzaFiltroIniziale;
							out[h] = valore;
						}

						// Tail mirrors the head: the last sample keeps its value and the one
						// before averages the last three.
						for (int h = val.length - (elementiFiltro - 1) / 2; h < val.length; h++) {

							lunghezzaFiltroIniziale = (val.length - 1 - h) * 2 + 1;
							valore = 0.;
							for (int k = 0; k < lunghezzaFiltroIniziale; k++)
								valore = valore + val[h - (lunghezzaFiltroIniziale - 1) / 2 + k];
							valore = valore / lunghezzaFiltroIniziale;
							out[h] = valore;
						}
					}
				}
				// -1000 marks 'no decoded value of the selected channel yet'.
				double primoValore = -1000;
				double valoreAttuale = -1000;
				
				boolean isMulti = true;
				int canaleSelezionato = 0;
				// MULTI..MULTI10 select multiplex channels 0..9; P_ANT, T_ANT, P_POST and T_POST
				// select TPMS channels 0..3 and clear isMulti; any other type keeps 0 but is not
				// decoded below.
				switch (t) {
				case MULTI:
					canaleSelezionato = 0;
					break;
				case MULTI2:
					canaleSelezionato = 1;
					break;
				case MULTI3:
					canaleSelezionato = 2;
					break;
				case MULTI4:
					canaleSelezionato = 3;
					break;
				case MULTI5:
					canaleSelezionato = 4;
					break;
				case MULTI6:
					canaleSelezionato = 5;
					break;
				case MULTI7:
					canaleSelezionato = 6;
					break;
				case MULTI8:
					canaleSelezionato = 7;
					break;
				case MULTI9:
					canaleSelezionato = 8;
					break;
				case MULTI10:
					canaleSelezionato = 9;
					break;
				case P_ANT:
					canaleSelezionato = 0;
					isMulti = false;
					break;
				case T_ANT:
					canaleSelezionato = 1;
					isMulti = false;
					break;
				case P_POST:
					canaleSelezionato = 2;
					isMulti = false;
					break;
				case T_POST:
					canaleSelezionato = 3;
					isMulti = false;
					break;

				default:break;
				}
				// multiplexed channels: the quotient by 65535 is the channel number, the remainder the raw value
				if (t == ValueType.MULTI || t == ValueType.MULTI2 || t == ValueType.MULTI3
						|| t == ValueType.MULTI4 || t == ValueType.MULTI5
						|| t == ValueType.MULTI6 || t == ValueType.MULTI7 || t == ValueType.MULTI8
						|| t == ValueType.MULTI9 || t == ValueType.MULTI10 || t == ValueType.P_ANT
						|| t == ValueType.T_ANT || t == ValueType.P_POST || t == ValueType.T_POST) {

					for (int p = 0; p < val.length; p++) {

						// Example: raw 196610 gives 196610 / 65535 = 3 as the channel and 196610 -
						// 196605 = 5 as the value.
						int indice = (int) (val[p] / 65535);
						if (indice != canaleSelezionato) {
							// Samples of other channels repeat the last decoded value, or -1000
							// before the first one; the next loop then back-fills those leading
							// -1000s with the first decoded value. A channel that never appears
							// leaves every sample at -1000.
							val[p] = valoreAttuale;
						} else {
							val[p] = val[p] - 65535 * ((int) (val[p] / 65535));
							if(isMulti)
							val[p] = DanasDataStructure.getInstance().getValoreCanaleMulti(
									canaleSelezionato, getSessionSettings().getTipoMoto(), val[p]);
							else val[p] = MeasuresUtil.getValoreTpms(val[p],canaleSelezionato);
							valoreAttuale = val[p];
							if (primoValore == -1000)
								primoValore = val[p];

						}
					}
					// out is overwritten from the decoded val, so for these channels the
					// statistics use unsmoothed values.
					for (int p = 0; p < val.length; p++) {

						if (val[p] == -1000)
							val[p] = primoValore;
						out[p] = val[p];
					}
				}
				// NaN samples are skipped: the first non-NaN seeds max and min, and NaN
				// comparisons are always false. If every sample is NaN, j stays 0 and the average
				// is 0 / 0 = NaN.
				int gasAperto = 0;
				for (int k =0;k<out.length;k++) {

					if (Double.isNaN(max) && !Double.isNaN(out[k])	|| out[k] > max)
						max = out[k];
					if ((Double.isNaN(min) && !Double.isNaN(out[k])) || out[k] < min)
						min = out[k];
					if(!Double.isNaN(out[k])){
					j++;
					sum += out[k];
					}
					if (t == ValueType.ANALOG1 && out[k] > 95)
						gasAperto++;

				}

				gva[t.ordinal()][0] = max;
				gva[t.ordinal()][1] = min;
				gva[t.ordinal()][2] = sum / j;
				setCanaleAnalizzato(t);
				// The share counts over all samples, NaN included: 250 of 1000 samples above 95
				// give 0.25.
				if(t==ValueType.ANALOG1)this.percentualeGasAperto = (double)gasAperto/(double)(out.length);
				}
				}
			}
			setGenericValueAnalisys(gva);
		} catch (Exception e) {
		}
	}


	/**
	 * Computes maths slot index for every value sample from the preference formula and stores it
	 * with setMath. A formula starting with "JavaScript(" runs a script file. Otherwise it is an
	 * expression: SLIP, FRIZIONE(...), TAGLIO(...) and ENGINE_BRAKE(...) are computed in Java, and
	 * any other text is rewritten into JavaScript and evaluated once per sample. The call blocks
	 * until the evaluation thread signals completion.
	 */
	public void creaArrayMath(int index) {

		int size = getAllValueData().size();
		double dimensione = getAllValueData().size();
		
		double mathData[] = new double[size];
		

		// Previous values start as NaN, so the first sample's derivative comes out as 0.
		double previoustMath = Double.NaN;
		double previousMathRpm = Double.NaN;
		double previousMathSpd1 = Double.NaN;
		double previousMathSpd2 = Double.NaN;
		double previousMathAn1 = Double.NaN;
		double previousMathAn2 = Double.NaN;
		double previousMathAn3 = Double.NaN;
		double previousMathAn4 = Double.NaN;
		double previousMathAn5 = Double.NaN;
		double previousMathAn6 = Double.NaN;
		double previousMathAn7 = Double.NaN;
		double previousMathAn8 = Double.NaN;
		
		double previousMathAn9 = Double.NaN;
		
		double previousMathExt1 = Double.NaN;
		double previousMathExt2 = Double.NaN;
		double previousMathExt3 = Double.NaN;
		double previousMathExt4 = Double.NaN;

		// Arrays are zero-filled and only loaded for channels the formula names, so unused
		// channels read as 0 in the expression.
		double tempob[] = new double[size];
		double rpmb[] = new double[size];
		double spd1b[] = new double[size];
		double spd2b[] = new double[size];
		double An1b[] = new double[size];
		double An2b[] = new double[size];
		double An3b[] = new double[size];
		double An4b[] = new double[size];
		double An5b[] = new double[size];
		double An6b[] = new double[size];
		double An7b[] = new double[size];
		double An8b[] = new double[size];
		
		double analog9[] = new double[size];
		
		double mu1b[] = new double[size];
		double mu2b[] = new double[size];
		double mu3b[] = new double[size];
		double mu4b[] = new double[size];
		double mu5b[] = new double[size];
		double mu6b[] = new double[size];
		double mu7b[] = new double[size];
		double mu8b[] = new double[size];
		double mu9b[] = new double[size];
		double muXb[] = new double[size];
		double multiTpms[] = new double[size];
		double pantb[] = new double[size];
		double tantb[] = new double[size];
		double ppostb[] = new double[size];
		double tpostb[] = new double[size];

		double drpmb[] = new double[size];
		double dspd1b[] = new double[size];
		double dspd2b[] = new double[size];
		double dAn1b[] = new double[size];
		double dAn2b[] = new double[size];
		double dAn3b[] = new double[size];
		double dAn4b[] = new double[size];
		double dAn5b[] = new double[size];
		double dAn6b[] = new double[size];
		double dAn7b[] = new double[size];
		double dAn8b[] = new double[size];
		
		double Ext1b[] = new double[size];
		double Ext2b[] = new double[size];
		double dExt1b[] = new double[size];
		double dExt2b[] = new double[size];
		
		double Ext3b[] = new double[size];
		double Ext4b[] = new double[size];
		double dExt3b[] = new double[size];
		double dExt4b[] = new double[size];
		String funzione;
		
			funzione = DanasPreferences.getFormulaMath(index, false);
			
			if(!funzione.startsWith("JavaScript(")){
			System.out.println("espressione normale");
			
			// Plain substring tests: "An1" also matches "dAn1" and "mu1" also matches "mu10", so a
			// derivative or mu10 reference also loads the base array.
			boolean rpmIn = (funzione.contains("rpm") ? true : false);
			boolean spd1In = (funzione.contains("spd1") ? true : false);
			boolean spd2In = (funzione.contains("spd2") ? true : false);
			boolean An1In = (funzione.contains("An1") ? true : false);
			boolean An2In = (funzione.contains("An2") ? true : false);
			boolean An3In = (funzione.contains("An3") ? true : false);
			boolean An4In = (funzione.contains("An4") ? true : false);
			boolean An5In = (funzione.contains("An5") ? true : false);
			boolean An6In = (funzione.contains("An6") ? true : false);
			boolean An7In = (funzione.contains("An7") ? true : false);
			boolean An8In = (funzione.contains("An8") ? true : false);
			
			boolean drpmIn = (funzione.contains("drpm") ? true : false);
			boolean dspd1In = (funzione.contains("dspd1") ? true : false);
			boolean dspd2In = (funzione.contains("dspd2") ? true : false);
			boolean dAn1In = (funzione.contains("dAn1") ? true : false);
			boolean dAn2In = (funzione.contains("dAn2") ? true : false);
			boolean dAn3In = (funzione.contains("dAn3") ? true : false);
			boolean dAn4In = (funzione.contains("dAn4") ? true : false);
			boolean dAn5In = (funzione.contains("dAn5") ? true : false);
			boolean dAn6In = (funzione.contains("dAn6") ? true : false);
			boolean dAn7In = (funzione.contains("dAn7") ? true : false);
			boolean dAn8In = (funzione.contains("dAn8") ? true : false);
		
			
			boolean mu1In = (funzione.contains("mu1") ? true : false);
			boolean mu2In = (funzione.contains("mu2") ? true : false);
			boolean mu3In = (funzione.contains("mu3") ? true : false);
			boolean mu4In = (funzione.contains("mu4") ? true : false);
			boolean mu5In = (funzione.contains("mu5") ? true : false);
			boolean mu6In = (funzione.contains("mu6") ? true : false);
			boolean mu7In = (funzione.contains("mu7") ? true : false);
			boolean mu8In = (funzione.contains("mu8") ? true : false);
			boolean mu9In = (funzione.contains("mu9") ? true : false);
			boolean mu10In = (funzione.contains("mu10") ? true : false);
			
			boolean Ext1In = (funzione.contains("Ext1") ? true : false);
			boolean Ext2In = (funzione.contains("Ext2") ? true : false);
			boolean dExt1In = (funzione.contains("dExt1") ? true : false);
			boolean dExt2In = (funzione.contains("dExt2") ? true : false);
			
			boolean Ext3In = (funzione.contains("Ext3") ? true : false);
			boolean Ext4In = (funzione.contains("Ext4") ? true : false);
			boolean dExt3In = (funzione.contains("dExt3") ? true : false);
			boolean dExt4In = (funzione.contains("dExt4") ? true : false);
			
			boolean pantIn = (funzione.contains("pAnt") ? true : false);
			boolean tantIn = (funzione.contains("tAnt") ? true : false);
			boolean ppostIn = (funzione.contains("pPost") ? true : false);
			boolean tpostIn = (funzione.contains("tPost") ? true : false);
			
			// "DERIVATIVE" is also found inside "DERIVATIVE2", so derivata is true for either
			// form; both need tempob.
			boolean derivata = (funzione.contains("DERIVATIVE") ? true : false);
			boolean derivata2 = (funzione.contains("DERIVATIVE2") ? true : false);
			
			// These built-in formulas name no channel, so the channels they read are switched on
			// here.
			if(funzione.equals("SLIP")){
				spd1In=true;
				spd2In=true;
			}
			
			if(funzione.startsWith("FRIZIONE(")){
				rpmIn=true;
				mu7In=true;
			}

		
			
			Iterator<DanasValueData> vliMath = getAllValueData().iterator();

			for (int i = 0; i < size; i++) {

				
				DanasValueData v = vliMath.next();
				double currentt = v.getTelemetryTime();
				
				// Time stamps are loaded only for the JavaScript DER/DER2 helpers, which divide by
				// tempob differences.
				if(derivata||derivata2)tempob[i]=currentt;
				
				if(rpmIn||drpmIn)rpmb[i] = MeasuresUtil.GenericDataConverter(v.getRPM(),
						ValueType.RPM, this);
				if(spd1In||dspd1In)spd1b[i] = MeasuresUtil.GenericDataConverter(v.getSpeed1(),
						ValueType.SPEED1, this);
				if(spd2In||dspd2In)spd2b[i] = MeasuresUtil.GenericDataConverter(v.getSpeed2(),
						ValueType.SPEED2, this);
				if(An1In||dAn1In)An1b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(1),
						ValueType.ANALOG1, this);
				if(An2In||dAn2In)An2b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(2),
						ValueType.ANALOG2, this);
				if(An3In||dAn3In)An3b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(3),
						ValueType.ANALOG3, this);
				if(An4In||dAn4In)An4b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(4),
						ValueType.ANALOG4, this);
				if(An5In||dAn5In)An5b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(5),
						ValueType.ANALOG5, this);
				if(An6In||dAn6In)An6b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(6),
						ValueType.ANALOG6, this);
				if(An7In||dAn7In)An7b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(7),
						ValueType.ANALOG7, this);
				if(An8In||dAn8In)An8b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(8),
						ValueType.ANALOG8, this);
				if(Ext1In||dExt1In)Ext1b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(10),
						ValueType.EXT1, this);
				if(Ext2In||dExt2In)Ext2b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(11),
						ValueType.EXT2, this);
				if(Ext3In||dExt3In)Ext3b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(12),
						ValueType.EXT3, this);
				if(Ext4In||dExt4In)Ext4b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(13),
						ValueType.EXT4, this);

				
				// analog9 and multiTpms are always filled because mu and TPMS decoding below needs
				// them whatever the formula.
				analog9[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(9),ValueType.MULTI, this);
				
				multiTpms[i] = v.getCanaleMultiTpms();
				
				// Difference of the converted value divided by MeasuresUtil.CentoSec of the time
				// step; 0 for the first sample, a NaN on either side, or equal time stamps.
				if (drpmIn) {
					if (Double.isNaN(previousMathRpm) || Double.isNaN(rpmb[i])
							|| currentt == previoustMath)
						drpmb[i] = 0;
					else
						drpmb[i] = (rpmb[i] - previousMathRpm)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);
					previousMathRpm = rpmb[i];
				}

				if (dspd1In) {
					if (Double.isNaN(previousMathSpd1) || Double.isNaN(spd1b[i])
							|| currentt == previoustMath)
						dspd1b[i] = 0;
					else
						dspd1b[i] = (spd1b[i] - previousMathSpd1)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);
					previousMathSpd1 = spd1b[i];
				}
				if (dspd2In) {
					if (Double.isNaN(previousMathSpd2) || Double.isNaN(spd2b[i])
							|| currentt == previoustMath)
						dspd2b[i] = 0;
					else
						dspd2b[i] = (spd2b[i] - previousMathSpd2)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);
					previousMathSpd2 = spd2b[i];
				}
				if (dAn1In) {
					if (Double.isNaN(previousMathAn1) || Double.isNaN(An1b[i])
							|| currentt == previoustMath)
						dAn1b[i] = 0;
					else
						dAn1b[i] = (An1b[i] - previousMathAn1)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);
					previousMathAn1 = An1b[i];
				}
				if (dAn2In) {
					if (Double.isNaN(previousMathAn2) || Double.isNaN(An2b[i])
							|| currentt == previoustMath)
						dAn2b[i] = 0;
					else
						dAn2b[i] = (An2b[i] - previousMathAn2)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);
					previousMathAn2 = An2b[i];
				}
				if (dAn3In) {
					if (Double.isNaN(previousMathAn3) || Double.isNaN(An3b[i])
							|| currentt == previoustMath)
						dAn3b[i] = 0;
					else
						dAn3b[i] = (An3b[i] - previousMathAn3)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);
					previousMathAn3 = An3b[i];
				}
				if (dAn4In) {
					if (Double.isNaN(previousMathAn4) || Double.isNaN(An4b[i])
							|| currentt == previoustMath)
						dAn4b[i] = 0;
					else
						dAn4b[i] = (An4b[i] - previousMathAn4)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);		
					previousMathAn4 = An4b[i];
				}
				if (dAn5In) {
					if (Double.isNaN(previousMathAn5) || Double.isNaN(An5b[i])
							|| currentt == previoustMath)
						dAn5b[i] = 0;
					else
						dAn5b[i] = (An5b[i] - previousMathAn5)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);
					previousMathAn5 = An5b[i];
				}
				if (dAn6In) {
					if (Double.isNaN(previousMathAn6) || Double.isNaN(An6b[i])
							|| currentt == previoustMath)
						dAn6b[i] = 0;
					else
						dAn6b[i] = (An6b[i] - previousMathAn6)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);
					previousMathAn6 = An6b[i];
				}
				if (dAn7In) {
					if (Double.isNaN(previousMathAn7) || Double.isNaN(An7b[i])
							|| currentt == previoustMath)
						dAn7b[i] = 0;
					else
						dAn7b[i] = (An7b[i] - previousMathAn7)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);
					previousMathAn7 = An7b[i];
				}
				if (dAn8In) {
					if (Double.isNaN(previousMathAn8) || Double.isNaN(An8b[i])
							|| currentt == previoustMath)
						dAn8b[i] = 0;
					else
						dAn8b[i] = (An8b[i] - previousMathAn8)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);
					previousMathAn8 = An8b[i];
				}
				if (dExt1In) {
					if (Double.isNaN(previousMathExt1) || Double.isNaN(Ext1b[i])
							|| currentt == previoustMath)
						dExt1b[i] = 0;
					else
						dExt1b[i] = (Ext1b[i] - previousMathExt1)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);					
					previousMathExt1 = Ext1b[i];
				}
				if (dExt2In) {
					if (Double.isNaN(previousMathExt2) || Double.isNaN(Ext2b[i])
							|| currentt == previoustMath)
						dExt2b[i] = 0;
					else
						dExt2b[i] = (Ext2b[i] - previousMathExt2)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);
					previousMathExt2 = Ext2b[i];
				}
				
				if (dExt3In) {
					if (Double.isNaN(previousMathExt3) || Double.isNaN(Ext3b[i])
							|| currentt == previoustMath)
						dExt3b[i] = 0;
					else
						dExt3b[i] = (Ext3b[i] - previousMathExt3)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);
					previousMathExt3 = Ext3b[i];
				}
				
				if (dExt4In) {
					if (Double.isNaN(previousMathExt4) || Double.isNaN(Ext4b[i])
							|| currentt == previoustMath)
						dExt4b[i] = 0;
					else
						dExt4b[i] = (Ext4b[i] - previousMathExt4)
								/ MeasuresUtil.CentoSec(currentt - previoustMath);
					previousMathExt4 = Ext4b[i];
				}
				// Updated once after all channels, so every derivative in a step divides by the
				// same time difference.
				previoustMath = currentt;
			}
			
			// The iterator is created on SPEED1 only to reach getMultiDato; the ValueType passed
			// to each call decides which multiplex or TPMS channel is decoded.
			DanasGenericDataIterator gdi = new DanasGenericDataIterator(
					this,
					ValueType.SPEED1,false);		
			
			for (int p = 0; p < size; p++) {
				
				if(mu1In)mu1b[p] = gdi.getMultiDato(ValueType.MULTI, analog9, p);
				if(mu2In)mu2b[p] = gdi.getMultiDato(ValueType.MULTI2, analog9, p);
				if(mu3In)mu3b[p] = gdi.getMultiDato(ValueType.MULTI3, analog9, p);
				if(mu4In)mu4b[p] = gdi.getMultiDato(ValueType.MULTI4, analog9, p);
				if(mu5In)mu5b[p] = gdi.getMultiDato(ValueType.MULTI5, analog9, p);
				if(mu6In)mu6b[p] = gdi.getMultiDato(ValueType.MULTI6, analog9, p);
				if(mu7In)mu7b[p] = gdi.getMultiDato(ValueType.MULTI7, analog9, p);
				if(mu8In)mu8b[p] = gdi.getMultiDato(ValueType.MULTI8, analog9, p);
				if(mu9In)mu9b[p] = gdi.getMultiDato(ValueType.MULTI9, analog9, p);			
				if(mu10In)muXb[p] = gdi.getMultiDato(ValueType.MULTI10, analog9, p);	
				
				if(pantIn)pantb[p] = gdi.getMultiDato(ValueType.P_ANT, multiTpms, p);
				if(tantIn)tantb[p] = gdi.getMultiDato(ValueType.T_ANT, multiTpms, p);
				if(ppostIn)ppostb[p] = gdi.getMultiDato(ValueType.P_POST, multiTpms, p);
				if(tpostIn)tpostb[p] = gdi.getMultiDato(ValueType.T_POST, multiTpms, p);
			}		
			
			// Percentage slip: spd1 100 and spd2 90 give 100 * 10 / 100 = 10; a zero spd1 gives 0.
			if(funzione.equals("SLIP")){
				
				for(int q=0;q<size;q++){
					if(spd1b[q]!=0)
					mathData[q]=100*(spd1b[q]-spd2b[q])/spd1b[q];
					else mathData[q]=0;
		
				}
			}
	
			else if(funzione.startsWith("FRIZIONE(")){
				// valori[0..5] are the six gear values chosen by the gear in mu7, and valori[6..9]
				// are the other factors. A gear outside 1..6 keeps the value from the previous
				// sample, a gear of 0 gives -1, and a zero divisor gives 0.
				double valori[] = MeasuresUtil.estraiParametriFrizione(funzione);
				double rapporto = 0;
				double marcia = 1;
				
				for(int q=0;q<size;q++){
					switch((int)mu7b[q]){
					case 1:marcia=valori[0];break;
					case 2:marcia=valori[1];break;
					case 3:marcia=valori[2];break;
					case 4:marcia=valori[3];break;
					case 5:marcia=valori[4];break;
					case 6:marcia=valori[5];break;
					}
					
					if(mu7b[q]==0) mathData[q]=-1;
					else if(marcia==0||valori[6]==0||valori[8]==0) mathData[q]=0;
					else{
					rapporto = (valori[7])/valori[8];
					mathData[q]=((rpmb[q]/1000000d)*60d)/valori[6]/marcia*rapporto*valori[9];
					}
				}
			}
			
	
			
	
			else if(funzione.startsWith("TAGLIO(")||funzione.startsWith("ENGINE_BRAKE(")){
					boolean brake = false;
					if(funzione.startsWith("ENGINE_BRAKE(")) brake=true;
					// canali holds two channel codes: 1..8 for An1..An8, 9..18 for mu1..mu10 and
					// 19..22 for Ext1..Ext4; an unknown code keeps the previous value. These
					// arrays are filled only because the formula text names the channels.
					int canali[] = MeasuresUtil.estraiParametriTaglioBrake(funzione,brake);
					double valori[] = new double[2];
					
					for(int q=0;q<size;q++){
						for(int j=0;j<2;j++){
							switch(canali[j]){
							case 1: valori[j]=An1b[q];break;
							case 2: valori[j]=An2b[q];break;
							case 3: valori[j]=An3b[q];break;
							case 4: valori[j]=An4b[q];break;
							case 5: valori[j]=An5b[q];break;
							case 6: valori[j]=An6b[q];break;
							case 7: valori[j]=An7b[q];break;
							case 8: valori[j]=An8b[q];break;
							case 9: valori[j]=mu1b[q];break;
							case 10: valori[j]=mu2b[q];break;
							case 11: valori[j]=mu3b[q];break;
							case 12: valori[j]=mu4b[q];break;
							case 13: valori[j]=mu5b[q];break;
							case 14: valori[j]=mu6b[q];break;
							case 15: valori[j]=mu7b[q];break;
							case 16: valori[j]=mu8b[q];break;
							case 17: valori[j]=mu9b[q];break;
							case 18: valori[j]=muXb[q];break;
							case 19: valori[j]=Ext1b[q];break;
							case 20: valori[j]=Ext2b[q];break;
							case 21: valori[j]=Ext3b[q];break;
							case 22: valori[j]=Ext4b[q];break;
							}
						}
						// ENGINE_BRAKE keeps only positive differences (5 - 3 gives 2) and TAGLIO
						// only negative ones (3 - 5 gives -2); everything else becomes 0.
						if(brake){
							if(valori[0]-valori[1]>0)mathData[q]=valori[0]-valori[1];
							else mathData[q]=0;
						}
						else{
							if(valori[0]-valori[1]<0)mathData[q]=valori[0]-valori[1];
							else mathData[q]=0;
						}
					}
			}
			else {
				
				// Every array is bound under its suffixed name, so the rewritten expression reads
				// the same Java arrays and writes results straight into mathData.
				ScriptEngineManager factory = new ScriptEngineManager();
				final ScriptEngine engine = factory.getEngineByName("JavaScript");
		        final MyBuffer finito = new MyBuffer();
		        engine.put("rpmb",rpmb);
		        engine.put("spd1b",spd1b);
		        engine.put("spd2b",spd2b);
		        engine.put("An1b",An1b);
		        engine.put("An2b",An2b);
		        engine.put("An3b",An3b);
		        engine.put("An4b",An4b);
		        engine.put("An5b",An5b);
		        engine.put("An6b",An6b);
		        engine.put("An7b",An7b);
		        engine.put("An8b",An8b);
		        engine.put("drpmb", drpmb);
				engine.put("dspd1b", dspd1b);
				engine.put("dspd2b", dspd2b);
		        engine.put("Ext1b",Ext1b);
		        engine.put("Ext2b",Ext2b);
				engine.put("dExt1b", dExt1b);
				engine.put("dExt2b", dExt2b);
		        engine.put("Ext3b",Ext3b);
		        engine.put("Ext4b",Ext4b);
				engine.put("dExt3b", dExt3b);
				engine.put("dExt4b", dExt4b);
				engine.put("mu1b", mu1b);
				engine.put("mu2b", mu2b);
				engine.put("mu3b", mu3b);
				engine.put("mu4b", mu4b);
				engine.put("mu5b", mu5b);
				engine.put("mu6b", mu6b);
				engine.put("mu7b", mu7b);
				engine.put("mu8b", mu8b);
				engine.put("mu9b", mu9b);
				engine.put("muXb", muXb);
				engine.put("pantb",pantb);
				engine.put("tantb",tantb);
				engine.put("ppostb",ppostb);
				engine.put("tpostb",tpostb);
				engine.put("dAn1b", dAn1b);
				engine.put("dAn2b", dAn2b);
				engine.put("dAn3b", dAn3b);
				engine.put("dAn4b", dAn4b);
				engine.put("dAn5b", dAn5b);
				engine.put("dAn6b", dAn6b);
				engine.put("dAn7b", dAn7b);
				engine.put("dAn8b", dAn8b);
		        engine.put("finito",finito);
				engine.put("mathData", mathData);
				engine.put("dimensione", dimensione);
		        engine.put("tempob", tempob);
		        
	        	// turn channel names into indexed accesses on the bound arrays
				String nuovaVersione=funzione.replace("rpm", "rpmb[x]");
				nuovaVersione=nuovaVersione.replace("spd1", "spd1b[x]");
				nuovaVersione=nuovaVersione.replace("spd2", "spd2b[x]");
				nuovaVersione=nuovaVersione.replace("An1", "An1b[x]");
				nuovaVersione=nuovaVersione.replace("An2", "An2b[x]");
				nuovaVersione=nuovaVersione.replace("An3", "An3b[x]");
				nuovaVersione=nuovaVersione.replace("An4", "An4b[x]");
				nuovaVersione=nuovaVersione.replace("An5", "An5b[x]");
				nuovaVersione=nuovaVersione.replace("An6", "An6b[x]");
				nuovaVersione=nuovaVersione.replace("An7", "An7b[x]");
				nuovaVersione=nuovaVersione.replace("An8", "An8b[x]");
				nuovaVersione=nuovaVersione.replace("mu10", "muXb[x]");
				nuovaVersione=nuovaVersione.replace("mu1", "mu1b[x]");
				nuovaVersione=nuovaVersione.replace("mu2", "mu2b[x]");
				nuovaVersione=nuovaVersione.replace("mu3", "mu3b[x]");
				nuovaVersione=nuovaVersione.replace("mu4", "mu4b[x]");
				nuovaVersione=nuovaVersione.replace("mu5", "mu5b[x]");
				nuovaVersione=nuovaVersione.replace("mu6", "mu6b[x]");
				nuovaVersione=nuovaVersione.replace("mu7", "mu7b[x]");
				nuovaVersione=nuovaVersione.replace("mu8", "mu8b[x]");
				nuovaVersione=nuovaVersione.replace("mu9", "mu9b[x]");
				nuovaVersione=nuovaVersione.replace("Ext1", "Ext1b[x]");
				nuovaVersione=nuovaVersione.replace("Ext2", "Ext2b[x]");
				nuovaVersione=nuovaVersione.replace("Ext3", "Ext3b[x]");
				nuovaVersione=nuovaVersione.replace("Ext4", "Ext4b[x]");
				nuovaVersione=nuovaVersione.replace("pAnt", "pantb[x]");
				nuovaVersione=nuovaVersione.replace("tAnt", "tantb[x]");
				nuovaVersione=nuovaVersione.replace("pPost", "ppostb[x]");
				nuovaVersione=nuovaVersione.replace("tPost", "tpostb[x]");
				
				 // Each DERIVATIVE2(...) and DERIVATIVE(...) becomes DER2('...') or DER('...'), so
				 // the helpers can eval the inner text at shifted x.
				 nuovaVersione=replaceDerivative2(nuovaVersione);
				 nuovaVersione=replaceDerivative(nuovaVersione);
				
				System.out.println("stringa="+nuovaVersione);
				// Defines helpers, then loops x over every sample with Math in scope and ends by
				// posting 1 to finito. EXTRACT returns one decimal digit: EXTRACT(1234, 2) keeps
				// 34 and returns 3. DER is a first difference per time step / 0.01, forward at x =
				// 0 and backward elsewhere; DER2 takes the difference of two such slopes and uses
				// the first three samples when x < 2.
				final String prog2 = ("function log10(x){return Math.log(x)/Math.log(10);}function IF(cond,a,b){if (cond){return a;}else{return b;}}function EXTRACT(valore,cifra){if (cifra==0) {return 0};res=valore; if (valore<0) {res=-valore};  sopra=res-(Math.floor(res/Math.pow(10,cifra))*Math.pow(10,cifra));res=Math.floor(sopra/Math.pow(10,cifra-1))  ;return res;}function DER(expr){if(x==0) { prec=eval(expr); x++; succ=eval(expr);x--; return (succ-prec)/(tempob[x+1]-tempob[x])/0.01;} else {x--, prec=eval(expr); x++; succ=eval(expr); return (succ-prec)/(tempob[x]-tempob[x-1])/0.01;}}function DER2(expr){if(x>=2) { x=x-2; prec2=eval(expr); x++; prec=eval(expr); x++; succ=eval(expr); return (   (((succ-prec)/(tempob[x]-tempob[x-1])/0.01)-((prec-prec2)/(tempob[x-1]-tempob[x-2])/0.01))/(tempob[x]-tempob[x-1])/0.01);} else {old=x; x=0; prec2=eval(expr); x++; prec=eval(expr); x++; succ=eval(expr);x=old; return ((((succ-prec)/(tempob[2]-tempob[1])/0.01)-((prec-prec2)/(tempob[1]-tempob[0])/0.01))/(tempob[2]-tempob[1])/0.01); }}"+"for(x=0;x<dimensione;x++){with (Math){y="+nuovaVersione+";} mathData[x]=y;"+"}"+"finito.put(1);");
				
				
				// The script runs on its own thread while this thread waits in finito.get(); on
				// error the catch posts 1 so the wait still ends, leaving mathData partly or fully
				// unchanged.
				Thread t = new Thread(){
					public void run(){
						try{
							engine.eval(prog2);
						}catch(Exception ex){System.out.println("Errore JavaScript");ex.printStackTrace();
						try{
						finito.put(1d);
						}catch(Exception e){System.out.println("Errore asegnamento");
						}
						}
					}
				};
				t.start();
				try{
				finito.get();
				}catch(Exception e){};
				
				
				// Infinite and NaN results are stored as 0.
				for(int q =0;q<mathData.length;q++){
					if (Double.isInfinite(mathData[q])||Double.isInfinite(-mathData[q])||Double.isNaN(mathData[q]))mathData[q]=0;
				}
				
				
			}
			
			// Writes every slot, then caches the formula so verificaCanaleMatematico skips
			// recomputation.
			for(int q=0;q<size;q++){
				getAllValueData().get(q).setMath(mathData[q], index);
			}
			formuleMath[index] = funzione;
			} else{
				
				
				// Script mode converts every channel, because which arrays the script reads cannot
				// be told from the formula text.
				System.out.println("Gestione script");
				
				Iterator<DanasValueData> vliMath = getAllValueData().iterator();

				for (int i = 0; i < size; i++) {

					
					DanasValueData v = vliMath.next();
					double currentt = v.getTelemetryTime();
					
					tempob[i]=currentt;
					rpmb[i] = MeasuresUtil.GenericDataConverter(v.getRPM(),
							ValueType.RPM, this);
					spd1b[i] = MeasuresUtil.GenericDataConverter(v.getSpeed1(),
							ValueType.SPEED1, this);
					spd2b[i] = MeasuresUtil.GenericDataConverter(v.getSpeed2(),
							ValueType.SPEED2, this);
					An1b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(1),
							ValueType.ANALOG1, this);
					An2b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(2),
							ValueType.ANALOG2, this);
					An3b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(3),
							ValueType.ANALOG3, this);
					An4b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(4),
							ValueType.ANALOG4, this);
					An5b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(5),
							ValueType.ANALOG5, this);
					An6b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(6),
							ValueType.ANALOG6, this);
					An7b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(7),
							ValueType.ANALOG7, this);
					An8b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(8),
							ValueType.ANALOG8, this);
					Ext1b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(10),
							ValueType.EXT1, this);
					Ext2b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(11),
							ValueType.EXT2, this);
					Ext3b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(12),
							ValueType.EXT3, this);
					Ext4b[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(13),
							ValueType.EXT4, this);

					
					analog9[i] = MeasuresUtil.GenericDataConverter(v.getAnalogs(9),ValueType.MULTI, this);
					
					multiTpms[i] = v.getCanaleMultiTpms();
							
				}
				
				DanasGenericDataIterator gdi = new DanasGenericDataIterator(
						this,
						ValueType.SPEED1,false);		
				
				for (int p = 0; p < size; p++) {

					
					mu1b[p] = gdi.getMultiDato(ValueType.MULTI, analog9, p);
					mu2b[p] = gdi.getMultiDato(ValueType.MULTI2, analog9, p);
					mu3b[p] = gdi.getMultiDato(ValueType.MULTI3, analog9, p);
					mu4b[p] = gdi.getMultiDato(ValueType.MULTI4, analog9, p);
					mu5b[p] = gdi.getMultiDato(ValueType.MULTI5, analog9, p);
					mu6b[p] = gdi.getMultiDato(ValueType.MULTI6, analog9, p);
					mu7b[p] = gdi.getMultiDato(ValueType.MULTI7, analog9, p);
					mu8b[p] = gdi.getMultiDato(ValueType.MULTI8, analog9, p);
					mu9b[p] = gdi.getMultiDato(ValueType.MULTI9, analog9, p);			
					muXb[p] = gdi.getMultiDato(ValueType.MULTI10, analog9, p);	
					
					pantb[p] = gdi.getMultiDato(ValueType.P_ANT, multiTpms, p);
					tantb[p] = gdi.getMultiDato(ValueType.T_ANT, multiTpms, p);
					ppostb[p] = gdi.getMultiDato(ValueType.P_POST, multiTpms, p);
					tpostb[p] = gdi.getMultiDato(ValueType.T_POST, multiTpms, p);
				}
				
				
				
				ScriptEngineManager factory = new ScriptEngineManager();
				final ScriptEngine engine = factory.getEngineByName("JavaScript");
		        final MyBuffer fineScript = new MyBuffer();
		        // The script sees plain names (rpm, An1, mu1, muX, pant, and so on), writes into
		        // output, and gets size and time; no derivative arrays are bound in this mode.
		        engine.put("rpm",rpmb);
		        engine.put("spd1",spd1b);
		        engine.put("spd2",spd2b);
		        engine.put("An1",An1b);
		        engine.put("An2",An2b);
		        engine.put("An3",An3b);
		        engine.put("An4",An4b);
		        engine.put("An5",An5b);
		        engine.put("An6",An6b);
		        engine.put("An7",An7b);
		        engine.put("An8",An8b);
		        engine.put("Ext1",Ext1b);
		        engine.put("Ext2",Ext2b);
		        engine.put("Ext3",Ext3b);
		        engine.put("Ext4",Ext4b);

				engine.put("mu1", mu1b);
				engine.put("mu2", mu2b);
				engine.put("mu3", mu3b);
				engine.put("mu4", mu4b);
				engine.put("mu5", mu5b);
				engine.put("mu6", mu6b);
				engine.put("mu7", mu7b);
				engine.put("mu8", mu8b);
				engine.put("mu9", mu9b);
				engine.put("muX", muXb);
				engine.put("pant",pantb);
				engine.put("tant",tantb);
				engine.put("ppost",ppostb);
				engine.put("tpost",tpostb);

		        engine.put("fineScript",fineScript);
				engine.put("output", mathData);
				engine.put("size", size);
		        engine.put("time", tempob);
		        
		        // Drops the 11 characters of "JavaScript(" and keeps the first comma-separated
		        // token: "JavaScript(/x/calc.js,1)" gives "/x/calc.js".
		        String percorsoFile = funzione.substring(11);
		        
		        StringTokenizer st = new StringTokenizer(percorsoFile,",");
		        if(st.hasMoreTokens())percorsoFile=st.nextToken();
		        else percorsoFile="";
		        System.out.println("Percorso file javascript="+percorsoFile);
		        try{
		        // The script is run from a temporary copy marked for deletion on exit, so the
		        // completion line is never written into the user's file.
		        File f = File.createTempFile("tempScript", "tmp");
		        f.deleteOnExit();

		        MeasuresUtil.copy(new File(percorsoFile), f);
		        
		        // append the completion signal to a copy of the user script
		        PrintWriter scriviFile = new PrintWriter(new FileWriter(f,true));
		        scriviFile.printf("\n\r fineScript.put(1);");
		        scriviFile.close();
		        
		        reader = new FileReader(f);
		        Thread t = new Thread(){
		        	public void run(){
		        		try{
		        			engine.eval(reader);
		        		}catch(Exception ex){System.out.println("Errore JavaScript");ex.printStackTrace();
		        		try{
		        		// Posting 0 on error releases the waiting thread, which then stores
		        		// whatever output holds.
		        		fineScript.put(0d);
		        		}catch(Exception e){System.out.println("Errore asegnamento");
		        		}
		        		}
		        	}
		        };
		        t.start();
		        try{
					fineScript.get();
					}catch(Exception e){};
					
					
					for(int q =0;q<mathData.length;q++){
						if (Double.isInfinite(mathData[q])||Double.isInfinite(-mathData[q])||Double.isNaN(mathData[q]))mathData[q]=0;
					}
					
					for(int q=0;q<size;q++){
						getAllValueData().get(q).setMath(mathData[q], index);
					}
					// An exception anywhere in this block, such as a failed copy, skips both the
					// stores and the formula cache, so the slot is retried on the next
					// verificaCanaleMatematico.
					formuleMath[index] = funzione;
		        }catch(Exception e){
		        	
		        }
				
				
			}
			
	
	}
	
	/**
	 * Scans from each "DERIVATIVE(" (11 characters), counting parentheses to find its matching
	 * close, and wraps the inner text: "DERIVATIVE(rpmb[x]*(2))" becomes "DER('rpmb[x]*(2)')".
	 * Without a matching close the text is left as it is and the search moves on.
	 */
	public String replaceDerivative(String s){
		String contenuto = "";
		if(!s.contains("DERIVATIVE(")) return s;
		int parentesiAperte =1;
		int pos = s.indexOf("DERIVATIVE(");
		while(pos!=-1){
			parentesiAperte=1;
			for(int i=pos+11;i<s.length();i++){
				if(s.charAt(i)=='(')parentesiAperte++;
				if(s.charAt(i)==')')parentesiAperte--;
				if(parentesiAperte==0){
					contenuto=s.substring(pos+11,i);
					s=s.substring(0,pos)+"DER('"+contenuto+"')"+s.substring(i+1,s.length());	
					break;
				}
			}
			pos = s.indexOf("DERIVATIVE(", pos + 1);
		}	
		return s;
	}
	
	/**
	 * Same rewrite for "DERIVATIVE2(" (12 characters) into DER2('...').
	 */
	public String replaceDerivative2(String s){
		String contenuto = "";
		if(!s.contains("DERIVATIVE2(")) return s;
		int parentesiAperte =1;
		int pos = s.indexOf("DERIVATIVE2(");
		while(pos!=-1){
			parentesiAperte=1;
			for(int i=pos+12;i<s.length();i++){
				if(s.charAt(i)=='(')parentesiAperte++;
				if(s.charAt(i)==')')parentesiAperte--;
				if(parentesiAperte==0){
					contenuto=s.substring(pos+12,i);
					s=s.substring(0,pos)+"DER2('"+contenuto+"')"+s.substring(i+1,s.length());	
					break;
				}
			}
			pos = s.indexOf("DERIVATIVE2(", pos + 1);
		}
		
		return s;
	}
	
	

	/**
	 * When no session was selected before and single-default is on, this session becomes the
	 * default and the SEL_SESSION notice is not sent; otherwise the notice goes out if ds is set.
	 */
	public void select() {
		boolean sessioneSingola = false;
		boolean settatoDefault = false;
		
		if(DanasDataStructure.getInstance().getNumberSelectedSessions()==0) sessioneSingola=true;
		
		selected = true;
		if(sessioneSingola && DanasDataStructure.getInstance().getSingoloDefault()){
			settatoDefault=true;
			DanasDataStructure.getInstance().setDefaultSession(this);
		}
		if (!(ds == null) && !settatoDefault)
			ds.setChange(ChangeType.SEL_SESSION, String.valueOf(sessionID));
	}

	/**
	 * A count of 2 before deselection means exactly one selection will remain; with single-default
	 * on and compare-default off, that first selected session becomes the default. Every sample's
	 * table position and stechio flag are then reset.
	 */
	public void deselect() {
		boolean sessiomeSingoloAltro = false;
		boolean settatoDefault = false;
		
		if(DanasDataStructure.getInstance().getNumberSelectedSessions()==2) sessiomeSingoloAltro=true;
		
		selected = false;
		if(sessiomeSingoloAltro && DanasDataStructure.getInstance().getSingoloDefault() && !DanasDataStructure.getInstance().getConfrontaDefault()){
			DanasDataStructure.getInstance().setDefaultSession(DanasDataStructure.getInstance().getfirstSessionSelected());
		}
		if (!(ds == null) && !settatoDefault)
			ds.setChange(ChangeType.DESEL_SESSION, String.valueOf(sessionID));
		for (int i = 0; i < values.size(); i++) {
			values.get(i).setPosizioneTabella(0);
			values.get(i).setUsaInStechio(true);
		}
	}
	
	/**
	 * Same per-sample reset as at the end of deselect, without changing selection.
	 */
	public void azzeraPosizioni(){
		for (int i = 0; i < values.size(); i++) {
			values.get(i).setPosizioneTabella(0);
			values.get(i).setUsaInStechio(true);
		}
	}
	
	/**
	 * Resets only the table positions and leaves the stechio flags as they are.
	 */
	public void azzeraPosizioniValide(){
		for (int i = 0; i < values.size(); i++) {
			values.get(i).setPosizioneTabella(0);
		}
	}

	/**
	 * Flips the flag only: no notice and no default-session handling, unlike select and deselect.
	 */
	public void select2() {
		selected = true;
	}

	public void deselect2() {
		selected = false;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setDate(Date d) {
		date = d;
		System.out.println("Data sessione="+getDate());
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Formats year/month/day from the Date getters, which count years from 1900 and months from 0;
	 * a missing date returns a fixed placeholder string.
	 */
	public String getDateString() {
		if (getDate() != null) {
			String dateNew = String.valueOf(getDate().getYear());
			dateNew = String.format("%d/%02d/%02d", getDate().getYear() + 1900,
					getDate().getMonth() + 1, getDate().getDate());
			return dateNew;
		}
		return "010170";
	}

	public void setVideoFilename(String video) {
		videoFilename = video;
	}

	public String getVideoFilename() {
		return videoFilename;
	}

	public boolean hasVideo() {
		if (videoFilename != null)
			return true;
		return false;
	}

	/**
	 * First sample's telemetry time times 10, for example 1234 becomes 12340; -1 when the list is
	 * empty or the type is neither GPS nor VALUE.
	 */
	public double getSessionStartTime(DataType t) {
		switch (t) {
		case GPS: if (gps.size() > 0)
					return (10.0 * gps.get(0).getTelemetry_time()); 
				else return -1;
		case VALUE: if (values.size() > 0)
						return (10.0 * values.get(0).getTelemetryTime()); 
				else return -1;

		default:
			System.err.println("Error: GPS or VALUE");
			break;
		}
		return -1;
	}

	public double getTelemetryTime(int index) {
		return values.get(index).getTelemetryTime();
	}

	public int getNumeroValue() {
		return values.size();
	}

	/**
	 * Last sample's telemetry time times 10, with the same -1 cases as getSessionStartTime.
	 */
	public double getSessionEndTime(DataType t) {
		switch (t) {
		case GPS: if (gps.size() > 0)
				return (10.0 * gps.get(gps.size() - 1)
						.getTelemetry_time()); 
			else return -1;
		case VALUE: if (values.size() > 0)
						return (10.0 * values.get(values.size() - 1)
						 .getTelemetryTime()); 
					else return -1;

		default:
			System.err.println("Error: GPS or VALUE");
			break;
		}
		return -1;
	}

	/**
	 * The GPS clock string of the first fix, or an empty string without GPS.
	 */
	public String getSessionStartHour() {

		if (gps.size() > 0)
			return gps.get(0).getGps_time();
		return "";
	}

	public void setEndHour(String endHour) {
		this.endHour = endHour;
	}

	public String getEndHour() {
		return endHour;
	}

	public String getSessionEndHour() {
		if (gps.size() > 0)
			return gps.get(gps.size() - 1).getGps_time();
		return "";
	}

	public boolean getAngoliCalcolati() {
		return angoliCalcolati;
	}

	/**
	 * For each GPS point, fits a circle through the points filtro steps before and after it. It
	 * stores the lateral acceleration speed^2/r in g (GPS speed in knots) and the lean angle (atan
	 * of that value, in degrees), both signed by turn direction. With fewer than 2*filtro+1
	 * points every point gets 0. The first filtro points always get 0.
	 */
	public void calcolaRaggi() {
		double segno = 1d;
		int filtro = 6;
		List<DanasGPSData> elencoPunti = getAllGpsData();
		if (elencoPunti.size() < 2 * filtro + 1) {
			for (int i = 0; i < elencoPunti.size(); i++) {
				elencoPunti.get(i).setAngle(0);
				elencoPunti.get(i).setAccLat(0d);
			}
			angoliCalcolati = true;
			return;
		}
		for (int i = 0; i < filtro; i++) {
			elencoPunti.get(i).setAngle(0);
			elencoPunti.get(i).setAccLat(0d);
		}
		for (int i = filtro; i < elencoPunti.size() - filtro; i++) {
			double ya = elencoPunti.get(i - filtro).getLat();
			double yb = elencoPunti.get(i).getLat();
			double yc = elencoPunti.get(i + filtro).getLat();
			double xa = Mappa2D.convertiX(elencoPunti.get(i - filtro).getLon(),
					ya);
			double xb = Mappa2D.convertiX(elencoPunti.get(i).getLon(), yb);
			double xc = Mappa2D.convertiX(elencoPunti.get(i + filtro).getLon(),
					yc);
			double a = Mappa2D.distanzaGeograficaDouble(xa, ya, xb, yb);
			double b = Mappa2D.distanzaGeograficaDouble(xb, yb, xc, yc);
			double c = Mappa2D.distanzaGeograficaDouble(xa, ya, xc, yc);
			double x0 = xb - xa;
			double y0 = yb - ya;
			double x1 = xc - xb;
			double y1 = yc - yb;
			// Chord headings in degrees, shifted by 360 and taken mod 360 so they fall in 0..360.
			double angolo1 = (360 + (180d / 3.14) * Math.atan2(y0, x0)) % 360;
			double angolo2 = (360 + (180d / 3.14) * Math.atan2(y1, x1)) % 360;
			// A heading that grows by less than half a turn gives -1 and one that shrinks gives
			// +1: angolo1 10 with angolo2 40 gives -1, with angolo2 350 gives +1.
			if (angolo1 >= 180d) {
				double angoloTemp = angolo1 - 180d;
				if (angolo2 > angoloTemp && angolo2 < angolo1) {
					segno = 1d;
				} else
					segno = -1d;
			} else {
				double angoloTemp = angolo1 + 180d;
				if (angolo2 > angolo1 && angolo2 < angoloTemp) {
					segno = -1d;
				} else
					segno = 1d;
			}

			// circumradius of the three points (Heron's formula)
			double fattore1 = 0.5 * (a + b + c) - a;
			double fattore2 = 0.5 * (a + b + c) - b;
			double fattore3 = 0.5 * (a + b + c) - c;
			if (fattore1 < 0)
				fattore1 = 0;
			if (fattore2 < 0)
				fattore2 = 0;
			if (fattore3 < 0)
				fattore3 = 0;
			// Knots to m/s: 10 knots is 18.52 km/h, or about 5.14 m/s.
			double speed = elencoPunti.get(i).getSpeed() * 1.852
					* 1000d / 3600d;
			// Example: sides 3, 4 and 5 give s = 6, area sqrt(6*3*2*1) = 6 and r = 60/(4*6) = 2.5.
			// Collinear points give zero area and an infinite radius, so both acceleration and
			// angle are 0; so do two points that coincide, as when standing still.
			double r = a * b * c
					/ (4 * Math.sqrt(0.5 * (a + b + c) * fattore1 * fattore2
							* fattore3));
			// Lateral acceleration in g: 20 m/s on an 80 m radius gives 400 / 80 / 9.81, about
			// 0.51 g, and a lean of atan(0.51), about 27 degrees.
			double alat = a * b * c == 0 ? 0 : speed * speed / r / 9.81;
			double leanAngle = segno * Math.atan(alat) * 180 / Math.PI;
			elencoPunti.get(i).setAngle(leanAngle);
			elencoPunti.get(i).setAccLat(alat * segno);
		}
		angoliCalcolati = true;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getNotes() {
		return notes;
	}

	public SpeedType getBestSpeedType() {
		return speedType;
	}

	public void setBestSpeedType(SpeedType speedType) {
		this.speedType = speedType;
	}

	public void setAllGpsData(List<DanasGPSData> gps) {
		this.gps = gps;
	}

	public List<DanasGPSData> getAllGpsData() {
		return gps;
	}

	public void setAllValueData(List<DanasValueData> val) {
		this.values = val;
	}

	public List<DanasValueData> getAllValueData() {
		return values;
	}

	public void setAllIRData(List<DanasIRData> ir) {
		this.irData = ir;
	}

	public List<DanasIRData> getAllIRData() {
		return irData;
	}

	/**
	 * Distance at an arbitrary time: the stored distance of the sample at or before the time, plus
	 * its speed times the elapsed telemetry time / 100. It relies on calcolaDistanze having run.
	 * Without GPS it uses SPEED1 in km/h / 3.6; with GPS, knots * 0.5144, so 20 knots for 50 units
	 * adds about 10.29 * 0.5 = 5.14 m.
	 */
	public double calcolaDistanzaInizioSessione(double time) {
		if (getAllGpsData() == null || getAllGpsData().size() == 0) {
			DanasValueData val = getAllValueData().get(
					indexOfNearestValuetoTTime(time,
							BoundLap.PREVIOUS));
			double dist = MeasuresUtil.GenericDataConverter(
					val.getSpeed1(), ValueType.SPEED1, sessionID) * (time - val.getTelemetryTime())
					/ 100.0 / 3.6;
			return dist + val.getDistance();
		} else {
			DanasGPSData GPSstart = getAllGpsData().get(
					indexOfNearestGPStoTTime(time,
							BoundLap.PREVIOUS));
			double dist = GPSstart.getSpeed() * 0.514444444444
					* (time - GPSstart.getTelemetry_time()) / 100.0;
			return dist + GPSstart.getDistance();
		}

	}

	/**
	 * Assigns a cumulative distance to every GPS point and value sample. Without GPS, value
	 * samples integrate their own SPEED1. With GPS, points integrate the previous point's speed
	 * and value samples extrapolate from the latest GPS point before them.
	 */
	public void calcolaDistanze() {

		double firstTimeGps = 0, firstTimeValue = 0;
		double spazioIniziale = 0;
		List<DanasGPSData> puntiGPS = getAllGpsData();
		if (puntiGPS == null || puntiGPS.size() == 0) {
			if ((getAllValueData() != null)
					&& (!(getAllValueData().size() == 0))) {
				getAllValueData().get(0).setDistance(0);
				for (int i = 1; i < getAllValueData().size(); i++) {
					double deltaTempo = getAllValueData().get(i)
							.getTelemetryTime()
							- getAllValueData().get(i - 1).getTelemetryTime();
					double vel = MeasuresUtil.GenericDataConverter(
							getAllValueData().get(i).getSpeed1(),
							ValueType.SPEED1, sessionID)
							/ 3.6;
					double spazio = deltaTempo * vel / 100.0;
					getAllValueData().get(i).setDistance(
							spazio
									+ getAllValueData().get(i - 1)
											.getDistance());
				}
			}
			return;
		}
		firstTimeGps = getAllGpsData().get(0).getTelemetry_time();
		if ((getAllValueData() != null) && (!(getAllValueData().size() == 0))) {
			firstTimeValue = getAllValueData().get(0).getTelemetryTime();
		} else {
			firstTimeValue = firstTimeGps;
		}

		// When GPS starts up to 150 units after the first value sample, the first point starts at
		// the distance covered in that gap: a gap of 100 at 20 knots gives 100 * 10.29 / 100,
		// about 10.29 m. A later GPS start gives 0.
		if (firstTimeGps <= firstTimeValue)
			spazioIniziale = 0;
		else {
			if (firstTimeGps > firstTimeValue + 150d)
				spazioIniziale = 0d;
			else {
				double vel = getAllGpsData().get(0).getSpeed() * 0.514444444444;
				spazioIniziale = (firstTimeGps - firstTimeValue) * vel / 100;
			}
		}
		getAllGpsData().get(0).setDistance(spazioIniziale);
		for (int i = 1; i < getAllGpsData().size(); i++) {
			double vel = getAllGpsData().get(i - 1).getSpeed();
			vel = vel * 0.514444444444;
			double time = getAllGpsData().get(i).getTelemetry_time()
					- getAllGpsData().get(i - 1).getTelemetry_time();
			double spazio = getAllGpsData().get(i - 1).getDistance();
			getAllGpsData().get(i).setDistance(spazio + vel * time / 100);
		}
		int indiceGpsPrecedente = 0;
		double tempoValue = 0;
		if (getAllValueData() == null || getAllValueData().size() == 0)
			return;
		for (int i = 0; i < getAllValueData().size(); i++) {
			tempoValue = getAllValueData().get(i).getTelemetryTime(); 
			// Samples before the first fix are placed back from spazioIniziale at the first fix's
			// speed; a sample 50 units early in the example above gets about 5.14 m. If the value
			// data starts more than 150 units earlier, they get 0.
			if (tempoValue <= firstTimeGps) {
				if (firstTimeValue > firstTimeGps - 150d) {
					double vel = getAllGpsData().get(0).getSpeed() * 0.514444444444;
					double spazio = (firstTimeGps - tempoValue) * vel / 100;
					getAllValueData().get(i).setDistance(spazioIniziale - spazio);
				} else {
					getAllValueData().get(i).setDistance(0);
				}
			} else {
				// The GPS index only moves forward; when no later point exists puntoGPSPrecedente
				// returns -1 and the last index found is kept, so later samples extrapolate from
				// it.
				int prec = puntoGPSPrecedente(getAllValueData().get(i).getTelemetryTime(),
						indiceGpsPrecedente);
				if (prec > indiceGpsPrecedente)
					indiceGpsPrecedente = prec;
				double deltaTempo = tempoValue
						- getAllGpsData().get(indiceGpsPrecedente).getTelemetry_time();
				double vel = getAllGpsData().get(indiceGpsPrecedente).getSpeed()
						* 0.514444444444;
				double spazio = (deltaTempo * vel / 100)
						+ getAllGpsData().get(indiceGpsPrecedente).getDistance();
				if (getAllGpsData().size() == 0)
					getAllValueData().get(i).setDistance(i);
				else
					getAllValueData().get(i).setDistance(spazio);
			}
		}
	}

	/**
	 * Scans from indiceIniziale and returns the index before the first point later than tempo:
	 * times 0, 10, 20 with tempo 15 give 1. Returns -1 without GPS or when no later point exists.
	 */
	public int puntoGPSPrecedente(double tempo, int indiceIniziale) {
		List<DanasGPSData> puntiGPS = getAllGpsData();
		if (puntiGPS == null || puntiGPS.size() == 0)
			return -1;
		for (int i = indiceIniziale; i < getAllGpsData().size(); i++) {
			if (puntiGPS.get(i).getTelemetry_time() > tempo)
				return (i - 1);
		}
		return -1;
	}

	/**
	 * Sums per-step distances over the whole list: GPS steps use the earlier point's speed and
	 * value steps use calculateDistanceValue; -1 for any other type.
	 */
	public double getDistanceCovered(SelectionFlag f, DataType t) {
		double sessionDistance = 0;
		switch (t) {
		case GPS:
			for (int i = 1; i < gps.size(); i++) {
				double partialDistance = calculateDistanceGPS(gps.get(i - 1),
						gps.get(i));
				sessionDistance += partialDistance;
			}
			return sessionDistance;
		case VALUE:
			for (int i = 1; i < values.size(); i++) {
				double partialDistance = calculateDistanceValue(
						values.get(i - 1), values.get(i));
				sessionDistance += partialDistance;
			}
			return sessionDistance;
		default:
			System.err.println("Error: GPS or VALUE");
			return -1;
		}
	}

	/**
	 * GPS distance is the difference of two interpolated distances. Value distance sums the steps
	 * from the first sample after from to the last one before to, and is 0 when that end index is
	 * 0.
	 */
	public double getDistanceCoveredFromTo(double from, double to, DataType t) {
		double sessionDistance = 0;
		int beg, end;
		switch (t) {
		case GPS:
			return calcolaDistanzaInizioSessione(to)
					- calcolaDistanzaInizioSessione(from);
		case VALUE:
			beg = indexOfNearestValuetoTTime(
					from, BoundLap.NEXT);
			end = indexOfNearestValuetoTTime(to,
					BoundLap.PREVIOUS);
			if (end == 0)
				return 0;
			for (int i = beg; i < end; i++) {
				double partialDistance = calculateDistanceValue(
						values.get(i), values.get(i + 1));
				sessionDistance += partialDistance;
			}
			return sessionDistance;
		default:
			System.err.println("Error: GPS or VALUE");
			return -1;
		}
	}

	/**
	 * Earlier point's speed in knots times 0.514444 gives m/s, times the time difference / 100.
	 */
	public double calculateDistanceGPS(DanasGPSData from, DanasGPSData to) {
		double speed = from.getSpeed() * 0.514444444444;
		double time = (to.getTelemetry_time() - from.getTelemetry_time()) / 100.;
		return speed * time;
	}

	/**
	 * Distance of one step: the from-sample's SPEED1 converted to m/s times the time difference /
	 * 100. Calling it also sets the session's speedType to SPEED1.
	 */
	public double calculateDistanceValue(DanasValueData from,
			DanasValueData to) {
		double speed = 0;
		speedType = SpeedType.SPEED1;
		if (speedType == SpeedType.NOSPEED)
			findBestSpeedType();
		
		switch (speedType) {
		case SPEED1: speed = MeasuresUtil.KphtoMps(MeasuresUtil.doubleToVel1(from.getSpeed1(),
				this.getSessionID()));
			break;
		case SPEED2: speed = MeasuresUtil.KphtoMps(MeasuresUtil.doubleToVel2(from.getSpeed2(),
					this.getSessionID()));
			break;
			
		default:
			System.err.println("Error: SPEED1 or SPEED2");
			break;
		}
		speed = MeasuresUtil.KphtoMps(MeasuresUtil.doubleToVel1(from.getSpeed1(), getSessionID()));
		double time = (to.getTelemetryTime() - from.getTelemetryTime()) / 100.;
		return speed * time;
	}

	/**
	 * Last minus first telemetry time times 10, truncated to long; -1 when the list is empty or
	 * the type is neither GPS nor VALUE.
	 */
	public long getDuration(SelectionFlag f, DataType t) {
		switch (t) {
		case GPS:  if (gps.size() > 0)
						return (long) (10 * (gps.get(gps.size() - 1)
								.getTelemetry_time() - gps.get(0).getTelemetry_time())); 
					else return -1;
		case VALUE: if (values.size() > 0)
					return (long) (10 * (values.get(values.size() - 1)
							.getTelemetryTime() - values.get(0).getTelemetryTime())); 
				else return -1;

		default:
			System.err.println("Error: GPS or VALUE");
			break;
		}
		return -1;
	}

	/**
	 * Read the table that aggiornaAnalisi stores, so all three return 0 for channels not yet
	 * analysed.
	 */
	public double getMaxGenericData(ValueType t) {
		return GenericValueAnalisys[t.ordinal()][0];
	}

	public double getMinGenericData(ValueType t) {
		return GenericValueAnalisys[t.ordinal()][1];
	}

	public double getAvgGenericData(ValueType t) {
		return GenericValueAnalisys[t.ordinal()][2];
	}

	public double[][] getGenericValueAnalisys() {
		return GenericValueAnalisys;
	}

	public void setGenericValueAnalisys(
			double[][] GenericValueAnalisys) {
		this.GenericValueAnalisys = GenericValueAnalisys;
	}

	public void removeLaps() {
		this.getLaps().clear();
	}

	/**
	 * Each consecutive pair of IR records makes one lap, so n records give n - 1 laps numbered
	 * 1..n-1 with random colours. They are appended; call removeLaps first to rebuild.
	 */
	public void createLaps(boolean sel) {
		int i = 0;

		for (i = 1; i < getAllIRData().size(); i++) {
			DanasLap l = new DanasLap(this, getAllIRData()
					.get(i - 1).getTelemetry(), getAllIRData().get(i)
					.getTelemetry(), new Color((int) (Math.random() * 255),
					(int) (Math.random() * 255), (int) (Math.random() * 255)),
					i, sel);
			getLaps().add(l);
			System.out.println(l.toString());
		}
	}

	/**
	 * Same as createLaps but with explicit boundary times: three times give laps 1 and 2, and zero
	 * or one time gives none.
	 */
	public void createLapsNew(Vector<Double> tempi, boolean sel) {
		
		int i = 0;
		if (tempi.size() == 0)
			return;

		for (i = 1; i < tempi.size(); i++) {
			DanasLap l = new DanasLap(this, tempi.get(i - 1).doubleValue(), tempi.get(i)
					.doubleValue(), new Color((int) (Math.random() * 255),
					(int) (Math.random() * 255), (int) (Math.random() * 255)),
					i, sel);

			getLaps().add(l);
		}

	}

	public Vector<DanasLap> getLaps() {
		return laps;
	}

	public int getNumberOfLaps() {
		return laps.size();
	}

	/**
	 * Linear search by lap ID; null when no lap matches.
	 */
	public DanasLap getLap(int lapID) {
		for (int i = 0; i < laps.size(); i++)
			if (laps.get(i).getLapID() == lapID)
				return laps.get(i);
		return null;
	}

	public DanasLap getLap(String name) {
		return null;
	}

	/**
	 * Shortest lap by duration; a tie keeps the earlier lap. With SELECTED only selected laps
	 * count; null when none qualify or the flag is neither ALL nor SELECTED.
	 */
	public DanasLap getBestLap(SelectionFlag f) {
		DanasLap d = null;
		if (f.equals(SelectionFlag.ALL))
			for (DanasLap dl : getLaps()) {
				if (d == null) {
					d = dl;
				} else if (d != null && dl.getDuration() < d.getDuration())
					d = dl;
			}
		else if (f.equals(SelectionFlag.SELECTED))
			for (DanasLap dl : getLaps()) {
				if (d == null && dl.getSelected()) {
					d = dl;
				} else if (d != null && dl.getDuration() < d.getDuration()
						&& dl.getSelected())
					d = dl;
			}
		else
			return null;

		return d;
	}

	/**
	 * Like getBestLap, but compares the given split time instead of the lap duration.
	 */
	public DanasLap getBestLapSplit(int numeroSplit,
			SelectionFlag f) {
		DanasLap d = null;
		if (f.equals(SelectionFlag.ALL))
			for (DanasLap dl : getLaps()) {
				if (d == null) {
					d = dl;
				} else if (d != null
						&& dl.getSplitTime(numeroSplit) < d
								.getSplitTime(numeroSplit))
					d = dl;
			}
		else if (f.equals(SelectionFlag.SELECTED))
			for (DanasLap dl : getLaps()) {
				if (d == null && dl.getSelected()) {
					d = dl;
				} else if (d != null
						&& dl.getSplitTime(numeroSplit) < d
								.getSplitTime(numeroSplit) && dl.getSelected())
					d = dl;
			}
		else
			return null;

		return d;
	}

	/**
	 * Laps are changed with setSelected2, then one SEL_ALL_LAP notice covers them all; ds must be
	 * set.
	 */
	public void selectAllLaps() {
		for (DanasLap l : getLaps())
			l.setSelected2(true);
		ds.setChange(ChangeType.SEL_ALL_LAP, String.valueOf(sessionID));
	}

	public void deselectAllLaps() {
		for (DanasLap l : getLaps())
			l.setSelected2(false);
		ds.setChange(ChangeType.DESEL_ALL_LAP, String.valueOf(sessionID));
	}

	public double differenceFromBestLap(DanasLap lap) {
		return 0;
	}

	/**
	 * Notifies NEW_SETTINGS after the swap; ds must already be set.
	 */
	public void setSessionSettings(DanasSessionSettings sessionSettings) {
		this.sessionSettings = sessionSettings;
		ds.setChange(ChangeType.NEW_SETTINGS, String.valueOf(sessionID));
	}

	public DanasSessionSettings getSessionSettings() {
		return sessionSettings;
	}

	/**
	 * Timing lines use GPS data, so a session without GPS passes -1 to timeToHumanHours.
	 */
	@Override
	public String toString() {
		String d = "SESSION ID: " + getSessionID() + "\n";
		d += "SESSION NAME: " + getSessionName() + "\n";
		d += "FILE NAME: " + getFilename() + "\n";
		d += "DATE: " + getDateString() + "\n";
		d += "SELECTED: " + isSelected() + "\n";
		d += "DURATION: "
				+ MeasuresUtil.timeToHumanHours((int) getDuration(null, DataType.GPS)) + "\n";
		d += "START TIME: "
				+ MeasuresUtil.timeToHumanHours((int) getSessionStartTime(DataType.GPS))
				+ "\n";
		d += "END TIME: "
				+ MeasuresUtil.timeToHumanHours((int) getSessionEndTime(DataType.GPS))
				+ "\n";
		d += "VIDEO FILE: " + getVideoFilename() + "\n";
		d += "GPS: " + getAllGpsData().size() + "\n";
		d += "VALUE DATA: " + getAllValueData().size() + "\n";
		d += "LAPS: " + getNumberOfLaps() + "\n";
		d += ("                            \n") + "\n";
		d += ("#######---SETTINGS---#######\n") + "\n";
		d += ("                            \n");

		if (getSessionSettings().getSettingsFileName().equals("Default"))
			d += "NO SETTINGS FILE --> DEFAULT SETTINGS\n\n";
		d += getSessionSettings().toString();

		d += "\nGLOBAL ANALISYS (selected):\n\n";
		for (ValueType v : ValueType.values()) {
			d += v + "\n" + "max: " + getMaxGenericData(v) + "\n" + "min: "
					+ getMinGenericData(v) + "\n" + "average: "
					+ getAvgGenericData(v) + "\n";
			d += "\n";
		}

		return d;
	}

	/**
	 * Linear scan that clamps times outside the data to the first or last index. With times 0, 10,
	 * 20 and t = 14, NEAREST and PREVIOUS give 1 and NEXT gives 2. An exact match at 10 gives
	 * PREVIOUS 1 and NEXT 2, and a NEAREST tie goes to the earlier point.
	 */
	public int indexOfNearestGPStoTTime(double time,
			BoundLap t) {
		if (gps.size() == 0)
			return 0;
		double oldtime = gps.get(0).getTelemetry_time(); 
		double lasttime = gps
				.get(gps.size() - 1).getTelemetry_time(); 
		if (time < oldtime)
			return 0;
		if (time > lasttime)
			return gps.size() - 1;

		for (int i = 1; i < gps.size(); i++) {
			double newtime = gps.get(i).getTelemetry_time();
			if (newtime > time) {
				double dt1 = newtime - time;
				double dt2 = time - oldtime;
				if (t == BoundLap.NEAREST) {
					if (dt1 < dt2)
						return i;
					return i - 1;
				} else if (t == BoundLap.PREVIOUS) {
					return i - 1;
				} else if (t == BoundLap.NEXT) {
					return i;
				}
			}
			oldtime = newtime;
		}

		return gps.size() - 1;
	}

	/**
	 * Same search as indexOfNearestGPStoTTime, over stored GPS distances; calcolaDistanze must
	 * have set them.
	 */
	public int indexOfNearestGPStoToSpace(double space,
			BoundLap t) {
		if (gps.size() == 0)
			return 0;
		DanasGPSData oldgpsdata = gps.get(0);
		DanasGPSData lastgpsdata = gps.get(gps.size() - 1);
		if (space < oldgpsdata.getDistance())
			return 0;
		if (space > lastgpsdata.getDistance())
			return gps.size() - 1;

		for (int i = 1; i < gps.size(); i++) {
			DanasGPSData gpsdata = gps.get(i);
			if (gpsdata.getDistance() > space) {
				double dt1 = gpsdata.getDistance() - space;
				double dt2 = space
						- oldgpsdata.getDistance();
				if (t == BoundLap.NEAREST) {
					if (dt1 < dt2)
						return i;
					return i - 1;
				} else if (t == BoundLap.PREVIOUS) {
					return i - 1;
				} else if (t == BoundLap.NEXT) {
					return i;
				}
			}
			oldgpsdata = gpsdata;
		}

		return gps.size() - 1;
	}

	/**
	 * Same search over value-sample distances.
	 */
	public int indexOfNearestValuetoToSpace(double space,
			BoundLap t) {
		if (values.size() == 0)
			return 0;
		DanasValueData oldvaluedata = values.get(0);
		DanasValueData lastvaluedata = values.get(values
				.size() - 1);
		if (space < oldvaluedata.getDistance())
			return 0;
		if (space > lastvaluedata.getDistance())
			return values.size() - 1;

		for (int i = 1; i < values.size(); i++) {
			DanasValueData valuedata = values.get(i);
			if (valuedata.getDistance() > space) {
				double dt1 = valuedata.getDistance() - space;
				double dt2 = space
						- oldvaluedata.getDistance();
				if (t == BoundLap.NEAREST) {
					if (dt1 < dt2)
						return i;
					return i - 1;
				} else if (t == BoundLap.PREVIOUS) {
					return i - 1;
				} else if (t == BoundLap.NEXT) {
					return i;
				}
			}
			oldvaluedata = valuedata;
		}

		return values.size() - 1;
	}

	/**
	 * The earlier of the first GPS and first value time stamps; 0 when both lists are empty.
	 */
	public Double getStartTelemetryTime() {

		Double firstTimeGps = 0d;
		Double firstTimeValue = 0d;
		boolean gpsValido = false;
		boolean valueValido = false;
		if ((getAllValueData() != null)
				&& (!(getAllValueData().size() == 0))) {
			firstTimeValue = getAllValueData().get(0).getTelemetryTime();
			valueValido = true;
		}
		if ((getAllGpsData() != null) && (!(getAllGpsData().size() == 0))) {
			firstTimeGps = getAllGpsData().get(0).getTelemetry_time();
			gpsValido = true;
		}
		if (gpsValido && valueValido) {
			if (firstTimeGps < firstTimeValue)
				return firstTimeGps;
			return firstTimeValue;
		} else if (gpsValido) {
			return firstTimeGps;
		} else
			return firstTimeValue;
	}

	/**
	 * Dispatches each channel type to raw, simulated, derivative or GPS-angle reading; any type
	 * not listed returns 0.
	 */
	public double getDatoGenerico(ValueType type, int index) {
		switch (type) {
		case RPM:
		case SPEED1:
		case SPEED2:
		case ANALOG8:
		case ANALOG7:
		case ANALOG6:
		case ANALOG5:
		case ANALOG4:
		case ANALOG3:
		case ANALOG2:
		case ANALOG1:
		case VEL_GPS:
		case GEARS:
		case R_GEARS:
		case MULTI:
		case MULTI2:
		case MULTI3:
		case MULTI4:
		case MULTI5:
		case MULTI6:
		case MULTI7:
		case MULTI8:
		case MULTI9:
		case MULTI10:
		case ALTITUDE:
		case DELAY:
		case SLIP:
		case EXT1:
		case EXT2:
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
		case HEART:
		case EXT3:
		case EXT4:
		case P_ANT:
		case T_ANT:
		case P_POST:
		case T_POST:	
			return getDatoSingolo(type, index);
		case SIM1:
		case SIM2:
			return getDatoMath(type, index);

		case dRPM:
		case dSPEED1:
		case dSPEED2:
		case dANALOG1:
		case dANALOG2:
		case dANALOG3:
		case dANALOG4:
		case dANALOG5:
		case dANALOG6:
		case dANALOG7:
		case dANALOG8:
		case dEXT1:
		case dEXT2:
		case dEXT3:
		case dEXT4:	
		case dVEL_GPS:
			return getDatoDerivata(type, index);

		// Angles and lateral acceleration are computed for all GPS points on first request, then
		// read back from the points.
		case ANGLE_GPS:
			if (!angoliCalcolati)
				calcolaRaggi();
			return getDatoSingolo(type, index);

		case ACC_LAT:
			if (!angoliCalcolati)
				calcolaRaggi();
			return getDatoSingolo(type, index);
		}
		return 0;
	}
	
	/**
	 * Reads a channel on the interpolated grid near value sample index. The resolution is the step
	 * to the next sample divided by the factor in distance mode, or 1 / factor in time mode. With
	 * factor 4, index 10, an 8 m step (resolution 2) and a request 5 m past gives round(2.5) = 3,
	 * so sub-index 43. A request 3 m before gives round(1.5) = 2, so 9 * 4 + 4 - 2 = 38. Fewer
	 * than 2 samples return 0.
	 */
	public double getDatoInterpolato(ValueType type, int index,double tempoSpazio, boolean spazio, boolean sessioni){
		double confrontoSpazio, risoluzione;
		if(values.size()<2)return 0d;
		DanasValueData v =values.get(index);
		if(spazio){
			if(sessioni)confrontoSpazio=v.getDistance();
			else confrontoSpazio=v.getDistanceLap();
			if(index<values.size()-1){
				if(sessioni)risoluzione=(values.get(index+1).getDistance()-values.get(index).getDistance())/(double)fattoreInterpolazione; 
				else risoluzione=(values.get(index+1).getDistanceLap()-values.get(index).getDistanceLap())/(double)fattoreInterpolazione; 
			}else{
				if(sessioni)risoluzione=(values.get(index).getDistance()-values.get(index-1).getDistance())/(double)fattoreInterpolazione;
				else risoluzione=(values.get(index).getDistanceLap()-values.get(index-1).getDistanceLap())/(double)fattoreInterpolazione;  
			}			
		}else {
			confrontoSpazio = v.getTelemetryTime();
			risoluzione = 1d/fattoreInterpolazione;
		}		
		
		if(tempoSpazio>=confrontoSpazio){
			double deltaT2 = tempoSpazio-confrontoSpazio;
			int indiceInterpolato = Math.round((float)(deltaT2/risoluzione));
			if(indiceInterpolato==0 && !(type==ValueType.dANALOG2|| type==ValueType.dANALOG3))return getDatoInterpolatoFiltrato(type,index*fattoreInterpolazione);
			else if (indiceInterpolato>3)indiceInterpolato=3;			
			if(type==ValueType.dANALOG2 || type==ValueType.dANALOG3)return getDatoInterpolatoFiltrato(type,index*fattoreInterpolazione+indiceInterpolato);
			else return getDatoInterpolatoFiltrato(type,index*fattoreInterpolazione+indiceInterpolato);			
		}else{
			// Before sample 0 there is no earlier block, so the smoothed value of sample 0 is used
			// instead.
			if(index==0)return getDato(type,0);
			double deltaT2 = confrontoSpazio-tempoSpazio;
			int indiceInterpolato = Math.round((float)(deltaT2/risoluzione));
			if(indiceInterpolato==0){
				if(type==ValueType.dANALOG2|| type==ValueType.dANALOG3)return getDatoInterpolatoFiltrato(type, index*fattoreInterpolazione);
				else return getDatoInterpolatoFiltrato(type,index*fattoreInterpolazione);
			}else if (indiceInterpolato>3){
				if(type==ValueType.dANALOG2 || type==ValueType.dANALOG3)return getDatoInterpolatoFiltrato(type,(index-1)*fattoreInterpolazione);
				else return getDatoInterpolatoFiltrato(type,(index-1)*fattoreInterpolazione);
			}else{
				if(type==ValueType.dANALOG2 || type==ValueType.dANALOG3) return getDatoInterpolatoFiltrato(type, (index-1)*fattoreInterpolazione+4-indiceInterpolato);
				else return getDatoInterpolatoFiltrato(type,(index-1)*fattoreInterpolazione+4-indiceInterpolato);
			}
		}		
	}
	
	/**
	 * Same placement as getDatoInterpolato, but returns {sample, sub-offset}: a request 3 m before
	 * sample 10 in the example there gives {9, 2}. Fewer than 2 samples, or a request before
	 * sample 0, give {0, 0}.
	 */
	public int[] getIndiciInterpolati(ValueType type, int index,double tempoSpazio, boolean spazio, boolean sessioni){
		double confrontoSpazio, risoluzione;
		int indiceInterpolato;
		int out[] = new int[2];
		out[0]=0;
		out[1]=0;
		if(values.size()<2){
			return out;
		}
		DanasValueData v =values.get(index);
		if(spazio){
			if(sessioni)confrontoSpazio=v.getDistance();
			else confrontoSpazio=v.getDistanceLap();
			if(index<values.size()-1){
				if(sessioni)risoluzione=(values.get(index+1).getDistance()-values.get(index).getDistance())/(double)fattoreInterpolazione; 
				else risoluzione=(values.get(index+1).getDistanceLap()-values.get(index).getDistanceLap())/(double)fattoreInterpolazione; 
			}else{
				if(sessioni)risoluzione=(values.get(index).getDistance()-values.get(index-1).getDistance())/(double)fattoreInterpolazione; 
				else risoluzione=(values.get(index).getDistanceLap()-values.get(index-1).getDistanceLap())/(double)fattoreInterpolazione;   
			}			
		}else {
			confrontoSpazio = v.getTelemetryTime();
			risoluzione = 1d/fattoreInterpolazione;
		}
		
		if(tempoSpazio>=confrontoSpazio){
			double deltaT2 = tempoSpazio-confrontoSpazio;
			indiceInterpolato = Math.round((float)(deltaT2/risoluzione));
			if(indiceInterpolato>3)indiceInterpolato=3;
			out[0]=index;
			out[1]=indiceInterpolato;
			return out;			
		}else{
			if(index==0)return out;
			double deltaT2 = confrontoSpazio-tempoSpazio;
			indiceInterpolato = Math.round((float)(deltaT2/risoluzione));
			if(indiceInterpolato>3){
				out[0]=index-1;
				out[1]=0;
				return out;
			}else{
				out[0]=index-1;
				out[1]=4-indiceInterpolato;
				return out;
			}
		}		
	}
	
	/**
	 * Smooths over the interpolated sequence of values.size() * fattoreInterpolazione points,
	 * shrinking the window at both ends as getDato does. The window length is asked for with
	 * fattoreInterpolazione * 100 as the spacing rather than the measured one.
	 */
	public double getDatoInterpolatoFiltrato(ValueType vt, int indiceReale){
		int elementiFiltro=1, deltaT;
		double tempoInizio = 1, tempoFine = 2;
		
			tempoInizio = values.get(0).getTelemetryTime();
			tempoFine = values.get(values.size()-1).getTelemetryTime();
			deltaT = (fattoreInterpolazione*100);
		
		elementiFiltro = DanasPreferences.getLunghezzaFiltro(deltaT, vt);
			if(elementiFiltro>1){
				double valore = 0d;
				if (values.size()*fattoreInterpolazione > elementiFiltro && elementiFiltro %2==1 ){				
					if(indiceReale<(elementiFiltro-1)/2){
						int lunghezzaFiltroIniziale = 1;
						lunghezzaFiltroIniziale = indiceReale*2+1;
						valore = 0d;
						for(int j =0;j<lunghezzaFiltroIniziale;j++)
							valore=valore+getDatoSingoloInterpolato(indiceReale-(lunghezzaFiltroIniziale-1)/2+j, vt);
						valore = valore/(double)lunghezzaFiltroIniziale;
						return valore ;
					}
					else if(indiceReale>=values.size()*fattoreInterpolazione-(elementiFiltro-1)/2){						
						int lunghezzaFiltroIniziale = 1;
						lunghezzaFiltroIniziale = (values.size()*fattoreInterpolazione-1-indiceReale)*2+1;
						valore = 0d;
						for(int j =0;j<lunghezzaFiltroIniziale;j++)
							valore=valore+getDatoSingoloInterpolato(indiceReale-(lunghezzaFiltroIniziale-1)/2+j, vt);
						valore = valore/(double)lunghezzaFiltroIniziale;
						return valore ;
					}else{
						for(int j =0;j<elementiFiltro;j++)
							valore=valore+getDatoSingoloInterpolato(indiceReale-(elementiFiltro-1)/2+j, vt);
						valore = valore/(double)elementiFiltro;
						return valore ;
					}
				}else return getDatoSingoloInterpolato(indiceReale, vt);				
			}else return getDatoSingoloInterpolato(indiceReale, vt);
	}

	
	/**
	 * Splits a flat index into sample and sub-offset: 43 with factor 4 gives (10, 3). For ANALOG2
	 * and ANALOG3, offset 0 is the sample's own value and offset k reads stored slot k - 1, so 41
	 * reads slot 0 of sample 10.
	 */
	public double getDatoSingoloInterpolato(int indice, ValueType vt){
		int indiceIntero=0, indiceInterpolato=0;
		indiceIntero = indice/fattoreInterpolazione;
		indiceInterpolato = indice%fattoreInterpolazione;
		if(vt==ValueType.ANALOG2|| vt==ValueType.ANALOG3){
			if(indiceInterpolato==0)return getDatoGenerico(vt, indiceIntero);
			else return getDatoSingoloInterpolato(vt, indiceIntero, indiceInterpolato-1);
		}else return getDatoSingoloInterpolato(vt, indiceIntero, indiceInterpolato);
	}

	/**
	 * Only ANALOG2, ANALOG3 and their derivatives have stored interpolated values; any other type
	 * returns 0.
	 */
	public double getDatoSingoloInterpolato(ValueType vt,int index,int indexInterpolato){
		if(datiInterpolati==false)DanasDataStructure.getInstance().interpolaDati(this);
		switch (vt) {

		case ANALOG2:return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogInterpolati(2)[indexInterpolato], vt, sessionID);
		 	
		case ANALOG3:return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogInterpolati(3)[indexInterpolato], vt, sessionID);
		 	      
		case dANALOG2:return MeasuresUtil.GenericDataConverterDerivataInterpolata(values.get(index).getdAnalogInterpolati(2)[indexInterpolato], vt, this);
	       
		case dANALOG3:return MeasuresUtil.GenericDataConverterDerivataInterpolata(values.get(index).getdAnalogInterpolati(3)[indexInterpolato], vt, this);
	
		}
		
		return 0;
		
	}

	
	
	
	/**
	 * Same search as indexOfNearestGPStoTTime, over value-sample time stamps.
	 */
	public int indexOfNearestValuetoTTime(double time,
			BoundLap t) {
		if (values.size() == 0)
			return 0;
		DanasValueData oldvaluedata = values.get(0);
		DanasValueData lastvaluedata = values.get(values
				.size() - 1);
		if (time < oldvaluedata.getTelemetryTime())
			return 0;
		if (time > lastvaluedata.getTelemetryTime())
			return values.size() - 1;

		for (int i = 1; i < values.size(); i++) {
			DanasValueData valuedata = values.get(i);
			if (valuedata.getTelemetryTime() > time) {
				double dt1 = valuedata.getTelemetryTime() - time;
				double dt2 = time
						- oldvaluedata.getTelemetryTime();
				if (t == BoundLap.NEAREST) {
					if (dt1 < dt2)
						return i;
					return i - 1;
				} else if (t == BoundLap.PREVIOUS) {
					return i - 1;
				} else if (t == BoundLap.NEXT) {
					return i;
				}
			}
			oldvaluedata = valuedata;
		}

		return values.size() - 1;
	}

	/**
	 * Smoothed channel value at index, using the window the preferences give for the mean sample
	 * spacing. Windows shrink symmetrically near the ends: with a window of 5, index 1 averages
	 * samples 0..2. An even window, or data not longer than the window, returns the raw value.
	 * A single sample gives a spacing of 0.
	 */
	public double getDato(ValueType type, int index) {
		int elementiFiltro=1, deltaT;
		double tempoInizio = 1, tempoFine = 2;
		
			tempoInizio = values.get(0).getTelemetryTime();
			tempoFine = values.get(values.size()-1).getTelemetryTime();
			// Requires at least one value sample; values.get(0) fails on an empty list.
			deltaT = (int)Math.round((tempoFine-tempoInizio)/(double)(values.size()-1));
		
		elementiFiltro = DanasPreferences.getLunghezzaFiltro(deltaT, type);
		
		// A maths channel is recomputed first when its preference formula changed, so the averaged
		// samples are current.
		if(type == ValueType.MATH_1 || type == ValueType.MATH_2 || type == ValueType.MATH_3 || type == ValueType.MATH_4 || type == ValueType.MATH_5 || type == ValueType.MATH_6 || type == ValueType.MATH_7 || type == ValueType.MATH_8 || type == ValueType.MATH_9 || type == ValueType.MATH_10)verificaCanaleMatematico(type);
	
			if(elementiFiltro>1){
				double valore = 0d;
				if (values.size() > elementiFiltro && elementiFiltro %2==1 ){				
					if(index<(elementiFiltro-1)/2){
						int lunghezzaFiltroIniziale = 1;
						lunghezzaFiltroIniziale = index*2+1;
						valore = 0d;
						for(int j =0;j<lunghezzaFiltroIniziale;j++)
							valore=valore+getDatoGenerico(type, index-(lunghezzaFiltroIniziale-1)/2+j);
						valore = valore/(double)lunghezzaFiltroIniziale;
						return valore ;
					}
					else if(index>=values.size()-(elementiFiltro-1)/2){						
						int lunghezzaFiltroIniziale = 1;
						lunghezzaFiltroIniziale = (values.size()-1-index)*2+1;
						valore = 0d;
						for(int j =0;j<lunghezzaFiltroIniziale;j++)
							valore=valore+getDatoGenerico(type, index-(lunghezzaFiltroIniziale-1)/2+j);
						valore = valore/(double)lunghezzaFiltroIniziale;
						return valore ;
					}else{
						for(int j =0;j<elementiFiltro;j++)
							valore=valore+getDatoGenerico(type, index-(elementiFiltro-1)/2+j);
						valore = valore/(double)elementiFiltro;
						return valore ;
					}
				}else return getDatoGenerico(type, index);				
			}else return getDatoGenerico(type, index);
		
		
	}
	
	/**
	 * Returns 0 while gear simulation is off; otherwise builds the simulated arrays on first use
	 * and returns rpm for SIM1 and gear for SIM2, or 0 beyond the array.
	 */
	public double getDatoMath(ValueType type, int index) {

	resMath = new double[1];
		if(!DanasDataStructure.getInstance().getSimulazioneMarcieAttiva())return 0;
		if(!isArraySimCreated())creaArraySimulati();

		if (rpmSimulati!=null && index<rpmSimulati.length) {
			
			if(type==ValueType.SIM1){
			resMath[0] = rpmSimulati[index];
			}else{
				resMath[0] = marcieSimulate[index];
			}
			return resMath[0];
		}
		return 0;
	}
	
	/**
	 * Time derivative: 100 * (value difference) / (time difference). Speed derivatives are then
	 * divided by 3.6 and rpm by 60, so 6000 to 6600 rpm over 10 units gives 100 * 600 / 10 / 60 =
	 * 100. Index 0 and equal time stamps give 0.
	 */
	public double getDatoDerivata(ValueType type, int index){
		if(index==0)return 0;
		double res=0, tempo2=0,tempo1=0;
		if(type==ValueType.dVEL_GPS){
			tempo2 = gps.get(index).getTelemetry_time();
			tempo1 = gps.get(index-1).getTelemetry_time();
		}else{
			tempo2 = values.get(index).getTelemetryTime();
			tempo1 = values.get(index-1).getTelemetryTime();
		}			
		
		// Depends on the declaration order of ValueType: reordering its constants changes which
		// base channel each derivative reads.
		int numero = type.ordinal();
		ValueType original;
		
		// the base channel sits at a fixed ordinal offset from its derivative
		if(numero>23)original=ValueType.values()[numero-2];
		else original=ValueType.values()[numero-12];
		
		if(tempo2==tempo1)return 0;
		res=(100*(getDatoSingolo(original, index)-getDatoSingolo(original, index-1)))/(tempo2-tempo1);
		if(type==ValueType.dVEL_GPS ||type==ValueType.dSPEED1 ||type==ValueType.dSPEED2 )res=res/3.6d;
		else if(type==ValueType.dRPM)res=res/60d;
		
		return res;
	}

	/**
	 * Converts one sample's raw field through MeasuresUtil for each channel type; GPS-based types
	 * return 0 without GPS, and unlisted types return 0.
	 */
	public double getDatoSingolo(ValueType type, int index) {

		switch (type) {
		case VEL_GPS: if (gps.size() == 0)
			return 0.0;
				return MeasuresUtil.GenericDataConverter(gps.get(index).getSpeed(), type, sessionID); 
				
		case RPM: 
			return MeasuresUtil.GenericDataConverter(values.get(index)
						.getRPM(), type, this.sessionID);

		case SPEED1: 
			return MeasuresUtil.GenericDataConverter(values.get(
						index).getSpeed1(), type, this.sessionID);

		case SPEED2: 
			return MeasuresUtil.GenericDataConverter(values.get(
						index).getSpeed2(), type, this.sessionID);

		case ANALOG1: 
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(1), type, sessionID);

		case ANALOG2: 
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(2), type, sessionID);

		case ANALOG3: 
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(3), type, sessionID);

		case ANALOG4: 
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(4), type, sessionID);

		case ANALOG5: 
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(5), type, sessionID);

		case ANALOG6: 
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(6), type, sessionID);

		case ANALOG7:
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(7), type, sessionID);

		case ANALOG8: 
			return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(8), type, sessionID);

		case GEARS: 
				return MeasuresUtil.InsertedGear(
						-MeasuresUtil.GearRatio(values
								.get(index), sessionID),sessionID);

		case R_GEARS: 
				return 
						MeasuresUtil.GearRatio(values
								.get(index), sessionID);
		
		case MULTI:
		case MULTI2:
		case MULTI3:
		case MULTI4:
		case MULTI5:
		case MULTI6:
		case MULTI7:
		case MULTI8:
		case MULTI9:
		case MULTI10:
		case P_ANT:
		case T_ANT:
		case P_POST:
		case T_POST:		
				
				boolean isMulti = true;
				int canaleSelezionato = 0;
				switch (type) {
				case MULTI:
					canaleSelezionato = 0;
					break;
				case MULTI2:
					canaleSelezionato = 1;
					break;
				case MULTI3:
					canaleSelezionato = 2;
					break;
				case MULTI4:
					canaleSelezionato = 3;
					break;
				case MULTI5:
					canaleSelezionato = 4;
					break;
				case MULTI6:
					canaleSelezionato = 5;
					break;
				case MULTI7:
					canaleSelezionato = 6;
					break;
				case MULTI8:
					canaleSelezionato = 7;
					break;
				case MULTI9:
					canaleSelezionato = 8;
					break;
				case MULTI10:
					canaleSelezionato = 9;
					break;
				case P_ANT:
					canaleSelezionato = 0;
					isMulti = false;
					break;
				case T_ANT:
					canaleSelezionato = 1;
					isMulti = false;
					break;
				case P_POST:
					canaleSelezionato = 2;
					isMulti = false;
					break;
				case T_POST:
					canaleSelezionato = 3;
					isMulti = false;
					break;

				default:break;
				}
				
				double valore;
				// Multiplex channels come from analog 9 after conversion; TPMS channels come from
				// the raw TPMS field.
				if(isMulti)valore = MeasuresUtil.GenericDataConverter(
						values.get(index).getAnalogs(9), type, sessionID);
				else valore = this.values.get(index).getCanaleMultiTpms();

				int indice = (int) (valore / 65535);

				// sample belongs to another channel: take the nearest sample of the wanted channel
				if (indice != canaleSelezionato) {
					int indiceInferiore = index;
					int indiceSuperiore = index;
					double valorePrima = 0d;
					double valoreDopo = 0d;
					// Searches back and then forward for the nearest sample that carries the
					// wanted channel. Both bounds stop one step past the match, so comparing their
					// distances still picks the closer one, and a tie takes the earlier. If the
					// chosen value is still another channel, the method returns 0.
					while (indiceInferiore > 0 && indice != canaleSelezionato) {
						if(isMulti)valorePrima = MeasuresUtil.GenericDataConverter(
								values.get(indiceInferiore).getAnalogs(9),
								type, sessionID);
						else valorePrima = this.values.get(indiceInferiore).getCanaleMultiTpms();
						indiceInferiore--;
						indice = (int) (valorePrima / 65535);
					}

					indice = (int) (valore / 65535);

					while (indiceSuperiore < values.size() - 1
							&& indice != canaleSelezionato) {
						if(isMulti)valoreDopo = MeasuresUtil.GenericDataConverter(values
								.get(indiceSuperiore).getAnalogs(9), type,
								sessionID);
						else valoreDopo = this.values.get(indiceSuperiore).getCanaleMultiTpms();
						indiceSuperiore++;
						indice = (int) (valoreDopo / 65535);
					}

					if (indiceSuperiore - index < index - indiceInferiore)
						valore = valoreDopo;
					else
						valore = valorePrima;
					indice = (int) (valore / 65535);
					if (indice != canaleSelezionato)
						return 0;
				}

				// Removes the channel part: 196610 becomes 5.
				valore = valore - 65535 * ((int) (valore / 65535));

				// Multiplex values are scaled for this session's bike type; TPMS values are scaled
				// per TPMS channel by MeasuresUtil.
				if(isMulti)valore = DanasDataStructure.getInstance().getValoreCanaleMulti(canaleSelezionato,
						DanasDataStructure.getInstance().getSession(sessionID)
								.getSessionSettings().getTipoMoto(), valore);
				else valore = MeasuresUtil.getValoreTpms(valore, canaleSelezionato);
				return valore;

		case ANGLE_GPS: 
				if (gps.size() == 0)
						return 0;
				return gps.get(index).getAngle();
		case ACC_LAT: 
				if (gps.size() == 0)							return 0;
				return gps.get(index).getAccLat();
				
		case ALTITUDE: 
				if (gps.size() == 0)							return 0;
				return gps.get(index).getAltitudine();
		case DELAY: 
				if (gps.size() == 0)							return 0;
				return gps.get(index).getLapDelay();
				
		// Percentage slip as in creaArrayMath: 100 and 90 give 10, and a zero SPEED1 gives 0.
		case SLIP: 
				double sp1 = MeasuresUtil.GenericDataConverter(values.get(
						index).getSpeed1(), ValueType.SPEED1, sessionID);
				double sp2 = MeasuresUtil.GenericDataConverter(values.get(
						index).getSpeed2(), ValueType.SPEED2, sessionID);
					if(sp1!=0)
						return ((100*(sp1-sp2))/sp1);
					else
						return 0;
		case EXT1:
					return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(10), type, sessionID);		
		case EXT2:
					return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(11), type, sessionID);		
					
		case MATH_1:return MeasuresUtil.GenericDataConverter(values.get(index).getMath(0), type, sessionID);
		case MATH_2:return MeasuresUtil.GenericDataConverter(values.get(index).getMath(1), type, sessionID);
		case MATH_3:return MeasuresUtil.GenericDataConverter(values.get(index).getMath(2), type, sessionID);
		case MATH_4:return MeasuresUtil.GenericDataConverter(values.get(index).getMath(3), type, sessionID);
		case MATH_5:return MeasuresUtil.GenericDataConverter(values.get(index).getMath(4), type, sessionID);
		case MATH_6:return MeasuresUtil.GenericDataConverter(values.get(index).getMath(5), type, sessionID);
		case MATH_7:return MeasuresUtil.GenericDataConverter(values.get(index).getMath(6), type, sessionID);
		case MATH_8:return MeasuresUtil.GenericDataConverter(values.get(index).getMath(7), type, sessionID);
		case MATH_9:return MeasuresUtil.GenericDataConverter(values.get(index).getMath(8), type, sessionID);
		case MATH_10:return MeasuresUtil.GenericDataConverter(values.get(index).getMath(9), type, sessionID);
		case HEART:return MeasuresUtil.GenericDataConverter(values.get(index).getBattito(), type, sessionID);
		case EXT3:return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(12), type, sessionID);
		case EXT4:return MeasuresUtil.GenericDataConverter(values.get(index).getAnalogs(13), type, sessionID);
		default: return 0;
		}

	}

	/**
	 * Prefers the last value sample, falls back to the last GPS point, and returns 0 when both are
	 * empty.
	 */
	public double getEndTelemetryTime() {
		if (values.size() > 0) {
			return values.get(values.size() - 1).getTelemetryTime();
		}
		if ((gps.size() == 0))
			return 0;
		return gps.get(gps.size() - 1).getTelemetry_time();
	}

	/**
	 * Collects candidate gear ratios with findGears, then keeps up to six, ordered by ratio value
	 * from highest to lowest, and returns their values.
	 */
	public Vector<Double> calculateGears() {
		gears = new Vector<GearValueTime>();

		findGears();


		Vector<GearValueTime> new_gears = new Vector<GearValueTime>();
		
		for (int j = 0; j < gears.size(); j++) {
			GearValueTime t = gears.get(j);
				new_gears.add(t);
		}
		gears = new_gears;

		return findBestGears();
	}

	/**
	 * Inserts into an array kept in descending order of time: an entry with a longer time
	 * displaces the current one, which moves down a slot, and whatever falls off the last slot is
	 * dropped. Inserting C(30) into [A(50), B(20)] gives [A, C, B].
	 */
	private GearValueTime[] fitGear(GearValueTime[] gears, int index,
			GearValueTime gear) {
		if (gears[index] == null) {
			gears[index] = gear;
		} else if (gears[index].time < gear.time) {
			GearValueTime vt = gears[index];
			gears[index] = gear;
			if (index != (gears.length - 1))
				gears = fitGear(gears, index + 1, vt);
		} else if (index != (gears.length - 1)) {
			gears = fitGear(gears, index + 1, gear);
		}
		return gears;
	}

	/**
	 * Keeps the six most frequent ratios with fitGear, then selection-sorts them by value from
	 * highest to lowest; null entries are printed and returned only if non-null.
	 */
	private Vector<Double> findBestGears() {

		GearValueTime[] best = new GearValueTime[6];

		for (int i = 0; i < gears.size(); i++) {
			GearValueTime vt = gears.get(i);
			best = fitGear(best, 0, vt);
		}

		for (int i = 0; i < best.length; i++) {
			if (best[i] == null) {
			}
		}

		// Selection sort: each pass swaps the highest remaining value into slot i.
		for (int i = 0; i < (best.length - 1); i++) {
			GearValueTime max = best[i];
			int maxidx = i;

			for (int j = i + 1; j < best.length; j++) {
				GearValueTime t = best[j];
				if (t != null) {
					if (max.value < t.value) {
						max = t;
						maxidx = j;
					}
				}
			}
			GearValueTime tmp = best[i];
			best[i] = max;
			best[maxidx] = tmp;
		}

		gears_found = best;
		Vector<Double> marce = new Vector<Double>();
		for(int i=0;i<gears_found.length;i++){
			if(gears_found[i]!=null){
				System.out.println("marcia: "+gears_found[i].getValue());
				marce.add(gears_found[i].getValue());
			}
		}
		return marce;
	}

	/**
	 * For each sample moving at least 10 on the configured speed channel, the ratio is rpm / 60 *
	 * speed * 0.0000256, truncated to three decimals, and ratios above 15 are discarded. A ratio
	 * is recorded only after it repeats in consecutive samples until the running candidate's time
	 * reaches 10; a change restarts the run. A recorded ratio is either added or merged into its
	 * existing entry by averaging.
	 */
	private void findGears() {
		GearValueTime old_gear = null;
		for (int i = 0; i < values.size(); i++) {
			DanasValueData v = values.get(i);
			double vel = 0d;
			SpeedTypeGear speedused = this.getSessionSettings().getSpeedTypeGear();
			if(speedused == SpeedTypeGear.SPEED1 ){
					if(MeasuresUtil.doubleToVel1(v.getSpeed1(),this.sessionID)<10){
						continue;
					}
					vel = 1d/(v.getSpeed1()*0.000025600);
			}else if (speedused == SpeedTypeGear.SPEED2){
				if(MeasuresUtil.doubleToVel1(v.getSpeed2(),this.sessionID)<10)
				continue;
				vel = 1d/(v.getSpeed2()*0.000025600);
			}
				if (vel != 0) {
					double rps = MeasuresUtil.doubleToRPM(v.getRPM()) / 60.;
					double gear = normalizeGear(rps / vel);
					if (gear > 15)
						continue;
					GearValueTime vt = new GearValueTime(gear);

					if (old_gear != null) {
						if (!old_gear.equals(vt)) {
							old_gear = vt;
							continue;
						} else {
							old_gear.increase();
							if(old_gear.time<10)
								continue;
						}
					}
					int idx = gears.indexOf(vt);
					if (idx == -1) {
						gears.add(vt);
					} else {
						GearValueTime tmp = gears.get(idx);
						tmp.increase();
						tmp.value = normalizeGear((tmp.value + vt.value) / 2.);
						gears.set(idx, tmp);
					}
					old_gear = vt;
				}
		}
	}

	/**
	 * Truncates toward zero to three decimals: 2.34567 becomes 2.345 and -1.2349 becomes -1.234.
	 */
	private static double normalizeGear(double gear) {
			return ((int) (gear * 1000.0)) / 1000.0;
	}

	/**
	 * Rejects a speed channel whose average lies within 1 of its max or min in absolute value, as
	 * a flat signal does, and prefers SPEED1. Average 40, max 120 and min 0 give differences -80
	 * and 40, so SPEED1 is chosen. It reads the analysis table, so aggiornaAnalisi must have run
	 * first.
	 */
	public void findBestSpeedType() {
		double delta = 1d;
		double avgmax1 = (Math.abs(getAvgGenericData(ValueType.SPEED1)) - Math
				.abs(getMaxGenericData(ValueType.SPEED1)));
		double avgmin1 = Math.abs(getAvgGenericData(ValueType.SPEED1))
				- Math.abs(getMinGenericData(ValueType.SPEED1));
		if (!((Math.abs(avgmax1) < delta) || (Math.abs(avgmin1) < delta))) {
			speedType = SpeedType.SPEED1;
			return;
		}
		double avgmax2 = Math.abs(getAvgGenericData(ValueType.SPEED2))
				- Math.abs(getMaxGenericData(ValueType.SPEED2));
		double avgmin2 = Math.abs(getAvgGenericData(ValueType.SPEED2))
				- Math.abs(getMinGenericData(ValueType.SPEED2));
		if (!((Math.abs(avgmax2) < delta) || (Math.abs(avgmin2) < delta))) {
			speedType = SpeedType.SPEED2;
			return;
		}
		speedType = SpeedType.SPEED1;
	}

	public List<Double> getVelGPS_I() {
		return vel_gps;
		
	}
	
	public List<Double> getTimeGPS_I() {
		return time_gps;
		
	}
	
	// single-slot blocking handoff used to wait for the script thread to finish
	public class MyBuffer{
		/**
		 * Null means the slot is empty: get waits while it is empty and put waits while it is
		 * full.
		 */
		private Double data = null;
		public synchronized double get() throws Exception{
		while(null==data)
		wait();
		double d = data;
		data = null;
		notifyAll();
		return d;
		}
		public synchronized void put(double d) throws Exception{
		while(null!=data)
		wait();
		data = d;
		notifyAll();
		}
	}
}
