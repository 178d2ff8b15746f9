/*
 * Runs in the background, reads the script in the editor, collects the names and function
 * signatures it uses, and hands them to the editor's autocompletion. run waits 1 s, scans once,
 * then rescans every 4 s until stop is set or developpeur is null. Each scan goes through
 * ramassage, which calls the static ramasserVariables. That method strips comments, pulls
 * identifiers with one regex and filters out keywords, then reads `def name(...)` methods and
 * `name = { ... ->` closures as signatures. The two resulting sets replace the editor's lists
 * before setAutoCompleteur is called.
 */
package main;

import java.util.LinkedHashSet;

import jregex.Matcher;
import jregex.Pattern;

//Sert a lire dans le editeur la liste des variables dispo afin de les mettre dans l'autocompleteur
//Lis les méthodes
//Lis les variables utilisable hard codé (dans autocompléteur)
class BalayeurDeVariables extends Thread{
	/**
	 * Source of the editor to read and update; while it is null, ramassage does nothing and the
	 * loop in run ends.
	 */
	Developpeur developpeur;
	/**
	 * Read once per loop turn, so setting it stops the thread after at most one more sleep and
	 * scan.
	 */
	boolean stop = false;
	BalayeurDeVariables(Developpeur developpeur)
	{
		this.developpeur = developpeur;
	}
	
	/**
	 * An interrupted sleep is only printed, and the loop goes on scanning.
	 */
	public synchronized void run()
	{
		try {
			sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		ramassage();
		while(!stop && developpeur != null)
		{
			try {
				sleep(4000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			ramassage();
		}
	}
	public void ramassage()
	{
		if(developpeur != null && developpeur.editeur != null)
		{
			String contenuEditeur = developpeur.editeur.getText();
			// Index 0 holds the identifiers and index 1 the function signatures.
			LinkedHashSet<String> variablesFonctions[] = ramasserVariables(contenuEditeur);
			LinkedHashSet<String> variables = variablesFonctions[0];
			LinkedHashSet<String> fonctions = variablesFonctions[1];
			// These names are added after the scan so they are offered even when the script never
			// uses them; a name already found keeps its earlier position in the set.
			variables.add("urlPage");
			variables.add("arrivalUrl");
			variables.add("code");
			variables.add("global");
			// The sets are replaced, not merged, so a name deleted from the script disappears on
			// the next scan.
			developpeur.editeur.variablesDansLediteur = variables;
			developpeur.editeur.fonctionsDansLediteur = fonctions;
			developpeur.editeur.setAutoCompleteur();
		}
	}
	static LinkedHashSet<String> [] ramasserVariables(String code)
	{
		// Block comments are removed across lines with a lazy match; a line comment is stripped
		// only when a newline follows it.
		code = code.replaceAll("(?si)/\\*.*?\\*/", "").replaceAll("//[^\n]+\n", "\n");
		LinkedHashSet<String> variables = new LinkedHashSet<String>();
		LinkedHashSet<String> fonctions = new LinkedHashSet<String>();
		// The first alternative takes a name of two or more characters whose last character may be
		// `(`, `'` or `"`, so `foo(` is captured whole and rejected below, while `foo =` gives
		// `foo`. The second alternative catches names of one or two characters with a non-word
		// character on each side, and the captured name is group 3.
		Pattern p = new Pattern("([a-zA-Z][a-zA-Z0-9_]*[a-zA-Z0-9\\('\"])|([^a-zA-Z0-9_]([a-zA-Z][a-zA-Z0-9_]?)[^a-zA-Z0-9_])", 7);
		Matcher m = p.matcher(code);
		while(m.find())
		{
			// A null group 1 means the second alternative matched.
			String trouve = m.group(1);
			if(trouve == null)
				trouve = m.group(3);
			// The name is dropped when it ends in `(` or a quote, when Fc.trouverTxtReturnNull
			// reports a last character in the U+00C0–U+00FF range, or when it is in the keyword
			// list (`select` in any case).
			String dernierCaracter = trouve.substring(trouve.length() - 1);
			if(!dernierCaracter.equals("(") && !dernierCaracter.equals("'") && !dernierCaracter.equals("\"") && !dernierCaracter.equals("\"") &&
					Fc.trouverTxtReturnNull("^([\u00c0-\u00ff])$",dernierCaracter, 1) == null &&
					!trouve.equals("return") && !trouve.equals("true") && !trouve.equalsIgnoreCase("select") && !trouve.equals("false") && !trouve.equals("break") && !trouve.equals("continue") && !trouve.equals("null") && 
					!trouve.equals("for") && !trouve.equals("while") 		&& !trouve.equals("else") 			&& !trouve.equals("add") 		&& !trouve.equals("put") 			&&
					!trouve.equals("each")		 && !trouve.equals("extends") 		&& !trouve.equals("def") 		&& !trouve.equals("default") 		&& !trouve.equals("if") 		&&
					!trouve.equals("new") 		 && !trouve.equals("var") 			&& !trouve.equals("class") 		&& !trouve.equals("abstract") 		&& !trouve.equals("as") 		&&
					!trouve.equals("assert") 	 && !trouve.equals("boolean") 		&& !trouve.equals("byte") 		&& !trouve.equals("case") 			&& !trouve.equals("catch") 		&&
					!trouve.equals("char") 		 && !trouve.equals("const") 		&& !trouve.equals("do") 		&& !trouve.equals("double") 		&& !trouve.equals("enum") 		&&
					!trouve.equals("final") 	 && !trouve.equals("finally")		&& !trouve.equals("for") 		&& !trouve.equals("float") 			&& !trouve.equals("goto") 		&&
					!trouve.equals("implements") && !trouve.equals("in") 			&& !trouve.equals("import") 	&& !trouve.equals("interface") 		&& !trouve.equals("in") 		&&
					!trouve.equals("instanceof") && !trouve.equals("native") 		&& !trouve.equals("long") 		&& !trouve.equals("null") 			&& !trouve.equals("of") 		&&
					!trouve.equals("package") 	 && !trouve.equals("private") 		&& !trouve.equals("protected") 	&& !trouve.equals("public") 		&& !trouve.equals("short")	    &&
					!trouve.equals("switch") 	 && !trouve.equals("static") 		&& !trouve.equals("strictfp") 	&& !trouve.equals("super") 			&& !trouve.equals("synchronized") 		&&
					!trouve.equals("this") 		 && !trouve.equals("threadsafe") 	&& !trouve.equals("throw") 		&& !trouve.equals("throws") 		&& !trouve.equals("transient") 			&&
					!trouve.equals("try") 		 && !trouve.equals("void") 			&& !trouve.equals("volatile"))
			{
				// Removing before adding moves a repeated name to the end, so the set is ordered
				// by last occurrence: "a b a" gives [b, a].
				variables.remove(trouve);
				variables.add(trouve);
			}
		}
		// A parameter may carry a `def` prefix and a default made of letters, digits, `_`, quotes
		// or accented Latin letters; a default with any other character, such as a space or a dot,
		// makes this `def` fail to match, and the function is not listed.
		Pattern p2 = new Pattern("def\\s+([a-zA-Z][a-zA-Z0-9_]*)\\s*\\((((def\\s+)?[a-zA-Z][a-zA-Z0-9_]*\\s*(=\\s*[\u00c0\u00e0\u00c1\u00e1\u00c2\u00e2\u00c3\u00e3\u00c4\u00e4\u00c5\u00e5\u00c6\u00e6\u00c7\u00e7\u00d0\u00f0\u00c8\u00e8\u00c9\u00e9\u00ca\u00ea\u00cb\u00eb\u00cc\u00ec\u00cd\u00ed\u00ce\u00ee\u00cf\u00ef\u00d1\u00f1\u00d2\u00f2\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\u00d6\u00f6\u0153\u0152\u00d8\u00f8\u00df\u00d9\u00f9\u00da\u00fa\u00db\u00fb\u00dc\u00fc\u00dd\u00fd\u00de\u00fe\u0178\u00ffA-Za-z0-9_\"']+)?\\s*,?\\s*)*)\\)", 7);
		Matcher m2 = p2.matcher(code);
		while(m2.find())
		{
			String nomFonction = m2.group(1);
			// A parameter with a default becomes `_name`. For `def f(a, b = 5)`, group 2 is "a, b
			// = 5", the second replace turns " b = 5" into " _b", and the result is "f(a, _b)".
			String arguments = m2.group(2).replaceAll("def\\s+", "").replaceAll("\\s*([a-zA-Z][a-zA-Z0-9_]*)\\s*=\\s*[\u00c0\u00e0\u00c1\u00e1\u00c2\u00e2\u00c3\u00e3\u00c4\u00e4\u00c5\u00e5\u00c6\u00e6\u00c7\u00e7\u00d0\u00f0\u00c8\u00e8\u00c9\u00e9\u00ca\u00ea\u00cb\u00eb\u00cc\u00ec\u00cd\u00ed\u00ce\u00ee\u00cf\u00ef\u00d1\u00f1\u00d2\u00f2\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\u00d6\u00f6\u0153\u0152\u00d8\u00f8\u00df\u00d9\u00f9\u00da\u00fa\u00db\u00fb\u00dc\u00fc\u00dd\u00fd\u00de\u00fe\u0178\u00ffA-Za-z0-9_\"']+\\s*", " _$1");
			String fonctionComplete = nomFonction+"("+arguments+")";
			fonctions.remove(fonctionComplete);
			fonctions.add(fonctionComplete);
		}
		// The same parameter grammar is applied to closures assigned to a name, and the closure is
		// listed only if `->` follows the parameters. For example, `somme = { x, y = 1 ->` gives
		// "somme(x, _y)".
		Pattern p3 = new Pattern("([a-zA-Z][a-zA-Z0-9_]*)\\s*=\\s*\\{(((def\\s+)?[a-zA-Z][a-zA-Z0-9_]*\\s*(=\\s*[\u00c0\u00e0\u00c1\u00e1\u00c2\u00e2\u00c3\u00e3\u00c4\u00e4\u00c5\u00e5\u00c6\u00e6\u00c7\u00e7\u00d0\u00f0\u00c8\u00e8\u00c9\u00e9\u00ca\u00ea\u00cb\u00eb\u00cc\u00ec\u00cd\u00ed\u00ce\u00ee\u00cf\u00ef\u00d1\u00f1\u00d2\u00f2\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\u00d6\u00f6\u0153\u0152\u00d8\u00f8\u00df\u00d9\u00f9\u00da\u00fa\u00db\u00fb\u00dc\u00fc\u00dd\u00fd\u00de\u00fe\u0178\u00ffA-Za-z0-9_\"']+)?\\s*,?\\s*)*)->", 7);
		Matcher m3 = p3.matcher(code);
		while(m3.find())
		{
			String nomFonction = m3.group(1);
			String arguments = m3.group(2).replaceAll("def\\s+", "").replaceAll("\\s*([a-zA-Z][a-zA-Z0-9_]*)\\s*=\\s*[\u00c0\u00e0\u00c1\u00e1\u00c2\u00e2\u00c3\u00e3\u00c4\u00e4\u00c5\u00e5\u00c6\u00e6\u00c7\u00e7\u00d0\u00f0\u00c8\u00e8\u00c9\u00e9\u00ca\u00ea\u00cb\u00eb\u00cc\u00ec\u00cd\u00ed\u00ce\u00ee\u00cf\u00ef\u00d1\u00f1\u00d2\u00f2\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\u00d6\u00f6\u0153\u0152\u00d8\u00f8\u00df\u00d9\u00f9\u00da\u00fa\u00db\u00fb\u00dc\u00fc\u00dd\u00fd\u00de\u00fe\u0178\u00ffA-Za-z0-9_\"']+\\s*", " _$1");
			String fonctionComplete = nomFonction+"("+arguments+")";
			fonctions.remove(fonctionComplete);
			fonctions.add(fonctionComplete);
		}
		// Index 0 is the variables and index 1 the functions, which is the order ramassage reads
		// them in.
		return new LinkedHashSet[]{variables,fonctions};
	}
}
