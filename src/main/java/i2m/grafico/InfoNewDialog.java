package i2m.grafico;

public class InfoNewDialog extends javax.swing.JDialog {
}
