/*
 * Coordinates crawl work through a central database: client code inserts rows into action_cloud
 * and polls them, while the server-side instance claims pending rows each second, runs them and
 * writes back the closing date, the error and the updated parameters. A launch rebuilds a script
 * from JSON parameters. For non-HTTP links it also builds a site and a launcher. It then starts a
 * crawl thread and records it in the crawling table. Other action types look the crawl up among
 * those running here. Once per minute the loop turns due scheduled tasks into launch actions and
 * drops console mirroring that clients stopped rearming. Database access goes through requete and
 * executer, which share one lazily opened connection under the class lock and return null or -1
 * instead of throwing.
 */
package main;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.simple.JSONValue;

/**
 * Données du Cloud (base centrale désignée par les propriétés cloud.bdd = URL JDBC, cloud.bdd.utilisateur,
 * cloud.bdd.mdp) : les méthodes statiques servent l'éditeur sur le poste client comme le serveur Cloud.
 * En mode cloud_255562, l'instance unique est le gestionnaire du serveur (id : propriété cloud.serveur) : elle
 * prend les actions qui lui reviennent, lance et enregistre les crawlings, répond aux demandes de rapport,
 * de filtrage, d'états, d'arrêt et de synchronisation de console, et lance les tâches planifiées.
 */
class GestionnaireCloud extends Thread {

	/**
	 * Singleton set by the constructor; stays null on a client that never builds the server
	 * instance.
	 */
	static GestionnaireCloud gestionnaireCloud = null;

	/** Crawlings lancés sur ce serveur ; SurveillantServeur les parcourt pendant que d'autres threads les modifient. */
	static List<ThreadMegaImporter> crawlsEnCours = new CopyOnWriteArrayList<ThreadMegaImporter>();

	/**
	 * Row of this server from the serveur table; null while the database has not answered or the
	 * row is missing, in which case run() keeps reloading it and skips prendreActions.
	 */
	static CloudServeur infosServeurCache = null;

	/**
	 * Read from the system property cloud.serveur (default 1) by the constructor; stays 0 until
	 * then.
	 */
	static int idServeur = 0;

	/**
	 * Values of action_cloud.type, written by the client-side creerAction helpers and compared by
	 * executerAction.
	 */
	static final String LANCEMENT = "LANCEMENT", RAPPORT = "RAPPORT", RAPPORT_PARTICULIER = "RAPPORT_PARTICULIER",
			FILTRAGE_URLS = "FILTRAGE_URLS", ETATS_GENERAUX = "ETATS_GENERAUX", ARRET_CRAWLER = "ARRET_CRAWLER",
			SYNCHRO_CONSOLE = "SYNCHRO_CONSOLE";

	/**
	 * Shared connection, opened by connexion() and reset to null by bddReconnect() after any SQL
	 * error; only touched under the class lock.
	 */
	private static Connection bdd = null;

	/** Texte de console en attente d'envoi, par action de synchronisation. */
	private final HashMap<Integer, StringBuilder> lignesSynchro = new HashMap<Integer, StringBuilder>();

	/**
	 * The order matters: idServeur must be set before chargerServeur inserts the row, and the
	 * polling thread starts last.
	 */
	GestionnaireCloud() {
		gestionnaireCloud = this;
		idServeur = Integer.getInteger("cloud.serveur", 1);
		log("Démarrage du gestionnaire Cloud, serveur #" + idServeur);
		chargerServeur();
		new SurveillantServeur();
		start();
	}

	@Override
	public void run() {
		// Starting at 0 makes the first pass always run the per-minute work.
		long derniereMinute = 0;
		while (true) {
			try {
				// Retries registration when the database was unreachable at startup.
				if (infosServeurCache == null) chargerServeur();
				envoyerLignesSynchro();
				if (infosServeurCache != null) prendreActions();
				// Truncates to the start of the minute, e.g. 125000 ms becomes 120000, so every
				// pass within one minute compares equal to derniereMinute.
				long minute = System.currentTimeMillis() / 60000 * 60000;
				if (minute != derniereMinute) {
					derniereMinute = minute;
					lancerProgrammes(minute);
					verifierSynchros();
				}
			} catch (Exception e) {
				logErreur(e);
			}
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				logErreur(e);
			}
		}
	}

	/** Enregistre ce serveur s'il est inconnu de la base et en garde les informations. */
	static void chargerServeur() {
		// Reports go to a folder under the working folder, created if needed, and its path is
		// stored with the server row.
		String dossierRapports = cheminTravail() + "rapports cloud" + File.separator;
		Fc.creerDossier(dossierRapports);
		// Used when the local host address cannot be resolved.
		String ip = "127.0.0.1";
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			logErreur(e);
		}
		// ON CONFLICT DO NOTHING keeps the ip and paths of an existing row: only the first start
		// registers them, while the next statement updates the start date every time.
		executer("INSERT INTO serveur (id_serveur, ip, url_rapports, chemin_local_rapports) VALUES (?,?,?,?) ON CONFLICT DO NOTHING",
				idServeur, ip, System.getProperty("cloud.rapports.url", "http://127.0.0.1:8099/"), dossierRapports);
		executer("UPDATE serveur SET dernier_demarrage=? WHERE id_serveur=?", System.currentTimeMillis(), idServeur);
		// Null if the database did not answer; run() will retry.
		infosServeurCache = getInfosServeur(idServeur);
	}

	/**
	 * Une action désignant un serveur revient à ce serveur seul ; une demande de lancement sans serveur revient au
	 * premier serveur qui a encore de la place (limite 0 = sans limite).
	 */
	static boolean estPourCeServeur(CloudAction action, int idServeur, int nbCrawlsEnCours, int limiteCrawls) {
		// An assigned action matches only its server, e.g. id_serveur 2 on server 1 gives false.
		// An unassigned one matches only a launch, and only under the limit: limit 3 with 3
		// running gives false, while limit 0 always gives true.
		if (action.id_serveur != null) return action.id_serveur == idServeur;
		return LANCEMENT.equals(action.type) && (limiteCrawls <= 0 || nbCrawlsEnCours < limiteCrawls);
	}

	/**
	 * Reads unclaimed and unclosed actions oldest first, checks each against this server, then
	 * claims it with a conditional update before running it.
	 */
	void prendreActions() {
		ArrayList<HashMap<String, Object>> lignes = requete("SELECT * FROM action_cloud WHERE date_prise IS NULL AND date_cloture IS NULL ORDER BY id_action");
		// The database did not answer; the next pass one second later retries.
		if (lignes == null) return;
		for (HashMap<String, Object> ligne : lignes) {
			final CloudAction action = action(ligne);
			// The running count is read again for each row, so launches taken earlier in this loop
			// count against the limit.
			if (!estPourCeServeur(action, idServeur, crawlsEnCours.size(), infosServeurCache.limite_crawls_simultanes)) continue;
			// Un autre serveur a pu la prendre entre-temps
			if (executer("UPDATE action_cloud SET date_prise=?, id_serveur=? WHERE id_action=? AND date_prise IS NULL", System.currentTimeMillis(), idServeur, action.idAction) != 1) continue;
			// Mirrors in memory the server id just written to the row.
			action.id_serveur = idServeur;
			log("Prise de l'action #" + action.idAction + " " + action.type + (action.nom != null ? " : " + action.nom : ""));
			// Les lancements passent un par un pour que le nombre de crawlings en cours reste juste
			if (LANCEMENT.equals(action.type)) traiterAction(action);
			else new Thread() {
				// Actions other than launches run on their own thread, so a slow report does not
				// hold up the one-second polling.
				public void run() {
					traiterAction(action);
				}
			}.start();
		}
	}

	/**
	 * Every claimed action is closed here, even when it throws: the exception text becomes its
	 * error.
	 */
	void traiterAction(CloudAction action) {
		String erreur;
		try {
			erreur = executerAction(action);
		} catch (Exception e) {
			logErreur(e);
			erreur = e.toString();
		}
		// The parameters are written back because executerAction may add url_rapport, which the
		// client then reads from the closed action.
		executer("UPDATE action_cloud SET date_cloture=?, erreur=?, parametres=? WHERE id_action=?", System.currentTimeMillis(), erreur, JSONValue.toJSONString(action.parametres), action.idAction);
		log("Action #" + action.idAction + " close" + (erreur != null ? " : " + erreur : ""));
	}

	/** @return null, ou le message d'erreur rendu au client */
	String executerAction(CloudAction action) throws InterruptedException {
		Map<String, Object> p = action.parametres;
		// A launch has no crawl id yet, so it is handled before the lookup.
		if (LANCEMENT.equals(action.type)) return lancerCrawling(action);
		// A non-numeric id throws, and traiterAction closes the action with that exception text.
		Integer idCrawling = entier(p.get("id_crawling"));
		// Null when the crawl is not running on this server.
		ThreadMegaImporter th = getCrawl(idCrawling);
		// Reports are attempted even with no running thread; creerRapportCloud receives a null
		// thread then.
		if (RAPPORT.equals(action.type)) return rapport(p, th, idCrawling);
		if (ARRET_CRAWLER.equals(action.type)) {
			log("Arrêt du crawling #" + idCrawling + " (" + p.get("nom_script") + ") demandé par le compte #" + action.id_compte_cloud);
			if (th != null) th.stopper("CLOUD_DEMANDE_DISTANCE " + action.id_compte_cloud);
			// The end is recorded in the database even when the crawl is not running here, so a
			// stale row can still be closed.
			stopperCrawling(idCrawling);
			return null;
		}
		MegaImporter mi = th != null ? th.megaImporter : null;
		// Console mirroring needs only the importer, while the other types also need its script
		// and crawl.
		if (mi == null || (!SYNCHRO_CONSOLE.equals(action.type) && (mi.script == null || mi.script.crawl == null)))
			return "Crawling #" + idCrawling + " is not running on server #" + idServeur;
		if (SYNCHRO_CONSOLE.equals(action.type)) {
			// Sets the rearm date now so verifierSynchros does not end the mirroring at its next
			// check.
			executer("UPDATE action_cloud SET date_rearmement=? WHERE id_action=?", System.currentTimeMillis(), action.idAction);
			mi.synchroniserConsoleCloud = action.idAction;
		} else if (RAPPORT_PARTICULIER.equals(action.type)) {
			// The type "Rapport facteurs limitants" gives that report; any other type gives the
			// memory state, complete only for "Rapport memoire complet".
			if ("Rapport facteurs limitants".equals(p.get("type"))) mi.script.crawl.rapportFacteursLimitants();
			else mi.script.crawl.etatMemoire("Rapport memoire complet".equals(p.get("type")));
		} else if (FILTRAGE_URLS.equals(action.type)) {
			// The value returned by filtrerListeUrls is printed after a minus sign, next to the
			// regex used.
			mi.console(Tr.t("URLs à visiter") + " : -" + mi.script.crawl.filtrerListeUrls((String) p.get("regex"), entier(p.get("mode"))) + " (" + p.get("regex") + ")");
			return rapport(p, th, idCrawling); // l'éditeur ouvre le rapport de la file filtrée
		} else if (ETATS_GENERAUX.equals(action.type)) {
			// A missing or non-Boolean flag counts as false; the email is kept only when email_fin
			// is true, and otherwise is cleared.
			mi.script.crawl.afficherLiens = Boolean.TRUE.equals(p.get("url_attente"));
			mi.montrerCommandesExecutees(Boolean.TRUE.equals(p.get("commandes")));
			mi.afficherLienEnCours(Boolean.TRUE.equals(p.get("url_crawle")));
			mi.envoiEmailFin = Boolean.TRUE.equals(p.get("email_fin")) ? (String) p.get("email") : null;
		}
		return null;
	}

	/** Rapport du crawling (logs, liens visités et à visiter) publié dans le dossier servi des rapports : son URL va dans url_rapport. */
	String rapport(Map<String, Object> p, ThreadMegaImporter th, Integer idCrawling) {
		// The report name is a random int from 0 to Integer.MAX_VALUE - 1; with name 12345 and a
		// base URL ending in "/", the URL is that base + "12345.zip".
		String nomZip = MegaImporter.creerRapportCloud("" + (int) (Math.random() * Integer.MAX_VALUE), th, idCrawling, infosServeurCache);
		// Null from creerRapportCloud becomes the error returned to the client.
		if (nomZip == null) return "No report available";
		// p is the action's own parameter map, so traiterAction saves this URL with the closing.
		p.put("url_rapport", infosServeurCache.urlRapports + nomZip + ".zip");
		return null;
	}

	/** Reconstruit le site et le script envoyés par le client, lance le crawling et l'enregistre. */
	String lancerCrawling(CloudAction action) throws InterruptedException {
		Map<String, Object> p = action.parametres;
		// Identifies the script; may be null, and then the script gets no id.
		Integer idUnique = entier(p.get("id_unique"));
		// With the flag set, the launch is refused while a crawl of the same script has no end
		// date; a null date_fin or one <= 0 both mean running, as in finCrawling.
		if (action.nePasLancerSiTacheEnCours && getValue("SELECT id_crawling FROM crawling WHERE id_unique=? AND (date_fin IS NULL OR date_fin<=0) LIMIT 1", idUnique) != null)
			return Tr.t("Erreur ! Ce Un crawling pour ce script est déjà en cours.");
		Map<String, Object> s = CloudAction.getParametresScript(p);
		Concurrent script = new Concurrent(idUnique == null ? null : "" + idUnique);
		// texte keeps the script's default when the client sent no value for that key.
		script.name = texte(s.get("name"), script.name);
		script.url = texte(s.get("url"), script.url);
		script.scriptLiens = texte(s.get("codeLiens"), script.scriptLiens);
		script.scriptGroovy = texte(s.get("codeGroovy"), script.scriptGroovy);
		script.scriptFinal = texte(s.get("codeFinal"), script.scriptFinal);
		script.regexUrlBloquer = texte(s.get("regexUrlBloquer"), script.regexUrlBloquer);
		script.httpAgent = texte(s.get("httpAgent"), script.httpAgent);
		// delai and maxUrl are parsed as long and the others through entier; a non-numeric value
		// throws and closes the action with that error.
		if (s.get("delai") != null) script.delai = Long.parseLong(s.get("delai").toString());
		if (s.get("maxUrl") != null) script.maxUrl = Long.parseLong(s.get("maxUrl").toString());
		if (s.get("nbTaches") != null) script.nbTaches = entier(s.get("nbTaches"));
		if (s.get("profondeur") != null) script.profondeur = entier(s.get("profondeur"));
		if (s.get("modeSuiviCookie") != null) script.modeSuiviCookie = entier(s.get("modeSuiviCookie"));
		if (s.get("urlsAutoSavProgression") != null) script.urlsAutoSavProgression = entier(s.get("urlsAutoSavProgression"));
		// A missing link becomes "", which fails the http test below and takes the launcher path.
		String lien = texte(p.get("lien_connexion"), "");
		// E.g. id 42 with options "x" gives "id=42,closeAtTheEnd,x"; a null id gives
		// "id=null,...".
		String options = "id=" + idUnique + ",closeAtTheEnd," + texte(p.get("options"), "");
		if (!lien.startsWith("http")) {
			// Site local, base de données ou Shopify : le site et le script passent par un lanceur (BDD.getConcurrents)
			Site site = new Site();
			site.nom = texte(p.get("nom_site"), action.nom);
			site.lienConnexion = lien;
			// The LOCAL prefix sets the field directly; the setter then maps the two other
			// prefixes to their types and gives null for any other link.
			if (lien.startsWith("LOCAL:")) site.typePlateformeAjSite = "LOCAL";
			site.setTypeBytypePlateformeAjSite(lien.startsWith("BDD:") ? "BDD" : lien.startsWith("Shopify:") ? "Shopify" : null);
			site.loginApi = texte(p.get("login_api"), null);
			site.passApi = texte(p.get("pass_api"), null);
			site.urlApi = texte(p.get("url_api"), null);
			site.driverBdd = texte(p.get("bdd_driver"), null);
			site.identifiantBdd = texte(p.get("bdd_identifiant"), null);
			site.mdpBdd = texte(p.get("bdd_pass"), null);
			site.urlBdd = texte(p.get("bdd_url"), null);
			Lanceur lanceur = new Lanceur();
			lanceur.name = action.nom;
			lanceur.site = site;
			lanceur.script = script;
			lanceur.options = options;
			// Ajouté en fin de liste : les indices des lanceurs déjà passés aux crawlings ne bougent pas
			synchronized (Developpeur.conf) {
				Developpeur.conf.lanceurs.add(lanceur);
				// Read inside the same lock as the add, so the index is the new launcher's: a size
				// of 5 after the add gives setLanceur=4.
				options += ",setLanceur=" + (Developpeur.conf.lanceurs.size() - 1);
			}
		}
		// The importer receives the link and the options built above, which for non-HTTP links
		// point to the launcher.
		ThreadMegaImporter th = Lanceur.lancerMainMegaImporter(new String[] {lien, options}, null, action.nom, null);
		th.proxyType = detecterProxy(script);
		// A missing account gives a null code, recorded as 0; a non-numeric code throws and closes
		// the action with that error.
		String code = getValue("SELECT code_cloud FROM compte_cloud WHERE id_compte_cloud=?", action.id_compte_cloud);
		String codeDonneurOrdre = getValue("SELECT code_cloud FROM compte_cloud WHERE id_compte_cloud=?", action.id_compte_cloud_donneur_ordre);
		// An empty log folder is stored as NULL; the last flag is true when the link contains the
		// marker tested here.
		enregistrerCrawling(th.idCrawling, action.nom, lien, idUnique, options, code == null ? 0 : Integer.parseInt(code),
				codeDonneurOrdre == null ? 0 : Integer.parseInt(codeDonneurOrdre), "", action.idAction, lien.contains("pricestracker"));
		// th.stopper n'agit qu'une fois le MegaImporter créé : le surveillant des crédits attend ce moment
		for (int i = 0; i < 300 && th.megaImporter == null && th.isAlive(); i++)
			sleep(100);
		// The wait above lasts at most 300 × 100 ms = 30 s, or ends early when the thread dies;
		// the monitor starts either way.
		new SurveillantCrawling(th, th.proxyType, action.id_compte_cloud, action.nom);
		return null;
	}

	/** Les tâches planifiées à l'heure dite deviennent des demandes de lancement ; un seul serveur les lance dans la minute. */
	void lancerProgrammes(long minute) {
		// Tasks bound to this server or to none; unbound tasks are seen by every server, hence the
		// claim below.
		ArrayList<HashMap<String, Object>> lignes = requete("SELECT * FROM programme_cloud WHERE activer AND (id_serveur IS NULL OR id_serveur=?)", idServeur);
		if (lignes == null) return;
		for (HashMap<String, Object> l : lignes) {
			if (!estAlHeure(programme(l), minute)) continue;
			// The conditional update claims the minute: with two servers at minute M, the second
			// finds dernier_lancement equal to M, not less, gets 0 and skips.
			if (executer("UPDATE programme_cloud SET dernier_lancement=? WHERE id_cron=? AND (dernier_lancement IS NULL OR dernier_lancement<?)", minute, l.get("id_cron"), minute) != 1) continue;
			// The launch keeps the task's id_serveur; a null one lets any server with room take it
			// through estPourCeServeur. Its creation date is the minute start.
			executer("INSERT INTO action_cloud (type, parametres, id_compte_cloud, id_compte_cloud_donneur_ordre, ne_pas_lancer_si_tache_en_cours, id_serveur, id_cron, nom, date_creation) VALUES (?,?,?,?,?,?,?,?,?)",
					LANCEMENT, l.get("parametres"), l.get("id_compte_cloud"), l.get("id_compte_cloud_donneur_ordre"), l.get("ne_pas_lancer_si_deja_en_cours"), l.get("id_serveur"), l.get("id_cron"), l.get("nom"), minute);
			log("Lancement de la tâche planifiée #" + l.get("id_cron"));
		}
	}

	/** Même règle que les tâches locales (CronTab), à l'heure de ce serveur. */
	static boolean estAlHeure(Programme p, long minute) {
		// The minute is read in this server's time zone, so servers in different zones match tasks
		// at different instants.
		return p.activer && CronTab.correspond(p, LocalDateTime.ofInstant(Instant.ofEpochMilli(minute), ZoneId.systemDefault()));
	}

	/**
	 * Each field is parsed with its full range passed along: 0–59 minutes, 0–23 hours, 1–31 days
	 * of month, 1–7 weekdays, 1–12 months.
	 */
	static Programme programme(HashMap<String, Object> l) {
		Programme p = new Programme();
		p.minutes = Programme.stringToIntTab((String) l.get("minutes"), plage(0, 59));
		p.heures = Programme.stringToIntTab((String) l.get("heures"), plage(0, 23));
		p.joursDuMois = Programme.stringToIntTab((String) l.get("jours_du_mois"), plage(1, 31));
		p.joursDeSemaine = Programme.stringToIntTab((String) l.get("jours_de_semaine"), plage(1, 7));
		p.mois = Programme.stringToIntTab((String) l.get("mois"), plage(1, 12));
		p.activer = Boolean.TRUE.equals(l.get("activer"));
		p.nePasLancerSiDejaEnCours = Boolean.TRUE.equals(l.get("ne_pas_lancer_si_deja_en_cours"));
		CloudAction lancement = new CloudAction();
		// The stored launch parameters are parsed as JSON to read options and link.
		lancement.setParametres((String) l.get("parametres"));
		p.options = texte(lancement.parametres.get("options"), "");
		p.lienConnexion = texte(lancement.parametres.get("lien_connexion"), null);
		return p;
	}

	/**
	 * Inclusive range, e.g. plage(1, 7) gives 1 to 7, seven entries; a below de makes a negative
	 * size and throws.
	 */
	static Integer[] plage(int de, int a) {
		Integer[] tab = new Integer[a - de + 1];
		for (int i = 0; i < tab.length; i++)
			tab[i] = de + i;
		return tab;
	}

	/**
	 * May be called from other threads; text for one sync id is appended to one buffer under the
	 * lock until envoyerLignesSynchro takes it.
	 */
	void ajouterLigneSynchroConsole(Integer idSynchro, String texte) {
		synchronized (lignesSynchro) {
			StringBuilder tampon = lignesSynchro.get(idSynchro);
			if (tampon == null) lignesSynchro.put(idSynchro, tampon = new StringBuilder());
			tampon.append(texte);
		}
	}

	void envoyerLignesSynchro() {
		HashMap<Integer, StringBuilder> aEnvoyer;
		synchronized (lignesSynchro) {
			// Copying and clearing under the lock lets the inserts run outside it, and text added
			// meanwhile goes into the next batch.
			aEnvoyer = new HashMap<Integer, StringBuilder>(lignesSynchro);
			lignesSynchro.clear();
		}
		// At most one console row per sync id per pass, holding everything buffered since the last
		// pass.
		for (Map.Entry<Integer, StringBuilder> e : aEnvoyer.entrySet())
			executer("INSERT INTO ligne_console (id_action, texte) VALUES (?,?)", e.getKey(), e.getValue().toString());
	}

	/** Sans réarmement par le poste client depuis une minute, la console n'est plus recopiée. */
	void verifierSynchros() {
		for (ThreadMegaImporter th : crawlsEnCours) {
			MegaImporter mi = th.megaImporter;
			if (mi == null || mi.synchroniserConsoleCloud == null) continue;
			// A null value, which also comes back when the database does not answer, ends the
			// mirroring like an expired rearm: rearmed 70 s ago gives 70000 > 60000.
			String rearmement = getValue("SELECT date_rearmement FROM action_cloud WHERE id_action=?", mi.synchroniserConsoleCloud);
			if (rearmement == null || System.currentTimeMillis() - Long.parseLong(rearmement) > 60000) {
				log("Fin de la synchronisation de console #" + mi.synchroniserConsoleCloud);
				mi.synchroniserConsoleCloud = null;
			}
		}
	}

	/**
	 * Linear search over the running crawls; a null id matches none.
	 */
	static ThreadMegaImporter getCrawl(Integer idCrawling) {
		for (ThreadMegaImporter th : crawlsEnCours)
			if (th.idCrawling.equals(idCrawling)) return th;
		return null;
	}

	void enregistrerCrawling(Integer idCrawling, String nom, String lienConnexion, Integer idUnique, String options, int codeCloud,
			int codeCloudDonneurOrdre, String dossierLogs, Integer idAction, boolean pricestracker) {
		// Records the server and the start date; the end date stays unset until finCrawling.
		executer("INSERT INTO crawling (id_unique_crawling, nom, lien_connexion, id_unique, options, code_cloud, code_cloud_donneur_ordre, id_serveur, id_action, date_debut, dossier_logs, pricestracker) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
				idCrawling, nom, lienConnexion, idUnique, options, codeCloud, codeCloudDonneurOrdre, idServeur, idAction, System.currentTimeMillis(),
				dossierLogs == null || dossierLogs.equals("") ? null : dossierLogs, pricestracker);
		log("Crawling #" + idCrawling + " lancé : " + nom);
	}

	/** Appelé plusieurs fois pour un même arrêt : seule la première fin est gardée. */
	void stopperCrawling(Integer idCrawling) {
		// Passes the importer when the crawl still runs here, so its log folder is stored;
		// otherwise only the end date is set.
		ThreadMegaImporter th = getCrawl(idCrawling);
		finCrawling(idCrawling, th != null ? th.megaImporter : null);
	}

	void renseignerFinCrawling(MegaImporter mi) {
		// An importer without its thread has no crawl id and is skipped.
		if (mi.threadMI != null) finCrawling(mi.threadMI.idCrawling, mi);
	}

	void finCrawling(Integer idCrawling, MegaImporter mi) {
		// The condition on date_fin makes only the first call count. COALESCE keeps the stored
		// folder when mi is null, and only the folder's name is stored.
		if (executer("UPDATE crawling SET dossier_logs=COALESCE(?, dossier_logs), date_fin=? WHERE id_unique_crawling=? AND (date_fin IS NULL OR date_fin<=0)",
				mi != null ? new File(Fc.dossierLogs(mi)).getName() : null, System.currentTimeMillis(), idCrawling) == 1)
			log("Fin du crawling #" + idCrawling);
	}

	/** Aucun proxy tournant ni VPN n'est lancé par ce serveur : il n'y a rien à arrêter. */
	static void stopProxies(String typeProxy) {
	}

	/** Les scripts n'ont aucun moyen de demander un proxy tournant : ils tournent tous sans proxy. */
	static String detecterProxy(Concurrent script) {
		return "SANS_PROXY";
	}

	static int getIdServeur() {
		return idServeur;
	}

	// ----- Demandes du poste client -----

	/** Crée une action pour le serveur du crawling, au nom du compte Cloud de l'utilisateur. */
	static Integer creerAction(String type, Integer idServeur, Object... clesValeurs) {
		// Arguments are key/value pairs; a trailing key without value is ignored, e.g. 5 arguments
		// give 2 pairs.
		HashMap<String, Object> parametres = new HashMap<String, Object>();
		for (int i = 0; i + 1 < clesValeurs.length; i += 2)
			parametres.put((String) clesValeurs[i], clesValeurs[i + 1]);
		// The account comes from the local configuration's cloud code; null when there is no
		// configuration or the code is unknown.
		Integer idCompte = Developpeur.conf != null ? getIdCompte(Developpeur.conf.codeCloud) : null;
		// RETURNING gives the new id in the same round trip.
		ArrayList<HashMap<String, Object>> l = requete("INSERT INTO action_cloud (type, parametres, id_compte_cloud, id_serveur, date_creation) VALUES (?,?,?,?,?) RETURNING id_action",
				type, JSONValue.toJSONString(parametres), idCompte, idServeur, System.currentTimeMillis());
		// Null when the database did not answer.
		return l == null || l.isEmpty() ? null : (Integer) l.get(0).get("id_action");
	}

	static Integer demanderRapport(Integer idCrawlingUnique, Integer idServeur) {
		return creerAction(RAPPORT, idServeur, "id_crawling", idCrawlingUnique);
	}

	static Integer demanderRapportParticulier(Integer idCrawl, String type, Integer idServeur) {
		return creerAction(RAPPORT_PARTICULIER, idServeur, "id_crawling", idCrawl, "type", type);
	}

	static Integer demanderFiltrageUrls(Integer idCrawl, String regex, int mode, Integer idServeur) {
		return creerAction(FILTRAGE_URLS, idServeur, "id_crawling", idCrawl, "regex", regex, "mode", mode);
	}

	static Integer modifierEtatsGeneraux(Integer idCrawl, boolean urlAttente, boolean commandes, boolean urlCrawle, boolean emailFin, Integer idServeur) {
		// The email address comes from the local configuration and is applied on the server only
		// when emailFin is true.
		return creerAction(ETATS_GENERAUX, idServeur, "id_crawling", idCrawl, "url_attente", urlAttente, "commandes", commandes, "url_crawle", urlCrawle,
				"email_fin", emailFin, "email", Developpeur.conf != null ? Developpeur.conf.email : null);
	}

	static Integer demanderArretCrawler(Integer idCrawl, Integer idServeur, String nomScript) {
		return creerAction(ARRET_CRAWLER, idServeur, "id_crawling", idCrawl, "nom_script", nomScript);
	}

	/** @return l'id de l'action et le jeton qui seul permet de lire la console recopiée */
	static Integer[] creerActionSynchroConsole(Integer idCrawl, Integer idServeur) {
		// The token, from 0 to Integer.MAX_VALUE - 1, is stored in the action's parameters and
		// returned to the caller, who must send it back to read the console.
		Integer jeton = (int) (Math.random() * Integer.MAX_VALUE);
		return new Integer[] {creerAction(SYNCHRO_CONSOLE, idServeur, "id_crawling", idCrawl, "token", jeton), jeton};
	}

	/** Lignes de console recopiées après la ligne apresLigne ; la lecture réarme la synchronisation. */
	static ArrayList<HashMap<String, Object>> lireSynchroConsole(CloudAction action, String jeton, long apresLigne) {
		ArrayList<HashMap<String, Object>> lignes = null;
		// Compares string forms, since the stored token is a number and the caller's is text; a
		// wrong token gives an empty list and no rearm.
		if (action.parametres.get("token") != null && action.parametres.get("token").toString().equals(jeton)) {
			executer("UPDATE action_cloud SET date_rearmement=? WHERE id_action=?", System.currentTimeMillis(), action.idAction);
			// apresLigne 0 returns every mirrored line; callers pass the last id_ligne they saw to
			// get only newer lines.
			lignes = requete("SELECT id_ligne, texte FROM ligne_console WHERE id_action=? AND id_ligne>? ORDER BY id_ligne", action.idAction, apresLigne);
		}
		// Never null, so callers can iterate directly.
		return lignes == null ? new ArrayList<HashMap<String, Object>>() : lignes;
	}

	/**
	 * Une action illisible (base injoignable, id absent) est rendue close avec une erreur : les appelants attendent
	 * la clôture sans limite de temps.
	 */
	static CloudAction recupererUneAction(Integer idAction) {
		// A null id skips the query and falls to the closed error action below.
		ArrayList<HashMap<String, Object>> l = idAction == null ? null : requete("SELECT * FROM action_cloud WHERE id_action=?", idAction);
		if (l != null && !l.isEmpty()) return action(l.get(0));
		CloudAction action = new CloudAction();
		action.date_cloture = System.currentTimeMillis();
		action.erreur = Tr.t("Erreur ! La requête n'est pas passée en raison d'une erreur réseau");
		return action;
	}

	/**
	 * Missing accounts become 0 and flags false; date_cloture stays null while the action is open.
	 */
	static CloudAction action(HashMap<String, Object> l) {
		CloudAction action = new CloudAction();
		action.idAction = (Integer) l.get("id_action");
		action.type = (String) l.get("type");
		action.setParametres((String) l.get("parametres"));
		action.id_compte_cloud = l.get("id_compte_cloud") == null ? 0 : (Integer) l.get("id_compte_cloud");
		action.id_compte_cloud_donneur_ordre = l.get("id_compte_cloud_donneur_ordre") == null ? 0 : (Integer) l.get("id_compte_cloud_donneur_ordre");
		action.nePasLancerSiTacheEnCours = Boolean.TRUE.equals(l.get("ne_pas_lancer_si_tache_en_cours"));
		action.id_serveur = (Integer) l.get("id_serveur");
		action.date_cloture = (Long) l.get("date_cloture");
		action.nom = (String) l.get("nom");
		action.erreur = (String) l.get("erreur");
		return action;
	}

	static ArrayList<CloudCrawling> getListeCrawlings(Integer idUnique) {
		return crawlings(requete("SELECT * FROM crawling WHERE id_unique=? ORDER BY date_debut DESC", idUnique));
	}

	static CloudCrawling getDernierByIdAction(int idAction) {
		ArrayList<CloudCrawling> l = crawlings(requete("SELECT * FROM crawling WHERE id_action=? ORDER BY date_debut DESC LIMIT 1", idAction));
		return l.isEmpty() ? null : l.get(0);
	}

	static CloudCrawling getCrawleurById(Integer idCrawling, boolean seulementEnCours) {
		// With seulementEnCours, a finished crawl gives null.
		ArrayList<CloudCrawling> l = crawlings(requete("SELECT * FROM crawling WHERE id_unique_crawling=?" + (seulementEnCours ? " AND (date_fin IS NULL OR date_fin<=0)" : ""), idCrawling));
		return l.isEmpty() ? null : l.get(0);
	}

	static ArrayList<CloudCrawling> crawlings(ArrayList<HashMap<String, Object>> lignes) {
		ArrayList<CloudCrawling> crawlings = new ArrayList<CloudCrawling>();
		if (lignes != null) for (HashMap<String, Object> l : lignes) {
			CloudCrawling c = new CloudCrawling();
			// Keeps both the table's own id and the crawl's unique id, which the server-side
			// actions use.
			c.idCrawlingBDD = (Integer) l.get("id_crawling");
			c.idCrawlingUnique = (Integer) l.get("id_unique_crawling");
			c.idServeur = (Integer) l.get("id_serveur");
			c.dateFin = (Long) l.get("date_fin");
			// La date de lancement distingue les crawlings d'un même script dans la liste
			c.nom = Fc.formaterDate(null, (Long) l.get("date_debut"), "dd/MM/yyyy HH:mm") + " - " + l.get("nom");
			crawlings.add(c);
		}
		return crawlings;
	}

	static CloudServeur getInfosServeur(Integer idServeur) {
		ArrayList<HashMap<String, Object>> l = idServeur == null ? null : requete("SELECT * FROM serveur WHERE id_serveur=?", idServeur);
		// Null when the id is null, the database did not answer or the server is unknown.
		if (l == null || l.isEmpty()) return null;
		CloudServeur serveur = new CloudServeur();
		serveur.ip = (String) l.get(0).get("ip");
		serveur.port = (Integer) l.get(0).get("port");
		serveur.urlRapports = (String) l.get(0).get("url_rapports");
		serveur.cheminLocalRapports = (String) l.get(0).get("chemin_local_rapports");
		// Left null when the column is null; estPourCeServeur treats 0 or less as unlimited.
		serveur.limite_crawls_simultanes = (Integer) l.get(0).get("limite_crawls_simultanes");
		return serveur;
	}

	/** Tâches planifiées du script ; jamais null. */
	static ArrayList<Programme> getProgrammeActuelCloud(Integer idUnique) {
		ArrayList<Programme> programmes = new ArrayList<Programme>();
		// A database failure gives an empty list rather than null.
		ArrayList<HashMap<String, Object>> lignes = requete("SELECT * FROM programme_cloud WHERE id_unique=? ORDER BY id_cron", idUnique);
		if (lignes != null) for (HashMap<String, Object> l : lignes)
			programmes.add(programme(l));
		return programmes;
	}

	static Integer getIdCompte(String codeCloud) {
		// The code is trimmed before lookup; a null code or unknown account gives null.
		String id = codeCloud == null ? null : getValue("SELECT id_compte_cloud FROM compte_cloud WHERE code_cloud=?", codeCloud.trim());
		return id == null ? null : Integer.valueOf(id);
	}

	// ----- Base centrale -----

	private static synchronized Connection connexion() throws SQLException {
		// Reopens after bddReconnect has reset the field or when the driver reports the connection
		// closed.
		if (bdd == null || bdd.isClosed()) {
			// Defaults to a local PostgreSQL database named cloud, user postgres and an empty
			// password, unless the cloud.bdd properties are set.
			bdd = DriverManager.getConnection(System.getProperty("cloud.bdd", "jdbc:postgresql://127.0.0.1:5432/cloud"),
					System.getProperty("cloud.bdd.utilisateur", "postgres"), System.getProperty("cloud.bdd.mdp", ""));
		}
		return bdd;
	}

	static synchronized void bddReconnect() {
		try {
			// Closing may fail on a broken connection; the field is cleared anyway so the next
			// call reconnects.
			if (bdd != null) bdd.close();
		} catch (SQLException e) {
			logErreur(e);
		}
		bdd = null;
	}

	/** @return les lignes lues (colonne vers valeur), ou null si la base n'a pas répondu */
	static synchronized ArrayList<HashMap<String, Object>> requete(String sql, Object... valeurs) {
		// requete, executer and connexion share the class lock, so threads run one statement at a
		// time on the single connection.
		try (PreparedStatement ps = connexion().prepareStatement(sql)) {
			for (int i = 0; i < valeurs.length; i++)
				ps.setObject(i + 1, valeurs[i]);
			ArrayList<HashMap<String, Object>> lignes = new ArrayList<HashMap<String, Object>>();
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				HashMap<String, Object> ligne = new HashMap<String, Object>();
				for (int c = 1; c <= md.getColumnCount(); c++)
					ligne.put(md.getColumnLabel(c), rs.getObject(c));
				lignes.add(ligne);
			}
			return lignes;
		} catch (SQLException e) {
			// Errors are logged and the connection dropped, so the next call opens a new one.
			log(e.toString());
			bddReconnect();
			return null;
		}
	}

	/** @return le nombre de lignes modifiées, -1 si la base n'a pas répondu */
	static synchronized int executer(String sql, Object... valeurs) {
		try (PreparedStatement ps = connexion().prepareStatement(sql)) {
			for (int i = 0; i < valeurs.length; i++)
				ps.setObject(i + 1, valeurs[i]);
			return ps.executeUpdate();
		} catch (SQLException e) {
			log(e.toString());
			bddReconnect();
			return -1;
		}
	}

	/** Première valeur de la requête, null si aucune. */
	static String getValue(String sql, Object... valeurs) {
		// Takes any value of the first row, since a HashMap keeps no column order; callers
		// therefore select a single column.
		ArrayList<HashMap<String, Object>> l = requete(sql, valeurs);
		return l == null || l.isEmpty() || l.get(0).values().iterator().next() == null ? null : l.get(0).values().iterator().next().toString();
	}

	// ----- Outils -----

	static String cheminTravail() {
		// The working folder lies under the user's home folder and is created on each call.
		String chemin = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
		Fc.creerDossier(chemin);
		return chemin;
	}

	static void log(String texte) {
		// Each entry is appended with a timestamp and a CRLF line end.
		Fc.ecrireFin(cheminTravail() + "log cloud.txt", Fc.aujourdhui("dd/MM/yyyy HH:mm:ss") + " - " + texte + "\r\n");
	}

	static void logErreur(Throwable e) {
		StringWriter trace = new StringWriter();
		// The full stack trace is written to the cloud log file.
		e.printStackTrace(new PrintWriter(trace));
		log(trace.toString());
	}

	static Integer entier(Object o) {
		// Trims before parsing, so "12 " gives 12; a non-numeric value throws
		// NumberFormatException.
		return o == null ? null : Integer.valueOf(o.toString().trim());
	}

	static String texte(Object o, String defaut) {
		// Any non-null object gives its toString(); only null falls back to the default.
		return o == null ? defaut : o.toString();
	}
}
