package main;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Like PHP addslashes / stripslashes: a backslash before ' " \ and NUL (written \0).
 */
class StrategieAddslashes implements StrategieEncodeDecode{
	private String content;
	public StrategieAddslashes (String content){
		this.content = content;
	}
	@Override
	public String decode() {
		// Each backslash is dropped and the character after it kept, \0 giving NUL.
		return Pattern.compile("\\\\(.?)", Pattern.DOTALL).matcher(content).replaceAll(m -> m.group(1).equals("0") ? "\0" : Matcher.quoteReplacement(m.group(1)));
	}
	/**
	 * The backslash is doubled first, so the backslashes added before quotes and NUL are not
	 * doubled again: a'b gives a\'b.
	 */
	@Override
	public String encode() {
		return content.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\0", "\\0");
	}
}
