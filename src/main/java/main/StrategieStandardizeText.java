/*
 * Both directions run the same steps: two passes of Fc.remplacerCaracteresHTML, removal of code
 * points above U+FFEE, whitespace runs collapsed to one space, then trimming, so "a \n\t b "
 * becomes "a b".
 */
package main;

class StrategieStandardizeText implements StrategieEncodeDecode{
	private String content;
	public StrategieStandardizeText (String content){
		this.content = content;
	}
	@Override
	public String decode() {
		return Fc.remplacerCaracteresHTML(Fc.remplacerCaracteresHTML(content)).replaceAll("[^\\x{0000}-\\x{FFEE}]", "").replaceAll("\\s+", " ").trim();
	}
	@Override
	public String encode() {
		return Fc.remplacerCaracteresHTML(Fc.remplacerCaracteresHTML(content)).replaceAll("[^\\x{0000}-\\x{FFEE}]", "").replaceAll("\\s+", " ").trim();
	}
}
