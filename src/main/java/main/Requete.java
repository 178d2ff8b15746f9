/*
 * Holds one HTTP-style request: method, URL, header list and body. The constructor leaves the body
 * unset; only setBody fills it. ToString rebuilds the text form in order: request line, one line
 * per header, a blank line, then the body.
 */
package main;

import java.util.Iterator;
import java.util.List;

class Requete 
{
	private String methode;
	private String url;
	
	private List<Header> header;
	private String body;
	
	public Requete(String methode, String url, List<Header> header)
	{
		this.methode = methode;
		this.url = url;
		this.header = header;
	}
	public String getMethode() {
		return methode;
	}
	public String getUrl() {
		return url;
	}
	
	public String getUrlSansHTTP() {
		// Strips a protocol token such as HTTP/1.1 or HTTP/2 and then trims, e.g. "/index
		// HTTP/1.1" becomes "/index".
		return url.replaceAll("HTTP/[0-9](.[0-9])?", "").trim();
	}
	
	public List<Header> getHeader() {
		return header;
	}
	public String getBody() {
		return body;
	}
	public void setMethode(String methode) {
		this.methode = methode;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setHeader(List<Header> header) {
		this.header = header;
	}
	public void setBody(String body) {
		this.body = body;
	}
	
	public String ToString()
	{
		String requete = "";
		// Only the method is trimmed; the URL is written as stored, followed by one line per
		// header from its own ToString.
		requete = methode.trim() + " " + url + "\n";
		Iterator<Header> it = header.iterator();
		while(it.hasNext())
		{
			requete += it.next().ToString() + "\n";
		}
		requete += "\n"+ body + "\n";
		return requete;
	}
}
