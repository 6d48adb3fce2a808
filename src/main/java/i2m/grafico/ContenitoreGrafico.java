package i2m.grafico;

public class ContenitoreGrafico extends javax.swing.JTabbedPane {
}
