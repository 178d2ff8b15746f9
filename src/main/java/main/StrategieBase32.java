/*
 * Converts one stored string to or from Base32 with Apache Commons Codec. Both directions use the
 * platform default charset.
 */
package main;

import org.apache.commons.codec.binary.Base32;

class StrategieBase32 implements StrategieEncodeDecode
{
	private String content;

	public StrategieBase32(String content)
	{
		this.content=content;
	}
	
	@Override
	public String decode()
	{
		byte[] inputStringInBytes = content.getBytes();
		Base32 base32 = new Base32();
		// The encoded text's bytes are decoded, then rebuilt with the default charset, so a round
		// trip matches only under one charset.
		byte[] decodedBytes = base32.decode(inputStringInBytes);
		String decodedString = new String(decodedBytes);
		return decodedString;
	}

	@Override
	public String encode()
	{
		
		byte[] inputStringInBytes = content.getBytes();
		Base32 base32 = new Base32();
		String  encodedString = base32.encodeAsString(inputStringInBytes);
		return encodedString;
	}

}
