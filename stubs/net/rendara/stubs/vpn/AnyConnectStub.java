/*
 * Stand-in for Cisco AnyConnect's .NET wrapper DLL (DorveRix.j4n.dll), the far side of the jni4net proxy
 * dorverix.useVPN that connectCiscoAnyConnectVPN drives; that DLL and the CLR run on Windows hosts only.
 *
 * The seam: connectCiscoAnyConnectVPN calls Bridge.init(<install dir>), and jni4net's CLRLoader then does
 * System.load(<install dir>/jni4net.n.<platform>.<clr>-0.8.8.0.dll) and calls its native Bridge.initDotNet();
 * the real library starts the CLR, and Bridge.LoadAndRegisterAssemblyFrom binds the native methods of
 * dorverix.useVPN to the DLL. In its place jni4net_n.c (beside this file) is built under that same name
 * (jni4net.n.l64.m26-0.8.8.0.dll on 64-bit Linux); the JVM binds useVPN's natives to its JNI symbols, and
 * each of them calls the method of the same name here. No project code changes.
 *
 * connectToVPN checks the server, user and password it is given against the accounts file (system property
 * anyconnect.accounts, default stubs/anyconnect.txt): lines "server user password". The shipped file has no
 * account, so nobody is connected by default. Status and message are what the client polls.
 */
package net.rendara.stubs.vpn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AnyConnectStub {
	private static Log logger = LogFactory.getLog(AnyConnectStub.class);
	private static boolean created, connected;
	private static String status = "Disconnected", message = "";

	static void loadAssembly(File assembly) {
		logger.info("Assembly " + assembly + ": its useVPN methods are answered by " + AnyConnectStub.class.getName());
	}

	static synchronized void createVPNObject() {
		created = true;
		message = "Ready to connect.";
	}

	static synchronized boolean readyForConnection() {
		return created;
	}

	static synchronized boolean isConnected() {
		return connected;
	}

	static synchronized String getVPNStatus() {
		return status;
	}

	static synchronized String getVPNMessage() {
		return message;
	}

	static synchronized void connectToVPN(String server, String user, String password) {
		String account = server + " " + user + " " + password;
		try {
			connected = Files.readAllLines(Paths.get(System.getProperty("anyconnect.accounts", "stubs/anyconnect.txt"))).contains(account);
		} catch (Exception e) {
			logger.error("", e);
		}
		status = connected ? "Connected" : "Disconnected";
		message = connected ? "Connected to " + server + "." : "Login failed.";
		logger.info("VPN login of " + user + " at " + server + ": " + message);
	}

	static synchronized void disconnectVpn() {
		connected = false;
		status = "Disconnected";
		message = "Disconnected.";
	}

	static synchronized void detachObject() {
		created = false;
	}

	static void exitApp() {
		logger.info("VPN API exited");
	}
}
