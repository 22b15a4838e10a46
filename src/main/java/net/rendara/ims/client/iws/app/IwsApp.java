/*
 * Keeps the client's event exchange with the server in step with its windows and data models. One
 * shared instance builds the models and the incidents window when it is constructed. A poll thread
 * then reads batches of server events and replays each one on the Swing thread through a receive
 * handler chosen by event type. Send methods queue outgoing events on a one-thread executor, so
 * they leave in call order without blocking the caller. startServerThread must run before any
 * queued send, and Welcome must be handled before file sends.
 */
package net.rendara.ims.client.iws.app;

import edu.emory.mathcs.backport.java.util.concurrent.ScheduledThreadPoolExecutor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.dalnovan.atTeam.TIMEventPoller;
import net.dalnovan.atTeam.Tim;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.httpclient.CSClient;
import net.dalnovan.ims.client.common.httpclient.model.CSLoginInfo;
import net.dalnovan.ims.client.model.AbstractMLNode;
import net.dalnovan.ims.client.model.ConduitNode;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.GroupMLNode;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.MLNodeNotExistException;
import net.dalnovan.ims.client.model.ResourceMLNode;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.dndfilelist.DnDFileIdentifier;
import net.rendara.ims.client.iws.common.IWSProperties;
import net.rendara.ims.client.iws.common.IwsConstant;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;
import net.rendara.ims.client.iws.common.exceptions.NodeNotExistException;
import net.rendara.ims.client.iws.common.exceptions.NotEnoughInfoInAppEventException;
import net.rendara.ims.client.iws.guirevamp.ChannelPanel;
import net.rendara.ims.client.iws.guirevamp.IncidentFrame;
import net.rendara.ims.client.iws.guirevamp.IncidentManager;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.guirevamp.IwsPanel;
import net.rendara.ims.client.iws.guirevamp.MemberHolderPanel;
import net.rendara.ims.client.iws.integration.ClientLogMsg;
import net.rendara.ims.client.iws.integration.ImsServer;
import net.rendara.ims.client.iws.model.IwsAgencyTreeModel;
import net.rendara.ims.client.iws.model.IwsChannelTreeModel;
import net.rendara.ims.client.iws.model.IwsLogModel;
import net.rendara.ims.client.iws.model.IwsPatchMuteTableModel;
import net.rendara.ims.client.iws.model.NodeCacheManager;
import net.rendara.ims.client.iws.model.node.AgencyNode;
import net.rendara.ims.client.iws.model.node.ChannelNode;
import net.rendara.ims.client.iws.model.node.ConsoleNode;
import net.rendara.ims.client.iws.model.node.EndPointNode;
import net.rendara.ims.client.iws.model.node.IncidentNode;
import net.rendara.ims.client.iws.model.node.PatchEndPointLink;
import net.rendara.ims.client.iws.model.node.PatchNode;
import net.rendara.ims.client.iws.ui.constants.ActionState;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.client.proxies.SmartLinkServerProxy;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.ims.common.events.AudioOff;
import net.rendara.ims.common.events.AudioOn;
import net.rendara.ims.common.events.DeviceControl;
import net.rendara.ims.common.events.DeviceControlEvent;
import net.rendara.ims.common.events.EndPointStatus;
import net.rendara.ims.common.events.FileDeleted;
import net.rendara.ims.common.events.FileEvent;
import net.rendara.ims.common.events.PatchAccept;
import net.rendara.ims.common.events.PatchAccepted;
import net.rendara.ims.common.events.PatchAdd;
import net.rendara.ims.common.events.PatchAddEndPoint;
import net.rendara.ims.common.events.PatchAlerting;
import net.rendara.ims.common.events.PatchDelete;
import net.rendara.ims.common.events.PatchDeleteEndPoint;
import net.rendara.ims.common.events.PatchEndPointReqEvent;
import net.rendara.ims.common.events.PatchEndPointUpdateEvent;
import net.rendara.ims.common.events.PatchInvite;
import net.rendara.ims.common.events.PatchLeave;
import net.rendara.ims.common.events.PatchMessage;
import net.rendara.ims.common.events.PatchMoveEndPoint;
import net.rendara.ims.common.events.PatchMute;
import net.rendara.ims.common.events.PatchSelect;
import net.rendara.ims.common.events.PttOff;
import net.rendara.ims.common.events.PttOn;
import net.rendara.ims.common.events.SendDTMFEvent;
import net.rendara.ims.common.events.SrnEvent;
import net.rendara.ims.common.events.UserMessage;
import net.rendara.ims.common.events.VideoEvent;
import net.rendara.ims.common.events.Welcome;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.services.EventService;
import net.rendara.ims.common.utils.IwsUriUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;

/**
 * Provides server connection, login capabilities,
 * and bookkeeping services for Smartlink client.
 *
 */
public class IwsApp implements IwsConstant
{
	private static Log log = LogFactory.getLog(IwsApp.class);
	/**
	 * Holds the one instance; only newInstance writes it, and getInstance reads it without a lock.
	 */
	private static IwsApp theApp; // singleton object

	private SmartLinkServerProxy serverProxy;
	/**
	 * The poll thread created by startServerThread; stopServerThread and shutDownNow interrupt it
	 * only while it is alive.
	 */
	private Thread serverThread;
	/**
	 * Set by the poll thread when it starts, and every queued send calls putEvent on it, so sends
	 * depend on startServerThread having obtained it. A task that runs while it is still null
	 * fails inside its try block, and the event is reduced to a printed stack trace.
	 */
	private EventService eventService;
	/**
	 * One worker thread, so queued send tasks run one at a time in submission order; for example,
	 * sendAppIncidentAdd's icom PatchAdd always reaches putEvent before its radio PatchAdd.
	 * shutDownNow stops it.
	 */
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
	/**
	 * Maps patches to incidents and holds patch member lists; created in the constructor and read
	 * both by the Swing-thread handlers and by the send tasks on the executor thread.
	 */
	private NodeCacheManager nodeCacheManager = null;

	/**
	 * This workstation's URI, stored by receiveEventWelcome; the file send methods read its tag
	 * and string form, so they depend on Welcome having been handled.
	 */
	private IwsUri iwsUri;
	/**
	 * Taken from the incidents frame in the constructor, and used to map incident nodes to their
	 * frames and pending invitations.
	 */
	private static IncidentManager incidentMgr = null;
	private IWSProperties iwsProperties;
	/**
	 * Endpoint list manager from the application context; IWS endpoint nodes are looked up, added
	 * and decayed through it.
	 */
	private MLEndpointListManager listMgr;
	/**
	 * Polls the address stored under CONFIG_TIM_ADDRESS; stays null unless the constructor found a
	 * non-blank address while METYPE contained Dispatch.
	 */
	private TIMEventPoller TIMComm;
	
	/**
	 * Returns the poller as a Tim, or null when the constructor did not start one.
	 */
	public Tim getTim() {
		return TIMComm;
	}

	/**
	 * It is expected that serverHost and Port configuration properties
	 * of the AppContext object will be set before the initial call
	 * to this function.
	 *
	 * @return the application object
	 */
	public static IwsApp getInstance() {
		// Fast path without a lock; newInstance repeats the null test under the class lock, so two
		// callers racing on first use still end up with one object.
		if ( theApp == null )
			theApp = newInstance();
		return theApp;
	}

	/**
	 * static synchronized locks IwsApp.class, the same lock the poll thread holds while it
	 * dispatches a batch.
	 */
	private static synchronized IwsApp newInstance() {
		if ( theApp == null )
			theApp = new IwsApp();
		return theApp;
	}

	/**
	 * Order matters here. The connection check comes first: when it fails, an error dialog is
	 * shown and the process exits with status 1 before any model or window exists. The shared
	 * models are created before the incidents frame is shown. The incident manager is registered
	 * as an observer before the application context service is started.
	 */
	private IwsApp() {
		log.debug("IwsApp instance constructed.");

		if ( !AppContext.instance().getMLService().isServerConnected() ){
            // The splash window is disposed before the dialog is shown, and the process exits once
            // the dialog is dismissed.
            IDialog d = new MessageMLDialog(IwsAppSplash.getSplashFrame(), "Can't connect to applcation server.  ", "Please check server host address and port number", AbstractMLDialog.MessageType.ERROR_TYPE);
            IwsAppSplash.disposeSplashWindow();
            d.showDialog();
            d.disposeDialog();
            System.exit(1);
        }
		
		listMgr = AppContext.instance().getEpListMgr();

		// These calls only make sure the shared model singletons exist; their return values are
		// not kept.
		IwsChannelTreeModel.getInstance();
		IwsLogModel.getInstance();
		IwsPatchMuteTableModel.getInstance();
		
		nodeCacheManager = new NodeCacheManager();

		IncidentsFrame incidentsFrame = IncidentsFrame.getInstance();
		incidentsFrame.setVisible(true);
		incidentsFrame.getGlassPane().setVisible(true);
		incidentsFrame.toFront();

		incidentMgr = incidentsFrame.getIncidentMgr();
		
		AppContext.instance().getViewModelMgr().addObserver(incidentMgr);
		AppContext.instance().startService();
		
		// The client looks for a TIM address in the csClient login info only when the JSON text of
		// the METYPE configuration contains Dispatch.
		if (SysConfigurator.getInstance().getConfig("METYPE") != null && ((JSONArray) SysConfigurator.getInstance().getConfig("METYPE")).toString().contains("Dispatch"))
		{
			CSClient client = (CSClient)SysConfigurator.getInstance().getConfig("csClient");
			CSLoginInfo info = client.retrieveInfo();
			for(CSLoginInfo.Config Info: info.getConfigs())
			{
				if(Info.getKey().equals("tim") && Info.getValue()!=null && Info.getValue().trim().length()!=0)
				{
					SysConfigurator.getInstance().setConfig("CONFIG_TIM_ADDRESS", "http://" + Info.getValue());
					log.info("TIM info: " + Info.getValue());
				}
			}
			// The poller is created and started only when the stored address is non-blank after
			// trimming; otherwise getTim keeps returning null.
			if (!SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS").equals(null) && !SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS").trim().equals(""))
			{
				TIMComm = new TIMEventPoller(SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS"));
				TIMComm.startTIMPolling();
				
			}
		}

		// The field has no initializer and nothing earlier in the constructor sets it, so the
		// shared properties instance is always fetched here.
		if (iwsProperties == null) {
			iwsProperties = IWSProperties.getInstance();
		}
	}

	/**
	 * Starts the poll loop. It first obtains the event service proxy that every send task needs,
	 * then loops forever, copying each getEvents result and dispatching it one event at a time.
	 * The loop ends only by an exception reaching the outer handlers: InterruptedException is
	 * logged as a warning and any other exception as an error. After that no further events are
	 * read.
	 */
	public void startServerThread()
	{
		serverThread = new Thread(){
			@Override
			public void run() {
				
				try {
					
					// The proxy is fetched on this new thread, so a send task that runs before
					// this line completes sees a null eventService.
					eventService = ImsServer.getInstance().getEventServiceProxy();
					log.debug("\nGetting event service proxy.");
					
					while ( true )
					{
						log.info("\nIws client app waiting for events...");
						// Each call returns a batch, and its size is logged before dispatch.
						List events = eventService.getEvents();
						log.info("\nIws client app receiving events..." + events.size());
						
						//Work on a copy of the list to avoid ConcurrentModificationException
						synchronized(IwsApp.class) {
							// The class lock is held for the whole batch, so anything else that
							// locks IwsApp.class, such as newInstance, waits until every event of
							// the batch has been dispatched.
							List appEvents = new ArrayList(events);
							 
							Iterator it = appEvents.iterator();
							
							int cnt=0;
							
							while ( it.hasNext() )
							{
								
								// Declared final so the anonymous Runnables below can capture it.
								final SrnEvent event = (SrnEvent)it.next();
								
								log.debug("event "+ ++cnt + ": " + event);
								
								// Per-event try. An exception from invokeAndWait or from a handler
								// is printed here and the loop moves on to the next event of the
								// batch. This includes an InterruptedException thrown by
								// invokeAndWait; only exceptions raised outside this try reach the
								// outer handlers that end the thread.
								try {

									// The first matching instanceof branch handles the event, so a
									// listed type that extends another listed type has to be
									// tested before it. Every branch uses invokeAndWait, so
									// handlers run on the Swing thread one at a time in batch
									// order, and the poll thread waits for each one to finish.
									if ( event instanceof Welcome )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
														// A handler throws NotEnoughInfoInAppEventException
														// when a required URI or alias is missing; here it
														// is printed and the batch continues.
														receiveEventWelcome((Welcome)event);									
													} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
													}
												}});
										
									}
									else if ( event instanceof PatchAdd )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
														receiveEventPatchAdd((PatchAdd)event);
													} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
													}
												}});
									}
									else if ( event instanceof PatchDelete )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
														receiveEventPatchDelete((PatchDelete)event);
													} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
													}
												}});
									}
									else if ( event instanceof PatchAddEndPoint )
									{
										SwingUtilities.invokeAndWait(
												new Runnable() { 
													public void run() {
														try {
															receiveEventPatchAddEndPoint((PatchAddEndPoint)event);
														} catch (NotEnoughInfoInAppEventException e) {
															e.printStackTrace();
														}
													}});
									}
									else if ( event instanceof PatchDeleteEndPoint )
									{
										SwingUtilities.invokeAndWait(
												new Runnable() { 
													public void run() {
														try {
									    					receiveEventPatchDeleteEndPoint((PatchDeleteEndPoint)event);
														} catch (NotEnoughInfoInAppEventException e) {
															e.printStackTrace();
														}
													}});
									}
									else if ( event instanceof PatchMessage )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
														receiveEventMessage((PatchMessage)event);
													} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
													}
												}});
									}
									else if ( event instanceof UserMessage )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
														receiveEventUserMessage((UserMessage)event);
														} catch (NotEnoughInfoInAppEventException e) {
															e.printStackTrace();
														}
													}
									    	    });
									}
									else if ( event instanceof PatchMute )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
														receiveEventPatchMute((PatchMute)event);
													} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
													}
												}});
									}
									else if ( event instanceof PatchInvite )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
														receiveEventPatchInvite((PatchInvite)event);
													} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
													}
												}});
									}
									else if ( event instanceof PatchAccepted )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
									    				receiveEventPatchAcceptedEndPoint((PatchAccepted)event);
									    			} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
									    			}
												}});
									}
									else if ( event instanceof PatchAlerting )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
									    				receiveEventPatchAlerting((PatchAlerting)event);
									    			} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
									    			}
												}});
									}
									else if ( event instanceof PatchSelect )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
														receiveEventPatchSelect((PatchSelect)event);
													} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
													}
												}});
									}
									else if ( event instanceof AudioOn )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
														receiveEventAudioOn((AudioOn)event);
													} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
													}
												}});
									}
									else 	if ( event instanceof AudioOff )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
														receiveEventAudioOff((AudioOff)event);
													} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
													}
												}});
									}
									else if ( event instanceof EndPointStatus )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
														receiveEventEndPointStatus((EndPointStatus)event);
													} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
													}
												}});
									}
									else if ( event instanceof PatchEndPointReqEvent )
									{
										// These two handlers also declare ServerException, which
										// getIncidentFrameFromURI throws when no incident or frame
										// matches the patch; both exceptions are logged rather
										// than printed.
										SwingUtilities.invokeAndWait(	new Runnable() {
											public void run() {
												try 
												{
													receivePatchEndpointInfoReqEvent((PatchEndPointReqEvent)event);										
												} catch (NotEnoughInfoInAppEventException e) 
												{
													log.error(e);
												} catch (ServerException e) 
												{
													log.error(e);
												}
											} 
											});
									}
									else if ( event instanceof PatchEndPointUpdateEvent )
									{
										SwingUtilities.invokeAndWait(	new Runnable() {
											public void run() {
												try {
													receivePatchEndpointUpdateEvent((PatchEndPointUpdateEvent)event);										
												} catch (NotEnoughInfoInAppEventException e) 
												{
													log.error(e);
												} catch (ServerException e) 
												{
													log.error(e);
												}
											} 
											});
									}
									else if ( event instanceof FileEvent )
									{
										SwingUtilities.invokeAndWait(
												new Runnable() {
													public void run() {
														try 
														{
															receiveFileEvent((FileEvent)event);									
														} catch (NotEnoughInfoInAppEventException e) 
														{
															log.error(e);
														}
													} 
													});
									}
									else if ( event instanceof FilesAvailable )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
													try {
														receiveEventFilesAvailable((FilesAvailable)event);
													} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
													} 
												}});
									}
									else if ( event instanceof VideoEvent )
									{
										SwingUtilities.invokeAndWait(
												new Runnable() { 
													public void run() {
														try {
															receiveEventVideo((VideoEvent)event);
														} catch (NotEnoughInfoInAppEventException e) {
															e.printStackTrace();
														}
													}});
									} 
									else if ( event instanceof DeviceControlEvent)
									{
										SwingUtilities.invokeAndWait(
												new Runnable() { 
													public void run() {
														try {
															receiveEventDeviceStatus((DeviceControlEvent)event);
														} catch (NotEnoughInfoInAppEventException e) {
															e.printStackTrace();
														}
													}});
									
									}
									else if ( event instanceof FileDeleted )
									{
										SwingUtilities.invokeAndWait(
											new Runnable() { 
												public void run() {
										    		try {
														receiveEventFileDeleted((FileDeleted)event);
													} catch (NotEnoughInfoInAppEventException e) {
														e.printStackTrace();
													}
												} 
										    });
									}
									else
									{
										// Any event type not matched above is logged as a warning
										// and also added to the on-screen log as an error entry,
										// so it stays visible in the log view.
										StringBuffer msg = new StringBuffer();
										msg.append("\nReceived unhandled event ");
										msg.append("\n\t");
										msg.append(event.toString());
										log.warn(msg.toString());
										ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_ERROR, msg.toString());
										logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
										IwsLogModel.getInstance().add(logEvent);
									}
								}
								catch (Exception e) {
									e.printStackTrace();
								}


							}
						}
					}
				}
				catch ( InterruptedException ie )
				{
					// Reached only when something outside the per-event try throws
					// InterruptedException; the thread then ends and is not restarted.
					log.warn("App serverThread interrupted.");
				}
				catch (Exception e) {
					log.error("App serverThread exception.", e);
				}
			}
		};
		serverThread.start();
	}

	/**
	 * Interrupts the poll thread if it is running, and does nothing when it has ended or was never
	 * started. An interrupt that lands during invokeAndWait is caught per event, so the loop may
	 * keep running.
	 */
	public void stopServerThread()
	{
		if ( serverThread != null && serverThread.isAlive() )
			serverThread.interrupt();
	}

	/**
	 * Creates the shared instance only; the poll thread is not started here.
	 */
	public static void main(String[] args) {
		IwsApp.getInstance();
	}

	/**
	 * Has an empty body, so calling it has no effect.
	 */
	private void serverConnect() {
		//TODO: Need to provide a way of setting the host and port
		// ie via command line args or application configuration file.
	}

	/**
	 * Returns true for any arguments; no credentials are checked.
	 */
	public boolean login(String userName, String password) {
		//NOTE: Not using this for now
		//TODO: this assumes server/client environment and that
		//server provides authentication/encryption
		boolean success = true;

		return success;
	}

	/**
	 * The shutdown runs on a fresh thread, so a caller on the Swing thread returns at once. That
	 * thread interrupts the poll thread, calls shutdownNow on the executor, which drops queued
	 * sends that have not started, and exits the process with status 0.
	 */
	public void shutDownNow() {
		new Thread(new Runnable(){
			public void run() {
				log.info("Shutting down...");

				if ( serverThread != null && serverThread.isAlive() )
				{
					try {
						serverThread.interrupt();
					}
					catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				executor.shutdownNow();
				System.exit(0);
			}
		}).start();
	}

	/**
	 * Queues a PatchAdd whose URI is built as PATCH/agency:iws/alias. For example, agency a1,
	 * workstation w1 and alias fire:icom give PATCH/a1:w1/fire:icom. The log entry is written when
	 * the task runs on the executor, not when this method is called.
	 */
	public void sendEventPatchAdd( final String  incidentAlias, final String agencyAlias, 
													 final String iwsAlias, final int secure )
	{
		executor.submit(new Runnable(){
			public void run() {

				StringBuffer msg = new StringBuffer();
				msg.append("\nPreparing PatchAdd event ");
				msg.append("\n\tpatchAlias: "); msg.append(incidentAlias);
				msg.append("\n\tSecure: " + secure + " ");
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				PatchAdd event = new PatchAdd(this);
				event.setPatchSecure(secure);
				event.setPatchAlias(incidentAlias);
				event.setPatchURI("PATCH"+"/"+agencyAlias + ":" + iwsAlias +"/" + incidentAlias);



				try {
					eventService.putEvent(event);
					log.info("\nSent out PatchAdd event " + event.getPatchURIString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a PatchDelete whose alias is the URI's tag and whose URI is the full string form of
	 * patchUri.
	 */
	public void sendEventPatchDelete( final IwsUri patchUri )
	{
		executor.submit(new Runnable(){
			public void run() {

				StringBuffer msg = new StringBuffer();
				msg.append("\nSent PatchDelete event ");
				msg.append("\n\tPatch URI: "); msg.append(patchUri); msg.append(" ");
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				PatchDelete event = new PatchDelete(this);
				event.setPatchAlias(patchUri.getUriTag());
				event.setPatchURI(patchUri.toString());

				try {
					//TODO: consider UI thread's involvment and creating
					//background threads to handle server traffic
					//so as to disconnect the client gui activity
					//from sending events to the server and
					//which might utilimately cause intermittent
					//blocking.
					eventService.putEvent(event);
					log.info("\nSent out PatchDelete event " + event.getPatchURIString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Queues a PatchAddEndPoint that adds a whole group. The alias is the group node's name
	 * followed by :*, and the endpoint URI is the node's URI type, a slash, its natural name and
	 * :*. The patch URI is rebuilt from incidentName, as the comment below explains.
	 */
	public void sendEventPatchAddEndPointForIwsGroup(final String  incidentName,
			final String  patchAlias, final GroupMLNode mlNode)
	{
		executor.submit(new Runnable(){
			public void run() {
				String iwsGroupEndPointAlias = mlNode.getName() + ":" + "*";
				StringBuffer msg = new StringBuffer();
				msg.append("\nSent PatchAddEndPoint event ");
				msg.append("\n  Patch Alias: "); msg.append(patchAlias);
				msg.append("\n  Add End Point Alias: ");
				msg.append(iwsGroupEndPointAlias);
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				PatchAddEndPoint event = new PatchAddEndPoint(this);
				event.setPatchAlias(patchAlias);
				event.setIwsAlias(iwsGroupEndPointAlias);

				String iwsGroupUriStr = mlNode.getUri().getUriType()+"/"+mlNode.getNaturalName() + ":" + "*" ;
				event.setIwsURI(iwsGroupUriStr);

				// originatorName keeps the incident name up to its last colon. For a:b:fire, split
				// gives a and the text between the first and last colon is b, so the result is a:b
				// and the patch URI is PATCH/a:b/ followed by the alias. With only one colon the
				// substring start is past its end, so the call throws and the task ends before
				// putEvent.
				String originatorName = incidentName.split(":")[0] + ":"
						+ incidentName.substring( incidentName.indexOf(":") + 1, incidentName.lastIndexOf(":"));

				event.setPatchURI("PATCH"+"/"
						+ originatorName
						+ "/" + patchAlias);

				try {
					eventService.putEvent(event);
					log.info("\nSent out PatchAddEndPoint event " + event.getPatchURIString()
							+ " "
							+  patchAlias);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same steps as the group-node overload above, except that the group alias comes from the
	 * endpoint's parent alias and the URI is type/scope/parentAlias:*.
	 */
	public void sendEventPatchAddEndPointForIwsGroup(final String  incidentName,
			final String  patchAlias, final EndPointNode endPtNode)
	{
		executor.submit(new Runnable(){
			public void run() {
				String iwsGroupEndPointAlias = endPtNode.getParentNode().getAlias() + ":" + "*";
				StringBuffer msg = new StringBuffer();
				msg.append("\nSent PatchAddEndPoint event ");
				msg.append("\n\tPatch Alias: "); msg.append(patchAlias);
				msg.append("\n\tAdd End Point Alias: "); msg.append(iwsGroupEndPointAlias);
				msg.append("\n Add End Point URI:  "); msg.append(endPtNode.getUri());
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				PatchAddEndPoint event = new PatchAddEndPoint(this);
				event.setPatchAlias(patchAlias);
				event.setIwsAlias(iwsGroupEndPointAlias);

				// For example, URI type IWS, scope s1 and parent alias g1 give IWS/s1/g1:*.
				String iwsGroupUriStr = endPtNode.getUri().getUriType()+"/"+endPtNode.getUri().getUriScope() + "/" + iwsGroupEndPointAlias ;
				event.setIwsURI(iwsGroupUriStr);

				String originatorName = incidentName.split(":")[0] + ":"
						+ incidentName.substring( incidentName.indexOf(":") + 1, incidentName.lastIndexOf(":"));

				event.setPatchURI("PATCH"+"/"
						+ originatorName
						+ "/" + patchAlias);

				try {
					eventService.putEvent(event);
					log.info("\nSent out PatchAddEndPoint event " + event.getPatchURIString()
							+ " "
							+  patchAlias);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Queues a PatchAddEndPoint for one endpoint list node, using its name as the alias and its
	 * URI string. A destination, which sendAppPatchAddEndPoint supplies for phone resources, is
	 * logged only when non-empty and is set on the event by the check further down.
	 */
	public void sendEventPatchAddEndPoint(final String  incidentName, final String  patchAlias,
			final EndpointMLNode mlNode, final String destination)
	{
		executor.submit(new Runnable(){
			public void run() {

				StringBuffer msg = new StringBuffer();
				msg.append("\nSent PatchAddEndPoint event ");
				msg.append("\n  Patch Alias: "); msg.append(patchAlias);
				msg.append("\n  Add End Point Alias: "); msg.append(mlNode.getName());
				msg.append("\n Add End Point URI:  "); msg.append(mlNode.getUri());
				if (!StringUtils.isEmpty(destination)) {
					msg.append("\n Destination:  "); msg.append(destination);
				}
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				PatchAddEndPoint event = new PatchAddEndPoint(this);
				event.setPatchAlias(patchAlias);
				event.setIwsAlias(mlNode.getName());
				event.setIwsURI(mlNode.getUri().toString());

				String originatorName = incidentName.split(":")[0] + ":"
						+ incidentName.substring( incidentName.indexOf(":") + 1, incidentName.lastIndexOf(":"));

				event.setPatchURI("PATCH"+"/"
						+ originatorName
						+ "/" + patchAlias);

				if(destination!="") {
					event.setPatchDestination(destination);
				}

				try {
					eventService.putEvent(event);
					log.info("\nSent out PatchAddEndPoint event " + event.getPatchURIString()
							+ " "
							+  event.getIwsURIAsString() );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Tree-node counterpart of the list-node overload above: the alias and URI come from the
	 * EndPointNode, and the destination is handled in the same way.
	 */
	public void sendEventPatchAddEndPoint(final String  incidentName, final String  patchAlias,
			final EndPointNode endPtNode, final String destination)
	{
		executor.submit(new Runnable(){
			public void run() {

				StringBuffer msg = new StringBuffer();
				msg.append("\nSent PatchAddEndPoint event ");
				msg.append("\n\tPatch Alias: "); msg.append(patchAlias);
				msg.append("\n\tAdd End Point Alias: "); msg.append(endPtNode.getAlias());
				msg.append("\n Add End Point URI:  "); msg.append(endPtNode.getUri());
				if(destination!="") {
					msg.append("\n Destination:  "); msg.append(destination);
				}
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				PatchAddEndPoint event = new PatchAddEndPoint(this);
				event.setPatchAlias(patchAlias);
				event.setIwsAlias(endPtNode.getAlias());
				event.setIwsURI(endPtNode.getUri().toString());

				String originatorName = incidentName.split(":")[0] + ":"
						+ incidentName.substring( incidentName.indexOf(":") + 1, incidentName.lastIndexOf(":"));

				event.setPatchURI("PATCH"+"/"
						+ originatorName
						+ "/" + patchAlias);

				if(destination!="") {
					event.setPatchDestination(destination);
				}

				try {
					eventService.putEvent(event);
					log.info("\nSent out PatchAddEndPoint event " + event.getPatchURIString()
							+ " "
							+ event.getIwsURIAsString() );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a PatchMoveEndPoint carrying the source patch, the target patch and the endpoint to
	 * move; sendAppPatchMoveEndPoint passes the radio patch URIs of both incidents.
	 */
	public void sendEventPatchMove(final IwsUri srcUri, final IwsUri targetUri, final IwsUri endPtNode) {

		executor.submit(new Runnable(){
			public void run() {

				StringBuffer msg = new StringBuffer();
				msg.append("\nSent to App PatchMoveEndPoint event ");
				msg.append("\n  Source Incident Name: "); msg.append(srcUri) ;
				msg.append("\n Add End Point URI:  "); msg.append(endPtNode);
				msg.append("\n Target Incident Name: "); msg.append(targetUri) ;
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date());
				IwsLogModel.getInstance().add(logEvent);

				PatchMoveEndPoint event = new PatchMoveEndPoint(this);
				event.setPatchURI(srcUri);
				event.setTargetUri(targetUri);
				event.setChannelURI(endPtNode);

				try {
					eventService.putEvent(event);
					log.info("Sent out PatchMoveEndPoint event " + event.getPatchURIString()  + " "
							+ event.getChannelURIAsString() + " " + event.getTargetURIString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Both strings are parsed on the caller's thread, so a malformed patch or endpoint URI throws
	 * InvalidURIException here, before anything is queued. The task then sends the patch string as
	 * given and the parsed endpoint URI.
	 */
	public void sendAppDTMF(final String patch, final String dtmfString, final String endpoint) throws InvalidURIException {
		// validates the patch URI; throws InvalidURIException when malformed
		new IwsUri(patch);
		final IwsUri endpointURI = new IwsUri(endpoint);
		
		executor.submit(new Runnable(){
			public void run() {

				StringBuffer msg = new StringBuffer();
				msg.append("\nSent to App SendDTMF event ");
				msg.append("\n  Incident Name: "); msg.append(patch) ;
				msg.append("\n Add End Point URI:  "); msg.append(endpoint);
				msg.append("\n DTMF string: "); msg.append(dtmfString);
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date());
				IwsLogModel.getInstance().add(logEvent);

				SendDTMFEvent event = new SendDTMFEvent(this);
				event.setPatchURI(patch);
				event.addEndPoint(endpointURI);
				event.setDTMFString(dtmfString);

				try {
					eventService.putEvent(event);
					log.info("Sent out SendDTMF event " + event.getPatchURIString()  + " "
							+ event.getDTMFString() + " " + event.getEndpointURIs());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	public void sendEventPatchDeleteEndPoint( final IwsUri patchUri,
			final IwsUri endPtUri)
	{
		executor.submit(new Runnable(){
			public void run() {

				StringBuffer msg = new StringBuffer();
				msg.append("\nSent PatchDeleteEndPoint event ");
				msg.append("\n\tPatch URI: "); msg.append(patchUri);
				msg.append("\n  End Point URI: "); msg.append(endPtUri);
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				PatchDeleteEndPoint event = new PatchDeleteEndPoint(this);

				event.setPatchAlias(patchUri.getUriTag());

				event.setIwsAlias(endPtUri.getUriTag());
				event.setIwsURI(endPtUri.toString());

				event.setPatchURI(patchUri.toString());

				try {
					eventService.putEvent(event);
					log.info("\nSent out event PatchDeleteEndPoint " + event.getPatchURIString()
							+ " " + event.getIwsURIAsString() );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a PttOn for the incident. The task scans the incident's patches: Pattern.matches
	 * needs the whole alias to match, so only an alias ending in :icom becomes the icom patch and
	 * one ending in :radio the radio patch, with the last match winning if there are several. The
	 * icom flag picks which of the two patch URIs is sent.
	 */
	public void sendEventPttOn(final IncidentNode incident, final boolean icom)
	{
		executor.submit(new Runnable(){
			public void run() {

				try {
					List myPatches = nodeCacheManager.getPatchesFromIncident(incident);
					PatchNode icomPatch = null;
					PatchNode radioPatch = null;

					for ( int i=0; i < myPatches.size(); i++ )
					{
						PatchNode patch = (PatchNode) myPatches.get(i);
						if (Pattern.matches(".*:icom", patch.getAlias()))
							icomPatch = patch;
						if (Pattern.matches(".*:radio", patch.getAlias()))
							radioPatch = patch;
					}

					// Both patches are required even though only one is sent. If either is
					// missing, the ServerException is thrown inside the task's own try, printed,
					// and no event goes out.
					if ((icomPatch == null) || (radioPatch == null)) {
						log.error("Error getting icom patch / radio patch for incident " + incident.getAlias());
						throw new ServerException("UI sendEventPttOn.");
					}

					String patchUri;

					if (icom)
						patchUri = icomPatch.getPatchUriString();
					else
						patchUri = radioPatch.getPatchUriString();

					StringBuffer msg = new StringBuffer();
					msg.append("\nSent PttOn event ");
					msg.append("\n\tpatchURI: "); msg.append(patchUri); msg.append(" ");
					log.info(msg.toString());
					ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
					logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
					IwsLogModel.getInstance().add(logEvent);

					PttOn event = new PttOn(this);
					event.setPatchURI(patchUri);

					eventService.putEvent(event);
					log.info("\nSent out PttOn event " + event.getPatchURIString());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Mirror of sendEventPttOn that sends PttOff; it uses the same patch lookup, the same rule
	 * that both patches must exist, and the same exception text.
	 */
	public void sendEventPttOff(final IncidentNode incident, final boolean icom)
	{
		executor.submit(new Runnable(){
			public void run() {

				try {
					List myPatches = nodeCacheManager.getPatchesFromIncident(incident);
					PatchNode icomPatch = null;
					PatchNode radioPatch = null;

					for ( int i=0; i < myPatches.size(); i++ )
					{
						PatchNode patch = (PatchNode) myPatches.get(i);
						if (Pattern.matches(".*:icom", patch.getAlias()))
							icomPatch = patch;
						if (Pattern.matches(".*:radio", patch.getAlias()))
							radioPatch = patch;
					}

					if ((icomPatch == null) || (radioPatch == null)) {
						log.error("Error getting icom patch / radio patch for incident " + incident.getAlias());
						throw new ServerException("UI sendEventPttOn.");
					}

					String patchUri;

					if (icom)
						patchUri = icomPatch.getPatchUriString();
					else
						patchUri = radioPatch.getPatchUriString();

					StringBuffer msg = new StringBuffer();
					msg.append("\nSent PttOff event ");
					msg.append("\n\tpatchURI: ").append(patchUri).append(" ");
					log.info(msg.toString());
					ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
					logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
					IwsLogModel.getInstance().add(logEvent);

					PttOff event = new PttOff(this);
					event.setPatchURI(patchUri);

					eventService.putEvent(event);
					log.info("\nSent out PttOff event " + event.getPatchURIString());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a PatchAccept for the patch URI; receiveEventPatchInvite calls it as soon as an
	 * invitation names this workstation.
	 */
	public void sendEventPatchAccept( final String patchUri )
	{
		executor.submit(new Runnable(){
			public void run() {
				StringBuffer msg = new StringBuffer();
				msg.append("\nSent PatchAccept event ");
				msg.append("\n\tpatchURI: "); msg.append(patchUri);
				msg.append(" ");
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				PatchAccept event = new PatchAccept(this);
				event.setPatchURI(patchUri);

				try {
					eventService.putEvent(event);
					log.info("\nSent out event " + event.getPatchURIString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a PatchSelect. The flag only changes the label in the log text; the same event with
	 * the given URI is sent either way.
	 */
	public void sendEventPatchSelect( final String patchUri, final boolean icomPatchFlag )
	{
		executor.submit(new Runnable(){
			public void run() {
				try
				{
					if (icomPatchFlag) {
						StringBuffer msg = new StringBuffer();
						msg.append("\nSent PatchSelect event ");
						msg.append("\n\ticomPatchURI: "); msg.append(patchUri);
						msg.append(" ");
						log.info(msg.toString());
						ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
						logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
						IwsLogModel.getInstance().add(logEvent);
					}
					else {
						StringBuffer msg = new StringBuffer();
						msg.append("\nSent PatchSelect event ");
						msg.append("\n\tradioPatchAlias: "); msg.append(patchUri);
						msg.append(" ");
						log.info(msg.toString());
						ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
						logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
						IwsLogModel.getInstance().add(logEvent);
					}

					PatchSelect event = new PatchSelect(this);
					event.setPatchURI(patchUri);

					log.info("\nSent out.");

					eventService.putEvent(event);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a PatchMute whose alias is the URI's tag; the log text ends with on or off according
	 * to the flag.
	 */
	public void sendEventPatchMute(final IwsUri patchUri, final boolean isPatchMuted )
	{
		executor.submit(new Runnable(){
			public void run() {
				StringBuffer msg = new StringBuffer();
				msg.append("\nPreparing PatchMute event ");
				msg.append("\n\tpatchAlias: "); msg.append(patchUri.getUriTag()); msg.append(" ");
				if (isPatchMuted)
					msg.append("on");
				else
					msg.append("off");

				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				PatchMute event = new PatchMute(this);
				event.setPatchAlias(patchUri.getUriTag());
				event.setPatchURI(patchUri.toString());
				event.setMute(isPatchMuted);
				try {
					eventService.putEvent(event);
					log.info("\nSent out PatchMute event " + event.getPatchURIString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a PatchLeave for the given patch URI string.
	 */
	public void sendEventPatchLeave( final String patchUri )
	{
		executor.submit(new Runnable(){
			public void run() {
				StringBuffer msg = new StringBuffer();
				msg.append("\nSent PatchLeave event ");
				msg.append("\n\tpatchURI: "); msg.append(patchUri);
				msg.append(" ");
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				PatchLeave event = new PatchLeave(this);
				event.setPatchURI(patchUri);

				try {
					eventService.putEvent(event);
					log.info("\nSent out PatchLeave event " + event.getPatchURIString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a PatchMessage with the text set unchanged; on the receiving side,
	 * receiveEventMessage URL-decodes the text of incoming messages.
	 */
	public void sendEventMessage( final String patchUri, final String textMsg )
	{
		executor.submit(new Runnable(){
			public void run() {
				StringBuffer msg = new StringBuffer();
				msg.append("\nSent Message event ");
				msg.append("\n\tpatchURI: "); msg.append(patchUri);
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				PatchMessage event = new PatchMessage(this);
				event.setPatchURI(patchUri);
				event.setMsg(textMsg);
				try {
					eventService.putEvent(event);
					log.info("\nSent out Message event " + event.getPatchURIString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends the given UserMessage object back as the response, without building a new event; its
	 * request id and selected button are only read for the log text.
	 */
	public void sendEventUserResponse( final UserMessage message )
	{
		executor.submit(new Runnable(){
			public void run() {
				StringBuffer msg = new StringBuffer();
				msg.append("\nSent Message event ");
				msg.append("\n\treqid: "); msg.append(message.getRequestId());
				msg.append("\n\tbutton: "); msg.append(message.getSelectedButton());
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);
				try {
					eventService.putEvent(message);
					log.info("\nSent out USER_RESPONSE event " + message.getRequestId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Queues a VideoEvent, on or off, for one endpoint in a patch. Within this class it is called
	 * only from sendAppVideoEvent, which turns away IWS endpoints first.
	 */
	private void sendEventVideo( final IwsUri patchUri, final IwsUri endPtUri, final boolean isOn )
	{
		executor.submit(new Runnable(){
			public void run() {
				StringBuffer msg = new StringBuffer();
				if (isOn)
					msg.append("\nSent Video On event ");
				else
					msg.append("\nSent Video Off event ");
				msg.append("\n  Patch URI: "); msg.append(patchUri);
				msg.append("\n  End Point URI: "); msg.append(endPtUri);
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				VideoEvent event = new VideoEvent(this, isOn);
				event.setPatchAlias(patchUri.getUriTag());

				event.setChannelAlias(endPtUri.getUriTag());
				event.setChannelURI(endPtUri.toString());

				event.setPatchURI(patchUri.toString());

				try {
					eventService.putEvent(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a FilesAvailable event that names this workstation, using the URI from Welcome, and
	 * the patch, with every identifier from the vector added in iteration order. The iwsUri reads
	 * are outside the try, so before Welcome they throw and the task ends without sending.
	 */
	public void sendEventFilesAvailable(final IwsUri patchUri, final Vector<DnDFileIdentifier> files)
	{
		executor.submit(new Runnable(){
			public void run() {
				StringBuffer msg = new StringBuffer();
				msg.append("\nPreparing FileAvailable event ");
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				FilesAvailable event = new FilesAvailable(this);
				event.setIwsAlias(iwsUri.getUriTag());
				event.setIwsURI(iwsUri.toString());

				event.setPatchAlias(patchUri.getUriTag());
				event.setPatchURI(patchUri.toString());

				Iterator<DnDFileIdentifier> iter = files.iterator();
				while (iter.hasNext()) {
					event.addFile(iter.next());
				}

				try {
					eventService.putEvent(event);
					log.info("\nSent out FileAvailable event " + event.getPatchURIString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a FileDeleted event for one file name. It fills the workstation and patch fields the
	 * same way as sendEventFilesAvailable and also depends on Welcome.
	 */
	public void sendEventFileDeleted(final IwsUri patchUri, final String filename )
	{
		executor.submit(new Runnable(){
			public void run() {
				StringBuffer msg = new StringBuffer();
				msg.append("\nPreparing FileDeleted event ");
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				FileDeleted event = new FileDeleted(this);
				event.setIwsAlias(iwsUri.getUriTag());
				event.setIwsURI(iwsUri.toString());

				event.setPatchAlias(patchUri.getUriTag());
				event.setPatchURI(patchUri.toString());
				event.setFilename(filename);
				try {
					eventService.putEvent(event);
					log.info("\nSent out FileDeleted event " + event.getPatchURIString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Handles the server's greeting, which names this workstation. It stores the URI, splits a
	 * group off the tag, finds or creates the local IWS node and publishes it in the application
	 * context. It then adds a console node to the agency tree, sets the current agency from the
	 * URI scope and retitles the incidents frame. Finally it clears the log and stores the
	 * file-share flags in the system configuration.
	 */
	private void receiveEventWelcome (Welcome welcome)
			throws NotEnoughInfoInAppEventException {

		boolean bBelongsToIwsGroup = false;
		String groupName = "";
		IwsUri iwsUri = welcome.getIwsURI();
		// The field holds this same object, so the tag change made a few lines below is also seen
		// through the field.
		this.iwsUri = iwsUri;

		// For a workstation in a group, the group name is taken out and the tag replaced, so the
		// node and the console below are built from the plain tag.
		if(iwsUri.belongsToIwsGroup()) {
			bBelongsToIwsGroup = true;
			groupName = iwsUri.getGroupFromIwsGroupTag();
			iwsUri.setUriTag(iwsUri.getTagFromIwsGroupTag());
		}
		
		if (iwsUri == null ) {
			throw new NotEnoughInfoInAppEventException("Null URI for Welcome Event");
		}

		if (iwsUri.getUriScope() == null ) {
			throw new NotEnoughInfoInAppEventException("Iws URI Scope is null for Welcome Event");
		}
		// find or add the local iws
		IwsMLNode localIws = (IwsMLNode)listMgr.getNodeById(iwsUri.toString(), EndpointListTypeEnum.IWS);
		// The node is looked up by the full URI string. Only when none exists is a new one created
		// from the URI and given the group name, which is empty when there is no group.
		if(localIws==null){
			localIws = (IwsMLNode)AbstractMLNode.newInstance(iwsUri.toString(), iwsUri);
			localIws.setGroupName(groupName);
			listMgr.addIws(localIws);
		}
		AppContext.instance().setLocalIws(localIws);
		
		// add the local iws to the current console
		ConsoleNode currentConsole;

		//TODO: Perhaps orignal alias and tag could be part of the welcome event
		currentConsole = new ConsoleNode(iwsUri.getUriTag(),iwsUri.getUriTag(), iwsUri , true);

		// A workstation in a group is placed under that group in the agency tree; any other is
		// added directly to the tree.
		if ( bBelongsToIwsGroup ) {
			log.info("Current console belongs to an IWS Group");
			IwsAgencyTreeModel.getInstance().addToIwsGroup(currentConsole, groupName);
		}
		else
			IwsAgencyTreeModel.getInstance().addToAgencyTreeModel(currentConsole);

		IwsAgencyTreeModel.getInstance().setCurrentConsole(currentConsole);
		IwsChannelTreeModel.getInstance().setCurrentAgency(new AgencyNode(iwsUri.getUriScope(),iwsUri.getUriScope()));

		IncidentsFrame.getInstance().setTitle();
		// The log is cleared before the Welcome entry is added at the end of this method, so that
		// entry is the first one left in it.
		IwsLogModel.getInstance().clear();

		SysConfigurator sysConfig= SysConfigurator.getInstance();
		sysConfig.setConfig("useContr", welcome.isUseContr());
		sysConfig.setConfig("useFileShare", welcome.isUseFileShare());
		// fileServer and fileClient are written to the configuration only when file sharing is on.
		if(welcome.isUseFileShare()){
			sysConfig.setConfig("fileServer", welcome.isFileServer());
			sysConfig.setConfig("fileClient", welcome.isFileClient());
		}

		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived Welcome event ");
		msg.append("\n\tiwsAlias: "); msg.append(iwsUri.getUriTag());
		msg.append("\nUse contr token: " + welcome.isUseContr());
		msg.append("\nEnable file share: " + welcome.isUseFileShare());
		msg.append("\nfile server: " + welcome.isFileServer());
		msg.append("\nfile client: " + welcome.isFileClient());
		log.info(msg.toString());			
		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);
	}

	/**
	 * Creates a PatchNode that uses the URI tag as both alias and name. The node cache attaches it
	 * to its incident, and the incidents frame shows that incident with the event's secure flag. A
	 * missing alias or URI throws only after the event has been logged.
	 */
	private void receiveEventPatchAdd(PatchAdd patchAdd)
			throws NotEnoughInfoInAppEventException {

		String patchAlias = patchAdd.getPatchAlias();
		IwsUri    patchUri = patchAdd.getPatchURI();

		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived PatchAdd event ");
		msg.append("\n\tpatchAlias: "); msg.append(patchAlias); msg.append(" ");
		msg.append("\n\tpatchURI: "); msg.append(patchUri); msg.append(" ");
		log.info(msg.toString());
		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);

		if (patchAlias != null && patchUri != null) {
			PatchNode patchNode = new PatchNode(patchUri.getUriTag(), patchUri.getUriTag(), patchUri);

			IncidentNode incidentNode = nodeCacheManager.addPatch(patchNode);
			IncidentsFrame.getInstance().addIncident(incidentNode, patchAdd.getPatchSecure());
		} else {
			//TODO: why to throw the exception if we can't find
			//the incident where the patch must be?
			throw new NotEnoughInfoInAppEventException();
		}
	}

	/**
	 * Adds a member to a patch. The incident is found from the patch URI, and the member is added
	 * through addEndPointToIncident with the event's accepted flag and status. An activity line is
	 * written when the member first appears in the incident. Channel members also get their icon,
	 * security status or capability refreshed, both in the channel tree and in the incident panel.
	 */
	private void receiveEventPatchAddEndPoint(PatchAddEndPoint patchEndPtEvent)
			throws NotEnoughInfoInAppEventException {

		String patchAlias = patchEndPtEvent.getPatchAlias();
		IwsUri   patchUri = patchEndPtEvent.getPatchURI();

		String    endPtAlias = patchEndPtEvent.getIwsAlias();
		IwsUri      endPtUri = patchEndPtEvent.getIwsURI();

		if ( patchUri != null && endPtUri != null )
		{
			StringBuffer msg = new StringBuffer();
			msg.append("\nReceived PatchAddEndPoint event -");
			msg.append("\n\tpatchAlias: "); msg.append(patchAlias);
			msg.append("\n  patchURI: "); msg.append( patchUri.toString() );
			msg.append("\n\tEnd Point: "); msg.append(endPtAlias);
			msg.append("\n\tEnd Point URI: ");
			msg.append(endPtUri.toString() );
			
			msg.append("\nIcon index = "); msg.append(patchEndPtEvent.getIcon_index());
			msg.append("\nSecurity Status = "); msg.append(patchEndPtEvent.getSecurity_status());
			msg.append("\nCapability = "); msg.append(patchEndPtEvent.getCapability());
			
			log.info(msg.toString());

			ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
			logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
			IwsLogModel.getInstance().add(logEvent);

			IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(patchUri);
			// The ServerException is thrown and caught on the spot, so its only effect is a
			// printed stack trace; the method carries on after it.
			if ( incident == null ) {
				log.error("\nError getting incident from NodeCacheManager.");
				try {
					throw new ServerException("UI receiveEventPatchAddChannel - Could not find incident for "
							+ patchUri.toString() + ".");
				} catch (ServerException e) {
					//TODO add more intellegence
					//we are failing for an invalid
					//incident, but the consequences
					//might have been caught sooner
					e.printStackTrace();
				}
			}

			IncidentFrame incFrame = incidentMgr.get(incident);

			// addEndPointToIncident runs before the count below, so the count includes the patch
			// just updated. For example, a console already in the icom patch that is now added to
			// radio counts 2, and no second Joined or Invited line is written.
			addEndPointToIncident(incident, endPtUri, patchUri, patchEndPtEvent.getAcceptedStatus(),
					patchEndPtEvent.getEndPointStatus());

			//This is to find out if there is an existing point with this endPtUri
			//We could have been invited to two or more patches within an
			//incident
			if ( getMembershipCount(incident,endPtUri) <= 1 )
			{
				// The accepted flag picks Joined over Invited; the line shows the hh:mm:ss time
				// followed by [scope: tag].
				if ( patchEndPtEvent.getAcceptedStatus() )
				{
					incFrame.getActivityPanel().writeText(getTime() + " Joined: ["
							+ endPtUri.getUriScope()
							+ ": "
							+ endPtUri.getUriTag() + "]\n");
				}
				else
				{
					incFrame.getActivityPanel().writeText(getTime() + " Invited: ["
							+ endPtUri.getUriScope()
							+ ": "
							+ endPtUri.getUriTag() + "]\n");
				}
			}
			
			// Only CHAN members carry icon data here. The tree node and the node behind the
			// incident panel are updated separately, because the panel's channel is fetched on its
			// own and may be a different object.
			if (endPtUri.getUriType().equals("CHAN")) {
				try {
					ChannelNode channelNode = IwsChannelTreeModel.getInstance().getChannel(endPtUri);
					if (channelNode != null)
						channelNode.setIconIndex(patchEndPtEvent.getIcon_index());
					
					ChannelPanel channelPanel
						= (ChannelPanel) incFrame.getMembersPanel().getMemberHolderPanel().getPanelFromUri(endPtUri);
					if (channelPanel != null) {
						channelNode = channelPanel.getChannel();
						if (channelNode != null) {
							channelNode.setIconIndex(patchEndPtEvent.getIcon_index());
							// Without a stored endpoint status, only the security status is
							// copied. With one, the capability is taken from the event's status,
							// and the X button is enabled for a controllable channel unless the
							// incident is a managed talkgroup.
							if ( channelNode.getEndPointStatus() == null) {
								channelNode.setSecurity_status(patchEndPtEvent.getSecurity_status());
							}
							else {
								channelNode.setCapability(patchEndPtEvent.getEndPointStatus().getCapability());
								if (channelNode.getEndPointStatus().isControllable() &&
									!(incFrame.getMLNode().isManagedTalkgroup())) {
									channelPanel.setEnableXButton(true);
								}
							}
						}
						
						channelPanel.setIconIndex(patchEndPtEvent.getIcon_index());
						channelPanel.updateIconAndLabel();
						channelPanel.initCapability();
						
					}
				}
				catch (Exception e) {
					// Any failure while refreshing the icon is reduced to this console line; the
					// member has already been added above.
					System.out.println("receiveEventPatchAddEndPoint: Unable to set icon for channel");
				}
			}
		}
		else {
			throw new NotEnoughInfoInAppEventException();
		}
	}

	/**
	 * Removes a patch from its incident. When removePatch reports the incident empty, the frame is
	 * hidden and the incident is deleted from the incidents frame; otherwise the frame is switched
	 * to watching mode. A patch URI with no cached incident only gets the log entry.
	 */
	private void receiveEventPatchDelete(PatchDelete patchDelete)
			throws NotEnoughInfoInAppEventException {

		String patchAlias = patchDelete.getPatchAlias();
		IwsUri patchUri   = patchDelete.getPatchURI();

		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived PatchDelete event ");
		msg.append("\n\tpatchAlias: "); msg.append(patchAlias); msg.append(" ");
		msg.append("\n\tpatchURI: "); msg.append(patchUri); msg.append(" ");
		log.info(msg.toString());
		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);

		if ( patchUri == null ) {
			throw new NotEnoughInfoInAppEventException();
		} else {

			boolean isIncidentEmpty = false;

			IncidentNode incidentNode = nodeCacheManager.getIncidentFromPatchUri(patchUri);

			if (incidentNode != null) {

				try {
					// If the cache reports that the patch is not there, the exception is printed
					// and isIncidentEmpty stays false, so the frame is put in watching mode rather
					// than deleted.
					isIncidentEmpty = nodeCacheManager.removePatch(incidentNode, patchUri);

					log.info("\nDeleted patch " + patchUri + " from incident " + incidentNode.getAlias());

				} catch (NodeNotExistException e) {
					e.printStackTrace();
				}

				if (isIncidentEmpty) {
					IncidentFrame incFrame = incidentMgr.get(incidentNode);
					incFrame.setVisible(false);
					incFrame.invalidate();
					incFrame.repaint();
					IncidentsFrame.getInstance().deleteIncident(incidentNode);
					incidentNode = null; //For garbage collection
				}
				else {
					log.debug("Incident to delete is not empty yet.");
					IncidentFrame incFrame = incidentMgr.get(incidentNode);
					incFrame.setAsWatchingIncident();
				}
			}
		}
	}

	/**
	 * Removes one member from a patch. It finds the patch and its incident, resolves the endpoint
	 * node by URI type and drops the patch conduit from an IWS list node. It then removes the
	 * patch-to-endpoint link and the member URI and updates invitation and button state for IWS
	 * members. Last, it notifies the incidents frame and writes a Left or Declined line for radio
	 * patches.
	 */
	private void receiveEventPatchDeleteEndPoint(PatchDeleteEndPoint patchDeleteEndPt)
			throws NotEnoughInfoInAppEventException {

		String patchAlias = patchDeleteEndPt.getPatchAlias();
		IwsUri     patchUri = patchDeleteEndPt.getPatchURI();

		String  iwsAlias = patchDeleteEndPt.getIwsAlias();
		IwsUri  iwsUri   = patchDeleteEndPt.getIwsURI();

		if (patchUri == null  || iwsAlias == null )
		{
			throw new NotEnoughInfoInAppEventException();
		} else {

			StringBuffer msg = new StringBuffer();
			msg.append("\nReceived PatchDeleteEndPoint event ");
			msg.append("\n\tPatch URI: "); msg.append(patchUri); msg.append(" ");
			msg.append("\n\tPatch Alias: "); msg.append(patchAlias); msg.append(" ");
			msg.append("\n\tEnd Point Alias: "); msg.append(iwsAlias); msg.append(" ");
			msg.append("\n\tEnd Point URI: "); msg.append(iwsUri); msg.append(" ");
			log.info(msg.toString());
			ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
			logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
			IwsLogModel.getInstance().add(logEvent);

			PatchNode patch = nodeCacheManager.getPatch(patchUri);
			// An unknown patch, or a patch with no parent incident, ends the handler after a log
			// line, and nothing else changes.
			if ( patch == null ) {
				log.error("\nPatchNode not found for " + patchUri);
				return;
			}

			IncidentNode incident = (IncidentNode) patch.getParentNode();
			if ( incident == null ) {
				log.warn("No incident node found for patch URI: " + patchUri);
				return;
			}

			//TODO: Properly look up end point node for DnD
			//for now we just go by what type it looks like, however
			//if an IWS decides to name itself with prefix CHAN: or channel server returns
			//CHAN for the endPtNode URI then this will fail
			EndPointNode endPt;
			String leaveOrDecline = "Left";
			EndpointMLNode epNode = null;
			// The endpoint kind is decided by the URI type alone; any type other than CHAN or IWS
			// ends the handler before anything is removed.
			if (iwsUri.getUriType().equals("CHAN"))
				endPt = IwsChannelTreeModel.getInstance().getChannel(iwsUri);
			else if (iwsUri.getUriType().equals("IWS")) {
				endPt = IwsAgencyTreeModel.getInstance().getConsole(iwsUri);
				epNode = (EndpointMLNode)listMgr.getNodeById(iwsUri.toString(), EndpointListTypeEnum.IWS);
			}
			else {
				log.warn("Unrecognized end point type!");
				return;
			}
			
			// Only IWS endpoints known to the list manager have a conduit to drop; a fresh
			// ConduitNode made from the patch URI is passed to removeCondiutNode.
			if(epNode!=null) {
				// remove conduitNode from the EP
				ConduitNode conduitNode = (ConduitNode)AbstractMLNode.newInstance(patchUri.toString(),patchUri);
				try {
					epNode.removeCondiutNode(conduitNode);
				} catch (MLNodeNotExistException e) {
					log.error(e);
				}
			}
			
			if (endPt != null )
			{
				List patchEndPtsList = patch.getPatchEndPoints();

				boolean bRemovedFromLinks = false;
				// Iteration holds the lock of the synchronized wrapper, which is the wrapper
				// object itself. The first link whose endpoint equals endPt is deleted and the
				// loop breaks at once, so the iterator is not advanced after the deletion.
				Collection c = Collections.synchronizedCollection(patchEndPtsList);

				synchronized (c)
				{
					Iterator i = c.iterator();

					while ( i.hasNext() )
					{
						PatchEndPointLink pepLink = (PatchEndPointLink)i.next();

						if (pepLink.getEndPoint().equals(endPt)) {
							patch.deletePatchEndPointLink(pepLink);
							bRemovedFromLinks = true;
							break;
						}
					}
				}

				if ( !bRemovedFromLinks ) {
					log.warn("End point is in the tree but didn't find a patchendpt link.");
				}
			} else {
				log.info("The end point specified by the URI " + iwsUri + "\n" +
						"is not in the endpoint trees.");
			}

			List patchMembersList = patch.getPatchMembers();

			boolean bRemovedFromMembers = false;
			// Only the first equal URI is removed. The break follows the remove, so the iterator
			// is not advanced after the list has changed.
			Collection c = Collections.synchronizedCollection(patchMembersList);

			synchronized (c)
			{
				Iterator i = c.iterator();

				while ( i.hasNext() )
				{
					IwsUri uri = (IwsUri) i.next();

					if ( uri.equals(iwsUri) ) {
						patchMembersList.remove(uri);
						bRemovedFromMembers = true;
						log.info("\nRemoved end point URI " + uri + " from Patch " + patch.getPatchUri());
						break;
					}
				}
			}

			if (!bRemovedFromMembers) {
				log.warn("\nEnd point was not in the members URI List!");
			}

			IncidentFrame incFrame = incidentMgr.get(incident);

			// For IWS members there are two cases. When the removed member is this workstation,
			// the icom or transmit button matching the patch kind is disabled and any pending
			// invitation is withdrawn. For another workstation, a member panel whose invite was
			// never accepted changes the activity wording to Declined.
			if (iwsUri.getUriType().equals("IWS")) {
				//for IWS endpoints also disable incident panel buttons

				//grey out the incident panel media button
				//for our own iws, this still allow another local client on the same iws
				//to partake in the same incident
				IwsMLNode localIws = AppContext.instance().getLocalIws();
				if ( localIws.getUri().equals(iwsUri))
				{
					if (IwsUriUtils.isIcomPatch(patchUri)) {
						incFrame.setEnableIcomPatch(false);
					} else if (IwsUriUtils.isRadioPatch(patchUri)) {
						incFrame.setEnableTXPatch(false);
					}

					log.debug("\nCheck for an invitation frame for us - " + iwsUri);

					IncidentsFrame.getInstance().getIncidentMgr().removeInvitation(
							incident, patchDeleteEndPt.getIwsURIAsString());
				}
				else
				{
					// check to see if the deleted endpt was an invitation
					// so that we can update the UI appropriately
					//TODO: try watching using MemberHolderPanel instead
					if ( incFrame != null )
					{
					MemberHolderPanel mhPanel
					= incFrame.getMembersPanel().getMemberHolderPanel();

					JPanel memberPanel = mhPanel.getPanelFromUri(iwsUri);
					if ( memberPanel != null )
					{
						if ( !((IwsPanel)memberPanel).isbInviteAccepted() )
							leaveOrDecline = "Declined";
					}
					else
					{
						log.warn("Unable to get member panel for " + iwsUri );
					}
					}
				}
			}

			// update the incident panel map
			IncidentsFrame.getInstance().patchDeleteEndPoint(incident,iwsUri);
			
			// Only patch URIs containing radio after their first character write an activity line,
			// and only when the endpoint was found in a tree.
			if (patchUri.toString().indexOf("radio")>0) {
				try {
					if (incFrame != null 
							&& incFrame.getActivityPanel() != null  && endPt != null) {
						incFrame.getActivityPanel().writeText(getTime() + " " + leaveOrDecline + ": ["
							+ iwsUri.getUriScope()
							+ ": "
							+ iwsUri.getUriTag() + "]\n");
					}
				}
				catch (java.lang.NullPointerException npe) {
					//During the lifetime of the incident dialog the panels may
					//have been added or removed and we can get NPE
					log.error(npe);
				}
			}

			return;
		}
	}

	/**
	 * Marks a member as talking. Pattern.matches needs the whole string to match, so only patch
	 * URIs ending in :icom update the intercom icons and write an Intercom line. Any other patch
	 * updates the transmit icons and writes a Tx line. The screen is then woken.
	 */
	private void receiveEventAudioOn(AudioOn audioOn)
			throws NotEnoughInfoInAppEventException {

		IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(audioOn.getPatchURI());
		IncidentFrame incFrame = incidentMgr.get(incident);
		String patchUri  = audioOn.getPatchURIString();
		String iwsUri    = audioOn.getEndPointUriAsString();
		String time = getTime();

		if (patchUri == null  || iwsUri == null ) {
			throw new NotEnoughInfoInAppEventException();
		} else {

			StringBuffer msg = new StringBuffer();
			msg.append("\nReceived AudioOn event");
			msg.append("\n\tpatchUri: "); msg.append(patchUri);
			msg.append("\n\tiwsUri: "); msg.append(iwsUri);
			log.info(msg.toString());
			ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
			logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
			IwsLogModel.getInstance().add(logEvent);

			if (Pattern.matches(".*:icom", patchUri)) {
				incFrame.getMembersPanel().setIcomVolumeIcon(true,audioOn.getEndPointUri());
				incFrame.setIcomVolumeIcon(true);
				incFrame.getActivityPanel().writeText(time + " Intercom: ["
												 + audioOn.getEndPointUri().getUriScope()
												 + ": " + audioOn.getEndPointUri().getUriTag()+ "] \n");
			}
			else {

				incFrame.getMembersPanel().setTxVolumeIcon(true,audioOn.getEndPointUri());
				incFrame.setTxVolumeIcon(true);
				incFrame.getActivityPanel().writeText(time + " Tx: ["
						 						 + audioOn.getEndPointUri().getUriScope()
												 + ": " + audioOn.getEndPointUri().getUriTag()+ "] \n");
			}

			//TODO: How is connection to ptt established? via direct sockets or event service
			//why must we bring the screen to front here
			//Perhaps users of this profile might want to deactivate auto popup to front
			//use it as part of the ptt indicator and have a flashing green for example
			GuiUtils.wakeUpScreen();

			return;
		}
	}

	/**
	 * Counts member panels whose icom or transmit icon, chosen by type, equals IwsImages.SM_GREY,
	 * and returns true as soon as the count passes one, so a single match returns false. Panels
	 * that are not IwsPanel are cast to ChannelPanel. A panel whose icon getter returns null
	 * throws inside the try and is skipped.
	 */
	private boolean anyOtherMembersTransmitting( IncidentFrame incFrame, String type )
	{
		boolean multiMembersXmitting = false;

		int memberXmitCnt = 0;

		Collection c = Collections.synchronizedCollection(
				incFrame.getMembersPanel().getMemberHolderPanel().getMembers() );

		synchronized (c)
		{
			Iterator i = c.iterator();

			while ( i.hasNext() )
			{
				try
				{
					JPanel panel = (JPanel)i.next();

					if ( panel instanceof IwsPanel )
					{
						IwsPanel iwsPanel = (IwsPanel) panel;

						if ( type.equals("icom") &&
							 iwsPanel.getIcomVolumeIcon().equals(IwsImages.SM_GREY) )
						{
							++memberXmitCnt;
						}
						else if ( !type.equals("icom") &&
								 iwsPanel.getTxVolumeIcon().equals(IwsImages.SM_GREY) )
						{
							++memberXmitCnt;
						}
					}
					else
					{
						ChannelPanel chanPanel = (ChannelPanel) panel;

						if ( type.equals("icom") &&
							 chanPanel.getIcomVolumeIcon().equals(IwsImages.SM_GREY) )
						{
							++memberXmitCnt;
						}
						else if ( !type.equals("icom") &&
								 chanPanel.getTxVolumeIcon().equals(IwsImages.SM_GREY) )
						{
							++memberXmitCnt;
						}
					}

					if ( memberXmitCnt > 1 )
					{
						multiMembersXmitting = true;
						break;
					}
				}
				catch (NullPointerException e)
				{
					// skip members whose volume icon is not set
				}
			}
		}

		return multiMembersXmitting;
	}

	/**
	 * Clears a member's talking icon, then clears the frame-level icom or transmit icon only when
	 * anyOtherMembersTransmitting returns false; icom and transmit are told apart by the same
	 * :icom suffix rule as AudioOn.
	 */
	private void receiveEventAudioOff(AudioOff audioOff)
			throws NotEnoughInfoInAppEventException {

		IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(audioOff.getPatchURI());
		IncidentFrame incFrame = incidentMgr.get(incident);
		String patchUri = audioOff.getPatchURIString();
		String endPtUri = audioOff.getEndPointUriAsString();


		if ( patchUri == null || endPtUri == null)
		{
			throw new NotEnoughInfoInAppEventException();
		} else {

			StringBuffer msg = new StringBuffer();
			msg.append("\nReceived AudioOff event ");
			msg.append("\n\tpatchUri: ");msg.append(patchUri);msg.append(" ");
			msg.append("\n\tiwsUri: ");msg.append(endPtUri);msg.append(" ");
			log.info(msg.toString());
			ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
			logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
			IwsLogModel.getInstance().add(logEvent);

			if (Pattern.matches(".*:icom", patchUri)) {
				incFrame.getMembersPanel().setIcomVolumeIcon(false, audioOff.getEndPointUri());

				if ( !anyOtherMembersTransmitting(incFrame, "icom")) {
					incFrame.setIcomVolumeIcon(false);
				}
			} else {
				incFrame.getMembersPanel().setTxVolumeIcon(false,audioOff.getEndPointUri());

				if ( !anyOtherMembersTransmitting(incFrame, "tx")) {
					incFrame.setTxVolumeIcon(false);
				}
			}

			return;
		}
	}

	/**
	 * Handles an invitation. If the invited URI is this workstation's, a PatchAccept is queued at
	 * once. Otherwise this workstation is added to the incident's members as not accepted when it
	 * is missing. An invitation is then shown and the screen woken when the member panel found by
	 * the iwsUri field is not yet accepted and no invitation frame exists.
	 */
	private void receiveEventPatchInvite(PatchInvite patchInvite)
			throws NotEnoughInfoInAppEventException {

		IwsUri patchUri = patchInvite.getPatchURI();
		IwsUri  srcUri = patchInvite.getEndPointUri();


		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived PatchInvite event ");
		msg.append("\n\tpatchUri: "); msg.append(patchUri.toString());msg.append(" ");
		msg.append("\n\tsrcUri: "); msg.append(srcUri.toString());msg.append(" ");
		log.info(msg.toString());
		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);


		if ( patchUri == null || srcUri == null) {
			throw new NotEnoughInfoInAppEventException();
		} else {

			// send a patch accept if this is an end point invitation
			IwsMLNode localIws = AppContext.instance().getLocalIws();
			// Equality of the two IwsUri objects decides whether the invitation is addressed to
			// this workstation.
			if ( srcUri.equals(localIws.getUri()) ) {
				sendEventPatchAccept(patchUri.toString());
			} else {

				IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(patchUri);

				IncidentFrame incFrame = incidentMgr.get(incident);

				if (! incFrame.getMembersPanel().getMemberHolderPanel().alreadyExists(localIws.getUri()) )
				{
					log.info(new StringBuffer().append("\nPatchAccept:  Did not have the end point in incident ").
							 						   append(incident.getName()).toString());
					log.debug("\nAttempting to add end point " + srcUri);
					// Added with accepted set to false, so the member panel shows a pending
					// invitation.
					addEndPointToIncident(incident,localIws.getUri(), patchUri, false);
				}

				if ( incFrame != null )
				{
					MemberHolderPanel mhPanel
					= incFrame.getMembersPanel().getMemberHolderPanel();

					JPanel memberPanel = mhPanel.getPanelFromUri(iwsUri);

					if ( memberPanel != null )
					{
						if ( !((IwsPanel)memberPanel).isbInviteAccepted() &&
							 incidentMgr.getInvitationFrame(incFrame) == null )
						{
							IncidentsFrame.getInstance().addInvitation(incident,srcUri,incident.getName(),patchUri.toString());
							GuiUtils.wakeUpScreen();
						}
					}
					else
					{
						log.warn("Unable to find member for " + iwsUri );
					}
				}
			}
			return;
		}
	}

	/**
	 * Marks a member accepted. An existing member panel gets its accepted flag set; otherwise the
	 * member is added with accepted true. When the member is this workstation, its invitation is
	 * withdrawn. IWS members get an activity line only for the icom patch and other members only
	 * for the radio patch, so one acceptance covering both patches is written once.
	 */
	private void receiveEventPatchAcceptedEndPoint(PatchAccepted patchAccepted)
			throws NotEnoughInfoInAppEventException {

		IwsUri patchUri = patchAccepted.getPatchURI();
		IwsUri  endPtUri = patchAccepted.getEndPointUri();

		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived PatchAccepted event "); msg.append("\n\tPatch URI: "); msg.append(patchUri); msg.append(" ");
		msg.append("\n\tEnd Point URI: "); msg.append(endPtUri); msg.append(" ");
		log.info(msg.toString());
		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);

		if ( patchUri == null || endPtUri == null) {
			throw new NotEnoughInfoInAppEventException();
		} else {
			IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(patchUri);

			if ( incident == null )
			{
				log.error("\nError getting incident from NodeCacheManager.");
				try {
					throw new ServerException("UI receiveEventPatchAddChannel - Could not find incident for "
							+ patchUri + ".");
				} catch (ServerException e) {
					//TODO add more intellegence
					//we are failing for an invalid
					//incident, but the consequences
					//might have been caught sooner
					e.printStackTrace();
				}
			}

			IncidentFrame incFrame = incidentMgr.get(incident);

			// alreadyExists tells whether a PatchAddEndPoint has already been handled for this
			// member; in either order of arrival the member ends up present and accepted.
			if ( incFrame.getMembersPanel().getMemberHolderPanel()
					.alreadyExists(endPtUri) )
			{
				//we already received a patchAddEndPoint
				IncidentsFrame.getInstance().
				patchSetEndPointAcceptedFlagInIncident(incident, endPtUri, true);
			}
			else
			{
				log.info(new StringBuffer().append("\nPatchAccept:  Did not have the end point in incident ").
						 						   append(incident.getName()).toString());
				log.debug("\nAttempting to add end point " + endPtUri);
				addEndPointToIncident(incident,endPtUri, patchUri, true);

			}

			if ( endPtUri.equals( AppContext.instance().getLocalIws().getUri()) )
			{
				//try to remove the invitation from the tag panel
				incidentMgr.removeInvitation(incident, endPtUri.toString() );
			}

			if (endPtUri.getUriType().equals("IWS"))
			{
				// An index greater than zero means :icom follows at least one character of the
				// tag; for the tag fire:icom the index is 4.
				if ( patchUri.getUriTag().indexOf(":icom") > 0 ) {
					incFrame.getActivityPanel().writeText(getTime() + " Accepted: ["
												 + endPtUri.getUriScope()
												 + ": " + endPtUri.getUriTag()+ "]\n");
				}
			}
			else
			{
				if ( patchUri.getUriTag().indexOf(":radio") > 0 ) {
					incFrame.getActivityPanel().writeText(getTime() + " Accepted: ["
						 							 + endPtUri.getUriScope()
													 + ": " + endPtUri.getUriTag()+ "]\n");
				}
			}

			return;
		}
	}

	/**
	 * Same flow as the accepted handler, but with the accepted flag false and Invited wording;
	 * unlike that handler, it withdraws no invitation.
	 */
	private void receiveEventPatchAlerting(PatchAlerting patchAlert)
			throws NotEnoughInfoInAppEventException {

		IwsUri patchUri = patchAlert.getPatchURI();
		IwsUri  endPtUri = patchAlert.getEndPointUri();

		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived PatchAlerting event ");
		msg.append("\n\tPatch URI: "); msg.append(patchUri); msg.append(" ");
		msg.append("\n\tEnd Point URI: "); msg.append(endPtUri); msg.append(" ");
		log.info(msg.toString());

		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);

		if ( patchUri == null || endPtUri == null) {
			throw new NotEnoughInfoInAppEventException();
		} else {

			IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(patchUri);

			if ( incident == null )
			{
				log.error("\nError getting incident from NodeCacheManager.");
				try {
					throw new ServerException("UI receiveEventPatchAddChannel - Could not find incident for "
							+ patchUri + ".");
				} catch (ServerException e) {
					//TODO add more intellegence
					//we are failing for an invalid
					//incident, but the consequences
					//might have been caught sooner
					e.printStackTrace();
				}
			}

			IncidentFrame incFrame = incidentMgr.get(incident);

			if ( incFrame.getMembersPanel().getMemberHolderPanel()
					.alreadyExists(endPtUri) )
			{
				//we already received a patchAddEndPoint
				IncidentsFrame.getInstance().patchSetEndPointAcceptedFlagInIncident(incident, endPtUri, false);
			}
			else
			{
				log.info("\nPatchAccept:  Did not have the end point in incident " + incident.getName() );
				log.debug("\nAttempting to add end point " + endPtUri);
				addEndPointToIncident(incident,endPtUri, patchUri, false);

			}


			if (endPtUri.getUriType().equals("IWS"))
			{
				if ( patchUri.getUriTag().indexOf(":icom") > 0 ) {
					incFrame.getActivityPanel().writeText(getTime() + " Invited: ["
						 							 + endPtUri.getUriScope()
													 + ": " + endPtUri.getUriTag()+ "]\n");

				}
			}
			else
			{
				if ( patchUri.getUriTag().indexOf(":radio") > 0 ) {
					incFrame.getActivityPanel().writeText(getTime() + " Invited: ["
						 							 + endPtUri.getUriScope()
													 + ": " + endPtUri.getUriTag()+ "]\n");
				}
			}

			return;
		}
	}

	/**
	 * Logs the status fields and passes the event to populateEndPoint, which updates the endpoint
	 * trees and the member panels.
	 */
	private void receiveEventEndPointStatus(EndPointStatus endPtStatus)
			throws NotEnoughInfoInAppEventException {

		IwsUri endPtUri = endPtStatus.getEndPointIwsURI();

		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived EndPointStatus event ");
		msg.append("\n  End Point Uri: "); msg.append(endPtUri);msg.append(" ");
		msg.append("\nStatus = "); msg.append(endPtStatus.getUpStatus());
		msg.append("\nIcon index = "); msg.append(endPtStatus.getIcon_index());
		msg.append("\nSecurity Status = "); msg.append(endPtStatus.getSecurity_status());
		msg.append("\nCapability = "); msg.append(endPtStatus.getCapability());
		
		log.info(msg.toString());
		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);

		populateEndPoint(endPtStatus);
	}
	
	
	/**
	 * Asks the user which media channel to use. The channel index map goes to the incident frame's
	 * prompt, and the value it returns is queued back as a PatchEndPointUpdateEvent. Because the
	 * dispatcher uses invokeAndWait, no later event is dispatched until promptMediaChannel
	 * returns.
	 */
	private void receivePatchEndpointInfoReqEvent(PatchEndPointReqEvent  event) 
			throws NotEnoughInfoInAppEventException, ServerException {
		
		IwsUri patchUri = event.getPatchURI();
		IwsUri  epUri = event.getEndPointUri();

		if  (patchUri == null || epUri == null)
		{
			throw new NotEnoughInfoInAppEventException();
		} 

				
		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived Patch Endpoint Info Request event \n");
		msg.append(event.toString());
		log.info(msg.toString());

		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);
			
		IncidentFrame incFrame = getIncidentFrameFromURI(patchUri);		
		
		String value = incFrame.promptMediaChannel(event.getChannelIndexMap(), epUri.getFormatedURIString());
		sendAppEndpointInforRespEvent(patchUri, epUri,value);		
	}

	/**
	 * Logs the update, then resolves the incident frame and the endpoint's channel panel;
	 * getIncidentFrameFromURI throws ServerException when the incident or its frame is missing,
	 * and the dispatcher logs it.
	 */
	private void receivePatchEndpointUpdateEvent(PatchEndPointUpdateEvent  event) 
				throws NotEnoughInfoInAppEventException, ServerException {
		
		IwsUri patchUri = event.getPatchURI();
		IwsUri  epUri = event.getEndPointUri();

		if  (patchUri == null || epUri == null)
		{
			throw new NotEnoughInfoInAppEventException();
		} 

				
		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived Patch Endpoint Update event \n");
		msg.append(event.toString());
		log.info(msg.toString());

		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);
			
		IncidentFrame incFrame = getIncidentFrameFromURI(patchUri);
		ChannelPanel chanPanel = 
			(ChannelPanel) incFrame.getMembersPanel().getMemberHolderPanel().getPanelFromUri(epUri);
		
		
	}
	/**
	 * Shows an incoming text message. The text is URL-decoded as UTF-8, so Hello%20all and
	 * Hello+all both become Hello all. It is then prefixed with the time and the sender's [scope:
	 * tag], written to the messages panel, and followed by the text notification and a screen
	 * wake-up.
	 */
	private void receiveEventMessage(PatchMessage patchMsg)
			throws NotEnoughInfoInAppEventException
	{
		IwsUri patchUri   = patchMsg.getPatchURI();

		if (patchUri == null)
		{
			throw new NotEnoughInfoInAppEventException();
		}

		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived PatchMsg event ");
		msg.append("\n\tpatchURI: "); msg.append(patchUri); msg.append(" ");
		log.info(msg.toString());

		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);

		IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(patchUri);
		IncidentFrame incFrame = incidentMgr.get(incident);
		String textMsg = patchMsg.getMsg();
		try {
			String urlMsg = URLDecoder.decode(textMsg, "UTF-8");
			String newMsg = getTime() + "[" + patchMsg.getIwsURI().getUriScope() + ": " + patchMsg.getIwsURI().getUriTag() + "]: \n"
				+ urlMsg;
			incFrame.getMessagesPanel().writeText(newMsg);
			incFrame.setTextNotification(true);
			GuiUtils.wakeUpScreen();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only logs the request and wakes the screen; unlike the other handlers, it adds no entry to
	 * the on-screen log.
	 */
	@Deprecated
	private void receiveEventUserMessage(UserMessage userMsg)
			throws NotEnoughInfoInAppEventException
	{
		IwsUri patchUri   = userMsg.getPatchURI();

		if (patchUri == null)
		{
			throw new NotEnoughInfoInAppEventException();
		}

		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived UserMessage event ");
		msg.append("\n\tpatchURI: "); msg.append(patchUri); msg.append("\n\trequest ID: "); msg.append(userMsg.getRequestId());
		msg.append("\n\tType: ");msg.append(userMsg.getMsgType());
		msg.append("\n\tButtons: "); msg.append(userMsg.getMsgButtons());
		msg.append("\n\tTitle: "); msg.append(userMsg.getDlgTitle());
		msg.append("\n\tText: "); msg.append(userMsg.getMsgText());
		msg.append(" ");
		log.info(msg.toString());

		GuiUtils.wakeUpScreen();
	}

	/**
	 * Applies the server's mute state for one patch to that patch's incident frame.
	 */
	private void receiveEventPatchMute(PatchMute patchMute)
			throws NotEnoughInfoInAppEventException
	{
		IwsUri  patchUri   = patchMute.getPatchURI();

		if (patchUri == null)
		{
			throw new NotEnoughInfoInAppEventException();
		}

		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived PatchMute event ");
		msg.append("\n\tpatchURI: "); msg.append(patchUri); msg.append(" ");
		msg.append(patchMute.isMuted());
		log.info(msg.toString());
		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);

		IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(patchUri);
		IncidentFrame incFrame = incidentMgr.get(incident);
		incFrame.setPatchMute(patchUri,patchMute.isMuted());
	}

	/**
	 * Mirrors a selection made on the server. When no existing comment's case applies, the
	 * incident frame selects the radio or icom side only if that side is not already selected,
	 * using the click handler with a null mouse event.
	 */
	private void receiveEventPatchSelect(PatchSelect patchSelect)
			throws NotEnoughInfoInAppEventException {
		IwsUri patchUri = patchSelect.getPatchURI();

		if (patchUri == null) {
			throw new NotEnoughInfoInAppEventException();
		}

		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived PatchSelect event ");
		msg.append("\n  patchURI: "); msg.append(patchUri);
		log.info(msg.toString());
		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);

		if (patchUri.getUriScope().equalsIgnoreCase("null")) // assumed null for an expired patch
		{
			incidentMgr.unselectPatch();
		} else {
			IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(patchUri);
			IncidentFrame incFrame = incidentMgr.get(incident);
			if (incFrame != null) {
				if ((IwsUriUtils.isRadioPatch(patchUri)) && (!incFrame.isTxSelected()))
					incFrame.mouseClickedSelectTx(null);
				else if ((IwsUriUtils.isIcomPatch(patchUri)) && (!incFrame.isIcomSelected()))
					incFrame.mouseClickedSelectIcom(null);
			}
		}
	}
	/**
	 * Dispatches a file event by its type to the handlers below; unknown types are logged as
	 * errors.
	 */
	private void receiveFileEvent(final FileEvent event)throws NotEnoughInfoInAppEventException {

		AppContext.instance().getFileStore();
		if (FileEvent.FileEventType.FILE_AVAILABLE.equals(event.getEventType())) {
			handleFileAvailable(event);
		}
		else if (FileEvent.FileEventType.FILE_RETREVE_RESPONSE.equals(event.getEventType())) {
			handleFileRetrieveResponse(event);
		}
		else if (FileEvent.FileEventType.FILE_UNAVAILABLE.equals(event.getEventType())) {
			handleFileUnavailable(event);
		}
		else if (FileEvent.FileEventType.FILE_SHARE_RESPONSE.equals(event.getEventType())) {
			handleFileShareResponse(event);
		}
		else if (FileEvent.FileEventType.FILE_UNSHARE_RESPONSE.equals(event.getEventType())) {
			handleFileUnShareResponse(event);
		}
		else {
			log.error("Unhandle file event: "+ event.getEventType());
		}
	}

	/**
	 * Applies monitor state from a device control event. Every control is logged. If the incident
	 * has a channel panel for the channel, each monitor control turns its monitor on or off and
	 * then drives the progress display through processActionState. Without a sub-state, on and off
	 * act directly; with one, on takes effect only in the CONNECTED state, while off always does.
	 */
	private void receiveEventDeviceStatus(final DeviceControlEvent evt)
			throws NotEnoughInfoInAppEventException {
		String patchUri = evt.getPatchURIString();
		String endPtUri = evt.getChannelURIAsString();
		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived DeviceStatus ");
		msg.append("event ");
		msg.append("\n  Patch Uri: "); msg.append(patchUri);msg.append(" ");
		msg.append("\n  End Point Uri: "); msg.append(endPtUri);

		List<DeviceControl> controls = evt.getContorls();
		for (DeviceControl control : controls) {
			msg.append("\n Control Type:"); msg.append(control.getType());
			msg.append("\n Control Value:"); msg.append(control.getControlValue());
			 if (control.getControlSubState() != null) {
				msg.append("\n Control sub-state:"); msg.append(control.getControlSubState().value().value());
			}
			msg.append("\n");
		}
		log.info(msg.toString());
		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);
		IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(evt.getPatchURI());
		// An event for an incident that is not in the cache is dropped after a warning.
		if (incident == null) {
			log.warn("Can't not find the incident:"+patchUri);
			return;
		}
		IncidentFrame incFrame = incidentMgr.get(incident);

		//TODO: figure the incident is opened or not
		ChannelPanel chanPanel = (ChannelPanel) incFrame.getMembersPanel().getMemberHolderPanel().getPanelFromUri(evt.getChannelURI());
		if (chanPanel != null) {
			for (DeviceControl control : controls) {
				if ("monitor".equals(control.getType())) {
					ActionState subState = control.getControlSubState();
					if (subState == null) {
						if ("on".equals(control.getControlValue())) {
							chanPanel.setMonitorActive(true);
						} else if ("off".equals(control.getControlValue())) {
							chanPanel.setMonitorActive(false);
						}
					} else {
						// With a sub-state present, on while the state is not CONNECTED leaves the
						// monitor flag unchanged.
						if (ActionState.StateValue.CONNECTED == subState.value() && "on".equals(control.getControlValue())) {
							chanPanel.setMonitorActive(true);
						} else if ("off".equals(control.getControlValue())) {
							chanPanel.setMonitorActive(false);
						}
					}

					processActionState(subState, chanPanel);
				} else {
					log.warn("The control type: " + control.getType() + " is not handle");
				}
			}
		}
	}

	/**
	 * Drives a channel panel's progress bar from an action state; a null state or panel does
	 * nothing. IDLE, FAILED and CONNECTED close the bar, at once if progress never started and
	 * otherwise after a five-second one-shot timer. Any other state shows the bar after a
	 * one-second one-shot timer. Swing timers fire on the Swing thread.
	 */
	private void processActionState(final ActionState state, final ChannelPanel chanPanel) {
		if (state == null || chanPanel == null) {
			return;
		}
		if (chanPanel != null) {
			if (state.equals(ActionState.StateValue.IDLE) || state.equals(ActionState.StateValue.FAILED) || state.equals(ActionState.StateValue.CONNECTED)) {
				if (!chanPanel.isProgressStarted()) {
					chanPanel.disposeProgressBar();
					chanPanel.setProgressClosedFlag(true);
				} else {
					// 5 * 1000 milliseconds is a five-second one-shot delay before the started
					// progress bar is disposed.
					Timer timer = new Timer(5 * 1000, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							chanPanel.disposeProgressBar();
							chanPanel.setProgressClosedFlag(true);
						}
					});
					timer.setRepeats(false);
					timer.start();
				}
			} else {
				// delay showing the progress bar so it does not pop up right after being closed
				Timer timer = new Timer(1000, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// If the panel was closed during the second before this timer fired, the
						// bar is not shown. Instead all queued timers are cleared and the closed
						// flag is reset, so a later state can show the bar again.
						if (chanPanel.isProgressClosed()) {
							IncidentsFrame.getInstance().removeAllTimers();
							chanPanel.setProgressClosedFlag(false);
							return;
						}
						chanPanel.setProgressBarText(state.toString(), chanPanel.getUri().getFormatedURIString());
						chanPanel.setProgressStartedFlag(true);
					}
				});
				timer.setRepeats(false);

				// The timer is queued on the incidents frame, so removeAllTimers can cancel it
				// together with the others.
				IncidentsFrame.getInstance().addTimerToQueue(timer);
				timer.start();
			}
		} else {
			if (log.isWarnEnabled()) {
				log.warn("The channel does not exist: " + chanPanel.getUri().getFormatedURIString());
			}
		}
	}
	/**
	 * Only records the file offer in the log; no incident state changes.
	 */
	private void handleFileAvailable(final FileEvent event) throws NotEnoughInfoInAppEventException {
		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived Files Available event: ");
		msg.append("\nfilename: "); msg.append(event.getFileTag());
		msg.append("\nSource IWS:");msg.append(event.getSourceIws());
		msg.append("\nPatcch URI:");msg.append(event.getPatchURIString());
		msg.append("\nFile Size:");msg.append(event.getFileSize());
		msg.append("\nTime Stamp:");msg.append(event.getTimeStamp());
		msg.append("\n-----------------------");
		log.info(msg.toString());
		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);
	}
	private void handleFileRetrieveResponse(final FileEvent event) throws NotEnoughInfoInAppEventException {

	}
	private void handleFileUnavailable(final FileEvent event) throws NotEnoughInfoInAppEventException {

	}
	private void handleFileShareResponse(final FileEvent event) {
		//TODO: how to determine file server and clients? can be done via statical configuration on preference page
	}
	private void handleFileUnShareResponse(final FileEvent event) {
		//TODO: how to determine shall clean up local file,
		//clean up whole folder or single file?
	}

	/**
	 * Logs every file of the event, then posts the incident update with invokeLater. The handler
	 * already runs on the Swing thread, so the update runs after the current event's invokeAndWait
	 * has returned. The update clears the incident's file list, adds every file back, and raises
	 * the file notification for any file that is neither local nor downloaded.
	 */
	private void receiveEventFilesAvailable(final FilesAvailable evt)
			throws NotEnoughInfoInAppEventException {

		final DnDFileIdentifier[] files = evt.getFiles();
		final int nFiles = files.length;

		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived FilesAvailable event ");
		msg.append(" ("); msg.append(nFiles);
		// Only counts above one get the plural, so zero files print as 0 file.
		msg.append(nFiles>1? " files)" : " file)");
		for (int i=0; i<nFiles; i++) {
			DnDFileIdentifier file = files[i];
			msg.append("\nFile "); msg.append(i);
			msg.append(":");
			msg.append("\nfilename: "); msg.append(file.getFileName());
			msg.append("\nhost: ");msg.append(file.getHost());
			msg.append("\nsource: ");
			msg.append("\nincident: ");msg.append(evt.getPatchURI());
			msg.append("\n-----------------------");
		}
		log.info(msg.toString());
		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);
		//todo: derive from FileShareEvent class
		Runnable runnable = new Runnable(){
			public void run() {
				log.info("GUI Received a FILE_SHARE event for: "+ evt.getPatchURIString());
				try {
					// getExistingIncidentFromPatchUri throws NodeNotExistException for a patch
					// with no incident; it is caught below, so offers for incidents this client is
					// not in are ignored.
					IncidentNode incident = nodeCacheManager.getExistingIncidentFromPatchUri(evt.getPatchURI());
					IncidentsFrame.getInstance().clearIncidentFiles(incident);
					for (int i=0; i<nFiles; i++) {
						final DnDFileIdentifier file = files[i];
						IncidentsFrame.getInstance().addFileToIncident(incident,file);
						if (!file.isFileLocal() && !file.isDownloaded()) {
							IncidentFrame incFrame = incidentMgr.get(incident);
							incFrame.setFileNotification(true);
							GuiUtils.wakeUpScreen();
						}
					}
				} catch (NodeNotExistException e) {
					log.info("Ignoring FILE_SHARE for incident we are not part of: "+ evt.getPatchURIString());
				}
			}
		};
		SwingUtilities.invokeLater(runnable);
	}
	/**
	 * Handles a FileDeleted event by logging it and looking up the incident of the given patch.
	 * @param evt
	 * @throws NotEnoughInfoInAppEventException
	 */
	protected void receiveEventFileDeleted(final FileDeleted evt) throws NotEnoughInfoInAppEventException {
		String filename = evt.getFilename();
		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived FileDeleted event ");
		msg.append("\nfilename: "); msg.append(filename);
		msg.append("\nsource IWS: "); msg.append(evt.getIwsURIAsString());
		msg.append("\n-----------------------");
		log.info(msg.toString());
		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);
		Runnable runnable = new Runnable(){
			public void run() {
				nodeCacheManager.getIncidentFromPatchUri(evt.getPatchURI());
			}
		};
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Applies a video on or off report to the channel panel of the incident. The panel's video
	 * flag follows isOn, and its progress bar follows the event state through processActionState.
	 * A missing patch or channel URI throws after the event has been logged.
	 */
	private void receiveEventVideo(VideoEvent evt)
			throws NotEnoughInfoInAppEventException {

		String patchUri = evt.getPatchURIString();
		String endPtUri = evt.getChannelURIAsString();

		StringBuffer msg = new StringBuffer();
		msg.append("\nReceived Video ");

		if ( evt.isOn() )
			msg.append("On ");
		else
			msg.append("Off ");

		msg.append("event ");
		msg.append("\n  Patch Uri: "); msg.append(patchUri);msg.append(" ");
		msg.append("\n  End Point Uri: "); msg.append(endPtUri);

		if(evt.getState()!=null) {
			msg.append("state: ").append(evt.getState().value());
		}
		msg.append("\n");

		log.info(msg.toString());
		ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_RECEIVED, msg.toString());
		logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
		IwsLogModel.getInstance().add(logEvent);

		if ( patchUri != null && endPtUri != null )
		{
			IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(evt.getPatchURI());

			if ( incident == null )
			{
				log.error("\nError getting incident from NodeCacheManager.");
				try {
					throw new ServerException("UI receiveEventPatchAddChannel - Could not find incident for "
							+ patchUri + ".");
				} catch (ServerException e) {
					//TODO add more intellegence
					//we are failing for an invalid
					//incident, but the consequences
					//might have been caught sooner
					e.printStackTrace();
				}
			}

			IncidentFrame incFrame = incidentMgr.get(incident);

			JPanel panel = incFrame.getMembersPanel().getMemberHolderPanel().getPanelFromUri(evt.getChannelURI());
			if (panel != null) {
				ChannelPanel chanPanel = (ChannelPanel) panel;
				chanPanel.setVideoOn(evt.isOn());
				processActionState(evt.getState(), chanPanel);
			}
		}
		else
		{
			throw new NotEnoughInfoInAppEventException();
		}
	}

	// begin for convenience of the UI applicaiton
	// these method are convenience for dealing with
	// lower level demands of event creation

	public void sendAppIncidentAdd(final String alias, final int secure)
	{
		// An incident is a pair of patches, alias:icom and alias:radio, both created under this
		// workstation's agency and tag. For the alias fire, the two PatchAdd events carry
		// fire:icom and then fire:radio, and the single executor thread sends them in that order.
		EndpointMLNode localIws = AppContext.instance().getLocalIws();
		String iwsAlias = localIws.getUri().getUriTag();
		String agencyAlias = localIws.getAgencyName();
		sendEventPatchAdd(alias + ":icom",agencyAlias, iwsAlias, secure);
		sendEventPatchAdd(alias + ":radio",agencyAlias,iwsAlias, secure);
	}

	/**
	 * Queues one PatchDelete for each child patch of the incident, in child order.
	 */
	public void sendAppIncidentDelete(final IncidentNode incident)
	{
		Iterator i = incident.getChildren().iterator();

		while ( i.hasNext() )
		{
			PatchNode patch = (PatchNode) i.next();
			sendEventPatchDelete(patch.getPatchUri());
		}
	}

	/**
	 * Takes the incident alias from the text after the last colon, so a:b:fire gives fire. It
	 * queues group adds to fire:icom when the group's URI type is IWS, and to fire:radio in every
	 * case.
	 */
	public void sendAppPatchAddEndPointForIwsGroup( String incidentName, GroupMLNode mlNode)
			throws ServerException
	{
		String incidentAlias = null;
		
		incidentAlias = incidentName.substring(incidentName.lastIndexOf(":") + 1);
		
		// for an IWS endpoint also add the command patch
		if (mlNode.getUri().getUriType().equals("IWS")) {
			sendEventPatchAddEndPointForIwsGroup(incidentName, incidentAlias + ":icom", mlNode);
		}

		//every endpoint is added to the tx patch
		sendEventPatchAddEndPointForIwsGroup(incidentName, incidentAlias + ":radio", mlNode);
	}
	
	/**
	 * Same split as the group-node overload above: IWS URIs join both the icom and the radio
	 * patch, and any other URI type joins radio only.
	 */
	public void sendAppPatchAddEndPointForIwsGroup( String incidentName, EndPointNode endPtNode)
			throws ServerException
	{

		String incidentAlias = null;
		incidentAlias = incidentName.substring( incidentName.lastIndexOf(":") + 1);

		// for an IWS endpoint also add the command patch
		if (endPtNode.getUri().getUriType().equals("IWS")) {
			sendEventPatchAddEndPointForIwsGroup(incidentName, incidentAlias + ":icom", endPtNode);
		}

		//every endpoint is added to the tx patch
		sendEventPatchAddEndPointForIwsGroup(incidentName, incidentAlias + ":radio", endPtNode);

	}

	/**
	 * IWS list nodes join both fire:icom and fire:radio, while resources join only the radio
	 * patch, passing a phone resource's destination along. Other node types get a warning and are
	 * still added to radio with an empty destination.
	 */
	public void sendAppPatchAddEndPoint( String incidentName, EndpointMLNode mlNode )
			throws ServerException
	{
		String incidentAlias = null;
		String destination = "";
		incidentAlias = incidentName.substring(incidentName.lastIndexOf(":") + 1);

		if (MLNode.NodeType.IWS.equals(mlNode.getNodeType())) {
		//for an IWS endpoint also add the command patch
			sendEventPatchAddEndPoint(incidentName, incidentAlias + ":icom",mlNode, destination);
		}
		else if (MLNode.NodeType.RESOURCE.equals(mlNode.getNodeType())) {
			ResourceMLNode resourceNode = (ResourceMLNode)mlNode;
			if (resourceNode.isPhone()) {
				destination = resourceNode.getDestination();
			}
		}
		else {
			log.warn("Unknow supported type of endpoint:  "+ mlNode.getClass());
		}

		//every endpoint is added to the tx patch
		sendEventPatchAddEndPoint(incidentName, incidentAlias + ":radio",mlNode, destination);
	}
	
	
	/**
	 * Tree-node variant. IWS URIs also join the icom patch, and a ChannelNode that is a phone
	 * supplies the destination. Any node that is not a ChannelNode gets a warning but is still
	 * added to radio.
	 */
	public void sendAppPatchAddEndPoint( String incidentName, EndPointNode endPtNode )
			throws ServerException
	{
		String incidentAlias = null;
		String destination = "";
		incidentAlias = incidentName.substring(incidentName.lastIndexOf(":") + 1);

		if (endPtNode.getUri().getUriType().equals("IWS")) {
			//for an IWS endpoint also add the command patch
			sendEventPatchAddEndPoint(incidentName, incidentAlias + ":icom",endPtNode, destination);
		}
		if(endPtNode instanceof ChannelNode) {
			ChannelNode channelNode = (ChannelNode) endPtNode;
			if (channelNode.isPhone()) {
				destination = channelNode.getDestination();
			}
		}
		else {
			log.warn("Wrong type of EndPointNode sent (not ChannelNode) endPtNode.class:  "+ endPtNode.getClass());
		}

		//every endpoint is added to the tx patch
		sendEventPatchAddEndPoint(incidentName, incidentAlias + ":radio",endPtNode, destination);
	}

	/**
	 * IWS endpoints cannot be moved and return after a warning. Channels move from the source
	 * incident's radio patch to the target incident's radio patch, with both URIs built by
	 * IwsUriUtils from the incident names.
	 */
	public void sendAppPatchMoveEndPoint(final String srcIncidentName, final String targetIncidentName,
			final String endPtNode) throws ServerException, InvalidURIException {

		IwsUri endPtNodURI = new IwsUri(endPtNode);

		if (endPtNodURI.getUriType().equals("IWS")) {
			log.warn("IWS can not be moved in between incidents");
			return;
		}

		IwsUri srcPatchURI = IwsUriUtils.getURIFromIncidentName(srcIncidentName, "radio");
		IwsUri targetPatchURI = IwsUriUtils.getURIFromIncidentName(targetIncidentName, "radio");
		sendEventPatchMove(srcPatchURI, targetPatchURI, endPtNodURI);
	}

	/**
	 * Video commands for IWS endpoints are turned away with a warning; other endpoints are queued
	 * through sendEventVideo.
	 */
	public void sendAppVideoEvent( IwsUri patchUri, IwsUri endPtNode, boolean isOn )
	{
		if (endPtNode.getUriType().equals("IWS")) {
			log.warn("IWS can not be the source of video Off command");
			return;
		}

		sendEventVideo(patchUri, endPtNode,isOn);
	}

	/**
	 * Same guard as sendAppVideoEvent, reusing its warning text, then queues a monitor control set
	 * to on or off.
	 */
	public void sendAppDeviceControlEvent(IwsUri patchUri, IwsUri endPtNode, boolean isOn )
	{
		if (endPtNode.getUriType().equals("IWS")) {
			log.warn("IWS can not be the source of video Off command");
			return;
		}

		sentEventDeviceControl(patchUri, endPtNode,isOn);
	}

	/**
	 * Builds a DeviceControlEvent carrying one monitor control, valued on or off with no
	 * sub-state, addressed to the patch and channel.
	 */
	private void sentEventDeviceControl(final IwsUri patchUri, final IwsUri endPtNode, final boolean isOn )
	{
		executor.submit(new Runnable(){
			public void run() {
				StringBuffer msg = new StringBuffer("\nSent Device Control ");
				String controlValue = null;
				if (isOn) {
					controlValue = "on";
				}
				else {
					controlValue = "off";
				}
				msg.append(controlValue);
				msg.append(" event");
				msg.append("\n  Patch URI: "); msg.append(patchUri);
				msg.append("\n  End Point URI: "); msg.append(endPtNode);
				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);

				DeviceControlEvent event = new DeviceControlEvent(this);
				DeviceControl control = new DeviceControl("monitor", controlValue, null);
				event.addControl(control);
				event.setPatchAlias(patchUri.getUriTag());
				event.setChannelAlias(endPtNode.getUriTag());
				event.setChannelURI(endPtNode.toString());

				event.setPatchURI(patchUri.toString());

				try {
					eventService.putEvent(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Answers a PatchEndPointReqEvent by sending a PatchEndPointUpdateEvent that carries the
	 * channel index chosen in the prompt.
	 */
	public void sendAppEndpointInforRespEvent(final IwsUri patchUri, final IwsUri endptUri, final String value)
	{
		executor.submit(new Runnable(){
			public void run() {
				PatchEndPointUpdateEvent event = new PatchEndPointUpdateEvent(this);
				event.setPatchURI(patchUri);
				event.setEndPointUri(endptUri);
				event.setSelectedChannelIndex(value);
				
				StringBuffer msg = new StringBuffer();
				msg.append("\nSend Patch Endopoint Info Response event\n");
				msg.append(event.toString());
				log.info(msg.toString());				
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date());
				IwsLogModel.getInstance().add(logEvent);
								
				try {
					eventService.putEvent(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Queues a PatchDeleteEndPoint for every patch of the incident whose member list contains the
	 * URI; a URI listed twice in one patch produces two events. The member lists are only read
	 * here and are not changed.
	 */
	public void sendAppPatchDeleteEndPoint(IwsUri endPtUri, IncidentNode incident)
			throws ServerException
	{
		List patches = nodeCacheManager.getPatchesFromIncident(incident);
		Iterator i = patches.iterator();

		while ( i.hasNext() )
		{
			PatchNode patch = (PatchNode) i.next();

			Collection c = Collections.synchronizedCollection(patch.getPatchMembers());

			synchronized (c)
			{
				Iterator patchIter = c.iterator();

				while ( patchIter.hasNext() )
				{
					IwsUri uri = (IwsUri) patchIter.next();

					if ( uri.equals(endPtUri) ) {
						sendEventPatchDeleteEndPoint(patch.getPatchUri(), endPtUri);
					}
				}
			}
		}
	}

	public void sendAppMessage(String patchUri, String msg)
			throws ServerException
	{
		sendEventMessage(patchUri, msg);
	}

	/**
	 * Has an empty body, so nothing is sent.
	 */
	public void sendAppFileEvent(FileEvent.FileEventType eventType, DnDFileIdentifier file, String absolutePath) {
		//TODO: download the file or use existing file
	}

	/**
	 * Queues any file event, ignoring a null event before anything is queued. The log text calls
	 * toString on the patch URI and the source workstation, so both must be set on the event.
	 */
	private void sendFileEvent(final FileEvent event) {
		if (event == null) return;
		executor.submit(new Runnable(){
			public void run() {
				StringBuffer msg = new StringBuffer();
				msg.append("\nSent File event: ");msg.append(event.getEventType());

				msg.append("\n  patchURI: "); msg.append(event.getPatchURI().toString());
				msg.append("\n source IWS: "); msg.append(event.getSourceIws().toString());
				msg.append("\n source location: "); msg.append(event.getAbsolutePath());

				msg.append("\n File ID: ");msg.append(event.getFileId());

				log.info(msg.toString());
				ClientLogMsg logEvent = new ClientLogMsg(LOG_EVENT_SEND_TO_IMSAPP, msg.toString());
				logEvent.setOriginateDate(new Date(System.currentTimeMillis()));
				IwsLogModel.getInstance().add(logEvent);
				try {
					eventService.putEvent(event);
					log.info("\nSent out "+ event.getEventType() +" for "+ event.getPatchURIString());
				} catch (Exception e) {
					log.error(e);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Takes the third slash-separated segment and returns its part before the first colon.
	 * PATCH/a:b/fire:radio splits into PATCH, a:b and fire:radio, giving fire. A string with fewer
	 * than two slashes throws ArrayIndexOutOfBoundsException.
	 */
	public static String getIncidentNameFromPatchUri(String patchURIString)
	{
		String[] tokens = patchURIString.split("/");
		String[] tokens2 = tokens[2].split(":");

		return tokens2[0];
	}

	/**
	 * Joins the URI scope with the part of the tag before its first colon: scope a:b with tag
	 * fire:icom gives a:b:fire, the incident name form that the sendApp methods split at their
	 * last colon.
	 */
	public static String getIncidentFromPatchUri(IwsUri patchUri)
	{
		return patchUri.getUriScope() + ":" + patchUri.getUriTag().split(":")[0];
	}


	/**
	 * Returns the fourth slash-separated segment, so the string needs at least three slashes; for
	 * example, a/b/c/d gives d.
	 */
	public static String getAliasFromUri(String patchURIString)
	{
		return patchURIString.split("/")[3];
	}

	public NodeCacheManager getNodeCacheManager() {
		return nodeCacheManager;
	}

	// end for convenience of the UI applicaiton

	// begin common convenience methods

	public static String getTime() {
		// Builds a 24-hour hh:mm:ss stamp in the default time zone, with a trailing space for log
		// lines. Single digits get a leading zero, so 9:05:07 becomes 09:05:07 followed by a
		// space.
		Calendar cal = new GregorianCalendar();

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);

		String h = Integer.toString(hour);
		String m = Integer.toString(min);
		String s = Integer.toString(sec);

		if (hour <= 9) {
			h = "0" + h;
		}
		if (min <= 9) {
			m = "0" + m;
		}
		if (sec <= 9) {
			s = "0" + s;
		}

		return h + ":" + m + ":" + s + " ";

	} //end getTime

	/**
	 * Adds an endpoint to an incident with no endpoint status.
	 */
	private void addEndPointToIncident(IncidentNode incident, IwsUri endPtUri,
			IwsUri patchUri, boolean theFlag) {
		addEndPointToIncident(incident, endPtUri, patchUri, theFlag, null);
	}

	/**
	 * Adds the endpoint to the incidents frame according to its URI type, then records it as a
	 * patch member in the node cache. An IWS member gets a conduit for the patch on its list node
	 * when that node exists, but patchAddIws is called even without one. An unknown channel is
	 * created from the URI tag with the given status. Other URI types only print a stack trace and
	 * are still recorded as members.
	 */
	private void addEndPointToIncident(IncidentNode incident, IwsUri endPtUri,
								  IwsUri patchUri, boolean theFlag, EndPointStatus epStatus ) {

		EndPointNode endPtNode = null;
		
		// add the new endPt to the appropriate endPointNode tree
		//IMPORTANT NOTE: we rely on determining what type of endpoint
		//by what it looks like from the URI TYPE parsing rules
		//of the IwsUri class, ie UriType of 'IWS' or 'CHAN'
		//
		//However, if an endpoint looks like a channel but really is supposed to
		//be delegated to an IWS, the attempt to populate
		//the IWS tree with that IWS will fail
		//as whatever information about who the IWS is is lost
		if (endPtUri.getUriType().equals("IWS")) {
			EndpointMLNode iwsNode = (EndpointMLNode)listMgr.getNodeById(
					endPtUri.toString(), EndpointListTypeEnum.IWS);
			if(iwsNode!=null){
				ConduitNode conduitNode = (ConduitNode)AbstractMLNode.newInstance(patchUri.toString(),patchUri);
				iwsNode.addConduitNode(conduitNode);
			}
			IncidentsFrame.getInstance().patchAddIws(incident, iwsNode, endPtUri, theFlag,patchUri);
		}
		else if (endPtUri.getUriType().equals("CHAN"))
		{
			ChannelNode channelNode = IwsChannelTreeModel.getInstance().getChannel(endPtUri);
			if (channelNode == null) {
				//take a chance and make one --
				//but only for channels
				//requires idea of the scope
				String endPtName = endPtUri.getUriTag();
				String endPtAlias = endPtName;
				channelNode = new ChannelNode(endPtAlias,endPtName,endPtUri);
				channelNode.setEndPointStatus(epStatus);
			}
			endPtNode = channelNode;
			IncidentsFrame.getInstance().patchAddChannel(incident, channelNode, endPtUri, theFlag);
		}
		else
		{
			try {
				throw new ServerException("Bad End Point URI Sent:  "
										  + endPtUri.toString() );
			} catch (ServerException e1) {
				// TODO Should never happen once we get correct data from server
				e1.printStackTrace();
			}
		}

		// add the new end point refrence in the nodeCacheManager
		PatchNode patchNode = nodeCacheManager.addEndPointToPatchMembers(patchUri, endPtUri);

		// endPtNode is set only in the CHAN branch, so only channels get a PatchEndPointLink; IWS
		// members are tracked through their member URI and conduit.
		if ( endPtNode != null && patchNode != null )
		{
			patchNode.addPatchEndPointLink(endPtNode);
		}
	}

	/**
	 * Resolves a patch URI to its incident frame, throwing ServerException when the cache has no
	 * incident for it or the manager has no frame.
	 */
	private IncidentFrame getIncidentFrameFromURI(IwsUri patchUri ) throws ServerException {
		
		IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(patchUri);

		//TODO: isnt this too early to detect this. This condition
		// should only exist for iws's that are not part of our current tree
		if ( incident == null ) {
			log.error("Can't not find the incident node from patch URI: "+ patchUri.toString());
			throw new ServerException("Data integratity error");
		}
		IncidentFrame incFrame = incidentMgr.get(incident);
		if ( incFrame == null ) {
			log.error("Can't not find the incident frame from patch URI: "+ patchUri.toString());
			throw new ServerException("Data integratity error");
		}
		
		return incFrame;
	}

	/**
	 * Counts the incident's patches that list the URI as a member; for an incident made by
	 * sendAppIncidentAdd the result is 0, 1 or 2.
	 */
	private int getMembershipCount(IncidentNode incident, IwsUri uriToCheck)
	{
		Iterator iter = incident.getChildren().iterator();
		int membershipCount = 0;
		while( iter.hasNext() ) {
			PatchNode patch = (PatchNode) iter.next();
			if ( patch.isPatchMember(uriToCheck) )
				++membershipCount;
		}
		return membershipCount;
	}

	/**
	 * Applies an endpoint status report. An up status of 0 or more creates or refreshes the
	 * endpoint, with 1 meaning up. Exactly -1 removes it, decaying an IWS list node or removing a
	 * channel from the tree, and any other negative value is ignored. Exceptions are printed and
	 * end the update.
	 */
	public void populateEndPoint(EndPointStatus endPtStatus) throws NotEnoughInfoInAppEventException {
		IwsUri endPtUri = endPtStatus.getEndPointIwsURI();

		if ( endPtUri == null ) {
			throw new NotEnoughInfoInAppEventException();
		}
		boolean bBelongsToIWSGroup = false;
		String groupName = "";
		String endPtName = endPtUri.getUriTag();
		String endPtAlias = endPtName;

		String type = endPtUri.getUriType();
		if (type.equals("IWS")) {
			// A group workstation's tag is replaced by its plain tag, so the list node is looked
			// up by the same key receiveEventWelcome uses.
			if (endPtUri.belongsToIwsGroup()) {
				bBelongsToIWSGroup = true;
				groupName = endPtUri.getGroupFromIwsGroupTag();
				endPtUri.setUriTag(endPtUri.getTagFromIwsGroupTag());
			}
		}

		try {
			if (endPtStatus.getUpStatus() >= 0) {
				boolean isUp = false;
				if (endPtStatus.getUpStatus() == 1) {
					isUp = true;
				}

				if ( type.equals("IWS") ) {

					// The IWS list node is created when absent, refreshed with the URI, group and
					// status, and added to the list manager again. The incident panels for every
					// patch it has a conduit in are then redrawn.
					EndpointMLNode epNode = (EndpointMLNode) listMgr.
							getNodeById(endPtUri.toString(), EndpointListTypeEnum.IWS);
					if (epNode == null){
						epNode = (EndpointMLNode) AbstractMLNode.
								newInstance(endPtUri.toString(), endPtUri);
					}
					epNode.setUri(endPtUri);
					epNode.setGroupName(groupName);
					epNode.setEndpointInfo(endPtStatus);
					listMgr.addIws(epNode);
					List<IwsUri> patchList = epNode.getAllConduitUri();

					for (IwsUri patchUri : patchList) {

						IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(patchUri);
						IncidentFrame incFrame = incidentMgr.get(incident);

						if ( incFrame != null ) {

							IwsPanel iwsPanel = ((IwsPanel) incFrame.getMembersPanel().
													getMemberHolderPanel().getPanelFromUri(endPtUri));

							if (iwsPanel != null) {
								iwsPanel.updateIconAndLabel();
							}
						}
					}

				} else if (type.equals("CHAN")) {
					ChannelNode channelNode = IwsChannelTreeModel.getInstance().getChannel(endPtUri);

					// A channel not seen before is created with isUp taken from the status and
					// added to the channel tree; a known channel keeps its node and only gets the
					// new status.
					if (channelNode == null) {
						channelNode = new ChannelNode(endPtAlias, endPtName, endPtUri, isUp);
						channelNode.setEndPointStatus(endPtStatus);

						IwsChannelTreeModel.getInstance().addToChannelTreeModel(channelNode);
					}
					channelNode.setEndPointStatus(endPtStatus);
					// The tree's parent container is invalidated and repainted after the status
					// change.
					JTree chanTree = IwsChannelTreeModel.getInstance().getJTree();
					chanTree.getParent().invalidate();
					chanTree.getParent().repaint();
					// The icon index is compared with the status set just above; when the two
					// differ, only the stored icon index is overwritten.
					if(!endPtStatus.getIcon_index().equals(channelNode.getEndPointStatus().getIcon_index())){
						log.info("endPtStatus.getIcon_index() != channelNode.getEndPointStatus().getIcon_index()");
						channelNode.getEndPointStatus().setIcon_index(endPtStatus.getIcon_index());
					}
					// Now update the patch panels
					List<IwsUri> patchList = channelNode.getPatchList();
					// For each patch listed on the channel node, the channel in the open incident
					// panel gets the new status and its icon and label are redrawn; a patch with
					// no panel is only logged.
					for (IwsUri patchUri : patchList) {

						IncidentNode incident = nodeCacheManager.getIncidentFromPatchUri(patchUri);
						IncidentFrame incFrame = incidentMgr.get(incident);

						if ( incFrame != null ) {

							ChannelPanel channelPanel =
							((ChannelPanel) incFrame.getMembersPanel().getMemberHolderPanel().getPanelFromUri(endPtUri));
							if ( channelPanel != null ) {
								channelNode = channelPanel.getChannel();
								if (channelNode != null)
								{
									channelNode.setEndPointStatus(endPtStatus);
								}
								
								channelPanel.updateIconAndLabel();
							}
							else {
								log.info("Unable to retrieve channelPanel with endPtUri = "+endPtUri);
							}
						}
					}
				} else {
					log.warn("Wrong type of URI sent with EndPointStatus event.  Type:  " + type);
				}
			} else if (endPtStatus.getUpStatus() == -1 ) {
				// Exactly -1 means the endpoint is gone: IWS nodes decay in the list manager and
				// channel nodes leave the channel tree.
				if ( type.equals("IWS") ) {
					MLNode node = listMgr.getNodeById(endPtUri.toString(), EndpointListTypeEnum.IWS);
					if ( node != null )
						listMgr.decayNode(node);
				} else if (type.equals("CHAN")) {
					ChannelNode channelNode = IwsChannelTreeModel.getInstance().getChannel(endPtUri);

					if (channelNode != null)
						IwsChannelTreeModel.getInstance().removeFromChannelTreeModel( channelNode );
				} else {
					log.warn("Wrong type of URI sent with EndPointStatus event.  Type:  " + type);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// end common convenience methods
}
