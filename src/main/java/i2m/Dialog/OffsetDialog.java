package i2m.Dialog;

public class OffsetDialog extends javax.swing.JDialog {
}
