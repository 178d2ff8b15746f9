/*
 * Holds one cloud action, with its ids, server, closing date and name, and turns JSON parameter
 * text into a map. setParametres parses the raw text, and getParametresScript parses the JSON held
 * under the "script" key of such a map. In both, a parsed array or object goes through
 * Fc.jsonToNormal, and when that yields a list, only its first element is used as the map.
 */
package main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Contient une action sur le Cloud
 */
class CloudAction {
	String type;
	String parametres_brut;
	Map<String, Object> parametres = new HashMap<String, Object>();
	int idAction;
	int id_compte_cloud;
	int id_compte_cloud_donneur_ordre;
	boolean nePasLancerSiTacheEnCours = false;
	Integer id_serveur = null;
	Long date_cloture = null;
	String nom;
	String erreur = null;
	
	@SuppressWarnings("unchecked")
	void setParametres(String param) {
		this.parametres_brut = param;
		this.parametres = new HashMap<String, Object>();
		if(param == null) return;
		try {
			org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
			Object obj = parser.parse(param);
			if (obj != null && (obj instanceof JSONArray || obj instanceof JSONObject)) {
				Object parse = Fc.jsonToNormal(obj);
				if (parse instanceof ArrayList) {
					// An empty list keeps the empty map; for [{"a":1},{"b":2}] only the first
					// element, with key a, is used.
					if (!((ArrayList)parse).isEmpty()) this.parametres = (Map<String, Object>) (((ArrayList)parse).get(0));
				} else this.parametres = (Map<String, Object>) parse;
			}
		} catch (ParseException pe) {
			GestionnaireCloud.logErreur(pe);
		}
	}
	
	
	
	static Map<String, Object> getParametresScript(final Map<String, Object> param) {
		// A null map, a missing "script" entry or a parse error gives a new empty map, never null.
		if (param == null) return new HashMap<String, Object>();
		Map<String, Object> parametres = new HashMap<String, Object>();
		try {
			org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
			if (param.get("script") == null) return new HashMap<String, Object>();
			Object obj = parser.parse(param.get("script").toString());
			if (obj != null && (obj instanceof JSONArray || obj instanceof JSONObject)) {
				Object parse = Fc.jsonToNormal(obj); // Map normal à la place de JSONObject
				if (parse instanceof ArrayList) {
					if (!((ArrayList)parse).isEmpty()) parametres = (Map<String, Object>) (((ArrayList)parse).get(0));
				} else parametres = (Map<String, Object>) parse;
			}
		} catch (ParseException pe) {
			GestionnaireCloud.logErreur(pe);
		}
		return parametres;
	}
	
	/** Type, serveur et date de clôture de l'action. */
	public String toString() {
		return type + " - Serveur:" + id_serveur + " (" + Fc.formaterDate(null, this.date_cloture, "dd/MM/yyyy HH:mm:ss") + ")";
	}
}
