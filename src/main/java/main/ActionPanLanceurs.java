/*
 * Click listener that starts a ThreadPanLanceurs, which builds a new PanLanceurs.
 */
package main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionPanLanceurs implements ActionListener {

	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		new ThreadPanLanceurs(this).start();
	}

}
