/*
 * Describes a saved launch configuration (name, site, optional script, option string) and manages
 * the shared list Developpeur.conf.lanceurs. The lookups by site, launcher, script and name lock
 * on Developpeur.conf, scan that list in order and return the first match or null. ajouterLanceur
 * puts either a value-equal twin's replacement or the renamed new entry at index 0.
 * lancerMainMegaImporter starts a crawl thread that runs MegaImporter.main and records it in
 * threadsMegaImporter. grl writes the launcher to a .grl file that also shows the command built by
 * commandeLanceur.
 */
package main;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

class Lanceur implements Serializable, Cloneable {
	/**
	 * Crawl threads started by lancerMainMegaImporter, newest at index 0; writers synchronize on
	 * the list itself.
	 */
	static ArrayList<ThreadMegaImporter> threadsMegaImporter = new ArrayList<ThreadMegaImporter>();
	private static final long serialVersionUID = 3679013930931141684L;
	String	      name;
	Site	      site	= null;
	Concurrent	      script	= null;
	String	      options	= "";
	/**
	 * Transient, so the importer is left out of serialization and is null on a deserialized
	 * launcher.
	 */
	transient MegaImporter megaImporter;
	/**
	 * Builds an anonymous ThreadMegaImporter whose run passes its own arguments, itself and the
	 * temporary script to MegaImporter.main. Step-by-step debugging is enabled only when the array
	 * holds at least three maps, taken as the initial, per-page and final line-to-variable tables
	 * at indexes 0, 1 and 2; a null or shorter array disables it. The thread is added to the lists
	 * before start, so it is already listed when it begins running.
	 */
	public static ThreadMegaImporter lancerMainMegaImporter(final String[] arguments, HashMap<Integer, HashMap<Integer, String>>[] lignes2NomsVariablesLocales,
	        String nomThread, Concurrent scriptTemporaire) {
		ThreadMegaImporter th = new ThreadMegaImporter(arguments) {
			public void run() {
				MegaImporter.main(this.arguments, this, scriptTemporaire);
			}
		};
		if (nomThread != null)
			th.nomScript = nomThread;
		if (GestionnaireCloud.gestionnaireCloud != null) {
			GestionnaireCloud.crawlsEnCours.add(th);
		}
		if (lignes2NomsVariablesLocales != null && lignes2NomsVariablesLocales.length >= 3) {
			// Déclenchement du mode debug pas à pas.
			th.debuggeurPasAPas = true;
			th.lignes2NomsVariablesLocalesInitial = lignes2NomsVariablesLocales[0];
			th.lignes2NomsVariablesLocalesForpage = lignes2NomsVariablesLocales[1];
			th.lignes2NomsVariablesLocalesFinal = lignes2NomsVariablesLocales[2];
		} else {
			th.debuggeurPasAPas = false;
		}
		
		synchronized (threadsMegaImporter) {
			// Inserting at index 0 keeps the most recent crawl first.
			threadsMegaImporter.add(0, th);
		}
		// The stop button is enabled only when the developer window exists.
		if (Developpeur.developpeur != null) {
			Developpeur.developpeur.button_arret.setEnabled(true);
		}
		th.start();
		return th;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Registers this launcher at the head of the list. If a launcher with the same values exists,
	 * this one takes its place at index 0 without renaming. Otherwise a suffix is added until no
	 * launcher has the name: with "Test" and "Test (1)" taken, the name becomes "Test (2)".
	 */
	public void ajouterLanceur() {
		synchronized (Developpeur.conf) {
			Lanceur existant = get(this);
			if (existant != null) {
				// Déjà enregistré, on le place en tout premier
				Developpeur.conf.lanceurs.remove(existant);
				Developpeur.conf.lanceurs.remove(this);
				Developpeur.conf.lanceurs.add(0, this);
				return;
			}
			// On cherche le nom disponible.
			int iNom = 0;
			String nomBase = name;
			while (getParNom(name) != null) {
				iNom++;
				name = nomBase + " ("
				        + iNom + ")";
			}
			// equals is not overridden, so this removes only this very object, keeping it from
			// being listed twice.
			Developpeur.conf.lanceurs.remove(this);
			Developpeur.conf.lanceurs.add(0, this);
		}
		
	}
	
	/**
	 * Retourne un lanceur basé sur le site inséré. Comme il n'est valable
	 * qu'avec un site et pas un script particulier (donc c'est un lanceur par
	 * défaut) le script est null.
	 */
	
	public static Lanceur get(Site site) {
		synchronized (Developpeur.conf) {
			for (Lanceur lanceur : Developpeur.conf.lanceurs) {
				// Only default launchers match: same site and no script.
				if (lanceur.site != null && lanceur.site.equals(site)
				        && lanceur.script == null) {
					return lanceur;
				}
			}
			return null;
		}
	}
	
	/**
	 * Retourne le premier lanceur similaire (même site, même script) sinon
	 * retourne null.
	 */
	
	public static Lanceur get(Lanceur lanceurVer) {
		synchronized (Developpeur.conf) {
			for (Lanceur lanceur : Developpeur.conf.lanceurs) {
				if (lanceur.equalsInValues(lanceurVer)) {
					return lanceur;
				}
			}
			return null;
		}
	}
	
public static Lanceur get(Concurrent script) {
		
		synchronized (Developpeur.conf) {
			for (Lanceur lanceur : Developpeur.conf.lanceurs) {
				// Matches on the script alone, whatever the site, name or options.
				if (lanceur.script != null && lanceur.script.equals(script)) {
					return lanceur;
				}
			}
			return null;
		}
}
	
	public static Lanceur getParNom(String nomLanceur) {
		
		synchronized (Developpeur.conf) {
			for (Lanceur lanceur : Developpeur.conf.lanceurs) {
				// Entries with no name are skipped; the comparison is exact and case-sensitive.
				if (lanceur.name != null && lanceur.name.equals(nomLanceur)) {
					return lanceur;
				}
			}
			return null;
		}
	}
	
	/**
	 * Reads the string as an index into the list, the inverse of getILanceur: "2" returns the
	 * third launcher. A non-numeric string throws NumberFormatException and an index outside the
	 * list throws IndexOutOfBoundsException.
	 */
	public static Lanceur get(String iLanceur) {
		if (iLanceur == null){
			
			return null;
		}
		Integer i=Integer.parseInt(iLanceur);
		
		return Developpeur.conf.lanceurs.get(i);
	}
	
	/**
	 * Returns the index of the first launcher with equal values, or null when none matches or no
	 * configuration is loaded.
	 */
	public static Integer getILanceur(Lanceur lanceurVer) {
		if (Developpeur.conf==null) return null;
		synchronized (Developpeur.conf) {		
			Iterator<Lanceur> iterator = Developpeur.conf.lanceurs.iterator();
			for (int i=0;i<Developpeur.conf.lanceurs.size();i++) {
				Lanceur lanceur = Developpeur.conf.lanceurs.get(i);
				if (lanceur.equalsInValues(lanceurVer)) {					
					return i;
				}
			}
			return null;
		}
	}
	
	/**
	 * Permet de vérifier si deux lanceurs ont les mêmes valeurs, afin de ne pas
	 * (par exemple) enregistrer plus d'une fois la même commande, ni créer des
	 * entrées en double dans le menu des boutons.
	 */
	
	public boolean equalsInValues(Lanceur l) {
		if (l == null)
			return false;
		// The script may be null on both sides, but the argument's name, options and site must be
		// non-null or this throws NullPointerException.
		if (l.name.equals(this.name) && l.options.equals(this.options)
		        && (l.script == null ? this.script == null : l.script.equals(this.script))
		        && l.site.equals(this.site)) {
			return true;
		}
		return false;
	}
	
/**
 * Asks for a save location filtered to .grl files and writes the launcher there. The text holds
 * the site's connection link, an empty line, the options (prefixed by id=<unique id> when a script
 * is set), the name, a line showing commandeLanceur(), a dashed separator and, optionally, the
 * script's grc text. Cancelling the dialog writes nothing.
 */
public void grl() {
    JFileChooser fileChooser = new JFileChooser();
    
    javax.swing.filechooser.FileFilter filter = new javax.swing.filechooser.FileFilter() {
        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) return true;
            if (f.getName().endsWith(".grl")) return true;
            return false;
        }

        @Override
        public String getDescription() {
            return "*.grl";
        }
    };
    
    fileChooser.addChoosableFileFilter(filter);
    fileChooser.setFileFilter(filter);

	int userSelection = fileChooser.showSaveDialog(null);
	if (userSelection == JFileChooser.APPROVE_OPTION) {
		File fileToSave = fileChooser.getSelectedFile();
			String path=fileToSave.getAbsolutePath();
			// Adds the extension when the path lacks it: "/home/u/job" becomes "/home/u/job.grl",
			// while "/home/u/job.grl" is kept.
			if (!path.substring(path.length() - 4).equals(".grl")) {
				path += ".grl";
			}
			if (path != null) {
				String grc ="";
				// Only a script whose site stores it as LOCAL is offered for embedding; grc(true)
				// is included only on a yes, otherwise grc stays empty.
				if (script!=null && site.stockageScript!=null && site.stockageScript.equals("LOCAL")) {
					// Avertissement comme quoi ce site est géré en local
					int dialogResult = JOptionPane.showConfirmDialog (null,Tr.t("Ce script est actuellement hébergé en local. Souhaitez-vous l'inclure dans le GRL afin qu'il soit utilisé dans cet état lors du lancement ?"),Tr.t("Attention"),JOptionPane.YES_NO_OPTION);
					if(dialogResult == JOptionPane.YES_OPTION){
						grc=script.grc(true);						
					}
				}
				// The importer passed to Fc.ecrire is the developer window's one when that window
				// exists, otherwise null.
				Fc.ecrire(path, this.site.getLienConnexion()+"\n"+"\n"
				   	+((this.script!=null)?"id="+script.idUnique+",":"")+this.options+"\n"+name+"\n"+"Information ! If you want to launch by command use this command line: "+commandeLanceur()+"\n------------------\n"+grc, Developpeur.developpeur==null?null:Developpeur.developpeur.megaImporter);
			}
		}
	}
/**
 * Builds the command line shown in the .grl file: a fixed executable path for Windows or Linux,
 * then the site link and the same id/options string the file holds. Any other platform gets an
 * empty string.
 */
public String commandeLanceur() {
	if (Fc.isWindows()) {
		return "\"C:\\Users\\utilisateur\\Grimport Crawler\\Grimport-Update.exe\" "+this.site.getLienConnexion()+" "+((this.script!=null)?"id="+script.idUnique+",":"")+this.options;
	}
	if (Fc.isLinux()) {
	    return "\"/path/to/run.jar\" "

	    	      +this.site.getLienConnexion()+" "
	    	      +((this.script!=null)?"id="
	    	      +script.idUnique+",":"")+this.options;
	}
	return "";
}
}
