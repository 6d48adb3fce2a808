package i2m.Dialog;

public class SettingsDasy6 extends javax.swing.JDialog {
}
