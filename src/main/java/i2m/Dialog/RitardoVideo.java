package i2m.Dialog;

public class RitardoVideo extends javax.swing.JDialog {
}
