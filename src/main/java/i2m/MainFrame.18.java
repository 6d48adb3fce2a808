package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.Dialog.StechioDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.InfoNewDialog;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import i2m.video.PlayerFX;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

/**
 * One object handles window, key, tab, data and divider events. Each handler branches on the event
 * source.
 */
public class MainFrame
    extends JFrame
    implements
        WindowListener,
        InternalFrameListener,
        ActionListener,
        ItemListener,
        KeyListener,
        ChangeListener,
        AncestorListener,
        PropertyChangeListener
{

	// finestre secondarie
	JDialog frameMappa=null;
	JDialog frameTabella=null;
	JCheckBoxMenuItem cbMenuItemMappa;
	JCheckBoxMenuItem cbMenuItemTabella;
	JCheckBoxMenuItem cbMenuStechio;
	JCheckBoxMenuItem cbMenuItemVideoCompare; 
	JCheckBoxMenuItem cbMenuItemVideo; 
	JCheckBoxMenuItem cbMenuItemInfo;
	JCheckBoxMenuItem cbInfoFuori;
	JRadioButtonMenuItem sessioniGraficorbMenuItem;
	
	// pannello principale
	JTabbedPane tabPrincipale;

	private JComboBox comboMode;

	private boolean ctrlPressed=false;
	private boolean altPressed=false;

	Mappa2D mappaGPS;
		
	// finestra info
	InfoNewDialog infoDialogMain;
	
	
	DanasDataStructure ds;

    TableWindow tabellaDati;

    PlayerFX frameVideo=null;
    PlayerFX frameVideoCompare=null;

    SincronizzatoreMappaGraficoVideo multiSincro;
 
    
    ContenitoreGrafico graficoTabbed;
   
    ContenitoreMappa mappaTabbed;
    
    StechioDialog stechio;
    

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
            // The manual is read from the classpath. On IOException the pane stays empty and the
            // dialog still opens.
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
		// This listener serves several windows, so each branch compares the closing window with
		// its own field. A field that is still null never matches.
		if(ev.getComponent().equals(stechio))
		{
			cbMenuStechio.setSelected(false);
		}
		
		// Position is read only while the dialog is visible, since getLocationOnScreen throws when
		// the component is not showing.
		if(ev.getComponent().equals(infoDialogMain) && infoDialogMain.isVisible())
		{
			DanasPreferences.setPosizioneInfoX(infoDialogMain.getLocationOnScreen().x);
			DanasPreferences.setPosizioneInfoY(infoDialogMain.getLocationOnScreen().y);
			cbMenuItemInfo.setSelected(false);
			// This follows the info item just cleared, so cbInfoFuori always ends up disabled
			// here.
			cbInfoFuori.setEnabled(cbMenuItemInfo.isSelected());
			infoDialogMain.setVisible(false);
		}
		
		if(ev.getComponent().equals(frameMappa)) {
			// Map position and size are stored before the dialog is hidden.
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
            // Once the video window closes, the synchronizer again updates the map and graph.
            multiSincro.setAggionrnaMappaGrafico(true);
		}
		if(ev.getComponent().equals(frameVideoCompare)) {
			cbMenuItemVideoCompare.setSelected(false);
		}
		// Closing the main frame saves preferences and exits only on Yes. Closing the confirm box
		// or pressing No returns without saving or exiting. Preferences are saved first because
		// nothing runs after System.exit.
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
		// Up and Down step the table only while Shift is held.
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
				// altPressed tracks Shift, not Alt. It is cleared again in keyReleased.
				altPressed=true;
				break;
			case KeyEvent.VK_LEFT:
				// Left and Right move the cursor by 1.0, for example 10.0 to 9.0. No lower or
				// upper bound is applied here.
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
			// Keys 1 to 9 select entries 0 to 8, and key 0 selects entry 9. setSelectedIndex
			// throws if comboMode has fewer entries.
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
				// Fit the graph and center the map, switch the map container to MAPPA, then
				// refresh so the new view is drawn.
				graficoTabbed.fitta();
				mappaGPS.centraMappa();
				mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
				mappaGPS.refresh();
				break;
			// se premo M
			case KeyEvent.VK_M:
				// Map and graph use separate button indices, so one key can pass different
				// numbers, as W does with 8 and 4.
				selezionaTastoMappa(5);
				selezionaTastoGrafico(5);
				break;
			// se premo C
			case KeyEvent.VK_C:
				selezionaTastoMappa(1);
				selezionaTastoGrafico(1);
				break;
			// se premo W
			case KeyEvent.VK_W:
				selezionaTastoMappa(8);
				selezionaTastoGrafico(4);
				break;
			//I
			case KeyEvent.VK_I:
				selezionaTastoMappa(6);
				selezionaTastoGrafico(2);
				break;
			// se premo O
			case KeyEvent.VK_O:
				selezionaTastoMappa(7);
				selezionaTastoGrafico(3);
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
			altPressed=false;
			break;
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}
    public void stateChanged(ChangeEvent e) {
    	
    	
    	if(e.getSource().equals(tabPrincipale))
    	{
    		
    		// The tab is applied before forcing the viewer refresh. Index 1 refreshes sessions and
    		// index 2 refreshes laps.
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
    		// For data-structure changes, the video file is reloaded only when the change kind
    		// matches the mode. A reference session counts with the session item selected, and a
    		// reference lap counts with it cleared.
    		if(((ds.getChange()==DanasDataStructureConstants.ChangeType.SET_REF_SESSION &&
    				sessioniGraficorbMenuItem.isSelected())
    				||
    				(ds.getChange()==DanasDataStructureConstants.ChangeType.SET_REF_LAP &&
    	    				!sessioniGraficorbMenuItem.isSelected())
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
	    // Only "dividerLocation" events from the last split of graficoTabbed trigger a Y axis
	    // refresh. The null check covers the case where no split exists yet.
	    if(arg0.getPropertyName()=="dividerLocation")
	    {
	
	    	if(graficoTabbed.getLastSplit()!=null && arg0.getSource().equals(graficoTabbed.getLastSplit()))
	    	{
	    		graficoTabbed.setAbilitaForzaAssi(true);
	    		// The axis refresh is queued with invokeLater, so it runs on a later
	    		// event-dispatch turn, after this property change has finished. Axis forcing is
	    		// enabled before that refresh runs.
	    		SwingUtilities.invokeLater(new Runnable() {
					    			
		    			@Override
		    			public void run() {
		    				graficoTabbed.forzaRefreshAssiY(0, true);
		    				
		    			}
					});
	    	}
	    }

}
	
}
