/*
 * Static builders for the SIP and SDP messages of an outgoing call, using the JAIN SIP factories
 * and the NIST stack. createSipRequest assembles an INVITE from the local binding IP and source
 * port, and createSessionDescription builds an audio-only SDP offer on the same IP. The dialog
 * helpers send ACK and BYE or build a response. Several builders read the local IP from the
 * application context, so it must be configured before they run. Factory failures in some helpers
 * are logged and returned as null rather than thrown.
 */
package net.dalnovan.ims.client.common.sip;

import gov.nist.javax.sip.SipStackImpl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.sdp.MediaDescription;
import javax.sdp.SdpConstants;
import javax.sdp.SdpException;
import javax.sdp.SdpFactory;
import javax.sdp.SessionDescription;
import javax.sdp.TimeDescription;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.InvalidArgumentException;
import javax.sip.PeerUnavailableException;
import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import net.dalnovan.ims.system.AppContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SIPHelper {
	private static Log logger =  LogFactory.getLog(SIPHelper.class);
	

    
    public static SessionDescription createMessage(SipFactory sipFactory) {
    	SessionDescription ret = null;
    	
    	return ret; 
    }

    /**
     * Builds a name-addr from a sip URI with user, host and an explicit port.
     */
    public static Address createAddress(String userName, String host, int port) throws SipException, ParseException  {
    	SipFactory sipFactory = SipFactory.getInstance();
    	Address ret = null;
    	AddressFactory addrFactory = sipFactory.createAddressFactory();
    	
    	SipURI sipURI = addrFactory.createSipURI( userName, host);
    	sipURI.setPort(port);
    	ret = addrFactory.createAddress(sipURI);
    	
    	return ret;
    }

    
    /**
     * Parses a full address string. Returns null if the SIP factory implementation cannot be
     * loaded, while a malformed string throws ParseException.
     */
    public static Address createAddress(String urlString) throws ParseException  {
		Address addr = null;
		SipFactory sipFactory = SipFactory.getInstance();

		try {

			AddressFactory af = sipFactory.createAddressFactory();
			addr = af.createAddress(urlString);
		} catch (PeerUnavailableException e) {

			logger.error("", e);
		}
		return addr;

    }

    /**
     * Returns the textual IP of the local host, or null if it cannot be resolved.
     */
    public static String getLocalHostIPAddress() {
    	String ret = null;
    	
    	InetAddress addr;
    	try
    	{
    	   addr = InetAddress.getLocalHost();
    	}
    	catch (UnknownHostException e) {
    		logger.error("Can't not determin localhost ip address", e);
    		return ret;
    	}
    	ret = addr.getHostAddress();
    		
    	return ret;
    }
    
    /**
     * Masking off the sign bit keeps the hex tag non-negative. For example, a millis value of
     * 0x180000001 keeps only its low 31 bits, giving "1". Two tags made in the same millisecond
     * are equal.
     */
    public static String generateHeaderTag() {
    	return Integer.toHexString((int)(System.currentTimeMillis() & 0x7fffffffL));
    }

    /**
     * Builds an INVITE to user@host:port with CSeq 1 and Max-Forwards 70. The To header has no
     * tag, while From gets a fresh time-based tag. From, Via and Contact all use the application's
     * local IP and sourcePort, and the Call-ID comes from the provider.
     */
    public static Request createSipRequest(SipProvider sipProvider, String userName, String host, int port, 
    		                               String transport, int sourcePort) throws SipException, ParseException, InvalidArgumentException {
    	SipFactory sipFactory = SipFactory.getInstance();
    	Request request = null;
    	Address toAddress;
    	ToHeader toHeader;
    	Address fromAddress;
    	FromHeader fromHeader;
    	List<ViaHeader> viaHeaders;
    	ViaHeader viaHeader;
    	CSeqHeader csSeqHeader;
    	MaxForwardsHeader maxForwardsHeader;

    	
    	
    	toAddress = SIPHelper.createAddress( userName, host, port);
    	toAddress.setDisplayName("Application");
    	
    	
    	HeaderFactory headerFactory = sipFactory.createHeaderFactory();
    	toHeader = headerFactory.createToHeader(toAddress, null);
    	
    	String localIP = AppContext.instance().getBindingLocalIPString();
    	fromAddress = SIPHelper.createAddress("iwsgui", localIP , sourcePort);
    	String headerTag = generateHeaderTag();
    	fromAddress.setDisplayName("IWS GUI");
    	fromHeader = headerFactory.createFromHeader(fromAddress, headerTag);

    	viaHeaders = new ArrayList<ViaHeader>();
    	viaHeader = headerFactory.createViaHeader(localIP, sourcePort, transport, null);
    	viaHeaders.add(viaHeader);

    	csSeqHeader = headerFactory.createCSeqHeader(1L, "INVITE");
    	maxForwardsHeader = headerFactory.createMaxForwardsHeader(70);

    	MessageFactory messageFactory = sipFactory.createMessageFactory();
    	request =
    	      messageFactory.createRequest(
    	        toAddress.getURI(),
    	        Request.INVITE,
    	        sipProvider.getNewCallId(),
    	        csSeqHeader,
    	        fromHeader,
    	        toHeader,
    	        viaHeaders,
    	        maxForwardsHeader);
    	
    	// Contact repeats the From address without a tag, giving the peer a direct address for
    	// this client.
    	Address contactAddr = SIPHelper.createAddress("iwsgui", localIP, sourcePort);
    	contactAddr.setDisplayName("IWS GUI");
    	ContactHeader header = sipFactory.createHeaderFactory().createContactHeader(contactAddr);
    	request.addHeader(header);
    	
    	return request;
    }
    
    /**
     * Creates a stack named ImsClient, then writes the NIST trace settings into that stack's
     * configuration properties. The cast assumes the factory returned the NIST implementation; any
     * other implementation would throw ClassCastException.
     */
    public static SipStack getSipStack(String serverHost, String serverPort, String transport) throws PeerUnavailableException {
    	SipStack sipStack = null;
    	SipFactory sipFactory = SipFactory.getInstance();
    	
    	Properties properties = new Properties();
    	properties.setProperty("javax.sip.STACK_NAME", "ImsClient");

    	sipStack = sipFactory.createSipStack(properties);
    	
        properties = ((SipStackImpl)sipStack).getConfigurationProperties();

        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "INFO");
        properties.setProperty("gov.nist.javax.sip.LOG_MESSAGE_CONTENT", "false");
        properties.setProperty("gov.nist.javax.sip.LOG_STACK_TRACE_ON_MESSAGE_SEND", "false");
        properties.setProperty("javax.sip.STACK_NAME", "ImsClient");
        
        return sipStack;
    }
    
    
	/**
	 * Builds an SDP offer with version 0, and with origin and connection at the local binding IP.
	 * The user name serves as the session name. There is one audio stream on the given port using
	 * RTP/AVP static payload 0, plus a single time description.
	 */
	public static SessionDescription createSessionDescription(String from_user, int lcoalRtpPort) throws SdpException {
	    String localost = AppContext.instance().getBindingLocalIPString();
		SessionDescription sd = null;
		SdpFactory sdpFactory = SdpFactory.getInstance();
	    sd = sdpFactory.createSessionDescription();
	    sd.setVersion( sdpFactory.createVersion(0));
	    sd.setOrigin( sdpFactory.createOrigin( from_user, 777, 778, "IN", "IP4", localost));
	    sd.setSessionName( sdpFactory.createSessionName( from_user));
	    sd.setConnection( sdpFactory.createConnection("IN", "IP4", localost));
	
	    MediaDescription mediaDescription = sdpFactory.createMediaDescription("audio", 
	    		                                                              lcoalRtpPort, 1, "RTP/AVP", 
	                                                                          new int[] {0});
	    
	    // The rtpmap value is built from index 0 of SdpConstants' name and clock-rate tables,
	    // matching the payload number on the media line.
	    mediaDescription.setAttribute(
	    		"rtpmap",
			    "0 " + SdpConstants.avpTypeNames[0] + "/"
				+  SdpConstants.avpClockRates[0]);
	    sd.setMediaDescriptions(new Vector<MediaDescription>( Arrays.asList(new MediaDescription[] {mediaDescription})));
	
	    TimeDescription timeDescription = sdpFactory.createTimeDescription();
	    sd.setTimeDescriptions(new Vector<TimeDescription>( Arrays.asList( new TimeDescription[] {timeDescription})));
		return sd;
		
	}
	
	/**
	 * The ACK carries the sequence number from the response's CSeq header.
	 */
	private static Request createAck(Dialog dialog, Response resp) throws InvalidArgumentException, SipException {
		Request ack = dialog.createAck(( (CSeqHeader) resp.getHeader("CSeq")).getSeqNumber());

		return ack;
	}
	
	/**
	 * Rejects null arguments with NullPointerException before building the ACK and sending it on
	 * the dialog.
	 */
	public static void sendAck(Dialog dialog, Response resp ) throws InvalidArgumentException, SipException{
		if (dialog == null || resp == null)
			throw new NullPointerException("Dialog or Resp can't not be null");
		
		Request ack = createAck(dialog, resp);

		dialog.sendAck(ack);
	
	}
	
	/**
	 * BYE is built from the dialog state and sent on a new client transaction from the provider;
	 * any failure propagates to the caller.
	 */
	public static void sendBye(Dialog dialog, SipProvider sipProvider) throws Exception {
		
		Request request = dialog.createRequest("BYE");
		ClientTransaction ct = sipProvider.getNewClientTransaction(request);
		dialog.sendRequest(ct);
	}
	
	/**
	 * Returns a response with the given status code for the request. Returns null if the factory
	 * cannot be loaded or the code is rejected with ParseException.
	 */
	public static Response createResponse(int statusCode, Request request) {
		SipFactory sipFactory = SipFactory.getInstance();
		Response resp = null;
		try {
			resp = sipFactory.createMessageFactory().createResponse(statusCode, request);
		} catch (PeerUnavailableException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return resp;
	}
}
