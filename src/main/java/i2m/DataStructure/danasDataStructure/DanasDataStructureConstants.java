package i2m.DataStructure.danasDataStructure;

/**
 * The enums shared by the data structure, the sessions and the views. ValueType is kept in this
 * order: the preferences store its ordinals and DanasSession finds a derivative by its offset.
 */
public class DanasDataStructureConstants {

	public enum ValueType {
		VEL_GPS, RPM, SPEED1, SPEED2,
		ANALOG1, ANALOG2, ANALOG3, ANALOG4, ANALOG5, ANALOG6, ANALOG7, ANALOG8,
		dVEL_GPS, dRPM, dSPEED1, dSPEED2,
		dANALOG1, dANALOG2, dANALOG3, dANALOG4, dANALOG5, dANALOG6, dANALOG7, dANALOG8,
		GEARS, R_GEARS, SIM1, SIM2,
		MULTI, MULTI2, MULTI3, MULTI4, MULTI5, MULTI6, MULTI7, MULTI8, MULTI9, MULTI10,
		ANGLE_GPS, ACC_LAT, ALTITUDE, DELAY, SLIP,
		EXT1, EXT2, dEXT1, dEXT2,
		MATH_1, MATH_2, MATH_3, MATH_4, MATH_5, MATH_6, MATH_7, MATH_8, MATH_9, MATH_10,
		HEART, EXT3, EXT4, dEXT3, dEXT4,
		P_ANT, T_ANT, P_POST, T_POST,
		DDS
	}

	public enum ChangeType {
		NEW_DATA, REMOVE_DATA, REMOVE_SESSION, NEW_SETTINGS, REFRESH_ALL, SET_GOAL, SET_REF_LAP, SET_REF_SESSION,
		SEL_SESSION, DESEL_SESSION, SEL_ALL_SESSION, DESEL_ALL_SESSION, SEL_ALL_LAP, DESEL_ALL_LAP, SESSION_COLOR
	}

	public enum DataType {
		GPS, VALUE
	}

	public enum SelectionFlag {
		ALL, SELECTED
	}

	public enum SpeedType {
		NOSPEED, SPEED1, SPEED2
	}

	public enum SpeedTypeGear {
		SPEED1, SPEED2
	}

	public enum BoundLap {
		NEAREST, NEXT, PREVIOUS
	}
}
