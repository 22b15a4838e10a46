/*
 * Unchecked counterpart of MLException: it extends RuntimeException with the same constructors, so
 * its category overloads also produce "category: message".
 */
package net.dalnovan.ims.client.common.exception;

public class MLUncheckExcpetion extends RuntimeException 
{

	public MLUncheckExcpetion() 
	{
		super();
	}

	public MLUncheckExcpetion(String category, String message) 
	{
		this(category + ": " + message);
	}

	public MLUncheckExcpetion(String message) 
	{
		super(message);
	}

	public MLUncheckExcpetion(Throwable cause) 
	{
		super(cause);
	}

	/**
	 * Both the joined text and the cause reach RuntimeException.
	 */
	public MLUncheckExcpetion(String category, String message,
			Throwable cause) 
	{
		this(category + ": " + message, cause);
	}

	public MLUncheckExcpetion(String message, Throwable cause) 
	{
		super(message, cause);
	}

}
