package i2m;

public class ColorRenderer {
}
