package net.dalnovan.ims.client.common.rtp;

import java.io.IOException;

import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.TransitionEvent;
import javax.media.control.BufferControl;
import javax.media.protocol.DataSource;
import javax.media.rtp.Participant;
import javax.media.rtp.RTPControl;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStream;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.SessionListener;
import javax.media.rtp.event.NewParticipantEvent;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;
import javax.media.rtp.event.RemotePayloadChangeEvent;
import javax.media.rtp.event.SessionEvent;

import net.dalnovan.ims.client.common.sip.SipSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Convenient class to perform a RTP audio session
 */
public class AudioRTPReceiver implements RealTimeProcessor, ReceiveStreamListener, SessionListener,
		ControllerListener {
	private static Log logger = LogFactory.getLog(AudioRTPReceiver.class);

	/**
	 * Time to Live
	 */
	public static final int TTL = 10;

	/**
	 * receive buffer size in milliseconds
	 */
	public final long RECEIVE_BUFFER_SIZE = 200;

	/**
	 * the jitter buffer size - for adaptive RTP stream in milliseconds
	 * (actually, the buffer length will be adjusted to the lower end of the
	 * actual jitter in the RTP stream)
	 */
	public final long JITTER_BUFFER_SIZE = 40;

	private Player player;
	private SipSession sip;
	/**
	 * Balances start and pause calls. The player stops only once every start has been matched by a
	 * pause.
	 */
	private int startCount = 0;

	/**
	 * 
	 * @param s
	 *            the underlying SipSession
	 * @param host
	 *            the multicast address to start the RTP session
	 * @param port
	 *            the multicast port to start the RTP session
	 */
	public AudioRTPReceiver(SipSession s, String host, int port) {
		sip = s;
		init(host, port);
	}

	private void init(String host, int port) {

		// The RTP manager is shared through the SipSession. This object is handed to
		// createSessionManager as listener only when the manager is created here, not when an
		// existing one is reused.
		RTPManager mgr = sip.getRtpManager();
		if (mgr == null) {
			mgr = RTPUtils.createSessionManager(host, port, TTL, this);
			sip.setRtpManager(mgr);
		}

		// Sets a 200 ms receive buffer with a 40 ms minimum threshold. When the manager offers no
		// BufferControl, these settings are skipped.
		BufferControl bc = (BufferControl) mgr.getControl("javax.media.control.BufferControl");

		if (bc != null) {
			bc.setBufferLength(RECEIVE_BUFFER_SIZE);
			bc.setMinimumThreshold(JITTER_BUFFER_SIZE);
		}

	}

	/**
	 * Implement for ControllerListener interface
	 */
	public void controllerUpdate(ControllerEvent ce) {

		Player p = (Player) ce.getSourceController();

		// Events are ignored until update(ReceiveStreamEvent) has created a player.
		if (player == null) {
			return;
		}

		// Realize, prefetch and start run in sequence. Each completion event triggers the next
		// step, so none of them blocks the caller.
		if (ce instanceof RealizeCompleteEvent) {
			logger.debug("#2: Realization event received");
			p.prefetch();

		} else if (ce instanceof PrefetchCompleteEvent) {
			logger.debug("#3 Prefectch complete event received and start player");
			p.start();

		} else if (ce instanceof ControllerErrorEvent) {
			logger.debug("controller error event received and remove controller");
			p.removeControllerListener(this);

		} else if (ce instanceof StartEvent) {
			logger.debug("#4: Playter started");
		} else if (ce instanceof TransitionEvent) {
			logger.debug("#1: TransitionEvent received");
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Unhandled event: " + ce);
			}
		}
	}

	/**
	 * Implement for SessionListener interface
	 */
	public void update(SessionEvent evt) {

		if (evt instanceof NewParticipantEvent) {
			Participant p = ((NewParticipantEvent) evt).getParticipant();
			logger.info("A new participant jsut joined: " + p.getCNAME());
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Session event received: " + evt.getSource());
			}
		}

	}

	/**
	 * Implement for ReceiveStreamListener interface
	 */
	public void update(ReceiveStreamEvent evt) {

		RTPManager mgr = (RTPManager) evt.getSource();
		Participant participant = evt.getParticipant(); // could be null.
		ReceiveStream stream = evt.getReceiveStream(); // could be null.

		if (evt instanceof RemotePayloadChangeEvent) {

		}
		else if (evt instanceof NewReceiveStreamEvent) {
			// Each new stream replaces the player field, so start, pause and stop act only on the
			// most recent stream's player.
			stream = ((NewReceiveStreamEvent) evt).getReceiveStream();
			DataSource ds = stream.getDataSource();

			// Find out the formats.
			RTPControl ctl = (RTPControl) ds.getControl("javax.media.rtp.RTPControl");
			if (ctl != null) {
				logger.info("- Recevied new RTP stream: " + ctl.getFormat());
			} else {
				logger.info("- Recevied new RTP stream");
			}

			if (participant == null) {
				logger.info("      The sender of this stream had yet to be identified.");
			} else {
				logger.info("      The stream comes from: " + participant.getCNAME());
			}

			// create a player by passing datasource to the Media Manager
			try {
				player = Manager.createPlayer(ds);
			} catch (NoPlayerException e) {
				logger.error("", e);
			} catch (IOException e) {
				logger.error("", e);
			}

			if (player == null) {
				logger.error("Player can not be created");
				return;
			}

			player.addControllerListener(this);
			// realize() returns at once. controllerUpdate carries the chain on to prefetch and
			// start.
			player.realize();

		} 

	}

	/**
	 * 
	 * Start the media player
	 */
	public synchronized boolean start() {

		if (player != null) {
			player.start();
			startCount++;
			return true;
		}
		return false;

	}

	public synchronized boolean pause() {

		// An unmatched pause still stops an existing player and resets the count to zero.
		startCount--;
		if (player != null && startCount <= 0) {
			player.stop();
			startCount = 0;
			return true;
		} 
		return false;

	}

	public boolean stop() {

		// Unlike pause, this ignores startCount and also closes the player.
		if (player != null) {
			player.stop();
			player.close();
			return true;

		}

		return false;

	}

	@Override
	public void reloadInput() {
		// not supported in this context
		
	}

}
