package i2m.onLine;

public class SerialConnection {
}
