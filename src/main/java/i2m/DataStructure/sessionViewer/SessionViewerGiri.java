package i2m.DataStructure.sessionViewer;

public class SessionViewerGiri extends javax.swing.JPanel {
}
