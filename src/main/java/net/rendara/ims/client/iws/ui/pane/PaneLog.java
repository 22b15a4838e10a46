/*
 * Shows a log window: a dialog sized 500 by 200 at position (0, 540), holding a titled panel with
 * a scrollable list. The lazy getters build the panel, scroll pane and list once each, and the
 * list is handed to IwsLogModel's shared instance when it is created.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import net.rendara.ims.client.iws.model.IwsLogModel;

/**
 * Description: log window<br>
 */
public class PaneLog extends JDialog {
	private JPanel jPanel = null;
	private JScrollPane jScrollPane = null;
	private JList jList = null;
	/**
	 * This is the default constructor
	 */
	public PaneLog() {
		super();
		initialize();
		setSize(new Dimension(500,200));
		setLocation(0,540);
	}


	/**
	 * This method initializes this
	 */
	private void initialize() {
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(getJPanel(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), BorderFactory.createTitledBorder(null, "Log", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null)));
			jPanel.setBackground(new Color(200, 228, 228));
			jPanel.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jPanel;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJList());
			jScrollPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getJList() {
		if (jList == null) {
			jList = new JList();
			// No items are added here; the list's content is left to IwsLogModel, which is handed
			// the list.
			IwsLogModel.getInstance().setJList(jList);
			// Uses the same background colour as the panel so the list blends with its titled
			// border.
			jList.setBackground(new Color(200, 228, 228));
			jList.setForeground(new Color(102, 102, 102));
		}
		return jList;
	}
}
