/*
 * Represents an agency in the IWS tree and derives its display from its children. isUp scans child
 * channel and console nodes, and both the lazily built JLabel and the tree cell renderer colour
 * the alias by that result. deepCopy clones the subtree, while the counting methods look only at
 * direct children. Painting reads the agency tree model's current console, so that model must be
 * set up first.
 */
package net.rendara.ims.client.iws.model.node;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.rendara.ims.client.iws.common.exceptions.NodeExistsException;
import net.rendara.ims.client.iws.model.IwsAgencyTreeModel;
import net.rendara.ims.client.iws.ui.constants.UIConstants;

public class AgencyNode extends Node {
    private boolean isInAgencyTree = false;

	public AgencyNode(String alias, String name) {
		super(alias, name);
	}

	private AgencyNode(AgencyNode node) {
		super(node);
	}
	
	/**
	 * Created on first use by getRenderedComponent; after deepCopy the original and the copy
	 * reference the same JLabel.
	 */
	private Component renderedComponent;
	
	public Component getRenderedComponent() {
		if(renderedComponent == null) {
			renderedComponent = new JLabel();
		}
		return renderedComponent;
	}

	/**
	 * Restyles the label in place, with its text from getUpdatedRenderedLabel, so it must be
	 * called again after a child's up state changes for the colour to follow.
	 */
	public void updateRenderedComponent() {
	    JLabel renderedComponent = (JLabel) getRenderedComponent();
	    renderedComponent.setBackground(UIConstants.AGENCY_LABEL_COLOR);
	    renderedComponent.setToolTipText(getName());
	    renderedComponent.setText(getUpdatedRenderedLabel());
	    renderedComponent.setPreferredSize(new Dimension(600, 25));
	    renderedComponent.setOpaque(true);
	}
	
	/**
	 * Picks one of two font colours by isUp; for example, alias "North" with no live child gives
	 * the A3B9C7 variant.
	 */
	public String getUpdatedRenderedLabel() {
	    StringBuffer buffer = new StringBuffer("<html><B><font color='");
	    String colorCode = null;
	    if(isUp()) {
	      colorCode = "FFFFFF"; 
	    } else {
	      colorCode = "A3B9C7"; 
	    }
	    buffer.append(colorCode).append("' face='arial' size=4 >");
	    buffer.append(getAlias());
	    buffer.append("</font></B></html>");
	    return buffer.toString();
	}
	
	/**
	 * Styles a shared tree cell renderer rather than this node's label, clearing any icon and
	 * writing the same two-colour HTML text.
	 */
	public void setRenderer(DefaultTreeCellRenderer renderer) {
	  renderer.setIcon(null);
	  renderer.setToolTipText(getName());
	  if(isUp()) {
	    renderer.setText("<html><B><font color='FFFFFF' face='arial' size=4 >" 
	        + getAlias() + "</font></B></html>");       
    } else {
      renderer.setText("<html><B><font color='A3B9C7' face='arial' size=4 >" 
          + getAlias() + "</font></B></html>");       
    }
	}
	
	/**
	 * An agency with no children is down. Other child types and anything nested deeper than one
	 * group level are ignored.
	 */
	public boolean isUp() {
      AgencyNode agencyNode = this;
      List children = agencyNode.getChildren();
      Iterator iter = children.iterator();
      while(iter.hasNext()) {
          Node node = (Node)iter.next();
          if(node instanceof ChannelNode) {
              if(((ChannelNode)node).isUp) {
                  return true;
              }
          } else if (node instanceof ConsoleNode) {
              // The console this client runs on counts as up even when its flag is false, so an
              // agency holding it is shown as up.
              if(((ConsoleNode)node).isUp
                      || IwsAgencyTreeModel.getInstance().getCurrentConsole().getUri()
                          .equals(((ConsoleNode)node).getUri())) {
                  return true;
              }
          } else if (node instanceof IWSGroupNode) {
              List groupChildren = node.getChildren();
              Iterator groupIter = groupChildren.iterator();
              while(groupIter.hasNext()) {
                  node = (Node)groupIter.next();
                  if(node instanceof ConsoleNode) {
                      if(((ConsoleNode)node).isUp
                              || IwsAgencyTreeModel.getInstance().getCurrentConsole().getUri()
                                  .equals(((ConsoleNode)node).getUri())) {
                          return true;
                      }
                  }
              }
          }
      }
      return false;
	}

	@Override
	public void selected() {
	}
	
	/**
	 * Each child is copied with deepCopy(true), so the whole subtree is duplicated; a copy that
	 * addChild rejects is printed and left out.
	 */
	public Node deepCopy(boolean copyChildren) {
		AgencyNode copyNode = new AgencyNode(this);
		if (copyChildren) {
			for (Iterator it = getChildren().iterator(); it.hasNext();) {
				Node childNode = (Node) it.next();
				Node copyChildNode = childNode.deepCopy(true);
				
				try {
					copyNode.addChild(copyChildNode);
				} catch (NodeExistsException e) {
					//well, its already added, so dont do it
					e.printStackTrace();
				}
			}
		}
		copyNode.renderedComponent = renderedComponent;
		
		return copyNode;
	}
	
	/**
	 * Counts direct ConsoleNode children only; consoles inside an IWSGroupNode are not counted,
	 * unlike in isUp.
	 */
	public int getNumberOfIwss() {
		int numberOfIwss = 0;
		
		for (Iterator it = getChildren().iterator(); it.hasNext();) {
			Node node = (Node) it.next();
			if(node instanceof ConsoleNode) {
				numberOfIwss++;
			}
		}
		
		return numberOfIwss;
	}

	public int getNumberOfChannels() {
		int numberOfChannels = 0;
		
		for (Iterator it = getChildren().iterator(); it.hasNext();) {
			Node node = (Node) it.next();
			if(node instanceof ChannelNode) {
				numberOfChannels++;
			}
		}
		
		return numberOfChannels;
	}
	
	public List getAllRadioChannels() {
		List channels = new ArrayList();
		
		for (Iterator it = getChildren().iterator(); it.hasNext();) {
			Node node = (Node) it.next();
			if(node instanceof ChannelNode) {
				channels.add((ChannelNode)node);
			}
		}
		return channels;
	}
	
    public void setIsAgencyTreeNode(boolean isAgencyTree) {
      this.isInAgencyTree = isAgencyTree;
    }
}
