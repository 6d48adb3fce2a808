package i2m.DataStructure.danasUtils;

/**
 * A gear ratio found in the data (engine revolutions over wheel pulses) with the number of
 * samples that showed it. Two instances are equal when their ratios are equal, whatever their
 * counts, so a ratio can be looked up in a list with indexOf.
 */
public class GearValueTime {

	public double value;
	public int time;

	/**
	 * A ratio seen once.
	 */
	public GearValueTime(double gear) {
		value = gear;
		time = 1;
	}

	/**
	 * Counts one more sample with this ratio.
	 */
	public void increase() {
		time++;
	}

	public double getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GearValueTime))
			return false;
		return ((GearValueTime) o).value == value;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value);
	}
}
