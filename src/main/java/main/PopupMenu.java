/*
 * Builds the right-click menu for one text area, grouped by separators into open, select all, and
 * the clipboard items. The open item hands the area to ActionOpen. The other items call that same
 * area's own JTextArea methods. Each item shows a Ctrl shortcut (O, A, X, C, V), and icons are
 * loaded from /img/ on the classpath.
 */
package main;

import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Context menu of a text area
 *
 */
@SuppressWarnings("serial")
class PopupMenu extends JPopupMenu
{
	/**
	 * The text area is final so the lambdas below can capture it, and every item acts on this one
	 * area.
	 */
	public PopupMenu(final JTextArea textZone)
	{
		JMenuItem open=new JMenuItem("open");
		open.setIcon(new ImageIcon(Developpeur.class.getResource("/img/open.png")));
		open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK));
		// ActionOpen receives the text area itself, so the opening work happens inside that action
		// rather than in this menu.
		open.addActionListener(new ActionOpen("open",null,textZone));
		add(open);
		addSeparator();

		JMenuItem selectAll=new JMenuItem("Select All");
		selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK));
		selectAll.addActionListener(e->	textZone.selectAll());
		add(selectAll);
		addSeparator();	
		
		JMenuItem cut=new JMenuItem("cut");
		cut.setIcon(new ImageIcon(Developpeur.class.getResource("/img/new.png")));
		cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK));
		cut.addActionListener(e-> textZone.cut());
		add(cut);
		
		JMenuItem copy=new JMenuItem("copy");
		copy.setIcon(new ImageIcon(Developpeur.class.getResource("/img/copy.png")));
		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
		copy.addActionListener(e-> textZone.copy());
		add(copy);
		
		JMenuItem  paste=new JMenuItem("paste");
		paste.setIcon(new ImageIcon(Developpeur.class.getResource("/img/paste.png")));
		paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
		paste.addActionListener(e-> textZone.paste());
		add(paste);
	}
}
