/*
 * Both encode and decode return Fc.stripTags applied to the wrapped string.
 */
package main;

class StrategieStripTags implements StrategieEncodeDecode{
	private String content;
	public StrategieStripTags (String content){
		this.content = content;
	}
	@Override
	public String decode() {
		return Fc.stripTags(content);
	}
	@Override
	public String encode() {
		return Fc.stripTags(content);
	}
}
