/*
 * Builds a form that creates a new Site or edits an existing one, then saves it into the shared
 * configuration. The type combo decides which of three sub-panels is shown, and its index also
 * selects the stored type code. On save, enregistrer validates the fields. For a CMS link it also
 * checks that no other site uses the link and asks the link for its platform through BDD. It then
 * copies every field into the Site under the configuration lock, writes the configuration, closes
 * the window and selects the site in the main window.
 */
package main;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Interface un nouveau site (site null) ou reconfigure un site existant : module d'un CMS (lien de
 * connexion vers son communication.php), boutique Shopify (API) ou base de données.
 */
class AjSite extends JFrame {

	private static final long serialVersionUID = -7714502956150386734L;

	/**
	 * Stored type codes, indexed by the type combo's position. They must stay in the same order as
	 * its labels (0 CMS, 1 Shopify, 2 BDD), because afficherChampsDuType and enregistrer both rely
	 * on that position.
	 */
	private static final String[] TYPES = {"CMS", "Shopify", "BDD"};

	private Developpeur developpeur;
	private Site site;

	private JComboBox<String> type = new JComboBox<String>(new String[] {"CMS (PrestaShop, Magento, WordPress)", "Shopify", Tr.t("Base de données")});
	private JTextField nom = new JTextField(30);
	private JTextField lienConnexion = new JTextField(30);
	private JTextField backoffice = new JTextField(30);
	private JTextField idEmployee = new JTextField(30);
	private JTextField urlApi = new JTextField(30);
	private JTextField loginApi = new JTextField(30);
	private JTextField passApi = new JTextField(30);
	/**
	 * The combo is made editable in the constructor, so the user may type any driver class name.
	 * These entries are only suggestions.
	 */
	private JComboBox<String> driverBdd = new JComboBox<String>(new String[] {"com.mysql.cj.jdbc.Driver", "org.postgresql.Driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver", "oracle.jdbc.OracleDriver", "org.sqlite.JDBC"});
	private JTextField urlBdd = new JTextField(30);
	private JTextField identifiantBdd = new JTextField(30);
	private JTextField mdpBdd = new JTextField(30);
	private JTextField codeCloudPourAdmin = new JTextField(30);
	private JTextField infosClient = new JTextField(30);

	private JPanel panCms;
	private JPanel panShopify;
	private JPanel panBdd;

	/**
	 * site null means a new site. Otherwise the fields are filled from site, and the same object
	 * is edited in place.
	 */
	AjSite(Developpeur developpeur, Site site) {
		this.developpeur = developpeur;
		this.site = site;
		setTitle(Tr.t(site == null ? "Interfacez votre site" : "Reconfigurer le site"));
		setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/" + Identite.get().logo)));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		getContentPane().add(formulaire(null, Tr.t("Type"), type, Tr.t("Nom du site"), nom));
		panCms = formulaire(null, Tr.t("Lien de connexion"), lienConnexion, Tr.t("Lien du backoffice (optionnel)"), backoffice, Tr.t("ID employé (optionnel)"), idEmployee);
		getContentPane().add(panCms);
		panShopify = formulaire("Shopify", "URL API", urlApi, "Login API", loginApi, Tr.t("Mot de passe") + " API", passApi);
		getContentPane().add(panShopify);
		driverBdd.setEditable(true);
		panBdd = formulaire(Tr.t("Base de données"), Tr.t("Type"), driverBdd, Tr.t("URL de connexion à la base"), urlBdd, Tr.t("Identifiant"), identifiantBdd, Tr.t("Mot de passe"), mdpBdd);
		getContentPane().add(panBdd);
		// The admin panel is only added for admins, and enregistrer only reads its two fields back
		// under the same test.
		if (Developpeur.isAdmin())
			getContentPane().add(formulaire("Admin", Tr.t("Code Cloud idIA Tech"), codeCloudPourAdmin, "Infos client", infosClient));

		JButton enregistrer = new JButton(Tr.t("Enregistrer"));
		enregistrer.setAlignmentX(Component.CENTER_ALIGNMENT);
		enregistrer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enregistrer();
			}
		});
		getContentPane().add(enregistrer);
		// Enter in any field triggers enregistrer.
		getRootPane().setDefaultButton(enregistrer);

		if (site != null) {
			// LOCAL is not in TYPES, so a local site is skipped here and the combo keeps its
			// default index 0.
			if (site.typePlateformeAjSite != null && !site.typePlateformeAjSite.equals("LOCAL"))
				type.setSelectedIndex(Arrays.asList(TYPES).indexOf(site.typePlateformeAjSite));
			nom.setText(site.nom);
			lienConnexion.setText(site.lienConnexion);
			backoffice.setText(site.backoffice);
			idEmployee.setText(site.idEmployee == null ? "" : site.idEmployee.toString());
			urlApi.setText(site.urlApi);
			loginApi.setText(site.loginApi);
			passApi.setText(site.passApi);
			if (site.driverBdd != null) driverBdd.setSelectedItem(site.driverBdd);
			urlBdd.setText(site.urlBdd);
			identifiantBdd.setText(site.identifiantBdd);
			mdpBdd.setText(site.mdpBdd);
			codeCloudPourAdmin.setText(site.codeCloudPourAdmin);
			infosClient.setText(site.infosClient);
		}
		// The listener is added after the fields are filled, so the selection set above does not
		// fire it. The explicit call below shows the matching panel once.
		type.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				afficherChampsDuType();
			}
		});
		afficherChampsDuType();
		Fc.fermerJFrameSiEchap(this, getContentPane());
		setLocationRelativeTo(developpeur);
		setVisible(true);
	}

	/**
	 * Un panneau de libellés et de champs deux à deux, titré si titre n'est pas null
	 */
	private static JPanel formulaire(String titre, Object... libellesEtChamps) {
		// Takes n label-and-field entries and builds n+1 rows that alternate gap and content. For
		// example, 4 entries give gap, row 2, gap, row 4, gap, and the pairs at i=0 and i=2 land
		// on rows 2 and 4. Column 2 is the 190px label column and column 4 is the growing field
		// column.
		RowSpec[] lignes = new RowSpec[libellesEtChamps.length + 1];
		for (int i = 0; i < lignes.length; i++) lignes[i] = i % 2 == 0 ? FormSpecs.RELATED_GAP_ROWSPEC : FormSpecs.DEFAULT_ROWSPEC;
		JPanel panneau = new JPanel(new FormLayout(new ColumnSpec[] {FormSpecs.RELATED_GAP_COLSPEC,ColumnSpec.decode("190px"),FormSpecs.RELATED_GAP_COLSPEC,ColumnSpec.decode("default:grow"),FormSpecs.RELATED_GAP_COLSPEC,}, lignes));
		if (titre != null) panneau.setBorder(BorderFactory.createTitledBorder(titre));
		for (int i = 0; i < libellesEtChamps.length; i += 2) {
			panneau.add(new JLabel(libellesEtChamps[i].toString()), "2, " + (i + 2));
			panneau.add((Component) libellesEtChamps[i + 1], "4, " + (i + 2));
		}
		return panneau;
	}

	/**
	 * Exactly one sub-panel is visible for index 0, 1 or 2. pack resizes the window to the panels
	 * now shown.
	 */
	private void afficherChampsDuType() {
		int i = type.getSelectedIndex();
		panCms.setVisible(i == 0);
		panShopify.setVisible(i == 1);
		panBdd.setVisible(i == 2);
		pack();
	}

	private void enregistrer() {
		String typeAjSite = TYPES[type.getSelectedIndex()];
		String nomSite = nom.getText().trim();
		String lien = lienConnexion.getText().trim();
		// A name is always required. CMS also needs a link and Shopify an API URL, while BDD needs
		// only the name.
		if (nomSite.equals("") || (typeAjSite.equals("CMS") && lien.equals("")) || (typeAjSite.equals("Shopify") && urlApi.getText().trim().equals(""))) {
			Fc.mess(Tr.t("Vous devez indiquer un nom et un lien de connexion"), developpeur.megaImporter);
			return;
		}
		String[] typeConfig = null;
		ArrayList<Fonction> fonctions = null;
		if (typeAjSite.equals("CMS")) {
			if (!lien.contains("http://") && !lien.contains("https://")) {
				Fc.mess(Tr.t("Il n'y a pas de http:// dans le lien de connexion"), developpeur.megaImporter);
				return;
			}
			boolean lienPris = false;
			// Compares by identity: autre != site skips the site being edited, so it may keep its
			// own link.
			synchronized (Developpeur.conf) {
				for (Site autre : Developpeur.conf.sites)
					if (autre != site && lien.equals(autre.lienConnexion)) lienPris = true;
			}
			// le message attend l'utilisateur : pas sous le verrou de la configuration
			if (lienPris) {
				Fc.mess(Tr.t("Un autre site utilise déjà ce lien de communication"), developpeur.megaImporter);
				return;
			}
			Fc.curseurAttente();
			MegaImporter megaImporter = developpeur.megaImporter;
			// BDD talks to megaImporter's current link, so lien and PRICESTRACKER are switched to
			// the new link before the test. They are restored only when the test fails. On success
			// the new link stays set.
			String ancienLien = megaImporter.lien;
			boolean ancienPricestracker = megaImporter.PRICESTRACKER;
			megaImporter.lien = lien;
			megaImporter.PRICESTRACKER = lien.contains("/pricestracker/");
			BDD bdd = new BDD(megaImporter);
			bdd.testUtf8();
			// A null typeConfig marks the link as invalid. The functions are only fetched when it
			// is not null. Index 0 holds the platform and index 1 the version, as used below.
			typeConfig = bdd.getTypeConfig();
			if (typeConfig != null) fonctions = bdd.getFonctionsDoc();
			Fc.curseurNormal();
			if (typeConfig == null) {
				megaImporter.lien = ancienLien;
				megaImporter.PRICESTRACKER = ancienPricestracker;
				Fc.mess(Tr.t("Le lien de connexion est invalide"), megaImporter);
				return;
			}
		}

		boolean nouveau = site == null;
		Site s = nouveau ? new Site() : site;
		synchronized (Developpeur.conf) {
			s.nom = nomSite;
			s.setTypeBytypePlateformeAjSite(typeAjSite);
			if (typeConfig != null) {
				s.typePlateforme = typeConfig[0];
				s.version = typeConfig[1];
				s.setTypeByTypePlateforme(s.typePlateforme);
				s.fonctions = fonctions;
			}
			else s.typePlateforme = typeAjSite.equals("Shopify") ? "SHOPIFY" : "LOCAL";
			// Non-CMS sites get a null link, so they never match in the duplicate-link scan.
			s.lienConnexion = typeAjSite.equals("CMS") ? lien : null;
			s.backoffice = backoffice.getText().trim();
			// Only an all-digit value becomes an Integer. Empty or other text stores null.
			s.idEmployee = idEmployee.getText().trim().matches("[0-9]+") ? Integer.valueOf(idEmployee.getText().trim()) : null;
			s.urlApi = urlApi.getText().trim();
			s.loginApi = loginApi.getText().trim();
			s.passApi = passApi.getText().trim();
			s.driverBdd = driverBdd.getSelectedItem() == null ? null : driverBdd.getSelectedItem().toString().trim();
			s.urlBdd = urlBdd.getText().trim();
			s.identifiantBdd = identifiantBdd.getText().trim();
			// The database password is kept untrimmed, unlike the other fields.
			s.mdpBdd = mdpBdd.getText();
			if (Developpeur.isAdmin()) {
				s.codeCloudPourAdmin = codeCloudPourAdmin.getText().trim();
				s.infosClient = infosClient.getText().trim();
			}
			// New sites go to the top of the list, and the saved site becomes the open one.
			if (nouveau) Developpeur.conf.sites.add(0, s);
			Developpeur.conf.siteOuvert = s;
		}
		Developpeur.conf.enregitrer();
		dispose();

		// la sélection dans la liste ouvre le site ; s'il est masqué par la recherche, on l'ouvre directement
		developpeur.setMenuSites();
		developpeur.comboSites.setSelectedItem(s);
		if (developpeur.comboSites.getSelectedItem() != s) developpeur.ouvrirSite(s, false);
	}
}
