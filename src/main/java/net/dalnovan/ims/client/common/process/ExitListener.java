package net.dalnovan.ims.client.common.process;

/**
 * 
 * Convenient interface to react on exit event of a Listenable Process
 * The implementation of this interface event can be passed to the addExitListener(...) method
 *
 */
public interface ExitListener {

    /**
     * the callback operation
     * @param process the process that just exit
     */
    public void actionPerform(ListenableProcess process);

}
