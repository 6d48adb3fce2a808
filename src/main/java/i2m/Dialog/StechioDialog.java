package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.grafico.ContenitoreGrafico;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Window of the carburation (stoichiometry) analysis (Grafico menu, "Mostra analisi carburazione").
 */
public class StechioDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	SincronizzatoreMappaGraficoVideo multiSincro;
	/** The synchroniser of the chart container, as ContenitoreGrafico.getSincro gives it. */
	SincronizzatoreMappaGraficoVideo sincro;
	ContenitoreGrafico contenitoreGrafico;

	public StechioDialog(MainFrame owner) {
		super(owner, Language.string("Analisi carburazione"), false);
		padre = owner;
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}

	public void aggiorna() {
	}

	public void aggiornaNomi() {
	}

	public void setMultiSincro(SincronizzatoreMappaGraficoVideo multiSincro) {
		this.multiSincro = multiSincro;
	}

	public void setSincro(SincronizzatoreMappaGraficoVideo sincro) {
		this.sincro = sincro;
	}

	public void setContenitoreGrafico(ContenitoreGrafico contenitoreGrafico) {
		this.contenitoreGrafico = contenitoreGrafico;
	}
}
