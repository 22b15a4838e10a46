/*
 * Holds the data for one finished drag: the action string, the drop point, the component the drag
 * began on, and an optional source component. The fields are set only in the constructor.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Component;
import java.awt.Point;

public class GhostDropEvent {

	private Point point;
	private String action;
	private Component component;
	private Component source;

	/**
	 * This form leaves the source null.
	 */
	public GhostDropEvent(String action, Point point,  Component component) {
		this(action, point, component, null);
	}
	
	public GhostDropEvent(String action, Point point, Component component, Component source) {
		this.action = action;
		this.point = point;
		this.component = component;
		this.source = source;
	}
	
	public String getAction() {
		return action;
	}

	public Point getDropLocation() {
		return point;
	}

	public Component getComponent() {
		return component;
	}
	
	public Component getSource() {
		return source;
	}

}
