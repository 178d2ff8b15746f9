package main;

/**
 * Une variable locale d'un script relevée par le débuggeur à un point d'arrêt.
 * valeur vaut "NOT_DEFINED_FOR_DEBUGGER" quand la variable n'était pas accessible.
 */
class VariableLocale {

	Object valeur;

	/**
	 * Vrai quand on ne sait pas si la variable existe à cet endroit du script : une variable du
	 * binding de même nom a alors la priorité.
	 */
	boolean isExistanceInconnue;

	VariableLocale(Object valeur, boolean isExistanceInconnue) {
		this.valeur = valeur;
		this.isExistanceInconnue = isExistanceInconnue;
	}

	@Override
	public String toString() {
		// String.valueOf is used, so a null value shows as "null" rather than failing.
		return String.valueOf(valeur);
	}
}
