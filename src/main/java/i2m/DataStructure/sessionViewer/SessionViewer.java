package i2m.DataStructure.sessionViewer;

public class SessionViewer extends javax.swing.JPanel {
}
