/*
 * Holds the client's application-wide state as a lazily created singleton and drives its life
 * cycle: construction runs the model, resource, service and look-and-feel setup blocks.
 * reInitContext tears down the model, resource and service parts and rebuilds them after a lost
 * connection. beginShutDown closes everything and then exits the JVM. The endpoint and incident
 * managers, view models, event service, dispatcher, SIP client and heartbeat checker live in
 * fields that other code reaches through getters. Startup reads the endpoint XML file and a user
 * properties file, then merges JVM system properties into SysConfigurator and IWSProperties.
 * startService either starts the connected service or shows a modal retry dialog while a
 * background thread keeps reconnecting.
 */
package net.dalnovan.ims.system;

import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import net.dalnovan.ims.app.event.handlers.EventDispatcher;
import net.dalnovan.ims.app.event.model.RequestedEventStore;
import net.dalnovan.ims.app.event.service.MLServiceException;
import net.dalnovan.ims.app.event.service.DalnovanEventService;
import net.dalnovan.ims.client.audioDeviceSocket.audioDeviceServer;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog.ButtonType;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog.MessageType;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog.ReturnValue;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.eplistview.model.manager.ViewModelManager;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.common.httpclient.CSClient;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.process.ProcessManager;
import net.dalnovan.ims.client.common.sip.MLSipClient;
import net.dalnovan.ims.client.common.vpn.connectCiscoAnyConnectVPN;
import net.dalnovan.ims.client.common.xmlparser.IwsPropertyParser;
import net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory;
import net.dalnovan.ims.client.event.handlers.base.MemberEventHandler;
import net.dalnovan.ims.client.fileshare.manager.SharedFileStore;
import net.dalnovan.ims.client.model.AbstractMLNode;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.MLNode.NodeType;
import net.dalnovan.ims.client.model.manager.ExternalControlManager;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.model.manager.MLIncidentManager;
import net.dalnovan.ims.client.model.manager.MLNodeSweeper;
import net.dalnovan.ims.client.videoresources.stopVideo;
import net.rendara.ims.client.iws.common.IWSProperties;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.system.ImsResources;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

/**
 * Built only through instance(), and the private constructor performs the whole initialization.
 * The first caller therefore pays for the file reading, the server connection attempt and the
 * look-and-feel installation.
 */
@SuppressWarnings("deprecation")
public class AppContext{
	private static Log log = LogFactory.getLog(AppContext.class);

	/**
	 * The shared instance, assigned once by instance() while holding the class lock.
	 */
	private static AppContext instance;
	/**
	 * Appears only in the log message of installLnF, which constructs NimbusLookAndFeel directly.
	 */
	private static final String PREFERRED_LOOK_AND_FEEL = "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel";
	private IwsMLNode localIws;
	private JTree iwsJTree;
	private JTree resJTree;
	/**
	 * The last XML document built by persistIwsProperties; it stays null until the first save.
	 */
	private Document iwsProperties;
	/**
	 * Set by beginShutDown and handleDisconnectFromServer. It is read and written only through
	 * synchronized accessors, so the reconnect thread sees the change and leaves its loop.
	 */
	private boolean isShutDown = false;
	/**
	 * The modal disconnected dialog, created on the event thread by startService and disposed when
	 * a later startService finds the server connected.
	 */
	private MessageMLDialog retryDialog;
	/**
	 * startService creates this thread only while the field is null, and interrupts and clears it
	 * once a connection succeeds.
	 */
	private Thread autoRetryThread;
	
	/**
	 * Two separate endpoint list managers, each wrapped by its own ViewModelManager.
	 */
	private MLEndpointListManager epListMgr;
	private MLEndpointListManager tgListMgr;
	private MLIncidentManager incListMgr;
	private ViewModelManager viewModelMgr;
	private ViewModelManager TGviewModelMgr;
	/**
	 * Created lazily by getGlobalConduitMgr, then disposed and cleared when the model block
	 * closes, so a fresh node is built after a reconnect.
	 */
	private IncidentMLNode gbcMgr;	//Global conduit manager
	
	private MLNodeSweeper nodeSweeper;
	private SharedFileStore fileStore;
	private DalnovanEventService service;
	private EventDispatcher dispatcher;
	private ExternalControlManager extCtrlMgr;
	private MLSipClient sipClient;
	/**
	 * Stays null unless startHeartBeatChecker gets positive arguments, which is why
	 * closeServiceBlock checks it.
	 */
	private HeartbeatChecker hbChecker;
	/**
	 * Holds -1 until a caller stores a value through setApiVersion.
	 */
	private double APIVERSION = -1;
	
	private AppContext(){
		
		initContext();
		
	}
	
	/**
	 * Synchronized so that two threads making the first call cannot build two contexts. Because
	 * the constructor tries to connect to the server, the first call can block.
	 */
	public static synchronized AppContext instance(){
		if (instance == null){
			instance = new AppContext();
		}
		return instance;
	}
	
	/**
	 * The managers must exist before loadEndpointData, which fills the endpoint manager through
	 * getEpListMgr. The sweeper and the properties auto-saver are started only here, not on a
	 * reconnect.
	 */
	private void initModelBlock(){
		
		epListMgr = new MLEndpointListManager();
		tgListMgr = new MLEndpointListManager();
		incListMgr = new MLIncidentManager();
		viewModelMgr = new ViewModelManager(epListMgr);
		TGviewModelMgr = new ViewModelManager(tgListMgr);
		extCtrlMgr = new ExternalControlManager();
		loadEndpointData();		

		loadUserConfig();
		
		nodeSweeper = new MLNodeSweeper();
		nodeSweeper.start();
		
		//initialize the IWS properties auto saver
		IWSPropertiesAutoSaver.getInstance();
		
		log.info("Model block initialized");

	}
	
	/**
	 * Recreates only the incident and external control managers, which closeModelBlock disposed
	 * and set to null. The endpoint managers and view models are kept, and their lists, emptied
	 * during close, are reloaded from the XML file.
	 */
	private void reInitModelBlock(){

		incListMgr = new MLIncidentManager();
		extCtrlMgr = new ExternalControlManager();
		
		loadEndpointData();

		log.info("Model block re-initialized");

	}
	
		
	private void initServiceBlock(){
		log.info("Service block initialized");

		service = DalnovanEventService.getInstance();
		// A new dispatcher is made on every call, replacing the one that closeServiceBlock stopped
		// during a reconnect.
		dispatcher = new EventDispatcher(service);
		dispatcher.startDispatch();
				
		try {
			// An MLServiceException is only logged, which leaves the service unconnected so
			// startService takes the retry path. An unresolvable host also shows an error box.
			service.connectToServer(3);
		} catch (MLServiceException e) {
			log.error(e);
		} catch (UnknownHostException e) {
			log.error(e);
			JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}	
		
	}
	
	private void initResourceBlock(){
			
		// The constructed objects are not stored; only the construction with this class is needed,
		// and it runs again on each reconnect.
		new ImsResources(getClass());

		new IwsImages(getClass());
		
		log.info("Resource block initialized");
		
	}
	
	private void initUILookAndFeelBlock(){
		
		// Comes after the resource block, because the installed defaults read the IwsImages tree
		// icons.
		installMetalLAF();
		
		log.info("UI Look and Feel block initialized");

	}

	/**
	 * Runs the model, resource, service and look and feel initialization blocks in order.
	 */
	public void initContext(){
		initModelBlock();
		initResourceBlock();
		initServiceBlock();
		initUILookAndFeelBlock();
	}

	/**
	 * The reconnect variant that saves the IWS properties before tearing down the model.
	 */
	public void reInitContext(){
		reInitContext(true);
	}

	/**
	 * Does nothing once shutdown has begun. closeContext first disposes the managers and stops the
	 * service. Resources and model are then rebuilt and the session is validated, which may itself
	 * begin shutdown. Only then does initServiceBlock reconnect and startService choose between
	 * starting and retrying. The reconnect thread passes false, so failed attempts do not rewrite
	 * the XML file.
	 */
	public void reInitContext(boolean saveProps){
		if (isShutDown()) return;
		closeContext(saveProps);
		initResourceBlock();
		reInitModelBlock();
		validateSession();
		initServiceBlock();
		startService();
	}
		
	public void startService(){
		// On the connected path, the service is started, any retry dialog is closed and the
		// reconnect thread is stopped.
		if (service.isServerConnected()){
			service.startService();
			if (retryDialog != null) retryDialog.disposeDialog();
			// Timer to make sure busy label is cleared after screen is updated
			Timer timer = new Timer(2000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					IncidentsFrame.getInstance().hideBusyLabel();
				}
			});
		    // One-shot timer: it fires once, 2000 ms later, on the Swing event thread.
		    timer.setRepeats(false);
		    timer.start();
			
			IncidentsFrame.getInstance().requestFocus();
			// Clearing the field lets a later disconnect start a fresh thread; the old thread also
			// ends on its own because its loop checks the connection.
			if (autoRetryThread != null){
				autoRetryThread.interrupt();
				autoRetryThread = null;
			}				
		}else{
			log.error("Service is not connected");
			//add the retryDialog
			if (retryDialog == null || !retryDialog.isVisible()){
			// A new dialog is queued only when none exists or the last one is hidden, and it is
			// built on the event thread because it is a Swing component.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {

					retryDialog = new MessageMLDialog(IncidentsFrame.getInstance(), 
							true,
							I18NUtils.getString("ui.dialog.disconnected.title"),
							I18NUtils.getString("ui.dialog.disconnected.body"), 
							ButtonType.CANCEL_TYPE, 
							MessageType.WARNING_TYPE);
					retryDialog.setLocationRelativeTo(IncidentsFrame.getInstance().getDesktopPane());
					  // Moves the centered dialog left by half its width and up by 200 pixels. For
					  // example, a 400-pixel-wide dialog whose top-left corner lands at (600, 500)
					  // opens at (400, 300).
					  Point pt = retryDialog.getLocation();
					  pt.x -= retryDialog.getWidth()/2;
					  pt.y -= 200;
					// showDialog blocks because the dialog is modal; choosing Cancel ends the
					// application through beginShutDown.
					if (ReturnValue.CANCEL == retryDialog.showDialog(pt.x, pt.y)){
						IncidentsFrame.getInstance().hideBusyLabel();
						
						AppContext.instance().beginShutDown();	
						retryDialog.disposeDialog();
					}
				}
			});
			}
			//add auto retry
			if (autoRetryThread == null){
				// The loop keeps calling reInitContext(false) until the service reports it is
				// connected or shutdown begins. Each pass ends in startService, which finds this
				// field already set and does not start a second thread.
				autoRetryThread = new Thread(new Runnable() {
					@Override
					public void run() {
						while (service.isServerConnected() == false && !AppContext.instance().isShutDown()){

							AppContext.instance().reInitContext(false);
						}
					}
				},"Auto_Reconnect_thread"); 
				autoRetryThread.start();
			}
		}
	}
	
	/**
	 * Stops only a started service; a failure is logged, not rethrown.
	 */
	public void stopService(){
		if (service.isStarted()){
			try {
				service.stopService();
			} catch (MLServiceException e) {
				log.error(e);
			}
			
		}else{
			log.error("Service is not started");
		}
	}
	
	public MLEndpointListManager getEpListMgr() {
		return epListMgr;
	}
	
	public MLEndpointListManager getTgListMgr() {
		return tgListMgr;
	}	

	public MLIncidentManager getIncidentListMgr() {
		return incListMgr;
	}
	
	public ExternalControlManager getExternalControlManager() {
		return extCtrlMgr;
	}
	
	public IwsMLNode getLocalIws() {
		return localIws;
	}


	public void setLocalIws(IwsMLNode localIws) {
		this.localIws = localIws;
	}

	public DalnovanEventService getMLService() {
		return service;
	}

	public JTree getIwsJTree() {
		return iwsJTree;
	}

	public void setIwsJTree(JTree iwsJTree) {
		this.iwsJTree = iwsJTree;
	}
	
	public JTree getResJTree() {
		return resJTree;
	}
	
	/**
	 * Lazily creates one incident node shared as the global conduit manager. closeModelBlock
	 * disposes and clears it, so the next call builds a new one.
	 */
	public IncidentMLNode getGlobalConduitMgr() {
		if (gbcMgr == null){
			gbcMgr = (IncidentMLNode)AbstractMLNode.newInstance("GolbalConduitManager", null, NodeType.INCIDENT);
			gbcMgr.setName("GolbalConduitManager");
		}
		return gbcMgr;
	}
	
	public void setResJTree(JTree resJTree) {
		this.resJTree = resJTree;
	}
	
	public ViewModelManager getViewModelMgr() {
		return viewModelMgr;
	}
	
	public ViewModelManager getTGViewModelMgr() {
		return TGviewModelMgr;
	}

	/**
	 * Created on first use; closeModelBlock disposes it and sets it to null.
	 */
	public SharedFileStore getFileStore() {
		if (fileStore == null){
			fileStore = new SharedFileStore();
		}
		
		return fileStore;
	}
	
	public void setSipClient(MLSipClient client){
		this.sipClient = client;
	}
	
	public MLSipClient getSipClient(){
		return sipClient;
	}
	
	public void dispose(){
	}
	
	
	/**
	 * Installs the Metal look and feel with the application's UI defaults.
	 */
	private void installMetalLAF() {
		
		try {
		    // getDefaults is overridden on an anonymous subclass, so these entries are added to
		    // the table the look and feel builds and replace the Metal values for the same keys.
		    UIManager.setLookAndFeel(new MetalLookAndFeel(){
		    	public UIDefaults getDefaults() {
		            UIDefaults ret = super.getDefaults();
		            ret.put("Tree.expandedIcon",  IwsImages.TREE_EXPAND);
		            ret.put("Tree.collapsedIcon", IwsImages.TREE_COLLAPSE);
		            // UI delegate entries are class names given as strings, which Swing loads by
		            // name when it creates the matching components.
		            ret.put("TabbedPaneUI", "net.dalnovan.ims.client.common.widgets.PlasticTabbedPaneUI");
		            ret.put("FileChooserUI", "net.dalnovan.ims.client.common.widgets.MLFileChooserUI");
		            ret.put("Panel.background", UIConstants.DIALOG_BG_COLOR);
		            ret.put("OptionPane.background", UIConstants.DIALOG_BG_COLOR);		    		            
		            ret.put("OptionPane.yesButtonText", I18NUtils.getString("ui.button.yes"));
		            ret.put("OptionPane.noButtonText", I18NUtils.getString("OptionPane.cancelButtonText"));
		            ret.put("OptionPane.cancelButtonText", I18NUtils.getString("ui.button.cancel"));
		            ret.put("ProgressMonitor.progressText", I18NUtils.getString("ProgressMonitor.progressText"));
		            return ret;
		           }
		    });
		    
		    
		} catch (UnsupportedLookAndFeelException e) {
		    log.error("Cannot install Metal LAF on this platform:", e);
		} 

	}
	
	/**
	 * Installs Nimbus with custom fonts, tree icons and painters. Any exception, not only an
	 * unsupported look and feel, is logged, and the current look and feel stays in place.
	 */
	private void installLnF() {
		try {
		    UIManager.setLookAndFeel(new NimbusLookAndFeel(){
		    	
		        public UIDefaults getDefaults() {
		            UIDefaults ret = super.getDefaults();
		            ret.put("defaultFont", UIConstants.DIALOG_FONT_GENERAL ); 		        
		            ret.put("Tree.expandedIcon",  IwsImages.TREE_EXPAND);
		            ret.put("Tree.collapsedIcon", IwsImages.TREE_COLLAPSE);
		            ret.put("Tree.rendererMargins", new InsetsUIResource(0, 10, 0, 0));		            
		            // Null painters remove the Nimbus background painting for the desktop pane and
		            // for focused or selected tree cells.
		            ret.put("DesktopPane[Enabled].backgroundPainter", null);
		            ret.put("Tree:TreeCell[Enabled+Focused].backgroundPainter", null);
		            ret.put("Tree:TreeCell[Enabled+Selected].backgroundPainter", null);
		            ret.put("Tree:TreeCell[Focused+Selected].backgroundPainter", null);
		            ret.put("SplitPane.continuousLayout", false);
		    		ret.put("OptionPane.buttonOrientation", new Integer(SwingConstants.CENTER));
		    		ret.put("OptionPane.background", UIConstants.DIALOG_BG_COLOR);
		    		ret.put("OptionPane[Enabled].textForeground", Color.white);		    		
		    		ret.put("ToolTip.font", UIConstants.DIALOG_FONT_SMALL_THIN);
		    		ret.put("CheckBox.foreground", UIConstants.DIALOG_FG_COLOR);
		            return ret;
		           }
		    });
		} catch (Exception e) {
		    log.error("Cannot install " + PREFERRED_LOOK_AND_FEEL + " on this platform:", e);
		}		
	}
	
	public Document getIwsProperties() {
		return iwsProperties;
	}
	
	/**
	 * Marks the context shut down first so the reconnect thread and reInitContext stop. It then
	 * removes this member from its current incident, sends a disconnect, and stops video and logs
	 * out when a CS client exists. Finally it closes the context with a save, releases the VPN if
	 * one is up, and exits through shutDownNow.
	 */
	public void beginShutDown(){
		
		setIsShutDown(true);
		
		SysConfigurator sysCfg = SysConfigurator.getInstance();
		
		String helperVnic = sysCfg.getConfigAsString("helpervnic");
		
		MemberEventHandler memberHandler = new MemberEventHandler();
		memberHandler.sendRemoveMember(sysCfg.getConfigAsString("vnicCurrInc"), helperVnic);
		DefaultEventHandlerFactory.SYSTEM_HANDLER.sendDisConnect();
		CSClient csClient = (CSClient)sysCfg.getConfig("csClient");
		
		if (csClient != null){
			stopVideo vidStop = new stopVideo();
			vidStop.stopVideo();
			csClient.logout();
			
		}
		closeContext(true);
		
		// equals(true) autoboxes to Boolean.TRUE, so only a stored Boolean true matches.
		if (sysCfg.getConfig("vpnConencted") != null && sysCfg.getConfig("vpnConencted").equals(true)){
			log.info("Closing VPN connection...");
			connectCiscoAnyConnectVPN vpnObj = (connectCiscoAnyConnectVPN) sysCfg.getConfig("vpnObject");
			vpnObj.Disconnect();
			vpnObj.closeVPNAPI();
			try {
				// Waits three seconds after the VPN disconnect calls before going on to exit.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				log.error("", e);
			}
			log.info("VPN released");
			System.runFinalization();
			
		}
		shutDownNow();
	}

	public synchronized boolean isShutDown() {
		return isShutDown;
	}
	
	/**
	 * Synchronized on the context, so a second close waits for the first. The model block goes
	 * first so the properties are saved while the endpoint lists are still full.
	 */
	private synchronized void closeContext(boolean saveProps){
		closeModelBlock(saveProps);
		closeResourceBlock();
		closeServiceBlock();
	}
	
	/**
	 * Any exception during teardown shows a reconnection-failure dialog and then exits the JVM;
	 * the SecurityException branch and the generic branch behave the same.
	 */
	private void closeModelBlock(boolean saveProps){
		try{

			if(saveProps) {
				// Must run before removeAllNodesInAllLists empties the lists the XML is built
				// from.
				persistIwsProperties();
			}

			epListMgr.removeAllNodesInAllLists();
			log.info("All nodes removed");


			if (fileStore != null){
				fileStore.dispose();
				fileStore = null;
			}

			// extCtrlMgr and incListMgr must be non-null here; reInitModelBlock recreates both
			// after they are cleared.
			extCtrlMgr.dispose();
			extCtrlMgr = null;
			
			incListMgr.dispose();
			incListMgr = null;
			log.info("Inc List Manager disposed");
			
			if (gbcMgr != null){
				gbcMgr.dispose();
			}
			gbcMgr = null;
			
			//Clear the Event store
			RequestedEventStore eventStore = RequestedEventStore.getInstance();
			// Empties the shared event store and then disposes it.
			eventStore.removeAll();
			eventStore.dispose();
			
			log.info("Model block closed");
		}catch(SecurityException e){
			log.error("", e);
			IDialog dialog = new MessageMLDialog(IncidentsFrame.getInstance(), 
					I18NUtils.getString("ui.dialog.reconnection.failure.title"), 
					I18NUtils.getString("ui.dialog.reconnection.failure.message"), 
					ButtonType.OK_TYPE, 
					MessageType.ERROR_TYPE);
			
			IncidentsFrame.getInstance().setState(JFrame.NORMAL);	
			
			dialog.showDialog();
			shutDownNow();			
		}catch(Exception e){
			log.error("", e);			
			IDialog dialog = new MessageMLDialog(IncidentsFrame.getInstance(), 
					I18NUtils.getString("ui.dialog.reconnection.failure.title"), 
					I18NUtils.getString("ui.dialog.reconnection.failure.message"), 
					ButtonType.OK_TYPE, 
					MessageType.ERROR_TYPE);
			IncidentsFrame.getInstance().setState(JFrame.NORMAL);	
			
			dialog.showDialog();
			shutDownNow();			
		}
	}
	
	private void closeResourceBlock(){
		if(sipClient != null) {
			sipClient.close();
		}
		log.info("Sip Closed");

		// Checked first, so ProcessManager.getInstance is reached only when the manager reports
		// that it is instantiated.
		if (ProcessManager.isInstanciated()){
			ProcessManager.getInstance().stopAllProcesses();
		}
		
		log.info("Resource block closed");
		
	}
	
	/**
	 * Stops the service even if it never started. A failure is only logged, and the dispatcher and
	 * heartbeat checker are still stopped.
	 */
	private void closeServiceBlock(){
			
		try {
			service.stopService();
		} catch (MLServiceException e) {
			log.error("Error to close Dalnovan Service", e);
		}			
		
		dispatcher.stopDispatcher();
		log.info("Dispatcher Thread Stopped");

		if(hbChecker != null) {
			hbChecker.stop();
		}

		log.info("Service block closed");
	}
	
	
	/**
	 * Stops the audio device server for a remote profile and lets the VPN object exit, then calls
	 * System.exit(0), also after any exception. The Boolean cast needs isRemote to be set, which
	 * checkIfRemoteConnection does at startup; a null unboxes into an exception that lands in the
	 * catch block.
	 */
	public void shutDownNow(){
		log.debug("Shutting down...");
		try{
			
			if ((Boolean) SysConfigurator.getInstance().getConfig("isRemote")){
				audioDeviceServer devMngr = audioDeviceServer.getInstance();
				devMngr.stopServer();
			}
			if (SysConfigurator.getInstance().getConfig("vpnConencted") != null && SysConfigurator.getInstance().getConfig("vpnConencted").equals(true)){
				log.info("Closing VPN connection...");
				connectCiscoAnyConnectVPN vpnObj = (connectCiscoAnyConnectVPN) SysConfigurator.getInstance().getConfig("vpnObject");
				vpnObj.exitApp();
			}
		}catch(Exception e){
			log.error("", e);
			System.exit(0);
		}
		System.exit(0);

	}
	
	
	/**
	 * Builds an XML document from all endpoint lists plus the app properties, keeps it in
	 * iwsProperties, and writes it over the IWS XML file in the platform default encoding. Build
	 * and IO failures are logged, and the caller carries on.
	 */
	public void persistIwsProperties(){
		IwsPropertyParser parser = new IwsPropertyParser();
		Object arg[] = new Object[2];
		arg[0] = getEpListMgr().getAllLists();
		arg[1] = IWSProperties.getInstance().getAppProperties();
		
		String xml;
		try {
			iwsProperties = parser.buildDocument(arg);
			xml = parser.toXMLString(iwsProperties);
			
			String fileName = SysResourceManager.getInstance().getIwsXMLFileName();
			log.debug("Persist endpoint data to "+fileName);
			
			FileOutputStream out = new FileOutputStream(new File(fileName));
			OutputStreamWriter writer = new OutputStreamWriter(out);
			try {
				writer.write(xml);
			} finally {
				// The writer is closed before the stream it wraps, so its buffered text is flushed
				// first.
				writer.close();
				out.close();
				log.info("Endpoint data persisted");
			}
		} catch (InvalidArgumentException e) {
			log.error("Endpoint data persisting failed",e);
		} catch (IOException e) {
			log.error("Endpoint data persisting failed",e);
		}
	}
	
	
	
	/**
	 * A missing or zero-length file is skipped, which leaves the endpoint lists as they are. Read
	 * failures are logged and startup continues.
	 */
	private void loadEndpointData(){
		IwsPropertyParser parser = new IwsPropertyParser();
		String fileName = SysResourceManager.getInstance().getIwsXMLFileName();
		log.debug("loading endpoint data from "+fileName);
		
		try {
			File propertyFile = new File(fileName);
			//only parse if file exists and is not empty
			if ((propertyFile.exists())&&(propertyFile.length() > 0)){
				Document doc = parser.parse(propertyFile);
				if(doc!= null) {
					parser.parseDocuemnt(getEpListMgr(), doc);
				}
			
			}
		} catch (IOException e) {
			log.error(e);
			log.error("Fail to load Endpoint data file");
		}

		log.debug("Endpoint data loaded");
	}
	
	/**
	 * parseHostInfo must fill appHost before checkIfRemoteConnection reads it.
	 */
	private void loadUserConfig(){
		Properties properties = loadProperties();
		parseUserCredential(properties);
		parseHostInfo(properties);
		checkIfRemoteConnection();
		setConnectionServerInfo();
	}

	/**
	 * Copies launch options from JVM system properties into IWSProperties. The cs values are taken
	 * only when csURL is set, and those four are then cleared from the system properties; a
	 * missing csPass becomes an empty string. VPN values are copied when present but left in
	 * place.
	 */
	private void setConnectionServerInfo() {
		IWSProperties properties = IWSProperties.getInstance();
		if (System.getProperty("csURL") != null){
			properties.setAppProperty("csURL", System.getProperty("csURL"));

			System.clearProperty("csURL");
			// csUser and rememberPW are copied even when they are null.
			properties.setAppProperty("csUser", System.getProperty("csUser"));
			
			System.clearProperty("csUser");
			if (System.getProperty("csPass") != null){
				properties.setAppProperty("csPass", System.getProperty("csPass"));
				System.clearProperty("csPass");
			}
			else{
				properties.setAppProperty("csPass", "");
			}
			
			properties.setAppProperty("rememberPW", System.getProperty("rememberPW"));
			System.clearProperty("rememberPW");
		}
		if (System.getProperty("VpnAddr") != null){
			properties.setAppProperty("VpnAddr", System.getProperty("VpnAddr"));
		}
		
		if (System.getProperty("VpnUser") != null){
			properties.setAppProperty("VpnUser", System.getProperty("VpnUser"));
		}
		
		if (System.getProperty("VpnPass") != null){
			properties.setAppProperty("VpnPass", System.getProperty("VpnPass"));
		}

		if (System.getProperty("VpnOpt") != null){
			properties.setAppProperty("VpnOpt", System.getProperty("VpnOpt"));
		}
		
		SysConfigurator sysCfg = SysConfigurator.getInstance();
		// licAgree comes from SysConfigurator, not from a system property.
		if (sysCfg.getConfig("licAgree") != null){
			properties.setAppProperty("licAgree", sysCfg.getConfigAsString("licAgree"));
		}
	}

	
	/**
	 * Returns null before the service block has run.
	 */
	public InetAddress getBindingLocalIPAddress(){
		if (service != null){
			return service.getBindingLocalIpaddress();
		}
		return null;
	}
	
	/**
	 * Returns the address as text, or an empty string when no address is available.
	 */
	public String getBindingLocalIPString(){
		InetAddress addr = getBindingLocalIPAddress();
		if (addr != null){
			return addr.getHostAddress();
		}
				
		return "";		
	}
	
	/**
	 * Returns null when the file is missing or empty. If reading fails after opening, it returns
	 * an empty or partly filled Properties object; the parse methods treat null and empty alike.
	 */
	private Properties loadProperties(){
		
		String fileName = SysResourceManager.getInstance().getUserConfigFileName();
		log.debug("loading user file from "+fileName);
		Properties properties = null;
		File userFile = new File(fileName);
		if ((userFile.exists())&&(userFile.length() > 0)){				
			FileInputStream in = null;
			try {
				in = new FileInputStream(userFile);
				properties = new Properties();
				if(in != null) {
					properties.load(in);
					in.close();
				}
			} catch (FileNotFoundException e) {
				log.warn(fileName + " is not found.  Fall back...");
			} catch (IOException e) {
				log.warn("Error to read the "+fileName+" .  Fall back...");
			}
			
		}
		return properties;
	}

	/**
	 * Precedence from lowest to highest is the built-in defaults, then the user file, then JVM
	 * system properties. For example, user=ops in the file combined with -Duser=admin gives admin.
	 */
	private void parseUserCredential(Properties properties) {
		SysConfigurator sysConfig = SysConfigurator.getInstance();
		
		sysConfig.setConfig("user", "IwsGui");
		sysConfig.setConfig("password", "");
		
		if (properties!= null && properties.size()>0){
			Object username = properties.get("user");
			if (username!=null){
				sysConfig.setConfig("user", username.toString());
			}
			Object pass = properties.get("password");
			if (pass!=null){
				sysConfig.setConfig("password", pass.toString());
			}
		}
		
		//check for system property
		if (System.getProperty("user") != null){
			sysConfig.setConfig("user", System.getProperty("user"));
			
		}
		
		if (System.getProperty("password") != null){
			sysConfig.setConfig("password", System.getProperty("password"));
		}
		
		
		log.info("User credential is loaded");
	}
	
	/**
	 * Fills only appHost and appPort values that are still unset, so values already in
	 * SysConfigurator win over the file. A key missing from the file stores null.
	 */
	private void parseHostInfo(Properties properties) {
		if (properties== null || properties.size() ==0){
			return;			
		}
		
		SysConfigurator sysConfig = SysConfigurator.getInstance();
		if (sysConfig.getConfig("appHost") == null){
			sysConfig.setConfig("appHost", properties.get("appHost"));
		}
		
		if (sysConfig.getConfig("appPort") == null){
			sysConfig.setConfig("appPort", properties.get("appPort"));
		}
		log.info("appHost and appPort are loaded");	
	}
	
	/**
	 * Marks shutdown first so the reconnect loop stops, closes SIP, shows a modal error with the
	 * cause, then runs the full shutdown. For the cause "timeout" the text reads "IWS GUI
	 * disconnected - reason:  timeout" with two spaces; an empty or null cause ends with a period
	 * instead.
	 */
	public synchronized void handleDisconnectFromServer(String cause){
		
		setIsShutDown(true);
		
		StringBuilder userMsg = new StringBuilder();
		userMsg.append("IWS GUI disconnected");
		if(StringUtils.isNotEmpty(cause)) {
			userMsg.append(" - reason: "+" ").append(cause);
		}else {
			userMsg.append(".");
		}
		
		if (sipClient != null) sipClient.close();
		
		IDialog dialog = new MessageMLDialog(IncidentsFrame.getInstance(), 
				"Disconnected by Application", 
				userMsg.toString(), 
				ButtonType.OK_TYPE, 
				MessageType.ERROR_TYPE);
		IncidentsFrame.getInstance().setState(JFrame.NORMAL);
		dialog.showDialog();

        // this will force the app to close
		AppContext.instance().beginShutDown();	
	}
	
	/**
	 * localhost counts as local; any other host is resolved and compared with each local interface
	 * address. If resolution fails, the address is null, nothing matches and the profile is
	 * remote. appHost must be set by this point.
	 */
	private void checkIfRemoteConnection() {
		SysConfigurator sysCfg = SysConfigurator.getInstance();
		String appHost = sysCfg.getConfigAsString("appHost");
		boolean isRemote = true;
		if (appHost.equalsIgnoreCase("localhost")==false){
			InetAddress apphostAddress = null;
			//resolve the host so it can be compared with the local addresses
			try {
				apphostAddress = InetAddress.getByName(appHost);
			} catch (UnknownHostException e) {
				log.error("Can't not result host name", e);
			}
			
			List<InetAddress> allLocalAddresses = GuiUtils.getAllLocalIPs();
			for (InetAddress addr : allLocalAddresses){
				if (addr.equals(apphostAddress)){
					isRemote = false;
					break;
				}
			}
		}
		else{
			isRemote = false;
		}
		
		if(isRemote){
			log.info("Start to use remote profile...");
		}else{
			log.info("Start to use local profile...");
		}
		
		sysCfg.setConfig("isRemote", isRemote);
	}
	
	/**
	 * Skips validation when no CS client is stored. Otherwise it makes up to 3 attempts, 3 seconds
	 * apart, stopping early on 200 or 401. For example, 500, 500, 200 succeeds on the third try.
	 * Three 503 responses show the no-edge-server dialog and shut down, and any other code other
	 * than 200 is logged and shuts down.
	 */
	private void validateSession(){
		CSClient csClient = (CSClient)SysConfigurator.getInstance().getConfig("csClient");
		if (csClient == null){
			return;
		}
		int tries =3;
		int resp = -1;
		while(tries > 0){
			log.info("Trying to validate session.");
			resp = csClient.validateSession();
			tries--;
			if ((resp == 200)||(resp == 401)) {
				break;
			} else {	
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					log.error("", e);
				}
			}
		}
		
		if (resp != 200){
			if (resp == 401){

				IDialog dialog = new MessageMLDialog(IncidentsFrame.getInstance(), 
						I18NUtils.getString("ui.dialog.unAuthSession.title"), 
						I18NUtils.getString("ui.dialog.unAuthSession.body"), 
						ButtonType.OK_TYPE, 
						MessageType.WARNING_TYPE);
				IncidentsFrame.getInstance().setState(JFrame.NORMAL);	
				dialog.showDialog();
				beginShutDown();
			}
			else if (resp == 503){
				IDialog dialog = new MessageMLDialog(IncidentsFrame.getInstance(), 
						I18NUtils.getString("ui.dialog.noEdgeServer.title"), 
						I18NUtils.getString("ui.dialog.noEdgeServer.body"), 
						ButtonType.OK_TYPE, 
						MessageType.WARNING_TYPE);
				IncidentsFrame.getInstance().setState(JFrame.NORMAL);	
				dialog.showDialog();
				beginShutDown();
			}else{
				log.error("Unhandled session validation returned code: "+ resp);
				beginShutDown();
			}

		}				
	}
	
	/**
	 * Both values must be positive, or no checker is created; they are passed unchanged to
	 * setExpiredTime and setWaitTime.
	 */
	public void startHeartBeatChecker(int timeout, int keepAliveWait) {

		if(timeout > 0 && keepAliveWait > 0) {
			hbChecker = new HeartbeatChecker(service);
			hbChecker.setExpiredTime(timeout);
			hbChecker.setWaitTime(keepAliveWait);
			hbChecker.start();
		}else {
			log.info("Keep Alive timeout and/or wait less < 1");	
		}
	}

	/**
	 * Synchronized together with isShutDown, so the flag change is seen across threads.
	 */
	public synchronized void setIsShutDown(boolean value) {
		this.isShutDown = value;
	}
	
	public double getApiVersion(){
		return this.APIVERSION;
	}
	
	public void setApiVersion(double val){
		this.APIVERSION = val;
	}
}
