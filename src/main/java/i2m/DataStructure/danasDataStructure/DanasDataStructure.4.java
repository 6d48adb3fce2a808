package i2m.DataStructure.danasDataStructure;

import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.BoundLap;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Language;
import i2m.grafico.CurvaXY;
import i2m.mappa.Tracciato;

import java.awt.Color;
import java.util.Vector;

public class DanasDataStructure {

	public Vector<Tracciato> getTracciatoSelected(int index) {
		
		Vector<Tracciato> tr = new Vector<Tracciato>();

				// prendo i tracciati su tutte le sessioni selezionate
				for (DanasSession s : DanasSessions)
					if (s.isSelected()) {
						// Entries are null when a session id is not found or the type reaches the
						// default case.
						tr.add(getTracciato(MeasuresUtil.getValueType(index), s.getSessionID(), true));
					}
		
		
		return tr;
	}
	
	public Tracciato getTracciato(ValueType vt,int sid, boolean mono) {
	
		Tracciato tr=null;
		DanasSession s=getSession(sid);
		int u=0;
		double[] x=null,y=null,t=null;
		float[] val=null;
		float min=0f,max=0f;
		Color col=null;

		if (s==null) {
			return null;
		}
		
			
			// x, y, t and val are parallel arrays, one slot per GPS sample, so Tracciato can pair
			// position, time and value by index.
			x=new double[s.getAllGpsData().size()];
			y=new double[s.getAllGpsData().size()];
			t=new double[s.getAllGpsData().size()];
			val=new float[s.getAllGpsData().size()];
			
			col=s.getColor();
			
			int h=0;
			for (DanasGPSData g:s.getAllGpsData()) {
				// x holds latitude and y holds longitude.
				x[h]=g.getLat();
				y[h]=g.getLon();
				t[h]=g.getTelemetry_time();
				h++;
			}
			
		// indice del tipo di dato nella tabella dei casi
		switch ($SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType()[vt.ordinal()]) {
		case 1:
		case 13:
		case 39:
		case 40:
		case 41:
			u=0;
			// The iterator must yield at most one value per GPS point or val overflows; if it
			// yields fewer, the remaining slots stay 0.
			for (double d:new DanasGenericDataIterator(s, vt, true)) {
				val[u]=(float)d;
				u++;
			}
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
			blockCalc_Tracciato(s, val, vt);
				break;
		// Unknown types produce null, so getTracciatoSelected can add null entries to its vector.
		default:System.err.println("Errore in DanasDataStructure, getSelectedMapData(...)\ntipo di dato richiesto sconosciuto");
				return null;
		}
		
		// The colour range covers the whole session for this type, not just the plotted points.
		max=(float)s.getMaxGenericData(vt);
		min=(float)s.getMinGenericData(vt);
		tr=new Tracciato(x, y, t, val, min, max,col,mono,Integer.valueOf(s.getSessionID()).toString());
		return tr;
	}
	public Tracciato getTracciatoLap(ValueType vt,int sid, int lid) {
		
		Tracciato tr=null;
		DanasSession s=getSession(sid);
        DanasLap l=null;
		int u=0;
		double[] x=null,y=null,t=null;
		float[] val=null;
		float min=0f,max=0f;
		Color col=null;

		if (s==null) {
			return null;
		}
		
			l=s.getLap(lid);
		
		
			x=new double[l.getAllGPSData().size()];
			y=new double[l.getAllGPSData().size()];
			t=new double[l.getAllGPSData().size()];
			val=new float[l.getAllGPSData().size()];
			col=l.getColor();
			
			int h=0;
			for (DanasGPSData g:l.getAllGPSData()) {
				x[h]=g.getLat();
				y[h]=g.getLon();
				t[h]=g.getTelemetry_time();
				h++;
			}
			
		// indice del tipo di dato nella tabella dei casi
		switch ($SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType()[vt.ordinal()]) {
		case 1:
		case 13:
		case 39:
		case 40:
		case 41:
		case 67:
		
			u=0;
			for (double d:new DanasGenericDataIterator(l, vt, true)) {
				val[u]=(float)d;
				u++;
			}
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
			blockCalc_TracciatoLap(l, val, vt);
			break;
		case 42:
				// The delays must be calculated before the list is read.
				l.calcolaRitardi();
				double[] ritardi = l.getElencoRitardi();
				// The delay list needs at least one entry per GPS point of the lap, or the copy
				// throws.
				for(int i = 0; i<x.length; i++){
					val[i] = (float)ritardi[i];
				}
				break;
		default:System.err.println("Errore in DanasDataStructure, getSelectedMapData(...)\ntipo di dato richiesto sconosciuto");
				return null;
		}

		// The label joins session and lap id, for example session 3 lap 2 gives "3-2".
		tr=new Tracciato(x, y, t, val, min, max,col,true,Integer.valueOf(s.getSessionID()).toString()+"-"+Integer.valueOf(l.getLapID()).toString());
		return tr;
	}

	private Vector<DanasSession> DanasSessions=new Vector<DanasSession>();
	private String[] nomiMulti;
	private static int[] $SWITCH_TABLE$i2m$DataStructure$danasDataStructure$DanasDataStructureConstants$ValueType;
	
	
	public String getNomeMulti(int moto,int indice) {
		
		// This value is returned only when indice is outside 0..9; indices 0..2 always return
		// inside their own blocks.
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
				// An unmatched moto falls through to the final return, giving the translated
				// "Vuoto" followed by the index, for example "Vuoto" + "3".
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
 					// Some labels are literal strings that do not go through Language.string, so
 					// they appear untranslated.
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
			return nome;

	}
	public void setNomiMulti() {
		// There are ten slots, matching indices 0..9 handled by getNomeMulti.
		nomiMulti=new String[10];
		
		nomiMulti[0]=Language.string("T.Acqua");
		nomiMulti[1]=Language.string("Olio");
		nomiMulti[2]=Language.string("V.Batteria");
		if (getDefaultSession()==null) {
			// Without a default session the placeholders are numbered indice+1, for example slot 3
			// is "Vuoto4".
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
		// setNomiMulti must run first, and indice must be 0..9.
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
						curvaXY=getCurvaLapXY(vtX, vtY, idLegata,s.getSessionID(), l.getLapID(), riduzione,monocolore);
					// Laps for which no curve can be built are skipped.
					if (curvaXY!=null)	cr.add(curvaXY);
					}
		
		return cr;
	}
	/**
	 * Returns two sample indices that bound the range start..stop, either across the session or
	 * relative to the lap.
	 */
	public int[] getIndiciEstremi(boolean sessioni, boolean modoSpazio,DanasSession sess, DanasLap lap, ValueType tipo,double start,double stop) {
		int[] indici=new int[2];
		int indice1,indice2;
		// The bounds are swapped when given in reverse, so the range is in order whatever the
		// argument order.
		if (stop < start) {
			double c=stop;
			stop=start;
			start=c;
			
		}
		if (sessioni) {
			// Types sampled with the GPS are looked up in GPS indices; all others are looked up in
			// value indices.
			if (tipo==ValueType.VEL_GPS || tipo==ValueType.dVEL_GPS || tipo==ValueType.ANGLE_GPS || tipo==ValueType.ACC_LAT	|| tipo==ValueType.DELAY || tipo==ValueType.ALTITUDE	)
			{ 	
				
				if (modoSpazio) {
					indice1=sess.indexOfNearestGPStoToSpace(start, BoundLap.NEAREST);
					indice2=sess.indexOfNearestGPStoToSpace(stop, BoundLap.NEAREST);
				} else {
					// Times are relative to the session start, for example 12.5 with a session
					// start of 1000 searches at 1012.5.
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
			if (tipo==ValueType.VEL_GPS || tipo==ValueType.dVEL_GPS || tipo==ValueType.ANGLE_GPS || tipo==ValueType.ACC_LAT	|| tipo==ValueType.DELAY || tipo==ValueType.ALTITUDE	)
			{ 	
				if (modoSpazio) {
					indice1=lap.indexOfNearestGPStoToSpace(start, BoundLap.NEAREST);
					indice2=lap.indexOfNearestGPStoToSpace(stop, BoundLap.NEAREST);
				} else {
					// The lap-relative time becomes session time by removing the lap offset and
					// adding the lap start.
					indice1=sess.indexOfNearestGPStoTTime(start -lap.getOffsetTempo()+ lap.getStart(),BoundLap.NEAREST);
					indice2=sess.indexOfNearestGPStoTTime(stop -lap.getOffsetTempo()+ lap.getStart(),BoundLap.NEAREST);
					// Subtracting the index of the first sample at or after the lap start makes
					// the result lap-relative, for example 620 - 500 = 120.
					off=sess.indexOfNearestGPStoTTime(lap.getStart(),BoundLap.NEXT);
					indice1-=off;
					indice2-=off;
				}
			}
			else {
				off=sess.indexOfNearestValuetoTTime(lap.getStart(),BoundLap.NEXT);
				if (modoSpazio) {
					// Space lookups on the lap already give lap-relative indices, so no offset is
					// subtracted.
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
}
