/*
 * Builds an editor window for a launcher's comma-separated options string. `lire` splits the
 * string into one slot per known word, plus a last slot holding the unrecognised words. The
 * constructor turns each slot into a checkbox or a labelled text field. The validate button calls
 * `ecrire` to rebuild the string and store it in `lanceur.options`. Words ending in "=" carry a
 * value; `globals=` and `setTestCode=` take the rest of the string, commas included, so `ecrire`
 * always writes them after every other word. After validation the window either starts a cloud run
 * with the new string, or saves the configuration and refreshes the parent list and the button
 * colour.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Éditeur des options d'un lanceur : les mots lus par MegaImporter.priseEnCompteOptions.
 * Les mots terminés par "=" prennent une valeur ; globals= et setTestCode= lisent jusqu'à la fin,
 * ils sont donc écrits en dernier. Les mots inconnus sont gardés tels quels.
 */
@SuppressWarnings("serial")
class PanOptions extends JFrame
{
	/**
	 * Each row holds a word and its tooltip text, or null for no tooltip. Row i is also slot i of
	 * `lire`'s result and of `champs`, and `ecrire` outputs words in this row order.
	 */
	static final String[][] OPTIONS={
		{"id=","IDs des scripts à exécuter"},
		{"closeAtTheEnd","Ferme automatiquement la fenêtre à la fin"},
		{"nodisplay","Aucun affichage graphique, uniquement la console (important avec les CRON pour les serveurs sans interface graphique)"},
		{"consoleMinimized","Lance la fenêtre de la console minimisée initialement"},
		{"nolog","Aucun log ne sera écrit"},
		{"displayCommands","Montre toutes les commandes envoyées"},
		{"displayCommandsInLog",null},
		{"displayURLcrawled","Montre les URLs en cours de crawling"},
		{"displayLinksToCrawl","Afficher les liens en attente"},
		{"displayHeaders","Affiche les entêtes de requêtes"},
		{"reportLinksExclusions",null},
		{"requestReporting","Génère dans la console et en fichier log des rapports affichant pour chaque requête le RAW (URL+ Header + Body)"},
		{"responseReporting","Génère dans la console et en fichier log des rapports affichant pour chaque réponse de requête le RAW (URL + code HTTP + Header + Body de réponse)"},
		{"extractionReport",null},
		{"timeTest","Pour les tests de performance. Insert des horodatages."},
		{"debugMode",null},
		{"ignoreBreakpoints","Désactive les points d'arrêt"},
		{"utf8","Traitement du texte en UTF-8"},
		{"noutf8","Traitement des textes en ISO-8851"},
		{"unableComplexeCharsetDetection","Désactive la détection du système d'encodage"},
		{"classicRequest","Les requêtes seront traitées sans reformatage avec une méthode d'appel alternative"},
		{"compressCommands","Envoi des commande en format compressé (permet de résoudre les problèmes de filtrage de sécurité intelligents)"},
		{"echoCommands","Ecrit en sortie PHP les commandes avec l'heure d'exécution avant chaque appel"},
		{"noCacheGeneration","Ne génère pas au début le cache du CMS (catégories, fournisseurs, etc)"},
		{"saveAndReuseCacheForTest","Génère une première fois le cache au lancement du script, puis réutilise cette version pour accélérer les tests"},
		{"alwaysExecuteScripts",null},
		{"force_tmp_script",null},
		{"fiddlerProxy","Toutes les requêtes HTTP sont interceptées par Fiddler"},
		{"mitmproxy","Permet d'intercepter le trafic sur un serveur Linux avec mitmproxy"},
		{"interceptionProxy=","Permet d'intercepter le trafic à l'aide d'un sniffeur comme HTTPToolkit ou Postman"},
		{"timeout=","Définit le timeout des requêtes en secondes"},
		{"maxMemoryRate=","Définit le taux maximum de sollicitation de la mémoire occupée par le processus"},
		{"maxUrlInQueue=","Définit le nombre maximum d'URLs en attente de crawling"},
		{"authentification=","Permet de passer l'authentification par htaccess"},
		{"workpath=",null},
		{"identity=",null},
		{"setTypePlateform=",null},
		{"dontLoadProgessionOnCloud","Par défaut, lorsqu'il existe une précédente progression, elle est chargée sur le Cloud. Avec cette option elle est ignorée."},
		{"noVerboseCloud",null},
		{"pricestracker",null},
		{"partial","Pour PricesTracker : Analyse partielle - le crawleur ne passera que sur les produits déjà surveillés"},
		{"justSimilarities","Pour PricesTracker : Sans crawling, uniquement les similarités textuelles"},
		{"similaritiesTest",null},
		{"nosimilarities","Pour PricesTracker : Ne pas traiter les similarités textuelles"},
		{"nohistory","Pour PricesTracker : Ne pas enregistrer les prix dans l'historique"},
		{"includeSameName","Pour PricesTracker : Les produits ne seront pas dédoublonnés en cas de nom identique"},
		{"norules","Pour PricesTracker : Ne pas exécuter les règles de prix à la fin de l'analyse"},
		{"doNotMatchBySupplierReference",null},
		{"doNotMatchByReference",null},
		{"doNotMatchByUpc",null},
		{"doNotMatchByEan",null},
		{"post_global=",null},
		{"get_global=",null},
		{"json_global=",null},
		{"globals=","Permet de passer en ligne de commande des variables au scripts qui deviendront des variables globales. Vous devez les mettre sous la forme d'un JSON (générez le sur objgen.com par exemple)"},
		{"setTestCode=",null}};

	/**
	 * Slot i holds a `JTextField` for a word ending in "=" and a `JCheckBox` otherwise; `ecrire`
	 * casts by that type.
	 */
	JComponent[] champs=new JComponent[OPTIONS.length];
	private JTextField autres=new JTextField();

	PanOptions(final Lanceur lanceur,final PanLanceurs parent,final JButton bouton,final boolean isCloud)
	{
		Fc.lookAndFeel();
		setTitle(Tr.t("Options du lanceur")+(lanceur.name!=null?" - "+lanceur.name:""));
		setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/"+Identite.get().logo)));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0,0));

		// The array is one longer than `OPTIONS`; its last slot is the unknown-words text put into
		// `autres` below.
		String[] valeurs=lire(lanceur.options);
		JPanel grille=new JPanel(new GridLayout(0,3,4,2));
		for(int i=0;i<OPTIONS.length;i++)
		{
			String mot=OPTIONS[i][0];
			JComponent champ;
			// For example, "timeout=" gets a label and a field filled with the text after "=",
			// while "nolog" becomes a checkbox that is ticked when the word was present.
			if(mot.endsWith("="))
			{
				JPanel cellule=new JPanel(new BorderLayout(4,0));
				cellule.add(new JLabel(" "+mot),BorderLayout.WEST);
				JTextField texte=new JTextField(valeurs[i]==null?"":valeurs[i]);
				cellule.add(texte,BorderLayout.CENTER);
				champs[i]=texte;
				champ=cellule;
			}
			else champ=champs[i]=new JCheckBox(mot,valeurs[i]!=null);
			if(OPTIONS[i][1]!=null)champ.setToolTipText(Tr.t(OPTIONS[i][1]));
			grille.add(champ);
		}
		autres.setText(valeurs[OPTIONS.length]);
		getContentPane().add(new JScrollPane(grille),BorderLayout.CENTER);

		JPanel bas=new JPanel(new BorderLayout(4,0));
		bas.add(new JLabel(" "+Tr.t("Ajouter des options au lanceur")),BorderLayout.WEST);
		bas.add(autres,BorderLayout.CENTER);
		JButton valider=new JButton(isCloud?Tr.t("Lancer dans le Cloud"):Tr.t("Enregistrer"));
		bas.add(valider,BorderLayout.EAST);
		getContentPane().add(bas,BorderLayout.SOUTH);
		valider.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The options are stored before the cloud branch, so the cloud run receives the
				// new string, and a cloud run skips saving and refreshing.
				lanceur.options=ecrire();
				dispose();
				if(isCloud)
				{
					Developpeur.developpeur.lancerScriptDansCloud(lanceur.options);
					return;
				}
				if(Developpeur.conf!=null)Developpeur.conf.enregitrer();
				if(parent!=null)parent.afficher();
				// Orange marks a launcher with non-empty options; an empty string resets the
				// background to the default.
				if(bouton!=null)bouton.setBackground(lanceur.options.trim().equals("")?null:Color.ORANGE);
			}
		});
		setSize(1000,600);
		setLocation(300,150);
		setVisible(true);
	}

	/**
	 * Valeur de chaque option (chaîne vide pour un mot présent sans valeur, null si absent) ; la
	 * dernière case reçoit les mots inconnus.
	 */
	static String[] lire(String options)
	{
		String[] valeurs=new String[OPTIONS.length+1];
		String inconnus="";
		// A null string is read like an empty one: the loop never runs, so every slot is null and
		// the last slot is "".
		String reste=options==null?"":options;
		while(!reste.trim().equals(""))
		{
			int virgule=reste.indexOf(',');
			String mot=(virgule<0?reste:reste.substring(0,virgule)).trim();
			reste=virgule<0?"":reste.substring(virgule+1);
			// This rejoins the rest of the string to the word. For example, with
			// "nolog,globals={"a":1,"b":2},x" the word becomes `globals={"a":1,"b":2},x`, so "x"
			// belongs to the value. The regex drops a trailing comma and trailing whitespace.
			if(litJusquALaFin(mot))
			{
				mot=(mot+(virgule<0?"":","+reste)).replaceAll(",?\\s*$","");
				reste="";
			}
			// Value words match by prefix, so "timeout=30" maps to the "timeout=" row with value
			// "30". Flag words must match exactly, so "timeout" without "=" counts as unknown.
			int i=indice(mot);
			// Empty words, as from ",,", are dropped; unknown words keep their order and are
			// joined with commas.
			if(i<0){if(!mot.equals(""))inconnus+=(inconnus.equals("")?"":",")+mot;}
			else valeurs[i]=mot.substring(OPTIONS[i][0].endsWith("=")?OPTIONS[i][0].length():mot.length());
		}
		valeurs[OPTIONS.length]=inconnus;
		return valeurs;
	}

	private static boolean litJusquALaFin(String mot)
	{
		// Testing the prefix works both on raw words in `lire` and on rebuilt word-plus-value
		// strings in `ecrire`.
		return mot.startsWith("globals=") || mot.startsWith("setTestCode=");
	}

	private static int indice(String mot)
	{
		for(int i=0;i<OPTIONS.length;i++)
		{
			String o=OPTIONS[i][0];
			// The first row whose test passes wins.
			if(o.endsWith("=")?mot.startsWith(o):mot.equals(o))return i;
		}
		return -1;
	}

	/**
	 * Chaîne d'options pour les valeurs saisies.
	 */
	String ecrire()
	{
		String[] valeurs=new String[OPTIONS.length+1];
		for(int i=0;i<OPTIONS.length;i++)
		{
			// A ticked box gives "", so the bare word is written; an unticked one gives null and
			// the word is omitted. Blank text counts as absent.
			if(champs[i] instanceof JCheckBox)valeurs[i]=((JCheckBox)champs[i]).isSelected()?"":null;
			else valeurs[i]=((JTextField)champs[i]).getText().trim().equals("")?null:((JTextField)champs[i]).getText().trim();
		}
		valeurs[OPTIONS.length]=autres.getText().trim();
		return ecrire(valeurs);
	}

	static String ecrire(String[] valeurs)
	{
		String debut="",fin="";
		for(int i=0;i<OPTIONS.length;i++)
		{
			if(valeurs[i]==null)continue;
			String mot=OPTIONS[i][0]+valeurs[i];
			// For example, nolog "", timeout= "30", globals= "{}" and unknown "x" give debut
			// "nolog,timeout=30" and fin "globals={}". The final result is
			// "nolog,timeout=30,x,globals={}".
			if(litJusquALaFin(mot))fin+=(fin.equals("")?"":",")+mot;
			else debut+=(debut.equals("")?"":",")+mot;
		}
		// The unknown words are appended as they stand, after all known words but before the
		// read-to-the-end ones.
		if(!valeurs[OPTIONS.length].equals(""))debut+=(debut.equals("")?"":",")+valeurs[OPTIONS.length];
		// A comma is added only when both parts are non-empty, so all-empty input returns "".
		return debut+(debut.equals("") || fin.equals("")?"":",")+fin;
	}
}
