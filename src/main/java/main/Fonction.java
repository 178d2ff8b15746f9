/*
 * Turns a function's raw explanation text into an HTML fragment. formaterExplication resets the
 * shared static fields, reads the trimmed text line by line, sorts each line into a section by its
 * first character and queues it in aImplementer. ajouterLesAimplementer then writes the queued
 * lines of one section to explicationFormatee and empties the queue. The static fields are the
 * only link between the two methods, so ajouterLesAimplementer depends on formaterExplication
 * having set them, and each new call of formaterExplication discards the previous result.
 */
package main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import jregex.Matcher;
import jregex.Pattern;

/**
 * Classe contenant le nom d'une fonction, ses arguments ainsi que son explication.
 *
 */

class Fonction implements Cloneable, Serializable {

	private static final long serialVersionUID = -8968462275042138218L;
	String nom;
	String arguments;
	String explication;
	
	// Méthodes servant à formater l'affichage de l'explication (notamment des paramètres...)
	static String explicationFormatee = "";
	static String categorieCourante = "";
	static ArrayList<String> aImplementer = new ArrayList<String>();
	static boolean debut = true;
	
	/**
	 * Markers are '#' description, '@' argument, '<' return value and '!' comment; for example
	 * "#Sums\n@a[0] first" gives a bold "Sums" and then an Arguments list.
	 */
	static String formaterExplication(String brut) {
		brut = brut.trim();
		String[] lignes = brut.split("\n");
		explicationFormatee = "";
		aImplementer = new ArrayList<String>();
		categorieCourante = Tr.t("Description");
		debut = true;
		
		for (int l=0; l<lignes.length; l++) {
			String ligne = lignes[l];
			boolean nonReconnu = false;
			String categorieCouranteTmp;
			// Blank lines and one-character lines are kept whole as unrecognized description text,
			// with the untranslated literal "Description" as their category.
			if (ligne == null || ligne.length() <= 1) {
				categorieCouranteTmp = "Description";
				nonReconnu = true;
			} else if (ligne.substring(0, 1).equals("#")) {
				categorieCouranteTmp = Tr.t("Description");
			} else if (ligne.substring(0, 1).equals("@")) {
				categorieCouranteTmp = Tr.t("Arguments");
			} else if (ligne.substring(0, 1).equals("<")) {
				categorieCouranteTmp = Tr.t("Valeur de retour");
			} else if (ligne.substring(0, 1).equals("!")) {
				categorieCouranteTmp = Tr.t("Commentaires");
			} else {
				categorieCouranteTmp = "Description";
				nonReconnu = true;
			}
			// A change of category, tested with !=, flushes the previous section; if the first
			// line is '@', this flushes the still-empty Description queue and emits
			// "<strong></strong>".
			if (categorieCouranteTmp != categorieCourante) {
				ajouterLesAimplementer();
			}
			// The marker character is stripped and the rest trimmed, while unrecognized lines keep
			// their full text.
			aImplementer.add(nonReconnu?ligne:ligne.substring(1).trim());
			categorieCourante = categorieCouranteTmp;
		}

		// Flushes the last section, which no later change of category would trigger.
		ajouterLesAimplementer();
		return explicationFormatee;
	}
	
	static void ajouterLesAimplementer() {
		// Only the first flushed section can be bold, because debut is cleared at the end of every
		// flush.
		if (debut && categorieCourante.equals(Tr.t("Description"))) {
			explicationFormatee += "<strong>";
		} else if (categorieCourante.equals(Tr.t("Arguments"))) {
			explicationFormatee += ("<h4>" + Tr.t("Arguments") + "</h4><ul>");
		} else {
			// Unrecognized lines carry the literal "Description", which takes the bold branch only
			// if it equals Tr.t("Description"); otherwise they get an <h4>Description</h4>
			// heading.
			explicationFormatee += ("<h4>" + categorieCourante + "</h4>");
		}
		for (String ligne : aImplementer) {
			if (categorieCourante.equals(Tr.t("Arguments"))) {
				// Group 1 is the argument name, group 3 the optional text inside brackets used as
				// default, and group 4 the rest of the line used as description.
				Pattern p = new Pattern("^([a-zA-Z0-9_]+)(\\[([^\\]]+)\\])?(.*)$", Pattern.IGNORE_CASE | Pattern.DOTALL | Pattern.MULTILINE);
				Matcher matchImpl = p.matcher(ligne);
				if (matchImpl.find()) {
					String defaut = matchImpl.group(3);
					if (defaut!=null && defaut.trim().equals("")) {
						defaut = null;
					} else if (defaut!=null) {
						defaut = defaut.trim();
					}
					String descArg = matchImpl.group(4);
					if (descArg != null && descArg.trim().equals("")) {
						descArg = null;
					} else if (descArg != null) {
						descArg = descArg.trim();
					}
					// For example, "limit[10] max rows" becomes "<li><strong>_limit</strong>
					// (default: 10) : max rows</li>"; the underscore marks an argument that has a
					// default.
					explicationFormatee += "<li><strong>" +
							 				(defaut != null?"_":"") + Fc.escapeHtml(matchImpl.group(1)) +
							 			 "</strong>" + 
							 			 (defaut != null?(" (default: " + Fc.escapeHtml(defaut) + ")"):"") + 
							 			 (descArg != null?(" : " + Fc.escapeHtml(descArg)):"") + "</li>";
				} else {
					// A line that does not start with a name character is written as plain escaped
					// text inside the list.
					explicationFormatee += (Fc.escapeHtml(ligne)+"<br>");
				}
			} else {
				explicationFormatee += (Fc.escapeHtml(ligne)+"<br>");
			}
		}
		if (debut && categorieCourante.equals(Tr.t("Description"))) {
			explicationFormatee += "</strong>";
		} else if (categorieCourante.equals(Tr.t("Arguments"))) {
			explicationFormatee += "</ul>";
		}
		// Empties the queue for the next section.
		aImplementer = new ArrayList<String>();
		debut = false;
	}

}
