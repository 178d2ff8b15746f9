/*
 * Builds a window that shows two raw requests side by side, the left labelled as the good one and
 * the right as the bad one, with a compare button and two checkboxes beneath them. The constructor
 * lays out the components first, then binds open actions and highlighters to the two text areas,
 * and only then builds the menu bar that uses those actions. The compare button hands the window
 * itself to ActionCompare. The public getters expose the text areas, their highlighters, the four
 * highlight painters and the checkboxes, so outside code can read both requests and mark them up.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

class CompareWindow extends AbstractWindow {

    /**
     * The left area holds the good request and the right area the bad one. Both are created in
     * initContextualComponents, so they stay null until the constructor has called it.
     */
    private TextArea msgTextArea, msgTextArea2;
    private Action actionOpenInLeft, actionOpenInRight;
    private JCheckBox headersBox,bodyBox;

    /**
     * Four fixed painters, one for each comparison outcome, shared by both sides. getSurligneur
     * picks among them by a string key.
     */
    private final Highlighter.HighlightPainter SURLIGNEUR_EGAL = new DefaultHighlighter.DefaultHighlightPainter(new Color(203, 255, 198));
    private final Highlighter.HighlightPainter SURLIGNEUR_DIFFERENT = new DefaultHighlighter.DefaultHighlightPainter(new Color(232, 224, 182));
    private final Highlighter.HighlightPainter SURLIGNEUR_MANQUANT = new DefaultHighlighter.DefaultHighlightPainter(new Color(253, 193, 193));
    private final Highlighter.HighlightPainter SURLIGNEUR_UNPEUDIFFERENT = new DefaultHighlighter.DefaultHighlightPainter(new Color(173, 216, 230));
    /**
     * Cached from the two text areas in the constructor, so these are the same Highlighter objects
     * the areas paint with.
     */
    private Highlighter  surlignageGauche, surlignageDroit;

    public CompareWindow() {
        super(Tr.t("Comparer des requêtes"), 300, 200);

        // The width is 80 percent of the screen width, truncated by the int cast. On a 1920 pixel
        // wide screen this gives 1536, while the height is fixed at 600.
        setBounds(100, 100, (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 0.8), 600);
        setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/" + Identite.get().logo)));
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Fc.fermerJFrameSiEchap(this, getContentPane());
        // Must run before the two ActionOpen objects and the highlighter lookups below, because
        // those read msgTextArea and msgTextArea2, which this call creates.
        initContextualComponents();
        actionOpenInLeft = new ActionOpen(Tr.t("Ouvrir à Gauche..."), this, msgTextArea);
        actionOpenInRight = new ActionOpen(Tr.t("Ouvrir à Droite..."), this, msgTextArea2);
        surlignageGauche = msgTextArea.getHighlighter();
        surlignageDroit = msgTextArea2.getHighlighter();

        // Built after both open actions are assigned, because the Open menu items are constructed
        // from them.
        setJMenuBar(createMenuBar());
        setVisible(true);

    }




    /**
     * Compares the key exactly and case sensitively, so "egal" yields null, as does any key other
     * than the four listed. A null key throws NullPointerException, because equals is called on
     * it.
     */
    public Highlighter.HighlightPainter getSurligneur(String precision){
        if(precision.equals("EGAL")) return SURLIGNEUR_EGAL;
        else if(precision.equals("DIFFERENT")) return SURLIGNEUR_DIFFERENT;
        else if(precision.equals("MANQUANT")) return SURLIGNEUR_MANQUANT;
        else if(precision.equals("UNPEUDIFFERENT")) return SURLIGNEUR_UNPEUDIFFERENT;
        else return null;
    }

    public Highlighter getSurlignageDroite() {
        return surlignageDroit;
    }

    public Highlighter getSurlignageGauche() {
        return surlignageGauche;
    }




    public TextArea getLeftTextArea() {
        return msgTextArea;
    }

    public TextArea getRightTextArea() {
        return msgTextArea2;
    }

    private void initContextualComponents() {
        JPanel contentPane = (JPanel) getContentPane();

        JPanel textZonePanel = new JPanel();
        // One row with two columns gives each request an equal share of the width, with a 20 pixel
        // gap between them.
        GridLayout layoutTextZonePanel = new GridLayout(1, 2);
        layoutTextZonePanel.setHgap(20);
        textZonePanel.setLayout(layoutTextZonePanel);
        msgTextArea = new TextArea();
        JScrollPane leftScrollPane = new JScrollPane(msgTextArea);
        msgTextArea2 = new TextArea();
        JScrollPane rightScrollPane = new JScrollPane(msgTextArea2);


        JPanel pLabelScroolL=new JPanel(new BorderLayout());
        pLabelScroolL.add(leftScrollPane,BorderLayout.CENTER );
        pLabelScroolL.add(new JLabel(Tr.t("RAW de la bonne requête"), SwingConstants.CENTER),BorderLayout.NORTH);
        JPanel pLabelScroolR=new JPanel(new BorderLayout());
        pLabelScroolR.add(rightScrollPane,BorderLayout.CENTER);
        pLabelScroolR.add(new JLabel(Tr.t("RAW de la mauvaise requête"), SwingConstants.CENTER),BorderLayout.NORTH);

        textZonePanel.add(pLabelScroolL);
        textZonePanel.add(pLabelScroolR);


        JPanel panelButton= new JPanel();
        JButton boutonCompare = new JButton(Tr.t("Comparer les requêtes"));
        // The listener receives this window and can reach the text areas, highlighters and
        // checkboxes through the public getters.
        boutonCompare.addActionListener(new ActionCompare(this));

        JPanel checkBoxesPanel = new JPanel();
        GridLayout layoutcheckBoxesPanel = new GridLayout(2, 1);
        layoutcheckBoxesPanel.setHgap(20);
        checkBoxesPanel.setLayout(layoutcheckBoxesPanel);

        // Both boxes start checked, so headers and bodies are both selected until the user clears
        // one.
        headersBox = new JCheckBox("Headers",true);
        bodyBox = new JCheckBox("Bodies",true);
        checkBoxesPanel.add(headersBox);
        checkBoxesPanel.add(bodyBox);
        panelButton.add(boutonCompare);
        panelButton.add(checkBoxesPanel,BorderLayout.EAST);
        contentPane.add(textZonePanel);
        JPanel menuBas =new JPanel();
        menuBas.setLayout(new BorderLayout());
        menuBas.add(panelButton,BorderLayout.CENTER);
        contentPane.add(menuBas, BorderLayout.SOUTH);
    }

    public JCheckBox getHeadersBox(){
        return headersBox;
    }
    public JCheckBox getBodyBox(){
        return bodyBox;
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        JMenu mnuFile = new JMenu("File");
        mnuFile.setMnemonic(KeyEvent.VK_F);

        // Menu Open
        JMenu mnuOpen = new JMenu("Open");
        mnuOpen.setIcon(new ImageIcon(Developpeur.class.getResource("/img/open.png")));
        mnuOpen.setMnemonic(KeyEvent.VK_O);

        JMenuItem itemOpenLeft = new JMenuItem(actionOpenInLeft);
        itemOpenLeft.setMnemonic(KeyEvent.VK_L);
        // Ctrl+L opens into the left area and Ctrl+R into the right area. These work alongside the
        // L and R mnemonics inside the Open menu.
        itemOpenLeft.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
        JMenuItem itemOpenRight = new JMenuItem(actionOpenInRight);
        itemOpenRight.setMnemonic(KeyEvent.VK_R);
        itemOpenRight.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));

        mnuOpen.add(itemOpenLeft);
        mnuOpen.add(itemOpenRight);

        mnuFile.add(mnuOpen);
        mnuFile.addSeparator();



        JMenu mnuSave = new JMenu(Tr.t("Enregistrer"));
        mnuSave.setIcon(new ImageIcon(Developpeur.class.getResource("/img/save.png")));
        mnuSave.setMnemonic(KeyEvent.VK_S);

        JMenuItem itemSaveLeft = new JMenuItem(Tr.t("Enregistrer la Gauche"));
        JMenuItem itemSaveRight = new JMenuItem(Tr.t("Enregistrer la Droite"));

        mnuSave.add(itemSaveLeft);
        mnuSave.add(itemSaveRight);

        mnuFile.add(mnuSave);
        mnuFile.addSeparator();

        JMenu mnuSaveAs = new JMenu("Save As");
        mnuSaveAs.setIcon(new ImageIcon(Developpeur.class.getResource("/img/save_as.png")));
        mnuSaveAs.setMnemonic(KeyEvent.VK_A);

        JMenuItem itemSaveAsLeft = new JMenuItem("Save left As...");
        JMenuItem itemSaveAsRight = new JMenuItem("Save right As...");

        mnuSaveAs.add(itemSaveAsLeft);
        mnuSaveAs.add(itemSaveAsRight);

        mnuFile.add(mnuSaveAs);
        mnuFile.addSeparator();



        // actionExit is not declared in this class, so it is inherited. The item reuses that
        // action and only adds an icon and a mnemonic.
        JMenuItem itemExit = new JMenuItem(actionExit);
        itemExit.setIcon(new ImageIcon(Developpeur.class.getResource("/img/exit.png")));
        itemExit.setMnemonic(KeyEvent.VK_E);
        mnuFile.add(itemExit);

        menuBar.add(mnuFile);

        JMenu mnuHelp = new JMenu("Help");
        mnuHelp.setMnemonic(KeyEvent.VK_H);
        menuBar.add(mnuHelp);

        return menuBar;
    }


    /**
     * Replaces the whole left text and moves the caret back to 0, so the view shows the start of
     * the request instead of the old caret position.
     */
    public void setLeftTextArea(String msgTextArea) {
        this.msgTextArea.setText(msgTextArea);
        this.msgTextArea.setCaretPosition(0);
    }

    /**
     * Works like the left setter, for the right area.
     */
    public void setRightTextArea(String msgTextArea2) {
        this.msgTextArea2.setText(msgTextArea2);
        this.msgTextArea2.setCaretPosition(0);
    }
}
