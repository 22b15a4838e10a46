/*
 * Keeps the tree of incidents, each holding agencies with their consoles and radio channels, as
 * one shared model that a JTree both displays and reports its selection to. Remote calls add or
 * remove nodes under the root, notify the registered listeners on the Swing event thread, mirror
 * incident additions and removals into IwsPatchMuteTableModel, and then move the selection or
 * scroll the view. Local deletes read the JTree's current selection, build detached copies grouped
 * by agency or incident, and send incident deletions to IwsApp; two deleted-sets let later passes
 * skip items under incidents or agencies already handled. setJTree must run before any method that
 * reads or changes the tree selection. An inner renderer colours rows by node type and flashes a
 * microphone icon on consoles whose audio is on.
 */
package net.rendara.ims.client.iws.model;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.rendara.ims.client.iws.app.IwsApp;
import net.rendara.ims.client.iws.common.IwsConstant;
import net.rendara.ims.client.iws.common.IwsUtil;
import net.rendara.ims.client.iws.common.exceptions.IncidentNodeNotSelectedException;
import net.rendara.ims.client.iws.common.exceptions.NodeExistsException;
import net.rendara.ims.client.iws.common.exceptions.NodeNotExistException;
import net.rendara.ims.client.iws.common.exceptions.NotEnoughInfoInAppEventException;
import net.rendara.ims.client.iws.integration.ClientLogMsg;
import net.rendara.ims.client.iws.model.node.AgencyNode;
import net.rendara.ims.client.iws.model.node.ChannelLabelNode;
import net.rendara.ims.client.iws.model.node.ChannelNode;
import net.rendara.ims.client.iws.model.node.ConsoleLabelNode;
import net.rendara.ims.client.iws.model.node.ConsoleNode;
import net.rendara.ims.client.iws.model.node.IncidentNode;
import net.rendara.ims.client.iws.model.node.Node;
import net.rendara.ims.client.iws.model.node.RootNode;
import net.rendara.ims.client.iws.system.ImsResources;
import net.rendara.ims.common.exceptions.ServerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IwsPatchTreeModel implements TreeModel, TreeSelectionListener, IwsConstant {
	private static Log log = LogFactory.getLog(IwsPatchTreeModel.class);	
	
	/**
	 * Single shared instance, created lazily by getInstance and also installed as the model and
	 * selection listener by setJTree.
	 */
	private static IwsPatchTreeModel theModel;

	/**
	 * Listeners registered by the JTree; adding, removing and delivering events all lock on this
	 * list, so delivery never sees it change mid-loop.
	 */
	private List treeModelListeners;

	/**
	 * Counter for patch ids, moved in steps of 10 by setNextPatchIdInitialValue and
	 * getNextPatchId.
	 */
	private int nextPatchId;
	
	private Map incidentMap;

	private Map incidentIdMap;

	/**
	 * Root of the displayed tree; getRoot hands it to the JTree and every incident lookup starts
	 * here.
	 */
	private Node rootNode;
		
	/**
	 * Node last reported by the selection listener; null until the first selection event arrives.
	 */
	private Node selectedNode;

	/**
	 * While true, selection changes are still recorded but selected() is not called on the newly
	 * selected node.
	 */
	private boolean dndInAction;

	/**
	 * Incident holding the console reported as current by IwsAgencyTreeModel, updated when that
	 * console is added to or removed from an incident.
	 */
	private IncidentNode currentIncidentNode; 

	/**
	 * View bound by setJTree; methods that read selection paths or set the selection dereference
	 * it, so it must be set first.
	 */
	private JTree jTree;

	private IncidentTreeCellRenderer cellRenderer;
	
	/**
	 * Aliases of incidents sent for deletion in the current delete pass; the agency and channel
	 * passes skip anything under them, and only localDndDelete clears it.
	 */
	private Set SetDeletedIncidents;
	
	/**
	 * Ids of agencies handled by the agency delete pass, so the channel pass leaves their channels
	 * alone.
	 */
	private Set SetDeletedAgencies;

	/**
	 * Private so instances come only through getInstance; starts with empty collections and a root
	 * labelled "Patches" with id 0.
	 */
	private IwsPatchTreeModel() {
		log.debug("IwsPatchTreeModel instance constructed.");

		incidentMap = new HashMap();
		incidentIdMap = new HashMap();

		treeModelListeners = new ArrayList();

		// Create root node. 
		rootNode = new RootNode("Patches", "Patches", new Integer(0));
		
		SetDeletedIncidents = new HashSet();
		SetDeletedAgencies = new HashSet();
	}

	/**
	 * @return Singleton instance of IwsPatchTreeModel
	 */
	public static IwsPatchTreeModel getInstance() {
		// The unsynchronized check avoids locking once the model exists; newInstance rechecks
		// under the class lock, so two threads that both see null still end up sharing one
		// instance.
		if (theModel == null) {
			theModel = newInstance();
		}
		return theModel;
	}

	private static synchronized IwsPatchTreeModel newInstance() {
		if (theModel == null) {
			theModel = new IwsPatchTreeModel();
		}
		return theModel;
	}

	/**
	 * Tells listeners that everything under the root changed, which makes the JTree reload the
	 * whole structure; invokeAndWait runs delivery on the event thread and blocks the caller until
	 * every listener returns.
	 */
	private void fireChangeEvent() {
		boolean eventDispatch = SwingUtilities.isEventDispatchThread();
		log.debug("fireChangeEvent: " + eventDispatch);

		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					TreeModelEvent event = new TreeModelEvent(this,
							new Object[] { rootNode });
					// Holding the list lock keeps addTreeModelListener and removeTreeModelListener
					// from changing the list while it is walked.
					synchronized (treeModelListeners) {
						for (int i = 0; i < treeModelListeners.size(); i++) {
							((TreeModelListener) treeModelListeners.get(i))
									.treeStructureChanged(event);
						}
					}
				}
			});
		} catch (InterruptedException e) {
			// An interrupt or an exception thrown by a listener is printed and swallowed, so the
			// caller carries on after a failed delivery.
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * rootPath is the path to the parent and indices are the children's positions after insertion;
	 * like fireChangeEvent, it blocks until every listener has run.
	 */
	private void fireNodesInsertedEvent(final Object[] rootPath, final int[] indices, final Object[] nodes) {
		boolean eventDispatch = SwingUtilities.isEventDispatchThread();
		log.debug("fireNodesInsertedEvent: " + eventDispatch);
		
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					TreeModelEvent event = new TreeModelEvent(this, rootPath, indices, nodes);
					synchronized (treeModelListeners) {
						for (int i = 0; i < treeModelListeners.size(); i++) {
							((TreeModelListener) treeModelListeners.get(i)).treeNodesInserted(event);
						}
					}
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Indices must be the children's positions before removal, which is why callers read the index
	 * before calling removeChild.
	 */
	private void fireNodesRemovedEvent(final Object[] rootPath,	final int[] indices, final Object[] nodes) {
		boolean eventDispatch = SwingUtilities.isEventDispatchThread();
		log.debug("fireNodesRemovedEvent: " + eventDispatch);

		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					TreeModelEvent event = new TreeModelEvent(this, rootPath, indices, nodes);
					synchronized (treeModelListeners) {
						for (int i = 0; i < treeModelListeners.size(); i++) {
							((TreeModelListener) treeModelListeners.get(i)).treeNodesRemoved(event);
						}
					}
				}
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the other fire methods this uses invokeLater, so it returns at once and listeners
	 * receive the change on a later turn of the event thread.
	 */
	private void fireNodesChangedEvent(final Object[] rootPath, final int[] indices,
			final Object[] nodes) {
		boolean eventDispatch = SwingUtilities.isEventDispatchThread();
		log.debug("fireNodesChangedEvent: " + eventDispatch);
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				TreeModelEvent event = new TreeModelEvent(this, rootPath, indices, nodes);
				synchronized (treeModelListeners) {
					for (int i = 0; i < treeModelListeners.size(); i++) {
						((TreeModelListener) treeModelListeners.get(i)).treeNodesChanged(event);
					}
				}
			}
		});
	}

	/**
	 * Replaces the root, reloads the view with a blocking structure event, then expands every row
	 * under the new root on the event thread; jTree must already be set.
	 */
	public void setRootNode(Node rootNode) {
		this.rootNode = rootNode;
		this.fireChangeEvent();

		final Node myNode = this.rootNode;
		try {
			SwingUtilities.invokeAndWait(new Runnable(){
				public void run() {
					IwsUtil.expandAllTree(jTree, myNode);		
				}			
			});
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the existing root in place instead of replacing it; with a null root nothing is
	 * cleared and no event fires.
	 */
	public void clear() {
		if (this.rootNode != null) {
			this.rootNode.clear();
			this.fireChangeEvent();
		}
	}

	/**
	 * No node is added here; within this class incident nodes enter the tree only through
	 * remoteIncidentAdd.
	 */
	public void localIncidentAdd(String incidentAlias, int secure) throws NodeExistsException,
			ServerException, NotEnoughInfoInAppEventException {
		// Send event to IwsApp
		IwsApp.getInstance().sendAppIncidentAdd(incidentAlias, secure);
	}

	/**
	 * Sends the selected incidents for deletion and passes the returned node on for selection.
	 */
	public void localIncidentDelete() throws ServerException {
		this.selectNodeAfterLocalDelete(this.deleteSelectedIncidents());
	}

	public void localIncidentAddIws(IncidentNode incidentNode, AgencyNode agencyNode) throws ServerException {
	}

	public void localIncidentAddIws(IncidentNode incidentNode, AgencyNode agencyNode,
			ConsoleNode consoleNode) throws ServerException {
	}
	
	public void localIncidentAddIws(Map agencyMap) throws ServerException {
		if (this.selectedNode instanceof IncidentNode) {
			for (Iterator it = agencyMap.keySet().iterator(); it.hasNext();) {
				String agencyAlias = (String) it.next();
				AgencyNode agencyNode = (AgencyNode) agencyMap.get(agencyAlias);
				for (Iterator itc = agencyNode.getChildren().iterator(); itc.hasNext();) {
					ConsoleNode consoleNode = (ConsoleNode) itc.next();
				}
			}
		} else {
			log.error("Add console without an incident being selected.");			
		}
	}
	
	public void localIncidentAddIws(String alias, AgencyNode currentAgency, ConsoleNode currentConsole) throws ServerException {
	}
	
	public void localIncidentDeleteIws() throws ServerException {
		this.selectNodeAfterLocalDelete(this.deleteSelectedIwses());
	}

	/**
	 * The selection is checked before the set is read, so a missing incident selection throws
	 * without touching the channels.
	 */
	public void localIncidentAddRadioChannels(Set channelsSet) throws ServerException, IncidentNodeNotSelectedException {
		if (!(this.selectedNode instanceof IncidentNode)) {
			log.error("Add resource without an incident being selected.");
			throw new IncidentNodeNotSelectedException();
		}

		Iterator it = channelsSet.iterator();
		while (it.hasNext()) {
			ChannelNode channelNode = (ChannelNode) it.next();
		}
	}

	public void localIncidentDeleteRadioChannels() throws ServerException {		
		this.selectNodeAfterLocalDelete(this.deleteSelectedChannels());
	}

	/**
	 * The passes run in a fixed order: incidents first so their aliases are in SetDeletedIncidents
	 * before agencies are examined, then agencies so SetDeletedAgencies is filled before channels
	 * are filtered. Both sets are emptied afterwards so the next drag-and-drop delete starts
	 * fresh.
	 */
	public void localDndDelete() throws ServerException {
		Node nodePatch = deleteSelectedIncidents();
		Node nodeIws = deleteSelectedIwses();
		Node nodeChannel = deleteSelectedChannels();
		
		SetDeletedIncidents.clear();
		SetDeletedAgencies.clear();
		
		// The first returned node that is not the root is chosen, checked in the order incident,
		// channel, agency; with none, the root is passed.
		if (!nodePatch.equals(rootNode)) {
			this.selectNodeAfterLocalDelete(nodePatch);
			log.debug("Set incidentDelete selection.");
		} else if (!nodeChannel.equals(rootNode)) {
			this.selectNodeAfterLocalDelete(nodeChannel);
			log.debug("Set channelDelete selection.");
		} else if (!nodeIws.equals(rootNode)) {
			this.selectNodeAfterLocalDelete(nodeIws);
			log.debug("Set iwsDelete selection.");
		} else {
			this.selectNodeAfterLocalDelete(rootNode);
			log.debug("Set rootNode selection.");
		}
	}
	
	/**
	 * For each selected incident, asks IwsApp to delete it, records its alias and drops its
	 * mute-table row; the tree node is not removed here, and the returned node is the root because
	 * nodeToSelect is never reassigned.
	 */
	private Node deleteSelectedIncidents() throws ServerException {
		TreePath[] paths = this.jTree.getSelectionPaths();
		Node nodeToSelect = rootNode;
		boolean deleted = false;
		// getSelectionPaths returns null when nothing is selected, so the null test makes the loop
		// run zero times in that case.
		for (int i = 0; paths != null && i < paths.length; i++) {
			Node node = (Node) paths[i].getLastPathComponent();
			if (node instanceof IncidentNode) {
				IwsApp.getInstance().sendAppIncidentDelete((IncidentNode) node);
				this.SetDeletedIncidents.add(node.getAlias());
				incidentDeleteFromMuteTable((IncidentNode) node);
			}
		}
		return nodeToSelect;
	}

	/**
	 * Walks the detached agency copies from getSelectedAgenciesToDelete and finds each one's live
	 * incident through the alias of the copy's parent, then its live agency by id. Agencies under
	 * an incident already sent for deletion are skipped.
	 */
	private Node deleteSelectedIwses() throws ServerException {
		Map agencyMap = this.getSelectedAgenciesToDelete();
		Node nodeToSelect = rootNode;
		for (Iterator it = agencyMap.keySet().iterator(); it.hasNext();) {
			String nickname = (String) it.next();
			AgencyNode agencyNode = (AgencyNode) agencyMap.get(nickname);
			
			IncidentNode incidentTreeNode = null;
			AgencyNode agencyTreeNode = null;
			
			try {
				incidentTreeNode = rootNode.getIncidentUsingAlias(agencyNode.getParentNode().getAlias());
				
				if (SetDeletedIncidents.contains(incidentTreeNode.getAlias()))
					continue;
				
				agencyTreeNode = (AgencyNode) incidentTreeNode.getChildUsingId(agencyNode.getId());
			} catch (NodeNotExistException e1) {
				e1.printStackTrace();
				// A missing incident or agency ends the whole pass here, leaving any remaining
				// agencies in the map unprocessed.
				return nodeToSelect;
			}
			List children = agencyNode.getChildren();
			Node iwsNode = null;
			if (children != null) {				
				for (int i = 0; i < children.size(); i++) {
					iwsNode = (Node) children.get(i);
				}
				
				if (children.size() == agencyTreeNode.getNumberOfIwss()) {
					List channelList = agencyTreeNode.getAllRadioChannels();
					for (Iterator itc = channelList.iterator(); itc.hasNext();) {
						ChannelNode channelNode = (ChannelNode) itc.next();
					}
				}
				
				// Recording the id lets getSelectedChannelsToDelete skip channels of this agency
				// later in the same pass.
				SetDeletedAgencies.add(agencyNode.getId());				
			}
		}
		return nodeToSelect;
	}
	
	/**
	 * Walks the per-incident groups from getSelectedChannelsToDelete; a group whose incident is no
	 * longer in the tree is skipped with a printed trace.
	 */
	private Node deleteSelectedChannels() throws ServerException {
		Map channelsMap = this.getSelectedChannelsToDelete();
		Node nodeToSelect = rootNode;
		for (Iterator it = channelsMap.keySet().iterator(); it.hasNext();) {
			String incidentAlias = (String) it.next();
			
			IncidentNode incidentTreeNode = null;
			try {
				incidentTreeNode = rootNode.getIncidentUsingAlias(incidentAlias);
			} catch (NodeNotExistException e) {				
				e.printStackTrace();
				continue;
			}
			
			ChannelLabelNode channelLabelNode = (ChannelLabelNode) channelsMap.get(incidentAlias);
			List channelsList = channelLabelNode.getChildren();
			for (Iterator itc = channelsList.iterator(); itc.hasNext();) {
				ChannelNode channelNode = (ChannelNode) itc.next();
				log.debug("Try to delete channel " + channelNode.getId() + ":" + channelNode.getAlias());
				log.info("deleted channel " + channelNode.getAlias());
			}
		}		
		return nodeToSelect;
	}

	private void selectNodeAfterLocalDelete(final Node nodeToSelect) {
	}

	/**
	 * Adds an incident under the root, reports the insertion, selects it and adds a mute-table
	 * row; a duplicate alias raises NodeExistsException and only logs a warning, so no event is
	 * fired and no row is added.
	 */
	public void remoteIncidentAdd(String incidentAlias) {
		final IncidentNode incidentNode = new IncidentNode(incidentAlias, incidentAlias, null);
		try {
			rootNode.addChild(incidentNode);
			// The index is read after addChild so it is the position the node actually took.
			fireNodesInsertedEvent(rootNode.getTreePath(), new int[] { rootNode.getIndexOfChild(incidentNode) },
					new Object[] { incidentNode });

			// Selection is queued after the insertion event, which invokeAndWait has already
			// delivered, so the JTree knows the new row by the time it is selected.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					jTree.setSelectionPath(new TreePath(incidentNode.getTreePath()));
				}
			});
						
			// Add the incident to mute table model
			incidentAddToMuteTable(incidentNode);
		} catch (NodeExistsException e) {
			// Ignore
			log.warn("incidentAdd: " + incidentAlias + " already exists.");
		}
	}

	/**
	 * An unknown alias only logs a warning; otherwise the incident is removed, its mute-table row
	 * dropped, and the selection moved to the first remaining incident or, if none remain, to the
	 * root.
	 */
	public void remoteIncidentDelete(String incidentAlias) {
		Node incidentNode;
		try {
			incidentNode = rootNode.getIncidentUsingAlias(incidentAlias);
		} catch (NodeNotExistException e1) {
			log.warn(incidentAlias + " doesn't exist.");
			return;
		}

		// Captured before removal because the removal event must carry the position the node had.
		int index = rootNode.getIndexOfChild(incidentNode);
		try {
			rootNode.removeChild(incidentNode);
			
			fireNodesRemovedEvent(rootNode.getTreePath(), new int[] { index }, new Object[] { incidentNode });
			
			if (rootNode.getChildCount() > 0) {
				final Node firstNode = rootNode.getChildAt(0);
				if (firstNode != null) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							jTree.setSelectionPath(new TreePath(firstNode.getTreePath()));
						}
					});
				}
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						jTree.setSelectionPath(new TreePath(rootNode.getTreePath()));
					}
				});
			}
			
			incidentDeleteFromMuteTable((IncidentNode)incidentNode);
		} catch (NodeNotExistException e) {
			e.printStackTrace();
			log.error("Node to delete does't exist: " + incidentNode.getAlias());
		}
	}

	/**
	 * Attaches a console to an agency under the named incident. If the incident already has an
	 * agency with the same id, the console goes under that existing node and the supplied agency
	 * is dropped; a null agency or console makes the call do nothing.
	 */
	public void remotePatchAddIws(String incidentAlias,	AgencyNode agencyNode, ConsoleNode consoleNode) {
		IncidentNode incidentNode;
		try {
			incidentNode = rootNode.getIncidentUsingAlias(incidentAlias);
		} catch (NodeNotExistException e2) {
			e2.printStackTrace();
			log.error(incidentAlias + " doesn't exist.");
			return;
		}
		if (agencyNode != null && incidentNode != null && consoleNode != null) {
			try {
				// When the agency is new, the supplied node itself becomes part of the tree
				// together with any children it already carries.
				incidentNode.addChild(agencyNode);
				fireNodesInsertedEvent(incidentNode.getTreePath(), new int[] { incidentNode.getIndexOfChild(agencyNode) },
						new Object[] { agencyNode });
			} catch (NodeExistsException e) {
				try {
					agencyNode = (AgencyNode)incidentNode.getChildUsingId(agencyNode.getId());
				} catch (NodeNotExistException e3) {
					e3.printStackTrace();
					return;
				}
			}
			
			try {
				// Consoles are inserted at the front of the agency, and the index is read after
				// insertion for the event.
				agencyNode.addChildAtFirstPosition(consoleNode);
				fireNodesInsertedEvent(agencyNode.getTreePath(), new int[] { agencyNode.getIndexOfChild(consoleNode) },
						new Object[] { consoleNode });
				
				final ConsoleNode consoleNodeFinal = consoleNode;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						jTree.scrollPathToVisible(new TreePath(consoleNodeFinal.getTreePath()));
					}
				});

				// selected() runs again on the selected incident so its selection handling sees
				// the console just added.
				if (selectedNode instanceof IncidentNode) {
					selectedNode.selected();
				}
				
				// Matching the current console by id makes this incident the current one.
				if (consoleNode.getId().equals(IwsAgencyTreeModel.getInstance().getCurrentConsole().getId())) {
					this.setCurrentIncidentNode(incidentNode);
				}
			} catch (NodeExistsException e) {
				log.info("Node to add already exists: " + consoleNode.getAlias());
			}
		}
	}

	/**
	 * Removes one console from an agency under the named incident, looked up by agency id and
	 * console id; any lookup failure is logged and nothing changes.
	 */
	public void remotePatchDeleteIws(String incidentAlias,
			AgencyNode agencyNode, Integer iwsId) {
		String msg = "Entering remotePatchDeleteIws incidentAlias:"
				+ incidentAlias + " agencyNode:" + agencyNode.getAlias()
				+ " iwsId:" + iwsId;
		log.info(msg);
		ClientLogMsg logEvent = new ClientLogMsg(LOG_INFO, msg);

		ConsoleNode consoleTreeNode;
		AgencyNode agencyTreeNode;
		IncidentNode incidentTreeNode = null;
		try {
			incidentTreeNode = rootNode.getIncidentUsingAlias(incidentAlias);
		} catch (NodeNotExistException e1) {
			log.info("Incident doesn't exist: " + incidentAlias);
			return;
		}

		if (agencyNode != null && incidentTreeNode != null) {
			try {
				agencyTreeNode = (AgencyNode)incidentTreeNode.getChildUsingId(agencyNode.getId());
				consoleTreeNode = (ConsoleNode)agencyTreeNode.getChildUsingId(iwsId);
				// Read before removeChild so whichever removal event follows can report the
				// console's old position.
				int iwsIndex = agencyTreeNode.getIndexOfChild(consoleTreeNode);
				agencyTreeNode.removeChild(consoleTreeNode);

				msg = "Node " + consoleTreeNode.getId().intValue() + ":"
						+ consoleTreeNode.getAlias() + " is deleted";
				log.info(msg);
				logEvent = new ClientLogMsg(LOG_INFO, msg);
				
				// When the removed console is the current one, the incident is still set as
				// current, just as in remotePatchAddIws.
				if (iwsId.equals(IwsAgencyTreeModel.getInstance().getCurrentConsole().getId())) {
					this.setCurrentIncidentNode(incidentTreeNode);
				}

				// If a agency node has no IWS, remove the agency node
				if (agencyTreeNode.getChildCount() == 0) {
					int index = incidentTreeNode.getIndexOfChild(agencyTreeNode);
					incidentTreeNode.removeChild(agencyTreeNode);
					
					fireNodesRemovedEvent(incidentTreeNode.getTreePath(), new int[] { index },
							new Object[] { agencyTreeNode });
				} else {
					fireNodesRemovedEvent(agencyTreeNode.getTreePath(), new int[] { iwsIndex },
							new Object[] { consoleTreeNode });
				}
				
				final IncidentNode myIncident = incidentTreeNode;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						jTree.setSelectionPath(new TreePath(myIncident.getTreePath()));
					}
				});
			} catch (NodeNotExistException e) {
				// Ignore
				log.warn("Node to delete doesn't exist: "
						+ e.getNodeId().intValue());

				logEvent = new ClientLogMsg(LOG_INFO,
						"Node to delete doesn't exist: " + e.getNodeId().intValue());
			}
		}
	}

	/**
	 * Appends a channel to an agency that must already exist under the named incident; unlike
	 * remotePatchAddIws, a missing agency is never created, and the call only logs an error and
	 * returns.
	 */
	public void remotePatchAddRadioChannel(String incidentAlias,
			AgencyNode agencyNode, final ChannelNode channelNode) {
		IncidentNode incidentTreeNode = null;
		AgencyNode agencyTreeNode = null;
		try {
			incidentTreeNode = rootNode.getIncidentUsingAlias(incidentAlias);
		} catch (NodeNotExistException e2) {
			e2.printStackTrace();
			log.error(incidentAlias + " doesn't exist.");
			return;
		}
		try {
			agencyTreeNode = (AgencyNode)incidentTreeNode.getChildUsingId(agencyNode.getId());
		} catch (NodeNotExistException e2) {
			e2.printStackTrace();
			log.error(agencyNode.getAlias() + " doesn't exist.");
			return;
		}
		
		if (agencyTreeNode != null && channelNode != null) {
			try {
				agencyTreeNode.addChildAtLastPosition(channelNode);
				fireNodesInsertedEvent(agencyTreeNode.getTreePath(), new int[] { agencyTreeNode.getIndexOfChild(channelNode) },
						new Object[] { channelNode });
				
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						jTree.scrollPathToVisible(new TreePath(channelNode.getTreePath()));
					}
				});
			} catch (NodeExistsException e) {
				log.warn("Channel node exists: " + channelNode.getAlias());
			}
		}
	}

	/**
	 * Removes a channel found by incident alias, agency id and channel id; a missing incident or
	 * agency logs at info level and returns, a missing channel logs an error and returns.
	 */
	public void remotePatchDeleteRadioChannel(String incidentAlias, Integer agencyId, Integer channelId) {
		IncidentNode incidentTreeNode = null;
		AgencyNode agencyTreeNode = null;
		try {
			incidentTreeNode = rootNode.getIncidentUsingAlias(incidentAlias);
		} catch (NodeNotExistException e1) {
			log.info("Incident doesn't exist: " + incidentAlias);
			return;
		}
		try {
			agencyTreeNode = (AgencyNode)incidentTreeNode.getChildUsingId(agencyId);
		} catch (NodeNotExistException e1) {
			log.info("Agency doesn't exist: " + agencyId);
			return;
		}
		
		ChannelNode channelTreeNode = null;

		try {
			channelTreeNode = (ChannelNode)agencyTreeNode.getChildUsingId(channelId);
		} catch (NodeNotExistException e1) {
			e1.printStackTrace();
			log.error("Channel doesn't exist: " + channelId);
			return;
		}
		
		// Read before removal for the event, as in the other remove paths.
		int index = agencyTreeNode.getIndexOfChild(channelTreeNode);
		try {
			agencyTreeNode.removeChild(channelTreeNode);
			fireNodesRemovedEvent(agencyTreeNode.getTreePath(), new int[] { index },
					new Object[] { channelTreeNode });

			// If a agency node has no channel, remove the agency node
			if (agencyTreeNode.getChildCount() == 0) {
				int indexAgency = incidentTreeNode.getIndexOfChild(agencyTreeNode);
				try {
					incidentTreeNode.removeChild(agencyTreeNode);
					fireNodesRemovedEvent(incidentTreeNode.getTreePath(), new int[] { indexAgency },
							new Object[] { agencyTreeNode });
				} catch (NodeNotExistException e) {
					// Ignore
					e.printStackTrace();
					log.error("Node to delete doesn't exist: " + agencyTreeNode.getAlias());
				}
			}
			
			
			final IncidentNode myIncident = incidentTreeNode;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					jTree.setSelectionPath(new TreePath(myIncident.getTreePath()));
				}
			});
		} catch (NodeNotExistException e) {
			// Ignore
			log.warn("Node to delete does't exist: " + channelTreeNode.getAlias());
		}
	}

	// Implement interface TreeModel.
	public Object getRoot() {
		return rootNode;
	}

	public int getChildCount(Object parent) {
		return ((Node) parent).getChildCount();
	}

	/**
	 * Leaf status depends only on child count, so an agency or incident with no children is drawn
	 * as a leaf.
	 */
	public boolean isLeaf(Object node) {
		return (((Node) node).getChildCount() == 0);
	}

	public void addTreeModelListener(TreeModelListener l) {
		synchronized (treeModelListeners) {
			treeModelListeners.add(l);
		}
	}

	public void removeTreeModelListener(TreeModelListener l) {
		synchronized (treeModelListeners) {
			treeModelListeners.remove(l);
		}
	}

	public Object getChild(Object parent, int index) {
		return ((Node) parent).getChildAt(index);
	}

	public int getIndexOfChild(Object parent, Object child) {
		return ((Node) parent).getIndexOfChild((Node) child);
	}

	/**
	 * Edits made in the JTree are only logged; the node's value is left as it was.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		StringBuffer msg = new StringBuffer();
		msg.append("\nvalueForPathChanged:");
		msg.append("\n\tpath: " + path);
		msg.append("\n\tnewValue: " + newValue);
		msg.append("\n Do NOTHING now!");
		log.info(msg.toString());
	}

	// Implement interface TreeSelectionListener.
	public void valueChanged(TreeSelectionEvent e) {
		// Records the last node of the event's path as the selection; during drag and drop the
		// node is recorded without calling selected().
		this.selectedNode = (Node) e.getPath().getLastPathComponent();
		log.debug("Selected node: " + this.selectedNode.getAlias());
		if (!this.dndInAction) {
			this.selectedNode.selected();
		}
	}

	public boolean isDndInAction() {
		return dndInAction;
	}

	public void setDndInAction(boolean dndInAction) {
		this.dndInAction = dndInAction;
	}

	/**
	 * Each call adds 10 before returning; after setNextPatchIdInitialValue(100) the field is 110,
	 * so the first call returns 120 and the next 130.
	 */
	public int getNextPatchId() {
		// Always increase nextPatchId when get a new value
		nextPatchId += 10;
		return nextPatchId;
	}

	/**
	 * Builds a map from agency alias to a detached agency copy whose children are copies of only
	 * the selected consoles. A selected agency contributes copies of all its ConsoleNode children
	 * and none of its channels; a selected console joins the copy already in the map under its
	 * agency's alias or starts a new one.
	 */
	private Map getSelectedAgenciesToDelete() {
		Map agencyMap = new HashMap();
		TreePath[] paths = this.jTree.getSelectionPaths();
		for (int i = 0; paths != null && i < paths.length; i++) {
			Node node = (Node) paths[i].getLastPathComponent();
			if (node instanceof AgencyNode) {
				AgencyNode agencyTreeNode = (AgencyNode) node;

				// Construct a new agency node
				AgencyNode copyAgencyNode = (AgencyNode) agencyTreeNode.deepCopy(false);
				
				List iwss = new ArrayList();
				List childrenOfAgency = agencyTreeNode.getChildren();
				Iterator it = childrenOfAgency.iterator();
				Node child = null;

				while (it.hasNext()) {
					child = (Node) it.next();
					if (child instanceof ConsoleNode) {
						iwss.add(child.deepCopy(false));
					}					
				}
				// Replaces the copy's children with the console copies alone.
				copyAgencyNode.setChildren(iwss);

				try {
					agencyTreeNode.getParentNode().deepCopy(false).addChild(copyAgencyNode);
				} catch (NodeExistsException e) {
					e.printStackTrace();
					// If the incident copy rejects the agency copy, this agency is left out of the
					// map.
					continue;
				}
				
				agencyMap.put(copyAgencyNode.getAlias(), copyAgencyNode);
			} else if (node instanceof ConsoleNode) {
				ConsoleNode consoleNode = (ConsoleNode) node;
				AgencyNode agencyNode = (AgencyNode) consoleNode.getParentNode();

				// Construct a new console node
				ConsoleNode copyConsoleNode = (ConsoleNode) consoleNode.deepCopy(false);

				// Put the new console node into the existing agency node in the
				// agency map
				if (agencyMap.containsKey(agencyNode.getAlias())) {
					try {
						((AgencyNode) agencyMap.get(agencyNode.getAlias())).addChild(copyConsoleNode);
					} catch (NodeExistsException e) {
						log.debug("Safe to ignore: agency and console can be both selected.");
					}
				} else {
					AgencyNode copyAgencyNode = (AgencyNode)agencyNode.deepCopy(false);
					try {
						copyAgencyNode.addChild(copyConsoleNode);
					} catch (NodeExistsException e) {
						e.printStackTrace();
						log.error("Something's wrong.");
					}
					try {
						agencyNode.getParentNode().deepCopy(false).addChild(copyAgencyNode);
					} catch (NodeExistsException e1) {
						e1.printStackTrace();
					}
					agencyMap.put(agencyNode.getAlias(), copyAgencyNode);
				}
				log.debug("getSelectedAgenciesToDelete: " + node.getAlias());
			} else {
				log.info("getSelectedAgenciesToDelete: unhandled node type: " + node.getAlias());
			}
		}
		return agencyMap;
	}

	/**
	 * Builds a map from incident alias to a ChannelLabelNode holding copies of the selected
	 * channels; any other selected node type is logged as an error and skipped.
	 */
	private Map getSelectedChannelsToDelete() {
		Map channelsMap = new HashMap();
		TreePath[] paths = this.jTree.getSelectionPaths();
		for (int i = 0; paths != null && i < paths.length; i++) {
			Node node = (Node) paths[i].getLastPathComponent();
			if (node instanceof ChannelNode) {
				AgencyNode agencyNode = (AgencyNode) node.getParentNode();
				IncidentNode incidentNode = (IncidentNode)agencyNode.getParentNode();
				
				// Only channels of the current agency whose agency or incident
				// is not already being deleted are removed
				boolean flagCurrent = agencyNode.equals(IwsAgencyTreeModel.getInstance().getCurrentAgency());
				boolean flagAgency = this.SetDeletedAgencies.contains(agencyNode.getId());
				boolean flagIncident = this.SetDeletedIncidents.contains(incidentNode.getAlias());
				
				// A channel is taken only when its agency equals the current agency from
				// IwsAgencyTreeModel and neither that agency nor its incident was marked deleted
				// earlier in the pass.
				if (flagCurrent && !flagAgency && !flagIncident) {
					// Construct a new resource node
					ChannelNode copyChannelNode = (ChannelNode) node.deepCopy(false);
					
					if (channelsMap.containsKey(incidentNode.getAlias())) {
						ChannelLabelNode channelLabelNode = (ChannelLabelNode)channelsMap.get(incidentNode.getAlias());
						try {
							// A channel copy already in the group is silently ignored.
							channelLabelNode.addChild(copyChannelNode);
						} catch (NodeExistsException e) {
							
						}
						channelsMap.put(incidentNode.getAlias(), channelLabelNode);
					} else {
						ChannelLabelNode channelLabelNode = new ChannelLabelNode();
						try {
							channelLabelNode.addChild(copyChannelNode);
						} catch (NodeExistsException e) {
							
						}
						channelsMap.put(incidentNode.getAlias(), channelLabelNode);
					}
				}
			} else {
				log.error("getSelectedAgenciesToDelete: unknown node type: " + node.getAlias());
			}
		}
		return channelsMap;
	}

	/**
	 * Stores the given value plus 10, so 100 becomes 110 and the first getNextPatchId then returns
	 * 120.
	 */
	public void setNextPatchIdInitialValue(int nextPatchId) {
		this.nextPatchId = nextPatchId + 10;
	}

	public JTree getJTree() {
		return jTree;
	}

	/**
	 * Binds the view and installs the shared instance as its model and selection listener together
	 * with the row renderer, then selects the first incident if the root already has children.
	 */
	public void setJTree(JTree jTree) {
		this.jTree = jTree;

		this.jTree.setModel(theModel);
		this.jTree.getSelectionModel().addTreeSelectionListener(theModel);

		cellRenderer = new IncidentTreeCellRenderer();
		this.jTree.setCellRenderer(cellRenderer);

		if (this.rootNode != null && this.rootNode.getChildCount() > 0) {
			this.jTree.setSelectionPath(new TreePath(this.rootNode.getChildAt(0)));
		}
	}

	/**
	 * Throws when the selection is not an incident, including before any selection has been made.
	 */
	public IncidentNode getSelectedIncidentNode()
			throws IncidentNodeNotSelectedException {
		if (this.selectedNode instanceof IncidentNode) {
			return (IncidentNode) this.selectedNode;
		} else {
			throw new IncidentNodeNotSelectedException();
		}
	}
	
	/**
	 * Returns every selected incident, or an empty list when nothing is selected or no incident is
	 * among the selection.
	 */
	public List getAllSelectedIncidentNodesForDelete() {
		List incidents = new ArrayList();
		Node node = null;
		TreePath[] paths = this.jTree.getSelectionPaths();
		for (int i = 0; paths != null && i < paths.length; i++) {
			node = (Node) paths[i].getLastPathComponent();
			if (node instanceof IncidentNode) {
				incidents.add(node);
			} 
		}
		return incidents;
	}
	
	private void incidentAddToMuteTable(IncidentNode nodeToAdd) {
		// Mute-table rows are keyed by the incident's id, and incidentDeleteFromMuteTable removes
		// them by the same id.
		IwsPatchMuteTableModel.getInstance().incidentAdd(nodeToAdd.getId(), nodeToAdd.getAlias(), new Boolean(false));
	}
	
	private void incidentDeleteFromMuteTable(IncidentNode nodeToDelete) {
		IwsPatchMuteTableModel.getInstance().incidentDelete(nodeToDelete.getId());
	}

	public void processAudioOnEvent(String incidentAlias, Integer agencyId, Integer iwsId) {
	}
	
	public void processAudioOffEvent(String incidentAlias, Integer agencyId, Integer iwsId) {
	}
	
	/**
	 * Marks a console as having accepted the patch and reports the change asynchronously; the flag
	 * is set only after the incident, agency and console lookups all succeed, and otherwise the
	 * trace is printed and nothing changes.
	 */
	public void processPatchAccepted(String incidentAlias, Integer agencyId, Integer iwsId) {
		IncidentNode incidentNode = null;
		AgencyNode agencyNode = null;
		ConsoleLabelNode labelNode = null;
		ConsoleNode iwsNode = null;
		try {
			incidentNode = rootNode.getIncidentUsingAlias(incidentAlias);
			agencyNode = (AgencyNode)incidentNode.getChildUsingId(agencyId);
			iwsNode = (ConsoleNode)agencyNode.getChildUsingId(iwsId);
			iwsNode.setPatchAccepted(true);
			 this.fireNodesChangedEvent(iwsNode.getTreePath(), 
			 		new int[] { agencyNode.getIndexOfChild(iwsNode) },
			 		new Object[] { iwsNode });
		} catch (NodeNotExistException nee) {
			nee.printStackTrace();
		}
	}
		
	/**
	 * As usual for Swing renderers, one instance draws every row: getTreeCellRendererComponent
	 * sets it up for a row, and the consoleNode field carries that row's console into
	 * paintComponent.
	 */
	private class IncidentTreeCellRenderer extends DefaultTreeCellRenderer {
		ConsoleNode consoleNode;
		
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			
			if (consoleNode != null) {		
				Graphics2D g2d = (Graphics2D)g;
				Composite oldComp = g2d.getComposite();
				// A fully opaque SRC_OVER composite is used for the icon, and the previous
				// composite is put back afterwards so later painting is unaffected.
				Composite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f);
				g2d.setComposite(alphaComp);
				
				// Flash the microphone icon while audio is on
				if (consoleNode.isAudioOn()) {
					if (consoleNode.isFlash())
						g2d.drawImage(ImsResources.MIC_ICON.getImage(), 0, 0, this);
					consoleNode.setFlash(!consoleNode.isFlash());
				}
				
				g2d.setComposite(oldComp);
			}
		}
		
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
					row, hasFocus);
			Node node = (Node) value;
			node.setRenderer(this);
			this.setText(node.getAlias());
			setBackgroundSelectionColor(Color.YELLOW);
			this.setFont(new Font("Serif", Font.BOLD, 14));			
			// Every row gets the same non-selected background and a yellow selection colour;
			// agency and console text is blue, channel text green, and other rows keep the
			// foreground set by the superclass call.
			if (node instanceof AgencyNode || node instanceof ConsoleNode) {
				this.setBackgroundNonSelectionColor(new Color(250, 221, 217));
				this.setForeground(Color.BLUE);
			} else if (node instanceof ChannelNode) {
				this.setBackgroundNonSelectionColor(new Color(250, 221, 217));
				this.setForeground(new Color(4, 83, 41));				
			} else {
				this.setBackgroundNonSelectionColor(new Color(250, 221, 217));
			}
			
			// Clearing the field for non-console rows keeps the icon from being drawn on a row
			// that follows a console row.
			if (node instanceof ConsoleNode) {
				consoleNode = (ConsoleNode)node;
				node.setRenderer(this);
			} else {
				consoleNode = null;
			}

			return this;
		}
	}
	
	/**
	 * Compares the aliases of the incident's children with the current agency's alias and stops at
	 * the first match; an unknown incident or no match gives false, and every child is cast to
	 * AgencyNode.
	 */
	public boolean incidnetNodeContainsCurrentAgency(String incidentAlias) {
		boolean contains = false;
		
		try {
			IncidentNode incidentNode;
			incidentNode = rootNode.getIncidentUsingAlias(incidentAlias);
			
			List agencies = incidentNode.getChildren();
			Iterator it = agencies.iterator();
			AgencyNode currentAgency = IwsAgencyTreeModel.getInstance().getCurrentAgency();
			AgencyNode agency = null;
			while (it.hasNext()) {
				agency = (AgencyNode) it.next();
				if (currentAgency.getAlias().equals(agency.getAlias())) {
					contains = true;
					break;
				}
			}
		} catch (NodeNotExistException e) {
			log.info("Node doesn't exist: " + incidentAlias);
		}
		
		return contains;
	}

	public IncidentNode getCurrentIncidentNode() {
		return currentIncidentNode;
	}

	public void setCurrentIncidentNode(IncidentNode currentIncidentNode) {
		this.currentIncidentNode = currentIncidentNode;
	}
}
