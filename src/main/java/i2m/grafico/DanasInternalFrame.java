package i2m.grafico;

import javax.swing.JInternalFrame;

/**
 * The internal frame that holds the chart container inside the desktop of the overview tab.
 */
public class DanasInternalFrame extends JInternalFrame {
	private static final long serialVersionUID = 1L;

	public DanasInternalFrame() {
		super();
	}
}
