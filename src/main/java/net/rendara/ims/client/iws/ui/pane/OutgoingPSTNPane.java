/*
 * Shows an editable number box with OK and Cancel buttons above a phone book table read from the
 * contacts file, and starts an outgoing call to the chosen number. Clicking a number cell copies
 * it into the box, and a double-click also dials it. OK, or that double-click, checks the number
 * and stores it as the destination of the current resource. It then queues the endpoint request on
 * IncidentsFrame and hides the parent dialog. Right-click menus open PhoneBookEditDialog or delete
 * rows, and savePhoneBook writes edited contacts back to the file and keeps column widths and
 * order in IWSProperties. setIncidentData must run before a number is dialled.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.ResourceMLNode;
import net.rendara.ims.client.iws.common.IWSProperties;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.model.table.ColumnSorter;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.dialog.PhoneBookEditDialog;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysResourceManager;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.utils.JPIMUtils;
import net.wimpi.pim.contact.model.Contact;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OutgoingPSTNPane extends JPanel {
	private static Log logger = LogFactory.getLog(OutgoingPSTNPane.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so every pane shares it; getNumberComboBox replaces it with a fresh Vector and uses
	 * it as the combo box model's data, so the duplicate check in processOutgoingEvent sees
	 * numbers added through that model.
	 */
	private static Vector<String> numberCache;
	/**
	 * Last table cell the pointer hovered, static and shared by all panes; both start at 0, so the
	 * first move over cell (0,0) sets no tooltip.
	 */
	private static int savedRowIndex;
	private static int savedColumnIndex;
	private JPanel northPanel = null;
	private JLabel inviteLabel = null;
	private JComboBox numberComboBox = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel gridPanel = null;
	private JPanel labelPanel = null;
	private JLabel phoneBookLabel = null;
	private JScrollPane phoneBookScrollPane = null;
	private JTable phoneBookTable = null;
	private JPanel buttonPanel = null;
	private JPanel westPadPanel = null;
	private JPanel eastPadPanel = null;
	private JPanel southPadPanel = null;
	private JPopupMenu rightClickMenu = null;
	/**
	 * Dialog hosting this pane; OK hides it, Cancel disposes it, and error messages show it again.
	 */
	private JDialog parentDialog;
	private IncidentMLNode incident;
	private ResourceMLNode currentResource;
	private JMenuItem newMenuItem = null;
	private JMenuItem editMenuItem = null;
	private JMenuItem deleteMenuItem = null;
	private PopupMenuListener popupMenuListener = null;
	/**
	 * Set only by Delete; savePhoneBook writes the contacts file only while it is true, and
	 * nothing shown clears it again.
	 */
	private boolean isEdit = false;
	/**
	 * One width per column, in header order: name, work, mobile, home, sip.
	 */
	private static final int[] DEFAULT_COLUMN_WITH = { 130, 80, 80, 80, 130 };
	private JPopupMenu singlePopupMenu = null;
	/**
	 * Second New item, shown by the popup on the scroll pane rather than the table's own menu.
	 */
	private JMenuItem newMenuItem2 = null;

	public OutgoingPSTNPane() {
		this.initialize();
	}

	public OutgoingPSTNPane(JDialog dialog) {
		this.parentDialog = dialog;
		this.initialize();
	}

	/**
	 * Both values are needed before dialling: processOutgoingEvent sets the destination on
	 * currentResource and passes both to IncidentsFrame.
	 */
	public void setIncidentData(IncidentMLNode incident, ResourceMLNode currentResource) {
		this.incident = incident;
		this.currentResource = currentResource;
	}

	/**
	 * Each lazy getter builds its widgets on first call, so this single pass creates the whole
	 * tree, including the combo box and the table with its saved layout.
	 */
	private void initialize() {
		this.setSize(720, 320);
		this.setLayout(new BorderLayout());
		this.setBackground(UIConstants.DIALOG_BG_COLOR);
		this.setPreferredSize(new Dimension(720, 320));
		this.add(this.getNorthPanel(), BorderLayout.NORTH);
		this.add(this.getGridPanel(), BorderLayout.CENTER);
		this.setMinimumSize(new Dimension(520, 320));
		this.setName("outgoingPSTN");
	}

	/**
	 * Clears the warning colour that the OK handler puts on the editor when the box is empty.
	 */
	public void reInit() {
		this.getNumberComboBox().getEditor().getEditorComponent().setBackground(Color.white);
	}

	/**
	 * Row 0 holds the invite label (column 0) and the combo box (column 1); row 1 holds the label
	 * panel spanning both columns. constraints1 keeps the default RELATIVE grid position, so the
	 * button panel goes in the cell after the previously added combo box.
	 */
	private JPanel getNorthPanel() {
		if (this.northPanel == null) {
			GridBagConstraints constraints8 = new GridBagConstraints();
			constraints8.gridx = 0;
			constraints8.gridwidth = 2;
			constraints8.anchor = GridBagConstraints.WEST;
			constraints8.gridy = 1;
			GridBagConstraints constraints7 = new GridBagConstraints();
			constraints7.fill = GridBagConstraints.VERTICAL;
			constraints7.gridx = 1;
			constraints7.gridy = 0;
			constraints7.weightx = 0.0D;
			constraints7.insets = new Insets(7, 0, 7, 0);
			GridBagConstraints constraints6 = new GridBagConstraints();
			constraints6.gridy = 0;
			constraints6.weightx = 0.0D;
			constraints6.insets = new Insets(0, 0, 0, 10);
			constraints6.gridx = 0;
			this.inviteLabel = new JLabel();
			this.inviteLabel.setText(I18NUtils.getString("ui.dialog.pstnPanel.label.invite1"));
			this.inviteLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
			this.inviteLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
			this.northPanel = new JPanel();
			this.northPanel.setLayout(new GridBagLayout());
			this.northPanel.setPreferredSize(new Dimension(0, 75));
			this.northPanel.setBackground(UIConstants.DIALOG_BG_COLOR);
			this.northPanel.setMinimumSize(new Dimension(317, 30));
			GridBagConstraints constraints1 = new GridBagConstraints();
			this.northPanel.add(this.getLabelPanel(), constraints8);
			this.northPanel.add(this.inviteLabel, constraints6);
			this.northPanel.add(this.getNumberComboBox(), constraints7);
			this.northPanel.add(this.getButtonPanel(), constraints1);
		}
		return this.northPanel;
	}

	private JComboBox getNumberComboBox() {
		if (this.numberComboBox == null) {
			// Building the box also resets the static numberCache, so numbers dialled from an
			// earlier pane are not offered again.
			this.numberComboBox = new JComboBox();
			this.numberComboBox.setPreferredSize(new Dimension(200, 20));
			this.numberComboBox.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			OutgoingPSTNPane.numberCache = new Vector();
			this.numberComboBox.setModel(new DefaultComboBoxModel(OutgoingPSTNPane.numberCache));
			this.numberComboBox.setEditable(true);
			this.numberComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.numberComboBox.setFont(UIConstants.DIALOG_FONT_TEXTFIELD);
		}

		return this.numberComboBox;
	}

	public JButton getOkButton() {
		if (this.okButton == null) {
			this.okButton = new ImageButton(IwsImages.GREEN_BUT_ACTIVE);
			this.okButton.setForeground(UIConstants.BUTTON_FG_COLOR);
			this.okButton.setText(I18NUtils.getString("ui.button.ok"));
			// The phone book and column layout are saved before validation, so they are stored
			// even when the number is rejected. An empty entry only marks the editor and returns,
			// leaving the dialog open.
			this.okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					OutgoingPSTNPane.this.savePhoneBook();
					String temp = (String) OutgoingPSTNPane.this.getNumberComboBox().getSelectedItem();
					if (StringUtils.isEmpty(temp)) {
						OutgoingPSTNPane.this.getNumberComboBox().getEditor().getEditorComponent()
								.setBackground(UIConstants.DIALOG_WARNING_COLOR);
						return;
					}
					OutgoingPSTNPane.this.reInit();
					OutgoingPSTNPane.this.processOutgoingEvent();
				}
			});
		}
		return this.okButton;
	}

	private JButton getCancelButton() {
		if (this.cancelButton == null) {
			this.cancelButton = new ImageButton(IwsImages.RED_BUT_ACTIVE);
			this.cancelButton.setText(I18NUtils.getString("ui.button.cancel"));
			this.cancelButton.setForeground(UIConstants.BUTTON_FG_COLOR);
			// Cancel still saves edits and column layout before disposing the dialog.
			this.cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					OutgoingPSTNPane.this.savePhoneBook();
					OutgoingPSTNPane.this.reInit();
					OutgoingPSTNPane.this.parentDialog.dispose();
				}
			});
		}
		return this.cancelButton;
	}

	private JPanel getButtonPanel() {
		if (this.buttonPanel == null) {
			FlowLayout flowLayout2 = new FlowLayout();
			flowLayout2.setHgap(10);
			flowLayout2.setVgap(2);
			this.buttonPanel = new JPanel();
			this.buttonPanel.setBackground(UIConstants.DIALOG_BG_COLOR);
			this.buttonPanel.setPreferredSize(new Dimension(200, 50));
			this.buttonPanel.setLayout(flowLayout2);
			this.buttonPanel.add(this.getOkButton());
			this.buttonPanel.add(this.getCancelButton());
		}
		return this.buttonPanel;
	}

	/**
	 * Table scroll pane in the centre, framed by 10-pixel padding panels on the west, east and
	 * south.
	 */
	private JPanel getGridPanel() {
		if (this.gridPanel == null) {
			BorderLayout borderLayout = new BorderLayout();
			this.gridPanel = new JPanel();
			this.gridPanel.setLayout(borderLayout);
			this.gridPanel.setBackground(UIConstants.DIALOG_BG_COLOR);
			this.gridPanel.add(this.getPhoneBookScrollPane(), BorderLayout.CENTER);
			this.gridPanel.add(this.getWestPadPanel(), BorderLayout.WEST);
			this.gridPanel.add(this.getEastPadPanel(), BorderLayout.EAST);
			this.gridPanel.add(this.getSouthPadPanel(), BorderLayout.SOUTH);
		}
		return this.gridPanel;
	}

	private JPanel getLabelPanel() {
		if (this.labelPanel == null) {
			this.phoneBookLabel = new JLabel();
			this.phoneBookLabel.setText(I18NUtils.getString("ui.dialog.pstnPanel.label.invite2"));
			this.phoneBookLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
			this.phoneBookLabel.setFont(UIConstants.DIALOG_FONT_GENERAL);
			FlowLayout flowLayout3 = new FlowLayout();
			flowLayout3.setAlignment(FlowLayout.LEFT);
			flowLayout3.setHgap(0);
			this.labelPanel = new JPanel();
			this.labelPanel.setPreferredSize(new Dimension(300, 30));
			this.labelPanel.setBackground(UIConstants.DIALOG_BG_COLOR);
			this.labelPanel.setLayout(flowLayout3);
			this.labelPanel.add(this.phoneBookLabel, null);
		}
		return this.labelPanel;
	}

	private JScrollPane getPhoneBookScrollPane() {
		if (this.phoneBookScrollPane == null) {
			this.phoneBookScrollPane = new JScrollPane();
			this.phoneBookScrollPane.setPreferredSize(new Dimension(430, 200));
			this.phoneBookScrollPane.setViewportView(this.getPhoneBookTable());
			// Right-clicks on the scroll pane itself, such as the empty area below the rows, offer
			// only New.
			this.phoneBookScrollPane.addMouseListener(new PopupListener(this.getSinglePopupMenu()));
			this.phoneBookScrollPane.setToolTipText(I18NUtils.getString("ui.dialog.pstnPanel.table.tips"));
		}
		return this.phoneBookScrollPane;
	}

	public JTable getPhoneBookTable() {
		if (this.phoneBookTable == null) {
			this.phoneBookTable = new JTable(this.initPhoneBookTableModel());
			this.phoneBookTable.setSize(new Dimension(430, 80));
			this.phoneBookTable.setRowHeight(20);
			this.phoneBookTable.addMouseMotionListener(new MouseOverListerner());
			this.phoneBookTable.addMouseListener(new TableMouseListener());
			this.phoneBookTable.addMouseListener(new PopupListener(this.getRightClickMenu()));
			this.phoneBookTable.setFont(UIConstants.DIALOG_FONT_TABLE);
			// Column order is restored before widths, so the saved widths are applied to the
			// columns in the order they were saved.
			int[] order = getColumnIndexOrder();
			if (order != null) {
				GuiUtils.setColumnIndexOrder(phoneBookTable, order);
			}
			int[] widths = getSavedColumnWidths();
			if (widths != null) {
				GuiUtils.setColumnWidths(this.phoneBookTable, widths);
			} else {
				GuiUtils.setColumnWidths(this.phoneBookTable, DEFAULT_COLUMN_WITH);
			}
		}
		return this.phoneBookTable;
	}

	private JPanel getWestPadPanel() {
		if (this.westPadPanel == null) {
			this.westPadPanel = new JPanel();
			this.westPadPanel.setLayout(new GridBagLayout());
			this.westPadPanel.setPreferredSize(new Dimension(10, 0));
			this.westPadPanel.setBackground(UIConstants.DIALOG_BG_COLOR);
		}
		return this.westPadPanel;
	}

	private JPanel getEastPadPanel() {
		if (this.eastPadPanel == null) {
			this.eastPadPanel = new JPanel();
			this.eastPadPanel.setLayout(new GridBagLayout());
			this.eastPadPanel.setPreferredSize(new Dimension(10, 0));
			this.eastPadPanel.setBackground(UIConstants.DIALOG_BG_COLOR);
		}
		return this.eastPadPanel;
	}

	private JPanel getSouthPadPanel() {
		if (this.southPadPanel == null) {
			this.southPadPanel = new JPanel();
			this.southPadPanel.setLayout(new GridBagLayout());
			this.southPadPanel.setPreferredSize(new Dimension(0, 10));
			this.southPadPanel.setBackground(UIConstants.DIALOG_BG_COLOR);
		}
		return this.southPadPanel;
	}

	/**
	 * Five headers are built in the order DEFAULT_COLUMN_WITH expects. If reading the file throws
	 * IOException, the error is logged and the model gets a null contact vector; rows are then
	 * sorted on the name column.
	 */
	private TableModel initPhoneBookTableModel() {
		Vector<String> headers = new Vector();
		headers.add(I18NUtils.getString("ui.dialog.phonebook.label.name"));
		headers.add(I18NUtils.getString("ui.dialog.phonebook.label.work"));
		headers.add(I18NUtils.getString("ui.dialog.phonebook.label.mobile"));
		headers.add(I18NUtils.getString("ui.dialog.phonebook.label.home"));
		headers.add(I18NUtils.getString("ui.dialog.phonebook.label.sip"));
		Vector contacts = null;
		try {
			String fileName = SysResourceManager.getInstance().getPhoneBookFileName();
			contacts = JPIMUtils.getContactsFromFile(fileName);
		} catch (IOException e) {
			logger.error(e);
		}
		PhoneBookTableModel tableModel = new PhoneBookTableModel(contacts, headers);
		ColumnSorter.sortAllRowsBy(tableModel, PhoneBookTableModel.COL_NAME_INDEX, true);
		return tableModel;
	}

	private void processOutgoingEvent() {
		// A null selection becomes an empty string, and padding is trimmed first, so "  555-0101 "
		// is checked and dialled as "555-0101".
		String newSelection = (String) this.getNumberComboBox().getSelectedItem();
		String outgoingURI = null;
		if (newSelection != null)
			outgoingURI = newSelection.trim();
		else
			outgoingURI = "";
		// Each rejection shows a modal error, then shows the parent dialog again so the user can
		// correct the number.
		if (outgoingURI.length() == 0 || outgoingURI.isEmpty()) {
			IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(),
					I18NUtils.getString("ui.dialog.pstnPanel.invalidNumber.title"),
					I18NUtils.getString("ui.dialog.pstnPanel.invalidNumber.body"),
					AbstractMLDialog.MessageType.ERROR_TYPE);
			d.showDialog();
			d.disposeDialog();
			this.parentDialog.setVisible(true);
		} else if (outgoingURI.length() > 32) {
			IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(),
					I18NUtils.getString("ui.dialog.pstnPanel.invalidNumber.title"),
					I18NUtils.getString("ui.dialog.pstnPanel.numberLenght.body"),
					AbstractMLDialog.MessageType.ERROR_TYPE);
			d.showDialog();
			d.disposeDialog();
			this.parentDialog.setVisible(true);
		} else {
			// The number is added to the combo box only when it is not already in numberCache, so
			// dialling it again adds no duplicate entry.
			boolean uriFound = false;
			for (int i = 0; i < OutgoingPSTNPane.numberCache.size(); i++) {
				String checkURI = OutgoingPSTNPane.numberCache.get(i);
				if (checkURI.equals(outgoingURI)) {
					uriFound = true;
				}
			}
			if (!uriFound) {
				((DefaultComboBoxModel) this.numberComboBox.getModel()).addElement(outgoingURI);
			}
			String destination = outgoingURI;
			this.currentResource.setDestination(destination);
			// The endpoint request is queued with invokeLater, so it runs after this event handler
			// returns and the dialog is hidden; a ServerException is only printed.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						IncidentsFrame.getInstance().localIncidentAddEndpoint(OutgoingPSTNPane.this.incident,
								OutgoingPSTNPane.this.currentResource);
					} catch (ServerException e) {
						e.printStackTrace();
					}
				}
			});
			this.parentDialog.setVisible(false);
			// Saving here also covers the double-click path, which reaches this method without
			// going through the OK handler.
			this.savePhoneBook();
		}
	}

	/**
	 * Builds four sample rows, each a Vector of five strings in header order, with blanks for
	 * missing numbers.
	 */
	private Vector initDemoPhoneBookData() {
		Vector data = new Vector();
		Vector<String> dataRow = new Vector();
		String[] row = { "Demo A", "555-0101", "555-0102", "", "demo.a@phonebook.example" };
		dataRow.addAll(Arrays.asList(row));
		data.add(dataRow);
		dataRow = new Vector();
		row = new String[] { "Demo B", "555-0103", "", "", "demo.b@phonebook.example" };
		dataRow.addAll(Arrays.asList(row));
		data.add(dataRow);
		dataRow = new Vector();
		row = new String[] { "Demo C", "555-0104", "555-0105", "", "demo.c@phonebook.example" };
		dataRow.addAll(Arrays.asList(row));
		data.add(dataRow);
		dataRow = new Vector();
		row = new String[] { "Demo D", "", "555-0106", "", "" };
		dataRow.addAll(Arrays.asList(row));
		data.add(dataRow);
		return data;
	}

	/**
	 * Menu for right-clicks on table rows; all three items share one PopupMenuListener.
	 */
	private JPopupMenu getRightClickMenu() {
		if (this.rightClickMenu == null) {
			this.rightClickMenu = new JPopupMenu();
			this.rightClickMenu.setBackground(UIConstants.DIALOG_BG_COLOR);
			this.rightClickMenu.add(this.getNewMenuItem());
			this.rightClickMenu.add(this.getEditMenuItem());
			this.rightClickMenu.add(this.getDeleteMenuItem());
		}
		return this.rightClickMenu;
	}

	/**
	 * Reads the selected cell rather than the clicked point, relying on the mouse press having
	 * already moved the selection. Indexes are converted to model indexes because the restored
	 * column order can differ from the model's.
	 */
	class TableMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent event) {
			int column = OutgoingPSTNPane.this.phoneBookTable
					.convertColumnIndexToModel(OutgoingPSTNPane.this.phoneBookTable.getSelectedColumn());
			int row = OutgoingPSTNPane.this.phoneBookTable
					.convertRowIndexToModel(OutgoingPSTNPane.this.phoneBookTable.getSelectedRow());
			// disable name column click
			if (PhoneBookTableModel.COL_NAME_INDEX == column) {
				return;
			}
			// One click copies a non-empty cell into the number box; a double-click copies it and
			// dials at once. Empty cells are ignored so the current entry is not cleared.
			if (event.getClickCount() == 1) {
				String value = (String) OutgoingPSTNPane.this.phoneBookTable.getModel().getValueAt(row, column);
				if (!StringUtils.isEmpty(value)) {
					OutgoingPSTNPane.this.numberComboBox.setSelectedItem(value);
				}
			} else if (event.getClickCount() == 2) {
				String value = (String) OutgoingPSTNPane.this.phoneBookTable.getModel().getValueAt(row, column);
				if (!StringUtils.isEmpty(value)) {
					OutgoingPSTNPane.this.numberComboBox.setSelectedItem(value);
					OutgoingPSTNPane.this.processOutgoingEvent();
				}
			}
		}

	}

	/**
	 * Shows the hovered cell's text as the table tooltip, falling back to the usage hint for empty
	 * cells. The saved indexes skip the model lookup while the pointer stays in one cell.
	 */
	private class MouseOverListerner extends MouseAdapter {
		@Override
		public void mouseMoved(MouseEvent e) {
			int rowIndex = OutgoingPSTNPane.this.phoneBookTable.rowAtPoint(e.getPoint());
			int columnIndex = OutgoingPSTNPane.this.phoneBookTable.columnAtPoint(e.getPoint());
			if (rowIndex == OutgoingPSTNPane.savedRowIndex && columnIndex == OutgoingPSTNPane.savedColumnIndex) {
				return;
			}
			OutgoingPSTNPane.savedRowIndex = rowIndex;
			OutgoingPSTNPane.savedColumnIndex = columnIndex;
			Object value = OutgoingPSTNPane.this.getPhoneBookTable().getModel().getValueAt(rowIndex, columnIndex);
			if (StringUtils.isNotEmpty(value.toString())) {
				OutgoingPSTNPane.this.phoneBookTable.setToolTipText(value.toString());
			} else {
				OutgoingPSTNPane.this.phoneBookTable
						.setToolTipText(I18NUtils.getString("ui.dialog.pstnPanel.table.tips"));
			}
		}
	}

	/**
	 * Handles both press and release because which one counts as the popup trigger depends on the
	 * platform.
	 */
	private class PopupListener extends MouseAdapter {
		private JPopupMenu popup;

		public PopupListener(JPopupMenu menu) {
			this.popup = menu;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			this.maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			this.maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				Point p = e.getPoint();
				JTable source = OutgoingPSTNPane.this.getPhoneBookTable();
				int rowIndex = source.rowAtPoint(p);
				int columnIndex = source.columnAtPoint(p);
				// Selects the cell under the pointer first, so Edit and Delete act on the row that
				// was right-clicked, not an earlier selection.
				source.changeSelection(rowIndex, columnIndex, false, false);
				this.popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * One shared instance serves all four menu items, which is why actionPerformed has to tell
	 * them apart by source.
	 */
	private PopupMenuListener getPopupMenuListener() {
		if (this.popupMenuListener == null) {
			this.popupMenuListener = new PopupMenuListener();
		}
		return this.popupMenuListener;
	}

	/**
	 * Compares the event source with the cached items by identity; this works because each getter
	 * returns the same instance once it has been built.
	 */
	private class PopupMenuListener implements ActionListener {
		// Handles the actions of the popup menu items
		@Override
		public void actionPerformed(ActionEvent e) {
			int row = OutgoingPSTNPane.this.getPhoneBookTable().getSelectedRow();
			if (e.getSource() == OutgoingPSTNPane.this.getNewMenuItem()
					|| e.getSource() == OutgoingPSTNPane.this.getNewMenuItem2()) {
				// Both New items open an empty edit dialog; nothing here sets the edit flag for
				// it.
				PhoneBookEditDialog dialog = new PhoneBookEditDialog(OutgoingPSTNPane.this.parentDialog);
				dialog.setVisible(true);
			} else if (e.getSource() == OutgoingPSTNPane.this.getEditMenuItem()) {
				// -1 means no row is selected, so Edit and Delete do nothing except log.
				if (row != -1) {
					Vector rowVector = ((PhoneBookTableModel) OutgoingPSTNPane.this.getPhoneBookTable().getModel())
							.getRowData(row);
					PhoneBookEditDialog dialog = new PhoneBookEditDialog(OutgoingPSTNPane.this.parentDialog, rowVector);
					dialog.setVisible(true);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("Edit menu item is clicked: row " + row);
				}
			} else if (e.getSource() == OutgoingPSTNPane.this.getDeleteMenuItem()) {
				if (row != -1) {
					((PhoneBookTableModel) OutgoingPSTNPane.this.getPhoneBookTable().getModel()).removeRow(row);
					// Marks the phone book changed so the next savePhoneBook writes the shorter
					// list to the file.
					OutgoingPSTNPane.this.setEdit(true);
				}
				if (logger.isDebugEnabled()) {
					logger.debug("Delete menu item is clicked: row " + row);
				}
			}

		}

	}

	private JMenuItem getNewMenuItem() {
		if (this.newMenuItem == null) {
			this.newMenuItem = new JMenuItem();
			this.newMenuItem.setText("New");
			this.newMenuItem.addActionListener(this.getPopupMenuListener());
		}
		return this.newMenuItem;
	}

	private JMenuItem getEditMenuItem() {
		if (this.editMenuItem == null) {
			this.editMenuItem = new JMenuItem();
			this.editMenuItem.setText(I18NUtils.getString("ui.dialog.pstnPanel.menuItem.edit"));
			this.editMenuItem.addActionListener(this.getPopupMenuListener());
		}
		return this.editMenuItem;
	}

	private JMenuItem getDeleteMenuItem() {
		if (this.deleteMenuItem == null) {
			this.deleteMenuItem = new JMenuItem();
			this.deleteMenuItem.setText(I18NUtils.getString("ui.dialog.pstnPanel.menuItem.delete"));
			this.deleteMenuItem.addActionListener(this.getPopupMenuListener());
		}
		return this.deleteMenuItem;
	}

	/**
	 * True once a row has been deleted; savePhoneBook checks it to decide whether to write the
	 * contacts file.
	 */
	public boolean isEdit() {
		return this.isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * Stores the view-to-model column order as comma-separated indexes, for example 0,2,1,3,4;
	 * setLength removes the trailing comma.
	 */
	private void saveColumnIndexOrder() {
		int[] array = GuiUtils.getColumnIndexOrder(this.getPhoneBookTable());
		if (array != null) {
			IWSProperties iwsProperties = IWSProperties.getInstance();
			StringBuilder value = new StringBuilder();
			for (int number : array) {
				value.append(number).append(",");
			}
			value.setLength(value.length() - 1);
			iwsProperties.setAppProperty("phonebookColumnIndexOrder", value.toString());
		}
	}

	/**
	 * Reverses saveColumnIndexOrder. It returns null when the property is absent, so the caller
	 * keeps the model's order. A non-numeric entry throws NumberFormatException from parseInt.
	 */
	private int[] getColumnIndexOrder() {
		int[] array = null;
		IWSProperties iwsProperties = IWSProperties.getInstance();
		if (iwsProperties.getAppProperty("phonebookColumnIndexOrder") != null) {
			String temp = iwsProperties.getAppProperty("phonebookColumnIndexOrder");
			String[] indexes = temp.split(",");
			array = new int[indexes.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = Integer.parseInt(indexes[i]);
			}
		}
		return array;
	}

	/**
	 * Same format as the column order, for example 130,80,80,80,130 for the default widths.
	 */
	private void saveColumnWidth() {
		int[] array = GuiUtils.getColumnWidths(this.getPhoneBookTable());
		if (array != null) {
			IWSProperties iwsProperties = IWSProperties.getInstance();
			StringBuilder value = new StringBuilder();
			for (int number : array) {
				value.append(number).append(",");
			}
			value.setLength(value.length() - 1);
			iwsProperties.setAppProperty("phonebookColumnWidth", value.toString());
		}
	}

	/**
	 * Returns null when no widths are saved, so getPhoneBookTable falls back to
	 * DEFAULT_COLUMN_WITH.
	 */
	private int[] getSavedColumnWidths() {
		int[] array = null;
		IWSProperties iwsProperties = IWSProperties.getInstance();
		if (iwsProperties.getAppProperty("phonebookColumnWidth") != null) {
			String temp = iwsProperties.getAppProperty("phonebookColumnWidth");
			String[] widths = temp.split(",");
			array = new int[widths.length];
			for (int i = 0; i < array.length; i++) {
				array[i] = Integer.parseInt(widths[i]);
			}
		}
		return array;
	}

	/**
	 * The contacts file is written only when the edit flag is set, by converting the model's row
	 * vectors to Contact objects; an IOException is logged. Column widths and order are saved on
	 * every call.
	 */
	public void savePhoneBook() {
		if (this.isEdit()) {
			PhoneBookTableModel model = (PhoneBookTableModel) this.getPhoneBookTable().getModel();
			Contact[] contacts = JPIMUtils.fromVectors(model.getDataVector());
			if (logger.isDebugEnabled()) {
				logger.debug("Phonebook got changed - saving phonebook");
			}
			try {
				String fileName = SysResourceManager.getInstance().getPhoneBookFileName();
				JPIMUtils.saveContactsToFile(contacts, fileName);
			} catch (IOException e) {
				logger.error(e);
			}
		}
		this.saveColumnWidth();
		this.saveColumnIndexOrder();
	}

	/**
	 * Popup for the scroll pane, holding only the second New item.
	 */
	private JPopupMenu getSinglePopupMenu() {
		if (this.singlePopupMenu == null) {
			this.singlePopupMenu = new JPopupMenu();
			this.singlePopupMenu.add(this.getNewMenuItem2());
		}
		return this.singlePopupMenu;
	}

	private JMenuItem getNewMenuItem2() {
		if (this.newMenuItem2 == null) {
			this.newMenuItem2 = new JMenuItem();
			this.newMenuItem2.setText(I18NUtils.getString("ui.dialog.pstnPanel.menuItem.new"));
			this.newMenuItem2.addActionListener(this.getPopupMenuListener());
		}
		return this.newMenuItem2;
	}
}
