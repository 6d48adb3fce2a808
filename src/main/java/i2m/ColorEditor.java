package i2m;

public class ColorEditor {
}
