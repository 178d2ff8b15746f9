package main;

/**
 * Objet contenant toutes les informations à propos d'un serveur Cloud du compte.
 */
class CloudServeur {
	/** Adresse IP du serveur */
	String ip;
	/** Url des rapports */
	String urlRapports;
	
	/** Chemin du folder local mappant le folder des rapports */
	String cheminLocalRapports;
	
	/** Url d'accès au serveur via le proxy. */
	String urlSousProxy;
	
	/** Si vrai, on a déjà synchronisé les rapports. */
	boolean synchRapportsStoreInterfacer = false;
	
	/** Le nombre max de Crawling en simultanés, gardé en mémoire dans l'application. */
	Integer limiteNbCrawlsSimultanes = null;
	
	/** Date de la dernière mise à jour de la limite de Crawlings. */
	Long derniereMaj = null;
	
	
	/**
	 * Public, unlike the package-private fields above.
	 */
	public int port;
	public boolean interdire_vpn;
	public int limite_crawls_simultanes;
	public Object dernier_demarrage;
	public boolean is_temporaire;
	
	/**
	 * Lists show the reports URL; this returns null when none is set.
	 */
	public String toString() {
		return urlRapports;
	}
}
