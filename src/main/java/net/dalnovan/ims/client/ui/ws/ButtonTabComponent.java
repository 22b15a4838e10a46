/*
 * Tab header for a closable tab: a label with the tab's current title and an "x" button that
 * removes the tab. Both look up their own index in the pane each time they are used, so they stay
 * right after tabs are moved or removed.
 */
package net.dalnovan.ims.client.ui.ws;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tab header showing the tab's title and a button that closes the tab.
 * Listeners added here hear the close button before the tab is removed.
 */
public class ButtonTabComponent extends JPanel {

	private static final long serialVersionUID = 1L;
	private final JButton closeButton = new JButton("x");

	public ButtonTabComponent(final JTabbedPane pane) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setOpaque(false);
		add(new JLabel() {
			public String getText() {
				int i = pane.indexOfTabComponent(ButtonTabComponent.this);
				// Null while this header is not attached to a tab; the trailing space keeps the
				// title off the button.
				return i < 0 ? null : pane.getTitleAt(i) + " ";
			}
		});
		closeButton.setToolTipText("Close");
		closeButton.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		closeButton.setContentAreaFilled(false);
		closeButton.setFocusable(false);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = pane.indexOfTabComponent(ButtonTabComponent.this);
				// The index is -1 once the header is no longer in the pane, so a late click
				// removes nothing.
				if (i >= 0) {
					pane.remove(i);
				}
			}
		});
		add(closeButton);
	}

	public void addActionListener(ActionListener l) {
		closeButton.addActionListener(l);
	}
}
