/*
 * Escapes text as a single-quoted PHP literal, or undoes that escaping.
 */
package main;

class StrategieEscapePHP implements StrategieEncodeDecode
{
	private String content;

	public StrategieEscapePHP(String content)
	{
		this.content = content;
	}
	
	@Override
	public String decode()
	{
		// Removes escapes only; quotes around the text stay.
		return this.content.replace("\\'", "'").replace("\\\\", "\\");
	}

	@Override
	public String encode()
	{
		// Backslashes are doubled first, so the quote escapes aren't doubled again: it's gives
		// 'it\'s'.
		StringBuilder resultat =
				new StringBuilder()
				.append("'")
				.append(this.content.toString().replace("\\", "\\\\").replace("'", "\\'"))
				.append("'");
		return resultat.toString();
	}

}
