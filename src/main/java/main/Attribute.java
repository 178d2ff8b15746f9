package main;

import java.io.Serializable;

/**
 * Un attribut (valeur de déclinaison) de la boutique : id, valeur, et la déclinaison à laquelle il
 * appartient. Sérialisable car il entre dans le cache initial.
 */
class Attribute implements Serializable, Cloneable {

	private static final long serialVersionUID = -3172093468513371165L;

	String id;
	String valeur;
	String declinaison;

	@Override
	public Object clone() {
		try {
			// A shallow copy. The three fields are immutable Strings, so the clone shares nothing
			// that can change.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, since the class implements Cloneable.
			throw new InternalError(e);
		}
	}
}
