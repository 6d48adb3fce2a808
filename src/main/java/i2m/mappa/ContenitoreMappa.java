package i2m.mappa;

public class ContenitoreMappa extends javax.swing.JTabbedPane {
}
