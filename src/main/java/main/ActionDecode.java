package main;

/**
 * Decodes the left pane with the codec chosen in the combo box into the right pane.
 */
class ActionDecode extends ActionEncode {

	public ActionDecode(DecodeEncodeWindow fenetre) {
		super(fenetre);
	}

	/**
	 * Only the transformation differs; the empty-input check and the error dialog come from
	 * ActionEncode.
	 */
	@Override
	String transformer(String texte, String codec) {
		return TransformateurEncodeDecode.decode(texte, codec);
	}
}
