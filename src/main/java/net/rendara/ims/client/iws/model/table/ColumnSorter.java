package net.rendara.ims.client.iws.model.table;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Sorts the rows of a table model by the values of one column; text is
 * compared without regard to case, empty cells come last.
 */
public class ColumnSorter implements Comparator
{
	private int colIndex;
	private boolean ascending;

	private ColumnSorter(int colIndex, boolean ascending)
	{
		this.colIndex = colIndex;
		this.ascending = ascending;
	}

	public static void sortAllRowsBy(DefaultTableModel model, int colIndex, boolean ascending)
	{
		Vector data = model.getDataVector();
		Collections.sort(data, new ColumnSorter(colIndex, ascending));
		model.fireTableDataChanged();
	}

	public int compare(Object a, Object b)
	{
		Object o1 = ((Vector) a).get(colIndex);
		Object o2 = ((Vector) b).get(colIndex);
		if (o1 == null || o2 == null)
		{
			return (o1 == null ? 1 : 0) - (o2 == null ? 1 : 0);
		}
		int ret;
		if (o1 instanceof String && o2 instanceof String)
		{
			ret = ((String) o1).compareToIgnoreCase((String) o2);
		} else
		{
			ret = ((Comparable) o1).compareTo(o2);
		}
		return ascending ? ret : -ret;
	}
}
