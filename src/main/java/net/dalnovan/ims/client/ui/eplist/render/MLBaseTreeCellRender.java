package net.dalnovan.ims.client.ui.eplist.render;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.net.URL;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;

/**
 * Class MLBaseTreeCellRender
 * 
 * This class used to render icons on JTrees
 */
public class MLBaseTreeCellRender extends DefaultTreeCellRenderer {

	private static final int JTREE_LABEL_PADDING = 20;

	private boolean hasWebMap;

	/**
	 * Read once at construction, so a later change to webMap is not seen by this renderer.
	 */
	public MLBaseTreeCellRender() {
		SysConfigurator sysCfg = SysConfigurator.getInstance();
		if ("true".equalsIgnoreCase(sysCfg.getConfigAsString("webMap"))) {
			hasWebMap = true;
		}
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Order matters: each later step may replace the text or icon set by an earlier one. The
		// sub-agency underline overwrites the map pin text, and the sub-agency icon replaces the
		// node icon.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		@SuppressWarnings("unchecked")
		ViewNode<MLNode> viewNode = (ViewNode<MLNode>) value;

		// Set the background color based on selected vs. other
		setBackground(GuiUtils.getEntityColor(viewNode.getType(), sel, hasFocus));
		// The default renderer is not opaque, so without this the entity background colour would
		// not be painted.
		setOpaque(true);

		// Set the icon
		setIcon(viewNode.getIcon());
		setFont(UIConstants.DIALOG_FONT_GENERAL);

		if (hasWebMap) {
			setMapIconIfNeeded(viewNode);
		}
		underLineIfNeeded(viewNode);
		addIconToSubAgencyNode(viewNode);
		setForegroundColor(viewNode);
		
		// we don't want to show any icons for a GENERIC GROUP at any state
		if (ViewNode.NodeType.GENERIC_GROUP == viewNode.getType()) {
			// These setters change defaults that super uses on every later call, because the
			// renderer is shared. Other rows still show an icon only because setIcon above
			// replaces it each time.
			setOpenIcon(null);
			setLeafIcon(null);
			setClosedIcon(null);
		}
		
		return this;
	}

	/**
	 * set map icon if node has location
	 * 
	 * @param viewNode
	 */
	private void setMapIconIfNeeded(ViewNode viewNode) {
		if (viewNode.getType() == ViewNode.NodeType.ENDPOINT) {
			if (viewNode.getOriginalRef() != null) {
				// The cast assumes every ENDPOINT node wraps an EndpointMLNode.
				EndpointMLNode mlNode = (EndpointMLNode) viewNode.getOriginalRef();
				if (mlNode.getLocation() != null) {
					URL imagePath = GuiUtils.getImageFromIWSImagesDir("blue_pin.png");
					StringBuilder builder = new StringBuilder("<html><table cellpadding=0><tr><td>");
					builder.append(mlNode.getName()); 
					builder.append("</td>");
					builder.append("<td width='");
					builder.append(3).append("'></td><td>");
					builder.append("<img src=\"");
					builder.append(imagePath.toString());
					builder.append("\"/></td>");
					builder.append("</tr></table></html>");

					// Add the map icon to the end
					setText(builder.toString());
				}
			}
		}
	}

	/**
	 * Set font color for the busy or offline status
	 * 
	 * @param viewNode
	 */
	private void setForegroundColor(ViewNode viewNode) {
		// Reset on every call because one renderer instance paints all rows, and the last row's
		// colour or tooltip would otherwise carry over.
		setForeground(UIConstants.DIALOG_FG_COLOR);
		setToolTipText(null);

		if (viewNode.getOriginalRef() != null) {
			if (MLNode.NodeState.BUSY == viewNode.getOriginalRef().getState()) {
				setForeground(UIConstants.DIALOG_FG_COLOR_BUSY);
			} else if (MLNode.NodeState.OFFLINE == viewNode.getOriginalRef().getState()) {
				setForeground(UIConstants.DIALOG_FG_COLOR_OFFLINE);
				setToolTipText("Status: offline");
			}
		}
	}

	/**
	 * Highlights sub agencies with underline
	 * 
	 * @param viewNode
	 */
	private void underLineIfNeeded(ViewNode viewNode) {
		if (viewNode.isSubAgencyGroup()) {
			StringBuilder builder = new StringBuilder("<html><u><font");
			if (viewNode.getOriginalRef() != null) {
				if (MLNode.NodeState.OFFLINE == viewNode.getOriginalRef().getState()) {
					// The offline colour goes inside the HTML because the font colour in the
					// markup, not setForeground, decides how this text is drawn.
					builder.append(" color='#8da2dc'>");
				} else {
					builder.append(">");
				}
			} else {
				builder.append(">");
			}
			builder.append(viewNode.getName());
			builder.append("</font></u><html>");
			setText(builder.toString());
		}
	}

	/**
	 * Add agency icon if it belongs to sub agency
	 * 
	 * @param viewNode
	 */
	private void addIconToSubAgencyNode(ViewNode viewNode) {
		if (viewNode.isSubAgencyGroup()) {
			if (viewNode.getChildCount() > 0) {
				// A sub-agency shows its first child's icon. With no children it shows none.
				ViewNode node = (ViewNode) viewNode.getFirstChild();
				setIcon(node.getIcon());
			} else {
				setIcon(null);
			}
		}
	}

	/**
	 * Set preferred size for a long string.
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		FontMetrics fm = getFontMetrics(getFont());
		int iconWidth = 0;
		if (getIcon() != null) {
			iconWidth = getIcon().getIconWidth() + JTREE_LABEL_PADDING;
		}
		int w = getIconTextGap() + iconWidth;
		// HTML markup is measured too, and one pixel is added per character. With a gap of 4 and a
		// 16-pixel icon, 4 + 36 = 40, plus the text width and its length. The result only ever
		// widens the super size.
		w += fm.stringWidth(getText()) + getText().length();
		if (w > dim.width) {
			dim.width = w;
		}
		return dim;
	}

}
