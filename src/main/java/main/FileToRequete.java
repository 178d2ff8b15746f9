/*
 * Parses a file holding a raw HTTP request into a Requete. The first line gives the method and
 * URL, the following lines up to the first empty one become headers, and the rest becomes the
 * body, except that header-shaped lines met before any body text are still read as headers. Cookie
 * headers can be split into sorted name=value entries, and replace doubles backslashes when the
 * caller asks for it.
 */
package main;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

class FileToRequete {

	/**
	 * Returns null for an empty file, a read error, or a method other than POST, GET or PUT. When
	 * duplicate is true, backslashes in names, values, the URL and the body are doubled.
	 */
	public static Requete SeparerFichier(String file, Boolean duplicate, boolean separationDuCookie) {

		Requete result = null;
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {

			String line;
			int longueur;
			boolean correctLine;
			int i;
			int taille;
			String nom;
			String value;

			if ((line = br.readLine()) != null) {

				longueur = line.length();

				// On match la méthode
				String methode = Fc.trouverTxtReturnNull("^([A-Z]{2,12})\\s", line, 1);
				// The pattern takes 2 to 12 capital letters before the first whitespace: "POST
				// /login HTTP/1.1" gives the method "POST" and the URL "/login HTTP/1.1". When it
				// finds none, the first four characters are taken as the method.
				if (methode == null) {
					methode = line.substring(0,4);
				}
				
				// On récupère l'url
				String url = line.substring(methode.length()+1,longueur);

				// Any other method falls through to the return null that follows this block.
				if (methode.equals("POST") | methode.equals("GET") | methode.equals("PUT")) {
					LinkedList<Header> headers = new LinkedList<Header>();
					// Header lines run until the first empty line or the end of the file.
					while (((line = br.readLine()) != null) && (!(line.length() == 0))) {

						correctLine = true;
						i = 0;
						taille = line.length();
						// Scans for the first colon. correctLine turns false when the scan reaches
						// the last character, so a line with no colon before its end is not split
						// into name and value.
						while (((line.length()-1) != i) && (line.charAt(i) != ':')) {
							i++;
							if (i == (taille - 1)) {
								correctLine=false;
							}
						}
						nom = "";
						value = "";
						if (correctLine) {
							// For "Host: example.com", i is 4, the name is "Host" and, since ": "
							// is present, the value is "example.com".
							nom = line.substring(0,i);
							if (line.contains(": ")) {
								value = line.substring(i+2,taille);
							}
							else {
								value = line.substring(i+1,taille);
							}
						}
						else {
							// Without a colon, the whole line becomes the name and the value stays
							// empty.
							nom = line.toString().replace(": ", "");
						}
						if (duplicate) {
							nom = replace(nom);
							value = replace(value);
						}
						
						Header header = new Header(nom, value);

						String cookies[] = null;
						String cookiem = "";
						List<Header> couples = new ArrayList<Header>();

						// Si on sépare les cookies
						if (header.getNom().equals("Cookie") && separationDuCookie) {
							// Runs only when separationDuCookie is set. Spaces or tabs after
							// semicolons are removed, pieces containing = become sorted cookie
							// entries, pieces with only a colon are added as separate headers, and
							// any other piece is dropped.
							cookiem =  header.getValeur().replaceAll("; ", ";");
							while (cookiem.contains("; ") || cookiem.contains(";\t")) {
								cookiem = cookiem.replaceAll("; ", ";").replaceAll(";\t", ";");
							}
							cookies =  cookiem.split(";");
							for (String couple : cookies) {
								Header cookie = new Header("","");
								if (couple.contains("=") ) {
									cookie.SetNom(couple.split("=")[0] );
									// The limit of 2 keeps later = signs in the value, so "t=a=b"
									// gives the name t and the value a=b.
									cookie.SetValeur(couple.split("=", 2)[1]);
									couples.add(cookie);
								}
								else if (couple.contains(": ")) {
									Header correctionCookie = new Header("","");
									correctionCookie.SetNom(couple.split(": ")[0] );
									correctionCookie.SetValeur(couple.split(": ", 2)[1]);
									headers.add(correctionCookie);
								}
								else if (couple.contains(":")) {
									Header correctionCookie = new Header("","");
									correctionCookie.SetNom(couple.split(":")[0] );
									correctionCookie.SetValeur(couple.split(":", 2)[1]);
									headers.add(correctionCookie);
								}
							}
							couples.sort(Comparator.comparing(Header::getNom));

							value = "";

							int cookiesLength = couples.size();
							int count = 0;
							for (Header couple : couples) {
								// The last entry ends with ";" and earlier ones with ";" followed
								// by a newline and a tab, so the value spans one line per cookie.
								if (++count == cookiesLength) {
									value += couple.ToString().replace(": ", "=") +";";
								}
								else {
									value += couple.ToString().replace(": ", "=") +";\n\t";
								}
							}
							header.SetValeur(value);
						}
						headers.add(header);
					}
					
					String body = "";
					while (((line = br.readLine()) != null) ) {
						
						// Si c'est une ligne du body ; seule une ligne "Nom-De-Header: valeur" placée
						// avant toute ligne du body est reprise comme header, un body JSON ("k": 1)
						// ou multipart (Content-Disposition: ...) reste dans le body.
						if (!body.isEmpty() || !line.matches("[\\w-]+: .*")) {
							body += line+"\n" ;
						}
						else if ((line.length() != 0 && line.matches("[\\w-]+: .*"))){

							correctLine = true;
							i = 0;
							taille = line.length();
							while (((line.length()-1) != i) && (line.charAt(i) != ':')) {
								i++;
								if (i == (taille - 1)) {
									correctLine=false;
								}
							}
							nom = "";
							value = "";
							if (correctLine) {
								nom = line.substring(0,i);
								if (line.contains(": ")) {
									value = line.substring(i+2,taille);
								}
								else {
									value = line.substring(i+1,taille);
								}
							}
							else {
								nom = line.toString().replace(": ", "");
							}
							if (duplicate) {
								nom = replace(nom);
								value = replace(value);
							}
							Header header = new Header(nom, value);
							String cookies[] = null;
							// A Cookie header found after the empty line is split regardless of
							// separationDuCookie, on "; " when that is present and otherwise on
							// ";".
							if (header.getValeur().contains("; ")) {
								cookies =  header.getValeur().split("; ");
							}
							else {
								cookies =  header.getValeur().split(";");
							}
							List<Header> couples = new ArrayList<Header>();

							// Si c'est un cookie, on sépare ses valeurs
							if (header.getNom().equals("Cookie")) {
								for (String couple : cookies) {
									Header cookie = new Header("","");
									if (couple.contains("=") ) {
										cookie.SetNom(couple.split("=")[0] );
										cookie.SetValeur(couple.split("=", 2)[1]);
										couples.add(cookie);
									}
									else if (couple.contains(": ")) {
										Header correctionCookie = new Header("","");
										correctionCookie.SetNom(couple.split(": ")[0] );
										correctionCookie.SetValeur(couple.split(": ", 2)[1]);
										headers.add(correctionCookie);
									}
									else if (couple.contains(":")) {
										Header correctionCookie = new Header("","");
										correctionCookie.SetNom(couple.split(":")[0] );
										correctionCookie.SetValeur(couple.split(":", 2)[1]);
										headers.add(correctionCookie);
									}
								}
								couples.sort(Comparator.comparing(Header::getNom));

								value = "";

								int cookiesLength = couples.size();
								int count = 0;
								for (Header couple : couples) {
									if (++count == cookiesLength) {
										value += couple.ToString().replace(": ", "=") +";";
									}
									else {
										value += couple.ToString().replace(": ", "=") +";\n\t";
									}
								}
								header.SetValeur(value);
							}
							headers.add(header);
						}
					}
					// The URL and body are doubled only here, while header names and values were
					// doubled as each one was read.
					if (duplicate) {
						url = replace(url);
						body = replace(body);
					}
					result = new Requete(methode, url, headers);
					if (body.equals(null)) {
						result.setBody("");
					}
					else {
						// Drops the newline appended after the last body line.
						result.setBody(body.length() > 0 ? body.substring(0, body.length()-1) : body);
					}
					return(result);
				}
				return(null);
			}
		} catch (IOException e) {
			// On a read error the stack trace is printed and null is returned.
			e.printStackTrace();
		}
		return result;
	}

	public static String replace(String content) {
		// Each backslash becomes two, then any run of four becomes three. One backslash therefore
		// becomes two, two become three, and three become five.
		String res = content.replaceAll("\\\\", "\\\\\\\\");
		res = res.replaceAll("\\\\\\\\\\\\\\\\", "\\\\\\\\\\\\");
		return res;
	}

}
