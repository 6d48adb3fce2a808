package i2m.grafico;

import java.awt.Color;

/**
 * One curve of the time/space chart: for each sample the space x, the time t, the value val,
 * the point p and whether the sample is used, plus the curve's colour and name.
 */
public class Curva {

	private double[] x;
	private double[] t;
	private double[] val;
	private Color colore;
	private String nome;
	private double[] p;
	private boolean[] usa;

	public Curva(double[] x, double[] t, double[] val, Color colore, String nome, double[] p, boolean[] usa) {
		this.x = x;
		this.t = t;
		this.val = val;
		this.colore = colore;
		this.nome = nome;
		this.p = p;
		this.usa = usa;
	}
}
