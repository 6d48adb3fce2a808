/*
 * Lets the user collect lap-start times for one session from the shared cursor position and then
 * cut that session's laps at them. The combo picks the session, numbered from 1. leggiTempi loads
 * that session's saved manual times into tempi, and mostraTempi copies tempi into the list model
 * in the same order. Each button edits tempi and then redraws the list. Aggiungi does nothing
 * until setMultisincro has supplied a synchroniser.
 */
package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasSession;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog that creates the laps by hand: the lap starts of a session are taken from the cursor
 * (time from the session start), then the laps are cut at them.
 */
public class TraguardiManualiDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	SincronizzatoreMappaGraficoVideo multiSincro;
	JComboBox<String> sessioneCB = new JComboBox<String>();
	/** The times of the chosen session, in telemetry units from the session start. */
	Vector<Double> tempi = new Vector<Double>();
	DefaultListModel<String> elenco = new DefaultListModel<String>();
	JList<String> elencoL = new JList<String>(elenco);
	JButton aggiungiB = new JButton(Language.string("Aggiungi"));
	JButton rimuoviB = new JButton(Language.string("Rimuovi"));
	JButton creaB = new JButton(Language.string("Crea giri"));
	JButton chiudiB = new JButton(Language.string("Chiudi"));

	public TraguardiManualiDialog(MainFrame owner) {
		// Modeless (false), so the user can keep moving the chart cursor while the dialog stays
		// open.
		super(owner, Language.string("Crea giri manualmente"), false);
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		DanasDataStructure ds = DanasDataStructure.getInstance();
		for (int i = 1; i <= ds.getNSessions(); i++)
			sessioneCB.addItem(i + " - " + ds.getSession(i).getPilota());
		// The listener is added after the combo is filled, so adding items does not reload the
		// times. The explicit leggiTempi call at the end of the constructor loads the first
		// session's times.
		sessioneCB.addActionListener(e -> leggiTempi());
		aggiungiB.addActionListener(e -> {
			if (multiSincro == null || sessione() == null)
				return;
			// Double.equals compares exact values, so the same cursor position is not added twice.
			// Sorting keeps the times ascending, so the list index stays equal to the vector
			// index.
			if (!tempi.contains(multiSincro.getPosizioneCursore()))
				tempi.add(multiSincro.getPosizioneCursore());
			Collections.sort(tempi);
			mostraTempi();
		});
		rimuoviB.addActionListener(e -> {
			// This works because mostraTempi builds the list in tempi's order, so the selected
			// list index is also the index in tempi.
			if (elencoL.getSelectedIndex() >= 0)
				tempi.remove(elencoL.getSelectedIndex());
			mostraTempi();
		});
		creaB.addActionListener(e -> creaGiri());
		chiudiB.addActionListener(e -> dispose());

		JPanel bottoni = new JPanel();
		bottoni.add(aggiungiB);
		bottoni.add(rimuoviB);
		bottoni.add(creaB);
		bottoni.add(chiudiB);
		JPanel principale = new JPanel(new BorderLayout(4, 4));
		principale.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		principale.add(sessioneCB, BorderLayout.NORTH);
		principale.add(new JScrollPane(elencoL), BorderLayout.CENTER);
		principale.add(bottoni, BorderLayout.SOUTH);
		setContentPane(principale);
		leggiTempi();
		setSize(400, 300);
	}

	public void setMultisincro(SincronizzatoreMappaGraficoVideo multiSincro) {
		this.multiSincro = multiSincro;
	}

	private DanasSession sessione() {
		// Combo index 0 is session 1. With an empty combo the index is -1 and getSession(0) is
		// asked for, so every caller checks for null.
		return DanasDataStructure.getInstance().getSession(sessioneCB.getSelectedIndex() + 1);
	}

	private void leggiTempi() {
		tempi.clear();
		if (sessione() != null)
			tempi.addAll(sessione().getListaTempiManuali());
		mostraTempi();
	}

	private void mostraTempi() {
		elenco.clear();
		for (double t : tempi)
			elenco.addElement(String.format("%.2f s", t / 100));
	}

	/** Cuts the session's laps at the times: two times at least make one lap. */
	void creaGiri() {
		if (sessione() == null)
			return;
		if (tempi.size() < 2) {
			JOptionPane.showMessageDialog(this, Language.string("Servono almeno due tempi"),
					Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		DanasDataStructure ds = DanasDataStructure.getInstance();
		// The data structure receives a new Vector built from tempi. The distance and lap-value
		// recomputations run only after the times have been inserted.
		ds.inserisciTempi(sessioneCB.getSelectedIndex() + 1, new Vector<Double>(tempi));
		sessione().setListaTempiManuali(tempi);
		ds.calcolaSpaziPercorsiLap();
		ds.ricalcolaValoriGiri();
	}
}
