package main;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class Developpeur extends JFrame {	
	
	static Developpeur developpeur=null;
	
	
	static Configuration conf;
	
	JTextField rechercheSite;
	MegaImporter megaImporter;
	JLabel lblSuiviCookie;
	
	static String cheminTravail;

	private JLabel lblHttpuseragent;
	private JLabel lblProfondeur;
	private JComboBox httpAgent;
	private JTextField profondeur;
	
	JPanel panel_debug;
	
	private JButton lancerSelection;
	JButton boutonReprendre;
	public JButton button_arret;
	private JButton button_pointDarret;
	private JButton button_lancer_un_script;
	JComboBox selectOrRegex;
	private JPanel panel_testeur2;
	private JPanel panel_6;
	private JButton btnTesterLaFonction;
	private JButton btnFonctions;
	JTabbedPane tabbedPane;
	private JButton button_test_option;
	private JButton button_options;
	
	static int historiquesDeScriptAConserver=200;
	private JButton exporterGRC;
	private JButton btnCodeSourceManuelTest;
	private JComboBox modeSuiviCookies;
	private JPanel panel_posttraitement;
	private JButton lancerDebuggeurPasAPas;
	private JButton btnTesterLeScriptPasAPas;
	private JMenuBar config_points_arret;
	private JButton boutonCopierIdUnique;
	
	
	
	/**
	 * Runs in a background thread, so the caller continues without waiting for the archive to be
	 * rebuilt.
	 */
	void archiverVieuxHistoriquesScripts()
	{
		new Thread(){
			@Override
			public void run() {
				super.run();
				// récupérer tous les fichiers 
				HashMap<String,Object[]> dateModifToFichier=new HashMap<>();
				String chemin=cheminTravail+"script history";
				String[] dossiersSites = Fc.listeFichiersDuRepertoire(chemin);
				for(int i=0;i<dossiersSites.length;i++)
				{
					String dossierSite = dossiersSites[i];
					// The archive and its copy sit in the history root beside the site folders and
					// are not site folders themselves.
					if(dossierSite.equals("archive.zip")) continue;
					if(dossierSite.equals("archive-copy.zip")) continue;

					// dossier du site
					String cheminSite=Fc.ajouterSeparateur(chemin)+dossierSite;
					String[] dossiersScripts = Fc.listeFichiersDuRepertoire(cheminSite);
					for(int j=0;j<dossiersScripts.length;j++)
					{
						String dossierScript = dossiersScripts[j];
						
						// dossier du script
						String cheminDossierScript=Fc.ajouterSeparateur(cheminSite)+dossierScript;
						
						// liste des sauvegardes de scripts
						String[] fichiersScripts = Fc.listeFichiersDuRepertoire(cheminDossierScript);
						for(int k=0;k<fichiersScripts.length;k++)
						{
							String fichierScript = fichiersScripts[k];
							// These two files hold per-script data, not saved script versions, so
							// they are never archived.
							if(fichierScript.equals("categories.obj")) continue;
							if(fichierScript.equals("pageTest.txt")) continue;
							String cheminFichierScript=Fc.ajouterSeparateur(cheminDossierScript)+fichierScript;
							File f=new File(cheminFichierScript);
							String nomFichier=f.getName();
							dateModifToFichier.put(nomFichier,new Object[]{f,Fc.ajouterSeparateur(Fc.ajouterSeparateur(dossierSite)+dossierScript) + fichierScript});
						}
					}
				}
				
				// Entries are keyed by bare file name, so a later file with the same name in
				// another site or script folder replaces an earlier one in the map.
				TreeMap<String,Object[]> tri=new TreeMap<>(dateModifToFichier);
				int iPasser=0;
				File zipFile = new File(Fc.ajouterSeparateur(chemin)+"archive.zip");
				File tempFile=null;
				try {
					tempFile = File.createTempFile(zipFile.getName(), null);
				} catch (IOException e1) {
					e1.printStackTrace();
				};
				  // The existing archive is moved aside to the temp path so it can be read back
				  // while a new archive.zip is written under the same name.
				  if (zipFile.exists()) {
				      // createTempFile already created the file, and renameTo does not overwrite
				      // an existing target, so it is deleted first.
				      if(tempFile!=null)tempFile.delete();
				      boolean renameOk=zipFile.renameTo(tempFile);
				      // If the rename fails, nothing is archived and no history file is touched.
				      if (!renameOk)
				        return;
				    }
				  byte[] buf = new byte[1024];
				  ZipInputStream zin=null;
				  ZipOutputStream out=null;
				  InputStream in=null;
					try {
					      zin = new ZipInputStream(new FileInputStream(tempFile));
					      out = new ZipOutputStream(new FileOutputStream(zipFile));
					 
					      // An existing archive's entries are copied in the order they are read,
					      // before any new file is added.
					      ZipEntry entry = zin.getNextEntry();
					      while (entry != null) {
					        String name = entry.getName();
					        boolean notInFiles = true;
					        // Descending key order puts the highest file names first; the first
					        // historiquesDeScriptAConserver of them stay on disk and the rest go
					        // to the archive.
					        for (String cle : tri.descendingKeySet()) {
					          Object[] entree=tri.get(cle);
					      	File file=(File) entree[0];
							String nomChemin=(String) entree[1];
					          // An old entry whose path matches a file about to be added is
					          // dropped here, so the new copy replaces it rather than being
					          // duplicated.
					          if (nomChemin.equals(name)) {
					            notInFiles = false;
					            break;
					          }
					        }
					        if (notInFiles) {
					          // Add ZIP entry to output stream.
					          out.putNextEntry(new ZipEntry(name));
					          // Transfer bytes from the ZIP file to the output file
					          int len;
					          while ((len = zin.read(buf)) > 0) {
					            out.write(buf, 0, len);
					          }
					        }
					        entry = zin.getNextEntry();
					      }
					      // Close resources
					      zin.close();

					      
					      // Add new files.
					      for (String cle : tri.descendingKeySet()) {
					    	  // With 200 kept, a history of 250 files skips the first 200 keys in
					    	  // descending order and archives and deletes the other 50.
					    	  if(iPasser<historiquesDeScriptAConserver)
					    	  {
					    	    	iPasser++;
					    	    	continue;
					    	  }

					    	  Object[] entree=tri.get(cle);
					      	File file=(File) entree[0];
							String nomChemin=(String) entree[1];
					        in = new FileInputStream(file);
					        out.putNextEntry(new ZipEntry(nomChemin));
					        int len;
					        while ((len = in.read(buf)) > 0) {
					            out.write(buf, 0, len);
					        }
					        out.closeEntry();
					        in.close();
					        // The source file is deleted only after its bytes are written to the
					        // archive entry.
					        file.delete();
					      }
					      
					      // Close resources
					      out.close();
					      tempFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
						// On any failure the current archive.zip is kept under a timestamped name
						// and then removed, so the next run starts a new archive.
						Fc.copier(new File(Fc.ajouterSeparateur(chemin)+"archive.zip"),new File(Fc.ajouterSeparateur(chemin)+"archive-CORRUPTED-"+Fc.aujourdhui(megaImporter, "yyyy-MM-dd.HH-mm-ss")+".zip"));
						Fc.supprimer(Fc.ajouterSeparateur(chemin)+"archive.zip");
						try {
							if(out!=null)out.close();
							if(in!=null)in.close();
							if(zin!=null)zin.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						
					}
			}
		}.start();
	}
	
	
	
	
	
	
	

	void affichageBonMode()
	{
		String mode=Configuration.getMode();
		if(mode.equals("SIMPLE")) affichageModeSimple();
		else affichageModeDeveloppeur();
	}
	
	
	/**
	 * Hides the developer controls, turns off line, character and step-by-step breakpoints, and
	 * removes the debugger tab.
	 */
	void affichageModeSimple()
	{
		lancerSelection.hide();
		button_options.hide();
		boutonReprendre.hide();
		button_pointDarret.hide();
		lblHttpuseragent.hide();
		httpAgent.hide();
		lblProfondeur.hide();
		profondeur.hide();
		button_arret.hide();
		lancerDebuggeurPasAPas.hide();
		btnTesterLeScriptPasAPas.hide();
		btnFonctions.hide();
		button_test_option.hide();
		rechercheSite.hide();
		config_points_arret.hide();
		exporterGRC.hide();
		btnCodeSourceManuelTest.hide();
		panel_posttraitement.hide();
		btnTesterLaFonction.hide();
		panel_testeur2.hide();
		panel_6.hide();
		selectOrRegex.hide();
		boutonCopierIdUnique.hide();
		// Only simple mode labels this button; developer mode clears the text again.
		button_lancer_un_script.setText(Tr.t("Lancer le script/le crawl")); // laisse le texte uniquement dans ce cas
		
		setPointArretLigne(false);
		setPointArretCaracter(false);
		setModePasaPas(false);
		
		tabbedPane.remove(panel_debug);
		
		// The window is relaid out unless a cloud manager exists and the editor is forced into
		// simple mode.
		if(GestionnaireCloud.gestionnaireCloud==null || !conf.forcerEditeurModeSimple)
		synchronized (developpeur.getTreeLock()) {
			developpeur.revalidate();
			developpeur.repaint();
		}
	}
	
	void affichageModeDeveloppeur()
	{
		lancerSelection.show();
		button_options.show();
		boutonReprendre.show();
		button_pointDarret.show();
		lblHttpuseragent.show();
		httpAgent.show();
		lblProfondeur.show();
		profondeur.show();
		lancerDebuggeurPasAPas.show();
		btnTesterLeScriptPasAPas.show();
		button_arret.show();
		btnFonctions.show();
		button_test_option.show();
		rechercheSite.show();
		config_points_arret.show();
		exporterGRC.show();
		btnCodeSourceManuelTest.show();
		panel_posttraitement.show();
		btnTesterLaFonction.show();
		panel_testeur2.show();
		panel_6.show();
		selectOrRegex.show();
		modeSuiviCookies.show();
		lblSuiviCookie.show();
		boutonCopierIdUnique.show();
		button_lancer_un_script.setText("");
		// Adding the tab on every call adds panel_debug again; Swing moves an already present
		// component rather than adding a second copy.
		tabbedPane.addTab(Tr.t("Debugger"), null, panel_debug, null);
		try
		{tabbedPane.setEnabledAt(2, false);}catch (Exception e){e.printStackTrace();}
		if(GestionnaireCloud.gestionnaireCloud==null || !conf.forcerEditeurModeSimple)
		synchronized (developpeur.getTreeLock()) {
			developpeur.revalidate();
			developpeur.repaint();
		}
	}
	
	/**
	 * The generic cast lets a checked Throwable be thrown without declaring it, since T is
	 * inferred as an unchecked type at the call site.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
