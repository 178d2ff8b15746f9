package main;

import de.ailis.pherialize.Mixed;
import de.ailis.pherialize.Pherialize;

class StrategiePHPSerialization implements StrategieEncodeDecode{
	private String content;
	public StrategiePHPSerialization(String content){
		this.content = content;
	}
	@Override
	public String decode() {
		// An array prints in its array form, a scalar as its value.
		Mixed valeur = Pherialize.unserialize(content);
		return valeur.isArray() ? valeur.toArray().toString() : valeur.toString();
	}

	@Override
	public String encode() {
		return Pherialize.serialize(content);
	}
}
