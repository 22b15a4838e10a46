/*
 * Renders each list cell whose value is a File as its file name and system icon, with the absolute
 * path as its tooltip, while keeping the default selection and focus colors.
 */
package net.dalnovan.ims.app.errorReporting;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.filechooser.FileSystemView;

/**
 * Shows a log file in the list by its name and system icon.
 */
public class FileListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Every element of the list must be a File; any other value fails at this cast.
		File file = (File) value;
		setText(file.getName());
		setIcon(FileSystemView.getFileSystemView().getSystemIcon(file));
		setToolTipText(file.getAbsolutePath());
		return this;
	}
}
