/*
 * Tests the JavaFX video windows inside the Swing program. The tests run in a fixed order because
 * they share the main frame and the player that test 1 opens into `video`. Setup copies the sample
 * session file, adding a $VIDEO line with the 20 s clip after each $DATE line. It fixes the window
 * bounds and both delays in the preferences, then starts the program on that copy. sulEdt, aspetta
 * and the finding helpers run every read of Swing or player state on the event thread. Each test
 * moves the cursor, plays, pauses, changes delays or clips, and checks the player's time against
 * the cursor.
 */
package i2m.video;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import javafx.scene.media.MediaPlayer;

import i2m.DanasPreferences;
import i2m.MainFrame;
import i2m.Programma;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;

/**
 * The video players as the program joins them: sessioni.dat with a $VIDEO line for each session, the 20 s clip.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayerFXTest {

	/**
	 * The path is made absolute so that its URI equals the media source, and its path equals the
	 * file name the session stores.
	 */
	static final File CLIP = new File("src/test/resources/i2m/video/prova.mp4").getAbsoluteFile();
	@TempDir
	static File cartella;
	static MainFrame mf;
	static PlayerFX video;

	@BeforeAll
	static void avvia() throws Exception {
		StringBuilder testo = new StringBuilder();
		// Each $DATE line gets its own $VIDEO line, so every session of the sample carries the
		// clip.
		for (String riga : Files.readAllLines(Programma.CAMPIONE.toPath())) {
			testo.append(riga).append('\n');
			if (riga.startsWith("$DATE,"))
				testo.append("$VIDEO,").append(CLIP.getPath()).append('\n');
		}
		File sessioni = new File(cartella, "sessioni.dat");
		Files.writeString(sessioni.toPath(), testo);
		// These are set before avvia, so the first player opens at 150,120 with size 420×330. With
		// zero delays, video seconds equal cursor / 100.
		DanasPreferences.setVideoPositionX(150);
		DanasPreferences.setVideoPositionY(120);
		DanasPreferences.setVideoWidth(420);
		DanasPreferences.setVideoHeight(330);
		DanasPreferences.setRitardoVideo(0);
		DanasPreferences.setRitardoVideoCompare(0);
		DanasPreferences.setPrefVisibleVideo(false);
		mf = Programma.avvia();
		Programma.apri(mf, sessioni);
	}

	static <T> T sulEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<T>();
		AtomicReference<Exception> ex = new AtomicReference<Exception>();
		// The lambda is a Runnable and cannot throw a checked exception, so the exception is kept
		// and rethrown on the calling thread as it was.
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.set(c.call());
			} catch (Exception e) {
				ex.set(e);
			}
		});
		if (ex.get() != null)
			throw ex.get();
		return r.get();
	}

	static void aspetta(BooleanSupplier condizione, String cosa) throws Exception {
		// The condition is checked on the event thread up to 100 times, 100 ms apart (about 10 s).
		// If it never holds, an AssertionError names what was awaited.
		for (int i = 0; i < 100; i++) {
			if (sulEdt(() -> condizione.getAsBoolean()))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("non accade: " + cosa);
	}

	static double secondiVideo(PlayerFX p) {
		// Without a player the result is -1, which fails every "near N s" check.
		return p.player == null ? -1 : p.player.getCurrentTime().toSeconds();
	}

	static JMenuItem voce(String menu, String testo) {
		// The menu is matched by title and the item by text. Null entries are skipped; if no item
		// matches, the test fails with the item's text.
		for (int i = 0; i < mf.getJMenuBar().getMenuCount(); i++) {
			JMenu m = mf.getJMenuBar().getMenu(i);
			if (m.getText().equals(menu))
				for (int j = 0; j < m.getItemCount(); j++)
					if (m.getItem(j) != null && testo.equals(m.getItem(j).getText()))
						return m.getItem(j);
		}
		throw new AssertionError(testo);
	}

	static PlayerFX giocatore(boolean confronto) {
		// With confronto the main player is skipped, so the other showing PlayerFX, the comparison
		// window, is returned. Without it, the first showing PlayerFX is returned.
		for (Window w : Window.getWindows())
			if (w instanceof PlayerFX && w.isShowing() && (!confronto || w != video))
				return (PlayerFX) w;
		return null;
	}

	static <T extends Component> List<T> trova(Container c, Class<T> tipo) {
		List<T> l = new ArrayList<T>();
		// The search is depth-first, so components nested in panels are found too.
		for (Component f : c.getComponents()) {
			if (tipo.isInstance(f))
				l.add(tipo.cast(f));
			if (f instanceof Container)
				l.addAll(trova((Container) f, tipo));
		}
		return l;
	}

	/** Waits for a modal dialog holding a component of the type and gives it. */
	static JDialog dialogo(Class<? extends Component> tipo) throws Exception {
		AtomicReference<JDialog> d = new AtomicReference<JDialog>();
		// If several showing dialogs match, the last one checked is kept.
		aspetta(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !trova((JDialog) w, tipo).isEmpty())
					d.set((JDialog) w);
			return d.get() != null;
		}, "il dialogo");
		return d.get();
	}

	static void premi(JDialog d, String testo) throws Exception {
		sulEdt(() -> {
			// Every button with that text is clicked.
			for (AbstractButton b : trova(d, AbstractButton.class))
				if (testo.equals(b.getText()))
					b.doClick();
			return null;
		});
	}

	@Test
	@Order(1)
	void mostraVideoCaricaLaClipAlPostoDellePreferenze() throws Exception {
		sulEdt(() -> {
			voce("Funzioni", "Mostra video").doClick();
			return null;
		});
		aspetta(() -> giocatore(false) != null && giocatore(false).player != null, "il video");
		video = giocatore(false);
		assertEquals(new java.awt.Rectangle(150, 120, 420, 330), video.getBounds());
		assertEquals(CLIP.toURI().toString(), video.player.getMedia().getSource());
		// The seventh menu of the bar becomes enabled once the video is shown.
		assertTrue(mf.getJMenuBar().getMenu(6).isEnabled());
	}

	@Test
	@Order(2)
	void ilCursoreSpostaIlVideoEPlaySpostaIlCursore() throws Exception {
		SincronizzatoreMappaGraficoVideo s = video.sincronizzatore;
		// With aggiornaVideo on, a cursor move seeks the video. The cursor is counted in
		// hundredths of a second, so 500 → 5.0 s.
		s.setAggiornaVideo(true);
		s.setPosizioneCursore(500, this);
		// sessions view: T - T0 = the cursor
		aspetta(() -> Math.abs(secondiVideo(video) - 5.0) < 0.05, "il video a 5 s");

		sulEdt(() -> {
			mf.doStartVideo();
			return null;
		});
		// Playing 1.5 s from 5 s should bring the cursor to about 650. The range 560–700 allows
		// for timing.
		Thread.sleep(1500);
		sulEdt(() -> {
			mf.doPausaVideo();
			return null;
		});
		double fermo = s.getPosizioneCursore();
		assertTrue(fermo > 560 && fermo < 700, "cursore " + fermo);
		assertEquals(fermo, secondiVideo(video) * 100, 5);
		// After the pause the cursor must not move on.
		Thread.sleep(500);
		assertEquals(fermo, s.getPosizioneCursore());
	}

	@Test
	@Order(3)
	void applicaSpostaIlVideoDelRitardo() throws Exception {
		SincronizzatoreMappaGraficoVideo s = video.sincronizzatore;
		// After the dialog applies a 200 delay, the video must sit at (300 + 200) / 100 = 5 s.
		s.setPosizioneCursore(300);
		// The dialog is modal, so it is shown with invokeLater and then found by its JSpinner.
		SwingUtilities.invokeLater(() -> mf.showRitardoDialog(false));
		JDialog d = dialogo(JSpinner.class);
		sulEdt(() -> {
			trova(d, JSpinner.class).get(0).setValue(200);
			return null;
		});
		premi(d, "Applica");
		assertEquals(200, DanasPreferences.getRitardoVideo());
		aspetta(() -> Math.abs(secondiVideo(video) - 5.0) < 0.05, "il video a (300+200)/100 s");
	}

	@Test
	@Order(4)
	void caricaVideoLoDaAllaSessioneDiRiferimento() throws Exception {
		File altro = new File(cartella, "altro.mp4");
		// A copy with another name lets the media source's ending tell the new clip from the old.
		Files.copy(CLIP.toPath(), altro.toPath());
		caricaVideo(altro);
		aspetta(() -> video.player != null && video.player.getMedia().getSource().endsWith("altro.mp4"), "il video scelto");
		aspetta(() -> altro.getAbsolutePath().equals(DanasDataStructure.getInstance().getDefaultSession().getVideoFilename()),
				"il video della sessione");
	}

	/** Video ▸ Carica video... and the file in its chooser. */
	static void caricaVideo(File f) throws Exception {
		// The chooser is modal, hence invokeLater. approveSelection then acts as the user's choice
		// of f.
		SwingUtilities.invokeLater(() -> voce("Video", "Carica video...").doClick());
		JDialog d = dialogo(JFileChooser.class);
		sulEdt(() -> {
			JFileChooser fc = trova(d, JFileChooser.class).get(0);
			fc.setSelectedFile(f);
			fc.approveSelection();
			return null;
		});
	}

	@Test
	@Order(5)
	void ilConfrontoStaADestraMutoAllInizioDelSuoGiro() throws Exception {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		// Test 3 left a 200 delay, which would shift the expected time.
		DanasPreferences.setRitardoVideo(0);
		DanasPreferences.setRitardoVideoCompare(0);
		sulEdt(() -> {
			// The chart leaves the sessions view. The default lap becomes the first lap of session
			// 1, and the compare lap the second lap of session 2.
			mf.setGraficoSessioni(false);
			ds.setDefaultLap(ds.getSessions().get(0).getLaps().get(0));
			voce("Funzioni", "Mostra video confronto").doClick();
			return null;
		});
		DanasSession seconda = ds.getSessions().get(1);
		DanasLap giro = seconda.getLaps().get(1);
		sulEdt(() -> {
			ds.setVideoCompareLap(giro);
			return null;
		});
		aspetta(() -> giocatore(true) != null && giocatore(true).player != null, "il video di confronto");
		PlayerFX confronto = giocatore(true);
		// placed once the main window tells it where, which a busy machine may delay
		aspetta(() -> confronto.getX() == video.getX() + video.getWidth(), "il confronto a destra");
		assertEquals(video.getSize(), confronto.getSize());
		assertEquals(video.getX() + video.getWidth(), confronto.getX());
		assertEquals(video.getY(), confronto.getY());
		assertTrue(confronto.player.isMute());

		video.sincronizzatore.setPosizioneCursore(100, this);
		// The expected time is the cursor counted from the compare lap's start, less the session's
		// telemetry start, in seconds. For example, a lap start of 1200 and a telemetry start of 0
		// give (1200 + 100 − 0) / 100 = 13 s.
		double atteso = (giro.getStart() + 100 - seconda.getStartTelemetryTime()) / 100;
		aspetta(() -> Math.abs(secondiVideo(confronto) - atteso) < 0.05, "il confronto a " + atteso + " s");

		// it plays along with the main video and pauses with it
		aspetta(() -> video.player != null && video.player.getStatus() != MediaPlayer.Status.UNKNOWN, "il video del giro");
		sulEdt(() -> {
			mf.doStartVideo();
			return null;
		});
		aspetta(() -> confronto.player.getStatus() == MediaPlayer.Status.PLAYING, "il confronto va");
		sulEdt(() -> {
			mf.doPausaVideo();
			return null;
		});
		aspetta(() -> confronto.player.getStatus() == MediaPlayer.Status.PAUSED, "il confronto fermo");
	}

	@Test
	@Order(6)
	void unFileMancanteONonVideoLasciaIlVideoVuoto() throws Exception {
		File nonVideo = new File(cartella, "testo.mp4");
		Files.writeString(nonVideo.toPath(), "non e' un video");
		String clip = DanasDataStructure.getInstance().getDefaultSession().getVideoFilename();
		// The missing file is opened directly and the text file through the chooser. Both must
		// show a message box, leave no player and keep the session's clip.
		for (File f : new File[] { new File(cartella, "manca.mp4"), nonVideo }) {
			if (f == nonVideo)
				caricaVideo(f);
			else
				sulEdt(() -> {
					video.apriVideo(f);
					return null;
				});
			JDialog d = dialogo(JOptionPane.class);
			assertNull(video.player);
			// the session keeps the clip it had
			assertEquals(clip, DanasDataStructure.getInstance().getDefaultSession().getVideoFilename());
			// il messaggio blocca il programma: non deve restare dietro la finestra principale
			assertTrue(d.isAlwaysOnTop());
			premi(d, "OK");
			// The loop waits for the box to close, so the next pass does not find the same dialog.
			aspetta(() -> !d.isShowing(), "il messaggio chiuso");
		}
	}

	@Test
	@Order(7)
	void dopoLaFineUnSaltoLasciaIlVideoFermo() throws Exception {
		SincronizzatoreMappaGraficoVideo s = video.sincronizzatore;
		sulEdt(() -> {
			// The sessions view is restored so that cursor / 100 gives the clip time, and the clip
			// is reopened because test 6 left no player.
			mf.setGraficoSessioni(true);
			video.apriVideo(CLIP);
			return null;
		});
		aspetta(() -> video.player != null && video.player.getStatus() != MediaPlayer.Status.UNKNOWN, "il video pronto");
		s.setPosizioneCursore(1900, this);
		aspetta(() -> Math.abs(secondiVideo(video) - 19.0) < 0.05, "il video a 19 s");
		sulEdt(() -> {
			mf.doStartVideo();
			return null;
		});
		// The clip is 20 s long, so playing from 19 s reaches its end.
		aspetta(() -> secondiVideo(video) > 19.9, "la fine della clip");
		Thread.sleep(500);
		// a click on the chart
		s.setPosizioneCursore(500, this);
		aspetta(() -> Math.abs(secondiVideo(video) - 5.0) < 0.05, "il video a 5 s");
		Thread.sleep(1000);
		// A second later the video must still be at 5 s and the cursor at 500, so the jump did not
		// restart playback.
		assertEquals(5.0, secondiVideo(video), 0.05);
		assertEquals(500, s.getPosizioneCursore());
	}
}
