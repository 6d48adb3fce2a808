package i2m.Dialog;

public class DatabaseDialog extends javax.swing.JDialog {
}
