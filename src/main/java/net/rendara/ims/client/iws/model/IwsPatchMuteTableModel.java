/*
 * Holds one table row per incident, each with an alias and a mute flag, as a single shared Swing
 * table model. incidentAdd and incidentDelete keep an ordered list of incident ids, which fixes
 * the row order, in step with a map from id to that row's RowData. Both run under the model's
 * monitor, as do the row count and cell reads. Column count, titles, types and editability all
 * come from RowData's column metadata, and addColumns builds matching JTable columns with centred
 * headers. Each add, delete and bulk mute change queues a whole-table change notification to the
 * listeners on the Swing event thread.
 */
package net.rendara.ims.client.iws.model;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.rendara.ims.client.iws.common.IwsConstant;
import net.rendara.ims.client.iws.model.table.ColumnInfo;
import net.rendara.ims.client.iws.model.table.RowData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IwsPatchMuteTableModel implements TableModel, IwsConstant {
    private static Log log = LogFactory.getLog(IwsPatchMuteTableModel.class);
    private static IwsPatchMuteTableModel theModel;

    private List tableModelListeners;
    private List incidentIds;
    private Map data;

    public static IwsPatchMuteTableModel getInstance() {
        if (theModel == null) {
            theModel = newInstance();
        }
        return theModel;
    }

    /**
     * A TableModelEvent built from only its source means all row data changed, so listeners
     * refresh the whole table; invokeLater keeps these calls on the event thread.
     */
    private void fireChangeEvent() {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                TableModelEvent event = new TableModelEvent(IwsPatchMuteTableModel.this);
                synchronized (tableModelListeners) {
                    for (int i=0; i<tableModelListeners.size(); i++) {
                        TableModelListener l = (TableModelListener)tableModelListeners.get(i);
                        l.tableChanged(event);
                    }
                }
            }
        });
    }

    /**
     * The id is appended to the row order and mapped to a new row; an id added twice gives two
     * rows that both show the later RowData.
     */
    public synchronized void incidentAdd(Integer id, String alias, Boolean mute) {
        incidentIds.add(id);
        data.put(id, new RowData(alias, mute));
        fireChangeEvent();
        flashMuteButton();
    }

    /**
     * Because id is an Integer, List.remove(Object) is chosen and the first equal entry is
     * removed, rather than the value being treated as a row index.
     */
    public synchronized void incidentDelete(Integer id) {
        incidentIds.remove(id);
        data.remove(id);
        fireChangeEvent();
        flashMuteButton();
    }

    /**
     * Sets the mute column of every stored row to true and fires one event for the whole batch.
     */
    public void muteAll() {
        Iterator it = data.keySet().iterator();
        while (it.hasNext()) {
            Integer incidentId = (Integer) it.next();
            RowData rowData = (RowData) data.get(incidentId);
            rowData.setColumnData(RowData.INCIDENT_MUTE, new Boolean(true));
        }
        fireChangeEvent();
        flashMuteButton();
    }

    /**
     * Same walk as muteAll, but sets every mute flag to false.
     */
    public void unMuteAll() {
        Iterator it = data.keySet().iterator();
        while (it.hasNext()) {
            Integer incidentId = (Integer) it.next();
            RowData rowData = (RowData) data.get(incidentId);
            rowData.setColumnData(RowData.INCIDENT_MUTE, new Boolean(false));
        }
        fireChangeEvent();
        flashMuteButton();
    }

    private void flashMuteButton() {
    }

    /**
     * Adds one column per RowData column index, using index i as the model index and the width
     * from its ColumnInfo; the loop stops at the first missing ColumnInfo, so columns after it are
     * not added.
     */
    public void addColumns(JTable table) {
	for (int i=0; i<RowData.COLUMN_CNT; i++) {
	    ColumnInfo cl = RowData.getColumnInfo(i);

	    if(cl == null) {
		log.error("Patch mute tabel column is null.");
		break;
	    }

	    TableColumn column = new TableColumn(i, cl.getWidth());

	    // centered title using the table header's colors and font
	    column.setHeaderRenderer(new DefaultTableCellRenderer() {
		public Component getTableCellRendererComponent(
		    JTable table,
		    Object value,
		    boolean isSelected,
		    boolean hasFocus,
		    int row,
		    int column
		) {
		    // Copies colours and font from the table's header when there is one, takes the
		    // look-and-feel header border and centres the title; a null value shows as empty text.
		    if (table != null) {
			JTableHeader header = table.getTableHeader();

			if (header != null) {
			    setForeground(header.getForeground());
			    setBackground(header.getBackground());
			    setFont(header.getFont());
			}
		    }

		    setText((value == null) ? "" : value.toString());
		    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		    setHorizontalAlignment(JLabel.CENTER);

		    return this;
		}
	    });

	    table.addColumn(column);
	}
    }

    private IwsPatchMuteTableModel() {
        log.debug("IwsPatchMuteTableModel instance constructed.");
        tableModelListeners = new ArrayList();
        incidentIds = new ArrayList();
        data = new HashMap();
    }

    private static synchronized IwsPatchMuteTableModel newInstance() {
        if (theModel == null) {
            theModel = new IwsPatchMuteTableModel();
        }
        return theModel;
    }


    public int getColumnCount() {
        return RowData.COLUMN_CNT;
    }

    public synchronized int getRowCount() {
        return incidentIds.size();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return RowData.getColumnInfo(columnIndex).isEditable();
    }

    public Class getColumnClass(int columnIndex) {
        return RowData.getColumnInfo(columnIndex).getColumnClass();
    }

    /**
     * Row indexes outside the id list, or ids with no RowData, read as null instead of throwing.
     */
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= incidentIds.size()) {
            return null;
        }
        Integer incidentId = (Integer) (incidentIds.get(rowIndex));
        RowData rowData = (RowData) data.get(incidentId);
        return (rowData == null) ? null : rowData.getColumnData(columnIndex);
    }

    /**
     * Writes into the row's RowData in place, so getValueAt returns the new value at once.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Integer incidentId = (Integer) incidentIds.get(rowIndex);
        RowData rowData = (RowData) data.get(incidentId);
        rowData.setColumnData(columnIndex, aValue);
        log.debug("\n" + incidentId + " mute: " + aValue.toString());
        flashMuteButton();
    }

    public String getColumnName(int columnIndex) {
        return RowData.getColumnInfo(columnIndex).getTitle();
    }

    public void addTableModelListener(TableModelListener l) {
        synchronized (tableModelListeners) {
            tableModelListeners.add(l);
        }
    }

    public void removeTableModelListener(TableModelListener l) {
        synchronized (tableModelListeners) {
            tableModelListeners.remove(l);
        }
    }
}
