package net.dalnovan.ims.client.common.eplistview.builder;

import java.util.Collection;
import java.util.List;

import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.MLNode;

/**
 * Contract for building and updating a tree ViewModel from MLNode data. One MLNode may be shown by
 * several ViewNodes, as when an endpoint is placed under each of its communities, so
 * findAllViewNodes returns a list and removal may have to handle more than one view node.
 */
public interface ViewModelBuilder {

	/**
	 * Builds a ViewModel.
	 * @param rootName - Name of the Root Node
	 * @param nodes -  nodes to be added to the model.
	 * @return the built model
	 * @throws InvalidArgumentException 
	 */
	public ViewModel buildModel(String rootName, Collection<MLNode> nodes) throws InvalidArgumentException;

	/**
	 * Adds a node to the viewmodel
	 * @param model - The model to add the node
	 * @param node - the node to add
	 * @return the node added.
	 * @throws InvalidArgumentException 
	 */
	public ViewNode<MLNode> addNode(ViewModel model, MLNode node) throws InvalidArgumentException;

    /**
     * Removes a node from the model
     * @param model - the model
     * @param node - the node wrapped within the view node to be removed
     * @return the removed node
     * @throws InvalidArgumentException
     */
    public ViewNode<MLNode> removeNode(ViewModel model, MLNode node) throws InvalidArgumentException;

    /**
     * Finds all view nodes representing the mlnode in the model.
     * @param model
     * @param node
     * @return the matching view nodes
     */
    List findAllViewNodes(ViewModel model, MLNode node);

    /**
     * Move a MLNode to the specified parent
     * @param model - the existing model
     * @param parent - the group to move the node to
     * @param node - the node to be moved
     * @return the moved node
     * @throws InvalidArgumentException
     */
    public ViewNode<MLNode> moveNode(ViewModel model, String parent, MLNode node) throws InvalidArgumentException;

}
