/*
 * Shows a list of channels in a six-column table (a direction icon, three flags, a colour and a
 * read-only name) and filters it from a search box. Every row lives in elencoRighe, and the table
 * model holds either all of them or only the rows that match the last search. User edits pass
 * through MyTableModel.setValueAt, which fires cell updates. tableChanged then forwards each
 * change to the owner frame's chart container, using the row's getNumeroRiga so a filtered
 * position still reaches the right chart row. Changes made in code (add, clear, filter, refresh)
 * first detach the dialog as a model listener, so they are not sent back to the chart.
 */
package i2m.Dialog;

import i2m.ColorEditor;
import i2m.ColorRenderer;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class ChannelsDialog extends JDialog implements KeyListener, WindowListener, TableModelListener, ActionListener {
	private static final long serialVersionUID = 1L;
	JTable table;
	MyTableModel model;
	JScrollPane scrollPane;
	/**
	 * Full list of rows in insertion order; the model may show only a subset of it after a search.
	 */
	Vector<TableRowChannels> elencoRighe = new Vector<TableRowChannels>();
	/**
	 * Rows that matched the last eseguiRicerca, rebuilt from scratch on each search.
	 */
	Vector<TableRowChannels> elencoRigheSelezionate = new Vector<TableRowChannels>();
	JPanel tablePanel;
	MainFrame padre;
	/**
	 * These same icon instances are the choices in the column 0 combo box, and tableChanged
	 * compares the edited cell against iconaUp with equals.
	 */
	private ImageIcon iconaUp = new ImageIcon(this.getClass().getResource("/pix/go-up.png"));
	private ImageIcon iconaDn = new ImageIcon(this.getClass().getResource("/pix/go-down.png"));
	private JTextField ricercaTF;
	private JButton searchB;

	public ChannelsDialog(MainFrame owner) {
		super(owner, Language.string("Canali [m]"));
		padre = owner;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		model = new MyTableModel();
		table = new JTable(model);
		table.setFillsViewportHeight(false);
		table.setDefaultRenderer(Color.class, new ColorRenderer(true));
		// Columns 0 to 4 get fixed narrow widths; only the name column, 5, has no maximum.
		table.getColumnModel().getColumn(0).setPreferredWidth(22);
		table.getColumnModel().getColumn(0).setMaxWidth(22);
		table.getColumnModel().getColumn(1).setPreferredWidth(22);
		table.getColumnModel().getColumn(1).setMaxWidth(22);
		table.getColumnModel().getColumn(2).setPreferredWidth(22);
		table.getColumnModel().getColumn(2).setMaxWidth(22);
		table.getColumnModel().getColumn(3).setPreferredWidth(22);
		table.getColumnModel().getColumn(3).setMaxWidth(22);
		table.getColumnModel().getColumn(4).setPreferredWidth(25);
		table.getColumnModel().getColumn(4).setMaxWidth(25);
		table.getColumnModel().getColumn(5).setPreferredWidth(75);
		table.setDefaultEditor(Color.class, new ColorEditor());
		// Registered only after the model is built, so setup does not reach tableChanged.
		table.getModel().addTableModelListener(this);

		JComboBox comboBox = new JComboBox<Object>();
		comboBox.addItem(iconaUp);
		comboBox.addItem(iconaDn);

		TableColumn colonna = table.getColumnModel().getColumn(0);
		// Column 0 is edited by picking one of the two arrow icons instead of typing.
		colonna.setCellEditor(new DefaultCellEditor(comboBox));

		tablePanel = new JPanel();
		tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
		tablePanel.add(table);

		scrollPane = new JScrollPane(tablePanel);
		// The table is not the viewport's own view, so its header is placed here.
		scrollPane.setColumnHeaderView(table.getTableHeader());
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		JPanel pannelloPrincipale = new JPanel(new BorderLayout());

		// PANNELLO RICERCA
		JPanel panelSearch = new JPanel();
		panelSearch.setLayout(new BoxLayout(panelSearch, BoxLayout.X_AXIS));
		ricercaTF = new JTextField(2);
		ricercaTF.setEditable(true);
		ricercaTF.setEnabled(true);
		ricercaTF.setMaximumSize(new Dimension(180, 25));
		ricercaTF.addKeyListener(this);

		URL ImgUrl = this.getClass().getResource("/pix/search.png");
		searchB = new JButton(new ImageIcon(ImgUrl));
		searchB.setPreferredSize(new Dimension(25, 25));
		searchB.setMaximumSize(new Dimension(25, 25));
		searchB.addActionListener(this);

		panelSearch.add(Box.createRigidArea(new Dimension(5, 40)));
		panelSearch.add(ricercaTF);
		panelSearch.add(Box.createRigidArea(new Dimension(5, 40)));
		panelSearch.add(searchB);
		panelSearch.add(Box.createRigidArea(new Dimension(5, 40)));

		pannelloPrincipale.add(panelSearch, BorderLayout.NORTH);
		pannelloPrincipale.add(scrollPane, BorderLayout.CENTER);

		setContentPane(pannelloPrincipale);

		addWindowListener(this);
		pack();
		refresh();
	}

	public void aggiorna() {
		model.fireTableDataChanged();
	}

	public Container getContenuto() {
		return this.getContentPane();
	}

	/**
	 * Adds the row to both the model and the full list. MyTableModel.addRow fires no event, so the
	 * table only redraws when refresh is true; pass false to add many rows and call refresh once
	 * at the end.
	 */
	public void addRiga(TableRowChannels riga, boolean refresh) {
		table.getModel().removeTableModelListener(this);
		model.addRow(riga);
		elencoRighe.add(riga);
		if (refresh)
			refresh();
		table.getModel().addTableModelListener(this);
	}

	/**
	 * The index is a position in the model, which after a search is a position in the filtered
	 * list, not in elencoRighe.
	 */
	public TableRowChannels getRiga(int indice) {
		return model.getRow(indice);
	}

	public void rimuoviTutto() {
		table.getModel().removeTableModelListener(this);
		model.rimuoviTutto();
		elencoRighe.clear();
		elencoRigheSelezionate.clear();
		this.setSize(new Dimension(200, 0)); // Cosi' resetta la dimensione del dialog
		table.getModel().addTableModelListener(this);
	}

	/**
	 * Returns the dialog's own vector, so changes made by the caller change the full list.
	 */
	public Vector<TableRowChannels> getElencoRighe() {
		return elencoRighe;
	}

	/**
	 * fireTableDataChanged would otherwise reach tableChanged as an event for all columns;
	 * detaching the listener keeps a plain redraw from being sent to the chart.
	 */
	public void refresh() {
		table.getModel().removeTableModelListener(this);
		this.aggiorna();
		table.getModel().addTableModelListener(this);
	}

	/**
	 * Matches are case-insensitive substrings of either the name or the channel. For example,
	 * "tem" keeps a row named "Temperatura" and one whose channel is "TEMP1". The model is then
	 * refilled with the matches in their original order.
	 */
	public void eseguiRicerca(String testo) {
		System.out.println("eseguo ricerca");
		table.getModel().removeTableModelListener(this);
		elencoRigheSelezionate.clear();
		for (int i = 0; i < elencoRighe.size(); i++) {
			if (elencoRighe.get(i).getNome().toLowerCase().contains(testo.toLowerCase())
					|| elencoRighe.get(i).getCanale().toLowerCase().contains(testo.toLowerCase())) {
				elencoRigheSelezionate.add(elencoRighe.get(i));
			}
		}
		model.rimuoviTutto();
		for (int i = 0; i < elencoRigheSelezionate.size(); i++) {
			model.addRow(elencoRigheSelezionate.get(i));
		}
		this.refresh();
		table.getModel().addTableModelListener(this);
	}

	/**
	 * Puts every row from elencoRighe back into the model, which undoes any search.
	 */
	public void ricaricaTutto() {
		table.getModel().removeTableModelListener(this);
		model.rimuoviTutto();
		for (int i = 0; i < elencoRighe.size(); i++) {
			model.addRow(elencoRighe.get(i));
		}
		this.refresh();
		table.getModel().addTableModelListener(this);
	}

	/**
	 * A disabled table takes no edits, and tableChanged also returns early for it.
	 */
	public void setEditable(boolean editable) {
		table.setEnabled(editable);
	}

	/**
	 * Holds the rows the table shows. addRow and rimuoviTutto fire no events, so callers must
	 * redraw through refresh.
	 */
	public class MyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		Vector<String> columnNames = new Vector<String>();

		public MyTableModel() {
			columnNames.add("");
			columnNames.add("A");
			columnNames.add("V");
			columnNames.add("I");
			columnNames.add("C");
			columnNames.add(Language.string("Nome"));
		}

		private Vector<TableRowChannels> datiInfo = new Vector<TableRowChannels>();

		public int getColumnCount() {
			return columnNames.size();
		}

		public int getRowCount() {
			return datiInfo.size();
		}

		public String getColumnName(int col) {
			return columnNames.get(col);
		}

		public Object getValueAt(int row, int col) {
			// Each cell is read through TableRowChannels.getCampo with the column index as the
			// field number.
			return datiInfo.get(row).getCampo(col);
		}

		/*
		 * JTable uses this method to determine the default renderer/ editor for each
		 * column, so that boolean columns show a check box and color columns a swatch.
		 */
		public Class<? extends Object> getColumnClass(int c) {
			// The class comes from row 0's value, so every row must hold the same value type in a
			// given column.
			return getValueAt(0, c).getClass();
		}

		/*
		 * Don't need to implement this method unless your table's editable.
		 */
		public boolean isCellEditable(int row, int col) {
			// Column 1 is locked for a row whose getMostra is false. Columns 0 to 4 are otherwise
			// editable, and the name column never is.
			if (col == 1) {
				if (datiInfo.get(row).getMostra() == false)
					return false;
			}
			if (col < 5)
				return true;
			else
				return false;
		}

		/*
		 * Don't need to implement this method unless your table's data can change.
		 */
		public void setValueAt(Object value, int row, int col) {
			// Column 1 accepts true only if that row's chart field has fewer than 4 axes; false is
			// always stored.
			switch (col) {
			case 1:
				if ((boolean) value == true) {
					if (DanasDataStructure.getInstance().getMainFrame().getContenitoreGrafico().getGraficoCampo(datiInfo.get(row).getNumeroRiga())
							.getNumeroAssi() < 4) {
						datiInfo.get(row).setCampo(true, col);
					}
				}
				if ((boolean) value == false)
					datiInfo.get(row).setCampo(false, col);
				fireTableCellUpdated(row, col);
				break;
			case 2:
				// Ticking column 2 also ticks column 1 when the chart field has fewer than 4 axes,
				// and always ticks column 3; unticking it clears both. Example: with 4 axes,
				// ticking column 2 leaves column 1 as it was and sets columns 2 and 3 to true.
				if ((boolean) value == true) {
					if (DanasDataStructure.getInstance().getMainFrame().getContenitoreGrafico().getGraficoCampo(datiInfo.get(row).getNumeroRiga())
							.getNumeroAssi() < 4) {
						datiInfo.get(row).setCampo(true, col - 1);
					}
				}
				if ((boolean) value == false) {
					datiInfo.get(row).setCampo(false, col - 1);
					datiInfo.get(row).setCampo(false, col + 1);
				} else
					datiInfo.get(row).setCampo(true, col + 1);
				datiInfo.get(row).setCampo(value, col);
				fireTableCellUpdated(row, col);
				// Each of the three updates reaches tableChanged as its own event, so the chart
				// sees the change to column 1 as well.
				fireTableCellUpdated(row, col - 1);
				fireTableCellUpdated(row, col + 1);
				break;

			default:
				// The icon (column 0), column 3 and the colour (column 4) are stored as given.
				datiInfo.get(row).setCampo(value, col);
				fireTableCellUpdated(row, col);
				break;
			}
		}

		public void addRow(TableRowChannels riga) {
			datiInfo.add(riga);
		}

		public TableRowChannels getRow(int indice) {
			return datiInfo.get(indice);
		}

		public void rimuoviTutto() {
			datiInfo.clear();
		}

	}

	/** Crea e mostra l'applicazione. */
	public static void main(String[] args) {
		try { // Set cross-platform Java L&F (also called "Metal")
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		} catch (UnsupportedLookAndFeelException e) {
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}

		ChannelsDialog i = new ChannelsDialog(null);
		i.setVisible(true);
	}

	@Override
	public void windowActivated(WindowEvent arg0) {
	}

	@Override
	public void windowClosed(WindowEvent arg0) {
	}

	@Override
	public void windowClosing(WindowEvent arg0) {
		this.dispose();
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {
	}

	@Override
	public void windowIconified(WindowEvent arg0) {
	}

	@Override
	public void windowOpened(WindowEvent arg0) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// An empty box restores all rows, and three or more characters run a search. With one or
		// two characters the table stays as it was, so typing "t" then "e" changes nothing until
		// "tem".
		if (ricercaTF.getText().length() == 0) {
			this.ricaricaTutto();
		}
		if (ricercaTF.getText().length() >= 3) {
			this.eseguiRicerca(ricercaTF.getText());
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		int col = e.getColumn();
		int row = e.getFirstRow();

		// questo e' utile quando le colonne vengono rimosse quando il grafico cambia
		if (row >= table.getModel().getRowCount())
			return;

		// mi calcolo il numero riga perche potrebbe essere stata applicata una
		// ricerca
		// cosi recupero la riga corretta
		int rigaGrafico = getRiga(row).getNumeroRiga();

		// This check comes after the row lookup, so a disabled table still reads the row but sends
		// nothing to the chart.
		if (table.isEnabled() == false)
			return;
		switch (col) {
		case 0:
			ImageIcon im = (ImageIcon) table.getValueAt(row, col);
			if (im.equals(iconaUp)) {
				// true means the up arrow was chosen; any other icon sends false.
				padre.getContenitoreGrafico().aggiornaIconaTabella(rigaGrafico, col, true);
			} else
				padre.getContenitoreGrafico().aggiornaIconaTabella(rigaGrafico, col, false);
			break;

		case 1:
		case 3:
			boolean val = (boolean) table.getValueAt(row, col);
			padre.getContenitoreGrafico().aggiornaValoreTabella(rigaGrafico, col, val);
			break;
		case 2:
			// Column 2's value is sent for both chart columns 2 and 3, matching the way setValueAt
			// keeps column 3 in step with column 2.
			val = (boolean) table.getValueAt(row, col);
			padre.getContenitoreGrafico().aggiornaValoreTabella(rigaGrafico, col, val);
			val = (boolean) table.getValueAt(row, col);
			padre.getContenitoreGrafico().aggiornaValoreTabella(rigaGrafico, col + 1, val);
			break;
		case 4:
			Color colore = (Color) table.getValueAt(row, col);
			// The colour is sent with column index 6, that is col + 2, not 4.
			padre.getContenitoreGrafico().aggiornaColoreTabella(rigaGrafico, col + 2, colore);
			break;
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Unlike key release, the button searches for any non-empty text, even a single character.
		if (e.getSource().equals(searchB)) {
			if (ricercaTF.getText().length() == 0) {
				this.ricaricaTutto();
			} else
				this.eseguiRicerca(ricercaTF.getText());
		}

	}

}
