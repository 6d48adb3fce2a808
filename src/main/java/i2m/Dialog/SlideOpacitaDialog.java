/*
 * Lets the user set the map opacity with a slider from 5 to 100 in a modal dialog. Each value the
 * slider settles on is stored in the preferences and applied at once through the main frame, so
 * the close button only disposes the window.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Dialog that sets the opacity of the map window when it is semi-transparent, 5 to 100 %.
 */
public class SlideOpacitaDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	JSlider opacitaS;

	public SlideOpacitaDialog(MainFrame owner) {
		super(owner, Language.string("Imposta opacita"), true);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel principale = new JPanel(new BorderLayout());
		setContentPane(principale);
		// A stored value outside 5..100 is clamped first, because JSlider rejects an initial value
		// outside its range; a stored 0 starts at 5.
		opacitaS = new JSlider(5, 100, Math.max(5, Math.min(100, DanasPreferences.getOpacitaMappa())));
		// A spacing of 19 puts ticks on 5, 24, 43, 62, 81 and 100, so both ends are labelled.
		opacitaS.setMajorTickSpacing(19);
		opacitaS.setPaintTicks(true);
		opacitaS.setPaintLabels(true);
		opacitaS.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		opacitaS.addChangeListener(e -> {
			// While the knob is dragged nothing is stored; only the released value is written and
			// applied.
			if (!opacitaS.getValueIsAdjusting()) {
				DanasPreferences.setOpacitaMappa(opacitaS.getValue());
				padre.ripristinaOpacita();
			}
		});
		principale.add(opacitaS, BorderLayout.CENTER);
		JButton chiudiB = new JButton(Language.string("Chiudi"));
		chiudiB.addActionListener(e -> dispose());
		JPanel bottoni = new JPanel();
		bottoni.add(chiudiB);
		principale.add(bottoni, BorderLayout.SOUTH);
		pack();
		setSize(Math.max(getWidth(), 360), getHeight());
	}
}
