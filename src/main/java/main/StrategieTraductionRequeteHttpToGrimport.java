package main;

//////////////////////////
// Traduction des requêtes HTTP et des header HTTP, et du body HTTP pour les requêtes de type POST
//////////////////////////
interface StrategieTraductionRequeteHttpToGrimport {
	/**
	 * Returns Grimport script text for the wrapped request.
	 */
	String traduire ();
	/**
	 * XBody selects sending the body raw instead of as form pairs where an implementation supports
	 * it.
	 */
	String traduire (boolean XBody);
}
