package i2m.traguardi;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.mappa.Mappa2D;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog that chooses a circuit and loads its finish line and splits into the map
 * (Mappa ▸ Carica traguardi...); it also finds the circuit at a position.
 */
public class SceltaCircuitoDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Farthest a finish line may lie from the position for trovaCircuito, in metres. */
	private static final double RAGGIO_RICERCA = 2000;

	private MainFrame padre;
	private Mappa2D mappa;
	private JList<Circuit> elenco = new JList<Circuit>();
	private JLabel cartellaL = new JLabel();

	public SceltaCircuitoDialog(MainFrame padre, Mappa2D mappa) {
		super(padre, Language.string("Carica traguardi"), true);
		this.padre = padre;
		this.mappa = mappa;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JButton cartellaB = new JButton(Language.string("Cartella..."));
		cartellaB.addActionListener(e -> {
			JFileChooser fc = new JFileChooser(Circuit.cartellaCaricamento());
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (fc.showDialog(this, Language.string("Seleziona")) == JFileChooser.APPROVE_OPTION) {
				DanasPreferences.setPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_IN, fc.getSelectedFile().getPath());
				leggiLibreria();
			}
		});
		JPanel alto = new JPanel(new BorderLayout(4, 4));
		alto.add(cartellaL, BorderLayout.CENTER);
		alto.add(cartellaB, BorderLayout.EAST);

		JButton caricaB = new JButton(Language.string("Carica"));
		caricaB.addActionListener(e -> {
			if (elenco.getSelectedValue() != null) {
				carica(elenco.getSelectedValue());
				dispose();
			}
		});
		JButton annullaB = new JButton(Language.string("Annulla"));
		annullaB.addActionListener(e -> dispose());
		JPanel bottoni = new JPanel();
		bottoni.add(caricaB);
		bottoni.add(annullaB);

		JPanel principale = new JPanel(new BorderLayout(4, 4));
		principale.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		principale.add(alto, BorderLayout.NORTH);
		principale.add(new JScrollPane(elenco), BorderLayout.CENTER);
		principale.add(bottoni, BorderLayout.SOUTH);
		setContentPane(principale);
		leggiLibreria();
		setSize(400, 350);
	}

	private void leggiLibreria() {
		File cartella = Circuit.cartellaCaricamento();
		cartellaL.setText(cartella == null ? Language.string("Nessuna cartella") : cartella.getPath());
		elenco.setListData(Circuit.libreria(cartella));
	}

	/** Puts the circuit's finish line and splits on the map, which recalculates the laps. */
	public void carica(Circuit c) {
		mappa.importaTraguardi(c);
		DanasDataStructure.getInstance().setCircuitName(c.getNome());
	}

	/**
	 * The circuit of the library whose finish line lies nearest the given raw position, within
	 * RAGGIO_RICERCA; null when there is none.
	 */
	public static Circuit trovaCircuito(double lat, double lon) {
		Circuit trovato = null;
		double minima = RAGGIO_RICERCA;
		for (Circuit c : Circuit.libreria(Circuit.cartellaCaricamento())) {
			double[] t = c.getTraguardo();
			double d = Mappa2D.distanzaGeograficaDouble(Mappa2D.convertiX(lon, lat), lat, Mappa2D.convertiX(t[1], t[0]), t[0]);
			if (d <= minima) {
				minima = d;
				trovato = c;
			}
		}
		return trovato;
	}
}
