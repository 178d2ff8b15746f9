/*
 * Builds the File and Help menu bar for the file management window. Open uses an ActionOpen made
 * in the constructor for that window's left text area, with mnemonic L and Ctrl+L as shortcut.
 * File also contains Save and Save As submenus, each holding one left-pane item, with separators
 * between groups. The constructor must run before createMenuBar, which wraps actionOpen; each call
 * rebuilds the bar and replaces the stored menus.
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

class MenuBarGestionFichiers {
	private JMenuBar  menuBar;
    private JMenu     mnuFile,           mnuSave, mnuSaveAs,
                          mnuHelp;
    private JMenuItem  itemSaveLeft, itemOpen,       itemSaveAsLeft;

    private Action    actionOpen;
    private GestionFichiersWindow   GestionFichiersWindow;
	   public MenuBarGestionFichiers(GestionFichiersWindow fenetre) {
		GestionFichiersWindow=fenetre;
		// Binds Open to the left text area the window returns at construction time.
		actionOpen  = new ActionOpen ("Open ", GestionFichiersWindow, GestionFichiersWindow.getLeftTextArea());
	}
	public JMenuBar createMenuBar() {

        menuBar = new JMenuBar();

        mnuFile  	= new JMenu("File");
        mnuFile.setMnemonic(KeyEvent.VK_F);

        itemOpen = new JMenuItem(actionOpen);
        itemOpen.setMnemonic(KeyEvent.VK_L);
        itemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
        
        // Icons come from the classpath via Developpeur's class, using absolute /img paths.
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
