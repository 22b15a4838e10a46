/*
 * Supplies the workspace's tab pane: a JTabbedPane built on first use, whose selection changes are
 * stored in the selectedTabIndex application property. Two addTab overloads can also put a close
 * button on a tab. Each one calls the inherited three-argument addTab and then installs a
 * ButtonTabComponent built around the same pane that getJTabbedPane0 returns.
 */
package net.dalnovan.ims.client.ui.ws;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.dalnovan.ims.client.ui.eplist.EndpointListTabPane;
import net.rendara.ims.client.iws.common.IWSProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkspaceTabPane extends EndpointListTabPane {

	private static Log log = LogFactory.getLog(WorkspaceTabPane.class);
	private JTabbedPane tabbedPane;

	public WorkspaceTabPane(JFrame parent, Color bg) {
		super(parent, bg);
	}
	
	public int addTab(String name, Component tab, String toolTips, boolean isCloseable) {
		int index = addTab(name, tab, toolTips);
		if(isCloseable) {
			// The button goes on the tab at the index returned by the inherited addTab, so it must
			// be set after the tab has been added.
			setTabComponentAt(index, new ButtonTabComponent(getJTabbedPane0()));
		}
		return index;
	}
	
	public int addTab(String name, Component tab, String toolTips, boolean isCloseable, ActionListener al) {
		int index = addTab(name, tab, toolTips);
		if(isCloseable) {
			ButtonTabComponent btc = new ButtonTabComponent(getJTabbedPane0());
			setTabComponentAt(index, btc);
			// The listener is attached to the button component, so al is used only when
			// isCloseable is true and is otherwise ignored.
			btc.addActionListener(al);
		}
		return index;
	}

	@Override
	protected int getInitalIndex() {
		return 0;
	}
	
	@Override
	protected JTabbedPane getJTabbedPane0() {
		// The pane is created on the first call and then reused, so the change listener is
		// registered only once.
		if(tabbedPane == null) {
			tabbedPane = new JTabbedPane();

			tabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
					int index = sourceTabbedPane.getSelectedIndex();
					// The selected index is stored as a string, e.g. selecting the third tab
					// stores "2".
					IWSProperties.getInstance().setAppProperty("selectedTabIndex",
							String.valueOf(index));
					if (log.isDebugEnabled()) {
						log.debug("Tab changed to: "
								+ sourceTabbedPane.getTitleAt(index));
					}
				}
			});
		}
		return tabbedPane;
	}
	
}
