package main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Parses both panes as raw requests (cookies one per line, as Compare expects), then lets Compare
 * rewrite the panes and highlight headers and/or bodies.
 */
class ActionCompare implements ActionListener {

	private CompareWindow fenetre;

	public ActionCompare(CompareWindow fenetre) {
		this.fenetre = fenetre;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The second argument false leaves backslashes as typed. The third, true, splits
			// cookies one per line, as Compare expects.
			Requete gauche = FileToRequete.SeparerFichier(AbstractWindow.fichierTemporaire(fenetre.getLeftTextArea().getText()), false, true);
			Requete droite = FileToRequete.SeparerFichier(AbstractWindow.fichierTemporaire(fenetre.getRightTextArea().getText()), false, true);
			// A null on either side means its first line was not GET, POST or PUT followed by a
			// URL, so nothing is compared.
			if (gauche == null || droite == null) {
				JOptionPane.showMessageDialog(fenetre, Tr.t("Requête illisible : la première ligne doit être GET, POST ou PUT suivi de l'URL."));
				return;
			}
			// Old highlights are cleared before Compare adds new ones, so repeated clicks do not
			// stack them.
			fenetre.getSurlignageGauche().removeAllHighlights();
			fenetre.getSurlignageDroite().removeAllHighlights();
			Compare compare = new Compare(fenetre);
			boolean headers = fenetre.getHeadersBox().isSelected();
			boolean bodies = fenetre.getBodyBox().isSelected();
			if (headers && bodies) {
				compare.compareAll(gauche, droite);
			} else if (headers) {
				compare.compareHeaders(gauche, droite);
			} else if (bodies) {
				// compareHeaders rewrites the panes and sets the offsets compareBodies starts from.
				compare.compareHeaders(gauche, droite);
				// This clears the header highlights just made, so only the body ones remain.
				fenetre.getSurlignageGauche().removeAllHighlights();
				fenetre.getSurlignageDroite().removeAllHighlights();
				compare.compareBodies(gauche, droite);
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(fenetre, Tr.t("Comparaison impossible : ") + ex);
		}
	}
}
