package i2m.DataStructure.danasDataStructure;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Reads the session files that DanasDataStructure.saveDataStructure and saveDataDefaultLap write
 * and adds their sessions to the data structure, numbered after the sessions already there.
 * One record a line:
 * <pre>
 * $TIPO,t1,t2,...,  $BEST,m:ss.mmm,  $DIST,km        (whole file, before the first session; skipped)
 * $NEW SESSION                                         (starts a session)
 * $PILOTA,pilot,
 * $TIPO,type,
 * settings line                                        (DanasSessionSettings.exportLineSettings)
 * $DATE,ddmmyy                                         (year - 2000)
 * $VIDEO,file name
 * $SESSION_COLOR,RRRGGGBBB
 * $NOTE,notes                                          ('#' stands for a line break)
 * $FORMULE,f0;f1;...;f9;
 * $GPS,telemetry,hhmmss.sss,latitude,longitude,speed,course,altitude     (one GPS fix)
 * $VALUE,time,front,rear,speed1,speed2,rpm,env temp,thermocouple temp[,optional fields]
 * $INTER,f,...                                         (interpolated points of the $VALUE before)
 * $MATH,m0,...,m9,                                     (math channels of the $VALUE before)
 * $CHECK,                                              (end of the value samples)
 * $IR,telemetry,                                       (one IR lap beacon)
 * </pre>
 * The GPS line is this program's own plain form of a fix: telemetry time in 1/100 s, GPS clock
 * time, latitude and longitude in 1/10000 of a minute (degrees = value / 600000), speed in
 * knots, course in degrees and altitude in metres, comma separated. The fix keeps the line as it
 * was read, and the save writes it back unchanged. The optional $VALUE fields are resolved as
 * DanasParserTask describes. The laps of a loaded session are made from its IR beacons.
 */
public class DanasParser {

	private DanasDataStructure ds;

	public DanasParser(DanasDataStructure ds) {
		this.ds = ds;
	}

	/**
	 * Loads every session of the file.
	 */
	public void FillDsFromFile(File f) {
		new DanasParserTask(ds, f, null, false).esegui();
	}

	/**
	 * Loads only the sessions at the given 1-based positions in the file, the positions that
	 * getSessionFromFile gives as getFilePosition.
	 */
	public void FillDsFromFile(File f, List<Integer> posizioni) {
		new DanasParserTask(ds, f, posizioni, false).esegui();
	}

	/**
	 * Lists the sessions of a file without loading them: one session each, holding only the file
	 * name, its position in the file (getFilePosition, also used as its ID), pilot, type, date,
	 * video, notes and IR beacons. The laps a session gets from its beacons are
	 * getAllIRData().size()-1.
	 */
	public Vector<DanasSession> getSessionFromFile(File f) {
		DanasParserTask task = new DanasParserTask(ds, f, null, true);
		task.esegui();
		return task.getSessioniLette();
	}
}
