/*
 * A panel for entering a value as a number, text or NULL, chosen with three grouped radio buttons,
 * either typed in a text field or picked from a combo box that takes the field's centre slot.
 * setSelectModelTentative turns a map, list or array into combo entries of valeur and label, keeps
 * the current value in the list, picks the matching radio and swaps in the combo; a plain value
 * goes into the free field instead. Picking a combo entry writes its valeur into the field, so
 * getText, getObject and getTextPourCode read the field, never the combo. The static helpers
 * decode JSON string content for display, encode text back for code, and bind Ctrl+S to saving the
 * script.
 */
package main;

import com.google.gson.Gson;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@SuppressWarnings("serial")
/**
 * Panel de saisie d'une valeur : texte, nombre ou NULL, en champ libre ou dans une liste de choix.
 */
class ChampsTexteNombre extends JPanel {
	
	JRadioButton cbxTexte;
	JRadioButton cbxNombre;
	JRadioButton cbxNull;
	JTextField champ;
	String separateurChamp = "\"";
	JLabel lblChargement;
	JCheckBox saisieLibre;
	JComboBox<ValeurSelectChampTexteNombre> select;
	
	ChampsTexteNombre(Object valeurInitiale, String separateurChamp) {
		if (separateurChamp != null) this.separateurChamp = separateurChamp;
		setLayout(new BorderLayout(0, 0));
		
		cbxTexte = new JRadioButton(Tr.t("Texte"));
		
		champ = new JTextField();
		Fc.creerMenuClicDroit(champ);
		champ.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// A released key whose character matches a letter switches the radio to Texte; for
				// example, typing "abc" after choosing Nombre makes the value text.
				String txt = Fc.trouverTxtReturnNull("([a-zA-Z]+)", String.valueOf(e.getKeyChar()), 1);
				if (txt != null) {
					cbxTexte.setSelected(true);
				}
			}
		});
		ControlSPourEnregistrer(champ);
		add(champ, BorderLayout.CENTER);
		champ.setColumns(10);

		JPanel panelBoutons = new JPanel();
		add(panelBoutons, BorderLayout.EAST);

		ButtonGroup groupeRadio = new ButtonGroup();

		cbxNombre = new JRadioButton(Tr.t("Nombre"));
		cbxNombre.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				champ.setEnabled(true);
				select.setEnabled(true);
			}
		});
		ControlSPourEnregistrer(cbxNombre);
		panelBoutons.add(cbxNombre);

		cbxTexte.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				champ.setEnabled(true);
				select.setEnabled(true);
			}
		});
		ControlSPourEnregistrer(cbxTexte);
		panelBoutons.add(cbxTexte);

		cbxNull = new JRadioButton("NULL");
		cbxNull.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				champ.setEnabled(false);
				select.setEnabled(false);
			}
		});
		ControlSPourEnregistrer(cbxNull);
		panelBoutons.add(cbxNull);

		groupeRadio.add(cbxNombre);
		groupeRadio.add(cbxTexte);
		groupeRadio.add(cbxNull);
		
		saisieLibre = new JCheckBox(Tr.t("Saisie libre"));
		saisieLibre.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (saisieLibre.isSelected()) {
					setChampLibre();
				} else setSelect();
				
				// The layout is revalidated unless a cloud manager exists and the simple editor
				// mode is forced; Swing does not lay out a swapped component until a revalidation.
				if (GestionnaireCloud.gestionnaireCloud == null || !Developpeur.conf.forcerEditeurModeSimple) {
					synchronized (getTreeLock()) {
						validate();
						revalidate();
					}
				}
			}
		});
		ControlSPourEnregistrer(saisieLibre);
		panelBoutons.add(saisieLibre);
		// The checkbox stays hidden until setSelectModelTentative installs a list.
		saisieLibre.hide();
		
		lblChargement = new JLabel(Tr.t("Un script est en train de charger une valeur dans ce champs. Veuillez patienter..."));
		add(lblChargement, BorderLayout.SOUTH);
		lblChargement.hide();
		
		select = new JComboBox<>();
		select.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events write, so deselecting the old item leaves the field alone;
				// setText with false shows valeur through toString without JSON decoding.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					ValeurSelectChampTexteNombre selectionne = (ValeurSelectChampTexteNombre) select.getSelectedItem();
					setText(selectionne.valeur, false);
				}
			}
		});
		ControlSPourEnregistrer(select);

		// A null initial value ticks NULL; a non-null one leaves every radio unselected, and then
		// getObject returns the raw text and getTextPourCode encodes it as text.
		setText(valeurInitiale, true);
	}
	
	
	/** METTRE UN TEXTE POUR LE SELECTEUR */
	void setText(Object texte, boolean depuisCode) {
		// NULL is shown as text and both inputs are disabled; a non-null value re-enables them but
		// leaves the radio choice as it was.
		if (texte == null) {
			champ.setText("NULL");
			champ.setEnabled(false);
			select.setEnabled(false);
			cbxNull.setSelected(true);
		} else {
			champ.setText((depuisCode) ? code2TextePourChamp(texte) : texte.toString());
			champ.setEnabled(true);
			select.setEnabled(true);
		}
	}
	
	/** RECUPERER LE TEXTE DU SELECTEUR */
	String getText() {
		// Returns the field's text as shown, which already holds decoded content.
		if (cbxNull.isSelected()) {
			return null;
		}
		return champ.getText();
	}
	
	/** RECUPERER L'OBJET DU SELECTEUR */
	Object getObject() {
		if (cbxNull.isSelected()) {
			return null;
		} else {
			if (cbxNombre.isSelected()) {
				// The trimmed text is parsed as a BigDecimal, e.g. " 12 " gives 12, with all its
				// digits; text that is no number, such as "12,5", is returned as it is.
				try {
					return new BigDecimal(champ.getText().trim());
				} catch (NumberFormatException e) {
					return champ.getText();
				}
			} else return champ.getText();
		}
	}
	
	/** RECUPERER LE TEXTE DU SELECTEUR POUR LE CODE */
	String getTextPourCode() {
		// NULL gives the literal null. Nombre gives the text unquoted, so 12.5 stays 12.5. Any
		// other choice gives a quoted string from stringToCode.
		if (cbxNull.isSelected()) {
			return "null";
		} else if (cbxNombre.isSelected()) {
			return champ.getText();
		} else return stringToCode(champ.getText());
	}

	void setSelect() {
		// The caller must revalidate for the combo to appear, as the saisieLibre listener does.
		remove(champ);
		add(select, BorderLayout.CENTER);
	}
	
	/**
	 * Si c'est une HashMap alors on parcours les valeurs et on ajoute les clefs valeurs,
	 * Si c'est une ArrayList alors on parcours les valeurs, et si elles ont 2 élément on met la clef valeur sinon on met clef et valeur identique,
	 * Si c'est un tableau, on ajoute ses éléments,
	 * Sinon on met la valeur dans le champ libre.
	 */
	@SuppressWarnings("unchecked")
	void setSelectModelTentative(Object modelDonnees) {
		boolean passageEnTxt = false;
		ArrayList<ValeurSelectChampTexteNombre> model = new ArrayList<ValeurSelectChampTexteNombre>();
		// Each map key becomes the stored valeur and its value the shown label, in the map's
		// iteration order.
		if (modelDonnees instanceof HashMap) {
			HashMap<Object, Object> dictionnaire = (HashMap<Object, Object>) modelDonnees;
			for (Map.Entry mapEntry : dictionnaire.entrySet()) {
				Object cle = mapEntry.getKey();
				Object valeur = mapEntry.getValue();
				ValeurSelectChampTexteNombre entree = new ValeurSelectChampTexteNombre();
				entree.label = valeur;
				entree.valeur = cle;
				model.add(entree);
			}
		} else if (modelDonnees instanceof ArrayList) {
			Iterator it = ((ArrayList) modelDonnees).iterator();
			int i = 0;
			while (it.hasNext()) {
				Object rangee = (Object) it.next();
				if (rangee instanceof Object[]) {
					Object[] sRangee = (Object[]) rangee;
					// A two-element row such as {1, "Un"} stores 1 and shows "Un"; a row of any
					// other length is used as both valeur and label.
					if (sRangee.length == 2) {
						ValeurSelectChampTexteNombre entree = new ValeurSelectChampTexteNombre();
						entree.label = sRangee[1];
						entree.valeur = sRangee[0];
						model.add(entree);
					} else {
						ValeurSelectChampTexteNombre entree = new ValeurSelectChampTexteNombre();
						entree.label = rangee;
						entree.valeur = rangee;
						model.add(entree);
					}
				} else if (rangee instanceof HashMap) {
					HashMap hRangee = (HashMap) rangee;
					// Only the first key in iteration order is used, paired with its value, and
					// any further entries of the row are ignored.
					Object clef2 = hRangee.keySet().iterator().next();
					if (clef2 != null) {
						ValeurSelectChampTexteNombre entree = new ValeurSelectChampTexteNombre();
						entree.label = hRangee.get(clef2);
						entree.valeur = clef2;
						model.add(entree);
					} else {
						ValeurSelectChampTexteNombre entree = new ValeurSelectChampTexteNombre();
						entree.label = hRangee;
						entree.valeur = hRangee;
						model.add(entree);
					}
				} else {
					ValeurSelectChampTexteNombre entree = new ValeurSelectChampTexteNombre();
					entree.label = rangee;
					entree.valeur = rangee;
					model.add(entree);
				}
				i++;
			}
			
		} else if (modelDonnees instanceof Object[][] || modelDonnees instanceof Object[]) {
			Object[] tab = (Object[]) modelDonnees;
			for (int i=0;i<tab.length;i++) {
				Object rangee = tab[i];
				if ((rangee instanceof Object[]) && ((Object[]) rangee).length == 2) {
					Object[] rangeeTab = (Object[]) rangee;
					ValeurSelectChampTexteNombre entree = new ValeurSelectChampTexteNombre();
					entree.label = rangeeTab[1];
					entree.valeur = rangeeTab[0];
					model.add(entree);
				} else {
					ValeurSelectChampTexteNombre entree = new ValeurSelectChampTexteNombre();
					entree.label = rangee;
					entree.valeur = rangee;
					model.add(entree);
				}
			}
		} else { // Valeur simple : on la met dans le champ libre et on coche le type correspondant
			// Only Integer, Float, Double, Long, BigDecimal and BigInteger tick Nombre; any other
			// value, a Short for example, ticks Texte.
			setText(modelDonnees, false);
			setChampLibre();
			if (modelDonnees instanceof Integer || modelDonnees instanceof Float || modelDonnees instanceof Double || modelDonnees instanceof Long || modelDonnees instanceof BigDecimal || modelDonnees instanceof BigInteger) {
				cbxNombre.setSelected(true);
			} else {
				cbxTexte.setSelected(true);
			}
			return;
		}
		
		// The current value is read through getObject, so it follows the radio at call time: with
		// Nombre and "12" it is BigDecimal 12, which does not equal an Integer 12 entry, so a new
		// entry is added in front.
		Object valeurChamp = getObject();
		Integer contient = null; // Position de la valeur du champ dans la liste
		if (valeurChamp == null) contient = null;
		Iterator<ValeurSelectChampTexteNombre> it = model.iterator();
		int i=0;
		while (it.hasNext()) {
			Object controle = it.next().valeur;
			// If several entries match, the last matching index is kept.
			if (controle != null && (controle.equals(valeurChamp) || controle == valeurChamp)) {
				contient = i;
			}
			if (controle instanceof Integer ||controle instanceof Float ||controle instanceof Double || valeurChamp instanceof Long
				|| valeurChamp instanceof BigDecimal || controle instanceof BigInteger) {
				passageEnTxt = true;
			}
			i++;
		}
		
		/** SI LA LISTE NE CONTIENT PAS LA VALEUR, ON L'AJOUTE EN TETE */
		if (contient == null) {
			ValeurSelectChampTexteNombre entree = new ValeurSelectChampTexteNombre();
			entree.label = valeurChamp;
			entree.valeur = valeurChamp;
			model.add(0, entree);
		}
		
		/** SI UNE VALEUR DE LA LISTE EST UN NOMBRE, ON PASSE EN TEXTE */
		if (passageEnTxt) {
			cbxTexte.setSelected(true);
		} else {
			if (valeurChamp instanceof Integer || valeurChamp instanceof Float || valeurChamp instanceof Double ||  valeurChamp instanceof Long
				|| valeurChamp instanceof BigDecimal || valeurChamp instanceof BigInteger) {
					cbxNombre.setSelected(true);
			} else {
				cbxTexte.setSelected(true);
			}
		}
		
		// Each call replaces the whole combo model with the newly built list.
		select.setModel(new DefaultComboBoxModel<>(model.toArray(new ValeurSelectChampTexteNombre[model.size()])));
		// contient indexes the list as it was before any insertion; when nothing matched, index 0
		// is the inserted current value.
		select.setSelectedIndex((contient != null) ? contient : 0);
		setSelect();
		saisieLibre.show();
		// A null current value is listed as a null entry at the head, and NULL stays ticked with
		// both inputs disabled.
		if (valeurChamp == null) {
			cbxNull.setSelected(true);
			champ.setEnabled(false);
			select.setEnabled(false);
		}
	}
	
	void setChampLibre() {
		// This is the reverse of setSelect, and the caller must revalidate in the same way.
		remove(select);
		add(champ, BorderLayout.CENTER);
	}
	
	/* ************************************************************** *
	 * ********************* FONCTIONS UTILITAIRES ****************** *
	 * ************************************************************** */
	
	/** BINDING POUR ENREGISTRER AVEC "CTRL + S" */
	static void ControlSPourEnregistrer(final Component comp) {
		comp.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}
			
			public void keyPressed(KeyEvent e) {
				// On each Ctrl+S, modifierScriptEnFonctionDeLassistant runs before
				// enregistrerScript, both on the static Developpeur.developpeur instance, which
				// must already exist.
				if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_S) {
					Developpeur.developpeur.modifierScriptEnFonctionDeLassistant();
					Developpeur.developpeur.enregistrerScript(new BoutonTroisPoints(Developpeur.developpeur.enregistrerAssistant, Tr.t("Enregistrer")), false);
				}
			}
			
			public void keyReleased(KeyEvent e) {
			}
		});
	}
	
	/** Décode le texte comme le contenu d'une chaîne JSON pour l'afficher dans le champ. */
	static String code2TextePourChamp(Object obj) {
		org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
		try {
			// The text is wrapped in double quotes and parsed as a JSON string, so escapes are
			// decoded: the characters a, backslash, n, b become a, a newline and b. Text that is
			// not valid string content yields the "PARSING ERROR" message instead.
			Object objJson = parser.parse("\"" + obj.toString() + "\"");
			return objJson.toString();
		} catch (ParseException e) {
			e.printStackTrace();
			return new String("PARSING ERROR : " + e.toString());
		}
	}
	
	static String stringToCode(String str) {
		// Gson returns the text as a quoted, escaped JSON string, so ab"c becomes "ab\"c"; the
		// result then goes through Fc.remplacerCaracteresHTML.
		String texteJson = Fc.remplacerCaracteresHTML(new Gson().toJson(str));
		// When the result contains $, only the first and last quote are replaced with single
		// quotes; for example, a$b gives 'a$b', and inner escaped quotes stay as they are.
		if (texteJson != null && texteJson.contains("$")) texteJson = texteJson.replaceFirst("^\"", "'").replaceFirst("\"$", "'").toString();
		return texteJson;
	}
}
