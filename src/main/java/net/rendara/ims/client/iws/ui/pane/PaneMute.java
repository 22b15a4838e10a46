/*
 * Builds a panel for a patch mute table. A toolbar holds Mute All and Un-mute All buttons, which
 * act on IwsPatchMuteTableModel's shared instance, and a Close button pushed to the right edge
 * that disposes the parent dialog. Below it, a scrollable table shows that same model, so the
 * buttons and the table work on one shared data set. Each component is created once, lazily, by
 * its getter, driven from initialize.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import net.rendara.ims.client.iws.model.IwsPatchMuteTableModel;

public class PaneMute extends JPanel {

	private JToolBar jToolBar = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	private JButton jButton2 = null;
	/**
	 * Dialog that the Close button disposes; it must be non-null before Close is clicked.
	 */
	private JDialog parent;
	private JTable jTable = null;
	private JScrollPane jScrollPane = null;
	/**
	 * Creates the pane inside the given parent dialog
	 */
	public PaneMute(JDialog parent) {
		super();
		this.parent = parent;
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
        this.setLayout(new BorderLayout());
        this.setSize(731, 182);
        this.setBackground(SystemColor.info);
        this.add(getJToolBar(), BorderLayout.NORTH);
        this.add(getJScrollPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes jToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			jToolBar.setBackground(new Color(153, 255, 204));
			jToolBar.add(getJButton());
			jToolBar.add(getJButton1());
			// Glue takes up the spare width, so Close sits at the far right, apart from the two
			// mute buttons.
			jToolBar.add(Box.createHorizontalGlue());
			jToolBar.add(getJButton2());
		}
		return jToolBar;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("<html><center>Mute All<html>");
			// Equal minimum, maximum and preferred sizes fix the button at 68 by 46, so the
			// toolbar's layout cannot stretch or shrink it.
			jButton.setMaximumSize(new Dimension(68,46));
			jButton.setMinimumSize(new Dimension(68,46));
			jButton.setPreferredSize(new Dimension(68,46));
			jButton.setBackground(new Color(174, 177, 35));
			jButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IwsPatchMuteTableModel.getInstance().muteAll();
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jButton1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("<html><center>Un-mute All</html>");
			jButton1.setMaximumSize(new Dimension(68,46));
			jButton1.setMinimumSize(new Dimension(68,46));
			jButton1.setPreferredSize(new Dimension(68,46));
			jButton1.setBackground(new Color(174, 177, 35));
			jButton1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IwsPatchMuteTableModel.getInstance().unMuteAll();
				}
			});
		}
		return jButton1;
	}

	/**
	 * This method initializes jButton2	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton2() {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setText("<html><center>Close</html>");
			jButton2.setMaximumSize(new Dimension(68,46));
			jButton2.setMinimumSize(new Dimension(68,46));
			jButton2.setPreferredSize(new Dimension(68,46));
			jButton2.setBackground(new Color(255, 102, 0));
			jButton2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Disposes the whole dialog rather than just hiding it.
					parent.dispose();
				}
			});
		}
		return jButton2;
	}

	/**
	 * This method initializes jTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
			IwsPatchMuteTableModel tableModel = IwsPatchMuteTableModel.getInstance();
			// With auto-resize off, columns keep their widths, and the scroll pane scrolls
			// sideways when the columns are wider than the view.
			jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// Turned off before setModel so the table builds no default columns from the model.
			// addColumns then supplies the columns; auto-created ones would otherwise sit
			// alongside them.
			jTable.setAutoCreateColumnsFromModel(false);
			jTable.setModel(tableModel);
			tableModel.addColumns(jTable);
		}
		return jTable;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}
}
