/*
 * Opens .grc and .grl files through MegaImporter's start path against a throwaway configuration.
 * Before each test, Developpeur's static configuration, working folder and configuration file are
 * replaced by a new Configuration in the temporary folder holding one LOCAL site, and they are
 * restored afterwards. A .grc file is a JSON array of scripts: opening it runs on a separate
 * thread that waits while the site-choice window is shown, and the test either clicks that
 * window's button or closes it. A .grl file creates a launcher for the site and runs its script.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Ouverture de fichiers .grc et .grl par le chemin de démarrage de MegaImporter ; sous xvfb. */
class FichiersGrimportTest {

	@TempDir Path dossier;
	Site site;
	Configuration confAvant;
	String cheminAvant, configAvant;

	/**
	 * codeLiens is pasted into the JSON without escaping, so it must not contain double quotes or
	 * backslashes.
	 */
	static String script(String nom, String idUnique, String codeLiens) {
		return "{\"name\":\"" + nom + "\",\"actif\":true,\"delai\":0,\"httpAgent\":\"\",\"maxUrl\":10,\"nbTaches\":1,\"profondeur\":0,"
				+ "\"regexUrlBloquer\":\"\",\"codeLiens\":\"" + codeLiens + "\",\"url\":\"\",\"id_unique\":\"" + idUnique + "\",\"isSynchronise\":false}";
	}

	@BeforeEach
	void configurationVide() {
		// Saved because these are statics shared by every test in the JVM.
		confAvant = Developpeur.conf;
		cheminAvant = Developpeur.cheminTravail;
		configAvant = Developpeur.configGenerale;
		Developpeur.cheminTravail = dossier + File.separator;
		Developpeur.configGenerale = dossier + File.separator + "configuration.obj";
		Developpeur.conf = new Configuration();
		// A single site, which the choice window preselects.
		site = new Site();
		site.nom = "Site test";
		site.typePlateformeAjSite = "LOCAL";
		site.typePlateforme = "TEST";
		site.stockageScript = "LOCAL";
		Developpeur.conf.sites.add(site);
	}

	@AfterEach
	void remettre() {
		Developpeur.conf = confAvant;
		Developpeur.cheminTravail = cheminAvant;
		Developpeur.configGenerale = configAvant;
		Attente.fermer();
	}

	@Test
	void grcImporteChaqueScriptDansLeSiteChoisi() throws Exception {
		Path grc = dossier.resolve("deux.grc");
		Files.writeString(grc, "[" + script("Script A", "111", "return []") + "," + script("Script B", "222", "return []") + "]");
		Thread ouverture = new Thread(() -> MegaImporter.tenterGererFichierGrimport(new String[] {grc.toString()}));
		ouverture.start();
		// Le site unique est présélectionné : il suffit de valider la fenêtre une fois qu'elle attend.
		JButton[] enregistrer = new JButton[1];
		// Polls up to 300 times, 100 ms apart, until a button is found and the opening thread is
		// WAITING, so the click comes only once the window expects it.
		for (int i = 0; i < 300 && (enregistrer[0] == null || ouverture.getState() != Thread.State.WAITING); i++) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f instanceof JFrame) enregistrer[0] = bouton(((JFrame) f).getContentPane());
		}
		// doClick runs on the event thread, like a user click.
		SwingUtilities.invokeAndWait(() -> enregistrer[0].doClick());
		ouverture.join(30000);

		ArrayList<Concurrent> scripts = site.scripts;
		assertEquals(2, scripts.size());
		// Each script is a distinct object, kept in file order; the idUnique "222" is read as the
		// Integer 222.
		assertNotSame(scripts.get(0), scripts.get(1));
		assertEquals("Script A", scripts.get(0).name);
		assertEquals("Script B", scripts.get(1).name);
		assertEquals(Integer.valueOf(222), scripts.get(1).idUnique);
	}

	/** Fermer la fenêtre du choix du site annule l'import, le démarrage continue */
	@Test
	void grcFenetreFermeeSansChoisirDeSite() throws Exception {
		Path grc = dossier.resolve("un.grc");
		Files.writeString(grc, "[" + script("Script A", "111", "return []") + "]");
		// The one-element array carries the opening thread's return value out of the lambda.
		String[][] retour = new String[1][];
		Thread ouverture = new Thread(() -> retour[0] = MegaImporter.tenterGererFichierGrimport(new String[] {grc.toString()}));
		ouverture.start();
		JFrame[] fenetre = new JFrame[1];
		for (int i = 0; i < 300 && (fenetre[0] == null || ouverture.getState() != Thread.State.WAITING); i++) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && Tr.t("Où voulez vous enregistrer ce/ces scripts ?").equals(f.getTitle())) fenetre[0] = (JFrame) f;
		}
		// A WINDOW_CLOSING event acts as the user closing the window.
		SwingUtilities.invokeAndWait(() -> fenetre[0].dispatchEvent(new WindowEvent(fenetre[0], WindowEvent.WINDOW_CLOSING)));
		ouverture.join(30000);
		assertFalse(ouverture.isAlive());
		// An empty array is returned and nothing is added to the site.
		assertEquals(0, retour[0].length);
		assertTrue(site.scripts.isEmpty());
	}

	/**
	 * Depth-first; only components whose class is exactly JButton match, so subclasses of JButton
	 * are skipped.
	 */
	static JButton bouton(Container c) {
		for (Component e : c.getComponents()) {
			if (e.getClass() == JButton.class) return (JButton) e;
			if (e instanceof Container) { JButton b = bouton((Container) e); if (b != null) return b; }
		}
		return null;
	}

	@Test
	void grlCreeSonLanceurEtLeLance() throws Exception {
		Path temoin = dossier.resolve("lance.txt");
		Path grl = dossier.resolve("lanceur.grl");
		// Lines of the file: the site's connection link, a blank line, consoleMinimized, the
		// launcher name, Information, a dashed line, then the JSON script array.
		Files.writeString(grl, site.getLienConnexion() + "\n\nconsoleMinimized\nLanceur test\nInformation\n------------------\n["
				+ script("Script C", "333", "new File('" + temoin + "').text = 'ok'; return []") + "]");
		ThreadMegaImporter th = Lanceur.lancerMainMegaImporter(new String[] {grl.toString()}, null, "grl", null);
		// Waits up to 60 s for the witness file before joining the thread for at most 10 s.
		for (int i = 0; i < 600 && !Files.exists(temoin); i++) Thread.sleep(100);
		th.join(10000);

		Lanceur lanceur = Lanceur.getParNom("Lanceur test");
		assertNotNull(lanceur);
		// The launcher is registered under its name, bound to the same site object, and the
		// importer refers to it.
		assertSame(site, lanceur.site);
		assertSame(lanceur, th.megaImporter.lanceur);
		assertEquals("Script C", site.scripts.get(0).name);
		assertTrue(Files.exists(temoin), "le script du lanceur n'a pas été exécuté");
		th.stopper("TEST");
		// Disposed on the event thread because it is a Swing window.
		if (th.megaImporter.frame != null) SwingUtilities.invokeAndWait(() -> th.megaImporter.frame.dispose());
	}
}
