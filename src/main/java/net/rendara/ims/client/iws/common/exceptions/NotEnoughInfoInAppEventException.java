package net.rendara.ims.client.iws.common.exceptions;

/**
 * A public class extending from <code>Exception</code> indicating that an
 * event doesn't contain enough information to be delivered.
 *
 */
public class NotEnoughInfoInAppEventException extends Exception
{
	/**
	 * Neither constructor accepts a cause, so an underlying exception is not chained by this
	 * class.
	 */
	public NotEnoughInfoInAppEventException()
	{
		super();
	}

	public NotEnoughInfoInAppEventException(String message)
	{
		super(message);
	}
}
