/*
 * Settings window: the constructor builds a form, then fills each control from Developpeur.conf
 * and the current language. Enregistrer, or Enter, calls enregistrer, which writes the controls
 * back to the configuration under its lock, saves, closes the window and applies mode and editor
 * changes to the open main window. The language is handled apart: a change is written to a file in
 * the user's home folder and brings up a restart message.
 */
package main;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * La fenêtre des paramètres de l'outil : les réglages sont enregistrés dans la configuration et
 * appliqués à l'éditeur ouvert (la langue, au prochain démarrage).
 */
class jParametres extends JFrame {

	private static final long serialVersionUID = 5301874420318857319L;

	JTextField codeCloud = new JTextField(20);
	JTextField email = new JTextField(20);

	private JComboBox<String> mode = new JComboBox<String>(new String[] {Tr.t("Simple"), Tr.t("Développeur")});
	private JCheckBox avertissementFermeture = new JCheckBox(Tr.t("Avertissement à la fermeture du crawleur"));
	private JComboBox<String> interruptionErreur = new JComboBox<String>(new String[] {Tr.t("Non, uniquement aux points d'arrêt"), Tr.t("Oui, toujours"), Tr.t("Oui, sauf pour les erreurs HTTP (404, 500, etc.)")});
	private JCheckBox forcerEditeurModeSimple = new JCheckBox(Tr.t("Forcer l'éditeur à être en mode texte simple et limiter le rafraichissement (plus stable)"));
	private JComboBox<String> langue = new JComboBox<String>(new String[] {"Français", "English"});

	jParametres() {
		// Runs before the controls are filled from Developpeur.conf.
		Configuration.charger();
		Configuration conf = Developpeur.conf;

		setTitle(Tr.t("Paramètres"));
		setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/" + Identite.get().logo)));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Even indices are gaps and odd ones hold content, so content falls on FormLayout's
		// 1-based rows 2, 4 and so on up to 18; index 1 becomes row 2.
		RowSpec[] lignes = new RowSpec[19];
		for (int i = 0; i < lignes.length; i++) lignes[i] = i % 2 == 0 ? FormSpecs.RELATED_GAP_ROWSPEC : FormSpecs.DEFAULT_ROWSPEC;
		// Columns 2, 4 and 6 hold the label, the growing field and the button; a constraint such
		// as "2, 4, 5, 1" spans columns 2 to 6 in row 4.
		getContentPane().setLayout(new FormLayout(new ColumnSpec[] {FormSpecs.RELATED_GAP_COLSPEC,FormSpecs.DEFAULT_COLSPEC,FormSpecs.RELATED_GAP_COLSPEC,ColumnSpec.decode("default:grow"),FormSpecs.RELATED_GAP_COLSPEC,FormSpecs.DEFAULT_COLSPEC,FormSpecs.RELATED_GAP_COLSPEC,}, lignes));

		getContentPane().add(new JLabel(Tr.t("Mode d'affichage")), "2, 2");
		getContentPane().add(mode, "4, 2");
		getContentPane().add(avertissementFermeture, "2, 4, 5, 1");
		getContentPane().add(new JLabel(Tr.t("Le debuggeur doit-il interrompre l'exécution en cas d'erreur ?")), "2, 6, 5, 1");
		getContentPane().add(interruptionErreur, "2, 8, 5, 1");
		getContentPane().add(new JLabel(Tr.t("Code Cloud idIA Tech")), "2, 10");
		getContentPane().add(codeCloud, "4, 10");
		JButton acheter = new JButton(Tr.t("Acheter des crédits Cloud et créer un compte Cloud"));
		acheter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The trimmed code is appended to the query; any failure, such as browsing not
					// being supported, is only printed.
					Desktop.getDesktop().browse(new URI("https://www.cloud-crawler.example/achat_credits.php?code=" + codeCloud.getText().trim()));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		getContentPane().add(acheter, "6, 10");
		getContentPane().add(new JLabel(Tr.t("Email (pour les notification uniquement)")), "2, 12");
		getContentPane().add(email, "4, 12");
		getContentPane().add(forcerEditeurModeSimple, "2, 14, 5, 1");
		// Kept in both languages so it can be read whichever one is active.
		getContentPane().add(new JLabel("Langue / Language"), "2, 16"); // ne PAS traduire
		getContentPane().add(langue, "4, 16");
		JButton enregistrer = new JButton(Tr.t("Enregistrer"));
		enregistrer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enregistrer();
			}
		});
		getContentPane().add(enregistrer, "6, 18");
		getRootPane().setDefaultButton(enregistrer);

		// Index 0 means "SIMPLE" and any other mode means index 1, matching the mapping in
		// enregistrer.
		mode.setSelectedIndex(Configuration.getMode().equals("SIMPLE") ? 0 : 1);
		avertissementFermeture.setSelected(conf.avertissementFermetureCrawler);
		// The stored integer is the combo index, so the option order above defines its meaning.
		interruptionErreur.setSelectedIndex(conf.debuggerInterruptionErreur);
		codeCloud.setText(conf.codeCloud == null ? "" : conf.codeCloud);
		email.setText(conf.email == null ? "" : conf.email);
		forcerEditeurModeSimple.setSelected(conf.forcerEditeurModeSimple);
		langue.setSelectedIndex(Tr.langueCourante.equals("en") ? 1 : 0);

		Fc.fermerJFrameSiEchap(this, getContentPane());
		pack();
		setLocationRelativeTo(Developpeur.developpeur);
		setVisible(true);
	}

	private void enregistrer() {
		Configuration conf = Developpeur.conf;
		// Old values are kept so that only real changes are applied to the open window below.
		String ancienMode = Configuration.getMode();
		boolean ancienForcer = conf.forcerEditeurModeSimple;
		synchronized (conf) {
			conf.mode = mode.getSelectedIndex() == 0 ? "SIMPLE" : "DEVELOPPEUR";
			conf.avertissementFermetureCrawler = avertissementFermeture.isSelected();
			conf.debuggerInterruptionErreur = interruptionErreur.getSelectedIndex();
			// Blank fields are stored as null, which the constructor turns back into empty text.
			conf.codeCloud = codeCloud.getText().trim().equals("") ? null : codeCloud.getText().trim();
			conf.email = email.getText().trim().equals("") ? null : email.getText().trim();
			conf.forcerEditeurModeSimple = forcerEditeurModeSimple.isSelected();
		}
		conf.enregitrer();
		dispose();

		Developpeur developpeur = Developpeur.developpeur;
		if (developpeur != null) {
			if (!ancienMode.equals(conf.mode)) developpeur.affichageBonMode();
			if (ancienForcer != conf.forcerEditeurModeSimple && developpeur.editeur != null) {
				// modeNormal is the inverse of forcing the simple text mode.
				developpeur.editeur.modeNormal = !conf.forcerEditeurModeSimple;
				developpeur.editeur.adapterEditeurAuMode(developpeur.editeur.isCloud);
			}
		}

		// Index 1 means "en" and 0 means "fr". Only a change writes langue.txt and asks for a
		// restart, while Tr.langueCourante is updated at once so a reopened window preselects the
		// choice.
		String nouvelleLangue = langue.getSelectedIndex() == 1 ? "en" : "fr";
		if (!nouvelleLangue.equals(Tr.langueCourante)) {
			Tr.langueCourante = nouvelleLangue;
			// Each part of the path gets a trailing separator so the file name can be appended
			// directly; the folder is created before the write.
			String cheminTravail = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
			Fc.creerDossier(cheminTravail);
			Fc.ecrire(cheminTravail + "langue.txt", nouvelleLangue, null);
			Fc.mess("Please restart this software", null);
		}
	}
}
