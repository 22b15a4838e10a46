/*
 * Checked exception for bad arguments; every constructor passes straight through to MLException,
 * where the category forms prefix the message.
 */
package net.dalnovan.ims.client.common.exception;

public class InvalidArgumentException extends MLException {

	public InvalidArgumentException() 
	{
		super();
	}

	/**
	 * With category "Build" and message "empty", the message becomes "Build: empty".
	 */
	public InvalidArgumentException(String category, String message) 
	{
		super(category, message);
	}

	public InvalidArgumentException(String message) 
	{
		super(message);
	}

	public InvalidArgumentException(Throwable cause) 
	{
		super(cause);
	}

	public InvalidArgumentException(String category, String message,
			Throwable cause) 
	{
		super(category, message, cause);
	}

	public InvalidArgumentException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	
}
