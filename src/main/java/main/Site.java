package main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Un site configuré sur l’outil
 * Les scripts sont liés aux sites
 */
class Site implements Serializable,Cloneable
{
	private static final long serialVersionUID = -5335640234867456676L;

	/**
	 * Le lien de connexion au site
	 */
	
	String lienConnexion=null;
	
	/**
	 * Le nom du site
	 * Il s’affiche devant les scripts
	 */
	String nom;
	
	/**
	 * L’url back office du site
	 */
	String backoffice;
	
	/**
	 * La version de la plateforme du site
	 */
	String version;

	/**
	 * le type exact de plateforme du site
	 * (PRESTASHOP, MAGENTO, WORDPRESS, SHOPIFY, LOCAL)
	 */
	String typePlateforme=null;
	
	/**
	 * Ce champ defini le grand type de site pour differencier
	 * les differentes facon d’agir avec le site donc :
	 * CMS/Shopify/BDD/LOCAL
	 */
	String typePlateformeAjSite=null;
	
	/**
	 * Où sont stockés les scripts :
	 *  DISTANT
	 *  LOCAL
	 */
	String stockageScript=null;
	
	/**
	 * Le type de connexion au site : CMS ou BDD
	 */
	String typeConnexion=null;
	
	/************************************************************************************************************************************************************************/
	/**
	 * les infos pour la BDD
	 */
	String driverBdd;//que pour bdd
	String identifiantBdd;//que pour bdd
	String urlBdd;//que pour bdd
	String mdpBdd;

	/************************************************************************************************************************************************************************/
	/**
	 * les infos pour le CMS
	 */
	String codeCloudPourAdmin=null;//que pour cms


	/************************************************************************************************************************************************************************/
	/**
	 * Les infos pour l’api
	 */
	String urlApi;
	String loginApi;
	String passApi;
	
	String infosClient;
	/**
	 * l'id de
	 * l'employé correspondant
	 */
	Integer idEmployee;
	
	/************************************************************************************************************************************************************************/

	/**
	 * L’identifiant local du site, tiré au hasard
	 */
	Integer id=(int)Math.round(Math.random()*1000000);

	/**
	 * Les scripts des concurrents liés à ce site
	 */
	ArrayList<Concurrent> scripts=new ArrayList<>();

	/**
	 * Les fonctions que possède le site
	 */
	ArrayList<Fonction> fonctions=new ArrayList<>();




	
	/**
	 * Initialise le type exact de plateforme
	 * et accessoirement le type général de site,
	 * le stockage des scripts et le type de connexion
	 * @param typePlateforme
	 */
	void setTypeByTypePlateforme(String typePlateforme)
	{
		// Unknown values, LOCAL included, leave every field unchanged.
		if(typePlateforme==null)return;
		if(typePlateforme.equals("PRESTASHOP"))
		{
			this.typePlateforme="PRESTASHOP";
			this.typePlateformeAjSite="CMS";
			this.stockageScript="DISTANT";
			this.typeConnexion="CMS";
		}
		else if(typePlateforme.equals("MAGENTO"))
		{
			this.typePlateforme="MAGENTO";
			this.typePlateformeAjSite="CMS";
			this.stockageScript="DISTANT";
			this.typeConnexion="CMS";
		}
		else if(typePlateforme.equals("WORDPRESS"))
		{
			this.typePlateforme="WORDPRESS";
			this.typePlateformeAjSite="CMS";
			this.stockageScript="DISTANT";
			this.typeConnexion="CMS";
		}
		else if(typePlateforme.equals("SHOPIFY"))
		{
			this.typePlateforme="SHOPIFY";
			this.typePlateformeAjSite="Shopify";
			this.stockageScript="LOCAL";
			this.typeConnexion="CMS";
		}
	}
	
	
	/**
	 * Initialise le type
	 * général de site
	 * Et accessoirement le stockage des scripts
	 * et le type de connexion
	 * PAR DEFAUT ce type (CMS) met les script en stockage DISTANT
	 */
	void setTypeBytypePlateformeAjSite(String typePlateformeAjSite)
	{
		if(typePlateformeAjSite==null)return;
		if(typePlateformeAjSite.equals("CMS"))
		{
			this.typePlateformeAjSite="CMS";
			this.stockageScript="DISTANT";
			this.typeConnexion="CMS";
		}
		// This is a separate if, not else if; the CMS branch above cannot match here, so the
		// result is the same.
		if(typePlateformeAjSite.equals("Shopify"))
		{
			this.typePlateformeAjSite="Shopify";
			this.stockageScript="LOCAL";
			this.typeConnexion="CMS";
		}
		else if(typePlateformeAjSite.equals("BDD"))
		{
			this.typePlateformeAjSite="BDD";
			this.stockageScript="LOCAL";
			this.typeConnexion="BDD";
		}
	}


	
	/**
	 * @return Le lien de connexion du site
	 */
	public String getLienConnexion()
	{
		// A site with no general type counts as LOCAL.
		if(typePlateformeAjSite==null || typePlateformeAjSite.equals("LOCAL"))return "LOCAL:"+id;

		if(this.typePlateformeAjSite.equals("BDD"))
		{
			return "BDD:"+id;
		}
		else if(typePlateformeAjSite.equals("Shopify"))
		{
			return "Shopify:"+urlApi+"::"+loginApi+"::"+passApi;
		}
		return lienConnexion==null?"":lienConnexion;
	}
	

	
	@Override
	public String toString()
	{
		return nom;
	}
	
	/**
	 * @param lien
	 * @return
	 */
	static Site getParLienConnexion(String lien)
	{
		if(Developpeur.conf==null || Developpeur.conf.sites==null)return null;

		//lien vide ou lien du site local
		if(lien==null || lien.equals("") || lien.equals("LOCAL:-1"))return getSiteScriptsLocaux();

		synchronized (Developpeur.conf)
		{
			Iterator<Site> it=Developpeur.conf.sites.iterator();
			Site site;
			while(it.hasNext())
			{
				site=it.next();
				// Each site computes its link, so Shopify sites match on their API fields.
				if(site.getLienConnexion()!=null && site.getLienConnexion().equals(lien))return site;
			}
		}
		return null;
	}
	
	/**
	 * @param idSite
	 * @return
	 */
	static Site getParIdSite(Integer idSite)
	{
		if(Developpeur.conf==null || Developpeur.conf.sites==null)return null;
		// -1 stands for the local scripts site; a null idSite throws on unboxing.
		if(idSite==-1)return getSiteScriptsLocaux();
		synchronized (Developpeur.conf)
		{
			Iterator<Site> it=Developpeur.conf.sites.iterator();
			Site site;
			while(it.hasNext())
			{
				site=it.next();
				if(site.id!=null && site.id.equals(idSite))return site;
			}
		}
		return null;
	}

	/**
	 * Retourne le site des scripts locaux, null s'il n'est pas trouvé
	 * @return
	 */
	static Site getSiteScriptsLocaux()
	{
		if(Developpeur.conf==null || Developpeur.conf.sites==null)return null;
		boolean majConfig=false;
		synchronized (Developpeur.conf)
		{
			Iterator<Site> it=Developpeur.conf.sites.iterator();
			Site site;
			while(it.hasNext())
			{
				site=it.next();
				
				//les types pas encore definis deviennent LOCAL
				if(site.typePlateformeAjSite==null){site.typePlateformeAjSite="LOCAL";majConfig=true;}
				if(site.typePlateforme==null){site.typePlateforme="LOCAL";majConfig=true;}
				
				// It returns at the first match, so the config is saved only when no site matched.
				if(site.typePlateformeAjSite.equals("LOCAL") && site.typePlateforme.equals("LOCAL"))return site;
			}
		}
		//enregistre la configuration si des types ont été complétés
		if(majConfig)Developpeur.conf.enregitrer();
		return null;
	}
	
	/**
	 * @return
	 */
	boolean isStockageLocal()
	{
		// Throws when stockageScript is still null.
		if(stockageScript.equals("LOCAL"))return true;
		return false;
	}
	
	/**
	 * @param idConc
	 * @return Le script par l'ID
	 */
	Concurrent getScriptByIdConc(Integer idConc)
	{
		if(idConc==null)return null;
		if(scripts==null)return null;
		Concurrent conc;
		Iterator<Concurrent> it=scripts.iterator();
		while(it.hasNext())
		{
			conc=it.next();
			// Compares with ==; if id_concurrents is an Integer this checks identity, not value.
			if(conc.id_concurrents==idConc)return conc;
		}
		return null;
	}

	/**
	 * @param idConc
	 * @return Le script par l'ID
	 */
	Concurrent getScriptByIdUnique(Integer idConc)
	{
		if(idConc==null)return null;
		if(scripts==null)return null;
		Concurrent conc;
		Iterator<Concurrent> it=scripts.iterator();
		while(it.hasNext())
		{
			conc=it.next();
			if(conc.idUnique!=null && conc.idUnique.equals(idConc))return conc;
		}
		return null;
	}
	
	/**
	 * @param nom
	 * @return Le script par sont Nom
	 */
	Concurrent getScriptByNom(String nom)
	{
		if(nom==null)return null;
		if(scripts==null)return null;
		Concurrent conc;
		Iterator<Concurrent> it=scripts.iterator();
		while(it.hasNext())
		{
			conc=it.next();
			if(conc.name!=null && conc.name.trim().equals(nom.trim()))return conc;
		}
		return null;
	}

	/**
	 * @return
	 * représentation textuelle de ce site
	 */
	String grs()
	{
		return lienConnexion+"\n"+nom+"\n"+backoffice;
	}
	
	/**
	 * Remplace dans la configuration le site de même id par celui-ci
	 */
	void maj()
	{
		if(Developpeur.conf!=null)
		{
			synchronized(Developpeur.conf)
			{
				Site site;
				int i;
				for(i=0;i<Developpeur.conf.sites.size();i++)
				{
					site=Developpeur.conf.sites.get(i);
					// Every site holding this id is replaced, not just the first.
					if(site!=null && site.id.equals(id))
					{
						Developpeur.conf.sites.remove(i);
						Developpeur.conf.sites.add(i,this);
					}
				}
				
				//remplacement dans siteOuvert
				if(Developpeur.conf.siteOuvert!=null && Developpeur.conf.siteOuvert.id.equals(id))
					Developpeur.conf.siteOuvert=this;
			}

			//remplacement dans siteCourant
			if(Developpeur.developpeur!=null && Developpeur.developpeur.siteCourant!=null && Developpeur.developpeur.siteCourant.id.equals(id))
				Developpeur.developpeur.siteCourant=this;
		}
	}

	/**
	 * @param aSupprimer
	 * @return
	 */
	static ArrayList<Site> removeFromConfig(Site aSupprimer)
	{
		synchronized (Developpeur.conf)
		{
			Iterator<Site> it=Developpeur.conf.sites.iterator();
			Site site;
			while(it.hasNext())
			{
				site=it.next();
				// A site goes away if it shares either the id or the connection link with
				// aSupprimer.
				if((site.id!=null && site.id.equals(aSupprimer.id)) ||
						(!site.getLienConnexion().isEmpty() && site.getLienConnexion().equals(aSupprimer.getLienConnexion())))it.remove();
			}

			// Removes by equals, which catches the instance itself if the loop left it in place.
			Developpeur.conf.sites.remove(aSupprimer);
		}
		// Returns the live shared list, read outside the lock.
		return Developpeur.conf.sites;
	}
}
