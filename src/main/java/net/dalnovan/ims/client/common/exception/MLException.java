/*
 * Base checked exception; the category overloads join category and message with ": " and pass the
 * text on to Exception.
 */
package net.dalnovan.ims.client.common.exception;

public class MLException extends Exception {

	public MLException() 
	{
		super();
	}

	/**
	 * A null category or message appears as the text "null" in the joined message.
	 */
	public MLException(String category, String message) 
	{
		this(category + ": " + message);
	}

	public MLException(String message) 
	{
		super(message);
	}

	public MLException(Throwable cause) 
	{
		super(cause);
	}

	public MLException(String category, String message,
			Throwable cause) 
	{
		this(category + ": " + message, cause);
	}

	public MLException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	
}
