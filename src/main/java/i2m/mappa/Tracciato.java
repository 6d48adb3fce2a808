package i2m.mappa;

public class Tracciato {
}
