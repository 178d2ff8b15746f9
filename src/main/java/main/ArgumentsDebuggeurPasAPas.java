package main;

/**
 * Les réglages retenus pour préparer un script au mode pas à pas, gardés en cache par script et
 * par type de script.
 */
class ArgumentsDebuggeurPasAPas {

	boolean imposerEgalitesParenthesesCrochets;
	int nbVariablesLocales;
}
