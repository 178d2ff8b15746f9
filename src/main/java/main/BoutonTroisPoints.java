/*
 * Pairs a button with a term string; it has no behaviour.
 */
package main;

import javax.swing.JButton;

class BoutonTroisPoints {
	JButton bouton;
	String terme;	
	public BoutonTroisPoints(JButton enregistrerAssistant,String t) {
		this.bouton = enregistrerAssistant;
		this.terme = t;
	}
	
}
