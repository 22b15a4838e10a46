/*
 * Wraps failures of the application service layer, such as socket connect or close errors in the
 * event service, into one exception type. Each constructor passes its arguments unchanged to the
 * matching MLException constructor.
 */
package net.dalnovan.ims.app.event.service;

import net.dalnovan.ims.client.common.exception.MLException;

/**
 * 
 * The <b><code>MLServiceException</code></b> represents all application service exceptions.
 */
public class MLServiceException extends MLException {

	public MLServiceException() {
		super();
	}

	public MLServiceException(String errCategory, String errMsg) {
		super(errCategory, errMsg);
	}

	public MLServiceException(String errDescription) {
		super(errDescription);
	}

	/**
	 * Used to wrap the IOException from opening a socket, keeping it as the cause.
	 */
	public MLServiceException(Throwable exception) {
		super(exception);
	}

	public MLServiceException(String errCategory, String errMsg, Throwable cause) {
		super(errCategory, errMsg, cause);
	}
	
	public MLServiceException(String errDescription, Throwable exception) {
		super(errDescription, exception);
	}
}
