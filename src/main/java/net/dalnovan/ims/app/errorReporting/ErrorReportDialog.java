/*
 * Builds and shows, from the constructor, a modal dialog that lists the log files it finds and
 * offers to bundle them into a zip. The constructor sets the chooser's start folder to the user's
 * desktop and creates the ErrorReportingTools instance before init runs, because init and the
 * panel builder both use them. If the user picks the save option, a file chooser asks for a target
 * and ErrorReportingTools writes the zip. A follow-up message then reports either the saved path
 * or the failure.
 */
package net.dalnovan.ims.app.errorReporting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorReportDialog {
	/**
	 * Kept as a field so that the file chooser and the result messages are parented to the same
	 * panel.
	 */
	JPanel panel;
	private ErrorReportingTools errTool;
	private File defaultOpenDir;
	
	final String MLINKPHONENUMBER = "1-800-555-0100";
	final String MLINKSUPPORTEMAIL = "support@acme.example";
	
	private static Log log = LogFactory.getLog(ErrorReportDialog.class);

	public ErrorReportDialog() {
		this.defaultOpenDir = new File(SysResourceManager.getInstance().getUserDesktop());
		this.errTool = new ErrorReportingTools();
		init();
	}

	private void init() {
		this.panel = createErrorDialogPanel();
		Object[] options = { "Save log files to zip", "Cancel" };

		// showOptionDialog returns the index of the clicked option, so 0 is the save choice and 1
		// is Cancel, and closing the window gives -1; Cancel is preselected as the initial value.
		int ret = JOptionPane.showOptionDialog(null, this.panel, "Submit Error Report",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[1]);

		if (ret == 0) {
			File f = displayFileChooseDialog();
			if (f != null) {
				boolean succsessfulSave = initSaveLog(f);
				if (succsessfulSave) {
					// saveLogsToZip adds ".zip" only to its own copy of the reference, so the name
					// is normalised again here and the message shows the path actually written,
					// e.g. "report" becomes "report.zip".
					f = this.errTool.validateFileName(f);
					JOptionPane.showMessageDialog(this.panel,
							"<html><font color=\"BLACK\"> Saved logs to: " + f.getAbsolutePath()
									+ "<br><br>Please contact support at <U>" + MLINKPHONENUMBER + "</U>"
									+ "<br>and" + "<br>Please attach " + f.getName() + " to an Email and send it to" + "<br><U>" + MLINKSUPPORTEMAIL + "</U></html>");
				} else {
					JOptionPane.showMessageDialog(this.panel,
							"<html><font color=\"BLACK\"> Failed to save: " + f.getAbsolutePath()
									+ "<br><br>Please contact support at <U>" + MLINKPHONENUMBER + "</U></html>",
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	private JPanel createErrorDialogPanel() {
		// The vertical gap of 5 separates the text at the top from the list in the centre.
		JPanel ret = new JPanel(new BorderLayout(0, 5));
		JLabel userInfoText = new JLabel(
				"<html><font color=\"BLACK\"> Found an issue? <br>Contact Acme Support at <U>" + MLINKPHONENUMBER + "</U><br>"
						+ "Please submit an error log report to Acme Support.<br><br>The files below will be submitted to Acme Support:<br><U>" + MLINKSUPPORTEMAIL + "</U>"
						+ "<br><br>Logs:</html>");
		ret.add(userInfoText, BorderLayout.NORTH);
		// The list holds the File objects whose names contain "log", which is the same selection
		// saveLogsToZip archives, so what is shown is what gets zipped.
		JList list = new JList(this.errTool.getAllLogFilesInDirectory(this.errTool.getLogDirectory()).toArray());
		list.setCellRenderer(new FileListCellRenderer());
		JScrollPane sp = new JScrollPane(list);
		sp.setMinimumSize(new Dimension(500, 500));
		ret.add(sp, BorderLayout.CENTER);
		return ret;
	}

	private File displayFileChooseDialog() {
		JFileChooser fc = new JFileChooser(this.defaultOpenDir);
		fc.setDialogTitle("Save");
		fc.setApproveButtonText("Save .zip");
		// Returns null when the user cancels or closes the chooser, and init treats that as doing
		// nothing.
		int fileOpt = fc.showOpenDialog(this.panel);
		if (fileOpt != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File selectedFile = fc.getSelectedFile();
		return selectedFile;
	}

	private boolean initSaveLog(File selectedFile) {
		// True when the loop over the log files finished without an IOException, false when one
		// was caught and logged.
		boolean ret = this.errTool.saveLogsToZip(selectedFile);
		return ret;
	}

}
