package main;

import java.io.Serializable;
import java.math.BigInteger;

class Produit implements Serializable 
{
	private static final long serialVersionUID = 3386366095384325816L;
	/**
	 * Nom du produit comme il est écrit sur son site
	 */
	String nom;
	
	/**
	 *lien où trouver ce produit
	 */
	String lien;
	
	/**
	 *image du produit
	 */
	String image;
	
	/**
	 * code qui sert à
	 * faire la recherche du produit avec son habituel code interne  
	 */
	String ref;
	
	/**
	 * quantite que le revendeur concurrent possède
	 */
	String quantite;
	
	/**
	 * nomComparaison ne peut prendre
	 * que les caracteres suivants (minuscule)
	 * -espace
	 * -accent s'il en facon à la lettre sans accent
	 * -les lettres de A à Z
	 * -les chiffres de 0 à 9
	 */
	String nomComparaison;
	
	/**
	 * refComparaison ne peut prendre
	 * que les caracteres suivants (minuscule)
	 * -les lettres de A à Z
	 * -les chiffres de 0 à 9 
	 */
	String refComparaison;

	/**
	 * prix du produit
	 */
	Float prix;
	
	/**
	 * proximité par rapport
	 * au produit demandé de 0 à 1
	 */
	Double proximite;
	
	/**
	 * L'id qui a été associé en crawlant
	 * Il faut éviter le plus possible le null
	 */
	BigInteger idProductAAssocier=null;
	
	/**
	 * Infos particulières selon les sites envoyées par le scrits
	 */
	String additionalInfos;
	
	/**
	 * @param txtOuInt
	 */
	void setPrix(Object txtOuInt)
	{
		prix=getPrix(txtOuInt);
	}
	
	/**
	 * @param txtOuInt
	 * @return
	 */
	static Float getPrix(Object txtOuInt)
	{
		// A precision of -1 is passed on to Fc.htmlToPrice as the default number of decimals.
		return getPrix(txtOuInt,-1);
	}
	
	/**
	 * met au format de lien pour
	 * l'image
	 * @param image
	 * @return
	 */
	static String getImage(String image,String url)
	{
		if(image==null)return null;
		image=image.trim();
		if (image.length()<1)return null;
		if(image.startsWith("//"))image="http:"+image;
		if(image.startsWith("://"))image="http"+image;

		if(!image.contains("http://") && !image.contains("https://"))
		{
			final int premierSlash=url.indexOf("/",8);
			if( premierSlash!=-1)url=url.substring(0,premierSlash);
			if(image.substring(0,1).equals("/"))image=image.substring(1);
			image=url+"/"+image;
		}
		return image;
	}

	static Float getPrix(Object txtOuInt,int nbApresVirgule)
	{
		return Fc.htmlToPrice(txtOuInt, nbApresVirgule,null);
	}
	
	/**
	 * @param txt
	 * Met au bon format le nom pour le garder et pour la recherche
	 */
	void setName(String txt)
	{
		nom=Fc.remplacerCaracteresHTML(Fc.stripTags(txt)).trim();
		// nomComparaison is always derived from the cleaned name, so both fields must be set
		// through this method to stay in step.
		nomComparaison=Fc.simplifierTexte(nom);
	}
	
	/**
	 * @param txt
	 * Met au bon format la ref du produit
	 */
	void setRef(String txt)
	{
		ref=Fc.remplacerCaracteresHTML(Fc.stripTags(txt)).trim();
		// refComparaison follows ref the same way, keeping only a-z and 0-9.
		refComparaison=Fc.simplifierTexteAZ09(ref);
	} 	
	
	/**
	 * @param txt
	 * @return
	 * Met au bon format le name du produit
	 */
	static String getName(String txt)
	{
		final String nom=Fc.remplacerCaracteresHTML(Fc.stripTags(txt)).trim();
		return nom;
	}
	
	@Override
	public String toString()
	{
		return nom+" ("+ref+")";
	}
}
