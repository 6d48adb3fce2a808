package i2m.DataStructure.danasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import java.util.Vector;

public class DanasDataStructure{

	// lista delle sessioni:
	private Vector<DanasSession> DanasSessions = new Vector<DanasSession>();

	// lap di default perTempo sul Giro
	private DanasLap defaultLap =  null;


	//--------------------------------------------------------
	//------- METODI UTILIZZATI PER I BLOCCHI LAP-------------

	// media i valori del giro a blocchi, un valore per ogni punto GPS del tracciato
	private void blockCalc_TracciatoLap(DanasLap l, float val[], ValueType vt) {

		// With no value data, val is left unchanged.
		if(l.getAllValueData()==null)
			return;

		if(l.getAllValueData().size()==0)
			return;

		// block indica quanti vecchi valori vado a mediare per creare un nuovo punto della mappa
		int block = (int)l.getAllValueData().size()/l.getAllGPSData().size();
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

		// This is one decoded slot per value sample, indexed in step with the second iterator pass
		// below.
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
				// Each multi/TPMS sample packs its channel and its reading as channel*65535 + raw.
				// For example, 2*65535+100 = 131170 gives channel 2 and raw value 100.
				int indice = (int)(valoriMulti[k]/65535d);
				if(indice!=canaleSelezionato){
					// A sample from another channel repeats the last decoded value of the selected
					// channel. Samples before the first match keep -1000 until the pass below.
					valoriMulti[k]=valoreAttuale;
				} else {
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
			// Leading -1000 placeholders take the first decoded value of the channel, so the lap
			// starts with a real reading.
			for(int k=0;k<valoriMulti.length ;k++){
				if(valoriMulti[k]==-1000)
					valoriMulti[k]=primoValore;
			}
		}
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
			// The first r blocks take block+1 values and the rest take block values, so all values
			// are used and exactly one average is written per GPS point. For example, 10 values
			// and 3 GPS points give block=3 and r=1, so the blocks hold 4, 3 and 3 values.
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
		// The reference lap is the time origin: its offset is 0 and it cannot be shifted.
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

	public void setDefaultLapNull(){
		defaultLap = null;
	}

	// se manca il lap di default, usa il primo giro della prima sessione che ne ha
	public void aggiornaDefaultLap(){
		// An existing reference lap is never replaced here.
		if(defaultLap!=null)
			return;

		// Sessions and laps are numbered from 1.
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
		// Notifications are paused during the loop, and a single NEW_SETTINGS change is signalled
		// after all sessions are refreshed.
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
		// Notifications are paused while gears are recomputed, and one NEW_SETTINGS change follows
		// for all sessions.
		disableNotifier();
		for(DanasSession s:DanasSessions){
			s.calculateGears();
		}
		enableNotifier();
		setChange(ChangeType.NEW_SETTINGS);

	}
}
