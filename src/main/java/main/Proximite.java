package main;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Les 15 produits concurrents les plus proches d'un de nos produits : leurs liens (p1 à p15) et
 * leurs proximités (prox1 à prox15), du plus proche au moins proche.
 */
class Proximite implements Serializable {

	/**
	 * A fixed id keeps stored instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 6018349627109855371L;

	BigInteger idProduit;
	String p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15;
	Double prox1, prox2, prox3, prox4, prox5, prox6, prox7, prox8, prox9, prox10, prox11, prox12, prox13, prox14, prox15;
}
