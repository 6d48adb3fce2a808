package i2m.video;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.util.Duration;

/**
 * Finestra di riproduzione del video di una sessione. MainFrame ne costruisce due: il video
 * principale e quello di confronto (setCompare).
 * <p>
 * Posizione nel video in s = (T - T0 + ritardo) / 100: T il tempo di telemetria (1/100 s) al
 * cursore, T0 getStartTelemetryTime() della sessione del video, ritardo getRitardoVideo() (o
 * getRitardoVideoCompare() per il confronto) in 1/100 s, positivo quando la telecamera e' partita
 * prima. Nella vista sessioni il cursore parte dall'inizio della sessione (T = T0 + cursore), nella
 * vista giri dall'inizio del giro di riferimento (del giro di confronto per il video di confronto):
 * T = getStart() del giro + cursore, cosi' i due video mostrano lo stesso punto dei loro giri.
 */
public class PlayerFX extends JFrame implements SincronizzatoreMappaGraficoVideo.Seguace, ActionListener {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;
	private boolean opzione;
	private boolean confronto = false;
	private String zoom;
	private File fileVideo;
	SincronizzatoreMappaGraficoVideo sincronizzatore;
	private JPanel schermo;
	private JFXPanel pannelloFX;
	private MediaView vista;
	MediaPlayer player;
	private boolean inRiproduzione = false;
	private boolean muto = false;
	private boolean aggiornandoBarra = false;
	private JPanel barra;
	private JButton playB;
	private JButton pausaB;
	private JButton stopB;
	private JSlider posizioneSL;
	private JLabel tempoL;
	// mentre il video va, porta il cursore alla sua posizione circa 10 volte al secondo
	private Timer timer = new Timer(100, this);

	public PlayerFX(boolean opzione, MainFrame padre) {
		super("Video");
		this.opzione = opzione;
		this.padre = padre;
		JPanel pannelloVideo = new JPanel(new BorderLayout());
		pannelloVideo.setBackground(Color.BLACK);
		setContentPane(pannelloVideo);
		schermo = new JPanel(new BorderLayout());
		schermo.setBackground(Color.BLACK);
		pannelloVideo.add(schermo, BorderLayout.CENTER);

		playB = new JButton("Play");
		pausaB = new JButton(Language.string("Pausa"));
		stopB = new JButton("Stop");
		posizioneSL = new JSlider(0, 0, 0);
		posizioneSL.setPreferredSize(new Dimension(80, posizioneSL.getPreferredSize().height));
		tempoL = new JLabel(tempo(0));
		// un margine, perche' il bordo della finestra non copra il tempo
		tempoL.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 6));
		barra = new JPanel(new BorderLayout());
		JPanel bottoni = new JPanel();
		for (JButton b : new JButton[] { playB, pausaB, stopB }) {
			b.addActionListener(this);
			bottoni.add(b);
		}
		barra.add(bottoni, BorderLayout.WEST);
		barra.add(posizioneSL, BorderLayout.CENTER);
		barra.add(tempoL, BorderLayout.EAST);
		pannelloVideo.add(barra, BorderLayout.SOUTH);
		posizioneSL.addChangeListener(e -> {
			// solo quando e' l'utente a spostarlo
			if (aggiornandoBarra || player == null)
				return;
			double s = posizioneSL.getValue() / 10.0;
			vai(s);
			if (!confronto && sincronizzatore != null)
				sincronizzatore.setPosizioneCursore(cursore(s), this);
		});

		// il video principale tiene posizione e dimensioni nelle preferenze, e il confronto al suo fianco
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent e) {
				if (isVisible())
					salvaGeometria();
			}

			@Override
			public void componentResized(ComponentEvent e) {
				if (isVisible())
					salvaGeometria();
			}

			@Override
			public void componentHidden(ComponentEvent e) {
				salvaGeometria();
			}
		});
	}

	/**
	 * Il video principale si apre al posto e nelle dimensioni salvate.
	 */
	@Override
	public void setVisible(boolean visibile) {
		if (visibile && !isVisible() && !confronto)
			setBounds((int) DanasPreferences.getVideoPositionX(), (int) DanasPreferences.getVideoPositionY(),
					(int) DanasPreferences.getVideoWidth(), (int) DanasPreferences.getVideoHeight());
		super.setVisible(visibile);
	}

	private void salvaGeometria() {
		if (confronto || getWidth() <= 0)
			return;
		DanasPreferences.setVideoPositionX(getX());
		DanasPreferences.setVideoPositionY(getY());
		DanasPreferences.setVideoWidth(getWidth());
		DanasPreferences.setVideoHeight(getHeight());
		padre.ridimensionaVideoCompare();
		padre.riposizionaVideoCompare();
	}

	/**
	 * Crea il pannello JavaFX alla prima apertura di un video.
	 */
	private void preparaFX() {
		if (pannelloFX != null)
			return;
		pannelloFX = new JFXPanel();
		// la piattaforma resta viva quando la finestra si chiude, per poterla mostrare ancora
		Platform.setImplicitExit(false);
		vista = new MediaView();
		Platform.runLater(() -> {
			StackPane radice = new StackPane(vista);
			radice.setStyle("-fx-background-color: black;");
			vista.setPreserveRatio(true);
			vista.fitWidthProperty().bind(radice.widthProperty());
			vista.fitHeightProperty().bind(radice.heightProperty());
			pannelloFX.setScene(new Scene(radice, javafx.scene.paint.Color.BLACK));
		});
		schermo.add(pannelloFX, BorderLayout.CENTER);
		schermo.revalidate();
	}

	public void aggiungiSincronizzazione(SincronizzatoreMappaGraficoVideo sincronizzatore) {
		this.sincronizzatore = sincronizzatore;
		sincronizzatore.aggiungiSeguace(this);
	}

	public void rimuoviSincronizzatore(SincronizzatoreMappaGraficoVideo sincronizzatore) {
		sincronizzatore.rimuoviSeguace(this);
		if (this.sincronizzatore == sincronizzatore) {
			this.sincronizzatore = null;
		}
	}

	/**
	 * Il cursore e' stato spostato da altri: il video fermo lo segue; quello di confronto che va
	 * insieme al principale viene solo riallineato quando se ne allontana.
	 */
	@Override
	public void posizioneCambiata(double posizione, Object autore) {
		if (player == null || sincronizzatore == null || !sincronizzatore.getAggiornaVideo())
			return;
		double s = secondi(posizione);
		if (!inRiproduzione || (confronto && Math.abs(player.getCurrentTime().toSeconds() - s) > 0.5))
			vai(s);
	}

	/**
	 * Video ▸ Carica video...: sceglie un video, lo mostra e, se si apre, lo assegna alla sessione mostrata.
	 */
	public void apriVideo() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new FileNameExtensionFilter("Video", "mp4", "m4v"));
		String s = DanasPreferences.getPrefDirectory(DanasPreferences.OPEN_VIDEO);
		if (s != null)
			fileChooser.setCurrentDirectory(new File(s));
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		DanasPreferences.setPrefDirectory(DanasPreferences.OPEN_VIDEO, fileChooser.getCurrentDirectory().toString());
		File f = fileChooser.getSelectedFile();
		DanasDataStructure ds = DanasDataStructure.getInstance();
		DanasSession sessione = null;
		if (padre.isGraficoSessioni())
			sessione = ds.getDefaultSession();
		else if (ds.getDefaultLap() != null)
			sessione = ds.getDefaultLap().getSession();
		apriVideo(f, sessione);
	}

	/**
	 * Carica il video, fermo alla posizione del cursore. Se manca o non si riproduce lo dice e
	 * lascia il riproduttore vuoto.
	 */
	public void apriVideo(File fileVideo) {
		apriVideo(fileVideo, null);
	}

	/**
	 * Come apriVideo(File); quando il video si apre lo assegna alla sessione, se data.
	 */
	private void apriVideo(File fileVideo, DanasSession sessione) {
		// anche quando lo chiede il caricamento di nuovi dati, da un altro thread
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> apriVideo(fileVideo, sessione));
			return;
		}
		chiudiVideo();
		this.fileVideo = fileVideo;
		if (!fileVideo.isFile()) {
			errore(fileVideo);
			return;
		}
		preparaFX();
		try {
			MediaPlayer p = new MediaPlayer(new Media(fileVideo.toURI().toString()));
			p.setMute(muto);
			p.setOnError(() -> SwingUtilities.invokeLater(() -> {
				if (player == p) {
					chiudiVideo();
					errore(fileVideo);
				}
			}));
			p.setOnReady(() -> SwingUtilities.invokeLater(() -> {
				if (player != p)
					return;
				if (sessione != null)
					sessione.setVideoFilename(fileVideo.getAbsolutePath());
				aggiornandoBarra = true;
				posizioneSL.setMaximum((int) (p.getMedia().getDuration().toSeconds() * 10));
				aggiornandoBarra = false;
				p.pause();
				vai(secondi(sincronizzatore == null ? 0 : sincronizzatore.getPosizioneCursore()));
			}));
			p.setOnEndOfMedia(() -> SwingUtilities.invokeLater(() -> {
				if (player == p)
					pausaVideo();
			}));
			player = p;
			Platform.runLater(() -> vista.setMediaPlayer(p));
		} catch (MediaException e) {
			chiudiVideo();
			errore(fileVideo);
		}
	}

	private void errore(File f) {
		SwingUtilities.invokeLater(() -> {
			// in primo piano anche quando il video sta dietro la finestra principale, che il messaggio blocca
			JDialog d = new JOptionPane(Language.string("Impossibile aprire il video") + "\n" + f.getName(),
					JOptionPane.ERROR_MESSAGE).createDialog(this, "Video");
			d.setAlwaysOnTop(true);
			d.setVisible(true);
			d.dispose();
		});
	}

	public void chiudiVideo() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> chiudiVideo());
			return;
		}
		timer.stop();
		inRiproduzione = false;
		if (player != null) {
			final MediaPlayer p = player;
			player = null;
			Platform.runLater(() -> {
				vista.setMediaPlayer(null);
				p.dispose();
			});
		}
		fileVideo = null;
		aggiornandoBarra = true;
		posizioneSL.setMaximum(0);
		aggiornandoBarra = false;
		tempoL.setText(tempo(0));
	}

	public void playVideo() {
		if (player == null)
			return;
		player.play();
		inRiproduzione = true;
		if (!confronto) {
			timer.start();
			if (padre.isVideoCompareActive())
				padre.playVideoCompare();
		}
	}

	public void pausaVideo() {
		if (player == null)
			return;
		player.pause();
		boolean andava = inRiproduzione;
		inRiproduzione = false;
		timer.stop();
		if (!confronto) {
			// il confronto, fermo, va poi al punto del cursore
			if (padre.isVideoCompareActive())
				padre.pauseVideoCompare();
			if (andava && sincronizzatore != null)
				sincronizzatore.setPosizioneCursore(cursore(player.getCurrentTime().toSeconds()), this);
		}
	}

	/**
	 * Ferma il video all'inizio della telemetria della sessione (T = T0).
	 */
	public void stopVideo() {
		if (player == null)
			return;
		pausaVideo();
		double s = ritardo() / 100.0;
		vai(s);
		if (!confronto && sincronizzatore != null)
			sincronizzatore.setPosizioneCursore(cursore(s), this);
	}

	/**
	 * Mentre il video va: barra e cursore alla sua posizione.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == playB)
			playVideo();
		else if (e.getSource() == pausaB)
			pausaVideo();
		else if (e.getSource() == stopB)
			stopVideo();
		else if (player != null && inRiproduzione) {
			double s = player.getCurrentTime().toSeconds();
			aggiornaBarra(s);
			if (!confronto && sincronizzatore != null)
				sincronizzatore.setPosizioneCursore(cursore(s), this);
		}
	}

	private void vai(double secondi) {
		double durata = player.getMedia().getDuration().toSeconds();
		if (durata > 0)
			secondi = Math.min(secondi, durata);
		secondi = Math.max(0, secondi);
		player.seek(Duration.seconds(secondi));
		// finita la clip il riproduttore ignora pause() e un salto lo fa ripartire
		if (!inRiproduzione)
			player.pause();
		aggiornaBarra(secondi);
	}

	private void aggiornaBarra(double secondi) {
		aggiornandoBarra = true;
		posizioneSL.setValue((int) Math.round(secondi * 10));
		aggiornandoBarra = false;
		tempoL.setText(tempo(secondi));
	}

	private static String tempo(double secondi) {
		return String.format("%d:%04.1f", (int) secondi / 60, secondi % 60);
	}

	private int ritardo() {
		return confronto ? DanasPreferences.getRitardoVideoCompare() : DanasPreferences.getRitardoVideo();
	}

	/**
	 * { T0 della sessione del video, T all'origine del cursore }, in 1/100 s.
	 */
	private double[] origine() {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		DanasLap giro = confronto ? ds.getVideoCompareLap() : ds.getDefaultLap();
		DanasSession sessione = giro == null ? null : giro.getSession();
		if (!confronto && padre.isGraficoSessioni())
			sessione = ds.getDefaultSession();
		if (sessione == null)
			return new double[] { 0, 0 };
		double t0 = sessione.getStartTelemetryTime();
		return new double[] { t0, padre.isGraficoSessioni() || giro == null ? t0 : giro.getStart() };
	}

	/**
	 * Secondi del video alla posizione del cursore.
	 */
	double secondi(double cursore) {
		double[] o = origine();
		return (o[1] + cursore - o[0] + ritardo()) / 100.0;
	}

	/**
	 * Posizione del cursore ai secondi del video.
	 */
	double cursore(double secondi) {
		double[] o = origine();
		return secondi * 100.0 - ritardo() + o[0] - o[1];
	}

	/**
	 * @param zoom "1:1", "1:2" o "full"
	 */
	public void setZoom(String zoom) {
		this.zoom = zoom;
		if (!isVisible() || player == null)
			return;
		int w = player.getMedia().getWidth();
		int h = player.getMedia().getHeight();
		if (w <= 0 || h <= 0)
			return;
		if ("full".equals(zoom)) {
			setBounds(getGraphicsConfiguration().getBounds());
			toFront();
			return;
		}
		int d = "1:2".equals(zoom) ? 2 : 1;
		schermo.setPreferredSize(new Dimension(w / d, h / d));
		pack();
	}

	/**
	 * L'immagine occupa la finestra nelle proporzioni del video, con bande nere.
	 */
	public void setRatio() {
		if (vista != null)
			Platform.runLater(() -> vista.setPreserveRatio(true));
	}

	public void setMute() {
		muto = true;
		if (player != null)
			player.setMute(true);
	}

	/**
	 * Fa di questa finestra il video di confronto: muto, senza barra, segue il cursore e il video
	 * principale.
	 */
	public void setCompare() {
		confronto = true;
		setMute();
		barra.setVisible(false);
	}
}
