package net.dalnovan.ims.client.model;

import net.dalnovan.ims.client.common.exception.MLException;

/**
 * Thrown when a node that is asked for is not there.
 */
public class MLNodeNotExistException extends MLException {

	public MLNodeNotExistException(String message) {
		super(message);
	}
}
