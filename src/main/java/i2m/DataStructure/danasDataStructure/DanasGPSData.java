package i2m.DataStructure.danasDataStructure;

/**
 * One GPS fix of a session: telemetry time (1/100 s), GPS clock time, latitude and longitude in
 * 1/10000 of a minute (degrees = value / 600000), speed in knots and altitude, plus the values the
 * session computes later (distances, lean angle, lateral acceleration, delay against the reference
 * lap). The text line the fix was read from is kept, so that saving writes it back unchanged.
 */
public class DanasGPSData {

	private double telemetry_time = 0;
	private String gps_time = "";
	private double lat = 0;
	private double lon = 0;
	private double speed = 0;
	private double altitudine = 0;
	private String orig_gps_line = "";

	private double angle = 0;
	private double accLat = 0;
	private double distance = 0;
	private double distanceLap = 0;
	private double lapDelay = 0;

	public DanasGPSData() {
	}

	/**
	 * Used by the parser: the values read from the line, and the line itself.
	 */
	DanasGPSData(String linea, double telemetria, String oraGps, double latitudine, double longitudine,
			double velocita, double altezza) {
		orig_gps_line = linea;
		telemetry_time = telemetria;
		gps_time = oraGps;
		lat = latitudine;
		lon = longitudine;
		speed = velocita;
		altitudine = altezza;
	}

	public double getTelemetry_time() {
		return telemetry_time;
	}

	/**
	 * GPS clock time as written by the logger, hhmmss.sss.
	 */
	public String getGps_time() {
		return gps_time;
	}

	/**
	 * GPS clock time in 1/100 s since midnight, read from getGps_time (hhmmss with an optional
	 * fraction). A time that cannot be read gives 0.
	 */
	public int getCentesimiGps() {
		try {
			int ore = Integer.parseInt(gps_time.substring(0, 2));
			int minuti = Integer.parseInt(gps_time.substring(2, 4));
			int secondi = Integer.parseInt(gps_time.substring(4, 6));
			int centesimi = 0;
			if (gps_time.length() > 7) {
				String frazione = gps_time.substring(7);
				centesimi = (int) Math.round(Double.parseDouble("0." + frazione) * 100);
			}
			return (ore * 3600 + minuti * 60 + secondi) * 100 + centesimi;
		} catch (Exception e) {
			return 0;
		}
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	/**
	 * Speed in knots.
	 */
	public double getSpeed() {
		return speed;
	}

	public double getAltitudine() {
		return altitudine;
	}

	public String getOrig_gps_line() {
		return orig_gps_line;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angolo) {
		angle = angolo;
	}

	public double getAccLat() {
		return accLat;
	}

	public void setAccLat(double accelerazione) {
		accLat = accelerazione;
	}

	/**
	 * Distance from the start of the session, in metres.
	 */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distanza) {
		distance = distanza;
	}

	/**
	 * Distance from the start of the lap, in metres.
	 */
	public double getDistanceLap() {
		return distanceLap;
	}

	public void setDistanceLap(double distanza) {
		distanceLap = distanza;
	}

	public double getLapDelay() {
		return lapDelay;
	}
}
