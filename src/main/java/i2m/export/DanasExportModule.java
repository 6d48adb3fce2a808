package i2m.export;

public interface DanasExportModule {
}
