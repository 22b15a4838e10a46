/*
 * Keeps one socket connection to the application server and runs a reader thread that turns
 * incoming framed messages into events. connectToServer opens the socket with retries, and
 * startService runs this object on a new thread. That thread first sends a CONNECT event, then
 * loops reading messages, passing each body to the parser and queueing the events it returns.
 * Consumers take events through fetchAndWaitEvent, which blocks on the shared queue. Outgoing
 * events use the same parser and are written only while the service is started and connected.
 */
package net.dalnovan.ims.app.event.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.app.event.model.MLEventImpl;
import net.dalnovan.ims.app.event.parser.MLMessageParserException;
import net.dalnovan.ims.app.event.parser.MessageParser;
import net.dalnovan.ims.app.event.parser.MessageParserProxy;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.model.VideoProtocolType;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.common.SysConfigurator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;

/**
 * Event Service runs thread to process managing events between server and client
 * 
 */
public final class DalnovanEventService implements Runnable {
	private static Log logger = LogFactory.getLog(DalnovanEventService.class);
	/**
	 * Pause between failed connection attempts, in milliseconds, which is 5 seconds.
	 */
	private static final int RECONNECT_WAIT_TIME = 5 * 1000;
	private static final String DEFAULT_APP_HOSTNAME = "localhost";
	private static final int DEFAULT_APP_PORT = 9900;
	private static final String DEFAULT_CAPABILITIES = "interactive fileshow filetx filerx";
 
	/**
	 * Created lazily by getInstance; the constructor is private.
	 */
	private static DalnovanEventService instance;
	private Thread serviceThread;
	private Socket socket;
	/**
	 * Filled by the reader thread through putEvent and drained by fetchAndWaitEvent; it is
	 * unbounded, so adding never blocks.
	 */
	private LinkedBlockingQueue<MLEvent> eventQueue;

	/**
	 * A MessageParserProxy; run casts it back to that type to choose the parser class from each
	 * header line.
	 */
	private MessageParser parser;	
	private BufferedReader reader;
	private BufferedWriter writer;

	/**
	 * Set by startService and cleared by stopService; volatile because sendOut reads it from
	 * caller threads while the service thread runs.
	 */
	private volatile boolean isStarted;

	private String protocolVersion;
	/**
	 * Wall-clock milliseconds of the last line read by run, returned by getLastTimeStamp; 0 until
	 * the first line arrives.
	 */
	private long lastReceived;
	
	/**
	 * Get this class singleton instance
	 * 
	 * @return DalnovanEventService
	 */
	public static DalnovanEventService getInstance() {
		if (instance == null) {
			instance = new DalnovanEventService();
		}
		return instance;
	}

	private DalnovanEventService() {
		init();
	}

	private void init() {
		eventQueue = new LinkedBlockingQueue<MLEvent>();
		parser = new MessageParserProxy();
		isStarted = false;
	}

	/**
	 * Connect to IMS application server
	 * 
	 * @throws MLServiceException
	 * @throws UnknownHostException
	 */
	public void connectToServer(int reTryCount) throws MLServiceException, UnknownHostException {	    	    	        
	    // A missing host falls back to localhost, and a missing, empty or non-numeric port falls
	    // back to 9900, so a port value such as "99a0" or "-1" is ignored rather than failing.
	    SysConfigurator sysConfig = SysConfigurator.getInstance();

	    String appHost = sysConfig.getConfigAsString("appHost");
	    if (appHost == null) {
	        appHost = DEFAULT_APP_HOSTNAME;
	    }

	    String appPortStr = sysConfig.getConfigAsString("appPort");
	    int appPort = DEFAULT_APP_PORT;
	    if (StringUtils.isNotEmpty(appPortStr) &&
	            StringUtils.isNumeric(appPortStr)) {
	        appPort = Integer.parseInt(appPortStr);
	    }

		// Each pass spends one retry, and a failed attempt sleeps 5 seconds. With reTryCount 3
		// there are at most three attempts and about 15 seconds of waiting. With 0 or less no
		// attempt is made, and the method throws unless a socket is already connected.
		while (!isServerConnected() && (reTryCount > 0)) {			
			logger.info("Connecting to application server...");
						
			try {
				reTryCount--;				
				connect(appHost, appPort);
			} catch (MLServiceException e) {
				try {
					if (!isServerConnected()) {
						Thread.sleep(RECONNECT_WAIT_TIME);	
					}									
				} catch (InterruptedException ex) {
					logger.error("Error on re-connecting to server", ex);
				}
			}
		}
		
		if (!isServerConnected()) {
			throw new MLServiceException("Can't connect to server after retrying");
		}
	}

	private void connect(String hostName, int port) throws MLServiceException, UnknownHostException {
		try {
			// Replaces socket, reader and writer together; reader and writer use the platform
			// default charset.
			socket = new Socket(hostName, port);			
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	        writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		} catch (IOException e) {
			throw new MLServiceException(e);
		}
	}

	/**
	 * Shuts down both directions before closing, then drops the reference so isServerConnected
	 * returns false; a null or already closed socket is left alone.
	 */
	private synchronized void disconnect() throws MLServiceException {
		try {			
			if (socket != null && !socket.isClosed()) {
				logger.info("Closing socket connection.");
				socket.shutdownOutput();
				socket.shutdownInput();				
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			throw new MLServiceException("Error when stopping socket", e);
		}
	}

	/**
	 * True only when the socket is connected and startService has run without a later stopService.
	 */
	public boolean isStarted() {
		return isServerConnected() && isStarted;
	}
	
	public boolean isServerConnected() {		
		// Socket.isConnected stays true after a socket has connected, even once it is closed, so
		// this turns false mainly when disconnect has cleared the reference.
		return socket == null ? false : socket.isConnected();
	}

	/**
	 * Start the service thread
	 */
	public void startService() {
		// isStarted is set before the thread starts so that the CONNECT event sent by run passes
		// the check in sendOut.
		serviceThread = new Thread(this, "Thread-DalnovanEventService");
		isStarted = true;
		serviceThread.start();
	}

	/**
	 * Stop the service and disconnect from server
	 * 
	 * @throws MLServiceException
	 */
	public void stopService() throws MLServiceException {
		try {
			if (serviceThread != null) {
				// Interrupting only sets the flag that the run loop checks; a thread blocked in
				// readLine is released by disconnect closing the socket.
				serviceThread.interrupt();
			}
			serviceThread = null;
			disconnect();
		} catch (SecurityException e) {
			logger.error("", e);
		} finally {
			// Cleared even when disconnect throws.
			isStarted = false;
		}
	}

	/**
	 * Stops, reconnects with up to three attempts and starts a fresh reader thread.
	 */
	public void restart() throws MLServiceException {
		try {
			stopService();
			connectToServer(3);
			startService();
		} catch (UnknownHostException e) {
			throw new MLServiceException(e);
		}
	}
	
	/**
	 * Receive messages from server
	 */
	public void run() {
		StringBuilder builder = new StringBuilder();
		
		// The CONNECT event is sent on this thread before any reading.
		sendConnectEvent();
		
		while (!Thread.currentThread().isInterrupted() && isServerConnected()) {
			try {
			    checkSocketConnection(socket);
			    
				String line = null;
				line = reader.readLine();
				// A null line means the server closed the stream, which ends the loop.
				if (line == null) {
					break;
				}
				updateTimeStamp();
				
				// A message is a header line that selects the parser class, then a length line
				// read by extractLength, then body lines until that length is used up; empty lines
				// between messages are skipped.
				if (StringUtils.isNotEmpty(line)) {
					line = line.trim();
					((MessageParserProxy)parser).setParserClass(line);
					int len = extractLength(reader.readLine().trim());
	
					// Each body line counts its bytes plus one for the newline that readLine
					// removed, and trimmed lines are joined without separators. For a length of 10
					// with lines "abcd" and "efgh", the count goes 10, 5, 0 and the body is
					// "abcdefgh".
					while (len > 0) {
						line = reader.readLine();
						builder.append(line.trim());
						len -= line.getBytes().length + 1;
					}
					
					String body = builder.toString();					
					receiveFromServer(parser, body);									    
				}
			} catch (SocketException e) {			    
			    logger.error("Connection Status:" + e.getMessage());
			    break;
			} catch (IOException e) {
                logger.error("Errorr to receive from server:", e);
                break;
            } catch (MLMessageParserException e) {
				logger.warn(e.getMessage());
			} catch (RuntimeException e) {
				logger.error("RuntimeException: ", e);
			} finally {
				// Clears the body buffer so a failed message does not carry over into the next
				// one.
				builder.setLength(0);
			}
		}
		
		logger.info("Broke out of loop... prepare to shutdown.");
		
        // During application shutdown the service is left as it is. Otherwise it stops itself,
        // shows the busy label for Integer.MAX_VALUE and reinitialises the application context.
        if (!AppContext.instance().isShutDown()) {
            try {
                stopService();
            } catch (MLServiceException e1) {
                logger.error("", e1);
            }

            IncidentsFrame.getInstance().showAutoHideBusyLabel(Integer.MAX_VALUE);
            AppContext.instance().reInitContext();
        }
	}

	private void sendConnectEvent() {
        MLEventImpl connectEvent = new MLEventImpl();
        connectEvent.setEventType(EventType.CONNECT);

        // The CONNECT event carries the configured user name and a fixed call sign of Operator.
        String user = SysConfigurator.getInstance().getConfigAsString("user");
        connectEvent.setProperty("Username", user);		
        
        String aGroupName = "Operator";       
        connectEvent.setProperty("CallSign", aGroupName);
        
        SysConfigurator sysCfg = SysConfigurator.getInstance();
        Boolean isRemote = (Boolean) sysCfg.getConfig("isRemote");
        
        Map<String, String> options = new HashMap<String, String>();       
        
		// isRemote is unboxed here, so the configuration must hold a non-null Boolean. Remote
		// clients ask for audio and video, add talkgroup when the METYPE array's text contains
		// Dispatch, and request RTSP video setup. If METYPE is absent, no RequestedCapabilities
		// property is set.
		if (isRemote) {
			System.out.println(SysConfigurator.getInstance().getConfig("METYPE"));
			if (SysConfigurator.getInstance().getConfig("METYPE") != null) {
				if (((JSONArray) SysConfigurator.getInstance().getConfig("METYPE")).toString()
						.contains("Dispatch")) {
					connectEvent.setProperty("RequestedCapabilities",
							"interactive fileshow filetx filerx audio videorx videotx talkgroup");
				} else {
					connectEvent.setProperty("RequestedCapabilities",
							"interactive fileshow filetx filerx audio videorx videotx");
				}
			}
			options.put("VideoSetupProtocol", VideoProtocolType.RTSP.toString());
		} else {
			// no audio or video support when on local network
			connectEvent.setProperty("RequestedCapabilities", "interactive fileshow filetx filerx");
		}

		// The locale is sent as a language tag, for example en-US.
		options.put("Locale", I18NUtils.getSelectedLocale().toLanguageTag());

		connectEvent.setProperty("Options", options);
		
		// Need to wait till connection will be
		// established before send event
		while (!isServerConnected()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				logger.debug(e);
			}
		}
		
		sendToServer(connectEvent);		
	}

	/**
	 * Send events to server
	 * 
	 * @param events
	 *            List of MLEvent
	 */
	public void sendToServer(List<MLEvent> events) {		
		try {
			sendToServer(parser, events);
		} catch (MLServiceException e) {
			handleSendToServerException(e);
		}		
	}

	/**
	 * Send event to server
	 * 
	 * @param event
	 *            MLEvent to be send to server
	 */
	public void sendToServer(MLEvent event) {		
		try {
			sendToServer(parser, event);
		} catch (MLServiceException e) {
			handleSendToServerException(e);
		}
	}
	
	private void checkSocketConnection(Socket socket) throws IOException {        
        writer.write("\n");
    }
	
	/**
	 * Failures are logged and not rethrown, so callers of the public sendToServer methods never
	 * see them.
	 */
	private void handleSendToServerException(MLServiceException e) {				
		String msg = "Problem to send message to imsapp";
		logger.error(msg, e);
	}

	/**
	 * Serialises all events into one message, logs it and writes it; I/O and parser errors are
	 * logged here instead of being propagated.
	 */
	private void sendToServer(MessageParser parser, List<MLEvent> events) throws MLServiceException {
		try {
			String message = parser.toEventMessage(events);
			StringBuffer buff = new StringBuffer("To App: \n");
			buff.append(message);
			buff.append("===========================");
			logger.info(buff.toString());
			
			sendOut(message);
		} catch (IOException e) {
			String msg = "Error to send server message";
			logger.error(msg, e);
			
		} catch (MLMessageParserException e) {
			String msg = "Parser Error:" + e.getMessage();
			logger.error(msg, e);
		}
	}

	/**
	 * Wraps a single event in a one-element list so both send paths share the same serialisation.
	 */
	private void sendToServer(MessageParser parser, MLEvent event) throws MLServiceException {
		List<MLEvent> events = new ArrayList<MLEvent>();
		events.add(event);
		sendToServer(parser, events);
	}

	/**
	 * Get local IP address that this applications running
	 * 
	 * @return InetAddress
	 */
	public InetAddress getBindingLocalIpaddress() {
		// Null before the first connection and after disconnect.
		InetAddress addr = null;
		if (socket != null) {
			addr = socket.getLocalAddress();
		}
		
		return addr;
	}
	
	/**
	 * Check if event queue is empty
	 * 
	 * @return true if it's empty
	 */
	public boolean isEventEmpty() {
		return eventQueue.isEmpty();
	}

	/**
	 * Get an event from event queue.  If no event in queue, it will wait for event
	 * @return MLEvent
	 * @throws InterruptedException 
	 */
	public MLEvent fetchAndWaitEvent() throws InterruptedException {
		MLEvent event = null;		
		// take blocks until the reader thread queues an event or the caller is interrupted.
		event = eventQueue.take();		
		return event;
	}
	
	private void setProtocolVersion(String version) {
		if (this.protocolVersion == null) {
			this.protocolVersion = version;
		}
	}

	private void receiveFromServer(MessageParser parser, String message) throws MLMessageParserException {		
		StringBuilder builder = new StringBuilder("From App:\n");
		// The parser returns null for a message it does not recognise; such a message is logged
		// with a note and nothing is queued.
		List<MLEvent> events = parser.toEventObjects(message);
		builder.append(message);
		
        if (events == null) {
            builder.append("\n").append("Non-unified message format.  Ignore...");
        }
		        
        builder.append("\n===========================");
        logger.info(builder.toString());
        
        if (events == null) {
            //Currently not handle non-unified message format
            return;
        }
        
        putEvent(events);
	}

	private int extractLength(String line) throws MLMessageParserException {
		int ret = 0;
		//not using regex for now;
		line = line.substring(15, line.length()).trim();
		try {					
			ret = Integer.parseInt(line);
		} catch (NumberFormatException e) {					
			// A non-numeric remainder becomes MLMessageParserException, which run logs as a
			// warning before reading on.
			throw new MLMessageParserException("Can't not get the message length");
		}
		
		return ret;
	}
	
	private void putEvent(MLEvent event) {
		eventQueue.add(event);		
	}

	private void putEvent(List<MLEvent> events) {
		// Adds events in the order the parser returned them.
		eventQueue.addAll(events);		
	}
	
	private void sendOut(String message) throws IOException {
		// Writes are skipped without notice unless the service is started and connected; each
		// message is flushed at once.
		if (this.isStarted()) {
			writer.write(message);
			writer.flush();
			if (logger.isDebugEnabled()) {
				logger.debug("Message sent!!!");
			}
		}
	}
	
	private void updateTimeStamp() {
	    lastReceived = System.currentTimeMillis();
	}
	
	public long getLastTimeStamp() {
	    return lastReceived;
	}
}
