/*
 * Hosts a lazily built tabbed pane in a panel and remembers the selected tab across runs through
 * the "selectedTabIndex" application property. The constructor reads the saved index before
 * building components. That index is only applied when restoreToLastSaveTabIndex is called, so the
 * tabs must be added first. The change listener writes the index back on every selection change.
 */
package net.dalnovan.ims.client.ui.eplist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.rendara.ims.client.iws.common.IWSProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EndpointListTabPane extends JPanel {
	
	private static Log log = LogFactory.getLog(EndpointListTabPane.class);
	
	private JFrame			parent;
	private static final long	serialVersionUID	= 1L;
	private DraggableTabbedPane	jTabbedPane0;
	private JTree			jTree1;
	private JPanel			jPanel2;
	private Color			bgColor;
	private int				initialIndex = 0;

	/**
	 * Constructs an EndpointListTabPane object.
	 * 
	 * @param parent
	 *            the owning JFrame
	 * @param bg
	 *            the background color
	 */
	public EndpointListTabPane(final JFrame parent, Color bg) {
		this.parent = parent;
		this.bgColor = bg;
		// Read before initComponents and before any tab exists, because selection changes caused
		// by later addTab calls make the listener overwrite the stored property.
		initialIndex = getInitalIndex();
		initComponents();
	}
	
	/**
	 * Reads the last saved tab index from the application properties.
	 */
	protected int getInitalIndex() {
		int index = 0;
		String indexStr = IWSProperties.getInstance().getAppProperty("selectedTabIndex");
		// A missing property leaves index 0, the first tab.
		if (indexStr!=null) {
			index = Integer.parseInt(indexStr.trim());
		}
		return index;
	}
	
	public void restoreToLastSaveTabIndex() {
		setSelectedIndex(initialIndex);
	}

	public int addTab(String name, Component tab, String toolTips) {
		// The tab count before insertion is the new tab's position: with two tabs present it
		// returns 2.
		int index = getJTabbedPane0().getTabCount();
		getJTabbedPane0().addTab(name, null, tab, toolTips);
		return index;
	}

	public void removeTab(int index) {
		// Ignores -1, which getTabIndex returns for an unknown title.
		if (index >= 0) {
			getJTabbedPane0().removeTabAt(index);
		}
	}

	public Component getTab(String name) {
		int index = getJTabbedPane0().indexOfTab(name);
		return getJTabbedPane0().getComponentAt(index);
	}
	
	public int getTabIndex(String title) {
		return getJTabbedPane0().indexOfTab(title);
	}

	protected void setTabComponentAt(int index, Component component) {
		getJTabbedPane0().setTabComponentAt(index, component);
	}

	/**
	 * Initializes the GUI components.
	 */
	private void initComponents() {
		setLayout(new BorderLayout());
		add(getJTabbedPane0(), BorderLayout.CENTER);
		setBackground(bgColor);
		setSize(271, 397);
	}
	
	
	public void setSelectedIndex(int index) {
		try {
			// An out-of-range saved index, e.g. 5 when only three tabs exist, throws here and
			// falls back to the first tab.
			getJTabbedPane0().setSelectedIndex(index);
		} catch (IndexOutOfBoundsException e) {
			log.debug("Invalid tab index:"+index+" resset to 0");
			getJTabbedPane0().setSelectedIndex(0);
		}
	}

	protected JTabbedPane getJTabbedPane0() {
		if (jTabbedPane0 == null) {
			jTabbedPane0 = new DraggableTabbedPane();
			// persist the selected tab index whenever the selection changes
			jTabbedPane0.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
					int index = sourceTabbedPane.getSelectedIndex();
					// Stored as a decimal string so getInitalIndex can parse it at the next
					// construction.
					IWSProperties.getInstance().setAppProperty("selectedTabIndex", String.valueOf(index));
					if (log.isDebugEnabled()) 
						log.debug("Tab changed to: " + sourceTabbedPane.getTitleAt(index));
				}
			});
		}
		return jTabbedPane0;
	}
}
