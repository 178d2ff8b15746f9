package main;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;

/**
 * Shows the context menu of a text area on the platform's popup trigger (press or release).
 */
class ActionRightClick extends MouseAdapter {

	private JTextArea zone;

	public ActionRightClick(JTextArea zone) {
		this.zone = zone;
	}

	/**
	 * Both press and release are checked, because some platforms raise the popup trigger on press
	 * and others on release.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		afficher(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		afficher(e);
	}

	private void afficher(MouseEvent e) {
		if (e.isPopupTrigger())
			new PopupMenu(zone).show(e.getComponent(), e.getX(), e.getY());
	}
}
