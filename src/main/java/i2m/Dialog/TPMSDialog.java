/*
 * Shows live tire-pressure sensor readings from a serial receiver in a grid of 24 slots. It lets
 * the user register sensors by id, name and front or rear position, and it colors readings that
 * break per-axle pressure and temperature limits. Registered sensors are kept sorted in
 * elencoSensori, and slot i, list row i and index i of the value and counter arrays all describe
 * the same sensor, so adding or removing a sensor re-sorts the list and rebuilds the list model.
 * connetti opens the port, checks the receiver's reply and starts a daemon thread that runs
 * acquisisciContinuo. That loop feeds each $TPMS line through analizzaFraseTpms to mostraDati and
 * controllaAllarmi, and it ages every slot until the slot shows "---". The sensor list is loaded
 * from and saved to myTPMS.sen in the working directory, and the alarm limits are read from and
 * written to DanasPreferences.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.onLine.SerialConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog per richiedere interrogare la centralina per avere informazioni sui sensori pressione
 * gestire tali informazioni ed impostare gli allarmi
 *
 */
public class TPMSDialog extends JDialog implements ActionListener,WindowListener,ListSelectionListener,KeyListener {

	private static final long serialVersionUID = 1L;
	
	private JComboBox sceltaCOM=null;
	
	private JButton connettiB;
	private JButton eliminaB;
	private JButton modificaB;
	private JButton applicaB;//pulsante per confermare le modifiche ai limiti massimi e minimi.
	
	/**
	 * Holds the "name(id)" display strings built by getStringaSensore, in the same order as
	 * elencoSensori. The selected row index is passed directly to rimuoviSensore and
	 * modificaSensore as an index into elencoSensori.
	 */
	private DefaultListModel elencoSensoriLM;
	/**
	 * Uses a format with no fraction digits and no grouping, so an id such as 123456 is shown as
	 * "123456" and not "123,456". aggiungiSensore reads it back with Integer.valueOf.
	 */
	private JFormattedTextField idTF;
	/**
	 * The eight limit fields ending in _F hold the front axle values and those ending in _R hold
	 * the rear axle values. They use a Locale.US format, so their text uses a decimal point, which
	 * Double.valueOf in actionPerformed can parse.
	 */
	private JFormattedTextField pMinTF_F;
	private JFormattedTextField pMaxTF_F;
	private JFormattedTextField tMinTF_F;
	private JFormattedTextField tMaxTF_F;
	private JFormattedTextField pMinTF_R;
	private JFormattedTextField pMaxTF_R;
	private JFormattedTextField tMinTF_R;
	private JFormattedTextField tMaxTF_R;
	private JTextField nomeTF;
	/**
	 * Each of these three arrays has one read-only field per slot, and they are stacked inside the
	 * panel pannelliSensori[i]. They show "---" when the slot has no fresh data.
	 */
	private JTextField[] pressioniTF;
	private JTextField[] temperatureTF;
	private JTextField[] tensioniTF;
	private int[] conteggioAggiornamenti;//memorizza per ogni sensore da quanto tempo non ha ricevuto informazioni
	/**
	 * In the three value arrays, -1 means the slot has no current reading. controllaAllarmi skips
	 * any slot whose pressure is -1, and aggiornaNomi shows "---" for it.
	 */
	private Double[] valoreTemperature;//memorizza per ogni sensore l'ultima temperatura
	private Double[] valorePressioni;//memorizza per ogni sensore l'ultima pressione ricevuta
	private Double[] valoreTensioni;//memorizza per ogni sensore l'ultima tensione della batteria ricevuta
	
	private JPanel[] pannelliSensori;
	
	/**
	 * These are the alarm limits that controllaAllarmi actually compares against. They are loaded
	 * from DanasPreferences in the constructor and replaced only when Applica parses all eight
	 * fields successfully. Ant applies to sensors whose getAnteriore() is true, and Post applies
	 * to the others.
	 */
	private double pMinAnt;
	private double pMaxAnt;
	private double tMinAnt;
	private double tMaxAnt;
	private double pMinPost;
	private double pMaxPost;
	private double tMinPost;
	private double tMaxPost;
	
	private MainFrame padre;
	private JList list;
	private String[] elencoPorte=null;
	/**
	 * Kept sorted. Index i here is also row i of elencoSensoriLM and, below 24, slot i of every
	 * 24-long array and sensor panel, so the list model is rebuilt after every change to keep
	 * them aligned.
	 */
	private Vector<SensoreTPMS> elencoSensori;//elenco sensori registrati
	/**
	 * Collects each distinct id seen in a valid frame during one connection, whether or not it is
	 * registered. connetti clears it, and disconnetti prints it sorted.
	 */
	private Vector<Integer> elencoId;//elenco degli ID trovati
	JRadioButton frontB;
	JRadioButton rearB;
	private SerialConnection conn;//connessione seriale con il ricevitore tpms
	/**
	 * The acquisition loop runs while this is true. disconnetti sets it to false before closing
	 * the port, so the loop ends after its current cycle.
	 */
	private boolean connected=false;//=true dopo che ci si è connessi
	/**
	 * Captured after pack from slot 0's pressure field. controllaAllarmi restores this color
	 * before applying new alarm colors, so a condition that has cleared loses its red or blue
	 * background.
	 */
	private Color sfondo;//per mantenere memoria dell'originario colore dello sfondo
	
	/**
	 * Set by connetti. disconnetti joins it unless disconnetti is running on this same thread,
	 * which happens on the IOException path of acquisisciContinuo.
	 */
	private Thread acquisitionThread;
	
	/**
	 * At +2 per cycle with data, a slot goes stale after 400 loop cycles without its own frame. At
	 * +10 per cycle when nothing was read, it goes stale after 80 cycles.
	 */
	private final int MAX_AGGIORNAMENTI=800;//raggiunto questo conteggio il sensore viene mostrato come non aggiornato
	private final double LOW_VOLTAGE=2.5;//sotto questo voltaggio il sensore segna batteria scarica
	
	public TPMSDialog(MainFrame owner,String[] lista)
    {
    // The false argument makes the dialog non-modal, so the owner frame stays usable while it is
    // open. A null owner (as in main) is accepted.
    super(owner,Language.string("TPMS"),false);
		this.addWindowListener(this);
		padre=owner;
		elencoPorte=lista;
		System.out.println("Apertura TPMS");
		
		// The value arrays start at 0, not -1. They become -1 only once apriFile reads the file
		// successfully or a sensor is added.
		elencoSensoriLM=new DefaultListModel<SensoreTPMS>();
		elencoSensoriLM.clear();
		elencoSensori=new Vector<SensoreTPMS>();
		elencoId=new Vector<Integer>();
		
		valoreTemperature=new Double[24];
		valorePressioni=new Double[24];
		valoreTensioni=new Double[24];
		for (int i=0;i<24;i++)
		{
			valoreTemperature[i]=0.;
			valorePressioni[i]=0.;
			valoreTensioni[i]=0.;
		}
		
		
		
		// Items are added near the end of the constructor, from lista.
		sceltaCOM=new JComboBox();
		sceltaCOM.setFocusable(false);
		connettiB=new JButton(Language.string("Connetti"));
		connettiB.addActionListener(this);
		sceltaCOM.setMinimumSize(new Dimension(120,25));
		sceltaCOM.setPreferredSize(new Dimension(120,25));
		sceltaCOM.setMaximumSize(new Dimension(120,25));
		
		connettiB.setMinimumSize(new Dimension(80,25));
		connettiB.setMaximumSize(new Dimension(80,25));
		connettiB.setFocusable(false);
		
		
		JLabel l=new JLabel(Language.string("Scegli la porta su cui è connesso il ricevitore"));
			
		JPanel pannelloConnessione=new JPanel();
		pannelloConnessione.add(l);
		pannelloConnessione.add(Box.createRigidArea(new Dimension(10,30)));
		pannelloConnessione.add(sceltaCOM);
		pannelloConnessione.add(Box.createRigidArea(new Dimension(10,30)));
		pannelloConnessione.add(connettiB);
		
		//PANNELLOSOTTO=pannello composto dalla gestione ID e dagli allarmi
		GridLayout sottoLayout=new GridLayout(1,2,2,2);
		
		JPanel pannellosotto=new JPanel();
		pannellosotto.setLayout(sottoLayout);
		
		JPanel PanelBorderLeft=new JPanel(new BorderLayout());
		PanelBorderLeft.setBorder(BorderFactory.createTitledBorder(Language.string("Gestione ID")));
		
		JPanel PanelBorderRight=new JPanel(new BorderLayout());
		PanelBorderRight.setBorder(BorderFactory.createTitledBorder(Language.string("Allarmi")));
			
			
		pannellosotto.add(PanelBorderLeft);
		pannellosotto.add(PanelBorderRight);
		
		// Single selection is required because valueChanged and the delete button use one index
		// from getSelectedIndex.
		list=new JList(elencoSensoriLM);
		
		
	
	    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    list.setLayoutOrientation(JList.VERTICAL);
	    list.addListSelectionListener(this);
	    
	    JScrollPane listScroller=new JScrollPane(list);
	    listScroller.setPreferredSize(new Dimension(50,100));
	    
	    listScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	    
	 
		GridLayout intLayout=new GridLayout(1,2,2,2);
		JPanel internalPanelSx=new JPanel();
		internalPanelSx.setLayout(intLayout);
		
		GridLayout sxLayout=new GridLayout(1,2,2,2);
		JPanel pannellosx=new JPanel();
		pannellosx.setLayout(sxLayout);
		pannellosx.add(listScroller);
		
		internalPanelSx.add(pannellosx);
		
		PanelBorderLeft.add(internalPanelSx);
		// Ids are integers, so no fraction digits are allowed. Grouping is turned off so the text
		// stays parseable by Integer.valueOf.
		NumberFormat TFormat=NumberFormat.getNumberInstance(Locale.US);
		TFormat.setMaximumIntegerDigits(10);
		TFormat.setMaximumFractionDigits(0);
		TFormat.setGroupingUsed(false);
		
		idTF=new JFormattedTextField(TFormat);
		idTF.setValue(0);
		nomeTF=new JTextField(13);
		idTF.setHorizontalAlignment(JTextField.RIGHT);
		nomeTF.setText("nome");
		nomeTF.setHorizontalAlignment(JTextField.RIGHT);
		
		JPanel nomePanel=new JPanel();
		JLabel nomeLabel=new JLabel(Language.string("  Nome:"));
		
		JPanel idPanel=new JPanel();
		JLabel idLabel=new JLabel(Language.string("  ID:"));
		GridLayout nomeLayot=new GridLayout(1,2,2,2);
		nomePanel.setLayout(nomeLayot);
		idPanel.setLayout(nomeLayot);
		nomePanel.add(nomeLabel);
		nomePanel.add(nomeTF);
		idPanel.add(idLabel);
		idPanel.add(idTF);
		
		
		
		// The "Aggiungi/Modifica" button calls aggiungiSensore. connetti disables it together with
		// Elimina, and disconnetti enables both again.
		eliminaB=new JButton(Language.string("Elimina"));
		eliminaB.addActionListener(this);
		eliminaB.setFocusable(false);
		modificaB=new JButton(Language.string("Aggiungi/Modifica"));
		modificaB.addActionListener(this);
		modificaB.setFocusable(false);
		applicaB=new JButton(Language.string("Applica"));
		// Starts disabled and is enabled when the user presses Enter in any limit field, since
		// each field fires an action event handled in actionPerformed.
		applicaB.setEnabled(false);
		applicaB.setPreferredSize(new Dimension(150,30));
		applicaB.addActionListener(this);
		applicaB.setFocusable(false);
		GridLayout dxLayout=new GridLayout(5,1,2,2);
		JPanel pannellodx=new JPanel();
		pannellodx.setLayout(dxLayout);
		
		
		frontB=new JRadioButton(Language.string("Anteriore"));
		frontB.setFocusable(false);
		rearB=new JRadioButton(Language.string("Posteriore"));
		rearB.setFocusable(false);
		
		ButtonGroup group1=new ButtonGroup();
		group1.add(frontB);
		group1.add(rearB);
		// Front is the default position for a new sensor. modificaSensore switches it to match the
		// selected sensor.
		frontB.setSelected(true);
		
		
		JPanel radioPanel=new JPanel();
		radioPanel.add(frontB);
		radioPanel.add(rearB);
		list.setFocusable(false);
		
		pannellodx.add(radioPanel);
		pannellodx.add(idPanel);
		pannellodx.add(nomePanel);
		pannellodx.add(modificaB);
		pannellodx.add(eliminaB);
		
		
		internalPanelSx.add(pannellodx);
		
		// Allows two fraction digits so limits such as 2.35 bar can be entered.
		NumberFormat AFormat=NumberFormat.getNumberInstance(Locale.US);
		AFormat.setMaximumIntegerDigits(10);
		AFormat.setMaximumFractionDigits(2);
		AFormat.setGroupingUsed(false);
		
		pMinTF_F=new JFormattedTextField(AFormat);
		pMinTF_F.setValue(DanasPreferences.getMinPressAnt());
		pMinTF_F.setHorizontalAlignment(JTextField.RIGHT);
		pMaxTF_F=new JFormattedTextField(AFormat);
		pMaxTF_F.setValue(DanasPreferences.getMaxPressAnt());
		pMaxTF_F.setHorizontalAlignment(JTextField.RIGHT);
		tMinTF_F=new JFormattedTextField(AFormat);
		tMinTF_F.setValue(DanasPreferences.getMinTempAnt());
		tMinTF_F.setHorizontalAlignment(JTextField.RIGHT);
		tMaxTF_F=new JFormattedTextField(AFormat);
		tMaxTF_F.setValue(DanasPreferences.getMaxTempAnt());
		tMaxTF_F.setHorizontalAlignment(JTextField.RIGHT);
		
		pMinTF_R=new JFormattedTextField(AFormat);
		pMinTF_R.setValue(DanasPreferences.getMinPressPost());
		pMinTF_R.setHorizontalAlignment(JTextField.RIGHT);
		pMaxTF_R=new JFormattedTextField(AFormat);
		pMaxTF_R.setValue(DanasPreferences.getMaxPressPost());
		pMaxTF_R.setHorizontalAlignment(JTextField.RIGHT);
		tMinTF_R=new JFormattedTextField(AFormat);
		tMinTF_R.setValue(DanasPreferences.getMinTempPost());
		tMinTF_R.setHorizontalAlignment(JTextField.RIGHT);
		tMaxTF_R=new JFormattedTextField(AFormat);
		tMaxTF_R.setValue(DanasPreferences.getMaxTempPost());
		tMaxTF_R.setHorizontalAlignment(JTextField.RIGHT);
		
		
		// The comparison limits start equal to the values shown in the fields, so alarms match the
		// display before Applica is ever pressed.
		pMinAnt=DanasPreferences.getMinPressAnt();
		pMaxAnt=DanasPreferences.getMaxPressAnt();
		tMinAnt=DanasPreferences.getMinTempAnt();
		tMaxAnt=DanasPreferences.getMaxTempAnt();
		
		pMinPost=DanasPreferences.getMinPressPost();
		pMaxPost=DanasPreferences.getMaxPressPost();
		tMinPost=DanasPreferences.getMinTempPost();
		tMaxPost=DanasPreferences.getMaxTempPost();
		
		// On a JFormattedTextField the action fires when Enter is pressed. actionPerformed uses it
		// only to enable applicaB.
		pMinTF_F.addActionListener(this);
		pMaxTF_F.addActionListener(this);
		tMinTF_F.addActionListener(this);
		tMaxTF_F.addActionListener(this);
		pMinTF_R.addActionListener(this);
		pMaxTF_R.addActionListener(this);
		tMinTF_R.addActionListener(this);
		tMaxTF_R.addActionListener(this);
		
		JLabel pmF=new JLabel(Language.string(" P. min Ant."));
		JLabel pMF=new JLabel(Language.string(" P. max Ant."));	
		JLabel tmF=new JLabel(Language.string(" T. min Ant."));
		JLabel tMF=new JLabel(Language.string(" T. max Ant."));
		
		JLabel pmR=new JLabel(Language.string(" P. min Post."));
		JLabel pMR=new JLabel(Language.string(" P. max Post."));	
		JLabel tmR=new JLabel(Language.string(" T. min Post."));
		JLabel tMR=new JLabel(Language.string(" T. max Post."));
		
		GridLayout intLayoutDx=new GridLayout(4,4,2,2);
		
		
		
		JPanel internalPanelDx=new JPanel();
		internalPanelDx.setLayout(intLayoutDx);
		
		internalPanelDx.add(pMinTF_F);
		internalPanelDx.add(pmF);
		
		internalPanelDx.add(pMinTF_R);
		internalPanelDx.add(pmR);
		
		internalPanelDx.add(pMaxTF_F);
		internalPanelDx.add(pMF);
		
		internalPanelDx.add(pMaxTF_R);
		internalPanelDx.add(pMR);
		
		internalPanelDx.add(tMinTF_F);
		internalPanelDx.add(tmF);
			
		internalPanelDx.add(tMinTF_R);
		internalPanelDx.add(tmR);
		
		internalPanelDx.add(tMaxTF_F);
		internalPanelDx.add(tMF);
		
		internalPanelDx.add(tMaxTF_R);
		internalPanelDx.add(tMR);
		
		JPanel pannelloAllarmi=new JPanel(new BorderLayout());
		pannelloAllarmi.add(internalPanelDx,BorderLayout.CENTER);
		pannelloAllarmi.add(applicaB,BorderLayout.SOUTH);
		
		PanelBorderRight.add(pannelloAllarmi);
		
		//Inserimento di tutti i pannelli dentro al contenitore
		JPanel pannelloPrincipale=new JPanel(new BorderLayout());
		this.setContentPane(pannelloPrincipale);
		//PANNELLO CENTRALE = elenco sensori suddivisi in 4 righe e 6 colonne	
		//pannello contenente 24 sensori
		
		pressioniTF=new JTextField[24];
		// These arrays must exist before apriFile and aggiornaNomi run below, because both write
		// into them.
		temperatureTF=new JTextField[24];
		tensioniTF=new JTextField[24];
		pannelliSensori=new JPanel[24];
		// Counters start at 0, so an unseen slot needs the full count of loop cycles before it is
		// marked stale.
		conteggioAggiornamenti=new int[24];
		for (int i=0;i<24;i++)
		{
			pannelliSensori[i]=new JPanel();
			
			pressioniTF[i]=new JTextField(6);
			temperatureTF[i]=new JTextField(6);
			tensioniTF[i]=new JTextField(6);
			
			pressioniTF[i].setFocusable(false);
			temperatureTF[i].setFocusable(false);
			tensioniTF[i].setFocusable(false);
			
			pressioniTF[i].setEditable(false);
			temperatureTF[i].setEditable(false);
			tensioniTF[i].setEditable(false);
			
			Font font_etichetta=pressioniTF[i].getFont();
			// Derives an 18-point version of the field's default font so the readings are easy to
			// read from a distance.
			font_etichetta=font_etichetta.deriveFont(18f);
			
			pressioniTF[i].setFont(font_etichetta);
			temperatureTF[i].setFont(font_etichetta);
			tensioniTF[i].setFont(font_etichetta);
			
			pressioniTF[i].setHorizontalAlignment(JTextField.RIGHT);
			
			temperatureTF[i].setHorizontalAlignment(JTextField.RIGHT);
			tensioniTF[i].setHorizontalAlignment(JTextField.RIGHT);
			
		
		
			
		
			JPanel interno=new JPanel();
			GridLayout internoLayout=new GridLayout(3,1,2,2);
			interno.setLayout(internoLayout);
			interno.add(pressioniTF[i]);//pressione
			interno.add(temperatureTF[i]);//temperatura
			interno.add(tensioniTF[i]);//tensione
			pannelliSensori[i].add(interno);
		
		
			
		}	
		// Loads the registered sensors before aggiornaNomi, so the slot titles show their names
		// from the first paint.
		apriFile();
		aggiornaNomi();
		
		JPanel pannelloCentrale=new JPanel();
		
		// The grid has 4 rows and 6 columns, filled row by row. Slot 0 is top-left and slot 6
		// starts the second row.
		GridLayout centraleLayout=new GridLayout(4,6,2,2);
		pannelloCentrale.setLayout(centraleLayout);
		
		
	
		
		
		
		for (int i=0;i<24;i++)
		{
			pannelloCentrale.add(pannelliSensori[i]);
		}	
		
		if (lista!=null)
		{
			// Items are added in the order of lista, so the selected index also indexes elencoPorte in
			// connetti.
			for (int i=0;i<lista.length;i++) sceltaCOM.addItem(lista[i]);
			if (lista.length>0) sceltaCOM.setSelectedIndex(0);
		}
		
		pannelloPrincipale.add(pannelloConnessione,BorderLayout.NORTH);
		pannelloPrincipale.add(pannelloCentrale,BorderLayout.CENTER);
		pannelloPrincipale.add(pannellosotto,BorderLayout.SOUTH);
		// pack lays out the components first, and then the size is fixed at 800x730. The default
		// field background is read only after this layout step.
		pack();
		this.setSize(new Dimension(800,730));
		sfondo=pressioniTF[0].getBackground();
    }
	
	
	
	/**
	 * Acquisisce in continuo i messaggi di aggiornamenti sensori
	 * La connessione seriale deve essere già stata stabilita con connetti()
	 */
	public void acquisisciContinuo()
	{
		
		// Runs on the acquisition thread until connected turns false. Each cycle reads one line,
		// ages all 24 slot counters, marks expired slots with "---" and -1 values, and then sleeps
		// 100 ms.
		String line=null;
		boolean ricevutoNulla=false;
		boolean aggiorna=false;
		while (connected)
		{
			ricevutoNulla=false;
			try {
					// A null return is treated as "nothing received", which ages the counters five
					// times faster than a cycle that got a line.
					line=conn.readLineTPMS();
					if (line!=null) 
					{
						analizzaFraseTpms(line);
					}
					else
					{
						ricevutoNulla=true;
						
					}
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this,
						    Language.string("Il sistema remoto non risponde,controllare la connessione"),
						    Language.string("ATTENZIONE"),
						    JOptionPane.ERROR_MESSAGE);
					// disconnetti is called from this same thread here, which is why it skips join
					// when the current thread is the acquisition thread. The return then ends the
					// loop.
					disconnetti();
					return;
				}
			for (int i=0;i<24;i++)
			{
				// Each counter grows only while below MAX_AGGIORNAMENTI. A received frame for the
				// slot resets it to 0 in mostraDati. Example: a counter at 798 becomes 800 after a
				// cycle with data, and the slot is marked stale in the same cycle.
				if (conteggioAggiornamenti[i]<MAX_AGGIORNAMENTI)
				{
					//incrementa il contatore, più rapidamente se non è stato ricevuto nulla
					if (!ricevutoNulla) conteggioAggiornamenti[i]=conteggioAggiornamenti[i]+2;
					else conteggioAggiornamenti[i]=conteggioAggiornamenti[i]+10;
					
				}
				
				// This test runs on every cycle, so a stale slot is rewritten with "---" and -1
				// until fresh data arrives.
				if (conteggioAggiornamenti[i]>=MAX_AGGIORNAMENTI)
				{
					valorePressioni[i]=-1.;
					valoreTemperature[i]=-1.;
					valoreTensioni[i]=-1.;
					pressioniTF[i].setText("---");
					temperatureTF[i].setText("---");
					tensioniTF[i].setText("---");
					aggiorna=true;
				}
				
			}	
				// Once set, aggiorna is never cleared, so after the first slot goes stale the
				// alarms are rechecked on every cycle of this connection.
				if (aggiorna) controllaAllarmi();
				
			try {
				
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/** Analizza la frase $TPMS per conoscere le informazioni sensore.
	 * Campi separati da virgola: $TPMS, id, campo ignorato, tensione, temperatura, pressione
	 */
	public void analizzaFraseTpms(String frase)
	{
		// Lines not starting with $TPMS are ignored. The first token, $TPMS itself, is consumed
		// before the try block.
		if (frase==null) return;
		if (!frase.startsWith("$TPMS")) return;
		boolean parseIncompleto=false;
		// A frame with fewer than six fields makes nextToken throw, and a non-numeric field makes
		// parseInt throw. Both are caught below, so the frame is logged and dropped.
		StringTokenizer st=new StringTokenizer(frase,",");
		String t=st.nextToken();
		int id,volt,temp,press;
		try
		{
			t=st.nextToken();
			if (t==null || t=="") parseIncompleto=true;
			id=Integer.parseInt(t);//lettura id sensore
			
			t=st.nextToken();
			
			if (t==null || t=="") parseIncompleto=true;
			// The third field is parsed only to check that it is numeric, and its value is
			// discarded.
			Integer.parseInt(t);
			
			t=st.nextToken();
			
			if (t==null || t=="") parseIncompleto=true;
			volt=Integer.parseInt(t);//tensione sensore
			
			t=st.nextToken();
			if (t==null || t=="") parseIncompleto=true;
			temp=Integer.parseInt(t);//temperatura
			
			t=st.nextToken();
			if (t==null || t=="") parseIncompleto=true;
			press=Integer.parseInt(t);//pressione
		}
		
		catch (Exception ex) 
		{
			System.err.println("Errore nel parsing della frase tpms:"+frase);
			return;
		}
		
		
		// Worked example: "$TPMS,123,0,95,80,100" gives id 123 and tensione 95 (shown as "95 %").
		// Temperature is 80-55 = 25 °C. Pressure is (1.376*100 + 98.624)/100 = 2.36224, minus 1,
		// which is 1.36 bar.
		double tensione=volt;
		
		// temperatura in gradi C: valore letto - 55
		 double temperatura=temp-55;
		// pressione: (1.376*x + 98.624) kPa convertita in bar, poi resa relativa sottraendo 1 bar
		 double pressione=(1.376*press   +  98.624 )/100;
		 pressione=pressione-1.;
		mostraDati(id,pressione,temperatura,tensione);
		
		
	}
	/**
	 * Connette la porta seriale e avvia un thread con il richiedi stato
	 * e poi si pone in attesa di dati
	 */
	public void connetti()
	{
		// A second call while connected does nothing, so repeated clicks cannot open the port
		// twice.
		if (connected) return;
		// The list of ids found is per connection, so it starts empty each time.
		elencoId.clear();
		// The index is -1 when lista was null or empty, since the combo box then has no items.
		if (sceltaCOM.getSelectedIndex()==-1) 
		{
			JOptionPane.showMessageDialog(null, Language.string("Selezionare una porta"),Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE) ;
			return;
		}
		
		// The port choice is locked while connecting and is unlocked again on every failure path
		// below and in disconnetti.
		sceltaCOM.setEnabled(false);
		
		try
		{
			// The combo box index also indexes elencoPorte, because the items were added in the
			// same order.
			conn=new SerialConnection(elencoPorte[sceltaCOM.getSelectedIndex()]);

			conn.open(5);
			conn.clear();
			conn.setTimeOut(1000);
			conn.write("q\r");
			// The receiver must answer a line starting with "Ready". Anything else, or no line at
			// all, closes the port and aborts with a warning.
			String end=conn.readLine();
			if (end==null || !end.startsWith("Ready"))
			{
				conn.close();
				sceltaCOM.setEnabled(true);
				connected=false;
				JOptionPane.showMessageDialog(null, Language.string("Impossibile connettersi" ),Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE) ;
				return;
			}	
			conn.write("$A\r");
			connettiB.setText(Language.string("Disconnetti"));
			modificaB.setEnabled(false);
			eliminaB.setEnabled(false);
			// connected must be true before the thread starts, or acquisisciContinuo would see
			// false and return at once.
			connected=true;
			
			acquisitionThread=new Thread()
			{
				public void run()
				{
					acquisisciContinuo();
				}
			};
			
			// As a daemon, the thread does not keep the JVM alive if the application exits while
			// still connected.
			acquisitionThread.setDaemon(true);
			acquisitionThread.start();
		}	
		catch (Exception e)
		{
			e.printStackTrace();
			try {conn.close();} catch (IOException ex){}
			sceltaCOM.setEnabled(true);
			JOptionPane.showMessageDialog(null, Language.string("Impossibile connettersi"),Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE) ;
		}
	}
	
	/**
	 * Stops acquisition and restores the controls to the disconnected state. It returns at once if
	 * not connected, so chiudiDialog and windowClosing can call it unconditionally.
	 */
	public void disconnetti()
	{
		if (!connected) return;
		
		
		System.out.println("Trovati n. sensori:"+elencoId.size());
		java.util.Collections.sort(elencoId);
		
		for (int i=0;i<elencoId.size();i++)
		{
			System.out.println("Trovato sensore:"+elencoId.get(i));
		}
		
		try 
		{
			// Clearing the flag first lets the acquisition loop end on its next check, so the join
			// below can return.
			connected=false;
			// Closed even when the receiver is gone and the stop command cannot be written.
			try {conn.write("$E\r");} finally {conn.close();}
			try {
				
				// The join makes sure no further reads or UI updates come from the old thread
				// before the controls are re-enabled.
				if (Thread.currentThread()!=acquisitionThread) acquisitionThread.join();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		sceltaCOM.setEnabled(true);
		connettiB.setText(Language.string("Connetti"));
		modificaB.setEnabled(true);
		eliminaB.setEnabled(true);
	}
	
	/**
	 * Visualizza graficamente i dati passati colorando lo sfondo nel caso di pressione under o over
	 * o temperatura under o over, e registra l'id tra quelli trovati
	 * @param id
	 * @param pressione
	 * @param temperatura
	 * @param tensione
	 */
	public void mostraDati(int id,double pressione,double temperatura,double tensione)
	{
		// Checks the registered sensors that have a slot. An unregistered id updates no slot but is
		// still recorded in elencoId.
		for (int i=0;i<elencoSensori.size() && i<24;i++)
		{
			if (elencoSensori.get(i).getId()==id)
			{
				String s=String.format("%.2f bar", pressione);
				pressioniTF[i].setText(s);
				s=String.format("%.2f C°", temperatura);
				temperatureTF[i].setText(s);
				
				s=String.format("%.0f %%", tensione);
				tensioniTF[i].setText(s);
				
				valoreTemperature[i]=temperatura;
				valorePressioni[i]=pressione;
				valoreTensioni[i]=tensione;
				// Resetting the counter keeps the slot fresh for another 400 to 800 cycle points
				// before acquisisciContinuo marks it stale.
				conteggioAggiornamenti[i]=0;
				
				controllaAllarmi();
			}
		}
		boolean trovato=false;
		// This is a linear scan for duplicates, so each id is stored once however many frames
		// carry it.
		for (int i=0;i<elencoId.size();i++)
		{
			if (elencoId.get(i)==id) trovato=true;
		}
		
		if (trovato==false) elencoId.add(id);
	}
	
	/**
	 * Repaints alarm colors for all 24 slots from the stored values. Red means over the maximum or
	 * a battery value under LOW_VOLTAGE. Blue (104,172,249) means under the minimum. The limits
	 * used depend on whether the sensor is front or rear.
	 */
	public void controllaAllarmi()
	{
		int numeroSensori=elencoSensori.size();
		for (int i=0;i<24;i++)
		{
			pressioniTF[i].setBackground(sfondo);
			temperatureTF[i].setBackground(sfondo);
			tensioniTF[i].setBackground(sfondo);
			
			// Slots with no registered sensor keep the default background. Registered sensors past
			// the 24th are never checked, because the loop stops at 24.
			if (i<numeroSensori)//avviene controllo per sensori inseriti
			{
			
				// -1 marks a slot with no current reading, so stale or unset slots get no alarm
				// color.
				if (valorePressioni[i]!=-1)
				{
				
					if (valoreTensioni[i]<LOW_VOLTAGE)tensioniTF[i].setBackground(Color.red);
					
					if (elencoSensori.get(i).getAnteriore()==true && valorePressioni[i]>pMaxAnt)   pressioniTF[i].setBackground(Color.red);
					if (elencoSensori.get(i).getAnteriore()==false && valorePressioni[i]>pMaxPost)   pressioniTF[i].setBackground(Color.red);
					
					// Because the min checks come after the max checks, a value that breaks both
					// limits, which is possible when min is greater than max, ends up blue.
					if (elencoSensori.get(i).getAnteriore()==true && valorePressioni[i]<pMinAnt)   pressioniTF[i].setBackground(new Color(104,172,249));
					if (elencoSensori.get(i).getAnteriore()==false && valorePressioni[i]<pMinPost)   pressioniTF[i].setBackground(new Color(104,172,249));
					
					if (elencoSensori.get(i).getAnteriore()==true && valoreTemperature[i]>tMaxAnt) temperatureTF[i].setBackground(Color.red);
					if (elencoSensori.get(i).getAnteriore()==false && valoreTemperature[i]>tMaxPost) temperatureTF[i].setBackground(Color.red);
					
					if (elencoSensori.get(i).getAnteriore()==true && valoreTemperature[i]<tMinAnt) temperatureTF[i].setBackground(new Color(104,172,249));
					if (elencoSensori.get(i).getAnteriore()==false && valoreTemperature[i]<tMinPost) temperatureTF[i].setBackground(new Color(104,172,249));
				}
			}	
			
		}	
	}
	
	/**
	 * Aggiorna i nomi sui sensori per renderli uguali ai nomi presenti nei sensori registrati
	 */
	public void aggiornaNomi()
	{
		// Resets every slot to the "----" title and disables it first, so slots left over after a
		// sensor is removed or moved do not keep an old name.
		for (int i=0;i<24;i++)
		{
			pannelliSensori[i].setBorder(BorderFactory.createTitledBorder("----"));
			pannelliSensori[i].setEnabled(false);
			// Only slots already marked -1 are blanked. Slots that still hold a reading keep their
			// text.
			if (valorePressioni[i]==-1) 
			{
				pressioniTF[i].setText("---");
				temperatureTF[i].setText("---");
				tensioniTF[i].setText("---");
			}
		}
		// Slot i takes the name of sensor i in sorted order; sensors past the 24th have no slot.
		for (int i=0;i<elencoSensori.size() && i<24;i++)
		{
			pannelliSensori[i].setEnabled(true);
			pannelliSensori[i].setBorder(BorderFactory.createTitledBorder(getStringaSensore(elencoSensori.get(i))));
			
		}	
		
	}
	
	
	
	
	
	
	/**
	 * Rimuove il sensore dalla lista
	 * @param index
	 */
	public void rimuoviSensore(int index)
	{
		
			if (index==-1) return ;
			elencoSensori.remove(index);
			java.util.Collections.sort(elencoSensori);
			elencoSensoriLM.clear();
			for (int i=0;i<elencoSensori.size();i++)
			{
				elencoSensoriLM.addElement(getStringaSensore(elencoSensori.get(i)));
			}		
	}
	
	/**
	 * Restituisce solo la stringa del sensore 
	 * @param sens
	 */
	public  String getStringaSensore(SensoreTPMS sens)
	{
		
		// Produces the "name(id)" form used both for list rows and slot titles. For example, name
		// FL and id 123 give "FL(123)".
		return sens.getNome()+"("+sens.getId()+")";
		
	}
	/**
	 * Modifica tutti i valori del sensore in edit per permettere la loro modifica
	 * @param index
	 */
	public void modificaSensore(int index)
	{
		// -1 means no row is selected. Otherwise the index must be a valid position in
		// elencoSensori.
		if (index==-1) return;
		idTF.setText(""+elencoSensori.get(index).getId());
		nomeTF.setText(elencoSensori.get(index).getNome());
		if (elencoSensori.get(index).getAnteriore()==true)
		{
			frontB.setSelected(true);
		}
		else rearB.setSelected(true);
		
		// The slot titles and colors are refreshed here so the grid matches the current list after
		// a selection.
		aggiornaNomi();
		controllaAllarmi();
		
	}
	
	/**
	 * Recupera i dati dalle textfield e aggiunge un sensore, sostituendo quello con lo stesso id
	 */
	public void aggiungiSensore()
	{
		
		// The sort below can shift sensors to different slots, so every stored value is
		// invalidated to keep old readings from showing under the wrong sensor.
		for (int i=0;i<24;i++)
		{
			valorePressioni[i]=-1.;
			valoreTemperature[i]=-1.;
			valoreTensioni[i]=-1.;
		}
		boolean anteriore;
		if (frontB.isSelected()==true) anteriore=true;
		else anteriore=false;
		int id=0;
		try{
			// If the id text is empty or not an integer, the exception is swallowed and the sensor
			// is added with id 0.
			id=Integer.valueOf(idTF.getText());
		}
		catch (Exception ex)
		{
		}
		String nome=nomeTF.getText();
		for (int i=0;i<elencoSensori.size();i++)
		{
			// An existing sensor with the same id is removed first, so re-adding an id updates its
			// name and position instead of creating a duplicate.
			if (elencoSensori.get(i).getId()==id)
			{
				//se è già esistente viene sostituito
				rimuoviSensore(i);
				
				
			}	
		}
		elencoSensori.add(new SensoreTPMS(id,nome,anteriore));
		// Re-sorting and rebuilding the list model keeps list row i, slot i and elencoSensori
		// index i pointing at the same sensor.
		java.util.Collections.sort(elencoSensori);
		elencoSensoriLM.clear();
		for (int i=0;i<elencoSensori.size();i++)
		{
			elencoSensoriLM.addElement(getStringaSensore(elencoSensori.get(i)));
		}		
		aggiornaNomi();
		controllaAllarmi();
		
	}
	/**
	 * Recupera la lista dei sensori da file
	 */
	public void apriFile()
	{
		// The path is relative to the working directory, so the file found depends on where the
		// program was started.
		File f=new File("./myTPMS.sen");
		elencoSensoriLM.clear();
		// The list is emptied before reading, so a missing or unreadable file leaves no sensors
		// registered. In that case the exception is only printed.
		elencoSensori.removeAllElements();
		try {
	
			BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			
			String line;
			
			while ((line=in.readLine())!=null)
			{
				System.out.println("linea file="+line);
				// Each line is parsed by the SensoreTPMS(String) constructor. saveFile writes one
				// getStringa() line per sensor for this reader.
				elencoSensori.add(new SensoreTPMS(line));
			}
			in.close();
			java.util.Collections.sort(elencoSensori);
			elencoSensoriLM.clear();
			for (int i=0;i<elencoSensori.size();i++)
			{
				elencoSensoriLM.addElement(getStringaSensore(elencoSensori.get(i)));
			}	
			// This runs only after a successful read. If the file could not be opened, the values
			// stay 0 from the constructor.
			for (int i=0;i<24;i++)
			{
				valorePressioni[i]=-1.;
				valoreTemperature[i]=-1.;
				valoreTensioni[i]=-1.;
			}
		}
		catch (IOException ex){ex.printStackTrace();}
	
	}
	
	
	
	public void saveFile()
	{
		// Overwrites the same file that apriFile reads, with one line per registered sensor in
		// sorted order.
		File f=new File("./myTPMS.sen");
		
		try {
	
			PrintWriter out=new PrintWriter(new OutputStreamWriter(new FileOutputStream(f)));
			
			for (int i=0;i<elencoSensori.size();i++)
			{
				out.println(elencoSensori.get(i).getStringa());
			}
			out.close();
		}
		catch (IOException ex){ex.printStackTrace();}
	
		
	}
	/**
	 * Termina il dialog
	 */
	public void chiudiDialog()
	{
		// The serial connection is closed before the sensor list is written and the dialog is
		// disposed.
		if (connected==true) disconnetti();
		saveFile();
		this.dispose();
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
	
		// Each branch checks its own source, so one event triggers at most one of these actions.
		if (e.getSource().equals(modificaB)) {aggiungiSensore();}
		if (e.getSource().equals(eliminaB)) {rimuoviSensore(list.getSelectedIndex());}
		if (e.getSource().equals(connettiB))
		{
			// The same button toggles the connection, and its label is switched by connetti and
			// disconnetti.
			if (connected) disconnetti();
			else connetti();
		}	
		if (e.getSource().equals(applicaB))
		{
			
			try
			{
				// All eight fields are parsed before any limit is assigned, so a bad entry leaves
				// every limit unchanged.
				Double res1=Double.valueOf(pMinTF_F.getText());
				Double res2=Double.valueOf(pMaxTF_F.getText());
				Double res3=Double.valueOf(tMinTF_F.getText());
				Double res4=Double.valueOf(tMaxTF_F.getText());
				Double res5=Double.valueOf(pMinTF_R.getText());
				Double res6=Double.valueOf(pMaxTF_R.getText());
				Double res7=Double.valueOf(tMinTF_R.getText());
				Double res8=Double.valueOf(tMaxTF_R.getText());
				
				pMinAnt=res1;
				pMaxAnt=res2;
				tMinAnt=res3;
				tMaxAnt=res4;
				pMinPost=res5;
				pMaxPost=res6;
				tMinPost=res7;
				tMaxPost=res8;
			}
			catch (Exception ex)
			{
				
				JOptionPane.showMessageDialog(null, Language.string("Controllare i valori immessi"),Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE) ;
			}
			// This runs even after a parse failure, so the limits stored in DanasPreferences below
			// are the unchanged previous values in that case.
			controllaAllarmi();
			applicaB.setEnabled(false);
			
			
			DanasPreferences.setMinPressAnt(pMinAnt);
			DanasPreferences.setMaxPressAnt(pMaxAnt);
			DanasPreferences.setMinTempAnt(tMinAnt);
			DanasPreferences.setMaxTempAnt(tMaxAnt);
			
			DanasPreferences.setMinPressPost(pMinPost);
			DanasPreferences.setMaxPressPost(pMaxPost);
			DanasPreferences.setMinTempPost(tMinPost);
			DanasPreferences.setMaxTempPost(tMaxPost);
		}
		
		// Pressing Enter in any limit field only enables Applica. The new values take effect when
		// Applica is pressed.
		if (e.getSource().equals(pMinTF_F)|| e.getSource().equals(pMaxTF_F) || e.getSource().equals(tMinTF_F) ||
					e.getSource().equals(tMaxTF_F)|| e.getSource().equals(pMinTF_R)|| e.getSource().equals(pMaxTF_R) || e.getSource().equals(tMinTF_R) ||
					e.getSource().equals(tMaxTF_R)) applicaB.setEnabled(true);
		
	}

	@Override
	public void valueChanged(ListSelectionEvent arg0) 
	{
		// The index is -1 when the selection is cleared, for example when the list model is
		// rebuilt, so it is skipped.
		if (list.getSelectedIndex()!=-1)
		{
			modificaSensore(list.getSelectedIndex());
		}
		
		
	}

	@Override
	public void windowActivated(WindowEvent e){}

	@Override
	public void windowClosed(WindowEvent e) {}

	@Override
	public void windowClosing(WindowEvent e) 
	{
		// Disconnects and saves the sensor list, the same steps as chiudiDialog, and then notifies
		// the owner frame that the dialog is closed.
		if (connected==true) disconnetti();
		saveFile();
		padre.setTPMSChiusa();
		
	
	}

	@Override
	public void windowDeactivated(WindowEvent e){}

	@Override
	public void windowDeiconified(WindowEvent e) {}

	@Override
	public void windowIconified(WindowEvent e) {}

	@Override
	public void windowOpened(WindowEvent e) {}
	
	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		try 
		{
			// If the Metal look and feel cannot be set, the failure is ignored and the default
			// look is kept.
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		} 
		catch (Exception e) {}
		
		
		
		// Runs the dialog without an owner and without ports, so the port list is empty and
		// connetti shows the "select a port" warning.
		TPMSDialog t=new TPMSDialog(null,null);
		
		t.setVisible(true);
		
		
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		System.out.println("premuto");
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	

	

}
