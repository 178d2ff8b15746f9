/*
 * Builds the File and Help menu bar for the parallelize window. Open is an ActionOpen created in
 * the constructor for the window's left text area, reachable by mnemonic L or Ctrl+L. Save and
 * Save As submenus each carry a single left-pane item, and separators divide the File menu.
 * createMenuBar depends on actionOpen from the constructor and, on every call, creates a new bar
 * that replaces the stored menu fields.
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

class MenuBarParallelize {
	private JMenuBar  menuBar;
    private JMenu     mnuFile,           mnuSave, mnuSaveAs,
                          mnuHelp;
    private JMenuItem  itemSaveLeft, itemOpen,itemSaveAsLeft;
    private Action    actionOpen;
    private ParallelizeWindow   ParallelizeWindow;
	   public MenuBarParallelize(ParallelizeWindow fenetre) {
		ParallelizeWindow=fenetre;
		// Open is bound to whichever left text area the window returns now.
		actionOpen  = new ActionOpen ("Open ", ParallelizeWindow, ParallelizeWindow.getLeftTextArea());
	}
	public JMenuBar createMenuBar() {

        menuBar = new JMenuBar();

        mnuFile  	= new JMenu("File");
        mnuFile.setMnemonic(KeyEvent.VK_F);

        itemOpen = new JMenuItem(actionOpen);
        itemOpen.setMnemonic(KeyEvent.VK_L);
        itemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
        
        // Icon files are looked up on the classpath through Developpeur's class with absolute /img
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
