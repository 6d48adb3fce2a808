package i2m.grafico;

public class DanasInternalFrame extends javax.swing.JInternalFrame {
}
