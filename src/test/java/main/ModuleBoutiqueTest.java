/*
 * Integration tests that drive BDD, TPileCommande and a separately launched MegaImporter process
 * against two local PHP servers and an in-process HTTP site. Class-wide setup starts the services
 * server and a small site that serves a sitemap and two product pages. Each test gets a fresh
 * module server whose data lives in that test's temporary folder, so database state never carries
 * over between tests. Tests build a BDD through bdd(), which needs the module to be running, and
 * check results through BDD reads or through direct SQL via base().
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** Échanges avec le module d'import de la boutique, contre son stand-in (stubs/module), et analyses lancées comme par l'utilisateur. */
class ModuleBoutiqueTest {

	/**
	 * bdd() appends this key to the link; mauvaiseCle passes a different value to get rejected.
	 */
	static final String CLE = "cle-test";

	/**
	 * Shared by every test in the class; holds the services server's data.
	 */
	@TempDir
	static Path commun;
	static ServeurPhp services;
	static HttpServer site;
	static String urlSite;

	/**
	 * Per-test folder holding the module database, the captured console and the child JVM's user
	 * home.
	 */
	@TempDir
	Path donnees;
	ServeurPhp module;

	@BeforeAll
	static void demarrerServicesEtSite() throws Exception {
		// The services server uses vendor as its document root and routeur.php as its router
		// script.
		services = new ServeurPhp(Collections.singletonMap("VENDOR_DATA", commun.resolve("services").toString()),
				"-t", ServeurPhp.STUBS.resolve("vendor").toString(), ServeurPhp.STUBS.resolve("vendor/routeur.php").toString());
		// Port 0 lets the system pick a free port; urlSite is read back after binding so the
		// sitemap can hold absolute links.
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		urlSite = "http://127.0.0.1:" + site.getAddress().getPort();
		Map<String, String> pages = new HashMap<String, String>();
		// The sitemap lists both product pages, and the scripts' profondeur of 1 follows them.
		pages.put("/sitemap.xml", "<?xml version=\"1.0\"?><urlset><url><loc>" + urlSite + "/chaise.html</loc></url><url><loc>" + urlSite + "/table.html</loc></url></urlset>");
		pages.put("/chaise.html", "<html><body><h1>Chaise rouge</h1><p>prix : 12.50</p><p class=\"ref\">CH-1</p></body></html>");
		pages.put("/table.html", "<html><body><h1>Table basse</h1><p>prix : 99.00</p><p class=\"ref\">TA-1</p></body></html>");
		site.createContext("/", echange -> {
			String page = pages.get(echange.getRequestURI().getPath());
			// Unknown paths get an empty body and status 404.
			byte[] corps = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
			// Only the sitemap starts with the XML declaration, so it alone is sent as text/xml.
			echange.getResponseHeaders().set("Content-Type", page != null && page.startsWith("<?xml") ? "text/xml" : "text/html; charset=UTF-8");
			// For HttpServer, a length of -1 means no body, while 0 would mean chunked, so empty
			// bodies use -1.
			echange.sendResponseHeaders(page == null ? 404 : 200, corps.length == 0 ? -1 : corps.length);
			if (corps.length > 0) echange.getResponseBody().write(corps);
			echange.close();
		});
		site.start();
	}

	@AfterAll
	static void arreterServicesEtSite() {
		// The null checks cover a setup failure before the fields were assigned.
		if (services != null) services.close();
		if (site != null) site.stop(0);
	}

	@BeforeEach
	void demarrerModule() throws Exception {
		Map<String, String> env = new HashMap<String, String>();
		env.put("MODULE_DATA", donnees.resolve("module").toString());
		env.put("MODULE_KEY", CLE);
		// Started before each test and closed after it, so every test begins with empty module
		// data.
		module = new ServeurPhp(env, ServeurPhp.STUBS.resolve("module/communication.php").toString());
	}

	@AfterEach
	void arreterModule() {
		if (module != null) module.close();
	}

	/**
	 * getTypeConfig runs once here and its result is discarded; mauvaiseCle calls it again to
	 * check for null.
	 */
	BDD bdd(String chemin, String cle) {
		MegaImporter mi = new MegaImporter();
		mi.lien = module.url + chemin + "?key=" + cle;
		mi.bdd = new BDD(mi);
		mi.bdd.getTypeConfig();
		return mi.bdd;
	}

	/**
	 * forpage becomes scriptGroovy; suiviDesPrix passes an empty one and relies on the regex
	 * fields.
	 */
	static Concurrent script(String nom, String forpage) {
		Concurrent script = new Concurrent();
		script.name = nom;
		script.url = urlSite;
		script.profondeur = 1;
		script.scriptGroovy = forpage;
		return script;
	}

	/** java -jar run.jar "&lt;lien&gt;" "&lt;options&gt;", sans affichage ; renvoie ce que l'analyse a écrit sur sa console. */
	String lancer(String lien, String options) throws Exception {
		File sortie = donnees.resolve("console.txt").toFile();
		// The child JVM runs headless, with its user home inside the test folder and the services
		// URL as a system property; it takes surefire's classpath when present, otherwise the
		// current one.
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
				"-Duser.home=" + Files.createDirectories(donnees.resolve("utilisateur")), "-Dservices.url=" + services.url,
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), "main.MegaImporter", lien, options)
				.redirectErrorStream(true).redirectOutput(sortie).start();
		// After 240 seconds the process is killed, and whatever it wrote so far is still returned.
		if (!p.waitFor(240, TimeUnit.SECONDS)) p.destroyForcibly();
		return new String(Files.readAllBytes(sortie.toPath()), StandardCharsets.UTF_8);
	}

	/** Requête SQL sur la base du module (le protocole ne relit pas tout). */
	String base(String sql, String... parametres) throws Exception {
		return ServeurPhp.base(donnees.resolve("module"), sql, parametres);
	}

	/** A9 : les scripts actifs du module tournent sur le site local, le module reçoit et exécute les commandes (compressées) ; le script portant un matricule est refusé par le serveur de licences et sauté. */
	@Test
	void analyseDuModule() throws Exception {
		BDD bdd = bdd("/module/communication.php", CLE);
		bdd.setScript(0, script("Catalogue", "def nom = regex(\"<h1>(.*?)</h1>\", code, 1)\nif (nom) function(\"update_or_add_product\", [\"name\": nom, "
				+ "\"price\": regex(\"prix : ([0-9.]+)\", code, 1), \"reference\": regex(\"class=\\\"ref\\\">(.*?)<\", code, 1)])"));
		Concurrent sousLicence = script("Sous licence", "//MATRICULE AB12\nfunction(\"add_product\", [\"Interdit\", 1])");
		sousLicence.ordre = 1;
		// setScript returns the new script id as text.
		int idSousLicence = Integer.parseInt(bdd.setScript(0, sousLicence));

		String console = lancer(bdd.megaImporter.lien, "nodisplay,compressCommands");
		// Prices come back normalised: 12.50 is read as 12.5 and 99.00 as 99, in insertion order;
		// the console serves as the failure message.
		assertEquals("Chaise rouge|12.5|CH-1\nTable basse|99|TA-1", base("SELECT nom, prix, reference FROM produits ORDER BY id"), console);
		// The skipped script is named on the console by its id.
		assertTrue(console.contains("(ID# " + idSousLicence + ")"), console);
	}

	/** A12 : lien /pricestracker/ : produits relevés par les expressions du script, envoyés, rapprochés des produits du module, puis historique et fin. */
	@Test
	void suiviDesPrix() throws Exception {
		BDD bdd = bdd("/pricestracker/communication.php", CLE);
		// Two products are seeded first, so the crawled ones have module products to be matched
		// against.
		TPileCommande pile = new TPileCommande(bdd.megaImporter, 0);
		pile.transmissionUniqueCMS("echo update_or_add_product(name: 'Chaise rouge en hêtre', price: 15, reference: 'CH-1');");
		pile.transmissionUniqueCMS("echo update_or_add_product(name: 'Lampe de bureau', price: 30, reference: 'LA-1');");
		Concurrent suivi = script("Concurrent", "");
		suivi.regexTitre = "<h1>(.*?)</h1>";
		// Each masque value selects capture group 1 of its regex.
		suivi.masqueTitre = 1;
		suivi.regexPrix = "prix : ([0-9.]+)";
		suivi.masquePrix = 1;
		suivi.regexRef = "class=\"ref\">(.*?)<";
		suivi.masqueRef = 1;
		int id = Integer.parseInt(bdd.setScript(0, suivi));

		String console = lancer(bdd.megaImporter.lien, "nodisplay");
		// One product is expected per page in the sitemap.
		ArrayList<Produit> releves = bdd.getProduitsConcurrents(id);
		assertEquals(2, releves.size(), console);
		assertEquals(urlSite + "/chaise.html|12.5", base("SELECT lien, prix FROM produits_concurrents WHERE nom = 'Chaise rouge'"));
		// Chaise rouge should rank first against module product 1, the first seeded product, which
		// shares reference CH-1.
		assertEquals(urlSite + "/chaise.html", base("SELECT lien FROM proximites WHERE id_concurrents = ? AND id_produit = 1 AND rang = 1", id + ""), console);
		assertEquals("2", base("SELECT COUNT(*) FROM historique"));
		// The run must record its end in reglages.
		assertFalse(base("SELECT valeur FROM reglages WHERE cle = 'derniere_fin'").isEmpty());
	}

	/** Disposition des scripts (champs en base64) et disposition PricesTracker (un champ par élément, sauts échappés). */
	@Test
	void scriptsEnvoyesPuisRelusDansLesDeuxDispositions() {
		BDD bdd = bdd("/module/communication.php", CLE);
		// A newline, tabs and accented characters check that the text survives encoding in both
		// layouts.
		Concurrent script = script("Boutique", "def t = regex(\"<h1>(.*?)</h1>\", code, 1)\n\tprintln 'à\té'");
		script.regexUrlBloquer = "(logout|panier)";
		int id = Integer.parseInt(bdd.setScript(0, script));

		// The module is fresh, so the first script read back is the one just saved.
		Concurrent relu = bdd.getConcurrents(false, null).get(0);
		assertEquals(id, relu.id_concurrents);
		assertEquals(script.scriptGroovy, relu.scriptGroovy);
		assertEquals(script.regexUrlBloquer, relu.regexUrlBloquer);
		assertEquals(script.idUnique, relu.idUnique);

		// This is the same module database reached through the other endpoint.
		BDD prix = bdd("/pricestracker/communication.php", CLE);
		Concurrent suivi = script("Prix", "println 1\n\tprintln 2");
		suivi.regexPrix = "prix : ([0-9.]+)";
		suivi.masquePrix = 1;
		prix.setScript(0, suivi);
		ArrayList<Concurrent> scripts = prix.getConcurrents(false, null);
		assertTrue(prix.megaImporter.PRICESTRACKER);
		// Index 1, because the Boutique script saved earlier sits in the same database and comes
		// first.
		Concurrent releve = scripts.get(1);
		assertEquals("Prix", releve.name);
		assertEquals(suivi.regexPrix, releve.regexPrix);
		assertEquals(1, releve.masquePrix);
		assertEquals(suivi.scriptGroovy, releve.scriptGroovy);
		assertEquals(suivi.idUnique, releve.idUnique);
	}

	/** Commandes sous la forme que le crawler envoie : produits créés ou mis à jour, erreur rendue ; la liste paginée finit sur AUCUN. */
	@Test
	void commandesPuisListePaginee() {
		BDD bdd = bdd("/module/communication.php", CLE);
		TPileCommande pile = new TPileCommande(bdd.megaImporter, 0);
		LinkedHashMap<String, Object> chaise = new LinkedHashMap<String, Object>();
		chaise.put("name", "Chaise");
		chaise.put("price", 12.5);
		chaise.put("reference", "CH-1");
		// An empty response means the command succeeded.
		assertEquals("", pile.transmissionUniqueCMS(SimpleCrawler.commandePHP("update_or_add_product", chaise)));
		// Positional arguments, including a null, an apostrophe and accents, check the escaping
		// done by commandePHP.
		assertEquals("", pile.transmissionUniqueCMS(SimpleCrawler.commandePHP("add_product", Arrays.asList("Table d'été", 99, null, "TA-1"))));
		chaise.put("name", "Chaise bleue");
		// Reference CH-1 again, so this renames the existing product instead of adding one, which
		// leaves two products.
		assertEquals("", pile.transmissionUniqueCMS(SimpleCrawler.commandePHP("update_or_add_product", chaise)));
		ArrayList<MonProduit> produits = bdd.getMesProduits(false);
		assertEquals(2, produits.size());
		assertEquals("Chaise bleue", produits.get(0).nom);
		assertEquals("Table d'été", produits.get(1).nom);
		// An unknown field makes the module answer with an error that names it.
		assertTrue(pile.transmissionUniqueCMS(SimpleCrawler.commandePHP("update_or_add_product", Collections.singletonMap("couleur", "bleu"))).contains("couleur"));
	}

	/** Le module ne répond plus : l'import des catégories s'arrête au lieu de redemander sans fin */
	@Test
	@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
	void categoriesSansReponseDuModule() {
		BDD bdd = bdd("/module/communication.php", CLE);
		// Closing the module after BDD creation makes later requests fail; the timeout bounds any
		// retry loop.
		module.close();
		assertTrue(bdd.getCategories("1").isEmpty());
	}

	@Test
	void mauvaiseCle() throws Exception {
		BDD bdd = bdd("/module/communication.php", "fausse");
		// The writer thread is stopped and joined at once, so messages stay queued in aEcrire and
		// the test can peek at the first one.
		bdd.megaImporter.ecrivain = new EcrivainConsole(bdd.megaImporter);
		bdd.megaImporter.ecrivain.stopThread = true;
		bdd.megaImporter.ecrivain.join();
		// The flag is static and may still be set by an earlier test.
		Fc.isErreurHTTP = false;
		assertNull(bdd.getTypeConfig());
		assertTrue(bdd.getConcurrents(false, null).isEmpty());
		assertTrue(Fc.isErreurHTTP);
		// The first queued message must point to the tutorial page.
		assertTrue(((String[]) bdd.megaImporter.ecrivain.aEcrire.peek())[0].contains("tuto-wizard-interface-site.php"));
	}
}
