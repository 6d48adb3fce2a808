package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasGPSData;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.grafico.ContenitoreGrafico;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * Window of the carburation (stoichiometry) analysis (Grafico menu, "Mostra analisi carburazione").
 * The channels mixture, RPM and throttle are kept as the preferences stechio0..2. The grid has a
 * column every PASSO_RPM rpm and a row every PASSO_GAS throttle units; each cell shows the mean
 * mixture and the count of the samples of the selected sessions (selected laps in the laps view)
 * that are used in the analysis (getUsaInStechio). A goal grid, plain text with ';' (first line
 * ";rpm;rpm;...", then "throttle;value;value;..." with the lower bounds of the cells), turns the
 * means into differences from the goal.
 */
public class StechioDialog extends JDialog implements ActionListener, ChangeListener {
	private static final long serialVersionUID = 1L;
	static final double PASSO_RPM = 500;
	static final double PASSO_GAS = 10;
	MainFrame padre;
	SincronizzatoreMappaGraficoVideo multiSincro;
	/** The synchroniser of the chart container, as ContenitoreGrafico.getSincro gives it. */
	SincronizzatoreMappaGraficoVideo sincro;
	ContenitoreGrafico contenitoreGrafico;
	JComboBox<String>[] canaliCB;
	JTable tabella;
	JButton obiettivoB = new JButton(Language.string("Apri obiettivo..."));
	DefaultTableModel modello = new DefaultTableModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int r, int c) {
			return false;
		}
	};
	/** Sum and count of each cell, by throttle row and rpm column lower bound. */
	TreeMap<Double, TreeMap<Double, double[]>> celle = new TreeMap<Double, TreeMap<Double, double[]>>();
	/** The goal grid, or null. */
	TreeMap<Double, TreeMap<Double, Double>> obiettivo;

	@SuppressWarnings("unchecked")
	public StechioDialog(MainFrame owner) {
		super(owner, Language.string("Analisi carburazione"), false);
		padre = owner;
		setContentPane(new JPanel(new BorderLayout()));
		canaliCB = new JComboBox[3];
		JPanel opzioni = new JPanel(new FlowLayout(FlowLayout.LEFT));
		String[] nomi = { Language.string("Miscela"), Language.string("Rpm"), Language.string("Gas") };
		for (int i = 0; i < 3; i++) {
			canaliCB[i] = new JComboBox<String>();
			opzioni.add(new JLabel(nomi[i]));
			opzioni.add(canaliCB[i]);
		}
		aggiornaNomi();
		obiettivoB.addActionListener(this);
		opzioni.add(obiettivoB);
		getContentPane().add(opzioni, BorderLayout.NORTH);
		tabella = new JTable(modello);
		tabella.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		getContentPane().add(new JScrollPane(tabella), BorderLayout.CENTER);
		DanasDataStructure.getInstance().addChangeListener(this);
		setSize(850, 400);
		aggiorna();
	}

	/** Recomputes the grid from the samples still used in the analysis. */
	public void aggiorna() {
		ValueType[] tipi = new ValueType[3];
		for (int i = 0; i < 3; i++)
			tipi[i] = MeasuresUtil.getValueType(Math.max(canaliCB[i].getSelectedIndex(), 0));
		celle.clear();
		boolean sessioni = padre.isGraficoSessioni();
		for (DanasSession s : DanasDataStructure.getInstance().getSessions()) {
			if (!s.isSelected())
				continue;
			if (sessioni)
				aggiungi(s, 0, s.getAllValueData().size(), tipi);
			else
				for (DanasLap l : s.getLaps())
					if (l.getSelected())
						aggiungi(s, l.getStartIndex(), l.getStartIndex() + l.getAllValueData().size(), tipi);
		}
		mostra();
	}

	private void aggiungi(DanasSession s, int da, int a, ValueType[] tipi) {
		List<DanasGPSData> gps = s.getAllGpsData();
		int f = 0;
		try {
			for (int i = da; i < a; i++) {
				// the fix at the sample's time: the last one not after it
				while (f + 1 < gps.size() && gps.get(f + 1).getTelemetry_time() <= s.getAllValueData().get(i).getTelemetryTime())
					f++;
				if (!s.getAllValueData().get(i).getUsaInStechio())
					continue;
				double gas = Math.floor(dato(s, tipi[2], i, f) / PASSO_GAS) * PASSO_GAS;
				double rpm = Math.floor(dato(s, tipi[1], i, f) / PASSO_RPM) * PASSO_RPM;
				TreeMap<Double, double[]> riga = celle.computeIfAbsent(gas, k -> new TreeMap<Double, double[]>());
				double[] cella = riga.computeIfAbsent(rpm, k -> new double[2]);
				cella[0] += dato(s, tipi[0], i, f);
				cella[1]++;
			}
		} catch (RuntimeException e) {
			// a channel the session cannot give leaves its samples out
			e.printStackTrace();
		}
	}

	/** Channel tipo at value sample i; the channels sampled with the GPS at fix f. */
	private static double dato(DanasSession s, ValueType tipo, int i, int f) {
		return s.getDato(tipo, DanasDataStructure.isCanaleGPS(tipo) ? f : i);
	}

	/** Fills the table: "mean (count)", or "difference (count)" where the goal has the cell. */
	private void mostra() {
		TreeSet<Double> colonne = new TreeSet<Double>();
		for (TreeMap<Double, double[]> riga : celle.values())
			colonne.addAll(riga.keySet());
		Object[] intestazione = new Object[colonne.size() + 1];
		intestazione[0] = Language.string("Gas") + " \\ " + Language.string("Rpm");
		int c = 1;
		for (Double rpm : colonne)
			intestazione[c++] = String.format("%.0f", rpm);
		modello.setRowCount(0);
		modello.setColumnIdentifiers(intestazione);
		for (c = 0; c < intestazione.length; c++)
			tabella.getColumnModel().getColumn(c).setPreferredWidth(110);
		for (Double gas : celle.descendingKeySet()) {
			Object[] riga = new Object[intestazione.length];
			riga[0] = String.format("%.0f", gas);
			c = 1;
			for (Double rpm : colonne) {
				double[] cella = celle.get(gas).get(rpm);
				if (cella != null) {
					double media = cella[0] / cella[1];
					Double meta = obiettivo == null || obiettivo.get(gas) == null ? null : obiettivo.get(gas).get(rpm);
					riga[c] = String.format("%s%.2f (%d)", meta == null ? "" : "\u0394 ", meta == null ? media : media - meta, (int) cella[1]);
				}
				c++;
			}
			modello.addRow(riga);
		}
	}

	/** Count of the cell holding rpm and throttle gas, 0 when empty. */
	public int getConteggio(double rpm, double gas) {
		TreeMap<Double, double[]> riga = celle.get(Math.floor(gas / PASSO_GAS) * PASSO_GAS);
		double[] cella = riga == null ? null : riga.get(Math.floor(rpm / PASSO_RPM) * PASSO_RPM);
		return cella == null ? 0 : (int) cella[1];
	}

	/** Reads a goal grid (see the class comment); a bad file is reported and the goal is left as it was. */
	void apriObiettivo(File f) {
		TreeMap<Double, TreeMap<Double, Double>> letto = new TreeMap<Double, TreeMap<Double, Double>>();
		try {
			List<String> righe = Files.readAllLines(f.toPath());
			String[] rpm = righe.get(0).split(";");
			for (String r : righe.subList(1, righe.size())) {
				String[] v = r.split(";");
				if (v.length == 0 || v[0].trim().isEmpty())
					continue;
				TreeMap<Double, Double> riga = new TreeMap<Double, Double>();
				for (int i = 1; i < v.length && i < rpm.length; i++)
					if (!v[i].trim().isEmpty())
						riga.put(Double.parseDouble(rpm[i].trim()), Double.parseDouble(v[i].trim()));
				letto.put(Double.parseDouble(v[0].trim()), riga);
			}
		} catch (IOException | RuntimeException e) {
			JOptionPane.showMessageDialog(this, Language.string("File obiettivo non valido: ") + e.getMessage(),
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		obiettivo = letto;
		mostra();
	}

	public void aggiornaNomi() {
		for (int i = 0; i < 3; i++) {
			canaliCB[i].removeActionListener(this);
			canaliCB[i].removeAllItems();
			for (int p = 0; p < MeasuresUtil.getNumeroCurve(); p++)
				canaliCB[i].addItem(MeasuresUtil.getNomeCanale(p));
			canaliCB[i].setSelectedIndex(Math.min(DanasPreferences.getOpzioneStechio(i), canaliCB[i].getItemCount() - 1));
			canaliCB[i].addActionListener(this);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == obiettivoB) {
			JFileChooser fc = new JFileChooser(DanasPreferences.getPrefDirectory(DanasPreferences.GOAL_DIRECTORY));
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				DanasPreferences.setPrefDirectory(DanasPreferences.GOAL_DIRECTORY, fc.getCurrentDirectory().toString());
				apriObiettivo(fc.getSelectedFile());
			}
			return;
		}
		for (int i = 0; i < 3; i++)
			DanasPreferences.setOpzioneStechio(i, canaliCB[i].getSelectedIndex());
		aggiorna();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// the data structure may tell from another thread: the window is rebuilt on the event thread
		if (isVisible())
			SwingUtilities.invokeLater(this::aggiorna);
	}

	public void setMultiSincro(SincronizzatoreMappaGraficoVideo multiSincro) {
		this.multiSincro = multiSincro;
	}

	public void setSincro(SincronizzatoreMappaGraficoVideo sincro) {
		this.sincro = sincro;
	}

	public void setContenitoreGrafico(ContenitoreGrafico contenitoreGrafico) {
		this.contenitoreGrafico = contenitoreGrafico;
	}
}
