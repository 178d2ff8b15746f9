package main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jregex.Matcher;
import jregex.Pattern;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressWarnings("serial")
public class Developpeur extends JFrame
{
	static Developpeur developpeur=null;
	static Object verrouBoitesDialogue=new Object();
	static Configuration conf;
	Concurrent scriptCourant=null;
	Site siteCourant=null;
	MegaImporter megaImporter;
	String codeSourceManuelTest=null;
	static String cheminTravail;
	public Editeur editeur;
	private JTextField nom;
	JTabbedPane tabbedPane_1;

	private JTextField pageTest;
	JComboBox selectOrRegex;
	JComboBox selectionSelect;
	JTextField selecteurCSS;
	private JButton btnTesterLaFonction;
	public JTextArea resultatTesteur;
	JTextField textMasque;
	private JPanel panel_scripts;
	private JScrollPane scrollPane;
	private JPanel panel_regex;
	
	
	/**
	 * Tests the current selector or regex on the test page. A manually entered source takes
	 * priority over fetching the URL. Mode 0 is the first CSS match, 1 is all CSS matches, 2 is
	 * the first regex match and 3 is all regex matches.
	 */
	void testerExpression()
	{
		if(pageTest.getText().trim().equals("")&&(codeSourceManuelTest==null||codeSourceManuelTest.trim().equals("")))
		{
			Fc.mess(Tr.t("Aucune page de test indiquée."),megaImporter);
			if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple) pageTest.requestFocus();
		}
		else
		{
			btnTesterLaFonction.setText("...");
			
			// Only spaces are encoded; any other characters in the URL are sent as typed.
			String testURL=pageTest.getText().trim().replace(" ", "%20");
			
			// The test URL is stored under "script history/<site>/<script>/pageTest.txt", with
			// each folder created in turn because it may not exist yet.
			String chemin=cheminTravail+"script history";
			Fc.creerDossier(chemin);
			chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(siteCourant.nom);
			Fc.creerDossier(chemin);
			chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(scriptCourant.name);
			Fc.creerDossier(chemin);
			chemin=Fc.ajouterSeparateur(chemin)+"pageTest.txt";
			Fc.ecrire(chemin, testURL,megaImporter);

			String codeSource=null;
			if(codeSourceManuelTest!=null&&!codeSourceManuelTest.trim().equals(""))
			{
				codeSource=codeSourceManuelTest;
			}
			else
			{
				try
				{
					CrawlerTache t=new CrawlerTache(new SimpleCrawler(megaImporter,null,10,9,100,1,0,1000));
					codeSource=t.getContent(testURL);			
				}
				catch(Exception e)
				{
					e.printStackTrace();
					resultatTesteur.setText(e.getMessage());
				}
			}
			if(codeSource==null)
			{
				Fc.mess(Tr.t("Récupération de la page de test impossible"),megaImporter);
			}
			else
			{
				try
				{
					if(selectOrRegex.getSelectedIndex()==0)
					{
						String selecteur=selecteurCSS.getText();
						String selection=selectionSelect.getSelectedItem().toString();
						Document doc = null;
						String codeTmp=null;
						codeTmp=codeSource;
						if(codeTmp!=null)
						{
							doc=Jsoup.parse(codeTmp, testURL);	
							
							// An empty selection type means inner HTML. Any unknown value is read
							// as an attribute name, using the case the user typed.
							String typeMin=selection.toLowerCase();if(typeMin.trim().equals("")) typeMin="innerhtml";
							String retour="";
							Element selection1 = doc.select(selecteur).first();
							if(selection1==null)
							{
								retour=Tr.t("Sélecteur CSS non trouvé");
							}
							else
							{
								if(typeMin.equals("text"))
								{
									retour=selection1.text();
								}
								else if(typeMin.equals("outerhtml"))
								{
									retour=selection1.outerHtml();
								}
								else if(typeMin.equals("object"))
								{
									retour=selection1.toString();
								}
								else if(typeMin.equals("innerhtml")||typeMin.equals("html"))
								{
									retour=selection1.html();
								}
								else
								{
									retour=selection1.attr(selection);
								}
							}
							resultatTesteur.setText(retour);
						}
						else
						{
							Fc.mess(Tr.t("Page non HTML"),megaImporter);
						}
					}
					else if(selectOrRegex.getSelectedIndex()==1)
					{
						String selecteur=selecteurCSS.getText();
						String selection=selectionSelect.getSelectedItem().toString();
						Document doc = null;
						String codeTmp=null;
						codeTmp=codeSource;
						if(codeTmp!=null)
						{
							doc=Jsoup.parse(codeTmp, testURL);	
							
							String typeMin=selection.toLowerCase();if(typeMin.trim().equals("")) typeMin="innerhtml";
							String retour="[";
							Elements selections = doc.select(selecteur);
							int i=0;
							for(Element selection1:selections)
							{
								if(selection1==null)
								{
									retour=retour+i+"-> -null-"+"\n";
								}
								else
								{
									if(typeMin.equals("text"))
									{
										retour=retour+i+"-> "+selection1.text()+"\n";
									}
									else if(typeMin.equals("outerhtml"))
									{
										retour=retour+i+"-> "+selection1.outerHtml()+"\n";
									}
									else if(typeMin.equals("object"))
									{
										retour=retour+i+"-> "+selection1.toString()+"\n";
									}
									else if(typeMin.equals("innerhtml")||typeMin.equals("html"))
									{
										retour=retour+i+"-> "+selection1.html()+"\n";
									}
									else
									{
										retour=retour+i+"-> "+selection1.attr(selection)+"\n";
									}
								}
								i++;
							}
							retour=retour+"]";
							resultatTesteur.setText(retour);
						}
						else
						{
							Fc.mess(Tr.t("Page non HTML"),megaImporter);
						}
					}
					else if(selectOrRegex.getSelectedIndex()==2)
					{
						String retour="";
						String regex=selecteurCSS.getText();
						String txtMasque=textMasque.getText().trim();
						Pattern p = new Pattern(regex);
						// The group defaults to 1 when the field is empty. Non-numeric text
						// throws, and the error is shown through the Throwable handler below.
						int masque=1;if(!txtMasque.equals("")) masque=Integer.parseInt(txtMasque);
						Matcher m = p.matcher(codeSource);
						// A negative group first shows the matcher's description; it is then
						// replaced by the result or the error from group().
						if(masque<0)resultatTesteur.setText(m.toString());
						if(m.find())
						{
							retour=m.group(masque);
						}
						else
						{
							retour=Tr.t("Non trouvé");
						}
						resultatTesteur.setText(retour);
					}
					else if(selectOrRegex.getSelectedIndex()==3)
					{
						String retour="[";
						String regex=selecteurCSS.getText();
						String txtMasque=textMasque.getText().trim();
						Pattern p = new Pattern(regex);
						int masque=1;if(!txtMasque.equals("")) masque=Integer.parseInt(txtMasque);
						Matcher m = p.matcher(codeSource);
						if(masque<0)resultatTesteur.setText(m.toString());
						boolean trouve=false;
						int i=0;
						while(m.find())
						{
							trouve=true;
							retour=retour+i+"-> "+m.group(masque)+"\n";
							i++;
						}
						retour=retour+"]";
						// When there is no match the output is "Non trouvé" instead of an empty
						// "[]".
						if(!trouve)
						{
							retour=Tr.t("Non trouvé");
						}
						resultatTesteur.setText(retour);
					}						
				}
				catch(Throwable ex)
				{
					StackTraceElement st[]=ex.getStackTrace();
					StringBuilder aEcrire=new StringBuilder();
					for(int i=0;i<st.length;i++)
					{
						aEcrire.append(st[i].getClassName()+"."+st[i].getMethodName()+" #"+st[i].getLineNumber()+" @"+st[i].getFileName());
					}
					resultatTesteur.setText(ex.toString()+"\n\n"+aEcrire.toString());
				}
				try
				{
					resultatTesteur.setCaretPosition(0);  // permet d'avoir la premiere ligne en haut de la zone de texte
				}
				catch(Exception e){}	
			}
			
			btnTesterLaFonction.setText(Tr.t("Tester la fonction"));
		}
	}
	
	
	/**
	 * Swaps the centre panel for the site's script list. Returns false if that panel cannot be
	 * built. When the site has exactly one script and this call does not follow a save, that
	 * script is opened directly.
	 */
	protected boolean ouvrirSite(Site site,boolean suiteAenregistrementScript)
	{
		if(scrollPane!=null) panel_scripts.remove(scrollPane);
		
		if(site==null)
		{
			scrollPane=new JScrollPane();
		}
		else
		{
			JScrollPane panneau=getPanneauSite(site);
			if(panneau==null) return false;
			scrollPane=panneau;
		}
		
		
		// The opened site is saved in the configuration so it can be restored later; a null site
		// is saved as well.
		if(conf!=null)
		{
			conf.siteOuvert=site;
			conf.enregitrer();	
		}
		
		if(editeur==null) editeur=new Editeur(developpeur,GestionnaireCloud.gestionnaireCloud!=null);
		if(site!=null)
		{
			editeur.fonctions=site.fonctions;
			editeur.cleanAutocompletion();
		}
		// Only the component in the BorderLayout CENTER slot is removed, which leaves the other
		// areas of the panel as they are.
		Component[] components=panel_scripts.getComponents();
		for (Component component : components)
		{
			LayoutManager layoutManager=panel_scripts.getLayout();
			if(layoutManager instanceof BorderLayout)
			{
				Object constraints=((BorderLayout)layoutManager).getConstraints(component);
				if(constraints!=null&&constraints.equals(BorderLayout.CENTER))
				{
					panel_scripts.remove(component);
					break;
				}
			}
		}
		panel_scripts.add(BorderLayout.CENTER,scrollPane);
		
		// The relayout is skipped only when the cloud manager exists and the simple editor mode is
		// forced.
		if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple)
		{
			synchronized(scrollPane.getTreeLock())
			{
				scrollPane.revalidate();
			}
			synchronized(panel_scripts.getTreeLock())
			{
				panel_scripts.revalidate();
			}
			panel_scripts.repaint();
		}
		
		// The Regex tab is shown only for sites whose login link contains "/pricestracker/", and
		// it is added at most once.
		if(site!=null&&site.lienConnexion!=null&&site.lienConnexion.contains("/pricestracker/"))
		{
			if(tabbedPane_1.indexOfComponent(panel_regex)==-1)tabbedPane_1.addTab(Tr.t("Regex"), null, panel_regex, null);
		}
		else
		{
			tabbedPane_1.remove(panel_regex);
		}
		
		if(site!=null&&site.scripts.size()==1&&!suiteAenregistrementScript)
		{
			Concurrent script=site.scripts.get(0);
			return chargerScript(site, script,true);
		}
		
		return true;
	}
	
	
	
	boolean enregistrerScript(BoutonTroisPoints btnEnregistrer,boolean exitFin)
	{
		return enregistrerScript(btnEnregistrer, exitFin, false, null);
	}
	
	boolean enregistrerScript(final BoutonTroisPoints btnEnregistrer,final boolean exitFin,final boolean enregistrementCloudConfirme,final Integer reponseProgrammeCloudDejaDonnee)
	{
		boolean rechargerLeScript=false;
	
		if(editeur.siteDuScriptInitialise!=null&&siteCourant!=null&&!editeur.siteDuScriptInitialise.id.equals(siteCourant.id))
		{
			String[]choix={Tr.t("Oui"),"Non, mais l'enregistrer dans "+editeur.siteDuScriptInitialise.nom,Tr.t("Annuler")};
			int reponse=1;
			// All dialogs share verrouBoitesDialogue so that only one of them is shown at a time.
			synchronized(verrouBoitesDialogue)
			{
				reponse=JOptionPane.showOptionDialog(null, Tr.t("Ce script appartient à la base à ")+editeur.siteDuScriptInitialise.nom+Tr.t(". Voulez vous l'enregistrer sur ")+siteCourant.nom+" ?", Tr.t("Voulez vous enregistrer le script ?"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, choix, choix[1]);
			}
			// Choice 1 saves into the script's own base: the current site is swapped, the save is
			// started, and this thread waits for a notifyAll on developpeur before the swap is
			// undone and the current site reopened.
			if(reponse==1)
			{
				Site siteCourantTmp=siteCourant;
				siteCourant=editeur.siteDuScriptInitialise;
				enregistrerScript(btnEnregistrer,exitFin,false,reponseProgrammeCloudDejaDonnee);
				synchronized(developpeur)
				{
					try
					{
						developpeur.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				siteCourant=siteCourantTmp;
				ouvrirSite(siteCourant,true);
				return false;
			}
			else if(reponse==2)
			{
				synchronized(developpeur)
				{
					developpeur.notifyAll();
				}
				return false;
			}
			else
			{
				scriptCourant=(Concurrent) scriptCourant.clone(true);
				scriptCourant.setIdUnique(null);
				scriptCourant.id_concurrents=0;
				rechargerLeScript=true;
			}
		}

		
		Fc.curseurAttente();
		
		if(btnEnregistrer!=null)
		{		
			Thread th=new Thread()
			{
				// This lock is the anonymous Thread itself, the same object the caller waits on;
				// notify() at the end wakes that caller once the button shows "...".
				@Override
				public void run() 
				{
					synchronized(this)
					{
						btnEnregistrer.bouton.setText("...");
						if(GestionnaireCloud.gestionnaireCloud==null||!conf.forcerEditeurModeSimple)
						{
							synchronized(btnEnregistrer.bouton.getTreeLock())
							{
								btnEnregistrer.bouton.revalidate();
							}
							btnEnregistrer.bouton.repaint();
							synchronized(btnEnregistrer.bouton.getParent().getTreeLock())
							{
								btnEnregistrer.bouton.getParent().revalidate();
							}
						}
						notify();
					}
				}

			};
			th.start();
			try
			{
				// Waits until the UI thread above has marked the button busy, so the save runs
				// only after the user sees the change. If that thread calls notify() before this
				// wait starts, the signal is lost and the caller blocks.
				synchronized (th)
				{
					th.wait();
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				Fc.curseurNormal();
			}
		}
		else
		{
			// There is no button to update, so the notify here happens without the wait-on-button
			// step above.
			synchronized(this)
			{
				notify();	
			}
		}
		
		final boolean rechargerLeScriptF=rechargerLeScript;
		final Concurrent scriptAtraiter0=scriptCourant;
		final Site siteAtraiter0=siteCourant;
		// The real save runs off the calling thread after a 500 ms pause and gets the script and
		// site as captured here, so later changes to scriptCourant or siteCourant do not affect
		// it; true means only that the save was started.
		Thread th=new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				enregistrerScript(scriptAtraiter0,siteAtraiter0, enregistrementCloudConfirme, exitFin, rechargerLeScriptF, false, btnEnregistrer, reponseProgrammeCloudDejaDonnee);
			}
		};
		th.start();
		return true;
	}

}
