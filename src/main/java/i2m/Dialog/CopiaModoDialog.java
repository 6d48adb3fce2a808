package i2m.Dialog;

public class CopiaModoDialog extends javax.swing.JDialog {
}
