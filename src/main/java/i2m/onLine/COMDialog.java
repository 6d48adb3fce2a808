package i2m.onLine;

public class COMDialog extends javax.swing.JDialog {
}
