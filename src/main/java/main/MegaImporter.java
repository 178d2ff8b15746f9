package main;

import groovy.lang.Binding;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import jregex.Matcher;
import jregex.Pattern;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.http.client.HttpResponseException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MegaImporter implements MouseListener, Serializable 
{
	boolean fiddler4Proxy=false;//Pour passer les requêtes Grimport via Fiddler
	/**
	 * Set by the displayCommands option and, in cloud mode unless noVerboseCloud is given, forced
	 * on; displayCommandsInLog turns it back off and sets the log flag instead.
	 */
	public boolean afficherCommandes = false;
	public boolean afficherCommandesEnLog = false;
	public boolean rapportDextraction = true;
	boolean afficherEntetesPourFiddler = false;
	boolean bypasserImportDesCategories = false;
	static String version = "8.9-alpha";
	boolean debugRetour = true;
	BDD bdd;
	EcrivainConsole ecrivain;
	Concurrent scriptTemporaire=null;
	boolean testTemps = false;
	boolean testPerformancesInternes = false;
	boolean testerGroovy = false;
	String pageTestGroovy = "http://www.";
	boolean detectionComplexeCharset = true;
	/**
	 * Host:port of an interception proxy, set to a local endpoint by the mitmproxy option or to
	 * the value of interceptionProxy=; the latter is checked later and so wins when both are
	 * given.
	 */
	String proxyDinterception = null;
	boolean requestReporting=false;
	boolean responseReporting=false;
	private static final long serialVersionUID = -8095603889085772131L;
	JTextArea console;
	/**
	 * Defaults to CMS; interpreterLienConnexion switches it to LOCAL, BDD or the third prefixed
	 * kind from the link, and setTypePlateform= can still override it because options are read
	 * after the link.
	 */
	String typePlateformeAjSite = "CMS";
	/**
	 * Connection link taken from the first argument; interpreterLienConnexion empties it for the
	 * prefixed forms after moving their data into idSite or the API fields, and protectionHtaccess
	 * may rewrite its credentials.
	 */
	String lien;
	String urlApi, loginApi, passApi;
	Integer idSite = null;
	String driverBdd, identifiantBdd, urlBdd, mdpBdd;
	/**
	 * When false logSecondaire writes nothing; main sets it true whenever there is a first
	 * argument, and the nolog option clears it again.
	 */
	boolean logFichier;
	/**
	 * Cleared by nodisplay; when false no window is built, afficherConsole returns null and
	 * several toggle methods skip their menu updates.
	 */
	boolean afficherConsole = true;
	Integer synchroniserConsoleCloud=null;
	boolean forceTmpScript = false;
	boolean ignoreBreakpoints = false;
	/**
	 * Second argument kept whole when it contains five underscores; that case also decides whether
	 * the options come from a third argument.
	 */
	String testExtraction=null;
	/**
	 * Script records known to this instance; progress saving and deletion scan it under its own
	 * lock for the one whose id matches script.crawl.id_conc.
	 */
	ArrayList<Concurrent> concurrents = new ArrayList<Concurrent>();
	String dossierLogs = null;
	/**
	 * Turned on by the pricestracker option or by a link whose path contains /pricestracker/.
	 */
	boolean PRICESTRACKER=false;
	boolean ajoutProduitsTest = false;
	/**
	 * Matching switches changed by the partial, justsimilarities, similaritiesTest,
	 * includeSameName, nosimilarities, norules and nohistory options; those are applied in a fixed
	 * order, so a later block in that order overrides an earlier one whatever their order in the
	 * argument string.
	 */
	boolean exclureNomIdentique = true;
	boolean pasRapprochementsTextes = false;
	boolean crawlTotalPricesTracker = true;
	boolean seulementProximite = false;
	boolean historique = true;
	boolean regles = true;
	TPileProduits pileProduitCourante;
	TPileProximite pileProximiteCourante;
	int secondesAttenteRequeteInsert = 1000;
	ArrayList<Produit> produitsTrouves = new ArrayList<Produit>();
	/**
	 * Each matching key (reference, EAN, UPC, supplier reference) stays on unless its doNotMatchBy
	 * option is present.
	 */
	boolean examinerProxReferences=true;
	boolean examinerProxEan=true;
	boolean examinerProxUpc=true;
	boolean examinerProxReferencesFournisseur=true;
	boolean justTest=false;
	boolean executerScriptsSiErreur=false;
	public boolean afficherURLcrawler = false;
	public boolean afficherLiens = false;
	HashMap<Object, Boolean> isWaitSynchronize = new HashMap<Object, Boolean>();
	Object cleBlocage = null;
	/**
	 * Being static, one map is shared by every instance in the JVM, unlike verrousSynchronize,
	 * which each constructor fills with its own objects.
	 */
	static HashMap<String, Object> verrousSynchronizeAllCrawlers = new HashMap<String, Object>();
	/**
	 * Lock objects keyed by name, filled by the constructor with fixed resource names plus
	 * special1 to special9; since each instance creates fresh objects, they only order threads
	 * that go through the same instance.
	 */
	HashMap<String, Object> verrousSynchronize = new HashMap<String, Object>();
	HashMap<Object, Long> verrousDeTemporisation = new HashMap<Object, Long>();
	
	TPileCommande pileCommandesCourante;
	/**
	 * The constructor creates one scheduler, and main replaces it with a fresh one after the
	 * options are parsed and then starts it; callers check script.crawl for null because the
	 * crawler may not exist yet.
	 */
	OrdonanceurScript script;
	ThreadMegaImporter threadMI = null;
	/**
	 * Linked in both directions by the setLanceur= option; stays null when no launcher matches the
	 * given id.
	 */
	Lanceur lanceur = null;
	String workpath=null;
	String id_autorise = null;
	/**
	 * Toggled by miseEnVeille; a manual close of the window through fermer clears it.
	 */
	boolean veilleALaFin = false;
	/**
	 * Toggled by programmerEnvoiRapport and mirrored on the send-at-end check item of the report
	 * menu.
	 */
	boolean envoiRapportALaFin=false;
	String envoiEmailFin=null;
	boolean minimiseeInitialement = false;
	JFrame frame;
	JToggleButton miseEnVeille;
	JCheckBoxMenuItem montrerUrlCrawle;
	JCheckBoxMenuItem montrerUrlAttente;
	JCheckBoxMenuItem activerFiddler;
	JToggleButton montrerCommandesExecutees;
	JCheckBoxMenuItem rapportEnvoyeAlaFin;
	boolean utf8_decode = false;
	boolean echoCommands = false;
	boolean requeteClassique  = false;
	boolean debugMode = false;
	/**
	 * Static handoff between the site-choice button and the thread waiting in
	 * tenterGererFichierGrimport; it is reset to null after each .grc import so the next import
	 * waits for a new choice.
	 */
	static Site siteSelectionneGRC=null;
	/**
	 * Everything after setTestCode= up to the end of the options string, commas and line breaks
	 * included.
	 */
	String codeTest=null;
	boolean closeAtTheEnd = false;
	boolean noCacheGeneration=false;
	boolean saveAndReuseCacheForTest = false;
	boolean rapportExclusionsLien = false;
	int nbDemandesFermeture = 0;
	/**
	 * Globals forced into the crawl, filled by globals= (each key on its own plus the whole map
	 * under _GLOBAL) and by post_global=, get_global= and json_global= under _POST, _GET and
	 * _JSON.
	 */
	HashMap<String, Object> globalToForce = new HashMap<String, Object>();
	boolean dontLoadProgessionOnCloud = false;
	/**
	 * Raw options string, as chosen by main from the argument list, before it is parsed.
	 */
	String arguments = "";
	
	/**
	 * Delegates with a null thread so a bare instance, as used for database probes and mode
	 * wrappers, still gets its own ThreadMegaImporter.
	 */
	MegaImporter()
	{	
		this(null);
	}
	
	/**
	 * Links the instance and its thread in both directions, creates a first scheduler and fills
	 * the named lock table. The scheduler made here is not started; main builds and starts another
	 * once the options are known.
	 */
	MegaImporter(ThreadMegaImporter threadMegaImporter) {
		
		if (threadMegaImporter == null) {
			threadMI = new ThreadMegaImporter(null, this);
		} else {
			threadMI = threadMegaImporter;
			threadMI.megaImporter = this;
		}
		script = new OrdonanceurScript(this);
		
		verrousSynchronize.put("brand", new Object());
		verrousSynchronize.put("manufacturer", new Object());
		verrousSynchronize.put("supplier", new Object());
		verrousSynchronize.put("category", new Object());
		verrousSynchronize.put("feature", new Object());
		verrousSynchronize.put("combination", new Object());
		verrousSynchronize.put("global", new Object());
		verrousSynchronize.put("translate", new Object());
		verrousSynchronize.put("api", new Object());
		verrousSynchronize.put("disk", new Object());
		verrousSynchronize.put("special1", new Object());
		verrousSynchronize.put("special2", new Object());
		verrousSynchronize.put("special3", new Object());
		verrousSynchronize.put("special4", new Object());
		verrousSynchronize.put("special5", new Object());
		verrousSynchronize.put("special6", new Object());
		verrousSynchronize.put("special7", new Object());
		verrousSynchronize.put("special8", new Object());
		verrousSynchronize.put("special9", new Object());
	}
	
  /**
   * Tests the arguments in a fixed order. Bridge mode never returns; the launcher, update,
   * developer and cloud modes return after opening their window; every other case builds a crawler
   * instance. threadMegaImporter, when given, becomes the instance's thread, and scriptTemporaire
   * is only kept when the force_tmp_script option asks for it.
   */
  public static void main(String[] args, final ThreadMegaImporter threadMegaImporter, final Concurrent scriptTemporaire) 
  {
	  
	  // Pont de messagerie native avec le plug-in Firefox : relaie les fichiers de dialogue via JNI
	  if (args != null && args.length >= 1 && args[0].contains("grimportBridge"))
	  {
		  // Fixed to true, so every bridge step is appended to log_napi.txt in the bridge folder.
		  final boolean debug = true;
		  
		  // Gestionnaire de multiples js natives
		  String chemin = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
		  Fc.creerDossier(chemin);
		  chemin = Fc.ajouterSeparateur(chemin + "napi_firefox");
		  final String cheminF = chemin;
		  Fc.creerDossier(chemin);
		  // Random numeric token that identifies this bridge process; it names this bridge's stop
		  // file and is also that file's content.
		  final String tokenNapi = new StringBuilder(String.valueOf((int)Fc.alea(100000))).toString();
		  final String cheminf = chemin;
		  
		  // On JVM exit the bridge removes its own stop file and logs its stop.
		  Runtime.getRuntime().addShutdownHook(new Thread() 
		  	{
			    public void run() 
			    {
			      Fc.supprimer(cheminf + "STOP_NAPI_" + tokenNapi);
			      if (debug) Fc.ecrireFin(cheminf+"log_napi.txt", "Arrêt de cette NAPI " + tokenNapi + " et demande d'arrêt NAPI " + tokenNapi + " -- " + Fc.aujourdhui() + "\n");
			    }
		  	});
		  // Announces this bridge: every other running bridge polls the folder, finds a stop file
		  // whose content is not its own token and exits.
		  Fc.ecrire(chemin + "STOP_NAPI_" + tokenNapi, tokenNapi, null);
		  if (debug) Fc.ecrireFin(cheminf+"log_napi.txt", "Arrêt des autres NAPI sauf " + tokenNapi + " -- " + Fc.aujourdhui() + "\n");
	      // The 3 s pause gives the other bridges, which scan every 300 ms, time to see the stop
	      // file and exit before the folder is cleared.
	      try {Thread.sleep(3000);} catch (InterruptedException e1) {e1.printStackTrace();}
	      // Deletes every entry in the folder except this bridge's stop file, so dialogue files
	      // left by an earlier run are not replayed.
	      ArrayList<String> fichiersDialogues0 = Fc.listeFichiersDuRepertoireAvance(chemin, true, false, 0);
	      for (String nomFichier : fichiersDialogues0)
	      {
	    	  if (nomFichier.contains("STOP_NAPI_"+tokenNapi) == false) Fc.supprimer(nomFichier);
	      }
	      if (debug) Fc.ecrireFin(cheminf+"log_napi.txt", "Lancement NAPI #" + tokenNapi + " -- " + Fc.aujourdhui() + "\n");
		  // Polling loop that ends only through System.exit when a stop request for this bridge
		  // arrives.
		  for (;;)
		  {
			 ArrayList<String> fichiersDialogues = Fc.listeFichiersDuRepertoireAvance(chemin, false, false, 1);
			 for (String nomFichierDialogue : fichiersDialogues)
			 {
				 try
				 {
					 // A stop file holding this bridge's own token is ignored; any other token, or
					 // STOP_NAPI_ALL, makes this bridge delete its own stop file and exit.
					 if (nomFichierDialogue.contains("STOP_NAPI")) // message de demande d'arrêt ou de changement de NAPI
					 {
						 String tokenNapiFichier = Fc.lireSE(chemin+nomFichierDialogue);
						 if (tokenNapiFichier != null)
						 {
							 tokenNapiFichier = tokenNapiFichier.trim();
							 if (tokenNapi.equals(tokenNapiFichier) == false || tokenNapiFichier.equals("STOP_NAPI_ALL"))
							 {
							      Fc.supprimer(cheminf + "STOP_NAPI_" + tokenNapi);
							      if (debug) Fc.ecrireFin(cheminf+"log_napi.txt", "Arrêt NAPI " + tokenNapi + " -- " + Fc.aujourdhui() + "\n");
							      System.exit(0);
							      return;
							 }
						 }
					 }
					 // Only files named firefox_sending_<digits>.json are requests; the digits
					 // become the token that pairs the request with its reply file, e.g.
					 // firefox_sending_42.json gives token 42.
					 String token = Fc.trouverTxtReturnNull("^firefox_sending_([0-9]+)\\.json$", nomFichierDialogue, 1);
					 if (debug && token!=null) Fc.ecrireFin(cheminf+"log_napi.txt", "traiement fichier dialogue " + nomFichierDialogue + " - token = "+token + " -- " + Fc.aujourdhui() + "\n");
					 if (token!=null)
					 {
						 if (debug) Fc.ecrireFin(cheminf+"log_napi.txt", "+++++ Envoi JNI et suppression : " + Fc.lireSE(chemin+nomFichierDialogue) + " -- " + Fc.aujourdhui() + "\n");
						 // The request is forwarded through JNI and deleted at once, so the next
						 // scan does not send it twice.
						 Fc.sendMessageJNI(Fc.lireSE(chemin+nomFichierDialogue));
						 Fc.supprimer(chemin+nomFichierDialogue);
						 // Waits for the JNI reply; the reply for token n is written to
						 // firefox_received_n.json.
						 new Thread()
						 {
						    public void run() 
						    {
						    	try
						    	{
							    	String chemin = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
								    chemin = Fc.ajouterSeparateur(chemin + "napi_firefox");
								    if (debug) Fc.ecrireFin(chemin+"log_napi.txt", "Attente reception " + token + " -- " + Fc.aujourdhui() + "\n");
									String retourJNI = Fc.receiveMessageJNI();
								    if (debug) Fc.ecrireFin(chemin+"log_napi.txt", "+++++ Réception " + token + " : " + retourJNI + " -- " + Fc.aujourdhui() + "\n");
									if (retourJNI != null) 
									{
										if (debug) Fc.ecrireFin(chemin+"log_napi.txt", "Ecriture " + token + " : firefox_received_"+token+".json -- " + Fc.aujourdhui() + "\n");
										// Written under a temporary name and then renamed, so a
										// reader polling for firefox_received_<token>.json never
										// opens a half-written reply.
										Fc.ecrire(chemin+"tmprec_"+token+".json", retourJNI, null);
										Fc.renommer(chemin+"tmprec_"+token+".json", chemin+"firefox_received_"+token+".json");
									} else
									{
										Fc.ecrireFin(chemin+"log_napi.txt", "Erreur réception " + token + " : aucun retour (taille du message supérieure à 1 000 000 de caractères?) -- " + Fc.aujourdhui() + "\n");
										// With no reply, a fixed error marker padded with spaces
										// goes through the same rename, so the waiting side still
										// gets a reply file for its token.
										Fc.ecrire(chemin+"tmprec_"+token+".json", "             ERREUR_NULL_2D5FD85G7R5SE4Z                  ", null);
										Fc.renommer(chemin+"tmprec_"+token+".json", chemin+"firefox_received_"+token+".json");
									}
						    	}catch (Throwable et)
						    	{
						    		et.printStackTrace();
						    		if (debug) Fc.ecrireFin(cheminF+"log_napi.txt", "Erreur Thread de reception " + et.getMessage() + " -- " + Fc.aujourdhui() + "\n");
						    	}
						    }
						 }.run(); // lue avant le fichier suivant : les réponses arrivent dans l'ordre des envois
						 
					 }
				 }catch (Throwable e)
				 {
					 // A failure on one dialogue file is logged and the loop moves on to the next
					 // file.
					 e.printStackTrace();
					 if (debug) Fc.ecrireFin(chemin+"log_napi.txt", "Erreur while " + e.getMessage() + " -- " + Fc.aujourdhui() + "\n");
				 }
			 }
			 // 300 ms between scans of the folder.
			 try {Thread.sleep(300);} catch (InterruptedException e1) {e1.printStackTrace();}
		  }
	  }
	  
	  // identity= may appear in the first or second argument; its value runs up to the next comma
	  // or the end, and the first argument is tried first.
	  if (args!=null && args.length>=1 && (args[0].contains("identity=") || (args.length>=2 && args[1].contains("identity=")) ))
	  {
		  String identite = Fc.trouverTxtReturnNull("identity=([^,]+?)(,|$)",args[0],1);
		  if (identite == null) identite = Fc.trouverTxtReturnNull("identity=([^,]+?)(,|$)",args[1],1);
		  Identite.getSet(identite);
		  // Refreshes the splash icon for the newly chosen identity when the splash is already
		  // showing.
		  if (Attente.attente != null) Attente.attente.changerIcone();
	  }
	  
	  // Gestionnaire des Lanceurs
	  if (args!=null && args.length>=1 && args[0].contains("lanceurs"))
	  {
		  PanLanceurs panLanceur = new PanLanceurs();
		  // Dismissing the launcher window ends the whole JVM.
		  panLanceur.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		  
		  return;
	  }
	  
	  if (args!=null && args.length>=1 && args[0].contains("miseajour"))
	  {
		  new MiseAJour();
		  
		  return;
	  }
	  
	  // Si le mode developpeur est demandé, il a un gestionnaire à part qui "wrappe" un MegaImporter
	  if (args!=null && args.length>=1 && (args[0].contains("developper") || args[0].contains("developpeur")) )  
	  {
		  new MegaImporter(); // En mode développeur, j'instancie aussi un MegaImporter de manière à ce qu'il y ait une variable MegaImporter instanciée,
		  					  // nécessaire dans tout le code, dont le Développeur se sert.
		  boolean fiddlerProxyDev = false;
		  // fiddlerProxy inside the first argument turns on the interception proxy for the
		  // developer tools.
		  if (args[0].contains("fiddlerProxy")) fiddlerProxyDev = true;
		  new Developpeur(fiddlerProxyDev,false,true);
		  return;
	  }
	  
	  if (args!=null && args.length>=1 && args[0].contains("cloud_255562"))  
	  {
		  new MegaImporter(); // En mode cloud, j'instancie aussi un MegaImporter de manière à ce qu'il y ait une variable MegaImporter instanciée,
		  					  // nécessaire dans tout le code, dont le Développeur se sert.
		  boolean fiddlerProxyDev = false;
		  if (args[0].contains("fiddlerProxy")) fiddlerProxyDev = true;
		  // Cloud mode opens the developer tools with different flags and then starts the cloud
		  // manager.
		  new Developpeur(fiddlerProxyDev,true,false);
		  new GestionnaireCloud();
		  return;
	  }
		  
	  ToolTipManager.sharedInstance().setDismissDelay(15000); // Délai d'affichage des toops tips de cette façon
	  ToolTipManager.sharedInstance().setInitialDelay(200); // Délai avant de se déclencher
	  
	  // Si on tombe directement dans le éditeur en cliquant sur un fichier .grc
	  if (args!=null && args.length>=1 && Fc.trouverTxtReturnNull("^(.*(/|\\\\))([^\\\\/]*)$", args[0], 1) != null && args[0].contains("http://") == false && args[0].contains("https://") == false && args[0].length() > 3)
		{
		  // The splash is only shown when no developer window exists.
		  if (Developpeur.developpeur == null) Attente.attente = Attente.init();
		  args = tenterGererFichierGrimport(args);
		}
	  MegaImporter megaImporter = new MegaImporter(threadMegaImporter);
	  if ( megaImporter.fiddler4Proxy && Developpeur.getLoginAdmin().equals("Paul MARTIN") == false )
	  {
		  megaImporter.fiddler4Proxy = false;
		  System.out.println("Auto disabling of fiddlerProxy, contact Example Soft if you need this option");
	  }
	  
	  // With no arguments, or after an imported .grs or .grc emptied them, the developer window
	  // opens and no crawl starts, because the later steps need at least one argument.
	  if (args==null || args.length < 1)
	  {
		  new Developpeur(false,false,false);
	  }
	  
	  if (threadMegaImporter != null)
	  {
		  megaImporter.threadMI = threadMegaImporter;
		  threadMegaImporter.megaImporter = megaImporter;
	  }
	  if (megaImporter.threadMI == null)
	  {
		  megaImporter.threadMI = new ThreadMegaImporter(null,megaImporter);
	  }
	  // LOCAL or a blank first argument both mean no connection link.
	  if (args.length >= 1 && (args[0].trim().equals("LOCAL") || args[0].trim().equals("")) ) args[0] = ""; 
	  // workpath= is read from the last argument only: arguments {link, "nolog,workpath=/tmp/w"}
	  // give workpath /tmp/w.
	  if (args.length >= 2 && args[1].trim().equals("") == false)
	  {
		String arguments=args[args.length-1];
		if (arguments.contains("workpath=")) megaImporter.workpath = Fc.trouverTxt("workpath=([^,]+?)(,|$)",arguments,1);
	  }
	  // The database helper and the console writer exist before the options are parsed, so console
	  // messages from option parsing, such as JSON errors, are queued rather than dropped.
	  if (args.length >= 1)
	  {
		  megaImporter.bdd = new BDD(megaImporter);
		  megaImporter.ecrivain = new EcrivainConsole(megaImporter);
		  megaImporter.lien = args[0].trim();
		  megaImporter.logFichier = true;
		  // Runs before the options, so setTypePlateform= can still override the type derived from
		  // the link.
		  megaImporter.interpreterLienConnexion();
		  if (args.length >= 2 && args[1].trim().equals("") == false)
		  {
			  String arguments = "";
			  // A second argument containing five underscores marks a test extraction; the options
			  // then come from the last argument only when there are at least three arguments.
			  // With two, args.length - 1 is 1 and the options string stays empty.
			  if (args[1].contains("_____")) 
			  {
				  megaImporter.testExtraction = args[1].trim();
				  
		          if (args.length - 1 != 1)
		          {
		              arguments = args[args.length - 1];
		          } else
		          {
		              arguments = "";
		          }
			  } else
			  {
				  // Otherwise the last argument holds the options; with exactly two arguments that
				  // is the second one.
				  arguments = args[args.length - 1];
			  }
			  megaImporter.arguments = arguments;
			  priseEnCompteOptions(megaImporter, arguments, scriptTemporaire);
		  }
		  
	      
		  // The window is only built when nodisplay was not given.
		  if (megaImporter.afficherConsole) 
		  {	
			  if (Developpeur.developpeur==null && Attente.attente==null) Attente.attente = Attente.init();
			  Fc.lookAndFeel();
			  megaImporter.frame = new javax.swing.JFrame((megaImporter.debugMode?"[DEBUG] ":"") + Tr.t("Instance")+" - " + Identite.get().nomLogiciel + " - Example Soft");
			  // Closing is routed through fermer with source MANUEL, which clears the sleep-at-end
			  // flag and stops this instance's thread before deciding whether the JVM exits.
			  megaImporter.frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			  if (megaImporter.minimiseeInitialement) megaImporter.frame.setExtendedState(JFrame.ICONIFIED);
				  
			  megaImporter.frame.addWindowListener
			  	(
			  		new WindowAdapter() 
			  		{
			            public void windowClosing(WindowEvent e) 
			            {
			            	fermer(megaImporter, "MANUEL");
			            }
			        }
			  	);
			  
			  
			  megaImporter.frame.getContentPane().setLayout(new BorderLayout());
			  megaImporter.frame.setSize(1200, 600);
			  int nbThreadMegaimporter = 0;
			  if (Lanceur.threadsMegaImporter != null) nbThreadMegaimporter = Lanceur.threadsMegaImporter.size();
			  // Each window is offset by 30 px per running crawler thread; with 2 threads it opens
			  // at (160, 160).
			  megaImporter.frame.setLocation(100+nbThreadMegaimporter*30, 100+nbThreadMegaimporter*30);
			  JScrollPane console = megaImporter.afficherConsole(false,true);
			  megaImporter.frame.getContentPane().add(console, BorderLayout.CENTER);
				 
			  JPanel panel0 = new JPanel(new BorderLayout());

			  JButton logo = new JButton("");
			  // Opens the contact link of the current identity in the default browser when the
			  // desktop supports browsing; failures are only printed.
			  logo.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/idiatech_mini.png")));
			  logo.addActionListener(new ActionListener()
			  	{
				   public void actionPerformed(java.awt.event.ActionEvent e)
				   {
					   if (Desktop.isDesktopSupported() 
						) {
						   if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					            try {
					                Desktop.getDesktop().browse(new URI(Identite.get().lienContactProjet));
					            	} catch (java.io.IOException e1) {
					            		 e1.printStackTrace();
					            	} catch (URISyntaxException e1) {
					            		e1.printStackTrace();
					            	}
					        	}
					       }
					      }
			  	   });

			  JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			  panel0.add(panel,BorderLayout.WEST);
			  panel0.add(logo,BorderLayout.EAST);
			  
			  @SuppressWarnings("serial")
		      JMenuBar menuBar = new JMenuBar();
			  panel.add(menuBar);
			  
			  @SuppressWarnings("serial")
			  JMenu menu = new JMenu(""); // ne PAS appliquer la traduction ici !
			  menu.setToolTipText(Tr.t("Envoyer le rapport de crawling à idIA Tech"));
			  menu.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/envoi_rapport.png")));
			  menuBar.add(menu);
			  
			  JMenuItem item1103 = new JMenuItem(Tr.t("Envoyer maintenant le rapport de crawling à idIA Tech"));
			  menu.add(item1103);
			  
			  // Starts from envoiRapportALaFin; programmerEnvoiRapport keeps the item in step with
			  // the flag.
			  megaImporter.rapportEnvoyeAlaFin = new JCheckBoxMenuItem(Tr.t("Envoyer le rapport de crawling à idIA Tech à la fin de l'analyse"));
			  megaImporter.rapportEnvoyeAlaFin.setSelected(megaImporter.envoiRapportALaFin);
			  menu.add(megaImporter.rapportEnvoyeAlaFin);
			  
			  JMenuItem item1103z = new JMenuItem(Tr.t("Envoyer maintenant les 5 derniers rapports de crawling à idIA Tech"));
			  menu.add(item1103z);
			  
			  JMenuBar menuBar_1 = new JMenuBar();
			  menuBar_1.setToolTipText("Rapports");
			  panel.add(menuBar_1);
			  
			  @SuppressWarnings("serial")
			  final JMenu menu_1 = new JMenu(""); // ne PAS appliquer la traduction ici !
			  menu_1.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/rapports.png")));
			  menu_1.setToolTipText("Rapports");
			  menuBar_1.add(menu_1);
			  
			  JMenuItem item10 = new JMenuItem(Tr.t("Ecrire dans un fichier du dossier des logs la liste des liens visités")+" (F8)");
			  menu_1.add(item10);
			  
			  JMenuItem item20 = new JMenuItem(Tr.t("Ecrire dans un fichier du dossier des logs la liste des liens à visiter")+" (F9)");
			  menu_1.add(item20);
			  
			  JButton item120899 = new JButton("");
			  item120899.setToolTipText(Tr.t("Ouvrir le dossier courant des logs"));
			  item120899.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/log.png")));
			  panel.add(item120899);
			  
			  JMenuBar menuBar0 = new JMenuBar(); 
		      panel.add(menuBar0);
		      
		      @SuppressWarnings("serial")
		      JMenu menu0 = new JMenu(""); // ne PAS appliquer la traduction ici !
		      menu0.setToolTipText(Tr.t("Etat actuel"));
		      menu0.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/etat.png")));
		      menuBar0.add(menu0);
		      
		      JMenuItem item11 = new JMenuItem(Tr.t("Rapport de crawling")+" (F2)");
			  menu0.add(item11);
			  
			  JMenuItem itemEtatComplet = new JMenuItem(Tr.t("Etat mémoire complet"));
			  menu0.add(itemEtatComplet);
			  
			  JMenuItem facteursLiminants = new JMenuItem(Tr.t("Rapport sur les facteurs limitants"));
			  menu0.add(facteursLiminants);
			  
			  JButton item111 = new JButton("");
			  item111.setToolTipText(Tr.t("Supprimer des liens à visiter")+" (F3)");
			  item111.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/suppr_liens.png")));
			  panel.add(item111);
			  
			  // Starts from veilleALaFin; miseEnVeille and fermer keep the button in step with the
			  // flag.
			  megaImporter.miseEnVeille = new JToggleButton("");
			  megaImporter.miseEnVeille.setSelected(megaImporter.veilleALaFin);
			  megaImporter.miseEnVeille.setToolTipText(Tr.t("Planifier la mise en veille à la fin de l'analyse")+" (F12)");
			  megaImporter.miseEnVeille.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/lune.png")));
			  panel.add(megaImporter.miseEnVeille);
			  
			  megaImporter.montrerCommandesExecutees = new JToggleButton("");
			  megaImporter.montrerCommandesExecutees.setSelected(megaImporter.afficherCommandes);
			  megaImporter.montrerCommandesExecutees.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/envoi-commandes.png")));
			  megaImporter.montrerCommandesExecutees.setToolTipText(Tr.t("Afficher les commandes envoyées")+" (F10)");
			  panel.add(megaImporter.montrerCommandesExecutees);
			  
			  JMenuBar menuBar_2 = new JMenuBar();
			  panel.add(menuBar_2);
			  
			  @SuppressWarnings("serial")
			  JMenu mnNewMenu = new JMenu(""); // ne PAS appliquer la traduction ici !
			  mnNewMenu.setToolTipText("Afficher des liens");
			  mnNewMenu.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/url_courant.png")));			  
			  menuBar_2.add(mnNewMenu);
			  
			  megaImporter.montrerUrlCrawle = new JCheckBoxMenuItem(Tr.t("Afficher les liens en cours de crawling")+" (F7)");
			  megaImporter.montrerUrlCrawle.setSelected(megaImporter.afficherURLcrawler);
			  mnNewMenu.add(megaImporter.montrerUrlCrawle);
			  
			  megaImporter.montrerUrlAttente = new JCheckBoxMenuItem(Tr.t("Afficher les liens en attente")+" (F6)");
			  mnNewMenu.add(megaImporter.montrerUrlAttente);
			  
			  JMenuBar menuBar_3 = new JMenuBar();
			  menuBar_3.setToolTipText("");
			  panel.add(menuBar_3);
			  
			  @SuppressWarnings("serial")
			  JMenu mnNewMenu_1 = new JMenu(""); // ne PAS appliquer la traduction ici !
			  mnNewMenu_1.setToolTipText(Tr.t("Accès"));
			  menuBar_3.add(mnNewMenu_1);
			  mnNewMenu_1.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/globe.png")));
			  
			  megaImporter.activerFiddler = new JCheckBoxMenuItem(Tr.t("Proxy Fiddler"));
			  megaImporter.activerFiddler.setSelected(megaImporter.fiddler4Proxy);
			  mnNewMenu_1.add(megaImporter.activerFiddler);
			  
			  JMenuItem item110 = new JMenuItem(Tr.t("Protection htaccess/htpasswd"));
			  mnNewMenu_1.add(item110);
			  
			  JMenuItem item120 = new JMenuItem(Tr.t("Proxy"));
			  mnNewMenu_1.add(item120);
			  
			  JButton item11026a = new JButton("");
			  item11026a.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/save.png")));
			  item11026a.setToolTipText(Tr.t("Enregistrer la progression du crawleur pour le relancer après une interruption")+" (F4)");
			  panel.add(item11026a);
			  
			  JButton item11026 = new JButton("");
			  item11026.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/icons8-objet-avec-script-24.png")));
			  item11026.setToolTipText(Tr.t("Ouvrir le Lanceur de scripts"));
			  panel.add(item11026);
			  
			  JButton item1102 = new JButton("");
			  item1102.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/code.png")));
			  item1102.setToolTipText(Tr.t("Ouvrir le Développeur Grimport"));
			  panel.add(item1102);
			  
			  // The button names the other language as its target and shows the current language
			  // as its icon; only the code fr counts as French, every other code counts as
			  // English.
			  String texteLangueChange = "French";
			  String logoLangue = "en";
			  if (Tr.langueCourante.equals("fr"))
			  {
				  texteLangueChange = "English";
				  logoLangue = "fr";
			  }
			  JButton item21 = new JButton("");
			  item21.setToolTipText("Change the language for "+texteLangueChange); // ne PAS appliquer la traduction ici !
			  item21.setIcon(new ImageIcon(Developpeur.class.getResource("/img/"+logoLangue+".jpg")));
			  panel.add(item21);
	
			  final JButton upd = new JButton("");
			  upd.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/download.png")));
			  upd.setToolTipText(Tr.t("Mettre à jour le crawleur"));
			  panel.add(upd);
			  
			  JProgressBar progressBar = new JProgressBar();
			  // Created hidden and handed, with the panel it sits in, to the update action.
			  panel.add(progressBar);progressBar.hide();
			  
			  item11.addActionListener
			  (
				  new ActionListener()
				  {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  // Like the other crawl actions in this menu, this does nothing until the
					  // scheduler has a crawler.
					  if (megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null)
					  {
						  megaImporter.script.crawl.etatMemoire(false);
					  }
				  }
				  }
			  );
			  
			  itemEtatComplet.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) 
				{
					if (megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null)
					{
						megaImporter.script.crawl.etatMemoire(true);
					}
				}
			});
			  
			  facteursLiminants.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) 
					{
						if (megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null)
						{
							megaImporter.script.crawl.rapportFacteursLimitants();
						}
					}
				});
			  
			  item111.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) 
					{
						if (megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null)
						{
							megaImporter.script.crawl.filtrerListeUrls();
						}
					}
				});
			  
			  megaImporter.miseEnVeille.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) 
					{
						if (megaImporter != null)
						{
							megaImporter.miseEnVeille();
						}
					}
				});
			  
			  megaImporter.rapportEnvoyeAlaFin.addActionListener
			  	(
				  new ActionListener()
				  {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  if (megaImporter != null)
					  {
						  megaImporter.programmerEnvoiRapport();
					  }
				  }
				  }
			  );
			  
			  // The switch only takes effect after a restart: it flips the code, stores it in
			  // langue.txt in the work folder and asks the user to restart.
			  item21.addActionListener(new ActionListener() 
			  {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  Tr.langueCourante = (Tr.langueCourante.equals("fr")?"en":"fr");
					  String cheminTravail = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
				      Fc.creerDossier(cheminTravail);
				      Fc.ecrire(cheminTravail+"langue.txt",Tr.langueCourante, megaImporter);
				      Fc.mess("Please restart this software", megaImporter);
				  }
			   });
			  
			  megaImporter.montrerCommandesExecutees.addActionListener(new ActionListener() 
			  {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  megaImporter.montrerCommandesExecutees();
				  }
			  });

			  
			  

			  item10.addActionListener
				  (
					  new ActionListener()
					  {
					  public void actionPerformed(ActionEvent arg0) 
					  {
						  if (megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null)
						  {
							  megaImporter.script.crawl.ecrireListeUrls(null); 
						  }
					  }
					  }
				  );
			  
			  item20.addActionListener
			  	(
					  new ActionListener()
					  {
					  public void actionPerformed(ActionEvent arg0) 
					  {
						  if (megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null)
						  {
							  megaImporter.script.crawl.ecrireListeUrlsAVisiter(null); 
						  }
					  }
					  }
				  );
			  
			  // Opens the current log folder in the system file browser; I/O failures are only
			  // printed.
			  item120899.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  try {
						Desktop.getDesktop().open(new File(Fc.dossierLogs(megaImporter)));  
					  }catch (IOException e)
					  {
						  e.printStackTrace();
					  }
					  
				  }
			   });
				
			  
			  
				  
			  megaImporter.montrerUrlCrawle.addActionListener
			  (
				  new ActionListener()
				  {
					  public void actionPerformed(ActionEvent arg0) 
					  {
						  megaImporter.afficherLienEnCours();
					  }
				  }
			  );
			  
			  megaImporter.montrerUrlAttente.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  megaImporter.afficherLienEnAttente();
				  }
			  });
			  
			  megaImporter.activerFiddler.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  megaImporter.activerFiddler();
				  }
			  });
			  
			  item110.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  megaImporter.protectionHtaccess();
				  }
			  });
			  
			  item120.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  megaImporter.mettreProxy();
				  }
			  });	 
			  
			  // Saving needs a crawler, because sauvegarderProgression reads its queues and pause
			  // flags.
			  item11026a.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  if (megaImporter != null && megaImporter.script != null && megaImporter.script.crawl != null)
					  {
						  megaImporter.sauvegarderProgression(true);
					  }
				  }
			  });	
			  
			  item1102.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  new Developpeur(false,false,false);
				  }
			  });	
			  
			  // The update runs off the event thread. The red background also serves as a busy
			  // marker: it is tested and set under the button's lock, so a second click during an
			  // update returns at once.
			  upd.addActionListener(new ActionListener() 
			  {
				  public void actionPerformed(java.awt.event.ActionEvent e)
				  {
					  new Thread()
					  {
						  public void run() 
						  {
							  synchronized (upd)
							  {
								  if (upd.getBackground() == Color.RED) return;
								  upd.setBackground(Color.RED);
							  }
						
							  new ActionMiseAJour(upd, progressBar, panel, megaImporter).actionPerformed(null);
							  
						  }
					  }.start();
				  		
				  }
			   });
			  
			  // A right click, only while the developer window exists, flips desactiverMajAuto
			  // after a confirmation and saves the configuration.
			  upd.addMouseListener(new MouseAdapter() 
			  {
				  public void mouseClicked(MouseEvent e) 
				  {
				        if (SwingUtilities.isRightMouseButton(e))
				        {
				            if (Developpeur.developpeur != null)
				            {
					            int dialogResult = JOptionPane.showConfirmDialog (null, Tr.t("Êtes-vous sûr de vouloir activer/désactiver les mises à jour automatiques ?"),Tr.t("Attention"),JOptionPane.YES_NO_OPTION);
					            if(dialogResult == JOptionPane.YES_OPTION)
					            {
					            	Developpeur.conf.desactiverMajAuto = Developpeur.conf.desactiverMajAuto==true?false:true;
					            	Developpeur.conf.enregitrer();
					            }
				            }
				        }
				  }
		      });
			  
			  // When automatic updates are disabled the button starts red, which also makes its
			  // click handler return without updating.
			  if (Developpeur.developpeur != null && Developpeur.conf != null && Developpeur.conf.desactiverMajAuto) upd.setBackground(Color.RED);
			  
			  item11026.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  if (LanceurScript.lanceurScript==null) new LanceurScript();
				  }
			   });
			  
			  // Both send-now items first ask whether the script was written by the support team
			  // and stop on any other answer.
			  item1103.addActionListener(new ActionListener() 
			  {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  boolean isDevParEquipes = avertissementEnvoiRapport();
					  if (isDevParEquipes == false) return;
					  
					  megaImporter.envoiRapportCrawling(false);
				  }
			   });	
			  
			  item1103z.addActionListener(new ActionListener() 
			  {
				  public void actionPerformed(ActionEvent arg0) 
				  {
					  boolean isDevParEquipes = avertissementEnvoiRapport();
					  if (isDevParEquipes == false) return;
					  
					  megaImporter.envoiRapportCrawling5Derniers(false);
				  }
			   });	
			  
			  megaImporter.frame.getContentPane().add(panel0,BorderLayout.NORTH);
			  // The splash is closed just before the window appears.
			  Attente.fermer();
			  megaImporter.frame.setVisible(true);
			  megaImporter.frame.setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/"+Identite.get().logo)));
			  
		  }
		  
		  // Replaces the scheduler made by the constructor, so the one that runs sees every option
		  // applied above.
		  megaImporter.script = new OrdonanceurScript(megaImporter);
		  megaImporter.script.start();
		  
		  
	  }
	  
	  // Schedules the background run.jar check, at most once per JVM.
	  majRunJar(megaImporter);
  }
  
  public static void main(final String[] args) 
  {
	  // Command-line entry with no preset thread and no temporary script.
	  main(args, null, null);
  }
 
  /**
   * Applies the comma-separated options string to an instance and to some static crawler settings.
   * Each option is found by substring search, so the order of the checks matters where names
   * overlap, and a value option such as timeout=30 takes the text up to the next comma.
   */
  static void priseEnCompteOptions(MegaImporter megaImporter, String arguments, Concurrent scriptTemporaire)
  {
	  if (arguments.contains("nolog")) megaImporter.logFichier = false;
		  if (arguments.contains("pricestracker") || (megaImporter.lien!=null && megaImporter.lien.contains("/pricestracker/"))) megaImporter.PRICESTRACKER = true;
		  // Same identity handling as in main, for an identity given inside the options.
		  if (arguments.contains("identity="))
		  {
			  Identite.getSet(Fc.trouverTxt("identity=([^,]+?)(,|$)",arguments,1));
			  if (Attente.attente != null) Attente.attente.changerIcone();
		  }
		  if (arguments.contains("setTypePlateform=")) megaImporter.typePlateformeAjSite = Fc.trouverTxt("setTypePlateform=([^,]+?)(,|$)",arguments,1);
		  if (arguments.contains("nodisplay")) megaImporter.afficherConsole = false;
		  
		  if (arguments.contains("requestReporting")) megaImporter.requestReporting = true;
		  if (arguments.contains("responseReporting")) megaImporter.responseReporting = true;
	      // noutf8 is tested first because the text utf8 is also inside it.
	      if (arguments.contains("noutf8")) megaImporter.utf8_decode = false;
	      else if (arguments.contains("utf8")) megaImporter.utf8_decode = true;
	      // The temporary script passed to main is only kept when this option asks for it.
	      if (arguments.contains("force_tmp_script")) {megaImporter.forceTmpScript = true; megaImporter.scriptTemporaire = scriptTemporaire;}
	      // Line breakpoints, character breakpoints and step mode are all switched off in the
	      // developer's debugger.
	      if (arguments.contains("ignoreBreakpoints")) 
	      {
	    	  megaImporter.ignoreBreakpoints = true;
	    	  Developpeur.setPointArretLigne(false);
	    	  Developpeur.setPointArretCaracter(false);
	    	  Developpeur.setModePasaPas(false);
	      }
	      if (arguments.contains("timeTest"))
	      {
	    	  megaImporter.testTemps=true;
	      }
	      
	      //Pour passer les requetes via le proxy Fiddler
	      if (arguments.contains("fiddlerProxy") || megaImporter.fiddler4Proxy)
	      {
	    	  // This block also runs when the flag was already set. The proxy program is started
	    	  // from its per-user install path; on Windows the process list is read with a timeout
	    	  // value of 120, and when it does not yet show the expected window title the code
	    	  // waits 3 s for the program to come up.
	    	  megaImporter.fiddler4Proxy=true;
	    	  try {
				new ProcessBuilder(System.getenv("LOCALAPPDATA")+"\\Programs\\Fiddler\\Fiddler.exe").start();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
	    	  
	    	  if (Fc.isWindows())
	    	  {
		    	  String psAux = Fc.ligneCommandeRetour("tasklist /v /FO:CSV /fi \"ImageName eq Fiddler.exe\"",megaImporter,(long)120);
		    	  megaImporter.logSecondaire(psAux);
		    	  if (psAux != null && psAux.trim().equals("") == false)
		    	  {
		    		  if (psAux.contains("Telerik Fiddler") == false)
		    		  {
		    			  try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		    		  }
		    	  }
	    	  }
	      }
	      // Starts the interception tool in the background through bash, waits 5 s for it to
	      // listen and points the crawler at the local port 8080.
	      if (arguments.contains("mitmproxy"))
	      {
	    	  Fc.ligneCommande(new String[]{"/bin/bash","-c","mitmweb &"},megaImporter);
	    	  try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	  megaImporter.proxyDinterception = "127.0.0.1:8080";
	      }
	      // Checked after the previous option, so an explicit interceptionProxy= value wins.
	      if (arguments.contains("interceptionProxy"))
	      {
	    	  megaImporter.proxyDinterception = Fc.trouverTxt("interceptionProxy=([^,]+?)(,|$)",arguments,1);
	      }
	      if (arguments.contains("displayCommands")) megaImporter.afficherCommandes = true;
	      // displayCommands has already matched this longer name above; this block turns console
	      // display back off and moves commands to the log instead.
	      if (arguments.contains("displayCommandsInLog"))
	      {
	    	  megaImporter.afficherCommandes = false;
	    	  megaImporter.afficherCommandesEnLog = true;
	      }
	      if (arguments.contains("displayURLcrawled")) megaImporter.afficherURLcrawler = true;
	      if (arguments.contains("reportLinksExclusions")) megaImporter.rapportExclusionsLien = true;
	      if (arguments.contains("noCacheGeneration")) megaImporter.noCacheGeneration = true;
	      if (arguments.contains("saveAndReuseCacheForTest")) megaImporter.saveAndReuseCacheForTest = true;
	      if (arguments.contains("displayLinksToCrawl")) megaImporter.afficherLiens = true;
	      if (arguments.contains("displayHeaders")) megaImporter.afficherEntetesPourFiddler = true;
	      if (arguments.contains("unableComplexeCharsetDetection")) megaImporter.detectionComplexeCharset = false;
	      // A static setting, so it affects every command stack in the JVM.
	      if (arguments.contains("compressCommands")) TPileCommande.compresser = true;
	      if (arguments.contains("echoCommands")) megaImporter.echoCommands = true;
	      if (arguments.contains("classicRequest")) megaImporter.requeteClassique = true;
	      if (arguments.contains("debugMode"))
	      {
	    	  megaImporter.debugMode = true;
	      }
	      if (arguments.contains("closeAtTheEnd")) megaImporter.closeAtTheEnd = true;
	      if (arguments.contains("consoleMinimized")) megaImporter.minimiseeInitialement = true;
	      if (arguments.contains("dontLoadProgessionOnCloud"))
	      {
	    	  megaImporter.dontLoadProgessionOnCloud = true;
	      }
	      if (arguments.contains("extractionReport"))
	      {
	    	  megaImporter.rapportDextraction = true;
	      }
	      
	      // partial, justsimilarities and similaritiesTest each set crawlTotalPricesTracker,
	      // pasRapprochementsTextes and related flags; when several are given the last block in
	      // this order wins, and nosimilarities or includeSameName below can still change single
	      // flags.
	      if (arguments.contains("partial"))
	      {
	    	  megaImporter.crawlTotalPricesTracker = false;
	    	  megaImporter.pasRapprochementsTextes = true;
	    	  megaImporter.exclureNomIdentique = false;
	      }
	      
	      if (arguments.contains("justsimilarities") || arguments.contains("justSimilarities"))
	      {
	    	  megaImporter.crawlTotalPricesTracker = false;
	    	  megaImporter.pasRapprochementsTextes = false;
	    	  megaImporter.seulementProximite = true;
	    	  megaImporter.justTest = false;
	      }
	      
	      if (arguments.contains("similaritiesTest"))
	      {
	    	  megaImporter.crawlTotalPricesTracker = false;
	    	  megaImporter.pasRapprochementsTextes = false;
	    	  megaImporter.seulementProximite = true;
	    	  megaImporter.justTest = true;
	      }
	      
	      if (arguments.contains("includeSameName"))
	      {
	    	  megaImporter.exclureNomIdentique = false;
	      }
	      
	      if (arguments.contains("norules"))
	      {
	    	  megaImporter.regles = false;
	      }
	      
	      if (arguments.contains("nohistory"))
	      {
	    	  megaImporter.historique = false;
	      }
	      
	      if (arguments.contains("doNotMatchBySupplierReference"))
	      {
	    	  megaImporter.examinerProxReferencesFournisseur=false;
	      }
	      
	      if (arguments.contains("nosimilarities"))
	      {
	    	  megaImporter.pasRapprochementsTextes = true;
	      }
	      
	      if (arguments.contains("doNotMatchByReference"))
	      {
	    	  megaImporter.examinerProxReferences = false;
	      }
	      
	      if (arguments.contains("doNotMatchByUpc"))
	      {
	    	  megaImporter.examinerProxUpc = false;
	      }
	      
	      if (arguments.contains("doNotMatchByEan"))
	      {
	    	  megaImporter.examinerProxEan = false;
	      }
	      
	      if (arguments.contains("alwaysExecuteScripts"))
	      {
	    	  megaImporter.executerScriptsSiErreur = true;
	      }
	      
	      // globals= takes all text to the end of the string, minus a trailing comma and spaces,
	      // because the JSON itself contains commas; it must therefore be the last option. Each
	      // key is forced as its own global and the whole object is stored under _GLOBAL too:
	      // {"a":1} gives a=1 and _GLOBAL={a=1}.
	      if (arguments.contains("globals="))
	      {
	    	  String json = Fc.trouverTxt("globals=(.+?),?\\s*$",arguments,1);
	    	  megaImporter.logSecondaire("globals received : " + json);
	    	  JSONParser jsonp = new JSONParser();
	    	  try {
	    		    String codeParse = json;
	    	           Object obj = jsonp.parse(codeParse);

	    	              if ( obj != null && obj instanceof JSONObject) 
	    	              {
	    	            	  Map<String, Object> map = Fc.jsonToMap((JSONObject)obj);
	    	                  // An empty object adds nothing.
	    	                  if ( map.size() > 0)
	    	                  {
	    	                	  for (Map.Entry<String, Object> e : map.entrySet())
	    	                	  {
	    	                		  megaImporter.globalToForce.put(e.getKey(), e.getValue());
	    	                	  }
	    	                	  megaImporter.globalToForce.put("_GLOBAL", map);
	    	                  }
	    	              }
	    	    } catch ( ParseException pe)
	    	    {
	    	    	// A parse error is reported on the console and through erreur, and option
	    	    	// parsing carries on.
	    	    	megaImporter.console("globals error : " + json);
	    	    	megaImporter.erreur(pe); 
	    	    }
	      }
	      
	      // These three values stop at the next comma, so they come base64-encoded; the decoded
	      // JSON object goes under _POST, _GET or _JSON respectively, and an empty object is not
	      // stored.
	      if (arguments.contains("post_global="))
	      {
	    	  String json = Fc.trouverTxtReturnNull("post_global=([^,]+?)(,|$)",arguments,1);
	    	  megaImporter.logSecondaire("post_global received : " + json);
	    	  
	    	  if (json != null)
	    	  {
	    		  json = Fc.base64Decode(json);
	    		  megaImporter.logSecondaire("post_global=" + json);
	        	  JSONParser jsonp = new JSONParser();
		    	  try {
		    		    String codeParse = json;
		    	           Object obj = jsonp.parse(codeParse);
		
		    	              if ( obj != null && obj instanceof JSONObject) 
		    	              {
		    	            	  Map<String, Object> map = Fc.jsonToMap((JSONObject)obj);
		    	                  if ( map.size() > 0)
		    	                  {
		    	                	  megaImporter.globalToForce.put("_POST", map);
		    	                  }
		    	              }
		    	    } catch ( ParseException pe)
		    	    {
		    	    	megaImporter.console("post_global error : " + json);
		    	    	megaImporter.erreur(pe); 
		    	    }
	    	  }
	      }
	      
	      if (arguments.contains("get_global="))
	      {
	    	  String json = Fc.trouverTxtReturnNull("get_global=([^,]+?)(,|$)",arguments,1);
	    	  megaImporter.logSecondaire("get_global received : " + json);
	    	  if (json != null)
	    	  {
	    		  json = Fc.base64Decode(json);
	    		  megaImporter.logSecondaire("get_global=" + json);
	        	  JSONParser jsonp = new JSONParser();
		    	  try {
		    		    String codeParse = json;
		    	           Object obj = jsonp.parse(codeParse);
		
		    	              if ( obj != null && obj instanceof JSONObject) 
		    	              {
		    	            	  Map<String, Object> map = Fc.jsonToMap((JSONObject)obj);
		    	                  if ( map.size() > 0)
		    	                  {
		    	                	  megaImporter.globalToForce.put("_GET", map);
		    	                  }
		    	              }
		    	    } catch ( ParseException pe)
		    	    {
		    	    	megaImporter.console("get_global error : " + json);
		    	    	megaImporter.erreur(pe); 
		    	    }
	    	  }
	      }
	      
	      if (arguments.contains("json_global="))
	      {
	    	  String json = Fc.trouverTxtReturnNull("json_global=([^,]+?)(,|$)",arguments,1);
	    	  megaImporter.logSecondaire("json_global received : " + json);
	    	  if (json != null)
	    	  {
	    		  json = Fc.base64Decode(json);
	    		  megaImporter.logSecondaire("json_global=" + json);
	        	  JSONParser jsonp = new JSONParser();
		    	  try {
		    		    String codeParse = json;
		    	           Object obj = jsonp.parse(codeParse);
		
		    	              if ( obj != null && obj instanceof JSONObject) 
		    	              {
		    	            	  Map<String, Object> map = Fc.jsonToMap((JSONObject)obj);
		    	                  if ( map.size() > 0)
		    	                  {
		    	                	  megaImporter.globalToForce.put("_JSON", map);
		    	                  }
		    	              }
		    	    } catch ( ParseException pe)
		    	    {
		    	    	megaImporter.console("json_global error : " + json);
		    	    	megaImporter.erreur(pe); 
		    	    }
	    	  }
	      }
	      
	      if (arguments.contains("timeout="))
		  {
			  // Seconds converted to milliseconds in a static crawler setting: timeout=30 gives
			  // 30000. A non-numeric value throws NumberFormatException out of this method.
			  int timeout = Integer.parseInt(Fc.trouverTxt("timeout=([^,]+?)(,|$)",arguments,1));
			  SimpleCrawler.timeout= timeout * 1000;
		  }
	      
	      if (arguments.contains("maxMemoryRate="))
	      {
		      // Static, so it applies to every crawler in the JVM; the value is parsed as a
		      // double.
		      double tauxUtilisationMemoireMax = Double.parseDouble(Fc.trouverTxt("maxMemoryRate=([^,]+?)(,|$)",arguments,1));
		      SimpleCrawler.tauxUtilisationMemoireMax = tauxUtilisationMemoireMax;
	      }
	      
	      if (arguments.contains("maxUrlInQueue="))
	      {
			  // Static cap on the crawler's queue length; a non-numeric value throws
			  // NumberFormatException.
			  int maxUrlInQueue = Integer.parseInt(Fc.trouverTxt("maxUrlInQueue=([^,]+?)(,|$)",arguments,1));
			  SimpleCrawler.maxUrlInQueue= maxUrlInQueue;
		  }
		  
		  if (arguments.contains("id=")) megaImporter.id_autorise = Fc.trouverTxt("id=([^,]+?)(,|$)",arguments,1);
		  // The launcher is found by the trimmed value and linked both ways; an unknown id leaves
		  // lanceur null.
		  if (arguments.contains("setLanceur="))
		  {
			  String id_lanceur = Fc.trouverTxt("setLanceur=([^,]+?)(,|$)",arguments,1);
			  Lanceur lanceur = Lanceur.get(id_lanceur.trim());
			  if (lanceur != null)
			  {
				  lanceur.megaImporter = megaImporter;
				  megaImporter.lanceur = lanceur;
			  }
		  }
		  // Installs a JVM-wide default Authenticator from login:password; only the first two
		  // colon-separated parts are used, and the same pair answers every challenge.
		  if (arguments.contains("authentification="))
		  {
			  String sAuth = Fc.trouverTxt("authentification=([^,]+?)(,|$)",arguments,1);
			  final String[] tAuth = sAuth.split(":");
			  Authenticator.setDefault(new Authenticator() 
			  {
			      protected PasswordAuthentication getPasswordAuthentication() 
			      {
			          PasswordAuthentication pa = new PasswordAuthentication(tAuth[0], tAuth[1].toCharArray());
			          return pa;
			      }
			  });
		  }
		  
		  if (arguments.contains("setTestCode="))
		  {
			  // (?si) lets the test code span lines and run to the end of the string, so it must
			  // come last among the options.
			  megaImporter.codeTest = Fc.trouverTxt("(?si)setTestCode=(.+?)$",arguments,1);
		  }
		  
		  
		  // In cloud mode the console shows crawled URLs and commands unless noVerboseCloud is
		  // present.
		  if (GestionnaireCloud.gestionnaireCloud != null && arguments.contains("noVerboseCloud") == false)
		  {
			  megaImporter.afficherURLcrawler = true;
			  megaImporter.afficherCommandes = true;
		  }
  }
  
  /**
   * Handles a .grc, .grs or .grl path given as first argument and returns the arguments main
   * should go on with. A .grl becomes a crawl command line, a .grs registers a site and a .grc
   * imports scripts; the last two return an empty array, so main only opens the developer tools.
   * Any other extension returns the arguments unchanged.
   */
  static String[] tenterGererFichierGrimport(String[] args)
  {
	  if (args[0].length()<=3) return args;
	  // The extension is the last three characters, lower-cased, so a.GRC counts as grc.
	  String extension = args[0].substring(args[0].length()-3).toLowerCase();
	  if (extension.equals("grc") || extension.equals("grs"))
	  {
		  //Si le Développeur est déjà ouvert, lui transmettre le fichier
		  if (DeveloppeurOuvert.isOuvert())
		  {
			  // This process exits right after writing the path to bridge_interne, so nothing
			  // below runs for a grc or grs file in that case.
			  String cheminTravail = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
			  Fc.ecrire(cheminTravail+"bridge_interne",args[0], Developpeur.developpeur==null?null:Developpeur.developpeur.megaImporter);
			  System.exit(0);
		  }
	  }
	  if (extension.equals("grl"))
	  {
		  // A .grl file is line based: link, extraction, options and launcher name, with an
		  // optional JSON script list on the seventh line; fewer than four lines leaves the
		  // arguments unchanged.
		  String contenuFichier=Fc.lire(args[0],null);
		  if (contenuFichier != null)
		  {
			  String[] parties = contenuFichier.split("\n");
			  if (parties.length >= 4)
			  {
				  ArrayList<String> arguments = new ArrayList<String>();
				  // Blank extraction or options lines are left out, so the arguments keep main's
				  // usual shape.
				  arguments.add(parties[0].trim());
				  if (parties[1].trim().equals("") == false) arguments.add(parties[1]);
				  if (parties[2].trim().equals("") == false) arguments.add(parties[2]);
				  
				  args = arguments.toArray(new String[arguments.size()]);
				  //Si on est dans le cas d'une exportation perso (pas d'extraction choisie, on lance directement), on lance le crawleur, sinon on lance juste le Développeur
				  if (parties[1].trim().equals(""))
				  {
					  // The configuration must be loaded before launchers and sites are looked up
					  // by name or link.
					  Configuration.charger();
					  
					  if (Lanceur.getParNom(parties[3]) == null) // Création automatique du Lanceur si inexistant
					  {
						  // On cherche le site de ce lanceur s'il existe
						  Site siteLanceur = Site.getParLienConnexion(parties[0].trim());
						  if (siteLanceur == null)
						  {
							// Création auto du site du nouveau Lanceur
							  siteLanceur = new Site();
							  // A throwaway instance probes the link through BDD for platform type
							  // and version; for an invalid link a message is shown and the site
							  // falls back to the BDD type.
							  MegaImporter megaImporter = new MegaImporter();
							  megaImporter.lien = parties[0].trim();
							  BDD bdd = new BDD(megaImporter);
							  bdd.testUtf8();
							  String [] typeConfig = bdd.getTypeConfig();
							  
							  if (typeConfig==null)
							  {
								  Fc.mess(Tr.t("Le lien de connexion est invalide"), Developpeur.developpeur==null?null:Developpeur.developpeur.megaImporter);
							  } else
							  {
								  siteLanceur.typePlateforme = typeConfig[0];
								  siteLanceur.version = typeConfig[1];
								  siteLanceur.setTypeByTypePlateforme(siteLanceur.typePlateforme);
							  }
							  siteLanceur.stockageScript = "DISTANT";
							  if (siteLanceur.typePlateforme==null) siteLanceur.setTypeBytypePlateformeAjSite("BDD");
							  siteLanceur.lienConnexion = parties[0].trim();
							  URL url = null;
							  try {
								  url = new URL(parties[0].trim().replace(" ", "%20"));
							  } catch (MalformedURLException e1) 
							  {
								  e1.printStackTrace();
							  }
							  // The site is named after the link's host, or Local when the link is
							  // not a valid URL.
							  siteLanceur.nom = (url!=null?url.getHost():"Local");
							  
							  // Ajout du site à la configuration (mais pas d'enregistrement direct)
							  synchronized (Developpeur.conf)
							  {
								  Developpeur.conf.sites.add(siteLanceur);
							  }
						  }
						  
						  // Recopie des scripts créés si fournis automatiquement par le code
						  if (parties.length > 6 && parties[6].trim().equals("") == false) grcForcer(parties[6].trim(), siteLanceur);
						  
						  Lanceur lanceur = new Lanceur();
						  lanceur.name = Fc.remplacerCaracteresHTML(parties[3]).trim();
						  lanceur.site = siteLanceur;
						  lanceur.options = parties[2];
						  lanceur.ajouterLanceur();
						  // Saving here also persists the site added to the configuration above.
						  Developpeur.conf.enregitrer();
						  // The crawl then runs through the new launcher, whose index and options
						  // form the second argument, for example {link, "setLanceur=3,nolog"}.
						  args = new String[]{parties[0].trim(), "setLanceur="+Lanceur.getILanceur(lanceur)+","+lanceur.options};
					  } else
					  {
						  // Lanceur existant : mise à jour de ses options puis lancement
						  Lanceur lanceur = Lanceur.getParNom(parties[3]);
						  // The launcher keeps the .grl options line exactly as written.
						  if (lanceur != null)
						  {
							  lanceur.options = parties[2];
							  // Recopie des scripts créés si fournis automatiquement par le code
							  if (parties.length > 6 && parties[6].trim().equals("") == false) grcForcer(parties[6].trim(), lanceur.site);
							  lanceur.ajouterLanceur();
							  // Uses the launcher's own site link and puts id= first when the
							  // launcher has a script, so main reads both ids from one options
							  // string.
							  args = new String[]{lanceur.site.getLienConnexion(), (lanceur.script != null?"id="+lanceur.script.idUnique+",":"") + "setLanceur="+Lanceur.getILanceur(lanceur)+","+lanceur.options};
						  }
					  }
				  }
			  }
		  }
	  } else if (extension.equals("grs"))
	  {
		  // .grs lines: link, site name, back office, then an optional API login and password and
		  // an API URL; a link that is already known leaves the configuration unchanged.
		  String contenuFichier=Fc.lire(args[0], Developpeur.developpeur==null?null:Developpeur.developpeur.megaImporter);
		  if (contenuFichier != null)
		  {
			  String[] parties = contenuFichier.split("\n");
			  
			  if (parties.length >= 3)
			  {
				  Configuration.charger();
				  
				  Site siteAjout = Site.getParLienConnexion(parties[0].trim());
				  if (siteAjout == null) // Création automatique du site s'il n'existe pas
				  {
					  siteAjout = new Site();
					  MegaImporter megaImporter = new MegaImporter();
					  megaImporter.lien = parties[0].trim();
					  BDD bdd = new BDD(megaImporter);
					  // An empty link skips the database probe.
					  if (megaImporter.lien.equals("") == false)
					  {
						  bdd.testUtf8();
						  String [] typeConfig = bdd.getTypeConfig();
						  
						  if (typeConfig==null)
						  {
							  Fc.mess(Tr.t("Le lien de connexion est invalide"), Developpeur.developpeur==null?null:Developpeur.developpeur.megaImporter);
						  } else
						  {
							  siteAjout.typePlateforme = typeConfig[0];
							  siteAjout.version = typeConfig[1];
							  siteAjout.setTypeByTypePlateforme(siteAjout.typePlateforme);
						  }
					  }
					  siteAjout.stockageScript = "DISTANT";
					  siteAjout.lienConnexion = parties[0].trim();
					  siteAjout.nom = Fc.remplacerCaracteresHTML(parties[1]).trim();
					  siteAjout.backoffice = parties[2]; 
					  if (parties.length >= 5)
					  {
						  siteAjout.loginApi = parties[3];
						  siteAjout.passApi = parties[4];
					  }
					  if (parties.length >= 6)
					  {
						  siteAjout.urlApi=parties[5];
						  // An API URL on the hosted shop domain fixes the platform type to its
						  // matching value.
						  if (siteAjout.urlApi.contains(".myshopify.com"))
						  {
							  siteAjout.typePlateforme = "SHOPIFY";
						  }
					  }
					  
					  
					  
					  // The site's function documentation also feeds the developer editor's
					  // autocompletion when that window is open.
					  siteAjout.fonctions = bdd.getFonctionsDoc();
					  if (Developpeur.developpeur != null)
					  {
						  Developpeur.developpeur.editeur.fonctions = siteAjout.fonctions;
						  Developpeur.developpeur.editeur.cleanAutocompletion();
					  }
					  // Ajout du site à la configuration
					  synchronized (Developpeur.conf)
					  {
						  Developpeur.conf.sites.add(siteAjout);
						  Developpeur.conf.siteOuvert = siteAjout;
					  }
					  Developpeur.conf.enregitrer();
					  if (Developpeur.developpeur != null) Developpeur.developpeur.requestFocus();
				  }
			  }
		  }
		  // Returning no arguments makes main open the developer window instead of starting a
		  // crawl.
		  args = new String[]{};
	  } else if (extension.equals("grc"))
	  {
		  // A .grc file is a JSON array of script objects; the user picks the target site in a
		  // small window while this thread waits for the choice.
		  Concurrent script = new Concurrent("");
		  String contenuFichier=Fc.lire(args[0], Developpeur.developpeur==null?null:Developpeur.developpeur.megaImporter);
		  JSONParser jsonp = new JSONParser();
		  Object obj = null;
		  try {obj = jsonp.parse(contenuFichier);} catch (ParseException e) {e.printStackTrace();}
          if (obj != null && obj instanceof JSONArray)
          {
        	  List<Object> listeScripts = Fc.toList((JSONArray)obj);
        	  if (listeScripts != null && listeScripts.size() > 0)
        	  {
        		  Fc.lookAndFeel();
	        	  final JFrame frame = new JFrame();
	        	  frame.setTitle(Tr.t("Où voulez vous enregistrer ce/ces scripts ?"));
        		  frame.setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/"+Identite.get().logo)));
	        	  frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	        	  frame.setBounds(250, 150, 611, 112);
	        	  frame.getContentPane().setLayout(new BorderLayout(0, 0));
	        	  
	        	  JLabel lblNewLabel = new JLabel(Tr.t("Où voulez vous enregistrer ce/ces scripts ?"));
	        	  lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
	        	  frame.getContentPane().add(lblNewLabel, BorderLayout.NORTH);
	        	  
	        	  JComboBox<Site> comboSites = new JComboBox<Site>();
		    	  ArrayList<Object> model = new ArrayList<Object>();
		    	  Configuration.charger();
		    	  synchronized (Developpeur.conf)
		    	  {
			    	  Iterator<Site> it = Developpeur.conf.sites.iterator();
		    		  while(it.hasNext())
		    		  {
		    			  Site site = it.next();
		    			  model.add(site);
		    		  }
		    	  }
		    	  // Index 0 is a placeholder prompt, so a real site sits at index 1 or above.
		    	  model.add(0, Tr.t("Sélectionnez un site..."));
		    	  comboSites.setModel(new DefaultComboBoxModel(model.toArray( new Object[model.size()])));
		    	  // With a single known site, that site is preselected.
		    	  if (Developpeur.conf.sites.size() == 1)
		    	  {
		    		  synchronized (Developpeur.conf)
			    	  {
		    			  Site site = Developpeur.conf.sites.get(0);
		    			  if (site != null) comboSites.setSelectedItem(site);
			    	  }
		    	  }
		    	  frame.getContentPane().add(comboSites, BorderLayout.CENTER);
		    	  
		    	  JButton btnNewButton = new JButton(Tr.t("Enregistrer"));frame.getContentPane().add(btnNewButton, BorderLayout.SOUTH);
		    	  btnNewButton.addActionListener(new ActionListener()
		          {
		              public void actionPerformed(ActionEvent e)
		              {
		            	synchronized(frame)
						{
		                	// A click with the placeholder still selected does nothing; a real
		                	// choice is stored in the static field and wakes the waiting thread.
		                	if (comboSites.getSelectedIndex()==0) return;
		                	MegaImporter.siteSelectionneGRC=(Site)comboSites.getSelectedItem();
		                	if (MegaImporter.siteSelectionneGRC!=null) frame.notify();
		                	return;
		            	}
		              }
		          });
		    	  // Fermer la fenêtre sans choisir de site annule l'import
		    	  frame.addWindowListener(new WindowAdapter()
		    	  {
		    		  public void windowClosed(WindowEvent e)
		    		  {
		    			  synchronized(frame) { frame.notify(); }
		    		  }
		    	  });
		    	  
		    	  frame.setVisible(true);
		    	  // The loop checks both conditions again after every wake-up; it ends on a chosen
		    	  // site or once the window is no longer displayable.
		    	  synchronized(frame)
				  {
		    		  try
		    		  {
						while (MegaImporter.siteSelectionneGRC == null && frame.isDisplayable()) frame.wait();
		    		  } catch (InterruptedException e1) 
		    		  {
						e1.printStackTrace();
		    		  }
		    	  }
		    	  // No site chosen: the import is cancelled and main gets no arguments.
		    	  if (siteSelectionneGRC == null) return new String[]{};
        		  
        		  Concurrent script2 = script;
	        	  // On parcourt les scripts du fichier
        		  Iterator<Object> it1=listeScripts.iterator();
	        	  while(it1.hasNext())
	        	  {
	        		  @SuppressWarnings("unchecked")
					  HashMap<String, Object> map = (HashMap<String, Object>)it1.next();
					  // name, actif, delai, httpAgent, maxUrl, nbTaches, profondeur and
					  // regexUrlBloquer are read without a null check, so every object must carry
					  // them, with actif as a boolean; the other keys are optional.
					  script2 = new Concurrent("");
					  script2.name = map.get("name").toString();
					  script2.actif = (boolean)map.get("actif");
					  script2.delai = Long.parseLong(map.get("delai").toString());
					  script2.httpAgent = map.get("httpAgent").toString();
					  script2.maxUrl = Long.parseLong(map.get("maxUrl").toString());
					  script2.nbTaches = Integer.parseInt(map.get("nbTaches").toString());
					  if (map.get("urlsAutoSavProgression") != null) script2.urlsAutoSavProgression = Integer.parseInt(map.get("urlsAutoSavProgression").toString());
					  if (map.get("modeSuiviCookie") != null) script2.modeSuiviCookie = Integer.parseInt(map.get("modeSuiviCookie").toString());
					  // Imported scripts always get order 1.
					  script2.ordre = 1;
					  script2.profondeur = Integer.parseInt(map.get("profondeur").toString());
					  script2.regexUrlBloquer = map.get("regexUrlBloquer").toString();
					  if (map.get("codeFinal") != null) script2.scriptFinal = map.get("codeFinal").toString();
					  if (map.get("codeGroovy") != null) script2.scriptGroovy = map.get("codeGroovy").toString();
					  if (map.get("codeLiens") != null) script2.scriptLiens = map.get("codeLiens").toString();
					  if (map.get("url") != null) script2.url = map.get("url").toString();
					  if (map.get("id_unique") != null) script2.setIdUnique(map.get("id_unique").toString());
					  if (map.get("categories") != null) script2.addCategories(map.get("categories").toString(), siteSelectionneGRC);
					  if (map.get("isSynchronise") != null) script2.isSynchronise = (Boolean)map.get("isSynchronise");
					  int idScriptMaj = 0;
					  int reponseQuestion = 1;
					  // A script of the same name on the site triggers a three-way choice: update
					  // the existing one in place, create another, or cancel, which exits the JVM.
					  Concurrent scriptExistant = siteSelectionneGRC.getScriptByNom(map.get("name").toString());
					  if (scriptExistant != null)
					  {
						  String[] choix = { Tr.t("Mettre à jour l'existant"),Tr.t("Créer un nouveau script"), Tr.t("Annuler")};
						  reponseQuestion = JOptionPane.showOptionDialog(null, Tr.t("Le script suiviant existe déjà pour à cet emplacement. Souhaitez-vous en recréer un ou mettre le script existant à jour ?"), Tr.t("Script déjà existant"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
						  // Updating copies the settings and code but keeps the existing script's
						  // name, active state and id.
						  if (reponseQuestion == 0)
						  {
							  scriptExistant.delai = script2.delai;
							  scriptExistant.httpAgent = script2.httpAgent;
							  scriptExistant.maxUrl = script2.maxUrl;
							  scriptExistant.nbTaches = script2.nbTaches;
							  scriptExistant.urlsAutoSavProgression = script2.urlsAutoSavProgression;
							  scriptExistant.modeSuiviCookie = script2.modeSuiviCookie;
							  scriptExistant.profondeur = script2.profondeur;
							  scriptExistant.regexUrlBloquer = script2.regexUrlBloquer;
							  scriptExistant.scriptFinal = script2.scriptFinal;
							  scriptExistant.scriptGroovy = script2.scriptGroovy;
							  scriptExistant.scriptLiens = script2.scriptLiens;
							  scriptExistant.url = script2.url;
							  idScriptMaj = scriptExistant.id_concurrents;
							  script2 = scriptExistant;
						  } else if (reponseQuestion == 2)
						  {
							  System.exit(0);
						  }
					  }
					  // Sauvegarde du script en base de données fille si elle existe
					  if (siteSelectionneGRC.lienConnexion != null && siteSelectionneGRC.lienConnexion.equals("") == false)
					  {
						  MegaImporter megaImporter = new MegaImporter();
						  megaImporter.lien = siteSelectionneGRC.lienConnexion;
						  BDD bdd = new BDD(megaImporter);
						  bdd.testUtf8();
						  bdd.getTypeConfig();
						  // setScript returns the stored id as text; a non-blank result becomes
						  // the id used below.
						  String idConc = bdd.setScript(idScriptMaj, script2);
						  if (idConc.trim().equals("") == false)
						  {
							  idScriptMaj = Integer.parseInt(idConc);
						  }
					  }
					  // Calcul de l'ID à affecter au script
					  if (idScriptMaj == 0)
					  {
						  // Without a stored id the script takes the highest id on the site plus
						  // one: ids 3 and 7 give 8.
						  int maxId=0;
						  Iterator<Concurrent> it11 = siteSelectionneGRC.scripts.iterator();
						  while (it11.hasNext())
						  {
							  Concurrent conc = it11.next();
							  if (conc.id_concurrents > maxId) maxId = conc.id_concurrents;
						  }
						  script2.id_concurrents = maxId + 1;
					  } else
					  { 
						  script2.id_concurrents = idScriptMaj;
					  }
					  // Only the create choice, which is also the default when no script had the
					  // same name, adds the script to the site's list; an update works on the
					  // site's existing script.
					  if (reponseQuestion == 1) siteSelectionneGRC.scripts.add(script2);
				  }
	        	    
	    		  Site.removeFromConfig(siteSelectionneGRC); // si le site était déjà connu, on le supprime avant de le remettre de manière à ce qu'il soit en haut de liste
	    		  synchronized (Developpeur.conf)
	    	  	  {
	    			  Developpeur.conf.sites.add(0, siteSelectionneGRC);
	    	  	  }
	    		  // One configuration save covers all imported scripts.
	    		  Developpeur.conf.enregitrer();
	    		  
	        	  // Only the last imported script is checked for synchronisation.
	        	  if (script2.isSynchronise) Developpeur.enregistrementScriptEnSynchronisation(script2, siteSelectionneGRC, new MegaImporter());
	        	  // Cleared so the next import waits for a new choice.
	        	  siteSelectionneGRC = null;
	        	  frame.dispose();
	        	  if (Developpeur.developpeur != null) Developpeur.developpeur.requestFocus();
        	  }
          }
          args = new String[]{};
	  }
	  return args;
  }
  
  /**
   * Imports the scripts of a .grc JSON array into a site without any dialog. A script with the
   * same name is always updated in place, and the others are added with the next free id. When the
   * text is a JSON array, the site is then moved to the front of the configuration, saved, and
   * reopened in the developer window if that window exists.
   */
  static void grcForcer(String grc, Site site)
  {
	  Concurrent script2 = new Concurrent("");
      JSONParser jsonp = new JSONParser();
      Object obj = null;
      // Invalid JSON is only printed, and the method then does nothing.
      try {obj = jsonp.parse(grc);} catch (ParseException e) {e.printStackTrace();}
      if (obj != null && obj instanceof JSONArray)
      {
    	  List<Object> listeScripts = Fc.toList((JSONArray)obj);
    	  if (listeScripts != null && listeScripts.size() > 0)
    	  {
        	  // On parcourt les scripts du fichier
    		  Iterator<Object> it1=listeScripts.iterator();
        	  while(it1.hasNext())
        	  {
        		  @SuppressWarnings("unchecked")
				  HashMap<String, Object> map = (HashMap<String, Object>)it1.next();
				  script2 = new Concurrent("");
				  // Same required keys as the dialog-based import.
				  script2.name = map.get("name").toString();
				  script2.actif = (boolean)map.get("actif");
				  script2.delai = Long.parseLong(map.get("delai").toString());
				  script2.httpAgent = map.get("httpAgent").toString();
				  script2.maxUrl = Long.parseLong(map.get("maxUrl").toString());
				  script2.nbTaches = Integer.parseInt(map.get("nbTaches").toString());
				  if (map.get("urlsAutoSavProgression") != null) script2.urlsAutoSavProgression = Integer.parseInt(map.get("urlsAutoSavProgression").toString());
				  if (map.get("modeSuiviCookie") != null) script2.modeSuiviCookie = Integer.parseInt(map.get("modeSuiviCookie").toString());
				  script2.ordre = 1;
				  script2.profondeur = Integer.parseInt(map.get("profondeur").toString());
				  script2.regexUrlBloquer = map.get("regexUrlBloquer").toString();
				  if (map.get("codeFinal") != null) script2.scriptFinal = map.get("codeFinal").toString();
				  if (map.get("codeGroovy") != null) script2.scriptGroovy = map.get("codeGroovy").toString();
				  if (map.get("codeLiens") != null) script2.scriptLiens = map.get("codeLiens").toString();
				  if (map.get("url") != null) script2.url = map.get("url").toString();
				  if (map.get("id_unique") != null) script2.setIdUnique(map.get("id_unique").toString());
				  if (map.get("categories") != null) script2.addCategories(map.get("categories").toString(), site);
				  if (map.get("isSynchronise") != null) script2.isSynchronise = (Boolean)map.get("isSynchronise");
				  int idScriptMaj = 0;
				  // Unlike the dialog-based import, an existing script of the same name is always
				  // updated, never duplicated.
				  Concurrent scriptExistant = site.getScriptByNom(map.get("name").toString());
				  if (scriptExistant != null)
				  {
					  scriptExistant.delai = script2.delai;
					  scriptExistant.httpAgent = script2.httpAgent;
					  scriptExistant.maxUrl = script2.maxUrl;
					  scriptExistant.nbTaches = script2.nbTaches;
					  scriptExistant.urlsAutoSavProgression = script2.urlsAutoSavProgression;
					  scriptExistant.modeSuiviCookie = script2.modeSuiviCookie;
					  scriptExistant.profondeur = script2.profondeur;
					  scriptExistant.regexUrlBloquer = script2.regexUrlBloquer;
					  scriptExistant.scriptFinal = script2.scriptFinal;
					  scriptExistant.scriptGroovy = script2.scriptGroovy;
					  scriptExistant.scriptLiens = script2.scriptLiens;
					  scriptExistant.url = script2.url;
					  idScriptMaj = scriptExistant.id_concurrents;
					  script2 = scriptExistant;
				  }
				  // Sauvegarde du script en base de données fille si elle existe
				  if (site.lienConnexion != null && site.lienConnexion.equals("") == false)
				  {
					  MegaImporter megaImporter = new MegaImporter();
					  megaImporter.lien = site.lienConnexion;
					  BDD bdd = new BDD(megaImporter);
					  bdd.testUtf8();
					  bdd.getTypeConfig();
					  String idConc = bdd.setScript(idScriptMaj, script2);
					  if (idConc.trim().equals("") == false)
					  {
						  idScriptMaj = Integer.parseInt(idConc);
					  }
				  }
				  // Calcul de l'ID à affecter au script
				  if (idScriptMaj == 0)
				  {
					  int maxId=0;
					  Iterator<Concurrent> it11 = site.scripts.iterator();
					  while (it11.hasNext())
					  {
						  Concurrent conc = it11.next();
						  if (conc.id_concurrents > maxId) maxId = conc.id_concurrents;
					  }
					  // New scripts get the highest site id plus one and join the list; updated
					  // ones keep their id.
					  script2.id_concurrents = maxId + 1;
					  site.scripts.add(script2);
				  } else
				  {
					  script2.id_concurrents = idScriptMaj;
				  }
			  }
    	  }
        	    
  		  Site.removeFromConfig(site); // si le site était déjà connu, on le supprime avant de le remettre de manière à ce qu'il soit en haut de liste
  		  synchronized (Developpeur.conf)
  	  	  {
  			  Developpeur.conf.sites.add(0, site);
  	  	  }
  		  Developpeur.conf.enregitrer();
  		  
  		  if (Developpeur.developpeur != null) // Si le développeur est ouvert, je force la recharge des scripts
  		  {
  			  // Reloads the site menu, opens the site without its first script, then loads the
  			  // last imported one.
  			  Developpeur.developpeur.setMenuSites();
  			  boolean isOuvert = Developpeur.developpeur.ouvrirSite(site,false);// je ne charge pas le premier script
  			  if (isOuvert)
  			  {
  				  boolean isCharger = Developpeur.developpeur.chargerScript(site, script2,true); // Je charge le dernier script importé
  				  if (isCharger)
  				  {
  					  // Je sélectionne le script importé
  					  if (Developpeur.developpeur.comboSites.getSelectedIndex() - 1 < Developpeur.developpeur.comboSites.getItemCount())
  					  {
  						 Developpeur.developpeur.comboSites.setSelectedIndex(Developpeur.developpeur.comboSites.getSelectedIndex()-1);
  					  }
  				  }
  			  }
  			  
  			  // Si je ne suis pas en mode éditeur automatique, je prend le focus
  			  if (GestionnaireCloud.gestionnaireCloud == null || Developpeur.conf.forcerEditeurModeSimple == false)
  			  {
  				  // Focus is taken unless the cloud manager runs with the simple editor mode
  				  // forced.
  				  Developpeur.developpeur.requestFocus();
  			  }
  		  }
      }
  }
  
  
  /**
   * Returns the console wrapped in a scroll pane, or null when display is off or retourVide is
   * true. nouvelleConsole creates a fresh text area; otherwise the existing area receives the key
   * listener again, which is how charger restores the shortcuts.
   */
  JScrollPane afficherConsole(boolean retourVide, boolean nouvelleConsole) {
    if (afficherConsole==false) return null;
    if (nouvelleConsole) console = new JTextAreaSelection();
    console.addKeyListener(new KeyListener() {
      public void keyTyped(KeyEvent arg0) {}
      public void keyReleased(KeyEvent arg0) {}
      // F2 to F10 act only once a crawler exists; F11 (proxy) and F12 (sleep toggle) work at any
      // time.
      public void keyPressed(KeyEvent arg0) {
        int Caract = arg0.getKeyCode();
        if (Caract == KeyEvent.VK_F2) if (script!=null && script.crawl != null) script.crawl.etatMemoire(false);
        if (Caract == KeyEvent.VK_F3) if (script!=null && script.crawl != null) script.crawl.filtrerListeUrls();
        if (Caract == KeyEvent.VK_F4) if (script!=null && script.crawl != null) if (script != null && script.crawl != null) sauvegarderProgression(true);
        if (Caract == KeyEvent.VK_F6) if (script!=null && script.crawl != null) afficherLienEnAttente(); 
        if (Caract == KeyEvent.VK_F7) if (script!=null && script.crawl != null) afficherLienEnCours();
        if (Caract == KeyEvent.VK_F8) if (script!=null && script.crawl != null) script.crawl.ecrireListeUrls(null);
        if (Caract == KeyEvent.VK_F9) if (script!=null && script.crawl != null) script.crawl.ecrireListeUrlsAVisiter(null);
        if (Caract == KeyEvent.VK_F10) if (script!=null && script.crawl != null) montrerCommandesExecutees();
        if (Caract == KeyEvent.VK_F11) mettreProxy();
        if (Caract == KeyEvent.VK_F12) miseEnVeille();
        }
      });
    if (retourVide) return null;
    return new JScrollPane(console);
  }
  
  public void stop() 
  {
  }
  
  /**
   * Toggles sleep-at-end and mirrors it on the toolbar button, so the window must have been built.
   */
  void miseEnVeille()
  {
	  veilleALaFin = (veilleALaFin ? false : true);
	  if (veilleALaFin)
	  {
		  console(Tr.t("Mise en veille programmée"));
		  miseEnVeille.setSelected(true);
	  } else
	  {
		  console(Tr.t("Mise en veille déprogrammée"));
		  miseEnVeille.setSelected(false);
	  }
  }
  
  /**
   * Toggles the send-report-at-end flag; only turning it on asks the origin question. When the
   * scheduler has already finished, the report is sent right away.
   */
  void programmerEnvoiRapport()
  {
	  if (envoiRapportALaFin == false)
	  {
		  boolean isDevParEquipes = avertissementEnvoiRapport();
		  if (isDevParEquipes == false) return;
	  }
	  
	  envoiRapportALaFin = (envoiRapportALaFin==false?true:false);
	  if (envoiRapportALaFin)
	  {
		  console(Tr.t("Envoi du rapport complet de crawling à idIA Tech programmé en fin d'analyse"));
		  rapportEnvoyeAlaFin.setSelected(true);
	  } else
	  {
		  console(Tr.t("Envoi du rapport complet de crawling à idIA Tech en fin d'analyse annulé"));
		  rapportEnvoyeAlaFin.setSelected(false);
	  }
	  
	  if (script.finThread)
	  {
		  envoiRapportCrawling(false);
	  }
  }
  
  /**
   * A yes returns true; any other answer shows a support notice and returns false.
   */
  static boolean avertissementEnvoiRapport()
  {
	  int dialogResult = JOptionPane.showConfirmDialog (null, Tr.t("Ce script a-t-il été développé par idIA Tech ?"),Tr.t("Attention"),JOptionPane.YES_NO_OPTION);
      if(dialogResult == JOptionPane.YES_OPTION)
      {
    	  return true;
      } else
      {
    	  Fc.mess(Tr.t("Nous sommes désolé mais idIA Tech n'offre de support que pour les scripts développés par ses équipes."),null);
    	  return false;
      }
  }
  
  /**
   * True while a report is being built or sent.
   */
  boolean envoiRapportCrawlingEnCours=false; 
  /**
   * Zips the current log folder, a customer-info entry and, when a crawler exists, its to-visit
   * and visited URL lists into report.zip in the work folder, then uploads it. The answer 1 means
   * success; any other answer triggers one retry with tentative2 true, and a second failure prints
   * the log folder and the answer so the report can be sent by hand.
   */
  void envoiRapportCrawling(boolean tentative2)
  {
	  envoiRapportCrawlingEnCours=true;
	  String cheminTravail = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
	  String cheminZip = cheminTravail+"report.zip";
	  String infosClients="";
	  
	  try
	    {
		  FileOutputStream fos = new FileOutputStream(cheminZip);
		  ZipOutputStream zos = new ZipOutputStream(fos);
	        
	
		  String[] fichiersLog=Fc.listeFichiersDuRepertoire(Fc.dossierLogs(this));
		  // Log files are stored flat in the archive, under their own names.
		  for(int i=0; i < fichiersLog.length; i++)
		  {
			  String fileName = Fc.dossierLogs(this)+fichiersLog[i];
			   File file = new File(fileName);
			   FileInputStream fis = new FileInputStream(file);
			   ZipEntry zipEntry = new ZipEntry(file.getName());
			   try {
			         zos.putNextEntry(zipEntry);
			         byte[] bytes = new byte[1024];
			         int length;
			         while((length = fis.read(bytes)) >= 0) {
			            zos.write(bytes, 0, length);
			         }
			         
			      }catch (IOException ex) 
			   			{
			               ex.printStackTrace();
			    }
		  }
		  ZipEntry zipEntry = new ZipEntry("Customer_infos.txt");
		  try {
		         zos.putNextEntry(zipEntry);
		         // The customer entry is the software name from the identity followed by the
		         // database's client info.
		         infosClients=Identite.get().nomLogiciel+" - "+bdd.getInfoClient();
		         zos.write(infosClients.getBytes());
		      }catch (IOException ex) 
		   			{
		               ex.printStackTrace();
		    }
		  if(script!=null && script.crawl!=null)
		  {
			  // ecrireListeUrlsAVisiter and ecrireListeUrls write the lists out and return the
			  // file paths added here.
			  String fileName = script.crawl.ecrireListeUrlsAVisiter(null);
			   File file = new File(fileName);
			   FileInputStream fis = new FileInputStream(file);
			   zipEntry = new ZipEntry(file.getName());
			   try {
			         zos.putNextEntry(zipEntry);
			         byte[] bytes = new byte[1024];
			         int length;
			         while((length = fis.read(bytes)) >= 0) {
			            zos.write(bytes, 0, length);
			         }
			         
			      }catch (IOException ex) 
			   			{
			               ex.printStackTrace();
			    }
			   fileName = script.crawl.ecrireListeUrls(null);
			   file = new File(fileName);
			   fis = new FileInputStream(file);
			   zipEntry = new ZipEntry(file.getName());
			   try {
			         zos.putNextEntry(zipEntry);
			         byte[] bytes = new byte[1024];
			         int length;
			         while((length = fis.read(bytes)) >= 0) {
			            zos.write(bytes, 0, length);
			         }
			         
			      }catch (IOException ex) 
			   			{
			               ex.printStackTrace();
			    }
		  }
		  zos.closeEntry();
		  zos.close();
	     }catch (FileNotFoundException ex) 
	     {
	         ex.printStackTrace();
	     }catch (IOException ex) 
	              {
	            	  ex.printStackTrace();
	               }
	  // Without a crawler the archive is built but not sent, since the upload call takes the
	  // crawler.
	  if(script!=null && script.crawl!=null)
	  {
		  String retour = Fc.postFile(script.crawl, "https://www.reports.example/envoyerRapportCrawling.php", new String[][]{{"client",infosClients}}, new String[][]{{"fichier",cheminZip}}, new String[]{"report.zip"} , 0);
		  if ("1".equals(retour)) console(Tr.t("Rapport de crawling envoyé à idIA Tech"));
		  else if (tentative2 == false) envoiRapportCrawling(true);
		  else 
		  {
			  console(Tr.t("Echec de l'envoi du rapport d'erreur. Merci de l'envoyer manuellement en joignant le contenu de ce dossier")+" : "+Fc.dossierLogs(this));
			  console(Tr.t("Message d'erreur à joindre avec votre email : ")+retour);
		  }
	  }
	  envoiRapportCrawlingEnCours=false;
  }
  
  /**
   * Builds a zip of one crawl's log folder in the server's report folder and returns the archive
   * name, or null when the folder is unknown or writing fails. With a live instance its current
   * log folder and URL lists are used; otherwise the folder name is read from the crawling table
   * by id and resolved under the local analysis logs folder.
   */
  static String creerRapportCloud(String token, ThreadMegaImporter th, Integer idCrawling, CloudServeur serveur)
  {
	  String cheminTravail = serveur.cheminLocalRapports;
	  String dossierLogs = null;
	  if (th != null && th.megaImporter != null)
	  {
		  dossierLogs = Fc.dossierLogs(th.megaImporter);
	  } else
	  {
		  // The id is appended into the query as a number.
		  dossierLogs = GestionnaireCloud.getValue("SELECT dossier_logs FROM crawling WHERE id_unique_crawling="+idCrawling);
		  if (dossierLogs == null) return null;
		  String chemin = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
	      Fc.creerDossier(chemin);
	      chemin = Fc.ajouterSeparateur(chemin + "analysis logs");
	      Fc.creerDossier(chemin);
	      dossierLogs = Fc.ajouterSeparateur(chemin + dossierLogs);
	  }
	  
	  // The name is the token plus the last folder name of the log path, with accents replaced and
	  // invalid file-name characters removed: token abc and a folder ending in /run42/ give abc -
	  // run42.
	  String nomZip = Fc.supprCaraNonValideFichier(Fc.remplacerAccents(token+(dossierLogs!=null?" - "+Fc.trouverTxt(".+(/|\\\\)([^\\\\/]+)(/|\\\\)([^\\\\/]|$)", dossierLogs, 2):"")));
	  
	  String cheminZip = cheminTravail+nomZip+".zip";
	  
	  try {
			FileOutputStream fos = new FileOutputStream(cheminZip);
			ZipOutputStream zos = new ZipOutputStream(fos);
		    
		
			String[] fichiersLog = Fc.listeFichiersDuRepertoire(dossierLogs);
			for(int i=0; i < fichiersLog.length; i++)
			{
				String fileName = dossierLogs+fichiersLog[i];
				File file = new File(fileName);
				FileInputStream fis = new FileInputStream(file);
				ZipEntry zipEntry = new ZipEntry(file.getName());
				try {
				 zos.putNextEntry(zipEntry);
				 byte[] bytes = new byte[1024];
				 int length;
				 while((length = fis.read(bytes)) >= 0) 
				 {
				    zos.write(bytes, 0, length);
				 }
				 
				}catch (IOException ex) 
				{
				    ex.printStackTrace();
				}
			}
			
			// The URL lists are only added when a live instance with a crawler was passed.
			if(th != null && th.megaImporter != null	&& th.megaImporter.script!=null && th.megaImporter.script.crawl!=null)
			{
				String fileName = th.megaImporter.script.crawl.ecrireListeUrlsAVisiter(null);
				File file = new File(fileName);
				FileInputStream fis = new FileInputStream(file);
				ZipEntry zipEntry = new ZipEntry(file.getName());
				try {
				 zos.putNextEntry(zipEntry);
				 byte[] bytes = new byte[1024];
				 int length;
				 while((length = fis.read(bytes)) >= 0) {
				    zos.write(bytes, 0, length);
				 }
				 
				}catch (IOException ex) 
				{
				    ex.printStackTrace();
				}
				fileName = th.megaImporter.script.crawl.ecrireListeUrls(null);
				file = new File(fileName);
				fis = new FileInputStream(file);
				zipEntry = new ZipEntry(file.getName());
				try {
				 zos.putNextEntry(zipEntry);
				 byte[] bytes = new byte[1024];
				 int length;
				 while((length = fis.read(bytes)) >= 0) {
				    zos.write(bytes, 0, length);
				 }
				 
				}catch (IOException ex) 
				{
				    ex.printStackTrace();
				}
			}
			
			zos.closeEntry();
			zos.close();
			// Returns the name without .zip; the file itself is cheminZip in the report folder.
			return nomZip;
	      } catch (FileNotFoundException ex) 
	      {
	      	ex.printStackTrace();
	      } catch (IOException ex) 
	      {
	    	  ex.printStackTrace();
	      }
	  return null;
  }
  
	/**
	 * Builds the same report as envoiRapportCrawling, with three differences. Current files go
	 * under current/, and the five analysis folders with the highest names are added under their
	 * own folder names. The customer entry holds only the database's client info, and the upload
	 * carries derniers5=1.
	 */
	void envoiRapportCrawling5Derniers(boolean tentative2)
	  {
		  envoiRapportCrawlingEnCours=true;
		  String cheminTravail = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
		  String cheminZip = cheminTravail+"report.zip";
		  String infosClients="";
		  
		  try
		    {
			  FileOutputStream fos = new FileOutputStream(cheminZip);
			  ZipOutputStream zos = new ZipOutputStream(fos);
		        
		
			  String[] fichiersLog=Fc.listeFichiersDuRepertoire(Fc.dossierLogs(this));
			  for(int i=0; i < fichiersLog.length; i++)
			  {
				  String fileName = Fc.dossierLogs(this)+fichiersLog[i];
				   File file = new File(fileName);
				   FileInputStream fis = new FileInputStream(file);
				   ZipEntry zipEntry = new ZipEntry("current/"+file.getName());
				   try {
				         zos.putNextEntry(zipEntry);
				         byte[] bytes = new byte[1024];
				         int length;
				         while((length = fis.read(bytes)) >= 0) {
				            zos.write(bytes, 0, length);
				         }
				         
				      }catch (IOException ex) 
				   			{
				               ex.printStackTrace();
				    }
			  }
			  ZipEntry zipEntry = new ZipEntry("Customer_infos.txt");
			  try {
			         zos.putNextEntry(zipEntry);
			         infosClients=bdd.getInfoClient();
			         zos.write(infosClients.getBytes());
			      }catch (IOException ex) 
			   			{
			               ex.printStackTrace();
			    }
			  if(script!=null && script.crawl!=null)
			  {
				  String fileName = script.crawl.ecrireListeUrlsAVisiter(null);
				   File file = new File(fileName);
				   FileInputStream fis = new FileInputStream(file);
				   zipEntry = new ZipEntry("current/"+file.getName());
				   try {
				         zos.putNextEntry(zipEntry);
				         byte[] bytes = new byte[1024];
				         int length;
				         while((length = fis.read(bytes)) >= 0) {
				            zos.write(bytes, 0, length);
				         }
				         
				      }catch (IOException ex) 
				   			{
				               ex.printStackTrace();
				    }
				   fileName = script.crawl.ecrireListeUrls(null);
				   file = new File(fileName);
				   fis = new FileInputStream(file);
				   zipEntry = new ZipEntry("current/"+file.getName());
				   try {
				         zos.putNextEntry(zipEntry);
				         byte[] bytes = new byte[1024];
				         int length;
				         while((length = fis.read(bytes)) >= 0) {
				            zos.write(bytes, 0, length);
				         }
				         
				      }catch (IOException ex) 
				   			{
				               ex.printStackTrace();
				    }
			  }
			  // 5 derniers rapports d'analyse
		      String chemin = Fc.ajouterSeparateur(cheminTravail + "analysis logs");
		      String[] dossiersAnalyses = Fc.listeFichiersDuRepertoire(chemin);
		      ArrayList<String> dateModifToFichier = new ArrayList<String>();
		      for (int i=0;i<dossiersAnalyses.length;i++)
		      {
		    	String dossiersAnalyse = dossiersAnalyses[i];
		    	// .7z archives are skipped, and only names starting with at least four digits
		    	// count.
		    	if (dossiersAnalyse.contains(".7z") == false)
		    	{
		    		if (Fc.trouverTxt("^([0-9]{4,})", dossiersAnalyse, 1).equals("") == false)
				    {
		    			dateModifToFichier.add(dossiersAnalyse);
				    }
		    	}
		      }
		      // Sorted then reversed, so names compare highest first; the loop below takes at most
		      // five.
		      Collections.sort(dateModifToFichier);
		      Collections.reverse(dateModifToFichier);
		      
		      Iterator<String> it = dateModifToFichier.iterator();
		      for(int i=0;it.hasNext() && i < 5;i++)
		      {
		    	  String dossierAnalyse = it.next();
		    	  fichiersLog=Fc.listeFichiersDuRepertoire(chemin+dossierAnalyse);
				  for(int i1=0; i1 < fichiersLog.length; i1++)
				  {
					  String fileName = Fc.ajouterSeparateur(chemin+dossierAnalyse)+fichiersLog[i1];
					   File file = new File(fileName);
					   FileInputStream fis = new FileInputStream(file);
					   zipEntry = new ZipEntry(dossierAnalyse + "/" + file.getName());
					   try {
					         zos.putNextEntry(zipEntry);
					         byte[] bytes = new byte[1024];
					         int length;
					         while((length = fis.read(bytes)) >= 0) {
					            zos.write(bytes, 0, length);
					         }
					         
					      }catch (IOException ex) 
					   			{
					               ex.printStackTrace();
					    }
				  }
		      }
			  zos.closeEntry();
			  zos.close();
		     }catch (FileNotFoundException ex) 
		     {
		         ex.printStackTrace();
		     }catch (IOException ex) 
		              {
		            	  ex.printStackTrace();
		               }
		  if(script!=null && script.crawl!=null)
		  {
			  String retour = Fc.postFile(script.crawl, "https://www.reports.example/envoyerRapportCrawling.php", new String[][]{{"client",infosClients},{"derniers5","1"}}, new String[][]{{"fichier",cheminZip}}, new String[]{"report.zip"} , 0);
			  if ("1".equals(retour)) console(Tr.t("Rapport de crawling envoyé à idIA Tech"));
			  else if (tentative2 == false) envoiRapportCrawling5Derniers(true);
			  else 
			  {
				  console(Tr.t("Echec de l'envoi du rapport d'erreur. Merci de l'envoyer manuellement en joignant le contenu de ce dossier")+" : "+Fc.dossierLogs(this));
				  console(Tr.t("Message d'erreur à joindre avec votre email : ")+retour);
			  }
		  }
		  envoiRapportCrawlingEnCours=false;
	  }
  
  /**
	 * Envoi un email récapitulatif de la fin de l'extraction
	 * 
	 * @param email Email du destinataire
	 */
	void envoiEmailFin(String email)
	{		 
		// The crawl name is looked up in the cloud manager only when the thread has a cloud crawl
		// id; otherwise an empty name is sent.
		String nomCrawling="";
		Integer idCrawling = threadMI.idCrawling;
		if (idCrawling != null)
		{
			CloudCrawling crawling = GestionnaireCloud.getCrawleurById(idCrawling,false);
			if (crawling != null) nomCrawling=crawling.nom;
		}
		 
		Fc.post(this, "https://www.reports.example/envoyerEmailFinCrawling.php", new String[][]{{"nom_crawling",nomCrawling},{"email",email}}, 0);
	}
	
  void protectionHtaccess()
  {
    String login = JOptionPane.showInputDialog(null, "Login :","");
    String pass = JOptionPane.showInputDialog(null, "Password :","");
    if (login != null && login.equals("") == false && pass != null && pass.equals("") == false) lien = lien.replaceFirst("http://(.+@)?","http://"+login+":"+pass+"@");
  }
  
  /**
   * The scheduler is suspended while the dialog is open and resumed in finally, even for malformed
   * input. The text is split at ':' into host and port, and a non-numeric port throws
   * NumberFormatException after the resume; script.crawl must exist.
   */
  void mettreProxy()
  {
    if (script!=null) script.suspend();
    try
    {
      String aLire = JOptionPane.showInputDialog(null, "Proxy au format adresse:port (ex : 203.0.113.11:8080) :","");
      if (aLire != null && aLire.equals("") == false) 
      { 
        String[] donneesProxy=aLire.split(":");
        script.crawl.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(donneesProxy[0],Integer.parseInt(donneesProxy[1])));
      }
    } finally
    {
      if (script!=null) script.resume();
    }
  }
  
  /**
   * Decodes the prefixed forms of the link: LOCAL:n and BDD:n set the platform and idSite, and the
   * third form carries API URL, login and password separated by '::'. Each prefixed form empties
   * lien afterwards; a plain link is left as it is.
   */
  void interpreterLienConnexion()
  {
    if (lien==null) return;
    // The part after the prefix must be a number, or parseInt throws; BDD:12 gives idSite 12.
    if (lien.contains("LOCAL:")) {typePlateformeAjSite = "LOCAL"; idSite = Integer.parseInt(lien.replace("LOCAL:",""));lien="";} else
    if (lien.contains("BDD:")) {typePlateformeAjSite = "BDD"; idSite = Integer.parseInt(lien.replace("BDD:",""));lien="";}  else
    if (lien.contains("Shopify:")) 
    {
    	typePlateformeAjSite = "Shopify";
    	
    	// The greedy first group makes the split fall on the last two '::', so the API URL may
    	// itself contain '::' while the login and password may not.
    	Pattern p = new Pattern("^Shopify:(.+)::(.+)::(.+)$",Pattern.IGNORE_CASE | Pattern.MULTILINE | Pattern.DOTALL);
		Matcher m= p.matcher(lien);
		if (m.find())
		{
			this.urlApi = m.group(1);
			this.loginApi = m.group(2);
			this.passApi = m.group(3);
		}
    	lien="";
    }
    
  }
  
  /**
   * Flips the crawled-URL display flag; the menu item is only updated when a window exists.
   */
  void afficherLienEnCours()
  {
	afficherURLcrawler = (afficherURLcrawler == false)?true:false;
	if(afficherConsole) montrerUrlCrawle.setSelected(afficherURLcrawler);
  }
  
  /**
   * Sets the flag to the given value instead of flipping it.
   */
  void afficherLienEnCours(boolean forcerStatut)
  {
	afficherURLcrawler = forcerStatut;
	if(afficherConsole) montrerUrlCrawle.setSelected(afficherURLcrawler);
  }
  
  /**
   * The flag lives on the running crawler, so a crawler must exist.
   */
  void afficherLienEnAttente()
  {
	script.crawl.afficherLiens = (script.crawl.afficherLiens ? false : true);

	if(afficherConsole) montrerUrlAttente.setSelected(script.crawl.afficherLiens);
  }
  
  /**
   * Flips the interception-proxy flag and its menu item, which must exist.
   */
  void activerFiddler()
  {
	  fiddler4Proxy = (fiddler4Proxy ? false : true);
	  activerFiddler.setSelected(fiddler4Proxy);
  }
  
  /**
   * Toggles the crawler's own afficherCommandes, not this instance's field of the same name, and
   * reports the new state on the console.
   */
  void montrerCommandesExecutees()
  {
	  script.crawl.afficherCommandes = (script.crawl.afficherCommandes ? false : true);
	  if (script.crawl.afficherCommandes) console(Tr.t("Les commandes seront écrites"));
	  else console(Tr.t("Les commandes ne seront pas écrites"));
	  if(afficherConsole) montrerCommandesExecutees.setSelected(script.crawl.afficherCommandes);
  }
  
  /**
   * Same as the toggle, with the value given by the caller.
   */
  void montrerCommandesExecutees(boolean forcerStatut) 
  {
	  script.crawl.afficherCommandes = forcerStatut;
	  if (script.crawl.afficherCommandes) console(Tr.t("Les commandes seront écrites"));
	  else console(Tr.t("Les commandes ne seront pas écrites"));
	  if(afficherConsole) montrerCommandesExecutees.setSelected(script.crawl.afficherCommandes);
  }
  
  /**
   * The command stack's stop flag is raised before the scheduler is stopped, then the stack itself
   * is stopped.
   */
  public void destroy() 
  {
	  if(pileCommandesCourante != null) pileCommandesCourante.stop=true;
	  if(script != null) script.stop();
	  if(pileCommandesCourante != null) pileCommandesCourante.stop();
  }
  /**
   * Empty methods required by the MouseListener interface this class implements.
   */
  public void mouseClicked(MouseEvent arg0) {}
  public void mouseEntered(MouseEvent arg0) {}
  public void mouseExited(MouseEvent arg0) {}
  public void mousePressed(MouseEvent arg0) {}
  public void mouseReleased(MouseEvent arg0) {}
  
  /**
   * Ecrire un message dans la console
   *  
   * @param txt - message à écrire
   * @param sleep - attente en millisecondes avant le message
   */
  void console(String txt, int sleep)
  {
	  // The delay blocks the calling thread before the text is queued.
	  try {
		Thread.sleep(sleep);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	  console(txt);
  }
  
  /**
   * Queues the text with flag 1, against 0 in consoleSansSaut, for EcrivainConsole to print; the
   * text is dropped when no writer exists yet.
   */
  void console(String txt) 
  {
	  if(ecrivain != null && ecrivain.aEcrire != null)
	  {
		  synchronized (ecrivain.aEcrire)
		  {
			  ecrivain.aEcrire.add(new String[]{txt,"1"});
		  }
	  }else return;
  }
  
  void consoleSansSaut(String txt) 
  {
	  if(ecrivain != null && ecrivain.aEcrire != null)
	  {
		  synchronized (ecrivain.aEcrire)
		  {
			  ecrivain.aEcrire.add(new String[]{txt,"0"});
		  }
	  }else return;
  }
  
  /**
   * Set just before the crawler's error action is called, so that action can read the exception.
   */
  static Throwable error = null;
  static String log = null;
  // synchronized : attention risque de blocage
  synchronized void erreur(Throwable e) {
    // Writes a dated header, then the hint from diagnosticErreur, then the stack; frames of a
    // class whose name contains Script, inside a run method, get an error-line marker.
    console("\n-----------------------\n"+Tr.t("ERREUR CENTRALE")+" ("+Fc.aujourdhui(this, "dd/MM/yyyy HH:mm:ss")+") : \n"+e.getMessage() + "\n" + e.toString());
    StackTraceElement[] st = e.getStackTrace();
    diagnosticErreur(e,null);
    StringBuilder aEcrire=new StringBuilder();
    aEcrire.append(e.toString()+"\n");
    for (int i=0;i<st.length;i++) 
    {
      String finLigne = "";
      if (st[i].getClassName().contains("Script") && (st[i].getMethodName().contains("run") || st[i].getClassName().contains("run"))) 
    	  finLigne="    \t\t\t!!!!!   <<< "+Tr.t("ERREUR A LA LIGNE")+" "+st[i].getLineNumber()+" >>>   !!!!!";
      aEcrire.append(st[i].getClassName() + "." + st[i].getMethodName() + " #" + st[i].getLineNumber()+" @"+st[i].getFileName()+finLigne + "\n");
    } 
    console(aEcrire.toString());
    
    // Lists the URL each crawler task was on when the error happened.
    if (script!=null && script.crawl!=null && script.crawl.mesTaches!=null)
    {
        Iterator<CrawlerTache> it = script.crawl.mesTaches.iterator();
        while (it.hasNext()) {console(it.next().urlCourant);}
    }
    
    
    
    e.printStackTrace();
    logSecondaire(e);
    // The crawler's error action is called with a fixed label.
    if (script!=null && script.crawl!=null && script.crawl.actionErreur != null)
    {
    	error = e;
		script.crawl.actionErreur.call("Error Centrale 1");
    }
    // With the developer window open and a crawl still running, a separate thread calls the
    // developer's pointArret with the global binding and shows the stack text in its debugger
    // display.
    if(Developpeur.developpeur != null && this.script != null && this.script.stopThread == false && this.script.crawl != null && this.script.crawl.bindingCourantCrawleurGlobal != null)
    {
    	final Binding binding = this.script.crawl.bindingCourantCrawleurGlobal;
    	if(this.script != null && this.script.crawl != null && Developpeur.developpeur.debuggerAfficheur != null) // normalement cette condition inutile ici, mais quand les objets sont partagés entre threads c'est une bonne sécurité
    	{
    		new Thread()
    		{
    			public void run()
    			{
    				Developpeur.developpeur.pointArret(MegaImporter.this.script.crawl,null,binding,null,null,"VARIABLES"); // tout s'arrete au crawleur global
    				Developpeur.developpeur.debuggerAfficheur.setText(aEcrire.toString());
    			}
    		}.start();
    	
    	
    	    // Setting 1 always pauses; setting 2 pauses except on HTTP status errors. The wait is
    	    // on the binding's monitor while this method still holds the instance lock, so other
    	    // erreur calls on this instance also wait until the binding is notified.
    	    if (Developpeur.conf!=null && (Developpeur.conf.debuggerInterruptionErreur == 1 || (Developpeur.conf.debuggerInterruptionErreur == 2 && (e.getMessage().contains("Server returned HTTP response code") == false && (e instanceof HttpResponseException) == false) ) ))
    	    {
        		synchronized (binding)
        		{
        			try
        			{
        				binding.wait();
        			} catch (InterruptedException e1) 
        			{
        				e1.printStackTrace();
        				logSecondaire(e1);
        			}
        		}
    	    }
    	}
    }
  }
  
  /**
   * Formats a stack trace for display and returns it, leaving out Groovy dispatch frames named
   * invoke, call or defaultCall. Text after the last frame of class Script1 is cut off. When
   * diagnostic is true the diagnosticErreur hint reaches the console first, and with an instance
   * the text is also queued and logged.
   */
  static String ecrireErreurStackTrace(MegaImporter megaImporter, Throwable e, Binding binding, boolean diagnostic)
  {
	  StringBuilder aEcrire=new StringBuilder();
	  aEcrire.append(e.toString()+"\n");
	    StackTraceElement[] st = e.getStackTrace();
	    if (diagnostic && megaImporter != null) megaImporter.diagnosticErreur(e,binding);
	    Integer tronquer = null;
	    for (int i=0;i<st.length;i++) 
	    {
	      if (st[i].getMethodName().equals("invoke")==false && st[i].getMethodName().equals("call")==false && st[i].getMethodName().equals("defaultCall")==false)
	      {
	    	  String finLigne = "";
		      if (st[i].getClassName().contains("Script") && (st[i].getMethodName().contains("run") || st[i].getClassName().contains("run"))) finLigne="    \t\t\t!!!!!   <<< "+Tr.t("ERREUR A LA LIGNE")+" "+st[i].getLineNumber()+" >>>   !!!!!";
		      aEcrire.append(st[i].getClassName() + "." + st[i].getMethodName() + " #" + st[i].getLineNumber()+" @"+st[i].getFileName()+finLigne);
		      if (st[i].getClassName().equals("Script1")) tronquer = aEcrire.length();
	      }
	    }
	    
	    String texteFinal = aEcrire.toString();
	    if (tronquer != null)
	    {
	    	texteFinal = texteFinal.substring(0, tronquer);
	    }
	    if (megaImporter!=null) megaImporter.console(texteFinal);
	    e.printStackTrace();
	    if (megaImporter != null) megaImporter.logSecondaire(e);
	    return texteFinal;
  }
  
  
  /**
   * Flattens multi-valued headers into one value per name, keeping the last value when there are
   * several; null names are skipped.
   */
  void requestReporting(String methode, String url, HashMap<String, ArrayList<String>> entetes, String body)
  {
	  HashMap<String, String> headers = new HashMap<String, String>();
	  for(String header : entetes.keySet()) 
		{
			if (header!=null) 
			{
				for (String value : entetes.get(header))
				{
					headers.put(header, value);
				}
			}
		}
	  requestReporting(methode, url, (Map<String, String>) headers, body);
  }
  
  /**
   * Prints a raw request: a request line ending in HTTP/1.1, one line per header, a blank line,
   * then the body when given. GET /a with header Host h gives "GET /a HTTP/1.1", "Host: h" and a
   * blank line.
   */
  void requestReporting(String methode, String url, Map<String, String> headers, String body)
  {
	  StringBuilder raw = new StringBuilder();
	  raw.append(methode+" "+url+" HTTP/1.1\n");
	  for (Map.Entry<String, String> header : headers.entrySet()) 
	  {
		  raw.append(header.getKey() + ": " + header.getValue() + "\n");
	  }
	  raw.append("\n");
	  if (body!=null) raw.append(body);
	  String txtRapport = "************ REQUEST REPORT *****************\n*********************************************\n"+raw.toString()+"\n*********************************************\n";
	  console(txtRapport);
  }
  
  /**
   * Same flattening as requestReporting: the last value of each header wins.
   */
  void responseReporting2(Integer codeHTTP, String urlArrivee, Map<String, List<String>> entetes, String reponse)
  {
    HashMap<String, String> headers = new HashMap<String, String>();
	  for(String header : entetes.keySet()) 
		{
			if (header!=null) 
			{
				for (String value : entetes.get(header))
				{
					headers.put(header, value);
				}
			}
		}
	  responseReporting(codeHTTP, urlArrivee, headers, reponse);
  }
  
  /**
   * The banner carries the status code and the final URL, followed by the headers, a blank line
   * and the body.
   */
  void responseReporting(Integer codeHTTP, String urlArrivee, Map<String, String> headers, String reponse)
  {
	  StringBuilder raw = new StringBuilder();
	  
	  for (Map.Entry<String, String> header : headers.entrySet()) 
	  {
		  raw.append(header.getKey() + ": " + header.getValue() + "\n");
	  }
	  raw.append("\n");
	  if (reponse!=null) raw.append(reponse);
	  String txtRapport = "************ RESPONSE REPORT *****************\n*** HTTP Code: "+codeHTTP+". Arrival URL: "+urlArrivee+"\n*********************************************\n"+raw.toString()+"\n*********************************************\n";
	  console(txtRapport);
  }
  
  /**
   * Appends the full stack trace plus a timestamp to the secondary log.
   */
  void logSecondaire(Throwable e)
  {
	  StringWriter errors = new StringWriter();
	  e.printStackTrace(new PrintWriter(errors));
	  String txt = errors.toString();
	  logSecondaire(txt+"    --   "+Fc.aujourdhui(null, "dd/MM/yyyy HH:mm:ss"));
  }
  
  /**
   * Appends to log_others.txt in the log folder when file logging is on; any write error is
   * swallowed, so logging never throws.
   */
  void logSecondaire(String txt)
  {
	  if (logFichier)
	  {
		  try
		  {
			  Fc.ecrireFin(Fc.dossierLogs(this)+"log_others.txt",txt+"\r\n"); 
		  } catch(Exception e)
		  {}
	  }
  }
  
  /**
   * Saved progress maps accepted by the user in chargerProgressions.
   */
  ArrayList<HashMap<String,Object>> progressions = new ArrayList<HashMap<String,Object>>();
  /**
   * Looks for saved progress files of the given script in the progressions folder; for each match
   * the user may load it, delete it or ignore it. In cloud mode no dialog appears and the answer
   * is load, or ignore when dontLoadProgessionOnCloud is set.
   */
  void chargerProgressions(Integer idScriptUnique)
  {
	  if (idScriptUnique==null) return;
	  String chemin = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
	  Fc.creerDossier(chemin);
	  chemin = Fc.ajouterSeparateur(chemin + "progressions");
	  Fc.creerDossier(chemin);
	  
	  String[] listeFichiersBureau=Fc.listeFichiersDuRepertoire(chemin);
	  for(int i=0;i<listeFichiersBureau.length;i++)
	  {
		  String nomFichier = listeFichiersBureau[i];
		  if (Fc.isTxt("^Progression .*\\.II$",nomFichier))
		  {
			  @SuppressWarnings("unchecked")
			  HashMap<String,Object> progression = (HashMap<String,Object>)Fc.lireO(chemin+nomFichier);
			  // idScriptUnique is compared with equals, so the stored value must be of the same
			  // boxed type as the argument.
			  if (progression!=null && progression.get("idScriptUnique")!=null && progression.get("idScriptUnique").equals(idScriptUnique))
			  {
				  // Choice Question
            	  String[] choix = new String[] { Tr.t("Charger"), Tr.t("Ignorer et supprimer"), Tr.t("Ignorer seulement") };
            	  int reponse = 0;
            	  if (dontLoadProgessionOnCloud) reponse = 2;
        		  if (GestionnaireCloud.gestionnaireCloud==null) // Cette boite de dialogue ne s'affiche pas en mode cloud
        		  {
            		  reponse = JOptionPane.showOptionDialog(null, Tr.t("Une progression de ce script a été trouvée. S'il s'est interrompu, il peut être relancé à son dernier état sauvegardé.")+"\nURL: "+progression.get("url")+"\nID: "+progression.get("id_concurrents")+"\nUnique ID: "+progression.get("idScriptUnique")+"\nDate: "+progression.get("date")+"\n\n"+Tr.t("Que souhaitez-vous faire ?"), Tr.t("Charger la progression ?"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
        		  }
            	  if (reponse==0)
            	  {
    				  progressions.add(progression);
    				  console(Tr.t("Progression chargée")+"   :    "+chemin+nomFichier);
            	  }
            	  else if (reponse==1)
            	  {
            		  Fc.supprimer(chemin+nomFichier);
            		  console(Tr.t("Progression supprimée")+"   :    "+chemin+nomFichier);
            	  }
			  }
			  
			  // Every progression file, whatever script it belongs to, is deleted once its last
			  // change is more than 31 days old (2,678,400,000 ms), even right after being loaded
			  // into memory.
			  Long dateDerniereModif = Fc.dateDerniereModification(chemin+nomFichier);
			  if (dateDerniereModif != null)
			  {
				  if (dateDerniereModif < System.currentTimeMillis()-86400L*31*1000) Fc.supprimer(chemin+nomFichier);
			  }
		  }
	  }
  }
  
  /**
   * Deletes the progression file of the script the crawler is running, found by matching
   * id_concurrents against script.crawl.id_conc; nothing happens when that record has no unique
   * id.
   */
  void supprimerProgession()
  {
	  String chemin = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
	  Fc.creerDossier(chemin);
	  chemin = Fc.ajouterSeparateur(chemin + "progressions");
	  Fc.creerDossier(chemin);
	  
	  Iterator<Concurrent> it00;
	  synchronized (concurrents)
	  {
		  it00 = concurrents.iterator();
	  }
	  Concurrent conc = null;
	  synchronized (concurrents)
	  {
		  while (it00.hasNext())
		  {
			  Concurrent concTmp = it00.next();
			  if (script != null && concTmp.id_concurrents == script.crawl.id_conc)
			  {
				  conc = concTmp;
			  }
		  }
	  }
	  if (conc==null || conc.idUnique==null) return;
	  Fc.supprimer(chemin+"Progression "+conc.idUnique+".II");
  }
  
  /**
   * Demande la sauvegarde de la progression. Tente de mettre en pause les crawleurs en cours avant si possible.
   * 
   * @param confirmation - si true, demande de choisir "oui" ou "non" à la sauvegarde
   */
  void sauvegarderProgression(boolean confirmation)
  {
	  // The file goes to a progressions folder in the work folder and is named after the script's
	  // unique id.
	  String chemin = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
	  Fc.creerDossier(chemin);
	  chemin = Fc.ajouterSeparateur(chemin + "progressions");
	  Fc.creerDossier(chemin);
	  
	  // Choice Question
	  if (confirmation && GestionnaireCloud.gestionnaireCloud == null &&
		      (script.scriptCourant != null && (script.scriptCourant.scriptGroovy==null || script.scriptCourant.scriptGroovy.trim().equals(""))) )
	  {
    	  // The warning only appears for a save with confirmation, outside cloud mode, when the
    	  // current script has no FORPAGE code; choosing No stops here, while closing the dialog
    	  // goes on with the save.
    	  String[] choix = new String[] { Tr.t("Oui"), Tr.t("Non") };
		  int reponse = JOptionPane.showOptionDialog(null, Tr.t("Attention ! Il s'agit d'un script n'ayant pas de script FORPAGE. Ce mode d'enregistrement n'est souvent pas adapté à ce type de script car au redémarrage, le script est sensé recommencer au dernier lien crawlé. Si vous continuez, il est possible que le programme se mette en attente de la fin du script et cette attente est blocante et peut durer très longtempts. Voulez-vous enregistrer la progression ?"), Tr.t("Voulez vous enregistrer la progression ?"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, choix, choix[1]);
		  if (reponse==1) return;
	  }	  
	  
	  console(Tr.t("Enregistrement de la progression en cours...")+"    --   "+Fc.aujourdhui(null, "dd/MM/yyyy HH:mm:ss"));
	  
	  // Enregistrement 
	  try
	  {
		  // The crawler is paused, waiting at most five minutes for its tasks, before its state is
		  // copied.
		  tentativeMiseEnPauseMax5min(); //Je mets le crawleur en pause mais pas instantanément
		  
		  HashMap<String,Object> progression = new HashMap<String,Object>();
		  if (script!=null && script.crawl!=null)
		  {
			  // Copies are taken so the crawler's own collections are not changed.
			  LinkedHashSet<String> visitedUrls = (LinkedHashSet<String>) script.crawl.visitedUrls.clone();
			  LinkedList<CrawlerUrl> urlQueue = (LinkedList<CrawlerUrl>) script.crawl.urlQueue.clone();
			  // The last visited URL, found by walking the insertion-ordered set, is moved to the
			  // front of the saved queue with the value 1 and dropped from the visited set.
			  // Visited [a, b, c] and queue [d] are saved as visited [a, b] and queue [c, d].
			  String dernier = null;
			  for (String lien : visitedUrls)
			  {
				  dernier = lien;
			  }
			  urlQueue.add(0,new CrawlerUrl(this.script.crawl,dernier,1)); // Insertion en premier du dernier lien visité
			  visitedUrls.remove(dernier); // il sera revisité à la reprise
			  
			  
			  progression.put("idScriptUnique",script.crawl.conc.idUnique);
			  progression.put("urlQueue",urlQueue);
			  progression.put("visitedUrls",visitedUrls);
			  
			  // Les valeurs non sérialisables de la variable globale sont remplacées par null dans une copie, le crawl garde les siennes
			  Object varGlobal = this.script.crawl.globalGroovy;
			  if (varGlobal instanceof HashMap<?,?>)
			  {
				  HashMap<Object, Object> mapGlobal = (HashMap<Object, Object>)varGlobal;
				  varGlobal = new HashMap<Object, Object>(mapGlobal);
				  for (Object clef : mapGlobal.keySet())
				  {
					  Object valeur = mapGlobal.get(clef);
					  if (valeur instanceof Serializable == false)
					  {
						  ((HashMap<Object, Object>)varGlobal).put(clef,null);
					  }
				  }
			  }
			  progression.put("globalGroovy",varGlobal);
			  
			  
				// The script record is looked up among concurrents by the crawler's id; only a
				// record with a unique id gets a file, named Progression <id>.II.
				Iterator<Concurrent> it00;
				Concurrent conc;
				synchronized (concurrents)
				{
					it00 = concurrents.iterator();
					conc = null;
				}
				while (it00.hasNext())
				{
					Concurrent concTmp;
					synchronized(concurrents)
					{
						concTmp = it00.next();
					}
					if (concTmp.id_concurrents == script.crawl.id_conc)
					{
						conc = concTmp;
					}
				}
				
				if (conc!=null && conc.idUnique != null)
				{
					progression.put("id_concurrents", conc.id_concurrents);
					progression.put("url", conc.url);
					progression.put("date", Fc.aujourdhui(this, "dd/MM/yyyy HH:mm:ss"));
					boolean reussi = false;
					try {
						reussi = Fc.ecrireOSE(chemin+"Progression "+conc.idUnique+".II",progression, null);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					// If the first write fails, it is retried with an empty global map.
					if (reussi==false)
					{
						progression.put("globalGroovy", new HashMap<Object, Object>());
						Fc.ecrireOSE(chemin+"Progression "+conc.idUnique+".II",progression, null);
					}
					console(Tr.t("Progression sauvegardée")+"   :    "+chemin+"Progression "+conc.idUnique+".II");
					console(Tr.t("Relancez le programme comme d'habitude, au démarrage un message vous proposera de charger la progression"));
				}
		  }
	  } catch (Exception e)
	  {
		  e.printStackTrace();
		  logSecondaire(e);
		  console("FAIL TO SAVE PROGRESSION !");
	  }
	  // Runs after success or failure, so the crawl always leaves the pause.
	  arretPause();
  }
  
  /**
   * Clears all pauses and both pause flags; script.crawl must exist.
   */
  void arretPause()
  {
	  script.crawl.enleverToutesLesPauses();
	  script.crawl.pauseEnCours = false;
	  script.crawl.enPause = false;
  }
  
  /**
   * L'idée ici est d'attendre que tous les crawleurs soient proprement en pause mais d'abandonner dès que possible (si jamais il y a un crawleur qui a oublié d'être en pause par exemple)
   */
  void tentativeMiseEnPauseMax5min()
  {
	  // Requests the pause, then checks once per second until every task is paused, the pause is
	  // cancelled, the scheduler stops or 300,000 ms have passed.
	  script.crawl.enPause = true;
	  long tempsInitial = System.currentTimeMillis();
	  while (script.crawl.enPause && script.crawl.isToutesTachesEnPause() == false && script.crawl.megaImporter.script.stopThread == false && System.currentTimeMillis()-tempsInitial < 5*60_000)
	  {
		  try {
			  Thread.sleep(1000);
		  } catch (InterruptedException e2) {
			  e2.printStackTrace();
			  logSecondaire(e2);
		  }
	  }
	  try
	  {
		  Thread.sleep(500); // Petite attente en plus pour être sûr que la dernière requête Http soit vraiment terminée
	  } catch (InterruptedException e) 
	  {
		  e.printStackTrace();
		  logSecondaire(e);
	  }
  }
  
  /**
   * Serialises this whole instance to Grimport Save.II on the desktop after a confirmation. It
   * waits, with no time limit, for the crawler to report pauseEnCours, suspends the scheduler,
   * writes the file and clears the pause flags. The suspend is not undone here; charger calls
   * resume.
   */
  void sauvegarder()
  {
    int dialogResult = JOptionPane.showConfirmDialog (null, "This feature is not very risky. When you do not need REMOVE Grimport Save.II ON YOUR DESKTOP. Are you sure to do that?!?","Warning",JOptionPane.YES_NO_OPTION);
    if(dialogResult == JOptionPane.YES_OPTION)
    {
      script.crawl.enPause = true;
      while (script.crawl.pauseEnCours == false)
      {
        try{Thread.sleep(1000);}catch (InterruptedException e) {e.printStackTrace();logSecondaire(e);}
      }
      script.suspend();
      Fc.ecrireO(Fc.bureau(this)+"Grimport Save.II",this,null);
      script.crawl.pauseEnCours = false;
      script.crawl.enPause = false;
      console("Grimport saved   /   Grimport sauvegardé");
    }
  }
  
  /**
   * Reads the instance saved by sauvegarder and starts a new scheduler on it, returning false when
   * the file cannot be read. The current instance's scheduler is resumed, its window shown again
   * with the key shortcuts restored, and its starting crawler and script id taken from its own
   * state.
   */
  boolean charger()
  {
    String chemin = Fc.bureau(this)+"Grimport Save.II";
    MegaImporter megaImporterTmp = null;
    try {megaImporterTmp = (MegaImporter)Fc.lireO(chemin);if (megaImporterTmp==null) return false; } catch(Exception e) {return false;}
    script.resume();
    if (afficherConsole)
    {
      frame.setVisible(true);
      frame.setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/"+Identite.get().logo)));
      afficherConsole(true,false);
    }
    script.crawl.pauseEnCours = false;
    script.crawl.enPause = false;
    script.crawl_depart = script.crawl;
    script.concurrent_depart = pileCommandesCourante.id_concurrents;
    megaImporterTmp.console("Grimport loaded    /    Grimport chargé   :   "+chemin+"\n\n");
    megaImporterTmp.script = new OrdonanceurScript(megaImporterTmp);
    megaImporterTmp.script.start();
    return true;
  }
  
  /**
   * Gère une gestion automatique intelligente des erreurs
   * 
   * @param e - Exception
   * @param binding - à NULL si pas de groovy joignable (par exemple pour le cas d'une erreur JAVA avec d'exception globale à tout le programme)
   */
  public void diagnosticErreur(Throwable e, Binding binding)
  {
	  // Picks one hint from the exception message; the checks exclude each other and the first
	  // match wins, so a message without text gets no hint.
	  if (e == null) return;
	  String message = e.getMessage();
	  if (message == null) return;
	  if (message.contains("Server returned HTTP response code: 403"))
	  {
		  // A 403 on a module communication URL gets the longer hint.
		  if (message.contains("?megaimporter_communication=1"))
		  {
			  console("µE DIAGNOSIS: Blocked by the server for no reason displayed. This behavior is common with the WordFence module of WordPress, it is necessary to add an exception from the report of the block. Frequent error with CloudFlare security also. Otherwise look at your Apache logs. Otherwise try to put \"SecFilterEngine Off\" in the root .htaccessor or change the User-Agent.");
		  } else
		  {
			  console("µE DIAGNOSIS: Blocked by the server for no reason displayed. Frequent error with CloudFlare security. Otherwise look at your Apache logs. Otherwise try to put \"SecFilterEngine Off\" in the root .htaccess or change the User-Agent.");
		  }
	  }
	  else if (message.contains("Server returned HTTP response code: 401"))
	  {
		  console("µE DIAGNOSIS: You must identify yourself");
	  }  
	  else if (message.contains("Server returned HTTP response code: 500"))
	  {
		  // A 500 on one of the module endpoints points to a firewall; any other 500 points to
		  // server limits.
		  if (message.contains("/modules/megaimporter/") || message.contains("/module/megaimporter/") || message.contains("/intelligentimporter/communication/") || message.contains("?megaimporter_communication=1&"))
		  {
			  console("µE DIAGNOSIS: Your website blocks this query. It seems that your server uses an IP blocking system or a smart firewall that identifies our requests as being generated by a malicious tool. Allow this IP or create an exclusion in your firewall based on the pattern of this URL.");
		  } else
		  {
			  console("µE DIAGNOSIS: Increase the size of the php.ini directives post_max_size (10M) and max_input_vars (1000). Maybe an error is hidden by the 500 error, look your php error log, activate the debug mode or set in php.ini display_errors to On and retry. You may need to identify yourself with the Digest method.");
		  }
	  }
	  else if (message.contains("Server returned HTTP response code: 503"))
	  {
		  console("µE DIAGNOSIS: Blocking maintenance mode. Add your IP in the whitelist.");
	  }
	  else if (message.contains("Read timed out"))
	  {
		  console("µE DIAGNOSIS: Increase max_execution_time in php.ini or be more efficient in your queries.");
	  } 
	  else if (message.contains("FileNotFoundException"))
	  {
		  console("µE DIAGNOSIS: Page or file not found (error 404). Most of the time this error is normal.");
	  } 
	  else if (message.contains("UnknownHostException"))
	  {
		  console("µE DIAGNOSIS: The indicated domain name does not exist. However, it is often more likely that you have an Internet connection outage or that a local firewall has blocked the connection.");
	  } 
	  
	  else if (message.contains("OutOfMemoryError") || message.contains("Java heap space") )
	  {
		  // For memory errors the crawler's global binding is used when none was passed. The sizes
		  // of visited links, queued links and pending commands are printed, then each binding
		  // variable.
		  if (binding==null && this.script!=null && this.script.crawl!=null && this.script.crawl.bindingCourantCrawleurGlobal!=null && this.script.crawl.bindingCourantCrawleurGlobal instanceof Binding) binding = this.script.crawl.bindingCourantCrawleurGlobal;
		  console("µE DIAGNOSIS: Overflow of authorized memory of Java.");
    	  if (this.script!=null && this.script.crawl!=null && this.script.crawl.visitedUrls!=null) console("Links visited: "+this.script.crawl.visitedUrls.size()+" - "+Fc.octets(this.script.crawl.visitedUrls));
    	  if (this.script!=null && this.script.crawl!=null && this.script.crawl.urlQueue!=null) console("Links to visit: "+this.script.crawl.urlQueue.size()+" - "+Fc.octets(this.script.crawl.urlQueue));
          if (this.pileCommandesCourante!=null && this.pileCommandesCourante.pile!=null) console("Commands to execute: "+this.pileCommandesCourante.pile.size()+" - "+Fc.octets(this.pileCommandesCourante.pile));
    	  console("Java memory: "+Fc.getMemory());
    	  
    	  if (binding!=null)
    	  {
    		  @SuppressWarnings("rawtypes")
			  Map variables = binding.getVariables();
    		  if (variables!=null)
    		  {
    			  Iterator<Map.Entry> it = variables.entrySet().iterator();
        		  while(it.hasNext())
        		  {
        			  Map.Entry<Object,Object> variable = it.next();
        			  // Values whose class name contains SimpleCrawler are skipped; null values
        			  // are still listed.
        			  if (variable.getValue()==null || (variable.getValue().getClass()!=null && variable.getValue().getClass().toString().contains("SimpleCrawler")==false))
        			  {
        				  console("Grimpot variable '"+variable.getKey().toString()+"' : "+Fc.octets(variable.getValue()));
        			  }
        		  }
    		  }
    	  } else if (this.script!=null && this.script.crawl!=null && this.script.crawl.bindingCourantCrawleurGlobal!=null)
    	  {
    		  @SuppressWarnings("rawtypes")
			  Map variables = this.script.crawl.bindingCourantCrawleurGlobal.getVariables();
    		  if (variables!=null)
    		  {
    			  Iterator<Map.Entry> it = variables.entrySet().iterator();
        		  while(it.hasNext())
        		  {
        			  Map.Entry<Object,Object> variable = it.next();
        			  if (variable.getValue()==null || (variable.getValue().getClass()!=null && variable.getValue().getClass().toString().contains("SimpleCrawler")==false))
        			  {
        				  console("Grimpot variable '"+variable.getKey().toString()+"' : "+Fc.octets(variable.getValue()));
        			  }
        		  }
    		  }
    	  }
	  }

  }
  
  /**
   * Static, so the update check starts at most once per JVM.
   */
  static boolean majRunEnlanchee=false;
  static String urlRunJar = "https://www.updates.example/grimport-crawler/run.jar";
  static String urlChecksum = "https://www.updates.example/grimport-crawler/checksum.php";
  /**
   * Starts a thread that waits 2 min, fetches the licence key, then downloads a new run.jar. The
   * download happens only when the remote file is larger than MiseAJour.tailleMiniMo megabytes,
   * counted as 1,000,000 bytes each, and its size differs from the local run.jar.
   */
  public static void majRunJar(final MegaImporter megaImporter)
  {
	  if (majRunEnlanchee == false) 
	  {
		  majRunEnlanchee = true;
		  new Thread()
		  {
			  public void run()
			  {
				  super.run();
				  try {
					Thread.sleep(1000*60*2); // Si le thread est créé tout de suite, cela risque de consommer des ressources alors qu'un utilisateur vient de lancer Grimport et attend qu'il se lance
				} catch (InterruptedException e) {
					e.printStackTrace();
					megaImporter.logSecondaire(e);
				}
				  Fc.getClefLicence(megaImporter);
				  
				  int tailleDistant = Fc.tailleFichierDistant(urlRunJar);
				  if (tailleDistant > MiseAJour.tailleMiniMo*1000000 && tailleDistant != Fc.tailleFichierLocal(Fc.dossierApplication()+"run.jar"))
		    		telechargerRunJar(null,"auto");
			  }
		  }.start();
		  
	  }
  }
  
  /**
   * Downloads run.jar to run-new-tmp<idTemp>.jar in the application folder and moves the optional
   * progress bar as it goes. The file is renamed to run-new.jar only when its MD5 equals the one
   * served by the checksum endpoint; on a mismatch the temporary file stays and run-new.jar is not
   * touched.
   */
  public static void telechargerRunJar(JProgressBar progressBar, String idTemp)
  {
	  if (Fc.dossierApplication().contains("\\pro\\Logiciels\\MegaImporter\\")) return; // Pour éviter d'écraser accidentellement le fichier run.jar d'essais
	  // Also skipped whenever automatic updates are disabled in the developer configuration.
	  if (Developpeur.developpeur != null && Developpeur.conf != null && Developpeur.conf.desactiverMajAuto) return;
	  
	  if (progressBar!=null) progressBar.setValue(progressBar.getMinimum());
	  try {
		URL url = new URL(Fc.urlService(urlRunJar));
		HttpURLConnection con;
		
		con = (HttpURLConnection)url.openConnection();
		con.setRequestMethod("GET");

		// getContentLength is -1 when the server sends no length.
		if (progressBar != null) progressBar.setMaximum(con.getContentLength());

		
		// opens input stream from the HTTP connection
		try (BufferedInputStream in = new BufferedInputStream(con.getInputStream()))
		{
		    // opens an output stream to save into file
		    try (FileOutputStream fileOutputStream = new FileOutputStream(Fc.dossierApplication()+"run-new-tmp"+idTemp+".jar"))
		    {
		        byte dataBuffer[] = new byte[1024];
		        int bytesRead;
		        int compteur = 0;
		        while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) 
		        {
		            fileOutputStream.write(dataBuffer, 0, bytesRead);
		            compteur+=bytesRead;
					if (progressBar != null)
					{
						progressBar.setValue(compteur);
						progressBar.revalidate();
						progressBar.repaint();
					}
		        }
		        fileOutputStream.close();
		        in.close();
		        
		        
		        // Contrôle de l'intégrité
		        String md5Serveur = Fc.url(urlChecksum, 0);
		        if (md5Serveur != null) md5Serveur = md5Serveur.trim();
		        String md5Disque = Fc.md5File(Fc.dossierApplication()+"run-new-tmp"+idTemp+".jar",null);
		        if (md5Serveur != null && (md5Serveur.equals(md5Disque)))
				{
		        	 // The previous run-new.jar is removed first so the rename can take its name.
		        	 Fc.supprimer(Fc.dossierApplication()+"run-new.jar");
				     Fc.renommer(Fc.dossierApplication()+"run-new-tmp"+idTemp+".jar", Fc.dossierApplication()+"run-new.jar");
				}
		    }
		} catch (ProtocolException e1) 
		{
			e1.printStackTrace();
		}
		  
	} catch (IOException e) 
	{
		e.printStackTrace();
	}
  }
	
	/**
	 * Closes one instance or everything, depending on the source tag, and MANUEL first clears
	 * sleep-at-end. A null instance or a PANLANCEUR source takes the close-all path and returns
	 * from it; otherwise only this instance's thread is stopped. In both paths the JVM exits once
	 * neither the developer window nor the launcher panel is displayable.
	 */
	public static void fermer(MegaImporter megaImporter, String source) {
		
		if (source.contains("MANUEL") && megaImporter != null) // Donc quand on passe par la croix rouge ou par un serveur distant
		{
			megaImporter.veilleALaFin = false; // Désactiver la mise en veille à la fin de l'analyse
			megaImporter.miseEnVeille.setSelected(false);
		}
		
		if (megaImporter == null || source.contains("PANLANCEUR"))
		{
			// Works on a copy of the shared thread list.
			ArrayList<ThreadMegaImporter> threadsMegaImporterClone = (ArrayList<ThreadMegaImporter>)(Lanceur.threadsMegaImporter.clone());
			// From the developer window with instances running, the user must confirm, and Cancel
			// returns before anything is stopped.
			if (source.contains("DEVELOPPEUR") && Developpeur.developpeur != null && Developpeur.developpeur.isDisplayable() && threadsMegaImporterClone.size() > 0) 	
			{
				String[] choix = { Tr.t("Oui"), Tr.t("Annuler")};
				int reponse = JOptionPane.showOptionDialog(null, threadsMegaImporterClone.size()+" "+Tr.t("instance(s) Grimport sont en cours. Cette action les fermera toutes. Êtes-vous sûr de vouloir tout fermer ?"), Tr.t("Êtes-vous sûr de vouloir tout fermer ?"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
				if (reponse==1) return;
			}
			
			// A close from the launcher panel leaves running instances alone.
			if (source.contains("PANLANCEUR") == false) for (int i=0; i<threadsMegaImporterClone.size(); i++)
			{
				ThreadMegaImporter tm = threadsMegaImporterClone.get(i);
				if (tm != null) tm.stopper(source);
			}
			if (source.contains("DEVELOPPEUR") && Developpeur.developpeur != null && Developpeur.developpeur.isDisplayable())
			{
				// An unsaved script prompts: Yes saves and returns without closing, Cancel
				// returns, No goes on. The instances have already been stopped at this point.
				if (Developpeur.developpeur.scriptCourant != null && Developpeur.developpeur.isEnregistre() == false)
				{
	            	  String[] choix = new String[] { Tr.t("Oui"), Tr.t("Non"), Tr.t("Annuler") };
	            	  int reponse = JOptionPane.showOptionDialog(null, Tr.t("Voulez vous enregistrer le script ?"), Tr.t("Script non enregistré !"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
					if (reponse==0) 
					{
						Developpeur.developpeur.enregistrerScript(null, true);
						return;
					}
					else if (reponse==2) return;
				}
				DeveloppeurOuvert.arreter();
				Developpeur.developpeur.dispose();
				Developpeur.developpeur = null;
			}
			if (source.contains("PANLANCEUR") && PanLanceurs.PanLanceurs != null && PanLanceurs.PanLanceurs.isDisplayable())
			{
				PanLanceurs.PanLanceurs.dispose();
				PanLanceurs.PanLanceurs = null;
			}
			if ((Developpeur.developpeur == null || Developpeur.developpeur.isDisplayable() == false) && (PanLanceurs.PanLanceurs == null || PanLanceurs.PanLanceurs.isDisplayable() == false))
			{
				if (Developpeur.cronTab != null) Developpeur.cronTab.stop = true;
				ThreadChat.stop = true;
				// Waits in 500 ms steps, at most 8 s, while a configuration save is in progress,
				// so exiting does not cut it short.
				long debutDelai = System.currentTimeMillis();
				do
				{
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (Configuration.enregistrementConfEnCours && System.currentTimeMillis()-debutDelai < 8_000);
				if (GestionnaireCloud.gestionnaireCloud != null)
				{
					GestionnaireCloud.log("Fermeture de Grimport demandé 111");
				}
				System.exit(0);
			}
			return;
		}
		
		if (megaImporter.threadMI != null) megaImporter.threadMI.stopper(source);
		
		if ((Developpeur.developpeur == null || Developpeur.developpeur.isDisplayable() == false) && (PanLanceurs.PanLanceurs == null || PanLanceurs.PanLanceurs.isDisplayable() == false))
		{
			if (GestionnaireCloud.gestionnaireCloud != null)
			{
				GestionnaireCloud.log("Fermeture de Grimport demandée 444");
			}
			System.exit(0);
		}
		// When the JVM stays up, step mode is switched back off if the developer asked for it to
		// be disabled again.
		if (Developpeur.developpeur != null && Developpeur.developpeur.redesactiverModePasAPas) Developpeur.setModePasaPas(false);
	}

	/**
	 * Number of analysis folders kept unarchived; with the next field, raised on a cloud Linux
	 * server.
	 */
	static int historiquesAnalysesAConserver = 300;
	static int archivesAnalysesAConserver =100;
	/**
	 * Disk use percentage at or below which cloud archiving is skipped.
	 */
	static double achiverEnCloudSiMemoireAPlusDe = 40; // 40%
	/**
	 * Keeps the analysis logs folder bounded. In the background, after 2 min, the newest folders
	 * are kept and older ones are packed into one new .7z archive and deleted; then archives
	 * beyond the kept count are deleted.
	 */
	void archiverVieuxHistoriquesAnalyses() 
	{
		if (GestionnaireCloud.gestionnaireCloud!=null && Fc.isLinux()) // Si réglage sur un serveur distant Grimport
		{
			historiquesAnalysesAConserver = 5000;
			archivesAnalysesAConserver =400;
			
			// Reads the use percentage of one fixed device line in df output; when found and at
			// most achiverEnCloudSiMemoireAPlusDe, nothing is archived. A missing df output or
			// line lets archiving go ahead.
			String df = Fc.ligneCommandeRetour("df", this, (long)30);
			if (df != null)
			{
				String txtNb = Fc.trouverTxtReturnNull("/dev/sda3\\s+[0-9]+\\s+[0-9]+\\s+[0-9]+\\s+([0-9]+)%", df, 1);
				if (txtNb != null)
				{
					double tauxOccupation = Double.parseDouble(txtNb);
					if (tauxOccupation <= achiverEnCloudSiMemoireAPlusDe) return;
				}
			}
		}
		new Thread()
		{
			public void run()
			{
				super.run();
				try {
					Thread.sleep(1000*60*2); // Si le thread est créé tout de suite, cela risque de consommer des ressources alors qu'un utilisateur vient de lancer Grimport et attend qu'il se lance
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				ArrayList<String> dateModifToFichier = new ArrayList<String>();
				ArrayList<String> dateModifToArchive = new ArrayList<String>();
				
				String cheminTravail = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
			    
			    String chemin = Fc.ajouterSeparateur(cheminTravail + "analysis logs");
				String[] dossiersAnalyses = Fc.listeFichiersDuRepertoire(chemin);
				
				for (int i=0;i<dossiersAnalyses.length;i++)
				{
					String dossiersAnalyse = dossiersAnalyses[i];
					if (dossiersAnalyse.contains(".7z") == false)
					{
				    	dateModifToFichier.add(dossiersAnalyse);
					} else
					{
						dateModifToArchive.add(dossiersAnalyse);
					}
				}
				// Nothing happens until the folder holds at least twice the kept count of entries,
				// folders and archives together: 600 with the default 300.
				if (dossiersAnalyses.length < historiquesAnalysesAConserver*2) return;
				
				// Names are sorted then reversed, so the highest names come first and are the ones
				// kept.
				Collections.sort(dateModifToFichier);
				Collections.reverse(dateModifToFichier);
				
				Collections.sort(dateModifToArchive);
				Collections.reverse(dateModifToArchive);
				
				int iPasser=0;
				int bufferSize = 1024;
				// The archive is named after the current time to the minute, and
				// try-with-resources closes it even when a file fails.
				try (SevenZOutputFile out = new SevenZOutputFile(new File(Fc.ajouterSeparateur(chemin)+"archive-"+Fc.aujourdhui(null,"yyyy-MM-dd HH-mm")+".7z"))){
					byte[] buffer = new byte[bufferSize];
					Iterator<String> it = dateModifToFichier.iterator();
					while(it.hasNext())
			        {
						String dossierAnalyse = it.next();
						// The first historiquesAnalysesAConserver folders are skipped: with 640
						// folders and the default 300, the last 340 are archived.
						if (iPasser < historiquesAnalysesAConserver) {iPasser++; continue;}
				    	String cheminAnalyse =  Fc.ajouterSeparateur(chemin+dossierAnalyse);
				    	String[] fichiersDuDossier = Fc.listeFichiersDuRepertoire(cheminAnalyse);
				    	for (int i=0;i<fichiersDuDossier.length;i++)
			    		{
			    			String nomFichier = fichiersDuDossier[i];
			    			File file = new File(cheminAnalyse+nomFichier);
			    			String nomChemin = Fc.ajouterSeparateur(dossierAnalyse)+nomFichier;
			    			try (FileInputStream fileInputStream = new FileInputStream(file))
						    {
					           SevenZArchiveEntry archiveEntry = out.createArchiveEntry(file, nomChemin);
					           out.putArchiveEntry(archiveEntry);
					           int length;
					           while ((length = fileInputStream.read(buffer)) != -1) 
					           {
					                out.write(buffer, 0, length);
					           }
					           fileInputStream.close();
					           out.closeArchiveEntry();
					           file.delete();
						    }
			    		}
				    	
				    	File dossier = new File(cheminAnalyse);
				    	
				    	// File.delete only removes an empty folder, so a folder that still holds a
				    	// file stays in place.
				    	dossier.delete(); // supression du dossier vide
				    	
			        }
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				iPasser=0;
				// Archives are counted from the list taken before this run, so the new archive is
				// not among them; each archive beyond the first archivesAnalysesAConserver is
				// deleted.
				Iterator<String> it = dateModifToArchive.iterator();
				while(it.hasNext())
		        {
					String dossierArchive = it.next();
					if (iPasser < archivesAnalysesAConserver) {iPasser++; continue;}
					String cheminArchive =  Fc.ajouterSeparateur(chemin+dossierArchive);
			    	File archive = new File(cheminArchive);
			    	archive.delete(); 
		        }
			}
		}.start();
		
		
	}
}
