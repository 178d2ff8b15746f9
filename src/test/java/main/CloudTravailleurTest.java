/*
 * Integration test that runs the cloud worker as a separate JVM against a fresh PostgreSQL
 * database and a local PHP service server. This JVM drives it through GestionnaireCloud's static
 * methods, inserting actions and polling until they close. demarrer rebuilds the database from the
 * stubs schema, sets system properties, starts a local site whose pages each link to the next one,
 * and launches the worker with matching options. arreter stops all of these and reconnects the
 * client side. The tests share the worker, site and database, so each one uses its own account
 * code and unique id. The class is skipped without a display or without PostgreSQL.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.simple.JSONValue;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Serveur Cloud lancé comme l'utilisateur le lance (cloud_255562, autre processus, base PostgreSQL de stubs/cloud et
 * stand-in PHP des services) et suivi par l'API statique du poste client. Base : PGHOST / PGPORT (127.0.0.1:5432).
 */
class CloudTravailleurTest {

	/**
	 * Static, so one temp folder serves as the worker's home for every test.
	 */
	@TempDir
	static Path dossier;
	static ServeurPhp php;
	static HttpServer site;
	static String urlSite;
	static Process travailleur;
	/**
	 * Counts slow pages whose response was sent; the no-credit test needs it to stay at 0.
	 */
	static final AtomicInteger pagesLentesServies = new AtomicInteger();

	@BeforeAll
	static void demarrer() throws Exception {
		// Skipped on headless hosts, since the worker is started without the headless option.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "pas d'affichage pour le serveur Cloud");
		String hote = System.getenv().getOrDefault("PGHOST", "127.0.0.1"), port = System.getenv().getOrDefault("PGPORT", "5432");
		String base = "jdbc:postgresql://" + hote + ":" + port + "/", mdp = System.getenv().getOrDefault("PGPASSWORD", "postgres");
		try (Connection c = DriverManager.getConnection(base + "postgres", "postgres", mdp)) {
			// FORCE drops the database even when sessions from an earlier run are still open.
			c.createStatement().execute("DROP DATABASE IF EXISTS cloud_test WITH (FORCE)");
			c.createStatement().execute("CREATE DATABASE cloud_test");
		} catch (SQLException e) {
			Assumptions.assumeTrue(false, "PostgreSQL absent : " + e);
		}
		try (Connection c = DriverManager.getConnection(base + "cloud_test", "postgres", mdp)) {
			// The whole schema file is run as a single statement string.
			c.createStatement().execute(new String(Files.readAllBytes(ServeurPhp.STUBS.resolve("cloud/schema.sql")), StandardCharsets.UTF_8));
		}
		// Set for this JVM and cleared in arreter; the worker receives the same values as -D
		// options.
		System.setProperty("cloud.bdd", base + "cloud_test");
		System.setProperty("cloud.bdd.mdp", mdp);
		Map<String, String> env = new HashMap<String, String>();
		env.put("PGHOST", hote);
		env.put("PGPORT", port);
		env.put("PGDATABASE", "cloud_test");
		env.put("PGPASSWORD", mdp);
		// The PHP server reaches the database through the standard PG environment variables and
		// serves the vendor stubs folder.
		php = new ServeurPhp(env, "-t", ServeurPhp.STUBS.resolve("vendor").toString());
		// Site local : /p/N et /lent/N (réponse après 20 s) mènent à la page N+1
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", echange -> {
			String chemin = echange.getRequestURI().getPath();
			// Only /p/N and /lent/N are pages; every other path gets 404.
			boolean page = chemin.matches("/(p|lent)/[0-9]+");
			// Each page links to the same prefix with N+1, e.g. /p/3 links to /p/4, so the crawl
			// never runs out of links.
			byte[] corps = !page ? new byte[0] : ("<html><body><a href=\"" + chemin.replaceAll("[0-9]+$", "")
					+ (Integer.parseInt(chemin.replaceAll(".*/", "")) + 1) + "\">suite</a></body></html>").getBytes(StandardCharsets.UTF_8);
			try {
				// Slow pages answer after 20 seconds, all others after 300 ms.
				Thread.sleep(chemin.startsWith("/lent/") ? 20_000 : 300);
			} catch (InterruptedException e) {
				// An interrupted handler returns without sending a response.
				return;
			}
			echange.sendResponseHeaders(page ? 200 : 404, page ? corps.length : -1);
			echange.getResponseBody().write(corps);
			echange.close();
			// Counted only after the response has been sent and closed.
			if (chemin.startsWith("/lent/")) pagesLentesServies.incrementAndGet();
		});
		// A cached pool lets 20-second responses run without holding up other requests.
		site.setExecutor(Executors.newCachedThreadPool());
		site.start();
		urlSite = "http://127.0.0.1:" + site.getAddress().getPort();
		// The worker gets -Dcloud.serveur=7, the server id later asserted on the crawling.
		// services.url sends its service calls to the PHP server.
		travailleur = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.home=" + dossier,
				"-Duser.language=fr", "-Dcloud.bdd=" + base + "cloud_test", "-Dcloud.bdd.mdp=" + mdp, "-Dcloud.serveur=7", "-Dservices.url=" + php.url,
				"-cp", System.getProperty("java.class.path"), "main.MegaImporter", "cloud_255562")
				.redirectErrorStream(true).redirectOutput(dossier.resolve("travailleur.txt").toFile()).start();
	}

	@AfterAll
	static void arreter() throws Exception {
		if (travailleur != null) {
			// Asks the worker to stop, then kills it if it is still running after 10 seconds.
			travailleur.destroy();
			if (!travailleur.waitFor(10, TimeUnit.SECONDS)) travailleur.destroyForcibly().waitFor();
		}
		if (site != null) site.stop(0);
		if (php != null) php.close();
		GestionnaireCloud.bddReconnect();
		// The properties set in demarrer are removed so tests that run later do not see them.
		System.clearProperty("cloud.bdd");
		System.clearProperty("cloud.bdd.mdp");
	}

	/** Sans crédit, le serveur prend le lancement mais le contrôle des crédits arrête le crawling avant sa première page. */
	@Test
	void crawlingArreteFauteDeCredit() throws Exception {
		// With a credit of 0, lancement adds no credit row. Any slow page served would raise the
		// counter, which must stay 0.
		int idAction = lancement("4100", 0, "/lent/1", 41);
		// The launch action itself closes without an error, even though the crawl is stopped
		// afterwards.
		assertNull(cloture(idAction).erreur);
		CloudCrawling crawling = GestionnaireCloud.getDernierByIdAction(idAction);
		// Waits until the crawl has an end date.
		attendre(() -> GestionnaireCloud.getCrawleurById(crawling.idCrawlingUnique, false).dateFin != null);
		assertEquals(0, pagesLentesServies.get());
		// The log folder name is read from the crawling row and resolved under the worker's home.
		Path log = dossier.resolve("Grimport Crawler/analysis logs/"
				+ GestionnaireCloud.getValue("SELECT dossier_logs FROM crawling WHERE id_unique_crawling=?", crawling.idCrawlingUnique) + "/LOG GRIMPORT.txt");
		attendre(() -> Files.exists(log) && new String(Files.readAllBytes(log), StandardCharsets.UTF_8).contains("insuffisance de crédits"));
	}

	/**
	 * Avec le crédit que le test ajoute : le serveur prend le lancement et crawle le site ; le poste client liste le crawling,
	 * en recopie la console, en obtient le rapport (aussi après un filtrage des liens) et l'arrête deux fois (la fin reste celle du premier arrêt).
	 */
	@Test
	void crawlingLanceRecopieRapporteEtArrete() throws Exception {
		// Adds 20 credits and crawls the fast /p/ pages.
		int idAction = lancement("4200", 20, "/p/1", 42);
		assertNull(cloture(idAction).erreur);
		CloudCrawling crawling = GestionnaireCloud.getDernierByIdAction(idAction);
		// 7 is the -Dcloud.serveur value given to the worker.
		assertEquals(7, crawling.idServeur);
		// The list for unique id 42 must start with this crawl.
		assertEquals(crawling.idCrawlingUnique, GestionnaireCloud.getListeCrawlings(42).get(0).idCrawlingUnique);

		// Index 0 is the action id polled below; index 1 is the value passed to
		// lireSynchroConsole.
		Integer[] synchro = GestionnaireCloud.creerActionSynchroConsole(crawling.idCrawlingUnique, crawling.idServeur);
		CloudAction actionSynchro = cloture(synchro[0]);
		assertNull(actionSynchro.erreur);
		// Polls the copied console until it shows a crawled page URL.
		attendre(() -> GestionnaireCloud.lireSynchroConsole(actionSynchro, synchro[1].toString(), 0).toString().contains(urlSite + "/p/"));

		// le rapport demandé, puis celui de la file après un filtrage des liens à visiter
		for (Integer idRapport : new Integer[] {GestionnaireCloud.demanderRapport(crawling.idCrawlingUnique, crawling.idServeur),
				GestionnaireCloud.demanderFiltrageUrls(crawling.idCrawlingUnique, "/p/9999", 1, crawling.idServeur)}) {
			// Each closed report action carries its URL. Only the file name after the last slash
			// is looked for in the worker's cloud reports folder.
			String url = cloture(idRapport).parametres.get("url_rapport").toString();
			assertTrue(Files.isRegularFile(dossier.resolve("Grimport Crawler/rapports cloud/" + url.substring(url.lastIndexOf('/') + 1))));
		}

		assertNull(cloture(GestionnaireCloud.demanderArretCrawler(crawling.idCrawlingUnique, crawling.idServeur, "Site de test")).erreur);
		// The end date is set by the first stop.
		Long fin = GestionnaireCloud.getCrawleurById(crawling.idCrawlingUnique, false).dateFin;
		assertTrue(fin > 0);
		assertNull(cloture(GestionnaireCloud.demanderArretCrawler(crawling.idCrawlingUnique, crawling.idServeur, "Site de test")).erreur);
		// A second stop must leave the end date unchanged.
		assertEquals(fin, GestionnaireCloud.getCrawleurById(crawling.idCrawlingUnique, false).dateFin);
	}

	/** Demande de lancement d'un script du site local (LOCAL), au nom d'un compte neuf crédité par le test. */
	static int lancement(String code, double credit, String chemin, int idUnique) {
		// Each call creates a new account with the given code and uses its generated id.
		Integer compte = (Integer) GestionnaireCloud.requete("INSERT INTO compte_cloud (code_cloud) VALUES (?) RETURNING id_compte_cloud", code).get(0).get("id_compte_cloud");
		// A credit row is added only when the amount is positive.
		if (credit > 0) GestionnaireCloud.executer("INSERT INTO credit_cloud (id_compte_cloud, montant, libelle, date_credit) VALUES (?,?,?,?)", compte, credit, "Test", 0);
		Map<String, Object> script = new HashMap<String, Object>();
		script.put("name", "Site de test");
		script.put("url", urlSite + chemin);
		script.put("codeGroovy", "println urlPage");
		script.put("delai", 200);
		script.put("profondeur", 1000);
		Map<String, Object> parametres = new HashMap<String, Object>();
		// The one-script list is stored as a JSON string inside the JSON parameters.
		parametres.put("script", JSONValue.toJSONString(Collections.singletonList(script)));
		parametres.put("id_unique", idUnique);
		parametres.put("lien_connexion", "LOCAL:1");
		parametres.put("nom_site", "Site local");
		// Inserted as a LANCEMENT action stamped with the current time; the returned id is what
		// the tests poll.
		return (Integer) GestionnaireCloud.requete("INSERT INTO action_cloud (type, parametres, id_compte_cloud, nom, date_creation) VALUES (?,?,?,?,?) RETURNING id_action",
				GestionnaireCloud.LANCEMENT, JSONValue.toJSONString(parametres), compte, "Test #" + idUnique, System.currentTimeMillis()).get(0).get("id_action");
	}

	/**
	 * Polls the action up to 120 times, 500 ms apart (about 60 seconds), and returns it once it
	 * has a non-zero closing date; otherwise the test fails.
	 */
	static CloudAction cloture(Integer idAction) throws InterruptedException {
		for (int i = 0; i < 120; i++) {
			CloudAction action = GestionnaireCloud.recupererUneAction(idAction);
			if (action.date_cloture != null && action.date_cloture != 0) return action;
			Thread.sleep(500);
		}
		// fail always throws; returning its result only satisfies the return type.
		return fail("action #" + idAction + " restée ouverte");
	}

	/**
	 * Checks the condition up to 60 times with a 500 ms sleep after each failed check, then
	 * asserts it once more. A condition that never holds therefore fails after about 30 seconds.
	 */
	static void attendre(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 60 && !condition.call(); i++)
			Thread.sleep(500);
		assertTrue(condition.call());
	}
}
