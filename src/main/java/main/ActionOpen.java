package main;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Loads a chosen file into a text area and remembers it on the area (client property "fichier"),
 * where the file tools take its path.
 */
@SuppressWarnings("serial")
class ActionOpen extends AbstractAction {

	private AbstractWindow fenetre;
	private JTextArea zone;

	public ActionOpen(String nom, AbstractWindow fenetre, JTextArea zone) {
		super(nom);
		this.fenetre = fenetre;
		this.zone = zone;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JFileChooser choix = new JFileChooser();
		// Without a window, the dialog is parented to the window holding the text area.
		if (choix.showOpenDialog(fenetre != null ? fenetre : SwingUtilities.getWindowAncestor(zone)) == JFileChooser.APPROVE_OPTION)
			ouvrir(choix.getSelectedFile());
	}

	void ouvrir(File fichier) {
		String texte = Fc.lire(fichier.getPath(), null);
		if (texte == null) {
			JOptionPane.showMessageDialog(zone, Tr.t("Impossible de lire le fichier ") + fichier);
			return;
		}
		zone.setText(texte);
		// Moves back to the start of the loaded text.
		zone.setCaretPosition(0);
		// Set only after a successful read, so the file tools never get the path of a file that
		// failed to load.
		zone.putClientProperty("fichier", fichier);
	}
}
