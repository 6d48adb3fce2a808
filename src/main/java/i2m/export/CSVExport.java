/*
 * Exports loaded telemetry sessions to a semicolon-separated CSV file, with the columns chosen
 * through check boxes in the panel that getPanel builds. export reads the boxes into a bit mask
 * (checkMode), asks for a target file (initCSVFile) and writes the header row. It then walks
 * either whole sessions or their laps, merging each pair of GPS and value-sample streams in
 * telemetry-time order (saveData). Each merged element becomes one row through write and writep,
 * which fill the columns in the header's order and report progress to the owning dialog. getPanel
 * must run before export, because export reads the mask and the force option from the check boxes
 * it creates.
 */
package i2m.export;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasGPSData;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileNameExtensionFilter;

public class CSVExport implements DanasExportModule{

	private JPanel panel;
	private int panel_y;
	private JCheckBox forceBox;
	
	/**
	 * One box per exportable quantity. The box at list index i sets bit 2^i of the mask in
	 * checkMode, so the order of boxes in getPanel must match the bit constants below.
	 */
	private ArrayList<JCheckBox> checkBoxes;
	
	
	/**
	 * Empty mask; export refuses to run when no box is ticked.
	 */
	private long NONE = 0;
	
	/**
	 * Each constant is a single bit whose position equals the index of its check box in getPanel:
	 * GPS_COORDS is box 0, GPS_SPEED box 1, and so on up to T_POST at box 37. Powers of two up to
	 * 2^37 are exact in a double, so the cast to long loses nothing.
	 */
	private long GPS_COORDS = 1;
	private long GPS_SPEED = (long) Math.pow(2,1);
	
	private long RPM = (long) Math.pow(2,2);
	private long VEL1 = (long) Math.pow(2,3);
	private long VEL2 = (long) Math.pow(2,4);
	
	private long ANALOG1 = (long) Math.pow(2,5);
	private long ANALOG2 = (long) Math.pow(2,6);
	private long ANALOG3 = (long) Math.pow(2,7);
	private long ANALOG4 = (long) Math.pow(2,8);
	private long ANALOG5 = (long) Math.pow(2,9);
	private long ANALOG6 = (long) Math.pow(2,10);
	private long ANALOG7 = (long) Math.pow(2,11);
	private long ANALOG8 = (long) Math.pow(2,12);
	
	private long MULTI1 = (long) Math.pow(2,13);
	private long MULTI2 = (long) Math.pow(2,14);
	private long MULTI3 = (long) Math.pow(2,15);
	private long MULTI4 = (long) Math.pow(2,16);
	private long MULTI5 = (long) Math.pow(2,17);
	private long MULTI6 = (long) Math.pow(2,18);
	private long MULTI7 = (long) Math.pow(2,19);
	private long MULTI8 = (long) Math.pow(2,20);
	private long MULTI9 = (long) Math.pow(2,21);
	private long MULTI10 = (long) Math.pow(2,22);
	
	private long SIM1 = (long) Math.pow(2,23);
	private long SIM2 = (long) Math.pow(2,24);
	private long GEARS = (long) Math.pow(2,25);

	private long ANGLE = (long) Math.pow(2,26);
	private long ACCLAT = (long) Math.pow(2,27);
	

	private long EXT1 = (long) Math.pow(2,28);
	private long EXT2 = (long) Math.pow(2,29);
	private long EXT3 = (long) Math.pow(2,30);
	private long EXT4 = (long) Math.pow(2,31);
	/**
	 * Bits from 32 upward do not fit in an int, so the constants and the mask are long.
	 */
	private long ALTITUDINE = (long) Math.pow(2,32);
	private long SLIP = (long) Math.pow(2,33);
	
	private long P_ANT =  (long) Math.pow(2,34);
	private long T_ANT =  (long) Math.pow(2,35);
	private long P_POST =  (long) Math.pow(2,36);
	private long T_POST =  (long) Math.pow(2,37);
	

	/**
	 * Relative time of the last row written; writep drops a row whose time equals it. The field is
	 * static, so all instances share it, and initCSVFile resets it to -1 for each new file.
	 */
	private static double last_ttime = -1; // needed by writep
	private static boolean stampatoGps = false;
	
	/**
	 * Bit mask of the chosen columns, rebuilt by checkMode at the start of every export.
	 */
	private long mode = NONE;
	/**
	 * When true, a GPS row also gets the columns of the nearest value sample, and a value row gets
	 * those of the nearest GPS sample. When false, the other stream's columns stay empty.
	 */
	private boolean force = false;
	/**
	 * When true, both the exports and the progress counts skip sessions and laps whose selection
	 * flag is off.
	 */
	private boolean only_selected_stuff = false;
	
	/**
	 * Opened by initCSVFile and closed at the end of export; the header and every row go through
	 * it.
	 */
	private BufferedWriter writer = null;
	private DanasExportDialog parent = null;
	/**
	 * Rows written so far in this export, passed to the dialog's progress bar after each row.
	 */
	private int pc = 0;
	
	
	/**
	 * Returns -1 when nothing is ticked, no session is loaded, no file was opened, or data_mode is
	 * neither 0 nor 1. Otherwise it returns the result of the chosen pass, which is 0. data_mode 1
	 * writes lap by lap and 0 writes whole sessions.
	 */
	@Override
	public int export(DanasExportDialog own, int data_mode, boolean only_selected_stuff) {
		
		System.out.println("MULTI1="+MULTI1);
		
		this.only_selected_stuff = only_selected_stuff;
		this.parent = own;
		// Reads the check boxes, so getPanel must already have built them.
		this.mode = checkMode();
		this.force = this.forceBox.isSelected();
		this.pc = 0;
		parent =own;
		
		System.out.println("Entro nella classe");
		
		// Both checks come before the file chooser, so no file is created when there is nothing to
		// export.
		if(mode == NONE){
			JOptionPane.showMessageDialog(own.getDialog(), Language.string("Please select at least a value to export"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);	
			return -1;
		}
		
		if (DanasDataStructure.getInstance().getNSessions() == 0){
			JOptionPane.showMessageDialog(own.getDialog(), Language.string("No sessions loaded!"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		
		// A cancelled chooser, a declined overwrite or a file that cannot be opened all leave
		// writer null, which ends the export with -1 below.
		try{
			System.out.println("inizializzo CSV");
			writer = initCSVFile();
			System.out.println("inizializzato CSV");
		}catch(Exception e){
			JOptionPane.showMessageDialog(own.getDialog(), e.getMessage(), "Error opening file", JOptionPane.ERROR_MESSAGE);
		}

		if(writer == null){
			System.out.println("writer=null");
			return -1;
		}
	
		System.out.println("creo header");
		// The header is written before data_mode is checked, so an unsupported mode still leaves a
		// file that holds only the header row.
		createCSVHeader();
		System.out.println("header creato");
		
		int res = -1;
		// The progress maximum is computed over the same sessions and laps that the pass will
		// visit.
		if(data_mode==1){
			parent.initProgress(calculateLapsMax());
			res = exportLaps();
			parent.closeProgress();
		} else if(data_mode==0){
			System.out.println("calcolo sessioni max");
			parent.initProgress(calculateSessionsMax());
			System.out.println("calcolate sessioni max");
			res = exportSessions();
			System.out.println("esportati");
			parent.closeProgress();
		} else {
			JOptionPane.showMessageDialog(own.getDialog(), "Unsupported data mode: " + data_mode,
					"Unable to export", JOptionPane.ERROR_MESSAGE);
		}
		// The file is closed whatever the pass returned; an error on close is only printed.
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Progress maximum for lap mode: for each included lap, the larger of its GPS count and its
	 * value count. For example, a lap with 300 GPS samples and 1000 value samples adds 1000.
	 */
	private int calculateLapsMax(){
		int tot = 0;
		
		// Sessions are addressed by 1-based index, from 1 to getNSessions inclusive.
		for(int en = 1;en <= DanasDataStructure.getInstance().getNSessions();en++){
			DanasSession session = DanasDataStructure.getInstance().getSession(en);
			
			if (only_selected_stuff && !session.isSelected()) {
				continue;
			}
			Iterator<DanasLap> laps = session.getLaps().iterator();
			while(laps.hasNext()){
				int gpsn = 0;
				int valn = 0;
				
				DanasLap lap = laps.next();
				
				if (only_selected_stuff && !lap.getSelected()) {
					continue;
				}
				gpsn = lap.getAllGPSData().size();
				valn = lap.getAllValueData().size();
				
				tot += Math.max(gpsn, valn);
				
			}
		}
		return tot;
	}
		
	/**
	 * Progress maximum for session mode: the same larger-of-two rule, applied to each included
	 * session's complete lists.
	 */
	private int calculateSessionsMax(){
		int tot = 0;
		
		for(int en = 1;en <= DanasDataStructure.getInstance().getNSessions();en++){
				
			DanasSession session = DanasDataStructure.getInstance().getSession(en);
			if (only_selected_stuff && !session.isSelected()) {
				continue;
			}
			int gpsn = 0;
			int valn = 0;
			
			gpsn = session.getAllGpsData().size();
			valn = session.getAllValueData().size();
			
			tot += Math.max(gpsn, valn);
		}
		
		return tot;
	}
	
	/**
	 * Asks for a target file and opens it for writing. Returns null when the user cancels the
	 * chooser, declines to overwrite, or the file cannot be opened. It also resets the shared
	 * last_ttime, so the first row is not compared against the last time of a previous export.
	 */
	private BufferedWriter initCSVFile() {
		System.out.println("entro nell'init");

		BufferedWriter writer = null;
		String fname;
		last_ttime = -1;
		int ch = JOptionPane.NO_OPTION; /* default by 'No' option */
		File f = null;
	
		JFileChooser fileChooser = new JFileChooser();
		// The filter only narrows what the chooser lists; the extension is enforced below.
		fileChooser.setFileFilter(new FileNameExtensionFilter("", "csv"));
		int res = fileChooser.showSaveDialog(parent.getDialog());
		if(res == JFileChooser.APPROVE_OPTION){
			System.out.println("scelto ok");
			f = fileChooser.getSelectedFile();

			if(f == null)
				return null;

			fname = f.getName();
			// A name without .csv gets it appended, so data becomes data.csv. If the canonical
			// path cannot be read, the name stays as chosen.
			if(!fname.endsWith(".csv")){
				try {
					f = new File(f.getCanonicalPath() + ".csv");
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}

			// Any answer other than Yes, including Cancel or closing the dialog, abandons the
			// export.
			if(f.exists()){
				ch = JOptionPane.showConfirmDialog(parent, Language.string("Sovrascrivere il file esistente?"), Language.string("ATTENZIONE"), JOptionPane.YES_NO_CANCEL_OPTION);
				if(ch != JOptionPane.YES_OPTION) return null;
			}
		}
		// f is still null here when the chooser was not approved.
		if(f == null)
			return null;
		try{
			// FileWriter truncates an existing file, which is why overwriting was confirmed first.
			writer = new BufferedWriter(new FileWriter(f));
		}catch (IOException ioe) {
		
			JOptionPane.showMessageDialog(parent, ioe.getMessage(), "Error opening file to write", JOptionPane.ERROR_MESSAGE);
		}

		
		return writer;
	}
	
	/**
	 * Builds the header with one semicolon-terminated name per selected column, in the exact order
	 * writep emits values. The GPS-derived columns (coordinates, speed, angle, lateral
	 * acceleration, altitude) come first, then the value-sample columns. This differs from the bit
	 * order, so a new column must be added at the same position here and in both branches of
	 * writep.
	 */
	private void createCSVHeader(){
		String head = "Telemetry Time;";
		// X == (mode & X) is true when bit X is set in the mask. Coordinates take two columns,
		// longitude then latitude.
		if(GPS_COORDS == (mode & GPS_COORDS)){
			head += "GPS Longitude;";
			head += "GPS Latitude;";
		}
		if(GPS_SPEED == (mode & GPS_SPEED))
			head +=  "GPS Speed (kph);";
		if(ANGLE == (mode & ANGLE))
			head +=  "ANGLE ;";
		if(ACCLAT == (mode & ACCLAT))
			head +=  "ACCLAT ;";
		if(ALTITUDINE == (mode & ALTITUDINE))
			head +=  "ALTITUDINE ;";
		if(RPM == (mode & RPM))
			head += "RPM;";
		if(VEL1 == (mode & VEL1))
			head += "Vel1 (kph);";
		if(VEL2 == (mode & VEL2))
			head += "Vel2 (kph);";
		// Analog and multi headers use the configured names from the default session and the data
		// structure, followed by the generic name in parentheses; analog setting 0 labels ANALOG1.
		if(ANALOG1 == (mode & ANALOG1))
			head += DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(0).getName()+" (ANALOG1);";
		if(ANALOG2 == (mode & ANALOG2))
			head += DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(1).getName()+" (ANALOG2);";
		if(ANALOG3 == (mode & ANALOG3))
			head += DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(2).getName()+" (ANALOG3);";
		if(ANALOG4 == (mode & ANALOG4))
			head += DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(3).getName()+" (ANALOG4);";
		if(ANALOG5 == (mode & ANALOG5))
			head += DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(4).getName()+" (ANALOG5);";
		if(ANALOG6 == (mode & ANALOG6))
			head += DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(5).getName()+" (ANALOG6);";
		if(ANALOG7 == (mode & ANALOG7))
			head += DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(6).getName()+" (ANALOG7);";
		if(ANALOG8 == (mode & ANALOG8))
			head += DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(7).getName()+" (ANALOG8);";
		if(MULTI1 == (mode & MULTI1))
			head += DanasDataStructure.getInstance().getNomeMulti(0)+" (MULTI1);";
		if(MULTI2 == (mode & MULTI2))
			head += DanasDataStructure.getInstance().getNomeMulti(1)+" (MULTI2);";
		if(MULTI3 == (mode & MULTI3))
			head += DanasDataStructure.getInstance().getNomeMulti(2)+" (MULTI3);";
		if(MULTI4 == (mode & MULTI4))
			head += DanasDataStructure.getInstance().getNomeMulti(3)+" (MULTI4);";
		if(MULTI5 == (mode & MULTI5))
			head += DanasDataStructure.getInstance().getNomeMulti(4)+" (MULTI5);";
		if(MULTI6 == (mode & MULTI6))
			head += DanasDataStructure.getInstance().getNomeMulti(5)+" (MULTI6);";
		if(MULTI7 == (mode & MULTI7))
			head += DanasDataStructure.getInstance().getNomeMulti(6)+" (MULTI7);";
		if(MULTI8 == (mode & MULTI8))
			head += DanasDataStructure.getInstance().getNomeMulti(7)+" (MULTI8);";
		if(MULTI9 == (mode & MULTI9))
			head += DanasDataStructure.getInstance().getNomeMulti(8)+" (MULTI9);";
		if(MULTI10 == (mode & MULTI10))
			head += DanasDataStructure.getInstance().getNomeMulti(9)+" (MULTI10);";
		if(SIM1 == (mode & SIM1))
			head += DanasDataStructure.getInstance().getMath1Name()+" (SIM1);";
		if(SIM2 == (mode & SIM2))
			head += DanasDataStructure.getInstance().getMath2Name()+" (SIM2);";
		if(GEARS == (mode & GEARS))
			head +=  "GEAR ;";
		if(EXT1 == (mode & EXT1))
			head +=  "EXT1 ;";
		if(EXT2 == (mode & EXT2))
			head +=  "EXT2 ;";
		if(EXT3 == (mode & EXT3))
			head +=  "EXT3 ;";
		if(EXT4 == (mode & EXT4))
			head +=  "EXT4 ;";
		
		// SLIP and the four pressure/temperature columns follow the EXT columns, as they do in
		// writep.
		if(SLIP == (mode & SLIP))
			head +=  "SLIP ;";

		if(P_ANT == (mode & P_ANT))
			head +=  "P_ANT ;";
		if(T_ANT == (mode & T_ANT))
			head +=  "T_ANT ;";
		if(P_POST == (mode & P_POST))
			head +=  "P_POST ;";
		if(T_POST == (mode & T_POST))
			head +=  "T_POST ;";
			
		// A write error is only printed and the export goes on.
		try{
			writer.write(head+"\n");
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Lap mode merges each included lap's own GPS and value lists. write still takes start times
	 * and nearest indices from the whole session, so every lap's times are relative to the
	 * session's first value sample, not to the start of the lap.
	 */
	private int exportLaps(){
		for(int en = 1;en <= DanasDataStructure.getInstance().getNSessions();en++){
			DanasSession session = DanasDataStructure.getInstance().getSession(en);
			if(!session.isSelected() && only_selected_stuff){
				continue;
			}
			Iterator<DanasLap> it = session.getLaps().iterator();
			
			while(it.hasNext()){
				DanasLap lap = it.next();
				
				if (only_selected_stuff && !lap.getSelected()) {
					continue;
				}
				Collection<DanasGPSData> gpss = lap.getAllGPSData();
				Collection<DanasValueData> values = lap.getAllValueData();

				saveData(gpss, values, session);
			}
		}
		return 0;
	}
	
	/**
	 * Merges two streams into rows. The rows come out in time order only when each collection is
	 * already sorted by telemetry time. For example, value samples at 1.0 and 2.0 and a GPS sample
	 * at 1.5 give rows at 1.0, 1.5 and 2.0, before the start-time offset.
	 */
	private void saveData(Collection<DanasGPSData> gpss, Collection<DanasValueData> values, DanasSession session){
		Iterator<DanasValueData> vit = values.iterator();
		Iterator<DanasGPSData> git = gpss.iterator();
		// The current element of each stream, null once that stream is exhausted.
		DanasValueData value = vit.hasNext() ? vit.next() : null;
		DanasGPSData gps = git.hasNext() ? git.next() : null;
		System.out.println("iteratori fatti");
		// These receive the index each write returns; write looks the index up again from the
		// session by nearest time.
		int last_value_idx=0,last_gps_idx=0;
	
		// merge the two streams in telemetry time order, down to the last element of each
		while(value != null || gps != null){
			// The value side wins when its time is less than or equal to the GPS time, or when the
			// GPS stream is exhausted.
			if(gps == null || (value != null && value.getTelemetryTime() <= gps.getTelemetry_time())){
				// When a value sample and a GPS sample have equal times, both produce rows at the
				// same relative time. The value row goes first, and writep then drops the GPS row
				// as a duplicate.
				last_gps_idx = write(value, session, last_gps_idx);
				value = vit.hasNext() ? vit.next() : null;
			}else{
				last_value_idx = write(gps, session, last_value_idx);
				gps = git.hasNext() ? git.next() : null;
			}
		}
	}
	
	/**
	 * Like exportLaps, this skips unselected sessions.
	 */
	private int exportSessions(){
		
		// Session mode merges each included session's complete GPS and value lists into one run of
		// rows.
		for(int en = 1;en <= DanasDataStructure.getInstance().getNSessions();en++){
			DanasSession session = DanasDataStructure.getInstance().getSession(en);
			if(!session.isSelected() && only_selected_stuff){
				continue; // Skip this session, not selected
			}
			
			List<DanasGPSData> gpss = session.getAllGpsData();
			List<DanasValueData> values = session.getAllValueData();
			
			saveData(gpss,values,session);
		}
		return 0;
	}
	/**
	 * Formats and writes one row: the relative time, then the GPS columns, then the value columns,
	 * each followed by a semicolon, so every row ends in ';' like the header. A null gps or value
	 * writes one empty field per selected column of its group, keeping later columns aligned with
	 * the header.
	 */
	private void writep(double ttime, DanasGPSData gps, DanasValueData value, DanasSession session, int index){
		
		// A row whose relative time equals the previous row's is dropped and not counted in
		// progress. Only the immediately preceding row is compared.
		if(ttime == last_ttime){
			return;
		}
		last_ttime = ttime;
	
		StringBuffer sb = new StringBuffer(Double.toString(ttime));
		sb.append(';');

		if(gps != null){
			if(GPS_COORDS == (mode & GPS_COORDS)){
				// Raw coordinates are divided by 60e4 before output, longitude first to match the
				// header.
				sb.append(gps.getLon()/60e4);
				sb.append(';');
				sb.append(gps.getLat()/60e4);
				sb.append(';');
			}
			if(GPS_SPEED == (mode & GPS_SPEED)){
				sb.append(MeasuresUtil.GenericDataConverter(gps.getSpeed(), DanasDataStructureConstants.ValueType.VEL_GPS, session.getSessionID()));
				sb.append(';');
			}

			if(ANGLE == (mode & ANGLE)){
				sb.append(gps.getAngle());
				sb.append(';');
			}
			if(ACCLAT == (mode & ACCLAT)){
				sb.append(gps.getAccLat());
				sb.append(';');
			}
			if(ALTITUDINE == (mode & ALTITUDINE)){
				sb.append(gps.getAltitudine());
				sb.append(';');
			}
		}
		else{
			// Coordinates leave two empty fields, one for longitude and one for latitude.
			if(GPS_COORDS == (mode & GPS_COORDS))
				sb.append(";;");
			if(GPS_SPEED == (mode & GPS_SPEED))
				sb.append(';');
			if(ANGLE == (mode & ANGLE))
				sb.append(';');
			if(ACCLAT == (mode & ACCLAT))
				sb.append(';');
			if(ALTITUDINE == (mode & ALTITUDINE))
				sb.append(';');
		}

		if(value != null){
			if(RPM == (mode & RPM)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getRPM(), DanasDataStructureConstants.ValueType.RPM, session.getSessionID()));
				sb.append(';');
			}
			if(VEL1 == (mode & VEL1)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getSpeed1(), DanasDataStructureConstants.ValueType.SPEED1, session.getSessionID()));
				sb.append(';');
			}
			if(VEL2 == (mode & VEL2)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getSpeed2(), DanasDataStructureConstants.ValueType.SPEED2, session.getSessionID()));
				sb.append(';');
			}
			// Analog channels are read here with 1-based indexes, getAnalogs(1) for ANALOG1, while
			// the header names come from analog setting 0.
			if(ANALOG1 == (mode & ANALOG1)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(1), DanasDataStructureConstants.ValueType.ANALOG1, session.getSessionID()));
				sb.append(';');
			}
			if(ANALOG2 == (mode & ANALOG2)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(2), DanasDataStructureConstants.ValueType.ANALOG2, session.getSessionID()));
				sb.append(';');
			}
			if(ANALOG3 == (mode & ANALOG3)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(3), DanasDataStructureConstants.ValueType.ANALOG3, session.getSessionID()));
				sb.append(';');
			}
			if(ANALOG4 == (mode & ANALOG4)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(4), DanasDataStructureConstants.ValueType.ANALOG4, session.getSessionID()));
				sb.append(';');
			}
			if(ANALOG5 == (mode & ANALOG5)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(5), DanasDataStructureConstants.ValueType.ANALOG5, session.getSessionID()));
				sb.append(';');
			}
			if(ANALOG6 == (mode & ANALOG6)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(6), DanasDataStructureConstants.ValueType.ANALOG6, session.getSessionID()));
				sb.append(';');
			}
			if(ANALOG7 == (mode & ANALOG7)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(7), DanasDataStructureConstants.ValueType.ANALOG7, session.getSessionID()));
				sb.append(';');
			}
			if(ANALOG8 == (mode & ANALOG8)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(8), DanasDataStructureConstants.ValueType.ANALOG8, session.getSessionID()));
				sb.append(';');
			}

			// The multi and math columns come from session.getDato at index, the session-wide
			// index of the value sample nearest this row's time, not from the value object itself.
			if(MULTI1 == (mode & MULTI1)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.MULTI, index));
				sb.append(';');
			}
			if(MULTI2 == (mode & MULTI2)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.MULTI2, index));
				sb.append(';');
			}
			if(MULTI3 == (mode & MULTI3)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.MULTI3, index));
				sb.append(';');
			}
			if(MULTI4 == (mode & MULTI4)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.MULTI4, index));
				sb.append(';');
			}
			if(MULTI5 == (mode & MULTI5)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.MULTI5, index));
				sb.append(';');
			}
			if(MULTI6 == (mode & MULTI6)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.MULTI6, index));
				sb.append(';');
			}
			if(MULTI7 == (mode & MULTI7)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.MULTI7, index));
				sb.append(';');
			}
			if(MULTI8 == (mode & MULTI8)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.MULTI8, index));
				sb.append(';');
			}
			if(MULTI9 == (mode & MULTI9)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.MULTI9, index));
				sb.append(';');
			}
			if(MULTI10 == (mode & MULTI10)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.MULTI10, index));
				sb.append(';');
			}
			if(SIM1 == (mode & SIM1)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.SIM1, index));
				sb.append(';');
			}
			if(SIM2 == (mode & SIM2)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.SIM2, index));
				sb.append(';');
			}
			if(GEARS == (mode & GEARS)){
				// The gear ratio computed from the sample is negated before InsertedGear maps it
				// to a gear.
				sb.append(MeasuresUtil.InsertedGear(-MeasuresUtil.GearRatio(value, session.getSessionID()),session.getSessionID()));
				sb.append(';');
			}

			// The external channels are analog indexes 10 to 13 of the sample.
			if(EXT1 == (mode & EXT1)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(10), DanasDataStructureConstants.ValueType.EXT1, session.getSessionID()));
				sb.append(';');
			}
			if(EXT2 == (mode & EXT2)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(11), DanasDataStructureConstants.ValueType.EXT2, session.getSessionID()));
				sb.append(';');
			}
			if(EXT3 == (mode & EXT3)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(12), DanasDataStructureConstants.ValueType.EXT3, session.getSessionID()));
				sb.append(';');
			}
			if(EXT4 == (mode & EXT4)){
				sb.append(MeasuresUtil.GenericDataConverter(value.getAnalogs(13), DanasDataStructureConstants.ValueType.EXT4, session.getSessionID()));
				sb.append(';');
			}

			// Slip as a percentage of Vel1, computed on converted speeds: 100 * (Vel1 - Vel2) /
			// Vel1. For example, 50 and 45 give 10.0. A Vel1 of zero writes 0 instead of dividing.
			if(SLIP == (mode & SLIP)){
				double sp1 = MeasuresUtil.GenericDataConverter(value.getSpeed1(), DanasDataStructureConstants.ValueType.SPEED1, session.getSessionID());
				double sp2 = MeasuresUtil.GenericDataConverter(value.getSpeed2(), DanasDataStructureConstants.ValueType.SPEED2, session.getSessionID());
				if(sp1!=0){
					sb.append(100.0*(sp1-sp2)/sp1);
				}else{
					sb.append(0);
				}
				sb.append(';');
			}


			// The pressure and temperature columns are read the same way as the multi columns, by
			// session index.
			if(P_ANT == (mode & P_ANT)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.P_ANT, index));
				sb.append(';');
			}
			if(T_ANT == (mode & T_ANT)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.T_ANT, index));
				sb.append(';');
			}
			if(P_POST == (mode & P_POST)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.P_POST, index));
				sb.append(';');
			}
			if(T_POST == (mode & T_POST)){
				sb.append(session.getDato(DanasDataStructureConstants.ValueType.T_POST, index));
				sb.append(';');
			}




		}
		
		else{
			// One empty field per selected value column, in the same order as the branch above.
			if(RPM == (mode & RPM))
				sb.append(';');
			if(VEL1 == (mode & VEL1))
				sb.append(';');
			if(VEL2 == (mode & VEL2))
				sb.append(';');
			if(ANALOG1 == (mode & ANALOG1))
				sb.append(';');
			if(ANALOG2 == (mode & ANALOG2))
				sb.append(';');
			if(ANALOG3 == (mode & ANALOG3))
				sb.append(';');
			if(ANALOG4 == (mode & ANALOG4))
				sb.append(';');
			if(ANALOG5 == (mode & ANALOG5))
				sb.append(';');
			if(ANALOG6 == (mode & ANALOG6))
				sb.append(';');
			if(ANALOG7 == (mode & ANALOG7))
				sb.append(';');
			if(ANALOG8 == (mode & ANALOG8))
				sb.append(';');
			if(MULTI1 == (mode & MULTI1))
				sb.append(';');
			if(MULTI2 == (mode & MULTI2))
				sb.append(';');
			if(MULTI3 == (mode & MULTI3))
				sb.append(';');
			if(MULTI4 == (mode & MULTI4))
				sb.append(';');
			if(MULTI5 == (mode & MULTI5))
				sb.append(';');
			if(MULTI6 == (mode & MULTI6))
				sb.append(';');
			if(MULTI7 == (mode & MULTI7))
				sb.append(';');
			if(MULTI8 == (mode & MULTI8))
				sb.append(';');
			if(MULTI9 == (mode & MULTI9))
				sb.append(';');
			if(MULTI10 == (mode & MULTI10))
				sb.append(';');
			if(SIM1 == (mode & SIM1))
				sb.append(';');
			if(SIM2 == (mode & SIM2))
				sb.append(';');
			if(GEARS == (mode & GEARS))
				sb.append(';');
			if(EXT1 == (mode & EXT1))
				sb.append(';');
			if(EXT2 == (mode & EXT2))
				sb.append(';');
			if(EXT3 == (mode & EXT3))
				sb.append(';');
			if(EXT4 == (mode & EXT4))
				sb.append(';');
			if(SLIP == (mode & SLIP))
				sb.append(';');
			if(P_ANT == (mode & P_ANT))
				sb.append(';');
			if(T_ANT == (mode & T_ANT))
				sb.append(';');
			if(P_POST == (mode & P_POST))
				sb.append(';');
			if(T_POST == (mode & T_POST))
				sb.append(';');
		}
		sb.append('\n');

		
		try{
			// The writer is flushed after every row, so rows already written stay in the file if a
			// later step fails; errors are only printed.
			writer.write(sb.toString());
			writer.flush();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Counts only rows actually written; rows dropped as duplicates above never reach this
		// line.
		parent.setProgress(++pc);
	}
	
	/* scrive la linea contenente l'oggetto gps */
	private int write(DanasGPSData gps, DanasSession session, int last_value_idx){
		// Writes the row for one GPS sample and returns the index of the session's value sample
		// nearest to it.
		double ttime = gps.getTelemetry_time();
		double initTime = session.getAllValueData().isEmpty() ? session.getAllGpsData().get(0).getTelemetry_time() : session.getAllValueData().get(0).getTelemetryTime();
		// With force on, the nearest value sample fills the value columns; with force off, or
		// with no value samples, they stay empty.
		last_value_idx = session.indexOfNearestValuetoTTime(ttime, DanasDataStructureConstants.BoundLap.NEAREST );
		DanasValueData value;
		// The isEmpty check keeps get from being called on an empty list.
		if(force && !session.getAllValueData().isEmpty())
			value = session.getAllValueData().get(last_value_idx);
		else
			value = null;
		// Time is relative to the session's first value sample, or to its first fix when it has
		// none. If that sample is at 1000.0 and the GPS fix at 1002.5, the row time is 2.5. A fix
		// before that sample gives a negative time.
		writep(ttime - initTime, gps, value, session, last_value_idx); 
		return last_value_idx;
	}
	
	/* scrive la linea contenente l'oggetto dato */
	private int write(DanasValueData value, DanasSession session, int last_gps_idx){
		// Writes the row for one value sample and returns the index of the session's GPS sample
		// nearest to it.
		double ttime = value.getTelemetryTime();
		// The base is the session's first value sample, the same base the GPS write uses when the
		// session has value samples, so equal telemetry times give equal row times.
		double initTime = session.getAllValueData().get(0).getTelemetryTime();
		last_gps_idx = session.indexOfNearestGPStoTTime(ttime, DanasDataStructureConstants.BoundLap.NEAREST);
		// The value's own session index is found by time, and writep uses it for the getDato
		// columns.
		int last_value_idx = session.indexOfNearestValuetoTTime(ttime, DanasDataStructureConstants.BoundLap.NEAREST);
		DanasGPSData gps;
		// With an empty GPS list there is no GPS sample to use, so the GPS columns stay empty even
		// with force on.
		if(force && !session.getAllGpsData().isEmpty())
			gps = session.getAllGpsData().get(last_gps_idx);
		else
			gps = null;
		writep(ttime - initTime, gps, value, session, last_value_idx);
		return last_gps_idx;
	}
	
	/**
	 * Builds the mask by adding 2^i for each ticked box i. For example, boxes 0 (GPS Coordinates)
	 * and 2 (RPM) ticked give 1 + 4 = 5. The compound assignment narrows the double sum to long,
	 * which is exact for all 38 boxes.
	 */
	private long checkMode(){
		long mode = 0;
		
		for(int i=0;i<checkBoxes.size();i++){
			JCheckBox cb = checkBoxes.get(i);
			if(cb.isSelected()){
				mode += Math.pow(2, i);
			}
		}
		return mode;
	}

	@Override
	public String getAuthor() {
		return "ExampleCo";
	}

	@Override
	public String getDescription() {
		return "Export selected values to a CSV file." +
			" CSV files contains values separeted by a semicolon (;)." +
			" Such files can be opened with Excel(c) like programs," +
			" just be careful with the data format.";
	}

	@Override
	public String getName() {
		return "Comma Separated Values";
	}

	@Override
	public String getVersion() {
		return "2.0";
	}

	/**
	 * Builds the options panel on the first call and returns the same panel afterwards; export
	 * reads checkBoxes and forceBox from it.
	 */
	@Override
	public JPanel getPanel() {
		if(panel == null){
			panel = new JPanel(new BorderLayout());
			
			JPanel subpanel = new JPanel(new GridBagLayout());
			subpanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Export values"));
			panel_y = 0;
			
			checkBoxes = new ArrayList<JCheckBox>();
			
			checkBoxes.add(addCheckBox(subpanel,"GPS Coordinates"));
			checkBoxes.add(addCheckBox(subpanel,"GPS Speed"));
			
			checkBoxes.add(addCheckBox(subpanel,"RPM"));
			checkBoxes.add(addCheckBox(subpanel,"Vel1"));
			checkBoxes.add(addCheckBox(subpanel,"Vel2"));
			// Without a default session the boxes get generic labels, and with one they get the
			// configured names. Both branches add 20 boxes (8 analog, 10 multi, 2 math), so
			// indices 5 to 24 keep their bits either way.
			if(DanasDataStructure.getInstance().getDefaultSession()==null){
					
				checkBoxes.add(addCheckBox(subpanel,"Analog1"));
				checkBoxes.add(addCheckBox(subpanel,"Analog2"));
				checkBoxes.add(addCheckBox(subpanel,"Analog3"));
				checkBoxes.add(addCheckBox(subpanel,"Analog4"));
				checkBoxes.add(addCheckBox(subpanel,"Analog5"));
				checkBoxes.add(addCheckBox(subpanel,"Analog6"));
				checkBoxes.add(addCheckBox(subpanel,"Analog7"));
				checkBoxes.add(addCheckBox(subpanel,"Analog8"));
				checkBoxes.add(addCheckBox(subpanel,"Multi1"));
				checkBoxes.add(addCheckBox(subpanel,"Multi2"));
				checkBoxes.add(addCheckBox(subpanel,"Multi3"));
				checkBoxes.add(addCheckBox(subpanel,"Multi4"));
				checkBoxes.add(addCheckBox(subpanel,"Multi5"));
				checkBoxes.add(addCheckBox(subpanel,"Multi6"));
				checkBoxes.add(addCheckBox(subpanel,"Multi7"));
				checkBoxes.add(addCheckBox(subpanel,"Multi8"));
				checkBoxes.add(addCheckBox(subpanel,"Multi9"));
				checkBoxes.add(addCheckBox(subpanel,"Multi10"));
				checkBoxes.add(addCheckBox(subpanel,"Math1"));
				checkBoxes.add(addCheckBox(subpanel,"Math2"));
			}else{
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(0).getName()));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(1).getName()));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(2).getName()));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(3).getName()));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(4).getName()));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(5).getName()));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(6).getName()));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(7).getName()));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getNomeMulti(0)));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getNomeMulti(1)));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getNomeMulti(2)));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getNomeMulti(3)));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getNomeMulti(4)));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getNomeMulti(5)));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getNomeMulti(6)));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getNomeMulti(7)));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getNomeMulti(8)));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getNomeMulti(9)));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getMath1Name()));
				checkBoxes.add(addCheckBox(subpanel,DanasDataStructure.getInstance().getMath2Name()));
			}
			// GEARS must be box 25 to match its bit. The remaining boxes follow the bit order
			// through T_POST at box 37.
			checkBoxes.add(addCheckBox(subpanel,"GEARS"));

			checkBoxes.add(addCheckBox(subpanel,"Gps Angle"));
			checkBoxes.add(addCheckBox(subpanel,"Acc Lat"));

			checkBoxes.add(addCheckBox(subpanel,"Ext-1"));
			checkBoxes.add(addCheckBox(subpanel,"Ext-2"));
			checkBoxes.add(addCheckBox(subpanel,"Ext-3"));
			checkBoxes.add(addCheckBox(subpanel,"Ext-4"));

			checkBoxes.add(addCheckBox(subpanel,"Altitudine"));
			checkBoxes.add(addCheckBox(subpanel,"Slip"));
			
			checkBoxes.add(addCheckBox(subpanel,"P. Ant."));
			checkBoxes.add(addCheckBox(subpanel,"T. Ant."));
			checkBoxes.add(addCheckBox(subpanel,"P. Post."));
			checkBoxes.add(addCheckBox(subpanel,"T. Post."));
			

			
			
			panel.add(subpanel, BorderLayout.CENTER);
			
			panel_y = 0;
			subpanel = new JPanel(new GridBagLayout());
			subpanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Options"));

			GridBagConstraints gc = new GridBagConstraints();
			
			forceBox = new JCheckBox("Force fill");
			String msg = "<html><body bgcolor=#FFFFEE>This will force the output line to be filled with each selected value,<br>"+
				" even if no information is granted for that time</body></html>";
			forceBox.setToolTipText(msg);
			// Force fill starts ticked, so by default each row gets both GPS and value columns
			// wherever the session has data.
			forceBox.setSelected(true);
			gc.gridx = 0;
			gc.gridy = 0;
			gc.weightx = 0;
			gc.fill = GridBagConstraints.HORIZONTAL;
			subpanel.add(forceBox, gc);
			
			JLabel warnLabel = new JLabel();
			// The delay is set on the shared ToolTipManager, so it applies to every tooltip in the
			// application: each stays up for 60 seconds.
			ToolTipManager.sharedInstance().registerComponent(warnLabel);
			ToolTipManager.sharedInstance().setDismissDelay(60000);
			gc.gridx = 1;
			gc.weightx = 1;

			subpanel.add(warnLabel, gc);
			panel.add(subpanel, BorderLayout.SOUTH);
		}
		return panel;
	}
	
	/**
	 * Adds the box in column 0 at row panel_y and moves panel_y down one row, so the boxes stack
	 * in the order they are added.
	 */
	private JCheckBox addCheckBox(JPanel panel, String label){
		JCheckBox checkBox = new JCheckBox(label);
	
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = panel_y;
		gc.gridx = 0;
		gc.weightx = 1;
		gc.weighty = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(checkBox, gc);

		panel_y += 1;
		
		return checkBox;
	}
}
