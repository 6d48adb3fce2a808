package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

import javax.swing.JDialog;

/**
 * Dialog of the settings of the DasyX logger: Leggi and Scrivi on the chosen serial port, Apri... and
 * Salva... of a .cfg file (see PannelloSettaggi).
 */
public class SettingsDasyX extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	PannelloSettaggi pannello;

	public SettingsDasyX(MainFrame owner) {
		super(owner, Language.string("Settaggi DasyX"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pannello = new PannelloSettaggi(this, owner, false);
		setContentPane(pannello);
		pack();
	}
}
