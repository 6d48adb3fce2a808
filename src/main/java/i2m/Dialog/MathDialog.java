package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Dialog that configures the maths channels: name and formula of the ten channels of the current
 * set. A formula is an expression over the channel names DanasSession.creaArrayMath reads, one of
 * its built-ins, or "JavaScript(path,version,)" for a script written with the ScriptDialog.
 */
public class MathDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	/** The last formula written by the script editor. */
	String funzione;
	JTextField[] nomiTF = new JTextField[10];
	JTextField[] formuleTF = new JTextField[10];
	JButton[] scriptB = new JButton[10];
	/** The row whose script editor is open: scriviFunzione writes there. */
	int rigaScript = 0;
	JButton applicaB;
	JButton annullaB;

	public MathDialog(MainFrame owner) {
		super(owner, Language.string("Configura canali matematici"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		JPanel pannelloAiuto = new JPanel(new java.awt.GridLayout(0, 1));
		pannelloAiuto.add(new JLabel(Language.string("Canali: rpm, spd1, spd2, An1..An8, Ext1..Ext4, mu1..mu10, pAnt, tAnt, pPost, tPost, drpm, dspd1, dspd2, dAn1..dAn8, dExt1..dExt4")));
		pannelloAiuto.add(new JLabel(Language.string("Funzioni: DERIVATIVE(), DERIVATIVE2(), IF(cond,a,b), EXTRACT(valore,cifra), log10(), sqrt(), sin()...; SLIP, FRIZIONE(..), TAGLIO(..), ENGINE_BRAKE(..)")));
		pannelloAiuto.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		pannelloPrincipale.add(pannelloAiuto, BorderLayout.NORTH);

		JPanel pannelloCanali = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		c.gridx = 1;
		pannelloCanali.add(new JLabel(Language.string("Nome")), c);
		c.gridx = 2;
		pannelloCanali.add(new JLabel(Language.string("Formula")), c);
		for (int i = 0; i < 10; i++) {
			nomiTF[i] = new JTextField(DanasPreferences.getNomeMath(i, false), 10);
			formuleTF[i] = new JTextField(DanasPreferences.getFormulaMath(i, false), 40);
			scriptB[i] = new JButton(Language.string("Script..."));
			scriptB[i].addActionListener(this);
			c.gridy = i + 1;
			c.gridx = 0;
			c.weightx = 0;
			pannelloCanali.add(new JLabel("Math" + (i + 1)), c);
			c.gridx = 1;
			pannelloCanali.add(nomiTF[i], c);
			c.gridx = 2;
			c.weightx = 1;
			pannelloCanali.add(formuleTF[i], c);
			c.gridx = 3;
			c.weightx = 0;
			pannelloCanali.add(scriptB[i], c);
		}
		pannelloCanali.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		pannelloPrincipale.add(pannelloCanali, BorderLayout.CENTER);

		applicaB = new JButton(Language.string("Applica"));
		applicaB.addActionListener(this);
		annullaB = new JButton(Language.string("Annulla"));
		annullaB.addActionListener(this);
		JPanel pannelloBottoni = new JPanel();
		pannelloBottoni.add(applicaB);
		pannelloBottoni.add(annullaB);
		pannelloBottoni.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pannelloPrincipale.add(pannelloBottoni, BorderLayout.SOUTH);

		pack();
	}

	/**
	 * Called by the script editor on "Salva e applica": the formula goes into the row whose
	 * editor was opened.
	 */
	public void scriviFunzione(String funzione) {
		this.funzione = funzione;
		formuleTF[rigaScript].setText(funzione);
	}

	/**
	 * Opens the script editor for a row. A "JavaScript(path,version,)" row opens its file, so
	 * applying it again on the same file gives the next version.
	 */
	void apriScript(int riga) {
		rigaScript = riga;
		ScriptDialog editor = new ScriptDialog(this);
		String formula = formuleTF[riga].getText().trim();
		if (formula.startsWith("JavaScript(")) {
			StringTokenizer st = new StringTokenizer(formula.substring(11), ",");
			if (st.hasMoreTokens()) {
				String percorso = st.nextToken();
				int versione = 0;
				try {
					versione = Integer.parseInt(st.nextToken().trim());
				} catch (Exception e) {
					// No version or not a number: the script starts from version 0.
				}
				editor.setNomeFile(percorso);
				editor.setVersione(versione);
				editor.apriFile(new File(percorso));
			}
		}
		editor.setLocationRelativeTo(this);
		editor.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < 10; i++)
			if (e.getSource().equals(scriptB[i]))
				apriScript(i);
		if (e.getSource().equals(applicaB)) {
			// The file is written once, after the last channel.
			DanasPreferences.abilitaSalvataggio(false);
			for (int i = 0; i < 10; i++) {
				String formula = formuleTF[i].getText().trim();
				String nome = nomiTF[i].getText().trim();
				// An empty formula is the channel with no formula, "0"; an empty name the default.
				DanasPreferences.setFormulaMath(i, formula.isEmpty() ? "0" : formula);
				DanasPreferences.setNomeMath(i, nome.isEmpty() ? "Math" + (i + 1) : nome);
			}
			DanasPreferences.abilitaSalvataggio(true);
			// As copiaMath does: the chart renames its rows, and every view reloads the values,
			// which each session recomputes through verificaCanaleMatematico.
			padre.aggiornaCanaliMatematici(true, true);
			DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.NEW_SETTINGS);
			dispose();
		}
		if (e.getSource().equals(annullaB))
			dispose();
	}
}
