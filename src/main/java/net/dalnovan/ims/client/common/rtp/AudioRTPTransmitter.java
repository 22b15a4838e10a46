/*
 * Captures sound from a local capture device and sends it as an RTP stream to a remote host and
 * port. The constructor runs init, which picks a capture source, builds a media Processor, steps
 * it through Configured, Realized and Prefetched while choosing a ULAW_RTP track format, then
 * opens a send stream on the SIP session's RTP manager. start, pause and stop drive the processor
 * and send stream, and reloadInput tears them down and builds them again. waitForState and
 * controllerUpdate share stateLock and stateFailed so a caller can block until the processor
 * reaches a state or closes.
 */
package net.dalnovan.ims.client.common.rtp;

import java.io.IOException;

import javax.media.Control;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Owned;
import javax.media.Processor;
import javax.media.Renderer;
import javax.media.control.BufferControl;
import javax.media.control.MonitorControl;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SendStream;

import net.dalnovan.ims.client.common.sip.SipSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Convenient class to perform a RTP audio session at the send side. All JAVA
 * Media Framework dependent operations are inside
 */
public class AudioRTPTransmitter implements RealTimeProcessor, ControllerListener {
	private static Log logger = LogFactory.getLog(AudioRTPTransmitter.class);

	/***************************************************************************
	 * Constants
	 **************************************************************************/

	/**
	 * Capture size in milliseconds
	 */
	public static final int DEF_CAPTURE_SIZE = 62;

	/**
	 * Render buffer in milliseconds
	 */
	public static final int DEF_RENDER_SIZE = 300;

	/***************************************************************************
	 * Private variables
	 **************************************************************************/

	private DataSource ds;

	private Processor processor;

	private SendStream sendStream;

	private String host;

	private int port;

	/**
	 * Names of the capture devices to try
	 */
	private final String CAPTURE_DEVICE_DIRECT_SOUND = "DirectSoundCapture";
	private final String CAPTURE_DEVICE_JAVA_SOUND = "JavaSound audio capture";

	/**
	 * 8000 Hz, 16-bit, mono linear audio, used for the fallback capture device.
	 */
	private final AudioFormat JSOUND_FORMAT = new AudioFormat(AudioFormat.LINEAR, 8000,
			16, 1);
	/**
	 * 44100 Hz, 16-bit, stereo linear audio, used for the first capture device tried.
	 */
	private final AudioFormat DSOUND_FORMAT = new AudioFormat(AudioFormat.LINEAR, 44100,
			16, 2);

	private final boolean MONITORED = true;

	/**
	 * Reset at the start of each waitForState call and set by controllerUpdate when the processor
	 * closes, so a wait ends instead of blocking for good.
	 */
	private boolean stateFailed = false;

	/**
	 * Monitor for wait and notify between waitForState and controllerUpdate.
	 */
	private Object stateLock;

	/**
	 * the SipSession associate with this handler
	 */
	private SipSession sip;

	/**
	 * Wrapper of an input audio stream into RTP stream
	 * 
	 * @param s
	 *            the underlying SipSession
	 * @param host
	 *            the IP of the machine as well as the remote listener
	 * @param port
	 *            the remote port address
	 */
	public AudioRTPTransmitter(SipSession s, String host, int port) {
		this.host = host;
		this.port = port;

		stateLock = new Object();
		sip = s;

		// Set-up runs during construction; its failures are only logged, so ds, processor or
		// sendStream may stay null afterwards.
		init();

	}

	private void init() {

		// create and configure the audio stream
		ds = RTPUtils.createCaptureDataSource(CAPTURE_DEVICE_DIRECT_SOUND, DSOUND_FORMAT,
				null, null);

		if (ds != null) {
			logger.info("DirectSoundCapture used");
		} else {
			// Falls back to the JavaSound device and its lower-rate format only when the first
			// device gives no data source.
			ds = RTPUtils.createCaptureDataSource(CAPTURE_DEVICE_JAVA_SOUND, JSOUND_FORMAT,
					null, null);
			logger.info("JavaSound audio capture used");
		}

		if (ds != null) {
			// Only a capture device that pushes buffers gets a processor; otherwise processor
			// stays null and any exception from createTransmitter below is caught and logged.
			if (ds instanceof CaptureDevice && ds instanceof PushBufferDataSource) {
				setBufferControl(ds, DEF_CAPTURE_SIZE);
				try {
					ds.connect();
					processor = Manager.createProcessor(ds);

					initProcessor(processor);

				} catch (NoPlayerException npe) {
					logger.error("", npe);
				} catch (IOException ioe) {
					logger.error("", ioe);
				}

			}

			try {
				// createTransmitter reads the processor's data output, which exists only once the
				// processor is realized; initProcessor has already taken it to Prefetched.
				createTransmitter();
			} catch (Exception e) {
				logger.error("", e);
			}
		}

	}

	@Override
	public synchronized void reloadInput() {
		logger.info("Refreshing audio TX devices");

		// stop current transmission
		stop();

		// refresh input devices
		logger.info("Initializing capture device and audio RTP transmitter");
		try {
			RTPUtils.detectCaptureDevice();
		} catch (Exception e) {
			logger.error("Error detecting capture device...");
			return;
		} catch (Error e) {
			logger.error("Error detecting capture device...");
			return;
		}
		try {
			// Short pause before rebuilding; an interrupt is only logged and set-up still goes
			// ahead.
			Thread.sleep(100);
		} catch (InterruptedException ie) {
			logger.error("", ie);
		}

		init();
		start();

	}

	/**
	 * Start the processor and the sendStream
	 */
	public boolean start() {
		// Result is true if either the processor or the send stream started; an IOException from
		// the send stream turns it back to false even when the processor has started.
		boolean ret = false;

		try {
			if (processor != null) {
				processor.start();
				ret = true;
			}
			if (sendStream != null) {
				sendStream.start();
				ret = true;
			}
		} catch (IOException ie) {
			ie.printStackTrace();
			ret = false;
		}
		return ret;

	}

	/**
	 * @return true if processor exists
	 */
	public boolean pause() {

		boolean ret = false;
		if (processor != null) {
			processor.stop();
			ret = true;
		}
		return ret;

	}

	/**
	 * Stop the processor and close the sendStream
	 */
	public boolean stop() {

		if (processor != null) {
			processor.stop();
			processor.close();
		}
		if (sendStream != null) {
			sendStream.close();
		}

		return true;

	}

	private void createTransmitter() throws Exception {

		// The RTP manager is kept on the SIP session: an existing one is reused, otherwise a new
		// one is made with the receiver's TTL and stored on the session for later callers.
		RTPManager rtpMgr = sip.getRtpManager();
		if (rtpMgr == null) {
			rtpMgr = RTPUtils.createSessionManager(host, port, AudioRTPReceiver.TTL, null);
			sip.setRtpManager(rtpMgr);
		}

		// Index 0 selects the first stream of the processor's output data source.
		sendStream = rtpMgr.createSendStream(processor.getDataOutput(), 0);
	}

	private void initProcessor(Processor ps) {

		// The listener is registered before any state change is requested, so transition events
		// reach controllerUpdate and wake waitForState.
		ps.addControllerListener(this);
		MonitorControl monitor = (MonitorControl) ps
				.getControl("javax.media.control.MonitorControl");
		if (monitor != null) {
			monitor.setEnabled(MONITORED);
		} else {
			logger.debug("Can't not set monitor state");
		}

		// Track controls and the output content descriptor can only be set once the processor is
		// Configured.
		waitForState(ps, Processor.Configured);

		TrackControl[] tracks = ps.getTrackControls();

		// Raw RTP output means each track must take an RTP-ready format.
		ContentDescriptor cd = new ContentDescriptor(ContentDescriptor.RAW_RTP);
		ps.setContentDescriptor(cd);

		for (int i = 0; i < tracks.length; i++) {

			Format format = tracks[i].getFormat();

			logger.info("Input format for RTP conversion: " + format);

			if (tracks[i].isEnabled()) {

				Format[] supported = tracks[i].getSupportedFormats();

				// The first ULAW_RTP audio format enables the track, sets that format and ends the
				// loop, and any other format disables it. For supported formats [LINEAR, ULAW_RTP]
				// the track is disabled, then enabled with ULAW_RTP; with no ULAW_RTP entry it
				// ends disabled.
				for (int j = 0; j < supported.length; j++) {
					// disable video track
					if (supported[j] instanceof VideoFormat) {
						tracks[i].setEnabled(false);
					} else if (supported[j] instanceof AudioFormat) {
						Format chosen = supported[j];
						if (chosen.getEncoding().equals(AudioFormat.ULAW_RTP)) {
							chosen = supported[j];
							tracks[i].setEnabled(true);
							tracks[i].setFormat(chosen);
							break;
						} else {
							tracks[i].setEnabled(false);
						}
					} else {
						tracks[i].setEnabled(false);
					}

				}

			}
		}

		// Realizing builds the renderer controls and the data output used below and in
		// createTransmitter.
		waitForState(ps, Processor.Realized);

		// Set the renderer's buffer size
		setRenderBufferSize(ps, DEF_RENDER_SIZE);

		waitForState(ps, Processor.Prefetched);

	}

	/**
	 * Starts the asynchronous transition, then waits on stateLock. Returns false if interrupted or
	 * if the processor closed before reaching the state. The < test relies on the processor states
	 * rising in the order Configured, Realized, Prefetched.
	 */
	private synchronized boolean waitForState(Processor p, int state) {

		stateFailed = false;
		if (state == Processor.Configured) {
			p.configure();
		} else if (state == Processor.Realized) {
			p.realize();
		} else if (state == Processor.Prefetched) {
			p.prefetch();
		}

		synchronized (stateLock) {
			// Any controller event wakes this loop, so the state is checked again after each
			// wake-up.
			while (p.getState() < state && stateFailed == false) {
				try {
					stateLock.wait();
				} catch (InterruptedException ie) {
					return false;
				}
			}
		}

		return (stateFailed == false);

	}

	/**
	 * Controller listener for audio processor
	 */
	public void controllerUpdate(ControllerEvent evt) {

		Processor p = (Processor) evt.getSourceController();

		if (evt instanceof ControllerClosedEvent) {
			// A close ends any pending waitForState with a false result.
			stateFailed = true;

		}

		if (evt instanceof ControllerEvent) {
			if (logger.isDebugEnabled()) {
				logger.debug("ControllerEvent received: " + evt.toString());
			}
			// Every event wakes the waiters, which then check the processor state for themselves.
			synchronized (stateLock) {
				stateLock.notifyAll();
			}
		}

	}

	/**
	 * Set the audio capture size
	 * 
	 * @param ds
	 *            the sound data source
	 * @param milliseconds
	 *            how long is the buffer in milliseconds
	 */
	private void setBufferControl(DataSource ds, long milliseconds) {
		// If the source offers no BufferControl, its capture buffer keeps its default length.
		Control c = (Control) ds.getControl("javax.media.control.BufferControl");
		if (c != null) {
			((BufferControl) c).setBufferLength(milliseconds);
		}
	}

	/**
	 * Set the audio render size
	 * 
	 * @param ps
	 *            the sound processor
	 * @param milliseconds
	 *            how long is the buffer in milliseconds
	 */
	private void setRenderBufferSize(Processor ps, long milliseconds) {

		// Changes only buffer controls owned by a Renderer, leaving other buffers in the processor
		// as they were.
		Control[] cs = ps.getControls();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof Owned) {
				if (cs[i] instanceof BufferControl) {
					Object owner = ((Owned) cs[i]).getOwner();
					if (owner instanceof Renderer) {
						((BufferControl) cs[i]).setBufferLength(milliseconds);
					}
				}
			}
		}

	}

}
