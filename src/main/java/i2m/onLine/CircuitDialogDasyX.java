package i2m.onLine;

public class CircuitDialogDasyX extends javax.swing.JDialog {
}
