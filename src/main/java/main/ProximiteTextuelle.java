package main;

import java.io.Serializable;

@SuppressWarnings("serial")
class ProximiteTextuelle implements Serializable
{
	/**
	 * Proximité entre le comparant et
	 * la chaine testée
	 */
	Double proximite;

	/**
	 * Si oui la forme générique de la chaine
	 * (en minuscule sans accent etc.)
	 */
	String retour;

	/**
	 * La chaine où est fait le control
	 */
	String comparant;

	/**
	 * @param txt
	 */
	void setComparant(String txt)
	{
		// The comparant is kept in simplified form only, so comparisons run on text without case
		// or accents.
		comparant=Fc.simplifierTexte(txt);
	}

	@Override
	public String toString()
	{
		return comparant+":"+proximite+" -> "+retour;
	}
}
