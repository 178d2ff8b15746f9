package main;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Assumptions;

/**
 * Serveur intégré de PHP (php -S) lancé par un test sur un port libre, pour les stand-ins de stubs/ ; le test est ignoré
 * quand php manque.
 */
class ServeurPhp implements AutoCloseable {

	static final Path STUBS = Paths.get("stubs").toAbsolutePath();

	final Process process;
	final String url;

	/** php -S 127.0.0.1:&lt;port&gt; suivi des arguments donnés (dossier -t, routeur), avec ces variables d'environnement. */
	ServeurPhp(Map<String, String> environnement, String... arguments) throws Exception {
		Assumptions.assumeTrue(phpPresent(), "php absent : stand-in non testé");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		List<String> commande = new ArrayList<String>(Arrays.asList("php", "-S", "127.0.0.1:" + port));
		commande.addAll(Arrays.asList(arguments));
		ProcessBuilder pb = new ProcessBuilder(commande).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		pb.environment().putAll(environnement);
		process = pb.start();
		url = "http://127.0.0.1:" + port;
		for (int i = 0;; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				if (i > 200) throw e;
				Thread.sleep(50);
			}
		}
	}

	static boolean phpPresent() {
		try {
			return new ProcessBuilder("php", "-v").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void close() {
		process.destroy();
	}
}
