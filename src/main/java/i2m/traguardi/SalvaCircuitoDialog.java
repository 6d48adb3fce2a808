package i2m.traguardi;

public class SalvaCircuitoDialog extends javax.swing.JDialog {
}
