/*
 * A tree view model builder whose buildModel and addNode both return null without reading their
 * arguments, so it yields no model and places no node.
 */
package net.dalnovan.ims.client.common.eplistview.builder;

import java.util.Collection;

import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.MLNode;

class SortedListModelBuilder extends AbstractTreeViewModelBuilder {

	protected SortedListModelBuilder() {
		super();
	}

	@Override
	public ViewModel buildModel(String rootName, Collection<MLNode> nodes) {
		return null;
	}


    @Override
    public ViewNode<MLNode> addNode(ViewModel model, ViewNode node) throws InvalidArgumentException {
    	return null;
    }

}
