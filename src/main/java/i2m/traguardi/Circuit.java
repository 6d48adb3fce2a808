package i2m.traguardi;

public class Circuit {
}
