/*
 * Drives the whole script editor window (CSS and regex tester, step-by-step debugger, launches,
 * WIZ assistant, script tester) through its handlers, against pages served on a local port, then
 * checks the code rewriting these features rest on. The tests share one static Developpeur window,
 * its current site and the scripts saved by earlier tests, so they run in @Order: the launch test
 * reloads the Debug script saved by the debugger test. user.home is set in the static initializer
 * so anything reading it sees the temporary folder. Helpers act on the event thread through edt,
 * find components by field name, and poll with attendre, which fails after 60 s.
 */
package main;

import static main.Fenetres.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.jmx.builder.JmxBuilder;

/**
 * Testeur, débuggeur, assistant, testeur CSS/regex et lancements de l'éditeur, par les gestionnaires de la fenêtre, sur
 * des pages servies ici ; puis les règles sur lesquelles ils reposent. user.home est un dossier temporaire.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IdeDebugTest {

	static final Path home;
	static {
		try {
			// Runs when the class initializes, before @BeforeAll, so the editor and its
			// configuration are created under this home.
			home = Files.createTempDirectory("ide-debug");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.setProperty("user.home", home.toString());
	}

	/**
	 * A product page: title, price with a decimal comma and euro sign, reference, a link to /p2
	 * and three list items.
	 */
	static final String PAGE = "<html><body><h1 class='titre'>Chaise en bois</h1><span class='prix'>49,90 €</span><div class='ref'>REF-1234</div>"
			+ "<a href='/p2'>2</a><ul><li class='item'>un</li><li class='item'>deux</li><li class='item'>trois</li></ul></body></html>";
	static HttpServer serveur;
	static String base;
	static Developpeur dev;

	@BeforeAll
	static void ouvrir() throws Exception {
		serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serveur.createContext("/", e -> {
			// /p2 is the same page with another title and price, so a crawl from / finds two
			// products.
			byte[] corps = (e.getRequestURI().getPath().equals("/p2") ? PAGE.replace("Chaise en bois", "Table ronde").replace("49,90", "120,00") : PAGE)
					.getBytes(StandardCharsets.UTF_8);
			e.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			// Only / and /p2 get status 200; any other path gets 404 with the same body.
			e.sendResponseHeaders(e.getRequestURI().getPath().matches("/(p2)?") ? 200 : 404, corps.length);
			e.getResponseBody().write(corps);
			e.close();
		});
		serveur.start();
		base = "http://127.0.0.1:" + serveur.getAddress().getPort();
		edt(() -> dev = new Developpeur(false, false, false)); // sur l'EDT : l'éditeur se dessine pendant la construction
		edt(() -> dev.setSize(1600, 1000));
	}

	@AfterAll
	static void fermer() {
		serveur.stop(0);
	}

	/** A6 : sélecteur CSS, regex (invalide aussi) et post-traitement sur la page de test chargée */
	@Test
	@Order(1)
	void testeurCssRegexPostTraitement() throws Exception {
		// Starts with an empty test page to reach the warning.
		nouveauScript("Testeur", "");
		JTextField pageTest = champ("pageTest");
		edt(() -> pageTest.setText(""));
		cliquer(champ("btnTesterLaFonction"));
		fermerMessage(Tr.t("Aucune page de test indiquée."));

		edt(() -> pageTest.setText(base + "/"));
		// Type 1 returns every match as index-> value lines, type 0 the first match's attribute,
		// type 2 a regex whose group is given in the mask field.
		assertEquals("[0-> un\n1-> deux\n2-> trois\n]", testerFonction(1, "li.item", "text"));
		assertEquals("/p2", testerFonction(0, "a", "href"));
		assertEquals("49,90 €", testerFonction(2, "class=\"prix\">([^<]+)<", "1"));
		// An invalid regex shows the exception class name as the result.
		assertTrue(testerFonction(2, "prix\">([^<+", "1").startsWith("jregex.PatternSyntaxException"));

		// Fills the tester with the price span before applying the price post-processing.
		testerFonction(0, "span.prix", "innerHTML");
		JComboBox<?> postTraitement = champ("posttrraitement_1");
		edt(() -> {
			postTraitement.setSelectedIndex(2); // price
			((JButton) champ("button_debugger_special_2")).doClick();
		});
		// "49,90 €" becomes 49.9.
		assertEquals("49.9", dev.resultatTesteur.getText());
	}

	/** A4 : point d'arrêt ¤ et de ligne, variables, F7, F9, Ctrl+Maj+I ; menu du comportement enregistré ; mode pas à pas désactivé */
	@Test
	@Order(2)
	void debuggeur() throws Exception {
		nouveauScript("Debug", "titre = ¤select(\"h1.titre\", code, \"text\")\ndef prix = cleanSelect(\"span.prix\", code, \"\", \"price\")\n"
				+ "def ref = select(\"div.ref\", code, \"text\")\nnb = 3\nfunction(\"add_product\", [titre, prix, ref])");
		JCheckBoxMenuItem ignorerTextuels = champ("chckbxmnIgnorePointArretCaractere");
		// ¤ breakpoints start ignored; the click turns that off, and the saved configuration
		// follows a little later, hence the polling.
		assertTrue(ignorerTextuels.isSelected(), "les points d'arrêt ¤ sont ignorés par défaut");
		edt(ignorerTextuels::doClick);
		attendre(() -> !Developpeur.conf.defaultIgnoreBreakpoints);
		// point d'arrêt de ligne : clic dans la marge, ligne 4
		edt(() -> {
			Rectangle r = dev.editeur.textArea.modelToView(dev.editeur.textArea.getLineStartOffset(3));
			dev.editeur.iconeRowHeader.dispatchEvent(new MouseEvent(dev.editeur.iconeRowHeader, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, r.y + 2, 1, false));
		});
		assertEquals("[4]", dev.editeur.pointsArretsLignesForpage.toString());
		// The test runs step by step on the local page without executing the commands.
		edt(() -> {
			((JTextField) champ("pageTest")).setText(base + "/");
			((JCheckBox) champ("chckbxExcuterLesCommandes")).setSelected(false);
			((JButton) champ("btnTesterLeScriptPasAPas")).doClick();
		});
		// Stops at the ¤, shows the debug tab and copies the selector into the debugger field.
		arret("FORPAGE_1", 1);
		assertSame(dev.panel_debug, dev.tabbedPane.getSelectedComponent());
		assertEquals("h1.titre", dev.debuggerSelecteurCSS.getText());

		// F7 runs on to the next breakpoint, the line breakpoint on 4, where ref is already set.
		touche(KeyEvent.VK_F7, 0);
		arret("FORPAGE_LINE_4", 4);
		assertEquals("REF-1234", dev.variablesDebuggageLocales.get("ref").valeur);
		edt(() -> dev.debbugage_liste_variables.setSelectedItem("titre"));
		attendre(() -> "Chaise en bois".equals(dev.debuggerAfficheur.getText()));
		edt(() -> {
			String texte = dev.editeur.textArea.getText();
			int i = texte.indexOf("cleanSelect(");
			dev.editeur.textArea.select(i, texte.indexOf(')', i) + 1);
		});
		touche(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
		assertEquals("49.9", dev.debuggerAfficheur.getText());

		touche(KeyEvent.VK_F9, 0);
		arret("FORPAGE_LINE_5", 5);
		assertEquals(3, dev.variablesDebuggageLocales.get("nb").valeur);
		touche(KeyEvent.VK_F7, 0);
		// The last F7 finishes the script, and the echoed command carries the price 49.9.
		assertTrue(console(Lanceur.threadsMegaImporter.get(0)).contains("echo add_product('Chaise en bois', 49.9, 'REF-1234');"));

		// mode pas à pas désactivé (enregistré) : le crawl en debug suit les liens et ne s'arrête qu'aux ¤
		edt(((JCheckBoxMenuItem) champ("chckbxmnDesacModePasAPas"))::doClick);
		attendre(() -> Developpeur.conf.defaultIgnoreBreakpointsPasaPas);
		edt(() -> ((JTextField) champ("url")).setText(base + "/"));
		enregistrer();
		ThreadMegaImporter avant = Lanceur.threadsMegaImporter.get(0);
		cliquer(champ("lancerDebuggeurPasAPas"));
		fermerMessage(null); // aide affichée la première fois
		// Each new run appears first in threadsMegaImporter, so a different first entry means the
		// launch started.
		attendre(() -> Lanceur.threadsMegaImporter.get(0) != avant);
		ThreadMegaImporter th = Lanceur.threadsMegaImporter.get(0);
		JTextField urlDebug = champ("URLdebugguee");
		// The ¤ stops once on / and once on /p2, the page reached through its link.
		arret("FORPAGE_1", 1);
		attendre(() -> urlDebug.getText().equals(base + "/"));
		touche(KeyEvent.VK_F7, 0);
		arret("FORPAGE_1", 1);
		attendre(() -> urlDebug.getText().equals(base + "/p2"));
		touche(KeyEvent.VK_F7, 0);
		console(th);
		// Turns step mode back on, then reads the configuration from disk into a fresh object and
		// swaps the live one back, to check the ¤ setting was saved.
		edt(((JCheckBoxMenuItem) champ("chckbxmnDesacModePasAPas"))::doClick);
		attendre(() -> !Developpeur.conf.defaultIgnoreBreakpointsPasaPas);
		Configuration ouverte = Developpeur.conf;
		Developpeur.conf = null;
		Configuration.charger();
		Configuration relue = Developpeur.conf;
		Developpeur.conf = ouverte;
		assertFalse(relue.defaultIgnoreBreakpoints);
	}

	/** A7 : script enregistré, sélection, tous les scripts actifs du site ; arrêt */
	@Test
	@Order(3)
	void lancements() throws Exception {
		// Two CSV files: one for the whole script, one for the selected line only.
		String csv = home.resolve("lancement.csv").toString().replace('\\', '/'), selection = csv.replace(".csv", "-sel.csv");
		nouveauScript("Export", "csv('" + csv + "', ['titre': select('h1', code, 'text')])");
		edt(() -> ((JTextField) champ("url")).setText(base + "/"));
		enregistrer();
		edt(((JButton) champ("button_lancer_un_script"))::doClick);
		console(Lanceur.threadsMegaImporter.get(0));
		// A header plus one row for each of / and /p2.
		assertEquals(3, Files.readAllLines(Path.of(csv)).size(), "en-tête et les deux pages");

		ThreadMegaImporter avant = Lanceur.threadsMegaImporter.get(0);
		edt(() -> {
			// Appends a line and selects exactly that line for the selection run.
			dev.editeur.textArea.append("\ncsv('" + selection + "', ['page': urlPage])");
			dev.editeur.textArea.select(dev.editeur.textArea.getText().lastIndexOf("\n") + 1, dev.editeur.textArea.getText().length());
		});
		cliquer(champ("lancerSelection"));
		JOptionPane question = boite();
		// The answer that runs only the selected line, without the rest of the script.
		edt(() -> bouton(question, Tr.t("Non, ne lancer que ce morceau sans que les autres n'interfèrent")).doClick());
		attendre(() -> Lanceur.threadsMegaImporter.get(0) != avant);
		console(Lanceur.threadsMegaImporter.get(0));
		assertEquals(3, Files.readAllLines(Path.of(selection)).size());
		// csv() appends rows, so a whole-script run would have grown this file past 3 lines.
		assertEquals(3, Files.readAllLines(Path.of(csv)).size(), "seule la sélection a tourné");

		// arrêt d'un script bloqué sur un point d'arrêt
		edt(() -> dev.chargerScript(dev.siteCourant, script("Debug"), false));
		edt(((JButton) champ("button_lancer_un_script"))::doClick);
		ThreadMegaImporter th = Lanceur.threadsMegaImporter.get(0);
		arret("FORPAGE_1", 1);
		edt(dev.button_arret::doClick);
		console(th, Tr.t("demandé par l'utilisateur depuis l'Editeur de Scripts"));
		assertNull(dev.bindingDebuggage);

		// Ignores ¤ again so the run of every active script does not stop, and deletes the CSV so
		// its new line count covers this run alone.
		edt(((JCheckBoxMenuItem) champ("chckbxmnIgnorePointArretCaractere"))::doClick);
		attendre(() -> Developpeur.conf.defaultIgnoreBreakpoints);
		Files.delete(Path.of(csv));
		edt(((JButton) champ("btnNewButton"))::doClick);
		String tous = console(Lanceur.threadsMegaImporter.get(0));
		assertTrue(tous.contains("Export #") && tous.contains("Debug #"), tous);
		assertEquals(3, Files.readAllLines(Path.of(csv)).size());
	}

	/** A5 : les commentaires //WIZ_* deviennent des champs ; les modifier et enregistrer réécrit le script */
	@Test
	@Order(4)
	void assistant() throws Exception {
		nouveauScript("Assistant", "//WIZ_TITLE #name:Réglages\n"
				+ "selecteur = \"h1.titre\" //WIZ_VARIABLE #name:Sélecteur #css\n"
				+ "def nbMax = 10; //WIZ_VARIABLE #name:Nombre max\n"
				+ "// ignore = 1 //WIZ_VARIABLE\n"
				+ "vide = null //WIZ_VARIABLE\n"
				+ "actif = true //WIZ_BOOL #name:Actif\n"
				+ "entete = \"Ligne 1\" //WIZ_TEXT\n"
				+ "colonnes = [\"titre\"] //WIZ_LIST\n"
				+ "cles = [\"a\":\"1\"] //WIZ_MAP\n"
				+ "//WIZ_COMMENT #name:Un commentaire\n"
				+ "//WIZ_LINK #name:Doc #link:" + base + "/\n"
				+ "//WIZ_SEPARATOR\n"
				+ "//WIZ_CODE #name:Traitement <\n"
				+ "println 1\n"
				+ "//> WIZ_CODE\n"
				+ "//WIZ_BUTTON #name:Calculer #code:output = 6*7\n"
				+ "lien = \"\" //WIZ_VARIABLE #name:Calcul #code:output = 'calcul ' + (6*7)\n"
				+ "//WIZ_EXECUTE setGlobal(\"vu\", 1)");
		edt(() -> dev.tabbedPane_1.setSelectedIndex(2));
		Map<Class<?>, Integer> nombres = new HashMap<Class<?>, Integer>();
		for (Object champ : dev.champ2ligne.keySet()) nombres.merge(champ.getClass(), 1, Integer::sum);
		assertEquals(Integer.valueOf(1), nombres.get(ChampsSelecteur.class));
		// nbMax, vide and lien; the WIZ_VARIABLE inside a comment line gives no field.
		assertEquals(Integer.valueOf(3), nombres.get(ChampsTexteNombre.class), "la ligne en commentaire est ignorée");
		assertEquals(Integer.valueOf(1), nombres.get(JCheckBox.class));
		assertEquals(Integer.valueOf(1), nombres.get(JTextArea.class));
		assertEquals(Integer.valueOf(1), nombres.get(ChampListe.class));
		assertEquals(Integer.valueOf(1), nombres.get(ChampMap.class));
		assertEquals(Integer.valueOf(1), nombres.get(Editeur.class));
		assertNotNull(composant(dev.assistant, JLabel.class, l -> l.getText().contains("Réglages")));
		assertNotNull(composant(dev.assistant, JButton.class, b -> b.getText().contains("Doc")));
		// The line keys are zero-based: FORPAGE_16 is lien, the seventeenth line, and FORPAGE_2
		// below is nbMax, the third.
		ChampsTexteNombre calcul = (ChampsTexteNombre) dev.champ2ligne.keySet().stream().filter(c -> "FORPAGE_16".equals(dev.champ2ligne.get(c))).findFirst().get();
		// The #code of the variable fills its field with its output.
		attendre(() -> "calcul 42".equals(calcul.champ.getText()));
		// The WIZ_EXECUTE line sets the global vu in the crawler the assistant runs its code with.
		attendre(() -> dev.crawlCodeCommentaire != null && Integer.valueOf(1).equals(dev.crawlCodeCommentaire.globalGroovy.get("vu")));
		cliquer(composant(dev.assistant, JButton.class, b -> b.getText().contains("Calculer")));
		// The button's output opens a window showing 42, which fenetreAvecTexte closes.
		attendre(() -> fenetreAvecTexte("42"));

		edt(() -> {
			for (Map.Entry<Object, String> e : dev.champ2ligne.entrySet()) {
				Object c = e.getKey();
				if (c instanceof ChampsSelecteur) ((ChampsSelecteur) c).champs.setText("div.ref");
				else if (c instanceof JCheckBox) ((JCheckBox) c).setSelected(false);
				else if (c instanceof JTextArea) ((JTextArea) c).setText("Ligne \"2\"");
				else if (c instanceof Editeur) ((Editeur) c).setText("println 2\n");
				else if (c instanceof ChampListe) {
					// Adds a second list entry, then fills it.
					composant((ChampListe) c, JButton.class, b -> Tr.t("Ajouter").equals(b.getText())).doClick();
					((ChampListe) c).champsListe.get(1).setText("prix");
				}
				else if (e.getValue().equals("FORPAGE_2")) ((ChampsTexteNombre) c).champ.setText("25");
			}
			dev.enregistrerAssistant.doClick();
		});
		// Waits until the saved script holds the new selector and the editor is marked saved.
		attendre(() -> dev.scriptCourant.scriptGroovy.contains("\"div.ref\";") && dev.isEnregistre());
		// une valeur qui contient le mot null n'est pas la carte null
		ChampMap[] carte = new ChampMap[1];
		edt(() -> {
			carte[0] = new ChampMap(null, null);
			carte[0].set("[\"etat\" : \"nullable\"]");
		});
		// The value nullable still gives a map, printed with spaces around brackets and colon.
		assertEquals("[ \"etat\" : \"nullable\" ]", carte[0].getPourCode());
		// un nombre garde tous ses chiffres quand une liste se charge, et un nombre saisi avec une virgule ne l'arrête pas
		ChampsTexteNombre[] champsNombre = new ChampsTexteNombre[2];
		edt(() -> {
			for (int i = 0; i < 2; i++) {
				// 12345678901 is above the int maximum 2147483647; 12,5 has a decimal comma.
				champsNombre[i] = new ChampsTexteNombre(i == 0 ? "12345678901" : "12,5", null);
				champsNombre[i].cbxNombre.setSelected(true);
				champsNombre[i].setSelectModelTentative(new ArrayList<Object>(List.of(1, 2)));
			}
		});
		assertEquals("12345678901", champsNombre[0].getText());
		// Loading the list [1, 2] adds its two items to the one already shown, giving 3.
		assertEquals(3, champsNombre[1].select.getItemCount());
		// Every edited variable line gets a semicolon before its comment, quotes in text are
		// escaped, lists and maps are spaced, the commented line and the other markers are
		// untouched, and lien keeps its computed value.
		assertEquals("//WIZ_TITLE #name:Réglages\n"
				+ "selecteur = \"div.ref\"; //WIZ_VARIABLE #name:Sélecteur #css\n"
				+ "def nbMax = 25; //WIZ_VARIABLE #name:Nombre max\n"
				+ "// ignore = 1 //WIZ_VARIABLE\n"
				+ "vide = null; //WIZ_VARIABLE\n"
				+ "actif = false; //WIZ_BOOL #name:Actif\n"
				+ "entete = \"Ligne \\\"2\\\"\"; //WIZ_TEXT\n"
				+ "colonnes = [ \"titre\", \"prix\" ]; //WIZ_LIST\n"
				+ "cles = [ \"a\" : \"1\" ]; //WIZ_MAP\n"
				+ "//WIZ_COMMENT #name:Un commentaire\n"
				+ "//WIZ_LINK #name:Doc #link:" + base + "/\n"
				+ "//WIZ_SEPARATOR\n"
				+ "//WIZ_CODE #name:Traitement <\n"
				+ "println 2\n"
				+ "//> WIZ_CODE\n"
				+ "//WIZ_BUTTON #name:Calculer #code:output = 6*7\n"
				+ "lien = \"calcul 42\"; //WIZ_VARIABLE #name:Calcul #code:output = 'calcul ' + (6*7)\n"
				+ "//WIZ_EXECUTE setGlobal(\"vu\", 1)", dev.scriptCourant.scriptGroovy);
		// Parsing throws if the rewritten script is not valid Groovy.
		new GroovyShell().parse(dev.scriptCourant.scriptGroovy);
	}

	/** A3 : le script sur une page de test ou un code saisi, avec ou sans exécution des commandes (module de la boutique), options de test, erreur Groovy */
	@Test
	@Order(5)
	void testeur() throws Exception {
		Path donnees = Files.createDirectories(home.resolve("module"));
		Map<String, String> env = new HashMap<String, String>();
		env.put("MODULE_DATA", donnees.toString());
		env.put("MODULE_KEY", "cle");
		// Runs the shop module stub with its data folder and key in the environment;
		// try-with-resources stops it after the test.
		try (ServeurPhp module = new ServeurPhp(env, ServeurPhp.STUBS.resolve("module/communication.php").toString())) {
			AjSite[] fenetres = new AjSite[1];
			edt(() -> fenetres[0] = new AjSite(dev, null));
			AjSite ajout = fenetres[0];
			edt(() -> {
				((JTextField) champDe(ajout, "nom")).setText("Boutique");
				((JTextField) champDe(ajout, "lienConnexion")).setText(module.url + "/module/communication.php?key=cle");
			});
			cliquer(bouton(ajout, Tr.t("Enregistrer")));
			attendre(() -> dev.siteCourant != null && "Boutique".equals(dev.siteCourant.nom));
			nouveauScript("Produits", "function('add_product', [select('h1', code, 'text'), cleanSelect('span.prix', code, '', 'price')])");
			// The id is set once the new script is saved to the shop site.
			attendre(() -> dev.scriptCourant.id_concurrents > 0);

			String sans = tester(base + "/", false);
			assertTrue(sans.contains("echo add_product('Chaise en bois', 49.9);"), sans);
			// Without executing the commands, the command is echoed but the shop database stays
			// empty.
			assertEquals("", ServeurPhp.base(donnees, "select nom from produits"));

			cliquer(champ("button_test_option"));
			PanOptions options = fenetre(PanOptions.class);
			edt(() -> {
				// Turning on displayCommands keeps the echo lines in the console when commands are
				// executed.
				composant(options, JCheckBox.class, c -> c.getText().equals("displayCommands")).doClick();
				bouton(options, Tr.t("Enregistrer")).doClick();
			});
			String avec = tester(base + "/", true);
			assertTrue(avec.contains("echo add_product('Chaise en bois', 49.9);"), avec);
			// Executed, the command inserts the product row into the shop database.
			assertEquals("Chaise en bois|49.9", ServeurPhp.base(donnees, "select nom, prix from produits"));

			cliquer(champ("btnCodeSourceManuelTest"));
			JFrame saisie = fenetre(JFrame.class, f -> Tr.t("Indiquer manuellement le code source").equals(f.getTitle()));
			edt(() -> {
				composant(saisie, JTextArea.class, t -> true).setText("<h1>Lampe</h1><span class='prix'>15,50</span>");
				bouton(saisie, Tr.t("Enregistrer")).doClick();
			});
			// An empty test page makes the tester use the source code typed by hand.
			assertTrue(tester("", false).contains("echo add_product('Lampe', 15.5);"));

			edt(() -> dev.editeur.setText("function('add_product', [inconnue()])"));
			String erreur = tester("", false);
			// A call to an undefined function yields the script error message naming it.
			assertTrue(erreur.contains(Tr.t("Erreur du script Grimport lors du script exécuté sur la page crawlée")) && erreur.contains("inconnue"), erreur);
		}
	}

	/** Pré-traitement des ¤ : chaque forme devient son appel debuggable_* numéroté, avec les variables locales (liste vide sans def) */
	@Test
	@Order(6)
	void preTraitementPointsArret() throws Exception {
		// Each ¤ is numbered from 1 in order of appearance. The variable list holds only names
		// declared with def before that point, so the first call has an empty list, a is never
		// listed, and b appears from its own line on; a lone ¤ becomes debuggable_breakpoint.
		String code = OrdonanceurScript.pretraitementScriptGroovy("a = ¤select('h1', code, 'text')\ndef b = ¤cleanRegex(\"prix'>([^<]+)<\", code, 1, 'price')\nc = ¤(b, a)\n¤", "FORPAGE");
		assertTrue(code.contains("a =  debuggable_select('FORPAGE_1', [  ] ,'h1', code, 'text')"), code);
		assertTrue(code.contains("def b =  debuggable_cleanRegex('FORPAGE_2', [ \"b\":UD5AZ({b}),  ] ,\"prix'>"), code);
		assertTrue(code.contains("c =  debuggable_breakpoint_variables('FORPAGE_3', [ \"b\":UD5AZ({b}),  ] ,b, a)"), code);
		assertTrue(code.endsWith(" debuggable_breakpoint('FORPAGE_4', [ \"b\":UD5AZ({b}),  ] ); "), code);
		// The flag is static and shared, so it is restored in finally; while it is set, running
		// the preprocessed code does not stop at the ¤.
		boolean ignores = Developpeur.ignoreBreakpointsCaractere;
		Developpeur.ignoreBreakpointsCaractere = true;
		try {
			SimpleCrawler crawl = new SimpleCrawler(new MegaImporter(), null, 10, 1, 0, 1, 0, 1000);
			Binding binding = crawl.fonctionsBinding(new Binding(), new JmxBuilder(), base, 0, null, null, "FORPAGE");
			binding.setVariable("code", PAGE);
			new GroovyShell(binding).evaluate(code);
			assertEquals("Chaise en bois", binding.getVariable("a"));
			// c takes b, the first expression of ¤(b, a), which is 49.9.
			assertEquals(49.9, ((Number) binding.getVariable("c")).doubleValue(), 0.001, "¤(…) rend sa première expression");
		} finally {
			Developpeur.ignoreBreakpointsCaractere = ignores;
		}
	}

	/** Mode pas à pas : RDHZ8 devant chaque ligne où il peut se placer, noms des variables par ligne ; enleverDuCodePointsArret le retire */
	@Test
	@Order(7)
	void instrumentationPasAPas() {
		String code = "def a = 1\nif (a > 0)\n  a++\nclass C {\n  int x = 1\n}\ndef t = \"\"\"x\ny\"\"\"\nb = [1,\n2]\nprintln(a + b.size())";
		// r[0] is the instrumented code with CRLF line ends; r[1] maps each line number to the
		// variable names listed on it.
		Object[] r = Developpeur.prepareModePasAPas(null, code, "FINAL");
		String[] lignes = ((String) r[0]).split("\r\n");
		assertTrue(lignes[0].startsWith("RDHZ8(1,2,[]); def a = 1"), lignes[0]);
		assertTrue(lignes[1].startsWith("RDHZ8(2,2,[") && lignes[1].contains("UD5AZ({a})") && lignes[1].endsWith("]); if (a > 0)"), lignes[1]);
		// These lines get no call because a statement cannot start there: an if body without
		// braces, a class body, the inside of a multi-line string, the continuation of a list.
		assertEquals("  a++", lignes[2], "corps d'un if sans accolade");
		assertEquals("  int x = 1", lignes[4], "corps d'une classe");
		assertEquals("y\"\"\"", lignes[7], "chaîne sur plusieurs lignes");
		assertEquals("2]", lignes[9], "liste sur plusieurs lignes");
		assertTrue(lignes[10].startsWith("RDHZ8(11,2,["), lignes[10]);
		@SuppressWarnings("unchecked")
		Map<Integer, Map<Integer, String>> noms = (Map<Integer, Map<Integer, String>>) r[1];
		assertEquals("a", noms.get(2).get(0));
		// Removing the calls restores the original code with CRLF line ends and a final CRLF.
		assertEquals(code.replace("\n", "\r\n") + "\r\n", Developpeur.enleverDuCodePointsArret((String) r[0]));
		new GroovyShell().parse(OrdonanceurScript.pretraitementScriptGroovy((String) r[0], "FINAL"));
	}

	// ---------------------------------------------------------------------------------------------

	/** Nouveau script de crawl du site ouvert, partie FORPAGE donnée, enregistré */
	static void nouveauScript(String nom, String forpage) throws Exception {
		Predicate<JButton> ajouter = b -> Tr.t("Ajouter un script").equals(b.getToolTipText());
		// The button is found by its tooltip, since it may not exist yet when the test starts.
		attendre(() -> bouton(dev, ajouter) != null);
		cliquer(bouton(dev, ajouter));
		// The name field showing the default name means the new script is open.
		attendre(() -> Tr.t("Nouveau script").equals(((JTextField) champ("nom")).getText()));
		edt(() -> {
			((JTextField) champ("nom")).setText(nom);
			((JButton) champ("boutonSwitchModeScript")).doClick();
			dev.typeScript.setSelectedIndex(1);
			dev.editeur.setText(forpage);
		});
		enregistrer();
	}

	/** Enregistre et attend la fin de l'enregistrement (le bouton reprend son texte) */
	static void enregistrer() throws Exception {
		// While saving the button shows another text; it returns to Enregistrer when saving ends.
		edt(dev.btnEnregistrer::doClick);
		attendre(() -> Tr.t("Enregistrer").equals(dev.btnEnregistrer.getText()) && dev.isEnregistre());
	}

	static Concurrent script(String nom) {
		// get throws NoSuchElementException when no script has that name.
		return dev.siteCourant.scripts.stream().filter(s -> nom.equals(s.name)).findFirst().get();
	}

	/**
	 * Types 0 and 1 take the selection from the combo box, type 2 from the mask field. The result
	 * is read after edt returns, so it relies on the click filling it on the event thread.
	 */
	static String testerFonction(int type, String expression, String selection) throws Exception {
		edt(() -> {
			dev.selectOrRegex.setSelectedIndex(type);
			dev.selecteurCSS.setText(expression);
			if (type < 2) dev.selectionSelect.setSelectedItem(selection);
			else dev.textMasque.setText(selection);
			((JButton) champ("btnTesterLaFonction")).doClick();
		});
		return dev.resultatTesteur.getText();
	}

	static String tester(String page, boolean executer) throws Exception {
		edt(() -> {
			((JTextField) champ("pageTest")).setText(page);
			((JCheckBox) champ("chckbxExcuterLesCommandes")).setSelected(executer);
			((JButton) champ("btnTesterLeScript")).doClick();
		});
		// The run started by the click is the first entry of threadsMegaImporter.
		return console(Lanceur.threadsMegaImporter.get(0));
	}

	/** Ce que l'analyse a écrit sur sa console, une fois finie ; sa fenêtre est fermée */
	static String console(ThreadMegaImporter th) throws Exception {
		return console(th, Tr.t("FIN de l'analyse. Vous pouvez quitter la fenêtre"));
	}

	static String console(ThreadMegaImporter th, String fin) throws Exception {
		// Waits for the script to end, then for the end message in its log, because the log may be
		// written after finThread is set.
		attendre(() -> th.megaImporter != null && th.megaImporter.script != null && th.megaImporter.script.finThread);
		Path log = Path.of(Fc.dossierLogs(th.megaImporter), "LOG GRIMPORT.txt");
		attendre(() -> Files.exists(log) && lire(log).contains(fin));
		if (th.megaImporter.frame != null) edt(th.megaImporter.frame::dispose);
		return lire(log);
	}

	/**
	 * Returns an empty string on a read error, so polling treats an unreadable log as not ready
	 * yet.
	 */
	static String lire(Path fichier) {
		try {
			return new String(Files.readAllBytes(fichier), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/** Arrêt au point d'arrêt donné, l'éditeur montrant sa ligne */
	static void arret(String numero, int ligne) throws Exception {
		// All three must hold: a debug binding, the breakpoint button ending with #number, and the
		// editor's current line.
		attendre(() -> dev.bindingDebuggage != null && ((JButton) champ("numeroBreakpoint")).getText().endsWith("#" + numero)
				&& Integer.valueOf(ligne).equals(dev.editeur.ligneActuelleDebuggeurForpage));
	}

	static void touche(int touche, int modificateurs) throws Exception {
		// The key goes straight to the text area; the 300 ms pause lets the handler start before
		// the next check.
		edt(() -> dev.editeur.textArea.dispatchEvent(new KeyEvent(dev.editeur.textArea, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modificateurs, touche, KeyEvent.CHAR_UNDEFINED)));
		Thread.sleep(300);
	}

	/**
	 * Unlike BooleanSupplier, it lets a condition throw checked exceptions such as the reflective
	 * field lookup.
	 */
	interface Condition {
		boolean test() throws Exception;
	}

	static void attendre(Condition condition) throws Exception {
		// Allows 60 s, then fails with délai dépassé.
		long fin = System.currentTimeMillis() + 60_000;
		while (!condition.test()) {
			assertTrue(System.currentTimeMillis() < fin, "délai dépassé");
			Thread.sleep(100);
		}
	}

	/**
	 * The result type is inferred at the call, so a wrong type shows up there as a
	 * ClassCastException.
	 */
	static <T> T champ(String nom) throws ReflectiveOperationException {
		return champDe(dev, nom);
	}

	static JButton bouton(Container racine, Predicate<JButton> filtre) {
		return composant(racine, JButton.class, filtre);
	}

	static JButton bouton(Container racine, String texte) {
		return bouton(racine, b -> texte.equals(b.getText()));
	}

	static <T extends Window> T fenetre(Class<T> classe) throws Exception {
		return fenetre(classe, w -> true);
	}

	static <T extends Window> T fenetre(Class<T> classe, Predicate<T> filtre) throws Exception {
		List<T> trouve = new ArrayList<T>();
		// Collects every showing window of the class that passes the filter, and returns the first
		// once there is one.
		attendre(() -> {
			for (Window w : Window.getWindows())
				if (classe.isInstance(w) && w.isShowing() && filtre.test(classe.cast(w))) trouve.add(classe.cast(w));
			return !trouve.isEmpty();
		});
		return trouve.get(0);
	}

	/**
	 * Closes the window it finds, so a later search does not match it again.
	 */
	static boolean fenetreAvecTexte(String texte) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && composant(w, JTextArea.class, t -> texte.equals(t.getText())) != null) {
				w.dispose();
				return true;
			}
		return false;
	}

	/** La boîte de message affichée */
	static JOptionPane boite() throws Exception {
		JOptionPane[] trouve = new JOptionPane[1];
		attendre(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && (trouve[0] = composant(w, JOptionPane.class, o -> true)) != null) return true;
			return false;
		});
		return trouve[0];
	}

	static void fermerMessage(String message) throws Exception {
		JOptionPane boite = boite();
		// A null message only closes the box without checking its text.
		if (message != null) assertEquals(message, boite.getMessage());
		edt(() -> SwingUtilities.getWindowAncestor(boite).dispose());
	}
}
