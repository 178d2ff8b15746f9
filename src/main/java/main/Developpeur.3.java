package main;
import groovy.lang.Binding;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Developpeur extends JFrame {
	
	boolean fiddler4Proxy = false;
	
	static Developpeur developpeur = null;
	
	static ArrayList <EmployeIdiaTech> utilisateursAdmin = new ArrayList <EmployeIdiaTech>();
	
	static Object verrouBoitesDialogue = new Object();

	/**
	 * contient la configuration de l'application, notamment la liste des sites
	 */
	static Configuration conf;

	JTextField lienConnexion;

	/**
	 * contient le site courant
	 */
	Site siteCourant = null;
	
	/**
	 * pointeur sur l'app d'import du dialogue HTTP 
	 */
	MegaImporter megaImporter;

	Site siteSelectionneGRC; // site choisi lors de l'enregistrement de scripts à partir d'un fichier .grc
	
		
	// nécessaire au comportement du debugguage
	Map variablesDebuggage = null;
	Binding bindingDebuggage = null;
	Object verrouModePasAPas = new Object();

	/**
	 * contient le code de la page actuellement debuggée
	 */
	String codeSourceDebuggage = null;
	/**
	 * contient l'url de la page actuellement debuggée
	 */
	String urlDebuggage = null;
	// fin element de debuggage
	
	
	
	
	static String cheminTravail; // sert à stocker tous les objets sur le disque

	public Editeur editeur;



	private JTextField url;
	private JTextField nom;
	JTextField regexUrlBloquer;
	private JComboBox httpAgent;
	private JTextField ordre;
	private JTextField profondeur;
	private JTextField delai;
	private JTextField maxUrl;
	private JCheckBox actif;
	private JButton btnNewButton;
	
	JButton boutonReprendre;
	
	JComboBox comboSites;
	public JComboBox debbugage_liste_variables;
	private JTextField nbTaches;
	private JTextField urlsAutoSavProgression;

	
	// charge les administrateurs conservés sur le disque puis les met à jour depuis le serveur
	void initAdministrateursEdi () {
		
		utilisateursAdmin = (ArrayList <EmployeIdiaTech>) Fc.lireOSE(cheminTravail+"sysLov.obj", null);
		
		new Thread () {
			public void run () {
				try {

					String retour = Fc.url("https://www.vendor-portal.example/get_administrateurs_edi_257456.php", 0);
					if (retour != null) {
						JSONParser parser = new JSONParser (); 
						Object obj = parser.parse(retour);
						if (obj instanceof JSONArray) {
							List <Object> map = Fc.toList( (JSONArray)obj);
							if (map.size() > 0) {
								utilisateursAdmin = new ArrayList <EmployeIdiaTech> ();
								for (Iterator <Object> it = map.iterator() ; it.hasNext() ;) {
									
									HashMap <String, Object>emplData = (HashMap<String, Object>) it.next();
									EmployeIdiaTech employe = new EmployeIdiaTech ();
									
									employe.nom = emplData.get("nom").toString();									
									if (emplData.get("pass_md5") != null)
										employe.pass = emplData.get("pass_md5").toString();
									
									employe.idEmploye = Integer.parseInt(emplData.get("id_employee").toString());
									employe.moni = SimpleCrawler.isTrue(emplData.get("monitoring"));
									utilisateursAdmin.add(employe);
								}

								// conserver les utilisateurs
								Fc.ecrireOSE(cheminTravail+"sysLov.obj", utilisateursAdmin, null);
							}
						}
					}

				} catch (ParseException pe) {
					pe.printStackTrace ();
				}				
			}
		}.start ();
	}
	
	// charger un fichier dans un onglet à partir d'un fichier grl (lanceur), grc (scripts) ou grs (sites)
	void traitementFichierGrimport (String path) {
		String extension = path.substring(path.length() - 3).toLowerCase();
				
		if (extension.equals("grl")) { // traitement lanceur
			
			String contenuFichier = Fc.lire(path, megaImporter);
			
			if (contenuFichier != null) {
				// traiter le contenuFichier
				String [] parties = contenuFichier.split("\n");
				
				if (parties.length >= 4) {
					ArrayList <String> arguments = new ArrayList <String> ();
					arguments.add(parties[0].trim());
					
					if (!parties[1].trim().equals("")) 
						arguments.add(parties[1]);
					
					if (!parties[2].trim().equals("")) 
						arguments.add(parties[2]);
					
					// si pas d'identifiant de script
					if (parties[1].trim().equals("")) {
						// chargement dans le global
						Configuration.charger();
						if (Lanceur.getParNom(parties[3]) == null) {
							Site siteLanceur = Site.getParLienConnexion(parties[0].trim());	
							if (siteLanceur == null) {
								siteLanceur = new Site ();
								MegaImporter megaImporter = new MegaImporter ();
								megaImporter.fiddler4Proxy = fiddler4Proxy;
								megaImporter.lien = parties[0].trim();
								
								BDD bdd = new BDD(megaImporter);
								
								bdd.testUtf8();
								
								String [] typeConfig = bdd.getTypeConfig();
								
								// adaptation PRICETRACKER
								if (megaImporter.lien != null && megaImporter.lien.contains("/pricestracker/"))
									megaImporter.PRICESTRACKER = true;
								else
									megaImporter.PRICESTRACKER = false;


								if (typeConfig == null) {
									Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
								} else {
									siteLanceur.typePlateforme = typeConfig[0];
									siteLanceur.version = typeConfig[1];
									
									siteLanceur.setTypeByTypePlateforme(siteLanceur.typePlateforme);
								}
								
								
								siteLanceur.stockageScript = "DISTANT";
								siteLanceur.lienConnexion = parties[0].trim();
								URL url = null;
								try {
									url = new URL (parties [0].trim().replace(" ", "%20"));
								} catch (MalformedURLException e1) {
									e1.printStackTrace();
								}
								siteLanceur.nom = url != null ? url.getHost() : "Local";
								synchronized (conf) {
									conf.sites.add(siteLanceur);
								}
							}
							
							// regarder si c'est à mettre à jour ?
							if (parties.length > 6 && !parties[6].trim().equals("")) 
								MegaImporter.grcForcer(parties [6].trim(), siteLanceur);
							
							
							Lanceur lanceur = new Lanceur ();
							lanceur.name = Fc.remplacerCaracteresHTML(parties[3]).trim();
							lanceur.site = siteLanceur;
							lanceur.options = parties[2];
							lanceur.ajouterLanceur();
							conf.enregitrer();

						} else { // mettre à jour le lanceur existant portant ce nom
							Lanceur lanceur = Lanceur.getParNom(parties[3]);
							if (lanceur != null) {
								lanceur.options = parties[2];
								// regarder si c'est à mettre à jour ?
								if (parties.length > 6 && !parties[6].trim().equals("")) 
									MegaImporter.grcForcer(parties [6].trim(), lanceur.site);
								lanceur.ajouterLanceur(); // mise à jour

								String [] args = new String [] {lanceur.site.lienConnexion == null ? "" : lanceur.site.lienConnexion, 
										(lanceur.script != null ? "id="+lanceur.script.idUnique +"," : "") 
										+ "setLanceur="+Lanceur.getILanceur(lanceur) + "," + lanceur.options};

								new Thread () {
									public void run () {
										MegaImporter.main(args);
									}
								}.start();
							}
						}
					}
				}
			}
			
		} else if (extension.equals("grs")) { 
			Fc.curseurAttente();
			
			String contenuFichier = Fc.lire(path, megaImporter);
			
			if (contenuFichier != null) {
				// traiter le contenuFichier
				String [] parties = contenuFichier.split("\n");
				
				if (parties.length >= 3) {
					// chargement dans le global
					Configuration.charger();
					Site siteAjout = Site.getParLienConnexion(parties[0].trim());	
					if (siteAjout == null) {
						
						siteAjout = new Site ();
						MegaImporter megaImporter = new MegaImporter ();
						megaImporter.fiddler4Proxy = fiddler4Proxy;
						megaImporter.lien = parties[0].trim();
						
						BDD bdd = new BDD(megaImporter);
						
						// adaptation PRICETRACKER
						if (megaImporter.lien != null && megaImporter.lien.contains("/pricestracker/"))
							megaImporter.PRICESTRACKER = true;
						else
							megaImporter.PRICESTRACKER = false;


						if (!megaImporter.lien.equals("")) {
							bdd.testUtf8();
							String [] typeConfig = bdd.getTypeConfig();
							if (typeConfig == null) {
								Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
							} else {
								siteAjout.typePlateforme = typeConfig[0];
								siteAjout.version = typeConfig[1];
								
								siteAjout.setTypeByTypePlateforme(siteAjout.typePlateforme);
							}
						}
						
						siteAjout.stockageScript = "DISTANT";
						siteAjout.lienConnexion = parties[0].trim();
						siteAjout.nom = Fc.remplacerCaracteresHTML(parties[1]).trim();
						siteAjout.backoffice = parties[2];
						if (parties.length >= 5) { // récupérer les données de l'api s'elles sont présentes
							siteAjout.loginApi = parties[3];
							siteAjout.passApi = parties[4];
						}
						if (parties.length >= 6) { // récupérer l'url de l'api si elle est présente
							siteAjout.urlApi = parties[5];
							
							if (siteAjout.urlApi.contains(".myshopify.com"))
								siteAjout.typePlateforme = "SHOPIFY";
						}
						siteAjout.fonctions = bdd.getFonctionsDoc();
						
						// cleaner les fonctions precédentes
						editeur.fonctions = siteAjout.fonctions;
						editeur.cleanAutocompletion();
						
						synchronized (conf) {
							conf.sites.add(siteAjout);
							conf.siteOuvert = siteAjout;
						}
						
						conf.enregitrer();
						
						// ajouter le site au menu combo box
						setMenuSites ();
						
						// ouvrir le site directement
						boolean isOuvert =
								ouvrirSite (siteAjout, false);
						
						if (isOuvert)
							developpeur.comboSites.setSelectedIndex(comboSites.getSelectedIndex() -1 );
						
						if (GestionnaireCloud.gestionnaireCloud == null || !conf.forcerEditeurModeSimple)
							developpeur.requestFocus();					
					} else {
						boolean isOuvert =
								ouvrirSite (siteAjout, false);
						
						if (isOuvert)
							developpeur.comboSites.setSelectedIndex(comboSites.getSelectedIndex() -1 );
						
						if (GestionnaireCloud.gestionnaireCloud == null || !conf.forcerEditeurModeSimple)
							developpeur.requestFocus();					
					}
				}
			} 
			
			Fc.curseurNormal();
			
		
		} else if (extension.equals("grc")) { // traitement des fichiers grc avec au moins les informations du site pour le charger si besoin
			String contenuFichier = Fc.lire(path, megaImporter);
			
			JSONParser parser = new JSONParser (); 
			Object obj = null;
			try {
				obj = parser.parse(contenuFichier);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			if (obj != null && obj instanceof JSONArray) {
				final List <Object> listeScripts = Fc.toList( (JSONArray)obj);
				if (listeScripts != null && listeScripts.size() > 0) {
					
					// demander à l'utilisateur où conserver le/s script/s
					final JFrame frame = new JFrame ();
					frame.setTitle(Tr.t("Où voulez vous enregistrer ce/ces scripts ?"));
					frame.setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/"+Identite.get().logo)));
					frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
					frame.setBounds(250, 150, 611, 112);
					frame.getContentPane().setLayout(new BorderLayout(0, 0));
					
					JLabel lblNewLabel = new JLabel(Tr.t("Où voulez vous enregistrer ce/ces scripts ?"));
					lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
					frame.getContentPane().add(lblNewLabel, BorderLayout.NORTH);
					final JComboBox <Site> comboSites = new JComboBox <Site> ();				
					final ArrayList <Object> model = new ArrayList <Object>();
					Site aSelectionne = null;
					Configuration.charger();
					synchronized (conf) {
						for (Iterator<Site> it = conf.sites.iterator() ; it.hasNext() ;) {
							Site site = it.next();
							model.add(site);
							if (siteCourant != null && site != null && site.id.equals(siteCourant.id))
								aSelectionne = site;
						} 
					}
					model.add(0, Tr.t("Sélectionnez un site..."));
					comboSites.setModel(new DefaultComboBoxModel (model.toArray(new Object [model.size()])));
					if (aSelectionne != null)
						comboSites.setSelectedItem(aSelectionne);
					
					
					synchronized (conf) {
						if (conf.sites.size() == 1) {
							Site site = conf.sites.get(0);
							if (site != null)
								comboSites.setSelectedItem(site);
						}						
					}
					
					frame.getContentPane().add(comboSites, BorderLayout.CENTER);
					final JButton btnNewButton = new JButton(Tr.t("Enregistrer"));
					frame.getContentPane().add(btnNewButton, BorderLayout.SOUTH);
					btnNewButton.addActionListener(new ActionListener () {
						public void actionPerformed (ActionEvent e) {
							synchronized (frame) {
								if (comboSites.getSelectedIndex() == 0)
									return;
								
								siteSelectionneGRC = (Site) comboSites.getSelectedItem();
								
								if (siteSelectionneGRC != null) {
									synchronized (frame) {						
										frame.notifyAll();
									}
								}
							}
						}
					});
					frame.setVisible(true);
					frame.toFront();
					btnNewButton.setFocusable(true);
					btnNewButton.requestFocusInWindow();
					
					new Thread () {
						public void run () {
							// attendre que l'utilisateur confirme son choix
							synchronized (frame) {
								try {
									frame.wait();
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							
							Fc.curseurAttente();

							// charger les données du script
							Concurrent script = null;
							for (Iterator <Object> it = listeScripts.iterator() ; it.hasNext() ;) {
								HashMap <String, Object> map = (HashMap<String, Object>) it.next();
								
								// un nouveau script pour chaque entrée du fichier
								script = new Concurrent ("");

								script.name = map.get("name").toString();
								script.actif = (Boolean) map.get("actif");
								script.delai = Fc.tryParseLong(map.get("delai").toString());
								script.httpAgent = map.get("httpAgent").toString();
								script.maxUrl = Fc.tryParseLong(map.get("maxUrl").toString());
								if (map.get("nbTaches") != null)
									script.nbTaches = Integer.parseInt(map.get("nbTaches").toString());
								if (map.get("urlsAutoSavProgression") != null)
									script.urlsAutoSavProgression = Integer.parseInt(map.get("urlsAutoSavProgression").toString());
								if (map.get("modeSuiviCookie") != null) {
									script.modeSuiviCookie = Integer.parseInt(map.get("modeSuiviCookie").toString());
								}

								script.ordre = 1;
								script.profondeur = Integer.parseInt(map.get("profondeur").toString());
								script.regexUrlBloquer = map.get("regexUrlBloquer").toString();
								if (map.get("codeFinal") != null)
									script.scriptFinal = map.get("codeFinal").toString();
								if (map.get("codeGroovy") != null)
									script.scriptGroovy = map.get("codeGroovy").toString();
								if (map.get("codeLiens") != null)
									script.scriptLiens = map.get("codeLiens").toString();
								if (map.get("url") != null)
									script.url = map.get("url").toString();
								if (map.get("id_unique") != null)
									script.setIdUnique(map.get("id_unique").toString());

								if (map.get("categories") != null) 
									script.addCategories(map.get("categories").toString(), siteSelectionneGRC);
								
								if (map.get("isSynchronise") != null)
									script.isSynchronise = (Boolean) map.get("isSynchronise");
								
								
																
								
								int idScriptMaj = 0;
								int reponseQuestion = 1;
								Concurrent scriptExistant = siteSelectionneGRC.getScriptByIdUnique(script.idUnique);
								
								if (scriptExistant == null)	// si pas trouvé
									scriptExistant = siteSelectionneGRC.getScriptByNom(map.get("name").toString());
								
								if (scriptExistant != null) { // ce script existe déjà

									// demander une action à l'utilisateur'
									String [] choix = {Tr.t("Mettre à jour l'existant"), Tr.t("Créer un nouveau script"), Tr.t("Annuler")}; 
									if (GestionnaireCloud.gestionnaireCloud != null)
										reponseQuestion = JOptionPane.YES_OPTION;
									else {
										synchronized (verrouBoitesDialogue) {
											reponseQuestion = JOptionPane.showOptionDialog(
													null, 
													Tr.t("Le script suiviant existe déjà pour à cet emplacement. Souhaitez-vous en recréer un ou mettre le script existant à jour ?"), 
													Tr.t("Script déjà existant"),
													JOptionPane.YES_NO_OPTION,
													JOptionPane.QUESTION_MESSAGE,
													null,
													choix,
													choix[0]);
										}
									}
									
									if (reponseQuestion == JOptionPane.YES_OPTION) { // mettre à jour l'existant									
								
										// conserver les autres données
										scriptExistant.delai = script.delai;
										scriptExistant.httpAgent = script.httpAgent;
										scriptExistant.maxUrl = script.maxUrl;
										scriptExistant.nbTaches = script.nbTaches;
										scriptExistant.modeSuiviCookie = script.modeSuiviCookie;
										scriptExistant.urlsAutoSavProgression = script.urlsAutoSavProgression;
										scriptExistant.profondeur = script.profondeur;
										scriptExistant.regexUrlBloquer = script.regexUrlBloquer;
										scriptExistant.isSynchronise = script.isSynchronise;
										
										// conserver les scripts
										scriptExistant.scriptFinal = script.scriptFinal;
										scriptExistant.scriptGroovy = script.scriptGroovy;
										scriptExistant.scriptLiens = script.scriptLiens;
										scriptExistant.url = script.url;
										
										idScriptMaj = scriptExistant.id_concurrents;
										
										script = scriptExistant;
									} else if (reponseQuestion == JOptionPane.CANCEL_OPTION) // cancel
										return;
								} 

								
								// enreigstrer le script sur la plateforme dans l'id renseigné
								if (siteSelectionneGRC.lienConnexion != null && !siteSelectionneGRC.lienConnexion.equals("")) {

									megaImporter.lien = siteSelectionneGRC.lienConnexion;
									BDD bdd = new BDD(megaImporter);
									
									bdd.testUtf8();
									
									bdd.getTypeConfig();
									
									String idConc = bdd.setScript(idScriptMaj, script);
									if (!idConc.trim().equals(""))
										idScriptMaj = Integer.parseInt(idConc);
									
								}							
								
								
								// attribuer l'id serveur, à défaut le prochain id local libre
								if (idScriptMaj == 0) {
									int maxId = 0;
									for (Iterator <Concurrent> it2= siteSelectionneGRC.scripts.iterator() ; it2.hasNext() ;) {
										Concurrent conc = it2.next();
										if (conc.id_concurrents > maxId)
											maxId = conc.id_concurrents;
									}
									script.id_concurrents = maxId + 1;
								} else
									script.id_concurrents = idScriptMaj;
								
								if (reponseQuestion == JOptionPane.NO_OPTION)  // ne pas recréer un nouveau si l'ancien a été mis à jour
									siteSelectionneGRC.scripts.add(script);
								
							}

							// ajouter le site en local
							Site.removeFromConfig(siteSelectionneGRC);
							synchronized (conf) {
								conf.sites.add(0, siteSelectionneGRC);
							}
							conf.enregitrer();
							
							
							// traiter la synchronisation si besoin
							if (script.isSynchronise)
								enregistrementScriptEnSynchronisation(script, siteSelectionneGRC, megaImporter);

							
							// actualiser les sites en menu
							setMenuSites();
							
														
							frame.dispose(); // cacher la fenetre
														
							boolean isOuvert =
									ouvrirSite(siteSelectionneGRC, false);	// ouvrir le site ajouté
							
							if (isOuvert) {
								boolean isCharger = chargerScript (siteSelectionneGRC, script, true);
								
								if (isCharger) {
									if (comboSites.getSelectedIndex() - 1 < developpeur.comboSites.getItemCount())
										developpeur.comboSites.setSelectedIndex(comboSites.getSelectedIndex() - 1);	// sélectionner le site ajouté	
									
									siteSelectionneGRC = null;	// réinitiliser le site ajouté
								}
							}
							
							Fc.curseurNormal();
							
							if (GestionnaireCloud.gestionnaireCloud == null || !conf.forcerEditeurModeSimple)
								developpeur.requestFocus();
						}
					}.start();
					
				}
			}
		}
	}
	
	

	/**
	 * libère le debuggeur
	 */
	protected void libererDebuggeur () {
		if (bindingDebuggage == null)
			return;
		
		// libérer le debuggeur
		synchronized (verrouModePasAPas) {
			if (bindingDebuggage != null) {
				codeSourceDebuggage = null;
				urlDebuggage = null;
				synchronized (variablesDebuggage) {
					variablesDebuggage = null;
				}
				debbugage_liste_variables.removeAll();
				editeur.supprimerSurbrillance ();
				editeur.ligneActuelleDebuggeurInitial = null;
				editeur.ligneActuelleDebuggeurFinal = null;
				editeur.ligneActuelleDebuggeurForpage = null;
				editeur.raffraichirIconesBarrePointsArret();
				verrouModePasAPas.notifyAll();
				synchronized (bindingDebuggage) {
					bindingDebuggage = null;
				}
				
				// décocher le bouton d'étape en cours
				boutonReprendre.setIcon(new ImageIcon (Developpeur.class.getResource("/img/resume_co_gris.png")));
			}
		}
	}


}
