package i2m.Dialog;

public class AllarmiDialog extends javax.swing.JDialog {
}
