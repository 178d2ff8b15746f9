package main;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Developer window: holds the current script and site, the test launcher, the breakpoint
 * and permission flags, and the GUI controls.
 */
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
	Site siteCourant = null;

	Concurrent scriptTmp = new Concurrent("");

	MegaImporter megaImporter;

	String referenceProduitTest = null;
	/**
	 * Boxed Integer so that null can stand for "no test product set", which a primitive int cannot
	 * express.
	 */
	Integer idProduitTest = null;
	String logoLangue = "fr";

	Lanceur lanceurTest = null;

	boolean modeScriptCrawling = true;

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

	Site siteSelectionneGRC;

	String codeSourceManuelTest = null;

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

}
