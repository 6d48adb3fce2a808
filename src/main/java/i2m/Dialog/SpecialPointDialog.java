package i2m.Dialog;

public class SpecialPointDialog extends javax.swing.JDialog {
}
