package i2m.Dialog;

public class MathDialog extends javax.swing.JDialog {
}
