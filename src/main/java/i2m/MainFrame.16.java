package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasUtils.Internet;
import i2m.Dialog.AllarmiDialog;
import i2m.Dialog.CopiaModoDialog;
import i2m.Dialog.InserisciNomeDanas;
import i2m.Dialog.ModoNomeDialog;
import i2m.Dialog.SlideOpacitaDialog;
import i2m.Dialog.SplitDialog;
import i2m.Dialog.setNomeDialog;
import i2m.mappa.ContenitoreMappa;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Main window of the program. It is itself the listener for many event kinds, and actions from its
 * buttons, menu items and mode combo are dispatched in actionPerformed.
 */
@SuppressWarnings("serial")
public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener,
		KeyListener, ChangeListener, AncestorListener, PropertyChangeListener {

	JSplitPane splitPaneInfo;

	JButton tabellaB;

	JButton openB;

	JButton saveB;

	JButton mostraVideoB;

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

	JCheckBoxMenuItem cbInterpola;

	JMenuItem nuovoIstogramma;

	JMenuItem chiudiIstogrammi;

	JCheckBoxMenuItem cbBlocca;

	JCheckBoxMenuItem cbMenuItemTabella;

	JCheckBoxMenuItem cbMenuItemVideo;

	JCheckBoxMenuItem cbDatiSuMappa;

	JCheckBoxMenuItem aggiornamentoAutoMenuItem;

	JCheckBoxMenuItem precalcolaMathItem;

	JMenuItem datiPersonalizzatiItem;

	JMenuItem salvaModoItem;

	JMenuItem duplicaModoItem;

	JMenuItem rinominaModoItem;

	JMenuItem azzeraPosizioniItem;

	JMenuItem applyAlarmItem;

	JMenuItem configureAlarmItem;

	JMenuItem aggiornamentoMenuItem;

	JMenuItem nomeMenuItem;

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

	JMenuItem nextMenuItem;

	JRadioButtonMenuItem menuItemOpzione1;

	JRadioButtonMenuItem menuItemOpzione2;

	JRadioButtonMenuItem menuItemOpzione3;

	JRadioButtonMenuItem menuItemOpzione4;

	JRadioButtonMenuItem menuItemOpzione5;

	JRadioButtonMenuItem menuItemOpzione6;

	JRadioButtonMenuItem singleRbMenuItem;

	JRadioButtonMenuItem doubleRbMenuItem;

	JRadioButtonMenuItem multiRbMenuItem;

	JRadioButtonMenuItem tempoRbMenuItem;

	JRadioButtonMenuItem spazioRbMenuItem;

	JRadioButtonMenuItem giriGraficorbMenuItem;

	JRadioButtonMenuItem sessioniGraficorbMenuItem;

	JRadioButtonMenuItem giriMapparbMenuItem;

	JRadioButtonMenuItem sessioniMapparbMenuItem;

	JRadioButtonMenuItem menuItem90;

	JRadioButtonMenuItem menuItem180;

	JRadioButtonMenuItem menuItem270;

	JRadioButtonMenuItem menuItem0;

	JRadioButtonMenuItem menuItemScroll0;

	JRadioButtonMenuItem menuItemScroll1;

	JRadioButtonMenuItem menuItemIsto0;

	JRadioButtonMenuItem menuItemIsto1;

	JRadioButtonMenuItem menuItemIsto2;

	JRadioButtonMenuItem menuItemIsto3;

	JRadioButtonMenuItem menuItemIsto4;

	JRadioButtonMenuItem menuItemIsto5;

	JRadioButtonMenuItem menuItemIsto6;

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

	/**
	 * Each branch matches one event source by equals. A return inside a branch ends the whole
	 * call, so later branches are skipped.
	 */
	public void actionPerformed(ActionEvent e) {

		// Same action as nextLapB.
		if (e.getSource().equals(nextMenuItem))
			tabellaDati.nextPremuto();

		if (e.getSource().equals(nuovoIstogramma))
			aggiungiFinestraIstogramma();

		if (e.getSource().equals(menuItemIsto0) || e.getSource().equals(menuItemIsto1) || e.getSource().equals(menuItemIsto2)
				|| e.getSource().equals(menuItemIsto3) || e.getSource().equals(menuItemIsto4)
				|| e.getSource().equals(menuItemIsto5) || e.getSource().equals(menuItemIsto6)
				|| e.getSource().equals(menuItemIsto7) || e.getSource().equals(menuItemIsto8)
				|| e.getSource().equals(menuItemIsto9) || e.getSource().equals(menuItemIsto10)) {
			// The preset description of the chosen set rebuilds the histograms.
			String s = DanasPreferences.getIstogrammiPreconfigurati(getSelectedSetIstogrammi());
			generaIstogrammi(s);
			// Set 0 cannot be saved over or deleted, so both items are disabled while it is
			// selected.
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

			// As with histograms, set 0 is protected: copy, rename and delete are enabled only for
			// the other sets.
			if (getSelectedSetMath() == 0) {
				copiaMath.setEnabled(false);
				rinominaMath.setEnabled(false);
				eliminaMath.setEnabled(false);
			} else {
				copiaMath.setEnabled(true);
				eliminaMath.setEnabled(true);
				rinominaMath.setEnabled(true);
			}
			// The chosen set is stored before the math channels are rebuilt. The shared data
			// structure is told of the new settings only after that.
			DanasPreferences.setConfigurazioneMathCorrente(getSelectedSetMath());
			aggiornaCanaliMatematici(true, true);
			DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.NEW_SETTINGS);
		}

		// Both radio items drive one boolean with opposite sense: selecting menuItemScroll0 stores
		// true, selecting menuItemScroll1 stores false.
		if (e.getSource().equals(menuItemScroll0))
			DanasPreferences.setPrefScroll(menuItemScroll0.isSelected());
		if (e.getSource().equals(menuItemScroll1))
			DanasPreferences.setPrefScroll(!menuItemScroll1.isSelected());

		if (e.getSource().equals(graficoOptionsB)) {
			// The return ends handling of the whole event, not just this branch.
			if (tabPrincipale.getSelectedIndex() != 0)
				return;
			if (graficoTabbed.getSelectedIndex() == 0) {
				graficoTabbed.setSelectedIndex(1);
				// This tint marks a toggle button that is on, everywhere in this frame. A null
				// background restores the default look.
				graficoOptionsB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				opzioniGraficoMenuItem.setSelected(true);
			} else {
				graficoTabbed.setSelectedIndex(0);
				graficoOptionsB.setBackground(null);
				graficoMenuItem.setSelected(true);
			}
		}
		// tabellaB and cbMenuItemTabella hold the same state. setSelected raises no ActionEvent,
		// so nothing in this method reacts to the change.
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
			// Map opacity is turned off while the options tab shows, and ripristinaOpacita
			// restores it when the map tab comes back.
			if (mappaTabbed.getSelectedIndex() == 0) {
				setOpacityMappa(false);
				mappaTabbed.setSelectedIndex(1);
				mappaOptionsB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				opzioniMappaMenuItem.setSelected(true);
				System.out.println("mappa opzioni");
			} else {
				mappaTabbed.setSelectedIndex(0);
				mappaOptionsB.setBackground(null);
				mappaMenuItem.setSelected(true);
				ripristinaOpacita();
			}
		}
		if (e.getSource().equals(graficoMenuItem))
			graficoTabbed.setSelectedIndex(0);
		// Outside main tab 0 the options tab is not opened, and the menu selection goes back to
		// the graph item.
		if (e.getSource().equals(opzioniGraficoMenuItem)) {
			if (tabPrincipale.getSelectedIndex() == 0) {
				graficoTabbed.setSelectedIndex(1);
			} else {
				graficoMenuItem.setSelected(true);
			}
		}
		if (e.getSource().equals(mappaMenuItem)) {
			mappaTabbed.setSelectedIndex(0);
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
					} catch (FileNotFoundException e1) {
						System.out.println("File di importazione propriet\u00e0 non esiste");
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					// Keys run from funzione0/nomeFunzione0 to funzione9/nomeFunzione9, the same
					// ten pairs esportaMath writes. Formulas go into the selected set, while names
					// are stored by index only.
					for (int i = 0; i < 10; i++) {
						DanasPreferences.setFunzioneMath(getSelectedSetMath(), properties.getProperty("funzione" + i), i);
						DanasPreferences.setNomeMath(i, properties.getProperty("nomeFunzione" + i));
					}
					fis.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				JOptionPane.showMessageDialog(null, Language.string("Configurazione importata"), Language.string("Info"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		}

		if (e.getSource().equals(esportaMath)) {
			FileDialog fd = new FileDialog(this, Language.string("Esporta configurazione Math"), FileDialog.SAVE);
			fd.setFile("*.xml");

			fd.setVisible(true);
			// A null file name means the dialog was cancelled.
			if (fd.getFile() == null)
				return;
			File f = new File(fd.getDirectory(), fd.getFile());
			if (!f.isAbsolute()) {
				// A relative path is resolved against the working directory.
				f = new File(f.getAbsolutePath());
			}
			// Only an existing file that cannot be written is rejected. A new file, or an existing
			// writable one, goes on to the export.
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
			} catch (IOException e1) {
				e1.printStackTrace();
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
			// A null name means the dialog was cancelled, and nothing is changed.
			if (nome == null)
				return;
			DanasPreferences.setNomeSetMath(getSelectedSetMath(), nome);
			aggiornaNomiSetMath();
		}

		if (e.getSource().equals(eliminaMath)) {
			int res = JOptionPane.showConfirmDialog(this, Language.string("Eliminare la configurazione corrente. Conferma?"),
					Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);

			// Closing the dialog counts as No.
			if (res == JOptionPane.CLOSED_OPTION || res == JOptionPane.NO_OPTION)
				return;
			// Every slot is reset to the formula "0" and to names Math1 to Math10, so slot 0 gets
			// "Math1". "-----" then marks the set name as empty.
			for (int i = 0; i < 10; i++) {
				DanasPreferences.setFunzioneMath(getSelectedSetMath(), "0", i);
				DanasPreferences.setNomeMath(i, "Math" + (i + 1));
			}
			DanasPreferences.setNomeSetMath(getSelectedSetMath(), "-----");
			aggiornaNomiSetMath();
		}

		if (e.getSource().equals(salvaIstogrammi)) {
			setNomeDialog d = new setNomeDialog(this);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
			String nome = d.getNome();
			// A null name means the dialog was cancelled, and nothing is changed.
			if (nome == null)
				return;
			DanasPreferences.setNomeSetIstogrammi(getSelectedSetIstogrammi(), nome);
			// The slot stores a description of the histograms open now, under the name just
			// entered.
			String s = getStringaDescrittivaIstogrammi();
			DanasPreferences.setIstogrammiPreconfigurati(getSelectedSetIstogrammi(), s);
			aggiornaNomiSetIstogrammi();
		}
		if (e.getSource().equals(eliminaIstogrammi)) {
			int res = JOptionPane.showConfirmDialog(this, Language.string("Eliminare la configurazione corrente. Conferma?"),
					Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);

			if (res == JOptionPane.CLOSED_OPTION || res == JOptionPane.NO_OPTION)
				return;
			// Open histograms are closed first, then the slot is cleared to an empty description
			// and the "-----" name.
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
			// The dialog starts with the current mode name. The new name is stored before the mode
			// is saved.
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
				// The listener is detached while the combo is rebuilt, so repopulating it cannot
				// reach the comboMode branch and reload a mode. It is reattached straight after.
				comboMode.removeActionListener(this);
				aggiornaComboModo();
				comboMode.addActionListener(this);
			}
		}
		if (e.getSource().equals(duplicaModoItem)) {
			CopiaModoDialog d = new CopiaModoDialog(this);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
			// -1 means the dialog closed without a choice. The dialog index is 0-based and modes
			// are 1-based, so index 0 saves into mode 1.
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
			// The confirmation tells the user the program will close, so exit always follows the
			// reset.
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

		// Index -1 means nothing is selected, for example while the combo is empty. Modes are
		// 1-based, so combo index 0 is mode 1.
		if (e.getSource().equals(comboMode)) {
			if (comboMode.getSelectedIndex() == -1)
				return;
			modoAttuale = comboMode.getSelectedIndex() + 1;
			System.out.println("Modo selezioanto=" + modoAttuale);
			tempoTest = System.currentTimeMillis();
			// The mode switch runs in a later event, so frame is already visible while it works;
			// the runnable hides it at the end. The runnable reads modoAttuale when it runs, not
			// when it is queued.
			frame.setVisible(true);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					DanasPreferences.aggiornaFiltri(modoAttuale);
					impostaModo(modoAttuale);
					generaIstogrammi(DanasPreferences.getRiassuntoIstogrammi(modoAttuale));
					graficoTabbed.setModo(modoAttuale, spazioRbMenuItem.isSelected(), numeroGrafici);
					frame.setVisible(false);
				}
			});
		}

		// Options 1 to 5 use the dash view. The map view changes only while data on the map is
		// shown, but the preference is stored either way.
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

		// Option 6 is the only one that uses the special data view instead of dashes.
		// mostraSuMappaB and cbDatiSuMappa check it for the same reason.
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
			// 270 is stored as the preference, but the map is turned by -90, the same angle modulo
			// 360.
			DanasPreferences.setRuotaMappa(270);
			mappaGPS.ruotaMappa(-90);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(openB))
			doApriSessioni(false, false, null);
		if (e.getSource().equals(saveB))
			doSalvaTutto();
		// Select node, move and the view buttons act on both panels: map codes 6, 7 and 8 pair
		// with graph codes 2, 3 and 4. Finish and the split buttons (codes 2 to 4) touch the map
		// only.
		if (e.getSource().equals(mappaSelectnodeB)) {
			selezionaTastoMappa(1);
			selezionaTastoGrafico(1);
		}
		if (e.getSource().equals(mappaFinishB))
			selezionaTastoMappa(2);
		if (e.getSource().equals(mappaSplitInB))
			selezionaTastoMappa(3);
		if (e.getSource().equals(mappaSplitOutB))
			selezionaTastoMappa(4);
		if (e.getSource().equals(mappaMoveB)) {
			selezionaTastoMappa(5);
			selezionaTastoGrafico(5);
		}
		if (e.getSource().equals(mappaViewPB)) {
			selezionaTastoMappa(6);
			selezionaTastoGrafico(2);
		}
		if (e.getSource().equals(mappaViewMB)) {
			selezionaTastoMappa(7);
			selezionaTastoGrafico(3);
		}
		if (e.getSource().equals(mappaViewFB)) {
			selezionaTastoMappa(8);
			selezionaTastoGrafico(4);
		}
		if (e.getSource().equals(mappaFitAllB)) {
			mappaGPS.centraMappa();
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(graficoSelectnodeB)) {
			selezionaTastoGrafico(1);
			selezionaTastoMappa(1);
		}
		if (e.getSource().equals(graficoMoveB))
			selezionaTastoGrafico(5);
		if (e.getSource().equals(fastMoveB))
			selezionaTastoGrafico(6);
		if (e.getSource().equals(fitOrizB))
			graficoTabbed.fittaAsseOrizzontale();
		if (e.getSource().equals(graficoViewPB))
			selezionaTastoGrafico(2);
		if (e.getSource().equals(graficoViewMB))
			selezionaTastoGrafico(3);
		if (e.getSource().equals(graficoViewFB))
			selezionaTastoGrafico(4);
		if (e.getSource().equals(graficoFitAllB))
			graficoTabbed.fitta();

		// The button is tinted while the graph runs in space mode and plain in time mode.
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
				// When both panels are in mode 7, or tastiUniti is set, the lap/session choice is
				// copied to the map too.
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
		// Mirror of the graph toggle. The same condition copies the choice to the graph.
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

		// numeroGrafici follows graficoTabbed's count: 1, 2 or 3 for single, double and multi.
		if (e.getSource().equals(singleB)) {
			singleRbMenuItem.setSelected(true);
			singleB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			doubleB.setBackground(null);
			multiB.setBackground(null);
			graficoTabbed.setNumeroGrafici(1);
			numeroGrafici = 1;
			graficoTabbed.setAbilitaForzaAssi(true);
			// The Y axes are refreshed in a later event, so splitPaneInfo's height is read after
			// the graph count has changed.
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
					// With three graphs no height is passed: 0 and true are used instead.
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
			// A nonzero split alignment after the dialog keeps the justify button tinted. The
			// curves are shifted either way.
			if (DanasDataStructure.getInstance().getAllienamentoSPlit() != 0)
				setTastoJustifySelezionato(true);
			else
				setTastoJustifySelezionato(false);
			traslaCurve();

		}
		// Turning the second cursor on sets graph mode 9 and clears the tint of the graph move and
		// view buttons. Turning it off returns both panels to select-node mode 1.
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
				selezionaTastoMappa(1);
				selezionaTastoGrafico(1);
			}
		}

		if (e.getSource().equals(mostraSuMappaB)) {
			// Same steps as the cbDatiSuMappa branch below. They are repeated here because
			// setSelected raises no ActionEvent.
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

		// The max/min flag lives on the shared data structure, so the curves are redrawn after it
		// changes.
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

		// Only the menu item state is flipped. setSelected raises no ActionEvent, so nothing in
		// this method reacts to it.
		if (e.getSource().equals(mostraVideoB)) {
			if (cbMenuItemVideo.isSelected())
				cbMenuItemVideo.setSelected(false);
			else
				cbMenuItemVideo.setSelected(true);
		}

		// Selected means the curves are unlocked: decrypted icon and bloccaCurve(false). Clearing
		// the box locks them. bloccaB must keep this mapping.
		if (e.getSource().equals(cbBlocca)) {
			// Keyboard focus goes back to the frame, which is also a KeyListener.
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
			// Interpolation is a static setting of the data structure, and all graphs are
			// recalculated to apply it.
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

		// The menu check box is flipped with setSelected, which raises no ActionEvent, so this
		// branch sets the icon and calls bloccaCurve itself. A selected cbBlocca means unlocked
		// (decrypted icon, bloccaCurve(false)), the same mapping as the cbBlocca branch above.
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
	}

}
