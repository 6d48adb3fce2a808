package i2m;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MainFrameTest {

	@Test
	void mainApreLaFinestraConISuoiMenu() throws Exception {
		MainFrame.main(new String[0]);
		MainFrame finestra = null;
		for (int i = 0; i < 300 && finestra == null; i++) {
			for (Frame f : Frame.getFrames())
				if (f instanceof MainFrame && f.isShowing())
					finestra = (MainFrame) f;
			Thread.sleep(100);
		}
		assertNotNull(finestra);
		List<String> menu = new ArrayList<String>();
		MainFrame mf = finestra;
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar barra = mf.getJMenuBar();
			for (int i = 0; i < barra.getMenuCount(); i++)
				menu.add(barra.getMenu(i).getText());
		});
		assertEquals("Data ANAlisys Software 2.49.2", finestra.getTitle());
		assertEquals(List.of("File", "Online", "Mappa", "Grafico", "Opzioni", "Settaggi", "Video", "Allarmi", "Modi",
				"Funzioni", "Visualizza"), menu);
	}
}
