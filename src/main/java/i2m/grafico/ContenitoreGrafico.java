/*
 * Draws the selected sessions' or laps' channel curves in one, two or several stacked charts that
 * share one X view. A table tab edits per-channel options, which are loaded from and saved to
 * preferences per mode. The per-channel arrays are the shared state, and table rows map to
 * channels through MeasuresUtil's row order. Data changes arrive in stateChanged and are re-read
 * by aggiornaCurve, which refits and repaints. Chart clicks hand the cursor time on through
 * muoviCursore, and moves made by others arrive in posizioneCambiata.
 */
package i2m.grafico;

import i2m.DanasPreferences;
import i2m.DanasPreferences.OpzioniGenerali;
import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.ColorEditor;
import i2m.ColorRenderer;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.Dialog.TableRowChannels;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.metal.MetalTabbedPaneUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * The chart container of the overview tab: tab 0 holds the time/space charts, tab 1 their options,
 * a row per channel in MeasuresUtil's row order.
 * <p>
 * Options columns: 0 upper/lower chart, 1 Y axis shown, 2 drawn, 3 in the info, 4 channel, 5 name,
 * 6 colour, 7 line style, 8 line width, 9/10 Y min/max without autoscale, 11 offset and 12 scale
 * (%) applied to the drawn values, 13 decimals in the info windows (0 = 2), 14 a level line (0 = none).
 * X is the time in 1/100 s (or metres in space mode); the cursor position is shared through the
 * synchroniser, always as a time.
 */
public class ContenitoreGrafico extends JTabbedPane implements SincronizzatoreMappaGraficoVideo.Seguace, ChangeListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Must match the lengths of NOMI_COLONNE and of the width table in costruisciOpzioni, since
	 * both are indexed by column.
	 */
	private static final int NUM_COLONNE = 15;
	/**
	 * imposta refuses a fifth Y axis in one chart. sinistra and paintComponent also reserve and
	 * draw at most this many.
	 */
	private static final int MAX_ASSI = 4;
	/**
	 * Pixels reserved per Y axis left of the plot. With 3 axes the plot starts at 8 + 3×48 = 152.
	 */
	private static final int LARGHEZZA_ASSE = 48;
	/**
	 * Default colours, used when the stored colour is 0. They cycle by channel index, so channel 9
	 * gets 9 % 8 = 1, blue.
	 */
	private static final Color[] COLORI_BASE = { Color.red, Color.blue, new Color(0, 150, 0), Color.magenta,
			new Color(230, 120, 0), new Color(0, 150, 170), Color.darkGray, new Color(150, 80, 0) };
	/**
	 * Names of one character or fewer ("", A, V, I) are shown as they are. Longer ones go through
	 * Language.string.
	 */
	private static final String[] NOMI_COLONNE = { "", "A", "V", "I", "Canale", "Nome", "Colore", "Linea", "Spessore",
			"Min Y", "Max Y", "Offset", "Scala %", "Decimali", "Soglia" };

	/**
	 * iconaSu/iconaGiu are also the values of column 0: sotto is decided by comparing against
	 * these exact instances, so the column 0 editor offers the same objects.
	 */
	private final ImageIcon iconaSu = icona("go-up.png");
	private final ImageIcon iconaGiu = icona("go-down.png");
	/**
	 * The position in this array is the stored stile value, and tratto maps 0–3 to dash patterns.
	 * getValueAt indexes with it, which is why caricaModo clamps stored values into range.
	 */
	private final ImageIcon[] iconeStile = { icona("line_normal.gif"), icona("line_dotted.gif"),
			icona("line_hatched.gif"), icona("line_alternate.gif") };
	private final ImageIcon[] iconeSpessore = { icona("line_normal.gif"), icona("line_medium.gif"),
			icona("line_heavy.gif") };

	private SincronizzatoreMappaGraficoVideo sincro;
	/**
	 * Mouse tool chosen from outside. trascina and rilascia act on 2 (box zoom), 3/4 (click zoom
	 * in/out), 5 (pan), 7 (cursor or range), 8 (shift laps) and 9 (second cursor).
	 */
	private int mode = 0;
	/**
	 * When true, X is distance (Curva.getX) instead of time (getT), while the cursor stays a time.
	 */
	private boolean modoSpazio = false;
	/**
	 * true = sessions, false = laps.
	 */
	private boolean modoVisualizzazione = true;

	// options of each channel, indexed by channel
	private final int numeroCanali = MeasuresUtil.getNumeroCurve();
	/**
	 * Each array below is indexed by channel, not by table row; MeasuresUtil.getIndiceRiga maps a
	 * row to its channel.
	 */
	private final boolean[] sotto = new boolean[numeroCanali];
	private final boolean[] asse = new boolean[numeroCanali];
	private final boolean[] mostra = new boolean[numeroCanali];
	private final boolean[] info = new boolean[numeroCanali];
	private final Color[] colore = new Color[numeroCanali];
	private final int[] stile = new int[numeroCanali];
	private final int[] spessore = new int[numeroCanali];
	private final int[] decimali = new int[numeroCanali];
	private final double[] minY = new double[numeroCanali];
	private final double[] maxY = new double[numeroCanali];
	private final double[] offset = new double[numeroCanali];
	private final double[] scala = new double[numeroCanali];
	private final double[] soglia = new double[numeroCanali];
	// general options of the mode
	private final OpzioniGenerali[] tipiGenerali = { OpzioniGenerali.ASSE_X, OpzioniGenerali.ASSE_Y,
			OpzioniGenerali.AUTOSCALING, OpzioniGenerali.GRIGLIA_H, OpzioniGenerali.GRIGLIA_V, OpzioniGenerali.DIVISI };
	private final String[] nomiGenerali = { "Asse X dallo zero", "Asse Y dallo zero", "Autoscala", "Griglia orizzontale",
			"Griglia verticale", "Canali divisi" };
	/**
	 * Same order as tipiGenerali. 0 X from zero, 1 Y from zero, 2 autoscale, 3 horizontal grid, 4
	 * vertical grid, 5 channels in separate bands.
	 */
	private final boolean[] generali = new boolean[tipiGenerali.length];
	private final JCheckBox[] checkGenerali = new JCheckBox[tipiGenerali.length];
	private final JCheckBox checkCampionatura = new JCheckBox(Language.string("Campionatura min/max"));
	private final JButton bottoneSfondo = new JButton(Language.string("Sfondo"));
	private Color sfondo = Color.white;

	/**
	 * 1 is a single chart and 2 is upper/lower. Any other value gives one strip per drawn channel,
	 * at least one.
	 */
	private int numeroGrafici = 1;
	private final Vector<GraficoCampo> grafici = new Vector<GraficoCampo>();
	private final JPanel pannelloGrafici = new JPanel(new BorderLayout());
	/**
	 * The split holding the last two charts, the innermost one. The MainFrame is registered as its
	 * property listener and moved over on each rebuild.
	 */
	private JSplitPane ultimoSplit;
	/**
	 * forzaRefreshAssiY reshares heights only when both flags are true. costruisciGrafici sets
	 * layoutDaForzare; abilitaForzaAssi comes from outside and is cleared on every call.
	 */
	private boolean abilitaForzaAssi = false;
	private boolean layoutDaForzare = false;

	/**
	 * Filled only for drawn or info channels. curveDi gives an empty vector for the others.
	 */
	private final Map<Integer, Vector<Curva>> curve = new HashMap<Integer, Vector<Curva>>();
	/**
	 * Full Y range per channel, which each chart's yLo..yHi takes fractions of. baseMax <=
	 * baseMin, as at start with both 0, means not yet computed.
	 */
	private final double[] baseMin = new double[numeroCanali];
	private final double[] baseMax = new double[numeroCanali];
	/**
	 * Cached reference for time/space conversion. It is cleared when curves are reread or the view
	 * changes between sessions and laps.
	 */
	private Curva riferimento;
	/**
	 * Shared X view of every chart. xMax <= xMin means no view, and paintComponent then draws only
	 * frame and axes.
	 */
	private double xMin = 0, xMax = 0;

	private double posizioneCursore = 0.0;
	private boolean cursore2Attivo = false;
	/**
	 * null until placed with a click in mode 9, and reset to null when the second cursor is turned
	 * off.
	 */
	private Double posizioneCursore2 = null;
	private boolean selezione = false;
	/**
	 * Range ends in X units of the mode they were dragged in, in either order. Users take their
	 * min and max.
	 */
	private double selA, selB;
	/**
	 * Hides the value labels by the cursor until the cursor next moves.
	 */
	private boolean puntiInfoAzzerati = false;

	private final ModelloOpzioni modello = new ModelloOpzioni();
	private final JTable tabella = new JTable(modello);
	private boolean daTabella = false;

	private final DefaultTableModel modelloInfoNew = new DefaultTableModel();
	private final JScrollPane pannelloInfoNew = new JScrollPane(new JTable(modelloInfoNew));
	/**
	 * Created on first show and then only hidden and shown again.
	 */
	private DialogoValori dialogoInfo, dialogoStat;

	public ContenitoreGrafico() {
		// the keys stay with the chart (arrows move the cursor)
		pannelloInfoNew.getViewport().getView().setFocusable(false);
		// Binding to "none", an action key with no action, overrides the tab pane's own arrow-key
		// bindings while it has focus.
		for (String k : new String[] { "LEFT", "RIGHT", "UP", "DOWN", "KP_LEFT", "KP_RIGHT", "KP_UP", "KP_DOWN" })
			getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(k), "none");
		// Default order first. caricaModo then replaces it with the stored order when that is
		// valid.
		MeasuresUtil.inizializzaOrdine();
		// Runs before the options tab is built, so the general checkboxes are still null and
		// caricaModo skips them. costruisciOpzioni later creates them from generali.
		caricaModo(1);
		costruisciGrafici();
		addTab(Language.string("Grafico"), pannelloGrafici);
		addTab(Language.string("Opzioni"), costruisciOpzioni());
		// Added after both tabs exist, so adding them does not notify the MainFrame.
		addChangeListener(e -> {
			MainFrame mf = mainFrame();
			if (mf != null) {
				mf.setTabGrafico(getSelectedIndex());
				mf.setTastoOpzioniGrafico(getSelectedIndex() == 1);
			}
		});
		// Data changes reach stateChanged, which rebuilds on the event thread.
		DanasDataStructure.getInstance().addChangeListener(this);
	}

	private static ImageIcon icona(String nome) {
		java.net.URL u = ContenitoreGrafico.class.getResource("/pix/" + nome);
		// A missing resource gives an empty icon instead of failing the whole container.
		return (u == null) ? new ImageIcon() : new ImageIcon(u);
	}

	private static MainFrame mainFrame() {
		return DanasDataStructure.getInstance().getMainFrame();
	}

	// ------------------------------------------------------------------ sync

	public void aggiungiSincronizzazione(SincronizzatoreMappaGraficoVideo sincronizzatore) {
		// Leaves the previous synchroniser first, so the chart is not told twice about one move.
		if (sincro != null)
			sincro.rimuoviSeguace(this);
		sincro = sincronizzatore;
		if (sincro != null)
			sincro.aggiungiSeguace(this);
	}

	public SincronizzatoreMappaGraficoVideo getSincro() {
		return sincro;
	}

	@Override
	public void posizioneCambiata(double posizione, Object autore) {
		// Moves made by the video reach the chart only while map and chart follow the video.
		if (autore instanceof i2m.video.PlayerFX && sincro != null && !sincro.getAggiornaMappaGrafico())
			return;
		// Does not call the synchroniser back, so a move is not handed on again in a loop.
		posizioneCursore = posizione;
		puntiInfoAzzerati = false;
		refreshGrafici();
	}

	/**
	 * Moves the cursor to a time picked on the chart and hands it on.
	 */
	private void muoviCursore(double tempo) {
		posizioneCursore = tempo;
		puntiInfoAzzerati = false;
		// Passing itself as author makes the synchroniser skip this chart.
		if (sincro != null)
			sincro.setPosizioneCursore(tempo, this);
		refreshGrafici();
	}

	public double getPosizioneCursore() {
		return posizioneCursore;
	}

	// ------------------------------------------------------------------ modes

	public int getMode() {
		return mode;
	}

	public void setMode(int modo) {
		mode = modo;
	}

	private boolean leggiCombo(int riga, int canale, int modo, int valoreSeVuoto) {
		// True when the stored value differs from valoreSeVuoto. For row 0, a stored 1 makes the
		// channel go to the lower chart.
		return DanasPreferences.getOpzioniComboGrafico(riga, canale, modo) != valoreSeVuoto;
	}

	/**
	 * Reads the row order and every option of the mode.
	 */
	private void caricaModo(int modo) {
		int[] ordine = new int[numeroCanali];
		boolean[] visto = new boolean[numeroCanali];
		// The stored order is used only if it is a permutation: every entry in range and none
		// repeated. With 3 channels, {0, 2, 2} repeats 2, so the default order is used.
		boolean permutazione = true;
		for (int i = 0; i < numeroCanali; i++) {
			ordine[i] = DanasPreferences.getPrefPosizioneCanale(i, modo);
			if (ordine[i] < 0 || ordine[i] >= numeroCanali || visto[ordine[i]])
				permutazione = false;
			else
				visto[ordine[i]] = true;
		}
		if (permutazione)
			MeasuresUtil.inizializzaOrdine(ordine);
		else
			MeasuresUtil.inizializzaOrdine();
		for (int c = 0; c < numeroCanali; c++) {
			sotto[c] = leggiCombo(0, c, modo, 0);
			asse[c] = DanasPreferences.getOpzioniGrafico(1, c, modo);
			mostra[c] = DanasPreferences.getOpzioniGrafico(2, c, modo);
			info[c] = DanasPreferences.getOpzioniGrafico(3, c, modo);
			int rgb = DanasPreferences.getOpzioniComboGrafico(6, c, modo);
			// 0 means unset. Otherwise the alpha byte of the stored RGB is kept.
			colore[c] = (rgb == 0) ? COLORI_BASE[c % COLORI_BASE.length] : new Color(rgb, true);
			// Out-of-range stored values are clamped, for example 7 becomes 3, so getValueAt and
			// tratto can index the icon arrays.
			stile[c] = Math.max(0, Math.min(iconeStile.length - 1, DanasPreferences.getOpzioniComboGrafico(7, c, modo)));
			spessore[c] = Math.max(0, Math.min(iconeSpessore.length - 1, DanasPreferences.getOpzioniComboGrafico(8, c, modo)));
			minY[c] = DanasPreferences.getOpzioniAssiGrafico(9, c, modo);
			maxY[c] = DanasPreferences.getOpzioniAssiGrafico(10, c, modo);
			offset[c] = DanasPreferences.getOpzioniAssiGrafico(11, c, modo);
			scala[c] = DanasPreferences.getOpzioniAssiGrafico(12, c, modo);
			// 0 here means 2 decimals, as applied in formato.
			decimali[c] = DanasPreferences.getOpzioniComboGrafico(13, c, modo);
			soglia[c] = DanasPreferences.getOpzioniAssiGrafico(14, c, modo);
		}
		for (int i = 0; i < tipiGenerali.length; i++)
			generali[i] = DanasPreferences.getOpzioniGenerali(tipiGenerali[i], modo);
		int rgb = DanasPreferences.getOpzioneSfondo(modo);
		sfondo = (rgb == 0) ? Color.white : new Color(rgb);
		checkCampionatura.setSelected(DanasPreferences.getOpzioneCampionatura(modo));
		for (int i = 0; i < tipiGenerali.length; i++)
			if (checkGenerali[i] != null)
				checkGenerali[i].setSelected(generali[i]);
		// Clears the simulated rows before the table is told, so the table never shows them
		// checked.
		controllaSpuntaCanaliSimulazioni();
		modello.fireTableDataChanged();
	}

	public void setModo(int modo, boolean spazio, int numeroGrafici) {
		// Options are loaded before the charts are rebuilt, because the multiple layout counts
		// drawn channels. Curves are read before fitting, because fitta needs them.
		caricaModo(modo);
		modoSpazio = spazio;
		this.numeroGrafici = numeroGrafici;
		costruisciGrafici();
		aggiornaCurve();
		fitta();
		MainFrame mf = mainFrame();
		if (mf != null)
			mf.ricalcolaChannelsDialog();
	}

	public void salvaModo(int modo) {
		// Uses the same row and column numbers caricaModo reads. sotto is stored as 1/0 and read
		// back by leggiCombo(…, 0). The row order is not written here.
		for (int c = 0; c < numeroCanali; c++) {
			DanasPreferences.setOpzioniComboGrafico(0, c, modo, sotto[c] ? 1 : 0);
			DanasPreferences.setOpzioniGrafico(1, c, modo, asse[c]);
			DanasPreferences.setOpzioniGrafico(2, c, modo, mostra[c]);
			DanasPreferences.setOpzioniGrafico(3, c, modo, info[c]);
			DanasPreferences.setOpzioniComboGrafico(6, c, modo, colore[c].getRGB());
			DanasPreferences.setOpzioniComboGrafico(7, c, modo, stile[c]);
			DanasPreferences.setOpzioniComboGrafico(8, c, modo, spessore[c]);
			DanasPreferences.setOpzioniAssiGrafico(9, c, modo, minY[c]);
			DanasPreferences.setOpzioniAssiGrafico(10, c, modo, maxY[c]);
			DanasPreferences.setOpzioniAssiGrafico(11, c, modo, offset[c]);
			DanasPreferences.setOpzioniAssiGrafico(12, c, modo, scala[c]);
			DanasPreferences.setOpzioniComboGrafico(13, c, modo, decimali[c]);
			DanasPreferences.setOpzioniAssiGrafico(14, c, modo, soglia[c]);
		}
		for (int i = 0; i < tipiGenerali.length; i++)
			DanasPreferences.setOpzioniGenerali(tipiGenerali[i], modo, generali[i]);
		DanasPreferences.setOpzioneSfondo(modo, sfondo.getRGB());
		DanasPreferences.setOpzioneCampionatura(modo, checkCampionatura.isSelected());
	}

	public boolean getModoSpazio() {
		return modoSpazio;
	}

	public void setModoSpazio(boolean spazio) {
		if (modoSpazio == spazio)
			return;
		modoSpazio = spazio;
		// selA/selB are in the old X unit, so the selection is dropped before the axis is refit in
		// the new one.
		lasciaSelezione();
		fittaAsseOrizzontale();
	}

	public boolean getModoVisualizzazione() {
		return modoVisualizzazione;
	}

	public void setModoVisualizzazione(boolean sessioni) {
		modoVisualizzazione = sessioni;
		lasciaSelezione();
		// The reference is the default session or the default lap depending on the view, so it is
		// looked up again.
		riferimento = null;
	}

	/** Drops the dragged selection; the windows showing it (selection histograms, info) are told. */
	private void lasciaSelezione() {
		if (selezione && mainFrame() != null)
			mainFrame().setInfoSelezionateAttive(false);
		selezione = false;
	}

	// ------------------------------------------------------------------ layout

	public void setNumeroGrafici(int numero) {
		numeroGrafici = numero;
		costruisciGrafici();
		fittaVerticale(true);
	}

	/**
	 * Chart that channel c is drawn in: 0 in the single chart, 0/1 upper/lower in the double one,
	 * its strip among the drawn channels in the multiple one (-1 if not drawn).
	 */
	private int indiceGrafico(int c) {
		if (numeroGrafici == 1)
			return 0;
		if (numeroGrafici == 2)
			return sotto[c] ? 1 : 0;
		// Counts drawn channels in row order before c. With rows [3, 0, 5], only 3 and 5 drawn,
		// channel 5 gets strip 1 and channel 0 gets -1.
		int k = 0;
		for (int r = 0; r < numeroCanali; r++) {
			int ch = MeasuresUtil.getIndiceRiga(r);
			if (ch == c)
				return mostra[c] ? k : -1;
			if (mostra[ch])
				k++;
		}
		return -1;
	}

	private int contaDisegnati() {
		int n = 0;
		for (int c = 0; c < numeroCanali; c++)
			if (mostra[c])
				n++;
		return n;
	}

	private void costruisciGrafici() {
		// At least one chart even when nothing is drawn, so the panel is never empty.
		int k = (numeroGrafici == 1) ? 1 : (numeroGrafici == 2) ? 2 : Math.max(1, contaDisegnati());
		grafici.clear();
		pannelloGrafici.removeAll();
		MainFrame mf = mainFrame();
		// The MainFrame listener moves from the old innermost split to the new one.
		if (ultimoSplit != null && mf != null)
			ultimoSplit.removePropertyChangeListener(mf);
		ultimoSplit = null;
		for (int i = 0; i < k; i++)
			grafici.add(new GraficoCampo(i));
		// Nested bottom-up: c starts as the last chart and each split puts chart i above
		// everything built so far.
		Component c = grafici.get(k - 1);
		for (int i = k - 2; i >= 0; i--) {
			JSplitPane s = new JSplitPane(JSplitPane.VERTICAL_SPLIT, grafici.get(i), c);
			// With k = 3, the inner split weighs 1/2 and the outer 1/3, so extra height is shared
			// evenly among the charts.
			s.setResizeWeight(1.0 / (k - i));
			s.setContinuousLayout(true);
			s.setBorder(null);
			s.setDividerSize(5);
			if (ultimoSplit == null)
				ultimoSplit = s;
			c = s;
		}
		if (ultimoSplit != null && mf != null)
			ultimoSplit.addPropertyChangeListener(mf);
		pannelloGrafici.add(c, BorderLayout.CENTER);
		pannelloGrafici.revalidate();
		pannelloGrafici.repaint();
		// forzaRefreshAssiY will reshare the heights once the new layout has a size.
		layoutDaForzare = true;
	}

	public JSplitPane getLastSplit() {
		return ultimoSplit;
	}

	public void setAbilitaForzaAssi(boolean abilita) {
		abilitaForzaAssi = abilita;
	}

	/**
	 * Once after each new layout, shares the height evenly among the charts; always redraws the
	 * Y axes.
	 */
	public void forzaRefreshAssiY(int altezza, boolean forza) {
		// Height > 0 means the panel has been laid out, so divider fractions mean something.
		if (abilitaForzaAssi && layoutDaForzare && pannelloGrafici.getHeight() > 0) {
			layoutDaForzare = false;
			Component c = pannelloGrafici.getComponentCount() > 0 ? pannelloGrafici.getComponent(0) : null;
			int resto = grafici.size();
			while (c instanceof JSplitPane) {
				((JSplitPane) c).setDividerLocation(1.0 / resto--);
				c = ((JSplitPane) c).getBottomComponent();
			}
		}
		// Cleared even when nothing was reshared, so the next reshare needs a new
		// setAbilitaForzaAssi(true).
		abilitaForzaAssi = false;
		refreshGrafici();
	}

	public GraficoCampo getGraficoCampo(int riga) {
		int i = indiceGrafico(MeasuresUtil.getIndiceRiga(riga));
		// Only drawn channels have a strip here. The fresh chart of index -1 lists no channels, so
		// it reports 0 axes.
		if (i >= 0 && i < grafici.size())
			return grafici.get(i);
		// a channel not drawn in the multiple chart: a strip of its own, still empty
		return new GraficoCampo(-1);
	}

	// ------------------------------------------------------------------ curves and views

	private Vector<Curva> curveDi(int c) {
		Vector<Curva> v = curve.get(c);
		return (v == null) ? new Vector<Curva>() : v;
	}

	/**
	 * Curves of channel c as last read (drawn or info channels only).
	 */
	public Vector<Curva> getCurve(int c) {
		return curveDi(c);
	}

	private double valore(int c, double v) {
		// Scale is in percent. With scala 50 and offset 10, a raw 40 shows as 40 × 0.5 + 10 = 30.
		return v * scala[c] / 100.0 + offset[c];
	}

	/**
	 * Reads again the curves of every drawn or info channel from the data.
	 */
	public void aggiornaCurve() {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		curve.clear();
		// The cached reference may belong to curves about to be replaced.
		riferimento = null;
		boolean vuoto = true;
		for (int c = 0; c < numeroCanali; c++) {
			// Channels neither drawn nor shown in the info get no curves, so their rows stay empty
			// until checked.
			if (!mostra[c] && !info[c])
				continue;
			// a math channel is computed from the current formula before it is read
			for (DanasSession s : ds.getSessions())
				if (s.isSelected())
					s.verificaCanaleMatematico(MeasuresUtil.getValueType(c));
			// Sessions view reads whole sessions, laps view reads the selected laps.
			Vector<Curva> v = modoVisualizzazione ? ds.getCurvaSelected(c) : ds.getCurvaSelectedLap(c);
			curve.put(c, v);
			if (!v.isEmpty())
				vuoto = false;
		}
		// The first data with no X view gets a full fit. Otherwise the current view is kept and
		// only Y ranges not yet computed are filled in.
		if (!vuoto && xMax <= xMin)
			fitta();
		else {
			for (int c = 0; c < numeroCanali; c++)
				if (baseMax[c] <= baseMin[c])
					calcolaBase(c, false);
		}
		// Both dialogs recompute their statistics from the new curves, and refreshGrafici rebuilds
		// the info table.
		aggiornaCanaliInfo();
		aggiornaStat();
		refreshGrafici();
	}

	public void ricalcolaTutto() {
		aggiornaCurve();
	}

	public void ricalcolaTutto(boolean spazio, int numeroGrafici) {
		modoSpazio = spazio;
		this.numeroGrafici = numeroGrafici;
		costruisciGrafici();
		aggiornaCurve();
	}

	/**
	 * Y range of channel c: its fixed min/max without autoscale, else the data (only what lies in
	 * the X view when inVista), with a margin.
	 */
	private void calcolaBase(int c, boolean inVista) {
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		// Without autoscale, the fixed min/max are used as entered, with no margin.
		if (!generali[2]) {
			lo = minY[c];
			hi = maxY[c];
		} else {
			for (Curva cu : curveDi(c)) {
				double[] xs = modoSpazio ? cu.getX() : cu.getT();
				for (int i = 0; i < cu.size(); i++) {
					if (inVista && (xs[i] < xMin || xs[i] > xMax))
						continue;
					double v = valore(c, cu.getVal()[i]);
					lo = Math.min(lo, v);
					hi = Math.max(hi, v);
				}
			}
			// No sample (or none in view) leaves the previous range as it was.
			if (lo > hi)
				return;
			// Y from zero widens data 20..120 to 0..120. The 5% margin of 6 then gives -6..126.
			if (generali[1]) {
				lo = Math.min(lo, 0);
				hi = Math.max(hi, 0);
			}
			// A 5% margin on each side: 20..120 becomes 15..125. Flat data at 40 gets a margin of
			// max(1, 2) = 2, giving 38..42, and flat 0 gives -1..1.
			double m = (hi - lo) * 0.05;
			if (m == 0)
				m = Math.max(1, Math.abs(hi) * 0.05);
			lo -= m;
			hi += m;
		}
		baseMin[c] = lo;
		baseMax[c] = hi;
	}

	public void fitta() {
		fittaAsseOrizzontale();
		// Whole-data Y ranges, not only what is in view.
		for (int c = 0; c < numeroCanali; c++)
			calcolaBase(c, false);
		for (GraficoCampo g : grafici) {
			// Each chart's Y view goes back to its channels' full range.
			g.yLo = 0;
			g.yHi = 1;
		}
		refreshGrafici();
	}

	public void fittaVerticale(boolean fitta) {
		if (!fitta)
			return;
		for (int c = 0; c < numeroCanali; c++)
			calcolaBase(c, true);
		for (GraficoCampo g : grafici) {
			g.yLo = 0;
			g.yHi = 1;
		}
		refreshGrafici();
	}

	public void fittaOrizzontale(boolean fitta) {
		if (fitta)
			fittaAsseOrizzontale();
	}

	public void fittaAsseOrizzontale() {
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		// Only drawn channels set the X range. Info-only channels do not widen it.
		for (int c = 0; c < numeroCanali; c++) {
			if (!mostra[c])
				continue;
			for (Curva cu : curveDi(c)) {
				double[] xs = modoSpazio ? cu.getX() : cu.getT();
				for (int i = 0; i < cu.size(); i++) {
					lo = Math.min(lo, xs[i]);
					hi = Math.max(hi, xs[i]);
				}
			}
		}
		if (lo > hi) {
			// No samples leaves no view, so no curve or cursor is drawn.
			xMin = xMax = 0;
		} else {
			// laps start at their start line, 0
			xMin = (generali[0] || !modoVisualizzazione) ? Math.min(0, lo) : lo;
			// A single X value, for example all samples at 500, gives 500..501, so the view width
			// never becomes zero.
			xMax = (hi > xMin) ? hi : xMin + 1;
		}
		refreshGrafici();
	}

	public double getXMin() {
		return xMin;
	}

	public double getXMax() {
		return xMax;
	}

	/**
	 * Zooms X by fattore (2 = in) around the point centro.
	 */
	private void zoomX(double centro, double fattore) {
		// The centre keeps its place on screen. With view 0..1000, centre 400 and factor 2, the
		// view becomes 200..700.
		xMin = centro - (centro - xMin) / fattore;
		xMax = centro + (xMax - centro) / fattore;
		refreshGrafici();
	}

	/**
	 * Reference curve for time/space conversion: the default session or lap of the view.
	 */
	private Curva getRiferimento() {
		if (riferimento != null)
			return riferimento;
		DanasDataStructure ds = DanasDataStructure.getInstance();
		// Uses channel index 1 (not table row 1) for the reference curve.
		ValueType vt = MeasuresUtil.getValueType(1);
		try {
			if (modoVisualizzazione && ds.getDefaultSession() != null)
				riferimento = ds.getCurva(vt, ds.getDefaultSession().getSessionID());
			else if (!modoVisualizzazione && ds.getDefaultLap() != null)
				riferimento = ds.getCurvaLap(vt, ds.getDefaultLap().getSession().getSessionID(), ds.getDefaultLap().getLapID());
		} catch (RuntimeException e) {
			// A failed lookup falls back as if no default existed.
			riferimento = null;
		}
		if (riferimento == null)
			for (Vector<Curva> v : curve.values())
				if (!v.isEmpty())
					return v.get(0);
		return riferimento;
	}

	public double convertiTempoInSpazio(double tempo) {
		Curva r = getRiferimento();
		// With no curve at all, every time maps to 0 m, and distance maps back to 0 s.
		return (r == null) ? 0.0 : r.spazioAlTempo(tempo);
	}

	private double convertiSpazioInTempo(double spazio) {
		Curva r = getRiferimento();
		return (r == null) ? 0.0 : r.tempoAlloSpazio(spazio);
	}

	/** Cursor (a time) as X of the chart. */
	private double xDelTempo(double tempo) {
		return modoSpazio ? convertiTempoInSpazio(tempo) : tempo;
	}

	public void refreshGrafici() {
		for (GraficoCampo g : grafici)
			g.repaint();
		// The info table is rebuilt on every repaint request, so it follows the cursor.
		aggiornaInfo();
	}

	public void refreshAll() {
		modello.fireTableDataChanged();
		aggiornaCurve();
	}

	public void aggiornaValoriMinMax() {
		refreshGrafici();
	}

	public void controllaConfronto() {
		refreshGrafici();
	}

	/**
	 * The simulated-gear rows (Math1/Math2 names) are not drawn while the simulation is off.
	 */
	public void controllaSpuntaCanaliSimulazioni() {
		if (DanasDataStructure.getInstance().getSimulazioneMarcieAttiva())
			return;
		boolean cambiato = false;
		for (int c = 0; c < numeroCanali; c++) {
			ValueType vt = MeasuresUtil.getValueType(c);
			if (vt.name().startsWith("SIM") && mostra[c]) {
				mostra[c] = asse[c] = info[c] = false;
				cambiato = true;
			}
		}
		// grafici is still empty while the constructor's caricaModo runs, and nothing is rebuilt
		// then.
		if (cambiato && !grafici.isEmpty()) {
			// The multiple layout has one strip per drawn channel, so it is rebuilt.
			if (numeroGrafici == 3)
				costruisciGrafici();
			modello.fireTableDataChanged();
			refreshGrafici();
		}
	}

	public void aggiornaCanaliMatematici(boolean mostraFinestrella, boolean canaliMath) {
		// aggiornaCurve computes the math channels it reads
		if (canaliMath && mostraFinestrella)
			setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		modello.fireTableDataChanged();
		aggiornaCurve();
		if (canaliMath)
			setCursor(null);
	}

	public void addCursore2(boolean attivo) {
		cursore2Attivo = attivo;
		// Turning the second cursor off forgets its position, so turning it on again needs a new
		// click in mode 9.
		if (!attivo)
			posizioneCursore2 = null;
		refreshGrafici();
	}

	public void mostraPopup(Component invoker, int x, int y) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem v = new JMenuItem(Language.string("Fitta"));
		v.addActionListener(e -> fitta());
		menu.add(v);
		v = new JMenuItem(Language.string("Fitta verticale"));
		v.addActionListener(e -> fittaVerticale(true));
		menu.add(v);
		v = new JMenuItem(Language.string("Fit orizzontale grafico"));
		v.addActionListener(e -> fittaAsseOrizzontale());
		menu.add(v);
		v = new JMenuItem(Language.string("Opzioni grafico"));
		v.addActionListener(e -> setSelectedIndex(1));
		menu.add(v);
		menu.show(invoker, x, y);
	}

	public void mostraTabHeader(boolean mostra) {
		// Replacing the UI rebuilds the tab area; the tabs themselves stay.
		setUI(uiLinguette(mostra));
	}

	/** A tab UI that shows or hides the tab strip; the tabs' contents stay in place. */
	public static MetalTabbedPaneUI uiLinguette(final boolean mostra) {
		return new MetalTabbedPaneUI() {
			@Override
			protected int calculateTabAreaHeight(int tabPlacement, int horizRunCount, int maxTabHeight) {
				return mostra ? super.calculateTabAreaHeight(tabPlacement, horizRunCount, maxTabHeight) : -2;
			}
		};
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// data changes come from the loading thread too: rebuild on the event thread
		final boolean nuovi = DanasDataStructure.getInstance().getChange() == ChangeType.NEW_DATA;
		SwingUtilities.invokeLater(() -> {
			modello.fireTableDataChanged();
			aggiornaCurve();
			if (nuovi)
				fitta();
		});
	}

	// ------------------------------------------------------------------ channels and Opzioni tab

	public Color getColoreCanale(ValueType canale) {
		int c = MeasuresUtil.getPositionType(canale);
		// An unknown channel gets white.
		return (c >= 0 && c < numeroCanali) ? colore[c] : Color.white;
	}

	public String getNomeAsse(int posizione) {
		if (posizione < 0 || posizione >= numeroCanali)
			return "";
		return MeasuresUtil.getNomeCanale(posizione);
	}

	public boolean isChannelOnInfo(int posizione) {
		return posizione >= 0 && posizione < numeroCanali && info[posizione];
	}

	public TableRowChannels getRowChannels(int indice) {
		int c = MeasuresUtil.getIndiceRiga(indice);
		// indice is a table row. The icon shows whether the channel goes to the upper or lower
		// chart.
		return new TableRowChannels(sotto[c] ? iconaGiu : iconaSu, asse[c], mostra[c], info[c],
				MeasuresUtil.getValueType(c).name(), MeasuresUtil.getNomeCanale(c), colore[c], indice);
	}

	public void aggiornaIconaTabella(int rigaGrafico, int colonna, boolean sopra) {
		// Edits from outside the tab pass regole = false: no V/A/I rules and no channels-dialog
		// recount.
		imposta(rigaGrafico, colonna, sopra ? iconaSu : iconaGiu, false);
	}

	public void aggiornaValoreTabella(int rigaGrafico, int colonna, boolean valore) {
		imposta(rigaGrafico, colonna, valore, false);
	}

	public void aggiornaColoreTabella(int rigaGrafico, int colonna, Color colore) {
		imposta(rigaGrafico, colonna, colore, false);
	}

	private static int indiceDi(Object[] elenco, Object o) {
		// Compares by identity with the icon instances the editors offer. An unknown icon gives 0,
		// the plain or thinnest line.
		for (int i = 0; i < elenco.length; i++)
			if (elenco[i] == o)
				return i;
		return 0;
	}

	private static double numero(Object o) {
		// Text that is not a number throws NumberFormatException out of the edit.
		return (o instanceof Number) ? ((Number) o).doubleValue() : Double.parseDouble(o.toString());
	}

	/**
	 * Sets one Opzioni cell of row riga. With regole (an edit in the tab itself), V also sets A
	 * (while the chart has fewer than 4 axes) and I, and its clearing clears both. A 5th axis in
	 * one chart is refused.
	 */
	private void imposta(int riga, int colonna, Object valore, boolean regole) {
		// riga is a table row. All option arrays are indexed by channel.
		int c = MeasuresUtil.getIndiceRiga(riga);
		boolean ridisegna = false, rileggi = false;
		switch (colonna) {
		case 0:
			sotto[c] = (valore == iconaGiu);
			// The rebuild is needed only in the double layout, where this column chooses the
			// strip.
			ridisegna = numeroGrafici == 2;
			break;
		case 1:
			boolean a = (Boolean) valore;
			// The edit is refused only when adding an axis to a drawn channel whose chart already
			// has 4. The early return skips the table refresh, so the box stays unchecked.
			if (a && !asse[c] && mostra[c] && getGraficoCampo(riga).getNumeroAssi() >= MAX_ASSI)
				return;
			asse[c] = a;
			break;
		case 2:
			boolean v = (Boolean) valore;
			if (regole)
				info[c] = v;
			// counted without itself
			boolean conAsse = v && (regole || asse[c]);
			// The axis is cleared before counting, so the channel's own axis is not counted.
			// mostra is set first, so the live count in getCanali already includes the channel's
			// new strip.
			asse[c] = false;
			mostra[c] = v;
			if (conAsse)
				asse[c] = getGraficoCampo(riga).getNumeroAssi() < MAX_ASSI;
			// Showing or hiding a channel changes the strip count of the multiple layout.
			ridisegna = numeroGrafici == 3;
			// Curves are read only for drawn or info channels, so changing either flag needs a
			// reread.
			rileggi = true;
			break;
		case 3:
			info[c] = (Boolean) valore;
			rileggi = true;
			break;
		case 6:
			colore[c] = (Color) valore;
			break;
		case 7:
			stile[c] = indiceDi(iconeStile, valore);
			break;
		case 8:
			spessore[c] = indiceDi(iconeSpessore, valore);
			break;
		case 9:
			minY[c] = numero(valore);
			// Changing a fixed bound, the offset or the scale changes the channel's Y range, so it
			// is recomputed at once.
			calcolaBase(c, false);
			break;
		case 10:
			maxY[c] = numero(valore);
			calcolaBase(c, false);
			break;
		case 11:
			offset[c] = numero(valore);
			calcolaBase(c, false);
			break;
		case 12:
			scala[c] = numero(valore);
			calcolaBase(c, false);
			break;
		case 13:
			decimali[c] = (int) numero(valore);
			break;
		case 14:
			soglia[c] = numero(valore);
			break;
		default:
			return;
		}
		if (ridisegna)
			costruisciGrafici();
		modello.fireTableRowsUpdated(riga, riga);
		if (rileggi)
			aggiornaCurve();
		else
			refreshGrafici();
		// A channel just shown gets its Y range only after aggiornaCurve has read its curves, and
		// only when there is an X view.
		if (colonna == 2 && mostra[c] && xMax > xMin)
			calcolaBase(c, false);
		// Runs after the new splits have a size. The heights are reshared only if abilitaForzaAssi
		// was set; otherwise this only repaints.
		if (ridisegna)
			SwingUtilities.invokeLater(() -> forzaRefreshAssiY(0, true));
		MainFrame mf = mainFrame();
		if (regole && mf != null)
			mf.ricalcolaChannelsDialog();
	}

	private class ModelloOpzioni extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			// One row per channel, shown in MeasuresUtil's row order.
			return numeroCanali;
		}

		@Override
		public int getColumnCount() {
			return NUM_COLONNE;
		}

		@Override
		public String getColumnName(int col) {
			return NOMI_COLONNE[col].length() > 1 ? Language.string(NOMI_COLONNE[col]) : NOMI_COLONNE[col];
		}

		@Override
		public Class<?> getColumnClass(int col) {
			switch (col) {
			case 0: case 7: case 8:
				return ImageIcon.class;
			case 1: case 2: case 3:
				return Boolean.class;
			case 6:
				return Color.class;
			case 13:
				return Integer.class;
			case 4: case 5:
				return String.class;
			default:
				return Double.class;
			}
		}

		@Override
		public boolean isCellEditable(int riga, int col) {
			// Channel and name (columns 4 and 5) are read only.
			return col != 4 && col != 5;
		}

		@Override
		public Object getValueAt(int riga, int col) {
			int c = MeasuresUtil.getIndiceRiga(riga);
			switch (col) {
			case 0: return sotto[c] ? iconaGiu : iconaSu;
			case 1: return asse[c];
			case 2: return mostra[c];
			case 3: return info[c];
			case 4: return MeasuresUtil.getValueType(c).name();
			case 5: return MeasuresUtil.getNomeCanale(c);
			case 6: return colore[c];
			case 7: return iconeStile[stile[c]];
			case 8: return iconeSpessore[spessore[c]];
			case 9: return minY[c];
			case 10: return maxY[c];
			case 11: return offset[c];
			case 12: return scala[c];
			case 13: return decimali[c];
			default: return soglia[c];
			}
		}

		@Override
		public void setValueAt(Object valore, int riga, int col) {
			// null values are ignored. Every other edit goes through imposta with the V/A/I rules
			// on.
			if (valore != null)
				imposta(riga, col, valore, true);
		}
	}

	private JPanel costruisciOpzioni() {
		tabella.setRowHeight(20);
		tabella.setDefaultRenderer(Color.class, new ColorRenderer(true));
		tabella.setDefaultEditor(Color.class, new ColorEditor());
		// The combos hold the same icon instances as the fields, so imposta and indiceDi recognise
		// the chosen value by identity.
		tabella.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JComboBox<ImageIcon>(new ImageIcon[] { iconaSu, iconaGiu })));
		tabella.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(new JComboBox<ImageIcon>(iconeStile)));
		tabella.getColumnModel().getColumn(8).setCellEditor(new DefaultCellEditor(new JComboBox<ImageIcon>(iconeSpessore)));
		int[] larghezze = { 30, 25, 25, 25, 90, 110, 50, 60, 60, 60, 60, 60, 60, 60, 60 };
		for (int i = 0; i < NUM_COLONNE; i++)
			tabella.getColumnModel().getColumn(i).setPreferredWidth(larghezze[i]);
		JPanel generaliPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0; i < tipiGenerali.length; i++) {
			final int k = i;
			checkGenerali[i] = new JCheckBox(Language.string(nomiGenerali[i]), generali[i]);
			// Box 0 refits X. Boxes 1–2 (Y from zero, autoscale) change calcolaBase, so Y is
			// refit. The rest only repaint.
			checkGenerali[i].addActionListener(e -> {
				generali[k] = checkGenerali[k].isSelected();
				if (k == 0)
					fittaAsseOrizzontale();
				else if (k <= 2)
					fittaVerticale(true);
				else
					refreshGrafici();
			});
			generaliPanel.add(checkGenerali[i]);
		}
		checkCampionatura.addActionListener(e -> refreshGrafici());
		generaliPanel.add(checkCampionatura);
		bottoneSfondo.addActionListener(e -> {
			// Cancelling the chooser returns null and keeps the old background.
			Color s = JColorChooser.showDialog(this, Language.string("Sfondo"), sfondo);
			if (s != null) {
				sfondo = s;
				refreshGrafici();
			}
		});
		generaliPanel.add(bottoneSfondo);
		JButton su = new JButton(iconaSu), giu = new JButton(iconaGiu);
		su.setToolTipText(Language.string("Sposta su"));
		giu.setToolTipText(Language.string("Sposta giù"));
		su.addActionListener(e -> sposta(-1));
		giu.addActionListener(e -> sposta(1));
		generaliPanel.add(su);
		generaliPanel.add(giu);
		JPanel p = new JPanel(new BorderLayout());
		p.add(generaliPanel, BorderLayout.NORTH);
		p.add(new JScrollPane(tabella), BorderLayout.CENTER);
		return p;
	}

	/**
	 * Moves the selected row one place up (-1) or down (1).
	 */
	private void sposta(int verso) {
		int r = tabella.getSelectedRow();
		int arrivo = r + verso;
		// Nothing happens with no selection, or when the row is already at the top or bottom.
		if (r < 0 || arrivo < 0 || arrivo >= numeroCanali)
			return;
		// moving down, spostaRiga lands one place above its target
		MeasuresUtil.spostaRiga(r, verso > 0 ? arrivo + 1 : arrivo);
		modello.fireTableDataChanged();
		// The selection follows the moved row, so repeated clicks keep moving it.
		tabella.getSelectionModel().setSelectionInterval(arrivo, arrivo);
		// Strips in the multiple layout follow row order.
		if (numeroGrafici == 3)
			costruisciGrafici();
		refreshGrafici();
		MainFrame mf = mainFrame();
		if (mf != null)
			mf.ricalcolaChannelsDialog();
	}

	// ------------------------------------------------------------------ info and statistics

	private String formato(int c, double v) {
		// decimali 3 gives "%.3f". 0 or a negative value gives "%.2f". The default locale picks
		// the separator.
		return String.format("%." + (decimali[c] > 0 ? decimali[c] : 2) + "f", v);
	}

	/**
	 * Value of curve cu at the cursor: the nearest sample.
	 */
	private double valoreAlCursore(int c, Curva cu, double tempo) {
		// The time is turned into distance first in space mode. A negative index (no sample) gives
		// NaN.
		int i = cu.indiceVicino(modoSpazio ? convertiTempoInSpazio(tempo) : tempo, modoSpazio);
		return (i < 0) ? Double.NaN : valore(c, cu.getVal()[i]);
	}

	/**
	 * The curves (sessions or laps) of the first info channel: the columns of the info panel.
	 */
	private Vector<Curva> curveInfo() {
		// Scans in channel index order, not row order. Other info rows still list their own curves
		// in their own order.
		for (int c = 0; c < numeroCanali; c++)
			if (info[c] && !curveDi(c).isEmpty())
				return curveDi(c);
		return new Vector<Curva>();
	}

	/**
	 * Fills the info panel: cursor time and distance, then each I row's value per curve (with the
	 * second cursor: its value and the difference).
	 */
	private void aggiornaInfo() {
		Vector<Curva> colonneCurve = curveInfo();
		// The second cursor's columns and values appear only while it is active and placed.
		boolean due = cursore2Attivo && posizioneCursore2 != null;
		Vector<String> colonne = new Vector<String>();
		colonne.add(Language.string("Canale"));
		for (Curva cu : colonneCurve) {
			colonne.add(cu.getNome());
			if (due) {
				colonne.add(cu.getNome() + " (2)");
				colonne.add("Δ " + cu.getNome());
			}
		}
		Vector<Vector<Object>> righe = new Vector<Vector<Object>>();
		Vector<Object> tempo = new Vector<Object>(), spazio = new Vector<Object>();
		tempo.add(Language.string("Tempo"));
		spazio.add(Language.string("Distanza"));
		double t1 = posizioneCursore, t2 = due ? posizioneCursore2 : 0;
		for (Curva cu : colonneCurve) {
			// Times are in 1/100 s. Cursors at 1234 and 1500 show 12.34, 15.00 and Δ 2.66 s.
			tempo.add(String.format("%.2f", t1 / 100.0));
			spazio.add(String.format("%.1f", cu.spazioAlTempo(t1)));
			if (due) {
				tempo.add(String.format("%.2f", t2 / 100.0));
				tempo.add(String.format("%.2f", (t2 - t1) / 100.0));
				spazio.add(String.format("%.1f", cu.spazioAlTempo(t2)));
				// Distances are in each curve's own space, so the difference is per curve.
				spazio.add(String.format("%.1f", cu.spazioAlTempo(t2) - cu.spazioAlTempo(t1)));
			}
		}
		righe.add(tempo);
		righe.add(spazio);
		for (int r = 0; r < numeroCanali; r++) {
			int c = MeasuresUtil.getIndiceRiga(r);
			if (!info[c])
				continue;
			Vector<Object> riga = new Vector<Object>();
			riga.add(MeasuresUtil.getNomeCanale(c));
			for (Curva cu : curveDi(c)) {
				double v1 = valoreAlCursore(c, cu, t1);
				riga.add(formato(c, v1));
				if (due) {
					double v2 = valoreAlCursore(c, cu, t2);
					riga.add(formato(c, v2));
					riga.add(formato(c, v2 - v1));
				}
			}
			righe.add(riga);
		}
		// Replaces rows and columns together, since the column count changes with the curves and
		// the second cursor.
		modelloInfoNew.setDataVector(righe, colonne);
	}

	public void setInfoNewDialog(InfoNewDialog dialog) {
		if (dialog != null) {
			dialog.getContenuto().removeAll();
			// A Swing component has one parent, so adding the panel takes it out of any earlier
			// dialog.
			dialog.getContenuto().add(pannelloInfoNew, BorderLayout.CENTER);
			// the panel may have just moved into the split: lay out its whole window again
			final Component c = dialog.getContenuto();
			SwingUtilities.invokeLater(() -> {
				java.awt.Window w = SwingUtilities.getWindowAncestor(c);
				if (w != null) {
					w.validate();
					w.repaint();
				}
			});
		}
	}

	public void aggiornaCanaliInfoNew() {
		aggiornaInfo();
	}

	public void rimuoviPuntiInfo() {
		// Only the charts repaint. The info table keeps its values.
		puntiInfoAzzerati = true;
		for (GraficoCampo g : grafici)
			g.repaint();
	}

	/**
	 * Min, max and mean of each I row per curve; only over the selected range when inSelezione.
	 */
	private Vector<Vector<Object>> statistiche(boolean inSelezione) {
		Vector<Vector<Object>> righe = new Vector<Vector<Object>>();
		double a = Math.min(selA, selB), b = Math.max(selA, selB);
		for (int r = 0; r < numeroCanali; r++) {
			int c = MeasuresUtil.getIndiceRiga(r);
			if (!info[c])
				continue;
			for (Curva cu : curveDi(c)) {
				double[] xs = modoSpazio ? cu.getX() : cu.getT();
				double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE, somma = 0;
				int n = 0;
				for (int i = 0; i < cu.size(); i++) {
					// In selection mode, with no selection nothing is counted, so every curve is
					// skipped and the table is empty. The bounds are in the X unit of the current
					// mode.
					if (inSelezione && (!selezione || xs[i] < a || xs[i] > b))
						continue;
					double v = valore(c, cu.getVal()[i]);
					lo = Math.min(lo, v);
					hi = Math.max(hi, v);
					somma += v;
					n++;
				}
				// A curve with no counted sample gets no row, which avoids dividing by zero in the
				// mean.
				if (n == 0)
					continue;
				Vector<Object> riga = new Vector<Object>();
				riga.add(MeasuresUtil.getNomeCanale(c));
				riga.add(cu.getNome());
				riga.add(formato(c, lo));
				riga.add(formato(c, hi));
				// Values 10, 20 and 60 give min 10, max 60 and mean 30, after offset and scale.
				riga.add(formato(c, somma / n));
				righe.add(riga);
			}
		}
		return righe;
	}

	/**
	 * The window of the selected-range values or of the statistics: one each, hidden and shown again.
	 */
	private class DialogoValori extends JDialog {
		private static final long serialVersionUID = 1L;
		private final DefaultTableModel valori = new DefaultTableModel();
		private final boolean inSelezione;

		DialogoValori(final MainFrame padre, String titolo, boolean inSelezione) {
			super(padre, titolo, false);
			this.inSelezione = inSelezione;
			// Closing only hides the window, so the same object is shown again later.
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			// the keys stay with the main window
			setFocusableWindowState(false);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					if (padre != null) {
						// Tells the MainFrame which of the two was closed.
						if (DialogoValori.this.inSelezione)
							padre.chiusaInfoDialog();
						else
							padre.chiusaStatDialog();
					}
					setVisible(false);
				}
			});
			JTable t = new JTable(valori);
			t.setFocusable(false);
			add(new JScrollPane(t));
			setSize(380, 220);
		}

		void aggiorna() {
			Vector<String> colonne = new Vector<String>();
			for (String s : new String[] { "Canale", "Curva", "Min", "Max", "Media" })
				colonne.add(Language.string(s));
			// Statistics are recomputed from the current curves on each call.
			valori.setDataVector(statistiche(inSelezione), colonne);
		}
	}

	public void mostraDialogInfo(MainFrame padre, boolean mostra) {
		if (dialogoInfo == null) {
			// Hiding a window that was never created does nothing.
			if (!mostra)
				return;
			dialogoInfo = new DialogoValori(padre, Language.string("Info selezionate [s]"), true);
		}
		// Filled before it becomes visible, so it does not open empty.
		if (mostra)
			dialogoInfo.aggiorna();
		dialogoInfo.setVisible(mostra);
	}

	public boolean isInfoVisible() {
		return dialogoInfo != null && dialogoInfo.isVisible();
	}

	public Point getPosizioneInfo() {
		// getLocationOnScreen needs a showing window, hence the visibility check.
		return (isInfoVisible()) ? dialogoInfo.getLocationOnScreen() : null;
	}

	public void setPosizioneInfo(int x, int y) {
		if (dialogoInfo != null)
			dialogoInfo.setLocation(x, y);
	}

	public void aggiornaCanaliInfo() {
		if (dialogoInfo != null)
			dialogoInfo.aggiorna();
	}

	public void mostraDialogStat(MainFrame padre, boolean mostra) {
		if (dialogoStat == null) {
			if (!mostra)
				return;
			dialogoStat = new DialogoValori(padre, Language.string("Statistiche [v]"), false);
		}
		if (mostra)
			dialogoStat.aggiorna();
		dialogoStat.setVisible(mostra);
	}

	public Point getPosizioneStat() {
		return (dialogoStat != null && dialogoStat.isVisible()) ? dialogoStat.getLocationOnScreen() : null;
	}

	public void setPosizioneStat(int x, int y) {
		if (dialogoStat != null)
			dialogoStat.setLocation(x, y);
	}

	public void aggiornaCanaliStat() {
		aggiornaStat();
	}

	public void aggiornaStat() {
		if (dialogoStat != null)
			dialogoStat.aggiorna();
	}

	// ------------------------------------------------------------------ one chart

	/**
	 * One chart: its drawn channels (in row order) with their Y axes on the left, sharing the
	 * container's X view. Its own Y view (yLo..yHi) is a fraction of each channel's range.
	 */
	public class GraficoCampo extends JPanel {
		private static final long serialVersionUID = 1L;
		private final int indice;
		/**
		 * Fractions of each channel's base range: 0..1 is the full range. Zooming narrows them,
		 * and they are per chart.
		 */
		double yLo = 0, yHi = 1;
		/**
		 * inizio is null when no left-button press is in progress. ultimo is the previous drag
		 * point, used for per-event deltas.
		 */
		private Point inizio, ultimo;
		/**
		 * Set once the mouse has moved more than 2 px from the press, so a small tremor still
		 * counts as a click.
		 */
		private boolean trascinato;

		GraficoCampo(int indice) {
			this.indice = indice;
			setPreferredSize(new Dimension(200, 100));
			setMinimumSize(new Dimension(50, 40));
			MouseAdapter m = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Keyboard focus goes to the container, so the arrow keys act on the chart.
					ContenitoreGrafico.this.requestFocusInWindow();
					inizio = ultimo = e.getPoint();
					trascinato = false;
					// The right button only opens the menu. Its drags and release are ignored.
					if (SwingUtilities.isRightMouseButton(e))
						mostraPopup(GraficoCampo.this, e.getX(), e.getY());
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					if (inizio == null || SwingUtilities.isRightMouseButton(e))
						return;
					if (Math.abs(e.getX() - inizio.x) > 2 || Math.abs(e.getY() - inizio.y) > 2)
						trascinato = true;
					trascina(e.getPoint());
					// Updated after trascina, so each event moves by the delta since the previous
					// one.
					ultimo = e.getPoint();
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (inizio == null || SwingUtilities.isRightMouseButton(e))
						return;
					rilascia(e.getPoint());
					inizio = null;
					// Repainting without inizio removes the rubber band.
					repaint();
				}

				@Override
				public void mouseWheelMoved(MouseWheelEvent e) {
					rotella(e);
				}
			};
			addMouseListener(m);
			addMouseMotionListener(m);
			addMouseWheelListener(m);
		}

		/**
		 * Drawn channels of this chart in row order.
		 */
		public Vector<Integer> getCanali() {
			Vector<Integer> v = new Vector<Integer>();
			for (int r = 0; r < numeroCanali; r++) {
				int c = MeasuresUtil.getIndiceRiga(r);
				// Computed live from the option arrays, so it reflects edits before the layout is
				// rebuilt.
				if (mostra[c] && indiceGrafico(c) == indice)
					v.add(c);
			}
			return v;
		}

		public int getNumeroAssi() {
			int n = 0;
			for (int c : getCanali())
				if (asse[c])
					n++;
			return n;
		}

		private int sinistra() {
			// The axis area is capped at 4 axes. Two axes give a left edge of 8 + 96 = 104.
			return 8 + LARGHEZZA_ASSE * Math.min(MAX_ASSI, getNumeroAssi());
		}

		private int larghezza() {
			// 10 px right margin. At least 1, so the X conversions never divide by zero.
			return Math.max(1, getWidth() - sinistra() - 10);
		}

		private int altezza() {
			// 8 px above the plot and 18 below for the X labels.
			return Math.max(1, getHeight() - 8 - 18);
		}

		int pixelX(double x) {
			return pixelX(x, sinistra(), larghezza());
		}

		/** pixelX with the plot's left edge and width already known (per-sample drawing). */
		private int pixelX(double x, int sx, int w) {
			// With view 0..1000, sx 104 and w 500, x = 400 maps to 104 + 200 = 304.
			return sx + (int) Math.round((x - xMin) / (xMax - xMin) * w);
		}

		double valoreX(int px) {
			// Inverse of pixelX: pixel 304 in the case above gives 400.
			return xMin + (px - sinistra()) * (xMax - xMin) / larghezza();
		}

		/** Y fraction (0 bottom, 1 top of the plot) of pixel py. */
		private double frazioneY(int py) {
			// With altezza 100, py 8 gives 1, py 108 gives 0 and py 58 gives 0.5.
			return 1.0 - (py - 8) / (double) altezza();
		}

		private double tempoDelPixel(int px) {
			double x = valoreX(px);
			// In space mode the distance under the pixel becomes a time through the reference
			// curve, since the cursor is a time.
			return modoSpazio ? convertiSpazioInTempo(x) : x;
		}

		private void trascina(Point p) {
			if (!trascinato)
				return;
			if (mode == 5) {
				// Panning subtracts the mouse delta, so the content follows the mouse. X moves
				// every chart; Y moves only this chart's fractions.
				double dx = valoreX(p.x) - valoreX(ultimo.x);
				xMin -= dx;
				xMax -= dx;
				double dy = (frazioneY(p.y) - frazioneY(ultimo.y)) * (yHi - yLo);
				yLo -= dy;
				yHi -= dy;
				refreshGrafici();
			} else if (mode == 8 && DanasDataStructure.getInstance().getModTraslazione() && !modoVisualizzazione && !modoSpazio) {
				trasla(valoreX(p.x) - valoreX(ultimo.x));
			} else if (mode == 7 || mode == 2) {
				// These modes only redraw the rubber band while dragging.
				repaint();
			}
		}

		private void rilascia(Point p) {
			boolean click = !trascinato;
			MainFrame mf = mainFrame();
			switch (mode) {
			case 7:
				if (click) {
					selezione = false;
					muoviCursore(tempoDelPixel(p.x));
					if (mf != null)
						mf.setInfoSelezionateAttive(false);
				} else {
					selezione = true;
					// The range is kept in X units; the histogram gets it converted to times.
					selA = valoreX(Math.min(inizio.x, p.x));
					selB = valoreX(Math.max(inizio.x, p.x));
					// The info dialog is recomputed so it shows the new range.
					aggiornaCanaliInfo();
					if (mf != null) {
						mf.setInfoSelezionateAttive(true);
						mf.mostraIstogrammaSelezione(tempoDelPixel(Math.min(inizio.x, p.x)), tempoDelPixel(Math.max(inizio.x, p.x)), true);
					}
					refreshGrafici();
				}
				break;
			case 3:
			case 4:
				if (click) {
					// 3 halves the view around the clicked point and 4 doubles it, for X and for
					// this chart's Y.
					double f = (mode == 3) ? 2 : 0.5;
					zoomX(valoreX(p.x), f);
					double cy = yLo + frazioneY(p.y) * (yHi - yLo);
					yLo = cy - (cy - yLo) / f;
					yHi = cy + (yHi - cy) / f;
					repaint();
				}
				break;
			case 2:
				if (!click && Math.abs(p.x - inizio.x) > 2) {
					double x1 = valoreX(Math.min(inizio.x, p.x)), x2 = valoreX(Math.max(inizio.x, p.x));
					// Lower pixels are lower values, so the larger py gives the lower fraction. A
					// box from fraction 0.2 to 0.6 of 0..1 gives yLo 0.2 and yHi 0.6.
					double f1 = frazioneY(Math.max(inizio.y, p.y)), f2 = frazioneY(Math.min(inizio.y, p.y));
					double lo = yLo + f1 * (yHi - yLo), hi = yLo + f2 * (yHi - yLo);
					// A box with no height keeps the Y view and zooms only X.
					if (hi > lo) {
						yLo = lo;
						yHi = hi;
					}
					xMin = x1;
					xMax = x2;
					refreshGrafici();
				}
				break;
			case 9:
				// The second cursor is placed only while it is enabled.
				if (click && cursore2Attivo) {
					posizioneCursore2 = tempoDelPixel(p.x);
					refreshGrafici();
				}
				break;
			case 8:
				// the lap table shows the new offsets, as after traslaCurve
				if (!click)
					TableWindow.refreshAll();
				break;
			default:
				break;
			}
		}

		/**
		 * Shifts the selected laps but the reference one by dx (1/100 s).
		 */
		private void trasla(double dx) {
			DanasDataStructure ds = DanasDataStructure.getInstance();
			DanasLap rif = ds.getDefaultLap();
			// Every selected lap of a selected session except the default lap gets dx added to its
			// offset. Curves are then reread, once per drag event.
			for (DanasSession s : ds.getSessions())
				if (s.isSelected())
					for (DanasLap l : s.getLaps())
						if (l.getSelected() && l != rif)
							l.setOffsetTempo(l.getOffsetTempo() + dx);
			aggiornaCurve();
		}

		private void rotella(MouseWheelEvent e) {
			MainFrame mf = mainFrame();
			// The translation mode pans. Ctrl, from the event or as tracked by the MainFrame,
			// swaps pan and zoom.
			boolean trasla = mf != null && mf.getModTrasla();
			if (e.isControlDown() || (mf != null && mf.getCtrlPressed()))
				trasla = !trasla;
			boolean suY = e.isShiftDown() || (mf != null && mf.getShiftPressed());
			// Negative rotation (wheel away from the user) zooms in by 1.25; positive zooms out by
			// 0.8.
			int giri = e.getWheelRotation();
			if (suY) {
				if (trasla) {
					// Each notch pans 10% of the span: 3 notches over a span of 1000 move 300.
					double d = (yHi - yLo) * 0.1 * giri;
					yLo += d;
					yHi += d;
				} else {
					double cy = yLo + frazioneY(e.getY()) * (yHi - yLo), f = giri < 0 ? 1.25 : 0.8;
					yLo = cy - (cy - yLo) / f;
					yHi = cy + (yHi - cy) / f;
				}
				repaint();
			} else if (trasla) {
				// Panning X moves every chart, since the X view is shared.
				double d = (xMax - xMin) * 0.1 * giri;
				xMin += d;
				xMax += d;
				refreshGrafici();
			} else
				zoomX(valoreX(e.getX()), giri < 0 ? 1.25 : 0.8);
		}

		/** Pixel of value v of channel c (the j-th of n, bands when divided). */
		private int pixelY(int c, double v, int j, int n) {
			// With base 0..200 and fractions 0.25..0.75, the visible range is 50..150, and v = 100
			// lands in the middle.
			double lo = baseMin[c] + yLo * (baseMax[c] - baseMin[c]);
			double hi = baseMin[c] + yHi * (baseMax[c] - baseMin[c]);
			// A zero-width range puts the value in the middle.
			double f = (hi > lo) ? (v - lo) / (hi - lo) : 0.5;
			int h = altezza(), top = 8;
			// With bands on, channel j of n gets its own strip. For h 90 and n 3, channel 1 starts
			// 30 px lower and is 30 px tall.
			if (generali[5] && n > 1) {
				top += h * j / n;
				h = h / n;
			}
			return top + (int) Math.round((1 - f) * h);
		}

		private Stroke tratto(int c) {
			// Width options 0–2 give 1–3 px lines.
			float w = 1 + spessore[c];
			switch (stile[c]) {
			case 1:
				return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[] { 1, 3 }, 0);
			case 2:
				return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[] { 6, 4 }, 0);
			case 3:
				return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[] { 8, 3, 2, 3 }, 0);
			default:
				return new BasicStroke(w);
			}
		}

		private double passo(double ampiezza, int tacche) {
			double grezzo = ampiezza / Math.max(1, tacche);
			// Returns the smallest 1, 2, 5 or 10 × 10^n not below the raw step. A span of 10 with
			// 6 ticks gives raw 1.67, p 1, step 2.
			double p = Math.pow(10, Math.floor(Math.log10(grezzo)));
			for (double m : new double[] { 1, 2, 5, 10 })
				if (p * m >= grezzo)
					return p * m;
			return p * 10;
		}

		@Override
		protected void paintComponent(Graphics g0) {
			super.paintComponent(g0);
			Graphics2D g = (Graphics2D) g0;
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int sx = sinistra(), w = larghezza(), h = altezza(), top = 8;
			g.setColor(sfondo);
			g.fillRect(sx, top, w, h);
			g.setColor(Color.gray);
			g.drawRect(sx, top, w, h);
			// Clipping to the whole panel lets the axes be drawn left of the plot.
			g.setClip(0, 0, getWidth(), getHeight());
			boolean vista = xMax > xMin;
			// X grid and labels: seconds or metres
			if (vista) {
				// In time mode the step is chosen in seconds and turned back into 1/100 s. With w
				// / 80 ticks, labels are about 80 px apart.
				double unita = modoSpazio ? 1 : 100;
				double p = passo((xMax - xMin) / unita, w / 80) * unita;
				// The first line is at the first multiple of the step at or after xMin.
				for (double x = Math.ceil(xMin / p) * p; x <= xMax; x += p) {
					int px = pixelX(x);
					if (generali[4]) {
						g.setColor(Color.lightGray);
						g.drawLine(px, top, px, top + h);
					}
					g.setColor(Color.darkGray);
					g.drawString(modoSpazio ? String.format("%.0f", x) : String.format("%.2f", x / 100), px - 12, top + h + 14);
				}
			}
			if (generali[3]) {
				g.setColor(Color.lightGray);
				for (int i = 1; i < 5; i++)
					g.drawLine(sx, top + h * i / 5, sx + w, top + h * i / 5);
			}
			Vector<Integer> canali = getCanali();
			// Y axes of the A channels
			int a = 0;
			// Axes go leftwards from the plot edge in row order. A channels past the fourth get
			// none.
			for (int c : canali) {
				if (!asse[c] || a >= MAX_ASSI)
					continue;
				int ax = sx - LARGHEZZA_ASSE * a - 2;
				g.setColor(colore[c]);
				g.drawLine(ax, top, ax, top + h);
				double lo = baseMin[c] + yLo * (baseMax[c] - baseMin[c]);
				double hi = baseMin[c] + yHi * (baseMax[c] - baseMin[c]);
				for (int i = 0; i <= 5; i++) {
					int py = top + h - h * i / 5;
					g.drawLine(ax - 3, py, ax, py);
					// A span under 10 is labelled with 2 decimals, otherwise with none.
					String s = String.format(Math.abs(hi - lo) < 10 ? "%.2f" : "%.0f", lo + (hi - lo) * i / 5);
					g.drawString(s, ax - 4 - g.getFontMetrics().stringWidth(s), py + 4);
				}
				a++;
			}
			// Everything from here on stays inside the plot frame.
			g.clipRect(sx, top, w + 1, h + 1);
			// selected range
			if (selezione && vista) {
				int p1 = pixelX(Math.min(selA, selB)), p2 = pixelX(Math.max(selA, selB));
				g.setColor(new Color(100, 150, 255, 60));
				g.fillRect(p1, top, Math.max(1, p2 - p1), h);
			}
			// Mode 7 shades a full-height band and mode 2 draws the box being dragged.
			if (inizio != null && trascinato && (mode == 7 || mode == 2) && ultimo != null) {
				g.setColor(new Color(100, 100, 100, 70));
				if (mode == 7)
					g.fillRect(Math.min(inizio.x, ultimo.x), top, Math.abs(ultimo.x - inizio.x), h);
				else
					g.drawRect(Math.min(inizio.x, ultimo.x), Math.min(inizio.y, ultimo.y), Math.abs(ultimo.x - inizio.x), Math.abs(ultimo.y - inizio.y));
			}
			// With no X view only frame, grids and axes are drawn.
			if (!vista)
				return;
			DanasDataStructure ds = DanasDataStructure.getInstance();
			boolean confronto = DanasPreferences.getPrefConfronto();
			for (int j = 0; j < canali.size(); j++) {
				int c = canali.get(j);
				Vector<Curva> cc = curveDi(c);
				if (soglia[c] != 0) {
					g.setColor(colore[c]);
					g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[] { 2, 2 }, 0));
					int py = pixelY(c, soglia[c], j, canali.size());
					g.drawLine(sx, py, sx + w, py);
				}
				for (Curva cu : cc) {
					// In comparison mode with more than one curve, each curve takes its own
					// colour; otherwise the channel colour is used.
					g.setColor((confronto && cc.size() > 1) ? cu.getColore() : colore[c]);
					g.setStroke(tratto(c));
					disegnaCurva(g, c, cu, j, canali.size(), ds);
				}
			}
			g.setStroke(new BasicStroke(1));
			// cursors, with the values by them when asked
			int pc = pixelX(xDelTempo(posizioneCursore));
			g.setColor(Color.black);
			g.drawLine(pc, top, pc, top + h);
			if (cursore2Attivo && posizioneCursore2 != null) {
				int p2 = pixelX(xDelTempo(posizioneCursore2));
				g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, new float[] { 4, 3 }, 0));
				g.drawLine(p2, top, p2, top + h);
				g.setStroke(new BasicStroke(1));
			}
			// Labels are stacked 14 px apart, one per curve with a value.
			if (ds.getMostraPuntiInfo() && !puntiInfoAzzerati) {
				int riga = 0;
				for (int c : canali)
					for (Curva cu : curveDi(c)) {
						double v = valoreAlCursore(c, cu, posizioneCursore);
						if (Double.isNaN(v))
							continue;
						g.setColor(colore[c]);
						g.drawString(formato(c, v), pc + 4, top + 14 + 14 * riga++);
					}
			}
		}

		private void disegnaCurva(Graphics2D g, int c, Curva cu, int j, int n, DanasDataStructure ds) {
			double[] xs = modoSpazio ? cu.getX() : cu.getT();
			double[] val = cu.getVal();
			int size = cu.size();
			if (size == 0)
				return;
			// Starts one sample before the one nearest xMin and ends one after the one nearest
			// xMax, so lines reach the plot edges.
			int da = Math.max(0, cu.indiceVicino(xMin, modoSpazio) - 1);
			int a = Math.min(size - 1, cu.indiceVicino(xMax, modoSpazio) + 1);
			int sx = sinistra(), w = larghezza();
			// Per-column min/max bars are used only when asked for and when there are more than 2
			// samples per pixel. With w 500 that means over 1000 samples in view.
			boolean decima = checkCampionatura.isSelected() && (a - da) > 2 * w;
			int prevX = Integer.MIN_VALUE, prevY = 0, colonna = Integer.MIN_VALUE, bMin = 0, bMax = 0;
			int iMax = -1, iMin = -1;
			boolean posizioni = ds.getMostraPosizioniTabella();
			int posTab = ds.getPosizioneTabellaAttuale();
			for (int i = da; i <= a; i++) {
				double v = valore(c, val[i]);
				// NaN samples are skipped, and the line joins the samples on either side.
				if (Double.isNaN(v))
					continue;
				// Extremes are searched only among the samples looked at, which are about the ones
				// in view.
				if (iMax < 0 || v > valore(c, val[iMax]))
					iMax = i;
				if (iMin < 0 || v < valore(c, val[iMin]))
					iMin = i;
				int px = pixelX(xs[i], sx, w), py = pixelY(c, v, j, n);
				if (decima) {
					// one vertical min/max line per pixel column
					if (px == colonna) {
						bMin = Math.min(bMin, py);
						bMax = Math.max(bMax, py);
						continue;
					}
					if (colonna != Integer.MIN_VALUE)
						g.drawLine(colonna, bMin, colonna, bMax);
					colonna = px;
					bMin = bMax = py;
				}
				if (prevX != Integer.MIN_VALUE)
					g.drawLine(prevX, prevY, px, py);
				prevX = px;
				prevY = py;
				boolean[] usa = cu.getUsa();
				// A sample marked as not used gets a small diagonal tick.
				if (usa != null && !usa[i])
					g.drawLine(px - 3, py - 3, px + 3, py + 3);
				// Samples at the table's current position are circled when that display is on.
				if (posizioni && cu.getP() != null && (int) cu.getP()[i] == posTab)
					g.drawOval(px - 3, py - 3, 6, 6);
			}
			if (decima && colonna != Integer.MIN_VALUE)
				g.drawLine(colonna, bMin, colonna, bMax);
			if (ds.getMostramassimiMinimi() && iMax >= 0) {
				Stroke s = g.getStroke();
				g.setStroke(new BasicStroke(1));
				for (int i : new int[] { iMax, iMin }) {
					int px = pixelX(xs[i]), py = pixelY(c, valore(c, val[i]), j, n);
					g.fillOval(px - 3, py - 3, 6, 6);
					// The maximum's value is written above its dot and the minimum's below.
					g.drawString(formato(c, valore(c, val[i])), px + 4, (i == iMax) ? py - 3 : py + 13);
				}
				g.setStroke(s);
			}
		}
	}
}
