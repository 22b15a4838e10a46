package net.dalnovan.ims.client.common.menubuilder;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

/**
 * The Class DynamicPopupMenuBuilder.
 */
public class DynamicPopupMenuBuilder extends StaticPopupMenuBuilder{

	/**
	 * Instantiates a new dynamic popup menu builder.
	 *
	 * @param staticBar the static bar
	 */
	public DynamicPopupMenuBuilder(Component[] staticBar) {
		super(staticBar);
	}
	
	@Override
	protected List<Component> buildMenuItems(Object[] indexAry) {
		List<Component> list = super.buildMenuItems(indexAry);

		// Element 0 holds the static indexes, so dynamic pairs exist only when length is above 1.
		if(indexAry != null && indexAry.length > 1){
			appendDynamicMenuItems(list, indexAry);
		}
		
		return list;
	}

	/**
	 * Append dynamic menu items.
	 * After the first element, indexAry holds pairs of an Integer position
	 * and a Component[] to insert there in place of the item at that position.
	 *
	 * @param list the list
	 * @param indexAry the index ary
	 */
	private void appendDynamicMenuItems(List<Component> list, Object[] indexAry){
		// First pass removes every replaced item and records the item just before it, so inserts
		// can be anchored by item, not by shifting indexes.
		Component[] refObject = new Component[(indexAry.length-1)/2];
		int counter = 0;
		for(int i=1; i<indexAry.length; i+=2){
			list.remove(((Integer)indexAry[i]).intValue());
			int refIndex = ((Integer)indexAry[i]).intValue()-1;
			// Position 0 has no item before it; null here is paired with the insert-at-front case
			// below.
			refObject[counter++] = refIndex < 0 ? null : list.get(refIndex);
		}
		
		counter = 0;
		for(int i=2; i<indexAry.length; i+=2){	
			// Example: items [A,B,C] with pair (1,[X,Y]) removes B, anchors on A and yields
			// [A,X,Y,C].
			int pos = ((Integer)indexAry[i-1]).intValue() == 0 ? 0 : list.indexOf(refObject[counter])+1;
			counter++;
			list.addAll(pos, Arrays.asList((Component[])indexAry[i]));
		}
	}
}
