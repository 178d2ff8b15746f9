/*
 * Opens a 597×408 window showing editable text in a scrollable area, with an Enregistrer button
 * below it. The button's behaviour comes from the listener given to the constructor and from any
 * listener added through setAction. dispose closes the window and setText replaces its content.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

class FenetreTexteValider {

	JTextAreaSelection textArea;
	JButton valider;
	
	JFrame frame = new JFrame();
	
	FenetreTexteValider(String texte, String titre, ActionListener actionValider) {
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
		
		valider = new JButton(Tr.t("Enregistrer"));
		frame.getContentPane().add(valider, BorderLayout.SOUTH);
		
		// A null listener is allowed and leaves the button inert until setAction is called.
		if (actionValider != null) {
			valider.addActionListener(actionValider);
		}
		
		frame.setVisible(true);
		textArea.setText(texte);

	}
	
	/**
	 * Adds rather than replaces, so a listener given at construction still runs on each click.
	 */
	void setAction(ActionListener actionValider) {
		valider.addActionListener(actionValider);
	}
	
	void setText(String texte) {
		textArea.setText(texte);
	}
	
	public void dispose() {
		frame.dispose();
	}
}
