/*
 * Static helpers that prepare JMF media for an RTP call. createSessionManager builds an RTP
 * session bound to a local address and aimed at one destination. createCaptureDataSource looks up
 * capture devices by name, sets their formats through initializeCaptureDataSource and matches,
 * merges separate audio and video sources, and connects the result. Failures are mostly reported
 * by returning null rather than throwing, so callers must check each result. The detection methods
 * load classes by name and instantiate them, or move a renderer to the front of the JMF renderer
 * list.
 */
package net.dalnovan.ims.client.common.rtp;

import com.sun.media.rtp.RTPSessionMgr;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.IncompatibleSourceException;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoDataSourceException;
import javax.media.PlugInManager;
import javax.media.Renderer;
import javax.media.control.FormatControl;
import javax.media.format.AudioFormat;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.DataSource;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.SessionAddress;

import net.dalnovan.ims.system.AppContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RTPUtils {
	
	private static Log logger =  LogFactory.getLog(RTPUtils.class);
	
	
	/**
	 * Returns an initialized session manager with one target, or null if JMF yields no manager or
	 * if the address lookup, initialize or addTarget throws; that exception is logged. The
	 * listener, if given, is attached before the session is initialized.
	 */
	public static RTPSessionMgr createSessionManager( String strAddress, int port,
											   int nTtl,ReceiveStreamListener listener)
	
	{
		RTPSessionMgr mngrSession;
		mngrSession = (RTPSessionMgr)RTPManager.newInstance();
		if (mngrSession == null) {
			return null;
		}
	    if ( listener != null ) mngrSession.addReceiveStreamListener(listener); 
		 
		try	{
			InetAddress addrDest = InetAddress.getByName(strAddress);
			SessionAddress localAddr;
			SessionAddress destAddr;
			// For a multicast group, the local and destination addresses are both the group
			// address and port with the given TTL. For unicast, the session binds to the
			// application's configured local IP on the same port, sends to the destination, and
			// the TTL is not used.
			if (addrDest.isMulticastAddress()) {
				localAddr = new SessionAddress( addrDest, port, nTtl);
				destAddr = new SessionAddress( addrDest, port, nTtl);
			}
			else {
				localAddr = new SessionAddress( AppContext.instance().getBindingLocalIPAddress(), port);
				destAddr = new SessionAddress( addrDest, port);
			}
			mngrSession.initialize( localAddr);
			mngrSession.addTarget( destAddr);
	    }
		catch (Exception e)
		{
			logger.error("", e);
			return null;
		}
		return  mngrSession;
	}	
	
	/**
	 * Loads two detection classes by name and instantiates each one that loaded; a class that
	 * fails to load is logged and skipped. Throws only when none of the four slots holds a class.
	 */
	public static void  detectCaptureDevice() throws Exception {
	    Class directAudio = null;
	    Class autoAudio = null;
	    Class autoVideo = null;
	    Class autoVideoPlus = null;
	    
	    // Detect Direct Audio
		try {
			directAudio = Class.forName("DirectSoundAuto");
		} catch (Exception e) {
			logger.error("", e);
		}		
	
	    // Detect JavaSoundAudio
		try {
		    autoAudio = Class.forName("JavaSoundAuto");
		} catch (Exception e) {
			logger.error("", e);
		}

	    if (directAudio == null && autoAudio == null &&  autoVideo == null && autoVideoPlus == null) {
	         throw new Exception("No audio device detected");
	    }

		// Instantiate the detection class.		
	    if (directAudio != null) directAudio.newInstance();
	    if (autoAudio != null) autoAudio.newInstance();
	    if (autoVideo != null) autoVideo.newInstance();
	    if (autoVideoPlus != null) autoVideoPlus.newInstance();
	    
	}
	

		
	/**
	 * Returns a connected DataSource for the named audio and/or video devices. It returns null
	 * when both names are null, when any device step fails, when merging fails or when connect
	 * throws IOException. Two different names give two sources merged into one; the same name for
	 * both gives a single source whose format is set twice, audio first and then video.
	 */
	public static DataSource createCaptureDataSource(String strAudioDevice,Format audioFormat,
									   String strVideoDevice,Format videoFormat){
		DataSource dsOne = null;
		DataSource dsTwo = null;
		DataSource ds = null;
		
		// Check DataSource type
		if ((strAudioDevice == null)  && (strVideoDevice == null)) {
			return null;
		}
		else if ((strAudioDevice != null)  && (strVideoDevice != null)) {
			if (!strAudioDevice.equals(strVideoDevice))
			{
				dsOne = initializeCaptureDataSource(null, strAudioDevice, audioFormat);
				if (dsOne == null) {
					return null;
				}	
				dsTwo = initializeCaptureDataSource(null, strVideoDevice, videoFormat);
			    if (dsTwo == null) {
			    	return null;
			    }	
			
			    DataSource[] sources = { dsOne, dsTwo };
			    try {
			    	ds = Manager.createMergingDataSource(sources);
			    } 
			    catch (IncompatibleSourceException ise) {
			    	// merged source stays null, so no data source is returned
			    }
			    // A failed merge leaves ds null, which the null check below turns into a null
			    // result.
			    dsOne = ds;
			}    
			else
			{
				dsOne = initializeCaptureDataSource(null, strAudioDevice, audioFormat);
				if (dsOne == null) {
					return null;
				}
				// Passing dsOne skips the device lookup, so the video format is applied to the
				// same source that already took the audio format.
				dsOne = initializeCaptureDataSource(dsOne, strVideoDevice, videoFormat);
			    
			}
		}
		else if (strAudioDevice != null)
			dsOne = initializeCaptureDataSource(null, strAudioDevice, audioFormat);
		else 
			dsOne = initializeCaptureDataSource(null, strVideoDevice, videoFormat);
	    
	    if (dsOne == null) {
	        return null;
	    }	
	    
	    try	{
	        dsOne.connect();
	    }
	    catch (IOException ioe) {
	        return null;
	    }
	    return dsOne;
	}
	
	/*
	 * Initialize the data source for the named capture device, unless a data
	 * source is already given, and set its capture format. Return the
	 * DataSource, or null on failure.
	 */
	public static DataSource initializeCaptureDataSource(DataSource ds,
									 String deviceName, Format format) {
	   // Find the capture device by name if no data source was given.
	   CaptureDeviceInfo cdi = null;
	   DataSource dataSource = ds;
	   if (ds == null)
	   {
		   cdi = CaptureDeviceManager.getDevice(deviceName);
	       if (cdi == null) {
		        return null;
	       }	
	       MediaLocator deviceURL = cdi.getLocator();
	
	       // Create a DataSource given the media locator.
	       try
	       {
	          dataSource = Manager.createDataSource(deviceURL);
	          if (dataSource == null){
	            return null;
	          }	
	       } 
	       catch (NoDataSourceException ndse) {
	          ndse.printStackTrace();
	          return null;
	       }
	       catch (IOException ioe) {
	          return null;
	       }
	   }
	   // Take a default format from the device if none was given.
	   if (format  == null)
	   {
	       // A default is available only when the device was looked up here; with a
	       // caller-supplied source, cdi stays null and so does format.
	       if (cdi != null)
	       {
	    	   Format[] formats = cdi.getFormats();
	    	   // The eighth advertised format is taken only when the device lists at least eight;
	    	   // otherwise format stays null.
	    	   if (formats.length > 7)
	    	   {
	    		   format = formats[7];
	    	   }
	       }
	       
	   }
	
	   if (format != null && !(dataSource instanceof CaptureDevice)) 
		   return null;
	
	   // Set the capture format.
	   FormatControl[] formatControls =((CaptureDevice)dataSource).getFormatControls();
	
	   if (formatControls == null || formatControls.length == 0)
	   {
		   return null;   
	   }
	   else {
		   // The first non-null control whose supported formats match the requested one receives
		   // it and ends the search. A control reporting a null supported list aborts with null,
		   // and if no control matches, the method returns null.
		   for (int i = 0; i < formatControls.length; i++)
		   {
			   if (formatControls[i] == null) continue;
	         
			   Format[] formats = formatControls[i].getSupportedFormats();
			   if (formats == null) {
				   return null;
			   }
			   if (matches(format, formats) != null)
			   {
				   formatControls[i].setFormat(format);
				   return dataSource;
			   }   
		   }	   
	   }
	
	   return null;
	}

	/*
	 * Check if a specified format is contained in a list of formats.
	 * Return the format if there is a match.
	 */
	private static Format matches(Format format, Format [] supported)
	{
	    if (supported == null)  return null;
	    
	    for (int i = 0; i < supported.length; i++) {
	         // Entries are tested in order, so the first supported format that matches wins.
	         if (supported[i].matches(format))  return supported[i];
	    }	
	
	    return null;
	}
		
	
	/* detectDirectAudio attempts to detect whether or not DirectAudio is available.
	 * If it is available, then force the JMF registry to build a PlugIn list with
	 * DirectAudio first.
	 */
	private static void detectDirectAudio() {
	    Renderer rend;
	    Class cls;

	    int plType = 4;
	    String dar = "com.sun.media.renderer.audio.DirectAudioRenderer";

	    try {
	        // Each lookup must succeed before the renderer is created; a missing class jumps to
	        // the outer catch and is logged only at debug level.
	        cls = Class.forName("VFWAuto");
	        cls = Class.forName("com.sun.media.protocol.dsound.DSound");
	        cls = Class.forName(dar);
	        rend = (Renderer) cls.newInstance();
	        try {
	            // The renderer is opened with 44.1 kHz 16-bit stereo linear audio before its
	            // supported input formats are read and registered.
	            AudioFormat af = new AudioFormat(AudioFormat.LINEAR, 44100,16, 2);
	            rend.setInputFormat(af);
	            rend.open();
	            Format[] inputFormats = rend.getSupportedInputFormats();

	            PlugInManager.addPlugIn(dar, inputFormats, new Format[0], plType);
	            Vector rendList = PlugInManager.getPlugInList(null, null, plType);

	            int listSize = rendList.size();
	            // addPlugIn appends the renderer, so when it is the last entry it is moved to
	            // index 0 and the reordered list is committed; if it sits elsewhere, the list is
	            // left unchanged.
	            if (rendList.elementAt(listSize - 1).equals(dar)) {
	                rendList.removeElementAt(listSize -1);
	                rendList.insertElementAt(dar, 0);
	                PlugInManager.setPlugInList(rendList, plType);
	                PlugInManager.commit();
	            }
	            rend.close();
	        } catch(Throwable tt) {
	            logger.debug("Detection for direct audio failed.", tt);
	        }
	    } catch(Throwable tt) {
	        logger.debug("Detection for direct audio failed.", tt);
	    }
	}
	
}
