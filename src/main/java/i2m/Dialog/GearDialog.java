package i2m.Dialog;

public class GearDialog extends javax.swing.JDialog {
}
