/*
 * Builds a window that edits a five-field cron-style schedule (minutes, hours, day of month, day
 * of week, month) for one launch, which is either kept in the local schedule list or sent to the
 * cloud. For a local launch with no schedule passed in, the constructor first looks for one
 * already saved with the same connection link and options, so that schedule is edited instead of a
 * second one being added. On validation each field is parsed against its bounds from BORNES. texte
 * turns a stored array back into field text and shows "*" when the array covers the whole range. A
 * local save changes the shared list under its lock, then saves the configuration and refreshes
 * the parent panel.
 */
package main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Fenêtre de programmation d'un lancement : locale (CronTab) ou dans le Cloud.
 */
@SuppressWarnings("serial")
class jProgramme extends JFrame
{
	/**
	 * Inclusive bounds per field, in the same order as champs, noms and defauts: minutes 0–59,
	 * hours 0–23, day of month 1–31, day of week 1–7, month 1–12. The index i means the same field
	 * everywhere in this class.
	 */
	private static final int[][] BORNES={{0,59},{0,23},{1,31},{1,7},{1,12}};
	private JTextField[] champs=new JTextField[5];

	jProgramme(final String lienConnexion,final String options,final Lanceur lanceur,final PanLanceurs parent,Programme existant,final boolean isCloud)
	{
		// Cloud schedules are never looked up here; only a local schedule with the same link and
		// options is reused.
		if(existant==null && !isCloud)existant=trouverProgrammeExistant(lienConnexion,options);
		// The parameter is reassigned just above, so this final copy is what the listener below
		// can capture.
		final Programme programme=existant;
		Fc.lookAndFeel();
		setTitle(Tr.t("Programmation"));
		setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/"+Identite.get().logo)));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0,0));

		JPanel grille=new JPanel(new GridLayout(0,2,5,5));
		String[] noms={"Minutes","Heures","Jour du mois","Jour de la semaine","Mois"};
		String[] defauts={"0","0","*","*","*"};
		for(int i=0;i<5;i++)
		{
			grille.add(new JLabel(" "+Tr.t(noms[i])+(i==3?" ("+Tr.t("1 = lundi, 2 = mardi... 7 = dimanche")+")":"")));
			// An existing schedule shows its stored values; a new one defaults to minute 0 of hour
			// 0, every day of every month.
			champs[i]=new JTextField(programme!=null?texte(programme,i):defauts[i]);
			grille.add(champs[i]);
		}
		// Both boxes start checked for a new schedule.
		final JCheckBox activer=new JCheckBox(Tr.t("Activer"),programme==null || programme.activer);
		final JCheckBox nePasLancer=new JCheckBox(Tr.t("Ne pas lancer si la tâche est déjà en cours"),programme==null || programme.nePasLancerSiDejaEnCours);
		grille.add(activer);
		grille.add(nePasLancer);
		getContentPane().add(grille,BorderLayout.CENTER);
		JPanel haut=new JPanel(new GridLayout(0,1));
		if(!isCloud)haut.add(new JLabel(" "+Tr.t("Notre outil doit être lancé pour que les scripts programmés s'exécutent automatiquement")));
		haut.add(new JLabel(" "+Tr.t("Ex : 0,10,20,30,40,50. * = tous")));
		getContentPane().add(haut,BorderLayout.NORTH);

		JButton valider=new JButton(Tr.t(programme==null?"Programmer une nouvelle tâche":"Mettre à jour la programmation"));
		valider.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Editing changes the existing object in place, so a local schedule already in the
				// list is updated without being added again.
				Programme p=programme!=null?programme:new Programme();
				Integer[][] tableaux=new Integer[5][];
				try
				{
					// All five fields are parsed before any is assigned, so one bad field leaves
					// the schedule unchanged. Each field gets the full list for its range, e.g. 1
					// to 7 for the day of week.
					for(int i=0;i<5;i++)tableaux[i]=Programme.stringToIntTab(champs[i].getText(),plage(BORNES[i]));
				}
				catch(NumberFormatException ex)
				{
					// On a parse failure the syntax hint is shown again and the window stays open.
					Fc.mess(Tr.t("Ex : 0,10,20,30,40,50. * = tous"),null);
					return;
				}
				p.minutes=tableaux[0];p.heures=tableaux[1];p.joursDuMois=tableaux[2];p.joursDeSemaine=tableaux[3];p.mois=tableaux[4];
				p.activer=activer.isSelected();
				p.nePasLancerSiDejaEnCours=nePasLancer.isSelected();
				p.lienConnexion=lienConnexion;
				p.options=options;
				p.lanceur=lanceur;
				if(isCloud)
				{
					Integer idCron=Developpeur.developpeur.creerActionCloud(p,options,null);
					// A null id means the cloud action was not created; returning here keeps the
					// window open.
					if(idCron==null)return;
					// Saving a disabled schedule to the cloud is reported to the user as a
					// deletion.
					if(!p.activer)Fc.mess(Tr.t("Tâche supprimée dans le Cloud"),Developpeur.developpeur.megaImporter);
				}
				else
				{
					// The list is also scanned by trouverProgrammeExistant under the same lock, so
					// the add is guarded the same way.
					synchronized(Developpeur.cronTab.mesCrons)
					{
						if(programme==null)Developpeur.cronTab.mesCrons.add(p);
					}
					// The configuration is saved for both new and updated schedules, because an
					// update changes an object already in the list.
					Developpeur.conf.enregitrer();
					if(parent!=null)parent.afficher();
				}
				dispose();
			}
		});
		getContentPane().add(valider,BorderLayout.SOUTH);
		pack();
		setLocation(450,250);
		setVisible(true);
	}

	/**
	 * Le programme local déjà enregistré pour ce lien et ces options, sinon null.
	 */
	static Programme trouverProgrammeExistant(String lienConnexion,String options)
	{
		// Returns null instead of failing when no schedule list exists yet.
		if(Developpeur.cronTab==null || Developpeur.cronTab.mesCrons==null)return null;
		synchronized(Developpeur.cronTab.mesCrons)
		{
			for(Programme p:Developpeur.cronTab.mesCrons)
			{
				// The first match wins. equals is called on the arguments, so lienConnexion and
				// options must not be null.
				if(lienConnexion.equals(p.lienConnexion) && options.equals(p.options))return p;
			}
		}
		return null;
	}


	/**
	 * Lists every integer between the two bounds, both included; for example {1,7} gives 1,2,…,7,
	 * which is 7 entries.
	 */
	private static Integer[] plage(int[] bornes)
	{
		Integer[] tab=new Integer[bornes[1]-bornes[0]+1];
		for(int i=0;i<tab.length;i++)tab[i]=bornes[0]+i;
		return tab;
	}

	/**
	 * Texte du champ i (0 minutes … 4 mois) : "*" quand toute la plage est couverte.
	 */
	static String texte(Programme p,int i)
	{
		// Picks the array for field i; any index other than 0 to 3 falls through to the months.
		Integer[] tab=i==0?p.minutes:i==1?p.heures:i==2?p.joursDuMois:i==3?p.joursDeSemaine:p.mois;
		// A schedule with no array for this field shows an empty field.
		if(tab==null)return "";
		String txt=Programme.join(tab);
		// Compares the joined texts, so a minute array equal to 0..59 shows "*", while a partial
		// one such as 0 and 30 is shown as Programme.join writes it.
		return txt.equals(Programme.join(plage(BORNES[i])))?"*":txt;
	}
}
