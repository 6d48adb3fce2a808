package i2m.video;

import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Finestra di riproduzione del video di una sessione. MainFrame ne costruisce due: il video
 * principale e quello di confronto (setCompare).
 */
public class PlayerFX extends JFrame {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;
	private boolean opzione;
	private boolean confronto = false;
	private String zoom;
	private File fileVideo;
	private SincronizzatoreMappaGraficoVideo sincronizzatore;

	public PlayerFX(boolean opzione, MainFrame padre) {
		super("Video");
		this.opzione = opzione;
		this.padre = padre;
		JPanel pannelloVideo = new JPanel(new BorderLayout());
		pannelloVideo.setBackground(Color.BLACK);
		setContentPane(pannelloVideo);
	}

	public void aggiungiSincronizzazione(SincronizzatoreMappaGraficoVideo sincronizzatore) {
		this.sincronizzatore = sincronizzatore;
	}

	public void rimuoviSincronizzatore(SincronizzatoreMappaGraficoVideo sincronizzatore) {
		if (this.sincronizzatore == sincronizzatore) {
			this.sincronizzatore = null;
		}
	}

	public void apriVideo() {
	}

	public void apriVideo(File fileVideo) {
		this.fileVideo = fileVideo;
	}

	public void chiudiVideo() {
		fileVideo = null;
	}

	public void playVideo() {
	}

	public void pausaVideo() {
	}

	public void stopVideo() {
	}

	/**
	 * @param zoom "1:1", "1:2" o "full"
	 */
	public void setZoom(String zoom) {
		this.zoom = zoom;
	}

	public void setRatio() {
	}

	public void setMute() {
	}

	/**
	 * Fa di questa finestra il video di confronto.
	 */
	public void setCompare() {
		confronto = true;
	}
}
