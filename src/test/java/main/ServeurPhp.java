package main;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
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
		// Without php the test is skipped, not failed.
		Assumptions.assumeTrue(phpPresent(), "php absent : stand-in non testé");
		int port;
		// A free port is borrowed from a socket and released before php binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		List<String> commande = new ArrayList<String>(Arrays.asList("php", "-S", "127.0.0.1:" + port));
		commande.addAll(Arrays.asList(arguments));
		// Output is discarded so php never blocks on a full pipe.
		ProcessBuilder pb = new ProcessBuilder(commande).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		pb.environment().putAll(environnement);
		process = pb.start();
		url = "http://127.0.0.1:" + port;
		// Retries every 50 ms, about 10 s in all, until php accepts connections.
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

	/** Requête SQL (valeurs en paramètres ?) sur la base module.sqlite du dossier donné, par php ; une ligne par résultat, champs séparés par |. */
	static String base(Path dossier, String sql, String... parametres) throws Exception {
		// In the php script, argv[1] is the database path, argv[2] the SQL and the rest its
		// parameters.
		List<String> commande = new ArrayList<String>(Arrays.asList("php", "-r", "$q = (new PDO('sqlite:' . $argv[1]))->prepare($argv[2]); $q->execute(array_slice($argv, 3));"
				+ " foreach ($q->fetchAll(PDO::FETCH_NUM) as $l) echo implode('|', $l), \"\\n\";", dossier.resolve("module.sqlite").toString(), sql));
		commande.addAll(Arrays.asList(parametres));
		Process p = new ProcessBuilder(commande).redirectErrorStream(true).start();
		String resultat = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		// trim drops the final newline. No rows gives an empty string.
		return resultat.trim();
	}

	@Override
	public void close() {
		process.destroy();
	}
}
