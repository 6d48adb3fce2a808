package i2m.Dialog;

public class IstogrammaDialog extends javax.swing.JDialog {
}
