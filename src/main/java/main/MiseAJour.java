/*
 * Shows a small window with a progress bar and an "in progress" label, then checks in a background
 * thread whether the remote run.jar should replace the local one. The check compares byte sizes
 * only: the remote file must exceed a minimum size and differ in size from the local run.jar. When
 * both hold, the download is handed the window's progress bar so it can report progress. Either
 * way a message is shown and the whole process then ends.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

/* -------------------------------------------------------------------- */
/**
 * Fenêtre de mise à jour du logiciel : télécharge le run.jar distant s'il diffère du run.jar local.
 */
class MiseAJour extends JFrame {

	/** Taille minimale (en Mo) que doit dépasser le run.jar distant pour être téléchargé. */
	static int tailleMiniMo = 35;

	public MiseAJour() {
		super();
		setTitle(Tr.t("Mise à jour de ") + Identite.get().nomLogiciel);
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		setBounds(0, 0, 350, 150);
		setLocation(100, 100);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/" + Identite.get().logo)));

		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.SOUTH);

		final JProgressBar progressBar = new JProgressBar();
		panel.add(progressBar);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JLabel lblEnCours = new JLabel("       " + Tr.t("En cours..."));
		lblEnCours.setFont(new Font("Tahoma", Font.BOLD, 15));
		getContentPane().add(lblEnCours, BorderLayout.CENTER);

		// The window is made visible before the thread starts, so it appears before the remote
		// size request begins.
		setVisible(true);

		new Thread() {
			public void run() {
				int tailleDistant = Fc.tailleFichierDistant(MegaImporter.urlRunJar);
				// The minimum uses decimal megabytes: 35 * 1000000 = 35,000,000 bytes, so a remote
				// size of 34,000,000 takes the "already up to date" branch even when it differs
				// from the local size.
				if (tailleDistant > tailleMiniMo * 1000000 && tailleDistant != Fc.tailleFichierLocal(Fc.dossierApplication() + "run.jar")) {
					MegaImporter.telechargerRunJar(progressBar, "menu");
					setVisible(true);MiseAJour.this.requestFocus();
					Fc.mess(Tr.t("Mise à jour effectuée. Redémarrez Grimport."), Developpeur.developpeur==null?null:Developpeur.developpeur.megaImporter);
				}else{
					Fc.mess(Tr.t("Vous disposez déjà de la dernière mise à jour.\nNote : ce logiciel se met à jour tout seul régulièrement. Cette fonction est surtout utile si l'on vous signale une mise à jour très récente importante pour votre script."), Developpeur.developpeur==null?null:Developpeur.developpeur.megaImporter);
				}
				// Reached after either message, so opening this window always ends the program.
				System.exit(0);
			}
		}.start();
	}
}
