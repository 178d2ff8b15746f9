package main;

import java.io.Serializable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Writes console output on its own thread; each queued entry is {text, "1" for a newline}. The
 * thread starts in the constructor.
 */
class EcrivainConsole extends Thread implements Serializable {
	
	ConcurrentLinkedQueue aEcrire = new ConcurrentLinkedQueue<>();
	
	MegaImporter megaImporter;
	
	boolean stopThread = false;
	
	boolean finThread = false;
	
	EcrivainConsole(MegaImporter megaImporter) {
		this.megaImporter = megaImporter;
		start();
	}
	
	public void run() {
		// Entries still queued when stopThread is set are dropped.
		while (!stopThread) {
			while (!aEcrire.isEmpty()) {
				String[] infos = (String[])aEcrire.remove();
				if (infos != null && infos.length == 2) {
					ecrire(infos[0], infos[1].equals("1"));
				}
			}
			try {
				sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		finThread = true;
	}
	
	boolean dernierEntreeEcriteSansSautLigne = false;
	int iLogGrimport = 1;
	int nbEcrituresLog = 0;
	
	/**
	 * Synchronized so direct calls and the queue thread don't interleave the log counters or the
	 * newline state.
	 */
	public synchronized void ecrire(String txt, boolean sautLigne) {

		// On écrit dans la console Java
		if (sautLigne) {
			System.out.println(txt);
		}
		else {
			System.out.print(txt);
		}

		// On écrit dans le fichier log de Grimport
		if (megaImporter.logFichier) {
			nbEcrituresLog++;
			// Starts a new log file every 2,000,000 writes: "LOG GRIMPORT.txt", then "LOG
			// GRIMPORT-2.txt", and so on.
			if (nbEcrituresLog > 2000000) {
				nbEcrituresLog = 0;
				iLogGrimport++;
			}
			try {
				// If the previous write had no newline, a newline entry first closes that line.
				Fc.ecrireFin(Fc.dossierLogs(megaImporter) + "LOG GRIMPORT" + (iLogGrimport > 1 ? "-" + iLogGrimport : "")  +".txt", (dernierEntreeEcriteSansSautLigne && sautLigne ? "\r\n" : "") + txt + (sautLigne ? "\r\n" : ""));
			} catch (Exception ex) {
				// Les erreurs d'écriture du fichier log sont ignorées
			}
		}

		// On regarde si une synchronisation est à faire dans la console du cloud
		if (megaImporter.synchroniserConsoleCloud != null) {
			GestionnaireCloud.gestionnaireCloud.ajouterLigneSynchroConsole(megaImporter.synchroniserConsoleCloud, (dernierEntreeEcriteSansSautLigne && sautLigne ? "\r\n" : "") + txt + (sautLigne ? "\r\n" : ""));
		}

		// On écrit dans la console Grimport si elle est activée
		if (megaImporter.afficherConsole && megaImporter.frame != null && megaImporter.frame.isDisplayable()) {
			// At 500,000 characters the console is cut to its last 200,000 so the text area stays
			// bounded.
			if (megaImporter.console.getText().length() >= 500000) {
				int taille = megaImporter.console.getText().length();
				// On ne garde que les 200000 derniers caractères
				megaImporter.console.setText(megaImporter.console.getText().substring(taille - 200000));
			}
			megaImporter.console.append((dernierEntreeEcriteSansSautLigne && sautLigne ? "\r\n" : "") + txt + (sautLigne ? "\r\n" : ""));
		}
		dernierEntreeEcriteSansSautLigne = !sautLigne;
	}
}
