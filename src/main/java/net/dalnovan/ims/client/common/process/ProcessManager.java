package net.dalnovan.ims.client.common.process;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The static class to manage all the running CLI process in the system
 */
public class ProcessManager {

	private static Log logger = LogFactory.getLog(ProcessManager.class);
	private static ProcessManager instance;
	private ConcurrentHashMap<Long, ProcessHandle<?>> handles;
	private final ExecutorService pool;
	/**
	 * At most 30 processes run at once. Further submissions wait in the pool's queue but are
	 * already listed in handles.
	 */
	private final int PROCESS_POOL_SIZE = 30;

	private ProcessManager() {
		handles = new ConcurrentHashMap<Long, ProcessHandle<?>>();
		pool = Executors.newFixedThreadPool(PROCESS_POOL_SIZE);
	}

	public static ProcessManager getInstance() {
		if (instance == null)
			instance = new ProcessManager();

		return instance;
	}

	public static boolean isInstanciated() {
		return (instance == null) ? false : true;
	}

	/**
	 * add the process & execute it
	 * 
	 * @param process process to be added
	 * @return the ID of the process
	 */
	public Long addProcessAndExecute(ListenableProcess process) {

		ProcessHandle handle = new ProcessHandle(process);

		// Registered before the listener is added and before submission, so the listener's removal
		// cannot run ahead of the put.
		Long id = addNewProcess(handle);

		/**
		 * Clean up the process from the list when it is done
		 */
		process.addExitListener(new ExitListener() {

			@Override
			public void actionPerform(ListenableProcess process) {
				// remove process from process list.
				removeProcess(process.getId());

			}
		});

		pool.submit(handle);

		return id;

	}

	protected void removeProcess(Long id) {
		if (id != null)
			handles.remove(id);
	}

	/**
	 * stop all of the operating system processes in the list
	 */
	public void stopAllProcesses() {

		logger.info("Cancel all of the processes...");

		if (handles.size() > 0) {
			// cancel(true) interrupts running tasks, which makes CLIProcess destroy its OS
			// process. Queued tasks are never started.
			for (ProcessHandle handle : handles.values()) {
				handle.cancel(true);
			}
		}

		try {
			// Gives cancelled processes up to one second to run their exit listeners, which remove
			// them from handles.
			if (handles.size() > 0)
				pool.awaitTermination(1, TimeUnit.SECONDS);
		} catch (InterruptedException ie) {
			logger.warn("interruped for waiting for the process to stop");
		}

		if (handles.size() > 0) {
			logger.warn("force cleaning up by itself");
			// Drops whatever is left, such as cancelled tasks that never started and so never ran
			// their exit listener.
			handles.clear();
		}

	}

	/**
	 * get the process handle out from the list
	 * 
	 * @param id the ID of the process
	 */
	public ProcessHandle getProcessHandle(Long id) {

		return handles.get(id);
	}

	/**
	 * @return the number of the running processes
	 */
	public int getCurrentSize() {
		return handles.size();
	}

	private Long addNewProcess(ProcessHandle handle) {

		Long id = handle.getProcess().getId();
		// Keyed by the System.nanoTime() value taken in the process constructor. A process with an
		// equal id replaces the earlier entry.
		handles.put(id, handle);

		return id;
	}

}
