/*
 * Holds phone book rows as a DefaultTableModel whose five columns follow the index constants, with
 * every cell closed to in-table editing. replaceRowData finds a row by content and swaps it in
 * place.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class PhoneBookTableModel extends DefaultTableModel {

    public static final int COL_NAME_INDEX = 0;
    public static final int COL_WORK_INDEX = 1;
    public static final int COL_MOBELE_INDEX = 2;
    public static final int COL_HOME_INDEX = 3;
    public static final int COL_SIP_INDEX = 4;

    public PhoneBookTableModel(Vector data, Vector headers) {
        super(data, headers);
    }

    public PhoneBookTableModel(Object[][] data, Object[] headers) {
        super(data, headers);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    public Vector getRowData(int row){
    	return dataVector.elementAt(row);
    }
    
    public void replaceRowData(Vector oldData, Vector newData) {
    	// Vector.equals compares elements, so the first equal row wins; with no match the model
    	// and its listeners are left untouched.
    	int index = dataVector.indexOf(oldData);
    	if(index >=0){
	    	dataVector.setElementAt(newData, index);
	    	this.fireTableRowsUpdated(index, index);
    	}
    }
}
