package i2m.DataStructure.danasDataStructure;

import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.mappa.Tracciato;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

public class DanasDataStructure{


	/** Salva la struttura dati nel file (solo le sessioni selezionate se soloSelezione e' true) */
	public void saveDataStructure(File f, boolean soloSelezione){
		
		// Integer.MAX_VALUE marks that no selected session had a best lap, so $BEST is left out.
		// Durations are truncated to int before comparing.
		int best=Integer.MAX_VALUE;
		double distanza=0;
		int tipoAttuale;
		Vector<Integer> elencoTipi=new Vector<Integer>();
		String tipoStringa="$TIPO,";
	
		try {
            FileOutputStream fos = new FileOutputStream(f);
            PrintStream ps = new PrintStream(fos); 
     		int j=0;
    		
    		//trovo tutti i tipi
    		for (DanasSession S : this.getSessions()) {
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
    					tipoStringa+=S.getTipo()+",";
    				}
    			}
    			if((!soloSelezione||(soloSelezione&&S.isSelected()))){
	    			if(S.getBestLap(DanasDataStructureConstants.SelectionFlag.ALL)!=null){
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
    		// The distance is divided by 1000 and shown with two decimals. It is omitted when
    		// zero.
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
						// The month is read as zero based and the year as an offset from 1900, so
						// this writes day, month and two-digit year (ddmmyy). Years before 2000
						// come out negative.
						String date=String.format("%02d%02d%02d",S.getDate().getDate(),S.getDate().getMonth()+1,(S.getDate().getYear()+1900-2000));
						ps.println("$DATE,"+date);
					}
					if(S.hasVideo()){
						ps.println("$VIDEO,"+S.getVideoFilename());
					}
					// Each channel is padded to three digits, so the colour is always nine digits.
					// For example (5, 120, 0) gives 005120000.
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
						// '$' is replaced so a note can never start a new record, and line breaks
						// become '#' so the note stays on one line.
						fnote=fnote.replace('$',' ');
						fnote=fnote.replace('\n','#');
						fnote=fnote.replace('\r','#');;
						ps.println("$NOTE,"+fnote);
					}
					
					String formula="$FORMULE,";
					for(int I=0;I<10;I++){
						formula=formula+S.getFormulaMath(I)+";";
					}
					
					ps.println(formula);
					
					for (DanasGPSData G : S.getAllGpsData()) {
						ps.println(G.getOrig_gps_line());
					}
					for (DanasValueData V : S.getAllValueData()) {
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
							// Jumping from 3 to 5 means analog channels 3 and 4 are never written,
							// so the order is 1, 2, 5 to 9, then 10, 11, battito, 12, 13 and the
							// multi TPMS channel. NaN channels are left out, so the field count
							// varies per line and each field's meaning depends on which earlier
							// ones are present.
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
							// The interpolated analogs 2 and 3 get one pair fewer than the
							// derivative arrays. With a factor of 4, three value pairs are
							// written, then four derivative pairs, then a closing comma.
							for(int k=0;k<S.getFattoreInterpolazione()-1;k++){
								vd+=","+V.getAnalogInterpolati(2)[k]+","+V.getAnalogInterpolati(3)[k];
							}
							for(int k=0;k<S.getFattoreInterpolazione();k++){
								vd+=","+V.getdAnalogInterpolati(2)[k]+","+V.getdAnalogInterpolati(3)[k];
							}
							vd+=",";
							ps.println(vd);	
						}
						
						
						// $MATH lines follow each $VALUE line only when at least one of the ten
						// formulas differs from "0".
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
					
					
					// $CHECK closes the value data of a session. The $IR lines after it carry
					// telemetry times truncated to int.
					String vdd="$CHECK,";
					ps.println(vdd);

					for (DanasIRData IRD : S.getAllIRData()) {
						String vd="$IR,"+
							(int)IRD.getTelemetry()+",";
						ps.println(vd);
					}
					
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
            // PrintStream does not throw on write errors. Only open and close failures reach these
            // handlers, and they are printed, not propagated.
            try {
				ps.close();
				fos.close(); 
	        }catch (IOException e) {e.printStackTrace();}
        }catch (FileNotFoundException e){e.printStackTrace();}

	}
	//metodo che salva SOLO le info del default lap
	public void saveDataDefaultLap(File f){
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

					// Same record layout as saveDataStructure for a single session, except that
					// $VIDEO is not written.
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
						fnote=fnote.replace('\r','#');;
						ps.println("$NOTE,"+fnote);
					}
					
					String formula="$FORMULE,";
					for(int I=0;I<10;I++){
						formula=formula+S.getFormulaMath(I)+";";
					}
					
					ps.println(formula);
					
					
					// fino a 20 punti GPS prima e dopo il giro
					int numeroPunti=S.getAllGpsData().size();
					// Up to 20 GPS points of the session before the lap start are written. Indices
					// below zero are skipped, so a lap near the session start gets fewer.
					int indiceGPS=S.indexOfNearestGPStoTTime(this.getDefaultLap().getAllGPSData().get(0).getTelemetry_time(),DanasDataStructureConstants.BoundLap.NEAREST);
					for(int k=0;k<20;k++){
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
						// At most 20 points after the lap end are written, and the session's last
						// GPS point is never included.
						if(indiceGPS+k<numeroPunti-1){
							DanasGPSData precedente=S.getAllGpsData().get(indiceGPS+k);
							ps.println(precedente.getOrig_gps_line());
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
					
					
					String vdd="$CHECK,";
					ps.println(vdd);

            try {
				ps.close();
				fos.close(); 
	        }catch (IOException e) {e.printStackTrace();}
        }catch (FileNotFoundException e){e.printStackTrace();}

	}

	


	/** Restituisce un vector di tracciati delle sessioni selezionate */ 
	public Vector<Tracciato> getTracciatoSelected(DanasDataStructureConstants.ValueType vt,boolean doubleMonitor){
		Vector<Tracciato> tr=new Vector<Tracciato>();
		for(DanasSession S:this.DanasSessions){
			if(S.isSelected())tr.add(getTracciato(vt,S.getSessionID(),doubleMonitor));
		}
		return tr;
	}
		
	/** Restituisce un vector di tracciati di tutti i giri selezionati */
	// In questo modo vengono aggiunti al vector di Tracciati tutti i giri selezionati all'interno di tutte le sessioni selezionate
	public Vector<Tracciato> getTracciatoSelectedLap(DanasDataStructureConstants.ValueType vt,boolean doubleMonitor){
		// -1 is kept when there is no default lap, so the DELAY exclusion below matches only the
		// default lap itself.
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
						
						// Two conditions combine here: the lap must be in a selected session and
						// selected itself. The default lap is skipped only for DELAY.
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
						// Same rule as the ValueType overload. The index is mapped to a ValueType
						// and the default lap is skipped only when that type is DELAY.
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
		
	private static boolean salvaGiriAutomatici=false;
	private Vector<DanasSession> DanasSessions=new Vector<DanasSession>();

}
