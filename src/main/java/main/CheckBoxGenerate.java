package main;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The generator's option checkboxes; each click flips the matching flag of its
 * ChoiceGeneratorGrimport, whose flags start as the boxes do (only "Headers" checked).
 */
class CheckBoxGenerate {

	private ChoiceGeneratorGrimport choix = new ChoiceGeneratorGrimport();

	public CheckBoxGenerate(GrimportGeneratorWindow fenetre) {
	}

	public JPanel initComponents() {
		JPanel panel = new JPanel(new GridLayout(2, 2));
		// The initial checks must match the starting flags of ChoiceGeneratorGrimport, because
		// each click only flips a flag and never reads the box.
		ajouter(panel, "setCookie", false, e -> choix.setCookie());
		ajouter(panel, Tr.t("Body brut"), false, e -> choix.setxbody());
		ajouter(panel, Tr.t("Headers permanents"), false, e -> choix.setpermanant());
		// "Headers" takes its initial state from the choice instead of a literal.
		ajouter(panel, "Headers", choix.getmethodeheader(), e -> choix.setmethodeheader());
		return panel;
	}

	private void ajouter(JPanel panel, String texte, boolean coche, ActionListener action) {
		JCheckBox box = new JCheckBox(texte, coche);
		box.addActionListener(action);
		panel.add(box);
	}

	public ChoiceGeneratorGrimport getChoix() {
		return choix;
	}
}
