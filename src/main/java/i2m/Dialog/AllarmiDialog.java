/*
 * Shows the stored alarm settings in editable controls and writes them back to DanasPreferences
 * only when OK is pressed and every number parses. The constructor reads each preference once into
 * the controls. salva checks all numeric fields before any setter runs, then stores the names, and
 * the channel, side and threshold of the four slots, and the shared settings. After a successful
 * save the owner window is told to refresh the alarm names and the dialog closes; Annulla closes
 * it without storing anything.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.DataStructure.danasUtils.MeasuresUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog of the Allarmi menu: configuration of the alarms, as MainFrame.controllaAllarmi reads it.
 * Alarm 1 uses the slots 0 and 1, alarm 2 the slots 2 and 3; each slot has a channel (the curve
 * position, 0 = none), a side (0 above, 1 below) and a threshold.
 */
public class AllarmiDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	/**
	 * Indexed by alarm 0..1; the per-slot arrays below are indexed by slot 0..3, slot k belonging
	 * to alarm k / 2.
	 */
	JTextField[] nomi = new JTextField[2];
	JComboBox<String>[] canali;
	JComboBox<String>[] versi;
	JTextField[] soglie = new JTextField[4];
	JCheckBox andCB;
	JTextField tempoTF;
	JTextField acquaTF;
	JTextField batteriaTF;
	JButton okB;
	JButton annullaB;

	/**
	 * Needed for the casts of the raw JComboBox arrays below, since arrays of a generic type can't
	 * be created directly.
	 */
	@SuppressWarnings("unchecked")
	public AllarmiDialog(MainFrame owner) {
		super(owner, Language.string("Configura allarmi"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		canali = new JComboBox[4];
		versi = new JComboBox[4];
		JPanel pannelloAllarmi = new JPanel(new GridLayout(2, 1));
		for (int a = 0; a < 2; a++) {
			JPanel pannello = new JPanel(new GridLayout(3, 4, 5, 5));
			pannello.setBorder(BorderFactory.createTitledBorder(Language.string("Allarme") + " " + (a + 1)));
			nomi[a] = new JTextField(DanasPreferences.getPrefNomeAllarme(a));
			pannello.add(new JLabel(Language.string("Nome")));
			pannello.add(nomi[a]);
			pannello.add(new JLabel());
			pannello.add(new JLabel());
			// Slots 2a and 2a + 1 of alarm a, e.g. slots 2 and 3 for the second alarm, labelled
			// Canale 1 and Canale 2.
			for (int k = 2 * a; k < 2 * a + 2; k++) {
				canali[k] = new JComboBox<String>();
				// Item i is the curve position i; position 0 stands for no channel.
				canali[k].addItem(Language.string("Nessuno"));
				for (int p = 1; p < MeasuresUtil.getNumeroCurve(); p++)
					canali[k].addItem(MeasuresUtil.getNomeCanale(p));
				// Clamps a stored position beyond the current curve count to the last item: with 5
				// curves the items are 0..4, so a stored 7 selects 4.
				canali[k].setSelectedIndex(Math.min(DanasPreferences.getPrefCanaleAllarme(k), canali[k].getItemCount() - 1));
				versi[k] = new JComboBox<String>(new String[] { Language.string("sopra"), Language.string("sotto") });
				// The combo has only two items, so a stored side above 1 or below -1 makes
				// setSelectedIndex throw.
				versi[k].setSelectedIndex(DanasPreferences.getPrefVersoAllarme(k));
				soglie[k] = new JTextField(String.valueOf(DanasPreferences.getPrefValoreAllarme(k)));
				pannello.add(new JLabel(Language.string("Canale") + " " + (k - 2 * a + 1)));
				pannello.add(canali[k]);
				pannello.add(versi[k]);
				pannello.add(soglie[k]);
			}
			pannelloAllarmi.add(pannello);
		}
		pannelloPrincipale.add(pannelloAllarmi, BorderLayout.NORTH);

		// Four rows of two: the check box with a blank filler, then three label and field pairs.
		JPanel pannelloAltro = new JPanel(new GridLayout(4, 2, 5, 5));
		pannelloAltro.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		andCB = new JCheckBox(Language.string("Allarmi combinati (AND)"), DanasPreferences.getPrefAndAllarmi());
		pannelloAltro.add(andCB);
		pannelloAltro.add(new JLabel());
		tempoTF = new JTextField(String.valueOf(DanasPreferences.getTempoAllarme()));
		pannelloAltro.add(new JLabel(Language.string("Durata minima (1/100 s)")));
		pannelloAltro.add(tempoTF);
		acquaTF = new JTextField(String.valueOf(DanasPreferences.getPrefAllarmeAcqua()));
		pannelloAltro.add(new JLabel(Language.string("Limite acqua")));
		pannelloAltro.add(acquaTF);
		batteriaTF = new JTextField(String.valueOf(DanasPreferences.getPrefAllarmeBatteria()));
		pannelloAltro.add(new JLabel(Language.string("Limite batteria")));
		pannelloAltro.add(batteriaTF);
		pannelloPrincipale.add(pannelloAltro, BorderLayout.CENTER);

		okB = new JButton(Language.string("OK"));
		okB.addActionListener(this);
		annullaB = new JButton(Language.string("Annulla"));
		annullaB.addActionListener(this);
		JPanel pannelloBottoni = new JPanel();
		pannelloBottoni.add(okB);
		pannelloBottoni.add(annullaB);
		pannelloPrincipale.add(pannelloBottoni, BorderLayout.SOUTH);

		// Enter in any field presses OK.
		getRootPane().setDefaultButton(okB);
		pack();
	}

	/**
	 * Reads every number first, so a bad one is reported and nothing is stored.
	 */
	private boolean salva() {
		float[] valori = new float[4];
		int tempo, acqua;
		float batteria;
		try {
			for (int k = 0; k < 4; k++)
				valori[k] = Float.parseFloat(soglie[k].getText().trim());
			tempo = Integer.parseInt(tempoTF.getText().trim());
			acqua = Integer.parseInt(acquaTF.getText().trim());
			batteria = Float.parseFloat(batteriaTF.getText().trim());
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(this, Language.string("Valore non valido: ") + ex.getMessage(),
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Names are stored as typed, empty ones included.
		for (int a = 0; a < 2; a++)
			DanasPreferences.setPrefNomeAllarme(a, nomi[a].getText());
		for (int k = 0; k < 4; k++) {
			// The selected index is stored directly as the channel, 0 meaning none.
			DanasPreferences.setPrefCanaleAllarme(k, canali[k].getSelectedIndex());
			DanasPreferences.setPrefversoAllarme(k, versi[k].getSelectedIndex());
			DanasPreferences.setPrefValoreAllarme(k, valori[k]);
		}
		DanasPreferences.setPrefAndAllarmi(andCB.isSelected());
		// In hundredths of a second, as the field's label says.
		DanasPreferences.setTempoAllarme(tempo);
		DanasPreferences.setPrefAllarmeAcqua(acqua);
		DanasPreferences.setPrefAllarmeBatteria(batteria);
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(okB)) {
			// On a bad number salva has already shown the error, and the dialog stays open for
			// correction.
			if (salva()) {
				padre.aggiornaNomiAllarmi();
				dispose();
			}
		}
		if (e.getSource().equals(annullaB))
			dispose();
	}
}
