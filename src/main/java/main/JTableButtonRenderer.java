package main;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Dessine les JButton placés dans les cellules ; les autres valeurs passent au rendu d'origine.
 */
class JTableButtonRenderer implements TableCellRenderer
{
	private TableCellRenderer rendu;

	JTableButtonRenderer(TableCellRenderer rendu)
	{
		this.rendu = rendu;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The button itself is returned as the cell, so its own look shows and selection and focus
		// are ignored.
		if (value instanceof JButton) return (JButton) value;
		return rendu.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
