/*
 * Builds the main window and routes model events to the incident desktop. A single instance, made
 * by getInstance, lays out the endpoint list tabs and the workspace tabs. addIncident places an
 * IncidentFrame on the desktop and registers it with the IncidentManager. Later member,
 * invitation, file and patch calls look the frame up there and update its panels: IncidentMLNode
 * calls through getIncidentFrame, IncidentNode (server patch) calls through get. The desktop's
 * preferred size is recomputed each time a frame is added or removed, so the scroll pane reaches
 * every frame.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.dalnovan.ims.client.common.browser.FXMapPane;
import net.dalnovan.ims.client.common.browser.FXPaneFactory;
import net.dalnovan.ims.client.common.decorators.GlassPanelUI;
import net.dalnovan.ims.client.common.dialogs.MissedInvitationDialog;
import net.dalnovan.ims.client.common.eplistview.model.AbstractTreeModelBase;
import net.dalnovan.ims.client.common.eplistview.model.MultiRootHierarchyModel;
import net.dalnovan.ims.client.common.eplistview.model.ViewModel;
import net.dalnovan.ims.client.common.eplistview.model.manager.ViewModelManager;
import net.dalnovan.ims.client.common.exception.InvalidArgumentException;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.priorityquque.PriorityQueue;
import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.dalnovan.ims.client.common.widgets.RoundCornerPanel;
import net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory;
import net.dalnovan.ims.client.model.ConduitNode;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.IncidentMember;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.MemberRemovalReason;
import net.dalnovan.ims.client.model.ResourceMLNode;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.client.model.manager.MLEndpointListManager;
import net.dalnovan.ims.client.model.manager.MLNodeList;
import net.dalnovan.ims.client.ui.eplist.EndpointListTabPane;
import net.dalnovan.ims.client.ui.eplist.JTreePanelBuilder;
import net.dalnovan.ims.client.ui.ws.WorkspaceTabPane;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.dndfilelist.DnDFileIdentifier;
import net.rendara.ims.client.iws.app.IwsApp;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;
import net.rendara.ims.client.iws.model.node.ChannelNode;
import net.rendara.ims.client.iws.model.node.EndPointNode;
import net.rendara.ims.client.iws.model.node.IncidentNode;
import net.rendara.ims.client.iws.model.node.Node;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.dialog.DialogNewPatch;
import net.rendara.ims.client.iws.ui.dialog.DialogOutgoingPSTN;
import net.rendara.ims.client.iws.ui.dialog.OutgoingPSTNDialig;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.ims.common.SysResourceManager;
import net.rendara.ims.common.exceptions.ServerException;
import net.rendara.ims.common.utils.IwsUriUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.swingx.JXBusyLabel;
import org.json.JSONArray;

/**
 * The main window: endpoint list tabs on the left, the workspace tabs (incident desktop and
 * map) on the right, the status bar below.
 */
public class IncidentsFrame extends JFrame {
	private static Log log = LogFactory.getLog(IncidentsFrame.class);

	/**
	 * Created once by getInstance; the static glass pane getter also goes through it.
	 */
	private static IncidentsFrame instance;
	/**
	 * Preferred desktop size. It is static so the getters need no instance, and it is set only by
	 * this frame's methods.
	 */
	private static int dpWidth;
	private static int dpHeight;

	/**
	 * Holds the incident and invitation frames shown on the desktop; every lookup by incident goes
	 * through it.
	 */
	private IncidentManager incidentMgr = new IncidentManager();
	private PriorityQueue lastSpeakerQueue = new PriorityQueue();
	/**
	 * Timers handed over by other code so that removeAllTimers can stop them; all access locks the
	 * list itself.
	 */
	private List<Timer> timers = new ArrayList<Timer>();
	private JDesktopPane desktopPane;
	private JScrollPane desktopScrollpane;
	private EndpointListTabPane epListTabPane;
	private WorkspaceTabPane workspaceTabPane;
	private GlassPanelUI busyUI;
	private FXMapPane mainMap;
	/**
	 * Stays -1 until the map tab exists. setFocusedTab ignores negative indexes, so focusOnMapTab
	 * does nothing without a map.
	 */
	private int mapTabIndex = -1;
	/**
	 * The open new incident or talk group dialog, or null. It is cleared when that dialog closes,
	 * so only one is open at a time.
	 */
	private DialogNewPatch dialogNewPatch;
	private MissedInvitationDialog missInviteDialog;

	public static synchronized IncidentsFrame getInstance() {
		if (instance == null) {
			instance = new IncidentsFrame();
			// the list tabs built here ask for this instance
			instance.initGUI();
		}
		return instance;
	}

	/**
	 * Private: the frame is only made by getInstance, which then calls initGUI.
	 */
	private IncidentsFrame() {
	}

	private void initGUI() {
		setIconImage(IwsImages.LAPTOP.getImage());
		setTitle();
		// Closing the window does not close the frame itself; it starts the application's shutdown
		// instead.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				AppContext.instance().beginShutDown();
			}
		});
		// Dragged ghost images are painted on this pane; getIncidentsGlassPane casts to it.
		setGlassPane(new GhostGlassPane());

		desktopPane = new JDesktopPane();
		desktopPane.setBackground(IwsImages.SMART_LINK_GRAY);
		desktopScrollpane = new JScrollPane(desktopPane);
		// built first: it reads the saved "selectedTabIndex", which the workspace tabs overwrite
		epListTabPane = new EndpointListTabPane(this, UIConstants.DIALOG_BG_COLOR);
		workspaceTabPane = new WorkspaceTabPane(this, UIConstants.DIALOG_BG_COLOR);
		workspaceTabPane.addTab(I18NUtils.getString("ui.mainFrame.workSpace.tab.incidents"), desktopScrollpane, null);
		// The map tab exists only when "webMap" is "true" in any case. Otherwise mainMap stays
		// null and focusEpOnMap does nothing.
		if ("true".equalsIgnoreCase(SysConfigurator.getInstance().getConfigAsString("webMap"))) {
			initMainMap();
		}

		JPanel left = new JPanel(new BorderLayout());
		left.add(createButtonPanel(), BorderLayout.NORTH);
		left.add(epListTabPane, BorderLayout.CENTER);
		// Runs once the tab pane is in place; it fills the list tabs and restores the last
		// selected one.
		initEndpointListTabs();

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, workspaceTabPane);
		split.setDividerLocation(290);
		JPanel main = new JPanel(new BorderLayout());
		main.add(split, BorderLayout.CENTER);
		StatusBar statusBar = new StatusBar();
		// String.valueOf turns a missing setting into the text "null" instead of passing null.
		statusBar.setHostName(String.valueOf(SysConfigurator.getInstance().getConfigAsString("appHost")));
		main.add(statusBar, BorderLayout.SOUTH);

		// The content is wrapped in a layer whose GlassPanelUI can show the busy panel above
		// everything.
		JXLayer<JComponent> layer = new JXLayer<JComponent>(main);
		busyUI = new GlassPanelUI();
		layer.setUI(busyUI);
		setContentPane(layer);
		// Size used when the window is restored from the maximized state it opens in.
		setSize(1280, 800);
		setExtendedState(MAXIMIZED_BOTH);
	}

	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBackground(UIConstants.DIALOG_BG_COLOR);
		ImageButton newIncident = new ImageButton(IwsImages.CRT_INC);
		newIncident.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showNewPatchDialog(false);
			}
		});
		panel.add(newIncident);
		// The talk group button is offered only to dispatch users.
		if (isDispatchUser()) {
			ImageButton newTalkGroup = new ImageButton(IwsImages.CRT_TALKGROUP);
			newTalkGroup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showNewPatchDialog(true);
				}
			});
			panel.add(newTalkGroup);
		}
		return panel;
	}

	private boolean isDispatchUser() {
		Object meType = SysConfigurator.getInstance().getConfig("METYPE");
		// Dispatch users are found by "Dispatch" anywhere in the text of the METYPE array; the
		// cast assumes the setting is a JSONArray.
		return meType != null && ((JSONArray) meType).toString().contains("Dispatch");
	}

	private void showNewPatchDialog(boolean talkGroup) {
		// A second click brings the open dialog forward instead of opening another.
		if (dialogNewPatch != null) {
			dialogNewPatch.requestFocus();
			return;
		}
		dialogNewPatch = talkGroup ? new DialogNewPatch(this, false, true) : new DialogNewPatch(this, false);
		dialogNewPatch.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				// Clears the field only if it still holds this dialog, so a dialog set later
				// through setDialogNewPatch is kept.
				if (e.getWindow() == dialogNewPatch) {
					dialogNewPatch = null;
				}
			}
		});
		dialogNewPatch.setDefaultPatchAlias();
		dialogNewPatch.setVisible(true);
	}

	/**
	 * Builds one tab per endpoint list kind: the IWS and resource lists, the custom lists, the
	 * filtered lists and, for dispatch users, the talk groups.
	 */
	private void initEndpointListTabs() {
		AppContext ctx = AppContext.instance();
		// The IWS and resource trees are also handed to AppContext.
		AbstractTreeModelBase iws = addListTab("ui.mainFrame.tab.iws", EndpointListTypeEnum.IWS, null);
		ctx.setIwsJTree(iws.getJTree());
		AbstractTreeModelBase res = addListTab("ui.mainFrame.tab.resource", EndpointListTypeEnum.RESOURCE, null);
		ctx.setResJTree(res.getJTree());
		addListTab("ui.mainFrame.tab.custom", EndpointListTypeEnum.CUSTOM, "MultiRoot");
		addListTab("ui.mainFrame.tab.search", EndpointListTypeEnum.FILTERED, "FilterList");
		if (isDispatchUser()) {
			addListTab("ui.mainFrame.tab.talkgroup", EndpointListTypeEnum.TALKGROUP, null);
		}
		// Runs after all tabs exist, so the saved index can point at any of them.
		epListTabPane.restoreToLastSaveTabIndex();
	}

	/**
	 * Creates the view model for one list kind, wraps it in a tree panel on a new tab, and hooks
	 * the model to the lists it shows; returns the model.
	 */
	private AbstractTreeModelBase addListTab(String titleKey, EndpointListTypeEnum type, String builderType) {
		MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
		ViewModelManager modelMgr = AppContext.instance().getViewModelMgr();
		// The IWS and resource tabs each show one list; the other kinds show many lists as roots.
		boolean multiRoot = type != EndpointListTypeEnum.IWS && type != EndpointListTypeEnum.RESOURCE;
		// The default list of a kind is named by the enum's text, e.g. the IWS list by
		// IWS.toString().
		String root = type.toString();
		// the talk group tree's first base container is the manager's default talk group list
		AbstractTreeModelBase model = (AbstractTreeModelBase) modelMgr.createViewModel(multiRoot && type != EndpointListTypeEnum.TALKGROUP ? null : listMgr.getList(root), root,
				// the community views also place endpoints by the Hierarchy of an API 1.5 server (known after sign-in)
				type == EndpointListTypeEnum.TALKGROUP ? ViewModel.ViewType.MULTI_ROOT_HIERARCHY_MODEL
						: multiRoot ? ViewModel.ViewType.COMMUNITY_MULTI_ROOT_HIERACHY_MODEL : ViewModel.ViewType.COMMUNITY_HIERACHY_MODEL);
		// builderType picks the panel builder variant; null gives the plain one.
		JTreePanelBuilder builder = JTreePanelBuilder.getInstance(listMgr, builderType);
		try {
			epListTabPane.addTab(I18NUtils.getString(titleKey), builder.buildJTreePanel(model, true, UIConstants.DIALOG_BG_COLOR, true), null);
		} catch (InvalidArgumentException e) {
			log.error("", e);
		}
		// A single-list tree only observes its own list.
		if (!multiRoot) {
			listMgr.addObserver(root, model);
			return model;
		}
		// the lists of this kind read from the state file become the roots of the tree
		for (MLNodeList list : new ArrayList<MLNodeList>(listMgr.getAllLists())) {
			// The kind's default list is skipped here. For talk groups it is already the model's
			// first base container.
			if (list.getType() == type && !root.equals(list.getListName())) {
				String name = list.getListName();
				try {
					((MultiRootHierarchyModel) model).addNode(name, null);
				} catch (InvalidArgumentException e) {
					log.error("", e);
				}
				// The model observes each root list and keeps it as a base container, so changes
				// in that list reach the tree.
				listMgr.addObserver(name, model);
				model.addBaseContainer(list);
			}
		}
		return model;
	}

	private void initMainMap() {
		mainMap = (FXMapPane) new FXPaneFactory().createMapPane();
		// The index is kept for focusOnMapTab.
		mapTabIndex = workspaceTabPane.addTab(I18NUtils.getString("ui.mainFrame.workSpace.tab.map"), mainMap, null);
		String host = SysConfigurator.getInstance().getConfigAsString("appHost");
		mainMap.loadURL(SysResourceManager.getInstance().getMapURL(host, I18NUtils.getSelectedLocale().toLanguageTag()));
		MLEndpointListManager listMgr = AppContext.instance().getEpListMgr();
		// The map observes the IWS and resource lists so that endpoint changes reach it.
		listMgr.addObserver(EndpointListTypeEnum.IWS.toString(), mainMap);
		listMgr.addObserver(EndpointListTypeEnum.RESOURCE.toString(), mainMap);
	}

	public void focusEpOnMap(String id) {
		if (mainMap != null) {
			mainMap.zoomToEP(id);
		}
	}

	public void focusOnMapTab() {
		setFocusedTab(mapTabIndex);
	}

	public int addWorkTab(String name, Component tab, String toolTips, boolean isCloseable, ActionListener al) {
		return workspaceTabPane.addTab(name, tab, toolTips, isCloseable, al);
	}

	public void removeWorkTab(int index) {
		workspaceTabPane.removeTab(index);
	}

	/**
	 * Negative indexes, such as a missing map tab, are ignored. The selection is posted to the
	 * Swing event thread, so callers on any thread can use it.
	 */
	public void setFocusedTab(final int index) {
		if (index < 0) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				workspaceTabPane.setSelectedIndex(index);
			}
		});
	}

	public void setTitle() {
		IwsMLNode localIws = AppContext.instance().getLocalIws();
		// Without a local IWS, the title is filled with an empty name.
		setTitle(I18NUtils.getString("ui.mainFrame.title", localIws == null ? "" : localIws.getFormatedName()));
	}

	// ---------------------------------------------------------------- busy label

	public void showAutoHideBusyLabel(int millisecond) {
		// Shows a spinning busy indicator centered over the window; millisecond is passed to the
		// UI's auto-hide timer, and hideBusyLabel hides it at once.
		JPanel busyPanel = new RoundCornerPanel();
		busyPanel.setOpaque(false);
		JXBusyLabel busyLabel = new JXBusyLabel(new Dimension(50, 50));
		busyLabel.setOpaque(false);
		busyLabel.getBusyPainter().setHighlightColor(new Color(44, 61, 146).darker());
		busyLabel.getBusyPainter().setBaseColor(new Color(168, 204, 241).brighter());
		busyLabel.setBusy(true);
		busyPanel.add(busyLabel);
		busyUI.setCenter(true);
		busyUI.setAutoHideTimer(millisecond);
		busyUI.showJPanelAt(busyPanel, 0, 0);
	}

	public void hideBusyLabel() {
		busyUI.hidePanel();
	}

	// ---------------------------------------------------------------- desktop

	public static GhostGlassPane getIncidentsGlassPane() {
		// Goes through getInstance, so it builds the frame if none exists yet.
		return (GhostGlassPane) getInstance().getGlassPane();
	}

	public static int getDpWidth() {
		return dpWidth;
	}

	public static int getDpHeight() {
		return dpHeight;
	}

	public void setDpWidth(int width) {
		// Each setter applies the new size to the desktop at once.
		dpWidth = width;
		applyDeskTopSize();
	}

	public void setDpHeight(int height) {
		dpHeight = height;
		applyDeskTopSize();
	}

	/**
	 * Grows or shrinks the desktop height by the height an incident frame gained or lost.
	 */
	public void updateIncsFrameHeight(int size, boolean grow) {
		// Clamped at zero, e.g. a height of 300 shrunk by 500 gives 0, not -200.
		setDpHeight(Math.max(0, grow ? dpHeight + size : dpHeight - size));
	}

	/**
	 * Fits the desktop to the incident frames on it, so the scroll pane reaches all of them.
	 */
	public void resizeDeskTop() {
		// Width is the furthest right edge of any frame, e.g. frames at x 0 width 400 and x 420
		// width 300 give 720; height is what incidentMgr.getTotalHeight(0) reports.
		int width = 0;
		for (IncidentFrame frame : incidentMgr.getIncidentFrames()) {
			width = Math.max(width, frame.getX() + frame.getWidth());
		}
		dpWidth = width;
		dpHeight = incidentMgr.getTotalHeight(0);
		applyDeskTopSize();
	}

	private void applyDeskTopSize() {
		desktopPane.setPreferredSize(new Dimension(dpWidth, dpHeight));
		// The scroll pane follows the preferred size only after revalidate; repaint clears the
		// area a frame left.
		desktopPane.revalidate();
		desktopPane.repaint();
	}

	public JDesktopPane getDesktopPane() {
		return desktopPane;
	}

	public JScrollPane getDesktopScrollpane() {
		return desktopScrollpane;
	}

	public IncidentManager getIncidentMgr() {
		return incidentMgr;
	}

	public PriorityQueue getLastSpeakerQueue() {
		return lastSpeakerQueue;
	}

	public void addTimerToQueue(Timer timer) {
		synchronized (timers) {
			timers.add(timer);
		}
	}

	public void removeAllTimers() {
		synchronized (timers) {
			// Stops every queued timer and forgets them; timers added afterwards are not affected.
			for (Timer timer : timers) {
				timer.stop();
			}
			timers.clear();
		}
	}

	public DialogNewPatch getDialogNewPatch() {
		return dialogNewPatch;
	}

	public void setDialogNewPatch(DialogNewPatch dialog) {
		dialogNewPatch = dialog;
	}

	public MissedInvitationDialog getMissInviteDialog() {
		return missInviteDialog;
	}

	public void setMissedInviteDialog(MissedInvitationDialog dialog) {
		missInviteDialog = dialog;
	}

	// ---------------------------------------------------------------- incidents

	public void sendCreateNewIncident(String alias, boolean isSecured) {
		// Only sends the request; no frame is made here.
		DefaultEventHandlerFactory.INCIDENT_HANDLER.sendCreateIncident(alias, isSecured);
	}

	public void addIncident(IncidentMLNode incident) {
		// A second add for an incident already shown is ignored.
		if (incidentMgr.isExists(incident)) {
			return;
		}
		IncidentFrame frame;
		GhostDropListener listener;
		// Talk groups get their own frame and drop listener kinds; every other incident gets the
		// incident kinds.
		if (incident.getNodeType() == MLNode.NodeType.TALKGROUP) {
			frame = new TalkGroupFrame(incident, incidentMgr, this);
			listener = new GhostDropTalkGroupManager(frame);
		} else {
			frame = new TrueIncidentFrame(incident, incidentMgr, this);
			listener = new GhostDropManager(frame);
		}
		frame.setGhostDropListener(listener);
		// Registering the listener with the view model manager lets drops from the endpoint trees
		// reach this frame; deleteIncident unregisters it.
		AppContext.instance().getViewModelMgr().addGhostDropListener(listener);
		// Shown before the members are added, because addEndpointToIncident finds the frame
		// through the manager and does nothing without it.
		showIncidentFrame(frame);
		// Walks a copy of the children so that changes to them during the loop cannot break it;
		// the cast expects every child to be an endpoint.
		for (MLNode member : new ArrayList<MLNode>(incident.getChildren())) {
			addEndpointToIncident(incident, (EndpointMLNode) member);
		}
	}

	/**
	 * Server patch path: the frame gets the secure value, and no drop listener is set.
	 */
	public void addIncident(IncidentNode incident, int secure) {
		if (incidentMgr.alreadyExists(incident)) {
			return;
		}
		TrueIncidentFrame frame = new TrueIncidentFrame(incident, incidentMgr, this);
		frame.setSecure(secure);
		showIncidentFrame(frame);
	}

	private void showIncidentFrame(IncidentFrame frame) {
		// Registered in the manager before it is placed, so lookups find it; then the desktop
		// grows to include it.
		incidentMgr.add(frame);
		desktopPane.add(frame);
		frame.setVisible(true);
		resizeDeskTop();
	}

	public void deleteIncident(IncidentMLNode incident) {
		IncidentFrame frame = incidentMgr.getIncidentFrame(incident);
		if (frame != null) {
			// Removes any open invitation for the incident first, then the drop listener added in
			// addIncident.
			incidentMgr.removeInvitation(incident);
			AppContext.instance().getViewModelMgr().removeGhostDropListener(frame.getGhostDropListener());
			removeIncidentFrame(frame);
		}
	}

	public void deleteIncident(IncidentNode incident) {
		IncidentFrame frame = incidentMgr.get(incident);
		if (frame != null) {
			incidentMgr.removeInvitation(incident, null);
			removeIncidentFrame(frame);
		}
	}

	private void removeIncidentFrame(IncidentFrame frame) {
		// The frame is dropped from the manager so no lookup finds it, hidden, taken off the
		// desktop and disposed; then the desktop shrinks to the remaining frames.
		incidentMgr.removeIncidentFrameFromList(frame);
		frame.setVisible(false);
		desktopPane.remove(frame);
		frame.dispose();
		resizeDeskTop();
	}

	// ---------------------------------------------------------------- invitations

	/**
	 * Shows the invitation on top of the incident frame when the local IWS is the one invited.
	 */
	public void addIncidentInvite(IncidentMLNode incident, EndpointMLNode srcEp, EndpointMLNode targetEp) {
		IwsMLNode localIws = AppContext.instance().getLocalIws();
		IncidentFrame incFrame = incidentMgr.getIncidentFrame(incident);
		if (incFrame == null || incidentMgr.getInvitationFrame(incFrame) != null
				|| (targetEp != null && !targetEp.getId().equals(localIws.getId()))) {
			return;
		}
		showInvitation(new InvitationFrame(incident, srcEp, incidentMgr), incFrame);
	}

	public void addInvitation(IncidentNode incident, IwsUri srcUri, String incidentName, String patchUri) {
		showInvitation(new InvitationFrame(incident, srcUri, incidentName, patchUri, incidentMgr), incidentMgr.get(incident));
	}

	private void showInvitation(InvitationFrame invFrame, IncidentFrame incFrame) {
		// The palette layer keeps the invitation above the incident frames; it is placed at its
		// incident frame's location.
		desktopPane.add(invFrame, JLayeredPane.PALETTE_LAYER);
		invFrame.setLocation(incFrame.getLocation());
		invFrame.setVisible(true);
		incidentMgr.addInvitation(invFrame);
		GuiUtils.wakeUpScreen();
	}

	public void inviteEndpoint(String incidentName, MLNode node) {
		// Looks the incident up by name; an unknown name is logged and nothing is sent.
		IncidentMLNode incident = (IncidentMLNode) AppContext.instance().getIncidentListMgr().getNodeByName(incidentName);
		if (incident == null) {
			log.warn("Incident " + incidentName + " is not known; " + node + " is not invited");
			return;
		}
		inviteEndpoint(incident, node);
	}

	/**
	 * Invites an endpoint, or every endpoint below a group, to the incident. A phone resource is
	 * invited once the number to dial is entered.
	 */
	public void inviteEndpoint(IncidentMLNode incident, MLNode node) {
		if (incident == null || node == null) {
			return;
		}
		// A phone resource opens the dial dialog with the incident and resource. Any other
		// endpoint is invited at once without a destination. Any other node is a group whose
		// children are invited in turn.
		if (node instanceof ResourceMLNode && ((ResourceMLNode) node).isPhone()) {
			OutgoingPSTNDialig dialog = new OutgoingPSTNDialig(this);
			dialog.getOutgoingPSTNPane().setIncidentData(incident, (ResourceMLNode) node);
			dialog.setVisible(true);
		} else if (node instanceof EndpointMLNode) {
			DefaultEventHandlerFactory.INCIDENT_HANDLER.sendInviteMember(incident.getId(), node.getId(), null);
		} else {
			// Recursing over a copy of the children reaches endpoints below nested groups, e.g.
			// country, then agency, then endpoints.
			for (MLNode child : new ArrayList<MLNode>(node.getChildren())) {
				inviteEndpoint(incident, child);
			}
		}
	}

	public void localIncidentAddEndpoint(IncidentMLNode incident, ResourceMLNode resource) throws ServerException {
		// Unlike inviteEndpoint, this passes the resource's destination with the invite.
		DefaultEventHandlerFactory.INCIDENT_HANDLER.sendInviteMember(incident.getId(), resource.getId(), resource.getDestination());
	}

	/**
	 * Adds channels of the channel tree to the incident; a phone channel first asks for the
	 * number to dial.
	 */
	public void addChannel(IncidentMLNode incident, Set channels) {
		// If any channel is a phone, the whole set goes to the dial dialog and nothing is sent
		// here; otherwise all channels are added without a destination.
		for (Object channel : channels) {
			if (((ChannelNode) channel).isPhone()) {
				new DialogOutgoingPSTN(this, incident, channels).setVisible(true);
				return;
			}
		}
		addChannelProcess(incident, channels, null);
	}

	public void addChannelProcess(IncidentMLNode incident, Set channels, String outgoingURI) {
		// outgoingURI is set only on phone channels; each channel is then added by incident name.
		for (Object channel : channels) {
			ChannelNode channelNode = (ChannelNode) channel;
			if (channelNode.isPhone()) {
				channelNode.setDestination(outgoingURI);
			}
			addEndPointNode(incident.getName(), channelNode);
		}
	}

	public void inviteAgency(String incidentName, Map agencies) {
		// Each map value is walked down to its endpoints; the keys are not used.
		for (Object agency : agencies.values()) {
			inviteNode(incidentName, (Node) agency);
		}
	}

	private void inviteNode(String incidentName, Node node) {
		// An endpoint is added and its own children are not visited; any other node is walked
		// child by child.
		if (node instanceof EndPointNode) {
			addEndPointNode(incidentName, (EndPointNode) node);
			return;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			inviteNode(incidentName, node.getChildAt(i));
		}
	}

	private void addEndPointNode(String incidentName, EndPointNode node) {
		// A server error for one endpoint is logged and does not stop the rest of the walk.
		try {
			IwsApp.getInstance().sendAppPatchAddEndPoint(incidentName, node);
		} catch (ServerException e) {
			log.error("", e);
		}
	}

	// ---------------------------------------------------------------- members

	private MemberHolderPanel getMemberHolder(IncidentFrame frame) {
		// Null when the incident has no frame; each member method treats that as nothing to do.
		return frame == null ? null : frame.getMembersPanel().getMemberHolderPanel();
	}

	private boolean isLocalIws(MLNode node) {
		IwsMLNode localIws = AppContext.instance().getLocalIws();
		// Compared by id; false while there is no local IWS.
		return localIws != null && localIws.getId().equals(node.getId());
	}

	public void addEndpointToIncident(IncidentMLNode incident, EndpointMLNode epNode) {
		IncidentFrame frame = incidentMgr.getIncidentFrame(incident);
		MemberHolderPanel holder = getMemberHolder(frame);
		// Skips incidents without a frame and members already listed.
		if (holder == null || holder.isExist(epNode)) {
			return;
		}
		// The member's accepted state decides how its panel is drawn and whether the local IWS
		// becomes a member.
		boolean accepted = epNode.getIncidentMember(incident).isAccepted();
		try {
			// an endpoint id is its URI
			holder.addMemberPanel(epNode, accepted, new IwsUri(epNode.getId()));
		} catch (InvalidURIException e) {
			log.error("", e);
			return;
		}
		// Only an accepted local IWS opens the conduits; an invited one waits for
		// setMemberAcceptedStatus.
		if (isLocalIws(epNode) && accepted) {
			setIsAMember(frame, incident);
		}
	}

	/** The local IWS is a member: the incident's conduits are open to it, as patchAddIws does for its patches. */
	private void setIsAMember(IncidentFrame frame, IncidentMLNode incident) {
		for (ConduitNode conduit : incident.getAllConduits()) {
			frame.setConduitEnable(conduit, true);
		}
		frame.setIsAMember(true);
	}

	public void setMemberAcceptedStatus(IncidentMLNode incident, EndpointMLNode epNode, boolean isAccepted) {
		IncidentFrame frame = incidentMgr.getIncidentFrame(incident);
		MemberHolderPanel holder = getMemberHolder(frame);
		if (holder == null) {
			return;
		}
		holder.setMemberAcceptedStatus(epNode, isAccepted);
		// When the local IWS accepts, its invitation frame is removed and the conduits are opened.
		if (isLocalIws(epNode) && isAccepted) {
			incidentMgr.removeInvitation(incident);
			setIsAMember(frame, incident);
		}
	}

	/**
	 * Removes the member from the incident frame. When the local IWS is the one removed the
	 * incident is closed, as IwsApp closes one none of whose patches is left to it.
	 */
	public void removeEndpointFromIncident(IncidentMLNode incident, MLNode epNode, IncidentMember member,
			MemberRemovalReason reason) {
		IncidentFrame frame = incidentMgr.getIncidentFrame(incident);
		MemberHolderPanel holder = getMemberHolder(frame);
		if (holder == null) {
			return;
		}
		// The log text key comes from the reason, e.g. TIMEOUT reads "ui.activity.log.timeout".
		holder.removeEndpoint(epNode);
		frame.getActivityPanel().writeText(I18NUtils.getString("ui.activity.log." + reason.toString().toLowerCase(),
				GuiUtils.getFormatedLogTime(), epNode.getFormatedName()));
		// When the local IWS is removed, its invitation is dropped, it is marked a non-member, and
		// the incident's frame is closed.
		if (isLocalIws(epNode)) {
			incidentMgr.removeInvitation(incident);
			frame.setIsAMember(false);
			deleteIncident(incident);
		}
	}

	// ---------------------------------------------------------------- files

	public void addFileToIncident(IncidentMLNode incident, DnDFileIdentifier file) {
		addFile(incidentMgr.getIncidentFrame(incident), file);
	}

	public void addFileToIncident(IncidentNode incident, DnDFileIdentifier file) {
		addFile(incidentMgr.get(incident), file);
	}

	private void addFile(IncidentFrame frame, DnDFileIdentifier file) {
		// A file is added once per frame; a file that is not local is also passed to
		// fireFileShare.
		if (frame != null && frame.getSharedFilesPanel() != null && !frame.getSharedFilesPanel().isFileExist(file)) {
			frame.getSharedFilesPanel().addFile(file);
			if (!file.isFileLocal()) {
				frame.fireFileShare(file);
			}
		}
	}

	public void removeRemoteFileFromIncident(IncidentMLNode incident, DnDFileIdentifier file) {
		IncidentFrame frame = incidentMgr.getIncidentFrame(incident);
		if (frame != null && frame.getSharedFilesPanel() != null) {
			frame.getSharedFilesPanel().removeFile(file);
		}
	}

	public void clearIncidentFiles(IncidentNode incident) {
		IncidentFrame frame = incidentMgr.get(incident);
		if (frame != null && frame.getSharedFilesPanel() != null) {
			frame.getSharedFilesPanel().clearFiles();
		}
	}

	// ---------------------------------------------------------------- patches (IMS server)

	public void patchAddIws(IncidentNode incident, EndpointMLNode iwsNode, IwsUri endPtUri, boolean accepted, IwsUri patchUri) {
		IncidentFrame frame = incidentMgr.get(incident);
		MemberHolderPanel holder = getMemberHolder(frame);
		if (holder == null || iwsNode == null) {
			return;
		}
		// The panel is added once per endpoint URI, but the local IWS handling below runs on every
		// call.
		if (!holder.alreadyExists(endPtUri)) {
			holder.addMemberPanel(iwsNode, accepted, endPtUri);
		}
		if (isLocalIws(iwsNode)) {
			frame.setIsAMember(true);
			// The patch URI decides what opens: an Icom patch enables Icom, a radio patch enables
			// the TX patch, and any other URI enables neither.
			if (IwsUriUtils.isIcomPatch(patchUri)) {
				frame.setEnableIcomPatch(true);
			} else if (IwsUriUtils.isRadioPatch(patchUri)) {
				frame.setEnableTXPatch(true);
			}
		}
	}

	public void patchAddChannel(IncidentNode incident, ChannelNode channel, IwsUri endPtUri, boolean accepted) {
		MemberHolderPanel holder = getMemberHolder(incidentMgr.get(incident));
		// Channels are keyed by endpoint URI; a repeat is ignored.
		if (holder != null && !holder.alreadyExists(endPtUri)) {
			holder.addChannelPanel(channel, endPtUri, accepted);
		}
	}

	public void patchDeleteEndPoint(IncidentNode incident, IwsUri endPtUri) {
		MemberHolderPanel holder = getMemberHolder(incidentMgr.get(incident));
		if (holder != null) {
			holder.removeEndPointPanel(endPtUri);
		}
	}

	public void patchSetEndPointAcceptedFlagInIncident(IncidentNode incident, IwsUri endPtUri, boolean accepted) {
		MemberHolderPanel holder = getMemberHolder(incidentMgr.get(incident));
		if (holder != null) {
			holder.setEndPointPanelAcceptedFlag(endPtUri, accepted);
		}
	}
}
