/*
 * Fills the inherited table model of the lap viewer with one row per lap of every loaded session:
 * session name, lap number, lap time, then three cells per analysed channel. Clearing the analysed
 * channels and asking for a new analysis are passed on to the inherited data structure ds.
 */
package i2m.DataStructure.sessionViewer;

import i2m.Language;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasUtils.MeasuresUtil;

import java.util.List;
import java.util.Vector;

/**
 * Pannello "Laps Analisys" della finestra principale: i giri delle sessioni caricate. Ridisegnato
 * da refreshAll insieme al Session viewer.
 */
public class SessionViewerGiri extends SessionViewer {
	private static final long serialVersionUID = 1L;

	public SessionViewerGiri() {
		super();
	}

	protected void azzeraCanaliAnalizzati() {
		ds.azzeraCanaliAnalizzatiGiri();
	}

	protected void chiediAnalisi() {
		ds.forzaAggiornamentoLapViewer();
	}

	/**
	 * Una riga per giro: sessione, giro, tempo, poi massimo, minimo e media dei canali analizzati.
	 */
	protected void aggiorna() {
		Vector<String> colonne = new Vector<String>();
		Vector<Vector<String>> righe = new Vector<Vector<String>>();
		// Without a data structure or without sessions, both vectors stay empty, so the table is
		// cleared.
		if (ds != null && ds.getNSessions() > 0) {
			List<ValueType> canali = canali(ds);
			colonne.add(Language.string("Sessione"));
			colonne.add(Language.string("Giro"));
			colonne.add(Language.string("Tempo"));
			// Three headers per channel, in the same order as the max, min and average cells each
			// row adds below; with 2 channels there are 3 + 6 = 9 columns.
			for (ValueType t : canali)
				for (int k = 0; k < 3; k++)
					colonne.add(nomeValore(t, k));
			for (DanasSession s : ds.getSessions())
				for (DanasLap l : s.getLaps()) {
					Vector<String> riga = new Vector<String>();
					riga.add(s.getSessionName());
					riga.add(String.valueOf(l.getLapID()));
					riga.add(MeasuresUtil.timeToHumanReadable(l.getDuration()));
					for (ValueType t : canali) {
						riga.add(valore(l.getMaxGenericData(t)));
						riga.add(valore(l.getMinGenericData(t)));
						riga.add(valore(l.getAvgGenericData(t)));
					}
					righe.add(riga);
				}
		}
		modello.setDataVector(righe, colonne);
	}
}
