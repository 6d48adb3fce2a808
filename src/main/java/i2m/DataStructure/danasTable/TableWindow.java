package i2m.DataStructure.danasTable;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Pannello della tabella dei tempi di sessioni e giri, contenuto della finestra "Tabella" di
 * MainFrame. Tutte le tabelle usano la stessa struttura dati.
 */
public class TableWindow extends JPanel {
	private static final long serialVersionUID = 1L;
	private static DanasDataStructure ds;

	public TableWindow() {
		super(new BorderLayout());
	}

	public static void setDataStructure(DanasDataStructure dataStructure) {
		ds = dataStructure;
	}

	/**
	 * Chiamato dalla struttura dati e da MainFrame a ogni cambio dei dati.
	 */
	public static void refreshAll() {
	}

	public void nextPremuto() {
	}

	public void prevPremuto() {
	}

	public void bestPremuto() {
	}
}
