/*
 * Sorts map keys by the values the map returns for them, reusing ComparatorObjet.comparaison so
 * values follow the same numeric, Comparable and text rules.
 */
package main;

import java.util.Comparator;
import java.util.Map;

class ComparatorObjetMapParValeur implements Comparator {
    int reverse = 1;
    Map map;
    ComparatorObjetMapParValeur(Map map, boolean inverser) { this.map = map; if (inverser) reverse = -1; }
    @Override
    public int compare(Object k1, Object k2) { return ComparatorObjet.comparaison(reverse, map.get(k1), map.get(k2)); }
}
