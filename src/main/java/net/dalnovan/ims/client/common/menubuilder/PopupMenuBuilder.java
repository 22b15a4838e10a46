package net.dalnovan.ims.client.common.menubuilder;

import javax.swing.JPopupMenu;

/**
 * The Interface PopupMenuBuilder.
 */
public interface PopupMenuBuilder {
	
	/**
	 * Update menu.
	 *
	 * @param popupMenu the popup menu
	 * @param indexAry the index ary
	 * @return the popup menu
	 */
	public JPopupMenu updateMenu(JPopupMenu popupMenu, Object[] indexAry);	
}
