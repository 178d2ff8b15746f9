package main;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;

/**
 * Base of the companion tool windows: title and size, closing frees this window only (the IDE or
 * the main companion window keep running). Subclasses show themselves once built.
 */
@SuppressWarnings("serial")
abstract class AbstractWindow extends JFrame {

	/** File > Exit : ferme cette fenêtre seulement. */
	protected Action actionExit = new AbstractAction("Exit") {
		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	};

	public AbstractWindow(String titre, int largeur, int hauteur) {
		super(titre);
		setSize(largeur, hauteur);
		setLocationRelativeTo(null);
		// Disposing rather than exiting keeps the JVM, and any other open window, running when
		// this one closes.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Writes a pane's text to a temporary file, in the default charset that FileReader reads back,
	 * for the tools that take a file path. Returns the path.
	 */
	static String fichierTemporaire(String texte) throws IOException {
		File fichier = File.createTempFile("compagnon", ".txt");
		// The file goes away only when the JVM exits normally, and each call makes a new one, so
		// the files pile up until then.
		fichier.deleteOnExit();
		Files.writeString(fichier.toPath(), texte, Charset.defaultCharset());
		return fichier.getPath();
	}
}
