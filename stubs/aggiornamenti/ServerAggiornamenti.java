package aggiornamenti;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the update server of the program's web site, which the update check
 * (i2m.DataStructure.danasUtils.Internet) asks for the newest published version. It serves, at any
 * path, the text file named on its command line (line 1 the version, such as 250; line 2 optional,
 * where to get it), read again at each request, on 127.0.0.1 and the given port (0: a free one), and
 * prints its address.
 * <p>
 * java stubs/aggiornamenti/ServerAggiornamenti.java FILE [PORT]
 */
public class ServerAggiornamenti {

	private final HttpServer server;

	public ServerAggiornamenti(Path file, int porta) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		server.createContext("/", scambio -> {
			byte[] testo = Files.readAllBytes(file);
			scambio.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			scambio.sendResponseHeaders(200, testo.length);
			try (OutputStream os = scambio.getResponseBody()) {
				os.write(testo);
			}
		});
		server.start();
	}

	/** The address to give the program with -Ddanas.aggiornamenti=... */
	public String getIndirizzo() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void ferma() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("uso: ServerAggiornamenti FILE [PORTA]");
			System.exit(2);
		}
		ServerAggiornamenti s = new ServerAggiornamenti(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println(s.getIndirizzo());
	}
}
