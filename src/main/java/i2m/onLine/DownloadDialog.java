/*
 * Lists the recorder's sessions and downloads the checked ones to a file. The constructor opens
 * the port, performs the handshake, reads the "$L" list and turns each "$SES" line into a table
 * row through rigaSessione. The Scarica button builds a "$D" request and chooses a target file. It
 * then runs scarica on a separate thread, which copies lines until "$END", updates the progress
 * bar on the EDT, closes the port and disposes the window. The caller reads the result through the
 * three getters once the modal setVisible returns.
 */
package i2m.onLine;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Finestra di scaricamento dei dati dal registratore collegato alla porta seriale data. È modale:
 * i risultati si leggono dopo che si è chiusa.
 *
 * Il costruttore apre la porta e chiede l'elenco delle sessioni ("q", poi "$L", vedi
 * SerialConnection); Scarica chiede quelle spuntate ("$D") e scrive quello che arriva, com'è, su
 * un file scelto (Salva su file) o su un file temporaneo cancellato all'uscita.
 */
public class DownloadDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;
	private String porta;
	/**
	 * True only when the received stream ended with a "$END" line.
	 */
	private boolean datiScaricati;
	private boolean salvatoSuFile;
	private String nomeFile;
	private SerialConnection conn;
	/**
	 * Set only after both the handshake and the whole list succeed; setVisible relies on it.
	 */
	private boolean connesso;
	private DefaultTableModel sessioniTM;
	private JCheckBox salvaCB;
	private JProgressBar progressBar;
	private JButton scaricaB;
	private JButton annullaB;

	public DownloadDialog(MainFrame padre, String porta) throws UnknownPortException {
		super(padre, Language.string("Download dati"), true);
		this.padre = padre;
		this.porta = porta;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// An UnknownPortException leaves the constructor here, before any window is built.
		conn = CollegamentoSeriale.apri(porta);
		// Every dispose closes the port: Annulla, the end of scarica, or a failed setVisible.
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				chiudiPorta();
			}
		});

		sessioniTM = modelloSessioni();
		try {
			if (conn.pronto()) {
				for (String riga : conn.elenco("$L")) {
					Object[] sessione = rigaSessione(riga);
					if (sessione != null)
						sessioniTM.addRow(sessione);
				}
				// Set last, so an IOException partway through the list leaves it false.
				connesso = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The window is still assembled below so the constructor completes; setVisible then
		// disposes it instead of showing it.
		if (!connesso) {
			chiudiPorta();
			JOptionPane.showMessageDialog(padre, Language.string("Impossibile connettersi"),
					Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
		}

		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);
		JScrollPane scroll = new JScrollPane(new JTable(sessioniTM));
		scroll.setPreferredSize(new Dimension(500, 200));
		pannelloPrincipale.add(scroll, BorderLayout.CENTER);

		salvaCB = new JCheckBox(Language.string("Salva su file"), DanasPreferences.getPrefSaveDownload());
		progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		scaricaB = new JButton(Language.string("Scarica"));
		scaricaB.addActionListener(this);
		annullaB = new JButton(Language.string("Annulla"));
		annullaB.addActionListener(this);

		JPanel pannelloBottoni = new JPanel();
		pannelloBottoni.add(salvaCB);
		pannelloBottoni.add(progressBar);
		pannelloBottoni.add(scaricaB);
		pannelloBottoni.add(annullaB);
		pannelloBottoni.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pannelloPrincipale.add(pannelloBottoni, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Senza connessione (nessun "Ready") la finestra non si mostra.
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
		if (e.getSource().equals(annullaB)) {
			dispose();
			return;
		}
		// For example, with the rows for sessions 2 and 5 checked, the request becomes "$D,2,5".
		String richiesta = "$D";
		long totale = 0;
		for (int i = 0; i < sessioniTM.getRowCount(); i++) {
			if (Boolean.TRUE.equals(sessioniTM.getValueAt(i, 0))) {
				richiesta += "," + sessioniTM.getValueAt(i, 1);
				// The sum of the Byte column of the checked rows is the progress denominator.
				totale += Long.parseLong(sessioniTM.getValueAt(i, 3).toString().trim());
			}
		}
		if (richiesta.equals("$D")) {
			JOptionPane.showMessageDialog(this, Language.string("Nessuna sessione selezionata"),
					Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The checkbox choice is stored even if the file chooser is then cancelled.
		DanasPreferences.setPrefSaveDownload(salvaCB.isSelected());
		File file;
		try {
			if (salvaCB.isSelected()) {
				JFileChooser fileChooser = new JFileChooser();
				String cartella = DanasPreferences.getPrefDirectory(DanasPreferences.DOWNLOADED_FILE_DIRECTORY);
				if (cartella != null)
					fileChooser.setCurrentDirectory(new File(cartella));
				// On cancel nothing is sent, and the buttons stay enabled.
				if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
					return;
				file = fileChooser.getSelectedFile();
				DanasPreferences.setPrefDirectory(DanasPreferences.DOWNLOADED_FILE_DIRECTORY,
						fileChooser.getCurrentDirectory().toString());
			} else {
				file = File.createTempFile("download", ".dat");
				file.deleteOnExit();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}
		// Disabled so that a second download or Annulla cannot start while the thread owns the
		// port.
		scaricaB.setEnabled(false);
		annullaB.setEnabled(false);
		final String daChiedere = richiesta;
		final long byteAttesi = Math.max(1, totale);
		final File destinazione = file;
		new Thread() {
			public void run() {
				scarica(daChiedere, byteAttesi, destinazione);
			}
		}.start();
	}

	/**
	 * Chiede le sessioni e scrive le righe che arrivano fino a "$END"; poi chiude la porta e la
	 * finestra.
	 */
	private void scarica(String richiesta, long byteAttesi, File file) {
		boolean finito = false;
		try {
			// Lines are written in ISO-8859-1.
			PrintWriter out = new PrintWriter(file, "ISO-8859-1");
			conn.write(richiesta + "\r");
			long ricevuti = 0;
			String riga;
			// The loop stops at a null from readLine or at the "$END" line, which is not written.
			while ((riga = conn.readLine()) != null && !riga.startsWith("$END")) {
				out.println(riga);
				// Each line counts its length plus 2 for the line end that readLine drops. For
				// example, 20 lines of 48 characters count 1000, which is 100% when 1000 bytes are
				// expected.
				ricevuti += riga.length() + 2;
				// Capped at 100 in case more bytes arrive than the list announced.
				final int percento = (int) Math.min(100, ricevuti * 100 / byteAttesi);
				SwingUtilities.invokeLater(() -> progressBar.setValue(percento));
			}
			out.close();
			// Reaching here with a non-null line means "$END" was seen.
			finito = riga != null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		chiudiPorta();
		if (!finito)
			JOptionPane.showMessageDialog(this, Language.string("Il sistema remoto non risponde,controllare la connessione"),
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
		// These fields are set before the dispose is queued, so the caller, unblocked by that
		// dispose, sees them.
		datiScaricati = finito;
		salvatoSuFile = finito && salvaCB.isSelected();
		// Recorded even on failure.
		nomeFile = file.getAbsolutePath();
		SwingUtilities.invokeLater(() -> dispose());
	}

	/**
	 * La tabella delle sessioni del registratore: Scarica (da spuntare), Sessione, Data, Byte, Pilota.
	 */
	public static DefaultTableModel modelloSessioni() {
		// Column 0 has the Boolean class, so JTable draws a checkbox there, and it is the only
		// editable cell.
		return new DefaultTableModel(new Object[] { Language.string("Scarica"), Language.string("Sessione"),
				Language.string("Data"), Language.string("Byte"), Language.string("Pilota") }, 0) {
			private static final long serialVersionUID = 1L;

			public Class<?> getColumnClass(int c) {
				return c == 0 ? Boolean.class : String.class;
			}

			public boolean isCellEditable(int r, int c) {
				return c == 0;
			}
		};
	}

	/**
	 * La riga della tabella per una riga "$SES,numero,ddmmyy,byte,pilota" di "$L" (data come
	 * dd/mm/yy), null per le altre righe.
	 */
	public static Object[] rigaSessione(String riga) {
		// The limit of 5 keeps commas inside the pilot name. For example, "$SES,3,123456,2048,A,B"
		// gives the row {false, "3", "12/34/56", "2048", "A,B"}.
		String[] c = riga.split(",", 5);
		// A line with fewer than five fields, or another tag, is skipped by the caller.
		if (!c[0].equals("$SES") || c.length != 5)
			return null;
		return new Object[] { Boolean.FALSE, c[1], c[2].length() == 6 ? c[2].substring(0, 2)
				+ "/" + c[2].substring(2, 4) + "/" + c[2].substring(4) : c[2], c[3], c[4] };
	}

	/**
	 * May run more than once, from the constructor, scarica and windowClosed; any failure is only
	 * printed.
	 */
	private void chiudiPorta() {
		try {
			conn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Meaningful only after the modal dialog has closed.
	 */
	public boolean isDataDownloaded() {
		return datiScaricati;
	}

	public boolean isSavedOnFile() {
		return salvatoSuFile;
	}

	public String getFileName() {
		return nomeFile;
	}
}
