/*
 * Tests the TPMS window, opened from MainFrame's menu, against Linea, which provides a
 * pseudo-terminal whose path is stored as the COM preference. The TPMS menu item toggles the
 * window, so each test clicks it again to close it. The sensor file in the working folder is moved
 * aside before each test and put back after it, so every test starts with no stored sensors and
 * the existing file survives. aperta lists this process's descriptors under /proc/self/fd to prove
 * the port was really closed, which only works on Linux.
 */
package i2m.Dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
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

	/**
	 * Relative to the working folder, where the window reads and writes its sensors.
	 */
	static final File sensori = new File("./myTPMS.sen");
	static final File copia = new File("target/myTPMS.sen.copia");

	@BeforeEach
	void spostaISensori() throws Exception {
		// If there is no file, nothing is moved and the restore step has nothing to put back.
		if (sensori.exists())
			Files.move(sensori.toPath(), copia.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@AfterEach
	void rimettiISensori() throws Exception {
		// Removes whatever the test wrote before the saved copy returns.
		sensori.delete();
		if (copia.exists())
			Files.move(copia.toPath(), sensori.toPath());
	}

	@Test
	void mostraLaLetturaELasciaRisceglierLaPorta() throws Exception {
		MainFrame mf = Programma.avvia();
		// The line sends a reading for sensor 12 with 1.36 and 25, the values the assertions look
		// for. try-with-resources closes the line even when an assertion fails.
		try (Linea linea = new Linea(Programma.CAMPIONE, "12,1.36,25,3")) {
			DanasPreferences.setPrefCom(linea.porta());
			JMenuItem tpms = voce(mf.getJMenuBar(), "TPMS");
			SwingUtilities.invokeAndWait(tpms::doClick);
			TPMSDialog d = Linea.finestra(TPMSDialog.class);
			JComboBox<?> porte = Linea.componente(d, JComboBox.class, null);
			SwingUtilities.invokeAndWait(() -> {
				// The ID typed is 12, so the added sensor matches the reading. Adding, choosing
				// the port and connecting run in one event task.
				Linea.componente(d, JFormattedTextField.class, null).setText("12");
				Linea.componente(d, JTextField.class, "nome").setText("Anteriore");
				Linea.componente(d, AbstractButton.class, "Aggiungi/Modifica").doClick();
				porte.setSelectedItem(linea.porta());
				Linea.componente(d, AbstractButton.class, "Connetti").doClick();
			});
			// the reading is written by the receiving thread: pressure, temperature, then the colours
			Color celeste = new Color(104, 172, 249);
			JTextField pressione = null;
			// Polls for up to 10 s, re-finding the field each time, until it shows the pressure
			// text with the light blue background. The colour is the last thing written.
			for (int i = 0; i < 100 && (pressione == null || !celeste.equals(pressione.getBackground())); i++) {
				Thread.sleep(100);
				pressione = Linea.componente(d, JTextField.class, String.format("%.2f bar", 1.36));
			}
			assertNotNull(pressione);
			assertNotNull(Linea.componente(d, JTextField.class, String.format("%.2f C°", 25.0)));
			// under the front limits (1.7 bar by default): light blue
			assertEquals(celeste, pressione.getBackground());
			// The port box stays disabled while connected.
			assertFalse(porte.isEnabled());

			// toRealPath resolves the device link, so it can be compared with the targets of the
			// descriptor links.
			Path pty = Paths.get(linea.porta()).toRealPath();
			assertTrue(aperta(pty));
			// Stopping the receiver makes the window report the lost connection; rispondi closes
			// that message with OK and returns its text.
			linea.ferma();
			assertEquals("Il sistema remoto non risponde,controllare la connessione",
					Linea.rispondi(JOptionPane.OK_OPTION));
			// The port box is enabled again only after the disconnection finishes, so the test
			// waits up to 5 s for it.
			for (int i = 0; i < 50 && !porte.isEnabled(); i++)
				Thread.sleep(100);
			assertTrue(porte.isEnabled());
			// the stop command cannot be written, the port is closed all the same
			assertFalse(aperta(pty));
			SwingUtilities.invokeAndWait(tpms::doClick);
		}
	}

	@Test
	void ilRicevitoreStaccatoDuranteLaConnessioneLasciaLaPortaChiusa() throws Exception {
		MainFrame mf = Programma.avvia();
		// The test opens the receiving end "B" in the line's folder itself, so it can read what
		// the window sends during the handshake.
		try (Linea linea = new Linea(null, null); InputStream ricevitore = new FileInputStream(linea.cartella() + "/B")) {
			DanasPreferences.setPrefCom(linea.porta());
			JMenuItem tpms = voce(mf.getJMenuBar(), "TPMS");
			SwingUtilities.invokeAndWait(tpms::doClick);
			TPMSDialog d = Linea.finestra(TPMSDialog.class);
			Path pty = Paths.get(linea.porta()).toRealPath();
			SwingUtilities.invokeAndWait(() -> Linea.componente(d, JComboBox.class, null).setSelectedItem(linea.porta()));
			// The click is deferred because Connetti waits for the handshake. The test must keep
			// running to read the byte and stop the line.
			SwingUtilities.invokeLater(() -> Linea.componente(d, AbstractButton.class, "Connetti").doClick());
			// the handshake's "q" arrives, then the receiver goes away before it answers
			assertEquals('q', ricevitore.read());
			linea.ferma();
			assertEquals("Impossibile connettersi", Linea.rispondi(JOptionPane.OK_OPTION));
			assertFalse(aperta(pty));
			SwingUtilities.invokeAndWait(tpms::doClick);
		}
	}

	@Test
	void piuDi24SensoriNelFile() throws Exception {
		MainFrame mf = Programma.avvia();
		StringBuilder righe = new StringBuilder();
		// Twenty-five sensors, one more than the window's slots.
		for (int id = 1; id <= 25; id++)
			righe.append("TPMS_S,").append(id).append(",S").append(id).append(",1,\n");
		Files.writeString(sensori.toPath(), righe);
		JMenuItem tpms = voce(mf.getJMenuBar(), "TPMS");
		SwingUtilities.invokeAndWait(tpms::doClick);
		TPMSDialog d = Linea.finestra(TPMSDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(25, Linea.componente(d, JList.class, null).getModel().getSize());
			// a reading of the 25th sensor, which has no slot
			d.mostraDati(25, 2.0, 30, 3);
		});
		SwingUtilities.invokeAndWait(tpms::doClick);
		// Closing the window rewrites the file, and all 25 sensors must still be in it.
		assertEquals(25, Files.readAllLines(sensori.toPath()).size());
	}

	@Test
	void nomiVuotiOConVirgoleSiRileggono() throws Exception {
		MainFrame mf = Programma.avvia();
		JMenuItem tpms = voce(mf.getJMenuBar(), "TPMS");
		SwingUtilities.invokeAndWait(tpms::doClick);
		TPMSDialog d = Linea.finestra(TPMSDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			JTextField nome = Linea.componente(d, JTextField.class, "nome");
			// The file's fields are separated by commas, so an empty name and a name containing a
			// comma are the cases that could break the reread.
			for (String[] s : new String[][] { { "7", "" }, { "8", "Post, destro" } }) {
				Linea.componente(d, JFormattedTextField.class, null).setText(s[0]);
				nome.setText(s[1]);
				Linea.componente(d, AbstractButton.class, "Aggiungi/Modifica").doClick();
			}
		});
		// Closing writes the file and reopening reads it back.
		SwingUtilities.invokeAndWait(tpms::doClick);
		SwingUtilities.invokeAndWait(tpms::doClick);
		TPMSDialog riaperta = Linea.finestra(TPMSDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			JList<?> elenco = Linea.componente(riaperta, JList.class, null);
			assertEquals(2, elenco.getModel().getSize());
			// The second entry must hold the comma name whole; the entry is printed if it does
			// not.
			assertTrue(elenco.getModel().getElementAt(1).toString().contains("Post, destro"), "" + elenco.getModel().getElementAt(1));
		});
		SwingUtilities.invokeAndWait(tpms::doClick);
	}

	/** Whether this process holds the pseudo-terminal open. */
	static boolean aperta(Path pty) throws IOException {
		// Each entry in /proc/self/fd is a link to what the descriptor refers to.
		try (DirectoryStream<Path> fd = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path p : fd)
				try {
					String l = Files.readSymbolicLink(p).toString();
					// An exact match, or the path followed by a space, such as the " (deleted)"
					// suffix Linux adds to removed files.
					if (l.equals(pty.toString()) || l.startsWith(pty + " "))
						return true;
				} catch (IOException e) {
					// closed meanwhile
				}
		}
		return false;
	}

	/**
	 * Unlike StrumentiGrafico.voce, this one searches only the top-level items of each menu by
	 * text and returns null when none matches.
	 */
	static JMenuItem voce(JMenuBar barra, String testo) {
		for (int i = 0; i < barra.getMenuCount(); i++) {
			JMenu menu = barra.getMenu(i);
			// JMenu.getItem gives null for entries that are not menu items, such as separators,
			// hence the null check.
			for (int j = 0; menu != null && j < menu.getItemCount(); j++)
				if (menu.getItem(j) != null && testo.equals(menu.getItem(j).getText()))
					return menu.getItem(j);
		}
		return null;
	}
}
