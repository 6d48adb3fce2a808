package i2m.Dialog;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

/**
 * Dialog that chooses the split on which the laps are aligned: "Nessuno" or one of the default
 * lap's splits. OK stores the choice in the data structure; the caller then shifts the curves.
 */
public class SplitDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	/** Radio k is split k, radio 0 "Nessuno". */
	JRadioButton[] splitRB;
	JButton okB;
	JButton annullaB;

	public SplitDialog(MainFrame owner) {
		super(owner, Language.string("Allinea su uno split"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		DanasDataStructure ds = DanasDataStructure.getInstance();
		DanasLap giro = ds.getDefaultLap();
		// Without a default lap there is nothing to align on: only "Nessuno" is offered.
		int nSplit = (giro == null) ? 0 : giro.getNSplit();
		splitRB = new JRadioButton[nSplit + 1];
		ButtonGroup gruppo = new ButtonGroup();
		JPanel pannelloSplit = new JPanel(new GridLayout(0, 1));
		for (int k = 0; k <= nSplit; k++) {
			splitRB[k] = new JRadioButton(k == 0 ? Language.string("Nessuno") : Language.string("Split") + " " + k);
			gruppo.add(splitRB[k]);
			pannelloSplit.add(splitRB[k]);
		}
		int attuale = ds.getAllienamentoSPlit();
		splitRB[(attuale >= 0 && attuale <= nSplit) ? attuale : 0].setSelected(true);
		pannelloSplit.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		pannelloPrincipale.add(pannelloSplit, BorderLayout.CENTER);

		okB = new JButton(Language.string("OK"));
		okB.addActionListener(this);
		annullaB = new JButton(Language.string("Annulla"));
		annullaB.addActionListener(this);
		JPanel pannelloBottoni = new JPanel();
		pannelloBottoni.add(okB);
		pannelloBottoni.add(annullaB);
		pannelloBottoni.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pannelloPrincipale.add(pannelloBottoni, BorderLayout.SOUTH);

		getRootPane().setDefaultButton(okB);
		pack();
		// Wide enough for the title.
		setSize(Math.max(getWidth(), 280), getHeight());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(okB)) {
			for (int k = 0; k < splitRB.length; k++)
				if (splitRB[k].isSelected())
					DanasDataStructure.setAllienamentoSPlit(k);
			dispose();
		}
		// Annulla and closing keep the alignment as it was.
		if (e.getSource().equals(annullaB))
			dispose();
	}
}
