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
}
