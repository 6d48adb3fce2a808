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

/**
 * Serves as its own window, internal-frame, action, item, key, change, ancestor and
 * property-change listener, so one instance can be registered on many sources; handlers must tell
 * events apart by their source.
 */
public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener,
									ItemListener, KeyListener, ChangeListener, AncestorListener, PropertyChangeListener
{
	// Menu action whose label is stored as the action's "Name" value
	abstract class MyItemAction extends AbstractAction
	{
		/**
		 * AbstractAction is Serializable, so a fixed serialVersionUID keeps the serialized form
		 * stable when the class changes.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * setName runs inside this constructor, so an override in a subclass executes before that
		 * subclass's own fields are initialized.
		 */
		MyItemAction(String name)
		{
			setName(name);
		}

		void setName(String name)
		{
			// "Name" is the same key as Action.NAME. AbstractAction fires a property change on
			// putValue, so calling setName later also relabels buttons and menu items already
			// built from this action.
			putValue("Name", name);
		}
	}

	/**
	 * JFrame is Serializable, so the UID is fixed for the same reason as in MyItemAction.
	 */
	private static final long serialVersionUID = 1L;
	JTextArea output;
	JScrollPane scrollPane;
	/**
	 * This is always a bare LF, whatever the platform's line separator.
	 */
	String newline = "\n";
    String chosenPortName = null;
    /**
     * Read once while the frame is constructed, because field initializers run before the
     * constructor body. Later changes to the stored preference do not update this field.
     */
    String linguaggio = DanasPreferences.getPrefLanguage();
    String path;

    JToolBar infoBar;
    JToolBar barraIcone;
    JToolBar barraStato;
    JLabel infoText;
    JProgressBar progressBar;
    JSplitPane splitPaneInfo;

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

	JDialog frameMappa=null;
	JDialog frameTabella=null;
	JDialog frameInfo=null;
	JInternalFrame tabella;
	JInternalFrame info;
	JDesktopPane desktopInfo;
	JCheckBoxMenuItem cbMenuItemDefault;
    JCheckBoxMenuItem cbMenuItemAggiorna;
    JCheckBoxMenuItem cbMenuApriPrima;
    JCheckBoxMenuItem cbMenuApriUltima;
    JCheckBoxMenuItem cbMenuTastiUniti;
    JCheckBoxMenuItem cbMenuConfronto;
    JCheckBoxMenuItem cbAbilitaSplitAuto;
    JCheckBoxMenuItem cbMenuAbilitaSplit;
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

	/**
	 * These are mutable sizes, unlike the final *_FRAME sizes below, which never change.
	 */
	int altezzaMappa=400;
	int larghezzaMappa=400;
	final int ALTEZZA_MAPPA_FRAME = 300;
	final int LARGHEZZA_MAPPA_FRAME=300;
	final int ALTEZZA_TABELLA_FRAME = 300;
	final int LARGHEZZA_TABELLA_FRAME=400;
	/**
	 * 320 x 240 is a 4:3 ratio (320 / 240 = 1.33), so resizing only one of the two values changes
	 * the aspect.
	 */
	final int ALTEZZA_VIDEO_FRAME = 240;
	final int LARGHEZZA_VIDEO_FRAME=320;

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
	public final int TRAGUARDO=2;
	public final int SPLIT_PIU=3;
	public final int SPLIT_MENO=4;
	public final int MUOVI_MAPPA=5;
	public final int ZOOM_IN_MAPPA=6;
	public final int ZOOM_OUT_MAPPA=7;
	public final int ZOOM_FINESTRA_MAPPA=8;

	// Chart tool modes
	public final int CURSORE_GRAFICO=1;
	public final int ZOOM_IN_GRAFICO=2;
	public final int ZOOM_OUT_GRAFICO=3;
	public final int ZOOM_FINESTRA_GRAFICO=4;
	public final int MUOVI_GRAFICO=5;
	public final int TRASLA_GRAFICO=6;
	
    int sessioniIniziali=0;
	/**
	 * Static, so it is shared by every MainFrame instance rather than held per window.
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
	private JComboBox comboMode;

	/**
	 * The leading slash resolves these paths from the classpath root. If a file is missing,
	 * getResource returns null and the ImageIcon(URL) constructor throws, which aborts
	 * construction of the whole frame.
	 */
	ImageIcon iconaUp = new ImageIcon(getClass().getResource("/pix/go-up.png"));
	ImageIcon iconaDn = new ImageIcon(getClass().getResource("/pix/go-down.png"));
	ImageIcon iconaSottile = new ImageIcon(getClass().getResource("/pix/line_normal.gif"));
	ImageIcon iconaMedia = new ImageIcon(getClass().getResource("/pix/line_medium.gif"));
	ImageIcon iconaGrossa = new ImageIcon(getClass().getResource("/pix/line_heavy.gif"));
	ImageIcon iconaPuntini = new ImageIcon(getClass().getResource("/pix/line_dotted.gif"));
	ImageIcon iconaTratteggio = new ImageIcon(getClass().getResource("/pix/line_hatched.gif"));
	ImageIcon iconaPuntoLinea = new ImageIcon(getClass().getResource("/pix/line_alternate.gif"));

	ImageIcon i2mGrande = new ImageIcon(getClass().getResource("/pix/I2M_bianco.png"));
	private MemoryWatcher visoreMemoria=new MemoryWatcher();

	private File fileDaAprire;
	private File fileDaCaricare;
	public File fileSalvataggio=null;
	/**
	 * Static like aPrintStream, so every instance sees the same value.
	 */
	static File fileLista;

	private boolean infoNelloSplit=false;
	private boolean stop;
	private boolean conversioneFinita=false;
	private boolean cursore2Attivo=false;
	private boolean maxAttivo=false;
	private boolean modoImpostato=false;
	private boolean selezioneAttiva=false;
	private boolean caricaSettings=true;
	private boolean settaggioEsterno=false;
	private boolean ctrlPressed=false;
	private boolean altPressed=false;
	private boolean mostraMappaSplit=true;
	private boolean mostraInfoSplit=true;
	private boolean tastiUniti=true;
	private boolean aggiornamentoSettaggiInCorso=false;
	private boolean testAllarmiInCorso=false;
	private boolean precalcoloInCorso=false;
	private boolean selected;
	/**
	 * This field is public and starts true, unlike the other flags, which start false.
	 */
	public boolean salvataggioCompletato=true;
	private boolean showTabsHeader=true;
	private boolean mappaTrasparente=false;

	/**
	 * Both this value and numeroGrafici start at 1, matching the 1-based mode codes above.
	 */
	private int modoAttuale=1;
	private int numeroGrafici=1;
	private int percentualeTest=0;
	private int percentualePrecalcolo=0;
	/**
	 * These defaults are larger than altezzaMappa and larghezzaMappa (650 versus 400).
	 */
	private int larghezzaMappaMemoria=650;
	private int altezzaMappaMemoria=650;
	private int posXMappa=0;
	private int posYMappa=0;
	private int sessIniziale;
	private int sessFinale;
	private long tempoTest=0L;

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
	SincronizzatoreMappaGraficoVideo multiSincro;
	ContenitoreGrafico graficoTabbed;
	ContenitoreMappa mappaTabbed;
	StechioDialog stechio;
	GraficoXYDialog dialogXY;
	DanasSessionSettings settaggiImportati = new DanasSessionSettings();
	WifiDialog wifiDialog;
	TPMSDialog tpmsDialog;
	/**
	 * Vector methods are synchronized, so a single add or remove from one of the worker threads
	 * above will not interleave with another. Iterating over the vector still needs an explicit
	 * synchronized block on it.
	 */
	Vector<IstogrammaDialog> elencoIstogrammi = new Vector<IstogrammaDialog>();
	Vector<Integer> indiciVisibili = new Vector<Integer>();

	MainFrame finestraPrincipale;
	FirmwareUpLoader2 firmUpDialog;

	OpenSessionDialog d=null;
	/**
	 * getSplashScreen returns null when the application was started without a splash image. In a
	 * headless environment it throws instead. Every use of splash must therefore check for null,
	 * and the object stops being usable once the splash has been closed.
	 */
	final SplashScreen splash = SplashScreen.getSplashScreen();
	/**
	 * Static, so this single dialog reference is shared across all MainFrame instances.
	 */
	private static JDialog frame;

}
