/*
 * Builds a non-modal dialog that lists the circuits read from the load folder, with a read-only
 * table showing the chosen circuit's finish line and then its splits in degrees. The list is read
 * once, when the dialog is built, so circuits saved while it is open do not appear. Closing it
 * disposes it.
 */
package i2m.traguardi;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog with the list of finish lines and splits (Mappa ▸ Lista traguardi...): the circuits of
 * the library and the points of the chosen one, in degrees.
 */
public class CircuitSplitDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private MainFrame padre;

	public CircuitSplitDialog(MainFrame padre) {
		super(padre, Language.string("Lista traguardi"), false);
		this.padre = padre;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// This may be null when neither library preference is set; libreria then returns an empty
		// list and the label shows "Nessuna cartella".
		File cartella = Circuit.cartellaCaricamento();
		JList<Circuit> elenco = new JList<Circuit>(Circuit.libreria(cartella));
		DefaultTableModel punti = new DefaultTableModel(new Object[] { Language.string("Punto"),
				Language.string("Latitudine"), Language.string("Longitudine"), Language.string("Verso") }, 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int riga, int colonna) {
				return false;
			}
		};
		// Rows are cleared first so that picking another circuit replaces the table rather than
		// adding to it. getTraguardo is not null here, because leggi drops files with no finish
		// line.
		elenco.addListSelectionListener(e -> {
			punti.setRowCount(0);
			Circuit c = elenco.getSelectedValue();
			if (c == null)
				return;
			punti.addRow(riga(Language.string("Traguardo"), c.getTraguardo()));
			for (int i = 0; i < c.getSplit().size(); i++)
				punti.addRow(riga(Language.string("Intertempo") + " " + (i + 1), c.getSplit().get(i)));
		});
		JButton chiudiB = new JButton(Language.string("Chiudi"));
		chiudiB.addActionListener(e -> dispose());
		JPanel bottoni = new JPanel();
		bottoni.add(chiudiB);

		JPanel principale = new JPanel(new BorderLayout(4, 4));
		principale.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		principale.add(new JLabel(cartella == null ? Language.string("Nessuna cartella") : cartella.getPath()), BorderLayout.NORTH);
		JSplitPane divisore = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(elenco), new JScrollPane(new JTable(punti)));
		divisore.setDividerLocation(150);
		principale.add(divisore, BorderLayout.CENTER);
		principale.add(bottoni, BorderLayout.SOUTH);
		setContentPane(principale);
		setSize(650, 300);
	}

	/** A point in degrees: raw units are 1/10000 of a minute. */
	private static Object[] riga(String nome, double[] p) {
		// A degree is 600000 raw units (60 minutes of 10000 each), so 27000000 shows as 45.000000.
		// A direction of -1 means any and shows as "-"; any other direction is cut to whole
		// degrees.
		return new Object[] { nome, String.format("%.6f", p[0] / 600000d), String.format("%.6f", p[1] / 600000d),
				p[2] == -1 ? "-" : String.format("%d°", (long) p[2]) };
	}
}
