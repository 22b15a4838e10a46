/*
 * Checked exception type with no-argument and message constructors.
 */
package net.rendara.ims.client.iws.common.exceptions;

public class InvalidURIException extends Exception
{
	public InvalidURIException()
	{
		super();
	}

	public InvalidURIException(String message)
	{
		super(message);
	}

}
