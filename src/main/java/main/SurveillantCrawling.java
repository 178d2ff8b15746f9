/*
 * Keeps a cloud crawl running while credits allow. The constructor attaches this monitor to its
 * ThreadMegaImporter and starts it. The run method checks credits once, then re-checks them and
 * reports crawl statistics every few minutes until it is stopped or the crawl finishes.
 * decrementerCreditsCloud lets other code charge credits, tagged with the name of the monitored
 * crawl.
 */
package main;

class SurveillantCrawling extends Thread {
	/**
	 * Read as minutes and converted to milliseconds before sleeping, so 3 gives 180000 ms between
	 * checks.
	 */
	static int frequenceMajBalance = 3;// minutes
	String proxyType;
	String nomCrawling;
	Integer idCompteCloud;
	ThreadMegaImporter th;

	SurveillantCrawling(ThreadMegaImporter th, String proxyType, Integer idCompteCloud, String nomCrawling) {
		this.proxyType = proxyType;
		this.idCompteCloud = idCompteCloud;
		this.nomCrawling = nomCrawling;
		this.th = th;
		th.surveillantCloud = this;
		start();
	}

	public boolean stop = false;

	@Override
	public void run() {
		String reponse = Fc.post(Developpeur.developpeur.megaImporter,
				"https://www.crawl-service.example/continuer_crawling.php?test=1",
				new String[][] { { "idCompteCloud", "" + idCompteCloud },
						{ "type_proxy", proxyType }, { "nom_crawling", nomCrawling } },
				0);
		// Any other answer, including null, stops the crawl at once without entering the loop.
		if (reponse != null && reponse.trim().equals("CREDITS_SUFFISANTS")) {
			while (!stop && !th.isFini()) {
				try {
					try {
						// The sleep comes first, so the first continuation check happens one full
						// period after start.
						sleep(frequenceMajBalance * 60 * 1000);
					} catch (InterruptedException e) {
						GestionnaireCloud.logErreur(e);
					}

					reponse = Fc.post(Developpeur.developpeur.megaImporter,
							"https://www.crawl-service.example/continuer_crawling.php",
							new String[][] { { "idCompteCloud", "" + idCompteCloud },
									{ "type_proxy", proxyType }, { "nom_crawling", nomCrawling } },
							0);
					if (reponse != null && (reponse.trim().contains("ERREUR")
							|| reponse.trim().equals("CREDIT_EPUISES_OU_INF_A_UNE_HEURE_CRAWLING"))) {
						th.megaImporter.console("Response cloud manager: " + reponse);
					}

					// A null response leaves the crawl running; only an error text or the
					// exhausted-credit answer stops it, and the stats post below still runs in
					// that same pass.
					if (reponse != null && (reponse.trim().contains("ERREUR")
							|| reponse.trim().equals("CREDIT_EPUISES_OU_INF_A_UNE_HEURE_CRAWLING"))) {
						th.stopper("CLOUD_GESTIONNAIRE_COMMANDE_ARRET");
						GestionnaireCloud.gestionnaireCloud.stopperCrawling(th.idCrawling);
						stop = true;
					}

					// Envoi stats du crawling
					if (th.megaImporter != null && th.megaImporter.script != null && th.megaImporter.script.scriptCourant != null && th.megaImporter.script.crawl != null && th.megaImporter.script.scriptCourant.idUnique != null) {
						// Sent only when every object in the chain is present; a null task list is
						// reported as 0.
						Fc.post(Developpeur.developpeur.megaImporter,
								"https://www.crawl-service.example/stats_crawling.php?crawling=1",
								new String[][] {{ "id_crawling", ""+th.idCrawling},
										{ "nb_liens_crawles", ""+th.megaImporter.script.crawl.visitedUrls.size()},
										{ "nb_liens_a_crawler", ""+th.megaImporter.script.crawl.urlQueue.size()},
										{ "nb_commandes_executees", ""+th.megaImporter.script.crawl.nbCommandeExecute},
										{ "nb_taches_en_cours", ""+(th.megaImporter.script.crawl.mesTaches == null?0:th.megaImporter.script.crawl.mesTaches.size())}},
								0);
					}
				}catch (Exception e){
					// A failure in one pass is logged and the loop goes on to the next period.
					GestionnaireCloud.logErreur(e);
				}
			}
			// After the loop one last continuation request is sent, and its answer is not read.
			reponse = Fc.post(Developpeur.developpeur.megaImporter,
					"https://www.crawl-service.example/continuer_crawling.php",
					new String[][] { { "idCompteCloud", "" + idCompteCloud },
							{ "type_proxy", proxyType }, { "nom_crawling", nomCrawling } },
					0);
		} else {
			th.stopper("CLOUD_GESTIONNAIRE_COMMANDE_ARRET");
			GestionnaireCloud.gestionnaireCloud.stopperCrawling(th.idCrawling);
			stop = true;
		}
	}

	/*
	 * Enlève des crédits du gestionnaire et si l'on est dans une tache lancée par
	 * une commande du gestionnaire, enlève les crédits à cette tache pour indiquer
	 * cette consommation.
	 */
	static String decrementerCreditsCloud(double creditADecrementer, String codeCloud, String typeProxy,
			MegaImporter megaImporter) {
		// megaImporter must not be null; the crawl name stays null when no monitor is attached to
		// its thread, and the raw server answer is returned, possibly null.
		String nomCrawling = null;
		if (megaImporter.threadMI != null && megaImporter.threadMI.surveillantCloud != null)
			nomCrawling = megaImporter.threadMI.surveillantCloud.nomCrawling;
		String reponse = Fc.post(Developpeur.developpeur.megaImporter,
				"https://www.crawl-service.example/continuer_crawling.php",
				new String[][] { { "idCompteCloud", codeCloud + "" }, { "type_proxy", typeProxy },
						{ "nom_crawling", nomCrawling }, { "credits_a_decrementer", creditADecrementer + "" } },
				0);

		return reponse;
	}
}
