package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Window of one histogram (Grafico menu, "Apri nuovo istogramma").
 */
public class IstogrammaDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	double inizioSelezione;
	double fineSelezione;
	boolean mostraSelezione = false;
	/** Description of the histogram, as stored in the preferences (no ';' in it). */
	String descrizione = "";

	public IstogrammaDialog(MainFrame owner) {
		super(owner, Language.string("Istogramma"), false);
		padre = owner;
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}

	public void aggiornaCurve() {
	}

	public void setSelezione(double inizio, double fine, boolean mostra) {
		inizioSelezione = inizio;
		fineSelezione = fine;
		mostraSelezione = mostra;
	}

	public String getStringaDescrittiva() {
		return descrizione;
	}

	public void importaStringaDescrittiva(String descrizione) {
		this.descrizione = descrizione;
	}
}
