/*
 * Produces the script lines for a PUT request: a method header line, then the request's copied
 * headers, with no page-fetch call added.
 */
package main;

class StrategiePut implements StrategieTraductionRequeteHttpToGrimport{
	private Requete requete;
	private boolean temporary;
	public StrategiePut (Requete requete, boolean temporary){
		this.requete = requete;
		this.temporary = temporary;
	}
	@Override
	public String traduire() {
		// Construction de la chaîne de réponse
		StringBuilder reponse = new StringBuilder();
		// This line is always written as non-temporary; the temporary flag only reaches the copied
		// headers.
		reponse.append("httpHeader(\"RequestMethod\", \"PUT\", false)");
		reponse.append("\n");
		StrategieGenerateHeader strategieheader = new StrategieGenerateHeader(requete, temporary);
		reponse.append(strategieheader.traduire());
		
		String resultat = reponse.toString();
		return resultat;
	}
	@Override
	public String traduire(boolean XBody) {
		return traduire();
	}
}
