/*
 * Tests how Configuration loads and saves its file under user.home: a first start, concurrent
 * saves followed by a reload, and recovery from a corrupt file. Before each test, user.home is
 * pointed at a temp folder and the static Developpeur.conf and configGenerale are cleared, so
 * charger starts from nothing. All three are restored afterwards so other tests keep their state.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest {

	@TempDir
	Path home;

	private String ancienHome;
	private Configuration ancienneConf;
	private String ancienChemin;

	@BeforeEach
	void avant() {
		ancienHome = System.getProperty("user.home");
		ancienneConf = Developpeur.conf;
		ancienChemin = Developpeur.configGenerale;
		System.setProperty("user.home", home.toString());
		Developpeur.conf = null;
		Developpeur.configGenerale = null;
	}

	@AfterEach
	void apres() {
		System.setProperty("user.home", ancienHome);
		Developpeur.conf = ancienneConf;
		Developpeur.configGenerale = ancienChemin;
	}

	private File fichier() {
		// The path where charger is expected to write under the redirected home.
		return home.resolve("Grimport Crawler").resolve("configuration.obj").toFile();
	}

	@Test
	void premierLancementCreeLeSiteLocal() {
		Configuration.charger();
		assertTrue(fichier().exists());
		// A first load creates exactly one site, the local scripts site, filled from the initial
		// pack, and the mode is DEVELOPPEUR.
		assertEquals(1, Developpeur.conf.sites.size());
		Site local = Site.getSiteScriptsLocaux();
		assertNotNull(local);
		assertEquals(Tr.t("Scripts locaux"), local.nom);
		assertTrue(local.isStockageLocal());
		assertEquals(Identite.get().scriptsDuPackInitial.size(), local.scripts.size());
		assertEquals("DEVELOPPEUR", Configuration.getMode());
	}

	@Test
	void enregistrementConcurrentPuisRelecture() throws Exception {
		Configuration.charger();
		Configuration conf = Developpeur.conf;
		Integer idLocal = Site.getSiteScriptsLocaux().id;
		// Settings changed before the threads start must survive the reload.
		conf.mode = "SIMPLE";
		conf.email = "a@b.example";
		List<Thread> threads = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			final int n = i;
			Thread t = new Thread(() -> {
				for (int j = 0; j < 10; j++) {
					Site site = new Site();
					site.nom = "site " + n + "-" + j;
					// The add is locked on conf but enregitrer is called outside the lock, so
					// saves from the four threads overlap.
					synchronized (conf) {
						conf.sites.add(site);
					}
					conf.enregitrer();
				}
			});
			threads.add(t);
			t.start();
		}
		for (Thread t : threads) t.join();
		// Once all threads have finished, no save may still be flagged as running.
		assertFalse(Configuration.enregistrementConfEnCours);

		Developpeur.conf = null;
		Configuration.charger();
		assertNotSame(conf, Developpeur.conf);
		// 41 is the local site plus 4 threads × 10 sites; the local site keeps its id.
		assertEquals(41, Developpeur.conf.sites.size());
		assertEquals(idLocal, Site.getSiteScriptsLocaux().id);
		assertEquals("a@b.example", Developpeur.conf.email);
		assertEquals("SIMPLE", Configuration.getMode());
	}

	@Test
	void fichierCorrompuRepartANeufEtGardeUneCopie() throws Exception {
		fichier().getParentFile().mkdirs();
		// Writes bytes that are not a saved configuration.
		Files.write(fichier().toPath(), "pas une configuration".getBytes());
		Configuration.charger();
		assertNotNull(Site.getSiteScriptsLocaux());
		// Exactly one backup holding the original bytes must sit next to the file.
		File[] copies = fichier().getParentFile().listFiles((d, nom) -> nom.startsWith("configuration.obj.corrompu-"));
		assertEquals(1, copies.length);
		assertEquals("pas une configuration", new String(Files.readAllBytes(copies[0].toPath())));

		Developpeur.conf = null;
		Configuration.charger();
		// Reloading reads the rebuilt file, which holds only the local site.
		assertEquals(1, Developpeur.conf.sites.size());
	}
}
