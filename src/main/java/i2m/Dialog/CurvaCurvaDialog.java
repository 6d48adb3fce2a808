package i2m.Dialog;

public class CurvaCurvaDialog extends javax.swing.JDialog {
}
