/*
 * Keeps a DDS curve as rows of a two-column number table, redraws it on every table change and
 * moves it to and from text files. getPunti is the one reader of the table: it drops incomplete
 * rows and sorts by distance. The drawing, the export and the default of Aggiungi punto all work
 * from its result, while the table rows keep the order they were entered in. setPunti replaces
 * every row.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.DataType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog of the dynamic DDS setting (Settaggi menu). The DDS curve is a list of points
 * (distance on the default lap in m; value), drawn above and edited in the table; Importa... and
 * Esporta... read and write it as "distance;value" lines.
 */
public class CurvaCurvaDialog extends JDialog implements ActionListener, TableModelListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	SincronizzatoreMappaGraficoVideo multiSincro;
	/**
	 * Both columns report Double, so the table edits and renders them as numbers.
	 */
	DefaultTableModel modello = new DefaultTableModel(new Object[] { Language.string("Distanza (m)"), Language.string("Valore") }, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public Class<?> getColumnClass(int c) {
			return Double.class;
		}
	};
	JTable tabella = new JTable(modello);
	JButton aggiungiB = new JButton(Language.string("Aggiungi punto"));
	JButton rimuoviB = new JButton(Language.string("Rimuovi punto"));
	JButton importaB = new JButton(Language.string("Importa..."));
	JButton esportaB = new JButton(Language.string("Esporta..."));
	JButton chiudiB = new JButton(Language.string("Chiudi"));
	JPanel pannello = new JPanel() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			disegna((Graphics2D) g);
		}
	};

	public CurvaCurvaDialog(MainFrame owner) {
		// Not modal, so the main window stays usable while the curve is edited.
		super(owner, Language.string("Settaggio dinamico DDS"), false);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setContentPane(new JPanel(new BorderLayout()));
		pannello.setPreferredSize(new Dimension(500, 200));
		JPanel bottoni = new JPanel();
		for (JButton b : new JButton[] { aggiungiB, rimuoviB, importaB, esportaB, chiudiB }) {
			bottoni.add(b);
			b.addActionListener(this);
		}
		// Edits, additions, removals and imports all repaint the drawing.
		modello.addTableModelListener(this);
		JScrollPane scorri = new JScrollPane(tabella);
		scorri.setPreferredSize(new Dimension(500, 200));
		getContentPane().add(pannello, BorderLayout.NORTH);
		getContentPane().add(scorri, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		pack();
	}

	public void setMultisincro(SincronizzatoreMappaGraficoVideo multiSincro) {
		this.multiSincro = multiSincro;
	}

	/** The points of the table with both numbers, by distance. */
	public double[][] getPunti() {
		List<double[]> punti = new ArrayList<double[]>();
		for (int r = 0; r < modello.getRowCount(); r++) {
			Object d = modello.getValueAt(r, 0), v = modello.getValueAt(r, 1);
			// Rows with an empty or non-numeric cell are left out rather than failing.
			if (d instanceof Number && v instanceof Number)
				punti.add(new double[] { ((Number) d).doubleValue(), ((Number) v).doubleValue() });
		}
		punti.sort(Comparator.comparingDouble(p -> p[0]));
		return punti.toArray(new double[0][]);
	}

	public void setPunti(double[][] punti) {
		modello.setRowCount(0);
		for (double[] p : punti)
			modello.addRow(new Object[] { p[0], p[1] });
	}

	/** Length of the default lap in m, the width of the drawing; 0 without a default lap. */
	private double lunghezzaGiro() {
		// Any runtime failure of the lookup gives 0, and the drawing then spans just the points.
		try {
			return DanasDataStructure.getInstance().getDefaultLap().getDistanceCovered(DataType.GPS);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private void disegna(Graphics2D g) {
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, pannello.getWidth(), pannello.getHeight());
		// The plot area is inset 60 px on the left, 20 at the top, 20 on the right and 40 at the
		// bottom, and is at least 10 px each way; a 500 by 200 panel gives 60, 20, 420, 140.
		Rectangle a = new Rectangle(60, 20, Math.max(pannello.getWidth() - 80, 10), Math.max(pannello.getHeight() - 60, 10));
		double[][] p = getPunti();
		// The x range runs from 0 to the larger of the lap length and the farthest point. The y
		// range always covers 0 to 1 and widens to the points' values, so y1 - y0 is never zero.
		double x1 = lunghezzaGiro(), y0 = 0, y1 = 1;
		for (double[] q : p) {
			x1 = Math.max(x1, q[0]);
			y0 = Math.min(y0, q[1]);
			y1 = Math.max(y1, q[1]);
		}
		// Without a lap and with no positive distance the width would be zero, which the scaling
		// below divides by.
		if (x1 <= 0)
			x1 = 1;
		GraficoXYDialog.disegnaAssi(g, a, 0, x1, y0, y1, Language.string("Distanza (m)"), Language.string("Valore"), true, Color.GRAY);
		g.setColor(Color.YELLOW);
		int px = 0, py = 0;
		for (int i = 0; i < p.length; i++) {
			// With the area above, x1 = 1000, y0 = 0 and y1 = 2, the point (500; 1) lands at x =
			// 60 + 210 = 270 and y = 20 + 140 - 70 = 90.
			int x = a.x + (int) (p[i][0] * a.width / x1), y = a.y + a.height - (int) ((p[i][1] - y0) * a.height / (y1 - y0));
			g.fillOval(x - 3, y - 3, 6, 6);
			if (i > 0)
				g.drawLine(px, py, x, y);
			px = x;
			py = y;
		}
	}

	/** Writes the points as "distance;value" lines. */
	void esporta(File f) throws IOException {
		List<String> righe = new ArrayList<String>();
		for (double[] p : getPunti())
			righe.add(p[0] + ";" + p[1]);
		Files.write(f.toPath(), righe);
	}

	/** Reads "distance;value" lines; a bad line leaves the points as they were. */
	void importa(File f) throws IOException {
		List<double[]> punti = new ArrayList<double[]>();
		for (String r : Files.readAllLines(f.toPath())) {
			if (r.trim().isEmpty())
				continue;
			String[] v = r.split(";");
			// A line without a semicolon, or with a non-number, throws, and the exception reaches
			// the error dialog in actionPerformed; fields after the second are ignored.
			punti.add(new double[] { Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim()) });
		}
		setPunti(punti.toArray(new double[0][]));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == aggiungiB) {
			double[][] p = getPunti();
			// The new point lies 10 m past the farthest one and takes its value, e.g. (130; 3.5)
			// after (120; 3.5); the first point added is (0; 0).
			modello.addRow(new Object[] { p.length == 0 ? 0.0 : p[p.length - 1][0] + 10, p.length == 0 ? 0.0 : p[p.length - 1][1] });
		} else if (e.getSource() == rimuoviB) {
			int[] righe = tabella.getSelectedRows();
			// Removing from the highest index down keeps the lower indexes valid as rows shift up.
			Arrays.sort(righe);
			for (int i = righe.length - 1; i >= 0; i--)
				modello.removeRow(righe[i]);
		} else if (e.getSource() == importaB || e.getSource() == esportaB) {
			boolean importa = e.getSource() == importaB;
			// Import and export each remember their own folder.
			String chiave = importa ? DanasPreferences.IMPORTDDS : DanasPreferences.EXPORTDDS;
			JFileChooser fc = new JFileChooser(DanasPreferences.getPrefDirectory(chiave));
			int scelta = importa ? fc.showOpenDialog(this) : fc.showSaveDialog(this);
			if (scelta != JFileChooser.APPROVE_OPTION)
				return;
			// The folder is stored as soon as a file is approved, even if reading or writing it
			// then fails.
			DanasPreferences.setPrefDirectory(chiave, fc.getCurrentDirectory().toString());
			try {
				if (importa)
					importa(fc.getSelectedFile());
				else
					esporta(fc.getSelectedFile());
			} catch (IOException | RuntimeException ex) {
				JOptionPane.showMessageDialog(this, ex.toString(), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			}
		} else if (e.getSource() == chiudiB)
			dispose();
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		pannello.repaint();
	}
}
