package i2m.Dialog;

public class setNomeDialog extends javax.swing.JDialog {
}
