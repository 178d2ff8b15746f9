/*
 * Builds and selects the profile the program runs under. Each Identite holds a product name, an
 * identifier, two image file names, two link fields and a list of starter scraping scripts. init
 * fills a static map with eight profiles, each keyed by its identifiant. getSet picks a profile
 * from the requested key, then from a key stored in a file in the user's working folder, and
 * otherwise falls back to grimport_crawler. The result is cached in identiteCourante and returned
 * by get, so the first lookup fixes the profile until getSet runs again. The starter scripts are
 * Concurrent objects whose script text is filled in here and shared between profiles.
 */
package main;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instances are plain holders with package-private fields that are mutable. get hands every caller
 * the same cached object, so a change made through one caller is seen by all the others.
 */
public class Identite
{
	/**
	 * Null until the first getSet runs init. After init it holds eight entries, each keyed by the
	 * same string as that entry's identifiant, and no null key is ever stored.
	 */
	static HashMap<String,Identite> identites = null;

	/**
	 * Every getSet call overwrites this, fallbacks included. get returns it as soon as it is
	 * non-null, so a preference file changed later is not read again unless getSet is called
	 * directly.
	 */
	static Identite identiteCourante = null;

	/**
	 * These defaults match the grimport_crawler profile, so an Identite built with no further
	 * assignments looks like that one, except that its scriptsDuPackInitial list starts empty.
	 */
	String nomLogiciel = "Grimport Crawler";
	String logo = "logo.png";
	String identifiant = "grimport_crawler";
	String ecranAttente = "ecran_attente.jpg";
	String lienContactProjet = "https://www.editeur.example/contact.php";
	String lienLibrairieScripts = "https://www.editeur.example/scripts-grimport.php";
	/**
	 * Each profile gets its own list, but the Concurrent objects inside are shared. The same
	 * CSV-export instance sits in seven lists and the job-listing instance in two, so editing one
	 * through any profile changes it for the others.
	 */
	ArrayList<Concurrent> scriptsDuPackInitial = new ArrayList<Concurrent>();
	
	/**
	 * Resolution order is the requested key, then the stored preference, then grimport_crawler,
	 * and whatever is found replaces identiteCourante. An unknown or null key is not an error.
	 * Example: getSet("market_crawler") returns that profile at once without touching the file,
	 * while getSet("nope") with a file holding job_crawler returns the job profile.
	 */
	static Identite getSet(String identite)
	{
		// An empty map is rebuilt as well as a null one, and each rebuild creates new Concurrent
		// objects with freshly drawn ids.
		if(identites==null || identites.size() <= 0) init();

		// HashMap allows get with a null key and returns null here because init never stores one.
		// So a null request always moves on to the preference step.
		Identite idTmp = identites.get(identite);
		if(idTmp != null)
		{
			// A direct hit caches the profile and returns before the preference file is read.
			identiteCourante = idTmp;
			return idTmp;
		}

		// On regarde si il y a une identité préférée pour l'utilisateur 
		String cheminTravail = Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler");
		// The preference path is the user's home folder, then a Grimport Crawler folder, then a
		// file named identite. Fc.ajouterSeparateur is applied at each level before the next part
		// is appended.
		String identiteDefaut = Fc.lireSE(cheminTravail+"identite");
		// A null or empty read skips the preference. Otherwise the text is used as a key exactly
		// as Fc.lireSE returned it, with no trimming here, so it must equal one of the eight keys
		// character for character.
		if(identiteDefaut != null && !identiteDefaut.equals(""))
		{
			idTmp = identites.get(identiteDefaut);
			if(idTmp != null)
			{
				identiteCourante = idTmp;
				return idTmp;
			}
		}
		
		// Final fallback. It relies on init having stored the grimport_crawler key; without it,
		// null would be cached and returned.
		identiteCourante = identites.get("grimport_crawler");
		return identiteCourante;
	}
	
	/**
	 * Once any getSet has run, this returns the cached profile without reading anything. Callers
	 * that need a specific key must call getSet with it first.
	 */
	static Identite get()
	{
		if(identiteCourante != null) return identiteCourante;
		// With null the direct lookup cannot match, so only the preference file or the
		// grimport_crawler default decides the first profile.
		return getSet(null);
	}

	/**
	 * Rebuilds everything from scratch on each call: a new map, four new Concurrent scripts and
	 * eight profiles, replacing whatever the map held. It leaves identiteCourante alone, so a
	 * profile cached earlier stays the one get returns.
	 */
	static void init()
	{
		identites = new HashMap<String,Identite>();
		
		// All four scripts are set up the same way: constructed with an empty string, marked
		// actif, given a random id and a name, then given their script text.
		Concurrent scriptCSV = new Concurrent("");
		scriptCSV.actif = true;
		// Math.random() is in [0,1), so the cast yields an id from 0 to 9999. Ids are redrawn on
		// every init, and two of the four scripts can draw the same value.
		scriptCSV.id_concurrents = (int)(Math.random()*10000);
		scriptCSV.name = "Export website data to a CSV";
		scriptCSV.url = "https://www.my.target.site.com"; 
		// Per-page part of the CSV export. It reads the output path and the two column maps that
		// the setup text stored in global, then each run writes one row. The row starts with the
		// page URL from the urlPage value the runtime supplies, then the selector columns, then
		// the regex columns, each in the insertion order of its map. Example: with only column1
		// titre and cssSelector1 h1, every row holds the page URL plus titre set to the cleaned h1
		// text.
		scriptCSV.scriptGroovy = "path0=global.get(\"path0\")\r\n" + 
				"cssSeletors=global.get(\"cssSeletors\")\r\n" + 
				"regexs=global.get(\"regexs\")\r\n" + 
				"\r\n" + 
				"datas=[:]\r\n" + 
				"datas.put(\"URL of the page\",urlPage)\r\n" + 
				"cssSeletors.each{title,cssSelector->\r\n" + 
				"	datas.put(title,cleanSelect(cssSelector))\r\n" + 
				"}\r\n" + 
				"regexs.each{title,reg->\r\n" + 
				"	datas.put(title,cleanRegex(reg))\r\n" + 
				"}\r\n" + 
				"\r\n" + 
				"csv(path0,datas)";

		// Setup part; the WIZ_ tags label the values a user can edit. It takes the desktop when
		// pathDir is empty, builds path0 as folder plus name plus .csv, and deletes an existing
		// file if asked. It keeps only columns whose selector or regex is non-empty, since an
		// empty string is false in a Groovy condition. Column names are map keys, so two columns
		// with the same name keep only the later entry.
		scriptCSV.scriptLiens = "//WIZ_COMMENT This script allows you to extract information from a website by targeting the data with CSS selectors or regular expressions. Once configured, press save, then launch script to send a crawler to the entire target site. The information will be gathered in a CSV. You must specify a different name for each column.\r\n" + 
				"\r\n" + 
				"pathDir = ''; //WIZ_VARIABLE #name:Path of the directory where the CSV must be writtend (leave blank to chose your Desktop)\r\n" + 
				"nameCSV = 'my_export'; //WIZ_VARIABLE #name:Name of the CSV file\r\n" + 
				"deleteCSVstart= true; //WIZ_VARIABLE #name:Remove the CSV on startup if a file already exists\r\n" + 
				"//WIZ_COMMENT While the script is running, never open the CSV directly. It would become read-only, would be inaccessible, and the script would crash. Instead, make a copy and open there to check. \r\n" + 
				"\r\n" + 
				"//WIZ_TITLE Find data by CSS Selectors\r\n" + 
				"//WIZ_LINK #link:https://developer.mozilla.org/en-US/docs/Learn/CSS/Building_blocks/Selectors #name:How you build a CSS selector?\r\n" + 
				"\r\n" + 
				"column1 = 'titre'; //WIZ_VARIABLE #name:Name of the column 1\r\n" + 
				"cssSelector1 = \"h1\"; //WIZ_VARIABLE #name:CSS selector of the data in the column 1 #css\r\n" + 
				"column2 = ''; //WIZ_VARIABLE #name:Name of the column 2\r\n" + 
				"cssSelector2 = \"\"; //WIZ_VARIABLE #name:CSS selector of the data in the column 2 #css\r\n" + 
				"column3 = ''; //WIZ_VARIABLE #name:Name of the column 3\r\n" + 
				"cssSelector3 = \"\"; //WIZ_VARIABLE #name:CSS selector of the data in the column 3 #css\r\n" + 
				"column4 = ''; //WIZ_VARIABLE #name:Name of the column 4\r\n" + 
				"cssSelector4 = \"\"; //WIZ_VARIABLE #name:CSS selector of the data in the column 4 #css\r\n" + 
				"column5 = ''; //WIZ_VARIABLE #name:Name of the column 5\r\n" + 
				"cssSelector5 = \"\"; //WIZ_VARIABLE #name:CSS selector of the data in the column 5 #css\r\n" + 
				"column6 = ''; //WIZ_VARIABLE #name:Name of the column 6\r\n" + 
				"cssSelector6 = \"\"; //WIZ_VARIABLE #name:CSS selector of the data in the column 6 #css\r\n" + 
				"column7 = ''; //WIZ_VARIABLE #name:Name of the column 7\r\n" + 
				"cssSelector7 = \"\"; //WIZ_VARIABLE #name:CSS selector of the data in the column 7 #css\r\n" + 
				"column8 = ''; //WIZ_VARIABLE #name:Name of the column 8\r\n" + 
				"cssSelector8 = \"\"; //WIZ_VARIABLE #name:CSS selector of the data in the column 8 #css\r\n" + 
				"column9 = ''; //WIZ_VARIABLE #name:Name of the column 9\r\n" + 
				"cssSelector9 = \"\"; //WIZ_VARIABLE #name:CSS selector of the data in the column 9 #css\r\n" + 
				"column10 = ''; //WIZ_VARIABLE #name:Name of the column 10\r\n" + 
				"cssSelector10 = \"\"; //WIZ_VARIABLE #name:CSS selector of the data in the column 10 #css\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"//WIZ_TITLE Find data by regular expressions\r\n" + 
				"//WIZ_LINK #link:https://medium.com/factory-mind/regex-tutorial-a-simple-cheatsheet-by-examples-649dc1c3f285 #name:How you build a regular expression?\r\n" + 
				"//WIZ_\r\n" + 
				"\r\n" + 
				"column11 = ''; //WIZ_VARIABLE #name:Name of the column 11\r\n" + 
				"regex11 = \"\"; //WIZ_VARIABLE #name:Regular expression for the data in the column 11 #regex\r\n" + 
				"column12 = ''; //WIZ_VARIABLE #name:Name of the column 12\r\n" + 
				"regex12 = \"\"; //WIZ_VARIABLE #name:Regular expression for the data in the column 12 #regex\r\n" + 
				"column13 = ''; //WIZ_VARIABLE #name:Name of the column 13\r\n" + 
				"regex13 = \"\"; //WIZ_VARIABLE #name:Regular expression for the data in the column 13 #regex\r\n" + 
				"column14 = ''; //WIZ_VARIABLE #name:Name of the column 14\r\n" + 
				"regex14 = \"\"; //WIZ_VARIABLE #name:Regular expression for the data in the column 14 #regex\r\n" + 
				"column15 = ''; //WIZ_VARIABLE #name:Name of the column 15\r\n" + 
				"regex15 = \"\"; //WIZ_VARIABLE #name:Regular expression for the data in the column 15 #regex\r\n" + 
				"column16 = ''; //WIZ_VARIABLE #name:Name of the column 16\r\n" + 
				"regex16 = \"\"; //WIZ_VARIABLE #name:Regular expression for the data in the column 16 #regex\r\n" + 
				"column17 = ''; //WIZ_VARIABLE #name:Name of the column 17\r\n" + 
				"regex17 = \"\"; //WIZ_VARIABLE #name:Regular expression for the data in the column 17 #regex\r\n" + 
				"column18 = ''; //WIZ_VARIABLE #name:Name of the column 18\r\n" + 
				"regex18 = \"\"; //WIZ_VARIABLE #name:Regular expression for the data in the column 18 #regex\r\n" + 
				"column19 = ''; //WIZ_VARIABLE #name:Name of the column 19\r\n" + 
				"regex19 = \"\"; //WIZ_VARIABLE #name:Regular expression for the data in the column 19 #regex\r\n" + 
				"column20 = ''; //WIZ_VARIABLE #name:Name of the column 20\r\n" + 
				"regex20 = \"\"; //WIZ_VARIABLE #name:Regular expression for the data in the column 20 #regex\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"if(!pathDir) pathDir=path(\"desktop\")\r\n" + 
				"path0=pathDir+nameCSV+\".csv\"\r\n" + 
				"\r\n" + 
				"if(deleteCSVstart) delete(path0)\r\n" + 
				"\r\n" + 
				"cssSeletors=[:]\r\n" + 
				"regexs=[:]\r\n" + 
				"\r\n" + 
				"if(cssSelector1) cssSeletors.put(column1,cssSelector1)\r\n" + 
				"if(cssSelector2) cssSeletors.put(column2,cssSelector2)\r\n" + 
				"if(cssSelector3) cssSeletors.put(column3,cssSelector3)\r\n" + 
				"if(cssSelector4) cssSeletors.put(column4,cssSelector4)\r\n" + 
				"if(cssSelector5) cssSeletors.put(column5,cssSelector5)\r\n" + 
				"if(cssSelector6) cssSeletors.put(column6,cssSelector6)\r\n" + 
				"if(cssSelector7) cssSeletors.put(column7,cssSelector7)\r\n" + 
				"if(cssSelector8) cssSeletors.put(column8,cssSelector8)\r\n" + 
				"if(cssSelector9) cssSeletors.put(column9,cssSelector9)\r\n" + 
				"if(cssSelector10) cssSeletors.put(column10,cssSelector10)\r\n" + 
				"\r\n" + 
				"if(regex11) regexs.put(column11,regex11)\r\n" + 
				"if(regex12) regexs.put(column12,regex12)\r\n" + 
				"if(regex13) regexs.put(column13,regex13)\r\n" + 
				"if(regex14) regexs.put(column14,regex14)\r\n" + 
				"if(regex15) regexs.put(column15,regex15)\r\n" + 
				"if(regex16) regexs.put(column16,regex16)\r\n" + 
				"if(regex17) regexs.put(column17,regex17)\r\n" + 
				"if(regex18) regexs.put(column18,regex18)\r\n" + 
				"if(regex19) regexs.put(column19,regex19)\r\n" + 
				"if(regex20) regexs.put(column20,regex20)\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"global.put(\"path0\",path0)\r\n" + 
				"global.put(\"cssSeletors\",cssSeletors)\r\n" + 
				"global.put(\"regexs\",regexs)\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"//MATRICULE BYNW";

		// Real-estate listing script. This object sets no url or scriptGroovy, so all its work is
		// in scriptLiens. For each results page it fetches a listing URL built from rayon,
		// codesINSEE and the page number, then writes one CSV row per listing block.
		Concurrent scriptParuVenduImmo = new Concurrent("");
		scriptParuVenduImmo.actif = true;
		scriptParuVenduImmo.id_concurrents = (int)(Math.random()*10000); 
		scriptParuVenduImmo.name = "ParuVendu Ventes Immobilières";

		// nbPages is nbResultats divided by 20, rounded up: the default 50 gives ceil(2.5) = 3, so
		// pages 1 to 3 are fetched. iResultat rises once per page, not once per listing. The link
		// column prefixes the site root to the relative href taken from each block.
		scriptParuVenduImmo.scriptLiens = "//WIZ_TITLE ParuVendu.fr\r\n" + 
				"\r\n" + 
				"codesINSEE = \"75101\"; //WIZ_VARIABLE #name:Codes INSEE des villes séparés par des virgules #text\r\n" + 
				"//WIZ_COMMENT Vous devez indiquer les codes INSEE des villes de la recherche. Attention il ne s'agit pas des codes postaux. Pour trouver un code INSEE cherchez le sur le site de linternaute.com. Ces codes sont aussi accessibles après avoir simulé une recherche sur ParuVendu, dans la barre d'adresse après le texte &codeINSEE=\r\n" + 
				"//WIZ_LINK #name:Chercher un code INSEE sur linternaute.com #link:http://www.linternaute.com/ville/\r\n" + 
				"rayon = 5; //WIZ_VARIABLE #name:Rayon en km #number #code:[0,5,15,30,50,100]\r\n" + 
				"nbResultats = 50; //WIZ_VARIABLE #name:Nombre de résultats à extraire\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"//WIZ_TITLE The CSV\r\n" + 
				"//WIZ_COMMENT While the script is running, never open the CSV directly. It would become read-only, would be inaccessible, and the script would crash. Instead, make a copy and open there to check. \r\n" + 
				"pathDir = ''; //WIZ_VARIABLE #name:Path of the directory where the CSV must be writtend (leave blank to chose your Desktop)\r\n" + 
				"nameCSV = 'my_export'; //WIZ_VARIABLE #name:Name of the CSV file\r\n" + 
				"deleteCSVstart = true; //WIZ_VARIABLE #name:Remove the CSV on startup if a file already exists\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"if(!pathDir) pathDir=path(\"desktop\")\r\n" + 
				"pathCSV=pathDir+nameCSV+\".csv\"\r\n" + 
				"\r\n" + 
				"if(deleteCSVstart) delete(pathCSV)\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"nbPages=ceil(nbResultats/20)\r\n" + 
				"\r\n" + 
				"iResultat=0\r\n" + 
				"for(iPage=1;iPage<=nbPages;iPage++)\r\n" + 
				"{\r\n" + 
				"	if(iResultat<nbResultats)\r\n" + 
				"	{\r\n" + 
				"		html=getPage(\"https://www.paruvendu.fr/immobilier/annonceimmofo/liste/listeAnnonces?tt=1&tbApp=1&tbDup=1&tbChb=1&tbLof=1&tbAtl=1&tbPla=1&tbMai=1&tbVil=1&tbCha=1&tbPro=1&tbHot=1&tbMou=1&tbFer=1&at=1&pa=FR&lol=0&ray=\"+rayon+\"&codeINSEE=\"+codesINSEE+\"&p=\"+iPage)\r\n" + 
				"		selectAll(\".ergov3-annonce\",html,\"outerHTML\").each{ bloc->\r\n" + 
				"			photo=cleanSelect(\".imgblur\", bloc, \"src\")\r\n" + 
				"			titre=cleanSelect(\"h3 span\", bloc)\r\n" + 
				"			localisation=cleanSelect(\"h3 cite\", bloc)\r\n" + 
				"			prix=cleanSelect(\".ergov3-priceannonce\", bloc, null, \"price\")\r\n" + 
				"			description=cleanSelect(\"p\", bloc)\r\n" + 
				"			lien=cleanSelect(\".voirann\", bloc,\"href\")\r\n" + 
				"	\r\n" + 
				"			csv(pathCSV,[\r\n" + 
				"				\"Titre de l'annonce\":titre,\r\n" + 
				"				\"Localisation\":localisation,\r\n" + 
				"				\"Prix\":prix,\r\n" + 
				"				\"Descriptif\":description,\r\n" + 
				"				\"Photo\":photo,\r\n" + 
				"				\"Lien de l'annonce\":\"https://www.paruvendu.fr\"+lien,\r\n" + 
				"			])\r\n" + 
				"		}\r\n" + 
				"	}\r\n" + 
				"	iResultat++\r\n" + 
				"}\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"//MATRICULE 28E5\r\n" + 
				"";

		// Variant of the same loop for second-hand objects. The search text is URL-encoded into
		// the query. The title comes from the h3 after its cite element is removed, so the cite
		// text ends up only in the Localisation column.
		Concurrent scriptParuVenduObjets = new Concurrent("");
		scriptParuVenduObjets.actif = true;
		scriptParuVenduObjets.id_concurrents = (int)(Math.random()*10000); 
		scriptParuVenduObjets.name = "ParuVendu Annonces d'objets";
		// Same paging arithmetic as the real-estate script: 50 results give pages 1 to 3. Here the
		// href is written as found, with no site prefix added.
		scriptParuVenduObjets.scriptLiens = "//WIZ_TITLE ParuVendu.fr\r\n" + 
				"\r\n" + 
				"recherche=\"table\" //WIZ_VARIABLE #name:Nom de l'objet recherché #text\r\n" + 
				"codesINSEE = \"75101\"; //WIZ_VARIABLE #name:Codes INSEE des villes séparés par des virgules #text\r\n" + 
				"//WIZ_COMMENT Vous devez indiquer les codes INSEE des villes de la recherche. Attention il ne s'agit pas des codes postaux. Pour trouver un code INSEE cherchez le sur le site de linternaute.com. Ces codes sont aussi accessibles après avoir simulé une recherche sur ParuVendu, dans la barre d'adresse après le texte &codeINSEE=\r\n" + 
				"//WIZ_LINK #name:Chercher un code INSEE sur linternaute.com #link:http://www.linternaute.com/ville/\r\n" + 
				"rayon = 5; //WIZ_VARIABLE #name:Rayon en km #number #code:[0,5,15,30,50,100]\r\n" + 
				"nbResultats = 50; //WIZ_VARIABLE #name:Nombre de résultats à extraire\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"//WIZ_TITLE The CSV\r\n" + 
				"//WIZ_COMMENT While the script is running, never open the CSV directly. It would become read-only, would be inaccessible, and the script would crash. Instead, make a copy and open there to check. \r\n" + 
				"pathDir = ''; //WIZ_VARIABLE #name:Path of the directory where the CSV must be writtend (leave blank to chose your Desktop)\r\n" + 
				"nameCSV = 'my_export'; //WIZ_VARIABLE #name:Name of the CSV file\r\n" + 
				"deleteCSVstart = true; //WIZ_VARIABLE #name:Remove the CSV on startup if a file already exists\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"if(!pathDir) pathDir=path(\"desktop\")\r\n" + 
				"pathCSV=pathDir+nameCSV+\".csv\"\r\n" + 
				"\r\n" + 
				"if(deleteCSVstart) delete(pathCSV)\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"nbPages=ceil(nbResultats/20)\r\n" + 
				"\r\n" + 
				"iResultat=0\r\n" + 
				"for(iPage=1;iPage<=nbPages;iPage++)\r\n" + 
				"{\r\n" + 
				"	if(iResultat<nbResultats)\r\n" + 
				"	{\r\n" + 
				"		html=getPage(\"https://www.paruvendu.fr/mondebarras/listefo/default/default/?fulltext=\"+urlEncode(recherche)+\"&elargrayon=1&ray=\"+rayon+\"&idtag=&r=&libelle_lo=Fons&codeinsee=\"+codesINSEE+\"%2C&lo=&pa=&ray=\"+rayon+\"&zvy=&zvt=&px0=&px1=&zmd%5B%5D=VENTE&zmd%5B%5D=TROC&zmd%5B%5D=DON&zmd%5B%5D=RECH&codPro=&filtre=&tri=&ck-part=on&ck-pro=on&p=\"+iPage)\r\n" + 
				"		selectAll(\".debarras-annonce\",html,\"outerHTML\").each{ bloc->\r\n" + 
				"			photo=cleanSelect(\".imgblur\", bloc, \"src\")\r\n" + 
				"			titre=standardizeText(stripTags(removeElement(select(\"h3\", bloc),\"cite\")))\r\n" + 
				"			localisation=cleanSelect(\"h3 cite\", bloc)\r\n" + 
				"			prix=cleanSelect(\".debarras-priceannonce\", bloc, null, \"price\")\r\n" + 
				"			description=cleanSelect(\"p\", bloc)\r\n" + 
				"			lien=cleanSelect(\"a.globann\", bloc,\"href\")\r\n" + 
				"	\r\n" + 
				"			csv(pathCSV,[\r\n" + 
				"				\"Titre de l'annonce\":titre,\r\n" + 
				"				\"Localisation\":localisation,\r\n" + 
				"				\"Prix\":prix,\r\n" + 
				"				\"Descriptif\":description,\r\n" + 
				"				\"Photo\":photo,\r\n" + 
				"				\"Lien de l'annonce\":lien,\r\n" + 
				"			])\r\n" + 
				"		}\r\n" + 
				"	}\r\n" + 
				"	iResultat++\r\n" + 
				"}\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"//MATRICULE 1DXD\r\n" + 
				"";
		
		
		// Job-listing script. job_crawler and talent_crawler both add this one instance.
		Concurrent scriptIndeed = new Concurrent("");
		scriptIndeed.actif = true;
		scriptIndeed.id_concurrents = (int)(Math.random()*10000); 
		scriptIndeed.name = "Indeed";
		// Paging uses offsets of 10: nbResults 50 gives 5 pages with start values 0, 10, 20, 30
		// and 40. The cookie is set for the country subdomain before any fetch, so the first
		// request already carries it. Each card triggers a second getPage on its detail page to
		// read three metadata spans and the description, so a run makes one request per page plus
		// one per card processed. The return inside each skips only the current card; the page
		// loop goes on.
		scriptIndeed.scriptLiens = "//WIZ_TITLE Indeed\r\n" + 
				"jobTerm = \"senior IT manager\"; //WIZ_VARIABLE #name:The title of the job you want to search for\r\n" + 
				"where = \"London\"; //WIZ_VARIABLE #name:Where is this job located (within 25km) \r\n" + 
				"country = \"uk\"; //WIZ_VARIABLE #name:Country #code:[\"fr\",\"uk\",\"deit\",\"es\",\"nl\"]\r\n" + 
				"nbResults = 50; //WIZ_VARIABLE #name:Number of ads to browse\r\n" + 
				"\r\n" + 
				"\r\n" + 
				"//WIZ_TITLE The CSV\r\n" + 
				"//WIZ_COMMENT While the script is running, never open the CSV directly. It would become read-only, would be inaccessible, and the script would crash. Instead, make a copy and open there to check. \r\n" + 
				"pathDir = ''; //WIZ_VARIABLE #name:Path of the directory where the CSV must be writtend (leave blank to chose your Desktop)\r\n" + 
				"nameCSV = 'my_export'; //WIZ_VARIABLE #name:Name of the CSV file\r\n" + 
				"deleteCSVstart = true; //WIZ_VARIABLE #name:Remove the CSV on startup if a file already exists\r\n" + 
				"\r\n" + 
				"//WIZ_TITLE The CSV\r\n" + 
				"//WIZ_COMMENT Indeed can sometimes decide to block you if you make too many requests. In this case, go to their site, enter the captcha. For example, use the Developer Tools Network tool in Firefox, take a request from Indeed and copy the value of the Cookie field from any request sent to Indeed. \r\n" + 
				"cookie='' //WIZ_VARIABLE #name:Indeed cookie if needed\r\n" + 
				"\r\n" + 
				"if(!pathDir) pathDir=path(\"desktop\")\r\n" + 
				"pathCSV=pathDir+nameCSV+\".csv\"\r\n" + 
				"\r\n" + 
				"if(deleteCSVstart) delete(pathCSV)\r\n" + 
				"\r\n" + 
				"setCookieValue(cookie, \"https://\"+country+\".indeed.com/\")\r\n" + 
				"\r\n" + 
				"iResult=0\r\n" + 
				"\r\n" + 
				"nbPages=ceil(nbResults/10)\r\n" + 
				"for(iPage=0;iPage<nbPages;iPage++)\r\n" + 
				"{\r\n" + 
				"	htmlResult=getPage(\"https://\"+country+\".indeed.com/jobs?q=\"+urlEncode(jobTerm)+\"&l=\"+urlEncode(where)+\"&start=\"+(iPage*10))\r\n" + 
				"	selectAll(\".jobsearch-SerpJobCard\",htmlResult,\"outerHTML\").each{job->\r\n" + 
				"		if(iResult>nbResults) return;\r\n" + 
				"	\r\n" + 
				"		title=cleanSelect(\"h2\", job)\r\n" + 
				"		company=cleanSelect(\".company\", job)\r\n" + 
				"		location=cleanSelect(\".location\", job)\r\n" + 
				"		summary=cleanSelect(\".summary\", job)\r\n" + 
				"		link=cleanSelect(\"a.jobtitle\",job,\"href\")\r\n" + 
				"\r\n" + 
				"		htmlJob=getPage(\"https://\"+country+\".indeed.com\"+link)\r\n" + 
				"		info1=cleanSelect(\".jobsearch-DesktopStickyContainer .jobsearch-JobMetadataHeader-item span:nth-child(1)\", htmlJob)\r\n" + 
				"		info2=cleanSelect(\".jobsearch-DesktopStickyContainer .jobsearch-JobMetadataHeader-item span:nth-child(2)\", htmlJob)\r\n" + 
				"		info3=cleanSelect(\".jobsearch-DesktopStickyContainer .jobsearch-JobMetadataHeader-item span:nth-child(3)\", htmlJob)\r\n" + 
				"		\r\n" + 
				"		description=cleanSelect(\"#jobDescriptionText\", htmlJob,null,\"description\")\r\n" + 
				"\r\n" + 
				"		csv(pathCSV,[\r\n" + 
				"			\"Title\":title,\r\n" + 
				"			\"Location\":location,\r\n" + 
				"			\"Summary\":summary,\r\n" + 
				"			\"Info 1\":info1,\r\n" + 
				"			\"Info 2\":info2,\r\n" + 
				"			\"Info 3\":info3,\r\n" + 
				"			\"Company\":company,\r\n" + 
				"			\"description\":description,\r\n" + 
				"			\"Link\":\"https://\"+country+\".indeed.com\"+link,\r\n" + 
				"		])\r\n" + 
				"\r\n" + 
				"		iResult++\r\n" + 
				"	}\r\n" + 
				"}\r\n" + 
				"\r\n" + 
				"//MATRICULE 5D99";


		
		// Default profile and the fallback in getSet. Its values repeat the field defaults, and it
		// carries only the CSV-export script.
		Identite grimportCrawler = new Identite();
		grimportCrawler.nomLogiciel = "Grimport Crawler";
		grimportCrawler.identifiant = "grimport_crawler";
		grimportCrawler.logo = "logo.png";
		grimportCrawler.lienContactProjet = "https://www.editeur.example/contact.php";
		grimportCrawler.lienLibrairieScripts = "https://www.editeur.example/scripts-grimport.php"; 
		grimportCrawler.ecranAttente = "ecran_attente.jpg";
		grimportCrawler.scriptsDuPackInitial.add(scriptCSV);
		// Each profile is stored under a key equal to its identifiant, and that key is what the
		// preference file must contain to select it.
		identites.put("grimport_crawler",grimportCrawler);
		
		// This profile gets no starter scripts, so its scriptsDuPackInitial stays empty.
		Identite pricestrackerCrawler = new Identite();
		pricestrackerCrawler.nomLogiciel = "PricesTracker Crawler";
		pricestrackerCrawler.identifiant = "pricestracker";
		pricestrackerCrawler.logo = "logo-pricestracker.png";
		pricestrackerCrawler.lienContactProjet = "https://www.editeur.example/contact.php";
		pricestrackerCrawler.lienLibrairieScripts = "https://www.editeur.example/scripts-grimport.php"; 
		pricestrackerCrawler.ecranAttente = "ecran_attente_pricestracker.jpg";
		identites.put("pricestracker",pricestrackerCrawler);
		
		// Gets the shared CSV-export script first, then the real-estate script.
		Identite realEstateCrawler = new Identite();
		realEstateCrawler.nomLogiciel = "Reat Estate Crawler";
		realEstateCrawler.identifiant = "real_estate_crawler";
		realEstateCrawler.lienContactProjet = "https://www.produit-immo.example/#contact";
		realEstateCrawler.lienLibrairieScripts = "https://www.editeur.example/scripts-grimport.php?categorie=2"; 
		realEstateCrawler.logo = "logo_real_estate.png";
		realEstateCrawler.ecranAttente = "ecran_attente_real_estate_crawler.jpg";
		realEstateCrawler.scriptsDuPackInitial.add(scriptCSV);
		realEstateCrawler.scriptsDuPackInitial.add(scriptParuVenduImmo);
		identites.put("real_estate_crawler",realEstateCrawler);
		
		// Same pattern as the real-estate profile, with the second-hand objects script as the
		// second entry.
		Identite MarketCrawler = new Identite();
		MarketCrawler.nomLogiciel = "Market Crawler";
		MarketCrawler.identifiant = "market_crawler";
		MarketCrawler.lienContactProjet = "https://www.produit-objets.example/#contact";
		MarketCrawler.lienLibrairieScripts = "https://www.editeur.example/scripts-grimport.php?categorie=3"; 
		MarketCrawler.logo = "logo_market.png";
		MarketCrawler.ecranAttente = "ecran_attente_market_crawler.jpg";
		MarketCrawler.scriptsDuPackInitial.add(scriptCSV);
		MarketCrawler.scriptsDuPackInitial.add(scriptParuVenduObjets);
		identites.put("market_crawler",MarketCrawler);
		
		// Differs from talent_crawler only in name, key and image names; both hold the same two
		// script objects, contact link and lienLibrairieScripts value.
		Identite jobCrawler = new Identite();
		jobCrawler.nomLogiciel = "Job Crawler";
		jobCrawler.identifiant = "job_crawler";
		jobCrawler.lienContactProjet = "https://www.produit-emploi.example/#contact";
		jobCrawler.lienLibrairieScripts = "https://www.editeur.example/scripts-grimport.php?categorie=4"; 
		jobCrawler.logo = "logo_job.png";
		jobCrawler.ecranAttente = "ecran_attente_job_crawler.jpg";
		jobCrawler.scriptsDuPackInitial.add(scriptCSV);
		jobCrawler.scriptsDuPackInitial.add(scriptIndeed);
		identites.put("job_crawler",jobCrawler);
		
		// Second profile built on the shared job-listing script. Any change to that Concurrent
		// through either profile shows up in both.
		Identite talentCrawler = new Identite();
		talentCrawler.nomLogiciel = "Talent Crawler";
		talentCrawler.identifiant = "talent_crawler";
		talentCrawler.lienContactProjet = "https://www.produit-emploi.example/#contact";
		talentCrawler.lienLibrairieScripts = "https://www.editeur.example/scripts-grimport.php?categorie=4"; 
		talentCrawler.logo = "logo_talent_estate.png";
		talentCrawler.ecranAttente = "ecran_attente_talent_crawler.jpg";
		talentCrawler.scriptsDuPackInitial.add(scriptCSV);
		talentCrawler.scriptsDuPackInitial.add(scriptIndeed);
		identites.put("talent_crawler",talentCrawler);

		// A preference file must contain intellient_importer exactly as written here to select
		// this profile.
		Identite icim = new Identite();
		icim.nomLogiciel = "Intelligent Importer";
		icim.identifiant = "intellient_importer";
		icim.lienContactProjet = "https://www.editeur.example/contact.php";
		icim.lienLibrairieScripts = "https://www.editeur.example/scripts-grimport.php?categorie=1"; 
		icim.logo = "logo.png";
		icim.ecranAttente = "ecran_attente.jpg";
		icim.scriptsDuPackInitial.add(scriptCSV);
		identites.put("intellient_importer",icim);
		
		// Last profile added. It shares its lienLibrairieScripts and lienContactProjet values with
		// intellient_importer and carries only the CSV-export script.
		Identite routinator = new Identite();
		routinator.nomLogiciel = "Routinator";
		routinator.identifiant = "routinator";
		routinator.lienContactProjet = "https://www.editeur.example/contact.php";
		routinator.lienLibrairieScripts = "https://www.editeur.example/scripts-grimport.php?categorie=1"; 
		routinator.logo = "logo_routinator.png";
		routinator.ecranAttente = "ecran_attente_routinator.jpg";
		routinator.scriptsDuPackInitial.add(scriptCSV);
		identites.put("routinator",routinator);
	}
}
