/*
 * Swing window for working on large files: two text areas side by side above a row of three
 * buttons, each paired with a number spinner. The action listeners receive the window itself and
 * can read the spinners through the int getters and the two text areas through their getters. The
 * menu bar comes from MenuBarGestionFichiers, which also gets the window.
 */
package main;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

class GestionFichiersWindow extends AbstractWindow {

	private TextArea leftTextArea;
    private TextArea rightTextArea;
    
    /**
     * The components are built before the menu bar is attached and the window shown; the spinner
     * fields already exist here because field initializers run before the constructor body.
     */
    public GestionFichiersWindow() {
        super("Gestion de gros fichiers", 800, 400);
        initContextualComponents();
        setJMenuBar(createMenuBar());
        setVisible(true);
    }
    
    /**
     * Each spinner holds an int up to 999999999, so the (int) casts in the getters hold. The split
     * count starts at 1: a value of 0 given to separerFichierLignes divides by zero.
     */
    private SpinnerModel modelPremiere = new SpinnerNumberModel (0, 0, 999999999, 1);
    /**
     * Spinner for the first-lines button, starting at 0.
     */
    private JSpinner spinnerPremiere = new JSpinner(modelPremiere);
    
    private SpinnerModel modelDerniere = new SpinnerNumberModel (0, 0, 999999999, 1);
    /**
     * Spinner for the last-lines button, starting at 0.
     */
    private JSpinner spinnerDerniere = new JSpinner(modelDerniere);
    
    private SpinnerModel modelSeparer = new SpinnerNumberModel (1, 1, 999999999, 1);
    /**
     * Spinner for the split button, whose minimum of 1 keeps zero out.
     */
    private JSpinner spinnerSeparer = new JSpinner(modelSeparer);
    
    public int getValuePremiere(){
    	return (int) spinnerPremiere.getValue();
    }
    
    public int getValueDerniere(){
    	return (int) spinnerDerniere.getValue();
    }
    public int getValueSeparer(){
    	return (int) spinnerSeparer.getValue();
    }

    public TextArea getLeftTextArea() {
		return leftTextArea;
	}

	public TextArea getRightTextArea() {
		return rightTextArea;
	}

	/**
	 * MenuBarGestionFichiers is given this window and builds the bar.
	 */
	private JMenuBar createMenuBar() {
        return (new MenuBarGestionFichiers(this)).createMenuBar();
    }

    private void initContextualComponents() {
        JPanel contentPane = (JPanel) getContentPane();
        JPanel textZonePanel = new JPanel();
        // One row of two columns with a 20-pixel gap holds the two scrollable text areas.
        GridLayout layoutTextZonePanel = new GridLayout(1, 2);
        layoutTextZonePanel.setHgap(20);
        textZonePanel.setLayout(layoutTextZonePanel);  
        leftTextArea = new TextArea();
        JScrollPane leftScrollPane = new JScrollPane(leftTextArea);
        rightTextArea = new TextArea();
        JScrollPane rightScrollPane = new JScrollPane(rightTextArea);
        textZonePanel.add(leftScrollPane);
        textZonePanel.add(rightScrollPane);
        
        JPanel panelButton = new JPanel();
        JButton LirePremiere = new JButton("Premieres Lignes");
        LirePremiere.setToolTipText("Lire les premi\u00ef\u00bf\u00bdres lignes");
        LirePremiere.addActionListener(new ActionLirePremiereLignes(this));
        
        JButton LireDerniere = new JButton("Dernieres Lignes");
        LireDerniere.setToolTipText("Lire les dernieres lignes");
        LireDerniere.addActionListener(new ActionLireDerniereLignes(this));
        
        JButton SeparerFichier = new JButton("Separer fichier");
        SeparerFichier.setToolTipText("Separer le fichier voluminuex");
        SeparerFichier.addActionListener(new ActionSeparer(this));
       
        
        // Each button is followed by the spinner that holds its count.
        panelButton.add(LirePremiere);
        panelButton.add(spinnerPremiere);
        panelButton.add(LireDerniere);
        panelButton.add(spinnerDerniere);
        panelButton.add(SeparerFichier);
        panelButton.add(spinnerSeparer);
        
        contentPane.add(textZonePanel);
        // The buttons go to the SOUTH area beneath the text areas.
        contentPane.add(panelButton, BorderLayout.SOUTH);
        
    }
	
}
