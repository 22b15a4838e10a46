/*
 * Swing list model that always reports zero elements and null for any index.
 */
package net.dalnovan.ims.client.common.eplistview.model;

import javax.swing.AbstractListModel;

public class SortedListModel extends AbstractListModel {

	@Override
	public Object getElementAt(int index) {
		return null;
	}

	@Override
	public int getSize() {
		return 0;
	}
}
