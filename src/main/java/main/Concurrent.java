/*
 * Holds the settings of one crawling script and moves them between memory, JSON and text. The
 * settings are the start URL, depth, delay, URL limit, user agent, cookie mode, three Groovy
 * scripts and extraction regexes. dupliquer builds a copy through clone(true), which gets a fresh
 * random idUnique, and registers the original's categories for it. grc writes the settings as a
 * one-element JSON array, either returned as text or saved through a file chooser.
 * retournerEtMajScriptDistantSynchronise reads the same keys back from a server reply.
 * equalsInValues and versionTxtPourComparaison support comparing two versions of a script.
 */
package main;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Object.clone copies fields shallowly, so a clone shares the three breakpoint lists and the
 * synchronisation Date with its source instead of getting its own.
 */
class Concurrent implements Serializable, Cloneable {

	/**
	 * Fixed so that serialized instances stay readable while the field layout is compatible.
	 */
	private static final long serialVersionUID = -5335640210867456676L;

	String name = "";
	boolean actif = true;
	int id_concurrents = 0;
	int profondeur = 7;
	int nbTaches = 1;	
	Integer idUnique = null; // Nombre aleatoire identifiant le script
	double ordre = 100.0;
	long delai = 100;
	long maxUrl = 100000;
	String url = "";
     String httpAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:87.0) Gecko/20100101 Firefox/87.0";
     /**
      * Cookie mode from 0 to 3, as labelled in versionTxtPourComparaison; 2 is the default.
      */
     int modeSuiviCookie = 2;
     int urlsAutoSavProgression = 1000;

    Integer scriptImageIdUnique = null;
    /**
     * equalsInValues treats an empty value on the other script as equal to this exact default.
     */
    String regexUrlBloquer = "([^a-z0-9]logout)";
    String scriptGroovy = ""; // Script FORPAGE
	String scriptLiens = ""; // Script initial
	String scriptFinal = ""; // Script final

    /**
     * Extraction regexes start null; grc writes them, but retournerEtMajScriptDistantSynchronise
     * does not read them back.
     */
    String regexTitre;
    String regexPrix;
    String regexImage;
    String regexQuantite;
   String regexRef;
    
    
    /**
     * Masks default to 0 and are written to JSON next to the matching regexes.
     */
    int masqueTitre;
    int masquePrix;
    int masqueImage;
    int masqueQuantite;
    int masqueRef;

    boolean isSynchronise = false;
    int dernierOffset = 0;
    int dernierTypeScriptSelectionne = 0;

    /**
     * One list of breakpoint line numbers for each of the three scripts.
     */
    ArrayList<Integer> pointsArretsLignesInitial = new ArrayList<Integer>();
    ArrayList<Integer> pointsArretsLignesForpage = new ArrayList<Integer>();
    ArrayList<Integer> pointsArretsLignesFinal = new ArrayList<Integer>();
    
    
    Date dernierSynchronisation = null;


    /**
     * Gets a random idUnique through setIdUnique(null).
     */
    Concurrent()
    {
        setIdUnique(null); // Ca lance un aleatoire
    }
    Concurrent(String idUnique)
    {
        setIdUnique(idUnique); // Un idUnique null ou vide en genere un aleatoire
    }

	/**
	 * A null or empty argument gives Math.round(random * 1000000), a value from 0 to 1000000; for
	 * example 0.4567891 gives 456789. Any other text must be an integer, or parseInt throws
	 * NumberFormatException.
	 */
	void setIdUnique(String idUnique) {
		if(idUnique == null || idUnique.equals("")) // Genere un idUnique aleatoire si aucun n'est fourni
		{
			this.idUnique = (int) Math.round(Math.random() * 1000000);
		}
		else
		{
			this.idUnique = Integer.parseInt(idUnique);
		}		
	}	

	/**
	 * Splits on commas without trimming and registers each piece for this script and site, so "a,
	 * b" registers "a" and " b".
	 */
	void addCategories(String categoriesTxt, Site site)
	{
		String categories [] = categoriesTxt.split(",");

		for(int i = 0 ; i < categories.length ; i++)
		PanCategoriesScript.enregistrer(categories[i], this, site);
	}

	/**
	 * With regenererIdUnique the copy gets a new random idUnique and id_concurrents 0.
	 * CloneNotSupportedException cannot occur because the class implements Cloneable, so o is not
	 * null in practice.
	 */
	public Object clone(boolean regenererIdUnique)
    { 
       Object o=null; 
       try 
       { 
          o = super.clone(); 
          if(regenererIdUnique)
          {
          	((Concurrent) o).setIdUnique(null); // Ca va me generer automatiquement un nouvel idUnique 
          	((Concurrent) o).id_concurrents = 0;
          }
       } catch(CloneNotSupportedException cnse) {  
          cnse.printStackTrace(System.err);  
       } 
       return o; 
    }

    public Concurrent dupliquer(Site site)
    {    	
    	
    	Concurrent duplicata = (Concurrent) clone(true);

    	// On ajoute la copie en tete des scripts du site
    	duplicata.name = duplicata.name + " (" + Tr.t("Copie") + ")";
    	duplicata.setIdUnique(null);
    			duplicata.id_concurrents = 0;

    	// Inserting at index 0 puts the copy first in the site's script list.
    	site.scripts.add(0, duplicata);

    	// On charge les categories de notre script

		String categoriesWiki = "";
		// Categories are loaded for the original script, not the copy, and joined with commas;
		// {"a","b"} becomes "a,b", which addCategories splits again for the duplicate.
		TreeSet categoriesAssociees = PanCategoriesScript.charger(this, site);
		if(categoriesAssociees != null && !categoriesAssociees.isEmpty())
		{
			Iterator<String> it = categoriesAssociees.iterator();
			boolean debut = true;
			while(it.hasNext())
			{
				String obj = it.next();
				if(debut)
					debut = false;
				else
					categoriesWiki += ",";
				categoriesWiki += obj;
			}

		}
		duplicata.addCategories(categoriesWiki, site);

    	return duplicata;
    }

	/**
	 * Compares only name, actif, depth, delay, URL limit, URL, user agent, blocked-URL regex and
	 * the three scripts. nbTaches, cookie mode, extraction regexes and idUnique are ignored.
	 */
	public boolean equalsInValues(Concurrent c)
   	{
   		if(c == null)
   			return false;

   		boolean isCUrlNull = false;
   		if(c.url == null) isCUrlNull = true;
   		else if(c.url.equals("")) isCUrlNull = true;
   		else if(c.url.equals("http://")) isCUrlNull = true;
   		else if(c.url.equals("https://")) isCUrlNull = true;

   		
		boolean isThisUrlNull = false;
   		if(url == null) isThisUrlNull = true;
   		else if(url.equals("")) isThisUrlNull = true;
   		else if(url.equals("http://")) isThisUrlNull = true;
   		else if(url.equals("https://")) isThisUrlNull = true;


		// Names must be both null or equal.
		if(!( (c.name == null && name == null) || c.name.equals(name) )) return false;
		if(c.actif != actif) return false;
		if(c.profondeur != profondeur) return false;
		if(c.delai != delai) return false;
		if(c.maxUrl != maxUrl) return false;
		// URLs match when both count as empty or when both are non-null and equal.
		if(!(   (isThisUrlNull && isCUrlNull) || (c.url != null && url != null && c.url.equals(url)) )) return false;
		if(!((c.httpAgent == null && httpAgent == null) || c.httpAgent.equals(httpAgent) )) return false;
		
		// Un regexUrlBloquer vide est considere egal a la valeur par defaut
		if(!((c.regexUrlBloquer == null && regexUrlBloquer == null) || c.regexUrlBloquer.equals(regexUrlBloquer) || (c.regexUrlBloquer.equals("") && regexUrlBloquer.equals("([^a-z0-9]logout)")) )) return false; 

		// Un script est aussi considere egal a sa version post-traitee
		if(!(((c.scriptGroovy == null || c.scriptGroovy.trim().equals("")) && (scriptGroovy == null || scriptGroovy.trim().equals(""))) || (c.scriptGroovy.equals(scriptGroovy)) || (Developpeur.postTraitementScriptGroovy(c.scriptGroovy).equals(scriptGroovy)) )) return false;
		// As with the FORPAGE script, scripts match when both are blank, identical, or when c's
		// post-processed text equals this one. Only c's side is post-processed, so
		// a.equalsInValues(b) and b.equalsInValues(a) can disagree.
		if(!(((c.scriptLiens == null || c.scriptLiens.trim().equals("")) && (scriptLiens == null || scriptLiens.trim().equals(""))) || (c.scriptLiens.equals(scriptLiens)) || (Developpeur.postTraitementScriptGroovy(c.scriptLiens).equals(scriptLiens)) )) return false;
		if(!(((c.scriptFinal == null || c.scriptFinal.trim().equals("")) && (scriptFinal == null || scriptFinal.trim().equals(""))) || (c.scriptFinal.equals(scriptFinal)) || (Developpeur.postTraitementScriptGroovy(c.scriptFinal).equals(scriptFinal)) )) return false;

		return true;
   	}

    @Override
   public String toString()
   {
        // Gives, for example, "Shop (#456789)".
        return name + " (#"+idUnique+")";
   }

    /**
     * When returnTxtJson is true, returns the JSON text. Otherwise it shows a save dialog and
     * returns null on every path, whether the file was written or not. The JSON keys codeLiens,
     * codeGroovy and codeFinal hold scriptLiens, scriptGroovy and scriptFinal.
     */
    public String grc(boolean returnTxtJson)
   	{
   		JSONArray json = new JSONArray();
        JSONObject jsonScrit = new JSONObject();
        jsonScrit.put("name", name);
        jsonScrit.put("actif", true);

        jsonScrit.put("url", url);

        jsonScrit.put("codeLiens", scriptLiens);
        jsonScrit.put("codeGroovy", scriptGroovy);
        jsonScrit.put("codeFinal", scriptFinal);
        jsonScrit.put("regexUrlBloquer", regexUrlBloquer);
        jsonScrit.put("nbTaches", nbTaches);
        jsonScrit.put("urlsAutoSavProgression", urlsAutoSavProgression);
        jsonScrit.put("modeSuiviCookie", modeSuiviCookie);

        jsonScrit.put("maxUrl", maxUrl);
        jsonScrit.put("httpAgent", httpAgent);
        jsonScrit.put("delai", delai);
        jsonScrit.put("profondeur", profondeur);
        jsonScrit.put("id_unique", idUnique);

        jsonScrit.put("isSynchronise", isSynchronise);

        jsonScrit.put("regexTitre", regexTitre);
        jsonScrit.put("regexPrix", regexPrix);
        jsonScrit.put("regexImage", regexImage);
        jsonScrit.put("regexQuantite", regexQuantite);
        jsonScrit.put("regexRef", regexRef);

        jsonScrit.put("masqueTitre", masqueTitre);
        jsonScrit.put("masquePrix", masquePrix);
        jsonScrit.put("masqueImage", masqueImage);
        jsonScrit.put("masqueQuantite", masqueQuantite);
        jsonScrit.put("masqueRef", masqueRef);

        // Categories are looked up against the current site when a Developpeur instance exists,
        // else against null. They are stored comma-joined, and the key is left out when the lookup
        // returns null.
        TreeSet categoriesAssociees = PanCategoriesScript.charger(this, (Developpeur.developpeur != null) ? Developpeur.developpeur.siteCourant : null);
        if(categoriesAssociees != null)
        	jsonScrit.put("categories", String.join(",", categoriesAssociees));

        json.add(jsonScrit);
        
        if(returnTxtJson)
        	return json.toJSONString();



        JFileChooser fileChooser = new JFileChooser();
    	// Directories stay visible so the user can navigate; the only files shown are those ending
    	// in ".grc".
    	FileFilter filter = new FileFilter() {
	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) { // On considere que les repertoire peuvent toujours etre vu
			return true;
		}
		else if(f.getName().endsWith(".grc")) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public String getDescription() {
		return "*.grc";
	}
	};
		fileChooser.addChoosableFileFilter(filter);
		fileChooser.setFileFilter(filter);

		// Opens on the folder returned by Fc.bureau and proposes the script name, stripped of
		// invalid file characters, plus ".grc".
		fileChooser.setCurrentDirectory(new File(Fc.bureau(null)));
		fileChooser.setSelectedFile(new File(Fc.supprCaraNonValideFichier(name) + ".grc"));

		int userSelection = fileChooser.showSaveDialog (null);

		if (userSelection == JFileChooser.APPROVE_OPTION)
		{
		    File fileToSave = fileChooser.getSelectedFile();
		    String path = fileToSave.getAbsolutePath();


		    // Adds the extension when the last four characters are not ".grc", so a path ending in
		    // "shop" is saved as "shop.grc".
		    if(!path.substring(path.length() - 4).equals(".grc"))
		    	path = path + ".grc";
		    
		    // When the file exists and the user does not answer Yes, nothing is written.
		    if(Fc.fichierExite(path))
	        {
	        	int dialogResult = JOptionPane.showConfirmDialog (null, Tr.t("Un fichier du même nom existe déjà, voulez-vous le remplacer ?"), Tr.t("Attention"), JOptionPane.YES_NO_OPTION);
	            if(dialogResult != JOptionPane.YES_OPTION){
	               return null;
	            }
	        }

		    if(path != null)
		    {
		    	// Writes the same JSON text that returnTxtJson mode would return.
		    	Fc.ecrire(path, json.toJSONString(), Developpeur.developpeur.megaImporter);
		    }
		}

		return null;

   	}

    /**
     * Sends idUnique to the server. Without retournerMetaInfos it updates this script in place and
     * returns it. With retournerMetaInfos it fills a fresh script and returns a map, or null if
     * nothing usable came back.
     */
    public Object retournerEtMajScriptDistantSynchronise(Site site, boolean retournerMetaInfos)
    {
    	
    	Concurrent scriptAImplementer = this; // Si !retournerMetaInfos je mets directement ce script a jour. Sinon on remplit un nouveau script pour ne pas modifier celui-ci
    	Object retour = this;
    	if(retournerMetaInfos)
    	{
    		retour = null;
    		scriptAImplementer = new Concurrent(); 
    		scriptAImplementer.idUnique = idUnique; // On ne recopie que l'idUnique
    	}
    	// A null, blank or "NOTHING" reply skips all updates and returns the initial value of
    	// retour.
    	String retour1 = Fc.post(Developpeur.developpeur == null ? null : Developpeur.developpeur.megaImporter, "https://www.script-store.example/get_script_synchronise_2785855.php?get=1", new String [][] {{"idUnique",""+idUnique}}, true, null, 0);

        if(retour1 != null && !retour1.trim().equals("") && !retour1.trim().equals("NOTHING"))
        {
        	JSONParser parser = new JSONParser();
        	Object reponseJSON = null;
        	try {
				reponseJSON = parser.parse(retour1);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if(reponseJSON != null && reponseJSON instanceof JSONObject)
        	{
        		Map<String, Object> infosScript = Fc.toMap((JSONObject) reponseJSON); 

       			// The reply must contain grc, date_maj and licence; a missing key makes toString
       			// throw NullPointerException.
       			String grc = infosScript.get("grc").toString();
                // date_maj is read as milliseconds since the epoch, as the Date(long) constructor
                // expects.
                Date date_maj_distant =  new Date(Long.parseLong(infosScript.get("date_maj").toString()));
                String licenceAuteur = infosScript.get("licence").toString();

                if(grc != null)
                {
                    JSONParser parser1 = new JSONParser();
                    Object obj = null;
            		try {
            			obj = parser1.parse(grc);
            		} catch (ParseException e) {
            			e.printStackTrace();
            		}

                    // grc holds the same array format that grc() writes.
                    if(obj != null && obj instanceof JSONArray)
                    {
	                    List<Object> listeScripts = Fc.toList((JSONArray) obj);
	                    Iterator<Object> it1 = listeScripts.iterator();
	                    while(it1.hasNext())
	                    {
	                    	// Only the first element is applied because of the break below. The
	                    	// keys name, delai, httpAgent, maxUrl, nbTaches, profondeur and
	                    	// regexUrlBloquer are required. The optional keys keep the script's
	                    	// current values when they are absent.
	                    	HashMap<String, Object> map = (HashMap<String, Object>)it1.next();
	                    	scriptAImplementer.name = map.get("name").toString();
	                    	scriptAImplementer.delai = Long.parseLong(map.get("delai").toString());
	                  		scriptAImplementer.httpAgent = map.get("httpAgent").toString();
	                  		scriptAImplementer.maxUrl = Long.parseLong(map.get("maxUrl").toString());
	                  		scriptAImplementer.nbTaches = Integer.parseInt(map.get("nbTaches").toString());
	                  		if(map.get("urlsAutoSavProgression") != null)
	                  		scriptAImplementer.urlsAutoSavProgression = Integer.parseInt(map.get("urlsAutoSavProgression").toString());
	                  		if(map.get("modeSuiviCookie") != null)
	                  		scriptAImplementer.modeSuiviCookie = Integer.parseInt(map.get("modeSuiviCookie").toString());

	                  		scriptAImplementer.profondeur = Integer.parseInt(map.get("profondeur").toString());
	                  		scriptAImplementer.regexUrlBloquer = map.get("regexUrlBloquer").toString();
	                  		if(map.get("codeFinal") != null) scriptAImplementer.scriptFinal = map.get("codeFinal").toString();
	                  		if(map.get("codeGroovy") != null) scriptAImplementer.scriptGroovy = map.get("codeGroovy").toString();
	                  		if(map.get("codeLiens") != null) scriptAImplementer.scriptLiens = map.get("codeLiens").toString();
	                  		if(map.get("url") != null) scriptAImplementer.url = map.get("url").toString();
	                  		
	                  		
	                  		if(map.get("categories") != null)
	                  		{
	                  			scriptAImplementer.addCategories(map.get("categories").toString(), site);
	                  		}

	                  		// The map carries the script under "script", the remote update Date
	                  		// under "date_maj" and the licence text under "licence_auteur".
	                  		if(retournerMetaInfos)
	                  		{
	                  			// premier => le script; second => date maj distant; troisieme => licence auteur
	                  			HashMap<String, Object> mapRetour = new HashMap<String, Object>();
	                  			mapRetour.put("script", scriptAImplementer);
	                  			mapRetour.put("date_maj", date_maj_distant);
	                  			mapRetour.put("licence_auteur", licenceAuteur);
	                  			retour = mapRetour;
	                  		}
	                      break;
	                    }
                    	
                	}

                }	
              
            }
        }

        return retour;


    }


    /**
     * Builds plain text for comparing versions: the URL, each non-blank script after
     * pre-processing under its own heading, then the other parameters, separated by blank lines.
     */
    String versionTxtPourComparaison() {


    	StringBuilder contenuWiki = new StringBuilder();

          contenuWiki.append("URL : " + url +"\n\n");

		if(scriptGroovy != null && !scriptGroovy.trim().equals(""))
        	contenuWiki.append("== FORPAGE Script ==\n\n" + Developpeur.preTraitementScriptGroovy(scriptGroovy) + "\n\n");
        if(scriptLiens != null && !scriptLiens.trim().equals(""))
          	contenuWiki.append("== Initial script ==\n\n" + Developpeur.preTraitementScriptGroovy(scriptLiens) + "\n\n");
        if(scriptFinal != null && !scriptFinal.trim().equals(""))
          	contenuWiki.append("== Final script ==\n\n" + Developpeur.preTraitementScriptGroovy(scriptFinal) + "\n\n");

        contenuWiki.append("== Other parameters ==");
        contenuWiki.append("\n\nExcluded URLs : " + regexUrlBloquer);
        contenuWiki.append("\n\nUser-Agent : " + httpAgent);
        contenuWiki.append("\n\n\nDepth : " + profondeur);
        contenuWiki.append("\n\nTime between requests : " + delai);
        contenuWiki.append("\n\nMaximum number of URLs to visit : " + maxUrl);
        contenuWiki.append("\n\nNumber of parallel crawling tasks : " + nbTaches);
        int suivi_cookies = modeSuiviCookie;
        // The mode-2 label is the fallback, so any value other than 0, 1 or 3 is printed with it.
        String txtSuiviCookies = "Tracking during crawling and post, getPage, etc. functions (2)";
        if(suivi_cookies == 0) txtSuiviCookies = "No follow-up (0)";
        else if(suivi_cookies == 1) txtSuiviCookies = "Tracking during crawling (1)";
        else if(suivi_cookies == 3) txtSuiviCookies = "Tracking during crawling and post, getPage, etc. functions and HTTP errors (3)";
        contenuWiki.append("\n\nCookie tracking mode : " + txtSuiviCookies );
        contenuWiki.append("\n\nAutomatically save every : " + urlsAutoSavProgression + " URLs" );
        contenuWiki.append("\n\nUnique script ID : " + idUnique );


        return contenuWiki.toString();
      }


}
