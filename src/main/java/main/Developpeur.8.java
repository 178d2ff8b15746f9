package main;

import groovy.jmx.builder.JmxBuilder;
import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.lang.GroovyShell;
import groovy.lang.Script;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jregex.Matcher;
import jregex.Pattern;

public class Developpeur extends JFrame {
	JComboBox typeScript;
	Concurrent scriptTmp = new Concurrent("");

	// Pour accéder au méga-importer et réaliser des actions par programmation
	MegaImporter megaImporter = null;

	// Les valeurs des paramètres définis dans l'assistant
	// Object : le composant du formulaire
	// String : le type de script + "_" + le numéro de ligne dans l'éditeur
	HashMap<Object, String> champ2ligne = new HashMap<Object, String>();

	// Jeu de paramètres définis par l'assistant et enregistré par défaut
	HashMap<String, String> jeuParametresAssistantEnregistres = new HashMap<String, String>();

	SimpleCrawler crawlCodeCommentaire = null;
	public Editeur editeur;

	boolean isModifNonEnregistreeParametresAssistant() {
		// Both sides are built by getJeuParametresAssistant, so comparing their toString forms
		// compares every key and value. It only finds no change while the same component objects
		// are still registered, because the keys are their hash codes.
		if (jeuParametresAssistantEnregistres.toString().equals(getJeuParametresAssistant().toString())) {
			return false;
		}
		return true;
	}

	/** Récupérer les valeurs des paramètres du formulaire, indexées par le hashCode du composant */
	HashMap<String, String> getJeuParametresAssistant() {
		// Keys are each component's hashCode as a string and values are text. A checkbox gives
		// "true" or "false", and a null value is stored as "###NULL###".
		HashMap<String, String> retour = new HashMap<String, String>();
		// Locked on champ2ligne so no component is added or removed while the map is iterated.
		synchronized (champ2ligne) {
			
			for (Map.Entry<Object, String> eChamp : champ2ligne.entrySet()) {
				Object champ = eChamp.getKey();
				if (champ == null) {
					continue;
				}
				Object valeur = "";
				if (champ instanceof Editeur) {
					valeur = ((Editeur) champ).getText();
				}
				else if (champ instanceof Editeur) {
					valeur = ((Editeur) champ).getText();
				}
				else if (champ instanceof JTextArea) {
					valeur = ((JTextArea) champ).getText();
				}
				else if (champ instanceof JCheckBox) {
					valeur = ((JCheckBox) champ).isSelected();
				}
				else if (champ instanceof ChampMap) {
					valeur = ((ChampMap) champ).getPourCode();
				}
				else if (champ instanceof ChampListe) {
					valeur = ((ChampListe) champ).getPourCode();
				}
				else if (champ instanceof ChampsTexteNombre) {
					valeur = ((ChampsTexteNombre) champ).getText();
				}
				else if (champ instanceof ChampsSelecteur) {
					valeur = ((ChampsSelecteur) champ).getText();
				}
				else if (valeur == null) {
					valeur = "###NULL###";
				}
				else {
					valeur = champ.toString();
				}
				if (valeur == null) {
					valeur = "###NULL###";
				}
				
				// Two components with the same hashCode would overwrite each other's entry here.
				retour.put(champ.hashCode() + "", valeur.toString());
			}
		}
		return retour;
	}

	// Obtenir la description des paramètres du formulaire en texte libre.
	String getTextAssistant() {
		// Builds one line per parameter: variable, label and value separated by tabs and ending in
		// "\r\n". Variable and label stay empty when the editor line cannot be matched.
		String txtAssistant = "";
		synchronized (champ2ligne) {

			for (Map.Entry<Object, String> eChamp : champ2ligne.entrySet()) {
				Object champ = eChamp.getKey();
				Object valeur = "";
				if (champ instanceof Editeur) {
					valeur = ((Editeur) champ).getText();
				}
				else if (champ instanceof Editeur) {
					valeur = ((Editeur) champ).getText();
				}
				else if (champ instanceof JTextArea) {
					valeur = ((JTextArea) champ).getText();
				}
				else if (champ instanceof JCheckBox) {
					valeur = ((JCheckBox) champ).isSelected();
				}
				else if (champ instanceof ChampMap) {
					valeur = ((ChampMap) champ).getPourCode();
				}
				else if (champ instanceof ChampListe) {
					valeur = ((ChampListe) champ).getPourCode();
				}
				else if (champ instanceof ChampsTexteNombre) {
					valeur = ((ChampsTexteNombre) champ).getText();
				}
				else if (champ instanceof ChampsSelecteur) {
					valeur = ((ChampsSelecteur) champ).getText();
				}
				else if (valeur == null) {
					valeur = "#NULL#";
				}
				else {
					valeur = champ.toString();
				}
				if (valeur == null) {
					valeur = "#NULL#";
				}
				Object label = "";
				Object variable = "";
				// The line value is "<script type>_<line number>", for example "FORPAGE_12", which
				// splits into the type and the line. Integer.parseInt throws if the second part is
				// not a number.
				String[] infosLigne = eChamp.getValue().split("_");

				if (infosLigne.length >= 2) {
					Integer[] debutFin = editeur.getOffsetsLigne(infosLigne[0], Integer.parseInt(infosLigne[1]));
					if (debutFin != null) {
						// Negative offsets are clamped to 0 before taking the substring.
						int debut = Math.max(0, debutFin[0]);
						int fin = Math.max(0, debutFin[1]);
						String codeAModifier = getCodeAmodifAssitant(infosLigne[0]);
						if (codeAModifier != null) {
							String line = codeAModifier.substring(debut, fin);

							// Matches a wizard line such as "max = 10 //WIZ_INT #name:Maximum".
							// Group 1 is the variable and group 4 holds the options that follow
							// the marker.
							Pattern p = new Pattern("([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_[A-Z]+( |\n)(.*)$");
							Matcher m = p.matcher(line);
							if (m.find()) {
								variable = m.group(1);
								String options = m.group(4);
								// The label is the text after "#name:", up to the next " #" or the
								// end of the options.
								String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", options, 1);
								if (labelOption != null) {
									label = labelOption;
								}
							}
						}
					}
				}
				txtAssistant += variable + "\t\t\t\t" + label + "\t\t\t\t" + valeur + "\r\n";
			}
			return txtAssistant;
		}
	} 
	 
	// Remplacer du code dans l'un des scripts pour utiliser les paramètres de
	// l'assistant
	void remplacerDansScript(String type, String remplacement, int debut, int fin) {
		// Type : INITIAL, FORPAGE, FINAL
		if (type.equals("INITIAL")) {
			// Index 0, 1 and 2 of typeScript are INITIAL, FORPAGE and FINAL. The script currently
			// shown is edited in place through the editor. The others are edited in their stored
			// form, which is pre-processed first so that debut and fin index the same text the
			// editor would show, then post-processed back.
			if (typeScript.getSelectedIndex() == 0) {
				editeur.remplacer(remplacement, debut, fin);
			}
			else {
				String contenu = preTraitementScriptGroovy(scriptTmp.scriptLiens);
				scriptTmp.scriptLiens = postTraitementScriptGroovy(contenu.substring(0, debut) + remplacement + contenu.substring(fin));
			}
		}
		else if (type.equals("FORPAGE")) {
			if (typeScript.getSelectedIndex() == 1) {
				editeur.remplacer(remplacement, debut, fin);
			}
			else {
				String contenu = preTraitementScriptGroovy(scriptTmp.scriptGroovy);
				scriptTmp.scriptGroovy = postTraitementScriptGroovy(contenu.substring(0, debut) + remplacement + contenu.substring(fin));
			}
		}
		else if (type.equals("FINAL")) {
			if (typeScript.getSelectedIndex() == 2) {
				editeur.remplacer(remplacement, debut, fin);
			}
			else {
				String contenu = preTraitementScriptGroovy(scriptTmp.scriptFinal);
				scriptTmp.scriptFinal = postTraitementScriptGroovy(contenu.substring(0, debut) + remplacement + contenu.substring(fin));
			}
		}
	}

	Object lockerCodeCommentaire = new Object();
	boolean redesactiverModePasAPas = false;

	/** Exécuter un code Groovy placé en commentaire et renvoyer ses variables output, onClick et onKey */
	Object[] executerCodeCommentaire(String code, Object element, boolean chargerCacheInitial) {
		if (code == null) {
			return null;
		}
		// Script runs and the onClick and onKey handlers all share this lock. This keeps them from
		// using the shared crawler, database and command stack at the same time.
		synchronized (lockerCodeCommentaire) {

			// When the code never assigns output, it is prefixed with "output= ", so the value of
			// the expression itself becomes the output.
			if (Fc.trouverTxtReturnNull("(output)\\s*=", code, 1) == null) {
				code = "output= " + code;
			}

			// The database is created on first use only and then kept on megaImporter. The same
			// block is repeated in each handler.
			if (megaImporter.bdd == null) {
				megaImporter.bdd = new BDD(megaImporter);
				megaImporter.bdd.testUtf8();
				megaImporter.bdd.getTypeConfig();
			}
			GroovyShell shell = new GroovyShell();
			Binding binding = null;

			try {
				Script script = shell.parse(code);
				binding = new Binding();
				JmxBuilder builder = new JmxBuilder();

				// The crawler is created once and reused by every later call, so
				// chargerCacheInitial only has an effect on the first call.
				if (crawlCodeCommentaire == null) {
					crawlCodeCommentaire = SimpleCrawler.factory(megaImporter, "", 0, null, chargerCacheInitial);
				}
				CrawlerTache tache = new CrawlerTache(crawlCodeCommentaire);

				// The command stack is created and started only once, the first time any comment
				// code runs.
				if (megaImporter.pileCommandesCourante == null) {
					megaImporter.pileCommandesCourante = new TPileCommande(megaImporter, 0);
					megaImporter.pileCommandesCourante.start();
				}
				binding = crawlCodeCommentaire.fonctionsBinding(binding, builder, null, 0, null, tache, "COMMENT");
				// The script sees the component it belongs to as the variable element.
				binding.setVariable("element", element);

				script.setBinding(binding);

				script.run();

				Binding sortie = script.getBinding();
				try {
					// Missing variables give null. The result is always a three-element array of
					// output, onClick and onKey, or null on failure.
					Object globalGroovyTmp = sortie.hasVariable("output") ? sortie.getVariable("output") : null;
					Object onClick = sortie.hasVariable("onClick") ? sortie.getVariable("onClick") : null;
					Object onKey = sortie.hasVariable("onKey") ? sortie.getVariable("onKey") : null;
					return new Object[] { globalGroovyTmp, onClick, onKey };
				}
				catch (Exception e) {
					return null;
				}
			}
			catch (Throwable e) {
				String messageErreur = "";
				messageErreur += Tr.t("Erreur") + "/#code (" + Fc.aujourdhui(megaImporter, "dd/MM/yyyy HH:mm:ss") + ") :";
				messageErreur += e.getMessage() + "\n" + e.toString();
				StackTraceElement[] st = e.getStackTrace();
				for (int i = 0; i < st.length; i++) {
					// Frames named invoke, call or defaultCall are skipped to shorten the trace.
					if (st[i].getMethodName().equals("invoke") || st[i].getMethodName().equals("call") || st[i].getMethodName().equals("defaultCall")) {
						continue;
					}
					String finLigne = "";
					// A frame from a generated script class that runs the code is flagged with its
					// line number, so the user can find the faulty line.
					if (st[i].getClassName().contains("Script") && st[i].getClassName().contains("$") && (st[i].getMethodName().contains("run") || st[i].getClassName().contains("run"))) {
						finLigne = "    !!!!!   <<< " + Tr.t("ERREUR A LA LIGNE") + " " + st[i].getLineNumber() + " >>>   !!!!!";
					}
					messageErreur += (st[i].getClassName() + "." + st[i].getMethodName() + " #" + st[i].getLineNumber() + " @" + st[i].getFileName() + finLigne);
					// The trace stops at the script's own class, so frames from the caller are
					// left out.
					if (st[i].getClassName().equals("Script1")) {
						break; // arrêter la pile au niveau du script
					}
				}
				e.printStackTrace();
				new FenetreTexte(messageErreur, "ERROR #code:...");
				return null;
			}
		}
	}

	// Attacher au composant l'action onClick
	void ajouterOnClick(Component comp, final Object onClick) {
		// The closure runs under the same lock as executerCodeCommentaire.
		ActionListener action = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				synchronized (lockerCodeCommentaire) {
					if (megaImporter.bdd == null) {
						megaImporter.bdd = new BDD(megaImporter);
						megaImporter.bdd.testUtf8();
						megaImporter.bdd.getTypeConfig();
					}
					try {
						// If onClick is not a Closure, the ClassCastException is caught below and
						// reported like a script error.
						Closure method = (Closure) onClick;
						method.call();
					}
					catch (Throwable e1) {
						String messageErreur = "";
						messageErreur += Tr.t("Erreur du script Grimport lors de l'action onClick") + "/#code (" + Fc.aujourdhui(megaImporter, "dd/MM/yyyy HH:mm:ss") + ") :";
						messageErreur += e1.getMessage() + "\n" + e1.toString();
						StackTraceElement[] st = e1.getStackTrace();
						for (int i = 0; i < st.length; i++) {
							if (st[i].getMethodName().equals("invoke") || st[i].getMethodName().equals("call") || st[i].getMethodName().equals("defaultCall")) {
								continue;
							}
							String finLigne = "";
							if (st[i].getClassName().contains("Script") && st[i].getClassName().contains("$") && (st[i].getMethodName().contains("run") || st[i].getClassName().contains("run"))) {
								finLigne = "    !!!!!   <<< " + Tr.t("ERREUR A LA LIGNE") + " " + st[i].getLineNumber() + " >>>   !!!!!";
							}
							messageErreur += (st[i].getClassName() + "." + st[i].getMethodName() + " #" + st[i].getLineNumber() + " @" + st[i].getFileName() + finLigne);
							if (st[i].getClassName().equals("Script1")) {
								break; // arrêter la pile au niveau du script
							}
						}
						e1.printStackTrace();
						new FenetreTexte(messageErreur, "ERROR #code/onClick:...");
					}
				}
			}
		};
		// Only buttons, text fields, checkboxes and combo boxes receive the action. Any other
		// component is left without a handler.
		if (comp instanceof JButton) {
			((JButton) comp).addActionListener(action);
		}
		else if (comp instanceof JTextField) {
			((JTextField) comp).addActionListener(action);
		}
		else if (comp instanceof JCheckBox) {
			((JCheckBox) comp).addActionListener(action);
		}
		else if (comp instanceof JComboBox) {
			((JComboBox) comp).addActionListener(action);
		}
	}

	// Attacher au composant l'action onKey, lancée au relâchement d'une touche
	void ajouterOnKey(Component comp, final Object onKey) {
		KeyAdapter action = new KeyAdapter() {

			// Fires on key release, so a text field's content already includes the typed
			// character.
			public void keyReleased(KeyEvent e) {
				synchronized (lockerCodeCommentaire) {
					if (megaImporter.bdd == null) {
						megaImporter.bdd = new BDD(megaImporter);
						megaImporter.bdd.testUtf8();
						megaImporter.bdd.getTypeConfig();
					}
					try {
						Closure method = (Closure) onKey;
						method.call();
					}
					catch (Throwable e1) {
						String messageErreur = "";
						messageErreur += Tr.t("Erreur du script Grimport lors de l'action onKey") + "/#code (" + Fc.aujourdhui(megaImporter, "dd/MM/yyyy HH:mm:ss") + ") :";
						messageErreur += e1.getMessage() + "\n" + e1.toString();
						StackTraceElement[] st = e1.getStackTrace();
						for (int i = 0; i < st.length; i++) {
							if (st[i].getMethodName().equals("invoke") || st[i].getMethodName().equals("call") || st[i].getMethodName().equals("defaultCall")) {
								continue;
							}
							String finLigne = "";
							if (st[i].getClassName().contains("Script") && st[i].getClassName().contains("$") && (st[i].getMethodName().contains("run") || st[i].getClassName().contains("run"))) {
								finLigne = "    !!!!!   <<< " + Tr.t("ERREUR A LA LIGNE") + " " + st[i].getLineNumber() + " >>>   !!!!!";
							}
							messageErreur += (st[i].getClassName() + "." + st[i].getMethodName() + " #" + st[i].getLineNumber() + " @" + st[i].getFileName() + finLigne);
							if (st[i].getClassName().equals("Script1")) {
								break; // arrêter la pile au niveau du script
							}
						}
						e1.printStackTrace();
						new FenetreTexte(messageErreur, "ERROR #code/onKey:...");
					}
				}
			}
		};
		// Same component types as ajouterOnClick. Others get no key listener.
		if (comp instanceof JButton) {
			((JButton) comp).addKeyListener(action);
		}
		else if (comp instanceof JTextField) {
			((JTextField) comp).addKeyListener(action);
		}
		else if (comp instanceof JCheckBox) {
			((JCheckBox) comp).addKeyListener(action);
		}
		else if (comp instanceof JComboBox) {
			((JComboBox) comp).addKeyListener(action);
		}
	}

}
