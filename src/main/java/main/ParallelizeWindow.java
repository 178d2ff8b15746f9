package main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

@SuppressWarnings("serial")
class ParallelizeWindow extends AbstractWindow
{
	/**
	 * Zone de texte à gauche qui sera le code à parralléliser
	 */
	private TextArea leftTextArea;
	
	/**
	 * Zone de texte à droite qui contiendra le code parralléliser
	 */
	private TextArea rightTextArea;
	
	public ParallelizeWindow()
	{
		super(Tr.t("Assistant de parallelisation"), 800, 400);
		// The size passed to super is replaced here: width becomes 80% of the screen width (1920
		// px gives 1536) and height is fixed at 600.
		setBounds(100, 100, (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 0.8), 600);
		setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/" + Identite.get().logo)));
		// Closing disposes only this window, so the rest of the application keeps running.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The text areas must exist before the menu bar is built, since MenuBarParallelize
		// receives this window and may reach them through the getters.
		initContextualComponents();
		setJMenuBar(createMenuBar());
		this.setVisible(true);
	}

	/**
	 * retourne la zone de texte à gauche qui sera le code à parralléliser
	 */
	public TextArea getLeftTextArea() 
	{
		return leftTextArea;
	}

	/**
	 * retourne la zone de texte à droite qui contiendra le code parralléliser
	 */
	public TextArea getRightTextArea() 
	{
		return rightTextArea;
	}
	
	/**
	 * Creates the menuBar of this window
	 * @return a JMenuBar customized for this window
	 */
	private JMenuBar createMenuBar() 
	{
		return new MenuBarParallelize(this).createMenuBar();
	}

	/**
	 * Description des composants graphique 
	 * la méthode qui va mettre en place les zones textes
	 */
	private void initContextualComponents() 
	{	
		JPanel contentPane = (JPanel) this.getContentPane();
		JPanel textZonePanel = new JPanel();
		// One row, two columns: the source code sits on the left and the result on the right, 20
		// px apart.
		GridLayout layoutTextZonePanel = new GridLayout(1, 2);
		layoutTextZonePanel.setHgap(20);
		textZonePanel.setLayout(layoutTextZonePanel);
		
		leftTextArea = new TextArea();
		JScrollPane leftScrollPane = new JScrollPane(leftTextArea);
		
		rightTextArea = new TextArea();
		JScrollPane rightScrollPane = new JScrollPane(rightTextArea);
		
		/* mise en place du Label pour chacune des ScroolPane */
		JPanel pLabelScroolL= new JPanel(new BorderLayout());
		pLabelScroolL.add(leftScrollPane, BorderLayout.CENTER);
		pLabelScroolL.add(new JLabel(Tr.t("Code non parallelisé"), SwingConstants.CENTER), BorderLayout.NORTH);
		
		JPanel pLabelScroolR= new JPanel(new BorderLayout());
		pLabelScroolR.add(rightScrollPane, BorderLayout.CENTER);
		pLabelScroolR.add(new JLabel(Tr.t("Code parallelisé"), SwingConstants.CENTER), BorderLayout.NORTH);
		
		/* Ajout on ajoute la JScrollPane aux bons emplacement 1 à gauche et l'autre à droite */
		textZonePanel.add(pLabelScroolL);
		textZonePanel.add(pLabelScroolR);
		

		JPanel panelButton = new JPanel();
		JButton GenerateButton = new JButton("Paralleliser");
		GenerateButton.setToolTipText("transforme du code sï¿½quentiel en code parallï¿½le");
		// The button action receives the window itself so that it can read the left area and write
		// the right one.
		GenerateButton.addActionListener(new ActionParallelize(this));
		panelButton.add(GenerateButton);
		
		// Added with no constraint, which the content pane's BorderLayout treats as CENTER, so the
		// text zones take all the space left over by the button row.
		contentPane.add(textZonePanel);
		contentPane.add(panelButton, BorderLayout.SOUTH);
	}
}
