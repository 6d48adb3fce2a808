package i2m.DataStructure.danasDataStructure;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.grafico.Curva;
import i2m.grafico.CurvaIstogramma;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

/**
 * Holds the sessions in order, and every "first selected" lookup follows that order.
 */
public class DanasDataStructure {
	private Vector<DanasSession> DanasSessions = new Vector<DanasSession>();
	private static int[] $SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType;

	/**
	 * @return l'istogramma relativo alla prima sessione selezionata
	 */
	public CurvaIstogramma getCurvaSelectedSessionIstogramma(ValueType vtX, ValueType vtC, boolean autoX, double minX, double maxX, boolean condizione, double limBasso, double limAlto, int step, boolean escludi, double start, double stop, boolean segment) {
		CurvaIstogramma curva = null;

		for (DanasSession s: DanasSessions)
			if (s.isSelected()) {
				// Builds a session histogram (lapId 0, isSessione true) for the first selected
				// session only. The result is null when no session is selected or the session has
				// no samples.
				curva = getCurvaIstogramma(vtX,vtC, autoX, minX, maxX, condizione, limBasso, limAlto, s.getSessionID(), 0, step, true, escludi, start, stop, segment);
				break;
			}
		return curva;
	}

	/**
	 * @return l'istogramma relativo a tutte le sessioni selezionate
	 */
	public Vector<CurvaIstogramma> getCurveSelectedSessionIstogramma(ValueType vtX, ValueType vtC, boolean autoX, double minX, double maxX, boolean condizione, double limBasso, double limAlto, int step, boolean escludi, double start, double stop, boolean segment) {
		Vector<CurvaIstogramma> curve = new Vector<CurvaIstogramma>();
		CurvaIstogramma curva = null;

		for (DanasSession s: DanasSessions)
			if (s.isSelected()) {
				curva = getCurvaIstogramma(vtX,vtC, autoX, minX, maxX, condizione, limBasso, limAlto, s.getSessionID(), 0, step, true, escludi, start, stop, segment);
				curva.setColore(s.getColor());
				curve.add(curva);
			}
		return curve;
	}

	/**
	 * @return l'istogramma relativo al primo giro/agg. selezionato
	 */
	public CurvaIstogramma getCurvaSelectedLapIstogramma(ValueType vtX, ValueType vtC, boolean autoX, double minX, double maxX, boolean condizione, double limBasso, double limAlto, int step, double start, double stop, boolean segment) {
		CurvaIstogramma curva = null;

		for (DanasSession s: DanasSessions)
			if (s.isSelected()) {
				for (DanasLap l: s.getLaps()) {
					if (l.getSelected()) {
						// Only the first selected lap of the first selected session counts, and
						// lap histograms never exclude laps.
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
		Vector<CurvaIstogramma> curve = new Vector<CurvaIstogramma>();
		CurvaIstogramma curva = null;

		for (DanasSession s: DanasSessions)
			if (s.isSelected())
				for (DanasLap l: s.getLaps())
					if (l.getSelected()) {
						curva = getCurvaIstogramma(vtX,vtC, autoX, minX, maxX, condizione, limBasso, limAlto, s.getSessionID(), l.getLapID(), step, false, false, start, stop, segment);
						curva.setColore(l.getColor());
						curve.add(curva);
					}
		return curve;
	}

	/**
	 * Returns x1 followed by x2; neither may be null.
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
		CurvaIstogramma curva = null;
		double[] x = null;  //array dei valori
		double[] c = null;  //array valori sulla cui misura applicare il filtro (se presente)
		double[] res = new double[step];
		DanasSession s = getSession(sessId);

		for (int i = 0;i < res.length;i++)
			res[i] = 0.0;
		if (s!=null) {
			// The first and last laps are dropped only for a whole session with more than two laps
			// and no segment. In this branch start, stop and lapId are ignored.
			if (isSessione && escludi && s.getLaps().size() > 2 && !segment) { //user ha chiesto di escludere i lap?
				x = new double[0];
				c = new double[0];
				Vector<DanasLap> elencoGiri = s.getLaps();
				for (int i = 1;i < (elencoGiri.size()-1);i++) {  //out lap e in lap esclusi
					int lid = elencoGiri.get(i).getLapID();
					// Each new lap's data goes in front of what was already gathered, so x and c
					// stay aligned even though the laps end up in reverse order.
					x = unisciArray(getArrayIstogramma(vtX, sessId, lid, false, 0, 0, false), x);
					c = unisciArray(getArrayIstogramma(vtC, sessId, lid, false, 0, 0, false), c);
				}
			}
			else {
				x = getArrayIstogramma(vtX, sessId, lapId, isSessione, start, stop, segment);
				c = getArrayIstogramma(vtC, sessId, lapId, isSessione, start, stop, segment);
			}
			// An empty sample set gives null, and an unknown sessId also ends with null.
			if (x == null || x.length == 0)
				return null;

			//ricerca minimo e massimo
			double minimo = x[0];
			double massimo = x[0];
			for (int i = 0;i < x.length;i++) {
				if (x[i] > massimo) massimo = x[i];
				if (x[i] < minimo) minimo = x[i];
			}
			// When the user supplies the limits, samples below minX fail the x[i] > minimo test
			// and samples at or above maxX fall past the last bin, so both are left out.
			if (!autoX) {  // min e max forniti dall'utente
				minimo = minX;
				massimo = maxX;
			}
			//ricerca e conteggio
			double valoreStep = (massimo - minimo)/step;  //valore in unita' di misura corrispondente a uno step
			for (int i = 0;i < x.length;i++) {
				// c is read with the same index as x, so when condizione is set it must be at
				// least as long as x. Both arrays are built from the same laps in the same order.
				if (condizione && (c[i] < limBasso || c[i] > limAlto)) {
					//valore escluso dal filtro
				}
				else {
					// Samples equal to the minimum are never counted, and a sample at the maximum
					// gets index step, which the bound check drops. With minimo 0, massimo 100 and
					// step 10, valoreStep is 10, so 35 lands in bin 3 and 100 is discarded.
					if (x[i] > minimo) {
						double differenza = Math.abs(x[i] - minimo);  //valore dello scostamento dal minimo
						int indice = (int)Math.abs((differenza/valoreStep));  //step corrispondente =valore di scostamento/valoreStep
						// Each counted sample adds 100/x.length, so the bins hold percentages of
						// all samples, filtered ones included. With 200 samples, one hit adds 0.5.
						if (indice < res.length)
							res[indice] += (100.0/x.length);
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
		// Channels 0 and 2 are converted before the switch. Each case computes from the raw val,
		// so a case that handles the same channel replaces that result rather than adding to it.
		// Any tipoMoto not listed falls to default.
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
			    	int raw = (int)val;
			    	// Each masked field lands in its own decimal digit, and the upper two fields
			    	// get 1 added. For example, raw 0x0105 gives 1 + 10 + 100 + 2000 = 2111.
			    	int res = ((raw & 0x0003) + (((raw & 0x003C) / 4) * 10) + (((raw & 0x00C0) / 64)+1) * 100 + (((raw & 0x0300)/256)+1) * 1000);
			    	valore = res;
			    }
			    if (canaleSelezionato == 5) {
			    	int raw = (int)val;
			    	// The second field goes to the thousands digit, so raw 0x0035 gives 5 + 3000 =
			    	// 3005.
			    	int res = ((raw & 0x000F) + ((raw & 0x0030)/16) * 1000 + ((raw & 0x00C0)/64) *10 + ((raw & 0x0300)/256)*100);
			    	valore = res;
			    }
			    // This affects only channel 6 of tipo 63, where valore still equals val.
			    if (canaleSelezionato == 6 && (tipoMoto == 63) && valore >= 16.0)
			    	valore = valore - 16.0;
   			    if (canaleSelezionato == 8 ||
				    canaleSelezionato == 9) {
				    int raw = (int)val;
				    // Two 5-bit fields, each increased by one: raw 0x0021 gives 2 + 2*100 = 202.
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
		DanasSession s = getSession(sid);
		if (s != null)
		  switch($SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType()[vt.ordinal()]) {
			case 1: case 13:
			case 39: case 40: case 41: case 42:
				return getCurvaGps(vt,s);
			case 2: case 3: case 4: case 5:
			case 8: case 9: case 10: case 11: case 12:
			case 14: case 15: case 16: case 17:
			case 20: case 21: case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29:
			case 30: case 31: case 32: case 33: case 34: case 35: case 36: case 37: case 38:
			case 43: case 44: case 45: case 46: case 47: case 48: case 49:
			case 50: case 51: case 52: case 53: case 54: case 55: case 56: case 57: case 58: case 59:
			case 60: case 61: case 62: case 63: case 64: case 65: case 66:
				return getCurvaValue(vt,s);
			case 6: case 7:
			case 18: case 19:
   			    // Ordinals 6, 7, 18 and 19 use interpolated data only when interpolation mode is
   			    // on and the sampling time is at most 1. Otherwise they get the plain curve.
   			    if (getModInterpolazione() && s.getTempoCampionamento() <= 1)  //scala intera usata
   			    	return getCurvaInterpolata(vt,s);
   			    else
   			    	return getCurvaValue(vt,s);
			// Unknown value types are reported on standard error and give null, as does an unknown
			// sid.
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
        // Interpolation is computed once per session and reused on later calls.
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
        String name = Integer.valueOf(s.getSessionID()).toString();
		// Each raw sample u fills slot u*fattore and is followed by fattore-1 interpolated slots.
		// With fattore 4 and 100 samples the arrays hold 400 entries.
		x = new double[s.getAllValueData().size() * fattore];
	    t = new double[x.length];
	    val = new double[x.length];
	    p = new double[x.length];
	    usa = new boolean[x.length];

	    //scelta del canale interpolato e del tipo di valore (diretto o derivato)
	    switch ($SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType()[vt.ordinal()]) {
	       case 7:
	    	  analog = 3;
	    	  break;
	       case 18:
	    	  analog = 2;
	    	  derivata = true;
	    	  break;
	       case 19:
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
		// u indexes values in step with the iterator, so the iterator has to yield one item per
		// entry of getAllValueData, in the same order.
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
	         for (int i = 1;i < fattore;i++) {  //interpolo i dati
	        	 // Sub-slots are spaced 1/fattore apart in time; with fattore 4 the offsets are
	        	 // 0.25, 0.5 and 0.75.
	        	 t[u*fattore+i] = values.get(u).getTelemetryTime()-firstT+(((double)(i*1))/fattore);
	        	 // Distance is interpolated linearly toward the next sample. The last sample
	        	 // reuses the spacing from the one before it, so at least two samples are needed
	        	 // when fattore exceeds 1.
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
		// Smoothing runs only when the preference gives more than one element. If getArrayFiltrato
		// returns null, val keeps its unfiltered values.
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
}
