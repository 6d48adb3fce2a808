package i2m.Dialog;

public class DanasCalibration extends javax.swing.JDialog {
}
