/*
 * Fills the static dico word set from the first of three sources that yields one.
 */
package main;

import java.io.Serializable;
import java.util.HashSet;

public abstract class Dictionnaire implements Serializable {
	
	private static final long serialVersionUID = 3576804589044217805L;
	
	static HashSet<String> dico;
	
	/**
	 * Sources are tried only while dico stays null: a relative Windows-style path, then the
	 * classpath resource, then that resource's URL string.
	 */
	static void dico(MegaImporter megaImporter) {
		dico = (HashSet<String>) Fc.lireOSE("..\\src\\main\\dico.obj", megaImporter);
		if (dico == null) {
			dico = (HashSet<String>) Fc.lireRessourceOSE("/main/dico.obj");
		}
		if (dico == null) {
			dico = (HashSet<String>) Fc.lireOSE(Dictionnaire.class.getResource("dico.obj").toString(), megaImporter);
		}
	}

}
