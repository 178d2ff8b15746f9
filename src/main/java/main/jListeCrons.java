/*
 * Shows the shared list of scheduled launchers in a table. afficher copies
 * Developpeur.cronTab.mesCrons under its lock into programmes and builds a new model, so table row
 * i is programmes entry i. Checkbox edits write back to that Programme and save the configuration.
 * A click in the delete column removes the entry, saves, and rebuilds this table and any open
 * PanLanceurs.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Liste des lanceurs programmés localement : activation et suppression.
 */
@SuppressWarnings("serial")
class jListeCrons extends JFrame
{
	private JTable table=new JTable();
	private ArrayList<Programme> programmes;

	jListeCrons()
	{
		Fc.lookAndFeel();
		setTitle(Tr.t("Liste des lanceurs programmés"));
		setIconImage(Toolkit.getDefaultToolkit().getImage(Developpeur.class.getResource("/img/"+Identite.get().logo)));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0,0));
		// With a null or empty list only a label is shown, so afficher never runs against a null
		// cronTab.
		if(Developpeur.cronTab==null || Developpeur.cronTab.mesCrons.isEmpty())
		{
			getContentPane().add(new JLabel(Tr.t("Aucun lanceur programmé"),JLabel.CENTER),BorderLayout.CENTER);
			setSize(400,120);
		}
		else
		{
			table.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent evt)
				{
					int ligne=table.rowAtPoint(evt.getPoint());
					// Only clicks on model column 5, the delete button, act; a click outside any
					// row gives -1.
					if(ligne<0 || table.convertColumnIndexToModel(table.columnAtPoint(evt.getPoint()))!=5)return;
					synchronized(Developpeur.cronTab.mesCrons)
					{
						// The Programme is taken from the snapshot, so removal goes by object, not
						// by its position in the shared list.
						Developpeur.cronTab.mesCrons.remove(programmes.get(ligne));
					}
					Developpeur.conf.enregitrer();
					afficher();
					if(PanLanceurs.PanLanceurs!=null && PanLanceurs.PanLanceurs.isDisplayable())PanLanceurs.PanLanceurs.afficher();
				}
			});
			afficher();
			getContentPane().add(new JScrollPane(table),BorderLayout.CENTER);
			setSize(800,300);
		}
		setLocation(420,220);
		setVisible(true);
	}

	private void afficher()
	{
		synchronized(Developpeur.cronTab.mesCrons)
		{
			// The list is copied under the lock so the rows stay stable while other code changes
			// the shared list.
			programmes=new ArrayList<Programme>(Developpeur.cronTab.mesCrons);
		}
		Object[][] donnees=new Object[programmes.size()][6];
		for(int i=0;i<programmes.size();i++)
		{
			Programme p=programmes.get(i);
			JButton suppr=new JButton("");
			suppr.setToolTipText(Tr.t("Supprimer"));
			suppr.setIcon(new ImageIcon(Developpeur.class.getResource("/img/close.png")));
			donnees[i]=new Object[]{p.activer,p.lanceur!=null?p.lanceur.name:p.lienConnexion,
					jProgramme.texte(p,0)+" | "+jProgramme.texte(p,1)+" | "+jProgramme.texte(p,2)+" | "+jProgramme.texte(p,3)+" | "+jProgramme.texte(p,4),
					p.nePasLancerSiDejaEnCours,p.options,suppr};
		}
		DefaultTableModel modele=new DefaultTableModel(donnees,new String[]{Tr.t("Activer"),Tr.t("Nom"),Tr.t("Minutes")+" | "+Tr.t("Heures")+" | "+Tr.t("Jour du mois")+" | "+Tr.t("Jour de la semaine")+" | "+Tr.t("Mois"),Tr.t("Ne pas lancer si la tâche est déjà en cours"),"Options",Tr.t("Supprimer")})
		{
			public boolean isCellEditable(int row,int column)
			{
				// Only the two checkbox columns are editable; the button column is handled by the
				// mouse listener.
				return column==0 || column==3;
			}
			public Class<?> getColumnClass(int column)
			{
				return column==0 || column==3?Boolean.class:column==5?JButton.class:Object.class;
			}
		};
		modele.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				// Only cell updates with a real row are written back; other events are ignored.
				if(e.getType()!=TableModelEvent.UPDATE || e.getFirstRow()<0)return;
				Programme p=programmes.get(e.getFirstRow());
				// Both flags are copied back, whichever cell changed.
				p.activer=(Boolean)modele.getValueAt(e.getFirstRow(),0);
				p.nePasLancerSiDejaEnCours=(Boolean)modele.getValueAt(e.getFirstRow(),3);
				Developpeur.conf.enregitrer();
			}
		});
		table.setModel(modele);
		table.getColumnModel().getColumn(0).setMaxWidth(60);
		table.getColumnModel().getColumn(5).setMaxWidth(40);
		// Column 5 declares JButton.class, so this renderer draws it, wrapping the default Object
		// renderer.
		table.setDefaultRenderer(JButton.class,new JTableButtonRenderer(table.getDefaultRenderer(Object.class)));
	}
}
