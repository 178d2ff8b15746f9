/*
 * Lays out two labelled text areas, the request's raw text on the left and Grimport code on the
 * right, above a Generate button and a checkbox panel. The constructor builds the components
 * first, then the menu bar, and shows the window last. The button listener, the checkbox helper
 * and the menu builder each receive this window, and the getters give them the two text areas and
 * the checkbox holder.
 */
package main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

class GrimportGeneratorWindow extends AbstractWindow {
	
	private TextArea leftTextArea;
	private TextArea rightTextArea;
	private CheckBoxGenerate checkbox;

	/**
	 * Create the frame.
	 */
	public GrimportGeneratorWindow() {
		super(Tr.t("Générer du Grimport à partir d'une requête"), 400, 400);
		// Width is 80% of the screen width, e.g. 1536 px on a 1920 px screen; height stays at 600
		// px.
		setBounds(100, 100, (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth()*0.8), 600);
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/"+Identite.get().logo)));
		// Closing disposes only this frame rather than exiting the application.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Fc.fermerJFrameSiEchap(this, getContentPane());
		
		// Must run before the getters are used: the text area and checkbox fields stay null until
		// it assigns them.
		this.initContextualComponents();
		
		this.setJMenuBar(createMenuBar());
		
		setVisible(true);
	}
	/**
	 * @return la zone de texte de gauche
	 */
	public TextArea getLeftTextArea() {
		return leftTextArea;
	}
	/**
	 * @return la zone de texte de droite
	 */
	public TextArea getRightTextArea() {
		return rightTextArea;
	}
	public CheckBoxGenerate getCheckBox(){
		return checkbox;
	}
	
	
	
	private void initContextualComponents() {
		JPanel contentPane = (JPanel) getContentPane();
		
		JPanel textZonePanel = new JPanel();
		// One row of two equal-width columns 20 px apart, so each text area takes half the width.
		GridLayout layoutTextZonePanel = new GridLayout(1, 2);
		layoutTextZonePanel .setHgap(20);
		textZonePanel.setLayout(layoutTextZonePanel);
		
		
		leftTextArea = new TextArea();
		JScrollPane leftScrollPane = new JScrollPane(leftTextArea);
		
		
		rightTextArea = new TextArea();
		JScrollPane rightScrollPane = new JScrollPane(rightTextArea) ; 
		
		
		
		JPanel pLabelScroolL = new JPanel(new BorderLayout());
		pLabelScroolL.add(leftScrollPane,BorderLayout.CENTER);
		pLabelScroolL.add(new JLabel(Tr.t("RAW de la requête"),SwingConstants.CENTER), BorderLayout.NORTH);
		
		JPanel pLabelScroolR = new JPanel(new BorderLayout());
		pLabelScroolR.add(rightScrollPane,BorderLayout.CENTER);
		pLabelScroolR.add(new JLabel(Tr.t("Code Grimport"),SwingConstants.CENTER), BorderLayout.NORTH);
		
		textZonePanel.add(pLabelScroolL);
		textZonePanel.add(pLabelScroolR);
		
		JPanel panelButton = new JPanel();
		
		JButton GenerateButton = new JButton(Tr.t("Générer"));
		GenerateButton.addActionListener(new ActionGenerateGrimport(this));
		
		// Ajout des checkBox sur la droite pour paramètrer le fichier grimport généré 
		checkbox = new CheckBoxGenerate(this);
		// Returns the panel holding the boxes; the CheckBoxGenerate instance is kept in the field
		// so getCheckBox can hand it out.
		JPanel checkBoxesPanel = checkbox.initComponents();
		
		panelButton.add(GenerateButton);
		panelButton.add(checkBoxesPanel, BorderLayout.EAST);
		
		
		contentPane.add(textZonePanel);
		contentPane.add(panelButton, BorderLayout.SOUTH);
	}

	

	private JMenuBar createMenuBar() {
		MenuBarGenerateGrimport menuBarCreator = new MenuBarGenerateGrimport(this);
		return menuBarCreator.createMenuBar();
	}
}
