/*
 * Runs one analysis as a background thread: run() announces the session, prepares the database,
 * then picks one mode, which is a Groovy page test, a single-script extraction test, a
 * text-matching-only pass, or the full loop that crawls each configured script. For each script in
 * that loop it checks the remote authorisation, sets up a SimpleCrawler from the script's regexes
 * and Groovy code, crawls, waits for the crawler's tasks, then drains the command and product
 * stacks that send results to the site. The crawl field, the current script and the stacks held on
 * megaImporter are shared with other threads, so several reads and swaps sit in synchronized
 * blocks. Static helpers rewrite Groovy scripts so that '¤' markers become debugger calls, and
 * trierParProximite scores competitor products against one of ours by word-level edit distance.
 */
package main;

import com.google.api.client.repackaged.com.google.common.base.CharMatcher;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import jregex.Matcher;
import jregex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

class OrdonanceurScript extends Thread implements Serializable {

	/**
	 * stopThread is polled by the script loops in run, so setting it ends the run after the
	 * current step; finThread is false while run is working and turns true only if run reaches its
	 * end without calling System.exit.
	 */
	boolean stopThread = false, finThread = false;
	private static final long serialVersionUID = -3461877736249400569L;
	MegaImporter megaImporter;
	/**
	 * Crawler for the script in progress; SimpleCrawler.factory replaces it for each script, and
	 * attendreFinTachesEtScriptFinal polls its tasks.
	 */
	SimpleCrawler crawl;

	/**
	 * When non-null, this is a crawler to resume: run uses it for the first script that starts,
	 * instead of building a new one, and then clears it.
	 */
	SimpleCrawler crawl_depart = null;

	/**
	 * Id of the script that a resumed run should start from; a script with a different id is
	 * skipped and this is reset to null, so the scripts after it run normally.
	 */
	Integer concurrent_depart = null;

	Concurrent scriptCourant = null;

	/**
	 * Per-script timing counters: tempsDepart is stamped and the other three are reset to zero
	 * each time a script starts.
	 */
	long tempsDepart = 0, tempsAttenteSynchronize = 0, tempsChargementsSiteCible = 0, tempsCommunicationVotreSite = 0;

	OrdonanceurScript(MegaImporter megaImporter) {
		this.megaImporter = megaImporter;
		try {
			// Gives the thread a default crawler with an empty start list before any script is
			// known; if construction throws, the error is logged and crawl stays null until run
			// replaces it.
			crawl = new SimpleCrawler(megaImporter, new LinkedList<String>(), 10000, 7, 100L, 1, 2, 300);
		}
		catch (Exception e) {
			e.printStackTrace();
			megaImporter.logSecondaire(e);
		}
	}

	/**
	 * Start time in milliseconds, used for the total duration shown in the closing console line.
	 */
	Long debutAnalyse = null;
	@Override
	public void run() {
		// Marks the run as in progress; it turns true again only at the very end of run, after the
		// mode and the closing steps.
		finThread = false;
		try {
			debutAnalyse = System.currentTimeMillis();
			// Header line with the current time, program name, cloud flag, version, the
			// modification date of run.jar in the application folder and the log folder; extra
			// warning lines are added in cloud mode and in debug mode.
			megaImporter.console(Tr.t("Début")+"    --   "+
					Fc.aujourdhui(megaImporter, "dd/MM/yyyy HH:mm:ss")+"    --  "+
					Identite.get().nomLogiciel+
					(GestionnaireCloud.gestionnaireCloud != null ? " CLOUD" : "")+
					" version "+MegaImporter.version+
					" ("+Tr.t("Dernière mise à jour")+":"+Fc.formaterDate(megaImporter, Fc.dateDerniereModification(Fc.dossierApplication()+"run.jar"), "dd/MM/yyyy HH:mm:ss")+")"+
					"   --   Copyright - "+Tr.t("Tous droits réservés")+"\n"+
					(GestionnaireCloud.gestionnaireCloud != null ?
							Tr.t("IMPORTANT : NE FERMEZ PAS CE PROGRAMME")+"\n" : "")+
					Tr.t("Dossier des logs")+" : "+Fc.dossierLogs(megaImporter)+"\n"+
					(megaImporter.debugMode ?
							Tr.t("Le mode Debug est actif sur cette instance.")+"\n" : "")
					);

			/*---paramètres des applis---*/

			if (megaImporter.fiddler4Proxy) {
				// When fiddler4Proxy is on, all HTTP traffic of this JVM goes through a local
				// proxy on port 8888; this is set before any request is made.
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", "8888");
			}

			// These database checks run before any mode is chosen; desactiverCache is undone by
			// retablirCache after the work, which an exception skips.
			megaImporter.bdd.testUtf8();
			megaImporter.bdd.getTypeConfig();
			megaImporter.bdd.desactiverCache();

			megaImporter.archiverVieuxHistoriquesAnalyses();

			// In developer mode, the assistant text is written to wizard_options.txt in the log
			// folder.
			if (Developpeur.developpeur != null) Fc.ecrire(Fc.dossierLogs(megaImporter)+"wizard_options.txt",Developpeur.developpeur.getTextAssistant(),megaImporter);


			// Only one mode runs, tested in this order: Groovy page test, extraction test when
			// testExtraction is non-empty, text matching only, then the full crawl.
			if (megaImporter.testerGroovy)
				testGroovy(megaImporter.pageTestGroovy);
			else if (megaImporter.testExtraction!=null && !megaImporter.testExtraction.equals(""))
				testExtraction();
			else if (megaImporter.PRICESTRACKER && megaImporter.seulementProximite) {
				// Text-matching-only mode: loads the scripts, then for each one replaces the
				// shared found-products list with that script's stored competitor products and
				// matches against it, with no crawl.
				megaImporter.bdd.getConcurrents(true, null);
				if (megaImporter.concurrents.size() <= 0)
					megaImporter.console(Tr.t("ATTENTION ! Aucun script n'a été reconnu."));

				Iterator<Concurrent> it = megaImporter.concurrents.iterator();
				while (it.hasNext()) {
					Concurrent conc = it.next();
					megaImporter.console("-------"+conc.url+"-------");

					// The lock is taken on the list currently in the field, and the field is then
					// pointed at the list read from the database.
					synchronized (megaImporter.produitsTrouves) {
						megaImporter.produitsTrouves = megaImporter.bdd.getProduitsConcurrents(conc.id_concurrents);
					}
					rapprochementsTextuels(conc.id_concurrents);
				}
			}
			else {

				megaImporter.console(Tr.t("Exécution des routines et crawling des sites"));

				// With forceTmpScript, the temporary script replaces the whole list, so only it
				// runs and no saved progress is loaded.
				if (megaImporter.forceTmpScript && megaImporter.scriptTemporaire != null) {
					synchronized (megaImporter.concurrents) {
						megaImporter.concurrents = new ArrayList<Concurrent>();
						megaImporter.concurrents.add(megaImporter.scriptTemporaire);}
				}
				else {
					// Loads every script, then each script's saved crawl progress by its idUnique;
					// stopThread cuts this loading short.
					megaImporter.bdd.getConcurrents(true, null);

					Iterator<Concurrent> itConcurrents;
					// The iterator is taken and advanced under the list's lock so that each step
					// does not interleave with another thread changing the list.
					synchronized (megaImporter.concurrents) {itConcurrents = megaImporter.concurrents.iterator();}
					while (itConcurrents.hasNext() && !stopThread) {
						Concurrent conc = null;
						synchronized (megaImporter.concurrents) {conc = itConcurrents.next();}

						megaImporter.chargerProgressions(conc.idUnique);
					}
				}

				//intégration des particularités des sites
				if (Developpeur.conf != null) {
					// Applies site-specific adjustments from the developer configuration to the
					// loaded scripts before they run.
					Developpeur.integrerParticularitesSites(megaImporter);
				}


				if (megaImporter.concurrents.size() <= 0)
					megaImporter.console(Tr.t("ATTENTION ! Aucun script n'a été reconnu."));

				//on boucle sur un clone liste concurrents
				@SuppressWarnings("unchecked")
				ArrayList<Concurrent> mesConcurrents = (ArrayList<Concurrent>) megaImporter.concurrents.clone();

				Iterator<Concurrent> it;
				synchronized (megaImporter.concurrents) {it = mesConcurrents.iterator();}
				while (it.hasNext() && !stopThread) {
					Concurrent conc = null;
					synchronized (megaImporter.concurrents) {conc = it.next();}

					// A non-null result is the refusal text from the licence check; known codes
					// are mapped to a translated reason and the script is skipped with continue.
					String autorisationCrawling = autorisationCrawling(conc);
					if (autorisationCrawling != null) {
						megaImporter.console(Tr.t("Le script")+" "+conc.name+" (ID# "+conc.id_concurrents+") "+Tr.t("n'a pas été pris en compte car il n'est pas autorisé à s'exécuter. Motif :"));
						if (autorisationCrawling.equals("REFUS_SANS_MOTIF")) megaImporter.console(Tr.t("Aucun motif communiqué"));
						else if (autorisationCrawling.equals("REFUS_DEFAUT_PAIEMENT")) megaImporter.console(Tr.t("Réglement insufisant"));
						else if (autorisationCrawling.equals("REFUS_NB_LICENCES")) megaImporter.console(Tr.t("Vous n'avez pas suffisamment de licences sur ce script pour pouvoir l'exécuter dans un nouveau contexte"));
						else if (autorisationCrawling.equals("REFUS_SEMBLE_ILLEGITIME")) megaImporter.console(Tr.t("Notre système d'analyse automatique a considéré que cet usage est illégitime. Il peut s'agir d'une erreur. Si c'est le cas,merci de prendre contact."));
						megaImporter.console(Tr.t("N'hésitez pas à contacter idIA Tech si vous avez des demandes sur cette autorisation ou en cas d'erreur."));
						continue;
					}

					// Published so other code can tell which script is running.
					scriptCourant = conc;
					//pile d'envoi des produits concurrents
					if (megaImporter.PRICESTRACKER) {
						// In price-tracking mode a product stack thread is started for each
						// script; it sends the competitor products found and is drained and
						// stopped after the crawl.
						megaImporter.pileProduitCourante = new TPileProduits(megaImporter, conc.id_concurrents);
						megaImporter.pileProduitCourante.start();
					}

					tempsDepart = System.currentTimeMillis();
					tempsAttenteSynchronize = 0;
					tempsChargementsSiteCible = 0;
					tempsCommunicationVotreSite = 0;
					// Resume check: the Integer is unboxed, so ids are compared by value. When a
					// resume id is set and differs, this script's crawl is skipped and the marker
					// cleared, so the next script runs.
					if (concurrent_depart != null && concurrent_depart != conc.id_concurrents)
						concurrent_depart = null;
					else {
						// Command stack thread for this script; the loop after the crawl drains
						// it, and its monitor is used to wait for the last send.
						megaImporter.pileCommandesCourante = new TPileCommande(megaImporter, conc.id_concurrents);
						megaImporter.pileCommandesCourante.start();
						if (crawl_depart == null) {
							// New crawler: every regex, mask number, delay, URL limit, task count
							// and cookie mode is copied from the script, and the per-page Groovy
							// code is preprocessed with type FORPAGE so its markers become
							// debugger calls.
							crawl = SimpleCrawler.factory(megaImporter, conc.url, conc.id_concurrents, conc);
							crawl.delayBetweenUrls = conc.delai;
							crawl.maxNumberUrls = conc.maxUrl;

							crawl.userAgent = conc.httpAgent;
							crawl.nbTaches = conc.nbTaches;
							crawl.modeSuiviCookie = conc.modeSuiviCookie;
							crawl.urlsAutoSavProgression = conc.urlsAutoSavProgression;

							crawl.regexTitre = conc.regexTitre;
							crawl.numMasqueTitre = conc.masqueTitre;
							crawl.regexPrix = conc.regexPrix;
							crawl.regexUrlBloquer = conc.regexUrlBloquer;
							crawl.numMasquePrix = conc.masquePrix;
							crawl.regexQuantite = conc.regexQuantite;
							crawl.numMasqueQuantite = conc.masqueQuantite;
							crawl.regexImage = conc.regexImage;
							crawl.numMasqueImage = conc.masqueImage;
							crawl.regexRef = conc.regexRef;
							crawl.numMasqueRef = conc.masqueRef;
							crawl.conc = conc;

							crawl.regexUrlBloquer = conc.regexUrlBloquer;

							crawl.scriptGroovy = pretraitementScriptGroovy(conc.scriptGroovy,"FORPAGE");
							crawl.userAgent = conc.httpAgent;

							// With a link script, or in price tracking, the link script runs first
							// with type INITIAL and its returned URLs decide the start queue;
							// maxDepth comes from the script's depth.
							if ( (conc.scriptLiens != null && !conc.scriptLiens.trim().equals("")) || megaImporter.PRICESTRACKER) {

								crawl.maxDepth = conc.profondeur;
								ArrayList<String> liensListe = crawl.scriptLiens(pretraitementScriptGroovy(conc.scriptLiens,"INITIAL") );

								if (megaImporter.PRICESTRACKER) {
									if (megaImporter.crawlTotalPricesTracker) {
										//crawl en profondeur des url listées dans sitemap.xml
										crawl.maxDepth = conc.profondeur;
										String urlSitemap1 = crawl.domaineSite[0]+"/sitemap.xml";
										String urlSitemap2 = conc.url.replaceFirst("/$","")+"/sitemap.xml";
										CrawlerUrl sitemap1 = new CrawlerUrl(crawl, urlSitemap1, 0);
										CrawlerUrl sitemap2 = new CrawlerUrl(crawl, urlSitemap2, 0);
										crawl.urlQueue.add(sitemap1);
										crawl.urlQueue.add(sitemap2);
										crawl.crawl();

									}
									else {
										//crawl en profondeur 0 des pages fournies par la base
										crawl.maxDepth = 0;
										// Partial price-tracking crawl: the database supplies the
										// page queue, and depth 0 means only those pages are
										// fetched, with no link following.
										crawl.urlQueue = megaImporter.bdd.getPageToCrawl(conc.id_concurrents,crawl);
										crawl.urlQueue.iterator();
										crawl.crawl();
									}
								}
								else if (conc.scriptGroovy != null && !conc.scriptGroovy.trim().equals("")) {
									//on crawle les urls issues du script
									if (liensListe != null && liensListe.size() != 0) {
										// Links returned by the link script are trimmed and queued
										// at depth 0; the crawl then follows links from them down
										// to maxDepth.
										Iterator<String> itl = liensListe.iterator();
										while (itl.hasNext()) {
											String lien = itl.next().trim();
											crawl.urlQueue.add(new CrawlerUrl(crawl, lien, 0));
										}
										crawl.crawl();
									}
									//cas ou le scriptLiens ne retourne aucun lien, le crawl se fait en standard à partir la racine
									else {
										//ajout des sitemap.xml à la file de crawl
										crawl.maxDepth = conc.profondeur;
										// When the link script returns no links: one sitemap.xml
										// for each entry of domaineSite plus one on the script
										// URL, then a normal crawl from those.
										for (int i=0;i<crawl.domaineSite.length;i++) {
											String urlSitemap1 = crawl.domaineSite[i]+"/sitemap.xml";
											CrawlerUrl sitemap1 = new CrawlerUrl(crawl, urlSitemap1, 0);
											crawl.urlQueue.add(sitemap1);
										}

										String urlSitemap2 = conc.url.replaceFirst("/$","")+"/sitemap.xml";
										CrawlerUrl sitemap2 = new CrawlerUrl(crawl, urlSitemap2, 0);
										crawl.urlQueue.add(sitemap2);
										//crawl de la racine : mode de fonctionnement classique
										crawl.crawl();
									}
								}
							} // pas de script de liens et PRICESTRACKER désactivé
							else if (conc.scriptGroovy != null && !conc.scriptGroovy.trim().equals("")) {
								// No link script and no price tracking, but a per-page script:
								// same sitemap start as above. With neither a link script nor a
								// page script, nothing is crawled, but the final script still runs
								// below.
								crawl.maxDepth = conc.profondeur;

								//ajout des sitemap.xml à la file de crawl
								for (int i=0;i<crawl.domaineSite.length;i++) {
									String urlSitemap1 = crawl.domaineSite[i]+"/sitemap.xml";
									CrawlerUrl sitemap1 = new CrawlerUrl(crawl, urlSitemap1, 0);
									crawl.urlQueue.add(sitemap1);
								}
								String urlSitemap2 = conc.url.replaceFirst("/$","")+"/sitemap.xml";
								CrawlerUrl sitemap2 = new CrawlerUrl(crawl, urlSitemap2, 0);
								crawl.urlQueue.add(sitemap2);
								crawl.crawl();
							}

							// Blocks until every crawler task is done, runs the final script and
							// clears saved progress; the asynchronous managers are awaited only
							// after this.
							attendreFinTachesEtScriptFinal(conc);

							//attente de la fin des travaux des gestionnaires asynchrones
							Iterator<Map.Entry<String, ArrayList<GestionnaireAsynchrone>>> itGest = crawl.gestionnairesAsynchrones.entrySet().iterator();
							// Each map entry holds a group of asynchronous managers, and the
							// groups are awaited one after another.
							while (itGest.hasNext()) {
								Map.Entry<String, ArrayList<GestionnaireAsynchrone>> entreeGest = itGest.next();
								GestionnaireAsynchrone.attendreFinGestionnaires(entreeGest.getValue(), null, null);
							}

							if (megaImporter.PRICESTRACKER)
								megaImporter.console(Tr.t("LE CRAWLING EST TERMINE"));

							//stat
							if (megaImporter.script!=null && megaImporter.script.crawl!=null
									&& megaImporter.script.crawl.visitedUrls.size() > 0 && megaImporter.script.crawl.visitedUrls.size() < 100
									&& (megaImporter.testExtraction==null || megaImporter.testExtraction.equals(""))) {
								// Printed when the main script's crawler visited between 1 and 99
								// URLs outside an extraction test; zero visits does not trigger
								// it.
								megaImporter.console("µE "+Tr.t("Possible diagnostic : le nombre d'url crawlées semble faible sur cette analyse. Êtes-vous sûr qu'il n'y a pas de souci au niveau du processus de crawling lié par exemple à un problème d'autorisation. - Nombre d'URL visitées : ")+megaImporter.script.crawl.visitedUrls.size());
							}

							if (megaImporter.script!=null && megaImporter.script.crawl!=null) megaImporter.script.crawl.etatMemoire(false);

							// Report of visited links, labelled with the script name when there is
							// one and "#id".
							megaImporter.console("\r\n\r\n-------------------------------------\r\n"+
									Tr.t("RAPPORT DES LIENS VISITES")+" :");
							if (crawl!=null && conc!=null)
								crawl.ecrireListeUrls((conc.name==null ? "" : conc.name+" ")+"#"+conc.id_concurrents);
							megaImporter.console("-------------------------------------\r\n\r\n");


						} else {
							// Resume path: the saved crawler is used as it stands, with no
							// reconfiguration, and then cleared so later scripts build their own.
							crawl = crawl_depart;
							crawl_depart = null;

							crawl.crawl();
							attendreFinTachesEtScriptFinal(conc);
						}

						// While commands remain, transmissions are unblocked and requested every
						// 200 ms, only for the BDD platform or for CMS when the link passes
						// BDD.isLienNormal; stopThread ends the wait. Each pass also adds one to
						// iSendTransmission on the main script's crawler.
						while (megaImporter.pileCommandesCourante!=null
								&& megaImporter.pileCommandesCourante.pile!=null
								&& megaImporter.pileCommandesCourante.pile.size() > 0 && !stopThread
								&& (megaImporter.typePlateformeAjSite.equals("BDD") || (megaImporter.typePlateformeAjSite.equals("CMS") && BDD.isLienNormal(megaImporter.lien)))) {

							//incrément du nombre de transmissions en cours
							megaImporter.pileCommandesCourante.bloquerTransmissions = false;
							megaImporter.script.crawl.iSendTransmission++;

							megaImporter.pileCommandesCourante.transmettre = true;
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
								megaImporter.logSecondaire(e);
							}
						}
						// la pile est vidée avant l'envoi : on attend la fin de la transmission en cours (synchronisée)
						if (megaImporter.pileCommandesCourante != null) synchronized (megaImporter.pileCommandesCourante) {}

						// The empty synchronized block just above returns only once no other
						// thread holds the command stack's monitor, so a send that is still
						// running finishes before the product stack is drained.
						if (megaImporter.PRICESTRACKER) {
							megaImporter.console(Tr.t("Envoi des données des produits concurrents restantes"));
							// Progress for the remaining products: a line is printed each time
							// more than 500 have left since the last line. Example: 2000 at start
							// and 1400 left gives 100*600/2000 = 30%.
							int totalProduitsRestant = megaImporter.pileProduitCourante.pile.size();
							int dernierProduitsRestants = totalProduitsRestant;
							DecimalFormat df = new DecimalFormat();
							df.setMaximumFractionDigits(1);

							// Transmission is requested every 200 ms until the pile is empty; only
							// then is the stack thread told to stop, and text matching follows
							// only after a full crawl, since it needs the complete product list.
							while (megaImporter.pileProduitCourante!=null && megaImporter.pileProduitCourante.pile.size() > 0) {
								megaImporter.pileProduitCourante.transmettre = true;
								if (dernierProduitsRestants-megaImporter.pileProduitCourante.pile.size() > 500) {
									megaImporter.console(df.format((float)(100*(totalProduitsRestant-megaImporter.pileProduitCourante.pile.size()))/totalProduitsRestant)
											+"%   --   "+Fc.aujourdhui("dd/MM/yyyy HH:mm:ss"));
									dernierProduitsRestants = megaImporter.pileProduitCourante.pile.size();
								}

								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
									megaImporter.logSecondaire(e);
								}
							}
							//arret décisionnel du thread de réception de produits
							if (megaImporter.pileProduitCourante!=null) megaImporter.pileProduitCourante.stop = true;

							//rapprochements uniquement après un crawl complet
							if (megaImporter.crawlTotalPricesTracker)
								rapprochementsTextuels(conc.id_concurrents);
						}
					}}
				// After all scripts, the history refresh and the price rules are requested in
				// numbered packs 1, 2, 3 and so on until the reply is null or "STOP"; the pack
				// that answered STOP is still logged.
				if (megaImporter.PRICESTRACKER) {
					//actualisation des résultats des historiques si besoin
					if (megaImporter.historique) {
						megaImporter.console(Tr.t("Actualisation de l'historique des prix"));
						int iPack = 1;
						String retourHist;
						boolean continuer = true;
						while (continuer) {
							retourHist = Fc.post(megaImporter, megaImporter.lien, new String[][]{{"historique","1"},{"pack",iPack+""}}, false, 0);
							if (retourHist == null || retourHist.trim().equals("STOP")) continuer = false;
							megaImporter.console(Tr.t("Lot")+" : "+iPack);
							iPack++;
						}
					}

					//exécution des règles de prix
					if (megaImporter.regles) {
						megaImporter.console(Tr.t("Execution des règles de prix"));
						int iPack = 1;
						String retourRegles;
						boolean continuer = true;
						// The rules endpoint comes from the link by swapping "/communication.php"
						// for "/executeRules.php", and the pack number is appended as "&pack=".
						String urlReglesPrix = megaImporter.lien.replace("/communication.php", "/executeRules.php");
						while (continuer) {
							retourRegles = Fc.url(megaImporter, urlReglesPrix+"&pack="+iPack, 0);
							if (retourRegles == null || retourRegles.trim().equals("STOP")) continuer = false;
							megaImporter.console(Tr.t("Lot")+" : "+iPack);
							iPack++;
						}
					}

					// Tells the site that the run is over.
					Fc.post(megaImporter, megaImporter.lien, new String[][]{{"fin","1"}}, false, 0);
				}
			}

			// Restores what desactiverCache turned off at the start.
			if (megaImporter.bdd != null) megaImporter.bdd.retablirCache();

			Fc.sonSysteme(megaImporter);

			//exécution du JScript de fin
			if (megaImporter.script!=null && megaImporter.script.crawl!=null && megaImporter.script.crawl.actionScriptEnd!=null)
				megaImporter.script.crawl.actionScriptEnd.call();

			megaImporter.console("\n\n"+Tr.t("FIN de l'analyse. Vous pouvez quitter la fenêtre")+(debutAnalyse != null ? "         --       "+Tr.t("Durée totale de l'analyse")+": "+Fc.texteDuree(System.currentTimeMillis() - debutAnalyse) : "")+"      --   "+Fc.aujourdhui(megaImporter, "dd/MM/yyyy HH:mm:ss"));
			megaImporter.console("\n\n"+Tr.t("Un problème? N'oubliez pas de nous envoyer le rapport de crawling dans Rapport > Envoyer le rapport à idIA Tech."));

			if (GestionnaireCloud.gestionnaireCloud != null) GestionnaireCloud.gestionnaireCloud.renseignerFinCrawling(megaImporter);
			if (megaImporter.envoiRapportALaFin)
				megaImporter.envoiRapportCrawling(false);
			// Cloud instances always close themselves at the end; other instances close only when
			// closeAtTheEnd is set.
			if (megaImporter.closeAtTheEnd || GestionnaireCloud.gestionnaireCloud != null)
				MegaImporter.fermer(megaImporter, "INSTANCE_AUTOFERMETURE");

			if (megaImporter.threadMI != null && megaImporter.threadMI.surveillantCloud != null) megaImporter.threadMI.surveillantCloud.stop = true;

			if (megaImporter.frame != null && megaImporter.frame.isDisplayable()) {
				megaImporter.frame.setVisible(true); //ramène au premier plan
				megaImporter.frame.toFront();
				megaImporter.frame.requestFocus();
			}

			// ****fermeture des fichiers ouverts****
			if (megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null) {
				// Closes every workbook held in the crawler's Excel cache, .xls and .xlsx types
				// separately, then empties the cache; a failing close is printed and the other
				// workbooks are still closed.
				SimpleCrawler crawl = megaImporter.script.crawl;
				if (SimpleCrawler.cacheExcel != null) {
					crawl = megaImporter.script.crawl;
					for (Map.Entry<String, Object> e : crawl.cacheExcel.entrySet()) {
						Object workbook = e.getValue();
						if (workbook == null) continue;
						try {
							if (workbook instanceof HSSFWorkbook) ((HSSFWorkbook) workbook).close();
							else if (workbook instanceof XSSFWorkbook) ((XSSFWorkbook) workbook).close();
						}
						catch (IOException erreurFermeture) {
							erreurFermeture.printStackTrace();
						}
					}
					crawl = megaImporter.script.crawl;
					crawl.cacheExcel.clear();
				}
			}
			// *********************************************

			if (megaImporter.envoiEmailFin!=null && GestionnaireCloud.gestionnaireCloud != null)
				megaImporter.envoiEmailFin(megaImporter.envoiEmailFin);
		}catch(Exception e) { megaImporter.erreur(e);}
		catch(Throwable e) {megaImporter.erreur(e);}

		// ***** Fin de l'application *****
		if (megaImporter.veilleALaFin && GestionnaireCloud.gestionnaireCloud == null) Fc.veille();
		else if (megaImporter.afficherConsole || Developpeur.developpeur != null);
		else {
			// The JVM exits unless sleep mode was asked outside the cloud, or the console is
			// shown, or developer mode is on (the empty statement above keeps the process alive).
			if (GestionnaireCloud.gestionnaireCloud != null) GestionnaireCloud.gestionnaireCloud.log("Fermeture de Aspirix demandé 222");
			System.exit(0);
		}
		// Exception and Throwable from the body are both passed to megaImporter.erreur, so this
		// point is reached after a failure too, unless System.exit ran.
		finThread = true;
	}

	/**
	 * Set by testExtraction to mark that the run is an extraction test.
	 */
	boolean isTestExration = false;

	/**
	 * Attend que les tâches du crawl soient finies, puis applique le script final et supprime la
	 * mémoire de crawling, pour un crawl neuf comme pour une reprise.
	 */
	void attendreFinTachesEtScriptFinal(Concurrent conc) throws InterruptedException {
		// Polls every 3 s, so it always waits at least once; it is done when no task is both alive
		// and unfinished, or at once when the crawler has no task list.
		boolean fini = false;
		do {
			Thread.sleep(3000); // attente de la fin des tâches
			boolean isUneVivante = false;
			recherche: if (crawl.mesTaches != null) {
				Iterator<CrawlerTache> itTaches = crawl.mesTaches.iterator();
				CrawlerTache maTache;
				while (itTaches.hasNext()) {
					maTache = itTaches.next();
					//si l'une est vivante c'est que toutes ne sont pas fini
					if (maTache.isAlive() && !maTache.isFini) {isUneVivante = true; break recherche;}
				}
			}
			if (!isUneVivante) fini = true;
		} while (!fini);

		//app du script final si défini
		if (conc.scriptFinal != null && !conc.scriptFinal.trim().equals("")) {
			// The final script is preprocessed with type FINAL, so its breakpoint ids start with
			// "FINAL_".
			crawl.scriptFinal(pretraitementScriptGroovy(conc.scriptFinal,"FINAL"));
		}
		// Progress is deleted only if the main script was not stopped, so a stopped run keeps its
		// progress for a resume.
		if (megaImporter.script!=null && !megaImporter.script.stopThread)
			megaImporter.supprimerProgession(); //suppression de la mémoire de crawling
	}

	public void testExtraction() {
		isTestExration = true;
		String[] split = megaImporter.testExtraction.split("__________");

		int idConcurrent;
		boolean executionCode = false;

		// ID concurrent négatif = mode exécution de code
		idConcurrent = Integer.parseInt(split[0]);
		// A negative id selects code execution mode and its absolute value is the script id; a
		// command stack is started only in that mode.
		if (idConcurrent < 0 ) executionCode = true;
		idConcurrent = Math.abs(idConcurrent);

		if (split.length > 1 && split[1].indexOf("http://") < 0 && split[1].indexOf("https://") < 0)
			split[1] = "http://"+split[1];


		if (megaImporter.forceTmpScript && megaImporter.scriptTemporaire != null) {
			synchronized (megaImporter.concurrents) {
				megaImporter.concurrents = new ArrayList<Concurrent>();
				megaImporter.concurrents.add(megaImporter.scriptTemporaire);
			}
		}
		else megaImporter.bdd.getConcurrents(false, null);


		Iterator<Concurrent> it;
		synchronized (megaImporter.concurrents) {
			it = megaImporter.concurrents.iterator();
		}
		while (it.hasNext()) {
			Concurrent conc = null;
			synchronized (megaImporter.concurrents) {
				conc = it.next();
			}

			// Only the script whose id matches runs; every other script is skipped.
			if (conc.id_concurrents != idConcurrent) continue;

			if (megaImporter.PRICESTRACKER && megaImporter.ajoutProduitsTest) {
				megaImporter.pileProduitCourante = new TPileProduits(megaImporter, conc.id_concurrents);
				megaImporter.pileProduitCourante.start();
			}
			if (executionCode) {
				megaImporter.pileCommandesCourante = new TPileCommande(megaImporter, conc.id_concurrents);
				megaImporter.pileCommandesCourante.start();
			}

			try {
				// Without a URL part, the crawler starts from an empty string.
				crawl = SimpleCrawler.factory(megaImporter, split.length > 1 ? split[1] : "", null, conc);
				crawl.delayBetweenUrls = conc.delai;
				crawl.maxNumberUrls = conc.maxUrl;
				crawl.userAgent = conc.httpAgent;
				crawl.conc = conc;

				crawl.executionCode = executionCode;

				crawl.scriptGroovy = pretraitementScriptGroovy(conc.scriptGroovy,"FORPAGE");
				// Depth 0: only the test page is fetched and no links are followed.
				crawl.maxDepth = 0;

				crawl.regexUrlBloquer = conc.regexUrlBloquer;
				crawl.nbTaches = conc.nbTaches;
				crawl.modeSuiviCookie = conc.modeSuiviCookie;
				crawl.urlsAutoSavProgression = conc.urlsAutoSavProgression;
				crawl.regexTitre = conc.regexTitre;
				crawl.numMasqueTitre = conc.masqueTitre;
				crawl.regexPrix = conc.regexPrix;
				crawl.numMasquePrix = conc.masquePrix;
				crawl.regexQuantite = conc.regexQuantite;
				crawl.numMasqueQuantite = conc.masqueQuantite;
				crawl.regexImage = conc.regexImage;
				crawl.numMasqueImage = conc.masqueImage;
				crawl.regexRef = conc.regexRef;
				crawl.numMasqueRef = conc.masqueRef;

				scriptCourant = conc;

				ArrayList<String> liensListe = crawl.scriptLiens(pretraitementScriptGroovy(conc.scriptLiens,"INITIAL") );

				// When the link script returns links, the queue is cleared and only the first link
				// is queued, so a test from the script covers at most one page.
				if (liensListe != null && liensListe.size() > 0) {
					crawl.urlQueue.clear();
					Iterator<String> itl = liensListe.iterator();

					if (itl.hasNext()) {
						String lien = itl.next().trim();
						crawl.urlQueue.add(new CrawlerUrl(crawl,lien,0));
					}
				}

				//vérifie si le lien de test est bloqué par un motif regex utilisateur
				Pattern pUrlBloquer = new Pattern(crawl.regexUrlBloquer,Pattern.IGNORE_CASE | Pattern.MULTILINE | Pattern.DOTALL);

				// The test URL is checked against the user's block regex only to warn; the crawl
				// still runs.
				Matcher m = pUrlBloquer.matcher(split.length > 1 ? split[1] : "");

				if (split.length > 1 && m.find()) {
					megaImporter.console(Tr.t("Attention ! Notez que le lien de test actuel sera exclu du crawling car il est vérifié par l'expression régulière du filtrage des URLs que vous avez indiquée."));
				}

				// One task only, which overrides the script's nbTaches set above.
				crawl.nbTaches = 1;
				crawl.crawl();

				boolean fini = false;
				do {
					// Same 3-second polling as attendreFinTachesEtScriptFinal, but no final script
					// runs and progress is not deleted; an error for one script is reported and
					// the loop goes on to the next match.
					Thread.sleep(3000);
					boolean isUneVivante = false;
					//recherche de tâches n'étant pas fini
					Iterator<CrawlerTache> it1 = crawl.mesTaches.iterator();
					while (it1.hasNext()) {
						CrawlerTache maTache = it1.next();
						if (maTache.isAlive() && !maTache.isFini) {isUneVivante = true; break;}
					}
					if (!isUneVivante) fini = true;
				} while (!fini);
			}catch(Exception e) {megaImporter.erreur(e);}
			catch(Throwable e) {megaImporter.erreur(e);}
		}
	}

	public void testGroovy(String pageTest) {
		try {
			// Loads the page script from "script Groovy.java" in the user's desktop folder and
			// runs it on one page at depth 0; the script is not preprocessed, so its '¤' markers
			// stay as they are.
			crawl = SimpleCrawler.factory(megaImporter,pageTest, null, null);
			crawl.delayBetweenUrls = 100;
			crawl.maxNumberUrls = 1000;
			crawl.scriptGroovy = Fc.lire(Fc.bureau(megaImporter)+"script Groovy.java", megaImporter);
			crawl.maxDepth = 0;
			crawl.crawl();
		}catch(Exception e) {megaImporter.erreur(e);}
		catch(Throwable e) {megaImporter.erreur(e);}
	}

	/**
	 * Sends a raw PHP command for script id 1 to the site, then logs the reply and returns it.
	 */
	public String testPHP(String php) {
		int id_concurrents = 1;
		ArrayList<String[]> tab = new ArrayList<String[]>();
		tab.add(new String[]{"commande1",php});
		tab.add(new String[]{"id_concurrents",id_concurrents+""});
		tab.add(new String[]{"setCommandes","1"});

		String retour = Fc.post(megaImporter, megaImporter.lien, tab.toArray(new String[tab.size()][2]), false, 0);
		megaImporter.console(retour);
		return retour;
	}

	public void testProduit() {
		ArrayList<String[]> tab = new ArrayList<String[]>();
		// Sends a fixed add_product command to the site and logs the reply.
		tab.add(new String[]{"commande1","echo add_product('Pièce mouton pour licol',9.9499998,671,'6831',NULL,NULL,'<p><B>information des produits:</B> <BR> - longueur 30 cm<BR> - protection d\\'empreintes et de blessures<BR> - rembourrage supplementaire pour la nuque<BR> - tanné médicalement<BR> - lavable en machine à 30 degrés<BR> - convient au sèche-linge - séchage à l\\'air froid<BR> </p>',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,6);"});
		tab.add(new String[]{"setCommandes","1"});
		String retour = Fc.post(megaImporter, megaImporter.lien, tab.toArray(new String[tab.size()][2]), false, 0);
		megaImporter.console(retour);
	}

	public static String pretraitementScriptGroovy(String codeGroovy,String type) {
		// Null is returned as is; other input is rewritten in three passes: STRONG_CODE lines are
		// unlocked, '¤' markers are turned into debugger calls from the last to the first, then
		// the UD5AZ helper is prefixed.
		if (codeGroovy==null) return codeGroovy;

		String codeGroovyRetour0 = new String(codeGroovy);

		//déverrouillage des blocs STRONG_CODE
		Pattern p;
		Matcher m;
		// Each "//STRONG_CODE <text>" line is replaced by Fc.unlockerText of the trimmed text; the
		// replace is literal and covers every copy of that line.
		p = new Pattern("//STRONG_CODE (.*)$",Pattern.MULTILINE);
		m = p.matcher(codeGroovy);

		while (m.find()) {
			String aDebloquer = m.group(1);
			String codeDebloquer = Fc.unlockerText(aDebloquer.trim());
			codeGroovyRetour0 = codeGroovyRetour0.replace("//STRONG_CODE "+aDebloquer, codeDebloquer);
		}
		// Breakpoint ids start at the count of all '¤' minus the "¤stepByStep(" ones and drop by
		// one for each marker handled from the end; step-by-step markers still take a number, so
		// with three plain markers the ids run 3, 2, 1 from the last, while with one step-by-step
		// among them the first gets 0.
		int nbBreakpoints = CharMatcher.is('¤').countIn(codeGroovyRetour0);

		//recherche les points d'arrêt pas à pas
		int nbBreakpointsPasAPas = codeGroovyRetour0.split("¤stepByStep\\(").length-1;
		int numeroDebugPointArret = nbBreakpoints - nbBreakpointsPasAPas;

		int i = 0;
		int longueurEtude;

		String codeGroovyRetour = new String(codeGroovyRetour0);

		//on part de la fin pour ne pas perturber les index
		for (i = codeGroovyRetour0.length()+1;i>=1 && (i = codeGroovyRetour0.lastIndexOf("¤",i-1)) != -1;i--) {
			// Window of up to 17 characters from the marker, enough for the longest keyword
			// "¤cleanSelectAll(" at 16 characters.
			String chaineEtudiee = codeGroovyRetour0.substring(i, Math.min(i+17, codeGroovyRetour0.length()));

			int nbBreakpointsDansChaine = CharMatcher.is('¤').countIn(chaineEtudiee);

			// If another marker falls in the window, the window is cut just before the last one
			// until only this marker remains, so a following marker's keyword is not matched here.
			// Example: "¤(a)¤select(b)" is cut to "¤(a)".
			if (nbBreakpointsDansChaine >= 2) {
				longueurEtude = 17;
				do {
					longueurEtude = chaineEtudiee.lastIndexOf("¤");
					chaineEtudiee = codeGroovyRetour0.substring(i , Math.min(i+longueurEtude, codeGroovyRetour0.length()));
					nbBreakpointsDansChaine = CharMatcher.is('¤').countIn(chaineEtudiee);
				} while (nbBreakpointsDansChaine >= 2);
			}

			//ajout des points d'arrêt
			String codeAvantPointArret = codeGroovyRetour0.substring(0, Math.min(i, codeGroovyRetour0.length()));
			// The variable list comes from the original code before the marker, so only "def"
			// declarations above the breakpoint appear.
			String codeListeeVariablesLocales = getListeVariablesLocales(codeAvantPointArret);

			boolean pointArretDeLigne = false;
			// Longer keywords are tested first; each case replaces "¤keyword(" by "
			// debuggable_keyword('TYPE_id', [vars]," so the original arguments follow the two new
			// ones. Example: "¤select(x)" with type FORPAGE and id 2 becomes "
			// debuggable_select('FORPAGE_2', [ ... ] ,x)"; "¤(" becomes
			// debuggable_breakpoint_variables the same way.
			if (chaineEtudiee.contains("¤cleanSelectAll(")) codeGroovyRetour = codeGroovyRetour.substring(0, i) + " debuggable_cleanSelectAll('"+type+"_"+numeroDebugPointArret+"',"+codeListeeVariablesLocales+","+codeGroovyRetour.substring(i+16, codeGroovyRetour.length());
			else if (chaineEtudiee.contains("¤cleanRegexAll(")) codeGroovyRetour = codeGroovyRetour.substring(0, i) + " debuggable_cleanRegexAll('"+type+"_"+numeroDebugPointArret+"',"+codeListeeVariablesLocales+","+codeGroovyRetour.substring(i+15, codeGroovyRetour.length());
			else if (chaineEtudiee.contains("¤cleanSelect(")) codeGroovyRetour = codeGroovyRetour.substring(0, i) + " debuggable_cleanSelect('"+type+"_"+numeroDebugPointArret+"',"+codeListeeVariablesLocales+","+codeGroovyRetour.substring(i+13, codeGroovyRetour.length());
			else if (chaineEtudiee.contains("¤cleanRegex(")) codeGroovyRetour = codeGroovyRetour.substring(0, i) + " debuggable_cleanRegex('"+type+"_"+numeroDebugPointArret+"',"+codeListeeVariablesLocales+","+codeGroovyRetour.substring(i+12, codeGroovyRetour.length());
			else if (chaineEtudiee.contains("¤selectAll(")) codeGroovyRetour = codeGroovyRetour.substring(0, i) + " debuggable_selectAll('"+type+"_"+numeroDebugPointArret+"',"+codeListeeVariablesLocales+","+codeGroovyRetour.substring(i+11, codeGroovyRetour.length());
			else if (chaineEtudiee.contains("¤regexAll(")) codeGroovyRetour = codeGroovyRetour.substring(0, i) + " debuggable_regexAll('"+type+"_"+numeroDebugPointArret+"',"+codeListeeVariablesLocales+","+codeGroovyRetour.substring(i+10, codeGroovyRetour.length());
			else if (chaineEtudiee.contains("¤select(")) codeGroovyRetour = codeGroovyRetour.substring(0, i) + " debuggable_select('"+type+"_"+numeroDebugPointArret+"',"+codeListeeVariablesLocales+","+codeGroovyRetour.substring(i+8, codeGroovyRetour.length());
			else if (chaineEtudiee.contains("¤regex(")) codeGroovyRetour = codeGroovyRetour.substring(0, i) + " debuggable_regex('"+type+"_"+numeroDebugPointArret+"',"+codeListeeVariablesLocales+","+codeGroovyRetour.substring(i+7, codeGroovyRetour.length());
			else if (chaineEtudiee.contains("¤(")) codeGroovyRetour = codeGroovyRetour.substring(0, i) + " debuggable_breakpoint_variables('"+type+"_"+numeroDebugPointArret+"',"+codeListeeVariablesLocales+","+codeGroovyRetour.substring(i+2, codeGroovyRetour.length());
			else {
				// A marker with no known keyword becomes a stand-alone statement
				// "debuggable_breakpoint('TYPE_id', [vars]); " and only the '¤' itself is dropped.
				codeGroovyRetour = codeGroovyRetour.substring(0, i) + " debuggable_breakpoint('"+type+"_"+numeroDebugPointArret+"',"+codeListeeVariablesLocales+"); "+codeGroovyRetour.substring(i+1, codeGroovyRetour.length());
			}

			// pointArretDeLigne stays false here, so every marker lowers the id.
			if (!pointArretDeLigne) numeroDebugPointArret--;
		}
		//par défaut on ajoute cette fonction permettant d'éviter un plantage quand une variable n'existe pas au niveau du débogueur il y a une erreur de compilation - ajoutée après car sinon l'index peut ne pas être bon par rapport à la longueur du code initial
		codeGroovyRetour = "UD5AZ={varNameExpr->    try {        return varNameExpr()    } catch (exc) {        return \"NOT_DEFINED_FOR_DEBUGGER\"    } }; "+codeGroovyRetour;
		// The prefix is added last so that the loop's indexes matched the unprefixed code. UD5AZ
		// takes a closure and returns its value, or the text NOT_DEFINED_FOR_DEBUGGER when calling
		// it throws, as for a variable not in scope.
		return codeGroovyRetour;
	}

	/**
	 * Lists every "def name" followed by a character that is neither an identifier character nor
	 * "(", so method definitions such as "def f(" are left out. Example: "def total = 0" gives ` [
	 * "total":UD5AZ({total}),  ] `; a name declared twice is listed twice, and no declaration
	 * gives " [  ] ".
	 */
	static String getListeVariablesLocales(String codeAvantPointArret) {
		String txtListe = " [ ";
		String variableLocale;

		Pattern p = new Pattern("def ([a-zA-Z_0-9]+)[^a-zA-Z_0-9(]",Pattern.MULTILINE);

		Matcher m = p.matcher(codeAvantPointArret);

		while (m.find()) {
			variableLocale = m.group(1);
			/*Si la variable existe, elle est affichée sinon, ne crasse pas mais affichera NOT_DEFINED_FOR_DEBUGGER au niveau du débogueur*/
			txtListe += "\""+variableLocale+"\":UD5AZ({"+variableLocale+"}), ";
		}
		txtListe+=" ] ";
		return txtListe;
	}

	/*Retourne une liste de variables définie sur le script Groovy UD5AZ*/
	static String getListeVariablesEnvironnantes(String codeAvantPointArret, int maxVariables,int numeroLigne, String type, HashMap<Integer,HashMap<Integer,String>> lignes2nomsDeVariables) {
		// Builds a Groovy map literal keyed by position, not by name, from the variables found in
		// at most the last 50 lines before the point, and records the kept names for numeroLigne
		// in lignes2nomsDeVariables so later calls can drop repeats.
		String variableLocale;

		final int DISTANCE_MAX_EN_NOMBRE_LIGNES = 50;

		int start = codeAvantPointArret.length();
		int nbLignes = 0;
		do {
			// Steps back one newline per pass and stops at the start of the text or after 50
			// newlines; a not-found -1 becomes 0, so the whole text is scanned.
			start = codeAvantPointArret.lastIndexOf("\n",Math.max(0,start-1));
			nbLignes++;
		} while ( start > 0 && nbLignes < DISTANCE_MAX_EN_NOMBRE_LIGNES );
		if (start < 0) start = 0;

		// Index 0 of the returned array holds the variables; the other entries are not used here.
		LinkedHashSet<String>[] variablesEtFonctions =
				BalayeurDeVariables.ramasserVariables(codeAvantPointArret.substring(start, codeAvantPointArret.length()));

		//sélection des variables dans le tableau retourné
		LinkedHashSet<String> variables = variablesEtFonctions[0];

		String txtListe = "[";

		int nbAIgnorer = 0;
		// Example: 12 variables with maxVariables 8 gives 4 to ignore; only names already recorded
		// for an earlier line can be dropped, so fewer are dropped when too few repeat and the
		// output can exceed maxVariables.
		if (variables.size() > maxVariables) nbAIgnorer = variables.size() - maxVariables;

		//noms des variables de la ligne courante, par index
		HashMap<Integer,String> nomsDeVariables = new HashMap<Integer,String>();

		int index = 0;
		parcours: for (Iterator<String> it = variables.iterator();it.hasNext();) {
			variableLocale = it.next();

			//les variables longues ou en surnombre déjà présentes sur une ligne précédente ne sont pas ajoutées
			if (variableLocale.length() > 50 || nbAIgnorer > 0) {
				// Names longer than 50 characters are checked the same way even when no excess
				// remains, and are dropped only if already seen on an earlier line.
				boolean dejaRencontree = false;
				for (Iterator<Map.Entry<Integer, HashMap<Integer,String>>> itVarLignes =
						lignes2nomsDeVariables.entrySet().iterator();itVarLignes.hasNext();) {
					Map.Entry<Integer, HashMap<Integer,String>> entree = itVarLignes.next();

					HashMap<Integer,String> variablesLignesPrecedentes = entree.getValue();
					for (Iterator<Map.Entry<Integer, String>> itVariablesEtIndex =
							variablesLignesPrecedentes.entrySet().iterator();itVariablesEtIndex.hasNext();) {
						Map.Entry<Integer, String> entreeVariable = itVariablesEtIndex.next();
						if (entreeVariable.getValue().equals(variableLocale)) dejaRencontree = true;
					}
				}
				//la variable déjà rencontrée est ignorée, le nombre à ignorer est décrémenté et on continue.
				if (dejaRencontree) {nbAIgnorer--;continue parcours;}
			}
			// Example: two kept names a and b give "[0:UD5AZ({a}),1:UD5AZ({b}),]"; the index
			// counts kept names only.
			txtListe += index+":UD5AZ({"+variableLocale+"}),";

			nomsDeVariables.put(index,variableLocale);
			index++;
		}
		// Replaces any earlier entry for the same line number.
		lignes2nomsDeVariables.put(numeroLigne, nomsDeVariables);
		txtListe+="]";
		return txtListe;
	}

	/**
	 * Sends a command that echoes an accented character, so the logged reply shows whether it came
	 * back intact.
	 */
	private void testEncodage() {
		ArrayList<String[]> tab = new ArrayList<String[]>();
		tab.add(new String[]{"commande1","echo ('é');"});
		tab.add(new String[]{"setCommandes","1"});
		String retour = Fc.post(megaImporter, megaImporter.lien, tab.toArray(new String[tab.size()][2]), false, 0);
		megaImporter.console(retour);
	}

	private void testLimitations() {
		// Probes the site's limit on field count by posting with ever more dummy fields until the
		// reply is not "1". Steps are 2 up to 40, then 10, 100 from 200 and 1000 from 2000, up to
		// 10000; at each pass i equals the number of dummy fields sent, so a failure at i = 60
		// reports 60.
		int increment = 2;
		ArrayList<String[]> tab = new ArrayList<String[]>();
		tab.add(new String[]{"commande1","echo ('1');"});
		tab.add(new String[]{"setCommandes","1"});

		int i;
		String retour;
		for (i = 0;i<10000;i+=increment) {
			retour = Fc.post(megaImporter, megaImporter.lien, tab.toArray(new String[tab.size()][2]), false, 0);
			if (!"1".equals(retour)) break;

			if (i>= 40) increment=10;
			if (i>=200) increment=100;
			if (i>=2000) increment=1000;

			//add fake
			for (int j = 0;j<increment;j++)
				tab.add(new String[]{"fake"+i+"_"+j,"1"});
		}

		if (i >=10000) megaImporter.console("Pas de limitation en nombre de champs");
		else megaImporter.console("Limitation en nombre de champs = "+i);

		//-----------------test de limitation en cractères------------
		tab = new ArrayList<String[]>();
		// Second probe, on payload size: one dummy field is replaced on each pass by i NUL
		// characters, growing by 1000, then 10000 from 10000, 100000 from 200000 and 1000000 from
		// 2000000, up to 5000000.
		tab.add(new String[]{"commande1","echo ('1');"});
		tab.add(new String[]{"setCommandes","1"});
		tab.add(new String[]{"fake",""});

		int nbCar = 0;
		for (i = 0,increment=1000;i<5000000;i+=increment) {
			// Index 2 is always the dummy field, since the two command fields stay at positions 0
			// and 1.
			tab.remove(2);
			tab.add(new String[]{"fake",new String(new char[i])});
			// Once i reaches 300000, this line is logged on every pass.
			if (i >=  300000) megaImporter.console("Pas de limitation en dessous de "+Fc.octets(new String(new char[i])));

			retour = Fc.post(megaImporter, megaImporter.lien, tab.toArray(new String[tab.size()][2]), false, 0);
			if (!"1".equals(retour)) break;

			if (i >= 10000) increment = 10000;
			if (i >= 200000) increment = 100000;
			if (i >= 2000000) increment = 1000000;
		}

		if (i >=5000000) megaImporter.console("Pas de limitation en Mo");
		// The size at which the reply stopped being "1" is logged through Fc.octets; it is logged
		// even after the no-limit line.
		megaImporter.console("Limitation en Mo = "+Fc.octets(new String(new char[i])));
	}

	String autorisationCrawling(Concurrent conc) {
		// Returns null, which allows the run, for a null script, a cloud instance, an empty reply,
		// or when none of the three preprocessed scripts has a "//MATRICULE" tag of 2 to 9 letters
		// or digits at a line end. Only a reply containing "REFUS" refuses, and that reply is
		// returned as the reason.
		if (conc == null) return null;
		if (GestionnaireCloud.gestionnaireCloud != null) return null; //import dans le cloud

		String concatScripts =
				(conc.scriptLiens == null ? "" : pretraitementScriptGroovy(conc.scriptLiens,"INITIAL"))+"\n"+
						(conc.scriptGroovy == null ? "" : pretraitementScriptGroovy(conc.scriptGroovy,"FORPAGE"))+"\n"+
						(conc.scriptFinal == null ? "" : pretraitementScriptGroovy(conc.scriptFinal,"FINAL"))+"\n";

		String matricule = Fc.trouverTxtReturnNull("//MATRICULE\\s+([a-zA-Z0-9]{2,9})\\s*(\n|$)", concatScripts, 1);

		if (matricule == null || matricule.equals("")) return null;

		String hoteSiteExecuteurScript = Fc.getHoteSansSousDomaine(megaImporter.lien);
		String hoteUrlScript = Fc.getHoteSansSousDomaine(conc.url);
		String adresseMac = Fc.getAdresseMac();

		// The context is the script's host without subdomain or, when that is empty, the executing
		// site's host plus "#id".
		String contexte = Fc.getHoteSansSousDomaine(conc.url);
		if (contexte.equals("")) contexte = hoteSiteExecuteurScript+" #"+conc.id_concurrents;

		String clefLicence = Fc.getClefLicence(megaImporter);
		// The identifier sent to the licence service joins the MAC address, both hosts, the
		// licence key and the context; every query value is URL-encoded.
		String identifiantMachine = "MAC: "+adresseMac+" - Script host: "+hoteUrlScript+" - Importer host: "+hoteSiteExecuteurScript+" - Licence key: "+clefLicence+" - Context : "+contexte;


		String autorisation = Fc.url(megaImporter, "https://www.licences-serveur.example/autorisation_crawling.php?nomScript="+Fc.urlEncode(conc.name==null ? "" : conc.name)+"&matricule="+Fc.urlEncode(matricule)+"&identifiantMachine="+Fc.urlEncode(identifiantMachine)+"&clefLicence="+Fc.urlEncode(clefLicence), 0);
		if (autorisation == null || autorisation.equals("")) return null;

		if (autorisation.contains("REFUS"))
			return autorisation; //autorisation contiendra le motif d'interdiction
		else return null;
	}

	/**
	 * Skipped entirely when pasRapprochementsTextes is set. For each of our products, re-scores
	 * the shared produitsTrouves list, keeps its first 15 entries as a Proximite record and queues
	 * it on a per-script proximity stack thread, then drains that stack and clears the list.
	 */
	public void rapprochementsTextuels(int idConcurrent) {
		if (!megaImporter.pasRapprochementsTextes) {

			//réceptionner les produits sur lesquels on veut comparer
			//puis calcul proximité
			megaImporter.console("\n\n"+Tr.t("Recherche des rapprochements textuels")+"     --   "+Fc.aujourdhui("dd/MM/yyyy HH:mm:ss"));

			DamerauLevenshteinAlgorithm prox = new DamerauLevenshteinAlgorithm(3, 4, 2, 4);

			// Loads the dictionary before scoring, since trierParProximite checks each word with
			// Fc.isDico.
			Dictionnaire.dico(megaImporter); //préchargement

			boolean isModeTest = megaImporter.bdd.isModeTest();
			// In test mode, up to ten of our products with the best top score are kept, keyed by
			// product id.
			HashMap<BigInteger,Double> produitsLesPlusProches = new HashMap<BigInteger,Double>();
			Double proxLaMoinsProcheDesMeilleurs = 0.;

			//récupération de tous nos produits
			ArrayList<MonProduit> mesProduits = megaImporter.bdd.getMesProduits(megaImporter.justTest);

			int nbProduit = 0, total = mesProduits.size();
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(1);

			megaImporter.pileProximiteCourante = new TPileProximite(megaImporter, idConcurrent);
			megaImporter.pileProximiteCourante.start();

			//parcours de TOUS les produits au cas par cas (1 par 1)
			for (Iterator<MonProduit> itMesProduits = mesProduits.iterator();itMesProduits.hasNext();) {
				// Each pass re-scores the whole shared list against this product and sorts it in
				// place, and the field gets back the same list object.
				MonProduit monProduit = itMesProduits.next();

				//Collections.sort considère la liste fournie !
				megaImporter.produitsTrouves = trierParProximite(monProduit, megaImporter.produitsTrouves, prox);

				Proximite proximitePile = new Proximite();
				proximitePile.idProduit = monProduit.id;

				synchronized(megaImporter.produitsTrouves) {
					//parcours des 15 premiers produits triés par proximité
					Iterator<Produit> it = megaImporter.produitsTrouves.iterator();
					// i runs from 1 to 15 and fills p1..p15 and prox1..prox15 from the first
					// entries; with fewer products the later slots stay null.
					for (int i = 1; i <= 15 && it.hasNext(); i++) {
						Produit pr = it.next();

						switch (i) {
							case 1:
								proximitePile.p1 = pr.lien;
								proximitePile.prox1 = pr.proximite;

								//en mode test, on mémorise les 10 produits les plus proches pour créer la liste BDD pour le contrôle
								if (isModeTest && (produitsLesPlusProches.size() < 10 || proximitePile.prox1 > proxLaMoinsProcheDesMeilleurs) ) {

									//suppression de l'entrée la moins proche parmi les meilleures
									recherche: if (produitsLesPlusProches.size() >= 10) {
										// When ten are already kept and this top score beats the
										// lowest of them, the entry holding that lowest score is
										// removed first so the size stays at ten; below ten, every
										// product is added.
										for (Iterator<Map.Entry<BigInteger, Double>> itProdTest = produitsLesPlusProches.entrySet().iterator();itProdTest.hasNext();) {
											Map.Entry<BigInteger,Double> entr = itProdTest.next();

											if (entr.getValue() == proxLaMoinsProcheDesMeilleurs) {produitsLesPlusProches.remove(entr.getKey());break recherche;}
										}
									}
									synchronized(monProduit) {
										//le nouveau produit le plus proche est mémorisé
										produitsLesPlusProches.put(monProduit.id, pr.proximite);
									}

									//recalcul de la proximité la plus faible parmi les meilleures
									proxLaMoinsProcheDesMeilleurs = (double)0;
									// The lowest kept score is recomputed over the entries; 0
									// means none has been set yet.
									for (Iterator<Map.Entry<BigInteger, Double>> itProdTest = produitsLesPlusProches.entrySet().iterator();itProdTest.hasNext();) {
										Map.Entry<BigInteger,Double> entr = itProdTest.next();

										if (proxLaMoinsProcheDesMeilleurs == 0 || entr.getValue() < proxLaMoinsProcheDesMeilleurs) {
											proxLaMoinsProcheDesMeilleurs = entr.getValue();
										}
									}
								}
								break;
							case 2: proximitePile.p2 = pr.lien; proximitePile.prox2 = pr.proximite; break;
							case 3: proximitePile.p3 = pr.lien; proximitePile.prox3 = pr.proximite; break;
							case 4: proximitePile.p4 = pr.lien; proximitePile.prox4 = pr.proximite; break;
							case 5: proximitePile.p5 = pr.lien; proximitePile.prox5 = pr.proximite; break;
							case 6: proximitePile.p6 = pr.lien; proximitePile.prox6 = pr.proximite; break;
							case 7: proximitePile.p7 = pr.lien; proximitePile.prox7 = pr.proximite; break;
							case 8: proximitePile.p8 = pr.lien; proximitePile.prox8 = pr.proximite; break;
							case 9: proximitePile.p9 = pr.lien; proximitePile.prox9 = pr.proximite; break;
							case 10: proximitePile.p10 = pr.lien; proximitePile.prox10 = pr.proximite; break;
							case 11: proximitePile.p11 = pr.lien; proximitePile.prox11 = pr.proximite; break;
							case 12: proximitePile.p12 = pr.lien; proximitePile.prox12 = pr.proximite; break;
							case 13: proximitePile.p13 = pr.lien; proximitePile.prox13 = pr.proximite; break;
							case 14: proximitePile.p14 = pr.lien; proximitePile.prox14 = pr.proximite; break;
							case 15: proximitePile.p15 = pr.lien; proximitePile.prox15 = pr.proximite; break;
						}
					}
				}

				// A record with no first link, as when the list is empty, is not queued.
				if (proximitePile != null && proximitePile.p1 != null) megaImporter.pileProximiteCourante.aj(proximitePile);
				//rafraichissement à intervalle
				nbProduit++;

				// Progress every 100 products; for example 300 out of 1200 prints 25%.
				if (nbProduit%100 == 0) {
					megaImporter.console(df.format((float)(100*nbProduit)/total)+"%   --   "+Fc.aujourdhui("dd/MM/yyyy HH:mm:ss"));
				}
			}

			megaImporter.console("\n\n"+Tr.t("Envoi des données restantes")+"     --   "+Fc.aujourdhui("dd/MM/yyyy HH:mm:ss"));
			megaImporter.pileProximiteCourante.afficher = megaImporter.pileProximiteCourante.pile.size();
			// As with the other stacks, transmission is requested every 200 ms until the pile is
			// empty, and the thread is then told to stop.
			while (megaImporter.pileProximiteCourante.pile.size() > 0) {
				megaImporter.pileProximiteCourante.transmettre = true;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
					megaImporter.logSecondaire(e);
				}
			}
			//arret décisionnel du thread de transmission
			megaImporter.pileProximiteCourante.stop = true;

			mesProduits = null;
			// Empties the shared list so the next script starts without this script's products.
			synchronized(megaImporter.produitsTrouves) {megaImporter.produitsTrouves = new ArrayList<Produit>();}

			//update BDD modeTest
			if (isModeTest) {
				// txtProdTest lists every kept id joined by ", ", while txtBddProdTest holds at
				// most the first ten joined by "," and is stored with setModeTest.
				String txtProdTest = "";
				String txtBddProdTest = "";
				int iTxt = 0;
				for (Iterator<Map.Entry<BigInteger, Double>> itProdTest = produitsLesPlusProches.entrySet().iterator();itProdTest.hasNext();) {
					Map.Entry<BigInteger,Double> entr = itProdTest.next();
					txtProdTest += (txtProdTest.equals("") ? "" : ", ")+entr.getKey();
					if (iTxt<10) txtBddProdTest += (txtBddProdTest.equals("") ? "" : ",")+entr.getKey();
					iTxt++;
				}
				megaImporter.bdd.setModeTest(txtBddProdTest);
				megaImporter.console("\n\nTest products :   "+txtProdTest);
			}
		}
	}

	/**
	 * Calcule la proximité de chaque produit concurrent avec le produit comparé, puis trie la liste.
	 */
	public ArrayList<Produit> trierParProximite(MonProduit comparant, ArrayList<Produit> aTrier, DamerauLevenshteinAlgorithm prox) {
		// The split class contains " -/", a range from space to slash, so characters such as '.',
		// '+', '&' and quotes also separate words, along with ':', ',', ';', brackets, braces,
		// '<', '>' and '|'.
		String[] motsMonProduit = comparant.nomComparaison.split("([ -/:,;\\]\\[\\}\\{\\(\\)\"<>\\|])+");

		// All scoring and the sort run under the list's lock, so no other thread holding that lock
		// can change the list in between.
		synchronized(aTrier) {
			for (Iterator<Produit> itAComparer = aTrier.iterator();itAComparer.hasNext();) {
				Produit produitConcurrent = itAComparer.next();
				String[] motsConcurrents = produitConcurrent.nomComparaison.split("([ -/:,;\\]\\[\\}\\{\\(\\)\"<>\\|])+");

				//compare une fois à l'endroit
				double score1 = 0;
				double sommeScoreMin1 = 0;
				double nbMots = Double.valueOf(motsMonProduit.length);
				// Forward pass: each of our words is matched to its closest competitor word by
				// edit distance. Its weight is 3 if it has a digit, times 2 - k/n for position,
				// times length^0.8, times 5 for a word with no digit that is not in the
				// dictionary. Example: "sac", first of two words and in the dictionary, weighs
				// 1*2*3^0.8 ≈ 4.82.
				for (int k = 0;k < motsMonProduit.length; k++) {
					int nbLettres = motsMonProduit[k].length();
					//recherche la valeur de distance minimale dans toutes les comparaison
					int scoreMinMot = -1;
					double ponderateur = 1;
					for (int l = 0;l<motsConcurrents.length;l++) {
						int scoreMot = prox.execute(motsMonProduit[k],motsConcurrents[l]);

						if (scoreMinMot == -1 || scoreMinMot > scoreMot) {
							scoreMinMot=scoreMot;
						}
					}

					boolean contientNombre = Fc.contientNombre(motsMonProduit[k]);

					//le poids est augmenté lorsqu'un mot contient un chiffre ou n'appartient pas au dico
					//et selon son ordre dans la désignation (meilleur poids près du début)
					ponderateur = (contientNombre ? 3 : 1) *
							(2-k/nbMots) *
							Math.pow(nbLettres, 0.8) *
							(contientNombre || Fc.isDico(motsMonProduit[k]) ? 1 : 5);
					// The +0.1 keeps an exact match from dividing by zero: with weight 4.82,
					// distance 0 adds 48.2 and distance 1 adds about 4.38, so an exact word counts
					// about eleven times more.
					score1 += ponderateur/(scoreMinMot+0.1);

					sommeScoreMin1 += scoreMinMot;
				}

				//compare une seconde fois à l'envers
				double score2 = 0;
				double sommeScoreMin2 = 0;
				nbMots = Double.valueOf(motsConcurrents.length);
				// Reverse pass with the roles swapped, so extra words in the competitor's name
				// count as well; the two scores are added.
				for (int k = 0;k < motsConcurrents.length; k++) {

					int nbLettres = motsConcurrents[k].length();
					//recherche la valeur de distance minimale dans toutes les comparaison
					int scoreMinMot = -1;
					double ponderateur = 1;
					for (int l = 0;l<motsMonProduit.length;l++) {
						int scoreMot = prox.execute(motsConcurrents[k],motsMonProduit[l]);

						if (scoreMinMot == -1 || scoreMinMot > scoreMot) {
							scoreMinMot=scoreMot;
						}
					}

					boolean contientNombre = Fc.contientNombre(motsConcurrents[k]);

					//le poids est augmenté lorsqu'un mot contient un chiffre ou n'appartient pas au dico
					//et selon son ordre dans la désignation (meilleur poids près du début)
					ponderateur = (contientNombre ? 3 : 1) *
							(2-k/nbMots) *
							Math.pow(nbLettres, 0.8) *
							(contientNombre || Fc.isDico(motsConcurrents[k]) ? 1 : 5);
					score2 += ponderateur/(scoreMinMot+0.1);

					sommeScoreMin2 += scoreMinMot;
				}

				//facteur d'exactitude lié à la somme des distances minimales
				double exactitude1 = Math.exp(-sommeScoreMin1/(10*motsMonProduit.length));
				double exactitude2 = Math.exp(-sommeScoreMin2/(10*motsConcurrents.length));

				//ajout du produit avec sa proximité
				produitConcurrent.proximite = score1*exactitude1+score2*exactitude2;
			}

			//les références exactes des produits sont regardées
			if (    (comparant.refComparaison != null && !comparant.refComparaison.equals("")) ||
					(comparant.eanComparaison != null && !comparant.eanComparaison.equals("")) ||
					(comparant.upcComparaison != null && !comparant.upcComparaison.equals(""))  ||
					(comparant.refFournisseurComparaison != null && !comparant.refFournisseurComparaison.equals("")) ) {

				// Runs only when at least one of our codes is present; each enabled code type
				// (reference, EAN, UPC, supplier reference) is compared with the competitor's
				// refComparaison, and a match adds 10001 once, even when several types match.
				for (Iterator<Produit> itPourRefs = aTrier.iterator();itPourRefs.hasNext();) {
					Produit produitConcurrent = itPourRefs.next();

					if ( (megaImporter.examinerProxReferences && comparant.refComparaison != null && !comparant.refComparaison.equals("") && comparant.refComparaison.equals(produitConcurrent.refComparaison) )
							|| (megaImporter.examinerProxEan && comparant.eanComparaison != null && !comparant.eanComparaison.equals("") && comparant.eanComparaison.equals(produitConcurrent.refComparaison) )
							|| (megaImporter.examinerProxUpc && comparant.upcComparaison != null && !comparant.upcComparaison.equals("") && comparant.upcComparaison.equals(produitConcurrent.refComparaison) )
							|| (megaImporter.examinerProxReferencesFournisseur && comparant.refFournisseurComparaison != null && !comparant.refFournisseurComparaison.equals("") && comparant.refFournisseurComparaison.equals(produitConcurrent.refComparaison) )) {

						//bonus de proximité en cas de référence identique
						produitConcurrent.proximite = produitConcurrent.proximite+10001;
					}
				}
			}

			//tri de la liste par proximité
			Collections.sort(aTrier, new CompareProduit());
			// Order comes from CompareProduit, and the caller reads the first fifteen entries as
			// the closest; the same list object is returned, now sorted.
			return aTrier;
		}}

}
