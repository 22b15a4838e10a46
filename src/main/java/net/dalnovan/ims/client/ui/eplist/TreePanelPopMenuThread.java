/*
 * Checks the current online count for the local IWS node on a separate thread, then either takes
 * the named talk group online or warns the user. run builds a TIMcommunicator from the
 * CONFIG_TIM_ADDRESS setting and asks it for the count using the local node's id. It then compares
 * that count with ONLINE_AMOUNT_ALLOWED.
 */
package net.dalnovan.ims.client.ui.eplist;

import net.dalnovan.atTeam.TIMcommunicator;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.common.SysConfigurator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Check to see if we can take the ptt online.
 */
public class TreePanelPopMenuThread implements Runnable {
	private Thread localThread;
	private String nodeName;
	private static final String THREAD_NAME_CONST = "TreePanelPopMenuThread";
	private static final int ONLINE_AMOUNT_ALLOWED = 8;
	private static Log log = LogFactory.getLog(DefaultJTreePanelBuilder.class);

	/**
	 * constructor.
	 * 
	 * @param nodeName
	 */
	public TreePanelPopMenuThread(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * start the taking the ptt online.
	 */
	public void start() {
		log.info("Starting popup menu Tim validaction");
		// Only the first call creates and starts a thread, named with the constant prefix followed
		// by nodeName; later calls on the same instance only log.
		if (localThread == null) {
			localThread = new Thread(this, THREAD_NAME_CONST + nodeName);
			localThread.start();
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	public void run() {
		TIMcommunicator timCommunicator = new TIMcommunicator(SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS"));
		IwsMLNode localIws = AppContext.instance().getLocalIws();
		int onlinecount = timCommunicator.retrieveCurrentOnlineCount(localIws.getId());
		// The limit is exclusive: a count of 7 takes the talk group online, while a count of 8 or
		// more shows the warning dialog instead.
		if (onlinecount < ONLINE_AMOUNT_ALLOWED) {
			timCommunicator.takeTalkGroupOnline(nodeName);
			log.info("Taking TalkGroup: "+ nodeName +" Online.");
		} else {
			String body = I18NUtils.getString("ui.dialog.TalkGroup.ToManyAdHoc");
			IDialog messageDialog = new MessageMLDialog(IncidentsFrame.getInstance(), I18NUtils.getString("ui.dialog.TalkGroup.TalkGroupNameExistsTitle"), body, AbstractMLDialog.MessageType.WARNING_TYPE);
			messageDialog.showDialog();
			messageDialog.disposeDialog();
		}
	}
}
