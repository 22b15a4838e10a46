package net.dalnovan.ims.client.model;

import net.dalnovan.ims.client.common.exception.MLException;

/**
 * Thrown when a node is added where a node with the same id already is.
 */
public class MLNodeExistsException extends MLException {
}
