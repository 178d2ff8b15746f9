package main;

/**
 * Pairs a command with the task it targets, if any.
 */
class CommandeTache {
	/** Tache CrawlerTache concernée, peut être null */
	CrawlerTache tache = null;
	/** Commande envoyée */
	String commande;
}
