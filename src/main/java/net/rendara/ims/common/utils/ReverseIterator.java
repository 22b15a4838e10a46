/*
 * Copies every remaining element of the given iterator into a list at construction, then returns
 * them last first; index counts the elements still to return.
 */
package net.rendara.ims.common.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterates the elements of another iterator in reverse order.
 */
public class ReverseIterator implements Iterator {

	private List elements = new ArrayList();
	private int index;

	public ReverseIterator(Iterator iter) {
		while (iter.hasNext()) {
			elements.add(iter.next());
		}
		index = elements.size();
	}

	public boolean hasNext() {
		return index > 0;
	}

	public Object next() {
		// Past the first element index becomes -1 and get throws IndexOutOfBoundsException.
		return elements.get(--index);
	}
}
