package i2m.Dialog;

public class TraguardiManualiDialog extends javax.swing.JDialog {
}
