package i2m.grafico;

import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * The internal frame that holds the chart container inside the desktop of the overview tab. It
 * has no title bar, cannot be moved, resized, closed or iconified, and stays maximised: the
 * desktop resizes a maximised frame with itself.
 */
public class DanasInternalFrame extends JInternalFrame {
	private static final long serialVersionUID = 1L;

	public DanasInternalFrame() {
		super("", false, false, false, false);
		togliTitolo();
	}

	@Override
	public void updateUI() {
		super.updateUI();
		togliTitolo();
	}

	private void togliTitolo() {
		if (getUI() instanceof BasicInternalFrameUI)
			((BasicInternalFrameUI) getUI()).setNorthPane(null);
	}
}
