/*
 * Modal dialog for choosing which sessions of one file to load. The constructor gets the file's
 * session list from the parser and keeps a parallel array of ticks, which the inner table model
 * shows and edits. Apri collects the file positions of the ticked sessions and hands them to
 * dp.FillDsFromFile on a background thread. Meanwhile a Swing timer copies the data structure's
 * opening percentage into the progress bar. While caricamento is set the table is locked, and
 * Annulla or the window close become a stop request.
 */
package i2m.Dialog;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Dialog of File > Apri e scegli...: lists the sessions of a session file (pilot, date, type,
 * laps) with a check box each, and loads through the parser only the sessions ticked. It is
 * modal: MainFrame goes on with the operations after opening once the dialog has closed, so the
 * loading ends before the dialog closes.
 */
public class OpenSessionDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	File file;
	DanasParser dp;
	/** Sessions of the file as the parser lists them (headers only). */
	Vector<DanasSession> sessioni;
	/**
	 * scelte[i] ticks sessioni[i]. Every entry starts false, so nothing loads until the user ticks
	 * it.
	 */
	boolean[] scelte;
	MyTableModel model;
	JTable table;
	JButton tutteB, nessunaB, apriB, annullaB;
	JProgressBar progressBar;
	Timer timerProgresso;
	/** True while the chosen sessions are being loaded. */
	boolean caricamento = false;

	public OpenSessionDialog(MainFrame owner, File f, DanasParser dp) {
		super(owner, Language.string("Apri e scegli"), true);
		padre = owner;
		file = f;
		this.dp = dp;
		// The file's session list is read here, on the caller's thread, before the dialog is
		// shown.
		sessioni = dp.getSessionFromFile(f);
		scelte = new boolean[sessioni.size()];

		// Closing the window during the load works as the cancel button.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Sends the window close to annulla, so during the load it stops the parser instead of
		// closing.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				annulla();
			}
		});

		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		JLabel fileL = new JLabel(Language.string("File : ") + f.getName());
		fileL.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		pannelloPrincipale.add(fileL, BorderLayout.NORTH);

		model = new MyTableModel();
		table = new JTable(model);
		// Column 0 holds only the check box, so it is fixed at 25 px.
		table.getColumnModel().getColumn(0).setPreferredWidth(25);
		table.getColumnModel().getColumn(0).setMaxWidth(25);
		table.getColumnModel().getColumn(1).setPreferredWidth(60);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(520, 220));
		pannelloPrincipale.add(scrollPane, BorderLayout.CENTER);

		tutteB = new JButton(Language.string("Seleziona tutte"));
		tutteB.addActionListener(this);
		nessunaB = new JButton(Language.string("Deseleziona tutte"));
		nessunaB.addActionListener(this);
		apriB = new JButton(Language.string("Apri"));
		apriB.addActionListener(this);
		annullaB = new JButton(Language.string("Annulla"));
		annullaB.addActionListener(this);

		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setStringPainted(true);
		progressBar.setVisible(false);

		JPanel pannelloBottoni = new JPanel();
		pannelloBottoni.add(tutteB);
		pannelloBottoni.add(nessunaB);
		pannelloBottoni.add(apriB);
		pannelloBottoni.add(annullaB);
		JPanel pannelloSud = new JPanel(new BorderLayout());
		pannelloSud.add(progressBar, BorderLayout.NORTH);
		pannelloSud.add(pannelloBottoni, BorderLayout.SOUTH);
		pannelloSud.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pannelloPrincipale.add(pannelloSud, BorderLayout.SOUTH);

		// For a file with no sessions, Apri is disabled, leaving only Annulla and the window
		// close.
		if (sessioni.size() == 0) {
			apriB.setEnabled(false);
			fileL.setText(Language.string("Nessuna sessione nel file") + " " + f.getName());
		}
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(tutteB))
			selezionaTutte(true);
		if (e.getSource().equals(nessunaB))
			selezionaTutte(false);
		if (e.getSource().equals(apriB))
			caricaScelte();
		if (e.getSource().equals(annullaB))
			annulla();
	}

	private void selezionaTutte(boolean scelta) {
		for (int i = 0; i < scelte.length; i++)
			scelte[i] = scelta;
		// The ticks live in scelte, so every row is redrawn from it.
		model.fireTableDataChanged();
	}

	/**
	 * Loads the ticked sessions on a thread of its own, so that the dialog shows the progress,
	 * then closes the dialog.
	 */
	private void caricaScelte() {
		// A check box still being edited commits its value into scelte before the ticks are read.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		final Vector<Integer> posizioni = new Vector<Integer>();
		for (int i = 0; i < scelte.length; i++) {
			if (scelte[i])
				posizioni.add(sessioni.get(i).getFilePosition());
		}
		// With nothing ticked, a warning is shown and the dialog stays open.
		if (posizioni.size() == 0) {
			JOptionPane.showMessageDialog(this, Language.string("Nessuna sessione selezionata"), Language.string("Attenzione"),
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		caricamento = true;
		// Annulla stays enabled so the user can stop the load.
		table.setEnabled(false);
		tutteB.setEnabled(false);
		nessunaB.setEnabled(false);
		apriB.setEnabled(false);
		progressBar.setValue(0);
		progressBar.setVisible(true);
		// Every 200 ms on the event thread, the timer reads the opening percentage. The loading
		// thread itself updates no component.
		timerProgresso = new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				progressBar.setValue(DanasDataStructure.getInstance().getPercentualeApertura());
			}
		});
		timerProgresso.start();
		Thread caricaThread = new Thread() {
			public void run() {
				try {
					// finally stops the timer and closes the dialog even when the parser throws.
					// invokeLater does that work on the event thread, where Swing components are
					// handled.
					dp.FillDsFromFile(file, posizioni);
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							timerProgresso.stop();
							caricamento = false;
							// Disposing ends the modal setVisible in MainFrame, so its follow-up
							// runs only after the load.
							dispose();
						}
					});
				}
			}
		};
		caricaThread.start();
	}

	/**
	 * Before the load closes the dialog with nothing loaded; during the load stops the parser,
	 * and the sessions read completely stay loaded.
	 */
	private void annulla() {
		if (caricamento) {
			// Only sets the parser's static flag. The dialog stays open until the loading thread
			// ends and closes it, and disabling Annulla makes repeated clicks do nothing.
			DanasParserTask.terminate = true;
			annullaB.setEnabled(false);
		} else
			dispose();
	}

	private class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private String[] nomiColonne = { "", Language.string("Sessione"), Language.string("Pilota"), Language.string("Data"),
				Language.string("Tipo"), Language.string("Giri") };
		private SimpleDateFormat formatoData = new SimpleDateFormat("yyyy/MM/dd");

		public int getColumnCount() {
			return nomiColonne.length;
		}

		public int getRowCount() {
			return sessioni.size();
		}

		@Override
		public String getColumnName(int col) {
			return nomiColonne[col];
		}

		@Override
		public Class<?> getColumnClass(int c) {
			// Boolean gives column 0 a check box, and Integer gives columns 1, 4 and 5
			// right-aligned numbers.
			if (c == 0)
				return Boolean.class;
			if (c == 1 || c == 4 || c == 5)
				return Integer.class;
			return String.class;
		}

		public Object getValueAt(int row, int col) {
			DanasSession s = sessioni.get(row);
			switch (col) {
			case 0:
				return Boolean.valueOf(scelte[row]);
			case 1:
				return Integer.valueOf(s.getFilePosition());
			case 2:
				return s.getPilota();
			case 3:
				// A session with no date shows "---".
				return s.getDate() != null ? formatoData.format(s.getDate()) : "---";
			case 4:
				return Integer.valueOf(s.getTipo());
			default:
				// The laps of a session run from one IR beacon to the next.
				return Integer.valueOf(Math.max(0, s.getAllIRData().size() - 1));
			}
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the check box column can be edited, and only before loading starts.
			return col == 0 && !caricamento;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			if (col == 0) {
				// Writes the tick into scelte, which caricaScelte reads.
				scelte[row] = ((Boolean) value).booleanValue();
				fireTableCellUpdated(row, col);
			}
		}
	}
}
