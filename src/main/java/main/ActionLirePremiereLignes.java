package main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Shows the first lines of the file opened in the left pane (or of the text pasted there) in the
 * right pane. The other file tools of the window differ only by traiter.
 */
class ActionLirePremiereLignes implements ActionListener {

	protected GestionFichiersWindow fenetre;

	public ActionLirePremiereLignes(GestionFichiersWindow fenetre) {
		this.fenetre = fenetre;
	}

	/**
	 * Subclasses override only this. A null return is shown as a read failure.
	 */
	String traiter(String chemin) {
		return GestionFichiers.lirePremiereLigne(fenetre.getValuePremiere(), chemin);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		TextArea gauche = fenetre.getLeftTextArea();
		// ActionOpen sets this. Once a file is opened, its path is used even if the pane has been
		// edited since.
		File fichier = (File) gauche.getClientProperty("fichier");
		if (fichier == null && gauche.getText().isEmpty()) {
			JOptionPane.showMessageDialog(fenetre, Tr.t("Ouvrez un fichier (File > Open) ou collez du texte à gauche."));
			return;
		}
		try {
			// Pasted text with no opened file goes through a temporary file, because the tools
			// take a path.
			String resultat = traiter(fichier != null ? fichier.getPath() : AbstractWindow.fichierTemporaire(gauche.getText()));
			if (resultat == null)
				JOptionPane.showMessageDialog(fenetre, Tr.t("Lecture impossible"));
			else
				fenetre.getRightTextArea().setText(resultat);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(fenetre, Tr.t("Lecture impossible : ") + ex);
		}
	}
}
