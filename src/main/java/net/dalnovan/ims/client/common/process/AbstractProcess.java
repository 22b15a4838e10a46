package net.dalnovan.ims.client.common.process;

import java.util.ArrayList;
import java.util.List;

/**
 * The abstract base class for all processes
 * @param <V> the type in which the process is designated to return
 */
public abstract class AbstractProcess<V> implements ListenableProcess<V> {

	Long id;
	V result;
	List<ExitListener> exitListeners;

	protected AbstractProcess() {
		id = generateId();
	}

	// implementation of Callable interface
	public V call() throws Exception {
		V ret = null;
		try {
			// The result is stored before postProcess runs, so exit listeners can read it through
			// getResult. If execute throws, the listeners still run and the exception then
			// propagates, leaving result unchanged.
			result = ret = execute();
		} finally {
			postProcess();
		}
		return ret;
	}

	@Override
	public void addExitListener(ExitListener l) {
		if (exitListeners == null) {
			exitListeners = new ArrayList<ExitListener>();
		}
		exitListeners.add(l);
	}

	protected abstract V execute() throws Exception;

	// notify the exit listeners once the process has finished
	private void postProcess() {

		if (exitListeners != null) {
			for (ExitListener listener : exitListeners) {
				listener.actionPerform(this);
			}
		}

	}

	@Override
	public Long getId() {
		return id;
	}

	private long generateId() {
		return System.nanoTime();
	}

	@Override
	public V getResult() {
		return result;
	}

}
