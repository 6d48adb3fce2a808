package i2m.Dialog;

public class StechioDialog extends javax.swing.JDialog {
}
