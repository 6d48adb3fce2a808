/*
 * Edits a fixed table of 49 settings in a modal Swing dialog, and reads and writes them as
 * "I,KEY=value" lines of a settings file. The field data holds the values, and slot k pairs with
 * the key nomi[k]. A list of 16 channels picks which slice is shown, and a CardLayout switches
 * among four panels whose text fields are reused for every channel. Values move from a file into
 * data through apriSettaggi and estraiInfo, from data into the fields through
 * mostraSettaggiIndice, and back through salvaSettaggiIndice, which must run before the selected
 * channel changes or a file is written. Saving either writes a new file with scriviDati or
 * rewrites an existing one with aggiornaFileDati, which keeps the lines that do not start with
 * "I,".
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The dialog is its own listener: each button's ActionListener and the list's
 * ListSelectionListener are this object, so user actions arrive in actionPerformed or valueChanged
 * and share the fields below.
 */
public class SettingsDialog extends JDialog implements ListSelectionListener, ActionListener{
	

	
	private static final long serialVersionUID = 1L;
	JButton annullaB;
	JButton salvaB;
	JButton salvaConNomeB;
	JButton openB;
	JButton calcolaB;
	JButton defaultB;
	JRadioButton vel1RB, vel2RB;
	/**
	 * These fields are shared across channels: the three analog fields serve all twelve analog
	 * channels and the speed fields serve both speeds, so at any moment they hold only the channel
	 * in canaleSelezionato.
	 */
	JTextField settaggioCorrenteTF,minimoAnalogTF,massimoAnalogTF,nomeAnalogTF,circonferenzaTF,pignoneTF,coronaTF,gears1TF,gears2TF,gears3TF,gears4TF,gears5TF,gears6TF;
	JPanel cards;
	JComboBox moto;
	CardLayout centerCL;
	JList list;
	/**
	 * Set by an "I,CANALE_LAMBDA" line in estraiInfo; while true, later GEARS lines are converted
	 * before being stored. It stays set until caricaSettaggi or the open button clears it before
	 * the next read.
	 */
	boolean chrome=false;
	/**
	 * data has 49 slots, slot k holding the value written after nomi[k]; a slot may hold an
	 * Integer, Float, Double or String depending on the key and on how it was set. dataIniziali is
	 * assigned the data array itself, not a copy, so checkRange's resets read the values currently
	 * stored in data.
	 */
	Object data[], dataIniziali[];
	/**
	 * List index whose values the shared fields currently show; valueChanged saves under this
	 * index before moving it, and the save buttons store it before writing.
	 */
	int canaleSelezionato=0;
	
	/**
	 * The file that Applica writes to; it is set by loading, by the default button and by a
	 * successful save as.
	 */
	File fileAttuale;
	
	/**
	 * Keys in file order; scriviDati and aggiornaFileDati write line k as nomi[k] followed by
	 * data[k], so index 6 holding "ANALOG1" gives "I,ANALOG1_NAM=ANALOG1". Keys ANALOG9 to
	 * ANALOG12 back the list entries EXT-1 to EXT-4.
	 */
	String nomi[]={"I,VELOC1_CIRC=" , 					//00
					"I,VELOC1_PIGN=" , 					//01
					"I,VELOC1_CORO=" , 					//02
					"I,VELOC2_CIRC=" , 					//03
					"I,VELOC2_PIGN=" , 					//04
					"I,VELOC2_CORO=" , 					//05
					"I,ANALOG1_NAM=" ,					//06
					"I,ANALOG1_MIN=" ,					//07
					"I,ANALOG1_MAX=" ,					//08
					"I,ANALOG2_NAM=" ,					//09
					"I,ANALOG2_MIN=" ,					//10
					"I,ANALOG2_MAX=" , 					//11
					"I,ANALOG3_NAM=" ,					//12
					"I,ANALOG3_MIN=" ,					//13
					"I,ANALOG3_MAX=" , 					//14
					"I,ANALOG4_NAM=" ,					//15
					"I,ANALOG4_MIN=" ,					//16
					"I,ANALOG4_MAX=" , 					//17
					"I,ANALOG5_NAM=" ,					//18
					"I,ANALOG5_MIN=" ,					//19
					"I,ANALOG5_MAX=" , 					//20
					"I,ANALOG6_NAM=" ,					//21
					"I,ANALOG6_MIN=" ,					//22
					"I,ANALOG6_MAX=" , 					//23
					"I,ANALOG7_NAM=" ,					//24
					"I,ANALOG7_MIN=" ,					//25
					"I,ANALOG7_MAX=" , 					//26
					"I,ANALOG8_NAM=" ,					//27
					"I,ANALOG8_MIN=" ,					//28
					"I,ANALOG8_MAX=" , 					//29
					"I,ANALOG9_NAM=" ,					//30
					"I,ANALOG9_MIN=" ,					//31
					"I,ANALOG9_MAX=" , 					//32
					"I,ANALOG10_NAM=" ,					//33
					"I,ANALOG10_MIN=" ,					//34
					"I,ANALOG10_MAX=" , 				//35
					"I,ANALOG11_NAM=" , 				//36
					"I,ANALOG11_MIN=" , 				//37
					"I,ANALOG11_MAX=" , 				//38
					"I,ANALOG12_NAM=" , 				//39
					"I,ANALOG12_MIN=" , 				//40
					"I,ANALOG12_MAX=" , 				//41
					"I,GEARS1=" ,						//42
					"I,GEARS2=" ,						//43
					"I,GEARS3=" ,						//44
					"I,GEARS4=" ,						//45
					"I,GEARS5=" ,						//46
					"I,GEARS6=" ,						//47
					"I,TIPO_SENSORE_ACQUA="				//48
			};
	
	/**
	 * Builds the button bar (south), the current-file row (north) and a center with the channel
	 * list on the left and four cards on the right, then fills data with defaults and the default
	 * settings file.
	 */
	public SettingsDialog(Frame owner) {
		super(owner, Language.string("Settaggi"), true);
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);
		
		annullaB = new JButton(Language.string("Esci"));
		annullaB.addActionListener(this);
		
		defaultB = new JButton(Language.string("Salva come default"));
		defaultB.addActionListener(this);
		
		salvaB = new JButton(Language.string("Applica"));
		salvaB.addActionListener(this);
		
		salvaConNomeB = new JButton(Language.string("Salva con nome..."));
		salvaConNomeB.addActionListener(this);
		
		
		JPanel pannelloBottoni=new JPanel();
		pannelloBottoni.add(annullaB);
		pannelloBottoni.add(defaultB);
		pannelloBottoni.add(salvaB);
		pannelloBottoni.add(salvaConNomeB);
		pannelloBottoni.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pannelloPrincipale.add(pannelloBottoni,BorderLayout.SOUTH);
		
		// Read-only: it only reports the loaded file's name, and caricaSettaggi shows
		// Language.string("Interno") instead for names ending in tmp.
		settaggioCorrenteTF = new JTextField("defaultSettings.cfg",15);
		settaggioCorrenteTF.setEditable(false);
		settaggioCorrenteTF.setHorizontalAlignment(JTextField.TRAILING);
		
		JLabel settaggioCorrenteL = new JLabel(Language.string("   File settaggio corrente : "));
		settaggioCorrenteL.setLabelFor(settaggioCorrenteTF);
		
		openB = new JButton(Language.string(" Apri settaggio"));
		openB.addActionListener(this);
		
		JPanel pannelloNomeSettaggio=new JPanel();
		pannelloNomeSettaggio.add(settaggioCorrenteL);
		pannelloNomeSettaggio.add(settaggioCorrenteTF);
		pannelloNomeSettaggio.add(new JLabel("   "));
		pannelloNomeSettaggio.add(openB);
		pannelloNomeSettaggio.add(new JLabel("   "));
		pannelloNomeSettaggio.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pannelloPrincipale.add(pannelloNomeSettaggio,BorderLayout.NORTH);
		
		
		// This local array of list labels hides the field data inside the constructor; the field
		// is filled later by inizializzaData. Its 16 entries fix the index ranges used throughout:
		// 0-1 speeds, 2-9 Analog1-8, 10-13 EXT-1 to EXT-4, 14 gears, 15 bike type.
		String[] data={Language.string("Velocità1"),Language.string("Velocità2"),"Analog1","Analog2","Analog3","Analog4","Analog5","Analog6","Analog7","Analog8",
				"EXT-1","EXT-2","EXT-3","EXT-4",Language.string("Marce"),Language.string("Tipo di moto")};
		
		list = new JList<String>(data);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setLayoutOrientation(JList.VERTICAL);
        // Starting at index 0 agrees with canaleSelezionato's initial 0 and with the speed card
        // shown first, so the first valueChanged saves the speed fields under the right index.
        list.setSelectedIndex(0);
        list.setPreferredSize(new Dimension(100, 220));
        
        list.addListSelectionListener(this);
        
   
        
        JScrollPane listScroller = new JScrollPane(list);
        listScroller.setPreferredSize(new Dimension(150, 210));
        listScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        
		
		JPanel pannelloCentrale=new JPanel(new BorderLayout());
		
		nomeAnalogTF= new JTextField("ANALOG1",20);
		nomeAnalogTF.setHorizontalAlignment(JTextField.TRAILING);
		nomeAnalogTF.setMaximumSize(new Dimension(100, 20));
		JLabel nomeLabel = new JLabel(Language.string("Nome del canale selezionato :  "));
		nomeLabel.setLabelFor(nomeAnalogTF);
		
		minimoAnalogTF= new JTextField("0",20);
		minimoAnalogTF.setHorizontalAlignment(JTextField.TRAILING);
		minimoAnalogTF.setMaximumSize(new Dimension(100, 20));
		JLabel minimoLabel = new JLabel(Language.string("Valore minimo per il canale selezionato :  "));
		minimoLabel.setLabelFor(minimoAnalogTF);
		
		
		massimoAnalogTF= new JTextField("1023",20);
		massimoAnalogTF.setHorizontalAlignment(JTextField.TRAILING);
		massimoAnalogTF.setMaximumSize(new Dimension(100, 20));
		JLabel massimoLabel = new JLabel(Language.string("Valore massimo per il canale selezionato :  "));
		massimoLabel.setLabelFor(massimoAnalogTF);
		
		
		JPanel pannelloDati = new JPanel();
		pannelloDati.setLayout(new BoxLayout(pannelloDati, BoxLayout.Y_AXIS));
		pannelloDati.add(new JLabel("  "));
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(nomeLabel);
		panel.add(nomeAnalogTF);
		pannelloDati.add(panel);
		pannelloDati.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(minimoLabel);
		panel.add(minimoAnalogTF);
		pannelloDati.add(panel);
		pannelloDati.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(massimoLabel);
		panel.add(massimoAnalogTF);
		pannelloDati.add(panel);
		
		
		
		JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setBackground(null);
        URL testoURL;
        
        // When the preferred language is "it" the unsuffixed help page is loaded, otherwise the
        // "_en" page; both come from the classpath.
        if(DanasPreferences.getPrefLanguage().equals("it")) testoURL = getClass().getResource("/res/SpiegazioneSettaggi.html");
        else testoURL = getClass().getResource("/res/SpiegazioneSettaggi_en.html");
        // A failed load only prints to standard error; the pane stays empty and construction goes
        // on.
        try {
        	editorPane.setPage(testoURL);
        } catch (IOException e) {
            System.err.println("Attempted to read a bad URL: " + testoURL);
        };
        JScrollPane editorScrollPane = new JScrollPane(editorPane);
        editorScrollPane.setBorder(BorderFactory.createEmptyBorder());
        pannelloDati.add(editorScrollPane);
		
		
		
		
		// These three fields serve both speed channels 0 and 1; checkRange limits circumference to
		// 1..3000 and both tooth counts to 1..100.
		circonferenzaTF= new JTextField("2030",20);
		circonferenzaTF.setHorizontalAlignment(JTextField.TRAILING);
		circonferenzaTF.setMaximumSize(new Dimension(100, 20));
		JLabel circonferenzaLabel = new JLabel(Language.string("Circonferenza della ruota in mm :  "));
		circonferenzaLabel.setLabelFor(circonferenzaTF);
		
		
		pignoneTF= new JTextField("17",20);
		pignoneTF.setHorizontalAlignment(JTextField.TRAILING);
		pignoneTF.setMaximumSize(new Dimension(100, 20));
		JLabel pignoneLabel = new JLabel(Language.string("Numero di denti del pignone :  "));
		pignoneLabel.setLabelFor(pignoneTF);
		
		
		coronaTF= new JTextField("45",20);
		coronaTF.setHorizontalAlignment(JTextField.TRAILING);
		coronaTF.setMaximumSize(new Dimension(100, 20));
		JLabel coronaLabel = new JLabel(Language.string("Numero di denti della corona :  "));
		coronaLabel.setLabelFor(coronaTF);
		
		
		JPanel pannelloDati2 = new JPanel();
		pannelloDati2.setLayout(new BoxLayout(pannelloDati2, BoxLayout.Y_AXIS));
		pannelloDati2.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(circonferenzaLabel);
		panel.add(circonferenzaTF);
		pannelloDati2.add(panel);
		pannelloDati2.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(pignoneLabel);
		panel.add(pignoneTF);
		pannelloDati2.add(panel);
		pannelloDati2.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(coronaLabel);
		panel.add(coronaTF);
		pannelloDati2.add(panel);
		
		
		
		editorPane = new JEditorPane();
        editorPane.setEditable(false);
        editorPane.setBackground(null);

        if(DanasPreferences.getPrefLanguage().equals("it")) testoURL = getClass().getResource("/res/SpiegazioneSettaggiVelocita.html");
        else testoURL = getClass().getResource("/res/SpiegazioneSettaggiVelocita_en.html");
        try {
        	editorPane.setPage(testoURL);
        } catch (IOException e) {
            System.err.println("Attempted to read a bad URL: " + testoURL);
        };
        editorScrollPane = new JScrollPane(editorPane);
        editorScrollPane.setBorder(BorderFactory.createEmptyBorder());
        pannelloDati2.add(editorScrollPane);
		
		
		// Fills the six gear fields from the default session; data changes only when
		// salvaSettaggiIndice(14) runs later.
		calcolaB = new JButton(Language.string("Calcola"));
		calcolaB.setMinimumSize(new Dimension(150,20));
		calcolaB.setMaximumSize(new Dimension(150,20));
		calcolaB.addActionListener(this);
		
		
		vel1RB = new JRadioButton(Language.string("Vel1"));
		vel2RB = new JRadioButton(Language.string("Vel2"));
		vel1RB.setSelected(true);
		ButtonGroup group = new ButtonGroup();
		group.add(vel1RB);
		group.add(vel2RB);
		
		gears1TF= new JTextField("1",20);
		gears1TF.setHorizontalAlignment(JTextField.TRAILING);
		gears1TF.setMaximumSize(new Dimension(100, 20));
		gears1TF.setMinimumSize(new Dimension(100, 20));
		JLabel gears1Label = new JLabel(Language.string("Marcia 1:  "));
		minimoLabel.setLabelFor(gears1TF);
		
		gears2TF= new JTextField("2",20);
		gears2TF.setHorizontalAlignment(JTextField.TRAILING);
		gears2TF.setMaximumSize(new Dimension(100, 20));
		gears2TF.setMinimumSize(new Dimension(100, 20));
		JLabel gears2Label = new JLabel(Language.string("Marcia 2:  "));
		minimoLabel.setLabelFor(gears2TF);
		
		gears3TF= new JTextField("3",20);
		gears3TF.setHorizontalAlignment(JTextField.TRAILING);
		gears3TF.setMaximumSize(new Dimension(100, 20));
		gears3TF.setMinimumSize(new Dimension(100, 20));
		JLabel gears3Label = new JLabel(Language.string("Marcia 3:  "));
		minimoLabel.setLabelFor(gears3TF);
		
		gears4TF= new JTextField("4",20);
		gears4TF.setHorizontalAlignment(JTextField.TRAILING);
		gears4TF.setMaximumSize(new Dimension(100, 20));
		gears4TF.setMinimumSize(new Dimension(100, 20));
		JLabel gears4Label = new JLabel(Language.string("Marcia 4:  "));
		minimoLabel.setLabelFor(gears4TF);
		
		gears5TF= new JTextField("5",20);
		gears5TF.setHorizontalAlignment(JTextField.TRAILING);
		gears5TF.setMaximumSize(new Dimension(100, 20));
		gears5TF.setMinimumSize(new Dimension(100, 20));
		JLabel gears5Label = new JLabel(Language.string("Marcia 5:  "));
		minimoLabel.setLabelFor(gears5TF);
		
		gears6TF= new JTextField("6",20);
		gears6TF.setHorizontalAlignment(JTextField.TRAILING);
		gears6TF.setMaximumSize(new Dimension(100, 20));
		gears6TF.setMinimumSize(new Dimension(100, 20));
		JLabel gears6Label = new JLabel(Language.string("Marcia 6:  "));
		minimoLabel.setLabelFor(gears6TF);
		
		
		JPanel pannelloDati3 = new JPanel();
		pannelloDati3.setLayout(new BoxLayout(pannelloDati3, BoxLayout.Y_AXIS));
		pannelloDati3.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(calcolaB);
		panel.add(Box.createRigidArea(new Dimension(50, 0)));
		panel.add(gears1Label);
		panel.add(gears1TF);
		pannelloDati3.add(panel);
		
		
		pannelloDati3.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(Box.createRigidArea(new Dimension(55, 0)));
		panel.add(gears2Label);
		panel.add(gears2TF);
		pannelloDati3.add(panel);
		
		
		pannelloDati3.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(Box.createRigidArea(new Dimension(55, 0)));
		panel.add(gears3Label);
		panel.add(gears3TF);
		pannelloDati3.add(panel);
		
		pannelloDati3.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(gears4Label);
		panel.add(gears4TF);
		pannelloDati3.add(panel);
		
		pannelloDati3.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(gears5Label);
		panel.add(gears5TF);
		pannelloDati3.add(panel);
		
		pannelloDati3.add(new JLabel("  "));
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel.add(gears6Label);
		panel.add(gears6TF);
		pannelloDati3.add(panel);
		
		
		// There are 25 items, indices 0 to 24; salvaSettaggiIndice turns the index into data[48]
		// and mostraSettaggiIndice maps data[48] back, so adding, removing or reordering items
		// means changing both switches.
		moto = new JComboBox<String>();
		moto.addItem("Default");
		moto.addItem("Kawasaki ZX10R");
		moto.addItem("Kawasaki ZX10R Race");
		moto.addItem("BMW S1000RR");
		moto.addItem("BMW HP4");
		moto.addItem("Ducati 1198");
		moto.addItem("MV F3 675");
		moto.addItem("DUCATI Panigale");
		moto.addItem("Motec M800");
		moto.addItem("Aprilia RSV4 Aprc");
		moto.addItem("Yamaha R1 2015");
		moto.addItem("Kawasaki ZX10R 2016");
		moto.addItem("BMW S1000RR 2015");
		moto.addItem("MK7");
		moto.addItem("Yamaha R6 2017");
		moto.addItem("Aprilia RSV4 Aprc");
		moto.addItem("Suzuki GsxR 2017");
		moto.addItem("MV F3 Mectronik");
		moto.addItem("Yamaha R3");
		moto.addItem("Ducati V4");
		moto.addItem("Kawasaki Ninja 400");
		moto.addItem("Kawasaki Ninja 400 WSS");
		moto.addItem("Yamaha R1 2018");
		moto.addItem("RSV4 2017");
		moto.addItem("CBR1000SP 2017");

		        
        moto.setMaximumSize(new Dimension(200, 20));
        
		JPanel pannelloDati4 = new JPanel();
		pannelloDati4.setLayout(new BoxLayout(pannelloDati4, BoxLayout.Y_AXIS));
		pannelloDati4.add(new JLabel("  "));
		JPanel panelMoto = new JPanel();
		panelMoto.setLayout(new BoxLayout(panelMoto, BoxLayout.X_AXIS));
		panelMoto.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panelMoto.add(Box.createRigidArea(new Dimension(50, 100)));
		panelMoto.add(new JLabel(Language.string("Tipo di moto")));
		panelMoto.add(Box.createRigidArea(new Dimension(75, 100)));
		panelMoto.add(moto);
		panelMoto.add(Box.createRigidArea(new Dimension(500, 100)));
		pannelloDati4.add(panelMoto);
        
        // Cards are added in the order speed, analog, gears, bike type; mostraSettaggiIndice
        // reaches them with first, next and last rather than by name, so this order must not
        // change.
        centerCL = new CardLayout();
        cards= new JPanel(centerCL);
        cards.add(pannelloDati2,Language.string("velocita"));
        cards.add(pannelloDati,Language.string("analogici"));
        cards.add(pannelloDati3,Language.string("marce"));
        cards.add(pannelloDati4,Language.string("Tipo di moto"));
        centerCL.first(cards);
        
		
		
        
        pannelloCentrale.add(listScroller, BorderLayout.WEST);
        pannelloCentrale.add(cards,BorderLayout.CENTER);
        
        pannelloPrincipale.add(pannelloCentrale,BorderLayout.CENTER);
        
		setPreferredSize(new Dimension(540,400) );
		setResizable(false);
		
		// Must run after every field, the list and the card layout exist, because reading the file
		// calls mostraSettaggiIndice, which writes into those fields and flips cards.
		inizializzaData();
		
		pack();
		
	}
	
	/**
	 * Fills all 49 slots with built-in defaults, then overlays whatever keys defaultSettings.cfg
	 * in the working directory holds, so keys the file lacks keep these values. Slots 42 to 47 are
	 * gear values and 48 is the bike code, where 8 matches combo item 0.
	 */
	public void inizializzaData(){
		data = new Object[49];
		data[0]=2030;
		data[1]=15;
		data[2]=45;
		data[3]=2000;
		data[4]=1;
		data[5]=1;
		data[6]="ANALOG1";
		data[7]=0;
		data[8]=1023;
		data[9]="ANALOG2";
		data[10]=0;
		data[11]=1023;
		data[12]="ANALOG3";
		data[13]=0;
		data[14]=1023;
		data[15]="ANALOG4";
		data[16]=0;
		data[17]=1023;
		data[18]="ANALOG5";
		data[19]=0;
		data[20]=1023;
		data[21]="ANALOG6";
		data[22]=0;
		data[23]=1023;
		data[24]="ANALOG7";
		data[25]=0;
		data[26]=1023;
		data[27]="ANALOG8";
		data[28]=0;
		data[29]=1023;
		data[30]="EXT1";
		data[31]=0;
		data[32]=1023;
		data[33]="EXT2";
		data[34]=0;
		data[35]=1023;
		data[36]="EXT3";
		data[37]=0;
		data[38]=1023;
		data[39]="EXT4";
		data[40]=0;
		data[41]=1023;
		data[42]=1;
		data[43]=2;
		data[44]=3;
		data[45]=4;
		data[46]=5;
		data[47]=6;
		data[48]=8;
		
		// If the file is missing, apriSettaggi prints the exception and the defaults above stay.
		File f =new File("./defaultSettings.cfg");
		fileAttuale=f;
		settaggioCorrenteTF.setText(f.getName());
		apriSettaggi(f);
		// From here dataIniziali and data are the same array.
		dataIniziali=data;
	}
	
	/**
	 * Checks the shared fields for list index i before they are stored, putting back stored values
	 * where the text is rejected. For analog channels and gears it only requires numbers; for
	 * speeds it also checks ranges, so circumference 5000 on index 1 is replaced by data[3]. Index
	 * 15 needs no check.
	 */
	private void checkRange(int i){
		if(i>1 && i<14){//SE UN CANALE ANALOG
			boolean fine=false;
			// Both branches set fine, so the body runs once.
			while (!fine){
				try
				{
					float  min=Float.parseFloat(minimoAnalogTF.getText());
					float  max=Float.parseFloat(massimoAnalogTF.getText());
					fine=true;
				}
				catch(	NumberFormatException e)
				{
					// Both fields are reset even if only one failed: a minimum of "abc" on index 2
					// restores data[7] and data[8].
					minimoAnalogTF.setText(String.valueOf(dataIniziali[i*3+1]));
					massimoAnalogTF.setText(String.valueOf(dataIniziali[i*3+2]));
					fine=true;
				}
			}
		}
		if(i==14){
			boolean fine=false;
			while (!fine){
				try{
					float  marc1=Float.parseFloat(gears1TF.getText());
					float  marc2=Float.parseFloat(gears2TF.getText());
					float  marc3=Float.parseFloat(gears3TF.getText());
					float  marc4=Float.parseFloat(gears4TF.getText());
					float  marc5=Float.parseFloat(gears5TF.getText());
					float  marc6=Float.parseFloat(gears6TF.getText());
					fine=true;
					}
				catch(	NumberFormatException e)
				{
					// For i equal to 14, i*3 is 42, so the gears come back from data[42] through
					// data[47].
					gears1TF.setText(String.valueOf(dataIniziali[i*3]));
					gears2TF.setText(String.valueOf(dataIniziali[i*3+1]));
					gears3TF.setText(String.valueOf(dataIniziali[i*3+2]));
					gears4TF.setText(String.valueOf(dataIniziali[i*3+3]));
					gears5TF.setText(String.valueOf(dataIniziali[i*3+4]));
					gears6TF.setText(String.valueOf(dataIniziali[i*3+5]));
					fine=true;
					}
			}
		}
		if(i<2){
			boolean fine=false;
			while (!fine){
				try{
					   int  circ= Integer.parseInt(circonferenzaTF.getText());
					   int  pignone=  Integer.parseInt(pignoneTF.getText());
					   int corona=  Integer.parseInt(coronaTF.getText());
					   fine=true;
					   // Parsing succeeded, so only out-of-range values are reset one by one:
					   // pinion 0 on index 0 restores data[1] while circumference and crown stay
					   // as typed.
					   if(circ<1 || circ>3000)circonferenzaTF.setText(String.valueOf(dataIniziali[i*3]));
					   if(pignone<1 || pignone>100)pignoneTF.setText(String.valueOf(dataIniziali[i*3+1]));
					   if(corona<1 || corona>100)coronaTF.setText(String.valueOf(dataIniziali[i*3+2]));
				}
				catch(	NumberFormatException e)
				{
					// A non-integer in any of the three, for example "17.5", resets all three.
					circonferenzaTF.setText(String.valueOf(dataIniziali[i*3]));
					pignoneTF.setText(String.valueOf(dataIniziali[i*3+1]));
					coronaTF.setText(String.valueOf(dataIniziali[i*3+2]));
					fine=true;
				}
			}
		}
		
	}
	
	/**
	 * List index i owns data[i*3..i*3+2] for the speeds (0-1) and the analog channels (2-13). For
	 * example, index 1 covers data[3..5] and index 13 covers data[39..41]. Index 14 owns the six
	 * gears in data[42..47], and index 15 owns the code in data[48]. The text fields are shared by
	 * all channels, so this must run while they still show channel i. Fields checkRange rejects
	 * are first reset to the values last stored.
	 */
	public void salvaSettaggiIndice(int i){
		checkRange(i);
		// Speed values are parsed as integers, after checkRange has put back stored values for any
		// text it rejected.
		if(i==0 || i==1){
			data[i*3]=Integer.parseInt(circonferenzaTF.getText());
			data[i*3+1]=Integer.parseInt(pignoneTF.getText());
			data[i*3+2]=Integer.parseInt(coronaTF.getText());
		}
		if(i==14){
			// Gears are stored as Float whatever their earlier type, so they are written with a
			// decimal point, e.g. "2.0".
			data[i*3]=Float.parseFloat(gears1TF.getText());
			data[i*3+1]= Float.parseFloat(gears2TF.getText());
			data[i*3+2]= Float.parseFloat(gears3TF.getText());
			data[i*3+3]= Float.parseFloat(gears4TF.getText());
			data[i*3+4]= Float.parseFloat(gears5TF.getText());
			data[i*3+5]= Float.parseFloat(gears6TF.getText());
		}
		if(i>1 && i<14){
			// Names are cut to eight characters and the field is updated too: "TEMPERATURA"
			// becomes "TEMPERAT".
			if(nomeAnalogTF.getText().length()>8)nomeAnalogTF.setText(nomeAnalogTF.getText().substring(0, 8));
			data[i*3]=nomeAnalogTF.getText();
			// Minimum and maximum become Float, so a typed 0 is later written as "0.0".
			data[i*3+1]=Float.parseFloat(minimoAnalogTF.getText());
			data[i*3+2]=Float.parseFloat(massimoAnalogTF.getText());
		}
		if(i==15){
			// Turns the combo index into the code kept in data[48]: index 3 gives 15 and index 21
			// gives 67; mostraSettaggiIndice holds the reverse mapping.
			switch(moto.getSelectedIndex()){ 
			case 0:

				data[48]=8;

				break;

			case 1:

				data[48]=14;

				break;

			case 2:

				data[48]=22;

				break;

			case 3:

				data[48]=15;

				break;

			case 4:

				data[48]=19;

				break;

			case 5:

				data[48]=18;

				break;

			case 6:

				data[48]=29;

				break;

			case 7:

				data[48]=38;

				break;

			case 8:

				data[48]=37;

				break;

			case 9:

				data[48]=40;

				break;

			case 10:

				data[48]=44;

				break;

			case 11:

				data[48]=47;

				break;

			case 12:

				data[48]=43;

				break;

			case 13:

				data[48]=49;

				break;

			case 14:

				data[48]=55;

				break;

			case 15:

				data[48]=56;

				break;

			case 16:

				data[48]=57;

				break;

			case 17:

				data[48]=58;

				break;

			case 18:

				data[48]=60;

				break;

			case 19:

				data[48]=61;

				break;

			case 20:

				data[48]=62;

				break;

			case 21:

				data[48]=67;

				break;

			case 22:

				data[48]=63;

				break;

			case 23:

				data[48]=64;

				break;

			case 24:

				data[48]=66;

				break;

			}
		}
	}
	
	/**
	 * Loads the stored values of list index i into the shared fields and brings up its card. The
	 * card is reached by position: first for speeds, first plus one next for analogs, first plus
	 * two nexts for gears, last for the bike type.
	 */
	public void mostraSettaggiIndice(int i){
		if(i==0 || i==1){
			centerCL.first(cards);
			circonferenzaTF.setText(data[i*3].toString());
			pignoneTF.setText(data[i*3+1].toString());
			coronaTF.setText(data[i*3+2].toString());
		}
		if(i>1 && i<14){
			centerCL.first(cards);
			centerCL.next(cards);
			nomeAnalogTF.setText(data[i*3].toString());
			minimoAnalogTF.setText(data[i*3+1].toString());
			massimoAnalogTF.setText(data[i*3+2].toString());
		}
		if(i==14){
			centerCL.first(cards);
			centerCL.next(cards);
			centerCL.next(cards);
			gears1TF.setText(data[i*3].toString());
			gears2TF.setText(data[i*3+1].toString());
			gears3TF.setText(data[i*3+2].toString());
			gears4TF.setText(data[i*3+3].toString());
			gears5TF.setText(data[i*3+4].toString());
			gears6TF.setText(data[i*3+5].toString());
		}
		if(i==15){
			centerCL.last(cards);
			// data[48] must hold an Integer here; estraiInfo stores it with Integer.valueOf and
			// the other writers assign int literals. Several codes share one item (8-13 and 54
			// show item 0, 21 and 22 show item 2), and a code with no case leaves the selection as
			// it was.
			switch((Integer)data[48])
			{
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 54:
				moto.setSelectedIndex(0);
				break;
			case 14:
				moto.setSelectedIndex(1);
				break;
			case 22:
			case 21:
				moto.setSelectedIndex(2);
				break;
			case 16:
			case 15:
				moto.setSelectedIndex(3);
				break;
			case 20:
			case 19:
				moto.setSelectedIndex(4);
				break;
			case 18:
			case 17:
				moto.setSelectedIndex(5);
				break;
			case 29:
				moto.setSelectedIndex(6);
				break;
			case 38:
			case 39:
			case 51:
			case 52:
				moto.setSelectedIndex(7);
				break;
			case 37:
				moto.setSelectedIndex(8);
				break;
			case 40:
				moto.setSelectedIndex(9);
				break;
			case 45:
			case 44:
			case 53:
				moto.setSelectedIndex(10);
				break;
			case 47:
				moto.setSelectedIndex(11);
				break;
			case 43:
				moto.setSelectedIndex(12);
				break;
			case 49:
				moto.setSelectedIndex(13);
				break;
			case 55:
				moto.setSelectedIndex(14);
				break;
			case 56:
				moto.setSelectedIndex(15);
				break;
			case 57:
				moto.setSelectedIndex(16);
				break;
			case 58:
				moto.setSelectedIndex(17);
				break;
			case 60:
				moto.setSelectedIndex(18);
				break;
			case 61:
				moto.setSelectedIndex(19);
				break;
			case 62:
				moto.setSelectedIndex(20);
				break;
			case 63:
				moto.setSelectedIndex(22);
				break;
			case 64:
				moto.setSelectedIndex(23);
				break;
			case 66:
				moto.setSelectedIndex(24);
				break;
			case 67:
				moto.setSelectedIndex(21);
				break;
			}
		}
	}
	
	/**
	 * Reads f line by line and passes each line beginning with "I," to estraiInfo, which updates
	 * data and refreshes the shown channel; other lines are skipped. Keys absent from the file
	 * leave their slots as they were.
	 */
	public void apriSettaggi(File f)
	  {
		  File f1=f;
	      BufferedReader in;
	      try {
	    	  // The name "Default" stands for defaultSettings.cfg in the working directory.
	    	  if(f.getName().equals("Default"))f1=new File("./defaultSettings.cfg");
	          in = new BufferedReader( new InputStreamReader(new FileInputStream(f1)));
	          String l;
	          while (( l = in.readLine())!=null)
	          {            
	         	  if(l.startsWith("I,"))estraiInfo(l);
	          }
	          // fine lettura dati
	          in.close();
	      } catch (IOException ex) {
	          // A missing or unreadable file is only printed; data keeps its previous values.
	          ex.printStackTrace();
	      }
	  }
	 /**
	  * Matches one "I," line against each known key and stores its value in the matching data
	  * slot, parsed as an Integer, a Float, a String or a gear value. The value starts right after
	  * the '=', whose position depends on the key's length.
	  */
	 public void estraiInfo(String l)
	 {
		 	try{
		 		float raw=1;
		 		// raw is used only by the gear lines below.
		 		if(l.startsWith("I,VELOC1_CIRC=")&& l.substring(14)!=null)
					{
					data[0]=Integer.parseInt(l.substring(14));
					}
				if(l.startsWith("I,VELOC1_PIGN=")&& l.substring(14)!=null)
					{
					data[1]=Integer.parseInt(l.substring(14));
					}
				if(l.startsWith("I,VELOC1_CORO=")&& l.substring(14)!=null)
					{
					data[2]=Integer.parseInt(l.substring(14));
					}
				if(l.startsWith("I,VELOC2_CIRC=")&& l.substring(14)!=null)
					{
					data[3]=Integer.parseInt(l.substring(14));
					}
				if(l.startsWith("I,VELOC2_PIGN=")&& l.substring(14)!=null)
					{
					data[4]=Integer.parseInt(l.substring(14));
					}
				if(l.startsWith("I,VELOC2_CORO=")&& l.substring(14)!=null)
					{
					data[5]=Integer.parseInt(l.substring(14));
					}
				// "I,ANALOG1_NAM=" is 14 characters, so substring(14) is the value; the underscore
				// after the digit keeps this key from matching ANALOG10 to ANALOG12 lines.
				if(l.startsWith("I,ANALOG1_NAM=")&& l.substring(14)!=null)
					{
					data[6]=l.substring(14);
					}
				if(l.startsWith("I,ANALOG1_MIN=")&& l.substring(14)!=null)
					{
					data[7]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG1_MAX=")&& l.substring(14)!=null)
					{
					data[8]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG2_NAM=")&& l.substring(14)!=null)
					{
					data[9]=l.substring(14);
					}
				if(l.startsWith("I,ANALOG2_MIN=")&& l.substring(14)!=null)
					{
					data[10]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG2_MAX=")&& l.substring(14)!=null)
					{
					data[11]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG3_NAM=")&& l.substring(14)!=null)
					{
					data[12]=l.substring(14);
					}
				if(l.startsWith("I,ANALOG3_MIN=")&& l.substring(14)!=null)
					{
					data[13]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG3_MAX=")&& l.substring(14)!=null)
					{
					data[14]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG4_NAM=")&& l.substring(14)!=null)
					{
					data[15]=l.substring(14);
					}
				if(l.startsWith("I,ANALOG4_MIN=")&& l.substring(14)!=null)
					{
					data[16]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG4_MAX=")&& l.substring(14)!=null)
					{
					data[17]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG5_NAM=")&& l.substring(14)!=null)
					{
					data[18]=l.substring(14);
					}
				if(l.startsWith("I,ANALOG5_MIN=")&& l.substring(14)!=null)
					{
					data[19]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG5_MAX=")&& l.substring(14)!=null)
					{
					data[20]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG6_NAM=")&& l.substring(14)!=null)
					{
					data[21]=l.substring(14);
					}
				if(l.startsWith("I,ANALOG6_MIN=")&& l.substring(14)!=null)
					{
					data[22]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG6_MAX=")&& l.substring(14)!=null)
					{
					data[23]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG7_NAM=")&& l.substring(14)!=null)
					{
					data[24]=l.substring(14);
					}
				if(l.startsWith("I,ANALOG7_MIN=")&& l.substring(14)!=null)
					{
					data[25]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG7_MAX=")&& l.substring(14)!=null)
					{
					data[26]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG8_NAM=")&& l.substring(14)!=null)
					{
					data[27]=l.substring(14);
					}
				if(l.startsWith("I,ANALOG8_MIN=")&& l.substring(14)!=null)
					{
					data[28]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG8_MAX=")&& l.substring(14)!=null)
					{
					data[29]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG9_NAM=")&& l.substring(14)!=null)
					{
					data[30]=l.substring(14);
					}
				if(l.startsWith("I,ANALOG9_MIN=")&& l.substring(14)!=null)
					{
					data[31]=Float.parseFloat(l.substring(14));
					}
				if(l.startsWith("I,ANALOG9_MAX=")&& l.substring(14)!=null)
					{
					data[32]=Float.parseFloat(l.substring(14));
					}
				// Two-digit channel keys are one character longer, so their values start at index
				// 15.
				if(l.startsWith("I,ANALOG10_NAM=")&& l.substring(15)!=null)
					{
					data[33]=l.substring(15);
					}
				if(l.startsWith("I,ANALOG10_MIN=")&& l.substring(15)!=null)
					{
					data[34]=Float.parseFloat(l.substring(15));
					}
				if(l.startsWith("I,ANALOG10_MAX=")&& l.substring(15)!=null)
					{
					data[35]=Float.parseFloat(l.substring(15));
					}
				if(l.startsWith("I,ANALOG11_NAM=")&& l.substring(15)!=null)
					{
					data[36]=l.substring(15);
					}
				if(l.startsWith("I,ANALOG11_MIN=")&& l.substring(15)!=null)
					{
					data[37]=Float.parseFloat(l.substring(15));
					}
				if(l.startsWith("I,ANALOG11_MAX=")&& l.substring(15)!=null)
					{
					data[38]=Float.parseFloat(l.substring(15));
					}
				if(l.startsWith("I,ANALOG12_NAM=")&& l.substring(15)!=null)
					{
					data[39]=l.substring(15);
					}
				if(l.startsWith("I,ANALOG12_MIN=")&& l.substring(15)!=null)
					{
					data[40]=Float.parseFloat(l.substring(15));
					}
				if(l.startsWith("I,ANALOG12_MAX=")&& l.substring(15)!=null)
					{
					data[41]=Float.parseFloat(l.substring(15));
					}
				// Gear keys such as "I,GEARS1=" are 9 characters long.
				if(l.startsWith("I,GEARS1="))
				{ 
					if(l.substring(9)!=null)raw=Float.parseFloat(l.substring(9));
					// With chrome set, the value is replaced by 160000/raw, truncated to an
					// integer and divided by 1000, which keeps three decimals: raw 3 gives
					// 53333.33, truncated to 53333, stored as the Double 53.333.
					if(chrome)data[42]=((double)((int)(160000/raw)))/1000;
					else data[42]=raw;
					
				}	
				if(l.startsWith("I,GEARS2="))
				{ 
					if(l.substring(9)!=null)raw=Float.parseFloat(l.substring(9));
					if(chrome)data[43]=((double)((int)(160000/raw)))/1000;
					else data[43]=raw;
				}	
				if(l.startsWith("I,GEARS3="))
				{ if(l.substring(9)!=null)raw=Float.parseFloat(l.substring(9));
				if(chrome)data[44]=((double)((int)(160000/raw)))/1000;
				else data[44]=raw;
				}
				if(l.startsWith("I,GEARS4="))
				{ if(l.substring(9)!=null)raw=Float.parseFloat(l.substring(9));
				if(chrome)data[45]=((double)((int)(160000/raw)))/1000;
				else data[45]=raw;
				}
				if(l.startsWith("I,GEARS5="))
				{ if(l.substring(9)!=null)raw=Float.parseFloat(l.substring(9));
				if(chrome)data[46]=((double)((int)(160000/raw)))/1000;
				else data[46]=raw;
				}
				if(l.startsWith("I,GEARS6="))
				{ if(l.substring(9)!=null)raw=Float.parseFloat(l.substring(9));
				if(chrome)data[47]=((double)((int)(160000/raw)))/1000;
				else data[47]=raw;
				}
				// "I,TIPO_SENSORE_ACQUA=" is 21 characters; the code is stored as an Integer,
				// which mostraSettaggiIndice's switch needs.
				if(l.startsWith("I,TIPO_SENSORE_ACQUA=")&& l.substring(21)!=null)
				{
					data[48]=Integer.valueOf(l.substring(21));
				}
				// Lines are handled in file order, so this flag affects only the GEARS lines that
				// come after it in the file.
				if(l.startsWith("I,CANALE_LAMBDA"))
					chrome=true;
			}
		 	catch(NumberFormatException e){
		 		// A bad number leaves that slot unchanged and is only printed.
		 		e.printStackTrace();
		 	}
		 	// Runs for each "I," line, so after a load the fields show the file's values for the
		 	// current channel.
		 	mostraSettaggiIndice(canaleSelezionato);
		 
	 }
	 /**
	  * Returns false when nothing was written: a declined overwrite or an invalid path.
	  */
	 public boolean salvaSettaggi(File f,Boolean avvisa){
		 	// dataIniziali becomes data itself, so later checkRange resets fall back to the values
		 	// being saved.
		 	dataIniziali=data;
		 	
		 	// Names ending in neither ".cfg" nor ".tmp" get ".cfg" added, so "run1" becomes
		 	// "run1.cfg"; the caller's File object is not changed.
		 	if(!f.getPath().endsWith(".cfg") && !f.getPath().endsWith(".tmp")){
		 		f=new File(f.getPath()+".cfg");
		 	}
		 	// An absolute path makes getParentFile below non-null for a bare file name.
		 	if(!f.isAbsolute())f=new File(f.getAbsolutePath());
			if(!f.exists() || !f.canWrite()){
		 		// Reached when f is new or read-only. An existing read-only file, or a parent that
		 		// is missing, not a folder or not writable, stops the save.
		 		if(f.exists() || !f.getParentFile().exists() || !f.getParentFile().isDirectory() || !f.getParentFile().canWrite()){
		 			JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
		 			return false;
		 		}
		 		// A new file gets only the 49 settings lines; if creating it throws, control falls
		 		// through to the rewrite below.
		 		try { 		
		 			f.createNewFile();
		 			scriviDati(f);
		 			return true;
		 		} catch (IOException e) {
		 			e.printStackTrace();
		 		}	
		 	}
		 	else if(avvisa){
		 		// Only save as asks before replacing a file; Applica and the default button pass
		 		// false.
		 		int resultSovrascrivo = JOptionPane.showConfirmDialog(this, Language.string("Sovrascrivere il file esistente?"), Language.string("ATTENZIONE"), JOptionPane.YES_NO_OPTION);
		 		if (resultSovrascrivo == JOptionPane.CLOSED_OPTION || resultSovrascrivo==JOptionPane.NO_OPTION){
		 			return false;
		 		}
		 	}
		 	// An existing file is rewritten in place with the new settings while its other lines
		 	// are kept; a failure here is only printed and true is still returned.
		 	try {
		 		aggiornaFileDati(f);
		 	} catch (IOException e1) {
		 		e1.printStackTrace();
		 	}
		 	return true;
	 }
	 /**
	  * Writes exactly the 49 key=value lines, such as "I,VELOC1_CIRC=2030", and nothing else; a
	  * file that cannot be opened is passed over with no output.
	  */
	 public void scriviDati(File f){
		 PrintWriter out;
		 	try {
		 		out = new PrintWriter(new FileWriter(f));
		 	for(int i=0;i<49;i++)
		 	{
		 		out.println(new StringBuilder(nomi[i]).append(data[i].toString())); 
		 	}
		 	out.close();
		 	} catch (FileNotFoundException e) {
		 	} catch (IOException e) {
		 		e.printStackTrace();
		 	}
		 }
	 /**
	  * Rebuilds lettura as the 49 current settings lines followed by each old line that does not
	  * start with "I,". Any "I," line is dropped, including ones whose key is not in nomi, such as
	  * "I,CANALE_LAMBDA". The new content goes to a temporary file first; then lettura is deleted
	  * and the temporary file is copied onto it.
	  */
	 public void aggiornaFileDati(File lettura)throws IOException 
	   {    File temporaneo;
	        BufferedReader  inputStream = null;
	        PrintWriter outputStream = null;
	        // The temporary file is created in the system temp folder with the prefix
	        // aggiornamentoSettings.
	        temporaneo=new File(File.createTempFile("aggiornamentoSettings", ".tmp").getAbsolutePath());
		   try {
	        		inputStream = new BufferedReader(new FileReader(lettura));
					outputStream = new PrintWriter(new FileWriter(temporaneo));
					String l;
					for(int i=0;i<49;i++)
					  	{
					  		outputStream.println(new StringBuilder(nomi[i]).append(data[i].toString())); 
					  	}
			        // copy every non-settings line of the old file after the new settings
			        while ((l = inputStream.readLine()) != null) 
			        {
			            if(l.startsWith("I,"))
			            {
			            	
			            } 
			            else
				        {	
			            	outputStream.println(l);
				        }

			        }
		            
			        
			        }     
			    finally {
			        // Both streams are closed before the delete and copy below, so the temporary
			        // file is fully written before it is copied.
			        if (inputStream != null) {
			            inputStream.close();
			        }
			        if (outputStream != null) {
			            outputStream.close();
			        }
			        
			    }
		   // Reached only when the try finished without an exception; if reading or writing
		   // throws, lettura is left as it was.
		   lettura.delete();
		   copy(temporaneo,lettura);
	   }
   /**
    * Copies src to dst byte for byte through a 1024-byte buffer, creating or truncating dst.
    */
   void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    // read returns -1 at the end of the stream, which ends the loop.
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
	 
	/**
	 * Asks the shared data structure to refresh its settings; nothing is stored or written by this
	 * dialog first.
	 */
	public void applicaSettaggi(){
		DanasDataStructure.getInstance().refreshSettings();
	}
	
	/**
	 * Loads f as the current file without a chooser. chrome is cleared first so that a lambda line
	 * from an earlier file does not convert this file's gears.
	 */
	public void caricaSettaggi(File f){
		fileAttuale=f;
		// Names ending in tmp are shown as Language.string("Interno") instead of a file name.
		if(f.getName().endsWith("tmp"))settaggioCorrenteTF.setText(Language.string("Interno"));
		else settaggioCorrenteTF.setText(f.getName());
		chrome=false;
		apriSettaggi(f);
		
	}

	@Override
	public void valueChanged(ListSelectionEvent arg0) {
		// An index of -1 means nothing is selected; that event is ignored, so no save or card
		// change happens.
		if(list.getSelectedIndex()!=-1)
		{
			// Order matters. The fields still show the previously selected channel, so they are
			// checked and stored under canaleSelezionato before the new channel's values overwrite
			// them (salvaSettaggiIndice checks them first). Only then does canaleSelezionato move.
			salvaSettaggiIndice(canaleSelezionato);
			mostraSettaggiIndice(list.getSelectedIndex());
			canaleSelezionato=list.getSelectedIndex();
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast holds because JButtons are the only components that register this object as
		// their ActionListener.
		JButton source = (JButton)e.getSource();
		// Loading overwrites data for each key the file holds, including edits not yet saved, and
		// the chosen file becomes the target of Applica.
		if (source.equals(openB)){
			File f;
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setFileFilter(new FileNameExtensionFilter("Settaggi", "cfg"));
			String s = DanasPreferences.getPrefDirectory("openSettaggi");
			if(s!=null)fileChooser.setCurrentDirectory(new File(s));
			
			int res = fileChooser.showOpenDialog(this);
			// The chooser's folder is remembered even when the dialog is cancelled.
			DanasPreferences.setPrefDirectory("openSettaggi", fileChooser.getCurrentDirectory().toString());
			if(res==JFileChooser.APPROVE_OPTION){
				f=fileChooser.getSelectedFile();
				try{
					f.setReadable(true);
					
				}catch(Exception e1){
					
				}
				fileAttuale=f;
				settaggioCorrenteTF.setText(f.getName());
				// Cleared before reading for the same reason as in caricaSettaggi.
				chrome=false;
				apriSettaggi(f);
			}
		}
		
		if (source.equals(annullaB)){
			// Closes without storing the visible fields or writing anything.
			this.dispose();
		}
		
		// Needs a default session and a confirmation; only the text fields are filled here, and
		// the values reach data when salvaSettaggiIndice(14) runs on a list change or a save.
		if (source.equals(calcolaB))
		{	if(DanasDataStructure.getInstance().getDefaultSession()==null)
			{
				JOptionPane.showMessageDialog(this, Language.string("Nessuna sessione disponibile"), Language.string("Errore"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			int res = JOptionPane.showConfirmDialog(this,Language.string("Le marce verranno calcolate sulla sessione di default. Proseguire?"),Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);
			if(res==JOptionPane.CLOSED_OPTION || res==JOptionPane.NO_OPTION)return;
			
			Vector<Double> marce = DanasDataStructure.getInstance().getDefaultSession().calculateGears();
			// Fewer than six values leaves the fields untouched; values beyond the sixth are not
			// used.
			if(marce.size()<6)
			{	
				JOptionPane.showMessageDialog(this, Language.string("Impossibile calcolare tutte e 6 le marce"), Language.string("Errore"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			gears1TF.setText(String.valueOf(marce.get(0)));
			gears2TF.setText(String.valueOf(marce.get(1)));
			gears3TF.setText(String.valueOf(marce.get(2)));
			gears4TF.setText(String.valueOf(marce.get(3)));
			gears5TF.setText(String.valueOf(marce.get(4)));
			gears6TF.setText(String.valueOf(marce.get(5)));
		}
		if (source.equals(salvaB)){
			// Stores the visible channel first, because the fields may hold edits that are not yet
			// in data.
			salvaSettaggiIndice(canaleSelezionato);
			// Writes to the current file without an overwrite prompt.
			this.salvaSettaggi(fileAttuale,false);
			// The refresh happens only when at least one session is loaded.
			if(DanasDataStructure.getInstance().getNSessions()!=0)DanasDataStructure.getInstance().refreshSettings();
		}
		
		if (source.equals(defaultB)){
			salvaSettaggiIndice(canaleSelezionato);
			// The relative path resolves against the working directory, giving the same file
			// inizializzaData reads at startup.
			File f =new File("./defaultSettings.cfg");
			fileAttuale=f;
			settaggioCorrenteTF.setText(f.getName());
			this.salvaSettaggi(fileAttuale,false);
			if(DanasDataStructure.getInstance().getNSessions()!=0)DanasDataStructure.getInstance().refreshSettings();
		}
			
		if (source.equals(salvaConNomeB)){
			salvaSettaggiIndice(canaleSelezionato);
			JFileChooser fileChooser = new JFileChooser();
			String s = DanasPreferences.getPrefDirectory("saveSettaggi");
			if(s!=null)fileChooser.setCurrentDirectory(new File(s));
			int returnVal = fileChooser.showSaveDialog(this);
			DanasPreferences.setPrefDirectory("saveSettaggi", fileChooser.getCurrentDirectory().toString());
			
	        File f;
			// The file is taken as typed and may lack ".cfg"; salvaSettaggi adds the extension on
			// each call, so later Applica saves reach the same file.
			f= fileChooser.getSelectedFile();
			// returnVal is tested first, so a cancelled chooser never reaches salvaSettaggi with a
			// null file. Only a successful save makes f the current file.
			if (returnVal == JFileChooser.APPROVE_OPTION && salvaSettaggi(f,true)){
				fileAttuale=f;
				settaggioCorrenteTF.setText(f.getName());
			}
			// The refresh runs even when the save was cancelled or failed.
			if(DanasDataStructure.getInstance().getNSessions()!=0)DanasDataStructure.getInstance().refreshSettings();
		}
		
	}
	
}
