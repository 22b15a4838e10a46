/*
 * Static helpers for the client GUI: picking one token from a slash-separated URI, expanding a
 * whole JTree below a node, walking from a panel up to its IncidentFrame, and building a
 * colon-joined id from a node and its parent.
 */
package net.rendara.ims.client.iws.common;

import java.awt.Component;
import java.util.StringTokenizer;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import net.rendara.ims.client.iws.guirevamp.ChannelPanel;
import net.rendara.ims.client.iws.guirevamp.IncidentFrame;
import net.rendara.ims.client.iws.guirevamp.MemberHolderPanel;
import net.rendara.ims.client.iws.guirevamp.MembersPanel;
import net.rendara.ims.client.iws.model.node.IWSGroupNode;
import net.rendara.ims.client.iws.model.node.Node;

/**
 * Utility class used in IwsApp
 * 
 */
public class IwsUtil {
	
	/**
	 * Positions for getAliasFromUri are zero-based, so FIRST_ALIAS selects the second token.
	 */
	public static final int FIRST_ALIAS  = 1;
	public static final int SECOND_ALIAS = 2;
	private static final String DELIMITER = "/";
	
	/**
	 * Returns the token at the given zero-based position of a "/"-separated uri,
	 * or null if there is none.
	 */  
	public static String getAliasFromUri(String uri, int which) {
		String alias =  null;
		// StringTokenizer skips empty tokens, so "CHAN//x" yields CHAN then x; with which set to
		// 1, "CHAN/Fire/E12" returns "Fire", and a position past the last token returns null.
		StringTokenizer st = new StringTokenizer(uri, DELIMITER);
		int index = 0;
		while (st.hasMoreTokens()) {
		    String token = st.nextToken();
		    if (index++ == which) {
		    	alias = token;
		    }
		}
		return alias;
	   }
	public static void expandAllTree(JTree jTree, Node treeNode) {
        // Expands this node before recursing into each child, so the whole subtree ends up open.
        jTree.expandPath(new TreePath(treeNode.getTreePath()));
        for (int i = 0; i < treeNode.getChildCount(); i++) {
        	expandAllTree(jTree, treeNode.getChildAt(i));
        }
	}
	

	public static IncidentFrame extractIncidentFrame(Component c) {
		IncidentFrame incFrame = null;
		// A channel panel reaches the frame through its holder panel and members panel; components
		// of any other type give null.
		if(c instanceof ChannelPanel) {
			ChannelPanel panel = (ChannelPanel)c;
			MemberHolderPanel holderPanel = panel.getParentPanel();
			MembersPanel pnlMember = holderPanel.getMembersPanel();
			incFrame = pnlMember.getIncFrame();
		}else if(c instanceof MemberHolderPanel) {
			MemberHolderPanel holderPanel = (MemberHolderPanel)c;
			MembersPanel pnlMember = holderPanel.getMembersPanel();
			incFrame = pnlMember.getIncFrame();
		}else if(c instanceof MembersPanel) {
			MembersPanel pnlMember = (MembersPanel)c;
			incFrame = pnlMember.getIncFrame();
		}else if(c instanceof IncidentFrame) {
			incFrame = (IncidentFrame)c;
		}
		return incFrame;
	}
	
	public static String getGroupNodeId(Node node) {
		if(node == null && !(node instanceof IWSGroupNode)) {
			return null;
		}
		
		StringBuffer buff = new StringBuffer();
		// Joins the parent's name and this node's name with a colon; a parent named Fire and a
		// node named E12 give "Fire:E12".
		buff.append(node.getParentNode().getName())
			.append(":")
			.append(node.getName());
		return buff.toString();
	}
}
