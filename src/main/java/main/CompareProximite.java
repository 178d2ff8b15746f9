package main;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders ProximiteTextuelle by proximite, with the highest value first.
 */
class CompareProximite implements Comparator<ProximiteTextuelle>, Serializable {
    // Classe pour trier les requêtes selon leur proximite textuelle décroissante
    private static final long serialVersionUID = 8357678392794151006L;

    @Override
    public int compare (ProximiteTextuelle p1, ProximiteTextuelle p2)
    {
        // Negating compareTo reverses the order. It assumes compareTo never returns
        // Integer.MIN_VALUE, and proximite must be non-null.
        return - p1.proximite.compareTo (p2.proximite) ;
    }
}
