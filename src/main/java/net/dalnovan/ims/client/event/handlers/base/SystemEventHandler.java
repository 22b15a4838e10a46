/*
 * Dispatches system-level server events and sends the matching client replies. A challenge is
 * answered with an MD5 digest of the configured credentials and the nonce. Registration of the
 * external app records the API version, creates or updates the local IWS endpoint node, may start
 * the heartbeat checker and rewrites capability flags in SysConfigurator. Responses clear pending
 * requests from RequestedEventStore, and data-transfer begin and complete toggle a transfer
 * period, the latter also reloading ad hoc talk groups from TIM. Keep-alive requests are answered
 * at once, disconnects go to AppContext unless it is shutting down, and user messages are handed
 * to CustomOptionPane.
 */
package net.dalnovan.ims.client.event.handlers.base;

import java.util.Map;

import net.dalnovan.atTeam.Tim;
import net.dalnovan.ims.app.event.handlers.MLHandlerException;
import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.app.event.model.MLEventImpl;
import net.dalnovan.ims.app.event.model.RequestedEventState;
import net.dalnovan.ims.app.event.model.RequestedEventStore;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.model.AbstractMLNode;
import net.dalnovan.ims.client.model.ControlNameType;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.SysCapabilityType;
import net.dalnovan.ims.client.model.VideoProtocolType;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.ExternalControlManager;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.app.IwsApp;
import net.rendara.ims.client.iws.guirevamp.CustomOptionPane;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.model.IwsLogModel;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemEventHandler extends AbstractEventHandler {
	private static Log logger = LogFactory.getLog(SystemEventHandler.class);

	@Override
	public void handleEvent(MLEvent event) throws MLHandlerException {
		if (event == null) {
			logger.debug("Null event passed");
			return;
		}
		// Types are compared by identity. USER_RESPONSE, CONNECT and KEEP_ALIVE_RESPONSE need no
		// action, and unknown types are only logged.
		if (EventType.CHALLENGE == event.getEventType()) {
			handleChallenge(event);
		} else if (EventType.USER_MESSAGE == event.getEventType()) {
			handleUserMessage(event);
		} else if (EventType.REGISTERED_EXTAPP == event.getEventType()) {
			handleRegisterdExtApp(event);
		} else if (EventType.USER_RESPONSE == event.getEventType()
				|| EventType.CONNECT == event.getEventType()) {

			// These events are associated with prior sent events and not
			// required.
		} else if (EventType.RESPONSE == event.getEventType()) {
			handleResponse(event);
		} else if (EventType.DISCONNECT == event.getEventType()) {
			handleDisconnect(event);
		} else if (EventType.DATA_TRANSFER_BEGIN == event.getEventType()) {
			setDataTransferPeriod(true);
		} else if (EventType.DATA_TRANSFER_COMPLETE == event.getEventType()) {
			// The transfer period is closed before TIM data is loaded. Errors from TIM are caught
			// in loadTIMData, so a failing reload never turns completion into a handler failure.
			setDataTransferPeriod(false);
			loadTIMData();
		} else if (EventType.KEEP_ALIVE_REQUEST == event.getEventType()) {
			handleKeepAliveRequest(event);
		} else if (EventType.KEEP_ALIVE_RESPONSE == event.getEventType()) {
			// Nothing to do for a keep alive response
		} else {
			String msg = "Unhandled event: " + event.getEventType();
			logger.warn(msg);
		}

	}

	private void loadTIMData() {
		Tim tim = IwsApp.getInstance().getTim();
		if (tim != null) {
			try {
				tim.loadAllAdhocTalkGroups();
			} catch (Exception er) {
				logger.error("Error communicating with TIM ", er);
			}
		}
	}

	private void handleChallenge(MLEvent event) {
		// A missing Nonce leaves the middle part empty. The digest input is user, nonce and
		// password from SysConfigurator joined by colons; GuiUtils.md5Encode hashes it, and the
		// result is sent as Response in a CHALLENGE_RESPONSE event.
		String nonceStr = "";
		if (event.getProperty("Nonce") != null) {
			nonceStr = event.getProperty("Nonce").toString();
		}

		MLEventImpl responseEvent = new MLEventImpl();
		responseEvent.setEventType(EventType.CHALLENGE_RESPONSE);

		StringBuilder responseStr = new StringBuilder();
		SysConfigurator sysConfig = SysConfigurator.getInstance();
		responseStr.append(sysConfig.getConfigAsString("user"));
		responseStr.append(":");
		responseStr.append(nonceStr);
		responseStr.append(":");
		responseStr.append(sysConfig.getConfigAsString("password"));
		logger.debug("Computing challenge response for nonce: " + nonceStr);

		responseEvent.setProperty("Response",
				GuiUtils.md5Encode(responseStr.toString()));

		sendEvent(responseEvent);

		logEvent(event);
	}
	
	/**
	 * Replies immediately with an empty KEEP_ALIVE_RESPONSE; nothing from the request is read.
	 */
	private void handleKeepAliveRequest(MLEvent event) {
		sendKeepAliveResponse();
	}

	private void handleRegisterdExtApp(MLEvent event)
			throws MLHandlerException {
		MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();

		EndpointMLNode node = null;

		// ApiVersion must parse as a double. A malformed value throws NumberFormatException out of
		// the handler before any node is registered.
		if (event.getProperty("ApiVersion") != null) {
			double ver = Double.parseDouble(event.getProperty(
					"ApiVersion").toString());
			AppContext.instance().setApiVersion(ver);
		}

		// Register IWS node in the list manager
		if (event.getProperty("Id") != null) {
			String id = event.getProperty("Id").toString();
			// Name, agency, heartbeat, down state and list registration are set only when the id
			// is not yet in the IWS list. An already known node gets only the group, controls and
			// configuration steps below.
			node = (EndpointMLNode) listMgr.getNodeById(id,
					EndpointListTypeEnum.IWS);
			if (null == node) {
				// The node type is parsed from Type, so a new node's event must carry it. The node
				// is later cast to IwsMLNode.
				node = (EndpointMLNode) AbstractMLNode.newInstance(
						event.getProperty("Id").toString(),
						null,
						MLNode.NodeType.parse(event.getProperty("Type")
								.toString()));

				if (event.getProperty("Agency") != null) {
					node.setAgnecyName(event
							.getProperty("Agency").toString());
				}

				if (event.getProperty("Name") != null) {
					node.setName(event.getProperty("Name")
							.toString());
				}
				
				
				// The heartbeat checker starts only when both values are present. A parse failure
				// is only logged, and whichever values parsed before it, zero otherwise, are still
				// passed on: "30" and "x" give timeout 30 and wait 0.
				if ((event.getProperty("KeepAliveTimeout") != null) && (event.getProperty("KeepAliveWait") != null))  {
					int timeout = 0;
					int keepAliveWait = 0;
					try {
					 timeout =  Integer.parseInt(event.getProperty("KeepAliveTimeout").toString().trim());	
					 keepAliveWait =  Integer.parseInt(event.getProperty("KeepAliveWait").toString().trim());
					} catch (NumberFormatException e) {
						logger.warn("Invalid KeepAliveTimeOut value: " + event.getProperty("KeepAliveTimeout").toString() + 
								" or Invalid KeepAliveWait value: " + event.getProperty("KeepAliveWait").toString());
					}
					  AppContext.instance().startHeartBeatChecker(timeout, keepAliveWait);
				}

				node.setDownState();

				listMgr.addIws(node);
			}

			if (event.getProperty("GroupId") != null) {
				node.setGroupName(event.getProperty("GroupId")
						.toString());
			}

			if (event.getProperty("Controls") != null) {
				ExternalControlManager extMgr = AppContext.instance()
						.getExternalControlManager();
				// Controls are split on single spaces and trimmed. Names that parse to UNKNOWN are
				// skipped, and known ones are added to the external control manager without
				// clearing earlier ones.
				String[] temp = event.getProperty("Controls")
						.toString().split(" ");
				for (String controlName : temp) {
					ControlNameType control = ControlNameType
							.parse(controlName.trim());
					if (control != ControlNameType.UNKNOWN) {
						extMgr.addControl(control);
					}
				}
			}
			SysConfigurator sysConfig = SysConfigurator.getInstance();

			// useContr is reset on every registration. The local IWS node is set after the
			// file-share flags and before the video and locale checks.
			sysConfig.setConfig("useContr", Boolean.FALSE);
			determinFileShare(sysConfig, event);
			AppContext.instance().setLocalIws((IwsMLNode) node);
			determinVideoProtocol(sysConfig, event);
			
			verifyLoclae(sysConfig, event);
			IncidentsFrame.getInstance().setTitle();
			// clear the log, we have connected to a new environment
			IwsLogModel.getInstance().clear();

			logEvent(event);
		} else {
			// An event without Id changes no state except the API version and raises
			// MLHandlerException.
			throw new MLHandlerException("Unknown endpoint id");
		}
	}

	private void determinFileShare(SysConfigurator sysConfig, MLEvent event) {
		// The three file flags are reset on every registration and turned on only from
		// AllowedCapabilities, so a missing list leaves all of them off. With FILE_SHOW and
		// FILE_RX listed, useFileShare and fileClient become true and fileServer stays false. The
		// VIDEORX entry is only ever set to true here.
		sysConfig.setConfig("useFileShare", Boolean.FALSE);
		sysConfig.setConfig("fileServer", Boolean.FALSE);
		sysConfig.setConfig("fileClient", Boolean.FALSE);

		if (event.getProperty("AllowedCapabilities") == null) {
			return;
		}

		String temp = event.getProperty(
				"AllowedCapabilities").toString();
		String[] capabilites = temp.split(" ");
		for (String cap : capabilites) {
			if (SysCapabilityType.FILE_SHOW.toString().equals(cap)) {
				sysConfig.setConfig("useFileShare", Boolean.TRUE);
			} else if (SysCapabilityType.FILE_DOWNLOAD.toString().equals(cap)
					|| SysCapabilityType.FILE_RX.toString().equals(cap)) {
				sysConfig.setConfig("fileClient", Boolean.TRUE);
			} else if (SysCapabilityType.FILE_SHARE.toString().equals(cap)
					|| SysCapabilityType.FILE_TX.toString().equals(cap)) {
				sysConfig.setConfig("fileServer", Boolean.TRUE);
			} else if (SysCapabilityType.VIDEORX.toString().equals(cap)) {
				sysConfig.setConfig(SysCapabilityType.VIDEORX.toString(),
						Boolean.TRUE);
			}
		}
	}

	private void determinVideoProtocol(SysConfigurator sysConfig, MLEvent event) {

		// Only a VideoSetupProtocol other than RTSP raises the warning; missing Options or a
		// missing key passes without notice.
		if (event.getProperty("Options") != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> parms = (Map<String, Object>) event
					.getProperty("Options");
			if (parms.get("VideoSetupProtocol") != null) {
				VideoProtocolType videoProtocol = VideoProtocolType
						.parse(parms.get("VideoSetupProtocol")
								.toString());
				logger.info("Video protocol used: " + videoProtocol.toString());
				if (VideoProtocolType.RTSP != videoProtocol) {
					logger.error("Unsupported Video protocol");
					alertErrorVideoProtocol();
				}
			}
		}
	}

	private void verifyLoclae(SysConfigurator sysConfig, MLEvent event) {

		if (event.getProperty("Options") != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> parms = (Map<String, Object>) event
					.getProperty("Options");
			if (parms.get("Locale") != null) {
				String localeImsapp = parms.get("Locale")
						.toString();
				logger.info("Locale from App: " + localeImsapp);
				// The selected UI locale is compared as a language tag by exact string equality,
				// so "en_US" from the app differs from the tag "en-US" and shows the warning.
				if (!I18NUtils.getSelectedLocale().toLanguageTag()
						.equals(localeImsapp)) {
					alertLocaleNotSupported();
				}
			}
		}
	}

	private void alertLocaleNotSupported() {
		IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(),
				true, I18NUtils.getString("ui.dialog.unSupportedLocale.title"),
				I18NUtils.getString("ui.dialog.unSupportedLocale.body"),
				AbstractMLDialog.ButtonType.OK_TYPE, AbstractMLDialog.MessageType.WARNING_TYPE);
		d.showDialog();
	}

	private void alertErrorVideoProtocol() {
		IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(),
				false,
				I18NUtils.getString("ui.dialog.unSupportedVideoProto.title"),
				I18NUtils.getString("ui.dialog.unSupportedVideoProto.body"),
				AbstractMLDialog.ButtonType.OK_TYPE, AbstractMLDialog.MessageType.WARNING_TYPE);
		d.showDialog();

	}

	private void handleUserMessage(MLEvent event) {
		// Constructing a CustomOptionPane with the event is all this handler does with its content
		// before GuiUtils wakes the screen.
		new CustomOptionPane(event);

		GuiUtils.wakeUpScreen();
		logEvent(event);
	}

	private void handleDisconnect(MLEvent event) {
		// Cause is optional and is passed on as null when absent. During shutdown the disconnect
		// is only logged.
		String casue = null;
		if (event.getProperty("Cause") != null) {
			casue = event.getProperty("Cause").toString();
		}
		AppContext context = AppContext.instance();
		if (!context.isShutDown()) {
			context.handleDisconnectFromServer(casue);
		}
		logEvent(event);
	}

	private void handleResponse(MLEvent event) {
		if (event.getProperty("Status") != null) {
			String state = event.getProperty("Status")
					.toString();
			// The cast requires the event to be an MLEventImpl, which supplies the request id.
			// COMPLETED and FAILED both remove the pending request, and any other status keeps it
			// in the store.
			MLEventImpl eventImpl = (MLEventImpl) event;
			RequestedEventStore eventStore = RequestedEventStore.getInstance();

			if (RequestedEventState.COMPLETED.toString().equals(state)) {
				eventStore.removeEvent(eventImpl.getReqId());
			} else if (RequestedEventState.FAILED.toString().equals(state)) {
				eventStore.removeEvent(eventImpl.getReqId());
				handelRequestFail(eventImpl);
			}

		}
		logEvent(event);
	}

	private void handelRequestFail(MLEventImpl event) {
		// A failure without Text is removed from the store with no dialog shown.
		if (event.getProperty("Text") != null) {
			String text = event.getProperty("Text")
					.toString();
			IDialog d = new MessageMLDialog(IncidentsFrame.getInstance(),
					false, "Request Failed", text, AbstractMLDialog.ButtonType.OK_TYPE,
					AbstractMLDialog.MessageType.WARNING_TYPE);
			d.showDialog();

		}
	}

	public void sendDisConnect() {
		MLEventImpl event = new MLEventImpl(EventType.DISCONNECT);
		event.setProperty("Cause", "IWS GUI disconnect");
		sendEvent(event);
	}

	public void sendUserResponse(String reqId, String selectedButton,
			String textResponse) {
		MLEventImpl event = new MLEventImpl(EventType.USER_RESPONSE);
		event.setProperty("RequestId", reqId);
		event.setProperty("Button", selectedButton);
		// Text is encoded only when present; a null response sends just the request id and button.
		if (textResponse != null) {
			event.setProperty("Text", encode(textResponse));
		}
		sendEvent(event);
	}
	
	private void sendKeepAliveResponse() {
		MLEventImpl event = new MLEventImpl(EventType.KEEP_ALIVE_RESPONSE);
		sendEvent(event);
	}

}
