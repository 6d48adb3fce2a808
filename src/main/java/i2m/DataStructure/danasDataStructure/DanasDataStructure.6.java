package i2m.DataStructure.danasDataStructure;

import i2m.DanasPreferences;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Language;
import i2m.grafico.Curva;
import i2m.grafico.Interpolatore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class DanasDataStructure{

	//oggetto che contiene le informazioni riguardo le sessioni che andranno a formare
	//il lap, accedibile dalla mainframe anche quando non ci sono sessioni
	private DanasLap defaultLap = null;

	private static int[] $SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType;
	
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

		// The dialog is modal, so setVisible(true) blocks until it is hidden. It is shown on its
		// own thread so the computation below can run, and it is hidden at the end of the method.
		Thread t = new Thread(new Runnable() {
		    public void run()
		    {
			dlg.setVisible(true);
		    }
		});
		t.start();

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
		// These four arrays are allocated once and refilled for every sample before being handed
		// to it. fattoreInterpolazione must be at least 1.
		double[] valoriInterpolati2 = new double[fattoreInterpolazione-1];
		double[] valoriInterpolati3 = new double[fattoreInterpolazione-1];
		double[] dAnalog2Interpolato = new double[fattoreInterpolazione];
		double[] dAnalog3Interpolato = new double[fattoreInterpolazione];
		
		for(int i=0; i<values.size(); i++)
		{
			if(i!=0)
			{
				// The interpolated arrays hold fattoreInterpolazione points per sample. Index i*f
				// is sample i and i*f+1..i*f+f-1 are the points after it, so with f=4 sample 2
				// uses indices 8..11. Slot 0 takes its difference from the last point of the
				// previous sample.
				dAnalog2Interpolato[0] = analog2Interpolato[i*fattoreInterpolazione] - analog2Interpolato[i*fattoreInterpolazione - 1];
				dAnalog3Interpolato[0] = analog3Interpolato[i*fattoreInterpolazione] - analog3Interpolato[i*fattoreInterpolazione - 1];
				dAnalog2Interpolato[0] = 100*dAnalog2Interpolato[0]/(1.0/fattoreInterpolazione + (values.get(i).getTelemetryTime()-values.get(i-1).getTelemetryTime())+1);
				dAnalog3Interpolato[0] = 100*dAnalog3Interpolato[0]/(1.0/fattoreInterpolazione + (values.get(i).getTelemetryTime()-values.get(i-1).getTelemetryTime())+1);
			}
			else
			{
				// Sample 0 has no previous point, so its first derivative slot is 0.
				dAnalog2Interpolato[0] = 0;
				dAnalog3Interpolato[0] = 0;
			}
			for(int j=1; j<fattoreInterpolazione; j++)
			{
				valoriInterpolati2[j-1] = analog2Interpolato[i*fattoreInterpolazione + j];
				valoriInterpolati3[j-1] = analog3Interpolato[i*fattoreInterpolazione + j];
				// Neighbouring interpolated points are 1/f apart, so the difference is divided by
				// 1/f and scaled by 100.
				dAnalog2Interpolato[j] = 100*(analog2Interpolato[i*fattoreInterpolazione + j] - analog2Interpolato[i*fattoreInterpolazione + j -1])/(1.0/fattoreInterpolazione);
				dAnalog3Interpolato[j] = 100*(analog3Interpolato[i*fattoreInterpolazione + j] - analog3Interpolato[i*fattoreInterpolazione + j -1])/(1.0/fattoreInterpolazione);
			}
			values.get(i).setAnalogInterpolati(valoriInterpolati2, 2);
			values.get(i).setAnalogInterpolati(valoriInterpolati3, 3);
			values.get(i).setdAnalogInterpolati(dAnalog2Interpolato, 2);
			values.get(i).setdAnalogInterpolati(dAnalog3Interpolato, 3);
		}
		
		s.setInterpolazioneCompleta(true);
		dlg.setVisible(false);
	}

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
            // Every GPS point has position 0 and is marked as used.
            p[u] = 0;
            usa[u] = true;
			u++;
        }
		u=0;
		
		if(noGPS)   
			return null;
		else
		{
			firstTime = s.getAllGpsData().get(0).getTelemetry_time();
			if(s.getAllValueData() == null || s.getAllValueData().size() == 0)
				firstTime1 = firstTime;
			else
				firstTime1 = s.getAllValueData().get(0).getTelemetryTime();
			
			
			
			// The earlier of the first GPS and first value timestamps is the time origin, the same
			// as getFirstTimeValue uses.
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
		
		String name = Integer.valueOf(s.getSessionID()).toString();
		if(x.length == 0)
		{
			System.out.println("Ritornato null per sessione:"+s.getSessionID());
			return null;
		}
		return new Curva(x,t,val,col,name,p,usa);	
	}
	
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
            // The cast to float reduces each value to float precision before it is stored.
            val[u] = (float)d1;
			u++;
        }

		// Same filtering as in getArrayValoriLap: deltaT stays 1 for a single sample, otherwise
		// the session sampling time selects the filter length.
		int elementiFiltro  = 1;
		int deltaT = 1;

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

		val = estraiArrayMulti(vt, val, s);

		u=0;
		if(s.getAllValueData() == null || s.getAllValueData().size() == 0)
			return null;
		else
			firstT = getFirstTimeValue(s);
			
		for(DanasValueData dvd:s.getAllValueData())
		{
			t[u] = dvd.getTelemetryTime() - firstT;;
			x[u] = dvd.getDistance();
			p[u] = dvd.getPosizioneTabella();
			usa[u] = dvd.getUsaInStechio();
			
			u++;
		}
	
		String name = Integer.valueOf(s.getSessionID()).toString();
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
			double[] out = new double[val.length];
			double valore = 0;
			int lunghezzaFiltroIniziale = 1;
			
			// Returns null when the array is not longer than the window or the window is even;
			// callers then keep the unfiltered values.
			if(val.length > elementiFiltro)
			{
				if(elementiFiltro%2 == 1)  //per filtri con lunghezza dispari fai il filtraggio, altrimenti ritorna null
				{
					
					// Centered moving average over an odd window. With elementiFiltro=5 and 10
					// values, out[2..7] each average 5 neighbours.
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
		 * Sessions are numbered from 1. startingSession only decides the early return; every
		 * session's distances are recomputed.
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
			  // With no splits, one entry is used for the whole distance covered, taken from GPS
			  // data when there is any and otherwise from value data.
			  if(nSplit == 0)
			  {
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
			// -1000 marks "no reading seen yet". If no sample ever matches the channel, the whole
			// array stays at -1000.
			double primoValore = -1000.0, valoreAttuale = -1000.0;
			int indice, canaleSelezionato = 0;	
			boolean isMulti = true;
						
			//canali multi (0-9) e canali TPMS (0-3), indicizzati tramite la tabella degli ordinali di ValueType
			switch ($SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType()[vt.ordinal()]) {
			case 29: canaleSelezionato = 0; break;
			case 30: canaleSelezionato = 1; break;
			case 31: canaleSelezionato = 2; break;
			case 32: canaleSelezionato = 3; break;
			case 33: canaleSelezionato = 4; break;
			case 34: canaleSelezionato = 5; break;
			case 35: canaleSelezionato = 6; break;
			case 36: canaleSelezionato = 7; break;
			case 37: canaleSelezionato = 8; break;
			case 38: canaleSelezionato = 9; break;
			case 63: canaleSelezionato = 0; isMulti = false;
				break;
			case 64: canaleSelezionato = 1; isMulti = false;
				break;
			case 65: canaleSelezionato = 2; isMulti = false;
				break;
			case 66: canaleSelezionato = 3; isMulti = false;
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
					// Each raw sample packs a channel index and a reading as index*65535 +
					// reading. For example, 131190 gives index 2 and reading 120. Samples from
					// other channels take the last reading seen for the selected channel.
					indice = (int)(x[i]/(double)65535.0);
					if(indice != canaleSelezionato)
						x[i] = valoreAttuale;
					else
					{
						x[i] = x[i] - (double)65535*(int)(x[i]/(double)65535.0) ;
						if(isMulti)
							x[i] = getValoreCanaleMulti(canaleSelezionato, s.getSessionSettings().getTipoMoto(), x[i]);
						else
							x[i] = MeasuresUtil.getValoreTpms(x[i],canaleSelezionato);
						valoreAttuale = x[i];
						if(primoValore==-1000){
							primoValore = x[i];
						}
					}
				}
				//interpolo gli elementi prima del primo elemento dati con le stesso valore.
				for(int i = 0; i<x.length;i++)
				{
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
		// If the session does not exist, null is returned.
		DanasSession s = this.getSession(sid);
		DanasLap l = null;
		double[] x = null;
		int u = 0;
		if(s != null)
		{
			l = s.getLap(lid);
						
		  switch ($SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType()[vt.ordinal()]) {
		  case 1: 
		  case 13: 
		  case 39:
		  case 40:
		  case 41:	{				
				
			// Angle and lateral acceleration rely on curvature radii, which are computed for the
			// session on first use.
			if((vt == DanasDataStructureConstants.ValueType.ANGLE_GPS || vt == DanasDataStructureConstants.ValueType.ACC_LAT) && !(l.getSession().getAngoliCalcolati()))  //controllo che i raggi di curvatura siano stati calcolati, altrimenti li calcolo
				l.getSession().calcolaRaggi();
			int indiceGps = 0, indiceOut = 0;
			double tempoGps,tempoGps1,tempo,deltaV,deltaT;
			x = new double[l.getAllValueData().size()];
			List<DanasValueData> puntiValue = l.getAllValueData();
			List<DanasGPSData> puntiGps = l.getAllGPSData();
			// With fewer than 3 GPS points the nearest-point search cannot run, so the whole
			// channel is returned as zeros.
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
				// The search stops at size-3, so indiceGps+1 always indexes an existing point even
				// for value samples past the last GPS time.
				while(puntiGps.get(indiceGps+1).getTelemetry_time() < tempo && (indiceGps < puntiGps.size()-3))
				{
					indiceGps++;
				}
				//scelgo il punto gps più vicino nel tempo al punto value
				tempoGps = puntiGps.get(indiceGps).getTelemetry_time();
				tempoGps1 = puntiGps.get(indiceGps+1).getTelemetry_time();
				
				// Each value sample takes the GPS point nearest in time, choosing between the two
				// points around it.
				if(Math.abs(tempoGps - tempo) < Math.abs(tempoGps1 - tempo))
					indiceOut = indiceGps;
				else
					indiceOut = indiceGps+1;
				
				switch ($SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType()[vt.ordinal()]) {
				case 1:	x[i] = puntiGps.get(indiceOut).getSpeed()*1.852;
				    break;
				
				case 13:
					// Acceleration needs a previous GPS point and distinct timestamps; otherwise 0
					// is used so there is no division by zero.
					if(indiceOut == 0)
						x[i] = 0;	                                                	    
					else
					{
						if(puntiGps.get(indiceOut).getTelemetry_time() == puntiGps.get(indiceOut-1).getTelemetry_time())
							x[i] = 0;
						else
						{
							// The timestamp difference is divided by 100 before the speed
							// difference is divided by it.
							deltaT = (puntiGps.get(indiceOut).getTelemetry_time()-puntiGps.get(indiceOut-1).getTelemetry_time())/100;
							deltaV = (puntiGps.get(indiceOut).getSpeed() - puntiGps.get(indiceOut-1).getSpeed())*1.852;
							x[i] = deltaV/deltaT;
						}	 	
					}	
				    break;
				    
				case 39:	x[i] = puntiGps.get(indiceOut).getAngle();
			    	break;
			    	
				case 40:	x[i] = puntiGps.get(indiceOut).getAccLat();
			    	break;

				case 41:	x[i] = puntiGps.get(indiceOut).getAltitudine();
			    	break;
					
				default: x[i] = 0.0;	 
				    break;
				}
				
		    }
			break;
		  
		  }
		  
		  case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11: case 12:
			case 14: case 15: case 16: case 17: case 18: case 19: case 20: case 21: case 22: case 23: case 24: case 25: case 26: case 27: case 28:
			case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 36: case 37: case 38:
			case 43: case 44: case 45: case 46: case 47: case 48: case 49: case 50: case 51: case 52: case 53: case 54:
			case 55: case 56: case 57: case 58: case 59: case 60: case 61: case 62:
			case 63: case 64: case 65: case 66:
				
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
		
		// A single sample keeps deltaT at 1; otherwise the session sampling time picks the filter
		// length from the preferences.
		int elementiFiltro  = 1;
		int deltaT = 1;

		if(x.length > 1)
			deltaT = s.getTempoCampionamento();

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
	
		// Filtering runs before the channel extraction, on the raw values from the iterator.
		x = estraiArrayMulti(vt, x, s);

			break;

			default:	System.err.println("Errore in DanasDataStructure, getArrayValori\ntipo di dato richiesto sconosciuto");
			    break;
			}
		}
		
		return x;
	}
}
