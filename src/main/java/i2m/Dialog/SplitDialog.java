package i2m.Dialog;

public class SplitDialog extends javax.swing.JDialog {
}
