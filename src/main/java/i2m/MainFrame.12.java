package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasParser;
import i2m.DataStructure.danasDataStructure.DanasSessionSettings;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.DataStructure.sessionViewer.SessionViewerGiri;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.OpenSessionDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.mappa.Mappa2D;
import i2m.mappa.PuntoTraguardo;
import i2m.onLine.ConvertiDasyX;
import i2m.onLine.convertiChrome;
import i2m.onLine.convertiDasy6;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Main application window.
 */
public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener, KeyListener, ChangeListener, AncestorListener,
		PropertyChangeListener {

	/** The path. */
	String path;

	/** The cb menu item tabella. */
	JCheckBoxMenuItem cbMenuItemTabella;

	/** The cb menu xy. */
	JCheckBoxMenuItem cbMenuXY;

	/** The single rb menu item. */
	JRadioButtonMenuItem singleRbMenuItem;

	/** The double rb menu item. */
	JRadioButtonMenuItem doubleRbMenuItem;

	/** The multi rb menu item. */
	JRadioButtonMenuItem multiRbMenuItem;

	/** The tempo rb menu item. */
	JRadioButtonMenuItem tempoRbMenuItem;

	/** The spazio rb menu item. */
	JRadioButtonMenuItem spazioRbMenuItem;

	/** The monitor thread. */
	private Thread apriFile, aperturaMonitorThread;

	/** The sessioni iniziali. */
	int sessioniIniziali = 0;

	/** The combo mode. */
	private JComboBox comboMode;

	/** The file da aprire. */
	private File fileDaAprire, fileDaCaricare;

	/** The conversione finita. */
	private boolean conversioneFinita = false;

	/** The modo impostato. */
	private boolean modoImpostato = false;

	/** The carica settings. */
	private boolean caricaSettings = true;

	/** The settaggio esterno. */
	private boolean settaggioEsterno = false;

	/** The modo attuale. */
	private int modoAttuale = 1;

	/** The numero grafici. */
	private int numeroGrafici = 1;

	/** The mappa2 d. */
	Mappa2D mappaGPS;

	/** The ds. */
	DanasDataStructure ds;

	/** The dp. */
	DanasParser dp;

	/** The grafico tabbed. */
	ContenitoreGrafico graficoTabbed;

	/** The dialog xy. */
	GraficoXYDialog dialogXY;

	/** The settaggi importati. */
	DanasSessionSettings settaggiImportati = new DanasSessionSettings();

	/** The d. */
	OpenSessionDialog d = null;

	/**
	 * Salva settaggi in.
	 * 
	 * @param modo
	 *            the modo
	 */
	public void salvaModo(int modo) {
		System.out.println("Modo=" + modo);

		// Saving stays disabled while each value for this mode is set; it is re-enabled and
		// written once, with salva(), only after the last one.
		DanasPreferences.abilitaSalvataggio(false);
		// The stored TEMPO_SPAZIO flag is the negation of the tempo button, so true means the
		// spazio radio item was selected.
		DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.TEMPO_SPAZIO, modo, !tempoRbMenuItem.isSelected());
		DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.SINGLE, modo, singleRbMenuItem.isSelected());
		DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.DOUBLLE, modo, doubleRbMenuItem.isSelected());
		DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.MULTI, modo, multiRbMenuItem.isSelected());


		DanasPreferences.setMathName(modo,1,ds.getMath1Name());
		DanasPreferences.setMathName(modo,2,ds.getMath2Name());
		DanasPreferences.setPreferenzaSimulazione(DanasDataStructure.getInstance().getSimulazioneMarcieAttiva(), modo);
		if (cbMenuXY.isSelected()) {
			DanasPreferences.setPrefXyVisibile(true, modo);
			// dialogXY is read only when the XY menu item is checked.
			DanasPreferences.setPrefModoXy(dialogXY.getModoVisibile(), modo);
		}
		else {
			DanasPreferences.setPrefXyVisibile(false, modo);
		}

		this.graficoTabbed.salvaModo(modo);

		// The listener is removed while the combo is rebuilt, because a JComboBox fires
		// ActionEvents on programmatic selection changes and this frame would otherwise react to
		// its own refresh.
		comboMode.removeActionListener(this);
		aggiornaComboModo();
		comboMode.addActionListener(this);

		for (int i = 0; i < MeasuresUtil.getNumeroCurve(); i++) {
			DanasPreferences.setPrefPosizioneCanale(i, MeasuresUtil.getIndiceRiga(i), modo);
		}
		// salvo canali istogramma
		DanasPreferences.setRiassuntoIstogrammi(modo, getStringaDescrittivaIstogrammi());

		DanasPreferences.abilitaSalvataggio(true);
		DanasPreferences.salva();
	}

	public void caricaFile() {
		setVisible(true);
		setEnabled(false);
		ds.setPercentualeApertura(0);
		// The percentage is reset to 0 before the monitor starts, so the monitor never reads the
		// value left by an earlier load.
		aperturaMonitorThread = new Thread() {
			public void run() {
				monitorApertura();
			}
		};
		// Daemon, so a monitor still running does not keep the JVM alive.
		aperturaMonitorThread.setDaemon(true);
		aperturaMonitorThread.start();
		// Runs on the calling thread (the apriFile thread), and the frame stays disabled until it
		// returns.
		dp.FillDsFromFile(this.fileDaCaricare);
		this.setEnabled(true);
		this.setVisible(true);
	}

	/**
	 * Apri file.
	 * 
	 * @param fileDownlaod
	 *            the file to open
	 */
	public void apriFile(File fileDownlaod) {
		sessioniIniziali = DanasDataStructure.getInstance().getNSessions();
		doApriSessioni(false, true, fileDownlaod);
	}

	public void doApriSessioni(boolean openAll, boolean downloadData, File fileDownlaod) {
		if (!this.cbMenuItemTabella.isSelected()) {
			this.cbMenuItemTabella.setSelected(true);
		}
		// Il modo viene impostato solo alla prima apertura
		if (!modoImpostato) {
			this.graficoTabbed.setModo(this.modoAttuale, spazioRbMenuItem.isSelected(), numeroGrafici);
			this.modoImpostato = true;
		}
		sessioniIniziali = 0;

		this.caricaSettings = true;
		this.settaggioEsterno = false;

		int res = 0;
		JFileChooser fileChooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Sessioni", "txt", "dat");
		fileChooser.setFileFilter(filter);
		File f = null;
		String s = DanasPreferences.getPrefDirectory("openSessioni");
		if (s != null)
			fileChooser.setCurrentDirectory(new File(s));
		if (!downloadData) {
			res = fileChooser.showOpenDialog(this);
			DanasPreferences.setPrefDirectory("openSessioni", fileChooser.getCurrentDirectory().toString());
		}
		if (res == JFileChooser.APPROVE_OPTION || downloadData) {
			File fileSettaggi;
			if (!downloadData) {
				f = fileChooser.getSelectedFile();
				path = f.getAbsolutePath();
				s = DanasPreferences.getPrefDirectory("openSessioni");
				// The settings file is looked for in the directory last saved for "openSessioni",
				// not necessarily in the folder of the chosen file.
				fileSettaggi = new File(s + File.separator + this.getNomeSettaggi(f.getName()));
				System.out.println("file=" + (s + File.separator + this.getNomeSettaggi(f.getName())));
				try {
					f.setReadable(true);
				}
				catch (Exception ex) {
				}
				// Settings are imported only when that companion file exists; otherwise
				// caricaSettings is cleared.
				if (fileSettaggi.exists()) {
					settaggioEsterno = true;
					settaggiImportati.setSettingsFileName(fileSettaggi.getAbsolutePath());
				}
				else {
					this.caricaSettings = false;
				}
				fileDaAprire=f;
			}
			else {
				this.caricaSettings = false;
				f = fileDownlaod;
				fileDaAprire = f;
				path = f.getAbsolutePath();
				// Downloaded data always goes through caricaFile, never through OpenSessionDialog.
				openAll = false;
			}
			// Taken before any session of the new file is added.
			sessioniIniziali = DanasDataStructure.getInstance().getNSessions();
			try {
				// controllo se il file è Dasy6
				if (convertiDasy6.isFileDasy6(f.getAbsolutePath())) {
					int risposta = JOptionPane.showConfirmDialog(this, Language
							.string("ATTENZIONE: Se il file \u00e8 su chiavetta USB la conversione lo render\u00e0 illegibile alla Dasy6." + "Continuare?"), Language
							.string("Conferma"), JOptionPane.YES_NO_OPTION);
					// Declining returns before any thread starts; an IOException while checking
					// the format is ignored and conversion goes ahead.
					if (risposta == JOptionPane.CLOSED_OPTION || risposta == JOptionPane.NO_OPTION) {
						return;
					}
				}
			}
			catch (IOException fnfe) {
			}

			// Reset before the monitor starts, so the monitor does not see the true value from a
			// previous run.
			this.conversioneFinita = false;

			Thread monitor = new Thread() {
				public void run() {
					monitorConversione();
				}
			};
			monitor.start();
			if (openAll) {
				setEnabled(false);
				apriFile = new Thread() {
					public void run() {
						DanasDataStructure.getInstance().disableNotifier();
						eseguoConversioni();

						conversioneFinita = true;
						d = new OpenSessionDialog(MainFrame.this, fileDaAprire, dp);
						d.setLocationRelativeTo(null);
						d.setVisible(true);
						eseguiOperazioniPostApertura();

					}
				};
				// Assigned before start(), so the new thread is guaranteed to see this file.
				this.fileDaCaricare = f;
				apriFile.start();
				setEnabled(true);

			}
			else {
				apriFile = new Thread() {
					public void run() {
						DanasDataStructure.getInstance().disableNotifier();
						eseguoConversioni();
						conversioneFinita = true;
						caricaFile();
						eseguiOperazioniPostApertura();

					}
				};
				this.fileDaCaricare = f;
				apriFile.start();
				setEnabled(true);
			}
		}
		System.out.println("Fine caricamento dati");
	}

	/**
	 * Each converter has its own try, so a failure in one does not stop the others; all three are
	 * given the same path.
	 */
	private void eseguoConversioni() {
		// converto dasy6
		try {
			convertiDasy6 dasy6 = new convertiDasy6(path);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// converto chrome
		try {
			convertiChrome dasy7 = new convertiChrome(path);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// converto dasyX
		try {
			ConvertiDasyX dasyX = new ConvertiDasyX(path);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refresh struttura.
	 */
	public void refreshStruttura() {
		System.out.println("refresh all table 7");
		TableWindow.refreshAll();
		SessionViewer.refreshAll();
		SessionViewerGiri.refreshAll();

	}

	/**
	 * Index 0 is the finish line and indexes 1 through getNSplit() are the splits, so the loop
	 * bound is inclusive. A verso of -1 marks a point whose direction is not set yet. Returns true
	 * if any direction could not be computed.
	 */
	public boolean calcolaVersoAttraversamenti(int i, int mpsminimi) {
		double verso = 0;
		boolean versoNonCalcolabile = false;
		// mi calcolo il verso
		if (mappaGPS.esisteTraguardo()) {
			PuntoTraguardo p = mappaGPS.getPuntoTraguardo(0);
			double x0 = p.getX();
			double y0 = p.getY();
			double versoOrigine = p.getVerso();
			if (versoOrigine == -1) { // significa che è vuoto e rappresenta
				// il verso in gradi
				verso = ds.calcolaVersoAutomatico(y0, Mappa2D.GeometricaToLatitudine(x0, y0), Mappa2D.dimensioneTraguardo, mpsminimi, i);
				if (verso == -1) {
					versoNonCalcolabile = true;
				}
				// The cast truncates, for example 123.7 becomes 123. A failed computation stores
				// -1 again, so the point stays unset and a later call tries again.
				p.setVerso((long) verso);
			}
			System.out.println("verso traguardo=" + verso);
		}
		int numeroSplit = mappaGPS.getNSplit();
		for (int k = 1; k <= numeroSplit; k++) {
			PuntoTraguardo p = mappaGPS.getPuntoTraguardo(k);
			double x0 = p.getX();
			double y0 = p.getY();
			double versoOrigine = p.getVerso();
			// calcolo il verso
			if (versoOrigine == -1) { // significa che è vuoto e
				// rappresenta il verso in
				// gradi
				verso = ds.calcolaVersoAutomatico(y0, Mappa2D.GeometricaToLatitudine(x0, y0), Mappa2D.dimensioneTraguardo, mpsminimi, i);
				if (verso == -1) {
					versoNonCalcolabile = true;
				}
				p.setVerso((long) verso);
			}
			System.out.println("verso split" + k + "=" + verso);
		}
		return versoNonCalcolabile;
	}
	public void aggiornaCanaliMatematici
     (boolean mostraFinestrella,boolean canaliMath){
		graficoTabbed.aggiornaCanaliMatematici(mostraFinestrella, canaliMath);
		
	}
	
}
