/*
 * Opens a 597×408 window that shows the given text in a scrollable JTextAreaSelection and disposes
 * itself on close, and setText later replaces that text. The window shown is a JFrame created
 * inside the constructor, so once it is open it can be reached only through textArea.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

class FenetreTexte extends JFrame {

	JTextAreaSelection textArea;
	
	FenetreTexte(String texte, String titre) {
		JFrame frame = new JFrame();
		frame.setTitle(titre);
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/" + Identite.get().logo)));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		frame.getContentPane().setLayout(new BorderLayout(0, 0));
		
		frame.setBounds(100, 100, 597, 408);
		
		JScrollPane scrollPane = new JScrollPane();
		frame.getContentPane().add(scrollPane, BorderLayout.CENTER);
		textArea = new JTextAreaSelection();
		textArea.setWrapStyleWord(true);
		scrollPane.setViewportView(textArea);
		
		frame.setVisible(true);
		textArea.setText(texte);

	}
	
	void setText(String texte) {
		textArea.setText(texte);
	}
}
