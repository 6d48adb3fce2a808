package i2m.onLine;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

/**
 * For the tests: a serial line made by socat in a temporary folder, the program's end at porta(),
 * the logger stand-in (stubs/registratore) on the other end serving a session file and TPMS readings.
 */
public class Linea implements AutoCloseable {

	private final File cartella;
	private Process socat;
	private Process registratore;

	/** sessioni null: nobody answers on the other end. */
	public Linea(File sessioni, String letturaTpms) throws Exception {
		cartella = Files.createTempDirectory("linea").toFile();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + cartella + "/A",
				"pty,raw,echo=0,link=" + cartella + "/B").inheritIO().start();
		for (int i = 0; i < 100 && !(new File(cartella, "A").exists() && new File(cartella, "B").exists()); i++)
			Thread.sleep(50);
		if (sessioni == null)
			return;
		File tpms = new File(cartella, "tpms.txt");
		Files.writeString(tpms.toPath(), letturaTpms + "\n");
		registratore = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "registratore.Registratore", cartella + "/B",
				sessioni.getAbsolutePath(), tpms.getPath()).inheritIO().start();
		Thread.sleep(300);
	}

	public String porta() {
		return new File(cartella, "A").getPath();
	}

	public File cartella() {
		return cartella;
	}

	/** Stops the logger: the stand-in and the line. */
	public void ferma() throws Exception {
		for (Process p : new Process[] { registratore, socat })
			if (p != null) {
				p.destroy();
				p.waitFor();
			}
	}

	@Override
	public void close() throws Exception {
		ferma();
		Files.walk(cartella.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile)
				.forEach(File::delete);
	}
}
