package i2m.Dialog;

import javax.swing.JDialog;

/**
 * Hardware settings of the Dasy4 logger, held by DanasDataStructure.impostazioni.
 */
public class HwDasy4 extends JDialog {
	private static final long serialVersionUID = 1L;
}
