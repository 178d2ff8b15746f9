package main;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Aides des tests de fenêtres : exécution sur le fil Swing, clic sans attendre, recherche d'un composant ou d'un champ. */
final class Fenetres {

	/**
	 * Lets edt take lambdas that throw checked exceptions.
	 */
	interface Action {
		void run() throws Exception;
	}

	/**
	 * Runs a on the Swing thread and waits for it. A checked exception is wrapped in a
	 * RuntimeException, which invokeAndWait then rethrows inside an InvocationTargetException.
	 */
	static void edt(Action a) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				a.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Clic qui peut ouvrir une boîte modale : ne bloque pas le test. */
	static void cliquer(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	@SuppressWarnings("unchecked")
	static <T> T champDe(Object objet, String nom) throws ReflectiveOperationException {
		// getDeclaredField only sees fields declared by the object's own runtime class, not
		// inherited ones.
		Field f = objet.getClass().getDeclaredField(nom);
		f.setAccessible(true);
		return (T) f.get(objet);
	}

	/**
	 * Searches depth first and returns the first match in component order, or null when nothing
	 * matches.
	 */
	static <T extends Component> T composant(Container racine, Class<T> type, Predicate<T> filtre) {
		for (Component c : racine.getComponents()) {
			if (type.isInstance(c) && filtre.test(type.cast(c))) return type.cast(c);
			if (c instanceof Container) {
				T t = composant((Container) c, type, filtre);
				if (t != null) return t;
			}
		}
		return null;
	}
}
