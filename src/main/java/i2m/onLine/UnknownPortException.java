package i2m.onLine;

public class UnknownPortException extends Exception {
}
