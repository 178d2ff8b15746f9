package main;

import javax.swing.JTextField;

/**
 * CLEF ET VALEUR POUR UNE MAP TEMPORAIRE
 */
class ClefMap {
	/**
	 * One key field and its value field, edited as a pair.
	 */
	JTextField textClef;
	JTextField textValeur;
}
