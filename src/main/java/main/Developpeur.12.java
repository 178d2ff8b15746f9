package main;
import groovy.lang.Binding;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Developpeur extends JFrame {
	
	static Developpeur developpeur = null;
	static Object verrouBoitesDialogue = new Object();
	static Configuration conf;
	JComboBox typeScript;
	Concurrent scriptCourant = null;
	Concurrent scriptTmp = new Concurrent("");
	MegaImporter megaImporter;
	JPanel panel_script;
	ContinuerSynchroConsole reactivateurActionSynchroConsole = null;

	public Editeur editeur;
	private JTextField url;
	private JTextField nom;
	JTabbedPane tabbedPane_1;
	JTextField regexUrlBloquer;

	private JComboBox httpAgent;
	private JTextField ordre;
	private JTextField profondeur;
	private JTextField delai;
	private JTextField maxUrl;
	private JCheckBox actif;
	JPanel panel_debug;
	JButton boutonReprendre;
	private JScrollPane scrollPane;
	public JPanel panel_debugger_special1;
	public JLabel label_debuggerSelecteurCSS;
	public JTextField debuggerSelecteurCSS;
	public JPanel panel_debugger_special2 ;
	public JLabel label_debuggerSelection;
	public JComboBox debuggerSelection;
	public JTextField debuggerMasque;
	public JButton button_debugger_special ;
	public JTextArea debuggerAfficheur;
	private JTextField URLdebugguee ;
	private JButton numeroBreakpoint;
	JTabbedPane tabbedPane;
	private JTextField nbTaches;
	private JComboBox modeSuiviCookies;
	private JTextField urlsAutoSavProgression;
	private JProgressBar progressBarCloud;
	private JComboBox selectionCrawling;
	private JTextField idServeurCloud;
	private JCheckBox chckbxisSynchronise;
	private JTextField masqueNom;
	private JTextField masquePrix;
	private JTextField masqueImage;
	private JTextField masqueRef;
	private ChampsSelecteur regexNom;
	private ChampsSelecteur regexPrix;
	private ChampsSelecteur regexImage;
	private ChampsSelecteur regexRef;


	void lancerScriptDansCloud(String optionsParticulieres){
		
		progressBarCloud.show();
		progressBarCloud.setIndeterminate(true);
		
		Integer forcerIdServeur = null;
		if(!idServeurCloud.getText().trim().equals("")){
			// A non-empty value that is not an integer throws NumberFormatException here, before
			// any cloud action is created.
			forcerIdServeur = Integer.parseInt(idServeurCloud.getText().trim());
		}
		
		final Integer idAction =  creerActionCloud(null, optionsParticulieres, forcerIdServeur);
		
		if(idAction != null){
		
			new Thread(){
				public void run(){
					
					CloudAction action = null;
					
					//Attente de la clôture de l'action sur le cloud
					do{
						
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						
						action = GestionnaireCloud.recupererUneAction(idAction);
								
					}while( action == null || action.date_cloture == null || action.date_cloture == 0 );
					
					if(action.erreur != null){
						Fc.mess(action.erreur, megaImporter);
						progressBarCloud.hide();
						return;
					}
					else{
						
						CloudCrawling crawling = GestionnaireCloud.getDernierByIdAction(action.idAction);
						
						if(crawling != null){
							
							try {
								// Waits 3 more seconds before the crawl list is refreshed, so the
								// newly created crawl can be in the list when it is reloaded.
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							rafraichirListeCrawling();
							
							// Selects the entry whose text equals the new crawl's text. If several
							// match, the last match stays selected.
							for(int i = 0; i < selectionCrawling.getItemCount(); i++){
								if(selectionCrawling.getItemAt(i) != null && selectionCrawling.getItemAt(i).toString().equals(crawling.toString())){
									selectionCrawling.setSelectedIndex(i);
								}
							}
							
							return;
						}
					}
				}
				
			}.start();
		}
	}
	
	/**
	 * Returns true when nothing can be lost: either no script is open or the name field is
	 * disabled. Otherwise the editor contents are compared with the saved script.
	 */
	boolean isEnregistre(){

		if(scriptCourant == null)
			return true;
		else if(!nom.isEnabled())
			return true;
		else{
			Concurrent c = editeurToConcurrent();
			
			if(isModifNonEnregistreeParametresAssistant()){
				
				return false;
			}else
				return scriptCourant.equalsInValues(c);
		}
	}
	
	/**
	 * Builds a script from the form fields. Empty numeric fields leave the default values of
	 * Concurrent unchanged. Only the section chosen in typeScript is read from the editor, and the
	 * two other sections come from the scriptTmp buffer, so scriptTmp has to be kept up to date
	 * whenever the section changes.
	 */
	Concurrent editeurToConcurrent(){
		
		Concurrent c = new Concurrent("");
		
		
		c.url = url.getText().trim();
		c.name = nom.getText().trim();
		
		c.actif = actif.isSelected();
		c.httpAgent = httpAgent.getEditor().getItem().toString().trim();
		if(!profondeur.getText().trim().equals(""))
			c.profondeur = Fc.tryParseInt(profondeur.getText().trim());
		if(!maxUrl.getText().trim().equals(""))
			c.maxUrl = Fc.tryParseLong(maxUrl.getText().trim());
		if(!ordre.getText().trim().equals(""))
			c.ordre = Fc.tryParseDouble(ordre.getText().trim());
		if(!delai.getText().trim().equals(""))
			c.delai = Fc.tryParseLong(delai.getText().trim());
		if(!nbTaches.getText().trim().equals(""))
			c.nbTaches = Fc.tryParseInt(nbTaches.getText().trim());
		if(!urlsAutoSavProgression.getText().trim().equals(""))
			c.urlsAutoSavProgression = Fc.tryParseInt(urlsAutoSavProgression.getText().trim());
		
		c.modeSuiviCookie = modeSuiviCookies.getSelectedIndex();
		c.regexUrlBloquer = regexUrlBloquer.getText().trim();
		
		c.isSynchronise = chckbxisSynchronise.isSelected();
		
		
		if(scriptCourant != null)
			c.scriptImageIdUnique = scriptCourant.idUnique;
	
		if(typeScript.getSelectedIndex() == 0){
			
			c.scriptLiens = editeur.getText();
			c.scriptFinal = scriptTmp.scriptFinal;
			c.scriptGroovy = scriptTmp.scriptGroovy;
			
		}else if(typeScript.getSelectedIndex() == 1){
			
			c.scriptGroovy = editeur.getText();
			c.scriptFinal = scriptTmp.scriptFinal;
			c.scriptLiens = scriptTmp.scriptLiens;
			
		}else{
			
			c.scriptFinal = editeur.getText();
			c.scriptGroovy = scriptTmp.scriptGroovy;
			c.scriptLiens = scriptTmp.scriptLiens;
		}
		
		c.regexTitre = regexNom.getText();
		c.regexPrix = regexPrix.getText();
		c.regexRef = regexRef.getText();
		c.regexImage = regexImage.getText();
			
		// Mask fields are parsed even when empty, so the result depends on how Fc.tryParseInt
		// handles an empty string.
		c.masqueTitre = Fc.tryParseInt(masqueNom.getText().trim());
		c.masquePrix = Fc.tryParseInt(masquePrix.getText().trim());
		c.masqueRef = Fc.tryParseInt(masqueRef.getText().trim());
		c.masqueImage = Fc.tryParseInt(masqueImage.getText().trim());
		
		return c;
	}
	
	Object[] dernierPointArret = null;
	String modeDebugger = "VARIABLES";
	boolean demandeChangmentContexteEnCours = false;
	Long delaiQuestionDemandableAffichagerDebuggeur = 0L;
	
	/**
	 * Shows the debugger for a breakpoint. If the breakpoint belongs to a different script, it
	 * first asks whether to switch to that script. It then fills the variable list and moves the
	 * editor to the breakpoint position.
	 */
	void afficherDebuggeur(SimpleCrawler crawl, String mode, String numeroDebug){
		
		//Le point d'arrêt appartient à un autre script que celui ouvert dans l'éditeur
		if(!demandeChangmentContexteEnCours && GestionnaireCloud.gestionnaireCloud == null && scriptCourant != null
				&& scriptCourant.idUnique != null && crawl != null && crawl.megaImporter != null
				&& crawl.megaImporter.script != null && crawl.megaImporter.script.scriptCourant != null
				&& crawl.megaImporter.script.scriptCourant.idUnique != null
				&& crawl.megaImporter.script.scriptCourant.name != null
				&& !crawl.megaImporter.script.scriptCourant.idUnique.equals(scriptCourant.idUnique)
				&& !crawl.megaImporter.script.scriptCourant.name.equals(scriptCourant.name)){
			
			//Pas de nouvelle question pendant 5 minutes après un refus
			if(Math.abs(delaiQuestionDemandableAffichagerDebuggeur - System.currentTimeMillis()) < 300000L)
				return;
			
			// This flag keeps a second breakpoint from opening another dialog while this one is
			// being answered.
			demandeChangmentContexteEnCours = true;
			
			String[] choix = {
					Tr.t("Permettre l'accès au point d'arrêt mais rester sur") + " " + scriptCourant.name,
					Tr.t("Débugger en ouvrant le script") + " " + crawl.megaImporter.script.scriptCourant.name};
			
			int reponse;
			// This branch never runs, because the enclosing condition already requires
			// gestionnaireCloud to be null.
			if(GestionnaireCloud.gestionnaireCloud != null){
				reponse = 1;
			}else{
				// Dialogs are serialized on a shared lock so that breakpoints hit from several
				// crawler threads show one question at a time.
				synchronized(verrouBoitesDialogue){
					reponse = JOptionPane.showOptionDialog(null,
							Tr.t("Le débuggeur souhaiterait s'ouvrir. Mais cette action est déstinée à débugguer le script") + " "
							+ crawl.megaImporter.script.scriptCourant.name + ". "
							+ Tr.t("Or vous travaillez actuellement sur le script") + " "
							+ scriptCourant.name + " ." + Tr.t("Que souhaitez-vous faire ?"),
							Tr.t("Voulez vous changer de script ?"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, choix, choix[1]);
				}
			}
			
			if(reponse == 1 && crawl.megaImporter.lien != null){
				Site site = Site.getParLienConnexion(crawl.megaImporter.lien);
				if(site != null){
					boolean isOuvert = ouvrirSite(site, false);
					if(isOuvert){
						chargerScript(site, enleverDuCodePointsArret(crawl.megaImporter.script.scriptCourant), true);
					}
				}
			}else if(reponse == 0){
				delaiQuestionDemandableAffichagerDebuggeur = System.currentTimeMillis();
			}
			
			demandeChangmentContexteEnCours = false;
		}
		
		String modeDeveloppeur = Configuration.getMode();
		if(modeDeveloppeur != null && !modeDeveloppeur.equals("SIMPLE")){
			try{
				tabbedPane.setEnabledAt(2, true);
			}catch(Exception e){
				e.printStackTrace();
			}
			tabbedPane.setSelectedComponent(panel_debug);
		}
		tabbedPane_1.setSelectedComponent(panel_script);
		
		if(reactivateurActionSynchroConsole != null)
			reactivateurActionSynchroConsole.stop = true;
		
		developpeur.repaint();
		
		modeDebugger = mode;
		debuggerAfficheur.setText("");
		panel_debug.show();
		
		if(mode.equals("VARIABLES")){
			panel_debugger_special1.hide();
			panel_debugger_special2.hide();
			button_debugger_special.hide();
		}else{
			panel_debugger_special1.show();
			panel_debugger_special2.show();
			button_debugger_special.show();
			button_debugger_special.setText(Tr.t("Appliquer les changements sur") + " " + mode);
		}
		
		if(mode.contains("select")){
			
			label_debuggerSelecteurCSS.setText(Tr.t("Sélecteur CSS") + " :");
			label_debuggerSelection.setText(Tr.t("Sélection") + " :");
			debuggerMasque.hide();
			debuggerSelection.show();
			
			// Waits 700 ms after the panel is displayed and then presses the apply button, so the
			// selector or regex is evaluated automatically once the fields are filled in.
			new Thread(){
				public void run(){
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					button_debugger_special.doClick();
				}
			}.start();
			
		}else if(mode.contains("regex")){
			
			label_debuggerSelecteurCSS.setText(Tr.t("Expression régulière") + " :");
			label_debuggerSelection.setText(Tr.t("Numéro du masque") + " :");
			debuggerMasque.show();
			debuggerSelection.hide();
			
			new Thread(){
				public void run(){
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					button_debugger_special.doClick();
				}
			}.start();
		}
		
		if(urlDebuggage == null){
			URLdebugguee.setText(Tr.t("Aucune URL"));
			URLdebugguee.setToolTipText(Tr.t("Aucune URL"));
		}else{
			URLdebugguee.setText(urlDebuggage);
			URLdebugguee.setToolTipText(urlDebuggage);
		}
		
		if(numeroDebug != null){
			numeroBreakpoint.setText(Tr.t("Point d'arrêt") + " #" + numeroDebug);
			boutonReprendre.setEnabled(true);
			boutonReprendre.setIcon(new ImageIcon(Developpeur.class.getResource("/img/resume_co.png")));
		}else{
			numeroBreakpoint.setText(Tr.t("ERREUR"));
		}
		
		ArrayList<Object> model = null;
		
		if(variablesDebuggage != null){
			// Lock on the map read from the binding. pointArret replaces this field while holding
			// the same lock.
			synchronized(variablesDebuggage){
				model = new ArrayList<>();
				Iterator<Map.Entry> it = variablesDebuggage.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<Object, Object> variable = it.next();
					//Les variables internes au moteur de script ne sont pas listées
					if(variable.getValue() != null && (variable.getValue().getClass() == null
							|| variable.getValue().getClass().toString().contains("SimpleCrawler")
							|| variable.getValue().getClass().toString().contains("_run_closure")
							|| variable.getKey().equals("YF5BE") || variable.getKey().equals("UD5AZ"))
							|| model.contains(variable.getKey()))
						continue;
					model.add(variable.getKey());
				}
			}
		}
		
		if(variablesDebuggageLocales != null){
			synchronized(variablesDebuggageLocales){
				if(model == null)
					model = new ArrayList<>();
				Iterator<Map.Entry<String, VariableLocale>> it = variablesDebuggageLocales.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<String, VariableLocale> variableEntree = it.next();
					Object variableLocale = variableEntree.getValue().valeur;
					// Local variables the script engine marks as not available are hidden. A key
					// already taken from the binding is not added a second time.
					if(variableLocale != null && variableLocale.equals("NOT_DEFINED_FOR_DEBUGGER")
							|| model.contains(variableEntree.getKey()))
						continue;
					model.add(variableEntree.getKey());
				}
			}
		}
		
		if(model != null){
			Collections.sort(model, new Comparator<Object>(){
				public int compare(Object s1, Object s2){
					return s1.toString().compareToIgnoreCase(s2.toString());
				}
			});
			// The prompt entry is inserted after sorting so that it stays at index 0.
			model.add(0, Tr.t("Sélectionner une variable"));
			setComboboxVariablesDebug(model);
		}
		
		Object[] infosPointArret = trouverPositionPointDarret(crawl, numeroDebug);
		
		if(infosPointArret != null){
			
			dernierPointArret = infosPointArret;
			String type = (String) infosPointArret[0];
			Integer iCaractere = (Integer) infosPointArret[1];
			Integer iCaraFinSurbrillance = infosPointArret.length >= 3 ? (Integer) infosPointArret[2] : null;
			
			//Sauvegarde du code en cours d'édition avant de basculer sur la partie du point d'arrêt
			if(typeScript.getSelectedIndex() == 0)
				scriptTmp.scriptLiens = postTraitementScriptGroovy(editeur.getText());
			else if(typeScript.getSelectedIndex() == 1)
				scriptTmp.scriptGroovy = postTraitementScriptGroovy(editeur.getText());
			else
				scriptTmp.scriptFinal = postTraitementScriptGroovy(editeur.getText());
			
			if(type.equals("INITIAL")){
				typeScript.setSelectedIndex(0);
				editeur.setText(preTraitementScriptGroovy(scriptTmp.scriptLiens));
			}else if(type.equals("FORPAGE")){
				typeScript.setSelectedIndex(1);
				editeur.setText(preTraitementScriptGroovy(scriptTmp.scriptGroovy));
			}else if(type.equals("FINAL")){
				typeScript.setSelectedIndex(2);
				editeur.setText(preTraitementScriptGroovy(scriptTmp.scriptFinal));
			}
			
			// A breakpoint found by marker has no end offset, so exactly one character is
			// highlighted.
			editeur.surbrillance(iCaractere, iCaraFinSurbrillance == null ? iCaractere + 1 : iCaraFinSurbrillance);
			
			if(type.equals("INITIAL"))
				editeur.ligneActuelleDebuggeurInitial = editeur.posCaractereToLigne(iCaractere);
			else if(type.equals("FORPAGE"))
				editeur.ligneActuelleDebuggeurForpage = editeur.posCaractereToLigne(iCaractere);
			else if(type.equals("FINAL"))
				editeur.ligneActuelleDebuggeurFinal = editeur.posCaractereToLigne(iCaractere);
			
			editeur.raffraichirIconesBarrePointsArret();
			
			JScrollBar vertical = editeur.scrollPane.getVerticalScrollBar();
			int valeurScroll = vertical.getValue();
			// The offset is clamped to the last character to keep scrolling inside the text. With
			// an empty editor the value passed would be -1.
			editeur.scrollPosCar(Math.min(iCaractere, editeur.getText().length() - 1), false);
			//Décalage d'un cinquième de page pour ne pas coller la ligne au bord
			if(valeurScroll != vertical.getValue()){
				// Example: with a viewport extent of 500 px, the view moves down by another 100
				// px.
				int unePage = vertical.getModel().getExtent();
				vertical.setValue(vertical.getValue() + unePage / 5);
			}
			
			Fc.sonSysteme(megaImporter);
		}
		
		if(GestionnaireCloud.gestionnaireCloud == null || !conf.forcerEditeurModeSimple){
			panel_debug.revalidate();
			tabbedPane.revalidate();
		}
	}
	
	/**
	 * Numéro attendu : TYPE_numero ou TYPE_LINE_ligne.
	 * Retourne {type, début} ou {type, début, fin}.
	 */
	Object[] trouverPositionPointDarret(SimpleCrawler crawl, String numeroPointArret){
		
		if(numeroPointArret == null)
			return null;
		
		// The id has the form TYPE_n or TYPE_LINE_n. An id with no underscore has no split[1] and
		// throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
		// NumberFormatException.
		String[] split = numeroPointArret.split("_");
		String type = split[0];
		Integer numeroDuPoint = null;
		Integer ligneDuPoint = null;
		
		if(split[1].equals("LINE"))
			ligneDuPoint = Integer.parseInt(split[2]);
		else
			numeroDuPoint = Integer.parseInt(split[1]);
		
		if(scriptCourant == null)
			return null;
		
		if(ligneDuPoint != null){
			// Line numbers in the id count from 1, while getOffsetsLigne counts from 0.
			Integer[] debutFin = editeur.getOffsetsLigne(type, ligneDuPoint - 1);
			if(debutFin == null)
				return null;
			return new Object[]{type, debutFin[0], debutFin[1]};
		}
		
		String script;
		if(type.equals("INITIAL")){
			// The script of the running crawl comes first because the editor copy may have changed
			// since the crawl began. The saved script is used only when no crawl configuration is
			// present.
			script = crawl != null && crawl.conc != null ? crawl.conc.scriptLiens : scriptCourant.scriptLiens;
		}else if(type.equals("FORPAGE")){
			script = crawl != null && crawl.conc != null ? crawl.conc.scriptGroovy : scriptCourant.scriptGroovy;
		}else{
			if(!type.equals("FINAL"))
				return null;
			script = crawl != null && crawl.conc != null ? crawl.conc.scriptFinal : scriptCourant.scriptFinal;
		}
		
		script = preTraitementScriptGroovy(script);
		// Breakpoint call statements are removed before counting so that marker offsets match the
		// text shown in the editor, which has the same calls removed.
		script = script.replaceAll("RDHZ8\\([^;]*\\); ", "");
		
		//Recherche du n-ième marqueur de point d'arrêt
		int numeroPointCourant = 1;
		// Each pass finds the next "¤" marker after i; the loop's i++ and the next indexOf(i + 1)
		// both step past it, which skips one character that is never a marker start since the
		// marker is one char. Markers are counted from 1, so "FORPAGE_3" returns the offset of the
		// third marker.
		for(int i = -1; i < script.length() && (i = script.indexOf("\u00a4", i + 1)) != -1; i++){
			// numeroDuPoint is an Integer, so this == compares against an unboxed int and compares
			// values, not references.
			if(numeroDuPoint == numeroPointCourant)
				return new Object[]{type, i};
			numeroPointCourant++;
		}
		
		return null;
	}
	
	static Concurrent enleverDuCodePointsArret(Concurrent conc){
		conc.scriptFinal = enleverDuCodePointsArret(conc.scriptFinal);
		conc.scriptLiens = enleverDuCodePointsArret(conc.scriptLiens);
		conc.scriptGroovy = enleverDuCodePointsArret(conc.scriptGroovy);
		return conc;
	}
	
	static String enleverDuCodePointsArret(String code){
		if(code == null)
			return null;
		return code.replaceAll("RDHZ8\\([^;]*\\); ", "");
	}
	
	Map variablesDebuggage = null;
	Map<String, VariableLocale> variablesDebuggageLocales = null;
	Binding bindingDebuggage = null;
	Object verrouModePasAPas = new Object();
	String codeSourceDebuggage = null;
	String urlDebuggage = null;
	
	void pointArret(SimpleCrawler crawl, String numeroDebug, Binding binding, String code, String url, String mode){
		
		// The binding is replaced while holding the old binding's lock, and the variable map is
		// replaced while holding the old map's lock, so readers locked on the old object finish
		// before the reference changes.
		if(bindingDebuggage != null){
			synchronized(bindingDebuggage){
				bindingDebuggage = binding;
			}
		}else{
			bindingDebuggage = binding;
		}
		
		if(variablesDebuggage == null){
			variablesDebuggage = binding.getVariables();
		}else{
			synchronized(variablesDebuggage){
				variablesDebuggage = binding.getVariables();
			}
		}
		
		codeSourceDebuggage = code;
		urlDebuggage = url;
		afficherDebuggeur(crawl, mode, numeroDebug);
	}
	
	void pointArretSelect(SimpleCrawler crawl, String selecteur, String type, String numeroDebug, Binding binding,
			String code, String url, String mode){
		debuggerSelecteurCSS.setText(selecteur);
		debuggerSelection.setSelectedItem(type);
		pointArret(crawl, numeroDebug, binding, code, url, mode);
	}
	
	void pointArretRegex(SimpleCrawler crawl, String regex, int masque, String numeroDebug, Binding binding,
			String code, String url, String mode){
		debuggerSelecteurCSS.setText(regex);
		debuggerMasque.setText(String.valueOf(masque));
		pointArret(crawl, numeroDebug, binding, code, url, mode);
	}

}
