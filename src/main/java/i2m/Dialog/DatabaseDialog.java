package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasParser;
import i2m.DataStructure.danasDataStructure.DanasParserTask;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Dialog of File > Apri Database...: opens a folder of session files (the folder is remembered
 * in the preferences under DanasPreferences.OPEN_DATABASE_APRI), lists the sessions of every
 * session file in it (file, pilot, date, type, laps) with a check box each, and loads the
 * sessions ticked through the parser.
 */
public class DatabaseDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	DanasParser dp;
	File cartella;
	/** One row for each session of each file of the folder. */
	Vector<RigaSessione> righe = new Vector<RigaSessione>();
	MyTableModel model;
	JTable table;
	JTextField cartellaTF;
	JButton cartellaB, tutteB, nessunaB, caricaB, esciB;
	JProgressBar progressBar;
	Timer timerProgresso;
	/** True while the chosen sessions are being loaded. */
	boolean caricamento = false;
	/** Set by the cancel during the load: the files not yet read are skipped. */
	volatile boolean interrotto = false;
	/** Files already loaded and number of files to load, for the progress bar. */
	volatile int fileCaricati = 0;
	int fileDaCaricare = 1;

	public DatabaseDialog(MainFrame owner, DanasParser dp) {
		super(owner, Language.string("Apri Database"), true);
		padre = owner;
		this.dp = dp;

		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				esci();
			}
		});

		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		cartellaTF = new JTextField(30);
		cartellaTF.setEditable(false);
		JLabel cartellaL = new JLabel(Language.string("Cartella : "));
		cartellaL.setLabelFor(cartellaTF);
		cartellaB = new JButton(Language.string("Apri cartella..."));
		cartellaB.addActionListener(this);
		JPanel pannelloCartella = new JPanel();
		pannelloCartella.add(cartellaL);
		pannelloCartella.add(cartellaTF);
		pannelloCartella.add(cartellaB);
		pannelloCartella.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pannelloPrincipale.add(pannelloCartella, BorderLayout.NORTH);

		model = new MyTableModel();
		table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		table.getColumnModel().getColumn(0).setPreferredWidth(25);
		table.getColumnModel().getColumn(0).setMaxWidth(25);
		table.getColumnModel().getColumn(1).setPreferredWidth(180);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(650, 300));
		pannelloPrincipale.add(scrollPane, BorderLayout.CENTER);

		tutteB = new JButton(Language.string("Seleziona tutte"));
		tutteB.addActionListener(this);
		nessunaB = new JButton(Language.string("Deseleziona tutte"));
		nessunaB.addActionListener(this);
		caricaB = new JButton(Language.string("Carica"));
		caricaB.addActionListener(this);
		esciB = new JButton(Language.string("Esci"));
		esciB.addActionListener(this);

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setStringPainted(true);
		progressBar.setVisible(false);

		JPanel pannelloBottoni = new JPanel();
		pannelloBottoni.add(tutteB);
		pannelloBottoni.add(nessunaB);
		pannelloBottoni.add(caricaB);
		pannelloBottoni.add(esciB);
		JPanel pannelloSud = new JPanel(new BorderLayout());
		pannelloSud.add(progressBar, BorderLayout.NORTH);
		pannelloSud.add(pannelloBottoni, BorderLayout.SOUTH);
		pannelloSud.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pannelloPrincipale.add(pannelloSud, BorderLayout.SOUTH);

		// The folder opened last time is listed at once.
		String s = DanasPreferences.getPrefDirectory(DanasPreferences.OPEN_DATABASE_APRI);
		if (s != null && new File(s).isDirectory())
			apriCartella(new File(s));
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(cartellaB))
			scegliCartella();
		if (e.getSource().equals(tutteB))
			selezionaTutte(true);
		if (e.getSource().equals(nessunaB))
			selezionaTutte(false);
		if (e.getSource().equals(caricaB))
			caricaScelte();
		if (e.getSource().equals(esciB))
			esci();
	}

	private void scegliCartella() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		String s = DanasPreferences.getPrefDirectory(DanasPreferences.OPEN_DATABASE_APRI);
		if (s != null)
			fileChooser.setCurrentDirectory(new File(s));
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File scelta = fileChooser.getSelectedFile();
		if (!scelta.isDirectory())
			return;
		DanasPreferences.setPrefDirectory(DanasPreferences.OPEN_DATABASE_APRI, scelta.getAbsolutePath());
		apriCartella(scelta);
	}

	/**
	 * Lists the sessions of the session files (.dat, .txt, as File > Apri... shows them) of the
	 * folder, in the order of the file names.
	 */
	private void apriCartella(File c) {
		cartella = c;
		cartellaTF.setText(c.getAbsolutePath());
		righe.clear();
		File[] elenco = c.listFiles();
		if (elenco != null) {
			Arrays.sort(elenco);
			for (int i = 0; i < elenco.length; i++) {
				String nome = elenco[i].getName().toLowerCase();
				if (!elenco[i].isFile() || !(nome.endsWith(".dat") || nome.endsWith(".txt")))
					continue;
				Vector<DanasSession> sessioni = dp.getSessionFromFile(elenco[i]);
				for (int j = 0; j < sessioni.size(); j++)
					righe.add(new RigaSessione(elenco[i], sessioni.get(j)));
			}
		}
		model.fireTableDataChanged();
		if (righe.size() == 0)
			JOptionPane.showMessageDialog(this, Language.string("Nessuna sessione nella cartella"), Language.string("Attenzione"),
					JOptionPane.WARNING_MESSAGE);
	}

	private void selezionaTutte(boolean scelta) {
		for (int i = 0; i < righe.size(); i++)
			righe.get(i).scelta = scelta;
		model.fireTableDataChanged();
	}

	/**
	 * Loads the ticked sessions, file by file, on a thread of its own so that the dialog shows
	 * the progress; then computes distances and laps of the new sessions and announces the new
	 * data, as MainFrame does after opening a file; then closes the dialog.
	 */
	private void caricaScelte() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		final Vector<File> files = new Vector<File>();
		final Vector<Vector<Integer>> posizioni = new Vector<Vector<Integer>>();
		for (int i = 0; i < righe.size(); i++) {
			RigaSessione r = righe.get(i);
			if (!r.scelta)
				continue;
			int k = files.indexOf(r.file);
			if (k == -1) {
				files.add(r.file);
				posizioni.add(new Vector<Integer>());
				k = files.size() - 1;
			}
			posizioni.get(k).add(r.sessione.getFilePosition());
		}
		if (files.size() == 0) {
			JOptionPane.showMessageDialog(this, Language.string("Nessuna sessione selezionata"), Language.string("Attenzione"),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		caricamento = true;
		interrotto = false;
		fileCaricati = 0;
		fileDaCaricare = files.size();
		table.setEnabled(false);
		cartellaB.setEnabled(false);
		tutteB.setEnabled(false);
		nessunaB.setEnabled(false);
		caricaB.setEnabled(false);
		progressBar.setValue(0);
		progressBar.setVisible(true);
		timerProgresso = new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int percentuale = DanasDataStructure.getInstance().getPercentualeApertura();
				progressBar.setValue((fileCaricati * 100 + Math.min(percentuale, 100)) / fileDaCaricare);
			}
		});
		timerProgresso.start();
		Thread caricaThread = new Thread() {
			public void run() {
				DanasDataStructure ds = DanasDataStructure.getInstance();
				int sessioniIniziali = ds.getNSessions();
				try {
					ds.disableNotifier();
					for (int i = 0; i < files.size() && !interrotto; i++) {
						dp.FillDsFromFile(files.get(i), posizioni.get(i));
						fileCaricati = i + 1;
					}
					if (ds.getNSessions() != sessioniIniziali) {
						ds.calcolaSpaziPercorsiSessioni(sessioniIniziali);
						padre.calcolaNuoviGiri(sessioniIniziali);
						ds.calcolaSpaziPercorsiLap();
						ds.ricalcolaValoriGiri();
					}
				} finally {
					ds.enableNotifier();
					ds.setChange(DanasDataStructureConstants.ChangeType.NEW_DATA);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							timerProgresso.stop();
							caricamento = false;
							dispose();
						}
					});
				}
			}
		};
		caricaThread.start();
	}

	/**
	 * Before the load closes the dialog; during the load stops the parser and skips the files
	 * not yet read, and the sessions read completely stay loaded.
	 */
	private void esci() {
		if (caricamento) {
			interrotto = true;
			DanasParserTask.terminate = true;
			esciB.setEnabled(false);
		} else
			dispose();
	}

	/**
	 * One session of a file of the folder, with its check box.
	 */
	private static class RigaSessione {
		File file;
		DanasSession sessione;
		boolean scelta = false;

		RigaSessione(File file, DanasSession sessione) {
			this.file = file;
			this.sessione = sessione;
		}
	}

	private class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private String[] nomiColonne = { "", Language.string("File"), Language.string("Sessione"), Language.string("Pilota"),
				Language.string("Data"), Language.string("Tipo"), Language.string("Giri") };
		private SimpleDateFormat formatoData = new SimpleDateFormat("yyyy/MM/dd");

		public int getColumnCount() {
			return nomiColonne.length;
		}

		public int getRowCount() {
			return righe.size();
		}

		@Override
		public String getColumnName(int col) {
			return nomiColonne[col];
		}

		@Override
		public Class<?> getColumnClass(int c) {
			if (c == 0)
				return Boolean.class;
			if (c == 2 || c == 5 || c == 6)
				return Integer.class;
			return String.class;
		}

		public Object getValueAt(int row, int col) {
			RigaSessione r = righe.get(row);
			DanasSession s = r.sessione;
			switch (col) {
			case 0:
				return Boolean.valueOf(r.scelta);
			case 1:
				return r.file.getName();
			case 2:
				return Integer.valueOf(s.getFilePosition());
			case 3:
				return s.getPilota();
			case 4:
				// Year first, so that the column sorts as text in date order.
				return s.getDate() != null ? formatoData.format(s.getDate()) : "---";
			case 5:
				return Integer.valueOf(s.getTipo());
			default:
				// The laps of a session run from one IR beacon to the next.
				return Integer.valueOf(Math.max(0, s.getAllIRData().size() - 1));
			}
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return col == 0 && !caricamento;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			if (col == 0) {
				righe.get(row).scelta = ((Boolean) value).booleanValue();
				fireTableCellUpdated(row, col);
			}
		}
	}
}
