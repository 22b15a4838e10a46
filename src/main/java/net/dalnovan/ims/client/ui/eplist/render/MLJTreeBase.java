/*
 * Abstract JTree that holds a GhostComponentAdapter and registers it as both mouse listener and
 * mouse-motion listener when it is set.
 */
package net.dalnovan.ims.client.ui.eplist.render;

import javax.swing.JTree;

import net.rendara.ims.client.iws.guirevamp.GhostComponentAdapter;

/**
 * Class used for extending JTree without losing drag-n-drop features
 * 
 *
 */
public abstract class MLJTreeBase extends JTree {
	
	private GhostComponentAdapter componentAdapter;

	public GhostComponentAdapter getComponentAdapter() {
		return componentAdapter;
	}

	/**
	 * Each call adds the given adapter as a listener without removing any earlier one.
	 */
	public void setComponentAdapter(GhostComponentAdapter componentAdapter) {
		this.componentAdapter = componentAdapter;
		addMouseListener(componentAdapter);
		addMouseMotionListener(componentAdapter);
	}

}
