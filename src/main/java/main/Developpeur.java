package main;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;
import groovy.jmx.builder.JmxBuilder;
import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.lang.GroovyShell;
import groovy.lang.Script;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import jregex.Matcher;
import jregex.Pattern;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.groovy.control.MultipleCompilationErrorsException;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Developer window: holds the current script and site, the test launcher, the breakpoint
 * and permission flags, and the GUI controls.
 */
@SuppressWarnings("serial")
public class Developpeur extends JFrame {

	boolean fiddler4Proxy = false;

	/**
	 * Static reference to a single window; null until one is assigned.
	 */
	static Developpeur developpeur = null;
	static CronTab cronTab = null;

	boolean noDisplay = false;

	/**
	 * Counts close requests; starts at zero on each new window.
	 */
	int nbDemandesFermeture = 0;

	/**
	 * Static list shared by every window, so changes are seen by all instances.
	 */
	static ArrayList<EmployeIdiaTech> utilisateursAdmin = new ArrayList<EmployeIdiaTech>();

	/**
	 * Static, so every window synchronizes dialog boxes on the same monitor object.
	 */
	static Object verrouBoitesDialogue = new Object();

	/**
	 * contient la configuration de l'application, notamment la liste des sites
	 */
	static Configuration conf;
	JComboBox typeScript;
	JFrame interne1 = null;
	JTextField lienConnexion;
	JTextField lienBackoffice;

	JTextField idEmployee;
	JTextField nomInternal1;

	JTextField rechercheSite;

	/**
	 * Both start null, so code reading them must handle the case where no script or site is
	 * selected.
	 */
	Concurrent scriptCourant = null;
	/**
	 * contient le site courant
	 */
	Site siteCourant = null;

	Concurrent scriptTmp = new Concurrent(""); // Copie locale du script courant (test ou debug)

	// Pour accéder au méga-importer et réaliser des actions par programmation
	/**
	 * pointeur sur l'app d'import du dialogue HTTP 
	 */
	MegaImporter megaImporter = null;

	String referenceProduitTest = null; // produit pour générer le lien d'édition
	/**
	 * Boxed Integer so that null can stand for "no test product set", which a primitive int cannot
	 * express.
	 */
	Integer idProduitTest = null;
	String logoLangue = "fr";

	Lanceur lanceurTest = null; // les options

	boolean modeScriptCrawling = true; // script simple ou script avec mode de crawling

	static boolean LancementDeveloppeur = true;

	JPanel panel_script;

	/**
	 * Static breakpoint flags are shared by all instances; by default only character breakpoints
	 * start ignored.
	 */
	static boolean ignoreBreakpointsCaractere = true;

	static boolean ignoreBreakpointsPasAPas = false;

	static boolean permissionF9 = false;

	static boolean ignoreBreakpointsLigne = false;

	Site siteSelectionneGRC; // site choisi lors de l'enregistrement de scripts à partir d'un fichier .grc

	String codeSourceManuelTest = null; // mode saisi du code source

	JLabel lblSuiviCookie;

	// HTML help text describing the wizard comment tags
	String texteDocCommentaires = "//WIZ_VARIABLE for text fields, numbers, null values (tags: #name:Field name #css #regex #number #text #id:your_id) <br>//WIZ_BOOLEAN for booleans (tags: #name:Field name) <br>//WIZ_TEXT for multiline texts (tags: #name:Field name) <br>//WIZ_LIST for lists (tags: #name:Field name)<br>//WIZ_MAP for associative maps (tags: #name:Field name)<br><br>//WIZ_TITLE to insert a title (tags: #name:Title name) <br>//WIZ_COMMENT to insert a comment (tags: #name:Text of the comment) <br>//WIZ_LINK to insert a hyperlink (tags: #name:Name of the link #link:http://url.of.the.site) <br>//WIZ_SEPARATOR to insert a separator<br><br>This structure allows you to edit a code: <br>//WIZ_CODE #name:FieldName &lt; <br>if(true) <br>{<br>&nbsp;&nbsp;&nbsp;do_something() <br>} <br>//&gt; WIZ_CODE<br><br>You can associate actions to elements with the tag #code. There is 2 output variables, output to set the element value (this variable is mandatory) and onClick to make an action when the element is clicked.<br>//WIZ_VARIABLE #code:output=\"My new value \"+functionNow(\"get_link_product\",[15]); onClick={-> element.hide() }<br><br>//WIZ_EXECUTE allows you to execute a code. Example:<br>//WIZ_EXECUTE functionNow(\"update_product_date\",[])</html>";

	private JToggleButton montrerCommandesExecutees;
	private JCheckBoxMenuItem montrerUrlAttente;
	private JCheckBoxMenuItem montrerUrlCrawle;

	public CloudCrawling crawlingCourant = null;

	ContinuerSynchroConsole reactivateurActionSynchroConsole = null;

	public JButton btnCloudSupprLiens;

	GridBagConstraints gbc_debbugage_liste_variables;

	/**
	 * Starts at -1, a value no real pixel size takes.
	 */
	int prefSizeBoutonDroit = -1;

	/**
	 * Time of the last repaint; 0 means no repaint has been recorded yet.
	 */
	long dernierRepaint = 0;

	/**
	 * Separate lock objects, so holding one never blocks code that synchronizes only on the other.
	 */
	Object lockerFirefox = new Object();
	Object lockerProxyChange = new Object();

	static String cheminTravail; // sert à stocker tous les objets sur le disque
	public Editeur editeur;

	// État du débogueur pas à pas
	Object [] dernierPointArret=null;
	String modeDebugger="VARIABLES";
	Map<String, VariableLocale> variablesDebuggageLocales=null;
	Binding bindingDebuggage=null;
	Object verrouModePasAPas=new Object();
	/**
	 * contient le code de la page actuellement debuggée
	 */
	String codeSourceDebuggage=null;
	/**
	 * contient l'url de la page actuellement debuggée
	 */
	String urlDebuggage=null;
	
	private JTextField url;
	private JTextField nom;
	public JButton btnEnregistrer;
	JTabbedPane tabbedPane_1;
	private JScrollPane scrollPane_options;
	private JPanel panel_options;
	private JLabel lblRegexUrl;
	private JLabel lblHttpuseragent;
	JTextField regexUrlBloquer;
	private JLabel lblOrdreDansLanalyse;
	private JLabel lblProfondeur;
	private JLabel lblDlaiEntreLes;
	private JLabel lblNombreMaximumDurl;
	private JButton btnEnregistrer_1;
	private JComboBox httpAgent;
	private JTextField ordre;
	private JTextField profondeur;
	private JTextField delai;
	private JTextField maxUrl;
	private JCheckBox actif;
	public JPanel panel_test;
	JPanel panel_debug;
	private JPanel toolbar;
	private JButton btnNewButton;
	private JButton lancerSelection;
	private JSeparator separator;
	JButton boutonReprendre;
	public JButton button_arret;
	private JButton button_pointDarret;
	private JButton button_lancer_un_script;
	private JSeparator separator_1;
	private JPanel panel_4;
	private JPanel panel_5;
	private JButton btnNewButton_1;
	private JPanel panel_aa;
	private JLabel lblPageDeTest;
	private JTextField pageTest;
	private JButton btnTesterLeScript;
	JComboBox selectOrRegex;
	private JPanel panel_testeur2;
	private JLabel labelSelection;
	JComboBox selectionSelect;
	private JPanel panel_6;
	private JLabel lblSlecteurCss;
	JTextField selecteurCSS;
	private JButton btnTesterLaFonction;
	private JPanel panel_7;
	private JCheckBox chckbxExcuterLesCommandes;
	private JScrollPane scrollPane_3;
	public JTextArea resultatTesteur;
	private JSplitPane splitPane;
	JTextField textMasque;
	private JPanel panel_2;
	private JSeparator separator_2;
	private JPanel panel_8;
	JComboBox comboSites;
	private JPanel panel_scripts;
	private JScrollPane scrollPane;
	public JTextField rechercheEditeur;
	private JPanel panel_9;
	private JLabel lblVariableAfficher;
	private JPanel panel_10;
	private JPanel panel_11;
	public JPanel panel_debugger_special1;
	public JLabel label_debuggerSelecteurCSS;
	public JTextField debuggerSelecteurCSS;
	public JPanel panel_debugger_special2;
	public JLabel label_debuggerSelection;
	public JComboBox debuggerSelection;
	public JTextField debuggerMasque;
	public JButton button_debugger_special;
	private JScrollPane scrollPane_5;
	private JSeparator separator_3;
	public JTextArea debuggerAfficheur;
	private JButton btnFonctions;
	private JPanel panel_12;
	private JLabel lblUrlDebuggue;
	private JButton btnVoirLaSource;
	private JTextField URLdebugguee;
	private JPanel panel_13;
	private JButton numeroBreakpoint;
	JTabbedPane tabbedPane;
	public JButton btnProduitDimportDtct;
	private JButton btnLangue;
	private JButton button_2;
	private JSeparator separator_4;
	private JPanel panel_14;
	private JButton button_test_option;
	private JButton button_options;
	private JPanel panel_15;
	
	Developpeur(boolean fiddler4Proxy,boolean isCloud, boolean noDisplay) {
		File projectDir = new File(".");
		File srcDir = new File(projectDir, "src");
		File binDir = new File(projectDir, "bin");
		setTitle((srcDir != null && binDir != null && srcDir.exists() && binDir.exists() ? "DEV - " : "")+Tr.t("Editeur de scripts Grimport")+" - "+Identite.get().nomLogiciel+" - Northwind Studio");
		
		this.noDisplay = noDisplay;
		this.fiddler4Proxy=fiddler4Proxy;
		LancementDeveloppeur=true;
		Attente.attente=Attente.init();
		
		if(!Fc.isLinux()) {
			addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					if((System.currentTimeMillis()-dernierRepaint)<60000) {
						dernierRepaint=System.currentTimeMillis();
						repaint();
					}
				}

			});
		}

		addWindowStateListener (new WindowStateListener (){
			@Override
			public void windowStateChanged(WindowEvent e) {
				if((e.getNewState () & MAXIMIZED_BOTH) == MAXIMIZED_BOTH) {
					if(Developpeur.conf!=null) {
						Developpeur.conf.isMaximise=true;
						Developpeur.conf.enregitrer();
					}
				}
				else {
					if(Developpeur.conf!=null) {
						Developpeur.conf.isMaximise=false;
						Developpeur.conf.enregitrer();
					}
				}
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				if(Developpeur.this==null || Developpeur.this.btnNewButton_1==null) {
					return;
				}
				int larg=Developpeur.this.getWidth();
				
				if(prefSizeBoutonDroit<1 && Developpeur.this.btnNewButton_1.getPreferredSize().height>15) {
					prefSizeBoutonDroit=Developpeur.this.btnNewButton_1.getPreferredSize().height;
				}
				if(larg<(Configuration.getMode().equals("DEVELOPPEUR")?1195:930)) {
					Developpeur.this.btnNewButton_1.setPreferredSize(new Dimension(Developpeur.this.btnNewButton_1.getPreferredSize().width, (int) (prefSizeBoutonDroit*1.5)));
				}
				else {
					Developpeur.this.btnNewButton_1.setPreferredSize(new Dimension(Developpeur.this.btnNewButton_1.getPreferredSize().width, prefSizeBoutonDroit));
				}
				if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
					Developpeur.this.panel_5.revalidate();
				}
			}
		});
		
		developpeur=this;


		if(editeur == null) {
 			editeur=new Editeur(developpeur, isCloud);
		}
		
		megaImporter=new MegaImporter();
		megaImporter.fiddler4Proxy=fiddler4Proxy;
		if(megaImporter.fiddler4Proxy||fiddler4Proxy) {
			try {
				new ProcessBuilder(System.getenv("LOCALAPPDATA")+"\\Programs\\Fiddler\\Fiddler.exe").start();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		Fc.lookAndFeel();
		if(megaImporter.fiddler4Proxy||fiddler4Proxy) { // https
			TrustManager[] trustAllCerts = new TrustManager[] {
					// Bypass Certificates errors
					new X509TrustManager() {
				public java.security.cert.X509Certificate[] getAcceptedIssuers() {
					return null;
				}
				public void checkClientTrusted(X509Certificate[] certs, String authType) {
				}
				public void checkServerTrusted(X509Certificate[] certs, String authType) {
				}
			}
			};

			try {
				SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(null, trustAllCerts, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			} catch (Exception ex) {
			}



			// Create all-trusting host name verifier
			HostnameVerifier allHostsValid = new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession sslSession) {
					return true;
				}
			};
			HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
		}
		init();
		if ((isAdmin() && 
				(!Fc.dossierApplication().contains("\\PRO\\Logiciels\\MegaImporter\\")&&
				!Fc.dossierApplication().contains("\\PRO\\MegaImporter\\"))
				) ||(GestionnaireCloud.gestionnaireCloud!=null||isCloud)){
			// Efface les consoles
			Fc.supprimer(Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler")+"console_sav.txt");
			Fc.supprimer(Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler")+"console_erreurs_sav.txt");
			Fc.copier(Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler")+"console.txt",Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler")+"console_sav.txt");
			Fc.copier(Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler")+"console_erreurs.txt",Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler")+"console_erreurs_sav.txt");
			Fc.supprimer(Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler")+"console.txt");
			Fc.supprimer(Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler")+"console_erreurs.txt");
			
			PrintStream out;
			try {
				out = new PrintStream(new FileOutputStream(Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler")+"console.txt"));
				System.setOut( out );
				PrintStream err = new PrintStream(new FileOutputStream(Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler")+"console_erreurs.txt"));
				System.setErr( err );
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		
		if(cronTab==null) {
			cronTab=new CronTab();
		}
		if(conf!=null && conf.mesCrons!=null) {
			synchronized(conf) {
				cronTab.mesCrons=conf.mesCrons;
			}
		}
		
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				MegaImporter.fermer(null,"DEVELOPPEUR_MANUEL");
				nbDemandesFermeture++;
				if(nbDemandesFermeture>=4) {
					if(GestionnaireCloud.gestionnaireCloud!=null) {
						GestionnaireCloud.log("Fermeture de Grimport forcée 555");
					}
					System.exit(0);
				}
				new Thread() {
					public void run() {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
							megaImporter.logSecondaire(e2);
						}
						nbDemandesFermeture=0;
					}
				}.start();
			}
		});
		setSize(1200,600);
		
		getContentPane().setLayout(new BorderLayout(0, 0));

		ToolTipManager.sharedInstance().setDismissDelay(15000);
		ToolTipManager.sharedInstance().setInitialDelay(200);
		
		
		// Panneau supérieur
		toolbar = new JPanel();

		JScrollPane scroolToolbar=new JScrollPane(toolbar);
		scroolToolbar.setViewportBorder(null);
		scroolToolbar.setBorder(BorderFactory.createEmptyBorder());
		scroolToolbar.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		
		getContentPane().add(scroolToolbar, BorderLayout.NORTH);
		toolbar.setLayout(new BorderLayout(0, 0));
		
		panel_4 = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel_4.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		toolbar.add(panel_4, BorderLayout.WEST);
		
		btnNewButton = new JButton("");
		panel_4.add(btnNewButton);
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(siteCourant==null) {
					Fc.mess(Tr.t("Aucun site séléctionné. Séléctionnez n'importe quel script du site."), megaImporter);
				}
				else {
					Lanceur lanceur=Lanceur.get(siteCourant);
					if(lanceur==null) {
						lanceur=new Lanceur();
						lanceur.name=siteCourant.nom+" ("+Tr.t("Tous")+")";
						lanceur.script=null;
						lanceur.site=siteCourant;
					}
					lanceur.ajouterLanceur();
					String options=lanceur.options;
					if(lanceurTest!=null) {
						options=lanceurTest.options;
					}
					Developpeur.conf.enregitrer();
					idProduitTest=null;
					Lanceur.lancerMainMegaImporter(new String[] {lanceur.site.getLienConnexion(), "setLanceur=0,"+options},null,siteCourant.nom,null);
					Developpeur.developpeur.revaliderApresDelai();
				}
			}
		});
		btnNewButton.setToolTipText(Tr.t("Lancer tous les scripts actifs du site"));
		btnNewButton.setIcon(new ImageIcon(Developpeur.class.getResource("/img/run_exc.png")));
		
		separator_1 = new JSeparator();
		separator_1.setPreferredSize(new Dimension(1, 18));
		panel_4.add(separator_1);
		separator_1.setOrientation(SwingConstants.VERTICAL);
		
		button_lancer_un_script = new JButton("");
		panel_4.add(button_lancer_un_script);
		button_lancer_un_script.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(scriptCourant==null) {
					Fc.mess(Tr.t("Aucun script séléctionné"), megaImporter);
				}
				else {
					if(siteCourant==null) {
						Fc.mess(Tr.t("Aucun site séléctionné. Séléctionnez n'importe quel script du site."), megaImporter);
					}
					else {
						if(isEnregistre()) {
							runMainPourScriptSeul("VERSION_ENREGISTREE");
						}
						else {
							
							String scriptConcat=
									(scriptCourant.scriptLiens!=null?scriptCourant.scriptLiens:"")+
									(scriptCourant.scriptGroovy!=null?scriptCourant.scriptGroovy:"")+
									(scriptCourant.scriptFinal!=null?scriptCourant.scriptFinal:"");
							if(scriptConcat.contains("//ALWAYS_SAVE_SCRIPT")) {
								modifierScriptEnFonctionDeLassistant(); // insère le code de l'assistant
								enregistrerScript(null, false,false,null);
								runMainPourScriptSeul("VERSION_EDITEUR");
							}
							else if(scriptConcat.contains("//NEVER_SAVE_SCRIPT")) {
								modifierScriptEnFonctionDeLassistant(); // insère le code de l'assistant
								runMainPourScriptSeul("VERSION_EDITEUR");
							}
							else {
								
							
								JFrame demande = new JFrame();
								demande.setTitle(Tr.t("Attention"));
								demande.getContentPane().setLayout(new GridLayout(0, 1, 0, 0));
								
								JLabel lblNewLabel = new JLabel(Tr.t("Le script dans l\'\u00E9diteur n\'est pas enregistr\u00E9"));
								lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
								demande.getContentPane().add(lblNewLabel);
								
								JButton btnNewButton = new JButton(Tr.t("ENREGISTRER le script et l'ex\u00E9cuter"));
								btnNewButton.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										if(tabbedPane_1.getSelectedIndex()==2) {
											modifierScriptEnFonctionDeLassistant(); // insère le code de l'assistant
										}
										enregistrerScript(null, false,false,null);
										runMainPourScriptSeul("VERSION_EDITEUR");
										demande.dispose();
									}
								});
								demande.getContentPane().add(btnNewButton);
								
								JButton btnNewButton_1 = new JButton(Tr.t("Ex\u00E9cuter la version non enregistr\u00E9e du script DANS L'EDITEUR"));
								btnNewButton_1.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										if(tabbedPane_1.getSelectedIndex()==2) {
											modifierScriptEnFonctionDeLassistant(); // insère le code de l'assistant
										}
										runMainPourScriptSeul("VERSION_EDITEUR");
										demande.dispose();
									}
								});
								
								
								demande.getContentPane().add(btnNewButton_1);
								
								JButton btnNewButton_2 = new JButton(Tr.t("Ex\u00E9cuter la VERSION ENREGISTREE du script sans enregistrer celle de l'\u00E9diteur")+" "+(siteCourant.stockageScript.equals("LOCAL")?Tr.t("en local"):Tr.t("sur le site")));
								btnNewButton_2.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										runMainPourScriptSeul("VERSION_ENREGISTREE");
										demande.dispose();
									}
								});
								demande.getContentPane().add(btnNewButton_2);
								
								JButton btnNewButton_3 = new JButton(Tr.t("Annuler"));
								btnNewButton_3.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										demande.dispose();
									}
								});
								demande.getContentPane().add(btnNewButton_3);
								
								btnNewButton.addKeyListener(new KeyListener() {
									
									@Override
									public void keyTyped(KeyEvent e) {
									}
									
									@Override
									public void keyReleased(KeyEvent e) {
										if(e.isConsumed()) {
											return;
										}
										if(e.getKeyCode()==KeyEvent.VK_DOWN) {
											btnNewButton_1.requestFocus();
										}
									}
									
									@Override
									public void keyPressed(KeyEvent e) {
									}
								});
								btnNewButton_1.addKeyListener(new KeyListener() {
									
									@Override
									public void keyTyped(KeyEvent e) {
									}
									
									@Override
									public void keyReleased(KeyEvent e) {
										if(e.isConsumed()) {
											return;
										}
										if(e.getKeyCode()==KeyEvent.VK_UP) {
											btnNewButton.requestFocus();
										}
										if(e.getKeyCode()==KeyEvent.VK_DOWN) {
											btnNewButton_2.requestFocus();
										}
									}
									
									@Override
									public void keyPressed(KeyEvent e) {
									}
								});
								btnNewButton_2.addKeyListener(new KeyListener() {
									
									@Override
									public void keyTyped(KeyEvent e) {
									}
									
									@Override
									public void keyReleased(KeyEvent e) {
										if(e.isConsumed()) {
											return;
										}
										if(e.getKeyCode()==KeyEvent.VK_UP) {
											btnNewButton_1.requestFocus();
										}
										if(e.getKeyCode()==KeyEvent.VK_DOWN) {
											btnNewButton_3.requestFocus();
										}
									}
									
									@Override
									public void keyPressed(KeyEvent e) {
									}
								});
								btnNewButton_3.addKeyListener(new KeyListener() {
									
									@Override
									public void keyTyped(KeyEvent e) {
									}
									
									@Override
									public void keyReleased(KeyEvent e) {
										if(e.isConsumed()) {
											return;
										}
										if(e.getKeyCode()==KeyEvent.VK_UP) {
											btnNewButton_2.requestFocus();
										}
									}
									
									@Override
									public void keyPressed(KeyEvent e) {
									}
								});
								
								demande.setSize(500, 200);
								demande.setLocation(400, 300);
								demande.setVisible(true);
								demande.setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/"+Identite.get().logo)));
								demande.setResizable(true);
							}
						}
					}
				}
			}
		});
		button_lancer_un_script.setToolTipText(Tr.t("Lancer le script/le crawl"));
		button_lancer_un_script.setIcon(new ImageIcon(Developpeur.class.getResource("/img/run_sbook.gif")));
		
		lancerSelection = new JButton("");
		panel_4.add(lancerSelection);
		lancerSelection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(scriptCourant==null) {
					Fc.mess(Tr.t("Aucun script séléctionné"), megaImporter);
				}
				else {
					if(siteCourant==null) {
						Fc.mess(Tr.t("Aucun site séléctionné. Séléctionnez n'importe quel script du site."), megaImporter);
					}
					else {
						Concurrent scriptTmp=editeurToConcurrent();
						if(editeur.textArea.getSelectedText()==null) {
							Fc.mess(Tr.t("Aucun texte séléctionné dans l'éditeur. Vous devez séléctionner un code à exéctuer pour utiliser ce mode."), megaImporter);
						}
						else {
							String selection=Developpeur.postTraitementScriptGroovy(editeur.textArea.getSelectedText());
							if(typeScript.getSelectedIndex()==0) { // initial
								scriptTmp.scriptLiens=selection;
							}
							else if(typeScript.getSelectedIndex()==1) { // forpage
								scriptTmp.scriptGroovy=selection;
							}
							else { // final
								scriptTmp.scriptFinal=selection;
							}
							
							boolean effacerAutresScripts=false;
							int reponse=1;
							if((scriptTmp.scriptFinal!=null&&!scriptTmp.scriptFinal.trim().equals("")) ||
								(scriptTmp.scriptGroovy!=null&&!scriptTmp.scriptGroovy.trim().equals(""))) {
								if(GestionnaireCloud.gestionnaireCloud==null ) {
									String [] choix= {Tr.t("Oui, tenir compte des autres scripts"),Tr.t("Non, ne lancer que ce morceau sans que les autres n'interfèrent")};
									synchronized(verrouBoitesDialogue) {
										reponse = JOptionPane.showOptionDialog(null, Tr.t("Souhaitez-vous lancer le script séléctionné en tenant compte des autres scripts (initial, final, script de page) actuellement présents dans l'éditeur ?"), Tr.t("Lancer le script séléctionné"), JOptionPane.YES_NO_OPTION,
											JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
									}
								}
							}
							if(reponse==1) {
								effacerAutresScripts=true; // non => that's all
							}
							
							if(effacerAutresScripts) {
								if(typeScript.getSelectedIndex()==0) { // initial
									scriptTmp.scriptFinal=null;
									scriptTmp.scriptGroovy=null;
								}
								else if(typeScript.getSelectedIndex()==1) { // forpage
									scriptTmp.scriptFinal=null;
									scriptTmp.scriptLiens=null;
								}
								else { // final
									scriptTmp.scriptGroovy=null;
									scriptTmp.scriptLiens=null;
								}
							}
							
							String options="";
							if(lanceurTest!=null) {
								options=lanceurTest.options;
							}
							idProduitTest=null;
							Lanceur.lancerMainMegaImporter(new String[] {siteCourant.getLienConnexion(), "force_tmp_script,"+options},null,scriptCourant.name,scriptTmp);
							Developpeur.developpeur.revaliderApresDelai();
							
						}
					}
				}
			}
		});
		lancerSelection.setToolTipText(Tr.t("Lancer le texte sélectionné en tant que script"));
		lancerSelection.setIcon(new ImageIcon(Developpeur.class.getResource("/img/run_select.gif")));
		
		button_options = new JButton("");
		button_options.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(lanceurTest==null) {
					lanceurTest=new Lanceur();
					lanceurTest.site=siteCourant;
				}
				new PanOptions(lanceurTest, null, button_options, false);
				Developpeur.developpeur.revaliderApresDelai();
			}
		});
		
		lancerDebuggeurPasAPas = new JButton("");
		lancerDebuggeurPasAPas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(scriptCourant==null) {
					Fc.mess(Tr.t("Aucun script séléctionné"), megaImporter);
				}
				else {
					if(siteCourant==null) {
						Fc.mess(Tr.t("Aucun site séléctionné. Séléctionnez n'importe quel script du site."), megaImporter);
					}
					else {
						lancerDebuggeurPasAPas.setBackground(Color.ORANGE);
						if(conf.tutoDebbugAffiche1fois==false) {
							Fc.mess(Tr.t("Debugguer sur Grimport Script Editor :\r\n" + 
									"\r\n" + 
									"Mettez des points d'arrêts en face des numéros de ligne.\r\n" + 
									"En cours de debuggage :\r\n" + 
									"F9 = Passer à la ligne suivante\r\n" + 
									"Séléctionnez une variable ou un bloc de code, faites Ctrl+Maj+I et vous pourrez inspecter le retour de l'exécution.\r\n" + 
									"\r\n" + 
									"F7 = Continuer l'exécution, jusqu'au prochain point d'arrêt par exemple\r\n" + 
									"Modifiez les options de débuggage dans le sélécteur de comportement plus à droite du bouton du Debuggeur"), megaImporter);
							conf.tutoDebbugAffiche1fois=true;
							conf.enregitrer();
						}
						Fc.curseurAttente();
						Concurrent scriptTmp=editeurToConcurrent();
						// je garde les ids
						scriptTmp.id_concurrents=scriptCourant.id_concurrents;
						scriptTmp.idUnique=scriptCourant.idUnique;
						
						if(variablesDebuggageLocales==null) {
							variablesDebuggageLocales=null;
						}
						else {
							synchronized(variablesDebuggageLocales) {
								variablesDebuggageLocales=null;
							}
						}
						
						Object [] infosDebugInital=prepareModePasAPas(scriptCourant.idUnique,preTraitementScriptGroovy(scriptTmp.scriptLiens),"INITIAL");
						Object [] infosDebugForpage=prepareModePasAPas(scriptCourant.idUnique,preTraitementScriptGroovy(scriptTmp.scriptGroovy),"FORPAGE");
						Object [] infosDebugFinal=prepareModePasAPas(scriptCourant.idUnique,preTraitementScriptGroovy(scriptTmp.scriptFinal),"FINAL");
						if(infosDebugInital==null||infosDebugForpage==null||infosDebugFinal==null) {
							return;
						}
						scriptTmp.scriptLiens=(String) infosDebugInital[0];
						scriptTmp.scriptGroovy=(String) infosDebugForpage[0];
						scriptTmp.scriptFinal=(String) infosDebugFinal[0];
						Fc.curseurNormal();
						String options="";
						if(lanceurTest!=null) {
							options=lanceurTest.options;
						}
						idProduitTest=null;
						Lanceur.lancerMainMegaImporter(new String[] {siteCourant.getLienConnexion(), "force_tmp_script,debugMode,"+options},new HashMap[] {(HashMap<String,String>) infosDebugInital[1],(HashMap<String,String>) infosDebugForpage[1],(HashMap<String,String>) infosDebugFinal[1]},scriptCourant.name,scriptTmp);
						Developpeur.developpeur.revaliderApresDelai();
						lancerDebuggeurPasAPas.setBackground(null);
					}
				}
			}
		});
		lancerDebuggeurPasAPas.setIcon(new ImageIcon(Developpeur.class.getResource("/img/debug_exc.png")));
		lancerDebuggeurPasAPas.setToolTipText(Tr.t("Debugger le script"));
		panel_4.add(lancerDebuggeurPasAPas);
		
		button_options.setToolTipText(Tr.t("Options pour le lancement (s'applique aux boutons à gauche)"));
		button_options.setIcon(new ImageIcon(Developpeur.class.getResource("/img/configuration.png")));
		panel_4.add(button_options);
		
		separator = new JSeparator();
		separator.setPreferredSize(new Dimension(1, 18));
		panel_4.add(separator);
		separator.setBackground(Color.GRAY);
		separator.setOrientation(SwingConstants.VERTICAL);
		
		boutonReprendre = new JButton("");
		panel_4.add(boutonReprendre);
		boutonReprendre.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				libererDebuggeur();
			}
		});
		boutonReprendre.setEnabled(false);
		boutonReprendre.setToolTipText("<html>"+Tr.t("Relancer le script/le crawl")+" (F7)<br>(F9 = "+Tr.t("Relancer en activant le mode debug")+")</html>");
		boutonReprendre.setIcon(new ImageIcon(Developpeur.class.getResource("/img/resume_co.png")));
		
		button_arret = new JButton("");
		button_arret.setEnabled(false);
		panel_4.add(button_arret);
		button_arret.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(bindingDebuggage!=null) {
					boutonReprendre.setIcon(new ImageIcon(Developpeur.class.getResource("/img/resume_co_gris.png")));
					codeSourceDebuggage=null;
					urlDebuggage=null;
					synchronized(verrouModePasAPas) {
						verrouModePasAPas.notifyAll();
					}
					synchronized(bindingDebuggage) {
						bindingDebuggage=null;
					}
				}
				ArrayList<ThreadMegaImporter> threadsMegaImporterClone=(ArrayList<ThreadMegaImporter>) Lanceur.threadsMegaImporter.clone();
				for(int i=0;i<threadsMegaImporterClone.size();i++) {
					ThreadMegaImporter tm=threadsMegaImporterClone.get(i);
					if(tm!=null) {
						tm.stopper("DEVELOPPEUR_MANUEL");
						threadsMegaImporterClone.remove(i);
						break;
					}
				}
				if(threadsMegaImporterClone.isEmpty()) {
					button_arret.setEnabled(false);
				}
				editeur.supprimerSurbrillance();
				editeur.ligneActuelleDebuggeurInitial=null;
				editeur.ligneActuelleDebuggeurFinal=null;
				editeur.ligneActuelleDebuggeurForpage=null;
				editeur.raffraichirIconesBarrePointsArret();
			}
		});
		button_arret.setToolTipText(Tr.t("Arrêter le crawl/le script"));
		button_arret.setIcon(new ImageIcon(Developpeur.class.getResource("/img/term_sbook.gif")));
		
		button_2 = new JButton("");
		button_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				new PanLanceurs();
				Developpeur.developpeur.revaliderApresDelai();
			}
		});
		button_2.setToolTipText(Tr.t("Ouvrir le Lanceur de scripts"));
		button_2.setIcon(new ImageIcon(Developpeur.class.getResource("/img/icons8-objet-avec-script-24.png")));
		panel_4.add(button_2);
		
		separator_4 = new JSeparator();
		separator_4.setOrientation(SwingConstants.VERTICAL);
		separator_4.setPreferredSize(new Dimension(1, 18));
		panel_4.add(separator_4);
		
		button_pointDarret = new JButton("¤");
		button_pointDarret.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(editeur.textArea.isEnabled()==false) {
					return;
				}
				try {
					int pointInsertion=editeur.textArea.getCaretPosition();
					if(editeur.textArea.getSelectedText()!=null&&!editeur.textArea.getSelectedText().trim().equals("")) { // inspection
						pointInsertion=editeur.textArea.getSelectionStart();
					}
					editeur.textArea.getDocument().insertString(pointInsertion, "¤", null);
					if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
						editeur.textArea.requestFocus();
					}
					if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
						synchronized (developpeur.getTreeLock()) {
							developpeur.revalidate();
						}
					}
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}
			}
		});
		button_pointDarret.setToolTipText("<html>"+Tr.t("Insérer un point d'arrêt")+"<br>"+Tr.t("Lors d'un point d'arrêt, Ctrl+Maj+I pour inspecter une expression")+"<br><br>"+Tr.t("Certaines fonctions bénéficient de suppléments au debuggage. Pour les utiliser mettez le point d'arrêt juste devant")+" :<br>"+
		"<ul><li>¤select</li><li>¤selectAll</li><li>¤regex</li><li>¤regexAll</li><li>¤cleanSelect</li><li>¤cleanSelectAll</li><li>¤cleanRegex</li><li>¤cleanRegexAll</li><li>¤( variable1, myArray[0], select(\"h1\") ) : "+Tr.t("point d'arrêt explicite qui évalue 3 expressions accessibles dans var1, var2 et var3")+"</li></ul></html>");
		panel_4.add(button_pointDarret);
		
		config_points_arret = new JMenuBar();
		panel_4.add(config_points_arret);
		
		menuConfPointsArrets = new JMenu("");
		menuConfPointsArrets.setIcon(new ImageIcon(Developpeur.class.getResource("/img/debug_config.png")));
		menuConfPointsArrets.setToolTipText(Tr.t("Comportement du debuggeur et des points d'arrêt"));
		config_points_arret.add(menuConfPointsArrets);
		
		chckbxmnDesacModePasAPas = new JCheckBoxMenuItem(Tr.t("Désactiver le mode pas à pas"));
		chckbxmnDesacModePasAPas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setModePasaPas(!chckbxmnDesacModePasAPas.isSelected());
			}
		});
		chckbxmnDesacModePasAPas.setIcon(new ImageIcon(Developpeur.class.getResource("/img/debug_off.png")));
		menuConfPointsArrets.add(chckbxmnDesacModePasAPas);
		
		chckbxmnIgnorePointArretLigne = new JCheckBoxMenuItem(Tr.t("Ignorer les points d'arrêt de ligne"));
		chckbxmnIgnorePointArretLigne.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPointArretLigne(!chckbxmnIgnorePointArretLigne.isSelected());
			}
		});
		chckbxmnIgnorePointArretLigne.setIcon(new ImageIcon(Developpeur.class.getResource("/img/point-arret-off.png")));
		menuConfPointsArrets.add(chckbxmnIgnorePointArretLigne);
		
		chckbxmnIgnorePointArretCaractere = new JCheckBoxMenuItem(Tr.t("Ignorer les points d'arrêt textuels"));
		chckbxmnIgnorePointArretCaractere.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPointArretCaracter(!chckbxmnIgnorePointArretCaractere.isSelected());
			}
		});
		chckbxmnIgnorePointArretCaractere.setIcon(new ImageIcon(Developpeur.class.getResource("/img/stop_breakpoint.png")));
		menuConfPointsArrets.add(chckbxmnIgnorePointArretCaractere);
		
		separator_5 = new JSeparator();
		separator_5.setOrientation(SwingConstants.VERTICAL);
		separator_5.setPreferredSize(new Dimension(1, 18));
		panel_4.add(separator_5);
		
		button_8 = new JButton("");
		button_8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Desktop.getDesktop().open(new File(Developpeur.cheminTravail));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});
		button_8.setIcon(new ImageIcon(Developpeur.class.getResource("/img/dossier.png")));
		button_8.setToolTipText(Tr.t("Ouvrir le dossier Grimport"));
		panel_4.add(button_8);
		
		btnNewButton_13 = new JButton("");
		btnNewButton_13.setIcon(new ImageIcon(Developpeur.class.getResource("/img/logo_16.png")));
		btnNewButton_13.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fileChooser=new JFileChooser();
				FileFilter filter=new FileFilter() {
					@Override
					public String getDescription() {
						return "*.grl, *.grc, *.grs";
					}
					
					@Override
					public boolean accept(File f) {
						if (f.isDirectory()) {
					        return true;
					    }
						if(!f.getName().endsWith(".grl") && !f.getName().endsWith(".grc") && !f.getName().endsWith(".grs")) {
							return false;
						}
						return true;
					}
				};
				fileChooser.addChoosableFileFilter(filter);
				fileChooser.setFileFilter(filter);
				int userSelection = fileChooser.showOpenDialog(null);
				Developpeur.developpeur.revaliderApresDelai();
				if (userSelection == JFileChooser.APPROVE_OPTION) {
				    File fileToSave = fileChooser.getSelectedFile();
				    String path=fileToSave.getAbsolutePath();
				    
				    traitementFichierGrimport(path);
				}
			}
		});
		btnNewButton_13.setToolTipText(Tr.t("Importer un fichier Grimport")+" (GRL, GRS, GRC)");
		panel_4.add(btnNewButton_13);
		
		panel_5 = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel_5.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		toolbar.add(panel_5, BorderLayout.EAST);
		
		btnNewButton_1 = new JButton(Tr.t("Demander à idIA Tech de programmer mon script"));
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Desktop.isDesktopSupported()) {
				    return;
				}

				if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				    return;
				}
				try {
					Desktop.getDesktop().browse(new URI(Identite.get().lienContactProjet));
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		String texteLangueChange="French";
		logoLangue="en";
		
		if(Tr.langueCourante.equals("fr")) {
			texteLangueChange="English";
			logoLangue="fr";
		}
		
		btnLangue = new JButton("");
		btnLangue.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					new pLoginAdmin();
					Developpeur.developpeur.revaliderApresDelai();
				}
			}
		});
		btnLangue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new jParametres();
				Developpeur.developpeur.revaliderApresDelai();
			}
		});
		
		btnFonctions = new JButton("");
		btnFonctions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Desktop.isDesktopSupported()) {
				    return;
				}
				if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				    return;
				}
				try {
					if(editeur!=null&&editeur.textArea.getSelectedText()!=null&&!editeur.textArea.getSelectedText().trim().equals("")) {
						Desktop.getDesktop().browse(new URI("https://www.docs.example/"+editeur.textArea.getSelectedText().trim()+".html"));
					}
					else {
						Desktop.getDesktop().browse(new URI("https://www.docs.example/fonctions-grimport.php"));
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				}
			}
		});
		btnFonctions.setToolTipText(Tr.t("Documentation des fonctions Grimport"));
		
		btnFonctions.setIcon(new ImageIcon(Developpeur.class.getResource("/img/function.png")));
		panel_5.add(btnFonctions);
		btnLangue.setToolTipText(Tr.t("Paramètres"));
		btnLangue.setIcon(new ImageIcon(Developpeur.class.getResource("/img/parametres.png")));
		panel_5.add(btnLangue);
		
		btnNewButton_14 = new JButton("");
		btnNewButton_14.setToolTipText(Tr.t("Librairie de scripts"));
		btnNewButton_14.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Desktop.getDesktop().browse(new URI(Identite.get().lienLibrairieScripts));
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				}
			}
		});
		btnNewButton_14.setIcon(new ImageIcon(Developpeur.class.getResource("/img/library.png")));
		panel_5.add(btnNewButton_14);
		
		btnNewButton_1.setIcon(new ImageIcon(Developpeur.class.getResource("/img/idiatech_mini.png")));
		panel_5.add(btnNewButton_1);
		
		splitPane = new JSplitPane();
		splitPane.setResizeWeight(0.2);
		splitPane.setDividerLocation(0.2);
		getContentPane().add(splitPane, BorderLayout.CENTER);
		
		JPanel panneauGauche = new JPanel(new BorderLayout());
		splitPane.setLeftComponent(panneauGauche);
		panneauGauche.setPreferredSize(new Dimension(1, 1));
		
		tabbedPane = new JTabbedPane();
		
		panel_scripts = new JPanel();
		panel_scripts.setLayout(new BorderLayout(0, 0));
		
		scrollPane = new JScrollPane();
		panel_scripts.add(scrollPane, BorderLayout.CENTER);
		
		tabbedPane.add(Tr.t("Sites et scripts"), panel_scripts);
		panneauGauche.add(tabbedPane);
		
		
		JButton btnIntefacezVotreSite = new JButton(Tr.t("Interfacez votre site"));
		btnIntefacezVotreSite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AjSite(developpeur,null);
				if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
					synchronized (Developpeur.this.getTreeLock()) {
						Developpeur.this.validate();
						Developpeur.this.revalidate();
					}
					Developpeur.this.repaint();
					new Thread() {
						public void run() {
							try {
								Thread.sleep(500);
								synchronized (Developpeur.this.getTreeLock()) {
									Developpeur.this.validate();
									Developpeur.this.revalidate();
								}
								Developpeur.this.repaint();
								Thread.sleep(2000);
								synchronized (Developpeur.this.getTreeLock()) {
									Developpeur.this.validate();
									Developpeur.this.revalidate();
								}
								Developpeur.this.repaint();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});
		
		panel_8 = new JPanel();
		panel_scripts.add(panel_8, BorderLayout.NORTH);
		panel_8.setLayout(new BorderLayout(0, 0));
		
		rechercheSite = new JTextField();
		panel_8.add(rechercheSite, BorderLayout.NORTH);
		rechercheSite.setText(Tr.t("Recherche"));
		Fc.creerMenuClicDroit(rechercheSite);
		rechercheSite.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if(rechercheSite.getText().trim().equals(Tr.t("Recherche"))) {
					rechercheSite.setText("");
				}
			}
			@Override
			public void focusLost(FocusEvent e) {
				if(rechercheSite.getText().trim().equals("")) {
					rechercheSite.setText(Tr.t("Recherche"));
				}
			}
		});
		rechercheSite.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				setMenuSites();
				if(e.getKeyCode()==KeyEvent.VK_ENTER) {
					ouvrirSite(siteCourant,false);
				}
			}
		});
		rechercheSite.setColumns(10);
		
		comboSites = new JComboBox();
		comboSites.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() != ItemEvent.SELECTED) { // sinon double passage
					return;
				}
				if(LancementDeveloppeur==false) {
					Object selectionne=comboSites.getSelectedItem();
					if(selectionne instanceof Site) {
						Site site =(Site) selectionne;
						ouvrirSite(site,false);
					}
				}
			}
		});
		comboSites.setMaximumRowCount(13);
		panel_8.add(comboSites, BorderLayout.CENTER);
		
		btnIntefacezVotreSite.setIcon(new ImageIcon(Developpeur.class.getResource("/img/plus.png")));
		panel_scripts.add(btnIntefacezVotreSite, BorderLayout.SOUTH);
		
		panel_test = new JPanel();
		tabbedPane.addTab(Tr.t("Tester"), null, panel_test, null);
		panel_test.setLayout(new BorderLayout(0, 0));
		
		panel_aa = new JPanel();
		panel_test.add(panel_aa, BorderLayout.CENTER);
		GridBagLayout gbl_panel_aa = new GridBagLayout();
		gbl_panel_aa.columnWidths = new int[]{0, 0};
		gbl_panel_aa.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_panel_aa.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panel_aa.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
		panel_aa.setLayout(gbl_panel_aa);
		
		lblPageDeTest = new JLabel(Tr.t("Page de test")+" :");
		GridBagConstraints gbc_lblPageDeTest = new GridBagConstraints();
		gbc_lblPageDeTest.insets = new Insets(0, 0, 5, 0);
		gbc_lblPageDeTest.gridx = 0;
		gbc_lblPageDeTest.gridy = 0;
		panel_aa.add(lblPageDeTest, gbc_lblPageDeTest);
		
		panel_15 = new JPanel();
		GridBagConstraints gbc_panel_15 = new GridBagConstraints();
		gbc_panel_15.insets = new Insets(0, 0, 5, 0);
		gbc_panel_15.fill = GridBagConstraints.BOTH;
		gbc_panel_15.gridx = 0;
		gbc_panel_15.gridy = 1;
		panel_aa.add(panel_15, gbc_panel_15);
		panel_15.setLayout(new BorderLayout(0, 0));
		
		pageTest = new JTextField();
		Fc.creerMenuClicDroit(pageTest);
		panel_15.add(pageTest, BorderLayout.CENTER);
		pageTest.setColumns(10);
		
		panel_18 = new JPanel();
		FlowLayout flowLayout_4 = (FlowLayout) panel_18.getLayout();
		flowLayout_4.setVgap(0);
		flowLayout_4.setHgap(0);
		panel_15.add(panel_18, BorderLayout.EAST);
		
		button_6 = new JButton("");
		panel_18.add(button_6);
		button_6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Desktop.isDesktopSupported()) {
				    return;
				}

				if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				    return;
				}
				try {
					String lien=pageTest.getText().trim();
					if(!lien.equals("")) {
						Desktop.getDesktop().browse(new URI(lien));
						Developpeur.developpeur.revaliderApresDelai();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				}
			}
		});
		button_6.setToolTipText(Tr.t("Ouvrir le lien dans le navigateur"));
		button_6.setIcon(new ImageIcon(Developpeur.class.getResource("/img/external.png")));
	
		btnCodeSourceManuelTest = new JButton("");
		btnCodeSourceManuelTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FenetreTexteValider codeFen=new FenetreTexteValider(codeSourceManuelTest,Tr.t("Indiquer manuellement le code source"),null);
				
				codeFen.setAction(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						codeSourceManuelTest=codeFen.textArea.getText();
						btnCodeSourceManuelTest.setBackground(Color.DARK_GRAY);
						codeFen.dispose();
					}
				});
				Developpeur.developpeur.revaliderApresDelai();
			}
		});
		btnCodeSourceManuelTest.setIcon(new ImageIcon(Developpeur.class.getResource("/img/icons8-code-80.png")));
		btnCodeSourceManuelTest.setToolTipText(Tr.t("Indiquer manuellement le code source"));
		panel_18.add(btnCodeSourceManuelTest);
		
		panel_7 = new JPanel();
		GridBagConstraints gbc_panel_7 = new GridBagConstraints();
		gbc_panel_7.insets = new Insets(0, 0, 5, 0);
		gbc_panel_7.fill = GridBagConstraints.BOTH;
		gbc_panel_7.gridx = 0;
		gbc_panel_7.gridy = 2;
		panel_aa.add(panel_7, gbc_panel_7);
		
		chckbxExcuterLesCommandes = new JCheckBox(Tr.t("Exécuter les commandes"));
		panel_7.add(chckbxExcuterLesCommandes);
		chckbxExcuterLesCommandes.setSelected(true);
		
		selectOrRegex = new JComboBox();
		selectOrRegex.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() != ItemEvent.SELECTED) { // Ne gère que les sélections, pas les perte de sélection
					return;
				}
				if(selectOrRegex.getSelectedIndex()==0||selectOrRegex.getSelectedIndex()==1) {
					lblSlecteurCss.setText(Tr.t("Sélecteur CSS")+" :");
					labelSelection.setText(Tr.t("Sélection")+" :");
					textMasque.hide();
					selectionSelect.show();
				}
				else {
					lblSlecteurCss.setText(Tr.t("Expression régulière")+" :");
					labelSelection.setText(Tr.t("Numéro du masque")+" :");
					textMasque.show();
					selectionSelect.hide();
				}
				
			}
		});
		
		
		btnProduitDimportDtct = new JButton(Tr.t("Produit d'import détecté"));
		btnProduitDimportDtct.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					if(idProduitTest!=null&&siteCourant.lienConnexion!=null&&!siteCourant.lienConnexion.trim().equals("")&&siteCourant.backoffice!=null&&!siteCourant.backoffice.trim().equals("")&&Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
						megaImporter.lien=siteCourant.lienConnexion;
						BDD bdd=new BDD(megaImporter);
						String idProduit=idProduitTest+"";
						
						try {
							if(siteCourant.typePlateforme!=null&&siteCourant.typePlateforme.equals("PRESTASHOP")) {	
								String lien=bdd.getLienProduit(idProduit);
								if(lien!=null&&lien.equals("finLien")) {
									Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
									return;
								}
								Desktop.getDesktop().browse(new URI(lien));
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
					else if(referenceProduitTest!=null&&siteCourant.lienConnexion!=null&&!siteCourant.lienConnexion.trim().equals("")&&siteCourant.backoffice!=null&&!siteCourant.backoffice.trim().equals("")&&Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
						megaImporter.lien=siteCourant.lienConnexion;
						BDD bdd=new BDD(megaImporter);
						String referenceProduit=referenceProduitTest+"";
						String idProduit=bdd.getProductID(referenceProduit);
						if(idProduit!=null&&!idProduit.equals("")) {
							try {
								if(siteCourant.typePlateforme!=null&&siteCourant.typePlateforme.equals("PRESTASHOP")) {	
									String lien=bdd.getLienProduit(idProduit);
									if(lien!=null&&lien.equals("finLien")) {
										Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
										return;
									}
									Desktop.getDesktop().browse(new URI(lien));
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (URISyntaxException e1) {
								e1.printStackTrace();
							}
						}
					}
					developpeur.revaliderApresDelai();
				}
			}
		});
		btnProduitDimportDtct.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(idProduitTest!=null&&siteCourant.lienConnexion!=null&&!siteCourant.lienConnexion.trim().equals("")&&siteCourant.backoffice!=null&&!siteCourant.backoffice.trim().equals("")&&Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					megaImporter.lien=siteCourant.lienConnexion;
					BDD bdd=new BDD(megaImporter);
					String idProduit=idProduitTest+"";
					
					try {
						if(siteCourant.typePlateforme!=null&&siteCourant.typePlateforme.equals("PRESTASHOP")) {
							String finLien=bdd.getLien("AdminProducts",siteCourant.idEmployee);
							if(finLien!=null&&finLien.equals("finLien")) {
								Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
								return;
							}
							String lien=Fc.ajouterSeparateur(nettoyerUrlBackoffice(siteCourant.typePlateforme,siteCourant.backoffice))+finLien;
							
							if(siteCourant.version.compareTo("1.7")>0) {
								lien=lien.replace("?", "/"+idProduit+"?");
							}
							else {
								lien+="&updateproduct&id_product="+idProduit;
							}
							Desktop.getDesktop().browse(new URI(lien));
						}
						else if(siteCourant.typePlateforme!=null&&siteCourant.typePlateforme.equals("WORDPRESS")) {
							String lien=Fc.ajouterSeparateur(nettoyerUrlBackoffice(siteCourant.typePlateforme,siteCourant.backoffice))+"post.php?post="+idProduit+"&action=edit";
							Desktop.getDesktop().browse(new URI(lien));
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}
				else if(referenceProduitTest!=null&&siteCourant.lienConnexion!=null&&!siteCourant.lienConnexion.trim().equals("")&&siteCourant.backoffice!=null&&!siteCourant.backoffice.trim().equals("")&&Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					megaImporter.lien=siteCourant.lienConnexion;
					BDD bdd=new BDD(megaImporter);
					String referenceProduit=referenceProduitTest+"";
					String idProduit=bdd.getProductID(referenceProduit);
					if(idProduit!=null&&!idProduit.equals("")) {
						try {
							if(siteCourant.typePlateforme!=null&&siteCourant.typePlateforme.equals("PRESTASHOP")) {
								String finLien=bdd.getLien("AdminProducts",siteCourant.idEmployee);
								if(finLien!=null&&finLien.equals("finLien")) {
									Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
									return;
								}
								String lien=Fc.ajouterSeparateur(nettoyerUrlBackoffice(siteCourant.typePlateforme,siteCourant.backoffice))+finLien;
								
								if(siteCourant.version.compareTo("1.7")>0) {
									lien=lien.replace("?", "/"+idProduit+"?");
								}
								else {
									lien+="&updateproduct&id_product="+idProduit;										
								}

								Desktop.getDesktop().browse(new URI(lien));
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
					}
				}
				developpeur.revaliderApresDelai();
			}
		});
		
		panel_14 = new JPanel();
		GridBagConstraints gbc_panel_14 = new GridBagConstraints();
		gbc_panel_14.insets = new Insets(0, 0, 5, 0);
		gbc_panel_14.fill = GridBagConstraints.BOTH;
		gbc_panel_14.gridx = 0;
		gbc_panel_14.gridy = 3;
		panel_aa.add(panel_14, gbc_panel_14);
		
		btnTesterLeScript = new JButton(Tr.t("Tester le script sur cette page"));
		btnTesterLeScript.setToolTipText(Tr.t("Execute le script INITIAL et le script FORPAGE uniquement sur la page indiquée (le script FINAL est ignoré)"));
		panel_14.add(btnTesterLeScript);
		btnTesterLeScript.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(scriptCourant==null) {
					Fc.mess(Tr.t("Aucun script séléctionné"), megaImporter);
				}
				else {
					if(pageTest.getText().trim().equals("")&&(codeSourceManuelTest==null||codeSourceManuelTest.trim().equals(""))) {
						Fc.mess(Tr.t("Aucune page de test indiquée."), megaImporter);
					}
					else {
						if(siteCourant==null) {
							Fc.mess(Tr.t("Aucun site séléctionné. Séléctionnez n'importe quel script du site."), megaImporter);
						}
						else {
							if(tabbedPane_1.getSelectedIndex()==2) {
								modifierScriptEnFonctionDeLassistant(); // insère le code de l'assistant
							}
							Concurrent scriptTmp=editeurToConcurrent();
							// je garde les ids
							scriptTmp.idUnique=scriptCourant.idUnique;
							scriptTmp.id_concurrents=scriptCourant.id_concurrents;
							Developpeur.developpeur.scriptTmp=scriptTmp;
							String pageDeTest=pageTest.getText().trim().replace(" ", "%20");
							String chemin=cheminTravail+"script history";
							Fc.creerDossier(chemin);
							chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(siteCourant.nom);
							Fc.creerDossier(chemin);
							chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(scriptCourant.name);
							Fc.creerDossier(chemin);
							chemin=Fc.ajouterSeparateur(chemin)+"pageTest.txt";
							Fc.ecrire(chemin,pageDeTest, megaImporter);
							Developpeur.conf.enregitrer();
							String options="";
							if(lanceurTest!=null) {
								options=lanceurTest.options;
							}
							if(codeSourceManuelTest!=null&&!codeSourceManuelTest.trim().equals("")) {
								options+=",setTestCode="+codeSourceManuelTest;
							}
							developpeur.btnProduitDimportDtct.hide();
							idProduitTest=null;
							Lanceur.lancerMainMegaImporter(new String[] {siteCourant.getLienConnexion(),(chckbxExcuterLesCommandes.isSelected()?"-":"")+scriptCourant.id_concurrents+"__________"+pageDeTest, "force_tmp_script,"+options},null,scriptCourant.name,scriptTmp);
							Developpeur.developpeur.revaliderApresDelai();
						}
					}
				}
			}
		});
		btnTesterLeScript.setIcon(new ImageIcon(Developpeur.class.getResource("/img/jsbook_run_obj.png")));
		
		button_test_option = new JButton("");
		button_test_option.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(lanceurTest==null) {
					lanceurTest=new Lanceur();
					lanceurTest.site=siteCourant;
				}
				new PanOptions(lanceurTest, null, button_test_option, false);
				Developpeur.developpeur.revaliderApresDelai();
			}
		});
		
		btnTesterLeScriptPasAPas = new JButton("");
		btnTesterLeScriptPasAPas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if(scriptCourant==null) {
					Fc.mess(Tr.t("Aucun script séléctionné"), megaImporter);
				}
				else {
					if(pageTest.getText().trim().equals("")&&(codeSourceManuelTest==null||codeSourceManuelTest.trim().equals(""))) {
						Fc.mess(Tr.t("Aucune page de test indiquée."), megaImporter);
					}
					else {
						if(siteCourant==null) {
							Fc.mess(Tr.t("Aucun site séléctionné. Séléctionnez n'importe quel script du site."), megaImporter);
						}
						else {
							if(tabbedPane_1.getSelectedIndex()==2) {
								modifierScriptEnFonctionDeLassistant(); // insère le code de l'assistant
							}
							Concurrent scriptTmp=editeurToConcurrent();
							// je garde les ids
							scriptTmp.idUnique=scriptCourant.idUnique;
							scriptTmp.id_concurrents=scriptCourant.id_concurrents;
							Developpeur.developpeur.scriptTmp=(Concurrent) scriptTmp.clone(false);
							if(variablesDebuggageLocales==null) {
								variablesDebuggageLocales=null;
							}
							else {
								synchronized(variablesDebuggageLocales) {
									variablesDebuggageLocales=null;
								}
							}
							Object [] infosDebugInital=prepareModePasAPas(scriptCourant.idUnique,preTraitementScriptGroovy(scriptTmp.scriptLiens),"INITIAL");
							Object [] infosDebugForpage=prepareModePasAPas(scriptCourant.idUnique,preTraitementScriptGroovy(scriptTmp.scriptGroovy),"FORPAGE");
							Object [] infosDebugFinal=prepareModePasAPas(scriptCourant.idUnique,preTraitementScriptGroovy(scriptTmp.scriptFinal),"FINAL");
							if(infosDebugInital==null||infosDebugForpage==null||infosDebugFinal==null) {
								return;
							}
							scriptTmp.scriptLiens=(String) infosDebugInital[0];
							scriptTmp.scriptGroovy=(String) infosDebugForpage[0];
							scriptTmp.scriptFinal=(String) infosDebugFinal[0];
							
							
							
							scriptTmp.id_concurrents=scriptCourant.id_concurrents;
							String pageDeTest=pageTest.getText().trim().replace(" ", "%20");
							String chemin=cheminTravail+"script history";
							Fc.creerDossier(chemin);
							chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(siteCourant.nom);
							Fc.creerDossier(chemin);
							chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(scriptCourant.name);
							Fc.creerDossier(chemin);
							chemin=Fc.ajouterSeparateur(chemin)+"pageTest.txt";
							Fc.ecrire(chemin,pageDeTest, megaImporter);
							Developpeur.conf.enregitrer();
							String options="";
							if(lanceurTest!=null) {
								options=lanceurTest.options;
							}
							if(codeSourceManuelTest!=null&&!codeSourceManuelTest.trim().equals("")) {
								options+=",setTestCode="+codeSourceManuelTest;
							}
							developpeur.btnProduitDimportDtct.hide();
							idProduitTest=null;
							Lanceur.lancerMainMegaImporter(new String[] {siteCourant.getLienConnexion(),(chckbxExcuterLesCommandes.isSelected()?"-":"")+scriptCourant.id_concurrents+"__________"+pageDeTest, "force_tmp_script,"+options},new HashMap[] {(HashMap<String,String>) infosDebugInital[1],(HashMap<String,String>) infosDebugForpage[1],(HashMap<String,String>) infosDebugFinal[1]},scriptCourant.name,scriptTmp);
							Developpeur.developpeur.revaliderApresDelai();
						}
					}
				}
			}
		});
		btnTesterLeScriptPasAPas.setIcon(new ImageIcon(Developpeur.class.getResource("/img/debug_test.png")));
		btnTesterLeScriptPasAPas.setToolTipText("Tester le script sur cette page en mode debug");
		panel_14.add(btnTesterLeScriptPasAPas);
		button_test_option.setToolTipText("Options");
		button_test_option.setIcon(new ImageIcon(Developpeur.class.getResource("/img/configuration.png")));
		panel_14.add(button_test_option);
		
		btnProduitDimportDtct.setIcon(new ImageIcon(Developpeur.class.getResource("/img/tshirt.png")));
		GridBagConstraints gbc_btnProduitDimportDtct = new GridBagConstraints();
		gbc_btnProduitDimportDtct.insets = new Insets(0, 0, 5, 0);
		gbc_btnProduitDimportDtct.gridx = 0;
		gbc_btnProduitDimportDtct.gridy = 4;
		panel_aa.add(btnProduitDimportDtct, gbc_btnProduitDimportDtct);
		btnProduitDimportDtct.hide();
		
		panel_2 = new JPanel();
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.insets = new Insets(0, 0, 5, 0);
		gbc_panel_2.fill = GridBagConstraints.BOTH;
		gbc_panel_2.gridx = 0;
		gbc_panel_2.gridy = 5;
		panel_aa.add(panel_2, gbc_panel_2);
		panel_2.setLayout(new BorderLayout(0, 0));
		
		separator_2 = new JSeparator();
		panel_2.add(separator_2, BorderLayout.CENTER);
		selectOrRegex.setModel(new DefaultComboBoxModel(new String[] {"select(cssSelector, pageCode, selection)", "selectAll(cssSelector, pageCode, selection)", "regex(regexExpression, pageCode, numberOfMask)", "regexAll(regexExpression, pageCode, numberOfMask)"}));
		GridBagConstraints gbc_selectOrRegex = new GridBagConstraints();
		gbc_selectOrRegex.insets = new Insets(0, 0, 5, 0);
		gbc_selectOrRegex.fill = GridBagConstraints.HORIZONTAL;
		gbc_selectOrRegex.gridx = 0;
		gbc_selectOrRegex.gridy = 6;
		panel_aa.add(selectOrRegex, gbc_selectOrRegex);
		
		panel_6 = new JPanel();
		GridBagConstraints gbc_panel_6 = new GridBagConstraints();
		gbc_panel_6.insets = new Insets(0, 0, 5, 0);
		gbc_panel_6.fill = GridBagConstraints.BOTH;
		gbc_panel_6.gridx = 0;
		gbc_panel_6.gridy = 7;
		panel_aa.add(panel_6, gbc_panel_6);
		panel_6.setLayout(new BorderLayout(0, 0));
		
		lblSlecteurCss = new JLabel(Tr.t("Sélecteur CSS")+" : ");
		panel_6.add(lblSlecteurCss, BorderLayout.WEST);
		
		selecteurCSS = new JTextField();
		Fc.creerMenuClicDroit(selecteurCSS);
		panel_6.add(selecteurCSS);
		selecteurCSS.setColumns(15);
		
		panel_testeur2 = new JPanel();
		FlowLayout fl_panel_testeur2 = (FlowLayout) panel_testeur2.getLayout();
		fl_panel_testeur2.setAlignment(FlowLayout.LEFT);
		GridBagConstraints gbc_panel_testeur2 = new GridBagConstraints();
		gbc_panel_testeur2.insets = new Insets(0, 0, 5, 0);
		gbc_panel_testeur2.fill = GridBagConstraints.BOTH;
		gbc_panel_testeur2.gridx = 0;
		gbc_panel_testeur2.gridy = 8;
		panel_aa.add(panel_testeur2, gbc_panel_testeur2);
		
		labelSelection = new JLabel(Tr.t("Sélection")+" :");
		panel_testeur2.add(labelSelection);
		
		selectionSelect = new JComboBox();
		selectionSelect.setEditable(true);
		selectionSelect.setModel(new DefaultComboBoxModel(new String[] {"innerHTML", "outerHTML", "text"}));
		panel_testeur2.add(selectionSelect);
		
		textMasque = new JTextField();
		Fc.creerMenuClicDroit(textMasque);
		panel_testeur2.add(textMasque);
		textMasque.setColumns(2);
		
		textMasque.hide();
		
		btnTesterLaFonction = new JButton(Tr.t("Tester la fonction"));
		btnTesterLaFonction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				testerExpression();
			}
		});
		btnTesterLaFonction.setIcon(new ImageIcon(Developpeur.class.getResource("/img/jwatch_obj.png")));
		GridBagConstraints gbc_btnTesterLaFonction = new GridBagConstraints();
		gbc_btnTesterLaFonction.insets = new Insets(0, 0, 5, 0);
		gbc_btnTesterLaFonction.gridx = 0;
		gbc_btnTesterLaFonction.gridy = 9;
		panel_aa.add(btnTesterLaFonction, gbc_btnTesterLaFonction);
		
		panel_posttraitement = new JPanel();
		GridBagConstraints gbc_panel_posttraitement = new GridBagConstraints();
		gbc_panel_posttraitement.insets = new Insets(0, 0, 5, 0);
		gbc_panel_posttraitement.fill = GridBagConstraints.BOTH;
		gbc_panel_posttraitement.gridx = 0;
		gbc_panel_posttraitement.gridy = 10;
		panel_aa.add(panel_posttraitement, gbc_panel_posttraitement);
		
		lblNewLabel_13 = new JLabel(Tr.t("Tester un post-traitment")+" :");
		panel_posttraitement.add(lblNewLabel_13);
		
		posttrraitement_1 = new JComboBox();
		posttrraitement_1.setModel(new DefaultComboBoxModel(new String[] {"null or nothing = stripTags + standardizeText", "description or d = standardizeText", "price or p = htmlToPrice", "number, decimal, float or n = number with decimal", "integer or i = numeric integer", "none or - or . or 0 = nothing"}));
		panel_posttraitement.add(posttrraitement_1);
		
		button_debugger_special_2 = new JButton("OK");
		button_debugger_special_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String contenuDebuggeur=resultatTesteur.getText();
				Object retour;
				if(posttrraitement_1.getSelectedIndex()==0) { // std ou chaine vide
					retour=Fc.stripTags(Fc.remplacerCaracteresHTML(Fc.remplacerCaracteresHTML(contenuDebuggeur)).replaceAll("[^\\x{0000}-\\x{FFEE}]","").replaceAll("\\s+", " ").trim()); // Autres caractères pouvant être des émoji
				}
				else if(posttrraitement_1.getSelectedIndex()==1) { // fct description
					retour=Fc.trimWithTags(Fc.remplacerCaracteresHTML(Fc.remplacerCaracteresHTML(contenuDebuggeur)).replaceAll("[^\\x{0000}-\\x{FFEE}]","").replaceAll("\\s+", " ")); // Autres caractères pouvant être des émoji
				}
				else if(posttrraitement_1.getSelectedIndex()==2) { // fct price
					retour=Fc.htmlToPrice(contenuDebuggeur, -1, null);
				}
				else if(posttrraitement_1.getSelectedIndex()==3) { // fct number or decimal
					retour=Fc.toNumber(Fc.stripTags(Fc.remplacerCaracteresHTML(Fc.remplacerCaracteresHTML(contenuDebuggeur)).replaceAll("[^\\x{0000}-\\x{FFEE}]","").replaceAll("\\s+", " ").trim()),false,true); // Autres caractères pouvant être des émoji
				}
				else if(posttrraitement_1.getSelectedIndex()==4) { // fct integer
					retour=Fc.toNumber(Fc.stripTags(Fc.remplacerCaracteresHTML(Fc.remplacerCaracteresHTML(contenuDebuggeur)).replaceAll("[^\\x{0000}-\\x{FFEE}]","").replaceAll("\\s+", " ").trim()),true,true); // Autres caractères pouvant être des émoji
				}
				else {// pas de fct
					retour=contenuDebuggeur;
				}
				
				
				resultatTesteur.setText(retour==null?"NULL":retour.toString());
			}
		});
		button_debugger_special_2.setIcon(new ImageIcon(Developpeur.class.getResource("/img/variable_tab.png")));
		panel_posttraitement.add(button_debugger_special_2);
		
		scrollPane_3 = new JScrollPane();
		GridBagConstraints gbc_scrollPane_3 = new GridBagConstraints();
		gbc_scrollPane_3.fill = GridBagConstraints.BOTH;
		gbc_scrollPane_3.gridx = 0;
		gbc_scrollPane_3.gridy = 11;
		panel_aa.add(scrollPane_3, gbc_scrollPane_3);
		
		panel_26 = new JPanel();
		GridBagConstraints gbc_panel_26 = new GridBagConstraints();
		gbc_panel_26.insets = new Insets(0, 0, 5, 0);
		gbc_panel_26.fill = GridBagConstraints.BOTH;
		gbc_panel_26.gridx = 0;
		gbc_panel_26.gridy = 12;
		panel_aa.add(panel_26, gbc_panel_26);
		
		btnCompare = new JButton("");
		btnCompare.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new CompareWindow();	
				Developpeur.developpeur.revaliderApresDelai();
			}
		});
		btnCompare.setToolTipText(Tr.t("Comparer les requêtes"));
		btnCompare.setIcon(new ImageIcon(Developpeur.class.getResource("/img/compare.png")));
		panel_26.add(btnCompare);
		
		btnNewButton_16 = new JButton("");
		btnNewButton_16.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new GrimportGeneratorWindow();	
				Developpeur.developpeur.revaliderApresDelai();
			}
		});
		btnNewButton_16.setIcon(new ImageIcon(Developpeur.class.getResource("/img/source-code.png")));
		btnNewButton_16.setToolTipText(Tr.t("Générer du Grimport à partir d'une requête"));
		panel_26.add(btnNewButton_16);
		
		btnNewButton_12 = new JButton("");
		btnNewButton_12.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new DecodeEncodeWindow();	
				Developpeur.developpeur.revaliderApresDelai();
			}
		});
		btnNewButton_12.setIcon(new ImageIcon(Developpeur.class.getResource("/img/decodeur.png")));
		btnNewButton_12.setToolTipText(Tr.t("Encoder / Décoder"));
		panel_26.add(btnNewButton_12);
		
		btnNewButton_15 = new JButton("");
		btnNewButton_15.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new ParallelizeWindow();	
			}
		});
		btnNewButton_15.setToolTipText(Tr.t("Assistant de parallelisation"));
		btnNewButton_15.setIcon(new ImageIcon(Developpeur.class.getResource("/img/parallelles.png")));
		panel_26.add(btnNewButton_15);
		
		resultatTesteur = new JTextArea();
		Fc.creerMenuClicDroit(resultatTesteur);
		resultatTesteur.setWrapStyleWord(true);
		resultatTesteur.setLineWrap(true);

		scrollPane_3.setViewportView(resultatTesteur);
		
		panel_debug = new JPanel();
		tabbedPane.addTab(Tr.t("Debugger"), null, panel_debug, null);
		tabbedPane.setEnabledAt(2, false); // onglet désactivé de base
		panel_debug.setLayout(new BorderLayout(0, 0));
		
		panel_9 = new JPanel();
		panel_debug.add(panel_9, BorderLayout.CENTER);
		GridBagLayout gbl_panel_9 = new GridBagLayout();
		gbl_panel_9.columnWidths = new int[]{0, 0};
		gbl_panel_9.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_panel_9.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panel_9.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		panel_9.setLayout(gbl_panel_9);
		
		panel_12 = new JPanel();
		GridBagConstraints gbc_panel_12 = new GridBagConstraints();
		gbc_panel_12.insets = new Insets(0, 0, 5, 0);
		gbc_panel_12.fill = GridBagConstraints.BOTH;
		gbc_panel_12.gridx = 0;
		gbc_panel_12.gridy = 0;
		panel_9.add(panel_12, gbc_panel_12);
		panel_12.setLayout(new BorderLayout(0, 0));
		
		lblUrlDebuggue = new JLabel(Tr.t("URL debugguée")+" :");
		panel_12.add(lblUrlDebuggue, BorderLayout.WEST);
		
		URLdebugguee = new JTextField();
		URLdebugguee.setColumns(20);
		Fc.creerMenuClicDroit(URLdebugguee);
		URLdebugguee.setEditable(false);
		panel_12.add(URLdebugguee);
		
		panel_13 = new JPanel();
		GridBagConstraints gbc_panel_13 = new GridBagConstraints();
		gbc_panel_13.insets = new Insets(0, 0, 5, 0);
		gbc_panel_13.fill = GridBagConstraints.BOTH;
		gbc_panel_13.gridx = 0;
		gbc_panel_13.gridy = 1;
		panel_9.add(panel_13, gbc_panel_13);
		
		numeroBreakpoint = new JButton("");
		numeroBreakpoint.setIcon(new ImageIcon(Developpeur.class.getResource("/img/thread_view.png")));
		numeroBreakpoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(dernierPointArret!=null) {
					tabbedPane_1.setSelectedIndex(0);
					if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
						editeur.textArea.requestFocus();
					}
					String type=(String) dernierPointArret[0];
					Integer iCaractere=(Integer) dernierPointArret[1];
					if(typeScript.getSelectedIndex()==0) { // initial
						scriptTmp.scriptLiens=postTraitementScriptGroovy(editeur.getText());
					}
					else if(typeScript.getSelectedIndex()==1) { // forpage
						scriptTmp.scriptGroovy=postTraitementScriptGroovy(editeur.getText());
					}
					else { // final
						scriptTmp.scriptFinal=postTraitementScriptGroovy(editeur.getText());
					}
					if(type.equals("INITIAL")) {
						typeScript.setSelectedIndex(0);
						editeur.setText(preTraitementScriptGroovy(scriptTmp.scriptLiens));
					}
					else if(type.equals("FORPAGE")) {
						typeScript.setSelectedIndex(1);
						editeur.setText(preTraitementScriptGroovy(scriptTmp.scriptGroovy));
					}
					else if(type.equals("FINAL")) {
						typeScript.setSelectedIndex(2);
						editeur.setText(preTraitementScriptGroovy(scriptTmp.scriptFinal));
					}
					editeur.raffraichirIconesBarrePointsArret();
					editeur.setCaretPosition(iCaractere);
					editeur.surbrillance(iCaractere,iCaractere+1);
					editeur.scrollPosCar(iCaractere,true);
				}
			}
		});
		panel_13.add(numeroBreakpoint);
		
		btnVoirLaSource = new JButton(Tr.t("Voir la source"));
		panel_13.add(btnVoirLaSource);
		btnVoirLaSource.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(codeSourceDebuggage==null) {
					Fc.mess(Tr.t("Aucun code source à afficher"), megaImporter);
				}
				else {
						JFrame fCode=new JFrame(Tr.t("Voir la source"));

						RSyntaxTextArea textArea = new RSyntaxTextArea();

						textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_HTML);
						textArea.setCodeFoldingEnabled(true);
						textArea.setAutoIndentEnabled(true);
						textArea.setLineWrap(true);
						RTextScrollPane sp = new RTextScrollPane(textArea);

						textArea.setText(codeSourceDebuggage);

						fCode.getContentPane().add(sp, BorderLayout.CENTER);

						fCode.setSize(700,500);
						fCode.setLocation(400, 300);
						fCode.setVisible(true);
						fCode.setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/"+Identite.get().logo)));
						fCode.setResizable(true);
						if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
						fCode.validate();
						fCode.revalidate();
						fCode.repaint();
						Developpeur.developpeur.revaliderApresDelai();
						}
				}
			}
		});
		
		lblVariableAfficher = new JLabel(Tr.t("Variable à afficher")+" :");
		GridBagConstraints gbc_lblVariableAfficher = new GridBagConstraints();
		gbc_lblVariableAfficher.insets = new Insets(0, 0, 5, 0);
		gbc_lblVariableAfficher.gridx = 0;
		gbc_lblVariableAfficher.gridy = 2;
		panel_9.add(lblVariableAfficher, gbc_lblVariableAfficher);
		
		gbc_debbugage_liste_variables=new GridBagConstraints();
		gbc_debbugage_liste_variables.insets = new Insets(0, 0, 5, 0);
		gbc_debbugage_liste_variables.fill = GridBagConstraints.HORIZONTAL;
		gbc_debbugage_liste_variables.gridx = 0;
		gbc_debbugage_liste_variables.gridy = 3;
		setComboboxVariablesDebug(null);
		
		panel_10 = new JPanel();
		GridBagConstraints gbc_panel_10 = new GridBagConstraints();
		gbc_panel_10.fill = GridBagConstraints.BOTH;
		gbc_panel_10.insets = new Insets(0, 0, 5, 0);
		gbc_panel_10.gridx = 0;
		gbc_panel_10.gridy = 4;
		panel_9.add(panel_10, gbc_panel_10);
		panel_10.setLayout(new BorderLayout(0, 0));
		
		separator_3 = new JSeparator();
		panel_10.add(separator_3);
		
		panel_11 = new JPanel();
		GridBagConstraints gbc_panel_11 = new GridBagConstraints();
		gbc_panel_11.fill = GridBagConstraints.BOTH;
		gbc_panel_11.insets = new Insets(0, 0, 5, 0);
		gbc_panel_11.gridx = 0;
		gbc_panel_11.gridy = 5;
		panel_9.add(panel_11, gbc_panel_11);
		panel_11.setLayout(new BorderLayout(0, 0));
		
		panel_debugger_special1 = new JPanel();
		GridBagConstraints gbc_panel_debugger_special1 = new GridBagConstraints();
		gbc_panel_debugger_special1.fill = GridBagConstraints.BOTH;
		gbc_panel_debugger_special1.insets = new Insets(0, 0, 5, 0);
		gbc_panel_debugger_special1.gridx = 0;
		gbc_panel_debugger_special1.gridy = 6;
		panel_9.add(panel_debugger_special1, gbc_panel_debugger_special1);
		panel_debugger_special1.setLayout(new BorderLayout(0, 0));
		
		label_debuggerSelecteurCSS = new JLabel(Tr.t("Sélecteur CSS")+" : ");
		panel_debugger_special1.add(label_debuggerSelecteurCSS, BorderLayout.WEST);
		
		debuggerSelecteurCSS = new JTextField();
		debuggerSelecteurCSS.setColumns(15);
		Fc.creerMenuClicDroit(debuggerSelecteurCSS);
		panel_debugger_special1.add(debuggerSelecteurCSS);
		
		panel_debugger_special2 = new JPanel();
		GridBagConstraints gbc_panel_debugger_special2 = new GridBagConstraints();
		gbc_panel_debugger_special2.fill = GridBagConstraints.BOTH;
		gbc_panel_debugger_special2.insets = new Insets(0, 0, 5, 0);
		gbc_panel_debugger_special2.gridx = 0;
		gbc_panel_debugger_special2.gridy = 7;
		panel_9.add(panel_debugger_special2, gbc_panel_debugger_special2);
		
		label_debuggerSelection = new JLabel(Tr.t("Sélection")+" :");
		panel_debugger_special2.add(label_debuggerSelection);
		
		debuggerSelection = new JComboBox();
		debuggerSelection.setEditable(true);
		debuggerSelection.setModel(new DefaultComboBoxModel(new String[] {"innerHTML", "outerHTML", "text"}));
		panel_debugger_special2.add(debuggerSelection);
		
		debuggerMasque = new JTextField();
		Fc.creerMenuClicDroit(debuggerMasque);
		debuggerMasque.setColumns(2);
		panel_debugger_special2.add(debuggerMasque);
		
		button_debugger_special = new JButton(Tr.t("Appliquer les changements"));
		button_debugger_special.setIcon(new ImageIcon(Developpeur.class.getResource("/img/variable_tab.png")));
		button_debugger_special.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String codeSource=Developpeur.this.codeSourceDebuggage;
				if(codeSource==null) {
					debuggerAfficheur.setText(Tr.t("Aucun code source fourni à la fonction"));
				}
				else {
				try{
					if(modeDebugger.equals("select")) {
						String selecteur=debuggerSelecteurCSS.getText();
						String selection=debuggerSelection.getSelectedItem().toString();
						Document doc = null;
						String codeTmp=null;
							codeTmp=codeSource;
						if(codeTmp!=null) {
							doc = Jsoup.parse(codeTmp,urlDebuggage);
							String typeMin=selection.toLowerCase();
							if(typeMin.trim().equals("")) {
								typeMin="innerhtml";
							}
							String retour="";
							Element selection1=doc.select(selecteur).first();
							if(selection1==null) {
								retour=Tr.t("Sélecteur CSS non trouvé");
							}
							else {
								if(typeMin.equals("text")) {
									retour=selection1.text();
								}
								else if(typeMin.equals("outerhtml")) {
									retour=selection1.outerHtml();
								}
								else if(typeMin.equals("object")) {
									retour= selection1.toString();
								}
								else if(typeMin.equals("innerhtml")||typeMin.equals("html")) {
									retour=selection1.html();
								}
								else {
									retour= selection1.attr(selection);
								}
							}
							afficherDansDebugger(retour);
						}
						else {
							debuggerAfficheur.setText(Tr.t("Page non HTML"));
						}
					}
					else if(modeDebugger.equals("selectAll")) {
						String selecteur=debuggerSelecteurCSS.getText();
						String selection=debuggerSelection.getSelectedItem().toString();
						Document doc = null;
						String codeTmp=null;
							codeTmp=codeSource;
						if(codeTmp!=null) {
							doc = Jsoup.parse(codeTmp,urlDebuggage);
							String typeMin=selection.toLowerCase();
							if(typeMin.trim().equals("")) {
								typeMin="innerhtml";
							}
							String retour="";
							Elements selections=doc.select(selecteur);
							int i=0;
							for(Element selection1:selections) {
								if(selection1==null) {
									retour+=(i)+"-> "+"-null-\n";
								}
								else {
									if(typeMin.equals("text")) {
										retour+=(i)+"-> "+selection1.text()+"\n";
									}
									else if(typeMin.equals("outerhtml")) {
										retour+=(i)+"-> "+selection1.outerHtml()+"\n";
									}
									else if(typeMin.equals("object")) {
										retour+=(i)+"-> "+selection1.toString()+"\n";
									}
									else if(typeMin.equals("innerhtml")||typeMin.equals("html")) {
										retour+=(i)+"-> "+selection1.html()+"\n";
									}
									else {
										retour+=(i)+"-> "+selection1.attr(selection)+"\n";
									}
								}
								i++;
							}
							afficherDansDebugger(retour);
						}
						else {
							debuggerAfficheur.setText(Tr.t("Page non HTML"));
						}
					}
					else if(modeDebugger.equals("regex")) {
						String retour="";
						String regex=debuggerSelecteurCSS.getText();
						String txtMasque=debuggerMasque.getText().trim();

						Pattern p = new Pattern(regex);
						int masque=1;
						if(!txtMasque.equals("")) {
							masque=Integer.parseInt(txtMasque);
						}
						Matcher m = p.matcher(codeSource);
						if(masque<0)
							afficherDansDebugger(m.toString());
						if(m.find()) {
							retour=m.group(masque);
						}
						else {
							retour=Tr.t("Non trouvé");
						}
						afficherDansDebugger(retour);
					}
					else if(modeDebugger.equals("regexAll")) {
						String retour="";
						String regex=debuggerSelecteurCSS.getText();
						String txtMasque=debuggerMasque.getText().trim();

						Pattern p = new Pattern(regex);
						int masque=1;
						if(!txtMasque.equals("")) {
							masque=Integer.parseInt(txtMasque);
						}
						Matcher m = p.matcher(codeSource);
						if(masque<0)
							afficherDansDebugger(m.toString());
						boolean trouve=false;
						int i=0;
						while(m.find()) {
							retour+=(i++)+"-> "+m.group(masque)+"\n";
							trouve=true;
						}
						if(!trouve) {
							retour=Tr.t("Non trouvé");
						}
						afficherDansDebugger(retour);
					}
				}
				catch(Throwable ex) {
					StackTraceElement[] st = ex.getStackTrace();
					StringBuilder aEcrire = new StringBuilder();
					for(int i=0;i<st.length;i++) {
						aEcrire.append(st [i].getClassName () + "." + st [i].getMethodName () +
								" #" + st [i].getLineNumber () + " @" + st [i].getFileName ());
					}
					afficherDansDebugger(ex.toString()+"\n\n"+aEcrire.toString());
				}
				try {
					debuggerAfficheur.setCaretPosition(0);
				}
				catch(Exception e1) {
				}
				}
				button_debugger_special.setText(Tr.t("Appliquer les changements sur")+" "+modeDebugger);
			}
		});
		GridBagConstraints gbc_button_debugger_special = new GridBagConstraints();
		gbc_button_debugger_special.insets = new Insets(0, 0, 5, 0);
		gbc_button_debugger_special.gridx = 0;
		gbc_button_debugger_special.gridy = 8;
		panel_9.add(button_debugger_special, gbc_button_debugger_special);
		
		panel_25 = new JPanel();
		GridBagConstraints gbc_panel_25 = new GridBagConstraints();
		gbc_panel_25.insets = new Insets(0, 0, 5, 0);
		gbc_panel_25.fill = GridBagConstraints.BOTH;
		gbc_panel_25.gridx = 0;
		gbc_panel_25.gridy = 9;
		panel_9.add(panel_25, gbc_panel_25);
		
		lblNewLabel_12 = new JLabel(Tr.t("Tester un post-traitment")+" :");
		panel_25.add(lblNewLabel_12);
		
		posttrraitement = new JComboBox();
		posttrraitement.setModel(new DefaultComboBoxModel(new String[] {"null or nothing = stripTags + standardizeText", "description or d = standardizeText", "price or p = htmlToPrice", "number, decimal, float or n = number with decimal", "integer or i = numeric integer", "none or - or . or 0 = nothing"}));
		panel_25.add(posttrraitement);
		
		button_debugger_special_1 = new JButton("OK");
		button_debugger_special_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String contenuDebuggeur=debuggerAfficheur.getText();
				Object retour;
				if(posttrraitement.getSelectedIndex()==0) { // std ou chaine vide
					retour=Fc.stripTags(Fc.remplacerCaracteresHTML(Fc.remplacerCaracteresHTML(contenuDebuggeur)).replaceAll("[^\\x{0000}-\\x{FFEE}]","").replaceAll("\\s+", " ").trim()); // Autres caractères pouvant être des émoji
				}
				else if(posttrraitement.getSelectedIndex()==1) { // fct description
					retour=Fc.trimWithTags(Fc.remplacerCaracteresHTML(Fc.remplacerCaracteresHTML(contenuDebuggeur)).replaceAll("[^\\x{0000}-\\x{FFEE}]","").replaceAll("\\s+", " ")); // Autres caractères pouvant être des émoji
				}
				else if(posttrraitement.getSelectedIndex()==2) { // fct price
					retour=Fc.htmlToPrice(contenuDebuggeur, -1, null);
				}
				else if(posttrraitement.getSelectedIndex()==3) { // fct number or decimal
					retour=Fc.toNumber(Fc.stripTags(Fc.remplacerCaracteresHTML(Fc.remplacerCaracteresHTML(contenuDebuggeur)).replaceAll("[^\\x{0000}-\\x{FFEE}]","").replaceAll("\\s+", " ").trim()),false,true); // Autres caractères pouvant être des émoji
				}
				else if(posttrraitement.getSelectedIndex()==4) { // fct integer
					retour=Fc.toNumber(Fc.stripTags(Fc.remplacerCaracteresHTML(Fc.remplacerCaracteresHTML(contenuDebuggeur)).replaceAll("[^\\x{0000}-\\x{FFEE}]","").replaceAll("\\s+", " ").trim()),true,true); // Autres caractères pouvant être des émoji
				}
				else {// pas de fct
					retour=contenuDebuggeur;
				}
				
				
				afficherDansDebugger(retour);
			}
		});
		button_debugger_special_1.setIcon(new ImageIcon(Developpeur.class.getResource("/img/variable_tab.png")));
		panel_25.add(button_debugger_special_1);
		
		scrollPane_5 = new JScrollPane();
		GridBagConstraints gbc_scrollPane_5 = new GridBagConstraints();
		gbc_scrollPane_5.fill = GridBagConstraints.BOTH;
		gbc_scrollPane_5.gridx = 0;
		gbc_scrollPane_5.gridy = 10;
		panel_9.add(scrollPane_5, gbc_scrollPane_5);
		
		debuggerAfficheur = new JTextArea();
		Fc.creerMenuClicDroit(debuggerAfficheur);
		debuggerAfficheur.setWrapStyleWord(true);
		debuggerAfficheur.setLineWrap(true);
		scrollPane_5.setViewportView(debuggerAfficheur);
		panel_debug.hide();
		
		tabbedPane_1 = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane_1.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if(reactivateurActionSynchroConsole!=null) {
					reactivateurActionSynchroConsole.stop=true;
				}
				if(tabbedPane_1.getSelectedIndex()==2) {
					creerAssistant();
				}
				else if(tabbedPane_1.getSelectedIndex()==1) {
					nomScriptOption.setText(nom.getText());
				}
				else if(tabbedPane_1.getSelectedIndex()==3) { // Cloud
					if(isModifNonEnregistreeParametresAssistant()) {
						String [] choix= {Tr.t("Oui"),Tr.t("Non")};
						int reponse=0;
						if(GestionnaireCloud.gestionnaireCloud==null) {
							synchronized(verrouBoitesDialogue) {
								reponse = JOptionPane.showOptionDialog(null, Tr.t("Voulez vous intégrer les modifications faites dans l'Assistant dans le Script ?"), Tr.t("Modifications non enregistré !"), JOptionPane.YES_NO_CANCEL_OPTION,
									    JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
							}
						}
						if(reponse == 0) { //Oui
							modifierScriptEnFonctionDeLassistant();
						}
					}
					rafraichirListeCrawling();
				}
				else if(tabbedPane_1.getSelectedIndex()==0) { // Onglet script
					if(isModifNonEnregistreeParametresAssistant()) {
						if(GestionnaireCloud.gestionnaireCloud==null ) {
							String [] choix= {Tr.t("Oui"),Tr.t("Non")};
							int reponse=0;
							if(GestionnaireCloud.gestionnaireCloud==null) {
								synchronized(verrouBoitesDialogue) {
									reponse = JOptionPane.showOptionDialog(null, Tr.t("Voulez vous intégrer les modifications faites dans l'Assistant dans le Script ?"), Tr.t("Modifications non enregistré !"), JOptionPane.YES_NO_CANCEL_OPTION,
										    JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
								}
							}
							if(reponse == 0) { //Oui
								modifierScriptEnFonctionDeLassistant();
							}
						}
					}
				}
			}
		});
		splitPane.setRightComponent(tabbedPane_1);
		
		panel_script = new JPanel();
		tabbedPane_1.addTab("Scripts", null, panel_script, null);
		panel_script.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,},
			new RowSpec[] {
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				RowSpec.decode("default:grow"),}));
		
		JLabel lblNom = new JLabel(Tr.t("Nom")+" :");
		panel_script.add(lblNom, "2, 2, right, default");
		
		nom = new JTextField();
		nom.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.isConsumed()) {
					return;
				}
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer,Tr.t("Enregistrer")), false,false,null);
				}
				// recherche
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_F&&editeur.modeNormal==true) {

					developpeur.rechercheEditeur.show();
					developpeur.btnRemplacer.show();
					developpeur.btnRechercher.show();
					developpeur.btnRechercherArriere.show();
					developpeur.btnCasse.show();
					developpeur.btnRechercheRegex.show();
					developpeur.remplacement.show();
					editeur.supprimerSurbrillance();
					if(editeur.textArea.getSelectedText()!=null&&!editeur.textArea.getSelectedText().equals("")) {
						developpeur.rechercheEditeur.setText(editeur.textArea.getSelectedText().trim());
						editeur.prochainMatch(developpeur.rechercheEditeur.getText().trim());
					}
					if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
						developpeur.rechercheEditeur.requestFocus();
						synchronized (developpeur.getTreeLock()) {
							developpeur.revalidate();
						}
						developpeur.rechercheEditeur.selectAll();
					}
				}
				
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_H&&editeur.modeNormal==true) {

					developpeur.rechercheEditeur.show();
					developpeur.btnRemplacer.show();
					developpeur.btnRechercher.show();
					developpeur.btnRechercherArriere.show();
					developpeur.btnCasse.show();
					developpeur.btnRechercheRegex.show();
					developpeur.remplacement.show();
					editeur.supprimerSurbrillance();
					developpeur.rechercheEditeur.setText(editeur.textArea.getSelectedText().trim());
					editeur.remplacer(developpeur.remplacement.getText(), developpeur.rechercheEditeur.getText().trim());
					editeur.prochainMatch(developpeur.rechercheEditeur.getText().trim());
					if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
						developpeur.rechercheEditeur.requestFocus();
						synchronized (developpeur.getTreeLock()) {
							developpeur.revalidate();
						}
						developpeur.rechercheEditeur.selectAll();
					}
				}
			}
		});
		Fc.creerMenuClicDroit(nom);
		nom.setEnabled(false);
		panel_script.add(nom, "4, 2, 15, 1, fill, default");
		nom.setColumns(10);
		
		btnEnregistrer = new JButton(Tr.t("Enregistrer"));
		btnEnregistrer.setIcon(new ImageIcon(Developpeur.class.getResource("/img/save.png")));
		btnEnregistrer.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					if(e.getClickCount()==3) {
						editeur.ameliorerScript("INITIAL");
						editeur.ameliorerScript("FORPAGE");
						editeur.ameliorerScript("FINAL");
					}
					else {
						new PanCategoriesScript(scriptCourant,siteCourant);
					}
				}
			}
		});
		btnEnregistrer.setEnabled(false);
		btnEnregistrer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enregistrerScript(new BoutonTroisPoints(btnEnregistrer,Tr.t("Enregistrer")), false,false,null);
			}
		});
		panel_script.add(btnEnregistrer, "20, 2");
		
		lblUrlDuSite = new JLabel(Tr.t("URL du site")+" :");
		panel_script.add(lblUrlDuSite, "2, 4, right, default");
		
		url = new JTextField();
		url.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.isConsumed()) {
					return;
				}
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer,Tr.t("Enregistrer")), false,false,null);
				}
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_F&&editeur.modeNormal==true) {

					developpeur.rechercheEditeur.show();
					developpeur.btnRemplacer.show();
					developpeur.btnRechercher.show();
					developpeur.btnRechercherArriere.show();
					developpeur.btnCasse.show();
					developpeur.btnRechercheRegex.show();
					developpeur.remplacement.show();
					editeur.supprimerSurbrillance();
					if(editeur.textArea.getSelectedText()!=null&&!editeur.textArea.getSelectedText().equals("")) {
						developpeur.rechercheEditeur.setText(editeur.textArea.getSelectedText().trim());
						editeur.prochainMatch(developpeur.rechercheEditeur.getText().trim());
					}
					if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
						developpeur.rechercheEditeur.requestFocus();
						synchronized (developpeur.getTreeLock()) {
							developpeur.revalidate();
						}
						developpeur.rechercheEditeur.selectAll();
					}
				}
				
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_H&&editeur.modeNormal==true) {

					developpeur.rechercheEditeur.show();
					developpeur.btnRemplacer.show();
					developpeur.btnRechercher.show();
					developpeur.btnRechercherArriere.show();
					developpeur.btnCasse.show();
					developpeur.btnRechercheRegex.show();
					developpeur.remplacement.show();
					editeur.supprimerSurbrillance();
					developpeur.rechercheEditeur.setText(editeur.textArea.getSelectedText().trim());
					editeur.remplacer(developpeur.remplacement.getText(), developpeur.rechercheEditeur.getText().trim());
					editeur.prochainMatch(developpeur.rechercheEditeur.getText().trim());
					if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
						developpeur.rechercheEditeur.requestFocus();
						synchronized (developpeur.getTreeLock()) {
							developpeur.revalidate();
						}
						developpeur.rechercheEditeur.selectAll();
					}
				}
			}
		});
		Fc.creerMenuClicDroit(url);
		url.setEnabled(false);
		panel_script.add(url, "4, 4, 13, 1, fill, default");
		url.setColumns(10);
		
		actif = new JCheckBox(Tr.t("Actif"));
		actif.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.isConsumed()) {
					return;
				}
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer,Tr.t("Enregistrer")), false,false,null);
				}
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_F&&editeur.modeNormal==true) {

					developpeur.rechercheEditeur.show();
					developpeur.btnRemplacer.show();
					developpeur.btnRechercher.show();
					developpeur.btnRechercherArriere.show();
					developpeur.btnCasse.show();
					developpeur.btnRechercheRegex.show();
					developpeur.remplacement.show();
					editeur.supprimerSurbrillance();
					if(editeur.textArea.getSelectedText()!=null&&!editeur.textArea.getSelectedText().equals("")) {
						developpeur.rechercheEditeur.setText(editeur.textArea.getSelectedText().trim());
						editeur.prochainMatch(developpeur.rechercheEditeur.getText().trim());
					}
					if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
						developpeur.rechercheEditeur.requestFocus();
						synchronized (developpeur.getTreeLock()) {
							developpeur.revalidate();
						}
						developpeur.rechercheEditeur.selectAll();
					}
				}
				
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_H&&editeur.modeNormal==true) {

					developpeur.rechercheEditeur.show();
					developpeur.btnRemplacer.show();
					developpeur.btnRechercher.show();
					developpeur.btnRechercherArriere.show();
					developpeur.btnCasse.show();
					developpeur.btnRechercheRegex.show();
					developpeur.remplacement.show();
					editeur.supprimerSurbrillance();
					developpeur.rechercheEditeur.setText(editeur.textArea.getSelectedText().trim());
					editeur.remplacer(developpeur.remplacement.getText(), developpeur.rechercheEditeur.getText().trim());
					editeur.prochainMatch(developpeur.rechercheEditeur.getText().trim());
					if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
						developpeur.rechercheEditeur.requestFocus();
						synchronized (developpeur.getTreeLock()) {
							developpeur.revalidate();
						}
						developpeur.rechercheEditeur.selectAll();
					}
				}
			}
		});
		
		boutonLienExt = new JButton("");
		boutonLienExt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Desktop.isDesktopSupported()) {
				    return;
				}

				if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				    return;
				}
				try {
					String lien=url.getText().trim();
					if(!lien.equals("")) {
						Desktop.getDesktop().browse(new URI(lien));
						Developpeur.developpeur.revaliderApresDelai();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				}
			}
		});
		boutonLienExt.setIcon(new ImageIcon(Developpeur.class.getResource("/img/external.png")));
		boutonLienExt.setToolTipText(Tr.t("Ouvrir le lien dans le navigateur"));
		panel_script.add(boutonLienExt, "18, 4");
		actif.setEnabled(false);
		panel_script.add(actif, "20, 4");
		
		typeScript = new JComboBox();
		typeScript.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.isConsumed()) {
					return;
				}
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer,Tr.t("Enregistrer")), false);
				}
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_F&&editeur.modeNormal==true) {

					developpeur.rechercheEditeur.show();
					developpeur.btnRemplacer.show();
					developpeur.btnRechercher.show();
					developpeur.btnRechercherArriere.show();
					developpeur.btnCasse.show();
					developpeur.btnRechercheRegex.show();
					developpeur.remplacement.show();
					editeur.supprimerSurbrillance();
					if(editeur.textArea.getSelectedText()!=null&&!editeur.textArea.getSelectedText().equals("")) {
						developpeur.rechercheEditeur.setText(editeur.textArea.getSelectedText().trim());
						editeur.prochainMatch(developpeur.rechercheEditeur.getText().trim());
					}
					if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
						developpeur.rechercheEditeur.requestFocus();
						synchronized (developpeur.getTreeLock()) {
							developpeur.revalidate();
						}
						developpeur.rechercheEditeur.selectAll();
					}
				}
				
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_H&&editeur.modeNormal==true) {

					developpeur.rechercheEditeur.show();
					developpeur.btnRemplacer.show();
					developpeur.btnRechercher.show();
					developpeur.btnRechercherArriere.show();
					developpeur.btnCasse.show();
					developpeur.btnRechercheRegex.show();
					developpeur.remplacement.show();
					editeur.supprimerSurbrillance();
					developpeur.rechercheEditeur.setText(editeur.textArea.getSelectedText().trim());
					editeur.remplacer(developpeur.remplacement.getText(), developpeur.rechercheEditeur.getText().trim());
					editeur.prochainMatch(developpeur.rechercheEditeur.getText().trim());
					if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
						developpeur.rechercheEditeur.requestFocus();
						synchronized (developpeur.getTreeLock()) {
							developpeur.revalidate();
						}
						developpeur.rechercheEditeur.selectAll();
					}
				}
			}
		});
		typeScript.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				if(scriptCourant!=null&&scriptTmp!=null) {
					if(typeScript.getSelectedIndex()==0) { // initial
						scriptTmp.scriptLiens=postTraitementScriptGroovy(editeur.getText());
					}
					else if(typeScript.getSelectedIndex()==1) { // forpage
						scriptTmp.scriptGroovy=postTraitementScriptGroovy(editeur.getText());
					}
					else { // final
						scriptTmp.scriptFinal=postTraitementScriptGroovy(editeur.getText());
					}
				}
			}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		typeScript.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if(scriptCourant!=null&&scriptTmp!=null) { // Récupère une version à jour du script
					Editeur.balayeurDesPointsDArret.majPointsArret();
					if(typeScript.getSelectedIndex()==0) { // initial
						scriptTmp.scriptLiens=postTraitementScriptGroovy(editeur.getText());
					}
					else if(typeScript.getSelectedIndex()==1) { // forpage
						scriptTmp.scriptGroovy=postTraitementScriptGroovy(editeur.getText());
					}
					else { // final
						scriptTmp.scriptFinal=postTraitementScriptGroovy(editeur.getText());
					}
				}
			}
		});
		typeScript.setEnabled(false);
		typeScript.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() != ItemEvent.SELECTED) { // sinon double passage
					return;
				}
				if(scriptCourant!=null&&scriptTmp!=null) {
					if(typeScript.getSelectedIndex()==0) { // initial
						editeur.setText(preTraitementScriptGroovy(scriptTmp.scriptLiens));
					}
					else if(typeScript.getSelectedIndex()==1) { // forpage
						editeur.setText(preTraitementScriptGroovy(scriptTmp.scriptGroovy));
					}
					else { // final
						editeur.setText(preTraitementScriptGroovy(scriptTmp.scriptFinal));
					}
					editeur.setCaretPosition0();
					editeur.raffraichirIconesBarrePointsArret();
				}
			}
		});
		
		panel_16 = new JPanel();
		FlowLayout flowLayout_2 = (FlowLayout) panel_16.getLayout();
		flowLayout_2.setAlignment(FlowLayout.RIGHT);
		panel_script.add(panel_16, "2, 6, fill, fill");
		
		
		boutonSwitchModeScript = new JButton("");
		boutonSwitchModeScript.setIcon(new ImageIcon(Developpeur.class.getResource("/img/changer.png")));
		panel_16.add(boutonSwitchModeScript);
		boutonSwitchModeScript.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(modeScriptCrawling) {
					boolean continuer=true;
					String scriptFinal,scriptGroovy;
					if(typeScript.getSelectedIndex()==0) { // initial
						scriptFinal=scriptTmp.scriptFinal;
						scriptGroovy=scriptTmp.scriptGroovy;
					}
					else if(typeScript.getSelectedIndex()==1) { // forpage
						scriptGroovy=editeur.getText();
						scriptFinal=scriptTmp.scriptFinal;
					}
					else { // final
						scriptFinal=editeur.getText();
						scriptGroovy=scriptTmp.scriptGroovy;
					}
					if((scriptFinal!=null&&!scriptFinal.trim().equals(""))||(scriptGroovy!=null&&!scriptGroovy.trim().equals(""))) {
						continuer=false;
						if(GestionnaireCloud.gestionnaireCloud==null) {
							String [] choix= {Tr.t("Oui"),Tr.t("Annuler")};
							synchronized(verrouBoitesDialogue) {
								int reponse = JOptionPane.showOptionDialog(null, Tr.t("Ce script contient un script FORPAGE ou un script FINAL, en le transformant en script simple, ces deux scripts seront effacés ! Êtes-vous vraiment sûr de vouloir faire cela ?"), Tr.t("Attention"), JOptionPane.YES_NO_OPTION,
									    JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
								if(reponse == 0) { //Oui
									continuer=true;
								}
							}
						}
						else {
							continuer=true;
						}
					}
					if(continuer) {
						champsPourScriptSimple();
						modeScriptCrawling=false;
					}
				}
				else {
					champsPourScriptCrawling();
					modeScriptCrawling=true;
				}
			}
		});
		boutonSwitchModeScript.setToolTipText(Tr.t("Changer Script simple / Script de crawling"));
		
		lblModeScript = new JLabel(Tr.t("Script de crawling")+" :");
		lblModeScript.setHorizontalAlignment(SwingConstants.RIGHT);
		panel_16.add(lblModeScript);
		typeScript.setModel(new DefaultComboBoxModel(new String[] {"INITIAL - " + Tr.t("Script exécuté au début du crawl (identification, chargement de liens...)"), "FORPAGE - " + Tr.t("Script exécuté sur chaque page (aspirer un produit, extraire une donnée dans un CSV...)"), "FINAL - " + Tr.t("Script exécuté à la fin du crawl (supprimer de doublons, compter les résultats...)")}));
		typeScript.setSelectedIndex(1);
		panel_script.add(typeScript, "4, 6, 17, 1, fill, default");
		
		if(editeur == null) {
			editeur=new Editeur(this, isCloud);
		}
		editeur.desactiver();
		
		rechercheEditeur = new JTextField();
		panel_script.add(rechercheEditeur, "2, 8, 3, 1, fill, default");
		rechercheEditeur.setColumns(10);
		rechercheEditeur.setText(Tr.t("Recherche"));
		rechercheEditeur.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if(rechercheEditeur.getText().trim().equals(Tr.t("Recherche"))) {
					rechercheEditeur.setText("");
				}
			}
			@Override
			public void focusLost(FocusEvent e) {
				if(rechercheEditeur.getText().trim().equals("")) {
					rechercheEditeur.setText(Tr.t("Recherche"));
				}
			}
		});
		Fc.creerMenuClicDroit(rechercheEditeur);
		rechercheEditeur.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.isConsumed()) {
					return;
				}
				if(Math.abs(System.currentTimeMillis()-editeur.dernierDeclanchement)<500) {
					return;
				}
				if(!rechercheEditeur.getText().trim().equals("")&&!rechercheEditeur.getText().trim().equals(Tr.t("Recherche"))) {
					editeur.actionsPostRecherche();
				}
				else {
					editeur.supprimerSurbrillance();
					editeur.clearNumeroRecherche();
				}
				
				if(rechercheEditeur.getText().trim().length()>300) {
					return;
				}
				if ((e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_F )||e.getKeyCode() == KeyEvent.VK_ENTER) {
					editeur.prochainMatch(rechercheEditeur.getText());
					editeur.actionsPostRecherche();
				}
				else if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_H) {
					editeur.remplacer(remplacement.getText(), developpeur.rechercheEditeur.getText().trim());
					editeur.prochainMatch(rechercheEditeur.getText().trim());
					editeur.actionsPostRecherche();
				}
				else if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_G) {
					editeur.boiteAllerALaLigne();
				}
			}
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer,Tr.t("Enregistrer")), false);
				}
			}
		});
		
		btnRechercher = new JButton("\u25BC " + Tr.t("Rechercher"));
		btnRechercher.setToolTipText("(Ctrl+F)");
		btnRechercher.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editeur.supprimerSurbrillance();
				if(rechercheEditeur.getText().trim().length()>300) {
					return;
				}
				editeur.prochainMatch(rechercheEditeur.getText().trim());
				editeur.actionsPostRecherche();
			}
		});
		panel_script.add(btnRechercher, "6, 8");
		
		remplacement = new JTextField();
		remplacement.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if(remplacement.getText().trim().equals(Tr.t("Remplacement"))) {
					remplacement.setText("");
				}
			}
		});
		Fc.creerMenuClicDroit(remplacement);
		remplacement.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.isConsumed()) {
					return;
				}
				if(rechercheEditeur.getText().trim().length()>300) {
					return;
				}
				if ((e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_F)) {
					editeur.prochainMatch(rechercheEditeur.getText().trim());
					editeur.actionsPostRecherche();
				}
				else if ((e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_H)||e.getKeyCode() == KeyEvent.VK_ENTER) {
					editeur.remplacer(remplacement.getText(), developpeur.rechercheEditeur.getText().trim());
					editeur.prochainMatch(rechercheEditeur.getText().trim());
					editeur.actionsPostRecherche();
				}
				if(!rechercheEditeur.getText().trim().equals("")&&!rechercheEditeur.getText().trim().equals(Tr.t("Recherche"))) {
					editeur.actionsPostRecherche();
				}
				else {
					editeur.supprimerSurbrillance();
					editeur.clearNumeroRecherche();
				}
			}
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.isConsumed()) {
					return;
				}
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer,Tr.t("Enregistrer")), false,false,null);
				}
			}
		});
		remplacement.setText(Tr.t("Remplacement"));
		
		
		btnRechercherArriere = new JButton("\u25B2");
		btnRechercherArriere.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editeur.supprimerSurbrillance();
				if(rechercheEditeur.getText().trim().length()>300) {
					return;
				}
				editeur.prochainMatch(rechercheEditeur.getText().trim(),true);
				editeur.actionsPostRecherche();
			}
		});
		panel_script.add(btnRechercherArriere, "8, 8");
		
		panel_script.add(remplacement, "16, 8, 3, 1, fill, default");
		remplacement.setColumns(10);
		
		btnCasse = new JToggleButton("");
		btnCasse.setToolTipText(Tr.t("Recherche sensible à la casse"));
		btnCasse.setIcon(new ImageIcon(Developpeur.class.getResource("/img/casse.png")));
		panel_script.add(btnCasse, "10, 8");
		
		btnRechercheRegex = new JToggleButton("");
		btnRechercheRegex.setToolTipText(Tr.t("Recherche par expression régulière"));
		btnRechercheRegex.setIcon(new ImageIcon(Developpeur.class.getResource("/img/regex.png")));
		panel_script.add(btnRechercheRegex, "12, 8");
		
		numeroRecherche = new JLabel("");
		panel_script.add(numeroRecherche, "14, 8, right, default");
		
		btnRemplacer = new JButton(Tr.t("Remplacer"));
		btnRemplacer.setToolTipText("(Ctrl+H)");
		btnRemplacer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!editeur.isSurbrillanceCourant()) { // Si déja surbrillance l'utilisateur veut remplacer et non changer la sélection
					editeur.supprimerSurbrillance();
					if(rechercheEditeur.getText().trim().length()>300) {
						return;
					}
					editeur.prochainMatch(rechercheEditeur.getText().trim());
					editeur.actionsPostRecherche();
				}
				else {
					if(rechercheEditeur.getText().trim().length()>300) {
						return;
					}
					editeur.remplacer(remplacement.getText(), developpeur.rechercheEditeur.getText().trim());
					editeur.prochainMatch(rechercheEditeur.getText().trim());
					editeur.actionsPostRecherche();
				}
			}
		});
		panel_script.add(btnRemplacer, "20, 8");
		
		panel_script.add(editeur, "2, 10, 19, 1, fill, fill");
		rechercheEditeur.hide();
		remplacement.hide();
		btnRemplacer.hide();
		btnRechercher.hide();
		btnRechercherArriere.hide();
		developpeur.btnCasse.hide();
		developpeur.btnRechercheRegex.hide();
		
		panel_regex = new JPanel();
		panel_regex.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("50dlu"),},
			new RowSpec[] {
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,}));
		
		lblNewLabel_17 = new JLabel(Tr.t("Expression régulière pour le nom du produit :"));
		panel_regex.add(lblNewLabel_17, "2, 2, right, default");
		
		regexNom = new ChampsSelecteur("REGEX","", developpeur,"'");
		panel_regex.add(regexNom, "4, 2, fill, default");
		
		lblNewLabel_18 = new JLabel(Tr.t("Numéro du masque à extraire :"));
		panel_regex.add(lblNewLabel_18, "6, 2, right, default");
		
		masqueNom = new JTextField();
		masqueNom.setEnabled(false);
		panel_regex.add(masqueNom, "8, 2, fill, default");
		masqueNom.setColumns(10);
		
		lblNewLabel_19 = new JLabel(Tr.t("Expression régulière pour le prix du produit :"));
		panel_regex.add(lblNewLabel_19, "2, 4, right, default");
		
		regexPrix = new ChampsSelecteur("REGEX","", developpeur,"'");
		panel_regex.add(regexPrix, "4, 4, fill, default");
		
		lblNewLabel_22 = new JLabel(Tr.t("Numéro du masque à extraire :"));
		panel_regex.add(lblNewLabel_22, "6, 4, right, default");
		
		masquePrix = new JTextField();
		masquePrix.setEnabled(false);
		masquePrix.setColumns(10);
		panel_regex.add(masquePrix, "8, 4, fill, default");
		
		lblNewLabel_20 = new JLabel(Tr.t("Expression régulière pour l'image du produit :"));
		panel_regex.add(lblNewLabel_20, "2, 6, right, default");
		
		regexImage = new ChampsSelecteur("REGEX","", developpeur,"'");
		panel_regex.add(regexImage, "4, 6, fill, default");
		
		lblNewLabel_23 = new JLabel(Tr.t("Numéro du masque à extraire :"));
		panel_regex.add(lblNewLabel_23, "6, 6, right, default");
		
		masqueImage = new JTextField();
		masqueImage.setEnabled(false);
		masqueImage.setColumns(10);
		panel_regex.add(masqueImage, "8, 6, fill, default");
		
		lblNewLabel_21 = new JLabel("Expression régulière pour la référence du produit :");
		panel_regex.add(lblNewLabel_21, "2, 8, right, default");
		
		regexRef = new ChampsSelecteur("REGEX","", developpeur,"'");
		panel_regex.add(regexRef, "4, 8, fill, default");
		
		lblNewLabel_24 = new JLabel(Tr.t("Numéro du masque à extraire :"));
		panel_regex.add(lblNewLabel_24, "6, 8, right, default");
		
		regexNom.desactiver();
		regexPrix.desactiver();
		regexImage.desactiver();
		regexRef.desactiver();
		
		masqueRef = new JTextField();
		masqueRef.setEnabled(false);
		masqueRef.setColumns(10);
		panel_regex.add(masqueRef, "8, 8, fill, default");
		
		btnEnregistrer_2 = new JButton(Tr.t("Enregistrer"));
		btnEnregistrer_2.setEnabled(false);
		btnEnregistrer_2.setIcon(new ImageIcon(Developpeur.class.getResource("/img/save.png")));
		btnEnregistrer_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enregistrerScript(new BoutonTroisPoints(btnEnregistrer_2,Tr.t("Enregistrer")), false);
			}
		});
		
		lblNewLabel_25 = new JLabel(" ");
		panel_regex.add(lblNewLabel_25, "4, 10");
		panel_regex.add(btnEnregistrer_2, "2, 12, 7, 1");
		
		scrollPane_options = new JScrollPane();
		tabbedPane_1.addTab("Options", null, scrollPane_options, null);
		
		panel_options = new JPanel();
		scrollPane_options.setViewportView(panel_options);
		panel_options.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),},
			new RowSpec[] {
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,}));
		
		nomScriptOption = new JLabel("");
		nomScriptOption.setFont(new Font("Tahoma", Font.BOLD, 15));
		nomScriptOption.setHorizontalAlignment(SwingConstants.CENTER);
		panel_options.add(nomScriptOption, "2, 2, 3, 1");
		
		lblNewLabel_16 = new JLabel(" ");
		panel_options.add(lblNewLabel_16, "2, 4");
		
		lblRegexUrl = new JLabel(Tr.t("Expression régulière pour les URL à éviter")+" :");
		panel_options.add(lblRegexUrl, "2, 6, right, default");
			
		regexUrlBloquer = new JTextField();
		regexUrlBloquer.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer_1,Tr.t("Enregistrer")), false);
				}
			}
		});
		Fc.creerMenuClicDroit(regexUrlBloquer);
		regexUrlBloquer.setEnabled(false);
		panel_options.add(regexUrlBloquer, "4, 6, fill, default");
		regexUrlBloquer.setColumns(10);
		
		lblHttpuseragent = new JLabel("HTTP-User-Agent :");
		panel_options.add(lblHttpuseragent, "2, 8, right, default");
		
		httpAgent = new JComboBox();
		httpAgent.setEditable(true);
		httpAgent.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer_1,Tr.t("Enregistrer")), false);
				}
			}
		});
		httpAgent.setModel(new DefaultComboBoxModel(new String[] {"Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:87.0) Gecko/20100101 Firefox/87.0", "Mozilla/5.0 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)", "Twitterbot/1.0", "Mozilla/5.0 (Linux; Android 8.0.0; SM-G960F Build/R16NW) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.84 Mobile Safari/537.36"}));
		httpAgent.setEnabled(false);
		panel_options.add(httpAgent, "4, 8, fill, default");
		
		lblOrdreDansLanalyse = new JLabel(Tr.t("Ordre dans l'analyse")+" :");
		panel_options.add(lblOrdreDansLanalyse, "2, 10, right, default");
		
		ordre = new JTextField();
		ordre.setEnabled(false);
		panel_options.add(ordre, "4, 10, fill, default");
		ordre.setColumns(10);
		Fc.creerMenuClicDroit(ordre);
		ordre.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer_1,Tr.t("Enregistrer")), false);
				}
			}
		});
		
		lblProfondeur = new JLabel(Tr.t("Profondeur")+" :");
		panel_options.add(lblProfondeur, "2, 12, right, default");
		
		profondeur = new JTextField();
		profondeur.setEnabled(false);
		profondeur.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer_1,Tr.t("Enregistrer")), false);
				}
			}
		});
		Fc.creerMenuClicDroit(profondeur);
		panel_options.add(profondeur, "4, 12, fill, default");
		profondeur.setColumns(10);
		
		lblDlaiEntreLes = new JLabel(Tr.t("Délai entre les requêtes (millisecondes)")+"  :");
		panel_options.add(lblDlaiEntreLes, "2, 14, right, default");
		
		delai = new JTextField();
		delai.setEnabled(false);
		Fc.creerMenuClicDroit(delai);
		delai.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer_1,Tr.t("Enregistrer")), false);
				}
			}
		});
		panel_options.add(delai, "4, 14, fill, default");
		delai.setColumns(10);
		
		lblNombreMaximumDurl = new JLabel(Tr.t("Nombre maximum d'URL à visiter")+"  :");
		panel_options.add(lblNombreMaximumDurl, "2, 16, right, default");
		
		maxUrl = new JTextField();
		maxUrl.setEnabled(false);
		Fc.creerMenuClicDroit(maxUrl);
		maxUrl.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer_1,Tr.t("Enregistrer")), false);
				}
			}
		});
		
		lblSuiviCookie = new JLabel(Tr.t("Mode de suivi des cookie")+"  :");
		panel_options.add(lblSuiviCookie, "2, 18, right, default");
		panel_options.add(maxUrl, "4, 16, fill, default");
		maxUrl.setColumns(10);
		
		modeSuiviCookies = new JComboBox();
		modeSuiviCookies.setEnabled(false);
		modeSuiviCookies.setModel(new DefaultComboBoxModel(new String[] {Tr.t("Aucun suivi"), Tr.t("Suivi lors du parcours des pages par crawling"), Tr.t("Suivi lors du crawling et de l'appels à des fonctions HTTP (getPage, post, etc.)"), Tr.t("Suivi lors du crawling, des fonctions et lors des erreurs HTTP"),Tr.t("Crawling via Firefox pour prendre en compte les interactions Javascript")}));
		modeSuiviCookies.setSelectedIndex(2);
		panel_options.add(modeSuiviCookies, "4, 18, fill, default");
		
		lblurlsAutoSavProgression = new JLabel("Make a progress backup every X urls visited  :");
		panel_options.add(lblurlsAutoSavProgression, "2, 20, right, default");
		
		urlsAutoSavProgression = new JTextField();
		urlsAutoSavProgression.setEnabled(false);
		urlsAutoSavProgression.setColumns(10);
		panel_options.add(urlsAutoSavProgression, "4, 20, fill, default");
		Fc.creerMenuClicDroit(urlsAutoSavProgression);
		urlsAutoSavProgression.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer_1,Tr.t("Enregistrer")), false);
				}
			}
		});
		
		chckbxisSynchronise = new JCheckBox(Tr.t("Synchoniser le script (le récupèrer à jour sur un autre poste)"));
		panel_options.add(chckbxisSynchronise, "4, 22");
		
		lblNombreDeTches = new JLabel(Tr.t("Nombre de tâches de crawling parallèle")+"  :");
		panel_options.add(lblNombreDeTches, "2, 24, right, default");
		
		nbTaches = new JTextField();
		nbTaches.setEnabled(false);
		panel_options.add(nbTaches, "4, 24, fill, default");
		nbTaches.setColumns(10);
		Fc.creerMenuClicDroit(nbTaches);
		nbTaches.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.isControlDown()&&e.getKeyCode() == KeyEvent.VK_S) {
					developpeur.enregistrerScript(new BoutonTroisPoints(developpeur.btnEnregistrer_1,Tr.t("Enregistrer")), false);
				}
			}
		});
		
		btnEnregistrer_1 = new JButton(Tr.t("Enregistrer"));
		btnEnregistrer_1.setIcon(new ImageIcon(Developpeur.class.getResource("/img/save.png")));
		btnEnregistrer_1.setEnabled(false);
		btnEnregistrer_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enregistrerScript(new BoutonTroisPoints(btnEnregistrer_1,Tr.t("Enregistrer")), false);
			}
		});
		
		lblNewLabel_7 = new JLabel("<html>"+Tr.t("Note : pour utiliser plusieurs tâches votre script doit être compatible (parallélisé) sans quoi des doublons peuvent apparaître et d'autres bugs se produire")+"</html>");
		panel_options.add(lblNewLabel_7, "4, 26");
		panel_options.add(btnEnregistrer_1, "4, 30");
		
		panel_17 = new JPanel();
		FlowLayout flowLayout_3 = (FlowLayout) panel_17.getLayout();
		flowLayout_3.setAlignment(FlowLayout.LEFT);
		panel_options.add(panel_17, "4, 34, fill, fill");
		
		exporterGRC = new JButton(Tr.t("Exporter ce script en GRC"));
		exporterGRC.setEnabled(false);
		exporterGRC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scriptCourant.grc(false);
			}
		});
		exporterGRC.setIcon(new ImageIcon(Developpeur.class.getResource("/img/logo_16.png")));
		exporterGRC.setHorizontalAlignment(SwingConstants.LEFT);
		panel_17.add(exporterGRC);
		
		boutonCopierIdUnique = new JButton(Tr.t("Copier l'ID unique du script"));
		boutonCopierIdUnique.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Fc.setPressepapier(scriptCourant.idUnique+"");
			}
		});
		panel_17.add(boutonCopierIdUnique);
		
		btnNewButton_22 = new JButton(Tr.t("Dupliquer"));
		btnNewButton_22.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Concurrent duplicata=scriptCourant.dupliquer(siteCourant);
				btnNewButton_22.setText("...");
				new Thread() {
					public void run() {
						enregistrerScript(duplicata, siteCourant, false,false,false,true,new BoutonTroisPoints(btnNewButton_22,Tr.t("Dupliquer")), null);
						Site.removeFromConfig(siteCourant);
						synchronized(conf) {
							conf.sites.add(0,siteCourant); // en début de liste
						}
						siteCourant.maj();
						ouvrirSite(siteCourant!=null?siteCourant:null,false);
						conf.enregitrer();
					}
				}.start();

			}
		});
		panel_17.add(btnNewButton_22);
		
		panel_assistant = new JPanel();
		tabbedPane_1.addTab(Tr.t("Assistant"), null, panel_assistant, null);
		panel_assistant.setLayout(new BorderLayout(0, 0));
		
		scrollPane_2 = new JScrollPane();
		scrollPane_2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panel_assistant.add(scrollPane_2);
		
		assistant = new JPanel();
		scrollPane_2.setViewportView(assistant);
		assistant.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent event) {
				JScrollBar scrollBar = scrollPane_2.getVerticalScrollBar();
				int rotation = event.getWheelRotation();
				if (scrollBar != null)
					scrollBar.setValue((int) (scrollBar.getValue() + 
					scrollBar.getBlockIncrement(rotation) * rotation*0.1 -
					scrollBar.getBlockIncrement()*2 * rotation *0.1));
				}
			}
		);
		assistant.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("200dlu"),
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormSpecs.RELATED_GAP_COLSPEC,},
			new RowSpec[] {
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				RowSpec.decode("70dlu"),
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,}));
		
		lblNewLabel_3 = new JLabel(Tr.t("Ce script ne gère pas l'assistant de personnalisation"));
		lblNewLabel_3.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblNewLabel_3.setHorizontalAlignment(SwingConstants.CENTER);
		assistant.add(lblNewLabel_3, "2, 4, 3, 1");
		
		lblNewLabel_4 = new JLabel(Tr.t("Comment interfacer ce script avec l'assistant ?"));
		lblNewLabel_4.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel_4.setFont(new Font("Tahoma", Font.ITALIC, 12));
		assistant.add(lblNewLabel_4, "2, 8, 3, 1");
		
		lblNewLabel_5 = new JLabel("<html><br>"+Tr.t("Pour cela vous devez inscrire des commentaires normalisés après les variables que vous voulez personnaliser.<br><br>Exemple pour un sélecteur css ciblant un titre :<br>myCssSelector = \"h1\" //WIZ_VARIABLE #name:Sélecteur du titre #css<br><br>Commentaires disponibles :<br><br>")+texteDocCommentaires);
		assistant.add(lblNewLabel_5, "2, 10, 3, 1");
		
		panel_cloud = new JPanel(); // onglet
		tabbedPane_1.addTab("Cloud", null, panel_cloud, null);
		panel_cloud.setLayout(new BorderLayout(0, 0));
		
		panel_20 = new JPanel(); // Haut et centre (prend toute la place)
		panel_cloud.add(panel_20, BorderLayout.CENTER);
		panel_20.setLayout(new BorderLayout(0, 0));
		
		// Haut
		panel_21 = new JPanel();
		panel_20.add(panel_21, BorderLayout.NORTH);
		panel_21.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.GROWING_BUTTON_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.GROWING_BUTTON_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,},
			new RowSpec[] {
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.PREF_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				RowSpec.decode("default:grow"),
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.LINE_GAP_ROWSPEC,
				RowSpec.decode("14px"),
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				RowSpec.decode("default:grow"),
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.LINE_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,}));
		
		progressBarCloud = new JProgressBar();
		panel_21.add(progressBarCloud, "2, 2, 5, 1");
		progressBarCloud.hide(); // cachée dés le départ
		
		lblNewLabel_9 = new JLabel(" ");
		panel_21.add(lblNewLabel_9, "2, 4");
		
		lblNomScriptCloud = new JLabel("");
		lblNomScriptCloud.setFont(new Font("Tahoma", Font.BOLD, 15));
		lblNomScriptCloud.setHorizontalAlignment(SwingConstants.CENTER);
		panel_21.add(lblNomScriptCloud, "2, 6, 5, 1");
		
		labelInfos = new JLabel(Tr.t("Aucun script séléctionné"));
		labelInfos.setHorizontalAlignment(SwingConstants.CENTER);
		panel_21.add(labelInfos, "2, 8, 5, 1, center, top");
		
		btnLancerCloud = new JButton(Tr.t("Lancer dans le Cloud"));
		btnLancerCloud.setEnabled(false);
		btnLancerCloud.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lancerScriptDansCloud(null);
			}
		});
		
		lblNewLabel_10 = new JLabel(" ");
		panel_21.add(lblNewLabel_10, "2, 10");
		
		lblNewLabel_11 = new JLabel("<html><em>"+Tr.t("idIA Tech n'est pas responsable du bon fonctionnement des scripts sur le Cloud. Les scripts doivent être testés et validés en local par les utilisateurs et les développeurs. Ils ne doivent être mis sur le Cloud que lorsque le cahier des charges est pleinement validé. Vous pouvez accéder aux logs en cas de bug. Ceci n'est qu'une plateforme d'exécution à distance et aucune assistance n'est incluse.")+"</em></html>");
		panel_21.add(lblNewLabel_11, "2, 12, 5, 1");
		btnLancerCloud.setIcon(new ImageIcon(Developpeur.class.getResource("/img/run_cloud.png")));
		panel_21.add(btnLancerCloud, "2, 14");
		
		btnProgrammerCloud = new JButton(Tr.t("Programmer régulièrement dans le Cloud"));
		btnProgrammerCloud.setEnabled(false);
		btnProgrammerCloud.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ArrayList<Programme> initialisations=GestionnaireCloud.getProgrammeActuelCloud(scriptCourant.idUnique);
				if(initialisations==null||initialisations.size()<=0) {
					new jProgramme(siteCourant.getLienConnexion(),"id="+scriptCourant.idUnique,null,null,null,true);
				}
				else {
					for(Programme initialisation:initialisations) {
						new jProgramme(siteCourant.getLienConnexion(),"id="+scriptCourant.idUnique,null,null,initialisation,true);
					}
				}
				revaliderApresDelai();
			}
		});
		btnProgrammerCloud.setIcon(new ImageIcon(Developpeur.class.getResource("/img/programmer_cloud.png")));
		panel_21.add(btnProgrammerCloud, "4, 14");
		
		btnNewButton_17 = new JButton();
		btnNewButton_17.setToolTipText(Tr.t("Acheter des crédits Cloud"));
		btnNewButton_17.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					try {
						Desktop.getDesktop().browse(new URI("https://www.store.example/achat_credits.php?code="+Developpeur.conf.codeCloud+"&typeProxy="+GestionnaireCloud.detecterProxy(scriptCourant)));
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		btnNewButton_17.setIcon(new ImageIcon(Developpeur.class.getResource("/img/credit_cloud.png")));
		panel_21.add(btnNewButton_17, "6, 14");
		
		btnLancerCloudOptions = new JButton(Tr.t("Lancer dans le Cloud avec options"));
		btnLancerCloudOptions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Lanceur lanceurCloud=new Lanceur();
				lanceurCloud.options="id="+scriptCourant.idUnique+",closeAtTheEnd,";
				new PanOptions(lanceurCloud, null, btnLancerCloudOptions,true);
				Developpeur.developpeur.revaliderApresDelai();
			}
		});
		btnLancerCloudOptions.setIcon(new ImageIcon(Developpeur.class.getResource("/img/run_cloud_options.png")));
		panel_21.add(btnLancerCloudOptions, "2, 16");
		
		panel_id_serveur_cloud = new JPanel();
		panel_21.add(panel_id_serveur_cloud, "4, 16, fill, fill");
		
		lblNewLabel_14 = new JLabel("Forcer l'id du serveur Cloud :");
		panel_id_serveur_cloud.add(lblNewLabel_14);
		
		idServeurCloud = new JTextField();
		idServeurCloud.setText("");
		panel_id_serveur_cloud.add(idServeurCloud);
		idServeurCloud.setColumns(2);
		
		panel_id_compte_cloud = new JPanel();
		panel_21.add(panel_id_compte_cloud, "2, 18, fill, fill");
		
		lblNewLabel_15 = new JLabel("Code du compte Cloud à débiter :");
		panel_id_compte_cloud.add(lblNewLabel_15);
		
		codeCloudDebit = new JTextField();
		panel_id_compte_cloud.add(codeCloudDebit);
		codeCloudDebit.setColumns(10);
		
		separator_8 = new JSeparator();
		panel_21.add(separator_8, "2, 20, 5, 1");
		
		lblNewLabel_6 = new JLabel(" ");
		panel_21.add(lblNewLabel_6, "2, 22");
		
		panel_22 = new JPanel();
		panel_20.add(panel_22, BorderLayout.CENTER);
		panel_22.setLayout(new BorderLayout(0, 0));
		
		panel_23 = new JPanel();
		panel_22.add(panel_23, BorderLayout.CENTER);
		panel_23.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),},
			new RowSpec[] {
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				RowSpec.decode("default:grow"),}));
		
		btnCloudTelechargerRapport = new JButton(Tr.t("Télécharger le rapport de crawling"));
		btnCloudTelechargerRapport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(crawlingCourant==null) {
					Fc.mess("No crawling selected", megaImporter);
				}
				else {
					new Thread() {
						public void run() {
							progressBarCloud.show();
							progressBarCloud.setIndeterminate(true);
							Integer idAction=GestionnaireCloud.demanderRapport(crawlingCourant.idCrawlingUnique,crawlingCourant.idServeur);
	
							CloudAction action=null;
							do {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								action=GestionnaireCloud.recupererUneAction(idAction);
							}while(action==null||action.date_cloture==null||action.date_cloture==0);
							if(action.erreur!=null) {
								Fc.mess(action.erreur, megaImporter);
								progressBarCloud.hide();
								return;
							}
							CloudServeur serveur=GestionnaireCloud.getInfosServeur(action.id_serveur);
	
							if(serveur!=null) {
								if(action!=null&&action.parametres!=null&&action.parametres.get("url_rapport")!=null) {
									telechargerEtOuvrirRapportCloud(action.parametres.get("url_rapport")+"");
								}
								else {
									Fc.mess("No report available", megaImporter);
								}
							}
						}
					}.start();
				}
			}
		});
		btnCloudTelechargerRapport.setIcon(new ImageIcon(Developpeur.class.getResource("/img/download.png")));
		panel_23.add(btnCloudTelechargerRapport, "2, 2, 13, 1, center, default");
		

		if(isAdmin()==false) {
			btnLancerCloudOptions.hide();
			panel_id_serveur_cloud.hide();
			panel_id_compte_cloud.hide();
		}
		
		menuBar0 = new JMenuBar();
		JMenu menu0 = new JMenu("");
		menu0.setToolTipText(Tr.t("Etat actuel"));
		menu0.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/etat.png")));
		menuBar0.add(menu0);
		
		JMenuItem item11 = new JMenuItem(Tr.t("Rapport de crawling"));
		item11.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				{
					if(crawlingCourant==null) {
						Fc.mess("No crawling selected", megaImporter);
					}
					else {
						new Thread() {
							public void run() {
								progressBarCloud.show();
								progressBarCloud.setIndeterminate(true);
								Integer idAction=GestionnaireCloud.demanderRapportParticulier(crawlingCourant.idCrawlingUnique,"Rapport simple",crawlingCourant.idServeur);

								CloudAction action=null;
								do {
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									action=GestionnaireCloud.recupererUneAction(idAction);
								}while(action==null||action.date_cloture==null||action.date_cloture==0);
								progressBarCloud.setIndeterminate(false);
								progressBarCloud.hide();
							}
						}.start();
					}
				}
			}
		});
		menu0.add(item11);
		
		JMenuItem itemEtatComplet = new JMenuItem(Tr.t("Etat mémoire complet"));
		itemEtatComplet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(crawlingCourant==null) {
					Fc.mess("No crawling selected", megaImporter);
				}
				else {
					new Thread() {
						public void run() {
							progressBarCloud.show();
							progressBarCloud.setIndeterminate(true);
							Integer idAction=GestionnaireCloud.demanderRapportParticulier(crawlingCourant.idCrawlingUnique,"Rapport memoire complet",crawlingCourant.idServeur);

							CloudAction action=null;
							do {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								action=GestionnaireCloud.recupererUneAction(idAction);
							}while(action==null||action.date_cloture==null||action.date_cloture==0);
							progressBarCloud.setIndeterminate(false);
							progressBarCloud.hide();
						}
					}.start();
				}
			}
		});
		menu0.add(itemEtatComplet);
		
		JMenuItem facteursLiminants = new JMenuItem(Tr.t("Rapport sur les facteurs limitants"));
		facteursLiminants.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(crawlingCourant==null) {
					Fc.mess("No crawling selected", megaImporter);
				}
				else {
					new Thread() {
						public void run() {
							progressBarCloud.show();
							progressBarCloud.setIndeterminate(true);
							Integer idAction=GestionnaireCloud.demanderRapportParticulier(crawlingCourant.idCrawlingUnique,"Rapport facteurs limitants",crawlingCourant.idServeur);

							CloudAction action=null;
							do {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								action=GestionnaireCloud.recupererUneAction(idAction);
							}while(action==null||action.date_cloture==null||action.date_cloture==0);
							progressBarCloud.setIndeterminate(false);
							progressBarCloud.hide();
						}
					}.start();
				}
			}
		});
		menu0.add(facteursLiminants);
		panel_23.add(menuBar0, "2, 4");
		
		btnCloudSupprLiens = new JButton("");
		btnCloudSupprLiens.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				{
					if(crawlingCourant==null) {
						Fc.mess("No crawling selected", megaImporter);
					}
					else {
						String [] choix= {Tr.t("Inclure"),Tr.t("Exclure cette fois-ci"),Tr.t("Exclure et conserver pour ce crawl"),Tr.t("Exclure et toujours conserver")};
						int reponse;
						synchronized(verrouBoitesDialogue) {
							reponse = JOptionPane.showOptionDialog(null, Tr.t("Spécifiez les liens à inclure/exclure"), Tr.t("Exclure ou inclure ?"),
								JOptionPane.YES_NO_CANCEL_OPTION,
							    JOptionPane.QUESTION_MESSAGE, null, choix, choix[3]);
						}
						if(reponse==-1) { // Annuler
							return;
						}
						String regex = JOptionPane.showInputDialog(null,
								Tr.t("Expression régulière pour les liens. Exemple : (exclusion1)|(&exclusion2=)"), regexUrlBloquer.getText());
						if(regex!=null) {
							if(reponse==3) {
								regexUrlBloquer.setText(regex);
								enregistrerScript(null, false,true,null);
							}
							new Thread() {
								public void run() {
									progressBarCloud.show();
									progressBarCloud.setIndeterminate(true);
									Integer idAction=GestionnaireCloud.demanderFiltrageUrls(crawlingCourant.idCrawlingUnique,regex,reponse,crawlingCourant.idServeur);

									CloudAction action=null;
									do {
										try {
											Thread.sleep(2000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
										action=GestionnaireCloud.recupererUneAction(idAction);
									}while(action==null||action.date_cloture==null||action.date_cloture==0);

									if(action.erreur!=null) {
										Fc.mess(action.erreur, megaImporter);
										progressBarCloud.hide();
										return;
									}
									CloudServeur serveur=GestionnaireCloud.getInfosServeur(action.id_serveur);

									if(serveur!=null) {
										if(action!=null&&action.parametres!=null&&action.parametres.get("url_rapport")!=null) {
											telechargerEtOuvrirRapportCloud(action.parametres.get("url_rapport")+"");
										}
										else {
											Fc.mess("No report available", megaImporter);
										}
									}
								}
							}.start();
						}
					}
				}
			}
		});
		btnCloudSupprLiens.setToolTipText(Tr.t("Supprimer des liens à visiter"));
		btnCloudSupprLiens.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/suppr_liens.png")));
		panel_23.add(btnCloudSupprLiens, "4, 4");
		
		montrerCommandesExecutees = new JToggleButton("");
		montrerCommandesExecutees.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(crawlingCourant==null) {
					Fc.mess("No crawling selected", megaImporter);
				}
				else {
					new Thread() {
						public void run() {
							progressBarCloud.show();
							progressBarCloud.setIndeterminate(true);
							Integer idAction=GestionnaireCloud.modifierEtatsGeneraux(crawlingCourant.idCrawlingUnique,montrerUrlAttente.isSelected(),montrerCommandesExecutees.isSelected(),montrerUrlCrawle.isSelected(),emailFin.isSelected(),crawlingCourant.idServeur);

							CloudAction action=null;
							do {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								action=GestionnaireCloud.recupererUneAction(idAction);
							}while(action==null||action.date_cloture==null||action.date_cloture==0);
							progressBarCloud.setIndeterminate(false);
							progressBarCloud.hide();
						}
					}.start();
				}
			}
		});
		montrerCommandesExecutees.setSelected(megaImporter.afficherCommandes);
		montrerCommandesExecutees.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/envoi-commandes.png")));
		montrerCommandesExecutees.setToolTipText(Tr.t("Afficher les commandes envoyées"));
		panel_23.add(montrerCommandesExecutees, "6, 4");
		
		menuBar = new JMenuBar();
		JMenu mnNewMenu = new JMenu("");
		mnNewMenu.setToolTipText(Tr.t("Afficher des liens"));
		mnNewMenu.setIcon(new ImageIcon(MegaImporter.class.getResource("/img/url_courant.png")));
		menuBar.add(mnNewMenu);
		
		montrerUrlCrawle = new JCheckBoxMenuItem(Tr.t("Afficher les liens en cours de crawling"));
		montrerUrlCrawle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(crawlingCourant==null) {
					Fc.mess("No crawling selected", megaImporter);
				}
				else {
					new Thread() {
						public void run() {
							progressBarCloud.show();
							progressBarCloud.setIndeterminate(true);
							Integer idAction=GestionnaireCloud.modifierEtatsGeneraux(crawlingCourant.idCrawlingUnique,montrerUrlAttente.isSelected(),montrerCommandesExecutees.isSelected(),montrerUrlCrawle.isSelected(),emailFin.isSelected(),crawlingCourant.idServeur);

							CloudAction action=null;
							do {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								action=GestionnaireCloud.recupererUneAction(idAction);
							}while(action==null||action.date_cloture==null||action.date_cloture==0);
							progressBarCloud.setIndeterminate(false);
							progressBarCloud.hide();
						}
					}.start();
				}
			}
		});
		montrerUrlCrawle.setSelected(megaImporter.afficherURLcrawler);
		mnNewMenu.add(montrerUrlCrawle);
		
		montrerUrlAttente = new JCheckBoxMenuItem(Tr.t("Afficher les liens en attente"));
		montrerUrlAttente.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(crawlingCourant==null) {
					Fc.mess("No crawling selected", megaImporter);
				}
				else {
					new Thread() {
						public void run() {
							progressBarCloud.show();
							progressBarCloud.setIndeterminate(true);
							Integer idAction=GestionnaireCloud.modifierEtatsGeneraux(crawlingCourant.idCrawlingUnique,montrerUrlAttente.isSelected(),montrerCommandesExecutees.isSelected(),montrerUrlCrawle.isSelected(),emailFin.isSelected(),crawlingCourant.idServeur);
							
							CloudAction action=null;
							do {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								action=GestionnaireCloud.recupererUneAction(idAction);
							}while(action==null||action.date_cloture==null||action.date_cloture==0);
							progressBarCloud.setIndeterminate(false);
							progressBarCloud.hide();
						}
					}.start();
				}
			}
		});
		mnNewMenu.add(montrerUrlAttente);
		panel_23.add(menuBar, "8, 4");
		
		btnArretCrawleur = new JButton(Tr.t("Arrêter le crawleur"));
		btnArretCrawleur.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(crawlingCourant==null) {
					Fc.mess("No crawling selected", megaImporter);
				}
				else {
					new Thread() {
						public void run() {
							progressBarCloud.show();
							progressBarCloud.setIndeterminate(true);
							Integer idAction=GestionnaireCloud.demanderArretCrawler(crawlingCourant.idCrawlingUnique,crawlingCourant.idServeur,nom.getText());
							
							CloudAction action=null;
							do {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								action=GestionnaireCloud.recupererUneAction(idAction);
							}while(action==null||action.date_cloture==null||action.date_cloture==0);
							progressBarCloud.setIndeterminate(false);
							progressBarCloud.hide();
						}
					}.start();
				}
			}
		});
		
		
		emailFin = new JToggleButton("");
		emailFin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(crawlingCourant==null) {
					Fc.mess("No crawling selected", megaImporter);
				}
				else {
					if(conf.email==null||conf.email.trim().equals("")) {
						Fc.mess(Tr.t("Aucun email n'a été encore configuré. Indiquez en un dans les paramètres et redemander l'action au Cloud."), megaImporter);
						emailFin.setSelected(false);
						
						jParametres jParametres1 = new jParametres();
						if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
							jParametres1.email.requestFocus();
						}
						jParametres1.email.selectAll();
						return;
					}
					new Thread() {
						public void run() {
							progressBarCloud.show();
							progressBarCloud.setIndeterminate(true);
							Integer idAction=GestionnaireCloud.modifierEtatsGeneraux(crawlingCourant.idCrawlingUnique,montrerUrlAttente.isSelected(),montrerCommandesExecutees.isSelected(),montrerUrlCrawle.isSelected(),emailFin.isSelected(),crawlingCourant.idServeur);
							
							CloudAction action=null;
							do {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								action=GestionnaireCloud.recupererUneAction(idAction);
							}while(action==null||action.date_cloture==null||action.date_cloture==0);
							progressBarCloud.setIndeterminate(false);
							progressBarCloud.hide();
						}
					}.start();
				}
			}
		});
		emailFin.setIcon(new ImageIcon(Developpeur.class.getResource("/img/email.png")));
		emailFin.setToolTipText(Tr.t("Envoyer un email à la fin du crawling"));
		emailFin.setSelected(false);
		
		panel_23.add(emailFin, "10, 4");
		btnArretCrawleur.setIcon(new ImageIcon(Developpeur.class.getResource("/img/stop_cloud.png")));
		panel_23.add(btnArretCrawleur, "12, 4");
		btnArretCrawleur.hide();
		
		dernierMessage = new JLabel(" ");
		panel_23.add(dernierMessage, "14, 4, right, default");
		
		scrollPane_6 = new JScrollPane();
		panel_23.add(scrollPane_6, "2, 6, 13, 1, fill, fill");
		
		console_cloud = new JTextAreaSelection();
		scrollPane_6.setViewportView(console_cloud);
		
		panel_24 = new JPanel();
		panel_22.add(panel_24, BorderLayout.NORTH);
		panel_24.setLayout(new BorderLayout(0, 0));
		
		selectionCrawling = new JComboBox();
		selectionCrawling.setEnabled(false);
		selectionCrawling.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() != ItemEvent.SELECTED) {
					return;
				}
				Object selection=selectionCrawling.getSelectedItem();
				
				if(reactivateurActionSynchroConsole!=null) {
					reactivateurActionSynchroConsole.stop=true;
				}
				if(selection instanceof CloudCrawling) {
					crawlingCourant=(CloudCrawling)selection;
					afficherCrawleur(crawlingCourant);
				}
				else {
					crawlingCourant=null;
					btnCloudTelechargerRapport.hide();
					scrollPane_6.hide();
					menuBar.hide();
					montrerCommandesExecutees.hide();
					emailFin.hide();
					btnCloudSupprLiens.hide();
					menuBar0.hide();
					btnArretCrawleur.hide();
				}
				if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
					panel_cloud.revalidate();
				}
			}
		});
		selectionCrawling.setModel(new DefaultComboBoxModel(new String[] {Tr.t("Séléctionnez un crawling")}));
		panel_24.add(selectionCrawling, BorderLayout.CENTER);
		
		btnRafrachirCrawlingCloud = new JButton("");
		btnRafrachirCrawlingCloud.setEnabled(false);
		btnRafrachirCrawlingCloud.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rafraichirListeCrawling();
			}
		});
		btnRafrachirCrawlingCloud.setToolTipText(Tr.t("Rafraichir la liste des crawlings en Cloud de ce script"));
		btnRafrachirCrawlingCloud.setIcon(new ImageIcon(Developpeur.class.getResource("/img/reload.png")));
		panel_24.add(btnRafrachirCrawlingCloud, BorderLayout.EAST);
		
		lblNewLabel_8 = new JLabel("  ");
		panel_24.add(lblNewLabel_8, BorderLayout.WEST);
		
		
		btnCloudTelechargerRapport.hide();
		scrollPane_6.hide();
		menuBar.hide();
		montrerCommandesExecutees.hide();
		emailFin.hide();
		btnCloudSupprLiens.hide();
		menuBar0.hide();
		
		
		
		if(conf!=null) {
			this.setPointArretCaracter(!conf.defaultIgnoreBreakpoints);
			this.setPointArretLigne(!conf.defaultIgnoreBreakpointsLigne);
			this.setModePasaPas(!conf.defaultIgnoreBreakpointsPasaPas);
		}
		
		setMenuSites();
		if(conf.siteOuvert!=null) {
			conf.siteOuvert=Site.getParLienConnexion(conf.siteOuvert.getLienConnexion());
			comboSites.setSelectedItem(conf.siteOuvert);
			ouvrirSite(conf.siteOuvert,false);
		}
		
		LancementDeveloppeur=false;
		
		Attente.fermer();

		setVisible(true);
		if(conf.isMaximise) {
			setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
		setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/"+Identite.get().logo)));
		if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) {
			try {
				synchronized (getTreeLock()) {
					validate();
					revalidate();
				}
				repaint();
			}
			catch(Exception e2) {
				e2.printStackTrace();
			}
			
			new Thread() {
				public void run() {
					try {
						Thread.sleep(500);
						synchronized (Developpeur.this.getTreeLock()) {
							Developpeur.this.validate();
							Developpeur.this.revalidate();
						}
						Developpeur.this.repaint();
						Thread.sleep(2000);
						synchronized (Developpeur.this.getTreeLock()) {
							Developpeur.this.validate();
							Developpeur.this.revalidate();
						}
						Developpeur.this.repaint();
					} 
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		
		affichageBonMode();
	}
	
		
	// nécessaire au comportement du debugguage
	Map variablesDebuggage = null;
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

								String [] args = new String [] {lanceur.site.getLienConnexion(), 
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
							developpeur.comboSites.setSelectedItem(siteAjout);
						
						if (GestionnaireCloud.gestionnaireCloud == null || !conf.forcerEditeurModeSimple)
							developpeur.requestFocus();					
					} else {
						boolean isOuvert =
								ouvrirSite (siteAjout, false);
						
						if (isOuvert)
							developpeur.comboSites.setSelectedItem(siteAjout);
						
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
										{ frame.dispose(); Fc.curseurNormal(); return; }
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
										developpeur.comboSites.setSelectedItem(siteSelectionneGRC);	// sélectionner le site ajouté	
									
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

	/**
	 * @wbp.parser.entryPoint
	 */
	protected void afficherCrawleur(CloudCrawling crawling) {
		btnCloudTelechargerRapport.show();
		crawlingCourant=crawling;
		// A crawl counts as finished when dateFin is set and non-zero. Both null and 0 mean still
		// running, the same test used in rafraichirListeCrawling.
		if(crawling.dateFin!=null && crawling.dateFin!=0) {
			scrollPane_6.hide();
			menuBar.hide();
			montrerCommandesExecutees.hide();
			emailFin.hide();
			btnCloudSupprLiens.hide();
			menuBar0.hide();
			menuBar.hide();
			btnArretCrawleur.hide();
			console_cloud.setText("");
			dernierMessage.hide();
		}else {
			scrollPane_6.show();
			menuBar.show();
			montrerCommandesExecutees.show();
			emailFin.show();
			btnCloudSupprLiens.show();
			menuBar0.show();
			btnArretCrawleur.show();
			console_cloud.setText(Tr.t("Synchronisation de la console avec le serveur Cloud en cours..."));
			montrerUrlAttente.setSelected(false);
			montrerUrlCrawle.setSelected(false);
			montrerCommandesExecutees.setSelected(false);
			emailFin.setSelected(false);
			dernierMessage.show();
			// The array is read by position: [0] is passed as an Integer and [1] as a String to
			// the synchroniser, so both entries must be present and [1] non-null.
			Integer[] retourAction=GestionnaireCloud.creerActionSynchroConsole(crawling.idCrawlingUnique, crawling.idServeur);
			reactivateurActionSynchroConsole=new ContinuerSynchroConsole(retourAction[0], retourAction[1].toString(), crawling.idCrawlingUnique);
		}
		// In forced simple editor mode with a cloud manager present, the revalidate is skipped;
		// the same guard wraps the other revalidate and repaint calls in this class.
		if(GestionnaireCloud.gestionnaireCloud!=null && Developpeur.conf.forcerEditeurModeSimple) {

		}else {
			panel_cloud.revalidate();
		}
	}
	/**
	 * Each call drops the old combo box from panel_9 and adds a new one, so listeners and
	 * autocompletion never pile up on one instance. A null model leaves the new box empty.
	 */
	void setComboboxVariablesDebug(ArrayList<Object> model) {
		if(debbugage_liste_variables!=null)
			panel_9.remove(debbugage_liste_variables);
		debbugage_liste_variables=new JComboBox();
		debbugage_liste_variables.setEditable(true);
		debbugage_liste_variables.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only selections react, because a selection change also fires a DESELECTED event
				// for the previous item.
				if(e.getStateChange() != ItemEvent.SELECTED)
					return;
				Object nomVariable=debbugage_liste_variables.getSelectedItem();
				if(nomVariable==null)
					return;
				// The placeholder item clears the viewer instead of being looked up as a variable
				// name.
				if(nomVariable.equals(Tr.t("Sélectionner une variable"))) {
					debuggerAfficheur.setText("");
					return;
				}
				if(variablesDebuggage==null)
					return;
				afficherVariableDansDeuggeur(nomVariable);
			}
		});
		if(model!=null)
		debbugage_liste_variables.setModel(new DefaultComboBoxModel(model.toArray(new Object[model.size()])));
		try {
			AutoCompleteDecorator.decorate(debbugage_liste_variables);
		} catch (Exception e) {
			e.printStackTrace();
		}
		panel_9.add(debbugage_liste_variables, gbc_debbugage_liste_variables);
	}
	private JPanel panel_cloud;
	private JLabel labelInfos;
	private JButton btnProgrammerCloud;
	private JButton btnLancerCloud;
	private JButton btnCloudTelechargerRapport;
	private JScrollPane scrollPane_6;
	public JTextAreaSelection console_cloud;
	private JProgressBar progressBarCloud;
	private JComboBox selectionCrawling;
	private JButton btnRafrachirCrawlingCloud;
	private JButton btnArretCrawleur;
	private JMenuBar menuBar0;
	private JMenuBar menuBar;
	private JLabel lblNomScriptCloud;
	JLabel dernierMessage;
	private JToggleButton emailFin;
	protected void rafraichirListeCrawling() {
		if(scriptCourant==null)
			return;
		// Any console sync still running for the previously shown crawl is told to stop before the
		// list is rebuilt.
		if(reactivateurActionSynchroConsole!=null)
			reactivateurActionSynchroConsole.stop=true;
		selectionCrawling.setEnabled(false);
		btnRafrachirCrawlingCloud.setEnabled(false);
		dernierMessage.hide();
		progressBarCloud.show();
		progressBarCloud.setIndeterminate(true);
		
		String prixCrawling=null;
		String codeCloud=conf.codeCloud;
		// Only for an admin, when the site has its own code and is not the local scripts entry, is
		// the site's cloud code used for pricing instead of the configured one.
		if(Developpeur.isAdmin()) {
			if(siteCourant.codeCloudPourAdmin!=null)
				if(!siteCourant.nom.equals(Tr.t("Scripts locaux")))
					codeCloud=siteCourant.codeCloudPourAdmin;
		}
		String retourPrix=null;
		String balance=null;
		// A null reply skips all pricing, so the button labels keep their previous text and no
		// balance is shown.
		String retourJSON=Fc.url("https://www.cloud-pricing.example/get_prix_cloud.php?type_proxy="+Fc.urlEncode(GestionnaireCloud.detecterProxy(scriptCourant))+"&code_cloud="+Fc.urlEncode(codeCloud), 0);
		if(retourJSON!=null) {
			JSONParser parser=new JSONParser();
			HashMap map=null;
			try {
				map= (HashMap) Fc.jsonToNormal(parser.parse(retourJSON));
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
			
			if(map!=null)
			if(map.get("prix_heure_crawling")!=null)
				retourPrix=map.get("prix_heure_crawling").toString();
			
			if(map!=null)
			if(map.get("balance")!=null)
				balance=map.get("balance").toString();
			if(balance!=null) {
				// A blank balance is treated as absent so the info text gets no empty credits
				// line.
				if(balance.trim().equals(""))
					balance=null;
			}
			
			if(retourPrix!=null) {
				try {
					Locale local = Locale.getDefault();
					NumberFormat format = NumberFormat.getCurrencyInstance(local);
					format.setCurrency(Currency.getInstance("EUR"));
					// Amounts are shown in euros using the default locale's layout, e.g. 0.5 gives
					// "0,50 €" in a French locale. A value that fails to parse is left out without
					// blocking the rest.
					prixCrawling=format.format(Double.parseDouble(retourPrix.trim()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(balance!=null) {
				try {
					Locale local = Locale.getDefault();
					NumberFormat format = NumberFormat.getCurrencyInstance(local);
					format.setCurrency(Currency.getInstance("EUR"));
					balance=format.format(Double.parseDouble(balance.trim()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(prixCrawling!=null) {
			btnLancerCloud.setText(Tr.t("Lancer dans le Cloud")+" ("+prixCrawling+"/h)");
			btnProgrammerCloud.setText(Tr.t("Programmer régulièrement dans le Cloud")+" ("+prixCrawling+"/h)");
		}
		
		ArrayList<CloudCrawling> crawlings=GestionnaireCloud.getListeCrawlings(scriptCourant.idUnique);
		ArrayList<Object> liste=new ArrayList<Object>();
		// The first entry is always a text prompt and the crawls follow it, so index 0 is never a
		// CloudCrawling.
		liste.add(crawlings.size() <= 0 ? Tr.t("Aucun crawl n'a pour le moment été fait sur ce script") : Tr.t("Sélectionnez un crawling"));
		boolean isEnCours=false;
		for (CloudCrawling crawl : crawlings) {
			if(crawl.dateFin==null || crawl.dateFin==0) isEnCours=true;
			liste.add(crawl);
		}
		selectionCrawling.setModel(new DefaultComboBoxModel(liste.toArray(new Object[liste.size()])));
		selectionCrawling.setEnabled(true);
		btnRafrachirCrawlingCloud.setEnabled(true);
		progressBarCloud.hide();
		
		btnCloudTelechargerRapport.hide();
		scrollPane_6.hide();
		montrerCommandesExecutees.hide();
		emailFin.hide();
		btnCloudSupprLiens.hide();
		menuBar0.hide();
		menuBar.hide();
		btnArretCrawleur.hide();
		
		lblNomScriptCloud.setText(nom.getText());
		String textInfo=Tr.t("Ce script ne s'est jamais exécuté dans le Cloud idIA Tech.");
		if(crawlings.size() > 0) textInfo=Tr.t("Ce script ne s'exécute pas actuellement dans le cloud idIA Tech mais des crawlings terminés dans le cloud peuvent être consultés.");
		// Later assignments override earlier ones: "running" beats "past crawls", which beats
		// "never run".
		if(isEnCours) textInfo=Tr.t("Ce script est actuellement en cours d'exécution dans le Cloud idIA Tech.");
		if(balance!=null) textInfo+=" "+Tr.t("Crédits Cloud restants")+" : "+balance+".";
		if(!BDD.compatibleCloud) textInfo+=" "+Tr.t("Il semble que le module ait besoin d'être remis à jour pour être compatible avec le Cloud.");
		labelInfos.setText(textInfo.trim());
		if(GestionnaireCloud.gestionnaireCloud!=null && Developpeur.conf.forcerEditeurModeSimple) {
		}else {
			labelInfos.revalidate();
			selectionCrawling.revalidate();
		}
	}
	protected void telechargerEtOuvrirRapportCloud(String lien) {
		try {
			if(progressBarCloud!=null) {
				progressBarCloud.setValue(progressBarCloud.getMinimum());
				progressBarCloud.show();
				progressBarCloud.setIndeterminate(false);
			}
			// Clearing dossierLogs first makes Fc.dossierLogs work the folder out again instead of
			// using a cached value.
			megaImporter.dossierLogs=null;
			String cheminDossierLogs=Fc.dossierLogs(megaImporter);
			String nomRapport="Report from the Cloud.zip";
			// Takes the last path segment ending in ".zip" from the link, or null if the link has
			// no such segment, in which case the default report name is kept.
			String nomRapportTmp=Fc.trouverTxtReturnNull("[/\\\\]([^/\\\\]+\\.zip)$", lien, 1);
			if(nomRapportTmp!=null) {
				nomRapport=nomRapportTmp;
				try {
					nomRapport=URLDecoder.decode(nomRapport, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Decoding can turn "%2F" or "%5C" into a separator, so everything up to the last
				// '/' or '\' is cut again. This keeps the file inside the logs folder, e.g.
				// "a%2F..%2Fx.zip" becomes "x.zip".
				nomRapport=nomRapport.substring(Math.max(nomRapport.lastIndexOf('/'), nomRapport.lastIndexOf('\\'))+1);
				// An empty name, "." or ".." would name the folder itself or its parent rather
				// than a file, so the default name is used instead.
				if(nomRapport.isEmpty() || nomRapport.equals(".") || nomRapport.equals(".."))
					nomRapport="Report from the Cloud.zip";
			}
			// Only spaces are re-encoded before the URL is opened; other characters in the link
			// are passed through unchanged.
			lien=lien.replace(" ", "%20");
			int compteur;
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(Fc.urlService(lien)).openConnection();
				con.setRequestMethod("GET");
				// getContentLength() returns -1 when the server sends no length, and the bar
				// maximum then stays below any value, so the bar shows full from the first block.
				if(progressBarCloud!=null) progressBarCloud.setMaximum(con.getContentLength());
				try(BufferedInputStream in = new BufferedInputStream(con.getInputStream());
						FileOutputStream fileOutputStream = new FileOutputStream(cheminDossierLogs+nomRapport)) {
					byte dataBuffer[] = new byte[1024];
					int bytesRead;
					compteur=0;
					while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
						fileOutputStream.write(dataBuffer, 0, bytesRead);
						if(progressBarCloud!=null) {
							// The counter only advances when a progress bar exists. It is used for
							// nothing else.
							compteur+=bytesRead;
							progressBarCloud.setValue(compteur);
							if(GestionnaireCloud.gestionnaireCloud!=null && Developpeur.conf.forcerEditeurModeSimple) {
							}else {
								progressBarCloud.revalidate();
								progressBarCloud.repaint();
							}
						}
					}
					fileOutputStream.close();
					in.close();
					Fc.ouvrirFichier(cheminDossierLogs+nomRapport);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (ProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// progressBarCloud is dereferenced here without the null checks used above, so
				// this method expects the bar to exist.
				progressBarCloud.hide();
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private JButton boutonLienExt;
	private JLabel lblNombreDeTches;
	private JLabel lblUrlDuSite;
	private JLabel lblModeScript;
	private JComboBox modeSuiviCookies;
	private JLabel lblurlsAutoSavProgression;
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
		if(!controleScriptNonEnregistre()) return null;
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
		
		// The layout is redone now, then again after 1 s, then 3 s more, then 8 s more (about 12 s
		// in total), to pick up late size changes. Each pass holds the tree lock and checks for a
		// null frame first; the delayed ones run on the Swing thread.
		final Runnable passe = new Runnable() {
			public void run() {
				if(developpeur!=null) {
					synchronized(developpeur.getTreeLock()) {
						developpeur.revalidate();
						developpeur.repaint();
					}
				}
			}
		};
		passe.run();
		new Thread() {
			public void run() {
				for (long delai : new long[] {1000, 3000, 8000}) {
					try {
						Thread.sleep(delai);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					SwingUtilities.invokeLater(passe);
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
	// Les valeurs des paramètres définis dans l'assistant
	// Object : le composant du formulaire
	// String : le type de script + "_" + le numéro de ligne dans l'éditeur
	HashMap<Object,String> champ2ligne = new HashMap<Object,String>();
	HashMap<Component,String> champ2position = new HashMap<Component,String>();
	HashMap<String,Component> id2element = new HashMap<String,Component>();
	/**
	 * Assistant rows are counted from 2.
	 */
	int iAssistantRow = 2;
	// Jeu de paramètres définis par l'assistant et enregistré par défaut
	HashMap<String,String> jeuParametresAssistantEnregistres = new HashMap<String,String>();


	SimpleCrawler crawlCodeCommentaire = null;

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
			JButton boutonLienExt = new JButton("");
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
	
void repererVariablesAssistant(String typeScript, final String code) {
			
			if (code == null) return;
			
			Pattern p;
			Matcher m;
			String[] listeLignes = code.split("\n");
			
			//Gestion du mode multi-ligne pour pouvoir n'éditer qu'une zone limitée
			Integer iPremiereLigneCode = null;
			StringBuilder codeCourant = null;
			String labelCode = null;
			String idCode = null;
			
			for (int iLigne = 0; iLigne < listeLignes.length; iLigne++) {
				final String line = listeLignes[iLigne];
				if (line.contains("//WIZ_VARIABLE"))
				{
					String label = "";
					String valeurAtraiter = "";
					String options = "";
					p = new Pattern("^(.*?)([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_VARIABLE(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						if (!m.group(1).contains("//")) {
							label = m.group(2);
							valeurAtraiter = m.group(3);
							options = m.group(4);
							
							valeurAtraiter = valeurAtraiter.trim();
							valeurAtraiter = valeurAtraiter.replaceFirst(";$", "").trim();
							String valeurDansString;
							String separateurChamp = "\"";
							valeurDansString = Fc.trouverTxtReturnNull("^\"(.*)\"$", valeurAtraiter,1);
							if (valeurDansString == null) {
								valeurDansString = Fc.trouverTxtReturnNull("^'(.*)'$", valeurAtraiter,1);
								separateurChamp = "'";
							}
							
							String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", options, 1);
							if (labelOption != null) label = labelOption;
							label = label.trim();
							String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1); 
							
							Component champ = null;
							boolean isBool = false;
							
							if ((valeurDansString != null) && (options.contains("#css")||options.contains("#regex"))) {
								champ = new ChampsSelecteur(options.contains("#css")?"CSS":"REGEX", valeurDansString,developpeur, separateurChamp);
							}
							else if (valeurDansString != null) {
								champ = new ChampsTexteNombre(valeurDansString, separateurChamp);
								((ChampsTexteNombre)champ).cbxTexte.setSelected(true);
							}
							else if (valeurAtraiter.equalsIgnoreCase("null")) {
								champ = new ChampsTexteNombre(null, null);
							}
							else if (Fc.trouverTxtReturnNull("^([0-9.]+)$", valeurAtraiter,1) != null) {
								champ = new ChampsTexteNombre(valeurAtraiter,null);
								((ChampsTexteNombre)champ).cbxNombre.setSelected(true);
							}
							else if (valeurAtraiter.equals("true") || valeurAtraiter.equals("false")) {			
								assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
								assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
								final JCheckBox chckbxNewCheckBox = new JCheckBox("<html>"+label+"</html>");
								valeurAtraiter = valeurAtraiter.trim();
								if (SimpleCrawler.isTrue(valeurAtraiter)) chckbxNewCheckBox.setSelected(true); else chckbxNewCheckBox.setSelected(false);
								String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", options, 1);
								if (codeExecutable != null) {
									final JCheckBox champF = chckbxNewCheckBox;
									new Thread() {
										public void run() {
											Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
											if (sortie != null && sortie[0] != null)
												champF.setText(sortie[0].toString());
											if (sortie != null && sortie[1] != null)
												ajouterOnClick(champF, sortie[1]);
											if (sortie != null && sortie[2] != null)
												ajouterOnKey(champF, sortie[2]);
 										}
									}.start();
								}
								String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", options, 1);
								if (codeExecutablePlus != null) {
									final JCheckBox champF = chckbxNewCheckBox;
									new Thread() {
										public void run() {
											Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
											if (sortie != null && sortie[0] != null)
												champF.setText(sortie[0].toString());
											if (sortie != null && sortie[1] != null)
												ajouterOnClick(champF, sortie[1]);
											if (sortie != null && sortie[2] != null)
												ajouterOnKey(champF, sortie[2]);
 										}
									}.start();
								}

								champ2position.put(chckbxNewCheckBox, "4, "+iAssistantRow+", left, default");
								isAssistantGere = true;	
								synchronized (champ2ligne) {
									champ2ligne.put(chckbxNewCheckBox, typeScript+"_"+iLigne);
								}
								if (id != null)
								    id2element.put("element_"+id.trim(), chckbxNewCheckBox);
								
								iAssistantRow += 2;
								isBool = true;
							}
							else {
								champ = new ChampsTexteNombre(valeurAtraiter,null);
							}
							if (!isBool) {
								String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", options, 1);
								String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", options, 1);
								if (champ instanceof ChampsTexteNombre) {
									if (Fc.trouverTxtReturnNull("(#number)", options,1)!=null) ((ChampsTexteNombre)champ).cbxNombre.setSelected(true);
									if (Fc.trouverTxtReturnNull("(#text)", options,1)!=null) ((ChampsTexteNombre)champ).cbxTexte.setSelected(true);
									if (valeurAtraiter.equalsIgnoreCase("null")) {
										((ChampsTexteNombre)champ).cbxNull.setSelected(true);
									}
									if (codeExecutable != null)
									{
										final ChampsTexteNombre champF = (ChampsTexteNombre)champ;
										champF.lblChargement.show();
										new Thread() {
											public void run() {
												Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
												if (sortie != null && sortie[0] != null)
													champF.setSelectModelTentative(sortie[0]);
												if (sortie != null && sortie[1] != null)
													ajouterOnClick(champF, sortie[1]);
												if (sortie != null && sortie[2] != null)
													ajouterOnKey(champF, sortie[2]);
												champF.lblChargement.hide();
											}
										}.start();
									}
									if (codeExecutablePlus != null)
									{
										final ChampsTexteNombre champF = (ChampsTexteNombre)champ;
										champF.lblChargement.show();
										new Thread() {
											public void run() {
												Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
												if (sortie != null && sortie[0] != null)
													champF.setSelectModelTentative(sortie[0]);
												if (sortie != null && sortie[1] != null)
													ajouterOnClick(champF, sortie[1]);
												if (sortie != null && sortie[2] != null)
													ajouterOnKey(champF, sortie[2]);
												champF.lblChargement.hide();
											}
										}.start();
									}
								}
								else if (champ instanceof ChampsSelecteur) {
									if (codeExecutable != null)
									{
										final ChampsSelecteur champF = (ChampsSelecteur)champ;
										new Thread() {
											public void run() {
												Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
												if (sortie != null && sortie[0] != null)
													champF.setText(sortie[0].toString(), false);
												if (sortie != null && sortie[1] != null)
													ajouterOnClick(champF, sortie[1]);
												if (sortie != null && sortie[2] != null)
													ajouterOnKey(champF, sortie[2]);
											}
										}.start();
									}
									if (codeExecutablePlus != null)
									{
										final ChampsSelecteur champF = (ChampsSelecteur)champ;
										new Thread() {
											public void run() {
												Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
												if (sortie != null && sortie[0] != null)
													champF.setText(sortie[0].toString(), false);
												if (sortie != null && sortie[1] != null)
													ajouterOnClick(champF, sortie[1]);
												if (sortie != null && sortie[2] != null)
													ajouterOnKey(champF, sortie[2]);
											}
										}.start();
									}
								}
								
								assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
								assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
								JLabelMultilignes lbl = new JLabelMultilignes(label+" : ");
								champ2position.put(lbl, "2, "+iAssistantRow+", right, default");
								champ2position.put(champ, "4, "+iAssistantRow+", fill, default");
								isAssistantGere = true;
								synchronized (champ2ligne) {
									champ2ligne.put(champ, typeScript+"_"+iLigne);
								}
								if (id != null) {
									id2element.put("label_"+id.trim(), lbl);
									id2element.put("element_"+id.trim(), champ);
								}		
								iAssistantRow += 2;
							}
						}
					}
				}
				else if (line.contains("//WIZ_LIST")) {
					String label = "";
					String valeurAtraiter = "";
					String options = "";
					p = new Pattern("^(.*?)([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_LIST(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						if (!m.group(1).contains("//")) {
							label = m.group(2);
							valeurAtraiter = m.group(3);
							options = m.group(4);
							
							String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", options, 1);
							if (labelOption != null) label = labelOption;
							label = label.trim();
							String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1);
							
							assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
							assistantRowSpecs.add(RowSpec.decode("150dlu"));			
							ChampListe champ = new ChampListe();
							champ.set(valeurAtraiter);
		
							JLabelMultilignes lbl = new JLabelMultilignes(label+" : ");
							champ2position.put(lbl, "2, "+iAssistantRow+", right, default");
							champ2position.put(champ, "4, "+iAssistantRow+", fill, fill");
							isAssistantGere = true;
							synchronized (champ2ligne) {
								champ2ligne.put(champ, typeScript+"_"+iLigne);
							}
							if (id != null) {
							    id2element.put("label_"+id.trim(), lbl);
							    id2element.put("element_"+id.trim(), champ);
							}							
							
						    iAssistantRow += 2;
						}
					}
				}
				else if (line.contains("//WIZ_MAP")) {
					String label = "";
					String valeurAtraiter = "";
					String options = "";
					p = new Pattern("^(.*?)([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_MAP(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						if (!m.group(1).contains("//")) {
							label = m.group(2);
							valeurAtraiter = m.group(3);
							options = m.group(4);
							
							String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", options, 1);
							if (labelOption != null) label = labelOption;
							
							String labelCle = null;
							String labelValeur = null;
							String labelCleOption = Fc.trouverTxtReturnNull("#keyName:(.*?)(( #)|$)", options, 1);
							if (labelCleOption != null) labelCle = labelCleOption;
							String labelValeurOption = Fc.trouverTxtReturnNull("#valueName:(.*?)(( #)|$)", options, 1);
							if (labelValeurOption != null) labelValeur = labelValeurOption;
							
							label = label.trim();
							String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1);
							
							assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
							assistantRowSpecs.add(RowSpec.decode("150dlu"));			
							ChampMap champ = new ChampMap(labelCle, labelValeur);
							champ.set(valeurAtraiter);
		
							JLabelMultilignes lbl = new JLabelMultilignes(label+" : ");
							champ2position.put(lbl, "2, "+iAssistantRow+", right, default");
							champ2position.put(champ, "4, "+iAssistantRow+", fill, fill");
							isAssistantGere = true;
							synchronized (champ2ligne) {
								champ2ligne.put(champ, typeScript+"_"+iLigne);
							}
							if (id != null) {
							    id2element.put("label_"+id.trim(), lbl);
							    id2element.put("element_"+id.trim(), champ);
							}							
							
						    iAssistantRow += 2;
							
						}
					}
				}
				else if (line.contains("//WIZ_BOOL")) {
					String label = "";
					String valeurAtraiter = "";
					String options = "";
					p = new Pattern("^(.*?)([a-z0-9A-Z_]+)\\s*=(.*?)//WIZ_BOOL(EAN)?(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						if (!m.group(1).contains("//")) {
							label = m.group(2);
							valeurAtraiter = m.group(3);
							options = m.group(5);
							String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", options, 1);
							if (labelOption != null) label = labelOption;
							label = label.trim();
							String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1);
						
							assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
							assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
							final JCheckBox chckbxNewCheckBox = new JCheckBox("<html>"+label+"</html>");
							String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", options, 1);
							if (codeExecutable != null) {
								final JCheckBox champF = chckbxNewCheckBox;
								new Thread() {
									public void run() {
										Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
										if (sortie != null && sortie[0] != null)
											champF.setText(sortie[0].toString());
										if (sortie != null && sortie[1] != null)
											ajouterOnClick(champF, sortie[1]);
										if (sortie != null && sortie[2] != null)
											ajouterOnKey(champF, sortie[2]);
 									}
								}.start();
							}
							String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", options, 1);
							if (codeExecutablePlus != null) {
								final JCheckBox champF = chckbxNewCheckBox;
								new Thread() {
									public void run() {
										Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
										if (sortie != null && sortie[0] != null)
											champF.setText(sortie[0].toString());
										if (sortie != null && sortie[1] != null)
											ajouterOnClick(champF, sortie[1]);
										if (sortie != null && sortie[2] != null)
											ajouterOnKey(champF, sortie[2]);
 									}
								}.start();
							}

							valeurAtraiter = valeurAtraiter.trim();
							valeurAtraiter = valeurAtraiter.replaceFirst(";$", "").trim();
							if (SimpleCrawler.isTrue(valeurAtraiter)) chckbxNewCheckBox.setSelected(true); else chckbxNewCheckBox.setSelected(false);

							champ2position.put(chckbxNewCheckBox, "4, "+iAssistantRow+", left, default");
							isAssistantGere = true;
							synchronized (champ2ligne) {
								champ2ligne.put(chckbxNewCheckBox, typeScript+"_"+iLigne);
							}		
							if (id != null)
							    id2element.put("element_"+id.trim(), chckbxNewCheckBox);
						
 							iAssistantRow += 2;
						}
					}
				
				}
				else if (line.contains("//WIZ_TEXT")) {
					String label = "";
					String valeurAtraiter = "";
					String options = "";
					p = new Pattern("^(.*?)([a-z0-9A-Z_]+)\\s*=\\s*\"(.*?)\"\\s*;?\\s*//WIZ_TEXT(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						if (!m.group(1).contains("//")) {
							label = m.group(2);
							valeurAtraiter = ChampsTexteNombre.code2TextePourChamp(m.group(3));
							options = m.group(4);
							
							String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", options, 1);
							if (labelOption != null) label = labelOption;
							label = label.trim();
							String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1);
							
							assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
							assistantRowSpecs.add(RowSpec.decode("50dlu"));					
							JScrollPane scrollPane_4 = new JScrollPane();
	
							final JTextArea textArea = new JTextArea();
							textArea.setText(valeurAtraiter);
							scrollPane_4.setViewportView(textArea);
							String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", options, 1);
							if (codeExecutable != null) {
								final JTextArea champF = textArea;
								new Thread() {
									public void run() {
										Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
										if (sortie != null && sortie[0] != null)
											champF.setText(sortie[0].toString());
 									}
								}.start();
							}
							String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", options, 1);
							if (codeExecutablePlus != null) {
								final JTextArea champF = textArea;
								new Thread() {
									public void run() {
										Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
										if (sortie != null && sortie[0] != null)
											champF.setText(sortie[0].toString());
 									}
								}.start();
							}
							

							JLabelMultilignes lbl = new JLabelMultilignes(label+" : ");
							champ2position.put(lbl, "2, "+iAssistantRow+", right, default");
							champ2position.put(scrollPane_4, "4, "+iAssistantRow+", fill, fill");
							isAssistantGere = true;
							synchronized (champ2ligne) {
								champ2ligne.put(textArea, typeScript+"_"+iLigne);
							}						
							if (id != null) {
								id2element.put("label_"+id.trim(), lbl);
								id2element.put("element_"+id.trim(), scrollPane_4);
							}							
							
 							iAssistantRow += 2;
						}
					}
				}
				else if (line.contains("//WIZ_CODE")) {
					String options = "";					
					p = new Pattern("//WIZ_CODE(.*)<\\s*$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						options = m.group(1);
						String label = Tr.t("Code");
						String id = null;
						String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", options, 1);
						if (labelOption != null) label = labelOption;
						label = label.trim();
						id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1);						
					
						labelCode = label;
						idCode = id;
						iPremiereLigneCode = iLigne;
						codeCourant = new StringBuilder();
					}
				}
				else if ((iPremiereLigneCode != null) && Fc.trouverTxtReturnNull("^(.*)//\\s*>\\s*WIZ_CODE",line,1) != null) {
					String codeDevant = Fc.trouverTxtReturnNull("^(.*)//\\s*>\\s*WIZ_CODE",line,1);
					assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
					assistantRowSpecs.add(RowSpec.decode("100dlu"));					
					Editeur edit = new Editeur(this, GestionnaireCloud.gestionnaireCloud != null);
					edit.setText(codeCourant.toString()+codeDevant);
					edit.setPreferredSize(new Dimension(500, 100));		
					JLabelMultilignes lbl = new JLabelMultilignes(labelCode+" : ");
					champ2position.put(lbl, "2, "+iAssistantRow+", right, default");
					champ2position.put(edit, "4, "+iAssistantRow+", default, fill");
					isAssistantGere = true;
					synchronized (champ2ligne) {
						champ2ligne.put(edit, typeScript+"_"+iPremiereLigneCode+"_"+iLigne);
					}
					if (idCode != null) {
					    id2element.put("label_"+idCode.trim(), lbl);
					    id2element.put("element_"+idCode.trim(), edit);
					}							
					
					iAssistantRow += 2;						
					labelCode = null;
					iPremiereLigneCode = null;
					codeCourant = null;
				}
				else if (line.contains("//WIZ_TITLE")) {
					p = new Pattern("//WIZ_TITLE(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						String label = m.group(1);
						String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", label, 1);
						String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", label, 1);						
						String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", label, 1);
						String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", label, 1);
						if (labelOption != null) label = labelOption;
						label = label.trim();
					
						assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
						assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
						
						JLabel lblNewLabel_1 = new JLabel("<html>"+ label + "</html>");
						lblNewLabel_1.setHorizontalAlignment(SwingConstants.CENTER);
						lblNewLabel_1.setFont(new Font("Tahoma", Font.BOLD, 15));
						champ2position.put(lblNewLabel_1, "2, "+iAssistantRow+", 3, 1");
						isAssistantGere = true;

						if (id != null) {
							id2element.put("label_"+id.trim(), lblNewLabel_1);
							id2element.put("element_"+id.trim(), lblNewLabel_1);
						}					
						
						if (codeExecutable != null)
						{
							final JLabel champF = lblNewLabel_1;
							new Thread() {
								public void run() {
									Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
									if (sortie != null && sortie[0] != null)
										champF.setText(sortie[0].toString());
								}
							}.start();
						}
						if (codeExecutablePlus != null)
						{
							final JLabel champF = lblNewLabel_1;
							new Thread() {
								public void run() {
									Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
									if (sortie != null && sortie[0] != null)
										champF.setText(sortie[0].toString());
								}
							}.start();
						}
						
						iAssistantRow += 2;
					}
				}				
				else if (line.contains("//WIZ_COMMENT")) {
					p = new Pattern("//WIZ_COMMENT(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						String label = m.group(1);
						String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", label, 1);
						String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", label, 1);						
						String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", label, 1);
						String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", label, 1);
						if (labelOption != null) label = labelOption;
						label = label.trim();
					
						assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
						assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
						
						JLabelMultilignes lblNewLabel_1 = new JLabelMultilignes(label);
						lblNewLabel_1.setFont(new Font("Tahoma", Font.PLAIN, 12));
						champ2position.put(lblNewLabel_1, "2, "+iAssistantRow+", 3, 1");
						isAssistantGere = true;

						if (id != null) {
							id2element.put("label_"+id.trim(), lblNewLabel_1);
							id2element.put("element_"+id.trim(), lblNewLabel_1);
						}					
						
						if (codeExecutable != null)
						{
							final JLabelMultilignes champF = lblNewLabel_1;
							new Thread() {
								public void run() {
									Object[] sortie = executerCodeCommentaire(codeExecutable, champF, false);
									if (sortie != null && sortie[0] != null)
										champF.setText(sortie[0].toString());
								}
							}.start();
						}
						if (codeExecutablePlus != null)
						{
							final JLabelMultilignes champF = lblNewLabel_1;
							new Thread() {
								public void run() {
									Object[] sortie = executerCodeCommentaire(codeExecutablePlus, champF, true);
									if (sortie != null && sortie[0] != null)
										champF.setText(sortie[0].toString());
								}
							}.start();
						}
						
						iAssistantRow += 2;
					}
				}
				else if (line.contains("//WIZ_LINK")) {
					p = new Pattern("//WIZ_LINK(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						String link = m.group(1);
						String label = link;
						String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", link, 1);
						String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", link, 1);						
						String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", link, 1);
						String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", link, 1);
						if (labelOption != null) label = labelOption;
						label = label.trim();
						String linkOption = Fc.trouverTxtReturnNull("#link:(.*?)(( #)|$)", link, 1);
						if (linkOption != null) link = linkOption;
					
						assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
						assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
						
						final JButton bouton = new JButton("<html>"+ label + "</html>");
						final String linkF = link;
						final String labelF = label;
						bouton.addActionListener(new ActionListener() {
						
							public void actionPerformed(ActionEvent e) {
								try {
									if (codeExecutable != null) 
									{
										Object[] sortie = executerCodeCommentaire(codeExecutable, bouton, false);
										if (sortie != null && sortie[0] != null)
											new FenetreTexte(sortie[0].toString(), "#code - Output of "+labelF);
										if (sortie != null && sortie[1] != null)
											ajouterOnClick(bouton, sortie[1]);
										if (sortie != null && sortie[2] != null)
											ajouterOnKey(bouton, sortie[2]);
									}
									else if (codeExecutablePlus != null) 
									{
										Object[] sortie = executerCodeCommentaire(codeExecutablePlus, bouton, true);
										if (sortie != null && sortie[0] != null)
											new FenetreTexte(sortie[0].toString(), "#code+ - Output of "+labelF);
										if (sortie != null && sortie[1] != null)
											ajouterOnClick(bouton, sortie[1]);
										if (sortie != null && sortie[2] != null)
											ajouterOnKey(bouton, sortie[2]);
									}
									else
										Desktop.getDesktop().browse(new URI(linkF.trim()));
								} catch (IOException e1) {
									e1.printStackTrace();
								} catch (URISyntaxException e1) {
									e1.printStackTrace();
								}
							}
						});
						champ2position.put(bouton, "4, "+iAssistantRow+", left, default");
						isAssistantGere = true;

						if (id != null) {
							id2element.put("label_"+id.trim(), bouton);
							id2element.put("element_"+id.trim(), bouton);
						}					
				
						
						iAssistantRow += 2;
					}
				}
				else if (line.contains("//WIZ_BUTTON")) {
					p = new Pattern("//WIZ_BUTTON(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						String link = m.group(1);
						String label = link;
						String codeExecutable = Fc.trouverTxtReturnNull("#code:(.*)$", link, 1);
						String codeExecutablePlus = Fc.trouverTxtReturnNull("#code\\+:(.*)$", link, 1);						
						String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", link, 1);
						String labelOption = Fc.trouverTxtReturnNull("#name:(.*?)(( #)|$)", link, 1);
						if (labelOption != null) label = labelOption;
						label = label.trim();
						String linkOption = Fc.trouverTxtReturnNull("#link:(.*?)(( #)|$)", link, 1);
						if (linkOption != null) link = linkOption;		
						assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
						assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
						
						final JButton bouton = new JButton("<html>"+ label + "</html>");
						final String linkF = link;
						final String labelF = label;
						bouton.addActionListener(new ActionListener() {
						
							public void actionPerformed(ActionEvent e) {
								try {
									if (codeExecutable != null) 
									{
										Object[] sortie = executerCodeCommentaire(codeExecutable, bouton, false);
										if (sortie != null && sortie[0] != null)
											new FenetreTexte(sortie[0].toString(), "#code - Output of "+labelF);
										if (sortie != null && sortie[1] != null)
											ajouterOnClick(bouton, sortie[1]);
										if (sortie != null && sortie[2] != null)
											ajouterOnKey(bouton, sortie[2]);
									}
									else if (codeExecutablePlus != null) 
									{
										Object[] sortie = executerCodeCommentaire(codeExecutablePlus, bouton, true);
										if (sortie != null && sortie[0] != null)
											new FenetreTexte(sortie[0].toString(), "#code+ - Output of "+labelF);
										if (sortie != null && sortie[1] != null)
											ajouterOnClick(bouton, sortie[1]);
										if (sortie != null && sortie[2] != null)
											ajouterOnKey(bouton, sortie[2]);
									}
									else
										Desktop.getDesktop().browse(new URI(linkF.trim()));
								} catch (IOException e1) {
									e1.printStackTrace();
								} catch (URISyntaxException e1) {
									e1.printStackTrace();
								}
							}
						});
						champ2position.put(bouton, "4, "+iAssistantRow+", left, default");
						isAssistantGere = true;

						if (id != null) {
							id2element.put("label_"+id.trim(), bouton);
							id2element.put("element_"+id.trim(), bouton);
						}					
				
						
						iAssistantRow += 2;
					}
				}
				
				else if (line.contains("//WIZ_SEPARATOR")) {
					String options = "";					
					p = new Pattern("//WIZ_SEPARATOR(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) {
						options = m.group(1);
					
						String id = Fc.trouverTxtReturnNull("#id:(.*?)(( #)|$)", options, 1); 
					
						
						assistantRowSpecs.add(FormSpecs.RELATED_GAP_ROWSPEC);
						assistantRowSpecs.add(FormSpecs.DEFAULT_ROWSPEC);
						
						separator_6 = new JSeparator();
						champ2position.put(separator_6, "2, "+iAssistantRow+", 3, 1");
						
						isAssistantGere = true;
						if (id != null) id2element.put("element_"+id.trim(), separator_6);
						
						iAssistantRow += 2;
					}
				}
				else if (line.contains("//WIZ_EXECUTE")) {
					p = new Pattern("//WIZ_EXECUTE(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) 
					{
						final String codeEx = m.group(1);
						new Thread() {
							public void run() {
								executerCodeCommentaire(codeEx, null, true);
							}
						}.start();
					}
				}	
				else if (line.contains("//WIZ_NOCACHE_EXECUTE")) {
					p = new Pattern("//WIZ_NOCACHE_EXECUTE(.*)$",Pattern.MULTILINE|Pattern.DOTALL);
					m = p.matcher(line);
					if (m.find()) 
					{
						final String codeEx = m.group(1);
						new Thread() {
							public void run() {
								executerCodeCommentaire(codeEx, null, false);
							}
						}.start();
					}
				}	
				if ((iPremiereLigneCode != null) && (iLigne != iPremiereLigneCode))
					codeCourant.append(line+"\n");
			}
		}
	private JSeparator separator_6;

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

	private JPanel panel_regex;
	
	
	/**
	 * Tests the current selector or regex on the test page. A manually entered source takes
	 * priority over fetching the URL. Mode 0 is the first CSS match, 1 is all CSS matches, 2 is
	 * the first regex match and 3 is all regex matches.
	 */
	void testerExpression()
	{
		if(pageTest.getText().trim().equals("")&&(codeSourceManuelTest==null||codeSourceManuelTest.trim().equals("")))
		{
			Fc.mess(Tr.t("Aucune page de test indiquée."),megaImporter);
			if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) pageTest.requestFocus();
		}
		else
		{
			btnTesterLaFonction.setText("...");
			
			// Only spaces are encoded; any other characters in the URL are sent as typed.
			String testURL=pageTest.getText().trim().replace(" ", "%20");
			
			// The test URL is stored under "script history/<site>/<script>/pageTest.txt", with
			// each folder created in turn because it may not exist yet.
			String chemin=cheminTravail+"script history";
			Fc.creerDossier(chemin);
			chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(siteCourant.nom);
			Fc.creerDossier(chemin);
			chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(scriptCourant.name);
			Fc.creerDossier(chemin);
			chemin=Fc.ajouterSeparateur(chemin)+"pageTest.txt";
			Fc.ecrire(chemin, testURL,megaImporter);

			String codeSource=null;
			if(codeSourceManuelTest!=null&&!codeSourceManuelTest.trim().equals(""))
			{
				codeSource=codeSourceManuelTest;
			}
			else
			{
				try
				{
					CrawlerTache t=new CrawlerTache(new SimpleCrawler(megaImporter,null,10,9,100,1,0,1000));
					codeSource=t.getContent(testURL);			
				}
				catch(Exception e)
				{
					e.printStackTrace();
					resultatTesteur.setText(e.getMessage());
				}
			}
			if(codeSource==null)
			{
				Fc.mess(Tr.t("Récupération de la page de test impossible"),megaImporter);
			}
			else
			{
				try
				{
					if(selectOrRegex.getSelectedIndex()==0)
					{
						String selecteur=selecteurCSS.getText();
						String selection=selectionSelect.getSelectedItem().toString();
						Document doc = null;
						String codeTmp=null;
						codeTmp=codeSource;
						if(codeTmp!=null)
						{
							doc=Jsoup.parse(codeTmp, testURL);	
							
							// An empty selection type means inner HTML. Any unknown value is read
							// as an attribute name, using the case the user typed.
							String typeMin=selection.toLowerCase();if(typeMin.trim().equals("")) typeMin="innerhtml";
							String retour="";
							Element selection1 = doc.select(selecteur).first();
							if(selection1==null)
							{
								retour=Tr.t("Sélecteur CSS non trouvé");
							}
							else
							{
								if(typeMin.equals("text"))
								{
									retour=selection1.text();
								}
								else if(typeMin.equals("outerhtml"))
								{
									retour=selection1.outerHtml();
								}
								else if(typeMin.equals("object"))
								{
									retour=selection1.toString();
								}
								else if(typeMin.equals("innerhtml")||typeMin.equals("html"))
								{
									retour=selection1.html();
								}
								else
								{
									retour=selection1.attr(selection);
								}
							}
							resultatTesteur.setText(retour);
						}
						else
						{
							Fc.mess(Tr.t("Page non HTML"),megaImporter);
						}
					}
					else if(selectOrRegex.getSelectedIndex()==1)
					{
						String selecteur=selecteurCSS.getText();
						String selection=selectionSelect.getSelectedItem().toString();
						Document doc = null;
						String codeTmp=null;
						codeTmp=codeSource;
						if(codeTmp!=null)
						{
							doc=Jsoup.parse(codeTmp, testURL);	
							
							String typeMin=selection.toLowerCase();if(typeMin.trim().equals("")) typeMin="innerhtml";
							String retour="[";
							Elements selections = doc.select(selecteur);
							int i=0;
							for(Element selection1:selections)
							{
								if(selection1==null)
								{
									retour=retour+i+"-> -null-"+"\n";
								}
								else
								{
									if(typeMin.equals("text"))
									{
										retour=retour+i+"-> "+selection1.text()+"\n";
									}
									else if(typeMin.equals("outerhtml"))
									{
										retour=retour+i+"-> "+selection1.outerHtml()+"\n";
									}
									else if(typeMin.equals("object"))
									{
										retour=retour+i+"-> "+selection1.toString()+"\n";
									}
									else if(typeMin.equals("innerhtml")||typeMin.equals("html"))
									{
										retour=retour+i+"-> "+selection1.html()+"\n";
									}
									else
									{
										retour=retour+i+"-> "+selection1.attr(selection)+"\n";
									}
								}
								i++;
							}
							retour=retour+"]";
							resultatTesteur.setText(retour);
						}
						else
						{
							Fc.mess(Tr.t("Page non HTML"),megaImporter);
						}
					}
					else if(selectOrRegex.getSelectedIndex()==2)
					{
						String retour="";
						String regex=selecteurCSS.getText();
						String txtMasque=textMasque.getText().trim();
						Pattern p = new Pattern(regex);
						// The group defaults to 1 when the field is empty. Non-numeric text
						// throws, and the error is shown through the Throwable handler below.
						int masque=1;if(!txtMasque.equals("")) masque=Integer.parseInt(txtMasque);
						Matcher m = p.matcher(codeSource);
						// A negative group first shows the matcher's description; it is then
						// replaced by the result or the error from group().
						if(masque<0)resultatTesteur.setText(m.toString());
						if(m.find())
						{
							retour=m.group(masque);
						}
						else
						{
							retour=Tr.t("Non trouvé");
						}
						resultatTesteur.setText(retour);
					}
					else if(selectOrRegex.getSelectedIndex()==3)
					{
						String retour="[";
						String regex=selecteurCSS.getText();
						String txtMasque=textMasque.getText().trim();
						Pattern p = new Pattern(regex);
						int masque=1;if(!txtMasque.equals("")) masque=Integer.parseInt(txtMasque);
						Matcher m = p.matcher(codeSource);
						if(masque<0)resultatTesteur.setText(m.toString());
						boolean trouve=false;
						int i=0;
						while(m.find())
						{
							trouve=true;
							retour=retour+i+"-> "+m.group(masque)+"\n";
							i++;
						}
						retour=retour+"]";
						// When there is no match the output is "Non trouvé" instead of an empty
						// "[]".
						if(!trouve)
						{
							retour=Tr.t("Non trouvé");
						}
						resultatTesteur.setText(retour);
					}						
				}
				catch(Throwable ex)
				{
					StackTraceElement st[]=ex.getStackTrace();
					StringBuilder aEcrire=new StringBuilder();
					for(int i=0;i<st.length;i++)
					{
						aEcrire.append(st[i].getClassName()+"."+st[i].getMethodName()+" #"+st[i].getLineNumber()+" @"+st[i].getFileName());
					}
					resultatTesteur.setText(ex.toString()+"\n\n"+aEcrire.toString());
				}
				try
				{
					resultatTesteur.setCaretPosition(0);  // permet d'avoir la premiere ligne en haut de la zone de texte
				}
				catch(Exception e){}	
			}
			
			btnTesterLaFonction.setText(Tr.t("Tester la fonction"));
		}
	}
	
	
	/**
	 * Swaps the centre panel for the site's script list. Returns false if that panel cannot be
	 * built. When the site has exactly one script and this call does not follow a save, that
	 * script is opened directly.
	 */
	protected boolean ouvrirSite(Site site,boolean suiteAenregistrementScript)
	{
		if(scrollPane!=null) panel_scripts.remove(scrollPane);
		
		if(site==null)
		{
			scrollPane=new JScrollPane();
		}
		else
		{
			JScrollPane panneau=getPanneauSite(site);
			if(panneau==null) return false;
			scrollPane=panneau;
		}
		
		
		// The opened site is saved in the configuration so it can be restored later; a null site
		// is saved as well.
		if(conf!=null)
		{
			conf.siteOuvert=site;
			conf.enregitrer();	
		}
		
		if(editeur==null) editeur=new Editeur(developpeur,GestionnaireCloud.gestionnaireCloud!=null);
		if(site!=null)
		{
			editeur.fonctions=site.fonctions;
			editeur.cleanAutocompletion();
		}
		// Only the component in the BorderLayout CENTER slot is removed, which leaves the other
		// areas of the panel as they are.
		Component[] components=panel_scripts.getComponents();
		for (Component component : components)
		{
			LayoutManager layoutManager=panel_scripts.getLayout();
			if(layoutManager instanceof BorderLayout)
			{
				Object constraints=((BorderLayout)layoutManager).getConstraints(component);
				if(constraints!=null&&constraints.equals(BorderLayout.CENTER))
				{
					panel_scripts.remove(component);
					break;
				}
			}
		}
		panel_scripts.add(BorderLayout.CENTER,scrollPane);
		
		// The relayout is skipped only when the cloud manager exists and the simple editor mode is
		// forced.
		if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple)
		{
			synchronized(scrollPane.getTreeLock())
			{
				scrollPane.revalidate();
			}
			synchronized(panel_scripts.getTreeLock())
			{
				panel_scripts.revalidate();
			}
			panel_scripts.repaint();
		}
		
		// The Regex tab is shown only for sites whose login link contains "/pricestracker/", and
		// it is added at most once.
		if(site!=null&&site.lienConnexion!=null&&site.lienConnexion.contains("/pricestracker/"))
		{
			if(tabbedPane_1.indexOfComponent(panel_regex)==-1)tabbedPane_1.addTab(Tr.t("Regex"), null, panel_regex, null);
		}
		else
		{
			tabbedPane_1.remove(panel_regex);
		}
		
		if(site!=null&&site.scripts.size()==1&&!suiteAenregistrementScript)
		{
			Concurrent script=site.scripts.get(0);
			return chargerScript(site, script,true);
		}
		
		return true;
	}
	
	
	
	boolean enregistrerScript(BoutonTroisPoints btnEnregistrer,boolean exitFin)
	{
		return enregistrerScript(btnEnregistrer, exitFin, false, null);
	}
	
	boolean enregistrerScript(final BoutonTroisPoints btnEnregistrer,final boolean exitFin,final boolean enregistrementCloudConfirme,final Integer reponseProgrammeCloudDejaDonnee)
	{
		boolean rechargerLeScript=false;
	
		if(editeur.siteDuScriptInitialise!=null&&siteCourant!=null&&!editeur.siteDuScriptInitialise.id.equals(siteCourant.id))
		{
			String[]choix={Tr.t("Oui"),"Non, mais l'enregistrer dans "+editeur.siteDuScriptInitialise.nom,Tr.t("Annuler")};
			int reponse=1;
			// All dialogs share verrouBoitesDialogue so that only one of them is shown at a time.
			synchronized(verrouBoitesDialogue)
			{
				reponse=JOptionPane.showOptionDialog(null, Tr.t("Ce script appartient à la base à ")+editeur.siteDuScriptInitialise.nom+Tr.t(". Voulez vous l'enregistrer sur ")+siteCourant.nom+" ?", Tr.t("Voulez vous enregistrer le script ?"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, choix, choix[1]);
			}
			// Choice 1 saves into the script's own base: the current site is swapped, the save is
			// started, and this thread waits for a notifyAll on developpeur before the swap is
			// undone and the current site reopened.
			if(reponse==1)
			{
				Site siteCourantTmp=siteCourant;
				siteCourant=editeur.siteDuScriptInitialise;
				enregistrerScript(btnEnregistrer,exitFin,false,reponseProgrammeCloudDejaDonnee);
				synchronized(developpeur)
				{
					try
					{
						developpeur.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				siteCourant=siteCourantTmp;
				ouvrirSite(siteCourant,true);
				return false;
			}
			else if(reponse==2)
			{
				synchronized(developpeur)
				{
					developpeur.notifyAll();
				}
				return false;
			}
			else
			{
				scriptCourant=(Concurrent) scriptCourant.clone(true);
				scriptCourant.setIdUnique(null);
				scriptCourant.id_concurrents=0;
				rechargerLeScript=true;
			}
		}

		
		Fc.curseurAttente();
		
		if(btnEnregistrer!=null)
		{		
			Thread th=new Thread()
			{
				// This lock is the anonymous Thread itself, the same object the caller waits on;
				// notify() at the end wakes that caller once the button shows "...".
				@Override
				public void run() 
				{
					synchronized(this)
					{
						btnEnregistrer.bouton.setText("...");
						if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple)
						{
							synchronized(btnEnregistrer.bouton.getTreeLock())
							{
								btnEnregistrer.bouton.revalidate();
							}
							btnEnregistrer.bouton.repaint();
							synchronized(btnEnregistrer.bouton.getParent().getTreeLock())
							{
								btnEnregistrer.bouton.getParent().revalidate();
							}
						}
						notify();
					}
				}

			};
			try
			{
				// Waits until the UI thread above has marked the button busy, so the save runs
				// only after the user sees the change. The thread is started while its lock is
				// held, so its notify() cannot come before this wait.
				synchronized (th)
				{
					th.start();
					th.wait();
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				Fc.curseurNormal();
			}
		}
		else
		{
			// There is no button to update, so the notify here happens without the wait-on-button
			// step above.
			synchronized(this)
			{
				notify();	
			}
		}
		
		final boolean rechargerLeScriptF=rechargerLeScript;
		final Concurrent scriptAtraiter0=scriptCourant;
		final Site siteAtraiter0=siteCourant;
		// The real save runs off the calling thread after a 500 ms pause and gets the script and
		// site as captured here, so later changes to scriptCourant or siteCourant do not affect
		// it: once another script is open, the form holds that one and is not read. True means
		// only that the save was started.
		Thread th=new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				enregistrerScript(scriptAtraiter0,siteAtraiter0, enregistrementCloudConfirme, exitFin, rechargerLeScriptF, scriptCourant!=scriptAtraiter0, btnEnregistrer, reponseProgrammeCloudDejaDonnee);
			}
		};
		th.start();
		return true;
	}

    private JCheckBox chckbxisSynchronise;

    private JTextField masqueNom;
    private JTextField masquePrix;
    private JTextField masqueImage;
    private JTextField masqueRef;

    private ChampsSelecteur regexNom;
    private ChampsSelecteur regexPrix;
    private ChampsSelecteur regexImage;
    private ChampsSelecteur regexRef;

    void enregistrerScript(Concurrent scriptAtraiter0, Site siteAtraiter0, boolean enregistrementCloudConfirme, boolean exitFin, boolean rechargerLeScriptF, boolean nonPriseEnCompteDeLediteur, BoutonTroisPoints btnEnregistrer, Integer reponseProgrammeCloudDejaDonnee) {
        Concurrent scriptAtraiter = scriptAtraiter0;
        Site siteAtraiter = siteAtraiter0;
        String termeBoutonEnregistrer = Tr.t("Enregistrer");
        if (btnEnregistrer != null) {
            termeBoutonEnregistrer = btnEnregistrer.terme;
            // The button is refreshed at the start so its label shows while the save runs. This is
            // skipped when the cloud manager forces simple editor mode.
            if(GestionnaireCloud.gestionnaireCloud == null || !conf.forcerEditeurModeSimple) {
                synchronized (btnEnregistrer.bouton.getTreeLock()) {
                    btnEnregistrer.bouton.revalidate();
                }
                btnEnregistrer.bouton.repaint();
                synchronized (btnEnregistrer.bouton.getParent().getTreeLock()) {
                    btnEnregistrer.bouton.getParent().revalidate();
                }
                btnEnregistrer.bouton.getParent().repaint();
            }
        }
        // With no script given, a blank one is created and added to the site. scriptTmp is reset
        // to a copy, so the scripts not shown in the editor start out empty.
        if (scriptAtraiter == null) {
            Concurrent c = new Concurrent("");
            siteAtraiter.scripts.add(c);
            scriptAtraiter = c;
            scriptTmp = (Concurrent) c.clone(false);
        }
        if (!nonPriseEnCompteDeLediteur) {
            scriptAtraiter.url = modeScriptCrawling ?url.getText().trim() :  "";

            if (scriptAtraiter.url != null && (!scriptAtraiter.url.contains("http://") && !scriptAtraiter.url.contains("https://"))) {
                scriptAtraiter.url = "http://" + scriptAtraiter.url;
            }
            scriptAtraiter.name = nom.getText().trim();
            scriptAtraiter.actif = actif.isSelected();
            scriptAtraiter.httpAgent = httpAgent.getEditor().getItem().toString().trim();
            // Empty fields are filled with defaults before parsing, so the user also sees the
            // values that were stored: depth 7, max 100000 urls, order 100, delay 100, 1 task.
            if (profondeur.getText().trim().equals("")) {
                profondeur.setText("7");
            }
            if (maxUrl.getText().trim().equals("")) {
                maxUrl.setText("100000");
            }
            if (ordre.getText().trim().equals("")) {
                ordre.setText("100");
            }
            if (delai.getText().trim().equals("")) {
                delai.setText("100");
            }
            if (nbTaches.getText().trim().equals("")) {
                nbTaches.setText("1");
            }
            scriptAtraiter.profondeur = Fc.tryParseInt(profondeur.getText().trim());
            scriptAtraiter.maxUrl = Fc.tryParseLong(maxUrl.getText().trim());
            scriptAtraiter.ordre = Fc.tryParseDouble(ordre.getText().trim());
            scriptAtraiter.delai = Fc.tryParseLong(delai.getText().trim());
            scriptAtraiter.nbTaches = Fc.tryParseInt(nbTaches.getText().trim());
            scriptAtraiter.urlsAutoSavProgression = Fc.tryParseInt(urlsAutoSavProgression.getText().trim());
            scriptAtraiter.modeSuiviCookie = modeSuiviCookies.getSelectedIndex();
            // At least one task is always kept, whatever number was typed.
            if(scriptAtraiter.nbTaches < 1) {
                scriptAtraiter.nbTaches = 1;
            }
            scriptAtraiter.regexUrlBloquer = regexUrlBloquer.getText().trim();

            scriptAtraiter.isSynchronise = chckbxisSynchronise.isSelected();
            // The editor holds only one of the three scripts, chosen by typeScript: 0 links, 1
            // groovy, 2 final. The other two are copied from scriptTmp so they are not overwritten
            // with the editor text.
            if (typeScript.getSelectedIndex() == 0) {
                scriptAtraiter.scriptLiens = postTraitementScriptGroovy(editeur.getText());
                scriptAtraiter.scriptFinal = scriptTmp.scriptFinal;
                scriptAtraiter.scriptGroovy = scriptTmp.scriptGroovy;
            } else if (typeScript.getSelectedIndex() == 1) {
                scriptAtraiter.scriptGroovy = postTraitementScriptGroovy(editeur.getText());
                scriptAtraiter.scriptFinal = scriptTmp.scriptFinal;
                scriptAtraiter.scriptLiens = scriptTmp.scriptLiens;
            } else {
                scriptAtraiter.scriptFinal = postTraitementScriptGroovy(editeur.getText());
                scriptAtraiter.scriptGroovy = scriptTmp.scriptGroovy;
                scriptAtraiter.scriptLiens = scriptTmp.scriptLiens;
            }

            scriptAtraiter.regexTitre = regexNom.getText();
            scriptAtraiter.regexPrix = regexPrix.getText();
            scriptAtraiter.regexRef = regexRef.getText();
            scriptAtraiter.regexImage = regexImage.getText();

            scriptAtraiter.masqueTitre = Fc.tryParseInt(masqueNom.getText().trim());
            scriptAtraiter.masquePrix = Fc.tryParseInt(masquePrix.getText().trim());
            scriptAtraiter.masqueRef = Fc.tryParseInt(masqueRef.getText().trim());
            scriptAtraiter.masqueImage = Fc.tryParseInt(masqueImage.getText().trim());

            metaDataScript(scriptAtraiter);
        }
        BDD bdd = null;
        // For remote storage, the id returned by the CMS becomes the script's id. The list is then
        // reloaded from the database, so it reflects what was actually stored.
        if (!siteAtraiter.isStockageLocal()) {
            megaImporter.lien = siteAtraiter.lienConnexion;
            bdd = new BDD(megaImporter);
            bdd.testUtf8();
            bdd.getTypeConfig();
            String idConc = bdd.setScript(scriptAtraiter.id_concurrents, scriptAtraiter);
            // A reply containing "<" is treated as a CMS error page rather than an id, and it is
            // written to the desktop for the user.
            if (idConc != null && idConc.contains("<")) {
                String cheminErreur = Fc.bureau(megaImporter)+"error.txt";
                Fc.ecrire(cheminErreur, idConc, megaImporter);
                Fc.mess(Tr.t("Erreur de la sauvegarde du script. Le retour du CMS a été écrit dans le fichier ") + cheminErreur, megaImporter);
            }
            if (!idConc.trim().equals("")) {
                scriptAtraiter.id_concurrents = Integer.parseInt(idConc);
            }

            siteAtraiter.scripts = bdd.getConcurrents(false, siteAtraiter);
        } else {
            if (scriptAtraiter.id_concurrents == 0) {
                // A local storage has no database to assign ids, so a new script gets the largest
                // existing id plus one. With ids 3 and 7 present, the new script gets 8.
                int maxId = 0;
                for (Iterator<Concurrent> it = siteAtraiter.scripts.iterator(); it.hasNext(); ) {
                    Concurrent conc = it.next();
                    if (conc.id_concurrents > maxId) {
                        maxId = conc.id_concurrents;
                    }
                }
                scriptAtraiter.id_concurrents = maxId + 1;
            }
            // Removing and then inserting at index 0 keeps a single copy of the script and puts it
            // first in the site's list.
            siteAtraiter.scripts.remove(scriptAtraiter);
            siteAtraiter.scripts.add(0, scriptAtraiter);

            if (scriptAtraiter.isSynchronise) {
                enregistrementScriptEnSynchronisation(scriptAtraiter, siteAtraiter, megaImporter);
            }
        }
        Integer reponseProgrammeCloud = reponseProgrammeCloudDejaDonnee;
        ArrayList<Programme> programmesCloud = GestionnaireCloud.getProgrammeActuelCloud(scriptAtraiter.idUnique);
        programmesCloud.iterator();
        if(programmesCloud != null && programmesCloud.size() > 0 && reponseProgrammeCloud == null) {
            // The default is 1 ("Non"), so the cloud tasks are left untouched unless something
            // below chooses otherwise.
            reponseProgrammeCloud = 1;
            if(enregistrementCloudConfirme) {
                reponseProgrammeCloud = 0;
            } else {

                String scriptConcat = (scriptAtraiter.scriptLiens != null ? scriptAtraiter.scriptLiens : "");
                scriptConcat += (scriptAtraiter.scriptGroovy != null ? scriptAtraiter.scriptGroovy : "");
                scriptConcat += (scriptAtraiter.scriptFinal != null ? scriptAtraiter.scriptFinal : "");
                // The YES marker is checked first, so if both markers are present the script is
                // saved to the cloud.
                if (scriptConcat.contains("//ALWAYS_SAVE_CRON_CLOUD_YES")) {
                    reponseProgrammeCloud = 0;
                } else if (scriptConcat.contains("//ALWAYS_SAVE_CRON_CLOUD_NO")) {
                    reponseProgrammeCloud = 1;
                } else {

                    // The dialog returns the index in this array: 0 Oui, 1 Non, 2 Oui toujours, 3
                    // Non toujours. Closing the window gives JOptionPane.CLOSED_OPTION (-1), which
                    // updates nothing and adds no marker.
                    String[] choix = {Tr.t("Oui"), Tr.t("Non"), Tr.t("Oui, toujours"), Tr.t("Non, toujours")};
                    // The lock serializes modal dialogs across threads, so two saves never prompt
                    // at the same time.
                    synchronized (verrouBoitesDialogue) {
                        reponseProgrammeCloud = JOptionPane.showOptionDialog(null,
                                Tr.t("Une tâche planifiée pour ce script est présente sur le Cloud d'idIA Tech. Souhaitez-vous que cette version du script soit mise à jour au niveau de cette tâche dans le Cloud ?"),
                                Tr.t("Enregistrer le script sur le cloud ?"), JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
                    }
                }


            }
        }
        // Choice 2 ("Oui, toujours") or 3 ("Non, toujours") is remembered by appending a marker to
        // the links script. On later saves the marker is found in the concatenated scripts and the
        // dialog is skipped. Choice 2 gives the YES marker and 3 gives the NO marker.
        if(programmesCloud != null && programmesCloud.size() > 0 && reponseProgrammeCloud >= 2) {
            String tag = reponseProgrammeCloud == 2 ? "//ALWAYS_SAVE_CRON_CLOUD_YES" : "//ALWAYS_SAVE_CRON_CLOUD_NO";
            String scriptLiens = scriptAtraiter.scriptLiens;
            scriptAtraiter.scriptLiens = scriptLiens+"\n\n"+tag;
            if (typeScript.getSelectedIndex() == 0) {
                editeur.setText(preTraitementScriptGroovy(scriptAtraiter.scriptLiens));
            }
        }

        // une copie (Dupliquer) n'est pas dans l'éditeur, ni un script ouvert depuis le début de l'enregistrement
        if (!nonPriseEnCompteDeLediteur && scriptCourant == scriptAtraiter0) scriptCourant = scriptAtraiter;

        archiverScript(siteAtraiter, scriptAtraiter, bdd);
        // The site is moved to the front of the config before writing, so the most recently saved
        // site comes first.
        Site.removeFromConfig(siteAtraiter);
        conf.sites.add(0, siteAtraiter);
        conf.enregitrer();


        // The assistant parameters are taken as the new saved baseline, and later edits are
        // compared against this copy.
        jeuParametresAssistantEnregistres = getJeuParametresAssistant();
        ouvrirSite(siteAtraiter, true);
        Fc.curseurNormal();
        if (btnEnregistrer != null) {
            btnEnregistrer.bouton.setText(termeBoutonEnregistrer);
            if(GestionnaireCloud.gestionnaireCloud == null || !conf.forcerEditeurModeSimple) {
                synchronized (btnEnregistrer.bouton.getTreeLock()) {
                    btnEnregistrer.bouton.revalidate();
                }
                btnEnregistrer.bouton.repaint();
            }
        }
        // Threads waiting on the shared instance are woken once the save is finished.
        synchronized (developpeur) {
            developpeur.notifyAll();
        }

        // Cloud tasks are updated only for "Oui" (0) or "Oui, toujours" (2), and also when the
        // caller passed in one of those answers. This runs after the script and config are saved,
        // so each task is rebuilt from the stored version.
        if(programmesCloud != null && programmesCloud.size() > 0 && (reponseProgrammeCloud == 0 || reponseProgrammeCloud == 2)) {
            for(Programme programmeCloud : programmesCloud) {
                creerActionCloud(programmeCloud, programmeCloud.options, null);
            }
        }
        // The process exit happens after the cloud tasks are updated, so those updates are not
        // lost.
        if (exitFin) {
            if(GestionnaireCloud.gestionnaireCloud != null) GestionnaireCloud.log("Fermeture de Grimport demandée exitFin");
            System.exit(0);
        }
        if (rechargerLeScriptF) {
            chargerScript(siteAtraiter, scriptAtraiter, false);
        }
    }


    static boolean enregistrementScriptEnSynchronisation(Concurrent scriptAtraiter, Site siteAtraiter, MegaImporter megaImporter) {
        Object infosScriptSynchoObj = scriptAtraiter.retournerEtMajScriptDistantSynchronise(siteAtraiter, true);

        boolean enregistrerSynchonisation = true;
        // A conflict exists only when another licence has updated the remote copy since this
        // script last synchronised.
        if(infosScriptSynchoObj != null && infosScriptSynchoObj instanceof HashMap) {
            HashMap<String, Object> infosScriptSyncho = (HashMap<String, Object>) infosScriptSynchoObj;
            String maLicence = Fc.getClefLicence(megaImporter);
            Date majDistant = (Date) infosScriptSyncho.get("date_maj");
            if(maLicence != null && infosScriptSyncho.get("licence_auteur") != null && majDistant != null && !infosScriptSyncho.get("licence_auteur").equals(maLicence)
                    && scriptAtraiter.dernierSynchronisation != null && majDistant.after(scriptAtraiter.dernierSynchronisation)) {
                // With a cloud manager no dialog can be shown, so the other author's version is
                // always kept.
                if(GestionnaireCloud.gestionnaireCloud != null) {
                    enregistrerSynchonisation = false;
                } else {
                    String[] choix = {Tr.t("Enregistrer ma version en synchonisation"), Tr.t("Laisser la version de l'autre auteur"), Tr.t("Ouvrir les 2 versions pour comparer")};
                    int dialogResult;
                    synchronized (verrouBoitesDialogue) {
                        dialogResult = JOptionPane.showOptionDialog(null,
                                Tr.t("Une version de ce script a été récemment éditée par un autre utilisateur, elle entre en conflit avec la votre. Que voulez-vous faire ?"),
                                Tr.t("Conflit de version de script (2 utilisateurs l'édite ensemble)"), JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
                    }
                    // "Laisser" (1) and "Comparer" (2) both keep the remote version. Choice 2 also
                    // writes both versions to the desktop and opens them side by side.
                    if (dialogResult == 1 || dialogResult == 2) {
                        enregistrerSynchonisation = false;
                    }
                    if (dialogResult == 2) {
                        Concurrent scriptDistant = (Concurrent) infosScriptSyncho.get("script");
                        Fc.ecrire(Fc.bureau(megaImporter) + "Grimport_script_already_synchronised.txt", scriptDistant.versionTxtPourComparaison(), megaImporter);
                        Fc.ecrire(Fc.bureau(megaImporter) + "Grimport_your_script.txt", scriptAtraiter.versionTxtPourComparaison(), megaImporter);
                        Fc.ouvrirFichier(Fc.bureau(megaImporter) + "Grimport_script_already_synchronised.txt");
                        Fc.ouvrirFichier(Fc.bureau(megaImporter) + "Grimport_your_script.txt");
                    }
                }
            }
        }
        if (enregistrerSynchonisation) {
            Fc.post(developpeur == null ? null : developpeur.megaImporter, "https://www.sync-scripts.example/get_script_synchronise_2785855.php?set=1",
                    new String[][]{
                            {"grc", scriptAtraiter.grc(true)},
                            {"idUnique", scriptAtraiter.idUnique + ""},
                            {"timestamp", System.currentTimeMillis() + ""},
                            {"licence", Fc.getClefLicence(null)}
                    }, true, null, 0);
            // The timestamp is set only after posting, so the next conflict check compares against
            // this push.
            scriptAtraiter.dernierSynchronisation = new Date();

            return true;
        }
        return false;
    }

    /**
     * Post-traitement des scripts : chaque bloc //LOCK ... //LOCK_END est remplacé par sa version verrouillée
     */
    static String postTraitementScriptGroovy(String codeGroovy) {

        String codeGroovyRetour = new String(codeGroovy);
        // "[^_]" stops the closing //LOCK_END from being taken as an opening marker. The lazy
        // ".*?" with DOTALL ends each block at the nearest //LOCK_END, even across lines, so two
        // blocks become two separate matches.
        Pattern p = new Pattern("(//LOCK[^_].*?//LOCK_END)", Pattern.DOTALL | Pattern.MULTILINE);
        Matcher m = p.matcher(codeGroovy);
        while (m.find()) {
            String aBloquer = m.group(1);
            String codeBloquer = Fc.lockerText(aBloquer.trim());
            // Replacement uses the raw match, not the trimmed text, so the whole block, markers
            // included, is swapped for one "//STRONG_CODE " line.
            codeGroovyRetour = codeGroovyRetour.replace(aBloquer, "//STRONG_CODE " + codeBloquer);
        }

        return codeGroovyRetour;
    }

    /**
     * Pré-traitement des scripts : les lignes //STRONG_CODE sont déverrouillées (admin ou cloud uniquement)
     */
    static String preTraitementScriptGroovy(String codeGroovy) {
        if (codeGroovy == null)
            return null;
        String codeGroovyRetour = new String(codeGroovy);
        // Without admin rights or a cloud manager, locked lines reach the editor unchanged.
        if (isAdmin() || GestionnaireCloud.gestionnaireCloud != null) {
            // Each //STRONG_CODE runs to the end of its line, which matches the single line
            // written by postTraitementScriptGroovy.
            Pattern p = new Pattern("//STRONG_CODE (.*)$", Pattern.MULTILINE);
            Matcher m = p.matcher(codeGroovy);
            while (m.find()) {
                String aDebloquer = m.group(1);
                String codeDebloquer = Fc.unlockerText(aDebloquer.trim());
                codeGroovyRetour = codeGroovyRetour.replace("//STRONG_CODE " + aDebloquer, codeDebloquer);
            }
            return codeGroovyRetour;
        } else {
            return codeGroovyRetour;
        }
    }

    static HashMap<String, ArgumentsDebuggeurPasAPas> cacheDebuggeurPasAPas = new HashMap<>();
    /**
     * Settings cached per script id and type ("id#type") are reused. Otherwise the defaults apply:
     * no bracket-balance enforcement and 30 local variables.
     */
    static Object[] prepareModePasAPas(Integer idUnique, String codeGroovy, String type) {
        if(idUnique != null) {
            ArgumentsDebuggeurPasAPas argsCache = Developpeur.cacheDebuggeurPasAPas.get(idUnique+"#"+type);
            if(argsCache != null) {
                return prepareModePasAPas(idUnique, codeGroovy, type, null, argsCache.imposerEgalitesParenthesesCrochets, argsCache.nbVariablesLocales);
            }
        }
        return prepareModePasAPas(idUnique, codeGroovy, type, null, false, 30);
    }
	
	private JCheckBoxMenuItem chckbxmnDesacModePasAPas;
	private JCheckBoxMenuItem chckbxmnIgnorePointArretLigne;
	private JCheckBoxMenuItem chckbxmnIgnorePointArretCaractere;
	
	/**
	 * Instruments Groovy code for step-by-step debugging by putting an RDHZ8(line, type, locals)
	 * call in front of each line where it can sit without breaking syntax. Returns {instrumented
	 * code, map of variable names per line}, or null after a compile failure it can only report.
	 * It calls itself again with fewer locals or more excluded lines until the instrumented code
	 * parses.
	 */
	static Object [] prepareModePasAPas(Integer idUnique, String codeGroovy, String type, ArrayList<Integer> lignesExclues, boolean imposerEgalitesParenthesesCrochets, int nbVariablesLocales) {
		if(codeGroovy==null) {
			// With no code, slot 0 stays null and slot 1 is an empty map.
			Object [] resultat=new Object[2];
			resultat[1]=new HashMap<String,HashMap<Integer,String>>();
			return resultat;
		}
		if(lignesExclues==null)lignesExclues=new ArrayList<Integer>();
		// All line endings become \r\n, so the offsets computed below match the text rebuilt in
		// ancienCode.
		codeGroovy = codeGroovy.replaceAll("(\r\n)|\n|\r","\r\n");
		
		StringBuilder nouveauCode = new StringBuilder();
		StringBuilder ancienCode = new StringBuilder();
		ArrayList<Integer[]> zonesInterdites = new ArrayList<Integer[]>();
		
		// Splitting on \n leaves the \r on each line, so length()+1 reaches the start of the next
		// line. For "a\r\n{\r\n", the "{" line starts at 3 and gives the zone [1,5].
		String[] lignes0 = codeGroovy.split("\n", -1);
		int positionCurseur = 0;
		for(int i = 0; i<lignes0.length; i++) {
			String ligne = lignes0[i];
			int positionFin = positionCurseur + ligne.length() +1;
			if(ligne.trim().equals("{")) {
				// A line holding only "{" opens the block of the line before it, so a call must
				// not come between them.
				zonesInterdites.add(new Integer[] {positionCurseur-2, positionFin-1});
			}
			positionCurseur = positionFin;
		}
		
		Pattern patElse = new Pattern("\\s+else\\s", Pattern.MULTILINE);
		Matcher matElse = patElse.matcher(codeGroovy);
		while(matElse.find()) {
			int start = matElse.start();
			int end = matElse.end();
			zonesInterdites.add(new Integer[] {start, end});
		}
		
		Pattern patTriple = new Pattern("\"\"\".*?\"\"\"", Pattern.MULTILINE | Pattern.DOTALL);
		Matcher matTriple = patTriple.matcher(codeGroovy);
		while(matTriple.find()) {
			int start = matTriple.start();
			int end = matTriple.end();
			// start+1 keeps a line that begins exactly at the opening quotes eligible, while lines
			// inside the string are blocked.
			zonesInterdites.add(new Integer[] {start+1, end});
		}
		Pattern patTripleApos = new Pattern("'''.*?'''", Pattern.MULTILINE | Pattern.DOTALL);
		Matcher matTripleApos = patTripleApos.matcher(codeGroovy);
		while(matTripleApos.find()) {
			int start = matTripleApos.start();
			int end = matTripleApos.end();
			zonesInterdites.add(new Integer[] {start+1, end});
		}
		

		Pattern patParenthese = new Pattern("\\)\\s*\\{", Pattern.MULTILINE );
		Matcher matParenthese = patParenthese.matcher(codeGroovy);
		while(matParenthese.find()) {
			int start = matParenthese.start();
			int end = matParenthese.end();
			zonesInterdites.add(new Integer[] {start, end});
		}
		
		Pattern patLambda = new Pattern("\\s+\\{[a-zA-Z_0-9\\s,]*->", Pattern.MULTILINE );
		Matcher matLambda = patLambda.matcher(codeGroovy);
		while(matLambda.find()) {
			int start = matLambda.start();
			int end = matLambda.end();
			zonesInterdites.add(new Integer[] {start, end});
		}
		// List literals after "=", "," or "(" can span several lines. The zone grows one character
		// at a time until the [ and ] counts are equal.
		Pattern patAffectation = new Pattern("(([a-zA-Z0-9_]+\\s*=)|,|(\\())\\s*\\[", Pattern.MULTILINE );
		Matcher matAffectation = patAffectation.matcher(codeGroovy);
		while(matAffectation.find()) {
			int start = matAffectation.start();
			int end = matAffectation.end();
			// If the match begins with an identifier character, the zone starts one character
			// later, so that line can still get its call.
			if(Fc.trouverTxtReturnNull("([a-zA-Z0-9_])", new String(codeGroovy.substring(start, Math.min(start+1,codeGroovy.length()))), 1)!=null) {
				start =  Math.min(end, Math.min(start+1,codeGroovy.length()));
			}
			boolean egaliteCrochet = false;
			do {
				end = Math.min(end + 1, codeGroovy.length());
				String enEtude = codeGroovy.substring(start, end);
				// Inline regex literals such as /(?i).../ are dropped before counting, so brackets
				// inside them do not affect the balance.
				enEtude = enEtude.replaceAll("(?si)/\\(\\?[a-zA-Z]+\\).*[^/]/([^/])", "$1");
				int nbCrochetsOuvrants = StringUtils.countMatches(enEtude, "[");
				int nbCrochetsFermants = StringUtils.countMatches(enEtude, "]");
				if(nbCrochetsOuvrants == nbCrochetsFermants) {
					egaliteCrochet = true;
				}
			} while(!egaliteCrochet && end<codeGroovy.length());
			// If the brackets never balance before the end of the code, no zone is added.
			if(egaliteCrochet) {
				zonesInterdites.add(new Integer[] {start, end});
			}
		}
		
		HashMap<Integer, HashMap<Integer,String>> lignes2nomsDeVariables = new HashMap<Integer, HashMap<Integer,String>>();
		
		String[] lignes = codeGroovy.split("\r\n", -1);
		boolean isLigneDAvantUnIfWhileEtc = false;
		boolean dansClass = false;
		StringBuilder codeDeClass = null;
		
		
		for(int i = 0; i<lignes.length; i++) {
			String ligne = lignes[i];
			int numeroLigne = i+1;
			
			
			boolean insererPointArret = true;
			if(lignesExclues.contains(numeroLigne)) {
				insererPointArret = false;
			}
			String ancienCodeActuel = ancienCode.toString();
			// A breakpoint is placed at the offset where the line starts in the normalised code.
			// This offset is checked against the forbidden zones.
			int positionPointArret = ancienCodeActuel.length();
			
			for(Integer [] zoneInterdite: zonesInterdites) {
				if(positionPointArret>=zoneInterdite[0]  && positionPointArret<=zoneInterdite[1]) {
					insererPointArret = false;
					break;
				}
			}
			
			// In strict mode, any line that begins while a ( or [ is still open gets no call.
			if(imposerEgalitesParenthesesCrochets) {
				int nbParenthesesOuvrantes = StringUtils.countMatches(ancienCodeActuel, "(");
				int nbParenthesesFermantes = StringUtils.countMatches(ancienCodeActuel, ")");
				int nbCrochetsOuvrants = StringUtils.countMatches(ancienCodeActuel, "[");
				int nbCrochetsFermants = StringUtils.countMatches(ancienCodeActuel, "]");
				if(nbParenthesesOuvrantes!=nbParenthesesFermantes || nbCrochetsOuvrants!=nbCrochetsFermants) {
					insererPointArret = false;
				}
			}
			
			// Class bodies get no calls. Each line is collected until the braces and parentheses
			// balance again, and the closing line is excluded too.
			if(Fc.trouverTxtReturnNull("(^|\\s)(class)\\s+[a-zA-Z_0-9]+", ligne, 1)!=null) {
				codeDeClass = new StringBuilder();
				dansClass = true;
			}
			if(dansClass) {
				codeDeClass.append(ligne+"\n");
				int nbParenthesesOuvrantes = StringUtils.countMatches(codeDeClass, "(");
				int nbParenthesesFermantes = StringUtils.countMatches(codeDeClass, ")");
				int nbCrochetsOuvrants = StringUtils.countMatches(codeDeClass, "{");
				int nbCrochetsFermants = StringUtils.countMatches(codeDeClass, "}");
				if(nbCrochetsOuvrants>0 && nbParenthesesOuvrantes==nbParenthesesFermantes && nbCrochetsOuvrants==nbCrochetsFermants) {
					insererPointArret=false;
					dansClass=false;
				} else {
					insererPointArret=false;
				}
			}
			
			// After a control header with no brace, the next line is the body. A call put there
			// would take its place, so the line is only eligible when it begins with "{".
			if(isLigneDAvantUnIfWhileEtc) {
				Pattern patAccoladeOuvrante = new Pattern("^\\s*\\{");
				Matcher matAccoladeOuvrante = patAccoladeOuvrante.matcher(ligne);
				if(!matAccoladeOuvrante.find()) insererPointArret=false;
				isLigneDAvantUnIfWhileEtc=false;
			}
			
			Pattern patBlocControle = new Pattern("(^|\\s)((if)|(for)|(while)|(else\\s+if)|(switch))\\s*\\(.*\\)\\s*$");
			Matcher matBlocControle = patBlocControle.matcher(ligne);
			if(matBlocControle.find()) {
				isLigneDAvantUnIfWhileEtc = true;
			}
			Pattern patDoElse = new Pattern("(^|\\s)((do)|(else))\\s*$");
			Matcher matDoElse = patDoElse.matcher(ligne);
			if(matDoElse.find()) {
				isLigneDAvantUnIfWhileEtc = true;
			}
			if(!insererPointArret) {
				nouveauCode.append(ligne+"\r\n");
			} else {
				// Point d'arrêt de ligne inséré en tête de ligne avec les variables locales environnantes
				String listeVariablesLocales = OrdonanceurScript.getListeVariablesEnvironnantes(ancienCode.toString(), nbVariablesLocales, numeroLigne, type, lignes2nomsDeVariables);
				int typeInt = 0;
				// Any type other than these three is sent as 0.
				if(type.equals("INITIAL"))typeInt=0;else if(type.equals("FORPAGE"))typeInt=1;else if(type.equals("FINAL"))typeInt=2;
				// The call goes on the same line, so line numbers in compiler errors still match
				// the user's code.
				nouveauCode.append("RDHZ8("+numeroLigne+","+typeInt+","+listeVariablesLocales+"); "+ligne+"\r\n");
			}
			ancienCode.append(ligne+"\r\n");
		}
		
		// Comments are stripped from the instrumented code, and this stripped text is what gets
		// returned.
		String nouveauCodeMinifie = Fc.supprimerCommentaires(nouveauCode.toString());
		GroovyShell shell = new GroovyShell();
		Binding binding = null;
		try {
			// The parse only checks that the code compiles. Its result is not kept.
			shell.parse(OrdonanceurScript.pretraitementScriptGroovy(nouveauCodeMinifie, type));
		} catch (Throwable e) {
			if(e instanceof MultipleCompilationErrorsException) {
				//Trop gros pour la JVM : on réesaie en réduisant le nombre de varibles locales affichées
				if(e.getMessage()!=null && (e.getMessage().contains("General error during class generation: Method too large:") || e.getMessage().contains("General error during class generation: Class too large:"))) {
					// If the JVM rejects the method or class as too large, the number of locals
					// passed to each call is reduced: 30, 10, 5, 2, 1, then 0. Any other starting
					// value goes straight to the message below.
					if(nbVariablesLocales==30) return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, 10);
					if(nbVariablesLocales==10) return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, 5);
					if(nbVariablesLocales==5) return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, 2);
					if(nbVariablesLocales==2) return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, 1);
					if(nbVariablesLocales==1) return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, 0);
					Fc.curseurNormal();
					Fc.mess(Tr.t("Le debuggeur n'est pas parvenu à compiler le code")+" "+type+"\n"
							+Tr.t("Lancement sans le mode debug et les points d'arrêts de ligne (vous pouvez utiliser les points d'arrêts textuels)")+"\n\n"
							+e.toString(), developpeur.megaImporter);
					return null;
				} else {
					// Other compile errors are traced back to their reported line. That line is
					// excluded and the method tries again.
					String ligneTxt = Fc.trouverTxtReturnNull(" @ line ([0-9]+), column", e.toString(), 1);
					if(ligneTxt!=null) {
						int ligne = Integer.parseInt(ligneTxt);
						// If the failing line is already excluded, the two lines on each side are
						// excluded too. When those are excluded as well, it retries in strict mode
						// with a fresh list. In strict mode it gives up.
						if(lignesExclues.contains(ligne)) {
							if(!imposerEgalitesParenthesesCrochets) {
								if(lignesExclues.contains(ligne-1) && lignesExclues.contains(ligne-2) && lignesExclues.contains(ligne+1) && lignesExclues.contains(ligne+2)) {
									return prepareModePasAPas(idUnique, codeGroovy, type, null, true, nbVariablesLocales);
								} else {
									lignesExclues.add(ligne-1);
									lignesExclues.add(ligne-2);
									lignesExclues.add(ligne+1);
									lignesExclues.add(ligne+2);
									return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, nbVariablesLocales);
								}
							} else {
								Fc.curseurNormal();
								Fc.mess(Tr.t("Le debuggeur n'est pas parvenu à compiler le code")+" "+type+"\n\n"
										+e.toString(), developpeur.megaImporter);
								return null;
							}
						} else {
							lignesExclues.add(ligne);
							// Every 30 exclusions, the user is asked whether to keep waiting.
							// Neighbour lines count toward the 30 as well.
							if(lignesExclues.size()%30==0) {
								String[] choix = {Tr.t("Attendre"), Tr.t("Désactiver le mode debug")};
								if(!imposerEgalitesParenthesesCrochets) {
									choix = new String[] {Tr.t("Attendre"), Tr.t("Désactiver le mode debug"), Tr.t("Tenter le mode debug en compilation rapide")};
								}
								Fc.curseurNormal();
								int reponse;
								synchronized (verrouBoitesDialogue) {
									reponse = JOptionPane.showOptionDialog(null,
											Tr.t("Le compilateur du mode debug prend beaucoup de temps. La plupart du temps, cela indique une erreur dans votre code visible si vous sortez du débuggeur. Souhaitez-vous désactiver le debuggeur ou voulez-vous attendre encore ?"),
											Tr.t("Attention"), 
											JOptionPane.YES_NO_OPTION, 
									        JOptionPane.QUESTION_MESSAGE, 
									        null, 
									        choix, // this is the array
									        choix[1]); // the default value
								}
						        // Choice 1 runs the unmodified code with an empty variable map.
						        // Choice 2 restarts in strict mode. Closing the dialog or choosing
						        // to wait keeps retrying.
						        if(reponse==1) return new Object[] {codeGroovy, new HashMap<String,HashMap<Integer,String>>()};
						        else if(reponse==2) {
						        	Fc.curseurAttente();
									return prepareModePasAPas(idUnique, codeGroovy, type, null, true, nbVariablesLocales);
						        }
							}
							return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, nbVariablesLocales);
						}
					}
				}
			}
		}
		// The settings that compiled are stored under "idUnique#type" so they can be looked up
		// later.
		if(idUnique != null) {
			ArgumentsDebuggeurPasAPas argsCache = new ArgumentsDebuggeurPasAPas();
			argsCache.imposerEgalitesParenthesesCrochets=imposerEgalitesParenthesesCrochets;
			argsCache.nbVariablesLocales = nbVariablesLocales;
			cacheDebuggeurPasAPas.put(idUnique+"#"+type, argsCache);
		}
		
		return new Object[] {nouveauCodeMinifie, lignes2nomsDeVariables};
	}

	/**
	 * The static flag holds the opposite of the argument. The checkbox shows the "ignored" state,
	 * in bold. The configuration is saved on a separate thread, which then refreshes the editor's
	 * breakpoint icons.
	 */
	static void setPointArretLigne(boolean activer) {
		ignoreBreakpointsLigne = !activer;
		if(developpeur!=null) {
			developpeur.chckbxmnIgnorePointArretLigne.setSelected(ignoreBreakpointsLigne);
			developpeur.chckbxmnIgnorePointArretLigne.setIcon(new ImageIcon(Developpeur.class.getResource("/img/"+(ignoreBreakpointsLigne?"point-arret-off.png":"point-arret.png"))));
			// The font is taken from the character-breakpoint item, so all three items share one
			// base font.
			developpeur.chckbxmnIgnorePointArretLigne.setFont(developpeur.chckbxmnIgnorePointArretCaractere.getFont().deriveFont(ignoreBreakpointsLigne?Font.BOLD:Font.PLAIN));
			if(conf!=null) {
				new Thread() {@Override
					public void run() {
						synchronized (conf) {
							conf.defaultIgnoreBreakpointsLigne=ignoreBreakpointsLigne;
						}
						conf.enregitrer();
						developpeur.editeur.raffraichirIconesBarrePointsArret();
					}
				}.start();
			}
		}
	}

	
	/**
	 * Same pattern for character breakpoints. The configuration is saved even when no window
	 * exists.
	 */
	static void setPointArretCaracter(boolean activer) {
		ignoreBreakpointsCaractere = !activer;
		if(developpeur!=null) {
			developpeur.chckbxmnIgnorePointArretCaractere.setSelected(ignoreBreakpointsCaractere);
			developpeur.chckbxmnIgnorePointArretCaractere.setIcon(new ImageIcon(Developpeur.class.getResource("/img/"+(ignoreBreakpointsCaractere?"stop_breakpoint.png":"thread_view.png"))));
			developpeur.chckbxmnIgnorePointArretCaractere.setFont(developpeur.chckbxmnIgnorePointArretCaractere.getFont().deriveFont(ignoreBreakpointsCaractere?Font.BOLD:Font.PLAIN));
		}
		HashMap<Integer,Concurrent> map = new HashMap<>();
		map.keySet();
		
		if(conf!=null) {
			new Thread() {@Override
				public void run() {
					synchronized (conf) {
						conf.defaultIgnoreBreakpoints=ignoreBreakpointsCaractere;
					}
					conf.enregitrer();
				}
			}.start();
		}
	}
	
	/**
	 * Changing this mode by hand also clears redesactiverModePasAPas.
	 */
	static void setModePasaPas(boolean activer) {
		ignoreBreakpointsPasAPas = !activer;
		if(developpeur!=null) {
			developpeur.chckbxmnDesacModePasAPas.setSelected(ignoreBreakpointsPasAPas);
			developpeur.chckbxmnDesacModePasAPas.setIcon(new ImageIcon(Developpeur.class.getResource("/img/"+(ignoreBreakpointsPasAPas?"debug_off.png":"debug_exc.png"))));
			developpeur.chckbxmnDesacModePasAPas.setFont(developpeur.chckbxmnIgnorePointArretCaractere.getFont().deriveFont(ignoreBreakpointsPasAPas?Font.BOLD:Font.PLAIN));
			developpeur.redesactiverModePasAPas = false;
		}
		if(conf!=null) {
			new Thread() {@Override
				public void run() {
					synchronized (conf) {
						conf.defaultIgnoreBreakpointsPasaPas=ignoreBreakpointsPasAPas;
					}
					conf.enregitrer();
				}
			}.start();
		}
	}

	/**
	 * "VERSION_ENREGISTREE" runs the saved script through its launcher, which is created and
	 * registered if there is none. "VERSION_EDITEUR" runs the editor's text as a temporary script
	 * with the current ids. Any other mode starts nothing.
	 */
	void runMainPourScriptSeul(String mode) {
		
		ThreadMegaImporter th = null;
		boolean pricestracker = false;
		if(mode.equals("VERSION_ENREGISTREE")) {
			Lanceur lanceur = Lanceur.get(scriptCourant);
			if(lanceur==null) {
				lanceur = new Lanceur();
				lanceur.name = siteCourant.nom + " - "+scriptCourant.name;
				lanceur.script = scriptCourant;
			}
			lanceur.site = siteCourant;
			lanceur.ajouterLanceur();
			String options = lanceur.options;
			// The test launcher's options take the place of the saved launcher's options.
			if(lanceurTest!=null) options = lanceurTest.options;
			conf.enregitrer();
			// The commas on both sides of ",pricestracker," are part of the match, so the option
			// has to sit between commas.
			if(options!=null && options.contains(",pricestracker,")) pricestracker = true;
			idProduitTest=null;
			
			th = Lanceur.lancerMainMegaImporter(new String [] {lanceur.site.getLienConnexion(), "id="+scriptCourant.idUnique+",setLanceur=0,"+options}, null, scriptCourant.name, null);
			
			developpeur.revaliderApresDelai();
		} else if(mode.equals("VERSION_EDITEUR")) {
			Concurrent scriptTmp = editeurToConcurrent();
			scriptTmp.id_concurrents = scriptCourant.id_concurrents;
			scriptTmp.idUnique = scriptCourant.idUnique;
			String options = "";
			if(lanceurTest!=null) options = lanceurTest.options;
			if(options!=null && options.contains(",pricestracker,")) pricestracker = true;
			idProduitTest=null;
			th = Lanceur.lancerMainMegaImporter(new String [] {siteCourant.getLienConnexion(), "force_tmp_script,"+options}, null, scriptCourant.name, scriptTmp);
			developpeur.revaliderApresDelai();
		}
		
		// Manual runs are only logged and watched in the cloud when a cloud manager exists and a
		// crawl thread actually started.
		if(GestionnaireCloud.gestionnaireCloud!=null && th!=null) {
			String options = "";
			if(lanceurTest!=null) options = lanceurTest.options;
			String codeCloud = siteCourant.codeCloudPourAdmin;
			// This fallback code is used when the site has none. It is also used for the account
			// when conf.codeCloud is null. Integer.parseInt throws if either value is not numeric.
			if(codeCloud==null) codeCloud="1148751478";
			GestionnaireCloud.gestionnaireCloud.enregistrerCrawling(th.idCrawling, siteCourant.nom+" launched manually by a Cloud admin", siteCourant.getLienConnexion(), scriptCourant.idUnique, "id="+scriptCourant.idUnique+","+options, Integer.parseInt(codeCloud), Integer.parseInt(conf.codeCloud!=null?conf.codeCloud:codeCloud), "", null, pricestracker);
			new SurveillantCrawling(th, GestionnaireCloud.detecterProxy(scriptCourant), GestionnaireCloud.getIdCompte(codeCloud), siteCourant.nom+" launched manually by a Cloud admin");
		}
		
		
	}

	private JTextField idServeurCloud;


	void lancerScriptDansCloud(String optionsParticulieres){
		
		progressBarCloud.show();
		progressBarCloud.setIndeterminate(true);
		
		Integer forcerIdServeur = null;
		if(!idServeurCloud.getText().trim().equals("")){
			// A non-empty value that is not an integer throws NumberFormatException here, before
			// any cloud action is created.
			forcerIdServeur = Integer.parseInt(idServeurCloud.getText().trim());
		}
		
		final Integer idAction =  creerActionCloud(null, optionsParticulieres, forcerIdServeur);
		
		if(idAction != null){
		
			new Thread(){
				public void run(){
					
					CloudAction action = null;
					
					//Attente de la clôture de l'action sur le cloud
					do{
						
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						
						action = GestionnaireCloud.recupererUneAction(idAction);
								
					}while( action == null || action.date_cloture == null || action.date_cloture == 0 );
					
					if(action.erreur != null){
						Fc.mess(action.erreur, megaImporter);
						progressBarCloud.hide();
						return;
					}
					else{
						
						CloudCrawling crawling = GestionnaireCloud.getDernierByIdAction(action.idAction);
						
						if(crawling != null){
							
							try {
								// Waits 3 more seconds before the crawl list is refreshed, so the
								// newly created crawl can be in the list when it is reloaded.
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							rafraichirListeCrawling();
							
							// Selects the entry whose text equals the new crawl's text. If several
							// match, the last match stays selected.
							for(int i = 0; i < selectionCrawling.getItemCount(); i++){
								if(selectionCrawling.getItemAt(i) != null && selectionCrawling.getItemAt(i).toString().equals(crawling.toString())){
									selectionCrawling.setSelectedIndex(i);
								}
							}
							
							return;
						}
					}
				}
				
			}.start();
		}
	}
	
	/**
	 * Returns true when nothing can be lost: either no script is open or the name field is
	 * disabled. Otherwise the editor contents are compared with the saved script.
	 */
	boolean isEnregistre(){

		if(scriptCourant == null)
			return true;
		else if(!nom.isEnabled())
			return true;
		else{
			Concurrent c = editeurToConcurrent();
			
			if(isModifNonEnregistreeParametresAssistant()){
				
				return false;
			}else
				return scriptCourant.equalsInValues(c);
		}
	}
	
	/**
	 * Builds a script from the form fields. Empty numeric fields leave the default values of
	 * Concurrent unchanged. Only the section chosen in typeScript is read from the editor, and the
	 * two other sections come from the scriptTmp buffer, so scriptTmp has to be kept up to date
	 * whenever the section changes.
	 */
	Concurrent editeurToConcurrent(){
		
		Concurrent c = new Concurrent("");
		
		
		c.url = url.getText().trim();
		c.name = nom.getText().trim();
		
		c.actif = actif.isSelected();
		c.httpAgent = httpAgent.getEditor().getItem().toString().trim();
		if(!profondeur.getText().trim().equals(""))
			c.profondeur = Fc.tryParseInt(profondeur.getText().trim());
		if(!maxUrl.getText().trim().equals(""))
			c.maxUrl = Fc.tryParseLong(maxUrl.getText().trim());
		if(!ordre.getText().trim().equals(""))
			c.ordre = Fc.tryParseDouble(ordre.getText().trim());
		if(!delai.getText().trim().equals(""))
			c.delai = Fc.tryParseLong(delai.getText().trim());
		if(!nbTaches.getText().trim().equals(""))
			c.nbTaches = Fc.tryParseInt(nbTaches.getText().trim());
		if(!urlsAutoSavProgression.getText().trim().equals(""))
			c.urlsAutoSavProgression = Fc.tryParseInt(urlsAutoSavProgression.getText().trim());
		
		c.modeSuiviCookie = modeSuiviCookies.getSelectedIndex();
		c.regexUrlBloquer = regexUrlBloquer.getText().trim();
		
		c.isSynchronise = chckbxisSynchronise.isSelected();
		
		
		if(scriptCourant != null)
			c.scriptImageIdUnique = scriptCourant.idUnique;
	
		if(typeScript.getSelectedIndex() == 0){
			
			c.scriptLiens = editeur.getText();
			c.scriptFinal = scriptTmp.scriptFinal;
			c.scriptGroovy = scriptTmp.scriptGroovy;
			
		}else if(typeScript.getSelectedIndex() == 1){
			
			c.scriptGroovy = editeur.getText();
			c.scriptFinal = scriptTmp.scriptFinal;
			c.scriptLiens = scriptTmp.scriptLiens;
			
		}else{
			
			c.scriptFinal = editeur.getText();
			c.scriptGroovy = scriptTmp.scriptGroovy;
			c.scriptLiens = scriptTmp.scriptLiens;
		}
		
		c.regexTitre = regexNom.getText();
		c.regexPrix = regexPrix.getText();
		c.regexRef = regexRef.getText();
		c.regexImage = regexImage.getText();
			
		// Mask fields are parsed even when empty, so the result depends on how Fc.tryParseInt
		// handles an empty string.
		c.masqueTitre = Fc.tryParseInt(masqueNom.getText().trim());
		c.masquePrix = Fc.tryParseInt(masquePrix.getText().trim());
		c.masqueRef = Fc.tryParseInt(masqueRef.getText().trim());
		c.masqueImage = Fc.tryParseInt(masqueImage.getText().trim());
		
		return c;
	}
	boolean demandeChangmentContexteEnCours = false;
	Long delaiQuestionDemandableAffichagerDebuggeur = 0L;
	
	/**
	 * Shows the debugger for a breakpoint. If the breakpoint belongs to a different script, it
	 * first asks whether to switch to that script. It then fills the variable list and moves the
	 * editor to the breakpoint position.
	 */
	void afficherDebuggeur(SimpleCrawler crawl, String mode, String numeroDebug){
		
		//Le point d'arrêt appartient à un autre script que celui ouvert dans l'éditeur
		if(!demandeChangmentContexteEnCours && GestionnaireCloud.gestionnaireCloud == null && scriptCourant != null
				&& scriptCourant.idUnique != null && crawl != null && crawl.megaImporter != null
				&& crawl.megaImporter.script != null && crawl.megaImporter.script.scriptCourant != null
				&& crawl.megaImporter.script.scriptCourant.idUnique != null
				&& crawl.megaImporter.script.scriptCourant.name != null
				&& !crawl.megaImporter.script.scriptCourant.idUnique.equals(scriptCourant.idUnique)
				&& !crawl.megaImporter.script.scriptCourant.name.equals(scriptCourant.name)){
			
			//Pas de nouvelle question pendant 5 minutes après un refus
			if(Math.abs(delaiQuestionDemandableAffichagerDebuggeur - System.currentTimeMillis()) < 300000L)
				return;
			
			// This flag keeps a second breakpoint from opening another dialog while this one is
			// being answered.
			demandeChangmentContexteEnCours = true;
			
			String[] choix = {
					Tr.t("Permettre l'accès au point d'arrêt mais rester sur") + " " + scriptCourant.name,
					Tr.t("Débugger en ouvrant le script") + " " + crawl.megaImporter.script.scriptCourant.name};
			
			int reponse;
			// This branch never runs, because the enclosing condition already requires
			// gestionnaireCloud to be null.
			if(GestionnaireCloud.gestionnaireCloud != null){
				reponse = 1;
			}else{
				// Dialogs are serialized on a shared lock so that breakpoints hit from several
				// crawler threads show one question at a time.
				synchronized(verrouBoitesDialogue){
					reponse = JOptionPane.showOptionDialog(null,
							Tr.t("Le débuggeur souhaiterait s'ouvrir. Mais cette action est déstinée à débugguer le script") + " "
							+ crawl.megaImporter.script.scriptCourant.name + ". "
							+ Tr.t("Or vous travaillez actuellement sur le script") + " "
							+ scriptCourant.name + " ." + Tr.t("Que souhaitez-vous faire ?"),
							Tr.t("Voulez vous changer de script ?"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, choix, choix[1]);
				}
			}
			
			if(reponse == 1 && crawl.megaImporter.lien != null){
				Site site = Site.getParLienConnexion(crawl.megaImporter.lien);
				if(site != null){
					boolean isOuvert = ouvrirSite(site, false);
					if(isOuvert){
						chargerScript(site, enleverDuCodePointsArret(crawl.megaImporter.script.scriptCourant), true);
					}
				}
			}else if(reponse == 0){
				delaiQuestionDemandableAffichagerDebuggeur = System.currentTimeMillis();
			}
			
			demandeChangmentContexteEnCours = false;
		}
		
		String modeDeveloppeur = Configuration.getMode();
		if(modeDeveloppeur != null && !modeDeveloppeur.equals("SIMPLE")){
			try{
				tabbedPane.setEnabledAt(2, true);
			}catch(Exception e){
				e.printStackTrace();
			}
			tabbedPane.setSelectedComponent(panel_debug);
		}
		tabbedPane_1.setSelectedComponent(panel_script);
		
		if(reactivateurActionSynchroConsole != null)
			reactivateurActionSynchroConsole.stop = true;
		
		developpeur.repaint();
		
		modeDebugger = mode;
		debuggerAfficheur.setText("");
		panel_debug.show();
		
		if(mode.equals("VARIABLES")){
			panel_debugger_special1.hide();
			panel_debugger_special2.hide();
			button_debugger_special.hide();
		}else{
			panel_debugger_special1.show();
			panel_debugger_special2.show();
			button_debugger_special.show();
			button_debugger_special.setText(Tr.t("Appliquer les changements sur") + " " + mode);
		}
		
		if(mode.contains("select")){
			
			label_debuggerSelecteurCSS.setText(Tr.t("Sélecteur CSS") + " :");
			label_debuggerSelection.setText(Tr.t("Sélection") + " :");
			debuggerMasque.hide();
			debuggerSelection.show();
			
			// Waits 700 ms after the panel is displayed and then presses the apply button, so the
			// selector or regex is evaluated automatically once the fields are filled in.
			new Thread(){
				public void run(){
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					button_debugger_special.doClick();
				}
			}.start();
			
		}else if(mode.contains("regex")){
			
			label_debuggerSelecteurCSS.setText(Tr.t("Expression régulière") + " :");
			label_debuggerSelection.setText(Tr.t("Numéro du masque") + " :");
			debuggerMasque.show();
			debuggerSelection.hide();
			
			new Thread(){
				public void run(){
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					button_debugger_special.doClick();
				}
			}.start();
		}
		
		if(urlDebuggage == null){
			URLdebugguee.setText(Tr.t("Aucune URL"));
			URLdebugguee.setToolTipText(Tr.t("Aucune URL"));
		}else{
			URLdebugguee.setText(urlDebuggage);
			URLdebugguee.setToolTipText(urlDebuggage);
		}
		
		if(numeroDebug != null){
			numeroBreakpoint.setText(Tr.t("Point d'arrêt") + " #" + numeroDebug);
			boutonReprendre.setEnabled(true);
			boutonReprendre.setIcon(new ImageIcon(Developpeur.class.getResource("/img/resume_co.png")));
		}else{
			numeroBreakpoint.setText(Tr.t("ERREUR"));
		}
		
		ArrayList<Object> model = null;
		
		if(variablesDebuggage != null){
			// Lock on the map read from the binding. pointArret replaces this field while holding
			// the same lock.
			synchronized(variablesDebuggage){
				model = new ArrayList<>();
				Iterator<Map.Entry> it = variablesDebuggage.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<Object, Object> variable = it.next();
					//Les variables internes au moteur de script ne sont pas listées
					if(variable.getValue() != null && (variable.getValue().getClass() == null
							|| variable.getValue().getClass().toString().contains("SimpleCrawler")
							|| variable.getValue().getClass().toString().contains("_run_closure")
							|| variable.getKey().equals("YF5BE") || variable.getKey().equals("UD5AZ"))
							|| model.contains(variable.getKey()))
						continue;
					model.add(variable.getKey());
				}
			}
		}
		
		if(variablesDebuggageLocales != null){
			synchronized(variablesDebuggageLocales){
				if(model == null)
					model = new ArrayList<>();
				Iterator<Map.Entry<String, VariableLocale>> it = variablesDebuggageLocales.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<String, VariableLocale> variableEntree = it.next();
					Object variableLocale = variableEntree.getValue().valeur;
					// Local variables the script engine marks as not available are hidden. A key
					// already taken from the binding is not added a second time.
					if(variableLocale != null && variableLocale.equals("NOT_DEFINED_FOR_DEBUGGER")
							|| model.contains(variableEntree.getKey()))
						continue;
					model.add(variableEntree.getKey());
				}
			}
		}
		
		if(model != null){
			Collections.sort(model, new Comparator<Object>(){
				public int compare(Object s1, Object s2){
					return s1.toString().compareToIgnoreCase(s2.toString());
				}
			});
			// The prompt entry is inserted after sorting so that it stays at index 0.
			model.add(0, Tr.t("Sélectionner une variable"));
			setComboboxVariablesDebug(model);
		}
		
		Object[] infosPointArret = trouverPositionPointDarret(crawl, numeroDebug);
		
		if(infosPointArret != null){
			
			dernierPointArret = infosPointArret;
			String type = (String) infosPointArret[0];
			Integer iCaractere = (Integer) infosPointArret[1];
			Integer iCaraFinSurbrillance = infosPointArret.length >= 3 ? (Integer) infosPointArret[2] : null;
			
			//Sauvegarde du code en cours d'édition avant de basculer sur la partie du point d'arrêt
			if(typeScript.getSelectedIndex() == 0)
				scriptTmp.scriptLiens = postTraitementScriptGroovy(editeur.getText());
			else if(typeScript.getSelectedIndex() == 1)
				scriptTmp.scriptGroovy = postTraitementScriptGroovy(editeur.getText());
			else
				scriptTmp.scriptFinal = postTraitementScriptGroovy(editeur.getText());
			
			if(type.equals("INITIAL")){
				typeScript.setSelectedIndex(0);
				editeur.setText(preTraitementScriptGroovy(scriptTmp.scriptLiens));
			}else if(type.equals("FORPAGE")){
				typeScript.setSelectedIndex(1);
				editeur.setText(preTraitementScriptGroovy(scriptTmp.scriptGroovy));
			}else if(type.equals("FINAL")){
				typeScript.setSelectedIndex(2);
				editeur.setText(preTraitementScriptGroovy(scriptTmp.scriptFinal));
			}
			
			// A breakpoint found by marker has no end offset, so exactly one character is
			// highlighted.
			editeur.surbrillance(iCaractere, iCaraFinSurbrillance == null ? iCaractere + 1 : iCaraFinSurbrillance);
			
			if(type.equals("INITIAL"))
				editeur.ligneActuelleDebuggeurInitial = editeur.posCaractereToLigne(iCaractere);
			else if(type.equals("FORPAGE"))
				editeur.ligneActuelleDebuggeurForpage = editeur.posCaractereToLigne(iCaractere);
			else if(type.equals("FINAL"))
				editeur.ligneActuelleDebuggeurFinal = editeur.posCaractereToLigne(iCaractere);
			
			editeur.raffraichirIconesBarrePointsArret();
			
			JScrollBar vertical = editeur.scrollPane.getVerticalScrollBar();
			int valeurScroll = vertical.getValue();
			// The offset is clamped to the last character to keep scrolling inside the text. With
			// an empty editor the value passed would be -1.
			editeur.scrollPosCar(Math.min(iCaractere, editeur.getText().length() - 1), false);
			//Décalage d'un cinquième de page pour ne pas coller la ligne au bord
			if(valeurScroll != vertical.getValue()){
				// Example: with a viewport extent of 500 px, the view moves down by another 100
				// px.
				int unePage = vertical.getModel().getExtent();
				vertical.setValue(vertical.getValue() + unePage / 5);
			}
			
			Fc.sonSysteme(megaImporter);
		}
		
		if(GestionnaireCloud.gestionnaireCloud == null || !conf.forcerEditeurModeSimple){
			panel_debug.revalidate();
			tabbedPane.revalidate();
		}
	}
	
	/**
	 * Numéro attendu : TYPE_numero ou TYPE_LINE_ligne.
	 * Retourne {type, début} ou {type, début, fin}.
	 */
	Object[] trouverPositionPointDarret(SimpleCrawler crawl, String numeroPointArret){
		
		if(numeroPointArret == null)
			return null;
		
		// The id has the form TYPE_n or TYPE_LINE_n. An id with no underscore has no split[1] and
		// throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
		// NumberFormatException.
		String[] split = numeroPointArret.split("_");
		String type = split[0];
		Integer numeroDuPoint = null;
		Integer ligneDuPoint = null;
		
		if(split[1].equals("LINE"))
			ligneDuPoint = Integer.parseInt(split[2]);
		else
			numeroDuPoint = Integer.parseInt(split[1]);
		
		if(scriptCourant == null)
			return null;
		
		if(ligneDuPoint != null){
			// Line numbers in the id count from 1, while getOffsetsLigne counts from 0.
			Integer[] debutFin = editeur.getOffsetsLigne(type, ligneDuPoint - 1);
			if(debutFin == null)
				return null;
			return new Object[]{type, debutFin[0], debutFin[1]};
		}
		
		String script;
		if(type.equals("INITIAL")){
			// The script of the running crawl comes first because the editor copy may have changed
			// since the crawl began. The saved script is used only when no crawl configuration is
			// present.
			script = crawl != null && crawl.conc != null ? crawl.conc.scriptLiens : scriptCourant.scriptLiens;
		}else if(type.equals("FORPAGE")){
			script = crawl != null && crawl.conc != null ? crawl.conc.scriptGroovy : scriptCourant.scriptGroovy;
		}else{
			if(!type.equals("FINAL"))
				return null;
			script = crawl != null && crawl.conc != null ? crawl.conc.scriptFinal : scriptCourant.scriptFinal;
		}
		
		script = preTraitementScriptGroovy(script);
		// Breakpoint call statements are removed before counting so that marker offsets match the
		// text shown in the editor, which has the same calls removed.
		script = script.replaceAll("RDHZ8\\([^;]*\\); ", "");
		
		//Recherche du n-ième marqueur de point d'arrêt
		int numeroPointCourant = 1;
		// Each pass finds the next "¤" marker after i; the loop's i++ and the next indexOf(i + 1)
		// both step past it, which skips one character that is never a marker start since the
		// marker is one char. Markers are counted from 1, so "FORPAGE_3" returns the offset of the
		// third marker.
		for(int i = -1; i < script.length() && (i = script.indexOf("\u00a4", i + 1)) != -1; i++){
			// numeroDuPoint is an Integer, so this == compares against an unboxed int and compares
			// values, not references.
			if(numeroDuPoint == numeroPointCourant)
				return new Object[]{type, i};
			numeroPointCourant++;
		}
		
		return null;
	}
	
	static Concurrent enleverDuCodePointsArret(Concurrent conc){
		conc.scriptFinal = enleverDuCodePointsArret(conc.scriptFinal);
		conc.scriptLiens = enleverDuCodePointsArret(conc.scriptLiens);
		conc.scriptGroovy = enleverDuCodePointsArret(conc.scriptGroovy);
		return conc;
	}
	
	static String enleverDuCodePointsArret(String code){
		if(code == null)
			return null;
		return code.replaceAll("RDHZ8\\([^;]*\\); ", "");
	}
	
	void pointArret(SimpleCrawler crawl, String numeroDebug, Binding binding, String code, String url, String mode){
		
		// The binding is replaced while holding the old binding's lock, and the variable map is
		// replaced while holding the old map's lock, so readers locked on the old object finish
		// before the reference changes.
		if(bindingDebuggage != null){
			synchronized(bindingDebuggage){
				bindingDebuggage = binding;
			}
		}else{
			bindingDebuggage = binding;
		}
		
		if(variablesDebuggage == null){
			variablesDebuggage = binding.getVariables();
		}else{
			synchronized(variablesDebuggage){
				variablesDebuggage = binding.getVariables();
			}
		}
		
		codeSourceDebuggage = code;
		urlDebuggage = url;
		afficherDebuggeur(crawl, mode, numeroDebug);
	}
	
	void pointArretSelect(SimpleCrawler crawl, String selecteur, String type, String numeroDebug, Binding binding,
			String code, String url, String mode){
		debuggerSelecteurCSS.setText(selecteur);
		debuggerSelection.setSelectedItem(type);
		pointArret(crawl, numeroDebug, binding, code, url, mode);
	}
	
	void pointArretRegex(SimpleCrawler crawl, String regex, int masque, String numeroDebug, Binding binding,
			String code, String url, String mode){
		debuggerSelecteurCSS.setText(regex);
		debuggerMasque.setText(String.valueOf(masque));
		pointArret(crawl, numeroDebug, binding, code, url, mode);
	}

	/**
	 * Affiche une variable dans le debugger, en gérant l'affichage de variables vraiment grosses
	 */
	void afficherDansDebugger(Object o) {
		// Tab 2 is enabled before panel_debug is selected; a failure here, such as a missing tab
		// index, is only printed so the value is still displayed.
		try {
			tabbedPane.setEnabledAt(2,  true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!Configuration.getMode().equals("SIMPLE")) tabbedPane.setSelectedComponent(panel_debug);
		if (o == null) {
			// A null value is shown as the text "NULL" rather than causing a failure.
			debuggerAfficheur.setText("NULL");
		} else {
			String s = o.toString();
			// The 200000-character cap applies to the toString() result; longer text is either
			// truncated to exactly 200000 characters plus "..." or exported to a file.
			if (s.length() > 200000) {
				/* Le texte est trop grand : on propose de le tronquer ou de l'exporter */
				String[] choix = new String[]{Tr.t("Oui, tronquer la fin"), Tr.t("Oui, tronquer le début"), Tr.t("Non"), Tr.t("Exporter la variable dans un fichier")};
				/* Les boîtes de dialogue sont affichées une par une, sous verrou. */
				int reponse;
				// The lock is static, so dialogs from every Developpeur instance and thread share
				// it and only one is shown at a time.
				synchronized (verrouBoitesDialogue) {
					reponse = JOptionPane.showOptionDialog(null, Tr.t("Le contenu de cette variable fait plus de 200 000 caractères, ce qui peut occasionner de gosses lenteurs à l'affichage. Voulez vous la tronquer ? \nTaille de la variable : ") + s.length(), Tr.t("Attention"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
				}
				// Option indexes follow the order of choix: 0 keeps the start, 1 keeps the end, 2
				// ("Non") leaves the full text, 3 exports. Closing the dialog returns
				// CLOSED_OPTION (-1), which also shows the full text.
				if (reponse == 0) {
					s = s.substring(0, 200000) + "...";
				} else if (reponse == 1) {
					// Keeps the last 200000 characters: for a 250000-character string the
					// substring starts at index 50000.
					s = "..." + s.substring(s.length() - 200000);
				} else if (reponse == 3) {
					// The export goes to a fixed file name on the desktop path given by Fc.bureau,
					// so each export overwrites the previous one; the debugger then shows the file
					// path instead of the content.
					String file = Fc.bureau(null) + "export_debugger_grimport.txt";
					Fc.ecrire(file, s, this.megaImporter);
					s = file;
				}
			}
			debuggerAfficheur.setText(s);
		}

	}

	JPanel panSite = null;

	static String configGenerale;
	private JButton button_6;
	static DeveloppeurOuvert DeveloppeurOuvert;
	
	private JButton btnCodeSourceManuelTest;
	
	JScrollPane getPanneauSite(final Site site) {
		siteCourant = site;
		// The flag is static and shared, so it must be cleared before testUtf8 runs; the check
		// below then reflects only this site's connection.
		Fc.isErreurHTTP = false; // remis à false : un appel précédent a pu le passer à true
		if(site.lienConnexion != null && !site.lienConnexion.trim().equals("")) {
			megaImporter.lien = site.lienConnexion;
			BDD bdd = new BDD(megaImporter);
			bdd.testUtf8();
			// Scripts are fetched from the remote site only when the UTF-8 test raised no HTTP
			// error; on error the site shows an empty list instead of stale scripts.
			if(!Fc.isErreurHTTP) {
				bdd.getTypeConfig();
				site.scripts = bdd.getConcurrents(false, site);
				conf.enregitrer();
			} else {
				site.scripts = new ArrayList<>();
			}
		}

		JPanel panRetour = new JPanel();
		panRetour.setLayout(new BorderLayout());
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{2, 2, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		// The rowWeights array has one entry per script, so an empty site gets a zero-length array
		// and every row keeps weight 0.
		gridBagLayout.rowWeights = new double[site.scripts.size()];
		Arrays.fill(gridBagLayout.rowWeights, 0.0);
		// Giving the last row weight 1.0 makes it absorb the spare height, which keeps the earlier
		// rows packed at the top. With 3 scripts the weights are {0, 0, 1}.
		if(site.scripts.size() >= 1) {
			gridBagLayout.rowWeights[site.scripts.size()-1] = 1.0;
		}

		panSite = new JPanel();
		panSite.setLayout(gridBagLayout);
		
		int gridy = 0;
		
		String recherchePrincipale = rechercheSite.getText().trim().toLowerCase();

		for (final Concurrent script : site.scripts) {
			JPanel panelScript = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// Local sites show only the unique id; remote sites show both ids, e.g. "Import (#12 /
			// #3)".
			JButton btnSite = new JButton(script.name + " (#" + (site.isStockageLocal() ? script.idUnique : (script.idUnique + " / #" + script.id_concurrents)) + ")");
			btnSite.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// Clic sur le script
					lanceurTest = null;
					codeSourceManuelTest = null;
					button_options.setBackground(null);
					btnCodeSourceManuelTest.setBackground(null);
					// The current site and script are switched only after loading succeeds, so a
					// failed load leaves the previous selection in place.
					boolean isCharger = chargerScript(site, script, true);
					if(isCharger) {
						siteCourant = site;
						scriptCourant = script;
						// The clone is kept as a separate object from the script in the site list.
						scriptTmp = (Concurrent) script.clone(false);
					}
				}
			});
			btnSite.setToolTipText(script.idUnique + "");

			boolean mettreEnEvidence = false;
			// Nothing is highlighted when the search field is empty or still holds its translated
			// "Recherche" placeholder.
			if(!recherchePrincipale.equals("") && !recherchePrincipale.equals(Tr.t("Recherche").toLowerCase())) {
				if(script.name.toLowerCase().contains(recherchePrincipale)) {
					mettreEnEvidence = true;
				}
				// The regex check ensures the text is digits only before parseInt runs. A number
				// matches a script when it equals its idUnique.
				if(script.idUnique != null && Fc.trouverTxtReturnNull("^([0-9]+)$", recherchePrincipale, 1) != null && script.idUnique.equals(Integer.parseInt(recherchePrincipale))) {
					mettreEnEvidence = true;
				}
			}
			if(mettreEnEvidence) {
				btnSite.setBackground(Color.CYAN);
			}

			if(!script.actif) {
				btnSite.setForeground(Color.gray);
			}

			panelScript.add(btnSite);

			JButton btnSupprimerScript = new JButton("");
			btnSupprimerScript.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					siteCourant = site;
					// This is a three-way choice. YES deletes both locally and on the remote site.
					// NO only means "local only" for non-local sites. CANCEL, or closing the
					// dialog, does nothing.
					int dialogResult = JOptionPane.showConfirmDialog (null, (site.isStockageLocal() ? Tr.t("Êtes-vous sûr de vouloir supprimer ce script ?") : Tr.t("Vous allez supprimer ce script localement, sur ce PC. Voulez-vous également le supprimer du site distant interfacé ?")),Tr.t("Supprimer ce script"),JOptionPane.YES_NO_CANCEL_OPTION);
					if(dialogResult == JOptionPane.YES_OPTION) {
						// If the deleted script is open in the editor, the editor is cleared and
						// disabled before the script leaves the list.
						if(script.equals(scriptCourant)) {
							// Si c'est le script ouvert dans l'éditeur
							scriptCourant = null;
							viderEditeur();
							desactiverPanneauEdition();
						}
						site.scripts.remove(script);
						megaImporter.lien = site.lienConnexion;
						BDD bdd = new BDD(megaImporter);
						bdd.supprScript(script.id_concurrents);
						site.maj();
						// Reopening the site rebuilds this panel, so the deleted script's row
						// disappears.
						ouvrirSite((siteCourant != null) ? siteCourant : null, false);
						conf.enregitrer();
					} else if (!site.isStockageLocal() && dialogResult == JOptionPane.NO_OPTION) {
						// Si on supprime seulement sur le miroir local et pas sur le site distant
						site.scripts.remove(script);
						boolean isOuvert = ouvrirSite((siteCourant != null) ? siteCourant : null, false);
						conf.enregitrer();
						if(isOuvert) {
							viderEditeur();
						}
					}
				}
			});
			btnSupprimerScript.setIcon(new ImageIcon(Developpeur.class.getResource("/img/close.png")));
			btnSupprimerScript.setToolTipText(Tr.t("Supprimer ce script"));
			btnSupprimerScript.setOpaque(false);
			btnSupprimerScript.setContentAreaFilled(false);
			btnSupprimerScript.setBorderPainted(false);
			panelScript.add(btnSupprimerScript);

			GridBagConstraints gbc_comboSites = new GridBagConstraints();
			gbc_comboSites.anchor = GridBagConstraints.NORTHWEST;
			gbc_comboSites.insets = new Insets(0, 0, 5, 0);
			gbc_comboSites.fill = GridBagConstraints.VERTICAL;
			gbc_comboSites.gridx = 0;
			gbc_comboSites.gridy = gridy;
			panSite.add(panelScript, gbc_comboSites);

			gridy++;
		}

		panRetour.add(panSite, BorderLayout.CENTER);
		
		JPanel panneauFin = new JPanel();

		JButton btnAjouterScript = new JButton("");
		btnAjouterScript.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The user is asked first about unsaved edits, and can cancel before anything is
				// created.
				boolean continuer = controleScriptNonEnregistre();
				if(!continuer) {
					return;
				}
				// on crée un nouveau script
				Concurrent c = new Concurrent("");
				c.name = Tr.t("Nouveau script");
				c.isSynchronise = true;
				siteCourant = site;
				// The new script goes first in the list. The site is removed and then re-added at
				// index 0, so it moves to the front of the configuration without appearing twice.
				site.scripts.add(0, c);
				Site.removeFromConfig(site);
				conf.sites.add(0, site);
				site.maj();
				conf.enregitrer();
				
				// Ensuite on ouvre le site avec l'éditeur
				boolean isOuvert = ouvrirSite(site, true);
				if(isOuvert) {
					viderEditeur();
					// The new script becomes current only if the editor actually loaded it.
					boolean isCharger = chargerScript(site, c, false);
					if(isCharger) {
						scriptCourant = c;
						conf.enregitrer();
					}
				}
			}
		});
		btnAjouterScript.setIcon(new ImageIcon(Developpeur.class.getResource("/img/plus.png")));
		btnAjouterScript.setToolTipText(Tr.t("Ajouter un script"));

		panneauFin.add(btnAjouterScript);
		
		
		// Setup for remote sites, and for sites whose platform has not been detected yet.
		if(site.typePlateforme == null || !site.stockageScript.equals("LOCAL")) {
			// Platform detection for older entries. A site named like the translated "Scripts
			// locaux" becomes LOCAL. Any other site whose link contains "http" is assumed to be
			// PrestaShop. Each detection is saved immediately.
			if(site.typePlateforme == null && site.nom != null && site.nom.equals(Tr.t("Scripts locaux"))) {
				site.typePlateforme = "LOCAL";
				site.typePlateformeAjSite = "LOCAL";
				site.typeConnexion = "LOCAL";
				site.stockageScript = "LOCAL";
				conf.enregitrer();
			} else if(site.typePlateforme == null && site.lienConnexion != null && site.lienConnexion.contains("http")) {
				site.setTypeByTypePlateforme("PRESTASHOP");
				conf.enregitrer();
			}
	
			// The footer is marked red for CMS-type (or unset) connections that have no known
			// platform or whose last request failed. Shopify sites are excluded.
			if((site.typePlateforme == null || Fc.isErreurHTTP) && (site.typeConnexion == null || site.typeConnexion.equals("CMS")) && !site.typePlateformeAjSite.equals("Shopify")) {
				// Plateforme inconnue ou erreur HTTP : on signale le site en rouge
				panneauFin.setBackground(Color.red);
			}
			
			
			btnAjouterScript.setIcon(new ImageIcon(Developpeur.class.getResource("/img/plus.png")));
			btnAjouterScript.setToolTipText(Tr.t("Ajouter un script"));

			panneauFin.add(btnAjouterScript);
			
			JButton btnBackoffice = new JButton("");
			btnBackoffice.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// A right click follows a separate path from the left-click action listener,
					// which also fires on the same button.
					if(SwingUtilities.isRightMouseButton(e)) {
						megaImporter.lien = site.lienConnexion;
						BDD bdd = new BDD(megaImporter);
						if(site.typePlateforme != null && site.typePlateforme.equals("PRESTASHOP")) {
							// Fonction cachée : PrestaShop : Accès au backoffice et ajout de l'IP à la whiteliste (pour ne plus avoir l'erreur avec la maintenance)
							String finLien = bdd.getLien("AdminModules",site.idEmployee);
							// getLien returns the literal "finLien" when the connection link is
							// invalid.
							if(finLien != null && finLien.equals("finLien")) {
								Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
								return;
							}
							String lien = Fc.ajouterSeparateur(nettoyerUrlBackoffice(site.typePlateforme,site.backoffice)) + finLien;
							// These query parameters target the module page so that the IP can be
							// added to the maintenance whitelist.
							lien = lien + "&configure=megaimporter&analyse&ajIPmaintenance";
							try {
								Desktop.getDesktop().browse(new URI(lien));
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (URISyntaxException e1) {
								e1.printStackTrace();
							}
						}
						
					}
				}
			});
			btnBackoffice.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					siteCourant = site;
					if (site.backoffice != null && !site.backoffice.equals("")) {
						if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
							megaImporter.lien = site.lienConnexion;
							BDD bdd = new BDD(megaImporter);
							try {
								if(site.typePlateforme != null && site.typePlateforme.equals("PRESTASHOP")) {
									String finLien = null;
									finLien = bdd.getLien("AdminProducts",siteCourant.idEmployee);
									
									if(finLien != null && finLien.equals("finLien")) {
										Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
										finLien = "";
									}
									// A null, empty or over-1000-character link suffix is dropped,
									// so the browser opens the backoffice root.
									if(finLien == null || finLien.equals("") || finLien.length() > 1000) {
										finLien = "";
									}
									Desktop.getDesktop().browse(new URI(Fc.ajouterSeparateur(nettoyerUrlBackoffice(site.typePlateforme,site.backoffice)) + finLien));
								} else if(site.typePlateforme != null && site.typePlateforme.equals("WORDPRESS")) {
									// Accès à l'administration WordPress
									Desktop.getDesktop().browse(new URI(Fc.ajouterSeparateur(site.backoffice)));
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (URISyntaxException e1) {
								e1.printStackTrace();
							}
						}
					} else {
						Fc.mess(Tr.t("Aucun backoffice indiqué. Allez dans la configuration du site pour en ajouter un."), megaImporter);
					}
				}
			});
			btnBackoffice.setIcon(new ImageIcon(Developpeur.class.getResource("/img/backoffice.png")));
			btnBackoffice.setToolTipText(Tr.t("Aller dans le backoffice \n(clic droit: whitelister l'IP en mode Maintenance)"));

			panneauFin.add(btnBackoffice);
			
			if(site.backoffice == null || site.backoffice.equals("")) {
				// Hidden rather than left out, so the panel layout stays the same.
				btnBackoffice.hide();
			}
			
			JButton btnProduit = new JButton("");
			btnProduit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					siteCourant = site;
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
						megaImporter.lien = site.lienConnexion;
						BDD bdd = new BDD(megaImporter);
						
						// Cancelling the dialog returns null and aborts. An empty answer
						// continues.
						String idProduit = JOptionPane.showInputDialog(null, Tr.t("ID Produit ou référence :"), "");
						if(idProduit == null) {
							return;
						}
						idProduit = idProduit.trim();
						Developpeur.developpeur.revaliderApresDelai(); // rafraîchissement différé de l'affichage
						
						try {
							
							if(site.typePlateforme != null && site.typePlateforme.equals("PRESTASHOP")) {
								
								String finLien = bdd.getLien("AdminProducts",siteCourant.idEmployee);
								if(finLien != null && finLien.equals("finLien")) {
									Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
									return;
								}
								
								String lien;
								
								if(finLien == null || finLien.equals("") || finLien.length() > 1000) {
									// Without a usable suffix the product cannot be targeted, so
									// only the backoffice root opens.
									lien = Fc.ajouterSeparateur(site.backoffice);
								} else {
									lien = Fc.ajouterSeparateur(nettoyerUrlBackoffice(site.typePlateforme,site.backoffice)) + finLien;
								
									// Récupération de l'ID du produit
									String idProduitTMP = bdd.getProductID(idProduit);
									if(idProduitTMP != null && !idProduitTMP.equals("")) {
										idProduit = idProduitTMP;
									} else {
										idProduit = null;
									}
									
									if(idProduit == null && site.version.compareTo("1.7") <= 0) {
										lien = String.valueOf(lien);
									}
									
									
									// Versions are compared as strings. "1.7.8" sorts after "1.7"
									// and gets the path form "/42?". "1.7" and "1.6.1" get the
									// query form "&id_product=42". Every "?" in the link is
									// replaced.
									if(site.version.compareTo("1.7") > 0) {
										lien = lien.replace("?", "/" + idProduit + "?");
									} else {
										lien = lien + "&updateproduct&id_product=" + idProduit;
									}
								}
								
								Desktop.getDesktop().browse(new URI(lien));
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
						
					}
				}
			});
			btnProduit.setIcon(new ImageIcon(Developpeur.class.getResource("/img/tshirt.png")));
			btnProduit.setToolTipText(Tr.t("Aller dans un produit"));

			// The product and PHP-function buttons are added to the panel only in DEVELOPPEUR
			// mode.
			if(Configuration.getMode().equals("DEVELOPPEUR")) {
				panneauFin.add(btnProduit);
			}

			// The product button needs a backoffice URL and a non-BDD connection type.
			if((site.backoffice == null || site.backoffice.equals("")) || site.typeConnexion == null || site.typeConnexion.equals("BDD")) {
				btnProduit.hide();
			}
			
			JButton btnFonctionsPhp = new JButton("");
			btnFonctionsPhp.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if(SwingUtilities.isRightMouseButton(e)) {
						// The right click toggles debug mode on the remote site after a
						// confirmation.
						int dialogResult = JOptionPane.showConfirmDialog(null,Tr.t("Êtes-vous sûr de vouloir supprimer activer/désactiver le mode debug ?"),Tr.t("Attention"),JOptionPane.YES_NO_OPTION);
						if(dialogResult == JOptionPane.YES_OPTION){
							megaImporter.lien = site.lienConnexion;
							BDD bdd = new BDD(megaImporter);
							bdd.changeDebugMode(); 
						}
					}
				}
			});
			btnFonctionsPhp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					siteCourant = site;
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
						megaImporter.lien = site.lienConnexion;
						BDD bdd = new BDD(megaImporter);
						try {
							
							if(site.typePlateforme != null && site.typePlateforme.equals("PRESTASHOP")) {

								String finLien = bdd.getLien("AdminModules",siteCourant.idEmployee); //page index (adminModules)
								
								if(finLien != null && finLien.equals("finLien")) {
									Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
									return;
								}

								// Selected editor text is URL-encoded and passed as "goto", so the
								// function library opens at that name.
								if(editeur.textArea.getSelectedText() != null) {
									finLien += "&goto=" + Fc.urlEncode(editeur.textArea.getSelectedText().trim());
								}
								
								String lien = Fc.ajouterSeparateur(nettoyerUrlBackoffice(site.typePlateforme,site.backoffice)) + finLien;
								
								lien += "&configure=megaimporter&fonctions";
								
								Desktop.getDesktop().browse(new URI(lien));
								
							} else if(site.typePlateforme != null && site.typePlateforme.equals("WORDPRESS")) {
								String finLien = "plugin-editor.php?file=megaimporter/fonctions.php&plugin=megaimporter/megaimporter.php";
								if(editeur.textArea.getSelectedText() != null) {
									finLien += "&goto=" + Fc.urlEncode(editeur.textArea.getSelectedText().trim());
								}
								String lien = Fc.ajouterSeparateur(nettoyerUrlBackoffice(site.typePlateforme,site.backoffice)) + finLien;
								Desktop.getDesktop().browse(new URI(lien));
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
						
					}
				}
			});
			btnFonctionsPhp.setIcon(new ImageIcon(Developpeur.class.getResource("/img/php.png")));
			btnFonctionsPhp.setToolTipText(Tr.t("Librairie de fonctions PHP"));

			if(Configuration.getMode().equals("DEVELOPPEUR")) {
				panneauFin.add(btnFonctionsPhp);
			}

			// The PHP library is only available for CMS connections that have a backoffice URL.
			if((site.backoffice == null || site.backoffice.equals("")) || site.typeConnexion == null || !site.typeConnexion.equals("CMS")) {
				btnFonctionsPhp.hide();
			}
			
			JButton btnMettreAJour = new JButton("");
			btnMettreAJour.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					siteCourant = site;
					megaImporter.lien = site.lienConnexion;
					BDD bdd = new BDD(megaImporter);
					// The refresh order matters: the encoding test and config type come before the
					// scripts are fetched.
					bdd.testUtf8();
					bdd.getTypeConfig();
					// The PRICESTRACKER flag follows the connection link path on every refresh.
					if(megaImporter.lien != null && megaImporter.lien.contains("/pricestracker/")) {
						megaImporter.PRICESTRACKER = true;
					} else {
						megaImporter.PRICESTRACKER = false;
					}
					site.scripts = bdd.getConcurrents(false, site);
					site.fonctions = bdd.getFonctionsDoc();
					// The editor shares the site's function list, so autocompletion is rebuilt
					// right away.
					editeur.fonctions = site.fonctions; // on modifie la liste des fonctions de l'éditeur 
					editeur.cleanAutocompletion(); // on l'applique directement
					ouvrirSite(site, false);
				}
			});
			btnMettreAJour.setIcon(new ImageIcon(Developpeur.class.getResource("/img/reload.png")));
			btnMettreAJour.setToolTipText(Tr.t("Mettre à jour par rapport au site distant"));

			panneauFin.add(btnMettreAJour);
			
			if(site.typeConnexion == null || !site.typeConnexion.equals("CMS")) {
				btnMettreAJour.hide(); // mise à jour possible seulement pour une connexion CMS
			}
		}
		
		// The local-scripts site cannot be reconfigured or deleted; the two sites are matched by
		// id.
		if(!site.id.equals(Site.getSiteScriptsLocaux().id)) {
			JButton btnReconfigurer = new JButton("");
			btnReconfigurer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					siteCourant = site;
					new AjSite(developpeur, site);

					// Skipped only when the cloud manager exists and the simple editor mode is
					// forced.
					if(GestionnaireCloud.gestionnaireCloud == null || !conf.forcerEditeurModeSimple) {
						synchronized (getTreeLock()) {
							validate();
							revalidate();
						}
						repaint();
						developpeur.revaliderApresDelai();

						// petit hack pour pallier un problème de rafraichissement
						new Thread() {
							public void run() {
								try {
									Thread.sleep(500);
									synchronized (Developpeur.this.getTreeLock()) {
										Developpeur.this.validate();
										Developpeur.this.revalidate();
									}
									Developpeur.this.repaint();
									Thread.sleep(2000);
									synchronized (Developpeur.this.getTreeLock()) {
										Developpeur.this.validate();
										Developpeur.this.revalidate();
									}
									Developpeur.this.repaint();
									developpeur.revaliderApresDelai();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}
			});
			btnReconfigurer.setIcon(new ImageIcon(Developpeur.class.getResource("/img/configuration.png")));
			btnReconfigurer.setToolTipText(Tr.t("Reconfigurer le site"));

			panneauFin.add(btnReconfigurer);
			
			JButton btnSupprimerSite = new JButton("");
			btnSupprimerSite.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					siteCourant = site;
					int dialogResult = JOptionPane.showConfirmDialog (null, Tr.t("Êtes-vous sûr de vouloir supprimer ce site interfacé ? Cette action n'est que locale et n'a aucun impact sur votre site."),Tr.t("Attention"),JOptionPane.YES_NO_OPTION);
					if(dialogResult == JOptionPane.YES_OPTION){
						// Removal only touches the local configuration. Opening null leaves no
						// site shown, and the combo box resets to its first entry.
						Site.removeFromConfig(site);
						boolean isOuvert = ouvrirSite(null, false);
						
						if(isOuvert) {
							setMenuSites();
							comboSites.setSelectedIndex(0);
							conf.enregitrer();
							viderEditeur();
						}
					}
				}
			});
			btnSupprimerSite.setIcon(new ImageIcon(Developpeur.class.getResource("/img/close.png")));
			btnSupprimerSite.setToolTipText(Tr.t("Supprimer ce site interfacé"));

			panneauFin.add(btnSupprimerSite);
		}
		
		panRetour.add(panneauFin, BorderLayout.SOUTH);

		final JScrollPane scrollScripts = new JScrollPane(panRetour);
		
		// On gère le scroll
		panRetour.addMouseWheelListener(new MouseWheelListener()
		{
			@Override
			public void mouseWheelMoved(MouseWheelEvent event)
			{
				JScrollBar scrollBar = scrollScripts.getVerticalScrollBar();
				int rotation = event.getWheelRotation();
				if (scrollBar != null)
				{
					// The move is 0.1 × rotation × getBlockIncrement(rotation), minus 0.2 ×
					// rotation × getBlockIncrement(). When both increments equal 100, one notch
					// gives 10 − 20 = −10 pixels.
					scrollBar.setValue((int) (scrollBar.getValue() + ((scrollBar.getBlockIncrement(rotation) * rotation * 0.1) - (scrollBar.getBlockIncrement()*2*rotation*0.1))));
				}
			}
		});
		
		return scrollScripts;
	}

	private JButton boutonSwitchModeScript;
	private JButton exporterGRC;
	private JLabel nomScriptOption;
	private JButton btnEnregistrer_2;

	void init() {
		// Every working path derives from this folder, so init must run before any load, save or
		// history access.
		cheminTravail = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler");
		configGenerale = cheminTravail + "configuration.obj";

		Configuration.charger();

		DeveloppeurOuvert = new DeveloppeurOuvert();
		DeveloppeurOuvert.start();

		initAdministrateursEdi();

		// Lance le module optionnel JLaunch s'il est présent
		try {
			Class<?> classJLaunch;

			// ClassNotFoundException is ignored on purpose, since JLaunch is optional; any other
			// reflection failure is only printed.
			classJLaunch = Class.forName("main.JLaunch");

			if (classJLaunch != null) {
				Method method = classJLaunch.getDeclaredMethod("JLaunch");
				method.invoke(classJLaunch.getDeclaredConstructor().newInstance());
			}

		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		new ThreadChat().start();
	}

	void setMenuSites() {
		String recherche = rechercheSite.getText().trim().toLowerCase();
		// The field's placeholder text counts as an empty search, otherwise every site would be
		// filtered against the word itself.
		if (recherche.equals(Tr.t("Recherche").toLowerCase())) {
			recherche = "";
		}
		if (conf == null) {
			Configuration.charger();
		}
		Iterator<Site> it = conf.sites.iterator();
		ArrayList<Object> model = new ArrayList<Object>();

		while (it.hasNext()) {
			Site site = it.next();
			boolean trouve = false;
			// A search of one character or less accepts every site, so the list only narrows from
			// the second character typed.
			if (recherche.equals("") || recherche.length() <= 1) {
				trouve = true;
			}
			if (site.nom.toLowerCase().contains(recherche)
					|| (site.lienConnexion != null && site.lienConnexion.toLowerCase().contains(recherche))
					|| (site.infosClient != null && site.infosClient.toLowerCase().contains(recherche))) {
				trouve = true;
			} else {
				Iterator<Concurrent> it2 = site.scripts.iterator();
				while (it2.hasNext()) {
					Concurrent conc = it2.next();
					if (conc.name.toLowerCase().contains(recherche)
							|| (conc.url != null && conc.url.toLowerCase().contains(recherche))
							|| (conc.idUnique != null
									&& Fc.trouverTxtReturnNull("^([0-9]+)$", recherche, 1) != null
									&& conc.idUnique.equals(Integer.parseInt(recherche)))) {
						trouve = true;
						break;
					}
				}
			}

			if (trouve)
				model.add(site);

		}

		// The prompt entry is always index 0, ahead of the matching sites, so a real site is never
		// preselected by default.
		model.add(0, Tr.t("Sélectionnez un site..."));

		comboSites.setModel(new DefaultComboBoxModel<Object>(model.toArray(new Object[model.size()])));

		// With exactly one configured site it is opened directly, whatever the search filter kept.
		if (conf.sites.size() == 1) {
			Site site = conf.sites.get(0);

			if (site != null) {

				comboSites.setSelectedItem(site);
				ouvrirSite(site, true);
			}
		}
	}

	boolean controleScriptNonEnregistre() {
		if (!isEnregistre()) {

			int reponse;
			String msg = Tr.t("Voulez vous enregistrer le script ?");

			String choix[] = { Tr.t("Oui"), Tr.t("Non"), Tr.t("Annuler") };

			if (GestionnaireCloud.gestionnaireCloud != null) {

				// With a cloud manager present no dialog is shown and the answer is forced to
				// "No", so unsaved changes are dropped without asking.
				reponse = 1;

			} else {

				synchronized (verrouBoitesDialogue) {
					reponse = JOptionPane.showOptionDialog(null, msg, Tr.t("Script non enregistré !"),
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, choix, choix[0]);
				}
			}
			// Only "Yes" saves; "No" falls through to return true and loading continues, while
			// "Cancel" is the only answer that stops it.
			if (reponse == /* JOptionPane.YES_OPTION */ 0) {
				// Tab 2 is the assistant; its fields are written back into the script first so the
				// save includes them.
				if (tabbedPane_1.getSelectedIndex() == 2) {
					modifierScriptEnFonctionDeLassistant();
				}

				ArrayList<Programme> programmesCloud = GestionnaireCloud.getProgrammeActuelCloud(scriptCourant.idUnique);

				Integer reponseProgrammeCloud = null;

				if (programmesCloud != null && programmesCloud.size() > 0) {

					// Defaults to NO_OPTION, so closing or skipping the dialog never updates the
					// cloud task.
					reponseProgrammeCloud = JOptionPane.NO_OPTION;

					String scriptConcat = (scriptCourant.scriptLiens != null ? scriptCourant.scriptLiens : "")
							+ (scriptCourant.scriptGroovy != null ? scriptCourant.scriptGroovy : "")
							+ (scriptCourant.scriptFinal != null ? scriptCourant.scriptFinal : "");

					// Markers in the script text override the dialog: a YES marker is checked
					// first and wins when both are present.
					if (scriptConcat.contains("//ALWAYS_SAVE_CRON_CLOUD_YES"))
						reponseProgrammeCloud = JOptionPane.YES_OPTION;
					else if (scriptConcat.contains("//ALWAYS_SAVE_CRON_CLOUD_NO"))
						reponseProgrammeCloud = JOptionPane.NO_OPTION;
					else {
						String choix1[] = { Tr.t("Oui"), Tr.t("Non"), Tr.t("Oui, toujours"), Tr.t("Non, toujours") };

						synchronized (verrouBoitesDialogue) {
							reponseProgrammeCloud = JOptionPane.showOptionDialog(null, Tr.t(
									"Une tâche planifiée pour ce script est présente sur le Cloud d'idIA Tech. Souhaitez-vous que cette version du script soit mise à jour au niveau de cette tâche dans le Cloud ?"),
									Tr.t("Enregistrer le script sur le cloud ?"), JOptionPane.YES_NO_CANCEL_OPTION,
									JOptionPane.QUESTION_MESSAGE, null, choix1, choix1[0]);
						}
					}
				}

				// When the save runs asynchronously this thread blocks until notified on the same
				// developpeur monitor, so loading the next script cannot overlap an ongoing save.
				boolean enregistrementENCours = developpeur.enregistrerScript(null, false, false, reponseProgrammeCloud);

				if (enregistrementENCours) {
					synchronized (developpeur) {
						try {
							developpeur.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (reponse == /* JOptionPane.CANCEL_OPTION */ 2)
				return false;
		}
		return true;
	}

	/**
	 * Returns false only when the user cancels the unsaved-changes prompt; otherwise the form,
	 * editor, tab and breakpoints are all replaced by the given script.
	 */
	boolean chargerScript(Site site, Concurrent script, boolean controlerScriptEnregistrer) {

		if (controlerScriptEnregistrer) {

			boolean continuer = controleScriptNonEnregistre();
			if (!continuer)
				return false;
		}

		activerPanneauEdition();

		Fc.curseurAttente();

		// For synchronised scripts on locally stored sites the remote copy is fetched and used
		// instead of the passed object.
		if (script.isSynchronise && site.isStockageLocal()) {
			script = (Concurrent) script.retournerEtMajScriptDistantSynchronise(site, false);
		}

		scriptCourant = script;
		url.setText(script.url);
		nom.setText(script.name);
		actif.setSelected(script.actif);
		regexUrlBloquer.setText(script.regexUrlBloquer);
		chckbxisSynchronise.setSelected(script.isSynchronise);
		ordre.setText("" + script.ordre);
		httpAgent.getEditor().setItem(script.httpAgent);
		profondeur.setText("" + script.profondeur);
		delai.setText("" + Math.round(script.delai));
		maxUrl.setText("" + Math.round(script.maxUrl));

		// nbTaches below 1 is raised to 1 on the script object itself, so the stored value is
		// corrected, not only the display.
		if (script.nbTaches < 1)
			script.nbTaches = 1;

		modeSuiviCookies.setSelectedIndex(script.modeSuiviCookie);
		urlsAutoSavProgression.setText("" + Math.round(script.urlsAutoSavProgression));
		nbTaches.setText("" + script.nbTaches);
		nomScriptOption.setText(script.name);

		if (site.lienConnexion != null && site.lienConnexion.contains("/pricestracker/")) {

			regexNom.setText(script.regexTitre, false);
			regexPrix.setText(script.regexPrix, false);
			regexRef.setText(script.regexRef, false);
			regexImage.setText(script.regexImage, false);

			masqueNom.setText("" + script.masqueTitre);
			masquePrix.setText("" + script.masquePrix);
			masqueRef.setText("" + script.masqueRef);
			masqueImage.setText("" + script.masqueImage);
		}

		// Type index 0 shows the link script, 2 the final script and any other index the Groovy
		// script.
		int iTypeScript = typeScript.getSelectedIndex();

		if (iTypeScript == 0)
			editeur.setText(preTraitementScriptGroovy(script.scriptLiens));
		else if (iTypeScript == 2)
			editeur.setText(preTraitementScriptGroovy(script.scriptFinal));
		else
			editeur.setText(preTraitementScriptGroovy(script.scriptGroovy));

		script.dernierSynchronisation = new Date();

		editeur.fonctions = site.fonctions;
		editeur.cleanAutocompletion();

		editeur.siteDuScriptInitialise = site;

		if (site.isStockageLocal())
			chckbxisSynchronise.show();
		else
			chckbxisSynchronise.hide();

		editeur.nettoyerPointArret();
		if (Editeur.balayeurDesPointsDArret != null) {
			// Breakpoint lists are swapped under the sweeper's lock so it never scans a
			// half-replaced set; null lists keep the editor's current ones.
			synchronized (Editeur.balayeurDesPointsDArret) {

				if (script.pointsArretsLignesInitial != null) {
					editeur.pointsArretsLignesInitial = script.pointsArretsLignesInitial;
				}
				if (script.pointsArretsLignesForpage != null) {
					editeur.pointsArretsLignesForpage = script.pointsArretsLignesForpage;
				}
				if (script.pointsArretsLignesFinal != null) {
					editeur.pointsArretsLignesFinal = script.pointsArretsLignesFinal;
				}
			}
		}
		editeur.raffraichirIconesBarrePointsArret();

		// The clone is the unsaved-changes baseline; it must be taken after all fields are set,
		// otherwise isEnregistre would compare against stale values.
		scriptTmp = (Concurrent) script.clone(false);

		// Crawling mode is chosen when either the final or the Groovy script has non-blank text; a
		// links-only script opens in simple mode.
		if ((scriptTmp.scriptFinal != null && !scriptTmp.scriptFinal.trim().equals(""))
				|| (scriptTmp.scriptGroovy != null && !scriptTmp.scriptGroovy.trim().equals(""))) {
			champsPourScriptCrawling();
			modeScriptCrawling = true;
		} else {
			champsPourScriptSimple();
			modeScriptCrawling = false;
		}

		if (reactivateurActionSynchroConsole != null) {
			reactivateurActionSynchroConsole.stop = true;
		}

		String scriptConcat = (scriptTmp.scriptLiens == null ? "" : preTraitementScriptGroovy(scriptTmp.scriptLiens))
				+ (scriptTmp.scriptGroovy == null ? "" : preTraitementScriptGroovy(scriptTmp.scriptGroovy))
				+ (scriptTmp.scriptFinal == null ? "" : preTraitementScriptGroovy(scriptTmp.scriptFinal));

		// Un script contenant des marqueurs d'assistant s'ouvre dans l'onglet de l'assistant
		if (tabbedPane_1.getSelectedIndex() != 3 && (scriptConcat.contains("//WIZ_VARIABLE")
				|| scriptConcat.contains("//WIZ_BOOL") || scriptConcat.contains("//WIZ_TEXT")
				|| scriptConcat.contains("//WIZ_TITLE") || scriptConcat.contains("//WIZ_COMMENT")
				|| scriptConcat.contains("//WIZ_LINK") || scriptConcat.contains("//WIZ_BUTTON")
				|| scriptConcat.contains("//WIZ_MAP") || scriptConcat.contains("//WIZ_LIST")
				|| scriptConcat.contains("//WIZ_SEPARATOR") || scriptConcat.contains("//WIZ_CODE"))) {
			// Clearing the crawler before creerAssistant makes the assistant rebuild from this
			// script rather than the previous one.
			crawlCodeCommentaire = null;
			creerAssistant();

			tabbedPane_1.setSelectedIndex(2);

			if (reactivateurActionSynchroConsole != null) {
				reactivateurActionSynchroConsole.stop = true;
			}
		} else if (tabbedPane_1.getSelectedIndex() == 2) {

			tabbedPane_1.setSelectedIndex(0);

			if (reactivateurActionSynchroConsole != null) {
				reactivateurActionSynchroConsole.stop = true;
			}

		} else if (tabbedPane_1.getSelectedIndex() == 3) {
			rafraichirListeCrawling();
		}

		typeScript.setSelectedIndex(modeScriptCrawling ? script.dernierTypeScriptSelectionne : 0);
		editeur.setCaretPosition(script.dernierOffset);

		Fc.curseurNormal();

		String chemin = cheminTravail + "script history";
		Fc.creerDossier(chemin);
		// Script history lives under the working folder, one folder per site and per script, with
		// names stripped of characters invalid in file names.
		chemin = Fc.ajouterSeparateur(chemin) + Fc.supprCaraNonValideFichier(siteCourant.nom);
		Fc.creerDossier(chemin);
		chemin = Fc.ajouterSeparateur(chemin) + Fc.supprCaraNonValideFichier(scriptCourant.name);
		Fc.creerDossier(chemin);
		chemin = Fc.ajouterSeparateur(chemin) + "pageTest.txt";
		String pageDeTest = Fc.lireSE(chemin);
		if (pageDeTest != null) {
			pageTest.setText(pageDeTest.trim());
		} else {
			pageTest.setText("");
		}

		if (panSite != null) {
			Component[] composants = panSite.getComponents();
			for (int i = 0; i < composants.length; i++) {
				if (composants[i] != null && composants[i] instanceof JPanel) {
					JPanel panneauScript = (JPanel) composants[i];
					Component[] composants2 = panneauScript.getComponents();
					for (int i2 = 0; i2 < composants2.length; i2++) {
						if (composants2[i2] != null && composants2[i2] instanceof JButton) {
							JButton bouton = (JButton) composants2[i2];
							String idUnique = bouton.getToolTipText();
							if (idUnique != null && script.idUnique != null && idUnique.equals("" + script.idUnique)) {
								bouton.setBackground(Color.GREEN);
							} else {
								// Cyan buttons keep their colour; every other button loses a
								// previous green highlight, so only the loaded script is marked.
								if (bouton.getBackground() != Color.CYAN) {
									bouton.setBackground(null);
								}
							}
						}
					}
				}
			}
		}

		// Layout is skipped only when running under the cloud manager with the simple editor
		// forced.
		if (GestionnaireCloud.gestionnaireCloud == null || !conf.forcerEditeurModeSimple) {
			synchronized (getTreeLock()) {
				validate();
			}
			repaint();
		}

		return true;
	}

	void metaDataScript(Concurrent scriptAtraiter) {
		if (scriptAtraiter != null && developpeur != null && developpeur.editeur != null) {
			scriptAtraiter.dernierOffset = developpeur.editeur.textArea.getCaretPosition();
			scriptAtraiter.dernierTypeScriptSelectionne = developpeur.typeScript.getSelectedIndex();
			// Breakpoint lists are copied so later edits in the editor do not alter the saved
			// script's lists.
			scriptAtraiter.pointsArretsLignesInitial = (ArrayList) developpeur.editeur.pointsArretsLignesInitial.clone();
			scriptAtraiter.pointsArretsLignesForpage = (ArrayList) developpeur.editeur.pointsArretsLignesForpage.clone();
			scriptAtraiter.pointsArretsLignesFinal = (ArrayList) developpeur.editeur.pointsArretsLignesFinal.clone();
		}
	}

	void activerPanneauEdition() {
		if (editeur == null) {
			editeur = new Editeur(developpeur, GestionnaireCloud.gestionnaireCloud != null);
		}

		editeur.activer();

		nom.setEnabled(true);
		url.setEnabled(true);
		typeScript.setEnabled(true);
		boutonSwitchModeScript.setEnabled(true);
		btnEnregistrer.setEnabled(true);
		btnEnregistrer_1.setEnabled(true);
		btnEnregistrer_2.setEnabled(true);
		actif.setEnabled(true);
		regexUrlBloquer.setEnabled(true);
		chckbxisSynchronise.setEnabled(true);
		ordre.setEnabled(true);
		httpAgent.setEnabled(true);
		profondeur.setEnabled(true);
		delai.setEnabled(true);
		maxUrl.setEnabled(true);
		nbTaches.setEnabled(true);
		modeSuiviCookies.setEnabled(true);
		urlsAutoSavProgression.setEnabled(true);
		exporterGRC.setEnabled(true);

		btnProgrammerCloud.setEnabled(true);
		btnLancerCloud.setEnabled(true);

		regexNom.activer();
		regexPrix.activer();
		regexImage.activer();
		regexRef.activer();

		masqueNom.setEnabled(true);
		masquePrix.setEnabled(true);
		masqueRef.setEnabled(true);
		masqueImage.setEnabled(true);

	}

	void desactiverPanneauEdition() {
		if (editeur == null) {
			editeur = new Editeur(developpeur, GestionnaireCloud.gestionnaireCloud != null);
		}

		editeur.desactiver();

		nom.setEnabled(false);
		url.setEnabled(false);
		typeScript.setEnabled(false);
		boutonSwitchModeScript.setEnabled(false);
		btnEnregistrer.setEnabled(false);
		btnEnregistrer_1.setEnabled(false);
		btnEnregistrer_2.setEnabled(false);
		actif.setEnabled(false);
		regexUrlBloquer.setEnabled(false);
		chckbxisSynchronise.setEnabled(false);
		ordre.setEnabled(false);
		httpAgent.setEnabled(false);
		profondeur.setEnabled(false);
		delai.setEnabled(false);
		maxUrl.setEnabled(false);
		nbTaches.setEnabled(false);
		modeSuiviCookies.setEnabled(false);
		urlsAutoSavProgression.setEnabled(false);
		exporterGRC.setEnabled(false);
		btnRafrachirCrawlingCloud.setEnabled(false);

		btnProgrammerCloud.setEnabled(false);
		btnLancerCloud.setEnabled(false);
		selectionCrawling.setEnabled(false);

		regexNom.desactiver();
		regexPrix.desactiver();
		regexImage.desactiver();
		regexRef.desactiver();

		masqueNom.setEnabled(false);
		masquePrix.setEnabled(false);
		masqueRef.setEnabled(false);
		masqueImage.setEnabled(false);
	}

	void viderEditeur() {
		editeur.setText("");
		editeur.setCaretPosition0();

		url.setText("");
		nom.setText("");
		actif.setSelected(true);
		regexUrlBloquer.setText("");
		ordre.setText("");
		httpAgent.getEditor().setItem("");
		profondeur.setText("");
		delai.setText("");
		maxUrl.setText("");
		nbTaches.setText("");
		urlsAutoSavProgression.setText("");
		// Cookie mode index 2 is the default for an emptied form.
		modeSuiviCookies.setSelectedIndex(2);
		console_cloud.setText("");
		codeCloudDebit.setText("");

		regexNom.setText("", false);
		regexPrix.setText("", false);
		regexImage.setText("", false);
		regexRef.setText("", false);

		masqueNom.setText("");
		masquePrix.setText("");
		masqueRef.setText("");
		masqueImage.setText("");

		editeur.nettoyerPointArret();
	}

	/**
	 * With a non-blank id list, scripts are taken by id_concurrents or idUnique regardless of
	 * actif; otherwise only active scripts are taken.
	 */
	static ArrayList<Concurrent> getScriptsLocaux(String id_autorises, MegaImporter megaImporter) {
		ArrayList<Concurrent> retour = new ArrayList<>();

		if (conf == null) {
			Configuration.charger();
		}
		if (conf == null)
			return retour;
		Iterator<Site> it = conf.sites.iterator();

		while (it.hasNext()) {
			Site site = it.next();
			boolean prendre = false;

			// A set idSite other than -1, or a site on a non-LOCAL platform, restricts the choice
			// to the site whose id equals idSite; a non-LOCAL site is skipped when idSite is null.
			if ((megaImporter.idSite != null && megaImporter.idSite.intValue() != -1) || (site.typePlateformeAjSite != null
					&& !site.typePlateformeAjSite.equals("LOCAL"))) {
				if (megaImporter.idSite != null && megaImporter.idSite.equals(site.id)) {
					prendre = true;
				}

			} else {
				prendre = true;
			}

			if (prendre) {
				Iterator<Concurrent> it2 = site.scripts.iterator();
				while (it2.hasNext()) {
					Concurrent conc = it2.next();

					if (id_autorises != null && !id_autorises.trim().equals("")) {
						// The non-digit borders stop partial matches, e.g. id 12 matches "5,12,40"
						// but not "123".
						if (Fc.isTxt("(^|[^0-9])" + conc.id_concurrents + "([^0-9]|$)", id_autorises)
								|| Fc.isTxt("(^|[^0-9])" + conc.idUnique + "([^0-9]|$)", id_autorises)) {
							retour.add(conc);
						}
					} else {
						if (conc.actif)
							retour.add(conc);
					}
				}
			}

		}

		return retour;
	}
	
	/**
	 * Copies database and API settings from the saved site whose id equals megaImporter.idSite;
	 * with a null idSite nothing is copied, and if several sites share the id the last one in
	 * iteration order wins.
	 */
	static void integrerParticularitesSites(MegaImporter megaImporter) {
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
	JButton btnRemplacer;
	JButton btnRechercher;
	JTextField remplacement;
	JLabel numeroRecherche;
	private JButton button_8;
	private JSeparator separator_5;
	private JPanel panel_16;
	private JButton btnNewButton_13;
	private JPanel panel_17;
	private JButton btnNewButton_14;
	private JPanel panel_18;
	private JLabel lblNombreDeTches_1;
	private JPanel panel_20;
	private JPanel panel_21;
	private JPanel panel_22;
	private JPanel panel_23;
	private JButton btnNewButton_18;
	private JButton btnNewButton_19;
	private JButton btnNewButton_20;
	private JButton btnNewButton_21;
	private JPanel panel_24;
	private JButton btnNewButton_17;
	private JSeparator separator_8;
	private JLabel lblNewLabel_6;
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
	private JButton lancerDebuggeurPasAPas;
	private JButton btnTesterLeScriptPasAPas;
	private JMenuBar config_points_arret;
	private JMenu menuConfPointsArrets;
	private JButton boutonCopierIdUnique;
	private JButton btnLancerCloudOptions;
	private JPanel panel_id_serveur_cloud;
	private JLabel lblNewLabel_14;
	JButton btnRechercherArriere;
	private JPanel panel_id_compte_cloud;
	private JLabel lblNewLabel_15;
	private JPanel panel_26;
	private JButton btnCompare;
	private JButton btnNewButton_12;
	private JButton btnNewButton_15;
	private JButton btnNewButton_16;
	JToggleButton btnCasse;
	JToggleButton btnRechercheRegex;
	private JLabel lblNewLabel_16;
	private JButton btnNewButton_22;
	private JLabel lblNewLabel_17;
	private JLabel lblNewLabel_18;
	private JLabel lblNewLabel_19;
	private JLabel lblNewLabel_20;
	private JLabel lblNewLabel_21;
	private JLabel lblNewLabel_22;
	private JLabel lblNewLabel_23;
	private JLabel lblNewLabel_24;
	private JLabel lblNewLabel_25;
	
	
	
	/**
	 * Runs in a background thread, so the caller continues without waiting for the archive to be
	 * rebuilt.
	 */
	void archiverVieuxHistoriquesScripts()
	{
		new Thread(){
			@Override
			public void run() {
				super.run();
				// récupérer tous les fichiers 
				HashMap<String,Object[]> dateModifToFichier=new HashMap<>();
				String chemin=cheminTravail+"script history";
				String[] dossiersSites = Fc.listeFichiersDuRepertoire(chemin);
				for(int i=0;i<dossiersSites.length;i++)
				{
					String dossierSite = dossiersSites[i];
					// The archive and its copy sit in the history root beside the site folders and
					// are not site folders themselves.
					if(dossierSite.equals("archive.zip")) continue;
					if(dossierSite.equals("archive-copy.zip")) continue;

					// dossier du site
					String cheminSite=Fc.ajouterSeparateur(chemin)+dossierSite;
					String[] dossiersScripts = Fc.listeFichiersDuRepertoire(cheminSite);
					for(int j=0;j<dossiersScripts.length;j++)
					{
						String dossierScript = dossiersScripts[j];
						
						// dossier du script
						String cheminDossierScript=Fc.ajouterSeparateur(cheminSite)+dossierScript;
						
						// liste des sauvegardes de scripts
						String[] fichiersScripts = Fc.listeFichiersDuRepertoire(cheminDossierScript);
						for(int k=0;k<fichiersScripts.length;k++)
						{
							String fichierScript = fichiersScripts[k];
							// These two files hold per-script data, not saved script versions, so
							// they are never archived.
							if(fichierScript.equals("categories.obj")) continue;
							if(fichierScript.equals("pageTest.txt")) continue;
							String cheminFichierScript=Fc.ajouterSeparateur(cheminDossierScript)+fichierScript;
							File f=new File(cheminFichierScript);
							String nomFichier=f.getName();
							dateModifToFichier.put(nomFichier,new Object[]{f,Fc.ajouterSeparateur(Fc.ajouterSeparateur(dossierSite)+dossierScript) + fichierScript});
						}
					}
				}
				
				// Entries are keyed by bare file name, so a later file with the same name in
				// another site or script folder replaces an earlier one in the map.
				TreeMap<String,Object[]> tri=new TreeMap<>(dateModifToFichier);
				int iPasser=0;
				File zipFile = new File(Fc.ajouterSeparateur(chemin)+"archive.zip");
				File tempFile=null;
				try {
					tempFile = File.createTempFile(zipFile.getName(), null);
				} catch (IOException e1) {
					e1.printStackTrace();
				};
				  // The existing archive is moved aside to the temp path so it can be read back
				  // while a new archive.zip is written under the same name.
				  if (zipFile.exists()) {
				      // createTempFile already created the file, and renameTo does not overwrite
				      // an existing target, so it is deleted first.
				      if(tempFile!=null)tempFile.delete();
				      boolean renameOk=zipFile.renameTo(tempFile);
				      // If the rename fails, nothing is archived and no history file is touched.
				      if (!renameOk)
				        return;
				    }
				  byte[] buf = new byte[1024];
				  ZipInputStream zin=null;
				  ZipOutputStream out=null;
				  InputStream in=null;
					try {
					      zin = new ZipInputStream(new FileInputStream(tempFile));
					      out = new ZipOutputStream(new FileOutputStream(zipFile));
					 
					      // An existing archive's entries are copied in the order they are read,
					      // before any new file is added.
					      ZipEntry entry = zin.getNextEntry();
					      while (entry != null) {
					        String name = entry.getName();
					        boolean notInFiles = true;
					        // Descending key order puts the highest file names first; the first
					        // historiquesDeScriptAConserver of them stay on disk and the rest go
					        // to the archive.
					        for (String cle : tri.descendingKeySet()) {
					          Object[] entree=tri.get(cle);
					      	File file=(File) entree[0];
							String nomChemin=(String) entree[1];
					          // An old entry whose path matches a file about to be added is
					          // dropped here, so the new copy replaces it rather than being
					          // duplicated.
					          if (nomChemin.equals(name)) {
					            notInFiles = false;
					            break;
					          }
					        }
					        if (notInFiles) {
					          // Add ZIP entry to output stream.
					          out.putNextEntry(new ZipEntry(name));
					          // Transfer bytes from the ZIP file to the output file
					          int len;
					          while ((len = zin.read(buf)) > 0) {
					            out.write(buf, 0, len);
					          }
					        }
					        entry = zin.getNextEntry();
					      }
					      // Close resources
					      zin.close();

					      
					      // Add new files.
					      for (String cle : tri.descendingKeySet()) {
					    	  // With 200 kept, a history of 250 files skips the first 200 keys in
					    	  // descending order and archives and deletes the other 50.
					    	  if(iPasser<historiquesDeScriptAConserver)
					    	  {
					    	    	iPasser++;
					    	    	continue;
					    	  }

					    	  Object[] entree=tri.get(cle);
					      	File file=(File) entree[0];
							String nomChemin=(String) entree[1];
					        in = new FileInputStream(file);
					        out.putNextEntry(new ZipEntry(nomChemin));
					        int len;
					        while ((len = in.read(buf)) > 0) {
					            out.write(buf, 0, len);
					        }
					        out.closeEntry();
					        in.close();
					        // The source file is deleted only after its bytes are written to the
					        // archive entry.
					        file.delete();
					      }
					      
					      // Close resources
					      out.close();
					      tempFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
						// On any failure the current archive.zip is kept under a timestamped name
						// and then removed, so the next run starts a new archive.
						Fc.copier(new File(Fc.ajouterSeparateur(chemin)+"archive.zip"),new File(Fc.ajouterSeparateur(chemin)+"archive-CORRUPTED-"+Fc.aujourdhui(megaImporter, "yyyy-MM-dd.HH-mm-ss")+".zip"));
						Fc.supprimer(Fc.ajouterSeparateur(chemin)+"archive.zip");
						try {
							if(out!=null)out.close();
							if(in!=null)in.close();
							if(zin!=null)zin.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						
					}
			}
		}.start();
	}
	
	
	
	
	
	
	

	void affichageBonMode()
	{
		String mode=Configuration.getMode();
		if(mode.equals("SIMPLE")) affichageModeSimple();
		else affichageModeDeveloppeur();
	}
	
	
	/**
	 * Hides the developer controls, turns off line, character and step-by-step breakpoints, and
	 * removes the debugger tab.
	 */
	void affichageModeSimple()
	{
		lancerSelection.hide();
		button_options.hide();
		boutonReprendre.hide();
		button_pointDarret.hide();
		lblHttpuseragent.hide();
		httpAgent.hide();
		lblProfondeur.hide();
		profondeur.hide();
		button_arret.hide();
		lancerDebuggeurPasAPas.hide();
		btnTesterLeScriptPasAPas.hide();
		btnFonctions.hide();
		button_test_option.hide();
		rechercheSite.hide();
		config_points_arret.hide();
		exporterGRC.hide();
		btnCodeSourceManuelTest.hide();
		panel_posttraitement.hide();
		btnTesterLaFonction.hide();
		panel_testeur2.hide();
		panel_6.hide();
		selectOrRegex.hide();
		boutonCopierIdUnique.hide();
		// Only simple mode labels this button; developer mode clears the text again.
		button_lancer_un_script.setText(Tr.t("Lancer le script/le crawl")); // laisse le texte uniquement dans ce cas
		
		setPointArretLigne(false);
		setPointArretCaracter(false);
		setModePasaPas(false);
		
		tabbedPane.remove(panel_debug);
		
		// The window is relaid out unless a cloud manager exists and the editor is forced into
		// simple mode.
		if(GestionnaireCloud.gestionnaireCloud==null || !conf.forcerEditeurModeSimple)
		synchronized (developpeur.getTreeLock()) {
			developpeur.revalidate();
			developpeur.repaint();
		}
	}
	
	void affichageModeDeveloppeur()
	{
		lancerSelection.show();
		button_options.show();
		boutonReprendre.show();
		button_pointDarret.show();
		lblHttpuseragent.show();
		httpAgent.show();
		lblProfondeur.show();
		profondeur.show();
		lancerDebuggeurPasAPas.show();
		btnTesterLeScriptPasAPas.show();
		button_arret.show();
		btnFonctions.show();
		button_test_option.show();
		rechercheSite.show();
		config_points_arret.show();
		exporterGRC.show();
		btnCodeSourceManuelTest.show();
		panel_posttraitement.show();
		btnTesterLaFonction.show();
		panel_testeur2.show();
		panel_6.show();
		selectOrRegex.show();
		modeSuiviCookies.show();
		lblSuiviCookie.show();
		boutonCopierIdUnique.show();
		button_lancer_un_script.setText("");
		// Adding the tab on every call adds panel_debug again; Swing moves an already present
		// component rather than adding a second copy.
		tabbedPane.addTab(Tr.t("Debugger"), null, panel_debug, null);
		try
		{tabbedPane.setEnabledAt(2, false);}catch (Exception e){e.printStackTrace();}
		if(GestionnaireCloud.gestionnaireCloud==null || !conf.forcerEditeurModeSimple)
		synchronized (developpeur.getTreeLock()) {
			developpeur.revalidate();
			developpeur.repaint();
		}
	}
	
	/**
	 * The generic cast lets a checked Throwable be thrown without declaring it, since T is
	 * inferred as an unchecked type at the call site.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
