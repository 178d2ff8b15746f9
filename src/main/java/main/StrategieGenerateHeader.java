package main;

//////////////////////////
// Traduction des header HTTP
//////////////////////////
class StrategieGenerateHeader implements StrategieTraductionRequeteHttpToGrimport{
	/**
	 * Emits Grimport httpHeader(...) lines from the request headers; each line ends with a newline
	 * so later commands can be appended directly.
	 */
	private Requete requete;
	private boolean temporary;
	public StrategieGenerateHeader (Requete requete, boolean temporary){
		this.requete = requete;
		this.temporary = temporary;
	}
	public boolean GetTemporary ()
	{
		return this.temporary;
	}
	public void SetTemporary ()
	{
		// Flips the flag rather than setting it; two calls restore the original value.
		if (this.temporary ==true)
		this.temporary =false;
		else this.temporary =true;
	}
	@Override
	public String traduire() {
		// Construction de la chaîne de réponse
		StringBuilder reponse = new StringBuilder();
		
		// En-têtes communs à toutes les requêtes
		for (Header h : this.requete.getHeader()){
			// On ne recopie pas les lignes Host et Content-Length ; les lignes Cookie sont mises en commentaire.
			if (!h.getNom().equalsIgnoreCase("Host") && !h.getNom().equalsIgnoreCase("Content-Length")){
				// Only the exact-case "Cookie" name is commented out, while Host and
				// Content-Length are skipped case-insensitively; quotes are escaped but "$" is
				// not, unlike the URL in getPage.
				reponse.append((h.getNom().equals("Cookie")?"//":"")+"httpHeader(\""+h.getNom().replace("\"", "\\\"")+"\", \""+h.getValeur().replace("\"", "\\\"")+"\", "+temporary+")"+"\n");
			}
		}
		
		String resultat = reponse.toString();
		return resultat;
	}
	@Override
	public String traduire(boolean XBody) {
		return traduire();
	}
}
