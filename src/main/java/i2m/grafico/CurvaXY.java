package i2m.grafico;

import java.awt.Color;

/**
 * One curve of the XY chart: the values x and y, the colouring values z, the colour, the name and
 * the reduction factor.
 */
public class CurvaXY {

	private double[] x;
	private double[] y;
	private double[] z;
	private Color colore;
	private String nome;
	private int riduzione;

	public CurvaXY(double[] x, double[] y, double[] z, Color colore, String nome, int riduzione) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.colore = colore;
		this.nome = nome;
		this.riduzione = riduzione;
	}

	public double[] getX() {
		return x;
	}

	public double[] getY() {
		return y;
	}

	public double[] getZ() {
		return z;
	}

	public Color getColore() {
		return colore;
	}

	public String getNome() {
		return nome;
	}

	public int getRiduzione() {
		return riduzione;
	}
}
