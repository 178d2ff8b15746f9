/*
 * Declares an empty public class that has no fields or methods.
 */
package main;

@SuppressWarnings("javadoc")
public class Compagnon {
}
