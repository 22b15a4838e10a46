// Stand-in for com.cqs.ftp.TransferMonitor: watches a transfer while FTP.download runs it; subclasses say how.
package com.cqs.ftp;

public abstract class TransferMonitor {

	private TransferThread transferThread;

	void setTransferThread(TransferThread transferThread) {
		this.transferThread = transferThread;
	}

	public TransferThread getTransferThread() {
		return transferThread;
	}

	/** Runs in its own thread while the transfer goes on. */
	public abstract void performMonitoring();
}
