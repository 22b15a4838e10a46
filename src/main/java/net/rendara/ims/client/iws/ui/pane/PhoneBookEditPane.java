/*
 * Builds a form for adding or editing one phone book contact: five labelled text fields (name,
 * work, mobile, home, SIP) above Save and Cancel buttons, all created lazily by their getters when
 * a constructor runs initialize. Contact data moves as a five-string Vector whose order matches
 * the PhoneBookTableModel column indexes. populateWidget copies such a row into the fields, and
 * retrieveWidget builds a new one from them. On Save the pane reaches the phone book table through
 * its dialog's owner, either appends the new row or replaces the row it was opened with, and then
 * disposes the dialog.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.dalnovan.ims.client.common.decorators.RoundCornerBorder;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.dialog.OutgoingPSTNDialig;

import org.apache.commons.lang.StringUtils;

public class PhoneBookEditPane extends JPanel {

	private static final long serialVersionUID = 1L;
    /**
     * Each widget field is filled in by its getter on first call. initialize runs every getter, so
     * once a constructor returns none of them is null and populateWidget and retrieveWidget can
     * read them directly.
     */
    private JPanel centerPanel = null;
    private JPanel buttonPanel = null;
    private JLabel nameLabel = null;
    private JTextField nameTextField = null;
    private JLabel workLabel = null;
    private JTextField workTextField = null;
    private JLabel mobileLabel = null;
    private JTextField mobileTextField = null;
    private JLabel homeLabel = null;
    private JTextField homeTextField = null;
    private JLabel sipLabel = null;
    private JTextField sipTextField = null;
    private JButton saveButton = null;
    private JButton cancelButton = null;
    // parent
    private JDialog parent;
    // row being edited, so the same row is replaced on save; null when adding a new contact
    private Vector editingDataVector;
    /**
     * This is the default constructor
     */
    public PhoneBookEditPane() {
        // This constructor only builds the widgets and leaves parent null. Both button listeners
        // dereference parent, so the buttons work only when a dialog was passed in through another
        // constructor.
        initialize();
    }

    public PhoneBookEditPane(JDialog parent) {
        // this() runs first so the widgets exist before parent is stored; parent is only read
        // later, when a button is clicked.
        this();
        this.parent = parent;
    }
    
    public PhoneBookEditPane(JDialog parent, Vector<String> contactData) {
    	this(parent);
    	// Any non-null contactData, even an empty one, switches Save from appending to replacing.
    	// An empty vector leaves the fields blank and then matches no five-column row in
    	// replaceRowData, so Save changes no row.
    	this.editingDataVector = contactData;
		populateWidget(contactData);
    }

    /**
     * This method initializes this
     */
    private void initialize() {
    	// Starting size is 300 by 250. BorderLayout gives the button panel its 50-pixel preferred
    	// height, which leaves 200 pixels of height for the centre panel.
    	this.setSize(300,250);
        this.setLayout(new BorderLayout());

        this.add(this.getCenterPanel(), BorderLayout.CENTER);
        this.add(this.getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Lays the form out as a two-column GridBag grid, with labels in column 0 and fields in column
     * 1, one attribute per row from gridy 0 (name) to gridy 4 (SIP). Label constraints are
     * numbered (row+1)0 and field constraints row1, so gridBagConstraints30 and
     * gridBagConstraints21 both sit on row 2 (mobile).
     */
    private JPanel getCenterPanel() {
        if (centerPanel == null) {
        	
        	GridBagConstraints gridBagConstraints50 = new GridBagConstraints();
        	gridBagConstraints50.gridx = 0;
        	gridBagConstraints50.anchor = GridBagConstraints.EAST;
        	gridBagConstraints50.fill = GridBagConstraints.HORIZONTAL;
        	gridBagConstraints50.insets = new Insets(0, 5, 0, 0);
        	gridBagConstraints50.gridy = 4;

            GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
            gridBagConstraints41.fill = GridBagConstraints.BOTH;
            gridBagConstraints41.gridx = 1;
            gridBagConstraints41.gridy = 4;
            gridBagConstraints41.insets = new Insets(2, 0, 2, 0);
            gridBagConstraints41.weightx = 1.0D;
            sipLabel = new JLabel();
            sipLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
            // The 30-pixel preferred label height sets every row to 30 pixels, since a field asks
            // for only 20 plus 2+2 of insets, which is 24.
            sipLabel.setPreferredSize(new Dimension(0, 30));
            sipLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
            sipLabel.setHorizontalAlignment(SwingConstants.LEFT);
            sipLabel.setText("SIP:");

            GridBagConstraints gridBagConstraints40 = new GridBagConstraints();
            gridBagConstraints40.gridx = 0;
            gridBagConstraints40.anchor = GridBagConstraints.EAST;
            gridBagConstraints40.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints40.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints40.gridy = 3;
            GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
        	gridBagConstraints30.gridx = 0;
        	gridBagConstraints30.anchor = GridBagConstraints.EAST;
        	gridBagConstraints30.fill = GridBagConstraints.HORIZONTAL;
        	gridBagConstraints30.insets = new Insets(0, 5, 0, 0);
        	gridBagConstraints30.gridy = 2;
            GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
            gridBagConstraints20.gridx = 0;
            gridBagConstraints20.anchor = GridBagConstraints.EAST;
            gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints20.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints20.gridy = 1;
            GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
            gridBagConstraints31.fill = GridBagConstraints.BOTH;
            gridBagConstraints31.gridx = 1;
            gridBagConstraints31.gridy = 3;
            gridBagConstraints31.insets = new Insets(2, 0, 2, 0);
            gridBagConstraints31.weightx = 1.0D;
            homeLabel = new JLabel();
            homeLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
            homeLabel.setText(I18NUtils.getString("ui.dialog.phonebook.label.home") + ":");
            homeLabel.setHorizontalAlignment(SwingConstants.LEFT);
            homeLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
            homeLabel.setPreferredSize(new Dimension(0, 30));
            GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        	gridBagConstraints21.fill = GridBagConstraints.BOTH;
        	gridBagConstraints21.gridx = 1;
        	gridBagConstraints21.gridy = 2;
        	gridBagConstraints21.insets = new Insets(2, 0, 2, 0);
        	gridBagConstraints21.weightx = 1.0D;
            mobileLabel = new JLabel();
            mobileLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
            mobileLabel.setText(I18NUtils.getString("ui.dialog.phonebook.label.mobile") + ":");
            mobileLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
            mobileLabel.setHorizontalAlignment(SwingConstants.LEFT);
            mobileLabel.setPreferredSize(new Dimension(0, 30));
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.fill = GridBagConstraints.BOTH;
            gridBagConstraints11.gridx = 1;
            gridBagConstraints11.gridy = 1;
            gridBagConstraints11.insets = new Insets(2, 0, 2, 0);
            gridBagConstraints11.weightx = 1.0D;
            workLabel = new JLabel();
            workLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
            workLabel.setText(I18NUtils.getString("ui.dialog.phonebook.label.work") + ":");
            workLabel.setPreferredSize(new Dimension(0, 30));
            workLabel.setHorizontalAlignment(SwingConstants.LEFT);
            workLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
            workLabel.setName(I18NUtils.getString("ui.dialog.phonebook.label.work") + ":");
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            gridBagConstraints10.gridx = 0;
            // Only this label constraint sets weightx. GridBagLayout gives a column the largest
            // weight among its cells, so both columns weigh 1 and extra width is split evenly
            // between labels and fields.
            gridBagConstraints10.weightx = 1.0D;
            gridBagConstraints10.weighty = 0.0D;
            gridBagConstraints10.anchor = GridBagConstraints.EAST;
            gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints10.ipadx = 0;
            gridBagConstraints10.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints10.gridy = 0;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.fill = GridBagConstraints.BOTH;
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.insets = new Insets(2, 0, 2, 0);
            gridBagConstraints1.weightx = 1.0D;
            nameLabel = new JLabel();
            nameLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
            // The asterisk marks name as the one field Save insists on.
            nameLabel.setText(I18NUtils.getString("ui.dialog.phonebook.label.name") +"*:");
            nameLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
            nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
            nameLabel.setPreferredSize(new Dimension(10, 30));
            centerPanel = new JPanel();
            centerPanel.setBackground(UIConstants.DIALOG_BG_COLOR);
            centerPanel.setLayout(new GridBagLayout());
            centerPanel.setBorder(new RoundCornerBorder(20, UIConstants.DIALOG_FG_COLOR, 2));
            // Add order does not matter to GridBagLayout; each cell's position comes from its
            // constraint's gridx and gridy.
            centerPanel.add(nameLabel, gridBagConstraints10);
            centerPanel.add(getNameTextField(), gridBagConstraints1);
            centerPanel.add(workLabel, gridBagConstraints20);
            centerPanel.add(getWorkTextField(), gridBagConstraints11);
            centerPanel.add(mobileLabel, gridBagConstraints30);
            centerPanel.add(getMobileTextField(), gridBagConstraints21);
            centerPanel.add(homeLabel, gridBagConstraints40);
            centerPanel.add(getHomeTextField(), gridBagConstraints31);
            centerPanel.add(sipLabel, gridBagConstraints50);
            centerPanel.add(getSipTextField(), gridBagConstraints41);
        }
        return centerPanel;
    }

    /**
     * This method initializes buttonPanel
     *
     */
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
        	
            // Save sits in column 0 with an 86-pixel left inset and Cancel in column 1 with an
            // 86-pixel right inset, so the pair is held off both edges by the same amount. The
            // 13-pixel bottom inset keeps them off the lower edge.
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.insets = new Insets(5, 3, 13, 86);
            gridBagConstraints5.gridy = 0;
            gridBagConstraints5.gridx = 1;
            
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.insets = new Insets(5, 86, 13, 2);
            gridBagConstraints4.gridy = 0;
            gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints4.gridx = 0;
            
            buttonPanel = new JPanel();
            buttonPanel.setBackground(UIConstants.DIALOG_BG_COLOR);
            buttonPanel.setLayout(new GridBagLayout());
            // In the SOUTH slot of BorderLayout only the 50-pixel height is used; the width always
            // spans the pane.
            buttonPanel.setPreferredSize(new Dimension(0, 50));
            buttonPanel.add(getSaveButton(), gridBagConstraints4);
            buttonPanel.add(getCancelButton(), gridBagConstraints5);
        }
        return buttonPanel;
    }

    /**
     * This method initializes nameTextField
     *
     */
    private JTextField getNameTextField() {
        if (nameTextField == null) {
            nameTextField = new JTextField();
            // At 140 pixels the name field is wider than the other fields' 120, so it sets the
            // preferred width of column 1.
            nameTextField.setPreferredSize(new Dimension(140, 20));
            nameTextField.setFont(UIConstants.DIALOG_FONT_TEXTFIELD);
        }
        return nameTextField;
    }

    /**
     * This method initializes workTextField
     *
     */
    private JTextField getWorkTextField() {
        if (workTextField == null) {
            workTextField = new JTextField();
            workTextField.setPreferredSize(new Dimension(120, 20));
            workTextField.setFont(UIConstants.DIALOG_FONT_TEXTFIELD);
        }
        return workTextField;
    }

    /**
     * This method initializes mobileTextField
     *
     */
    private JTextField getMobileTextField() {
        if (mobileTextField == null) {
            mobileTextField = new JTextField();
            mobileTextField.setPreferredSize(new Dimension(120, 20));
            mobileTextField.setFont(UIConstants.DIALOG_FONT_TEXTFIELD);
        }
        return mobileTextField;
    }

    /**
     * This method initializes homeTextField
     *
     */
    private JTextField getHomeTextField() {
        if (homeTextField == null) {
            homeTextField = new JTextField();
            homeTextField.setPreferredSize(new Dimension(120, 20));
            homeTextField.setFont(UIConstants.DIALOG_FONT_TEXTFIELD);
        }
        return homeTextField;
    }

    /**
     * This method initializes sipTextField
     *
     */
    private JTextField getSipTextField() {
        if (sipTextField == null) {
            sipTextField = new JTextField();
            sipTextField.setPreferredSize(new Dimension(120, 20));
            sipTextField.setFont(UIConstants.DIALOG_FONT_TEXTFIELD);
        }
        return sipTextField;
    }

    /**
     * This method initializes saveButton
     *
     */
    private JButton getSaveButton() {
        if (saveButton == null) {
            saveButton = new ImageButton(IwsImages.GREEN_BUT_ACTIVE);
            saveButton.setText(I18NUtils.getString("ui.button.save"));
            saveButton.setForeground(UIConstants.BUTTON_FG_COLOR);
            saveButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // isEmpty is true only for null or "", so a name of spaces passes. An empty
                    // name tints the field with the warning colour and keeps the dialog open
                    // without touching the table.
                    if (StringUtils.isEmpty(nameTextField.getText())) {
                        getNameTextField().setBackground(UIConstants.DIALOG_WARNING_COLOR);
                    } else {
                        Vector data = retrieveWidget();
                        // The dialog's owner must be an OutgoingPSTNDialig and the table model a
                        // PhoneBookTableModel, or the casts throw ClassCastException. A null
                        // parent throws NullPointerException here.
                        OutgoingPSTNDialig dialog = (OutgoingPSTNDialig)parent.getOwner();
                        OutgoingPSTNPane pane = dialog.getOutgoingPSTNPane();
                        // editingDataVector chooses the branch. Null appends the row at the end.
                        // Otherwise replaceRowData swaps the first row equal in content to the
                        // original; for example, editing ["Ann","1","","",""] to
                        // ["Ann","2","","",""] replaces the row that still holds
                        // ["Ann","1","","",""].
                        if(editingDataVector == null){
                        	((PhoneBookTableModel) pane.getPhoneBookTable().getModel()).addRow(data);
                            pane.setEdit(true);
                        } else {
                        	((PhoneBookTableModel) pane.getPhoneBookTable().getModel()).replaceRowData(editingDataVector,data);
                        	pane.setEdit(true);
                        }
                        // Dispose runs in both branches, including when replaceRowData found no
                        // matching row and changed nothing.
                        parent.dispose();
                    }
                }
            });
        }
        return saveButton;
    }

    /**
     * This method initializes cancelButton
     *
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new ImageButton(IwsImages.RED_BUT_ACTIVE);
            cancelButton.setText(I18NUtils.getString("ui.button.cancel"));
            cancelButton.setForeground(UIConstants.BUTTON_FG_COLOR);
            cancelButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Closes the dialog without touching the table, so typed values are dropped.
                    parent.dispose();
                }
            });
        }
        return cancelButton;
    }

    /**
     * Returns a new Vector on each call, read from the fields at that moment in the same column
     * order that Save uses.
     */
    public Vector getContactData() {
        return retrieveWidget();
    }

    public void setContactData(Vector<String> contact) {
    	// Has the same effect as the three-argument constructor: later Saves replace the row equal
    	// to contact. Passing null returns to append mode but leaves the current field text in
    	// place.
    	this.editingDataVector = contact;
		populateWidget(contact);
    }

    private void populateWidget(Vector<String> vector) {
        // Null or empty input leaves the fields untouched. Any other vector needs at least five
        // elements, since get with index 4 throws ArrayIndexOutOfBoundsException otherwise.
        if (vector == null || vector.size() == 0) {
            return;
        }
        nameTextField.setText(vector.get(PhoneBookTableModel.COL_NAME_INDEX));
        workTextField.setText(vector.get(PhoneBookTableModel.COL_WORK_INDEX));
        mobileTextField.setText(vector.get(PhoneBookTableModel.COL_MOBELE_INDEX));
        homeTextField.setText(vector.get(PhoneBookTableModel.COL_HOME_INDEX));
        sipTextField.setText(vector.get(PhoneBookTableModel.COL_SIP_INDEX));
    }

    private Vector<String> retrieveWidget() {
        // The order here must stay name, work, mobile, home, SIP to match the COL_ index values 0
        // to 4 that populateWidget reads by.
        Vector<String> data = new Vector<String>();
        data.add(this.nameTextField.getText());
        data.add(this.workTextField.getText());
        data.add(this.mobileTextField.getText());
        data.add(this.homeTextField.getText());
        data.add(this.sipTextField.getText());
        return data;
    }
}
