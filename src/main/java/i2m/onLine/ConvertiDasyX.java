package i2m.onLine;

public class ConvertiDasyX {
}
