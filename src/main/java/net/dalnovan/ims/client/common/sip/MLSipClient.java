/*
 * SIP client that logs session messages and drives one call. parseSipURI checks and stores the
 * destination, connect opens a session to it and sends INVITE, and close sends BYE, always closes
 * the session, then drops it. The destination must be parsed before connect, and reconnect is
 * close followed by connect.
 */
package net.dalnovan.ims.client.common.sip;

import java.text.ParseException;

import javax.sip.SipException;
import javax.sip.address.Address;
import javax.sip.address.SipURI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MLSipClient implements MessageProcessor{
	private static Log logger =  LogFactory.getLog(MLSipClient.class);

	public SipURI destURI;
    public SipSession sip;
	
	@Override
	public void processError(String msg) {
		logger.error(msg);
		
	}
	@Override
	public void processInfo(String info) {
		logger.info(info);
		
	}
	
	public SipURI parseSipURI(String uri) {
		Address addr = null;
		try {
			addr = SIPHelper.createAddress(uri);
		} catch (ParseException e) {
			processError("Sip Address provided has Error: \n"+ uri);
			return null;
		}
		// A parsed address that is not a SIP URI is reported and rejected, leaving destURI
		// unchanged.
		if (!addr.getURI().isSipURI())
		{
			processError("Sip Address provided has Error: \n"+ uri);
			return null;
		}
		destURI = (SipURI)addr.getURI();
		return destURI;
	}
	
	public void connect() throws SipException {
		if (destURI != null) {
			sip = new SipSession(destURI);
			sip.setMsgProcessor(this);
			sip.sendInvite();
		}
		else {
			processError("SIP destination address is not setup.  Sip Invite fails");
		}
	}
	
	public void close() {
		if (sip != null) // invite has been sent
		{
			try
			{
				sip.sendBye();
			}
			catch ( Exception e)
			{
				logger.warn("Unable to send Bye.. close the sip session anyway");
			}
			finally
			{
				sip.close(); // close regardless
			}
		}
        sip = null;
	}
	
	public void reconnect() throws SipException {
	   close();
	   connect();
	}

	public static void main(String[] args) {

	}

}
