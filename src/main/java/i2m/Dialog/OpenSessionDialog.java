package i2m.Dialog;

public class OpenSessionDialog extends javax.swing.JDialog {
}
