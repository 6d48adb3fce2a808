package i2m.DataStructure.danasDataStructure;
import i2m.mappa.Mappa2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class	DanasDataStructure{

	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();											// Lista contenente i listeners
	private boolean isChanged;
	private DanasDataStructureConstants.ChangeType Change;
	private String ChangeParameter;
	private boolean NotifierEnabled = true;
	private Vector<DanasSession> DanasSessions = new Vector<DanasSession>();												// Vector contenente le sessioni
	private DanasSession defaultSession = null;
	/**
	 * Static, so every DanasDataStructure shares this analyser, and stop() affects all of them.
	 */
	private static DanasGenericDataAnalysys gda = new DanasGenericDataAnalysys();
	/**
	 * Row index is ValueType.ordinal(); columns are 0 max, 1 min, 2 average, as read by the
	 * getters below.
	 */
	private double[][] GenericValueAnalisys = new double[DanasDataStructureConstants.ValueType.values().length][3];		// per ogni ValueType contiene umax, umin e umed
	
	private String				DefaultSettingsFile = "./defaultSettings.cfg";
	
	private String				CircuitName;
	private int					GPSOffset;

	/*
	 * Funzione che restituisce vero se il segmento tra GPSData1 e GPSData2 attraversa il traguardo
	 * centrato in (lat,lon) entro la distanza sogliaLatLon (e, se theta!=-1, con direzione compatibile con theta)
	 */
	
	public boolean traguardoAttraversato(DanasGPSData gpsData1,DanasGPSData gpsData2,double lat,double lon,double sogliaLatLon,long theta){
		
		//converto le coordinate in modo tale che ora i punti siano nel piano cartesiano con origine nel traguardo
		double A,xa,ya,xb,yb;
		// y is the raw latitude difference, while x is the difference of Mappa2D.convertiX values
		// for both the point and the finish.
		ya = gpsData1.getLat()-lat;
		xa = Mappa2D.convertiX(gpsData1.getLon(), gpsData1.getLat())-Mappa2D.convertiX(lon, lat);
		yb = gpsData2.getLat()-lat;
		xb = Mappa2D.convertiX(gpsData2.getLon(), gpsData2.getLat())-Mappa2D.convertiX(lon, lat);

		if(theta!=-1){
			// Degrees of the direction from point 1 to point 2; adding 360 and taking the
			// remainder maps it into [0,360).
			double angolo=360+(180/3.14)*Math.atan2(yb-ya, xb-xa);
			angolo=angolo%360;
			double deltaAngolo=Math.abs(angolo-theta);
			// Directions within 45 degrees of theta pass, including across the wrap: theta 10 and
			// angolo 350 give deltaAngolo 340, which is above 315 and accepted. theta -1 skips
			// this check.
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
			// A is the cross product of A and B. (x0,y0) is the foot of the perpendicular from the
			// origin onto line AB.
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
	 * Expects two distinct points, which traguardoAttraversato guarantees when it returns true.
	 * With identical points E is zero.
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
			deltaTempo=(gpsData2.getTelemetry_time()-gpsData1.getTelemetry_time())*Math.abs(y0-ya)/Math.abs(yb-ya);
			}
		else{
			deltaTempo=(gpsData2.getTelemetry_time()-gpsData1.getTelemetry_time())*Math.abs(x0-xa)/Math.abs(xb-xa);
		}
		return (gpsData1.getTelemetry_time()+deltaTempo);


	}

	public void setChange(DanasDataStructureConstants.ChangeType c, String cp){
		isChanged=true;
		this.Change=c;
		// A null parameter is stored as an empty string, so listeners never read null here.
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
	 * Listeners run while the list lock is held by this thread, so a listener that adds or removes
	 * a listener inside stateChanged changes the list mid-iteration. When notifications are
	 * disabled, isChanged stays true.
	 */
	private void notifyStateChanged(){
		if(!NotifierEnabled) return;
		javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(this);
		synchronized(listeners){
			javax.swing.event.ChangeListener l;
			for(Iterator<ChangeListener> i = listeners.iterator(); i.hasNext();){
				l = (javax.swing.event.ChangeListener)i.next();
				l.stateChanged(e);
			}
		}
		isChanged=false;
	}
	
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
	
	public void addSession(DanasSession newSession){
		this.DanasSessions.add(newSession);
		this.setChange(DanasDataStructureConstants.ChangeType.NEW_DATA);
	}
	
	public void removeSession(int sessionID){
		// The shared analyser is stopped before the session list changes.
		gda.stop();
		for(int i=0;i<this.DanasSessions.size();i++){
			if(this.DanasSessions.get(i).getSessionID()==sessionID) this.DanasSessions.removeElementAt(i);
		}
		// Remaining sessions are renumbered 1..n and renamed "SessionN", so an ID taken before the
		// removal may now point to a different session.
		for(int i=0;i<this.DanasSessions.size();i++){
			this.DanasSessions.get(i).setSessionID(i+1);
			this.DanasSessions.get(i).getSessionSettings().setSessionID(i+1);
			this.DanasSessions.get(i).setSessionName("Session"+(i+1));
		}	
	}
	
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
	public void removeSession(String sessionName){
		gda.stop();
		// Here the remaining sessions keep their IDs and names.
		for(int i=0;i<this.DanasSessions.size();i++){
			if(this.DanasSessions.get(i).getSessionName().equals(sessionName)) this.DanasSessions.removeElementAt(i);
		}
	}
	
	public void removeAllSessions(){
		gda.stop();
		// The default lap is cleared before the sessions it may belong to are removed.
		this.setDefaultLapNull();
		this.DanasSessions.clear();
		this.setChange(DanasDataStructureConstants.ChangeType.REMOVE_DATA);
	}
	
	private void removeAllSessions2(){
		this.setDefaultLap(null);
		this.DanasSessions.clear();
	}
	
	public int getNSessions(){
		return this.DanasSessions.size();
	}
	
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
		// Only selected sessions are scanned, and east and west are compared on projected x rather
		// than raw longitude. The array order is north, east, south, west, and all four are null
		// when no selected session has points.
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
	 * ALL takes the shortest lap over every session; SELECTED ignores unselected sessions. Any
	 * other flag returns null.
	 */
	public DanasLap getBestLap(DanasDataStructureConstants.SelectionFlag f){
		DanasLap d = null;
		if(f.equals(DanasDataStructureConstants.SelectionFlag.ALL)){
			for(DanasSession ds:this.getSessions()){
				if(d==null){
					d=ds.getBestLap(f);
				}
				else{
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
	
	
	public double getIdealTime(DanasDataStructureConstants.SelectionFlag f){
		DanasLap lap = this.getBestLap(f);double ideal=0;
		// No best lap gives 0, and a lap with no splits gives its own duration. Otherwise the best
		// time of each split, across laps, is summed.
		if(lap==null) return 0;
		int numSplit=lap.getNSplit();
		if(numSplit==0) return lap.getDuration();
		for(int i=1;i<=numSplit;i++){
			ideal=ideal+this.getBestLapSplit(i, f).getSplitTime(i)*10;
		}
		return ideal;		
	}
	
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
					if(d!=null && ds.getBestLap(f)!=null && ds.getBestLapSplit(numeroSplit,f).getSplitTime(numeroSplit)<d.getSplitTime(numeroSplit) && ds.isSelected()){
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
			// With no counted laps this is 0.0/0, which gives NaN rather than an exception.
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
		// Returned only for flags other than SELECTED and ALL.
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
	
	public double[][] getGenericValueAnalisys() {
		return GenericValueAnalisys;
	}

	/**
	 * Stores the passed array itself, and getGenericValueAnalisys hands out the same array, so
	 * changes made by either caller are seen by both.
	 */
	public void setGenericValueAnalisys(double[][] genericValueAnalisys) {
		GenericValueAnalisys = genericValueAnalisys;
	}
	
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


}
