/*
 * Each test redirects user.home to a fresh temporary folder, creates the program folder there and
 * clears the cached Identite. This means an identity is always resolved from that folder's
 * identite file or from options. Both steps are undone afterwards, so the redirection does not
 * leak into other tests.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IdentiteTest {

	@TempDir
	Path home;

	private String ancienHome;

	@BeforeEach
	void avant() throws Exception {
		ancienHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		Files.createDirectories(home.resolve("Grimport Crawler"));
		// Clearing the cache forces Identite.get to read the file again.
		Identite.identiteCourante = null;
	}

	@AfterEach
	void apres() {
		System.setProperty("user.home", ancienHome);
		Identite.identiteCourante = null;
	}

	@Test
	void fichierIdentitePuisOptionIdentity() throws Exception {
		Files.writeString(home.resolve("Grimport Crawler").resolve("identite"), "market_crawler");
		// The file holds a lowercase key with an underscore, and the name read back is the
		// capitalised form of its words.
		assertEquals("Market Crawler", Identite.get().nomLogiciel);

		// An identity= option overrides the file.
		MegaImporter.priseEnCompteOptions(new MegaImporter(), "nolog,identity=job_crawler,closeAtTheEnd", null);
		Identite job = Identite.get();
		assertEquals("Job Crawler", job.nomLogiciel);
		// The logo and wait-screen names of that identity must exist as resources under /img.
		assertNotNull(Attente.class.getResource("/img/" + job.logo));
		assertNotNull(Attente.class.getResource("/img/" + job.ecranAttente));
		assertTrue(job.scriptsDuPackInitial.stream().anyMatch(s -> s.name.contains("Indeed")));
	}

	@Test
	void cleInconnue() throws Exception {
		// With no file, an unknown key falls back to the default identifier.
		assertEquals("grimport_crawler", Identite.getSet("inconnue").identifiant);
		Files.writeString(home.resolve("Grimport Crawler").resolve("identite"), "routinator");
		// With a file, an unknown key falls back to the file's identity.
		assertEquals("Routinator", Identite.getSet("inconnue").nomLogiciel);
	}
}
