package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;

/**
 * Dialog of the video offset, for the main video or for the comparison video: the offset, in
 * 1/100 s, is positive when the camera started before the logger.
 */
public class RitardoVideo extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	boolean videoConfronto = false;
	JSpinner ritardoSP;
	JButton applicaB;
	JButton annullaB;

	public RitardoVideo(MainFrame owner) {
		super(owner, Language.string("Offset Video"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		ritardoSP = new JSpinner(new SpinnerNumberModel(DanasPreferences.getRitardoVideo(), -1000000, 1000000, 1));
		JLabel ritardoL = new JLabel(Language.string("Offset Video (1/100 s) : "));
		ritardoL.setLabelFor(ritardoSP);

		JPanel pannelloRitardo = new JPanel();
		pannelloRitardo.add(ritardoL);
		pannelloRitardo.add(ritardoSP);
		pannelloRitardo.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		pannelloPrincipale.add(pannelloRitardo, BorderLayout.CENTER);

		applicaB = new JButton(Language.string("Applica"));
		applicaB.addActionListener(this);
		annullaB = new JButton(Language.string("Annulla"));
		annullaB.addActionListener(this);

		JPanel pannelloBottoni = new JPanel();
		pannelloBottoni.add(applicaB);
		pannelloBottoni.add(annullaB);
		pannelloBottoni.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pannelloPrincipale.add(pannelloBottoni, BorderLayout.SOUTH);

		getRootPane().setDefaultButton(applicaB);
		pack();
	}

	/**
	 * true: the dialog shows and changes the offset of the comparison video.
	 */
	public void setVideoConfronto(boolean confronto) {
		videoConfronto = confronto;
		ritardoSP.setValue(confronto ? DanasPreferences.getRitardoVideoCompare() : DanasPreferences.getRitardoVideo());
		setTitle(Language.string(confronto ? "Offset Video confronto" : "Offset Video"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(applicaB)) {
			try {
				// A value typed but not yet confirmed with Enter is taken as well.
				ritardoSP.commitEdit();
			} catch (ParseException ex) {
				// The text is not a number: the spinner goes back to its last valid value.
			}
			int ritardo = ((Number) ritardoSP.getValue()).intValue();
			if (videoConfronto)
				DanasPreferences.setRitardoVideoCompare(ritardo);
			else
				DanasPreferences.setRitardoVideo(ritardo);
			dispose();
			// the picture moves to the cursor with the new offset
			padre.aggiornaPosizioneVideo();
		}
		if (e.getSource().equals(annullaB))
			dispose();
	}
}
