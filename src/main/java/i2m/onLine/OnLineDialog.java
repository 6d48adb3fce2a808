package i2m.onLine;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * Finestra online della DasyX collegata alla porta seriale data. Dopo "q" chiede "$O": la DasyX
 * manda in continuo le sue registrazioni come righe "$GPS" e "$VALUE" del formato delle sessioni,
 * e la finestra ne mostra i valori man mano che arrivano. Alla chiusura manda "$E" e chiude la
 * porta.
 */
public class OnLineDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;
	private String porta;
	private SerialConnection conn;
	private volatile boolean connesso;
	private Thread lettura;
	private JButton chiudiB;
	/** Valori mostrati: giri, velocità 1 e 2, analogici 1..8, velocità GPS, latitudine, longitudine. */
	private JTextField[] valoriTF = new JTextField[14];
	/** Campo della riga $VALUE di giri, velocità 1 e 2 e analogici 1..8 (3 e 4 sono ant e post). */
	private static final int[] CAMPI_VALUE = { 6, 4, 5, 9, 10, 2, 3, 11, 12, 13, 14 };

	public OnLineDialog(MainFrame padre, String porta) throws IOException {
		super(padre, Language.string("DasyX Online"), true);
		this.padre = padre;
		this.porta = porta;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		conn = new SerialConnection(porta);
		conn.open(5);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				chiudi();
			}
		});

		String[] nomi = { "RPM", "Velocit\u00e01", "Velocit\u00e02", "Analogico 1", "Analogico 2", "Analogico 3",
				"Analogico 4", "Analogico 5", "Analogico 6", "Analogico 7", "Analogico 8", "Velocit\u00e0 GPS (km/h)",
				"Latitudine", "Longitudine" };
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);
		JPanel pannelloValori = new JPanel(new GridLayout(nomi.length, 2, 10, 4));
		pannelloValori.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		for (int i = 0; i < nomi.length; i++) {
			valoriTF[i] = new JTextField("---", 12);
			valoriTF[i].setEditable(false);
			pannelloValori.add(new JLabel(Language.string(nomi[i])));
			pannelloValori.add(valoriTF[i]);
		}
		pannelloPrincipale.add(pannelloValori, BorderLayout.CENTER);
		chiudiB = new JButton(Language.string("Chiudi"));
		chiudiB.addActionListener(this);
		JPanel pannelloBottoni = new JPanel();
		pannelloBottoni.add(chiudiB);
		pannelloBottoni.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pannelloPrincipale.add(pannelloBottoni, BorderLayout.SOUTH);
		pack();

		conn.clear();
		conn.setTimeOut(2000);
		conn.write("q\r");
		String risposta = conn.readLine();
		if (risposta == null || !risposta.startsWith("Ready")) {
			nonRisponde();
			return;
		}
		conn.write("$O\r");
		connesso = true;
		lettura = new Thread() {
			public void run() {
				leggi();
			}
		};
		lettura.setDaemon(true);
		lettura.start();
	}

	/**
	 * Senza connessione la finestra non si mostra.
	 */
	public void setVisible(boolean b) {
		if (b && !connesso) {
			dispose();
			return;
		}
		super.setVisible(b);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(chiudiB))
			dispose();
	}

	/**
	 * Legge le righe finché la finestra è aperta; se per il time-out non arriva nulla avvisa e chiude.
	 */
	private void leggi() {
		SerialConnection c = conn;
		while (connesso) {
			String riga;
			try {
				riga = c.readLine();
			} catch (IOException e) {
				riga = null;
			}
			if (!connesso)
				return;
			if (riga == null) {
				connesso = false;
				nonRisponde();
				SwingUtilities.invokeLater(() -> dispose());
				return;
			}
			final String[] campi = riga.split(",");
			SwingUtilities.invokeLater(() -> mostra(campi));
		}
	}

	private void mostra(String[] campi) {
		try {
			if (campi[0].equals("$VALUE")) {
				for (int i = 0; i < CAMPI_VALUE.length; i++)
					valoriTF[i].setText(CAMPI_VALUE[i] < campi.length ? campi[CAMPI_VALUE[i]].trim() : "---");
			} else if (campi[0].equals("$GPS") && campi.length > 5) {
				valoriTF[11].setText(String.format(Locale.ROOT, "%.1f", Double.parseDouble(campi[5]) * 1.852));
				valoriTF[12].setText(String.format(Locale.ROOT, "%.6f", Double.parseDouble(campi[3]) / 600000));
				valoriTF[13].setText(String.format(Locale.ROOT, "%.6f", Double.parseDouble(campi[4]) / 600000));
			}
		} catch (NumberFormatException e) {
			System.err.println("Riga online non valida: " + String.join(",", campi));
		}
	}

	private void nonRisponde() {
		chiudi();
		JOptionPane.showMessageDialog(padre, Language.string("Il sistema remoto non risponde,controllare la connessione"),
				Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Ferma l'invio continuo e chiude la porta; poi aspetta che la lettura finisca: ancora in corso,
	 * prenderebbe le risposte a chi riapre la porta.
	 */
	private synchronized void chiudi() {
		if (conn == null)
			return;
		boolean eraConnesso = connesso;
		connesso = false;
		try {
			if (eraConnesso)
				conn.write("$E\r");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			conn.close();
			if (lettura != null && lettura != Thread.currentThread())
				lettura.join(2500);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		conn = null;
	}
}
