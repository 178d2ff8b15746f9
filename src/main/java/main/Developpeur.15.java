package main;
import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class Developpeur extends JFrame {

	static Developpeur developpeur = null;

	static Object verrouBoitesDialogue = new Object();

	static Configuration conf;

	JComboBox typeScript;

	JTextField rechercheSite;

	Concurrent scriptCourant = null;

	Site siteCourant = null;

	Concurrent scriptTmp = new Concurrent("");

	boolean modeScriptCrawling = true;

	ContinuerSynchroConsole reactivateurActionSynchroConsole = null;

	SimpleCrawler crawlCodeCommentaire;

	JPanel panSite = null;

	static DeveloppeurOuvert DeveloppeurOuvert;

	static String cheminTravail;

	static String configGenerale;

	public Editeur editeur;

	private JTextField url;
	private JTextField nom;
	public JButton btnEnregistrer;
	JTabbedPane tabbedPane_1;
	JTextField regexUrlBloquer;
	private JButton btnEnregistrer_1;
	private JComboBox httpAgent;
	private JTextField ordre;
	private JTextField profondeur;
	private JTextField delai;
	private JTextField maxUrl;
	private JCheckBox actif;
	private JTextField pageTest;
	JComboBox comboSites;
	private JTextField nbTaches;
	private JButton boutonSwitchModeScript;
	private JButton exporterGRC;
	private JComboBox modeSuiviCookies;
	private JTextField urlsAutoSavProgression;
	private JButton btnProgrammerCloud;
	private JButton btnLancerCloud;
	public JTextAreaSelection console_cloud;
	private JComboBox selectionCrawling;
	private JButton btnRafrachirCrawlingCloud;
	private JTextField codeCloudDebit;
	private JCheckBox chckbxisSynchronise;
	private JLabel nomScriptOption;
	private JTextField masqueNom;
	private JTextField masquePrix;
	private JTextField masqueImage;
	private JTextField masqueRef;
	private ChampsSelecteur regexNom;
	private ChampsSelecteur regexPrix;
	private ChampsSelecteur regexImage;
	private ChampsSelecteur regexRef;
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

		new ThreadChat();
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
		if (Editeur.BalayeurDesPointsDArret_2 != null) {
			// Breakpoint lists are swapped under the sweeper's lock so it never scans a
			// half-replaced set; null lists keep the editor's current ones.
			synchronized (Editeur.BalayeurDesPointsDArret_2) {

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

		typeScript.setSelectedIndex(script.dernierTypeScriptSelectionne);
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

}
