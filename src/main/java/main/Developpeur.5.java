package main;
import com.jgoodies.forms.layout.RowSpec;
import java.awt.Component;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Developpeur extends JFrame {
	static Developpeur developpeur=null;
	static Object verrouBoitesDialogue= new Object();
	static Configuration conf;
	JComboBox typeScript;
	Concurrent scriptCourant= null;
	Site siteCourant= null;
	Concurrent scriptTmp = new Concurrent("");
	MegaImporter megaImporter;
	JLabel lblSuiviCookie;

	Map variablesDebuggage = null;
	Map<String,VariableLocale> variablesDebuggageLocales = null;
	public Editeur editeur;
	private JTextField url;
	private JLabel lblRegexUrl;
	JTextField regexUrlBloquer;
	private JLabel lblProfondeur;
private JLabel lblDlaiEntreLes;
	private JLabel lblNombreMaximumDurl;
	private JTextField profondeur;
	private JTextField delai;
	private JTextField maxUrl;
	public JTextArea debuggerAfficheur;
	private JButton boutonLienExt;
	private JLabel lblNombreDeTches;
	private JTextField nbTaches;
	private JLabel lblUrlDuSite;
	private JLabel lblModeScript;
	private JComboBox modeSuiviCookies;
	private JLabel lblurlsAutoSavProgression;
	private JTextField urlsAutoSavProgression;
	private JLabel lblNewLabel_7;
	private JTextField codeCloudDebit;

	/**
	 * Returns the id of the created cloud action or scheduled task, or null when the request is
	 * cancelled, refused, unreadable or fails on the network. A non-null monprogramme means a
	 * scheduled task, and its JSON is sent as "programme".
	 */
	protected Integer creerActionCloud(Programme monprogramme,String optionsParticulieres,Integer forcerIdServeur) {
		
		String codeCloud = conf.codeCloud;
		// For an admin, the site's own admin code replaces the configured one, except for the
		// local-scripts site. A non-blank value in the debit field then overrides both.
		if(isAdmin()){
			if(siteCourant.codeCloudPourAdmin!=null && !siteCourant.codeCloudPourAdmin.trim().equals("") && !siteCourant.nom.equals(Tr.t("Scripts locaux"))){
				codeCloud = siteCourant.codeCloudPourAdmin;
			}
			// Only an admin can stop here for a missing code. For other users a null codeCloud is
			// sent to the server as is.
			if(codeCloud==null){
				Fc.mess(Tr.t("Opération impossible, vous devez enregistrer un compte Cloud"),megaImporter);
				jParametres jParametres1 = new jParametres();
				if(GestionnaireCloud.gestionnaireCloud==null || !conf.forcerEditeurModeSimple) {jParametres1.codeCloud.requestFocus();};
				jParametres1.codeCloud.selectAll();
				return null;
			}
			
			// Le compte à débiter est en priorité celui saisi par l'utilisateur
			if(codeCloudDebit!=null && !codeCloudDebit.getText().trim().equals("")) {
				codeCloud=codeCloudDebit.getText().trim();
			}
			}	
		
		//Cas où c'est un admin qui planifie une tâche avec son propre code Cloud
		if(monprogramme!=null && codeCloud!=null && isAdmin() && codeCloud.equals(conf.codeCloud)) {
			String scriptConcat = ((scriptCourant.scriptLiens!=null)?scriptCourant.scriptLiens:"")+((scriptCourant.scriptGroovy!=null)?scriptCourant.scriptGroovy:"")+((scriptCourant.scriptFinal!=null)?scriptCourant.scriptFinal:"");
			String[] choix = { Tr.t("Oui"), Tr.t("Non")};
			int reponseQ;
			// Dialogs share one lock so that two threads never show option dialogs at the same
			// time.
			synchronized (verrouBoitesDialogue) {
				reponseQ=(scriptConcat.contains("//ALWAYS_SAVE_CRON_CLOUD_YES"))?0:JOptionPane.showOptionDialog(null, Tr.t("Vous essayez de créer une tâche planifiée avec un code Cloud d'administrateur (et non celui du client). Le compte client ne sera donc pas débité. Voulez-vous continuer ?") , Tr.t("Attention"), 0, JOptionPane.QUESTION_MESSAGE, null, choix, choix[1]);	
			}				
			// Only an explicit "Non" (1) cancels. Closing the dialog returns -1 and the request
			// goes ahead.
			if(reponseQ==1) {
				return null;	
			}
		}
		
		// The script must have a positive idUnique before it is sent, since both the parameters
		// and the task name carry it. A null or non-positive id is reset and the script is saved
		// to get a new one.
		controleScriptNonEnregistre();
		if(scriptCourant.idUnique==null || scriptCourant.idUnique<=0) {
			scriptCourant.setIdUnique(null);
			enregistrerScript(null,false);
		}

		HashMap<String,Object> parametres=new HashMap<String,Object>();
		parametres.put("script",scriptCourant.grc(true));
		parametres.put("id_unique",scriptCourant.idUnique);
		parametres.put("options",(optionsParticulieres!=null)?optionsParticulieres:"");
		parametres.put("lien_connexion",siteCourant.getLienConnexion());
		parametres.put("nom_site",siteCourant.nom);
		parametres.put("login_api",siteCourant.loginApi);
		parametres.put("pass_api",siteCourant.passApi);
		parametres.put("url_api",siteCourant.urlApi);
		parametres.put("bdd_driver",siteCourant.driverBdd);
		parametres.put("bdd_identifiant",siteCourant.identifiantBdd);
		parametres.put("bdd_pass",siteCourant.mdpBdd);
		parametres.put("bdd_url",siteCourant.urlBdd);
		// The PricesTracker flag changes both the task name and the "pricestracker" field. A
		// "partial" option adds " PARTIAL" to the name.
		boolean isPricesTracker = siteCourant.getLienConnexion()!=null && siteCourant.getLienConnexion().contains("pricestracker");

		// On rajoute le titre du crawling

		String retour=Fc.post(megaImporter,"https://www.cloud-crawler.example/ajouter_action_cloud.php",new String[][]{{"parametres",Fc.jsonEncode(parametres)},{"id_script_unique",""+scriptCourant.idUnique},{"codeCloud",codeCloud},{"codeCloudDonneurOrdre",conf.codeCloud},{"ne_pas_lancer_si_tache_deja_en_cours","0"},{"programme",(monprogramme==null)?"":monprogramme.json()},{"forcer_serveur",(forcerIdServeur==null)?"":forcerIdServeur+""},{"nom",""+scriptCourant.name + ((isPricesTracker)?" (PricesTracker"+((optionsParticulieres!=null && optionsParticulieres.contains("partial"))?" PARTIAL":"")+")":"")+" #"+ scriptCourant.idUnique+" scheduled by "+((isAdmin())?"an admin":"a user")+((siteCourant.getLienConnexion()!=null && siteCourant.getLienConnexion().contains("pricestracker"))?" (PricesTacker)":" (Grimport)")},{"pricestracker",isPricesTracker?"1":"0"}},0);
		if(retour==null){
			Fc.mess(Tr.t("Erreur ! La requête n'est pas passée en raison d'une erreur réseau"),megaImporter);
		} else {
		
			JSONParser parser = new JSONParser();
			HashMap reponse= null;
			try {
				// A non-JSON reply is shown raw to the user and the method returns null.
				reponse = (HashMap) Fc.jsonToNormal(parser.parse(retour));
			} catch (ParseException e2) {

				Fc.mess("Error:"+retour,megaImporter);

				e2.printStackTrace();
			}	
			if(reponse==null) {
				return null;
			}
	
			
		// The reply's "type" is matched by substring, in this order. Only ACTION_CREE and
		// TACHE_PLANIFIEE return an id. Every error branch falls through to return null.
		if(reponse.get("type").toString().contains("ERREUR_COMPTE_INNEXISTANT")){
			String[] choix = { Tr.t("Fermer"), Tr.t("Entrer un numéro de compte Cloud"),Tr.t("Acheter des crédit Cloud et créer un compte Cloud")};
			int reponseQ;
			synchronized (verrouBoitesDialogue) {
				reponseQ=JOptionPane.showOptionDialog(null, Tr.t("Erreur ! Ce compte Cloud n'existe pas, vérifiez que vous avez bien enregistré dans les Paramètres (petite clé à mollette en haut à droite) votre numéro Cloud idIA Tech disponible sur votre espace facturation.") , Tr.t("Erreur"), 0, JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);	
			}				

			// Choice 1 opens the settings window with the cloud code field selected. Choice 2
			// opens the credit purchase page in the browser when the desktop supports it.
			if(reponseQ==1){
				jParametres jParametres1 = new jParametres();
				if(GestionnaireCloud.gestionnaireCloud==null || !conf.forcerEditeurModeSimple) {jParametres1.codeCloud.requestFocus();};
				jParametres1.codeCloud.selectAll();
			}else if(reponseQ==2) {
				// Browser opening is silently skipped on platforms without Desktop BROWSE support.
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					try {
						Desktop.getDesktop().browse(new URI("https://www.cloud-crawler.example/achat_credits.php?code="+conf.codeCloud+"&typeProxy="+GestionnaireCloud.detecterProxy(scriptCourant)));
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}				
			}
		}else if(reponse.get("type").toString().contains("CREDIT_EPUISES_OU_INF_A_UNE_HEURE_CRAWLING")){
			String[] choix = { Tr.t("Fermer"), Tr.t("Réapprovisionner en crédits Cloud") };
			int reponseQ;
			synchronized (verrouBoitesDialogue) {
				reponseQ=JOptionPane.showOptionDialog(null, Tr.t("Erreur ! Vos crédits de crawling restant ne sont pas suffisants pour lancer ce script pendant au moins 1 heure. Merci de réapprovisionner votre compte.") , Tr.t("Erreur"), 0, JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);	
			}				
			if(reponseQ==1){
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					try {
						Desktop.getDesktop().browse(new URI("https://www.cloud-crawler.example/achat_credits.php?code="+conf.codeCloud+"&typeProxy="+GestionnaireCloud.detecterProxy(scriptCourant)));
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}				
				
			}
		}else if(reponse.get("type").toString().contains("ERREUR_CRAWL_DEJA_EN_COURS")){
			Fc.mess(Tr.t("Erreur ! Ce Un crawling pour ce script est déjà en cours."),megaImporter);
		}else if(reponse.get("type").toString().contains("ERREUR_SERVEUR_INNEXISTANT")){
			Fc.mess(Tr.t("Erreur ! Ce serveur n'existe pas."),megaImporter);
		}else{
			if(reponse.get("type").toString().contains("ACTION_CREE")){

				String mesAlertes ="";

				// On rassemble les éventuels messages d'alerte
				if(reponse.get("alertes")!=null) {
					// "alertes" is read as a list of strings. Each one is put on its own line,
					// after a newline.
					ArrayList<String> alertes =(ArrayList<String>) reponse.get("alertes");			
					Iterator<String> itA = alertes.iterator();
					while(itA.hasNext()){
						String txtAlerte="";
						txtAlerte=(String)itA.next();
						mesAlertes+="\n"+txtAlerte;
					}
				}
				// With no alerts a plain message is enough. With alerts the user is also offered a
				// link to buy credits.
				if(mesAlertes.equals("")){
					Fc.mess(Tr.t("Demande de crawling Cloud reçue. Un serveur va prendre en charge votre crawling."),megaImporter);		
				}else{
					String[] choix = { Tr.t("Fermer"), Tr.t("Réapprovisionner en crédits Cloud") };
					int reponseQ;
					synchronized (verrouBoitesDialogue) {
						reponseQ=JOptionPane.showOptionDialog(null, Tr.t("Demande de crawling Cloud reçue. Un serveur va prendre en charge votre crawling.")+((mesAlertes.trim().equals("")?"":"\n\n"+Tr.t("Attention")+" :"+mesAlertes)), Tr.t("Message"), 0, JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);	
					}				
					if(reponseQ==1){
						if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
							try {
								Desktop.getDesktop().browse(new URI("https://www.cloud-crawler.example/achat_credits.php?code="+conf.codeCloud+"&typeProxy="+GestionnaireCloud.detecterProxy(scriptCourant)));
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (URISyntaxException e1) {
								e1.printStackTrace();
							}
						}						
					}
				}
				// "id_action" must be numeric, or parseInt throws NumberFormatException.
				return Integer.parseInt(reponse.get("id_action").toString());

			} else if(reponse.get("type").toString().contains("TACHE_PLANIFIEE")) {
				String mesAlertes ="";
				// On rassemble les éventuels messages d'alerte
				if(reponse.get("alertes")!=null) {
					ArrayList<String> alertes =(ArrayList<String>) reponse.get("alertes");			
					Iterator<String> itA = alertes.iterator();
					while(itA.hasNext()){
						String txtAlerte="";
						txtAlerte=(String)itA.next();
						mesAlertes+="\n"+txtAlerte;
						
					}
				}
				
				String scriptConcat = ((scriptCourant.scriptLiens!=null)?scriptCourant.scriptLiens:"")+((scriptCourant.scriptGroovy!=null)?scriptCourant.scriptGroovy:"")+((scriptCourant.scriptFinal!=null)?scriptCourant.scriptFinal:"");
				// Scripts carrying the always-save marker schedule without any confirmation popup.
				if(!scriptConcat.contains("//ALWAYS_SAVE_CRON_CLOUD_YES")) {
					Fc.mess(Tr.t("Votre tâche de crawling a été programmée. Les crawls seront lancés aux intervalles que vous avez indiqué.")+((mesAlertes.trim().equals("")?"":"\n\n"+Tr.t("Attention")+" :"+mesAlertes)),megaImporter);
				}
								
				// For a scheduled task the returned id is the "id_cron", not an action id.
				return Integer.parseInt(reponse.get("id_cron").toString());

		}

		}
		}

		
		
		
		return null;
	}
	
	/**
	 * Affiche le contenu d'une variable dans le debugger
	 * Si la variable n'est pas définie, le debugger passe à NULL et non à vide (c'est différent).
	 */
	public void afficherVariableDansDeuggeur(Object nomVariable) {
		// An empty name clears the display. A name that resolves to nothing shows the literal
		// "NULL", so an unset variable can be told apart from an empty one.
		if(nomVariable==null || nomVariable.equals("")) {
			debuggerAfficheur.setText("");	
		}else {
			Object contenuVariable = rechercheVariable(nomVariable.toString());
			if(contenuVariable==null) {
				debuggerAfficheur.setText("NULL");	
			}else {
				afficherDansDebugger(contenuVariable);
			}
		}
	}

	
	
	/**
	 * Local debug variables take precedence over the global map. A local entry whose value is null
	 * or "NOT_DEFINED_FOR_DEBUGGER" counts as absent and falls back to variablesDebuggage. Each
	 * map is read under its own lock. variablesDebuggage must be non-null whenever the lookup
	 * falls through to it, or synchronized throws NullPointerException.
	 */
	public Object rechercheVariable(String nomVariable) {
		Object contenuVariable = null;
		boolean isAssignee=false;
		if(variablesDebuggageLocales!=null) {
			synchronized (variablesDebuggageLocales) {
				VariableLocale contenuVariableLocale = variablesDebuggageLocales.get(nomVariable);
				if(contenuVariableLocale!=null && contenuVariableLocale.valeur!=null && !contenuVariableLocale.valeur.equals("NOT_DEFINED_FOR_DEBUGGER")) {
					// The local variable's string form is returned, not its raw value.
					contenuVariable = contenuVariableLocale.toString();
					isAssignee=true;
				}else {
					isAssignee=false;
				}
			}
		}
		if(!isAssignee) {
			synchronized (variablesDebuggage) {
				contenuVariable = variablesDebuggage.get(nomVariable);
			}	
		}
		return contenuVariable;
	}

	/**
	* Revalide le Developpeur immédiatement puis à nouveau après plusieurs délais
	*/
	protected void revaliderApresDelai() {
		// Nothing is done in forced simple-editor mode while the cloud manager is active.
		if(GestionnaireCloud.gestionnaireCloud!=null && conf.forcerEditeurModeSimple) {
			return;
		}
		
		synchronized (developpeur.getTreeLock()) {
			developpeur.revalidate();
			developpeur.repaint();
		}

		// Layout is redone again after 1 s, then 3 s more, then 8 s more (about 12 s in total), to
		// pick up late size changes. Each pass holds the tree lock, and the thread checks for a
		// null frame before each one.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(developpeur!=null) {
					synchronized(developpeur.getTreeLock()) {
						developpeur.revalidate();
						developpeur.repaint();
					}
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(developpeur!=null) {
					synchronized(developpeur.getTreeLock()) {
						developpeur.revalidate();
						developpeur.repaint();
					}
				}
				try {
					Thread.sleep(8000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(developpeur!=null) {
					synchronized(developpeur.getTreeLock()) {
						developpeur.revalidate();
						developpeur.repaint();
					}
				}
				
			}

		}.start();


	}
	
	
	/**
	* Passe le mode développeur en script de crawling
	*/
	protected void champsPourScriptCrawling() {
		// The editor text and the selected part index are saved first, because replacing the combo
		// model resets the selection and the text is put back afterwards.
		String contenuEditeur = this.editeur.getText();
		int itypeScript = this.typeScript.getSelectedIndex();
		this.maxUrl.show();
		this.lblNombreMaximumDurl.show();
		this.delai.show();
		this.lblDlaiEntreLes.show();
		this.profondeur.show();
		this.lblProfondeur.show();
		this.lblRegexUrl.show();
		this.regexUrlBloquer.show();
		this.url.show();
		this.lblUrlDuSite.show();
		this.boutonLienExt.show();
		this.lblSuiviCookie.show();
		this.modeSuiviCookies.show();
		this.lblNewLabel_7.show();
		this.nbTaches.show();
		this.lblNombreDeTches.show();
		this.urlsAutoSavProgression.show();
		this.lblurlsAutoSavProgression.show();
		this.boutonLienExt.show();
		this.url.show();
		this.lblUrlDuSite.show();
		affichageBonMode();
		this.typeScript.setEnabled(true);
		this.typeScript.setModel(new DefaultComboBoxModel(new String[] {"INITIAL - "+Tr.t("Script exécuté au début du crawl (identification, chargement de liens...)"),"FORPAGE - "+Tr.t("Script exécuté sur chaque page (aspirer un produit, extraire une donnée dans un CSV...)"),"FINAL - "+Tr.t("Script exécuté à la fin du crawl (supprimer de doublons, compter les résultats...)")}));
		// The previous index is restored. It must be 0–2 to fit the three-part model, or
		// setSelectedIndex throws IllegalArgumentException.
		this.typeScript.setSelectedIndex(itypeScript);
		this.lblModeScript.setText(Tr.t("Script de crawling")+" :");
		this.editeur.setText(contenuEditeur);
		this.editeur.setCaretPosition0();
		this.editeur.raffraichirIconesBarrePointsArret();
	}
	
	
	/**
	* Passe le mode développeur en mode simple (pour remplacer un script de crawling par un script simple)
	*/
	protected void champsPourScriptSimple() {
		//On récupère tout le texte saisi pour le replacer ultérieurement
		String contenuEditeur = this.editeur.getText();
		// In simple mode the combo box holds a single disabled entry, so the previous index is
		// kept to decide which text the editor shows.
		int itypeScript = this.typeScript.getSelectedIndex();
		
		this.maxUrl.hide();
		this.lblNombreMaximumDurl.hide();
		this.delai.hide();
		this.lblDlaiEntreLes.hide();
		this.profondeur.hide();
		this.lblProfondeur.hide();
		this.lblRegexUrl.hide();
		this.regexUrlBloquer.hide();
		this.url.hide();
		this.lblUrlDuSite.hide();
		this.boutonLienExt.hide();
		this.lblNewLabel_7.hide();
		this.nbTaches.hide();
		this.lblNombreDeTches.hide();
		this.urlsAutoSavProgression.hide();
		this.lblurlsAutoSavProgression.hide();
		this.boutonLienExt.hide();
		this.url.hide();
		this.lblUrlDuSite.hide();
		
		this.typeScript.setEnabled(false);
		this.typeScript.setModel(new DefaultComboBoxModel(new String[] {Tr.t("<- Cliquez ici pour transformer ce script en script de crawling (en 3 parties)")}));
		this.typeScript.setSelectedIndex(0);
		this.lblModeScript.setText(Tr.t("Script simple")+" :");
		// On vide deux des trois parties de scriptTmp
		scriptTmp.scriptFinal=null;
		scriptTmp.scriptGroovy=null;
		// If the INITIAL part was being edited, its text stays in the editor. Otherwise
		// scriptTmp.scriptLiens is preprocessed and shown instead.
		this.editeur.setText((itypeScript==0)?contenuEditeur:preTraitementScriptGroovy(scriptTmp.scriptLiens));
	}

	

	ArrayList<RowSpec> assistantRowSpecs=new ArrayList<RowSpec>();
	boolean isAssistantGere=false;	
	HashMap<Object,String> champ2ligne = new HashMap<Object,String>();
	HashMap<Component,String> champ2position = new HashMap<Component,String>();
	HashMap<String,Component> id2element = new HashMap<String,Component>();
	/**
	 * Assistant rows are counted from 2.
	 */
	int iAssistantRow = 2;
	HashMap<String,String> jeuParametresAssistantEnregistres = new HashMap<String,String>();


	SimpleCrawler crawlCodeCommentaire; 


}
