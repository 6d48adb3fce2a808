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

/**
 * Singleton holding the loaded sessions, lap and split detection from finish-line crossings, and
 * gear simulation. Settings kept in static fields are shared by every caller.
 */
public class DanasDataStructure {

	// variabili globali
	private static int offsetGPS = 1000;
	public static HwDasy4 impostazioni = null;
	public static HwDasy6 impostazioni6 = null;

	public static MainFrame danasFrame = null;

	private static boolean modTraslazione = false;
	private static boolean salvaGiriAutomatici = false;
	private static boolean calcolaSplit = true;
	private static boolean DisabilitaCalcolaSplitAuto = false;
	private static boolean ricalcolaTutto = false;

	private static int[] elencoDistanze;
	private static boolean interpolazioneAttiva = false;
	private static int percentualeApertura = 0;
	private static int allineamentoSplit = 0;

	private static DanasDataStructure instance = null;

	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	private boolean isChanged;
	private ChangeType Change;
	private String ChangeParameter;
	private boolean NotifierEnabled = true;
	
	private boolean sottoCampiona=true;
	
	
	private String[] nomiMulti;
	private boolean singoloDefault=true;
	private boolean confrontaDefault=false;
	private boolean mostraMassimi=false;
	
	private boolean chiudiGiro=false;
	
	private int posizioneTabellaAttuale=0;
	private boolean mostraPosizioniTabella=false;
	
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
	
	DanasLap videoCompareLap=null;
	
	boolean mostraPuntiInfo=false;
	
	
	private Vector<DanasSession> DanasSessions = new Vector<DanasSession>();
	private DanasSession defaultSession = null;
	private DanasLap defaultLap = null;

	private static DanasGenericDataAnalysys gda = new DanasGenericDataAnalysys();

	private double[][] GenericValueAnalisys = new double[ValueType.values().length][3];

	private String DefaultSettingsFile = "./defaultSettings.cfg";

	private String CircuitName;
	private int GPSOffset;
	
	public static DanasDataStructure getInstance() {
		if (instance == null) {
			instance = new DanasDataStructure();
		}
		return instance;
	}

	/*****************************GESTIONE IMPOSTAZIONI************************/
	
	public static int[] getElencoDistanze(){
		return elencoDistanze;
	}
	public static void setElencoDistanze(int[] elenco){
		elencoDistanze=elenco;
	}

	public static void setModTraslazione(boolean trasla){
		modTraslazione=trasla;
	}
	public boolean getModTraslazione(){
		return modTraslazione;
	}

	public static void setAllienamentoSPlit(int split){
		allineamentoSplit=split;
	}
	public int getAllienamentoSPlit(){
		return allineamentoSplit;
	}

	public synchronized int getPercentualeApertura(){
		return percentualeApertura;
	}
	public synchronized void setPercentualeApertura(int valore){
		percentualeApertura=valore;
	}
	public static void setModInterpolazione(boolean interpola){
		interpolazioneAttiva=interpola;
	}
	public static boolean getModInterpolazione(){
		return interpolazioneAttiva;
	}

	public static void setCalcolaSplitAuto(boolean abilita){
		DisabilitaCalcolaSplitAuto=abilita;
	}
	public boolean getCalcolaSplitAuto(){
		return DisabilitaCalcolaSplitAuto;

	}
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
		danasFrame = danas;
	}
	public MainFrame getMainFrame() {
		return danasFrame;
	}	
	
	public Vector<String> getSelectedLapList(){
		Vector<String> elencoGiri= new Vector<String>();
		for(int i=1; i<=getNSessions(); i++){
			DanasSession sess=this.getSession(i);
			if(sess.isSelected()){
				for(int giro=1; giro<=sess.getNumberOfLaps(); giro++){
				if (sess.getLap(giro).getSelected()){
					// Names have the form Lap-<sessionID>-<lapID>, taken only from laps of
					// selected sessions.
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
	 * The notifier is enabled first so the REMOVE_DATA change below is not dropped.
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

	public void setVideoCompareLap(DanasLap lap){
		videoCompareLap=lap;

		// Requires setMainFrame to have been called first.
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
	 * Preferences 1..7 fill cambio[0..6] and 10..16 fill cambioSim[0..6]. The pairs 23/24 through
	 * 33/34 give the rpm limits for gears 1..6, and index 0 of those arrays stays null.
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
		
		// Only a value of exactly 1 selects the current gear as the starting point; anything else
		// uses the previous gear.
		if(DanasPreferences.getPreferenzeSimulazioni(22)==1){
			usaOld=true;
		}else{
			usaOld=false;
		}
		
	}

	/**
	 * Converts engine rpm in the real gear to simulated rpm for each simulated gear 1..6, leaving
	 * index 0 null. With rpm 10000, rappValue 2, cambio[0] 2.5, cambio[marcia] 2, rappSimValue 2,
	 * cambioSim[0] 2.5 and cambioSim[i] 1.5 the result is 10000/2/2.5/2*2*2.5*1.5 = 7500.
	 * calcolaParametriSimulazione must run first or the arrays hold nulls.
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

	
	
	public Double[] getValoriSimulati(double _rpm, double _tps, int _gear, int gearPrecedente){

		Double[] out = new Double[2];
		Double tps = _tps;
		int gear = _gear;
		Double rpm = _rpm;
		

		Double rpmSim = 0.0;
		int gearSim=1;

		// Clamped to 1..6 because only those indexes of the simulated and limit arrays are filled.
		if(gear<1){
			gear=1;
		}
		if(gear>6){
			gear=6;
		}

		Double x[]= getMarceSimulate(gear, rpm);

		if(usaOld){
			gearSim=gear;
		}else{
			gearSim=gearPrecedente;
		}

		rpmSim=x[gearSim];

		// On an exception the message is printed and the rpm and gear computed so far are
		// returned.
		try{
			if(x[gearSim]>=massimiRpm[gearSim] || x[gearSim]<=minimiRpm[gearSim]){
				// Under acceleration the lowest gear whose simulated rpm does not exceed its
				// maximum is taken. If none qualifies, the starting gear and rpm are kept.
				if(tps>sogliaTps){
					//tps sopra soglia: prendo la prima marcia entro il massimo di giri

					for (int m=1;m<7;m++){
						if(x[m]<=massimiRpm[m]){
							gearSim=m;
							rpmSim=x[m];
							break;
						}
					}
				}else{
					//tps sotto soglia: sono in decelerazione
					rpmSim=x[gearSim];
					// Lengthening searches upward from the current gear. The shortening check that
					// follows sees the gear chosen here.
					if(x[gearSim]>=massimiRpm[gearSim]){

						//devo allungare la marcia
						for (int m=gearSim;m<7;m++){
							if(x[m]<=massimiRpm[m]){
								gearSim=m;
								rpmSim=x[m];
								break;
							}
						}

					}
					if((x[gearSim]<=minimiRpm[gearSim]) && gearSim>1){
						//devo accorciare la marcia
						for (int m=gearSim-1;m>=1;m--){
							// A lower gear is accepted only when its rpm stays below the minimum
							// of the gear above it.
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
			ex.printStackTrace();
			System.out.println("Errore calcolo marce simulate");			
		}


		out[0]=rpmSim;
		out[1]=(double)gearSim;

		return out;
	}
	
	/**
	 * Parameters are read again on every enable, so preference changes take effect after switching
	 * the simulation on.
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
		if (NotifierEnabled == false) {
			return;
		}
		isChanged = true;
		Change = c;
		ChangeParameter = "";
		notifyStateChanged();
	}

	/**
	 * Returns the first point of the first session that has GPS data, or null.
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
	 * Sessions are numbered from 1, so the loop covers only sessions after startingSession; 0
	 * rebuilds laps for every session. It stops at the first null session.
	 */
	public void calcolaGiri(double latitudine, double longitudine, double dimensioneTraguardo, long verso, int startingSession) {
		Vector<Double> elencoTempi = new Vector<Double>();
		boolean aggiuntoDefaultLap = false;
		if (this.getDefaultLap() != null) {
			aggiuntoDefaultLap = true;
		}
		if (startingSession >= this.getNSessions()) {
			return;
		}
		// creo i giri

		for (int j = startingSession + 1; j <= this.getNSessions(); j++) {
			DanasSession sess = this.getSession(j);
			if (sess == null) {
				return;
			}
			
			elencoTempi = calcolaAttraversamenti(latitudine, longitudine, dimensioneTraguardo, verso, j);
			// Appending the last GPS timestamp closes the final partial lap; it needs at least two
			// points.
			if(chiudiGiro){
				if(sess.getAllGpsData().size()>1 ){
					elencoTempi.add(sess.getAllGpsData().get(sess.getAllGpsData().size()-1).getTelemetry_time());
				}
			}			

			sess.removeLaps();
			sess.createLapsNew(elencoTempi, false);
			// The default lap is set only when none existed, to the first lap of the first session
			// that produced laps.
			if (aggiuntoDefaultLap == false && sess.getNumberOfLaps() != 0) {
				this.setDefaultLap(sess.getLaps().elementAt(0));
				aggiuntoDefaultLap = true;
			}
		}

	}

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
			// Input times are relative to the session start, so 65.2 with a start time of 1000
			// becomes 1065.2.
			elencoTempiOffset.add(elencoTempi.get(i) + sess.getStartTelemetryTime());
		}
		sess.createLapsNew(elencoTempiOffset, false);

		if (aggiuntoDefaultLap == false && sess.getNumberOfLaps() != 0) {
			this.setDefaultLap(sess.getLaps().elementAt(0));
			aggiuntoDefaultLap = true;
		}

	}
	
	/**
	 * Returns the heading of the first crossing made at or above the minimum speed, or -1 if none
	 * is found. The speed limit is velocitaMinima divided by 1.85, so 37 becomes 20.
	 */
	public double calcolaVersoAutomatico(double latitudine, double longitudine, double dimensioneTraguardo,
			int velocitaMinima, int numeroSessione) {
		double verso = 0d;
		double vel = 0d;
		vel = velocitaMinima / 1.85;
		DanasSession sess = getSession(numeroSessione);
		List<DanasGPSData> elencoPunti = sess.getAllGpsData();
		for (int i = 0; i < elencoPunti.size(); i++) {
			if (elencoPunti.get(i).getSpeed() < vel) {
				continue;
			}
			if (i + 1 >= elencoPunti.size()) {
				continue;
			}

			// provo prima tra due punti consecutivi, poi saltando un punto
			if (traguardoAttraversato(elencoPunti.get(i), elencoPunti.get(i + 1), latitudine, longitudine,
					dimensioneTraguardo, -1)) {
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

	/**
	 * atan2 gives -180..180 degrees; adding 360 and taking the remainder maps it to 0..360, so -90
	 * becomes 270.
	 */
	public double calcolaVerso(DanasGPSData start, DanasGPSData stop) {
		// legge l'angolo tra i due punti e lo restituisce in gradi tra 0 e 360
		// (0 est, 90 nord)
		double y = stop.getLat() - start.getLat();
		double x = Mappa2D.convertiX(stop.getLon(), stop.getLat()) - Mappa2D.convertiX(start.getLon(), start.getLat());
		double angolo = 360 + (180 / 3.14) * Math.atan2(y, x);
		angolo = angolo % 360;
		return angolo;

	}
	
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
	
	public void ricalcolaValoriGiri() {
		// When split calculation is off, neither the views nor the listeners are notified.
		if (!calcolaSplit) {
			return;
		}
		System.out.println ("refresh all table 1");
		TableWindow.refreshAll();
		SessionViewer.refreshAll();
		setChange(ChangeType.SET_GOAL);
	}
	
	public void aggiornaOffset() {
		
		// Distances are recalculated from session 0 before the views are refreshed.
		calcolaSpaziPercorsiSessioni(0);
		System.out.println ("refresh all table 2");
		TableWindow.refreshAll();
		SessionViewer.refreshAll();
		
		setChange(ChangeType.REFRESH_ALL);
	}
	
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

					// Each call appends exactly one entry per lap: the first crossing strictly
					// inside the lap, or null when there is none.
					for (int t = 0; t < elencoTempi.size(); t++) {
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
		if (numeroSessione > this.getNSessions() || numeroSessione <= 0) {
			// Out-of-range session numbers give null, not an empty vector; an empty vector means
			// no crossing was found.
			return null;
		}
		DanasSession sess = this.getSession(numeroSessione);
		List<DanasGPSData> elencoPunti = sess.getAllGpsData();
		DanasGPSData PuntoGps1;
		DanasGPSData PuntoGps2;

		// Each crossing is tested between consecutive points, then over a gap of one point. The
		// last point is never used as the second point of a pair.
		for (int i = 2; i < elencoPunti.size(); i++) {
			if (i + 1 >= elencoPunti.size()) {
				continue;
			}
			PuntoGps1 = elencoPunti.get(i - 1);
			PuntoGps2 = elencoPunti.get(i);

			// cerco un traguardo tra due punti
			if (traguardoAttraversato(PuntoGps1, PuntoGps2, latitudine, longitudine, dimensioneTraguardo, verso)) {
				elencoTempi.add(calcolaTempo(PuntoGps1, PuntoGps2, latitudine, longitudine, dimensioneTraguardo, verso));
				// Together with the loop increment this skips three points past a found crossing,
				// so one passage is not counted twice.
				i = i + 2;
			} else if (i + 2 < elencoPunti.size()) {
				// controllo la tratta saltando un punto
				PuntoGps1 = elencoPunti.get(i - 2);
				if (traguardoAttraversato(PuntoGps1, PuntoGps2, latitudine, longitudine, dimensioneTraguardo, verso)) {
					elencoTempi
							.add(calcolaTempo(PuntoGps1, PuntoGps2, latitudine, longitudine, dimensioneTraguardo, verso));
					i = i + 3;
				}

			}
		}
		System.out.println("tempi="+elencoTempi);
		return elencoTempi;
	}
	
	public void removeAllLaps() {
		for (int j = 1; j <= this.getNSessions(); j++) {
			DanasSession sess = this.getSession(j);
			sess.removeLaps();
		}
		System.out.println ("refresh all table 3");
		TableWindow.refreshAll();
		SessionViewer.refreshAll();
		// Clearing the default lap lets the next lap calculation choose a new one.
		setDefaultLap(null);
		setChange(ChangeType.SET_GOAL);
	}
	
}
