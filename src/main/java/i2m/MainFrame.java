/*
 * Builds and runs the main window of a telemetry analysis program. It holds the menus, the
 * toolbar, an overview tab with the chart, floating map and lap-table dialogs, video players and
 * session viewers, and all of them read the shared DanasDataStructure singleton. The frame is the
 * listener for nearly every widget and dispatches in actionPerformed and itemStateChanged by
 * comparing the event source with its fields, so check-box state often opens or closes windows
 * indirectly. Settings are loaded from DanasPreferences and saved back there, with chart layouts
 * stored per mode. Long jobs (opening, saving, alarm tests, math precalculation) run on a worker
 * thread, and a monitor thread polls a shared flag or percentage to show their progress.
 */
package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasParser;
import i2m.DataStructure.danasDataStructure.DanasSessionSettings;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.DataStructure.sessionViewer.SessionViewerGiri;
import i2m.Dialog.ChannelsDialog;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.IstogrammaDialog;
import i2m.Dialog.OpenSessionDialog;
import i2m.Dialog.StechioDialog;
import i2m.Dialog.TPMSDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.InfoNewDialog;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import i2m.onLine.FirmwareUpLoader2;
import i2m.video.PlayerFX;
import i2m.wifi.WifiDialog;
import java.awt.SplashScreen;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;
import com.apple.eawt.Application;
import i2m.DataStructure.danasUtils.Internet;
import i2m.Dialog.DatabaseDialog;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import javax.swing.SwingUtilities;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.grafico.DanasInternalFrame;
import java.awt.Container;
import java.beans.PropertyVetoException;
import javax.swing.plaf.metal.MetalTabbedPaneUI;
import i2m.traguardi.Circuit;
import i2m.traguardi.SceltaCircuitoDialog;
import i2m.Dialog.SpecialPointDialog;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Component;
import java.util.StringTokenizer;
import i2m.mappa.PuntoTraguardo;
import i2m.onLine.ConvertiDasyX;
import i2m.onLine.convertiChrome;
import i2m.onLine.convertiDasy6;
import i2m.Dialog.FilterDialog;
import i2m.Dialog.GearDialog;
import i2m.Dialog.MathDialog;
import i2m.Dialog.OffsetDialog;
import i2m.Dialog.RitardoVideo;
import java.util.List;
import i2m.onLine.COMDialog;
import i2m.onLine.ChromeCircuitDialog;
import i2m.onLine.CircuitDialog;
import i2m.onLine.CircuitDialogDasyX;
import i2m.onLine.DaeDialog;
import i2m.onLine.DownloadDialog;
import i2m.onLine.SerialConnection;
import i2m.onLine.UnknownPortException;
import java.awt.Point;
import i2m.DataStructure.danasDataStructure.DanasParserTask;
import i2m.Dialog.CurvaCurvaDialog;
import i2m.Dialog.DanasCalibration;
import i2m.Dialog.SettingsDasy4;
import i2m.Dialog.SettingsDasy6;
import i2m.Dialog.SettingsDasyX;
import i2m.Dialog.SettingsDialog;
import i2m.Dialog.TraguardiManualiDialog;
import i2m.export.DanasExportDialog;
import i2m.onLine.ChromeSettingsDialog;
import i2m.onLine.OnLineDialog;
import i2m.traguardi.CircuitSplitDialog;
import i2m.traguardi.SalvaCircuitoDialog;
import java.awt.FileDialog;
import javax.swing.ProgressMonitor;
import i2m.Dialog.AllarmiDialog;
import i2m.Dialog.CopiaModoDialog;
import i2m.Dialog.InserisciNomeDanas;
import i2m.Dialog.ModoNomeDialog;
import i2m.Dialog.SlideOpacitaDialog;
import i2m.Dialog.SplitDialog;
import i2m.Dialog.setNomeDialog;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import javax.swing.event.InternalFrameEvent;
import java.beans.PropertyChangeEvent;
import javax.swing.Box;
import javax.swing.JEditorPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.ChangeEvent;

/**
 * A widget whose handler is here must be stored in a field so the shared handlers can match it; a
 * widget kept only in a local variable reaches actionPerformed without matching any branch.
 * setSelected fires an ItemEvent but no ActionEvent. So item-listened boxes run their
 * itemStateChanged branch when code sets them, while action-listened ones (cbDatiSuMappa,
 * cbBlocca, cbInterpola, precalcolaMathItem) do not.
 */
public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener,
									ItemListener, KeyListener, ChangeListener, AncestorListener, PropertyChangeListener
{
	// Menu action whose label is stored as the action's "Name" value
	abstract class MyItemAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		MyItemAction(String name)
		{
			setName(name);
		}

		void setName(String name)
		{
			// The key "Name" is the value of Action.NAME, which a JMenuItem built from this action
			// shows as its text; calling setName later relabels every item that shares the action.
			putValue("Name", name);
		}
	}

	private static final long serialVersionUID = 1L;
	JTextArea output;
	JScrollPane scrollPane;
	String newline = "\n";
    /**
     * Port used by the serial dialogs. It is read again from DanasPreferences.getPrefCom() before
     * each of them opens, and showComDialog clears it before it lists the ports.
     */
    String chosenPortName = null;
    /**
     * Read once when the frame is built and passed to Language in the constructor, so a language
     * picked from the menu takes effect only after a restart, as the confirmation message says.
     */
    String linguaggio = DanasPreferences.getPrefLanguage();
    /**
     * Absolute path of the file chosen in doApriSessioni; eseguoConversioni reads it later on the
     * loader thread, so it must be set before that thread starts.
     */
    String path;

    /**
     * barraIcone and barraStato are added to or removed from contentPane by ripristinaSettaggi and
     * itemStateChanged, following their menu check boxes.
     */
    JToolBar infoBar;
    JToolBar barraIcone;
    JToolBar barraStato;
    JLabel infoText;
    JProgressBar progressBar;
    JSplitPane splitPaneInfo;

    /**
     * Toolbar buttons show whether they are active only through their background: the shared
     * highlight colour when on, null when off. selezionaTastoMappa and selezionaTastoGrafico clear
     * their whole group before highlighting the chosen tool.
     */
    JButton mappaB;
    JButton tabellaB;
    JButton graficoB;
    JButton openB;
    JButton saveB;
    JButton mostraVideoB;
    JButton coloreSfondoGrafico;


    JButton nextLapB;
    JButton prevLapB;
    JButton bestLapB;

    JButton cursore2B;
    JButton maxB;
    JButton salvaModoB;


    JButton singleB;
    JButton doubleB;
    JButton multiB;


    JButton playB;
    JButton pauseB;
    JButton stopB;


    JButton fitAllB;
    JButton fitVertB;

    JButton graficoGiriSessioniB;
    JButton mappaGiriSessioniB;
    JButton bloccaB;
    JButton graficoSettingsB;

    JButton mappaSelectnodeB;
    JButton mappaFinishB;
    JButton mappaOptionsB;
    JButton graficoOptionsB;

    JButton mappaSplitInB;
    JButton mappaSplitOutB;
    JButton mappaMoveB;
    JButton mappaViewPB;
    JButton mappaViewMB;
    JButton mappaViewFB;
    JButton mappaFitAllB;

    JButton mostraSuMappaB;
    JButton bottone;
    JButton oraB;

    JButton graficoSelectnodeB;
    JButton fastMoveB;

    JButton graficoMoveB;
    JButton graficoViewPB;
    JButton graficoViewMB;
    JButton graficoViewFB;
    JButton graficoFitAllB;

    JButton fitOrizB;
    JButton justifyB;

	/**
	 * Floating dialogs for the map and the lap table, built once in createContentPane and
	 * afterwards only shown or hidden; windowClosing stores their geometry when the user closes
	 * them.
	 */
	JDialog frameMappa=null;
	JDialog frameTabella=null;
	JDialog frameInfo=null;
	JInternalFrame tabella;
	/**
	 * Internal frame that holds the info panel while it sits in the right half of splitPaneInfo;
	 * inserisciInfo creates it and rimuoviInfo closes it.
	 */
	JInternalFrame info;
	JDesktopPane desktopInfo;
	/**
	 * Menu check boxes. Several are the record of which windows are visible: salvaPreferenze reads
	 * them on exit and riapriFinestre reopens windows according to them.
	 */
	JCheckBoxMenuItem cbMenuItemDefault;
    JCheckBoxMenuItem cbMenuItemAggiorna;
    JCheckBoxMenuItem cbMenuApriPrima;
    JCheckBoxMenuItem cbMenuApriUltima;
    JCheckBoxMenuItem cbMenuTastiUniti;
    JCheckBoxMenuItem cbMenuConfronto;
    JCheckBoxMenuItem cbAbilitaSplitAuto;
    JCheckBoxMenuItem cbMenuDisabilitaSplit;
    JCheckBoxMenuItem cbMenuDebug;
    JCheckBoxMenuItem cbMenuGiriAutomatici;
    JCheckBoxMenuItem cbMenuItemChiudiGiro;

    JCheckBoxMenuItem cbInterpola;
    JCheckBoxMenuItem cbBlocca;


    JCheckBoxMenuItem cbMenuItemMappa;
    JCheckBoxMenuItem cbNascondiFinestre;
	JCheckBoxMenuItem cbMenuItemTabella;
	JCheckBoxMenuItem cbMenuXY;
	JCheckBoxMenuItem cbMenuStechio;
	JCheckBoxMenuItem cbMenuItemVideoCompare;
	JCheckBoxMenuItem cbMenuItemVideo;
	JCheckBoxMenuItem cbMenuItemInfo;
	JCheckBoxMenuItem cbNascondiWifi;
	JCheckBoxMenuItem cbMenuWifi;
	JCheckBoxMenuItem cbTPMS;
	JCheckBoxMenuItem cbNascondiTPMS;

	JCheckBoxMenuItem cbMenuItemInfoSelezionati;
	JCheckBoxMenuItem cbMenuItemStatistiche;
	JCheckBoxMenuItem cbMenuItemBarraStato;
	JCheckBoxMenuItem cbMenuItemIcone;
	JCheckBoxMenuItem loopItem;
	JCheckBoxMenuItem cbMenuItemTraguardo;
	JCheckBoxMenuItem cbSettaggi;
	JCheckBoxMenuItem cbTabPrincipale;
	JCheckBoxMenuItem cbTabMappa;
	JCheckBoxMenuItem cbTabGrafico;
	JCheckBoxMenuItem cbInfoFuori;
	JCheckBoxMenuItem cbFullScreen;
	JCheckBoxMenuItem cbMappaTrasparente;

	JCheckBoxMenuItem mostraInfoCUrsore;

	JCheckBoxMenuItem cbIstoPieni;
	JCheckBoxMenuItem cbAutoInfo;
	JCheckBoxMenuItem cbIstoLinee;

	JCheckBoxMenuItem cbALarmWater;
	JCheckBoxMenuItem cbAlarmBattery;

	JCheckBoxMenuItem cbDatiSuMappa;
	JCheckBoxMenuItem aggiornamentoAutoMenuItem;
	JCheckBoxMenuItem precalcolaMathItem;

	JMenuItem nuovoIstogramma;
	JMenuItem chiudiIstogrammi;
	JMenuItem comMenuItem;
	JMenuItem datiPersonalizzatiItem;
	JMenuItem miniMenuItem;
	JMenuItem downloadMenuItem;
	JMenuItem resetMenuItem;
	JMenuItem salvaModoItem;
	JMenuItem duplicaModoItem;
	JMenuItem rinominaModoItem;
	JMenuItem azzeraPosizioniItem;
	JMenuItem applyAlarmItem;
	JMenuItem configureAlarmItem;
	JMenuItem alarm1Item;
	JMenuItem alarm2Item;
	JMenuItem aggiornamentoMenuItem;
	JMenuItem nomeMenuItem;
	JMenuItem mostraAllarmeItem;
	JMenuItem alarmAperturaItem;
	JMenuItem salvaIstogrammi;
	JMenuItem eliminaIstogrammi;
    JMenuItem eliminaMath;
    JMenuItem copiaMath;
    JMenuItem rinominaMath;
    JMenuItem esportaMath;
    JMenuItem importaMath;
    JMenuItem impostaOpacita;
    JMenuItem esportaModoItem;
    JMenuItem importaModoItem;
    JMenuItem channelsItem;
    JMenuItem x1ZoomItem;
    JMenuItem x05ZoomItem;
    JMenuItem x1rbMenuItem;
    JMenuItem x05rbMenuItem;
    JMenuItem x025rbMenuItem;
    JMenuItem fullMenuItem;
    JMenuItem showBarItem;
    JMenuItem showCtrlItem;
    JMenuItem ritardoMenuItem;
    JMenuItem ritardoMenuItemCompare;
    JMenuItem nextMenuItem;
    JMenuItem prevMenuItem;

    JMenu menuIstogrammi;
    JTextField coloreGrafico;


	JRadioButtonMenuItem menuItemOpzione1;
	JRadioButtonMenuItem menuItemOpzione2;
	JRadioButtonMenuItem menuItemOpzione3;
	JRadioButtonMenuItem menuItemOpzione4;
	JRadioButtonMenuItem menuItemOpzione5;
	JRadioButtonMenuItem menuItemOpzione6;
	JRadioButtonMenuItem rbMenuItemTest;


    JRadioButtonMenuItem singleRbMenuItem;
    JRadioButtonMenuItem doubleRbMenuItem;
    JRadioButtonMenuItem multiRbMenuItem;
    JRadioButtonMenuItem tempoRbMenuItem;
    JRadioButtonMenuItem spazioRbMenuItem;

    JRadioButtonMenuItem giriGraficorbMenuItem;
    JRadioButtonMenuItem bloccaMenuItem;
    JRadioButtonMenuItem sessioniGraficorbMenuItem;

    JRadioButtonMenuItem giriMapparbMenuItem;
    JRadioButtonMenuItem sessioniMapparbMenuItem;

    JRadioButtonMenuItem customZoomItem;

    JRadioButtonMenuItem menuItem90;
    JRadioButtonMenuItem menuItem180;
    JRadioButtonMenuItem menuItem270;
    JRadioButtonMenuItem menuItem0;

    JRadioButtonMenuItem menuItemInterno;
    JRadioButtonMenuItem menuItemEsterno;
    JRadioButtonMenuItem menuItemDefault;

    JRadioButtonMenuItem menuItemScroll0;
    JRadioButtonMenuItem menuItemScroll1;

    JRadioButtonMenuItem menuItemIsto0;
    JRadioButtonMenuItem menuItemIsto1;
    JRadioButtonMenuItem menuItemIsto2;
    JRadioButtonMenuItem menuItemIsto3;
    JRadioButtonMenuItem menuItemIsto4;
    JRadioButtonMenuItem menuItemIsto5;
    JRadioButtonMenuItem menuItemIsto6;
    JRadioButtonMenuItem v;
    JRadioButtonMenuItem menuItemIsto7;
    JRadioButtonMenuItem menuItemIsto8;
    JRadioButtonMenuItem menuItemIsto9;
    JRadioButtonMenuItem menuItemIsto10;

    JRadioButtonMenuItem menuItemMath0;
    JRadioButtonMenuItem menuItemMath1;
    JRadioButtonMenuItem menuItemMath2;
    JRadioButtonMenuItem menuItemMath3;
    JRadioButtonMenuItem menuItemMath4;
    JRadioButtonMenuItem menuItemMath5;
    JRadioButtonMenuItem menuItemMath6;
    JRadioButtonMenuItem menuItemMath7;
    JRadioButtonMenuItem menuItemMath8;
    JRadioButtonMenuItem menuItemMath9;
    JRadioButtonMenuItem menuItemMath10;

    JRadioButtonMenuItem principaleMenuItem;
    JRadioButtonMenuItem sessioniAnalisysMenuItem;
    JRadioButtonMenuItem lapAnalisysMenuItem;
    JRadioButtonMenuItem mappaMenuItem;
    JRadioButtonMenuItem opzioniMappaMenuItem;
    JRadioButtonMenuItem graficoMenuItem;
    JRadioButtonMenuItem opzioniGraficoMenuItem;

    JPanel contentPane;
	JTabbedPane tabPrincipale;

	int altezzaMappa=400;
	int larghezzaMappa=400;
	/**
	 * Starting sizes of the map and table dialogs; ripristinaSettaggi replaces them with the
	 * stored sizes right after construction.
	 */
	final int ALTEZZA_MAPPA_FRAME = 300;
	final int LARGHEZZA_MAPPA_FRAME=300;
	final int ALTEZZA_TABELLA_FRAME = 300;
	final int LARGHEZZA_TABELLA_FRAME=400;
	final int ALTEZZA_VIDEO_FRAME = 240;
	final int LARGHEZZA_VIDEO_FRAME=320;

	/**
	 * Worker and monitor threads for background jobs. The alarm, precalculation and save workers,
	 * and the monitors for opening, alarms, saving and precalculation, set their own field back to
	 * null when they end.
	 */
	private Thread sceltaPortaThread;
	private Thread tpmsThread;
	private Thread allarmiMonitorThread;
	private Thread testAlarmThread;
	private Thread precalcoloMonitorThread;
	private Thread precalcoloThread;
	private Thread salvataggioThread;
	private Thread salvataggioMonitorThread;
	private Thread aperturaMonitorThread = null;
	private Thread cambioModoThread = null;
    private Thread apriFile;
	/**
	 * Swing actions behind the menu items. Each is created in the create...Menu method of its
	 * menu, so the order of those calls in createMenuBar matters whenever one menu uses another
	 * menu's action.
	 */
	private MyItemAction sceltaCOM; 
	private MyItemAction download; 
	private MyItemAction downloadDasy; 
	private MyItemAction configuraMini; 
	private MyItemAction configuraDasyX; 
	private MyItemAction configuraChrome; 
	private MyItemAction listaCircuiti; 
	private MyItemAction caricaCircuito; 
	private MyItemAction salvaCircuito; 
	private MyItemAction impostaSettaggi; 
	private MyItemAction settaggiDasy6; 
	private MyItemAction aggiornamentoDasyX; 
	private MyItemAction settaggiDasyX; 
	private MyItemAction opzioniMappa; 
	private MyItemAction opzioniGrafico; 
	private MyItemAction configuraDae; 
	private MyItemAction configuraDasy; 
	private MyItemAction apriSessione; 
	private MyItemAction apriDatabase; 
	private MyItemAction apriAllSessioni; 
	private MyItemAction salvaSelezionate; 
	private MyItemAction salvaDefault; 
	private MyItemAction configuraMath; 
	private MyItemAction configuraSim; 
	private MyItemAction caricaVideo; 
	private MyItemAction startVideo; 
	private MyItemAction pausaVideo; 
	private MyItemAction stopVideo; 
	private MyItemAction salvaSessioni; 
	private MyItemAction cancellaSessioni; 
	private MyItemAction mappaCursore; 
	private MyItemAction help; 
	private MyItemAction setRitardoVideo; 
	private MyItemAction setRitardoVideoCompare; 
	private MyItemAction mappaZoomIn; 
	private MyItemAction mappaZoomOut; 
	private MyItemAction mappaZoomFinestra; 
	private MyItemAction mappaPan; 
	private MyItemAction righello; 
	private MyItemAction fittaMappa; 
	private MyItemAction mostraGiri; 
	private MyItemAction mostraSessioni; 
	private MyItemAction rimuoviSplit; 
	private MyItemAction aggiungiSplit; 
	private MyItemAction aggiungiTraguardo; 
	private MyItemAction rimuoviTutto; 
    private MyItemAction aggiungiVerso;
	private MyItemAction settaggiDasy4;
	private MyItemAction autocalibrazioneDasy4;
	private MyItemAction settingDds;
	private MyItemAction settingChrome;
	private MyItemAction eliminaPunto;
	private MyItemAction mostraPuntiInfo;
	private MyItemAction cancellaOpzioni;
	private MyItemAction graficoZoomIn;
	private MyItemAction graficoZoomOut;
	private MyItemAction graficoZoomFinestra;
	private MyItemAction graficoPan;
	private MyItemAction graficoTrasla;
	private MyItemAction setOffset;
	private MyItemAction esporta;
	private MyItemAction esci;
	private MyItemAction cancellaSelezionate;
	private MyItemAction setFiltri;
	private MyItemAction importaPreferenze;
	private MyItemAction esportaPreferenze;
	private MyItemAction graficoSemplice;
	private MyItemAction graficoDoppio;
	private MyItemAction graficoMulti;
	private MyItemAction tempoSpazio;
	private MyItemAction spazioTempo;
	private MyItemAction mostraGiriGrafico;
	private MyItemAction mostraSessioniGrafico;
	private MyItemAction graficoCursore;
	private MyItemAction loop;
	private MyItemAction italianoAction;
	private MyItemAction ingleseAction;
	private MyItemAction fittaVerticaleGrafico;
	private MyItemAction fittaGrafico;
	private MyItemAction x1Zoom;
	private MyItemAction x05Zoom;
	private MyItemAction fullScreen;
	private MyItemAction showCtrl;
	private MyItemAction creaGiriManuale;

	int percentualeApertura;
	// Map tool modes
	public final int CURSORE_MAPPA=1;
	/**
	 * These ids go to selezionaTastoMappa, which turns each into a different Mappa2D mode number:
	 * CURSORE_MAPPA to 7, TRAGUARDO to 10, SPLIT_PIU to 1, SPLIT_MENO to 6, MUOVI_MAPPA to 5,
	 * ZOOM_IN_MAPPA to 3, ZOOM_OUT_MAPPA to 4 and ZOOM_FINESTRA_MAPPA to 2.
	 */
	public final int TRAGUARDO=2;
	public final int SPLIT_PIU=3;
	public final int SPLIT_MENO=4;
	public final int MUOVI_MAPPA=5;
	public final int ZOOM_IN_MAPPA=6;
	public final int ZOOM_OUT_MAPPA=7;
	public final int ZOOM_FINESTRA_MAPPA=8;

	// Chart tool modes
	public final int CURSORE_GRAFICO=1;
	/**
	 * Ids for selezionaTastoGrafico, which sets chart mode 7 for CURSORE_GRAFICO, 3 for ZOOM_IN, 4
	 * for ZOOM_OUT, 2 for ZOOM_FINESTRA, 5 for MUOVI and 8 for TRASLA. The numbers overlap the map
	 * ids, so a map id passed to the chart method selects whichever chart tool has that number.
	 */
	public final int ZOOM_IN_GRAFICO=2;
	public final int ZOOM_OUT_GRAFICO=3;
	public final int ZOOM_FINESTRA_GRAFICO=4;
	public final int MUOVI_GRAFICO=5;
	public final int TRASLA_GRAFICO=6;
	
    /**
     * Number of sessions loaded before the current open. eseguiOperazioniPostApertura and the
     * alarm and precalculation runs handle only the sessions after this count.
     */
    int sessioniIniziali=0;
	/**
	 * Stream over FilteredStream that takes System.out and System.err when the debug preference is
	 * on.
	 */
	private static PrintStream aPrintStream;
	private JMenuBar barraMenu;
	private JMenu menuMappa;
	private JMenu menuFile;
	private JMenu menuOnline;
	private JMenu menuGrafico;
	private JMenu menuOpzioni;
	private JMenu menuSettaggi;
	private JMenu menuVisualizza;
	private JMenu menuFunzioni;
	private JMenu menuAllarmi;
	private JMenu menuVideo;
	private JMenu menuHelp;
	/**
	 * Holds the 20 mode names; item i-1 is mode i.
	 */
	private JComboBox comboMode;

	ImageIcon iconaUp = new ImageIcon(getClass().getResource("/pix/go-up.png"));
	ImageIcon iconaDn = new ImageIcon(getClass().getResource("/pix/go-down.png"));
	ImageIcon iconaSottile = new ImageIcon(getClass().getResource("/pix/line_normal.gif"));
	ImageIcon iconaMedia = new ImageIcon(getClass().getResource("/pix/line_medium.gif"));
	ImageIcon iconaGrossa = new ImageIcon(getClass().getResource("/pix/line_heavy.gif"));
	ImageIcon iconaPuntini = new ImageIcon(getClass().getResource("/pix/line_dotted.gif"));
	ImageIcon iconaTratteggio = new ImageIcon(getClass().getResource("/pix/line_hatched.gif"));
	ImageIcon iconaPuntoLinea = new ImageIcon(getClass().getResource("/pix/line_alternate.gif"));

	ImageIcon i2mGrande = new ImageIcon(getClass().getResource("/pix/I2M_bianco.png"));
	/**
	 * Its panel goes into the status bar in createInfoBar.
	 */
	private MemoryWatcher visoreMemoria=new MemoryWatcher();

	/**
	 * fileDaAprire goes to OpenSessionDialog and fileDaCaricare to the parser in caricaFile;
	 * doApriSessioni sets both before it starts the loader thread.
	 */
	private File fileDaAprire;
	private File fileDaCaricare;
	/**
	 * Target of the save in progress; the save thread reads this field when it runs.
	 */
	public File fileSalvataggio=null;
	static File fileLista;

	/**
	 * True while the info panel is inside splitPaneInfo. inserisciInfo sets it and rimuoviInfo
	 * clears it, and each does nothing if the flag already has the value it would set.
	 */
	private boolean infoNelloSplit=false;
	private boolean stop;
	/**
	 * Polled by monitorConversione; the loader thread sets it once the format conversions have
	 * run.
	 */
	private boolean conversioneFinita=false;
	/**
	 * True while the reference cursor from cursore2B is on; every selezionaTastoGrafico call turns
	 * it off.
	 */
	private boolean cursore2Attivo=false;
	/**
	 * Toggle state of maxB, copied into the data store's min/max display.
	 */
	private boolean maxAttivo=false;
	/**
	 * False until the first open applies the mode layout to the chart through
	 * graficoTabbed.setModo.
	 */
	private boolean modoImpostato=false;
	private boolean selezioneAttiva=false;
	/**
	 * Set by doApriSessioni. Imported settings are applied after loading only when caricaSettings
	 * and settaggioEsterno are both true, which happens when a settings file was found next to a
	 * file the user picked.
	 */
	private boolean caricaSettings=true;
	private boolean settaggioEsterno=false;
	/**
	 * Set in keyPressed, cleared in keyReleased, and read by other components through the getters.
	 */
	private boolean ctrlPressed=false;
	private boolean shiftPressed=false;
	/**
	 * True until ripristinaSettaggi runs; while it is true, storePosizioneMappa and
	 * ripristinaPosizioneMappa do nothing.
	 */
	private boolean mostraMappaSplit=true;
	/**
	 * True when the info panel should appear inside the split pane, false when it floats in
	 * infoDialogMain.
	 */
	private boolean mostraInfoSplit=true;
	/**
	 * When true, switching between laps and sessions on the map or on the chart switches the other
	 * one too.
	 */
	private boolean tastiUniti=true;
	/**
	 * True only while ripristinaSettaggi is running.
	 */
	private boolean aggiornamentoSettaggiInCorso=false;
	/**
	 * Set by the alarm worker and cleared by the worker at its end or by the monitor on cancel;
	 * the scan loop checks it at each sample.
	 */
	private boolean testAllarmiInCorso=false;
	/**
	 * Same role for the math precalculation, checked between channels.
	 */
	private boolean precalcoloInCorso=false;
	/**
	 * Carries the "selected sessions only" flag to the alarm thread.
	 */
	private boolean selected;
	/**
	 * Set false when a save starts and true by the save thread; monitorSalvataggio waits for it.
	 */
	public boolean salvataggioCompletato=true;
	/**
	 * Read by the tab pane UI installed in mostraTabHeader each time that UI lays out the tabs.
	 */
	private boolean showTabsHeader=true;
	/**
	 * Actual transparency of the map dialog. It can differ from cbMappaTrasparente, for example
	 * when the options page postpones the change.
	 */
	private boolean mappaTrasparente=false;

	/**
	 * Current mode, from 1 to 20, kept equal to comboMode's selected index plus one.
	 */
	private int modoAttuale=1;
	/**
	 * Chart layout: 1 single, 2 double, 3 multiple.
	 */
	private int numeroGrafici=1;
	/**
	 * Progress from 0 to 100, written by the workers and polled by the monitors, which leave their
	 * loops once the value reaches 99.
	 */
	private int percentualeTest=0;
	private int percentualePrecalcolo=0;
	/**
	 * Map dialog geometry saved by storePosizioneMappa; it is 650x650 at (0,0) until that method
	 * first runs.
	 */
	private int larghezzaMappaMemoria=650;
	private int altezzaMappaMemoria=650;
	private int posXMappa=0;
	private int posYMappa=0;
	/**
	 * Session range handed to the alarm and precalculation threads through fields.
	 */
	private int sessIniziale;
	private int sessFinale;
	/**
	 * Millisecond timestamp of the last mode selection from the combo.
	 */
	private long tempoTest=0L;

	/**
	 * Map component shared by the map dialog and by every handler that changes map tools or
	 * markers.
	 */
	Mappa2D mappaGPS;
	InfoNewDialog infoDialogMain;
	ChannelsDialog channelsDialog;
	DanasDataStructure ds;
	DanasParser dp;
	TableWindow tabellaDati;
	PlayerFX frameVideo=null;
	PlayerFX frameVideoCompare=null;
	SessionViewer sessionViewr;
	SessionViewerGiri sessionViewrGiri;
	/**
	 * One synchroniser shared by the chart, the map, the video players and the stoichiometry and
	 * XY dialogs; each component registers with it when its window opens and unregisters when it
	 * closes.
	 */
	SincronizzatoreMappaGraficoVideo multiSincro;
	ContenitoreGrafico graficoTabbed;
	ContenitoreMappa mappaTabbed;
	StechioDialog stechio;
	GraficoXYDialog dialogXY;
	/**
	 * Settings read from a file found next to an opened data file; eseguiOperazioniPostApertura
	 * applies them to the new sessions.
	 */
	DanasSessionSettings settaggiImportati = new DanasSessionSettings();
	WifiDialog wifiDialog;
	TPMSDialog tpmsDialog;
	/**
	 * Every histogram dialog opened so far, hidden ones included; chiudiTuttiIstogrammi empties
	 * it.
	 */
	Vector<IstogrammaDialog> elencoIstogrammi = new Vector<IstogrammaDialog>();
	/**
	 * Indices into elencoIstogrammi of the histograms chiudiFinestre hid, so riapriFinestre can
	 * show them again.
	 */
	Vector<Integer> indiciVisibili = new Vector<Integer>();

	MainFrame finestraPrincipale;
	FirmwareUpLoader2 firmUpDialog;

	OpenSessionDialog dialogApertura=null;
	/**
	 * Null when the JVM was started without a splash image; gestisciSplash checks for that.
	 */
	final SplashScreen splash = SplashScreen.getSplashScreen();
	/**
	 * Wait dialog shown while a mode switch runs; createAndShowGUI builds it.
	 */
	private static JDialog frameAttesa;

	/**
	 * Main GUI
	 */
	public MainFrame() {
				
		// Order matters here. The splash is painted first. The language is set before any menu
		// label is translated. The menu bar is built before the content pane, which selects
		// rotation radios and sets cbAbilitaSplitAuto. ripristinaSettaggi runs last, because its
		// check-box changes fire listeners that use the map, the table and the chart.
		gestisciSplash();
		// Both players exist from the start, and visualizzaVideo and the window handlers call them
		// without null checks; they stay hidden until a video check box is selected.
		frameVideo = new PlayerFX(false,this);
		frameVideoCompare = new PlayerFX(false,this);
		
		// Kept so listener code can pass the frame as a dialog owner.
		finestraPrincipale = this;

		// ------------- INIZIO IMPOSTAZIONE ICONA APPLICAZIONE --------------------
		URL ImgUrl = this.getClass().getResource("/pix/danasx2.png");
		Image image = Toolkit.getDefaultToolkit().getImage(ImgUrl);
		// Sets the dock icon when os.name contains "mac" and the window icon elsewhere; it is the
		// same test as isMacintosh.
		if (System.getProperty("os.name", "none").toLowerCase().indexOf("mac") != -1) {
			Application application = Application.getApplication();
			application.setDockIconImage(image);
		} else {
			this.setIconImage(image);
		}
		// ------------- FINE IMPOSTAZIONE ICONA APPLICAZIONE --------------------
		

		System.out.println("Test console iniziale");
		
		// System.out and System.err are redirected into the filtered log stream only when the
		// debug preference is on; otherwise console output stays where it was.
		boolean console = !DanasPreferences.getPrefDebug();
		// The console flag is the inverse of the debug preference and is passed to FilteredStream
		// together with the log name "danas2.log".
		aPrintStream = new PrintStream(new FilteredStream(new ByteArrayOutputStream(),"danas2.log",console));
		if (console==false) {
			System.setOut(aPrintStream);
			System.setErr(aPrintStream);
		}
		System.out.println("Apertura Danas2: inizio");
		
		// Must come before createMenuBar, because each menu label is translated once, when its
		// item is created.
		Language.setCurrentLanguage(linguaggio);
						
		// setMainFrame lets the static createAndShowGUI and other classes reach this frame through
		// the singleton.
		ds = DanasDataStructure.getInstance();	
		ds.setMainFrame(this);
		ds.setNomiMulti();
		
		dp = new DanasParser(ds);
		
		DanasDataStructure.setOffsetGps(DanasPreferences.getPrefOffsetGPS());

		// TableWindow gets the data store statically, so every table refreshed through
		// TableWindow.refreshAll shows the same data.
		tabellaDati = new TableWindow();
		TableWindow.setDataStructure(ds);
		System.out.println("Log:Creata tabella e struttura dati");
		
		// Closing is handled by windowClosing, which asks for confirmation and saves preferences;
		// the frame registers that listener further down.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setTitle(getTitolo());

		// Creo la barra del menu
		barraMenu = createMenuBar();
		// Built before the content pane, because createContentPane selects rotation radios and
		// sets cbAbilitaSplitAuto, and both are created with the menus.
		setJMenuBar(barraMenu);
		
		// Creo il contenuto
		setContentPane(createContentPane());
		
		// The frame takes focus so that keyPressed receives the shortcut keys.
		setFocusable(true);
		requestFocusInWindow();
		System.out.println("Log:richiesta fuoco");

		// Filters and mode 1 are loaded to match the starting modoAttuale of 1.
		DanasPreferences.aggiornaFiltri(1);
		this.impostaModo(1);

		// Data changes now reach stateChanged. Key presses on the table and on the frame reach
		// keyPressed, as do those on the chart and map containers, which createContentPane
		// registers.
		ds.addChangeListener(this);
		tabellaDati.addKeyListener(this);
		this.addKeyListener(this);
		this. addWindowListener (this);
		// Left false so that the first open applies the mode layout to the chart through
		// graficoTabbed.setModo.
		modoImpostato = false;

		// Runs after every component exists, because the check-box changes it makes fire handlers
		// that show dialogs, move the info panel and refresh the chart.
		ripristinaSettaggi();
		
		// Both tool groups start on the cursor; this also clears the move-button highlights that
		// ripristinaSettaggi set.
		selezionaTastoMappa(CURSORE_MAPPA);
		selezionaTastoGrafico(CURSORE_GRAFICO);

		// Controllo l'aggiornamento del software
		if (DanasPreferences.getVerificaAutomatica()) {
			// true marks the automatic check at start-up; the menu entry calls the same method
			// with false.
			Internet.gestisciAggiornamentoSoftware(true);
		}
		
		// Builds the hidden wait dialog used during mode switches; it needs the frame already
		// stored in the data store.
		createAndShowGUI();

		System.out.println("Log:fine l'avvio");
	}

	public void chiudiSplash() {
	}

	/**
	 * Ritorna true per computer Apple e false per Windows
	 */
	
	public static boolean isMacintosh() {
		if (System.getProperty("os.name", "none").toLowerCase().indexOf("mac") != -1)
			return true;
		return false;
	}
	
	/**
	 * Ritorna il titolo della finestra
	 */
	public String getTitolo(){
		// The same text is drawn on the splash screen by gestisciSplash.
		return "Data ANAlisys Software 2.49.2";
	}
	
	/**
	 * Ritorna la versione del software
	 */
	public int getVersioneSofware(){
		// Numeric form of the release shown in the title.
		return 249; 
	}
	
	/**
	 * Ritorna il tempo di inizio del test
	 */
	public long getTempoTest() {
		// Timestamp set when a mode is picked in the combo.
		return this.tempoTest;
	}

	public void gestisciSplash(){
		
		Font font;
		Graphics2D g;
        // Without a splash screen, the bundled logo is written to ./logoDanas.jpg in the working
        // directory and the user is asked to restart; nothing is drawn.
        if (splash == null) {
            System.out.println("SplashScreen.getSplashScreen() returned null");
            URL url = this.getClass().getResource("/pix/logoDanas.jpg");  
    		try {
    			// read image.  
    			BufferedImage img = ImageIO.read(url);
    			// write image.  
    			File file = new File("./logoDanas.jpg");  
				ImageIO.write(img, "jpg", file);
			} catch (IOException e) {
				e.printStackTrace();
			}
    		JOptionPane.showMessageDialog(null, Language.string("Riavviare nuovamente Danas per rendere effettive le modifiche"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
            return;
        }
        g = splash.createGraphics();
        // A null Graphics2D ends the method without drawing.
        if (g == null) {
            System.out.println("Graphics2D is null");
            return;
        }
        RenderingHints rh = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, 
                                               RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHints(rh);
        // The Clear composite makes the 200x40 rectangle at (120,140) transparent, erasing what
        // was there before the title is drawn.
        g.setComposite(AlphaComposite.Clear);
        //To rewind a SplashScreen:
        g.fillRect(120,140,200,40);
        //To paint on a SplashScreen:
        g.setPaintMode();
        g.setColor(Color.BLACK);
        font = new Font("Arial Black", Font.BOLD, 16);
        g.setFont(font);
        // Drawn at (300,240) in splash image coordinates; update() pushes the change to the
        // screen.
        g.drawString(getTitolo(), 300, 240);
        splash.update();
		
	}
	

	/**
	 * Crea la barra dei menu
	 */
	public JMenuBar createMenuBar() {

		//menu della frame:  ha uno o piu' gruppi di menu: menuX
		JMenuBar menuBar 		= new JMenuBar();
		
		// The File menu comes first; the other menus are added in the order the user sees them.
		menuFile = createFileMenu();
		menuBar.add(menuFile);
		
		// Built before the Online menu, because createOnLineMenu wraps settaggiDasyX, an action
		// created here; it is added to the bar later, after Options, to keep its place.
		menuSettaggi = createSettaggiMenu();
		
		menuOnline = createOnLineMenu();
		menuBar.add(menuOnline);
		
		menuMappa = createMappaMenu();
		menuBar.add(menuMappa);
		menuGrafico = createGraficoMenu();
		menuBar.add(menuGrafico);
		menuOpzioni = createOpzioniMenu();
		menuBar.add(menuOpzioni);
		
		menuBar.add(menuSettaggi);
		
		menuVideo = createVideoMenu();
		menuBar.add(menuVideo);
		// The Video menu stays disabled until the video check box is selected in itemStateChanged.
		menuVideo.setEnabled(false);

		
		menuAllarmi = createAllarmiMenu();
		menuBar.add(menuAllarmi);
		
		menuBar.add(createModeMenu());
		
		menuFunzioni = createFunzioniMenu();
		menuBar.add(menuFunzioni);
		menuVisualizza = createVisualizzaMenu();
		menuBar.add(menuVisualizza);
		menuHelp = createHelpMenu();
		
		return menuBar;
	}

	/**
	 * Crea il menu File
	 */
	public JMenu createFileMenu() {
		// Each entry is an anonymous MyItemAction whose actionPerformed calls a do... method; the
		// menu items below are built from these actions, and F3 and Alt+F3 are bound to open and
		// remove.
		final MainFrame mainFrame = this;
		apriSessione = new MyItemAction(Language.string("Apri e scegli...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				// openAll=true passes the file through OpenSessionDialog so the user can pick
				// sessions.
				mainFrame.doApriSessioni(true,false,null);
			}
		};
		apriDatabase= new MyItemAction(Language.string("Apri Database...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
			// The dialog gets the parser so it can load data through the same parser the file path
			// uses.
			DatabaseDialog d = new DatabaseDialog(mainFrame,dp);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
			}
		};
		salvaSessioni = new MyItemAction(Language.string("Salva Sessioni...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				doSalvaTutto();
			}
		};
		salvaSelezionate = new MyItemAction(Language.string("Salva sessioni selezionate...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				doSalvaSelezionate();
			}
		};
		salvaDefault= new MyItemAction(Language.string("Salva giro di Default...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				// Without a default lap there is nothing to write, so the save dialog does not
				// open.
				if(DanasDataStructure.getInstance().getDefaultLap()== null){
					JOptionPane.showMessageDialog(null, Language.string("Giro di default non impostato"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
					return;
				}
				doSalvaGiro();
			}
		};
		cancellaSessioni = new MyItemAction(Language.string("Rimuovi sessioni")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				// doRimuoviTutto returns 0 when the user cancels; markers are cleared and the map
				// redrawn only after a confirmed removal.
				int res = doRimuoviTutto();
				if(res != 0){
					mainFrame.mappaGPS.rimuoviTuttiTraguardi();
					mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
					mainFrame.mappaGPS.refresh();
				}
			}
		};
		cancellaSelezionate= new MyItemAction(Language.string("Rimuovi sessioni selezionate")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				doCancellaSelezionate();
			}
		};
		
		apriAllSessioni = new MyItemAction(Language.string("Apri...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				// openAll=false loads the whole file directly through caricaFile.
				doApriSessioni(false,false,null);
			}
		};
		
		italianoAction =  new MyItemAction(Language.string("Italiano")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				// Only the preference changes here; linguaggio was read at construction, so the
				// running menus keep their language.
				DanasPreferences.setPrefLanguage("it");
				JOptionPane.showMessageDialog(null,Language.string("Lingua cambiata.Il cambiamento sarò attivo al prossimo riavvio"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
			}
		};
		
		ingleseAction = new MyItemAction(Language.string("Inglese")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				DanasPreferences.setPrefLanguage("en");
				JOptionPane.showMessageDialog(null,Language.string("Lingua cambiata.Il cambiamento sarà attivo al prossimo riavvio"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
			}
		};

		esporta = new MyItemAction(Language.string("Esporta...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				doEsporta();
			}
		};
		esci = new MyItemAction(Language.string("Esci ")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				chiudi();
			}
		};
		
		//Create the first menu.
		JMenu menu = new JMenu("File");
		JMenuItem menuItem ;

		// menu File
		menuItem = new JMenuItem(apriAllSessioni);
		// F3 without modifiers opens sessions; the same key with Alt removes them all.
		KeyStroke keyStrokeApri = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0 );
		menuItem.setAccelerator(keyStrokeApri);
		menu.add(menuItem);
		menuItem = new JMenuItem(apriSessione);	
		menu.add(menuItem);
		menuItem = new JMenuItem(apriDatabase);	
		menu.add(menuItem);
		menuItem = new JMenuItem(cancellaSessioni);		
		KeyStroke keyStrokeCancella = KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.ALT_DOWN_MASK );
		menuItem.setAccelerator(keyStrokeCancella);
		menu.add(menuItem);
		menuItem = new JMenuItem(cancellaSelezionate);		
		menu.add(menuItem);
		menuItem = new JMenuItem(salvaDefault);		
		menu.add(menuItem);
		menuItem = new JMenuItem(salvaSelezionate);		
		menu.add(menuItem);
		menuItem = new JMenuItem(salvaSessioni);		
		menu.add(menuItem);
		
		
		menu.addSeparator();

		JMenu submenu = new JMenu(Language.string("Importa"));
		menuItem = new JMenuItem("Excell..");
		menuItem.addActionListener(this);

		menuItem = new JMenuItem(esporta);
		menu.add(menuItem);
		
		menu.addSeparator();
		// The Importa submenu is replaced; the Lingua submenu below holds the two language radios
		// in one ButtonGroup.
		submenu = new JMenu(Language.string("Lingua"));
		ButtonGroup group = new ButtonGroup();

        JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem(italianoAction);
        // The radio for the stored language starts selected.
        if (DanasPreferences.getPrefLanguage().equals("it"))
        	rbMenuItem.setSelected(true);
        rbMenuItem.addActionListener(this);
        group.add(rbMenuItem);
        submenu.add(rbMenuItem);
                
        rbMenuItem = new JRadioButtonMenuItem(ingleseAction);
        group.add(rbMenuItem);
        if (DanasPreferences.getPrefLanguage().equals("en"))
        	rbMenuItem.setSelected(true);
        rbMenuItem.addActionListener(this);
        
		// nomeMenuItem, aggiornamentoMenuItem and aggiornamentoAutoMenuItem are matched by field
		// in actionPerformed.
		nomeMenuItem = new JMenuItem(Language.string("Nome Danas..."));
		nomeMenuItem.addActionListener(this);

		aggiornamentoMenuItem = new JMenuItem(Language.string("Controlla aggiornamenti"));
		aggiornamentoMenuItem.addActionListener(this);

		aggiornamentoAutoMenuItem = new JCheckBoxMenuItem(Language.string("Controlla all'accensione"));
		// Shows the stored auto-check preference; actionPerformed writes it back when the user
		// toggles it.
		aggiornamentoAutoMenuItem.setSelected(DanasPreferences.getVerificaAutomatica());
		aggiornamentoAutoMenuItem.addActionListener(this);

		
		submenu.add(rbMenuItem);
		menu.add(submenu);

		menu.addSeparator();
		
		menu.add(nomeMenuItem);
		
		menu.addSeparator();
		
		menu.add(aggiornamentoMenuItem);
		menu.add(aggiornamentoAutoMenuItem);
		menu.addSeparator();
		menuItem = new JMenuItem(esci);
		menu.add(menuItem);

		return menu;
	}
	
	/**
	 * Crea il menu Online
	 */
	public JMenu createOnLineMenu() {
		// Builds the serial, download and firmware actions and the WiFi and TPMS toggles. The
		// serial actions read the port from DanasPreferences only when triggered.
		final MainFrame mainFrame = this;
		
		sceltaCOM = new MyItemAction(Language.string("Scelta COM...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				mainFrame.doCOM();
			}
		};
		
		// Both download entries call doDownload, which uses the stored port.
		download = new MyItemAction(Language.string("Download dati miniLAP...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				mainFrame.doDownload();
			}
		};
		
		downloadDasy = new MyItemAction(Language.string("Download dati DasyX...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				mainFrame.doDownload();
			}
		};
		
		configuraMini = new MyItemAction(Language.string("Configura circuiti miniLAP...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				mainFrame.doConfiguraMini();
			}
		};
		

		configuraDasyX = new MyItemAction(Language.string("Configura circuiti DasyX...")) {
	       private static final long serialVersionUID = 1L; 
		public void actionPerformed(ActionEvent e) {
				mainFrame.doConfiguraDasyX();
			}
		};
		
		configuraChrome = new MyItemAction(Language.string("Configura circuiti Chrome...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				doConfiguraChrome();
			}
		};
		
		configuraDae = new MyItemAction(Language.string("Configura DAE...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				doConfiguraDae();
			}
		};
		
		configuraDasy = new MyItemAction(Language.string("DasyX Online...")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				doConfiguraDasy();
			}
		};
		
		aggiornamentoDasyX = new MyItemAction(Language.string("Aggiorna firmware DasyX...")) {
 	       private static final long serialVersionUID = 1L;
 		public void actionPerformed(ActionEvent e) {
 				doAggiornaFirmware();
 			}
 		};

		JMenu menu = new JMenu("Online");
		JMenuItem menuItem ;

		menuItem = new JMenuItem(sceltaCOM);
		// Items built from actions also get this frame as listener. actionPerformed matches only
		// fields, so for these local items the action's own actionPerformed does the work.
		menuItem.addActionListener(this);
		menu.add(menuItem);
				
		menu.addSeparator();

		menuItem = new JMenuItem(download);
		menuItem.addActionListener(this);
		menu.add(menuItem);
		
		menuItem = new JMenuItem(configuraMini);
		menuItem.addActionListener(this);
		menu.add(menuItem);
		
		menu.addSeparator();
		menuItem = new JMenuItem(configuraDasyX);
		menuItem.addActionListener(this);
		menu.add(menuItem);
		
		menuItem = new JMenuItem(configuraDae);
		menuItem.addActionListener(this);
		
		// settaggiDasyX comes from createSettaggiMenu, which createMenuBar runs before this
		// method.
		menuItem = new JMenuItem(settaggiDasyX);
		menuItem.addActionListener(this);
		menu.add(menuItem);
		
		menuItem = new JMenuItem(configuraDasy);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(aggiornamentoDasyX);
		menu.add(menuItem);
		
		menu.addSeparator();
		menuItem = new JMenuItem(configuraChrome);
		menuItem.addActionListener(this);
		menu.add(menuItem);
		// The WiFi dialog is opened and closed in itemStateChanged.
		cbMenuWifi = new JCheckBoxMenuItem(Language.string("WiFi Chrome Plus/Pro"));
		cbMenuWifi.addItemListener(this);
		// getKeyStroke(char) makes a typed-character stroke, so 'Y' and 'y' are separate
		// shortcuts: upper case toggles the dialog, lower case hides it.
		cbMenuWifi.setAccelerator(KeyStroke.getKeyStroke('Y'));
		menu.add(cbMenuWifi);		

		cbNascondiWifi = new JCheckBoxMenuItem(Language.string("Nascondi finestra download"));
		cbNascondiWifi.addItemListener(this);
		cbNascondiWifi.setAccelerator(KeyStroke.getKeyStroke('y'));
		// Enabled only while a WiFi dialog exists; itemStateChanged and setWifiChiusa switch it.
		cbNascondiWifi.setEnabled(false);
		menu.add(cbNascondiWifi);
		

		menu.addSeparator();

		cbTPMS = new JCheckBoxMenuItem(Language.string("TPMS"));
		cbTPMS.addItemListener(this);
		// 'U' toggles TPMS and 'u' hides its window, by the same case rule as the WiFi keys.
		cbTPMS.setAccelerator(KeyStroke.getKeyStroke('U'));
		menu.add(cbTPMS);		

		cbNascondiTPMS = new JCheckBoxMenuItem(Language.string("Nascondi finestra TPMS"));
		cbNascondiTPMS.addItemListener(this);
		cbNascondiTPMS.setAccelerator(KeyStroke.getKeyStroke('u'));
		cbNascondiTPMS.setEnabled(false);
		menu.add(cbNascondiTPMS);

		
		return menu;
	}

    /**
     * Zoom, move and cursor actions select the matching tool on both the map and the chart, so the
     * two views keep the same tool; the marker actions change only the map.
     */
    public JMenu createMappaMenu() {
        listaCircuiti = new MyItemAction(Language.string("Lista traguardi...")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                doLista();
            }
        };

        mappaZoomIn = new MyItemAction("Zoom in") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                selezionaTastoMappa(ZOOM_IN_MAPPA);
                selezionaTastoGrafico(ZOOM_IN_GRAFICO);

            }

        };

        mappaZoomOut = new MyItemAction("Zoom out") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                selezionaTastoMappa(ZOOM_OUT_MAPPA);
                selezionaTastoGrafico(ZOOM_OUT_GRAFICO);

            }

        };
        mappaZoomFinestra = new MyItemAction(Language.string("Zoom finestra")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                selezionaTastoMappa(ZOOM_FINESTRA_MAPPA);
                // Besides selecting the tool, the map mode is set again and the map page shown;
                // the chart then follows with its window-zoom tool.
                mappaGPS.setMode(2);
                mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
                mappaGPS.refresh();
                selezionaTastoGrafico(ZOOM_FINESTRA_GRAFICO);
            }
        };
        fittaMappa = new MyItemAction(Language.string("Fitta")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                // centraMappa refits the map; visualizza brings the map page forward before the
                // repaint.
                mappaGPS.centraMappa();
                mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
                mappaGPS.refresh();
            }
        };
        mappaPan = new MyItemAction(Language.string("Muovi")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                selezionaTastoMappa(MUOVI_MAPPA);
                selezionaTastoGrafico(MUOVI_GRAFICO);

            }
        };
        aggiungiTraguardo = new MyItemAction(Language.string("Aggiungi traguardo")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                // Placing the finish line changes only the map tool; the chart keeps its current
                // one.
                selezionaTastoMappa(TRAGUARDO);
            }
        };
        aggiungiSplit = new MyItemAction(Language.string("Aggiungi intertempo")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                selezionaTastoMappa(SPLIT_PIU);
            }
        };
        rimuoviSplit = new MyItemAction(Language.string("Rimuovi intertempo")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                selezionaTastoMappa(SPLIT_MENO);
            }
        };
        rimuoviTutto = new MyItemAction(Language.string("Rimuovi tutti i marker")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                // Removes the markers through Mappa2D and shows the map page before redrawing.
                mappaGPS.rimuoviTuttiTraguardi();
                mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
                mappaGPS.refresh();
            }
        };
        aggiungiVerso = new MyItemAction(Language.string("Aggiungi/modifica verso")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                // Sets the map mode directly instead of going through selezionaTastoMappa, so no
                // toolbar button is highlighted for the direction tool or the ruler below.
                mappaGPS.setMode(9);
                mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
                mappaGPS.refresh();
            }
        };
        righello = new MyItemAction(Language.string("Righello")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                mappaGPS.setMode(8);
                mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
                mappaGPS.refresh();
            }
        };
        caricaCircuito = new MyItemAction(Language.string("Carica traguardi...")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                doCaricaCircuito();
            }
        };
        creaGiriManuale = new MyItemAction(Language.string("Crea giri manualmente...")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                doGiriManuale();
            }
        };
        salvaCircuito = new MyItemAction(Language.string("Salva traguardi...")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                doSalvaCircuito();
            }
        };
        mappaCursore = new MyItemAction(Language.string("Aggiungi Cursore")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                selezionaTastoMappa(CURSORE_MAPPA);
                selezionaTastoGrafico(CURSORE_GRAFICO);

            }
        };
        opzioniMappa = new MyItemAction(Language.string("Opzioni mappa")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                // Page 1 of the map container is its options page; ContenitoreMappa.MAPPA is the
                // map page.
                mappaTabbed.setSelectedIndex(1);
            }
        };
        mostraGiri = new MyItemAction(Language.string("Giri")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                // The map switches to laps; the chart follows when both are in cursor mode 7 or
                // when tastiUniti is set, so the two radio groups stay matched.
                setMappaGiri(false);
                if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7)
                        || tastiUniti) {
                    giriGraficorbMenuItem.setSelected(true);
                    setGraficoGiri(false);
                }
            }
        };
        mostraSessioni = new MyItemAction(Language.string("Sessioni")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                setMappaGiri(true);
                if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7)
                        || tastiUniti) {
                    sessioniGraficorbMenuItem.setSelected(true);
                    setGraficoGiri(true);
                }
            }
       };
        JMenu menu = new JMenu(Language.string("Mappa"));
        JMenuItem menuItem;

        menuItem = new JMenuItem(mappaZoomIn);
        menuItem.setAccelerator(KeyStroke.getKeyStroke('i'));
        menu.add(menuItem);
        menuItem = new JMenuItem(mappaZoomOut);
        menuItem.setAccelerator(KeyStroke.getKeyStroke('o'));
        menu.add(menuItem);
        menuItem = new JMenuItem(mappaZoomFinestra);
        menuItem.setAccelerator(KeyStroke.getKeyStroke('w'));
        menu.add(menuItem);
        menuItem = new JMenuItem(mappaPan);
        menuItem.setAccelerator(KeyStroke.getKeyStroke('m'));
        menu.add(menuItem);
        menu.add(menuItem);
        menuItem = new JMenuItem(fittaMappa);
        menuItem.setAccelerator(KeyStroke.getKeyStroke('f'));
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(aggiungiTraguardo);
        menu.add(menuItem);
        menuItem = new JMenuItem(aggiungiSplit);
        menu.add(menuItem);
        menuItem = new JMenuItem(rimuoviSplit);
        menu.add(menuItem);
        menuItem = new JMenuItem(rimuoviTutto);
        menu.add(menuItem);
        menuItem = new JMenuItem(aggiungiVerso);
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(caricaCircuito);
        menu.add(menuItem);
        menuItem = new JMenuItem(salvaCircuito);
        menu.add(menuItem);
        menuItem = new JMenuItem(listaCircuiti);
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(creaGiriManuale);
        menu.add(menuItem);
        menu.addSeparator();
        // Read after each open: when it is checked and the map has no finish line,
        // eseguiOperazioniPostApertura looks up a circuit from the first GPS point.
        cbMenuItemTraguardo = new JCheckBoxMenuItem(Language.string("Trova traguardo"));
        cbMenuItemTraguardo.addItemListener(this);
        menu.add(cbMenuItemTraguardo);
        menu.addSeparator();
        ButtonGroup group = new ButtonGroup();
        giriMapparbMenuItem = new JRadioButtonMenuItem(mostraGiri);
        group.add(giriMapparbMenuItem);
        menu.add(giriMapparbMenuItem);
        sessioniMapparbMenuItem = new JRadioButtonMenuItem(mostraSessioni);
        group.add(sessioniMapparbMenuItem);
        // The sessions view is the starting state, matching sessioniGraficorbMenuItem in the chart
        // menu.
        sessioniMapparbMenuItem.setSelected(true);
        menu.add(sessioniMapparbMenuItem);

        menu.addSeparator();
        menuItem = new JMenuItem(righello);
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(mappaCursore);
        menuItem.setAccelerator(KeyStroke.getKeyStroke('c'));
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(opzioniMappa);
        menuItem.addActionListener(this);
        group = new ButtonGroup();
        // These two radios follow the map container's page; setTabMappa updates them when the page
        // changes elsewhere.
        mappaMenuItem = new JRadioButtonMenuItem(Language.string("Mappa"));
        group.add(mappaMenuItem);
        mappaMenuItem.setSelected(true);
        mappaMenuItem.addActionListener(this);
        opzioniMappaMenuItem = new JRadioButtonMenuItem(Language.string("Opzioni"));
        group.add(opzioniMappaMenuItem);
        opzioniMappaMenuItem.addActionListener(this);

        menu.add(mappaMenuItem);
        menu.add(opzioniMappaMenuItem);
        menu.addSeparator();
        // Listened with an ActionListener, so only user clicks reach actionPerformed; code that
        // calls setSelected on it must update the map itself, as setVistaDatiMappa does.
        cbDatiSuMappa = new JCheckBoxMenuItem(Language.string("Mostra dati sulla mappa"));
        cbDatiSuMappa.addActionListener(this);
        menu.add(cbDatiSuMappa);

        group = new ButtonGroup();
        // Six presets for data drawn on the map. Their order 1 to 6 matches
        // getVistaSuMappaImpostata, configuraVistaSuMappa and the stored getPreferenzaTipoDati.
        menuItemOpzione1 = new JRadioButtonMenuItem(Language.string("Rpm minimi in curva"));
        menuItemOpzione1.setSelected(true);
        menuItemOpzione2 = new JRadioButtonMenuItem(Language.string("Velocità Gps minima in curva"));

        menuItemOpzione3 = new JRadioButtonMenuItem(Language.string("Velocità Gps massima in rettilineo"));

        menuItemOpzione4 = new JRadioButtonMenuItem(Language.string("Affondamento forcella (An2) massimo in rettilineo"));

        menuItemOpzione5 = new JRadioButtonMenuItem(Language.string("Spin massimo in curva"));

        menuItemOpzione6 = new JRadioButtonMenuItem(Language.string("Dati personalizzati"));

        group.add(menuItemOpzione1);
        group.add(menuItemOpzione2);
        group.add(menuItemOpzione3);
        group.add(menuItemOpzione4);
        group.add(menuItemOpzione5);
        group.add(menuItemOpzione6);

        menuItemOpzione1.addActionListener(this);
        menuItemOpzione2.addActionListener(this);
        menuItemOpzione3.addActionListener(this);
        menuItemOpzione4.addActionListener(this);
        menuItemOpzione5.addActionListener(this);
        menuItemOpzione6.addActionListener(this);

        JMenu menuItemDati = new JMenu(Language.string("Tipo dati su mappa"));
        menuItemDati.add(menuItemOpzione1);
        menuItemDati.add(menuItemOpzione2);
        menuItemDati.add(menuItemOpzione3);
        menuItemDati.add(menuItemOpzione4);
        menuItemDati.add(menuItemOpzione5);
        menuItemDati.add(menuItemOpzione6);

        menu.add(menuItemDati);
        datiPersonalizzatiItem = new JMenuItem(Language.string("Personalizza posizioni"));
        datiPersonalizzatiItem.addActionListener(this);
        menu.add(datiPersonalizzatiItem);
        menu.addSeparator();

        group = new ButtonGroup();
        // Rotation radios. The -90 item is stored as 270 in preferences while the map receives
        // -90, both here in actionPerformed and in createContentPane.
        menuItem0 = new JRadioButtonMenuItem(Language.string("Ruota 0 gradi"));
        menuItem0.setSelected(true);
        menuItem90 = new JRadioButtonMenuItem(Language.string("Ruota 90 gradi"));
        menuItem180 = new JRadioButtonMenuItem(Language.string("Ruota 180 gradi"));
        menuItem270 = new JRadioButtonMenuItem(Language.string("Ruota -90 gradi"));
        group.add(menuItem0);
        group.add(menuItem90);
        group.add(menuItem180);
        group.add(menuItem270);
        menuItem0.addActionListener(this);
        menuItem90.addActionListener(this);
        menuItem180.addActionListener(this);
        menuItem270.addActionListener(this);
        JMenu menuItemRuota = new JMenu(Language.string("Ruota mappa"));
        menuItemRuota.add(menuItem0);
        menuItemRuota.add(menuItem90);
        menuItemRuota.add(menuItem180);
        menuItemRuota.add(menuItem270);
        menu.add(menuItemRuota);
        // Item-listened, so both user toggles and setSelected calls run setOpacityMappa.
        cbMappaTrasparente = new JCheckBoxMenuItem(Language.string("mappa semitrasparente"));
        cbMappaTrasparente.setSelected(false);
        cbMappaTrasparente.addItemListener(this);
        cbMappaTrasparente.setAccelerator(KeyStroke.getKeyStroke('z'));
        menu.add(cbMappaTrasparente);
        // setOpacityMappa reads the stored opacity as a percentage.
        impostaOpacita = new JMenuItem(Language.string("Imposta opacita"));
        impostaOpacita.addActionListener(this);
        menu.add(impostaOpacita);
        return menu;
    }

	/**
	 * Chart actions mirror the toolbar. Zoom and move select the matching tool on the chart and
	 * the map, layout actions set one, two or three charts and move the highlight among singleB,
	 * doubleB and multiB, and the other entries open dialogs or toggle chart display options.
	 */
	public JMenu createGraficoMenu() {
		graficoZoomIn = new MyItemAction("Zoom In") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(ZOOM_IN_GRAFICO);
				selezionaTastoMappa(ZOOM_IN_MAPPA);
			}
		};

		graficoZoomOut = new MyItemAction("Zoom out") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(ZOOM_OUT_GRAFICO);
				selezionaTastoMappa(ZOOM_OUT_MAPPA);
			}
		};
		graficoZoomFinestra = new MyItemAction(Language.string("Zoom finestra")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(ZOOM_FINESTRA_GRAFICO);
				selezionaTastoMappa(ZOOM_FINESTRA_MAPPA);
			}
		};
		graficoPan = new MyItemAction(Language.string("Muovi")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(MUOVI_GRAFICO);
				selezionaTastoMappa(MUOVI_MAPPA);
			}
		};
		graficoTrasla = new MyItemAction(Language.string("Disallinea curve con sx-dx")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Curve shifting has no map counterpart, so only the chart tool changes.
				selezionaTastoGrafico(TRASLA_GRAFICO);
			}
		};
		opzioniGrafico = new MyItemAction(Language.string("Opzioni Grafico")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Page 1 of the chart container is its options page, as the graficoOptionsB branch
				// in actionPerformed shows.
				graficoTabbed.setSelectedIndex(1);
			}
		};

		graficoSemplice = new MyItemAction(Language.string("Grafico semplice")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Same steps as the singleB branch in actionPerformed; numeroGrafici is kept for
				// ricalcolaGrafici and for setModo on mode changes.
				graficoTabbed.setNumeroGrafici(1);
				singleB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				doubleB.setBackground(null);
				multiB.setBackground(null);
				numeroGrafici = 1;
				graficoTabbed.setAbilitaForzaAssi(true);
				// Deferred with invokeLater so the new layout is handled first; the axes are then
				// recomputed against splitPaneInfo's height.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						graficoTabbed.forzaRefreshAssiY(splitPaneInfo.getHeight(), false);
					}
				});
			}
		};
		graficoDoppio = new MyItemAction(Language.string("Grafico doppio")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.setNumeroGrafici(2);
				singleB.setBackground(null);
				doubleB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				multiB.setBackground(null);
				numeroGrafici = 2;
				graficoTabbed.setAbilitaForzaAssi(true);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						graficoTabbed.forzaRefreshAssiY(splitPaneInfo.getHeight(), false);
					}
				});
			}
		};
		graficoMulti = new MyItemAction(Language.string("Grafico multiplo")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.setNumeroGrafici(3);
				singleB.setBackground(null);
				doubleB.setBackground(null);
				multiB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				numeroGrafici = 3;
				graficoTabbed.setAbilitaForzaAssi(true);

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// The three-chart layout passes 0 and true instead of the split pane
						// height.
						graficoTabbed.forzaRefreshAssiY(0, true);
					}
				});

			}
		};

		mostraGiriGrafico = new MyItemAction(Language.string("Giri")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setGraficoGiri(false);
				if ((graficoTabbed.getMode() == 7
						&& mappaGPS.getMode() == 7) || tastiUniti) {
					giriMapparbMenuItem.setSelected(true);
					setMappaGiri(false);
				}
			}
		};
		mostraSessioniGrafico = new MyItemAction(Language.string("Sessioni")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setGraficoGiri(true);
				if ((graficoTabbed.getMode() == 7
						&& mappaGPS.getMode() == 7) || tastiUniti) {
					sessioniMapparbMenuItem.setSelected(true);
					setMappaGiri(true);
				}
			}
		};

		tempoSpazio = new MyItemAction(Language.string("Spazio")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The item labelled "Spazio" switches the x axis to distance and highlights oraB;
				// spazioTempo below does the reverse.
				graficoTabbed.setModoSpazio(true);
				oraB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			}
		};
		spazioTempo = new MyItemAction(Language.string("Tempo")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.setModoSpazio(false);
				oraB.setBackground(null);
			}
		};
		graficoCursore = new MyItemAction(Language.string("Aggiungi Cursore")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(CURSORE_GRAFICO);
				selezionaTastoMappa(CURSORE_MAPPA);
			}
		};

		fittaGrafico = new MyItemAction(Language.string("Fitta")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.fitta();
			}
		};
		fittaVerticaleGrafico = new MyItemAction(Language.string("Fitta verticale")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.fittaVerticale(true);
			}
		};
		setFiltri = new MyItemAction(Language.string("Configura filtri..")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				showFiltriDialog();

			}
		};
		mostraPuntiInfo = new MyItemAction(Language.string("Mostra info sul cursore")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The state lives in the data store, not in the check box. The box has already
				// flipped when this runs, so a refusal must clear it again.
				if (DanasDataStructure.getInstance().getMostraPuntiInfo()) {
					DanasDataStructure.getInstance().setMostraPuntiInfo(false);
					graficoTabbed.refreshGrafici();
					DanasPreferences.setPuntiCursore(false);
				} else {
					// Point info needs the info panel, so while the panel is hidden the request is
					// refused and the box unchecked.
					if (!cbMenuItemInfo.isSelected()) {
						JOptionPane.showMessageDialog(null,
								Language.string("Funzione disponibile solo con info visibili"),
								Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
						mostraInfoCUrsore.setSelected(false);
						return;
					}
					DanasDataStructure.getInstance().setMostraPuntiInfo(true);
					DanasPreferences.setPuntiCursore(true);
					graficoTabbed.refreshGrafici();
				}
			}
		};

		eliminaPunto = new MyItemAction(Language.string("Non usare punto selezionato (stechio)")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Works only in cursor mode 7, where multiSincro holds the cursor position.
				if (graficoTabbed.getMode() != 7) {
					return;
				}
				// The cursor is read once as time and once converted to distance; the axis mode
				// decides which one locates the sample.
				double time = multiSincro.getPosizioneCursore();
				double spazio = graficoTabbed.convertiTempoInSpazio(multiSincro.getPosizioneCursore());
				int indiceValue = 0;
				// Sessions are numbered from 1 to getNSessions.
				for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions(); i++) {
					if (DanasDataStructure.getInstance().getSession(i).isSelected()) {
						DanasSession s = DanasDataStructure.getInstance().getSession(i);
						if (giriGraficorbMenuItem.isSelected()) {
							Vector<DanasLap> laps = s.getLaps();
							for (int j = 0; j < laps.size(); j++) {
								DanasLap l = laps.get(j);
								if (l.getSelected()) {
									// In lap mode on the distance axis, the index is the lap's
									// start index plus the nearest offset within the lap. In time
									// mode, lap time is moved back into session time: a cursor at
									// 12.5 with lap offset 0 and lap start 100.0 searches for
									// 112.5.
									if (spazioRbMenuItem.isSelected()) {
										indiceValue = l.getStartIndex() + l.indexOfNearestValuetoToSpace(spazio,
												DanasDataStructureConstants.BoundLap.NEAREST);
									} else {
										indiceValue = s.indexOfNearestValuetoTTime(
												time - l.getOffsetTempo() + l.getStart(),
												DanasDataStructureConstants.BoundLap.NEAREST);
									}
									// The sample stays in the data but is left out of the
									// stoichiometric analysis.
									s.getAllValueData().get(indiceValue).setUsaInStechio(false);
								}
							}
						} else {
							// In session mode the cursor time is relative to the session, so the
							// session's telemetry start is added before the search.
							if (spazioRbMenuItem.isSelected()) {
								indiceValue = s.indexOfNearestValuetoToSpace(spazio,
										DanasDataStructureConstants.BoundLap.NEAREST);
							} else {
								indiceValue = s.indexOfNearestValuetoTTime(time + s.getStartTelemetryTime(),
										DanasDataStructureConstants.BoundLap.NEAREST);
							}
							System.out.println("spazio=" + spazio + " tempo=" + time + " indice=" + indiceValue
									+ " valore RPM="
									+ s.getAllValueData().get(indiceValue).getAnalogs(1));
							s.getAllValueData().get(indiceValue).setUsaInStechio(false);
						}
					}
				}
				// stechio is created on first use, so it may still be null here.
				if (stechio != null) {
					stechio.aggiorna();
				}
				graficoTabbed.aggiornaCurve();
			}
		};
		configuraMath = new MyItemAction(Language.string("Configura canali matematici")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				showMathDialog();
			}
		};
		configuraSim = new MyItemAction(Language.string("Configura marce simulate")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				showGearDialog();
			}
		};
		// actionPerformed stores its state; eseguiOperazioniPostApertura reads it after every
		// open.
		precalcolaMathItem = new JCheckBoxMenuItem(Language.string("Precalcola canali Math all'apertura"));
		precalcolaMathItem.setSelected(DanasPreferences.getPrecalcola());
		precalcolaMathItem.addActionListener(this);

		JMenu menu = new JMenu(Language.string("Grafico"));

		JMenuItem menuItem = new JMenuItem(graficoZoomIn);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('i'));
		menu.add(menuItem);

		menuItem = new JMenuItem(graficoZoomOut);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('o'));
		menu.add(menuItem);

		menuItem = new JMenuItem(graficoZoomFinestra);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('w'));
		menu.add(menuItem);

		menuItem = new JMenuItem(graficoPan);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('m'));
		menu.add(menuItem);

		menuItem = new JMenuItem(graficoTrasla);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('t'));
		menu.add(menuItem);

		menuItem = new JMenuItem(fittaGrafico);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('f'));
		menu.add(menuItem);

		menuItem = new JMenuItem(fittaVerticaleGrafico);
		menu.add(menuItem);

		ButtonGroup group = new ButtonGroup();
		// Wheel behaviour radios: menuItemScroll0 selected means the wheel pans, and getModTrasla
		// reports that state to the chart.
		menuItemScroll0 = new JRadioButtonMenuItem(Language.string("Traslazione (usa anche SHIFT e CTRL)"));
		menuItemScroll1 = new JRadioButtonMenuItem(Language.string("Zoom Oriz.  (usa anche SHIFT e CTRL)"));
		menuItemScroll0.addActionListener(this);
		menuItemScroll1.addActionListener(this);
		group.add(menuItemScroll0);
		group.add(menuItemScroll1);
		if (DanasPreferences.getPrefScroll())
			menuItemScroll0.setSelected(true);
		else
			menuItemScroll1.setSelected(true);
		JMenu setScroll = new JMenu(Language.string("Configura rotella mouse "));
		setScroll.add(menuItemScroll0);
		setScroll.add(menuItemScroll1);

		menu.add(setScroll);

		menu.addSeparator();
		group = new ButtonGroup();
		// The three layout radios share one group; the actions and impostaModo keep the toolbar
		// highlight in step with them.
		singleRbMenuItem = new JRadioButtonMenuItem(graficoSemplice);
		singleRbMenuItem.setSelected(true);
		group.add(singleRbMenuItem);
		singleRbMenuItem.addActionListener(this);
		menu.add(singleRbMenuItem);

		doubleRbMenuItem = new JRadioButtonMenuItem(graficoDoppio);
		group.add(doubleRbMenuItem);
		doubleRbMenuItem.addActionListener(this);
		menu.add(doubleRbMenuItem);

		multiRbMenuItem = new JRadioButtonMenuItem(graficoMulti);
		group.add(multiRbMenuItem);
		multiRbMenuItem.addActionListener(this);
		menu.add(multiRbMenuItem);

		menu.addSeparator();
		group = new ButtonGroup();

		// The time axis starts selected; this radio, built from spazioTempo, carries the label
		// "Tempo".
		tempoRbMenuItem = new JRadioButtonMenuItem(spazioTempo);
		tempoRbMenuItem.setSelected(true);
		group.add(tempoRbMenuItem);
		menu.add(tempoRbMenuItem);

		spazioRbMenuItem = new JRadioButtonMenuItem(tempoSpazio);
		group.add(spazioRbMenuItem);
		menu.add(spazioRbMenuItem);

		menu.addSeparator();
		// Unchecked means the curves are locked: getCurveBloccate and getBloccaCurve return the
		// inverse of this box, and bloccaCurve() locks when it is clear.
		cbBlocca = new JCheckBoxMenuItem(Language.string("Blocca/Sblocca curve"));
		cbBlocca.setSelected(false);
		cbBlocca.addActionListener(this);
		menu.add(cbBlocca);
		
		menu.addSeparator();
		group = new ButtonGroup();
		giriGraficorbMenuItem = new JRadioButtonMenuItem(mostraGiriGrafico);
		group.add(giriGraficorbMenuItem);
		menu.add(giriGraficorbMenuItem);

		sessioniGraficorbMenuItem = new JRadioButtonMenuItem(mostraSessioniGrafico);
		group.add(sessioniGraficorbMenuItem);
		sessioniGraficorbMenuItem.setSelected(true);
		menu.add(sessioniGraficorbMenuItem);

		menu.addSeparator();

		menuItem = new JMenuItem(graficoCursore);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('c'));
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem(opzioniGrafico);
		menuItem.addActionListener(this);
		
		// canali math
		JMenu menuMath = new JMenu(Language.string("Canali matematici.."));
		menuItem = new JMenuItem(configuraMath);
		menuMath.add(menuItem);

		menuMath.addSeparator();
		ButtonGroup groupMath = new ButtonGroup();
		// Set 0 is the default configuration; actionPerformed enables copy, rename and delete only
		// for sets 1 to 10.
		menuItemMath0 = new JRadioButtonMenuItem(Language.string("Deafult"));
		menuItemMath1 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(1));
		menuItemMath2 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(2));
		menuItemMath3 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(3));
		menuItemMath4 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(4));
		menuItemMath5 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(5));
		menuItemMath6 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(6));
		menuItemMath7 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(7));
		menuItemMath8 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(8));
		menuItemMath9 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(9));
		menuItemMath10 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(10));
		menuItemMath0.addActionListener(this);
		menuItemMath1.addActionListener(this);
		menuItemMath2.addActionListener(this);
		menuItemMath3.addActionListener(this);
		menuItemMath4.addActionListener(this);
		menuItemMath5.addActionListener(this);
		menuItemMath6.addActionListener(this);
		menuItemMath7.addActionListener(this);
		menuItemMath8.addActionListener(this);
		menuItemMath9.addActionListener(this);
		menuItemMath10.addActionListener(this);
		// Selected before the items join groupMath; ripristinaSettaggi later restores the stored
		// choice.
		menuItemMath0.setSelected(true);
		groupMath.add(menuItemMath0);
		groupMath.add(menuItemMath1);
		groupMath.add(menuItemMath2);
		groupMath.add(menuItemMath3);
		groupMath.add(menuItemMath4);
		groupMath.add(menuItemMath5);
		groupMath.add(menuItemMath6);
		groupMath.add(menuItemMath7);
		groupMath.add(menuItemMath8);
		groupMath.add(menuItemMath9);
		groupMath.add(menuItemMath10);
		menuMath.add(menuItemMath0);
		menuMath.add(menuItemMath1);
		menuMath.add(menuItemMath2);
		menuMath.add(menuItemMath3);
		menuMath.add(menuItemMath4);
		menuMath.add(menuItemMath5);
		menuMath.add(menuItemMath6);
		menuMath.add(menuItemMath7);
		menuMath.add(menuItemMath8);
		menuMath.add(menuItemMath9);
		menuMath.add(menuItemMath10);
		menuMath.addSeparator();
		copiaMath = new JMenuItem(Language.string("Copia da configurazione di default"));
		copiaMath.addActionListener(this);
		menuMath.add(copiaMath);
		rinominaMath = new JMenuItem(Language.string("Rinomina configurazione corrente"));
		rinominaMath.addActionListener(this);
		menuMath.add(rinominaMath);
		eliminaMath = new JMenuItem(Language.string("Elimina configurazione corrente"));
		eliminaMath.addActionListener(this);
		menuMath.add(eliminaMath);
		menuMath.addSeparator();
		esportaMath = new JMenuItem(Language.string("Esporta configurazione corrente"));
		esportaMath.addActionListener(this);
		menuMath.add(esportaMath);
		importaMath = new JMenuItem(Language.string("Importa configurazione corrente"));
		importaMath.addActionListener(this);
		menuMath.add(importaMath);

		// opzioni grafico
		group = new ButtonGroup();
		graficoMenuItem = new JRadioButtonMenuItem(Language.string("Grafico"));
		// 'q' shows the chart page and 'Q' its options; setTabGrafico keeps both radios in step
		// with the page.
		graficoMenuItem.setAccelerator(KeyStroke.getKeyStroke('q'));
		group.add(graficoMenuItem);
		graficoMenuItem.setSelected(true);
		graficoMenuItem.addActionListener(this);
		opzioniGraficoMenuItem = new JRadioButtonMenuItem(Language.string("Opzioni"));
		opzioniGraficoMenuItem.setAccelerator(KeyStroke.getKeyStroke('Q'));
		group.add(opzioniGraficoMenuItem);
		opzioniGraficoMenuItem.addActionListener(this);
		menu.add(graficoMenuItem);
		menu.add(opzioniGraficoMenuItem);
		menu.addSeparator();
		menuItem = new JMenuItem(setFiltri);
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem(configuraMath);
		menu.add(menuMath);
		menu.add(precalcolaMathItem);
		menuItem = new JMenuItem(configuraSim);
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem(eliminaPunto);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('r'));
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem(mostraPuntiInfo);
		// Check box bound to the mostraPuntiInfo action, so its text and handler come from the
		// action and its starting state from the stored preference.
		mostraInfoCUrsore = new JCheckBoxMenuItem(mostraPuntiInfo);
		mostraInfoCUrsore.setSelected(DanasPreferences.getPuntiCursore());
		mostraInfoCUrsore.setAccelerator(KeyStroke.getKeyStroke('p'));
		menu.add(mostraInfoCUrsore);
		menu.addSeparator();
		cbInterpola = new JCheckBoxMenuItem(Language.string("Canali sospensioni a 400Hz"));
		cbInterpola.setSelected(DanasPreferences.getPrefInterpolazione());
		// The data store's interpolation flag is set as soon as the box exists, before any file is
		// opened.
		DanasDataStructure.setModInterpolazione(cbInterpola.isSelected());
		cbInterpola.addActionListener(this);
		menu.add(cbInterpola);

		return menu;
	}
  
  /**
   * Builds the GPS offset entry, the preference reset, export and import, and check boxes for lap
   * and viewer options that itemStateChanged forwards to the data store and to preferences.
   */
  public JMenu createOpzioniMenu() {
   setOffset = new MyItemAction("Offset GPS...") { 
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { showOffsetDialog(); }
    };
    cancellaOpzioni = new MyItemAction(Language.string("Cancella preferenze")) {
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent e) {
        int res = JOptionPane.showConfirmDialog(null, 
            Language.string("Tutte e preferenze verranno cancellate.Danas verrà chiuso. Proseguire?"), 
            Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);
        // A closed dialog counts as No. On Yes the preferences are reset and the program exits at
        // once.
        if(res == JOptionPane.CLOSED_OPTION || res==JOptionPane.NO_OPTION) return;
        DanasPreferences.resetAll();
        JOptionPane.showMessageDialog(null, Language.string("Preferenze cancellate"), 
            Language.string("Info"), JOptionPane.INFORMATION_MESSAGE);
        System.exit(0);
      }
    };
    esportaPreferenze = new MyItemAction(Language.string("Esporta preferenze")) {
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent e) {
        esportaPref();
      }
    };
    importaPreferenze = new MyItemAction(Language.string("Importa preferenze")) {
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent e) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new FileNameExtensionFilter("Preferenze", "xml"));
        int res = fileChooser.showOpenDialog(null);
        // The folder is stored even when the user cancels.
        DanasPreferences.setPrefDirectory("openSessioni", fileChooser.getCurrentDirectory().toString());
        if(res==JFileChooser.APPROVE_OPTION) {
          File f = fileChooser.getSelectedFile(); 
          try { f.setReadable(true); } catch(Exception e1){}
          // Import replaces all preferences, so the user confirms before anything changes.
          res = JOptionPane.showConfirmDialog(null, 
              Language.string("Tutte e preferenze verranno cancellate.Danas verrà chiuso. Proseguire?"), 
              Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);
          if(res == JOptionPane.CLOSED_OPTION || res==JOptionPane.NO_OPTION) return;
         // On a read failure the program keeps running with its current preferences.
         if(!DanasPreferences.importa(f)) {
           JOptionPane.showMessageDialog(null, Language.string("Impossibile leggere il file"), 
              Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
           return;
         }
         JOptionPane.showMessageDialog(null, Language.string("Preferenze importate"), 
            Language.string("Info"), JOptionPane.INFORMATION_MESSAGE);
         // After a successful import the program exits, so the imported preferences are read at
         // the next start.
         System.exit(0);
        }
      }
    };
    JMenu menu = new JMenu(Language.string("Opzioni"));
    JMenuItem menuItem = new JMenuItem(setOffset);
    resetMenuItem = new JMenuItem(cancellaOpzioni);
    menu.add(menuItem);
    menu.addSeparator();
    menu.add(resetMenuItem);
    
    cbMenuItemDefault = new JCheckBoxMenuItem(Language.string("Setta giro singolo come Default"));
    // These boxes get their starting state before the listener is attached, so no event reaches
    // the data store here. ripristinaSettaggi later loads stored values for six of them (aggiorna,
    // apri prima, apri ultima, tasti uniti, confronto, debug), which does fire the listener when a
    // value changes.
    cbMenuItemDefault.setSelected(true);
    cbMenuItemDefault.addItemListener(this);
    
    cbMenuItemChiudiGiro = new JCheckBoxMenuItem(Language.string("Chiudi giro incompleto"));
    cbMenuItemChiudiGiro.setSelected(false);
    cbMenuItemChiudiGiro.addItemListener(this);
    
    cbMenuItemAggiorna = new JCheckBoxMenuItem(Language.string("Aggiorna Viewer in automatico"));
    cbMenuItemAggiorna.setSelected(true);
    cbMenuItemAggiorna.addItemListener(this);
    
    cbMenuApriPrima = new JCheckBoxMenuItem(Language.string("Seleziona prima sessione all'apertura"));
    cbMenuApriPrima.setSelected(true);
    cbMenuApriPrima.addItemListener(this);
    cbMenuApriUltima = new JCheckBoxMenuItem(Language.string("Seleziona ultima sessione all'apertura"));
    cbMenuApriUltima.setSelected(false);
    cbMenuApriUltima.addItemListener(this);
    
    cbMenuTastiUniti = new JCheckBoxMenuItem(Language.string("Usa un solo tasto giri e cursori"));
    cbMenuTastiUniti.setSelected(true);
    cbMenuTastiUniti.addItemListener(this);
    
    cbMenuConfronto = new JCheckBoxMenuItem(Language.string("Cambia colori in automatico con più giri"));
    cbMenuConfronto.setSelected(false);
    cbMenuConfronto.addItemListener(this);
    
    cbMenuDebug = new JCheckBoxMenuItem(Language.string("Scrivi file di log"));
    cbMenuDebug.setSelected(false);
    cbMenuDebug.addItemListener(this);
    
    cbMenuGiriAutomatici = new JCheckBoxMenuItem(Language.string("Salva giri automatici"));
    cbMenuGiriAutomatici.setSelected(false);
    cbMenuGiriAutomatici.addItemListener(this);
    
    cbMenuDisabilitaSplit = new JCheckBoxMenuItem(Language.string("Disabilita calcolo Split"));
    cbMenuDisabilitaSplit.setSelected(false);
    cbMenuDisabilitaSplit.addItemListener(this);
    
    cbAbilitaSplitAuto = new JCheckBoxMenuItem(Language.string("Disabilita calcolo Split in automatico"));
    cbAbilitaSplitAuto.setSelected(false);
    // Its stored state is applied in createContentPane, where setting it fires this listener.
    cbAbilitaSplitAuto.addItemListener(this);
    JMenuItem exportMenuItem = new JMenuItem(esportaPreferenze);
    JMenuItem importMenuItem = new JMenuItem(importaPreferenze);
    menu.add(exportMenuItem);
    menu.add(importMenuItem);
    menu.addSeparator();
    menu.add(cbMenuItemDefault);
    menu.add(cbMenuItemChiudiGiro);
    menu.addSeparator();
    menu.add(cbMenuItemAggiorna);
    menu.add(cbMenuApriPrima);
    menu.add(cbMenuApriUltima);
    menu.addSeparator();
    menu.add(cbMenuConfronto);
    menu.addSeparator();
    menu.add(cbMenuDebug);
    menu.add(cbMenuGiriAutomatici);
    menu.addSeparator();
    menu.add(cbMenuDisabilitaSplit);
    menu.add(cbAbilitaSplitAuto);
    return menu;
  }
  
  /**
   * Builds the settings dialogs and the "Usa settaggi" radios, which choose the source of imported
   * session settings: 0 internal to the file, 1 external, 2 default.
   */
  public JMenu createSettaggiMenu() {
    impostaSettaggi = new MyItemAction(Language.string("Settaggi Default...")) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { doImpostaSettaggi(); }
    };
    settaggiDasy4 = new MyItemAction(Language.string("Settaggi Dasy4...")) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { doSettaggiDasy4(); }
    };
    settaggiDasy6 = new MyItemAction(Language.string("Settaggi Dasy6...")) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { doSettaggiDasy6(); }
    };
    settaggiDasyX = new MyItemAction(Language.string("Settaggi DasyX...")) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { doSettaggiDasyX(); }
    };
    autocalibrazioneDasy4 = new MyItemAction(Language.string("Autocalibrazione Dasy4...")) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { doCalibrazione(); }
    };
    settingDds = new MyItemAction(Language.string("Settaggio dinamico DDS...")) {
      private static final long serialVersionUID = 1L;
      @Override
      public void actionPerformed(ActionEvent e) { doDds(); }
    };
    settingChrome = new MyItemAction(Language.string("Settaggi Chrome...")) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { doSettingChrome();}
    };
    JMenu menu = new JMenu(Language.string("Settaggi"));
    JMenuItem menuItem = new JMenuItem(impostaSettaggi);
    menu.add(menuItem);
    menuItem = new JMenuItem(settaggiDasy4);
    menu.add(menuItem);
    menuItem = new JMenuItem(settaggiDasy6);
    menu.add(menuItem);
    menuItem = new JMenuItem(settaggiDasyX);
    menu.add(menuItem);
    menuItem = new JMenuItem(autocalibrazioneDasy4);
    menu.add(menuItem);
    menuItem = new JMenuItem(settingDds);
    menu.add(menuItem);
    menuItem = new JMenuItem(settingChrome);
    menu.add(menuItem);
    menu.addSeparator();
    ButtonGroup group = new ButtonGroup();
    // No listener: getTipoSettaggi reads the choice when files are opened, and salvaPreferenze
    // stores it on exit.
    menuItemInterno = new JRadioButtonMenuItem(Language.string("Interni al file"));
    menuItemEsterno = new JRadioButtonMenuItem(Language.string("Esportati dal Chrome"));
    menuItemDefault = new JRadioButtonMenuItem(Language.string("Default"));
    group.add(menuItemInterno); group.add(menuItemEsterno); group.add(menuItemDefault);
    JMenu usaSettaggi=new JMenu(Language.string("Usa settaggi:"));
    usaSettaggi.add(menuItemInterno); usaSettaggi.add(menuItemEsterno); usaSettaggi.add(menuItemDefault);
    menu.add(usaSettaggi);
    setTipoSettaggi(DanasPreferences.getOpzioneTipoSettaggi());
    return menu;
  }
  
  /**
   * Video actions forward to frameVideo after a null check; the zoom actions pass "1:1", "1:2" and
   * "full" to PlayerFX.
   */
  public JMenu createVideoMenu() {
    caricaVideo = new MyItemAction(Language.string("Carica video...")) { 
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent e) { doCaricaVideo(); }
    };
    startVideo = new MyItemAction("Play") { 
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent e) { doStartVideo(); }
    };
    pausaVideo = new MyItemAction(Language.string("Pausa")) { 
      private static final long serialVersionUID = 1L;
      @Override
      public void actionPerformed(ActionEvent e) { doPausaVideo(); }
    };
    stopVideo = new MyItemAction("Stop") { 
      private static final long serialVersionUID = 1L;
      @Override
      public void actionPerformed(ActionEvent e) { doStopVideo(); }
    };
    x1Zoom = new MyItemAction(Language.string("Zoom 100%")) { 
      private static final long serialVersionUID = 1L;
      @Override
      public void actionPerformed(ActionEvent arg0) {
        if(frameVideo!=null) {
          frameVideo.setZoom("1:1");
        }
      }
    };
    x05Zoom = new MyItemAction(Language.string("Zoom 50%")) { 
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent arg0) {
        if(frameVideo!=null) frameVideo.setZoom("1:2");
      }
    };
    fullScreen = new MyItemAction(Language.string("FullScreen")) { 
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent arg0) {
        doFullVideo();
      }
    }; 
    showCtrl = new MyItemAction(Language.string("Mostra Controlli")) { 
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent arg0) {
      }
    }; 
    loop = new MyItemAction(Language.string("Loop")) { 
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent arg0) {
      }
    }; 
    // The main and comparison offset dialogs share RitardoVideo and are told apart by the flag.
    setRitardoVideo = new MyItemAction("Offset Video...") { 
      private static final long serialVersionUID = 1L;
      
    @Override
    public void actionPerformed(ActionEvent e) { showRitardoDialog(false);  }
    };
    setRitardoVideoCompare = new MyItemAction("Offset Video confronto...") { 
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent e) { showRitardoDialog(true); }
    };

    JMenu menu = new JMenu("Video");
    JMenuItem menuItem = new JMenuItem(caricaVideo);
    menuItem.addActionListener(this);
    menu.add(menuItem);
    menuItem = new JMenuItem(startVideo);
    menuItem.addActionListener(this);
    menuItem = new JMenuItem(pausaVideo);
    menuItem.addActionListener(this);
    menuItem = new JMenuItem(stopVideo);
    menuItem.addActionListener(this);
    menuItem = new JMenuItem(fullScreen);
    menuItem.setAccelerator(KeyStroke.getKeyStroke('t'));
    menuItem.addActionListener(this);
    menu.addSeparator();
    x1ZoomItem = new JMenuItem(x1Zoom);
    menu.add(x1ZoomItem);
    x05ZoomItem = new JMenuItem(x05Zoom);
    menu.add(x05ZoomItem);
    menu.addSeparator();
    ritardoMenuItem = new JMenuItem(setRitardoVideo);
    ritardoMenuItem.setEnabled(false);
    menu.add(ritardoMenuItem);
    ritardoMenuItemCompare = new JMenuItem(setRitardoVideoCompare);
    ritardoMenuItemCompare.setEnabled(true);
    menu.add(ritardoMenuItemCompare);
    showCtrlItem = new JMenuItem(showCtrl);
   showCtrlItem.setEnabled(false);
    loopItem = new JCheckBoxMenuItem(loop);
    loopItem.setEnabled(false);
    loopItem.setSelected(true);
    // setApri enables every video entry, including ritardoMenuItem disabled just above;
    // createMenuBar still keeps the whole menu disabled until video is shown.
    setApri();
    return menu;
  }
  
  /**
   * controllaAllarmi reads these check boxes at the start of each test and salvaPreferenze stores
   * them. The two configurable alarms take their labels from preferences, and aggiornaNomiAllarmi
   * renames them.
   */
  public JMenu createAllarmiMenu() {
    JMenu menu = new JMenu(Language.string("Allarmi"));
    cbALarmWater = new JCheckBoxMenuItem(Language.string("Allarme acqua"));
    cbALarmWater.addItemListener(this);
    menu.add(cbALarmWater);
    cbAlarmBattery = new JCheckBoxMenuItem(Language.string("Allarme batteria"));
    cbAlarmBattery.addItemListener(this);
    menu.add(cbAlarmBattery);
    
    alarm1Item = new JCheckBoxMenuItem(DanasPreferences.getPrefNomeAllarme(0));
    alarm1Item.addItemListener(this);
    menu.add(alarm1Item);
    alarm2Item = new JCheckBoxMenuItem(DanasPreferences.getPrefNomeAllarme(1));
    alarm2Item.addItemListener(this);
    menu.add(alarm2Item);
    menu.addSeparator();
    
    // Checked means eseguiOperazioniPostApertura tests newly opened sessions.
    alarmAperturaItem = new JCheckBoxMenuItem(Language.string("Esegui all'apertura"));
    alarmAperturaItem.addItemListener(this);
    menu.add(alarmAperturaItem);
    // Checked means controllaAllarmi reports only failures and shows nothing on a pass.
    mostraAllarmeItem = new JCheckBoxMenuItem(Language.string("Mostra solo se fallito"));
    mostraAllarmeItem.addItemListener(this);
    menu.add(mostraAllarmeItem);
    menu.addSeparator();
    configureAlarmItem = new JMenuItem(Language.string("Configura allarmi"));
    configureAlarmItem.addActionListener(this);
    menu.add(configureAlarmItem);
    
    menu.addSeparator();
    // Runs the test on the selected sessions through actionPerformed.
    applyAlarmItem = new JMenuItem(Language.string("Esegui test"));
    applyAlarmItem.addActionListener(this);
    menu.add(applyAlarmItem);
    return menu;
  }




    /**
     * Toggles for the floating tools (video, info, statistics, stoichiometry, XY), histogram
     * windows with ten savable presets, and radios that follow the main tab.
     */
    public JMenu createFunzioniMenu() {
        // Funzioni
        JMenu menu = new JMenu(Language.string("Funzioni"));

        // menu video
        cbMenuItemVideo = new JCheckBoxMenuItem(Language.string("Mostra video"));
        cbMenuItemVideo.addItemListener(this);
        menu.add(cbMenuItemVideo);

        cbMenuItemVideoCompare = new JCheckBoxMenuItem(Language.string("Mostra video confronto"));
        cbMenuItemVideoCompare.addItemListener(this);
        cbMenuItemVideoCompare.setSelected(false);
        // Comparison video is enabled only while the main video is shown; itemStateChanged
        // switches it.
        cbMenuItemVideoCompare.setEnabled(false);
        menu.add(cbMenuItemVideoCompare);
        menu.addSeparator();

        // elenco canali
        channelsItem = new JMenuItem(Language.string("Mostra elenco canali  <Spazio>"));
        // ' ' makes the space bar toggle the channel list.
        channelsItem.setAccelerator(KeyStroke.getKeyStroke(' '));
        channelsItem.addActionListener(this);
        menu.add(channelsItem);
        menu.addSeparator();

        // menu info
        cbMenuItemInfo = new JCheckBoxMenuItem(Language.string("Mostra info"));
        cbMenuItemInfo.addItemListener(this);
        cbMenuItemInfoSelezionati = new JCheckBoxMenuItem(Language.string("Mostra info selezionate"));
        cbMenuItemInfoSelezionati.addItemListener(this);

        menu.add(cbMenuItemInfo);
        menu.add(cbMenuItemInfoSelezionati);

        // menu statistiche
        cbMenuItemStatistiche = new JCheckBoxMenuItem(Language.string("Mostra statistiche"));
        cbMenuItemStatistiche.setAccelerator(KeyStroke.getKeyStroke('v'));
        cbMenuItemStatistiche.addItemListener(this);
        menu.add(cbMenuItemStatistiche);
        menu.addSeparator();

        // grafico stechiometrica
        cbMenuStechio = new JCheckBoxMenuItem(Language.string("Mostra analisi carburazione"));
        cbMenuStechio.setSelected(false);
        cbMenuStechio.addItemListener(this);
        menu.add(cbMenuStechio);
        menu.addSeparator();

        // grafico XY
        cbMenuXY = new JCheckBoxMenuItem(Language.string("Mostra grafico XY"));
        cbMenuXY.setSelected(false);
        cbMenuXY.addItemListener(this);
        menu.add(cbMenuXY);
        menu.addSeparator();

        // Menu istogramma
        nuovoIstogramma = new JMenuItem(Language.string("Apri nuovo istogramma"));
        nuovoIstogramma.addActionListener(this);
        // Histogram windows are tracked in elencoIstogrammi; this submenu opens them, closes them
        // and saves their layout as presets.
        menuIstogrammi = new JMenu(Language.string("Istogrammi.."));
        menu.add(menuIstogrammi);
        menuIstogrammi.add(nuovoIstogramma);
        chiudiIstogrammi = new JMenuItem(Language.string("Chiudi tutti gli istogrammi"));
        chiudiIstogrammi.addActionListener(this);
        menuIstogrammi.add(chiudiIstogrammi);

        // Menu preconfigurazioni istogrammi
        ButtonGroup group = new ButtonGroup();

        // Preset 0 means no histograms; presets 1 to 10 use names stored in preferences.
        menuItemIsto0 = new JRadioButtonMenuItem(Language.string("Nessuno"));

        menuItemIsto1 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(1));
        menuItemIsto2 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(2));
        menuItemIsto3 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(3));
        menuItemIsto4 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(4));
        menuItemIsto5 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(5));
        menuItemIsto6 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(6));
        menuItemIsto7 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(7));
        menuItemIsto8 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(8));
        menuItemIsto9 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(9));
        menuItemIsto10 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(10));

        menuItemIsto0.addActionListener(this);
        menuItemIsto1.addActionListener(this);
        menuItemIsto2.addActionListener(this);
        menuItemIsto3.addActionListener(this);
        menuItemIsto4.addActionListener(this);
        menuItemIsto5.addActionListener(this);
        menuItemIsto6.addActionListener(this);
        menuItemIsto7.addActionListener(this);
        menuItemIsto8.addActionListener(this);
        menuItemIsto9.addActionListener(this);
        menuItemIsto10.addActionListener(this);
        // One group keeps the eleven presets mutually exclusive. Exactly one is selected once
        // menuItemIsto0.setSelected(true) below has run.
        group.add(menuItemIsto0);
        // Every histogram preset radio fires actionPerformed, which loads that preset.
        group.add(menuItemIsto1);
        group.add(menuItemIsto2);
        group.add(menuItemIsto3);
        group.add(menuItemIsto4);
        group.add(menuItemIsto5);
        group.add(menuItemIsto6);
        group.add(menuItemIsto7);
        group.add(menuItemIsto8);
        group.add(menuItemIsto9);
        group.add(menuItemIsto10);
        JMenu setIstogrammi = new JMenu(Language.string("Istogrammi preconfigurati.."));
        setIstogrammi.add(menuItemIsto0);
        setIstogrammi.add(menuItemIsto1);
        setIstogrammi.add(menuItemIsto2);
        setIstogrammi.add(menuItemIsto3);
        setIstogrammi.add(menuItemIsto4);
        setIstogrammi.add(menuItemIsto5);
        setIstogrammi.add(menuItemIsto6);
        setIstogrammi.add(menuItemIsto7);
        setIstogrammi.add(menuItemIsto8);
        setIstogrammi.add(menuItemIsto9);
        setIstogrammi.add(menuItemIsto10);
        setIstogrammi.addSeparator();
        salvaIstogrammi = new JMenuItem(Language.string("Salva configurazione corrente"));
        salvaIstogrammi.addActionListener(this);
        setIstogrammi.add(salvaIstogrammi);
        eliminaIstogrammi = new JMenuItem(Language.string("Elimina configurazione corrente"));
        eliminaIstogrammi.addActionListener(this);
        setIstogrammi.add(eliminaIstogrammi);
        menuIstogrammi.add(setIstogrammi);

        cbIstoPieni = new JCheckBoxMenuItem(Language.string("Istogrammi pieni"));
        cbIstoPieni.addItemListener(this);
        cbIstoLinee = new JCheckBoxMenuItem(Language.string("Istogrammi a linea"));
        cbIstoLinee.addItemListener(this);

        menuIstogrammi.addSeparator();
        menuIstogrammi.add(cbIstoPieni);
        menuIstogrammi.add(cbIstoLinee);

        // setSelected fires no ActionEvent, so choosing preset 0 here rebuilds no histograms; it
        // only sets the starting state.
        menuItemIsto0.setSelected(true);
        // Save and delete need a preset from 1 to 10.
        salvaIstogrammi.setEnabled(false);
        eliminaIstogrammi.setEnabled(false);

        // menu vista principale
        group = new ButtonGroup();

        // These radios follow tabPrincipale; setTabPrincipale selects the one for the visible tab.
        principaleMenuItem = new JRadioButtonMenuItem(Language.string("Vista principale"));
        group.add(principaleMenuItem);
        principaleMenuItem.setSelected(true);
        principaleMenuItem.addActionListener(this);

        sessioniAnalisysMenuItem = new JRadioButtonMenuItem(Language.string("Session analisys"));
        sessioniAnalisysMenuItem.addActionListener(this);
        group.add(sessioniAnalisysMenuItem);

        lapAnalisysMenuItem = new JRadioButtonMenuItem(Language.string("Lap analisys"));
        lapAnalisysMenuItem.addActionListener(this);
        group.add(lapAnalisysMenuItem);

        menu.addSeparator();
        menu.add(principaleMenuItem);
        menu.add(sessioniAnalisysMenuItem);
        menu.add(lapAnalisysMenuItem);


        //shortcuts
        cbMenuItemInfo.setAccelerator(KeyStroke.getKeyStroke('n'));
        cbMenuItemInfoSelezionati.setAccelerator(KeyStroke.getKeyStroke('s'));
        cbMenuStechio.setAccelerator(KeyStroke.getKeyStroke('d'));
        cbMenuXY.setAccelerator(KeyStroke.getKeyStroke('x'));

        return menu;
    }

    /**
     * Mode commands act on modoAttuale through actionPerformed.
     */
    public JMenu createModeMenu() {
        JMenu menu = new JMenu(Language.string("Modi"));
        //salva modo
        salvaModoItem = new JMenuItem(Language.string("Salva modo corrente"));
        salvaModoItem.addActionListener(this);
        menu.add(salvaModoItem);
        // rinomina modo
        rinominaModoItem = new JMenuItem(Language.string("Rinomina modo corrente"));
        rinominaModoItem.addActionListener(this);
        menu.add(rinominaModoItem);
        // duplica modo
        duplicaModoItem = new JMenuItem(Language.string("Duplica modo corrente"));
        duplicaModoItem.addActionListener(this);
        menu.add(duplicaModoItem);
        // export
        esportaModoItem = new JMenuItem(Language.string("Esporta modo corrente"));
        esportaModoItem.addActionListener(this);
        menu.add(esportaModoItem);
        // import
        importaModoItem = new JMenuItem(Language.string("Importa nel modo corrente"));
        importaModoItem.addActionListener(this);
        menu.add(importaModoItem);
        menu.addSeparator();
        // azzera posizioni
        azzeraPosizioniItem = new JMenuItem(Language.string("Azzera posizioni finestre"));
        // A confirmed reset zeroes the stored window positions and exits.
        azzeraPosizioniItem.addActionListener(this);
        menu.add(azzeraPosizioniItem);
        return menu;
    }

    /**
     * Visibility toggles for the map and table dialogs, the toolbars and the tab headers; the 'g'
     * and 'l' shortcuts match "[g]" and "[l]" in the dialog titles.
     */
    public JMenu createVisualizzaMenu() {
        JMenu menu = new JMenu(Language.string("Visualizza"));
        // menu mappa
        cbMenuItemMappa = new JCheckBoxMenuItem(Language.string("Mostra mappa"));
        cbMenuItemMappa.addItemListener(this);
        cbMenuItemMappa.setAccelerator(KeyStroke.getKeyStroke('g'));

        menu.add(cbMenuItemMappa);


        cbMenuItemTabella = new JCheckBoxMenuItem(Language.string("Mostra tabella tempi"));
        cbMenuItemTabella.addItemListener(this);
        cbMenuItemIcone = new JCheckBoxMenuItem(Language.string("Mostra barra icone"));
        cbMenuItemIcone.setSelected(true);
        cbMenuItemIcone.addItemListener(this);

        cbMenuItemBarraStato = new JCheckBoxMenuItem(Language.string("Mostra barra di stato"));
        cbMenuItemBarraStato.setSelected(true);
        cbMenuItemBarraStato.addItemListener(this);

        // menu visualizza tabella
        cbMenuItemTabella.setAccelerator(KeyStroke.getKeyStroke('l'));

        // Hides all floating windows at once; abilitaNascondi enables or disables it from outside.
        cbNascondiFinestre = new JCheckBoxMenuItem(Language.string("Nascondi finestre"));
        cbNascondiFinestre.addItemListener(this);
        cbNascondiFinestre.setAccelerator(KeyStroke.getKeyStroke('+'));

        menu.add(cbMenuItemTabella);
        menu.add(cbMenuItemBarraStato);
        menu.add(cbMenuItemIcone);

        menu.addSeparator();
        menu.add(cbNascondiFinestre);

        menu.addSeparator();

        cbTabGrafico = new JCheckBoxMenuItem(Language.string("Mostra Tab grafico"));
        cbTabGrafico.setSelected(true);
        cbTabGrafico.addItemListener(this);

        cbTabMappa = new JCheckBoxMenuItem(Language.string("Mostra Tab mappa"));
        cbTabMappa.setSelected(true);
        cbTabMappa.addItemListener(this);

        cbTabPrincipale = new JCheckBoxMenuItem(Language.string("Mostra Tab analisys"));
        cbTabPrincipale.setSelected(true);
        cbTabPrincipale.addItemListener(this);

        cbInfoFuori = new JCheckBoxMenuItem(Language.string("Mostra info in finestra"));
        // Starts from the stored choice of whether the info panel floats in its own dialog.
        cbInfoFuori.setSelected(DanasPreferences.getPrefTabellaFuori());
        cbInfoFuori.addItemListener(this);

        cbFullScreen = new JCheckBoxMenuItem(Language.string("Full screen"));
        cbFullScreen.setSelected(false);
        cbFullScreen.addItemListener(this);

        // When checked, setInfoSelezionateAttive opens and closes the selected-info dialog as
        // selections start and end.
        cbAutoInfo = new JCheckBoxMenuItem(Language.string("Mostra info sel. in automatico"));
        cbAutoInfo.addItemListener(this);

        menu.add(cbTabPrincipale);
        menu.add(cbTabMappa);
        menu.add(cbTabGrafico);

        menu.addSeparator();

        menu.add(cbInfoFuori);

        menu.addSeparator();

        menu.add(cbAutoInfo);

        menu.addSeparator();
        menu.add(cbFullScreen);


        return menu;
    }

    /**
     * Builds the "?" menu with one entry that opens HelpDialog.
     */
    public JMenu createHelpMenu() {

        help = new MyItemAction(Language.string("Mostra istruzioni")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doMostraHelp();
            }
        };

        JMenu menu = new JMenu("?");
        JMenuItem menuItem = new JMenuItem(help);
        menuItem.addActionListener(this);
        menu.add(menuItem);

        return menu;
    }  // Pannello con vedi memoria in uso in statusbar

    /**
     * Creates the toolbar buttons with icons from /pix on the class path, each one listened by
     * this frame. Map tools come first, then chart layout and chart tools, lap stepping,
     * alignment, lock, and the mode combo.
     */
    public JToolBar createIconToolBar() {
        JToolBar topToolBar = new JToolBar(Language.string("Barra icone"));
        /**
         * Pulsanti file
         */
        // Apri 
        URL ImgUrl = getClass().getResource("/pix/open.png");
        openB = new JButton(new ImageIcon(ImgUrl));
        openB.addActionListener(this);
        openB.setToolTipText(Language.string("Apri sessione..."));
        topToolBar.add(openB);
        // Salva sessioni
        ImgUrl = getClass().getResource("/pix/filesave.png");
        saveB = new JButton(new ImageIcon(ImgUrl));
        saveB.addActionListener(this);
        saveB.setToolTipText(Language.string("Salva sessioni..."));

        /**
         * Toolbar di mappa
         */
        ImgUrl = getClass().getResource("/pix/selectnodes.png");
        mappaSelectnodeB = new JButton(new ImageIcon(ImgUrl));
        mappaSelectnodeB.addActionListener(this);
        mappaSelectnodeB.setToolTipText(Language.string("Cursore mappa"));
        topToolBar.add(mappaSelectnodeB);

        ImgUrl = getClass().getResource("/pix/move.png");
        mappaMoveB = new JButton(new ImageIcon(ImgUrl));
        mappaMoveB.addActionListener(this);
        mappaMoveB.setToolTipText(Language.string("Muovi"));
        topToolBar.add(mappaMoveB);

        ImgUrl = getClass().getResource("/pix/viewmag+.png");
        mappaViewPB = new JButton(new ImageIcon(ImgUrl));
        mappaViewPB.addActionListener(this);
        mappaViewPB.setToolTipText(Language.string("Zoom In"));
        topToolBar.add(mappaViewPB);

        ImgUrl = getClass().getResource("/pix/viewmag-.png");
        mappaViewMB = new JButton(new ImageIcon(ImgUrl));
        mappaViewMB.addActionListener(this);
        mappaViewMB.setToolTipText(Language.string("Zoom Out"));
        topToolBar.add(mappaViewMB);

        ImgUrl = getClass().getResource("/pix/viewmagfit.png");
        mappaViewFB = new JButton(new ImageIcon(ImgUrl));
        mappaViewFB.addActionListener(this);
        mappaViewFB.setToolTipText(Language.string("Zoom a finestra"));
        topToolBar.add(mappaViewFB);

        ImgUrl = getClass().getResource("/pix/giriSessioni.png");
        mappaGiriSessioniB = new JButton(new ImageIcon(ImgUrl));
        mappaGiriSessioniB.addActionListener(this);
        mappaGiriSessioniB.setToolTipText(Language.string("Mappa Giri/Sessioni"));
        topToolBar.add(mappaGiriSessioniB);

        topToolBar.addSeparator();
        topToolBar.addSeparator();

        /*
         * Pulsanti di modifica della mappa
         */
        ImgUrl = getClass().getResource("/pix/gear.png");
        mappaOptionsB = new JButton(new ImageIcon(ImgUrl));
        mappaOptionsB.addActionListener(this);
        mappaOptionsB.setToolTipText(Language.string("Opzioni mappa"));
        topToolBar.add(mappaOptionsB);

        ImgUrl = getClass().getResource("/pix/traguardo.png");
        mappaFinishB = new JButton(new ImageIcon(ImgUrl));
        mappaFinishB.addActionListener(this);
        mappaFinishB.setToolTipText(Language.string("Aggiungi traguardo"));
        topToolBar.add(mappaFinishB);

        ImgUrl = getClass().getResource("/pix/splitAggiungi.png");
        mappaSplitInB = new JButton(new ImageIcon(ImgUrl));
        mappaSplitInB.addActionListener(this);
        mappaSplitInB.setToolTipText(Language.string("Aggiungi split"));
        topToolBar.add(mappaSplitInB);

        ImgUrl = getClass().getResource("/pix/splitRimuovi.png");
        mappaSplitOutB = new JButton(new ImageIcon(ImgUrl));
        mappaSplitOutB.addActionListener(this);
        mappaSplitOutB.setToolTipText(Language.string("Rimuovi split"));
        topToolBar.add(mappaSplitOutB);

        ImgUrl = getClass().getResource("/pix/fit_all.png");
        mappaFitAllB = new JButton(new ImageIcon(ImgUrl));
        mappaFitAllB.addActionListener(this);
        mappaFitAllB.setToolTipText(Language.string("Fitta mappa"));
        topToolBar.add(mappaFitAllB);

        ImgUrl = getClass().getResource("/pix/fumetto.png");
        mostraSuMappaB = new JButton(new ImageIcon(ImgUrl));
        mostraSuMappaB.addActionListener(this);
        mostraSuMappaB.setToolTipText(Language.string("Mostra sulla mappa"));
        topToolBar.add(mostraSuMappaB);

        topToolBar.addSeparator();
        topToolBar.addSeparator();

        /**
         * Pulsanti del grafico
         */
        ImgUrl = getClass().getResource("/pix/view_tree.png");
        tabellaB = new JButton(new ImageIcon(ImgUrl));
        tabellaB.addActionListener(this);
        tabellaB.setToolTipText(Language.string("ElencoSessioni/Giri"));

        ImgUrl = getClass().getResource("/pix/gear.png");
        graficoOptionsB = new JButton(new ImageIcon(ImgUrl));
        graficoOptionsB.addActionListener(this);
        graficoOptionsB.setToolTipText(Language.string("Opzioni grafico"));

        ImgUrl = getClass().getResource("/pix/journal.png");
        graficoSettingsB = new JButton(new ImageIcon(ImgUrl));
        graficoSettingsB.addActionListener(this);
        graficoSettingsB.setToolTipText(Language.string("Lista canali"));

        topToolBar.add(tabellaB);
        topToolBar.add(graficoSettingsB);
        topToolBar.add(graficoOptionsB);

        /**
         * Toolbar del grafico
         */
        topToolBar.addSeparator();
        topToolBar.addSeparator();

        ImgUrl = getClass().getResource("/pix/kalarm.png");
        oraB = new JButton(new ImageIcon(ImgUrl));
        oraB.addActionListener(this);
        oraB.setToolTipText(Language.string("Asse tempo/Spazio"));
        topToolBar.add(oraB);

        ImgUrl = getClass().getResource("/pix/single.png");
        singleB = new JButton(new ImageIcon(ImgUrl));
        singleB.addActionListener(this);
        singleB.setToolTipText(Language.string("Singolo grafico"));
        topToolBar.add(singleB);

        ImgUrl = getClass().getResource("/pix/double.png");
        doubleB = new JButton(new ImageIcon(ImgUrl));
        doubleB.addActionListener(this);
        doubleB.setToolTipText(Language.string("Grafico doppio"));
        topToolBar.add(doubleB);

        ImgUrl = getClass().getResource("/pix/multi.png");
        multiB = new JButton(new ImageIcon(ImgUrl));
        multiB.addActionListener(this);
        multiB.setToolTipText(Language.string("Grafico multiplo"));
        topToolBar.add(multiB);
        // The single chart starts highlighted; impostaModo then applies the stored layout of the
        // starting mode.
        singleB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
        doubleB.setBackground(null);
        multiB.setBackground(null);

        ImgUrl = getClass().getResource("/pix/selectnodes.png");
        graficoSelectnodeB = new JButton(new ImageIcon(ImgUrl));
        graficoSelectnodeB.addActionListener(this);
        graficoSelectnodeB.setToolTipText(Language.string("Cursore grafico"));

        ImgUrl = getClass().getResource("/pix/cursore_2.png");
        cursore2B = new JButton(new ImageIcon(ImgUrl));
        cursore2B.addActionListener(this);
        cursore2B.setToolTipText(Language.string("Cursore riferimento"));
        topToolBar.add(cursore2B);

        ImgUrl = getClass().getResource("/pix/move.png");
        graficoMoveB = new JButton(new ImageIcon(ImgUrl));
        graficoMoveB.addActionListener(this);
        graficoMoveB.setToolTipText(Language.string("Muovi grafico"));

        ImgUrl = getClass().getResource("/pix/max.png");
        maxB = new JButton(new ImageIcon(ImgUrl));
        maxB.addActionListener(this);
        maxB.setToolTipText(Language.string("Mostra massimi minimi"));
        topToolBar.add(maxB);

        ImgUrl = getClass().getResource("/pix/viewmag+.png");
        graficoViewPB = new JButton(new ImageIcon(ImgUrl));
        graficoViewPB.addActionListener(this);
        graficoViewPB.setToolTipText(Language.string("Zoom In grafico"));

        ImgUrl = getClass().getResource("/pix/viewmag-.png");
        graficoViewMB = new JButton(new ImageIcon(ImgUrl));
        graficoViewMB.addActionListener(this);
        graficoViewMB.setToolTipText(Language.string("Zoom Out grafico"));

        ImgUrl = getClass().getResource("/pix/viewmagfit.png");
        graficoViewFB = new JButton(new ImageIcon(ImgUrl));
        graficoViewFB.addActionListener(this);
        graficoViewFB.setToolTipText(Language.string("Zoom a finestra grafico"));

        ImgUrl = getClass().getResource("/pix/fit_all.png");
        graficoFitAllB = new JButton(new ImageIcon(ImgUrl));
        graficoFitAllB.addActionListener(this);
        graficoFitAllB.setToolTipText(Language.string("Fitta grafico"));
        topToolBar.add(graficoFitAllB);

        ImgUrl = getClass().getResource("/pix/fit_vert.png");
        fitVertB = new JButton(new ImageIcon(ImgUrl));
        fitVertB.addActionListener(this);
        fitVertB.setToolTipText(Language.string("Fit verticale grafico"));
        topToolBar.add(fitVertB);

        ImgUrl = getClass().getResource("/pix/fit_oriz.png");
        fitOrizB = new JButton(new ImageIcon(ImgUrl));
        fitOrizB.addActionListener(this);
        fitOrizB.setToolTipText(Language.string("Fit orizzontale grafico"));
        topToolBar.add(fitOrizB);

        ImgUrl = getClass().getResource("/pix/giriSessioni.png");
        graficoGiriSessioniB = new JButton(new ImageIcon(ImgUrl));
        graficoGiriSessioniB.addActionListener(this);
        graficoGiriSessioniB.setToolTipText(Language.string("Grafico Giri/Sessioni"));

        /**
         * Comandi sui giri nel grafico
         */
        topToolBar.addSeparator();

        ImgUrl = getClass().getResource("/pix/sx.png");
        prevLapB = new JButton(new ImageIcon(ImgUrl));
        prevLapB.addActionListener(this);
        prevLapB.setToolTipText(Language.string("Giro precedente"));
        topToolBar.add(prevLapB);

        ImgUrl = getClass().getResource("/pix/best.png");
        bestLapB = new JButton(new ImageIcon(ImgUrl));
        bestLapB.addActionListener(this);
        bestLapB.setToolTipText(Language.string("Best Lap"));
        topToolBar.add(bestLapB);

        ImgUrl = getClass().getResource("/pix/dx.png");
        nextLapB = new JButton(new ImageIcon(ImgUrl));
        nextLapB.addActionListener(this);
        nextLapB.setToolTipText(Language.string("Giro successivo"));
        topToolBar.add(nextLapB);

        /**
         * Pulsanti per l'allineamento rapido
         */
        topToolBar.addSeparator();
        ImgUrl = getClass().getResource("/pix/justifyLeft.png");
        justifyB = new JButton(new ImageIcon(ImgUrl));
        justifyB.addActionListener(this);
        justifyB.setToolTipText(Language.string("Allinea su uno split"));
        topToolBar.add(justifyB);

        ImgUrl = getClass().getResource("/pix/copy.png");
        fastMoveB = new JButton(new ImageIcon(ImgUrl));
        fastMoveB.addActionListener(this);
        fastMoveB.setToolTipText(Language.string("Disallinea con tasto sx-dx"));
        topToolBar.add(fastMoveB);

        /*
         * Tasto lock curve
         */
        ImgUrl = getClass().getResource("/pix/encrypted.png");
        bloccaB = new JButton(new ImageIcon(ImgUrl));
        bloccaB.addActionListener(this);
        bloccaB.setToolTipText(Language.string("Blocca/Sblocca curve"));
        topToolBar.add(bloccaB);

        /**
         * Controlli video, creati ma non aggiunti alla toolbar
         */
        ImgUrl = getClass().getResource("/pix/player_play.png");
        playB = new JButton(new ImageIcon(ImgUrl));
        playB.addActionListener(this);
        playB.setToolTipText("Play");

        ImgUrl = getClass().getResource("/pix/player_pause.png");
        pauseB = new JButton(new ImageIcon(ImgUrl));
        pauseB.addActionListener(this);
        pauseB.setToolTipText(Language.string("Pausa"));

        ImgUrl = getClass().getResource("/pix/player_stop.png");
        stopB = new JButton(new ImageIcon(ImgUrl));
        stopB.addActionListener(this);
        stopB.setToolTipText(Language.string("Stop"));

        ImgUrl = getClass().getResource("/pix/video.png");
        mostraVideoB = new JButton(new ImageIcon(ImgUrl));
        mostraVideoB.addActionListener(this);
        mostraVideoB.setToolTipText(Language.string("Apri video..."));

        topToolBar.addSeparator();
        /**
         * Combo per il modo grafico
         */
        topToolBar.addSeparator();

        // Filled before the listener is attached, so loading the names and selecting mode 1 does
        // not start a mode switch.
        comboMode = new JComboBox<>();
        aggiornaComboModo();
        comboMode.setEditable(false);
        // A fixed 140x33 size keeps the toolbar from stretching the combo.
        comboMode.setPreferredSize(new Dimension(140, 33));
        comboMode.setMinimumSize(new Dimension(140, 33));
        comboMode.setMaximumSize(new Dimension(140, 33));
        comboMode.addActionListener(this);
        topToolBar.add(comboMode);

        topToolBar.addSeparator();
        /**
         * Pulsante per salvare il modo grafico
         */
        salvaModoB = new JButton(Language.string("Salva opzioni"));
        salvaModoB.setPreferredSize(new Dimension(90, 33));
        salvaModoB.setMinimumSize(new Dimension(120, 33));
        salvaModoB.setMaximumSize(new Dimension(120, 33));
        salvaModoB.addActionListener(this);
        salvaModoB.setToolTipText(Language.string("Salva modo grafico"));

        topToolBar.addSeparator();

        return topToolBar;
    }  // createIconToolBar()

    /**
     * Status bar with a text label and the memory panel.
     */
    public JToolBar createInfoBar() {

        infoBar = new JToolBar();
        infoBar.setLayout(new BoxLayout(infoBar, BoxLayout.X_AXIS));
        infoBar.setFloatable(false);
        infoBar.setOrientation(JToolBar.HORIZONTAL);
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());
        infoText = new JLabel();
        // Starting text of the status label; setStatusInfo replaces it.
        infoText.setText(" www.telemetria.example");
        infoPanel.add(infoText, BorderLayout.CENTER);
        infoBar.add(infoPanel);

        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new BorderLayout());
        progressPanel.setMaximumSize(new Dimension(200, 20));
        progressPanel.setMinimumSize(new Dimension(50, 20));
        progressPanel.setPreferredSize(new Dimension(200, 20));
        progressBar = new JProgressBar();
        progressBar.setValue(100);
        progressBar.setStringPainted(true);
        progressPanel.add(progressBar, BorderLayout.CENTER);
        infoBar.add(visoreMemoria.getPanel());
        return infoBar;
    }  // createInfoBar()

    public static void main(String args[]) {

        try {
            // The look and feel is set before any component exists; if it fails, the default
            // stays.
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        } // try
        catch (javax.swing.UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException l) {}
        // The frame is built on the event thread, then shown, maximised, and asked to give focus
        // to the chart.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                MainFrame f = new MainFrame();
                // The user cannot shrink the window below 800x600.
                f.setMinimumSize(new Dimension(800, 600));
                f.setVisible(true);
                f.setExtendedState(JFrame.MAXIMIZED_BOTH);
                f.richiediFuoco();
            }
        });
    }

    private static void createAndShowGUI() {
        //Create and set up the window.
        frameAttesa = new JDialog(DanasDataStructure.getInstance().getMainFrame(), "  Attendere.. ");
        // The owner comes from the data store, so ds.setMainFrame must already have run; the
        // constructor calls this method last. The dialog is not shown here: actionPerformed shows
        // it while a mode switch runs.
        frameAttesa.setResizable(false);

        frameAttesa.setLocationRelativeTo(DanasDataStructure.getInstance().getMainFrame());
        frameAttesa.setResizable(false);
        frameAttesa.setAlwaysOnTop(true);

        JComponent newContentPane = new progressBar1();
        newContentPane.setOpaque(true); //content panes must be opaque
        frameAttesa.setContentPane(newContentPane);

        frameAttesa.pack();
        frameAttesa.setAlwaysOnTop(true);
    }  // createAndShowGUI()

    private static class progressBar1 extends JPanel {

        /**
         * Content of the wait dialog: two lines of text, with a wait cursor over the panel.
         */
        private progressBar1() {
            super(new BorderLayout());
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            JProgressBar progressBar = new JProgressBar(0, 100);
            progressBar.setValue(0);
            progressBar.setStringPainted(true);
            progressBar.setIndeterminate(true);
            JPanel panel = new JPanel();
            panel.setLayout(new GridLayout(2, 1));
            panel.add(new JLabel(Language.string("      Il sistema sta elaborando i dati..    ")));
            panel.add(new JLabel(Language.string("(L'operazione potrebbe richiedere un minuto)")));
            add(panel, BorderLayout.PAGE_START);
            setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
        }  // progressBar1()

        private static final long serialVersionUID = 1L;
    }    // private static class progressBar1 extends JPanel




    /**
     * Set up and initialize the main content pane.
     */
    private Container createContentPane() {
        // Create the content-pane-to-be.
        contentPane = new JPanel(new BorderLayout());
        // Layout: toolbar at NORTH, tab pane in the centre, status bar at SOUTH. The overview tab
        // is a split pane with the chart on the left and, later, the info panel on the right.
        contentPane.setOpaque(true);

        barraIcone = createIconToolBar();

        tabPrincipale = new JTabbedPane();

        desktopInfo = new JDesktopPane();

        // Created before the chart and the map, because both register with it right after.
        multiSincro = new SincronizzatoreMappaGraficoVideo();
	/*
         * grafico
         */
        graficoTabbed = new ContenitoreGrafico();
        graficoTabbed.aggiungiSincronizzazione(multiSincro);
        // The chart sits in a borderless internal frame on its own desktop pane, maximised to fill
        // it.
        DanasInternalFrame finestraGrafico = new DanasInternalFrame();
        finestraGrafico.setContentPane(graficoTabbed);
        finestraGrafico.setBorder(BorderFactory.createEmptyBorder());
        JDesktopPane desktop = new JDesktopPane();
        desktop.add(finestraGrafico);
        desktop.setBackground(new Color(238, 238, 238));
        desktop.setForeground(new Color(238, 238, 238));

        finestraGrafico.setBackground(new Color(238, 238, 238));
        finestraGrafico.setForeground(new Color(238, 238, 238));

        // The right side starts empty; inserisciInfo puts the info frame there.
        splitPaneInfo = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, desktop, null);
        splitPaneInfo.setOneTouchExpandable(true);
        splitPaneInfo.setFocusable(true);

        try {
            // setMaximum can be vetoed; then the trace is printed and the frame keeps its size.
            finestraGrafico.setMaximum(true);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        finestraGrafico.setVisible(true);
        mappaGPS = new Mappa2D(ds, this);
        mappaGPS.aggiungiSincronizzazione(multiSincro);
        mappaTabbed = new ContenitoreMappa(mappaGPS);

        // The map and table dialogs need mappaTabbed and tabellaDati, so they are built only now.
        CreaFinestraMappa();
        CreaFinestraTabella();

        //imposto orientamento da preferenze
        if (DanasPreferences.getPrefRuotaMappa() != 270) {
            // 270 is stored for the -90 item, and the map receives -90.
            mappaGPS.ruotaMappa(DanasPreferences.getPrefRuotaMappa());
        } else {
            mappaGPS.ruotaMappa(-90);  //solo per mappa
        }

        // A stored value other than 0, 90, 180 or 270 leaves menuItem0 selected, as
        // createMappaMenu set it.
        switch (DanasPreferences.getPrefRuotaMappa()) {

            case 0:
                menuItem0.setSelected(true);
                break;
            case 90:
                menuItem90.setSelected(true);
                break;
            case 180:
                menuItem180.setSelected(true);
                break;
            case 270:
                menuItem270.setSelected(true);
                break;
        }
        mappaGPS.refresh();

        /*
         * dati
         */
        sessionViewr = new SessionViewer();
        // Both viewers read the same data store as the chart and the table.
        sessionViewrGiri = new SessionViewerGiri();

        sessionViewr.setDataStructure(ds);
        sessionViewrGiri.setDataStructure(ds);

        /*
         * carico
         */
        tabPrincipale.addTab("Overview", splitPaneInfo);
        // Tab order matters: index 0 is the overview, 1 the session viewer and 2 the lap viewer,
        // as setTabPrincipale and stateChanged expect.
        tabPrincipale.addTab("Session viewer", sessionViewr);
        tabPrincipale.addTab("Laps Analisys", sessionViewrGiri);

        barraStato = createInfoBar();

        contentPane.add(barraIcone, BorderLayout.NORTH);
        contentPane.add(tabPrincipale, BorderLayout.CENTER);
        contentPane.add(barraStato, BorderLayout.SOUTH);

        // The info dialog exists from the start but stays hidden; its content moves between this
        // dialog and the split pane.
        infoDialogMain = new InfoNewDialog(this);
        infoDialogMain.setLocationRelativeTo(null);
        infoDialogMain.setVisible(false);
        // Setting this box fires itemStateChanged when the value changes, which passes the stored
        // choice on to the data store.
        cbAbilitaSplitAuto.setSelected(DanasPreferences.getPrefDisabilitaSplitAuto());
        // Tab changes reach stateChanged, which updates the view radios and refreshes the viewers.
        tabPrincipale.addChangeListener(this);
        graficoTabbed.addKeyListener(this);
        mappaTabbed.addKeyListener(this);

        return contentPane;
    }

    /**
     * Table dialog owned by the frame; windowClosing stores its geometry and unchecks the table
     * box when the user closes it.
     */
    public void CreaFinestraTabella() {
        frameTabella = new JDialog(this, Language.string("Tabella tempi/sessioni [l]"));

        frameTabella.setContentPane(tabellaDati);
        frameTabella.setSize(LARGHEZZA_TABELLA_FRAME, ALTEZZA_TABELLA_FRAME);

        // Centred on the screen until ripristinaSettaggi applies the stored position.
        frameTabella.setLocationRelativeTo(null);
        
        frameTabella.addWindowListener(this);
        frameTabella.setFocusableWindowState(true);
    }

    public void disabilito() {
        // Goes through the overridden setEnabled.
        this.setEnabled(false);
    }

    public boolean getModTrasla() {
        return menuItemScroll0.isSelected();
    }

    /**
     * Enables every video menu entry; createVideoMenu calls it once.
     */
    private void setApri() {

        startVideo.setEnabled(true);
        pausaVideo.setEnabled(true);
        stopVideo.setEnabled(true);
        x1ZoomItem.setEnabled(true);
        x05ZoomItem.setEnabled(true);
        fullScreen.setEnabled(true);
        ritardoMenuItem.setEnabled(true);
        showCtrlItem.setEnabled(true);
        loopItem.setEnabled(true);

    }

    public void azzeraPosizioni() {
        // Zeroes the stored positions of the XY, map, table, details, stoichiometry, info,
        // selected-info, statistics and WiFi windows; the caller in actionPerformed exits right
        // after.
        DanasPreferences.setPosizioneXXY(0);
        DanasPreferences.setPosizioneYXY(0);
        DanasPreferences.setPosizioneMappaX(0);
        DanasPreferences.setPosizioneMappaY(0);
        DanasPreferences.setPosizioneTabellaX(0);
        DanasPreferences.setPosizioneTabellaY(0);
        DanasPreferences.setPosizioneDettagliX(0);
        DanasPreferences.setPosizioneDettagliY(0);
        DanasPreferences.setPosizioneStechioX(0);
        DanasPreferences.setPosizioneStechioY(0);
        DanasPreferences.setPosizioneInfoX(0);
        DanasPreferences.setPosizioneInfoY(0);
        DanasPreferences.setPosizioneInfoSX(0);
        DanasPreferences.setPosizioneInfoSY(0);
        DanasPreferences.setPosizioneStatX(0);
        DanasPreferences.setPosizioneStatY(0);
        DanasPreferences.setPosizioneWifiX(0);
        DanasPreferences.setPosizioneWifiY(0);
    }

    public void mostraTabHeader(boolean mostra) {
        // A new MetalTabbedPaneUI is installed on each call. Its tab area height reads
        // showTabsHeader, and -2 collapses the headers.
        showTabsHeader = mostra;
        tabPrincipale.setUI(new MetalTabbedPaneUI() {

            protected int calculateTabAreaHeight(int tabPlacement, int horizRunCount, int maxTabHeight) {
                return showTabsHeader ? super.calculateTabAreaHeight(tabPlacement, horizRunCount, maxTabHeight) : -2;
            }
        });
    }

    public void setTabPrincipale(int index) {
        // Keeps the view radios in step with the selected tab; the mode combo can be used only on
        // the overview tab, index 0.
        switch (index) {
            case 0:
                this.principaleMenuItem.removeActionListener(this);
                this.principaleMenuItem.setSelected(true);
                this.principaleMenuItem.addActionListener(this);
                this.comboMode.setEnabled(true);
                break;
            case 1:
                this.sessioniAnalisysMenuItem.removeActionListener(this);
                this.sessioniAnalisysMenuItem.setSelected(true);
                this.sessioniAnalisysMenuItem.addActionListener(this);
                this.comboMode.setEnabled(false);
                break;
            case 2:
                this.lapAnalisysMenuItem.removeActionListener(this);
                this.lapAnalisysMenuItem.setSelected(true);
                this.lapAnalisysMenuItem.addActionListener(this);
                this.comboMode.setEnabled(false);
                break;
        }
    }

    public void setTabMappa(int index) {
        // Same for the map page radios.
        switch (index) {
            case 0:
                this.mappaMenuItem.removeActionListener(this);
                this.mappaMenuItem.setSelected(true);
                this.mappaMenuItem.addActionListener(this);
                break;
            case 1:
                this.opzioniMappaMenuItem.removeActionListener(this);
                this.opzioniMappaMenuItem.setSelected(true);
                this.opzioniMappaMenuItem.addActionListener(this);
                break;
        }
    }

    public void setTabGrafico(int index) {
        // Same for the chart page radios.
        switch (index) {
            case 0:
                this.graficoMenuItem.removeActionListener(this);
                this.graficoMenuItem.setSelected(true);
                this.graficoMenuItem.addActionListener(this);
                break;
            case 1:
                this.opzioniGraficoMenuItem.removeActionListener(this);
                this.opzioniGraficoMenuItem.setSelected(true);
                this.opzioniGraficoMenuItem.addActionListener(this);
                break;
        }
    }

    public boolean isMenuSelected() {

        // True while one of the listed menus is open.
        if (this.menuFile.isSelected()) {
            return true;
        } else if (this.menuOnline.isSelected()) {
            return true;
        } else if (this.menuMappa.isSelected()) {
            return true;
        } else if (this.menuGrafico.isSelected()) {
            return true;
        } else if (this.menuOpzioni.isSelected()) {
            return true;
        } else if (this.menuSettaggi.isSelected()) {
            return true;
        } else if (this.menuVideo.isSelected()) {
            return true;
        } else if (this.menuVisualizza.isSelected()) {
            return true;
        } else if (this.menuHelp.isSelected()) {
            return true;
        } else if (this.menuAllarmi.isSelected()) {
            return true;
        }

        return false;
    }

    @Override
    public void setEnabled(boolean abilita) {
        // Only the mode combo is enabled or disabled; the frame itself stays enabled. So every
        // setEnabled call in this class, including those around loading and saving, locks only
        // mode switching.
        comboMode.setEnabled(abilita);
    }

    private void salvaPreferenze() {

        // Called on exit by chiudi and windowClosing. Check-box states are stored directly. Window
        // positions are stored only for visible windows, because getLocationOnScreen needs a
        // component that is showing.
        DanasPreferences.setPrefVisibleIcone(this.cbMenuItemIcone.isSelected());
        DanasPreferences.setPrefVisibleBarraStato(this.cbMenuItemBarraStato.isSelected());

        DanasPreferences.setPrefVisibleMappa(this.cbMenuItemMappa.isSelected());
        DanasPreferences.setPrefVisibleTabella(this.cbMenuItemTabella.isSelected());
        DanasPreferences.setPrefVisibleVideo(this.cbMenuItemVideo.isSelected());
        DanasPreferences.setPrefTrovaTraguardi(this.cbMenuItemTraguardo.isSelected());
        DanasPreferences.setOpzioneTipoSettaggi(this.getTipoSettaggi());

        // A width or height of 200 or less is not stored, so the previous value stays.
        if (this.getWidth() > 200) {
            DanasPreferences.setPrefWidth(this.getWidth());
        }
        if (this.getHeight() > 200) {
            DanasPreferences.setPrefHeight(this.getHeight());
        }

        DanasPreferences.setInfoVisibile(this.cbMenuItemInfo.isSelected());
        DanasPreferences.setInfoFuori(this.cbInfoFuori.isSelected());

        DanasPreferences.setInfoSVisibile(this.cbMenuItemInfoSelezionati.isSelected());

        DanasPreferences.setStatVisibile(this.cbMenuItemStatistiche.isSelected());

        DanasPreferences.setPrefBatteryAlarm(this.cbAlarmBattery.isSelected());
        DanasPreferences.setPrefWaterAlarm(this.cbALarmWater.isSelected());

        DanasPreferences.setPrefAlarm1(this.alarm1Item.isSelected());
        DanasPreferences.setPrefAlarm2(this.alarm2Item.isSelected());
        DanasPreferences.setPrefTestApertura(this.alarmAperturaItem.isSelected());
        DanasPreferences.setPrefMostraAllarme(this.mostraAllarmeItem.isSelected());

        DanasPreferences.setPrefDisabilitaSplitAuto(this.cbAbilitaSplitAuto.isSelected());
        DanasPreferences.setPrefInterpolazione(this.cbInterpola.isSelected());
        DanasPreferences.setPrefIstogrammiPieni(this.cbIstoPieni.isSelected());
        DanasPreferences.setPrefIstogrammiLinee(this.cbIstoLinee.isSelected());
        DanasPreferences.setPrefAutoInfo(this.cbAutoInfo.isSelected());
        DanasPreferences.setPrefOpacitaAttiva(this.cbMappaTrasparente.isSelected());

        // Channel row positions are saved for the current mode only.
        for (int i = 0; i < MeasuresUtil.getNumeroCurve(); i++) {
            DanasPreferences.setPrefPosizioneCanale(i, MeasuresUtil.getIndiceRiga(i), modoAttuale);
        }
        if ((this.cbMenuItemStatistiche.isSelected()) && (graficoTabbed.getPosizioneStat() != null)) {
            DanasPreferences.setPosizioneStatX(graficoTabbed.getPosizioneStat().x);
            DanasPreferences.setPosizioneStatY(graficoTabbed.getPosizioneStat().y);
        }

        if ((this.cbMenuItemInfoSelezionati.isSelected()) && (graficoTabbed.getPosizioneInfo() != null)) {
            DanasPreferences.setPosizioneInfoSX(graficoTabbed.getPosizioneInfo().x);
            DanasPreferences.setPosizioneInfoSY(graficoTabbed.getPosizioneInfo().y);
        }

        if ((this.cbMenuItemMappa.isSelected()) && frameMappa.isVisible()) {
            DanasPreferences.setPosizioneMappaX(frameMappa.getLocationOnScreen().x);
            DanasPreferences.setPosizioneMappaY(frameMappa.getLocationOnScreen().y);
            DanasPreferences.setLarghezzaMappa(frameMappa.getWidth());
            DanasPreferences.setAltezzaMappa(frameMappa.getHeight());
        }

        if ((this.cbMenuItemTabella.isSelected()) && frameTabella.isVisible()) {
            DanasPreferences.setPosizioneTabellaX(frameTabella.getLocationOnScreen().x);
            DanasPreferences.setPosizioneTabellaY(frameTabella.getLocationOnScreen().y);
            DanasPreferences.setLarghezzaTabella(frameTabella.getWidth());
            DanasPreferences.setAltezzaTabella(frameTabella.getHeight());
        }

        // The info position is stored only when the panel floats in its dialog.
        if (!infoNelloSplit) {
            if ((this.cbMenuItemInfo.isSelected()) && infoDialogMain.isVisible()) {
                DanasPreferences.setPosizioneInfoX(infoDialogMain.getLocationOnScreen().x);
                DanasPreferences.setPosizioneInfoY(infoDialogMain.getLocationOnScreen().y);
            }
        }

        if (this.cbMenuXY.isSelected() && dialogXY.isVisible()) {
            DanasPreferences.setPosizioneXXY(dialogXY.getLocationOnScreen().x);
            DanasPreferences.setPosizioneYXY(dialogXY.getLocationOnScreen().y);
            DanasPreferences.setLarghezzaXY(dialogXY.getWidth());
            DanasPreferences.setAltezzaXY(dialogXY.getHeight());
        }

    }	// Settaggi importati (viene utilizzato durante l'apertura dei file)
	
	/**
	 * Ripristina i settaggi salvati nelle preferenze
	 */
	private void ripristinaSettaggi() {
						
		// Set while settings are restored; meanwhile itemStateChanged ignores the status-bar box,
		// and this method adds or removes the status bar itself further down.
		aggiornamentoSettaggiInCorso = true;
		
		// Listeners are attached, so each setSelected that changes a value runs its
		// itemStateChanged branch; the map and table dialogs, the video and the info panel open or
		// close as a side effect.
		cbMappaTrasparente.setSelected(DanasPreferences.getPrefOpacitaAttiva());
		cbMenuItemMappa.setSelected(true);
		cbMenuItemTabella.setSelected(true);
		cbMenuItemVideo.setSelected(false);
		cbMenuItemVideoCompare.setSelected(false);
		cbMenuItemVideoCompare.setEnabled(false);
		cbMenuItemInfo.setSelected(true);
		cbMenuItemInfoSelezionati.setSelected(false);
		cbMenuWifi.setSelected(false);
		cbNascondiWifi.setSelected(false);
		cbNascondiWifi.setEnabled(false);
		cbTPMS.setSelected(false);
		cbNascondiTPMS.setSelected(false);
		cbNascondiTPMS.setEnabled(false);
		cbMenuItemStatistiche.setSelected(false);
		cbMenuItemTraguardo.setSelected(true);
		
		// The fixed values above are now replaced by stored ones; a box whose value does not
		// change fires nothing.
		cbMenuItemMappa.setSelected(DanasPreferences.getPrefVisibleMappa());
		cbMenuItemTabella.setSelected(true);
		cbMenuItemVideo.setSelected(DanasPreferences.getPrefVisibleVideo());
		cbMenuItemIcone.setSelected(DanasPreferences.getPrefVisibleIcone());
		cbMenuItemBarraStato.setSelected(DanasPreferences.getPrefVisibleBarraStato());
		cbMenuItemTraguardo.setSelected(DanasPreferences.getPrefTrovaTraguardi());
		// Il listener è rimosso per non scatenare eventi durante l'impostazione
		cbInfoFuori.removeItemListener(this);
		// Wrapped in a listener removal so that moving the info panel happens only in the explicit
		// block further down.
		cbInfoFuori.setSelected(DanasPreferences.getInfoFuori());
		cbInfoFuori.addItemListener(this);
		cbInfoFuori.setEnabled(cbMenuItemInfo.isSelected());
		
		graficoTabbed.rimuoviPuntiInfo();
		graficoTabbed.refreshGrafici();
		
		cbAlarmBattery.setSelected(DanasPreferences.getPrefBatteryAlarm());
		cbALarmWater.setSelected(DanasPreferences.getPrefWaterAlarm());
		
		alarm1Item.setSelected(DanasPreferences.getPrefAlarm1());
		alarm2Item.setSelected(DanasPreferences.getPrefAlarm2());
		alarmAperturaItem.setSelected(DanasPreferences.getPrefTestApertura());
		mostraAllarmeItem.setSelected(DanasPreferences.getPrefMostraAllarme());
		
		cbInterpola.setSelected(DanasPreferences.getPrefInterpolazione());
		DanasDataStructure.setModInterpolazione(cbInterpola.isSelected());
		
		aggiornamentoAutoMenuItem.setSelected(DanasPreferences.getVerificaAutomatica());
		
		precalcolaMathItem.setSelected(DanasPreferences.getPrecalcola());
		
		cbIstoPieni.setSelected(DanasPreferences.getPrefIstogrammiPieni());
		cbIstoLinee.setSelected(DanasPreferences.getPrefIstogrammiLinee());
		
		cbAutoInfo.setSelected(DanasPreferences.getPrefAutoInfo());
		
		switch(DanasPreferences.getPreferenzaTipoDati()) {
		case 1:
			menuItemOpzione1.setSelected(true);
			break;
		case 2:
			menuItemOpzione2.setSelected(true);
			break;
		case 3:
			menuItemOpzione3.setSelected(true);
			break;
		case 4:
			menuItemOpzione4.setSelected(true);
			break;
		case 5:
			menuItemOpzione5.setSelected(true);
			break;
		case 6:
			menuItemOpzione6.setSelected(true);
			break;
		}
		
		// Stored channel indices pick ValueType constants by ordinal, so each must be within the
		// enum's range.
		mappaGPS.setParametroBox(DanasDataStructureConstants.ValueType.values()[DanasPreferences.getPrefCanaleBox(1)],1);
		mappaGPS.setParametroBox(DanasDataStructureConstants.ValueType.values()[DanasPreferences.getPrefCanaleBox(2)],2);
		mappaGPS.setParametroBox(DanasDataStructureConstants.ValueType.values()[DanasPreferences.getPrefCanaleBox(3)],3);
		mappaGPS.setParametroBox(DanasDataStructureConstants.ValueType.values()[DanasPreferences.getPrefCanaleBox(4)],4);
		mappaGPS.setParametroBox(DanasDataStructureConstants.ValueType.values()[DanasPreferences.getPrefCanaleBox(5)],5);
		
		if (cbMenuItemInfoSelezionati.isSelected()) {
			graficoTabbed.mostraDialogInfo(this, true);
			graficoTabbed.aggiornaCanaliInfo();
			graficoTabbed.setPosizioneInfo(DanasPreferences.getPosizioneInfoSX(), DanasPreferences.getPosizioneInfoSY());
		}
		
		// Ripristina statistiche
		if (cbMenuItemStatistiche.isSelected()) {
			graficoTabbed.mostraDialogStat(this,true);
			graficoTabbed.aggiornaCanaliStat();
			graficoTabbed.aggiornaStat();
			graficoTabbed.setPosizioneStat(DanasPreferences.getPosizioneStatX() ,DanasPreferences.getPosizioneStatY()  );
		}
		
		if (DanasPreferences.getInfoFuori()) {							// Se l'informazione va mostrata fuori tabella
			rimuoviInfo(infoDialogMain.getContenuto());					// Rimuove le informazioni dalla tabella
			mostraInfoSplit = false;									// L'informazione non è più mostrata all'interno del JSplitPane
			infoDialogMain.setLocation(DanasPreferences.getPosizioneInfoX(), DanasPreferences.getPosizioneInfoY());		// Setta la posizione della finestra info
			infoDialogMain.setVisible(cbMenuItemInfo.isSelected());		// Visibilità della finestra info come il check
		}
		
		cbMenuItemInfo.setSelected(DanasPreferences.getInfoVisibile());			// Imposta il check info all'interno del menù come dal file preferenze
		// mostraMappaSplit becomes false here, which lets storePosizioneMappa and
		// ripristinaPosizioneMappa act from now on.
		frameMappa.setVisible(cbMenuItemMappa.isSelected());
		mostraMappaSplit = false;
		frameMappa.setSize(DanasPreferences.getlLarghezzaMappa(), DanasPreferences.getAltezzaMappa());
		frameMappa.setLocation(DanasPreferences.getPosizioneMappaX(), DanasPreferences.getPosizioneMappaY());
		frameTabella.setVisible(cbMenuItemTabella.isSelected());
		frameTabella.setSize(DanasPreferences.getlLarghezzaTabella(), DanasPreferences.getAltezzaTabella());
		frameTabella.setLocation(DanasPreferences.getPosizioneTabellaX(), DanasPreferences.getPosizioneTabellaY());
		
		if (cbMenuItemIcone.isSelected()) {
			// contentPane is set again after the change so the frame lays it out anew.
			remove(contentPane);
			contentPane.add(barraIcone, java.awt.BorderLayout.NORTH);
			setContentPane(contentPane);
			repaint();
		}
		else {
			remove(contentPane);
			contentPane.remove(barraIcone);
			setContentPane(contentPane);
			repaint();
		}
		
		if (cbMenuItemBarraStato.isSelected()) {
			remove(contentPane);
			contentPane.add(barraStato, java.awt.BorderLayout.SOUTH);
			setContentPane(contentPane);
			repaint();
		}
		else {
			remove(contentPane);
			contentPane.remove(barraStato);
			setContentPane(contentPane);
			repaint();
		}
		
		// Highlights both move buttons; the constructor's later cursor selection clears them
		// again.
		mappaMoveB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
		graficoMoveB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
		
		if (cbMenuItemInfo.isSelected() && !DanasPreferences.getInfoFuori()) {
			// Leaves 300 pixels for the info panel, measured from the stored window width.
			splitPaneInfo.setDividerLocation(DanasPreferences.getPrefWidth()-300);
		}
		
		// Loading these two boxes fires itemStateChanged, which already opens their dialogs; the
		// blocks below then show and place them again from stored positions.
		cbMenuItemInfoSelezionati.setSelected(DanasPreferences.getInfoSVisibile());
		cbMenuItemStatistiche.setSelected(DanasPreferences.getStatVisibile());
		
		System.out.println("Log:selezionato CB");
		if (cbMenuItemInfoSelezionati.isSelected()) {
			System.out.println("Log:verifico selezione CB");
			graficoTabbed.mostraDialogInfo(this, true);
			graficoTabbed.aggiornaCanaliInfo();
			graficoTabbed.setPosizioneInfo(DanasPreferences.getPosizioneInfoSX(), DanasPreferences.getPosizioneInfoSY());
		}
		
		// Ripristina statistiche
		if (cbMenuItemStatistiche.isSelected()) {
			System.out.println("Log:verifico statistiche CB");
			graficoTabbed.mostraDialogStat(this,true);
			graficoTabbed.aggiornaCanaliStat();
			graficoTabbed.aggiornaStat();
			graficoTabbed.setPosizioneStat(DanasPreferences.getPosizioneStatX() ,DanasPreferences.getPosizioneStatY()  );
		}
		
		// Sincronizza settaggi del menù
		cbMenuItemAggiorna.setSelected(DanasPreferences.getOpzioneAggiornaViewer());
		cbMenuApriPrima.setSelected(DanasPreferences.getOpzioneApriPrima());
		cbMenuApriUltima.setSelected(DanasPreferences.getOpzioneApriUltima());
		cbMenuTastiUniti.setSelected(DanasPreferences.getPrefTastiGiriUniti());
		cbMenuConfronto.setSelected(DanasPreferences.getPrefConfronto());
		cbMenuDebug.setSelected(DanasPreferences.getPrefDebug());
		
		// The data store also gets these options directly, because a box whose value did not
		// change fired no event.
		DanasDataStructure.getInstance().setAggiornaViewerSempre(cbMenuItemAggiorna.isSelected());
		DanasDataStructure.getInstance().setApriPrimaSessione(cbMenuApriPrima.isSelected());
		DanasDataStructure.getInstance().setApriUltimaSessione(cbMenuApriUltima.isSelected());
		
		cbTabPrincipale.setSelected(DanasPreferences.getTabPrincipaleVisibile());
		cbTabGrafico.setSelected(DanasPreferences.getTabGraficoVisibile());
		cbTabMappa.setSelected(DanasPreferences.getTabMappaVisibile());
		
		tastiUniti = cbMenuTastiUniti.isSelected();
		
		tastiUniti = true;
		
		// setSelected fires no ActionEvent, so the math set is selected without recomputing
		// channels.
		switch (DanasPreferences.getConfigurazioneMathCorrente()) {
		case 0:
			menuItemMath0.setSelected(true);
			break;
		case 1:
			menuItemMath1.setSelected(true);
			break;
		case 2:
			menuItemMath2.setSelected(true);
			break;
		case 3:
			menuItemMath3.setSelected(true);
			break;
		case 4:
			menuItemMath4.setSelected(true);
			break;
		case 5:
			menuItemMath5.setSelected(true);
			break;
		case 6:
			menuItemMath6.setSelected(true);
			break;
		case 7:
			menuItemMath7.setSelected(true);
			break;
		case 8:
			menuItemMath8.setSelected(true);
			break;
		case 9:
			menuItemMath9.setSelected(true);
			break;
		case 10:
			menuItemMath10.setSelected(true);
			break;
		}
		
		aggiornamentoSettaggiInCorso = false;
	}
	
	/**
	 * Ritorna il tipo di settaggi: 0 interno, 1 esterno, 2 default
	 * Lo indico in un intero
	 * @return il valore come intero
	 */
	public int getTipoSettaggi() {
		// 0 is also returned when no radio is selected.
		if (menuItemInterno.isSelected())
			return 0;
		else if (menuItemEsterno.isSelected())
			return 1;
		else if (menuItemDefault.isSelected())
			return 2;
			
		return 0;
	}
	
	/**
	 * Imposta il tipo di settaggi (0 interno, 1 esterno, 2 default)
	 * @param tipo
	 */
	public void setTipoSettaggi(int tipo) {
		// Only 0, 1 and 2 select an item; any other value leaves the current selection unchanged.
		if (tipo==0)
			menuItemInterno.setSelected(true);
		if (tipo==1)
			menuItemEsterno.setSelected(true);
		if (tipo==2)
			menuItemDefault.setSelected(true);
	}
	
	
	public void aggiornaNomiAllarmi() {
		// Relabels the two configurable alarm items after their names change in preferences.
		alarm1Item.setText(DanasPreferences.getPrefNomeAllarme(0));
		alarm2Item.setText(DanasPreferences.getPrefNomeAllarme(1));
	}
	
	/**
	 * Setta il testo dello status info
	 * @param text Il testo da inserire
	 */
	public void setStatusInfo(String text) {
		// Replaces the text of the status label.
		infoText.setText(text);
	}
	
	/**
	 * Permette di settare il valore della barra di progresso
	 * @param value Il valore che rappresenta la percentuale da visualizzare
	 */
	public void setStatusBar(int value) {
		// JProgressBar keeps the value within its range of 0 to 100.
		progressBar.setValue(value);
	}
	
	/**
	 * Setta lo schermo in full screen
	 * @param full Se full = true il full screen è abilitato, se full = false il full screen è disabilitato
	 */
	private void setFullScreen(boolean full) {
		// Floating dialogs are closed through their check boxes first, so their own handlers run.
		// The frame is disposed because setUndecorated works only on a frame that is not
		// displayable, and then shown maximised again.
		if (cbMenuXY.isSelected())
			cbMenuXY.setSelected(false);
		if (cbMenuStechio.isSelected())
			cbMenuStechio.setSelected(false);
		if (cbMenuItemVideoCompare.isSelected())
			cbMenuItemVideoCompare.setSelected(false);
		if (cbMenuWifi.isSelected())
			cbMenuWifi.setSelected(false);
		if (cbTPMS.isSelected())
			cbTPMS.setSelected(false);
		if (cbMenuItemInfoSelezionati.isSelected())
			cbMenuItemInfoSelezionati.setSelected(false);
		if (cbMenuItemStatistiche.isSelected())
			cbMenuItemStatistiche.setSelected(false);
		if (cbMenuItemVideo.isSelected())
			cbMenuItemVideo.setSelected(false);
		dispose();
		setExtendedState(java.awt.Frame.MAXIMIZED_BOTH);
		setUndecorated(full);
		setVisible(true);
		
		// Toggling off and on runs the map handler again, which shows the dialog and reapplies
		// opacity.
		if (cbMenuItemMappa.isSelected()) {
			cbMenuItemMappa.setSelected(false);
			cbMenuItemMappa.setSelected(true);
		}
		// The table is left closed in either screen mode.
		if (cbMenuItemTabella.isSelected()) {
			cbMenuItemTabella.setSelected(false);
		}
		if (cbMenuItemIcone.isSelected()) {
			cbMenuItemIcone.setSelected(false);
			cbMenuItemIcone.setSelected(true);
		}
		// Floating info is reopened the same way; info inside the split needs nothing.
		if (cbMenuItemInfo.isSelected() && DanasPreferences.getInfoFuori()) {
			cbMenuItemInfo.setSelected(false);
			cbMenuItemInfo.setSelected(true);
		}
		
	}
	
	/**
	 * Chiede conferma e chiude il programma
	 */
	public void chiudi() {
		int conferma;
		// Same confirmation as windowClosing; preferences are saved before the frame is disposed.
		conferma=JOptionPane.showConfirmDialog(this, Language.string("Sei sicuro di voler uscire ?"), Language.string("ATTENZIONE"), JOptionPane.YES_NO_OPTION);
		if (conferma==JOptionPane.NO_OPTION || conferma==JOptionPane.CLOSED_OPTION)
			return;
		
		salvaPreferenze();
        dispose();
        System.exit(0);
	}
	
	/**
	 * Esegue operazioni post apertura: importa eventuali settaggi esterni, calcola spazi e giri,
	 * cerca il traguardo, ricalcola i valori dei giri, notifica i nuovi dati ed eventualmente
	 * esegue il test degli allarmi e il precalcolo dei matematici
	 */
	private void eseguiOperazioniPostApertura() {
		
		// Runs on the loader thread after a file is read and handles only the sessions this open
		// added. With 2 sessions before and 3 added, numSess runs 2, 3 and 4, and sessions 3, 4
		// and 5 are handled, because session ids start at 1.
		if (DanasDataStructure.getInstance().getNSessions() != sessioniIniziali) {
			
			// Setta i settaggi
			for (int numSess = sessioniIniziali; numSess < DanasDataStructure.getInstance().getNSessions(); ++numSess) {
				
				// Se è stato impostato che i settaggi vanno caricati con il file
				if (caricaSettings && settaggioEsterno) {
					// Imported settings apply when the user chose external settings (1), or chose
					// internal ones (0) and the session carries none of its own.
					if ((getTipoSettaggi() == 0 && !DanasDataStructure.getInstance().getSession(numSess+1).getSettaggioInterno()) || getTipoSettaggi() == 1) {	
						settaggiImportati.setSessionID(numSess+1);
						settaggiImportati.refreshSettings();
					}
				}
			}
			
			// Distances must exist before laps and splits are computed from the finish line.
			DanasDataStructure.getInstance().calcolaSpaziPercorsiSessioni(sessioniIniziali);
			calcolaNuoviGiri(sessioniIniziali);
			
			
			// Se è stato ordinato di cercare il traguardo e il traguardo non è stato individuato
			if (cbMenuItemTraguardo.isSelected() && !mappaGPS.esisteTraguardo()) {
				// A circuit is looked up from the first GPS point only when auto-detection is
				// checked and the map has no finish line yet.
				DanasDataStructure dati = DanasDataStructure.getInstance();
				
				if (dati.getPrimoPuntoGPS() != null) {
					Circuit c = SceltaCircuitoDialog.trovaCircuito(dati.getPrimoPuntoGPS().getLat(), dati.getPrimoPuntoGPS().getLon());
					if (c != null)
						mappaGPS.importaTraguardi(c);
				}
			}
				
			// Lap distances and lap values are then recomputed for all sessions.
			DanasDataStructure.getInstance().calcolaSpaziPercorsiLap();
			System.out.println("Ricalcola valorigiri 1");
			DanasDataStructure.getInstance().ricalcolaValoriGiri();

		}
		
		// Notifica l'aggiunta di nuovi dati
		DanasDataStructure.getInstance().setNomiMulti();
		// The loader disabled notifications before reading. They are turned back on, and one
		// NEW_DATA change tells every listener, stateChanged included, to refresh.
		DanasDataStructure.getInstance().enableNotifier();
		DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.NEW_DATA);		
		
		// Only the new sessions, from sessioniIniziali+1 to the last.
		if (alarmAperturaItem.isSelected())
			eseguiTestAllarmi(sessioniIniziali + 1, DanasDataStructure.getInstance().getNSessions(), false);
		
		if (precalcolaMathItem.isSelected())
			precalcolaMatematici(sessioniIniziali + 1, DanasDataStructure.getInstance().getNSessions());
	}
	

	/**
	 * Ritorna la posizione divisoria dell'splitter
	 * @return
	 */
	public int getSplitPaneInfoDividerPosition() {
		return splitPaneInfo.getDividerLocation();
	}
	
	/**
	 * Setta la posizione divisoria dell'splitter
	 * @param posizione
	 */
	public void setSplitPaneInfoDividerPosition(int posizione) {
		splitPaneInfo.setDividerLocation(posizione);
	}
	
	/**
	 * Ritorna vero se è premuto il tasto ctrl
	 * @return
	 */
	public boolean getCtrlPressed() {
		// Set in keyPressed and cleared in keyReleased.
		return ctrlPressed;
	}

	/**
	 * Ritorna vero se il tasto shift è premuto
	 * @return
	 */
	public boolean getShiftPressed() {
		return shiftPressed;
	}

	/**
	 * Setta il tasto Justify selezionato in base allo stato della variabile selezionato
	 * @param selezionato
	 */
	public void setTastoJustifySelezionato(boolean selezionato) {
		// Shows through the background whether an alignment split is active.
		if (selezionato)
			justifyB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
		else
			justifyB.setBackground(null);
	}
	
	/**
	 * Permette di rendere visibile e non visibile la finestra di riproduzione video
	 * @param vis Se true la finestra del video è resa visibile, se false la finestra è resa non visibile
	 */
	public void visualizzaVideo(boolean vis) {
		// Showing: the player joins the synchroniser, loads the file of the default session or lap
		// through aggiornaFileVideo, then takes the stored size and position. Hiding: it leaves
		// the synchroniser, which is told to drive the map and chart itself again. The choice is
		// stored either way.
		if (vis) {
			setChiuso();
			System.out.println("creo nuovo frameVideo");
			frameVideo.addWindowListener(this);
			frameVideo.aggiungiSincronizzazione(multiSincro);
			frameVideo.setVisible(true);
			// aggiornaFileVideo checks cbMenuItemVideo, which is already selected when
			// itemStateChanged calls this method.
			aggiornaFileVideo();
			frameVideo.setSize((int)DanasPreferences.getVideoWidth(), (int)DanasPreferences.getVideoHeight());
			System.out.println("VH="+ (int)DanasPreferences.getVideoWidth() +" VH="+(int)DanasPreferences.getVideoHeight());
			frameVideo.setLocation((int)DanasPreferences.getVideoPositionX(), (int)DanasPreferences.getVideoPositionY());
			frameVideo.setRatio();
		}
		else {
			frameVideo.rimuoviSincronizzatore(multiSincro);
			frameVideo.chiudiVideo();
			frameVideo.setVisible(false);
			multiSincro.setAggiornaMappaGrafico(true);
		}
		
		DanasPreferences.setPrefVisibleVideo(vis);
	}

	/////////////// VISUALIZZAZIONE VIDEO ///////////////////////

	public void visualizzaVideoCompare(boolean vis) {
		// The comparison player is sized and placed next to the main one before its file is
		// loaded.
		if (vis) {
			frameVideoCompare.addWindowListener(this);
			frameVideoCompare.aggiungiSincronizzazione(multiSincro);
			frameVideoCompare.setVisible(true);
			frameVideoCompare.setCompare();
			ridimensionaVideoCompare();
			riposizionaVideoCompare();
			aggiornaFileVideoCompare();
		} else {
			frameVideoCompare.rimuoviSincronizzatore(multiSincro);
			frameVideoCompare.chiudiVideo();
			frameVideoCompare.setVisible(false);
		}
	}

	/**
	 * Takes the main player's size; nothing happens while the comparison player is hidden.
	 */
	public void ridimensionaVideoCompare() {
		if (frameVideoCompare == null)
			return;
		if (frameVideoCompare.isVisible() == false)
			return;
		frameVideoCompare.setSize(frameVideo.getWidth(), frameVideo.getHeight());
	}

	public void riposizionaVideoCompare() {
		if (frameVideoCompare == null)
			return;
		if (frameVideoCompare.isVisible() == false)
			return;
		// Placed at the main player's right edge: a main window at x=100 with width 320 puts this
		// one at x=420, at the same y.
		frameVideoCompare.setLocation(frameVideo.getLocation().x + frameVideo.getWidth(), frameVideo.getLocation().y);
	}

	public void playVideoCompare() {
		if (frameVideoCompare == null)
			return;
		if (frameVideoCompare.isVisible() == false)
			return;
		// The comparison video plays muted.
		frameVideoCompare.playVideo();
		frameVideoCompare.setMute();
	}

	public void pauseVideoCompare() {
		if (frameVideoCompare == null)
			return;
		if (frameVideoCompare.isVisible() == false)
			return;
		frameVideoCompare.pausaVideo();
	}

	public boolean isZoomVideoActivated() {
		return (!x1ZoomItem.isSelected());
	}

	public void aggiornaFileVideo() {
		// altri controlli chiusura video
		if (cbMenuItemVideo.isSelected() == false)
			return;

		if (frameVideo == null)
			return; // programma non inizializzato

		// The current video is closed first, so the player stays empty when no default is set or
		// the session has no video file.
		this.frameVideo.chiudiVideo();
		// Session mode uses the default session's file; lap mode uses the file of the session that
		// owns the default lap.
		if (sessioniGraficorbMenuItem.isSelected()) {
			if (ds.getDefaultSession() == null)
				return;
			String s = ds.getDefaultSession().getVideoFilename();
			if (s != null)
				this.frameVideo.apriVideo(new File(s));
		} else {
			if (ds.getDefaultLap() == null)
				return;
			String s = ds.getDefaultLap().getSession().getVideoFilename();
			if (s != null)
				this.frameVideo.apriVideo(new File(s));
		}
	}

	// permette di aprire un video anche se l'opzione video non è
	// selezionata
	public void aggiornaFileVideoCompare() {
		// altri controlli chiusura video
		if (cbMenuItemVideoCompare.isSelected() == false)
			return;
		if (frameVideoCompare == null)
			return;
		if (frameVideoCompare.isVisible() == false)
			return;

		frameVideoCompare.chiudiVideo();
		// The lap to compare is chosen elsewhere and read from the data store.
		if (ds.getVideoCompareLap() == null)
			return;
		String s = ds.getVideoCompareLap().getSession().getVideoFilename();
		if (s != null)
			frameVideoCompare.apriVideo(new File(s));
	}

	public boolean isVideoCompareActive() {
		return cbMenuItemVideoCompare.isSelected();
	}

	// / gestione posizione video
	public void aggiornaPosizioneVideo() {
		// setta i due stati per chiedere l'aggiornamento video
		multiSincro.setAggiornaVideo(true); // ogni caso lo richiedo
		multiSincro.setAggiornaPosizioneCursore(true); // solo se non ho play
		// video in corso
	}

	private void setPausa() {

	}

	private void setStop() {

	}

	private void setPlay() {

	}

	private void setChiuso() {

	}
	
	public void CreaFinestraMappa() {
		// Map dialog owned by the frame; windowClosing saves its geometry and unchecks the map
		// box.
		frameMappa = new JDialog(this, Language.string("Mappa GPS [g]"));
		frameMappa.setContentPane(mappaTabbed);
		frameMappa.setSize(LARGHEZZA_MAPPA_FRAME, ALTEZZA_MAPPA_FRAME);
		frameMappa.setLocationRelativeTo(null);
		frameMappa.addWindowListener(this);
	}

	
	public void ripristinaOpacita() {
		// Reapplies the check box state; setOpacityMappa decides whether anything changes.
		setOpacityMappa(cbMappaTrasparente.isSelected());	
	}
	
	// permette di rendere trasparente una finestra qualsiasi, se l'O.S. e la scheda video lo supportano
	public void setOpacityMappa(boolean trasparente) {
	    // Uniform translucency needs platform support; without it the map dialog stays opaque.
	    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    GraphicsDevice gd = ge.getDefaultScreenDevice();
	    boolean isUniformTranslucencySupported = gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
        if (isVisible()) {
            requestFocusInWindow(); // controllare sta cosa che sembra un po strana qui
            setVisible(true);
        }
	    // Early exits: no support, no visible map dialog, or nothing to undo because transparency
	    // is neither requested nor currently on.
	    if (!isUniformTranslucencySupported) return;
		if (frameMappa == null) return;
		if (frameMappa.isVisible() == false) return;
		if (trasparente == false && mappaTrasparente == false) return; // valore errato
		
		// The preference is a percentage, so 40 gives 0.4; values below 0.05 or above 1.0 are not
		// applied.
		float opacita = DanasPreferences.getOpacitaMappa() / 100f;
		if (opacita < 0.05) return; //qui almeno per non creare problemi
		if (opacita > 1.0f) return;

		// la funzione opacita richiede una finestra undecorated, quindi non posso farla vedere se sono in F11
		if (opzioniMappaMenuItem.isSelected() && trasparente) { // ricordo valore ma non lo imposto
			// With the options page open only the request is recorded, so later calls treat the
			// dialog as transparent.
			mappaTrasparente = trasparente; // , dato che opzioni mappa è aperto, lo renderei permanente
			return;
		}
		
		// setUndecorated needs a window that is not displayable, and setOpacity below 1 needs an
		// undecorated one, so the dialog is disposed, switched and shown again.
		frameMappa.dispose(); // necessario, o non riesco a cambiare da un finestra decorata a una non decorata
		
		if (trasparente == false) {
			if (mappaTrasparente == false) {
				frameMappa.setVisible(true);
				if (isVisible()) {
		            requestFocusInWindow(); // controllare sta cosa che sembra un po strana qui
		            setVisible(true);		            
		        }
				return;
			}
			mappaTrasparente = false;
			frameMappa.setOpacity(1.0f);
			frameMappa.setUndecorated(false);
		}
		else {
			mappaTrasparente = true;
			frameMappa.setUndecorated(true); 
			frameMappa.setOpacity(opacita);
		}
		frameMappa.setVisible(true);
		if (isVisible()) {
            requestFocusInWindow(); // controllare sta cosa che sembra un po strana qui
            setVisible(true);		            
        }
	}
	
	// returna l'effettivo valore di trasparenza
	public boolean getMappaTrasparente() {
		return mappaTrasparente;
	}
	
	/**
	 * Clears every map tool highlight, handles leaving cursor mode, then applies the chosen tool's
	 * map mode and highlight.
	 */
	public void selezionaTastoMappa(int tasto) {
		this.requestFocusInWindow(); // cosi' i tasti scorciatoia legati alla finestra principale non vengono inibiti
		mappaSelectnodeB.setBackground(null);
		mappaFinishB.setBackground(null);
		mappaSplitInB.setBackground(null);
		mappaSplitOutB.setBackground(null);
		mappaMoveB.setBackground(null);
		mappaViewPB.setBackground(null);
		mappaViewMB.setBackground(null);
		mappaViewFB.setBackground(null);

		// gestione pulsanti e voci di menu in base allo stato
		if (mappaGPS.getMode() == 7) {
			// Leaving map cursor mode resets the shared cursor to 0, unless the chart is still in
			// cursor mode 7 and keeps it.
			if (tasto != CURSORE_MAPPA
					&& graficoTabbed.getMode() != 7) // sincronizzazione
														// facile
				multiSincro.setPosizioneCursore(0.0);
		}

		switch (tasto) {

		case CURSORE_MAPPA:
			// The cursor tool also clears the disable-split box, whose listener turns split
			// calculation back on.
			mappaSelectnodeB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			cbMenuDisabilitaSplit.setSelected(false);

			// Already in cursor mode: the mode and the lap/session choice are left as they are.
			if (mappaGPS.getMode() == 7)
				break; // qui non sovrascrivo il grafico se è in modo sessioni
			// mappa
			mappaGPS.setMode(7);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			// When the chart is in cursor mode too, the map's lap/session radio is made to match
			// the chart's.
			if (graficoTabbed.getMode() == 7) {
				if (sessioniGraficorbMenuItem.isSelected()) { // solo se sono in modo sessioni
					if (giriMapparbMenuItem.isSelected()) {
						sessioniMapparbMenuItem.setSelected(true);
						this.setMappaGiri(true);
					}
				} else {
					if (!giriMapparbMenuItem.isSelected()) {
						giriMapparbMenuItem.setSelected(true);
						this.setMappaGiri(false);
					}
				}
			}
			break;

		case TRAGUARDO:
			// questa impostazione, dato che viene settato un valore
			// automatico, cambia la visualizzazione canali tastiera
			if (DanasDataStructure.getInstance().getCalcolaSplitAuto() && cbMenuDisabilitaSplit.isSelected() == false)
				cbMenuDisabilitaSplit.setSelected(true);

			// Before this, the marker tools check the disable-split box when automatic splits are
			// on; its listener then stops split calculation while markers are placed.
			mappaGPS.setMode(10);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaFinishB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			break;
		case SPLIT_PIU:

			// questa impostazione, dato che viene settato un valore
			// automatico, cambia la visualizzazione canali tastiera
			if (DanasDataStructure.getInstance().getCalcolaSplitAuto() && cbMenuDisabilitaSplit.isSelected() == false)
				cbMenuDisabilitaSplit.setSelected(true);

			mappaGPS.setMode(1);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaSplitInB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			break;
		case SPLIT_MENO:

			// questa impostazione, dato che viene settato un valore
			// automatico, cambia la visualizzazione canali tastiera
			if (DanasDataStructure.getInstance().getCalcolaSplitAuto() && cbMenuDisabilitaSplit.isSelected() == false)
				cbMenuDisabilitaSplit.setSelected(true);

			mappaGPS.setMode(6);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaSplitOutB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			break;
		case MUOVI_MAPPA:
			// The view tools clear the disable-split box, whose listener turns split calculation
			// back on.
			cbMenuDisabilitaSplit.setSelected(false);
			mappaGPS.setMode(5);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaMoveB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			break;
		case ZOOM_IN_MAPPA:
			cbMenuDisabilitaSplit.setSelected(false);
			mappaGPS.setMode(3);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaViewPB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			break;
		case ZOOM_OUT_MAPPA:
			cbMenuDisabilitaSplit.setSelected(false);
			mappaGPS.setMode(4);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaViewMB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			break;
		case ZOOM_FINESTRA_MAPPA:
			cbMenuDisabilitaSplit.setSelected(false);
			mappaGPS.setMode(2);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaViewFB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			break;
		}

	}

	public int getCanaleMappaVisualizzato() {
		return mappaTabbed.getCanaleVisualizzato();
	}

	public void mostraPopupMappa(int x, int y) {
		// The popup opens 10 pixels right of the click.
		mappaTabbed.mostraPopup(x + 10, y);
	}

	public ContenitoreMappa getContenitoreMappa() {
		return mappaTabbed;
	}

	public Mappa2D getMappa() {
		return mappaGPS;
	}

	// serve solo per mostrare le mappe in modo intelligente, ammesso
	// che ci sia modo
	public void storePosizioneMappa() {
		// Saves the map dialog's geometry and shows it at 650x650 centred on the frame;
		// ripristinaPosizioneMappa puts the saved geometry back. Nothing happens before
		// ripristinaSettaggi has run or while the dialog is hidden.
		if (frameMappa == null)
			return;
		if (mostraMappaSplit)
			return; // tipico caso dell'inizio
		if (frameMappa.isVisible() == false)
			return;
			// mappa spostata all'interno della finestra
			// il controllo connesso non è perfetto ma almeno non
			// crea errori
			larghezzaMappaMemoria = frameMappa.getWidth();
			altezzaMappaMemoria  = frameMappa.getHeight();
			posXMappa = frameMappa.getLocationOnScreen().x;
			posYMappa = frameMappa.getLocationOnScreen().y;
			
			// imposto larghezza e altezza di default
			frameMappa.setSize(650, 650);
			frameMappa.setLocationRelativeTo(this);
	}

	public void ripristinaPosizioneMappa() {
		// Restores what storePosizioneMappa saved; if that never ran, the values are 650x650 at
		// (0,0).
		if (frameMappa == null)
			return;
		if (mostraMappaSplit) return; // ovvero già contenuto
		if (frameMappa.isVisible() == false) return;
		frameMappa.setSize(larghezzaMappaMemoria, altezzaMappaMemoria);
		frameMappa.setLocation(posXMappa, posYMappa);
	}

	public int getVistaSuMappaImpostata() {
		// 1 is also returned when no preset is selected.
		if (menuItemOpzione1.isSelected())
			return 1;
		if (menuItemOpzione2.isSelected())
			return 2;
		if (menuItemOpzione3.isSelected())
			return 3;
		if (menuItemOpzione4.isSelected())
			return 4;
		if (menuItemOpzione5.isSelected())
			return 5;
		if (menuItemOpzione6.isSelected())
			return 6;
		return 1;
	}

	public void configuraVistaSuMappa(int configurazione) {
		// The gear channel comes from the settings of the default lap's session if there is one,
		// otherwise GEARS. Presets 1 to 5 pass two flags and five channels in a fixed order;
		// preset 2, for example, puts VEL_GPS before RPM. Preset 6 loads the five custom boxes.
		// The choice is stored.
		DanasDataStructureConstants.ValueType marce = DanasDataStructureConstants.ValueType.GEARS;
		if (DanasDataStructure.getInstance().getDefaultLap() != null)
			marce = DanasDataStructure.getInstance().getDefaultLap().getSession().getSessionSettings().getCanaleMarce();
		switch (configurazione) {
		case 1:
			mappaGPS.setParametriVistaTrattini(true, true, DanasDataStructureConstants.ValueType.RPM,
					DanasDataStructureConstants.ValueType.VEL_GPS, marce,
					DanasDataStructureConstants.ValueType.ANALOG2, DanasDataStructureConstants.ValueType.ANALOG3);
			menuItemOpzione1.setSelected(true);
			break;
		case 2:
			mappaGPS.setParametriVistaTrattini(true, true, DanasDataStructureConstants.ValueType.VEL_GPS,
					DanasDataStructureConstants.ValueType.RPM, marce, DanasDataStructureConstants.ValueType.ANALOG2,
					DanasDataStructureConstants.ValueType.ANALOG3);
			menuItemOpzione2.setSelected(true);
			break;
		case 3:
			mappaGPS.setParametriVistaTrattini(false, false, DanasDataStructureConstants.ValueType.VEL_GPS,
					DanasDataStructureConstants.ValueType.RPM, marce, DanasDataStructureConstants.ValueType.ANALOG2,
					DanasDataStructureConstants.ValueType.ANALOG3);
			menuItemOpzione3.setSelected(true);
			break;
		case 4:
			mappaGPS.setParametriVistaTrattini(false, false, DanasDataStructureConstants.ValueType.ANALOG2,
					DanasDataStructureConstants.ValueType.ANALOG3, DanasDataStructureConstants.ValueType.VEL_GPS,
					DanasDataStructureConstants.ValueType.RPM, marce);
			menuItemOpzione4.setSelected(true);
			break;
		case 5:
			mappaGPS.setParametriVistaTrattini(false, true, DanasDataStructureConstants.ValueType.SLIP,
					DanasDataStructureConstants.ValueType.ANALOG1, DanasDataStructureConstants.ValueType.VEL_GPS,
					DanasDataStructureConstants.ValueType.RPM, marce);
			menuItemOpzione5.setSelected(true);
			break;
		case 6:
			caricaParametriPersonalizzati();
			menuItemOpzione6.setSelected(true);
			break;
		}

		DanasPreferences.setPreferenzaTipoDati(configurazione);
	}

	public void setVistaDatiMappa(boolean attiva) {
		// Code-side version of the data-on-map toggle, needed because cbDatiSuMappa's
		// ActionListener does not run on setSelected.
		if (attiva) {
			mostraSuMappaB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			cbDatiSuMappa.setSelected(true);
			this.configuraVistaSuMappa(getVistaSuMappaImpostata());
			if (menuItemOpzione6.isSelected())
				mappaGPS.setVistaDatiSpeciali(true);
			else
				mappaGPS.setVistaTrattini(true);
		} else {
			mostraSuMappaB.setBackground(null);
			cbDatiSuMappa.setSelected(false);
			mappaGPS.setVistaTrattini(false);
			mappaGPS.setVistaDatiSpeciali(false);
		}
	}

	public boolean getDatiSuMappa() {
		return cbDatiSuMappa.isSelected();
	}

	// sincronizza anche graficoTabbed se entrambe le finestre sono in modo 7 o se i tasti sono uniti
	public void setMappaSessioni(boolean modSess) {
		if (modSess) {
			sessioniMapparbMenuItem.setSelected(true);
			this.setMappaGiri(true);
			if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7)
					|| tastiUniti) {
				sessioniGraficorbMenuItem.setSelected(true);
				this.setGraficoGiri(true);
			}
		} else {
			giriMapparbMenuItem.setSelected(true);
			this.setMappaGiri(false);
			if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7)
					|| tastiUniti) {
				giriGraficorbMenuItem.setSelected(true);
				this.setGraficoGiri(false);
			}
		}
	}

	public void setTastoOpzioniMappa(boolean attivo) {
		if (attivo)
			mappaOptionsB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
		else
			mappaOptionsB.setBackground(null);
	}

	// chiamato in altri casi in cui si modificano dati manualmente e
	// quindi non scatta la routine standard
	public void aggiornaCurveMappa() {
		mappaGPS.aggiornaTracciati();
	}

	public void centraMappa() {
		mappaGPS.centraMappa();
		mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
		mappaGPS.refresh();
	}

	public void aggiornaDatiPersonalizzati() {
		// Has an effect only while data are shown and the custom preset is chosen.
		if (this.cbDatiSuMappa.isSelected() && menuItemOpzione6.isSelected()) {
			mappaGPS.setVistaTrattini(false);
			mappaGPS.setVistaDatiSpeciali(true);
		}
	}

	public void apriSpecialDialog() {
		// Turns data-on-map on with the current preset before the dialog opens; the synchroniser
		// is handed to the dialog after setVisible returns.
		cbDatiSuMappa.setSelected(true);
		mostraSuMappaB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));

		this.configuraVistaSuMappa(getVistaSuMappaImpostata());
		if (menuItemOpzione6.isSelected())
			mappaGPS.setVistaDatiSpeciali(true);
		else
			mappaGPS.setVistaTrattini(true);

		// ora può partire il dialog
		SpecialPointDialog d = new SpecialPointDialog(this);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
		d.setMultisincro(multiSincro);
	}

	public DanasDataStructureConstants.ValueType getValueTypePersonalizzato(int canale) {
		// Boxes 1 to 5 map to stored ordinals; any other box number leaves index 0, the first
		// ValueType constant.
		int indice = 0;
		switch (canale) {
		case 1:
			indice = DanasPreferences.getPrefCanaleBox(1);
			break;
		case 2:
			indice = DanasPreferences.getPrefCanaleBox(2);
			break;
		case 3:
			indice = DanasPreferences.getPrefCanaleBox(3);
			break;
		case 4:
			indice = DanasPreferences.getPrefCanaleBox(4);
			break;
		case 5:
			indice = DanasPreferences.getPrefCanaleBox(5);
			break;
		}
		return DanasDataStructureConstants.ValueType.values()[indice];
	}

	public void caricaParametriPersonalizzati() {
		// The five custom boxes are loaded in order from the stored channels.
		mappaGPS.setParametroBox(getValueTypePersonalizzato(1), 1);
		mappaGPS.setParametroBox(getValueTypePersonalizzato(2), 2);
		mappaGPS.setParametroBox(getValueTypePersonalizzato(3), 3);
		mappaGPS.setParametroBox(getValueTypePersonalizzato(4), 4);
		mappaGPS.setParametroBox(getValueTypePersonalizzato(5), 5);
	}

	public void setMappaGiri(boolean sessioni) {
		// Sessions use display mode 1 with session colours; laps use mode 2 and highlight
		// mappaGiriSessioniB. Tracks are rebuilt before the repaint.
		mappaTabbed.setSelectedIndex(ContenitoreMappa.MAPPA);
		if (sessioni) {
			mappaGiriSessioniB.setBackground(null);
			mappaTabbed.setModoColore();
			mappaGPS.setModoVisualizzazione(1);
		} else {
			mappaGiriSessioniB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			mappaGPS.setModoVisualizzazione(2);
		}
		mappaGPS.aggiornaTracciati();
		mappaGPS.refresh();
	}

	public ContenitoreGrafico getContenitoreGrafico() {
		return graficoTabbed;
	}  



    // tasto: 1 selezione, 2-4 zoom, 5 mano, 6 spostamento rapido
    public void selezionaTastoGrafico(int tasto) {
        // Clears the chart tool highlights and the reference cursor on every call, then sets the
        // chart mode for the chosen tool.
        requestFocusInWindow();
        graficoSelectnodeB.setBackground(null);
        graficoMoveB.setBackground(null);
        fastMoveB.setBackground(null);
        graficoViewPB.setBackground(null);
        graficoViewMB.setBackground(null);
        graficoViewFB.setBackground(null);
        // Leaving cursor mode 7 stops the video from following the cursor and, unless the map
        // still shows the cursor, resets it to 0.
        if (graficoTabbed.getMode() == 7 && tasto != CURSORE_GRAFICO) {
            multiSincro.setAggiornaVideo(false);
            if (mappaGPS.getMode() != 7)
                multiSincro.setPosizioneCursore(0.0);

        }
        cursore2B.setBackground(null);
        cursore2Attivo = false;
        // The reference cursor is removed whatever tool is chosen; cursore2B turns it back on.
        graficoTabbed.addCursore2(false);

        switch (tasto) {
            case CURSORE_GRAFICO:
                // Already in cursor mode: only the highlight is restored.
                if (graficoTabbed.getMode() == 7) {
                    graficoSelectnodeB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
                } else {
                    // Entering cursor mode turns video updates back on and, when the map is in
                    // cursor mode, makes the map's lap/session radio match the chart's.
                    multiSincro.setAggiornaVideo(true);
                    if (mappaGPS.getMode() == 7) {
                        if (sessioniGraficorbMenuItem.isSelected()) {
                            if (giriMapparbMenuItem.isSelected()) {
                                sessioniMapparbMenuItem.setSelected(true);
                                setMappaGiri(true);
                            }
                        } else if (!giriMapparbMenuItem.isSelected()) {
                            giriMapparbMenuItem.setSelected(true);
                            setMappaGiri(false);
                        }
                    }
                    graficoTabbed.setMode(7);
                    graficoSelectnodeB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));

                }
                break;
            case ZOOM_IN_GRAFICO:
                // The XY dialog follows the zoom and move tools when it exists.
                if (dialogXY != null)
                    dialogXY.setMode(3);
                graficoTabbed.setMode(3);
                graficoViewPB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
                break;
            case ZOOM_OUT_GRAFICO:
                if (dialogXY != null)
                    dialogXY.setMode(4);
                graficoTabbed.setMode(4);
                graficoViewMB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
                break;
            case ZOOM_FINESTRA_GRAFICO:
                if (dialogXY != null)
                    dialogXY.setMode(2);
                graficoTabbed.setMode(2);
                graficoViewFB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
                break;

            case MUOVI_GRAFICO:
                if (dialogXY != null)
                    dialogXY.setMode(5);
                graficoTabbed.setMode(5);
                graficoMoveB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
                break;

            case TRASLA_GRAFICO:
                if (dialogXY != null)
                    dialogXY.setMode(8);
                graficoTabbed.setMode(8);
                fastMoveB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
                break;
            default:
                break;

        }
    }


    public boolean getVisualizzazioneGrafico(){
        return graficoTabbed.getModoVisualizzazione();
    }

    public boolean getModoSpazio() {
        return graficoTabbed.getModoSpazio();
    }

    public void mostraPopup(Component invoker, int x, int y) {
        graficoTabbed.mostraPopup(invoker, x + 10, y);
    }

    public int getLarghezzaGrafico() {
        return graficoTabbed.getWidth();
    }


    public boolean isGraficoSessioni() {
        return sessioniGraficorbMenuItem.isSelected();
    }

    public void setGraficoSessioni(boolean modSess) {
        if (modSess) {
            sessioniGraficorbMenuItem.setSelected(true);
            setGraficoGiri(true);
            if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7) || tastiUniti) {
                sessioniMapparbMenuItem.setSelected(true);
                setMappaGiri(true);
            }
        } else {
            giriGraficorbMenuItem.setSelected(true);
            setGraficoGiri(false);
            if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7) || tastiUniti) {
                giriMapparbMenuItem.setSelected(true);
                setMappaGiri(false);
            }

        }
    }

    public void setTastoOpzioniGrafico(boolean attivo) {
        if (attivo) {
            graficoOptionsB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
        } else {
            graficoOptionsB.setBackground(null);
        }
    }

    public Color getColoreCanale(DanasDataStructureConstants.ValueType canale) {
        // Null and SLIP are answered here with white; other channels take the chart's colours.
        if (canale == null) return Color.white;
        if (canale == DanasDataStructureConstants.ValueType.SLIP)
            return Color.white;

        return graficoTabbed.getColoreCanale(canale);
    }

    public String getNomeAsse(DanasDataStructureConstants.ValueType canale) {
        // Same split for axis names: a blank for null, "Slip" for SLIP, the chart's axis name
        // otherwise.
        if (canale == null) return " ";
        if (canale == DanasDataStructureConstants.ValueType.SLIP)
            return "Slip";

        return graficoTabbed.getNomeAsse(MeasuresUtil.getPositionType(canale));
    }

    public void traslaCurve() {
        // Split 0 means no alignment, and every lap's offset goes to 0. Otherwise laps are shifted
        // so that split k lines up with the default lap. With k=2, default splits of 30.0 and 25.0
        // give 55.0; a lap with 31.0 and 26.5 gives 57.5, so its offset is 55.0-57.5=-2.5.
        int split = DanasDataStructure.getInstance().getAllienamentoSPlit();
        if (split == 0) {
            for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions(); i++) {
                DanasSession sess = DanasDataStructure.getInstance().getSession(i);
                for (int g = 1; g <= sess.getNumberOfLaps(); g++) {
                    sess.getLap(g).setOffsetTempo(0.0);
                    sess.getLap(g).setTraslabile(false);
                }
            }
        } else {
            System.out.println("Allineamento su split:" + split);
            // Alignment needs a default lap; without one the method returns before any refresh.
            if (DanasDataStructure.getInstance().getDefaultLap() == null) return;
            double ritardoDefault = 0;
            for (int j = 1; j <= split; j++)
                ritardoDefault += DanasDataStructure.getInstance().getDefaultLap().getSplitTime(j);

            for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions(); i++) {
                DanasSession sess = DanasDataStructure.getInstance().getSession(i);
                for (int g = 1; g <= sess.getNumberOfLaps(); g++) {
                    // Laps with fewer than k splits keep their offset.
                    if (sess.getLap(g).getNSplit() >= split) {
                        double tempoTraslazione = 0;
                        for (int j = 1; j <= split; j++)
                            tempoTraslazione += sess.getLap(g).getSplitTime(j);
                        sess.getLap(g).setOffsetTempo(-tempoTraslazione + ritardoDefault);
                        sess.getLap(g).setTraslabile(false);
                    }
                }
            }
        }
        graficoTabbed.aggiornaCurve();
        System.out.println("Impostata traslazione su split:" + split);

        TableWindow.refreshAll();
    }

    public void bloccaCurve(boolean blocca) {
        // Locking turns off translation mode, zeroes the offsets of laps in selected sessions,
        // resets alignment to split 0 and clears the justify highlight. Unlocking selects the
        // default lap and keeps it fixed while the other laps may move.
        DanasDataStructure.getInstance().setModTraslazione(!blocca);
        if (blocca) {
            for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions(); i++) {
                DanasSession sess = DanasDataStructure.getInstance().getSession(i);
                if (sess.isSelected()) {
                    for (int g = 1; g <= sess.getNumberOfLaps(); g++) {
                        sess.getLap(g).setOffsetTempo(0.0);
                        sess.getLap(g).setTraslabile(false);
                    }
                }
            }
            DanasDataStructure.setAllienamentoSPlit(0);
            justifyB.setBackground(null);
            setTastoJustifySelezionato(false);
        } else {

            if (DanasDataStructure.getInstance().getDefaultLap() != null) {
                DanasDataStructure.getInstance().getDefaultLap().setSelected(true);
                DanasDataStructure.getInstance().getDefaultLap().setTraslabile(false);
            }
        }
        graficoTabbed.aggiornaCurve();
        System.out.println("refresh all table 8");
        TableWindow.refreshAll();
    }

    public boolean getCurveBloccate() {
        // Checked means unlocked, so the box's inverse is returned.
        return !cbBlocca.isSelected();
    }

    public void setBloccaCurve(boolean blocca) {
        // The box is inverted (checked means unlocked), and cbBlocca's ActionListener does not run
        // on setSelected, so bloccaCurve() is called directly to apply it.
        cbBlocca.setSelected(!blocca);
        bloccaCurve();
    }

    public void setGraficoGiri(boolean sessioni) {
        // true shows sessions, false laps. The comparison lap is cleared and the video reloaded
        // for the new view, and open histograms are redrawn.
        graficoTabbed.setModoVisualizzazione(sessioni);
        graficoTabbed.aggiornaCurve();
        graficoTabbed.fittaOrizzontale(true);
        DanasDataStructure.getInstance().setVideoCompareLap(null);
        aggiornaFileVideo();
        if (sessioni)
            graficoGiriSessioniB.setBackground(null);
        else
            graficoGiriSessioniB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));

        aggiornaCurveIstogrammi();
    }


    public void ricalcolaGrafici() {
        // Passes the current axis and layout so the chart rebuilds everything.
        graficoTabbed.ricalcolaTutto(spazioRbMenuItem.isSelected(), numeroGrafici);
    }

    public void aggiornaCurveGrafici() {
        graficoTabbed.aggiornaCurve();
    }

    public boolean getBloccaCurve() {
        return !cbBlocca.isSelected();
    }

    public void bloccaCurve() {
        // Applies cbBlocca: checked unlocks and shows the open padlock icon, clear locks and shows
        // the closed one.
        requestFocusInWindow();
        if (cbBlocca.isSelected()) {
            URL ImgUrl = getClass().getResource("/pix/decrypted.png");
            bloccaB.setIcon(new ImageIcon(ImgUrl));
            bloccaCurve(false);
        } else {
            URL ImgUrl = getClass().getResource("/pix/encrypted.png");
            bloccaB.setIcon(new ImageIcon(ImgUrl));
            bloccaCurve(true);
        }

    }

    public void controllaSpuntaCanaliSimulazioni() {
        graficoTabbed.controllaSpuntaCanaliSimulazioni();
    }

    public void setSelezioneAttiva(boolean attiva) {
        selezioneAttiva = attiva;
    }

    public boolean getSelezioneAttiva() {
        return selezioneAttiva;
    }

    public void aggiornaMassimiMinimi() {
        graficoTabbed.aggiornaValoriMinMax();
    }

    private void aggiornaNomiSetMath() {

        // Relabels sets 1 to 10 after a rename or delete; set 0 keeps its fixed label.
        menuItemMath1.setText(DanasPreferences.getNomeSetMath(1));
        menuItemMath2.setText(DanasPreferences.getNomeSetMath(2));
        menuItemMath3.setText(DanasPreferences.getNomeSetMath(3));
        menuItemMath4.setText(DanasPreferences.getNomeSetMath(4));
        menuItemMath5.setText(DanasPreferences.getNomeSetMath(5));
        menuItemMath6.setText(DanasPreferences.getNomeSetMath(6));
        menuItemMath7.setText(DanasPreferences.getNomeSetMath(7));
        menuItemMath8.setText(DanasPreferences.getNomeSetMath(8));
        menuItemMath9.setText(DanasPreferences.getNomeSetMath(9));
        menuItemMath10.setText(DanasPreferences.getNomeSetMath(10));
    }

    private int getSelectedSetMath() {
        // 0 is returned when no set is selected.
        if (menuItemMath0.isSelected()) return 0;
        if (menuItemMath1.isSelected()) return 1;
        if (menuItemMath2.isSelected()) return 2;
        if (menuItemMath3.isSelected()) return 3;
        if (menuItemMath4.isSelected()) return 4;
        if (menuItemMath5.isSelected()) return 5;
        if (menuItemMath6.isSelected()) return 6;
        if (menuItemMath7.isSelected()) return 7;
        if (menuItemMath8.isSelected()) return 8;
        if (menuItemMath9.isSelected()) return 9;
        if (menuItemMath10.isSelected()) return 10;
        return 0;
    }

    private int getSelectedSetIstogrammi() {
        // Same rule for histogram presets: 0 when none is selected.
        if (menuItemIsto0.isSelected()) return 0;
        if (menuItemIsto1.isSelected()) return 1;
        if (menuItemIsto2.isSelected()) return 2;
        if (menuItemIsto3.isSelected()) return 3;
        if (menuItemIsto4.isSelected()) return 4;
        if (menuItemIsto5.isSelected()) return 5;
        if (menuItemIsto6.isSelected()) return 6;
        if (menuItemIsto7.isSelected()) return 7;
        if (menuItemIsto8.isSelected()) return 8;
        if (menuItemIsto9.isSelected()) return 9;
        if (menuItemIsto10.isSelected()) return 10;
        return 0;
    }

    private void aggiornaNomiSetIstogrammi() {

        menuItemIsto0.setText(Language.string("Nessuno"));
        menuItemIsto1.setText(DanasPreferences.getNomeSetIstogrammi(1));
        menuItemIsto2.setText(DanasPreferences.getNomeSetIstogrammi(2));
        menuItemIsto3.setText(DanasPreferences.getNomeSetIstogrammi(3));
        menuItemIsto4.setText(DanasPreferences.getNomeSetIstogrammi(4));
        menuItemIsto5.setText(DanasPreferences.getNomeSetIstogrammi(5));
        menuItemIsto6.setText(DanasPreferences.getNomeSetIstogrammi(6));
        menuItemIsto7.setText(DanasPreferences.getNomeSetIstogrammi(7));
        menuItemIsto8.setText(DanasPreferences.getNomeSetIstogrammi(8));
        menuItemIsto9.setText(DanasPreferences.getNomeSetIstogrammi(9));
        menuItemIsto10.setText(DanasPreferences.getNomeSetIstogrammi(10));
    }

    private void aggiungiFinestraIstogramma() {
        // New windows are added to the list so that presets, mode saves and redraws reach them.
        IstogrammaDialog i = new IstogrammaDialog(this);
        i.setVisible(true);
        elencoIstogrammi.add(i);
    }

    public void chiudiTuttiIstogrammi() {
        // Windows are hidden, not disposed, and dropped from the list; indiciVisibili is not
        // touched.
        for (int i = 0; i < elencoIstogrammi.size(); i++) {
            if (elencoIstogrammi.get(i) != null)
                elencoIstogrammi.get(i).setVisible(false);
        }
        elencoIstogrammi.clear();
    }

    public void aggiornaCurveIstogrammi() {
        // Only visible histograms are redrawn.
        for (int i = 0; i < elencoIstogrammi.size(); i++) {
            if (elencoIstogrammi.get(i) != null) {
                if (elencoIstogrammi.get(i).isVisible())
                elencoIstogrammi.get(i).aggiornaCurve();
            }
        }

    }

    public void mostraIstogrammaSelezione(double start, double stop, boolean mostra) {
        // Applies the range to every listed histogram, visible or not; entries are not checked for
        // null here.
        for (int i = 0; i < elencoIstogrammi.size(); i++) {
            elencoIstogrammi.get(i).setSelezione(start, stop, mostra);
            elencoIstogrammi.get(i).aggiornaCurve();
        }
    }

    private String getStringaDescrittivaIstogrammi() {
        // Joins the descriptions of visible histograms, each followed by ';': two windows give
        // "A;B;", none gives the empty string.
        String s = "";
        for (int i = 0; i < elencoIstogrammi.size(); i++) {
            IstogrammaDialog d = elencoIstogrammi.get(i);
            if (d != null && d.isVisible()) {
                s += (d.getStringaDescrittiva()) + ";";

            }
        }
        System.out.println("isto:" + s);
        return s;
    }

    private void generaIstogrammi(String s) {
        // Closes all histograms, then opens one per ';' token. StringTokenizer skips empty tokens,
        // so a trailing ';' or an empty string adds nothing, and null only closes. An exception is
        // printed, and the windows opened so far stay.
        System.out.println("genero:" + s);
        try {
            chiudiTuttiIstogrammi();
            if (s == null) return;

            StringTokenizer st = new StringTokenizer(s, ";");
            while (st.hasMoreTokens()) {


                String t = st.nextToken();
                IstogrammaDialog d = new IstogrammaDialog(this);
                d.setVisible(true);
                elencoIstogrammi.add(d);
                d.importaStringaDescrittiva(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Errore genera istogrammi");
        }
    }

    public void aggiornaComboModo() {
        // Rebuilds the names of modes 1 to 20 and reselects modoAttuale. Filling and selecting
        // fire the combo's action event, so callers detach this frame as listener around the call.
        comboMode.removeAllItems();
        for (int i = 1; i < 21; i++)
            comboMode.addItem(DanasPreferences.getModoName(i));
        comboMode.setSelectedIndex(modoAttuale - 1);
    }

    public boolean isNomeModoEsistente(String nome) {
        // Compares against the 20 names in the combo.
        for (int i = 1; i < 21; i++) {
            // il modo i si trova all'indice i - 1 della combo
            if (nome.equals(comboMode.getItemAt(i - 1))) return true;
        }
        return false;
    }

    public int getModoAttuale() {
        return modoAttuale;
    }


    public void impostaModo(final int modo) {
        // Applies the stored options of mode modo to the axis and layout controls, the XY dialog,
        // gear simulation and math channels. It changes neither modoAttuale nor the chart's mode
        // layout; callers do that. A true TEMPO_SPAZIO option means the distance axis, as
        // salvaModo stores it.
        if (DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.TEMPO_SPAZIO, modo)) {
            oraB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
            tempoRbMenuItem.setSelected(false);
            spazioRbMenuItem.setSelected(true);
        } else {
            tempoRbMenuItem.setSelected(true);
            spazioRbMenuItem.setSelected(false);
            oraB.setBackground(null);
        }


        // SINGLE, DOUBLLE and MULTI are checked in that order; if more than one is set the last
        // wins, and if none is set the previous layout stays.
        if (DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.SINGLE, modo)) {
            singleRbMenuItem.setSelected(true);
            singleB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
            doubleB.setBackground(null);
            multiB.setBackground(null);
            numeroGrafici = 1;
        }
        if (DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.DOUBLLE, modo)) {
            doubleRbMenuItem.setSelected(true);
            doubleB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
            singleB.setBackground(null);
            multiB.setBackground(null);
            numeroGrafici = 2;
        }
        if (DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.MULTI, modo)) {
            multiRbMenuItem.setSelected(true);
            multiB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
            doubleB.setBackground(null);
            singleB.setBackground(null);
            numeroGrafici = 3;
        }


        // Deferred so the dialog opens after the current event. It reads modoAttuale when it runs,
        // which may differ from modo.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (DanasPreferences.getPrefXyVisibile(modoAttuale)) {
                    cbMenuXY.setSelected(true);
                    mostraDialogXy();
                    dialogXY.setModoVisibile(DanasPreferences.getPrefModoXy(modoAttuale));


                } else {
                    cbMenuXY.setSelected(false);
                    mostraDialogXy();
                }


            }
        });

        // Gear simulation and math channels follow the mode before the simulation ticks are
        // checked.
        DanasDataStructure.getInstance().setSimulazioneMarcieAttiva(DanasPreferences.getPreferenzaSimulazione(modo));
        aggiornaCanaliMatematici(false, false);
        controllaSpuntaCanaliSimulazioni();

        // aggiorno tutti i componenti
        requestFocusInWindow();
        if (isVisible())
            setVisible(true);
    }

	/**
	 * Salva settaggi in.
	 * 
	 * @param modo
	 *            the modo
	 */
	public void salvaModo(int modo) {
		// Writes the current axis, layout, math names, gear simulation, XY dialog, chart mode,
		// channel rows and histograms into mode modo. Saving is suspended meanwhile and done once
		// at the end.
		System.out.println("Modo=" + modo);

		DanasPreferences.abilitaSalvataggio(false);
		// Stores true for the distance axis.
		DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.TEMPO_SPAZIO, modo, !tempoRbMenuItem.isSelected());
		DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.SINGLE, modo, singleRbMenuItem.isSelected());
		DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.DOUBLLE, modo, doubleRbMenuItem.isSelected());
		DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.MULTI, modo, multiRbMenuItem.isSelected());


		DanasPreferences.setMathName(modo,1,ds.getMath1Name());
		DanasPreferences.setMathName(modo,2,ds.getMath2Name());
		DanasPreferences.setPreferenzaSimulazione(DanasDataStructure.getInstance().getSimulazioneMarcieAttiva(), modo);
		if (cbMenuXY.isSelected()) {
			DanasPreferences.setPrefXyVisibile(true, modo);
			// dialogXY exists whenever cbMenuXY is checked, because mostraDialogXy creates it when
			// the box is selected.
			DanasPreferences.setPrefModoXy(dialogXY.getModoVisibile(), modo);
		}
		else {
			DanasPreferences.setPrefXyVisibile(false, modo);
		}

		this.graficoTabbed.salvaModo(modo);

		// The combo is rebuilt with the listener detached, so a save does not start a mode switch.
		comboMode.removeActionListener(this);
		aggiornaComboModo();
		comboMode.addActionListener(this);

		for (int i = 0; i < MeasuresUtil.getNumeroCurve(); i++) {
			DanasPreferences.setPrefPosizioneCanale(i, MeasuresUtil.getIndiceRiga(i), modo);
		}
		// salvo canali istogramma
		DanasPreferences.setRiassuntoIstogrammi(modo, getStringaDescrittivaIstogrammi());

		// Saving is enabled again and the preferences written in one step.
		DanasPreferences.abilitaSalvataggio(true);
		DanasPreferences.salva();
	}

	public void caricaFile() {
		// Runs on the loader thread started by doApriSessioni. A monitor thread polls the parser's
		// percentage while FillDsFromFile blocks; afterwards the mode combo is enabled again.
		setVisible(true);
		setEnabled(false);
		ds.setPercentualeApertura(0);
		aperturaMonitorThread = new Thread() {
			public void run() {
				monitorApertura();
			}
		};
		// Daemon, so a monitor still polling does not keep the JVM alive.
		aperturaMonitorThread.setDaemon(true);
		aperturaMonitorThread.start();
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
		// Entry for a file that is already downloaded: no chooser and no settings file.
		sessioniIniziali = DanasDataStructure.getInstance().getNSessions();
		doApriSessioni(false, true, fileDownlaod);
	}

	/**
	 * Picks a data file, or takes fileDownlaod when downloadData is set, and checks for a settings
	 * file next to it. It then starts a conversion monitor and a loader thread, which disables
	 * notifications, runs the format converters, reads the file (through OpenSessionDialog when
	 * openAll is set) and ends with eseguiOperazioniPostApertura. The method returns before
	 * loading ends.
	 */
	public void doApriSessioni(boolean openAll, boolean downloadData, File fileDownlaod) {
		// The table dialog is shown for every open.
		if (!this.cbMenuItemTabella.isSelected()) {
			this.cbMenuItemTabella.setSelected(true);
		}
		// Il modo viene impostato solo alla prima apertura
		if (!modoImpostato) {
			// Applied only on the first open, with the current axis and layout.
			this.graficoTabbed.setModo(this.modoAttuale, spazioRbMenuItem.isSelected(), numeroGrafici);
			this.modoImpostato = true;
		}
		sessioniIniziali = 0;

		// Defaults for this open: settings are loaded unless no settings file turns up, and
		// settaggioEsterno becomes true only when one does.
		this.caricaSettings = true;
		this.settaggioEsterno = false;

		int res = 0;
		JFileChooser fileChooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Sessioni", "txt", "dat");
		fileChooser.setFileFilter(filter);
		File f = null;
		// The chooser starts in the last used folder.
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
				// The settings file name comes from getNomeSettaggi and is looked for in the
				// folder just used.
				fileSettaggi = new File(s + File.separator + this.getNomeSettaggi(f.getName()));
				System.out.println("file=" + (s + File.separator + this.getNomeSettaggi(f.getName())));
				try {
					f.setReadable(true);
				}
				catch (Exception ex) {
				}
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
				// Downloads never load a settings file and never go through the session chooser.
				this.caricaSettings = false;
				f = fileDownlaod;
				fileDaAprire = f;
				path = f.getAbsolutePath();
				openAll = false;
			}
			// Sessions already loaded; post-processing handles only the ones after this count.
			sessioniIniziali = DanasDataStructure.getInstance().getNSessions();
			try {
				// controllo se il file è Dasy6
				if (convertiDasy6.isFileDasy6(f.getAbsolutePath())) {
					// Conversion may change a file of this format, so the user can stop here; an
					// IOException during the check skips the question.
					int risposta = JOptionPane.showConfirmDialog(this, Language
							.string("ATTENZIONE: Se il file \u00e8 su chiavetta USB la conversione lo render\u00e0 illegibile alla Dasy6." + "Continuare?"), Language
							.string("Conferma"), JOptionPane.YES_NO_OPTION);
					if (risposta == JOptionPane.CLOSED_OPTION || risposta == JOptionPane.NO_OPTION) {
						return;
					}
				}
			}
			catch (IOException fnfe) {
			}

			// Reset before the monitor starts; the loader sets it once the conversions finish.
			this.conversioneFinita = false;

			// Not a daemon; it ends once conversioneFinita turns true.
			Thread monitor = new Thread() {
				public void run() {
					monitorConversione();
				}
			};
			monitor.start();
			// openAll: the loader lets the user choose sessions in OpenSessionDialog, which gets
			// the file and the parser.
			if (openAll) {
				setEnabled(false);
				apriFile = new Thread() {
					public void run() {
						// Notifications stay off until eseguiOperazioniPostApertura turns them
						// back on.
						DanasDataStructure.getInstance().disableNotifier();
						eseguoConversioni();

						conversioneFinita = true;
						dialogApertura = new OpenSessionDialog(MainFrame.this, fileDaAprire, dp);
						dialogApertura.setLocationRelativeTo(null);
						dialogApertura.setVisible(true);
						eseguiOperazioniPostApertura();

					}
				};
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
		// Printed when the threads start, not when loading ends.
		System.out.println("Fine caricamento dati");
	}

	private void eseguoConversioni() {
		// converto dasy6
		try {
			// Each converter is built on path, and its constructor does the work; an exception in
			// one is printed and the next one still runs.
			convertiDasy6 dasy6 = new convertiDasy6(path);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// converto chrome
		try {
			convertiChrome chrome = new convertiChrome(path);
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
		// Refreshes the tables and both viewers from the data store.
		System.out.println("refresh all table 7");
		TableWindow.refreshAll();
		SessionViewer.refreshAll();
		SessionViewerGiri.refreshAll();

	}

	public boolean calcolaVersoAttraversamenti(int numeroSessione, int mpsminimi) {
		// Fills in the crossing direction of the finish line (point 0) and of splits 1 to n when
		// stored as -1, using the session's track and the minimum speed mpsminimi. Returns true if
		// any direction could not be computed; those points keep -1.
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
				verso = ds.calcolaVersoAutomatico(y0, Mappa2D.geometricaToLongitudine(x0, y0), Mappa2D.dimensioneTraguardo, mpsminimi, numeroSessione);
				if (verso == -1) {
					versoNonCalcolabile = true;
				}
				// A failed computation stores -1 again, so the point stays unset.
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
				verso = ds.calcolaVersoAutomatico(y0, Mappa2D.geometricaToLongitudine(x0, y0), Mappa2D.dimensioneTraguardo, mpsminimi, numeroSessione);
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
		// Forwards to the chart, which redraws its math channels.
		graficoTabbed.aggiornaCanaliMatematici(mostraFinestrella, canaliMath);
		
	}

	/** 
	 * Controllo allarmi
	 */
	public void controllaAllarmi(int sessInizio, int sessFine, boolean selected) {
		// Runs on testAlarmThread. Scans sessions sessInizio to sessFine (only selected ones when
		// selected is true) for the water, battery and two configurable alarms; each condition
		// must hold for tempoAllarme. Progress goes to percentualeTest, and clearing
		// testAllarmiInCorso stops the scan.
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
		// Four channel slots: alarm 1 uses slots 1 and 2, alarm 2 uses slots 3 and 4.
		DanasDataStructureConstants.ValueType canale2=MeasuresUtil.getValueType(DanasPreferences.getPrefCanaleAllarme(1));
		DanasDataStructureConstants.ValueType canale3=MeasuresUtil.getValueType(DanasPreferences.getPrefCanaleAllarme(2));
		DanasDataStructureConstants.ValueType canale4=MeasuresUtil.getValueType(DanasPreferences.getPrefCanaleAllarme(3));
				
		// A slot is used only when its stored channel index is above 0.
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
		
		
		// true means both alarms must fire on the same sample for a failure.
		useBothAlarms=DanasPreferences.getPrefAndAllarmi();			
		
		// Direction 0 means the value must be above the threshold, any other value below it.
		if(DanasPreferences.getPrefVersoAllarme(0)==0)
			maggiore1=true; else maggiore1=false;
		if(DanasPreferences.getPrefVersoAllarme(1)==0)
			maggiore2=true; else maggiore2=false;
		if(DanasPreferences.getPrefVersoAllarme(2)==0)
			maggiore3=true; else maggiore3=false;
		if(DanasPreferences.getPrefVersoAllarme(3)==0)
			maggiore4=true; else maggiore4=false;
		// Minimum time, in telemetry time units, a condition must hold before its alarm fires.
		tempoAllarme=DanasPreferences.getTempoAllarme();	
		
		// AND mode needs both alarms tested; otherwise each alarm counts on its own.
		if(testAlarm1==false || testAlarm2==false)
			useBothAlarms=false;
		// Set here; monitorAllarmi clears it on cancel.
		testAllarmiInCorso=true;
		System.out.println("Fine caricamento preferenze:"+(System.currentTimeMillis()-inizio));

	
		//verifica numero di punti totali
		for (int i = sessInizio; i <= sessFine; i++) {
			// The total counts every sample of the included sessions, while the scan skips short
			// sessions, 20 samples per session and samples below the RPM limit, so the percentage
			// stays under 100 until it is forced at the end.
			sess = DanasDataStructure.getInstance().getSession(i);			
			if (sess.isSelected() || selected==false)
				numeroTotalePunti+=sess.getAllValueData().size();		
		}	
		System.out.println("Fine valutazione punti:"+(System.currentTimeMillis()-inizio));
		
		//per ogni sessione controlla i dati
		for (int i = sessInizio; i <= sessFine; i++) {
			// The duration timers restart for each session.
			allarmeWaterInCorso=false;
			tempoAllarmeWater=0;
			allarmeBatteryInCorso=false;
			tempoAllarmeBattery=0;
			allarme1InCorso=false;		
			tempoAllarme1=0;
			allarme2InCorso=false;		
			tempoAllarme2=0;	
			sess = DanasDataStructure.getInstance().getSession(i);
			
			// Sessions need at least 22 samples, since the scan skips 10 at each end; shorter ones are skipped.
			if(sess.getAllValueData().size()<22)
				continue;
			List<DanasValueData> elementi=sess.getAllValueData();			
			// Only selected sessions are scanned when selected is true.
			if (sess.isSelected() || selected==false){
				if (testAllarmiInCorso==false ){
					break;
				}
				
				//per ogni dato verifica gli allarmi
				for (int index = 10; index < elementi.size()-10 && testAllarmiInCorso; index++) {				
					DanasValueData val=elementi.get(index);
					if(MeasuresUtil.GenericDataConverter(val.getRPM(), DanasDataStructureConstants.ValueType.RPM,i)<1000){		//RPM < 1000 e quindi la moto è ferma
						continue;
					}
					
					//allarme acqua
					if (testWater){
						// Example with tempoAllarme 2.0: water first above the limit at 100.0
						// starts the timer, and a sample at 102.0 still above raises the alarm.
						// Any sample at or below the limit resets the timer.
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
						// Battery uses the same timing with the opposite test on MULTI3.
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
						parziale2=true;
						if(validCHallarm1){
							valore1=sess.getDato(canale1, index);
							if(maggiore1){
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
					
					if(alarm1Temp==true && alarm2Temp==true){
						allarmeCombinato=true;
					}
					numeroPuntiEsaminati+=1;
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
		testAlarmThread=null;
		testAllarmiInCorso=false;
	}
	
	/** 
	 * Precalcolo canali matematici
	 */
	public void precalcola(int sessInizio, int sessFine) {
		System.out.println("Inizio precalcolo canali matematici");
		precalcoloInCorso=true;
		// Ten math channels per session. An empty range gives 0, forced to 1 so the percentage
		// division cannot divide by zero.
		int calcolitotali=(sessFine-sessInizio+1)*10;
		if(calcolitotali==0)
			calcolitotali=1;
		DanasSession sess;
		int calcoliAttuali=0;	

		//per ogni sessione fai i calcoli
		for (int i = sessInizio; i <= sessFine; i++) {
			sess = DanasDataStructure.getInstance().getSession(i);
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
		percentualePrecalcolo=100;
		precalcoloThread=null;
		precalcoloInCorso=false;
	}
	
	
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
		percentualePrecalcolo=0;	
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
		setEnabled(false); 
		if(mappaGPS.esisteTraguardo()){
			PuntoTraguardo p=mappaGPS.getPuntoTraguardo(0);
			double x0=p.getX();
			double y0=p.getY();
			long verso=p.getVerso();
				
			DanasDataStructure.getInstance().calcolaGiri(y0, 
					Mappa2D.geometricaToLongitudine(x0,y0), 
					Mappa2D.dimensioneTraguardo, verso, startingSession);
		}
		else {
			// The laps stay, so their splits are cleared before they are computed again.
			for(int j=startingSession+1;j<=DanasDataStructure.getInstance().getNSessions();j++)
				for(DanasLap l:DanasDataStructure.getInstance().getSession(j).getLaps())
					l.removeAllSplit();
		}
		int numeroSplit=mappaGPS.getNSplit();	
		for(int i=1;i<=numeroSplit;i++){
			PuntoTraguardo p=mappaGPS.getPuntoTraguardo(i);
			double x0=p.getX();
			double y0=p.getY();
			long verso=p.getVerso();
				
			DanasDataStructure.getInstance().calcolaSplit(y0, 
					Mappa2D.geometricaToLongitudine(x0,y0), 
					Mappa2D.dimensioneTraguardo, verso, startingSession);
		}	
		if(DanasDataStructure.getInstance().getAllienamentoSPlit() != 0){
			traslaCurve();
		}
		setEnabled(true);
	}
	
	public void setAbilitaCalcoloSplit(boolean abilita) {
		cbMenuDisabilitaSplit.setSelected(abilita);
		
	}

	
	/** 
	 * Recupera nome settaggi da quello giri
	 */
	public String getNomeSettaggi(String nomeFile) {
		String lastToken="data";
		String nome="nome";
		String data="data";
		String data1="data";
		StringTokenizer st = new StringTokenizer(nomeFile, "_");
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
		return nome+"_Settaggi_"+data+"Danas.cfg";
	}	
	
	/** 
	 * aggiorna la tabella dei tempi
	 */
	public void aggiornaTabellaTempi() {
		System.out.println("refresh all table "+10);
		TableWindow.refreshAll();		
	}
	
	public void showOffsetDialog(){
		OffsetDialog d= new OffsetDialog(this);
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
		if (confronto )
			d.setVideoConfronto(true);
		d.setLocationRelativeTo(null);
		d.setVisible(true);
	}
	
	private void mostraDialogXy() {

		if (cbMenuXY.isSelected()) {
			if (dialogXY == null) {
				dialogXY = new GraficoXYDialog(this);
				dialogXY.addWindowListener(this);
				dialogXY.setSize(DanasPreferences.getlLarghezzaXY(),DanasPreferences.getAltezzaXY());
				dialogXY.setLocation(DanasPreferences.getPosizioneXXY(),DanasPreferences.getPosizioneYXY());
				dialogXY.setVisible(true);
				dialogXY.aggiornaNomi();
				dialogXY.setSincronizzazione(true);
				dialogXY.caricaPreferenze(0);
				dialogXY.aggiornaCurve();
			} else {
				dialogXY.setSize(DanasPreferences.getlLarghezzaXY(),DanasPreferences.getAltezzaXY());
				dialogXY.setLocation(DanasPreferences.getPosizioneXXY(),DanasPreferences.getPosizioneYXY());
				dialogXY.setVisible(true);
				dialogXY.setSincronizzazione(true);
				dialogXY.aggiornaNomi();
				dialogXY.caricaPreferenze(0);
				dialogXY.aggiornaCurve();
			}
			dialogXY.setMode(graficoTabbed.getMode());
		} else {
			if (dialogXY!=null) {
				dialogXY.setVisible(false);
				dialogXY.setSincronizzazione(false);
			}
		}
	}
	
	public void showTPMSDialog() {
		JDialog f1 = new JDialog(this, Language.string("ATTENZIONE!"));
		URL ImgUrl = getClass().getResource(
				"/pix/icon_warning.png");
		JButton imgB = new JButton(new ImageIcon(ImgUrl));
		JPanel panel = new JPanel( );
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel("      "));
		panel.add(new JLabel(new ImageIcon(ImgUrl)));
		panel.add(new JLabel("      "));
		panel.add(new JLabel("<html>"+Language.string("Il sistema sta verificando le porte COM disponibili")+".<br>"+Language.string("L'operazione potrebbe richiedere qualche minuto")+"<br></html>"));
		panel.add(new JLabel("      "));
		JPanel pannelloCentrale = new JPanel();
		pannelloCentrale.setLayout(new BoxLayout(pannelloCentrale,BoxLayout.Y_AXIS));
		f1.setContentPane(pannelloCentrale);
		pannelloCentrale.add(new JLabel("    "));
		pannelloCentrale.add(panel);
		pannelloCentrale.add(new JLabel("    "));
		JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setIndeterminate(true);
		progressBar.setMaximumSize(new Dimension(330, 40));
		pannelloCentrale.add(progressBar);
		pannelloCentrale.add(new JLabel("    "));
		f1.pack();
		// Centra il dialog
		f1.setLocationRelativeTo(null);
		f1.setVisible(true);
		f1.setResizable(false);
		
		String[] portNames = SerialConnection.getAvailablePorts().toArray(
				new String[0]);
		f1.dispose();
		
		if (portNames.length == 0) {
			JOptionPane.showMessageDialog(this,Language.string("Nessuna porta disponibile"),
					Language.string("Errore"), JOptionPane.ERROR_MESSAGE);
			
		} else {
			TPMSDialog tpmsD = new TPMSDialog(this, portNames);
			// Centra il dialog
			tpmsD.setLocationRelativeTo(null);
			tpmsD.setVisible(true);
		}

	}
	
	
	public void showComDialog() {
		chosenPortName = null;
		JDialog f1 = new JDialog(this, Language.string("ATTENZIONE!"));
		URL ImgUrl = getClass().getResource(
				"/pix/icon_warning.png");
		JButton imgB = new JButton(new ImageIcon(ImgUrl));
		JPanel panel = new JPanel( );
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel("      "));
		panel.add(new JLabel(new ImageIcon(ImgUrl)));
		panel.add(new JLabel("      "));
		panel.add(new JLabel("<html>"+Language.string("Il sistema sta verificando le porte COM disponibili")+".<br>"+Language.string("L'operazione potrebbe richiedere qualche minuto")+"<br></html>"));
		panel.add(new JLabel("      "));
		JPanel pannelloCentrale = new JPanel();
		pannelloCentrale.setLayout(new BoxLayout(pannelloCentrale,BoxLayout.Y_AXIS));
		f1.setContentPane(pannelloCentrale);
		pannelloCentrale.add(new JLabel("    "));
		pannelloCentrale.add(panel);
		pannelloCentrale.add(new JLabel("    "));
		JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setIndeterminate(true);
		progressBar.setMaximumSize(new Dimension(330, 40));
		pannelloCentrale.add(progressBar);
		pannelloCentrale.add(new JLabel("    "));
		f1.pack();
		// Centra il dialog
		f1.setLocationRelativeTo(null);
		f1.setVisible(true);
		f1.setResizable(false);
		
		String[] portNames = SerialConnection.getAvailablePorts().toArray(
				new String[0]);
		f1.dispose();
		JOptionPane.showMessageDialog(this,Language.string(" Se si sta usando uncollegamento USB o USB/Seriale controllare che i driver siano stati installati "),Language.string("ATTENZIONE"),JOptionPane.INFORMATION_MESSAGE);
		if (portNames.length == 0) {
			JOptionPane.showMessageDialog(this,Language.string("Nessuna porta disponibile"),
					Language.string("Errore"), JOptionPane.ERROR_MESSAGE);
			
		} else {
			COMDialog comD = new COMDialog(this, portNames);
			// Centra il dialog
			comD.setLocationRelativeTo(null);
			comD.setVisible(true);
		}

	}

	public void richiediFuoco() {
		setVisible(true);
		
		
		this.requestFocusInWindow();
		SwingUtilities.invokeLater(
			    new Runnable() {
			        public void run() {
						setVisible(true);
						graficoTabbed.requestFocusInWindow();
			        }
			    }
			);
		
	}

	public void abilitaNascondi(boolean abilita) {
		cbNascondiFinestre.setEnabled(abilita);
	}

	public void chiudiFinestre() {
		if (channelsDialog != null) {
			channelsDialog.dispose();
		}
		
		frameMappa.setVisible(false);
		frameTabella.setVisible(false);
		
		Point p = graficoTabbed.getPosizioneInfo();
		if (p!=null) {
			DanasPreferences.setPosizioneInfoSX(graficoTabbed.getPosizioneInfo().x);
			DanasPreferences.setPosizioneInfoSY(graficoTabbed.getPosizioneInfo().y);
			graficoTabbed.mostraDialogInfo(this,false);
			
		}
		
		p = graficoTabbed.getPosizioneStat();
		if (p!=null) {
			DanasPreferences.setPosizioneStatX(graficoTabbed.getPosizioneStat().x);
			DanasPreferences.setPosizioneStatY(graficoTabbed.getPosizioneStat().y);
			graficoTabbed.mostraDialogStat(this, false);

		}
		if (infoDialogMain!=null) {
			if (!mostraInfoSplit) {
				infoDialogMain.setVisible(false);
			}
		}
		if (frameVideo!=null) {
			frameVideo.setVisible(false);
		}
		if (frameVideoCompare!=null) {
			if(frameVideoCompare.isVisible()) {
				frameVideoCompare.setVisible(false);
			}
		}
		if (dialogXY!=null) {
			dialogXY.setVisible(false);
		}
		indiciVisibili.clear();
		for (int i = 0 ; i<elencoIstogrammi.size() ; i++) {
			if (elencoIstogrammi.get(i)!=null) {
				if( elencoIstogrammi.get(i).isVisible() ) {
					elencoIstogrammi.get(i).setVisible(false);
					indiciVisibili.add(i);
				}
			}
		}
		cbMenuItemMappa.setEnabled(false);
		cbMenuItemTabella.setEnabled(false);
		cbMenuItemInfoSelezionati.setEnabled(false);
		cbMenuItemStatistiche.setEnabled(false);
		cbMenuItemInfo.setEnabled(false);
		cbMenuItemVideo.setEnabled(false);
		cbMenuItemVideoCompare.setEnabled(false);
		cbMenuXY.setEnabled(false);
		channelsItem.setEnabled(false);
		menuIstogrammi.setEnabled(false);
		cbMenuStechio.setEnabled(false);
		
	}

	public void riapriFinestre() {
		cbMenuItemMappa.setEnabled(true);
		cbMenuItemTabella.setEnabled(true);
		cbMenuItemInfoSelezionati.setEnabled(true);
		cbMenuItemStatistiche.setEnabled(true);
		cbMenuItemInfo.setEnabled(true);
		cbMenuItemVideo.setEnabled(true);
		cbMenuItemVideoCompare.setEnabled(true);
		cbMenuXY.setEnabled(true);
		channelsItem.setEnabled(true);
		menuIstogrammi.setEnabled(true);
		cbMenuStechio.setEnabled(true);
		
		if (cbMenuItemMappa.isSelected()) {
			frameMappa.setVisible(true);
		}
		if (cbMenuItemTabella.isSelected()) {
						frameTabella.setVisible(true);
		}
		if (cbMenuItemInfoSelezionati.isSelected()) {
			graficoTabbed.mostraDialogInfo(this, true);
			graficoTabbed.setPosizioneInfo(DanasPreferences.getPosizioneInfoSX(),DanasPreferences.getPosizioneInfoSY());
			graficoTabbed.aggiornaCanaliInfo();
		}
		if (cbMenuItemStatistiche.isSelected()) {
			graficoTabbed.mostraDialogStat(this, true);
			graficoTabbed.aggiornaCanaliStat();
			graficoTabbed.aggiornaStat();
			graficoTabbed.setPosizioneStat(DanasPreferences.getPosizioneStatX(),DanasPreferences.getPosizioneStatY());
			
		}
		if (cbMenuItemInfo.isSelected()) {
			if (!mostraInfoSplit) {
				infoDialogMain.setVisible(true);
			}
		}
		if (cbMenuItemVideo.isSelected()) {
			frameVideo.setVisible(true);
		}
		if (cbMenuItemVideoCompare.isSelected()) {
			frameVideoCompare.setVisible(true);
		}
		if (cbMenuXY.isSelected()) {
			dialogXY.setVisible(true);
		}

		for (int i = 0 ; i<indiciVisibili.size() && indiciVisibili.get(i)<elencoIstogrammi.size() ; i++) {
			if (elencoIstogrammi.get(indiciVisibili.get(i))!=null) {
				elencoIstogrammi.get(indiciVisibili.get(i)).setVisible(true);
			}
		}
		
	}

	public void setChannelDialogEditable(boolean editable) {
		if (channelsDialog!=null) {
			channelsDialog.setEditable(editable);
			if (editable) {
				graficoTabbed.refreshAll();
			}
		}
	}

	public void mostraChannelsDialog() {
		if (channelsDialog == null) {
			channelsDialog = new ChannelsDialog(this);
		}
		if (!channelsDialog.isVisible()) {
			
			channelsDialog.rimuoviTutto();

			for (int i = 0; i <MeasuresUtil.getNumeroCurve(); i++) {
				channelsDialog.addRiga(graficoTabbed.getRowChannels(i),false);
			}
			channelsDialog.refresh();
			
			
			
			if ((DanasPreferences.getLarghezzaChannels()==0)||(DanasPreferences.getLunghezzaChannels()==0)) {
				channelsDialog.setSize(new Dimension(220, getHeight()));
			} else {
				channelsDialog.setSize(new Dimension(DanasPreferences.getLarghezzaChannels(),DanasPreferences.getLunghezzaChannels()));
				channelsDialog.setLocation(DanasPreferences.getPosizioneChannelsX(),DanasPreferences.getPosizioneChannelsY());
			};
			channelsDialog.setVisible(true);
			setVisible(true);
		} else {
			DanasPreferences.setPosizioneChannelsX(channelsDialog.getLocationOnScreen().x);
			DanasPreferences.setPosizioneChannelsY(channelsDialog.getLocationOnScreen().y);
			DanasPreferences.setLarghezzaChannels(channelsDialog.getWidth());
			DanasPreferences.setLunghezzaChannels(channelsDialog.getHeight());
			channelsDialog.setVisible(false);
			setVisible(true);
		}
	}

	public void ricalcolaChannelsDialog() {
		if (channelsDialog!=null) {
			channelsDialog.rimuoviTutto();
	
			for (int i = 0; i <MeasuresUtil.getNumeroCurve(); i++) {
				channelsDialog.addRiga(graficoTabbed.getRowChannels(i),false);
			}
			channelsDialog.refresh();
			if ((DanasPreferences.getLarghezzaChannels()==0)||(DanasPreferences.getLunghezzaChannels()==0)) {
				channelsDialog.setSize(new Dimension(220, getHeight()));
			} else {
				channelsDialog.setSize(new Dimension(DanasPreferences.getLarghezzaChannels(),DanasPreferences.getLunghezzaChannels()));
				channelsDialog.setLocation(DanasPreferences.getPosizioneChannelsX(),DanasPreferences.getPosizioneChannelsY());
			};
		}
	}

	public void setWifiChiusa() {
		wifiDialog = null;
		cbMenuWifi.setSelected(false);
		cbNascondiWifi.setSelected(false);
		cbNascondiWifi.setEnabled(false);
		
	}

    public void setTPMSChiusa() {
        tpmsDialog = null;
        cbTPMS.setSelected(false);
        cbNascondiTPMS.setSelected(false);
        cbNascondiTPMS.setEnabled(false);

    }
    
	
	public void setStechioChiusa() {
		cbMenuStechio.setSelected(false);
	}
	
	public void setXYChiusa() {
		cbMenuXY.setSelected(false);
	}	


	public boolean isWifiOpen() {
		if (wifiDialog==null) {
			return false;
		}
		return true;
	}
	public WifiDialog getWifiDialog() {
		return wifiDialog;
	}
	
	public void chiusaInfoDialog() {
		cbMenuItemInfoSelezionati.setSelected(false);
	}

	public void chiusaStatDialog() {
		cbMenuItemStatistiche.setSelected(false);
	}

	public void chiusaInfoNewDialog() {
		cbMenuItemInfo.setSelected(false);
		cbInfoFuori.setEnabled(cbMenuItemInfo.isSelected());
		graficoTabbed.rimuoviPuntiInfo();
		graficoTabbed.refreshGrafici();
		DanasDataStructure.getInstance().setMostraPuntiInfo(false);
	}



	public void inserisciInfo(Component comp) {
		if (!infoNelloSplit) {
			infoNelloSplit = true;
			info = new JInternalFrame(Language.string("Info dati [n]"),
					false, 
					true, 
					false, 
					true); 
			info.add(comp);
			info.addInternalFrameListener(this);

			info.setBorder(BorderFactory.createEmptyBorder());
			info.setVisible(true);
			splitPaneInfo.add(info,JSplitPane.RIGHT);
			splitPaneInfo.setDividerLocation(splitPaneInfo.getWidth()-300);
			try {
				info.setMaximum(true);
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
			info.pack();		
		}
	}
	

	public void rimuoviInfo(Container cont) {
		if (infoNelloSplit) {
			System.out.println("rimuovo info");
			infoNelloSplit = false;
			splitPaneInfo.remove(info);
			infoDialogMain.setContentPane(cont);
			infoDialogMain.addWindowListener(this);

			try {
				info.setClosed(true);
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}

		}
	}

	public void setInfoSelezionateAttive(boolean attive) {
		selezioneAttiva = attive;
		if (!attive) {
			mostraIstogrammaSelezione(0,0,false);
		}
		if (!DanasPreferences.getPrefAutoInfo()) {
			return;
		}
		if ((!attive)&&(cbMenuItemInfoSelezionati.isSelected())) {
			return;
		}
		if (attive) {
			graficoTabbed.mostraDialogInfo(this,true);
			graficoTabbed.setPosizioneInfo(DanasPreferences.getPosizioneInfoSX(),DanasPreferences.getPosizioneInfoSY());
			graficoTabbed.aggiornaCanaliInfo();
		} else {
			Point p = graficoTabbed.getPosizioneInfo();
			if (p!=null) {
				DanasPreferences.setPosizioneInfoSX(graficoTabbed.getPosizioneInfo().x);
				DanasPreferences.setPosizioneInfoSY(graficoTabbed.getPosizioneInfo().y);
				graficoTabbed.mostraDialogInfo(this,false);
			} else {
				return;
			}
		}
	}
	

	public void setInfoAttive(boolean attive) {
		cbMenuItemInfo.setSelected(attive);
	}

	public boolean getInfoAttive() {
		return cbMenuItemInfo.isSelected();
	}

	public void doDownload() {
		chosenPortName  = DanasPreferences.getPrefCom();
		try {
			DownloadDialog d = new DownloadDialog(this, chosenPortName);
			// Centra il dialog
			d.setLocationRelativeTo(null);
			d.setVisible(true);
			if (d.isDataDownloaded()) {
				if (d.isSavedOnFile()) {
					// vuoi caricare l'appena scaricato?

					int risposta1 = JOptionPane.showConfirmDialog(this,
							Language.string("Vuoi caricare i nuovi dati?"), Language.string("Info"),
							JOptionPane.YES_NO_OPTION);
					if (risposta1 == JOptionPane.CLOSED_OPTION
							|| risposta1 == JOptionPane.NO_OPTION) {
						return;
					}

				}
				sessioniIniziali = DanasDataStructure.getInstance().getNSessions();
				doApriSessioni(false, true, new File(d.getFileName()));

			}
		} catch (UnknownPortException e1) {
			JOptionPane.showMessageDialog(this,Language.string("Porta seriale inesistente o non selezionata!"), Language.string("ATTENZIONE"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	
	public void doConfiguraMini() {
		chosenPortName  = DanasPreferences.getPrefCom();
		try {
			CircuitDialog d = new CircuitDialog(this,chosenPortName);
		// Centra il dialog
			d.setLocationRelativeTo(null);
			d.setVisible(true);
		} catch (UnknownPortException e1) {
			JOptionPane.showMessageDialog(this,Language.string("Porta seriale inesistente o non selezionata!"), Language.string("ATTENZIONE"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void doConfiguraDasyX() {
		chosenPortName  = DanasPreferences.getPrefCom();
		try {
			CircuitDialogDasyX d = new CircuitDialogDasyX(this,chosenPortName);
		// Centra il dialog
			d.setLocationRelativeTo(null);
			d.setVisible(true);
			
		} catch (UnknownPortException e1) {
			JOptionPane.showMessageDialog(this,Language.string("Porta seriale inesistente o non selezionata!"), Language.string("ATTENZIONE"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void doConfiguraChrome() {
		ChromeCircuitDialog d = new ChromeCircuitDialog(this);
		// Centra il dialog
			d.setLocationRelativeTo(null);
			d.setVisible(true);

	}

	public void doConfiguraDae() {
		chosenPortName  = DanasPreferences.getPrefCom();
		try {
			DaeDialog d = new DaeDialog(this,chosenPortName);
		// Centra il dialog
			d.setLocationRelativeTo(null);
			d.setVisible(true);
			
		} catch (UnknownPortException e1) {
			JOptionPane.showMessageDialog(this,Language.string("Porta seriale inesistente o non selezionata!"), Language.string("ATTENZIONE"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

    
    
        
    public void doConfiguraDasy() {
        chosenPortName=DanasPreferences.getPrefCom();
         try {
           OnLineDialog d = new OnLineDialog(this,chosenPortName);
           d.setLocationRelativeTo(null);
           d.setVisible(true);
            } catch (IOException e1){JOptionPane.showMessageDialog(MainFrame.this,Language.string("Porta seriale inesistente o non selezionata!."),Language.string("ATTENZIONE"),JOptionPane.ERROR_MESSAGE);}
          }                                          
    public void doLista() {
     CircuitSplitDialog d=new CircuitSplitDialog(this);
     d.setLocationRelativeTo(null);
        d.setVisible(true);
       }

    public void doGiriManuale() {
     TraguardiManualiDialog d= new TraguardiManualiDialog(this);
     d.setLocationRelativeTo(null);
        d.setVisible(true);
        d.setMultisincro(multiSincro);
       }

    public void doDds() {
        CurvaCurvaDialog d= new CurvaCurvaDialog(this);
        d.setLocationRelativeTo(null);
        d.setVisible(true);
        d.setMultisincro(multiSincro);
        
    }
    
    public void doSettingChrome() {
        ChromeSettingsDialog d = new ChromeSettingsDialog(this);
        d.setLocationRelativeTo(null);
        d.setVisible(true);
    }

 public void doCaricaCircuito() {
     SceltaCircuitoDialog d=new SceltaCircuitoDialog(this,mappaGPS);
        d.setLocationRelativeTo(null);
        mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
        d.setVisible(true);
    }

    public void doSalvaCircuito() {
        Circuit circuito=mappaGPS.esportaTraguardi();
        SalvaCircuitoDialog d=new SalvaCircuitoDialog(this,circuito);
        mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
        d.setLocationRelativeTo(null);
        d.setVisible(true);
           } 
    
    public void doImpostaSettaggi() {
       
        SettingsDialog d = new SettingsDialog(this);
                d.setLocationRelativeTo(null);
                d.setVisible(true);
       
    }

    public void apriModificaSettaggi(File f) {
        
       
       SettingsDialog d = new SettingsDialog(this);
       d.setLocationRelativeTo(null);
       // Per "Default" si caricano i settaggi da "./defaultSettings.cfg"
       if (f.getName().equals("Default")) {
           d.caricaSettaggi(new File("./defaultSettings.cfg"));
       } else
        d.caricaSettaggi(f);
        d.setVisible(true);
    }

   
    
    public void doCalibrazione() {
        DanasCalibration dc = new DanasCalibration(this);
        dc.showDialog();
       
    }

    public void doSettaggiDasy4() {
        SettingsDasy4 sett=new SettingsDasy4(this);
        sett.setLocationRelativeTo(null);
        sett.setVisible(true);
    }
    public void doSettaggiDasy6() {
        SettingsDasy6 sett=new SettingsDasy6(this);
        sett.setLocationRelativeTo(null);
        sett.setVisible(true);
    }

    public void doSettaggiDasyX() {
       SettingsDasyX sett=new SettingsDasyX(this);
       sett.setLocationRelativeTo(null);
       sett.setVisible(true);
	}
    
    public int doRimuoviTutto() {
    int risposta1 = JOptionPane.showConfirmDialog (this,Language.string("Rimuovere tutte le sessioni?"),Language.string("Conferma"),JOptionPane.YES_NO_OPTION);
    if (risposta1==JOptionPane.CLOSED_OPTION || risposta1==JOptionPane.NO_OPTION) return 0;
    ds.removeAllSessions(); 
    System.out.println("refresh all table 5");
    TableWindow.refreshAll();
   
    SessionViewer.refreshAll();
      return 1;
    }
   
    public void doCancellaSelezionate() {
      int risposta1 = JOptionPane.showConfirmDialog (this,Language.string("Rimuovere le sessioni selezionate?"),Language.string("Conferma"),JOptionPane.YES_NO_OPTION);
    if (risposta1==JOptionPane.CLOSED_OPTION || risposta1==JOptionPane.NO_OPTION) return ;
    Vector<Integer> elencoSessioniSelezionate=new Vector<>();
    Integer defaultId=ds.getDefaultSession().getSessionID();
    Integer defaultLapId=ds.getDefaultLap()!=null ? ds.getDefaultLap().getSession().getSessionID() : null;
    DanasDataStructure.getInstance().disableNotifier();
         for(int i=1;i<=ds.getNSessions();i++) {if (ds.getSession(i).isSelected())elencoSessioniSelezionate.add(i);}
         ds.removeSession(elencoSessioniSelezionate);
    //Se cancellata quella di default
         if(elencoSessioniSelezionate.contains(defaultId)) ds.setDefaultSession(ds.getSession(1));
    //Se cancellato il default lap
         if(defaultLapId!=null && elencoSessioniSelezionate.contains(defaultLapId)){
         ds.setDefaultLapNull();
         ds.aggiornaDefaultLap();}
    DanasDataStructure.getInstance().enableNotifier();
    System.out.println("refresh all table 6");
    TableWindow.refreshAll();
    SessionViewer.refreshAll();
        SessionViewerGiri.refreshAll();
        DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.REMOVE_SESSION);
    return ;
    }
    
    public void doSalvaTutto() {
        File f;
        String nome;
        FileDialog fd = new FileDialog(this, Language.string("Salva sessioni"), FileDialog.SAVE);
        fd.setFile("*.dat");
        fd.setVisible(true);
        if (fd.getFile() == null)return;
        nome=fd.getFile();
        if(!nome.endsWith(".dat")) nome += ".dat";
        
         f = new File(fd.getDirectory(), nome);
            if (!f.isAbsolute()) {
                f = new File(f.getAbsolutePath());
            }
            
            if (!f.exists() && f.getParentFile().exists() && f.getParentFile().isDirectory() && f.getParentFile().canWrite()) {
              try {f.createNewFile();}catch (IOException e){e.printStackTrace();}
            } else {
                if (f.exists() && !f.canWrite()) {
                  JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
           
            salvataggioCompletato = false;
            fileSalvataggio = f;
            salvataggioMonitorThread = new Thread() {

                @Override
                public void run() {
                    monitorSalvataggio();
                }
            };
            salvataggioMonitorThread.setDaemon(true);
            salvataggioMonitorThread.start();
            salvataggioThread = new Thread() {

                @Override
                public void run() {
                    
                    ds.saveDataStructure(fileSalvataggio,false);
                    salvataggioCompletato = true;
                    System.out.println("salavataggio completato");
                    salvataggioThread = null;
                }
            };
            salvataggioThread.setDaemon(true);
            salvataggioThread.start();
       
    }

    public void importaModo() {
        JFileChooser fileChooser = new JFileChooser();
       
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Modo", "xml");
        fileChooser.setFileFilter(filter);
        int res = fileChooser.showOpenDialog(null);
        DanasPreferences.setPrefDirectory("openSessioni",fileChooser.getCurrentDirectory().toString());
        if (res == JFileChooser.APPROVE_OPTION) {
            File f = fileChooser.getSelectedFile();
            try {
                f.setReadable(true);
            } catch (Exception ex) {
            }
            res=JOptionPane.showConfirmDialog(null, Language.string("Il modo attuale verrà sovrascritto (ricaricarlo al termine). Proseguire?") , Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);
           if(res==JOptionPane.CLOSED_OPTION || res==JOptionPane.NO_OPTION)return;
           if(!DanasPreferences.importaModo(modoAttuale,f)){
               JOptionPane.showMessageDialog(null,Language.string("Impossibile leggere il file"), Language.string("ATTENZIONE"),JOptionPane.ERROR_MESSAGE);
               return;
           }
           JOptionPane.showMessageDialog(null,Language.string("Modo importato"), Language.string("Info"),JOptionPane.INFORMATION_MESSAGE);
           comboMode.setSelectedIndex(comboMode.getSelectedIndex());
        }
    }

    //ESPORTA MODO
    public void esportaModo() {
        File f;
        FileDialog fd = new FileDialog(this, Language.string("Esporta modo"), FileDialog.SAVE);
        fd.setFile("*.xml");
        fd.setVisible(true);
        if (fd.getFile() == null) return;
         f = new File(fd.getDirectory(), fd.getFile());
            if (!f.isAbsolute()) {
                f = new File(f.getAbsolutePath());
            }
            if (!f.exists() && f.getParentFile().exists() && f.getParentFile().isDirectory() && f.getParentFile().canWrite()) {
              try {
                    f.createNewFile();
                } catch (IOException exx) {
                    exx.printStackTrace();
                }
            } else {
                if (f.exists() && !f.canWrite()) {
                  JOptionPane.showMessageDialog(null, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
                   return;
                }
                }
        if (!DanasPreferences.esportaModo(modoAttuale,f)) {
            JOptionPane.showMessageDialog(null, Language.string("Impossibile scrivere il file"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(null,Language.string("Modo esportato"), Language.string("Info"),JOptionPane.INFORMATION_MESSAGE);
    }
      
    public void esportaPref() {
        File f;
        FileDialog fd = new FileDialog(this, Language.string("Esporta preferenze"), FileDialog.SAVE);
        fd.setFile("*.xml");
        fd.setVisible(true);
        if (fd.getFile() == null) return;
         f = new File(fd.getDirectory(), fd.getFile());
            if (!f.isAbsolute()) {
                f = new File(f.getAbsolutePath());
            }
            if (!f.exists() && f.getParentFile().exists() && f.getParentFile().isDirectory() && f.getParentFile().canWrite()) {
              try {
                    f.createNewFile();
                } catch (IOException exx) {
                    exx.printStackTrace();
                }
            } else {
                if (f.exists() && !f.canWrite()) {
                  JOptionPane.showMessageDialog(null, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
                   return;
                }
                }
        if (!DanasPreferences.esporta(f)) {
            JOptionPane.showMessageDialog(null, Language.string("Impossibile scrivere il file"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(null,Language.string("Preferenze esportate"), Language.string("Info"),JOptionPane.INFORMATION_MESSAGE);
    }
   
    
    public void doSalvaSelezionate() {
        File f;
        String nome;
        FileDialog fd = new FileDialog(this, Language.string("Salva sessioni"), FileDialog.SAVE);
        fd.setFile("*.dat");
        fd.setVisible(true);
        if (fd.getFile() == null)return;
        nome=fd.getFile();
        if(!nome.endsWith(".dat")) nome += ".dat";
        
         f = new File(fd.getDirectory(), nome);
            if (!f.isAbsolute()) {
                f = new File(f.getAbsolutePath());
            }
            if (!f.exists() && f.getParentFile().exists() && f.getParentFile().isDirectory() && f.getParentFile().canWrite()) {
              try {f.createNewFile();}catch (IOException e){e.printStackTrace();}
            } else {
                if (f.exists() && !f.canWrite()) {
                  JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
           
            salvataggioCompletato = false;
            fileSalvataggio = f;
            salvataggioMonitorThread = new Thread() {

                @Override
                public void run() {
                    monitorSalvataggio();
                }
            };
            salvataggioMonitorThread.setDaemon(true);
            salvataggioMonitorThread.start();
            salvataggioThread = new Thread() {

                @Override
                public void run() {
                    
                    ds.saveDataStructure(fileSalvataggio,true);
                    salvataggioCompletato = true;
                    System.out.println("salavataggio completato");
                    salvataggioThread = null;
                }
            };
            salvataggioThread.setDaemon(true);
            salvataggioThread.start();
       
    }
    
    public void doSalvaGiro() {
        File f;
        String nome;
        FileDialog fd = new FileDialog(this, Language.string("Salva giro default"), FileDialog.SAVE);
        fd.setFile("*.dat");
        fd.setVisible(true);
        if (fd.getFile() == null)return;
        nome=fd.getFile();
        if(!nome.endsWith(".dat")) nome += ".dat";
        
         f = new File(fd.getDirectory(), nome);
            if (!f.isAbsolute()) {
                f = new File(f.getAbsolutePath());
            }
            if (!f.exists() && f.getParentFile().exists() && f.getParentFile().isDirectory() && f.getParentFile().canWrite()) {
              try {f.createNewFile();}catch (IOException e){e.printStackTrace();}
            } else {
                if (f.exists() && !f.canWrite()) {
                  JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
           
            salvataggioCompletato = false;
            fileSalvataggio = f;
            salvataggioMonitorThread = new Thread() {

                @Override
                public void run() {
                    monitorSalvataggio();
                }
            };
            salvataggioMonitorThread.setDaemon(true);
            salvataggioMonitorThread.start();
            salvataggioThread = new Thread() {

                @Override
                public void run() {
                    
                    ds.saveDataDefaultLap(fileSalvataggio);
                    salvataggioCompletato = true;
                    System.out.println("salavataggio giro completato");
                    salvataggioThread = null;
                }
            };
            salvataggioThread.setDaemon(true);
            salvataggioThread.start();
       
    }
    public void doEsporta() {
        
        DanasExportDialog d = new DanasExportDialog(this);
        d.setLocationRelativeTo(null);
        d.setVisible(true);
    }

    public void doCOM() {
        sceltaPortaThread = new Thread() {

            @Override
            public void run() {
                showComDialog();

            }
        };
        sceltaPortaThread.start();
    }

    public void doTPMS() {
        tpmsThread = new Thread() {

            @Override
            public void run() {
                showTPMSDialog();
            }
        };
        tpmsThread.start();
    }

    public void doMostraHelp() {
    HelpDialog d=this.new HelpDialog(this);
       d.setAlwaysOnTop(true);
       d.setLocationRelativeTo(null);
       d.setVisible(true);
    }

    public void doCaricaVideo() {
        if (frameVideo != null)frameVideo.apriVideo();
    }

    public void doStartVideo() {
        if (frameVideo != null)frameVideo.playVideo();
    }

    public void doPausaVideo() {
        if (frameVideo != null) frameVideo.pausaVideo();
    }

    public void doStopVideo() {
        if (frameVideo != null) frameVideo.stopVideo();
    }

    public void doFullVideo() {

        if (frameVideo != null) frameVideo.setZoom("full");
    }

  

    public void doAggiornaFirmware() {
        firmUpDialog = new FirmwareUpLoader2(this);
        firmUpDialog.setLocationRelativeTo(this);
        if (!firmUpDialog.getErroreFile()) {
            firmUpDialog.setVisible(true);
        }
    }
 private void monitorApertura() {
        ProgressMonitor mon = new ProgressMonitor(this, Language.string("Loading..."), "", 0, 100);
        while (!mon.isCanceled() && (ds.getPercentualeApertura() < 99)) {
            percentualeTest = ds.getPercentualeApertura();
            mon.setProgress(percentualeTest);
            mon.setNote(Language.string("Completato: ") + percentualeTest +"%     ");
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
        if (mon.isCanceled()) {
            DanasParserTask.terminate = true;
        } else {mon.setProgress(100);}
        aperturaMonitorThread=null;
    }
    private void monitorConversione() {
            JDialog dlg = new JDialog(this,Language.string("ATTENZIONE!"));
            JPanel panel=new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JLabel("      "));
        panel.add(new JLabel("      "));
        panel.add(new JLabel("<html>"+Language.string("Il sistema sta convertendo i dati..")+".<br>"+Language.string("L'operazione potrebbe richiedere qualche minuto")+"<br></html>"));
        panel.add(new JLabel("      "));
            JPanel pannelloCentrale=new JPanel();
            pannelloCentrale.setLayout(new BoxLayout(pannelloCentrale, BoxLayout.Y_AXIS));
        dlg.setContentPane(pannelloCentrale);
        pannelloCentrale.add(new JLabel("    "));
        pannelloCentrale.add(panel);
        pannelloCentrale.add(new JLabel("    "));
        JProgressBar progressBar=new  JProgressBar(JProgressBar.HORIZONTAL,0, 100);
        progressBar.setIndeterminate(true);
            progressBar.setMaximumSize(new Dimension(330,40));
            pannelloCentrale.add(progressBar);
            pannelloCentrale.add(new JLabel("    "));

            dlg.pack();
            dlg.setLocationRelativeTo(null);
            dlg.setAlwaysOnTop(true);
            dlg.setVisible(true);
            dlg.setResizable(false);
            while(!conversioneFinita){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
           
        
        dlg.dispose();
    }
    private void monitorAllarmi() {
        this.setEnabled(false);
        ProgressMonitor mon = new ProgressMonitor(this, Language.string("Analisi allarmi in corso"), "", 0, 100);
        while (!mon.isCanceled() && (percentualeTest < 99)) {
            mon.setProgress(percentualeTest);
            mon.setNote(Language.string("Completato: ") + percentualeTest+"%");
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
        if (mon.isCanceled()) {
            testAllarmiInCorso=false;
            System.out.println("Premuto annulla monitor allarmi");
            JOptionPane.showMessageDialog(this, Language.string("Test allarmi annullato"), "Allarmi", JOptionPane.INFORMATION_MESSAGE);
        } else {mon.setProgress(100);}
        this.setEnabled(true);
        this.requestFocusInWindow();
        allarmiMonitorThread=null;
    }

    
    private void monitorSalvataggio() {
        this.setEnabled(false);
        JDialog dlg = new JDialog(DanasDataStructure.getInstance().getMainFrame(), "Progress Dialog", false);
        JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 500);
        progressBar.setIndeterminate(true);
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1));
        panel.add(new JLabel(Language.string("Salvataggio in corso..")));
        panel.add(progressBar);
        dlg.add(panel, BorderLayout.PAGE_START);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
        dlg.setLocationRelativeTo(null);
        dlg.setSize(300, 75);
        dlg.setVisible(true);
        while (!salvataggioCompletato) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }
        }
        dlg.setVisible(false);
        this.setEnabled(true);
        this.requestFocusInWindow();
        
        salvataggioMonitorThread= null;
    }
    private void monitorPrecalcolo() {
        this.setEnabled(false);
        ProgressMonitor mon = new ProgressMonitor(this, Language.string(" Precalcolo canali matematici in corso.. "), "", 0, 100);
        while (!mon.isCanceled() && (percentualePrecalcolo < 99)) {
            mon.setProgress(percentualePrecalcolo);
            mon.setNote(Language.string("Completato: ") + percentualePrecalcolo+"%");
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
        if (mon.isCanceled()) {
            precalcoloInCorso=false;
            System.out.println("Premuto annulla monitor precalcola");
            JOptionPane.showMessageDialog(this, Language.string("Precalcolo annullato"), "Allarmi", JOptionPane.INFORMATION_MESSAGE);
        } else {mon.setProgress(100);}
        this.setEnabled(true);
        this.requestFocusInWindow();
        precalcoloMonitorThread= null;
    }

	public void actionPerformed(ActionEvent e) {

		if (e.getSource().equals(nextMenuItem))
			tabellaDati.nextPremuto();

		if (e.getSource().equals(nuovoIstogramma))
			aggiungiFinestraIstogramma();

		if (e.getSource().equals(menuItemIsto0) || e.getSource().equals(menuItemIsto1) || e.getSource().equals(menuItemIsto2)
				|| e.getSource().equals(menuItemIsto3) || e.getSource().equals(menuItemIsto4)
				|| e.getSource().equals(menuItemIsto5) || e.getSource().equals(menuItemIsto6)
				|| e.getSource().equals(menuItemIsto7) || e.getSource().equals(menuItemIsto8)
				|| e.getSource().equals(menuItemIsto9) || e.getSource().equals(menuItemIsto10)) {
			String s = DanasPreferences.getIstogrammiPreconfigurati(getSelectedSetIstogrammi());
			generaIstogrammi(s);
			if (getSelectedSetIstogrammi() == 0) {
				salvaIstogrammi.setEnabled(false);
				eliminaIstogrammi.setEnabled(false);
			} else {
				salvaIstogrammi.setEnabled(true);
				eliminaIstogrammi.setEnabled(true);
			}
		}

		if (e.getSource().equals(menuItemMath0) || e.getSource().equals(menuItemMath1) || e.getSource().equals(menuItemMath2)
				|| e.getSource().equals(menuItemMath3) || e.getSource().equals(menuItemMath4)
				|| e.getSource().equals(menuItemMath5) || e.getSource().equals(menuItemMath6)
				|| e.getSource().equals(menuItemMath7) || e.getSource().equals(menuItemMath8)
				|| e.getSource().equals(menuItemMath9) || e.getSource().equals(menuItemMath10)) {

			if (getSelectedSetMath() == 0) {
				copiaMath.setEnabled(false);
				rinominaMath.setEnabled(false);
				eliminaMath.setEnabled(false);
			} else {
				copiaMath.setEnabled(true);
				eliminaMath.setEnabled(true);
				rinominaMath.setEnabled(true);
			}
			DanasPreferences.setConfigurazioneMathCorrente(getSelectedSetMath());
			aggiornaCanaliMatematici(true, true);
			DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.NEW_SETTINGS);
		}

		if (e.getSource().equals(menuItemScroll0))
			DanasPreferences.setPrefScroll(menuItemScroll0.isSelected());
		if (e.getSource().equals(menuItemScroll1))
			DanasPreferences.setPrefScroll(!menuItemScroll1.isSelected());

		if (e.getSource().equals(graficoOptionsB)) {
			if (tabPrincipale.getSelectedIndex() != 0)
				return;
			if (graficoTabbed.getSelectedIndex() == 0) {
				graficoTabbed.setSelectedIndex(1);
				graficoOptionsB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				opzioniGraficoMenuItem.setSelected(true);
			} else {
				graficoTabbed.setSelectedIndex(0);
				graficoOptionsB.setBackground(null);
				graficoMenuItem.setSelected(true);
			}
		}
		if (e.getSource().equals(tabellaB))
			if (!cbMenuItemTabella.isSelected()) {
				tabellaB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				cbMenuItemTabella.setSelected(true);
			} else {
				tabellaB.setBackground(null);
				cbMenuItemTabella.setSelected(false);
			}
		if (e.getSource().equals(graficoSettingsB))
			mostraChannelsDialog();

		if (e.getSource().equals(mappaOptionsB)) {
			if (tabPrincipale.getSelectedIndex() != 0)
				return;
			if (mappaTabbed.getSelectedIndex() == ContenitoreMappa.MAPPA) {
				setOpacityMappa(false);
				mappaTabbed.setSelectedIndex(1);
				mappaOptionsB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				opzioniMappaMenuItem.setSelected(true);
				System.out.println("mappa opzioni");
			} else {
				mappaTabbed.setSelectedIndex(ContenitoreMappa.MAPPA);
				mappaOptionsB.setBackground(null);
				mappaMenuItem.setSelected(true);
				ripristinaOpacita();
			}
		}
		if (e.getSource().equals(graficoMenuItem))
			graficoTabbed.setSelectedIndex(0);
		if (e.getSource().equals(opzioniGraficoMenuItem)) {
			if (tabPrincipale.getSelectedIndex() == 0) {
				graficoTabbed.setSelectedIndex(1);
			} else {
				graficoMenuItem.setSelected(true);
			}
		}
		if (e.getSource().equals(mappaMenuItem)) {
			mappaTabbed.setSelectedIndex(ContenitoreMappa.MAPPA);
			ripristinaOpacita();
		}

		if (e.getSource().equals(opzioniMappaMenuItem)) {
			if (tabPrincipale.getSelectedIndex() == 0) {
				setOpacityMappa(false);
				mappaTabbed.setSelectedIndex(1);
			} else {
				mappaMenuItem.setSelected(true);
			}
		}
		if (e.getSource().equals(principaleMenuItem))
			tabPrincipale.setSelectedIndex(0);
		if (e.getSource().equals(sessioniAnalisysMenuItem))
			tabPrincipale.setSelectedIndex(1);
		if (e.getSource().equals(lapAnalisysMenuItem))
			tabPrincipale.setSelectedIndex(2);

		if (e.getSource().equals(importaMath)) {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setFileFilter(new FileNameExtensionFilter("Configurazione", "xml"));

			int res = fileChooser.showOpenDialog(null);
			if (res == JFileChooser.APPROVE_OPTION) {
				File f = fileChooser.getSelectedFile();
				try {
					f.setReadable(true);
				} catch (Exception e1) {
				}
				try {
					FileInputStream fis = new FileInputStream(f);
					Properties properties = new Properties();

					try {
						properties.loadFromXML(fis);
					} catch (InvalidPropertiesFormatException e1) {
						throw e1;
					} catch (FileNotFoundException e1) {
						System.out.println("File di importazione propriet\u00e0 non esiste");
						throw e1;
					} catch (IOException e1) {
						e1.printStackTrace();
						throw e1;
					}

					// Keys run from funzione0/nomeFunzione0 to funzione9/nomeFunzione9, the same
					// ten pairs esportaMath writes. Formulas and names go into the current set.
					for (int i = 0; i < 10; i++) {
						DanasPreferences.setFormulaMath(i, properties.getProperty("funzione" + i));
						DanasPreferences.setNomeMath(i, properties.getProperty("nomeFunzione" + i));
					}
					fis.close();
					aggiornaCanaliMatematici(true, true);
					DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.NEW_SETTINGS);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(null, Language.string("Impossibile leggere il file"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
					return;
				} catch (IOException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(null, Language.string("Impossibile leggere il file"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				JOptionPane.showMessageDialog(null, Language.string("Configurazione importata"), Language.string("Info"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		}

		if (e.getSource().equals(esportaMath)) {
			FileDialog fd = new FileDialog(this, Language.string("Esporta configurazione Math"), FileDialog.SAVE);
			fd.setFile("*.xml");

			fd.setVisible(true);
			if (fd.getFile() == null)
				return;
			File f = new File(fd.getDirectory(), fd.getFile());
			if (!f.isAbsolute()) {
				f = new File(f.getAbsolutePath());
			}
			if (!f.exists() && f.getParentFile().exists() && f.getParentFile().isDirectory() && f.getParentFile().canWrite()) {
				;
			} else if (!f.exists()) {
			} else if (f.canWrite()) {
			} else {
				JOptionPane.showMessageDialog(null, Language.string("Nome del file o percorso non valido"),
						Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			String propertiesFilePath = f.getAbsolutePath();
			Properties properties = new Properties();

			for (int i = 0; i < 10; i++) {
				properties.setProperty("funzione" + i, DanasPreferences.getFormulaMath(i, false));
				properties.setProperty("nomeFunzione" + i, DanasPreferences.getNomeMath(i, false));
			}
			String commentText = "Program parameters";
			try {
				properties.storeToXML(new FileOutputStream(propertiesFilePath), commentText);
			} catch (FileNotFoundException e1) {
				JOptionPane.showMessageDialog(null, Language.string("Impossibile scrivere il file"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
				return;
			} catch (IOException e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(null, Language.string("Impossibile scrivere il file"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			JOptionPane.showMessageDialog(null, Language.string("Configurazione esportata"), Language.string("Info"),
					JOptionPane.INFORMATION_MESSAGE);
		}

		if (e.getSource().equals(copiaMath)) {
			for (int i = 0; i < 10; i++) {
				DanasPreferences.setFunzioneMath(getSelectedSetMath(), DanasPreferences.getFormulaMath(i, true), i);
				DanasPreferences.setNomeMath(i, DanasPreferences.getNomeMath(i, true));
			}
			aggiornaCanaliMatematici(true, true);
			DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.NEW_SETTINGS);
			JOptionPane.showMessageDialog(null, Language.string("Configurazione copiata nel settaggio corrente"), Language.string("Info"),
					JOptionPane.INFORMATION_MESSAGE);
		}

		if (e.getSource().equals(rinominaMath)) {
			setNomeDialog d = new setNomeDialog(this);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
			String nome = d.getNome();
			if (nome == null)
				return;
			DanasPreferences.setNomeSetMath(getSelectedSetMath(), nome);
			aggiornaNomiSetMath();
		}

		if (e.getSource().equals(eliminaMath)) {
			int res = JOptionPane.showConfirmDialog(this, Language.string("Eliminare la configurazione corrente. Conferma?"),
					Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);

			if (res == JOptionPane.CLOSED_OPTION || res == JOptionPane.NO_OPTION)
				return;
			for (int i = 0; i < 10; i++) {
				DanasPreferences.setFunzioneMath(getSelectedSetMath(), "0", i);
				DanasPreferences.setNomeMath(i, "Math" + (i + 1));
			}
			DanasPreferences.setNomeSetMath(getSelectedSetMath(), "-----");
			aggiornaNomiSetMath();
			aggiornaCanaliMatematici(true, true);
			DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.NEW_SETTINGS);
		}

		if (e.getSource().equals(salvaIstogrammi)) {
			setNomeDialog d = new setNomeDialog(this);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
			String nome = d.getNome();
			if (nome == null)
				return;
			DanasPreferences.setNomeSetIstogrammi(getSelectedSetIstogrammi(), nome);
			String s = getStringaDescrittivaIstogrammi();
			DanasPreferences.setIstogrammiPreconfigurati(getSelectedSetIstogrammi(), s);
			aggiornaNomiSetIstogrammi();
		}
		if (e.getSource().equals(eliminaIstogrammi)) {
			int res = JOptionPane.showConfirmDialog(this, Language.string("Eliminare la configurazione corrente. Conferma?"),
					Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);

			if (res == JOptionPane.CLOSED_OPTION || res == JOptionPane.NO_OPTION)
				return;
			chiudiTuttiIstogrammi();
			DanasPreferences.setIstogrammiPreconfigurati(getSelectedSetIstogrammi(), "");
			DanasPreferences.setNomeSetIstogrammi(getSelectedSetIstogrammi(), "-----");
			aggiornaNomiSetIstogrammi();
		}
		if (e.getSource().equals(chiudiIstogrammi))
			chiudiTuttiIstogrammi();

		if (e.getSource().equals(channelsItem))
			mostraChannelsDialog();

		if (e.getSource().equals(salvaModoItem)) {
			ModoNomeDialog d = new ModoNomeDialog(this);
			d.setNome((String) comboMode.getSelectedItem());
			d.setLocationRelativeTo(null);
			d.setVisible(true);
			if (d.getNome() != null) {
				DanasPreferences.setModoName(modoAttuale, d.getNome());
				salvaModo(modoAttuale);
			}
		}
		if (e.getSource().equals(rinominaModoItem)) {
			ModoNomeDialog d = new ModoNomeDialog(this);
			d.setNome((String) comboMode.getSelectedItem());
			d.setLocationRelativeTo(null);
			d.setVisible(true);
			if (d.getNome() != null) {
				DanasPreferences.setModoName(modoAttuale, d.getNome());
				comboMode.removeActionListener(this);
				aggiornaComboModo();
				comboMode.addActionListener(this);
			}
		}
		if (e.getSource().equals(duplicaModoItem)) {
			CopiaModoDialog d = new CopiaModoDialog(this);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
			if (d.getIndex() != -1) {
				salvaModo(d.getIndex() + 1);
			}
		}
		if (e.getSource().equals(esportaModoItem))
			esportaModo();
		if (e.getSource().equals(importaModoItem)) {
			importaModo();
		}
		if (e.getSource().equals(azzeraPosizioniItem)) {
			int res = JOptionPane.showConfirmDialog(null,
					Language.string("Tutte e posizioni verranno azzerate.Danas verr\u00e0 chiuso. Proseguire?"),
					Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);
			if (res == JOptionPane.CLOSED_OPTION || res == JOptionPane.NO_OPTION)
				return;
			azzeraPosizioni();
			System.exit(0);
		}

		if (e.getSource().equals(applyAlarmItem))
			eseguiTestAllarmi(1, DanasDataStructure.getInstance().getNSessions(), true);

		if (e.getSource().equals(configureAlarmItem)) {
			AllarmiDialog d = new AllarmiDialog(this);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
		}

		if (e.getSource().equals(nomeMenuItem)) {
			InserisciNomeDanas d = new InserisciNomeDanas(this);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
		}

		if (e.getSource().equals(impostaOpacita)) {
			SlideOpacitaDialog d = new SlideOpacitaDialog(this);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
		}

		if (e.getSource().equals(aggiornamentoMenuItem))
			Internet.gestisciAggiornamentoSoftware(false);

		if (e.getSource().equals(aggiornamentoAutoMenuItem)) {
			DanasPreferences.setVerificaAutomatica(aggiornamentoAutoMenuItem.isSelected());
		}

		if (e.getSource().equals(precalcolaMathItem)) {
			DanasPreferences.setPrecalcola(precalcolaMathItem.isSelected());
		}

		if (e.getSource().equals(comboMode)) {
			if (comboMode.getSelectedIndex() == -1)
				return;
			modoAttuale = comboMode.getSelectedIndex() + 1;
			System.out.println("Modo selezioanto=" + modoAttuale);
			tempoTest = System.currentTimeMillis();
			// The mode switch runs in a later event, so frameAttesa is already visible while it works;
			// the runnable hides it at the end. The runnable reads modoAttuale when it runs, not
			// when it is queued.
			frameAttesa.setVisible(true);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					DanasPreferences.aggiornaFiltri(modoAttuale);
					impostaModo(modoAttuale);
					generaIstogrammi(DanasPreferences.getRiassuntoIstogrammi(modoAttuale));
					graficoTabbed.setModo(modoAttuale, spazioRbMenuItem.isSelected(), numeroGrafici);
					frameAttesa.setVisible(false);
				}
			});
		}

		if (e.getSource().equals(menuItemOpzione1)) {
			configuraVistaSuMappa(1);
			if (cbDatiSuMappa.isSelected()) {
				mappaGPS.setVistaDatiSpeciali(false);
				mappaGPS.setVistaTrattini(true);
			}
			DanasPreferences.setPreferenzaTipoDati(1);
		}
		if (e.getSource().equals(menuItemOpzione2)) {
			configuraVistaSuMappa(2);
			if (cbDatiSuMappa.isSelected()) {
				mappaGPS.setVistaDatiSpeciali(false);
				mappaGPS.setVistaTrattini(true);
			}
			DanasPreferences.setPreferenzaTipoDati(2);
		}
		if (e.getSource().equals(menuItemOpzione3)) {
			configuraVistaSuMappa(3);
			if (cbDatiSuMappa.isSelected()) {
				mappaGPS.setVistaDatiSpeciali(false);
				mappaGPS.setVistaTrattini(true);
			}
			DanasPreferences.setPreferenzaTipoDati(3);
		}
		if (e.getSource().equals(menuItemOpzione4)) {
			configuraVistaSuMappa(4);
			if (cbDatiSuMappa.isSelected()) {
				mappaGPS.setVistaDatiSpeciali(false);
				mappaGPS.setVistaTrattini(true);
			}
			DanasPreferences.setPreferenzaTipoDati(4);
		}
		if (e.getSource().equals(menuItemOpzione5)) {
			configuraVistaSuMappa(5);
			if (cbDatiSuMappa.isSelected()) {
				mappaGPS.setVistaDatiSpeciali(false);
				mappaGPS.setVistaTrattini(true);
			}
			DanasPreferences.setPreferenzaTipoDati(5);
		}

		if (e.getSource().equals(menuItemOpzione6)) {
			configuraVistaSuMappa(6);
			if (cbDatiSuMappa.isSelected()) {
				mappaGPS.setVistaTrattini(false);
				mappaGPS.setVistaDatiSpeciali(true);
			}
			DanasPreferences.setPreferenzaTipoDati(6);
		}

		if (e.getSource().equals(menuItem0)) {
			DanasPreferences.setRuotaMappa(0);
			mappaGPS.ruotaMappa(0);
			mappaGPS.refresh();
		}

		if (e.getSource().equals(menuItem90)) {
			DanasPreferences.setRuotaMappa(90);
			mappaGPS.ruotaMappa(90);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(menuItem180)) {
			DanasPreferences.setRuotaMappa(180);
			mappaGPS.ruotaMappa(180);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(menuItem270)) {
			DanasPreferences.setRuotaMappa(270);
			mappaGPS.ruotaMappa(-90);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(openB))
			doApriSessioni(false, false, null);
		if (e.getSource().equals(saveB))
			doSalvaTutto();
		if (e.getSource().equals(mappaSelectnodeB)) {
			selezionaTastoMappa(CURSORE_MAPPA);
			selezionaTastoGrafico(CURSORE_GRAFICO);
		}
		if (e.getSource().equals(mappaFinishB))
			selezionaTastoMappa(TRAGUARDO);
		if (e.getSource().equals(mappaSplitInB))
			selezionaTastoMappa(SPLIT_PIU);
		if (e.getSource().equals(mappaSplitOutB))
			selezionaTastoMappa(SPLIT_MENO);
		if (e.getSource().equals(mappaMoveB)) {
			selezionaTastoMappa(MUOVI_MAPPA);
			selezionaTastoGrafico(MUOVI_GRAFICO);
		}
		if (e.getSource().equals(mappaViewPB)) {
			selezionaTastoMappa(ZOOM_IN_MAPPA);
			selezionaTastoGrafico(ZOOM_IN_GRAFICO);
		}
		if (e.getSource().equals(mappaViewMB)) {
			selezionaTastoMappa(ZOOM_OUT_MAPPA);
			selezionaTastoGrafico(ZOOM_OUT_GRAFICO);
		}
		if (e.getSource().equals(mappaViewFB)) {
			selezionaTastoMappa(ZOOM_FINESTRA_MAPPA);
			selezionaTastoGrafico(ZOOM_FINESTRA_GRAFICO);
		}
		if (e.getSource().equals(mappaFitAllB)) {
			mappaGPS.centraMappa();
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(graficoSelectnodeB)) {
			selezionaTastoGrafico(CURSORE_GRAFICO);
			selezionaTastoMappa(CURSORE_MAPPA);
		}
		if (e.getSource().equals(graficoMoveB))
			selezionaTastoGrafico(MUOVI_GRAFICO);
		if (e.getSource().equals(fastMoveB))
			selezionaTastoGrafico(TRASLA_GRAFICO);
		if (e.getSource().equals(fitOrizB))
			graficoTabbed.fittaAsseOrizzontale();
		if (e.getSource().equals(graficoViewPB))
			selezionaTastoGrafico(ZOOM_IN_GRAFICO);
		if (e.getSource().equals(graficoViewMB))
			selezionaTastoGrafico(ZOOM_OUT_GRAFICO);
		if (e.getSource().equals(graficoViewFB))
			selezionaTastoGrafico(ZOOM_FINESTRA_GRAFICO);
		if (e.getSource().equals(graficoFitAllB))
			graficoTabbed.fitta();

		if (e.getSource().equals(oraB)) {
			if (spazioRbMenuItem.isSelected()) {
				tempoRbMenuItem.setSelected(true);
				oraB.setBackground(null);
				graficoTabbed.setModoSpazio(false);
			} else {
				graficoTabbed.setModoSpazio(true);
				spazioRbMenuItem.setSelected(true);
				oraB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			}
		}

		if (e.getSource().equals(graficoGiriSessioniB))
			if (giriGraficorbMenuItem.isSelected()) {
				sessioniGraficorbMenuItem.setSelected(true);
				setGraficoGiri(true);
				if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7)
						|| tastiUniti) {
					sessioniMapparbMenuItem.setSelected(true);
					setMappaGiri(true);
				}

			} else {
				giriGraficorbMenuItem.setSelected(true);
				setGraficoGiri(false);
				if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7)
						|| tastiUniti) {
					giriMapparbMenuItem.setSelected(true);
					setMappaGiri(false);
				}

			}
		if (e.getSource().equals(mappaGiriSessioniB)) {
			if (giriMapparbMenuItem.isSelected()) {
				sessioniMapparbMenuItem.setSelected(true);
				setMappaGiri(true);
				if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7)
						|| tastiUniti) {
					sessioniGraficorbMenuItem.setSelected(true);
					setGraficoGiri(true);
				}
			} else {
				giriMapparbMenuItem.setSelected(true);
				setMappaGiri(false);
				if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7)
						|| tastiUniti) {
					giriGraficorbMenuItem.setSelected(true);
					setGraficoGiri(false);
				}
			}
		}
		if (e.getSource().equals(salvaModoB))
			salvaModo(modoAttuale);

		if (e.getSource().equals(singleB)) {
			singleRbMenuItem.setSelected(true);
			singleB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			doubleB.setBackground(null);
			multiB.setBackground(null);
			graficoTabbed.setNumeroGrafici(1);
			numeroGrafici = 1;
			graficoTabbed.setAbilitaForzaAssi(true);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					graficoTabbed.forzaRefreshAssiY(splitPaneInfo.getHeight(), false);
				}
			});

		}
		if (e.getSource().equals(doubleB)) {
			doubleRbMenuItem.setSelected(true);
			singleB.setBackground(null);
			doubleB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			multiB.setBackground(null);
			graficoTabbed.setNumeroGrafici(2);
			numeroGrafici = 2;
			graficoTabbed.setAbilitaForzaAssi(true);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					graficoTabbed.forzaRefreshAssiY(splitPaneInfo.getHeight(), false);
				}
			});

		}
		if (e.getSource().equals(multiB)) {
			multiRbMenuItem.setSelected(true);
			singleB.setBackground(null);
			doubleB.setBackground(null);
			multiB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			graficoTabbed.setNumeroGrafici(3);
			numeroGrafici = 3;
			graficoTabbed.setAbilitaForzaAssi(true);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					graficoTabbed.forzaRefreshAssiY(0, true);
				}
			});

		}
		if (e.getSource().equals(prevLapB))
			tabellaDati.prevPremuto();
		if (e.getSource().equals(nextLapB))
			tabellaDati.nextPremuto();
		if (e.getSource().equals(bestLapB))
			tabellaDati.bestPremuto();
		if (e.getSource().equals(justifyB)) {
			SplitDialog d = new SplitDialog(this);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
			if (DanasDataStructure.getInstance().getAllienamentoSPlit() != 0)
				setTastoJustifySelezionato(true);
			else
				setTastoJustifySelezionato(false);
			traslaCurve();

		}
		if (e.getSource().equals(cursore2B)) {
			if (!cursore2Attivo) {
				cursore2B.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				cursore2Attivo = true;
				graficoTabbed.addCursore2(true);
				graficoTabbed.setMode(9);
				graficoMoveB.setBackground(null);
				fastMoveB.setBackground(null);
				graficoViewPB.setBackground(null);
				graficoViewMB.setBackground(null);
				graficoViewFB.setBackground(null);
			} else {
				cursore2B.setBackground(null);
				cursore2Attivo = false;
				graficoTabbed.addCursore2(false);
				selezionaTastoMappa(CURSORE_MAPPA);
				selezionaTastoGrafico(CURSORE_GRAFICO);
			}
		}

		if (e.getSource().equals(mostraSuMappaB)) {
			if (!cbDatiSuMappa.isSelected()) {
				mostraSuMappaB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				cbDatiSuMappa.setSelected(true);
				configuraVistaSuMappa(getVistaSuMappaImpostata());
				if (menuItemOpzione6.isSelected())
					mappaGPS.setVistaDatiSpeciali(true);
				else
					mappaGPS.setVistaTrattini(true);
			} else {
				mostraSuMappaB.setBackground(null);
				cbDatiSuMappa.setSelected(false);
				mappaGPS.setVistaTrattini(false);
				mappaGPS.setVistaDatiSpeciali(false);
			}
		}

		if (e.getSource().equals(maxB)) {
			if (!maxAttivo) {
				maxB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				maxAttivo = true;
				DanasDataStructure.getInstance().setMostraMassimiMinimi(true);
				graficoTabbed.aggiornaCurve();
			} else {
				maxB.setBackground(null);
				maxAttivo = false;
				DanasDataStructure.getInstance().setMostraMassimiMinimi(false);
				graficoTabbed.aggiornaCurve();
			}
		}

		if (e.getSource().equals(fitVertB))
			graficoTabbed.fittaVerticale(true);

		if (e.getSource().equals(playB))
			doStartVideo();
		if (e.getSource().equals(pauseB))
			doPausaVideo();
		if (e.getSource().equals(stopB))
			doStopVideo();

		if (e.getSource().equals(mostraVideoB)) {
			if (cbMenuItemVideo.isSelected())
				cbMenuItemVideo.setSelected(false);
			else
				cbMenuItemVideo.setSelected(true);
		}

		if (e.getSource().equals(cbBlocca)) {
			requestFocusInWindow();
			if (cbBlocca.isSelected()) {
				URL ImgUrl = getClass().getResource("/pix/decrypted.png");
				bloccaB.setIcon(new ImageIcon(ImgUrl));
				bloccaCurve(false);
			} else {
				URL ImgUrl = getClass().getResource("/pix/encrypted.png");
				bloccaB.setIcon(new ImageIcon(ImgUrl));
				DanasDataStructure.getInstance();
				bloccaCurve(true);
			}
		}

		if (e.getSource().equals(cbInterpola)) {
			requestFocusInWindow();
			DanasDataStructure.setModInterpolazione(cbInterpola.isSelected());
			graficoTabbed.ricalcolaTutto();
		}

		if (e.getSource().equals(cbDatiSuMappa)) {
			if (cbDatiSuMappa.isSelected()) {
				mostraSuMappaB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				configuraVistaSuMappa(getVistaSuMappaImpostata());
				if (menuItemOpzione6.isSelected())
					mappaGPS.setVistaDatiSpeciali(true);
				else
					mappaGPS.setVistaTrattini(true);
			} else {
				mostraSuMappaB.setBackground(null);
				mappaGPS.setVistaTrattini(false);
				mappaGPS.setVistaDatiSpeciali(false);
			}
		}

		if (e.getSource().equals(datiPersonalizzatiItem))
			apriSpecialDialog();

		if (e.getSource().equals(bloccaB)) {
			requestFocusInWindow();
			if (cbBlocca.isSelected()) {
				URL ImgUrl = getClass().getResource("/pix/encrypted.png");
				bloccaB.setIcon(new ImageIcon(ImgUrl));
				cbBlocca.setSelected(false);
				bloccaCurve(true);
			} else {
				URL ImgUrl = getClass().getResource("/pix/decrypted.png");
				bloccaB.setIcon(new ImageIcon(ImgUrl));
				cbBlocca.setSelected(true);
				bloccaCurve(false);
			}
		}
	} // per collegare le finestre wifi e varie
	 
	public void itemStateChanged(ItemEvent e)
	{
		// opzioni
		if(e.getItem().equals(cbMenuItemDefault))
		{
			if(cbMenuItemDefault.isSelected())
				DanasDataStructure.getInstance().setSingoloDefault(true);
			else
				DanasDataStructure.getInstance().setSingoloDefault(false);
		}
		if(e.getItem().equals(cbMenuItemChiudiGiro))
		{
			if(cbMenuItemChiudiGiro.isSelected())
				DanasDataStructure.getInstance().setChiudiGiro(true);
			else
				DanasDataStructure.getInstance().setChiudiGiro(false);
			calcolaNuoviGiri(0);
			DanasDataStructure.getInstance().calcolaSpaziPercorsiLap();
			System.out.println("Ricalcola valorigiri 3");
			DanasDataStructure.getInstance().ricalcolaValoriGiri();
		}
		if(e.getItem().equals(cbMenuItemAggiorna))
		{
			if(cbMenuItemAggiorna.isSelected())
			{
				DanasDataStructure.getInstance().setAggiornaViewerSempre(true);
				DanasPreferences.setOpzioneAggiornaViewer(true);
			}
			else
			{
				DanasDataStructure.getInstance().setAggiornaViewerSempre(false);
				DanasPreferences.setOpzioneAggiornaViewer(false);
			}
		}
		if(e.getItem().equals(cbMenuApriPrima))
		{
			if(cbMenuApriPrima.isSelected())
			{
				DanasPreferences.setOpzioneApriPrima(true);
				DanasDataStructure.getInstance().setApriPrimaSessione(true);
			}
			else
			{
				DanasDataStructure.getInstance().setApriPrimaSessione(false);
				DanasPreferences.setOpzioneApriPrima(false);
			}
		}
		if(e.getItem().equals(cbMenuApriUltima))
		{
			if(cbMenuApriUltima.isSelected())
			{
				DanasPreferences.setOpzioneApriUltima(true);
				DanasDataStructure.getInstance().setApriUltimaSessione(true);
			}
			else
			{
				DanasDataStructure.getInstance().setApriUltimaSessione(false);
				DanasPreferences.setOpzioneApriUltima(false);
			}
		}
		if(e.getItem().equals(cbMenuTastiUniti))
		{
			tastiUniti=cbMenuTastiUniti.isSelected();
			DanasPreferences.setPrefTastiGiriUniti(tastiUniti);
			tastiUniti=true;
		}
		if(e.getItem().equals(cbMenuConfronto))
		{
			DanasPreferences.setPrefConfronto(cbMenuConfronto.isSelected());
			graficoTabbed.controllaConfronto();
		}
		if(e.getItem().equals(cbMenuDebug))
		{
			DanasPreferences.setPrefDebug(cbMenuDebug.isSelected());
		}
		if(e.getItem().equals(cbMenuGiriAutomatici))
		{
			DanasDataStructure.setSalvaGiriAutomatici(cbMenuGiriAutomatici.isSelected());
		}
		if(e.getItem().equals(cbMenuDisabilitaSplit))
		{
			DanasDataStructure.setCalcolaSplit(!cbMenuDisabilitaSplit.isSelected());
			if(!cbMenuDisabilitaSplit.isSelected()) //cancella eventuali split precedenti
				DanasDataStructure.getInstance().ricalcolaValoriGiri();
		}
		if(e.getItem().equals(cbAbilitaSplitAuto))
			DanasDataStructure.setCalcolaSplitAuto(cbAbilitaSplitAuto.isSelected());
		// fine opzioni, visualizza
		if(e.getItem().equals(cbTabPrincipale)) //tab header
		{
			// mostra/nasconde tab header del tabbedpane principale
			mostraTabHeader(cbTabPrincipale.isSelected());
			DanasPreferences.setTabPrincipaleVisibile(cbTabPrincipale.isSelected());
		}
		if(e.getItem().equals(cbTabMappa)) //tab header
		{
			// mostra/nasconde tab header del tabbedpane della mappa
			mappaTabbed.mostraTabHeader(cbTabMappa.isSelected());
			DanasPreferences.setTabMappaVisibile(cbTabMappa.isSelected());
		}
		if(e.getItem().equals(cbTabGrafico)) //tab header
		{
			// mostra/nasconde tab header del tabbedpane del grafico
			graficoTabbed.mostraTabHeader(cbTabGrafico.isSelected());
			DanasPreferences.setTabGraficoVisibile(cbTabGrafico.isSelected());
		}
		if(e.getItem().equals(cbFullScreen)) //fullscreen
		{
			setFullScreen(cbFullScreen.isSelected());
		}
		if(e.getItem().equals(cbMappaTrasparente))
		{
			setOpacityMappa(cbMappaTrasparente.isSelected());
		}
		if(e.getItem().equals(cbMenuItemMappa))
		{
			if(cbMenuItemMappa.isSelected())
			{
				frameMappa.setVisible(true);
				// ripristina l'opacita della mappa
				ripristinaOpacita();
				// aggiunge il sincronizzatore alla mappa
				mappaGPS.aggiungiSincronizzazione(multiSincro);
				graficoTabbed.requestFocusInWindow();
			}
			else
			{
				frameMappa.setVisible(false);
				// rimuove il sincronizzatore dalla mappa
				mappaGPS.rimuoviSincronizzatore(multiSincro);
				graficoTabbed.requestFocusInWindow();
			}
		}
		if(e.getItem().equals(cbNascondiFinestre))
		{
			if(cbNascondiFinestre.isSelected())
			{
				chiudiFinestre();
				setVisible(true);
				graficoTabbed.requestFocusInWindow();
			}
			else
			{
				riapriFinestre();
				setVisible(true);
				graficoTabbed.requestFocusInWindow();
			}
		}
		if(e.getItem().equals(cbMenuItemTabella)) //se visualizzare la tabella con i dati
		{
			if(cbMenuItemTabella.isSelected())
			{
				tabellaB.setBackground(new Color(0.72f,0.81f, 0.89f));
				frameTabella.setVisible(true);
				requestFocusInWindow();
				if(isVisible()) //cosi non appare invisibile la finestra
					setVisible(true);
			}
			else
			{
				tabellaB.setBackground(null);
				frameTabella.setVisible(false);
				requestFocusInWindow();
				if(isVisible()) //cosi non appare invisibile la finestra
					setVisible(true);
			}
		}
		if(e.getItem().equals(cbInfoFuori))
		{
			if(cbInfoFuori.isSelected()==false)
			{
				System.out.println("cb non info fuori");
				// salva la posizione del dialog e rimette il pannello con i dati nella finestra, prima di chiuderlo
				if(infoDialogMain.isVisible())
				{
					DanasPreferences.setPosizioneInfoX(infoDialogMain.getLocationOnScreen().x);
					DanasPreferences.setPosizioneInfoY(infoDialogMain.getLocationOnScreen().y);
				}
				infoDialogMain.setVisible(false);
				inserisciInfo(infoDialogMain.getContenuto());
				mostraInfoSplit=true;
				infoDialogMain.dispose();
			}
			else
			{
				System.out.println("cb info fuori");
				// rimuove il pannello con i dati
				rimuoviInfo(infoDialogMain.getContenuto());
				// mostra i dati nel nuovo dialog non nel split
				mostraInfoSplit=false;
				// visualizza il dialog
				infoDialogMain.setVisible(true);
				infoDialogMain.setLocation(DanasPreferences.getPosizioneInfoX(),DanasPreferences.getPosizioneInfoY());
			}
			requestFocusInWindow(); //per i tasti
		}
		if(e.getItem().equals(cbMenuItemInfo))
		{
			// abilita il menu se la spuntano
			cbInfoFuori.setEnabled(cbMenuItemInfo.isSelected());
			if(cbMenuItemInfo.isSelected())
			{
				// mostra dati info tramite dialog o split
				if(mostraInfoSplit) //info split
				{
					//aggiunge il pannello con i dati nella finestra
					inserisciInfo(infoDialogMain.getContenuto());
					graficoTabbed.setInfoNewDialog(infoDialogMain);
					graficoTabbed.aggiornaCanaliInfoNew();
				}
				else
				{
					infoDialogMain.setVisible(true);
				}
				if(mostraInfoCUrsore.isSelected()) // mostra info sotto il cursore
					DanasDataStructure.getInstance().setMostraPuntiInfo(true);
				// aggiorna grafici
				graficoTabbed.refreshGrafici();
			}
			else
			{
				// Cancella dati info
				if(infoNelloSplit)
				{
					rimuoviInfo(infoDialogMain.getContenuto());
					mostraInfoSplit=true;
					graficoTabbed.setInfoNewDialog(null);
					infoDialogMain.dispose();
				}
				else
				{
					infoDialogMain.setVisible(false);
					mostraInfoSplit=false;
				}
				graficoTabbed.rimuoviPuntiInfo();
				DanasDataStructure.getInstance().setMostraPuntiInfo(false);
				graficoTabbed.refreshGrafici();
			}
		}
		if(e.getItem().equals(cbMenuWifi))
		{
			// apre/chiude dialog con i parametri wifi
			if(cbMenuWifi.isSelected())
			{
				if(wifiDialog!=null)
				{
					return;
				}
				wifiDialog=new WifiDialog(finestraPrincipale);
				wifiDialog.setLocationRelativeTo(finestraPrincipale);
				wifiDialog.setVisible(true);
				wifiDialog.setSize(DanasPreferences.getlLarghezzaWifi(),DanasPreferences.getAltezzaWifi());
				wifiDialog.setLocation(DanasPreferences.getPosizioneWifiX(),DanasPreferences.getPosizioneWifiY());
				cbNascondiWifi.setEnabled(true);
			}
			else
			{
				if(wifiDialog!=null)
					wifiDialog.chiudiDialog();
				cbNascondiWifi.setEnabled(false);
			}
		}
		if(e.getItem().equals(cbNascondiWifi))
		{
			// nasconde/mostra finestra wifi
			if(cbNascondiWifi.isSelected())
			{
				if(wifiDialog==null)
					return;
				wifiDialog.setVisible(false);
			}
			else if(wifiDialog!=null)
				wifiDialog.setVisible(true);
		}
        if (e.getItem().equals(cbTPMS)) {
            // apre/chiude dialog TPMS
            if (cbTPMS.isSelected()) {
                if (tpmsDialog != null) {
                    return;
                }
                String[] portNames = SerialConnection.getAvailablePorts().toArray(new String[0]);
                tpmsDialog = new TPMSDialog(finestraPrincipale, portNames);
                tpmsDialog.setLocationRelativeTo(finestraPrincipale);
                tpmsDialog.setVisible(true);
                tpmsDialog.setLocationRelativeTo(null);
                cbNascondiTPMS.setEnabled(true);
                requestFocusInWindow(); //per i tasti
            } else {
                if (tpmsDialog != null) {
                    tpmsDialog.chiudiDialog();
                }
                tpmsDialog = null;
                cbNascondiTPMS.setEnabled(false);
                requestFocusInWindow(); //per i tasti
            }
        }
        if (e.getItem().equals(cbNascondiTPMS)) {
            // nasconde/mostra finestra TPMS
            if (cbNascondiTPMS.isSelected()) {
                if (tpmsDialog == null) {
                    return;
                }
                tpmsDialog.setVisible(false);
                requestFocusInWindow(); //per i tasti
            } else {
                if (tpmsDialog != null) {
                    tpmsDialog.setVisible(true);
                }
                requestFocusInWindow(); //per i tasti
            }
        }
		if(e.getItem().equals(cbMenuItemInfoSelezionati)) //mostra/nasconde finestra info punti
		{
			if(cbMenuItemInfoSelezionati.isSelected())
			{
				if(graficoTabbed.isInfoVisible())
				{
					cbMenuItemInfoSelezionati.setSelected(false);
					return;
				}
				graficoTabbed.mostraDialogInfo(this,true);
				graficoTabbed.setPosizioneInfo(DanasPreferences.getPosizioneInfoSX(),DanasPreferences.getPosizioneInfoSY());
				graficoTabbed.aggiornaCanaliInfo();
			}
			else
			{
				if(graficoTabbed.getPosizioneInfo()==null)
					return;
				DanasPreferences.setPosizioneInfoSX(graficoTabbed.getPosizioneInfo().x);
				DanasPreferences.setPosizioneInfoSY(graficoTabbed.getPosizioneInfo().y);
				graficoTabbed.mostraDialogInfo(this,false);
			}
		}
		if(e.getItem().equals(cbMenuItemStatistiche)) //mostra/nasconde finestra statistiche
		{
			if(cbMenuItemStatistiche.isSelected())
			{
				//mostra dialog
				graficoTabbed.mostraDialogStat(this,true);
				// aggiornamento stat per lo splitpane
				graficoTabbed.aggiornaCanaliStat();
				graficoTabbed.aggiornaStat();
				// setta posizione
				graficoTabbed.setPosizioneStat(DanasPreferences.getPosizioneStatX(),DanasPreferences.getPosizioneStatY());
			}
			else
			{
				DanasPreferences.setPosizioneStatX(graficoTabbed.getPosizioneStat().x);
				DanasPreferences.setPosizioneStatY(graficoTabbed.getPosizioneStat().y);
				graficoTabbed.mostraDialogStat(this,false);
			}
		}
		if(e.getItem().equals(cbMenuItemVideo)) //se visualizzare il video
		{
			requestFocusInWindow(); //per il focus
			if(cbMenuItemVideo.isSelected())
			{
				visualizzaVideo(true);
				menuVideo.setEnabled(true);
				cbMenuItemVideoCompare.setEnabled(true);
			}
			else
			{
				// disabilita comparisons se non visualizzo
				if(cbMenuItemVideoCompare.isSelected())
				{
					cbMenuItemVideoCompare.setSelected(false);
					cbMenuItemVideoCompare.setEnabled(false);
					visualizzaVideoCompare(false);
				}
				// nasconde il video
				visualizzaVideo(false);
				menuVideo.setEnabled(false);
			}
		}
		if(e.getItem().equals(cbMenuItemVideoCompare)) //se visualizzare il video comparisons
		{
			requestFocusInWindow(); //per il focus
			if(cbMenuItemVideoCompare.isSelected())
			{
				visualizzaVideoCompare(true);
			}
			else
			{
				visualizzaVideoCompare(false);
				DanasDataStructure.getInstance().setVideoCompareLap(null);
			}
		}
		if(e.getItem().equals(cbMenuItemIcone)) //se visualizzare le icone
		{
			if(cbMenuItemIcone.isSelected())
			{
				remove(contentPane);
				contentPane.add(barraIcone,BorderLayout.NORTH);
				setContentPane(contentPane);
				repaint();
			}
			else
			{
				remove(contentPane);
				contentPane.remove(barraIcone);
				setContentPane(contentPane);
				repaint();
			}
		}
		if(e.getItem().equals(cbMenuItemBarraStato)) //se visualizzare la barra di stato
		{
			if(aggiornamentoSettaggiInCorso)
				return;
			if(cbMenuItemBarraStato.isSelected())
			{
				remove(contentPane);
				contentPane.add(barraStato,BorderLayout.SOUTH);
				setContentPane(contentPane);
				repaint();
			}
			else
			{
				remove(contentPane);
				contentPane.remove(barraStato);
				setContentPane(contentPane);
				repaint();
			}
		}
		if(e.getItem().equals(cbIstoPieni)) //se visualizzare istogrammi pieni
		{
			DanasPreferences.setPrefIstogrammiPieni(cbIstoPieni.isSelected());
			// aggiorna tutti i dialog
			for(int i=0;i<elencoIstogrammi.size();i++)
				elencoIstogrammi.get(i).aggiornaCurve();
		}
		if(e.getItem().equals(cbIstoLinee)) //se visualizzare istogrammi a linee
		{
			DanasPreferences.setPrefIstogrammiLinee(cbIstoLinee.isSelected());
			// aggiorna tutti i dialog
			for(int i=0;i<elencoIstogrammi.size();i++)
				elencoIstogrammi.get(i).aggiornaCurve();
		}
		if(e.getItem().equals(cbAutoInfo))
		{
			DanasPreferences.setPrefAutoInfo(cbAutoInfo.isSelected());
		}
		if(e.getItem().equals(cbMenuXY))
		{
			//apre il dialog xy
			mostraDialogXy();
			if(cbMenuXY.isSelected())
			{
				// mette il modalita attuale di default
				dialogXY.setModoVisibile(DanasPreferences.getPrefModoXy(modoAttuale));
			}
		}
		if(e.getItem().equals(cbMenuStechio))
		{
			//apre il dialog dello Stechiometro
			if(cbMenuStechio.isSelected())
			{
				// The stoichiometer dialog is built once, on first selection, then only shown
				// again, its names and grid refreshed. This frame listens to its window events.
				if(stechio==null)
				{
					stechio=new StechioDialog(this);
					stechio.addWindowListener(this);
					stechio.setVisible(true);
					stechio.setLocation(DanasPreferences.getPosizioneStechioX(),
					DanasPreferences.getPosizioneStechioY());
					stechio.setMultiSincro(multiSincro);
					stechio.setSincro(graficoTabbed.getSincro());
					stechio.setContenitoreGrafico(graficoTabbed);
				}
				else
				{
					stechio.setVisible(true);
					stechio.aggiornaNomi();
					stechio.aggiorna();
				}
			}
			//nasconde dialog stechio
			else
			{
				// setta posizione
				DanasPreferences.setPosizioneStechioX(stechio.getLocationOnScreen().x);
				DanasPreferences.setPosizioneStechioY(stechio.getLocationOnScreen().y);
				stechio.setVisible(false);
			}
		}
	}
	public void internalFrameActivated(InternalFrameEvent arg0){/*NOP*/}
	public void internalFrameClosed(InternalFrameEvent arg0)
	{
		// chiusura del frame info
		if(arg0.getInternalFrame().equals(info))
		{
			// le info tornano nello split
			mostraInfoSplit=true;
			if(infoNelloSplit)
			{
				// Disabilita visualizza punti info & menu
				cbMenuItemInfo.setSelected(false);
				cbInfoFuori.setEnabled(cbMenuItemInfo.isSelected());
				graficoTabbed.rimuoviPuntiInfo();
				graficoTabbed.refreshGrafici();
				DanasDataStructure.getInstance().setMostraPuntiInfo(false);
			}
		}
	}
	public void internalFrameClosing(InternalFrameEvent arg0){/*NOP*/}
	public void internalFrameDeactivated(InternalFrameEvent arg0){/*NOP*/}
	public void internalFrameDeiconified(InternalFrameEvent arg0){/*NOP*/}
	public void internalFrameIconified(InternalFrameEvent arg0)
	{
		if(arg0.getInternalFrame().equals(info))
		{
			// rimuove il pannello con i dati
			rimuoviInfo(infoDialogMain.getContenuto());
			cbInfoFuori.setSelected(true);
			// mostra i dati nel nuovo dialog non nel split
			mostraInfoSplit=false;
			// visualizza il dialog
			infoDialogMain.setVisible(true);
			infoDialogMain.setLocation(DanasPreferences.getPosizioneInfoX(),DanasPreferences.getPosizioneInfoY());
		}
	}
	public void internalFrameOpened(InternalFrameEvent arg0){/*NOP*/}
	public void windowActivated(WindowEvent arg0){/*NOP*/}
	public void windowClosed(WindowEvent arg0){/*NOP*/}
    

	public class HelpDialog
	    extends JDialog
	{
        private static final long serialVersionUID = 1L;
		
		JButton okB;
		public HelpDialog(MainFrame padre)
		{
	        super(padre,"Help",true);

	        JPanel pannelloPrincipaleHelp=new JPanel(new BorderLayout());
            setContentPane(pannelloPrincipaleHelp);
            
            setSize(new Dimension(800,500));
            
            
            // ----------- spaziatori di contorno ----------------
            pannelloPrincipaleHelp.add(Box.createRigidArea(new Dimension(20,30)),BorderLayout.EAST);
            pannelloPrincipaleHelp.add(Box.createRigidArea(new Dimension(20,30)),BorderLayout.WEST);

            // ------------- testo ----------------
            JEditorPane editorPane=new JEditorPane();
            editorPane.setEditable(false);
            editorPane.setBackground(Color.WHITE);
            URL testoURL=getClass().getResource("/res/manuale.html");
            try{
            	editorPane.setPage(testoURL);
            }
            catch(IOException e){System.err.println("Attempted to read a bad URL: "+testoURL);}
            JScrollPane editorScrollPane = new JScrollPane(editorPane);
            editorScrollPane.setBorder(BorderFactory.createEmptyBorder());
            pannelloPrincipaleHelp.add(editorScrollPane,BorderLayout.CENTER);
              
          
	    }
	}
	

	@Override
	public void windowClosing(WindowEvent ev) {
		if(ev.getComponent().equals(stechio))
		{
			cbMenuStechio.setSelected(false);
		}
		
		if(ev.getComponent().equals(infoDialogMain) && infoDialogMain.isVisible())
		{
			DanasPreferences.setPosizioneInfoX(infoDialogMain.getLocationOnScreen().x);
			DanasPreferences.setPosizioneInfoY(infoDialogMain.getLocationOnScreen().y);
			cbMenuItemInfo.setSelected(false);
			cbInfoFuori.setEnabled(cbMenuItemInfo.isSelected());
			infoDialogMain.setVisible(false);
		}
		
		if(ev.getComponent().equals(frameMappa)) {
			DanasPreferences.setPosizioneMappaX(frameMappa.getLocationOnScreen().x);
			DanasPreferences.setPosizioneMappaY(frameMappa.getLocationOnScreen().y);
			DanasPreferences.setLarghezzaMappa(frameMappa.getWidth());
			DanasPreferences.setAltezzaMappa(frameMappa.getHeight());
			cbMenuItemMappa.setSelected(false);
			frameMappa.setVisible(false);
		}
		
		if(ev.getComponent().equals(frameTabella)) {
			DanasPreferences.setPosizioneTabellaX(frameTabella.getLocationOnScreen().x);
			DanasPreferences.setPosizioneTabellaY(frameTabella.getLocationOnScreen().y);
			DanasPreferences.setLarghezzaTabella(frameTabella.getWidth());
			DanasPreferences.setAltezzaTabella(frameTabella.getHeight());
			cbMenuItemTabella.setSelected(false);
			frameTabella.setVisible(false);
		}
		if(ev.getComponent().equals(frameVideo)) {
			cbMenuItemVideo.setSelected(false);
            multiSincro.setAggiornaMappaGrafico(true);
		}
		if(ev.getComponent().equals(frameVideoCompare)) {
			cbMenuItemVideoCompare.setSelected(false);
		}
		if (ev.getComponent().equals(this)) {
			
			// prima di uscire chiedo conferma
			int conferma = JOptionPane.showConfirmDialog(this, Language
				        .string("Sei sicuro di voler uscire ?"), Language.string("ATTENZIONE"), JOptionPane.YES_NO_OPTION);
			// controllo cosa ha risposto
			
			if (conferma == JOptionPane.CLOSED_OPTION)
			    // ha chiuso la finestra di conferma
			    return;
			if (conferma == JOptionPane.NO_OPTION)
			    // ha premuto il pulsante No
			    return;
			// ha deciso di confermare
			
			
			// salvataggio file preferenze
			salvaPreferenze();
			//chiudo il software
			System.exit(0);
		}
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {
		
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {
		
	}

	@Override
	public void windowIconified(WindowEvent ev) {
		System.out.println("Window iconified");
	}

	@Override
	public void windowOpened(WindowEvent arg0) {
		
	}


	@Override
	public void keyPressed(KeyEvent e) {
		boolean controlloShiftA=(e.getModifiers() & InputEvent.SHIFT_MASK)!=0;
		
		// controllo maiuscole
		    if(Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK))
		    {
		     JOptionPane.showMessageDialog(null,Language.string("Tasto maiuscole attivato. Disabilitarlo per continuare."),
		       Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
		    }
		
		switch(e.getKeyCode())
		{
			case KeyEvent.VK_CONTROL:
					ctrlPressed = true;
					break;
			case KeyEvent.VK_SHIFT:
				// Cleared again in keyReleased.
				shiftPressed=true;
				break;
			case KeyEvent.VK_LEFT:
				double pos=multiSincro.getPosizioneCursore();
				pos=pos-1.0;
				multiSincro.setPosizioneCursore(pos);
				multiSincro.setAggiornaPosizioneCursore(true);
				break;
			case KeyEvent.VK_UP:
				if(controlloShiftA)
					tabellaDati.prevPremuto();
				break;
			case KeyEvent.VK_RIGHT:
				pos=multiSincro.getPosizioneCursore();
				pos=pos+1.0;
				multiSincro.setPosizioneCursore(pos);
				multiSincro.setAggiornaPosizioneCursore(true);
				break;
			case KeyEvent.VK_DOWN:
				if(controlloShiftA)
					tabellaDati.nextPremuto();
				break;
			case KeyEvent.VK_1:
				comboMode.setSelectedIndex(0);
				break;
			case KeyEvent.VK_2:
				comboMode.setSelectedIndex(1);
				break;
			case KeyEvent.VK_3:
				comboMode.setSelectedIndex(2);
				break;
			case KeyEvent.VK_4:
				comboMode.setSelectedIndex(3);
				break;
			case KeyEvent.VK_5:
				comboMode.setSelectedIndex(4);
				break;
			case KeyEvent.VK_6:
				comboMode.setSelectedIndex(5);
				break;
			case KeyEvent.VK_7:
				comboMode.setSelectedIndex(6);
				break;
			case KeyEvent.VK_8:
				comboMode.setSelectedIndex(7);
				break;
			case KeyEvent.VK_9:
				comboMode.setSelectedIndex(8);
				break;
			case KeyEvent.VK_0:
				comboMode.setSelectedIndex(9);
				break;
			// se clicco F seziono del tutto sia il viewer grafici che la mappa
			case KeyEvent.VK_F:
				graficoTabbed.fitta();
				mappaGPS.centraMappa();
				mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
				mappaGPS.refresh();
				break;
			// se premo M
			case KeyEvent.VK_M:
				selezionaTastoMappa(MUOVI_MAPPA);
				selezionaTastoGrafico(MUOVI_GRAFICO);
				break;
			// se premo C
			case KeyEvent.VK_C:
				selezionaTastoMappa(CURSORE_MAPPA);
				selezionaTastoGrafico(CURSORE_GRAFICO);
				break;
			// se premo W
			case KeyEvent.VK_W:
				selezionaTastoMappa(ZOOM_FINESTRA_MAPPA);
				selezionaTastoGrafico(ZOOM_FINESTRA_GRAFICO);
				break;
			//I
			case KeyEvent.VK_I:
				selezionaTastoMappa(ZOOM_IN_MAPPA);
				selezionaTastoGrafico(ZOOM_IN_GRAFICO);
				break;
			// se premo O
			case KeyEvent.VK_O:
				selezionaTastoMappa(ZOOM_OUT_MAPPA);
				selezionaTastoGrafico(ZOOM_OUT_GRAFICO);
				break;
			// se premo T
			case KeyEvent.VK_T:
				doFullVideo();
				break;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		switch(e.getKeyCode())
		{
		case KeyEvent.VK_CONTROL:
				ctrlPressed=false;
				break;
		case KeyEvent.VK_SHIFT:
			shiftPressed=false;
			break;
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}
    public void stateChanged(ChangeEvent e) {
    	
    	
    	if(e.getSource().equals(tabPrincipale))
    	{
    		
    		setTabPrincipale(tabPrincipale.getSelectedIndex());
    		if(tabPrincipale.getSelectedIndex()==1)
    		{
    			DanasDataStructure.getInstance().forzaAggiornamentoSessionViewer();
    			System.out.println("Aggiornato session viewer");
    		}
    		if(tabPrincipale.getSelectedIndex()==2)
    		{
    			DanasDataStructure.getInstance().forzaAggiornamentoLapViewer();
    			System.out.println("Aggiornato lap viewer");
    		}
    	}
    	else
    	{
    		// For data-structure changes, the video file is reloaded when new data arrive or when
    		// the change kind matches the mode. A reference session counts with the session item
    		// selected, and a reference lap counts with it cleared.
    		if(((ds.getChange()==DanasDataStructureConstants.ChangeType.SET_REF_SESSION &&
    				sessioniGraficorbMenuItem.isSelected())
    				||
    				(ds.getChange()==DanasDataStructureConstants.ChangeType.SET_REF_LAP &&
    	    				!sessioniGraficorbMenuItem.isSelected())
    				|| ds.getChange()==DanasDataStructureConstants.ChangeType.NEW_DATA
    			)	
    					
    		)
    		{
    			aggiornaFileVideo();
    		}
    		}
    }

	@Override
	public void ancestorAdded(AncestorEvent arg0) {
		
	}

	@Override
	public void ancestorMoved(AncestorEvent event) {
		
	}

	@Override
	public void ancestorRemoved(AncestorEvent event) {
		
	}

	
	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
	    if(arg0.getPropertyName()=="dividerLocation")
	    {
	
	    	if(graficoTabbed.getLastSplit()!=null && arg0.getSource().equals(graficoTabbed.getLastSplit()))
	    	{
	    		graficoTabbed.setAbilitaForzaAssi(true);
	    		SwingUtilities.invokeLater(new Runnable() {
					    			
		    			@Override
		    			public void run() {
		    				graficoTabbed.forzaRefreshAssiY(0, true);
		    				
		    			}
					});
	    	}
	    }

}}
