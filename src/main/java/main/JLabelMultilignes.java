package main;

import java.awt.Font;

import javax.swing.JTextArea;

// permet d'avoir des labels multilignes
class JLabelMultilignes extends JTextArea {
	JLabelMultilignes(String texte){
		// Turns the two-character sequence backslash-n into a real newline unless it is preceded
		// by another backslash, so "\\n" stays literal.
		texte = texte.replaceAll("(?<!\\\\)\\\\n", "\n");
		this.setText(texte);
		this.setEditable(false);
		this.setCursor(null);
		this.setOpaque(false);
		this.setFocusable(false);
		this.setLineWrap(true);
		this.setFont(new Font("Tahoma",Font.PLAIN,11));
		this.setWrapStyleWord(true);//coupe entre deux mots si saut à la ligne wrap
		
	}
}
