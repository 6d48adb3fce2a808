package i2m.Dialog;

public class FilterDialog extends javax.swing.JDialog {
}
