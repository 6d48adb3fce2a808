package i2m;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that paints a java.awt.Color cell as a block of that colour.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	private boolean conBordo;

	/**
	 * @param conBordo
	 *            true to draw a border of the table background around the colour block
	 */
	public ColorRenderer(boolean conBordo) {
		this.conBordo = conBordo;
		// A JLabel is transparent by default; the background is the colour shown.
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object valore, boolean selezionato, boolean haFocus, int riga, int colonna) {
		Color colore = (Color) valore;
		setBackground(colore);
		if (conBordo) {
			Color coloreBordo = selezionato ? table.getSelectionBackground() : table.getBackground();
			Border bordo = BorderFactory.createMatteBorder(2, 5, 2, 5, coloreBordo);
			setBorder(bordo);
		}
		if (colore != null)
			setToolTipText("RGB " + colore.getRed() + ", " + colore.getGreen() + ", " + colore.getBlue());
		else
			setToolTipText(null);
		return this;
	}
}
