/*
 * Shows a read-only table with one column per loaded session plus one for the selected sessions
 * together; its rows hold session facts and the maximum, minimum and average of each analysed
 * channel. As in TableWindow, every instance joins a static list and refreshAll rebuilds all of
 * them once on the event thread for a burst of calls. Each instance also listens to its own data
 * structure: new settings clear analysed values, and with auto-refresh on a visible panel asks for
 * a new analysis. The protected methods let subclasses change what is cleared, requested and
 * drawn.
 */
package i2m.DataStructure.sessionViewer;

import i2m.Language;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.DataType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SelectionFlag;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.grafico.ContenitoreGrafico;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * Pannello "Session viewer" della finestra principale: le sessioni caricate.
 */
public class SessionViewer extends JPanel implements ChangeListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Per instance; while null, aggiorna shows an empty table.
	 */
	protected DanasDataStructure ds;

	// tutti i viewer creati (anche quelli dei giri), ridisegnati insieme da refreshAll
	private static final List<SessionViewer> viewer = new CopyOnWriteArrayList<SessionViewer>();
	private static final AtomicBoolean aggiornamentoInAttesa = new AtomicBoolean(false);

	/**
	 * The table is display only; every cell refuses editing.
	 */
	protected final DefaultTableModel modello = new DefaultTableModel() {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int r, int c) {
			return false;
		}
	};

	public SessionViewer() {
		super(new BorderLayout());
		JTable tabella = new JTable(modello);
		add(new JScrollPane(tabella), BorderLayout.CENTER);
		viewer.add(this);
	}

	public void setDataStructure(DanasDataStructure ds) {
		// The listener moves from the old data structure to the new one, so the old one no longer
		// causes rebuilds.
		if (this.ds != null)
			this.ds.removeChangeListener(this);
		this.ds = ds;
		if (ds != null)
			ds.addChangeListener(this);
		refreshAll();
	}

	/**
	 * Chiamato dalla struttura dati e da MainFrame a ogni cambio dei dati: ridisegna i valori già
	 * calcolati sul thread grafico, senza chiedere l'analisi.
	 */
	public static void refreshAll() {
		// Only the caller that sets the flag queues a rebuild; it is cleared before rebuilding so
		// later changes are not lost.
		if (aggiornamentoInAttesa.compareAndSet(false, true))
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					aggiornamentoInAttesa.set(false);
					for (SessionViewer v : viewer)
						v.aggiorna();
				}
			});
	}

	/**
	 * A ogni cambio dei dati ridisegna; con "Aggiorna Viewer in automatico" e il pannello in
	 * vista chiede di nuovo l'analisi. I nuovi settaggi invalidano i valori già analizzati.
	 */
	public void stateChanged(ChangeEvent e) {
		// Clearing comes before the request below, so a new analysis does not start from values
		// found with the old settings.
		if (ds.getChange() == ChangeType.NEW_SETTINGS)
			azzeraCanaliAnalizzati();
		// A hidden panel requests no analysis but is still redrawn by refreshAll.
		if (ds.getAggiornareViewerSempre() && isShowing())
			chiediAnalisi();
		refreshAll();
	}

	protected void azzeraCanaliAnalizzati() {
		ds.azzeraCanaliAnalizzatiGiriSessioni();
	}

	protected void chiediAnalisi() {
		ds.forzaAggiornamentoSessionViewer();
	}

	/**
	 * Una colonna per sessione e una per le sessioni selezionate; le righe sono i dati della
	 * sessione e massimo, minimo e media dei canali analizzati.
	 */
	protected void aggiorna() {
		Vector<String> colonne = new Vector<String>();
		Vector<Vector<String>> righe = new Vector<Vector<String>>();
		List<DanasSession> sessioni = ds == null ? new ArrayList<DanasSession>() : new ArrayList<DanasSession>(ds.getSessions());
		// Without sessions the table gets no columns and no rows.
		if (!sessioni.isEmpty()) {
			colonne.add("");
			for (DanasSession s : sessioni)
				colonne.add(s.getSessionName());
			colonne.add(Language.string("Sessioni selezionate"));
			String[] etichette = { "Pilota", "Data", "Ora GPS", "Giri", "Best", "Km", "% gas aperto" };
			for (int i = 0; i < etichette.length; i++) {
				Vector<String> riga = new Vector<String>();
				riga.add(Language.string(etichette[i]));
				for (DanasSession s : sessioni)
					riga.add(datoSessione(s, i));
				// The selected-sessions column stays blank on the session-fact rows.
				riga.add("");
				righe.add(riga);
			}
			// When no session is selected that column is blank on the channel rows too.
			boolean selezionate = ds.getNumberSelectedSessions() > 0;
			for (ValueType t : canali(ds))
				for (int k = 0; k < 3; k++) {
					Vector<String> riga = new Vector<String>();
					riga.add(nomeValore(t, k));
					for (DanasSession s : sessioni)
						riga.add(s.isCanaleAnalizzato(t) ? valore(k == 0 ? s.getMaxGenericData(t)
								: k == 1 ? s.getMinGenericData(t) : s.getAvgGenericData(t)) : "");
					riga.add(selezionate ? valore(k == 0 ? ds.getMaxGenericData(t)
							: k == 1 ? ds.getMinGenericData(t) : ds.getAvgGenericData(t)) : "");
					righe.add(riga);
				}
		}
		modello.setDataVector(righe, colonne);
	}

	private static String datoSessione(DanasSession s, int dato) {
		switch (dato) {
		case 0:
			return s.getPilota();
		case 1:
			return s.getDateString();
		case 2:
			// An empty start hour gives a blank cell instead of being parsed.
			if (s.getSessionStartHour().equals(""))
				return "";
			return MeasuresUtil.timeToHumanHours(MeasuresUtil.parseGPStime(s.getSessionStartHour())) + " - "
					+ MeasuresUtil.timeToHumanHours(MeasuresUtil.parseGPStime(s.getSessionEndHour()));
		case 3:
			return String.valueOf(s.getNumberOfLaps());
		case 4:
			DanasLap best = s.getBestLap(SelectionFlag.ALL);
			return best == null ? "" : MeasuresUtil.timeToHumanReadable(best.getDuration());
		case 5:
			return valore(s.getDistanceCovered(null, DataType.GPS) / 1000);
		default:
			// The open-throttle fraction times 100, as a percentage.
			return valore(s.getPercentualeGasAperto() * 100);
		}
	}

	/**
	 * I canali analizzati: ANALOG1 e quelli mostrati nelle info del grafico, come in
	 * DanasSession.aggiornaAnalisi.
	 */
	static List<ValueType> canali(DanasDataStructure ds) {
		List<ValueType> canali = new ArrayList<ValueType>();
		ContenitoreGrafico grafico = ds.getMainFrame() == null ? null : ds.getMainFrame().getContenitoreGrafico();
		for (ValueType t : ValueType.values()) {
			int posizione = MeasuresUtil.getPositionType(t);
			// ANALOG1 is always listed and SIM1 and SIM2 never; any other type needs a chart whose
			// position maps back to that type and is shown in the info, so without a main frame
			// only ANALOG1 remains.
			if (t == ValueType.ANALOG1 || (t != ValueType.SIM1 && t != ValueType.SIM2 && grafico != null
					&& MeasuresUtil.getValueType(posizione) == t && grafico.isChannelOnInfo(posizione)))
				canali.add(t);
		}
		return canali;
	}

	static String nomeValore(ValueType t, int k) {
		return MeasuresUtil.getNomeCanale(MeasuresUtil.getPositionType(t)) + " "
				+ Language.string(k == 0 ? "max" : k == 1 ? "min" : "media");
	}

	static String valore(double v) {
		// NaN, the value of a missing result, is shown blank; others get two decimals.
		return Double.isNaN(v) ? "" : MeasuresUtil.valueToHumanReadable(v, 2);
	}
}
