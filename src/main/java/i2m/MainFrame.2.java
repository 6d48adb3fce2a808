package i2m;

import com.apple.eawt.Application;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasParser;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.danasUtils.Internet;
import i2m.Dialog.DatabaseDialog;
import i2m.Dialog.OpenSessionDialog;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import i2m.video.PlayerFX;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.SplashScreen;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener,
		KeyListener, ChangeListener, AncestorListener, PropertyChangeListener {
	
	/**
	 * Read by the field initializer, before the constructor body runs. Language is fixed for this
	 * run: menu labels are built from it once, so a later change only applies after a restart.
	 */
	String linguaggio = DanasPreferences.getPrefLanguage();
	
	// Check box in the menu "online"              
	JCheckBoxMenuItem	cbNascondiWifi;
	JCheckBoxMenuItem	cbMenuWifi;
	JCheckBoxMenuItem	cbTPMS;
	JCheckBoxMenuItem	cbNascondiTPMS;
	JCheckBoxMenuItem	aggiornamentoAutoMenuItem;
	JMenuItem			aggiornamentoMenuItem;
	JMenuItem			nomeMenuItem;

	/**
	 * Stores the label as Action.NAME, so a JMenuItem built from the action shows it as its text.
	 */
	abstract class MyItemAction extends AbstractAction {
		private static final long	serialVersionUID	= 1L;
		MyItemAction(String name) {
			setName(name);
		}

		void setName(String name) {
			putValue(Action.NAME, name);
		}
	}

	// azioni dei menu File e Online
    private MyItemAction		sceltaCOM;
	private MyItemAction		download;
	private MyItemAction		downloadDasy;
	private MyItemAction		configuraMini;
	private MyItemAction		configuraDasyX;
	private MyItemAction		configuraChrome;
	private MyItemAction		aggiornamentoDasyX;
	private MyItemAction		settaggiDasyX;
	private MyItemAction 		configuraDae;
	private MyItemAction 		configuraDasy;
	private MyItemAction		apriSessione;
	private MyItemAction		apriDatabase;
	private MyItemAction		apriAllSessioni;
	private MyItemAction		salvaSelezionate;
	private MyItemAction		salvaDefault;
	private MyItemAction		salvaSessioni;
	private MyItemAction		cancellaSessioni;
	private MyItemAction		esporta;
	private MyItemAction		esci;
	private MyItemAction		cancellaSelezionate;
	private MyItemAction		italianoAction;
	private MyItemAction		ingleseAction;

	private static PrintStream aPrintStream;

	private JMenuBar barraMenu;
	private JMenu	 menuMappa;
	
	private JMenu menuFile;
	private JMenu menuOnline;				// Download e Configura Mini e Chrome e Dasy
	private JMenu menuGrafico;				// Seleziona sessioni Grafico
	private JMenu menuOpzioni;				// Opzioni per settare
	private JMenu menuSettaggi;
	private JMenu menuVisualizza;
	private JMenu menuFunzioni;
	private JMenu menuAllarmi;
	private JMenu menuVideo;
	private JMenu menuHelp;

	private boolean modoImpostato = false;

	private long tempoTest = 0;

	Mappa2D mappaGPS;
	DanasDataStructure ds;
	DanasParser dp;
	TableWindow	tabellaDati;
	
	PlayerFX frameVideo = null;
	PlayerFX frameVideoCompare = null;
	ContenitoreMappa mappaTabbed;

	MainFrame finestraPrincipale;
	OpenSessionDialog  d = null;

    final SplashScreen splash = SplashScreen.getSplashScreen();

	/**
	 * Main GUI
	 */
	public MainFrame() {
				
		// Runs first so the splash shows the title while the video players and the rest of the
		// frame are built.
		gestisciSplash();
		frameVideo = new PlayerFX(false,this);
		frameVideoCompare = new PlayerFX(false,this);
		
		finestraPrincipale = this;

		// ------------- INIZIO IMPOSTAZIONE ICONA APPLICAZIONE --------------------
		URL ImgUrl = this.getClass().getResource("/pix/danasx2.png");
		Image image = Toolkit.getDefaultToolkit().getImage(ImgUrl);
		// On macOS the icon goes to the Dock through the Apple Application class. Elsewhere it
		// becomes the window icon.
		if (System.getProperty("os.name", "none").toLowerCase().indexOf("mac") != -1) {
			Application application = Application.getApplication();
			application.setDockIconImage(image);
		} else {
			this.setIconImage(image);
		}
		// ------------- FINE IMPOSTAZIONE ICONA APPLICAZIONE --------------------
		

		System.out.println("Test console iniziale");
		
		// debug holds the inverse of the debug preference, so System.out and System.err are
		// redirected into the filtered log stream only when that preference is on; otherwise
		// console output stays where it was.
		boolean debug = !DanasPreferences.getPrefDebug();
		aPrintStream = new PrintStream(new FilteredStream(new ByteArrayOutputStream(),"danas2.log",debug));
		if (debug==false) {
			System.setOut(aPrintStream);
			System.setErr(aPrintStream);
		}
		System.out.println("Apertura Danas2: inizio");
		
		Language.setCurrentLanguage(linguaggio);
						
		// The data structure is a shared instance. It needs this frame set before the parser and
		// the table are attached to it.
		ds = DanasDataStructure.getInstance();	
		ds.setMainFrame(this);
		
		dp = new DanasParser(ds);
		
		// Static setting, applied before any table or data is created.
		DanasDataStructure.setOffsetGps(DanasPreferences.getPrefOffsetGPS());

		tabellaDati = new TableWindow();
		// Static setter, so every TableWindow uses this data structure.
		TableWindow.setDataStructure(ds);
		System.out.println("Log:Creata tabella e struttura dati");
		
		// Closing the window does nothing by itself. Shutdown is left to the WindowListener
		// registered below.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setTitle(getTitolo());

		// Creo la barra del menu
		barraMenu = createMenuBar();
		setJMenuBar(barraMenu);
		
		// Creo il contenuto
		setContentPane(createContentPane());
		
		setFocusable(true);
		requestFocusInWindow();
		System.out.println("Log:richiesta fuoco");

		this.impostaModo(1);

		// Listeners are registered after the menus and content exist, so their callbacks find the
		// components already built.
		ds.addChangeListener(this);
		tabellaDati.addKeyListener(this);
		this.addKeyListener(this);
		this. addWindowListener (this);
		// Cleared after impostaModo(1), so the startup call does not leave the flag set.
		modoImpostato = false;

		ripristinaSettaggi();
		
		selezionaTastoMappa(1);
		selezionaTastoGrafico(1);

		// Controllo l'aggiornamento del software
		if (DanasPreferences.getVerificaAutomatica()) {
			Internet.gestisciAggiornamentoSoftware(true);
		}
		
		createAndShowGUI();

		System.out.println("Log:fine l'avvio");
	}

	public void chiudiSplash() {
	}

	/**
	 * Ritorna true per computer Apple e false per Windows
	 */
	
	public static boolean isMacintosh() {
		// Case-insensitive substring match on os.name. If the property is missing, the default
		// "none" gives false.
		if (System.getProperty("os.name", "none").toLowerCase().indexOf("mac") != -1)
			return true;
		return false;
	}
	
	/**
	 * Ritorna il titolo della finestra
	 */
	public String getTitolo(){
		return "Data ANAlisys Software 2.49.2";
	}
	
	/**
	 * Ritorna la versione del software
	 */
	public int getVersioneSofware(){
		// Numeric form of the version in getTitolo: 2.49.2 gives 249, and the patch level is not
		// encoded. Keep the two in step.
		return 249; 
	}
	
	/**
	 * Ritorna il tempo di inizio del test
	 */
	public long getTempoTest() {
		return this.tempoTest;
	}

	public void gestisciSplash(){
		
		Font font;
		Graphics2D g;
        // getSplashScreen() is null when no splash was configured at launch. The logo is then
        // written to ./logoDanas.jpg in the current working directory and a restart is requested.
        // The constructor carries on after this.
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
        if (g == null) {
            System.out.println("Graphics2D is null");
            return;
        }
        RenderingHints rh = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, 
                                               RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHints(rh);
        // The Clear composite makes the filled rectangle transparent, wiping that area of the
        // splash. setPaintMode below restores normal drawing before the title is written.
        g.setComposite(AlphaComposite.Clear);
        //To rewind a SplashScreen:
        g.fillRect(120,140,200,40);
        //To paint on a SplashScreen:
        g.setPaintMode();
        g.setColor(Color.BLACK);
        font = new Font("Arial Black", Font.BOLD, 16);
        g.setFont(font);
        g.drawString(getTitolo(), 300, 240);
        // Nothing drawn on the splash graphics becomes visible until update() is called.
        splash.update();
		
	}
	

	/**
	 * Crea la barra dei menu
	 */
	public JMenuBar createMenuBar() {

		//menu della frame:  ha uno o piu' gruppi di menu: menuX
		JMenuBar menuBar 		= new JMenuBar();
		
		menuFile = createFileMenu();
		menuBar.add(menuFile);
		
		// Created before the Online menu but placed after Opzioni in the bar. Bar order: File,
		// Online, Mappa, Grafico, Opzioni, Settaggi, Video, Allarmi, mode, Funzioni, Visualizza.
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
		// The Video menu starts disabled. It has to be enabled elsewhere before its items can be
		// used.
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
		// Captured so the anonymous actions below can call back into this frame.
		final MainFrame mainFrame = this;
		apriSessione = new MyItemAction(Language.string("Apri e scegli...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				mainFrame.doApriSessioni(true,false,null);
			}
		};
		apriDatabase= new MyItemAction(Language.string("Apri Database...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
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
				// Saving the default lap needs one to be set. Without it a warning is shown and
				// nothing is saved.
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
				int res = doRimuoviTutto();
				// Finish lines are cleared, the map tab is shown again and the map is refreshed
				// only when doRimuoviTutto returns nonzero.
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
				doApriSessioni(false,false,null);
			}
		};
		
		italianoAction =  new MyItemAction(Language.string("Italiano")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				// Only the stored preference changes. The current labels and Language stay as they
				// are until the next start.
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
		// F3 without modifiers opens sessions. Alt+F3 below removes all sessions.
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
		submenu = new JMenu(Language.string("Lingua"));
		ButtonGroup group = new ButtonGroup();

        JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem(italianoAction);
        // The selection mirrors the stored preference. If it is neither "it" nor "en", neither
        // entry is selected.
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
        
		nomeMenuItem = new JMenuItem(Language.string("Nome Danas..."));
		nomeMenuItem.addActionListener(this);

		aggiornamentoMenuItem = new JMenuItem(Language.string("Controlla aggiornamenti"));
		aggiornamentoMenuItem.addActionListener(this);

		aggiornamentoAutoMenuItem = new JCheckBoxMenuItem(Language.string("Controlla all'accensione"));
		// Initial state mirrors the same preference that decides whether the constructor checks
		// for updates.
		aggiornamentoAutoMenuItem.setSelected(DanasPreferences.getVerificaAutomatica());
		aggiornamentoAutoMenuItem.addActionListener(this);

		
		// rbMenuItem still refers to the English entry here, so it joins the language submenu only
		// at this point, after the Italian one.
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
		final MainFrame mainFrame = this;
		
		sceltaCOM = new MyItemAction(Language.string("Scelta COM...")) {
	       private static final long serialVersionUID = 1L;
		public void actionPerformed(ActionEvent e) {
				mainFrame.doCOM();
			}
		};
		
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
		cbMenuWifi = new JCheckBoxMenuItem(Language.string("WiFi Chrome Plus/Pro"));
		cbMenuWifi.addItemListener(this);
		// getKeyStroke(char) makes a KEY_TYPED stroke, which is case sensitive: 'Y' (Shift+Y)
		// toggles the WiFi item and a plain 'y' toggles the hide-window item below.
		cbMenuWifi.setAccelerator(KeyStroke.getKeyStroke('Y'));
		menu.add(cbMenuWifi);		

		cbNascondiWifi = new JCheckBoxMenuItem(Language.string("Nascondi finestra download"));
		cbNascondiWifi.addItemListener(this);
		cbNascondiWifi.setAccelerator(KeyStroke.getKeyStroke('y'));
		cbNascondiWifi.setEnabled(false);
		menu.add(cbNascondiWifi);
		

		menu.addSeparator();

		cbTPMS = new JCheckBoxMenuItem(Language.string("TPMS"));
		cbTPMS.addItemListener(this);
		// Same pairing as WiFi: 'U' toggles TPMS and the lowercase 'u' below toggles hiding its
		// window.
		cbTPMS.setAccelerator(KeyStroke.getKeyStroke('U'));
		menu.add(cbTPMS);		

		cbNascondiTPMS = new JCheckBoxMenuItem(Language.string("Nascondi finestra TPMS"));
		cbNascondiTPMS.addItemListener(this);
		cbNascondiTPMS.setAccelerator(KeyStroke.getKeyStroke('u'));
		cbNascondiTPMS.setEnabled(false);
		menu.add(cbNascondiTPMS);

		
		return menu;
	}

}
