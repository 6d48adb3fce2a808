package i2m.onLine;

public class FirmwareUpLoader2 extends javax.swing.JDialog {
}
