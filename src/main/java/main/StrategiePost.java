package main;

/**
 * Produces a post command, optionally preceded by the request's header lines: the body goes as a
 * key/value array literal, or raw as one string when XBody is set (null when there is no body).
 */
class StrategiePost implements StrategieTraductionRequeteHttpToGrimport{
	private Requete requete;
	boolean temporary;
	boolean isHeader;
	public StrategiePost (Requete requete, boolean temporary, boolean isHeader){
		this.requete = requete;
		this.temporary = temporary;
		this.isHeader = isHeader;
	}
	@Override
	public String traduire(boolean XBody) {
		StringBuilder reponse = new StringBuilder();
		if (isHeader){
			reponse.append(new StrategieGenerateHeader(requete, temporary).traduire());
		}
		String body = requete.getBody();
		// Quotes and $ in the URL are backslash-escaped so they stay literal inside the
		// double-quoted string written out.
		reponse.append("post(\""+requete.getUrlSansHTTP().replace("\"", "\\\"").replace("$", "\\$")+"\", ");
		if (XBody){
			// The raw body also turns CR and LF into \r and \n, so the string stays on one line.
			reponse.append((body == null ? "null" : "\""+body.replace("\"", "\\\"").replace("$", "\\$").replace("\r", "\\r").replace("\n", "\\n")+"\"")+")");
		}else{
			reponse.append(StrategieSetCookie.convertirBodyTableauPost(body)+")");
		}
		return reponse.toString();
	}
	@Override
	public String traduire() {
		return traduire(false);
	}
}
