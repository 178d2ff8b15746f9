/*
 * Lists the saved launchers from Developpeur.conf.lanceurs in a table, one row per launcher, with
 * clickable columns that edit options, launch now, schedule, generate a GRL file or delete. Only
 * one displayable window is kept, through a static reference. The constructor loads the
 * configuration and cron table if needed and wires the mouse listeners. afficher then rebuilds the
 * table model from the launcher list and shows the frame. Name edits and deletions are saved to
 * the configuration right away, and deletions also drop any matching schedule from the cron list.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

class PanLanceurs extends JFrame 
{
	private JTable table;
	/**
	 * The single live window; a new construction while this one is still displayable only
	 * refocuses it.
	 */
	static PanLanceurs PanLanceurs=null;
	public PanLanceurs()
	{
		// On this early return the newly built frame is never filled or made visible.
		if(PanLanceurs!=null && PanLanceurs.isDisplayable())
		{
			if(GestionnaireCloud.gestionnaireCloud==null || !Developpeur.conf.forcerEditeurModeSimple)PanLanceurs.requestFocus();
			return;
		}
		PanLanceurs=this;
		setTitle(Tr.t("Lanceurs"));

		if(Developpeur.conf==null)Configuration.charger();
		if(Developpeur.cronTab==null)Developpeur.cronTab=new CronTab();
		if(Developpeur.conf!=null && Developpeur.conf.mesCrons!=null)
		{
			synchronized (Developpeur.conf) 
			{	
				// After this, cronTab.mesCrons and conf.mesCrons are the same list object, so the
				// removal in the delete column also changes the configuration's list.
				Developpeur.cronTab.mesCrons=Developpeur.conf.mesCrons;
			}
		}
		Fc.lookAndFeel();

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing this window hands off to MegaImporter.fermer with the "PANLANCEUR" tag.
				MegaImporter.fermer(null,"PANLANCEUR");
			}
		});
		getContentPane().setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPane = new JScrollPane();
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		JButton afficherCrons=new JButton(Tr.t("Afficher les lanceurs programmés"));
		afficherCrons.addActionListener(new ActionListener() 
		{		
			public void actionPerformed(ActionEvent e) 
			{
				new jListeCrons();
			}
		});
		getContentPane().add(afficherCrons, BorderLayout.SOUTH);
		// With no launcher list, the window shows a message and closes before any table is built.
		if(Developpeur.conf.lanceurs==null){Fc.mess(Tr.t("Aucun lanceur"),Developpeur.developpeur==null?null:Developpeur.developpeur.megaImporter);dispose();return;}

		table = new JTable();
		table.addMouseListener(new MouseAdapter() 
		{
			public void mouseClicked(MouseEvent evt) 
			{
				// Rows are filled in list order, so the view row indexes conf.lanceurs directly.
				// The column is converted to the model index so that dragging columns does not
				// change which action runs.
				final int row = table.rowAtPoint(evt.getPoint());
				final int col = table.convertColumnIndexToModel(table.columnAtPoint(evt.getPoint()));
				// Column 3 is the Options text; clicking it opens PanOptions for that launcher.
				if (row >= 0 && col==3) 
				{
					Lanceur lanceur=Developpeur.conf.lanceurs.get(row);  
					new PanOptions(lanceur,PanLanceurs.this,null,false);
				}
				else if (row >= 0 && col==4) 
				{
					Lanceur lanc=Developpeur.conf.lanceurs.get(row);  
					// Arguments are the connection link followed by the options, prefixed with
					// "setLanceur=<index>," and, when a script is set, "id=<idUnique>,". Example:
					// launcher 0 with script 42 and options "x" gives "setLanceur=0,id=42,x".
					String args[]={lanc.site.getLienConnexion(),"setLanceur="+Lanceur.getILanceur(lanc)+","+(lanc.script!=null?"id="+lanc.script.idUnique+",":"")+lanc.options};
					Lanceur.lancerMainMegaImporter(args, null,lanc.name,null);
				}
				else if (row >= 0 && col==5) 
				{
					Lanceur lanc=Developpeur.conf.lanceurs.get(row);  
					// The schedule key is the connection link plus the same "id=<idUnique>,"
					// prefix and options used when launching, without the "setLanceur=" part.
					new jProgramme(lanc.site.getLienConnexion(),(lanc.script!=null?"id="+lanc.script.idUnique+",":"")+lanc.options,lanc,PanLanceurs.this,null,false);
				}
				else if (row >= 0 && col==6) 
				{
					Lanceur lanc=Developpeur.conf.lanceurs.get(row);  
					// Column 6 is the GRL icon; the launcher builds its own launch file.
					lanc.grl();
				}
				else if (row >= 0 && col==7) 
				{
					Lanceur lanc=Developpeur.conf.lanceurs.get(row);  
					Programme dejaProgramme=jProgramme.trouverProgrammeExistant(lanc.site.getLienConnexion(),(lanc.script!=null?"id="+lanc.script.idUnique+",":"")+lanc.options);
					// The existing schedule is looked up with the same link and options key as in
					// afficher, so the blue-marked schedule is the one removed. The model is then
					// rebuilt from the shortened list.
					if(dejaProgramme!=null) Developpeur.cronTab.mesCrons.remove(dejaProgramme);
					Developpeur.conf.lanceurs.remove(lanc);
					Developpeur.conf.enregitrer();
					afficher();
				}
			}
		});
		table.addMouseMotionListener(new MouseMotionListener() {
			public void mouseMoved(MouseEvent e)
			{
				int col=table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
				// The hand cursor marks exactly the columns that the click listener acts on, 3
				// through 7.
				if(col!=3 && col!=4 && col!=5 && col!=6 && col!=7)table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				else table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			public void mouseDragged(MouseEvent e) {}
		});
		afficher();

		Action editerNom = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				TableCellListener tcl = (TableCellListener)e.getSource();
				Lanceur lanceur=Developpeur.conf.lanceurs.get(tcl.getRow());    

				// Only column 0 is editable, so every edit reported here is a rename. The trimmed
				// new value is stored and the whole configuration saved.
				lanceur.name=tcl.getNewValue().toString().trim();
				Developpeur.conf.enregitrer();
			}
		};
		new TableCellListener(table, editerNom);
		scrollPane.setViewportView(table);
		setSize(742, 427);
		setLocation(400,200);
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				Developpeur.class.getResource("/img/"+Identite.get().logo)));
	}
	
	void afficher()
	{
	
		// Rebuilds the whole model on each call, so any earlier table contents are replaced. The
		// buttons placed in cells are only drawn; clicks on them are read by the table's mouse
		// listener by column.
		Object[][] donnees=new Object[Developpeur.conf.lanceurs.size()][8];
		Iterator<Lanceur> it=Developpeur.conf.lanceurs.iterator();
		int i=0;
		while(it.hasNext())
		{
			Lanceur lanc=it.next();  
			JButton lancer=new JButton(Tr.t("Lancer"));
			JButton programmer=new JButton(Tr.t("Programmer"));
			Programme dejaProgramme=jProgramme.trouverProgrammeExistant(lanc.site.getLienConnexion(),(lanc.script!=null?"id="+lanc.script.idUnique+",":"")+lanc.options);
			// A blue Programmer button means a schedule already exists for this launcher's link
			// and options.
			if(dejaProgramme!=null) programmer.setBackground(Color.BLUE);

			JButton suppr=new JButton("");
			suppr.setIcon(new ImageIcon(Developpeur.class.getResource("/img/close.png")));
			JButton grl=new JButton("");
			grl.setToolTipText(Tr.t("Générer un GRL (fichier de lancement) pour cette configuration"));
			grl.setIcon(new ImageIcon(Developpeur.class.getResource("/img/grl.png")));

			donnees[i][0]=lanc.name;
			donnees[i][1]=lanc.site.nom;
			donnees[i][2]=lanc.script!=null?lanc.script.name:Tr.t("Tous");
			donnees[i][3]=lanc.options;
			donnees[i][4]=lancer;
			donnees[i][5]=programmer;
			donnees[i][6]=grl;
			donnees[i][7]=suppr;
			i++;
		}
		// Only the name column can be edited, as set by columnEditables.
		table.setModel(new DefaultTableModel(donnees,new String[] {Tr.t("Nom"),"Site","Script","Options",Tr.t("Lancement"),Tr.t("Programmer"),"GRL",Tr.t("Suppression")}) 
		{
			boolean[] columnEditables = new boolean[] {true, false, false,false,false,false,false,false};
			public boolean isCellEditable(int row, int column) {
				return columnEditables[column];
			}
			public Class getColumnClass(int column) {
				// The class comes from row 0's value, so the four button columns report JButton
				// and pick up the renderer registered below.
				return getValueAt(0, column).getClass();
			}
		});
		table.getColumnModel().getColumn(4).setPreferredWidth(25);
		table.getColumnModel().getColumn(5).setPreferredWidth(55);
		table.getColumnModel().getColumn(6).setMaxWidth(5);
		table.getColumnModel().getColumn(7).setMaxWidth(5);	
		
		// The default renderer for JButton is wrapped so that button cells paint as buttons
		// instead of as text.
		TableCellRenderer tableRenderer = table.getDefaultRenderer(JButton.class);
		table.setDefaultRenderer(JButton.class,new JTableButtonRenderer(tableRenderer));
		// Called from the constructor as well as after a deletion, so the first call is what makes
		// the window appear.
		setVisible(true);
	}
}
