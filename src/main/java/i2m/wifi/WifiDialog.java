/*
 * Lets the user reach a logger over TCP, list its sessions into a table and download the ticked
 * ones to a file that MainFrame then opens. The Swing side builds the controls and reads the
 * table. avvia hands each job to a new thread that runs connetti, then elenca or scarica, and
 * always ends in chiudiSocket. The volatile socket field is shared by that thread and the event
 * thread: it is set when a connection starts and cleared when it ends. Closing the window
 * therefore closes it and aborts whatever read is pending. Table and progress updates go back to
 * the event thread through invokeLater.
 */
package i2m.wifi;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.onLine.DownloadDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Finestra di download, non modale, di una Chrome Plus/Pro in rete, aperta e chiusa dal menu di
 * MainFrame. Connetti apre una connessione TCP all'indirizzo host:porta e chiede le sessioni con le
 * richieste della linea seriale ("q", "$L"; vedi SerialConnection); Scarica chiede le sessioni
 * spuntate ("$D,n1,n2,...") e le scrive come arrivano, nella forma della Chrome, in un file della
 * cartella dei download, che poi apre (convertiChrome lo converte).
 */
public class WifiDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/** Chiave delle preferenze dell'indirizzo host:porta. */
	static final String INDIRIZZO = "indirizzoWifi";
	private MainFrame padre;
	JTextField indirizzoTF = new JTextField(18);
	DefaultTableModel sessioniTM;
	private JProgressBar progressBar = new JProgressBar(0, 100);
	JButton connettiB = new JButton(Language.string("Connetti"));
	JButton scaricaB = new JButton(Language.string("Scarica"));
	/**
	 * Set by the worker and cleared by chiudiSocket from either thread; volatile so each side sees
	 * the other's write. Non-null means a connection is open or being made.
	 */
	private volatile Socket socket;

	public WifiDialog(MainFrame padre) {
		super(padre, Language.string("WiFi Chrome Plus/Pro"));
		this.padre = padre;
		// Closing the window must go through chiudiDialog, which stops a transfer, saves the
		// window geometry and tells MainFrame; the default close would skip those steps.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				chiudiDialog();
			}
		});
		// The last address typed, stored under INDIRIZZO; null on first use becomes an empty
		// field.
		String indirizzo = DanasPreferences.getPrefDirectory(INDIRIZZO);
		indirizzoTF.setText(indirizzo == null ? "" : indirizzo);
		sessioniTM = DownloadDialog.modelloSessioni();
		JPanel alto = new JPanel();
		alto.add(new JLabel(Language.string("Indirizzo (host:porta)")));
		alto.add(indirizzoTF);
		alto.add(connettiB);
		JScrollPane scroll = new JScrollPane(new JTable(sessioniTM));
		scroll.setPreferredSize(new Dimension(500, 200));
		progressBar.setStringPainted(true);
		JPanel basso = new JPanel();
		basso.add(progressBar);
		basso.add(scaricaB);
		JPanel pannello = new JPanel(new BorderLayout());
		pannello.add(alto, BorderLayout.NORTH);
		pannello.add(scroll, BorderLayout.CENTER);
		pannello.add(basso, BorderLayout.SOUTH);
		setContentPane(pannello);
		connettiB.addActionListener(e -> avvia(true));
		scaricaB.addActionListener(e -> avvia(false));
		pack();
	}

	/** Connetti (elenco) o Scarica, fuori dall'EDT, un lavoro alla volta. */
	private void avvia(boolean elenco) {
		// Ignored while a connection from an earlier job is still open.
		if (socket != null)
			return;
		final String indirizzo = indirizzoTF.getText().trim();
		// Saved before connecting, so an address that then fails is kept too.
		DanasPreferences.setPrefDirectory(INDIRIZZO, indirizzo);
		// Builds the download request from the ticked rows. Column 0 is the tick, column 1 the
		// session number appended to the request, and column 3 a size summed as the expected byte
		// count. Ticking sessions 2 and 5 gives "$D,2,5".
		final StringBuilder scelte = new StringBuilder("$D");
		long totale = 0;
		for (int r = 0; r < sessioniTM.getRowCount(); r++)
			if (Boolean.TRUE.equals(sessioniTM.getValueAt(r, 0))) {
				scelte.append(',').append(sessioniTM.getValueAt(r, 1));
				totale += Long.parseLong(sessioniTM.getValueAt(r, 3).toString().trim());
			}
		final long byteAttesi = totale;
		// A download with nothing ticked, or with ticked rows whose sizes sum to 0, stops here
		// with a warning; the listing needs no selection.
		if (!elenco && totale == 0) {
			JOptionPane.showMessageDialog(this, Language.string("Nessuna sessione selezionata"),
					Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Re-enabled only by the worker's last invokeLater, so one job runs at a time.
		connettiB.setEnabled(false);
		scaricaB.setEnabled(false);
		new Thread(() -> {
			String errore = null;
			try {
				BufferedReader in = connetti(indirizzo);
				if (elenco)
					elenca(in);
				else
					scarica(in, scelte.toString(), byteAttesi);
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
				// A null socket here means chiudiSocket already ran because the window was closed,
				// so no warning is raised. Any other failure, timeouts and a malformed address
				// included, shows the same message.
				errore = socket == null ? null : Language.string("Impossibile connettersi");
			} finally {
				chiudiSocket();
			}
			final String testo = errore;
			SwingUtilities.invokeLater(() -> {
				connettiB.setEnabled(true);
				scaricaB.setEnabled(true);
				// After dispose the dialog is no longer displayable, so no message box is opened
				// for it.
				if (testo != null && isDisplayable())
					JOptionPane.showMessageDialog(this, testo, Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
			});
		}).start();
	}

	/** La connessione e la stretta di mano ("q", "Ready"). */
	private BufferedReader connetti(String indirizzo) throws IOException {
		// The last colon splits host from port, so "logger:8080" gives host logger and port 8080.
		// Without a colon, substring throws and avvia reports it.
		int due = indirizzo.lastIndexOf(':');
		Socket s = new Socket();
		// Published before connect, so that closing the window can close the socket and cut short
		// a connect that is still waiting.
		socket = s;
		// Connect gives up after 3 s. After that, each read throws SocketTimeoutException after 5
		// s of silence.
		s.connect(new InetSocketAddress(indirizzo.substring(0, due), Integer.parseInt(indirizzo.substring(due + 1))), 3000);
		s.setSoTimeout(5000);
		// ISO-8859-1 maps every byte to one char, so line lengths count bytes. A file written in
		// the same charset gets the bytes back unchanged.
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		richiedi("q");
		String r = in.readLine();
		if (r == null || !r.startsWith("Ready"))
			throw new IOException("Nessun Ready: " + r);
		return in;
	}

	private void richiedi(String richiesta) throws IOException {
		OutputStream out = socket.getOutputStream();
		// Each request is the text followed by a carriage return.
		out.write((richiesta + "\r").getBytes("US-ASCII"));
		out.flush();
	}

	/** "$L": una riga della tabella per sessione. */
	private void elenca(BufferedReader in) throws IOException {
		richiedi("$L");
		// invokeLater runs tasks in order, so the clearing happens before any row queued by the
		// loop below.
		SwingUtilities.invokeLater(() -> sessioniTM.setRowCount(0));
		// The list ends at a line starting with $END or when the stream closes. Lines that
		// rigaSessione can't turn into a row give null and are skipped.
		for (String r; (r = in.readLine()) != null && !r.startsWith("$END");) {
			final Object[] sessione = DownloadDialog.rigaSessione(r);
			if (sessione != null)
				SwingUtilities.invokeLater(() -> sessioniTM.addRow(sessione));
		}
	}

	/** "$D,...": le righe come arrivano in un file della cartella dei download, poi aperto. */
	private void scarica(BufferedReader in, String scelte, long byteAttesi) throws IOException {
		String cartella = DanasPreferences.getPrefDirectory(DanasPreferences.DOWNLOAD_DIRECTORY);
		// Falls back to the home directory when no download folder is set. The name carries day,
		// month, two-digit year, hour, minute and second, so downloads a second or more apart get
		// different files.
		File file = new File(cartella == null ? System.getProperty("user.home") : cartella,
				"Chrome_wifi_" + new SimpleDateFormat("ddMMyyHHmmss").format(new Date()) + ".dat");
		richiedi(scelte);
		PrintWriter out = new PrintWriter(file, "ISO-8859-1");
		long ricevuti = 0;
		String r;
		try {
			while ((r = in.readLine()) != null && !r.startsWith("$END")) {
				out.println(r);
				// Two is added for the line ending that readLine removed. With 1000 bytes
				// expected, a first line of 48 chars counts 50 and sets the bar to 5%. Math.min
				// holds it at 100 if more arrives than expected.
				ricevuti += r.length() + 2;
				final int percento = (int) Math.min(100, ricevuti * 100 / byteAttesi);
				SwingUtilities.invokeLater(() -> progressBar.setValue(percento));
			}
		} finally {
			out.close();
		}
		// Null means the stream closed before $END. The partial file stays on disk and is not
		// opened, and the exception reaches avvia's catch.
		if (r == null)
			throw new IOException("Download interrotto");
		SwingUtilities.invokeLater(() -> {
			progressBar.setValue(100);
			// Opening runs on the event thread, after the bar shows 100.
			padre.doApriSessioni(false, true, file);
		});
	}

	private void chiudiSocket() {
		// Taking and clearing the field first lets avvia's catch tell a close asked for here from
		// a failure. Closing also unblocks a read in the worker, which then throws.
		Socket s = socket;
		socket = null;
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ferma un trasferimento, salva dimensione e posizione, chiude la finestra e lo dice a
	 * MainFrame.
	 */
	public void chiudiDialog() {
		chiudiSocket();
		DanasPreferences.setLarghezzaWifi(getWidth());
		DanasPreferences.setAltezzaWifi(getHeight());
		DanasPreferences.setPosizioneWifiX(getX());
		DanasPreferences.setPosizioneWifiY(getY());
		dispose();
		padre.setWifiChiusa();
	}
}
