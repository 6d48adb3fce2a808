package i2m;

public class Language {
}
