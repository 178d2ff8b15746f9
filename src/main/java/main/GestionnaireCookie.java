package main;

import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Cookies and the digest credential kept per host in SimpleCrawler.domaine2cookie; the host key is
 * the URL host passed through Fc.getHoteSansSousDomaine.
 */
class GestionnaireCookie {
	HashMap<String, String> cookieMorceaux = new HashMap<String, String>();
	String cookieValue = "";
	PasswordAuthentication authDigest = null ;
	
	
	//on ajoute au cookie ceux du cookieValue mais le nouveau écrase les anciens: exe ancien: a=1; tititoto=15; nouveau: b=3; tititoto=14 => cookie retenu: a=1; tititoto=14; b=3
	static void addCookieValue(SimpleCrawler simpleCrawler, String url, String cookieValue){
		if(simpleCrawler == null || simpleCrawler.domaine2cookie == null)return;//on ne fait rien
		String hote = null;
		try {
			hote = new URL(url).getHost();
			if(hote != null)
				hote = Fc.getHoteSansSousDomaine(hote);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(simpleCrawler!=null)
				simpleCrawler.megaImporter.logSecondaire(e);
		}
		if(hote == null)return ;//pas d'hôte pas de cookie
		GestionnaireCookie gestionnaire = getByHost(simpleCrawler, hote);
		if(gestionnaire == null)
			gestionnaire = new GestionnaireCookie();
		if(!cookieValue.equals("")){
			//on met à jour les valeurs cookieMorceaux
			String[] cookieValueConcatItems = cookieValue.split("; ");
			String champ, val;
			int fin ;
			// Walked from last to first, so when a name repeats in the same string the first
			// occurrence wins: "a=1; a=2" keeps a=1.
			for(int j=cookieValueConcatItems.length-1 ; j>=0 ; j--){
				fin = cookieValueConcatItems[j].indexOf('=');
				if(fin >= 0){//on évite les cookie bidon qui ne contiennent pas =
					champ = cookieValueConcatItems[j].substring(0, fin);
					val = cookieValueConcatItems[j].substring(fin+1);
					gestionnaire.cookieMorceaux.put(champ, val);
				}
			}
			//et on reconstruit le cookie
			cookieValue = "";
			// Iterates a clone because entries valued "deleted" are removed from cookieMorceaux
			// inside the loop; removing while iterating the map itself would throw
			// ConcurrentModificationException.
			HashMap<String, String> cookieMorceauxClone = (HashMap<String, String>)gestionnaire.cookieMorceaux.clone();
			for(Map.Entry<String, String> entry : cookieMorceauxClone.entrySet()){
				if(!entry.getValue().equals("deleted"))
					cookieValue += entry.getKey()+"="+entry.getValue()+"; ";
				else
					gestionnaire.cookieMorceaux.remove(entry.getKey());
			}
			if(cookieValue.equals(""))
				gestionnaire.cookieValue = "";
		}
		// Strips the trailing "; " left by the rebuild. An empty input leaves the stored
		// cookieValue as it was, yet the manager is still stored under the host.
		if(!cookieValue.equals(""))
			gestionnaire.cookieValue = cookieValue.substring(0, cookieValue.length()-2);
		simpleCrawler.domaine2cookie.put(hote, gestionnaire);
	}
	
	//si reprendreAnciens est faux on n'ajoute pas le précédent morceau aux nouveaux, on écrase
	static void setCookieValue(SimpleCrawler simpleCrawler, String url, String cookieValue, boolean reprendreAnciens){
		String hote=null;
		try {
			hote = new URL(url).getHost();
			if(hote != null)
				hote = Fc.getHoteSansSousDomaine(hote);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(simpleCrawler!=null)
				simpleCrawler.megaImporter.logSecondaire(e);
		}
		if(hote == null)return ;//pas d'hôte pas de cookie
		GestionnaireCookie gestionnaire=null;
		// Without reprendreAnciens a fresh manager replaces the stored one, so its authDigest is
		// dropped too.
		if(reprendreAnciens)
			gestionnaire = getByHost(simpleCrawler, hote);//on prend le gestionnaire du site si déjà existant et qui donc sert de base, les nouveaux éléments du cookie écrasant les anciens 	sinon ce sera null
		
		if(gestionnaire == null)
			gestionnaire = new GestionnaireCookie();
		// With reprendreAnciens and an empty string the old pieces are still rebuilt and "deleted"
		// entries purged; split("; ") of "" yields one item without '=', so nothing is added.
		if(!cookieValue.equals("")||reprendreAnciens){
			//on met à jour les valeurs cookieMorceaux
			String[] cookieValueConcatItems = cookieValue.split("; ");
			String champ, val;
			int fin ;
			for(int j=cookieValueConcatItems.length-1 ; j>=0 ; j--){
				fin = cookieValueConcatItems[j].indexOf('=');
				if(fin != -1){
					champ = cookieValueConcatItems[j].substring(0, fin);
					val = cookieValueConcatItems[j].substring(cookieValueConcatItems[j].indexOf('=')+1);
					if(cookieValueConcatItems[j].indexOf('=') >= 0)//on évite les cookie bidon qui ne contiennent pas =
						gestionnaire.cookieMorceaux.put(champ, val);
				}
			}
			
			//et on reconstruit le cookie
			cookieValue = "";
			HashMap<String, String> cookieMorceauxClone = (HashMap<String, String>)gestionnaire.cookieMorceaux.clone();
			for(Map.Entry<String, String> entry : cookieMorceauxClone.entrySet()){
				if(!entry.getValue().equals("deleted"))
					cookieValue += entry.getKey()+"="+entry.getValue()+"; ";
				else
					gestionnaire.cookieMorceaux.remove(entry.getKey());
			}
			// Math.max guards the empty rebuild, where length-2 would be negative.
			gestionnaire.cookieValue = cookieValue.substring(0, Math.max(0,cookieValue.length()-2));
		}
		else{
			// Only reached with an empty string and no merge: the host ends up with an empty
			// cookie, which getCookieValue reports as null.
			gestionnaire.cookieValue = "";
		}
		simpleCrawler.domaine2cookie.put(hote, gestionnaire);
	}
	
	
	
	
	static void addMorceauxCookie(SimpleCrawler simpleCrawler, String url, HashMap<String, String> cookieMorceaux){
		String cookieValue=cookieMorceaux2CookieValue(cookieMorceaux);
		addCookieValue(simpleCrawler, url, cookieValue);
	}

	static void setMorceauxCookie(SimpleCrawler simpleCrawler, String url, HashMap<String, String> cookieMorceaux){
		String cookieValue=cookieMorceaux2CookieValue(cookieMorceaux);
		setCookieValue(simpleCrawler, url, cookieValue, false);
	}

	/**
	 * Names are written in HashMap iteration order, so the output order is unspecified.
	 */
	static String cookieMorceaux2CookieValue(HashMap<String, String> cookieMorceaux){//par rapport à ce qu'on avait on retire toutes les entrées ou la valeur est deleted, et on rajoute des ;espaces à la fin puis on enlève le dernier "; "
		String cookieValue="";
		for(Map.Entry<String, String> entry : cookieMorceaux.entrySet())
			if(!entry.getValue().equals("deleted"))
				cookieValue += entry.getKey()+"="+entry.getValue()+"; ";
		if(!cookieValue.equals(""))
			cookieValue = cookieValue.substring(0, Math.max(0,cookieValue.length()-2));//on enlève le dernier ; et l'espace
		return cookieValue;
	}
	
	static GestionnaireCookie getByHost(SimpleCrawler simpleCrawler, String hote){
		if(hote == null ||simpleCrawler==null )return null;
		GestionnaireCookie gestionnaire = simpleCrawler.domaine2cookie.get(hote);//si il ya un gestionnaire à ce nom de domaine on l'utilise
		if(gestionnaire == null) {//pas trouvé
			gestionnaire = simpleCrawler.domaine2cookie.get("www."+hote);//si pas trouvé on cherche à préfixer avec WWW
			if(gestionnaire == null) {//pas trouvé
				// The pattern needs two dots, so example.org stays unchanged and the parent lookup
				// is skipped.
				String sousHote = hote.replaceFirst("^[^.]+\\.(.+\\..+)$", "$1");
				if(!hote.equals(sousHote)) {
					gestionnaire = simpleCrawler.domaine2cookie.get(sousHote);
					if(gestionnaire == null) {
						gestionnaire = simpleCrawler.domaine2cookie.get("www."+sousHote);
					}
				}
				
			}
		}
		return gestionnaire;
	}
	
	static String getCookieValue(SimpleCrawler simpleCrawler, String url){
		String hote=null;
		try {
			hote = new URL(url).getHost();
			if(hote != null)
				hote = Fc.getHoteSansSousDomaine(hote);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(simpleCrawler!=null)
				simpleCrawler.megaImporter.logSecondaire(e);
		}
		if(hote == null)return null;
		
		GestionnaireCookie gestionnaire = getByHost(simpleCrawler, hote);
		if(gestionnaire == null)return null;
		
		// Whitespace-only cookies count as absent; a null cookieValue is returned as null anyway.
		if(gestionnaire.cookieValue != null && gestionnaire.cookieValue.trim().equals(""))return null;//un cookie vide est traité comme absent
		return gestionnaire.cookieValue;
	}
	
	
	
	static HashMap<String, String> getCookieMorceaux(SimpleCrawler simpleCrawler, String url){
		String hote=null;
		try {
			hote = new URL(url).getHost();
			if(hote != null)
				hote = Fc.getHoteSansSousDomaine(hote);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(simpleCrawler!=null)
				simpleCrawler.megaImporter.logSecondaire(e);
		}
		if(hote == null)return new HashMap<String, String>();
		GestionnaireCookie gestionnaire = getByHost(simpleCrawler, hote);;
		if(gestionnaire == null)return new HashMap<String, String>();
		// Returns the live map, so changes by the caller alter the stored cookie pieces.
		return gestionnaire.cookieMorceaux;
	}
	
	
	
	
	static void clearAll(SimpleCrawler simpleCrawler){
		simpleCrawler.domaine2cookie = new HashMap<String, GestionnaireCookie>();
	}
	static void clear(SimpleCrawler simpleCrawler, String url){
		String hote=null;
		try {
			hote = new URL(url).getHost();
			if(hote != null)
				hote = Fc.getHoteSansSousDomaine(hote);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(simpleCrawler!=null)
				simpleCrawler.megaImporter.logSecondaire(e);
		}
		if(hote == null)return;//pas de cookie si url sans host
		simpleCrawler.domaine2cookie.put(hote, null);
		//pas de gestionnaireCookie : le null sert pour le reset
	}
	
	@Override
	public String toString(){
		return this.cookieValue;
	}
	
	static PasswordAuthentication getAuthenticator(SimpleCrawler simpleCrawler, String url){
		String hote=null;
		try {
			hote = new URL(url).getHost();
			if(hote != null)
				hote = Fc.getHoteSansSousDomaine(hote);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(simpleCrawler!=null)
				simpleCrawler.megaImporter.logSecondaire(e);
		}
		if(hote == null)return null;
		
		GestionnaireCookie gestionnaire = getByHost(simpleCrawler, hote);
		if(gestionnaire == null)return null;
		
		return gestionnaire.authDigest;
	}
	
	static void setAuthenticator(SimpleCrawler simpleCrawler, String url, PasswordAuthentication auth){
		String hote=null;
		try {
			hote = new URL(url).getHost();
			if(hote != null)
				hote = Fc.getHoteSansSousDomaine(hote);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(simpleCrawler!=null)
				simpleCrawler.megaImporter.logSecondaire(e);
		}
		if(hote == null)return ;//pas d'hôte pas de authDigest
		
		// Always replaces the host's manager, discarding any cookies stored for it.
		GestionnaireCookie gestionnaire = new GestionnaireCookie();
		gestionnaire.authDigest = auth;
		simpleCrawler.domaine2cookie.put(hote, gestionnaire);
	}
	
	
	
}
