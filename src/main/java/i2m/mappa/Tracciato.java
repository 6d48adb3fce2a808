package i2m.mappa;

import java.awt.Color;

/**
 * The track of one session or lap for the map: one slot per GPS sample with latitude (x),
 * longitude (y), telemetry time and the value of the channel shown, the range of that channel,
 * the colour and the name.
 */
public class Tracciato {

	private double[] x;
	private double[] y;
	private double[] t;
	private float[] val;
	private float min;
	private float max;
	private Color colore;
	private boolean mono;
	private String nome;

	public Tracciato(double[] x, double[] y, double[] t, float[] val, float min, float max, Color colore, boolean mono, String nome) {
		this.x = x;
		this.y = y;
		this.t = t;
		this.val = val;
		this.min = min;
		this.max = max;
		this.colore = colore;
		this.mono = mono;
		this.nome = nome;
	}

	/** Raw latitudes, one per GPS fix. */
	public double[] getX() {
		return x;
	}

	/** Raw longitudes, one per GPS fix. */
	public double[] getY() {
		return y;
	}

	/** Telemetry times, one per GPS fix. */
	public double[] getT() {
		return t;
	}

	public float[] getVal() {
		return val;
	}

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}

	public Color getColore() {
		return colore;
	}

	public boolean isMono() {
		return mono;
	}

	/** "sid" for a session, "sid-lid" for a lap. */
	public String getNome() {
		return nome;
	}
}
