package i2m.onLine;

public class ChromeCircuitDialog extends javax.swing.JDialog {
}
