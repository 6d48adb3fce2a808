package i2m.DataStructure.danasDataStructure;

/**
 * One infrared lap beacon of a session: the telemetry time (1/100 s) at which the bike passed
 * the beacon. Lap i of the session runs from beacon i-1 to beacon i.
 */
public class DanasIRData {

	private double telemetry;

	/**
	 * Used by the parser for each $IR record.
	 */
	DanasIRData(double tempo) {
		telemetry = tempo;
	}

	public double getTelemetry() {
		return telemetry;
	}
}
