package main;

import groovy.lang.Closure;

/**
 * Contient une closure et ses paramètres.
 */
class ClosureParams {
	/**
	 * Arguments stored with the closure they are meant for.
	 */
	Object[] params;
	Closure closure;
}
