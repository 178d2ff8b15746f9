package main;

import java.util.Objects;

/**
 * Une entrée de la liste déroulante d'un ChampsTexteNombre : le libellé affiché et la valeur
 * placée dans le champ. Une entrée est égale à une autre de même valeur, et à la valeur elle-même.
 */
class ValeurSelectChampTexteNombre {

	Object label;
	Object valeur;

	@Override
	public String toString() {
		return label == null ? "NULL" : label.toString();
	}

	@Override
	public boolean equals(Object o) {
		// An entry equals a bare value, but the value never equals the entry, so equality is not
		// symmetric.
		if (o instanceof ValeurSelectChampTexteNombre) return Objects.equals(valeur, ((ValeurSelectChampTexteNombre) o).valeur);
		return Objects.equals(valeur, o);
	}

	@Override
	public int hashCode() {
		// Matches the value's own hash, as equality with bare values requires.
		return Objects.hashCode(valeur);
	}
}
