package i2m.Dialog;

public class HwDasy6 extends javax.swing.JDialog {
}
