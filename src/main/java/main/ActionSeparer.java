package main;

import java.io.File;

/**
 * Splits the file of the left pane into fichierSeparer/fichierN.txt and lists the files written
 * in the right pane.
 */
class ActionSeparer extends ActionLirePremiereLignes {

	public ActionSeparer(GestionFichiersWindow fenetre) {
		super(fenetre);
	}

	@Override
	String traiter(String chemin) {
		StringBuilder liste = new StringBuilder();
		// One absolute path per line. An empty list gives "", not null, so no failure dialog
		// appears.
		for (File fichier : GestionFichiers.separerFichierLignes(fenetre.getValueSeparer(), chemin))
			liste.append(fichier.getAbsolutePath()).append("\n");
		return liste.toString();
	}
}
