/*
 * Wraps one string and passes it to Fc's HTML entity helpers, with decode and encode each calling
 * their own helper.
 */
package main;

class StrategieHtmlEntities implements StrategieEncodeDecode{
	private String content;
	public StrategieHtmlEntities (String content){
		this.content = content;
	}
	@Override
	public String decode() {
		return Fc.decodeHtmlEntities(content);
	}

	@Override
	public String encode() {
		return Fc.encodeHtmlEntities(content);
	}
}
