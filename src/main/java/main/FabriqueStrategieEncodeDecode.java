/*
 * Turns one of the twelve labels shown in DecodeEncodeWindow's choices into the matching
 * StrategieEncodeDecode, built with the content to transform, which the caller then reads with
 * getStrategie. Matching is exact and case-sensitive, so the choices array and these branches must
 * stay spelled alike.
 */
package main;

/**
 * Maps a label to its encoding strategy. Unknown labels leave the strategy null, and a null label
 * throws.
 */
class FabriqueStrategieEncodeDecode {

	private StrategieEncodeDecode strategieEncodeDecode;

	/**
	 * Branches are tried in order and the first equal label wins. A label such as "base64" or
	 * "Base64 " matches none of them and leaves the strategy null.
	 */
	public  FabriqueStrategieEncodeDecode (String content, String precision) {

		if(precision.equals("Base64") ) {
			this.strategieEncodeDecode = new StrategieBase64(content); 
		}else if(precision.equals("URL")) {
			this.strategieEncodeDecode = new StrategieDecodeurUrl(content);	
		}else if(precision.equals("Base32")) {
			this.strategieEncodeDecode = new StrategieBase32(content);	
		}else if(precision.equals("Base58")) {
			this.strategieEncodeDecode = new StrategieBase58(content);	
		}else if(precision.equals("Escape for PHP")) {
			this.strategieEncodeDecode = new StrategieEscapePHP(content);	
		}else if(precision.equals("AddSlashes")) {
			this.strategieEncodeDecode = new StrategieAddslashes(content);	
		}else if(precision.equals("StandardizeText")) {
			this.strategieEncodeDecode = new StrategieStandardizeText(content);	
		}else if(precision.equals("HtmlSpecialChars")) {
			this.strategieEncodeDecode = new StrategieHtmlSpecialChars(content);	
		}else if(precision.equals("HtmlEntities")) {
			this.strategieEncodeDecode = new StrategieHtmlEntities(content);	
		}else if(precision.equals("PHP Serialization")) {
			this.strategieEncodeDecode = new StrategiePHPSerialization(content);	
		}else if(precision.equals("StripTags")) {
			this.strategieEncodeDecode = new StrategieStripTags(content);	
		}else if(precision.equals("Timestamp")) {
			this.strategieEncodeDecode = new StrategieTimestamp(content);	
		}

	}

	/**
	 * Returns the instance built at construction, or null, so callers must check it before use.
	 */
	public StrategieEncodeDecode getStrategie() {
		return this.strategieEncodeDecode ;
	}	
}
