/*
 * Turns a recorded request into script text that fetches its URL. It can first add the header
 * lines from StrategieGenerateHeader, then writes one getPage call; the boolean given to traduire
 * is ignored.
 */
package main;

class StrategieGetPage implements StrategieTraductionRequeteHttpToGrimport{
	private Requete requete;
	boolean temporary;
	boolean isHeader;
	public StrategieGetPage (Requete requete, boolean temporary, boolean isHeader){
		this.requete = requete;
		this.temporary = temporary;
		this.isHeader = isHeader;
	}
	@Override
	public String traduire() {
		// Construction de la chaîne de réponse
		StringBuilder reponse = new StringBuilder();
		
		if (isHeader){
			StrategieGenerateHeader strategieheader = new StrategieGenerateHeader(requete, temporary);
			reponse.append(strategieheader.traduire());
		}
		// Quotes and dollar signs are backslash-escaped so the URL stays a single string literal
		// in the generated script.
		reponse.append("getPage(\""+requete.getUrlSansHTTP().replace("\"", "\\\"").replace("$", "\\$")+"\")");
		
		String resultat = reponse.toString();
		return resultat;
	}
	@Override
	public String traduire(boolean XBody) {
		return traduire();
	}
}
