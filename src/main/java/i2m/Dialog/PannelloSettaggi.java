package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasSessionSettings;
import i2m.Language;
import i2m.MainFrame;
import i2m.onLine.CollegamentoSeriale;
import i2m.onLine.SerialConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/**
 * La tabella dei 49 settaggi di un registratore, quelli dei file .cfg di SettingsDialog, con i suoi
 * bottoni: Leggi e Scrivi dal registratore sulla porta seriale (Dasy6, DasyX), Apri... e Salva... di
 * un file .cfg; per la Chrome il file porta la riga "I,CANALE_LAMBDA" e le marce come numero della
 * Chrome, 160/rapporto.
 */
public class PannelloSettaggi extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	/** Le chiavi, nell'ordine in cui SettingsDialog le scrive. */
	private static final String[] CHIAVI = DanasSessionSettings.CHIAVI;

	private static final int PRIMA_MARCIA = 42;

	private Window finestra;
	private MainFrame padre;
	private boolean chrome;
	private DefaultTableModel modello;
	private JTable tabella;

	/**
	 * chrome: senza porta, il file nella forma della Chrome; altrimenti anche Leggi e Scrivi sulla
	 * porta scelta.
	 */
	public PannelloSettaggi(Window finestra, MainFrame padre, boolean chrome) {
		super(new BorderLayout());
		this.finestra = finestra;
		this.padre = padre;
		this.chrome = chrome;
		modello = new DefaultTableModel(new Object[] { Language.string("Settaggio"), Language.string("Valore") }, 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int r, int c) {
				return c == 1;
			}
		};
		String[] valori = valoriDefault();
		for (int k = 0; k < CHIAVI.length; k++)
			modello.addRow(new Object[] { CHIAVI[k], valori[k] });
		tabella = new JTable(modello);
		JScrollPane scroll = new JScrollPane(tabella);
		scroll.setPreferredSize(new Dimension(360, 420));
		add(scroll, BorderLayout.CENTER);
		JPanel bottoni = new JPanel();
		if (!chrome) {
			bottoni.add(bottone("Leggi"));
			bottoni.add(bottone("Scrivi"));
		}
		bottoni.add(bottone("Apri..."));
		bottoni.add(bottone("Salva..."));
		bottoni.add(bottone("Esci"));
		add(bottoni, BorderLayout.SOUTH);
	}

	private JButton bottone(String testo) {
		JButton b = new JButton(Language.string(testo));
		b.setActionCommand(testo);
		b.addActionListener(this);
		return b;
	}

	public void actionPerformed(ActionEvent e) {
		String comando = e.getActionCommand();
		if (comando.equals("Esci")) {
			finestra.dispose();
		} else if (comando.equals("Leggi")) {
			leggi();
		} else if (comando.equals("Scrivi")) {
			scrivi();
		} else if (comando.equals("Apri...")) {
			File f = scegli(false);
			if (f != null) {
				try {
					setValori(leggiCfg(f));
				} catch (IOException ex) {
					errore(Language.string("Impossibile leggere il file"));
				}
			}
		} else if (comando.equals("Salva...")) {
			salva();
		}
	}

	/** I valori della tabella, con le modifiche in corso. */
	public String[] getValori() {
		if (tabella.isEditing())
			tabella.getCellEditor().stopCellEditing();
		String[] valori = new String[CHIAVI.length];
		for (int k = 0; k < CHIAVI.length; k++)
			valori[k] = String.valueOf(modello.getValueAt(k, 1)).trim();
		return valori;
	}

	public void setValori(String[] valori) {
		for (int k = 0; k < CHIAVI.length; k++)
			modello.setValueAt(valori[k], k, 1);
	}

	/** Leggi: i settaggi del registratore. */
	void leggi() {
		SerialConnection conn = CollegamentoSeriale.collega(finestra);
		if (conn == null)
			return;
		try {
			setValori(leggiRegistratore(conn));
		} catch (IOException ex) {
			ex.printStackTrace();
			errore(Language.string("Errore di comunicazione con il registratore"));
		} finally {
			CollegamentoSeriale.chiudi(conn);
		}
	}

	/** Scrivi: tutti i settaggi sul registratore, se sono validi. */
	void scrivi() {
		String[] valori = valoriControllati();
		if (valori == null)
			return;
		SerialConnection conn = CollegamentoSeriale.collega(finestra);
		if (conn == null)
			return;
		try {
			scriviRegistratore(conn, valori);
			JOptionPane.showMessageDialog(finestra, Language.string("Settaggi scritti"));
		} catch (IOException ex) {
			ex.printStackTrace();
			errore(Language.string("Errore di comunicazione con il registratore"));
		} finally {
			CollegamentoSeriale.chiudi(conn);
		}
	}

	/**
	 * Salva...: il file .cfg; per la Chrome, scelto un file di sessione "a_b_c.dat", il file dei
	 * settaggi che gli sta accanto (MainFrame.getNomeSettaggi).
	 */
	void salva() {
		String[] valori = valoriControllati();
		if (valori == null)
			return;
		File f = scegli(true);
		if (f == null)
			return;
		if (chrome && f.getName().toLowerCase().endsWith(".dat"))
			f = new File(f.getParentFile(), padre.getNomeSettaggi(f.getName()));
		else if (!f.getName().toLowerCase().endsWith(".cfg"))
			f = new File(f.getPath() + ".cfg");
		try {
			scriviCfg(f, valori, chrome);
		} catch (IOException ex) {
			errore(Language.string("Impossibile scrivere il file"));
		}
	}

	/** I valori della tabella, tagliati e controllati; se uno è sbagliato lo dice e dà null. */
	private String[] valoriControllati() {
		String[] valori = getValori();
		String sbagliato = controlla(valori);
		if (sbagliato != null) {
			errore(sbagliato);
			return null;
		}
		setValori(valori);
		return valori;
	}

	private File scegli(boolean salva) {
		JFileChooser fc = new JFileChooser(DanasPreferences.getPrefDirectory(DanasPreferences.SETTINGS_DIRECTORY));
		fc.setFileFilter(chrome ? new FileNameExtensionFilter("Settaggi", "cfg", "dat")
				: new FileNameExtensionFilter("Settaggi", "cfg"));
		int scelta = salva ? fc.showSaveDialog(finestra) : fc.showOpenDialog(finestra);
		if (scelta != JFileChooser.APPROVE_OPTION)
			return null;
		DanasPreferences.setPrefDirectory(DanasPreferences.SETTINGS_DIRECTORY, fc.getCurrentDirectory().getPath());
		return fc.getSelectedFile();
	}

	private void errore(String testo) {
		JOptionPane.showMessageDialog(finestra, testo, Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
	}

	/** I valori di SettingsDialog quando non c'è un file. */
	public static String[] valoriDefault() {
		String[] valori = new String[CHIAVI.length];
		String[] velocita = { "2030", "15", "45", "2000", "1", "1" };
		for (int k = 0; k < 6; k++)
			valori[k] = velocita[k];
		for (int a = 0; a < 12; a++) {
			valori[6 + a * 3] = a < 8 ? "ANALOG" + (a + 1) : "EXT" + (a - 7);
			valori[7 + a * 3] = "0.0";
			valori[8 + a * 3] = "1023.0";
		}
		for (int m = 0; m < 6; m++)
			valori[PRIMA_MARCIA + m] = (m + 1) + ".0";
		valori[48] = "8";
		return valori;
	}

	/**
	 * Taglia i nomi a 8 caratteri e controlla i numeri con le regole di SettingsDialog:
	 * circonferenza 1..3000 mm, denti 1..100, gli altri numeri solo leggibili. Dà il messaggio che
	 * nomina la prima chiave sbagliata, o null.
	 */
	public static String controlla(String[] valori) {
		for (int k = 0; k < CHIAVI.length; k++) {
			String v = valori[k].trim();
			try {
				if (CHIAVI[k].endsWith("_NAM")) {
					valori[k] = v.length() > 8 ? v.substring(0, 8) : v;
				} else if (k < 6 || k == 48) {
					int n = Integer.parseInt(v);
					int massimo = k % 3 == 0 ? 3000 : 100;
					if (k < 6 && (n < 1 || n > massimo))
						return Language.string("Valore fuori dai limiti:") + " " + CHIAVI[k] + " = " + v + " (1.." + massimo + ")";
				} else {
					Float.parseFloat(v);
				}
			} catch (NumberFormatException e) {
				return Language.string("Valore non valido:") + " " + CHIAVI[k] + " = " + v;
			}
		}
		return null;
	}

	/**
	 * Applica le righe "I,CHIAVE=valore" ai valori come SettingsDialog.estraiInfo: dopo la riga
	 * "I,CANALE_LAMBDA" ogni marcia è il numero della Chrome e diventa ((int)(160000/n))/1000.0.
	 */
	static void applica(String[] valori, List<String> righe) {
		boolean lambda = false;
		for (String r : righe) {
			if (r.startsWith("I,CANALE_LAMBDA")) {
				lambda = true;
				continue;
			}
			int uguale = r.indexOf('=');
			if (!r.startsWith("I,") || uguale < 0)
				continue;
			String chiave = r.substring(2, uguale);
			String valore = r.substring(uguale + 1).trim();
			for (int k = 0; k < CHIAVI.length; k++)
				if (CHIAVI[k].equals(chiave)) {
					if (lambda && k >= PRIMA_MARCIA && k < PRIMA_MARCIA + 6) {
						try {
							valore = Double.toString(((double) ((int) (160000 / Float.parseFloat(valore)))) / 1000);
						} catch (NumberFormatException e) {
							continue;
						}
					}
					valori[k] = valore;
				}
		}
	}

	/** Un file .cfg (anche della Chrome); le chiavi che mancano restano ai valori di default. */
	public static String[] leggiCfg(File f) throws IOException {
		List<String> righe = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new FileReader(f));
		try {
			for (String r; (r = in.readLine()) != null;)
				righe.add(r);
		} finally {
			in.close();
		}
		String[] valori = valoriDefault();
		applica(valori, righe);
		return valori;
	}

	/**
	 * Scrive le 49 righe "I,CHIAVE=valore"; per la Chrome prima delle marce la riga
	 * "I,CANALE_LAMBDA=0" e le marce come 160/rapporto. Al rapporto si aggiunge mezzo millesimo,
	 * perché la lettura tronca ai millesimi: 1.8 torna 1.8 e non 1.799.
	 */
	public static void scriviCfg(File f, String[] valori, boolean chrome) throws IOException {
		PrintWriter out = new PrintWriter(f);
		for (int k = 0; k < CHIAVI.length; k++) {
			String valore = valori[k];
			if (chrome && k == PRIMA_MARCIA)
				out.println("I,CANALE_LAMBDA=0");
			if (chrome && k >= PRIMA_MARCIA && k < PRIMA_MARCIA + 6)
				valore = Float.toString((float) (160 / (Double.parseDouble(valore) + 0.0005)));
			out.println("I," + CHIAVI[k] + "=" + valore);
		}
		out.close();
		if (out.checkError())
			throw new IOException("Scrittura non riuscita: " + f);
	}

	/** I settaggi del registratore ("$S"), sui valori di default. */
	public static String[] leggiRegistratore(SerialConnection conn) throws IOException {
		String[] valori = valoriDefault();
		applica(valori, conn.elenco("$S"));
		return valori;
	}

	/** Scrive ogni settaggio sul registratore ("I,CHIAVE=valore", risposta "OK"). */
	public static void scriviRegistratore(SerialConnection conn, String[] valori) throws IOException {
		for (int k = 0; k < CHIAVI.length; k++) {
			String risposta = conn.domanda("I," + CHIAVI[k] + "=" + valori[k].replace(',', ' '));
			if (!risposta.startsWith("OK"))
				throw new IOException("Risposta " + risposta + " a " + CHIAVI[k]);
		}
	}
}
