/*
 * Polls the Cloud server every two seconds for a crawling action and appends its new console lines
 * to the editor's Cloud console. It stops when stop is set or the action reports an error.
 * derniereLigne carries the last line id copied, so each read asks only for later lines.
 */
package main;

import java.util.HashMap;

/**
 * Recopie dans l'onglet Cloud de l'éditeur la console d'un crawling Cloud, jusqu'à stop ; chaque lecture
 * réarme la synchronisation auprès du serveur. Démarre tout seul.
 */
class ContinuerSynchroConsole extends Thread {
	/**
	 * Set to true to end the loop. It is checked on each pass and between copied lines.
	 */
	boolean stop = false;
	Integer idAction;
	String jeton;

	ContinuerSynchroConsole(Integer idAction, String jeton, Integer idCrawl) {
		this.idAction = idAction;
		this.jeton = jeton;
		start();
	}

	@Override
	public void run() {
		Developpeur dev = Developpeur.developpeur;
		long debut = System.currentTimeMillis();
		long derniereLigne = 0;
		boolean avertissement = false;
		while (!stop) {
			CloudAction action = GestionnaireCloud.recupererUneAction(idAction);
			// No closing date means the server has not taken the request yet. The warning is shown
			// once, after 30 seconds of waiting.
			if (action.date_cloture == null || action.date_cloture == 0) {
				// Le serveur ne prend pas la demande
				if (!avertissement && System.currentTimeMillis() - debut > 30000) {
					dev.dernierMessage.setText(Tr.t("Synchronisation anormalement longue, un problème empêche sûrement la communication avec le serveur Cloud."));
					avertissement = true;
				}
			} else if (action.erreur != null) {
				dev.console_cloud.setText(action.erreur);
				return;
			} else {
				for (HashMap<String, Object> ligne : GestionnaireCloud.lireSynchroConsole(action, jeton, derniereLigne)) {
					if (stop) return;
					// The first batch clears the console, since derniereLigne is still 0 there.
					if (derniereLigne == 0) dev.console_cloud.setText("");
					derniereLigne = (Long) ligne.get("id_ligne");
					dev.console_cloud.append((String) ligne.get("texte"));
					dev.console_cloud.setCaretPosition(dev.console_cloud.getDocument().getLength());
					dev.dernierMessage.setText(Tr.t("Dernier message") + " : " + Fc.aujourdhui("HH:mm:ss"));
				}
			}
			try {
				sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
