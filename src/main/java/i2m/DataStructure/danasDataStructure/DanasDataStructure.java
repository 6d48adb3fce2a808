/*
 * Keeps one shared store of the loaded telemetry sessions and their laps, together with the
 * reference lap and session and many display and analysis settings. It turns the GPS and value
 * samples of those sessions into laps, splits, map traces, curves, histograms and saved text
 * files. Lap boundaries come from calcolaAttraversamenti, which tests each GPS segment against a
 * finish line with traguardoAttraversato and times the crossing with calcolaTempo; calcolaGiri and
 * calcolaSplit then pass those times to the sessions. Curve builders read values through
 * DanasGenericDataIterator, may smooth them with getArrayFiltrato, unpack packed channels with
 * estraiArrayMulti, and pair each value with its time and distance. Most state changes end in
 * setChange, which notifies the registered listeners unless the notifier is disabled; batch
 * operations disable it, do their work, re-enable it and send a single event.
 */
package i2m.DataStructure.danasDataStructure;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.Dialog.HwDasy4;
import i2m.Dialog.HwDasy6;
import i2m.MainFrame;
import i2m.mappa.Mappa2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.event.ChangeListener;
import java.util.Iterator;
import javax.swing.event.ChangeEvent;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.mappa.Tracciato;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.BoundLap;
import i2m.Language;
import i2m.grafico.CurvaXY;
import java.awt.Color;
import i2m.grafico.Curva;
import i2m.grafico.CurvaIstogramma;
import i2m.grafico.Interpolatore;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class DanasDataStructure {

	// variabili globali
	private static int offsetGPS = 1000;
	/**
	 * Shared settings dialog, assigned from outside this class.
	 */
	public static HwDasy4 impostazioni = null;
	public static HwDasy6 impostazioni6 = null;

	/**
	 * Static main window reference. setVideoCompareLap, setDefaultLap (when split alignment is
	 * nonzero), interpolaDati and getArrayIstogramma all dereference it, so setMainFrame must run
	 * before any of them.
	 */
	public static MainFrame danasFrame = null;

	/**
	 * Static flags are shared by every caller, including through the instance getters below. When
	 * calcolaSplit is false, ricalcolaValoriGiri does nothing. When salvaGiriAutomatici is true,
	 * saveDataStructure also writes lap boundaries as $IR lines.
	 */
	private static boolean modTraslazione = false;
	private static boolean salvaGiriAutomatici = false;
	private static boolean calcolaSplit = true;
	private static boolean calcolaSplitAuto = false;
	private static boolean ricalcolaTutto = false;

	private static int[] elencoDistanze;
	/**
	 * When true, getCurva and getCurvaLap send ANALOG2, ANALOG3 and their derivatives down the
	 * interpolated path, provided the session's sampling time is at most 1.
	 */
	private static boolean interpolazioneAttiva = false;
	/**
	 * Read and written only through the synchronized accessors, which lock on this instance.
	 */
	private static int percentualeApertura = 0;
	/**
	 * A nonzero value makes setDefaultLap ask the main frame to realign the curves each time the
	 * reference lap changes.
	 */
	private static int allineamentoSplit = 0;

	private static DanasDataStructure instance = null;

	/**
	 * Registered change listeners. add, remove and notify all synchronize on this list itself.
	 */
	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	/**
	 * Change state read by listeners during a notification. isChanged is set before listeners run
	 * and cleared after the last one returns. When NotifierEnabled is false, setChange(ChangeType)
	 * drops the change entirely.
	 */
	private boolean isChanged;
	private ChangeType Change;
	private String ChangeParameter;
	private boolean NotifierEnabled = true;
	
	private boolean sottoCampiona=true;
	
	
	/**
	 * Labels for the ten multi channels. The array is null until setNomiMulti runs, and
	 * getNomeMulti(int) reads it directly.
	 */
	private String[] nomiMulti;
	private boolean singoloDefault=true;
	private boolean confrontaDefault=false;
	private boolean mostraMassimi=false;
	
	/**
	 * When true, calcolaGiri adds the session's last GPS time as a final crossing, so the stretch
	 * after the last finish-line pass also becomes a lap.
	 */
	private boolean chiudiGiro=false;
	
	private int posizioneTabellaAttuale=0;
	private boolean mostraPosizioniTabella=false;
	
	/**
	 * Gear simulation parameters, filled by calcolaParametriSimulazione. cambio and cambioSim use
	 * indexes 0..6. minimiRpm and massimiRpm use only 1..6, and their slot 0 stays null.
	 */
	private boolean simulazioneMarcieAttiva=false;
	Double[] cambio=new Double[7];
	Double[] cambioSim=new Double[7];
	Double[] minimiRpm=new Double[7];
	Double[] massimiRpm=new Double[7];
	double rappValue;
	double rappSimValue;
	Double rpmMin;
	Double rpmMax;
	Double sogliaTps;
	boolean usaOld;
	
	boolean apriPrimaSessione=false;
	boolean apriUltimaSessione=false;
	boolean aggiornareViewer=false;
	boolean aggiornaViewerSempre=true;
	
	/**
	 * Lap chosen for the video comparison. Its setter also refreshes the frame and all tables.
	 */
	DanasLap videoCompareLap=null;
	
	boolean mostraPuntiInfo=false;
	
	
	/**
	 * Sessions in insertion order. Lookups go by session ID rather than by position, and
	 * removeSession(int) renumbers IDs to 1..N.
	 */
	private Vector<DanasSession> DanasSessions = new Vector<DanasSession>();
	private DanasSession defaultSession = null;
	private DanasLap defaultLap = null;

	/**
	 * Shared analysis worker. Every session removal stops it first, and the viewer refresh
	 * requests are forwarded to it.
	 */
	private static DanasGenericDataAnalysys gda = new DanasGenericDataAnalysys();

	/**
	 * One row per ValueType ordinal. Column 0 holds the maximum, column 1 the minimum and column 2
	 * the average, as the getters below read them.
	 */
	private double[][] GenericValueAnalisys = new double[ValueType.values().length][3];

	/**
	 * Path relative to the process working directory.
	 */
	private String DefaultSettingsFile = "./defaultSettings.cfg";

	/**
	 * Circuit name and GPS offset for the loaded data. clearDataStructure resets them to "" and 0.
	 */
	private String CircuitName;
	private int GPSOffset;
	
	/**
	 * Creates the single instance on the first call and returns the same object afterwards. The
	 * constructor is private, so this is the only way to obtain one.
	 */
	public static DanasDataStructure getInstance() {
		if (instance == null) {
			instance = new DanasDataStructure();
		}
		return instance;
	}

	/*****************************GESTIONE IMPOSTAZIONI************************/
	
	public static int[] getElencoDistanze(){
		// Returns the stored array itself, or null if none has been set.
		return elencoDistanze;
	}
	public static void setElencoDistanze(int[] elenco){
		elencoDistanze=elenco;
	}

	/**
	 * Static setter paired with an instance getter. Both work on the same static field, so the
	 * value is global.
	 */
	public static void setModTraslazione(boolean trasla){
		modTraslazione=trasla;
	}
	public boolean getModTraslazione(){
		return modTraslazione;
	}

	/**
	 * A nonzero value makes later setDefaultLap calls call traslaCurve on the main frame.
	 */
	public static void setAllienamentoSPlit(int split){
		allineamentoSplit=split;
	}
	public int getAllienamentoSPlit(){
		return allineamentoSplit;
	}

	/**
	 * Synchronized on the instance. These two accessors are the only locking used for the settings
	 * in this block.
	 */
	public synchronized int getPercentualeApertura(){
		return percentualeApertura;
	}
	public synchronized void setPercentualeApertura(int valore){
		percentualeApertura=valore;
	}
	/**
	 * Switches ANALOG2 and ANALOG3 curves between the interpolated and plain paths. Interpolated
	 * data is computed lazily the first time it is needed.
	 */
	public static void setModInterpolazione(boolean interpola){
		interpolazioneAttiva=interpola;
	}
	public static boolean getModInterpolazione(){
		return interpolazioneAttiva;
	}

	public static void setCalcolaSplitAuto(boolean abilita){
		calcolaSplitAuto=abilita;
	}
	public boolean getCalcolaSplitAuto(){
		return calcolaSplitAuto;

	}
	/**
	 * When set to false, ricalcolaValoriGiri returns without refreshing anything.
	 */
	public static void setCalcolaSplit(boolean abilita){
		calcolaSplit=abilita;
	}
	public boolean getCalcolaSplit(){
		return calcolaSplit;
	}
	public static void setRicalcolaTutto(boolean ricalcola){
		ricalcolaTutto=ricalcola;
	}
	public boolean getRicalcolaTutto(){
		return ricalcolaTutto;
	}

	/**
	 * When true, saveDataStructure writes each lap start and the last lap's end as $IR lines after
	 * the session's IR data.
	 */
	public static void setSalvaGiriAutomatici(boolean salva){
		salvaGiriAutomatici=salva;
	}
	public static boolean getSalvaGiriAutomatici(){
		return salvaGiriAutomatici;
	}

	public static void setOffsetGps(int offset){
		offsetGPS=offset;
	}
	public static int getOffsetGps(){
		return offsetGPS;
	}
	
	/********************************************************************/
	public void setMainFrame(MainFrame danas) {
		// Stored in the static field, so every caller sees the frame set most recently.
		danasFrame = danas;
	}
	public MainFrame getMainFrame() {
		return danasFrame;
	}	
	
	/**
	 * Builds a name "Lap-<sessionID>-<lapID>" for each selected lap in a selected session, in
	 * session order and then lap order; for example, lap 3 of session 2 gives "Lap-2-3". Sessions
	 * are looked up by IDs 1..N, so this relies on IDs being contiguous from 1.
	 */
	public Vector<String> getSelectedLapList(){
		Vector<String> elencoGiri= new Vector<String>();
		for(int i=1; i<=getNSessions(); i++){
			DanasSession sess=this.getSession(i);
			if(sess.isSelected()){
				for(int giro=1; giro<=sess.getNumberOfLaps(); giro++){
				if (sess.getLap(giro).getSelected()){
					String nome="Lap-"+sess.getSessionID()+"-"+sess.getLap(giro).getLapID();
					elencoGiri.add(nome);
				}
			}
			}
		}
		return elencoGiri;
		}
	
	
	// constructor
	private DanasDataStructure() {
	}
	
	/**
	 * Re-enables the notifier first so the final REMOVE_DATA event is sent even if an earlier
	 * batch left it disabled. removeAllSessions2 clears the reference lap through setDefaultLap,
	 * which sends SET_REF_LAP while the sessions are still present. The sessions are removed next,
	 * the circuit name and offset are reset, and REMOVE_DATA is sent last.
	 */
	public void clearDataStructure() {
		enableNotifier();
		removeAllSessions2();
		setCircuitName("");
		setGPSOffset(0);
		this.setChange(ChangeType.REMOVE_DATA);
	}
	
	

	public boolean getMostraPuntiInfo(){
		return mostraPuntiInfo;
	}

	public void setMostraPuntiInfo(boolean mostra){
		mostraPuntiInfo=mostra;
	}

	public void setApriPrimaSessione(boolean aggiorna){
		apriPrimaSessione=aggiorna;
	}
	public boolean getApriPrimaSessione(){
		return apriPrimaSessione;
	}

	public void setApriUltimaSessione(boolean aggiorna){
		apriUltimaSessione=aggiorna;
	}
	public boolean getApriUltimaSessione(){
		return apriUltimaSessione;
	}

	/**
	 * Needs the main frame to be set, because it updates the frame's video compare file and then
	 * refreshes every open table.
	 */
	public void setVideoCompareLap(DanasLap lap){
		videoCompareLap=lap;

		danasFrame.aggiornaFileVideoCompare();

		TableWindow.refreshAll();
	}
	public DanasLap getVideoCompareLap(){
		return videoCompareLap;
	}

	public void setAggiornaViewer(boolean aggiorna){
		aggiornareViewer=aggiorna;
	}
	public boolean getAggiornareViewer(){
		return true;
	}
	public void setAggiornaViewerSempre(boolean aggiorna){
		aggiornaViewerSempre=aggiorna;
	}
	public boolean getAggiornareViewerSempre(){
		return aggiornaViewerSempre;
	}

	/**
	 * Reads simulation preferences by fixed index. Preferences 1..7 fill cambio[0..6] and 10..16
	 * fill cambioSim[0..6]. The pairs 23/24 through 33/34 fill the minimum and maximum rpm for
	 * gears 1..6; for example, i=0 reads 23 and 24 for gear 1, and i=5 reads 33 and 34 for gear 6.
	 * rappValue is preference 9 divided by 8, and rappSimValue is 18 divided by 17. usaOld is true
	 * only when preference 22 equals exactly 1.
	 */
	public void calcolaParametriSimulazione(){
		for (int i=0;i<7;i++){
			cambio[i]=DanasPreferences.getPreferenzeSimulazioni(i+1);
			cambioSim[i]=DanasPreferences.getPreferenzeSimulazioni(i+10);
		}

		for (int i=0;i<6;i++){
			minimiRpm[i+1]=DanasPreferences.getPreferenzeSimulazioni((i*2)+23);
			massimiRpm[i+1]=DanasPreferences.getPreferenzeSimulazioni((i*2)+24);
		}
		rappValue=DanasPreferences.getPreferenzeSimulazioni(9)/DanasPreferences.getPreferenzeSimulazioni(8);				
							
		rappSimValue=DanasPreferences.getPreferenzeSimulazioni(18)/DanasPreferences.getPreferenzeSimulazioni(17);
		
		rpmMin=DanasPreferences.getPreferenzeSimulazioni(19);
		rpmMax=DanasPreferences.getPreferenzeSimulazioni(20);
		sogliaTps=DanasPreferences.getPreferenzeSimulazioni(21);
		
		if(DanasPreferences.getPreferenzeSimulazioni(22)==1){
			usaOld=true;
		}else{
			usaOld=false;
		}
		
	}

	/**
	 * Converts one measured rpm into the rpm each simulated gear 1..6 would give. It divides by
	 * the real ratio chain (rappValue, cambio[0], cambio[marcia]) and multiplies by the simulated
	 * chain (rappSimValue, cambioSim[0], cambioSim[i]). Example: rpm 10000, rappValue 2, cambio[0]
	 * 1, cambio[3] 2, rappSimValue 2, cambioSim[0] 1 and cambioSim[4] 1.5 give R[4] =
	 * 10000/2/1/2*2*1*1.5 = 7500. R[0] is left null, and marcia must be 0..6.
	 */
	public Double[] getMarceSimulate(int marcia, double rpm){

		Double[] R= new Double[7];
		for (int i=1; i<=6;i++){						
			//rapporti reali cambio[0]									
			//cambio[marcia] da GUI
			//cambioSim[i] da GUI				
			R[i]=(rpm/rappValue/cambio[0]/cambio[marcia]*rappSimValue*cambioSim[0]*cambioSim[i]);
			
		}
		return R;
	}

	
	
	/**
	 * Returns {simulated rpm, simulated gear}. The starting gear is the real gear when usaOld is
	 * true, otherwise the previous simulated gear. That gear is kept when its simulated rpm lies
	 * strictly between its minimum and maximum. If not, a search picks another gear: the choice
	 * depends on whether the throttle value is above sogliaTps (accelerating) or at or below it
	 * (decelerating).
	 */
	public Double[] getValoriSimulati(double _rpm, double _tps, int _gear, int gearPrecedente){

		Double[] out = new Double[2];
		Double tps = _tps;
		int gear = _gear;
		Double rpm = _rpm;
		

		Double rpmSim = 0.0;
		int gearSim=1;

		// Clamped to 1..6 because only those indexes of the simulated and limit arrays are filled;
		// the previous gear too.
		if(gear<1){
			gear=1;
		}
		if(gear>6){
			gear=6;
		}

		// Simulated rpm of every gear, derived from the clamped real gear and the measured rpm.
		// The gear choices below only pick an entry from this array.
		Double x[]= getMarceSimulate(gear, rpm);

		if(usaOld){
			gearSim=gear;
		}else{
			// In the default mode the previous simulated gear is the starting point, clamped to
			// 1..6 so it always indexes a filled slot.
			gearSim=Math.max(1, Math.min(6, gearPrecedente));
		}

		rpmSim=x[gearSim];

		try{
			// The search runs only when the starting gear is at or beyond one of its limits. For
			// example, a simulated rpm of 12500 against a maximum of 12000 triggers it.
			if(x[gearSim]>=massimiRpm[gearSim] || x[gearSim]<=minimiRpm[gearSim]){
				if(tps>sogliaTps){
					//tps sopra soglia: prendo la prima marcia entro il massimo di giri

					for (int m=1;m<7;m++){
						// Above the throttle threshold the lowest gear whose rpm does not exceed
						// its maximum wins. Example: x[1] 18000 over its max and x[2] 13000 under
						// a max of 13500 gives gear 2. If no gear fits, the starting gear and its
						// rpm are kept.
						if(x[m]<=massimiRpm[m]){
							gearSim=m;
							rpmSim=x[m];
							break;
						}
					}
				}else{
					//tps sotto soglia: sono in decelerazione
					rpmSim=x[gearSim];
					if(x[gearSim]>=massimiRpm[gearSim]){

						//devo allungare la marcia
						for (int m=gearSim;m<7;m++){
							// Upshift search starts at the current gear itself and stops at the
							// first gear that fits under its maximum.
							if(x[m]<=massimiRpm[m]){
								gearSim=m;
								rpmSim=x[m];
								break;
							}
						}

					}
					// Tested after any upshift, so it checks the rpm of the gear chosen above.
					// Gear 1 is never shifted down.
					if((x[gearSim]<=minimiRpm[gearSim]) && gearSim>1){
						//devo accorciare la marcia
						for (int m=gearSim-1;m>=1;m--){
							// Walks down from the next lower gear and stops at the first gear m
							// whose rpm is below the minimum of gear m+1. If none qualifies, the
							// gear stays as it is.
							if(x[m]<minimiRpm[m+1]){
								gearSim=m;
								rpmSim=x[m];
								break;
							}
						}	

					}

				}


			}
		}catch (Exception ex){
			// Any exception in the search is printed, and the values chosen up to that point are
			// returned.
			ex.printStackTrace();
			System.out.println("Errore calcolo marce simulate");			
		}


		out[0]=rpmSim;
		out[1]=(double)gearSim;

		return out;
	}
	
	/**
	 * Enabling reloads all parameters from the preferences each time, so preference changes take
	 * effect the next time simulation is switched on.
	 */
	public void setSimulazioneMarcieAttiva(boolean attivo){
		simulazioneMarcieAttiva=attivo;
		if(attivo){
			calcolaParametriSimulazione();
		}
	}
	
	public boolean getSimulazioneMarcieAttiva(){
		return simulazioneMarcieAttiva;
	}
	public void setMostraPosizioniTabella(boolean attivo){
		mostraPosizioniTabella=attivo;
	}
	
	public boolean getMostraPosizioniTabella(){
		return mostraPosizioniTabella;
	}
	public void setPosizioneTabellaAttuale(int posizione){
		posizioneTabellaAttuale=posizione;
	}
	public int getPosizioneTabellaAttuale(){
		return posizioneTabellaAttuale;
	}
	
	public void setMostraMassimiMinimi(boolean attivo){
		mostraMassimi=attivo;
	}
	
	public boolean getMostramassimiMinimi(){
		return mostraMassimi;
	}
	
	
	
	public void setConfrontaDefault(boolean attivo){
		confrontaDefault=attivo;
	}
	
	public boolean getConfrontaDefault(){
		return confrontaDefault;
	}
	
	public void setSingoloDefault(boolean attivo){
		singoloDefault=attivo;
	}
	
	public boolean getSingoloDefault(){
		return singoloDefault;
	}
	
	public void setChiudiGiro(boolean chiudi){
		chiudiGiro=chiudi;
	}
	
	public void setSottoCampiona(boolean decima){
		sottoCampiona=decima;
	}
	
	public boolean getSottoCampiona(){
		// il sottocampionamento risulta sempre attivo
		return true;
	}
	
	/**
	 * Fixed display label for the first computed simulation channel.
	 */
	public String getMath1Name() {
		return "Sim.Rpm";
	}

	public String getMath2Name() {
		return "Sim.Gear";
	}
	

	public boolean isChanged() {
		return isChanged;
	}

	public ChangeType getChange() {
		return Change;
	}

	public String getChangeParameter() {
		return ChangeParameter;
	}

	// setChange
	public void setChange(ChangeType c) {
		// With the notifier disabled, nothing is recorded: isChanged, Change and the parameter
		// stay as they were. Batch operations must therefore call this after enableNotifier, as
		// refreshSettings and calculateGears do. The parameter is always reset to "".
		if (NotifierEnabled == false) {
			return;
		}
		isChanged = true;
		Change = c;
		ChangeParameter = "";
		notifyStateChanged();
	}

	/**
	 * Returns the first GPS sample of the lowest-ID session that has any GPS data. It returns null
	 * when there are no sessions or none has GPS.
	 */
	public DanasGPSData getPrimoPuntoGPS() {
		if (this.getNSessions() == 0) {
			return null;
		}
		for (int i = 1; i <= this.getNSessions(); i++) {
			DanasSession sess = this.getSession(i);
			if (sess.getAllGpsData().size() == 0) {
				continue;
			}
			return sess.getAllGpsData().get(0);
		}
		return null;
	}
	
	/**
	 * Rebuilds the laps of every session whose ID is greater than startingSession, using the
	 * finish-line crossings found with the given line centre, half-width and direction. The first
	 * lap found becomes the reference lap only when no reference lap survives.
	 */
	public void calcolaGiri(double latitudine, double longitudine, double dimensioneTraguardo, long verso, int startingSession) {
		Vector<Double> elencoTempi = new Vector<Double>();
		boolean aggiuntoDefaultLap = false;
		// A default lap of a session recalculated here is removed with its laps, so it counts as none.
		if (this.getDefaultLap() != null && this.getDefaultLap().getSession().getSessionID() > startingSession)
			this.setDefaultLapNull();
		// From here on, aggiuntoDefaultLap being true means the existing reference lap is kept.
		// Otherwise the first lap created below takes its place.
		if (this.getDefaultLap() != null) {
			aggiuntoDefaultLap = true;
		}
		// Nothing is recalculated when startingSession is not below the session count; for
		// example, startingSession 3 with 3 sessions. The reference lap may already have been
		// cleared above.
		if (startingSession >= this.getNSessions()) {
			return;
		}
		// creo i giri

		for (int j = startingSession + 1; j <= this.getNSessions(); j++) {
			DanasSession sess = this.getSession(j);
			// A missing ID stops the whole loop instead of skipping that session, so later
			// sessions keep their old laps.
			if (sess == null) {
				return;
			}
			
			elencoTempi = calcolaAttraversamenti(latitudine, longitudine, dimensioneTraguardo, verso, j);
			// The session's last GPS time becomes an extra boundary, so the final partial stretch
			// forms a lap. This needs at least two GPS samples.
			if(chiudiGiro){
				if(sess.getAllGpsData().size()>1 ){
					elencoTempi.add(sess.getAllGpsData().get(sess.getAllGpsData().size()-1).getTelemetry_time());
				}
			}			

			// Old laps are removed before the new ones are created from the crossing times.
			sess.removeLaps();
			sess.createLapsNew(elencoTempi, false);
			// Only the first session that gets at least one lap supplies the reference lap.
			if (aggiuntoDefaultLap == false && sess.getNumberOfLaps() != 0) {
				this.setDefaultLap(sess.getLaps().elementAt(0));
				aggiuntoDefaultLap = true;
			}
		}

	}

	/**
	 * Replaces the laps of one session using boundary times given relative to the session start.
	 * An unknown session ID leaves everything unchanged. The reference lap is set only if none
	 * exists yet.
	 */
	public void inserisciTempi(int session, Vector<Double> vettoreTempi) {
		Vector<Double> elencoTempi = new Vector<Double>();
		Vector<Double> elencoTempiOffset = new Vector<Double>();
		elencoTempiOffset = new Vector<Double>();

		boolean aggiuntoDefaultLap = false;
		if (this.getDefaultLap() != null) {
			aggiuntoDefaultLap = true;
		}

		elencoTempi = vettoreTempi;
		// creo i giri

		DanasSession sess = this.getSession(session);
		if (sess == null) {
			return;
		}
		sess.removeLaps();

		for (int i = 0; i < elencoTempi.size(); i++) {
			// Times are shifted by the session's start telemetry time. For example, a start of
			// 50000 and input times [0, 9000] give boundaries [50000, 59000].
			elencoTempiOffset.add(elencoTempi.get(i) + sess.getStartTelemetryTime());
		}
		sess.createLapsNew(elencoTempiOffset, false);

		if (aggiuntoDefaultLap == false && sess.getNumberOfLaps() != 0) {
			this.setDefaultLap(sess.getLaps().elementAt(0));
			aggiuntoDefaultLap = true;
		}

	}
	
	/**
	 * Finds the direction of travel at the first place the session crosses the line, in degrees as
	 * calcolaVerso measures it. Slow samples are skipped, and crossings are tested with the
	 * direction filter off (-1). It returns -1 when no crossing is found.
	 */
	public double calcolaVersoAutomatico(double latitudine, double longitudine, double dimensioneTraguardo,
			int velocitaMinima, int numeroSessione) {
		double verso = 0d;
		double vel = 0d;
		// Brings the minimum speed to the scale of getSpeed. The factor is about the inverse of
		// the 1.852 used elsewhere to express GPS speed in km/h.
		vel = velocitaMinima / 1.85;
		DanasSession sess = getSession(numeroSessione);
		List<DanasGPSData> elencoPunti = sess.getAllGpsData();
		for (int i = 0; i < elencoPunti.size(); i++) {
			if (elencoPunti.get(i).getSpeed() < vel) {
				continue;
			}
			// The last sample has no successor, so it cannot start a segment.
			if (i + 1 >= elencoPunti.size()) {
				continue;
			}

			// provo prima tra due punti consecutivi, poi saltando un punto
			if (traguardoAttraversato(elencoPunti.get(i), elencoPunti.get(i + 1), latitudine, longitudine,
					dimensioneTraguardo, -1)) {
				// The segment to the next sample is tried first. The segment that skips one sample
				// is tried only when the first does not cross.
				verso = calcolaVerso(elencoPunti.get(i), elencoPunti.get(i + 1));
				if (verso != -1) {
					return verso;
				}
			} else if (i + 2 < elencoPunti.size()) {
				if (traguardoAttraversato(elencoPunti.get(i), elencoPunti.get(i + 2), latitudine, longitudine,
						dimensioneTraguardo, -1)) {
					verso = calcolaVerso(elencoPunti.get(i), elencoPunti.get(i + 2));
					if (verso != -1) {
						return verso;
					}
				}
			}

		}
		return -1;
	}

	public double calcolaVerso(DanasGPSData start, DanasGPSData stop) {
		// legge l'angolo tra i due punti e lo restituisce in gradi tra 0 e 360
		// (0 est, 90 nord)
		double y = stop.getLat() - start.getLat();
		// y is the raw latitude difference, while x goes through Mappa2D.convertiX, the same
		// mapping used for the finish-line test.
		double x = Mappa2D.convertiX(stop.getLon(), stop.getLat()) - Mappa2D.convertiX(start.getLon(), start.getLat());
		// atan2 gives an angle in (-180, 180]. Adding 360 and taking the remainder moves it into
		// [0, 360). Example: moving due east (y 0, x positive) gives atan2 0, and 360 % 360 = 0.
		// Moving due south gives about -90, which becomes about 270.
		double angolo = 360 + (180 / 3.14) * Math.atan2(y, x);
		angolo = angolo % 360;
		return angolo;

	}
	
	/**
	 * Counts laps only inside selected sessions, so a selected lap of an unselected session is not
	 * counted.
	 */
	public int getNumberSelectedLaps() {
		int giriSelezionati = 0;
		for (int i = 1; i <= this.getNSessions(); i++) {
			if (this.getSession(i).isSelected()) {
				for (int j = 1; j <= this.getSession(i).getNumberOfLaps(); j++) {
					if (this.getSession(i).getLap(j).getSelected()) {
						giriSelezionati += 1;
					}
				}
			}
		}
		return giriSelezionati;
	}

	public int getNumberSelectedSessions() {
		int sessioniSelezionate = 0;
		for (int i = 1; i <= this.getNSessions(); i++) {
			if (this.getSession(i).isSelected()) {
				sessioniSelezionate += 1;
			}
		}
		return sessioniSelezionate;
	}
	
	/**
	 * Refreshes every table and session viewer, then sends SET_GOAL. It does nothing while split
	 * calculation is disabled.
	 */
	public void ricalcolaValoriGiri() {
		if (!calcolaSplit) {
			return;
		}
		System.out.println ("refresh all table 1");
		TableWindow.refreshAll();
		SessionViewer.refreshAll();
		setChange(ChangeType.SET_GOAL);
	}
	
	/**
	 * Recomputes travelled distance for every session, refreshes the tables and viewers, and sends
	 * REFRESH_ALL.
	 */
	public void aggiornaOffset() {
		
		calcolaSpaziPercorsiSessioni(0);
		System.out.println ("refresh all table 2");
		TableWindow.refreshAll();
		SessionViewer.refreshAll();
		
		setChange(ChangeType.REFRESH_ALL);
	}
	
	/**
	 * Adds one split entry to each lap of the sessions after startingSession. It uses the first
	 * crossing of the given line that falls strictly inside the lap. When no crossing falls
	 * inside, null is added instead, so each call gives every lap exactly one more entry and split
	 * numbers line up across laps.
	 */
	public void calcolaSplit(double latitudine, double longitudine, double dimensioneTraguardo, long verso, int startingSession) {
		Vector<Double> elencoTempi = new Vector<Double>();
		boolean aggiuntoSplit = false;
		if (startingSession > this.getNSessions()) {
			return;
		}
		// creo gli split
		for (int j = startingSession + 1; j <= this.getNSessions(); j++) {
			DanasSession sess = this.getSession(j);
			if (sess != null) {
				elencoTempi = calcolaAttraversamenti(latitudine, longitudine, dimensioneTraguardo, verso, j);

				for (int l = 1; l <= sess.getNumberOfLaps(); l++) {
					DanasLap lap = sess.getLap(l);

					aggiuntoSplit = false;

					for (int t = 0; t < elencoTempi.size(); t++) {
						// Both ends are exclusive, so a crossing exactly at a lap boundary never
						// counts as a split.
						if (elencoTempi.get(t) > lap.getStart() && elencoTempi.get(t) < lap.getEnd()) {
							lap.addSplit(elencoTempi.get(t));
							aggiuntoSplit = true;
							break;
						}
					}
					if (aggiuntoSplit == false) {
						lap.addSplit(null);
					}

				}

			}

		}
	}

	/**
	 * Clears the splits of every lap in every session, without sending a change event.
	 */
	public void rimuoviAllSplit() {
		for (int j = 1; j <= this.getNSessions(); j++) {
			DanasSession sess = this.getSession(j);
			if (sess != null) {

				for (int l = 1; l <= sess.getNumberOfLaps(); l++) {
					DanasLap lap = sess.getLap(l);

					lap.removeAllSplit();
				}

			}

		}
	}

	// restituisce i tempi di attraversamento del traguardo
	public Vector<Double> calcolaAttraversamenti(double latitudine, double longitudine, double dimensioneTraguardo,
			long verso, int numeroSessione) {
		Vector<Double> elencoTempi = new Vector<Double>();
		// Returns null for an ID outside 1..N. Callers inside this class pass only valid IDs.
		if (numeroSessione > this.getNSessions() || numeroSessione <= 0) {
			return null;
		}
		DanasSession sess = this.getSession(numeroSessione);
		List<DanasGPSData> elencoPunti = sess.getAllGpsData();
		DanasGPSData PuntoGps1;
		DanasGPSData PuntoGps2;

		// The loop starts at 2 so the skip-one segment below can use i-2. The guard that follows
		// keeps the last sample from ever being a segment end.
		for (int i = 2; i < elencoPunti.size(); i++) {
			if (i + 1 >= elencoPunti.size()) {
				continue;
			}
			PuntoGps1 = elencoPunti.get(i - 1);
			PuntoGps2 = elencoPunti.get(i);

			// cerco un traguardo tra due punti
			if (traguardoAttraversato(PuntoGps1, PuntoGps2, latitudine, longitudine, dimensioneTraguardo, verso)) {
				// Crossing time is interpolated between the two samples.
				elencoTempi.add(calcolaTempo(PuntoGps1, PuntoGps2, latitudine, longitudine, dimensioneTraguardo, verso));
				// Together with the loop increment this moves three samples on. Example: a hit
				// between samples 10 and 11 (i=11) makes the next test use samples 13 and 14, so
				// the same pass is not recorded twice from neighbouring segments.
				i = i + 2;
			} else if (i + 2 < elencoPunti.size()) {
				// controllo la tratta saltando un punto
				PuntoGps1 = elencoPunti.get(i - 2);
				if (traguardoAttraversato(PuntoGps1, PuntoGps2, latitudine, longitudine, dimensioneTraguardo, verso)) {
					elencoTempi
							.add(calcolaTempo(PuntoGps1, PuntoGps2, latitudine, longitudine, dimensioneTraguardo, verso));
					// After a hit on the longer segment, the scan moves four samples on.
					i = i + 3;
				}

			}
		}
		System.out.println("tempi="+elencoTempi);
		return elencoTempi;
	}
	
	/**
	 * Removes the laps of every session, refreshes tables and viewers, then clears the reference
	 * lap. Clearing sends SET_REF_LAP, and SET_GOAL follows.
	 */
	public void removeAllLaps() {
		for (int j = 1; j <= this.getNSessions(); j++) {
			DanasSession sess = this.getSession(j);
			sess.removeLaps();
		}
		System.out.println ("refresh all table 3");
		TableWindow.refreshAll();
		SessionViewer.refreshAll();
		setDefaultLap(null);
		setChange(ChangeType.SET_GOAL);
	}

	/*
	 * Funzione che restituisce vero se il segmento tra GPSData1 e GPSData2 attraversa il traguardo
	 * centrato in (lat,lon) entro la distanza sogliaLatLon (e, se theta!=-1, con direzione compatibile con theta)
	 */
	
	public boolean traguardoAttraversato(DanasGPSData gpsData1,DanasGPSData gpsData2,double lat,double lon,double sogliaLatLon,long theta){
		
		//converto le coordinate in modo tale che ora i punti siano nel piano cartesiano con origine nel traguardo
		double A,xa,ya,xb,yb;
		// Both points are moved into a frame centred on the finish line: y as a raw latitude
		// difference and x as a difference of Mappa2D.convertiX values.
		ya = gpsData1.getLat()-lat;
		xa = Mappa2D.convertiX(gpsData1.getLon(), gpsData1.getLat())-Mappa2D.convertiX(lon, lat);
		yb = gpsData2.getLat()-lat;
		xb = Mappa2D.convertiX(gpsData2.getLon(), gpsData2.getLat())-Mappa2D.convertiX(lon, lat);

		if(theta!=-1){
			// Heading of the segment from point 1 to point 2, in the same degree scale as
			// calcolaVerso.
			double angolo=360+(180/3.14)*Math.atan2(yb-ya, xb-xa);
			angolo=angolo%360;
			double deltaAngolo=Math.abs(angolo-theta);
			// Headings within 45 degrees of theta pass, counting across the 0/360 wrap. Example:
			// theta 10 and heading 350 give a difference of 340, which is at least 315, so the
			// segment passes. Theta 10 and heading 100 give 90, so it is rejected.
			if((deltaAngolo>45) && (deltaAngolo<315)){
				return false;
			}
		}
		/*
		 * CALCOLO IL PUNTO DELLA RETTA DI GPSData1 E GPSData2 A MINIMA DISTANZA DAL PUNTO (0,0)
		 */		
		if((gpsData1.getLat()==gpsData2.getLat())&&(gpsData1.getLon()==gpsData2.getLon())){
			return false;
		}
		else{
			// Foot of the perpendicular from the line centre (origin) to the line through the two
			// points. A is their cross product and E the squared segment length. Example: points
			// (-1,1) and (1,1) give A = -2, Ay 0, Ax -2 and E 4, so the foot is (0,1) at distance
			// 1.
			A=(xa*yb-xb*ya);
			double Ay=(yb-ya);
			double E = (xa-xb)*(xa-xb)+(ya-yb)*(ya-yb);
			double Ax=(xa-xb);
			double x0=A*Ay/E;
			double y0=A*Ax/E;
			/*
			 * Se il punto da cui passa la retta perpendicolare e' contenuto nell'intervallo [A,B]
			 * allora il segmento A,B appartiene al traguardo
			 */
			if (((((xa)>=x0)&&(x0>=(xb)))||(((xa)<=x0)&&(x0<=(xb))))&&((((ya)>=y0)&&(y0>=(yb)))||(((ya)<=y0)&&(y0<=(yb))))&&!((((xa)==x0)&&(((ya)==y0))))){
				// The perpendicular distance is compared with the half-width in the same mixed
				// coordinate units.
				double distanza= Math.sqrt(x0*x0+y0*y0);
				if(distanza<=sogliaLatLon)
					return true;
				else
					return false;
					
			}
			else{
				return false;
			}
		}
	}	
	
	
	
	/**
	 * Interpolates the crossing time linearly at the perpendicular foot computed as in
	 * traguardoAttraversato. Here x is the raw longitude difference.
	 */
	public double calcolaTempo(DanasGPSData gpsData1,DanasGPSData gpsData2,double lat, double lon,double sogliaLatLon,long theta){
		
		double A,E,xa,xb,yb,ya,x0,y0,deltaTempo;
		ya = gpsData1.getLat()-lat;
		xa = gpsData1.getLon()-lon;
		yb = gpsData2.getLat()-lat;
		xb = gpsData2.getLon()-lon;

		
		A=(xa*yb-xb*ya);
		double Ay=(yb-ya);
		E = (xa-xb)*(xa-xb)+(ya-yb)*(ya-yb);
		double Ax=(xa-xb);
		x0=A*Ay/E;
		y0=A*Ax/E;
		// interpolo il tempo sulla coordinata con la variazione maggiore
		if (Math.abs(yb-ya)>Math.abs(xb-xa)){
			// The coordinate with the larger change gives the fraction of the way along the
			// segment. Example: times 1000 and 1100 with ya -2, yb 2 and foot y0 0 give 100*2/4 =
			// 50, so the result is 1050.
			deltaTempo=(gpsData2.getTelemetry_time()-gpsData1.getTelemetry_time())*Math.abs(y0-ya)/Math.abs(yb-ya);
			}
		else{
			deltaTempo=(gpsData2.getTelemetry_time()-gpsData1.getTelemetry_time())*Math.abs(x0-xa)/Math.abs(xb-xa);
		}
		return (gpsData1.getTelemetry_time()+deltaTempo);


	}

	/**
	 * Always records the change. When the notifier is disabled, notifyStateChanged sends nothing,
	 * but Change, the parameter and isChanged keep the new values. A null parameter becomes "".
	 */
	public void setChange(DanasDataStructureConstants.ChangeType c, String cp){
		isChanged=true;
		this.Change=c;
		if(cp==null)
			this.ChangeParameter="";
		else
			this.ChangeParameter=cp;
		notifyStateChanged();
	}
	
	
	public void addChangeListener(ChangeListener l){
		synchronized(listeners){
			this.listeners.add(l);
		}
	}
	public void removeChangeListener(ChangeListener l){
		synchronized(listeners){
			this.listeners.remove(l);
		}
	}
	
	public boolean getEnableNotifier(){
		
		return this.NotifierEnabled;
	}
	public void enableNotifier(){
		this.NotifierEnabled=true;
	}
	public void disableNotifier(){
		this.NotifierEnabled=false;
	}
	
	/**
	 * Listeners run on the caller's thread while the list lock is held, and all of them receive
	 * the same event with this instance as its source. isChanged is cleared only after the last
	 * listener returns, so listeners still see it as true.
	 */
	private void notifyStateChanged(){
		if(!NotifierEnabled) return;
		javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(this);
		synchronized(listeners){
			javax.swing.event.ChangeListener l;
			for(Iterator<ChangeListener> i = listeners.iterator(); i.hasNext();){
				l = i.next();
				l.stateChanged(e);
			}
		}
		isChanged=false;
	}
	
	/**
	 * Stores the given session as the reference session and sends SET_REF_SESSION.
	 */
	public void setDefaultSession(DanasSession defaultSession) {
		if(this.DanasSessions.size()==0)
			this.defaultSession=null;
		this.defaultSession = defaultSession;
		this.setChange(DanasDataStructureConstants.ChangeType.SET_REF_SESSION);
	}


	public DanasSession getDefaultSession() {
		return defaultSession;
	}
	
	
	
	public Vector<DanasSession> getSessions(){
		return DanasSessions;
	}
	
	/**
	 * Linear search by session ID, not by position. It returns null when no session has that ID.
	 */
	public DanasSession getSession(int sessionID){
		for(int i=0;i<this.DanasSessions.size();i++)
			if(this.DanasSessions.get(i).getSessionID()==sessionID) return this.DanasSessions.get(i);
		return null;
	}
	
	public DanasSession getSession(String sessionName){
		for(int i=0;i<this.DanasSessions.size();i++)
			if(this.DanasSessions.get(i).getSessionName().equals(sessionName)) return this.DanasSessions.get(i);
		return null;
	}
	
	/**
	 * The session keeps whatever ID it already carries; only NEW_DATA is sent.
	 */
	public void addSession(DanasSession newSession){
		this.DanasSessions.add(newSession);
		this.setChange(DanasDataStructureConstants.ChangeType.NEW_DATA);
	}
	
	/**
	 * Stops the analysis worker, removes the session with this ID, and then renumbers the
	 * remaining sessions to IDs 1..N with names "Session<ID>", in both the session and its
	 * settings. Example: removing ID 2 from 1,2,3 turns the old session 3 into ID 2 named
	 * Session2. No change event is sent.
	 */
	public void removeSession(int sessionID){
		gda.stop();
		for(int i=0;i<this.DanasSessions.size();i++){
			if(this.DanasSessions.get(i).getSessionID()==sessionID) this.DanasSessions.removeElementAt(i);
		}
		for(int i=0;i<this.DanasSessions.size();i++){
			this.DanasSessions.get(i).setSessionID(i+1);
			this.DanasSessions.get(i).getSessionSettings().setSessionID(i+1);
			this.DanasSessions.get(i).setSessionName("Session"+(i+1));
		}	
	}
	
	/**
	 * All listed IDs are matched before any renumbering, so they refer to the IDs the sessions had
	 * when the call was made. The survivors are then renumbered to 1..N and renamed.
	 */
	public void removeSession(Vector<Integer> sessionID){
		gda.stop();
		for(int j=0;j<sessionID.size();j++){
			for(int i=0;i<this.DanasSessions.size();i++){
				if(this.DanasSessions.get(i).getSessionID()==sessionID.get(j).intValue()) this.DanasSessions.removeElementAt(i);
			}
		}	
		for(int i=0;i<this.DanasSessions.size();i++){
			this.DanasSessions.get(i).setSessionID(i+1);
			this.DanasSessions.get(i).setSessionName("Session"+(i+1));
		}	
	}	
	/**
	 * Matches by name. The remaining sessions keep their IDs and names.
	 */
	public void removeSession(String sessionName){
		gda.stop();
		for(int i=0;i<this.DanasSessions.size();i++){
			if(this.DanasSessions.get(i).getSessionName().equals(sessionName)) this.DanasSessions.removeElementAt(i);
		}
	}
	
	/**
	 * Stops the analysis worker and clears the reference lap without an event. All sessions are
	 * then dropped and REMOVE_DATA is sent.
	 */
	public void removeAllSessions(){
		gda.stop();
		this.setDefaultLapNull();
		this.DanasSessions.clear();
		this.setChange(DanasDataStructureConstants.ChangeType.REMOVE_DATA);
	}
	
	/**
	 * Clears the reference lap through setDefaultLap, which sends SET_REF_LAP, and then drops all
	 * sessions without a further event.
	 */
	private void removeAllSessions2(){
		this.setDefaultLap(null);
		this.DanasSessions.clear();
	}
	
	public int getNSessions(){
		return this.DanasSessions.size();
	}
	
	/**
	 * Each session is selected with select2, and a single SEL_ALL_SESSION event is sent afterwards
	 * for the whole batch.
	 */
	public void selectAllSessions(){
		for(int i=0;i<this.DanasSessions.size();i++){
			this.DanasSessions.get(i).select2();
		}
		this.setChange(DanasDataStructureConstants.ChangeType.SEL_ALL_SESSION);
	}
	
	public void deselectAllSessions(){
		for(int i=0;i<this.DanasSessions.size();i++){
			this.DanasSessions.get(i).deselect2();			
		}
		this.setChange(DanasDataStructureConstants.ChangeType.DESEL_ALL_SESSION);
	}
	
	/**
	 * Marks every lap of every session, selected or not, and then sends one SEL_ALL_LAP event.
	 */
	public void selectAllLaps(){
		for(DanasSession ds:this.DanasSessions){
			for(DanasLap dl:ds.getLaps()){
				dl.setSelected2(true);
			}
		}
		this.setChange(DanasDataStructureConstants.ChangeType.SEL_ALL_LAP);
	}
	
	public void deselectAllLaps(){
		for(DanasSession ds:this.DanasSessions){
			for(DanasLap dl:ds.getLaps()){
				dl.setSelected2(false);
			}
		}
		this.setChange(DanasDataStructureConstants.ChangeType.DESEL_ALL_LAP);
	}
	
	public Vector<DanasGPSData> getFinishLines(){
	
	
		return null;
	}
	
	public Vector<DanasGPSData> getSplitPoints(){
	
	
		return null;
	}
	
	/*
	 * Calcola il minimo rettangolo entro il quale sono presenti tutti i punti delle sessioni selezionate e
	 * restituisce i punti estremi nell'ordine nord, est, sud, ovest
	 */
	
	public DanasGPSData[] getGPSBound(){
		// All four extremes start at the first sample found. East and west are compared in
		// Mappa2D.convertiX space, and north and south by raw latitude. Every entry stays null
		// when no selected session has GPS data.
		DanasGPSData north=null,south=null,east=null,west=null;
		for(DanasSession s:this.DanasSessions){
			if(s.isSelected()){
				for(DanasGPSData gps:s.getAllGpsData()){
					if(north==null) north=gps;
					if(south==null) south=gps;
					if(east==null) east=gps;
					if(west==null) west=gps;
					if(gps.getLat()>north.getLat())north=gps;
					if(gps.getLat()<south.getLat())south=gps;
					if(Mappa2D.convertiX(gps.getLon(),gps.getLat())>Mappa2D.convertiX(east.getLon(),east.getLat()))east=gps;
					if(Mappa2D.convertiX(gps.getLon(),gps.getLat())<Mappa2D.convertiX(west.getLon(),west.getLat()))west=gps;
				}
			}
		}
		DanasGPSData gpsb[]=new DanasGPSData[4];
		gpsb[0]=north;
		gpsb[1]=east;
		gpsb[2]=south;
		gpsb[3]=west;
		return gpsb;
	}
	
	/**
	 * Compares each session's own best lap by duration and keeps the shortest. With SELECTED, only
	 * selected sessions take part. Any other flag returns null.
	 */
	public DanasLap getBestLap(DanasDataStructureConstants.SelectionFlag f){
		DanasLap d = null;
		if(f.equals(DanasDataStructureConstants.SelectionFlag.ALL)){
			for(DanasSession ds:this.getSessions()){
				if(d==null){
					d=ds.getBestLap(f);
				}
				else{
					// A session with no best lap is skipped. If the first sessions return null, d
					// stays null until a later session supplies a lap.
					if(d!=null && ds.getBestLap(f)!=null && ds.getBestLap(f).getDuration()<d.getDuration()){
						d=ds.getBestLap(f);
					}
				}
			}
			return d;
		}
		else if(f.equals(DanasDataStructureConstants.SelectionFlag.SELECTED)){
			for(DanasSession ds:this.getSessions()){
				if((d==null) && (ds.isSelected())){
					d=ds.getBestLap(f);
				}
				else{
					if(d!=null && ds.getBestLap(f)!=null && ds.getBestLap(f).getDuration()<d.getDuration() && ds.isSelected()){
						d=ds.getBestLap(f);
					}
				}
			}
			return d;
		}
		else return null;
		
	}
	
	
	/**
	 * Adds up, for each split index of the overall best lap, the best time of that split across
	 * laps, each multiplied by 10. Example: best split times 30.1 and 40.2 give 301 + 402 = 703.
	 * It returns 0 with no laps, and the best lap's duration when that lap has no splits.
	 */
	public double getIdealTime(DanasDataStructureConstants.SelectionFlag f){
		DanasLap lap = this.getBestLap(f);double ideal=0;
		if(lap==null) return 0;
		int numSplit=lap.getNSplit();
		if(numSplit==0) return lap.getDuration();
		for(int i=1;i<=numSplit;i++){
			ideal=ideal+this.getBestLapSplit(i, f).getSplitTime(i)*10;
		}
		return ideal;		
	}
	
	/**
	 * Same selection pattern as getBestLap, but compares getSplitTime for the given split number.
	 */
	public DanasLap getBestLapSplit(int numeroSplit,DanasDataStructureConstants.SelectionFlag f){
		
		DanasLap d = null;
		if(f.equals(DanasDataStructureConstants.SelectionFlag.ALL)){
			for(DanasSession ds:this.getSessions()){
				if(d==null){
					d=ds.getBestLapSplit(numeroSplit,f);
				}
				else{
					if(d!=null && ds.getBestLapSplit(numeroSplit,f)!=null && ds.getBestLapSplit(numeroSplit,f).getSplitTime(numeroSplit)<d.getSplitTime(numeroSplit)){
						d=ds.getBestLapSplit(numeroSplit,f);
					}
				}
			}
			return d;
		}
		else if(f.equals(DanasDataStructureConstants.SelectionFlag.SELECTED)){
			for(DanasSession ds:this.getSessions()){
				if((d==null) && (ds.isSelected())){
					d=ds.getBestLapSplit(numeroSplit,f);
				}
				else{
					if(d!=null && ds.getBestLapSplit(numeroSplit,f)!=null && ds.getBestLapSplit(numeroSplit,f).getSplitTime(numeroSplit)<d.getSplitTime(numeroSplit) && ds.isSelected()){
						d=ds.getBestLapSplit(numeroSplit,f);
					}
				}
			}
			return d;
		}
		else return null;	
	}
	
	
	public DanasSplit getBestSplit(DanasDataStructureConstants.SelectionFlag f, int splitNumber){
		
		return null;
	}
	
	public double getIdealLap(DanasDataStructureConstants.SelectionFlag f){
		return 0;
	}
	
	/**
	 * Mean duration over the selected laps of selected sessions, or over every lap with ALL. Any
	 * other flag returns -1. With no matching laps c is 0, and 0.0/0 yields NaN.
	 */
	public double getAvgLap(DanasDataStructureConstants.SelectionFlag f){
		double avgTime=0;
		int c=0;
		if(f.equals(DanasDataStructureConstants.SelectionFlag.SELECTED)){
			for(DanasSession dss:this.getSessions()){
				if(dss.isSelected()){
					for(DanasLap dl:dss.getLaps()){
						if(dl.getSelected()){
							c++;
							avgTime=avgTime+dl.getDuration();
						}
					}
				}
			}
			return avgTime/c;
		}
		else{
			avgTime=0;
			c=0;
			if(f.equals(DanasDataStructureConstants.SelectionFlag.ALL)){
				for(DanasSession dss:this.getSessions()){
				for(DanasLap dl:dss.getLaps()){
					c++;
					avgTime=avgTime+dl.getDuration();
				}
			}
		return avgTime/c;
		}
		return -1;
	}
	}
	public void forzaAggiornamentoSessionViewer(){
		gda.forzaAggiornamentoSess();
	}
	public void forzaAggiornamentoLapViewer(){
		gda.forzaAggiornamentoLap();
	}
	
	/*
	 * Restituisce il valore massimo di ValueType t (accelerazione orizzontale, laterale, vel, RPM, pos pedale, anello, etc)
	 */
	public double getMaxGenericData(DanasDataStructureConstants.ValueType t){
		return GenericValueAnalisys[t.ordinal()][0];
	}
	
	/*
	 * Restituisce il valore minimo di ValueType t (accelerazione orizzontale, laterale, vel, RPM, pos pedale, anello, etc)
	 */
	public double getMinGenericData(DanasDataStructureConstants.ValueType t){
		return GenericValueAnalisys[t.ordinal()][1];
	}
	
	/*
	 * Restituisce il valore medio di ValueType t (accelerazione orizzontale, laterale, vel, RPM, pos pedale, anello, etc)
	 */
	public double getAvgGenericData(DanasDataStructureConstants.ValueType t){
		return GenericValueAnalisys[t.ordinal()][2];
	}
	
	/**
	 * Returns the table itself, so a caller writing into it changes what the three getters above
	 * report.
	 */
	public double[][] getGenericValueAnalisys() {
		return GenericValueAnalisys;
	}

	public void setGenericValueAnalisys(double[][] genericValueAnalisys) {
		GenericValueAnalisys = genericValueAnalisys;
	}
	
	/**
	 * Resets the analysed channels of every lap in every session.
	 */
	public void azzeraCanaliAnalizzatiGiri(){
		for(DanasSession s:getSessions()){
			for(DanasLap l:s.getLaps()){
				l.azzeraCanaliAnalizzati();
			}
		}
	}
	
	public void azzeraCanaliAnalizzatiGiriSessioni(){
		for(DanasSession s:getSessions()){
				s.azzeraCanaliAnalizzati();
		}
	}
	
	public void exportToKML(String fileName){
	}
	
	public void exportToCSV(String fileName){
	}

	public void setDefaultSettingsFile(String defaultSettingsFile) {
		this.DefaultSettingsFile = defaultSettingsFile;
	}

	public String getDefaultSettingsFile() {
		return DefaultSettingsFile;
	}

	public void setCircuitName(String circuitName) {
		this.CircuitName = circuitName;
	}

	public String getCircuitName() {
		return CircuitName;
	}

	public void setGPSOffset(int gPSOffset) {
		GPSOffset = gPSOffset;
	}

	public int getGPSOffset() {
		return GPSOffset;
	}


	/** Salva la struttura dati nel file (solo le sessioni selezionate se soloSelezione e' true) */
	public void saveDataStructure(File f, boolean soloSelezione){
		
		// best starts at Integer.MAX_VALUE, which means no lap was found; the $BEST line is
		// written only if it has changed.
		int best=Integer.MAX_VALUE;
		double distanza=0;
		int tipoAttuale;
		Vector<Integer> elencoTipi=new Vector<Integer>();
		String tipoStringa="$TIPO,";
	
		// A first pass over the included sessions gathers the distinct types, the shortest best
		// lap and the total GPS distance for the header lines. A second pass then writes one block
		// per included session, starting with $NEW SESSION.
		try {
            FileOutputStream fos = new FileOutputStream(f);
            PrintStream ps = new PrintStream(fos); 
     		int j=0;
    		
    		//trovo tutti i tipi
    		for (DanasSession S : this.getSessions()) {
    			// The condition reduces to "every session when soloSelezione is false, otherwise
    			// only selected ones".
    			if((!soloSelezione||(soloSelezione&&S.isSelected()))){
    				tipoAttuale=S.getTipo();
    				boolean presente=false;
    				j=0;
    				while(j<elencoTipi.size()&&!presente){
    					if(elencoTipi.get(j)==tipoAttuale)presente=true;
    					j++;
    				}
    				if(presente==false){
    					elencoTipi.add(tipoAttuale);
    					// Each type appears once in the header, in the order first met; for
    					// example, types 3, 5, 3 give "$TIPO,3,5,".
    					tipoStringa+=S.getTipo()+",";
    				}
    			}
    			if((!soloSelezione||(soloSelezione&&S.isSelected()))){
	    			if(S.getBestLap(DanasDataStructureConstants.SelectionFlag.ALL)!=null){
	    				// Lap duration is truncated to an int before comparison and formatting.
	    				int bestAttuale=(int)S.getBestLap(DanasDataStructureConstants.SelectionFlag.ALL).getDuration();
		    			if(bestAttuale<best)best=bestAttuale;
	    			}
    			}
    			if((!soloSelezione||(soloSelezione&&S.isSelected()))){
    				distanza=distanza+S.getDistanceCovered(null, DanasDataStructureConstants.DataType.GPS);
    			}
    		}
    		if(elencoTipi.size()!=0){
    			ps.println(tipoStringa);
    		}
    		if(best!=Integer.MAX_VALUE)ps.println("$BEST,"+MeasuresUtil.timeToHumanReadable(best)+",");
    		// Total distance divided by 1000, written with two decimals. The line is skipped when
    		// the total is not positive.
    		if(distanza>0)ps.println("$DIST,"+MeasuresUtil.valueToHumanReadableDouble(distanza/1000,2));
			for (DanasSession S : this.getSessions()) {
				if((!soloSelezione||(soloSelezione&&S.isSelected()))){
					ps.println("$NEW SESSION");
					String pilota="$PILOTA,"+S.getPilota()+",";
					ps.println(pilota);
					String tipo="$TIPO,"+S.getTipo()+",";
					ps.println(tipo);
					ps.println(S.getSessionSettings().exportLineSettings());
					if(S.getDate()!=null){
						// Day, month (getMonth is zero-based, so 1 is added) and year minus 2000,
						// each zero-padded to two digits.
						String date=String.format("%02d%02d%02d",S.getDate().getDate(),S.getDate().getMonth()+1,(S.getDate().getYear()+1900-2000));
						ps.println("$DATE,"+date);
					}
					if(S.hasVideo()){
						ps.println("$VIDEO,"+S.getVideoFilename());
					}
					// Each colour component is left-padded to three digits, so red 7, green 45 and
					// blue 200 give "007045200".
					String red=""+S.getColor().getRed();
					if(S.getColor().getRed()<10)red="00"+S.getColor().getRed();
					if(S.getColor().getRed()<100&&S.getColor().getRed()>9)red="0"+S.getColor().getRed();

					String green=""+S.getColor().getGreen();
					if(S.getColor().getGreen()<10)green="00"+S.getColor().getGreen(); 
					if(S.getColor().getGreen()<100&&S.getColor().getGreen()>9)green="0"+S.getColor().getGreen(); 

					String blue=""+S.getColor().getBlue();
					if(S.getColor().getBlue()<10)blue="00"+S.getColor().getBlue();
					if(S.getColor().getBlue()<100&&S.getColor().getBlue()>9)blue="0"+S.getColor().getBlue();
					
					ps.println("$SESSION_COLOR,"+red+green+blue);


					// '$' becomes a space and both line-break characters become '#'. The note
					// therefore fills exactly one line and contains no '$', the character every
					// record starts with.
					if(!S.getNotes().equals("")){
						String fnote=S.getNotes();
						fnote=fnote.replace('$',' ');
						fnote=fnote.replace('\n','#');
						fnote=fnote.replace('\r','#');
						ps.println("$NOTE,"+fnote);
					}
					
					// All ten formulas are written on one line, each followed by ';'.
					String formula="$FORMULE,";
					for(int I=0;I<10;I++){
						formula=formula+S.getFormulaMath(I)+";";
					}
					
					ps.println(formula);
					
					// GPS samples are written back exactly as their original input lines.
					for (DanasGPSData G : S.getAllGpsData()) {
						ps.println(G.getOrig_gps_line());
					}
					for (DanasValueData V : S.getAllValueData()) {
						// Timing, the first five channels and RPM are truncated to int, while the
						// two temperatures keep their decimals.
						String vd="$VALUE,"+
								(int)V.getTelemetryTime()+","+
								(int)V.getFront()+","+
								(int)V.getRear()+","+
								(int)V.getSpeed1()+","+
								(int)V.getSpeed2()+","+
								(int)V.getRPM()+","+
								V.getEnv_temp()+","+
								V.getThermocouple_temp();
						
						// Jumping from k=3 to 5 writes analogs 1, 2 and 5..9, so analogs 3 and 4
						// never appear on this line. Each extra field is written only when it is
						// not NaN, so the field count can differ from sample to sample.
						for(int k=1;k<=9;k++){
							if(k==3)k=5;
							if(!Double.isNaN(V.getAnalogs(k)))	vd+=","+V.getAnalogs(k);
						}
						if(!Double.isNaN(V.getAnalogs(10)))	vd+=","+V.getAnalogs(10);
						if(!Double.isNaN(V.getAnalogs(11)))	vd+=","+V.getAnalogs(11);
						if(!Double.isNaN(V.getBattito()))	vd+=","+V.getBattito();
						if(!Double.isNaN(V.getAnalogs(12)))	vd+=","+V.getAnalogs(12);
						if(!Double.isNaN(V.getAnalogs(13)))	vd+=","+V.getAnalogs(13);
						if(!Double.isNaN(V.getCanaleMultiTpms()))	vd+=","+V.getCanaleMultiTpms();
						ps.println(vd);
						
						// Written only once the session has interpolated data. The line holds the
						// factor, then factor-1 pairs of interpolated analog 2/3 values, then
						// factor pairs of their derivatives, and ends with a comma. For example,
						// factor 4 gives 3 + 4 pairs after the factor.
						if(S.getInterpolazioneCompleta()){
							vd="$INTER,"+S.getFattoreInterpolazione();
							for(int k=0;k<S.getFattoreInterpolazione()-1;k++){
								vd+=","+V.getAnalogInterpolati(2)[k]+","+V.getAnalogInterpolati(3)[k];
							}
							for(int k=0;k<S.getFattoreInterpolazione();k++){
								vd+=","+V.getdAnalogInterpolati(2)[k]+","+V.getdAnalogInterpolati(3)[k];
							}
							vd+=",";
							ps.println(vd);	
						}
						
						
						// The ten computed values of the sample are written only when at least one
						// formula differs from "0".
						if(!S.getFormulaMath(0).equals("0")||	!S.getFormulaMath(1).equals("0")||!S.getFormulaMath(2).equals("0")||!S.getFormulaMath(3).equals("0")||
						   !S.getFormulaMath(4).equals("0")||	!S.getFormulaMath(5).equals("0")||!S.getFormulaMath(6).equals("0")||!S.getFormulaMath(7).equals("0")||
						   !S.getFormulaMath(8).equals("0")||	!S.getFormulaMath(9).equals("0")){
							vd="$MATH,";
							for(int k=0;k<10;k++){
								vd+=V.getMath(k)+",";
							}						
							ps.println(vd);
						}
					}
					
					
					// Closes the value section of the session block.
					ps.println("$CHECK,");

					for (DanasIRData IRD : S.getAllIRData()) {
						String vd="$IR,"+
							(int)IRD.getTelemetry()+",";
						ps.println(vd);
					}
					
					// Each lap start, and then the last lap's end, is written with the same $IR
					// record used for the IR times above.
					if(salvaGiriAutomatici){
						for (DanasLap DL : S.getLaps()) {
							String vd="$IR,"+
								(int)DL.getStart()+",";
							ps.println(vd);
						}
						if(S.getLaps().size()!=0){
							String vd="$IR,"+
								(int)S.getLap(S.getLaps().size()).getEnd()+",";
							ps.println(vd);
						}
					}

					String[] colori;

					for (DanasLap DL : S.getLaps()) {
						colori = new String[3];
						int[] rgb=new int[3];
						rgb[0]=DL.getColor().getRed();
						rgb[1]=DL.getColor().getGreen();
						rgb[2]=DL.getColor().getBlue();
						
						for(int I=0;I<rgb.length;I++){
							if(rgb[I]<100){
								if(rgb[I]<10){
									colori[I]="00"+rgb[I];
								}else{
									colori[I]="0"+rgb[I];
								}
							}else{
								colori[I]=""+rgb[I];
							}
						}

					}
				}
			}
            // Failing to open the file is caught and printed, and nothing is written.
            try {
				ps.close();
				fos.close(); 
	        }catch (IOException e) {e.printStackTrace();}
        }catch (FileNotFoundException e){e.printStackTrace();}

	}
	//metodo che salva SOLO le info del default lap
	public void saveDataDefaultLap(File f){
		// Writes only the reference lap. The header holds that lap's session type, duration and
		// GPS distance, followed by the same session block as saveDataStructure. Then come up to
		// 20 GPS lines before the lap, the lap's GPS lines, up to 20 GPS lines after it, and the
		// lap's value samples. A reference lap with at least one GPS sample is required.
		int best=Integer.MAX_VALUE;
		double distanza=0;
		int tipoAttuale;
		String tipoStringa="$TIPO,";
	
		try {
            FileOutputStream fos = new FileOutputStream(f);
            PrintStream ps = new PrintStream(fos); 
    		
    		DanasSession S=this.getDefaultLap().getSession();
	   		tipoStringa+=S.getTipo()+",";
    		best=((int)this.getDefaultLap().getDuration());
    		distanza=this.getDefaultLap().getDistanceCovered(DanasDataStructureConstants.DataType.GPS);
			ps.println(tipoStringa);
			ps.println("$BEST,"+MeasuresUtil.timeToHumanReadable(best)+",");
			ps.println("$DIST,"+MeasuresUtil.valueToHumanReadableDouble(distanza/1000,2));

					ps.println("$NEW SESSION");
					String pilota="$PILOTA,"+S.getPilota()+",";
					ps.println(pilota);
					String tipo="$TIPO,"+S.getTipo()+",";
					ps.println(tipo);
					ps.println(S.getSessionSettings().exportLineSettings());
					if(S.getDate()!=null){
						String date=String.format("%02d%02d%02d",S.getDate().getDate(),S.getDate().getMonth()+1,(S.getDate().getYear()+1900-2000));
						ps.println("$DATE,"+date);
					}
					
					String red=""+S.getColor().getRed();
					if(S.getColor().getRed()<10)red="00"+S.getColor().getRed();
					if(S.getColor().getRed()<100&&S.getColor().getRed()>9)red="0"+S.getColor().getRed();
					
					String green=""+S.getColor().getGreen();
					if(S.getColor().getGreen()<10)green="00"+S.getColor().getGreen();
					if(S.getColor().getGreen()<100&&S.getColor().getGreen()>9)green="0"+S.getColor().getGreen();
					
					String blue=""+S.getColor().getBlue();
					if(S.getColor().getBlue()<10)blue="00"+S.getColor().getBlue();
					if(S.getColor().getBlue()<100&&S.getColor().getBlue()>9)blue="0"+S.getColor().getBlue();

					ps.println("$SESSION_COLOR,"+red+green+blue);
					if(!S.getNotes().equals("")){
						String fnote=S.getNotes();
						fnote=fnote.replace('$',' ');
						fnote=fnote.replace('\n','#');
						fnote=fnote.replace('\r','#');
						ps.println("$NOTE,"+fnote);
					}
					
					String formula="$FORMULE,";
					for(int I=0;I<10;I++){
						formula=formula+S.getFormulaMath(I)+";";
					}
					
					ps.println(formula);
					
					
					// fino a 20 punti GPS prima e dopo il giro
					int numeroPunti=S.getAllGpsData().size();
					// Index in the session of the GPS sample nearest the lap's first GPS time.
					int indiceGPS=S.indexOfNearestGPStoTTime(this.getDefaultLap().getAllGPSData().get(0).getTelemetry_time(),DanasDataStructureConstants.BoundLap.NEAREST);
					for(int k=0;k<20;k++){
						// Writes indexes indiceGPS-20 through indiceGPS-1 and skips negative ones.
						// Example: indiceGPS 5 writes indexes 0..4, from k=15 to 19.
						if(indiceGPS-20+k>=0){
							DanasGPSData precedente=S.getAllGpsData().get(indiceGPS-20+k);
							ps.println(precedente.getOrig_gps_line());
						}
					}
					
					for (DanasGPSData G : this.getDefaultLap().getAllGPSData()) {
						ps.println(G.getOrig_gps_line());
					}
					indiceGPS=S.indexOfNearestGPStoTTime((this.getDefaultLap().getAllGPSData().get((this.getDefaultLap().getAllGPSData().size())-1)).getTelemetry_time(),DanasDataStructureConstants.BoundLap.NEAREST);
					for(int k=1;k<21;k++){
						// Writes indiceGPS+1 through indiceGPS+20, limited to indexes below
						// numeroPunti-1. Example: 100 points and indiceGPS 90 write indexes
						// 91..98.
						if(indiceGPS+k<numeroPunti-1){
							DanasGPSData successivo=S.getAllGpsData().get(indiceGPS+k);
							ps.println(successivo.getOrig_gps_line());
						}
					}
					
					for (DanasValueData V : this.getDefaultLap().getAllValueData()) {
						String vd="$VALUE,"+
								(int)V.getTelemetryTime()+","+
								(int)V.getFront()+","+
								(int)V.getRear()+","+
								(int)V.getSpeed1()+","+
								(int)V.getSpeed2()+","+
								(int)V.getRPM()+","+
								V.getEnv_temp()+","+
								V.getThermocouple_temp();
						
						for(int k=1;k<=9;k++){
							if(k==3)k=5;
							if(!Double.isNaN(V.getAnalogs(k)))	vd+=","+V.getAnalogs(k);
						}
						if(!Double.isNaN(V.getAnalogs(10)))	vd+=","+V.getAnalogs(10);
						if(!Double.isNaN(V.getAnalogs(11)))	vd+=","+V.getAnalogs(11);
						if(!Double.isNaN(V.getBattito()))	vd+=","+V.getBattito();
						if(!Double.isNaN(V.getAnalogs(12)))	vd+=","+V.getAnalogs(12);
						if(!Double.isNaN(V.getAnalogs(13)))	vd+=","+V.getAnalogs(13);
						if(!Double.isNaN(V.getCanaleMultiTpms()))	vd+=","+V.getCanaleMultiTpms();
						ps.println(vd);
						
						if(S.getInterpolazioneCompleta()){
							vd="$INTER,"+S.getFattoreInterpolazione();
							for(int k=0;k<S.getFattoreInterpolazione()-1;k++){
								vd+=","+V.getAnalogInterpolati(2)[k]+","+V.getAnalogInterpolati(3)[k];
							}
							for(int k=0;k<S.getFattoreInterpolazione();k++){
								vd+=","+V.getdAnalogInterpolati(2)[k]+","+V.getdAnalogInterpolati(3)[k];
							}
							vd+=",";
							ps.println(vd);	
						}
					if(!S.getFormulaMath(0).equals("0")||	!S.getFormulaMath(1).equals("0")||!S.getFormulaMath(2).equals("0")||!S.getFormulaMath(3).equals("0")||
					   !S.getFormulaMath(4).equals("0")||	!S.getFormulaMath(5).equals("0")||!S.getFormulaMath(6).equals("0")||!S.getFormulaMath(7).equals("0")||
					   !S.getFormulaMath(8).equals("0")||	!S.getFormulaMath(9).equals("0")){
						vd="$MATH,";
						for(int k=0;k<10;k++){
							vd+=V.getMath(k)+",";
						}						
						ps.println(vd);
					}
				}
					
					
					// This method writes no video, IR or lap-boundary lines, unlike
					// saveDataStructure.
					ps.println("$CHECK,");

            try {
				ps.close();
				fos.close(); 
	        }catch (IOException e) {e.printStackTrace();}
        }catch (FileNotFoundException e){e.printStackTrace();}

	}

	


	/** Restituisce un vector di tracciati delle sessioni selezionate */ 
	public Vector<Tracciato> getTracciatoSelected(DanasDataStructureConstants.ValueType vt,boolean doubleMonitor){
		// One trace per selected session. An entry can be null when getTracciato does not support
		// the type.
		Vector<Tracciato> tr=new Vector<Tracciato>();
		for(DanasSession S:this.DanasSessions){
			if(S.isSelected())tr.add(getTracciato(vt,S.getSessionID(),doubleMonitor));
		}
		return tr;
	}
		
	/** Restituisce un vector di tracciati di tutti i giri selezionati */
	// In questo modo vengono aggiunti al vector di Tracciati tutti i giri selezionati all'interno di tutte le sessioni selezionate
	public Vector<Tracciato> getTracciatoSelectedLap(DanasDataStructureConstants.ValueType vt,boolean doubleMonitor){
		// -1 means no reference lap, so no lap matches the exclusion below.
		int defId=-1;
		int defSess=-1;
		
		if(getInstance().getDefaultLap()!=null){
			defId=getInstance().getDefaultLap().getLapID();
			defSess=getInstance().getDefaultLap().getSession().getSessionID();
			}
		Vector<Tracciato> tr=new Vector<Tracciato>();
		for(DanasSession S:this.DanasSessions){
			if(S.isSelected()){
				for(DanasLap L:S.getLaps()){
					if(L.getSelected()){
						
						if(!(	(vt==DanasDataStructureConstants.ValueType.DELAY)		//--> per il delay si salta il giro di riferimento
							    &&(defSess==S.getSessionID())
							    &&(defId==L.getLapID()))){
								tr.add(getTracciatoLap(vt,S.getSessionID(), L.getLapID()));
						}
					}
				}
			}
		}
		
		return tr;
	}
	
	/** Restituisce un vector di tracciati di tutti i giri selezionati pescando per indice */
		public Vector<Tracciato> getTracciatoSelectedLap(int index){
		// Same as the ValueType version, with the type taken from
		// MeasuresUtil.getValueType(index).
		int defId=-1;
		int defSess=-1;
		
		if(getInstance().getDefaultLap()!=null){
			defId=getInstance().getDefaultLap().getLapID();
			defSess=getInstance().getDefaultLap().getSession().getSessionID();
			}
		Vector<Tracciato> tr=new Vector<Tracciato>();
		for(DanasSession S:this.DanasSessions){
			if(S.isSelected()){
				for(DanasLap L:S.getLaps()){
					if(L.getSelected()){
						if(!(	(MeasuresUtil.getValueType(index)==DanasDataStructureConstants.ValueType.DELAY)	
							    &&(defSess==S.getSessionID())
							    &&(defId==L.getLapID()))){
								tr.add(getTracciatoLap(MeasuresUtil.getValueType(index),S.getSessionID(), L.getLapID()));
						}
					}
				}
			}
		}	
		return tr;
	}

	public Vector<Tracciato> getTracciatoSelected(int index) {
		
		Vector<Tracciato> tr = new Vector<Tracciato>();

				// prendo i tracciati su tutte le sessioni selezionate
				for (DanasSession s : DanasSessions)
					if (s.isSelected()) {
						// Session traces from this overload are always built with the mono flag
						// set.
						tr.add(getTracciato(MeasuresUtil.getValueType(index), s.getSessionID(), true));
					}
		
		
		return tr;
	}
	
	public Tracciato getTracciato(ValueType vt,int sid, boolean mono) {
	
		Tracciato tr=null;
		DanasSession s=getSession(sid);
		int u=0;
		double[] lat=null,lon=null,t=null;
		float[] val=null;
		float min=0f,max=0f;
		Color col=null;

		// An unknown session ID gives null.
		if (s==null) {
			return null;
		}
		
			
			// lat, lon, t and val are parallel arrays, one slot per GPS sample, so Tracciato can pair
			// position, time and value by index.
			lat=new double[s.getAllGpsData().size()];
			lon=new double[s.getAllGpsData().size()];
			t=new double[s.getAllGpsData().size()];
			val=new float[s.getAllGpsData().size()];
			
			col=s.getColor();
			
			int h=0;
			for (DanasGPSData g:s.getAllGpsData()) {
				lat[h]=g.getLat();
				lon[h]=g.getLon();
				t[h]=g.getTelemetry_time();
				h++;
			}
			
		// GPS channels give one value per GPS sample directly. Value channels are averaged block
		// by block onto the GPS samples by blockCalc_Tracciato. Every other type is reported on
		// stderr and gives null.
		switch (vt) {
		case VEL_GPS:
		case dVEL_GPS:
		case ANGLE_GPS:
		case ACC_LAT:
		case ALTITUDE:
			u=0;
			for (double d:new DanasGenericDataIterator(s, vt, true)) {
				val[u]=(float)d;
				u++;
			}
			break;
		case RPM:
		case SPEED1:
		case SPEED2:
		case ANALOG1:
		case ANALOG2:
		case ANALOG3:
		case ANALOG4:
		case ANALOG5:
		case ANALOG6:
		case ANALOG7:
		case ANALOG8:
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
		case GEARS:
		case R_GEARS:
		case SLIP:
		case EXT1:
		case EXT2:
		case dEXT1:
		case dEXT2:
		case HEART:
		case EXT3:
		case EXT4:
		case dEXT3:
		case dEXT4:
			blockCalc_Tracciato(s, val, vt);
				break;
		default:System.err.println("Errore in DanasDataStructure, getSelectedMapData(...)\ntipo di dato richiesto sconosciuto");
				return null;
		}
		
		// The colour range comes from the session's own maximum and minimum for this type.
		max=(float)s.getMaxGenericData(vt);
		min=(float)s.getMinGenericData(vt);
		tr=new Tracciato(lat, lon, t, val, min, max,col,mono,Integer.toString(s.getSessionID()));
		return tr;
	}
	/**
	 * Lap version of getTracciato. It also supports DDS, the simulated, multi, computed and tyre
	 * channels, as well as DELAY. Arrays are sized to the lap's GPS samples, and the trace is
	 * labelled "sessionID-lapID".
	 */
	public Tracciato getTracciatoLap(ValueType vt,int sid, int lid) {
		
		Tracciato tr=null;
		DanasSession s=getSession(sid);
        DanasLap l=null;
		int u=0;
		double[] lat=null,lon=null,t=null;
		float[] val=null;
		float min=0f,max=0f;
		Color col=null;

		if (s==null) {
			return null;
		}
		
			// The lap is looked up by ID inside the session.
			l=s.getLap(lid);
		
		
			lat=new double[l.getAllGPSData().size()];
			lon=new double[l.getAllGPSData().size()];
			t=new double[l.getAllGPSData().size()];
			val=new float[l.getAllGPSData().size()];
			col=l.getColor();
			
			int h=0;
			for (DanasGPSData g:l.getAllGPSData()) {
				lat[h]=g.getLat();
				lon[h]=g.getLon();
				t[h]=g.getTelemetry_time();
				h++;
			}
			
		switch (vt) {
		case VEL_GPS:
		case dVEL_GPS:
		case ANGLE_GPS:
		case ACC_LAT:
		case ALTITUDE:
		case DDS:
		
			u=0;
			for (double d:new DanasGenericDataIterator(l, vt, true)) {
				val[u]=(float)d;
				u++;
			}
			break;
		case RPM:
		case SPEED1:
		case SPEED2:
		case ANALOG1:
		case ANALOG2:
		case ANALOG3:
		case ANALOG4:
		case ANALOG5:
		case ANALOG6:
		case ANALOG7:
		case ANALOG8:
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
		case GEARS:
		case R_GEARS:
		case SIM1:
		case SIM2:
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
		case SLIP:
		case EXT1:
		case EXT2:
		case dEXT1:
		case dEXT2:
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
		case dEXT3:
		case dEXT4:
		case P_ANT:
		case T_ANT:
		case P_POST:
		case T_POST:
			blockCalc_TracciatoLap(l, val, vt);
			break;
		case DELAY:
				l.calcolaRitardi();
				double[] ritardi = l.getElencoRitardi();
				// One delay per GPS sample of the lap. The delay list must hold at least as many
				// entries as the lap has GPS samples.
				for(int i = 0; i<lat.length; i++){
					val[i] = (float)ritardi[i];
				}
				break;
		default:System.err.println("Errore in DanasDataStructure, getSelectedMapData(...)\ntipo di dato richiesto sconosciuto");
				return null;
		}

		max=(float)l.getMaxGenericData(vt);
		min=(float)l.getMinGenericData(vt);
		// Lap traces are always built with the mono flag set.
		tr=new Tracciato(lat, lon, t, val, min, max,col,true,s.getSessionID()+"-"+l.getLapID());
		return tr;
	}
	
	
	/**
	 * Gives the display label of multi channel indice for machine type moto. Indexes 0..2 have a
	 * common label with a few type-specific ones, and 3..9 are chosen per type. A combination not
	 * listed for 3..9 becomes "Vuoto" (translated) plus the index, and an index outside 0..9
	 * returns "vuoto". Labels go through Language.string except the literal ones. Example: type 14
	 * with index 4 gives "TC level".
	 */
	public String getNomeMulti(int moto,int indice) {
		
		String nome="vuoto";
		if (indice==0) {
			switch (moto) {
			case 58:
			case 59:
				return Language.string("WTS");
			default:
				return Language.string("T.Acqua");
			}
		}
		if (indice==1) {
			switch (moto) {
			case 46:return Language.string("Vuoto");
			case 58:return Language.string("YTS");
			case 59:return Language.string("XTS");
			case 47:return Language.string("Set-1");
			default:return Language.string("Olio");
			}
			}

		if (indice==2) {
			switch (moto) {
			case 46:return Language.string("Vuoto");
			default:return Language.string("V.Batteria");
			}
		}
			
			
             if (indice==3) {
				switch (moto) {
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 29:
				case 38:
				case 39:
				case 43:
				case 44:
				case 45:
				case 47:
				case 55:
				case 57:				
				case 59:
				case 61:
				case 63:
				case 66:
					return Language.string("T.Aria");
				case 49: return Language.string("T.Aria");
				case 37: return Language.string("TPS2");
				
				case 46: return Language.string("Throttle1");
				
				case 58: return  Language.string("Strategy Active F.");
				case 60: return  Language.string("Errori");
				default: nome=Language.string("Vuoto")+indice;
			}
			}
			
             if (indice==4) {
 				switch (moto) {
 				case 14:
 				case 18:
 				case 19:
 				case 20:
 				case 21:
 				case 22:
 				case 29:
 				case 56:
 				case 57:
 				case 64:
 				case 38:
 				case 40:
 					// Cases that set nome and break go on to the later index checks, which cannot
 					// match, and reach the final return nome.
 					nome="TC level";break;
 				case 39:
 				case 43:nome="TC level";break;
 				case 49: nome="Work mode";break;

 				case 58:
 					return  "TC Trimmer";

 				case 61:
 					return "DTC level";

 				case 37: nome=Language.string("Distance ECU");break;

 				case 44:
 				case 45:
 				case 55:
 				case 63:return "Set 1";
 				case 46:
 					return  Language.string("Gear Force");
 				case 47: return "Power/S-KTRC";
 				case 59:
 					return "BAP";
 				case 66:
 					return "P+EB";
 				default: nome=Language.string("Vuoto")+indice;
 				}
 				}
			
			if (indice==5) {
				switch (moto) {
				case 14:
				case 15:
				case 16:
				case 19:
				case 20:
				case 21:
				case 22:
				case 43:  return "Power map";
				case 37:
				case 46: return "Map pos";
				case 38:
				case 39:
				case 40:
				case 56:
				case 57:
				case 61:
				case 64:
					return "Map";
				case 44:
				case 45:
				case 55:
				case 63:return "Set 2";
				case 47: return "KQS Sensor";
				
				case 49: return "Gear";


				case 58:
					return "DTC Present";
					
				case 66:
					return "TC";
					
					
				default: nome=Language.string("Vuoto")+indice;
				}
				}
			if (indice==6) {
				switch (moto) {
				case 14:
				case 15:
				case 16:
				case 19:
				case 20:
				case 21:
				case 22:
				case 29:
				case 37:
				case 38:
				case 39:
				case 40:
				case 43:
				case 44:
				case 45:
				case 46:
				case 47:
				case 55:
				case 56:
				case 57:
				case 58:
				case 59:
				case 61:
				case 63:
				case 64:
				case 66:
				case 67:
					return Language.string("Marce can");
				case 60: 
					return Language.string("Marce");
				case 49:return Language.string("Temp Ex1");
				
				default: nome=Language.string("Vuoto")+indice;
				}
				}
			
			
			
			if (indice==7) {
				switch (moto) {
				case 15:
				case 16:
				case 19:
				case 20:
				case 43:
				case 66:
					return Language.string("Angle");
				case 38:
				case 39:
					return "Brake";
				case 46:
					return  "Aim Slip";
				case 37: return "Aim Slip";
				case 47: return "KEBC";
				case 61:  return "DWC level";
				case 49:return Language.string("Temp Ex2");
				case 58:
					return "Eng State";
				case 22:
					return "Pit";
				default: nome=Language.string("Vuoto")+indice;
				}
				}
			if (indice==8) {
				switch (moto) {
				case 15:
				case 16:
				case 19:
				case 20:
				case 43:
					return Language.string("Real TPS");
				case 22: return Language.string("Angle");
				case 38:
				case 39:
				case 40:
				case 56:
				case 64:
					return Language.string("TPS1");
				case 44: 
					return "Fork set";
				case 46: 
					return Language.string("Throttle2");
				case 47: return "Lean Angle";
				case 61: return "DSC level"; 
				case 49:return Language.string("Temp Ex3");
				case 58:
					return "Workmode active";
					
				case 66:
					return "DTC";
					
				case 37: return "Aim Servo";
				
				default: nome=Language.string("Vuoto")+indice;
				 
				}
				}
			if (indice==9) {
				switch (moto) {
				case 38:
				case 39:
				case 40:
				case 56:
					return Language.string("TPS2");
				case 44: 
					return "Shock set";
				case 47: return "Wheelie Angle"; 
				case 61: return "ABC/EBC";
				case 49:return Language.string("Temp Ex4");
				case 58:
					return Language.string("DBW State");
				case 59:
					return Language.string("WorkMode");
					
				case 37:
				case 46:
					return "TC Disable";
					
				default: nome=Language.string("Vuoto")+indice;
				}
				}
			// Reached only by indexes whose case stored a label in nome, or by indexes outside
			// 0..9.
			return nome;

	}
	/**
	 * Fills the ten multi-channel labels. Without a reference session, indexes 0..2 get the common
	 * labels and 3..9 get fixed placeholders. Otherwise every index is computed with getNomeMulti
	 * for the reference session's machine type.
	 */
	public void setNomiMulti() {
		nomiMulti=new String[10];
		
		nomiMulti[0]=Language.string("T.Acqua");
		nomiMulti[1]=Language.string("Olio");
		nomiMulti[2]=Language.string("V.Batteria");
		if (getDefaultSession()==null) {
			nomiMulti[3]="Vuoto4";
			nomiMulti[4]="Vuoto5";
			nomiMulti[5]="Vuoto6";
			nomiMulti[6]="Vuoto7";
			nomiMulti[7]="Vuoto8";
			nomiMulti[8]="Vuoto9";
			nomiMulti[9]="Vuoto10";
			return;}
		int moto=getDefaultSession().getSessionSettings().getTipoMoto();
		for (int i=0;i<10;i++) {
			nomiMulti[i]=getNomeMulti(moto, i);
		}
	}
	
	public String getNomeMulti(int indice) {
		return nomiMulti[indice];
	}
	
	public Vector<CurvaXY> getCurvaSelectedLapXY(ValueType vtX, ValueType vtY, ValueType idLegata, int riduzione, boolean monocolore) {
		
		Vector<CurvaXY> cr=new Vector<CurvaXY>();
		CurvaXY curvaXY=null;

				//prendo i tracciati su tutte le sessioni selezionate
				for (DanasSession s:DanasSessions)
				if (s.isSelected())
					for (DanasLap l:s.getLaps())
					if (l.getSelected()) {
						// One XY curve per selected lap of a selected session. Null curves are
						// left out.
						curvaXY=getCurvaLapXY(vtX, vtY, idLegata,s.getSessionID(), l.getLapID(), riduzione,monocolore);
					if (curvaXY!=null)	cr.add(curvaXY);
					}
		
		return cr;
	}
	/**
	 * True for the types sampled with the GPS, whose index is a GPS index.
	 */
	public static boolean isCanaleGPS(ValueType tipo){
		return tipo==ValueType.VEL_GPS || tipo==ValueType.dVEL_GPS || tipo==ValueType.ANGLE_GPS || tipo==ValueType.ACC_LAT || tipo==ValueType.DELAY || tipo==ValueType.ALTITUDE;
	}

	/**
	 * Turns a start/stop range, in time from the start or in distance, into a pair of sample
	 * indexes; the range is swapped first if reversed. For sessions, time is offset by the
	 * session's start telemetry time. For laps, time becomes absolute by subtracting the lap's
	 * time offset and adding its start. It is then made lap-relative by subtracting the index of
	 * the first sample at or after the lap start. Example: lap start 10000, offset 0 and start 500
	 * give the session index nearest 10500 minus the index at 10000.
	 */
	public int[] getIndiciEstremi(boolean sessioni, boolean modoSpazio,DanasSession sess, DanasLap lap, ValueType tipo,double start,double stop) {
		int[] indici=new int[2];
		int indice1,indice2;
		if (stop < start) {
			double c=stop;
			stop=start;
			start=c;
			
		}
		if (sessioni) {
			if (isCanaleGPS(tipo))
			{ 	
				
				if (modoSpazio) {
					// Distance mode looks indexes up directly in the session by distance, so no
					// offset is applied.
					indice1=sess.indexOfNearestGPStoToSpace(start, BoundLap.NEAREST);
					indice2=sess.indexOfNearestGPStoToSpace(stop, BoundLap.NEAREST);
				} else {
					indice1=sess.indexOfNearestGPStoTTime(start + sess.getStartTelemetryTime(),BoundLap.NEAREST);
					indice2=sess.indexOfNearestGPStoTTime(stop + sess.getStartTelemetryTime(),BoundLap.NEAREST);
				}
			}
			else {
				if (modoSpazio) {
					indice1=sess.indexOfNearestValuetoToSpace(start, BoundLap.NEAREST);
					indice2=sess.indexOfNearestValuetoToSpace(stop, BoundLap.NEAREST);
				} else {
					indice1=sess.indexOfNearestValuetoTTime(start + sess.getStartTelemetryTime(),BoundLap.NEAREST);
					indice2=sess.indexOfNearestValuetoTTime(stop + sess.getStartTelemetryTime(),BoundLap.NEAREST);
				}
			}
		} else {
			int off=0;
			if (isCanaleGPS(tipo))
			{ 	
				if (modoSpazio) {
					// For laps in distance mode the lap's own lookup already gives lap-relative
					// indexes.
					indice1=lap.indexOfNearestGPStoToSpace(start, BoundLap.NEAREST);
					indice2=lap.indexOfNearestGPStoToSpace(stop, BoundLap.NEAREST);
				} else {
					indice1=sess.indexOfNearestGPStoTTime(start -lap.getOffsetTempo()+ lap.getStart(),BoundLap.NEAREST);
					indice2=sess.indexOfNearestGPStoTTime(stop -lap.getOffsetTempo()+ lap.getStart(),BoundLap.NEAREST);
					off=sess.indexOfNearestGPStoTTime(lap.getStart(),BoundLap.NEXT);
					indice1-=off;
					indice2-=off;
				}
			}
			else {
				off=sess.indexOfNearestValuetoTTime(lap.getStart(),BoundLap.NEXT);
				if (modoSpazio) {
					indice1=lap.indexOfNearestValuetoToSpace(start, BoundLap.NEAREST);
					indice2=lap.indexOfNearestValuetoToSpace(stop, BoundLap.NEAREST);
				} else {
					indice1=sess.indexOfNearestValuetoTTime(start-lap.getOffsetTempo() + lap.getStart(),BoundLap.NEAREST);
					indice2=sess.indexOfNearestValuetoTTime(stop-lap.getOffsetTempo() + lap.getStart(),BoundLap.NEAREST);
					off=sess.indexOfNearestValuetoTTime(lap.getStart(),BoundLap.NEXT);
					indice1-=off;
					indice2-=off;
				}
			}
		}
		indici[0]=indice1;
		indici[1]=indice2;
		return indici;
	}

	/**
	 * @return l'istogramma relativo alla prima sessione selezionata
	 */
	public CurvaIstogramma getCurvaSelectedSessionIstogramma(ValueType vtX, ValueType vtC, boolean autoX, double minX, double maxX, boolean condizione, double limBasso, double limAlto, int step, boolean escludi, double start, double stop, boolean segment) {
		// Builds the histogram only for the first selected session, as a whole-session histogram
		// (lap ID 0). escludi is passed on to getCurvaIstogramma.
		CurvaIstogramma curva = null;

		for (DanasSession s: DanasSessions)
			if (s.isSelected()) {
				curva = getCurvaIstogramma(vtX,vtC, autoX, minX, maxX, condizione, limBasso, limAlto, s.getSessionID(), 0, step, true, escludi, start, stop, segment);
				break;
			}
		return curva;
	}

	/**
	 * @return l'istogramma relativo a tutte le sessioni selezionate
	 */
	public Vector<CurvaIstogramma> getCurveSelectedSessionIstogramma(ValueType vtX, ValueType vtC, boolean autoX, double minX, double maxX, boolean condizione, double limBasso, double limAlto, int step, boolean escludi, double start, double stop, boolean segment) {
		// One histogram per selected session, coloured with the session colour. Sessions with no
		// samples are left out.
		Vector<CurvaIstogramma> curve = new Vector<CurvaIstogramma>();
		CurvaIstogramma curva = null;

		for (DanasSession s: DanasSessions)
			if (s.isSelected()) {
				curva = getCurvaIstogramma(vtX,vtC, autoX, minX, maxX, condizione, limBasso, limAlto, s.getSessionID(), 0, step, true, escludi, start, stop, segment);
				if (curva != null) {
					curva.setColore(s.getColor());
					curve.add(curva);
				}
			}
		return curve;
	}

	/**
	 * @return l'istogramma relativo al primo giro/agg. selezionato
	 */
	public CurvaIstogramma getCurvaSelectedLapIstogramma(ValueType vtX, ValueType vtC, boolean autoX, double minX, double maxX, boolean condizione, double limBasso, double limAlto, int step, double start, double stop, boolean segment) {
		// Histogram for the first selected lap of the first selected session that has one. Out-lap
		// exclusion does not apply to laps.
		CurvaIstogramma curva = null;

		for (DanasSession s: DanasSessions)
			if (s.isSelected()) {
				for (DanasLap l: s.getLaps()) {
					if (l.getSelected()) {
						curva = getCurvaIstogramma(vtX,vtC, autoX, minX, maxX, condizione, limBasso, limAlto, s.getSessionID(), l.getLapID(), step, false, false, start, stop, segment);
						return curva;
					}
				}
			}
		return curva;
	}

	/**
	 * @return l'istogramma relativo ai giri/aggiuntivi selezionati
	 */
	public Vector<CurvaIstogramma> getCurveSelectedLapIstogramma(ValueType vtX, ValueType vtC, boolean autoX, double minX, double maxX, boolean condizione, double limBasso, double limAlto, int step, double start, double stop, boolean segment) {
		// One histogram per selected lap, coloured with the lap colour. Laps with no samples are
		// left out.
		Vector<CurvaIstogramma> curve = new Vector<CurvaIstogramma>();
		CurvaIstogramma curva = null;

		for (DanasSession s: DanasSessions)
			if (s.isSelected())
				for (DanasLap l: s.getLaps())
					if (l.getSelected()) {
						curva = getCurvaIstogramma(vtX,vtC, autoX, minX, maxX, condizione, limBasso, limAlto, s.getSessionID(), l.getLapID(), step, false, false, start, stop, segment);
						if (curva != null) {
							curva.setColore(l.getColor());
							curve.add(curva);
						}
					}
		return curve;
	}

	/**
	 * Returns a new array with x1's values followed by x2's.
	 */
	private double[] unisciArray(double[] x1, double[] x2) {
		double[] res = new double[x1.length + x2.length];

		for (int i = 0;i < x1.length;i++)
			res[i] = x1[i];
		for (int i = 0;i < x2.length;i++)
			res[i+x1.length] = x2[i];
		return res;
	}

	//various options -> vtX é il tipo di valore per cui devo fare l'istogramma, vtC è il
	//tipo di valore sulla quale effettuare il filtro (se condizione è true)
	//sessId è l'id della sessione, lapId è l'id del lap
	//isSessione serve per determinare se l'istogramma deve comprendere un giro o l'intera sessione
	//escludi serve per escludere il primo e l'ultimo giro della sessione
	public CurvaIstogramma getCurvaIstogramma(ValueType vtX, ValueType vtC, boolean autoX, double minX, double maxX, boolean condizione, double limBasso, double limAlto, int sessId, int lapId, int step, boolean isSessione, boolean escludi, double start, double stop, boolean segment) {
		// Counts samples of vtX into step equal bins and gives each bin's share as a percentage of
		// all samples, optionally counting only samples whose vtC value lies in [limBasso,
		// limAlto]. It returns null for an unknown session or when there are no samples.
		CurvaIstogramma curva = null;
		double[] x = null;  //array dei valori
		double[] c = null;  //array valori sulla cui misura applicare il filtro (se presente)
		double[] res = new double[step];
		DanasSession s = getSession(sessId);

		for (int i = 0;i < res.length;i++)
			res[i] = 0.0;
		if (s!=null) {
			// Inner laps are used only for a whole-session histogram, with escludi set, more than
			// two laps, and no segment limit. In that case the first and last laps are left out.
			if (isSessione && escludi && s.getLaps().size() > 2 && !segment) { //user ha chiesto di escludere i lap?
				x = new double[0];
				c = new double[0];
				Vector<DanasLap> elencoGiri = s.getLaps();
				for (int i = 1;i < (elencoGiri.size()-1);i++) {  //out lap e in lap esclusi
					int lid = elencoGiri.get(i).getLapID();
					// Each inner lap is taken whole, with no range limit. New data goes in front,
					// so the lap order is reversed, but x and c are built the same way and stay
					// paired index by index.
					x = unisciArray(getArrayIstogramma(vtX, sessId, lid, false, 0, 0, false), x);
					c = unisciArray(getArrayIstogramma(vtC, sessId, lid, false, 0, 0, false), c);
				}
			}
			else {
				x = getArrayIstogramma(vtX, sessId, lapId, isSessione, start, stop, segment);
				c = getArrayIstogramma(vtC, sessId, lapId, isSessione, start, stop, segment);
			}
			if (x == null || x.length == 0)
				return null;

			//ricerca minimo e massimo
			double minimo = x[0];
			// Minimum and maximum are taken over every sample, including those the condition later
			// excludes.
			double massimo = x[0];
			for (int i = 0;i < x.length;i++) {
				if (x[i] > massimo) massimo = x[i];
				if (x[i] < minimo) minimo = x[i];
			}
			// When the user supplies the limits, samples outside minX..maxX are left out.
			if (!autoX) {  // min e max forniti dall'utente
				minimo = minX;
				massimo = maxX;
			}
			//ricerca e conteggio
			double valoreStep = (massimo - minimo)/step;  //valore in unita' di misura corrispondente a uno step
			// If minimo equals massimo, valoreStep is 0 and each difference divided by it is NaN.
			// (int) NaN is 0, so every sample lands in bin 0.
			for (int i = 0;i < x.length;i++) {
				// x and c are indexed together, so both arrays must come from the same samples and
				// have the same length.
				if (condizione && (c[i] < limBasso || c[i] > limAlto)) {
					//valore escluso dal filtro
				}
				else {
					// The bins span minimo..massimo, both ends counted: a sample at the maximum goes
					// in the last bin. With minimo 0, massimo 100 and step 10, valoreStep is 10, so
					// 35 lands in bin 3 and 100 in bin 9.
					if (x[i] >= minimo && x[i] <= massimo) {
						double differenza = Math.abs(x[i] - minimo);  //valore dello scostamento dal minimo
						int indice = (int)Math.abs((differenza/valoreStep));  //step corrispondente =valore di scostamento/valoreStep
						// Every counted sample adds 100/x.length, with excluded samples still in
						// the denominator, so the bins can add up to less than 100. Example: 200
						// samples give 0.5 per sample.
						res[Math.min(indice, res.length - 1)] += (100.0/x.length);
					}
				}
			}

			//costruzione curva
			curva = new CurvaIstogramma(minimo, massimo, res, Color.red);
		}
		return curva;
	}

	/**
     * Ritorna le curve di misura selezionate
     * @param vt il valori di misura richiesto
     * @return vector di curve
     */
	public Vector<Curva> getCurvaSelected(ValueType vt) {
		// One curve per selected session. Null curves are left out.
		Vector<Curva> cr = new Vector<Curva>();
		Curva curva = null;

		for (DanasSession s: DanasSessions)
			if (s.isSelected()) {
				curva = getCurva(vt, s.getSessionID());
				if (curva != null)
				   cr.add(curva);
			}
		return cr;
	}

	/**
     * Ritorna le curve di misura selezionate
     * @param index il valori di misura richiesto
     * @return vector di curve
     */
	public Vector<Curva> getCurvaSelected(int index) {
		Vector<Curva> cr = new Vector<Curva>();
		Curva curva = null;

		for (DanasSession s: DanasSessions)
			if (s.isSelected()) {
				curva = getCurva(MeasuresUtil.getValueType(index), s.getSessionID());
				if (curva != null)
				   cr.add(curva);
			}
		return cr;
	}

	/**
     * Ritorna le curve di misurie relative ai lap selezionati
     * @param vt il valori di misura richiesto
     * @return vector di curve
     */
	public Vector<Curva> getCurvaSelectedLap(ValueType vt) {
		Vector<Curva> cr = new Vector<Curva>();
		Curva curva = null;

		for (DanasSession s: DanasSessions)
			if (s.isSelected())
				for (DanasLap l: s.getLaps())
					if (l.getSelected()) {
						 curva = getCurvaLap(vt, s.getSessionID(), l.getLapID());
						 if (curva != null)
 						    cr.add(curva);
					}
		return cr;
	}

	/**
	 * Ritorna il primo lap selezionato
	 * @return DanasLap selezionato
	 */
	public DanasLap getfirstLapSelected() {
		// Returns the first selected lap found in session order and then lap order, within
		// selected sessions only.
		for (DanasSession s: DanasSessions)
			if (s.isSelected())
				for (DanasLap l: s.getLaps())
					if (l.getSelected())
						return l;
		return null;
	}

	/**
	 * Ritorna la prima sessione selezionata
	 * @return DanasSession selezionata
	 */
	public DanasSession getfirstSessionSelected() {
		for (DanasSession s: DanasSessions)
			if (s.isSelected())
				return s;
		return null;
	}

	/**
     * Ritorna le curve di misurie relative ai lap selezionati
     * @param index il valori di misura richiesto
     * @return vector di curve
     */
	public Vector<Curva> getCurvaSelectedLap(int index) {
		Vector<Curva> cr = new Vector<Curva>();
		Curva curva = null;

		for (DanasSession s: DanasSessions)
			if (s.isSelected())
				for (DanasLap l: s.getLaps())
					if (l.getSelected()) {
						 curva = getCurvaLap(MeasuresUtil.getValueType(index), s.getSessionID(), l.getLapID());
						 if (curva != null)
						    cr.add(curva);
					}
		return cr;
	}

    /**
     * Ritorna il valore del canale relativo al tipo di moto, con correzioni di fattore e offset
     * @param canaleSelezionato il canale letto
     * @param tipoMoto il tipo di moto (protocollo)
     * @param val il valore grezzo del canale
     * @return il valore corretto
     */
	public double getValoreCanaleMulti(int canaleSelezionato, int tipoMoto, double val) {
		// Corrects a raw multi-channel reading for a machine type. Channels 0 and 2 get a common
		// correction first. The switch then may replace the result, always working from the raw
		// val, so a later rule replaces an earlier one rather than adding to it. Example: type 22,
		// channel 8, raw 812 gives (812-512)/50*16 = 96.
		double valore = val;
		if (canaleSelezionato == 0)
			valore = val - 60;
		if (canaleSelezionato == 2)
			valore = val/10;
		switch (tipoMoto) {
			case 22: {
				if (canaleSelezionato == 8)
					valore = (val - 512) / 50 * 16;
				if (canaleSelezionato == 3)
					valore = val-60;
				break;
			}
			case 37: {
				if (canaleSelezionato == 3)
					valore = val/10;
				if (canaleSelezionato == 1)
					valore = val/10;
				if (canaleSelezionato == 4)
					valore = val*8;
				if (canaleSelezionato == 7)
					valore = val/10;
				if (canaleSelezionato == 8)
					valore = val/10;
				break;
			}
			case 38:
			case 39: {
				if (canaleSelezionato == 7 ||
					canaleSelezionato == 8 ||
					canaleSelezionato == 9)
					valore = val/2;
				if (canaleSelezionato == 3)
					valore = val-60;
				break;
			}
			case 40:
			case 56:
			case 64:  {
				if (canaleSelezionato == 8 || canaleSelezionato == 9)
					valore = val/10;
				if (canaleSelezionato == 3)
					valore = val-60;
				break;
			}
			case 44:
			case 45:
			case 55:
			case 63: {
			    if (canaleSelezionato == 0)
			    	valore = val * 0.63 - 32.5;
			    if (canaleSelezionato == 3)
			    	valore = val * 0.63 - 32.5;

			    //decodifica dei campi a bit del valore grezzo
			    if (canaleSelezionato == 4) {
			    	// Splits the raw integer into bit fields by masking and dividing by each
			    	// field's lowest bit, and places each field in its own decimal digit. Example:
			    	// raw 261 (0x105) gives 1 + 1*10 + (0+1)*100 + (1+1)*1000 = 2111.
			    	int raw = (int)val;
			    	int res = ((raw & 0x0003) + (((raw & 0x003C) / 4) * 10) + (((raw & 0x00C0) / 64)+1) * 100 + (((raw & 0x0300)/256)+1) * 1000);
			    	valore = res;
			    }
			    if (canaleSelezionato == 5) {
			    	int raw = (int)val;
			    	// Example: raw 181 (0xB5) gives 5 + 3*1000 + 2*10 + 0*100 = 3025.
			    	int res = ((raw & 0x000F) + ((raw & 0x0030)/16) * 1000 + ((raw & 0x00C0)/64) *10 + ((raw & 0x0300)/256)*100);
			    	valore = res;
			    }
			    // For channel 6 no earlier rule changed the value, so valore still equals val
			    // here.
			    if (canaleSelezionato == 6 && (tipoMoto == 63) && valore >= 16.0)
			    	valore = valore - 16.0;
   			    if (canaleSelezionato == 8 ||
				    canaleSelezionato == 9) {
				    int raw = (int)val;
				    // Example: raw 67 (0x43) gives (3+1) + (2+1)*100 = 304.
				    int res = ((raw & 0x001F)+1 + (((raw & 0x03E0)/32)+1)*100);
				    valore = res;
   			    }
			    break;
			}
			case 46 : {
				if (canaleSelezionato == 3)
					valore = val/10;
				if (canaleSelezionato == 4)
					valore = (val - 512) * 16 /10;
				if (canaleSelezionato == 7)
					valore = val/10;
				if (canaleSelezionato == 8)
					valore = val/10;
				break;
			}
			case 47: {
				if (canaleSelezionato == 3)
					valore = val-60;
				if (canaleSelezionato == 4)
					valore = val/10;
				if (canaleSelezionato == 5)
					valore = val/1023*5;
				if (canaleSelezionato == 7)
					valore = val/10;
				if (canaleSelezionato == 8)
					valore = (val-512)/1024 * 200;
				if (canaleSelezionato == 9)
					valore = val/1024*100;
				break;
			}
			case 49 : {
				if (canaleSelezionato == 1)
					valore = val/100;
				if (canaleSelezionato == 3)
					valore = val-60;
				if (canaleSelezionato == 6 ||
					canaleSelezionato == 7 ||
					canaleSelezionato == 8 ||
					canaleSelezionato == 9)
					valore = val;
				break;
			}
			case 57: {
				if (canaleSelezionato == 3)
					valore = val-60;
				break;
			}
			case 58: {
				if (canaleSelezionato == 0)
					valore = val-60;
				if (canaleSelezionato == 1)
					valore = val/5;
				break;
			}
			case 60: {
				if (canaleSelezionato == 3)
					valore = val;
				if (canaleSelezionato == 6)
					valore = val;
				break;
			}
			case 61 : {
				if (canaleSelezionato == 0)
					valore = val-60;
				if (canaleSelezionato == 2)
	  	  			valore = val/10;
				if (canaleSelezionato == 3)
					valore = val-60;
				break;
			}
			case 66 : {
				if (canaleSelezionato == 0)
					valore = val-60;
				if (canaleSelezionato == 2)
					valore = val / 10;
				if (canaleSelezionato == 3)
					valore = val-40;
				if (canaleSelezionato == 7)
					valore = val/2 - 90;
				break;
			}
			default: {
				if (canaleSelezionato == 3)
					valore = val-60;
				// Example: raw 33132 gives (33132-32768)/364 = 1.
				if (canaleSelezionato == 7)
					valore = (val-32768)/364;
				if (canaleSelezionato == 8)
					valore = val / 2.55 ;
				break;
			}
		}
		return valore;
	}

    /**
     * Ricerca la sessione indetificata da sid e ritorna la curva del valore richiesto
     * @param vt il valore per cui si vuole la curva
     * @param sid l'id della sessione per cui si vuole la curva
     * @return la curva relativa al caso specificato
     */
	public Curva getCurva(ValueType vt, int sid) {
		// Sends GPS types to getCurvaGps and value types to getCurvaValue, and lets
		// ANALOG2/ANALOG3 and their derivatives choose the interpolated path. An unknown session
		// gives null, and an unsupported type is reported and gives null.
		DanasSession s = getSession(sid);
		if (s != null)
		  switch(vt) {
			case VEL_GPS: case dVEL_GPS:
			case ANGLE_GPS: case ACC_LAT: case ALTITUDE: case DELAY:
				return getCurvaGps(vt,s);
			case RPM: case SPEED1: case SPEED2: case ANALOG1:
			case ANALOG4: case ANALOG5: case ANALOG6: case ANALOG7: case ANALOG8:
			case dRPM: case dSPEED1: case dSPEED2: case dANALOG1:
			case dANALOG4: case dANALOG5: case dANALOG6: case dANALOG7: case dANALOG8: case GEARS: case R_GEARS: case SIM1: case SIM2: case MULTI:
			case MULTI2: case MULTI3: case MULTI4: case MULTI5: case MULTI6: case MULTI7: case MULTI8: case MULTI9: case MULTI10:
			case SLIP: case EXT1: case EXT2: case dEXT1: case dEXT2: case MATH_1: case MATH_2:
			case MATH_3: case MATH_4: case MATH_5: case MATH_6: case MATH_7: case MATH_8: case MATH_9: case MATH_10: case HEART: case EXT3:
			case EXT4: case dEXT3: case dEXT4: case P_ANT: case T_ANT: case P_POST: case T_POST:
				return getCurvaValue(vt,s);
			case ANALOG2: case ANALOG3:
			case dANALOG2: case dANALOG3:
   			    // These use interpolated data only when interpolation mode is on and the sampling time is
   			    // at most 1. Otherwise they get the plain curve.
   			    if (getModInterpolazione() && s.getTempoCampionamento() <= 1)  //scala intera usata
   			    	return getCurvaInterpolata(vt,s);
   			    else
   			    	return getCurvaValue(vt,s);
			default:
				System.err.println("Errore in DanasDataStructure, getCurva(...)\ntipo di dato richiesto sconosciuto");
				return null;
		   }
		return null;
	}

	/**
	 * Ritorna la curva interpolata
	 * @param vt il valore di cui si vuole la curva
	 * @param s la sessione di riferimento
	 * @return la curva relativa
	 */
	public Curva getCurvaInterpolata(ValueType vt, DanasSession s) {
        // Interpolates the session on first use, then builds fattore points per value sample. The
        // first is the sample itself; the rest are at time offsets i/fattore, with distance
        // interpolated toward the next sample, and the last sample extrapolates from the previous
        // one. Table position and usage flag are copied from the sample. Example: fattore 4 and a
        // sample at relative time 120 give times 120, 120.25, 120.5 and 120.75.
        if (!s.getInterpolazioneCompleta())
  		    interpolaDati(s);
		Curva curva = null;
        int u = 0;
        double[] x = null;
        double[] t = null;
        double[] p = null;
        double[] val = null;
        boolean[] usa = null;
        Color col = null;
        double firstT = 0;
        int analog = 2;
        int fattore = s.getFattoreInterpolazione();
        boolean derivata = false;
        col = s.getColor();
        String name = Integer.toString(s.getSessionID());
		// The output arrays hold fattore slots for each value sample.
		x = new double[s.getAllValueData().size() * fattore];
	    t = new double[x.length];
	    val = new double[x.length];
	    p = new double[x.length];
	    usa = new boolean[x.length];

	    //scelta del canale interpolato e del tipo di valore (diretto o derivato)
	    switch (vt) {
	       case ANALOG3:
	    	  analog = 3;
	    	  break;
	       case dANALOG2:
	    	  analog = 2;
	    	  derivata = true;
	    	  break;
	       case dANALOG3:
	    	  analog = 3;
	    	  derivata = true;
	    	  break;
	       default:
	    	  analog = 2;
	    	  derivata = false;
	    	  break;
	    }
	    DanasGenericDataIterator gdi = new DanasGenericDataIterator(s, vt, true);
	    List<DanasValueData> values = s.getAllValueData();
	    if (s.getAllValueData() == null || s.getAllValueData().size() == 0)
	    	return null;

	    firstT = getFirstTimeValue(s);
		// The iterator and the value list are walked together, so u indexes both.
		for (Double d : gdi) {
			 double d1 = d;
			 double[] dati = values.get(u).getAnalogInterpolati(analog);
			 double[] derivate = values.get(u).getdAnalogInterpolati(analog);
			 t[u*fattore] = values.get(u).getTelemetryTime()-firstT;
			 x[u*fattore] = values.get(u).getDistance();
			 p[u*fattore] = values.get(u).getPosizioneTabella();
			 usa[u*fattore] = values.get(u).getUsaInStechio();
			 if (!derivata)
		        val[u*fattore] = (float)d1;  //valore reale
			 else
				val[u*fattore] = i2m.DataStructure.danasUtils.MeasuresUtil.GenericDataConverterDerivataInterpolata(derivate[0], vt, s);
	         // dati holds only the fattore-1 inserted points, so slot i reads dati[i-1]. The
	         // derivative array has one entry per slot, so slot i reads derivate[i].
	         for (int i = 1;i < fattore;i++) {  //interpolo i dati
	        	 t[u*fattore+i] = values.get(u).getTelemetryTime()-firstT+(((double)i)/fattore);
	        	 if (u != values.size()-1)
	        	    x[u*fattore+i] = x[u*fattore] + i * (values.get(u+1).getDistance() - values.get(u).getDistance()) / fattore;
	        	 else
	        		x[u*fattore+i] = x[u*fattore] + i * (values.get(u).getDistance() - values.get(u-1).getDistance()) / fattore;
	        	 p[u*fattore+i] = p[u*fattore];
	        	 usa[u*fattore+i] = usa[u*fattore];
	        	 if (!derivata)
	        	    val[u*fattore+i] = i2m.DataStructure.danasUtils.MeasuresUtil.GenericDataConverter(dati[i-1], vt, s);  //valori interpolati
	        	 else
	        		val[u*fattore+i] = i2m.DataStructure.danasUtils.MeasuresUtil.GenericDataConverterDerivataInterpolata(derivate[i], vt, s);  //valori interpolati
	         }
	         u ++;
		}
		//applico filtro dei valori
		int elementiFiltro = 1;
		// The filter length is asked for with fattore*100 as the time step.
		int deltaT = fattore*100;
	    elementiFiltro = DanasPreferences.getLunghezzaFiltro(deltaT, vt);
	    double[] out;
	    if (elementiFiltro > 1) {
	        out = new double[x.length];
	        out = getArrayFiltrato(val, elementiFiltro);
	        if (out != null)
		        for (int h = 0;h < val.length;h++)
		            val[h] = out[h];
	    }
		curva = new Curva(x, t, val, col, name, p, usa);
		return curva;
	}
	
	/**
	 * Fills each value sample of the session with fattore-1 interpolated analog 2 and 3 values and
	 * fattore derivatives of them, then marks the session as interpolated. The interpolator output
	 * is read with sample i at index i*fattore and its j-th inserted point at i*fattore+j.
	 */
	public void interpolaDati(DanasSession s)
	{
		JProgressBar progressBar;
		List<DanasValueData> values = s.getAllValueData();
		
		int numeroDecimali = 3;
		int fattoreInterpolazione = s.getFattoreInterpolazione();
		JDialog dlg = new JDialog(getInstance().getMainFrame(), "Progress Dialog", true);
		progressBar = new JProgressBar(0, 500);
		progressBar.setIndeterminate(true);
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1));
		panel.add(new JLabel(Language.string("Calcolo canali sospensioni in corso..")));
		panel.add(progressBar);

		dlg.add(panel, BorderLayout.PAGE_START);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20)); // top left bottom right
		dlg.setLocationRelativeTo(null);
		dlg.setSize(300, 75);

		// The dialog is modal, so setVisible(true) blocks until it is hidden. It is shown through
		// the event queue so the computation below can run, and the hide at the end of the method
		// goes through the same queue, so it always comes after the show.
		SwingUtilities.invokeLater(new Runnable() {
		    public void run()
		    {
			dlg.setVisible(true);
		    }
		});

		// Raw analog 2 and 3 series, one entry per value sample, passed to the interpolator.
		double[] analog2 = new double[values.size()];
		double[] analog3 = new double[values.size()];
		for(int i=0; i<values.size(); i++)
		{
			analog2[i] = values.get(i).getAnalogs(2);
			analog3[i] = values.get(i).getAnalogs(3);
		}

		double[] analog2Interpolato;
		double[] analog3Interpolato;

		analog2Interpolato = Interpolatore.Complex.interpola(analog2, fattoreInterpolazione, numeroDecimali);
		analog3Interpolato = Interpolatore.Complex.interpola(analog3, fattoreInterpolazione, numeroDecimali);
		double[] valoriInterpolati2 = new double[fattoreInterpolazione-1];
		double[] valoriInterpolati3 = new double[fattoreInterpolazione-1];
		double[] dAnalog2Interpolato = new double[fattoreInterpolazione];
		double[] dAnalog3Interpolato = new double[fattoreInterpolazione];
		
		for(int i=0; i<values.size(); i++)
		{
			// Slot 0 derivative: the change from the previous interpolated point, times 100,
			// divided by 1/fattore plus the gap between the two samples' times plus 1. The first
			// sample has no predecessor, so its slot 0 is 0.
			if(i!=0)
			{
				dAnalog2Interpolato[0] = analog2Interpolato[i*fattoreInterpolazione] - analog2Interpolato[i*fattoreInterpolazione - 1];
				dAnalog3Interpolato[0] = analog3Interpolato[i*fattoreInterpolazione] - analog3Interpolato[i*fattoreInterpolazione - 1];
				dAnalog2Interpolato[0] = 100*dAnalog2Interpolato[0]/(1.0/fattoreInterpolazione + (values.get(i).getTelemetryTime()-values.get(i-1).getTelemetryTime())+1);
				dAnalog3Interpolato[0] = 100*dAnalog3Interpolato[0]/(1.0/fattoreInterpolazione + (values.get(i).getTelemetryTime()-values.get(i-1).getTelemetryTime())+1);
			}
			else
			{
				dAnalog2Interpolato[0] = 0;
				dAnalog3Interpolato[0] = 0;
			}
			for(int j=1; j<fattoreInterpolazione; j++)
			{
				valoriInterpolati2[j-1] = analog2Interpolato[i*fattoreInterpolazione + j];
				valoriInterpolati3[j-1] = analog3Interpolato[i*fattoreInterpolazione + j];
				// Derivative of the inserted points: the change over one sub-step times 100,
				// divided by 1/fattore. Example: fattore 4 and consecutive points 10.0 and 10.5
				// give 100*0.5/0.25 = 200.
				dAnalog2Interpolato[j] = 100*(analog2Interpolato[i*fattoreInterpolazione + j] - analog2Interpolato[i*fattoreInterpolazione + j -1])/(1.0/fattoreInterpolazione);
				dAnalog3Interpolato[j] = 100*(analog3Interpolato[i*fattoreInterpolazione + j] - analog3Interpolato[i*fattoreInterpolazione + j -1])/(1.0/fattoreInterpolazione);
			}
			values.get(i).setAnalogInterpolati(valoriInterpolati2, 2);
			values.get(i).setAnalogInterpolati(valoriInterpolati3, 3);
			values.get(i).setdAnalogInterpolati(dAnalog2Interpolato, 2);
			values.get(i).setdAnalogInterpolati(dAnalog3Interpolato, 3);
		}
		
		// Set before the dialog is hidden, so later curve requests skip interpolation.
		s.setInterpolazioneCompleta(true);
		SwingUtilities.invokeLater(new Runnable() {
		    public void run()
		    {
			dlg.setVisible(false);
		    }
		});
	}

	/**
	 * Builds one curve point per GPS sample, with a value from the iterator, the sample's
	 * distance, table position 0 and usage true. It returns null when the session has no GPS data.
	 */
	public Curva getCurvaGps(DanasDataStructureConstants.ValueType vt, DanasSession s)
	{
		int u = 0;
		double[] x = null;
		double[] t = null;
		double[] p = null;
		boolean[] usa = null;
		double[] val = null;
		Color col = null;
		double firstT = 0.0;
		double firstTime = 0,firstTime1 = 0;
		boolean noGPS;
		
		if(s.getAllGpsData() == null || s.getAllGpsData().size() == 0)
			noGPS = true;
		else
			noGPS = false;
		
		col = s.getColor();
		x = new double[s.getAllGpsData().size()];
		t = new double[x.length];
		val = new double[x.length];
		p = new double[x.length];
		usa = new boolean[x.length];
	    u=0;
	    
	    
	    DanasGenericDataIterator gdi = new DanasGenericDataIterator(s, vt, true);
	    Iterator<Double> it = gdi.iterator();
	    double d1;
        while(it.hasNext())
        {
        	d1 = it.next();
            val[u] = (float)d1;
            p[u] = 0;
            usa[u] = true;
			u++;
        }
		u=0;
		
		if(noGPS)   
			return null;
		else
		{
			// The time origin is the earlier of the first GPS time and the first value time, the
			// same rule getFirstTimeValue applies. GPS and value curves of one session therefore
			// share a time axis.
			firstTime = s.getAllGpsData().get(0).getTelemetry_time();
			if(s.getAllValueData() == null || s.getAllValueData().size() == 0)
				firstTime1 = firstTime;
			else
				firstTime1 = s.getAllValueData().get(0).getTelemetryTime();
			
			
			
			if(firstTime < firstTime1)
				firstT = firstTime;
			else
				firstT = firstTime1;
		}
			
		for(DanasGPSData g:s.getAllGpsData())
		{
			t[u] = g.getTelemetry_time() - firstT;
			x[u] = g.getDistance();
			
			u++;
		}
		
		String name = Integer.toString(s.getSessionID());
		if(x.length == 0)
		{
			System.out.println("Ritornato null per sessione:"+s.getSessionID());
			return null;
		}
		return new Curva(x,t,val,col,name,p,usa);	
	}
	
	/**
	 * Builds one curve point per value sample. Values come from the iterator, may be smoothed, and
	 * multi channels are decoded. Time is measured from getFirstTimeValue, and distance, table
	 * position and usage come from the sample. It returns null when the session has no value data.
	 */
	public Curva getCurvaValue(DanasDataStructureConstants.ValueType vt, DanasSession s)
	{
		int u = 0;
		double[] x = null;
		double[] t = null;
		double[] p = null;
		boolean[] usa = null;
		double[] val = null;
		Color col = null;
		
		double firstT = 0.0;
		
		col = s.getColor();
		x = new double[s.getAllValueData().size()];
		t = new double[x.length];
		val = new double[x.length];
		p = new double[x.length];
		usa = new boolean[x.length];
	    u=0;
	    
	    
	    DanasGenericDataIterator gdi = new DanasGenericDataIterator(s, vt, true);
	    Iterator<Double> it = gdi.iterator();
	    double d1;
        while(it.hasNext())
        {
        	d1 = it.next();
            val[u] = (float)d1;
			u++;
        }

		int elementiFiltro  = 1;
		int deltaT = 1;

		// Sampling time is used for the filter length only when there is more than one sample;
		// otherwise the step is 1.
		if(t.length > 1)
			deltaT = s.getTempoCampionamento();

		elementiFiltro = DanasPreferences.getLunghezzaFiltro(deltaT, vt);

		if(elementiFiltro>1)
		{
			double out[] = new double[x.length];
			out = getArrayFiltrato(val, elementiFiltro);
			if(out != null)
			{
				//legge il filtro dei dati
				for (int h = 0; h < val.length; h++)
				{
					val[h] = out[h]; 
				}
			}
		}

		// Replaces packed multi and tyre readings with decoded values, holding the last value
		// between readings. Other types are returned unchanged.
		val = estraiArrayMulti(vt, val, s);

		u=0;
		if(s.getAllValueData() == null || s.getAllValueData().size() == 0)
			return null;
		else
			firstT = getFirstTimeValue(s);
			
		for(DanasValueData dvd:s.getAllValueData())
		{
			t[u] = dvd.getTelemetryTime() - firstT;
			x[u] = dvd.getDistance();
			p[u] = dvd.getPosizioneTabella();
			usa[u] = dvd.getUsaInStechio();
			
			u++;
		}
	
		String name = Integer.toString(s.getSessionID());
		if(x.length == 0)
		{
			System.out.println("Ritornato null per sessione:"+s.getSessionID());
			return null;
		}
		return new Curva(x,t,val,col,name,p,usa);	
	}
	
	//ritorna il tempo del primo punto dati di una sessione
		public double getFirstTimeValue(DanasSession s)
		{
			// Returns the earlier of the first value time and the first GPS time, or the first
			// value time when there is no GPS data. At least one value sample is needed. Example:
			// GPS starting at 1000 and values at 1020 give 1000.
			boolean noGPS;
			
			if(s.getAllGpsData() == null || s.getAllGpsData().size() == 0)
				noGPS = true;
			else
				noGPS = false;
			
			double firstT = 0.0;
			double firstTime = 0,firstTime1 = 0;
			firstTime1 = s.getAllValueData().get(0).getTelemetryTime();
			if(!noGPS)
				firstTime = s.getAllGpsData().get(0).getTelemetry_time();
			else
				firstTime = firstTime1;
								
			if(firstTime < firstTime1)
				firstT = firstTime;
			else
				firstT = firstTime1;		
			
			return firstT;
		}
			

		//ritorna l'array dato di partenza filtrato per la lunghezza di filtro indicata,
		//l'array di partenza rimane invariato
		public double[] getArrayFiltrato(double[] val, int elementiFiltro)
		{
			// Centred moving average of odd length elementiFiltro. Positions near either end use
			// the widest symmetric window that fits, 2h+1 samples wide. Example: length 5 on
			// [1,2,3,4,5,6] gives [1,2,3,4,5,6], where out[1] averages 1..3 and out[2] averages
			// 1..5. It returns null for an even length or when the array is not longer than the
			// filter, and callers then keep the unfiltered data.
			double[] out = new double[val.length];
			double valore = 0;
			int lunghezzaFiltroIniziale = 1;
			
			if(val.length > elementiFiltro)
			{
				if(elementiFiltro%2 == 1)  //per filtri con lunghezza dispari fai il filtraggio, altrimenti ritorna null
				{
					
					for(int h = (elementiFiltro-1)/2; h < val.length-(elementiFiltro-1)/2; h++)
					{
						valore = 0;
						
						for(int j = 0; j<(elementiFiltro); j++)
						{
							valore += val[h-(elementiFiltro-1)/2+j];
						}
						
						valore = valore/elementiFiltro;
						out[h] = valore;
					}
					
					//trattamento primi (elementiFiltro-1)/2 valori della curva
					for(int h = 0; h < (elementiFiltro-1)/2; h++)
					{
						// At position h the window holds h samples on each side, so position 0
						// keeps its own value.
						lunghezzaFiltroIniziale = h*2+1;
						valore = 0;
						for(int j = 0; j<lunghezzaFiltroIniziale; j++)
						{
							valore += val[h-(lunghezzaFiltroIniziale-1)/2+j];
						}
						
						valore = valore/lunghezzaFiltroIniziale;
						out[h] = valore;
											
					}
					
					//trattamento ultimi (elementiFiltro-1)/2 valori della curva
					for(int h = val.length - (elementiFiltro-1)/2; h < val.length; h++)
					{
						// Mirror of the start handling: the window shrinks to the samples left
						// before the end.
						lunghezzaFiltroIniziale = (val.length-1-h)*2+1;
						valore = 0;
						for(int j = 0; j<lunghezzaFiltroIniziale; j++)
						{
							valore += val[h-(lunghezzaFiltroIniziale-1)/2+j];
						}
						
						valore = valore/lunghezzaFiltroIniziale;
						out[h] = valore;	
					}
					
					return out;
				}
				
				else
					return null;		
			}
			return null;	
		}
		
		/**
		 * Recomputes travelled distance for every session. startingSession serves only as a guard
		 * on the call.
		 */
		public void calcolaSpaziPercorsiSessioni(int startingSession)
		{
			if(startingSession > getNSessions())
				return;
			
			for(int j = 1;j<=getNSessions(); j++)    //calcolo la lunghezza percorsa per ogni sessione
			{
				DanasSession sess = this.getSession(j);
				if(sess != null)
				{
					sess.calcolaDistanze();
				}
			}
		}
		
		//per ogni punto dati calcola la lunghezza percorsa utilizzando come riferimento la lunghezza base della sessione di riferimento 
		//per il lap
		public void calcolaSpaziPercorsiLap()
		{
		 // Uses the reference lap: deaultLap and defaultLap are the same object. Each GPS and
		 // value sample of that lap gets a lap distance equal to its distance minus the lap's
		 // starting distance. The reference split distances, or the whole lap distance when there
		 // are no splits, are then passed to every lap so it can normalise its distances.
		 DanasLap deaultLap = this.getDefaultLap();
		 double dist = 0;
		 int nSplit = 0;
			if(defaultLap == null)
				return;
			else{
			  //calcolo la lunghezza percorsa per ogni punto dati
			  for(int i = 0; i<defaultLap.getAllGPSData().size(); i++)
			  {
				DanasGPSData d = defaultLap.getAllGPSData().get(i); 
				d.setDistanceLap(d.getDistance() - deaultLap.getDistanzaInizio());
			  }
			  for(int i = 0; i<defaultLap.getAllValueData().size(); i++)
			  {
				DanasValueData d = defaultLap.getAllValueData().get(i); 
				d.setDistanceLap(d.getDistance() - deaultLap.getDistanzaInizio());
			  }
			  
			  nSplit = defaultLap.getNSplit();
			  Vector<Double> distanze = new Vector<Double>();
			  for(int i = 1; i<=nSplit; i++)
			  {
				 dist = defaultLap.getDistanceSplit(i);
				 distanze.add(dist);
			  }
			  if(nSplit == 0)
			  {
			  	// GPS distance is used when the lap has GPS samples; otherwise the value-sample
			  	// distance is used.
			  	if(defaultLap.getAllGPSData().size()!=0)
					distanze.add(defaultLap.getDistanceCovered(DanasDataStructureConstants.DataType.GPS));
				else
					distanze.add(defaultLap.getDistanceCovered(DanasDataStructureConstants.DataType.VALUE));
			  }
			  
			  //calcolo la lunghezza percorsa normalizzata per ogni sessione
			  for(int j = 1;j<=getNSessions(); j++)
			  {
				 DanasSession sess = this.getSession(j);
				 for(int k = 1; k<=sess.getNumberOfLaps(); k++)
				 {
					DanasLap l = sess.getLap(k);
					l.normalizzaDistanze(distanze);
				 }
			  }
			}		 			
		}
		
		//ritorna l'array di valori opportunamente corretto per i valori multi ed i valori p ant, t ant e p post
		//nel campo canale selezionato
		public double[] estraiArrayMulti(DanasDataStructureConstants.ValueType vt, double[] x, DanasSession s)
		{
			// Decodes packed multi and tyre channels in place and also returns the same array. A
			// packed value holds the channel index as the whole number of 65535s and the reading
			// as the remainder; for example, 2*65535+1234 = 132304 gives channel 2 and reading
			// 1234. Samples of other channels take the last decoded value, and samples before the
			// first reading take the first one. -1000 serves as the "no value yet" marker.
			double primoValore = -1000.0, valoreAttuale = -1000.0;
			int indice, canaleSelezionato = 0;	
			boolean isMulti = true;
						
			//canali multi (0-9) e canali TPMS (0-3)
			switch (vt) {
			case MULTI: canaleSelezionato = 0; break;
			case MULTI2: canaleSelezionato = 1; break;
			case MULTI3: canaleSelezionato = 2; break;
			case MULTI4: canaleSelezionato = 3; break;
			case MULTI5: canaleSelezionato = 4; break;
			case MULTI6: canaleSelezionato = 5; break;
			case MULTI7: canaleSelezionato = 6; break;
			case MULTI8: canaleSelezionato = 7; break;
			case MULTI9: canaleSelezionato = 8; break;
			case MULTI10: canaleSelezionato = 9; break;
			case P_ANT: canaleSelezionato = 0; isMulti = false;
				break;
			case T_ANT: canaleSelezionato = 1; isMulti = false;
				break;
			case P_POST: canaleSelezionato = 2; isMulti = false;
				break;
			case T_POST: canaleSelezionato = 3; isMulti = false;
				break;

			default:
				break;
			}
			
			if(vt==DanasDataStructureConstants.ValueType.MULTI || vt==DanasDataStructureConstants.ValueType.MULTI2 || vt==DanasDataStructureConstants.ValueType.MULTI3 || vt==DanasDataStructureConstants.ValueType.MULTI4 || vt==DanasDataStructureConstants.ValueType.MULTI5 || vt==DanasDataStructureConstants.ValueType.MULTI6 ||vt==DanasDataStructureConstants.ValueType.MULTI7 || vt==DanasDataStructureConstants.ValueType.MULTI8 || vt==DanasDataStructureConstants.ValueType.MULTI9 || vt==DanasDataStructureConstants.ValueType.MULTI10 || vt==DanasDataStructureConstants.ValueType.P_ANT || vt==DanasDataStructureConstants.ValueType.T_ANT || vt==DanasDataStructureConstants.ValueType.P_POST || vt==DanasDataStructureConstants.ValueType.T_POST)
			{
				//mantengo la lista di punti dati completa,ma assegno ad ogni punto il valore corretto del canale desiderato con interpolazione
				//esterna tramite l'ultimo punto disponibile
				for(int i = 0; i<x.length;i++)
				{
					// Integer division by 65535 gives the channel that this sample carries.
					indice = (int)(x[i]/65535.0);
					if(indice != canaleSelezionato)
						x[i] = valoreAttuale;
					else
					{
						x[i] = x[i] - 65535.0*(int)(x[i]/65535.0) ;
						if(isMulti)
							x[i] = getValoreCanaleMulti(canaleSelezionato, s.getSessionSettings().getTipoMoto(), x[i]);
						else
							x[i] = MeasuresUtil.getValoreTpms(x[i],canaleSelezionato);
						// Kept so the following samples of other channels repeat this value.
						valoreAttuale = x[i];
						if(primoValore==-1000){
							primoValore = x[i];
						}
					}
				}
				//interpolo gli elementi prima del primo elemento dati con le stesso valore.
				for(int i = 0; i<x.length;i++)
				{
					// If the channel never appears, primoValore is still -1000 and every sample
					// stays -1000.
					if(x[i] == -1000.0)
						x[i] = primoValore;
				}
				
				return x;
			}
			else
				return x;			
		}
						
	//ritorna l'array valori richiesto relativo a una sessione di un certo lap
	//sid id della sessione
	//lid id del lap relativo
	//vt tipo di dato richiesto
	public double[] getArrayValoriLap(DanasDataStructureConstants.ValueType vt, int sid, int lid)
	{
		// Returns one value per value sample of the lap. GPS channels take the value of the GPS
		// sample nearest in time, while value channels are read, smoothed and decoded. An unknown
		// session gives null, and an unsupported type is reported and leaves the result null.
		DanasSession s = this.getSession(sid);
		DanasLap l = null;
		double[] x = null;
		int u = 0;
		if(s != null)
		{
			l = s.getLap(lid);
						
		  switch (vt) {
		  case VEL_GPS: 
		  case dVEL_GPS: 
		  case ANGLE_GPS:
		  case ACC_LAT:
		  case ALTITUDE:	{				
				
			// Angle and lateral acceleration are read from GPS samples, so the session's curve
			// radii are computed first if that has not been done.
			if((vt == DanasDataStructureConstants.ValueType.ANGLE_GPS || vt == DanasDataStructureConstants.ValueType.ACC_LAT) && !(l.getSession().getAngoliCalcolati()))  //controllo che i raggi di curvatura siano stati calcolati, altrimenti li calcolo
				l.getSession().calcolaRaggi();
			int indiceGps = 0, indiceOut = 0;
			double tempoGps,tempoGps1,tempo,deltaV,deltaT;
			x = new double[l.getAllValueData().size()];
			List<DanasValueData> puntiValue = l.getAllValueData();
			List<DanasGPSData> puntiGps = l.getAllGPSData();
			// With fewer than three GPS samples every value is 0.
			if(puntiGps.size() < 3)    //controllo che ci siano almeno 3 punti GPS
			{
				for(int i = 0; i<x.length;i++)
			    {
			       x[i] = 0.0;
			    }
				break;
			}
			
			System.out.println("numero punti gps="+puntiGps.size());
			for(int i = 0; i<puntiValue.size(); i++)
			{
				//cerco i due punti gps che racchiudono il punto value
				tempo = puntiValue.get(i).getTelemetryTime();
				// indiceGps only moves forward, so the scan expects value samples in time order.
				// It stops at size-3 so indiceGps+1 stays in range.
				while(puntiGps.get(indiceGps+1).getTelemetry_time() < tempo && (indiceGps < puntiGps.size()-3))
				{
					indiceGps++;
				}
				//scelgo il punto gps più vicino nel tempo al punto value
				tempoGps = puntiGps.get(indiceGps).getTelemetry_time();
				tempoGps1 = puntiGps.get(indiceGps+1).getTelemetry_time();
				
				// The nearer of the two surrounding GPS samples supplies the value; a tie goes to
				// the later one.
				if(Math.abs(tempoGps - tempo) < Math.abs(tempoGps1 - tempo))
					indiceOut = indiceGps;
				else
					indiceOut = indiceGps+1;
				
				switch (vt) {
				// GPS speed times 1.852, the same km/h conversion noted in getArrayIstogramma.
				case VEL_GPS:	x[i] = puntiGps.get(indiceOut).getSpeed()*1.852;
				    break;
				
				case dVEL_GPS:
					if(indiceOut == 0)
						x[i] = 0;	                                                	    
					else
					{
						if(puntiGps.get(indiceOut).getTelemetry_time() == puntiGps.get(indiceOut-1).getTelemetry_time())
							x[i] = 0;
						else
						{
							// Time difference divided by 100, with the speed difference converted
							// by 1.852. Example: speeds 50 and 52 at times 1000 and 1010 give
							// 3.704/0.1 = 37.04. A sample with no predecessor, or at the same time
							// as its predecessor, gets 0.
							deltaT = (puntiGps.get(indiceOut).getTelemetry_time()-puntiGps.get(indiceOut-1).getTelemetry_time())/100;
							deltaV = (puntiGps.get(indiceOut).getSpeed() - puntiGps.get(indiceOut-1).getSpeed())*1.852;
							x[i] = deltaV/deltaT;
						}	 	
					}	
				    break;
				    
				case ANGLE_GPS:	x[i] = puntiGps.get(indiceOut).getAngle();
			    	break;
			    	
				case ACC_LAT:	x[i] = puntiGps.get(indiceOut).getAccLat();
			    	break;

				case ALTITUDE:	x[i] = puntiGps.get(indiceOut).getAltitudine();
			    	break;
					
				default: x[i] = 0.0;	 
				    break;
				}
				
		    }
			break;
		  
		  }
		  
		  case RPM: case SPEED1: case SPEED2: case ANALOG1: case ANALOG2: case ANALOG3: case ANALOG4: case ANALOG5: case ANALOG6: case ANALOG7: case ANALOG8:
			case dRPM: case dSPEED1: case dSPEED2: case dANALOG1: case dANALOG2: case dANALOG3: case dANALOG4: case dANALOG5: case dANALOG6: case dANALOG7: case dANALOG8: case GEARS: case R_GEARS: case SIM1: case SIM2:
			case MULTI: case MULTI2: case MULTI3: case MULTI4: case MULTI5: case MULTI6: case MULTI7: case MULTI8: case MULTI9: case MULTI10:
			case SLIP: case EXT1: case EXT2: case dEXT1: case dEXT2: case MATH_1: case MATH_2: case MATH_3: case MATH_4: case MATH_5: case MATH_6: case MATH_7:
			case MATH_8: case MATH_9: case MATH_10: case HEART: case EXT3: case EXT4: case dEXT3: case dEXT4:
			case P_ANT: case T_ANT: case P_POST: case T_POST:
				
		x = new double[l.getAllValueData().size()];
		
		DanasGenericDataIterator gdi = new DanasGenericDataIterator(l, vt, true);
	    Iterator<Double> it = gdi.iterator();
	    double d1;
        while(it.hasNext())
        {
        	d1 = it.next();
            x[u] = (float)d1;
			u++;
        }
		
		int elementiFiltro  = 1;
		int deltaT = 1;

		if(x.length > 1)
			deltaT = s.getTempoCampionamento();

		// The filter length comes from the preferences for this sampling time and type; a length
		// of 1 or less means no smoothing.
		elementiFiltro = DanasPreferences.getLunghezzaFiltro(deltaT, vt);

		if(elementiFiltro>1)
		{
			double out[] = new double[x.length];
			out = getArrayFiltrato(x, elementiFiltro);
			if(out != null)
			{
				//legge il filtro dei dati
				for (int h = 0; h < x.length; h++)
				{
					x[h] = out[h]; 
				}
			}
		}
	
		// Multi and tyre channels are decoded after smoothing, so a smoothed packed value is what
		// gets unpacked.
		x = estraiArrayMulti(vt, x, s);

			break;

			default:	System.err.println("Errore in DanasDataStructure, getArrayValori\ntipo di dato richiesto sconosciuto");
			    break;
			}
		}
		
		return x;
	}
	//get istogramma
        public double [] getArrayIstogramma (ValueType vt, int sid, int lid, boolean sessione, double start, double stop, boolean segment)
	{
		// Like getArrayValoriLap, but works on a whole session or on one lap, and may cut the
		// result to the start/stop range. It needs the main frame for the space/time mode.
		DanasSession s = this.getSession(sid);
		DanasLap l = null;
		double [] x = null;
		int u = 0;
		
		double d1;
		
		if (s != null)
		{
			if (!sessione)
				l = s.getLap(lid);
			
			switch (vt)
			{
				case VEL_GPS:
				case dVEL_GPS:
				case ANGLE_GPS:
				case ACC_LAT:
				case ALTITUDE:
					if (vt == ValueType.ANGLE_GPS || vt == ValueType.ACC_LAT)
					{
						if (!sessione)
						{
							if (!l.getSession().getAngoliCalcolati())
								l.getSession().calcolaRaggi();
						}else {
							if (!s.getAngoliCalcolati())
								s.calcolaRaggi();
						}
					}
					List<DanasValueData> puntiValue;
					List<DanasGPSData> puntiGps;
					
					if (!sessione)
					{
						x = new double[l.getAllValueData().size()];
						puntiValue = l.getAllValueData();
						puntiGps = l.getAllGPSData();
					}
					else
					{
						x = new double[s.getAllValueData().size()];
						puntiValue = s.getAllValueData();
						puntiGps = s.getAllGpsData();
					}
					
					if (puntiGps.size() < 3)
					{
						for (int i = 0; i < x.length; i++)
							x[i] = 0.0d;
					}
					else
					{
						int indiceGps = 0;
						double tempo, tempoGps, tempoGps1;
						int indiceOut = 0;
						for (int i = 0; i < puntiValue.size(); i++)
						{
							tempo = puntiValue.get(i).getTelemetryTime();
							// Same forward-only nearest-GPS search as in getArrayValoriLap, capped
							// so indiceGps+1 stays in range.
							while ((puntiGps.get(indiceGps + 1).getTelemetry_time() < tempo) && (indiceGps < puntiGps.size() - 3))
							{
								indiceGps++;
							}
							tempoGps = puntiGps.get(indiceGps).getTelemetry_time();
							tempoGps1 = puntiGps.get(indiceGps + 1).getTelemetry_time();
							
							if (Math.abs(tempoGps - tempo) < Math.abs(tempoGps1 - tempo))
							{
								indiceOut = indiceGps;
							} else
							{
								indiceOut = indiceGps + 1;
							}
							
							switch (vt)
							{
								case VEL_GPS:
									x[i] = puntiGps.get(indiceOut).getSpeed() * 1.852;	//in km/h
									break;
									
								case dVEL_GPS:
									if (indiceOut == 0)
									{
										x[i] = 0.0d;
									}
									else if (puntiGps.get(indiceOut).getTelemetry_time() == puntiGps.get(indiceOut -1).getTelemetry_time())
									{
										x[i] = 0.0d;
									}
									else
									{
										double deltaT = (puntiGps.get(indiceOut).getTelemetry_time()- puntiGps.get(indiceOut - 1).getTelemetry_time()) / 100.0;
										double deltaV = (puntiGps.get(indiceOut).getSpeed() - puntiGps.get(indiceOut - 1).getSpeed()) * 1.852;
										x[i] = deltaV / deltaT;
									}
									break;
									
								case ANGLE_GPS:
									x[i] = puntiGps.get(indiceOut).getAngle();
									break;
									
								case ACC_LAT:
									x[i] = puntiGps.get(indiceOut).getAccLat();
									break;
									
								case ALTITUDE:
									x[i] = puntiGps.get(indiceOut).getAltitudine();
									break;
								
								default:
									x[i] = 0.0d;
									break;
							}
						}
					}
					break;
					

				case RPM: case SPEED1: case SPEED2: case ANALOG1: case ANALOG2: case ANALOG3: case ANALOG4: case ANALOG5: case ANALOG6:
				case ANALOG7: case ANALOG8: case dRPM: case dSPEED1: case dSPEED2: case dANALOG1: case dANALOG2: case dANALOG3: case dANALOG4:
				case dANALOG5: case dANALOG6: case dANALOG7: case dANALOG8: case GEARS: case R_GEARS: case SIM1: case SIM2: case MULTI:
				case MULTI2: case MULTI3: case MULTI4: case MULTI5: case MULTI6: case MULTI7: case MULTI8: case MULTI9: case MULTI10:
				case SLIP: case EXT1: case EXT2: case dEXT1: case dEXT2: case MATH_1: case MATH_2: case MATH_3: case MATH_4:
				case MATH_5: case MATH_6: case MATH_7: case MATH_8: case MATH_9: case MATH_10: case HEART: case EXT3: case EXT4:
				case dEXT3: case dEXT4: case P_ANT: case T_ANT: case P_POST: case T_POST:
					if (!sessione)
					{
						x = new double[l.getAllValueData().size()];
						DanasGenericDataIterator gdi = new DanasGenericDataIterator(l, vt, true);
						for (Double d : gdi){
							d1 = d;
							x[u] = (float)d1;
							u++;
						}
					}
					else
					{
						x = new double[s.getAllValueData().size()];
						DanasGenericDataIterator gdi = new DanasGenericDataIterator(s, vt, true);
						for (Double d : gdi){
							d1 = d;
							x[u] = (float)d1;
							u++;
						}
					}
					int elementiFiltro=1;
					int deltaT=1;
					// The filter step comes from the session's sampling time even when the data is
					// a single lap.
					if(x.length>1){
						deltaT=s.getTempoCampionamento();
					}
					elementiFiltro = i2m.DanasPreferences.getLunghezzaFiltro(deltaT, vt);
					if(elementiFiltro > 1)
					{
						double[] out = new double[x.length];
						out = this.getArrayFiltrato(x, elementiFiltro);
						if(out!= null)
						{
							for(int h = 0; h<x.length; h++)
							{
								x[h]= out[h];
							}
						}
					}
					
					// The return value is not used here because estraiArrayMulti changes x in
					// place.
					estraiArrayMulti(vt, x, s);
					
					break;
					
				default:
					System.err.println ("Errore in DanasDataStructure, getArrayValori\ntipo di dato richiesto sconosciuto");
					break;
			}
		}
		
		// x holds one value per value sample, GPS channels too, so the slice uses value indices.
		int[] estremi = this.getIndiciEstremi(sessione, this.getMainFrame().getModoSpazio(), s, l, ValueType.RPM, start, stop);
		
		if (segment)
		{
			int inizio = estremi[0];
			int fine = estremi[1];
			// The slice is taken only when both bounds fit the array; otherwise the whole array is
			// returned. Example: indexes 10 and 15 return the five values at 10..14.
			if (inizio <= x.length - 1 && fine <= x.length)
			{
				double[] res = new double[fine - inizio];
				for (int i = inizio; i < fine; i++)
					res[i - inizio] = x[i];
				return res;
			}
			else
				return x;
		}
		else
		{
			return  x;
		}
	}
	
	//getCurvaLapXY
        public CurvaXY getCurvaLapXY(ValueType vtAsseX, ValueType vtAsseY, ValueType vtAsseZ, int sid, int lid, int riduzione, boolean monocolore)
	{
		// Builds an XY curve for one lap from two channels resampled per value sample. The third
		// array colours the points, or is all zeros when monocolore is set. An unknown session
		// gives null.
		DanasSession s = this.getSession(sid);
		DanasLap l = null;
		
		double[] x = null;
		double[] y = null;
		double[] z = null;
		Color col = null;
		
		if (s != null)
		{
			l = s.getLap(lid);
			col = l.getColor();
			String name = s.getSessionID() + "-" + l.getLapID();
			x = this.getArrayValoriLap(vtAsseX, sid, lid);
			y = this.getArrayValoriLap(vtAsseY, sid, lid);
			
			if (monocolore)
			{
				z = new double[x.length];
				for (int i = 0; i < z.length; i++)
					z[i] = 0.0d;
			}
			else
			{
				// calcola curva Z !
				z = this.getArrayValoriLap(vtAsseZ, sid, lid);
			}
			return new CurvaXY(x, y, z, col, name, riduzione);
		}
		else
			return null;		
	}
	
        public Curva getCurvaLap(ValueType vt, int sid, int lid)
	{
		DanasSession s = this.getSession(sid);
		DanasLap l = null;
		
		if (s != null)
		{
			// The lap is looked up by ID inside the session.
			l = s.getLap(lid);
			switch (vt)
			{
				case VEL_GPS:
				case dVEL_GPS:
				case ANGLE_GPS:
				case ACC_LAT:
				case ALTITUDE:
				// DELAY goes to the GPS path too, which has a branch of its own for it.
				case DELAY:
					return getCurvaLapGPS(vt, l, s);
					
				case RPM: case SPEED1: case SPEED2: case ANALOG1: case ANALOG4: case ANALOG5: case ANALOG6: case ANALOG7: case ANALOG8:
				case dRPM: case dSPEED1: case dSPEED2: case dANALOG1: case dANALOG4: case dANALOG5: case dANALOG6: case dANALOG7: case dANALOG8:
				case GEARS: case R_GEARS: case SIM1: case SIM2: case MULTI: case MULTI2: case MULTI3: case MULTI4: case MULTI5:
				case MULTI6: case MULTI7: case MULTI8: case MULTI9: case MULTI10: case SLIP: case EXT1: case EXT2: case dEXT1:
				case dEXT2: case MATH_1: case MATH_2: case MATH_3: case MATH_4: case MATH_5: case MATH_6: case MATH_7: case MATH_8:
				case MATH_9: case MATH_10: case HEART: case EXT3: case EXT4: case dEXT3: case dEXT4: case P_ANT: case T_ANT:
				case P_POST: case T_POST:
					return getCurvaLapValue(vt, l, s);

					
				case ANALOG2:
				case ANALOG3:
				case dANALOG2:
				case dANALOG3:
					// These are interpolated only when the mode is on and the sampling time is
					// at most 1. Otherwise they use the plain value path.
					if ((getModInterpolazione()) && (s.getTempoCampionamento() <= 1))
						return getCurvaLapInterpolata(vt, l, s);
					else
						return getCurvaLapValue(vt, l, s);
					
				default:
					System.err.println ("Errore in DanasDataStructure, getCurva(...)\ntipo di dato richiesto sconosciuto");
					return null;
			}
		}
		else
		return null;
	}
    
	//canale interpolato
        public Curva getCurvaLapInterpolata(ValueType vt, DanasLap l, DanasSession s)
	{
		// Lap version of getCurvaInterpolata. The whole session is interpolated on first use.
		// Times are measured from the lap start and shifted by the lap's time offset, and sample
		// points use lap distance. It returns null when the lap has no value samples.
		if (!s.getInterpolazioneCompleta())
			this.interpolaDati(s);
		
		int u = 0;
		
		double[] x = null;
		double[] t = null;
		double[] p = null;
		double[] val = null;
		boolean[] usa = null;
		Color col = null;

		int analog = 2;
		int fattore = s.getFattoreInterpolazione();
		boolean derivata = false;
		
		col = l.getColor();
		String name = s.getSessionID() + "-" + l.getLapID();
		
		x = new double[l.getAllValueData().size() * fattore];
		t = new double[x.length];
		val = new double[x.length];
		p = new double[x.length];
		usa = new boolean[x.length];
		
		switch (vt)
		{
			// ANALOG2 and dANALOG2 read analog channel 2, while ANALOG3 and dANALOG3 read channel 3.
			// dANALOG2 and dANALOG3 take derivatives.
			case ANALOG2:
				analog = 2;
				break;
			case ANALOG3:
				analog = 3;
				break;
			case dANALOG2:
				derivata = true;
				analog = 2;
				break;
		    case dANALOG3:
		    	derivata = true;
		    	analog = 3;
		    	break;
			default:
				analog = 2;
				derivata = false;
				break;
		}
		
                DanasGenericDataIterator gdi = new DanasGenericDataIterator(l, vt, true);
                List<DanasValueData> values = l.getAllValueData();
		
		if (l.getAllValueData() != null && l.getAllValueData().size() != 0)
		{
                            for (Double d : gdi){
                                double d1 = d;
                                double[] dati = values.get(u).getAnalogInterpolati(analog);
                                double[] derivate = values.get(u).getdAnalogInterpolati(analog);
                                // Shifting by getOffsetTempo moves the lap's curve along the time
                                // axis.
                                t[u*fattore] = values.get(u).getTelemetryTime() - l.getStart() + l.getOffsetTempo();
                                x[u*fattore] = values.get(u).getDistanceLap();
                                p[u*fattore] = values.get(u).getPosizioneTabella();
                                usa[u*fattore] = values.get(u).getUsaInStechio();
                                if (!derivata)
                                        val[u*fattore] = (float) d1;
                                else				
                                        val[u*fattore] = MeasuresUtil.GenericDataConverterDerivataInterpolata(derivate[0], vt, s);
                                for (int i = 1; i < fattore; i++)
                                {
                                        // Inserted points sit i/fattore after the sample. Their
                                        // distance steps use absolute session distances, added to
                                        // the sample's lap distance.
                                        t[u * fattore + i] = t[u * fattore] + (double)i / fattore;
                                        if (u != values.size() - 1)
                                            x[u*fattore + i] = x[u*fattore] + (i * (values.get(u + 1).getDistance() -
                                                            values.get(u).getDistance()))/fattore;
                                        else
                                            x[u*fattore + i] = x[u * fattore]+(i * (values.get(u).getDistance() - 
                                                            values.get(u - 1).getDistance())) / fattore;
                                        p[u * fattore + i] = p[u * fattore];
                                        usa[u * fattore + i] = usa[u * fattore];
                                        if (!derivata)
					val[u*fattore + i] = MeasuresUtil.GenericDataConverter(dati[i-1], vt, s);
				else				
					val[u*fattore + i] = MeasuresUtil.GenericDataConverterDerivataInterpolata(derivate[i], vt, s);
                                }
                                u++;
                            }
                            
                            int elementiFiltro=1;
                            int deltaT=fattore*100;
                            elementiFiltro = i2m.DanasPreferences.getLunghezzaFiltro(deltaT, vt);
                            if(elementiFiltro > 1)
                            {
                                double[] out = new double[x.length];
                                out = this.getArrayFiltrato(val, elementiFiltro);
                                if(out!= null)
                                {
                                    for(int h = 0; h<val.length; h++)
                                    {
                                            val[h]= out[h];
                                    }
                                }
			}
			
			return new Curva(x ,t, val, col, name, p, usa);
		}
		return null;
	}
	
	//canale value
        public Curva getCurvaLapValue(ValueType vt, DanasLap l, DanasSession s)
	{		
		// Builds one point per value sample of the lap. Values are read, smoothed and decoded in
		// place. Time is measured from the lap start plus the lap offset, and x is the lap
		// distance. It returns null when the lap has no value samples.
		int u = 0;
		
		double[] x = null;
		double[] t = null;
		double[] p = null;
		double[] val = null;
		boolean[] usa = null;
		Color col = null;
		DanasValueData dvd;
		
		x = new double[l.getAllValueData().size()];
		t = new double[x.length];
		val = new double[x.length];
		p = new double[x.length];
		usa = new boolean[x.length];
		
		u = 0;
		double d1;
                
                DanasGenericDataIterator gdi = new DanasGenericDataIterator(l, vt, true);
		for (Double d : gdi){
                    d1 = d;
                    val[u] = (float)d1;
                    u++;
                }
		int elementiFiltro=1;
		int deltaT=1;
		if(t.length>1){
			deltaT=s.getTempoCampionamento();
		}
		elementiFiltro = i2m.DanasPreferences.getLunghezzaFiltro(deltaT, vt);
		if(elementiFiltro > 1)
		{
			double[] out = new double[x.length];
			out = this.getArrayFiltrato(val, elementiFiltro);
			if(out!= null)
			{
				for(int h = 0; h<val.length; h++)
				{
					val[h]= out[h];
				}
			}
		}
		
		// Decodes in place; the returned array is the same val.
		estraiArrayMulti(vt, val, s);
				
		u = 0;
		
		for (DanasValueData dvd2 :  l.getAllValueData())
		{
			dvd = l.getAllValueData().get(u);
			t[u] = dvd.getTelemetryTime() - l.getStart() + l.getOffsetTempo();
			x[u] = dvd.getDistanceLap();
			p[u] = dvd.getPosizioneTabella();
			usa[u] = dvd.getUsaInStechio();
			u++;
		}
		col = l.getColor();

		String name = s.getSessionID() + "-" + l.getLapID();
		
		if (x.length == 0)
			return null;
		else
			return new Curva(x,t, val,col, name, p, usa);
	}

		//canale GPS
        public Curva getCurvaLapGPS(ValueType vt, DanasLap l, DanasSession s)
	{		
		// Builds one point per GPS sample of the lap, with time from the lap start plus offset and
		// x as lap distance. For DELAY the values come from the lap's delay list instead of the
		// iterator. It returns null when the lap has no GPS samples.
		int u = 0;
		double[] x = null;
		double[] t = null;
		double[] p = null;
		double[] val = null;
		boolean[] usa = null;
		Color col = null;
		DanasGPSData g;
		
		x = new double[l.getAllGPSData().size()];
		t = new double[x.length];
		val = new double[x.length];
		p = new double[x.length];
		usa = new boolean[x.length];
		
		u = 0;
                if (vt != ValueType.DELAY) {
                        DanasGenericDataIterator gdi = new DanasGenericDataIterator(l, vt, true);
                        for (Double d : gdi){
                                double d1 = d;
                                val[u] = (float)d1;
                                p[u] = 0;
                                usa[u] = true;
                                u++;
                        }
                }
		else
                {
			l.calcolaRitardi();
			double[] ritardi = l.getElencoRitardi();
			for (int i = 0; i < x.length; i++)
			{
				// The lap's time offset divided by 100 is added to each delay; for example, an
				// offset of 50 adds 0.5.
				val[i] = (float)ritardi[i] + l.getOffsetTempo() / 100.0;
				p[i] = 0;
				usa[i] = true;
			}
		}
		u = 0;
		for (DanasGPSData g2 : l.getAllGPSData())
		{
			g = l.getAllGPSData().get(u);
			t[u] = (g.getTelemetry_time() - l.getStart() + l.getOffsetTempo());
			x[u] = g.getDistanceLap();
			u++;
		}
		col = l.getColor();

		String name = s.getSessionID() + "-" + l.getLapID();
		
		if (x.length == 0)
			return null;
		else
			return new Curva(x,t, val,col, name, p, usa);
	}
	
    /**
     * Averages the session's value samples onto its GPS samples, producing one entry per GPS
     * point. block is values divided by GPS points, and the first r blocks take one extra sample.
     * val is left untouched when there is no GPS data.
     */
    private void blockCalc_Tracciato(DanasSession s, float[] val, ValueType vt)
        {
                if (s.getAllGpsData().size() == 0)
                        return;
		
                int block = s.getAllValueData().size() / s.getAllGpsData().size();
                int r = s.getAllValueData().size() % s.getAllGpsData().size();
		
                int cont = 0;
                int i = 0;
                float val_t = 0.0f;
                int add = 0;
                
                DanasGenericDataIterator gdi = new DanasGenericDataIterator(s, vt, true);
		for (Double d : gdi){
                        double d1 = d;
			
                        // While surplus samples remain (r > 0), the current block takes one extra.
                        // Example: 10 values and 4 GPS samples give block 2 and r 2, so the block
                        // sizes are 3, 3, 2, 2.
                        if (r > 0) add = 1; else add = 0;
			switch (vt)
			{
				case RPM: case SPEED1: case SPEED2: case ANALOG1: case ANALOG2: case ANALOG3: case ANALOG4: case ANALOG5: case ANALOG6:
				case ANALOG7: case ANALOG8: case dRPM: case dSPEED1: case dSPEED2: case dANALOG1: case dANALOG2: case dANALOG3: case dANALOG4:
				case dANALOG5: case dANALOG6: case dANALOG7: case dANALOG8: case GEARS: case R_GEARS:
				case SLIP: case EXT1: case EXT2: case dEXT1: case dEXT2:
				case HEART: case EXT3: case EXT4: case dEXT3: case dEXT4:
				val_t += d1;
					break;
					
				default:
					System.out.println ("Errore creazione blocco per mappa.\nblockCalc(DanasSession s, float val[], ValueType vt, int n)");
					break;
			}

                        // A block ends when cont reaches its last zero-based position. The average
                        // is stored, r is reduced, and the counters restart.
                        if (cont == block - 1 + add)
                        {
                                // cont is zero-based, so the block holds cont + 1 samples
                                val_t /= (cont + 1);
                                val[i] = val_t;
                                r--;
                                val_t = 0f;
                                cont = -1;
                                i++;
                                add = 0;
                        }
                        cont++;
                    }

    }


	//--------------------------------------------------------
	//------- METODI UTILIZZATI PER I BLOCCHI LAP-------------

	// media i valori del giro a blocchi, un valore per ogni punto GPS del tracciato
	private void blockCalc_TracciatoLap(DanasLap l, float val[], ValueType vt) {

		// With no value data or no GPS fixes, val is left unchanged.
		if(l.getAllValueData()==null)
			return;

		// Lap version of the block averaging. Multi and tyre channels are first decoded and held,
		// as estraiArrayMulti does, and then averaged per block like the other channels.
		// numeroElementi counts the samples actually added, and it is the divisor for each block.
		if(l.getAllValueData().size()==0 || l.getAllGPSData().size()==0)
			return;

		// block indica quanti vecchi valori vado a mediare per creare un nuovo punto della mappa
		int block = l.getAllValueData().size()/l.getAllGPSData().size();
		// r indica il rapporto in eccesso del numero di valori rispetto
		// al numero di valori utili del tracciato
		int r = l.getAllValueData().size()%l.getAllGPSData().size();

		// cont indica a che punto siamo nello scorrere la lista dei valori
		int cont = 0;
		int i = 0;
		float val_t=0;
		int add = 0;
		int numeroElementi = 0;
		double[] valoriMulti = null;
		int u = 0;

		// Decoded copy of the lap's values, indexed in step with the iterator walk below through
		// index.
		valoriMulti = new double[l.getAllValueData().size()];

		DanasGenericDataIterator origine = new DanasGenericDataIterator(l, vt, true);
		for (double d : origine) {
			valoriMulti[u]=(float)d;
			u++;
		}

		double primoValore=-1000;
		double valoreAttuale = -1000;
		int canaleSelezionato=0;
		boolean isMulti = true;

		switch(vt){
			case MULTI: canaleSelezionato=0;break;
			case MULTI2: canaleSelezionato=1;break;
			case MULTI3: canaleSelezionato=2;break;
			case MULTI4: canaleSelezionato=3;break;
			case MULTI5: canaleSelezionato=4;break;
			case MULTI6: canaleSelezionato=5;break;
			case MULTI7: canaleSelezionato=6;break;
			case MULTI8: canaleSelezionato=7;break;
			case MULTI9: canaleSelezionato=8;break;
			case MULTI10: canaleSelezionato=9;break;
			case P_ANT:  // PRESSIONE ANT
				canaleSelezionato=0;
				isMulti = false;
				break;
			case T_ANT: // TEMP ANT
				canaleSelezionato=1;
				isMulti = false;
				break;
			case P_POST: // PRESSIONE POST
				canaleSelezionato=2;
				isMulti = false;
				break;
			case T_POST:  // TEMP POST
				canaleSelezionato=3;
				isMulti = false;
				break;
			default:
				break;
		}

		if(vt==ValueType.MULTI||vt==ValueType.MULTI2||vt==ValueType.MULTI3||vt==ValueType.MULTI4||vt==ValueType.MULTI5||vt==ValueType.MULTI6||vt==ValueType.MULTI7||vt==ValueType.MULTI8||vt==ValueType.MULTI9||vt==ValueType.MULTI10
				||vt==ValueType.P_ANT||vt==ValueType.T_ANT||vt==ValueType.P_POST||vt==ValueType.T_POST) {
			for(int k=0;k<valoriMulti.length;k++){
				int indice = (int)(valoriMulti[k]/65535d);
				if(indice!=canaleSelezionato){
					valoriMulti[k]=valoreAttuale;
				} else {
					// Removes the channel part, leaving the remainder below 65535 for correction.
					valoriMulti[k]-=65535*((int)(valoriMulti[k]/65535d));
					if(isMulti)
						valoriMulti[k]=getValoreCanaleMulti(canaleSelezionato, l.getSession().getSessionSettings().getTipoMoto(), valoriMulti[k]);
					else valoriMulti[k] = MeasuresUtil.getValoreTpms(valoriMulti[k], canaleSelezionato);
					valoreAttuale = valoriMulti[k];
					if(primoValore==-1000){
						primoValore=valoriMulti[k];
					}
				}
			}
			// Samples before the first reading of the channel take its first decoded value.
			for(int k=0;k<valoriMulti.length ;k++){
				if(valoriMulti[k]==-1000)
					valoriMulti[k]=primoValore;
			}
		}
		// A second walk of the same lap data does the averaging. Ordinary channels add the
		// iterator value, while multi and tyre channels add the decoded copy at the same index.
		DanasGenericDataIterator gdi = new DanasGenericDataIterator(l,vt,true);
		int index = 0;
		for (double d : gdi) {
			if(r>0){
				add=1;
			}
			else{
				add=0;
			}
			switch(vt){
				case RPM:
				case SPEED1:
				case SPEED2:
				case ANALOG1:
				case ANALOG2:
				case ANALOG3:
				case ANALOG4:
				case ANALOG5:
				case ANALOG6:
				case ANALOG7:
				case ANALOG8:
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
				case GEARS:
				case R_GEARS:
				case SIM1:
				case SIM2:
				case SLIP:
				case EXT1:
				case EXT2:
				case dEXT1:
				case dEXT2:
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
				case dEXT3:
				case dEXT4:
					val_t+=d;
					numeroElementi++;
					break;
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
					val_t+=valoriMulti[index];
					numeroElementi++;
					break;
				default:System.out.println("Errore creazione blocco per mappa.\nblockCalc(DanasSession s, float val[], ValueType vt, int n)");
					break;
			}
			// Same block boundary rule as blockCalc_Tracciato; the first r blocks hold block+1
			// samples.
			if (cont==block-1+add) {
				val_t = val_t/numeroElementi;
				val[i] = val_t;
				r--;
				val_t=0;
				numeroElementi=0;
				cont = -1;
				i++;
				add=0;
			}
			cont++;
			index++;
		}

	}

	/* FUNZIONE PER ETICHETTE STRING DA DATA STRUCTURE */
	
	
	@Override
	public String toString(){
		// Gives a fixed message when there are no sessions. Otherwise it lists the circuit name,
		// the session count and, for each ValueType, figures read from the global analysis table.
		if(getNSessions()==0)
			return "Data Structure is empty";


		String s = "";
		s+="Circuit name: "+this.getCircuitName()+"\n";
		s+="Number of sessions: "+this.getNSessions()+"\n";

		s+="\nGLOBAL ANALISYS (selected):\n";
		for(ValueType v:ValueType.values()){
			s+= v+"\n"+
			"max: "+ this.getMaxGenericData(v)+" ("+this.getMaxGenericData(v)+")\n"+
			"min: "+ this.getMinGenericData(v)+" ("+this.getMinGenericData(v)+")\n"+
			"average: "+ this.getMinGenericData(v)+" ("+this.getMinGenericData(v)+")\n";
			s+="\n";
		}
		
		return s;
	}


	//------- GESTIONE LAP DI DEFAULT -------

	public void setDefaultLap(DanasLap l){
		// A non-null reference lap gets its time offset reset to 0 and is marked as not
		// translatable. With split alignment set, the main frame realigns the curves. SET_REF_LAP
		// is sent every time, including when clearing with null.
		defaultLap = l;
		if(defaultLap!=null){
			defaultLap.setOffsetTempo(0);
			defaultLap.setTraslabile(false);
		}

		// bisogna aggiornare gli split:
		if(this.getAllienamentoSPlit()!=0){
			getMainFrame().traslaCurve();
		}

		setChange(ChangeType.SET_REF_LAP);
	}

	/**
	 * Clears the reference lap without sending an event and without touching any lap.
	 */
	public void setDefaultLapNull(){
		defaultLap = null;
	}

	// se manca il lap di default, usa il primo giro della prima sessione che ne ha
	public void aggiornaDefaultLap(){
		// Acts only when there is no reference lap. It picks lap 1 of the lowest-ID session that
		// has laps, and does nothing when no session has any.
		if(defaultLap!=null)
			return;

		for(int i=1;i<=getNSessions();i++){
			DanasSession sess = getSession(i);

			if(sess.getNumberOfLaps()!=0){
				setDefaultLap(sess.getLap(1));
				return;
			}
		}
	}

	public DanasLap getDefaultLap(){
		return defaultLap;
	}

	//------- MODIFICA VALORI STRUTTURA -------

	public void refreshSettings(){
		// With the notifier disabled, any setChange(ChangeType) made while the settings refresh is
		// dropped. After re-enabling, a single NEW_SETTINGS event is sent.
		disableNotifier();
		System.out.println("refresh settings, totale sessioni:"+DanasSessions.size());
		for(DanasSession s:DanasSessions){
			System.out.println("sessione id="+s.getSessionID());
			s.getSessionSettings().refreshSettings();
		}	
		enableNotifier();
		setChange(ChangeType.NEW_SETTINGS);
	}

	// aggiorna marce per tutte le sessioni
	public void calculateGears(){
		// Recomputes gears for every session with notifications suppressed, then sends one
		// NEW_SETTINGS event.
		disableNotifier();
		for(DanasSession s:DanasSessions){
			s.calculateGears();
		}
		enableNotifier();
		setChange(ChangeType.NEW_SETTINGS);

	}}
