/*
 * Modal dialog that asks for a circuit name and a folder, then writes the map's finish line and
 * splits there as a circuit file. The fields start from the save folder and the current circuit
 * name. Salva calls salva, and the dialog closes only when that returns true, so the user can
 * correct a refused name or folder. After a successful write, the folder becomes the library's
 * save folder and the name becomes the current circuit name.
 */
package i2m.traguardi;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog that saves the finish line and splits of the map as a circuit (Mappa ▸ Salva traguardi...).
 */
public class SalvaCircuitoDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private MainFrame padre;
	private Circuit circuito;
	private JTextField nomeTF = new JTextField(20);
	private JTextField cartellaTF = new JTextField(20);

	public SalvaCircuitoDialog(MainFrame padre, Circuit circuito) {
		super(padre, Language.string("Salva traguardi"), true);
		this.padre = padre;
		this.circuito = circuito;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		File cartella = Circuit.cartellaSalvataggio();
		// With no library folder set, this proposes a "circuiti" folder in the user's home; it is
		// only created when salva runs.
		cartellaTF.setText(cartella == null ? new File(System.getProperty("user.home"), "circuiti").getPath() : cartella.getPath());
		// getCircuitName may be null, so an empty field is shown instead.
		nomeTF.setText(DanasDataStructure.getInstance().getCircuitName() == null ? "" : DanasDataStructure.getInstance().getCircuitName());

		JPanel campi = new JPanel(new GridLayout(2, 1, 4, 4));
		JPanel riga = new JPanel(new BorderLayout(4, 4));
		riga.add(new JLabel(Language.string("Nome circuito")), BorderLayout.WEST);
		riga.add(nomeTF, BorderLayout.CENTER);
		campi.add(riga);
		riga = new JPanel(new BorderLayout(4, 4));
		riga.add(new JLabel(Language.string("Cartella")), BorderLayout.WEST);
		riga.add(cartellaTF, BorderLayout.CENTER);
		JButton sfogliaB = new JButton("...");
		sfogliaB.addActionListener(e -> {
			JFileChooser fc = new JFileChooser(cartellaTF.getText());
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (fc.showDialog(this, Language.string("Seleziona")) == JFileChooser.APPROVE_OPTION)
				cartellaTF.setText(fc.getSelectedFile().getPath());
		});
		riga.add(sfogliaB, BorderLayout.EAST);
		campi.add(riga);
		campi.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JButton salvaB = new JButton(Language.string("Salva"));
		salvaB.addActionListener(e -> {
			// Both fields are trimmed, so " Monza " is saved as "Monza.txt".
			if (salva(nomeTF.getText().trim(), new File(cartellaTF.getText().trim())))
				dispose();
		});
		JButton annullaB = new JButton(Language.string("Annulla"));
		annullaB.addActionListener(e -> dispose());
		JPanel bottoni = new JPanel();
		bottoni.add(salvaB);
		bottoni.add(annullaB);

		JPanel principale = new JPanel(new BorderLayout());
		principale.add(campi, BorderLayout.CENTER);
		principale.add(bottoni, BorderLayout.SOUTH);
		setContentPane(principale);
		pack();
	}

	/**
	 * Writes the circuit as nome in the folder, which becomes the library's save folder; false, after
	 * telling why, when nothing is written.
	 */
	public boolean salva(String nome, File cartella) {
		// Circuit.salva always writes a finish line record, so a circuit without one is refused
		// here.
		if (circuito.getTraguardo() == null) {
			JOptionPane.showMessageDialog(this, Language.string("Nessun traguardo da salvare"),
					Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The name becomes the file name, so characters that file systems reject are refused. For
		// example, "Monza/2" is refused, while "Monza 2" gives "Monza 2.txt".
		if (nome.isEmpty() || nome.matches(".*[\\\\/:*?\"<>|].*")) {
			JOptionPane.showMessageDialog(this, Language.string("Nome circuito non valido"),
					Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The name must be set before the existence check, because file(cartella) builds the file
		// name from it. The circuit keeps the new name even if the user then declines to
		// overwrite.
		circuito.setNome(nome);
		// The result of mkdirs is not checked; if the folder cannot be made, Circuit.salva fails
		// and the error message below is shown.
		cartella.mkdirs();
		// Any answer other than Yes, including closing the question, leaves the existing file
		// untouched.
		if (circuito.file(cartella).exists() && JOptionPane.showConfirmDialog(this,
				Language.string("Il circuito esiste. Sovrascriverlo?"), Language.string("Attenzione"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return false;
		try {
			circuito.salva(cartella);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, Language.string("Impossibile salvare il circuito"),
					Language.string("Attenzione"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// These steps run only after a successful write. If no load folder is set,
		// cartellaCaricamento falls back to this folder, so the saved circuit shows up in the
		// other dialogs.
		DanasPreferences.setPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_OUT, cartella.getPath());
		DanasDataStructure.getInstance().setCircuitName(nome);
		return true;
	}
}
