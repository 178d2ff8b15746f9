/*
 * URL-encodes or decodes the stored string as UTF-8 form data, so a space encodes as "+" and "+"
 * decodes back to a space.
 */
package main;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Cette classe implmente les methode de l'interface StrategieEncodeDecode pour encoder et decoder une Url
 *
 */
class StrategieDecodeurUrl implements StrategieEncodeDecode
{
	private String content;

	public StrategieDecodeurUrl(String content)
	{
		this.content=content;
	}
	
	@Override
	public String decode()
	{
		try
		{
			// E.g. "a%20b+c" decodes to "a b c".
			return URLDecoder.decode(content, StandardCharsets.UTF_8.toString());
		} catch (UnsupportedEncodingException ex)
		{
			// UTF-8 is a standard charset, so this checked exception is only rethrown unchecked.
			throw new RuntimeException(ex.getCause());
		}
	}

	@Override
	public String encode()
	{
		try
		{
			return URLEncoder.encode(content, StandardCharsets.UTF_8.toString());
		} catch (UnsupportedEncodingException ex)
		{
			throw new RuntimeException(ex.getCause());
		}
	}

}
