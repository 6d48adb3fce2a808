package i2m.export;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Finestra "Esporta": elenca i moduli di esportazione, mostra le opzioni di quello scelto e lo
 * esegue sulle sessioni selezionate. I moduli aprono da sé la scelta del file e i messaggi, con
 * getDialog come padre, e riportano l'avanzamento con initProgress, setProgress e closeProgress.
 */
public class DanasExportDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;
	private DanasExportModule[] moduli = { new CSVExport(), new Export2D() };
	private JComboBox<String> sceltaModulo;
	private JPanel pannelloModuli;
	private JLabel descrizione;
	/** The data_mode passed to the module: 0 whole sessions, 1 selected laps. */
	private JComboBox<String> sceltaDati;
	private JProgressBar progresso;
	private JButton esportaB;
	private JButton chiudiB;

	public DanasExportDialog(MainFrame padre) {
		super(padre, Language.string("Esporta"), true);
		this.padre = padre;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		sceltaModulo = new JComboBox<String>();
		pannelloModuli = new JPanel(new CardLayout());
		// The card of module i is named i, so the combo index picks it.
		for (int i = 0; i < moduli.length; i++) {
			sceltaModulo.addItem(moduli[i].getName());
			pannelloModuli.add(moduli[i].getPanel(), String.valueOf(i));
		}
		sceltaModulo.addActionListener(this);

		sceltaDati = new JComboBox<String>();
		sceltaDati.addItem(Language.string("Sessioni intere"));
		sceltaDati.addItem(Language.string("Giri selezionati"));

		descrizione = new JLabel();
		descrizione.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JPanel pannelloCentrale = new JPanel(new BorderLayout());
		pannelloCentrale.add(pannelloModuli, BorderLayout.CENTER);
		pannelloCentrale.add(descrizione, BorderLayout.SOUTH);

		progresso = new JProgressBar();
		esportaB = new JButton(Language.string("Esporta"));
		esportaB.addActionListener(this);
		chiudiB = new JButton(Language.string("Chiudi"));
		chiudiB.addActionListener(this);
		JPanel pannelloBottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pannelloBottoni.add(esportaB);
		pannelloBottoni.add(chiudiB);
		JPanel pannelloSud = new JPanel(new BorderLayout());
		pannelloSud.add(progresso, BorderLayout.CENTER);
		pannelloSud.add(pannelloBottoni, BorderLayout.SOUTH);

		JPanel contenuto = new JPanel(new BorderLayout());
		contenuto.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JPanel pannelloScelte = new JPanel(new GridLayout(1, 2));
		pannelloScelte.add(sceltaModulo);
		pannelloScelte.add(sceltaDati);
		contenuto.add(pannelloScelte, BorderLayout.NORTH);
		// The options of a module may be taller than the screen: they scroll.
		contenuto.add(new JScrollPane(pannelloCentrale), BorderLayout.CENTER);
		contenuto.add(pannelloSud, BorderLayout.SOUTH);
		setContentPane(contenuto);

		mostraModulo();
		pack();
		Rectangle schermo = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		if (getHeight() > schermo.height)
			setSize(getWidth() + 20, schermo.height);
	}

	private void mostraModulo() {
		int i = sceltaModulo.getSelectedIndex();
		((CardLayout) pannelloModuli.getLayout()).show(pannelloModuli, String.valueOf(i));
		DanasExportModule modulo = moduli[i];
		descrizione.setText("<html>" + modulo.getDescription() + "<br>" + modulo.getAuthor() + " - v. "
				+ modulo.getVersion() + "</html>");
	}

	/**
	 * Runs the chosen module on a separate thread, so the progress bar repaints while it works.
	 * The module exports the selected sessions whole (data_mode 0) or their selected laps (1).
	 */
	private void esporta() {
		final DanasExportModule modulo = moduli[sceltaModulo.getSelectedIndex()];
		final int modoDati = sceltaDati.getSelectedIndex();
		esportaB.setEnabled(false);
		chiudiB.setEnabled(false);
		sceltaModulo.setEnabled(false);
		sceltaDati.setEnabled(false);
		new Thread() {
			public void run() {
				final int esito = modulo.export(DanasExportDialog.this, modoDati, true);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						esportaB.setEnabled(true);
						chiudiB.setEnabled(true);
						sceltaModulo.setEnabled(true);
						sceltaDati.setEnabled(true);
						if (esito == 0) {
							dispose();
						}
					}
				});
			}
		}.start();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == sceltaModulo) {
			mostraModulo();
		}
		else if (e.getSource() == esportaB) {
			esporta();
		}
		else if (e.getSource() == chiudiB) {
			dispose();
		}
	}

	/**
	 * Il componente padre delle finestre aperte dai moduli.
	 */
	public Component getDialog() {
		return this;
	}

	public void initProgress(final int massimo) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progresso.setMaximum(massimo);
				progresso.setValue(0);
			}
		});
	}

	public void setProgress(final int valore) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progresso.setValue(valore);
			}
		});
	}

	public void closeProgress() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progresso.setValue(0);
			}
		});
	}
}
