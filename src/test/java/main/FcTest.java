/*
 * Unit tests for the Fc helpers: regex extraction, URL building and cleaning, host and price
 * parsing, number conversion, the lock-text round trip, HTTP GET and POST against a local echo
 * server, service URL redirection, the length-prefixed native message format, and SQL queries. The
 * shared server answers each request with its method, path, query and decoded body, so tests can
 * compare exactly what Fc sent.
 */
package main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class FcTest {

	static HttpServer serveur;
	static String base;

	/** Répond "METHODE chemin?requête corps-décodé", ou 500 pour un chemin contenant "erreur". */
	@BeforeAll
	static void demarrerServeur() throws Exception {
		serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serveur.createContext("/", ech -> {
			// The body is URL-decoded so form parameters read as plain text, e.g. x=%C3%A0 reads
			// as x=à.
			String corps = URLDecoder.decode(new String(ech.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
			byte[] rep = (ech.getRequestMethod() + " " + ech.getRequestURI().getPath() + "?" + ech.getRequestURI().getQuery() + " " + corps)
					.getBytes(StandardCharsets.UTF_8);
			ech.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			// Paths containing "erreur" get a 500, which lets tests check the error flag.
			ech.sendResponseHeaders(ech.getRequestURI().getPath().contains("erreur") ? 500 : 200, rep.length);
			ech.getResponseBody().write(rep);
			ech.close();
		});
		serveur.start();
		base = "http://127.0.0.1:" + serveur.getAddress().getPort();
	}

	@AfterAll
	static void arreterServeur() {
		serveur.stop(0);
	}

	@Test
	void trouverTxt() {
		// Returns group 1 of the first match anywhere in the text.
		assertEquals("12", Fc.trouverTxt("a([0-9]+)", "xx a12 b", 1), "find, pas matches");
		assertEquals("", Fc.trouverTxt("z([0-9]+)", "a12", 1));
		// Where trouverTxt gives an empty string, trouverTxtReturnNull gives null, both for no
		// match and for a group that did not take part. A captured empty group gives an empty
		// string from both.
		assertNull(Fc.trouverTxtReturnNull("z([0-9]+)", "a12", 1));
		assertNull(Fc.trouverTxtReturnNull("a(b)?c", "ac", 1), "groupe non capturé");
		assertEquals("", Fc.trouverTxt("a(b)?c", "ac", 1));
		assertEquals("", Fc.trouverTxtReturnNull("a(x*)c", "ac", 1), "groupe vide capturé");
		// An invalid pattern and null text both give an empty string.
		assertEquals("", Fc.trouverTxt("([", "abc", 1), "regex invalide");
		assertEquals("", Fc.trouverTxt("(a)", null, 1));
		assertEquals(";", Fc.trouverTxt("(?si)(;)\\s*$", "UPDATE x;\n ", 1));
		assertEquals("ab12", Fc.trouverTxtReturnNull("//MATRICULE\\s+([a-zA-Z0-9]{2,9})\\s*(\n|$)", "x\n//MATRICULE ab12\ny", 1));
		// 12 must stand between non-digits or the text's ends, so "123" does not match.
		assertTrue(Fc.isTxt("(^|[^0-9])12([^0-9]|$)", "5,12,40"));
		assertFalse(Fc.isTxt("(^|[^0-9])12([^0-9]|$)", "123"));
	}

	@Test
	void lienRelToAbs() {
		assertEquals("https://h.fr/a/c.html", Fc.lienRelToAbs("c.html", "https://h.fr/a/b.html"));
		assertEquals("https://h.fr/c", Fc.lienRelToAbs("/c", "https://h.fr/a/b.html"));
		assertEquals("https://autre.fr/x", Fc.lienRelToAbs("//autre.fr/x", "https://h.fr/a/b.html"));
		// A link that is only a query replaces the base's query.
		assertEquals("https://h.fr/a/b.html?p=2", Fc.lienRelToAbs("?p=2", "https://h.fr/a/b.html?p=1"));
		assertEquals("http://z.fr/", Fc.lienRelToAbs("http://z.fr/", "https://h.fr/"));
		// A null link gives the base URL.
		assertEquals("https://h.fr/", Fc.lienRelToAbs(null, "https://h.fr/"));
	}

	@Test
	void urlClean() {
		// Trims and encodes spaces and pipes. An existing %20 is not encoded again, but a lone %
		// becomes %25.
		assertEquals("http://h.fr/a%20b?q=%7Cx%7C", Fc.urlClean("  http://h.fr/a b?q=|x|  ", true));
		assertEquals("http://h.fr/caf%C3%A9%20%25z", Fc.urlClean("http://h.fr/café %z", true));
		assertEquals("http://h.fr/a%20b", Fc.urlClean("http://h.fr/a%20b", true), "pas de double encodage");
	}

	@Test
	void getHoteSansSousDomaine() {
		assertEquals("boutique.fr", Fc.getHoteSansSousDomaine("https://www.boutique.fr/p?x=1"));
		// A two-part suffix such as co.uk keeps three labels. An IP address or localhost comes
		// back as is, without scheme or port.
		assertEquals("shop.co.uk", Fc.getHoteSansSousDomaine("www.a.shop.co.uk"));
		assertEquals("boutique.fr", Fc.getHoteSansSousDomaine("boutique.fr"));
		assertEquals("127.0.0.1", Fc.getHoteSansSousDomaine("http://127.0.0.1:8080/x"));
		assertEquals("localhost", Fc.getHoteSansSousDomaine("localhost"));
		assertEquals("", Fc.getHoteSansSousDomaine(""));
		assertEquals("", Fc.getHoteSansSousDomaine(null));
	}

	@Test
	void htmlToPrice() {
		// Tags and entities are stripped, and either a comma or a period can be the decimal or the
		// thousands separator.
		assertEquals(1234.56f, Fc.htmlToPrice("<span class=p>1 234,56&nbsp;&euro;</span>", -1, null));
		assertEquals(1234.56f, Fc.htmlToPrice("1.234,56 €", -1, null));
		assertEquals(1234.56f, Fc.htmlToPrice("$1,234.56", -1, null));
		assertEquals(12.5f, Fc.htmlToPrice("Prix : 12,5", -1, null));
		assertEquals(1500f, Fc.htmlToPrice("1.500 €", -1, null), "un séparateur suivi de 3 chiffres : milliers");
		// A leading 0 keeps "0,500" as a decimal, 0.5, unlike "1.500".
		assertEquals(0.5f, Fc.htmlToPrice("0,500", -1, null));
		assertEquals(20f, Fc.htmlToPrice("-20", -1, null), "pas de prix négatif");
		// With 0 as the second argument the value is rounded to a whole number, so 12,6 gives 13.
		assertEquals(13f, Fc.htmlToPrice("12,6", 0, null));
		// A number is accepted as input too.
		assertEquals(3f, Fc.htmlToPrice(3, -1, null));
		assertNull(Fc.htmlToPrice("<b>Sur devis</b>", -1, null));
		assertNull(Fc.htmlToPrice(null, -1, null));
	}

	@Test
	void nombre2Lettres() {
		// Spreadsheet-style column letters from a zero-based index: 26 gives AA, 701 = 26 + 26×26
		// − 1 gives ZZ, and 702 gives AAA.
		assertEquals("A", Fc.nombre2Lettres(0));
		assertEquals("Z", Fc.nombre2Lettres(25));
		assertEquals("AA", Fc.nombre2Lettres(26));
		assertEquals("ZZ", Fc.nombre2Lettres(701));
		assertEquals("AAA", Fc.nombre2Lettres(702));
	}

	@Test
	void tryParse() {
		// Input is trimmed; unparsable or null text gives 0.
		assertEquals(12, Fc.tryParseInt(" 12 "));
		assertEquals(0, Fc.tryParseInt(""));
		assertEquals(0, Fc.tryParseInt("1x"));
		assertEquals(0, Fc.tryParseInt(null));
		assertEquals(5000000000L, Fc.tryParseLong("5000000000"));
		assertEquals(0L, Fc.tryParseLong("abc"));
		// A comma is accepted as the decimal separator.
		assertEquals(1.5, Fc.tryParseDouble("1,5"));
		assertEquals(0.0, Fc.tryParseDouble(""));
	}

	@Test
	void lockerUnlockerAllerRetour() {
		String bloc = "//LOCK\r\ndef prix = \"12,5 €\" // ¤\n\tprintln(prix)\n//LOCK_END";
		String verrou = Fc.lockerText(bloc);
		// The locked text is one trimmed, non-empty line with no line breaks and no ¤.
		assertFalse(verrou.contains("\n") || verrou.contains("\r") || verrou.contains("¤") || verrou.isEmpty());
		assertEquals(verrou, verrou.trim());
		assertEquals(bloc, Fc.unlockerText(verrou));
		// Text that lockerText did not produce comes back unchanged, even when it is valid base64.
		assertEquals("pas un bloc", Fc.unlockerText("pas un bloc"));
		assertEquals("abcd", Fc.unlockerText("abcd"), "base64 valide qui ne vient pas de lockerText");
	}

	@Test
	void postEtUrl() {
		// isErreurHTTP is a static flag, so it is reset before each call it checks.
		Fc.isErreurHTTP = false;
		// A null value is sent as empty, and the URL's query string is kept.
		assertEquals("POST /a?k=1 x=à&y=", Fc.post((MegaImporter) null, base + "/a?k=1", new String[][] { { "x", "à" }, { "y", null } }, false, 0));
		// With no query, getQuery returns null, which the server echoes as "null".
		assertEquals("GET /b?null ", Fc.url(base + "/b", 0));
		assertFalse(Fc.isErreurHTTP);
		assertNull(Fc.post((MegaImporter) null, base + "/erreur", new String[][] { { "x", "1" } }, 0));
		assertTrue(Fc.isErreurHTTP);
		Fc.isErreurHTTP = false;
		assertNull(Fc.url(null, base + "/erreur", 0));
		assertTrue(Fc.isErreurHTTP);
		Fc.isErreurHTTP = false;
		// The port from portFerme is closed again once chosen, so the connection fails.
		assertNull(Fc.post((MegaImporter) null, "http://127.0.0.1:" + portFerme() + "/x", new String[][] {}, false, 0), "hôte injoignable");
		assertTrue(Fc.isErreurHTTP);
	}

	@Test
	void urlService() {
		try {
			// Without services.url the URL comes back unchanged.
			assertEquals("https://h.example/x.php?a=1", Fc.urlService("https://h.example/x.php?a=1"), "sans réglage rien ne change");
			System.setProperty("services.url", base + "/");
			assertEquals(base + "/www.updates.example/g/run.jar?v=2", Fc.urlService("https://www.updates.example/g/run.jar?v=2"));
			assertEquals("https://h.fr/x", Fc.urlService("https://h.fr/x"));
			assertEquals("GET /www.chat.example/chat/?isCommunication=1 ", Fc.url("https://www.chat.example/chat/?isCommunication=1", 0));
			assertEquals("POST /h.example/p.php?null a=1", Fc.post((MegaImporter) null, "http://h.example/p.php", new String[][] { { "a", "1" } }, 0));
		} finally {
			System.clearProperty("services.url");
		}
	}

	@Test
	void messagerieNative() throws Exception {
		PrintStream out = System.out;
		InputStream in = System.in;
		try {
			ByteArrayOutputStream sortie = new ByteArrayOutputStream();
			System.setOut(new PrintStream(sortie));
			// Writes a 4-byte little-endian length, then the UTF-8 bytes; é takes two bytes, so 9
			// characters make 10 bytes. The null message adds nothing.
			Fc.sendMessageJNI("{\"a\":\"é\"}");
			Fc.sendMessageJNI(null);
			byte[] b = sortie.toByteArray();
			assertEquals(4 + 10, b.length);
			assertEquals(10, ByteBuffer.wrap(b, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
			assertEquals("{\"a\":\"é\"}", new String(b, 4, 10, StandardCharsets.UTF_8));

			ByteArrayOutputStream entree = new ByteArrayOutputStream();
			// The input holds an oversized frame of 1 000 001 bytes, then a valid frame, then a
			// header cut off after two bytes.
			entree.write(trame(new byte[1000001]));
			entree.write(trame("{\"r\":1}".getBytes(StandardCharsets.UTF_8)));
			entree.write(new byte[] { 5, 0 });
			System.setIn(new ByteArrayInputStream(entree.toByteArray()));
			assertNull(Fc.receiveMessageJNI(), "plus de 1 000 000 octets");
			// The oversized body must have been read past for this frame to come out intact.
			assertEquals("{\"r\":1}", Fc.receiveMessageJNI(), "le flux reste synchronisé");
			assertNull(Fc.receiveMessageJNI(), "fin de flux");
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
	}

	@Test
	void requeteSQL() {
		boolean base;
		try (Socket s = new Socket()) {
			// Probes port 5432 with a 500 ms timeout and loads the driver class; if either fails
			// the test is skipped.
			s.connect(new InetSocketAddress("127.0.0.1", 5432), 500);
			Class.forName("org.postgresql.Driver");
			base = true;
		} catch (Exception e) {
			base = false;
		}
		Assumptions.assumeTrue(base, "pas de PostgreSQL sur 127.0.0.1:5432");
		String url = "jdbc:postgresql://127.0.0.1:5432/postgres";
		// Columns are joined by tabs and each row ends with a newline.
		assertEquals("1\tx\n", Fc.requeteSQL(null, "org.postgresql.Driver", url, "postgres", "postgres", "SELECT 1, 'x'", true, false));
		// Works with a null driver; each statement separated by ";" adds its own rows.
		assertEquals("2\n3\n", Fc.requeteSQL(null, null, url, "postgres", "postgres", "SELECT 2; \nSELECT 3; \n", true, true));
		// Bad SQL returns text starting with "Erreur SQL" instead of throwing.
		assertTrue(Fc.requeteSQL(null, null, url, "postgres", "postgres", "SELEC 1", true, false).startsWith("Erreur SQL"));
	}

	static byte[] trame(byte[] message) {
		// Builds a frame in the format sendMessageJNI writes: a little-endian length, then the
		// bytes.
		return ByteBuffer.allocate(4 + message.length).order(ByteOrder.LITTLE_ENDIAN).putInt(message.length).put(message).array();
	}

	static int portFerme() {
		// Binds a free local port and closes it on return; if binding fails, 1 is returned.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		} catch (Exception e) {
			return 1;
		}
	}
}
