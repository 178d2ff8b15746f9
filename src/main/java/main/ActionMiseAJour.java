/*
 * Listener for the manual update button: it keeps the button, progress bar, panel and importer it
 * was built with, for use on each click.
 */
package main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Lance une mise à jour manuelle.
 *
 */
class ActionMiseAJour implements ActionListener {
private final JButton bouton;
private final JProgressBar barre;
private final JPanel panneau;
private final MegaImporter megaImporter;
	ActionMiseAJour(JButton b, JProgressBar p,JPanel panel, MegaImporter importeur) {
bouton=b;
barre=p;
panneau=panel;
megaImporter=importeur;
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		// Each click starts a new ThreadMiseAJour, so the size check and the download do not block
		// the event thread.
		new ThreadMiseAJour(this, bouton, barre, panneau, megaImporter).start();
	}

}
