package i2m.Dialog;

public class GraficoXYDialog extends javax.swing.JDialog {
}
