/*
 * Replaces the default caret so a left double-click selects the word under the pointer and a
 * following drag extends the selection in whole words, anchored on that word; other clicks and
 * drags keep the default behaviour.
 */
package main;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Curseur qui, après un double-clic, étend la sélection mot par mot quand on fait glisser la
 * souris.
 */
class SelectWordCaret extends DefaultCaret {

	private static final long serialVersionUID = 2178364017952366503L;

	/**
	 * True only from a left double-click until release; debutMot and finMot keep the bounds of
	 * that first word.
	 */
	private boolean selectionParMot = false;
	private int debutMot;
	private int finMot;

	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		selectionParMot = e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e);
		if (!selectionParMot) return;
		JTextComponent texte = getComponent();
		try {
			int position = texte.viewToModel2D(e.getPoint());
			debutMot = Utilities.getWordStart(texte, position);
			finMot = Utilities.getWordEnd(texte, position);
			setDot(debutMot);
			moveDot(finMot);
		} catch (BadLocationException ex) {
			selectionParMot = false;
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (!selectionParMot) {
			super.mouseDragged(e);
			return;
		}
		JTextComponent texte = getComponent();
		try {
			int position = texte.viewToModel2D(e.getPoint());
			// Left of the word, the anchor moves to its end so the selection grows backward to a
			// word start.
			if (position < debutMot) {
				setDot(finMot);
				moveDot(Utilities.getWordStart(texte, position));
			} else {
				setDot(debutMot);
				moveDot(Utilities.getWordEnd(texte, position));
			}
		} catch (BadLocationException ex) {
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
		selectionParMot = false;
	}
}
