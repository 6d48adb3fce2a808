package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Window of the XY chart (Grafico menu, "Mostra grafico XY").
 */
public class GraficoXYDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	int modo;
	/** Index of the chart shown; 1 as the preferences read when unset. */
	int modoVisibile = 1;
	boolean sincronizzazione = false;

	public GraficoXYDialog(MainFrame owner) {
		super(owner, Language.string("Grafico XY"), false);
		padre = owner;
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}

	public void aggiornaNomi() {
	}

	public void setSincronizzazione(boolean sincronizzazione) {
		this.sincronizzazione = sincronizzazione;
	}

	public void caricaPreferenze(int indice) {
	}

	public void aggiornaCurve() {
	}

	public void setMode(int modo) {
		this.modo = modo;
	}

	public void setModoVisibile(int modoVisibile) {
		this.modoVisibile = modoVisibile;
	}

	public int getModoVisibile() {
		return modoVisibile;
	}
}
