package i2m;

public class MemoryWatcher {
}
