package i2m;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The stream that System.out and System.err are sent to when the log is on: what is printed goes
 * to the log file, and also to the console that was there before when console is true.
 */
public class FilteredStream extends FilterOutputStream {

	private String nomeFile;
	private OutputStream file;
	private PrintStream consoleOriginale;
	private boolean console;

	public FilteredStream(OutputStream aStream, String nomeFile, boolean console) {
		super(aStream);
		this.console = console;
		this.nomeFile = nomeFile;
		consoleOriginale = System.out;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The file is opened at the first write, so it is left as it was while nothing is logged.
		if (file == null)
			file = new FileOutputStream(nomeFile);
		file.write(b, off, len);
		file.flush();
		if (console)
			consoleOriginale.write(b, off, len);
	}
}
