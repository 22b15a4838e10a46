/*
 * Accepts string drops on the members panels and turns a dropped channel into a move request. The
 * text is split at "<%>" into tag, channel URI and source incident id. The target incident is
 * found from the drop component, and the member handler is asked to move the channel from the
 * source incident to the target.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.TransferHandler;

import net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory;
import net.rendara.ims.client.iws.common.IwsUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Drop target of the members panels: a channel dragged out of one incident (see
 * ChannelPanel's drag handler) and dropped on another incident is moved there.
 */
public class ChannelTransferHandler extends TransferHandler {
	private static Log log = LogFactory.getLog(ChannelTransferHandler.class);

	// the tag ChannelPanel puts before "<%>channel URI<%>source incident id"
	private static final String CHANNEL_TAG = "00231235";
	private static ChannelTransferHandler instance;

	/**
	 * Synchronized so that concurrent first calls still create a single handler.
	 */
	public static synchronized ChannelTransferHandler getInstance() {
		if (instance == null) {
			instance = new ChannelTransferHandler();
		}
		return instance;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// Any string drop is accepted here; whether it is a channel is decided in importData.
		return support.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		try {
			String[] data = ((String) support.getTransferable().getTransferData(DataFlavor.stringFlavor)).split("<%>");
			IncidentFrame target = IwsUtil.extractIncidentFrame(support.getComponent());
			// Refuses text that is not exactly three parts or has another tag, a drop outside an
			// incident frame, and a drop back on the channel's own incident.
			if (data.length != 3 || !CHANNEL_TAG.equals(data[0]) || target == null
					|| data[2].equals(target.getMLNode().getId())) {
				return false;
			}
			DefaultEventHandlerFactory.MEMBER_HANDLER.sendMoveMember(data[2], target.getMLNode().getId(), data[1]);
			return true;
		} catch (UnsupportedFlavorException e) {
			log.error("", e);
		} catch (IOException e) {
			log.error("", e);
		}
		return false;
	}
}
