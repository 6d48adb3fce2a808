package i2m.onLine;

import i2m.Language;
import i2m.MainFrame;
import i2m.mappa.Mappa2D;
import i2m.mappa.PuntoTraguardo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Finestra di configurazione dei circuiti del miniLAP, collegato alla porta seriale data. Leggi
 * elenca i circuiti del registratore ("$C"), Aggiungi dalla mappa prende il traguardo e gli split
 * della mappa, Rimuovi toglie il circuito scelto, Scrivi manda l'elenco ("$CC", poi un "$CIR" per
 * circuito). Un circuito è la riga "$CIR,nome,lat,lon,verso[,lat,lon,verso]...": prima il
 * traguardo, poi gli split, latitudine e longitudine in gradi per 600000, verso in gradi (-1 non
 * dato).
 */
public class CircuitDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	protected MainFrame padre;
	private String porta;
	private SerialConnection conn;
	/** Le righe $CIR dei circuiti elencati. */
	protected List<String> circuiti = new ArrayList<String>();
	private DefaultTableModel modello;
	protected JPanel bottoni = new JPanel();

	public CircuitDialog(MainFrame padre, String porta) throws UnknownPortException {
		this(padre, Language.string("Circuiti miniLAP"), true);
		apriPorta(porta);
	}

	/**
	 * La finestra senza porta; seriale aggiunge i bottoni Leggi e Scrivi.
	 */
	protected CircuitDialog(MainFrame padre, String titolo, boolean seriale) {
		super(padre, titolo, true);
		this.padre = padre;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		modello = new DefaultTableModel(new Object[] { Language.string("Nome"), Language.string("Latitudine"),
				Language.string("Longitudine"), Language.string("Verso"), Language.string("Split") }, 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int r, int c) {
				return false;
			}
		};
		final JTable tabella = new JTable(modello);
		JScrollPane scroll = new JScrollPane(tabella);
		scroll.setPreferredSize(new Dimension(560, 200));
		JPanel pannello = new JPanel(new BorderLayout());
		pannello.add(scroll, BorderLayout.CENTER);
		if (seriale)
			bottone("Leggi");
		bottone("Aggiungi dalla mappa");
		JButton rimuovi = new JButton(Language.string("Rimuovi"));
		rimuovi.addActionListener(e -> {
			if (tabella.getSelectedRow() >= 0) {
				circuiti.remove(tabella.getSelectedRow());
				aggiornaTabella();
			}
		});
		bottoni.add(rimuovi);
		if (seriale)
			bottone("Scrivi");
		pannello.add(bottoni, BorderLayout.SOUTH);
		setContentPane(pannello);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				CollegamentoSeriale.chiudi(conn);
			}
		});
		pack();
	}

	/** Apre la porta; se non si apre la finestra si chiude e l'eccezione passa a MainFrame. */
	protected void apriPorta(String porta) throws UnknownPortException {
		this.porta = porta;
		try {
			conn = CollegamentoSeriale.apri(porta);
		} catch (UnknownPortException e) {
			dispose();
			throw e;
		}
	}

	protected JButton bottone(String testo) {
		JButton b = new JButton(Language.string(testo));
		b.setActionCommand(testo);
		b.addActionListener(this);
		bottoni.add(b);
		return b;
	}

	public void actionPerformed(ActionEvent e) {
		String comando = e.getActionCommand();
		if (comando.equals("Aggiungi dalla mappa")) {
			aggiungiDallaMappa();
		} else if (comando.equals("Leggi") || comando.equals("Scrivi")) {
			if (!CollegamentoSeriale.pronto(this, conn))
				return;
			try {
				if (comando.equals("Leggi")) {
					circuiti.clear();
					for (String r : conn.elenco("$C"))
						if (r.startsWith("$CIR,"))
							circuiti.add(r);
					aggiornaTabella();
				} else {
					conferma(conn.domanda("$CC"));
					for (String c : circuiti)
						conferma(conn.domanda(c));
					JOptionPane.showMessageDialog(this, Language.string("Circuiti scritti"));
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, Language.string("Errore di comunicazione con il registratore"),
						Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private static void conferma(String risposta) throws IOException {
		if (!risposta.startsWith("OK"))
			throw new IOException("Risposta " + risposta);
	}

	/**
	 * Chiede un nome e aggiunge il traguardo (punto 0) e gli split della mappa; senza traguardo lo
	 * dice e non aggiunge niente.
	 */
	void aggiungiDallaMappa() {
		Mappa2D mappa = padre.getMappa();
		if (mappa == null || !mappa.esisteTraguardo()) {
			JOptionPane.showMessageDialog(this, Language.string("Nessun traguardo sulla mappa"),
					Language.string("ATTENZIONE"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		String nome = JOptionPane.showInputDialog(this, Language.string("Nome del circuito"));
		if (nome == null || nome.trim().isEmpty())
			return;
		StringBuilder riga = new StringBuilder("$CIR,").append(nome.trim().replace(',', ' '));
		for (int i = 0; i <= mappa.getNSplit(); i++) {
			PuntoTraguardo p = mappa.getPuntoTraguardo(i);
			riga.append(',').append(Math.round(p.getY())).append(',')
					.append(Math.round(Mappa2D.geometricaToLongitudine(p.getX(), p.getY()))).append(',')
					.append(p.getVerso());
		}
		circuiti.add(riga.toString());
		aggiornaTabella();
	}

	/** Nome, traguardo in gradi, verso e numero di split di ogni circuito. */
	protected void aggiornaTabella() {
		modello.setRowCount(0);
		for (String c : circuiti) {
			String[] campi = c.split(",");
			try {
				modello.addRow(new Object[] { campi[1], String.format("%.6f", Long.parseLong(campi[2]) / 600000.0),
						String.format("%.6f", Long.parseLong(campi[3]) / 600000.0), campi[4],
						Integer.toString((campi.length - 2) / 3 - 1) });
			} catch (RuntimeException e) {
				modello.addRow(new Object[] { c, "", "", "", "" });
			}
		}
	}
}
