package i2m.DataStructure.danasDataStructure;

import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.DataStructure.sessionViewer.SessionViewerGiri;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Background analysis behind the session and lap viewers. On request it computes, on its own
 * thread, the max/min/average tables of the sessions (DanasSession.aggiornaAnalisi), the global
 * table of the selected sessions in DanasDataStructure, or the tables of the laps, for the
 * channels that are not analysed yet, and then refreshes the viewer.
 */
public class DanasGenericDataAnalysys implements Runnable {

	/** How long stop waits for the running analysis to leave, in ms. */
	private static final long ATTESA_STOP = 5000;

	private Thread analizzatore = null;
	private volatile boolean fermato = false;
	private boolean richiestaSessioni = false;
	private boolean richiestaGiri = false;

	/**
	 * Analyses the sessions and refreshes the session viewer.
	 */
	public synchronized void forzaAggiornamentoSess() {
		richiestaSessioni = true;
		avvia();
	}

	/**
	 * Analyses the laps and refreshes the lap viewer.
	 */
	public synchronized void forzaAggiornamentoLap() {
		richiestaGiri = true;
		avvia();
	}

	/**
	 * Drops the pending requests and waits for a running analysis to leave; does nothing when no
	 * analysis runs.
	 */
	public void stop() {
		Thread t;
		synchronized (this) {
			richiestaSessioni = false;
			richiestaGiri = false;
			t = analizzatore;
			if (t == null)
				return;
			fermato = true;
		}
		if (t != Thread.currentThread()) {
			try {
				t.join(ATTESA_STOP);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void avvia() {
		fermato = false;
		if (analizzatore != null)
			return;
		analizzatore = new Thread(this, "DanasGenericDataAnalysys");
		analizzatore.setDaemon(true);
		analizzatore.start();
	}

	@Override
	public void run() {
		while (true) {
			boolean sessioni;
			boolean giri;
			synchronized (this) {
				sessioni = richiestaSessioni;
				giri = richiestaGiri;
				richiestaSessioni = false;
				richiestaGiri = false;
				if (fermato || (!sessioni && !giri)) {
					analizzatore = null;
					return;
				}
			}
			if (sessioni && analizzaSessioni())
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						SessionViewer.refreshAll();
					}
				});
			if (giri && analizzaGiri())
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						SessionViewerGiri.refreshAll();
					}
				});
		}
	}

	/**
	 * Brings the tables of the sessions up to date, then puts in DanasDataStructure the max of the
	 * maxima, the min of the minima and the mean of the averages of the selected sessions. Returns
	 * false when stopped.
	 */
	private boolean analizzaSessioni() {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		List<DanasSession> sessioni;
		synchronized (ds.getSessions()) {
			sessioni = new ArrayList<DanasSession>(ds.getSessions());
		}
		for (DanasSession s : sessioni) {
			if (fermato)
				return false;
			try {
				if (s.isAggiornamentoAnalisiRichiesto(true))
					s.aggiornaAnalisi();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		int n = ValueType.values().length;
		double[][] tabella = new double[n][3];
		int[] medie = new int[n];
		boolean primo = true;
		for (DanasSession s : sessioni) {
			if (!s.isSelected())
				continue;
			for (ValueType t : ValueType.values()) {
				int i = t.ordinal();
				double max = s.getMaxGenericData(t);
				double min = s.getMinGenericData(t);
				double avg = s.getAvgGenericData(t);
				if (primo || Double.isNaN(tabella[i][0]) || max > tabella[i][0])
					tabella[i][0] = max;
				if (primo || Double.isNaN(tabella[i][1]) || min < tabella[i][1])
					tabella[i][1] = min;
				if (!Double.isNaN(avg)) {
					tabella[i][2] += avg;
					medie[i]++;
				}
			}
			primo = false;
		}
		for (int i = 0; i < n; i++)
			if (medie[i] > 0)
				tabella[i][2] /= medie[i];
		if (fermato)
			return false;
		ds.setGenericValueAnalisys(tabella);
		return true;
	}

	/**
	 * Brings the tables of every lap up to date. Returns false when stopped.
	 */
	private boolean analizzaGiri() {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		List<DanasSession> sessioni;
		synchronized (ds.getSessions()) {
			sessioni = new ArrayList<DanasSession>(ds.getSessions());
		}
		for (DanasSession s : sessioni) {
			List<DanasLap> giri;
			synchronized (s.getLaps()) {
				giri = new ArrayList<DanasLap>(s.getLaps());
			}
			for (DanasLap l : giri) {
				if (fermato)
					return false;
				try {
					if (l.isAggiornamentoAnalisiRichiesto())
						l.aggiornaAnalisi();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
}
