/*
 * Exports each selected session as a folder of binary channel files plus a text descriptor that 2D
 * analysis software can read. export asks for a target directory and counts the samples for the
 * progress bar. For each selected session it then creates a "<name>-<id>.MES" folder and calls
 * creaFile2D. creaFile2D opens one stream per channel into the instance fields, writes the
 * telemetry samples through riempiFiles (repeating the last sample over time gaps), then writes
 * the GPS fixes aligned to the telemetry start, and finally calls creaDdd and closes everything.
 * The streams and the multi-channel arrays are shared instance state, so riempiFiles only works
 * between the opening and closing done in creaFile2D, and sessions are written one at a time.
 */
package i2m.export;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasGPSData;
import i2m.DataStructure.danasDataStructure.DanasGenericDataIterator;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Language;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Esportazione delle sessioni selezionate verso un altro programma (2D).</br>
 * I dati sono salvati in file binari, uno per canale, piu' un file descrittore DDD.</br>
 *
 */
public class Export2D implements DanasExportModule {
	/**
	 * Dialog passed to export, kept so creaFile2D can advance and close its progress bar.
	 */
	private DanasExportDialog parent;

	//files in uscita per scrivere i byte
	private BufferedOutputStream out_rpm;
	private BufferedOutputStream out_v1;
	private BufferedOutputStream out_v2;

	/**
	 * Plain analog channels 1-8 and EXT 1-4; riempiFiles writes exactly one float to each of these
	 * per telemetry sample, real or repeated.
	 */
	private BufferedOutputStream out_a1;
	private BufferedOutputStream out_a2;
	private BufferedOutputStream out_a3;
	private BufferedOutputStream out_a4;
	private BufferedOutputStream out_a5;
	private BufferedOutputStream out_a6;
	private BufferedOutputStream out_a7;
	private BufferedOutputStream out_a8;
	private BufferedOutputStream out_e1;
	private BufferedOutputStream out_e2;
	private BufferedOutputStream out_e3;
	private BufferedOutputStream out_e4;
	/**
	 * GPS streams, written only by creaFile2D, one float per GPS step of 10 hundredths.
	 */
	private BufferedOutputStream out_lat;
	private BufferedOutputStream out_lon;
	private BufferedOutputStream out_vel;
	private BufferedOutputStream out_valid;
	/**
	 * Ten multiplexed channels (B01..B0A); each telemetry sample sends its value to only one of
	 * them, chosen by the index packed in analog 9.
	 */
	private BufferedOutputStream out_m1;
	private BufferedOutputStream out_m2;
	private BufferedOutputStream out_m3;
	private BufferedOutputStream out_m4;
	private BufferedOutputStream out_m5;
	private BufferedOutputStream out_m6;
	private BufferedOutputStream out_m7;
	private BufferedOutputStream out_m8;
	private BufferedOutputStream out_m9;
	private BufferedOutputStream out_m10;
	private BufferedOutputStream out_angle;

	/**
	 * TPMS streams (A10..A13), filled by the same packed-index scheme as the multi channels but
	 * with four targets.
	 */
	private BufferedOutputStream out_pant;
	private BufferedOutputStream out_tant;
	private BufferedOutputStream out_ppost;
	private BufferedOutputStream out_tpost;

	/**
	 * Last converted value per multi-channel index, reused when riempiFiles writes a repeated
	 * sample; creaFile2D resets it to zeros for each session.
	 */
	private double multiOld[];
	/**
	 * Same as multiOld for TPMS; ten slots, though only indices 0-3 have a file.
	 */
	private double multiOldTpms[];

	//pannello per il tab
	private static JPanel panel = null;

	private int percentualeAttuale = 0;
	private int puntiScritti = 0;
	/**
	 * Denominator of the progress percentage; export replaces it with calcolaNumeroPunti before
	 * any sample is written.
	 */
	private int numeroPunti = 1;

	/**
	 * Returns -1 when no session is loaded or the directory dialog is cancelled, 0 after the
	 * selected sessions are processed.
	 */
	@Override
	public int export(DanasExportDialog parent, int data_mode, boolean only_selected_stuff) {
		this.parent = parent;
		if (DanasDataStructure.getInstance().getNSessions() == 0) {
			JOptionPane.showMessageDialog(parent.getDialog(), Language.string("No sessions loaded!"),
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			return -1;
		} 
		// Counters are reset here because the same module object can run several exports.
		percentualeAttuale = 0;
		puntiScritti = 0;
		// Lets the low-rate warning appear at most once per export, however many sessions trigger
		// it.
		boolean controlloFrequenza = true;
		File f = null;

		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		String s = DanasPreferences.getPrefDirectory(DanasPreferences.SAVE_ESPORTA); 
		if (s != null) {
			fileChooser.setCurrentDirectory(new File(s));
		}
		int res = fileChooser.showSaveDialog(parent.getDialog());
		// The chooser's current directory is saved even when the user cancels.
		DanasPreferences.setPrefDirectory(DanasPreferences.SAVE_ESPORTA, fileChooser.getCurrentDirectory().toString());
		// continue only if a dir was selected...
		if( res == JFileChooser.APPROVE_OPTION ) {
			// Trailing "/" so the session name can be appended directly.
			String path=fileChooser.getSelectedFile().toString()+"/";
			parent.initProgress(100);
		// Counts the samples of every loaded session, selected or not.
		numeroPunti=calcolaNumeroPunti();
			// Sessions are numbered from 1 to getNSessions inclusive.
			for (int en = 1; en <= DanasDataStructure.getInstance().getNSessions(); en++) {
				DanasSession session = DanasDataStructure.getInstance().getSession(en);
				// Export this session only!
				if (session.isSelected()) {
					String nome = session.getFilename();
					// Only a ".dat" or ".txt" suffix is stripped; e.g. "run.dat" with session id 3
					// gives the folder "run-3.MES".
					if(nome.endsWith(".dat") || nome.endsWith(".txt")) {
						nome = nome.substring(0, nome.length()-4);
					}
					f = new File(path+nome+"-"+session.getSessionID()+".MES");
					// Creates the folder that creaFile2D writes into; the path ending in .MES is a
					// directory, not a file.
					f.mkdirs();
				//controllo sulla frequenza di campionamento (se sono centesimi allora frequenza a 100Hz)
				List<DanasValueData> values = session.getAllValueData();
				// An empty sample list gives 0 for both times.
				double startTime = values.isEmpty() ? 0 : values.get(0).getTelemetryTime();
				double endTime = values.isEmpty() ? 0 : values.get(values.size()-1).getTelemetryTime();
				// Average time step per sample: 1000 samples spanning 1000 hundredths give 1 (no
				// warning), spanning 3000 give 3 (warning). With no samples 0/0 is NaN, the
				// comparison is false and nothing is shown.
				if ((endTime - startTime) / values.size() >= 2 && controlloFrequenza) {
					JOptionPane.showMessageDialog(null,
				            Language.string("Questa esportazione è applicabile solo a sessioni registrate a 100Hz,\n i dati potrebbero essere sbagliati"),
				            "Errore",JOptionPane.ERROR_MESSAGE);
					controlloFrequenza = false;
				}

				// Passes the prefix without ".MES" plus the bare name; creaFile2D appends ".MES/"
				// and each extension itself.
				creaFile2D(path+nome+"-"+session.getSessionID(),nome+"-"+session.getSessionID(), session);
				}
			}
			parent.closeProgress();
			return 0;
		}
		return -1;
	}
	
	
	  /**
	   * Sums value and GPS sample counts over all loaded sessions; 0 when none are loaded.
	   */
	  public int  calcolaNumeroPunti(){
		      int numeroPunti=0;
                for (int en = 1; en <= DanasDataStructure.getInstance().getNSessions(); en++) {
                  numeroPunti+= DanasDataStructure.getInstance().getSession(en).getAllValueData().size();
                  numeroPunti+=DanasDataStructure.getInstance().getSession(en).getAllGpsData().size();
                 }
                 return numeroPunti;
	            
	   }

	/**
	 * Writes one session into the folder percorso + ".MES". The order is fixed: open all streams,
	 * write telemetry, write GPS, write the descriptor, close. An IOException stops that session's
	 * output, prints the stack trace and returns normally, so export moves on to the next session.
	 */
	public void creaFile2D(String percorso, String nome, DanasSession s) {
		List<DanasGPSData> gpss = s.getAllGpsData();
		List<DanasValueData> values = s.getAllValueData();
		

		//questi sono i file dei canali analogici semplici
		try {
			// Each channel file is "<nome>.<ext>", and the ext must match the file named on the
			// "6=" line of its creaDdd section.
			File f_rpm = new File(percorso+".MES/"+nome+".A01");
			File f_v1 = new File(percorso+".MES/"+nome+".A02");
			File f_v2 = new File(percorso+".MES/"+nome+".A03");
			File f_a1 = new File(percorso+".MES/"+nome+".A04");
			File f_a2 = new File(percorso+".MES/"+nome+".A05");
			File f_a3 = new File(percorso+".MES/"+nome+".A06");
			File f_a4 = new File(percorso+".MES/"+nome+".A07");
			File f_a5 = new File(percorso+".MES/"+nome+".A08");
			File f_a6 = new File(percorso+".MES/"+nome+".A09");
			File f_a7 = new File(percorso+".MES/"+nome+".A0A");
			File f_a8 = new File(percorso+".MES/"+nome+".A0B");
			File f_e1 = new File(percorso+".MES/"+nome+".A0C");
			File f_e2 = new File(percorso+".MES/"+nome+".A0D");
			File f_e3 = new File(percorso+".MES/"+nome+".A0E");
			File f_e4 = new File(percorso+".MES/"+nome+".A0F");
			File f_t1 = new File(percorso+".MES/"+nome+".A10");
			File f_t2 = new File(percorso+".MES/"+nome+".A11");
			File f_t3 = new File(percorso+".MES/"+nome+".A12");
			File f_t4 = new File(percorso+".MES/"+nome+".A13");
			//questo è il descrittore
			File f_ddd = new File(percorso+".MES/"+nome+".DDD");
			//questi sono i file per dati GPS
			File f_lat = new File(percorso+".MES/"+nome+".C00");
			File f_lon = new File(percorso+".MES/"+nome+".C01");
			File f_vel = new File(percorso+".MES/"+nome+".C02");
			File f_m1 = new File(percorso+".MES/"+nome+".B01");
			File f_m2 = new File(percorso+".MES/"+nome+".B02");
			File f_m3 = new File(percorso+".MES/"+nome+".B03");
			File f_m4 = new File(percorso+".MES/"+nome+".B04");
			File f_m5 = new File(percorso+".MES/"+nome+".B05");
			File f_m6 = new File(percorso+".MES/"+nome+".B06");
			File f_m7 = new File(percorso+".MES/"+nome+".B07");
			File f_m8 = new File(percorso+".MES/"+nome+".B08");
			File f_m9 = new File(percorso+".MES/"+nome+".B09");
			File f_m10 = new File(percorso+".MES/"+nome+".B0A");
			File f_angle = new File(percorso+".MES/"+nome+".C04");

			// Each FileOutputStream creates or truncates its file, so exporting the same session
			// again overwrites the earlier output.
			out_rpm = new BufferedOutputStream(new FileOutputStream(f_rpm));
			out_v1 = new BufferedOutputStream(new FileOutputStream(f_v1));
			out_v2 = new BufferedOutputStream(new FileOutputStream(f_v2));
			out_a1 = new BufferedOutputStream(new FileOutputStream(f_a1));
			out_a2 = new BufferedOutputStream(new FileOutputStream(f_a2));
			out_a3 = new BufferedOutputStream(new FileOutputStream(f_a3));
			out_a4 = new BufferedOutputStream(new FileOutputStream(f_a4));
			out_a5 = new BufferedOutputStream(new FileOutputStream(f_a5));
			out_a6 = new BufferedOutputStream(new FileOutputStream(f_a6));
			out_a7 = new BufferedOutputStream(new FileOutputStream(f_a7));
			out_a8 = new BufferedOutputStream(new FileOutputStream(f_a8));
			out_e1 = new BufferedOutputStream(new FileOutputStream(f_e1));
			out_e2 = new BufferedOutputStream(new FileOutputStream(f_e2));
			out_e3 = new BufferedOutputStream(new FileOutputStream(f_e3));
			out_e4 = new BufferedOutputStream(new FileOutputStream(f_e4));
			out_pant = new BufferedOutputStream(new FileOutputStream(f_t1));
			out_tant = new BufferedOutputStream(new FileOutputStream(f_t2));
			out_ppost = new BufferedOutputStream(new FileOutputStream(f_t3));
			out_tpost = new BufferedOutputStream(new FileOutputStream(f_t4));

			out_lat = new BufferedOutputStream(new FileOutputStream(f_lat));
			out_lon = new BufferedOutputStream(new FileOutputStream(f_lon));
			out_vel = new BufferedOutputStream(new FileOutputStream(f_vel));
			out_m1 = new BufferedOutputStream(new FileOutputStream(f_m1));
			out_m2 = new BufferedOutputStream(new FileOutputStream(f_m2));
			out_m3 = new BufferedOutputStream(new FileOutputStream(f_m3));
			out_m4 = new BufferedOutputStream(new FileOutputStream(f_m4));
			out_m5 = new BufferedOutputStream(new FileOutputStream(f_m5));
			out_m6 = new BufferedOutputStream(new FileOutputStream(f_m6));
			out_m7 = new BufferedOutputStream(new FileOutputStream(f_m7));
			out_m8 = new BufferedOutputStream(new FileOutputStream(f_m8));
			out_m9 = new BufferedOutputStream(new FileOutputStream(f_m9));
			out_m10 = new BufferedOutputStream(new FileOutputStream(f_m10));
			out_angle = new BufferedOutputStream(new FileOutputStream(f_angle));

			// The descriptor is buffered text in the platform default charset and is only fully
			// written once it is closed.
			PrintWriter out_ddd = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f_ddd)));
			
			//CODE FOR REGENERATE GPS SIGNAL and fake time
			boolean gpsAssente = false;
			// With no GPS fixes, primoTempoGps stays 0. The delay then clamps to 0 and the GPS
			// loops write nothing. With no value samples primoTempoValue is the first fix, so the
			// delay is 0.
			if (gpss.size() == 0) {
				gpsAssente = true;
			}
			// primoTempoValue defaults to the first fix so that, with no telemetry, the delay
			// below is 0.
			double primoTempoGps = 0;
			double primoTempoValue = 0;
			if(!gpsAssente)	{
				primoTempoGps = gpss.get(0).getTelemetry_time();
				primoTempoValue = primoTempoGps;
			}
			if (values.size() != 0) {
				primoTempoValue = values.get(0).getTelemetryTime();
			}
			int campioniGPSAssenti = 0;
			int campioniEliminare =0;
			// Telemetry runs in hundredths and GPS in steps of 10. Example: first sample at 1000,
			// first fix at 1037 gives a delay of 37. The first 7 samples are dropped so telemetry
			// starts at 1007, and 3 copies of the first fix stand for 1007, 1017 and 1027 before
			// the real fix at 1037.
			int ritardoGPS = (int) (primoTempoGps-primoTempoValue);
			if(ritardoGPS<0) ritardoGPS = 0;
			campioniEliminare = ritardoGPS%10;
			campioniGPSAssenti = ritardoGPS/10;
			
			System.out.println("Campioni da eliminare="+campioniEliminare+" campioni GPS assenti="+campioniGPSAssenti);
			
			// tempo and tempoGPS start at 0, which the loops treat as no previous sample, so gaps
			// are never filled before the first write.
			int percentuale = 0;
			double tempo = 0;
			double tempoGPS = 0;
			int saltati = 0;
			int campioniIniziali =0;
			DanasValueData datoOld = null;
			DanasGPSData gpsOld = null;
			// Multi and TPMS memories start at zero for every session, so repeated samples before
			// an index is first seen write 0.
			multiOld = new double [10];
			for (int i = 0;i<10; i++) {
				multiOld[i] = 0;
			}
			multiOldTpms = new double[10];
			for (int i = 0; i<10; i++) {
				multiOldTpms[i] = 0;
			}
			// Seeds datoOld so the gap filler always has a sample to repeat.
			if(values.size()!=0) {
				datoOld = values.get(0);
			}
			for (int i = 0; i<values.size(); i++) {
				campioniIniziali++;
				// Trimming only applies when GPS fixes exist, since the delay is meaningless
				// otherwise.
				if (gpsAssente || campioniIniziali >campioniEliminare) {
					// A jump of more than one hundredth is filled with copies of datoOld, one per
					// missing hundredth. Example: previous time 500, current 503 gives fills at
					// 501 and 502, and saltati grows by 503-500-1 = 2.
					if (values.get(i).getTelemetryTime()>tempo+1 && tempo !=0) {
						// The filler continues the multi-channel rotation from the previous
						// sample's index: index 9 wraps to 0, so each filled hundredth still feeds
						// the next multi file in turn.
						int indiceProvvisorio = (int) (datoOld.getAnalogs(9)/65535.0);
						indiceProvvisorio = (indiceProvvisorio +1)%10;
						double tempoAttuale = tempo+1;
						while (tempoAttuale<values.get(i).getTelemetryTime()) {
							riempiFiles(datoOld,s,false,indiceProvvisorio);
							tempoAttuale ++;
							indiceProvvisorio = (indiceProvvisorio+1)%10;
						}
						saltati = saltati+(int)values.get(i).getTelemetryTime()-(int)tempo-1;
					}
					tempo = values.get(i).getTelemetryTime();
					datoOld = values.get(i);//datoOld serve per i dati fake della telemetria
					// Real sample: converts and stores the multi and TPMS values so later fills
					// can repeat them.
					riempiFiles(values.get(i),s,true,0);
					puntiScritti++;
					// Progress counts only real samples and fires setProgress only when the
					// integer percent changes.
					percentuale = (int) (((float)puntiScritti/(float)numeroPunti)*100);
					if (percentuale !=percentualeAttuale) {
						parent.setProgress(percentuale);
					}
					percentualeAttuale = percentuale;
				}
			}
			System.out.println("Valori saltati="+saltati);
			
			
			// Skipped without GPS, so the GPS files stay empty for such sessions.
			if (!gpsAssente) {
				// These prefilled samples are written before the real GPS samples, so latitude,
				// longitude, speed and angle start at the same time as the trimmed telemetry.
				for (int i = 0; i<campioniGPSAssenti; i++) {
					// Every prefilled step repeats the first fix, using the same scaling as the
					// real fixes below.
					byte[] b1 = float2Bytes(((float) gpss.get(0).getLat() / 600000));
					out_lat.write(b1);
					b1 = float2Bytes(((float) gpss.get(0).getLon() /600000));
					out_lon.write(b1);
					// 1.852 converts knots to km/h, the unit declared for V_GPS in the descriptor.
					b1 = float2Bytes(((float) gpss.get(0).getSpeed() * 1.852f));
					out_vel.write(b1);
					b1 = float2Bytes((float) s.getDatoGenerico(ValueType.ANGLE_GPS, 0));
					out_angle.write(b1);
				}
			}
			saltati = 0;

			// The angle iterator is advanced once per real fix (gdi.next below), keeping it in
			// step with gpss; filled steps reuse angoloOld instead.
			DanasGenericDataIterator gdi = new DanasGenericDataIterator(s, ValueType.ANGLE_GPS, true);
			double angolo = 0;
			double angoloOld = 0;
			for (int i = 0; i < gpss.size(); i++) {
				// A fix more than 19 hundredths after the previous one means at least one 10-step
				// fix is missing. Example: previous 1000, current 1040 fills 1010, 1020 and 1030
				// with gpsOld, and saltati grows by 30, printed as 3.
				if (gpss.get(i).getCentesimiGps() > tempoGPS+19 && tempoGPS !=0) {
					System.out.println("GPS ora:"+gpss.get(i).getCentesimiGps()+" GPS prima:"+tempoGPS+" tempo telemetria:"+gpss.get(i).getTelemetry_time());
					double tempoAttuale = tempoGPS+10;
					while (tempoAttuale < gpss.get(i).getCentesimiGps()) {
						byte[] b1 = float2Bytes(((float) gpsOld.getLat() / 600000));
						out_lat.write(b1);
						b1 = float2Bytes(((float) gpsOld.getLon() / 600000));
						out_lon.write(b1);
						b1 = float2Bytes(((float) gpsOld.getSpeed() * 1.852f));
						out_vel.write(b1);
						b1 = float2Bytes((float) angoloOld);
						out_angle.write(b1);
						tempoAttuale = tempoAttuale+10;
					}
					saltati = saltati + gpss.get(i).getCentesimiGps()-(int)tempoGPS-10;
				}
				byte[] b1 = float2Bytes(((float) gpss.get(i).getLat() / 600000));
				out_lat.write(b1);
				b1 = float2Bytes(((float) gpss.get(i).getLon() / 600000));
				out_lon.write(b1);
				b1 = float2Bytes(((float) gpss.get(i).getSpeed() * 1.852f));
				out_vel.write(b1);
				angolo = gdi.next();
				b1 = float2Bytes((float) angolo);
				out_angle.write(b1);
				gpsOld = gpss.get(i);
				tempoGPS = gpsOld.getCentesimiGps();
				angoloOld = angolo;
				puntiScritti++;
				percentuale = (int) (((float)puntiScritti/(float)numeroPunti)*100);
				if (percentuale !=percentualeAttuale) {
					parent.setProgress(percentuale);
				}
				percentualeAttuale = percentuale;
			}
			System.out.println("GPS saltati="+saltati/10);

			//crea il file descrittore.
			creaDdd(out_ddd,s);

			// Closing flushes each buffered stream; without it the tail of every channel file
			// would be lost.
			out_rpm.close();
			out_v1.close();
			out_v2.close();
			out_a1.close();
			out_a2.close();
			out_a3.close();
			out_a4.close();
			out_a5.close();
			out_a6.close();
			out_a7.close();
			out_a8.close();
			out_e1.close();
			out_e2.close();
			out_e3.close();
			out_e4.close();
			out_pant.close();
			out_tant.close();
			out_ppost.close();
			out_tpost.close();
			out_ddd.close();
			out_lat.close();
			out_lon.close();
			out_vel.close();
			out_m1.close();
			out_m2.close();
			out_m3.close();
			out_m4.close();
			out_m5.close();
			out_m6.close();
			out_m7.close();
			out_m8.close();
			out_m9.close();
			out_m10.close();
			out_angle.close();

		} catch (IOException ex) {
			// Streams opened before the failure are not closed on this path.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Aggiunge tutti i dati ai rispettivi file
	 * durante la conversione verrà chiamata varie volte questa funzione
	 * @param v
	 * il valore con il tempo
	 */
	public void  riempiFiles(DanasValueData v, DanasSession s, boolean nuovo,int indiceFinto){
		// Writes one float to every plain channel plus one multi file and at most one TPMS file.
		// With nuovo false it repeats stored values at rotation index indiceFinto, but the plain
		// channels are still converted from v, which is the repeated datoOld.
		try{
		// GenericDataConverter turns the raw reading into the session's unit for that ValueType
		// before it is packed as a float.
		byte[] b = float2Bytes((float) MeasuresUtil.GenericDataConverter(v.getRPM(),ValueType.RPM,s));
		out_rpm.write(b);
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getSpeed1(),ValueType.SPEED1,s));
		out_v1.write(b);
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getSpeed2(),ValueType.SPEED2,s));
		out_v2.write(b);
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getAnalogs(1),ValueType.ANALOG1,s));
		out_a1.write(b);
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getAnalogs(2),ValueType.ANALOG2,s));
		out_a2.write(b);
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getAnalogs(3),ValueType.ANALOG3,s));
		out_a3.write(b);
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getAnalogs(4),ValueType.ANALOG4,s));
		out_a4.write(b);
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getAnalogs(5),ValueType.ANALOG5,s));
		out_a5.write(b);
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getAnalogs(6),ValueType.ANALOG6,s));
		out_a6.write(b);
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getAnalogs(7),ValueType.ANALOG7,s));
		out_a7.write(b);
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getAnalogs(8),ValueType.ANALOG8,s));
		out_a8.write(b);
		// Analog 9 is skipped here; it carries the multiplexed channel decoded below, and analogs
		// 10-13 feed EXT1-4.
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getAnalogs(10),ValueType.EXT1,s));
		out_e1.write(b);
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getAnalogs(11),ValueType.EXT2,s));
		out_e2.write(b);
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getAnalogs(12),ValueType.EXT3,s));
		out_e3.write(b);
		b = float2Bytes((float)MeasuresUtil.GenericDataConverter(v.getAnalogs(13),ValueType.EXT4,s));
		out_e4.write(b);
		double valoreMulti = v.getAnalogs(9);
		// Analog 9 packs index*65535 + raw. Example: 196700 gives index 3 and raw 196700-196605 =
		// 95, which after conversion goes to out_m4 (B04).
		int indice = (int) (valoreMulti/65535.0);
		valoreMulti = valoreMulti - (65535*indice);
		// Conversion depends on the bike type in the session settings as well as on the channel
		// index.
		valoreMulti = DanasDataStructure.getInstance().getValoreCanaleMulti(indice, s.getSessionSettings().getTipoMoto(), valoreMulti);
		if (nuovo) {
			b= float2Bytes((float) valoreMulti);
			multiOld[indice] = valoreMulti;
			
		}
		else{
			// Repeated samples ignore v's own index and write the stored value for the rotation
			// index instead.
			indice = indiceFinto;
			b= float2Bytes((float) multiOld[indice]);
		}
		// Only indices 0-9 reach a file; anything else writes nothing.
		switch (indice) {
			
			case 0: out_m1.write(b);break;
			case 1: out_m2.write(b);break;
			case 2: out_m3.write(b);break;
			case 3: out_m4.write(b);break;
			case 4: out_m5.write(b);break;
			case 5: out_m6.write(b);break;
			case 6: out_m7.write(b);break;
			case 7: out_m8.write(b);break;
			case 8: out_m9.write(b);break;
			case 9: out_m10.write(b);break;

			default: break;
		}
		double valoreMultiTpms = v.getCanaleMultiTpms();
		// TPMS uses the same index*65535 + raw packing as analog 9.
		int indiceTpms = (int) (valoreMultiTpms/65535.0);
		valoreMultiTpms = valoreMultiTpms - (65535*indiceTpms);
		valoreMultiTpms = MeasuresUtil.getValoreTpms(valoreMultiTpms, indiceTpms);
		if (nuovo) {
			b= float2Bytes((float) valoreMultiTpms);
			multiOldTpms[indiceTpms] = valoreMultiTpms;
			
		}
		else{
			// Repeated samples reuse the multi-channel rotation index, so a TPMS file only gets a
			// repeated value when that index is 0-3.
			indiceTpms = indiceFinto;
			b= float2Bytes((float) multiOldTpms[indiceTpms]);
		}
		// Indices 4-9 are stored in multiOldTpms but written to no file.
		switch (indiceTpms) {
			
			case 0: out_pant.write(b);break;
			case 1: out_tant.write(b);break;
			case 2: out_ppost.write(b);break;
			case 3: out_tpost.write(b);break;
			default: break;
		}
		}catch (IOException ex) {
			ex.printStackTrace();
		}

	}
	

	/**
	 * scrive il file descrittore
	 * @param out
	 * @param s
	 */
	public void creaDdd(PrintWriter out, DanasSession s) {
		// Each section is a channel numbered from 0x300 upward. Its "4=" line holds the name and
		// unit, and its "6=" line the data file extension and a running channel number from 1 to
		// 0x21; the other lines are fixed per channel kind. println after "\r" gives CRLF endings
		// where the line separator is "\n".
		out.println("[300]\r");
		out.println("1=2,6,80,0,4,20,190,0,0,0,\r");
		out.println("2=0,0,0,80000001,7FFFFFFF,0,0,\r");
		out.println("3=0,0,0,3F800000,0,0,3F800000,\r");
		out.println("4=RPM,RPM,,0,\"\",0,,\r");
		out.println("5=0,50,0,0,0,0,\r");
		out.println("6=4,U,2D,A01,,1,\r");
		out.println("7=0,0,0,0,0,\r");
		//RPM
		out.println("[301]\r");
		out.println("1=2,6,80,0,4,20,190,0,0,0,\r");
		out.println("2=0,0,0,80000001,7FFFFFFF,0,0,\r");
		out.println("3=0,0,0,3F800000,0,0,3F800000,\r");
		out.println("4=V_Rear,km/h,,0,\"\",0,,\r");
		out.println("5=0,51,0,0,0,0,\r");
		out.println("6=4,U,2D,A02,,2,\r");
		out.println("7=0,0,0,0,0,\r");
		//SPEED 1
		out.println("[302]\r");
		out.println("1=2,6,80,0,4,20,190,0,0,0,\r");
		out.println("2=0,0,0,80000001,7FFFFFFF,0,0,\r");
		out.println("3=0,0,0,3F800000,0,0,3F800000,\r");
		out.println("4=V_Front,km/h,,0,\"\",0,,\r");
		out.println("5=0,51,0,0,0,0,\r");
		out.println("6=4,U,2D,A03,,3,\r");
		out.println("7=0,0,0,0,0,\r");
		//SPEED 2
		for (int i= 1; i<11; i++) {
			// For i = 1..10: sections 0x303..0x30C, numbers 4..D, files A04..A0D, named from
			// analog settings 0..9.
			String nome = s.getSessionSettings().getAnalogSetting(i-1).getName();
			int numero = 770+i;
			int progressivo = 3+i;
			int file = 2563+i;
			out.println("["+Integer.toHexString(numero).toUpperCase()+"]\r");
			out.println("1=2,6,80,0,4,20,190,0,0,0,\r");
			out.println("2=0,0,0,80000001,7FFFFFFF,0,0,\r");
			out.println("3=0,0,0,3F800000,0,0,3F800000,\r");
			out.println("4="+nome+",,,0,\"\",0,,\r");
			out.println("5=0,51,0,0,0,0,\r");
			out.println("6=4,U,2D,"+Integer.toHexString(file).toUpperCase()+",,"+Integer.toHexString(progressivo).toUpperCase()+",\r");
			out.println("7=0,0,0,0,0,\r");
		}
		
		//ANALOGICI SEMPLICI
		out.println("[30D]\r");//Latitude
		out.println("1=2,6,80,0,28,20,190,0,0,0,\r");
		out.println("2=0,0,0,0,0,0,0,\r");
		out.println("3=1,1,0,3F800000,0,0,3F800000,0,0,\r");
		out.println("4=Latitude,,,0,\"\",0,,\r");
		out.println("5=0,B7,0,0,0,0,\r");
		out.println("6=4,U,2D,C00,,E,\r");
		out.println("7=0,0,0,0,0,\r");
		out.println("[30E]\r");//Longitude
		out.println("1=2,6,80,0,28,20,190,0,0,0,\r");
		out.println("2=0,0,0,0,0,0,0,\r");
		out.println("3=1,1,0,3F800000,0,0,3F800000,0,0,\r");
		out.println("4=Longitude,,,0,\"\",0,,\r");
		out.println("5=0,B7,0,0,0,0,\r");
		out.println("6=4,U,2D,C01,,F,\r");
		out.println("7=0,0,0,0,0,\r");
		out.println("[30F]\r");//V_GPS
		out.println("1=2,6,80,0,28,20,190,0,0,0,\r");
		out.println("2=0,0,0,80000001,7FFFFFFF,0,0,\r");
		out.println("3=0,0,0,3F800000,0,0,3F800000,\r");
		out.println("4=V_GPS,km/h,,0,\"\",0,,\r");
		out.println("5=0,51,0,0,0,0,\r");
		out.println("6=4,U,2D,C02,,10,\r");
		out.println("7=0,0,0,0,0,\r");
		
		//ANALOGICI MULTI-CANALE
		for (int i= 1; i<11; i++) {
			// For i = 1..10: sections 0x310..0x319, numbers 0x11..0x1A, files B01..B0A, named by
			// the bike type's multi-channel names.
			String nome = DanasDataStructure.getInstance().getNomeMulti(s.getSessionSettings().getTipoMoto(),i-1);
			int numero = 770+i+13;
			int progressivo = 3+i+13;
			int file = 2560+i+256;
			out.println("["+Integer.toHexString(numero).toUpperCase()+"]\r");
			out.println("1=2,6,80,0,28,20,190,0,0,0,\r");
			out.println("2=0,0,0,80000001,7FFFFFFF,0,0,\r");
			out.println("3=0,0,0,3F800000,0,0,3F800000,\r");
			out.println("4="+nome+",,,0,\"\",0,,\r");
			out.println("5=0,51,0,0,0,0,\r");
			out.println("6=4,U,2D,"+Integer.toHexString(file).toUpperCase()+",,"+Integer.toHexString(progressivo).toUpperCase()+",\r");
			out.println("7=0,0,0,0,0,\r");
		}

		out.println("[31A]\r");//ANGULO
		// Banking angle from the GPS angle stream in C04, section 0x31A, number 0x1B.
		out.println("1=2,6,80,0,28,20,190,0,0,0,\r");
		out.println("2=0,0,0,80000001,7FFFFFFF,0,0,\r");
		out.println("3=0,0,0,3F800000,0,0,3F800000,\r");
		out.println("4=Banking_GPS,,,0,\"\",0,,\r");
		out.println("5=0,51,0,0,0,0,\r");
		out.println("6=4,U,2D,C04,,1B,\r");
		out.println("7=0,0,0,0,0,\r");


		//analogici semplici
		for (int i= 11; i<13; i++) {
			// For i = 11..12: sections 0x31B and 0x31C, numbers 0x1C and 0x1D, files A0E and A0F,
			// named from analog settings 10 and 11.
			String nome = s.getSessionSettings().getAnalogSetting(i-1).getName();
			int numero = 790+i+4-10;
			int progressivo = 27+i-10;
			int file = 2563+i;
			out.println("["+Integer.toHexString(numero).toUpperCase()+"]\r");
			out.println("1=2,6,80,0,4,20,190,0,0,0,\r");
			out.println("2=0,0,0,80000001,7FFFFFFF,0,0,\r");
			out.println("3=0,0,0,3F800000,0,0,3F800000,\r");
			out.println("4="+nome+",,,0,\"\",0,,\r");
			out.println("5=0,51,0,0,0,0,\r");
			out.println("6=4,U,2D,"+Integer.toHexString(file).toUpperCase()+",,"+Integer.toHexString(progressivo).toUpperCase()+",\r");
			out.println("7=0,0,0,0,0,\r");
		}
	
		//TPMS
		out.println("[31D]\r");
		// TPMS sections 0x31D..0x320 point to A10..A13, the files written through out_pant,
		// out_tant, out_ppost and out_tpost.
		out.println("1=2,6,80,0,28,20,190,0,0,0,\r");
		out.println("2=0,0,0,80000001,7FFFFFFF,0,0,\r");
		out.println("3=0,0,0,3F800000,0,0,3F800000,\r");
		out.println("4=P_ANT,,,0,\"\",0,,\r");
		out.println("5=0,51,0,0,0,0,\r");
		out.println("6=4,U,2D,A10,,1E,\r");
		out.println("7=0,0,0,0,0,\r");

		out.println("[31E]\r");
		out.println("1=2,6,80,0,28,20,190,0,0,0,\r");
		out.println("2=0,0,0,80000001,7FFFFFFF,0,0,\r");
		out.println("3=0,0,0,3F800000,0,0,3F800000,\r");
		out.println("4=T_ANT,,,0,\"\",0,,\r");
		out.println("5=0,51,0,0,0,0,\r");
		out.println("6=4,U,2D,A11,,1F,\r");
		out.println("7=0,0,0,0,0,\r");

		out.println("[31F]\r");
		out.println("1=2,6,80,0,28,20,190,0,0,0,\r");
		out.println("2=0,0,0,80000001,7FFFFFFF,0,0,\r");
		out.println("3=0,0,0,3F800000,0,0,3F800000,\r");
		out.println("4=P_POST,,,0,\"\",0,,\r");
		out.println("5=0,51,0,0,0,0,\r");
		out.println("6=4,U,2D,A12,,20,\r");
		out.println("7=0,0,0,0,0,\r");

		out.println("[320]\r");
		out.println("1=2,6,80,0,28,20,190,0,0,0,\r");
		out.println("2=0,0,0,80000001,7FFFFFFF,0,0,\r");
		out.println("3=0,0,0,3F800000,0,0,3F800000,\r");
		out.println("4=T_POST,,,0,\"\",0,,\r");
		out.println("5=0,51,0,0,0,0,\r");
		out.println("6=4,U,2D,A13,,21,\r");
		out.println("7=0,0,0,0,0,\r");

	}

	/**
	 * Converts a float to its 4 IEEE 754 bytes, least significant byte first.
	 *
	 * @param value float to convert
	 * @return an array of 4 bytes.
	 */
	public static byte[] float2Bytes( float value ) {
		// Example: 2.0f has bits 0x40000000 and becomes the bytes 00 00 00 40.
		int bits = Float.floatToIntBits(value);
		byte[] bytes = new byte[4];
		bytes[0] = (byte)(bits & 0xFF);
		bytes[1] = (byte)((bits >> 8) & 0xFF);
		bytes[2] = (byte)((bits >> 16) & 0xFF);
		bytes[3] = (byte)((bits >> 24) & 0xFF);
		return bytes;
	}


	/**
	 * build an hex representation of the int
	 *
	 * @param n an <code>int</code> to convert
	 * @return a <code>String</code> with an hex representation of n
	 */
	public static String hex(int n) {
		// Pads with spaces to 8 digits and then turns the spaces into zeros: hex(255) gives
		// "0x000000ff" with lowercase digits.
		return String.format("0x%8s", Integer.toHexString(n)).replace(' ', '0');
	}
	

	@Override
	public String getAuthor() {
		return "I2M.it";
	}

	@Override
	public String getName() {
		return "2D Datalogger files";
	}

	@Override
	public String getDescription() {
		return  Language.string("Write selected session in files to be parsed by 2D analysis software</b>.");
	}

	@Override
	public String getVersion() {
		return "0.1b";
	}

	@Override
	public JPanel getPanel() {
		// The panel is static and built on first request, so every instance returns the same
		// component.
		if(panel == null){
			panel = new JPanel(new GridBagLayout());
			panel.setBackground(Color.WHITE);
			JLabel label = new JLabel();
			label.setHorizontalAlignment(SwingConstants.CENTER);
			// The logo is loaded from the classpath at /pix/2D_icon.gif.
			ImageIcon logo = new ImageIcon(getClass().getResource("/pix/2D_icon.gif")); 
			label.setIcon(logo);
			GridBagConstraints gc = new GridBagConstraints();
			gc.gridx = 0;
			gc.gridy = 0;
			gc.fill = GridBagConstraints.BOTH;
			gc.weightx = 1.0;
			gc.weighty = 1.0;
			gc.insets = new Insets(5, 5, 5, 5);
			panel.add(label,gc);
		}
		return panel;
	}

}
