package main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/*Un thread par site
 * Il s'occupe de transmettre à la base de données, les produits concernant le site
 * Il reçoit les produits au fur et à mesure
*/
class TPileProduits extends Thread implements Serializable{
	/**
	 * Buffers products per site and sends them in batches of up to taillePile.
	 */
	private static final long serialVersionUID = 7303687866487091392L;
	static int taillePile = 5;
	ArrayList<Produit> pile = new ArrayList<Produit>();
	int id_concurrents;
	MegaImporter megaImporter;
	
	TPileProduits (MegaImporter megaImporter, int id_concurrents){
		this.megaImporter = megaImporter;
		this.id_concurrents = id_concurrents;
	}
	boolean transmettre = false;
	boolean stop = false;
	public void run(){
		while (!stop){
			/*S'il y a assez de produits dans la pile*/
			if (transmettre){
				transmission();
				transmettre = false;
			}
			
			try {
				sleep(megaImporter.secondesAttenteRequeteInsert);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void aj (Produit pr){
		// Si ce nom de produit a déjà été ajouté
		if (megaImporter.exclureNomIdentique){
			// Iterates over a clone so concurrent adds to produitsTrouves do not break the loop; a
			// null pr would fail here before the later null check.
			for (Produit produit : (ArrayList<Produit>)megaImporter.produitsTrouves.clone()){
				if (pr.nom.equals(produit.nom))
					return;
			}
		}
		
		if (pr != null && pr.prix != null && pr.prix == 0) {
			int i = 1;
		}
		
		/*On attend que l'autre fonction soit terminé*/
		while (lectureEnCours) {
			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		synchronized (pile) {
			pile.add(pr);
			
			// A batch is flagged once there are more than 5 items, so 6 must be queued.
			if (pile.size() > taillePile)
				transmettre = true;
		}
	}
	/**
	 * These flags are static, so they are shared by every site's thread.
	 */
	static boolean transmissionEnCours = false;
	static boolean lectureEnCours = false;
	static long derniereTransmissionSignalee = 0;
	public void transmission (){
		// Reentry guard: a concurrent call returns without sending.
		if (transmissionEnCours)
			return;
		
		transmissionEnCours = true;
		ArrayList<String[]> tab = new ArrayList<String[]>();
		ArrayList<Produit> aSuppr = new ArrayList<Produit>();
		
		lectureEnCours = true;
		@SuppressWarnings("unchecked")
		ArrayList<Produit> pile2;
		synchronized (pile) {
			pile2 = (ArrayList<Produit>)pile.clone();
		}
		
		// Signalement de la transmission au plus une fois toutes les 5 heures
		if (Math.abs(derniereTransmissionSignalee - System.currentTimeMillis()) > (5*1000*60*60)){
			derniereTransmissionSignalee = System.currentTimeMillis();
			megaImporter.console("Data transmission progressing... Current heap size: "+pile.size()+" items");
		}
		
		Iterator<Produit> it = pile2.iterator();
		// Fields are suffixed from 1 to 5, such as nom1 to nom5, for at most taillePile products.
		for (int i = 1; i <= taillePile && it.hasNext(); i++){
			Produit pr = it.next();
			
			tab.add(new String[]{"nom"+i, pr.nom});
			tab.add(new String[]{"prix"+i, pr.prix + ""});
			tab.add(new String[]{"image"+i, pr.image == null ? "" : pr.image + ""});
			tab.add(new String[]{"quantite"+i, pr.quantite == null ? "" : pr.quantite + ""});
			tab.add(new String[]{"additionalInfos"+i, pr.additionalInfos == null ? "" : pr.additionalInfos + ""});
			tab.add(new String[]{"ref"+i, pr.ref == null ? "" : pr.ref + ""});
			tab.add(new String[]{"lien"+i, pr.lien});
			if (pr.idProductAAssocier != null)
				tab.add(new String[]{"id_product_asso"+i, pr.idProductAAssocier+""});
			aSuppr.add(pr);
		}
		
		/*Ajout d'un produit à la liste des produits trouvés et suppression de la pile*/
		Iterator<Produit> it2 = aSuppr.iterator();
		// Products are marked as found and removed before the POST, so a failed send does not
		// requeue them.
		while (it2.hasNext()){
			Produit pr = it2.next();
			megaImporter.produitsTrouves.add(pr);
			synchronized (pile) {
				pile.remove(pr);
			}
		}
		
		// Released before the network call so aj can keep adding during the POST.
		lectureEnCours = false;
		
		tab.add(new String[]{"id_concurrents", id_concurrents+""});
		tab.add(new String[]{"setProduits", "1"});
		
		/*Execution d'une requête post au serveur avec les informations produits*/
		String reponse = Fc.post(megaImporter, megaImporter.lien, tab.toArray(new String[tab.size()][2]), false, 0);
		
		if (reponse != null && reponse.contains("BASE_CORROMPUE"))
			megaImporter.console("The database seems to be corrupted (" + reponse+")");
		else if (megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null){
			// The counter advances unless the reply reports corruption; a null reply still counts
			// as sent.
			megaImporter.script.crawl.nbCommandeExecute += aSuppr.size();
		}
		
		transmissionEnCours = false;
	}
	/**
	 * Sends one fixed sample product using the same field layout and shows the server reply.
	 */
	static void testInsersionProduit (int id_concurrents, MegaImporter megaImporter){
		ArrayList<String[]> tab = new ArrayList<String[]>();
		tab.add(new String[]{"nom"+1, "Produit de Test"});
		tab.add(new String[]{"prix"+1, 12.34f+""});
		tab.add(new String[]{"image"+1, "http://demo-shop.example/images/photos.png"});
		tab.add(new String[]{"quantite"+1, 10+""});
		tab.add(new String[]{"lien"+1, "http://demo-shop.example/"});
		
		tab.add(new String[]{"id_concurrents", id_concurrents+""});
		tab.add(new String[]{"setProduits", "1"});
		
		/*Execution d'une requête post au serveur avec les informations produits*/
		String reponse = Fc.post(megaImporter, megaImporter.lien, tab.toArray(new String[tab.size()][2]), false, 0);
		
		Fc.mess(reponse, megaImporter);
	}
}
