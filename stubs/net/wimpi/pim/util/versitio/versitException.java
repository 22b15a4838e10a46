// Stand-in for jPIM's net.wimpi.pim.util.versitio.versitException: an error in vCard (versit) handling.
package net.wimpi.pim.util.versitio;

public class versitException extends Exception {

	public versitException(String message) {
		super(message);
	}
}
