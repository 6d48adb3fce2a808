package i2m.Dialog;

public class SlideOpacitaDialog extends javax.swing.JDialog {
}
