package main;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;

import jregex.Matcher;
import jregex.Pattern;

/**
 * Fonctions utilitaires statiques du programme (fichiers, texte, dates, HTTP, interface, système).
 * Rien n'est écrit sur System.out : en mode grimportBridge, la sortie standard est le canal de messagerie native.
 */
public class Fc {

	/** Passe à true quand une requête HTTP de post/url échoue (exception, code HTTP >= 400). Jamais remis à false ici. */
	static boolean isErreurHTTP = false;

	/**
	 * Used when neither the caller nor the crawler supplies a user agent.
	 */
	private static final String USER_AGENT_DEFAUT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:82.0) Gecko/20100101 Firefox/82.0";

	// ------------------------------------------------------------------ fichiers, dossiers, sérialisation

	/** Ajoute un séparateur final s'il n'y en a pas ("/" pour une URL ou un chemin en "/", sinon celui du système). */
	static String ajouterSeparateur(String chemin) {
		// A null or empty path comes back unchanged, and so does one that already ends in "/" or
		// "\".
		if (chemin == null || chemin.isEmpty() || chemin.endsWith("/") || chemin.endsWith("\\")) return chemin;
		if (chemin.contains("://") || (chemin.contains("/") && !chemin.contains("\\"))) return chemin + "/";
		return chemin + File.separator;
	}

	static void creerDossier(String chemin) {
		if (chemin != null) new File(chemin).mkdirs();
	}

	static boolean fichierExite(String chemin) {
		return chemin != null && new File(chemin).exists();
	}

	static void supprimer(String chemin) {
		if (chemin != null) new File(chemin).delete();
	}

	static void renommer(String de, String vers) {
		try {
			Files.move(new File(de).toPath(), new File(vers).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			System.err.println("renommer " + de + " -> " + vers + " : " + e);
		}
	}

	static void copier(String de, String vers) {
		if (de != null && vers != null) copier(new File(de), new File(vers));
	}

	static void copier(File de, File vers) {
		if (de == null || vers == null || !de.exists()) return;
		try {
			Files.copy(de.toPath(), vers.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			System.err.println("copier " + de + " -> " + vers + " : " + e);
		}
	}

	/** Noms (fichiers et dossiers) contenus dans le dossier ; tableau vide si le dossier n'existe pas. */
	static String[] listeFichiersDuRepertoire(String dossier) {
		// File.list returns null for a missing path or a plain file; that case becomes an empty
		// array.
		String[] noms = dossier == null ? null : new File(dossier).list();
		return noms == null ? new String[0] : noms;
	}

	/**
	 * @param cheminComplet true : chemins complets, false : noms seuls
	 * @param f3 toujours false chez les appelants (sans effet)
	 * @param tri 1 : du plus ancien au plus récent (date de modification), sinon par nom
	 */
	static ArrayList<String> listeFichiersDuRepertoireAvance(String dossier, boolean cheminComplet, boolean f3, int tri) {
		ArrayList<String> liste = new ArrayList<String>();
		File[] fichiers = dossier == null ? null : new File(dossier).listFiles();
		if (fichiers == null) return liste;
		// Arrays.sort on objects is stable, so files with equal dates keep their listing order.
		if (tri == 1) Arrays.sort(fichiers, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
		else Arrays.sort(fichiers);
		for (File f : fichiers) liste.add(cheminComplet ? ajouterSeparateur(dossier) + f.getName() : f.getName());
		return liste;
	}

	static Long dateDerniereModification(String chemin) {
		File f = new File(chemin);
		return f.exists() ? f.lastModified() : null;
	}

	static long tailleFichierLocal(String chemin) {
		File f = new File(chemin);
		// Returns -1 so a missing file can be told apart from an empty one (0).
		return f.exists() ? f.length() : -1;
	}

	static String md5File(String chemin, MegaImporter m) {
		try (InputStream is = new FileInputStream(chemin)) {
			return DigestUtils.md5Hex(is);
		} catch (Exception e) {
			signalerErreur(m, "md5 " + chemin + " : " + e);
			return null;
		}
	}

	static String supprCaraNonValideFichier(String nom) {
		if (nom == null) return "";
		// Drops the characters Windows forbids in file names, plus control characters. For
		// example, "a/b:c?.txt" becomes "abc.txt".
		return nom.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "");
	}

	/** Contenu UTF-8 exact du fichier, null en cas d'échec (signalé au propriétaire). */
	static String lire(String chemin, MegaImporter proprietaire) {
		try {
			return new String(Files.readAllBytes(new File(chemin).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			signalerErreur(proprietaire, "Lecture impossible de " + chemin + " : " + e);
			return null;
		}
	}

	/**
	 * Same as lire, but a failure prints and reports nothing.
	 */
	static String lireSE(String chemin) {
		try {
			return new String(Files.readAllBytes(new File(chemin).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Écrit (écrase) le contenu exact en UTF-8, en créant les dossiers parents. */
	static void ecrire(String chemin, String contenu, MegaImporter proprietaire) {
		try {
			File f = new File(chemin);
			// A bare file name has no parent folder, hence the null check.
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			Files.write(f.toPath(), (contenu == null ? "" : contenu).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			signalerErreur(proprietaire, "Écriture impossible de " + chemin + " : " + e);
		}
	}

	/** Ajoute à la fin du fichier (créé au besoin). */
	static synchronized void ecrireFin(String chemin, String contenu) {
		try (OutputStream os = new FileOutputStream(chemin, true)) {
			os.write((contenu == null ? "" : contenu).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			System.err.println("ecrireFin " + chemin + " : " + e);
		}
	}

	static void ecrireO(String chemin, Object o, MegaImporter proprietaire) {
		try {
			ecrireObjet(chemin, o);
		} catch (Exception e) {
			signalerErreur(proprietaire, "Écriture impossible de " + chemin + " : " + e);
		}
	}

	/**
	 * Catches Throwable, errors included, and returns false without reporting anything.
	 */
	static boolean ecrireOSE(String chemin, Object o, MegaImporter m) {
		try {
			ecrireObjet(chemin, o);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	private static void ecrireObjet(String chemin, Object o) throws IOException {
		File f = new File(chemin);
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f))) {
			oos.writeObject(o);
		}
	}

	static Object lireO(String chemin) {
		try (InputStream is = new FileInputStream(chemin)) {
			return lireObjet(is);
		} catch (Throwable e) {
			System.err.println("lireO " + chemin + " : " + e);
			return null;
		}
	}

	/** Accepte un chemin ou une URL (file:, jar:...). Silencieux. */
	static Object lireOSE(String cheminOuUrl, MegaImporter m) {
		if (cheminOuUrl == null) return null;
		// A scheme of at least two letters followed by ':' is opened as a URL unless that file
		// exists. "C:\x" has a one-letter scheme, so it stays a file path.
		try (InputStream is = cheminOuUrl.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(cheminOuUrl).exists()
				? new URL(cheminOuUrl).openStream() : new FileInputStream(cheminOuUrl)) {
			return lireObjet(is);
		} catch (Throwable e) {
			return null;
		}
	}

	static Object lireRessourceOSE(String ressource) {
		try (InputStream is = Fc.class.getResourceAsStream(ressource)) {
			// getResourceAsStream gives null for a missing resource. A name without a leading "/"
			// is looked up relative to package main.
			return is == null ? null : lireObjet(is);
		} catch (Throwable e) {
			return null;
		}
	}

	private static Object lireObjet(InputStream is) throws IOException, ClassNotFoundException {
		try (ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(is))) {
			return ois.readObject();
		}
	}

	/** Dossier du run.jar en cours d'exécution (chemin absolu + séparateur). */
	static String dossierApplication() {
		try {
			// Run from a jar, the location is a file and its folder is used. Run from class
			// folders, the working directory is used instead.
			File f = new File(Fc.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (f.isFile()) return ajouterSeparateur(f.getParentFile().getAbsolutePath());
		} catch (Exception e) {
		}
		return ajouterSeparateur(new File(System.getProperty("user.dir")).getAbsolutePath());
	}

	/** Dossier de logs de l'analyse, créé à la demande et gardé dans m.dossierLogs. */
	static String dossierLogs(MegaImporter m) {
		// Cached on the MegaImporter, so one analysis writes all its logs into a single folder
		// stamped to the millisecond.
		if (m != null && m.dossierLogs != null) return m.dossierLogs;
		String dossier = ajouterSeparateur(ajouterSeparateur(ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler")
				+ "analysis logs") + ajouterSeparateur(aujourdhui("yyyy-MM-dd HH-mm-ss-SSS"));
		creerDossier(dossier);
		if (m != null) m.dossierLogs = dossier;
		return dossier;
	}

	static String bureau(MegaImporter m) {
		// A non-blank workpath always wins over the desktop.
		if (m != null && m.workpath != null && !m.workpath.trim().isEmpty()) return ajouterSeparateur(m.workpath.trim());
		if (isWindows()) {
			try {
				return ajouterSeparateur(FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath());
			} catch (Exception e) {
			}
		}
		String maison = ajouterSeparateur(System.getProperty("user.home"));
		return new File(maison + "Desktop").isDirectory() ? ajouterSeparateur(maison + "Desktop") : maison;
	}

	static void ouvrirFichier(String chemin) {
		try {
			Desktop.getDesktop().open(new File(chemin));
		} catch (Throwable e) {
			System.err.println("ouvrirFichier " + chemin + " : " + e);
		}
	}

	/** Erreur : console du propriétaire s'il y en a une, sinon stderr (jamais de boîte de dialogue, jamais stdout). */
	private static void signalerErreur(MegaImporter m, String message) {
		// Always stderr and never stdout, because stdout may carry native messaging frames.
		System.err.println(message);
		if (m != null) m.console(message);
	}

	// ------------------------------------------------------------------ texte, regex, HTML

	/** Premier find() de la regex jregex, groupe demandé ; "" si pas de résultat. */
	static String trouverTxt(String regex, String texte, int groupe) {
		String r = trouverTxtReturnNull(regex, texte, groupe);
		return r == null ? "" : r;
	}

	/** Comme trouverTxt mais null quand il n'y a pas de correspondance (ou groupe non capturé). */
	static String trouverTxtReturnNull(String regex, String texte, int groupe) {
		if (regex == null || texte == null) return null;
		try {
			Matcher m = new Pattern(regex).matcher(texte);
			if (!m.find()) return null;
			// isCaptured separates an optional group that took no part (null) from one that
			// matched an empty string ("").
			return m.isCaptured(groupe) ? m.group(groupe) : null;
		} catch (Exception e) {
			// An invalid regex also gives null.
			return null;
		}
	}

	static boolean isTxt(String regex, String texte) {
		return trouverTxtReturnNull(regex, texte, 0) != null;
	}

	/** Retire les balises (et commentaires) HTML, sans décoder les entités. */
	static String stripTags(String s) {
		if (s == null) return "";
		// Comments are stripped first, so a ">" inside a comment can't end a tag match early.
		return s.replaceAll("(?s)<!--.*?-->", "").replaceAll("(?s)<[^>]*>", "");
	}

	/** trim qui retire aussi les <br> et espaces insécables en début et fin, en gardant les balises intérieures. */
	static String trimWithTags(String s) {
		if (s == null) return "";
		String blanc = "(\\s|\u00A0|&nbsp;|<br\\s*/?>)+";
		return s.replaceAll("(?i)^" + blanc, "").replaceAll("(?i)" + blanc + "$", "").trim();
	}

	/** Décode les entités HTML (nommées et numériques) ; l'espace insécable devient un espace. */
	static String remplacerCaracteresHTML(String s) {
		return decodeHtmlEntities(s).replace('\u00A0', ' ');
	}

	static String decodeHtmlEntities(String s) {
		return s == null ? "" : org.jsoup.parser.Parser.unescapeEntities(s, false);
	}

	static String encodeHtmlEntities(String s) {
		return s == null ? "" : StringEscapeUtils.escapeHtml4(s);
	}

	static String escapeHtml(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String remplacerAccents(String s) {
		return s == null ? "" : StringUtils.stripAccents(s);
	}

	/** Minuscules, accents retirés, seulement a-z, 0-9 et espace. */
	static String simplifierTexte(String s) {
		if (s == null) return "";
		// For example, "Éclair au-Café!" becomes "eclair au cafe".
		return StringUtils.stripAccents(s.toLowerCase()).replaceAll("[^a-z0-9]+", " ").trim();
	}

	/** Minuscules, accents retirés, seulement a-z et 0-9. */
	static String simplifierTexteAZ09(String s) {
		if (s == null) return "";
		return StringUtils.stripAccents(s.toLowerCase()).replaceAll("[^a-z0-9]", "");
	}

	/**
	 * Retire les commentaires // et /* *\/ d'un code Groovy en gardant chaque saut de ligne, les chaînes
	 * (et donc les URL qu'elles contiennent) et les lignes //STRONG_CODE.
	 */
	static String supprimerCommentaires(String code) {
		if (code == null) return null;
		StringBuilder sb = new StringBuilder(code.length());
		int n = code.length();
		int i = 0;
		while (i < n) {
			char c = code.charAt(i);
			if (c == '"' || c == '\'') {
				// Triple quotes are checked first, so ''' and """ strings may span lines.
				String delim = code.startsWith("" + c + c + c, i) ? "" + c + c + c : "" + c;
				int j = i + delim.length();
				while (j < n && !code.startsWith(delim, j)) {
					// A backslash skips the next character, so an escaped quote doesn't end the
					// string.
					if (code.charAt(j) == '\\') j++;
					else if (delim.length() == 1 && code.charAt(j) == '\n') break;
					j++;
				}
				// The closing delimiter is copied only if it was found; a newline is left for the
				// main loop.
				j = Math.min(n, j + (j < n && code.charAt(j) != '\n' ? delim.length() : 0));
				sb.append(code, i, j);
				i = j;
			} else if (code.startsWith("//", i) && !code.startsWith("//STRONG_CODE ", i)) {
				while (i < n && code.charAt(i) != '\n' && code.charAt(i) != '\r') i++;
			} else if (code.startsWith("/*", i)) {
				int fin = code.indexOf("*/", i + 2);
				fin = fin < 0 ? n : fin + 2;
				// Only the line breaks of a block comment are kept, so line numbers stay aligned.
				// An unclosed comment runs to the end.
				for (int k = i; k < fin; k++) if (code.charAt(k) == '\n' || code.charAt(k) == '\r') sb.append(code.charAt(k));
				i = fin;
			} else if (code.startsWith("//", i)) {
				int fin = code.indexOf('\n', i);
				fin = fin < 0 ? n : fin;
				sb.append(code, i, fin);
				i = fin;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	static boolean contientNombre(String s) {
		return s != null && s.matches("(?s).*[0-9].*");
	}

	static boolean isDico(String mot) {
		return Dictionnaire.dico != null && mot != null && Dictionnaire.dico.contains(mot);
	}

	static String base64Encode(String s) {
		return s == null ? "" : new StrategieBase64(s).encode();
	}

	static String base64Decode(String s) {
		try {
			// The MIME decoder ignores line breaks and other characters outside the alphabet.
			// Malformed input gives "".
			return s == null ? "" : new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	// ------------------------------------------------------------------ dates, nombres

	static String aujourdhui() {
		return aujourdhui("dd/MM/yyyy HH:mm:ss");
	}

	static String aujourdhui(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	static String aujourdhui(MegaImporter m, String format) {
		return aujourdhui(format);
	}

	/** @param x MegaImporter ou Date (inutilisé) ; millis null donne "". */
	static String formaterDate(Object x, Long millis, String format) {
		if (millis == null) return "";
		return new SimpleDateFormat(format).format(new Date(millis));
	}

	/** Durée lisible : "1 jour 2 heures 3 minutes 4 secondes". */
	static String texteDuree(long ms) {
		long s = Math.max(0, ms / 1000);
		// For example, 90061000 ms is 90061 s, which reads as 1 day, 1 hour, 1 minute and 1
		// second.
		long[] valeurs = { s / 86400, s / 3600 % 24, s / 60 % 60 };
		String[] unites = { "jour", "heure", "minute" };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3; i++)
			if (valeurs[i] > 0) sb.append(valeurs[i]).append(' ').append(Tr.t(unites[i])).append(valeurs[i] > 1 ? "s " : " ");
		long sec = s % 60;
		// Under one second gives "0" with the singular label.
		if (sec > 0 || sb.length() == 0) sb.append(sec).append(' ').append(Tr.t(sec > 1 ? "secondes" : "seconde"));
		return sb.toString().trim();
	}

	/** Numéro en lettres (base 26 bijective) : 0 → A, 25 → Z, 26 → AA. */
	static String nombre2Lettres(long n) {
		StringBuilder sb = new StringBuilder();
		// Bijective base 26 on n+1. For 26, x=27 gives 'A', then x=1 gives 'A', so "AA". The sign
		// is dropped, so -1 and 1 both give "B".
		for (long x = Math.abs(n) + 1; x > 0; x = (x - 1) / 26) sb.insert(0, (char) ('A' + (x - 1) % 26));
		return sb.toString();
	}

	static double alea(int n) {
		return Math.random() * n;
	}

	static BigInteger pow(BigInteger base, BigInteger exposant) {
		// intValueExact throws ArithmeticException for an exponent outside int range;
		// BigInteger.pow throws on a negative one.
		return base.pow(exposant.intValueExact());
	}

	static boolean equalsNombre(Double a, Double b) {
		// Two nulls are equal; a null and a number are not. With primitive ==, NaN never equals
		// itself and 0.0 equals -0.0.
		if (a == null || b == null) return a == b;
		return a.doubleValue() == b.doubleValue();
	}

	static int tryParseInt(String s) {
		try {
			// Null, blank and malformed input all give 0, the same result as "0".
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static long tryParseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double tryParseDouble(String s) {
		try {
			// A decimal comma works, so "3,5" gives 3.5. "1,234.5" becomes "1.234.5", which fails
			// and gives 0.
			return Double.parseDouble(s.trim().replace(',', '.'));
		} catch (Exception e) {
			return 0;
		}
	}

	/** Premier nombre du texte : Long si entier (partie entière), sinon Double ; null sans nombre. */
	static Object toNumber(String s, boolean entier, boolean f3) {
		Double d = extraireNombre(s, true);
		if (d == null) return null;
		// longValue truncates toward zero, so "-3.7" gives -3.
		return entier ? (Object) Long.valueOf(d.longValue()) : (Object) d;
	}

	/** Prix contenu dans un texte HTML ("1 234,56 €", "1.234,56", "1,234.56") ou un nombre ; null sans nombre. */
	static Float htmlToPrice(Object txtOuNombre, int nbDecimales, Object f3) {
		Double d;
		if (txtOuNombre == null) return null;
		if (txtOuNombre instanceof Number) d = ((Number) txtOuNombre).doubleValue();
		else d = extraireNombre(remplacerCaracteresHTML(stripTags(txtOuNombre.toString())), false);
		if (d == null) return null;
		// A negative nbDecimales means 2. For example, "1 234,567 €" with 2 gives 1234.57 as a
		// float.
		double facteur = Math.pow(10, nbDecimales < 0 ? 2 : nbDecimales);
		return (float) (Math.round(d * facteur) / facteur);
	}

	/** Premier nombre du texte, séparateurs de milliers et décimal européens ou anglais ; signe - gardé si signe. */
	private static Double extraireNombre(String s, boolean signe) {
		if (s == null) return null;
		// A space, apostrophe or no-break space counts as a thousands separator only when exactly
		// three digits follow it. '.' and ',' may be followed by any number of digits.
		String brut = trouverTxtReturnNull("(" + (signe ? "-?" : "") + "\\d+(?:[ '\u00A0\u202F]\\d{3}(?!\\d)|[.,]\\d+)*)", s, 1);
		if (brut == null) return null;
		brut = brut.replaceAll("[ '\u00A0\u202F]", "");
		int dernier = Math.max(brut.lastIndexOf('.'), brut.lastIndexOf(','));
		if (dernier >= 0) {
			char sep = brut.charAt(dernier);
			// If both '.' and ',' occur, the last one is the decimal mark. For example, "1.234,56"
			// gives 1234.56.
			boolean deuxTypes = brut.indexOf('.') >= 0 && brut.indexOf(',') >= 0;
			// With a single kind of mark, it means thousands when it repeats ("1.234.567" gives
			// 1234567) or when exactly 3 digits follow. "1,234" gives 1234, but "0,123" gives
			// 0.123 and "12,5" gives 12.5.
			boolean milliers = !deuxTypes && (brut.indexOf(sep) != dernier
					|| (brut.length() - dernier - 1 == 3 && !brut.replace("-", "").startsWith("0" + sep)));
			// Every mark before the last one is dropped as a thousands separator.
			String entier = brut.substring(0, dernier).replaceAll("[.,]", "");
			brut = milliers ? entier + brut.substring(dernier + 1) : entier + "." + brut.substring(dernier + 1);
		}
		try {
			return Double.parseDouble(brut);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Taille approximative lisible d'un objet (chaîne, collection, map, sérialisable). Ne lève jamais. */
	static String octets(Object o) {
		try {
			double taille = tailleApprox(o);
			String[] unites = { "o", "Ko", "Mo", "Go" };
			int i = 0;
			while (taille >= 1024 && i < 3) {
				taille /= 1024;
				i++;
			}
			// For example, 1536 gives "1.5 Ko". String.format uses the default locale, so the
			// decimal mark may be ','.
			return (i == 0 ? String.valueOf((long) taille) : String.format("%.1f", taille)) + " " + unites[i];
		} catch (Throwable e) {
			return "?";
		}
	}

	private static long tailleApprox(Object o) {
		if (o == null) return 0;
		// Estimated at 2 bytes per character.
		if (o instanceof CharSequence) return 2L * ((CharSequence) o).length();
		if (o instanceof Number || o instanceof Boolean || o instanceof Character) return 16;
		long total = 0;
		if (o instanceof Collection) {
			for (Object e : ((Collection<?>) o).toArray()) total += tailleApprox(e) + 8;
			return total;
		}
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) total += tailleApprox(e.getKey()) + tailleApprox(e.getValue()) + 16;
			return total;
		}
		final long[] compte = { 0 };
		// Counts serialized bytes without storing them. A non-serializable object falls back to
		// 16.
		try (ObjectOutputStream oos = new ObjectOutputStream(new OutputStream() {
			@Override
			public void write(int b) {
				compte[0]++;
			}

			@Override
			public void write(byte[] b, int off, int len) {
				compte[0] += len;
			}
		})) {
			oos.writeObject(o);
		} catch (Throwable e) {
			return 16;
		}
		return compte[0];
	}

	// ------------------------------------------------------------------ JSON

	static String jsonEncode(Map<String, Object> map) {
		return JSONValue.toJSONString(map);
	}

	static Map<String, Object> jsonToMap(JSONObject o) {
		return toMap(o);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> toMap(JSONObject o) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (o != null) for (Object e : o.entrySet()) map.put(String.valueOf(((Map.Entry<Object, Object>) e).getKey()), jsonToNormal(((Map.Entry<Object, Object>) e).getValue()));
		return map;
	}

	static List<Object> toList(JSONArray a) {
		ArrayList<Object> liste = new ArrayList<Object>();
		if (a != null) for (Object o : a) liste.add(jsonToNormal(o));
		return liste;
	}

	/** JSONObject → HashMap, JSONArray → ArrayList, en profondeur ; le reste inchangé. */
	static Object jsonToNormal(Object o) {
		if (o instanceof JSONObject) return toMap((JSONObject) o);
		if (o instanceof JSONArray) return toList((JSONArray) o);
		return o;
	}

	// ------------------------------------------------------------------ HTTP, URL, cookies

	/**
	 * Réglage des services : avec la propriété système services.url, une URL vers un hôte en ".example"
	 * devient &lt;services.url&gt;/&lt;hôte&gt;&lt;chemin&gt;[?requête]. Sans la propriété, rien ne change.
	 */
	static String urlService(String url) {
		String base = System.getProperty("services.url");
		// Without the property, the URL is returned untouched, surrounding spaces included.
		if (base == null || base.trim().isEmpty() || url == null) return url;
		try {
			URL u = new URL(url.trim());
			String hote = u.getHost().toLowerCase();
			if (!hote.endsWith(".example")) return url;
			while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
			return base + "/" + hote + u.getPath() + (u.getQuery() != null ? "?" + u.getQuery() : "");
		} catch (Exception e) {
			return url;
		}
	}

	/**
	 * The extra flags and tentative are not passed on: one attempt, UTF-8 body, null on HTTP 400
	 * and above.
	 */
	static String post(MegaImporter m, String url, String[][] params, int tentative) {
		return requete(null, m, url, params, true, null, null, false);
	}

	static String post(MegaImporter m, String url, String[][] params, boolean f4, int tentative) {
		return requete(null, m, url, params, true, null, null, false);
	}

	static String post(MegaImporter m, String url, String[][] params, boolean f4, Object x5, int tentative) {
		return requete(null, m, url, params, true, null, null, false);
	}

	static String post(MegaImporter m, String url, String[][] params, boolean f4, boolean f5, Object x6, boolean f7, int tentative) {
		return requete(null, m, url, params, true, null, null, false);
	}

	/** Forme complète : cookies, entêtes, proxy et user-agent du crawler. */
	static String post(SimpleCrawler c, String url, String[][] params, boolean f4, boolean f5, boolean f6, Object x7, boolean f8,
			int tentative, Object x10, Object x11) {
		return requete(c, c == null ? null : c.megaImporter, url, params, true, null, null, false);
	}

	/** Envoi multipart de champs et de fichiers {champ, chemin} ; jamais null (texte de l'erreur en cas d'échec). */
	static String postFile(SimpleCrawler c, String url, String[][] champs, String[][] fichiers, String[] nomsFichiers, int tentative) {
		try {
			MultipartUtility multipart = new MultipartUtility(c, urlService(url), "UTF-8");
			// A null field value is sent as "".
			if (champs != null) for (String[] champ : champs) multipart.addFormField(champ[0], champ[1] == null ? "" : champ[1]);
			if (fichiers != null)
				for (int i = 0; i < fichiers.length; i++)
					multipart.addFilePart(fichiers[i][0], new File(fichiers[i][1]), nomsFichiers != null && i < nomsFichiers.length ? nomsFichiers[i] : null);
			return multipart.finish();
		} catch (Exception e) {
			isErreurHTTP = true;
			return e.toString();
		}
	}

	static String url(String url, int tentative) {
		return requete(null, null, url, null, true, null, null, false);
	}

	static String url(MegaImporter m, String url, int tentative) {
		return requete(null, m, url, null, true, null, null, false);
	}

	/** Requête puis lecture des cookies, avec l'user-agent et le référent donnés ; renvoie le code de la page ("" en cas d'échec). */
	static String setCookie(SimpleCrawler c, String url, Object params3, boolean f4, String userAgent, String referer, Object x7,
			int nbRedirections, boolean f9) {
		// params3 counts only as a String[][] or a String; anything else gives a GET.
		String retour = requete(c, c == null ? null : c.megaImporter, url, params3 instanceof String[][] || params3 instanceof String ? params3 : null,
				false, userAgent, referer, true);
		return retour == null ? "" : retour;
	}

	/**
	 * Cœur de post/url/setCookie : POST (params non null : paires {nom, valeur} ou corps brut) ou GET, redirections suivies à la main (cookies gardés à
	 * chaque saut quand il y a un crawler). Renvoie le corps, ou null (et isErreurHTTP) en cas d'échec.
	 * @param utf8 corps lu en UTF-8, sinon avec le charset de la réponse
	 * @param corpsSiErreur renvoyer aussi le corps d'une réponse HTTP >= 400
	 */
	private static String requete(SimpleCrawler crawl, MegaImporter m, String adresse, Object params, boolean utf8,
			String userAgent, String referer, boolean corpsSiErreur) {
		try {
			byte[] corps = params == null ? null
					: (params instanceof String ? (String) params : encoderParametres((String[][]) params)).getBytes(StandardCharsets.UTF_8);
			// Leaves only by return or exception. After 20 hops the 3xx response itself is read
			// and returned as the body.
			for (int saut = 0;; saut++) {
				// Applied on every hop, so a redirect to a ".example" host is rewritten as well.
				// Only spaces are escaped here.
				URL url = new URL(urlService(adresse).replace(" ", "%20"));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection(proxy(crawl, m));
				// Redirects are followed by hand so cookies can be stored at each hop and the body
				// dropped or kept per status.
				conn.setInstanceFollowRedirects(false);
				// The static crawler timeout applies only when a crawler is given. Otherwise
				// connect waits 30 s and read waits 5 min.
				int timeout = crawl != null && SimpleCrawler.timeout > 0 ? SimpleCrawler.timeout : 0;
				conn.setConnectTimeout(timeout > 0 ? timeout : 30000);
				conn.setReadTimeout(timeout > 0 ? timeout : 300000);
				conn.setRequestProperty("User-Agent", userAgent != null ? userAgent
						: crawl != null && crawl.userAgent != null ? crawl.userAgent : USER_AGENT_DEFAUT);
				if (referer != null) conn.setRequestProperty("Referer", referer);
				// Runs after User-Agent is set, so crawler headers can replace it. The
				// "RequestMethod" key sets the HTTP method instead of a header.
				if (crawl != null) entetesCrawler(crawl, adresse, conn);
				if (corps != null) {
					// Only GET is switched to POST, so a method set by the crawler headers (for
					// example PUT) is kept.
					if (conn.getRequestMethod().equals("GET")) conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// A raw string body keeps a Content-Type set by the crawler headers; encoded
					// pairs always get form encoding.
					if (!(params instanceof String) || conn.getRequestProperty("Content-Type") == null)
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream os = conn.getOutputStream()) {
						os.write(corps);
					}
				}
				int code = conn.getResponseCode();
				// Cookies are stored before the Location is followed, so the next hop sends them.
				if (crawl != null) setCookiesByEntetes(crawl, adresse, conn);
				String location = conn.getHeaderField("Location");
				if (code >= 300 && code < 400 && location != null && saut < 20) {
					adresse = lienRelToAbs(location, adresse);
					// 307 and 308 resend the body. Other redirects drop it, and the next hop goes
					// out as GET unless crawler headers set a method.
					if (code != 307 && code != 308) corps = null;
					conn.disconnect();
					continue;
				}
				// The flag is set even when the error body is returned to setCookie.
				if (code >= 400) isErreurHTTP = true;
				if (code >= 400 && !corpsSiErreur) {
					conn.disconnect();
					return null;
				}
				try (InputStream is = ConnectionToInputStream(conn)) {
					return new String(is.readAllBytes(), utf8 ? StandardCharsets.UTF_8 : connectionToCharsetResponse(conn));
				}
			}
		} catch (Exception e) {
			isErreurHTTP = true;
			System.err.println("Requête HTTP " + adresse + " : " + e);
			return null;
		}
	}

	private static String encoderParametres(String[][] params) {
		StringBuilder sb = new StringBuilder();
		for (String[] p : params) {
			// Entries with no name are skipped; a missing value is sent as empty.
			if (p == null || p.length == 0 || p[0] == null) continue;
			if (sb.length() > 0) sb.append('&');
			sb.append(urlEncode(p[0])).append('=').append(urlEncode(p.length > 1 ? p[1] : ""));
		}
		return sb.toString();
	}

	/** Proxy du crawler, sinon celui de Fiddler ou d'interception de l'instance, sinon aucun. */
	private static Proxy proxy(SimpleCrawler crawl, MegaImporter m) {
		if (crawl != null && crawl.proxy != null) return crawl.proxy;
		if (m != null && m.fiddler4Proxy) return new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 8888));
		if (m != null && m.proxyDinterception != null) {
			// Expects "host:port". A missing colon or a non-numeric port throws, and requete then
			// returns null.
			String[] hotePort = m.proxyDinterception.split(":");
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(hotePort[0], Integer.parseInt(hotePort[1].trim())));
		}
		return Proxy.NO_PROXY;
	}

	/** Entêtes du crawler (comme MultipartUtility) ; les entêtes temporaires sont vidés après usage. */
	private static void entetesCrawler(SimpleCrawler crawl, String adresse, HttpURLConnection conn) throws IOException {
		if (SimpleCrawler.acceptLanguage != null) conn.setRequestProperty("Accept-Language", SimpleCrawler.acceptLanguage);
		String cookie = GestionnaireCookie.getCookieValue(crawl, adresse);
		// The Cookie header is sent only when the stored value is not empty.
		if (cookie != null && !cookie.isEmpty()) conn.setRequestProperty("Cookie", cookie);
		if (crawl.CSRFToken != null) conn.setRequestProperty("X-CSRFToken", crawl.CSRFToken);
		if (crawl.authDigestLienCom != null) conn.setRequestProperty("Authorization", crawl.authDigestLienCom);
		List<Map<String, String>> listes = new ArrayList<Map<String, String>>();
		if (crawl.postHeaders != null) listes.add(crawl.postHeaders);
		if (crawl.postHeadersTemporaire != null) listes.add(crawl.postHeadersTemporaire);
		for (Map<String, String> entetes : listes)
			for (Map.Entry<String, String> e : entetes.entrySet()) {
				if (e.getKey().equals("RequestMethod")) conn.setRequestMethod(e.getValue());
				else conn.setRequestProperty(e.getKey(), e.getValue());
			}
		// Reset after every connection, redirect hops included, so temporary headers apply to one
		// request only.
		crawl.postHeadersTemporaire = new HashMap<String, String>();
	}

	/** Taille (Content-Length) d'un fichier distant, -1 en cas d'échec. */
	static int tailleFichierDistant(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlService(url)).openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			if (conn.getResponseCode() >= 400) return -1;
			long taille = conn.getContentLengthLong();
			conn.disconnect();
			// Capped at Integer.MAX_VALUE. An unknown length comes back as -1.
			return (int) Math.min(taille, Integer.MAX_VALUE);
		} catch (Exception e) {
			return -1;
		}
	}

	static String urlEncode(String s) {
		return s == null ? "" : new StrategieDecodeurUrl(s).encode();
	}

	/**
	 * Rend l'URL analysable : trim, espaces en %20, caractères interdits et non ASCII encodés en UTF-8,
	 * sans réencoder les %XX déjà présents.
	 * @param f2 toujours true chez les appelants (sans effet)
	 */
	static String urlClean(String url, boolean f2) {
		if (url == null) return null;
		String s = url.trim();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Existing %XX escapes are kept, so "a%20b c" becomes "a%20b%20c". A lone '%' becomes
			// "%25".
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) sb.append(c);
			else if (c == '%' || c <= ' ' || c >= 127 || "\"<>{}|\\^`".indexOf(c) >= 0) {
				// A surrogate pair is encoded as one code point; each UTF-8 byte becomes %XX. For
				// example, "é" becomes "%C3%A9".
				int fin = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
				for (byte b : s.substring(i, fin).getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%%%02X", b & 0xFF));
				i = fin - 1;
			} else sb.append(c);
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/** Lien (éventuellement relatif, "//hôte", "?q") rendu absolu par rapport à base. */
	static String lienRelToAbs(String lien, String base) {
		if (lien == null) return base;
		lien = lien.trim();
		if (base == null) return lien;
		if (lien.startsWith("?")) return base.trim().replaceAll("[?#].*$", "") + lien;
		if (lien.startsWith("#")) return base.trim().replaceAll("#.*$", "") + lien;
		try {
			return new URL(new URL(base.trim()), lien).toString();
		} catch (Exception e) {
			// If base or link won't parse, the trimmed link is returned as is.
			return lien;
		}
	}

	/** Domaine enregistrable d'une URL ou d'un hôte (www.shop.example.co.uk → example.co.uk) ; "" sans hôte. */
	static String getHoteSansSousDomaine(String urlOuHote) {
		if (urlOuHote == null) return "";
		String hote = urlOuHote.trim();
		try {
			if (hote.contains("://")) hote = new URL(hote).getHost();
		} catch (Exception e) {
			return "";
		}
		hote = hote.replaceAll("[/?#].*$", "").replaceAll(":\\d+$", "").toLowerCase();
		// IP literals, bracketed IPv6 hosts and single-label hosts such as "localhost" are
		// returned as they are.
		if (hote.startsWith("[") || InetAddresses.isInetAddress(hote) || !hote.contains(".")) return hote;
		try {
			InternetDomainName nom = InternetDomainName.from(hote);
			// Uses Guava's public suffix list.
			if (nom.isUnderPublicSuffix()) return nom.topPrivateDomain().toString();
			if (nom.isPublicSuffix()) return hote;
		} catch (Exception e) {
		}
		// Fallback for hosts under no known suffix: the last two labels.
		String[] labels = hote.split("\\.");
		return labels.length <= 2 ? hote : labels[labels.length - 2] + "." + labels[labels.length - 1];
	}

	/** Flux de la réponse (flux d'erreur si code >= 400), décompressé si besoin, bufferisé, jamais null. */
	static InputStream ConnectionToInputStream(HttpURLConnection c) throws IOException {
		// The error stream is used for 400 and above so an error page body can still be read. A
		// null stream becomes an empty one.
		InputStream is = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		if (is == null) return new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
		BufferedInputStream bis = new BufferedInputStream(is);
		String encodage = c.getContentEncoding();
		if (encodage == null) return bis;
		// Peeks one byte, because an empty compressed body would make the GZIPInputStream
		// constructor throw EOFException.
		bis.mark(2);
		if (bis.read() < 0) return new BufferedInputStream(new ByteArrayInputStream(new byte[0]));
		bis.reset();
		if (encodage.toLowerCase().contains("gzip")) return new BufferedInputStream(new GZIPInputStream(bis));
		if (encodage.toLowerCase().contains("deflate")) return new BufferedInputStream(new InflaterInputStream(bis));
		return bis;
	}

	/** true si le contenu se décode sans erreur avec le charset par défaut ; le flux n'est pas consommé. */
	static boolean aviableInputStream(InputStream is) {
		// The check needs mark/reset; without them the content is assumed to decode.
		if (is == null || !is.markSupported()) return true;
		int limite = 64 * 1024 * 1024;
		try {
			is.mark(limite + 1);
			ByteArrayOutputStream contenu = new ByteArrayOutputStream();
			byte[] tampon = new byte[8192];
			int lus;
			while (contenu.size() < limite && (lus = is.read(tampon)) >= 0) contenu.write(tampon, 0, lus);
			is.reset();
			Charset.defaultCharset().newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(contenu.toByteArray()));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		} catch (IOException e) {
			// A read or reset failure also counts as decodable.
			return true;
		}
	}

	/** Charset annoncé par le Content-Type, UTF-8 par défaut. */
	static Charset connectionToCharsetResponse(HttpURLConnection c) {
		try {
			// The charset name may be quoted. A missing Content-Type or an unknown name falls back
			// to UTF-8.
			String cs = trouverTxtReturnNull("(?i)charset\\s*=\\s*\"?([^\\s;\"]+)", c.getContentType(), 1);
			if (cs != null) return Charset.forName(cs);
		} catch (Exception e) {
		}
		return StandardCharsets.UTF_8;
	}

	static HashMap<String, ArrayList<String>> cloneMapEntete(Map<String, List<String>> m) {
		HashMap<String, ArrayList<String>> copie = new HashMap<String, ArrayList<String>>();
		if (m != null) for (Map.Entry<String, List<String>> e : m.entrySet()) copie.put(e.getKey(), e.getValue() == null ? null : new ArrayList<String>(e.getValue()));
		return copie;
	}

	/** Cookies des entêtes Set-Cookie de la réponse, ajoutés au gestionnaire de cookies du crawler. */
	static void setCookiesByEntetes(SimpleCrawler c, String url, HttpURLConnection conn) {
		if (conn == null) return;
		StringBuilder valeur = new StringBuilder();
		// The status line has a null key, which equalsIgnoreCase rejects.
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet())
			if ("Set-Cookie".equalsIgnoreCase(e.getKey()))
				for (String v : e.getValue()) valeur.append(v.split(";\\s*")[0]).append("; ");
		GestionnaireCookie.addCookieValue(c, url, valeur.toString());
	}

	static void setCookiesByEntetes(SimpleCrawler c, String url, Map<String, String> cookies) {
		if (cookies == null) return;
		StringBuilder valeur = new StringBuilder();
		for (Map.Entry<String, String> e : cookies.entrySet()) valeur.append(e.getKey()).append('=').append(e.getValue()).append("; ");
		GestionnaireCookie.addCookieValue(c, url, valeur.toString());
	}

	// ------------------------------------------------------------------ interface Swing

	/** Message bloquant ; sans affichage (cloud ou headless) il va sur la console du propriétaire et stderr. */
	static void mess(String message, MegaImporter proprietaire) {
		// No dialog in cloud mode or without a display.
		if (GestionnaireCloud.gestionnaireCloud != null || GraphicsEnvironment.isHeadless()) {
			signalerErreur(proprietaire, message);
			return;
		}
		Runnable r = () -> JOptionPane.showMessageDialog(proprietaire != null ? proprietaire.frame : null, message);
		// invokeAndWait throws when called from the EDT, so the dialog runs directly there.
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				System.err.println(message);
			}
		}
	}

	/** Menu clic droit Annuler / Couper / Copier / Coller / Sélectionner tout. */
	static void creerMenuClicDroit(JTextComponent champ) {
		// Each field gets its own undo history, starting from this call.
		UndoManager annulations = new UndoManager();
		champ.getDocument().addUndoableEditListener(annulations);
		JPopupMenu menu = new JPopupMenu();
		menu.add(action(Tr.t("Annuler"), () -> {
			if (annulations.canUndo()) annulations.undo();
		}));
		menu.addSeparator();
		JMenuItem couper = menu.add(action(Tr.t("Couper"), champ::cut));
		menu.add(action(Tr.t("Copier"), champ::copy));
		JMenuItem coller = menu.add(action(Tr.t("Coller"), champ::paste));
		menu.addSeparator();
		menu.add(action(Tr.t("Sélectionner tout"), champ::selectAll));
		champ.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				montrer(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				montrer(e);
			}

			private void montrer(MouseEvent e) {
				if (!e.isPopupTrigger()) return;
				// Cut and Paste are disabled on read-only fields.
				couper.setEnabled(champ.isEditable());
				coller.setEnabled(champ.isEditable());
				champ.requestFocusInWindow();
				menu.show(champ, e.getX(), e.getY());
			}
		});
	}

	private static AbstractAction action(String nom, Runnable r) {
		return new AbstractAction(nom) {
			@Override
			public void actionPerformed(ActionEvent e) {
				r.run();
			}
		};
	}

	static void curseurAttente() {
		curseur(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	static void curseurNormal() {
		curseur(Cursor.getDefaultCursor());
	}

	private static void curseur(Cursor curseur) {
		for (Window w : Window.getWindows()) w.setCursor(curseur);
	}

	static void lookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
	}

	/** Échap ferme (dispose) cette fenêtre seulement. */
	static void fermerJFrameSiEchap(JFrame fenetre, Container contenu) {
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
		JComponent cible = contenu instanceof JComponent ? (JComponent) contenu : fenetre.getRootPane();
		cible.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "fermerSiEchap");
		cible.getActionMap().put("fermerSiEchap", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fenetre.dispose();
			}
		});
	}

	static void setPressepapier(String s) {
		StringSelection selection = new StringSelection(s);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}

	static void sonSysteme(MegaImporter m) {
		if (!GraphicsEnvironment.isHeadless()) Toolkit.getDefaultToolkit().beep();
	}

	// ------------------------------------------------------------------ système

	static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().contains("win");
	}

	static boolean isMac() {
		return System.getProperty("os.name", "").toLowerCase().contains("mac");
	}

	static boolean isLinux() {
		return System.getProperty("os.name", "").toLowerCase().contains("nux");
	}

	/** Lance la commande sans attendre. */
	static void ligneCommande(String[] commande, MegaImporter m) {
		try {
			// Output is discarded so the child never blocks on a full pipe.
			new ProcessBuilder(commande).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		} catch (Exception e) {
			signalerErreur(m, "Commande " + String.join(" ", commande) + " : " + e);
		}
	}

	/** Lance la commande (via cmd /c ou sh -c) et renvoie sa sortie, null en cas d'échec ou de délai dépassé. */
	static String ligneCommandeRetour(String commande, MegaImporter m, long timeoutSecondes) {
		Process p = null;
		try {
			p = new ProcessBuilder(isWindows() ? new String[] { "cmd", "/c", commande } : new String[] { "sh", "-c", commande })
					.redirectErrorStream(true).start();
			final InputStream sortie = p.getInputStream();
			final ByteArrayOutputStream lu = new ByteArrayOutputStream();
			// Drained on a separate thread, so heavy output can't fill the pipe and stall the
			// process before waitFor's timeout.
			Thread lecteur = new Thread(() -> {
				try {
					sortie.transferTo(lu);
				} catch (IOException e) {
				}
			});
			lecteur.start();
			if (!p.waitFor(timeoutSecondes, TimeUnit.SECONDS)) {
				p.destroyForcibly();
				return null;
			}
			// After the process exits, the reader gets up to 5 s to finish copying.
			lecteur.join(5000);
			return new String(lu.toByteArray(), Charset.defaultCharset());
		} catch (Exception e) {
			if (p != null) p.destroyForcibly();
			signalerErreur(m, "Commande " + commande + " : " + e);
			return null;
		}
	}

	/** Ferme les instances de Firefox dont le chemin ou le titre contient motNomFirefox. */
	static void fermerFirefox(MegaImporter m, String motNomFirefox) {
		// Quotes are removed because mot is placed inside quoted command text. An empty mot
		// matches every firefox.exe on Windows, and "firefox" elsewhere.
		String mot = motNomFirefox == null ? "" : motNomFirefox.replace("'", "").replace("\"", "");
		if (isWindows())
			ligneCommandeRetour("wmic process where \"name='firefox.exe' and ExecutablePath like '%" + mot + "%'\" call terminate", m, 60);
		else
			ligneCommandeRetour("pkill -f -i '" + (mot.isEmpty() ? "firefox" : mot) + "'", m, 60);
	}

	/** Met la machine en veille. */
	static void veille() {
		if (isWindows()) ligneCommande(new String[] { "rundll32.exe", "powrprof.dll,SetSuspendState", "0,1,0" }, null);
		else if (isMac()) ligneCommande(new String[] { "pmset", "sleepnow" }, null);
		else ligneCommande(new String[] { "systemctl", "suspend" }, null);
	}

	static String getMemory() {
		Runtime r = Runtime.getRuntime();
		long mo = 1024 * 1024;
		return Tr.t("Mémoire Java utilisée") + ": " + (r.totalMemory() - r.freeMemory()) / mo + " Mo - " + Tr.t("Mémoire Java allouée") + ": "
				+ r.totalMemory() / mo + " Mo - max: " + r.maxMemory() / mo + " Mo";
	}

	/**
	 * [0] RAM totale Mo, [1] CPU %, [2] RAM %, [3] sortant kbps, [4] entrant kbps (mesurés sur une seconde) ; null en cas d'échec.
	 * @param f1 toujours true chez l'appelant (sans effet)
	 */
	static Integer[] getMemoireInfos(boolean f1) {
		try {
			com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
			long total = os.getTotalMemorySize();
			long libre = os.getFreeMemorySize();
			String disponible = trouverTxtReturnNull("MemAvailable:\\s*(\\d+)", lireSE("/proc/meminfo"), 1);
			// MemAvailable is in kB, hence ×1024. It is read only when /proc/meminfo exists.
			if (disponible != null) libre = Long.parseLong(disponible) * 1024;
			os.getCpuLoad(); // la mesure suivante porte sur l'intervalle depuis cet appel
			long[] net1 = reseauProc();
			long t1 = System.currentTimeMillis();
			Thread.sleep(1000);
			long[] net2 = reseauProc();
			double secondes = (System.currentTimeMillis() - t1) / 1000.0;
			// getCpuLoad is negative when no value is available; that is clamped to 0.
			int cpu = (int) Math.round(Math.max(0, os.getCpuLoad()) * 100);
			// Bytes × 8 / 1000 gives kbit/s. For example, 250000 bytes in 1.0 s gives 2000.
			int sortant = net1 == null || net2 == null ? 0 : (int) ((net2[1] - net1[1]) * 8 / 1000 / secondes);
			int entrant = net1 == null || net2 == null ? 0 : (int) ((net2[0] - net1[0]) * 8 / 1000 / secondes);
			// Percent of RAM in use. For example, 16384 Mo total with 4096 free gives 75.
			return new Integer[] { (int) (total / (1024 * 1024)), cpu, (int) Math.round(100.0 * (total - libre) / total), sortant, entrant };
		} catch (Throwable e) {
			return null;
		}
	}

	/** {octets reçus, octets émis} de toutes les interfaces sauf lo, depuis /proc/net/dev, null hors Linux. */
	private static long[] reseauProc() {
		String dev = lireSE("/proc/net/dev");
		if (dev == null) return null;
		long[] r = new long[2];
		for (String ligne : dev.split("\n")) {
			// Header lines without ':' and the loopback interface are skipped.
			if (!ligne.contains(":") || ligne.trim().startsWith("lo:")) continue;
			String[] v = ligne.substring(ligne.indexOf(':') + 1).trim().split("\\s+");
			// After the colon, field 0 is bytes received and field 8 is bytes sent.
			if (v.length < 9) continue;
			r[0] += Long.parseLong(v[0]);
			r[1] += Long.parseLong(v[8]);
		}
		return r;
	}

	/** Première adresse matérielle hors loopback, "XX-XX-XX-XX-XX-XX" ; "" en cas d'échec. */
	static String getAdresseMac() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
				if (mac == null || mac.length == 0) continue;
				StringBuilder sb = new StringBuilder();
				// Each byte becomes two uppercase hex digits joined by "-".
				for (byte b : mac) sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b));
				return sb.toString();
			}
		} catch (Exception e) {
		}
		return "";
	}

	// ------------------------------------------------------------------ licence, verrouillage de script

	/** Clé de licence enregistrée par l'utilisateur (Grimport Crawler/licence.txt), null s'il n'y en a pas. */
	static String getClefLicence(MegaImporter m) {
		String clef = lireSE(ajouterSeparateur(ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler") + "licence.txt");
		return clef == null || clef.trim().isEmpty() ? null : clef.trim();
	}

	/** Bloc //LOCK ... //LOCK_END mis sur une seule ligne (réversible par unlockerText). */
	static String lockerText(String s) {
		return s == null ? null : base64Encode(s);
	}

	/** Inverse de lockerText ; un texte qui n'en vient pas est rendu tel quel. */
	static String unlockerText(String s) {
		if (s == null) return null;
		try {
			String texte = new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
			// Only decoded text that starts with "//LOCK" counts; any other input, Base64 or not,
			// is returned unchanged.
			return texte.startsWith("//LOCK") ? texte : s;
		} catch (Exception e) {
			return s;
		}
	}

	// ------------------------------------------------------------------ messagerie native (pont navigateur)

	private static final Object verrouEnvoi = new Object();
	private static final Object verrouReception = new Object();

	/** Envoie un message : longueur sur 4 octets petit-boutiste puis le JSON en UTF-8, sur la sortie standard. */
	static void sendMessageJNI(String json) {
		if (json == null) return;
		byte[] octets = json.getBytes(StandardCharsets.UTF_8);
		// One lock for the whole frame, so the length and body of two messages never interleave.
		synchronized (verrouEnvoi) {
			try {
				PrintStream out = System.out;
				// 4-byte little-endian length. For example, a 300-byte message starts with 2C 01
				// 00 00.
				out.write(ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(octets.length).array());
				out.write(octets);
				out.flush();
			} catch (IOException e) {
				System.err.println("sendMessageJNI : " + e);
			}
		}
	}

	/** Reçoit un message de l'entrée standard ; null en fin de flux ou si la longueur dépasse 1 000 000 (message sauté). */
	static String receiveMessageJNI() {
		synchronized (verrouReception) {
			try {
				DataInputStream in = new DataInputStream(System.in);
				byte[] entete = new byte[4];
				in.readFully(entete);
				int longueur = ByteBuffer.wrap(entete).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
				// A negative length is treated as end of input, and nothing is skipped.
				if (longueur < 0) return null;
				if (longueur > 1000000) {
					// The oversized body is still consumed, so the next read starts on a length
					// header.
					in.skipNBytes(longueur);
					return null;
				}
				byte[] message = new byte[longueur];
				in.readFully(message);
				return new String(message, StandardCharsets.UTF_8);
			} catch (EOFException e) {
				return null;
			} catch (IOException e) {
				System.err.println("receiveMessageJNI : " + e);
				return null;
			}
		}
	}

	// ------------------------------------------------------------------ JDBC

	/**
	 * Exécute la ou les requêtes SQL par JDBC ; renvoie les lignes des résultats (colonnes séparées par des
	 * tabulations), ou le texte de l'erreur ; jamais null.
	 * @param f7 toujours true chez les appelants (sans effet)
	 */
	static String requeteSQL(MegaImporter m, String driver, String urlJdbc, String utilisateur, String motDePasse, String sql, boolean f7,
			boolean plusieursRequetes) {
		StringBuilder retour = new StringBuilder();
		try {
			// Loads the driver class by name before connecting.
			if (driver != null && !driver.trim().isEmpty()) Class.forName(driver.trim());
			try (Connection cn = DriverManager.getConnection(urlJdbc, utilisateur, motDePasse); Statement st = cn.createStatement()) {
				boolean resultat = st.execute(sql);
				// Walks every result of the statement. JDBC marks the end as no result set
				// together with an update count of -1.
				while (true) {
					if (resultat) {
						try (ResultSet rs = st.getResultSet()) {
							ResultSetMetaData md = rs.getMetaData();
							while (rs.next()) {
								// SQL NULL columns are written as "null".
								for (int i = 1; i <= md.getColumnCount(); i++) retour.append(i > 1 ? "\t" : "").append(rs.getString(i));
								retour.append("\n");
							}
						}
					} else if (st.getUpdateCount() == -1) break;
					resultat = st.getMoreResults();
				}
			}
		} catch (Exception e) {
			// Rows already read stay in front of the error text.
			retour.append("Erreur SQL : ").append(e.getMessage()).append("\n");
			if (m != null) m.logSecondaire(e);
		}
		return retour.toString();
	}
}
