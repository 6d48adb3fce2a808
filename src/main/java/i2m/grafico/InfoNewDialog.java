package i2m.grafico;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The window of the data info panel. The panel (getContenuto) moves between this window and the
 * split pane of the main window.
 */
public class InfoNewDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel contenuto;

	public InfoNewDialog(MainFrame padre) {
		super(padre, Language.string("Info dati [n]"), false);
		contenuto = new JPanel(new BorderLayout());
		setContentPane(contenuto);
		pack();
	}

	public Container getContenuto() {
		return contenuto;
	}
}
