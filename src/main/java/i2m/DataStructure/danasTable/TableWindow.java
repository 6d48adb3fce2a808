package i2m.DataStructure.danasTable;

public class TableWindow extends javax.swing.JPanel {
}
