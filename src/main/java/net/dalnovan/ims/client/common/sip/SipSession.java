/*
 * Acts as a SIP user agent that sets up a peer-to-peer audio call with the application side and
 * runs the RTP streams for it. The constructors bind a SIP provider on local port 5060 and
 * register this object as its listener. sendInvite sends an INVITE with an SDP offer.
 * processResponse reads the SDP answer in the 200 OK and starts the receiver and transmitter.
 * sendBye, close and an incoming BYE tear the call down. The waitLock flag, set after each request
 * is sent and cleared by any 200 OK, makes the next sendInvite, sendBye or close pause for up to
 * about 500 ms.
 */
package net.dalnovan.ims.client.common.sip;

import java.text.ParseException;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.media.rtp.RTPManager;
import javax.sdp.MediaDescription;
import javax.sdp.SdpException;
import javax.sdp.SdpFactory;
import javax.sdp.SdpParseException;
import javax.sdp.SessionDescription;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.InvalidArgumentException;
import javax.sip.ListeningPoint;
import javax.sip.ObjectInUseException;
import javax.sip.PeerUnavailableException;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.TransportNotSupportedException;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import net.dalnovan.ims.client.common.rtp.AudioRTPReceiver;
import net.dalnovan.ims.client.common.rtp.AudioRTPTransmitter;
import net.dalnovan.ims.client.common.rtp.RTPUtils;
import net.dalnovan.ims.client.common.rtp.RealTimeProcessor;
import net.dalnovan.ims.system.AppContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SipSession is stateful IMS SIP application that establish session and audio rtp stream with
 * application side
 * 
 * 
 */
public class SipSession implements SipListener {

	private static Log logger = LogFactory.getLog(SipSession.class);
	private MessageProcessor msgProcessor;
	private SipProvider sipProvider;
	private ListeningPoint listeningPoint;

	/**
	 * Dialog of the current call, taken from the INVITE client transaction; it is set back to null
	 * after a BYE is received or close runs.
	 */
	private Dialog dialog;
	private String userName;
	private String hostName;
	private int port;
	/**
	 * Local SIP port; it is passed to request creation so headers name the address the listening
	 * point is bound to.
	 */
	private int sourcePort;
	private String transport;
	private RealTimeProcessor rtpRx;
	private RealTimeProcessor rtpTx;
	private RTPManager rtpMgr;
	/**
	 * Holds Boolean.TRUE while a sent request still awaits its 200 OK, and Boolean.FALSE
	 * otherwise; waitIfNeeded compares it by identity, so only these two constants are assigned.
	 */
	private Boolean waitLock;

	public static final String FROM_DISPLAY_NAME = "IWS GUI";
	public static final String FROM_USER = "iwsgui";
	/**
	 * Local RTP port advertised in the SDP offer.
	 */
	public static final int LOCAL_RTP_PORT = 6000;

	/**
	 * Takes user, host, port and transport from the URI; a URI with no port gives the SipURI
	 * default of -1.
	 */
	public SipSession(SipURI sipURI) {
		this(sipURI.getUser(), sipURI.getHost(), sipURI.getPort(),
				sipURI.getTransportParam());
	}

	public SipSession(String userName, String hostName, int port,
			String transport) {
		this.userName = userName;
		this.hostName = hostName;
		this.port = port;
		this.transport = transport;

		// The SIP stack and listener are set up here, so a failure is only reported through
		// printError. At construction msgProcessor is still null, so such an error is not shown.
		init();
	}

	public void init() {
		waitLock = Boolean.FALSE;
		try {

			SipStack sipStack = SIPHelper.getSipStack(hostName, String
					.valueOf(port), transport);
			String ipAddress = AppContext.instance().getBindingLocalIPString();
			// The fixed port 5060 means two sessions on the same address and transport would
			// compete for one listening point.
			sourcePort = ListeningPoint.PORT_5060;
			listeningPoint = sipStack.createListeningPoint(ipAddress, sourcePort,
					transport);
			sipProvider = sipStack.createSipProvider(listeningPoint);
			// From here on the stack calls the process* methods of this object.
			sipProvider.addSipListener(this);
		} catch (PeerUnavailableException e) {
			this.printError("Init failed: " + e.getMessage());
		} catch (TransportNotSupportedException e) {
			this.printError("Init failed: " + e.getMessage());
		} catch (InvalidArgumentException e) {
			this.printError("Init failed: " + e.getMessage());
		} catch (ObjectInUseException e) {
			this.printError("Init failed: " + e.getMessage());
		} catch (TooManyListenersException e) {
			this.printError("Init failed: " + e.getMessage());
		}
	}

	/**
	 * Send invite attempt to establish peer to peer session. The Application
	 * should respond with 200 response code.
	 * 
	 * @throws SipException
	 */
	public void sendInvite() throws SipException {
		// Gives an earlier INVITE or BYE up to five 100 ms waits for its 200 OK before a new
		// INVITE goes out.
		waitIfNeeded();
		try {
			Request request = SIPHelper.createSipRequest(sipProvider, userName,
					hostName, port, transport, sourcePort);
			SessionDescription description = SIPHelper.createSessionDescription(
					FROM_USER, LOCAL_RTP_PORT);
			// With no SDP body the INVITE is still sent, just without media.
			if (description != null) {
				SipFactory sipFactory = SipFactory.getInstance();
				ContentTypeHeader contentTypeHeader = sipFactory
						.createHeaderFactory().createContentTypeHeader(
								"application", "sdp");
				request.setContent(description.toString().getBytes(),
						contentTypeHeader);
			}
			ClientTransaction clientTransaction = sipProvider
					.getNewClientTransaction(request);
			clientTransaction.sendRequest();
			// The dialog is read right after sending, so later ACK and BYE requests use the dialog
			// created by this transaction.
			dialog = clientTransaction.getDialog();
			// Marks a request in flight; processResponse clears the flag when a 200 OK arrives.
			waitLock = Boolean.TRUE;
		} catch (ParseException e) {
			this.printError(e.getMessage());
		} catch (InvalidArgumentException e) {
			this.printError(e.getMessage());
		} catch (SdpException e) {
			this.printError("Cnot not create SDP" + e.getMessage());
		}
	}

	/**
	 * Only BYE is acted on. Any other incoming request is logged and gets no response here.
	 */
	public void processRequest(RequestEvent requestEvent) {
		logger.info("RequestEvent received:" + requestEvent);
		Request req = requestEvent.getRequest();
		CSeqHeader cseq = (CSeqHeader) req.getHeader(CSeqHeader.NAME);
		if (req.getMethod().equals(Request.BYE)) {
			ServerTransaction serverTransactionId = requestEvent
					.getServerTransaction();
			Dialog dialog = serverTransactionId.getDialog();
			Response response = SIPHelper.createResponse(Response.OK, req);
			try {
				serverTransactionId.sendResponse(response);
			} catch (SipException e) {
				logger.error("", e);
			} catch (InvalidArgumentException e) {
				logger.error("", e);
			}
			// The streams are stopped only after the 200 OK to the BYE has been attempted, so the
			// peer is answered even if teardown fails.
			if (rtpRx != null)
				rtpRx.stop();
			if (rtpTx != null)
				rtpTx.stop();
			if (rtpMgr != null) {
				rtpMgr.removeTargets("Client disconnected");
				rtpMgr.dispose();
			}
			rtpMgr = null;
			rtpRx = null;
			rtpTx = null;
			// Clearing the dialog makes a later sendBye do nothing and makes close skip stream
			// teardown.
			this.dialog = null;

			logger.info("Process bye request");
		}
	}

	public void processResponse(ResponseEvent responseEvent) {
		Response resp = responseEvent.getResponse();
		ClientTransaction ct = responseEvent.getClientTransaction();
		CSeqHeader cseq = (CSeqHeader) resp.getHeader(CSeqHeader.NAME);

		if (logger.isDebugEnabled())
			logger.debug("Response received: Status code = "
					+ resp.getStatusCode() + " " + cseq);

		// Any 200 OK clears the in-flight flag, whatever method it answers, and wakes threads
		// blocked in waitIfNeeded.
		if (resp.getStatusCode() == Response.OK) {
			waitLock = Boolean.FALSE;
			synchronized (waitLock) {
				waitLock.notify();
			}
		}
		// A response that arrives with no client transaction only gets an ACK on the stored
		// dialog; the code below is skipped.
		if (ct == null) {
			try {
				SIPHelper.sendAck(dialog, resp);
			} catch (InvalidArgumentException e) {
				logger.error("Error sending ack.", e);
			} catch (SipException e) {
				logger.error("Error sending ack.", e);
			}
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("transaction state: " + ct.getState());
			logger.debug("Dialog: " + ct.getDialog());
			logger.debug("Dialog state: " + ct.getDialog().getState());
		}

		if (cseq.getMethod().equals(Request.INVITE)) {
			logger.debug("process INVITE response");
			if (resp.getStatusCode() == Response.OK) {
				logger.debug("Invite response OK received");
				boolean error = true;
				try {
					// sending ack
					SIPHelper.sendAck(dialog, resp);
					logger.debug("Ack to OK sent");
					String rtpHost = null;
					boolean isUlaw = false;
					int rtpPort = 0;

					// A 200 OK to the INVITE with no SDP body is acknowledged, but no RTP stream
					// is started.
					if (resp.getRawContent() != null) {
						SessionDescription sd = SdpFactory.getInstance()
								.createSessionDescription(
										new String(resp.getRawContent()));
						Vector<MediaDescription> mediaDescriptions = sd
								.getMediaDescriptions(true);
						for (MediaDescription md : mediaDescriptions) {
							@SuppressWarnings("unchecked")
							Vector list = md.getMedia().getMediaFormats(true);
							logger.debug("Mediaformates:" + list.toString());

							if (list.contains(String.valueOf(0))
									&& md.getMedia().getMediaPort() != 0
									&& sd.getConnection() != null
									&& StringUtils.isNotEmpty(sd
											.getConnection().getAddress())) {

								isUlaw = true;
								rtpPort = md.getMedia().getMediaPort();
								rtpHost = sd.getConnection().getAddress();
								break;

							}
						}
						// No qualifying media line means the call stays signalled but has no
						// audio, and the user gets an error.
						if (!isUlaw) {
							this
									.printError("No appropriate media description data found from application");
							return;
						}
						// Both directions use the same remote host and port from the SDP answer.
						initAudioRx(rtpHost, rtpPort);
						initAudioTx(rtpHost, rtpPort);
					} else {
						return;
					}
				} catch (InvalidArgumentException e) {
					logger.error("Error to process OK response", e);
				} catch (SipException e) {
					logger.error("Error to process OK response", e);
				} catch (SdpParseException e) {
					logger.error("Error to create Session Description", e);
				} catch (SdpException e) {
					logger.error("Error to create media description", e);
				}
			} else if (resp.getStatusCode() == Response.RINGING) {
				// Provisional 180 only gets a log entry. Other 2xx, 3xx, 5xx and 6xx codes fall
				// through with no action.
				logger.debug("receive RINGING status");
			} else if (((resp.getStatusCode()) / 100 == 2)) {
			} else if ((resp.getStatusCode()) / 100 == 4) {
				// Any 4xx, for example 486 (486 / 100 == 4), goes straight to msgProcessor, so it
				// must be set first.
				logger.error("Server error code received:"
						+ resp.getStatusCode() + " :" + resp.getReasonPhrase());
				msgProcessor
						.processError("Unable to estiblish audio connect with Application. \nCode: "
								+ resp.getStatusCode());
			}
		} else if (cseq.getMethod().equals(Request.BYE)) {
			logger.debug("BYE response received");
		}
	}

	/**
	 * The receiver is handed this session, presumably so it can reach the RTP manager through
	 * getRtpManager and setRtpManager.
	 */
	private void initAudioRx(String rtpHost, int rtpPort) {
		logger.info("Initializing audio RTP receiver");
		rtpRx = new AudioRTPReceiver(this, rtpHost, rtpPort);
	}

	private void initAudioTx(String rtpHost, int rtpPort) {
		logger.info("Initializing capture device and audio RTP transmitter");
		try {
			// A checked or runtime exception from device detection ends this method before any
			// transmitter is created.
			RTPUtils.detectCaptureDevice();
		} catch (Exception e) {
			logger.error("Error detect capture device...");
			msgProcessor
					.processError("Error detect capture device.  Please check for the capture device and restart IWS GUI");
			return;
		} catch (Error e) {
			logger.error("Error detect capture device...");
			msgProcessor
					.processError("Error detect capture device.  Please check for the capture device and restart IWS GUI");
		}
		// The transmitter is started here, while the receiver created in initAudioRx is only
		// constructed.
		rtpTx = new AudioRTPTransmitter(this, rtpHost, rtpPort);
		rtpTx.start();
	}

	/**
	 * Only an INVITE timeout is reported to the user. A BYE timeout is just logged.
	 */
	public void processTimeout(TimeoutEvent evt) {
		Request request = evt.getClientTransaction().getRequest();
		String method = request.getMethod();
		logger.info("TimeoutEvent received for: " + method);
		if (Request.INVITE.equals(method)) {
			this.printError("SIP invite time out");
		} else if (Request.BYE.equals(method)) {
		}
	}

	/**
	 * Calls msgProcessor without a null check, so setMsgProcessor must have been called before
	 * transport errors occur.
	 */
	public void processIOException(IOExceptionEvent exceptionEvent) {
		logger.error("IOExceptionEvent received:" + exceptionEvent.toString());
		msgProcessor.processError(exceptionEvent.toString());
	}

	public void processTransactionTerminated(
			TransactionTerminatedEvent transactionTerminatedEvent) {
		logger.debug("TransactionTerminatedEvent received");
	}

	public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent) {
		logger.debug("Dialog terminted");
	}

	public void setMsgProcessor(MessageProcessor msgProcessor) {
		this.msgProcessor = msgProcessor;
	}

	/**
	 * Errors are silently dropped while no MessageProcessor is set.
	 */
	public void printError(String error) {
		if (msgProcessor != null) {
			msgProcessor.processError(error);
		}
	}

	public void printInfo(String info) {
		if (msgProcessor != null) {
			msgProcessor.processInfo(info);
		}
	}

	public Dialog getDialog() {
		return dialog;
	}

	public RTPManager getRtpManager() {
		return rtpMgr;
	}

	public void setRtpManager(RTPManager mgr) {
		rtpMgr = mgr;
	}

	/**
	 * Throws whatever SIPHelper.sendBye throws. With no dialog or provider nothing is sent and the
	 * flag stays unchanged.
	 */
	public void sendBye() throws Exception {
		waitIfNeeded();
		if (this.dialog != null && this.sipProvider != null) {
			SIPHelper.sendBye(this.dialog, this.sipProvider);
			waitLock = Boolean.TRUE;
		}

	}

	/**
	 * Waits briefly for a pending 200 OK, releases the call's media and dialog, then stops the SIP
	 * stack and detaches the listener and listening point. Any exception is logged and ends the
	 * cleanup at that step.
	 */
	public void close() {
		waitIfNeeded();
		try {
			if (getDialog() != null) {
				if (rtpRx != null)
					rtpRx.stop();
				if (rtpTx != null)
					rtpTx.stop();
				if (rtpMgr != null) {
					rtpMgr.removeTargets("Client disconnected");
					rtpMgr.dispose();
				}
				dialog.delete();
				dialog = null;
				rtpMgr = null;
				rtpRx = null;
			}
			// The stack is stopped before the listener and listening point are removed. After this
			// the session cannot send requests, since sipProvider becomes null.
			sipProvider.getSipStack().stop();
			sipProvider.removeSipListener(this);
			sipProvider.removeListeningPoint(this.listeningPoint);
			listeningPoint = null;
			sipProvider = null;
		} catch (Exception e) {
			logger.error("unable to gracefully close SIP session", e);
		}
	}

	public RealTimeProcessor getRxStream() {
		return rtpRx;
	}

	public RealTimeProcessor getTxStream() {
		return rtpTx;
	}

	/**
	 * Waits at most five times 100 ms, about 500 ms in all, while waitLock is Boolean.TRUE, then
	 * returns anyway. An interrupt is logged and counts as one of the five attempts.
	 */
	private void waitIfNeeded() {
		synchronized (waitLock) {
			int counter = 5;
			while (waitLock == Boolean.TRUE && counter-- > 0) {
				try {
					waitLock.wait(100);
				} catch (InterruptedException e) {
					logger.error("", e);
				}
			}
		}
	}
}
