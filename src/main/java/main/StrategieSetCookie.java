/*
 * Translates a request into a setCookie or setCookieBody script call, optionally preceded by its
 * header lines; traduire() picks the setCookie variant. The URL, the body or field array, two null
 * placeholders and the trimmed method are passed in that order.
 */
package main;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

class StrategieSetCookie implements StrategieTraductionRequeteHttpToGrimport{
	private Requete requete;
	boolean temporary;
	boolean isHeader;
	public StrategieSetCookie (Requete requete, boolean temporary, boolean isHeader){
		this.requete = requete;
		this.temporary = temporary;
		this.isHeader = isHeader;
	}
	@Override
	public String traduire(boolean XBody) {
		// Construction de la chaîne de réponse
		StringBuilder reponse = new StringBuilder();
		
		if (isHeader){
			StrategieGenerateHeader strategieheader = new StrategieGenerateHeader(requete, temporary);
			reponse.append(strategieheader.traduire());
		}
		// With XBody the raw body is passed as one escaped string, with carriage returns and
		// newlines written as \r and \n; a null body becomes the bare literal null.
		if (XBody){
			reponse.append("setCookieBody(\""+requete.getUrlSansHTTP().replace("\"", "\\\"").replace("$", "\\$")+"\", "+(requete.getBody() == null ? "null" : "\""+requete.getBody().replace("\"", "\\\"").replace("$", "\\$").replace("\r", "\\r").replace("\n", "\\n")+"\"")+", "+("null")+", "+("null")+", \""+requete.getMethode().trim()+"\" )");
		}else{
			reponse.append("setCookie(\""+requete.getUrlSansHTTP().replace("\"", "\\\"").replace("$", "\\$")+"\", "+convertirBodyTableauPost(requete.getBody())+", "+("null")+", "+("null")+", \""+requete.getMethode().trim()+"\" )");
		}
		
		String resultat = reponse.toString();
		return resultat;
	}
	@Override
	public String traduire() {
		return traduire(false);
	}
	public static String convertirBodyTableauPost(String body) {
		if (body == null)
			return null;
		else {
			StringBuilder sb = new StringBuilder();
			sb.append("[\n");
			String argVals[] = body.split("&");
			for (String pairCourant : argVals) {
				// Limit -1 keeps empty values: "a=" gives key a and an empty value, "flag" alone
				// has one part and is skipped, and in "a=b=c" the "c" is dropped.
				String argVal[] = pairCourant.split("=", -1);
				if (argVal.length >= 2) {
					try {
						argVal[0] = URLDecoder.decode(argVal[0], StandardCharsets.UTF_8.toString());
						argVal[1] = URLDecoder.decode(argVal[1], StandardCharsets.UTF_8.toString());
					} catch (UnsupportedEncodingException ex) {
						throw new RuntimeException(ex.getCause());
					}

					// Example: "x%20y=1+2" decodes to x y and 1 2 and is written as a tab, "x y":
					// "1 2", a comma and a newline; every entry keeps its trailing comma.
					sb.append("\t\""+argVal[0].replace("\"", "\\\"").replace("$", "\\$")+"\": \""+argVal[1].replace("\"", "\\\"").replace("$", "\\$")+"\",\n");
				}
			}
			sb.append("]");
			return sb.toString();
		}
	}
}
