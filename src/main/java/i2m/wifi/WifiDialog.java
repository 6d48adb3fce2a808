package i2m.wifi;

public class WifiDialog extends javax.swing.JDialog {
}
