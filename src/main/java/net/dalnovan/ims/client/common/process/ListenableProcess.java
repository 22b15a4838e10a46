package net.dalnovan.ims.client.common.process;

import java.util.concurrent.Callable;

/**
 * Convenient interface to allow listeners to be binded into the process.
 * Most of the times listener are used to clean up some resource after the process is completed
 * 
 * Internal use only
 */
public interface ListenableProcess<V> extends Callable<V> {

    /**
     * In AbstractProcess, listeners run after execute finishes, even when it threw.
     */
    public void addExitListener(ExitListener l);

    public Long getId();

    public V getResult();

}
