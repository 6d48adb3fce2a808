/*
 * Sends a firmware image to the DasyX and checks that it arrived intact. The constructor asks for
 * a file and reads it whole. If the choice is cancelled, unreadable or empty, it sets erroreFile
 * and builds no interface, so the caller must check getErroreFile before showing the window.
 * Aggiorna opens the port and does the handshake on the EDT, then runs aggiorna on a new thread.
 * That thread streams the blocks, verifies the CRC-32 and the length, closes the port, and
 * re-enables the button with a result message back on the EDT.
 */
package i2m.onLine;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Finestra di aggiornamento del firmware della DasyX. Il costruttore chiede il file; Aggiorna lo
 * manda sulla porta scelta: "$F,byte", poi blocchi numerati "$B,n,esadecimale" di BLOCCO byte, poi
 * "$FE", a cui la DasyX risponde con il CRC-32 e il numero dei byte ricevuti, confrontati con
 * quelli del file.
 */
public class FirmwareUpLoader2 extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Each "$B" line carries 256 bytes, which is 512 hex characters.
	 */
	static final int BLOCCO = 256;
	private static final String CARTELLA = "firmwareDasyX";
	private MainFrame padre;
	private boolean erroreFile;
	private byte[] immagine;
	private JProgressBar progressBar = new JProgressBar(0, 100);
	private JButton aggiornaB = new JButton(Language.string("Aggiorna"));

	public FirmwareUpLoader2(MainFrame padre) {
		super(padre, Language.string("Aggiorna firmware DasyX"), true);
		this.padre = padre;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JFileChooser fc = new JFileChooser(DanasPreferences.getPrefDirectory(CARTELLA));
		fc.setDialogTitle(Language.string("Scegli il file del firmware"));
		File f = null;
		if (fc.showOpenDialog(padre) == JFileChooser.APPROVE_OPTION) {
			DanasPreferences.setPrefDirectory(CARTELLA, fc.getCurrentDirectory().getPath());
			f = fc.getSelectedFile();
			try {
				immagine = Files.readAllBytes(f.toPath());
			} catch (IOException e) {
				immagine = null;
			}
		}
		// A cancelled chooser leaves immagine null, so this case covers it too.
		erroreFile = immagine == null || immagine.length == 0;
		if (erroreFile)
			return;
		JPanel info = new JPanel(new GridLayout(2, 1));
		info.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 0, 8));
		info.add(new JLabel(Language.string("File:") + " " + f.getName()));
		info.add(new JLabel(Language.string("Dimensione:") + " " + immagine.length + " byte"));
		progressBar.setStringPainted(true);
		aggiornaB.addActionListener(e -> {
			// porta e stretta di mano sull'EDT, che ne mostra i messaggi
			SerialConnection conn = CollegamentoSeriale.collega(this);
			if (conn == null)
				return;
			aggiornaB.setEnabled(false);
			// The button stays disabled until aggiorna re-enables it at the end.
			new Thread(() -> aggiorna(conn)).start();
		});
		JButton esciB = new JButton(Language.string("Esci"));
		esciB.addActionListener(e -> dispose());
		JPanel bottoni = new JPanel();
		bottoni.add(progressBar);
		bottoni.add(aggiornaB);
		bottoni.add(esciB);
		JPanel pannello = new JPanel(new BorderLayout(8, 8));
		pannello.add(info, BorderLayout.CENTER);
		pannello.add(bottoni, BorderLayout.SOUTH);
		setContentPane(pannello);
		pack();
	}

	/**
	 * True se il file del firmware non può essere usato; la finestra allora non va mostrata.
	 */
	public boolean getErroreFile() {
		return erroreFile;
	}

	/** Manda l'immagine e confronta CRC-32 e dimensione; fuori dall'EDT. */
	private void aggiorna(SerialConnection conn) {
		String esito = Language.string("Aggiornamento non riuscito");
		try {
			// The reply to "$F" is not checked; only the block replies are.
			conn.domanda("$F," + immagine.length);
			// Ceiling division: 1000 bytes gives (1000+255)/256 = 4 blocks, and the last one holds
			// 232 bytes.
			int blocchi = (immagine.length + BLOCCO - 1) / BLOCCO;
			for (int n = 0; n < blocchi; n++) {
				StringBuilder hex = new StringBuilder();
				for (int i = n * BLOCCO; i < Math.min(immagine.length, (n + 1) * BLOCCO); i++)
					hex.append(String.format("%02x", immagine[i] & 0xff));
				String risposta = conn.domanda("$B," + n + "," + hex);
				// The reply must echo the exact block number, for example "OK,3".
				if (!risposta.equals("OK," + n))
					throw new IOException("Blocco " + n + ": " + risposta);
				// With 4 blocks the bar shows 25, 50, 75 and 100.
				final int percento = (n + 1) * 100 / blocchi;
				SwingUtilities.invokeLater(() -> progressBar.setValue(percento));
			}
			String[] crc = conn.domanda("$FE").split(",");
			CRC32 atteso = new CRC32();
			atteso.update(immagine);
			// The expected reply is "$CRC,hex,length". The hex is compared with the unsigned
			// 32-bit value that CRC32 returns as a long. Malformed numbers throw
			// NumberFormatException, which leaves the failure message.
			if (crc.length == 3 && crc[0].equals("$CRC") && Long.parseLong(crc[1].trim(), 16) == atteso.getValue()
					&& Integer.parseInt(crc[2].trim()) == immagine.length)
				esito = Language.string("Aggiornamento completato");
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		} finally {
			// The port is closed whatever the outcome.
			CollegamentoSeriale.chiudi(conn);
		}
		final String testo = esito;
		// Success is recognised by comparing the translated text.
		final int tipo = testo.equals(Language.string("Aggiornamento completato")) ? JOptionPane.INFORMATION_MESSAGE
				: JOptionPane.ERROR_MESSAGE;
		SwingUtilities.invokeLater(() -> {
			aggiornaB.setEnabled(true);
			JOptionPane.showMessageDialog(this, testo, Language.string("Aggiorna firmware DasyX"), tipo);
		});
	}
}
