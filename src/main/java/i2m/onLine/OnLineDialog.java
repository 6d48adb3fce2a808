package i2m.onLine;

public class OnLineDialog extends javax.swing.JDialog {
}
