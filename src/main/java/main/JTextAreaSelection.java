/*
 * Text area that gets a right-click menu when built and swaps in a SelectWordCaret each time its
 * look and feel is reinstalled.
 */
package main;

import javax.swing.JTextArea;
import javax.swing.text.Caret;

class JTextAreaSelection extends JTextArea{
		
		private static final long serialVersionUID = 9020582498736530657L;
		JTextAreaSelection(){
			Fc.creerMenuClicDroit(this);
		}
	
		 @Override
		    public void updateUI() {
		        // Clearing the caret lets super.updateUI install a default one, whose blink rate
		        // the replacement copies.
		        setCaret(null);
		        super.updateUI();
		        Caret oldCaret = getCaret();
		        if (oldCaret != null) {
		            int blinkRate = oldCaret.getBlinkRate();
		            Caret caret = new SelectWordCaret();
		            caret.setBlinkRate(blinkRate);
		            setCaret(caret);
		        }
		    }
	}
