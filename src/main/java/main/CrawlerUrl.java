package main;

import java.io.Serializable;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;

/**
 * Une URL de la file de crawling, avec sa profondeur. Les liens de la page sont relevés dès que son
 * code est posé : CrawlerTache libère le code (raz) avant que le crawleur ne mette les liens en file.
 * La file est sauvegardée dans le fichier de progression, d'où la sérialisation (sans le code ni le crawleur).
 */
class CrawlerUrl implements Serializable {

	/**
	 * Changing this value makes queues saved in earlier progress files fail to deserialize.
	 */
	private static final long serialVersionUID = 2785632415489620147L;

	transient SimpleCrawler crawl;
	String urlString;
	/** URL d'arrivée après les redirections */
	String urlFinale = null;
	Integer httpCode = null;
	BigInteger idProductAAssocier = null;
	int profondeur;
	transient String html = null;
	transient ArrayList<String> liens = null;

	CrawlerUrl(SimpleCrawler crawl, String url, int profondeur) {
		this.crawl = crawl;
		this.urlString = url == null ? null : url.trim();
		this.profondeur = profondeur;
	}

	String getUrlString() {
		return urlString;
	}

	/** @return l'URL, null si elle n'est pas valide */
	URL getURL() {
		try {
			return new URL(urlString);
		} catch (Exception e) {
			return null;
		}
	}

	int getDepth() {
		return profondeur;
	}

	/** Une page en erreur HTTP n'est pas traitée (null), sauf avec l'option alwaysExecuteScripts */
	boolean isErreur() {
		// A null crawler, which is always the case after deserialization because crawl is
		// transient, counts as "no scripts on error", so every code from 400 up is an error.
		return httpCode != null && httpCode >= 400 && (crawl == null || !crawl.megaImporter.executerScriptsSiErreur);
	}

	/** @return le code de la page, null si elle n'a pas été chargée ou si elle est en erreur */
	String getHTML() {
		return isErreur() ? null : html;
	}

	/** Pose le code de la page et relève ses liens */
	void setRawContent(String contenu) {
		html = contenu;
		// Links are resolved against the post-redirect URL when it is known, so urlFinale must be
		// set before this call.
		liens = contenu == null || isErreur() ? new ArrayList<String>() : SimpleCrawler.extraireLiens(contenu, urlFinale == null ? urlString : urlFinale);
	}

	/** Libère le code de la page ; les liens relevés restent */
	void raz() {
		html = null;
	}

	void changerURL(String nouvelleUrl) {
		urlString = nouvelleUrl == null ? null : nouvelleUrl.trim();
	}

	@Override
	public String toString() {
		return urlString;
	}
}
