/*
 * Provides a Swing editor panel for Groovy scripts that runs in one of two modes. Normal mode uses
 * an RSyntaxTextArea with syntax colouring, folding, a breakpoint gutter, autocompletion and
 * search highlighting. Simple mode uses a plain JTextArea. init builds whichever mode is active
 * and attaches the mouse and key listeners. Key presses drive search, replace, saving, marker
 * insertion, debugger stepping and Groovy evaluation of the selection, and they switch modes when
 * the text crosses one million characters. Breakpoints are kept as one-based line lists, one per
 * script tab (typeScript indexes 0, 1 and 2), and are redrawn into the gutter under the monitor of
 * the shared breakpoint scanner.
 */
package main;

import com.google.api.client.repackaged.com.google.common.base.CharMatcher;

import groovy.lang.GroovyShell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;
import javax.swing.text.Utilities;

import jregex.Matcher;
import jregex.Pattern;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.autocomplete.BasicCompletion;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.LanguageAwareCompletionProvider;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.folding.Fold;
import org.fife.ui.rsyntaxtextarea.folding.FoldManager;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.IconGroup;
import org.fife.ui.rtextarea.IconRowHeader;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.fife.ui.rtextarea.ToolTipSupplier;

/**
 * Panel that holds the editor component. init can run several times on the same instance, through
 * recreer or adapterEditeurAuMode, and each run replaces the child components and textArea.
 */
public class Editeur extends JPanel {
	
	/**
	 * Holds an RSyntaxTextArea in normal mode and a plain JTextArea in simple mode, so any cast to
	 * RSyntaxTextArea must first check modeNormal.
	 */
	public JTextArea textArea;
	public Site siteDuScriptInitialise = null;
	/**
	 * Chooses which component init builds. The key listener also toggles it at the
	 * million-character threshold, and the highlight methods do nothing while it is false.
	 */
	boolean modeNormal = true;
	
	/**
	 * Static, so every editor shares it. init creates and starts it only while the field is null,
	 * and simple mode sets its stop flag.
	 */
	static BalayeurDeVariables BalayeurDeVariables = null;
	static BalayeurDesErreurs BalayeurDesErreurs = null;	
	/**
	 * developpeur is stored before init runs, because init passes it to the scanner threads and
	 * its listeners read it.
	 */
	Editeur( Developpeur developpeur, boolean isCloud ) { 
		this.developpeur = developpeur;
		setLayout(new BorderLayout());
		init( isCloud );

	}

	/**
	 * True only between a left double-click press and the next press that is not a double click.
	 * While it is true, dragging snaps the selection to whole words around debutMot..finMot.
	 */
	private boolean wordSelectingMode = false;
	
	// Position du mot sélectionné sur double clic pour que l'accrochage souris ne se déplace pas au survol
	private int debutMot;
	private int finMot;

	/**
	 * Names found in the editor text. LinkedHashSet keeps them in first-seen order and drops
	 * duplicates, and both sets feed the code completion provider.
	 */
	public LinkedHashSet<String> variablesDansLediteur = new LinkedHashSet<>();
	public LinkedHashSet<String> fonctionsDansLediteur = new LinkedHashSet<>();
	Developpeur developpeur;

	/**
	 * These exist only in normal mode. The four icon groups load the breakpoint, disabled
	 * breakpoint, current line and combined icons from img/ as png files.
	 */
	Gutter gutter = null;
	IconGroup iconGroup = null;
	IconGroup iconGroupPointArretOff = null;
	IconGroup iconGroup2 = null;
	IconGroup iconGroup3 = null;
	IconRowHeader iconeRowHeader = null;
	/**
	 * One list of one-based breakpoint line numbers per script tab, for typeScript indexes 0, 1
	 * and 2. The toggle, clear and redraw code reads and writes them inside
	 * synchronized(balayeurDesPointsDArret).
	 */
	ArrayList<Integer> pointsArretsLignesInitial = new ArrayList<Integer>();
	ArrayList<Integer> pointsArretsLignesForpage = new ArrayList<Integer>();
	ArrayList<Integer> pointsArretsLignesFinal = new ArrayList<Integer>();
	/**
	 * Its monitor is the lock used for the three breakpoint lists, so it must be non-null before a
	 * breakpoint is toggled, cleared or redrawn.
	 */
	static BalayeurDesPointsDArret balayeurDesPointsDArret;
	JScrollPane scrollPane;
	/**
	 * Kept so that recreer and the key-driven mode switch can call init with the same value.
	 */
	boolean isCloud = false;
	boolean evaluationCtrlMajI = false;
	
	
	RecreateurEditeur recreateurEditeur = null;
	/**
	 * Builds the editor for the current mode. It runs again on the same panel: removeAll drops the
	 * earlier scroll pane, and the listeners are attached to the newly created text area.
	 */
	void init( boolean isCloud ) { 
		// Configuration is loaded on first use, because Developpeur.conf is read just below.
		if ( Developpeur.conf == null )
			Configuration.charger();
        this.isCloud = isCloud;
        if (Developpeur.conf.forcerEditeurModeSimple)
        	modeNormal = false;
        
        if ( modeNormal )
        {
        	RSyntaxTextArea textArea = new RSyntaxTextArea( );
        	this.textArea = textArea;

        	textArea.setSyntaxEditingStyle( "text/groovy" );
        	textArea.setCodeFoldingEnabled( true );
        	textArea.setAutoIndentEnabled(true);
        	textArea.setLineWrap(true);
        	// RTextScrollPane supplies the gutter that carries the icon row used for breakpoints
        	// and the fold indicators.
        	RTextScrollPane sp = new RTextScrollPane( textArea ) ;
        	scrollPane = sp;


        	sp.setIconRowHeaderEnabled( true );
        	sp.setFoldIndicatorEnabled(true);

        	gutter = sp.getGutter();
        	iconGroup = new IconGroup("point-arret", "img/", null, "png", null);
        	iconGroupPointArretOff  = new IconGroup("point-arret-off", "img/", null, "png", null);
        	iconGroup2 = new IconGroup("ligne-actuelle", "img/", null, "png", null);
        	iconGroup3 = new IconGroup("point-arre-et-ligne-actuelle", "img/", null, "png", null);
        	gutter.setBookmarkingEnabled( true);

        	// Scans the gutter's children for the IconRowHeader. If none is found, no click
        	// listener is installed and breakpoints cannot be toggled with the mouse.
        	Component[] composants = gutter.getComponents();
        	for ( int i = 0; i < composants.length; i++)
        	{
        		Component comp = composants[i];

        		if ( comp instanceof IconRowHeader )
        			iconeRowHeader = (IconRowHeader)comp;
        	}

        	if ( iconeRowHeader != null )
        		iconeRowHeader.addMouseListener(new MouseListener() {

        			@Override
        			public void mouseReleased(MouseEvent e) {
        			}

        			@Override
        			public void mousePressed(MouseEvent e) {
        			}

        			@Override
        			public void mouseExited(MouseEvent e) {
        			}

        			@Override
        			public void mouseEntered(MouseEvent e) {
        			}

        			// Toggles a breakpoint on the clicked line for the script tab now selected. An
        			// existing breakpoint icon on that row means remove; otherwise the line is
        			// added. offsetToLigne is one-based and the gutter is zero-based. Example: a
        			// click on the fifth line gives ligne 5, reads the icons of row 4 and stores
        			// 5.
        			@Override
        			public void mouseClicked(MouseEvent e) {
        				if ( e.isConsumed() )
        					return;

        				
        				Integer ligne;
        				if ( ( ligne = offsetToLigne( e.getPoint() ) ) != null )
        				{
        					try {
        						// A row beyond the document makes getTrackingIcons throw
        						// BadLocationException. The empty catch below swallows it, so the
        						// click then does nothing.
        						GutterIconInfo[] pointsDejaPresents = iconeRowHeader.getTrackingIcons( ligne - 1 );

        						synchronized( balayeurDesPointsDArret )
        						{
        							if ( BalayeurDesPointsDArret.isIconePresentIsPointArret( pointsDejaPresents ) )
        							{
        								// ligne is an Integer, so remove(Object) is called: it
        								// removes the first element equal to the line number, not
        								// the element at that index.
        								if ( Developpeur.developpeur.typeScript.getSelectedIndex() == 0 )
        									pointsArretsLignesInitial.remove( ligne );
        								else if ( Developpeur.developpeur.typeScript.getSelectedIndex() == 1 )
        									pointsArretsLignesForpage.remove( ligne );
        								else if ( Developpeur.developpeur.typeScript.getSelectedIndex() == 2 )
        									pointsArretsLignesFinal.remove( ligne );
        							}
        							else
        							{

        								if ( Developpeur.developpeur.typeScript.getSelectedIndex() == 0 )
        									pointsArretsLignesInitial.add(ligne);
        								else if ( Developpeur.developpeur.typeScript.getSelectedIndex() == 1 )
        									pointsArretsLignesForpage.add(ligne);
        								else if ( Developpeur.developpeur.typeScript.getSelectedIndex() == 2 )
        									pointsArretsLignesFinal.add(ligne);
        							}

        							// The redraw runs inside the same lock, so the gutter shows
        							// the list just changed.
        							raffraichirIconesBarrePointsArret();
        						}

        					} catch (BadLocationException bl)
        					{

        					}
        				}

        			}
        		});

        	removeAll();
        	add(sp, BorderLayout.CENTER) ;

        	// Installs completion on the new text area and registers it with the shared tooltip
        	// manager, so the tooltips set through setToolTipSupplier can appear.
        	setAutoCompleteur();
        	ToolTipManager.sharedInstance().registerComponent( textArea );

        	// The scanner threads are static and shared by every editor, so each one is created
        	// and started only while its field is still null.
        	if ( BalayeurDeVariables == null )
        	{
        		BalayeurDeVariables = new BalayeurDeVariables( developpeur );
        		BalayeurDeVariables.start();
        	}


        	if ( balayeurDesPointsDArret == null )
        	{
        		balayeurDesPointsDArret = new BalayeurDesPointsDArret( developpeur );
        		balayeurDesPointsDArret.start();
        	}
        	FoldManager manager = textArea.getFoldManager();


        	// Any fold manager property change calls cacherPliage, which collapses the HIDE_FOLD
        	// folds once per loaded text.
        	manager.addPropertyChangeListener( new PropertyChangeListener() {

        		@Override
        		public void propertyChange(PropertyChangeEvent evt) {

        			cacherPliage();
        		}
        	});


        	textArea.addMouseListener(new MouseAdapter() { 

        		public void mouseClicked(MouseEvent e) { 

        			// A double click highlights the other occurrences of the trimmed selection and
        			// then reselects start..end. Any other click clears the highlights, if some
        			// are shown.
        			if ( e.getClickCount() == 2 ) {
        				String selection = textArea.getSelectedText();
        				int start = textArea.getSelectionStart();
        				int end = textArea.getSelectionEnd();
        				if ( selection != null ) {
        					surbrillance( selection.trim() );

        					try {
        						textArea.select( start, end );  
        					} catch ( Exception ex ) {
        						ex.printStackTrace();
        					}
        				}
        			}
        			else
        			{
        				if ( surbrillanceActive )
        					supprimerSurbrillance();
        			}

        		} 


        		// A left double press records the chosen word, with caret dot and mark sorted so
        		// that debutMot <= finMot, and turns word snapping on. Any other press turns it
        		// off. Example: dot 15 and mark 10 give debutMot 10 and finMot 15.
        		@Override
        		public void mousePressed(MouseEvent e) {
        			super.mousePressed(e);
        			Caret caret = textArea.getCaret();

        			if (caret != null)
        			{

        				int nclicks = e.getClickCount();

        				if (SwingUtilities.isLeftMouseButton(e) && !e.isConsumed() && nclicks == 2) {

        					int p1 = Math.min(caret.getDot(), caret.getMark());
        					int p2 = Math.max(caret.getDot(), caret.getMark());
        					debutMot = p1;
        					finMot = p2;

        					wordSelectingMode = true;

        				} else {
        					wordSelectingMode = false;
        				}
        			}
        		}

        		// ToolTipManager.sharedInstance is application-wide. The initial delay is 1500 ms
        		// while the pointer is over the text and 200 ms after it leaves.
        		@Override
        		public void mouseEntered(MouseEvent e) {
        			ToolTipManager.sharedInstance().setInitialDelay(1500);
        		}

        		@Override
        		public void mouseExited(MouseEvent e) {
        			ToolTipManager.sharedInstance().setInitialDelay(200);
        		}
        	}); 


        	textArea.addMouseMotionListener( new MouseMotionListener() {

        		@Override
        		public void mouseMoved(MouseEvent e) {
        		}

        		// While word snapping is on, keeps the double-clicked word fully selected and
        		// extends the selection by whole words. Example with the word at 10..15: caret at
        		// 12 keeps 10..15; caret at 30 selects from 10 to the end of the word holding
        		// offset 29; caret at 4 selects from 15 back to the start of the word at 4.
        		@Override
        		public void mouseDragged(MouseEvent e) {
        			Caret caret = textArea.getCaret();

        			if ((caret == null) || (!wordSelectingMode) ||
        					e.isConsumed() ||
        					!SwingUtilities.isLeftMouseButton(e)) {
        				return;
        			}

        			/* Snap to beginning/end of word, simple-style. */
        			Position.Bias[] biasRet = new Position.Bias[1];
        			RSyntaxTextArea c = textArea;
        			int pos = c.getCaretPosition();
        			if (biasRet[0] == null) {
        				biasRet[0] = Position.Bias.Forward;
        			}
        			try {
        				if ( debutMot <= pos && pos <= finMot )
        				{
        					caret.setDot( debutMot );
        					caret.moveDot( finMot );

        				} else if (finMot < pos) {
        					caret.setDot(debutMot);
        					caret.moveDot( Utilities.getWordEnd(c, pos-1) );

        				} else if (debutMot > pos) {
        					caret.setDot(finMot);
        					caret.moveDot( Utilities.getWordStart(c, pos) );
        				}
        			} catch (BadLocationException bl) {
        				// An offset that the word utilities reject only triggers the look-and-feel
        				// error feedback; the selection stays as it was.
        				UIManager.getLookAndFeel().provideErrorFeedback(c);
        			}

        		}
        	});

        	this.textArea = textArea;
        }
        else
        {
        	// Simple mode uses a plain JTextArea with no horizontal scroll bar and sets the stop
        	// flag of each shared scanner thread that exists.
        	textArea = new JTextArea();
        	this.textArea.setLineWrap( true );
        	
        	if ( BalayeurDeVariables != null )
               	BalayeurDeVariables.stop = true;
           	
           	if ( balayeurDesPointsDArret != null )
           		balayeurDesPointsDArret.stop = true;
           	
           	if ( BalayeurDesErreurs != null )
           		BalayeurDesErreurs.stop = true;
           	
           	JScrollPane sp = new JScrollPane( textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER ) ;
           	scrollPane = sp;
        	
        	removeAll();
        	add(sp, BorderLayout.CENTER) ;
        }
        
        // Added in both modes. Shortcuts that test modeNormal act only in normal mode; the others
        // also work in simple mode.
        textArea.addKeyListener( new KeyListener( ) {

        	@Override
        	public void keyTyped(KeyEvent e) {

        	}

        	@Override
        	public void keyPressed(KeyEvent e) {
        		if ( e.isConsumed() )
        			return;

        		// Stamped before any shortcut handling, so every unconsumed key press updates it,
        		// including those that only type text.
        		dernierDeclanchement =  System.currentTimeMillis();
        		// Ctrl+F or F3 shows the search bar, seeds it with the trimmed selection and jumps
        		// to the next match. Focus moves to the search field unless a cloud manager exists
        		// and the configuration forces simple mode.
        		if ( ( ( e.isControlDown() && e.getKeyCode() == KeyEvent.VK_F ) || e.getKeyCode() == KeyEvent.VK_F3 ) && modeNormal )
        		{
        			developpeur.rechercheEditeur.show();
        			developpeur.btnRemplacer.show();
        			developpeur.btnRechercher.show();
        			developpeur.btnRechercherArriere.show();
        			developpeur.btnCasse.show();
        			developpeur.btnRechercheRegex.show();
        			developpeur.remplacement.show();

        			supprimerSurbrillance();
        			if ( textArea.getSelectedText() != null && ! textArea.getSelectedText().equals( "" ) )
        			{
        				developpeur.rechercheEditeur.setText( textArea.getSelectedText().trim() );
        				prochainMatch( developpeur.rechercheEditeur.getText().trim() );
        			}



        			if ( GestionnaireCloud.gestionnaireCloud == null || ! Developpeur.conf.forcerEditeurModeSimple )
        			{
        				developpeur.rechercheEditeur.requestFocus();
        				developpeur.revalidate();
        				developpeur.rechercheEditeur.selectAll();
        			}
        		}
        		else if ( ( e.isControlDown() && e.getKeyCode() == KeyEvent.VK_H ) && modeNormal )
        		{

        			// Ctrl+H shows the same bar. With a selection, it seeds the search field,
        			// passes the replacement field and the trimmed selection to remremplacer, and
        			// then moves to the next match.
        			developpeur.rechercheEditeur.show();
        			developpeur.btnRemplacer.show();
        			developpeur.btnRechercher.show();
        			developpeur.btnRechercherArriere.show();
        			developpeur.btnCasse.show();
        			developpeur.btnRechercheRegex.show();
        			developpeur.remplacement.show();

        			supprimerSurbrillance();
        			if ( textArea.getSelectedText() != null && ! textArea.getSelectedText().equals( "" ) )
        			{
        				developpeur.rechercheEditeur.setText( textArea.getSelectedText().trim() );
        				remplacer( developpeur.remplacement.getText(), developpeur.rechercheEditeur.getText().trim() );
        				prochainMatch( developpeur.rechercheEditeur.getText().trim() );
        			}
        			if ( GestionnaireCloud.gestionnaireCloud == null || ! Developpeur.conf.forcerEditeurModeSimple )
        			{
        				developpeur.rechercheEditeur.requestFocus();
        				developpeur.revalidate();
        				developpeur.rechercheEditeur.selectAll();
        			}

        		}
        		else if ( e.isControlDown() && e.getKeyCode() == KeyEvent.VK_S ) {

        			// Ctrl+S saves through developpeur.enregistrerScript, with the save button
        			// wrapped in a BoutonTroisPoints.
        			developpeur.enregistrerScript( new BoutonTroisPoints( developpeur.btnEnregistrer, Tr.t( "Enregistrer" ) ), false );
        		}
        		else if ( e.isControlDown() && e.getKeyCode() == KeyEvent.VK_L ) {

        			// Ctrl+L wraps the selection between //LOCK and //LOCK_END lines. The end
        			// marker goes in first so the start offset stays valid; inserting at start
        			// first would shift end by the seven characters of "//LOCK\n". With no
        			// selection, both markers land at the caret.
        			int start = textArea.getSelectionStart();
        			int end = textArea.getSelectionEnd();
        			try
        			{
        				textArea.getDocument().insertString(end, "\n//LOCK_END", null);
        			} catch (BadLocationException E) {
        				E.printStackTrace();

        			}
        			try
        			{
        				textArea.getDocument().insertString(start, "//LOCK\n", null);
        			} catch (BadLocationException E) {
        				E.printStackTrace();
        			}


        		}
        		else if ( e.isControlDown() && e.getKeyCode() == KeyEvent.VK_M ) {

        			// Ctrl+M inserts a new line holding "//MATRICULE " and a random code at the
        			// caret.
        			int start = textArea.getCaretPosition();

        			int longueur = 4;
        			String matricule;

        			// The code is the SHA-1 digest of the text of a random double, read as a
        			// signed BigInteger and reduced with mod by the value Fc.pow returns for 30
        			// and longueur. mod always yields a non-negative value. The result is written
        			// in base 36 in upper case, and a draw shorter than four characters is
        			// repeated.
        			do {

        				BigInteger N36POW3 = Fc.pow( new BigInteger("30"), new BigInteger(""+longueur) ); 

        				MessageDigest md = null;
        				try {
        					md = MessageDigest.getInstance("SHA-1");
        				} catch (NoSuchAlgorithmException ex) {
        					ex.printStackTrace();
        				}

        				matricule =
        						new BigInteger(
        								md.digest( new String( Math.random() +"" ).getBytes() )
        								)
        						.mod(N36POW3)
        						.toString(36)
        						.toUpperCase();

        			} while ( matricule.length() < 4 );


        			try {
        				textArea.getDocument().insertString(start, "\n//MATRICULE " + matricule, null);
        			} catch (BadLocationException E) {
        				E.printStackTrace();
        			}



        		}
        		else if ( e.isControlDown() && e.getKeyCode() == KeyEvent.VK_K ) {

        			try {
        				// Ctrl+K appends two newlines and the configured marque text at the very
        				// end of the document, whatever the caret position.
        				textArea.getDocument().insertString(textArea.getDocument().getLength(), "\n\n" + Developpeur.conf.marque, null);
        			} catch (BadLocationException E) {
        				E.printStackTrace();
        			}



        		}
        		else if ( e.isControlDown() && e.getKeyCode() == KeyEvent.VK_G ) {

        			// Ctrl+G asks for a line number and moves the caret there.
        			boiteAllerALaLigne();

        		}
        		else if ( e.getKeyCode() == KeyEvent.VK_F7 ) {
        			// F7 calls libererDebuggeur directly on the event thread.
        			developpeur.libererDebuggeur();
        		}
        		else if ( e.getKeyCode() == KeyEvent.VK_F9 ) {
        			// F9 sets Developpeur.permissionF9. redesactiverModePasAPas becomes true if it
        			// already was or if Developpeur.ignoreBreakpointsPasAPas was true; otherwise
        			// it is left unchanged. libererDebuggeur then runs on a new thread after a 100
        			// ms pause, so the key handler does not wait for it.
        			boolean ignoreBreakpointsPasAPasAvant =  Developpeur.ignoreBreakpointsPasAPas;

        			if ( developpeur.redesactiverModePasAPas )
        				ignoreBreakpointsPasAPasAvant = true;

        			Developpeur.permissionF9 = true;
        			if ( ignoreBreakpointsPasAPasAvant )
        				developpeur.redesactiverModePasAPas = true;

        			if ( GestionnaireCloud.gestionnaireCloud == null || ! Developpeur.conf.forcerEditeurModeSimple )
        				textArea.requestFocus();
        			new Thread()
        			{
        				public void run()
        				{
        					try {
        						Thread.sleep( 100 );
        					} catch (InterruptedException e) {
        						e.printStackTrace();
        					}

        					developpeur.libererDebuggeur();
        				}
        			}.start();
        		}
        		else if ( e.isControlDown() && e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_I ) {
        			if ( textArea.getSelectedText() != null && ! textArea.getSelectedText().equals( "" ) && developpeur.bindingDebuggage != null )
        			{ 
        				Set<String> listeVariables;
        				synchronized( developpeur.bindingDebuggage ) {
        					listeVariables = developpeur.bindingDebuggage.getVariables().keySet();
        				}
        				
        				
        				try
        				{
        					// Local variables captured by the debugger are copied into the binding
        					// first. Variables whose existence is unknown and that the binding
        					// already holds are skipped, so the binding keeps its values for them.
        					// A failure on one variable is printed and the loop goes on.
        					if ( developpeur.variablesDebuggageLocales != null )
        					{
        						Iterator<Map.Entry<String, VariableLocale> > it = developpeur.variablesDebuggageLocales.entrySet().iterator();
        						while ( it.hasNext() )
        						{
        							Map.Entry<String, VariableLocale> variable = it.next();
        							String nomVariable = variable.getKey().toString();
        							VariableLocale variableLocale = variable.getValue(); 

        							try {
        								if ( variableLocale.isExistanceInconnue && listeVariables.contains( nomVariable ) )
        									continue;

        								synchronized( developpeur.bindingDebuggage ) {
        									developpeur.bindingDebuggage.setVariable( nomVariable, variableLocale.valeur );
        								}

        							} catch ( Exception ex ) {
        								ex.printStackTrace();
        							}
        						}
        					}
        					String aEvaluer = textArea.getSelectedText().trim();

        					boolean dejaPresente = false;
        					// A selection matching the pattern is first looked up with
        					// rechercheVariable. When that finds a value, it is shown (or the
        					// binding's value, for a local of unknown existence), and no
        					// evaluation runs.
        					if ( Fc.trouverTxtReturnNull("^([a-zA-Z][A-Za-z_0-9])*$", aEvaluer, 1 ) != null )
        					{
        						Object tentativeRecherche = developpeur.rechercheVariable( aEvaluer );
        						if ( tentativeRecherche != null)
        						{	
        							if ( listeVariables.contains( aEvaluer ) && developpeur.variablesDebuggageLocales != null )
        							{
        								VariableLocale variableLocale = developpeur.variablesDebuggageLocales.get( aEvaluer );

        								if ( variableLocale != null && variableLocale.isExistanceInconnue )
        								{
        									developpeur.afficherDansDebugger( developpeur.bindingDebuggage.getVariable( aEvaluer ) );
        									dejaPresente = true;
        								}
        							}
        							if ( ! dejaPresente )
        								developpeur.afficherDansDebugger( tentativeRecherche );


        							dejaPresente = true;
        						}
        					}
        					if ( ! dejaPresente )
        					{

        						// Any other selection is preprocessed for the selected tab's
        						// script type (index 0 INITIAL, 1 FORPAGE, any other FINAL). It is
        						// then evaluated by a GroovyShell over the debug binding, so
        						// assignments to undeclared names land in that binding. The debug
        						// tab is enabled and selected before the result is shown there.
        						String typeScript = "INITIAL";

        						if ( Developpeur.developpeur.typeScript.getSelectedIndex() == 0 )
        							typeScript = "INITIAL";
        						else if ( Developpeur.developpeur.typeScript.getSelectedIndex() == 1 )
        							typeScript = "FORPAGE";
        						else 
        							typeScript = "FINAL";


        						GroovyShell shell = new GroovyShell( developpeur.bindingDebuggage );

        						evaluationCtrlMajI = true;
        						Object retour = shell.evaluate( OrdonanceurScript.pretraitementScriptGroovy( aEvaluer, typeScript ) );
        						evaluationCtrlMajI = false;

        						developpeur.tabbedPane.setEnabledAt( 2, true );
        						developpeur.tabbedPane.setSelectedComponent( developpeur.panel_debug );
        						developpeur.afficherDansDebugger( retour );
        					}


        				}


        				catch ( Throwable erreur )
        				{
        					// Any Throwable, including one raised by the evaluated code, is sent
        					// to the debugger as its text followed by each stack frame. Frames
        					// whose class name contains Script, and whose method or class name
        					// contains run, get a marker carrying their line number.
        					StringBuilder aEcrire = new StringBuilder();
        					aEcrire.append(  erreur.toString() + "\n" );

        					StackTraceElement[] st = erreur.getStackTrace();
        					for ( int i = 0; i < st.length; i++ )
        					{
        						String finLigne = "";
        						if ( st[i].getClassName().contains( "Script" ) && ( st[i].getMethodName().contains( "run" ) ||st[i].getClassName().contains( "run" )  ) )
        						{
        							finLigne = ( "    \t\t\t!!!!!   <<< " + Tr.t("ERREUR A LA LIGNE") + " " + st[i].getLineNumber() + " >>>   !!!!!" ) ;
        						}
        						aEcrire.append( st[i].getClassName() + "." + st[i].getMethodName() + " #" + st[i].getLineNumber() + " @" + st[i].getFileName() + finLigne );
        					}
        					developpeur.afficherDansDebugger( aEcrire.toString() );

        					erreur.printStackTrace();
        				}
        			}
        		}		
        		else if (
        			    Character.isLetter(e.getKeyChar()) &&
        			    !(e.isControlDown()) &&
        			    !(e.isShiftDown()) &&
        			    !(e.isAltDown()) &&
        			!Fc.isMac()
        			&& ! Fc.isLinux()
        			&& modeNormal && ac != null
        			 ) {
        			// A plain letter key, with no Ctrl, Shift or Alt, closes any open completion
        			// windows and starts completion at once. This happens only when Fc.isMac and
        			// Fc.isLinux are both false and ac has been installed.
        			ac.hideChildWindows();
        	        ac.doCompletion();
        		}
        		
        		// After each unconsumed key press, the text length selects the mode. Over
        		// 1,000,000 characters switches to simple mode; 1,000,000 or fewer sets modeNormal
        		// back to true. Either switch rebuilds through adapterEditeurAuMode, and init
        		// still forces simple mode when the configuration asks for it. Example: a key
        		// press with 1,000,001 characters moves to simple mode.
        		if ( modeNormal && textArea.getText().length() > 1000000 )
        		{
        			modeNormal = false;
        			adapterEditeurAuMode( isCloud );
        		}
        		else if ( ! modeNormal && textArea.getText().length() <= 1000000 )
        		{
        			modeNormal = true;
        			adapterEditeurAuMode( isCloud );
        		}
        	}

        	@Override
        	public void keyReleased(KeyEvent e) {
        	}
        } );

        // Any earlier RecreateurEditeur of this panel has its stop flag set before a new one is
        // created for it.
        if ( recreateurEditeur != null )
        	recreateurEditeur.stop = true;
        
        recreateurEditeur = new RecreateurEditeur( this );
	}



	/**
	 * Rebuilds the editor in place and keeps the text, the breakpoint icons and the caret offset
	 * across init.
	 */
	void recreer( ) {
		
		String code = getText();
		Integer offset = textArea.getCaretPosition();
		
		init( isCloud );
		setText(code);
		raffraichirIconesBarrePointsArret();
		if ( offset != null )
			setCaretPosition(offset);
	}
	
	void boiteAllerALaLigne() {
		String ligne = JOptionPane.showInputDialog( Tr.t("Aller à la ligne") + " : ");
		if ( ligne != null && ! ligne.trim().equals("") )
		{
			try
			{
				allerALigne( Integer.parseInt( ligne.trim().replaceAll("([^0-9])", "") ) );
			} catch (Exception ex ) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Re-creates the editor after a mode change. The text is saved, this panel is removed from
	 * panel_script, rebuilt, refilled and added back under the same layout constraint string, and
	 * developpeur.editeur is pointed at it. The text is restored with textArea.setText, so the
	 * breakpoint lists are not copied here.
	 */
	void adapterEditeurAuMode( boolean isCloud ) {

		String contenuTmp = textArea.getText();
		developpeur.panel_script.remove( this );
		init( isCloud );
		
		textArea.setText( contenuTmp );
		
		
		
		developpeur.editeur = this;
		developpeur.panel_script.add(developpeur.editeur, "2, 10, 19, 1, fill, fill");
		
		if ( GestionnaireCloud.gestionnaireCloud == null || ! Developpeur.conf.forcerEditeurModeSimple )
			developpeur.panel_script.revalidate();
	}
	AutoCompletion ac ;
	synchronized void setAutoCompleteur() // l'éditeur avant le textArea, comme setText : pas d'interblocage
	{
		if ( modeNormal )
		{
			try
			{
				CompletionProvider provider;
				// Only normal mode gets completion. The text area, its AWT tree lock and its drop
				// target are all locked while the provider is built and installed. synchronized on
				// a null drop target throws NullPointerException, which the outer catch prints.
				synchronized( textArea ) {
					synchronized(textArea.getTreeLock()) {
						synchronized(textArea.getDropTarget()) {
				
							provider = createCompletionProvider();

							// Completion pops up automatically 500 ms after typing and shows a
							// description window and parameter help. It does not insert a lone
							// candidate without first showing the list.
							AutoCompletion ac = new AutoCompletion(provider);
							ac.setListCellRenderer(new CCellRenderer());
							ac.setShowDescWindow(true);
							ac.setAutoActivationDelay( 500 );
							ac.setAutoActivationEnabled( true );
							ac.setParameterAssistanceEnabled(true);
							ac.setAutoCompleteSingleChoices( false );
							ac.install((RSyntaxTextArea) textArea);
							this.ac = ac;
						}
					}
					
				}

				((RSyntaxTextArea) textArea).setToolTipSupplier((ToolTipSupplier) provider);


			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * In normal mode, empties the three breakpoint lists under the scanner lock and then removes
	 * every gutter icon, including the current debugger line marker.
	 */
	void nettoyerPointArret() {
		if ( modeNormal )
		{
			synchronized( balayeurDesPointsDArret )
			{
				pointsArretsLignesInitial.clear();
				pointsArretsLignesForpage.clear();
				pointsArretsLignesFinal.clear();
			}
			iconeRowHeader.removeAllTrackingIcons();

		}
	}
	/**
	 * One-based line where the debugger currently stands in each script tab, or null when it is
	 * nowhere. raffraichirIconesBarrePointsArret draws it.
	 */
	Integer ligneActuelleDebuggeurInitial = null;
	Integer ligneActuelleDebuggeurFinal = null;
	Integer ligneActuelleDebuggeurForpage = null;
	void raffraichirIconesBarrePointsArret()
	{
		if ( modeNormal )
		{
			// Returns before anything is cleared while the script type selector is not yet built.
			if ( Developpeur.developpeur.typeScript == null )
				return;

			iconeRowHeader.removeAllTrackingIcons();

			// With a selector index outside 0..2, both stay null: the icons are cleared and
			// nothing is drawn.
			ArrayList<Integer> pilePointsArret = null;
			Integer ligneActuelleDebuggeur = null;

			if ( Developpeur.developpeur.typeScript.getSelectedIndex() == 0 )
			{
				pilePointsArret = pointsArretsLignesInitial;
				ligneActuelleDebuggeur = ligneActuelleDebuggeurInitial;
			}
			else if ( Developpeur.developpeur.typeScript.getSelectedIndex() == 1 )
			{
				pilePointsArret = pointsArretsLignesForpage;
				ligneActuelleDebuggeur = ligneActuelleDebuggeurForpage;
			}
			else if ( Developpeur.developpeur.typeScript.getSelectedIndex() == 2 )
			{
				pilePointsArret = pointsArretsLignesFinal;
				ligneActuelleDebuggeur = ligneActuelleDebuggeurFinal;
			}

			boolean ligneActuelleIndiquee = false;
			if ( pilePointsArret != null )
				synchronized( balayeurDesPointsDArret ) {

					Iterator<Integer> it = pilePointsArret.iterator(); 
					while ( it.hasNext() )
					{
						Integer ligne = it.next();


						try {
							if ( ligneActuelleDebuggeur != null && ligneActuelleDebuggeur.equals( ligne ) ) 
							{
								// Lines are stored one-based, but the gutter takes zero-based
								// rows. A line past the end of the document makes
								// addLineTrackingIcon throw; the exception is printed and that
								// line is skipped.
								gutter.addLineTrackingIcon( ligne - 1, iconGroup3.getIcon("point-arre-et-ligne-actuelle") ) ;
								ligneActuelleIndiquee = true;
							}
							else
								gutter.addLineTrackingIcon( ligne - 1, Developpeur.ignoreBreakpointsLigne ? iconGroupPointArretOff.getIcon("point-arret-off") : iconGroup.getIcon("point-arret") ) ;


						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}
				}

			if ( ligneActuelleDebuggeur != null && ! ligneActuelleIndiquee )
			{
				try {
					gutter.addLineTrackingIcon( ligneActuelleDebuggeur - 1, iconGroup2.getIcon("ligne-actuelle") ) ;
				} catch (BadLocationException e) {
					e.printStackTrace();
				}

			}
		}
	}
	/**
	 * Makes cacherPliage run once per loaded text; setText resets it.
	 */
	boolean cacherPliageFait = false;
	/**
	 * Collapses each fold that contains a //HIDE_FOLD marker. The offsets of all markers are
	 * collected first; a fold is then collapsed when start <= offset < end. Example: a fold over
	 * 100..250 with a marker at 104 is collapsed. The same fold objects, with their flags set, are
	 * handed back through setFolds.
	 */
	void cacherPliage()
	{
		if ( modeNormal && ! cacherPliageFait )
		{
			Pattern p = new Pattern("//HIDE_FOLD", 6 );

			Matcher m = ( p ).matcher( getText() );
			ArrayList<Integer> confPlis = new ArrayList<Integer>();
			while ( m.find() )
			{
				confPlis.add( m.start() );
			}
			
			FoldManager manager = ((RSyntaxTextArea) textArea).getFoldManager();
			
			ArrayList<Fold> liste = new ArrayList<Fold>();
		    for ( int i = 0; i < manager.getFoldCount(); i++ ) {
		        Fold pli = manager.getFold( i );
		        for (int offsetCommentaire : confPlis) {
		            if ( pli.getStartOffset() <= offsetCommentaire && offsetCommentaire < pli.getEndOffset() )
		            {
		            	pli.setCollapsed( true );
		            }
				}
		        liste.add( pli );
		    }
		    manager.setFolds( liste );
		    
		    cacherPliageFait = true;
		}
	}
	
	/**
	 * Set to true after a highlight is added through these methods and to false after
	 * supprimerSurbrillance. A single click uses it to skip clearing when nothing is shown.
	 */
	boolean surbrillanceActive = false;
	/**
	 * Same as the two-argument form with colorerLeCourant false, so the occurrence equal to the
	 * selection itself is left unmarked.
	 */
	void surbrillance( String text ) {
		if ( modeNormal )
			surbrillance( text, false );
	}
	/**
	 * Partly transparent blue (alpha 100 of 255) for the occurrence at the caret.
	 * isSurbrillanceCourant finds it by object identity, so this single instance is the one handed
	 * to painters.
	 */
	static Color couleurCourant = new Color( 51, 153, 255, 100 );
	/**
	 * Replaces all highlights, matching without regard to case, since the term and the text are
	 * both lowercased. A term under three characters only marks the range from the selection start
	 * for the term's length. For a longer term, occurrences are grey and the one starting at the
	 * caret is couleurCourant. The occurrence matching the selection exactly is drawn only when
	 * colorerLeCourant is true, coloured when the caret sits at its end.
	 */
	void surbrillance( String text, boolean colorerLeCourant ) {
		if ( ! modeNormal )
			return;
		
		text = text.toLowerCase();
		int start =  textArea.getSelectionStart();
		int end =  textArea.getSelectionEnd();
		int selecteur = textArea.getCaretPosition();

		Highlighter h = textArea.getHighlighter();
		h.removeAllHighlights();

		if ( text.length() < 3 ) {
			try {
				h.addHighlight(start, start + text.length(), new DefaultHighlighter.DefaultHighlightPainter( ( start == selecteur ) ? couleurCourant : Color.LIGHT_GRAY ) );
				surbrillanceActive = true;
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			return;	
		}


		String contenuEditeur = getText().toLowerCase();

		// Example: the term "abc" in "abc abc", with selection 0..3 and caret 3, gives a grey mark
		// at 4..7, plus a blue mark at 0..3 when colorerLeCourant is true.
		for ( int i = -1; ( i = contenuEditeur.indexOf( text , i + 1 ) ) != -1 && i < contenuEditeur.length(); i++)	{ 
			if ( i == start && i + text.length() == end )
			{
				if ( colorerLeCourant )
					try {
						h.addHighlight(i, i + text.length(), new DefaultHighlighter.DefaultHighlightPainter( ( end == selecteur ) ? couleurCourant : Color.LIGHT_GRAY ) );
						surbrillanceActive = true;
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
			}
			else 
				try {
					h.addHighlight(i, i + text.length(), new DefaultHighlighter.DefaultHighlightPainter( ( i == selecteur ) ? couleurCourant : Color.LIGHT_GRAY ) );
					surbrillanceActive = true;
				} catch (BadLocationException e) {
					e.printStackTrace();
				}

		}
	}
	/**
	 * Replaces all highlights with a single orange range. Offsets outside the document make
	 * addHighlight throw; the exception is printed, and the text is left with no highlight at all.
	 */
	void surbrillance( int start, int end ) {
		if ( ! modeNormal )
			return;
		
		Highlighter h = textArea.getHighlighter();
		h.removeAllHighlights();
		try {
			h.addHighlight(start,end, new DefaultHighlighter.DefaultHighlightPainter(Color.ORANGE));
			surbrillanceActive = true;
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as the orange range method, but in magenta.
	 */
	void surbrillanceErreur( int start, int end ) {
		if ( ! modeNormal )
			return;
		
		Highlighter h = textArea.getHighlighter();
		h.removeAllHighlights();
		try {
			h.addHighlight(start,end, new DefaultHighlighter.DefaultHighlightPainter(Color.MAGENTA));
			surbrillanceActive = true;
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clears every highlight of the highlighter and resets surbrillanceActive; it does nothing in
	 * simple mode.
	 */
	void supprimerSurbrillance() {
		if ( ! modeNormal )
			return;
		
		Highlighter h = textArea.getHighlighter();
		h.removeAllHighlights();

		surbrillanceActive = false;
	}

	/**
	 * Reports whether some highlight is painted with the couleurCourant instance, that is, whether
	 * the occurrence at the caret is marked.
	 */
	boolean isSurbrillanceCourant( ) {
		Highlighter h = textArea.getHighlighter();
		Highlighter.Highlight[] highlights = h.getHighlights();

		for (int i = 0; i < highlights.length; i++) {
			Highlighter.Highlight highlight = highlights[i];
			if ( highlight == null )
				continue;
			
			Highlighter.HighlightPainter painter = highlight.getPainter();
			if ( ! ( painter instanceof DefaultHighlighter.DefaultHighlightPainter ) )
				continue;
			
			// Highlights from other painters, such as the selection, are skipped. The methods in
			// this class add theirs with a DefaultHighlightPainter.
			DefaultHighlighter.DefaultHighlightPainter painterDefault = (DefaultHighlighter.DefaultHighlightPainter)painter;
			Color color = painterDefault.getColor();
			if ( color == null )
				continue;
			
			if ( color == couleurCourant )
				return true;
		}
		return false;
	}


	/**
	 * Last search term highlighted by prochainMatch, stored after any lowercasing. A different
	 * term triggers a new highlight pass; the same term skips it.
	 */
	String matchCourant = "";
	void prochainMatch( String text  ) {
		prochainMatch( text, false );
	}
	/**
	 * Moves the caret to the next match of the term, or to the previous one when arriere is true,
	 * and wraps around at the end of the text. Fc.sonSysteme is called when nothing is found. When
	 * btnCasse is not selected, both the term and the text are lowercased.
	 */
	void prochainMatch( String text, boolean arriere ) {
		if ( ! developpeur.btnCasse.isSelected() )
			text = text.toLowerCase();
		
		if ( ! text.equals( matchCourant ) )
		{
			matchCourant = text;
			surbrillance( text.trim(), true );
		}

		String contenuEditeur = getText();

		if ( ! developpeur.btnCasse.isSelected() )
			contenuEditeur = contenuEditeur.toLowerCase();

		// A plain forward search begins two characters after the selection start (debut + 1 is
		// passed below). A regex forward search begins one character after the selection end.
		// Example: selection 10..15 searches plain text from 12 and regex from 16. This steps past
		// the current match, so pressing again moves on.
		int debut = Math.min( textArea.getSelectionEnd(), textArea.getSelectionStart() ) + 1;
		if ( developpeur.btnRechercheRegex.isSelected() )
			debut = Math.max( textArea.getSelectionEnd(), textArea.getSelectionStart() );
		
		boolean trouver = false;
		if ( ! arriere )
		{
			// Each of these for loops runs its body at most once. It takes the first position
			// found, moves the caret there and, in regex mode, selects up to the endRegexCourant
			// set by the search.
			for ( int i; ( i = getPositionRechercheAPartirDe(  contenuEditeur, text, debut+1, false ) ) != -1 && i < contenuEditeur.length(); ) {
				setCaretPosition(i);
				if ( developpeur.btnRechercheRegex.isSelected() )
				{
					textArea.setSelectionStart(i);
					textArea.setSelectionEnd( endRegexCourant );
				}
				trouver = true;
				break;
			}
			if ( ! trouver )
			{
				// Reprise depuis le début du texte
				for ( int i; ( i = getPositionRechercheAPartirDe(  contenuEditeur, text, -1+1, false ) ) != -1 && i < contenuEditeur.length(); ) {
					setCaretPosition(i);
					if ( developpeur.btnRechercheRegex.isSelected() )
					{
						textArea.setSelectionStart(i);
						textArea.setSelectionEnd( endRegexCourant );
					}
					trouver = true;
					break;
				}
			}
		}
		else
		{
			// Backward search passes debut - 1, that is, two characters before the selection
			// start. Example: a selection starting at 10 looks for a match starting at or before
			// 8.
			debut = Math.min( textArea.getSelectionEnd(), textArea.getSelectionStart() ) - 1;
			
			for ( int i; ( i = getPositionRechercheAPartirDe(  contenuEditeur, text, debut-1, true ) ) != -1 && i < contenuEditeur.length(); ) {
				setCaretPosition(i);
				if ( developpeur.btnRechercheRegex.isSelected() )
				{
					textArea.setSelectionStart(i);
					textArea.setSelectionEnd( endRegexCourant );
				}
				trouver = true;
				break;
			}
			if ( ! trouver )
			{
				// Reprise depuis la fin du texte
				for ( int i = contenuEditeur.length(); ( i = getPositionRechercheAPartirDe(  contenuEditeur, text, i-1, true ) ) != -1 && i < contenuEditeur.length(); ) {
					setCaretPosition(i);
					if ( developpeur.btnRechercheRegex.isSelected() )
					{
						textArea.setSelectionStart(i);
						textArea.setSelectionEnd( endRegexCourant );
					}
					trouver = true;
					break;
				}
			}
		}

		// The view is re-centred on the caret whether or not a match was found.
		recentrerVueScroll();
		
		if ( ! trouver )
			Fc.sonSysteme( developpeur.megaImporter);
	}


	
	String texteTrouve = null;
	/**
	 * Returns the start of the first match at or after offset, or with inverser the last match
	 * starting at or before offset, or -1 if there is none. Plain mode uses indexOf or lastIndexOf
	 * and stores the term in texteTrouve. A negative offset makes lastIndexOf return -1 and makes
	 * indexOf start at 0.
	 */
	int getPositionRechercheAPartirDe(String codeBase, String text, int offset, boolean inverser) {
		
		if ( ! developpeur.btnRechercheRegex.isSelected() )
		{
			texteTrouve = text;
			if ( inverser )
				return codeBase.lastIndexOf(text, offset);
			return codeBase.indexOf(text, offset);
		}
		else
		{
			// Regex mode compiles the term with jregex on each call. A pattern that does not
			// compile throws from the constructor, and that exception is not caught in this
			// method.
			Pattern p = new Pattern( text, 6 );
			
			Matcher m = ( p ).matcher( codeBase );
			
			if ( ! inverser )
				m.setPosition(offset);
				
			// Backward regex search scans every match from the start of the text and keeps the
			// last one whose start is <= offset, recording its text and end. Example: matches at
			// 5, 20 and 40 with offset 30 return 20.
			if ( inverser )
			{
				int retour = -1;
				while ( m.find() )
				{
					int start = m.start();
					if ( start <= offset )
					{
						retour = start;
						texteTrouve = codeBase.substring( start, m.end() );
						endRegexCourant = m.end();
					}
				}
				return retour;
			}
			else
				while ( m.find() )
				{
					int start = m.start();
					int end = m.end();
					if ( start >= offset )
					{
						texteTrouve = codeBase.substring( start, m.end() );
						endRegexCourant = end;
						return start;
					}
				}
			
			return -1;
		}
	}
	
	
	
	/**
	 * End offset of the last regex match found. prochainMatch uses it as the selection end.
	 */
	int endRegexCourant = 0;
	/**
	 * Shows "n/total" in numeroRecherche. total counts the occurrences found ignoring case, and n
	 * counts those starting at or before the caret. Example: hits at 5, 20 and 40 with the caret
	 * at 20 display 2/3.
	 */
	void setNumeroRecherche( String text  ) {
		text = text.toLowerCase();
		String contenuEditeur = getText().toLowerCase();

		int numMatch = 0;
		int nbTrouves = 0;
		int positionCaret = textArea.getCaretPosition();
		for ( int i = -1; ( i = contenuEditeur.indexOf( text , i + 1 ) ) != -1 && i < contenuEditeur.length(); i++ ) {
			nbTrouves++;
			if ( i <= positionCaret )
				numMatch++;

		}
		developpeur.numeroRecherche.setText( numMatch + "/" + nbTrouves  );

	}
	void clearNumeroRecherche(){
		developpeur.numeroRecherche.setText( "0/0"  );
	}

	/**
	 * After a plain search, re-highlights the term and updates the counter. In regex mode the
	 * counter is blanked instead.
	 */
	void actionsPostRecherche()
	{
		if ( ! developpeur.btnRechercheRegex.isSelected() )
		{
			surbrillance( developpeur.rechercheEditeur.getText().trim() );
			setNumeroRecherche( developpeur.rechercheEditeur.getText().trim() );
		}
		else
		{
			developpeur.numeroRecherche.setText( ""  ); 
		}
	}

	/**
	 * In plain mode, the selection is replaced if it equals the search term. With no selection,
	 * the replacement covers recherche.length() characters starting at the caret. Any other
	 * selection is left as it is.
	 */
	void remplacer( String remplacement, String recherche  ) {
		
		// In regex mode the current selection is replaced whatever it holds. An empty selection
		// inserts the replacement at the caret.
		if ( developpeur.btnRechercheRegex.isSelected() )
		{
			textArea.replaceRange(remplacement, textArea.getSelectionStart(), textArea.getSelectionEnd());
		}
		else
		{
			int debut = 0;
			int fin = 0;

			if ( textArea.getSelectedText() != null && textArea.getSelectedText().equals( recherche ) )
			{
				debut =  textArea.getSelectionStart();
				fin =  textArea.getSelectionEnd();
				if ( debut > fin )
				{
					int tmp = fin;
					fin = debut;
					debut = tmp;
				}
			}
			else if ( textArea.getSelectedText() == null || textArea.getSelectedText().equals( "" ) )
			{
				// Example: caret 40 with the term "foo" replaces 40..43.
				debut = textArea.getCaretPosition();
				fin = debut + recherche.length();	
			}
			else
				return;

			textArea.replaceRange(remplacement, debut, fin);

			// The remaining occurrences of the term are highlighted afterwards.
			surbrillance( recherche );
		}
	}

	/**
	 * Rebuilds the whole text through setText, which keeps the breakpoint lists and resets the
	 * fold flag. Example: "abcdef" with debut 2, fin 4 and "XY" gives "abXYef". Offsets out of
	 * order or out of range make substring throw.
	 */
	void remplacer( String remplacement, int debut, int fin  ) {
		String contenu = getText();
		setText( contenu.substring( 0, debut ) + remplacement + contenu.substring( fin) );
	}

	/**
	 * Takes a one-based line. Values <= 1 go to offset 0, and line n goes to the start of root
	 * element n - 1. A line past the end goes to the end of the text. Example: 3 goes to the start
	 * of the third line.
	 */
	void allerALigne( int ligne ) {
		if ( ligne <= 1 )
		{
			setCaretPosition( 0 );
			return;
		}
		Element ligneEl = textArea.getDocument().getDefaultRootElement().getElement( ligne -1 );
		if ( ligneEl == null )
			setCaretPosition( textArea.getText().length() );
		else
			setCaretPosition( ligneEl.getStartOffset() );
	}

	/**
	 * Returns the offsets of a zero-based line in the script of the given type. If that type is
	 * the tab now shown (index 0 INITIAL, 1 FORPAGE, any other FINAL), the live document is used.
	 * Otherwise the stored developpeur.scriptTmp text (scriptLiens, scriptGroovy or scriptFinal),
	 * passed through preTraitementScriptGroovy, is loaded into a new PlainDocument. An unknown
	 * type name leaves that document empty.
	 */
	Integer[] getOffsetsLigne( String typeScript, int ligne )
	{
		if ( ligne < 0 )
			return null;
		Document doc = new PlainDocument();
		try
		{
			if ( Developpeur.developpeur.typeScript.getSelectedIndex() == 0 )
			{
				if ( typeScript.equals( "INITIAL" ) )
					doc = textArea.getDocument();
				else if ( typeScript.equals( "FORPAGE" ) )
					doc.insertString(0, Developpeur.preTraitementScriptGroovy( Developpeur.developpeur.scriptTmp.scriptGroovy ), null);
				else if ( typeScript.equals( "FINAL" ) )
					doc.insertString(0, Developpeur.preTraitementScriptGroovy( Developpeur.developpeur.scriptTmp.scriptFinal ), null);
			}
			else if ( Developpeur.developpeur.typeScript.getSelectedIndex() == 1 )
			{
				if ( typeScript.equals( "INITIAL" ) )
					doc.insertString(0, Developpeur.preTraitementScriptGroovy( Developpeur.developpeur.scriptTmp.scriptLiens ), null);
				else if ( typeScript.equals( "FORPAGE" ) )
					doc = textArea.getDocument();
				else if ( typeScript.equals( "FINAL" ) )
					doc.insertString(0, Developpeur.preTraitementScriptGroovy( Developpeur.developpeur.scriptTmp.scriptFinal ), null);
			}
			else
			{
				if ( typeScript.equals( "INITIAL" ) )
					doc.insertString(0, Developpeur.preTraitementScriptGroovy( Developpeur.developpeur.scriptTmp.scriptLiens ), null);
				else if ( typeScript.equals( "FORPAGE" ) )
					doc.insertString(0, Developpeur.preTraitementScriptGroovy( Developpeur.developpeur.scriptTmp.scriptGroovy ), null);
				else if ( typeScript.equals( "FINAL" ) )
					doc = textArea.getDocument();
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		return getOffsetsLigne( doc, ligne );
	}

	Integer[] getOffsetsLigne( Document doc, int ligne )
	{
		if ( ligne < 0 )
			return null;
		Element ligneEl  = doc.getDefaultRootElement().getElement( ligne );

		if ( ligneEl == null )
			return null;
		return new Integer[]{ ligneEl.getStartOffset(), ( ( ligneEl.getEndOffset() -1 < 0 ) ? 0 : ligneEl.getEndOffset() - 1 ) };
	}


	/**
	 * One-based line of the caret, computed by counting newlines.
	 */
	Integer caretToLigne()
	{
		Integer offset = textArea.getCaretPosition();
		return posCaractereToLigne( offset );

	}

	/**
	 * Counts the newlines before offset and adds one, so any offset on the first line gives 1.
	 * Example: "a\nb\nc" at offset 4 gives 3. A null or negative offset gives null; an offset past
	 * the end of the text makes substring throw.
	 */
	Integer posCaractereToLigne( Integer offset )
	{
		String contenu = textArea.getText();
		if ( offset == null || offset < 0 )
			return null;
		if ( contenu != null )
		{

			String portion = contenu.substring( 0, offset );

			return CharMatcher.is('\n').countIn( portion ) + 1  ;
		}
		else
			return null;
	}

	void setCaretPosition( int pos ) {
		try {
			textArea.setCaretPosition( pos );
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Scrolls so the character at nCara lands inside a band of the viewport, or scrolls anyway
	 * when forcerScroll is true. It does nothing for null or when a cloud manager exists.
	 */
	void scrollPosCar(  Integer nCara, boolean forcerScroll  ) {

		if ( nCara == null )
			return;

		if ( GestionnaireCloud.gestionnaireCloud != null )
			return;

		Rectangle rectCurseur = null;
		try
		{
			rectCurseur = textArea.modelToView2D(nCara).getBounds();
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}

		double ratioScroll;
		// The vertical position is a fraction of the text area height, taken from the character's
		// view rectangle. When that fails, it becomes the character's line over the total line
		// count, minus the lines inside collapsed folds.
		if ( rectCurseur != null )
			ratioScroll = (1.0*rectCurseur.y)/textArea.getHeight();
		else
		{
			int ligne = posCaractereToLigne( nCara );
			int totalLignes = getText().split("\n").length;
			if ( modeNormal && cacherPliageFait )
			{
				FoldManager manager = ((RSyntaxTextArea) textArea).getFoldManager();
				for ( int i = 0; i < manager.getFoldCount(); i++ ) {
					Fold pli = manager.getFold( i );
					if ( pli.isCollapsed() )
					{
						totalLignes -= getText().substring( pli.getStartOffset(), pli.getEndOffset() ).split("\n").length;
					}
				}
			}
			ratioScroll = (ligne*1.0)/totalLignes;
		}

		// The scroll value is accepted when it lies between ratio*maximum minus 90% and
		// ratio*maximum minus 10% of the scroll bar height. Example: ratio 0.5, maximum 2000 and
		// height 400 give 640..960. A value of 500 moves to 640, 1000 moves to 960, and a forced
		// scroll from inside the band goes to 960.
		int minScrollPosAcceptable = (int)Math.max(0, ratioScroll * scrollPane.getVerticalScrollBar().getMaximum() -  0.9* scrollPane.getVerticalScrollBar().getHeight() );
		int maxScrollPosAcceptable = (int)Math.max(0, ratioScroll * scrollPane.getVerticalScrollBar().getMaximum() -  0.1* scrollPane.getVerticalScrollBar().getHeight() );

		int posScrollActuelle =  scrollPane.getVerticalScrollBar().getValue();
		if ( posScrollActuelle < minScrollPosAcceptable || posScrollActuelle > maxScrollPosAcceptable || forcerScroll )
		{

			int correctionScrollPosition;
			
			if ( posScrollActuelle < minScrollPosAcceptable )
				correctionScrollPosition = minScrollPosAcceptable;
			else
				correctionScrollPosition = maxScrollPosAcceptable;
			
			try
			{
				// The new value is queued with invokeLater, so it is applied on the event thread;
				// any failure is swallowed.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						try{
							scrollPane.getVerticalScrollBar().setValue(correctionScrollPosition);
						}catch( Throwable e ){
						}
					}
				});
			}
			catch( Throwable erreur )
			{
			}
			
		}
	}
	
	Integer offsetToLigne(Point point)
	{
		// First try exact method
		int viewToModel = textArea.viewToModel(point);
		if (viewToModel != -1) {
			try {
				return 1 + textArea.getLineOfOffset(viewToModel);
			} catch (BadLocationException e) {
			}
		}
		// Then try approximate method
		int offsetY = point.y;
		int nbLignesTotales = textArea.getDocument().getDefaultRootElement().getElementCount();

		double hauteurLigne = 16;
		if ( textArea instanceof RSyntaxTextArea ) {
			hauteurLigne = ( ( RSyntaxTextArea ) textArea ).getLineHeight();
		}
		if ( nbLignesTotales > 80 )
			hauteurLigne = textArea.getSize().height / ( 1.0 * nbLignesTotales );

		int ligne = 1 + (int) Math.floor( offsetY / hauteurLigne );
		return ligne;
	}

	void recentrerVueScroll() {
		scrollPosCar( textArea.getCaretPosition(), false );
	}

	/**
	 * Loads new text while keeping breakpoints. The three lists of developpeur.editeur are
	 * shallow-copied before textArea.setText, put back afterwards and then redrawn. Locks this
	 * editor and then the text area, the same order as setAutoCompleteur. Clearing
	 * cacherPliageFait lets the next fold update collapse the HIDE_FOLD folds of the new text.
	 */
	synchronized void setText( String txt )
	{
		synchronized( textArea )
		{
			
			ArrayList<Integer> pointsArretsLignesInitialTmp = developpeur.editeur.pointsArretsLignesInitial  == null ? null : (ArrayList<Integer>)developpeur.editeur.pointsArretsLignesInitial.clone();
			ArrayList<Integer> pointsArretsLignesForpageTmp = developpeur.editeur.pointsArretsLignesForpage  == null ? null : (ArrayList<Integer>)developpeur.editeur.pointsArretsLignesForpage.clone();
			ArrayList<Integer> pointsArretsLignesFinalTmp = developpeur.editeur.pointsArretsLignesFinal  == null ? null : (ArrayList<Integer>)developpeur.editeur.pointsArretsLignesFinal.clone();

			textArea.setText( txt );

			developpeur.editeur.pointsArretsLignesInitial = (ArrayList<Integer>)pointsArretsLignesInitialTmp;
			developpeur.editeur.pointsArretsLignesForpage = (ArrayList<Integer>)pointsArretsLignesForpageTmp;
			developpeur.editeur.pointsArretsLignesFinal = (ArrayList<Integer>)pointsArretsLignesFinalTmp;


			raffraichirIconesBarrePointsArret();
        
		}

		cacherPliageFait = false;
		
	}
	/**
	 * Moves the caret to 0, except when a cloud manager exists; any exception is ignored.
	 */
	synchronized void setCaretPosition0()
	{
		if ( GestionnaireCloud.gestionnaireCloud != null )
			return;
		
		try  {
			setCaretPosition( 0);
		} catch( Exception e ) {
		}
	}

	String getText()
	{
		return textArea.getText();
	}
	/**
	 * activer and desactiver only enable or disable the text area, not the rest of the panel.
	 */
	void activer() {
		textArea.setEnabled( true );
	}
	void desactiver() {
		textArea.setEnabled( false );
	}
	
	/**
	 * The code provider is kept across calls so its variable and function entries can be swapped
	 * in place. stringCP and commentCP are built once and reused until cleanAutocompletion.
	 */
	DefaultCompletionProvider codeCP = null;
	CompletionProvider stringCP, commentCP;

	/**
	 * Builds codeCP on the first call and otherwise refreshes its variable and function entries.
	 * notifyAll wakes threads waiting on this editor's monitor, which this synchronized method
	 * holds. The returned LanguageAwareCompletionProvider routes code, string and comment contexts
	 * to codeCP, stringCP and commentCP.
	 */
	synchronized CompletionProvider createCompletionProvider()
	{
		if ( codeCP == null )
			codeCP = createCodeCompletionProvider();
		else
			codeCP = completerVariablesEtFonctions( codeCP );
		
		notifyAll();
		
		if ( stringCP == null )
			stringCP = createStringCompletionProvider();

		if ( commentCP == null )
			commentCP = createCommentCompletionProvider();
		
		LanguageAwareCompletionProvider provider = new LanguageAwareCompletionProvider(codeCP);
		provider.setStringCompletionProvider(stringCP);
		provider.setCommentCompletionProvider(commentCP);
		
		return provider;
		
		
	}
	
	/**
	 * Drops all three providers, so the next createCompletionProvider rebuilds them, including the
	 * grimport.xml load.
	 */
	void cleanAutocompletion( )
	 {
		codeCP = null;
		stringCP = null;
		commentCP = null;
	 }
	 
	/**
	 * Functions offered inside string literals, each with a name, arguments and an optional
	 * explanation.
	 */
	public ArrayList<Fonction> fonctions = new ArrayList<Fonction>();

	/**
	 * Builds completions for use inside a string. Each function completes to name + "\",[" +
	 * arguments + "])", so typing after an opening quote finishes the call. Newlines in an
	 * explanation are turned into <br> for the HTML description.
	 */
	private CompletionProvider createStringCompletionProvider()
	{
		DefaultCompletionProvider cp = new DefaultCompletionProvider();

		if ( fonctions != null )
		{
			Iterator<Fonction> it = fonctions.iterator();
			while( it.hasNext() )
			{
				Fonction f = it.next();

				cp.addCompletion( new BasicCompletion( cp, f.nom + "\",[" + f.arguments + "])", null, f.explication == null ? "" : f.explication.replace("\n", "<br>") ) );
			}

			// When the current site's typePlateforme equals one of two values, a multi-line
			// update_or_add_product template with that platform's field names is added; otherwise
			// no template is added.
			if ( developpeur.siteCourant != null && developpeur.siteCourant.typePlateforme != null && developpeur.siteCourant.typePlateforme.equals( "PRESTASHOP" ) ) {
				cp.addCompletion( new BasicCompletion( cp, "update_or_add_product\",[\n"
						+ "\"name\": ,\n"
						+ "\"price\": ,\n"
						+ "\"default_category\": ,\n"
						+ "\"reference\": ,\n"
						+ "\"id_shop_default\": ,\n"
						+ "\"description_short\": ,\n"
						+ "\"description_long\": ,\n"
						+ "\"meta_description\": ,\n"
						+ "\"meta_keywords\": ,\n"
						+ "\"page_title\": ,\n"
						+ "\"rewrinting_url\": ,\n"
						+ "\"id_lang\": ,\n"
						+ "\"buying_price\": ,\n"
						+ "\"price_without_reduc\": ,\n"
						+ "\"unit_price\": ,\n"
						+ "\"id_tax_rules_group\": ,\n"
						+ "\"id_manufacturer\": ,\n"
						+ "\"id_supplier\": ,\n"
						+ "\"ean13\": ,\n"
						+ "\"upc\": ,\n"
						+ "\"active\": ,\n"
						+ "\"visibility\": ,\n"
						+ "\"available_for_order\": ,\n"
						+ "\"show_price\": ,\n"
						+ "\"online_only\": ,\n"
						+ "\"condition_usage\": ,\n"
						+ "\"weight\": ,\n"
						+ "\"width\": ,\n"
						+ "\"height\": ,\n"
						+ "\"depth\": ,\n"
						+ "\"additional_shipping_cost\": ,\n"
						+ "\"unity\": ,\n"
						+ "\"minimal_quantity\": ,\n"
						+ "\"available_date\": ,\n"
						+ "\"show_condition\": ,\n"
						+ "\"seo_update_if_exists\": ,\n"
						+ "\"is_pack\": \n"
						+ "])", null, "Update an existing product. If the product does not exist, it creates it." ) );
			}
			else if ( developpeur.siteCourant != null && developpeur.siteCourant.typePlateforme != null && developpeur.siteCourant.typePlateforme.equals( "MAGENTO" ) ) {
				cp.addCompletion( new BasicCompletion( cp, "update_or_add_product\",[\n"
						+ "\"name\": ,\n"
						+ "\"price\": ,\n"
						+ "\"sku\": ,\n"
						+ "\"id_particular_store\": ,\n"
						+ "\"description_short\": ,\n"
						+ "\"description_long\": ,\n"
						+ "\"type\": ,\n"
						+ "\"weight\": ,\n"
						+ "\"active\": ,\n"
						+ "\"buying_price\": ,\n"
						+ "\"tax_class\": ,\n"
						+ "\"id_manufacturer\": ,\n"
						+ "\"price_without_reduc\": ,\n"
						+ "\"visibility\": ,\n"
						+ "\"show_price\": ,\n"
						+ "\"meta_description\": ,\n"
						+ "\"meta_keywords\": ,\n"
						+ "\"page_title\": ,\n"
						+ "\"rewrinting_url\": ,\n"
						+ "\"minimal_quantity\": ,\n"
						+ "\"attribute_set_id\": ,\n"
						+ "\"website_ids\": \n"
						+ "])", null, "Update an existing product. If the product does not exist, it creates it." ) );
			}
		
		}



		// These fixed entries are added even when fonctions is null.
		cp.addCompletion( new BasicCompletion( cp, "outerHTML", null, "get outer HTML of a tag in select-like functions" ) );
		cp.addCompletion( new BasicCompletion( cp, "innerHTML", null, "get inner HTML of a tag in select-like functions" ) );

		cp.addCompletion( new BasicCompletion( cp, "browse", null, "browse a pagex in Firefox" ) );
		cp.addCompletion( new BasicCompletion( cp, "waitLoaded", null, "wait for the page to load in Firefox" ) );
		cp.addCompletion( new BasicCompletion( cp, "javascript", null, "running Javascript in Firefox" ) );
		cp.addCompletion( new BasicCompletion( cp, "sourceCode", null, "return the source code in Firefox (the source code will not be the original, but a translation of the current DOM, possibly modified by Javascript in the meantime)" ) );
		
		return cp;
	}

	/**
	 * Fixed completions for comments: task tags, the HIDE_FOLD marker read by cacherPliage, and
	 * the WIZ_ structures with their placeholder fields.
	 */
	private CompletionProvider createCommentCompletionProvider()
	{
		DefaultCompletionProvider cp = new DefaultCompletionProvider();

		cp.addCompletion( new BasicCompletion( cp, "TODO:", "A to-do reminder") );
		cp.addCompletion( new BasicCompletion( cp, "FIXME:", "A bug that needs to be fixed") );
		cp.addCompletion( new BasicCompletion( cp, "PATCH:", "A comment on a correction") );
		cp.addCompletion( new BasicCompletion( cp, "SPECS:", "A problem on specifications") );
		cp.addCompletion( new BasicCompletion( cp, "EDIT:", "To follow the project") );
		cp.addCompletion( new BasicCompletion( cp, "HIDE_FOLD", "Hide a block of code limited between { ... }. For a good presentation, put the { and the //HIDE_FOLD on the same line." ) );
		

		cp.addCompletion( new BasicCompletion( cp, "WIZ_VARIABLE #name: #css #regex #number #text #code:", "Create a field in wizard for texts, numbers and null values" ) );
		cp.addCompletion( new BasicCompletion( cp, "WIZ_BOOLEAN #name: #code:", "Create a field in wizard for booleans" ) );
		cp.addCompletion( new BasicCompletion( cp, "WIZ_TEXT #name: #code:", "Create a field in wizard for multiline texts" ) );
		cp.addCompletion( new BasicCompletion( cp, "WIZ_LIST #name: #code:", "Create a field in wizard for lists (non associative arrays)" ) );
		cp.addCompletion( new BasicCompletion( cp, "WIZ_MAP #name: #code:", "Create a field in wizard for maps (associative arrays)" ) );
		cp.addCompletion( new BasicCompletion( cp, "WIZ_TITLE ", "Create a title in wizard" ) );
		cp.addCompletion( new BasicCompletion( cp, "WIZ_COMMENT ", "Create a comment in wizard" ) );
		cp.addCompletion( new BasicCompletion( cp, "WIZ_LINK #name: #link: #code:", "Create a link in wizard" ) );
		cp.addCompletion( new BasicCompletion( cp, "WIZ_SEPARATOR", "Create a separator in wizard" ) );
		cp.addCompletion( new BasicCompletion( cp, "WIZ_EXECUTE", "Execute a code. Use in this code output to instantiate you field. You can use some closure variables on the field : onKey and onClick" ) );
		cp.addCompletion( new BasicCompletion( cp, "WIZ_NOCACHE_EXECUTE", "Execute a code without the CMS initial cache generation. Use in this code output to instantiate you field. You can use some closure variables on the field : onKey and onClick" ) );
		cp.addCompletion( new BasicCompletion( cp, "WIZ_CODE #name: #code: < ... // > WIZ_CODE", "This structure allows to create a field to edit a part of your code\n//WIZ_CODE <\nSome code here\n//> WIZ_CODE" ) );
		
		return cp;
	}

	 /**
	  * Completion objects added for editor variables and functions. The next refresh uses them to
	  * remove exactly these objects from codeCP before adding fresh ones.
	  */
	 ConcurrentLinkedQueue<Completion> completionsDeVariables = new ConcurrentLinkedQueue<Completion>();  
	 ConcurrentLinkedQueue<Completion> completionsDeFonctions = new ConcurrentLinkedQueue<Completion>();  
	/**
	 * Builds the code provider in this order: editor variables (four names get fixed HTML
	 * descriptions), the grimport.xml definitions, editor functions and fixed keyword entries.
	 */
	private synchronized DefaultCompletionProvider createCodeCompletionProvider()
	{

		DefaultCompletionProvider cp = new DefaultCompletionProvider();

		
		Iterator<String> it = variablesDansLediteur.iterator(); 
		while ( it.hasNext() )
		{
			String variable = it.next();
			
			BasicCompletion completion = null;

			
			if ( variable != null && variable.equals( "urlPage" ) )
				completion = new BasicCompletion( cp, variable, null, "The url of the current page in the crawler.<br>Different to arrivalUrl. urlPage is the link before the redirection and arrivalUrl is after the redirection.<br>Exists just in a FORPAGE script." );
			else if ( variable != null && variable.equals( "arrivalUrl" ) )
				completion = new BasicCompletion( cp, variable, null, "The url of the current page in the crawler.<br>Different to urlPage. urlPage is the link before the redirection and arrivalUrl is after the redirection.<br>Exists just in a FORPAGE script." );
			else if ( variable != null && variable.equals( "code" ) )
				completion = new BasicCompletion( cp, variable, null, "The source code of the current page in the crawler.<br>Exists just in a FORPAGE script." );
			else if ( variable != null && variable.equals( "global" ) )
				completion = new BasicCompletion( cp, variable, null, "An array of global variables.<br>Now we prefer to use setGlobal." );
			else
				completion = new BasicCompletion( cp, variable );
			
			completionsDeVariables.add( completion );
			
			cp.addCompletion( completion );
		}

		// grimport.xml is read from the class path when there is something to read, and otherwise
		// from the working directory. An IOException from either source is printed, and the
		// provider keeps its other entries.
		ClassLoader cl = getClass().getClassLoader();
		try {
			InputStream in = cl.getResourceAsStream( "grimport.xml" );
			if ( in != null && in.available() > 0 )
			{
				try
				{
					cp.loadFromXML( in );
				} catch ( Exception e )
				{
					e.printStackTrace();
				}
				in.close();
			}
			else
			{
				cp.loadFromXML( new File("grimport.xml") );
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		
		
		
		Iterator<String> itFonctions = fonctionsDansLediteur.iterator(); 
		while ( itFonctions.hasNext() )
		{
			String fonction = itFonctions.next();
			if ( fonction != null )
			{
				BasicCompletion completion = new BasicCompletion( cp, fonction );
				
				completionsDeFonctions.add( completion );
				
				cp.addCompletion( completion );				
			}
		}
		
		// For this entry "for()" is the replacement text and "for(" the short description.
		cp.addCompletion( new BasicCompletion( cp, "for()", "for(", "The \"for\" loop in JavaScript is a control flow statement that allows you to execute a block of code repeatedly for a specified number of times. Its syntax consists of three parts: initialization, condition, and increment/decrement. During the initialization step, you declare and initialize the loop variable(s). The condition step is a Boolean expression that is evaluated before each iteration. You can also use a structure of type for(element in array). If it's true, the loop will execute, and if it's false, the loop will terminate. In the increment/decrement step, you specify how the loop variable(s) should be updated after each iteration. Inside the loop, you can write any code that needs to be executed repeatedly. The loop will continue to execute until the condition becomes false. The \"for\" loop is commonly used when you know the exact number of times you want to repeat a block of code." ) );
		cp.addCompletion( new BasicCompletion( cp, "break", null, "The \"while\" loop in JavaScript is a control flow statement that repeatedly executes a block of code as long as a specified condition is true. The syntax of the \"while\" loop consists of a condition and a code block. The code block will continue to execute as long as the condition is true. When the condition becomes false, the loop will terminate, and the program will continue with the next line of code after the loop. The \"while\" loop is useful when you don't know how many times you need to execute the block of code before the loop starts. It allows you to keep executing the code block as long as the condition remains true. However, you need to be careful not to create an infinite loop by making sure that the condition eventually becomes false, or by including a mechanism to break out of the loop, such as using the \"break\" statement. Use \"continue\" statement to skip an iteration." ) );
		cp.addCompletion( new BasicCompletion( cp, "continue", null, "The \"while\" loop in JavaScript is a control flow statement that repeatedly executes a block of code as long as a specified condition is true. The syntax of the \"while\" loop consists of a condition and a code block. The code block will continue to execute as long as the condition is true. When the condition becomes false, the loop will terminate, and the program will continue with the next line of code after the loop. The \"while\" loop is useful when you don't know how many times you need to execute the block of code before the loop starts. It allows you to keep executing the code block as long as the condition remains true. However, you need to be careful not to create an infinite loop by making sure that the condition eventually becomes false, or by including a mechanism to break out of the loop, such as using the \"break\" statement. Use \"continue\" statement to skip an iteration." ) );
		cp.addCompletion( new BasicCompletion( cp, "else ", null, "The \"if-else if-else\" structure in JavaScript is a conditional statement that allows you to execute different blocks of code based on different conditions. It begins with an \"if\" statement that checks a condition, and if it's true, it executes the code block following it. If the condition is false, it proceeds to the next \"else if\" statement and checks its condition. If the condition is true, it executes the code block following it. This process continues until either a condition is true or there are no more \"else if\" statements. If none of the conditions are true, the code block following the final \"else\" statement is executed. The \"if-else if-else\" structure is useful when you need to check multiple conditions and execute different code blocks based on them. It allows you to write more concise and efficient code compared to using multiple \"if\" statements." ) );
		cp.addCompletion( new BasicCompletion( cp, "key", null, "Property of a KeyValue in an iterator. Example :<br><br>associativeArray = [ \"toto\":2, \"tata\":6 ]<br>for(entry in associativeArray)<br>{<br>&nbsp;&nbsp;&nbsp;&nbsp;theKey = entry.key<br>}" ) );
		cp.addCompletion( new BasicCompletion( cp, "value", null, "Property of a KeyValue in an iterator. Example :<br><br>associativeArray = [ \"toto\":2, \"tata\":6 ]<br>for(entry in associativeArray)<br>{<br>&nbsp;&nbsp;&nbsp;&nbsp;theValue = entry.value<br>}" ) );
		
		return cp;
	}
	
	/**
	 * Refreshes codeCP in place. Completions recorded at the last build or refresh are removed,
	 * the queues are emptied, and new entries are added for the current sets. Example: variables
	 * {a, b} becoming {b, c} removes the old a and b entries and adds b and c. Unlike the first
	 * build, variables get no special descriptions here.
	 */
	private DefaultCompletionProvider completerVariablesEtFonctions( DefaultCompletionProvider cp )
	{

		if (cp == null)
			return cp;
		
		
		Iterator<Completion> it = completionsDeVariables.iterator(); 
		while ( it.hasNext() )
		{
			cp.removeCompletion(it.next());
		}
		completionsDeVariables.clear();
		
		Iterator<String> itVariables = variablesDansLediteur.iterator(); 
		while ( itVariables.hasNext() )
		{
			String variable = itVariables.next();
			BasicCompletion completion = new BasicCompletion( cp, variable );

			
			
			if ( completion != null )
				completionsDeVariables.add( completion );
			
			if ( completion != null && cp != null )
				cp.addCompletion( completion );
		}
		

		
		
		Iterator<Completion> itAnciennesFonctions = completionsDeFonctions.iterator(); 
		while ( itAnciennesFonctions.hasNext() )
		{
			cp.removeCompletion(itAnciennesFonctions.next());
		}
		completionsDeFonctions.clear();
		
		Iterator<String> itFonctions = fonctionsDansLediteur.iterator(); 
		while ( itFonctions.hasNext() )
		{
			String fonction = itFonctions.next();
			BasicCompletion completion = new BasicCompletion( cp, fonction );

			
			
			if ( completion != null )
				completionsDeFonctions.add( completion );
			
			if ( completion != null && cp != null )
				cp.addCompletion( completion );
		}
		return cp;
	}
	
	/**
	 * Rewrites one stored script (INITIAL scriptLiens, FORPAGE scriptGroovy, FINAL scriptFinal;
	 * other types do nothing) to newer call forms. The result is post-processed and stored back.
	 * The selected tab's script is then reloaded into the editor with the caret at 0, and
	 * scriptTmp is refreshed.
	 */
	void ameliorerScript( String type ) {
		
		String script = null;
		if ( type.equals( "INITIAL" ))
			script = developpeur.scriptCourant.scriptLiens;
		else if ( type.equals( "FORPAGE" ))
			script = developpeur.scriptCourant.scriptGroovy;
		else if ( type.equals( "FINAL" ))
			script = developpeur.scriptCourant.scriptFinal;
		else
			return;
		
		script = Developpeur.preTraitementScriptGroovy(script);
		// replaceAll takes regular expressions, hence the escaped parentheses. Only the opening
		// parenthesis is matched for the two select calls, so their arguments stay as they are.
		script = script.replaceAll("sendNowCommandsInStack\\(\\)", "send()");
		script = script.replaceAll("selectInCode\\(", "select(");
		script = script.replaceAll("selectAllInCode\\(", "selectAll(");
		
		String scriptRetour = script;
		String debutConverti = "";
		int finPrecedente = 0;
		
		
		// Case-insensitive pattern for a positional call: a first value, then a run of optional
		// further values, none of which holds a comma or newline. Each optional part is a group
		// pair; the even group holds the comma and the value, and the odd group holds the value
		// alone.
		Pattern p = new Pattern( "(?si)function\\(\\s*\"update_or_add_product\"\\s*,\\s*\\[([^,\n]+)(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?(,([^,\n]+))?\\]\\s*\\)", 7 );
		Matcher m = p.matcher( script );
		
		while ( m.find() )
		{
			ArrayList<String> arguments = new ArrayList<String>();
			
			// Odd group indexes 1, 3, 5 and so on map in order to field names, and an index with
			// no mapped name is skipped. Example: function("update_or_add_product",[n, 9]) gives
			// group 1 "n" and group 3 " 9". These become "name": n and "price":  9, joined with a
			// comma and newline inside a new [ ... ] list.
			String[] masques = m.groups();
			for (int i = 0; i < masques.length; i++) {
				if ( masques[i] != null )
				{
					if ( i == 1 )
						arguments.add( "\"name\": " + masques[i] );
					else if ( i == 3 )
						arguments.add( "\"price\": " + masques[i] );
					else if ( i == 5 )
						arguments.add( "\"default_category\": " + masques[i] );
					else if ( i == 7 )
						arguments.add( "\"reference\": " + masques[i] );
					else if ( i == 9 )
						arguments.add( "\"id_shop_default\": " + masques[i] );
					else if ( i == 11 )
						arguments.add( "\"description_short\": " + masques[i] );
					else if ( i == 13 )
						arguments.add( "\"description_long\": " + masques[i] );
					else if ( i == 15 )
						arguments.add( "\"meta_description\": " + masques[i] );
					else if ( i == 17 )
						arguments.add( "\"meta_keywords\": " + masques[i] );
					else if ( i == 19 )
						arguments.add( "\"page_title\": " + masques[i] );
					else if ( i == 21 )
						arguments.add( "\"rewrinting_url\": " + masques[i] );
					else if ( i == 23 )
						arguments.add( "\"id_lang\": " + masques[i] );
					else if ( i == 25 )
						arguments.add( "\"buying_price\": " + masques[i] );
					else if ( i == 27 )
						arguments.add( "\"price_without_reduc\": " + masques[i] );
					else if ( i == 29 )
						arguments.add( "\"unit_price\": " + masques[i] );
					else if ( i == 31 )
						arguments.add( "\"id_tax_rules_group\": " + masques[i] );
					else if ( i == 33 )
						arguments.add( "\"id_manufacturer\": " + masques[i] );
					else if ( i == 35 )
						arguments.add( "\"id_supplier\": " + masques[i] );
					else if ( i == 37 )
						arguments.add( "\"ean13\": " + masques[i] );
					else if ( i == 39 )
						arguments.add( "\"upc\": " + masques[i] );
					else if ( i == 41 )
						arguments.add( "\"active\": " + masques[i] );
					else if ( i == 43 )
						arguments.add( "\"visibility\": " + masques[i] );
					else if ( i == 45 )
						arguments.add( "\"available_for_order\": " + masques[i] );
					else if ( i == 47 )
						arguments.add( "\"show_price\": " + masques[i] );
					else if ( i == 49 )
						arguments.add( "\"online_only\": " + masques[i] );
					else if ( i == 51 )
						arguments.add( "\"condition_usage\": " + masques[i] );
					else if ( i == 53 )
						arguments.add( "\"weight\": " + masques[i] );
					else if ( i == 55 )
						arguments.add( "\"width\": " + masques[i] );
					else if ( i == 57 )
						arguments.add( "\"height\": " + masques[i] );
					else if ( i == 59 )
						arguments.add( "\"depth\": " + masques[i] );
					else if ( i == 61 )
						arguments.add( "\"additional_shipping_cost\": " + masques[i] );
					else if ( i == 63 )
						arguments.add( "\"unity\": " + masques[i] );
					else if ( i == 65 )
						arguments.add( "\"minimal_quantity\": " + masques[i] );
					else if ( i == 67 )
						arguments.add( "\"available_date\": " + masques[i] );
					else if ( i == 69 )
						arguments.add( "\"show_condition\": " + masques[i] );
					else if ( i == 71 )
						arguments.add( "\"seo_update_if_exists\": " + masques[i] );
					else if ( i == 73 )
						arguments.add( "\"is_pack\": " + masques[i] );
				}
			}
			
			// debutConverti gathers the text between matches plus each rewritten call.
			// scriptRetour is that prefix plus the rest after the latest match, so after the loop
			// it holds the whole converted script. With no match it stays the preprocessed script.
			debutConverti += script.substring( finPrecedente, m.start() );
			debutConverti += "function(\"update_or_add_product\",[\n" + String.join(",\n", arguments ) + "\n])";
			finPrecedente = m.end();
			scriptRetour = debutConverti + script.substring( m.end() );
		}

		
		scriptRetour = Developpeur.postTraitementScriptGroovy(scriptRetour);
		
		if ( type.equals( "INITIAL" ))
			developpeur.scriptCourant.scriptLiens = scriptRetour;
		else if ( type.equals( "FORPAGE" ))
			developpeur.scriptCourant.scriptGroovy = scriptRetour;
		else if ( type.equals( "FINAL" ))
			developpeur.scriptCourant.scriptFinal = scriptRetour;
		else
			return;
		
		// The editor is reloaded from scriptCourant for the selected tab, whatever type was
		// converted, and its current text is replaced.
		if ( developpeur.typeScript.getSelectedIndex() == 0 )
			setText( Developpeur.preTraitementScriptGroovy( developpeur.scriptCourant.scriptLiens ) );
		else if ( developpeur.typeScript.getSelectedIndex() == 1 )
			setText( Developpeur.preTraitementScriptGroovy( developpeur.scriptCourant.scriptGroovy ) );
		else
			setText( Developpeur.preTraitementScriptGroovy( developpeur.scriptCourant.scriptFinal ) );
		setCaretPosition0();
		developpeur.scriptTmp = developpeur.editeurToConcurrent();
	}

	/**
	 * Millisecond timestamp of the latest unconsumed key press, written by the key listener.
	 */
	long dernierDeclanchement = 0;
	
	
	
}
