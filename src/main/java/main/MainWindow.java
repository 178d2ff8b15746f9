/*
 * Companion main window: its menu bar holds five clickable items, each opening a new tool window
 * (comparison, generator, encode/decode, parallelize, file management), and a Help menu with no
 * entries. The bar is installed before setVisible so it is present when the window first shows.
 * Every click builds a fresh window, so repeated clicks open several copies.
 */
package main;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

class MainWindow extends AbstractWindow {

    public MainWindow() {
        super("Grimport compagnon", 600, 400);
        setJMenuBar(this.createMenuBar());
        setVisible(true);
    }

    /**
     * The JMenuItems are added straight to the bar, so each acts as a button in the bar rather
     * than an entry of a drop-down menu.
     */
    private JMenuBar createMenuBar() {

        JMenuBar menuBar = new JMenuBar();
        JMenuItem itemCompare = new JMenuItem("Compare");
        itemCompare.addActionListener(this::actionCompare);
        menuBar.add(itemCompare);

        JMenuItem mnuGrimport = new JMenuItem("Grimport Generator");
        mnuGrimport.addActionListener(this::actionGenerateGrimport);
        menuBar.add(mnuGrimport);
        JMenuItem mnuDecodeEncode = new JMenuItem("Encode_Decode");
        mnuDecodeEncode.addActionListener(this::actionDecodeEncode);
        menuBar.add(mnuDecodeEncode);
        JMenuItem mnuParallelize = new JMenuItem("Paralleliser");
        mnuParallelize.addActionListener(this::actionParallelize);
        menuBar.add(mnuParallelize);

        JMenuItem mnuGestionFichier = new JMenuItem("Gestion Fichier");
        mnuGestionFichier.addActionListener(this::actionGestionFichier);
        menuBar.add(mnuGestionFichier);

        JMenu mnuHelp = new JMenu("Help");
        menuBar.add(mnuHelp);
        return menuBar;
    }

    /**
     * Only constructs the window; the constructor already makes it visible, so the local variable
     * is not used afterwards.
     */
    public static void main(String[] args) throws Exception {
        MainWindow main = new MainWindow();

    }

    private void actionCompare(ActionEvent e) {
        new CompareWindow();

    }

    private void actionGenerateGrimport(ActionEvent e) {
        new GrimportGeneratorWindow();
    }



    private void actionDecodeEncode(ActionEvent e) {
        new DecodeEncodeWindow();
    }

    private void actionParallelize(ActionEvent e) {
        new ParallelizeWindow();
    }

    private void actionGestionFichier(ActionEvent e) {
        new GestionFichiersWindow();
    }

}
