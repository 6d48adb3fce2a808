package i2m.grafico;

import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.Dialog.TableRowChannels;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * The chart container of the overview tab: tab 0 holds the charts, tab 1 their options. The
 * charts themselves are not drawn yet.
 */
public class ContenitoreGrafico extends JTabbedPane {
	private static final long serialVersionUID = 1L;

	private SincronizzatoreMappaGraficoVideo sincro;
	private int mode = 0;
	private boolean modoSpazio = false;
	/**
	 * true = sessions, false = laps.
	 */
	private boolean modoVisualizzazione = true;
	private Point posizioneInfo = null;
	private Point posizioneStat = null;

	/**
	 * One chart row; ChannelsDialog asks it for its number of axes.
	 */
	public static class GraficoCampo {
		private int numeroAssi = 0;

		public int getNumeroAssi() {
			return numeroAssi;
		}
	}

	public ContenitoreGrafico() {
		addTab(Language.string("Grafico"), new JPanel());
		addTab(Language.string("Opzioni"), new JPanel());
	}

	public void aggiungiSincronizzazione(SincronizzatoreMappaGraficoVideo sincronizzatore) {
		sincro = sincronizzatore;
	}

	public SincronizzatoreMappaGraficoVideo getSincro() {
		return sincro;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int modo) {
		mode = modo;
	}

	public void setModo(int modo, boolean spazio, int numeroGrafici) {
	}

	public void salvaModo(int modo) {
	}

	public boolean getModoSpazio() {
		return modoSpazio;
	}

	public void setModoSpazio(boolean spazio) {
		modoSpazio = spazio;
	}

	public boolean getModoVisualizzazione() {
		return modoVisualizzazione;
	}

	public void setModoVisualizzazione(boolean sessioni) {
		modoVisualizzazione = sessioni;
	}

	public void setNumeroGrafici(int numero) {
	}

	public void setAbilitaForzaAssi(boolean abilita) {
	}

	public void forzaRefreshAssiY(int altezza, boolean forza) {
	}

	public void fitta() {
	}

	public void fittaVerticale(boolean fitta) {
	}

	public void fittaOrizzontale(boolean fitta) {
	}

	public void fittaAsseOrizzontale() {
	}

	public void refreshGrafici() {
	}

	public void refreshAll() {
	}

	public void aggiornaCurve() {
	}

	public void ricalcolaTutto() {
	}

	public void ricalcolaTutto(boolean spazio, int numeroGrafici) {
	}

	public void aggiornaValoriMinMax() {
	}

	public void controllaConfronto() {
	}

	public void controllaSpuntaCanaliSimulazioni() {
	}

	public void aggiornaCanaliMatematici(boolean mostraFinestrella, boolean canaliMath) {
	}

	public double convertiTempoInSpazio(double tempo) {
		return 0.0;
	}

	public void addCursore2(boolean attivo) {
	}

	public void mostraPopup(Component invoker, int x, int y) {
	}

	public void mostraTabHeader(boolean mostra) {
	}

	public Color getColoreCanale(ValueType canale) {
		return Color.white;
	}

	public String getNomeAsse(int posizione) {
		return "";
	}

	public TableRowChannels getRowChannels(int indice) {
		return null;
	}

	public GraficoCampo getGraficoCampo(int riga) {
		return null;
	}

	public void aggiornaIconaTabella(int rigaGrafico, int colonna, boolean sopra) {
	}

	public void aggiornaValoreTabella(int rigaGrafico, int colonna, boolean valore) {
	}

	public void aggiornaColoreTabella(int rigaGrafico, int colonna, Color colore) {
	}

	public boolean isChannelOnInfo(int posizione) {
		return false;
	}

	public JSplitPane getLastSplit() {
		return null;
	}

	public void rimuoviPuntiInfo() {
	}

	public void mostraDialogInfo(MainFrame padre, boolean mostra) {
	}

	public boolean isInfoVisible() {
		return false;
	}

	public Point getPosizioneInfo() {
		return posizioneInfo;
	}

	public void setPosizioneInfo(int x, int y) {
		posizioneInfo = new Point(x, y);
	}

	public void aggiornaCanaliInfo() {
	}

	public void setInfoNewDialog(InfoNewDialog dialog) {
	}

	public void aggiornaCanaliInfoNew() {
	}

	public void mostraDialogStat(MainFrame padre, boolean mostra) {
	}

	public Point getPosizioneStat() {
		return posizioneStat;
	}

	public void setPosizioneStat(int x, int y) {
		posizioneStat = new Point(x, y);
	}

	public void aggiornaCanaliStat() {
	}

	public void aggiornaStat() {
	}
}
