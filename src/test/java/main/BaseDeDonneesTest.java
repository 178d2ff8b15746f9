/*
 * End-to-end test for a database-type site. It prepares a PostgreSQL database and table, serves a
 * two-page sitemap from a local HTTP server, and writes a configuration whose script sends SQL. It
 * then runs the main program as a separate headless JVM. The child's home directory points at the
 * temp folder, so it reads the configuration just written there. Afterwards the console must show
 * the SQL error for the missing table, and the table must hold one row per page. The test is
 * skipped when PostgreSQL cannot be reached.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** Site de type base de données (lien BDD:&lt;id&gt;) : les commandes des scripts passent en SQL sur PostgreSQL (127.0.0.1:5432). */
class BaseDeDonneesTest {

	static final String SERVEUR = "jdbc:postgresql://127.0.0.1:5432/";
	static final String BASE = "grimport_test";

	@TempDir
	Path dossier;

	/**
	 * Opens a connection to the named database on the fixed local server.
	 */
	static Connection connexion(String base) throws Exception {
		return DriverManager.getConnection(SERVEUR + base, "postgres", "postgres");
	}

	/** A10 : java -jar run.jar "BDD:&lt;id&gt;" "nodisplay" ; l'erreur SQL s'affiche, l'analyse continue et les lignes arrivent en base. */
	@Test
	void analyseVersLaBase() throws Exception {
		// PostgreSQL has no CREATE DATABASE IF NOT EXISTS, so pg_database is checked first to keep
		// reruns from failing.
		try (Connection cn = connexion("postgres"); PreparedStatement ps = cn.prepareStatement("SELECT 1 FROM pg_database WHERE datname = ?")) {
			ps.setString(1, BASE);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) cn.createStatement().execute("CREATE DATABASE " + BASE);
			}
		} catch (java.sql.SQLException e) {
			// Any SQL error here, including a refused connection, skips the test instead of
			// failing it.
			Assumptions.assumeTrue(false, "PostgreSQL absent : " + e.getMessage());
		}
		String table = "produits_" + ProcessHandle.current().pid(); // une table par JVM : d'autres copies du projet peuvent tester en même temps
		try (Connection cn = connexion(BASE); Statement st = cn.createStatement()) {
			// Dropping the table first gives every run an empty table; both statements go in one
			// execute call.
			st.execute("DROP TABLE IF EXISTS " + table + "; CREATE TABLE " + table + " (nom text, prix numeric)");
		}

		// Port 0 lets the system pick a free port, which is read back to build the URLs.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String urlSite = "http://127.0.0.1:" + site.getAddress().getPort();
		Map<String, String> pages = new HashMap<String, String>();
		pages.put("/sitemap.xml", "<?xml version=\"1.0\"?><urlset><url><loc>" + urlSite + "/chaise.html</loc></url><url><loc>" + urlSite + "/table.html</loc></url></urlset>");
		pages.put("/chaise.html", "<html><body><h1>Chaise l'ancienne</h1><p>prix : 12.50</p></body></html>");
		pages.put("/table.html", "<html><body><h1>Table basse</h1><p>prix : 99.00</p></body></html>");
		site.createContext("/", echange -> {
			String page = pages.get(echange.getRequestURI().getPath());
			byte[] corps = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
			// Unknown paths get 404 with no body; -1 tells HttpServer that no body follows.
			echange.sendResponseHeaders(page == null ? 404 : 200, corps.length == 0 ? -1 : corps.length);
			if (corps.length > 0) echange.getResponseBody().write(corps);
			echange.close();
		});
		site.start();

		// la configuration de l'utilisateur, comme l'enregistre la fenêtre AjSite
		Path travail = Files.createDirectories(dossier.resolve("Grimport Crawler"));
		// These static fields point the in-process configuration at the temp folder, so enregitrer
		// writes the file where the child JVM will read it.
		Developpeur.configGenerale = travail.resolve("configuration.obj").toString();
		Developpeur.conf = new Configuration();
		Site base = new Site();
		base.nom = "Base";
		base.setTypeBytypePlateformeAjSite("BDD");
		base.driverBdd = "org.postgresql.Driver";
		base.urlBdd = SERVEUR + BASE;
		base.identifiantBdd = "postgres";
		base.mdpBdd = "postgres";
		Concurrent script = new Concurrent();
		script.url = urlSite;
		script.profondeur = 1;
		// un lot part en une requête (une erreur l'annule) : l'erreur part seule ; l'insertion et une commande lente restent en pile
		// jusqu'à la page suivante ou l'envoi de fin d'analyse, que l'analyse doit attendre avant de finir
		script.scriptGroovy = "def nom = regex(\"<h1>(.*?)</h1>\", code, 1)\nif (nom) {\n\tsend()\n\tfunction(\"INSERT INTO table_absente VALUES (1)\")\n\tsend()\n"
				+ "\tfunction(\"INSERT INTO " + table + " (nom, prix) VALUES ('\" + nom.replace(\"'\", \"''\") + \"', \" + regex(\"prix : ([0-9.]+)\", code, 1) + \")\")\n\tfunction(\"SELECT pg_sleep(0.5)\")\n}";
		base.scripts.add(script);
		Developpeur.conf.sites.add(base);
		Developpeur.conf.enregitrer();

		File sortie = dossier.resolve("console.txt").toFile();
		try {
			// The child gets user.home set to the temp folder, the test class path (surefire's
			// when that property is set), and the site's connection link followed by nodisplay.
			Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.awt.headless=true",
					"-Duser.home=" + dossier, "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
					"main.MegaImporter", base.getLienConnexion(), "nodisplay").redirectErrorStream(true).redirectOutput(sortie).start();
			// A run longer than 240 seconds is killed; the assertions below then show whatever the
			// console holds.
			if (!p.waitFor(240, TimeUnit.SECONDS)) p.destroyForcibly();
		} finally {
			// The site is stopped even if the process fails to start.
			site.stop(0);
		}
		String console = new String(Files.readAllBytes(sortie.toPath()), StandardCharsets.UTF_8);

		// The console text is the failure message of both asserts, so a failure shows the child's
		// output.
		assertTrue(console.contains("Erreur SQL") && console.contains("table_absente"), console);
		StringBuilder lignes = new StringBuilder();
		try (Connection cn = connexion(BASE); Statement st = cn.createStatement(); ResultSet rs = st.executeQuery("SELECT nom, prix FROM " + table + " ORDER BY nom")) {
			while (rs.next()) lignes.append(rs.getString(1)).append('|').append(rs.getString(2)).append('\n');
			// The per-JVM table is dropped once it has been read.
			st.execute("DROP TABLE " + table);
		}
		// Rows are sorted by name. The numeric column keeps the scale from the page text, giving
		// 12.50 and 99.00.
		assertEquals("Chaise l'ancienne|12.50\nTable basse|99.00\n", lignes.toString(), console);
	}
}
