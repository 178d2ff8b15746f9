package main;

import de.ailis.pherialize.Pherialize;

class StrategiePHPSerialization implements StrategieEncodeDecode{
	private String content;
	public StrategiePHPSerialization(String content){
		this.content = content;
	}
	@Override
	public String decode() {
		// Output is the toString of the unserialized value's array form, not a PHP string.
		return Pherialize.unserialize(content).toArray().toString();
	}

	@Override
	public String encode() {
		return Pherialize.serialize(content);
	}
}
