package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog of the video offset, for the main video or for the comparison video.
 */
public class RitardoVideo extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	boolean videoConfronto = false;

	public RitardoVideo(MainFrame owner) {
		super(owner, Language.string("Offset Video"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setContentPane(new JPanel(new BorderLayout()));
		setSize(400, 300);
	}

	public void setVideoConfronto(boolean confronto) {
		videoConfronto = confronto;
	}
}
