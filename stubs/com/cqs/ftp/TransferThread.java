// Stand-in for com.cqs.ftp.TransferThread: one download through commons-net, with its state and progress.
package com.cqs.ftp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.io.CopyStreamAdapter;

public class TransferThread extends Thread {

	public static final int NOT_STARTED = 0;
	public static final int IN_PROGRESS = 1;
	public static final int FAILED = 2;
	public static final int DONE = 3;

	private FTPClient client;
	private String remote;
	private String local;
	private volatile int state = NOT_STARTED;
	private volatile long size = -1;
	private volatile long transferred;

	TransferThread(FTPClient client, String remote, String local) {
		super("TransferThread");
		this.client = client;
		this.remote = remote;
		this.local = local;
	}

	public void run() {
		try {
			String reply = client.getSize(remote);
			if (reply != null)
				size = Long.parseLong(reply.trim());
		} catch (IOException | NumberFormatException e) {
			size = -1;
		}
		client.setCopyStreamListener(new CopyStreamAdapter() {
			public void bytesTransferred(long total, int bytes, long streamSize) {
				transferred = total;
			}
		});
		state = IN_PROGRESS;
		try (OutputStream out = new FileOutputStream(local)) {
			state = client.retrieveFile(remote, out) ? DONE : FAILED;
		} catch (IOException e) {
			state = FAILED;
		} finally {
			client.setCopyStreamListener(null);
		}
	}

	/** 0 = not started, 1 = in progress, 2 = failed, 3 = done. */
	public int getTransferState() {
		return state;
	}

	/** Percent done, or -1 while the size is unknown. */
	public double getTransferredPercent() {
		return size <= 0 ? -1 : transferred * 100.0 / size;
	}
}
