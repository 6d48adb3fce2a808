package i2m.Dialog;

public class SettingsDasyX extends javax.swing.JDialog {
}
