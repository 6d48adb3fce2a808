package i2m;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for a java.awt.Color cell: a click on the cell opens a JColorChooser, and the
 * colour chosen there becomes the cell's value.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
	private static final long serialVersionUID = 1L;
	private Color coloreAttuale;
	private JButton bottone;

	public ColorEditor() {
		// The button is what the table shows while editing; it looks like the cell.
		bottone = new JButton();
		bottone.addActionListener(this);
		bottone.setBorderPainted(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Color scelto = JColorChooser.showDialog(bottone, Language.string("Scegli il colore"), coloreAttuale);
		// Cancel in the chooser keeps the old colour.
		if (scelto != null)
			coloreAttuale = scelto;
		fireEditingStopped();
	}

	@Override
	public Object getCellEditorValue() {
		return coloreAttuale;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object valore, boolean selezionato, int riga, int colonna) {
		coloreAttuale = (Color) valore;
		bottone.setBackground(coloreAttuale);
		return bottone;
	}
}
