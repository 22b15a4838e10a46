/*
 * Declares a callback type with one no-argument execute method.
 */
package net.dalnovan.ims.client.common.Listeners;

public interface EventListener {
	public void execute();
}
