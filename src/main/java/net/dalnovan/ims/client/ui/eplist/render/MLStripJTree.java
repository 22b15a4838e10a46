package net.dalnovan.ims.client.ui.eplist.render;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.tree.TreePath;

import net.dalnovan.ims.client.common.eplistview.model.ViewNode;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class MLStripJTree extends MLJTreeBase
 * This class allows rendering stripped(zebra) JTree by overriding paintComponent method 
 *  
 * 
 */

public class MLStripJTree extends MLJTreeBase {
	
	public Color[] rowColors = new Color[2]; 

	private static Log logger = LogFactory.getLog(MLStripJTree.class);
		
	public void paintComponent(Graphics g) {
		
		// Stripes are painted only when opaque and rows exist. Otherwise super paints as usual.
		if (isOpaque() && getRowCount() != 0) {
			// if non-opaque, just use paint parent's UI
			Insets insets = getInsets();
			int w = getWidth() - insets.left - insets.right;
			int h = getHeight() - insets.top - insets.bottom;
			int x = insets.left;
			int y = insets.top;

			int nRows = 0;
			int startRow = 0;
			// Determine how many strips to draw and draw them
			int rowHeight = getRowHeight();
			if (rowHeight > 0) {
				// For example, h = 200 and a row height of 20 give 10 stripes. Stripes past the
				// last real row use the background colour.
				nRows = h / rowHeight;
			} else { // variable height rows
				int nItems = getRowCount();
				rowHeight = 17;
				for (int i = 0; i < nItems; i++) {
					rowHeight = getRowBounds(i).height;
					g.setColor(getRowColor(i));
					g.fillRect(x, y, w, rowHeight);
					y += rowHeight;
				}
				// Leftover space is striped at the last row's height. For example, three rows 18
				// tall in h = 100 end at y = 54, so 3 + 46 / 18 = 5 stripes in total, leaving 10
				// pixels for the background fill.
				nRows = nItems + ((insets.top + h) - y) / rowHeight;
				startRow = nItems;
			}
			for (int i = startRow; i < nRows; i++) {
				g.setColor(getRowColor(i));
				g.fillRect(x, y, w, rowHeight);
				y += rowHeight;
			}
			int remainder = (insets.top + h) - y;
			if (remainder > 0) {
				g.setColor(getBackground());
				g.fillRect(x, y, w, remainder);
			}
			// Turn off opaqueness before calling super.paintComponent
			// otherwise, an infinite loop will ensue.
			setOpaque(false);
			try {
				super.paintComponent(g);
			} catch (ArrayIndexOutOfBoundsException e) {
				logger.warn(e.getMessage());
			}
			// Back to opaque.
			setOpaque(true);

		} else {
			super.paintComponent(g);

		}
	}

	/**
	 * Return color for the current row 
	 * @param row : a row number
	 * @return Color for this row
	 */
	private Color getRowColor(int row) {
		
		Color ret = getBackground();
		// Rows past the real rows get the plain background.
		if (row < getRowCount()) {									
			TreePath path = getPathForRow(row);	
			Object viewNode = path.getLastPathComponent(); 
			if (viewNode != null) {
				ViewNode selected = (ViewNode) this.getLastSelectedPathComponent();						
				net.dalnovan.ims.client.common.eplistview.model.ViewNode.NodeType type = ((ViewNode) viewNode).getType();
				// Only the last selected path is compared, so with several rows selected only that
				// one row gets the selected colour.
				if (selected != null && selected.equals(viewNode)) {
					ret = GuiUtils.getEntityColor(type, true, false);										
				} else {
					ret = GuiUtils.getEntityColor(type, false, false);
				}
			}				
		}
		return ret;
	}	
}
