/*
 * A text field for a CSS or REGEX selector, with two icon buttons beside it: one copies the
 * expression into the Developpeur test panel and runs the test there, the other opens a help page
 * in the desktop browser. The constructor fills the field through setText(valeurInitiale, true),
 * which decodes the value as JSON string content with ChampsTexteNombre.code2TextePourChamp.
 * getTextPourCode re-encodes the field text with ChampsTexteNombre.stringToCode. activer and
 * desactiver switch the field and both buttons together.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Champs avec bouton pour tester le sélecteur.
 */
@SuppressWarnings("serial")
class ChampsSelecteur extends JPanel {

	/** Type de sélecteur (CSS, REGEX) */
	String type;
	/** Champs texte */
	JTextField champs;
	/** Séparateur utiliser pour des guillemets dans les champs. */
	String separateurChamp = "\"";
	
	JButton btnCmtLaTrouver;
	JButton btnTesterExpression;
	
	/** REMPLIR LES CHAMPS */
	ChampsSelecteur(final String type, final Object valeurInitiale, final Developpeur developpeur, final String separateurChamp) {
		// A null separator keeps the default double quote.
		if (separateurChamp != null) this.separateurChamp = separateurChamp;
		setLayout(new BorderLayout(0, 0));
		this.type = type;

		champs = new JTextField();
		// Ctrl+S in the field saves the script, the same binding used by the panels in
		// ChampsTexteNombre.
		ChampsTexteNombre.ControlSPourEnregistrer(champs);
		add(champs, BorderLayout.CENTER);
		champs.setColumns(10);
		
		Fc.creerMenuClicDroit(champs);

		JPanel panelBoutons = new JPanel();
		add(panelBoutons, BorderLayout.EAST);

		btnTesterExpression = new JButton("");
		btnTesterExpression.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// type must not be null; only "REGEX" selects index 2, and any other type, such as
				// "CSS", selects index 0.
				if (type.equals("REGEX")) {
					developpeur.selectOrRegex.setSelectedIndex(2);
				} else developpeur.selectOrRegex.setSelectedIndex(0);
				developpeur.tabbedPane.setSelectedComponent(developpeur.panel_test);
				// The expression, an empty mask and the outerHTML choice are all set before
				// testerExpression runs, so the test reads these values rather than earlier ones.
				developpeur.selecteurCSS.setText(getText());
				developpeur.textMasque.setText("");
				developpeur.selectionSelect.setSelectedItem("outerHTML");
				developpeur.testerExpression();
			}
		});
		btnTesterExpression.setToolTipText(Tr.t("Tester l'expression"));
		btnTesterExpression.setIcon(new ImageIcon(Developpeur.class.getResource("/img/jwatch_obj.png")));
		panelBoutons.add(btnTesterExpression);

		btnCmtLaTrouver = new JButton("");
		btnCmtLaTrouver.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When browsing is unsupported, the click does nothing; I/O and URI errors are
				// only printed.
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					
					try {
						if (type.equals("REGEX")) {
							Desktop.getDesktop().browse(new URI("https://www.editeur.example/regex.php"));
						} else {
							Desktop.getDesktop().browse(new URI("https://www.editeur.example/inspecteur.php"));
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		btnCmtLaTrouver.setIcon(new ImageIcon(Developpeur.class.getResource("/img/question-mark.png")));
		btnCmtLaTrouver.setToolTipText(Tr.t("Comment la trouver ?"));
		panelBoutons.add(btnCmtLaTrouver);
		
		setText(valeurInitiale, true);
		
	}
	
	/** METTRE UN TEXTE POUR LE SELECTEUR */
	void setText(Object texte, boolean depuisCode) {
		// A null value empties the field, unlike ChampsTexteNombre, which shows "NULL".
		if (texte == null) {
			champs.setText("");
			return;
		}
		if (depuisCode) {
			champs.setText(ChampsTexteNombre.code2TextePourChamp(texte));
		} else {
			champs.setText(texte.toString());
		}
	}
	
	/** RECUPERER LE TEXTE DU SELECTEUR */
	String getText() {
		return champs.getText();
	}
	
	/** RECUPERER LE TEXTE DU SELECTEUR POUR LE CODE */
	String getTextPourCode() {
		return ChampsTexteNombre.stringToCode(champs.getText());
	}
	
	/** ACTIVER LE SELECTEUR ET SES BOUTONS */
	void activer() {
		champs.setEnabled(true);
		btnTesterExpression.setEnabled(true);
		btnCmtLaTrouver.setEnabled(true);
	}

	/** DESACTIVER LE SELECTEUR ET SES BOUTONS */
	void desactiver() {
		champs.setEnabled(false);
		btnTesterExpression.setEnabled(false);
		btnCmtLaTrouver.setEnabled(false);
	}
}
