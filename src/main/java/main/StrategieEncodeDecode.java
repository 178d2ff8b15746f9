package main;

/**
 * Interface pour gerer différentes strategies de décodage ou d'encodage
 */
interface StrategieEncodeDecode
{
	/**
	 * Each implementation works on the content given to its constructor, so the methods take no
	 * arguments.
	 */
	public String decode();
	public String encode();
}
