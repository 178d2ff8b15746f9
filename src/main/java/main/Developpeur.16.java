package main;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class Developpeur extends JFrame{

	static ArrayList<EmployeIdiaTech> utilisateursAdmin = new ArrayList<>();
	static Configuration conf;
	JTextField lienConnexion;
	MegaImporter megaImporter;

	static String cheminTravail;

	private JTextField url,nom;
	JTextField regexUrlBloquer;
	private JComboBox httpAgent;
	private JTextField profondeur,delai,maxUrl;
	
	/**
	 * Copies database and API settings from the saved site whose id equals megaImporter.idSite;
	 * with a null idSite nothing is copied, and if several sites share the id the last one in
	 * iteration order wins.
	 */
	void integrerParticularitesSites(MegaImporter megaImporter) {
		Iterator<Site> it = conf.sites.iterator();
		while (it.hasNext()) {
			Site site = it.next();

			// prendre is never read in this loop.
			boolean prendre=false;

			//Si l'identifiant du site de l'import correspond à ce site enregistré
			if(megaImporter.idSite!=null && megaImporter.idSite.equals(site.id))
			{
				//On rempli les informations contenus dans le site enregistré
				megaImporter.typePlateformeAjSite=site.typePlateformeAjSite;
				megaImporter.driverBdd=site.driverBdd;
				megaImporter.urlBdd=site.urlBdd;
				megaImporter.identifiantBdd=site.identifiantBdd;
				megaImporter.mdpBdd=site.mdpBdd;
				megaImporter.mdpBdd=site.mdpBdd;
				megaImporter.loginApi=site.loginApi;
				megaImporter.passApi=site.passApi;
				megaImporter.urlApi=site.urlApi;
			}
		}
	}

	static String getLoginAdmin() {
		// The working folder is rebuilt on every call and stored in the static cheminTravail,
		// which archiverScript later reuses to locate the script history.
		cheminTravail = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler");
		String passCourant = Fc.lireSE(cheminTravail+"pass_admin.txt");
		// Returns null when the password file yields nothing, so a missing file means "not an
		// admin".
		if (passCourant == null) return null;
		if (utilisateursAdmin == null) return null;

		Iterator<EmployeIdiaTech> it = utilisateursAdmin.iterator();
		while (it.hasNext()) {
			EmployeIdiaTech empl = it.next();

			if (empl.pass == null) continue;
			// Matching is by containment, not equality: the trimmed content of pass_admin.txt only
			// has to appear inside an employee's pass, and the first employee in list order wins.
			if (empl.pass.contains(passCourant.trim())) {
				return empl.nom;
			}
		}

		return null;
	}

	static Integer getIdAdmin() {
		// Same lookup as getLoginAdmin; both must keep identical matching rules or the name and id
		// sent with an archive could belong to different employees.
		cheminTravail = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler");
		String passCourant = Fc.lireSE(cheminTravail+"pass_admin.txt");
		if (passCourant == null) return null;
		if (utilisateursAdmin == null) return null;

		Iterator<EmployeIdiaTech> it = utilisateursAdmin.iterator();
		while (it.hasNext()) {
			EmployeIdiaTech empl = it.next();

			if (empl.pass == null) continue;
			if (empl.pass.contains(passCourant.trim())) {
				return empl.idEmploye;
			}
		}

		return null;
	}

	static boolean isAdmin() {
		// Admin status depends only on a match being found, so it re-reads the password file on
		// every call.
		if (getLoginAdmin() != null) return true;
		else return false;
	}

	/**
	 * Nettoie une URL de back office pour garder uniquement le chemin principal
	 * Comportement différent selon la plateforme (WordPress/PrestaShop)
	 * @param typePlateforme Type de plateforme (WORDPRESS, PRESTASHOP, etc.)
	 * @param url URL à nettoyer
	 * @return URL nettoyée
	 */
	static String nettoyerUrlBackoffice(String typePlateforme, String url) {
		if (url == null) return null;

		if (typePlateforme != null && typePlateforme.equals("PRESTASHOP")) {
			// PrestaShop : http://boutique.example/admin123/
			// Regex : garder tout jusqu'à et incluant le premier dossier qui commence par "admin"
			return url.replaceFirst("(/admin[^/]*/).*$", "$1");
		}
		else if (typePlateforme != null && typePlateforme.equals("WORDPRESS")) {
			// WordPress : http://boutique.example/wp-admin/
			// Garder jusqu'à et incluant /wp-admin/
			return url.replaceFirst("(/wp-admin/).*$", "$1");
		}

		// Pas de correspondance, retourner l'URL telle quelle
		return url;
	}

	/**
	 * Runs on a new background thread so the HTTP post and file writes do not block the Swing UI;
	 * nothing here updates Swing components.
	 */
	void archiverScript(Site site, Concurrent script,BDD bdd) {
		new Thread() {
			@Override
			public void run() {
				StringBuilder contenuWiki=new StringBuilder();

				// stockageScript must not be null, or the thread ends with a NullPointerException
				// before anything is archived.
				boolean isLocal=site.stockageScript.equals("LOCAL");

				// A script with an empty name is never archived: it would give an empty title and
				// folder name.
				if(script.name.length()<1) return;

				// Upper-cases only the first character, e.g. "boutique" becomes "Boutique".
				String titre=script.name.substring(0, 1).toUpperCase()+script.name.substring(1);
				if (!isLocal) {
					URI uri=null;
					try {
						uri = new URI(site.lienConnexion);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					// When lienConnexion is not a valid URI the title ends with " (null)" instead
					// of stopping the archive.
					String domain = uri == null ? null : uri.getHost();
					titre+= " ("+domain+")";
				}
				else {
					titre+=" (local)";
				}
				
				contenuWiki.append(script.url+"\n\n");
				// Client data from the back office and the database is only written for non-local
				// storage.
				if(!isLocal)contenuWiki.append("== Données client ==\n\n"+site.backoffice+"\n\n");
				contenuWiki.append(site.nom+"\n\n");
				if(!isLocal)contenuWiki.append(bdd.getInfoClient()+"\n\n\n\n");

				//Si on est dans le PT
				if(site.lienConnexion!=null && site.lienConnexion.contains("/pricestracker/")) {
					//Regex de scraping
					if(script.regexTitre!=null && !script.regexTitre.trim().equals("")) contenuWiki.append("== Titre ==\n\n<source lang=\"javascript\">"+script.regexTitre+"</source>\n\nMasque : "+(script.masqueTitre>0?script.masqueTitre:1)+"\n\n");
					if(script.regexPrix!=null && !script.regexPrix.trim().equals("")) contenuWiki.append("== Prix ==\n\n<source lang=\"javascript\">"+script.regexPrix+"</source>\n\nMasque : "+(script.masquePrix>0?script.masquePrix:1)+"\n\n");
					if(script.regexImage!=null && !script.regexImage.trim().equals("")) contenuWiki.append("== Image ==\n\n<source lang=\"javascript\">"+script.regexImage+"</source>\n\nMasque : "+(script.masqueImage>0?script.masqueImage:1)+"\n\n");
					if(script.regexRef!=null && !script.regexRef.trim().equals("")) contenuWiki.append("== Référence ==\n\n<source lang=\"javascript\">"+script.regexRef+"</source>\n\nMasque : "+(script.masqueRef>0?script.masqueRef:1)+"\n\n");
				}

				
				//Script de scraping et de pagination
				if(script.scriptGroovy!=null && !script.scriptGroovy.trim().equals("")) contenuWiki.append("== Script exécuté sur la page produit ==\n\n<source lang=\"javascript\">"+preTraitementScriptGroovy(script.scriptGroovy)+"</source>\n\n");
				if(script.scriptLiens!=null && !script.scriptLiens.trim().equals("")) contenuWiki.append("== Script initial ==\n\n<source lang=\"javascript\">"+preTraitementScriptGroovy(script.scriptLiens)+"</source>\n\n");
				if(script.scriptFinal!=null && !script.scriptFinal.trim().equals("")) contenuWiki.append("== Script final ==\n\n<source lang=\"javascript\">"+preTraitementScriptGroovy(script.scriptFinal)+"</source>\n\n");

				//Autres paramètres
				contenuWiki.append("== Autres paramètres ==");

				contenuWiki.append("\n\nURL exclus : "+script.regexUrlBloquer);
				contenuWiki.append("\n\nUser-Agent : "+script.httpAgent);


				contenuWiki.append("\n\n\n\n\n\nProfondeur : "+script.profondeur);
				contenuWiki.append("\n\nDélai entre les requêtes : "+script.delai);
				contenuWiki.append("\n\nNombre maximum d'URL à visiter : "+script.maxUrl);
				contenuWiki.append("\n\nNombre de tâche de crawling en parallèlle : "+script.nbTaches);
				contenuWiki.append("\n\nScript synchronisé ? : "+(script.isSynchronise?"Oui":"Non"));
				
				// Any mode other than 0, 1 or 3 is reported with the mode 2 label, since that is
				// the default text.
				int suivi_cookies=script.modeSuiviCookie;
				String txtSuiviCookies="Suivi lors du crawling et des fonctions post, getPage, etc. (2)";
				if(suivi_cookies==0) txtSuiviCookies="Aucun suivi (0)";
				else if(suivi_cookies==1) txtSuiviCookies="Suivi lors du crawling (1)"; 
				else if(suivi_cookies==3) txtSuiviCookies="Suivi lors du crawling et des fonctions post, getPage, etc. et des erreurs HTTP (3)";
				contenuWiki.append("\n\nMode de suivi des cookies : "+txtSuiviCookies);
				
				contenuWiki.append("\n\nSauvergarde automatique tous les : "+script.urlsAutoSavProgression+" URLs");
				contenuWiki.append("\n\nID Unique du script : "+script.idUnique);

				String auteur = getLoginAdmin();
				// Without a matching admin, the license key is recorded as the author.
				if (auteur==null) auteur="Licence: "+Fc.getClefLicence(megaImporter);

				contenuWiki.append("\n\n== Auteur de l'édition ==\n\n");
				contenuWiki.append(auteur);

				// Récupérer les catégories associées au script
				String categoriesWiki = "";
				TreeSet<String> categoriesAssociees = PanCategoriesScript.charger(script, site);
				if (categoriesAssociees != null && !categoriesAssociees.isEmpty()) {
					Iterator<String> it = categoriesAssociees.iterator();
					boolean debut = true;
					while (it.hasNext()) {
						String categorie = it.next();
						// Categories are joined with ";" in TreeSet order, so they come out
						// sorted, e.g. {"b","a"} gives "a;b".
						if (!debut) categoriesWiki += ";";
						categoriesWiki += categorie;
						debut = false;
					}
				}

				// The endpoint follows the same "/pricestracker/" test as the regex sections, so
				// the page and its content always go to the matching wiki script. An empty
				// id_employee is sent when no admin matches.
				Fc.post(megaImporter,
						"https://www.wiki-scripts.example/"+((site.lienConnexion!=null && site.lienConnexion.contains("/pricestracker/")?"ajouterWikiPricestracker.php":"ajouterWikiScript.php")),
						new String[][] {{"nom_page",titre},{"contenu",contenuWiki.toString()},{"categories",categoriesWiki},{"id_employee",getIdAdmin()==null?"":getIdAdmin()+""}},0);

				//Ecrire dans l'historique
				//On choisit le chemin de l'historique
				String chemin = cheminTravail + "script history";
				// Each level is created before the next is appended so the final file always has
				// an existing parent: script history / site / script / timestamp.txt.
				Fc.creerDossier(chemin);
				chemin = Fc.ajouterSeparateur(chemin) + Fc.supprCaraNonValideFichier(site.nom);
				Fc.creerDossier(chemin);
				chemin = Fc.ajouterSeparateur(chemin) + Fc.supprCaraNonValideFichier(script.name);
				Fc.creerDossier(chemin);
				// The timestamp uses dots instead of colons so the file name stays valid on all
				// platforms, and it sorts chronologically by name. Two archives of the same script
				// in the same second share one file name.
				chemin = Fc.ajouterSeparateur(chemin) + Fc.aujourdhui(megaImporter,"yyyy-MM-dd HH.mm.ss")+".txt";
				Fc.ecrire(chemin, contenuWiki.toString(), megaImporter);

				//Archiver les vieux historique
				archiverVieuxHistoriquesScripts();
			}
		}.start();
	}

	/**
	 * Number of script history files to keep before older ones are archived.
	 */
	static int historiquesDeScriptAConserver=200;
	private JButton boutonLienExt;
	JButton btnRemplacer;
	JButton btnRechercher;
	JTextField remplacement;
	private JLabel lblNombreDeTches;
	private JTextField nbTaches;
	JLabel numeroRecherche;
	private JButton button_8;
	private JSeparator separator_5;
	JPanel panel_assistant;
	private JScrollPane scrollPane_2;
	JButton enregistrerAssistant = null;
	JPanel assistant;
	private JSeparator separator_6;
	private JTextField nomScriptAssitant;
	private JTextField urlSiteAssistant;
	private JButton boutonSwitchModeScript;
	private JLabel lblUrlDuSite;
	private JLabel lblNewLabel_3;
	private JLabel lblNewLabel_4;
	private JLabel lblNewLabel_5;
	private JPanel panel_16;
	private JLabel lblModeScript;
	private JButton btnNewButton_13;
	private JPanel panel_17;
	private JButton exporterGRC;
	private JButton btnNewButton_14;
	private JPanel panel_18;
	private JButton btnCodeSourceManuelTest;
	private JLabel lblNombreDeTches_1;
	private JComboBox modeSuiviCookies;
	private JLabel lblurlsAutoSavProgression;
	private JTextField urlsAutoSavProgression;
	private JPanel panel_cloud;
	private JPanel panel_20;
	private JPanel panel_21;
	private JLabel labelInfos;
	private JButton btnProgrammerCloud;
	private JButton btnLancerCloud;
	private JPanel panel_22;
	private JPanel panel_23;
	private JButton btnCloudTelechargerRapport;
	private JLabel lblNewLabel_7;
	private JButton btnNewButton_18;
	private JButton btnNewButton_19;
	private JButton btnNewButton_20;
	private JButton btnNewButton_21;
	private JScrollPane scrollPane_6;
	public JTextAreaSelection console_cloud;
	private JProgressBar progressBarCloud;
	private JPanel panel_24;
	private JComboBox selectionCrawling;
	private JButton btnRafrachirCrawlingCloud;
	private JButton btnNewButton_17;
	private JButton btnArretCrawleur;
	private JSeparator separator_8;
	private JLabel lblNewLabel_6;
	private JMenuBar menuBar0;
	private JMenuBar menuBar;
	private JLabel lblNewLabel_8;
	private JLabel lblNewLabel_9;
	private JLabel lblNewLabel_10;
	private JLabel lblNewLabel_11;
	private JPanel panel_25;
	private JLabel lblNewLabel_12;
	private JComboBox posttrraitement;
	private JButton button_debugger_special_1;
	private JPanel panel_posttraitement;
	private JLabel lblNewLabel_13;
	private JComboBox posttrraitement_1;
	private JButton button_debugger_special_2;
	private JLabel lblNomScriptCloud;
	private JButton lancerDebuggeurPasAPas;
	private JButton btnTesterLeScriptPasAPas;
	private JMenuBar config_points_arret;
	private JMenu menuConfPointsArrets;
	private JCheckBoxMenuItem chckbxmnDesacModePasAPas;
	private JCheckBoxMenuItem chckbxmnIgnorePointArretLigne;
	private JCheckBoxMenuItem chckbxmnIgnorePointArretCaractere;
	JLabel dernierMessage;
	private JToggleButton emailFin;
	private JButton boutonCopierIdUnique;
	private JButton btnLancerCloudOptions;
	private JPanel panel_id_serveur_cloud;
	private JLabel lblNewLabel_14;
	private JTextField idServeurCloud;
	JButton btnRechercherArriere;
	private JPanel panel_id_compte_cloud;
	private JLabel lblNewLabel_15;
	private JTextField codeCloudDebit;
	private JPanel panel_26;
	private JButton btnCompare;
	private JButton btnNewButton_12;
	private JButton btnNewButton_15;
	private JButton btnNewButton_16;
	JToggleButton btnCasse;
	JToggleButton btnRechercheRegex;
	private JCheckBox chckbxisSynchronise;
	private JLabel nomScriptOption;
	private JLabel lblNewLabel_16;
	private JButton btnNewButton_22;
	private JPanel panel_regex;
	private JLabel lblNewLabel_17;
	private JLabel lblNewLabel_18;
	private JLabel lblNewLabel_19;
	private JLabel lblNewLabel_20;
	private JLabel lblNewLabel_21;
	private JLabel lblNewLabel_22;
	private JLabel lblNewLabel_23;
	private JLabel lblNewLabel_24;
	private JTextField masqueNom;
	private JTextField masquePrix;
	private JTextField masqueImage;
	private JTextField masqueRef;
	private ChampsSelecteur regexNom;
	private ChampsSelecteur regexPrix;
	private ChampsSelecteur regexImage;
	private ChampsSelecteur regexRef;
	private JButton btnEnregistrer_2;
	private JLabel lblNewLabel_25;

}
