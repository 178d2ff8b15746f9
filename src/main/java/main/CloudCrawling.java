/*
 * Holds one crawling's database and unique ids, its server and end date, and shows them as a label
 * whose suffix depends on the end date.
 */
package main;

@SuppressWarnings("javadoc")
/**
 * Objet mappant les données d'un Crawling sur un serveur.
 */
class CloudCrawling {
	Integer idCrawlingBDD;
	Integer idCrawlingUnique;
	Integer idServeur = null;
	Long dateFin = null;
	String nom = "Crawling";

	public String toString() {
		String txtFin = "";
		// An end date of -1 adds the stop-requested note, null or 0 adds the running note, and any
		// other value adds nothing.
		if (dateFin != null && dateFin == -1l) txtFin = " " + Tr.t("(arrêt commandé)");
		if (dateFin == null || dateFin == 0l) txtFin = " " + Tr.t("(en cours)");
		if (Developpeur.isAdmin()) {
			txtFin += "   -    ID Serveur: " + idServeur;
		}
		return nom + txtFin;
	}
}
