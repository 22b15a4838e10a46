/*
 * ServerException subtype passing a message and optional cause straight to its superclass
 * constructors.
 */
package net.rendara.ims.server.exceptions;

import net.rendara.ims.common.exceptions.ServerException;

public class InvalidSessionException extends ServerException {

	public InvalidSessionException(String msg){

		super(msg);

	}

	public InvalidSessionException(String msg, Throwable e){

		super(msg, e);
	}

}
