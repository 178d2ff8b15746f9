/*
 * Crawls a small site served on a local ephemeral port, then checks the rules the crawl relies on:
 * link extraction and queue filters, the URL limit, the script helper functions, cookie deletion,
 * saving and resuming progress, and the weighted edit distance. Before each test, user.home points
 * to a new temporary folder so logs, CSV files and progress files land there, and a server answers
 * each path from PAGES, returning 404 for any other. Each requested path is recorded in requetes
 * so tests can check what was fetched. The server and user.home are restored after each test.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import groovy.jmx.builder.JmxBuilder;
import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Le crawl d'un site local (servi ici) et les règles sur lesquelles il repose.
 */
class CrawlerTest {

	HttpServer serveur;
	String base;
	/**
	 * Filled by the server's handler and read by the test thread, hence the synchronized list.
	 */
	List<String> requetes = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Kept because user.home is a JVM-wide property and must be restored after each test.
	 */
	String homeOrigine = System.getProperty("user.home");
	Path home;

	static final Map<String, String> PAGES = new HashMap<String, String>();
	static {
		// The home page links to a relative, an absolute, a blocked, a fragment, an external and a
		// mailto target; deep1 to deep3 form a chain for the depth limit, /a links to a missing
		// page, and /c holds an HTML entity.
		PAGES.put("/", "<h1>Accueil</h1><a href='/a'>a</a> <a href='b'>b</a> <a href='/logout'>x</a> <a href='/deep1#haut'>d</a>"
				+ " <a href='http://autre.invalid/x'>ext</a> <a href='mailto:a@b.c'>m</a>");
		PAGES.put("/a", "<h1>Page A</h1><a href='/missing'>404</a>");
		PAGES.put("/b", "<h1>Page B</h1><a href='/c'>c</a>");
		PAGES.put("/c", "<h1>Page &amp; C</h1>");
		PAGES.put("/deep1", "<h1>D1</h1><a href='/deep2'>2</a>");
		PAGES.put("/deep2", "<h1>D2</h1><a href='/deep3'>3</a>");
		PAGES.put("/deep3", "<h1>D3</h1>");
		PAGES.put("/logout", "<h1>Logout</h1>");
		PAGES.put("/initial", "<h1>Initial</h1>");
	}

	@BeforeEach
	void demarrer() throws Exception {
		home = Files.createTempDirectory("crawler-test");
		System.setProperty("user.home", home.toString());
		// Port 0 lets the system choose a free port, read back below to build base.
		serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serveur.createContext("/", echange -> {
			String chemin = echange.getRequestURI().getPath();
			requetes.add(chemin);
			String page = PAGES.get(chemin);
			// An unknown path gets a bare 404 body, not wrapped in html and body.
			byte[] corps = (page == null ? "<h1>Not found</h1>" : "<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
			echange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			echange.sendResponseHeaders(page == null ? 404 : 200, corps.length);
			echange.getResponseBody().write(corps);
			echange.close();
		});
		serveur.start();
		base = "http://127.0.0.1:" + serveur.getAddress().getPort();
	}

	@AfterEach
	void arreter() {
		serveur.stop(0);
		System.setProperty("user.home", homeOrigine);
	}

	static List<String> lignes(Path fichier) throws Exception {
		return Files.readAllLines(fichier, StandardCharsets.UTF_8);
	}

	/** Le job A8 par le démarrage de MegaImporter : scripts INITIAL, FORPAGE et FINAL, profondeur, URL bloquée, 404, erreur de script */
	@Test
	void crawlLocalDepuisLeDemarrage() throws Exception {
		// Forward slashes let the path sit inside a single-quoted Groovy string without escaping
		// backslashes.
		String csv = home.resolve("export.csv").toString().replace('\\', '/');
		Concurrent conc = new Concurrent();
		conc.name = "Test";
		conc.id_concurrents = 7;
		conc.url = base + "/";
		// With depth 2, / is at 0, deep1 at 1 and deep2 at 2; deep3 would be at 3 and is never
		// fetched.
		conc.profondeur = 2;
		conc.delai = 0;
		conc.nbTaches = 2;
		// The INITIAL script stores the CSV path as a global and returns /initial as an extra
		// start URL.
		conc.scriptLiens = "global.put('csv', '" + csv + "')\n['" + base + "/initial']";
		// The FORPAGE script calls an undefined function on /b, so /b has no CSV row; its link to
		// /c is still followed, which the expected rows show.
		conc.scriptGroovy = "if(urlPage.endsWith('/b')) fonctionInconnue()\n"
				+ "csv(global.get('csv'), ['url':urlPage, 'titre':cleanSelect('h1')])\n"
				+ "function('add_product', [urlPage])";
		conc.scriptFinal = "csv(global.get('csv').replace('.csv','-fin.csv'), ['fin':'oui'])";

		MegaImporter.majRunEnlanchee = true;
		ThreadMegaImporter th = new ThreadMegaImporter(null);
		MegaImporter.main(new String[] { "LOCAL:1", "force_tmp_script" }, th, conc);
		MegaImporter mi = th.megaImporter;
		long limite = System.currentTimeMillis() + 90000;
		while (!mi.script.finThread && System.currentTimeMillis() < limite) Thread.sleep(200);
		assertTrue(mi.script.finThread, "le crawl doit se terminer (même avec des commandes en pile en mode LOCAL)");
		Thread.sleep(500);
		// The stop flags of the writer and of the command stack are set and the window closed, so
		// no thread of this crawl keeps running into the next test.
		mi.ecrivain.stopThread = true;
		mi.pileCommandesCourante.stop = true;
		mi.frame.dispose();

		HashSet<String> urls = new HashSet<String>();
		List<String> contenu = lignes(Path.of(csv));
		// The CSV starts with a byte-order mark and holds quoted, semicolon-separated fields.
		assertEquals("\uFEFF\"url\";\"titre\"", contenu.get(0));
		// Keeps only the path after base from each row's quoted URL.
		for (String ligne : contenu.subList(1, contenu.size())) urls.add(ligne.replaceFirst("^\"" + base + "([^\"]*)\";.*$", "$1"));
		// Six distinct paths and six rows, so no page was written twice: /b failed in its script,
		// /logout is blocked, /deep3 is too deep and the 404 page gives no row.
		assertEquals(new HashSet<String>(Arrays.asList("/", "/initial", "/a", "/c", "/deep1", "/deep2")), urls);
		assertEquals(6, contenu.size() - 1);
		assertTrue(contenu.contains("\"" + base + "/c\";\"Page & C\""));
		assertEquals(Arrays.asList("\uFEFF\"fin\"", "\"oui\""), lignes(Path.of(csv.replace(".csv", "-fin.csv"))));
		assertFalse(requetes.contains("/deep3"), "au-delà de la profondeur");
		assertFalse(requetes.contains("/logout"), "bloquée par l'expression régulière");
		assertTrue(requetes.contains("/missing"));

		String dossierLogs = Fc.dossierLogs(mi);
		String log = new String(Files.readAllBytes(Path.of(dossierLogs, "LOG GRIMPORT.txt")), StandardCharsets.UTF_8);
		assertTrue(log.contains("Error 404 on page " + base + "/missing"));
		assertTrue(log.contains("/FORPAGE") && log.contains("fonctionInconnue"));
		// The visited list is named after the translated label plus the script name and id ("Test
		// #7"), cleaned into a valid file name.
		File liste = new File(dossierLogs, Fc.supprCaraNonValideFichier(Tr.t("URLs visités") + " - Test #7") + ".txt");
		List<String> visitees = lignes(liste.toPath());
		// The 404 page counts as visited, but the page beyond the depth limit does not.
		assertTrue(visitees.contains(base + "/deep2") && visitees.contains(base + "/missing") && !visitees.contains(base + "/deep3"));
	}

	/** Extraction des liens d'une page et filtres de mise en file : site, profondeur, URL bloquée, doublons */
	@Test
	void liensEtProfondeur() {
		SimpleCrawler crawl = new SimpleCrawler(new MegaImporter(), Arrays.asList("http://www.site.test/"), 100, 1, 0, 1, 0, 0);
		// The pattern needs one non-alphanumeric character before logout, so the slash in /logout
		// matches.
		crawl.pUrlBloquer = new jregex.Pattern("([^a-z0-9]logout)", jregex.Pattern.IGNORE_CASE);
		CrawlerUrl page = new CrawlerUrl(crawl, "http://site.test/rubrique/page.html", 0);
		// Links to a relative page with a fragment, a blocked path, another host, a javascript:
		// URL, an iframe on the www host over https, a sitemap loc padded with spaces, and the
		// relative page again without its fragment.
		page.setRawContent("<a href='autre.html#x'>1</a><a href='/logout'>2</a><a href='//ailleurs.test/'>3</a><a href='javascript:f()'>4</a>"
				+ "<iframe src='https://www.site.test/cadre'></iframe><loc> http://site.test/carte </loc><a href='autre.html'>5</a>");
		// After raz the parsed HTML is gone, yet links are still extracted from the raw content.
		page.raz();
		assertNull(page.getHTML());
		crawl.addUrlsToUrlQueue(page);
		List<String> file = new ArrayList<String>();
		for (CrawlerUrl u : crawl.urlQueue) file.add(u.getDepth() + " " + u.getUrlString());
		// The start URL stays first at depth 0; the fragment is dropped and the duplicate skipped;
		// the www and bare hosts, http and https, count as the same site; the blocked, external
		// and javascript links are skipped; the sitemap URL is trimmed.
		assertEquals(Arrays.asList("0 http://www.site.test/", "1 http://site.test/rubrique/autre.html", "1 https://www.site.test/cadre", "1 http://site.test/carte"), file);

		CrawlerUrl profonde = new CrawlerUrl(crawl, "http://site.test/rubrique/autre.html", 1);
		profonde.setRawContent("<a href='/plus-loin'>6</a>");
		// With this crawler's settings a page at depth 1 queues nothing more, so the queue size
		// stays 4.
		crawl.addUrlsToUrlQueue(profonde);
		assertEquals(4, crawl.urlQueue.size());

		CrawlerUrl erreur = new CrawlerUrl(crawl, "http://site.test/x", 0);
		// A 404 page gives no HTML, so its links are never queued.
		erreur.httpCode = 404;
		erreur.setRawContent("<a href='/y'>y</a>");
		assertNull(erreur.getHTML());
		crawl.addUrlsToUrlQueue(erreur);
		assertEquals(4, crawl.urlQueue.size());
	}

	/** Le nombre maximum d'URLs arrête le crawl, sur plusieurs tâches */
	@Test
	void maximumDUrls() throws Exception {
		MegaImporter mi = new MegaImporter();
		// The crawl stops at three visited URLs while links remain queued.
		SimpleCrawler crawl = new SimpleCrawler(mi, Arrays.asList(base + "/"), 3, 5, 0, 2, 1, 0);
		mi.script.crawl = crawl;
		crawl.crawl();
		// Each task is a thread; join waits up to 20 s for each before the tasks' end flags are
		// checked.
		for (CrawlerTache tache : crawl.mesTaches) tache.join(20000);
		assertTrue(crawl.mesTaches.stream().allMatch(t -> t.isFini));
		assertEquals(3, crawl.visitedUrls.size());
		assertFalse(crawl.urlQueue.isEmpty());
	}

	/** Les fonctions des scripts : select, regex, clean*, csv, function */
	@Test
	void fonctionsDesScripts() throws Exception {
		MegaImporter mi = new MegaImporter();
		// function() calls push onto this command stack, whose entries are checked below.
		mi.pileCommandesCourante = new TPileCommande(mi, 3);
		SimpleCrawler crawl = new SimpleCrawler(mi, null, 10, 1, 0, 1, 0, 0);
		mi.script.crawl = crawl;
		Binding binding = crawl.fonctionsBinding(new Binding(), new JmxBuilder(), "http://site.test/p", 0, null, new CrawlerTache(crawl), "FORPAGE");
		// The title has doubled spaces, an inline tag and an entity; the price has a thousands
		// space, a decimal comma and a euro entity.
		binding.setVariable("code", "<h1 class='t'> Le  <b>titre</b> &amp;co </h1><p class='prix'>Prix : 1 234,50 &euro;</p>"
				+ "<a href='/x'>X</a><a href='y'>Y</a><span>ref-12</span><span>ref-34</span>");
		String csv = home.resolve("f.csv").toString().replace('\\', '/');
		// One Groovy list literal evaluates every call in order, so each result is checked by its
		// index.
		Object r = new GroovyShell(binding).evaluate("["
				+ "select('h1'), select('h1', code, 'text'), selectAll('a', code, 'abs:href'), select('.absent'),"
				+ "regex('ref-([0-9]+)', code), regexAll('ref-([0-9]+)', code, 0),"
				+ "cleanSelect('h1'), cleanSelect('.prix', code, null, 'price'), cleanRegex('ref-([0-9]+)', code, 1, 'integer'),"
				+ "cleanSelectAll('a'), cleanSelect('h1', code, null, 'none'), standardizeText(' a&amp;b \\n c'),"
				+ "csv('" + csv + "', ['a':'x\"y', 'b':null]), csv('" + csv + "', ['a':1, 'b':2]),"
				+ "function('update_or_add_product', ['name':\"l'objet\", 'price':9.95, 'active':true]), function('add_product', ['n', 3, null, [1,2]])]");
		List<?> res = (List<?>) r;
		// Without a code argument, select reads the binding's code and returns the inner HTML with
		// spaces collapsed and trimmed.
		assertEquals("Le <b>titre</b> &amp;co", res.get(0));
		assertEquals("Le titre &co", res.get(1));
		assertEquals(Arrays.asList("http://site.test/x", "http://site.test/y"), res.get(2));
		assertNull(res.get(3));
		// regex returns group 1 of the first match; regexAll with group 0 returns each whole
		// match.
		assertEquals("12", res.get(4));
		assertEquals(Arrays.asList("ref-12", "ref-34"), res.get(5));
		assertEquals("Le titre &co", res.get(6));
		// 'price' turns "1 234,50 €" into the Float 1234.5, and 'integer' turns "12" into the Long
		// 12.
		assertEquals(1234.5f, res.get(7));
		assertEquals(12L, res.get(8));
		assertEquals(Arrays.asList("X", "Y"), res.get(9));
		assertEquals("Le <b>titre</b> &amp;co", res.get(10));
		assertEquals("a&b c", res.get(11));
		// The header is written once with the byte-order mark; a quote inside a value is doubled
		// and null becomes an empty field.
		assertEquals(Arrays.asList("\uFEFF\"a\";\"b\"", "\"x\"\"y\";\"\"", "\"1\";\"2\""), lignes(Path.of(csv)));
		// A map becomes PHP named arguments with the apostrophe escaped; a list becomes positional
		// arguments with null as NULL and a nested list as array(...).
		assertEquals("echo update_or_add_product(name: 'l\\'objet', price: 9.95, active: true);", mi.pileCommandesCourante.pile.get(0).commande);
		assertEquals("echo add_product('n', 3, NULL, array(1, 2));", mi.pileCommandesCourante.pile.get(1).commande);
		// hors de l'éditeur, un point d'arrêt ¤ réécrit en debuggable_* garde l'effet de la fonction
		assertEquals("Le titre &co", new GroovyShell(binding).evaluate(OrdonanceurScript.pretraitementScriptGroovy("def v = 1\n\u00a4cleanSelect('h1')", "FORPAGE")));
	}

	/** Un cookie marqué deleted par le site n'est plus renvoyé, même s'il était le seul */
	@Test
	void cookieSupprimeParLeSite() {
		SimpleCrawler crawl = new SimpleCrawler(new MegaImporter(), null, 10, 1, 0, 1, 0, 0);
		// The first call stores session=1 for the site; the second marks it deleted from another
		// path of the same site, leaving no cookie at all.
		GestionnaireCookie.addCookieValue(crawl, base + "/", "session=1; ");
		assertEquals("session=1", GestionnaireCookie.getCookieValue(crawl, base + "/a"));
		GestionnaireCookie.addCookieValue(crawl, base + "/logout", "session=deleted; ");
		assertNull(GestionnaireCookie.getCookieValue(crawl, base + "/a"));
	}

	/** Sauvegarde de la progression puis reprise : le dernier lien visité est revisité en premier, les globales reviennent */
	@Test
	void progressionSauvegardeeEtReprise() throws Exception {
		MegaImporter mi = new MegaImporter();
		Concurrent conc = new Concurrent();
		conc.id_concurrents = 5;
		mi.concurrents.add(conc);
		SimpleCrawler crawl = SimpleCrawler.factory(mi, base + "/a", 5, conc);
		mi.script.crawl = crawl;
		// Before saving, / and /b are visited and /c waits in the queue at depth 2.
		crawl.visitedUrls.addAll(Arrays.asList(base + "/", base + "/b"));
		crawl.urlQueue.add(new CrawlerUrl(crawl, base + "/c", 2));
		crawl.globalGroovy.put("compteur", 42);
		Object nonSerialisable = new Object();
		// A global that cannot be serialized must not prevent saving.
		crawl.globalGroovy.put("fil", nonSerialisable);
		mi.sauvegarderProgression(false);
		// le crawl en cours garde ses globales non sérialisables
		assertSame(nonSerialisable, crawl.globalGroovy.get("fil"));
		// The progress file is named after the script's idUnique, under the progressions folder of
		// the temporary home.
		File fichier = home.resolve("Grimport Crawler").resolve("progressions").resolve("Progression " + conc.idUnique + ".II").toFile();
		assertTrue(fichier.exists());

		MegaImporter mi2 = new MegaImporter();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> progression = (HashMap<String, Object>) Fc.lireO(fichier.getPath());
		mi2.progressions.add(progression);
		SimpleCrawler reprise = SimpleCrawler.factory(mi2, conc.url, 5, conc);
		List<String> file = new ArrayList<String>();
		for (CrawlerUrl u : reprise.urlQueue) file.add(u.getUrlString());
		// On resume the last visited URL, /b, is queued first, then the start URL, then the saved
		// queue; /b is removed from the visited set.
		assertEquals(Arrays.asList(base + "/b", base + "/a", base + "/c"), file);
		assertEquals(new LinkedHashSet<String>(Arrays.asList(base + "/")), reprise.visitedUrls);
		assertEquals(42, reprise.globalGroovy.get("compteur"));
		// Restored queue entries point to the new crawler, not to the one that saved them.
		assertSame(reprise, reprise.urlQueue.get(2).crawl);
	}

	/** Distance de Damerau-Levenshtein pondérée (suppression 3, insertion 4, remplacement 2, échange 4) */
	@Test
	void coutsDamerauLevenshtein() {
		// With deletion 3, insertion 4, replacement 2 and swap 4: three insertions cost 12, three
		// deletions 9, one replacement 2, one deletion 3, one insertion 4, and swapping b and c
		// costs 4.
		DamerauLevenshteinAlgorithm d = new DamerauLevenshteinAlgorithm(3, 4, 2, 4);
		assertEquals(0, d.execute("", ""));
		assertEquals(12, d.execute("", "abc"));
		assertEquals(9, d.execute("abc", ""));
		assertEquals(2, d.execute("chat", "chas"));
		assertEquals(3, d.execute("chats", "chat"));
		assertEquals(4, d.execute("chat", "chats"));
		assertEquals(4, d.execute("abcd", "acbd"));
		// With swap cost 1, turning ab into ba costs 1, below one deletion plus one insertion (2).
		assertEquals(1, new DamerauLevenshteinAlgorithm(1, 1, 2, 1).execute("ab", "ba"));
		// The only change from the accepted weights is the swap cost lowered from 4 to 3, and the
		// constructor rejects it.
		assertThrows(IllegalArgumentException.class, () -> new DamerauLevenshteinAlgorithm(3, 4, 2, 3));
	}
}
