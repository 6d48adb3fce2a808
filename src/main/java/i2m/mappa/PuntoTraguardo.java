package i2m.mappa;

/**
 * A finish line or split point of the map: its map coordinates (x as given by
 * {@link Mappa2D#convertiX(double, double)}, y the raw latitude) and its direction in degrees,
 * -1 when not set.
 */
public class PuntoTraguardo {

	private double x;
	private double y;
	private long verso;

	public PuntoTraguardo(double x, double y, long verso) {
		this.x = x;
		this.y = y;
		this.verso = verso;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/** Moves the point when the map's reference latitude changes. */
	void scalaX(double k) {
		x *= k;
	}

	public long getVerso() {
		return verso;
	}

	public void setVerso(long verso) {
		this.verso = verso;
	}
}
