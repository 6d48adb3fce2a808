package i2m.mappa;

import i2m.Language;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The tabs of the map window: tab 0 the GPS map, tab 1 the map options.
 */
public class ContenitoreMappa extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	/** Index of the map tab. */
	public static final int MAPPA = 0;

	private Mappa2D mappa;
	private JPanel opzioni = new JPanel();

	public ContenitoreMappa(Mappa2D mappa) {
		this.mappa = mappa;
		addTab(Language.string("Mappa"), mappa);
		addTab(Language.string("Opzioni"), opzioni);
	}

	/** Brings the given tab to the front. */
	public void visualizza(int tab) {
		setSelectedIndex(tab);
	}

	public int getCanaleVisualizzato() {
		return 0;
	}

	public void mostraPopup(int x, int y) {
	}

	public void setModoColore() {
	}

	public void mostraTabHeader(boolean mostra) {
	}
}
