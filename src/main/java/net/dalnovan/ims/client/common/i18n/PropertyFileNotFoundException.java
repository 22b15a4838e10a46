package net.dalnovan.ims.client.common.i18n;

import net.dalnovan.ims.client.common.exception.MLException;

/**
 * PropertyFileNotFoundException is thrown when the property file can not
 * be found.
 */
public class PropertyFileNotFoundException extends MLException {

	/**
	 * Instantiates a new property file not found exception.
	 * 
	 * @param message
	 *            the message
	 */
	public PropertyFileNotFoundException(String message) {
		// Thrown by the I18NUtils constructor when the meta data bundle cannot be loaded.
		super(message);
	}

}
