package i2m.DataStructure.danasDataStructure;

/**
 * One value sample of a session: telemetry time (1/100 s) and the raw logger readings (rpm and
 * wheel-speed periods, analog channels, temperatures, heart rate, the packed multi and TPMS words
 * channel*65535+raw), plus what the session computes later (math channels, distances, the
 * interpolated suspension points, table position). Analogs 3 and 4 are the front and rear
 * readings, the two fixed fields of the saved $VALUE record. An absent channel reads NaN.
 */
public class DanasValueData {

	private double telemetryTime = 0;
	private double front = Double.NaN;
	private double rear = Double.NaN;
	private double speed1 = 0;
	private double speed2 = 0;
	private double rpm = 0;
	private double env_temp = 0;
	private double thermocouple_temp = 0;

	/** Analogs 1..13 at indices 1..13; 3 and 4 are kept in front and rear. */
	private double[] analogs = new double[14];
	private double battito = Double.NaN;
	private double canaleMultiTpms = Double.NaN;

	private double[] math = new double[10];

	private double[] analog2Interpolati = null;
	private double[] analog3Interpolati = null;
	private double[] dAnalog2Interpolati = null;
	private double[] dAnalog3Interpolati = null;

	private double distance = 0;
	private double distanceLap = 0;
	private int posizioneTabella = 0;
	private boolean usaInStechio = true;

	public DanasValueData() {
		for (int i = 0; i < analogs.length; i++)
			analogs[i] = Double.NaN;
	}

	/**
	 * Used by the parser: the fixed fields of a $VALUE record. The optional channels stay NaN
	 * until set.
	 */
	DanasValueData(double tempo, double anteriore, double posteriore, double velocita1, double velocita2,
			double giri, double temperaturaAmbiente, double temperaturaTermocoppia) {
		this();
		telemetryTime = tempo;
		front = anteriore;
		rear = posteriore;
		speed1 = velocita1;
		speed2 = velocita2;
		rpm = giri;
		env_temp = temperaturaAmbiente;
		thermocouple_temp = temperaturaTermocoppia;
	}

	public double getTelemetryTime() {
		return telemetryTime;
	}

	public double getFront() {
		return front;
	}

	public double getRear() {
		return rear;
	}

	public double getSpeed1() {
		return speed1;
	}

	public double getSpeed2() {
		return speed2;
	}

	public double getRPM() {
		return rpm;
	}

	public double getEnv_temp() {
		return env_temp;
	}

	public double getThermocouple_temp() {
		return thermocouple_temp;
	}

	/**
	 * Analog channel k, 1..13: 1..8 the analogs (3 and 4 the front and rear readings), 9 the
	 * packed multi word, 10..13 EXT1..EXT4. NaN when absent.
	 */
	public double getAnalogs(int k) {
		if (k == 3)
			return front;
		if (k == 4)
			return rear;
		return analogs[k];
	}

	void setAnalogs(double valore, int k) {
		if (k == 3)
			front = valore;
		else if (k == 4)
			rear = valore;
		else
			analogs[k] = valore;
	}

	public double getBattito() {
		return battito;
	}

	void setBattito(double valore) {
		battito = valore;
	}

	public double getCanaleMultiTpms() {
		return canaleMultiTpms;
	}

	void setCanaleMultiTpms(double valore) {
		canaleMultiTpms = valore;
	}

	public double getMath(int index) {
		return math[index];
	}

	public void setMath(double valore, int index) {
		math[index] = valore;
	}

	/**
	 * Interpolated points 1..f-1 after this sample of analog 2 or 3.
	 */
	public double[] getAnalogInterpolati(int analog) {
		if (analog == 2)
			return analog2Interpolati;
		return analog3Interpolati;
	}

	/**
	 * Stores a copy, so the caller may reuse its array for the next sample.
	 */
	public void setAnalogInterpolati(double[] valori, int analog) {
		double[] copia = valori == null ? null : valori.clone();
		if (analog == 2)
			analog2Interpolati = copia;
		else
			analog3Interpolati = copia;
	}

	/**
	 * Derivative at points 0..f-1 of analog 2 or 3.
	 */
	public double[] getdAnalogInterpolati(int analog) {
		if (analog == 2)
			return dAnalog2Interpolati;
		return dAnalog3Interpolati;
	}

	/**
	 * Stores a copy, so the caller may reuse its array for the next sample.
	 */
	public void setdAnalogInterpolati(double[] valori, int analog) {
		double[] copia = valori == null ? null : valori.clone();
		if (analog == 2)
			dAnalog2Interpolati = copia;
		else
			dAnalog3Interpolati = copia;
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

	public int getPosizioneTabella() {
		return posizioneTabella;
	}

	public void setPosizioneTabella(int posizione) {
		posizioneTabella = posizione;
	}

	public boolean getUsaInStechio() {
		return usaInStechio;
	}

	public void setUsaInStechio(boolean usa) {
		usaInStechio = usa;
	}
}
