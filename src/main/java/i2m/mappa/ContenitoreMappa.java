/*
 * Holds the GPS map and an options panel as two tabs; each option control saves its value to the
 * preferences and then calls mappa.refresh. The channel combo and the single-colour box keep the
 * colouring state that getCanaleVisualizzato and getColoreUnico read, and the right-click menu
 * changes those same two controls. Every change of tab is passed on to the map's parent window.
 */
package i2m.mappa;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.grafico.ContenitoreGrafico;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;

/**
 * The tabs of the map window: tab 0 the GPS map, tab 1 the map options (channel, single colour,
 * legend, line width, font size, colours, finish-line size).
 */
public class ContenitoreMappa extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	/** Index of the map tab. */
	public static final int MAPPA = 0;

	/** The channels the map can colour its traces with, as indexes of MeasuresUtil.getValueType. */
	private static final Integer[] CANALI = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 32, 46, 47, 48, 50 };

	private Mappa2D mappa;
	private JPanel opzioni = new JPanel(new BorderLayout());
	/**
	 * Built when the fields are set up, before the constructor runs. A JComboBox made from a
	 * non-empty array starts on its first item, so channel 0 is selected until the user picks
	 * another.
	 */
	private JComboBox<Integer> canaleCB = comboCanali(CANALI);
	private JCheckBox coloreUnicoCB = new JCheckBox(Language.string("Colore unico"));

	public ContenitoreMappa(Mappa2D mappa) {
		this.mappa = mappa;
		addTab(Language.string("Mappa"), mappa);
		addTab(Language.string("Opzioni"), opzioni);
		creaOpzioni();
		// Added after both addTab calls, so the selection made when the first tab is added is not
		// reported to the parent during construction.
		addChangeListener(e -> {
			mappa.getPadre().setTabMappa(getSelectedIndex());
			// The options button is on only while tab 1, the options tab, is in front.
			mappa.getPadre().setTastoOpzioniMappa(getSelectedIndex() == 1);
		});
	}

	private void creaOpzioni() {
		// setSelectedItem from the popup menu also fires this listener, so a channel picked there
		// redraws through here.
		canaleCB.addActionListener(e -> ridisegna());
		// Fires only on a user click; setSelected does not fire it, which is why mostraPopup calls
		// ridisegna itself.
		coloreUnicoCB.addActionListener(e -> ridisegna());

		JCheckBox legendaCB = new JCheckBox(Language.string("Legenda visibile"), DanasPreferences.getPrefVisibleLegenda());
		legendaCB.addActionListener(e -> {
			DanasPreferences.setPrefVisibleLegenda(legendaCB.isSelected());
			mappa.refresh();
		});
		// SpinnerNumberModel throws if the stored preference is outside 1..20; the same holds for
		// the font size (6..48) and the finish-line size (5..2000).
		JSpinner spessoreSP = new JSpinner(new SpinnerNumberModel(DanasPreferences.getPrefSpessoreLineaMappa(), 1, 20, 1));
		spessoreSP.addChangeListener(e -> {
			DanasPreferences.setPrefSpessoreLineaMappa((Integer) spessoreSP.getValue());
			mappa.refresh();
		});
		JSpinner carattereSP = new JSpinner(new SpinnerNumberModel(DanasPreferences.getPrefCaratteremappaSize(), 6, 48, 1));
		carattereSP.addChangeListener(e -> {
			DanasPreferences.setPrefCaratteremappaSize((Integer) carattereSP.getValue());
			mappa.refresh();
		});
		JButton sfondoB = new JButton(Language.string("Scegli..."));
		sfondoB.addActionListener(e -> {
			Color c = JColorChooser.showDialog(this, Language.string("Colore sfondo"),
					new Color(DanasPreferences.getPrefColoreSfonfdoMappa()));
			// showDialog returns null on cancel: the preference stays unchanged but the map is
			// still refreshed.
			if (c != null)
				DanasPreferences.setPrefColoreSfonfdoMappa(c.getRGB());
			mappa.refresh();
		});
		JButton testoB = new JButton(Language.string("Scegli..."));
		testoB.addActionListener(e -> {
			Color c = JColorChooser.showDialog(this, Language.string("Colore testo"),
					new Color(DanasPreferences.getPrefColoreTestoMappa()));
			if (c != null)
				DanasPreferences.setPrefColoreTestoMappa(c.getRGB());
			mappa.refresh();
		});
		JSpinner traguardoSP = new JSpinner(new SpinnerNumberModel(DanasPreferences.getPrefDimensioneTraguardo(), 5, 2000, 5));
		traguardoSP.addChangeListener(e -> {
			DanasPreferences.setPrefDimensioneTraguardo((Integer) traguardoSP.getValue());
			// Also set on the static field, so every Mappa2D uses the new size. Laps are
			// recomputed only when there is a finish line or at least one split.
			Mappa2D.dimensioneTraguardo = (Integer) traguardoSP.getValue();
			if (mappa.esisteTraguardo() || mappa.getNSplit() > 0)
				mappa.ricalcolaGiri();
			mappa.refresh();
		});

		// Zero rows and two columns: components fill rows in pairs, so each label sits beside its
		// control and the two check boxes share one row.
		JPanel griglia = new JPanel(new GridLayout(0, 2, 6, 6));
		griglia.add(new JLabel(Language.string("Canale")));
		griglia.add(canaleCB);
		griglia.add(coloreUnicoCB);
		griglia.add(legendaCB);
		griglia.add(new JLabel(Language.string("Spessore linea")));
		griglia.add(spessoreSP);
		griglia.add(new JLabel(Language.string("Dimensione carattere")));
		griglia.add(carattereSP);
		griglia.add(new JLabel(Language.string("Colore sfondo")));
		griglia.add(sfondoB);
		griglia.add(new JLabel(Language.string("Colore testo")));
		griglia.add(testoB);
		griglia.add(new JLabel(Language.string("Dimensione traguardo")));
		griglia.add(traguardoSP);
		griglia.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		opzioni.add(griglia, BorderLayout.NORTH);
	}

	/** A choice of channels (indexes of MeasuresUtil.getValueType) shown by their names. */
	public static JComboBox<Integer> comboCanali(Integer[] canali) {
		JComboBox<Integer> combo = new JComboBox<Integer>(canali);
		// Only the text shown changes; the items stay Integers, so the cast in
		// getCanaleVisualizzato holds.
		combo.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, MeasuresUtil.getNomeCanale((Integer) value), index,
						isSelected, cellHasFocus);
			}
		});
		return combo;
	}

	private void ridisegna() {
		// Traces are rebuilt with the current channel and colour mode before the repaint.
		mappa.aggiornaTracciati();
		mappa.refresh();
	}

	/** Brings the given tab to the front. */
	public void visualizza(int tab) {
		setSelectedIndex(tab);
	}

	/** The channel the traces are coloured with, as an index of MeasuresUtil.getValueType. */
	public int getCanaleVisualizzato() {
		return (Integer) canaleCB.getSelectedItem();
	}

	/** True when every trace is drawn in its session or lap colour. */
	public boolean getColoreUnico() {
		return coloreUnicoCB.isSelected();
	}

	/** The right-click menu of the map: the channel and the single colour. */
	public void mostraPopup(int x, int y) {
		JPopupMenu menu = new JPopupMenu();
		ButtonGroup gruppo = new ButtonGroup();
		for (Integer canale : CANALI) {
			JRadioButtonMenuItem voce = new JRadioButtonMenuItem(MeasuresUtil.getNomeCanale(canale),
					canale == getCanaleVisualizzato());
			voce.addActionListener(e -> canaleCB.setSelectedItem(canale));
			gruppo.add(voce);
			menu.add(voce);
		}
		menu.addSeparator();
		JCheckBoxMenuItem mono = new JCheckBoxMenuItem(Language.string("Colore unico"), getColoreUnico());
		mono.addActionListener(e -> {
			// setSelected fires no action event, so the redraw is called explicitly on the next
			// line.
			coloreUnicoCB.setSelected(mono.isSelected());
			ridisegna();
		});
		menu.add(mono);
		// x and y are coordinates inside the map component.
		menu.show(mappa, x, y);
	}

	/** Draws the traces again with the chosen channel and colour. */
	public void setModoColore() {
		ridisegna();
	}

	/** Shows or hides the tab strip; the tabs' contents stay in place. */
	public void mostraTabHeader(boolean mostra) {
		setUI(ContenitoreGrafico.uiLinguette(mostra));
	}
}
