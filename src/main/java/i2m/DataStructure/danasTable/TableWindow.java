/*
 * Shows the loaded sessions and all their laps in two stacked tables, with a footer giving the
 * best, ideal and average lap time; every panel reads one static data structure. Each panel adds
 * itself to a static list. setDataStructure attaches a single static listener, and refreshAll,
 * callable from any thread, queues one rebuild of every panel on the event thread. Ticks in the
 * tables and the next, prev and best commands write the selection back through selezionaGiro,
 * which also moves the reference lap when the single-lap default is on.
 */
package i2m.DataStructure.danasTable;

import i2m.ColorRenderer;
import i2m.Language;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.DataType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SelectionFlag;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasUtils.MeasuresUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Pannello della tabella dei tempi di sessioni e giri, contenuto della finestra "Tabella" di
 * MainFrame. Tutte le tabelle usano la stessa struttura dati.
 */
public class TableWindow extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every panel and null until setDataStructure; the methods that can run without data
	 * check it first.
	 */
	private static DanasDataStructure ds;

	// tutte le tabelle create, ricostruite insieme da refreshAll
	private static final List<TableWindow> tabelle = new CopyOnWriteArrayList<TableWindow>();
	/**
	 * True from when a rebuild is queued until it starts, so refreshAll calls in between queue
	 * nothing more.
	 */
	private static final AtomicBoolean aggiornamentoInAttesa = new AtomicBoolean(false);
	/**
	 * One instance for all panels, so setDataStructure can remove from the old data structure
	 * exactly the listener it added.
	 */
	private static final ChangeListener ascoltatore = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			refreshAll();
		}
	};
	/**
	 * Background of the best lap time cell and of the best cell of each sector.
	 */
	private static final Color COLORE_MIGLIORE = new Color(190, 240, 190);

	private final ModelloSessioni modelloSessioni = new ModelloSessioni();
	private final ModelloGiri modelloGiri = new ModelloGiri();
	private final JTable tabellaSessioni = new JTable(modelloSessioni);
	private final JTable tabellaGiri = new JTable(modelloGiri);
	private final JLabel etichettaBest = new JLabel();
	private final JLabel etichettaIdeale = new JLabel();
	private final JLabel etichettaMedia = new JLabel();

	public TableWindow() {
		super(new BorderLayout());
		JSplitPane divisore = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tabellaSessioni),
				new JScrollPane(tabellaGiri));
		// Sessions go above and laps below; a weight of 0.3 gives the session table 30% of any
		// extra height.
		divisore.setResizeWeight(0.3);
		add(divisore, BorderLayout.CENTER);
		JPanel piede = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 2));
		piede.add(etichettaBest);
		piede.add(etichettaIdeale);
		piede.add(etichettaMedia);
		add(piede, BorderLayout.SOUTH);

		// i tasti premuti nelle tabelle arrivano a chi ascolta la TableWindow
		KeyListener inoltro = new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// getKeyListeners resolves to the enclosing panel, not to a table, so keys typed
				// with a table focused reach the panel's listeners without coming back to this
				// forwarder.
				for (KeyListener l : getKeyListeners())
					l.keyPressed(e);
			}

			public void keyReleased(KeyEvent e) {
				for (KeyListener l : getKeyListeners())
					l.keyReleased(e);
			}

			public void keyTyped(KeyEvent e) {
				for (KeyListener l : getKeyListeners())
					l.keyTyped(e);
			}
		};
		tabellaSessioni.addKeyListener(inoltro);
		tabellaGiri.addKeyListener(inoltro);
		// The popup is checked on both press and release because platforms raise the popup trigger
		// on different ones; mostraMenu ignores the other events.
		tabellaGiri.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				mostraMenu(e);
			}

			public void mouseReleased(MouseEvent e) {
				mostraMenu(e);
			}
		});
		impostaRenderer();
		// Listed before the first fill, so later refreshAll calls reach this panel; aggiorna then
		// fills it from whatever data structure is current, even null.
		tabelle.add(this);
		aggiorna();
	}

	public static void setDataStructure(DanasDataStructure dataStructure) {
		if (ds != null)
			ds.removeChangeListener(ascoltatore);
		ds = dataStructure;
		if (ds != null)
			ds.addChangeListener(ascoltatore);
		// All panels are rebuilt, not just this one, since they share the data structure.
		refreshAll();
	}

	/**
	 * Chiamato dalla struttura dati e da MainFrame a ogni cambio dei dati, anche fuori dal thread
	 * grafico: le tabelle sono ricostruite sul thread grafico, una volta per più richieste vicine.
	 */
	public static void refreshAll() {
		// Only the caller that turns the flag from false to true queues a runnable: five changes
		// before the event thread runs give one rebuild.
		if (aggiornamentoInAttesa.compareAndSet(false, true))
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Cleared before rebuilding, so a change arriving during the rebuild queues a
					// new one instead of being lost.
					aggiornamentoInAttesa.set(false);
					for (TableWindow t : tabelle)
						t.aggiorna();
				}
			});
	}

	public void nextPremuto() {
		passaAlGiro(1);
	}

	public void prevPremuto() {
		passaAlGiro(-1);
	}

	/**
	 * Il giro più veloce delle sessioni selezionate diventa l'unico giro selezionato.
	 */
	public void bestPremuto() {
		if (ds == null)
			return;
		DanasLap migliore = null;
		for (DanasSession s : ds.getSessions()) {
			// Only selected sessions count; the strict comparison below keeps the earlier
			// session's lap on equal durations.
			DanasLap l = s.isSelected() ? s.getBestLap(SelectionFlag.ALL) : null;
			if (l != null && (migliore == null || l.getDuration() < migliore.getDuration()))
				migliore = l;
		}
		if (migliore != null)
			selezionaSolo(migliore);
	}

	// il giro dopo (verso 1) o prima (verso -1) del primo selezionato, nella sua sessione
	private void passaAlGiro(int verso) {
		if (ds == null)
			return;
		// The neighbour is looked up by lap number in the first selected lap's own session; when
		// getLap gives null, at either end, the selection is left as it is.
		DanasLap attuale = ds.getfirstLapSelected();
		DanasLap nuovo = null;
		if (attuale != null)
			nuovo = attuale.getSession().getLap(attuale.getLapID() + verso);
		else if (verso > 0 && ds.getfirstSessionSelected() != null)
			nuovo = ds.getfirstSessionSelected().getLap(1);
		if (nuovo != null)
			selezionaSolo(nuovo);
	}

	private static void selezionaSolo(DanasLap giro) {
		// Laps are cleared only in selected sessions, and before selezionaGiro so that it counts
		// the selection after clearing.
		for (DanasSession s : ds.getSessions())
			if (s.isSelected())
				for (DanasLap l : s.getLaps())
					l.setSelected2(false);
		selezionaGiro(giro, true);
	}

	/**
	 * Seleziona o deseleziona il giro. Con "giro singolo come default" attivo, il giro selezionato
	 * quando nessuno lo è, o l'unico rimasto dopo una deselezione, diventa il giro di riferimento,
	 * come fanno select/deselect per la sessione.
	 */
	static void selezionaGiro(DanasLap giro, boolean selezionato) {
		// Counted before setSelected, so it tells whether this is the first lap being selected.
		boolean nessuno = ds.getNumberSelectedLaps() == 0;
		giro.setSelected(selezionato);
		if (!ds.getSingoloDefault())
			return;
		if (selezionato && nessuno)
			impostaRiferimento(giro);
		else if (!selezionato && ds.getNumberSelectedLaps() == 1 && !ds.getConfrontaDefault())
			impostaRiferimento(ds.getfirstLapSelected());
	}

	private static void impostaRiferimento(DanasLap giro) {
		// Every reference change made in this class is followed by recalculating the laps' covered
		// distances.
		ds.setDefaultLap(giro);
		ds.calcolaSpaziPercorsiLap();
	}

	private void mostraMenu(MouseEvent e) {
		if (!e.isPopupTrigger() || ds == null)
			return;
		int riga = tabellaGiri.rowAtPoint(e.getPoint());
		// rowAtPoint gives -1 below the last row; otherwise the row is selected so the menu
		// visibly refers to it.
		if (riga < 0)
			return;
		tabellaGiri.setRowSelectionInterval(riga, riga);
		// No row sorter is set on this table, so the view row is also the index in the model's
		// list.
		final DanasLap giro = modelloGiri.giri.get(riga);
		JPopupMenu menu = new JPopupMenu();
		voce(menu, "Imposta come giro di riferimento", () -> impostaRiferimento(giro));
		menu.addSeparator();
		voce(menu, "Seleziona tutti i giri", () -> ds.selectAllLaps());
		voce(menu, "Deseleziona tutti i giri", () -> ds.deselectAllLaps());
		voce(menu, "Seleziona tutte le sessioni", () -> ds.selectAllSessions());
		voce(menu, "Deseleziona tutte le sessioni", () -> ds.deselectAllSessions());
		menu.addSeparator();
		// The video item is disabled unless a main frame exists and video compare is active.
		voce(menu, "Usa per video confronto", () -> ds.setVideoCompareLap(giro))
				.setEnabled(ds.getMainFrame() != null && ds.getMainFrame().isVideoCompareActive());
		menu.show(tabellaGiri, e.getX(), e.getY());
	}

	private static JMenuItem voce(JPopupMenu menu, String testo, Runnable azione) {
		// The Italian label is the key passed to Language.string for the shown text.
		JMenuItem voce = new JMenuItem(Language.string(testo));
		voce.addActionListener(e -> azione.run());
		menu.add(voce);
		return voce;
	}

	private void impostaRenderer() {
		tabellaSessioni.setDefaultRenderer(Color.class, new ColorRenderer(true));
		tabellaGiri.setDefaultRenderer(Color.class, new ColorRenderer(true));
		// il giro migliore e il migliore di ogni settore sono in grassetto su verde
		tabellaGiri.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent(JTable t, Object v, boolean sel, boolean fuoco, int r, int c) {
				super.getTableCellRendererComponent(t, v, sel, fuoco, r, c);
				// isMigliore works on model indices, so the view indices are converted.
				boolean migliore = modelloGiri.isMigliore(t.convertRowIndexToModel(r), t.convertColumnIndexToModel(c));
				// The renderer component is reused for every cell, so the plain font must be set
				// back explicitly.
				setFont(migliore ? getFont().deriveFont(Font.BOLD) : getFont().deriveFont(Font.PLAIN));
				// The background is left alone on selected cells so the selection colour still
				// shows.
				if (!sel)
					setBackground(migliore ? COLORE_MIGLIORE : t.getBackground());
				return this;
			}
		});
	}

	private void aggiorna() {
		modelloSessioni.aggiorna();
		modelloGiri.aggiorna();
		// selezione e riferimento in colonne strette
		for (int c = 0; c < 2; c++) {
			tabellaSessioni.getColumnModel().getColumn(c).setPreferredWidth(30);
			tabellaGiri.getColumnModel().getColumn(c).setPreferredWidth(30);
		}
		DanasLap best = ds == null ? null : ds.getBestLap(SelectionFlag.ALL);
		etichettaBest.setText(Language.string("Best") + ": " + (best == null ? "" : tempo(best.getDuration())));
		// The ideal time is shown only when a best lap exists, which also means ds is set; times
		// are rounded to whole milliseconds for tempo.
		etichettaIdeale.setText(Language.string("Ideale") + ": "
				+ (best == null ? "" : tempo(Math.round(ds.getIdealTime(SelectionFlag.ALL)))));
		// The average covers only selected laps; NaN leaves the field blank.
		double media = ds == null ? Double.NaN : ds.getAvgLap(SelectionFlag.SELECTED);
		etichettaMedia.setText(Language.string("Media") + ": " + (Double.isNaN(media) ? "" : tempo(Math.round(media))));
	}

	private static String tempo(long millisecondi) {
		return MeasuresUtil.timeToHumanReadable(millisecondi);
	}

	private static String[] intestazioni(String... testi) {
		// The varargs array is new on each call, so translating it in place changes no caller's
		// data.
		for (int i = 0; i < testi.length; i++)
			testi[i] = Language.string(testi[i]);
		return testi;
	}

	/**
	 * Una riga per sessione: selezione, riferimento, colore, nome, pilota, data, giri, best, km.
	 */
	private class ModelloSessioni extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final String[] colonne = intestazioni("Sel.", "Rif.", "Colore", "Sessione", "Pilota", "Data", "Giri",
				"Best", "Km");
		List<DanasSession> sessioni = new ArrayList<DanasSession>();

		void aggiorna() {
			// A copy, so rows stay fixed until the next aggiorna even if the session list changes.
			sessioni = ds == null ? new ArrayList<DanasSession>() : new ArrayList<DanasSession>(ds.getSessions());
			fireTableDataChanged();
		}

		public int getRowCount() {
			return sessioni.size();
		}

		public int getColumnCount() {
			return colonne.length;
		}

		public String getColumnName(int c) {
			return colonne[c];
		}

		public Class<?> getColumnClass(int c) {
			// Boolean gives a check box and Color uses the ColorRenderer set in impostaRenderer.
			return c == 0 ? Boolean.class : c == 2 ? Color.class : String.class;
		}

		public boolean isCellEditable(int r, int c) {
			return c == 0;
		}

		public Object getValueAt(int r, int c) {
			DanasSession s = sessioni.get(r);
			switch (c) {
			case 0:
				return s.isSelected();
			case 1:
				// A dot marks the reference session.
				return s == ds.getDefaultSession() ? "\u25CF" : "";
			case 2:
				return s.getColor();
			case 3:
				return s.getSessionName();
			case 4:
				return s.getPilota();
			case 5:
				return s.getDateString();
			case 6:
				return String.valueOf(s.getNumberOfLaps());
			case 7:
				DanasLap best = s.getBestLap(SelectionFlag.ALL);
				return best == null ? "" : tempo(best.getDuration());
			default:
				// Covered GPS distance divided by 1000, shown as km with two decimals.
				return MeasuresUtil.valueToHumanReadable(s.getDistanceCovered(null, DataType.GPS) / 1000, 2);
			}
		}

		public void setValueAt(Object v, int r, int c) {
			// A tick selects the session and an untick deselects it.
			if (Boolean.TRUE.equals(v))
				sessioni.get(r).select();
			else
				sessioni.get(r).deselect();
		}
	}

	/**
	 * I giri, sessione per sessione: selezione, riferimento e video confronto, colore, sessione,
	 * numero, tempo, un tempo per settore, offset in secondi.
	 */
	private class ModelloGiri extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		/**
		 * Columns 0 to 5 are fixed, sectors follow, then the offset: with 3 sectors, S1 to S3 are
		 * columns 6 to 8, the offset is 9 and the count is 10.
		 */
		private static final int PRIMO_SETTORE = 6;
		List<DanasLap> giri = new ArrayList<DanasLap>();
		private int settori = 0;
		private DanasLap migliore;
		private DanasLap[] miglioriSettori = new DanasLap[0];

		void aggiorna() {
			List<DanasLap> nuovi = new ArrayList<DanasLap>();
			int nuoviSettori = 0;
			if (ds != null)
				for (DanasSession s : ds.getSessions())
					for (DanasLap l : s.getLaps()) {
						nuovi.add(l);
						// The sector columns follow the lap with the most splits; a lap lacking a
						// sector shows blank where getSplitTime gives Double.MAX_VALUE.
						nuoviSettori = Math.max(nuoviSettori, l.getNSplit());
					}
			giri = nuovi;
			migliore = ds == null ? null : ds.getBestLap(SelectionFlag.ALL);
			// Index 0 stays unused so a sector number indexes the array directly.
			miglioriSettori = new DanasLap[nuoviSettori + 1];
			for (int i = 1; i <= nuoviSettori; i++)
				miglioriSettori[i] = ds.getBestLapSplit(i, SelectionFlag.ALL);
			// The structure is rebuilt only when the sector count changes, since that recreates
			// the columns; otherwise only the cells are refreshed.
			if (nuoviSettori != settori) {
				settori = nuoviSettori;
				fireTableStructureChanged();
			} else
				fireTableDataChanged();
		}

		boolean isMigliore(int r, int c) {
			DanasLap l = giri.get(r);
			if (c == PRIMO_SETTORE - 1)
				return l == migliore;
			// Column 7 gives sector 2; columns 0 to 4 give zero or less and the offset column
			// gives settori+1, so both are rejected.
			int settore = c - PRIMO_SETTORE + 1;
			return settore >= 1 && settore <= settori && l == miglioriSettori[settore]
					&& l.getSplitTime(settore) != Double.MAX_VALUE;
		}

		public int getRowCount() {
			return giri.size();
		}

		public int getColumnCount() {
			return PRIMO_SETTORE + settori + 1;
		}

		public String getColumnName(int c) {
			if (c >= PRIMO_SETTORE && c < PRIMO_SETTORE + settori)
				return "S" + (c - PRIMO_SETTORE + 1);
			if (c == PRIMO_SETTORE + settori)
				return Language.string("Offset s");
			return Language.string(new String[] { "Sel.", "Rif.", "Colore", "Sessione", "Giro", "Tempo" }[c]);
		}

		public Class<?> getColumnClass(int c) {
			return c == 0 ? Boolean.class : c == 2 ? Color.class : String.class;
		}

		public boolean isCellEditable(int r, int c) {
			return c == 0;
		}

		public Object getValueAt(int r, int c) {
			DanasLap l = giri.get(r);
			switch (c) {
			case 0:
				return l.getSelected();
			case 1:
				// A dot marks the reference lap and a triangle the video-compare lap; one lap can
				// show both.
				return (l == ds.getDefaultLap() ? "\u25CF" : "") + (l == ds.getVideoCompareLap() ? "\u25B6" : "");
			case 2:
				return l.getColor();
			case 3:
				return l.getSession().getSessionName();
			case 4:
				return String.valueOf(l.getLapID());
			case 5:
				return tempo(l.getDuration());
			default:
				if (c == PRIMO_SETTORE + settori)
					return MeasuresUtil.valueToHumanReadable(l.getOffsetTempo() / 100, 2);
				double settore = l.getSplitTime(c - PRIMO_SETTORE + 1);
				// Splits are multiplied by 10 to give milliseconds: 1234 becomes 12340 ms.
				return settore == Double.MAX_VALUE ? "" : tempo(Math.round(settore * 10));
			}
		}

		public void setValueAt(Object v, int r, int c) {
			// Goes through selezionaGiro so the reference-lap rule applies to ticks too.
			selezionaGiro(giri.get(r), Boolean.TRUE.equals(v));
		}
	}
}
