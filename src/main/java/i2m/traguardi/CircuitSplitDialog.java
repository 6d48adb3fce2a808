package i2m.traguardi;

public class CircuitSplitDialog extends javax.swing.JDialog {
}
