/*
 * Record of one table column, set once by the constructor and then only read back through the
 * getters, since nothing in the class changes the fields afterwards.
 */
package net.rendara.ims.client.iws.model.table;

/**
 * Title, width, editability and value class of one table column.
 */
public class ColumnInfo
{
	private String title;
	private int width;
	private boolean editable;
	/**
	 * Raw Class, returned by getColumnClass exactly as the constructor received it, null included.
	 */
	private Class columnClass;

	public ColumnInfo(String title, int width, int alignment, boolean sortable, boolean editable, Class columnClass)
	{
		this.title = title;
		this.width = width;
		this.editable = editable;
		this.columnClass = columnClass;
	}

	public String getTitle()
	{
		return title;
	}

	public int getWidth()
	{
		return width;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public Class getColumnClass()
	{
		return columnClass;
	}
}
