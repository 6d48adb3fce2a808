package i2m.onLine;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Finestra di configurazione dei circuiti della Chrome, che li legge dalla sua scheda. L'elenco
 * (vedi CircuitDialog) sta in un file di testo "*.cir": una riga per circuito,
 * "$CIR,nome,lat,lon,verso[,lat,lon,verso]...", prima il traguardo, poi gli split, latitudine e
 * longitudine in gradi per 600000, verso in gradi (-1 non dato).
 */
public class ChromeCircuitDialog extends CircuitDialog {
	private static final long serialVersionUID = 1L;
	private static final String CARTELLA = "circuitiChrome";

	public ChromeCircuitDialog(MainFrame padre) {
		super(padre, Language.string("Circuiti Chrome"), false);
		bottone("Apri...");
		bottone("Salva...");
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		String comando = e.getActionCommand();
		if (!comando.equals("Apri...") && !comando.equals("Salva...")) {
			super.actionPerformed(e);
			return;
		}
		boolean salva = comando.equals("Salva...");
		JFileChooser fc = new JFileChooser(DanasPreferences.getPrefDirectory(CARTELLA));
		fc.setFileFilter(new FileNameExtensionFilter(Language.string("Circuiti Chrome"), "cir"));
		if ((salva ? fc.showSaveDialog(this) : fc.showOpenDialog(this)) != JFileChooser.APPROVE_OPTION)
			return;
		DanasPreferences.setPrefDirectory(CARTELLA, fc.getCurrentDirectory().getPath());
		File f = fc.getSelectedFile();
		try {
			if (salva) {
				if (!f.getName().toLowerCase().endsWith(".cir"))
					f = new File(f.getPath() + ".cir");
				PrintWriter out = new PrintWriter(f);
				for (String c : circuiti)
					out.println(c);
				out.close();
			} else {
				circuiti.clear();
				for (String r : Files.readAllLines(f.toPath()))
					if (r.startsWith("$CIR,"))
						circuiti.add(r.trim());
				aggiornaTabella();
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, Language.string(salva ? "Impossibile scrivere il file"
					: "Impossibile leggere il file"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
