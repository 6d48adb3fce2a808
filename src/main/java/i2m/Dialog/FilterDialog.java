/*
 * Builds a modal dialog with one level combo for each channel in CANALI, set from the filter
 * levels DanasPreferences holds for the main frame's current mode. Applica writes every combo's
 * index back as that channel's level for the same mode, with saving held off until the last one,
 * then saves, redraws the charts and closes. Annulla closes without writing anything.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/**
 * Dialog that configures the filters of the channels: one level per channel for the current
 * mode. Level 0 is no filter, levels 1 to 6 a moving average cut at 20, 10, 7, 5, 2 and 1 Hz
 * (DanasPreferences.getLunghezzaFiltro).
 */
public class FilterDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	/** The channels DanasPreferences.setLunghezzaFiltro stores a level for. */
	static final ValueType[] CANALI = { ValueType.RPM, ValueType.SPEED1, ValueType.SPEED2, ValueType.ANALOG1,
			ValueType.ANALOG2, ValueType.ANALOG3, ValueType.ANALOG4, ValueType.ANALOG5, ValueType.ANALOG6,
			ValueType.ANALOG7, ValueType.ANALOG8, ValueType.EXT1, ValueType.EXT2, ValueType.EXT3, ValueType.EXT4,
			ValueType.dRPM, ValueType.dSPEED1, ValueType.dSPEED2, ValueType.dANALOG1, ValueType.dANALOG2,
			ValueType.dANALOG3, ValueType.dANALOG4, ValueType.dANALOG5, ValueType.dANALOG6, ValueType.dANALOG7,
			ValueType.dANALOG8, ValueType.dEXT1, ValueType.dEXT2, ValueType.dEXT3, ValueType.dEXT4, ValueType.GEARS,
			ValueType.R_GEARS, ValueType.SIM1, ValueType.SIM2, ValueType.MULTI, ValueType.MULTI2, ValueType.MULTI3,
			ValueType.MULTI4, ValueType.MULTI5, ValueType.MULTI6, ValueType.MULTI7, ValueType.MULTI8, ValueType.MULTI9,
			ValueType.MULTI10, ValueType.MATH_1, ValueType.MATH_2, ValueType.MATH_3, ValueType.MATH_4, ValueType.MATH_5,
			ValueType.MATH_6, ValueType.MATH_7, ValueType.MATH_8, ValueType.MATH_9, ValueType.MATH_10, ValueType.HEART };
	/** Combo i holds the level of CANALI[i]. */
	JComboBox<String>[] livelliCB;
	JButton applicaB;
	JButton annullaB;
	/**
	 * Mode read once in the constructor; Applica writes the levels to this mode, not to whatever
	 * mode is current when it is pressed.
	 */
	int modo;

	@SuppressWarnings("unchecked")
	public FilterDialog(MainFrame owner) {
		super(owner, Language.string("Configura filtri"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		// The levels shown are those of the current mode.
		modo = padre.getModoAttuale();
		// Runs before the getLunghezzaFiltro reads in the loop below, with the same mode that
		// Applica later writes to.
		DanasPreferences.aggiornaFiltri(modo);
		// A combo's index is the stored level itself: index 0 is no filter and index 6 is 1 Hz, so
		// valid levels run from 0 to 6.
		String[] livelli = { Language.string("Nessuno"), "20 Hz", "10 Hz", "7 Hz", "5 Hz", "2 Hz", "1 Hz" };
		livelliCB = new JComboBox[CANALI.length];
		// Zero rows means as many rows as needed, and four columns hold two label and combo pairs
		// per row, so the 55 channels fill 28 rows.
		JPanel pannelloCanali = new JPanel(new GridLayout(0, 4, 10, 2));
		for (int i = 0; i < CANALI.length; i++) {
			livelliCB[i] = new JComboBox<String>(livelli);
			int livello = DanasPreferences.getLunghezzaFiltro(CANALI[i]);
			// A stored level outside 0..6, such as -1 or 7, shows as no filter, and pressing
			// Applica then stores 0 for that channel.
			livelliCB[i].setSelectedIndex((livello >= 0 && livello < livelli.length) ? livello : 0);
			pannelloCanali.add(new JLabel(MeasuresUtil.getNomeCanale(MeasuresUtil.getPositionType(CANALI[i]))));
			pannelloCanali.add(livelliCB[i]);
		}
		pannelloCanali.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JScrollPane scorri = new JScrollPane(pannelloCanali);
		// Each arrow click scrolls 16 pixels instead of the default single pixel.
		scorri.getVerticalScrollBar().setUnitIncrement(16);
		pannelloPrincipale.add(scorri, BorderLayout.CENTER);

		applicaB = new JButton(Language.string("Applica"));
		applicaB.addActionListener(this);
		annullaB = new JButton(Language.string("Annulla"));
		annullaB.addActionListener(this);
		JPanel pannelloBottoni = new JPanel();
		pannelloBottoni.add(applicaB);
		pannelloBottoni.add(annullaB);
		pannelloBottoni.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pannelloPrincipale.add(pannelloBottoni, BorderLayout.SOUTH);

		getRootPane().setDefaultButton(applicaB);
		pack();
		// The list is long: it scrolls inside a window no taller than 700 pixels.
		setSize(getWidth() + 20, Math.min(getHeight(), 700));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(applicaB)) {
			// The file is written once, after the last level.
			DanasPreferences.abilitaSalvataggio(false);
			for (int i = 0; i < CANALI.length; i++)
				DanasPreferences.setLunghezzaFiltro(CANALI[i], livelliCB[i].getSelectedIndex(), modo);
			DanasPreferences.abilitaSalvataggio(true);
			DanasPreferences.salva();
			// Charts are recalculated only after the save, so they are built with the new levels.
			padre.ricalcolaGrafici();
			dispose();
		}
		if (e.getSource().equals(annullaB))
			dispose();
	}
}
