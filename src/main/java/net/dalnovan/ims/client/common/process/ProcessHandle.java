package net.dalnovan.ims.client.common.process;

import java.util.concurrent.FutureTask;

/**
 * 
 * A Future encapsulate the Callable instance
 * and keeps a reference to it so that the designated task can be retrieved or cancelled
 *
 * @param <V> the type which the process is designated to return
 */
public class ProcessHandle<V> extends FutureTask<V> {

	private ListenableProcess<V> process;
	
	public ProcessHandle(ListenableProcess<V> callable) {
		super(callable);
		// Kept so ProcessManager can reach the process, and its id, from the handle alone.
		process = callable;
	}

	public ListenableProcess<V> getProcess() {
		return process;
	}

}
