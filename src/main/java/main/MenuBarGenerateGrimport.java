/*
 * Builds the File and Help menu bar for the generator window. Open is backed by an ActionOpen
 * built in the constructor for the window's left text area, with mnemonic L and Ctrl+L as
 * shortcut. File also holds Save and Save As submenus, each with one left-pane item, split by
 * separators. The constructor must run first, since createMenuBar wraps actionOpen; each call
 * builds a fresh bar and overwrites the menu fields.
 */
package main;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

class MenuBarGenerateGrimport {
	private JMenuBar  menuBar;
    private JMenu     mnuFile,           mnuSave, mnuSaveAs,
                          mnuHelp;
    private JMenuItem  itemSaveLeft, itemOpen,       itemSaveAsLeft;

    private Action    actionOpen;
    private GrimportGeneratorWindow   grimportgeneratorWindow;
	   public MenuBarGenerateGrimport(GrimportGeneratorWindow grimportgeneratorWindow) {
		this.grimportgeneratorWindow=grimportgeneratorWindow;
		// The action is tied to the text area the window returns at this moment.
		actionOpen  = new ActionOpen ("Open ", this.grimportgeneratorWindow, this.grimportgeneratorWindow.getLeftTextArea());
	}
	public JMenuBar createMenuBar() {

        menuBar = new JMenuBar();

        mnuFile  	= new JMenu("File");
        mnuFile.setMnemonic(KeyEvent.VK_F);

        itemOpen = new JMenuItem(actionOpen);
        itemOpen.setMnemonic(KeyEvent.VK_L);
        itemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
        
        // Icons are loaded from the classpath through Developpeur's class, with absolute /img
        // paths.
        itemOpen.setIcon(new ImageIcon(Developpeur.class.getResource("/img/open.png")));
        mnuFile.add(itemOpen);
        mnuFile.addSeparator();


        mnuSave = new JMenu("Save");
        mnuSave.setIcon(new ImageIcon(Developpeur.class.getResource("/img/save.png")));
        mnuSave.setMnemonic(KeyEvent.VK_S);
        itemSaveLeft = new JMenuItem("Save Left");
        mnuSave.add(itemSaveLeft);
        mnuFile.add(mnuSave);
        mnuFile.addSeparator();

        mnuSaveAs = new JMenu("Save As");
        mnuSaveAs.setIcon(new ImageIcon(Developpeur.class.getResource("/img/save_as.png")));
        mnuSaveAs.setMnemonic(KeyEvent.VK_A);
        itemSaveAsLeft = new JMenuItem("Save left As...");
        mnuSaveAs.add(itemSaveAsLeft);
        mnuFile.add(mnuSaveAs);
        mnuFile.addSeparator();


        menuBar.add(mnuFile);

        mnuHelp = new JMenu("Help");
        mnuHelp.setMnemonic(KeyEvent.VK_H);
        menuBar.add(mnuHelp);

        return menuBar;

    }
}
