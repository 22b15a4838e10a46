/*
 * Unchecked exception, so callers need not declare or catch it; every constructor delegates to
 * MLUncheckExcpetion, which joins category and message as "category: message".
 */
package net.dalnovan.ims.client.common.exception;

public class InvalidOperationException extends MLUncheckExcpetion {

	public InvalidOperationException() 
	{
		super();
	}

	public InvalidOperationException(String category, String message) 
	{
		super(category, message);
	}

	public InvalidOperationException(String message) 
	{
		super(message);
	}

	public InvalidOperationException(Throwable cause) 
	{
		super(cause);
	}

	/**
	 * The cause is kept alongside the joined message.
	 */
	public InvalidOperationException(String category, String message,
			Throwable cause) 
	{
		super(category, message, cause);
	}

	public InvalidOperationException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	
}
