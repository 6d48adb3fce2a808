package i2m.onLine;

public class ChromeSettingsDialog extends javax.swing.JDialog {
}
