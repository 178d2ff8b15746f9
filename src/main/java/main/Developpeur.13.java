package main;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Developpeur extends JFrame {

	/**
	 * Shared by all instances; guards only the truncation dialog in afficherDansDebugger.
	 */
	static Object verrouBoitesDialogue = new Object();
	MegaImporter megaImporter;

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
		tabbedPane.setSelectedComponent(panel_debug);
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

	static String cheminTravail;

	static String configGenerale;

	public Editeur editeur;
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
	public JComboBox debbugage_liste_variables;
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
	private JButton button_6;
	static DeveloppeurOuvert DeveloppeurOuvert;

}
