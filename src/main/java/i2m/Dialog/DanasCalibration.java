package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;
import i2m.onLine.CollegamentoSeriale;
import i2m.onLine.SerialConnection;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Dialog of the Dasy4 auto-calibration. The logger streams its samples ("$O"); for each analog
 * channel 1..8 the user gives two physical values v1, v2 and takes the raw reading r1, r2 at each
 * with a button. The raw 0..1023 maps linearly onto min..max, so
 * min = v1 - r1*(v2-v1)/(r2-r1) and max = min + 1023*(v2-v1)/(r2-r1). Scrivi reads the logger's
 * settings, replaces ANALOGn_MIN/MAX of the calibrated channels and writes them back.
 */
public class DanasCalibration extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	/** Field of the $VALUE line of analog 1..8 (3 and 4 are front and rear). */
	private static final int[] CAMPI_ANALOG = { 9, 10, 2, 3, 11, 12, 13, 14 };
	MainFrame padre;
	private SerialConnection conn;
	private volatile Thread lettura;
	JTextField[] attuale = new JTextField[8];
	JTextField[] v1 = new JTextField[8];
	JTextField[] r1 = new JTextField[8];
	JTextField[] v2 = new JTextField[8];
	JTextField[] r2 = new JTextField[8];
	JLabel[] risultato = new JLabel[8];
	JButton scriviB;

	public DanasCalibration(MainFrame owner) {
		super(owner, Language.string("Autocalibrazione Dasy4"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel griglia = new JPanel(new GridLayout(9, 8, 4, 2));
		String[] titoli = { "Canale", "Lettura", "Valore 1", "", "Lettura 1", "Valore 2", "", "Lettura 2" };
		for (String t : titoli)
			griglia.add(new JLabel(t.length() > 0 ? Language.string(t) : ""));
		for (int i = 0; i < 8; i++) {
			griglia.add(new JLabel("Analog " + (i + 1)));
			griglia.add(attuale[i] = new JTextField(5));
			attuale[i].setEditable(false);
			griglia.add(v1[i] = new JTextField("0", 5));
			griglia.add(bottone(i, 1));
			griglia.add(r1[i] = new JTextField(5));
			griglia.add(v2[i] = new JTextField("100", 5));
			griglia.add(bottone(i, 2));
			griglia.add(r2[i] = new JTextField(5));
		}
		JPanel risultati = new JPanel(new GridLayout(8, 1));
		for (int i = 0; i < 8; i++)
			risultati.add(risultato[i] = new JLabel(" "));
		scriviB = new JButton(Language.string("Scrivi"));
		scriviB.addActionListener(this);
		JButton esciB = new JButton(Language.string("Esci"));
		esciB.addActionListener(e -> dispose());
		JPanel bottoni = new JPanel();
		bottoni.add(scriviB);
		bottoni.add(esciB);
		JPanel pannello = new JPanel(new BorderLayout(8, 8));
		pannello.add(griglia, BorderLayout.CENTER);
		pannello.add(risultati, BorderLayout.EAST);
		pannello.add(bottoni, BorderLayout.SOUTH);
		setContentPane(pannello);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				fermaLettura();
				CollegamentoSeriale.chiudi(conn);
			}
		});
		pack();
	}

	private JButton bottone(final int canale, final int punto) {
		JButton b = new JButton(Language.string("Prendi"));
		b.addActionListener(e -> (punto == 1 ? r1 : r2)[canale].setText(attuale[canale].getText()));
		return b;
	}

	/**
	 * Connects to the logger on the chosen port and starts its stream; without a logger the
	 * messages say why and the dialog does not open.
	 */
	public void showDialog() {
		conn = CollegamentoSeriale.collega(padre);
		if (conn == null) {
			dispose();
			return;
		}
		avviaLettura();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/** "$O", then a thread that shows the raw analog values of each $VALUE line. */
	private void avviaLettura() {
		try {
			conn.write("$O\r");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Thread t = new Thread(() -> {
			while (lettura == Thread.currentThread()) {
				try {
					String riga = conn.readLineTPMS();
					if (riga == null) {
						Thread.sleep(50);
						continue;
					}
					final String[] campi = riga.split(",");
					if (campi[0].equals("$VALUE"))
						SwingUtilities.invokeLater(() -> {
							for (int i = 0; i < 8; i++)
								attuale[i].setText(CAMPI_ANALOG[i] < campi.length ? campi[CAMPI_ANALOG[i]].trim() : "");
						});
				} catch (InterruptedException e) {
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		});
		t.setDaemon(true);
		lettura = t;
		t.start();
	}

	/** Stops the thread and the stream ("$E"), dropping what was still on its way. */
	private void fermaLettura() {
		Thread t = lettura;
		lettura = null;
		if (t == null)
			return;
		try {
			t.join(1000);
			conn.write("$E\r");
			Thread.sleep(200);
			conn.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * min and max of the channel from two readings: raw r1 at value v1, r2 at v2.
	 * IllegalArgumentException when r1 = r2.
	 */
	public static double[] calcola(double v1, double r1, double v2, double r2) {
		if (r1 == r2)
			throw new IllegalArgumentException("r1 = r2");
		double passo = (v2 - v1) / (r2 - r1);
		double min = v1 - r1 * passo;
		return new double[] { min, min + 1023 * passo };
	}

	/** Scrivi: the calibrated channels (both readings given) into the logger's settings. */
	public void actionPerformed(ActionEvent e) {
		double[][] calibrati = new double[8][];
		try {
			for (int i = 0; i < 8; i++) {
				if (r1[i].getText().trim().isEmpty() || r2[i].getText().trim().isEmpty())
					continue;
				try {
					calibrati[i] = calcola(Double.parseDouble(v1[i].getText().trim()),
							Double.parseDouble(r1[i].getText().trim()), Double.parseDouble(v2[i].getText().trim()),
							Double.parseDouble(r2[i].getText().trim()));
				} catch (IllegalArgumentException ex) {
					JOptionPane.showMessageDialog(this, Language.string(ex instanceof NumberFormatException
							? "Valore non valido:" : "Le due letture devono essere diverse:") + " Analog " + (i + 1),
							Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				risultato[i].setText("min " + calibrati[i][0] + "  max " + calibrati[i][1]);
			}
			// the results column as wide as its longest result
			pack();
			fermaLettura();
			String[] valori = PannelloSettaggi.leggiRegistratore(conn);
			for (int i = 0; i < 8; i++)
				if (calibrati[i] != null) {
					valori[7 + 3 * i] = Double.toString(calibrati[i][0]);
					valori[8 + 3 * i] = Double.toString(calibrati[i][1]);
				}
			PannelloSettaggi.scriviRegistratore(conn, valori);
			JOptionPane.showMessageDialog(this, Language.string("Settaggi scritti"));
		} catch (IOException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, Language.string("Errore di comunicazione con il registratore"),
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
		} finally {
			if (lettura == null && conn != null && isDisplayable())
				avviaLettura();
		}
	}
}
