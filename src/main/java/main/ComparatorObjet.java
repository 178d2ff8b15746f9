/*
 * Orders arbitrary objects for sorting, with an optional sign flip for descending order. The
 * instance comparator stores the sign and hands each pair to the static comparaison, which tries
 * three rules in turn. Pairs drawn from the six listed number types compare by double value. Other
 * Comparable pairs use their own compareTo. Anything else, including null, compares by its text.
 * The static method is public so other comparators, such as the map-by-value one, can reuse the
 * same ordering with their own sign.
 */
package main;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Comparator;

/**
 * Raw Comparator, so it accepts any element type and gives callers no compile-time type checks.
 */
class ComparatorObjet implements Comparator {
    /**
     * Multiplier applied to every result: 1 keeps ascending order, -1 reverses it.
     */
    int reverse = 1;
    ComparatorObjet(boolean inverser) { if (inverser) reverse = -1; }
    @Override
    public int compare(Object obj1, Object obj2) { return comparaison(reverse, obj1, obj2); }
    /**
     * Comparator users read only the sign of the result, so reverse works as a sign flip when it
     * is 1 or -1.
     */
    public static int comparaison(int reverse, Object obj1, Object obj2) {
        // numbers of different types are compared by their double value
        if (obj1 != null && obj2 != null) {
            // Each branch widens obj1 to a Double, then matches obj2 against the same six types.
            // For example, Integer 3 against BigDecimal 2.5 gives 3.0 compareTo 2.5 = 1, or -1
            // when reversed. If obj2 is none of those types, no branch returns and control drops
            // to the Comparable step below.
            if (obj1 instanceof Integer) {
                // Boxing into Double lets Double.compareTo decide ties, so NaN sorts above every
                // number and -0.0 sorts below 0.0.
                Double val = ((Integer) obj1).doubleValue();
                if (obj2 instanceof Integer)           { return reverse * val.compareTo(((Integer) obj2).doubleValue()); }
                else if (obj2 instanceof Double)       { return reverse * val.compareTo(((Double) obj2).doubleValue()); }
                else if (obj2 instanceof Long)         { return reverse * val.compareTo(((Long) obj2).doubleValue()); }
                else if (obj2 instanceof Float)        { return reverse * val.compareTo(((Float) obj2).doubleValue()); }
                else if (obj2 instanceof BigInteger)   { return reverse * val.compareTo(((BigInteger) obj2).doubleValue()); }
                else if (obj2 instanceof BigDecimal)   { return reverse * val.compareTo(((BigDecimal) obj2).doubleValue()); }
            }
            else if (obj1 instanceof Double) {
                Double val = ((Double) obj1).doubleValue();
                if (obj2 instanceof Integer)           { return reverse * val.compareTo(((Integer) obj2).doubleValue()); }
                else if (obj2 instanceof Double)       { return reverse * val.compareTo(((Double) obj2).doubleValue()); }
                else if (obj2 instanceof Long)         { return reverse * val.compareTo(((Long) obj2).doubleValue()); }
                else if (obj2 instanceof Float)        { return reverse * val.compareTo(((Float) obj2).doubleValue()); }
                else if (obj2 instanceof BigInteger)   { return reverse * val.compareTo(((BigInteger) obj2).doubleValue()); }
                else if (obj2 instanceof BigDecimal)   { return reverse * val.compareTo(((BigDecimal) obj2).doubleValue()); }
            }
            else if (obj1 instanceof Float) {
                Double val = ((Float) obj1).doubleValue();
                if (obj2 instanceof Integer)           { return reverse * val.compareTo(((Integer) obj2).doubleValue()); }
                else if (obj2 instanceof Double)       { return reverse * val.compareTo(((Double) obj2).doubleValue()); }
                else if (obj2 instanceof Long)         { return reverse * val.compareTo(((Long) obj2).doubleValue()); }
                else if (obj2 instanceof Float)        { return reverse * val.compareTo(((Float) obj2).doubleValue()); }
                else if (obj2 instanceof BigInteger)   { return reverse * val.compareTo(((BigInteger) obj2).doubleValue()); }
                else if (obj2 instanceof BigDecimal)   { return reverse * val.compareTo(((BigDecimal) obj2).doubleValue()); }
            }
            else if (obj1 instanceof BigInteger) {
                // A BigInteger too large for a double becomes Infinity here, so it ties with any
                // other value that converts to the same infinity.
                Double val = ((BigInteger) obj1).doubleValue();
                if (obj2 instanceof Integer)           { return reverse * val.compareTo(((Integer) obj2).doubleValue()); }
                else if (obj2 instanceof Double)       { return reverse * val.compareTo(((Double) obj2).doubleValue()); }
                else if (obj2 instanceof Long)         { return reverse * val.compareTo(((Long) obj2).doubleValue()); }
                else if (obj2 instanceof Float)        { return reverse * val.compareTo(((Float) obj2).doubleValue()); }
                else if (obj2 instanceof BigInteger)   { return reverse * val.compareTo(((BigInteger) obj2).doubleValue()); }
                else if (obj2 instanceof BigDecimal)   { return reverse * val.compareTo(((BigDecimal) obj2).doubleValue()); }
            }
            else if (obj1 instanceof BigDecimal) {
                Double val = ((BigDecimal) obj1).doubleValue();
                if (obj2 instanceof Integer)           { return reverse * val.compareTo(((Integer) obj2).doubleValue()); }
                else if (obj2 instanceof Double)       { return reverse * val.compareTo(((Double) obj2).doubleValue()); }
                else if (obj2 instanceof Long)         { return reverse * val.compareTo(((Long) obj2).doubleValue()); }
                else if (obj2 instanceof Float)        { return reverse * val.compareTo(((Float) obj2).doubleValue()); }
                else if (obj2 instanceof BigInteger)   { return reverse * val.compareTo(((BigInteger) obj2).doubleValue()); }
                else if (obj2 instanceof BigDecimal)   { return reverse * val.compareTo(((BigDecimal) obj2).doubleValue()); }
            }
            else if (obj1 instanceof Long) {
                Double val = ((Long) obj1).doubleValue();
                if (obj2 instanceof Integer)           { return reverse * val.compareTo(((Integer) obj2).doubleValue()); }
                else if (obj2 instanceof Double)       { return reverse * val.compareTo(((Double) obj2).doubleValue()); }
                else if (obj2 instanceof Long)         { return reverse * val.compareTo(((Long) obj2).doubleValue()); }
                else if (obj2 instanceof Float)        { return reverse * val.compareTo(((Float) obj2).doubleValue()); }
                else if (obj2 instanceof BigInteger)   { return reverse * val.compareTo(((BigInteger) obj2).doubleValue()); }
                else if (obj2 instanceof BigDecimal)   { return reverse * val.compareTo(((BigDecimal) obj2).doubleValue()); }
            }
        }
        // Reached for non-numeric pairs, for number types outside the six above (such as Short),
        // and for a number paired with a non-number.
        if (obj1 instanceof Comparable && obj2 instanceof Comparable) {
            int resCompare = 0;
            try {
                // Mismatched classes, such as Integer against String, make compareTo throw a
                // ClassCastException, and the catch turns that into a text comparison. For
                // example, 10 against "9" compares "10" with "9", returns a negative value, and so
                // sorts 10 first.
                resCompare = reverse * ((Comparable) obj1).compareTo((Comparable) obj2);
            }
            catch (Exception e) {
                // incompatible types: fall back to comparing their text
                resCompare = reverse * (obj1.toString().compareTo(obj2.toString()));
            }
            return resCompare;
        }
        // When either value is null, it is not Comparable and reaches this line, where it is
        // compared by the text "null".
        return reverse * (String.valueOf(obj1).compareTo(String.valueOf(obj2)));
    }
}
