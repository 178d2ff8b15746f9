/*
 * Tests the Tr translator with user.home moved to a temp folder. Tr's static table and current
 * language are reset before and after each test, so each test starts empty and in French. A
 * langue.txt containing "en" gives English strings, while a German system locale keeps French and
 * writes "de" to langue.txt.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrTest {

	@TempDir
	Path home;

	private String ancienHome;
	private Locale ancienneLocale;

	@BeforeEach
	void avant() {
		ancienHome = System.getProperty("user.home");
		ancienneLocale = Locale.getDefault();
		System.setProperty("user.home", home.toString());
		// Tr's table and language are static and would otherwise carry over from earlier tests.
		Tr.frToEn.clear();
		Tr.langueCourante = "fr";
	}

	@AfterEach
	void apres() {
		System.setProperty("user.home", ancienHome);
		Locale.setDefault(ancienneLocale);
		Tr.frToEn.clear();
		Tr.langueCourante = "fr";
	}

	@Test
	void anglaisQuandLangueTxtDitEn() throws Exception {
		Files.createDirectories(home.resolve("Grimport Crawler"));
		// The trailing newline must not stop "en" from being recognised.
		Files.writeString(home.resolve("Grimport Crawler").resolve("langue.txt"), "en\n");
		assertEquals("Cancel", Tr.t("Annuler"));
		assertEquals("seconds", Tr.t("secondes"));
		// Only the first line of this long message is checked.
		assertTrue(Tr.t("Vous disposez déjà de la dernière mise à jour.\nNote : ce logiciel se met à jour tout seul régulièrement. Cette fonction est surtout utile si l'on vous signale une mise à jour très récente importante pour votre script.")
				.startsWith("You already have the latest update.\n"));
		// Text with no entry in the table comes back unchanged.
		assertEquals("Texte sans traduction", Tr.t("Texte sans traduction"));
	}

	@Test
	void autreLangueDuSystemeDonneLeFrancais() throws Exception {
		Locale.setDefault(Locale.GERMAN);
		assertEquals("Annuler", Tr.t("Annuler"));
		assertEquals("fr", Tr.langueCourante);
		// Even though French is used, the system language is recorded in langue.txt.
		assertEquals("de", Files.readString(home.resolve("Grimport Crawler").resolve("langue.txt")));
	}
}
