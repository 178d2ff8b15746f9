package main;

/**
 * Like PHP htmlspecialchars / htmlspecialchars_decode: only & " ' < > are converted.
 */
class StrategieHtmlSpecialChars implements StrategieEncodeDecode{
	private String content;
	public StrategieHtmlSpecialChars (String content){
		this.content = content;
	}
	/**
	 * Both &#039; and &#39; become an apostrophe; all other entities, named or numeric, stay as
	 * they are.
	 */
	@Override
	public String decode() {
		// &amp; last, so "&amp;lt;" gives "&lt;".
		return content.replace("&quot;", "\"").replace("&#039;", "'").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}
	@Override
	public String encode() {
		// & first, so the entities added after are not escaped again.
		return content.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#039;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
