package main;
import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jregex.Matcher;
import jregex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.groovy.control.MultipleCompilationErrorsException;

@SuppressWarnings("serial")
public class Developpeur extends JFrame {
	
	
	static Developpeur developpeur = null;
	static Object verrouBoitesDialogue = new Object();
	static Configuration conf;
	Concurrent scriptCourant = null;
	Site siteCourant = null;
	Concurrent scriptTmp = new Concurrent("");
	Lanceur lanceurTest = null;
	Integer idProduitTest = null;
	static boolean ignoreBreakpointsCaractere = true;
	static boolean ignoreBreakpointsPasAPas = false;
	static boolean ignoreBreakpointsLigne = false;
	
	boolean redesactiverModePasAPas = false;
	
	static HashMap<String, ArgumentsDebuggeurPasAPas> cacheDebuggeurPasAPas = new HashMap<>();
	public Editeur editeur;
	
	private JCheckBoxMenuItem chckbxmnDesacModePasAPas;
	private JCheckBoxMenuItem chckbxmnIgnorePointArretLigne;
	private JCheckBoxMenuItem chckbxmnIgnorePointArretCaractere;
	
	/**
	 * Instruments Groovy code for step-by-step debugging by putting an RDHZ8(line, type, locals)
	 * call in front of each line where it can sit without breaking syntax. Returns {instrumented
	 * code, map of variable names per line}, or null after a compile failure it can only report.
	 * It calls itself again with fewer locals or more excluded lines until the instrumented code
	 * parses.
	 */
	static Object [] prepareModePasAPas(Integer idUnique, String codeGroovy, String type, ArrayList<Integer> lignesExclues, boolean imposerEgalitesParenthesesCrochets, int nbVariablesLocales) {
		if(codeGroovy==null) {
			// With no code, slot 0 stays null and slot 1 is an empty map.
			Object [] resultat=new Object[2];
			resultat[1]=new HashMap<String,HashMap<Integer,String>>();
			return resultat;
		}
		if(lignesExclues==null)lignesExclues=new ArrayList<Integer>();
		// All line endings become \r\n, so the offsets computed below match the text rebuilt in
		// ancienCode.
		codeGroovy = codeGroovy.replaceAll("(\r\n)|\n|\r","\r\n");
		
		StringBuilder nouveauCode = new StringBuilder();
		StringBuilder ancienCode = new StringBuilder();
		ArrayList<Integer[]> zonesInterdites = new ArrayList<Integer[]>();
		
		// Splitting on \n leaves the \r on each line, so length()+1 reaches the start of the next
		// line. For "a\r\n{\r\n", the "{" line starts at 3 and gives the zone [1,5].
		String[] lignes0 = codeGroovy.split("\n", -1);
		int positionCurseur = 0;
		for(int i = 0; i<lignes0.length; i++) {
			String ligne = lignes0[i];
			int positionFin = positionCurseur + ligne.length() +1;
			if(ligne.trim().equals("{")) {
				// A line holding only "{" opens the block of the line before it, so a call must
				// not come between them.
				zonesInterdites.add(new Integer[] {positionCurseur-2, positionFin-1});
			}
			positionCurseur = positionFin;
		}
		
		Pattern patElse = new Pattern("\\s+else\\s", Pattern.MULTILINE);
		Matcher matElse = patElse.matcher(codeGroovy);
		while(matElse.find()) {
			int start = matElse.start();
			int end = matElse.end();
			zonesInterdites.add(new Integer[] {start, end});
		}
		
		Pattern patTriple = new Pattern("\"\"\".*?\"\"\"", Pattern.MULTILINE | Pattern.DOTALL);
		Matcher matTriple = patTriple.matcher(codeGroovy);
		while(matTriple.find()) {
			int start = matTriple.start();
			int end = matTriple.end();
			// start+1 keeps a line that begins exactly at the opening quotes eligible, while lines
			// inside the string are blocked.
			zonesInterdites.add(new Integer[] {start+1, end});
		}
		Pattern patTripleApos = new Pattern("'''.*?'''", Pattern.MULTILINE | Pattern.DOTALL);
		Matcher matTripleApos = patTripleApos.matcher(codeGroovy);
		while(matTripleApos.find()) {
			int start = matTripleApos.start();
			int end = matTripleApos.end();
			zonesInterdites.add(new Integer[] {start+1, end});
		}
		

		Pattern patParenthese = new Pattern("\\)\\s*\\{", Pattern.MULTILINE );
		Matcher matParenthese = patParenthese.matcher(codeGroovy);
		while(matParenthese.find()) {
			int start = matParenthese.start();
			int end = matParenthese.end();
			zonesInterdites.add(new Integer[] {start, end});
		}
		
		Pattern patLambda = new Pattern("\\s+\\{[a-zA-Z_0-9\\s,]*->", Pattern.MULTILINE );
		Matcher matLambda = patLambda.matcher(codeGroovy);
		while(matLambda.find()) {
			int start = matLambda.start();
			int end = matLambda.end();
			zonesInterdites.add(new Integer[] {start, end});
		}
		// List literals after "=", "," or "(" can span several lines. The zone grows one character
		// at a time until the [ and ] counts are equal.
		Pattern patAffectation = new Pattern("(([a-zA-Z0-9_]+\\s*=)|,|(\\())\\s*\\[", Pattern.MULTILINE );
		Matcher matAffectation = patAffectation.matcher(codeGroovy);
		while(matAffectation.find()) {
			int start = matAffectation.start();
			int end = matAffectation.end();
			// If the match begins with an identifier character, the zone starts one character
			// later, so that line can still get its call.
			if(Fc.trouverTxtReturnNull("([a-zA-Z0-9_])", new String(codeGroovy.substring(start, Math.min(start+1,codeGroovy.length()))), 1)!=null) {
				start =  Math.min(end, Math.min(start+1,codeGroovy.length()));
			}
			boolean egaliteCrochet = false;
			do {
				end = Math.min(end + 1, codeGroovy.length());
				String enEtude = codeGroovy.substring(start, end);
				// Inline regex literals such as /(?i).../ are dropped before counting, so brackets
				// inside them do not affect the balance.
				enEtude = enEtude.replaceAll("(?si)/\\(\\?[a-zA-Z]+\\).*[^/]/([^/])", "$1");
				int nbCrochetsOuvrants = StringUtils.countMatches(enEtude, "[");
				int nbCrochetsFermants = StringUtils.countMatches(enEtude, "]");
				if(nbCrochetsOuvrants == nbCrochetsFermants) {
					egaliteCrochet = true;
				}
			} while(!egaliteCrochet && end<codeGroovy.length());
			// If the brackets never balance before the end of the code, no zone is added.
			if(egaliteCrochet) {
				zonesInterdites.add(new Integer[] {start, end});
			}
		}
		
		HashMap<Integer, HashMap<Integer,String>> lignes2nomsDeVariables = new HashMap<Integer, HashMap<Integer,String>>();
		
		String[] lignes = codeGroovy.split("\r\n", -1);
		boolean isLigneDAvantUnIfWhileEtc = false;
		boolean dansClass = false;
		StringBuilder codeDeClass = null;
		
		
		for(int i = 0; i<lignes.length; i++) {
			String ligne = lignes[i];
			int numreoLigne = i+1;
			
			
			boolean insererPointArret = true;
			if(lignesExclues.contains(numreoLigne)) {
				insererPointArret = false;
			}
			String ancienCodeActuel = ancienCode.toString();
			// A breakpoint is placed at the offset where the line starts in the normalised code.
			// This offset is checked against the forbidden zones.
			int positionPointArret = ancienCodeActuel.length();
			
			for(Integer [] zoneInterdite: zonesInterdites) {
				if(positionPointArret>=zoneInterdite[0]  && positionPointArret<=zoneInterdite[1]) {
					insererPointArret = false;
					break;
				}
			}
			
			// In strict mode, any line that begins while a ( or [ is still open gets no call.
			if(imposerEgalitesParenthesesCrochets) {
				int nbParenthesesOuvrantes = StringUtils.countMatches(ancienCodeActuel, "(");
				int nbParenthesesFermantes = StringUtils.countMatches(ancienCodeActuel, ")");
				int nbCrochetsOuvrants = StringUtils.countMatches(ancienCodeActuel, "[");
				int nbCrochetsFermants = StringUtils.countMatches(ancienCodeActuel, "]");
				if(nbParenthesesOuvrantes!=nbParenthesesFermantes || nbCrochetsOuvrants!=nbCrochetsFermants) {
					insererPointArret = false;
				}
			}
			
			// Class bodies get no calls. Each line is collected until the braces and parentheses
			// balance again, and the closing line is excluded too.
			if(Fc.trouverTxtReturnNull("(^|\\s)(class)\\s+[a-zA-Z_0-9]+", ligne, 1)!=null) {
				codeDeClass = new StringBuilder();
				dansClass = true;
			}
			if(dansClass) {
				codeDeClass.append(ligne+"\n");
				int nbParenthesesOuvrantes = StringUtils.countMatches(codeDeClass, "(");
				int nbParenthesesFermantes = StringUtils.countMatches(codeDeClass, ")");
				int nbCrochetsOuvrants = StringUtils.countMatches(codeDeClass, "{");
				int nbCrochetsFermants = StringUtils.countMatches(codeDeClass, "}");
				if(nbCrochetsOuvrants>0 && nbParenthesesOuvrantes==nbParenthesesFermantes && nbCrochetsOuvrants==nbCrochetsFermants) {
					insererPointArret=false;
					dansClass=false;
				} else {
					insererPointArret=false;
				}
			}
			
			// After a control header with no brace, the next line is the body. A call put there
			// would take its place, so the line is only eligible when it begins with "{".
			if(isLigneDAvantUnIfWhileEtc) {
				Pattern patAccoladeOuvrante = new Pattern("^\\s*\\{");
				Matcher matAccoladeOuvrante = patAccoladeOuvrante.matcher(ligne);
				if(!matAccoladeOuvrante.find()) insererPointArret=false;
				isLigneDAvantUnIfWhileEtc=false;
			}
			
			Pattern patBlocControle = new Pattern("(^|\\s)((if)|(for)|(while)|(else\\s+if)|(switch))\\s*\\(.*\\)\\s*$");
			Matcher matBlocControle = patBlocControle.matcher(ligne);
			if(matBlocControle.find()) {
				isLigneDAvantUnIfWhileEtc = true;
			}
			Pattern patDoElse = new Pattern("(^|\\s)((do)|(else))\\s*$");
			Matcher matDoElse = patDoElse.matcher(ligne);
			if(matDoElse.find()) {
				isLigneDAvantUnIfWhileEtc = true;
			}
			if(!insererPointArret) {
				nouveauCode.append(ligne+"\r\n");
			} else {
				// Point d'arrêt de ligne inséré en tête de ligne avec les variables locales environnantes
				String listeVariablesLocales = OrdonanceurScript.getListeVariablesEnvironnantes(ancienCode.toString(), nbVariablesLocales, numreoLigne, type, lignes2nomsDeVariables);
				int typeInt = 0;
				// Any type other than these three is sent as 0.
				if(type.equals("INITIAL"))typeInt=0;else if(type.equals("FORPAGE"))typeInt=1;else if(type.equals("FINAL"))typeInt=2;
				// The call goes on the same line, so line numbers in compiler errors still match
				// the user's code.
				nouveauCode.append("RDHZ8("+numreoLigne+","+typeInt+","+listeVariablesLocales+"); "+ligne+"\r\n");
			}
			ancienCode.append(ligne+"\r\n");
		}
		
		// Comments are stripped from the instrumented code, and this stripped text is what gets
		// returned.
		String nouveauCodeMinifie = Fc.supprimerCommentaires(nouveauCode.toString());
		GroovyShell shell = new GroovyShell();
		Binding binding = null;
		try {
			// The parse only checks that the code compiles. Its result is not kept.
			shell.parse(OrdonanceurScript.pretraitementScriptGroovy(nouveauCodeMinifie, type));
		} catch (Throwable e) {
			if(e instanceof MultipleCompilationErrorsException) {
				//Trop gros pour la JVM : on réesaie en réduisant le nombre de varibles locales affichées
				if(e.getMessage()!=null && (e.getMessage().contains("General error during class generation: Method too large:") || e.getMessage().contains("General error during class generation: Class too large:"))) {
					// If the JVM rejects the method or class as too large, the number of locals
					// passed to each call is reduced: 30, 10, 5, 2, 1, then 0. Any other starting
					// value goes straight to the message below.
					if(nbVariablesLocales==30) return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, 10);
					if(nbVariablesLocales==10) return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, 5);
					if(nbVariablesLocales==5) return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, 2);
					if(nbVariablesLocales==2) return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, 1);
					if(nbVariablesLocales==1) return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, 0);
					Fc.curseurNormal();
					Fc.mess(Tr.t("Le debuggeur n'est pas parvenu à compiler le code")+" "+type+"\n"
							+Tr.t("Lancement sans le mode debug et les points d'arrêts de ligne (vous pouvez utiliser les points d'arrêts textuels)")+"\n\n"
							+e.toString(), developpeur.megaImporter);
					return null;
				} else {
					// Other compile errors are traced back to their reported line. That line is
					// excluded and the method tries again.
					String ligneTxt = Fc.trouverTxtReturnNull(" @ line ([0-9]+), column", e.toString(), 1);
					if(ligneTxt!=null) {
						int ligne = Integer.parseInt(ligneTxt);
						// If the failing line is already excluded, the two lines on each side are
						// excluded too. When those are excluded as well, it retries in strict mode
						// with a fresh list. In strict mode it gives up.
						if(lignesExclues.contains(ligne)) {
							if(!imposerEgalitesParenthesesCrochets) {
								if(lignesExclues.contains(ligne-1) && lignesExclues.contains(ligne-2) && lignesExclues.contains(ligne+1) && lignesExclues.contains(ligne+2)) {
									return prepareModePasAPas(idUnique, codeGroovy, type, null, true, nbVariablesLocales);
								} else {
									lignesExclues.add(ligne-1);
									lignesExclues.add(ligne-2);
									lignesExclues.add(ligne+1);
									lignesExclues.add(ligne+2);
									return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, nbVariablesLocales);
								}
							} else {
								Fc.curseurNormal();
								Fc.mess(Tr.t("Le debuggeur n'est pas parvenu à compiler le code")+" "+type+"\n\n"
										+e.toString(), developpeur.megaImporter);
								return null;
							}
						} else {
							lignesExclues.add(ligne);
							// Every 30 exclusions, the user is asked whether to keep waiting.
							// Neighbour lines count toward the 30 as well.
							if(lignesExclues.size()%30==0) {
								String[] choix = {Tr.t("Attendre"), Tr.t("Désactiver le mode debug")};
								if(!imposerEgalitesParenthesesCrochets) {
									choix = new String[] {Tr.t("Attendre"), Tr.t("Désactiver le mode debug"), Tr.t("Tenter le mode debug en compilation rapide")};
								}
								Fc.curseurNormal();
								int reponse;
								synchronized (verrouBoitesDialogue) {
									reponse = JOptionPane.showOptionDialog(null,
											Tr.t("Le compilateur du mode debug prend beaucoup de temps. La plupart du temps, cela indique une erreur dans votre code visible si vous sortez du débuggeur. Souhaitez-vous désactiver le debuggeur ou voulez-vous attendre encore ?"),
											Tr.t("Attention"), 
											JOptionPane.YES_NO_OPTION, 
									        JOptionPane.QUESTION_MESSAGE, 
									        null, 
									        choix, // this is the array
									        choix[1]); // the default value
								}
						        // Choice 1 runs the unmodified code with an empty variable map.
						        // Choice 2 restarts in strict mode. Closing the dialog or choosing
						        // to wait keeps retrying.
						        if(reponse==1) return new Object[] {codeGroovy, new HashMap<String,HashMap<Integer,String>>()};
						        else if(reponse==2) {
						        	Fc.curseurAttente();
									return prepareModePasAPas(idUnique, codeGroovy, type, null, true, nbVariablesLocales);
						        }
							}
							return prepareModePasAPas(idUnique, codeGroovy, type, lignesExclues, imposerEgalitesParenthesesCrochets, nbVariablesLocales);
						}
					}
				}
			}
		}
		// The settings that compiled are stored under "idUnique#type" so they can be looked up
		// later.
		if(idUnique != null) {
			ArgumentsDebuggeurPasAPas argsCache = new ArgumentsDebuggeurPasAPas();
			argsCache.imposerEgalitesParenthesesCrochets=imposerEgalitesParenthesesCrochets;
			argsCache.nbVariablesLocales = nbVariablesLocales;
			cacheDebuggeurPasAPas.put(idUnique+"#"+type, argsCache);
		}
		
		return new Object[] {nouveauCodeMinifie, lignes2nomsDeVariables};
	}

	/**
	 * The static flag holds the opposite of the argument. The checkbox shows the "ignored" state,
	 * in bold. The configuration is saved on a separate thread, which then refreshes the editor's
	 * breakpoint icons.
	 */
	static void setPointArretLigne(boolean activer) {
		ignoreBreakpointsLigne = !activer;
		if(developpeur!=null) {
			developpeur.chckbxmnIgnorePointArretLigne.setSelected(ignoreBreakpointsLigne);
			developpeur.chckbxmnIgnorePointArretLigne.setIcon(new ImageIcon(Developpeur.class.getResource("/img/"+(ignoreBreakpointsLigne?"point-arret-off.png":"point-arret.png"))));
			// The font is taken from the character-breakpoint item, so all three items share one
			// base font.
			developpeur.chckbxmnIgnorePointArretLigne.setFont(developpeur.chckbxmnIgnorePointArretCaractere.getFont().deriveFont(ignoreBreakpointsLigne?Font.BOLD:Font.PLAIN));
			if(conf!=null) {
				new Thread() {@Override
					public void run() {
						synchronized (conf) {
							conf.defaultIgnoreBreakpointsLigne=ignoreBreakpointsLigne;
						}
						conf.enregitrer();
						developpeur.editeur.raffraichirIconesBarrePointsArret();
					}
				}.start();
			}
		}
	}

	
	/**
	 * Same pattern for character breakpoints. The configuration is saved even when no window
	 * exists.
	 */
	static void setPointArretCaracter(boolean activer) {
		ignoreBreakpointsCaractere = !activer;
		if(developpeur!=null) {
			developpeur.chckbxmnIgnorePointArretCaractere.setSelected(ignoreBreakpointsCaractere);
			developpeur.chckbxmnIgnorePointArretCaractere.setIcon(new ImageIcon(Developpeur.class.getResource("/img/"+(ignoreBreakpointsCaractere?"stop_breakpoint.png":"thread_view.png"))));
			developpeur.chckbxmnIgnorePointArretCaractere.setFont(developpeur.chckbxmnIgnorePointArretCaractere.getFont().deriveFont(ignoreBreakpointsCaractere?Font.BOLD:Font.PLAIN));
		}
		HashMap<Integer,Concurrent> map = new HashMap<>();
		map.keySet();
		
		if(conf!=null) {
			new Thread() {@Override
				public void run() {
					synchronized (conf) {
						conf.defaultIgnoreBreakpoints=ignoreBreakpointsCaractere;
					}
					conf.enregitrer();
				}
			}.start();
		}
	}
	
	/**
	 * Changing this mode by hand also clears redesactiverModePasAPas.
	 */
	static void setModePasaPas(boolean activer) {
		ignoreBreakpointsPasAPas = !activer;
		if(developpeur!=null) {
			developpeur.chckbxmnDesacModePasAPas.setSelected(ignoreBreakpointsPasAPas);
			developpeur.chckbxmnDesacModePasAPas.setIcon(new ImageIcon(Developpeur.class.getResource("/img/"+(ignoreBreakpointsPasAPas?"debug_off.png":"debug_exc.png"))));
			developpeur.chckbxmnDesacModePasAPas.setFont(developpeur.chckbxmnIgnorePointArretCaractere.getFont().deriveFont(ignoreBreakpointsPasAPas?Font.BOLD:Font.PLAIN));
			developpeur.redesactiverModePasAPas = false;
		}
		if(conf!=null) {
			new Thread() {@Override
				public void run() {
					synchronized (conf) {
						conf.defaultIgnoreBreakpointsPasaPas=ignoreBreakpointsPasAPas;
					}
					conf.enregitrer();
				}
			}.start();
		}
	}

	/**
	 * "VERSION_ENREGISTREE" runs the saved script through its launcher, which is created and
	 * registered if there is none. "VERSION_EDITEUR" runs the editor's text as a temporary script
	 * with the current ids. Any other mode starts nothing.
	 */
	void runMainPourScriptSeul(String mode) {
		
		ThreadMegaImporter th = null;
		boolean pricestracker = false;
		if(mode.equals("VERSION_ENREGISTREE")) {
			Lanceur lanceur = Lanceur.get(scriptCourant);
			if(lanceur==null) {
				lanceur = new Lanceur();
				lanceur.name = siteCourant.nom + " - "+scriptCourant.name;
				lanceur.script = scriptCourant;
			}
			lanceur.site = siteCourant;
			lanceur.ajouterLanceur();
			String options = lanceur.options;
			// The test launcher's options take the place of the saved launcher's options.
			if(lanceurTest!=null) options = lanceurTest.options;
			conf.enregitrer();
			// The commas on both sides of ",pricestracker," are part of the match, so the option
			// has to sit between commas.
			if(options!=null && options.contains(",pricestracker,")) pricestracker = true;
			idProduitTest=null;
			
			th = Lanceur.lancerMainMegaImporter(new String [] {lanceur.site.getLienConnexion(), "id="+scriptCourant.idUnique+",setLanceur=0,"+options}, null, scriptCourant.name, null);
			
			developpeur.revaliderApresDelai();
		} else if(mode.equals("VERSION_EDITEUR")) {
			Concurrent scriptTmp = editeurToConcurrent();
			scriptTmp.id_concurrents = scriptCourant.id_concurrents;
			scriptTmp.idUnique = scriptCourant.idUnique;
			String options = "";
			if(lanceurTest!=null) options = lanceurTest.options;
			if(options!=null && options.contains(",pricestracker,")) pricestracker = true;
			idProduitTest=null;
			th = Lanceur.lancerMainMegaImporter(new String [] {siteCourant.getLienConnexion(), "force_tmp_script,"+options}, null, scriptCourant.name, scriptTmp);
			developpeur.revaliderApresDelai();
		}
		
		// Manual runs are only logged and watched in the cloud when a cloud manager exists and a
		// crawl thread actually started.
		if(GestionnaireCloud.gestionnaireCloud!=null && th!=null) {
			String options = "";
			if(lanceurTest!=null) options = lanceurTest.options;
			String codeCloud = siteCourant.codeCloudPourAdmin;
			// This fallback code is used when the site has none. It is also used for the account
			// when conf.codeCloud is null. Integer.parseInt throws if either value is not numeric.
			if(codeCloud==null) codeCloud="1148751478";
			GestionnaireCloud.gestionnaireCloud.enregistrerCrawling(th.idCrawling, siteCourant.nom+" launched manually by a Cloud admin", siteCourant.getLienConnexion(), scriptCourant.idUnique, "id="+scriptCourant.idUnique+","+options, Integer.parseInt(codeCloud), Integer.parseInt(conf.codeCloud!=null?conf.codeCloud:codeCloud), "", null, pricestracker);
			new SurveillantCrawling(th, GestionnaireCloud.detecterProxy(scriptCourant), GestionnaireCloud.getIdCompte(codeCloud), siteCourant.nom+" launched manually by a Cloud admin");
		}
		
		
	}
	
}
