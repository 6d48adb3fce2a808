package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Dialog.ChannelsDialog;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.IstogrammaDialog;
import i2m.Dialog.OpenSessionDialog;
import i2m.Dialog.TPMSDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.InfoNewDialog;
import i2m.onLine.COMDialog;
import i2m.onLine.ChromeCircuitDialog;
import i2m.onLine.CircuitDialog;
import i2m.onLine.CircuitDialogDasyX;
import i2m.onLine.DaeDialog;
import i2m.onLine.DownloadDialog;
import i2m.onLine.SerialConnection;
import i2m.onLine.UnknownPortException;
import i2m.video.PlayerFX;
import i2m.wifi.WifiDialog;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.net.URL;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener,
		KeyListener, ChangeListener, AncestorListener, PropertyChangeListener {

	String chosenPortName = null;
	
	JSplitPane splitPaneInfo;

	JDialog frameMappa = null;
	JDialog frameTabella = null;
	JInternalFrame info;
	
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
	JCheckBoxMenuItem cbInfoFuori;
	
	JMenuItem channelsItem;
	JMenu menuIstogrammi;
	int sessioniIniziali = 0;	
	private boolean infoNelloSplit = false;
	private boolean selezioneAttiva = false;
	private boolean mostraInfoSplit = true;
	InfoNewDialog infoDialogMain;
	ChannelsDialog channelsDialog;
	PlayerFX frameVideo = null;	
	PlayerFX frameVideoCompare = null;	
	
	ContenitoreGrafico graficoTabbed;
	GraficoXYDialog dialogXY;
	WifiDialog wifiDialog;
	TPMSDialog tpmsDialog;
	
	Vector<IstogrammaDialog> elencoIstogrammi = new Vector<IstogrammaDialog>();
	Vector<Integer> indiciVisibili = new Vector<Integer>();
	OpenSessionDialog d = null;
	
	private void mostraDialogXy() {

		// The check box decides whether the dialog is shown or hidden. Unchecking hides it and
		// stops synchronisation but keeps the instance for reuse.
		if (cbMenuXY.isSelected()) {
			if (dialogXY == null) {
				dialogXY = new GraficoXYDialog(this);
				// The window listener is added only when the dialog is created, so it is never
				// registered twice.
				dialogXY.addWindowListener(this);
				dialogXY.setSize(DanasPreferences.getlLarghezzaXY(),DanasPreferences.getAltezzaXY());
				dialogXY.setLocation(DanasPreferences.getPosizioneXXY(),DanasPreferences.getPosizioneYXY());
				dialogXY.setVisible(true);
				dialogXY.aggiornaNomi();
				dialogXY.setSincronizzazione(true);
				dialogXY.caricaPreferenze(0);
				dialogXY.aggiornaCurve();
			} else {
				// The stored size and position are applied again on every show, not only on
				// creation.
				dialogXY.setSize(DanasPreferences.getlLarghezzaXY(),DanasPreferences.getAltezzaXY());
				dialogXY.setLocation(DanasPreferences.getPosizioneXXY(),DanasPreferences.getPosizioneYXY());
				dialogXY.setVisible(true);
				dialogXY.setSincronizzazione(true);
				dialogXY.aggiornaNomi();
				dialogXY.caricaPreferenze(0);
				dialogXY.aggiornaCurve();
			}
			// The XY dialog picks up the current mode of the main chart each time it is shown.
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
		
		// JDialog(owner, title) is modeless, so setVisible above returns at once and the port scan
		// runs while the wait notice is on screen. A modal notice would block here until the user
		// closed it.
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
		// Cleared at the start, so a port name from an earlier call is not left over.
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
		
		// The notice stays up only for the duration of the port scan. The driver hint below is
		// shown whether or not any port was found.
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
		
		
		// Focus goes to the frame at once. Then, once pending events have run, it is handed to the
		// chart.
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
		
		// frameMappa and frameTabella are used without a null check. They must already exist when
		// this is called.
		frameMappa.setVisible(false);
		frameTabella.setVisible(false);
		
		// Save the info and statistics positions before hiding them, so riapriFinestre can put
		// them back in the same place. A null position means that dialog is not shown, and nothing
		// is saved for it.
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
			// While the info panel lives in the split pane, it stays visible. Only the detached
			// dialog is hidden.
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
		// Remember which histograms were open so that riapriFinestre can show just those again.
		// The list is cleared first so indices from an earlier close are not reused.
		for (int i = 0 ; i<elencoIstogrammi.size() ; i++) {
			if (elencoIstogrammi.get(i)!=null) {
				if( elencoIstogrammi.get(i).isVisible() ) {
					elencoIstogrammi.get(i).setVisible(false);
					indiciVisibili.add(i);
				}
			}
		}
		// The menu entries are disabled while the windows are hidden. Their checked state is kept
		// and tells riapriFinestre what to reopen.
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
		
		// Only windows whose check box is still selected are shown again. A selected box is taken
		// to mean the matching window has been created.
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

		// indiciVisibili was filled in ascending order, so the first index that is now past the
		// end of elencoIstogrammi means every later one is too. Ending the loop there skips
		// exactly the histograms that no longer exist. Null entries are skipped.
		for (int i = 0 ; i<indiciVisibili.size() && indiciVisibili.get(i)<elencoIstogrammi.size() ; i++) {
			if (elencoIstogrammi.get(indiciVisibili.get(i))!=null) {
				elencoIstogrammi.get(indiciVisibili.get(i)).setVisible(true);
			}
		}
		
	}

	public void setChannelDialogEditable(boolean editable) {
		if (channelsDialog!=null) {
			channelsDialog.setEditable(editable);
			// The charts are refreshed only when editing is turned back on.
			if (editable) {
				graficoTabbed.refreshAll();
			}
		}
	}

	public void mostraChannelsDialog() {
		if (channelsDialog == null) {
			channelsDialog = new ChannelsDialog(this);
		}
		// Each call toggles the dialog. Rows are rebuilt from the current curves every time it is
		// opened, so channel changes made while it was hidden are picked up.
		if (!channelsDialog.isVisible()) {
			
			channelsDialog.rimuoviTutto();

			for (int i = 0; i <MeasuresUtil.getNumeroCurve(); i++) {
				channelsDialog.addRiga(graficoTabbed.getRowChannels(i),false);
			}
			channelsDialog.refresh();
			
			
			
			// A width or height of 0 means no size was saved yet. In that case use 220 px wide and
			// the frame's height, and leave the position at its default.
			if ((DanasPreferences.getLarghezzaChannels()==0)||(DanasPreferences.getLunghezzaChannels()==0)) {
				channelsDialog.setSize(new Dimension(220, getHeight()));
			} else {
				channelsDialog.setSize(new Dimension(DanasPreferences.getLarghezzaChannels(),DanasPreferences.getLunghezzaChannels()));
				channelsDialog.setLocation(DanasPreferences.getPosizioneChannelsX(),DanasPreferences.getPosizioneChannelsY());
			};
			channelsDialog.setVisible(true);
			setVisible(true);
		} else {
			// Save position and size before hiding. getLocationOnScreen works here because the
			// dialog is still showing in this branch.
			DanasPreferences.setPosizioneChannelsX(channelsDialog.getLocationOnScreen().x);
			DanasPreferences.setPosizioneChannelsY(channelsDialog.getLocationOnScreen().y);
			DanasPreferences.setLarghezzaChannels(channelsDialog.getWidth());
			DanasPreferences.setLunghezzaChannels(channelsDialog.getHeight());
			channelsDialog.setVisible(false);
			setVisible(true);
		}
	}

	public void ricalcolaChannelsDialog() {
		// Does nothing if the dialog was never created. Rebuilds rows and size but does not change
		// whether the dialog is visible.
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
		// Dropping the reference makes isWifiOpen return false until a new dialog is made.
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
		// cbMenuItemInfo was just deselected, so this always disables cbInfoFuori.
		cbInfoFuori.setEnabled(cbMenuItemInfo.isSelected());
		graficoTabbed.rimuoviPuntiInfo();
		graficoTabbed.refreshGrafici();
		DanasDataStructure.getInstance().setMostraPuntiInfo(false);
	}



	public void inserisciInfo(Component comp) {
		// The flag keeps a second internal frame from being added to the split pane.
		if (!infoNelloSplit) {
			infoNelloSplit = true;
			// Arguments: not resizable, closable, not maximizable, iconifiable.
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
			// Leaves 300 px for the info pane. For example, with a split width of 1200 the divider
			// goes to 900.
			splitPaneInfo.setDividerLocation(splitPaneInfo.getWidth()-300);
			// A vetoed maximise is only logged, and the frame is still packed and shown.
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
			// The info content moves back from the split pane into the separate dialog.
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
		// The flag and the hiding of the selection histogram happen before the preference check,
		// so they apply even when automatic info is off.
		selezioneAttiva = attive;
		if (!attive) {
			mostraIstogrammaSelezione(0,0,false);
		}
		if (!DanasPreferences.getPrefAutoInfo()) {
			return;
		}
		// When the user has selected the info menu item, deactivating the selection leaves the
		// dialog open.
		if ((!attive)&&(cbMenuItemInfoSelezionati.isSelected())) {
			return;
		}
		if (attive) {
			graficoTabbed.mostraDialogInfo(this,true);
			graficoTabbed.setPosizioneInfo(DanasPreferences.getPosizioneInfoSX(),DanasPreferences.getPosizioneInfoSY());
			graficoTabbed.aggiornaCanaliInfo();
		} else {
			// The position is saved before hiding. A null position means the dialog is not shown,
			// so there is nothing to do.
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
		// The port comes from the preferences. If it is unknown or unset, the catch below reports
		// it.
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
					// Closing the question box counts as No, and nothing is loaded.
					if (risposta1 == JOptionPane.CLOSED_OPTION
							|| risposta1 == JOptionPane.NO_OPTION) {
						return;
					}

				}
				// The session count is taken before doApriSessioni runs. If the data was not saved
				// to a file, loading goes ahead without asking.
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
		// Unlike the other configuration dialogs, this one takes no port and has no port error
		// path.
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
	
	
}
