/*
 * Shows a window for reading and setting a script's unique id and for tagging the script with
 * categories chosen from a fixed list of toggle buttons. The chosen categories for one site and
 * script pair are kept as a TreeSet in a categories.obj file under the user's home folder. charger
 * reads that set, enregistrer adds one category and enregistrerSuppr removes one. Each rewrites
 * the whole file. Every toggle click reloads the set from disk before changing it, so the file,
 * not the window, holds the current state.
 */
package main;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

class PanCategoriesScript extends JFrame 
{
	/**
	 * Filled from the script's idUnique when the window opens; its text is parsed back into an int
	 * only when "Fermer" is pressed.
	 */
	JTextField txtCodeScript;

	public PanCategoriesScript(final Concurrent script,final Site siteCourant) 
	{
		getContentPane().setLayout(new FormLayout(new ColumnSpec[] {FormSpecs.RELATED_GAP_COLSPEC,FormSpecs.PREF_COLSPEC,FormSpecs.RELATED_GAP_COLSPEC,FormSpecs.DEFAULT_COLSPEC,FormSpecs.RELATED_GAP_COLSPEC,FormSpecs.DEFAULT_COLSPEC,FormSpecs.RELATED_GAP_COLSPEC,FormSpecs.DEFAULT_COLSPEC,},
				new RowSpec[] {FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,FormSpecs.RELATED_GAP_ROWSPEC,FormSpecs.DEFAULT_ROWSPEC,}));
		// Read once, only to preselect buttons; later toggles go through enregistrer and
		// enregistrerSuppr, which each reload the file themselves.
		TreeSet categoriesExistantes=charger(script,siteCourant);
		JButton ferm = new JButton("Fermer");
		ferm.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The typed id goes to Developpeur.developpeur.scriptCourant, not to the script
				// passed in. Text that is not an integer after trimming makes parseInt throw
				// NumberFormatException before dispose runs, so the window stays open.
				Developpeur.developpeur.scriptCourant.idUnique=Integer.parseInt(txtCodeScript.getText().trim());
				dispose();
			}
		});
		getContentPane().add(ferm, "2, 2");
		getRootPane().setDefaultButton(ferm);
		// Focus is pulled to the close button only when no cloud manager exists or the simple
		// editor mode is not forced.
		if(GestionnaireCloud.gestionnaireCloud==null || !Developpeur.conf.forcerEditeurModeSimple)
		{
		ferm.requestFocus();
		ferm.requestDefaultFocus();
		ferm.requestFocusInWindow();
		}
		
		JLabel codeScript=new JLabel("id Unique du script : ");
		getContentPane().add(codeScript,"4, 2");
		txtCodeScript=new JTextField();
		txtCodeScript.setText(""+script.idUnique);
		getContentPane().add(txtCodeScript,"6, 2");

		ArrayList<String>tagsScripts=new ArrayList<String>();
		tagsScripts.add("Déclinaisons quelconques");
		tagsScripts.add("IA");
		tagsScripts.add("Multi-serveurs");
		tagsScripts.add("Multi-boutique");
		tagsScripts.add("Catégories complexes");
		tagsScripts.add("Traitement de commandes");
		tagsScripts.add("Blocage, Filtrage IP");
		tagsScripts.add("Wordpress");
		tagsScripts.add("Parallelisation");
		tagsScripts.add("Place de marché");
		tagsScripts.add("API");
		tagsScripts.add("FTP");
		tagsScripts.add("Import multi-sites");
		tagsScripts.add("Caractéristiques complexes");
		tagsScripts.add("Disque Dur");
		tagsScripts.add("Hors e-commerce");
		tagsScripts.add("TVA complexe");
		tagsScripts.add("Traitement de produits");
		tagsScripts.add("Multilangue");
		tagsScripts.add("Traduction complexe");
		tagsScripts.add("PricesTracker");
		tagsScripts.add("XML");
		tagsScripts.add("Flux");
		tagsScripts.add("Gros volume");
		tagsScripts.add("ERP");
		tagsScripts.add("Suppression");
		tagsScripts.add("Magento");
		tagsScripts.add("Ajax complexe");
		tagsScripts.add("CSV");
		tagsScripts.add("Identification");
		tagsScripts.add("Déclinaisons Taille et Couleur");
		tagsScripts.add("Stock complexe");
		tagsScripts.add("Déclinaisons");
		// Natural String order compares char codes, so capitals sort before lower case: "API"
		// comes before "Ajax complexe" because 'P' is lower than 'j'.
		Collections.sort(tagsScripts);
		Iterator<String> it=tagsScripts.iterator();
		// Tags fill the even columns 2, 4, 6 and 8 from row 8 down, four per row. The 33 tags end
		// at row 24, the last row the layout declares.
		int ligne=8;
		int colonne=2;
		while(it.hasNext())
		{
			String tag=it.next();
			final JToggleButton boutonCategorie=new JToggleButton(tag);
			boutonCategorie.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					JToggleButton categorieEl=((JToggleButton)e.getSource());
					String categorie=categorieEl.getText().trim();
					// Selecting a button adds its trimmed label to the saved set and deselecting
					// removes it, so the file always matches the last click.
					if(categorieEl.isSelected())enregistrer(categorie,script,siteCourant);
					else enregistrerSuppr(categorie,script,siteCourant);
				}
			});
			// Matching uses the trimmed label, the same string that enregistrer stores.
			if(categoriesExistantes.contains(boutonCategorie.getText().trim()))boutonCategorie.setSelected(true);
			getContentPane().add(boutonCategorie,""+colonne+", "+ligne);
			// After column 8 the next tag wraps to column 2 two rows lower, so the fifth tag lands
			// at "2, 10".
			if(colonne>=8){colonne=2;ligne=ligne+2;}
			else colonne=colonne+2;	
		}
		setSize(688, 363);
		setLocation(400,300);
		setVisible(true);
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				Developpeur.class.getResource("/img/"+Identite.get().logo)));
	}

	/**
	 * Reloads the saved set, drops the category, and writes the set back to the same path that
	 * charger reads. Removing a category that is absent leaves the set unchanged but still
	 * rewrites the file.
	 */
	void enregistrerSuppr(String categorie, Concurrent script,Site site)
	{
		TreeSet set=charger(script,site);		
		set.remove(categorie);
		// The path is user home, "Grimport Crawler", "script history", the site name, the script
		// name and "categories.obj". The two names pass through Fc.supprCaraNonValideFichier, and
		// each folder is created on the way down.
		String cheminTravail=Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler");
		String chemin=cheminTravail+"script history";
		Fc.creerDossier(chemin);
		chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(site.nom);
		Fc.creerDossier(chemin);
		chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(script.name);
		Fc.creerDossier(chemin);
		chemin=Fc.ajouterSeparateur(chemin)+"categories.obj";
		Fc.ecrireO(chemin, set,Developpeur.developpeur.megaImporter);
	}

	/**
	 * Static so it can be called without a window; adding a category that is already present
	 * leaves the TreeSet unchanged.
	 */
	static void enregistrer(String categorie, Concurrent script,Site site)
	{
		TreeSet set=charger(script,site);
		// charger returns null when the site or script is null, so a fresh set is started in that
		// case.
		if(set==null){set=new TreeSet();}
		set.add(categorie);
		String cheminTravail=Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler");
		String chemin=cheminTravail+"script history";
		Fc.creerDossier(chemin);
		chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(site.nom);
		Fc.creerDossier(chemin);
		chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(script.name);
		Fc.creerDossier(chemin);
		chemin=Fc.ajouterSeparateur(chemin)+"categories.obj";
		// Unlike enregistrerSuppr, this tolerates a null Developpeur.developpeur by passing null
		// to Fc.ecrireO.
		Fc.ecrireO(chemin, set,Developpeur.developpeur==null?null:Developpeur.developpeur.megaImporter);
	}

	/**
	 * Returns null if the site or script is null, an empty set if no file exists yet, and
	 * otherwise the object read back from categories.obj cast to TreeSet. The folder chain is
	 * created even on a plain read.
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	static TreeSet charger(Concurrent script,Site site)
	{
		if(site==null || script==null)return null;
		String cheminTravail=Fc.ajouterSeparateur(Fc.ajouterSeparateur(System.getProperty("user.home"))+"Grimport Crawler");
		String chemin=cheminTravail+"script history";
		Fc.creerDossier(chemin);
		chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(site.nom);
		Fc.creerDossier(chemin);
		chemin=Fc.ajouterSeparateur(chemin)+Fc.supprCaraNonValideFichier(script.name);
		Fc.creerDossier(chemin);
		chemin=Fc.ajouterSeparateur(chemin)+"categories.obj";
		if(!Fc.fichierExite(chemin))return new TreeSet();
		return (TreeSet)Fc.lireO(chemin);
	}
}
