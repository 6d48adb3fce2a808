package i2m.grafico;

import java.awt.Color;

/**
 * One histogram: the range from minimo to massimo, the share of samples in each bin and the
 * colour.
 */
public class CurvaIstogramma {

	private double minimo;
	private double massimo;
	private double[] valori;
	private Color colore;

	public CurvaIstogramma(double minimo, double massimo, double[] valori, Color colore) {
		this.minimo = minimo;
		this.massimo = massimo;
		this.valori = valori;
		this.colore = colore;
	}

	public void setColore(Color colore) {
		this.colore = colore;
	}

	public double getMinimo() {
		return minimo;
	}

	public double getMassimo() {
		return massimo;
	}

	public double[] getValori() {
		return valori;
	}

	public Color getColore() {
		return colore;
	}
}
