/*
 * Tests the update, script-sync and crawl-report paths against a PHP server started from
 * stubs/vendor, whose data and published-update folders are set through environment variables to
 * point into a JUnit temp folder. Setup also points services.url, user.dir and user.home at that
 * server and folder, so the code under test reads and writes only there, and teardown restores
 * them. All tests share the static server and temp folder, so files one test leaves stay visible
 * to the others.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mise à jour, magasin de scripts et envoi du rapport contre le stand-in des services de l'éditeur (stubs/vendor). */
class ServicesEditeurTest {

	@TempDir
	static Path dossier;
	static ServeurPhp serveur;
	static String userDir, userHome;

	@BeforeAll
	static void demarrer() throws Exception {
		Map<String, String> env = new HashMap<String, String>();
		env.put("VENDOR_DATA", dossier.resolve("donnees").toString());
		env.put("VENDOR_UPDATES", dossier.resolve("publie").toString());
		// The server gets its data folder and its published-files folder from these two variables,
		// and the tests later read or write in both.
		serveur = new ServeurPhp(env, "-t", ServeurPhp.STUBS.resolve("vendor").toString(), ServeurPhp.STUBS.resolve("vendor/routeur.php").toString());
		System.setProperty("services.url", serveur.url);
		userDir = System.getProperty("user.dir");
		userHome = System.getProperty("user.home");
		System.setProperty("user.dir", Files.createDirectories(dossier.resolve("application")).toString());
		System.setProperty("user.home", dossier.toString());
		Files.createDirectories(dossier.resolve("Grimport Crawler"));
	}

	@AfterAll
	static void arreter() {
		// JUnit still runs this method when setup fails part way, so the server and the saved
		// properties may be null here.
		if (serveur != null) serveur.close();
		System.clearProperty("services.url");
		if (userDir != null) System.setProperty("user.dir", userDir);
		if (userHome != null) System.setProperty("user.home", userHome);
	}

	/** Bouton de mise à jour de la console : à jour, puis plus récent (téléchargé), puis somme MD5 fausse (écarté). */
	@Test
	void miseAJour() throws Exception {
		Path publie = Files.createDirectories(dossier.resolve("publie"));
		Path application = dossier.resolve("application");
		// setLength pads the file with zero bytes to 36,000,001 bytes, then the text is written
		// over its first bytes at offset 0.
		try (RandomAccessFile f = new RandomAccessFile(publie.resolve("run.jar").toFile(), "rw")) {
			f.setLength(36_000_001);
			f.write("version distante".getBytes());
		}
		// The local jar is identical to the published one, so the first click must produce neither
		// a temporary nor a new jar.
		Files.copy(publie.resolve("run.jar"), application.resolve("run.jar"));
		cliquerMiseAJour();
		assertFalse(Files.exists(application.resolve("run-new-tmpinstance.jar")));
		assertFalse(Files.exists(application.resolve("run-new.jar")));

		// Once the local jar differs, the second click must leave a run-new.jar whose MD5 equals
		// that of the published jar.
		Files.write(application.resolve("run.jar"), "ancienne version".getBytes());
		cliquerMiseAJour();
		assertEquals(Fc.md5File(publie.resolve("run.jar").toString(), null), Fc.md5File(application.resolve("run-new.jar").toString(), null));

		Files.delete(application.resolve("run-new.jar"));
		// A checksum file that does not match the published jar leaves the download under its
		// temporary name and no run-new.jar.
		Files.write(publie.resolve("run.jar.md5"), "0123456789abcdef0123456789abcdef".getBytes());
		cliquerMiseAJour();
		assertTrue(Files.exists(application.resolve("run-new-tmpinstance.jar")));
		assertFalse(Files.exists(application.resolve("run-new.jar")));
	}

	/** Lance la mise à jour comme le bouton de la console et ferme les messages qu'elle affiche. */
	static void cliquerMiseAJour() throws Exception {
		Thread t = new ThreadMiseAJour(null, new JButton(), new JProgressBar(), new JPanel(), null);
		t.start();
		// The update thread shows message dialogs, so each one is closed as it appears and the
		// thread does not wait on it; join polls every 100 ms.
		while (t.isAlive()) {
			for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) w.dispose();
			t.join(100);
		}
	}

	@Test
	void scriptSynchroniseEnvoyePuisRelu() {
		Concurrent script = new Concurrent();
		script.name = "Synchro";
		script.scriptGroovy = "println 'é'\n\tfunction(\"x\",[1])";
		script.isSynchronise = true;
		Site site = new Site();
		assertTrue(Developpeur.enregistrementScriptEnSynchronisation(script, site, null));

		@SuppressWarnings("unchecked")
		HashMap<String, Object> distant = (HashMap<String, Object>) new Concurrent(script.idUnique + "").retournerEtMajScriptDistantSynchronise(site, true);
		Concurrent relu = (Concurrent) distant.get("script");
		assertEquals("Synchro", relu.name);
		assertEquals(script.scriptGroovy, relu.scriptGroovy);
		// No script is stored under id "1", so the lookup returns null.
		assertNull(new Concurrent("1").retournerEtMajScriptDistantSynchronise(site, true));
	}

	@Test
	void rapportDeCrawlingEnvoye() throws Exception {
		MegaImporter mi = new MegaImporter();
		mi.bdd = new BDD(mi);
		mi.envoiRapportCrawling(false);
		// Reports received by the server land under donnees/rapports in its data folder, and
		// exactly one zip is expected.
		File[] zips = dossier.resolve("donnees/rapports").toFile().listFiles((d, n) -> n.endsWith(".zip"));
		assertEquals(1, zips.length);
		try (ZipFile zip = new ZipFile(zips[0])) {
			assertNotNull(zip.getEntry("Customer_infos.txt"));
		}
	}
}
