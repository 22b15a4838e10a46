package net.dalnovan.ims.client.common.process;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is to encapsulate the logic of processing an operating system command
 * Use ProcessBuilder to execute the command, its output discarded, and store the exit value
 */
public class CLIProcess extends AbstractProcess<Integer> {

	private static Log logger = LogFactory.getLog(CLIProcess.class);
	/**
	 * To hold the process instance
	 */
	private Process cliProcess;

	/**
	 * The OS command in String format to be execute
	 */
	private String cmd;
	/**
	 * To make it easier to overcome limitations due to differences in Shell between Linux & Windows
	 * An optional command array can be used as well
	 */
	private String[] cmdArray;

	/**
	 * The exit value of the process
	 * (-1 if not able to run it)
	 */
	private int exitValue;

	/**
	 * Constructor
	 * @param cmd
	 */
	public CLIProcess(String cmd) {
		super();
		this.cmd = cmd;
	}

	/**
	 * Constructor
	 * @param cmdArray
	 */
	public CLIProcess(String[] cmdArray) {
		super();
		this.cmdArray = cmdArray;
	}

	/**
	 * Execute the process
	 * @return the exitValue of the process
	 * -1 if an unexpected error occurs
	 */
	protected Integer execute() throws InterruptedException {

		this.exitValue = -1;

		try {

			if (cmd != null) {
				cliProcess = new ProcessBuilder(cmd.trim().split("\\s+")).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
				this.exitValue = cliProcess.waitFor();
			} else if (cmdArray != null) {
				cliProcess = new ProcessBuilder(cmdArray).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
				this.exitValue = cliProcess.waitFor();
			}
				

		} catch (InterruptedException ie) {
			cliProcess.destroy();
			if (cmd != null) 
				logger.info("Process stopped: " + cmd);
			else if (cmdArray != null) {
				logger.info("Process stopped: " + cmdArray[0]);
			}

		} catch (IOException ioe) {
			if (cmd != null) 
				logger.error("Execution error: " + cmd);
			else if (cmdArray != null) 
				logger.error("Execution error: " + cmdArray[0]);
		}

		return this.exitValue;

	}

	/**
	 * Return the exit value of the process
	 * @return
	 */
	public int getValue() {
		return exitValue;
	}

}
