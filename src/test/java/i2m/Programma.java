package i2m;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;

/**
 * For the tests: starts the program as its jar does and opens session files as File ▸ Apri... does.
 * Each test class runs in a JVM of its own (surefire reuseForks false), so the program starts once per class.
 */
public class Programma {

	public static final File CAMPIONE = new File("src/test/resources/i2m/sessioni.dat");

	/** Starts the program through main, once, and gives its shown window. */
	public static synchronized MainFrame avvia() throws Exception {
		MainFrame finestra = trova();
		if (finestra == null)
			MainFrame.main(new String[0]);
		for (int i = 0; i < 300 && finestra == null; i++) {
			Thread.sleep(100);
			finestra = trova();
		}
		if (finestra == null)
			throw new IllegalStateException("la finestra non si apre");
		return finestra;
	}

	private static MainFrame trova() {
		for (Frame f : Frame.getFrames())
			if (f instanceof MainFrame && f.isShowing())
				return (MainFrame) f;
		return null;
	}

	/** The sample's first session as a file of its own, each line through riga (null leaves the line out). */
	public static File primaSessione(UnaryOperator<String> riga) throws IOException {
		File f = File.createTempFile("sessione", ".dat");
		f.deleteOnExit();
		StringBuilder sb = new StringBuilder();
		for (String r : Files.readAllLines(CAMPIONE.toPath())) {
			if (r.equals("$NEW SESSION") && sb.indexOf(r) >= 0)
				break;
			r = riga.apply(r);
			if (r != null)
				sb.append(r).append('\n');
		}
		Files.writeString(f.toPath(), sb);
		return f;
	}

	/** Opens the file as a download is opened (no chooser) and waits for NEW_DATA and the event thread. */
	public static void apri(MainFrame finestra, File file) throws Exception {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		CountDownLatch fatto = new CountDownLatch(1);
		ChangeListener l = e -> {
			if (ds.getChange() == ChangeType.NEW_DATA)
				fatto.countDown();
		};
		ds.addChangeListener(l);
		SwingUtilities.invokeAndWait(() -> finestra.doApriSessioni(false, true, file));
		boolean aperto = fatto.await(60, TimeUnit.SECONDS);
		ds.removeChangeListener(l);
		if (!aperto)
			throw new IllegalStateException("il file non si apre: " + file);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** The first item under m, at any depth, whose text is testo; null when there is none. */
	public static JMenuItem voce(MenuElement m, String testo) {
		for (MenuElement e : m.getSubElements()) {
			if (e instanceof JMenuItem && testo.equals(((JMenuItem) e).getText()))
				return (JMenuItem) e;
			JMenuItem v = voce(e, testo);
			if (v != null)
				return v;
		}
		return null;
	}

	/** The components of the given type inside c, at any depth. */
	public static <T extends Component> List<T> trova(Container c, Class<T> tipo) {
		List<T> trovati = new ArrayList<T>();
		for (Component figlio : c.getComponents()) {
			if (tipo.isInstance(figlio))
				trovati.add(tipo.cast(figlio));
			if (figlio instanceof Container)
				trovati.addAll(trova((Container) figlio, tipo));
		}
		return trovati;
	}

	/** The first shown window that p accepts, waiting up to 15 s. */
	public static Window aspetta(Predicate<Window> p) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && p.test(w))
					return w;
			Thread.sleep(50);
		}
		throw new IllegalStateException("finestra non trovata");
	}
}
