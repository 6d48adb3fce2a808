package i2m.DataStructure.sessionViewer;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Pannello "Session viewer" della finestra principale: le sessioni caricate.
 */
public class SessionViewer extends JPanel {
	private static final long serialVersionUID = 1L;
	private DanasDataStructure ds;

	public SessionViewer() {
		super(new BorderLayout());
	}

	public void setDataStructure(DanasDataStructure ds) {
		this.ds = ds;
	}

	/**
	 * Chiamato dalla struttura dati e da MainFrame a ogni cambio dei dati.
	 */
	public static void refreshAll() {
	}
}
