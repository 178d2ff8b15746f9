package main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Turns the raw request of the left pane into script code in the right pane, with the options of
 * the window's checkboxes.
 */
class ActionGenerateGrimport implements ActionListener {

	private GrimportGeneratorWindow fenetre;

	public ActionGenerateGrimport(GrimportGeneratorWindow fenetre) {
		this.fenetre = fenetre;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Backslashes doubled for string literals, the Cookie header kept on one line.
			Requete requete = FileToRequete.SeparerFichier(AbstractWindow.fichierTemporaire(fenetre.getLeftTextArea().getText()), true, false);
			if (requete == null) {
				JOptionPane.showMessageDialog(fenetre, Tr.t("Requête illisible : la première ligne doit être GET, POST ou PUT suivi de l'URL."));
				return;
			}
			ChoiceGeneratorGrimport choix = fenetre.getCheckBox().getChoix();
			// The checkbox means permanent headers, and the factory takes the opposite flag.
			boolean temporary = !choix.getpermanant();
			// With setCookie checked, the strategy is looked up under "setCookie" instead of the
			// request method.
			StrategieTraductionRequeteHttpToGrimport strategie = new FabriqueStrategieRequeteHttpToGrimport(requete,
					choix.getsetCookie() ? "setCookie" : requete.getMethode(), temporary, choix.getmethodeheader()).getStrategie();
			// When nothing matches that key and header choice, the two-argument factory is tried
			// instead.
			if (strategie == null)
				strategie = new FabriqueStrategieRequeteHttpToGrimport(requete, temporary).getStrategie();
			if (strategie == null) {
				JOptionPane.showMessageDialog(fenetre, Tr.t("Méthode non supportée : ") + requete.getMethode());
				return;
			}
			fenetre.getRightTextArea().setText(strategie.traduire(choix.getxbody()));
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(fenetre, Tr.t("Génération impossible : ") + ex);
		}
	}
}
