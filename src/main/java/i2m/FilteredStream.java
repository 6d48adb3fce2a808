package i2m;

public class FilteredStream extends java.io.OutputStream {
}
