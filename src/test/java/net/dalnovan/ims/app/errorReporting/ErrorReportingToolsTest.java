/*
 * Checks that ErrorReportingTools.saveLogsToZip copies the .log files of the "mutualink" folder
 * under the user home into a zip archive and leaves other files out.
 */
package net.dalnovan.ims.app.errorReporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.rendara.ims.common.SysResourceManager;

import org.junit.Test;

public class ErrorReportingToolsTest {

	@Test
	public void logFilesOfTheLogDirectoryAreSavedToTheZip() throws Exception {
		// user.home is set before SysResourceManager's user home is read, so the log folder lands
		// in a fresh temporary directory.
		System.setProperty("user.home", Files.createTempDirectory("iws").toString());
		File logDir = new File(SysResourceManager.getInstance().getUserHome(), "mutualink");
		logDir.mkdirs();
		File log = new File(logDir, "report-test.log");
		File other = new File(logDir, "report-test.txt");
		Files.write(log.toPath(), "connected\n".getBytes(StandardCharsets.UTF_8));
		Files.write(other.toPath(), "not a log\n".getBytes(StandardCharsets.UTF_8));
		// The path is given without an extension; the archive is then read from the same path with
		// ".zip" appended.
		File zip = new File(Files.createTempDirectory("report").toFile(), "report");

		try {
			assertTrue(new ErrorReportingTools().saveLogsToZip(zip));

			Map<String, String> entries = new HashMap<String, String>();
			try (ZipInputStream in = new ZipInputStream(Files.newInputStream(new File(zip + ".zip").toPath()))) {
				for (ZipEntry e; (e = in.getNextEntry()) != null;) {
					entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			assertEquals("connected\n", entries.get("report-test.log"));
			// Only the .log file is expected; the .txt file beside it must not be archived.
			assertTrue(!entries.containsKey("report-test.txt"));
		} finally {
			log.delete();
			other.delete();
		}
	}
}
