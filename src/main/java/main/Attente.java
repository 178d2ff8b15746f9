package main;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * L'écran d'attente affiché pendant le chargement de l'outil, à l'image de l'identité courante.
 */
class Attente extends JFrame {

	private static final long serialVersionUID = -3016458871532208804L;

	static Attente attente = null;

	private JLabel image = new JLabel();

	private Attente() {
		setUndecorated(true);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(image, BorderLayout.CENTER);
		JLabel chargement = new JLabel(Tr.t("Chargement") + "...", SwingConstants.CENTER);
		getContentPane().add(chargement, BorderLayout.SOUTH);
		changerIcone();
		// Visible from construction, so init shows the screen at once.
		setVisible(true);
	}

	/**
	 * Ouvre l'écran d'attente sans bloquer et le renvoie (celui déjà ouvert s'il y en a un, null
	 * sans affichage possible).
	 */
	static Attente init() {
		// With no display, no window is built and callers get null.
		if (GraphicsEnvironment.isHeadless()) return null;
		// At most one waiting screen exists; a second init returns the same one.
		if (attente != null) return attente;
		attente = new Attente();
		return attente;
	}

	/**
	 * Recharge l'image et l'icône après un changement d'identité
	 */
	void changerIcone() {
		image.setIcon(new ImageIcon(Attente.class.getResource("/img/" + Identite.get().ecranAttente)));
		setIconImage(Toolkit.getDefaultToolkit().getImage(Attente.class.getResource("/img/" + Identite.get().logo)));
		setTitle(Identite.get().nomLogiciel);
		// pack runs before centering so that the new image size is used.
		pack();
		setLocationRelativeTo(null);
	}

	static void fermer() {
		if (attente == null) return;
		attente.dispose();
		// Cleared so that a later init builds a fresh screen.
		attente = null;
	}
}
