/*
 * Customises the map boxes in a non-modal dialog: five combos pick the channels of boxes 1 to 5,
 * and a list shows the map's special points, where the boxes stand. Aggiungi takes the cursor
 * position from the synchroniser given by setMultisincro, and Rimuovi deletes the selected point.
 * Both edit the map's own list and redraw it at once. Applica stores the five channels as
 * preferences and has the main frame reload and redraw them.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog that customises the data shown on the map: the five channels of the boxes and the
 * points, taken from the cursor, where the boxes stand.
 */
public class SpecialPointDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	SincronizzatoreMappaGraficoVideo multiSincro;
	Mappa2D mappa;
	JComboBox<Integer>[] canaliCB;
	DefaultListModel<String> elenco = new DefaultListModel<String>();
	JList<String> elencoL = new JList<String>(elenco);

	@SuppressWarnings("unchecked")
	public SpecialPointDialog(MainFrame owner) {
		// Non-modal, so the cursor can be moved on the chart while the dialog stays open.
		super(owner, Language.string("Personalizza posizioni"), false);
		padre = owner;
		mappa = owner.getMappa();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// every channel the program names
		Integer[] canali = new Integer[MeasuresUtil.getNumeroCurve()];
		for (int i = 0; i < canali.length; i++)
			canali[i] = i;
		JPanel scelte = new JPanel(new GridLayout(5, 2, 4, 4));
		// Java cannot create a generic array directly, hence the raw array and the unchecked
		// warning above.
		canaliCB = new JComboBox[5];
		for (int k = 0; k < 5; k++) {
			canaliCB[k] = ContenitoreMappa.comboCanali(canali);
			// The combo selects the channel whose value type ordinal equals the stored preference
			// of box k+1; if several match, the last one wins, and if none matches, the combo
			// keeps its own default.
			for (int i = 0; i < canali.length; i++)
				if (MeasuresUtil.getValueType(i).ordinal() == DanasPreferences.getPrefCanaleBox(k + 1))
					canaliCB[k].setSelectedIndex(i);
			scelte.add(new JLabel(Language.string("Canale") + " " + (k + 1)));
			scelte.add(canaliCB[k]);
		}
		scelte.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		JButton aggiungiB = new JButton(Language.string("Aggiungi punto"));
		aggiungiB.addActionListener(e -> {
			// Without a synchroniser Aggiungi adds nothing. A cursor position already in the list
			// is not added twice, and sorting keeps list order equal to time order.
			if (multiSincro != null && !mappa.getPuntiSpeciali().contains(multiSincro.getPosizioneCursore())) {
				mappa.getPuntiSpeciali().add(multiSincro.getPosizioneCursore());
				Collections.sort(mappa.getPuntiSpeciali());
			}
			mostraPunti();
			mappa.refresh();
		});
		JButton rimuoviB = new JButton(Language.string("Rimuovi"));
		rimuoviB.addActionListener(e -> {
			// The list index is also the index in the map's list, because mostraPunti rebuilds the
			// display from that list in the same order.
			if (elencoL.getSelectedIndex() >= 0)
				mappa.getPuntiSpeciali().remove(elencoL.getSelectedIndex());
			mostraPunti();
			mappa.refresh();
		});
		JButton applicaB = new JButton(Language.string("Applica"));
		applicaB.addActionListener(e -> applica());
		JButton chiudiB = new JButton(Language.string("Chiudi"));
		chiudiB.addActionListener(e -> dispose());
		JPanel bottoni = new JPanel();
		bottoni.add(aggiungiB);
		bottoni.add(rimuoviB);
		bottoni.add(applicaB);
		bottoni.add(chiudiB);

		JPanel principale = new JPanel(new BorderLayout(4, 4));
		principale.add(scelte, BorderLayout.NORTH);
		principale.add(new JScrollPane(elencoL), BorderLayout.CENTER);
		principale.add(bottoni, BorderLayout.SOUTH);
		setContentPane(principale);
		mostraPunti();
		setSize(480, 420);
	}

	public void setMultisincro(SincronizzatoreMappaGraficoVideo multiSincro) {
		this.multiSincro = multiSincro;
	}

	private void mostraPunti() {
		elenco.clear();
		for (double p : mappa.getPuntiSpeciali())
			elenco.addElement(String.format("%.2f s", p / 100));
	}

	/** Keeps the five channels and shows them on the map. */
	void applica() {
		// Each choice is stored as the ordinal of the chosen channel's value type, the same form
		// the constructor matches when it reads the preference back.
		for (int k = 0; k < 5; k++)
			DanasPreferences.setPrefCanaleBox(k + 1, MeasuresUtil.getValueType((Integer) canaliCB[k].getSelectedItem()).ordinal());
		padre.caricaParametriPersonalizzati();
		padre.aggiornaDatiPersonalizzati();
		mappa.refresh();
	}
}
