/*
 * Fires the action after a cell edit changes a value. When the editor is installed it records the
 * model row, column and old value; when the editor is removed it reads the new value and compares.
 * Both events share ligne, colonne and ancienneValeur, so each stop relies on the start that came
 * before it.
 */
package main;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Appelle l'action (source : ce listener) quand l'édition d'une cellule du tableau change sa
 * valeur.
 */
class TableCellListener implements PropertyChangeListener
{
	private JTable table;
	private Action action;
	private int ligne, colonne;
	private Object ancienneValeur, nouvelleValeur;

	TableCellListener(JTable table, Action action)
	{
		this.table = table;
		this.action = action;
		table.addPropertyChangeListener("tableCellEditor", this);
	}

	int getRow()
	{
		return ligne;
	}

	Object getNewValue()
	{
		return nouvelleValeur;
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		// La ligne éditée n'est fixée qu'après l'annonce du nouvel éditeur.
		if (table.isEditing())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// Model indices keep the stored cell valid when rows are sorted or columns are
					// moved.
					ligne = table.convertRowIndexToModel(table.getEditingRow());
					colonne = table.convertColumnIndexToModel(table.getEditingColumn());
					ancienneValeur = table.getModel().getValueAt(ligne, colonne);
				}
			});
			return;
		}
		nouvelleValeur = table.getModel().getValueAt(ligne, colonne);
		// Null-aware comparison: null to null, or "a" to "a", fires nothing.
		if (nouvelleValeur == null ? ancienneValeur != null : !nouvelleValeur.equals(ancienneValeur))
			action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
	}
}
