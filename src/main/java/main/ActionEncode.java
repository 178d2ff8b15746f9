package main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Encodes the left pane with the codec chosen in the combo box into the right pane.
 */
class ActionEncode implements ActionListener {

	private DecodeEncodeWindow fenetre;

	public ActionEncode(DecodeEncodeWindow fenetre) {
		this.fenetre = fenetre;
	}

	/**
	 * ActionDecode overrides this. A null return and a RuntimeException both end in the same
	 * invalid-input dialog.
	 */
	String transformer(String texte, String codec) {
		return TransformateurEncodeDecode.encode(texte, codec);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String texte = fenetre.getLeftTextArea().getText();
		String codec = (String) fenetre.getCombobox().getSelectedItem();
		String resultat = null;
		try {
			// Empty text never reaches the codec. It leaves resultat null and gets the same dialog
			// as invalid input.
			if (!texte.isEmpty())
				resultat = transformer(texte, codec);
		} catch (RuntimeException ex) {
			// Bad Base64/Base58 text, a non-numeric timestamp, bad PHP serialization...
		}
		if (resultat == null)
			JOptionPane.showMessageDialog(fenetre, Tr.t("Entrée vide ou invalide pour ") + codec);
		else
			fenetre.getRightTextArea().setText(resultat);
	}
}
