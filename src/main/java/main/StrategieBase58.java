/*
 * Converts one stored string to or from Base58 through bitcoinj's static Base58 methods, using the
 * default charset for bytes.
 */
package main;

import org.bitcoinj.core.Base58;

class StrategieBase58 implements StrategieEncodeDecode
{
	private String content;

	public StrategieBase58(String content)
	{
		this.content=content;
	}
	
	@Override
	public String decode()
	{

		Base58 bs58= new Base58();
		String inputString= new String (content);
		// The decoded bytes are turned back into text with the default charset.
		String resultat=new String(Base58.decode(inputString));
		return resultat;
	}

	@Override
	public String encode()
	{
		Base58 bs58= new Base58();
		String inputString= new String (content);
		byte[] inputStringInBytes = inputString.getBytes();
		String resultat=new String(Base58.encode(inputStringInBytes));
			return resultat;
	}

}
