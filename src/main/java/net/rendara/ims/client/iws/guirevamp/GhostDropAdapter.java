package net.rendara.ims.client.iws.guirevamp;

import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;

/**
 * Mouse adapter of a ghost drag: it keeps the glass pane the ghost image is
 * painted on, the action name of the drag source and the listeners told
 * where the ghost was dropped.
 */
public class GhostDropAdapter extends MouseAdapter {

	protected GhostGlassPane glassPane;
	protected String action;
	private List<GhostDropListener> listeners = new ArrayList<GhostDropListener>();

	public GhostDropAdapter(GhostGlassPane glassPane, String action) {
		this.glassPane = glassPane;
		this.action = action;
	}

	public void addGhostDropListener(GhostDropListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeGhostDropListener(GhostDropListener listener) {
		listeners.remove(listener);
	}

	protected void fireGhostDropEvent(GhostDropEvent evt) {
		for (GhostDropListener listener : new ArrayList<GhostDropListener>(listeners)) {
			listener.ghostDropped(evt);
		}
	}
}
