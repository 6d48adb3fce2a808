package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasSessionSettings;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.InfoNewDialog;
import i2m.mappa.Mappa2D;
import i2m.traguardi.Circuit;
import i2m.traguardi.SceltaCircuitoDialog;
import i2m.video.PlayerFX;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener, KeyListener, ChangeListener, AncestorListener, PropertyChangeListener {	// La finestra dell'applicazione
	
	JRadioButtonMenuItem menuItemDefault;							// Item settaggi di default
	JRadioButtonMenuItem menuItemInterno;							// Item settaggi interni
	JRadioButtonMenuItem menuItemEsterno;							// Item settaggi esterni
	JCheckBoxMenuItem cbMenuItemIcone;								// Check barra icone
	JCheckBoxMenuItem cbMenuItemBarraStato;							// Check barra stato
	JCheckBoxMenuItem cbMappaTrasparente;							// Check mappa trasparente
	
	JCheckBoxMenuItem cbMenuItemMappa;								// Check finestra mappa
	JCheckBoxMenuItem cbMenuItemTabella;							// Check finestra tabella
	JCheckBoxMenuItem cbMenuItemStatistiche;						// Check finestra statistiche
	JCheckBoxMenuItem cbMenuItemInfo;								// Check finestra info
	JCheckBoxMenuItem cbInfoFuori;									// Check info fuori dalla tabella
	JCheckBoxMenuItem cbMenuItemInfoSelezionati;					// Check finestra tabella info selezionati
	JCheckBoxMenuItem cbMenuWifi;									// Check tabella dati wifi
	JCheckBoxMenuItem cbNascondiWifi;								// Check nascondi dati wifi
	JCheckBoxMenuItem cbTPMS;										// Check tabella dati TPMS
	JCheckBoxMenuItem cbNascondiTPMS;								// Check nascondi dati TPMS
	JCheckBoxMenuItem cbMenuItemTraguardo;							// Check ricerca automatica del traguardo
	JCheckBoxMenuItem cbMenuItemVideo;								// Check visualizza video
	JCheckBoxMenuItem cbMenuItemVideoCompare;						// Check visualizza video compare
	JCheckBoxMenuItem cbMenuXY;										// Check visualizza la mappa X-Y
	JCheckBoxMenuItem cbMenuStechio;								// Check visualizza il comparatore angolare
	JCheckBoxMenuItem cbTabPrincipale;								// Check tab principale
	JCheckBoxMenuItem cbTabGrafico;									// Check tab grafico
	JCheckBoxMenuItem cbTabMappa;									// Check tab mappa
	
	JCheckBoxMenuItem cbInterpola;									// Check interpola
	JCheckBoxMenuItem cbMenuDebug;									// Check debug
	JCheckBoxMenuItem cbIstoPieni;									// Check istogrammi pieni
	JCheckBoxMenuItem cbIstoLinee;									// Check istogrammi a linee
	JCheckBoxMenuItem cbAutoInfo;									// Check auto info
	JCheckBoxMenuItem cbALarmWater;									// Check attivazione allarme acqua
	JCheckBoxMenuItem cbAlarmBattery;									// Check attivazione allarme batteria
	JRadioButtonMenuItem menuItemOpzione1;							// Opzione 1
	JRadioButtonMenuItem menuItemOpzione2;							// Opzione 2
	JRadioButtonMenuItem menuItemOpzione3;							// Opzione 3
	JRadioButtonMenuItem menuItemOpzione4;							// Opzione 4
	JRadioButtonMenuItem menuItemOpzione5;							// Opzione 5
	JRadioButtonMenuItem menuItemOpzione6;							// Opzione 6
	
	JCheckBoxMenuItem cbMenuItemAggiorna;							// Aggiorna sempre il viewer
	JCheckBoxMenuItem aggiornamentoAutoMenuItem;					// Verifica automatica delle sessioni
	JCheckBoxMenuItem precalcolaMathItem;								// Precalcola i matematici 
	JMenuItem alarm1Item;											// Nome allarme 1 definito dall'utente
	JMenuItem alarm2Item;											// Nome allarme 2 definito dall'utente
	JMenuItem mostraAllarmeItem;									// Item di selezione per la visualizzazione dell'allarme
	JMenuItem alarmAperturaItem;									// Item che rappresenta la decisione di far eseguire il test degli allarmi all'apertura di una sessione
	JCheckBoxMenuItem cbMenuApriPrima;								// Check apri prima sessione
	JCheckBoxMenuItem cbMenuApriUltima;								// Check apri ultima sessione
	JCheckBoxMenuItem cbMenuTastiUniti;								// Check tasti giri uniti
	JCheckBoxMenuItem cbMenuConfronto;								// Check confronto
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
	
	JToolBar barraIcone;											// Barra in alto contenente dei pulsanti-icone
	
	JToolBar barraStato;											// Barra di stato
	JLabel infoText;												// Etichetta delle info
	JProgressBar progressBar;										// Barra di progresso
	
	JButton mappaMoveB;												// Bottone-freccia per spostare la finestra della mappa
	JButton graficoMoveB;											// Bottone-freccia per spostare la finestra del grafico
	JButton justifyB;
	JSplitPane splitPaneInfo;										// Split pane che contiene le info
	
	/** Finestra di tipo dialog che conterrà la mappa */
	JDialog frameMappa = null;
	/** Finestra di tipo dialog che conterrà la tabella */
	JDialog frameTabella = null;
	
	JPanel contentPane;

	/**
	 * This is the session count before the open; it is the 0-based index of the first new session
	 * and, plus 1, its 1-based ID.
	 */
	int sessioniIniziali = 0;										// Numero delle sessioni presenti prima dell'apertura di un nuovo file
	private boolean caricaSettings = true;						    // True se i settaggi vanno caricati con il file
	private boolean settaggioEsterno = false;						// True se ci sono sessioni con settaggio esterno
	private boolean ctrlPressed = false;
	private boolean altPressed = false;
	private boolean mostraMappaSplit = true;
	private boolean mostraInfoSplit = true;
	private boolean tastiUniti = true;								// true se le carateristiche dei tasti sono uniti ai dati
	/** True se è in corso l'aggiornamento delle impostazioni */
	private boolean aggiornamentoSettaggiInCorso = false;
	
	Mappa2D mappaGPS;												// Mappa 2D dove visualizzare i dati GPS

	InfoNewDialog infoDialogMain;
	PlayerFX frameVideo = null;									// Lettore video
	SincronizzatoreMappaGraficoVideo multiSincro;					// Sincronizzatore multiplo
	ContenitoreGrafico graficoTabbed;								// Contenitore dei vari grafici
	/**
	 * This object is reused for every session opened, switched by session ID.
	 */
	DanasSessionSettings settaggiImportati = new DanasSessionSettings();	// Settaggi importati (viene utilizzato durante l'apertura dei file)
	
	/**
	 * Ripristina i settaggi salvati nelle preferenze
	 */
	private void ripristinaSettaggi() {
						
		// The flag stays true for the whole restore so handlers can tell menu changes come from
		// loading preferences; every path must reach the reset at the end.
		aggiornamentoSettaggiInCorso = true;
		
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
		
		// These preference values override the defaults just set; items with no preference read
		// here keep those defaults, so video compare, wifi and TPMS stay unchecked and their hide
		// options disabled.
		cbMenuItemMappa.setSelected(DanasPreferences.getPrefVisibleMappa());
		cbMenuItemTabella.setSelected(true);
		cbMenuItemVideo.setSelected(DanasPreferences.getPrefVisibleVideo());
		cbMenuItemIcone.setSelected(DanasPreferences.getPrefVisibleIcone());
		cbMenuItemBarraStato.setSelected(DanasPreferences.getPrefVisibleBarraStato());
		cbMenuItemTraguardo.setSelected(DanasPreferences.getPrefTrovaTraguardi());
		// Il listener è rimosso per non scatenare eventi durante l'impostazione
		cbInfoFuori.removeItemListener(this);
		cbInfoFuori.setSelected(DanasPreferences.getInfoFuori());
		cbInfoFuori.addItemListener(this);
		// Info outside the table can be toggled only while the info window is checked.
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
		// The interpolation mode of the data structure is set straight from the restored check.
		DanasDataStructure.setModInterpolazione(cbInterpola.isSelected());
		
		aggiornamentoAutoMenuItem.setSelected(DanasPreferences.getVerificaAutomatica());
		
		precalcolaMathItem.setSelected(DanasPreferences.getPrecalcola());
		
		cbIstoPieni.setSelected(DanasPreferences.getPrefIstogrammiPieni());
		cbIstoLinee.setSelected(DanasPreferences.getPrefIstogrammiLinee());
		
		cbAutoInfo.setSelected(DanasPreferences.getPrefAutoInfo());
		
		// Values outside 1 to 6 leave the data type options as they were.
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
		
		// The stored channel is an ordinal of ValueType, so a saved index beyond the enum range
		// throws ArrayIndexOutOfBoundsException; boxes are numbered 1 to 5.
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
		
		// The info dialog visibility above used the check as set by the defaults; the saved
		// visibility is applied only afterwards.
		cbMenuItemInfo.setSelected(DanasPreferences.getInfoVisibile());			// Imposta il check info all'interno del menù come dal file preferenze
		frameMappa.setVisible(cbMenuItemMappa.isSelected());
		// The map is shown in its own dialog, not inside the split pane.
		mostraMappaSplit = false;
		frameMappa.setSize(DanasPreferences.getlLarghezzaMappa(), DanasPreferences.getAltezzaMappa());
		frameMappa.setLocation(DanasPreferences.getPosizioneMappaX(), DanasPreferences.getPosizioneMappaY());
		frameTabella.setVisible(cbMenuItemTabella.isSelected());
		frameTabella.setSize(DanasPreferences.getlLarghezzaTabella(), DanasPreferences.getAltezzaTabella());
		frameTabella.setLocation(DanasPreferences.getPosizioneTabellaX(), DanasPreferences.getPosizioneTabellaY());
		
		if (cbMenuItemIcone.isSelected()) {
			// The content pane is removed and set again so the toolbar added at NORTH or removed
			// is laid out again.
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
			// Same pattern as the toolbar, with the status bar placed at SOUTH.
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
		
		// This is the colour setTastoJustifySelezionato uses for a selected button.
		mappaMoveB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
		graficoMoveB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
		
		if (cbMenuItemInfo.isSelected() && !DanasPreferences.getInfoFuori()) {
			// The divider sits 300 pixels left of the preferred width, leaving that space to the
			// info panel; with a width of 1280 it goes to 980.
			splitPaneInfo.setDividerLocation(DanasPreferences.getPrefWidth()-300);
		}
		
		// The saved visibility of these two windows is applied only now, after the defaults
		// cleared both checks, and the dialogs below are opened from these values.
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
		
		// The data structure options follow the restored menu checks.
		DanasDataStructure.getInstance().setAggiornaViewerSempre(cbMenuItemAggiorna.isSelected());
		DanasDataStructure.getInstance().setApriPrimaSessione(cbMenuApriPrima.isSelected());
		DanasDataStructure.getInstance().setApriUltimaSessione(cbMenuApriUltima.isSelected());
		
		cbTabPrincipale.setSelected(DanasPreferences.getTabPrincipaleVisibile());
		cbTabGrafico.setSelected(DanasPreferences.getTabGraficoVisibile());
		cbTabMappa.setSelected(DanasPreferences.getTabMappaVisibile());
		
		tastiUniti = cbMenuTastiUniti.isSelected();
		
		tastiUniti = true;
		
		// Values outside 0 to 10 leave the math configuration options as they were.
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
		// Items are tested in the order internal, external, default; with none selected the result
		// is 0, as for internal.
		if (menuItemInterno.isSelected())
			return 0;
		else if (menuItemEsterno.isSelected())
			return 1;
		else if (menuItemDefault.isSelected())
			return 2;
			
		return 0;
	}
	
	/**
	 * Imposta il tipo di settaggi (0 interno, 1 esterno, 3 default)
	 * @param tipo
	 */
	public void setTipoSettaggi(int tipo) {
		// Only 0, 1 and 3 select an item; any other value leaves the current selection unchanged.
		if (tipo==0)
			menuItemInterno.setSelected(true);
		if (tipo==1)
			menuItemEsterno.setSelected(true);
		if (tipo==3)
			menuItemDefault.setSelected(true);
	}
	
	
	public void aggiornaNomiAllarmi() {
		// Preference index 0 names alarm 1 and index 1 names alarm 2.
		alarm1Item.setText(DanasPreferences.getPrefNomeAllarme(0));
		alarm2Item.setText(DanasPreferences.getPrefNomeAllarme(1));
	}
	
	/**
	 * Setta il testo dello status info
	 * @param text Il testo da inserire
	 */
	public void setStatusInfo(String text) {
		infoText.setText(text);
	}
	
	/**
	 * Permette di settare il valore della barra di progresso
	 * @param value Il valore che rappresenta la percentuale da visualizzare
	 */
	public void setStatusBar(int value) {
		progressBar.setValue(value);
	}
	
	/**
	 * Setta lo schermo in full screen
	 * @param full Se full = true il full screen è abilitato, se full = false il full screen è disabilitato
	 */
	private void setFullScreen(boolean full) {
		// The auxiliary windows are unchecked before the frame is disposed and shown again, so
		// none of them stays tied to the old frame state.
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
		// setUndecorated may only be called while the frame is not displayable, so the frame is
		// disposed first; calling it on a shown frame throws an IllegalComponentStateException.
		dispose();
		setExtendedState(java.awt.Frame.MAXIMIZED_BOTH);
		setUndecorated(full);
		setVisible(true);
		
		if (cbMenuItemMappa.isSelected()) {
			// Unchecking and rechecking produces two state changes, so the map window is applied
			// again over the redisplayed frame.
			cbMenuItemMappa.setSelected(false);
			cbMenuItemMappa.setSelected(true);
		}
		if (cbMenuItemTabella.isSelected()) {
			// The table window is only unchecked here and is not shown again after the switch.
			cbMenuItemTabella.setSelected(false);
		}
		if (cbMenuItemIcone.isSelected()) {
			cbMenuItemIcone.setSelected(false);
			cbMenuItemIcone.setSelected(true);
		}
		// The info window is toggled again only when it lives outside the table; inside the split
		// pane it follows the frame.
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
		conferma=JOptionPane.showConfirmDialog(this, Language.string("Sei sicuro di voler uscire ?"), Language.string("ATTENZIONE"), JOptionPane.YES_NO_OPTION);
		// Closing the dialog counts as No, so the program exits only on an explicit Yes.
		if (conferma==JOptionPane.NO_OPTION || conferma==JOptionPane.CLOSED_OPTION)
			return;
		
		// Preferences are saved before dispose and exit, since nothing runs after System.exit.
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
		
		// The work runs only when the number of sessions changed since sessioniIniziali was
		// recorded.
		if (DanasDataStructure.getInstance().getNSessions() != sessioniIniziali) {
			
			// Setta i settaggi
			for (int numSess = sessioniIniziali; numSess < DanasDataStructure.getInstance().getNSessions(); ++numSess) {
				
				// Se è stato impostato che i settaggi vanno caricati con il file
				if (caricaSettings && settaggioEsterno) {
					// Settings are imported when the type is internal and the session has no
					// internal settings, or when the type is external; the default type never
					// imports. Loop indices start at 0 and session IDs at 1, so with 2 sessions
					// before and 3 now, numSess 2 refers to session 3.
					if ((getTipoSettaggi() == 0 && !DanasDataStructure.getInstance().getSession(numSess+1).getSettaggioInterno()) || getTipoSettaggi() == 1) {	
						// The same settings object is reused for each session by changing its ID
						// before the refresh.
						settaggiImportati.setSessionID(numSess+1);
						settaggiImportati.refreshSettings();
					}
				}
			}
			
			// Distances and laps are computed only from the first new session on, leaving the
			// earlier ones untouched.
			DanasDataStructure.getInstance().calcolaSpaziPercorsiSessioni(sessioniIniziali);
			calcolaNuoviGiri(sessioniIniziali);
			
			
			// Se è stato ordinato di cercare il traguardo e il traguardo non è stato individuato
			if (cbMenuItemTraguardo.isSelected() && !mappaGPS.esisteTraguardo()) {
				DanasDataStructure dati = DanasDataStructure.getInstance();
				
				// The lookup needs a first GPS point; without one no finish line is imported.
				if (dati.getPrimoPuntoGPS() != null) {
					Circuit c = SceltaCircuitoDialog.trovaCircuito(dati.getPrimoPuntoGPS().getLat(), dati.getPrimoPuntoGPS().getLon());
					if (c != null)
						mappaGPS.importaTraguardi(c);
				}
			}
				
			// Lap distances and values are computed after the possible finish line import, so new
			// laps reflect it.
			DanasDataStructure.getInstance().calcolaSpaziPercorsiLap();
			System.out.println("Ricalcola valorigiri 1");
			DanasDataStructure.getInstance().ricalcolaValoriGiri();

		}
		
		// Notifica l'aggiunta di nuovi dati
		DanasDataStructure.getInstance().enableNotifier();
		DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.NEW_DATA);		
		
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
		return ctrlPressed;
	}

	/**
	 * Ritorna vero se il tasto alt è premuto
	 * @return
	 */
	public boolean getAltPressed() {
		return altPressed;
	}

	/**
	 * Setta il tasto Justify selezionato in base allo stato della variabile selezionato
	 * @param selezionato
	 */
	public void setTastoJustifySelezionato(boolean selezionato) {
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
		if (vis) {
			setChiuso();
			System.out.println("creo nuovo frameVideo");
			frameVideo.addWindowListener(this);
			frameVideo.aggiungiSincronizzazione(multiSincro);
			frameVideo.setVisible(true);
			aggiornaFileVideo();
			// The sizes and positions are stored as non-int values and truncated by the cast.
			frameVideo.setSize((int)DanasPreferences.getVideoWidth(), (int)DanasPreferences.getVideoHeight());
			System.out.println("VH="+ (int)DanasPreferences.getVideoWidth() +" VH="+(int)DanasPreferences.getVideoHeight());
			frameVideo.setLocation((int)DanasPreferences.getVideoPositionX(), (int)DanasPreferences.getVideoPositionY());
			frameVideo.setRatio();
		}
		else {
			frameVideo.rimuoviSincronizzatore(multiSincro);
			frameVideo.chiudiVideo();
			frameVideo.setVisible(false);
			// With the video closed, the synchronizer again updates the map and the graph.
			multiSincro.setAggionrnaMappaGrafico(true);
		}
		
		// The visibility preference is saved in both cases.
		DanasPreferences.setPrefVisibleVideo(vis);
	}
}
