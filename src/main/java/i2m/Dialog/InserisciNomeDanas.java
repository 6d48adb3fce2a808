/*
 * Modal dialog that edits one string preference. The field starts with
 * DanasPreferences.getNomeDanas(); Applica, which is also the default button so Enter in the field
 * presses it, writes the field text back with setNomeDanas and closes, while Annulla closes
 * without writing.
 */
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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Dialog of File > Nome Danas...: shows the name kept in the preferences and changes it.
 */
public class InserisciNomeDanas extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	JTextField nomeTF;
	JButton applicaB;
	JButton annullaB;

	public InserisciNomeDanas(MainFrame owner) {
		super(owner, Language.string("Nome Danas"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		// The field is filled once, at construction; 25 is its width in columns, not a limit on
		// the name's length.
		nomeTF = new JTextField(DanasPreferences.getNomeDanas(), 25);
		JPanel pannelloNome = new JPanel();
		pannelloNome.add(nomeTF);
		pannelloNome.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		pannelloPrincipale.add(pannelloNome, BorderLayout.CENTER);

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
			// The text is stored exactly as typed: it is not trimmed, and an empty field stores an
			// empty name.
			DanasPreferences.setNomeDanas(nomeTF.getText());
			dispose();
		}
		// The window's close button also disposes, through DISPOSE_ON_CLOSE, and writes nothing.
		if (e.getSource().equals(annullaB))
			dispose();
	}
}
