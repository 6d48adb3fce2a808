package i2m.DataStructure.danasDataStructure;

import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.grafico.Curva;
import i2m.grafico.CurvaXY;

import java.awt.Color;
import java.util.List;

public class DanasDataStructure
{
	//get istogramma
        public double [] getArrayIstogramma (ValueType vt, int sid, int lid, boolean sessione, double start, double stop, boolean segment)
	{
		DanasSession s = this.getSession(sid);
		DanasLap l = null;
		double [] x = null;
		int u = 0;
		
		double d1;
		
		if (s != null)
		{
			if (!sessione)
				l = s.getLap(lid);
			
			// Case labels are the numbers the switch table returns for vt's ordinal, not the
			// ordinals themselves.
			switch ($SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType()[vt.ordinal()])
			{
				case 1:
				case 13:
				case 39:
				case 40:
				case 41:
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
					
					// Fewer than 3 GPS fixes leaves every sample at 0 rather than matching fixes.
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
							// The pointer only moves forward, so value samples must come in rising
							// time order. It stops at size-3, so the nearest fix picked is at most
							// index size-2.
							while ((puntiGps.get(indiceGps + 1).getTelemetry_time() < tempo) && (indiceGps < puntiGps.size() - 3))
							{
								indiceGps++;
							}
							tempoGps = puntiGps.get(indiceGps).getTelemetry_time();
							tempoGps1 = puntiGps.get(indiceGps + 1).getTelemetry_time();
							
							// Picks whichever of the two bracketing fixes is closer in time; a tie
							// goes to the later fix.
							if (Math.abs(tempoGps - tempo) < Math.abs(tempoGps1 - tempo))
							{
								indiceOut = indiceGps;
							} else
							{
								indiceOut = indiceGps + 1;
							}
							
							switch ($SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType()[vt.ordinal()])
							{
								case 1:
									// 1.852 converts knots to km/h, so 10 knots becomes 18.52.
									x[i] = puntiGps.get(indiceOut).getSpeed() * 1.852;	//in km/h
									break;
									
								case 13:
									// The first fix has no predecessor, and two fixes with equal
									// time would divide by zero, so both give 0.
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
										// The time gap is divided by 100 before the division.
										// Example: fixes 10 apart, speed 50 to 55 knots gives
										// deltaT 0.1, deltaV 9.26 km/h, result 92.6.
										double deltaT = (puntiGps.get(indiceOut).getTelemetry_time()- puntiGps.get(indiceOut - 1).getTelemetry_time()) / 100.0;
										double deltaV = (puntiGps.get(indiceOut).getSpeed() - puntiGps.get(indiceOut - 1).getSpeed()) * 1.852;
										x[i] = deltaV / deltaT;
									}
									break;
									
								case 39:
									x[i] = puntiGps.get(indiceOut).getAngle();
									break;
									
								case 40:
									x[i] = puntiGps.get(indiceOut).getAccLat();
									break;
									
								case 41:
									x[i] = puntiGps.get(indiceOut).getAltitudine();
									break;
								
								default:
									x[i] = 0.0d;
									break;
							}
						}
					}
					break;
					

				case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10:
				case 11: case 12: case 14: case 15: case 16: case 17: case 18: case 19: case 20:
				case 21: case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29:
				case 30: case 31: case 32: case 33: case 34: case 35: case 36: case 37: case 38:
				case 43: case 44: case 45: case 46: case 47: case 48: case 49: case 50: case 51:
				case 52: case 53: case 54: case 55: case 56: case 57: case 58: case 59: case 60:
				case 61: case 62: case 63: case 64: case 65: case 66:
					if (!sessione)
					{
						x = new double[l.getAllValueData().size()];
						DanasGenericDataIterator gdi = new DanasGenericDataIterator(l, vt, true);
						for (Double d : gdi){
							d1 = (double)d;
							x[u] = (float)d1;
							u++;
						}
					}
					else
					{
						x = new double[s.getAllValueData().size()];
						DanasGenericDataIterator gdi = new DanasGenericDataIterator(s, vt, true);
						for (Double d : gdi){
							d1 = (double)d;
							x[u] = (float)d1;
							u++;
						}
					}
					int elementiFiltro=1;
					int deltaT=1;
					// Arrays with 0 or 1 element keep deltaT at 1 instead of reading the session
					// sampling time.
					if(x.length>1){
						deltaT=s.getTempoCampionamento();
					}
					elementiFiltro = i2m.DanasPreferences.getLunghezzaFiltro(deltaT, vt);
					// The filter runs only for lengths above 1. A null result leaves x unfiltered,
					// and copying element by element keeps the same array.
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
					
					estraiArrayMulti(vt, x, s);
					
					break;
					
				default:
					System.err.println ("Errore in DanasDataStructure, getArrayValori\ntipo di dato richiesto sconosciuto");
					break;
			}
		}
		
		int[] estremi = this.getIndiciEstremi(sessione, this.getMainFrame().getModoSpazio(), s, l, vt, start, stop);
		
		if (segment)
		{
			int inizio = estremi[0];
			int fine = estremi[1];
			// The slice is only taken when both ends fall inside x; otherwise the whole array is
			// returned. The end index is exclusive: inizio 10, fine 15 gives x[10] to x[14].
			if (inizio <= x.length - 1 && fine <= x.length - 1)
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
			// The curve name is "session-lap", for example "3-7".
			String name = new StringBuilder().append(Integer.valueOf (s.getSessionID()).toString()).append("-").append(Integer.valueOf(l.getLapID()).toString()).toString();
			x = this.getArrayValoriLap(vtAsseX, sid, lid);
			y = this.getArrayValoriLap(vtAsseY, sid, lid);
			
			if (monocolore)
			{
				// With a single colour, z is all zeros and matches x in length.
				z = new double[x.length];
				for (int i = 0; i < z.length; i++)
					z[i] = 0.0d;
			}
			else
			{
				// calcola curva Z !
				z = this.getArrayValoriLap(vtAsseZ, sid, lid);
			}
			CurvaXY curvaXY = new CurvaXY(x, y, z, col, name, riduzione);
			return curvaXY;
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
			l = s.getLap(lid);
			switch ($SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType()[vt.ordinal()])
			{
				case 1:
				case 13:
				case 39:
				case 40:
				case 41:
				// Case 42 goes to the GPS path, where DELAY takes its own branch.
				case 42:
					return getCurvaLapGPS(vt, l, s);
					
				case 2: case 3: case 4: case 5: case 8: case 9: case 10: case 11: case 12:
				case 14: case 15: case 16: case 17: case 20: case 21: case 22: case 23: case 24:
				case 25: case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33:
				case 34: case 35: case 36: case 37: case 38: case 43: case 44: case 45: case 46:
				case 47: case 48: case 49: case 50: case 51: case 52: case 53: case 54: case 55:
				case 56: case 57: case 58: case 59: case 60: case 61: case 62: case 63: case 64:
				case 65: case 66:
					return getCurvaLapValue(vt, l, s);

					
				case 6:
				case 7:
				case 18:
				case 19:
					// Types 6, 7, 18 and 19 are interpolated only when the mode is on and the
					// sampling time is at most 1. Otherwise they use the plain value path.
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
		// Interpolation for the whole session is done once, on first use.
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
		String name = new StringBuilder().append(Integer.valueOf (s.getSessionID()).toString()).append("-").append(Integer.valueOf(l.getLapID()).toString()).toString();
		
		// Each raw sample expands into fattore slots. Slot u*fattore holds the raw sample and the
		// next fattore-1 slots hold interpolated points. With fattore 4 and 100 samples this gives
		// 400 points, and sample 2 fills slots 8 to 11.
		x = new double[l.getAllValueData().size() * fattore];
		t = new double[x.length];
		val = new double[x.length];
		p = new double[x.length];
		usa = new boolean[x.length];
		
		switch ($SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType()[vt.ordinal()])
		{
			// Types 6 and 18 read analog channel 2, while 7 and 19 read channel 3. Types 18 and 19
			// take derivatives.
			case 6:
				analog = 2;
				break;
			case 7:
				analog = 3;
				break;
			case 18:
				derivata = true;
				analog = 2;
				break;
		    case 19:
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
		
		// An empty lap returns null, and no Curva is built.
		if (l.getAllValueData() != null && l.getAllValueData().size() != 0)
		{
                            for (Double d : gdi){
                                double d1 = (double)d;
                                double[] dati = values.get(u).getAnalogInterpolati(analog);
                                double[] derivate = values.get(u).getdAnalogInterpolati(analog);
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
                                        // Time steps are i/fattore past the raw sample, so with
                                        // fattore 4 they are +0.25, +0.5 and +0.75.
                                        t[u * fattore + i] = t[u * fattore] + (double)(i * 1) / fattore;
                                        // Distance is spread evenly toward the next sample. The
                                        // last sample has no next one, so it repeats the step from
                                        // the previous one.
                                        if (u != values.size() - 1)
                                            x[u*fattore + i] = x[u*fattore] + (i * (values.get(u + 1).getDistance() -
                                                            values.get(u).getDistance()))/fattore;
                                        else
                                            x[u*fattore + i] = x[u * fattore]+(i * (values.get(u).getDistance() - 
                                                            values.get(u - 1).getDistance())) / fattore;
                                        p[u * fattore + i] = p[u * fattore];
                                        usa[u * fattore + i] = usa[u * fattore];
                                        // dati is read at i-1 and derivate at i, because
                                        // derivate[0] belongs to the raw slot itself.
                                        if (!derivata)
					val[u*fattore + i] = MeasuresUtil.GenericDataConverter(dati[i-1], vt, s);
				else				
					val[u*fattore + i] = MeasuresUtil.GenericDataConverterDerivataInterpolata(derivate[i], vt, s);
                                }
                                u++;
                            }
                            
                            int elementiFiltro=1;
                            // The filter length is looked up with fattore*100 here, not the
                            // session sampling time.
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
                    d1 = (double)d;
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
		
		// Filtering comes first, so estraiArrayMulti sees the filtered values.
		estraiArrayMulti(vt, val, s);
				
		u = 0;
		
		for (DanasValueData dvd2 :  l.getAllValueData())
		{
			dvd = l.getAllValueData().get(u);
			// Time is measured from the lap start and shifted by the lap's time offset.
			t[u] = dvd.getTelemetryTime() - l.getStart() + l.getOffsetTempo();
			x[u] = dvd.getDistanceLap();
			p[u] = dvd.getPosizioneTabella();
			usa[u] = dvd.getUsaInStechio();
			u++;
		}
		col = l.getColor();

		String name = new StringBuilder().append(Integer.valueOf (s.getSessionID()).toString()).append("-").append(Integer.valueOf(l.getLapID()).toString()).toString();
		
		if (x.length == 0)
			return null;
		else
			return new Curva(x,t, val,col, name, p, usa);
	}

		//canale GPS
        public Curva getCurvaLapGPS(ValueType vt, DanasLap l, DanasSession s)
	{		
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
                                double d1 = (double)d;
                                val[u] = (float)d1;
                                // GPS points carry no table position and are always marked for
                                // use.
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
				// The delay list must have at least one entry per GPS fix. The lap time offset is
				// divided by 100 before it is added.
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

		String name = new StringBuilder().append(Integer.valueOf (s.getSessionID()).toString()).append("-").append(Integer.valueOf(l.getLapID()).toString()).toString();
		
		if (x.length == 0)
			return null;
		else
			return new Curva(x,t, val,col, name, p, usa);
	}

    private static int[] $SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType;
	
    private void blockCalc_Tracciato(DanasSession s, float[] val, ValueType vt)
        {
                // Returning early on zero fixes avoids division by zero.
                if (s.getAllGpsData().size() == 0)
                        return;
		
                // Value samples are averaged into one slot per GPS fix, and the first r slots take
                // one extra sample. Example: 10 samples and 3 fixes give block 3 and r 1, so the
                // groups are 4, 3 and 3. val needs at least one slot per fix.
                int block = s.getAllValueData().size() / s.getAllGpsData().size();
                int r = s.getAllValueData().size() % s.getAllGpsData().size();
		
                int cont = 0;
                int i = 0;
                float val_t = 0.0f;
                int add = 0;
                
                DanasGenericDataIterator gdi = new DanasGenericDataIterator(s, vt, true);
		for (Double d : gdi){
                        double d1 = (double)d;
			
                        if (r > 0) add = 1; else add = 0;
			switch ($SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType()[vt.ordinal()])
			{
				case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10:
				case 11: case 12: case 14: case 15: case 16: case 17: case 18: case 19: case 20:
				case 21: case 22: case 23: case 24: case 25: case 26:
				case 43: case 44: case 45: case 46: case 47:
				case 58: case 59: case 60: case 61: case 62:
				val_t += d1;
					break;
					
				// Types outside the list add nothing, but they still count toward the block size.
				default:
					System.out.println ("Errore creazione blocco per mappa.\nblockCalc(DanasSession s, float val[], ValueType vt, int n)");
					break;
			}

                        if (cont == block - 1 + add)
                        {
                                // cont is zero-based, so the block holds cont + 1 samples
                                val_t /= (cont + 1);
                                val[i] = val_t;
                                r--;
                                val_t = 0f;
                                // Set to -1 so the increment below restarts the count at 0.
                                cont = -1;
                                i++;
                                add = 0;
                        }
                        cont++;
                    }

    }
}
