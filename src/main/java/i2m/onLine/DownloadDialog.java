package i2m.onLine;

public class DownloadDialog extends javax.swing.JDialog {
}
