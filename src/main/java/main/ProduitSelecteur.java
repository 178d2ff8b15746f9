package main;

import java.util.ArrayList;

/**
 * Produit envoyé par le navigateur au sélecteur
 */
class ProduitSelecteur 
{
	Integer id;
	String name;
	String descriptionCourte;
	String descriptionLongue;
	Integer stock;
	Double prixTTC;
	Integer idFabricant;
	Integer idFournisseur;
	/**
	 * Starts as an empty list, so categories can be added without a null check.
	 */
	ArrayList<Integer> idsCategories=new ArrayList<>();
	
	/**
	 * Est ce que le produit est actif
	 */
	boolean actif=true;
	
	/**
	 * Not selected until the user picks the product in the selector.
	 */
	boolean selectionne=false;

	@Override
	public String toString()
	{
		return name+" - "+prixTTC+" #"+id;
	}
}
