package i2m.onLine;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Comparator;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * For the tests: a serial line made by socat in a temporary folder, the program's end at porta(),
 * the logger stand-in (stubs/registratore) on the other end serving a session file and TPMS readings;
 * and the look-ups the tests use to find and answer the windows that the line's dialogs open.
 */
public class Linea implements AutoCloseable {

	private final File cartella;
	private Process socat;
	private Process registratore;

	/** sessioni null: nobody answers on the other end. */
	public Linea(File sessioni, String letturaTpms) throws Exception {
		cartella = Files.createTempDirectory("linea").toFile();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + cartella + "/A",
				"pty,raw,echo=0,link=" + cartella + "/B").inheritIO().start();
		for (int i = 0; i < 100 && !(new File(cartella, "A").exists() && new File(cartella, "B").exists()); i++)
			Thread.sleep(50);
		if (sessioni == null)
			return;
		File tpms = new File(cartella, "tpms.txt");
		Files.writeString(tpms.toPath(), letturaTpms + "\n");
		registratore = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "registratore.Registratore", cartella + "/B",
				sessioni.getAbsolutePath(), tpms.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// the stand-in says when it listens
		new BufferedReader(new InputStreamReader(registratore.getInputStream())).readLine();
	}

	public String porta() {
		return new File(cartella, "A").getPath();
	}

	public File cartella() {
		return cartella;
	}

	/** Stops the logger: the stand-in and the line. */
	public void ferma() throws Exception {
		for (Process p : new Process[] { registratore, socat })
			if (p != null) {
				p.destroy();
				p.waitFor();
			}
	}

	@Override
	public void close() throws Exception {
		ferma();
		Files.walk(cartella.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile)
				.forEach(File::delete);
	}

	public static <T extends Window> T finestra(Class<T> tipo) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (tipo.isInstance(w) && w.isShowing())
					return tipo.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("non si apre: " + tipo.getSimpleName());
	}

	/** Answers the message box showing now and gives its message. */
	public static String rispondi(int risposta) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w.isShowing() && w instanceof Container ? componente((Container) w, JOptionPane.class, null) : null;
				if (p != null) {
					// a modal box shown from another thread must be up before it is answered
					Thread.sleep(300);
					String messaggio = p.getMessage().toString();
					SwingUtilities.invokeAndWait(() -> p.setValue(risposta));
					while (w.isShowing())
						Thread.sleep(20);
					return messaggio;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nessun messaggio");
	}

	/** The first component of that type inside c, with that text (a button's or a field's) unless testo is null. */
	public static <T> T componente(Container c, Class<T> tipo, String testo) {
		for (Component figlio : c.getComponents()) {
			if (tipo.isInstance(figlio) && (testo == null || testo.equals(testo(figlio))))
				return tipo.cast(figlio);
			if (figlio instanceof Container) {
				T t = componente((Container) figlio, tipo, testo);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	private static String testo(Component c) {
		return c instanceof AbstractButton ? ((AbstractButton) c).getText()
				: c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
	}
}
