/*
 * Holds a product's name and identifiers. Each setter stores the cleaned text (HTML entities
 * replaced, then trimmed) together with a simplified form used when comparing products.
 */
package main;

import java.io.Serializable;
import java.math.BigInteger;

/** Produit avec ses identifiants et leurs formes simplifiées servant aux comparaisons. */
class MonProduit implements Serializable {
	private static final long serialVersionUID = -3640638734552964844L;

	String nom;
	String nomComparaison;
	String ref;
	String refComparaison;
	String ean;
	String eanComparaison;
	String upc;
	String upcComparaison;
	String refFournisseur;
	String refFournisseurComparaison;
	/**
	 * Has no setter here and is assigned directly by other code.
	 */
	BigInteger id;
	
	void setName(String txt) {
		nom = Fc.remplacerCaracteresHTML(txt).trim();
		nomComparaison = Fc.simplifierTexte(nom);
	}
	void setRef(String txt) {
		ref = Fc.remplacerCaracteresHTML(txt).trim();
		refComparaison = Fc.simplifierTexteAZ09(Fc.simplifierTexte(ref));
	}
	void setEan(String txt) {
		// Unlike the other identifiers, the EAN also has tags stripped and skips simplifierTexte,
		// going straight to the alphanumeric reduction.
		ean = Fc.remplacerCaracteresHTML(Fc.stripTags(txt)).trim();
		eanComparaison = Fc.simplifierTexteAZ09(ean);
	}
	void setUpc(String txt) {
		upc = Fc.remplacerCaracteresHTML(txt).trim();
		upcComparaison = Fc.simplifierTexteAZ09(Fc.simplifierTexte(upc));
	}
	void setRefFournisseur(String txt) {
		refFournisseur = Fc.remplacerCaracteresHTML(txt).trim();
		refFournisseurComparaison = Fc.simplifierTexteAZ09(Fc.simplifierTexte(refFournisseur));
	}
	@Override
	public String toString() {
		return nom + " (" + ref + ")";
	}
}
