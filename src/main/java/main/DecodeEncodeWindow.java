/*
 * Builds an encode/decode window. A combo box in the menu bar picks one of the labels in choices,
 * the left area holds the input and the right area the output, and the Décoder/Encoder buttons at
 * the bottom fire ActionDecode and ActionEncode, each given this window. Those listeners reach the
 * state through getCombobox, getIndex and the two text-area getters, which return the fields set
 * in initContextualComponents. The constructor must create the combo box before createMenuBar
 * places it, and it builds every component before calling setVisible.
 */
package main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class DecodeEncodeWindow extends AbstractWindow{
	private JComboBox combobox ;
	/**
	 * Order matters: getIndex returns a position in this array, and these labels are matched as
	 * strings by the strategy factory.
	 */
	private String[] choices = { "Base64","URL","Base32","Base58","Escape for PHP","AddSlashes", "StandardizeText", "HtmlSpecialChars","HtmlEntities", "PHP Serialization", "StripTags" , "Timestamp"};
	private TextArea leftTextArea;
	private TextArea rightTextArea;
    /**
     * Constructeur.
     */
	public DecodeEncodeWindow() {
		super(Tr.t("Encoder / Décoder"),800,400);
		// Replaces the size given to the superclass: the width is 80% of the screen width cast
		// down to an int (a 1920-pixel screen gives 1536), and the height is fixed at 600.
		setBounds(100, 100, ((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()*0.8)), 600);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/" + Identite.get().logo)));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Fc.fermerJFrameSiEchap(this, getContentPane());
		// Created here so that createMenuBar, called afterwards, has a non-null box to add.
		combobox = new JComboBox(choices);
		initContextualComponents();
		setJMenuBar (createMenuBar());
		setVisible(true);
	}

	public JComboBox getCombobox() {
		return this.combobox;
	}

	/**
	 * Returns -1 when nothing is selected, as JComboBox does; otherwise it is the position in
	 * choices.
	 */
	public int getIndex() {
		return this.combobox.getSelectedIndex();
	}

	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(this.combobox);
		return menuBar;
	}

	public TextArea getLeftTextArea() {
		return leftTextArea;
	}

	public TextArea getRightTextArea() {
		return rightTextArea;
	}

	private void initContextualComponents() {
		JPanel contentPane = (JPanel) getContentPane();

		// zone de saisie
		JPanel textZonePanel = new JPanel();
		// One row and two columns, so input and output get equal widths with a 20-pixel gap
		// between them.
		GridLayout layoutTextZonePanel = new GridLayout(1, 2);
		layoutTextZonePanel.setHgap(20);
		textZonePanel.setLayout(layoutTextZonePanel);

		// entrée à gauche, sortie à droite
		leftTextArea = new TextArea();
		JScrollPane leftScrollPane = new JScrollPane(leftTextArea);

		rightTextArea = new TextArea();
		JScrollPane rightScrollPane = new JScrollPane(rightTextArea);

		JPanel pLabelScroolL = new JPanel(new BorderLayout());
		pLabelScroolL.add(leftScrollPane, BorderLayout.CENTER);
        pLabelScroolL.add(new JLabel(Tr.t("Entrée"), JLabel.CENTER), BorderLayout.NORTH);
        
        JPanel pLabelScroolR = new JPanel(new BorderLayout());
        pLabelScroolR.add(rightScrollPane, BorderLayout.CENTER);
        pLabelScroolR.add(new JLabel(Tr.t("Sortie"), JLabel.CENTER), BorderLayout.NORTH);
		
		textZonePanel.add(pLabelScroolL);
		textZonePanel.add(pLabelScroolR);
		
		//les boutons
		JPanel panelButton  = new JPanel();
		
		JButton DecodeButton  = new JButton(Tr.t("Décoder"));
		DecodeButton.addActionListener(new ActionDecode(this));
		JButton EncodeButton  = new JButton(Tr.t("Encoder"));
		EncodeButton.addActionListener(new ActionEncode(this));
	    
		panelButton.add(DecodeButton);
		panelButton.add(EncodeButton);
		
		// Added without a constraint. Under the BorderLayout that the next add relies on, this
		// panel fills the centre above the button row.
		contentPane.add(textZonePanel);
	    contentPane.add(panelButton , BorderLayout.SOUTH);	
	}
}
