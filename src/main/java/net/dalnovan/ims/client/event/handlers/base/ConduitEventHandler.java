/*
 * Translates conduit events into updates on the incident windows, and builds the outgoing conduit
 * events this client sends. handleEvent dispatches on event type. Each handler resolves the
 * incident, conduit and endpoint nodes, then drives the IncidentFrame that the IncidentsFrame
 * singleton's incident manager returns for that incident: mute, activity, video, progress bars,
 * the activity panel and the optional log file. File datagrams carry lists of property maps, which
 * are matched by numeric Identifier against the shared file store held in AppContext. The
 * "isRemote" setting adds SIP audio setup, playback start and pause, and an FTP copy to local
 * disk. The send methods fill an MLEventImpl and pass it to sendEvent.
 */
package net.dalnovan.ims.client.event.handlers.base;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sip.SipException;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.dalnovan.ims.app.event.handlers.MLHandlerException;
import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.app.event.model.MLEventImpl;
import net.dalnovan.ims.client.audioDeviceSocket.audioDeviceServer;
import net.dalnovan.ims.client.audioDeviceSocket.audioSocketConnection;
import net.dalnovan.ims.client.common.MLFTPClient;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.process.ExitListener;
import net.dalnovan.ims.client.common.process.ListenableProcess;
import net.dalnovan.ims.client.common.sip.MLSipClient;
import net.dalnovan.ims.client.fileshare.manager.SharedFileStore;
import net.dalnovan.ims.client.model.AbstractMLNode;
import net.dalnovan.ims.client.model.ConduitKindType;
import net.dalnovan.ims.client.model.ConduitNameType;
import net.dalnovan.ims.client.model.ConduitNode;
import net.dalnovan.ims.client.model.ControlNameType;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.FlowState;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.manager.MLIncidentManager;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.dndfilelist.DnDFileIdentifier;
import net.rendara.ims.client.dndfilelist.DnDFileListPanel;
import net.rendara.ims.client.iws.guirevamp.ChannelPanel;
import net.rendara.ims.client.iws.guirevamp.IncidentFrame;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.guirevamp.TalkGroupFrame;
import net.rendara.ims.client.iws.ui.dialog.DialogProgress;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.io.CopyStreamAdapter;

/**
 * <code>ConduitEventHandler</code> is responsible to process conduit events
 * 
 */
public class ConduitEventHandler extends AbstractEventHandler {
	private static Log logger = LogFactory.getLog(ConduitEventHandler.class);
	/**
	 * Read once at construction and used by handleFlowStatus. handleGlobalConduit and
	 * handleFileDownload read the same setting again on each call.
	 */
	private boolean isRemoteClient;

	public ConduitEventHandler() {
		SysConfigurator sysCfg = SysConfigurator.getInstance();
		// The "isRemote" entry must hold a Boolean; a missing entry makes the unboxing throw
		// NullPointerException and the handler cannot be built.
		isRemoteClient = (Boolean) sysCfg.getConfig("isRemote");
	}

	@Override
	public void handleEvent(MLEvent event) throws MLHandlerException {
		if (event == null) {
			logger.debug("Null event passed");
			return;
		}

		if (EventType.CREATE_GLOBAL_CONDUIT == event.getEventType()) {
			handleGlobalConduit(event);
		} else if (EventType.CONDUIT_FLOW_STATUS == event.getEventType()) {
			handleFlowStatus(event);
		} else if (EventType.CONDUIT_DATAGRAME == event.getEventType()) {
			handleDatagram(event);
		} else if (EventType.REMOVE_INCIDENT_CONDUIT == event.getEventType()) {
			handleRemoveIncidentConduit(event);
		} else if (EventType.UPDATE_INCIDENT_CONDUIT == event.getEventType()) {
			handleConduitUpdate(event);
		} else if (EventType.CONDUIT_ASSOC_CONTROL_STATUS == event.getEventType()) {
			handleConduitAssocationStatus(event);
		} else {
			String msg = "Unhandled event: " + event.getEventType();
			logger.warn(msg);
		}
	}

	/**
	 * The conduit and member must both resolve, or MLHandlerException is thrown. After that,
	 * RxEnable, TxEnable, RxActive and FlowState are each applied when present, so one event may
	 * carry several. Example: TxEnable "true" on the ICOM conduit marks the member active, writes
	 * an intercom line to the activity log and lights the conduit. logEvent runs only when nothing
	 * threw.
	 */
	private void handleFlowStatus(MLEvent event) throws MLHandlerException {
		IncidentMLNode incident = getIncidentNode(event);
		IncidentFrame incFrame = IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
		// A missing "Conduit" property makes toString throw NullPointerException before the null
		// checks below are reached.
		String conduitName = event.getProperty("Conduit").toString();
		conduitName = event.getProperty("Conduit").toString();
		ConduitNode conduit = incident.getConduitByName(conduitName);
		EndpointMLNode epNode = getMemberNodeFromIncident(incident, event);

		if (conduit == null) {
			throw new MLHandlerException("Conduit Name is not found: " + conduitName);
		}

		if (epNode == null) {
			throw new MLHandlerException("Member can't be found in inciden: " + incident.getName());
		}

		// Boolean.parseBoolean gives true only for "true" in any letter case. For audio the value
		// is inverted into a mute flag, so RxEnable "false" calls setConduitMute with true. Video
		// toggles the member's channel panel, and other conduit kinds are ignored.
		if (event.getProperty("RxEnable") != null) {
			boolean enable = Boolean.parseBoolean(event.getProperty("RxEnable").toString());
			if (ConduitKindType.AUDIO == conduit.getType()) {
				setConduitMute(incident, conduit, !enable);
			}

			if (ConduitKindType.VIDEO == conduit.getType()) {
				fireVideoEnable(incident, epNode, enable);
			}
		}

		if (event.getProperty("TxEnable") != null) {
			boolean enable = Boolean.parseBoolean(event.getProperty("TxEnable").toString());
			// The member row is updated first, which also writes the activity line, and then the
			// conduit-level indicator.
			setMemberConduitTXEnable(incident, conduit, epNode, enable);
			setConduitTXEnable(incident, conduit, enable);

		}

		// RxActive drives the same member and conduit updates as TxEnable. On a remote client it
		// also starts or pauses the received audio stream. The screen is woken and, on a
		// talk-group frame, the member is shown as last speaker whether enable is true or false.
		if (event.getProperty("RxActive") != null) {
			boolean enable = Boolean.parseBoolean(event.getProperty("RxActive").toString());
			if (isRemoteClient) {
				activatePlaybackEngine(enable);
			}
			setMemberConduitTXEnable(incident, conduit, epNode, enable);
			setConduitTXEnable(incident, conduit, enable);
			GuiUtils.wakeUpScreen();
			if (TalkGroupFrame.class.isInstance(incFrame)) {
				((TalkGroupFrame) incFrame).setLastSpeakerText(epNode.getName());
			}
		}

		if (event.getProperty("FlowState") != null) {
			// A null, IDLE, FAILED or CONNECTED state removes the member's progress bar; any other
			// state is shown as progress text.
			FlowState flowState = FlowState.parse(event.getProperty("FlowState").toString());
			fireFlowStateChange(incident, conduit, epNode, flowState);
		}
		logEvent(event);
	}

	/**
	 * The sender is found among the incident's children by SourceEndpointId. The conduit name
	 * picks text or file handling, and datagrams on any other conduit are dropped without error.
	 */
	private void handleDatagram(MLEvent event) throws MLHandlerException {
		IncidentMLNode incident = getIncidentNode(event);
		String conduitName = event.getProperty("Conduit").toString();
		ConduitNode conduit = incident.getConduitByName(conduitName);
		String epId = event.getProperty("SourceEndpointId").toString();
		EndpointMLNode epNode = (EndpointMLNode) incident.getChildById(epId);

		if (epNode == null) {
			throw new MLHandlerException(epId + " doens't belong to this incident");
		}

		if (ConduitNameType.TEXTMSG.toString().equals(conduit.getName())) {
			// The outgoing side, sendConduitDatagram, passes text through encode; here the
			// received Datagram goes through decode.
			String text = decode(event.getProperty("Datagram").toString());
			fireTextMessageUpdate(incident, conduit, epNode, text);
		} else if (ConduitNameType.FILE.toString().equals(conduit.getName())) {
			processFileEvent(incident, epNode, event);
		}
	}

	/**
	 * The properties are tested in a fixed order and only the first one present is handled. Each
	 * value is cast without checking to a list of property maps. Unshare responses and unavailable
	 * notifications share handleFileUnavailable, so both remove the file from the store.
	 */
	private void processFileEvent(IncidentMLNode incident, EndpointMLNode srcEp, MLEvent event) {
		if (event.getProperty("FileAvailableNotification") != null) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) event.getProperty("FileAvailableNotification");
			handleFileAvailable(incident, srcEp, list);
		} else if (event.getProperty("FileShareResponse") != null) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) event.getProperty("FileShareResponse");
			handleFileShareResponse(incident, srcEp, list);
		} else if (event.getProperty("FileDownloadResponse") != null) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) event.getProperty("FileDownloadResponse");
			handleFileDownload(incident, srcEp, list);
		} else if (event.getProperty("FileCancelDownloadResponse") != null) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) event.getProperty("FileCancelDownloadResponse");
			handleFileCancelDownload(incident, srcEp, list);
		} else if (event.getProperty("FileUnshareResponse") != null) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) event.getProperty("FileUnshareResponse");
			handleFileUnavailable(incident, srcEp, list);
		} else if (event.getProperty("FileUnavailableNotification") != null) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) event.getProperty("FileUnavailableNotification");
			handleFileUnavailable(incident, srcEp, list);
		}
	}

	/**
	 * Works as an upsert keyed by Name. An unknown conduit is created and added to the incident,
	 * and a known one has its Type and Flow overwritten in place.
	 */
	private void handleConduitUpdate(MLEvent event) {
		IncidentMLNode incidentNode = getIncidentNode(event);
		String conduitName = event.getProperty("Name").toString();
		ConduitNode conduit = incidentNode.getConduitByName(conduitName);
		if (conduit == null) {
			conduit = createConduitNode(event);
			incidentNode.addConduit(conduit);
		} else {
			updateConduitNode(event, conduit);
		}
	}

	/**
	 * Only EXTERNAL_PTT is acted on. Every patch is unselected first and then each conduit in
	 * Association is selected again, so afterwards the selection matches the list. An empty
	 * Control string returns early, and a missing Association list leaves nothing selected.
	 */
	private void handleConduitAssocationStatus(MLEvent event) {
		String ctrlStr = event.getProperty("Control").toString();
		if (StringUtils.isEmpty(ctrlStr)) {
			return;
		}
		ControlNameType control = ControlNameType.parse(ctrlStr);
		if (ControlNameType.EXTERNAL_PTT == control) {
			fireUnSelectAllPatch();

			List<Map<String, Object>> list = (List<Map<String, Object>>) event.getProperty("Association");
			if (list == null) {
				return;
			}
			for (Map<String, Object> properties : list) {
				conduitSelectStatusUpdate(properties);
			}
		}
	}

	/**
	 * Each map names an incident by IncidentNetId, which is looked up in the incident list
	 * manager, and a conduit within it by name.
	 */
	private void conduitSelectStatusUpdate(Map<String, Object> properties) {
		String incidentId = properties.get("IncidentNetId").toString();
		MLIncidentManager incListMgr = AppContext.instance().getIncidentListMgr();
		IncidentMLNode incidentNode = (IncidentMLNode) incListMgr.getNodeById(incidentId);
		String conduitName = properties.get("Conduit").toString();
		ConduitNode conduit = incidentNode.getConduitByName(conduitName);
		firePatchSelectUpdate(incidentNode, conduit);
	}

	/**
	 * Asks the incident manager to unselect all selected patches
	 */
	private void fireUnSelectAllPatch() {
		IncidentsFrame.getInstance().getIncidentMgr().unselectPatch();
	}

	/**
	 * RADIO selects transmit and ICOM selects intercom, using the same mouse handlers the UI uses,
	 * with a null mouse event. Other conduit names change nothing.
	 */
	private void firePatchSelectUpdate(IncidentMLNode incident, ConduitNode conduit) {
		IncidentFrame incFrame = IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
		if (ConduitNameType.RADIO.toString().equals(conduit.getName())) {
			incFrame.mouseClickedSelectTx(null);
		} else if (ConduitNameType.ICOM.toString().equals(conduit.getName())) {
			incFrame.mouseClickedSelectIcom(null);
		}
	}

	/**
	 * The name goes to AbstractMLNode.newInstance and is also set with setName. Type and Flow are
	 * then copied from the event by updateConduitNode.
	 */
	private ConduitNode createConduitNode(MLEvent event) {
		String name = event.getProperty("Name").toString();
		ConduitNode node = (ConduitNode) AbstractMLNode.newInstance(name, null, MLNode.NodeType.CONDUIT);
		node.setName(name);
		updateConduitNode(event, node);
		return node;
	}

	/**
	 * A null event or node does nothing. Only properties present in the event overwrite fields, so
	 * an update without Flow keeps the existing flow.
	 */
	private void updateConduitNode(MLEvent event, ConduitNode node) {
		if (event == null || node == null) {
			return;
		}
		if (event.getProperty("Type") != null) {
			node.setKindType(ConduitKindType.parse(event.getProperty("Type").toString()));
		}

		if (event.getProperty("Flow") != null) {
			node.setFlow(event.getProperty("Flow").toString());
		}
	}

	/**
	 * A missing incident or Name property throws MLHandlerException. An unknown conduit name is
	 * not an error: dispose and the UI disable run only when a node was found.
	 */
	private void handleRemoveIncidentConduit(MLEvent event) throws MLHandlerException {
		IncidentMLNode incidentNode = getIncidentNode(event);
		if (incidentNode == null) {
			throw new MLHandlerException(event.getEventType().toString() + ":Incident can't be found");
		}
		if (event.getProperty("Name") == null) {
			throw new MLHandlerException(event.getEventType().toString() + ":Conduit name is not provided");
		}
		String name = event.getProperty("Name").toString();
		ConduitNode node = incidentNode.getConduitByName(name);
		incidentNode.removeCondiut(node);
		if (node != null) {
			node.dispose();
			fireConduitRemove(incidentNode, node);
		}
	}

	/**
	 * The conduit is added to the global conduit manager, which is an IncidentMLNode. An audio
	 * conduit on a remote client opens a SIP session from its Flow URI and starts the audio device
	 * monitor. File conduits and other kinds are only logged.
	 */
	private void handleGlobalConduit(MLEvent event) {
		ConduitNode node = createConduitNode(event);
		IncidentMLNode gcMgr = AppContext.instance().getGlobalConduitMgr();
		gcMgr.addConduit(node);

		if (ConduitKindType.AUDIO == node.getType()) {
			SysConfigurator sysCfg = SysConfigurator.getInstance();
			Boolean isRemote = (Boolean) sysCfg.getConfig("isRemote");
			if (isRemote) {
				initSipClient(node);
				initAudioDeviceMonitor();
			}
		} else if (ConduitKindType.FILE == node.getType()) {
			logger.info("Dropzone received: " + node.getFlow());
		} else {
			logger.info("Unsupported global conduit type: " + node.getType().toString());
		}
	}

	/**
	 * Called only when isRemoteClient is true. Without a received stream there is nothing to start
	 * or pause, so it returns.
	 */
	private void activatePlaybackEngine(boolean isEnable) {
		if (AppContext.instance().getSipClient().sip.getRxStream() == null) {
			return; // the peer hung up
		}
		if (isEnable) {
			AppContext.instance().getSipClient().sip.getRxStream().start();
		} else {
			AppContext.instance().getSipClient().sip.getRxStream().pause();
		}
	}

	private void fireConduitRemove(IncidentMLNode incident, ConduitNode conduit) {
		IncidentFrame incFrame = IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
		// A removed conduit stays on the frame but is shown as disabled.
		incFrame.setConduitEnable(conduit, false);
	}

	private void setConduitMute(IncidentMLNode incident, ConduitNode conduit, boolean isMute) {
		IncidentFrame incFrame = IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
		incFrame.setConduitMute(conduit, isMute);
	}

	private void setConduitTXEnable(IncidentMLNode incident, ConduitNode conduit, boolean isActive) {
		IncidentFrame incFrame = IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
		incFrame.setConduitActive(conduit, isActive);
	}

	/**
	 * Writes an activity line for both activation and deactivation. ICOM conduits use the intercom
	 * message key and all others use the transmit key, each with the log time and the member's
	 * formatted name. The same line goes to the incident log file when a log writer exists.
	 */
	private void setMemberConduitTXEnable(IncidentMLNode incident, ConduitNode conduit, EndpointMLNode epNode, boolean isActive) {
		IncidentFrame incFrame = IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
		incFrame.getMembersPanel().setMemberConduitActive(conduit, epNode, isActive);
		String label = "ERROR";
		if (ConduitNameType.ICOM.toString().equals(conduit.getName())) {
			label = I18NUtils.getString("ui.activity.log.icom", GuiUtils.getFormatedLogTime(), epNode.getFormatedName());
		} else {
			label = I18NUtils.getString("ui.activity.log.tx", GuiUtils.getFormatedLogTime(), epNode.getFormatedName());
		}
		incFrame.getActivityPanel().writeText(label);

		//FileWritter
		if(incFrame.getLogWriter() != null){
		    incFrame.getLogWriter().writeToFile(label, incFrame.getIncidentName());
		}
	}

	/**
	 * The messages panel gets "time [member]:" followed by a newline and the text. The frame's
	 * text notification is set and the screen is woken. The log file line is built by the writer's
	 * own formatter from the member's natural name.
	 */
	private void fireTextMessageUpdate(IncidentMLNode incident, ConduitNode conduit, EndpointMLNode epNode, String text) {
		StringBuilder builder = new StringBuilder(GuiUtils.getFormatedLogTime());
		builder.append(" [").append(epNode.getFormatedName()).append("]:\n");
		builder.append(text);

		IncidentFrame incFrame = IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
		incFrame.getMessagesPanel().writeText(builder.toString());
		incFrame.setTextNotification(true);
		GuiUtils.wakeUpScreen();

		//FileWritter
		if(incFrame.getLogWriter() != null){
		    //File write has to have the same format as the Log
		    String activityLog = incFrame.getLogWriter().MessageFormatter(GuiUtils.getFormatedLogTime(), epNode.getNaturalName(), text);
		    incFrame.getLogWriter().writeToFile(activityLog, incFrame.getIncidentName());
		}
	}

	/**
	 * Only RESOURCE members that have a panel are changed; that panel is cast to ChannelPanel.
	 */
	private void fireVideoEnable(IncidentMLNode incident, EndpointMLNode epNode, boolean isEnable) {
		IncidentFrame incFrame = IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
		JPanel panel = incFrame.getMembersPanel().getMemberHolderPanel().getPanelFromMLNode(epNode);
		if (panel != null && MLNode.NodeType.RESOURCE == epNode.getNodeType()) {
			ChannelPanel chanPanel = (ChannelPanel) panel;
			chanPanel.setVideoOn(isEnable);
		}
	}

	/**
	 * The member's panel is cast to ChannelPanel. A member without a panel only produces a
	 * warning.
	 */
	private void fireFlowStateChange(IncidentMLNode incident, ConduitNode conduit, EndpointMLNode epNode, FlowState flowState) {
		IncidentFrame incFrame = IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
		JPanel panel = incFrame.getMembersPanel().getMemberHolderPanel().getPanelFromMLNode(epNode);
		if (panel != null) {
			ChannelPanel chanPanel = (ChannelPanel) panel;
			if (flowState == null || FlowState.IDLE == flowState || FlowState.FAILED == flowState || FlowState.CONNECTED == flowState) {
				chanPanel.disposeProgressBar();
			} else {
				chanPanel.setProgressBarText(flowState.toString(), chanPanel.getUri().getFormatedURIString());
			}
		} else {
			if (logger.isWarnEnabled()) {
				logger.warn("The channel does not exist: " + epNode.getFormatedName());
			}
		}
	}

	/**
	 * Identifier must be numeric, because Long.parseLong throws otherwise; Title, Size and
	 * Timestamp are required, while Location and DownloadState are optional. Example: Identifier
	 * "42" from a remote member with DownloadState "STARTED" creates store entry 42, opens its
	 * progress dialog, sets status STARTED and queues it for the UI.
	 */
	private void handleFileAvailable(IncidentMLNode incident, EndpointMLNode srcEp, List<Map<String, Object>> list) {
		for (Map<String, Object> properties : list) {
			String tempId = properties.get("Identifier").toString();
			long fileId = Long.parseLong(tempId);
			String fileName = properties.get("Title").toString();
			String size = properties.get("Size").toString();
			String timeStampe = properties.get("Timestamp").toString();

			String filePath = null;
			String downloadState = null;
			if ( properties.get("Location") != null ) {
			    filePath = properties.get("Location").toString();
			}

			if( properties.get("DownloadState") != null ) {
			    downloadState = properties.get("DownloadState").toString();
			}

			SharedFileStore fileStore = AppContext.instance().getFileStore();
			// An existing entry is reused, so source, incident, name and location are set only
			// when the file is first seen. Timestamp and size below are refreshed on every
			// notification.
			DnDFileIdentifier fileIdentifier = fileStore.getFileById(fileId);
			if (fileIdentifier == null) {
				fileIdentifier = new DnDFileIdentifier();
				fileIdentifier.setFileNumber(fileId);
				fileIdentifier.setSourceEp(srcEp);
				fileIdentifier.setIncident(incident);
				fileIdentifier.setFileName(fileName);
				fileIdentifier.setLocation(filePath);
				// The entry is stored before its remaining fields are set; later lookups by the
				// same id return this same instance.
				fileStore.addFile(fileIdentifier);
			}

			fileIdentifier.setTimeStamp(Long.parseLong(timeStampe));
			fileIdentifier.setFileSize(size);
			IwsMLNode localIws = AppContext.instance().getLocalIws();
			// Files shared by this workstation are marked local with share status COMPLETED, so
			// DownloadState is ignored for them.
			if (localIws.equals(fileIdentifier.getSourceEp())) {
				fileIdentifier.setFileLocal(true);
				fileIdentifier.setShareStatus(FlowState.COMPLETED);
			}

			if (!fileIdentifier.isFileLocal() && downloadState != null) {
			    FlowState status = FlowState.parse(downloadState);
			    if ( FlowState.STARTED == status ) {
				initFileDownloadProcess(fileIdentifier, incident);
			    }
			    fileIdentifier.setFileStatus(status);
			}
			fireFileAvailable(incident, fileIdentifier);
		}
	}

	private void resetFileState(DnDFileIdentifier file) {
	    file.setFileStatus(FlowState.NOT_STARTED);
	}

	/**
	 * Unknown identifiers are skipped. A null incident stops the rest of the list, since it
	 * returns rather than continues. Location is replaced when present, and the raw Status string
	 * is stored before fireFileShareResponse acts on it.
	 */
	private void handleFileShareResponse(IncidentMLNode incident, EndpointMLNode srcEp, List<Map<String, Object>> list) {
		SharedFileStore fileStore = AppContext.instance().getFileStore();
		for (Map<String, Object> temp : list) {
			String id = temp.get("Identifier").toString();
			String status = temp.get("Status").toString();
			DnDFileIdentifier file = fileStore.getFileById(Long.parseLong(id));
			if (file == null) {
				if (logger.isDebugEnabled()) {
					logger.debug(" File does not exist: " + id);
				}
				continue;
			}
			if (incident == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Incident requested does not exist");
				}
				return;
			}
			if (temp.get("Location") != null) {
				String location = temp.get("Location").toString();
				file.setLocation(location);
			}

			file.setShareStatus(status);
			fireFileShareResponse(incident, file);
		}
	}

	/**
	 * Also serves cancel responses. STARTED opens a progress dialog and PROCEEDING stores the
	 * reported Progress string. On a non-remote client, and for every status on a remote client
	 * except COMPLETED, the status is stored and fireFileDownload logs it when it is final.
	 */
	private void handleFileDownload(IncidentMLNode incident, EndpointMLNode srcEp, List<Map<String, Object>> list) {
		SharedFileStore fileStore = AppContext.instance().getFileStore();
		for (Map<String, Object> temp : list) {
		    String id = temp.get("Identifier").toString();
		    String statusStr = temp.get("Status").toString();
		    String progressStr = (temp.get("Progress") != null) ? temp.get("Progress").toString() : null;
			DnDFileIdentifier file = fileStore.getFileById(Long.parseLong(id));
			if (file == null) {
				if (logger.isDebugEnabled()) {
					logger.debug(" File does not exist: " + id);
				}
				continue;
			}

			if (incident == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Incident requested does not exist");
				}
				return;
			}

			FlowState status = FlowState.parse(statusStr);
			if ( FlowState.STARTED == status ) {
			    initFileDownloadProcess(file, incident);			    
			} else if ( FlowState.PROCEEDING == status ){
			    file.setProgress(progressStr);
			}

			SysConfigurator sysCfg = SysConfigurator.getInstance();
			// Read again for each file; a missing or non-Boolean entry fails here as in the
			// constructor.
			Boolean isRemoteClient = (Boolean) sysCfg.getConfig("isRemote");
			if ( isRemoteClient ) {
			    // On a remote client, COMPLETED means only the first stage is done. A progress
			    // dialog is opened for the FTP copy to local disk, and that copy reports the final
			    // result through fireFileDownload.
			    if ( FlowState.COMPLETED == status ) {
				file.setFileStatus(status);
				initFileDownloadProcess(file, incident);
				initDownloadToLocal(file, incident);
				continue;
			    } else {
				file.setFileStatus(status);
				fireFileDownload(incident, file);
				continue;
			    }
			}
			file.setFileStatus(status);
			fireFileDownload(incident, file);
		}
	}

	/**
	 * The copy goes to a temporary file named by the file id in the destination's directory, then
	 * replaces the destination. Size is the reported size times MLFTPClient.KB. Example: Size
	 * "2048" gives 2048 * KB bytes, and after 1024 * KB bytes the progress is 50.
	 */
	private void initDownloadToLocal(final DnDFileIdentifier fileIdentifier, final IncidentMLNode incident) {
	    File file = new File(fileIdentifier.getLocation());
	    final String filePath = file.getParent() + "//" + String.valueOf(fileIdentifier.getFileId());
	    final long size = Long.parseLong(fileIdentifier.getFileSize()) * MLFTPClient.KB;
	    
	    // Status and progress are reset before the transfer starts, so the UI sees the local stage
	    // from zero.
	    fileIdentifier.setFileStatus(FlowState.DOWNLOADING_TO_LOCAL);
	    fileIdentifier.setProgress("0");
	    
	    IncidentFrame incFrame = IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
	    MLFTPClient client = incFrame.getInstanceOfFTPClient();
	    // The FTP client comes from the incident frame and is stored on the file identifier for
	    // the duration of the transfer.
	    fileIdentifier.setFTPClient(client);
	    try {
		client.retrieveFile(filePath, new ExitListener() {
		    @Override
		    public void actionPerform(ListenableProcess p) {
			// A result that is not a Boolean changes nothing and logs nothing. True moves the
			// temporary file over the destination, after deleting any existing file, and sets
			// COMPLETED, or FAILED if the rename fails. False sets FAILED.
			if ( p.getResult() instanceof Boolean ) {
			    if ( (Boolean) p.getResult() ) {
				File tempFile = new File(filePath);
				File dest = new File(fileIdentifier.getLocation());
				if ( dest.exists() ) {
				    dest.delete();
				}
				if ( tempFile.renameTo(dest) ) {
				    fileIdentifier.setFileStatus(FlowState.COMPLETED);
				    tempFile.delete();
				} else {
				    fileIdentifier.setFileStatus(FlowState.FAILED);
				    logger.error("Fail to move the downloaded file: " + filePath);
				}
			    } else {
				fileIdentifier.setFileStatus(FlowState.FAILED);
				logger.error("Fail to download the file: " + filePath);
			    }			    
			    fireFileDownload(incident, fileIdentifier);
			}
		    }
		}
		, new CopyStreamAdapter() {
		    // Multiplying by 100 before dividing keeps integer precision. A size of zero throws
		    // ArithmeticException, which the Throwable catch only logs, and the status is set
		    // again on every callback.
		    public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
			try {			    
			    int percent = (int) (totalBytesTransferred * 100  / size);
			    fileIdentifier.setProgress(String.valueOf(percent));
			    fileIdentifier.setFileStatus(FlowState.DOWNLOADING_TO_LOCAL);
			} catch ( Throwable t ) {
				logger.error("", t);
			}
		    }
		});
	    } catch (IOException e) {
		logger.error("", e);
	    }

	}

	/**
	 * The dialog is parented on the incident's shared file list and shows indeterminate progress.
	 * Its tooltip names the incident, the source member and the location. The file identifier
	 * keeps the dialog and is registered as its close listener.
	 */
	private void initFileDownloadProcess(DnDFileIdentifier file, IncidentMLNode incident) {
	    IncidentFrame incFrame = IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
	    DnDFileListPanel parent = incFrame.getSharedFilesPanel().getFileListPanel();
	    
            DialogProgress progressIndicator = new DialogProgress(parent,
        	    I18NUtils.getString("ui.dialog.progress.dwnd.title", file.getFileName()), false, false, 1);
            progressIndicator.setIndeterminate(true);
            String label = I18NUtils.getString("ui.dialog.progress.dwnd.tips", incFrame.getIncidentName(), file.getSourceEp()
        	    .getFormatedName(), file.getLocation());
            progressIndicator.setToolTip(label);
            file.setProgressIndicator(progressIndicator);
            progressIndicator.addCloseEventListener(file);	    
	}

	private void handleFileCancelDownload(IncidentMLNode incident, EndpointMLNode srcEp, List<Map<String, Object>> list) {
		// Cancel responses use the download path; the Status in each map decides the outcome.
		handleFileDownload(incident, srcEp, list);
	}

	/**
	 * Each known file is removed from the store and from the incident UI, with a line in the
	 * activity log. Unknown ids are skipped, and a null incident stops the loop.
	 */
	private void handleFileUnavailable(IncidentMLNode incident, EndpointMLNode srcEp, List<Map<String, Object>> list) {
		SharedFileStore fileStore = AppContext.instance().getFileStore();
		for (Map<String, Object> temp : list) {
			String id = temp.get("Identifier").toString();
			DnDFileIdentifier file = fileStore.getFileById(Long.parseLong(id));
			if (file == null) {
				if (logger.isDebugEnabled()) {
					logger.debug(" File does not exist: " + id);
				}
				continue;
			}
			if (incident == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Incident requested does not exist");
				}
				return;
			}

			fileStore.removeFile(file.getFileId());
			fireFileUnavailable(incident, file);
		}
	}

	/**
	 * Like handleFileUnavailable, except that the Status string is stored as share status before
	 * the file is removed from the store and the UI.
	 */
	private void handleFileUnshare(IncidentMLNode incident, EndpointMLNode srcEp, List<Map<String, Object>> list) {
		SharedFileStore fileStore = AppContext.instance().getFileStore();
		for (Map<String, Object> temp : list) {
			String id = temp.get("Identifier").toString();
			String status = temp.get("Status").toString();
			DnDFileIdentifier file = fileStore.getFileById(Long.parseLong(id));
			if (file == null) {
				if (logger.isDebugEnabled()) {
					logger.debug(" File does not exist: " + id);
				}
				continue;
			}
			if (incident == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Incident requested does not exist");
				}
				return;
			}
			file.setShareStatus(status);
			fileStore.removeFile(file.getFileId());
			fireFileUnavailable(incident, file);
		}
	}

	/**
	 * Local files get a line naming the location; remote files get one naming the file and the
	 * member who shared it. The line also goes to the incident log file when a writer exists.
	 */
	public void fireFileUnavailable(IncidentMLNode incident, DnDFileIdentifier fileIdentifier) {
		IncidentsFrame.getInstance().removeRemoteFileFromIncident(incident, fileIdentifier);

		String label = "ERROR";
		if (fileIdentifier.isFileLocal()) {
			label = I18NUtils.getString("ui.activity.log.weUnshare", GuiUtils.getFormatedLogTime(), fileIdentifier.getLocation());
		} else {
			label = I18NUtils.getString("ui.activity.log.unshareBy", GuiUtils.getFormatedLogTime(), fileIdentifier.getFileName(),
					fileIdentifier.getSourceEp().getFormatedName());
		}
		IncidentFrame incFrame = IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
		incFrame.getActivityPanel().writeText(label);

		//FileWritter
		if(incFrame.getLogWriter() != null){
		    incFrame.getLogWriter().writeToFile(label, incFrame.getIncidentName());
		}
	}

	/**
	 * The UI change is queued on the Swing event thread with invokeLater, so it runs after this
	 * handler returns.
	 */
	private void fireFileAvailable(final IncidentMLNode incident, final DnDFileIdentifier fileIdentifier) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
			    logger.debug("Handle file available for: " + incident.getName());
			    IncidentsFrame.getInstance().addFileToIncident(incident, fileIdentifier);
			    GuiUtils.wakeUpScreen();
			}
		};
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * PROCEEDING or STARTED shows the file in the incident, and FAILED removes it from both the UI
	 * and the store. COMPLETED, NOT_STARTED and any other status change nothing; unlike
	 * fireFileAvailable, this runs on the caller's thread.
	 */
	private void fireFileShareResponse(IncidentMLNode incident, DnDFileIdentifier fileIdentifer) {
	    logger.debug("Handle file available for: " + incident.getName());
	    SharedFileStore fileStore = AppContext.instance().getFileStore();
	    if ( FlowState.PROCEEDING == fileIdentifer.getSharedStatus()
		    || FlowState.STARTED == fileIdentifer.getSharedStatus() ) {
		IncidentsFrame.getInstance().addFileToIncident(incident, fileIdentifer);
	    } else if ( FlowState.FAILED == fileIdentifer.getSharedStatus() ) {
		IncidentsFrame.getInstance().removeRemoteFileFromIncident(incident, fileIdentifer);
		fileStore.removeFile(fileIdentifer.getFileId());
	    } else if ( FlowState.COMPLETED == fileIdentifer.getSharedStatus() || FlowState.NOT_STARTED == fileIdentifer.getSharedStatus() ) {
		//We don't deal with success status
	    }
	}

	/**
	 * The conduit's Flow holds the SIP URI. The client is registered in AppContext before connect,
	 * so activatePlaybackEngine can reach it even when connect throws; a SipException shows an
	 * error dialog and is logged.
	 */
	private void initSipClient(ConduitNode node) {
		logger.info("Initiating Sip session...");
		String uri = node.getFlow();
		MLSipClient sipClient = new MLSipClient();
		AppContext context = AppContext.instance();
		sipClient.parseSipURI(uri);
		context.setSipClient(sipClient);
		try {
			sipClient.connect();
		} catch (SipException e) {
			alertAudioErrorDialog();
			logger.error(e.getMessage());
		}
	}

	/**
	 * Starts the singleton audio device server first, then opens a new socket connection to it.
	 */
	private void initAudioDeviceMonitor() {
		logger.info("Starting audio device manager");
		//Starts the audio device manager service
		audioDeviceServer devMngr = audioDeviceServer.getInstance();
		devMngr.startServer();
		//Setup our audio Socket connection parser
		logger.info("Starting audio device monitor.");
		audioSocketConnection socketaudioComm = new audioSocketConnection();
		socketaudioComm.startAndConnect();
	}

	private void alertAudioErrorDialog() {
		IncidentsFrame incidentsFrame = IncidentsFrame.getInstance();
		IDialog d = new MessageMLDialog(incidentsFrame, false, I18NUtils.getString("ui.dialog.cantIniit.remote.audio.title"),
				I18NUtils.getString("ui.dialog.cantIniit.remote.audio.body"), AbstractMLDialog.ButtonType.OK_TYPE,
				AbstractMLDialog.MessageType.ERROR_TYPE);
		// An error dialog with a single OK button, built on the incidents frame.
		d.showDialog();
	}

	/**
	 * When several flags are set, downloaded takes precedence over failed, and failed over
	 * cancelled. The chosen line goes to the activity panel and, when a writer exists, to the
	 * incident log file.
	 */
	public void fireFileDownload(IncidentMLNode incident, DnDFileIdentifier fileIdentifer) {
		// Only finished downloads are written to the activity log
		if (fileIdentifer.isDownloaded() || fileIdentifer.isFailed() || fileIdentifer.isCancelled()) {
			String label = "ERROR";
			if (fileIdentifer.isDownloaded()) {
				label = I18NUtils.getString("ui.activity.log.dwndFrom", GuiUtils.getFormatedLogTime(), fileIdentifer.getFileName(),
						fileIdentifer.getSourceEp().getFormatedName(), fileIdentifer.getLocation());
			} else if (fileIdentifer.isFailed()) {
				label = I18NUtils.getString("ui.activity.log.dwndFail", GuiUtils.getFormatedLogTime(), fileIdentifer.getFileName(),
						fileIdentifer.getSourceEp().getFormatedName());
			} else {
				label = I18NUtils.getString("ui.activity.log.dwndCancel", GuiUtils.getFormatedLogTime(), fileIdentifer.getFileName(),
						fileIdentifer.getSourceEp().getFormatedName());
			}
			IncidentFrame incFrame = IncidentsFrame.getInstance().getIncidentMgr().getIncidentFrame(incident);
			incFrame.getActivityPanel().writeText(label);

			//FileWritter
			if(incFrame.getLogWriter() != null){
			    incFrame.getLogWriter().writeToFile(label, incFrame.getIncidentName());
			}
		}
	}

	/**
	 * Produces the same CONDUIT_FLOW_STATUS shape that handleFlowStatus reads, with this
	 * workstation as EndpointId.
	 */
	public void sendTXEnable(String incidentId, String conduitName, boolean isActive) {
		MLEventImpl event = new MLEventImpl(EventType.CONDUIT_FLOW_STATUS);
		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("EndpointId", getIdForLocalIWS());
		event.setProperty("Conduit", conduitName);
		event.setProperty("TxEnable", isActive);
		sendEvent(event);
	}

	/**
	 * Same as sendTXEnable, but it carries RxEnable, which receivers turn into mute or video
	 * state.
	 */
	public void sendRXEnable(String incidentId, String conduitName, boolean isEnable) {
		MLEventImpl event = new MLEventImpl(EventType.CONDUIT_FLOW_STATUS);
		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("EndpointId", getIdForLocalIWS());
		event.setProperty("Conduit", conduitName);
		event.setProperty("RxEnable", isEnable);
		sendEvent(event);
	}

	/**
	 * Receivers decode the Datagram in handleDatagram; TEXTMSG conduits display it as a chat line.
	 */
	public void sendConduitDatagram(String incidentId, String conduitName, String data) {
		MLEventImpl event = new MLEventImpl(EventType.CONDUIT_DATAGRAME);
		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("SourceEndpointId", getIdForLocalIWS());
		event.setProperty("Conduit", conduitName);
		event.setProperty("Datagram", encode(data));
		sendEvent(event);
	}

	/**
	 * Associating EXTERNAL_PTT with a conduit is what CONDUIT_ASSOC_CONTROL_STATUS reports back
	 * through handleConduitAssocationStatus.
	 */
	public void sendConduitAssociateControl(String controlName, String incidentId, String conduitName) {
		MLEventImpl event = new MLEventImpl(EventType.CONDUIT_ASSOC_CONTROL);
		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("Control", controlName);
		event.setProperty("Conduit", conduitName);
		sendEvent(event);
	}

	public void sendConduitDisAssociateControl(String controlName, String incidentId, String conduitName) {
		MLEventImpl event = new MLEventImpl(EventType.CONDUIT_DIS_ASSOC_CONTROL);
		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("Control", controlName);
		event.setProperty("Conduit", conduitName);
		sendEvent(event);
	}

	/**
	 * Conduit holds the ConduitNameType.FILE constant itself, not its string. Object is a
	 * one-element list of a map from "FileShareRequest" to string properties, and the id and
	 * timestamp are converted to strings.
	 */
	public void sendFileShareRequest(String incidentId, long identifier, String location, long timesamp) {
		MLEventImpl event = new MLEventImpl(EventType.CONDUIT_DATAGRAME);
		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("Conduit", ConduitNameType.FILE);
		event.setProperty("SourceEndpointId", AppContext.instance().getLocalIws().getId());

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("Identifier", String.valueOf(identifier));
		properties.put("Location", location);
		properties.put("Timestamp", String.valueOf(timesamp));
		Map<String, Map<String, String>> shareReq = new HashMap<String, Map<String, String>>();
		shareReq.put("FileShareRequest", properties);
		List<Map> list = new ArrayList<Map>();
		list.add(shareReq);

		event.setProperty("Object", list);
		sendEvent(event);
	}

	/**
	 * Same wrapping as the share request under "FileDownloadRequest". The destination is the
	 * file's current location and the source member's id is included so the request can be routed.
	 */
	public void sendFileDownlaodRequest(String incidentId, DnDFileIdentifier file) {
		MLEventImpl event = new MLEventImpl(EventType.CONDUIT_DATAGRAME);
		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("Conduit", ConduitNameType.FILE);
		event.setProperty("SourceEndpointId", AppContext.instance().getLocalIws().getId());

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("Identifier", String.valueOf(file.getFileId()));
		properties.put("Destination", file.getLocation());
		properties.put("SourceEndpointId", file.getSourceEp().getId());
		Map<String, Map<String, String>> shareReq = new HashMap<String, Map<String, String>>();
		shareReq.put("FileDownloadRequest", properties);
		List<Map> list = new ArrayList<Map>();
		list.add(shareReq);

		event.setProperty("Object", list);
		sendEvent(event);
	}

	/**
	 * Same wrapping under "FileCancelDownloadRequest"; the answer comes back as
	 * FileCancelDownloadResponse and is handled like a download response.
	 */
	public void sendFileDownlaodCancel(String incidentId, DnDFileIdentifier file) {
		MLEventImpl event = new MLEventImpl(EventType.CONDUIT_DATAGRAME);
		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("Conduit", ConduitNameType.FILE);
		event.setProperty("SourceEndpointId", AppContext.instance().getLocalIws().getId());

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("Identifier", String.valueOf(file.getFileId()));
		properties.put("SourceEndpointId", file.getSourceEp().getId());
		Map<String, Map<String, String>> shareReq = new HashMap<String, Map<String, String>>();
		shareReq.put("FileCancelDownloadRequest", properties);
		List<Map> list = new ArrayList<Map>();
		list.add(shareReq);

		event.setProperty("Object", list);
		sendEvent(event);
	}

	/**
	 * Same wrapping under "FileUnshareRequest", carrying only the file id.
	 */
	public void sendFileUnShareRequest(String incidentId, DnDFileIdentifier file) {
		MLEventImpl event = new MLEventImpl(EventType.CONDUIT_DATAGRAME);
		event.setProperty("IncidentNetId", incidentId);
		event.setProperty("Conduit", ConduitNameType.FILE);
		event.setProperty("SourceEndpointId", AppContext.instance().getLocalIws().getId());

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("Identifier", String.valueOf(file.getFileId()));
		Map<String, Map<String, String>> shareReq = new HashMap<String, Map<String, String>>();
		shareReq.put("FileUnshareRequest", properties);
		List<Map> list = new ArrayList<Map>();
		list.add(shareReq);

		event.setProperty("Object", list);
		sendEvent(event);
	}
}
