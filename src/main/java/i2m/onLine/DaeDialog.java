package i2m.onLine;

public class DaeDialog extends javax.swing.JDialog {
}
