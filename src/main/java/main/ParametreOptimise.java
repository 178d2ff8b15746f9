package main;

import java.io.Serializable;

@SuppressWarnings("serial")
class ParametreOptimise implements Serializable
{

	/**
	 * la valeur par défaut
	 */
	Double initial;

	/**
	 * la valeur minimum
	 */
	Double min;
	
	/**
	 * la valeur maximum 
	 */
	Double max;
	
	/**
	 * la valeur du pas 
	 */
	Double pas=null;
	
	/**
	 * la valeur donnée par l’algorithme 
	 */
	Double calcule=null;
	
	/**
	 * la meilleurs valeur pour arriver à 100%
	 */
	Double meilleur=null;
	
	/**
	 * @return si les valeurs sont égales
	 */
	public boolean equalsInValues(Double initial,Double min, Double max)
	{
		// The values match when min and max match and initial is either null on both sides or
		// compared by Fc.equalsNombre; pas, calcule and meilleur are ignored.
		if(Fc.equalsNombre(this.min, min) && Fc.equalsNombre(this.max, max) && 
		   (this.initial==null && initial==null || 
				   (this.initial!=null || initial!=null) && Fc.equalsNombre(this.initial, initial)))
			return true;
		return false;
	}
}
