package main;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Échanges avec le module d'import de la boutique, contre son stand-in (stubs/module). */
class ModuleBoutiqueTest {

	@TempDir
	static Path dossier;
	static ServeurPhp module;

	@BeforeAll
	static void demarrer() throws Exception {
		Map<String, String> env = new HashMap<String, String>();
		env.put("MODULE_DATA", dossier.resolve("module").toString());
		env.put("MODULE_KEY", "cle-test");
		module = new ServeurPhp(env, ServeurPhp.STUBS.resolve("module/communication.php").toString());
	}

	@AfterAll
	static void arreter() {
		if (module != null) module.close();
	}

	static BDD bdd(String chemin, String cle) {
		MegaImporter mi = new MegaImporter();
		mi.lien = module.url + chemin + "?key=" + cle;
		mi.bdd = new BDD(mi);
		return mi.bdd;
	}

	/** Disposition des scripts (champs en base64) et disposition PricesTracker (un champ par élément, sauts échappés). */
	@Test
	void scriptsEnvoyesPuisRelusDansLesDeuxDispositions() {
		BDD bdd = bdd("/module/communication.php", "cle-test");
		assertArrayEquals(new String[] {"PRESTASHOP", "8.1.0"}, bdd.getTypeConfig());
		Concurrent script = new Concurrent();
		script.name = "Boutique";
		script.scriptGroovy = "def t = regex(\"<h1>(.*?)</h1>\", code, 1)\n\tprintln 'à\té'";
		script.regexUrlBloquer = "(logout|panier)";
		int id = Integer.parseInt(bdd.setScript(0, script));

		Concurrent relu = bdd.getConcurrents(false, null).get(0);
		assertEquals(id, relu.id_concurrents);
		assertEquals(script.scriptGroovy, relu.scriptGroovy);
		assertEquals(script.regexUrlBloquer, relu.regexUrlBloquer);
		assertEquals(script.idUnique, relu.idUnique);

		BDD prix = bdd("/pricestracker/communication.php", "cle-test");
		prix.getTypeConfig();
		Concurrent suivi = new Concurrent();
		suivi.name = "Prix";
		suivi.scriptGroovy = "println 1\n\tprintln 2";
		suivi.regexTitre = "<h1>(.*?)</h1>";
		suivi.masqueTitre = 1;
		suivi.regexPrix = "prix : ([0-9.]+)";
		suivi.masquePrix = 1;
		prix.setScript(0, suivi);
		ArrayList<Concurrent> scripts = prix.getConcurrents(false, null);
		assertTrue(prix.megaImporter.PRICESTRACKER);
		Concurrent releve = scripts.get(1);
		assertEquals("Prix", releve.name);
		assertEquals(suivi.regexPrix, releve.regexPrix);
		assertEquals(1, releve.masquePrix);
		assertEquals(suivi.scriptGroovy, releve.scriptGroovy);
		assertEquals(suivi.idUnique, releve.idUnique);
	}

	/** Commandes sous la forme que le crawler envoie : les produits sont créés ou mis à jour ; la liste paginée finit sur AUCUN. */
	@Test
	void commandesPuisListePaginee() {
		BDD bdd = bdd("/module/communication.php", "cle-test");
		TPileCommande pile = new TPileCommande(bdd.megaImporter, 0);
		LinkedHashMap<String, Object> chaise = new LinkedHashMap<String, Object>();
		chaise.put("name", "Chaise");
		chaise.put("price", 12.5);
		chaise.put("reference", "CH-1");
		assertEquals("", pile.transmissionUniqueCMS(SimpleCrawler.commandePHP("update_or_add_product", chaise)));
		assertEquals("", pile.transmissionUniqueCMS(SimpleCrawler.commandePHP("add_product", Arrays.asList("Table d'été", 99, null, "TA-1"))));
		chaise.put("name", "Chaise bleue");
		assertEquals("", pile.transmissionUniqueCMS(SimpleCrawler.commandePHP("update_or_add_product", chaise)));
		ArrayList<MonProduit> produits = bdd.getMesProduits(false);
		assertEquals(2, produits.size());
		assertEquals("Chaise bleue", produits.get(0).nom);
		assertEquals("Table d'été", produits.get(1).nom);
		assertTrue(pile.transmissionUniqueCMS(SimpleCrawler.commandePHP("update_or_add_product", Collections.singletonMap("couleur", "bleu"))).contains("couleur"));
	}

	@Test
	void mauvaiseCle() {
		BDD bdd = bdd("/module/communication.php", "fausse");
		Fc.isErreurHTTP = false;
		assertNull(bdd.getTypeConfig());
		assertTrue(bdd.getConcurrents(false, null).isEmpty());
		assertTrue(Fc.isErreurHTTP);
	}
}
