package i2m.onLine;

import i2m.Language;
import i2m.MainFrame;
import i2m.Dialog.PannelloSettaggi;

import javax.swing.JDialog;

/**
 * Finestra dei settaggi della Chrome. La Chrome non ha porta: prende un file di settaggi, scritto
 * da Salva... con la riga "I,CANALE_LAMBDA" e le marce come numero della Chrome (vedi
 * PannelloSettaggi); accanto a un file di sessione è quello che "Usa settaggi ▸ Esportati dal
 * Chrome" applica all'apertura.
 */
public class ChromeSettingsDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;
	PannelloSettaggi pannello;

	public ChromeSettingsDialog(MainFrame padre) {
		super(padre, Language.string("Settaggi Chrome"), true);
		this.padre = padre;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pannello = new PannelloSettaggi(this, padre, true);
		setContentPane(pannello);
		pack();
	}
}
