package main;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Trie les produits par proximité décroissante : le plus proche en tête. Un produit ou une
 * proximité null passe en dernier.
 */
class CompareProduit implements Comparator<Produit>, Serializable {

	private static final long serialVersionUID = -2467118239841763305L;

	@Override
	public int compare(Produit p1, Produit p2) {
		Double prox1 = p1 == null ? null : p1.proximite;
		Double prox2 = p2 == null ? null : p2.proximite;
		// A null sorts after any value, and two nulls compare equal.
		if (prox1 == null) return prox2 == null ? 0 : 1;
		if (prox2 == null) return -1;
		// The arguments are reversed for descending order, so 0.9 sorts before 0.4.
		return Double.compare(prox2, prox1);
	}
}
