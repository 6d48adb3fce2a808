/*
 * Shows a modal dialog for choosing the serial port. The combo lists the names passed in and
 * starts on the stored preference, if one exists. OK writes the trimmed editor text back as the
 * preference, while Annulla and the window's close box leave it unchanged.
 */
package i2m.onLine;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * Finestra di scelta della porta seriale tra quelle date. L'elenco è modificabile, così si può
 * scrivere il percorso di una porta che non compare; OK la salva nelle preferenze (portaCom),
 * Annulla lascia quella di prima.
 */
public class COMDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private MainFrame padre;
	private String[] porte;
	private JComboBox<String> porteCB;
	private JButton okB;
	private JButton annullaB;

	public COMDialog(MainFrame padre, String[] porte) {
		super(padre, Language.string("Scelta COM"), true);
		this.padre = padre;
		this.porte = porte;
		// Closing the window disposes it without touching the preference, the same as Annulla.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		porteCB = new JComboBox<String>(porte);
		porteCB.setEditable(true);
		// The combo takes its width from this sample text rather than from the entries, so a long
		// by-id path still fits.
		porteCB.setPrototypeDisplayValue("/dev/serial/by-id/usb-0000-00");
		// The combo is editable, so it shows the stored port even when that port is not among the
		// given names.
		if (DanasPreferences.getPrefCom() != null)
			porteCB.setSelectedItem(DanasPreferences.getPrefCom());
		JLabel porteL = new JLabel(Language.string("Porta seriale : "));
		porteL.setLabelFor(porteCB);

		JPanel pannelloPorte = new JPanel();
		pannelloPorte.add(porteL);
		pannelloPorte.add(porteCB);
		pannelloPorte.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		pannelloPrincipale.add(pannelloPorte, BorderLayout.CENTER);

		okB = new JButton(Language.string("OK"));
		okB.addActionListener(this);
		annullaB = new JButton(Language.string("Annulla"));
		annullaB.addActionListener(this);

		JPanel pannelloBottoni = new JPanel();
		pannelloBottoni.add(okB);
		pannelloBottoni.add(annullaB);
		pannelloBottoni.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pannelloPrincipale.add(pannelloBottoni, BorderLayout.SOUTH);

		// Enter anywhere in the dialog acts as OK.
		getRootPane().setDefaultButton(okB);
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(okB)) {
			// prende anche un percorso scritto e non ancora confermato con Invio
			Object scelta = porteCB.getEditor().getItem();
			// Blank or whitespace-only text keeps the old preference, yet the dialog still closes
			// below.
			if (scelta != null && scelta.toString().trim().length() > 0)
				DanasPreferences.setPrefCom(scelta.toString().trim());
			dispose();
		}
		if (e.getSource().equals(annullaB))
			dispose();
	}
}
