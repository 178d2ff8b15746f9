package main;

// Thread qui signale régulièrement que le développeur est ouvert et traite les fichiers transmis
class DeveloppeurOuvert extends Thread {

	/**
	 * Read by this loop and written by arreter from another thread.
	 */
	volatile boolean stop = false;

	public void run() {
		while (stop == false) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (Developpeur.cheminTravail != null) {
				Fc.ecrire(Developpeur.cheminTravail + "developpeur_ouvert", System.currentTimeMillis() + "", Developpeur.developpeur == null ? null : Developpeur.developpeur.megaImporter);

				// On vérifie grimport veut qu'on lance un fichier ?
				String cheminFichierAOuvrir = Fc.lireSE(Developpeur.cheminTravail + "bridge_interne");
				if (cheminFichierAOuvrir != null && !cheminFichierAOuvrir.equals("")) {
					// The bridge file is deleted before processing so the same path is not handled
					// again on the next tick.
					Fc.supprimer(Developpeur.cheminTravail + "bridge_interne");
					if (Developpeur.developpeur != null) {
						Developpeur.developpeur.traitementFichierGrimport(cheminFichierAOuvrir);
					}
				}

			}
		}
	}

	/**
	 * Treats the developer as open when the heartbeat is under 20 s old, which tolerates several
	 * missed 2 s ticks. Throws NumberFormatException if the file holds no number.
	 */
	static boolean isOuvert() {
		if (Developpeur.cheminTravail == null) {
			// Defaults the working folder to "<home>/Grimport Crawler/" when it is not yet set.
			Developpeur.cheminTravail = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
		}
		String fichierOuvert = Fc.lireSE(Developpeur.cheminTravail + "developpeur_ouvert");
		if (fichierOuvert == null) {
			return false;
		} else {
			Long ouvertLe = Long.parseLong(fichierOuvert);
			if (Math.abs(System.currentTimeMillis() - ouvertLe) < 20000) {
				return true;
			} else {
				return false;
			}
		}
	}

	static void arreter() {
		if (Developpeur.DeveloppeurOuvert != null) {
			Developpeur.DeveloppeurOuvert.stop = true;
		}
		Fc.supprimer(Developpeur.cheminTravail + "developpeur_ouvert");
	}

}
