package i2m.Dialog;

import javax.swing.JDialog;

/**
 * Hardware settings of the Dasy6 logger, held by DanasDataStructure.impostazioni6.
 */
public class HwDasy6 extends JDialog {
	private static final long serialVersionUID = 1L;
}
