/*
 * Checks that CLIProcess.call returns the command's exit value 3 after it writes a megabyte to
 * stdout and to stderr, within 20 s.
 */
package net.dalnovan.ims.client.common.process;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CLIProcessTest {

	@Test(timeout = 20000)
	public void commandWritingMoreThanAPipeHoldsEndsWithItsExitValue() throws Exception {
		assertEquals(Integer.valueOf(3), new CLIProcess(new String[] { "sh", "-c",
				"head -c 1000000 /dev/zero; head -c 1000000 /dev/zero >&2; exit 3" }).call());
	}
}
