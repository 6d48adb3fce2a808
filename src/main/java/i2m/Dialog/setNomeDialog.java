package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Dialog that asks the name of a configuration (maths channels, histograms). Modal: the caller
 * reads getNome after setVisible.
 */
public class setNomeDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	/** The name entered; null when the dialog was cancelled. */
	String nome = null;
	JTextField nomeTF;
	JButton okB;
	JButton annullaB;

	public setNomeDialog(MainFrame owner) {
		super(owner, Language.string("Nome configurazione"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		nomeTF = new JTextField(20);
		JLabel nomeL = new JLabel(Language.string("Nome : "));
		nomeL.setLabelFor(nomeTF);
		JPanel pannelloNome = new JPanel();
		pannelloNome.add(nomeL);
		pannelloNome.add(nomeTF);
		pannelloNome.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		pannelloPrincipale.add(pannelloNome, BorderLayout.CENTER);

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
	}

	/**
	 * The trimmed text confirmed with OK, or null when the dialog was cancelled, closed or left
	 * empty.
	 */
	public String getNome() {
		return nome;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(okB)) {
			String testo = nomeTF.getText().trim();
			// An empty name would leave the menu item blank, so it counts as no name.
			nome = testo.isEmpty() ? null : testo;
			dispose();
		}
		if (e.getSource().equals(annullaB))
			dispose();
	}
}
