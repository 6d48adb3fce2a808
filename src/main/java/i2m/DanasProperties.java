package i2m;

public class DanasProperties {
}
