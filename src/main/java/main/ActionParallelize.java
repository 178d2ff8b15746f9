/*
 * Runs the parallelizer on the script in the left pane and shows what it returns in the right
 * pane. The script is first written to a temporary file because Parallelize.paralleliser takes a
 * path.
 */
package main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Parallelizes the script of the left pane into the right pane.
 */
class ActionParallelize implements ActionListener {

	private ParallelizeWindow fenetre;

	public ActionParallelize(ParallelizeWindow fenetre) {
		this.fenetre = fenetre;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String script = fenetre.getLeftTextArea().getText();
		// isBlank also rejects text made only of spaces or newlines, so no temporary file is
		// written for an empty script.
		if (script.isBlank()) {
			JOptionPane.showMessageDialog(fenetre, Tr.t("Collez ou ouvrez un script à gauche."));
			return;
		}
		try {
			fenetre.getRightTextArea().setText(Parallelize.paralleliser(AbstractWindow.fichierTemporaire(script)));
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(fenetre, Tr.t("Parallélisation impossible : ") + ex);
		}
	}
}
