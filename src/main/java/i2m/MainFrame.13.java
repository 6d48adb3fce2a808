package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Dialog.FilterDialog;
import i2m.Dialog.GearDialog;
import i2m.Dialog.MathDialog;
import i2m.Dialog.OffsetDialog;
import i2m.Dialog.RitardoVideo;
import i2m.mappa.Mappa2D;
import i2m.mappa.PuntoTraguardo;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.StringTokenizer;
import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener, KeyListener, ChangeListener, AncestorListener, PropertyChangeListener {

	JCheckBoxMenuItem cbMenuAbilitaSplit, cbALarmWater, cbAlarmBattery;
	JMenuItem alarm1Item,alarm2Item, mostraAllarmeItem;
	private Thread allarmiMonitorThread, testAlarmThread,precalcoloMonitorThread,  precalcoloThread ;
	private boolean testAllarmiInCorso=false;
	private boolean precalcoloInCorso=false;
	private boolean selected;
	private int percentualeTest=0;
	private int percentualePrecalcolo=0;
	private int sessIniziale, sessFinale;
	Mappa2D mappaGPS;

	/** 
	 * Controllo allarmi
	 */
	public void controllaAllarmi(int sessInizio, int sessFine, boolean selected) {
		System.out.println("Inizio controllo Allarmi");
		long inizio=System.currentTimeMillis();
		boolean error = false;
		boolean alarmWater = false;
		boolean alarmBattery = false;
		boolean alarm1=false;
		boolean alarm2=false;
		boolean allarmeCombinato=false;
		DanasSession sess;
		double tempoDato;
		double valore1,valore2;
		boolean maggiore1,maggiore2,maggiore3,maggiore4;
		boolean testAlarm1, testAlarm2, useBothAlarms, validCHallarm1, validCHallarm2, validCHallarm3, validCHallarm4;
		boolean testWater = cbALarmWater.isSelected();
		boolean testBattery = cbAlarmBattery.isSelected();
		testAlarm1=alarm1Item.isSelected();
		testAlarm2=alarm2Item.isSelected();
		
		double limitWater = DanasPreferences.getPrefAllarmeAcqua();
		double limitBattery = DanasPreferences.getPrefAllarmeBatteria();
		int numeroTotalePunti=0;
		int numeroPuntiEsaminati=0;
		boolean alarm1Temp, alarm2Temp;
		boolean allarmeWaterInCorso=false;
		double tempoAllarmeWater=0;
		boolean allarmeBatteryInCorso=false;
		double tempoAllarmeBattery=0;
		boolean allarme1InCorso=false;		
		double tempoAllarme1=0;
		boolean allarme2InCorso=false;		
		double tempoAllarme2=0;		
		double tempoAllarme=0;		
		boolean parziale1, parziale2;
		//carica configurazione allarmi		
		DanasDataStructureConstants.ValueType canale1=MeasuresUtil.getValueType(DanasPreferences.getPrefCanaleAllarme(0));
		DanasDataStructureConstants.ValueType canale2=MeasuresUtil.getValueType(DanasPreferences.getPrefCanaleAllarme(1));
		DanasDataStructureConstants.ValueType canale3=MeasuresUtil.getValueType(DanasPreferences.getPrefCanaleAllarme(2));
		DanasDataStructureConstants.ValueType canale4=MeasuresUtil.getValueType(DanasPreferences.getPrefCanaleAllarme(3));
				
		// A channel index above 0 means configured. 0 disables that channel.
		if(DanasPreferences.getPrefCanaleAllarme(0)>0)
			validCHallarm1=true; else validCHallarm1=false;
		if(DanasPreferences.getPrefCanaleAllarme(1)>0)
			validCHallarm2=true; else validCHallarm2=false;
		if(DanasPreferences.getPrefCanaleAllarme(2)>0)
			validCHallarm3=true; else validCHallarm3=false;
		if(DanasPreferences.getPrefCanaleAllarme(3)>0)
			validCHallarm4=true; else validCHallarm4=false;
		 
		double soglia1=DanasPreferences.getPrefValoreAllarme(0);
		double soglia2=DanasPreferences.getPrefValoreAllarme(1);
		double soglia3=DanasPreferences.getPrefValoreAllarme(2);
		double soglia4=DanasPreferences.getPrefValoreAllarme(3);
		
		
		useBothAlarms=DanasPreferences.getPrefAndAllarmi();			
		
		// Direction 0 means alarm above the threshold. Any other value means below.
		if(DanasPreferences.getPrefVersoAllarme(0)==0)
			maggiore1=true; else maggiore1=false;
		if(DanasPreferences.getPrefVersoAllarme(1)==0)
			maggiore2=true; else maggiore2=false;
		if(DanasPreferences.getPrefVersoAllarme(2)==0)
			maggiore3=true; else maggiore3=false;
		if(DanasPreferences.getPrefVersoAllarme(3)==0)
			maggiore4=true; else maggiore4=false;
		tempoAllarme=DanasPreferences.getTempoAllarme();	
		
		// Combined mode makes sense only when both tests are enabled. Otherwise each test reports
		// alone.
		if(testAlarm1==false || testAlarm2==false)
			useBothAlarms=false;
		// This flag is set before counting, so a cancel from another thread can stop either loop.
		testAllarmiInCorso=true;
		System.out.println("Fine caricamento preferenze:"+(System.currentTimeMillis()-inizio));

	
		//verifica numero di punti totali
		for (int i = sessInizio; i <= sessFine; i++) {
			sess = DanasDataStructure.getInstance().getSession(i);			
			if (sess.isSelected() || selected==false)
				numeroTotalePunti+=sess.getAllValueData().size();		
		}	
		System.out.println("Fine valutazione punti:"+(System.currentTimeMillis()-inizio));
		
		//per ogni sessione controlla i dati
		for (int i = sessInizio; i <= sessFine; i++) {
			// Persistence timers restart in every session, so a condition cannot span two
			// sessions.
			allarmeWaterInCorso=false;
			tempoAllarmeWater=0;
			allarmeBatteryInCorso=false;
			tempoAllarmeBattery=0;
			allarme1InCorso=false;		
			tempoAllarme1=0;
			allarme2InCorso=false;		
			tempoAllarme2=0;	
			sess = DanasDataStructure.getInstance().getSession(i);
			
			// Sessions need at least 22 samples, since the scan skips 10 at each end.
			if(sess.getAllValueData().size()<22)
				return;
			List<DanasValueData> elementi=sess.getAllValueData();			
			if (sess.isSelected() || selected==false){
				if (testAllarmiInCorso==false ){
					break;
				}
				
				//per ogni dato verifica gli allarmi
				for (int index = 10; index < elementi.size()-10 && testAllarmiInCorso; index++) {				
					DanasValueData val=elementi.get(index);
					// Samples below 1000 RPM count as a stopped bike and skip every check,
					// including the progress count.
					if(MeasuresUtil.GenericDataConverter(val.getRPM(), DanasDataStructureConstants.ValueType.RPM,i)<1000){		//RPM < 1000 e quindi la moto è ferma
						continue;
					}
					
					//allarme acqua
					if (testWater){
						if(sess.getDato(DanasDataStructureConstants.ValueType.MULTI, index)>limitWater ){
							tempoDato=elementi.get(index).getTelemetryTime();								
							if(allarmeWaterInCorso==true){
								//devo vedere se c'è abbastanza tempo sopra il limite
								if(tempoDato-tempoAllarmeWater>=tempoAllarme)
									alarmWater=true;
							}
							else{
								tempoAllarmeWater=tempoDato;
								allarmeWaterInCorso=true;
							}						
						}
						else{
							allarmeWaterInCorso=false;
						}						
					}
					//allarme batteria
					if (testBattery){
						if(sess.getDato(DanasDataStructureConstants.ValueType.MULTI3, index)<limitBattery ){
							tempoDato=elementi.get(index).getTelemetryTime();								
							if(allarmeBatteryInCorso==true){
								//devo vedere se c'è abbastanza tempo sotto il limite
								if(tempoDato-tempoAllarmeBattery>=tempoAllarme)
									alarmBattery=true;
							}
							else{
								tempoAllarmeBattery=tempoDato;
								allarmeBatteryInCorso=true;
							}						
						}
						else{
							allarmeBatteryInCorso=false;
						}						
					}	
					
					alarm1Temp=false;
					alarm2Temp=false;
					if (testAlarm1){
						parziale1=false;
						// parziale2 starts true, so without a second channel the first channel
						// alone decides. Without a first channel, parziale1 stays false and the
						// test never fires.
						parziale2=true;
						if(validCHallarm1){
							valore1=sess.getDato(canale1, index);
							if(maggiore1){
								// Comparisons are strict, so a value equal to the threshold never
								// triggers.
								if(valore1>soglia1)
									parziale1=true;
							}
							else{
								//inferiore
								if(valore1<soglia1)
									parziale1=true;
							}				
							
							
							//verifico il canale2 se richiesto dall'utente
							if(validCHallarm2){
								// The second channel is read only when the first already matches.
								if(parziale1){
									valore2=sess.getDato(canale2, index);
									if(maggiore2){
										if(valore2>soglia2)
											parziale2=true;
										else
											parziale2=false;
									}
									else{
										//inferiore
										if(valore2<soglia2)
											parziale2=true;
										else
											parziale2=false;
									}
								}
							}			
						}
						//verifico in generale se allarme è scattato
						if(parziale1==true && parziale2==true ){
							tempoDato=elementi.get(index).getTelemetryTime();								
							if(allarme1InCorso==true){
								//devo vedere se c'è abbastanza tempo oltre il limite
								if(tempoDato-tempoAllarme1>=tempoAllarme){
									alarm1=true;	
									alarm1Temp=true;
								}
							}
							else{
								tempoAllarme1=tempoDato;
								allarme1InCorso=true;
								// When tempoAllarme is 0, tests 1 and 2 fire on the very first
								// qualifying sample. Water and battery still need a second sample.
								if(tempoAllarme==0){
									alarm1=true;	
									alarm1Temp=true;
								}
							}						
						}
						else{
							allarme1InCorso=false;
						}	
					}
					if (testAlarm2){
						parziale1=false;
						parziale2=true;
						if(validCHallarm3){
							valore1=sess.getDato(canale3, index);
							if(maggiore3){
								if(valore1>soglia3)
									parziale1=true;
							}
							else{
								//inferiore
								if(valore1<soglia3)
									parziale1=true;
							}						
							
							//verifico il canale4 se richiesto dall'utente
							if(validCHallarm4){
								if(parziale1){
									valore2=sess.getDato(canale4, index);
									if(maggiore4){
										if(valore2>soglia4)
											parziale2=true;
										else
											parziale2=false;
									}
									else{
										//inferiore
										if(valore2<soglia4)
											parziale2=true;
										else
											parziale2=false;
									}
								}
							}
						}
						//verifico in generale se allarme è scattato
						if(parziale1==true && parziale2==true ){
							tempoDato=elementi.get(index).getTelemetryTime();	
							if(allarme2InCorso==true){
								//devo vedere se c'è abbastanza tempo oltre il limite
								if(tempoDato-tempoAllarme2>=tempoAllarme){
									alarm2=true;
									alarm2Temp=true;
								}
							}
							else{
								tempoAllarme2=tempoDato;
								allarme2InCorso=true;
								if(tempoAllarme==0){
									alarm2=true;
									alarm2Temp=true;
								}
							}					
						}
						else{
							allarme2InCorso=false;
						}	
					}	
					
					// The combined alarm needs both tests to be satisfied on the same sample.
					if(alarm1Temp==true && alarm2Temp==true){
						allarmeCombinato=true;
					}
					numeroPuntiEsaminati+=1;
					// numeroTotalePunti also counts edge samples and RPM-skipped samples, which
					// never reach this line, so the value stays below 100 until it is set after
					// the loops.
					percentualeTest=numeroPuntiEsaminati*100/numeroTotalePunti;	
				}//end for punto dato
			}
		}//end for sessioni	
		percentualeTest=100;
		if(alarmWater 	==true 
			|| alarmBattery ==true 
			|| (alarm2 &&(useBothAlarms==false)) 
			|| (alarm1 &&(useBothAlarms==false))
			|| (allarmeCombinato && useBothAlarms))			{
			error = true;			
			System.out.println("errore si");
		}
		else{
			System.out.println("errore no");
		}
		
		// In combined mode only the combined message is shown. Otherwise the combined flag is
		// dropped so it cannot add a line.
		if(useBothAlarms==false)
			allarmeCombinato=false;
		if(useBothAlarms==true){
			alarm1=false;
			alarm2=false;
		}

		if (error == true) {
			String line = "";
			if (alarmWater) {
				line += Language.string("- ATTENZIONE acqua    sopra il limite    \n");
			}
			if (alarmBattery) {
				line += Language.string("- ATTENZIONE batteria sotto il limite   \n");
			}
			if (alarm1) {
				line += Language.string("- ATTENZIONE test ")+DanasPreferences.getPrefNomeAllarme(0)+Language.string(" non superato   \n");
			}
			if (alarm2) {
				line += Language.string("- ATTENZIONE test ")+DanasPreferences.getPrefNomeAllarme(1)+Language.string(" non superato   \n");
			}
			if (allarmeCombinato) {
				line += Language.string("- ATTENZIONE test allarmi combinati non superato   \n");
			}
			JOptionPane.showMessageDialog(this,
					Language.string("Esito test: \n") + line, "Error",
					JOptionPane.ERROR_MESSAGE);

		} else if (testAllarmiInCorso==true && mostraAllarmeItem.isSelected()==false) {
			JOptionPane.showMessageDialog(this,
					Language.string("Test superato"), "Info",
					JOptionPane.INFORMATION_MESSAGE);
		}
		// Clearing the flag and the thread reference marks the test as finished for the monitor.
		testAlarmThread=null;
		testAllarmiInCorso=false;
	}
	
	/** 
	 * Precalcolo canali matematici
	 */
	public void precalcola(int sessInizio, int sessFine) {
		System.out.println("Inizio precalcolo canali matematici");
		precalcoloInCorso=true;
		// A single session gives 0 here. It is forced to 1 so the percentage division cannot
		// divide by zero.
		int calcolitotali=(sessFine-sessInizio)*10;
		if(calcolitotali==0)
			calcolitotali=1;
		DanasSession sess;
		int calcoliAttuali=0;	

		//per ogni sessione fai i calcoli
		for (int i = sessInizio; i <= sessFine; i++) {
			sess = DanasDataStructure.getInstance().getSession(i);
			// Cancellation is checked before each math channel, so a cancel takes effect after at
			// most one verificaCanaleMatematico call.
			if (precalcoloInCorso==false ){
				break;
			}
			sess.verificaCanaleMatematico(DanasDataStructureConstants.ValueType.MATH_1);
			calcoliAttuali+=1;
			percentualePrecalcolo=calcoliAttuali*100/calcolitotali;
			if (precalcoloInCorso==false ){
				break;
			}
			sess.verificaCanaleMatematico(DanasDataStructureConstants.ValueType.MATH_2);
			calcoliAttuali+=1;
			percentualePrecalcolo=calcoliAttuali*100/calcolitotali;
			if (precalcoloInCorso==false ){
				break;
			}
			sess.verificaCanaleMatematico(DanasDataStructureConstants.ValueType.MATH_3);
			calcoliAttuali+=1;
			percentualePrecalcolo=calcoliAttuali*100/calcolitotali;
			if (precalcoloInCorso==false ){
				break;
			}
			sess.verificaCanaleMatematico(DanasDataStructureConstants.ValueType.MATH_4);
			calcoliAttuali+=1;
			percentualePrecalcolo=calcoliAttuali*100/calcolitotali;
			if (precalcoloInCorso==false ){
				break;
			}
			sess.verificaCanaleMatematico(DanasDataStructureConstants.ValueType.MATH_5);
			calcoliAttuali+=1;
			percentualePrecalcolo=calcoliAttuali*100/calcolitotali;
			if (precalcoloInCorso==false ){
				break;
			}
			sess.verificaCanaleMatematico(DanasDataStructureConstants.ValueType.MATH_6);
			calcoliAttuali+=1;
			percentualePrecalcolo=calcoliAttuali*100/calcolitotali;
			if (precalcoloInCorso==false ){
				break;
			}
			sess.verificaCanaleMatematico(DanasDataStructureConstants.ValueType.MATH_7);
			calcoliAttuali+=1;
			percentualePrecalcolo=calcoliAttuali*100/calcolitotali;
			if (precalcoloInCorso==false ){
				break;
			}
			sess.verificaCanaleMatematico(DanasDataStructureConstants.ValueType.MATH_8);
			calcoliAttuali+=1;
			percentualePrecalcolo=calcoliAttuali*100/calcolitotali;
			if (precalcoloInCorso==false ){
				break;
			}
			sess.verificaCanaleMatematico(DanasDataStructureConstants.ValueType.MATH_9);
			calcoliAttuali+=1;
			percentualePrecalcolo=calcoliAttuali*100/calcolitotali;
			if (precalcoloInCorso==false ){
				break;
			}
			sess.verificaCanaleMatematico(DanasDataStructureConstants.ValueType.MATH_10);
			calcoliAttuali+=1;
			percentualePrecalcolo=calcoliAttuali*100/calcolitotali;	
		}
		if( precalcoloInCorso==false ){
			System.out.println("precalcolo annullato, percentuale fatta:"+percentualePrecalcolo);
		}
		// Forced to 100 even after a cancel, so the monitor sees completion.
		percentualePrecalcolo=100;
		precalcoloThread=null;
		precalcoloInCorso=false;
	}
	
	
	/**
	 * The range and selection go into fields. The worker reads them only when it runs, so a second
	 * call before it starts changes its range. Both threads are daemons and do not keep the JVM
	 * alive.
	 */
	public void eseguiTestAllarmi(int sessioneIniziale, int sessioneFinale, boolean selezionate) {
		this.selected=selezionate;
		this.sessIniziale=sessioneIniziale;
		this.sessFinale=sessioneFinale;
		percentualeTest=0;	
		//thread che aggiorna dialogo di esecuzione
		allarmiMonitorThread = new Thread() {
			@Override
			public void run() {
				monitorAllarmi();
			}
		};
		allarmiMonitorThread.setDaemon(true);
		allarmiMonitorThread.start();		
		
		//thread che effettua controllo allarmi
		testAlarmThread = new Thread() {
			@Override
			public void run() {					
				controllaAllarmi(sessIniziale, sessFinale, selected);	
			}
		};
		testAlarmThread.setDaemon(true);
		testAlarmThread.start();
	}
	
	
	public void precalcolaMatematici(int sessioneIniziale, int sessioneFinale) {
		this.sessIniziale=sessioneIniziale;
		this.sessFinale=sessioneFinale;
		percentualeTest=0;	
		//thread che aggiorna dialogo di esecuzione
		precalcoloMonitorThread = new Thread() {
			@Override
			public void run() {
				monitorPrecalcolo();
			}
		};
		precalcoloMonitorThread.setDaemon(true);
		precalcoloMonitorThread.start();		
		
		//thread che effettua il precalcolo
		precalcoloThread = new Thread() {
			@Override
			public void run() {					
				precalcola(sessIniziale, sessFinale);	
			}
		};
		precalcoloThread.setDaemon(true);
		precalcoloThread.start();		
	}
		
	
	
	/** 
	 * Ricalcola giri e split dai dati GPS
	 */
	public void calcolaNuoviGiri(int startingSession) {
		// The frame stays disabled while laps and splits are recomputed, so no input arrives
		// mid-calculation.
		setEnabled(false); 
		if(mappaGPS.esisteTraguardo()){
			// Point 0 is the finish line. Points 1 to getNSplit() are the split lines.
			PuntoTraguardo p=mappaGPS.getPuntoTraguardo(0);
			double x0=p.getX();
			double y0=p.getY();
			long verso=p.getVerso();
				
			DanasDataStructure.getInstance().calcolaGiri(y0, 
					Mappa2D.GeometricaToLatitudine(x0,y0), 
					Mappa2D.dimensioneTraguardo, verso, startingSession);
		}
		int numeroSplit=mappaGPS.getNSplit();	
		for(int i=1;i<=numeroSplit;i++){
			PuntoTraguardo p=mappaGPS.getPuntoTraguardo(i);
			double x0=p.getX();
			double y0=p.getY();
			long verso=p.getVerso();
				
			DanasDataStructure.getInstance().calcolaSplit(y0, 
					Mappa2D.GeometricaToLatitudine(x0,y0), 
					Mappa2D.dimensioneTraguardo, verso, startingSession);
		}	
		// Curves are shifted only when a split alignment is set.
		if(DanasDataStructure.getInstance().getAllienamentoSPlit() != 0){
			traslaCurve();
		}
		setEnabled(true);
	}
	
	public void setAbilitaCalcoloSplit(boolean abilita) {
		cbMenuAbilitaSplit.setSelected(abilita);
		
	}

	
	/** 
	 * Recupera nome settaggi da quello giri
	 */
	public String getNomeSettaggi(String nomeFile) {
		// Builds the settings file name from the first token and the part of the third token
		// before the first dot. For example "pilota_giri_123.dat" gives
		// "pilota_Settaggi_123Danas.cfg". Tokens after the third are ignored.
		String lastToken="data";
		String nome="nome";
		String data="data";
		String data1="data";
		String settaggi;
		StringTokenizer st = new StringTokenizer(nomeFile, "_");
		// nomeFile must contain at least one character other than "_". Otherwise nextToken throws
		// NoSuchElementException.
		lastToken = st.nextToken();
		if (lastToken != null)
			nome= lastToken;
		if (st.hasMoreTokens()) {
			lastToken = st.nextToken();
		}
		else
			return "noSettaggiFile.tst";
		if (st.hasMoreTokens()) {
			lastToken = st.nextToken();
		}
		else
			return "noSettaggiFile.tst";
		if (lastToken != null)
			data1 = lastToken;
		StringTokenizer st1 = new StringTokenizer(data1, ".");
		if (st1.hasMoreTokens()) {
			data = st1.nextToken();
		}
		settaggi= nome+"_Settaggi_"+data+"Danas.cfg";		
		return settaggi;
	}	
	
	/** 
	 * aggiorna la tabella dei tempi
	 */
	public void aggiornaTabellaTempi() {
		System.out.println("refresh all table "+10);
		TableWindow.refreshAll();		
	}
	
	

	// -------------- //
	// --- ACTION --- //
	// -------------- //
	abstract class MyItemAction extends AbstractAction{
		private static final long serialVersionUID = 1L;
		MyItemAction(String name) {
			setName(name);
		}

		void setName(String name) {
			// "Name" is the value of Action.NAME, so this sets the label shown by menus and
			// buttons.
			putValue("Name", name);
		}

		
	}
	
	public void showOffsetDialog(){
		OffsetDialog d= new OffsetDialog(this);
		// A null argument centres the dialog on the screen.
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}
	
	public void showMathDialog(){
		MathDialog d= new MathDialog(this);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}
	
	public void showGearDialog(){
		GearDialog d= new GearDialog(this);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}
	
	public void showFiltriDialog(){
		FilterDialog d= new FilterDialog(this);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}
	
	public void showRitardoDialog(boolean confronto){
		RitardoVideo d= new RitardoVideo(this);
		// Comparison mode is switched on only when requested. Otherwise the dialog keeps its
		// default.
		if (confronto )
			d.setVideoConfronto(true);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}
	
	
}
