/*
 * Round-trips launch options through the options window. A launcher's option string fills the
 * window, a few fields are changed and ecrire produces a new string. priseEnCompteOptions then
 * reads that string into a MegaImporter and the SimpleCrawler timeout.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Fenêtre : à lancer sous xvfb. */
class PanOptionsTest {

	static int indice(String mot) {
		// Finds the field slot whose option word matches, or throws for an unknown word.
		for (int i = 0; i < PanOptions.OPTIONS.length; i++) if (PanOptions.OPTIONS[i][0].equals(mot)) return i;
		throw new IllegalArgumentException(mot);
	}

	@Test
	void optionsEcritesPuisLuesParLeLancement() throws Exception {
		Lanceur lanceur = new Lanceur();
		// "inconnu" is a token the window has no field for, and it must survive the round trip.
		lanceur.options = "id=42,inconnu,closeAtTheEnd";
		String[] options = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			PanOptions fenetre = new PanOptions(lanceur, null, null, false);
			((JCheckBox) fenetre.champs[indice("noutf8")]).setSelected(true);
			((JCheckBox) fenetre.champs[indice("alwaysExecuteScripts")]).setSelected(true);
			((JTextField) fenetre.champs[indice("timeout=")]).setText("7");
			((JTextField) fenetre.champs[indice("globals=")]).setText("{\"a\":\"1\",\"b\":\"2\"}");
			// The window is built and disposed on the EDT, so the text is passed out through the
			// array.
			options[0] = fenetre.ecrire();
			fenetre.dispose();
		});
		assertTrue(options[0].contains("inconnu"));

		int timeout = SimpleCrawler.timeout;
		try {
			MegaImporter mi = new MegaImporter();
			// utf8_decode starts true, so the noutf8 option turning it off can be observed.
			mi.utf8_decode = true;
			MegaImporter.priseEnCompteOptions(mi, options[0], null);
			assertEquals("42", mi.id_autorise);
			assertTrue(mi.closeAtTheEnd);
			assertFalse(mi.utf8_decode);
			assertTrue(mi.executerScriptsSiErreur);
			// A timeout of "7" becomes 7000, so the value is read as seconds.
			assertEquals(7000, SimpleCrawler.timeout);
			assertEquals("2", mi.globalToForce.get("b"));
		} finally {
			// The timeout is static and is restored so later tests see the original value.
			SimpleCrawler.timeout = timeout;
		}
	}
}
