/*
 * Checks that the meter and degree conversions undo each other, and that moto 18 converts CAN
 * speed as moto 17 does.
 */
package i2m.DataStructure.danasUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MeasuresUtilTest {

	@Test
	void metriEGradiSonoInversi() {
		assertEquals(1.5, MeasuresUtil.metersToDegrees(MeasuresUtil.degreesToMeters(1.5)), 1e-12);
	}

	/** Moto 18 scales its CAN speed by 96 both ways, as moto 17 does. */
	@Test
	void velocitaCanDellaMoto18() {
		// A round trip at 100 must come back exact, so no step may round it away.
		assertEquals(100, MeasuresUtil.convertiCanToRealSpeed(MeasuresUtil.convertiRealToCanSpeed(100, 18), 18));
		assertEquals(MeasuresUtil.convertiValoreSpeedCan(9600, 1, 17), MeasuresUtil.convertiValoreSpeedCan(9600, 1, 18));
	}
}
