/*
 * Drives the companion tool windows (request compare, Grimport code generator, encode/decode,
 * parallelize, file splitting) the way a user would, but without mouse input. Each test builds its
 * window on the event thread through edt, fills the left text area, calls the action's
 * actionPerformed(null) directly and reads the right area or the highlights. composants finds
 * components by type in a window tree, and surligne turns a text area's highlights into the
 * strings they cover. Every window is disposed in a finally block.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The companion tools through their windows and action classes (needs a display: xvfb-run). */
@Timeout(60)
class CompanionTest {

	/** Runs on the event thread, as a click does. */
	static <T> T edt(Callable<T> c) throws Exception {
		// The FutureTask runs on the event thread through invokeAndWait; get then returns the
		// callable's value or rethrows its exception wrapped in an ExecutionException.
		FutureTask<T> f = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}

	/**
	 * Depth-first, in component order; a matching component that is also a container is added and
	 * then searched too.
	 */
	static <T extends Component> List<T> composants(Container racine, Class<T> type) {
		List<T> liste = new ArrayList<>();
		for (Component c : racine.getComponents()) {
			if (type.isInstance(c)) liste.add(type.cast(c));
			if (c instanceof Container) liste.addAll(composants((Container) c, type));
		}
		return liste;
	}

	/**
	 * Each highlight becomes its covered text, trimmed; callers use contains or containsAll, so
	 * the order of highlights and any extra ones do not matter.
	 */
	static List<String> surligne(JTextArea zone) {
		List<String> liste = new ArrayList<>();
		for (Highlighter.Highlight h : zone.getHighlighter().getHighlights())
			liste.add(zone.getText().substring(h.getStartOffset(), h.getEndOffset()).trim());
		return liste;
	}

	@Test
	void compareRangeEtSurligneLesDifferences() throws Exception {
		CompareWindow w = edt(CompareWindow::new);
		try {
			edt(() -> {
				// The two requests differ in header order, in one cookie, in an extra header and
				// in the body value.
				w.setLeftTextArea("POST http://a.example/p HTTP/1.1\nUser-Agent: Mozilla\nHost: a.example\nCookie: a=1; b=2\n\n{\"id\": 1}");
				w.setRightTextArea("POST http://a.example/p HTTP/1.1\nHost: a.example\nCookie: a=1; z=3\nX-Extra: 1\n\n{\"id\": 2}");
				new ActionCompare(w).actionPerformed(null);
				return null;
			});
			// After comparing, the left request is rewritten: Host comes before User-Agent, each
			// cookie sits on its own tab-indented line ending with a semicolon, and the text ends
			// with a newline.
			assertEquals("POST http://a.example/p HTTP/1.1\nHost: a.example\nUser-Agent: Mozilla\nCookie: a=1;\n\tb=2;\n\n{\"id\": 1}\n", w.getLeftTextArea().getText());
			// The highlights cover the header found only on the left, its unmatched cookie and the
			// differing body digit.
			assertTrue(surligne(w.getLeftTextArea()).containsAll(List.of("User-Agent: Mozilla", "b=2;", "1")), surligne(w.getLeftTextArea()).toString());
			// z=3 is left over on the right once the left cookies are used up.
			assertTrue(surligne(w.getRightTextArea()).containsAll(List.of("X-Extra: 1", "z=3;", "2")), surligne(w.getRightTextArea()).toString());
			// A Cookie header left without any name=value item still compares.
			edt(() -> {
				// The left Cookie value has no '=', so it yields no name=value item at all.
				w.setLeftTextArea("GET http://a.example/ HTTP/1.1\nCookie: x\n");
				w.setRightTextArea("GET http://a.example/ HTTP/1.1\nCookie: x=1\n");
				new ActionCompare(w).actionPerformed(null);
				return null;
			});
			assertTrue(surligne(w.getRightTextArea()).contains("x=1;"), surligne(w.getRightTextArea()).toString());
			// Les lignes d'en-tête d'un body multipart restent dans le body.
			String multipart = "POST http://a.example/f HTTP/1.1\nHost: a.example\n\n--b\nContent-Disposition: form-data; name=\"a\"\n\n1\n--b--";
			edt(() -> {
				w.setLeftTextArea(multipart);
				w.setRightTextArea(multipart);
				new ActionCompare(w).actionPerformed(null);
				return null;
			});
			assertEquals(multipart + "\n", w.getLeftTextArea().getText());
		} finally {
			w.dispose();
		}
	}

	@Test
	void compareSansRequeteDonneUnMessage() throws Exception {
		// With both panes empty the action shows a modal message. invokeLater is used because
		// invokeAndWait would block until the dialog closed.
		CompareWindow w = edt(CompareWindow::new);
		try {
			SwingUtilities.invokeLater(() -> new ActionCompare(w).actionPerformed(null));
			JOptionPane message = null;
			// Polls every showing JDialog until one appears and takes its JOptionPane; the loop
			// has no bound of its own, so the class-level 60 s timeout ends it.
			while (message == null) {
				Thread.sleep(100);
				for (Window f : Window.getWindows())
					if (f instanceof JDialog && f.isShowing()) {
						message = composants(((JDialog) f).getContentPane(), JOptionPane.class).get(0);
						// Disposed later on the event thread, which also lets the action that
						// opened it return.
						SwingUtilities.invokeLater(f::dispose);
					}
			}
			assertTrue(message.getMessage().toString().contains("GET, POST"));
		} finally {
			w.dispose();
		}
	}

	/**
	 * Sets the request, runs the generator and reads the produced code, all in one event-thread
	 * call.
	 */
	static String generer(GrimportGeneratorWindow w, String requete) throws Exception {
		return edt(() -> {
			w.getLeftTextArea().setText(requete);
			new ActionGenerateGrimport(w).actionPerformed(null);
			return w.getRightTextArea().getText();
		});
	}

	@Test
	void generateurGetPostPutEtCookie() throws Exception {
		GrimportGeneratorWindow w = edt(GrimportGeneratorWindow::new);
		try {
			// For a GET, Host is dropped, User-Agent becomes an active httpHeader, the Cookie
			// header is written commented out, and the query string stays in the getPage URL.
			assertEquals("httpHeader(\"User-Agent\", \"Mozilla\", true)\n//httpHeader(\"Cookie\", \"s=1; t=2\", true)\ngetPage(\"http://a.example/l?p=2\")",
					generer(w, "GET http://a.example/l?p=2 HTTP/1.1\nHost: a.example\nUser-Agent: Mozilla\nCookie: s=1; t=2\n"));
			// The form body is URL-decoded into map entries: %20 becomes a space.
			String post = "POST http://a.example/login HTTP/1.1\nContent-Length: 20\n\nlogin=moi&mdp=a%20b\\c";
			// The body backslash is doubled inside the string literal.
			assertEquals("post(\"http://a.example/login\", [\n\t\"login\": \"moi\",\n\t\"mdp\": \"a b\\\\c\",\n])", generer(w, post));
			// A PUT yields only a RequestMethod header with its last argument false and the
			// Content-Type header; the JSON body does not appear in the output.
			assertEquals("httpHeader(\"RequestMethod\", \"PUT\", false)\nhttpHeader(\"Content-Type\", \"application/json\", true)\n",
					generer(w, "PUT http://a.example/api/1 HTTP/1.1\nContent-Type: application/json\n\n{}"));
			// The checkbox is found by its label; doClick fires its listeners as a real click
			// would.
			edt(() -> {
				for (JCheckBox c : composants(w.getContentPane(), JCheckBox.class))
					if (c.getText().equals("setCookie")) c.doClick();
				return null;
			});
			// With setCookie on, the same POST map is wrapped in setCookie and ends with two nulls
			// and the method name.
			assertTrue(generer(w, post).startsWith("setCookie(\"http://a.example/login\", [\n\t\"login\": \"moi\","));
			assertTrue(generer(w, post).endsWith("], null, null, \"POST\" )"));
			edt(() -> {
				for (JCheckBox c : composants(w.getContentPane(), JCheckBox.class))
					if (c.getText().equals(Tr.t("Body brut"))) c.doClick();
				return null;
			});
			// The raw body keeps its blank line, and its line breaks are escaped in the literal.
			assertEquals("setCookieBody(\"http://a.example/login\", \"a=1\\n\\nb=2\", null, null, \"POST\" )",
					generer(w, "POST http://a.example/login HTTP/1.1\nHost: a.example\n\na=1\n\nb=2"));
		} finally {
			w.dispose();
		}
	}

	/**
	 * The codec is chosen by its combo box label; encoder picks ActionEncode, otherwise
	 * ActionDecode, and the right pane holds the result.
	 */
	static String transformer(DecodeEncodeWindow w, String codec, boolean encoder, String texte) throws Exception {
		return edt(() -> {
			w.getCombobox().setSelectedItem(codec);
			w.getLeftTextArea().setText(texte);
			(encoder ? new ActionEncode(w) : new ActionDecode(w)).actionPerformed(null);
			return w.getRightTextArea().getText();
		});
	}

	@Test
	void encodeDecodeChaqueCodec() throws Exception {
		DecodeEncodeWindow w = edt(DecodeEncodeWindow::new);
		try {
			// The sample mixes quotes, an apostrophe, accents, angle brackets, an ampersand, the
			// euro sign and a backslash, so each codec's round trip meets every escaping case.
			String texte = "Prix <b>\"l'été\"</b> & 5 € \\ ok";
			for (String codec : new String[] { "Base64", "URL", "Base32", "Base58", "AddSlashes", "HtmlSpecialChars", "HtmlEntities", "PHP Serialization" })
				assertEquals(texte, transformer(w, codec, false, transformer(w, codec, true, texte)), codec);
			// A date written as yyyy/MM/dd HH:mm:ss must come back unchanged after encoding to a
			// timestamp and decoding it.
			assertEquals("2024/03/04 10:20:30", transformer(w, "Timestamp", false, transformer(w, "Timestamp", true, "2024/03/04 10:20:30")));
			// These codecs are one-way, so their exact output is checked instead of a round trip.
			assertEquals("'l\\'a'", transformer(w, "Escape for PHP", true, "l'a"));
			assertEquals("Prix l'été", transformer(w, "StripTags", true, "<p>Prix <b>l'été</b></p>"));
			assertEquals("a b", transformer(w, "StandardizeText", true, " a \n\t b "));
		} finally {
			w.dispose();
		}
	}

	@Test
	void paralleliserDeclareChaqueVariableUneFois() throws Exception {
		ParallelizeWindow w = edt(ParallelizeWindow::new);
		try {
			String sortie = edt(() -> {
				// The input mixes a first assignment, member and index assignments, an indented
				// call, a reassignment, a def line and a call already marked synchronize.
				w.getLeftTextArea().setText("a=1\nmap.k = 3\nlist[0] = 2\n\tx = getCategories(a)\nx = 4\ndef y = 1\ny = synchronize getCategoryIn(x)\n");
				new ActionParallelize(w).actionPerformed(null);
				return w.getRightTextArea().getText();
			});
			// def is added only to the first assignment of a plain name (a, x); map.k, list[0],
			// the reassignment of x, the def line and the line already marked synchronize stay as
			// they are, and getCategories gains synchronize.
			assertEquals("def a=1\nmap.k = 3\nlist[0] = 2\n\tdef x = synchronize getCategories(a)\nx = 4\ndef y = 1\ny = synchronize getCategoryIn(x)\n", sortie);
		} finally {
			w.dispose();
		}
	}

	/** Opens the file in the left pane, sets the n-th spinner and runs the action. */
	static String lancer(GestionFichiersWindow w, File fichier, int spinner, int valeur, ActionLirePremiereLignes action) throws Exception {
		// Spinner indexes follow composants order; these tests use 0 for the first-lines count, 1
		// for the last-lines count and 2 for the chunk size. The other two actions can be passed
		// here only because they are subtypes of ActionLirePremiereLignes.
		return edt(() -> {
			new ActionOpen("Open", w, w.getLeftTextArea()).ouvrir(fichier);
			composants(w.getContentPane(), JSpinner.class).get(spinner).setValue(valeur);
			action.actionPerformed(null);
			return w.getRightTextArea().getText();
		});
	}

	@Test
	void premieresEtDernieresLignes(@TempDir Path dossier) throws Exception {
		// Five lines, so two first lines are l1 and l2 and two last lines are l4 and l5.
		File fichier = Files.writeString(dossier.resolve("f.txt"), "l1\nl2\nl3\nl4\nl5\n").toFile();
		GestionFichiersWindow w = edt(GestionFichiersWindow::new);
		try {
			assertEquals("l1\nl2\n", lancer(w, fichier, 0, 2, new ActionLirePremiereLignes(w)));
			assertEquals("l4\nl5\n", lancer(w, fichier, 1, 2, new ActionLireDerniereLignes(w)));
		} finally {
			w.dispose();
		}
	}

	@Test
	void separerEnMorceaux(@TempDir Path dossier) throws Exception {
		File fichier = Files.writeString(dossier.resolve("f.txt"), "l1\nl2\nl3\nl4\nl5\n").toFile();
		GestionFichiersWindow w = edt(GestionFichiersWindow::new);
		List<File> morceaux = new ArrayList<>();
		try {
			// The split action lists one chunk path per line; five lines in chunks of two give
			// three files holding 2, 2 and 1 lines.
			for (String ligne : lancer(w, fichier, 2, 2, new ActionSeparer(w)).split("\n"))
				morceaux.add(new File(ligne));
			assertEquals(3, morceaux.size());
			assertEquals("l1\nl2\n", Files.readString(morceaux.get(0).toPath()));
			assertEquals("l5\n", Files.readString(morceaux.get(2).toPath()));
		} finally {
			w.dispose();
			// The chunk files are deleted before the fichierSeparer entry in the working
			// directory, since a directory can only be deleted once it is empty.
			morceaux.forEach(File::delete);
			new File("fichierSeparer").delete();
		}
	}
}
