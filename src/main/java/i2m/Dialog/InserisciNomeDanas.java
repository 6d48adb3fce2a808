package i2m.Dialog;

public class InserisciNomeDanas extends javax.swing.JDialog {
}
