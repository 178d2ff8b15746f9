/*
 * Worker threads that run queued Groovy closures, grouped per id in the crawler's
 * gestionnairesAsynchrones map. The static ajouter creates workers for an id up to nbMaxThreads
 * and then sends new work to the worker with the shortest queue. Each worker starts itself in its
 * constructor and polls its queue every 50 ms, marking itself busy while a closure runs.
 * attendreFinGestionnaires polls a worker list every 5 s until no worker is busy or has queued
 * work.
 */
package main;

import groovy.lang.Binding;
import groovy.lang.Closure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Gere un thread parallèle de traitement de Closures dans une liste 
 * et gère le nombre de Threads actifs (pour éviter de se retrouver 
 * avec trop de Threads ouverts).
 */
class GestionnaireAsynchrone extends Thread {
	
	/**
	 * Pending work, appended by ajouter and taken from the head by run, both under a lock on this
	 * list.
	 */
	LinkedList<ClosureParams> listeAttente = new LinkedList<ClosureParams>();
	
	/**
	 * True only while executer is running a closure.
	 */
	boolean isOccupe = false;
	
	SimpleCrawler crawl = null;
	
	boolean stop = false;
	
	GestionnaireAsynchrone(SimpleCrawler crawl2){
		crawl = crawl2;
		start();
	}
	
	/**
	 * Returns true either when every worker is idle with an empty queue or as soon as the
	 * crawler's pause check returns false for the task; the pause check is skipped when tache or
	 * crawl is null.
	 */
	public static boolean attendreFinGestionnaires(ArrayList<GestionnaireAsynchrone> listeGestionnaires, CrawlerTache tache, SimpleCrawler crawl) {
		boolean tousFinis = false;
		while (!tousFinis) {
			if(tache!=null && crawl!=null && !crawl.gererEventuellePause(tache)) return true; // Test gestion pause threads
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Assumes all are done and clears the flag at the first worker still busy or holding
			// queued work.
			tousFinis = true;
			synchronized (listeGestionnaires) {
				for (Iterator<GestionnaireAsynchrone> it = listeGestionnaires.iterator(); it.hasNext();) {
					if(tache!=null && crawl!=null && !crawl.gererEventuellePause(tache)) return true;  // Test gestion pause threads
					GestionnaireAsynchrone gestionnaire = it.next();
					if (gestionnaire.isOccupe || gestionnaire.listeAttente.size() > 0) {
						tousFinis = false;
						break;
					}
				}
			}
		}
		return true;
		
	}
	
	void ajouter(ClosureParams closureParams) {
		synchronized (listeAttente) {
			listeAttente.add(closureParams);
		}
	}
	
	@Override
	public void run() {
		// The loop runs until stop becomes true.
		while (!stop) {
			if (listeAttente.size() > 0) {
				ClosureParams closureParams = null;
				synchronized (listeAttente) {
					closureParams = listeAttente.remove();
				}
				executer(closureParams);
			} else {
				try {
					sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	void executer(ClosureParams closureParams) {
		// A null entry or null closure is skipped without marking the worker busy.
		if (closureParams == null) return;
		Closure method = closureParams.closure;
		if (method == null) return;
		Object arguments[] = closureParams.params;
		try {
			isOccupe = true;
			// Without parameters the closure is called with no arguments; otherwise the array is
			// passed as its argument list.
			if (arguments == null) {
				method.call();
			} else {
				method.call(arguments);
			}
			isOccupe = false;
		} catch (Throwable e) {
			// Any Throwable is logged to the console with the thread id and a timestamp, then the
			// filtered stack, so one failing closure does not end the worker thread.
			crawl.megaImporter.console(Tr.t("Erreur ASYNCHRONOUS dans le Tread#") + getId() + " (" + Fc.aujourdhui(crawl.megaImporter, "dd/MM/yyyy HH:mm:ss") + ") :");
			crawl.megaImporter.console(e.getMessage() + "\n" + e.toString());
			StackTraceElement[] st = e.getStackTrace();
			if (crawl.bindingCourantCrawleurGlobal instanceof Binding) crawl.megaImporter.diagnosticErreur(e, crawl.bindingCourantCrawleurGlobal);
			for (int i=0; i<st.length; i++) {
				// Frames named invoke, call or defaultCall are left out; frames from a script's
				// run method are flagged with the script line that failed.
				if (!(st[i].getMethodName().equals("invoke") || st[i].getMethodName().equals("call") || st[i].getMethodName().equals("defaultCall") )) {
					String finLigne = "";
					if (st[i].getClassName().contains("Script") && (st[i].getMethodName().contains("run") || st[i].getClassName().contains("run"))) {
						finLigne = "    \t\t\t!!!!!   <<< " + Tr.t("ERREUR A LA LIGNE") + " " + st[i].getLineNumber() + " >>>   !!!!!";
					}
					crawl.megaImporter.console(st[i].getClassName() + "." + st[i].getMethodName() + " #" + st[i].getLineNumber() + " @" + st[i].getFileName() + finLigne);
					// Printing stops at the first frame of class Script1.
					if (st[i].getClassName().equals("Script1")) {
						break;
					}
				}
			}
			e.printStackTrace();
			crawl.megaImporter.logSecondaire(e);
			if (crawl.actionErreur!=null) crawl.actionErreur.call("Error ASYNCHRONE 2");
			// Clears the busy flag here because the assignment after the call is skipped when the
			// call throws.
			isOccupe = false;
		}
	}
	
	/**
	 * Adds the work to the pool of workers for id, creating the pool on first use; a null
	 * closureParams adds nothing.
	 */
	static void ajouter(ClosureParams closureParams, SimpleCrawler crawl, String id, int nbMaxThreads) {
		synchronized (crawl) {
			if (crawl == null || closureParams == null) return;
			synchronized (crawl.gestionnairesAsynchrones) {
				ArrayList<GestionnaireAsynchrone> listeGestionnaires = crawl.gestionnairesAsynchrones.get(id);
				if (listeGestionnaires == null) {
					listeGestionnaires = new ArrayList<GestionnaireAsynchrone>();
					crawl.gestionnairesAsynchrones.put(id, listeGestionnaires);
				}
				int nbGestionnaires = listeGestionnaires.size();
				// Once the pool has nbMaxThreads workers, no new thread is created and the work
				// goes to an existing queue.
				if (nbGestionnaires >= nbMaxThreads) {
					GestionnaireAsynchrone gestionnairePeuOccupe = null;
					Integer nbClosuresAttenteMoinOccupe = Integer.MAX_VALUE;
					synchronized (listeGestionnaires) {
						for (Iterator<GestionnaireAsynchrone> it = listeGestionnaires.iterator(); it.hasNext();) {
							GestionnaireAsynchrone gestionnaire = it.next();
							int nbClosuresAttente = gestionnaire.listeAttente.size();
							if (nbClosuresAttente < nbClosuresAttenteMoinOccupe) { // < ici et c'est le premier du lot qui sera élu
								gestionnairePeuOccupe = gestionnaire;
								nbClosuresAttenteMoinOccupe = nbClosuresAttente;
							}
						}
					}
					if (gestionnairePeuOccupe != null) gestionnairePeuOccupe.ajouter(closureParams);
				} else {
					// Below the limit every call creates and starts a new worker, so the first
					// nbMaxThreads jobs for an id each get their own thread.
					GestionnaireAsynchrone gestionnaire = new GestionnaireAsynchrone(crawl);
					synchronized (listeGestionnaires) {
						listeGestionnaires.add(gestionnaire);
					}
					gestionnaire.ajouter(closureParams);
				}
			}
		}
	}
	
}
