package i2m.Dialog;

public class SettingsDasy4 extends javax.swing.JDialog {
}
