package i2m.onLine;

public class CircuitDialog extends javax.swing.JDialog {
}
