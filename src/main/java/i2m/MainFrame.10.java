package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.Dialog.SpecialPointDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import i2m.video.PlayerFX;
import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener,
		KeyListener, ChangeListener, AncestorListener, PropertyChangeListener {

	// finestra mappa gps - interfaccia
	JButton mappaGiriSessioniB, mappaSelectnodeB, mappaFinishB, mappaOptionsB;
	JButton mappaSplitInB, mappaSplitOutB, mappaMoveB;
	JButton mappaViewPB, mappaViewMB, mappaViewFB;
	JButton mostraSuMappaB;
	JDialog frameMappa = null;

	// check box e voci di menu
	JCheckBoxMenuItem cbMenuAbilitaSplit;
	JCheckBoxMenuItem cbMenuItemVideoCompare, cbMenuItemVideo, cbMappaTrasparente, cbDatiSuMappa;

	JMenuItem x1ZoomItem;
	JRadioButtonMenuItem menuItemOpzione1, menuItemOpzione2, menuItemOpzione3, menuItemOpzione4,
			menuItemOpzione5, menuItemOpzione6;
	JRadioButtonMenuItem giriGraficorbMenuItem, sessioniGraficorbMenuItem, giriMapparbMenuItem, sessioniMapparbMenuItem;
	JRadioButtonMenuItem opzioniMappaMenuItem;

	// preferenze mantenute in memoria
	private boolean mostraMappaSplit = true, tastiUniti = true, mappaTrasparente = false;
	private int larghezzaMappaMemoria = 650,altezzaMappaMemoria  = 650,posXMappa = 0, posYMappa = 0;

	Mappa2D mappaGPS;
	DanasDataStructure ds;
	PlayerFX frameVideo = null;
	PlayerFX frameVideoCompare = null;
	SincronizzatoreMappaGraficoVideo multiSincro;

	ContenitoreGrafico graficoTabbed;
	ContenitoreMappa mappaTabbed;

	/////////////// VISUALIZZAZIONE VIDEO ///////////////////////

	public void visualizzaVideoCompare(boolean vis) {
		if (vis) {
			// frameVideoCompare must be non-null here. It is shown before it is resized, moved and
			// loaded, because those three methods return early while it is hidden.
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

	public void ridimensionaVideoCompare() {
		if (frameVideoCompare == null)
			return;
		if (frameVideoCompare.isVisible() == false)
			return;
		// frameVideo must be non-null whenever the compare window is visible.
		frameVideoCompare.setSize(frameVideo.getWidth(), frameVideo.getHeight());
	}

	public void riposizionaVideoCompare() {
		if (frameVideoCompare == null)
			return;
		if (frameVideoCompare.isVisible() == false)
			return;
		// The compare window is placed against the right edge of the main video, top-aligned. A
		// main video at x=100 with width 640 puts it at x=740.
		frameVideoCompare.setLocation(frameVideo.getLocation().x + frameVideo.getWidth(), frameVideo.getLocation().y);
	}

	public void playVideoCompare() {
		if (frameVideoCompare == null)
			return;
		if (frameVideoCompare.isVisible() == false)
			return;
		frameVideoCompare.playVideo();
		// The compare video always plays muted, so only the main video is heard.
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
		// Zoom counts as active whenever the x1 item is not selected.
		return (!x1ZoomItem.isSelected());
	}

	public void aggiornaFileVideo() {
		// altri controlli chiusura video
		if (cbMenuItemVideo.isSelected() == false)
			return;

		if (frameVideo == null)
			return; // programma non inizializzato

		// The current video is closed first. If there is no default session or lap, or no file
		// name, the player is left empty.
		this.frameVideo.chiudiVideo();
		// In sessions mode the default session's video is used; otherwise the video of the default
		// lap's session is used.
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
		frameMappa = new JDialog(this, Language.string("Mappa GPS [g]"));
		frameMappa.setContentPane(mappaTabbed);
		frameMappa.setSize(300, 300);
		// A null parent centres the dialog on the screen.
		frameMappa.setLocationRelativeTo(null);
		frameMappa.addWindowListener(this);
	}

	
	public void ripristinaOpacita() {
		setOpacityMappa(cbMappaTrasparente.isSelected());	
	}
	
	// permette di rendere trasparente una finestra qualsiasi, se l'O.S. e la scheda video lo supportano
	public void setOpacityMappa(boolean trasparente) {
	    // Turns the map dialog translucent or opaque again. It acts only when the default screen
	    // supports uniform translucency and the dialog exists and is showing; in every other case
	    // it just re-shows the main frame if that is visible.
	    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    GraphicsDevice gd = ge.getDefaultScreenDevice();
	    boolean isUniformTranslucencySupported = gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
        // This runs before the early returns, so the main frame is re-shown even when the opacity
        // does not change.
        if (isVisible()) {
            requestFocusInWindow(); // controllare sta cosa che sembra un po strana qui
            setVisible(true);
        }
	    if (!isUniformTranslucencySupported) return;
		if (frameMappa == null) return;
		if (frameMappa.isVisible() == false) return;
		// Neither requested nor currently translucent, so there is nothing to undo.
		if (trasparente == false && mappaTrasparente == false) return; // valore errato
		
		// The preference is a percentage, so 40 gives 0.4f; values below 5 or above 100 leave the
		// dialog unchanged.
		float opacita = DanasPreferences.getOpacitaMappa() / 100f;
		if (opacita < 0.05) return; //qui almeno per non creare problemi
		if (opacita > 1.0f) return;

		// la funzione opacita richiede una finestra undecorated, quindi non posso farla vedere se sono in F11
		if (opzioniMappaMenuItem.isSelected() && trasparente) { // ricordo valore ma non lo imposto
			mappaTrasparente = trasparente; // , dato che opzioni mappa è aperto, lo renderei permanente
			return;
		}
		
		// setUndecorated throws while the dialog is displayable, so it must be disposed before its
		// decoration changes; setVisible below makes it displayable again.
		frameMappa.dispose(); // necessario, o non riesco a cambiare da un finestra decorata a una non decorata
		
		if (trasparente == false) {
			// The dialog was already opaque; after dispose it only needs to be shown again.
			if (mappaTrasparente == false) {
				frameMappa.setVisible(true);
				if (isVisible()) {
		            requestFocusInWindow(); // controllare sta cosa che sembra un po strana qui
		            setVisible(true);		            
		        }
				return;
			}
			mappaTrasparente = false;
			// Opacity goes back to 1 before decorations return, so the dialog is never decorated
			// and translucent at the same time.
			frameMappa.setOpacity(1.0f);
			frameMappa.setUndecorated(false);
		}
		else {
			mappaTrasparente = true;
			// setOpacity below 1 is refused on a decorated window, so the decoration is removed
			// before the opacity is lowered.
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
	
	public void selezionaTastoMappa(int tasto) {
		this.requestFocusInWindow(); // cosi' i tasti scorciatoia legati alla finestra principale non vengono inibiti
		// All mode highlights are cleared first, so only the chosen button stays coloured. The
		// options and laps/sessions buttons are not touched.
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
			if (tasto != 1
					&& graficoTabbed.getMode() != 7) // sincronizzazione
														// facile
				multiSincro.setPosizioneCursore(0.0);
		}

		switch (tasto) {

		case 1:
			mappaSelectnodeB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			cbMenuAbilitaSplit.setSelected(false);

			// Pressing button 1 again while already in mode 7 only highlights it, so the graph
			// state chosen in sessions mode is kept.
			if (mappaGPS.getMode() == 7)
				break; // qui non sovrascrivo il grafico se è in modo sessioni
			// mappa
			mappaGPS.setMode(7);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			// With the graph in mode 7, the map's laps/sessions radio follows the graph's.
			// setMappaGiri(true) selects sessions, false selects laps.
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

		case 2:
			// questa impostazione, dato che viene settato un valore
			// automatico, cambia la visualizzazione canali tastiera
			if (DanasDataStructure.getInstance().getCalcolaSplitAuto() && cbMenuAbilitaSplit.isSelected() == false)
				cbMenuAbilitaSplit.setSelected(true);

			mappaGPS.setMode(10);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaFinishB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			break;
		case 3:

			// questa impostazione, dato che viene settato un valore
			// automatico, cambia la visualizzazione canali tastiera
			if (DanasDataStructure.getInstance().getCalcolaSplitAuto() && cbMenuAbilitaSplit.isSelected() == false)
				cbMenuAbilitaSplit.setSelected(true);

			mappaGPS.setMode(1);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaSplitInB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			break;
		case 4:

			// questa impostazione, dato che viene settato un valore
			// automatico, cambia la visualizzazione canali tastiera
			if (DanasDataStructure.getInstance().getCalcolaSplitAuto() && cbMenuAbilitaSplit.isSelected() == false)
				cbMenuAbilitaSplit.setSelected(true);

			mappaGPS.setMode(6);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaSplitOutB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			break;
		case 5:
			cbMenuAbilitaSplit.setSelected(false);
			mappaGPS.setMode(5);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaMoveB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			break;
		case 6:
			cbMenuAbilitaSplit.setSelected(false);
			mappaGPS.setMode(3);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaViewPB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			break;
		case 7:
			cbMenuAbilitaSplit.setSelected(false);
			mappaGPS.setMode(4);
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
			mappaViewMB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			break;
		case 8:
			cbMenuAbilitaSplit.setSelected(false);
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
		// The popup opens 10 px to the right of the given point.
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
		if (frameMappa == null)
			return;
		if (mostraMappaSplit)
			return; // tipico caso dell'inizio
		// getLocationOnScreen throws unless the dialog is showing, hence this check. The saved
		// bounds are restored by ripristinaPosizioneMappa.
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
		if (frameMappa == null)
			return;
		if (mostraMappaSplit) return; // ovvero già contenuto
		if (frameMappa.isVisible() == false) return;
		// Until storePosizioneMappa has run, this restores 650x650 at screen origin 0,0.
		frameMappa.setSize(larghezzaMappaMemoria, altezzaMappaMemoria);
		frameMappa.setLocation(posXMappa, posYMappa);
	}

	public int getVistaSuMappaImpostata() {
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
		// With no option selected, view 1 is reported.
		return 1;
	}

	public void configuraVistaSuMappa(int configurazione) {
		DanasDataStructureConstants.ValueType marce = DanasDataStructureConstants.ValueType.GEARS;
		// Without a default lap, GEARS is used as the gear channel.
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

		// The value is saved even when it matches no case and nothing was configured.
		DanasPreferences.setPreferenzaTipoDati(configurazione);
	}

	public void setVistaDatiMappa(boolean attiva) {
		if (attiva) {
			mostraSuMappaB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			cbDatiSuMappa.setSelected(true);
			this.configuraVistaSuMappa(getVistaSuMappaImpostata());
			// Option 6 uses the special-data view; every other option uses the dash view.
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
			// The graph follows the map only when both are in mode 7 or the buttons are linked.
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
		// Nothing happens unless data on map is on and option 6 is selected.
		if (this.cbDatiSuMappa.isSelected() && menuItemOpzione6.isSelected()) {
			mappaGPS.setVistaTrattini(false);
			mappaGPS.setVistaDatiSpeciali(true);
		}
	}

	public void apriSpecialDialog() {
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
		// The synchroniser is passed only after setVisible returns.
		d.setMultisincro(multiSincro);
	}

	public DanasDataStructureConstants.ValueType getValueTypePersonalizzato(int canale) {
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
		// Any channel outside 1 to 5 keeps index 0 and yields the first ValueType; the stored
		// index must be a valid ordinal or the array lookup throws.
		return DanasDataStructureConstants.ValueType.values()[indice];
	}

	public void caricaParametriPersonalizzati() {
		mappaGPS.setParametroBox(getValueTypePersonalizzato(1), 1);
		mappaGPS.setParametroBox(getValueTypePersonalizzato(2), 2);
		mappaGPS.setParametroBox(getValueTypePersonalizzato(3), 3);
		mappaGPS.setParametroBox(getValueTypePersonalizzato(4), 4);
		mappaGPS.setParametroBox(getValueTypePersonalizzato(5), 5);
	}

	public void setMappaGiri(boolean sessioni) {
		// true selects display mode 1 with colour mode and clears the button highlight; false
		// selects mode 2 and highlights it.
		mappaTabbed.setSelectedIndex(0);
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
}
