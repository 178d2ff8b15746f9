/*
 * Converts between a millisecond count and text in the "yyyy/MM/dd HH:mm:ss" pattern.
 */
package main;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class StrategieTimestamp implements StrategieEncodeDecode{
	private String content;
	public StrategieTimestamp (String content){
		this.content = content;
	}
	@Override
	public String decode() {
		String Resultat;
		Date date = null;
		byte[] resultat = null;

		// The content must be a decimal long; anything else throws NumberFormatException.
		Resultat = Fc.formaterDate(date, Long.parseLong(content), "yyyy/MM/dd HH:mm:ss");

		return Resultat;
	}
	@Override
	public String encode() {
		Date date = null;
		SimpleDateFormat dateFormatter = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");
		try {
			// Parsing uses the default time zone; unparsable text prints the stack trace and the
			// method returns null.
			date = dateFormatter.parse(content);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

		return date.getTime()+"";
	}
}
