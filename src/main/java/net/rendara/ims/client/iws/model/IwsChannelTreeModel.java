/*
 * Holds the channel tree behind a JTree: a root whose children are agency nodes, each holding
 * channel nodes, with the agency named by the scope part of the channel URI. addToChannelTreeModel
 * and removeFromChannelTreeModel filter against the agency set in setCurrentAgency, create or drop
 * agency nodes, then post a structure-changed notice to the Swing event thread. After each notice,
 * rows whose nodes carry the expanded flag are reopened; toggleOpenCloseRow keeps that flag
 * current. One shared instance is used, and setJTree attaches it with a renderer that shows each
 * node's own component.
 */
package net.rendara.ims.client.iws.model;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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

import net.rendara.ims.client.iws.common.IwsConstant;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.NodeExistsException;
import net.rendara.ims.client.iws.common.exceptions.NodeNotExistException;
import net.rendara.ims.client.iws.model.node.AgencyNode;
import net.rendara.ims.client.iws.model.node.ChannelNode;
import net.rendara.ims.client.iws.model.node.EndPointNode;
import net.rendara.ims.client.iws.model.node.Node;
import net.rendara.ims.client.iws.model.node.RootNode;
import net.rendara.ims.common.SysConfigurator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IwsChannelTreeModel implements TreeModel, TreeSelectionListener, IwsConstant
{

	private static Log log = LogFactory.getLog(IwsChannelTreeModel.class);
		
	private static IwsChannelTreeModel theModel;   

    private List treeModelListeners;

    private JTree jTree;

    private Node rootNode;
    private Node selectedNode;
    /**
     * Agency that incoming channels are matched against; addToChannelTreeModel reads its alias, so
     * setCurrentAgency must run first.
     */
    private AgencyNode currentAgency = null;

    public static IwsChannelTreeModel getInstance()
    {

        // Unsynchronized fast path; newInstance repeats the null check under the class lock, so
        // only one instance is built.
        if (theModel == null)
        {
            theModel = newInstance();
        }
        return theModel;
    }

    private static synchronized IwsChannelTreeModel newInstance()
    {
        if (theModel == null)
        {               
            theModel = new IwsChannelTreeModel();
        }
        return theModel;
    }

    private IwsChannelTreeModel()
    {
       log.debug("IwsChannelTreeModel instance constructed.");   
       treeModelListeners = new ArrayList();
       rootNode = new RootNode("Channels", "Channels", new Integer(0));
    }
    
    public void setCurrentAgency(AgencyNode agencyNode) {
    		// The first agency is adopted as is; a later one with a different alias replaces it
    		// and the old node leaves the root with its channels, while one with the same alias is
    		// ignored.
    		if( currentAgency == null) {
    			currentAgency = agencyNode;    		
    		} else if(!currentAgency.getAlias().equals(agencyNode.getAlias())) {
	    		try {
	    			rootNode.removeChild(currentAgency);
	    			currentAgency = agencyNode;
	    		}
	    		catch(NodeNotExistException e) {
	    			// If the old node was not in the tree, the new agency is adopted anyway.
	    			log.info("Current agency node doesn't not exist..  Set new Agency node... ");
	    			currentAgency = agencyNode;
	    		}
    		}   		
    }

	
	 public void addToChannelTreeModel(ChannelNode channelNode)
    {   			    	
		    AgencyNode agencyNode = null;
	        Node rootNode = (Node)getInstance().getRoot();	      
	        String agency = channelNode.getUri().getUriScope();	         
	        boolean channelBelongsToOurAgency = false;	        
	        // With the useContr setting on, the channel alias is compared with the agency alias,
	        // otherwise the URI scope is; the setting must be present as a Boolean.
	        if ((Boolean)SysConfigurator.getInstance().getConfig("useContr")) {	        
	        	channelBelongsToOurAgency = channelNode.getAlias().equalsIgnoreCase(currentAgency.getAlias());	        	 
	        } else {
	        	channelBelongsToOurAgency = (channelNode.getUri().getUriScope()).equalsIgnoreCase(currentAgency.getAlias());
	        }

	        // Channels of other agencies are shown only when their endpoint is controllable; the
	        // rest are dropped silently.
	        if (channelBelongsToOurAgency || channelNode.getEndPointStatus().isControllable()) {
	        	
		        
		        List  children = null;
		        if(rootNode != null){
		        	try{
		        		
		        		// Agency nodes made below use the scope as both name and alias, so this
		        		// name lookup and the alias lookup in getAgencyOfChannel find the same
		        		// node.
		        		agencyNode = (AgencyNode)rootNode.getChildUsingName(agency);
		        		children = agencyNode.getChildren();
		        	}        	
		        	catch(NodeNotExistException e){
		        		if(log.isDebugEnabled()){
		        			log.debug("Agency: "+agency+" is not found in the Channel tree");
		        		}
		        	}
		        	// First channel of this agency: its node is created expanded so expandTree
		        	// opens it.
		        	if(agencyNode == null){
		        		try{
		        			agencyNode = new AgencyNode(agency, agency);
		        			agencyNode.setExpanded(true);
		        			rootNode.addChild(agencyNode);
		        			
		        			children = agencyNode.getChildren();
		        		}catch(NodeExistsException e){
		        			e.printStackTrace();
		        		}
		        	}
		        	
		        	// A channel with the same URI already listed only gets its up status copied;
		        	// the incoming node is discarded and the method returns after refreshing.
		        	Iterator i = children.iterator();
		        	while(i.hasNext()){
		        		ChannelNode node = (ChannelNode)i.next();
		        		if((node.getUri()).equals(channelNode.getUri())){
		        			node.setIsUpStatus(channelNode.getIsUpStatus());
		        			agencyNode.updateRenderedComponent();
		        			fireChangeEvent();
		        			return;
		        		}
		        	}
		       		
		        	try{
		        		agencyNode.addChild(channelNode);
		        		agencyNode.updateRenderedComponent();		        		
		        	}catch(NodeExistsException e){
		        		e.printStackTrace();
		        	}
		        	fireChangeEvent();
		        }
	        }
	        
    }
	 
	 public void removeFromChannelTreeModel(ChannelNode channelNode){
	     Node rootNode = (Node)getInstance().getRoot();
	        
	    // Lookup is by URI scope, so a channel whose agency is not in the tree is ignored.
	    AgencyNode agencyNode = getAgencyOfChannel(channelNode.getUri());
	        
	    if(rootNode == null){
	    	return;
	    }
	            
	    if(agencyNode!=null){
	    	try{
	    		agencyNode.removeChild(channelNode);
	    		// An agency left with no channels is removed from the root instead of lingering
	    		// empty.
	    		if(agencyNode.getChildCount()<=0){
	    			rootNode.removeChild(agencyNode);
	    		}else{
	    			agencyNode.updateRenderedComponent();
	    		}

		        fireChangeEvent();
	    	}catch(NodeNotExistException e){
	    		e.printStackTrace();
	    	}
	    }	       

	}
	    
	    /**
	     * Scans the root's agencies comparing alias to the URI scope, case-sensitively; null when
	     * none matches.
	     */
	    public AgencyNode getAgencyOfChannel(IwsUri chanUri){
	    	String agency = chanUri.getUriScope();
	        RootNode root = (RootNode) getRoot();
	        List               children = rootNode.getChildren();

	        Iterator        i = children.iterator();
	        while(i.hasNext()){
	            AgencyNode agencyNode = (AgencyNode)i.next();
	            if(agencyNode.getAlias().equals(agency)){
	            	return agencyNode;
	            }
	        }
	        return null;
	    }

	    /**
	     * Searches every agency's channels in tree order for the first equal URI, else null.
	     */
	    public ChannelNode getChannel(IwsUri chanUri){
	       Iterator i = rootNode.getChildren().iterator();
	       while(i.hasNext()){
	            AgencyNode   agencyNode = (AgencyNode) i.next();
	            Iterator         o            = agencyNode.getChildren().iterator();
	            while(o.hasNext()){
	            	ChannelNode chanNode = (ChannelNode)o.next();
	        		if(chanUri.equals(chanNode.getUri())){
	        			return chanNode;
	        		}
	        	}
	       }
	       return null;
	    }

    /**
     * On the Swing event thread, tells every listener to reload the whole tree from the root,
     * holding the same lock that add and remove use.
     */
    private void fireChangeEvent() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	
			TreeModelEvent event = new TreeModelEvent(
					this, new Object[] { rootNode });
            	 synchronized (treeModelListeners) {
            	for (int i = 0; i < treeModelListeners.size(); i++) {
					TreeModelListener l = (TreeModelListener) treeModelListeners
							.get(i);
					l.treeStructureChanged(event);
            }
				}
                // A structure change resets the view's expansion, so rows are reopened from the
                // nodes' own flags.
                expandTree();
            }
        });
    }

    private void expandTree() {
        if (jTree != null) {
			// getRowCount is re-read each pass, so rows added by an expansion are visited in the
			// same loop. Example: expanding an agency with three channels at row 1 adds rows 2 to
			// 4, which are checked next.
			for (int row = 0; row < jTree.getRowCount(); row++) {
                TreePath treePath = jTree.getPathForRow(row);
				Node node = (Node) treePath.getLastPathComponent();
				if (node.isExpanded()) {
                    jTree.expandRow(row);
                }
            }
        }
    }

   /*
    * @return a new Set of copies of the selected channels; a selected agency
    * contributes copies of all its channels
    */
    public Set getSelectedChannelsToAdd(){
    	
        Set channelSet = new HashSet();
		
        // Needs jTree set through setJTree; with no selection the empty set is returned.
        TreePath[] paths =jTree.getSelectionPaths();
        
        if(paths == null){
        	return channelSet;
        }
        for(int i=0; i<paths.length; i++){
			// Any node type other than agency or channel is logged and skipped.
			Node node = (Node)paths[i].getLastPathComponent();
			if(node instanceof AgencyNode){
				channelSet.addAll(node.deepCopy(true).getChildren());				
			}else if(node instanceof ChannelNode){
				channelSet.add(node.deepCopy(false));				
			}else{
				log.error("getSelectedChannelsToAdd: unknown node type.");
			}
        }
        
       return channelSet;
    }

    
    
    
    public Object getRoot()
    {
        return rootNode;
    }

    public int getChildCount(Object parent)
    {
        return ((Node) parent).getChildCount();
    }

    public boolean isLeaf(Object node)
    {
        // Any node without children counts as a leaf, so an agency with no channels draws as one.
        return ((Node) node).getChildCount() == 0;
    }

    public void addTreeModelListener(TreeModelListener l)
    {
        synchronized (treeModelListeners) {
            treeModelListeners.add(l);
        }
    }

    public void removeTreeModelListener(TreeModelListener l)
    {
        synchronized (treeModelListeners) {
            treeModelListeners.remove(l);
        }
    }

    public Object getChild(Object parent, int index)
    {
        return ((Node) parent).getChildAt(index);
    }

    public int getIndexOfChild(Object parent, Object child)
    {
        return ((Node) parent).getIndexOfChild((Node) child);
    }

    public void valueForPathChanged(TreePath path, Object newValue)
    {
    		// Edits made in the tree are only logged; the model is left unchanged.
    		StringBuffer   msg = new StringBuffer();
            msg.append("\nvalueForPathChanged:");
            msg.append("\n\tpath: ");
            msg.append(path);
            msg.append("\n\tnewValue: ").append(newValue);
            msg.append("\n Do NOTHING now!");
            log.info(msg.toString());
    }
    
    
    public void valueChanged(TreeSelectionEvent e)
    {
       // Keeps only the last node of the event's first path.
       selectedNode = (Node)e.getPath().getLastPathComponent();
    }

    public JTree getJTree()
    {
        return jTree;
    }

    /**
     * Hook up the JTree to the tree model.
     * 
     * @param jTree
     */
    public void setJTree(JTree jTree)
    {
		this.jTree = jTree;
		// Attaches the shared instance as model and selection listener, installs the renderer, and
		// selects the first agency if one exists.
		this.jTree.setModel(theModel);
		this.jTree.getSelectionModel().addTreeSelectionListener(theModel);
		this.jTree.setCellRenderer(new ChannelTreeCellRenderer());
		
		if((rootNode != null) && (rootNode.getChildCount()>0)){
			this.jTree.setSelectionPath(new TreePath(rootNode.getChildAt(0)));
		}
    }

    public void setRootNode(Node rootNode)
    {
        this.rootNode = rootNode;
        fireChangeEvent();
    }

    public void clear(){
		if(rootNode!=null){
			// Keeps the root object, asks it to clear itself, then refreshes the views.
			rootNode.clear();
			fireChangeEvent();
		}
    }
    
    /**
     * Channel and agency nodes supply their own prebuilt components; the root uses this renderer's
     * label, and any other node gets a white bold label with its name as tooltip.
     */
    private class ChannelTreeCellRenderer extends DefaultTreeCellRenderer {
        
    		public ChannelTreeCellRenderer(){}
        
    		public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) 
    		{
    			// Sets the label text, icon and selection colours that the root and fallback cases
    			// return.
    			super.getTreeCellRendererComponent(tree,value,sel, expanded, leaf, row, hasFocus);
    			
    			Node node = (Node)value;

    			if(node instanceof ChannelNode ){
    				return((EndPointNode)node).getRenderedComponent();
        		} 
    			else if (node instanceof AgencyNode ){
    				return ((AgencyNode)node).getRenderedComponent();
    			} 
    			else if (node instanceof RootNode ){	        		
    				return this;
    			} 
    			else {
    				log.warn("Unsupported resource tree node!!!");
    				node.setRenderer(this);
	    			setForeground(Color.WHITE);
	    	        setFont(new Font("Arial",Font.BOLD,12));
	    	        setToolTipText(node.getName());
	    	        return this;
    			}
    		}
    }
    
    
    /**
     * Flips the clicked row open or closed and stores the state on the node, so expandTree
     * restores it after the next structure change.
     */
    public void toggleOpenCloseRow(TreePath clickedPath){
		Node node = (Node)clickedPath.getLastPathComponent();

		if(!jTree.isExpanded(clickedPath)){
			jTree.expandPath(clickedPath);
			node.setExpanded(true);
		} else {
			jTree.collapsePath(clickedPath);
			node.setExpanded(false);
		} 	
    }
  
}
