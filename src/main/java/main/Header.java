/*
 * Holds one header as a mutable name and value pair.
 */
package main;

class Header {
	private String nom;
	private String valeur ;
	public Header(String headerName, String headerValue){
		super();
		this.nom=headerName;
		this.valeur=headerValue;
	}
	public String getNom(){
		return nom;
	}
	public String getValeur(){
		return valeur;
	}
	
	public void SetNom(String SetName){
		this.nom=SetName;
	}
	public void SetValeur(String SetValue){
		this.valeur=SetValue;
	}

	public String ToString(){
		// An empty value yields the name alone, e.g. "Host" instead of "Host: ".
		if("".equals(valeur)){
			return nom + valeur;}
		else{
			return nom+": "+valeur;
		}
	}
	
}
