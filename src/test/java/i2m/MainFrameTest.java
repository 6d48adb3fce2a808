package i2m;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;

class MainFrameTest {

	@Test
	void mainApreLaFinestraConISuoiMenu() throws Exception {
		MainFrame mf = Programma.avvia();
		List<String> menu = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar barra = mf.getJMenuBar();
			for (int i = 0; i < barra.getMenuCount(); i++)
				menu.add(barra.getMenu(i).getText());
		});
		assertEquals("Data ANAlisys Software 2.49.2", mf.getTitle());
		assertEquals(List.of("File", "Online", "Mappa", "Grafico", "Opzioni", "Settaggi", "Video", "Allarmi", "Modi",
				"Funzioni", "Visualizza"), menu);
		Programma.apri(mf, Programma.CAMPIONE);
		assertEquals(2, DanasDataStructure.getInstance().getNSessions());
	}
}
