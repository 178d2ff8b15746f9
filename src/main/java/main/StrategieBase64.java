package main;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Cette classe implmente les methode de l'interface StrategieEncodeDecode pour encoder et decoder en Base64 
 */
class StrategieBase64 implements StrategieEncodeDecode
{
	private String content;

	public StrategieBase64(String content)
	{
		this.content=content;
	}
	
	@Override
	public String decode()
	{
		// on initialise un tableau de bytes
		byte[] resultat=null;
		
		// on décode le contenu base64 en utilisant la classe Base64
		resultat = java.util.Base64.getDecoder().decode(content);
		
		// on convertit les bytes en string
		String Resultat = new String (resultat, StandardCharsets.UTF_8);
		return Resultat;
		
	}

	@Override
	public String encode()
	{
		String resultat = java.util.Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8));
		return resultat;
	}

}
