/*
 * Opens the developer window from a background thread, creating a new one when none exists or the
 * previous one is no longer displayable, then requests focus for it.
 */
package main;

class ThreadOuvrirDeveloppeur extends Thread {
	final ActionOuvrirDeveloppeur parent;
	
ThreadOuvrirDeveloppeur (ActionOuvrirDeveloppeur o){
		super();
		parent=o;
	}
public void run() {
	if (Developpeur.developpeur==null || !Developpeur.developpeur.isDisplayable()) {
		Developpeur.developpeur = new Developpeur(false, false,false);
	}
	Developpeur.developpeur.requestFocus();
	super.run();
}
}
