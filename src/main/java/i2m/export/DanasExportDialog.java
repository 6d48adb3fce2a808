package i2m.export;

public class DanasExportDialog extends javax.swing.JDialog {
}
