package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;

/**
 * Dialog that configures the simulated gears: the transmission of the real bike and of the
 * simulated one, the rpm windows of the simulated gears, and the channels the simulation reads.
 * The values are DanasPreferences.getPreferenzeSimulazioni(1..34) as
 * DanasDataStructure.calcolaParametriSimulazione reads them.
 */
public class GearDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	/** Spinner i holds preference i (1..34); 0 and 22 are unused. */
	JSpinner[] valoriSP = new JSpinner[35];
	/** Preference 22: 1 starts from the current gear, 0 from the previous simulated gear. */
	JCheckBox marciaAttualeCB;
	/** 0..7 = An1..An8. */
	JComboBox<String> canaleTpsCB;
	/** 0 = GEARS (gears computed from the ratios), 1 = the session's getCanaleMarce(). */
	JComboBox<String> canaleMarceCB;
	JCheckBox attivaCB;
	JButton applicaB;
	JButton annullaB;

	public GearDialog(MainFrame owner) {
		super(owner, Language.string("Configura marce simulate"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		for (int i = 1; i <= 34; i++)
			if (i != 22)
				valoriSP[i] = new JSpinner(new SpinnerNumberModel(DanasPreferences.getPreferenzeSimulazioni(i), -1000000d,
						1000000d, (i >= 19 && i != 21) ? 100d : 0.01d));

		// Real bike (1..9) beside the simulated one (10..18).
		JPanel pannelloRapporti = new JPanel(new GridLayout(0, 3, 8, 2));
		pannelloRapporti.add(new JLabel(""));
		pannelloRapporti.add(new JLabel(Language.string("Moto reale")));
		pannelloRapporti.add(new JLabel(Language.string("Moto simulata")));
		String[] nomi = { Language.string("Primaria"), Language.string("Marcia") + " 1", Language.string("Marcia") + " 2",
				Language.string("Marcia") + " 3", Language.string("Marcia") + " 4", Language.string("Marcia") + " 5",
				Language.string("Marcia") + " 6", Language.string("Pignone"), Language.string("Corona") };
		for (int i = 0; i < 9; i++) {
			pannelloRapporti.add(new JLabel(nomi[i]));
			pannelloRapporti.add(valoriSP[i + 1]);
			pannelloRapporti.add(valoriSP[i + 10]);
		}
		pannelloRapporti.setBorder(BorderFactory.createTitledBorder(Language.string("Rapporti")));

		// Rpm window of each simulated gear (23..34, min and max of gears 1..6).
		JPanel pannelloLimiti = new JPanel(new GridLayout(0, 3, 8, 2));
		pannelloLimiti.add(new JLabel(""));
		pannelloLimiti.add(new JLabel(Language.string("Rpm min")));
		pannelloLimiti.add(new JLabel(Language.string("Rpm max")));
		for (int m = 1; m <= 6; m++) {
			pannelloLimiti.add(new JLabel(Language.string("Marcia") + " " + m));
			pannelloLimiti.add(valoriSP[21 + m * 2]);
			pannelloLimiti.add(valoriSP[22 + m * 2]);
		}
		pannelloLimiti.add(new JLabel(Language.string("Rpm motore")));
		pannelloLimiti.add(valoriSP[19]);
		pannelloLimiti.add(valoriSP[20]);
		pannelloLimiti.setBorder(BorderFactory.createTitledBorder(Language.string("Limiti rpm")));

		JPanel pannelloCanali = new JPanel(new GridLayout(0, 2, 8, 2));
		canaleTpsCB = new JComboBox<String>(new String[] { "An1", "An2", "An3", "An4", "An5", "An6", "An7", "An8" });
		canaleTpsCB.setSelectedIndex(DanasPreferences.getCanaleTpsSimulazione());
		canaleMarceCB = new JComboBox<String>(new String[] { Language.string("Marce calcolate"), Language.string("Marce della moto") });
		canaleMarceCB.setSelectedIndex(DanasPreferences.getCanaleMarceSimulazione());
		marciaAttualeCB = new JCheckBox(Language.string("Parti dalla marcia attuale"), DanasPreferences.getPreferenzeSimulazioni(22) == 1);
		attivaCB = new JCheckBox(Language.string("Attiva"), DanasDataStructure.getInstance().getSimulazioneMarcieAttiva());
		pannelloCanali.add(new JLabel(Language.string("Canale TPS")));
		pannelloCanali.add(canaleTpsCB);
		pannelloCanali.add(new JLabel(Language.string("Soglia TPS")));
		pannelloCanali.add(valoriSP[21]);
		pannelloCanali.add(new JLabel(Language.string("Canale marce")));
		pannelloCanali.add(canaleMarceCB);
		pannelloCanali.add(marciaAttualeCB);
		pannelloCanali.add(attivaCB);
		pannelloCanali.setBorder(BorderFactory.createTitledBorder(Language.string("Canali")));

		JPanel pannelloDestro = new JPanel(new BorderLayout());
		pannelloDestro.add(pannelloLimiti, BorderLayout.NORTH);
		pannelloDestro.add(pannelloCanali, BorderLayout.SOUTH);
		JPanel pannelloCentrale = new JPanel(new GridLayout(1, 2, 10, 0));
		pannelloCentrale.add(pannelloRapporti);
		pannelloCentrale.add(pannelloDestro);
		pannelloCentrale.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		pannelloPrincipale.add(pannelloCentrale, BorderLayout.CENTER);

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
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(applicaB)) {
			// The file is written once, after the last value.
			DanasPreferences.abilitaSalvataggio(false);
			for (int i = 1; i <= 34; i++) {
				if (i == 22)
					continue;
				try {
					// A value typed but not yet confirmed with Enter is taken as well.
					valoriSP[i].commitEdit();
				} catch (ParseException ex) {
					// Not a number: the spinner keeps its last valid value.
				}
				DanasPreferences.setPreferenzeSimulazioni(i, ((Number) valoriSP[i].getValue()).doubleValue());
			}
			DanasPreferences.setPreferenzeSimulazioni(22, marciaAttualeCB.isSelected() ? 1 : 0);
			DanasPreferences.setCanateTpsSimulato(canaleTpsCB.getSelectedIndex());
			DanasPreferences.setCanateMarceSimulato(canaleMarceCB.getSelectedIndex());
			DanasPreferences.abilitaSalvataggio(true);

			// Switching on reads the parameters again; salvaModo keeps the switch per mode.
			DanasDataStructure ds = DanasDataStructure.getInstance();
			ds.setSimulazioneMarcieAttiva(attivaCB.isSelected());
			// The simulated values are computed again on their next read.
			for (int i = 1; i <= ds.getNSessions(); i++)
				ds.getSession(i).setArraySimuNotCreated();
			padre.controllaSpuntaCanaliSimulazioni();
			padre.ricalcolaGrafici();
			dispose();
		}
		if (e.getSource().equals(annullaB))
			dispose();
	}
}
