package i2m;

import java.awt.Frame;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
}
