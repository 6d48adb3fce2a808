package i2m.export;

import javax.swing.JPanel;

/**
 * Modulo di esportazione elencato da DanasExportDialog (CSVExport, Export2D).
 */
public interface DanasExportModule {

	/**
	 * Esporta i dati. getPanel deve essere già stato chiamato, perché il modulo legge le sue
	 * opzioni dal pannello.
	 * @param own il dialog che mostra l'avanzamento e fa da padre ai messaggi
	 * @param data_mode 0 sessioni intere, 1 giro per giro
	 * @param only_selected_stuff true per esportare solo sessioni e giri selezionati
	 * @return 0 a esportazione finita, -1 se annullata o fallita
	 */
	public int export(DanasExportDialog own, int data_mode, boolean only_selected_stuff);

	public String getAuthor();

	public String getDescription();

	public String getName();

	public String getVersion();

	/**
	 * Il pannello delle opzioni del modulo.
	 */
	public JPanel getPanel();
}
