package main;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.simple.JSONObject;

@SuppressWarnings("serial")
class Programme implements Serializable,Cloneable
{
	/**
	 * Convertit une liste séparée par des virgules en tableau d'entiers,
	 * "*" donne siEtoile
	 */
	static Integer[] stringToIntTab(String txt,Integer[] siEtoile)
	{
		if(txt==null || txt.trim().equals(""))return new Integer[0];
		if(txt.trim().equals("*"))return siEtoile;
		String[] split=txt.split(",");
		ArrayList<Integer> pile=new ArrayList<>();
		for(int i=0;i<split.length;i++)
		{
			pile.add(Integer.parseInt(split[i].trim()));
		}
		return pile.toArray(new Integer[0]);
	}

	static boolean contains(int search,Integer[] tab)
	{
		for(int i=0;i<tab.length;i++)
		{
			// The Integer is unboxed here, so a null entry throws NullPointerException.
			if(tab[i]==search)return true;
		}
		return false;
	}

	/**
	 * Inverse of stringToIntTab: {1,5,30} gives "1,5,30" and an empty array gives "".
	 */
	static String join(Integer[] tab)
	{
		String retour="";
		for(int i=0;i<tab.length;i++)
		{
			if(i!=0)
				retour+=",";
			retour+=tab[i];
		}
		return retour;
	}

	/**
	 * Minutes dans lesquelles il doit être lancé
	 */
	Integer[] minutes;
	
	/**
	 * Heures dans lesquelles il doit être lancé
	 */
	Integer[] heures;
	
	/**
	 * Jours du mois dans lesquels il doit être lancé
	 */
	Integer[] joursDuMois;
	
	/**
	 * Jours de la semaine dans lesquels il doit être lancé
	 */
	Integer[] joursDeSemaine;
	
	/**
	 * Mois dans lesquels il doit être lancé
	 */
	Integer[] mois;
	
	/**
	 * les options du programme
	 */
	String options;
	
	/**
	 * Le lien de connexion du site
	 */
	String lienConnexion;
	
	/**
	 * est activé
	 */
	boolean activer=true;
	
	/**
	 * Si déjà en cours, on ne le lance pas
	 */
	boolean nePasLancerSiDejaEnCours=true;
	
	/**
	 * Le lanceur du
	 * bon cron
	 */
	Lanceur lanceur=null;
	
	@Override
	public Object clone()
	{
		// The copy is shallow: the time arrays and lanceur are shared with the original.
		Object o = null;

		try
		{
			o = super.clone();
		}
		catch(CloneNotSupportedException cnse)
		{
			cnse.printStackTrace(System.err);
		}
		return o;
	}
	
	/**
	 * @return le programme en JSON
	 */
	@SuppressWarnings("unchecked")
	String json()
	{
		try
		{
			final JSONObject jsonScrit=new JSONObject();
			jsonScrit.put("minutes", join(minutes));
			jsonScrit.put("heures", join(heures));
			jsonScrit.put("joursDuMois", join(joursDuMois));
			jsonScrit.put("joursDeSemaine", join(joursDeSemaine));
			jsonScrit.put("mois", join(mois));
			jsonScrit.put("activer", activer?1:0);
			// Options are written only for an admin; for other users the key is absent.
			if(Developpeur.isAdmin())jsonScrit.put("options", options);
			jsonScrit.put("nePasLancerSiDejaEnCours", nePasLancerSiDejaEnCours?1:0);
			return jsonScrit.toJSONString();
		}
		catch(Exception e){e.printStackTrace();}
		return "";
	}
}
