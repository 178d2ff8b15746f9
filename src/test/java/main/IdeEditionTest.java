/*
 * Drives the real developer window through its own handlers, one ordered step after another,
 * sharing the static dev and scriptA between tests. Work that may open a modal dialog is started
 * with cliquer or invokeLater, so the test thread stays free. The dialog is then found by polling
 * the shown windows. Everything else runs synchronously on the EDT through edt. Saves finish
 * asynchronously, so results are awaited with attendre, which watches the script fields and the
 * history files written on disk. Private widgets are reached by reflection on dev's field names.
 * Unnamed widgets are found by searching the component tree.
 */
package main;

import static main.Fenetres.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.digest.DigestUtils;
import org.fife.ui.autocomplete.Completion;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Edition des scripts dans l'éditeur (site local), la fenêtre des paramètres, la connexion
 * administrateur et les outils, par les gestionnaires de la fenêtre. Les étapes se suivent sur le
 * même script ("Script A"). Le dossier de travail est sous un user.home temporaire, fixé avant le
 * chargement de Developpeur.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IdeEditionTest {

	static final Path home;
	static {
		try {
			// A static initializer runs before @BeforeAll, so the home property is already set
			// when ouvrir starts the program.
			home = Files.createTempDirectory("ide-edition");
		} catch (IOException e) {
			// A checked exception cannot leave a static initializer, so it is rethrown unchecked.
			throw new UncheckedIOException(e);
		}
		System.setProperty("user.home", home.toString());
	}

	static Developpeur dev;
	static Concurrent scriptA;
	/**
	 * Parts 0, 1 and 2 end up in scriptLiens, scriptGroovy and scriptFinal. Part 0 holds a //LOCK
	 * block so that saving has something to hide.
	 */
	static final String[] PARTIES = {"println('initial')\n//LOCK\nsecret()\n//LOCK_END", "println('forpage')", "println('final')"};

	@BeforeAll
	static void ouvrir() {
		MegaImporter.main(new String[] {"developpeur"}); // ouverture comme au démarrage du programme
		// This is the instance the program itself created; every later test works on it.
		dev = Developpeur.developpeur;
	}

	@Test
	@Order(1)
	void ajouterEcrireLesTroisPartiesRegler() throws Exception {
		// The click is queued rather than run in place. Completion is detected by polling the name
		// field.
		cliquer(bouton(b -> Tr.t("Ajouter un script").equals(b.getToolTipText())));
		JTextField nom = champ("nom");
		// The default name appearing in the form shows that the new script is loaded, so
		// scriptCourant can be captured next.
		attendre(() -> Tr.t("Nouveau script").equals(nom.getText()));
		scriptA = dev.scriptCourant;
		edt(() -> {
			nom.setText("Script A");
			((JButton) champ("boutonSwitchModeScript")).doClick(); // script de crawling en 3 parties
			// Each pass selects a part through partie, which stores the previous part's text, and
			// then writes the new text.
			for (int i = 0; i < 3; i++) {
				partie(i);
				dev.editeur.setText(PARTIES[i]);
			}
			// Switching back to part 0 also stores part 2's text. It leaves the editor on the part
			// checked below.
			partie(0);
			((JTextField) champ("profondeur")).setText("3");
			((JTextField) champ("delai")).setText("250");
		});
		// le sélecteur rend la partie INITIAL, le bloc //LOCK déjà réduit (pas administrateur)
		assertEquals(Developpeur.postTraitementScriptGroovy(PARTIES[0]), dev.editeur.getText());

		edt(dev.btnEnregistrer::doClick);
		// Both conditions are needed: the depth proves the form was read, and a single history
		// file proves the write finished.
		attendre(() -> scriptA.profondeur == 3 && historique("Script A").length == 1);
		assertEquals("Script A", scriptA.name);
		// The lock block is saved as one //STRONG_CODE line followed by a non-space token. The
		// visible line before it is kept.
		assertTrue(scriptA.scriptLiens.matches("println\\('initial'\\)\n//STRONG_CODE \\S+"), scriptA.scriptLiens);
		assertEquals(PARTIES[1], scriptA.scriptGroovy);
		assertEquals(PARTIES[2], scriptA.scriptFinal);
		assertEquals(250, scriptA.delai);
	}

	@Test
	@Order(2)
	void rouvrirApresRedemarrage() throws Exception {
		Configuration ouverte = Developpeur.conf;
		// Clearing conf makes charger read the configuration from disk. The open configuration is
		// put back right after, so the other tests keep using it.
		Developpeur.conf = null;
		Configuration.charger();
		Configuration relue = Developpeur.conf;
		Developpeur.conf = ouverte;
		// The reloaded script is matched by idUnique in the first site's list.
		Concurrent relu = relue.sites.get(0).scripts.stream().filter(s -> scriptA.idUnique.equals(s.idUnique)).findFirst().get();
		// A different object proves the values came from the file, not from memory.
		assertNotSame(scriptA, relu);
		assertEquals("Script A", relu.name);
		assertEquals(scriptA.scriptLiens, relu.scriptLiens);
		assertEquals(PARTIES[2], relu.scriptFinal);
		assertEquals(3, relu.profondeur);

		edt(() -> {
			dev.chargerScript(dev.siteCourant, scriptA, false);
			partie(1);
		});
		assertEquals("Script A", ((JTextField) champ("nom")).getText());
		assertEquals(PARTIES[1], dev.editeur.getText());
	}

	@Test
	@Order(3)
	void rechercherRemplacerAllerALaLigneCtrlS() throws Exception {
		edt(() -> {
			partie(2);
			dev.editeur.setText("println(1)\nx()\nprintln(2)");
		});
		// Ctrl+F is expected to show the search bar.
		touche(KeyEvent.VK_F);
		assertTrue(dev.rechercheEditeur.isVisible());
		edt(() -> {
			dev.rechercheEditeur.setText("println");
			dev.btnRechercher.doClick();
		});
		// "println" occurs twice, and the counter may read 1/2 or 2/2 depending on where the
		// search started.
		assertTrue(dev.numeroRecherche.getText().matches("[12]/2"), dev.numeroRecherche.getText());

		edt(() -> {
			dev.remplacement.setText("print");
			// Offsets 0 to 7 select exactly "println", the searched term, which is the only case
			// in which Ctrl+H replaces.
			dev.editeur.textArea.select(0, 7);
		});
		touche(KeyEvent.VK_H);
		assertEquals("print(1)\nx()\nprintln(2)", dev.editeur.getText());
		edt(() -> dev.editeur.textArea.select(0, 0));
		touche(KeyEvent.VK_H); // sans sélection : la barre s'ouvre, rien n'est remplacé
		assertEquals("print(1)\nx()\nprintln(2)", dev.editeur.getText());
		edt(() -> dev.editeur.textArea.select(9, 13));
		touche(KeyEvent.VK_H); // la sélection "x()\n" n'est pas le terme cherché "x()" : rien n'est remplacé
		assertEquals("print(1)\nx()\nprintln(2)", dev.editeur.getText());

		// Ctrl+G opens a modal input dialog, so it is dispatched later instead of through edt,
		// which would wait on it.
		SwingUtilities.invokeLater(() -> dev.editeur.textArea.dispatchEvent(ctrl(KeyEvent.VK_G)));
		JOptionPane ligne = boite();
		edt(() -> {
			ligne.setInputValue("3");
			// Setting the input value and then the value closes the dialog as if the user had
			// typed 3 and confirmed.
			ligne.setValue(JOptionPane.OK_OPTION);
		});
		attendre(() -> dev.editeur.textArea.getCaretPosition() == "print(1)\nx()\n".length());

		// Ctrl+S saves the whole script. The check that follows confirms part 1 was not
		// overwritten by part 2's text.
		touche(KeyEvent.VK_S);
		attendre(() -> "print(1)\nx()\nprintln(2)".equals(scriptA.scriptFinal) && historique("Script A").length >= 1);
		assertEquals(PARTIES[1], scriptA.scriptGroovy);
	}

	@Test
	@Order(4)
	void autocompletionOffreLesFonctionsDuScript() throws Exception {
		edt(() -> {
			dev.editeur.setText("getP");
			// With the caret after "getP", that prefix is what the provider completes.
			dev.editeur.textArea.setCaretPosition(4);
		});
		// The provider is queried directly, so no popup is needed.
		List<Completion> offres = dev.editeur.ac.getCompletionProvider().getCompletions(dev.editeur.textArea);
		assertTrue(offres.stream().anyMatch(c -> c.getReplacementText().equals("getPage")), offres.toString());
	}

	@Test
	@Order(5)
	void dupliquerGardeLOriginalDansLEditeur() throws Exception {
		String nomCopie = "Script A (" + Tr.t("Copie") + ")";
		// A private field name of dev, used as it stands.
		JButton dupliquer = champ("btnNewButton_22");
		edt(dupliquer::doClick);
		// The button label goes back to its translated caption once duplication ends. Waiting on
		// it and on the copy's history file covers the whole background work.
		attendre(() -> historique(nomCopie).length == 1 && Tr.t("Dupliquer").equals(dupliquer.getText()));
		// copie throws if no script carries that name.
		Concurrent copie = copie(nomCopie);
		assertNotEquals(scriptA.idUnique, copie.idUnique);
		assertEquals(scriptA.scriptGroovy, copie.scriptGroovy);
		assertSame(scriptA, dev.scriptCourant);
	}

	@Test
	@Order(6)
	void exporterEnGrc() throws Exception {
		// The export goes into the temporary home so that the exists check sees only this run's
		// file.
		File grc = home.resolve("export.grc").toFile();
		// The file chooser is modal, so the click is queued and the chooser is then found among
		// the shown dialogs.
		cliquer(champ("exporterGRC"));
		JFileChooser choix = composant(JFileChooser.class);
		edt(() -> {
			choix.setSelectedFile(grc);
			// approveSelection closes the chooser as an OK click would.
			choix.approveSelection();
		});
		attendre(grc::exists);
		String json = Files.readString(grc.toPath());
		// Part 1 is exported under the codeGroovy key.
		assertTrue(json.contains("\"name\":\"Script A\"") && json.contains("\"codeGroovy\":\"println('forpage')\""), json);
	}

	@Test
	@Order(7)
	void supprimerLaCopie() throws Exception {
		Concurrent copie = copie("Script A (" + Tr.t("Copie") + ")");
		// The script list row is the panel of two components whose first button is labelled with
		// the name followed by " (#". Its second component is the button clicked next.
		JPanel ligne = composantDe(dev, JPanel.class, p -> p.getComponentCount() == 2 && p.getComponent(0) instanceof JButton
				&& ((JButton) p.getComponent(0)).getText().startsWith(copie.name + " (#"));
		// The confirmation dialog is modal, hence cliquer.
		cliquer((JButton) ligne.getComponent(1));
		JOptionPane question = boite();
		edt(() -> question.setValue(JOptionPane.YES_OPTION));
		attendre(() -> !dev.siteCourant.scripts.contains(copie));
		edt(() -> {}); // le panneau du site est reconstruit sur l'EDT
		assertSame(scriptA, dev.scriptCourant);
		// bouton returns null when no button in dev matches.
		assertNull(bouton(b -> b.getText().startsWith(copie.name + " (#")));
	}

	/** Un script ajouté aussitôt après un enregistrement reste le script ouvert : l'enregistrement qui finit après ne lit pas son formulaire. */
	@Test
	@Order(8)
	void ajouterUnScriptAussitotApresEnregistrer() throws Exception {
		edt(() -> dev.chargerScript(dev.siteCourant, scriptA, false));
		// The click returns once the save has started, not once it has finished.
		edt(dev.btnEnregistrer::doClick);
		cliquer(bouton(b -> Tr.t("Ajouter un script").equals(b.getToolTipText())));
		// The save button shows "..." while saving. Waiting until the label changes ensures the
		// late save has completed before checking which script is open.
		attendre(() -> !"...".equals(dev.btnEnregistrer.getText()));
		assertEquals(Tr.t("Nouveau script"), dev.scriptCourant.name);
		assertEquals("Script A", scriptA.name);
	}

	@Test
	@Order(9)
	void verrouLockUneLigneRenduAuSeulAdministrateur() throws Exception {
		String code = "a()\n//LOCK\nb()\n//LOCK_END\nc()\n//LOCK\nd()\n//LOCK_END";
		String enregistre = Developpeur.postTraitementScriptGroovy(code);
		// Each lock block becomes one line: a(), marker, c(), marker gives 4 lines.
		assertEquals(4, enregistre.split("\n").length);
		// Splitting with limit -1 keeps trailing pieces, so the piece count minus one equals the
		// marker count, here 2.
		assertEquals(2, enregistre.split("//STRONG_CODE ", -1).length - 1);
		assertFalse(enregistre.contains("b()") || enregistre.contains("d()"));
		// Without admin rights, preprocessing returns the saved text unchanged.
		assertEquals(enregistre, Developpeur.preTraitementScriptGroovy(enregistre));

		// connexion administrateur : clic droit sur le bouton des paramètres
		EmployeIdiaTech admin = new EmployeIdiaTech();
		admin.nom = "Admin";
		// The admin list stores the MD5 hex of the password. The dialog is expected to compare
		// against that.
		admin.pass = DigestUtils.md5Hex("mdp-admin");
		Developpeur.utilisateursAdmin = new ArrayList<EmployeIdiaTech>(List.of(admin));
		JButton reglages = champ("btnLangue");
		// A MOUSE_CLICKED event with BUTTON3 stands for a right click. It is sent directly because
		// the button's plain action opens the settings window instead.
		edt(() -> reglages.dispatchEvent(new MouseEvent(reglages, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON3)));
		pLoginAdmin connexion = fenetre(pLoginAdmin.class);
		edt(() -> composantDe(connexion, JPasswordField.class, p -> true).setText("mdp-admin"));
		// The default button is clicked later because it ends in a modal welcome message.
		cliquer(connexion.getRootPane().getDefaultButton());
		JOptionPane bienvenue = boite();
		edt(() -> bienvenue.setValue(JOptionPane.OK_OPTION));
		assertTrue(Developpeur.isAdmin());
		try {
			// As admin, preprocessing turns each marker back into its hidden block, giving the
			// original code.
			assertEquals(code, Developpeur.preTraitementScriptGroovy(enregistre));
			edt(() -> {
				dev.chargerScript(dev.siteCourant, scriptA, false);
				partie(0);
			});
			assertEquals(PARTIES[0], dev.editeur.getText());
		} finally {
			// Deleting this file, even when an assertion fails, ends the admin session, as the
			// check below shows. Later tests therefore run without admin rights.
			Files.delete(Path.of(Developpeur.cheminTravail, "pass_admin.txt"));
		}
		assertFalse(Developpeur.isAdmin());
	}

	@Test
	@Order(10)
	void outilsOuvrentLesFenetresCompagnes() throws Exception {
		for (String outil : new String[] {"btnCompare", "btnNewButton_16", "btnNewButton_12", "btnNewButton_15"})
			edt(((JButton) champ(outil))::doClick);
		// Each window class is awaited on its own, so their order need not match the button order.
		for (Class<?> classe : new Class<?>[] {CompareWindow.class, GrimportGeneratorWindow.class, DecodeEncodeWindow.class, ParallelizeWindow.class}) {
			Window w = (Window) fenetre(classe);
			// Disposing keeps these windows out of later searches of shown windows.
			edt(w::dispose);
		}
	}

	@Test
	@Order(11)
	void parametresEnregistresEtAppliques() throws Exception {
		String langue = Tr.langueCourante;
		edt(((JButton) champ("btnLangue"))::doClick);
		jParametres p = fenetre(jParametres.class);
		// tous lists components in tree order. The indexes used below follow the window's layout.
		List<JComboBox> listes = tous(p, JComboBox.class);
		List<JCheckBox> cases = tous(p, JCheckBox.class);
		edt(() -> {
			listes.get(0).setSelectedIndex(0); // mode simple
			cases.get(0).setSelected(true); // avertissement à la fermeture
			listes.get(1).setSelectedIndex(2); // interruption du débuggeur sauf erreurs HTTP
			p.codeCloud.setText("CODE-7");
			p.email.setText("dev@example.org");
			cases.get(1).setSelected(true); // éditeur en texte simple forcé
			// The language that is not current is chosen, so the restart notice always appears.
			listes.get(2).setSelectedIndex(langue.equals("en") ? 0 : 1);
		});
		// The OK button leads to a modal restart notice, so it is clicked later.
		cliquer(p.getRootPane().getDefaultButton());
		JOptionPane redemarrer = boite(); // la langue : au prochain démarrage
		edt(() -> redemarrer.setValue(JOptionPane.OK_OPTION));
		try {
			assertEquals("SIMPLE", Configuration.getMode());
			// In simple mode the debug tab is removed, so its index is -1.
			assertEquals(-1, dev.tabbedPane.indexOfComponent(dev.panel_debug));
			assertFalse(dev.editeur.modeNormal);
			Configuration conf = Developpeur.conf;
			assertTrue(conf.avertissementFermetureCrawler && conf.forcerEditeurModeSimple);
			assertEquals(2, conf.debuggerInterruptionErreur);
			assertEquals("CODE-7", conf.codeCloud);
			assertEquals("dev@example.org", conf.email);
			// The new language is only written to langue.txt; the running language is restored
			// below.
			assertEquals(langue.equals("en") ? "fr" : "en", Files.readString(Path.of(Developpeur.cheminTravail, "langue.txt")).trim());
		} finally {
			Tr.langueCourante = langue;
		}
	}

	// ----- outils -----

	/** Le sélecteur de partie comme l'utilisateur : ouverture de la liste (qui range le texte), puis choix. */
	static void partie(int index) {
		dev.typeScript.firePopupMenuWillBecomeVisible();
		dev.typeScript.setSelectedIndex(index);
	}

	/**
	 * KEY_PRESSED with the Ctrl mask and no character is the form the editor's shortcuts read.
	 */
	static KeyEvent ctrl(int touche) {
		return new KeyEvent(dev.editeur.textArea, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, touche, KeyEvent.CHAR_UNDEFINED);
	}

	static void touche(int touche) throws Exception {
		edt(() -> dev.editeur.textArea.dispatchEvent(ctrl(touche)));
	}

	static String[] historique(String script) {
		// History files sit under "script history/", then the site name, then the script name,
		// both cleaned by Fc. Only names starting with four digits and a dash and ending in .txt
		// count.
		String[] f = new File(Developpeur.cheminTravail + "script history/" + Fc.supprCaraNonValideFichier(dev.siteCourant.nom) + "/" + Fc.supprCaraNonValideFichier(script))
				.list((d, n) -> n.matches("\\d{4}-.*\\.txt"));
		// list gives null when the folder is missing, as before a script's first save. It is then
		// read as zero files.
		return f == null ? new String[0] : f;
	}

	static Concurrent copie(String nom) {
		return dev.siteCourant.scripts.stream().filter(s -> nom.equals(s.name)).findFirst().get();
	}

	static void attendre(BooleanSupplier condition) throws InterruptedException {
		// The condition is polled every 100 ms for up to 30 s. A timeout fails the test through
		// the assertion.
		long fin = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < fin, "délai dépassé");
			Thread.sleep(100);
		}
	}

	static <T> T champ(String nom) throws ReflectiveOperationException {
		// Reads a private field of dev by reflection. The cast to T is unchecked and only fails
		// where the value is used.
		return champDe(dev, nom);
	}

	static JButton bouton(Predicate<JButton> filtre) {
		return composantDe(dev, JButton.class, filtre);
	}

	static <T extends Component> T composantDe(Container racine, Class<T> type, Predicate<T> filtre) {
		return Fenetres.composant(racine, type, filtre);
	}

	static <T extends Component> List<T> tous(Container racine, Class<T> type) {
		// The search goes depth first in tree order. Containers that match are listed before their
		// children.
		List<T> liste = new ArrayList<T>();
		for (Component c : racine.getComponents()) {
			if (type.isInstance(c)) liste.add(type.cast(c));
			if (c instanceof Container) liste.addAll(tous((Container) c, type));
		}
		return liste;
	}

	@SuppressWarnings("unchecked")
	static <T> T fenetre(Class<T> classe) throws InterruptedException {
		// A one-element array lets the lambda hand the window back.
		Object[] trouve = new Object[1];
		attendre(() -> {
			for (Window w : Window.getWindows())
				if (classe.isInstance(w) && w.isShowing()) trouve[0] = w;
			return trouve[0] != null;
		});
		return (T) trouve[0];
	}

	/** Un composant d'une boîte de dialogue affichée. */
	static <T extends Component> T composant(Class<T> type) throws InterruptedException {
		List<T> trouve = new ArrayList<T>();
		attendre(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && composantDe(w, type, c -> true) != null) trouve.add(composantDe(w, type, c -> true));
			return !trouve.isEmpty();
		});
		return trouve.get(0);
	}

	static JOptionPane boite() throws InterruptedException {
		return composant(JOptionPane.class);
	}
}
