package i2m;

/**
 * Keeps the cursors of the map, the chart and the video in step: one shared instance holds the
 * cursor position and which of them are to follow it.
 */
public class SincronizzatoreMappaGraficoVideo {

	private double posizioneCursore = 0.0;
	private boolean aggiornaVideo = false;
	private boolean aggiornaPosizioneCursore = false;
	private boolean aggiornaMappaGrafico = true;

	public double getPosizioneCursore() {
		return posizioneCursore;
	}

	public void setPosizioneCursore(double posizione) {
		posizioneCursore = posizione;
	}

	public void setAggiornaPosizioneCursore(boolean aggiorna) {
		aggiornaPosizioneCursore = aggiorna;
	}

	public void setAggiornaVideo(boolean aggiorna) {
		aggiornaVideo = aggiorna;
	}

	/**
	 * Spelled as its callers spell it.
	 */
	public void setAggionrnaMappaGrafico(boolean aggiorna) {
		aggiornaMappaGrafico = aggiorna;
	}
}
