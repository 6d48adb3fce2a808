/*
 * Non-modal window that draws histograms of one channel and keeps its settings in numbered
 * presets. Every control change goes through actionPerformed or stateChanged. Choosing a preset
 * loads it into the controls with caricaPreferenze; any other change saves the controls into the
 * current preset with salvaPreferenze. In both cases aggiornaCurve then asks DanasDataStructure
 * for fresh CurvaIstogramma objects, which disegna paints on one shared axis. The caricamento flag
 * silences the listeners while code is setting the controls. Data structure changes rebuild the
 * curves on the event thread while the window is visible.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.grafico.CurvaIstogramma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Window of one histogram (Grafico menu, "Apri nuovo istogramma"): the share of samples in each
 * bin, for the first or every selected session (lap in the laps view).
 * <p>
 * Preset i keeps its settings in the Istogramma keys of DanasPreferences with set i:
 * opzioneCanaleIstogramma row 0 channel, row 1 condition channel; opzioneCheckIstogramma combo 0
 * condition, combo 1 automatic range, combo 2 every selected, combo 3 exclude out and in lap;
 * opzioneMinimiIstogramma/opzioneMassimiIstogramma row 0 range, row 1 condition limits;
 * opzioneStepIstogramma i the bins; coloreIstogramma i, coloreSfondoIstogramma i; opzioneNomeIstogramma i.
 */
public class IstogrammaDialog extends JDialog implements ActionListener, ChangeListener {
	private static final long serialVersionUID = 1L;
	MainFrame padre;
	/**
	 * These selection bounds are set through setSelezione and passed unchanged to every data
	 * structure call. Setting them does not rebuild or repaint, so a caller must run aggiornaCurve
	 * afterwards to see their effect.
	 */
	double inizioSelezione;
	double fineSelezione;
	boolean mostraSelezione = false;
	/**
	 * True while code is filling the controls. While it is set, actionPerformed and the spinner
	 * branch of stateChanged return without saving or rebuilding.
	 */
	boolean caricamento = false;
	/**
	 * Index of the preset the controls belong to. salvaPreferenze writes into it, and
	 * aggiornaCurve and disegna read its colours from it.
	 */
	int preset = 0;
	/**
	 * aggiornaCurve replaces this vector in a single assignment instead of editing it, so disegna
	 * works on either the old list or the new one.
	 */
	Vector<CurvaIstogramma> curve = new Vector<CurvaIstogramma>();
	JComboBox<String> presetCB = new JComboBox<String>();
	JComboBox<String> canaleCB = new JComboBox<String>();
	JComboBox<String> condizioneCanaleCB = new JComboBox<String>();
	JCheckBox condizioneCB = new JCheckBox(Language.string("Condizione"));
	JCheckBox autoCB = new JCheckBox(Language.string("Auto"));
	JCheckBox tutteCB = new JCheckBox(Language.string("Tutte le selezionate"));
	JCheckBox escludiCB = new JCheckBox(Language.string("Escludi giri di uscita e rientro"));
	JTextField minimoTF = new JTextField(6);
	JTextField massimoTF = new JTextField(6);
	JTextField limBassoTF = new JTextField(6);
	JTextField limAltoTF = new JTextField(6);
	/**
	 * Number of bins per histogram: 40 by default, allowed from 1 to 1000.
	 */
	JSpinner passiSP = new JSpinner(new SpinnerNumberModel(40, 1, 1000, 1));
	/**
	 * Paints only through disegna, which fills the whole background itself.
	 */
	JPanel pannello = new JPanel() {
		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			disegna((Graphics2D) g);
		}
	};

	public IstogrammaDialog(MainFrame owner) {
		super(owner, Language.string("Istogramma"), false);
		padre = owner;
		setContentPane(new JPanel(new BorderLayout()));
		// Both combos list the same channels in the same order. A selected index is therefore both
		// the channel index given to MeasuresUtil.getValueType and the number stored in the
		// preferences.
		for (int p = 0; p < MeasuresUtil.getNumeroCurve(); p++) {
			canaleCB.addItem(MeasuresUtil.getNomeCanale(p));
			condizioneCanaleCB.addItem(MeasuresUtil.getNomeCanale(p));
		}
		// The number of presets is the one GraficoXYDialog uses, and each entry is named from the
		// preferences.
		for (int i = 0; i < GraficoXYDialog.NUMERO_PRESET; i++)
			presetCB.addItem(DanasPreferences.getOpzioniNomeIstogramma(i));
		JPanel opzioni = new JPanel(new GridLayout(0, 1));
		JPanel riga = new JPanel(new FlowLayout(FlowLayout.LEFT));
		riga.add(presetCB);
		riga.add(canaleCB);
		riga.add(autoCB);
		riga.add(new JLabel(Language.string("Min")));
		riga.add(minimoTF);
		riga.add(new JLabel(Language.string("Max")));
		riga.add(massimoTF);
		riga.add(new JLabel(Language.string("Passi")));
		riga.add(passiSP);
		opzioni.add(riga);
		riga = new JPanel(new FlowLayout(FlowLayout.LEFT));
		riga.add(condizioneCB);
		riga.add(condizioneCanaleCB);
		riga.add(new JLabel(Language.string("da")));
		riga.add(limBassoTF);
		riga.add(new JLabel(Language.string("a")));
		riga.add(limAltoTF);
		riga.add(escludiCB);
		riga.add(tutteCB);
		opzioni.add(riga);
		// Text fields fire only on Enter. A value typed without Enter is saved only when some
		// other control fires, because salvaPreferenze reads every field at that moment.
		for (JComboBox<String> cb : new JComboBox[] { presetCB, canaleCB, condizioneCanaleCB })
			cb.addActionListener(this);
		for (JCheckBox cb : new JCheckBox[] { condizioneCB, autoCB, tutteCB, escludiCB })
			cb.addActionListener(this);
		for (JTextField tf : new JTextField[] { minimoTF, massimoTF, limBassoTF, limAltoTF })
			tf.addActionListener(this);
		passiSP.addChangeListener(this);
		getContentPane().add(opzioni, BorderLayout.NORTH);
		getContentPane().add(pannello, BorderLayout.CENTER);
		// stateChanged tells these notifications apart from the spinner by their source.
		DanasDataStructure.getInstance().addChangeListener(this);
		// Preset 0 is loaded before the first build, so the first curves use its saved settings.
		caricaPreferenze(0);
		setSize(950, 450);
		aggiornaCurve();
	}

	/** Shows the settings of preset indice (see the class comment for where each is kept). */
	void caricaPreferenze(int indice) {
		// setSelectedIndex on a combo fires actionPerformed synchronously. Without this flag, the
		// first combo's event would save the half-loaded controls over the preset being read.
		caricamento = true;
		preset = indice;
		presetCB.setSelectedIndex(indice);
		canaleCB.setSelectedIndex(Math.min(DanasPreferences.getOpzioniCanaleIstogramma(0, indice), canaleCB.getItemCount() - 1));
		condizioneCanaleCB.setSelectedIndex(Math.min(DanasPreferences.getOpzioniCanaleIstogramma(1, indice), canaleCB.getItemCount() - 1));
		condizioneCB.setSelected(DanasPreferences.getOpzioniCheckIstogramma(0, indice));
		autoCB.setSelected(DanasPreferences.getOpzioniCheckIstogramma(1, indice));
		tutteCB.setSelected(DanasPreferences.getOpzioniCheckIstogramma(2, indice));
		escludiCB.setSelected(DanasPreferences.getOpzioniCheckIstogramma(3, indice));
		minimoTF.setText(DanasPreferences.getOpzioniMinimiIstogramma(0, indice));
		massimoTF.setText(DanasPreferences.getOpzioniMassimiIstogramma(0, indice));
		limBassoTF.setText(DanasPreferences.getOpzioniMinimiIstogramma(1, indice));
		limAltoTF.setText(DanasPreferences.getOpzioniMassimiIstogramma(1, indice));
		try {
			// A stored "0" becomes 1 bin; text that is not a number falls back to 40.
			passiSP.setValue(Math.max(1, Integer.parseInt(DanasPreferences.getOpzioniStepIstogramma(indice).trim())));
		} catch (NumberFormatException e) {
			passiSP.setValue(40);
		}
		caricamento = false;
	}

	private void salvaPreferenze() {
		// Writes to the preset that was loaded, held in preset, which caricaPreferenze keeps in
		// step with presetCB.
		int indice = preset;
		DanasPreferences.setOpzioniCanaleIstogramma(0, indice, canaleCB.getSelectedIndex());
		DanasPreferences.setOpzioniCanaleIstogramma(1, indice, condizioneCanaleCB.getSelectedIndex());
		DanasPreferences.setOpzioniCheckIstogramma(0, indice, condizioneCB.isSelected());
		DanasPreferences.setOpzioniCheckIstogramma(1, indice, autoCB.isSelected());
		DanasPreferences.setOpzioniCheckIstogramma(2, indice, tutteCB.isSelected());
		DanasPreferences.setOpzioniCheckIstogramma(3, indice, escludiCB.isSelected());
		DanasPreferences.setOpzioniMinimiIstogramma(0, indice, minimoTF.getText());
		DanasPreferences.setOpzioniMassimiIstogramma(0, indice, massimoTF.getText());
		DanasPreferences.setOpzioniMinimiIstogramma(1, indice, limBassoTF.getText());
		DanasPreferences.setOpzioniMassimiIstogramma(1, indice, limAltoTF.getText());
		DanasPreferences.setOpzioniStepIstogramma(indice, passiSP.getValue().toString());
	}

	/**
	 * Returns the fallback for a blank field or one that is not a number; for example, an empty
	 * field with fallback 100 gives 100.0.
	 */
	private static double numero(JTextField tf, double altrimenti) {
		try {
			return Double.parseDouble(tf.getText().trim());
		} catch (NumberFormatException e) {
			return altrimenti;
		}
	}

	/** Builds the histograms again, in the sessions or laps view as the main window shows. */
	public void aggiornaCurve() {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		// Converts the selected indices into the value types the data structure calls expect.
		ValueType vt = MeasuresUtil.getValueType(canaleCB.getSelectedIndex());
		ValueType vc = MeasuresUtil.getValueType(condizioneCanaleCB.getSelectedIndex());
		boolean auto = autoCB.isSelected(), cond = condizioneCB.isSelected();
		// Missing or unreadable limits default to 0 and 100; for example, "abc" in Max gives 100.
		double min = numero(minimoTF, 0), max = numero(massimoTF, 100);
		double basso = numero(limBassoTF, 0), alto = numero(limAltoTF, 100);
		int passi = (Integer) passiSP.getValue();
		Vector<CurvaIstogramma> nuove = new Vector<CurvaIstogramma>();
		// Follows the main window's view. The laps calls take no flag for excluding out and in
		// laps, so escludiCB acts only in the sessions view.
		if (padre.isGraficoSessioni()) {
			if (tutteCB.isSelected())
				nuove = ds.getCurveSelectedSessionIstogramma(vt, vc, auto, min, max, cond, basso, alto, passi, escludiCB.isSelected(),
						inizioSelezione, fineSelezione, mostraSelezione);
			else
				nuove.add(ds.getCurvaSelectedSessionIstogramma(vt, vc, auto, min, max, cond, basso, alto, passi, escludiCB.isSelected(),
						inizioSelezione, fineSelezione, mostraSelezione));
		} else {
			if (tutteCB.isSelected())
				nuove = ds.getCurveSelectedLapIstogramma(vt, vc, auto, min, max, cond, basso, alto, passi, inizioSelezione, fineSelezione,
						mostraSelezione);
			else
				nuove.add(ds.getCurvaSelectedLapIstogramma(vt, vc, auto, min, max, cond, basso, alto, passi, inizioSelezione,
						fineSelezione, mostraSelezione));
		}
		// remove(null) removes one null and returns true each time, so the empty loop drops every
		// null returned. Both the colour step and disegna then see only real curves.
		while (nuove.remove(null))
			;
		// A single curve takes the preset colour; curves built with tutteCB keep their own
		// colours. If the one requested curve was null, the list is empty and no colour is set.
		if (!tutteCB.isSelected() && nuove.size() == 1)
			nuove.get(0).setColore(new Color(DanasPreferences.getPrefColoreIstogramma(preset)));
		curve = nuove;
		setTitle(Language.string("Istogramma") + " " + canaleCB.getSelectedItem());
		pannello.repaint();
	}

	public Vector<CurvaIstogramma> getCurve() {
		return curve;
	}

	private void disegna(Graphics2D g) {
		Color sfondo = new Color(DanasPreferences.getPrefColoreSfonfdoIstogramma(preset));
		g.setColor(sfondo);
		g.fillRect(0, 0, pannello.getWidth(), pannello.getHeight());
		// Plot area with a 60 px left margin and 20 px at the top, taking 80 and 60 px off the
		// panel size. Each dimension is at least 10 px, so a tiny panel still gives a positive
		// area.
		Rectangle a = new Rectangle(60, 20, Math.max(pannello.getWidth() - 80, 10), Math.max(pannello.getHeight() - 60, 10));
		// one axis spanning every curve's range
		double min = curve.isEmpty() ? 0 : Double.MAX_VALUE, max = curve.isEmpty() ? 1 : -Double.MAX_VALUE, alto = 1;
		// An empty list leaves the axis at 0 to 1. alto starts at 1 and rises to 10% above the
		// tallest bin; for example, a tallest bin of 30 gives 33.
		for (CurvaIstogramma c : curve) {
			min = Math.min(min, c.getMinimo());
			max = Math.max(max, c.getMassimo());
			for (double v : c.getValori())
				alto = Math.max(alto, v * 1.1);
		}
		// Picks black text when the summed RGB is above 384 and white otherwise. White (765) gets
		// black text and dark grey (64 each, 192) gets white.
		Color testo = sfondo.getRed() + sfondo.getGreen() + sfondo.getBlue() > 384 ? Color.BLACK : Color.WHITE;
		// x runs over the shared min..max and y from 0 to alto, labelled "%".
		GraficoXYDialog.disegnaAssi(g, a, min, max, 0, alto, (String) canaleCB.getSelectedItem(), "%", true, testo.darker());
		// pieni draws filled bars; linee draws a line through the bin midpoints. Neither gives
		// outlined bars, and both give filled bars plus the line.
		boolean pieni = DanasPreferences.getPrefIstogrammiPieni(), linee = DanasPreferences.getPrefIstogrammiLinee();
		for (int k = 0; k < curve.size(); k++) {
			double[] v = curve.get(k).getValori();
			g.setColor(curve.get(k).getColore());
			// the curve's bins at their own values on the axis
			double inizio = (curve.get(k).getMinimo() - min) / (max - min), passo = (curve.get(k).getMassimo() - curve.get(k).getMinimo()) / (max - min) / v.length;
			// inizio is where this curve's minimum falls as a fraction of the shared axis, and
			// passo is one bin's width as a fraction. For an axis 0..100 and a curve 20..60 with
			// 40 bins, inizio is 0.2 and passo 0.01. px stays -1 until the first bin, so the line
			// starts at that bin.
			int px = -1, py = -1;
			for (int i = 0; i < v.length; i++) {
				int x0 = a.x + (int) (a.width * (inizio + passo * i)), x1 = a.x + (int) (a.width * (inizio + passo * (i + 1)));
				// Scales the bin value to alto; with v 15, alto 33 and a height of 300, the bar is
				// 136 px tall.
				int y = a.y + a.height - (int) (v[i] * a.height / alto);
				// side by side bars, one slot of the bin for each histogram
				int larga = Math.max(1, (x1 - x0) / curve.size());
				if (pieni)
					g.fillRect(x0 + k * larga, y, larga, a.y + a.height - y);
				else if (!linee)
					g.drawRect(x0 + k * larga, y, larga, a.y + a.height - y);
				// The line joins bin midpoints across the full bin width, not this curve's own
				// slot.
				if (linee) {
					if (px >= 0)
						g.drawLine(px, py, (x0 + x1) / 2, y);
					px = (x0 + x1) / 2;
					py = y;
				}
			}
		}
		// The selection appears only as text in the plot's top-left corner.
		if (mostraSelezione) {
			g.setColor(testo);
			g.drawString(Language.string("Selezione") + String.format(" %.1f - %.1f", inizioSelezione, fineSelezione), a.x + 5, a.y + 15);
		}
	}

	public void setSelezione(double inizio, double fine, boolean mostra) {
		inizioSelezione = inizio;
		fineSelezione = fine;
		mostraSelezione = mostra;
	}

	/**
	 * Every setting, comma separated, with no ';' (sets join descriptions with ';'):
	 * channel,condition(0/1),condition channel,low limit,high limit,automatic(0/1),min,max,bins,
	 * exclude out/in lap(0/1),every selected(0/1); for example "1,0,0,0,100,1,0,100,40,0,1".
	 */
	public String getStringaDescrittiva() {
		// Limits are written as parsed doubles, not as the raw text: an empty Max is written as
		// "100.0" and "abc" in Min as "0.0".
		return canaleCB.getSelectedIndex() + "," + (condizioneCB.isSelected() ? 1 : 0) + "," + condizioneCanaleCB.getSelectedIndex() + ","
				+ numero(limBassoTF, 0) + "," + numero(limAltoTF, 100) + "," + (autoCB.isSelected() ? 1 : 0) + "," + numero(minimoTF, 0) + ","
				+ numero(massimoTF, 100) + "," + passiSP.getValue() + "," + (escludiCB.isSelected() ? 1 : 0) + ","
				+ (tutteCB.isSelected() ? 1 : 0);
	}

	/** Restores what getStringaDescrittiva wrote; a description it cannot read leaves the settings as they are. */
	public void importaStringaDescrittiva(String descrizione) {
		// At least 11 fields are required; extra fields are ignored.
		String[] v = descrizione.trim().split(",");
		if (v.length < 11)
			return;
		// The flag blocks saving, so imported settings reach the current preset only after a later
		// control change.
		caricamento = true;
		// An unreadable field, such as channel "x" or an index out of range, throws and stops
		// there. Fields before it keep their new values and fields after it keep the old ones.
		try {
			canaleCB.setSelectedIndex(Integer.parseInt(v[0]));
			condizioneCB.setSelected(v[1].equals("1"));
			condizioneCanaleCB.setSelectedIndex(Integer.parseInt(v[2]));
			limBassoTF.setText(v[3]);
			limAltoTF.setText(v[4]);
			autoCB.setSelected(v[5].equals("1"));
			minimoTF.setText(v[6]);
			massimoTF.setText(v[7]);
			passiSP.setValue(Math.max(1, Integer.parseInt(v[8])));
			escludiCB.setSelected(v[9].equals("1"));
			tutteCB.setSelected(v[10].equals("1"));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		caricamento = false;
		// Rebuilds once, after all fields are set.
		aggiornaCurve();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (caricamento)
			return;
		// Choosing a preset loads it; any other control saves into the current preset before the
		// rebuild.
		if (e.getSource() == presetCB)
			caricaPreferenze(presetCB.getSelectedIndex());
		else
			salvaPreferenze();
		aggiornaCurve();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Spinner changes are saved and rebuilt at once; every other source here is the data
		// structure.
		if (e.getSource() == passiSP) {
			if (!caricamento) {
				salvaPreferenze();
				aggiornaCurve();
			}
		} else if (isVisible())
			// the data structure may tell from another thread: the window is rebuilt on the event thread
			SwingUtilities.invokeLater(this::aggiornaCurve);
	}
}
