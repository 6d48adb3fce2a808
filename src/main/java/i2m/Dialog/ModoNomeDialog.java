package i2m.Dialog;

public class ModoNomeDialog extends javax.swing.JDialog {
}
