package net.dalnovan.ims.client.common.menubuilder;

import java.awt.Component;
import java.util.List;

import javax.swing.JPopupMenu;

/**
 * The Class AbstractPopupMenuBuilder.
 */
public abstract class AbstractPopupMenuBuilder implements PopupMenuBuilder{

	/** The static menu items. */
	private Component[] staticMenuItems;	
	
	/**
	 * Instantiates a new abstract popup menu builder.
	 *
	 * @param menuItems the menu items
	 */
	public AbstractPopupMenuBuilder(Component[] menuItems){
		staticMenuItems = menuItems;
	}

	/**
	 * Replaces the whole content of the given menu with items chosen by indexAry and returns the
	 * same menu instance.
	 */
	public JPopupMenu updateMenu(JPopupMenu popupMenu, Object[] indexAry) {
		List<Component> itemsToAdd = buildMenuItems(indexAry);
		populateMenu(popupMenu, itemsToAdd);		
		return popupMenu;
	}
	
	/**
	 * Populate menu.
	 *
	 * @param popupMenu the popup menu
	 * @param menuItems the menu items
	 */
	private void populateMenu(JPopupMenu popupMenu, List<Component> menuItems){
		// Clearing first keeps repeated calls from piling items onto the previous content.
		popupMenu.removeAll();
		for(Component comp:menuItems){
			popupMenu.add(comp);
		}
	}
	
	/**
	 * Builds the menu items.
	 *
	 * @param indexAry the index ary
	 * @return the list of menu items
	 */
	protected abstract List<Component> buildMenuItems(Object[] indexAry);
	
	/**
	 * Gets the static items.
	 *
	 * @return the static items
	 */
	protected Component[] getStaticItems(){
		return staticMenuItems;
	}	
}
