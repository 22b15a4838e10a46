/*
 * Locates the log directory under the user's home folder, lists files from it and streams the log
 * files into a zip archive. getLogDirectory feeds both listing methods. saveLogsToZip normalises
 * the target name, lists the log files and copies each into its own zip entry, returning false
 * instead of throwing on I/O errors. main prints both listings for a quick check from the command
 * line.
 */
package net.dalnovan.ims.app.errorReporting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorReportingTools {

	private static Log log = LogFactory.getLog(ErrorReportingTools.class);

	protected String getLogDirectory() {
		log.info("Log dir is: " + SysResourceManager.getInstance().getUserHome() + "/mutualink");
		return SysResourceManager.getInstance().getUserHome() + "/mutualink";
	}

	/**
	 * Returns an empty list, not null, when the path does not exist or is not a directory;
	 * subdirectories are included as entries.
	 */
	protected List<File> getAllFilesInDirectory(String path) {
		List<File> files = new ArrayList<File>();

		// If not a directory return here
		if (!new File(path).isDirectory()) {
			return files;
		}

		File directory = new File(path);
		for (File f : directory.listFiles()) {
			files.add(f);
		}

		return files;
	}

	/**
	 * Keeps entries whose name contains "log" anywhere, case-sensitively: "app.log" and
	 * "catalog.txt" match, "APP.LOG" does not.
	 */
	protected List<File> getAllLogFilesInDirectory(String path) {
		List<File> files = new ArrayList<File>();

		// If not a directory return here
		if (!new File(path).isDirectory()) {
			return files;
		}

		File directory = new File(path);
		for (File f : directory.listFiles()) {
			if (f.getName().contains("log")) {
				files.add(f);

			}
		}

		return files;
	}

	/**
	 * The check is case-sensitive: "report" becomes "report.zip", "report.zip" is unchanged, and
	 * "report.ZIP" becomes "report.ZIP.zip".
	 */
	protected File validateFileName(File file) {
		if (!file.getName().endsWith(".zip")) {
			file = new File(file.toString() + ".zip");
		}
		return file;
	}

	public boolean saveLogsToZip(File file) {
		// The dialog applies the same rule to build its success message, so both agree on the
		// path.
		file = validateFileName(file);

		byte[] buffer = new byte[4092];
		try {
			FileOutputStream fos = new FileOutputStream(file);
			ZipOutputStream zipper = new ZipOutputStream(fos);

			List<File> allLogFiles = getAllLogFilesInDirectory(getLogDirectory());
			// Each log file becomes one entry named by its bare file name, so the archive is flat;
			// putNextEntry also closes the previous entry.
			for (File f : allLogFiles) {

				log.info("Writing " + f.getName() + " to " + file.getName());

				// Add entry to zip
				ZipEntry e = new ZipEntry(f.getName());
				zipper.putNextEntry(e);

				// Write the file
				FileInputStream in = new FileInputStream(f.getAbsoluteFile());

				int len;
				// Copies in buffer-sized chunks until read returns -1 at end of file.
				while ((len = in.read(buffer)) > 0) {
					zipper.write(buffer, 0, len);
				}
				in.close();

			}

			// Closing finishes the last entry and writes the zip's central directory, without
			// which the archive cannot be read.
			zipper.closeEntry();
			zipper.close();

			return true;
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			return false;

		} catch (IOException e) {
			log.error("Failed to write file." + e.getMessage());
			return false;
		}

	}

	public static void main(String[] args) {
		ErrorReportingTools app = new ErrorReportingTools();
		System.out.println(app.getAllFilesInDirectory(app.getLogDirectory()));
		System.out.println(app.getAllLogFilesInDirectory(app.getLogDirectory()));

	}

}
