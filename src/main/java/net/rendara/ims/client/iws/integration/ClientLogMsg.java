/*
 * Holds one log entry with a type, a text and an optional origin time, and writes the text to the
 * class's shared Commons logger as soon as the entry is built. Both constructors go through
 * logTofile, which maps the type to a log level. initLogging does nothing but set the
 * loggingInitialized flag that both constructors check.
 */
package net.rendara.ims.client.iws.integration;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.rendara.ims.client.iws.common.IwsConstant;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientLogMsg {
	private int type;

	private String msg;

	private Date originateDate;

	/**
	 * Static and shared by every instance; toString needs originateDate set, and the two-argument
	 * constructor leaves it null, so call setOriginateDate first.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

	private static boolean loggingInitialized = false;

	private static Log log = LogFactory.getLog(ClientLogMsg.class);

	public ClientLogMsg(int type, String msg, Date originateDate) {
		this.type = type;
		this.msg = msg;
		this.originateDate = originateDate;

		if (!loggingInitialized) {
			initLogging();
		}

		logTofile(type, msg);
	}

	public ClientLogMsg(int type, String msg) {
		this.type = type;
		this.msg = msg;

		if (!loggingInitialized) {
			initLogging();
		}

		logTofile(type, msg);
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getOriginateDate() {
		return originateDate;
	}

	public void setOriginateDate(Date originateDate) {
		this.originateDate = originateDate;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return df.format(originateDate) + " " + msg;
	}

	public static void initLogging() {
		loggingInitialized = true;
	}

	/**
	 * Clears the shared logger; logTofile dereferences it for every logged type, so those types
	 * must not be logged afterwards.
	 */
	public static void destory() {
		log = null;
	}

	public static void logTofile(int type, String msg) {
		// 1-3: info, 4: warning, 5: error; other types are not logged
		switch (type) {
		case IwsConstant.LOG_EVENT_SEND_TO_DB:
		case IwsConstant.LOG_EVENT_SEND_TO_IMSAPP:
		case IwsConstant.LOG_EVENT_RECEIVED:
			log.info(msg);
			break;

		case IwsConstant.LOG_EVENT_WARNING:
			log.warn(msg);
			break;

		case IwsConstant.LOG_EVENT_ERROR:
			log.error(msg);
			break;
		}
	}
}
