package i2m.grafico;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The window of the data info panel. The panel (getContenuto) moves between this window and the
 * split pane of the main window; the chart container fills it (ContenitoreGrafico.setInfoNewDialog).
 */
public class InfoNewDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JPanel contenuto;

	public InfoNewDialog(MainFrame padre) {
		super(padre, Language.string("Info dati [n]"), false);
		// Closing only hides it: the main window hears of it through its window listener.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		contenuto = new JPanel(new BorderLayout());
		contenuto.setPreferredSize(new Dimension(300, 400));
		setContentPane(contenuto);
		pack();
		// the chart fills the panel wherever it is shown
		if (padre != null && padre.getContenitoreGrafico() != null)
			padre.getContenitoreGrafico().setInfoNewDialog(this);
	}

	public Container getContenuto() {
		return contenuto;
	}
}
