package main;

/**
 * Shows the last lines of the file of the left pane in the right pane.
 */
class ActionLireDerniereLignes extends ActionLirePremiereLignes {

	public ActionLireDerniereLignes(GestionFichiersWindow fenetre) {
		super(fenetre);
	}

	/**
	 * The line count comes from the "last lines" field instead of the "first lines" one.
	 */
	@Override
	String traiter(String chemin) {
		return GestionFichiers.lireDerniereLigne(fenetre.getValueDerniere(), chemin);
	}
}
