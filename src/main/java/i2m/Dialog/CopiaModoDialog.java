package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

/**
 * Dialog of the Modi menu that chooses the mode into which the current mode is copied. Modal: the
 * caller reads getIndex after setVisible.
 */
public class CopiaModoDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	/** 0-based index of the chosen mode; -1 when none was chosen. */
	int indice = -1;
	JList<String> modiL;
	JButton okB;
	JButton annullaB;

	public CopiaModoDialog(MainFrame owner) {
		super(owner, Language.string("Duplica modo corrente"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		// Modes 1 to 20, as the mode combo lists them: list index i is mode i + 1.
		String[] nomi = new String[20];
		for (int i = 0; i < 20; i++)
			nomi[i] = DanasPreferences.getModoName(i + 1);
		modiL = new JList<String>(nomi);
		modiL.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		modiL.setVisibleRowCount(10);
		JPanel pannelloModi = new JPanel(new BorderLayout());
		pannelloModi.add(new JLabel(Language.string("Copia il modo corrente in:")), BorderLayout.NORTH);
		pannelloModi.add(new JScrollPane(modiL), BorderLayout.CENTER);
		pannelloModi.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		pannelloPrincipale.add(pannelloModi, BorderLayout.CENTER);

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

	public int getIndex() {
		return indice;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// OK with no mode picked chooses nothing, as a cancel does.
		if (e.getSource().equals(okB)) {
			indice = modiL.getSelectedIndex();
			dispose();
		}
		if (e.getSource().equals(annullaB))
			dispose();
	}
}
