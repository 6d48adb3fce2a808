/*
 * Shows a non-modal XY chart whose options sit in rows above a drawing panel, Pannello.
 * caricaPreferenze fills the controls from one preset, and each later change of a control saves
 * the controls back to that preset (salvaPreferenze) and rebuilds the curves from the data
 * structure (aggiornaCurve). The caricamento flag tells the listeners to ignore the events that
 * loading fires. The window also listens to the data structure, can follow a synchroniser's cursor
 * to circle the matching sample, and lets the mouse zoom or pan through the vista range, which any
 * option change resets.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.BoundLap;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.grafico.CurvaXY;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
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
 * Window of the XY chart (Grafico menu, "Mostra grafico XY"): one curve per selected lap, a point
 * every "riduzione" samples, in the lap colour or coloured by the Z channel.
 * <p>
 * Preset i keeps its settings in the XY keys of DanasPreferences with set i:
 * opzioneCanaleXY row 0 X channel, row 1 Y channel, row 2 Z channel, row 4 reduction (default 3);
 * opzioneCheckXY combo 0 colour by Z, combo 1 X automatic, combo 2 Y automatic, combo 6 grid;
 * opzioneMinimiXY/opzioneMassimiXY row 0 X, row 1 Y; coloreSfondoXY the background;
 * opzioneNomeXY the name.
 */
public class GraficoXYDialog extends JDialog implements ActionListener, ChangeListener, SincronizzatoreMappaGraficoVideo.Seguace {
	private static final long serialVersionUID = 1L;
	/**
	 * Also the number of names loaded into presetCB in the constructor.
	 */
	static final int NUMERO_PRESET = 10;
	MainFrame padre;
	/**
	 * Mouse tool set through setMode. While it is still 0, a drag draws nothing and a release
	 * changes nothing.
	 */
	int modo;
	/** Index of the chart shown; 1 as the preferences read when unset. */
	int modoVisibile = 1;
	boolean sincronizzazione = false;
	SincronizzatoreMappaGraficoVideo sincro;
	/** Cursor position of the synchroniser, NaN when none. */
	double posizioneCursore = Double.NaN;
	/**
	 * True while code fills the controls. actionPerformed, and stateChanged for the spinner, then
	 * skip saving, so loaded values are not written straight back.
	 */
	boolean caricamento = false;
	Vector<CurvaXY> curve = new Vector<CurvaXY>();
	JComboBox<String> presetCB = new JComboBox<String>();
	JComboBox<String>[] canaliCB;
	JCheckBox[] autoCB = new JCheckBox[2];
	JTextField[] minimiTF = new JTextField[2];
	JTextField[] massimiTF = new JTextField[2];
	JCheckBox coloreZCB = new JCheckBox(Language.string("Colora con Z"));
	JCheckBox grigliaCB = new JCheckBox(Language.string("Griglia"));
	JSpinner riduzioneSP = new JSpinner(new SpinnerNumberModel(3, 1, 1000, 1));
	JButton sfondoB = new JButton(Language.string("Sfondo..."));
	Color sfondo = Color.BLACK;
	Pannello pannello = new Pannello();
	/** Visible range x0, x1, y0, y1 after zooming or panning, null for the whole range. */
	double[] vista;

	@SuppressWarnings("unchecked")
	public GraficoXYDialog(MainFrame owner) {
		super(owner, Language.string("Grafico XY"), false);
		padre = owner;
		setContentPane(new JPanel(new BorderLayout()));
		canaliCB = new JComboBox[3];
		JPanel opzioni = new JPanel(new GridLayout(0, 1));
		JPanel riga = new JPanel(new FlowLayout(FlowLayout.LEFT));
		riga.add(presetCB);
		riga.add(new JLabel(Language.string("Riduzione")));
		riga.add(riduzioneSP);
		riga.add(coloreZCB);
		riga.add(grigliaCB);
		riga.add(sfondoB);
		opzioni.add(riga);
		String[] assi = { "X", "Y", "Z" };
		for (int i = 0; i < 3; i++) {
			riga = new JPanel(new FlowLayout(FlowLayout.LEFT));
			canaliCB[i] = new JComboBox<String>();
			riga.add(new JLabel(assi[i]));
			riga.add(canaliCB[i]);
			// The channel combos get listeners before they have items. aggiornaNomi raises
			// caricamento while it fills them.
			canaliCB[i].addActionListener(this);
			if (i < 2) {
				autoCB[i] = new JCheckBox(Language.string("Auto"));
				minimiTF[i] = new JTextField(6);
				massimiTF[i] = new JTextField(6);
				riga.add(autoCB[i]);
				riga.add(new JLabel(Language.string("Min")));
				riga.add(minimiTF[i]);
				riga.add(new JLabel(Language.string("Max")));
				riga.add(massimiTF[i]);
				autoCB[i].addActionListener(this);
				minimiTF[i].addActionListener(this);
				massimiTF[i].addActionListener(this);
			}
			opzioni.add(riga);
		}
		for (int i = 0; i < NUMERO_PRESET; i++)
			presetCB.addItem(DanasPreferences.getOpzioniNomeXY(i));
		aggiornaNomi();
		presetCB.addActionListener(this);
		coloreZCB.addActionListener(this);
		grigliaCB.addActionListener(this);
		sfondoB.addActionListener(this);
		riduzioneSP.addChangeListener(this);
		getContentPane().add(opzioni, BorderLayout.NORTH);
		getContentPane().add(pannello, BorderLayout.CENTER);
		// No close operation is set, so JDialog's default only hides the window. Closing also
		// detaches it from the synchroniser and tells the main frame.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				setSincronizzazione(false);
				padre.setXYChiusa();
			}
		});
		// Makes stateChanged receive the data structure's change events as well as the spinner's.
		DanasDataStructure.getInstance().addChangeListener(this);
		caricaPreferenze(modoVisibile);
		setSize(650, 650);
	}

	/** Names the channels again (their names follow the default session and the multi channels). */
	public void aggiornaNomi() {
		caricamento = true;
		for (JComboBox<String> cb : canaliCB) {
			// Keeps the previous choice across the refill. An empty combo, as on the first call,
			// gives -1, which becomes 0.
			int scelto = Math.max(cb.getSelectedIndex(), 0);
			cb.removeAllItems();
			for (int p = 0; p < MeasuresUtil.getNumeroCurve(); p++)
				cb.addItem(MeasuresUtil.getNomeCanale(p));
			cb.setSelectedIndex(scelto);
		}
		caricamento = false;
	}

	public void setSincronizzazione(boolean sincronizzazione) {
		this.sincronizzazione = sincronizzazione;
		// Any earlier registration is removed first, so repeated calls never leave this window
		// registered twice.
		if (sincro != null)
			sincro.rimuoviSeguace(this);
		sincro = null;
		posizioneCursore = Double.NaN;
		// Attaches only when the main frame has a chart container with a synchroniser, and takes
		// its present cursor at once.
		if (sincronizzazione && padre.getContenitoreGrafico() != null) {
			sincro = padre.getContenitoreGrafico().getSincro();
			if (sincro != null) {
				sincro.aggiungiSeguace(this);
				posizioneCursore = sincro.getPosizioneCursore();
			}
		}
		pannello.repaint();
	}

	public void posizioneCambiata(double posizione, Object autore) {
		// Called by the synchroniser; repainting moves the circle drawn around the cursor sample.
		posizioneCursore = posizione;
		pannello.repaint();
	}

	/** Shows the settings of preset indice (see the class comment for where each is kept). */
	public void caricaPreferenze(int indice) {
		caricamento = true;
		modoVisibile = indice;
		// This selection would fire actionPerformed, which caricamento makes return at once.
		presetCB.setSelectedIndex(indice);
		for (int i = 0; i < 3; i++)
			canaliCB[i].setSelectedIndex(Math.min(DanasPreferences.getOpzioniCanaleXY(i, indice), canaliCB[i].getItemCount() - 1));
		// A stored reduction below 1, such as 0, loads as 1.
		riduzioneSP.setValue(Math.max(1, DanasPreferences.getOpzioniCanaleXY(4, indice)));
		coloreZCB.setSelected(DanasPreferences.getOpzioniCheckXY(0, indice));
		grigliaCB.setSelected(DanasPreferences.getOpzioniCheckXY(6, indice));
		for (int i = 0; i < 2; i++) {
			autoCB[i].setSelected(DanasPreferences.getOpzioniCheckXY(i + 1, indice));
			minimiTF[i].setText(DanasPreferences.getOpzioniMinimiXY(i, indice));
			massimiTF[i].setText(DanasPreferences.getOpzioniMassimiXY(i, indice));
		}
		sfondo = new Color(DanasPreferences.getPrefColoreSfonfdoXY(indice));
		caricamento = false;
		// Loading a preset always shows its full range again.
		vista = null;
	}

	private void salvaPreferenze() {
		// Writes to the preset shown, which caricaPreferenze set.
		int indice = modoVisibile;
		for (int i = 0; i < 3; i++)
			DanasPreferences.setOpzioniCanaleXY(i, indice, canaliCB[i].getSelectedIndex());
		DanasPreferences.setOpzioniCanaleXY(4, indice, (Integer) riduzioneSP.getValue());
		DanasPreferences.setOpzioniCheckXY(0, indice, coloreZCB.isSelected());
		DanasPreferences.setOpzioniCheckXY(6, indice, grigliaCB.isSelected());
		for (int i = 0; i < 2; i++) {
			DanasPreferences.setOpzioniCheckXY(i + 1, indice, autoCB[i].isSelected());
			DanasPreferences.setOpzioniMinimiXY(i, indice, minimiTF[i].getText());
			DanasPreferences.setOpzioniMassimiXY(i, indice, massimiTF[i].getText());
		}
		DanasPreferences.setPrefColoreSfonfdoXY(indice, sfondo.getRGB());
	}

	/** Builds again one curve per selected lap from the data structure. */
	public void aggiornaCurve() {
		// The combo indices become value types through MeasuresUtil. The vector is replaced, so
		// getCurve returns the new curves afterwards.
		curve = DanasDataStructure.getInstance().getCurvaSelectedLapXY(MeasuresUtil.getValueType(canaliCB[0].getSelectedIndex()),
				MeasuresUtil.getValueType(canaliCB[1].getSelectedIndex()), MeasuresUtil.getValueType(canaliCB[2].getSelectedIndex()),
				(Integer) riduzioneSP.getValue(), !coloreZCB.isSelected());
		pannello.repaint();
	}

	public Vector<CurvaXY> getCurve() {
		return curve;
	}

	/** The mouse acts as the chart's tool: 3 zoom in, 4 zoom out, 2 zoom window, 5 pan. */
	public void setMode(int modo) {
		this.modo = modo;
	}

	public void setModoVisibile(int modoVisibile) {
		caricaPreferenze(modoVisibile);
		aggiornaCurve();
	}

	public int getModoVisibile() {
		return modoVisibile;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (caricamento)
			return;
		if (e.getSource() == presetCB) {
			// Returns before salvaPreferenze, so the old controls are not saved into the newly
			// chosen preset.
			setModoVisibile(presetCB.getSelectedIndex());
			return;
		}
		if (e.getSource() == sfondoB) {
			Color c = JColorChooser.showDialog(this, Language.string("Sfondo..."), sfondo);
			// The chooser gives null on cancel, which keeps the old background. The settings are
			// still saved and the curves rebuilt.
			if (c != null)
				sfondo = c;
		}
		salvaPreferenze();
		vista = null;
		aggiornaCurve();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == riduzioneSP) {
			if (!caricamento) {
				salvaPreferenze();
				aggiornaCurve();
			}
		} else if (isVisible())
			// the data structure may tell from another thread: the window is rebuilt on the event thread
			SwingUtilities.invokeLater(this::aggiornaCurve);
	}

	/** Index in the lap's arrays of the sample at the cursor of the chart, or -1. */
	private int indiceCursore(CurvaXY c) {
		if (Double.isNaN(posizioneCursore))
			return -1;
		try {
			// Curve names are read as session-lap: "2-5" gives session 2 and lap 5.
			String[] id = c.getNome().split("-");
			DanasDataStructure ds = DanasDataStructure.getInstance();
			DanasSession s = ds.getSession(Integer.parseInt(id[0]));
			DanasLap l = s.getLap(Integer.parseInt(id[1]));
			boolean sessioni = padre.isGraficoSessioni();
			// The cursor position is both bounds of the range, and the first index returned is the
			// sample at the cursor.
			int i = ds.getIndiciEstremi(sessioni, padre.getModoSpazio(), s, l, ValueType.RPM, posizioneCursore, posizioneCursore)[0];
			if (sessioni)
				i -= s.indexOfNearestValuetoTTime(l.getStart(), BoundLap.NEXT);
			return i;
		} catch (RuntimeException ex) {
			// Any runtime failure, such as a name that does not parse or a missing session, means
			// no cursor mark on this curve.
			return -1;
		}
	}

	/** Range of axis a (0 X, 1 Y): the stored limits, or the curves' own when automatic or unreadable. */
	private double[] intervallo(int a) {
		if (!autoCB[a].isSelected()) {
			try {
				// Manual limits are used only when both fields parse. Otherwise it falls through
				// to the curves' own range.
				return new double[] { Double.parseDouble(minimiTF[a].getText()), Double.parseDouble(massimiTF[a].getText()) };
			} catch (NumberFormatException e) {
			}
		}
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (CurvaXY c : curve) {
			double[] v = a == 0 ? c.getX() : c.getY();
			for (double d : v) {
				min = Math.min(min, d);
				max = Math.max(max, d);
			}
		}
		if (min > max)
			return new double[] { 0, 1 };
		// Equal extremes, such as all 5, widen to 4..6, so the pixel mappings never divide by a
		// zero width.
		return min == max ? new double[] { min - 1, max + 1 } : new double[] { min, max };
	}

	/**
	 * Draws the frame, the ticks with their values and the axis names inside area, for the range
	 * x0..x1 and y0..y1; also used by the histogram window.
	 */
	static void disegnaAssi(Graphics2D g, Rectangle area, double x0, double x1, double y0, double y1, String nomeX, String nomeY,
			boolean griglia, Color colore) {
		g.setColor(colore);
		g.drawRect(area.x, area.y, area.width, area.height);
		// Six ticks at fifths of the range: x0 = 0 and x1 = 100 give 0, 20, 40, 60, 80 and 100.
		// The y ticks count up from the bottom edge.
		for (int i = 0; i <= 5; i++) {
			int px = area.x + area.width * i / 5;
			int py = area.y + area.height - area.height * i / 5;
			String x = numeroAsse(x0 + (x1 - x0) * i / 5);
			g.drawString(x, px - g.getFontMetrics().stringWidth(x) / 2, area.y + area.height + 15);
			// Y values are drawn at x = 2, inside the 60-pixel left margin of getArea.
			g.drawString(numeroAsse(y0 + (y1 - y0) * i / 5), 2, py + 4);
			if (griglia) {
				g.drawLine(px, area.y, px, area.y + area.height);
				g.drawLine(area.x, py, area.x + area.width, py);
			}
		}
		g.drawString(nomeX, area.x + area.width / 2, area.y + area.height + 30);
		g.drawString(nomeY, area.x, area.y - 5);
	}

	/** A tick's number with 4 significant digits, written plainly: 10000, not 1.000e+04. */
	static String numeroAsse(double v) {
		// 12345.6 rounds to 1.235E+4 and prints as 12350. 0.1 prints as 0.1. NaN and the
		// infinities skip BigDecimal, which does not accept them.
		return Double.isFinite(v) ? new BigDecimal(v).round(new MathContext(4)).stripTrailingZeros().toPlainString() : String.valueOf(v);
	}

	class Pannello extends JPanel {
		private static final long serialVersionUID = 1L;
		/**
		 * Press point, moved along during a pan. fine is the latest drag point, used by the zoom
		 * window.
		 */
		Point inizio;
		Point fine;

		Pannello() {
			MouseAdapter m = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					inizio = e.getPoint();
					fine = null;
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					if (modo == 5 && inizio != null) {
						double[] v = getVista();
						Rectangle a = getArea();
						// Pixels become range units: with a 570-pixel area over 0..570, a 57-pixel
						// drag right shifts the view to -57..513. Y is added because screen y
						// grows downward.
						double dx = (e.getX() - inizio.x) * (v[1] - v[0]) / a.width;
						double dy = (e.getY() - inizio.y) * (v[3] - v[2]) / a.height;
						vista = new double[] { v[0] - dx, v[1] - dx, v[2] + dy, v[3] + dy };
						// Resetting the start after each step makes every shift count only the
						// movement since the last event.
						inizio = e.getPoint();
					} else
						fine = e.getPoint();
					repaint();
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					double[] v = getVista();
					Rectangle a = getArea();
					// The window counts only when larger than 3 pixels both ways. The y bounds
					// come from the bottom and top pixels because screen y grows downward.
					if (modo == 2 && fine != null && Math.abs(fine.x - inizio.x) > 3 && Math.abs(fine.y - inizio.y) > 3) {
						vista = new double[] { valoreX(Math.min(inizio.x, fine.x), v, a), valoreX(Math.max(inizio.x, fine.x), v, a),
								valoreY(Math.max(inizio.y, fine.y), v, a), valoreY(Math.min(inizio.y, fine.y), v, a) };
					} else if (modo == 3 || modo == 4) {
						// Each new half-span is f times the old span. Zoom in (0.25) halves the
						// span: 0..100 clicked at 40 becomes 15..65. Zoom out (1) doubles it:
						// -60..140.
						double f = modo == 3 ? 0.25 : 1;
						double cx = valoreX(e.getX(), v, a), cy = valoreY(e.getY(), v, a);
						vista = new double[] { cx - (v[1] - v[0]) * f, cx + (v[1] - v[0]) * f, cy - (v[3] - v[2]) * f, cy + (v[3] - v[2]) * f };
					}
					inizio = null;
					fine = null;
					repaint();
				}
			};
			addMouseListener(m);
			addMouseMotionListener(m);
		}

		Rectangle getArea() {
			// Leaves 60 pixels on the left for y values, 20 on the top and right, and 40 below for
			// x values and the name, never smaller than 10 by 10.
			return new Rectangle(60, 20, Math.max(getWidth() - 80, 10), Math.max(getHeight() - 60, 10));
		}

		double[] getVista() {
			if (vista != null)
				return vista;
			// Without zoom the range is computed again on each call, so automatic limits follow
			// the current curves.
			double[] x = intervallo(0), y = intervallo(1);
			return new double[] { x[0], x[1], y[0], y[1] };
		}

		double valoreX(int px, double[] v, Rectangle a) {
			return v[0] + (px - a.x) * (v[1] - v[0]) / a.width;
		}

		double valoreY(int py, double[] v, Rectangle a) {
			// Reverse of the drawing mapping: the top pixel a.y gives v[3], and the bottom gives
			// v[2].
			return v[3] - (py - a.y) * (v[3] - v[2]) / a.height;
		}

		@Override
		protected void paintComponent(Graphics g0) {
			Graphics2D g = (Graphics2D) g0;
			g.setColor(sfondo);
			g.fillRect(0, 0, getWidth(), getHeight());
			Rectangle a = getArea();
			double[] v = getVista();
			// A channel sum above 384 (average above 128) counts as light and takes black text: a
			// black background gets white.
			Color testo = sfondo.getRed() + sfondo.getGreen() + sfondo.getBlue() > 384 ? Color.BLACK : Color.WHITE;
			disegnaAssi(g, a, v[0], v[1], v[2], v[3], (String) canaliCB[0].getSelectedItem(), (String) canaliCB[1].getSelectedItem(),
					grigliaCB.isSelected(), testo.darker());
			// One pixel past the frame still draws. Points outside the view are cut off instead of
			// covering the tick values.
			g.clipRect(a.x, a.y, a.width + 1, a.height + 1);
			for (CurvaXY c : curve) {
				double[] x = c.getX(), y = c.getY(), z = c.getZ();
				// Only indices present in all three arrays are drawn.
				int n = Math.min(Math.min(x.length, y.length), z.length);
				boolean coloreZ = coloreZCB.isSelected();
				double zMin = Double.POSITIVE_INFINITY, zMax = Double.NEGATIVE_INFINITY;
				// The Z range is scanned only when colouring by Z.
				for (int i = 0; coloreZ && i < n; i++) {
					zMin = Math.min(zMin, z[i]);
					zMax = Math.max(zMax, z[i]);
				}
				for (int i = 0; i < n; i += Math.max(1, c.getRiduzione())) {
					if (coloreZ)
						g.setColor(Color.getHSBColor(zMax > zMin ? (float) (0.66 * (zMax - z[i]) / (zMax - zMin)) : 0.66f, 1f, 1f));
					else
						g.setColor(c.getColore());
					// A 3 by 3 square centred on the sample's pixel.
					g.fillRect((int) (a.x + (x[i] - v[0]) * a.width / (v[1] - v[0])) - 1,
							(int) (a.y + (v[3] - y[i]) * a.height / (v[3] - v[2])) - 1, 3, 3);
				}
				int k = indiceCursore(c);
				// The circle is drawn only when the cursor index lies inside the drawn arrays.
				if (k >= 0 && k < n) {
					g.setColor(testo);
					g.drawOval((int) (a.x + (x[k] - v[0]) * a.width / (v[1] - v[0])) - 5, (int) (a.y + (v[3] - y[k]) * a.height / (v[3] - v[2])) - 5,
							10, 10);
				}
			}
			// Rubber band for the zoom window, shown only while dragging with tool 2.
			if (modo == 2 && inizio != null && fine != null) {
				g.setColor(testo);
				g.drawRect(Math.min(inizio.x, fine.x), Math.min(inizio.y, fine.y), Math.abs(fine.x - inizio.x), Math.abs(fine.y - inizio.y));
			}
		}
	}
}
