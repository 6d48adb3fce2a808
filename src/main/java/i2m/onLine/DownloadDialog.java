package i2m.onLine;

import i2m.MainFrame;

import javax.swing.JDialog;

/**
 * Finestra di scaricamento dei dati dal registratore collegato alla porta seriale data. È modale:
 * i risultati si leggono dopo che si è chiusa.
 */
public class DownloadDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;
	private String porta;
	private boolean datiScaricati;
	private boolean salvatoSuFile;
	private String nomeFile;

	public DownloadDialog(MainFrame padre, String porta) throws UnknownPortException {
		super(padre, true);
		this.padre = padre;
		this.porta = porta;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	public boolean isDataDownloaded() {
		return datiScaricati;
	}

	public boolean isSavedOnFile() {
		return salvatoSuFile;
	}

	public String getFileName() {
		return nomeFile;
	}
}
