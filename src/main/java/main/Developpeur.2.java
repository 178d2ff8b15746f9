package main;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;
import groovy.lang.Binding;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressWarnings("serial")
public class Developpeur extends JFrame {
	
	boolean fiddler4Proxy = false;

	static Developpeur developpeur = null;
	static CronTab cronTab = null;
	boolean noDisplay = false;
	int nbDemandesFermeture = 0;
	static Object verrouBoitesDialogue = new Object();
	
	static Configuration conf;
	
	JComboBox typeScript;
	JTextField lienConnexion;
	JTextField idEmployee;
	JTextField rechercheSite;
	Concurrent scriptCourant=null;
	Site siteCourant=null;
	Concurrent scriptTmp=new Concurrent(""); // Copie locale du script courant (test ou debug)
	static String cheminTravail;
	MegaImporter megaImporter;
	String referenceProduitTest=null; // produit pour générer le lien d'édition
	String logoLangue="fr";
	Lanceur lanceurTest=null; // les options
	boolean modeScriptCrawling=true; // script simple ou script avec mode de crawling
	Integer idProduitTest=null;
	public JButton btnCloudSupprLiens;
	static boolean LancementDeveloppeur=true;
	public Editeur editeur;
	JPanel panel_script;
	String codeSourceManuelTest=null; // mode saisi du code source
	JLabel lblSuiviCookie;
	private JToggleButton montrerCommandesExecutees;
	private JCheckBoxMenuItem montrerUrlAttente;
	private JCheckBoxMenuItem montrerUrlCrawle;
	public CloudCrawling crawlingCourant=null;
	ContinuerSynchroConsole reactivateurActionSynchroConsole=null;

	GridBagConstraints gbc_debbugage_liste_variables;
	int prefSizeBoutonDroit=-1;
	long dernierRepaint=0;

	// État du débogueur pas à pas
	Object [] dernierPointArret=null;
	String modeDebugger="VARIABLES";
	Map<String, VariableLocale> variablesDebuggageLocales=null;
	Binding bindingDebuggage=null;
	Object verrouModePasAPas=new Object();
	String codeSourceDebuggage=null;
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
					Editeur.BalayeurDesPointsDArret_2.majPointsArret();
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


}
