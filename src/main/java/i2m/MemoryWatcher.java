/*
 * Shows heap use against the JVM's maximum heap in a progress bar on a fixed 200×20 panel, which
 * callers place through getPanel. aggiorna runs once in the constructor and then every second from
 * the Swing timer, which fires on the event thread.
 */
package i2m;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * The status-bar panel with the memory in use against the memory the JVM may take, refreshed every
 * second.
 */
public class MemoryWatcher {

	private JPanel pannello = new JPanel(new BorderLayout());
	private JProgressBar barraMemoria = new JProgressBar();

	public MemoryWatcher() {
		barraMemoria.setStringPainted(true);
		pannello.setMaximumSize(new Dimension(200, 20));
		pannello.setPreferredSize(new Dimension(200, 20));
		pannello.add(barraMemoria, BorderLayout.CENTER);
		aggiorna();
		new Timer(1000, e -> aggiorna()).start();
	}

	private void aggiorna() {
		Runtime rt = Runtime.getRuntime();
		// Used heap is total minus free, in MiB. For example, 300 MiB total with 120 MiB free
		// shows 180 against the maximum.
		long usata = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
		long massima = rt.maxMemory() / (1024 * 1024);
		barraMemoria.setMaximum((int) massima);
		barraMemoria.setValue((int) usata);
		barraMemoria.setString(usata + " / " + massima + " MB");
	}

	public JPanel getPanel() {
		return pannello;
	}
}
