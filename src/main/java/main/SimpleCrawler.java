/*
 * Holds the state of one crawl run and the functions that Grimport Groovy scripts call. A factory
 * builds the crawler from a script's Concurrent settings and can restore a saved queue, visited
 * set and globals. crawl() then starts CrawlerTache threads. These threads use the synchronized
 * methods continueCrawling, getNextUrl, markUrlAsVisited and addUrlsToUrlQueue, which keep the
 * queue, the visited and handed-out sets and the busy-task map consistent under this crawler's
 * monitor. Stop requests, pauses and limits on URL count, depth, queue size, memory and a blocking
 * regex decide when tasks wait or end. fonctionsBinding fills each script's Binding with closures
 * for HTTP, extraction, files, commands and the editor's debugger, and the INITIAL, FINAL and page
 * scripts share one global map.
 */
package main;

import groovy.jmx.builder.JmxBuilder;
import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JOptionPane;

import jregex.Matcher;
import jregex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Le crawleur d'un script : file des URLs à visiter, URLs visitées, tâches de crawling (CrawlerTache),
 * limites (profondeur, nombre d'URLs, URLs bloquées), entêtes et cookies, variables globales, et les
 * fonctions offertes aux scripts Grimport (fonctionsBinding). La profondeur compte à partir de 0 :
 * les liens d'une page sont mis en file à sa profondeur + 1 tant qu'elle ne dépasse pas maxDepth.
 */
class SimpleCrawler implements Serializable {

	private static final long serialVersionUID = -6720834715209836514L;

	/** Délai maximum des requêtes, en millisecondes (option timeout= en secondes) */
	static int timeout = 30000;
	/**
	 * Static, so every crawler in the process shares these header values.
	 */
	static String acceptPageType = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";
	static String acceptLanguage = "fr-FR,fr;q=0.8,en-US;q=0.5,en;q=0.3";
	/** Taille maximum d'un document chargé, en octets */
	static long maxTailleDocument = 100000000;
	/** Au-delà de ce pourcentage de la mémoire Java, plus aucun lien n'est mis en file (option maxMemoryRate=) */
	static double tauxUtilisationMemoireMax = 90;
	/** Nombre maximum d'URLs en file (option maxUrlInQueue=) */
	static int maxUrlInQueue = 1000000;
	/** Classeurs Excel ouverts par les scripts, fermés à la fin */
	static Map<String, Object> cacheExcel = new HashMap<String, Object>();
	/** Construire aussi les listes simplifiées de la boutique (catégories, attributs...) */
	static boolean flexibleGetDansTableau = true;

	/**
	 * isArrete treats a null importer, or an importer without a script, as a stop request.
	 */
	MegaImporter megaImporter;
	Concurrent conc = null;
	int id_conc = 0;

	/**
	 * Pending URLs in FIFO order: the constructor and addUrlsToUrlQueue append, getNextUrl polls
	 * from the head; access is guarded by this crawler's monitor.
	 */
	LinkedList<CrawlerUrl> urlQueue = new LinkedList<CrawlerUrl>();
	/**
	 * Insertion order is kept, so ecrireListeUrls writes URLs in crawl order; its size plus the
	 * busy tasks counts toward maxNumberUrls.
	 */
	LinkedHashSet<String> visitedUrls = new LinkedHashSet<String>();
	/**
	 * Replaced by crawl() with the started tasks; pause checks and progress reports walk this
	 * list.
	 */
	ArrayList<CrawlerTache> mesTaches = new ArrayList<CrawlerTache>();
	/**
	 * crawl() starts at least one task even when this is zero or negative.
	 */
	int nbTaches = 1;
	int maxDepth;
	long maxNumberUrls;
	long delayBetweenUrls;
	String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:87.0) Gecko/20100101 Firefox/87.0";
	int modeSuiviCookie;
	int urlsAutoSavProgression;
	int derniereSauvegardeAuto = 0;

	String regexTitre, regexPrix, regexQuantite, regexImage, regexRef;
	int numMasqueTitre, numMasquePrix, numMasqueQuantite, numMasqueImage, numMasqueRef;

	/**
	 * Source of pUrlBloquer; after changing it compilerUrlBloquer must run, and being transient
	 * the compiled pattern is null after deserialization until recompiled.
	 */
	String regexUrlBloquer = null;
	transient Pattern pUrlBloquer = null;
	String scriptGroovy = null;
	String scriptGroovyCache = null;
	/** Protocole et hôte des URLs de départ, sans / final */
	String[] domaineSite;
	boolean executionCode = false;
	transient Proxy proxy = null;

	boolean afficherLiens = false, afficherCommandes = false, afficherURLcrawler = false;
	boolean enPause = false, pauseEnCours = false;

	String CSRFToken = null;
	String authDigestLienCom = null;
	/** 2 et plus : les entêtes personnalisés suivent les redirections ; 4 et plus : aussi Accept, Cookie et CSRF */
	int redirectionsComportement = 0;
	HashMap<String, String> postHeaders = new HashMap<String, String>();
	/**
	 * Filled by httpHeader with a true third argument and by methode's RequestMethod, kept apart
	 * from postHeaders.
	 */
	HashMap<String, String> postHeadersTemporaire = new HashMap<String, String>();
	/**
	 * Transient fields are null in a deserialized crawler; attendreFinGestionnairesAsynchrones
	 * checks for that case.
	 */
	transient HashMap<String, GestionnaireCookie> domaine2cookie = new HashMap<String, GestionnaireCookie>();
	transient HashMap<String, ArrayList<GestionnaireAsynchrone>> gestionnairesAsynchrones = new HashMap<String, ArrayList<GestionnaireAsynchrone>>();

	/**
	 * Bound as 'global' in every script; executerScript adopts a replacement HashMap that a script
	 * assigns to that name.
	 */
	HashMap<String, Object> globalGroovy = new HashMap<String, Object>();
	/** Variables posées par setGlobal, remises dans chaque script */
	LinkedHashSet<String> variableGlobalisees = new LinkedHashSet<String>();
	transient Binding bindingCourantCrawleurGlobal = null;

	Closure actionErreur = null, actionHttpErreur = null, actionHttpRedirect = null, actionScriptEnd = null, actionClose = null;

	int iSendTransmission = 0;
	long nbCommandeExecute = 0;
	HashMap<String, ParametreOptimise> cacheOptimizedParameters = new HashMap<String, ParametreOptimise>();

	/** Ce qui s'arrête avec le crawleur */
	interface Arretable {
		void stopper();
	}

	transient Arretable socketVideoFirefoxCaptchaMega = null;

	/** URLs remises à une tâche, et URLs mises en file par le crawleur */
	HashSet<String> urlsDistribuees = new HashSet<String>(), urlsEnFile = new HashSet<String>();
	/** Tâches occupées sur une URL, avec l'heure de début */
	transient HashMap<Thread, Long> tachesOccupees = new HashMap<Thread, Long>();
	/**
	 * debutCrawl is set by crawl(); liberer adds each finished URL's busy time to
	 * dureeCumuleeTaches, and rapportFacteursLimitants adds the URLs still running.
	 */
	long debutCrawl = 0, dureeCumuleeTaches = 0;

	SimpleCrawler(MegaImporter megaImporter, Collection<String> urlsDepart, long maxNumberUrls, int maxDepth, long delayBetweenUrls,
			int nbTaches, int modeSuiviCookie, int urlsAutoSavProgression) {
		this.megaImporter = megaImporter;
		this.maxNumberUrls = maxNumberUrls;
		this.maxDepth = maxDepth;
		this.delayBetweenUrls = delayBetweenUrls;
		this.nbTaches = nbTaches;
		this.modeSuiviCookie = modeSuiviCookie;
		this.urlsAutoSavProgression = urlsAutoSavProgression;
		ArrayList<String> domaines = new ArrayList<String>();
		if (urlsDepart != null)
			for (String url : urlsDepart) {
				if (url == null || url.trim().equals("")) continue;
				urlQueue.add(new CrawlerUrl(this, url, 0));
				String domaine = domaine(url);
				if (!domaines.contains(domaine)) domaines.add(domaine);
			}
		// Keeps domaineSite non-empty so the console join in crawl() and the host loop in
		// addUrlsToUrlQueue still work.
		if (domaines.isEmpty()) domaines.add("");
		domaineSite = domaines.toArray(new String[domaines.size()]);
	}

	/**
	 * Without a Concurrent the defaults are 100000 URLs, depth 7, delay 100, one task, cookie mode
	 * 2 and an autosave value of 1000; otherwise each limit comes from it.
	 */
	static SimpleCrawler factory(MegaImporter megaImporter, String url, Integer idConcurrent, Concurrent conc) {
		LinkedList<String> depart = new LinkedList<String>();
		if (url != null && !url.trim().equals("")) depart.add(url);
		SimpleCrawler crawl = conc == null ? new SimpleCrawler(megaImporter, depart, 100000, 7, 100, 1, 2, 1000)
				: new SimpleCrawler(megaImporter, depart, conc.maxUrl, conc.profondeur, conc.delai, conc.nbTaches, conc.modeSuiviCookie, conc.urlsAutoSavProgression);
		crawl.id_conc = idConcurrent == null ? 0 : idConcurrent;
		crawl.conc = conc;
		if (conc != null) {
			if (conc.httpAgent != null) crawl.userAgent = conc.httpAgent;
			crawl.regexUrlBloquer = conc.regexUrlBloquer;
		}
		// reprise d'une progression acceptée au démarrage (MegaImporter.chargerProgressions)
		if (conc != null && conc.idUnique != null && megaImporter != null)
			for (HashMap<String, Object> progression : megaImporter.progressions)
				if (conc.idUnique.equals(progression.get("idScriptUnique"))) {
					// A matching progression replaces the queue, including the start URL just
					// added, as well as the visited set and the globals; a missing entry leaves
					// the current value, and with several matches the last wins.
					@SuppressWarnings("unchecked")
					LinkedList<CrawlerUrl> file = (LinkedList<CrawlerUrl>) progression.get("urlQueue");
					@SuppressWarnings("unchecked")
					LinkedHashSet<String> visitees = (LinkedHashSet<String>) progression.get("visitedUrls");
					@SuppressWarnings("unchecked")
					HashMap<String, Object> globales = (HashMap<String, Object>) progression.get("globalGroovy");
					if (file != null) {
						// Restored entries are pointed at this new crawler before the queue is
						// adopted.
						for (CrawlerUrl u : file) u.crawl = crawl;
						crawl.urlQueue = file;
					}
					if (visitees != null) crawl.visitedUrls = visitees;
					if (globales != null) crawl.globalGroovy = globales;
				}
		return crawl;
	}

	static SimpleCrawler factory(MegaImporter megaImporter, String url, Integer idConcurrent, Concurrent conc, boolean chargerCacheInitial) {
		SimpleCrawler crawl = factory(megaImporter, url, idConcurrent, conc);
		// The initial cache is loaded after construction, keyed by the script's idUnique, or null
		// without a Concurrent.
		if (chargerCacheInitial && megaImporter != null) CacheInitial.charger(megaImporter.bdd, conc == null ? null : conc.idUnique);
		return crawl;
	}

	/**
	 * Keeps protocol and authority and drops path and query; text that is not a URL falls back to
	 * itself trimmed, without trailing slashes, so 'abc//' gives 'abc'.
	 */
	static String domaine(String url) {
		try {
			URL u = new URL(url.trim());
			return u.getProtocol() + "://" + u.getAuthority();
		} catch (Exception e) {
			return url.trim().replaceFirst("/+$", "");
		}
	}

	/** Hôte sans www., null si l'URL n'est pas valide */
	static String hote(String url) {
		try {
			String hote = new URL(url).getHost().toLowerCase();
			return hote.startsWith("www.") ? hote.substring(4) : hote;
		} catch (Exception e) {
			return null;
		}
	}

	boolean isArrete() {
		return megaImporter == null || megaImporter.script == null || megaImporter.script.stopThread;
	}

	void compilerUrlBloquer() {
		// A null or blank regex disables blocking; the pattern ignores case and lets . match line
		// breaks.
		pUrlBloquer = regexUrlBloquer == null || regexUrlBloquer.trim().equals("") ? null
				: new Pattern(regexUrlBloquer, Pattern.IGNORE_CASE | Pattern.MULTILINE | Pattern.DOTALL);
	}

	boolean isBloquee(String url) {
		// find() matches anywhere, so a bare fragment such as 'logout' blocks every URL containing
		// it.
		return pUrlBloquer != null && url != null && pUrlBloquer.matcher(url).find();
	}

	//---------------------------------------------
	// 				CRAWLING
	//---------------------------------------------

	/** Lance les tâches de crawling sur la file */
	void crawl() {
		// Compiled here so a regex set after construction, by the factory or filtrerListeUrls,
		// applies to this run.
		compilerUrlBloquer();
		debutCrawl = System.currentTimeMillis();
		megaImporter.console(Tr.t("Démarrage du crawler sur") + " " + String.join(", ", domaineSite) + "    --   "
				+ Fc.aujourdhui(megaImporter, "dd/MM/yyyy HH:mm:ss"));
		ArrayList<CrawlerTache> taches = new ArrayList<CrawlerTache>();
		// mesTaches is replaced before any task starts, so pause checks and reports see the full
		// set.
		for (int i = 0; i < Math.max(1, nbTaches); i++) taches.add(new CrawlerTache(this));
		mesTaches = taches;
		for (CrawlerTache tache : taches) {
			if (taches.size() > 1) megaImporter.console(Tr.t("Lancement de la tâche ") + "#" + Fc.nombre2Lettres(tache.getId()));
			tache.start();
		}
	}

	/**
	 * La tâche qui appelle a fini son URL. Faux à l'arrêt, quand le nombre maximum d'URLs est atteint, ou
	 * quand la file est vide et qu'aucune autre tâche ne travaille (elle pourrait encore ajouter des liens :
	 * on l'attend). Avec un code de test (setTestCode), la tâche fait au moins un tour, même sans URL.
	 */
	synchronized boolean continueCrawling() {
		// Runs under the monitor: liberer ends the caller's busy period, then the loop rechecks
		// every 500 ms, and wait() releases the monitor so other tasks can queue links or finish
		// meanwhile.
		Thread courant = Thread.currentThread();
		liberer(courant);
		try {
			while (true) {
				if (isArrete() || isMaximumAtteint()) return false;
				// True does not promise a URL: getNextUrl may still skip every queued entry and
				// return null.
				if (!urlQueue.isEmpty() || (megaImporter.codeTest != null && !megaImporter.codeTest.trim().equals(""))) return true;
				// Dead threads are dropped so a task that died mid-URL cannot keep the others
				// waiting forever.
				for (Iterator<Thread> it = tachesOccupees.keySet().iterator(); it.hasNext();)
					if (!it.next().isAlive()) it.remove();
				// Empty queue and no busy task: nobody can add links any more, so the caller
				// stops.
				if (tachesOccupees.isEmpty()) return false;
				// Reports the pause state while waiting so isToutesTachesEnPause can count this
				// task.
				if (courant instanceof CrawlerTache) ((CrawlerTache) courant).pauseEnCours = enPause;
				try {
					wait(500);
				} catch (InterruptedException e) {
					return false;
				}
			}
		} finally {
			if (courant instanceof CrawlerTache && !enPause) ((CrawlerTache) courant).pauseEnCours = false;
		}
	}

	private void liberer(Thread tache) {
		// Only a thread registered by getNextUrl adds time; notifyAll wakes tasks waiting in
		// continueCrawling so they see the smaller busy set, and the synchronized callers hold the
		// monitor this needs.
		Long debut = tachesOccupees.remove(tache);
		if (debut != null) {
			dureeCumuleeTaches += System.currentTimeMillis() - debut;
			notifyAll();
		}
	}

	/** Les URLs en cours comptent : elles seront visitées */
	private boolean isMaximumAtteint() {
		// With maxNumberUrls 100, 97 visited and 3 busy tasks the limit is reached, so no fourth
		// URL is handed out.
		return visitedUrls.size() + tachesOccupees.size() >= maxNumberUrls;
	}

	/** Prochaine URL à traiter : les URLs déjà visitées ou remises, trop profondes ou bloquées sont passées */
	synchronized CrawlerUrl getNextUrl() {
		CrawlerUrl url;
		// poll removes each skipped entry for good; a URL already visited or handed out is dropped
		// without a report.
		while (!isMaximumAtteint() && (url = urlQueue.poll()) != null) {
			String lien = url.getUrlString();
			if (lien == null || lien.equals("") || visitedUrls.contains(lien) || urlsDistribuees.contains(lien)) continue;
			// Depth and regex are checked again because start URLs and restored queues enter
			// without addUrlsToUrlQueue, and the regex may have changed since queuing.
			if (url.getDepth() > maxDepth) {
				rapportExclusion("depth " + url.getDepth() + " > " + maxDepth, lien);
				continue;
			}
			if (isBloquee(lien)) {
				rapportExclusion("regex", lien);
				continue;
			}
			// The thread counts as busy until its next continueCrawling call, which both the URL
			// limit and the wait logic rely on.
			urlsDistribuees.add(lien);
			url.crawl = this;
			tachesOccupees.put(Thread.currentThread(), System.currentTimeMillis());
			return url;
		}
		return null;
	}

	private void rapportExclusion(String raison, String lien) {
		if (megaImporter.rapportExclusionsLien) megaImporter.console("Link excluded (" + raison + ") : " + lien);
	}

	/** Affiche l'avancement et les liens en attente (F6, option displayLinksToCrawl) */
	void printCrawlInfo() {
		if (!afficherLiens && !megaImporter.afficherLiens) return;
		StringBuilder sb = new StringBuilder();
		// Built under the lock but printed after it, so the console call does not block tasks; at
		// most 20 queued URLs are listed with their depth.
		synchronized (this) {
			sb.append(Tr.t("Crawling en cours") + " - " + Tr.t("URL analysées") + " : " + visitedUrls.size() + " - " + Tr.t("URLs à visiter") + " : " + urlQueue.size());
			int i = 0;
			for (Iterator<CrawlerUrl> it = urlQueue.iterator(); it.hasNext() && i < 20; i++) {
				CrawlerUrl url = it.next();
				sb.append("\n    " + url.getDepth() + "  " + url.getUrlString());
			}
		}
		megaImporter.console(sb.toString());
	}

	void markUrlAsVisited(CrawlerUrl url) {
		if (url == null || url.getUrlString() == null) return;
		synchronized (this) {
			visitedUrls.add(url.getUrlString());
		}
		// HTTP codes of 400 and above are logged, except for sitemap and robots.txt URLs.
		if (url.httpCode != null && url.httpCode >= 400 && !url.getUrlString().contains("sitemap") && !url.getUrlString().contains("robots.txt"))
			megaImporter.console("Error " + url.httpCode + " on page " + url.getUrlString());
	}

	/**
	 * Met en file les liens relevés sur la page (même site, à la profondeur suivante, hors URLs bloquées,
	 * dans la limite de maxUrlInQueue et de la mémoire).
	 */
	void addUrlsToUrlQueue(CrawlerUrl url) {
		if (url == null || url.liens == null) return;
		// A page at depth 2 queues its links at depth 3.
		int profondeur = url.getDepth() + 1;
		HashSet<String> hotesSite = new HashSet<String>();
		hotesSite.add(hote(url.urlFinale != null ? url.urlFinale : url.getUrlString()));
		for (String domaine : domaineSite) hotesSite.add(hote(domaine));
		Runtime r = Runtime.getRuntime();
		// Sampled once per page: 900 MB used of a 1000 MB maximum gives 90.0, not above the
		// default 90, so links are still queued.
		boolean memoirePleine = 100.0 * (r.totalMemory() - r.freeMemory()) / r.maxMemory() > tauxUtilisationMemoireMax;
		synchronized (this) {
			for (String lien : url.liens) {
				// urlsEnFile is never emptied, so a link is queued at most once for the whole
				// crawl even after it leaves the queue.
				if (visitedUrls.contains(lien) || urlsDistribuees.contains(lien) || urlsEnFile.contains(lien)) continue;
				String hoteLien = hote(lien);
				// Exclusions are tested in this order and only the first reason is reported.
				if (hoteLien == null || !hotesSite.contains(hoteLien)) rapportExclusion("domain", lien);
				else if (profondeur > maxDepth) rapportExclusion("depth " + profondeur + " > " + maxDepth, lien);
				else if (isBloquee(lien)) rapportExclusion("regex", lien);
				else if (urlQueue.size() >= maxUrlInQueue) rapportExclusion("maxUrlInQueue " + maxUrlInQueue, lien);
				else if (memoirePleine) rapportExclusion("maxMemoryRate " + tauxUtilisationMemoireMax, lien);
				else {
					urlQueue.add(new CrawlerUrl(this, lien, profondeur));
					urlsEnFile.add(lien);
				}
			}
			// The link list is dropped once used, and notifyAll wakes tasks waiting in
			// continueCrawling for new work.
			url.liens = null;
			notifyAll();
		}
	}

	/** Liens d'une page (a, area, frame, iframe, et loc des sitemaps), absolus, sans ancre, en http(s) */
	static ArrayList<String> extraireLiens(String html, String base) {
		// The LinkedHashSet keeps first-seen order and removes duplicates, including links that
		// differ only by anchor.
		LinkedHashSet<String> liens = new LinkedHashSet<String>();
		Document doc = Jsoup.parse(html, base == null ? "" : base);
		for (Element e : doc.select("a[href], area[href], frame[src], iframe[src], loc")) {
			// Sitemap loc text is taken as written; other elements are resolved against base, and
			// an unresolvable relative link comes back empty and fails the http check.
			String lien = e.tagName().equals("loc") ? e.text().trim() : e.absUrl(e.hasAttr("href") ? "href" : "src");
			int ancre = lien.indexOf('#');
			// Everything from # on is cut, so 'page#top' becomes 'page'.
			if (ancre >= 0) lien = lien.substring(0, ancre);
			if (lien.startsWith("http://") || lien.startsWith("https://")) liens.add(lien);
		}
		return new ArrayList<String>(liens);
	}

	//---------------------------------------------
	// 				PAUSES
	//---------------------------------------------

	/** Bloque la tâche tant que le crawleur est en pause ; faux si l'arrêt est demandé */
	boolean gererEventuellePause(CrawlerTache tache) {
		// Polls every second instead of waiting on the monitor, so callers need not hold it; an
		// interrupt ends the wait early.
		boolean enAttente = false;
		while (enPause && !isArrete()) {
			enAttente = true;
			if (tache != null) tache.pauseEnCours = true;
			isToutesTachesEnPause();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (enAttente && tache != null) tache.pauseEnCours = false;
		return !isArrete();
	}

	/** Vrai quand toutes les tâches en cours sont en pause */
	boolean isToutesTachesEnPause() {
		// Dead or finished tasks are ignored, so with no live task the result is true;
		// pauseEnCours is set only while a pause is requested.
		boolean toutes = true;
		for (CrawlerTache tache : mesTaches)
			if (tache.isAlive() && !tache.isFini && !tache.pauseEnCours) toutes = false;
		pauseEnCours = toutes && enPause;
		return toutes;
	}

	void enleverToutesLesPauses() {
		if (enPause) megaImporter.console(Tr.t("Fin de la pause") + "    --   " + Fc.aujourdhui(megaImporter, "dd/MM/yyyy HH:mm:ss"));
		enPause = false;
		pauseEnCours = false;
	}

	/** Attend que les traitements asynchrones lancés par les scripts soient finis */
	void attendreFinGestionnairesAsynchrones() {
		if (gestionnairesAsynchrones == null) return;
		// A task thread is passed on to the wait; other callers pass null.
		CrawlerTache tache = Thread.currentThread() instanceof CrawlerTache ? (CrawlerTache) Thread.currentThread() : null;
		ArrayList<ArrayList<GestionnaireAsynchrone>> listes;
		synchronized (gestionnairesAsynchrones) {
			// The lists are copied under the map's lock and waited on outside it, so handlers can
			// still register meanwhile.
			listes = new ArrayList<ArrayList<GestionnaireAsynchrone>>(gestionnairesAsynchrones.values());
		}
		for (ArrayList<GestionnaireAsynchrone> liste : listes) GestionnaireAsynchrone.attendreFinGestionnaires(liste, tache, this);
	}

	//---------------------------------------------
	// 				SCRIPTS INITIAL ET FINAL
	//---------------------------------------------

	/** Exécute le script INITIAL ; il peut renvoyer la liste des liens de départ */
	ArrayList<String> scriptLiens(String code) {
		Object retour = executerScript(code, "INITIAL", Tr.t("Erreur du script Grimport lors du script initial"));
		// An array result is accepted like a list; any other non-collection result returns null
		// rather than a list.
		if (retour instanceof Object[]) retour = Arrays.asList((Object[]) retour);
		if (!(retour instanceof Collection)) return null;
		ArrayList<String> liens = new ArrayList<String>();
		for (Object lien : (Collection<?>) retour)
			if (lien != null && !lien.toString().trim().equals("")) liens.add(lien.toString().trim());
		return liens;
	}

	void scriptFinal(String code) {
		executerScript(code, "FINAL", Tr.t("Erreur du script Grimport lors du script final"));
	}

	private Object executerScript(String code, String type, String messageErreur) {
		// Blank code or a stop request skips the run and returns null.
		if (code == null || code.trim().equals("") || isArrete()) return null;
		Binding binding = null;
		try {
			// Parsing first means a syntax error is reported before the binding and its throwaway
			// CrawlerTache are built.
			Script script = new GroovyShell().parse(code);
			binding = fonctionsBinding(new Binding(), new JmxBuilder(), null, 0, null, new CrawlerTache(this), type);
			synchronized (this) {
				// Forced globals overwrite the shared map and are bound as variables; then every
				// setGlobal name is rebound so the script sees earlier values as plain variables.
				for (Map.Entry<String, Object> e : megaImporter.globalToForce.entrySet()) {
					globalGroovy.put(e.getKey(), e.getValue());
					binding.setVariable(e.getKey(), e.getValue());
				}
				binding.setVariable("global", globalGroovy);
				for (String nom : variableGlobalisees) binding.setVariable(nom, globalGroovy.get(nom));
			}
			script.setBinding(binding);
			Object retour = script.run();
			synchronized (this) {
				// A HashMap assigned to 'global' by the script is adopted, and each setGlobal
				// variable's final value is copied back, null when the script removed it.
				Object global = binding.getVariable("global");
				if (global instanceof HashMap) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> g = (HashMap<String, Object>) global;
					globalGroovy = g;
				}
				for (String nom : variableGlobalisees) globalGroovy.put(nom, binding.hasVariable(nom) ? binding.getVariable(nom) : null);
			}
			return retour;
		} catch (Throwable e) {
			megaImporter.console(messageErreur + "/" + type + " (" + Fc.aujourdhui(megaImporter, "dd/MM/yyyy HH:mm:ss") + ") :");
			megaImporter.console(e.getMessage() + "\n" + e.toString());
			MegaImporter.ecrireErreurStackTrace(megaImporter, e, binding, true);
			if (actionErreur != null) actionErreur.call("Error " + type + " Grimport script");
			return null;
		}
	}

	//---------------------------------------------
	// 				FONCTIONS DES SCRIPTS
	//---------------------------------------------

	interface Corps extends Serializable {
		/**
		 * Extending Serializable makes lambdas written for this interface serializable.
		 */
		Object executer(Object[] a) throws Exception;
	}

	/** Une fonction offerte aux scripts, appelée comme une méthode du script */
	class FonctionGrimport extends Closure<Object> {
		private static final long serialVersionUID = 1L;
		final Corps corps;

		FonctionGrimport(Corps corps) {
			super(SimpleCrawler.this);
			this.corps = corps;
		}

		@Override
		public Object call(Object... a) {
			try {
				// Checked exceptions are wrapped so they pass through Closure.call; runtime ones
				// keep their type.
				return corps.executer(a == null ? new Object[0] : a);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Gives Groovy's closure dispatch a doCall entry that lands in the same code.
		 */
		public Object doCall(Object... a) {
			return call(a);
		}
	}

	static String texte(Object o) {
		return o == null ? null : o.toString();
	}

	static Object arg(Object[] a, int i) {
		// Missing trailing arguments read as null, so scripts may omit optional ones.
		return a.length > i ? a[i] : null;
	}

	/** Ce qu'une fonction connaît du script qui l'appelle */
	class ContexteScript {
		/**
		 * One per binding: tache serves getPage and commands, urlPage is the base for relative
		 * links in parsed documents.
		 */
		final Binding binding;
		final CrawlerTache tache;
		final String urlPage;
		/**
		 * The parse cache compares by reference, so only the same String object reuses the
		 * previous document.
		 */
		String dernierCode = null;
		Document dernierDocument = null;

		ContexteScript(Binding binding, CrawlerTache tache, String urlPage) {
			this.binding = binding;
			this.tache = tache;
			this.urlPage = urlPage;
		}

		/** Le code de la page courante du script */
		String code() {
			return binding.hasVariable("code") ? texte(binding.getVariable("code")) : null;
		}

		String code(Object[] a, int i) {
			// An argument at position i wins even when null; only an omitted one falls back to the
			// page code.
			return a.length > i ? texte(a[i]) : code();
		}

		Document document(String code) {
			if (code != dernierCode) {
				dernierDocument = Jsoup.parse(code, urlPage == null ? "" : urlPage);
				dernierCode = code;
			}
			return dernierDocument;
		}

		/** select / selectAll : élément(s) désignés par le sélecteur CSS, en innerHTML par défaut */
		Object select(Object[] a, boolean tous) {
			// Arguments are (css, code, selection): select('h1') reads the page code and returns
			// the first h1's innerHTML, or null without a match, where selectAll returns an empty
			// list.
			String css = texte(arg(a, 0)), code = code(a, 1), selection = texte(arg(a, 2));
			ArrayList<Object> liste = new ArrayList<Object>();
			if (css == null || code == null) return tous ? liste : null;
			for (Element e : document(code).select(css)) {
				Object valeur = extraire(e, selection);
				if (!tous) return valeur;
				liste.add(valeur);
			}
			return tous ? liste : null;
		}

		/** regex / regexAll : groupe (1 par défaut) de la première ou de chaque correspondance */
		Object regex(Object[] a, boolean tous) {
			String regex = texte(arg(a, 0)), code = code(a, 1);
			// The group defaults to 1, so a pattern with one capture yields its captured text; a
			// non-numeric group argument throws NumberFormatException.
			int masque = arg(a, 2) == null ? 1 : convInteger(a[2]);
			ArrayList<Object> liste = new ArrayList<Object>();
			if (regex == null || code == null) return tous ? liste : null;
			Matcher m = new Pattern(regex).matcher(code);
			while (m.find()) {
				if (!tous) return m.group(masque);
				liste.add(m.group(masque));
			}
			return tous ? liste : null;
		}

		/** Point d'arrêt d'un script lancé depuis l'éditeur en mode debug ; attend la reprise */
		void pointArret(String numero, Object variables, HashMap<Integer, String> noms, String code, String mode, String expression, Object option) {
			// Runs only inside the editor and while the crawl is not stopped.
			Developpeur developpeur = Developpeur.developpeur;
			if (developpeur == null || isArrete()) return;
			HashMap<String, VariableLocale> locales = new HashMap<String, VariableLocale>();
			if (variables instanceof Map) // sans variable locale, le code instrumenté passe une liste vide []
				for (Map.Entry<?, ?> e : ((Map<?, ?>) variables).entrySet()) {
					// With noms, keys are indexes mapped to names and unknown indexes are dropped;
					// without it the keys themselves are the names.
					String nom = noms == null ? texte(e.getKey()) : noms.get(convInteger(e.getKey()));
					if (nom != null) locales.put(nom, new VariableLocale(e.getValue(), noms != null));
				}
			// The new locals replace the previous map; when one exists the swap is made holding
			// that map's lock.
			if (developpeur.variablesDebuggageLocales == null) developpeur.variablesDebuggageLocales = locales;
			else synchronized (developpeur.variablesDebuggageLocales) {
				developpeur.variablesDebuggageLocales = locales;
			}
			// The mode picks the view: select shows the CSS expression with innerHTML by default,
			// regex the pattern with group 1, anything else only the variables.
			if (mode.contains("select"))
				developpeur.pointArretSelect(SimpleCrawler.this, expression, option == null ? "innerHTML" : option.toString(), numero, binding, code, urlPage, mode);
			else if (mode.contains("regex"))
				developpeur.pointArretRegex(SimpleCrawler.this, expression, option == null ? 1 : convInteger(option), numero, binding, code, urlPage, mode);
			else developpeur.pointArret(SimpleCrawler.this, numero, binding, code, urlPage, mode);
			// The thread stays here, rechecking every 500 ms, until bindingDebuggage no longer
			// refers to this binding or the crawl stops.
			synchronized (developpeur.verrouModePasAPas) {
				while (developpeur.bindingDebuggage == binding && !isArrete()) {
					try {
						developpeur.verrouModePasAPas.wait(500);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}

		/** Les points d'arrêt ¤ ne s'arrêtent que depuis l'éditeur, quand ils ne sont pas ignorés */
		boolean isPointsArretActifs() {
			return Developpeur.developpeur != null && !megaImporter.ignoreBreakpoints && !Developpeur.ignoreBreakpointsCaractere;
		}

		/** debuggable_* : (numéro, variables locales, arguments de la fonction d'origine) */
		Object debuggable(Object[] a, String mode, boolean tous, boolean nettoyage) {
			// Arguments are (number, locals, original arguments...): debuggable_cleanSelect('7',
			// [:], 'h1', code, 'text', 'p') gives args ['h1', code, 'text', 'p'], that is
			// expression, code, selection and cleaning.
			Object[] args = a.length > 2 ? Arrays.copyOfRange(a, 2, a.length) : new Object[0];
			if (isPointsArretActifs())
				pointArret(texte(a[0]), arg(a, 1), null, code(args, 1), mode, texte(arg(args, 0)), arg(args, 2));
			// Modes beginning with select run select; every other mode runs regex.
			Object retour = mode.startsWith("select") ? select(args, tous) : regex(args, tous);
			return nettoyage ? nettoyer(retour, texte(arg(args, 3))) : retour;
		}

		/** Point d'arrêt de ligne (mode pas à pas) : RDHZ8(ligne, 0|1|2 pour INITIAL|FORPAGE|FINAL, [index:valeur]) */
		Object pointArretLigne(Object[] a) {
			Developpeur developpeur = Developpeur.developpeur;
			ThreadMegaImporter th = megaImporter.threadMI;
			// Active only in the editor's step-by-step mode; the method returns null in every
			// case.
			if (developpeur == null || th == null || !Boolean.TRUE.equals(th.debuggeurPasAPas)) return null;
			int ligne = convInteger(a[0]), typeInt = convInteger(a[1]);
			// 0 is INITIAL, 1 FORPAGE and any other value FINAL.
			String type = typeInt == 0 ? "INITIAL" : typeInt == 1 ? "FORPAGE" : "FINAL";
			ArrayList<Integer> points = typeInt == 0 ? developpeur.editeur.pointsArretsLignesInitial
					: typeInt == 1 ? developpeur.editeur.pointsArretsLignesForpage : developpeur.editeur.pointsArretsLignesFinal;
			HashMap<Integer, HashMap<Integer, String>> noms = typeInt == 0 ? th.lignes2NomsVariablesLocalesInitial
					: typeInt == 1 ? th.lignes2NomsVariablesLocalesForpage : th.lignes2NomsVariablesLocalesFinal;
			// permissionF9 forces one stop whatever the ignores and line breakpoints, and is reset
			// right after so only the next line stops.
			if (!Developpeur.permissionF9 && (Developpeur.ignoreBreakpointsPasAPas || Developpeur.ignoreBreakpointsLigne || points == null || !points.contains(ligne))) return null;
			Developpeur.permissionF9 = false;
			HashMap<Integer, String> nomsLigne = noms == null ? null : noms.get(ligne);
			pointArret(type + "_LINE_" + ligne, arg(a, 2), nomsLigne == null ? new HashMap<Integer, String>() : nomsLigne, code(), "VARIABLES", null, null);
			return null;
		}
	}

	/** Extraction d'un élément : innerHTML (défaut), outerHTML, text, object (l'élément) ou un attribut */
	static Object extraire(Element e, String selection) {
		// Keywords compare trimmed and lower-cased, so 'TEXT' works; any other value is read as an
		// attribute name with its own case, such as 'href'.
		String s = selection == null || selection.trim().equals("") ? "innerhtml" : selection.trim().toLowerCase();
		if (s.equals("text")) return e.text();
		if (s.equals("outerhtml")) return e.outerHtml();
		if (s.equals("object")) return e;
		if (s.equals("innerhtml") || s.equals("html")) return e.html();
		return e.attr(selection.trim());
	}

	static String standardiser(String s) {
		// Characters outside U+0000 to U+FFEE are removed and every whitespace run becomes one
		// space, so 'a \n\t b' gives 'a b'.
		return Fc.remplacerCaracteresHTML(Fc.remplacerCaracteresHTML(s)).replaceAll("[^\\x{0000}-\\x{FFEE}]", "").replaceAll("\\s+", " ").trim();
	}

	/**
	 * Post-traitement des clean* : null ou "" = stripTags + standardizeText ; description ou d =
	 * standardizeText ; price ou p = prix ; number, decimal, float ou n = nombre ; integer ou i = entier ;
	 * none, -, . ou 0 = rien. Une liste est traitée élément par élément.
	 */
	static Object nettoyer(Object valeur, String traitement) {
		if (valeur == null) return null;
		// Lists are cleaned element by element into a new list, recursively for nested lists.
		if (valeur instanceof Collection) {
			ArrayList<Object> liste = new ArrayList<Object>();
			for (Object v : (Collection<?>) valeur) liste.add(nettoyer(v, traitement));
			return liste;
		}
		// Trimmed and lower-cased, so ' P ' selects the price rule; an unknown name falls to the
		// default.
		String t = traitement == null ? "" : traitement.trim().toLowerCase();
		String s = valeur.toString();
		switch (t) {
		case "description":
		case "d":
			return Fc.trimWithTags(standardiser(s));
		case "price":
		case "p":
			return Fc.htmlToPrice(s, -1, null);
		case "number":
		case "decimal":
		case "float":
		case "n":
			return Fc.toNumber(Fc.stripTags(standardiser(s)), false, true);
		case "integer":
		case "i":
			return Fc.toNumber(Fc.stripTags(standardiser(s)), true, true);
		case "none":
		case "-":
		case ".":
		case "0":
			// Returns the original object, not its string form.
			return valeur;
		default:
			return Fc.stripTags(standardiser(s));
		}
	}

	/**
	 * Lie au script les fonctions que les scripts Grimport appellent, ainsi que la variable global.
	 * @param type FORPAGE, INITIAL, FINAL ou COMMENT (code d'un assistant)
	 */
	Binding fonctionsBinding(Binding binding, JmxBuilder builder, String urlPage, int profondeur, String code, CrawlerTache tache, String type) {
		// Every call rebinds all names into the given binding; the closures capture this ctx, so
		// each function reads the code and URL of its own page.
		bindingCourantCrawleurGlobal = binding;
		final ContexteScript ctx = new ContexteScript(binding, tache, urlPage);
		binding.setVariable("global", globalGroovy);

		// HTTP
		binding.setVariable("getPage", new FonctionGrimport(a -> a.length == 0 || a[0] == null ? "" : ctx.tache.getContent(a[0].toString(), true)));
		// A string second argument goes as a raw body through Fc.setCookie, a map as form pairs
		// through Fc.post.
		binding.setVariable("post", new FonctionGrimport(a -> arg(a, 1) instanceof CharSequence
				? Fc.setCookie(this, texte(a[0]), texte(a[1]), false, userAgent, null, null, 0, true)
				: Fc.post(this, texte(a[0]), tableauPost(arg(a, 1)), true, false, false, null, false, 0, null, null)));
		binding.setVariable("httpHeader", new FonctionGrimport(a -> {
			// A true third argument stores the header in the temporary set; a null value removes
			// the name instead.
			HashMap<String, String> entetes = isTrue(arg(a, 2)) ? postHeadersTemporaire : postHeaders;
			if (arg(a, 1) == null) entetes.remove(texte(a[0]));
			else entetes.put(texte(a[0]), texte(a[1]));
			return null;
		}));
		binding.setVariable("setCookie", new FonctionGrimport(a -> {
			// The optional fifth argument is recorded as RequestMethod before the request.
			methode(texte(arg(a, 4)));
			return Fc.setCookie(this, texte(a[0]), arg(a, 1) == null ? null : tableauPost(a[1]), false, userAgent, null, null, 0, true);
		}));
		binding.setVariable("setCookieBody", new FonctionGrimport(a -> {
			methode(texte(arg(a, 4)));
			return Fc.setCookie(this, texte(a[0]), texte(arg(a, 1)), false, userAgent, null, null, 0, true);
		}));
		binding.setVariable("setCookieValue", new FonctionGrimport(a -> {
			// The script passes the value first and the name second; the helper takes them the
			// other way round.
			GestionnaireCookie.setCookieValue(this, texte(a[1]), a[0] == null ? "" : a[0].toString(), false);
			return null;
		}));

		// Lecture des pages
		binding.setVariable("select", new FonctionGrimport(a -> ctx.select(a, false)));
		binding.setVariable("selectAll", new FonctionGrimport(a -> ctx.select(a, true)));
		binding.setVariable("regex", new FonctionGrimport(a -> ctx.regex(a, false)));
		binding.setVariable("regexAll", new FonctionGrimport(a -> ctx.regex(a, true)));
		binding.setVariable("cleanSelect", new FonctionGrimport(a -> nettoyer(ctx.select(a, false), texte(arg(a, 3)))));
		binding.setVariable("cleanSelectAll", new FonctionGrimport(a -> nettoyer(ctx.select(a, true), texte(arg(a, 3)))));
		binding.setVariable("cleanRegex", new FonctionGrimport(a -> nettoyer(ctx.regex(a, false), texte(arg(a, 3)))));
		binding.setVariable("cleanRegexAll", new FonctionGrimport(a -> nettoyer(ctx.regex(a, true), texte(arg(a, 3)))));
		binding.setVariable("removeElement", new FonctionGrimport(a -> {
			if (a[0] == null) return null;
			// Parsed as a body fragment and returned as the body's inner HTML, so no html or head
			// wrapper is added.
			Document doc = Jsoup.parseBodyFragment(a[0].toString());
			doc.select(texte(a[1])).remove();
			return doc.body().html();
		}));
		binding.setVariable("stripTags", new FonctionGrimport(a -> Fc.stripTags(texte(a[0]))));
		binding.setVariable("standardizeText", new FonctionGrimport(a -> a[0] == null ? null : standardiser(a[0].toString())));
		binding.setVariable("urlEncode", new FonctionGrimport(a -> Fc.urlEncode(texte(a[0]))));
		// Accepts a number or numeric text and returns an int: 2.1 gives 3.
		binding.setVariable("ceil", new FonctionGrimport(a -> (int) Math.ceil(a[0] instanceof Number ? ((Number) a[0]).doubleValue() : Double.parseDouble(a[0].toString()))));

		// Fichiers
		binding.setVariable("path", new FonctionGrimport(a -> "desktop".equalsIgnoreCase(texte(a[0])) ? Fc.bureau(megaImporter) : null));
		binding.setVariable("delete", new FonctionGrimport(a -> {
			Fc.supprimer(texte(a[0]));
			return null;
		}));
		binding.setVariable("csv", new FonctionGrimport(a -> {
			// A second argument that is not a map fails with a ClassCastException.
			ecrireCsv(texte(a[0]), (Map<?, ?>) a[1]);
			return null;
		}));

		// Commandes vers le site interfacé
		binding.setVariable("function", new FonctionGrimport(a -> commande(a, ctx.tache, false)));
		binding.setVariable("functionNow", new FonctionGrimport(a -> commande(a, ctx.tache, true)));
		binding.setVariable("send", new FonctionGrimport(a -> megaImporter.pileCommandesCourante == null ? null : megaImporter.pileCommandesCourante.transmission(ctx.tache)));

		// Variables globales
		binding.setVariable("setGlobal", new FonctionGrimport(a -> {
			// The name is remembered so later scripts get it back as a variable, and is also bound
			// here so the current script can use it directly.
			synchronized (this) {
				variableGlobalisees.add(texte(a[0]));
				globalGroovy.put(texte(a[0]), arg(a, 1));
			}
			binding.setVariable(texte(a[0]), arg(a, 1));
			return null;
		}));

		// Débuggeur de l'éditeur
		binding.setVariable("stepByStep", new FonctionGrimport(a -> {
			// Without an argument the next line breakpoint is forced; a true-like value does the
			// same and a false one cancels it.
			if (Developpeur.developpeur != null) Developpeur.permissionF9 = a.length == 0 || isTrue(a[0]);
			return null;
		}));
		binding.setVariable("RDHZ8", new FonctionGrimport(a -> ctx.pointArretLigne(a)));
		binding.setVariable("debuggable_breakpoint", new FonctionGrimport(a -> {
			if (ctx.isPointsArretActifs()) ctx.pointArret(texte(a[0]), arg(a, 1), null, ctx.code(), "VARIABLES", null, null);
			return null;
		}));
		binding.setVariable("debuggable_breakpoint_variables", new FonctionGrimport(a -> {
			HashMap<Object, Object> variables = new HashMap<Object, Object>();
			if (arg(a, 1) instanceof Map) variables.putAll((Map<?, ?>) a[1]); // sans variable locale : liste vide []
			// Extra arguments are named var1, var2 and so on: the value at index 2 is var1 and is
			// also returned, so the call can wrap an expression.
			for (int i = 2; i < a.length; i++) variables.put("var" + (i - 1), a[i]);
			if (ctx.isPointsArretActifs()) ctx.pointArret(texte(a[0]), variables, null, ctx.code(), "VARIABLES", null, null);
			return arg(a, 2);
		}));
		binding.setVariable("debuggable_select", new FonctionGrimport(a -> ctx.debuggable(a, "select", false, false)));
		binding.setVariable("debuggable_selectAll", new FonctionGrimport(a -> ctx.debuggable(a, "selectAll", true, false)));
		binding.setVariable("debuggable_regex", new FonctionGrimport(a -> ctx.debuggable(a, "regex", false, false)));
		binding.setVariable("debuggable_regexAll", new FonctionGrimport(a -> ctx.debuggable(a, "regexAll", true, false)));
		binding.setVariable("debuggable_cleanSelect", new FonctionGrimport(a -> ctx.debuggable(a, "select", false, true)));
		binding.setVariable("debuggable_cleanSelectAll", new FonctionGrimport(a -> ctx.debuggable(a, "selectAll", true, true)));
		binding.setVariable("debuggable_cleanRegex", new FonctionGrimport(a -> ctx.debuggable(a, "regex", false, true)));
		binding.setVariable("debuggable_cleanRegexAll", new FonctionGrimport(a -> ctx.debuggable(a, "regexAll", true, true)));
		return binding;
	}

	/** Paramètres d'un POST depuis une map du script */
	static String[][] tableauPost(Object parametres) {
		// A non-map gives an empty array; a null value becomes an empty string, so {q: null} gives
		// the pair q and ''.
		if (!(parametres instanceof Map)) return new String[0][2];
		ArrayList<String[]> tab = new ArrayList<String[]>();
		for (Map.Entry<?, ?> e : ((Map<?, ?>) parametres).entrySet()) tab.add(new String[] { texte(e.getKey()), e.getValue() == null ? "" : e.getValue().toString() });
		return tab.toArray(new String[tab.size()][2]);
	}

	/** Méthode HTTP de la prochaine requête, autre que GET */
	private void methode(String methode) {
		// GET and blank are ignored; 'post' is stored as POST.
		if (methode != null && !methode.trim().equals("") && !methode.trim().equalsIgnoreCase("GET"))
			postHeadersTemporaire.put("RequestMethod", methode.trim().toUpperCase());
	}

	/** Ajoute une ligne au CSV (la ligne des titres, les clés, à la création du fichier) */
	static void ecrireCsv(String chemin, Map<?, ?> donnees) {
		if (chemin == null || donnees == null) return;
		// One class-wide lock keeps lines from concurrent tasks and crawlers from interleaving and
		// the header from being written twice.
		synchronized (SimpleCrawler.class) {
			File fichier = new File(chemin);
			if (fichier.getParentFile() != null) fichier.getParentFile().mkdirs();
			// The header, prefixed with U+FEFF, goes first only when the file is missing or empty;
			// column order follows the map's iteration order.
			if (!fichier.exists() || fichier.length() == 0) Fc.ecrireFin(chemin, "\uFEFF" + ligneCsv(donnees.keySet()));
			Fc.ecrireFin(chemin, ligneCsv(donnees.values()));
		}
	}

	static String ligneCsv(Collection<?> valeurs) {
		StringBuilder ligne = new StringBuilder();
		// Every field is quoted with inner quotes doubled, joined by semicolons and ended by CRLF:
		// a, say "hi" and null give "a";"say ""hi""";"".
		for (Object v : valeurs) ligne.append(ligne.length() == 0 ? "" : ";").append('"').append(v == null ? "" : v.toString().replace("\"", "\"\"")).append('"');
		return ligne.append("\r\n").toString();
	}

	/**
	 * function(nom, [arguments] ou [nom:valeur]) met en pile la commande PHP "echo nom(...);" pour le site
	 * interfacé ; function(commande) met la commande telle quelle (SQL en mode base de données).
	 * functionNow l'exécute tout de suite et renvoie la réponse.
	 */
	Object commande(Object[] a, CrawlerTache tache, boolean maintenant) {
		// With one argument the text is used as is; with two, commandePHP builds it.
		String commande = a.length <= 1 ? texte(arg(a, 0)) : commandePHP(texte(a[0]), a[1]);
		if (commande == null) return null;
		// Counted even when the command is only printed.
		nbCommandeExecute++;
		TPileCommande pile = megaImporter.pileCommandesCourante;
		if (pile == null) { // test d'extraction sans exécution des commandes
			megaImporter.console(commande);
			return null;
		}
		if (maintenant) {
			// In database mode the command runs as SQL; otherwise it is sent alone through
			// transmissionUniqueCMS.
			if (megaImporter.typePlateformeAjSite.equals("BDD"))
				return Fc.requeteSQL(megaImporter, megaImporter.driverBdd, megaImporter.urlBdd, megaImporter.identifiantBdd, megaImporter.mdpBdd, commande, true, false);
			return pile.transmissionUniqueCMS(commande);
		}
		pile.aj(commande, tache);
		// The stack is sent once it exceeds tailleMaxPile, or at once in test-with-execution mode.
		if (executionCode || pile.pile.size() > TPileCommande.tailleMaxPile) pile.transmission(tache); // test avec exécution : envoi immédiat
		return null;
	}

	/** "echo nom(a, b);" pour une liste d'arguments, "echo nom(cle: a, ...);" (arguments nommés) pour une map */
	static String commandePHP(String nom, Object arguments) {
		// Map entries become named arguments 'key: literal'; arrays and collections give
		// positional ones, and any other value, null included, a single one, so function('f',
		// null) gives echo f(NULL);.
		StringBuilder sb = new StringBuilder();
		if (arguments instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) arguments).entrySet())
				sb.append(sb.length() == 0 ? "" : ", ").append(e.getKey()).append(": ").append(litteralPHP(e.getValue()));
		} else {
			if (arguments instanceof Object[]) arguments = Arrays.asList((Object[]) arguments);
			for (Object v : arguments instanceof Collection ? (Collection<?>) arguments : Arrays.asList(arguments))
				sb.append(sb.length() == 0 ? "" : ", ").append(litteralPHP(v));
		}
		return "echo " + nom + "(" + sb + ");";
	}

	static String litteralPHP(Object v) {
		// Integers print as is; other numbers go through BigDecimal so a double prints without
		// exponent, 1.0E-7 giving 0.00000010, while NaN and infinities become NULL.
		if (v == null) return "NULL";
		if (v instanceof Boolean) return v.toString();
		if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte || v instanceof BigInteger) return v.toString();
		if (v instanceof Number) {
			try {
				return new BigDecimal(v.toString()).toPlainString();
			} catch (NumberFormatException e) {
				return "NULL";
			}
		}
		if (v instanceof Object[]) v = Arrays.asList((Object[]) v);
		// Maps and lists become PHP arrays recursively: 1, a'b and null give array(1, 'a\'b',
		// NULL).
		if (v instanceof Map || v instanceof Collection) {
			StringBuilder sb = new StringBuilder("array(");
			boolean premier = true;
			if (v instanceof Map)
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					sb.append(premier ? "" : ", ").append(litteralPHP(e.getKey())).append(" => ").append(litteralPHP(e.getValue()));
					premier = false;
				}
			else
				for (Object o : (Collection<?>) v) {
					sb.append(premier ? "" : ", ").append(litteralPHP(o));
					premier = false;
				}
			return sb.append(")").toString();
		}
		// Everything else, strings included, is quoted from its toString.
		return serializePourPHP(v.toString());
	}

	/** Littéral de chaîne PHP entre apostrophes */
	static String serializePourPHP(String s) {
		if (s == null) return "NULL";
		// Backslashes are escaped before quotes so the added escapes are not doubled.
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	//---------------------------------------------
	// 				OUTILS
	//---------------------------------------------

	static Integer convInteger(Object o) {
		// Numbers are truncated by intValue, 2.9 giving 2; text is trimmed and must be an integer,
		// so '1.5' throws NumberFormatException.
		if (o == null) return null;
		if (o instanceof Number) return ((Number) o).intValue();
		return Integer.parseInt(o.toString().trim());
	}

	static boolean isTrue(Object o) {
		if (o == null) return false;
		if (o instanceof Boolean) return (Boolean) o;
		if (o instanceof Number) return ((Number) o).doubleValue() != 0;
		// Surrounding quotes are stripped first, so a quoted 'Yes' is true; any other text, such
		// as 'y', is false.
		String s = o.toString().trim().replaceAll("^[\"']|[\"']$", "").trim().toLowerCase();
		return s.equals("true") || s.equals("1") || s.equals("yes") || s.equals("on");
	}

	/** Appelle une action de l'utilisateur ; une erreur est rapportée dans la console sans arrêter le crawl */
	static Object gestionErreurAction(String nomAction, Closure action, Object[] args, long idThread, String url, Binding binding, MegaImporter megaImporter) {
		// Null args become an empty array; a Throwable from the closure is logged with thread and
		// URL and yields null, so the calling task goes on.
		if (action == null) return null;
		try {
			return action.call(args == null ? new Object[0] : args);
		} catch (Throwable e) {
			if (megaImporter != null) {
				megaImporter.console(Tr.t("Erreur du script ") + nomAction + " " + Tr.t("dans le Tread#") + Fc.nombre2Lettres(idThread) + " ("
						+ Fc.aujourdhui(megaImporter, "dd/MM/yyyy HH:mm:ss") + ")" + (url == null ? "" : " " + Tr.t("sur") + " " + url) + " :");
				megaImporter.console(e.getMessage() + "\n" + e.toString());
				MegaImporter.ecrireErreurStackTrace(megaImporter, e, binding, true);
			}
			return null;
		}
	}

	/** Entêtes de la requête et de la réponse dans la console (option displayHeaders) */
	static void fiddlerEntetes(MegaImporter megaImporter, HashMap<String, ArrayList<String>> entetesRequete, HttpURLConnection conn) {
		if (megaImporter == null || !megaImporter.afficherEntetesPourFiddler) return;
		StringBuilder sb = new StringBuilder("---- Request headers ----\n");
		if (entetesRequete != null)
			for (Map.Entry<String, ArrayList<String>> e : entetesRequete.entrySet())
				sb.append(e.getKey() + ": " + (e.getValue() == null ? "" : String.join(", ", e.getValue())) + "\n");
		if (conn != null) {
			sb.append("---- Response headers (" + conn.getURL() + ") ----\n");
			try {
				for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet())
					sb.append((e.getKey() == null ? "" : e.getKey() + ": ") + String.join(", ", e.getValue()) + "\n");
			} catch (Exception e) {
				sb.append(e.toString());
			}
		}
		megaImporter.console(sb.toString());
	}

	/**
	 * Commande au navigateur par le pont Firefox (mode grimportBridge) : la commande est écrite dans
	 * napi_firefox/firefox_sending_n.json, la réponse lue dans firefox_received_n.json.
	 * @return la réponse (décodée si c'est du JSON), null en cas d'échec
	 */
	Object actionFirefox(Object[] commande, CrawlerTache tache, boolean b, Object o) {
		// The folder is built under the user's home; each call takes its own number from
		// COMPTEUR_FIREFOX, so concurrent calls use different files.
		String dossier = Fc.ajouterSeparateur(Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler") + "napi_firefox");
		Fc.creerDossier(dossier);
		long n = COMPTEUR_FIREFOX.incrementAndGet();
		JSONArray json = new JSONArray();
		for (Object c : commande) json.add(texte(c));
		Fc.ecrire(dossier + "tmpsend_" + n + ".json", json.toJSONString(), megaImporter);
		Fc.renommer(dossier + "tmpsend_" + n + ".json", dossier + "firefox_sending_" + n + ".json");
		File recu = new File(dossier + "firefox_received_" + n + ".json");
		// Waits at least one minute or four timeouts, whichever is longer: the default 30000 ms
		// timeout gives 120000 ms, polled every 100 ms.
		long limite = System.currentTimeMillis() + Math.max(60000, 4L * timeout);
		String motNomFirefox = megaImporter.threadMI == null ? "Firefox" : megaImporter.threadMI.motNomFirefox;
		while (!recu.exists()) {
			if (isArrete()) return null;
			if (System.currentTimeMillis() > limite) {
				Fc.supprimer(dossier + "firefox_sending_" + n + ".json");
				megaImporter.console(Tr.t("Erreur firefox : La NAPI ne répond pas. Firefox va redémarrer. Avez-vous suivi les instructions d'installation de Firefox Developer https://www.idia-tech.com/firefox.html ?"));
				Fc.fermerFirefox(megaImporter, motNomFirefox);
				return null;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return null;
			}
		}
		String reponse = Fc.lireSE(recu.getPath());
		Fc.supprimer(recu.getPath());
		if (reponse == null) return null;
		// A response containing this marker is treated as a failure: the same closing call as on
		// timeout is made and null returned.
		if (reponse.contains("ERREUR_NULL_2D5FD85G7R5SE4Z")) {
			megaImporter.console(Tr.t("La NAPI (outil entre Firefox et Grimport) a retournée au NULL au niveau du message qui a transité sur STD in/out. Cela indique un problème grave, Firefox a été fermé afin que la NAPI redémarre."));
			Fc.fermerFirefox(megaImporter, motNomFirefox);
			return null;
		}
		try {
			// JSON replies are decoded; any other text is returned unchanged.
			return new JSONParser().parse(reponse);
		} catch (Exception e) {
			return reponse;
		}
	}

	/**
	 * Seeded from the current time multiplied by 1000 plus a random offset below 1000, then
	 * incremented atomically so each call in the process gets a distinct number.
	 */
	static final AtomicLong COMPTEUR_FIREFOX = new AtomicLong(System.currentTimeMillis() * 1000 + (long) (Math.random() * 1000));

	//---------------------------------------------
	// 				RAPPORTS DE LA CONSOLE
	//---------------------------------------------

	/** Avancement : URLs visitées et à visiter, commandes, mémoire ; complet : aussi les tâches et la taille des données */
	void etatMemoire(boolean complet) {
		StringBuilder sb = new StringBuilder("\n------- " + Tr.t("Avancement - Etat mémoire") + " -------    " + Fc.aujourdhui(megaImporter, "dd/MM/yyyy HH:mm:ss") + "\n");
		// Counts are read under the lock; the full report walks a copy of globalGroovy.
		synchronized (this) {
			sb.append(Tr.t("URLs visités") + " : " + visitedUrls.size() + "\n");
			sb.append(Tr.t("URLs à visiter") + " : " + urlQueue.size() + "\n");
		}
		TPileCommande pile = megaImporter.pileCommandesCourante;
		sb.append(Tr.t("Nb de commandes éxecutées depuis le début") + " : " + nbCommandeExecute + "\n");
		sb.append(Tr.t("Commandes à exécuter") + " : " + (pile == null ? 0 : pile.pile.size()) + "\n");
		sb.append(Fc.getMemory());
		if (complet) {
			for (CrawlerTache tache : mesTaches)
				sb.append("\n#" + Fc.nombre2Lettres(tache.getId()) + " : " + (tache.isAlive() ? tache.urlCourant : "-"));
			sb.append("\n" + Tr.t("URLs visités") + " : " + Fc.octets(visitedUrls) + " - " + Tr.t("URLs à visiter") + " : " + Fc.octets(urlQueue));
			for (Map.Entry<String, Object> e : new HashMap<String, Object>(globalGroovy).entrySet())
				sb.append("\nglobal." + e.getKey() + " : " + Fc.octets(e.getValue()));
		}
		megaImporter.console(sb.toString());
	}

	/** Où passe le temps : chargement des pages, envoi au site, attentes des synchronize */
	void rapportFacteursLimitants() {
		long maintenant = System.currentTimeMillis();
		// Total busy time: finished URLs from dureeCumuleeTaches plus the elapsed time of each URL
		// still in progress.
		long cumul = dureeCumuleeTaches;
		synchronized (this) {
			for (Long debut : tachesOccupees.values()) cumul += maintenant - debut;
		}
		OrdonanceurScript script = megaImporter.script;
		StringBuilder sb = new StringBuilder("\n");
		// Zero until crawl() has set debutCrawl.
		sb.append(Tr.t("Durée de l'analyse") + " : " + Fc.texteDuree(debutCrawl == 0 ? 0 : maintenant - debutCrawl) + "\n");
		sb.append(Tr.t("Durée cumulée des threads") + " : " + Fc.texteDuree(cumul) + "\n");
		if (script != null) {
			sb.append(Tr.t("Temps pris par le chargement des contenus cibles") + " : " + Fc.texteDuree(script.tempsChargementsSiteCible) + pourcentage(script.tempsChargementsSiteCible, cumul) + "\n");
			sb.append(Tr.t("Temps pris pour envoyer les information à votre site") + " : " + Fc.texteDuree(script.tempsCommunicationVotreSite) + pourcentage(script.tempsCommunicationVotreSite, cumul) + "\n");
			sb.append(Tr.t("Temps d'attente entre les synchronize") + " : " + Fc.texteDuree(script.tempsAttenteSynchronize) + pourcentage(script.tempsAttenteSynchronize, cumul));
		}
		megaImporter.console(sb.toString());
	}

	private static String pourcentage(long temps, long total) {
		// 30000 of 120000 ms gives ' (25%)'; a zero total gives no percentage.
		return total <= 0 ? "" : " (" + Math.round(100.0 * temps / total) + "%)";
	}

	/** Retire de la file les liens vérifiés par une expression régulière demandée à l'utilisateur */
	void filtrerListeUrls() {
		String regex = JOptionPane.showInputDialog(null, Tr.t("Supprimer des liens à visiter") + " (regex) :", "");
		// Cancel or blank input does nothing; mode 1 removes matches without blocking them later.
		if (regex == null || regex.trim().equals("")) return;
		try {
			megaImporter.console(Tr.t("Supprimer des liens à visiter") + " (" + regex + ") : " + filtrerListeUrls(regex, 1));
		} catch (Exception e) {
			megaImporter.console(e.toString());
		}
	}

	/** Filtre la file : le mode 0 garde les liens reconnus, 1 les retire, 2 et 3 les retirent et les bloquent pour la suite du crawling. */
	synchronized int filtrerListeUrls(String regex, int mode) {
		Pattern motif = new Pattern(regex, Pattern.IGNORE_CASE);
		int nbRetires = 0;
		for (Iterator<CrawlerUrl> it = urlQueue.iterator(); it.hasNext();) {
			String lien = it.next().getUrlString();
			// A link is removed when its match result differs from 'mode is 0': mode 0 removes
			// non-matches, the other modes remove matches.
			if (lien != null && motif.matcher(lien).find() != (mode == 0)) {
				it.remove();
				nbRetires++;
			}
		}
		if (mode >= 2) {
			// The regex joins as an alternative, 'a' then 'b' giving '(a)|(b)', and is recompiled
			// so getNextUrl and addUrlsToUrlQueue skip it too; modes 2 and 3 act alike here.
			regexUrlBloquer = regexUrlBloquer == null || regexUrlBloquer.equals("") ? regex : "(" + regexUrlBloquer + ")|(" + regex + ")";
			compilerUrlBloquer();
		}
		return nbRetires;
	}

	/** Écrit la liste des URLs visitées dans le dossier des logs ; renvoie le chemin du fichier */
	String ecrireListeUrls(String nom) {
		ArrayList<String> urls;
		synchronized (this) {
			urls = new ArrayList<String>(visitedUrls);
		}
		return ecrireListe(Tr.t("URLs visités"), nom, urls);
	}

	/** Écrit la liste des URLs à visiter dans le dossier des logs ; renvoie le chemin du fichier */
	String ecrireListeUrlsAVisiter(String nom) {
		ArrayList<String> urls = new ArrayList<String>();
		synchronized (this) {
			for (CrawlerUrl url : urlQueue) urls.add(url.getUrlString());
		}
		return ecrireListe(Tr.t("URLs à visiter"), nom, urls);
	}

	private String ecrireListe(String titre, String nom, List<String> urls) {
		// The title, plus ' - ' and the name when given, forms the file name; the URLs are joined
		// with CRLF.
		String chemin = Fc.dossierLogs(megaImporter) + Fc.supprCaraNonValideFichier(titre + (nom == null || nom.trim().equals("") ? "" : " - " + nom)) + ".txt";
		Fc.ecrire(chemin, String.join("\r\n", urls), megaImporter);
		megaImporter.console(titre + " : " + urls.size() + "   --   " + Tr.t("Fichier écrit sur") + " " + chemin);
		return chemin;
	}
}
