package i2m.DataStructure.sessionViewer;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Pannello "Laps Analisys" della finestra principale: i giri delle sessioni caricate.
 */
public class SessionViewerGiri extends JPanel {
	private static final long serialVersionUID = 1L;
	private DanasDataStructure ds;

	public SessionViewerGiri() {
		super(new BorderLayout());
	}

	public void setDataStructure(DanasDataStructure ds) {
		this.ds = ds;
	}

	/**
	 * Chiamato da MainFrame a ogni cambio dei dati.
	 */
	public static void refreshAll() {
	}
}
