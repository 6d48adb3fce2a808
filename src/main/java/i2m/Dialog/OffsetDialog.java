package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;

/**
 * Dialog of Opzioni > Offset GPS...: shows the GPS offset kept in the preferences and changes it,
 * both in the preferences and in the data structure.
 */
public class OffsetDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	JSpinner offsetSP;
	JButton applicaB;
	JButton annullaB;

	public OffsetDialog(MainFrame owner) {
		super(owner, Language.string("Offset GPS"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		offsetSP = new JSpinner(new SpinnerNumberModel(DanasPreferences.getPrefOffsetGPS(), -1000000, 1000000, 1));
		JLabel offsetL = new JLabel(Language.string("Offset GPS : "));
		offsetL.setLabelFor(offsetSP);

		JPanel pannelloOffset = new JPanel();
		pannelloOffset.add(offsetL);
		pannelloOffset.add(offsetSP);
		pannelloOffset.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		pannelloPrincipale.add(pannelloOffset, BorderLayout.CENTER);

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
			try {
				// A value typed but not yet confirmed with Enter is taken as well.
				offsetSP.commitEdit();
			} catch (ParseException ex) {
				// The text is not a number: the spinner goes back to its last valid value.
			}
			int offset = ((Number) offsetSP.getValue()).intValue();
			DanasPreferences.setPrefOffsetGPS(offset);
			DanasDataStructure.setOffsetGps(offset);
			dispose();
		}
		if (e.getSource().equals(annullaB))
			dispose();
	}
}
