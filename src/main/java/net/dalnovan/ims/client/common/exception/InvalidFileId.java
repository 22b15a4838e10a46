/*
 * Checked MLException that can only be built with a message.
 */
package net.dalnovan.ims.client.common.exception;

public class InvalidFileId extends MLException {

	public InvalidFileId(String message)
	{
		super( message );
	}
	
}
