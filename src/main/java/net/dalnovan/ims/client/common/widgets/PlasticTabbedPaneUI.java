package net.dalnovan.ims.client.common.widgets;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

/**
 * The tabbed pane UI the client installs with its look and feel (AppContext): the Metal tabs.
 */
public class PlasticTabbedPaneUI extends MetalTabbedPaneUI {

	public static ComponentUI createUI(JComponent c) {
		return new PlasticTabbedPaneUI();
	}
}
