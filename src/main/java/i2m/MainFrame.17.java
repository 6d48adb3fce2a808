package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.IstogrammaDialog;
import i2m.Dialog.StechioDialog;
import i2m.Dialog.TPMSDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.InfoNewDialog;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import i2m.onLine.SerialConnection;
import i2m.wifi.WifiDialog;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements WindowListener,InternalFrameListener,ActionListener,ItemListener,KeyListener,ChangeListener,AncestorListener,PropertyChangeListener
{
	// dichiarazioni varie
	// Barre degli strumenti
	JToolBar barraIcone;
	JToolBar barraStato;
	// bottone della tabella nella barra delle icone
	JButton tabellaB;
	// Finestra (dialog) per la mappa gps
	JDialog frameMappa=null;
	// Finestra (dialog) per la tabella con i dati aggiornati
	JDialog frameTabella=null;
	// var per il menu
    // Menu opzioni
	JCheckBoxMenuItem cbMenuItemDefault; // se riutilizzare i dati del giro di default per i tracciati dei giri successivi
	JCheckBoxMenuItem cbMenuItemAggiorna; // se sovrascrivere il viewer con le modifiche al tracciato
	JCheckBoxMenuItem cbMenuApriPrima; // se aprire il primo lap in modo automatico
	JCheckBoxMenuItem cbMenuApriUltima; // se aprire l'ultimo lap in modo automatico
	JCheckBoxMenuItem cbMenuTastiUniti;
	JCheckBoxMenuItem cbMenuConfronto; //se si applica il confronto ad un altro lap
	JCheckBoxMenuItem cbAbilitaSplitAuto;
	JCheckBoxMenuItem cbMenuAbilitaSplit;
	JCheckBoxMenuItem cbMenuDebug;
	JCheckBoxMenuItem cbMenuGiriAutomatici; // se si salvano i giri automaticamente
	JCheckBoxMenuItem cbMenuItemChiudiGiro;
	// visualizza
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
	JCheckBoxMenuItem cbMenuItemInfoSelezionati; // mostra finestra info punti selezionati
	JCheckBoxMenuItem cbMenuItemStatistiche;
	JCheckBoxMenuItem cbMenuItemBarraStato;
	JCheckBoxMenuItem cbMenuItemIcone;
	// mostra tab header (con nomi dei giri)
	JCheckBoxMenuItem cbTabPrincipale;
	JCheckBoxMenuItem cbTabMappa;
	JCheckBoxMenuItem cbTabGrafico;
	// cb generali
	JCheckBoxMenuItem cbInfoFuori; // se mettere le info in un dialog esterno
	JCheckBoxMenuItem cbFullScreen;
	JCheckBoxMenuItem cbMappaTrasparente;
	JCheckBoxMenuItem mostraInfoCUrsore; // se mostrare i punti info sotto il cursore
	JCheckBoxMenuItem cbIstoPieni;
	JCheckBoxMenuItem cbAutoInfo;
	JCheckBoxMenuItem cbIstoLinee;
	// pannello principale
	JPanel contentPane;
	JInternalFrame info;
	private JMenu menuVideo;
	/**
	 * mostraInfoSplit is true while info belongs in the split and false while it belongs in the
	 * external dialog.
	 */
	private boolean infoNelloSplit=false;
	private boolean mostraInfoSplit=true;
	private boolean tastiUniti=true;
	private boolean aggiornamentoSettaggiInCorso=false;
	/**
	 * Starting value passed to getPrefModoXy when the XY dialog is opened.
	 */
	private int modoAttuale=1; // default
	// altre componenti
	Mappa2D mappaGPS;
	InfoNewDialog infoDialogMain;
	SincronizzatoreMappaGraficoVideo multiSincro; //sincro
	ContenitoreGrafico graficoTabbed;
	ContenitoreMappa mappaTabbed;
	StechioDialog stechio;
	GraficoXYDialog dialogXY;
    WifiDialog wifiDialog;
    TPMSDialog tpmsDialog;
	
	// istogrammi
	 Vector<IstogrammaDialog> elencoIstogrammi=new Vector<IstogrammaDialog>();
	
	 /**
	  * Used as the owner of the wifi and TPMS dialogs.
	  */
	 MainFrame finestraPrincipale; // per collegare le finestre wifi e varie
	 
	/**
	 * One handler serves every check box menu item. Each block compares the event item with one
	 * field, and only the block for that field runs its body. Some blocks return early, so code
	 * added at the end of this method does not run for those cases.
	 */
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
			// Laps are rebuilt first, then their distances, then their values, so each step uses
			// the result of the one before.
			calcolaNuoviGiri(0);
			DanasDataStructure.getInstance().calcolaSpaziPercorsiLap();
			System.out.println("Ricalcola valorigiri 3");
			DanasDataStructure.getInstance().ricalcolaValoriGiri();
		}
		if(e.getItem().equals(cbMenuItemAggiorna))
		{
			if(cbMenuItemAggiorna.isSelected())
			{
				// The option is set both on the live data structure and in DanasPreferences, so
				// the two keep the same value.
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
		if(e.getItem().equals(cbMenuAbilitaSplit))
		{
			DanasDataStructure.setCalcolaSplit(!cbMenuAbilitaSplit.isSelected());
			if(!cbMenuAbilitaSplit.isSelected()) //cancella eventuali split precedenti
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
				// When the map is shown it is tied to multiSincro, and when hidden it is untied.
				// Focus then goes back to the chart container so its keys keep working.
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
				// The main window is made visible again after the other windows are closed or
				// reopened.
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
				// Float components are scaled to 0..255, so this is about (184, 207, 227). A null
				// background later lets the button take its parent's background again.
				tabellaB.setBackground(new Color((float)0.72,(float)0.81, (float)0.89));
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
					// If a dialog already exists, this returns without doing anything, so this
					// branch never builds a second one. The return also skips every later check,
					// which is harmless because one event carries one item.
					return;
				}
				wifiDialog=new WifiDialog(finestraPrincipale);
				wifiDialog.setLocationRelativeTo(finestraPrincipale);
				wifiDialog.setVisible(true);
				// The saved size and position are applied after the dialog becomes visible.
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
                // Port names are read only when the dialog is built. The list is empty when no
                // port is found. To see new ports, deselect the item and select it again.
                String[] portNames = SerialConnection.getAvailablePorts().toArray(new String[0]);
                tpmsDialog = new TPMSDialog(finestraPrincipale, portNames);
                tpmsDialog.setLocationRelativeTo(finestraPrincipale);
                tpmsDialog.setVisible(true);
                // The later call centres the dialog on the screen and replaces the placement made
                // relative to the main window two lines above.
                tpmsDialog.setLocationRelativeTo(null);
                cbNascondiTPMS.setEnabled(true);
                requestFocusInWindow(); //per i tasti
            } else {
                if (tpmsDialog != null) {
                    tpmsDialog.chiudiDialog();
                }
                // The field is cleared so that the next selection builds a new dialog with a fresh
                // port list.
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
				// If the point info is already showing, the item is unchecked again and nothing
				// else changes.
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
				// With no stored position there is no dialog to close, so the preferences and the
				// dialog are left as they are.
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
				// Turning compare off also clears the compare lap.
				DanasDataStructure.getInstance().setVideoCompareLap(null);
			}
		}
		if(e.getItem().equals(cbMenuItemIcone)) //se visualizzare le icone
		{
			if(cbMenuItemIcone.isSelected())
			{
				remove(contentPane);
				// The toolbar goes to NORTH and the status bar to SOUTH of the content pane. The
				// pane is set again and repainted so the change shows at once.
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
			// While aggiornamentoSettaggiInCorso is true, status bar changes are ignored.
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
			// mostraDialogXy runs on both select and deselect. The mode is set only on select,
			// with modoAttuale passed to getPrefModoXy.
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
				// again and its names refreshed. This frame listens to its window events.
				if(stechio==null)
				{
					stechio=new StechioDialog(this);
					stechio.addWindowListener(this);
					stechio.setVisible(true);
					// The position is applied after the dialog is made visible.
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
			// If the info was in the split, the info menu item is unchecked and the info points
			// are removed from the charts.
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
		// Minimising the info frame moves its contents to the external dialog, the same as
		// checking "info outside".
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
}
