/*
 * Holds one table row of two values, an incident alias string and a mute flag, stored by position
 * in the same order as a static list of column descriptions. The index constants and the bound
 * check are both derived from that list.
 */
package net.rendara.ims.client.iws.model.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

public class RowData 
{
	private static ColumnInfo incidentAlias = new ColumnInfo("Incident Alias", 450, JLabel.LEFT, false, false, String.class) ; 
	private static ColumnInfo mute = new ColumnInfo("Mute", 141, JLabel.LEFT, false, true, Boolean.class) ; 
	private static List COLUMNS = new ArrayList(
		Arrays.asList(new ColumnInfo[] { 
			incidentAlias,
			mute
		}));
	/**
	 * These lookups must stay declared after COLUMNS, or they would run against a null list. They
	 * give 0 and 1 for the current order, and the constructor's add order must match it.
	 */
	public static final int INCIDENT_ALIAS = COLUMNS.indexOf(incidentAlias);
	public static final int INCIDENT_MUTE = COLUMNS.indexOf(mute);
	public static final int COLUMN_CNT = COLUMNS.size();

	
	private List columnData = new ArrayList();
	
	private RowData(){}
	
	public RowData(String incidentAlias, Boolean incidentMute)
	{
		this();
		columnData.add(incidentAlias);
		columnData.add(incidentMute);
	}
	

	public static ColumnInfo getColumnInfo(int index)
	{
		if(checkBound(index))
		{
			return (ColumnInfo)COLUMNS.get(index);
		}else
		{
			return null;
		}
	}
	
	public void setColumnData(int index, Object data)
	{
		if(checkBound(index))
		{
			columnData.set(index, data);
		}
	}
	
	public Object getColumnData(int index)
	{
		if(checkBound(index))
		{
			return columnData.get(index);
		}else
		{
			return null;
		}
	}
	
	
	private static boolean checkBound(int index)
	{
		// Checks against the column count, not this row's list. For example, index 2 with two
		// columns prints a message and returns false, so the getters return null and setColumnData
		// does nothing.
		if((index >= COLUMNS.size()) || (index < 0))
		{
			System.err.println("FileAttData out of bound.");
			return false;
		}else
		{
			return true;
		}
	}
	
}
