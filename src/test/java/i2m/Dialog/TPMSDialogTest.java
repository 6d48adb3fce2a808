package i2m.Dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import i2m.DanasPreferences;
import i2m.MainFrame;
import i2m.Programma;
import i2m.onLine.Linea;

/**
 * Online ▸ TPMS against the receiver stand-in: a sensor added in the window shows its reading in
 * its slot, coloured by the limits; when the receiver goes away the port can be chosen again.
 */
class TPMSDialogTest {

	@Test
	void mostraLaLetturaELasciaRisceglierLaPorta() throws Exception {
		MainFrame mf = Programma.avvia();
		File sensori = new File("./myTPMS.sen");
		File copia = new File("target/myTPMS.sen.copia");
		if (sensori.exists())
			Files.move(sensori.toPath(), copia.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try (Linea linea = new Linea(Programma.CAMPIONE, "12,1.36,25,3")) {
			DanasPreferences.setPrefCom(linea.porta());
			JMenuItem tpms = voce(mf.getJMenuBar(), "TPMS");
			SwingUtilities.invokeAndWait(tpms::doClick);
			TPMSDialog d = Linea.finestra(TPMSDialog.class);
			JComboBox<?> porte = Linea.componente(d, JComboBox.class, null);
			SwingUtilities.invokeAndWait(() -> {
				Linea.componente(d, JFormattedTextField.class, null).setText("12");
				Linea.componente(d, JTextField.class, "nome").setText("Anteriore");
				Linea.componente(d, AbstractButton.class, "Aggiungi/Modifica").doClick();
				porte.setSelectedItem(linea.porta());
				Linea.componente(d, AbstractButton.class, "Connetti").doClick();
			});
			// the reading is written by the receiving thread: pressure, temperature, then the colours
			Color celeste = new Color(104, 172, 249);
			JTextField pressione = null;
			for (int i = 0; i < 100 && (pressione == null || !celeste.equals(pressione.getBackground())); i++) {
				Thread.sleep(100);
				pressione = Linea.componente(d, JTextField.class, String.format("%.2f bar", 1.36));
			}
			assertNotNull(pressione);
			assertNotNull(Linea.componente(d, JTextField.class, String.format("%.2f C°", 25.0)));
			// under the front limits (1.7 bar by default): light blue
			assertEquals(celeste, pressione.getBackground());
			assertFalse(porte.isEnabled());

			linea.ferma();
			assertEquals("Il sistema remoto non risponde,controllare la connessione",
					Linea.rispondi(JOptionPane.OK_OPTION));
			for (int i = 0; i < 50 && !porte.isEnabled(); i++)
				Thread.sleep(100);
			assertTrue(porte.isEnabled());
			SwingUtilities.invokeAndWait(tpms::doClick);
		} finally {
			sensori.delete();
			if (copia.exists())
				Files.move(copia.toPath(), sensori.toPath());
		}
	}

	static JMenuItem voce(JMenuBar barra, String testo) {
		for (int i = 0; i < barra.getMenuCount(); i++) {
			JMenu menu = barra.getMenu(i);
			for (int j = 0; menu != null && j < menu.getItemCount(); j++)
				if (menu.getItem(j) != null && testo.equals(menu.getItem(j).getText()))
					return menu.getItem(j);
		}
		return null;
	}
}
