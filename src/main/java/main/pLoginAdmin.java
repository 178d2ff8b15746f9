/*
 * Shows a password window for administrator login. The typed password is hashed with MD5 and
 * checked against the loaded administrator list. On a match the hash is written to a file in the
 * user's working folder, the window closes, and the user is told to restart. Otherwise an error is
 * shown and the typed text is selected for retyping.
 */
package main;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Connexion administrateur : le mot de passe saisi est comparé (en MD5) à la liste des
 * administrateurs, et retenu dans pass_admin.txt où getLoginAdmin le relit.
 */
class pLoginAdmin extends JFrame {

	private static final long serialVersionUID = -1480623315720318466L;

	private JPasswordField pass = new JPasswordField(20);

	pLoginAdmin() {
		setTitle("Admin - " + Identite.get().nomLogiciel);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/" + Identite.get().logo)));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new FormLayout(new ColumnSpec[] {FormSpecs.RELATED_GAP_COLSPEC,FormSpecs.DEFAULT_COLSPEC,FormSpecs.RELATED_GAP_COLSPEC,FormSpecs.DEFAULT_COLSPEC,FormSpecs.RELATED_GAP_COLSPEC,},
				new RowSpec[] {FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,FormSpecs.RELATED_GAP_ROWSPEC,}));
		getContentPane().add(new JLabel(Tr.t("Mot de passe")), "2, 2");
		getContentPane().add(pass, "4, 2");
		JButton valider = new JButton("OK");
		valider.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				valider();
			}
		});
		getContentPane().add(valider, "4, 4, right, default");
		// Pressing Enter in the password field triggers OK.
		getRootPane().setDefaultButton(valider);
		Fc.fermerJFrameSiEchap(this, getContentPane());
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void valider() {
		// md5Hex gives the digest as a 32-character lowercase hex string.
		String md5 = DigestUtils.md5Hex(new String(pass.getPassword()));
		ArrayList<EmployeIdiaTech> admins = Developpeur.utilisateursAdmin;
		// When no administrator list is loaded, every attempt ends as incorrect.
		if (admins != null) {
			for (EmployeIdiaTech empl : admins) {
				// A match only needs the stored pass text to contain the hex digest; entries with
				// no pass are skipped.
				if (empl.pass != null && empl.pass.contains(md5)) {
					// The working folder is a fixed subfolder of user.home, with path separators
					// added where needed.
					String cheminTravail = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
					Fc.ecrire(cheminTravail + "pass_admin.txt", md5, null);
					dispose();
					Fc.mess(empl.nom + " : " + Tr.t("Relancez le programme pour afficher les fonctions d'administration."), null);
					return;
				}
			}
		}
		Fc.mess(Tr.t("Mot de passe incorrect"), null);
		// Selecting the text lets the next keystrokes replace the wrong password.
		pass.selectAll();
	}
}
