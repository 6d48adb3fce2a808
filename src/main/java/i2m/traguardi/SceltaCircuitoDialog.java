package i2m.traguardi;

public class SceltaCircuitoDialog extends javax.swing.JDialog {
}
