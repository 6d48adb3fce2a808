package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.Dialog.StechioDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.mappa.Mappa2D;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Vector;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener,
		KeyListener, ChangeListener, AncestorListener, PropertyChangeListener {

	JSplitPane splitPaneInfo;
	JButton singleB;
	JButton doubleB;
	JButton multiB;
	JButton oraB;
	JCheckBoxMenuItem cbInterpola, cbBlocca;
	JCheckBoxMenuItem cbMenuItemInfo;
	JCheckBoxMenuItem mostraInfoCUrsore, precalcolaMathItem;

	JMenuItem eliminaMath, copiaMath, rinominaMath, esportaMath, importaMath;

	JRadioButtonMenuItem singleRbMenuItem, doubleRbMenuItem, multiRbMenuItem, tempoRbMenuItem, spazioRbMenuItem,
			giriGraficorbMenuItem, sessioniGraficorbMenuItem, giriMapparbMenuItem, sessioniMapparbMenuItem,
			menuItemScroll0, menuItemScroll1, menuItemMath0, menuItemMath1, menuItemMath2, menuItemMath3, menuItemMath4,
			menuItemMath5, menuItemMath6, menuItemMath7, menuItemMath8, menuItemMath9, menuItemMath10, graficoMenuItem,
			opzioniGraficoMenuItem;

	/**
	 * Base for menu actions whose label is stored as the action NAME, so setName can relabel every
	 * component built from the action.
	 */
	abstract class MyItemAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		MyItemAction(String name) {
			super();
			this.setName(name);
		}

		void setName(String name) {
			putValue(AbstractAction.NAME, name);
		}
	}

	private MyItemAction opzioniGrafico, configuraMath, configuraSim, eliminaPunto, mostraPuntiInfo, graficoZoomIn,
			graficoZoomOut, graficoZoomFinestra, graficoPan, graficoTrasla, setFiltri;
	private MyItemAction graficoSemplice, graficoDoppio, graficoMulti, tempoSpazio, spazioTempo, mostraGiriGrafico,
			mostraSessioniGrafico, graficoCursore;
	private MyItemAction fittaVerticaleGrafico, fittaGrafico;

	/**
	 * When true, lap/session choices made on the graph are also applied to the map.
	 */
	private boolean tastiUniti = true;
	/**
	 * Holds 1, 2 or 3, matching the layout last chosen through the graph layout actions.
	 */
	private int numeroGrafici = 1;
	Mappa2D mappaGPS;
	// dati per il sincronizzatore
	SincronizzatoreMappaGraficoVideo multiSincro;
	// pannelli e frame laterali
	ContenitoreGrafico graficoTabbed;
	StechioDialog stechio;

	/**
	 * Builds every graph action and the "Grafico" menu, and fills the menu item fields that other
	 * methods read. Radio and check items that also register this frame as a listener fire both
	 * their own action and the frame's actionPerformed.
	 */
	public JMenu createGraficoMenu() {
		graficoZoomIn = new MyItemAction("Zoom In") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Each tool action sets a tool on both the graph and the map, and the two use
				// separate numberings. Change a pair together. Trasla sets only the graph.
				selezionaTastoGrafico(2);
				selezionaTastoMappa(6);
			}
		};

		graficoZoomOut = new MyItemAction("Zoom out") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(3);
				selezionaTastoMappa(7);
			}
		};
		graficoZoomFinestra = new MyItemAction(Language.string("Zoom finestra")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(4);
				selezionaTastoMappa(8);
			}
		};
		graficoPan = new MyItemAction(Language.string("Muovi")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(5);
				selezionaTastoMappa(5);
			}
		};
		graficoTrasla = new MyItemAction(Language.string("Disallinea curve con sx-dx")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(6);
			}
		};
		opzioniGrafico = new MyItemAction(Language.string("Opzioni Grafico")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.setSelectedIndex(1);
			}
		};

		graficoSemplice = new MyItemAction(Language.string("Grafico semplice")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.setNumeroGrafici(1);
				// The active layout button gets the highlight colour and the other two are reset
				// with null, which falls back to the inherited background. numeroGrafici must
				// match the value passed to setNumeroGrafici.
				singleB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				doubleB.setBackground(null);
				multiB.setBackground(null);
				numeroGrafici = 1;
				graficoTabbed.setAbilitaForzaAssi(true);
				// Deferred with invokeLater so the Y-axis refresh runs after events already queued
				// on the event thread. The split pane height is read at that later time.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						graficoTabbed.forzaRefreshAssiY(splitPaneInfo.getHeight(), false);
					}
				});
			}
		};
		graficoDoppio = new MyItemAction(Language.string("Grafico doppio")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.setNumeroGrafici(2);
				singleB.setBackground(null);
				doubleB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				multiB.setBackground(null);
				numeroGrafici = 2;
				graficoTabbed.setAbilitaForzaAssi(true);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						graficoTabbed.forzaRefreshAssiY(splitPaneInfo.getHeight(), false);
					}
				});
			}
		};
		graficoMulti = new MyItemAction(Language.string("Grafico multiplo")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.setNumeroGrafici(3);
				singleB.setBackground(null);
				doubleB.setBackground(null);
				multiB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
				numeroGrafici = 3;
				graficoTabbed.setAbilitaForzaAssi(true);

				// With three or more charts the refresh gets 0 and true instead of the split pane
				// height, unlike the single and double layouts.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						graficoTabbed.forzaRefreshAssiY(0, true);
					}
				});

			}
		};

		mostraGiriGrafico = new MyItemAction(Language.string("Giri")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setGraficoGiri(false);
				// The map follows the graph's lap/session choice only when both are in mode 7 or
				// the buttons are linked (tastiUniti, true by default). The map radio item is set
				// by hand because setMappaGiri does not go through it.
				if ((graficoTabbed.getMode() == 7
						&& mappaGPS.getMode() == 7) || tastiUniti) {
					giriMapparbMenuItem.setSelected(true);
					setMappaGiri(false);
				}
			}
		};
		mostraSessioniGrafico = new MyItemAction(Language.string("Sessioni")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				setGraficoGiri(true);
				// Same propagation rule as the lap action, applied to the sessions view.
				if ((graficoTabbed.getMode() == 7
						&& mappaGPS.getMode() == 7) || tastiUniti) {
					sessioniMapparbMenuItem.setSelected(true);
					setMappaGiri(true);
				}
			}
		};

		tempoSpazio = new MyItemAction(Language.string("Spazio")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.setModoSpazio(true);
				// The time/space button is highlighted only while the X axis is in space mode.
				oraB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
			}
		};
		spazioTempo = new MyItemAction(Language.string("Tempo")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.setModoSpazio(false);
				oraB.setBackground(null);
			}
		};
		graficoCursore = new MyItemAction(Language.string("Aggiungi Cursore")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				selezionaTastoGrafico(1);
				selezionaTastoMappa(1);
			}
		};

		fittaGrafico = new MyItemAction(Language.string("Fitta")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.fitta();
			}
		};
		fittaVerticaleGrafico = new MyItemAction(Language.string("Fitta verticale")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				graficoTabbed.fittaVerticale(true);
			}
		};
		setFiltri = new MyItemAction(Language.string("Configura filtri..")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				showFiltriDialog();

			}
		};
		mostraPuntiInfo = new MyItemAction(Language.string("Mostra info sul cursore")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggles cursor point info and stores the choice in preferences. Enabling needs
				// the info panel visible.
				if (DanasDataStructure.getInstance().getMostraPuntiInfo()) {
					DanasDataStructure.getInstance().setMostraPuntiInfo(false);
					graficoTabbed.refreshGrafici();
					DanasPreferences.setPuntiCursore(false);
				} else {
					if (!cbMenuItemInfo.isSelected()) {
						JOptionPane.showMessageDialog(null,
								Language.string("Funzione disponibile solo con info visibili"),
								Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
						// The check box has already toggled itself before the action runs, so it
						// is unchecked again when the request is refused.
						mostraInfoCUrsore.setSelected(false);
						return;
					}
					DanasDataStructure.getInstance().setMostraPuntiInfo(true);
					DanasPreferences.setPuntiCursore(true);
					graficoTabbed.refreshGrafici();
				}
			}
		};

		// Marks the data point under the cursor so it is excluded from the stechio calculation. It
		// acts only when the graph is in mode 7 and touches only selected sessions and, in lap
		// view, selected laps.
		eliminaPunto = new MyItemAction(Language.string("Non usare punto selezionato (stechio)")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (graficoTabbed.getMode() != 7) {
					return;
				}
				// The cursor position is taken once as time and once converted to space. Which one
				// is used depends on the X-axis radio item.
				double time = multiSincro.getPosizioneCursore();
				double spazio = graficoTabbed.convertiTempoInSpazio(multiSincro.getPosizioneCursore());
				int indiceValue = 0;
				// Sessions are numbered from 1 to getNSessions() inclusive.
				for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions(); i++) {
					if (DanasDataStructure.getInstance().getSession(i).isSelected()) {
						DanasSession s = DanasDataStructure.getInstance().getSession(i);
						if (giriGraficorbMenuItem.isSelected()) {
							Vector<DanasLap> laps = s.getLaps();
							for (int j = 0; j < laps.size(); j++) {
								DanasLap l = laps.get(j);
								if (l.getSelected()) {
									if (spazioRbMenuItem.isSelected()) {
										// In lap view the space lookup returns an index relative
										// to the lap, so the lap start index is added to address
										// the session-wide value list. For example, a lap starting
										// at 1200 with a nearest offset of 35 gives index 1235.
										indiceValue = l.getStartIndex() + l.indexOfNearestValuetoToSpace(spazio,
												DanasDataStructureConstants.BoundLap.NEAREST);
									} else {
										// The cursor time is relative to the aligned lap. Removing
										// the lap's time offset and adding its start moves it onto
										// the session time axis before the lookup.
										indiceValue = s.indexOfNearestValuetoTTime(
												time - l.getOffsetTempo() + l.getStart(),
												DanasDataStructureConstants.BoundLap.NEAREST);
									}
									((DanasValueData) s.getAllValueData().get(indiceValue)).setUsaInStechio(false);
								}
							}
						} else {
							if (spazioRbMenuItem.isSelected()) {
								indiceValue = s.indexOfNearestValuetoToSpace(spazio,
										DanasDataStructureConstants.BoundLap.NEAREST);
							} else {
								// In session view the cursor time is relative to the session
								// start, so the telemetry start time is added before the lookup.
								indiceValue = s.indexOfNearestValuetoTTime(time + s.getStartTelemetryTime(),
										DanasDataStructureConstants.BoundLap.NEAREST);
							}
							System.out.println("spazio=" + spazio + " tempo=" + time + " indice=" + indiceValue
									+ " valore RPM="
									+ ((DanasValueData) s.getAllValueData().get(indiceValue)).getAnalogs(1));
							((DanasValueData) s.getAllValueData().get(indiceValue)).setUsaInStechio(false);
						}
					}
				}
				// The stechio dialog may not be open. When it is, it is refreshed so it drops the
				// excluded point.
				if (stechio != null) {
					stechio.aggiorna();
				}
				graficoTabbed.aggiornaCurve();
			}
		};
		configuraMath = new MyItemAction(Language.string("Configura canali matematici")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				showMathDialog();
			}
		};
		configuraSim = new MyItemAction(Language.string("Configura marce simulate")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				showGearDialog();
			}
		};
		precalcolaMathItem = new JCheckBoxMenuItem(Language.string("Precalcola canali Math all'apertura"));
		// Starts from the saved preference. Changes are handled by this frame's actionPerformed.
		precalcolaMathItem.setSelected(DanasPreferences.getPrecalcola());
		precalcolaMathItem.addActionListener(this);

		JMenu menu = new JMenu(Language.string("Grafico"));

		JMenuItem menuItem = new JMenuItem(graficoZoomIn);
		// A char keystroke matches the typed key with no modifier. 'q' and 'Q' below are therefore
		// distinct accelerators, the second needing Shift.
		menuItem.setAccelerator(KeyStroke.getKeyStroke('i'));
		menu.add(menuItem);

		menuItem = new JMenuItem(graficoZoomOut);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('o'));
		menu.add(menuItem);

		menuItem = new JMenuItem(graficoZoomFinestra);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('w'));
		menu.add(menuItem);

		menuItem = new JMenuItem(graficoPan);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('m'));
		menu.add(menuItem);

		menuItem = new JMenuItem(graficoTrasla);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('t'));
		menu.add(menuItem);

		menuItem = new JMenuItem(fittaGrafico);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('f'));
		menu.add(menuItem);

		menuItem = new JMenuItem(fittaVerticaleGrafico);
		menu.add(menuItem);

		ButtonGroup group = new ButtonGroup();
		menuItemScroll0 = new JRadioButtonMenuItem(Language.string("Traslazione (usa anche SHIFT e CTRL)"));
		menuItemScroll1 = new JRadioButtonMenuItem(Language.string("Zoom Oriz.  (usa anche SHIFT e CTRL)"));
		menuItemScroll0.addActionListener(this);
		menuItemScroll1.addActionListener(this);
		group.add(menuItemScroll0);
		group.add(menuItemScroll1);
		// A true scroll preference selects translation for the mouse wheel; false selects
		// horizontal zoom.
		if (DanasPreferences.getPrefScroll())
			menuItemScroll0.setSelected(true);
		else
			menuItemScroll1.setSelected(true);
		JMenu setScroll = new JMenu(Language.string("Configura rotella mouse "));
		setScroll.add(menuItemScroll0);
		setScroll.add(menuItemScroll1);

		menu.add(setScroll);

		menu.addSeparator();
		group = new ButtonGroup();
		singleRbMenuItem = new JRadioButtonMenuItem(graficoSemplice);
		singleRbMenuItem.setSelected(true);
		group.add(singleRbMenuItem);
		singleRbMenuItem.addActionListener(this);
		menu.add(singleRbMenuItem);

		doubleRbMenuItem = new JRadioButtonMenuItem(graficoDoppio);
		group.add(doubleRbMenuItem);
		doubleRbMenuItem.addActionListener(this);
		menu.add(doubleRbMenuItem);

		multiRbMenuItem = new JRadioButtonMenuItem(graficoMulti);
		group.add(multiRbMenuItem);
		multiRbMenuItem.addActionListener(this);
		menu.add(multiRbMenuItem);

		menu.addSeparator();
		group = new ButtonGroup();

		// The "Tempo" radio item is bound to spazioTempo, whose action turns space mode off. It
		// starts selected, so the graph opens on the time axis.
		tempoRbMenuItem = new JRadioButtonMenuItem(spazioTempo);
		tempoRbMenuItem.setSelected(true);
		group.add(tempoRbMenuItem);
		menu.add(tempoRbMenuItem);

		spazioRbMenuItem = new JRadioButtonMenuItem(tempoSpazio);
		group.add(spazioRbMenuItem);
		menu.add(spazioRbMenuItem);

		menu.addSeparator();
		cbBlocca = new JCheckBoxMenuItem(Language.string("Blocca/Sblocca curve"));
		cbBlocca.setSelected(false);
		cbBlocca.addActionListener(this);
		menu.add(cbBlocca);
		
		menu.addSeparator();
		group = new ButtonGroup();
		giriGraficorbMenuItem = new JRadioButtonMenuItem(mostraGiriGrafico);
		group.add(giriGraficorbMenuItem);
		menu.add(giriGraficorbMenuItem);

		sessioniGraficorbMenuItem = new JRadioButtonMenuItem(mostraSessioniGrafico);
		group.add(sessioniGraficorbMenuItem);
		// Sessions view is the initial choice, in line with the graph's starting state.
		sessioniGraficorbMenuItem.setSelected(true);
		menu.add(sessioniGraficorbMenuItem);

		menu.addSeparator();

		menuItem = new JMenuItem(graficoCursore);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('c'));
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem(opzioniGrafico);
		menuItem.addActionListener(this);
		
		// canali math
		JMenu menuMath = new JMenu(Language.string("Canali matematici.."));
		menuItem = new JMenuItem(configuraMath);
		menuMath.add(menuItem);

		menuMath.addSeparator();
		ButtonGroup groupMath = new ButtonGroup();
		// Item 0 is the default math set and starts selected. Items 1 to 10 take their labels from
		// the names saved in preferences.
		menuItemMath0 = new JRadioButtonMenuItem(Language.string("Deafult"));
		menuItemMath1 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(1));
		menuItemMath2 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(2));
		menuItemMath3 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(3));
		menuItemMath4 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(4));
		menuItemMath5 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(5));
		menuItemMath6 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(6));
		menuItemMath7 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(7));
		menuItemMath8 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(8));
		menuItemMath9 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(9));
		menuItemMath10 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetMath(10));
		menuItemMath0.addActionListener(this);
		menuItemMath1.addActionListener(this);
		menuItemMath2.addActionListener(this);
		menuItemMath3.addActionListener(this);
		menuItemMath4.addActionListener(this);
		menuItemMath5.addActionListener(this);
		menuItemMath6.addActionListener(this);
		menuItemMath7.addActionListener(this);
		menuItemMath8.addActionListener(this);
		menuItemMath9.addActionListener(this);
		menuItemMath10.addActionListener(this);
		menuItemMath0.setSelected(true);
		groupMath.add(menuItemMath0);
		groupMath.add(menuItemMath1);
		groupMath.add(menuItemMath2);
		groupMath.add(menuItemMath3);
		groupMath.add(menuItemMath4);
		groupMath.add(menuItemMath5);
		groupMath.add(menuItemMath6);
		groupMath.add(menuItemMath7);
		groupMath.add(menuItemMath8);
		groupMath.add(menuItemMath9);
		groupMath.add(menuItemMath10);
		menuMath.add(menuItemMath0);
		menuMath.add(menuItemMath1);
		menuMath.add(menuItemMath2);
		menuMath.add(menuItemMath3);
		menuMath.add(menuItemMath4);
		menuMath.add(menuItemMath5);
		menuMath.add(menuItemMath6);
		menuMath.add(menuItemMath7);
		menuMath.add(menuItemMath8);
		menuMath.add(menuItemMath9);
		menuMath.add(menuItemMath10);
		menuMath.addSeparator();
		copiaMath = new JMenuItem(Language.string("Copia da configurazione di default"));
		copiaMath.addActionListener(this);
		menuMath.add(copiaMath);
		rinominaMath = new JMenuItem(Language.string("Rinomina configurazione corrente"));
		rinominaMath.addActionListener(this);
		menuMath.add(rinominaMath);
		eliminaMath = new JMenuItem(Language.string("Elimina configurazione corrente"));
		eliminaMath.addActionListener(this);
		menuMath.add(eliminaMath);
		menuMath.addSeparator();
		esportaMath = new JMenuItem(Language.string("Esporta configurazione corrente"));
		esportaMath.addActionListener(this);
		menuMath.add(esportaMath);
		importaMath = new JMenuItem(Language.string("Importa configurazione corrente"));
		importaMath.addActionListener(this);
		menuMath.add(importaMath);

		// opzioni grafico
		group = new ButtonGroup();
		graficoMenuItem = new JRadioButtonMenuItem(Language.string("Grafico"));
		graficoMenuItem.setAccelerator(KeyStroke.getKeyStroke('q'));
		group.add(graficoMenuItem);
		graficoMenuItem.setSelected(true);
		graficoMenuItem.addActionListener(this);
		opzioniGraficoMenuItem = new JRadioButtonMenuItem(Language.string("Opzioni"));
		opzioniGraficoMenuItem.setAccelerator(KeyStroke.getKeyStroke('Q'));
		group.add(opzioniGraficoMenuItem);
		opzioniGraficoMenuItem.addActionListener(this);
		menu.add(graficoMenuItem);
		menu.add(opzioniGraficoMenuItem);
		menu.addSeparator();
		menuItem = new JMenuItem(setFiltri);
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem(configuraMath);
		menu.add(menuMath);
		menu.add(precalcolaMathItem);
		menuItem = new JMenuItem(configuraSim);
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem(eliminaPunto);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('r'));
		menu.add(menuItem);
		menu.addSeparator();
		menuItem = new JMenuItem(mostraPuntiInfo);
		// The check box is built on the same action as the menu item above. Its initial state
		// comes from preferences, while the action reads the flag kept in DanasDataStructure.
		mostraInfoCUrsore = new JCheckBoxMenuItem(mostraPuntiInfo);
		mostraInfoCUrsore.setSelected(DanasPreferences.getPuntiCursore());
		mostraInfoCUrsore.setAccelerator(KeyStroke.getKeyStroke('p'));
		menu.add(mostraInfoCUrsore);
		menu.addSeparator();
		cbInterpola = new JCheckBoxMenuItem(Language.string("Canali sospensioni a 400Hz"));
		cbInterpola.setSelected(DanasPreferences.getPrefInterpolazione());
		// The interpolation mode is pushed to the data structure while the menu is built, so it
		// matches the saved preference before the user first toggles the box.
		DanasDataStructure.setModInterpolazione(cbInterpola.isSelected());
		cbInterpola.addActionListener(this);
		menu.add(cbInterpola);

		return menu;
	}
}
