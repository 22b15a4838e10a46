package net.dalnovan.ims.client.common.menubuilder;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class StaticPopupMenuBuilder.
 */
public class StaticPopupMenuBuilder extends AbstractPopupMenuBuilder {
	
	/**
	 * Instantiates a new static popup menu builder.
	 *
	 * @param staticBar the static bar
	 */
	public StaticPopupMenuBuilder(Component[] staticBar) {
		super(staticBar);
	}

	protected List<Component> buildMenuItems(Object[] indexAry) {
		List<Component> list = new ArrayList<Component>();
		
		// Element 0 must be an Integer[] of indexes into the static items, in display order; null
		// or empty input gives an empty menu.
		if(indexAry != null && indexAry.length > 0){
			Integer[] indexs = (Integer[])indexAry[0];
			for(Integer integer : indexs){
				list.add(getStaticItems()[integer]);
			}
		}
		return list;
	}
}
