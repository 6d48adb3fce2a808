package i2m.onLine;

public class convertiDasy6 {
}
