/*
 * Serves as the objective function for a commons-math optimizer. For each evaluation, value writes
 * every variable into the crawler's shared ParametreOptimise objects, optionally saves that
 * parameter set to disk, and only then calls the closure to get the cost. It also tracks the best
 * cost seen so far and copies the variables that produced it into each parameter's meilleur field.
 */
package main;

import groovy.lang.Closure;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;

import org.apache.commons.math3.analysis.MultivariateFunction;

/* -------------------------------------------------------------------- */
/** Fonction de coût à optimiser, évaluée par une closure à partir des paramètres optimisés du crawler. */
class NLProbleme implements MultivariateFunction {
	Closure closure;
	String identifiantReseau;
	HashMap<Integer, String> index2nom;
	SimpleCrawler crawl;
	boolean sauvegarderLesParametresAChaqueIteration=true;
	/**
	 * Stays null until the first evaluation, which therefore always counts as the best.
	 */
	Double meilleurFonctionCout=null;
	boolean isMaximiser;
	public NLProbleme(Closure closure2, String identifiantReseau, HashMap<Integer, String> index2nom, SimpleCrawler crawl, boolean sauvegarderLesParametresAChaqueIteration, boolean isMaximiser) {
		this.closure = closure2;
		this.identifiantReseau = identifiantReseau;
		this.index2nom = index2nom;
		this.crawl = crawl;
		this.sauvegarderLesParametresAChaqueIteration = sauvegarderLesParametresAChaqueIteration;
		this.isMaximiser = isMaximiser;
	}
	@Override
	public double value(double[] variables) {
		HashMap<String, ParametreOptimise> jeuParametres = new HashMap<>();
		for (int i=0; i<variables.length; i++) {
			String nomArgument = index2nom.get(i);
			// Every index from 0 to variables.length - 1 needs a name in index2nom and a cached
			// parameter under "identifiantReseau##name"; a missing entry makes param null and the
			// assignment throws.
			ParametreOptimise param = crawl.cacheOptimizedParameters.get(identifiantReseau + "##" + nomArgument);
			param.calcule = variables[i];
			if (sauvegarderLesParametresAChaqueIteration) {
				jeuParametres.put(nomArgument, param);
			}
		}
		if (sauvegarderLesParametresAChaqueIteration) {
			// The file is written before the closure runs, so it holds the values being tried, not
			// the best ones. Its path is the user home, then "Grimport Crawler", then
			// "savedObjects", then identifiantReseau plus ".obj".
			Fc.ecrireO(Fc.ajouterSeparateur(Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home")) + "Grimport Crawler") + "savedObjects") + identifiantReseau + ".obj", jeuParametres, crawl.megaImporter);
		}
		double valeurFonctionCout = toDouble(closure.call());
		// on retient les paramètres du meilleur coût obtenu jusqu'ici
		if (meilleurFonctionCout==null || (isMaximiser && meilleurFonctionCout<valeurFonctionCout) || (!isMaximiser && meilleurFonctionCout>valeurFonctionCout)) {
			for (int i=0; i<variables.length; i++) {
				String nomArgument = index2nom.get(i);
				ParametreOptimise param = crawl.cacheOptimizedParameters.get(identifiantReseau + "##" + nomArgument);
				param.meilleur = variables[i];
				if (sauvegarderLesParametresAChaqueIteration) {
					jeuParametres.put(nomArgument, param);
				}
			}
			meilleurFonctionCout = valeurFonctionCout;
			return valeurFonctionCout;
		}


		return valeurFonctionCout;
	}
	/**
	 * Numeric boxed types are converted directly, and anything else is parsed from its toString,
	 * so the String "2.5" gives 2.5. A null result throws NullPointerException.
	 */
	static double toDouble(Object o) {
		double comp1 = 0;
		if (o instanceof Integer) {
			comp1 = (Integer)o;
		}else if (o instanceof Double) {
			comp1 = (Double)o;
		}else if (o instanceof Float) {
			comp1 = (Float)o;
		}else if (o instanceof BigDecimal) {
			comp1 = (Double)((BigDecimal)o).doubleValue();
		}else if (o instanceof BigInteger) {
			comp1 = (Double)((BigInteger)o).doubleValue();
		}else if (o instanceof Long) {
			comp1 = (Long)o;
		}else{
			comp1 = Double.parseDouble(o.toString());
		}
		return comp1;
	}
	
}
