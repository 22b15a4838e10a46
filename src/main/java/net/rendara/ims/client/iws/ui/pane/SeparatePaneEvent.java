/*
 * Shows a JList under a toolbar of Accept, Reject and Close buttons, in a panel meant to sit in a
 * JDialog. Widgets are built lazily by their getters, which initialize calls once from the
 * constructor. Building the list hands it to the shared IcomInvitationListModel instance, and
 * Close disposes the dialog passed to the constructor.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import net.rendara.ims.client.iws.model.IcomInvitationListModel;

public class SeparatePaneEvent extends JPanel {

    private JToolBar jToolBar = null;
    private JButton jButton = null;
    private JButton jButton1 = null;
    private JScrollPane jScrollPane1 = null;
    private JList jList1 = null;
    private JButton jButton2 = null;
    // parent dialog
    private JDialog parent;

    /**
     * Creates the pane for the given parent dialog
     */
    public SeparatePaneEvent(JDialog parent) {
        super();
        // parent is stored before initialize, so it is set before any button exists; only the
        // Close listener reads it.
        this.parent = parent;
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        this.setLayout(new BorderLayout());
        // Starting size is 731 by 182. BorderLayout gives the toolbar its preferred height at the
        // top and gives the rest to the list.
        this.setSize(731, 182);
        this.setBackground(SystemColor.info);
        this.add(getJToolBar(), BorderLayout.NORTH);
        this.add(getJScrollPane1(), BorderLayout.CENTER);
    }

    /**
     * This method initializes jToolBar
     *
     * @return javax.swing.JToolBar
     */
    private JToolBar getJToolBar() {
        if (jToolBar == null) {
            jToolBar = new javax.swing.JToolBar();
            // Non-floatable, so the toolbar can't be dragged out of the panel.
            jToolBar.setFloatable(false);
            jToolBar.setBackground(new Color(153, 255, 204));
            jToolBar.add(getJButton());
            jToolBar.add(getJButton1());
            // The glue takes the spare width between Reject and Close, which pins Close to the
            // right end.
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
            // HTML text lets the label render centred inside the fixed-size button.
            jButton.setText("<html><center>Accept<html>");
            // Minimum, maximum and preferred sizes are all 68 by 46 because the toolbar's
            // box-style layout honours the maximum size. With all three equal the button keeps
            // that size whatever its text.
            jButton.setMaximumSize(new Dimension(68, 46));
            jButton.setMinimumSize(new Dimension(68, 46));
            jButton.setPreferredSize(new Dimension(68, 46));
            jButton.setBackground(new Color(174, 177, 35));
            jButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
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
            jButton1.setText("<html><center>Reject</html>");
            jButton1.setMaximumSize(new Dimension(68, 46));
            jButton1.setMinimumSize(new Dimension(68, 46));
            jButton1.setPreferredSize(new Dimension(68, 46));
            jButton1.setBackground(new Color(174, 177, 35));
            jButton1.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                }
            });
        }
        return jButton1;
    }

    /**
     * This method initializes jScrollPane1
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane1() {
        if (jScrollPane1 == null) {
            jScrollPane1 = new JScrollPane();
            jScrollPane1.setViewportView(getJList1());
            // A 3-pixel empty border replaces the scroll pane's default border, leaving only a
            // margin around the list.
            jScrollPane1.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        }
        return jScrollPane1;
    }

    /**
     * This method initializes jList1
     *
     * @return javax.swing.JList
     */
    private JList getJList1() {
        if (jList1 == null) {
            // The null check makes this run once per pane, so each pane hands exactly one list to
            // the shared model returned by getInstance.
            jList1 = new JList();
            jList1.setBackground(new Color(204, 204, 255));
            jList1.setSelectionBackground(new Color(255, 255, 102));
            // register the list with the shared invitation model
            IcomInvitationListModel listModel = IcomInvitationListModel.getInstance();
            listModel.setMyList(jList1);
        }
        return jList1;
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
            jButton2.setMaximumSize(new Dimension(68, 46));
            jButton2.setMinimumSize(new Dimension(68, 46));
            jButton2.setPreferredSize(new Dimension(68, 46));
            jButton2.setBackground(new Color(255, 102, 0));
            jButton2.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Disposes the dialog given to the constructor; a null parent would throw
                    // NullPointerException here.
                    parent.dispose();
                }
            });
        }
        return jButton2;
    }
}
