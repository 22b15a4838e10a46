/*
 * Keeps the list of tree view models and notifies Observable observers whenever one is added or
 * removed, sending an ObserverMessage in ADD or REMOVE mode that carries the model.
 * createViewModel picks a builder for the view type and builds a tree model from the given node
 * list's values. It registers the list as the model's base container, then goes through
 * addViewModel so observers learn of the new model. The ghost drop listener methods attach or
 * detach one listener on the tree component of every model held.
 */
package net.dalnovan.ims.client.common.eplistview.model.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;

import net.dalnovan.ims.client.common.eplistview.builder.AbstractViewModelBuilder;
import net.dalnovan.ims.client.common.eplistview.builder.ViewModelBuilder;
import net.dalnovan.ims.client.common.eplistview.model.AbstractTreeModelBase;
import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.ObserverMessage;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.model.manager.MLNodeList;
import net.dalnovan.ims.client.ui.eplist.render.MLJTreeBase;
import net.rendara.ims.client.iws.guirevamp.GhostDropListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewModelManager extends Observable 
{
	private static Log log = LogFactory.getLog(ViewModelManager.class);
	/**
	 * Models are kept in the order they were added; add and remove lock on this list, so other
	 * code that changes it should lock on it too.
	 */
	List<ViewModel> viewModels = new ArrayList<ViewModel>();
	MLEndpointListManager listMgr;
	
	public ViewModelManager( MLEndpointListManager listMgr )
	{
		this.listMgr = listMgr;
	}
	
	public void addViewModel( ViewModel model )
	{
		synchronized (viewModels)
		{
			viewModels.add( model );
		}
		ObserverMessage oMsg = new ObserverMessage( ObserverMessage.Mode.ADD );
		oMsg.addArgument( model );
		// setChanged must come before notifyObservers, or Observable skips the notification.
		this.setChanged();
		this.notifyObservers( oMsg );
	}

	/**
	 * List.remove drops the first model that is equal to the argument; observers are notified even
	 * if nothing was removed.
	 */
	public void removewModel( ViewModel model )
	{
		synchronized (viewModels)
		{
			viewModels.remove( model );
		}
		ObserverMessage oMsg = new ObserverMessage( ObserverMessage.Mode.REMOVE );
		oMsg.addArgument( model );
		this.setChanged();
		this.notifyObservers( oMsg );
	}

	public ViewModel createViewModel( MLNodeList list, String rootName, ViewModel.ViewType type )
	{
		AbstractTreeModelBase model = null;
		// The builder is looked up outside the try, so a failure here reaches the caller instead
		// of being logged.
		ViewModelBuilder builder = AbstractViewModelBuilder.getBuilder(type);
		try 
		{
			// With a null list the builder gets null nodes and no base container is registered.
			if( list != null )
			{
				Collection<MLNode> nodes = list.values();
				// The cast assumes the builder returns an AbstractTreeModelBase; a
				// ClassCastException falls into the generic catch below.
				model = (AbstractTreeModelBase) builder.buildModel( rootName, nodes );
				model.addBaseContainer( list );
			}
			else
				model = (AbstractTreeModelBase) builder.buildModel( rootName, null );
		} 
		catch (InvalidArgumentException e) 
		{
			log.error(e);
		} 
		catch (Exception e) 
		{
			log.error(e);
		}
		// After any build failure the model stays null, no observer is notified and the caller
		// receives null.
		if( model != null )
			addViewModel(model);
		return model;
	}

	public List<ViewModel> getAllModels()
	{
		// This is the live list, not a copy.
		return viewModels;
	}

	
	public void addGhostDropListener( GhostDropListener listener )
	{
		for ( ViewModel model : getAllModels())
		{
			// Each model must be an AbstractTreeModelBase whose tree is an MLJTreeBase.
			MLJTreeBase tree = (MLJTreeBase) ((AbstractTreeModelBase)model).getJTree();
			tree.getComponentAdapter().addGhostDropListener(listener);
		}
	}
	
	
	public void removeGhostDropListener( GhostDropListener listener )
	{
		for ( ViewModel model : getAllModels())
		{
			MLJTreeBase tree = (MLJTreeBase) ((AbstractTreeModelBase)model).getJTree();
			tree.getComponentAdapter().removeGhostDropListener(listener);
		}
	}
	
	
	public void dispose()
	{
		if(viewModels!=null)
		{
			viewModels.clear();
		}
		viewModels=null;
		listMgr=null;
	}
}
