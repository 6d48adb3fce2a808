package i2m;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Keeps the cursors of the map, the chart and the video in step: one shared instance holds the
 * cursor position and which of them are to follow it.
 * <p>
 * The position is the chart cursor's time in 1/100 s: from the session start in the sessions
 * view, from the lap start in the laps view. Each follower (Seguace) hears of a change made by
 * another on the event thread; the author of a change does not hear of it.
 */
public class SincronizzatoreMappaGraficoVideo {

	/**
	 * Who follows the cursor: the chart, the map, the video.
	 */
	public interface Seguace {
		void posizioneCambiata(double posizione, Object autore);
	}

	private double posizioneCursore = 0.0;
	private boolean aggiornaVideo = false;
	private boolean aggiornaPosizioneCursore = false;
	private boolean aggiornaMappaGrafico = true;
	private final CopyOnWriteArrayList<Seguace> seguaci = new CopyOnWriteArrayList<Seguace>();

	public void aggiungiSeguace(Seguace seguace) {
		seguaci.addIfAbsent(seguace);
	}

	public void rimuoviSeguace(Seguace seguace) {
		seguaci.remove(seguace);
	}

	public double getPosizioneCursore() {
		return posizioneCursore;
	}

	/**
	 * Only keeps the position; setAggiornaPosizioneCursore(true) hands it on.
	 */
	public void setPosizioneCursore(double posizione) {
		posizioneCursore = posizione;
	}

	/**
	 * Moves the cursor and tells every follower but its author.
	 */
	public void setPosizioneCursore(double posizione, Object autore) {
		posizioneCursore = posizione;
		avvisaSeguaci(autore);
	}

	/**
	 * true hands the current position on to every follower.
	 */
	public void setAggiornaPosizioneCursore(boolean aggiorna) {
		aggiornaPosizioneCursore = aggiorna;
		if (aggiorna)
			avvisaSeguaci(null);
	}

	public void setAggiornaVideo(boolean aggiorna) {
		aggiornaVideo = aggiorna;
	}

	/**
	 * true while the video follows the cursor.
	 */
	public boolean getAggiornaVideo() {
		return aggiornaVideo;
	}

	public void setAggiornaMappaGrafico(boolean aggiorna) {
		aggiornaMappaGrafico = aggiorna;
	}

	/**
	 * true while map and chart follow the video.
	 */
	public boolean getAggiornaMappaGrafico() {
		return aggiornaMappaGrafico;
	}

	private void avvisaSeguaci(Object autore) {
		final double posizione = posizioneCursore;
		for (final Seguace s : seguaci) {
			if (s == autore)
				continue;
			if (SwingUtilities.isEventDispatchThread())
				s.posizioneCambiata(posizione, autore);
			else
				SwingUtilities.invokeLater(() -> s.posizioneCambiata(posizione, autore));
		}
	}
}
