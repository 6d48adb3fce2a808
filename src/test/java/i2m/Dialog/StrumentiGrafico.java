package i2m.Dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * For the chart tools tests: finds the program's menu items and buttons by their text, presses
 * them on the event thread without waiting (they may open modal dialogs) and waits for a window.
 */
class StrumentiGrafico {

	/** The item reached through the menu bar by its texts, e.g. "Modi", "Salva modo corrente". */
	static JMenuItem voce(JMenuBar barra, String... percorso) {
		for (int i = 0; i < barra.getMenuCount(); i++)
			if (barra.getMenu(i) != null && barra.getMenu(i).getText().equals(percorso[0]))
				return voce(barra.getMenu(i), percorso, 1);
		throw new IllegalArgumentException(percorso[0]);
	}

	private static JMenuItem voce(JMenu menu, String[] percorso, int livello) {
		for (Component c : menu.getMenuComponents())
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(percorso[livello]))
				return livello == percorso.length - 1 ? (JMenuItem) c : voce((JMenu) c, percorso, livello + 1);
		throw new IllegalArgumentException(percorso[livello]);
	}

	/** The first button inside c whose text or tooltip is testo. */
	static AbstractButton bottone(Container c, String testo) {
		for (Component figlio : c.getComponents()) {
			if (figlio instanceof AbstractButton && (testo.equals(((AbstractButton) figlio).getText())
					|| testo.equals(((AbstractButton) figlio).getToolTipText())))
				return (AbstractButton) figlio;
			if (figlio instanceof Container) {
				AbstractButton b = bottone((Container) figlio, testo);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Presses the button later on the event thread, so a modal dialog it opens does not block. */
	static void premiDopo(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits up to 20 s for a showing window of the class, then for the event thread. */
	static <T extends Window> T aspetta(Class<T> classe) throws Exception {
		for (int i = 0; i < 200; i++) {
			AtomicReference<T> trovata = new AtomicReference<T>();
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (classe.isInstance(w) && w.isShowing())
						trovata.set(classe.cast(w));
			});
			if (trovata.get() != null)
				return trovata.get();
			Thread.sleep(100);
		}
		throw new IllegalStateException("non si apre: " + classe.getSimpleName());
	}

	/** Waits for a showing dialog holding a component of the class (a chooser, a message) and gives it. */
	static <T extends Component> T aspettaDentro(Class<T> classe) throws Exception {
		for (int i = 0; i < 200; i++) {
			AtomicReference<T> trovato = new AtomicReference<T>();
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						T c = cerca(((JDialog) w).getContentPane(), classe);
						if (c != null)
							trovato.set(c);
					}
			});
			if (trovato.get() != null)
				return trovato.get();
			Thread.sleep(100);
		}
		throw new IllegalStateException("non si apre: " + classe.getSimpleName());
	}

	private static <T extends Component> T cerca(Container c, Class<T> classe) {
		if (classe.isInstance(c))
			return classe.cast(c);
		for (Component figlio : c.getComponents())
			if (figlio instanceof Container) {
				T t = cerca((Container) figlio, classe);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Answers the next file chooser with the file. */
	static void scegliFile(File f) throws Exception {
		JFileChooser scelta = aspettaDentro(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			scelta.setSelectedFile(f);
			scelta.approveSelection();
		});
	}

	/** Answers the next message box, e.g. JOptionPane.OK_OPTION, as its button would. */
	static void rispondi(int risposta) throws Exception {
		JOptionPane messaggio = aspettaDentro(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> messaggio.setValue(risposta));
	}

	/** Presses the button of the window on the event thread once it is enabled, then waits for the window to close. */
	static void chiudiCon(Window w, String testo) throws Exception {
		AbstractButton b = bottone(w, testo);
		for (int i = 0; i < 200 && !b.isEnabled(); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(b::doClick);
		for (int i = 0; i < 200 && w.isShowing(); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> { });
	}
}
