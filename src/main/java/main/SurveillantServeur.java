/*
 * Background thread that waits one minute, then reports server load to the cloud manager every
 * five minutes: memory, CPU and network figures, plus how many running crawls use a rotating proxy
 * and how many use none.
 */
package main;

import java.util.Iterator;

class SurveillantServeur extends Thread{
	int frequenceMaj = 5;// minutes

	SurveillantServeur() {
		start();
	}

	boolean stop = false;

	@Override
	public void run() {
		// Attente de la première MAJ
		try {
			Thread.sleep(60 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		while (!stop) {
			try {
					int idServeur = GestionnaireCloud.getIdServeur();
					Integer[] infos = Fc.getMemoireInfos(true);
					int nbProxysAucun = 0;
					int nbProxysTourant = 0;
					Iterator<ThreadMegaImporter> it = GestionnaireCloud.crawlsEnCours.iterator();
					while (it.hasNext()) {
						ThreadMegaImporter th = it.next();
						if (th != null) {
							// A null proxy type counts as no proxy, the same as SANS_PROXY.
							if (th.proxyType != null && !th.proxyType.equals("SANS_PROXY"))
								nbProxysTourant++;
							else
								nbProxysAucun++;
						}
					}
					// When the figures are unavailable, nothing is posted for this round.
					if (infos != null) {
						Fc.post((MegaImporter) null, "https://www.crawl-service.example/stats_crawling.php?server=1",
								new String[][] { { "id_serveur", idServeur + "" }, { "ram_totale_mo", infos[0] + "" },
										{ "cpu_pourcentage", infos[1] + "" }, { "ram_pourcentage", infos[2] + "" },
										{ "sortant_kbps", infos[3] + "" }, { "entrant_kbps", infos[4] + "" },
										{ "nb_crawls_sans_proxy", nbProxysAucun + "" },
										{ "nb_crawls_avec_proxy_tournant", nbProxysTourant + "" } },
								0);
					}
			} catch (Exception e) {
				// After any error the failure is logged and a database reconnection is attempted
				// before the next wait.
				GestionnaireCloud.logErreur(e);
				GestionnaireCloud.bddReconnect();
			}
			try {
				Thread.sleep(frequenceMaj * 1000 * 60);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
