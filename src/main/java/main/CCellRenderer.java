/*
 * Renders the entries of the editor's autocompletion list. The library draws the text, then a
 * fixed icon marks each entry as a function or a variable.
 */
package main;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

import org.fife.ui.autocomplete.CompletionCellRenderer;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.VariableCompletion;

/**
 * Rendu des propositions de l'autocomplétion de l'éditeur : une icône distingue les fonctions des
 * variables.
 */
class CCellRenderer extends CompletionCellRenderer {

	private static final long serialVersionUID = -6212405139327465019L;

	/**
	 * Both icons are loaded once per renderer from the classpath /img folder.
	 */
	private Icon iconeFonction = new ImageIcon(CCellRenderer.class.getResource("/img/function.png"));
	private Icon iconeVariable = new ImageIcon(CCellRenderer.class.getResource("/img/variable_tab.png"));

	@Override
	protected void prepareForFunctionCompletion(JList<?> list, FunctionCompletion fc, int index, boolean selected, boolean hasFocus) {
		// super sets up the text and colours first. setIconWithDefault then uses the completion's
		// own icon if it has one, otherwise the function icon.
		super.prepareForFunctionCompletion(list, fc, index, selected, hasFocus);
		setIconWithDefault(fc, iconeFonction);
	}

	@Override
	protected void prepareForVariableCompletion(JList<?> list, VariableCompletion vc, int index, boolean selected, boolean hasFocus) {
		super.prepareForVariableCompletion(list, vc, index, selected, hasFocus);
		setIconWithDefault(vc, iconeVariable);
	}
}
