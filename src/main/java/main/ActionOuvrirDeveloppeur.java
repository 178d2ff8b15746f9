/*
 * Click listener that starts a ThreadOuvrirDeveloppeur, which opens or refocuses the developer
 * window.
 */
package main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionOuvrirDeveloppeur implements ActionListener {

	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		new ThreadOuvrirDeveloppeur(this).start();
	}

}
