package main;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jregex.Matcher;
import jregex.Pattern;

public class Developpeur extends JFrame {

	static Developpeur developpeur = null;

	JComboBox typeScript;
	Concurrent scriptTmp = new Concurrent("");

	ArrayList<RowSpec> assistantRowSpecs = new ArrayList<RowSpec>();
	boolean isAssistantGere = false;
	HashMap<Object, String> champ2ligne = new HashMap<Object, String>();
	HashMap<Component, String> champ2position = new HashMap<Component, String>();
	int iAssistantRow = 2;
	HashMap<String, String> jeuParametresAssistantEnregistres = new HashMap<String, String>();
	public Editeur editeur;
	private JTextField url;
	private JTextField nom;
	private JButton boutonLienExt;
	JPanel panel_assistant;
	private JScrollPane scrollPane_2;
	JButton enregistrerAssistant = null;
	JPanel assistant;
	private JTextField nomScriptAssitant;
	private JTextField urlSiteAssistant;
	private JLabel lblNewLabel_3;
	private JLabel lblNewLabel_4;
	private JLabel lblNewLabel_5;

	/**
	 * Rebuilds the assistant panel from the three scripts. The one shown in the editor is read as
	 * typed, the two others come from scriptTmp after preprocessing.
	 */
	protected void creerAssistant() {
		String scriptLiens, scriptFinal, scriptGroovy;
		if (typeScript.getSelectedIndex() == 0) {
			scriptLiens = editeur.getText();
			scriptFinal = preTraitementScriptGroovy(scriptTmp.scriptFinal);
			scriptGroovy = preTraitementScriptGroovy(scriptTmp.scriptGroovy);
		} else if (typeScript.getSelectedIndex() == 1) {
			scriptGroovy = editeur.getText();
			scriptFinal = preTraitementScriptGroovy(scriptTmp.scriptFinal);
			scriptLiens = preTraitementScriptGroovy(scriptTmp.scriptLiens);
		} else {
			scriptFinal = editeur.getText();
			scriptGroovy = preTraitementScriptGroovy(scriptTmp.scriptGroovy);
			scriptLiens = preTraitementScriptGroovy(scriptTmp.scriptLiens);
		}

		// All layout state is reset before scanning: rows 1 and 2 are the name row, so
		// iAssistantRow restarts at 2 and is moved past it right after.
		assistant.removeAll();
		// The map is replaced rather than cleared, under its own lock, so a save walking the old
		// map does not see it emptied.
		synchronized (champ2ligne) {
			champ2ligne = new HashMap<Object, String>();
		}

		champ2position = new HashMap<Component, String>();
		assistantRowSpecs = new ArrayList<RowSpec>();
		iAssistantRow = 2;
		isAssistantGere = false;
		assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
		assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
		JLabel lblNewLabel_1 = new JLabel(Tr.t("Nom du script") + " :");
		champ2position.put(lblNewLabel_1, "2, 2, right, default");
		nomScriptAssitant = new JTextField();
		nomScriptAssitant.setText(nom.getText());
		Fc.creerMenuClicDroit(nomScriptAssitant);
		// Each key release copies the text back to the main name field, and Ctrl+S saves from here
		// without leaving the assistant.
		nomScriptAssitant.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				nom.setText(nomScriptAssitant.getText());

				if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.enregistrerAssistant,
							Tr.t("Enregistrer")), false);
				}
			}
		});
		champ2position.put(nomScriptAssitant, "4, 2, fill, default");
		nomScriptAssitant.setColumns(10);
		iAssistantRow += 2;

		JLabel lblNewLabel_2 = new JLabel(Tr.t("URL du site") + " :");
		urlSiteAssistant = new JTextField();
		urlSiteAssistant.setText(url.getText());
		Fc.creerMenuClicDroit(urlSiteAssistant);
		urlSiteAssistant.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				url.setText(urlSiteAssistant.getText());

				if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.enregistrerAssistant,
							Tr.t("Enregistrer")), false);
				}
			}
		});
		String scriptFinalTest, scriptGroovyTest;
		if (typeScript.getSelectedIndex() == 0) {
			scriptFinalTest = preTraitementScriptGroovy(scriptTmp.scriptFinal);
			scriptGroovyTest = preTraitementScriptGroovy(scriptTmp.scriptGroovy);
		} else if (typeScript.getSelectedIndex() == 1) {
			scriptGroovyTest = editeur.getText();
			scriptFinalTest = preTraitementScriptGroovy(scriptTmp.scriptFinal);
		} else {
			scriptFinalTest = editeur.getText();
			scriptGroovyTest = preTraitementScriptGroovy(scriptTmp.scriptGroovy);
		}
		// The URL row is only added when the FORPAGE or FINAL script has content; for INITIAL,
		// scriptLiens is not checked. When skipped, iAssistantRow is not advanced, so the
		// separator takes row 4.
		if ((scriptFinalTest == null || scriptFinalTest.trim().equals(""))
				&& (scriptGroovyTest == null || scriptGroovyTest.trim().equals(""))) {
			// On cache le champ de l'URL car les
			// scripts FORPAGE et FINAL sont vides
		} else {
			assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
			assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
			champ2position.put(lblNewLabel_2, "2, 4, right, default");
			JPanel panURL = new JPanel();
			panURL.setLayout(new BorderLayout());
			panURL.add(urlSiteAssistant, BorderLayout.CENTER);
			boutonLienExt = new JButton("");
			boutonLienExt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (Desktop.isDesktopSupported()) {
						if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
							try {
								String lien = urlSiteAssistant.getText().trim();
								if (!lien.equals("")) {
									Desktop.getDesktop().browse(new URI(lien));
									developpeur.revaliderApresDelai();
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (URISyntaxException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			});
			boutonLienExt.setIcon(new ImageIcon(Developpeur.class.getResource("/img/external.png")));
			boutonLienExt.setToolTipText(Tr.t("Ouvrir le lien dans le navigateur"));
			panURL.add(boutonLienExt, BorderLayout.EAST);
			champ2position.put(panURL, "4, 4, default, default");
			iAssistantRow += 2;

		}
		urlSiteAssistant.setColumns(10);
		assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
		assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
		JSeparator separator_7 = new JSeparator();
		// Spans three columns (2 to 4) so the separator crosses both the label and the field
		// column.
		champ2position.put(separator_7, "2, " + iAssistantRow + ", 3, 1");
		iAssistantRow += 2;

		// Each scan adds rows and components to champ2position and sets isAssistantGere when a
		// tagged variable is found; without any, the help page is shown instead.
		repererVariablesAssistant("INITIAL", scriptLiens);
		repererVariablesAssistant("FORPAGE", scriptGroovy);
		repererVariablesAssistant("FINAL", scriptFinal);

		// Trailing gap, a 20dlu spacer and a last row close the form so the final field is not
		// flush with the bottom.
		assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
		assistantRowSpecs.add(RowSpec.decode("20dlu"));
		assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
		assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
		// Components are only added after the layout is set, since their constraint strings refer
		// to rows of this layout.
		if (isAssistantGere) {
			assistant.setLayout(new FormLayout(
					new ColumnSpec[] { FormSpecs.RELATED_GAP_COLSPEC, FormSpecs.DEFAULT_COLSPEC,
							FormSpecs.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow"),
							FormSpecs.RELATED_GAP_COLSPEC },
					assistantRowSpecs.toArray(new RowSpec[assistantRowSpecs.size()])));
			for (Map.Entry<Component, String> e : champ2position.entrySet()) {
				assistant.add(e.getKey(), e.getValue());
			}
			enregistrerAssistant = new JButton(Tr.t("Enregistrer"));
			enregistrerAssistant.setFont(new Font("Tahoma", Font.BOLD, 17));
			enregistrerAssistant.setIcon(new ImageIcon(Developpeur.class.getResource("/img/save.png")));
			enregistrerAssistant.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The text shows "..." while saving; the fields are written into the scripts
					// on the event thread, then the save runs on a separate thread so the window
					// stays responsive.
					enregistrerAssistant.setText("...");
					modifierScriptEnFonctionDeLassistant();
					new Thread() {
						public void run() {
							enregistrerScript(
									new BoutonTroisPoints(enregistrerAssistant, Tr.t("Enregistrer")), false);
						}
					}.start();
				}
			});
			panel_assistant.add(enregistrerAssistant, BorderLayout.SOUTH);

			// Deferred until after layout so the scroll pane starts at the top rather than keeping
			// the previous position.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					scrollPane_2.getViewport().setViewPosition(new Point(0, 0));
				}
			});
		} else {
			assistant.setLayout(new FormLayout(
					new ColumnSpec[] { FormSpecs.RELATED_GAP_COLSPEC, ColumnSpec.decode("200dlu"),
							FormSpecs.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow"),
							FormSpecs.RELATED_GAP_COLSPEC },
					new RowSpec[] { FormSpecs.RELATED_GAP_ROWSPEC, FormSpecs.DEFAULT_ROWSPEC,
							FormSpecs.RELATED_GAP_ROWSPEC, FormSpecs.DEFAULT_ROWSPEC, FormSpecs.RELATED_GAP_ROWSPEC,
							RowSpec.decode("70dlu"), FormSpecs.RELATED_GAP_ROWSPEC, FormSpecs.DEFAULT_ROWSPEC,
							FormSpecs.RELATED_GAP_ROWSPEC, FormSpecs.DEFAULT_ROWSPEC, FormSpecs.RELATED_GAP_ROWSPEC,
							FormSpecs.DEFAULT_ROWSPEC }));
			lblNewLabel_3 = new JLabel(Tr.t("Ce script ne gère pas l'assistant de personnalisation"));
			lblNewLabel_3.setFont(new Font("Tahoma", Font.BOLD, 13));
			lblNewLabel_3.setHorizontalAlignment(SwingConstants.CENTER);
			assistant.add(lblNewLabel_3, "2, 4, 3, 1");

			lblNewLabel_4 = new JLabel(Tr.t("Comment interfacer ce script avec l'assistant ?"));
			lblNewLabel_4.setHorizontalAlignment(SwingConstants.CENTER);
			lblNewLabel_4.setFont(new Font("Tahoma", Font.ITALIC, 12));
			assistant.add(lblNewLabel_4, "2, 8, 3, 1");

			lblNewLabel_5 = new JLabel("<html><br>" + Tr.t(
					"Pour cela vous devez inscrire des commentaires normalisés après les variables que vous voulez personnaliser.<br><br>Exemple pour un sélecteur css ciblant un titre :<br>myCssSelector = \"h1\" //WIZ_VARIABLE #name:Sélecteur du titre #css<br><br>Commentaires disponibles :<br><br>")
					+ texteDocCommentaires);
			assistant.add(lblNewLabel_5, "2, 10, 3, 1");

		}
		// Mémoire du jeu de paramètres de l'assistant :
		jeuParametresAssistantEnregistres = getJeuParametresAssistant();
	}

	/**
	 * Returns the live text for the script type: the editor when that type is the one selected in
	 * typeScript (0 INITIAL, 1 FORPAGE, 2 FINAL), otherwise the copy held in scriptTmp. An unknown
	 * type gives null.
	 */
	String getCodeAmodifAssitant(String type) {
		if (type.equals("INITIAL")) {
			if (typeScript.getSelectedIndex() == 0) {
				return editeur.getText();
			} else {
				return scriptTmp.scriptLiens;
			}
		} else if (type.equals("FORPAGE")) {
			if (typeScript.getSelectedIndex() == 1) {
				return editeur.getText();
			} else {
				return scriptTmp.scriptGroovy;
			}
		} else if (type.equals("FINAL")) {
			if (typeScript.getSelectedIndex() == 2) {
				return editeur.getText();
			} else {
				return scriptTmp.scriptFinal;
			}
		}
		return null;
	}

	/**
	 * Writes each assistant field back into its script line. Each field's line is located again
	 * through the editor offsets right before it is rewritten, so earlier replacements that change
	 * lengths do not shift later ones.
	 */
	protected void modifierScriptEnFonctionDeLassistant() {
		// Locked on the same map object that creerAssistant replaces under this lock, so a rebuild
		// cannot swap the map in the middle of this walk.
		synchronized (champ2ligne) {
			for (Map.Entry<Object, String> eChamp : champ2ligne.entrySet()) {
				// Values are "TYPE_LINE" or, for code blocks, "TYPE_FIRST_LAST", where TYPE is
				// INITIAL, FORPAGE or FINAL; the split relies on the type names holding no
				// underscore.
				String[] infosLigne = eChamp.getValue().split("_");
				Object champ = eChamp.getKey();
				if (champ.equals(urlSiteAssistant)) {
					url.setText(urlSiteAssistant.getText());
					continue;
				}
				if (champ.equals(nomScriptAssitant)) {
					nom.setText(nomScriptAssitant.getText());
					continue;
				}
				if (infosLigne.length >= 2 && champ instanceof ChampsSelecteur) {
					Integer[] debutFin = editeur.getOffsetsLigne(infosLigne[0],
							Integer.parseInt(infosLigne[1]));
					if (debutFin != null) {
						// Negative offsets are clamped to zero so substring cannot throw on the
						// start; the end is clamped the same way, so a line reported before the
						// text start collapses to an empty string that never matches.
						int debut = Math.max(0, debutFin[0]);
						int fin = Math.max(0, debutFin[1]);
						String line = getCodeAmodifAssitant(infosLigne[0]).substring(
								debut, fin);
						String lineRemplacement = line;
						// The lazy group stops at the first WIZ_VARIABLE marker; everything after
						// the marker is kept as group 3, so the field's options survive the
						// rewrite. Text before the variable name, such as a type or "def", is
						// dropped because the line is rebuilt from m.start().
						Pattern p = new Pattern("([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_VARIABLE(.*)$");
						Matcher m = p.matcher(line);
						if (m.find()) {
							// Remplacement:
							lineRemplacement = lineRemplacement.substring(0,
									m.start()) + m.group(1) + " = "
									+ ((ChampsSelecteur) champ).getTextPourCode() + "; //WIZ_VARIABLE" + m.group(3);
							remplacerDansScript(infosLigne[0], lineRemplacement, debut, fin);

						}
					}
				} else if (infosLigne.length >= 2 && champ instanceof ChampsTexteNombre) {
					Integer[] debutFin = editeur.getOffsetsLigne(infosLigne[0],
							Integer.parseInt(infosLigne[1]));
					if (debutFin != null) {
						int debut = Math.max(0, debutFin[0]);
						int fin = Math.max(0, debutFin[1]);
						String line = getCodeAmodifAssitant(infosLigne[0]).substring(
								debut, fin);
						String lineRemplacement = line;
						Pattern p = new Pattern("([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_VARIABLE(.*)$");
						Matcher m = p.matcher(line);
						if (m.find()) {
							// Remplacement:
							lineRemplacement = lineRemplacement.substring(0,
									m.start()) + m.group(1) + " = "
									+ ((ChampsTexteNombre) champ).getTextPourCode() + "; //WIZ_VARIABLE" + m.group(3);

							remplacerDansScript(infosLigne[0], lineRemplacement, debut, fin);
						}
					}
				} else if (infosLigne.length >= 2 && champ instanceof ChampListe) {
					Integer[] debutFin = editeur.getOffsetsLigne(infosLigne[0],
							Integer.parseInt(infosLigne[1]));
					if (debutFin != null) {
						int debut = Math.max(0, debutFin[0]);
						int fin = Math.max(0, debutFin[1]);
						String line = getCodeAmodifAssitant(infosLigne[0]).substring(
								debut, fin);
						String lineRemplacement = line;
						Pattern p = new Pattern("([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_LIST(.*)$");
						Matcher m = p.matcher(line);
						if (m.find()) {
							// Remplacement:
							lineRemplacement = lineRemplacement.substring(0,
									m.start()) + m.group(1) + " = "
									+ ((ChampListe) champ).getPourCode() + "; //WIZ_LIST" + m.group(3);
							remplacerDansScript(infosLigne[0], lineRemplacement, debut, fin);

						}
					}
				} else if (infosLigne.length >= 2 && champ instanceof ChampMap) {
					Integer[] debutFin = editeur.getOffsetsLigne(infosLigne[0],
							Integer.parseInt(infosLigne[1]));
					if (debutFin != null) {
						int debut = Math.max(0, debutFin[0]);
						int fin = Math.max(0, debutFin[1]);
						String line = getCodeAmodifAssitant(infosLigne[0]).substring(
								debut, fin);
						String lineRemplacement = line;
						Pattern p = new Pattern("([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_MAP(.*)$");
						Matcher m = p.matcher(line);
						if (m.find()) {
							// Remplacement:
							lineRemplacement = lineRemplacement.substring(0,
									m.start()) + m.group(1) + " = "
									+ ((ChampMap) champ).getPourCode() + "; //WIZ_MAP" + m.group(3);
							remplacerDansScript(infosLigne[0], lineRemplacement, debut, fin);
						}
					}
				} else if (infosLigne.length >= 2 && champ instanceof JCheckBox) {
					Integer[] debutFin = editeur.getOffsetsLigne(infosLigne[0],
							Integer.parseInt(infosLigne[1]));
					if (debutFin != null) {
						int debut = Math.max(0, debutFin[0]);
						int fin = Math.max(0, debutFin[1]);
						String line = getCodeAmodifAssitant(infosLigne[0]).substring(
								debut, fin);
						String lineRemplacement = line;
						Pattern p = new Pattern("([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_VARIABLE(.*)$");
						Matcher m = p.matcher(line);
						if (m.find()) {
							// Remplacement:
							lineRemplacement = lineRemplacement.substring(0,
									m.start()) + m.group(1) + " = "
									+ (((JCheckBox) champ).isSelected() ? "true" : "false") + "; //WIZ_VARIABLE" + m.group(3);
							remplacerDansScript(infosLigne[0], lineRemplacement, debut, fin);
						} else {
							// Fallback for boolean lines tagged WIZ_BOOL or WIZ_BOOLEAN; the
							// optional "EAN" group is null for the short tag, so it is turned into
							// an empty string to keep the original tag spelling.
							Pattern p2 = new Pattern("([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_BOOL(EAN)?(.*)$");
							Matcher m2 = p2.matcher(line);
							if (m2.find()) {
								// Remplacement:
								lineRemplacement = lineRemplacement.substring(0,
										m2.start()) + m2.group(1) + " = "
										+ (((JCheckBox) champ).isSelected() ? "true" : "false") + "; //WIZ_BOOL"
										+ (m2.group(3)==null?"":m2.group(3))+ m2.group(4);
								remplacerDansScript(infosLigne[0], lineRemplacement, debut, fin);
							}
						}
					}
				} else if (infosLigne.length >= 2 && champ instanceof JTextArea) {
					Integer[] debutFin = editeur.getOffsetsLigne(infosLigne[0],
							Integer.parseInt(infosLigne[1]));
					if (debutFin != null) {
						int debut = Math.max(0, debutFin[0]);
						int fin = Math.max(0, debutFin[1]);
						String line = getCodeAmodifAssitant(infosLigne[0]).substring(
								debut, fin);
						String lineRemplacement = line;
						// Text lines only match when the right-hand side is a single double-quoted
						// literal, with an optional semicolon before the WIZ_TEXT marker; the new
						// value goes through stringToCode so quotes and line breaks stay valid in
						// the script.
						Pattern p = new Pattern("([a-z0-9A-Z_]+)\\s*=\\s*\"(.*?)\"\\s*;?\\s*//WIZ_TEXT(.*)$");
						Matcher m = p.matcher(line);
						if (m.find()) {
							// Remplacement:
							lineRemplacement = lineRemplacement.substring(0,
									m.start()) + m.group(1) + " = "
									+ ChampsTexteNombre.stringToCode(((JTextArea) champ).getText()) + "; //WIZ_TEXT" + m.group(3);
							remplacerDansScript(infosLigne[0], lineRemplacement, debut, fin);

						}
					}
				} else if (infosLigne.length >= 2 && champ instanceof Editeur) {
					Integer[] debutFinPremiereLigne = editeur.getOffsetsLigne(infosLigne[0],
							Integer.parseInt(infosLigne[1]));
					// A code block spans two script lines, so its key carries a third part, the
					// last line; the first and last line offsets bound the portion that is
					// rewritten.
					Integer[] debutFinDerniereLigne = editeur.getOffsetsLigne(infosLigne[0],
							Integer.parseInt(infosLigne[2]));
					if (debutFinPremiereLigne != null && debutFinDerniereLigne != null) {

						String portion = getCodeAmodifAssitant(infosLigne[0]).substring(
								debutFinPremiereLigne[0], debutFinDerniereLigne[1]);

						String portionRemplacement = portion;
						// The opening marker must end its line with "<", and the closing one is
						// "//" then ">" then WIZ_CODE, spaces allowed between; both must be found
						// or the block is left untouched.
						Pattern p = new Pattern("//WIZ_CODE(.*)<\\s*$", jregex.Pattern.MULTILINE);
						Matcher m = p.matcher(portion);
						Pattern p2 = new Pattern("^(.*)//\\s*>\\s*WIZ_CODE", jregex.Pattern.MULTILINE);
						Matcher m2 = p2.matcher(portion);
						if (m.find() && m2.find()) {
							// Remplacement:
							portionRemplacement = portionRemplacement.substring(0,
									m.start()) + "//WIZ_CODE" + m.group(1) + "<\n" + ((Editeur) champ).getText()
									+ "//> WIZ_CODE";

							remplacerDansScript(infosLigne[0], portionRemplacement, debutFinPremiereLigne[0],
									debutFinDerniereLigne[1]);
						}
					}
				}
			}
		}
	}
}
