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

	public double[] getX() {
		return x;
	}

	public double[] getT() {
		return t;
	}

	public double[] getVal() {
		return val;
	}

	public Color getColore() {
		return colore;
	}

	public String getNome() {
		return nome;
	}

	public double[] getP() {
		return p;
	}

	public boolean[] getUsa() {
		return usa;
	}

	public int size() {
		return (t == null) ? 0 : t.length;
	}

	/**
	 * Index of the sample nearest to pos on the time axis (spazio false) or the space axis
	 * (spazio true); -1 for an empty curve. The samples are in increasing order on both axes.
	 */
	public int indiceVicino(double pos, boolean spazio) {
		double[] a = spazio ? x : t;
		if (a == null || a.length == 0)
			return -1;
		int basso = sotto(a, pos), alto = Math.min(basso + 1, a.length - 1);
		return (Math.abs(a[basso] - pos) <= Math.abs(a[alto] - pos)) ? basso : alto;
	}

	/**
	 * Last index at or below pos (0 when pos is below the first sample, the one before the last
	 * when it is above every sample); a holds at least one sample.
	 */
	private static int sotto(double[] a, double pos) {
		int basso = 0, alto = a.length - 1;
		while (alto - basso > 1) {
			int m = (basso + alto) / 2;
			if (a[m] <= pos)
				basso = m;
			else
				alto = m;
		}
		return basso;
	}

	/**
	 * Distance at time tempo, interpolated between the two samples around it.
	 */
	public double spazioAlTempo(double tempo) {
		return interpola(t, x, tempo);
	}

	/**
	 * Time at distance spazio, interpolated between the two samples around it.
	 */
	public double tempoAlloSpazio(double spazio) {
		return interpola(x, t, spazio);
	}

	private static double interpola(double[] da, double[] a, double pos) {
		if (da == null || da.length == 0)
			return 0.0;
		if (pos <= da[0])
			return a[0];
		if (pos >= da[da.length - 1])
			return a[da.length - 1];
		int basso = sotto(da, pos), alto = basso + 1;
		double d = da[alto] - da[basso];
		if (d == 0)
			return a[basso];
		return a[basso] + (a[alto] - a[basso]) * (pos - da[basso]) / d;
	}
}
