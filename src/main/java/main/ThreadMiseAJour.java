/*
 * Worker for the manual update: it reads the size of the remote run.jar and downloads it only when
 * that size is above the minimum and differs from the local run.jar, showing the progress bar
 * during the download. Either way a message reports the outcome.
 */
package main;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class ThreadMiseAJour extends Thread{
	final ActionMiseAJour parent;
	private final JButton bouton;
	private final JProgressBar barre;
	private final JPanel panneau;
	private final MegaImporter megaImporter;
	
ThreadMiseAJour (ActionMiseAJour o,JButton b, JProgressBar p,JPanel panel,MegaImporter importeur){
		super();
		parent=o;
		bouton = b;
		barre = p;
		panneau = panel;
		megaImporter=importeur;
	}
public void run() {
	// On lance une mise à jour
	int tailleDistant = Fc.tailleFichierDistant(MegaImporter.urlRunJar);
	// The minimum is scaled by 1,000,000: with tailleMiniMo at 5, a remote size of 4,000,000
	// counts as no update, as does a size equal to the local file's.
	if (tailleDistant>MiseAJour.tailleMiniMo*1000000 && tailleDistant!=Fc.tailleFichierLocal(Fc.dossierApplication()+"run.jar")) {
		// The button stays disabled during the download so another click cannot start a second
		// one.
		bouton.setEnabled(false);
		barre.show();
		panneau.revalidate();
		MegaImporter.telechargerRunJar(barre, "instance");
		barre.hide();
		panneau.revalidate();
		bouton.setEnabled(true);
		Fc.mess(Tr.t("Mise à jour effectuée. Redémarrez Grimport."), megaImporter);
	} else {
		// In this branch the button is left disabled and the bar hidden.
		bouton.setEnabled(false);
		barre.hide();
		Fc.mess(Tr.t("Vous disposez déjà de la dernière mise à jour.\nNote : ce logiciel se met à jour tout seul régulièrement. Cette fonction est surtout utile si l'on vous signale une mise à jour très récente importante pour votre script."), megaImporter);
	}
	
	super.run();
}
}
