package i2m.Dialog;

public class HwDasy4 extends javax.swing.JDialog {
}
