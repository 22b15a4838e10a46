// Stand-in for com.cqs.ftp.FTP (a commercial FTP library no registry serves): the calls SimpleFTPClient makes,
// handed on to commons-net's FTPClient. Calls answer 0 on success; lastCode() is the server's last reply code.
package com.cqs.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTP {

	private String host;
	private int port;
	private int mode;
	private int transfer;
	private FTPClient client = new FTPClient();
	private int lastCode;

	public FTP(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** 0 = passive, 1 = active data connections. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** 0 = ASCII, 1 = binary transfers. */
	public void setTransfer(int transfer) {
		this.transfer = transfer;
	}

	public int lastCode() {
		return lastCode;
	}

	private int answer(boolean ok) {
		lastCode = client.getReplyCode();
		return ok ? 0 : -1;
	}

	public int connect() {
		try {
			client.connect(host, port);
			if (mode == 0)
				client.enterLocalPassiveMode();
			else
				client.enterLocalActiveMode();
			return answer(FTPReply.isPositiveCompletion(client.getReplyCode()));
		} catch (IOException e) {
			return -1;
		}
	}

	public int login(String user, String password) {
		try {
			if (!client.login(user, password))
				return answer(false);
			return answer(client.setFileType(transfer == 1 ? org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE
					: org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE));
		} catch (IOException e) {
			return -1;
		}
	}

	public int cd(String dir) {
		try {
			return answer(client.changeWorkingDirectory(dir));
		} catch (IOException e) {
			return -1;
		}
	}

	/** Downloads remote file to local file in a TransferThread, which the monitor (if any) watches meanwhile. */
	public int download(final TransferMonitor monitor, String remote, String local) {
		TransferThread transfer = new TransferThread(client, remote, local);
		if (monitor != null) {
			monitor.setTransferThread(transfer);
			new Thread(new Runnable() {
				public void run() {
					monitor.performMonitoring();
				}
			}, "TransferMonitor").start();
		}
		transfer.start();
		try {
			transfer.join();
		} catch (InterruptedException e) {
			return -1;
		}
		return answer(transfer.getTransferState() == TransferThread.DONE);
	}

	public int disconnect() {
		try {
			client.logout();
			lastCode = client.getReplyCode();
			client.disconnect();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
