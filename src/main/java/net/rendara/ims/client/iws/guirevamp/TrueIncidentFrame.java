/*
 * Builds and runs one incident window on the incidents desktop. It is a translucent internal frame
 * with no title bar, holding talk, select and mute controls for a radio and an intercom conduit,
 * level bars beside them, and stacked member, activity, message, shared-file, map and video-share
 * sections. User presses become conduit and member events sent through the shared handlers, while
 * incoming state reaches the frame through public setters such as setConduitActive, setConduitMute
 * and setPatchMute, which only update flags and icons. The membership, invitation and watching
 * flags feed checkIsAMember, which enables or greys the controls and has to run after initGUI has
 * built them. Moving, collapsing and expanding snap the frame to a 50-pixel horizontal grid and
 * call the incident manager's collision and window-ordering routines, and dispose detaches
 * everything before handing off to the base class.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyVetoException;
import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.media.NoDataSourceException;
import javax.media.Player;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.app.event.model.MLEventImpl;
import net.dalnovan.ims.client.activity.ActivityLogWriter;
import net.dalnovan.ims.client.common.MLFTPClient;
import net.dalnovan.ims.client.common.browser.FXMapPane;
import net.dalnovan.ims.client.common.browser.FXPaneFactory;
import net.dalnovan.ims.client.common.browser.MapPin;
import net.dalnovan.ims.client.common.browser.WebPaneFactory;
import net.dalnovan.ims.client.common.decorators.GlassPanelUI;
import net.dalnovan.ims.client.common.decorators.SlideOutPanelUI;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.IDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.priorityquque.PriorityQueue;
import net.dalnovan.ims.client.common.process.AbstractProcess;
import net.dalnovan.ims.client.common.process.ProcessManager;
import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.dalnovan.ims.client.common.widgets.RoundCornerPanel;
import net.dalnovan.ims.client.event.handlers.base.ConduitEventHandler;
import net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory;
import net.dalnovan.ims.client.event.handlers.base.MemberEventHandler;
import net.dalnovan.ims.client.model.ConduitKindType;
import net.dalnovan.ims.client.model.ConduitNameType;
import net.dalnovan.ims.client.model.ConduitNode;
import net.dalnovan.ims.client.model.ControlNameType;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.client.model.Location;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.videoresources.QueryVideoDevices;
import net.dalnovan.ims.client.videoresources.startVideo;
import net.dalnovan.ims.client.videoresources.stopVideo;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.dndfilelist.DnDFileIdentifier;
import net.rendara.ims.client.iws.app.IwsApp;
import net.rendara.ims.client.iws.common.IWSProperties;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.model.node.IncidentNode;
import net.rendara.ims.client.iws.model.node.PatchNode;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.dialog.OptionListDialog;
import net.rendara.ims.client.iws.ui.toys.FlashButtonTimer;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.ims.common.SysResourceManager;
import net.rendara.ims.common.utils.IwsUriUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.RectanglePainter;

/**
 * Incident window subclass that keeps every widget and listener in a field so dispose can detach
 * and release each one.
 */
public class TrueIncidentFrame extends IncidentFrame {

	private static Log log = LogFactory.getLog(TrueIncidentFrame.class);

	/**
	 * Frame width in pixels, and also the column width getColumnSizeByWorkspace divides the
	 * desktop by.
	 */
	private static final int DEFAULT_WIDTH = 300;
	/**
	 * Vertical gap added for each optional section in getDefaultHeight and getDynamicHeight; the
	 * shared-files section counts it twice in getDynamicHeight.
	 */
	private static final int FILE_SHARE_PADDING = 4;
	private static final int DEFAULT_HEIGHT = 282;
	private static final int VIDEO_SHARE_PADDING = 15;
	private static final int ORIGINAL_HEIGHT = 249;
	
	/**
	 * Fixed extra height added to the sub-panel heights when rootComponentResized works out how
	 * much collapsing hides.
	 */
	public static final int INC_MEMBER_PANEL_SIZE_CONST = 25;

	/**
	 * Conduit names handed to mouseClickedSendMute, which compares them with the ConduitNameType
	 * strings; setPatchUri also uses both when it rewrites an intercom URI.
	 */
	public static final String ICOM = "icom";
	public static final String RADIO = "radio";
	
	/**
	 * Last reported mute state of each conduit, written by setConduitMute and setPatchMute;
	 * mouseClickedSendMute sends it back as the receive-enable value to ask for the opposite
	 * state.
	 */
	private boolean isIcomPatchMuted = false;
	private boolean isTxPatchMuted = false;

	private ActionListener textFlashTimerActionListener;
	private IncidentsFrame incidentsFrame;
	private IncidentManager incidentMgr;

	private GhostDropListener ghostDropListener;
	
	/**
	 * Height the frame is laid out at. Collapse, expand and redraw change it, and the neighbour
	 * checks use it instead of getHeight as the frame's bottom edge.
	 */
	private int currHeight;
	private int currWidth;
	Dimension expandedSize;
	FontMetrics fontMetrics;
	/**
	 * Location after the last move that ended with no collision outstanding, exposed through
	 * getLastFramePoint.
	 */
	private Point lastFramePoint;
	/**
	 * Press point that the drag handler subtracts so that mouse motion becomes frame motion.
	 */
	private Point startDragPoint;
	private String incidentName;
	/**
	 * Patch URI sent with patch-select events; setPatchUri stores it once and later calls leave it
	 * unchanged.
	 */
	private String patchUri;
	/**
	 * Set only by the enterprise constructor; getPatchNode searches its children.
	 */
	private IncidentNode incidentNode = null;
	/**
	 * Set only by the ML constructor. Conduit, member and map calls read its id and name, and
	 * equals and hashCode compare frames by it.
	 */
	private IncidentMLNode mlNode = null;
	/**
	 * Whether the external PTT is associated with the radio or the intercom conduit; the select
	 * toggles flip these and disabling a conduit clears its flag.
	 */
	private boolean txSelected = false;
	private boolean icomSelected = false;
	/**
	 * Whether each conduit is usable; every talk, select and mute handler checks these together
	 * with isAMember before sending anything.
	 */
	private boolean isTxEnabled = false;
	private boolean isIcomEnabled = false;

	/*
	 * Main panel for all the type of group panels
	 */
	private JXPanel mainPanel;

	private boolean secureIncident = false;
	/**
	 * Toggle that rootComponentMoved uses so that, while the manager's collision count is one,
	 * every second move resets that count.
	 */
	private boolean visited = false;

	/**
	 * Two JXLayer wrappers nested around mainPanel: the inner one carries the fade overlay that
	 * showAutoHideBusyLabel uses, and the outer one carries a slide-out overlay and becomes the
	 * content pane.
	 */
	private JXLayer<JPanel> mainGlass;
	private JXLayer<JXLayer<JPanel>> topGlass;
	private GlassPanelUI fadePanel;
	private SlideOutPanelUI slideOutPanel;

	public boolean isBeingInvited() {
		return isBeingInvited;
	}

	/**
	 * Being invited, not being a member or watching the incident each make checkIsAMember disable
	 * the controls.
	 */
	private boolean isBeingInvited = false;
	private boolean isAMember = false;
	private boolean isWatchingIncident = false;
	/**
	 * True while the frame is collapsed to its title and conduit controls; rootComponentResized
	 * flips it.
	 */
	private boolean isMinimized = false; 
	/**
	 * While set, the matching indicator flashes, and a press on it expands the frame and opens the
	 * messages or shared-files section.
	 */
	private boolean textNotification = false; 
	private boolean fileNotification = false; 
	/**
	 * Fires every 300 ms while running and swaps the text indicator icon between shown and empty,
	 * with bFlashed remembering the current phase.
	 */
	private Timer textFlashTimer;
	private boolean bFlashed = false;
	private FlashButtonTimer fileNotifyButtonTimer ;
	/**
	 * Audio resource names that initGUI resolves to file URLs, one for message and file alerts and
	 * one for the push-to-talk sound.
	 */
	private final String MSG_ALERT = "newmsg.wav";
	private URL msgAlertUrl;
	private final String PTT_WAV = "motoSound.wav";
	private URL pttUrl;
	private MLFTPClient ftpClient;

	private IncidentTitle title;
	private JButton jButtonResize;
	private JLabel jButtonText;
	private JButton jButtonClose;
	private JButton jButtonIcom;
	private JButton jButtonMuteTx;
	private JButton jButtonMuteIcom;
	private JButton jButtonSelectTx;
	private JButton jButtonSelectIcom;
	private JButton jButtonTxBar;
	private JButton jButtonIcomBar;
	private JButton jButtonTx;
	private JLabel fileNotifyButton ;
	private MembersPanel membersPanel;
	private SharedFilesPanel sharedFilesPanel;
	private ActivityPanel activityPanel;
	private MessagePanel messagesPanel;

	/**
	 * Listeners kept in fields so that dispose can remove them by reference.
	 */
	MouseAdapter incMouseAdapter;
	MouseMotionAdapter incMouseMotionAdapter;
	InternalFrameAdapter incInternalFrameAdapter;
	ComponentAdapter incComponentAdapter;
	MouseAdapter jButtonResizeMouseAdapter;
	MouseAdapter jButtonCloseMouseAdapter;
	MouseAdapter jButtonSelectTxMouseAdapter;
	MouseAdapter titleMouseAdapter;
	MouseAdapter jButtonTxMouseAdapter;
	MouseAdapter jButtonIcomMouseAdapter;
	MouseAdapter jButtonSelectIcomMouseAdapter;
	MouseAdapter jButtonMuteTxMouseAdapter;
	MouseAdapter jButtonMuteIcomMouseAdapter;
	ActionListener timerActionListener;
	ActionListener timerIntercomTALKActionListener;

	/**
	 * Shared handlers from the default factory; dispose only drops this frame's references to
	 * them.
	 */
	private ConduitEventHandler conduitHandler = DefaultEventHandlerFactory.CONDUIT_HANDLER;
	private MemberEventHandler memberHandler = DefaultEventHandlerFactory.MEMBER_HANDLER;
	
	private GridBagLayout thisLayout;

	static final int MAX_TITLE_BAR_HEIGHT = 3;

	/*
	 * Fx Map Pane variable
	 */
	private FXMapPane map;
	/**
	 * Tab index of the map in the incidents frame work area; the tab's close action sets it to -1.
	 */
	private int mapTabIndex;
	/**
	 * Next free GridBag row for the stacked sections. Rows 0 to 3 hold the title and conduit
	 * controls, and each add method takes the current value and then increments it.
	 */
	private int barButtonOrder = 4;
	private JButton showMapButton;
	private JButton showVideoButton;


	/* forcing to load JXLayer
	 */
	static {
		// Loads the layer, busy-label, panel and painter classes up front; a missing class is only
		// logged, so construction still goes ahead.
		try {
			Class.forName("org.jdesktop.jxlayer.JXLayer");
			Class.forName("org.jdesktop.swingx.JXBusyLabel");
			Class.forName("org.jdesktop.swingx.JXPanel");
			Class.forName("org.jdesktop.swingx.painter.AbstractAreaPainter");
			Class.forName("org.jdesktop.swingx.painter.RectanglePainter");
		} catch (ClassNotFoundException e) {
			log.error("", e);
		}
	}

	/*
	 * Constructor for Enterprise
	 */
	public TrueIncidentFrame(IncidentNode incident, IncidentManager incMgr,
			IncidentsFrame incidentFrame) {
		super(incident, incMgr, incidentFrame);
		// The activity log writer is only created when the OS name contains Windows.
		if (System.getProperty("os.name").contains("Windows")) 		
			activityLogWriter = new ActivityLogWriter(false, incident.getName());
		
		// The starting height depends on the configuration and the platform; see getDefaultHeight.
		currHeight = getDefaultHeight();
		currWidth = DEFAULT_WIDTH;
		isMinimized = false;
		incidentMgr = incMgr;
		incidentsFrame = incidentFrame;


		if (incident != null) {
			incidentName = incident.getAlias();
			incidentNode = incident;
		}

		// Order matters: initGUI creates the panels and buttons that checkIsAMember enables or
		// disables, and pack sizes the frame only after both have run.
		initGUI();
		checkIsAMember();
		pack();
	}

	/*
	 * Constructor for ML-IWS
	 */
	public TrueIncidentFrame(IncidentMLNode incident, IncidentManager incMgr,
			IncidentsFrame incidentFrame) {
		super(incident, incMgr, incidentFrame);
		if (System.getProperty("os.name").contains("Windows")) 
			activityLogWriter = new ActivityLogWriter(false, incident.getName());

		currHeight = getDefaultHeight();
		currWidth = DEFAULT_WIDTH;
		isMinimized = false;
		incidentMgr = incMgr;
		incidentsFrame = incidentFrame;

		if (incident != null) {
			incidentName = incident.getName();
			setMLNode(incident);
			// setSecure runs before initGUI, while title is still null, so it only stores the
			// flag; initGUI later copies secureIncident into the new title.
			setSecure(incident.isSecure());
		}

		initGUI();
		checkIsAMember();
		pack();
	}

	protected void checkIsAMember() {

		// Any of these three conditions greys the conduit controls and disables the members,
		// activity and messages sections. A new frame starts as a non-member, so it opens in this
		// state until setIsAMember(true) is called.
		if ((isAMember == false) || (isBeingInvited()) || (isWatchingIncident)) {

			setEnableTX(false);
			setEnableIcom(false);

			activityPanel.setEnabled(false);
			messagesPanel.setEnabled(false);

			membersPanel.setEnabled(false);

			// An expanded shared-files section is collapsed first by calling its collapse handler
			// with no event.
			if (sharedFilesPanel != null) {
				if (
					sharedFilesPanel.isMinimized() != true) { 
						// the Shared File Panel is Expanded - minimize              
						sharedFilesPanel.jButtonUpMouseClicked(null);
					}
				sharedFilesPanel.setEnabled(false);      
			}

			if (showMapButton != null) {
				showMapButton.setEnabled(false);
				// Losing access also removes any open incident map tab.
				deleteIncidentMap();
			}

		} else {

			// Restores each conduit to its last reported enabled state instead of turning both on.
			setEnableTX(isTxEnabled);
			setEnableIcom(isIcomEnabled);

			activityPanel.setEnabled(true);
			messagesPanel.setEnabled(true);

			membersPanel.setEnabled(true);

			if (sharedFilesPanel != null) {
				sharedFilesPanel.setEnabled(true);
			}

			if (showMapButton != null) {
				showMapButton.setEnabled(true);
			}
		}
	}

	private void initGUI() {
		try {
			// Both alert sounds are resolved to file URLs once here, so the notification methods
			// can play them without looking them up again.
			String path = SysResourceManager.getInstance()
								.getAudioResPath(MSG_ALERT);
			String PTTpath = SysResourceManager.getInstance()
					.getAudioResPath(PTT_WAV);
			pttUrl = new File(PTTpath).toURI().toURL();
			msgAlertUrl = new File(path).toURI().toURL();
			setRootPaneCheckingEnabled(false);

			// Removing the north pane drops the standard internal-frame title bar; the custom
			// title label and the resize and close buttons take its place.
			InternalFrameUI ui = getUI();
			((BasicInternalFrameUI) ui).setNorthPane(null);

			setLayer(JLayeredPane.DEFAULT_LAYER);

			thisLayout = new GridBagLayout();
			// Four columns and ten rows with small minimum sizes; addPanels and removePanels swap
			// the row arrays when the frame expands and collapses.
			thisLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			thisLayout.columnWidths = new int[] { 5, 5, 5, 5 };
			thisLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1,
					0.1, 0.1, 0.1, 0.1, 0.1 };
			thisLayout.rowHeights = new int[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
			setPreferredSize(new Dimension(currWidth, currHeight));

			setBackground(UIConstants.TRANSLUSENT);

			// Palette mode, together with a frame, layered pane and root pane that are not opaque,
			// lets the desktop show through outside the rounded painter's corners.
			this.putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
			setOpaque(false);
			getLayeredPane().setOpaque(false);
			getRootPane().setOpaque(false);

			mainPanel = new JXPanel();
			mainPanel.setOpaque(false);

			// Rounded rectangle with 30-pixel corner arcs, filled with the dialog colour and
			// outlined in white 2 pixels wide, used as the panel background.
			RectanglePainter p = new RectanglePainter(
					UIConstants.DIALOG_BG_COLOR, Color.white, 2.0f,
					AbstractAreaPainter.Style.BOTH);
			p.setRounded(true);
			p.setRoundHeight(30);
			p.setRoundWidth(30);
			mainPanel.setBackgroundPainter(p);
			mainPanel.setLayout(thisLayout);

			mainGlass = new JXLayer<JPanel>(mainPanel);

			fadePanel = new GlassPanelUI();
			mainGlass.setUI(fadePanel);

			topGlass = new JXLayer<JXLayer<JPanel>>(mainGlass);
			slideOutPanel = new SlideOutPanelUI();
			topGlass.setUI(slideOutPanel);

			setContentPane(topGlass);
			setBorder(BorderFactory.createCompoundBorder(null, null));

			// Handles presses on the panel itself outside the child buttons and tests them against
			// enlarged hit areas, so presses just beside the small resize, mute and close buttons
			// still reach them.
			incMouseAdapter = new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent evt) {
					rootMouseReleased();
				}

				@Override
				public void mousePressed(MouseEvent evt) {
					// While GuiUtils reports a delay the press is ignored completely, before any
					// drag can begin.
					if (GuiUtils.inDelay()) {
						return;
					}

					// The drag starts first, so a press anywhere on the panel can move the frame.
					rootMousePressed(evt);
					// The resize area grows 10 pixels up and left and 15 right and down; a 16 by
					// 16 button at (0, 0) is hit anywhere from (-10, -10) to (31, 31).
					Rectangle bounds = jButtonResize.getBounds();
					bounds.setBounds(bounds.x - 10, bounds.y - 10, bounds.width + 25,
							bounds.height + 25);
					if (bounds.contains(evt.getX(), evt.getY())) {
						rootComponentResized(null);
						return;
					}

					// Each mute area grows 10 pixels on every side and only acts for a member
					// while that conduit is enabled; getBounds refills the shared rectangle each
					// time.
					jButtonMuteTx.getBounds(bounds);
					bounds.setBounds(bounds.x - 10, bounds.y - 10,
							bounds.width + 20, bounds.height + 20);
					if (bounds.contains(evt.getX(), evt.getY())
							&& isAMember && isTxEnabled) {
						TrueIncidentFrame.this.mouseClickedSendMute(evt,
								RADIO);
					}

					jButtonMuteIcom.getBounds(bounds);
					bounds.setBounds(bounds.x - 10, bounds.y - 10,
							bounds.width + 20, bounds.height + 20);
					if (bounds.contains(evt.getX(), evt.getY())
							&& isAMember && isIcomEnabled) {
						TrueIncidentFrame.this.mouseClickedSendMute(evt,
								ICOM);
					}

					// Any press on the panel clears this incident's entries from the last-speaker
					// queue.
					setLastSpeakerNotifcationOff();

					// The close area grows 15 pixels up and left and 10 right and down.
					jButtonClose.getBounds(bounds);
					bounds.setBounds(bounds.x - 15, bounds.y - 15,
							bounds.width + 25, bounds.height + 25);
					if (bounds.contains(evt.getX(), evt.getY())) {
						rootInternalFrameClosing();
					}
					
					evt.consume();

				}
			};
			mainPanel.addMouseListener(incMouseAdapter);

			// Moves the frame by the mouse's offset from the press point. With the frame at (100,
			// 50), a press at (20, 10) and a drag to (35, 12) give (115, 52). The title also
			// receives this listener.
			incMouseMotionAdapter = new MouseMotionAdapter() {
				@Override
				public void mouseDragged(MouseEvent evt) {
					Point curr = getLocation();
					int x = curr.x + evt.getPoint().x - startDragPoint.x;
					int y = curr.y + evt.getPoint().y - startDragPoint.y;

					incidentsFrame.getDesktopPane().getDesktopManager()
							.dragFrame(TrueIncidentFrame.this, x, y);
				}
			};
			mainPanel.addMouseMotionListener(incMouseMotionAdapter);

			// Closing from the frame takes the same confirmation path as the close button, and
			// activation may turn a maximize into a collapse toggle.
			incInternalFrameAdapter = new InternalFrameAdapter() {
				@Override
				public void internalFrameClosing(InternalFrameEvent evt) {
					rootInternalFrameClosing();
				}

				@Override
				public void internalFrameActivated(InternalFrameEvent evt) {
					rootInternalFrameActivated(evt);
				}
			};
			addInternalFrameListener(incInternalFrameAdapter);

			incComponentAdapter = new ComponentAdapter() {
				@Override
				public void componentMoved(ComponentEvent evt) {
					rootComponentMoved(evt);
				}

				@Override
				public void componentResized(ComponentEvent evt) {
					// Only a resize that leaves the frame maximized is acted on.
					// rootComponentResized then clears the maximized state and toggles collapse,
					// so maximizing works as a collapse and expand switch.
					if (!isMaximum()) {
						return;
					}
					rootComponentResized(evt);
				}
			};
			addComponentListener(incComponentAdapter);

			// ////////////////////////////////////////////////////////////////////////
			//
			jButtonResize = new ImageButton(IwsImages.GR_UP_ARR);

			// Resize arrow in the top-left cell; its selected icon is shown while the frame is
			// collapsed.
			jButtonResize.setSelectedIcon(IwsImages.GR_DOWN_ARR);
			jButtonResize.setSelected(false);
			mainPanel.add(jButtonResize,
					new GridBagConstraints(0, 0, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
			jButtonResizeMouseAdapter = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					rootComponentResized(null);
				}
			};
			jButtonResize.addMouseListener(jButtonResizeMouseAdapter);

			// ////////////////////////////////////////////////////////////////////////
			//
			jButtonText = new JLabel();
			
			// Text indicator, empty until a text notification starts the flash timer.
			mainPanel.add(jButtonText, new GridBagConstraints(0, 1, 1, 1, 0, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					new Insets(0, 4, 0, 0), 0, 0));
			jButtonText.setPreferredSize(new java.awt.Dimension(26, 12));

			jButtonText.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Only reacts while a notification is pending: it expands the frame and the
					// messages section if they are collapsed, then clears the notification.
					if (!textNotification) {
						return;
					}
					if (isMinimized) {
						rootComponentResized(null);
					}
					if (messagesPanel.isMinimized()) {
						messagesPanel.maximizeMessagePanel();
					}
					setTextNotification(false);
					setLastSpeakerNotifcationOff();
				}
			});

			// ////////////////////////////////////////////////////////////////////////
			//
			jButtonClose = new ImageButton(IwsImages.REDX);
			
			mainPanel.add(jButtonClose, new GridBagConstraints(3, 0, 1, 1, 0, 0,
					GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
					new Insets(0, 18, 0, 0), 0, 0));
			jButtonCloseMouseAdapter = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					rootInternalFrameClosing();
				}
			};
			jButtonClose.addMouseListener(jButtonCloseMouseAdapter);

			// ////////////////////////////////////////////////////////////////////////
			//
			title = new IncidentTitle();
			// The title spans columns 1 and 2 over rows 0 and 1 and paints its own image, secure
			// overlay and text; presses and drags on it move the frame just as presses on the
			// panel do.
			title.setText(getIncidentName());
			title.setIsSecured(secureIncident);

			mainPanel.add(title, new GridBagConstraints(1, 0, 2, 2, 0, 0,
					GridBagConstraints.NORTH, GridBagConstraints.NONE,
					new Insets(6, 0, 0, 0), 0, 0));
			title.setIcon(IwsImages.TITLE);
			title.setPreferredSize(new java.awt.Dimension(223, 28));
			title.setFocusable(false);
			title.setBorder(BorderFactory.createCompoundBorder(null, null));

			titleMouseAdapter = new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent evt) {
					rootMouseReleased();
				}

				@Override
				public void mousePressed(MouseEvent evt) {
					rootMousePressed(evt);
				}
				
				@Override
				public void mouseClicked(MouseEvent e) {
					setLastSpeakerNotifcationOff();
					return;
				}				
			};
			title.addMouseListener(titleMouseAdapter);
			title.addMouseMotionListener(incMouseMotionAdapter);

			// ////////////////////////////////////////////////////////////////////////
			//
			jButtonTx = new JButton();
			mainPanel.add(jButtonTx, new GridBagConstraints(1, 2, 1, 2, 0, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
			jButtonTx.setIcon(IwsImages.TX);
			jButtonTx.setPressedIcon(IwsImages.TX_ACTIVE);
			jButtonTx.setPreferredSize(new java.awt.Dimension(104, 52));
			jButtonTx.setFocusable(false);
			jButtonTx.setContentAreaFilled(false);
			jButtonTx.setBorderPainted(false);

			jButtonTxMouseAdapter = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Push to talk: a left press enables transmit on the radio conduit and the
					// release disables it, while right-button presses are ignored. The icon shows
					// whether the external PTT is associated with this conduit.
					if (SwingUtilities.isRightMouseButton(e)) {
						return;
					}
					if (isAMember && isTxEnabled) {
						// Send mouse press
						log.debug("Incident TX pressed.");
						setLastSpeakerNotifcationOff();
						conduitHandler.sendTXEnable(getMLNode().getId(),
								ConduitNameType.RADIO.toString(), true);
						if (txSelected) {
							jButtonTx.setIcon(IwsImages.SEL_TX_ACTIVE);
							jButtonTx.setPressedIcon(IwsImages.SEL_TX_ACTIVE);
						} else {
							jButtonTx.setIcon(IwsImages.TX_ACTIVE);
							jButtonTx.setPressedIcon(IwsImages.TX_ACTIVE);
						}
						jButtonTx.repaint();
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (SwingUtilities.isRightMouseButton(e)) {
						return;
					}
					if (isAMember && isTxEnabled) {
						// Send mouse released
						log.debug("Incident TX released.");
						if (txSelected) {
							jButtonTx.setIcon(IwsImages.SEL_TX);
							jButtonTx.setPressedIcon(IwsImages.SEL_TX);
						} else {
							jButtonTx.setIcon(IwsImages.TX);
							jButtonTx.setPressedIcon(IwsImages.TX);
						}
						conduitHandler.sendTXEnable(getMLNode().getId(),
								ConduitNameType.RADIO.toString(), false);
					}
				}
			};
			jButtonTx.addMouseListener(jButtonTxMouseAdapter);

			// ////////////////////////////////////////////////////////////////////////
			//
			jButtonIcom = new JButton();
			mainPanel.add(jButtonIcom,
					new GridBagConstraints(2, 2, 1, 2, 0, 0,
							GridBagConstraints.NORTHEAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
							0, 0));
			jButtonIcom.setIcon(IwsImages.ICOM);
			jButtonIcom.setPressedIcon(IwsImages.ICOM_ACTIVE);
			jButtonIcom.setPreferredSize(new java.awt.Dimension(104, 52));
			jButtonIcom.setFocusable(false);
			jButtonIcom.setContentAreaFilled(false);
			jButtonIcom.setBorderPainted(false);

			jButtonIcomMouseAdapter = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// The same press-and-release pattern for the intercom conduit; while selected,
					// the idle icon stays the selected one and only the pressed icon changes.
					if (SwingUtilities.isRightMouseButton(e)) {
						return;
					}
					if (isAMember && isIcomEnabled) {
						// Send mouse press
						log.debug("Incident ICOM pressed.");
						setLastSpeakerNotifcationOff();
						conduitHandler.sendTXEnable(getMLNode().getId(),
								ConduitNameType.ICOM.toString(), true);
						if (icomSelected) {
							jButtonIcom.setIcon(IwsImages.SEL_ICOM);
							jButtonIcom
									.setPressedIcon(IwsImages.SEL_ICOM_ACTIVE);
						} else {
							jButtonIcom.setIcon(IwsImages.ICOM);
							jButtonIcom.setPressedIcon(IwsImages.ICOM_ACTIVE);
						}
						jButtonIcom.repaint();
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (SwingUtilities.isRightMouseButton(e)) {
						return;
					}
					if (isAMember && isIcomEnabled) {
						// Send mouse released
						log.debug("Incident ICOM released.");
						if (icomSelected) {
							jButtonIcom.setIcon(IwsImages.SEL_ICOM);
							jButtonIcom.setPressedIcon(IwsImages.SEL_ICOM);
						} else {
							jButtonIcom.setIcon(IwsImages.ICOM);
							jButtonIcom.setPressedIcon(IwsImages.ICOM);
						}
						conduitHandler.sendTXEnable(getMLNode().getId(),
								ConduitNameType.ICOM.toString(), false);
					}
				}
			};
			jButtonIcom.addMouseListener(jButtonIcomMouseAdapter);

			// ////////////////////////////////////////////////////////////////////////
			//
			jButtonTxBar = new JButton();
			// Level bars beside each talk button; setTxVolumeIcon and setIcomVolumeIcon recolour
			// them, and a click on one only clears the last-speaker entries.
			mainPanel.add(jButtonTxBar, new GridBagConstraints(0, 2, 1, 2, 0, 0,
					GridBagConstraints.NORTH, GridBagConstraints.NONE,
					new Insets(0, 12, 0, 5), 0, 0));
			jButtonTxBar.setIcon(IwsImages.GR_BAR);
			jButtonTxBar.setPreferredSize(new java.awt.Dimension(20, 52));
			jButtonTxBar.setBorder(new LineBorder(new java.awt.Color(0, 0, 0),
					1, false));
			jButtonTxBar.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					setLastSpeakerNotifcationOff();
				}
			});
			// ////////////////////////////////////////////////////////////////////////
			//
			jButtonIcomBar = new JButton();
			mainPanel.add(jButtonIcomBar,
					new GridBagConstraints(3, 2, 1, 2, 0, 0,
							GridBagConstraints.NORTH,
							GridBagConstraints.NONE, new Insets(0, 5, 0, 13),
							0, 0));
			jButtonIcomBar.setIcon(IwsImages.GR_BAR);
			jButtonIcomBar.setPreferredSize(new java.awt.Dimension(20, 52));
			jButtonIcomBar.setBorder(new LineBorder(new java.awt.Color(0, 0, 0),
					1, false));
			jButtonIcomBar.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					setLastSpeakerNotifcationOff();
				}
			});

			// ////////////////////////////////////////////////////////////////////////
			//
			jButtonSelectTx = new JButton();
			mainPanel.add(jButtonSelectTx,
					new GridBagConstraints(1, 3, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, new Insets(47, 0, 0, 0),
							0, 0));
			jButtonSelectTx.setIcon(IwsImages.SELECT);
			jButtonSelectTx
					.setPreferredSize(new java.awt.Dimension(104, 24));
			jButtonSelectTx.setFocusable(false);
			jButtonSelectTx.setBorder(BorderFactory.createCompoundBorder(null,
					null));

			// A press toggles the external PTT association of the radio conduit by sending
			// associate or disassociate; txSelected itself is not changed here.
			jButtonSelectTxMouseAdapter = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (isAMember && isTxEnabled) {
						// Send mouse press
						if (txSelected) {
							conduitHandler.sendConduitDisAssociateControl(
									ControlNameType.EXTERNAL_PTT.toString(),
									getMLNode().getId(),
									ConduitNameType.RADIO.toString());

						} else {
							conduitHandler.sendConduitAssociateControl(
									ControlNameType.EXTERNAL_PTT.toString(),
									getMLNode().getId(),
									ConduitNameType.RADIO.toString());
						}
					}
				}
				
				@Override
				public void mouseClicked(MouseEvent e) {
					setLastSpeakerNotifcationOff();
					return;
				}				
			};
			jButtonSelectTx.addMouseListener(jButtonSelectTxMouseAdapter);

			// ////////////////////////////////////////////////////////////////////////
			//
			jButtonSelectIcom = new JButton();
			mainPanel.add(jButtonSelectIcom,
					new GridBagConstraints(2, 3, 1, 1, 0, 0,
							GridBagConstraints.NORTHEAST,
							GridBagConstraints.NONE, new Insets(47, 0, 0, 0),
							0, 0));
			jButtonSelectIcom.setIcon(IwsImages.SELECT);
			jButtonSelectIcom.setPreferredSize(new java.awt.Dimension(104, 24));
			jButtonSelectIcom.setFocusable(false);
			jButtonSelectIcom.setBorder(BorderFactory.createCompoundBorder(null,
					null));

			jButtonSelectIcomMouseAdapter = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Selecting the intercom also needs the local workstation's member panel to
					// exist, to be an IwsPanel and to report its invitation accepted; otherwise
					// the press does nothing.
					JPanel ourIwsPanel = TrueIncidentFrame.this
							.getMembersPanel().getMemberHolderPanel()
							.getPanelFromUri(
									AppContext.instance().getLocalIws()
											.getUri());
					boolean isAccepted = false;
					if (ourIwsPanel != null && ourIwsPanel instanceof IwsPanel) {
						isAccepted = ((IwsPanel) ourIwsPanel)
								.isbInviteAccepted();
					}
					if (isAMember && isIcomEnabled && isAccepted) 
					{
						// Send mouse press
						if (icomSelected) 
						{
							conduitHandler.sendConduitDisAssociateControl(
									ControlNameType.EXTERNAL_PTT.toString(),
									getMLNode().getId(),
									ConduitNameType.ICOM.toString());

						} else {
							conduitHandler.sendConduitAssociateControl(
									ControlNameType.EXTERNAL_PTT.toString(),
									getMLNode().getId(),
									ConduitNameType.ICOM.toString());
						}
					} 
				}
				
				@Override
				public void mouseClicked(MouseEvent e) {
					setLastSpeakerNotifcationOff();
					return;
				}				
			};
			jButtonSelectIcom.addMouseListener(jButtonSelectIcomMouseAdapter);

			// ////////////////////////////////////////////////////////////////////////
			//
			jButtonMuteTx = new JButton();
			mainPanel.add(jButtonMuteTx,
					new GridBagConstraints(0, 3, 1, 1, 0, 0,
							GridBagConstraints.SOUTH,
							GridBagConstraints.NONE, new Insets(7, 9, 2, 3),
							0, 0));
			// The mute icons stay the same on press and rollover, so only setConduitMute or
			// setPatchMute changes how they look; the disabled icon shows while the conduit is
			// off.
			jButtonMuteTx.setIcon(IwsImages.MUTE_INACTIVE);
			jButtonMuteTx.setPressedIcon(IwsImages.MUTE_INACTIVE);
			jButtonMuteTx.setRolloverIcon(IwsImages.MUTE_INACTIVE);
			jButtonMuteTx.setRolloverSelectedIcon(IwsImages.MUTE_INACTIVE);
			jButtonMuteTx.setDisabledIcon(IwsImages.MUTE_DISABLED);
			jButtonMuteTx.setDisabledSelectedIcon(IwsImages.MUTE_DISABLED);
			jButtonMuteTx.setPreferredSize(new java.awt.Dimension(25, 20));
			jButtonMuteTx.setFocusable(false);
			jButtonMuteTx.setOpaque(true);
			jButtonMuteTx.setContentAreaFilled(false);
			jButtonMuteTx.setBorderPainted(false);

			// Presses here and presses the panel handler catches near the button both go through
			// mouseClickedSendMute.
			jButtonMuteTxMouseAdapter = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (isAMember && isTxEnabled) {
						mouseClickedSendMute(e, RADIO);
					}
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					setLastSpeakerNotifcationOff();
					return;
				}				
			};
			jButtonMuteTx.addMouseListener(jButtonMuteTxMouseAdapter);

			// ////////////////////////////////////////////////////////////////////////
			//
			jButtonMuteIcom = new JButton();
			mainPanel.add(jButtonMuteIcom,
					new GridBagConstraints(3, 3, 1, 1, 0, 0,
							GridBagConstraints.SOUTH,
							GridBagConstraints.NONE, new Insets(7, 2, 2, 8),
							0, 0));
			jButtonMuteIcom.setIcon(IwsImages.MUTE_INACTIVE);
			jButtonMuteIcom.setPressedIcon(IwsImages.MUTE_INACTIVE);
			jButtonMuteIcom.setRolloverIcon(IwsImages.MUTE_INACTIVE);
			jButtonMuteIcom.setRolloverSelectedIcon(IwsImages.MUTE_INACTIVE);
			jButtonMuteIcom.setDisabledIcon(IwsImages.MUTE_DISABLED);
			jButtonMuteIcom.setDisabledSelectedIcon(IwsImages.MUTE_DISABLED);
			jButtonMuteIcom.setPreferredSize(new java.awt.Dimension(25, 20));
			jButtonMuteIcom.setFocusable(false);
			jButtonMuteIcom.setContentAreaFilled(false);
			jButtonMuteIcom.setBorderPainted(false);

			jButtonMuteIcomMouseAdapter = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (isAMember && isIcomEnabled) {
						mouseClickedSendMute(e, ICOM);
					}
				}
				
				@Override
				public void mouseClicked(MouseEvent e) {
					setLastSpeakerNotifcationOff();
					return;
				}				
			};
			jButtonMuteIcom.addMouseListener(jButtonMuteIcomMouseAdapter);

			// //////////////////////////////////////////////////////////////////////////
			// Add Sub Panels
			membersPanel = new MembersPanel(
					TrueIncidentFrame.this);
			// Sections take consecutive rows from barButtonOrder in this order: members, map
			// button, video button, activity, messages, shared files. With all of them present
			// they fill rows 4 to 9; without the optional ones, members, activity and messages
			// take rows 4 to 6.
			addMembersPanel();

			//
			SysConfigurator sysCfg = SysConfigurator.getInstance();
			// The map button exists only when the webMap setting reads true in any letter case;
			// otherwise showMapButton stays null, and later uses check for that.
			if ("true".equalsIgnoreCase(sysCfg.getConfigAsString("webMap"))) {
				
				showMapButton = getShowMapButton();
				addShowMapButton();
			}

			//if running on windows 
			if (System.getProperty("os.name").contains("Windows")) {
				// Video sharing is offered only when the OS name contains Windows.
				showVideoButton = getShareVideoButton();
				addVideoShareButton();
			}
			
			activityPanel = new ActivityPanel(
					TrueIncidentFrame.this);
			addActivityPanel();

			//
			messagesPanel = new MessagePanel(
					TrueIncidentFrame.this);
			addMessagesPanel();

			//
			if ((Boolean)SysConfigurator.getInstance().getConfig("useFileShare")) {
				// useFileShare is read as a Boolean; when it is false, sharedFilesPanel stays
				// null.
				sharedFilesPanel = new SharedFilesPanel(
						TrueIncidentFrame.this);
				addSharedFilesPanel();
			}

			//
			textFlashTimerActionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (textNotification) {
						if (bFlashed) {
							jButtonText.setIcon(null);
							bFlashed = false;
						} else {
							jButtonText.setIcon(IwsImages.TEXT);
							bFlashed = true;
						}
					}
				}
			};
			// Created stopped; setTextNotification starts and stops it. The file indicator added
			// after this block is created through getFileNotifyButton, which also creates its
			// flash timer.
			textFlashTimer = new Timer(300, textFlashTimerActionListener);
		} catch (Exception e) {
			// Any failure while building the frame is only logged at debug level and leaves the
			// later fields null.
			log.debug("", e);
		}

		// blinky button for file notification
		// ////////////////////////////////////////////////////////////////////////
		//
		mainPanel.add(getFileNotifyButton(), new GridBagConstraints(3, 1, 1, 1,
				0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));   
	}


	/**
	 * Each section spans 8 columns in the next free row, so the order of these calls fixes the
	 * vertical order.
	 */
	private void addMessagesPanel() {
		//
		mainPanel.add(messagesPanel, new GridBagConstraints(0,
				barButtonOrder++, 8, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(7, 7, 0, 8), 0, 0));
	}

	private void addActivityPanel() {
		mainPanel.add(activityPanel, new GridBagConstraints(0,
				barButtonOrder++, 8, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(7, 7, 0, 8), 0, 0));
	}

	/**
	 * The members section gets a larger top inset, 16 pixels, which separates it from the conduit
	 * controls.
	 */
	private void addMembersPanel() {
		mainPanel.add(membersPanel, new GridBagConstraints(0,
				barButtonOrder++, 8, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(16, 7, 0, 9), 0, 0));
	}

	private void addSharedFilesPanel() {
		mainPanel.add(sharedFilesPanel, new GridBagConstraints(0,
				barButtonOrder++, 8, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(7, 7, 0, 8), 0, 0));	
	}

	private void addShowMapButton() {
		mainPanel.add(showMapButton, new GridBagConstraints(0,
				barButtonOrder++, 8, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(7, 7, 0, 8), 0, 0));
	}

	private void addVideoShareButton() {
		mainPanel.add(showVideoButton, new GridBagConstraints(0,
				barButtonOrder++, 8, 1, 0, 0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(7, 7, 0, 8), 0, 0));
	}
	
	
	private void rootComponentMoved(ComponentEvent evt) {
		log.debug("this.componentMoved, event=" + evt);

		// The event source is cast to this class, so this handler expects only this frame's own
		// move events.
		TrueIncidentFrame movedFrame = (TrueIncidentFrame) evt
				.getComponent();
		// While the manager's collision count is one, every second move resets it, tracked by
		// visited.
		if (incidentMgr.getCollisionCount() == 1) {

			if (visited) {
				incidentMgr.resetCollisionCount();
				visited = false;
			} else {
				visited = true;
			}

		}
		
		int posX = movedFrame.getLocation().x;
		int posY = movedFrame.getLocation().y;		
		
		// Negative coordinates are clamped to the desktop's top and left edges.
		if (posX < 0) 
			posX = 0;
		
		if (posY < 0)
			posY = 0;

		
		// snap to grid horizontally
		
		if ((posX % 50 > 25)) {
			// x snaps to the nearest multiple of 50, and a remainder of exactly 25 rounds down:
			// 137 becomes 150, while 125 and 120 both become 100. y is not snapped, and an x that
			// is already on the grid stays where it is.
			posX = ((posX / 50) * 50) + 50;
		} else {
			posX = (posX / 50) * 50;
		}

		// setBounds comes before resolveCollision so the manager sees the snapped position; the
		// manager may move the frame again, which is why the position is read back afterwards.
		setBounds(posX, posY, movedFrame.getWidth(), movedFrame.getHeight());
		incidentMgr.resolveCollision(movedFrame);

		posX = movedFrame.getLocation().x;
		posY = movedFrame.getLocation().y;

		// lastFramePoint only records positions reached with no collision outstanding.
		if (incidentMgr.getCollisionCount() == 0) {
			lastFramePoint = movedFrame.getLocation();
		}
		// Any invitation frame for this incident follows to the same position.
		moveInvitationFrame(posX, posY);
	}

	private void moveInvitationFrame(int posX, int posY) {
		InvitationFrame invitationFrame = incidentMgr
				.getInvitationFrame(this);
		if (invitationFrame != null) {
			invitationFrame.setLocation(posX, posY);
		}
	}

	public void rootComponentResized(ComponentEvent evt) {
		log.debug("this.componentResized, event=" + evt);
		try {
			// The maximized state is cleared first, because maximizing only serves as a trigger
			// for this toggle.
			setMaximum(false);
		} catch (PropertyVetoException e) {
			log.debug(e);
		}

		// Height of everything collapsing hides: 25 plus the three sections' own heights plus
		// getDynamicHeight. The same value goes to the manager and the incidents frame in both
		// directions, so neighbours move by equal amounts.
		int panelsHeight = INC_MEMBER_PANEL_SIZE_CONST + membersPanel.getHeights() + messagesPanel.getHeights() + activityPanel.getHeights() + getDynamicHeight();
		if (this.isMinimized) {
			// Expanding adds the hidden height back to the collapsed height, so a collapsed frame
			// of 125 with 180 pixels of sections grows to 305.
			currHeight += panelsHeight;

			addPanels();
			isMinimized = false;
			jButtonResize.setSelected(false);
			setBounds(getX(), getY(), currWidth, currHeight);
			incidentMgr.orderWindows(this, true, panelsHeight);
			incidentsFrame.updateIncsFrameHeight(panelsHeight, true);
		} else {
			// Collapsing saves the expanded size and fixes the height at 125 whatever it was
			// before.
			expandedSize = getSize();

			removePanels();
			isMinimized = true;
			jButtonResize.setSelected(true);
			currHeight = 125;
			setBounds(getX(), getY(), currWidth, currHeight);
			incidentMgr.orderWindows(this, false, panelsHeight);
			incidentsFrame.updateIncsFrameHeight(panelsHeight, false);
		}
		// The desktop area is then widened or lengthened if the frame now reaches beyond it, and
		// the desktop is laid out again.
		resizeIncidentsFrame(this);
		incidentsFrame.resizeDeskTop();
		revalidate();
		repaint();
	}

	private void rootInternalFrameActivated(InternalFrameEvent evt) {
		// isMaximum is the inherited JInternalFrame field; a frame activated while maximized
		// collapses or expands instead.
		if (isMaximum) {
			rootComponentResized(new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED));
		}
		lastFramePoint = new Point(evt.getInternalFrame().getX(), evt
				.getInternalFrame().getY());
		resizeIncidentsFrame((TrueIncidentFrame) evt.getInternalFrame());
	}

	private void rootInternalFrameClosing() {
		// Keeps Swing from closing the frame itself; this method only asks the user and sends
		// removal requests.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		if (isAMember && !isWatchingIncident) {
			setLastSpeakerNotifcationOff();
			IwsMLNode localIws = AppContext.instance().getLocalIws();
			// isConfirmed is read after setVisible(true) returns. On confirmation the frame marks
			// itself a non-member before it sends any removal.
			CloseConfirmation warningWindow = new CloseConfirmation(this.getIncidentsFrame(), "IWS", this.getMLNode().getName(), null, I18NUtils.getString("ui.dialog.closeConfirm.leave.title"));
			if (warningWindow != null) {
				warningWindow.toFront();
				warningWindow.setVisible(true);
			}
			if (warningWindow.isConfirmed()){
				this.setIsAMember(false);
				SysConfigurator sysCfg = SysConfigurator.getInstance();
				String helpervnic = sysCfg.getConfigAsString("helpervnic");
				// If the helper workstation named by the helpervnic setting is a child of this
				// incident it is removed first, then the local workstation is removed.
				List<MLNode> memberInfo = mlNode.getChildren();
				boolean inIncident = false;
				for (int i = 0; i < memberInfo.size(); i++) {
					if (memberInfo.get(i).getId().equals(helpervnic)) {
						inIncident = true;
						break;
					}
				}
				if (inIncident) {
					memberHandler.sendRemoveMember(this.getMLNode().getId(), helpervnic);
				}
				memberHandler.sendRemoveMember(this.getMLNode().getId(), localIws.getId());
				warningWindow.setVisible(false);
				warningWindow.dispose();
			}
		} else {		
			// Non-members and watchers only get an information dialog; nothing is sent.
			IDialog dialog = new MessageMLDialog(IncidentsFrame
							.getInstance(), "Watching Incident",
							"You are no longer a member of this incident. Please remove\nall member channels to close this incident. ",
							AbstractMLDialog.MessageType.INFO_TYPE);
			dialog.showDialog();
			dialog.disposeDialog();		
		}
	}

	public void mouseClickedSelectTx(MouseEvent evt) {
		// Toggles the radio selection state and its icons. A null event only updates the display,
		// while a real event also sends a patch-select to the application. Selecting first asks
		// the incident manager to unselect the current patch.
		if (txSelected) {

			txSelected = false;
			title.setIcon(IwsImages.TITLE);
			if (evt != null) {
				// Deselecting sends the URI PATCH/null/null with true.
				IwsApp.getInstance().sendEventPatchSelect("PATCH/null/null", true);
			}
			jButtonSelectTx.setIcon(IwsImages.SELECT);
			jButtonTx.setIcon(IwsImages.TX);

		} else {

			incidentMgr.unselectPatch();
			txSelected = true;
			title.setIcon(IwsImages.TITLE_SEL_TX);
			if (evt != null) {
				IwsApp.getInstance().sendEventPatchSelect(patchUri, false);
			}

			jButtonSelectTx.setIcon(IwsImages.UNSELECT);
			jButtonTx.setIcon(IwsImages.SEL_TX);
		}
		title.setIsTxSelected(txSelected);
		title.repaint();
		jButtonTx.repaint();
	}

	public void mouseClickedSelectIcom(MouseEvent evt) {		
		// The same toggle for the intercom; here selecting sends the patch URI with true, and the
		// talk button is not repainted.
		if (icomSelected) {
			icomSelected = false;
			title.setIcon(IwsImages.TITLE);
			if (evt != null) {
				IwsApp.getInstance().sendEventPatchSelect("PATCH/null/null",
						true);
			}
			jButtonSelectIcom.setIcon(IwsImages.SELECT);
			jButtonIcom.setIcon(IwsImages.ICOM);
		} else {
			incidentMgr.unselectPatch();
			icomSelected = true;
			title.setIcon(IwsImages.TITLE_SEL_ICOM);
			if (evt != null) {
				IwsApp.getInstance()
						.sendEventPatchSelect(patchUri, true);
			}
			jButtonSelectIcom.setIcon(IwsImages.UNSELECT);
			jButtonIcom.setIcon(IwsImages.SEL_ICOM);
		}
		title.setIsIcomSelected(icomSelected);
		title.repaint();
	}

	private void mouseClickedSendMute(MouseEvent e, String mutedPatch) {

		// Only the left button acts. The current mute flag is sent as the receive-enable value, so
		// a muted conduit asks for receive on and an unmuted one asks for it off. A missing
		// conduit sends nothing, and a name other than radio or intercom is logged and sends
		// nothing.
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		ConduitNode conduit = getMLNode().getConduitByName(mutedPatch);
		if (conduit != null) {
			boolean muteToggle = false;
			if (ConduitNameType.ICOM.toString().equals(mutedPatch)) {
				muteToggle = isIcomPatchMuted;
			} else if (ConduitNameType.RADIO.toString().equals(mutedPatch)) {
				muteToggle = isTxPatchMuted;
			} else {
				log.error("Not implemented");
				return;
			}

			conduitHandler.sendRXEnable(getMLNode().getId(), conduit.getName(),
					muteToggle);
		}
	}

	/**
	 * Ends the desktop manager's drag and brings the invitation frame to the new position.
	 */
	private void rootMouseReleased() {
		incidentsFrame.getDesktopPane().getDesktopManager()
				.endDraggingFrame(this);
		moveInvitationFrame(getX(), getY());
	}

	private void rootMousePressed(MouseEvent evt) {
		// Has to run before any mouseDragged call, which reads startDragPoint.
		startDragPoint = evt.getPoint();
		incidentsFrame.getDesktopPane().getDesktopManager()
				.beginDraggingFrame(this);
	}

	private void addPanels() {
		// Restores the ten-row layout and shows every section that exists; the member holder is
		// reinitialised before the members section becomes visible again.
		thisLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 0.1,
				0.1, 0.1, 0.1, 0.1 };
		thisLayout.rowHeights = new int[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
		mainPanel.setLayout(thisLayout);

		activityPanel.setVisible(true);
		membersPanel.getMemberHolderPanel().reinit();
		membersPanel.setVisible(true);
		messagesPanel.setVisible(true);
		if (sharedFilesPanel != null) {
			sharedFilesPanel.setVisible(true);
		}
		if (showMapButton != null) {
			showMapButton.setVisible(true);
		}
		if (showVideoButton != null) {
			showVideoButton.setVisible(true);
		}
	}

	private void removePanels() {

		// Six rows are enough for the title and conduit controls once the sections are hidden.
		thisLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 0.1 };
		thisLayout.rowHeights = new int[] { 5, 5, 5, 5, 5, 5 };
		mainPanel.setLayout(thisLayout);

		activityPanel.setVisible(false);
		membersPanel.setVisible(false);
		messagesPanel.setVisible(false);
		if (sharedFilesPanel != null) {
			sharedFilesPanel.setVisible(false);
		}
		if (showMapButton != null) {
			showMapButton.setVisible(false);
		}
		if (showVideoButton != null) {
			showVideoButton.setVisible(false);
		}
	}

	public void redraw(boolean maxed, int size) {
		// Grows or shrinks the frame by size when a section changes height, updating the incidents
		// frame, then the bounds, then the manager's window ordering, then the invitation frame.
		// With currHeight 249, redraw(true, 40) gives 289 and redraw(false, 40) gives 209.
		if (maxed) {
			incidentsFrame.updateIncsFrameHeight(size, true);
			currHeight += size;
			setBounds(getX(), getY(), currWidth, currHeight);
			incidentMgr.orderWindows(this, true, size);
			moveInvitationFrame(getX(), getY());
		} else {
			incidentsFrame.updateIncsFrameHeight(size, false);
			currHeight -= size;
			setBounds(getX(), getY(), currWidth, currHeight);
			incidentMgr.orderWindows(this, false, size);
			moveInvitationFrame(getX(), getY());
		}
	}

	// Grows the desktop area so that the given frame fits in it
	private void resizeIncidentsFrame(TrueIncidentFrame frame) {
		// With the frame at (600, 400), width 300 and currHeight 249, the needed extent is 900 by
		// 649; each desktop dimension is only ever raised here.
		int posX = frame.getLocation().x;
		int posY = frame.getLocation().y;

		posX += frame.getWidth();
		posY += frame.getCurrHeight();

		if (posX > IncidentsFrame.getDpWidth()) {
			incidentsFrame.setDpWidth(posX);
		}
		if (posY > IncidentsFrame.getDpHeight()) {
			incidentsFrame.setDpHeight(posY);
		}
	}

	/**
	 * Label that paints its own background image for the selection state, the secure overlay and a
	 * centred incident name that shrinks to fit, in place of normal label painting.
	 */
	class IncidentTitle extends JLabel {

		/**
		 * Soft references to the three background images; a cleared reference is filled again from
		 * IwsImages on the next paint.
		 */
		private SoftReference<ImageIcon> srTitleSelTx = null;
		private SoftReference<ImageIcon> srTitleSelIcom = null;
		private SoftReference<ImageIcon> srTitle = null;

		private ImageIcon im;
		private boolean isTxSelected;
		private boolean isIcomSelected;
		private boolean isSecured;

		public void setIsTxSelected(boolean aFlag) {
			isTxSelected = aFlag;
		}

		public void setIsIcomSelected(boolean aFlag) {
			isIcomSelected = aFlag;
		}

		public void setIsSecured(boolean aFlag) {
			isSecured = aFlag;
		}

		@Override
		public void paintComponent(Graphics g) {

			// Images are cached through soft references
			if (isTxSelected) {
				// Radio selection takes precedence over intercom selection; the selected states
				// use black text and the plain state uses white.
				im = srTitleSelTx == null ? null : srTitleSelTx.get();

				if (im == null) {
					im = IwsImages.TITLE_SEL_TX;
					srTitleSelTx = new SoftReference<ImageIcon>(im);
				}

				g.setColor(Color.BLACK);
			} else if (isIcomSelected) {
				im = srTitleSelIcom == null ? null : srTitleSelIcom.get();

				if (im == null) {
					im = IwsImages.TITLE_SEL_ICOM;
					srTitleSelIcom = new SoftReference<ImageIcon>(im);
				}

				g.setColor(Color.BLACK);
			} else {
				im = srTitle == null ? null : srTitle.get();

				if (im == null) {
					im = IwsImages.TITLE;
					srTitle = new SoftReference<ImageIcon>(im);
				}

				g.setColor(Color.white);
			}

			Image iconImage = im.getImage();
			g.drawImage(iconImage, 0, 0, this);

			// The secure image is drawn over the background at the same origin.
			if (isSecured) {
				im = IwsImages.SECURE;
				iconImage = im.getImage();
				g.drawImage(iconImage, 0, 0, this);
			}

			g.setFont(UIConstants.INCIDENT_TITLE_FONT);
			int fontSize = g.getFont().getSize();
			fontMetrics = g.getFontMetrics();

			String incidentStr = getText();
			String fontName = "Arial";

			// Names containing Chinese characters use SimSun and others use Arial, both bold at
			// the title font's size.
			if (GuiUtils.containChineseChar(incidentStr.toCharArray())) {
				fontName = "SimSun";
			}

			g.setFont(new Font(fontName, Font.BOLD, fontSize));
			// The font shrinks one point at a time until the name measures at most 200 pixels.
			while (incidentStr != null
					&& fontMetrics.stringWidth(incidentStr) > 200) {
				g.setFont(new Font(fontName, Font.BOLD, --fontSize));
				fontMetrics = g.getFontMetrics();
			}

			// The name is centred on x = 108 with its baseline at 18, so a name 150 pixels wide
			// starts at 108 - 75 = 33.
			g.drawString(incidentStr,
					108 - fontMetrics.stringWidth(incidentStr) / 2, 18);
			
			im = null;
			iconImage = null;
			incidentStr = null;
		}

		protected void dispose() {
			// Drops the cached image references; a later paint would create the soft references
			// again.
			srTitleSelTx = null;
			srTitleSelIcom = null;
			srTitle = null;
			im = null;

		}
	}

	public void setConduitActive(final ConduitNode node, final boolean isActive) {
		// Runs the update on the Swing event thread, posting it there when called from another
		// thread; names other than radio and intercom are ignored.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					if (ConduitNameType.RADIO.toString().equals(node.getName())) {
						setTxVolumeIcon(isActive);
					} else if (ConduitNameType.ICOM.toString().equals(
							node.getName())) {
						setIcomVolumeIcon(isActive);
					}
				}
			});
		} else {
			if (ConduitNameType.RADIO.toString().equals(node.getName())) {
				setTxVolumeIcon(isActive);
			} else if (ConduitNameType.ICOM.toString().equals(node.getName())) {
				setIcomVolumeIcon(isActive);
			}
		}
	}

	public void setTxVolumeIcon(boolean on) {
		if (jButtonTxBar == null) {
			return;
		}
		// While active the bar is green, orange when this frame is both transmitting and
		// receiving, and red when it is only transmitting. While inactive it is grey, green when
		// receiving, and red when transmitting, which overrides receiving.
		if (on) {
			ImageIcon icon = IwsImages.GREEN_BAR;
			if (isTxTransmitting() && isTxReceiving()) {
				icon = IwsImages.ORANGE_BAR;
			} else if (isTxTransmitting()) {
				icon = IwsImages.RED_BAR;
			}
			jButtonTxBar.setIcon(icon);
		} else {
			ImageIcon icon = IwsImages.GR_BAR;
			if (isTxReceiving()) {
				icon = IwsImages.GREEN_BAR;
			}
			if (isTxTransmitting()) {
				icon = IwsImages.RED_BAR;
			}
			jButtonTxBar.setIcon(icon);
		}

		jButtonTxBar.repaint();
	}

	public void setIcomVolumeIcon(boolean on) {
		if (jButtonIcomBar == null) {
			return;
		}
		// The same colouring for the intercom, except that while inactive receiving takes
		// precedence over transmitting.
		if (on) {
			ImageIcon icon = IwsImages.GREEN_BAR;
			if (isIcomTransmitting() && isIcomReceiving()) {
				icon = IwsImages.ORANGE_BAR;
			} else if (isIcomTransmitting()) {
				icon = IwsImages.RED_BAR;
			}
			jButtonIcomBar.setIcon(icon);
		} else {
			ImageIcon icon = IwsImages.GR_BAR;
			if (isIcomReceiving()) {
				icon = IwsImages.GREEN_BAR;
			} else if (isIcomTransmitting()) {
				icon = IwsImages.RED_BAR;
			}
			jButtonIcomBar.setIcon(icon);
		}
		jButtonIcomBar.repaint();
	}

	public void setConduitEnable(ConduitNode node, boolean enable) {
		// Only records the flag; the buttons change on the next checkIsAMember call.
		if (ConduitNameType.RADIO.toString().equals(node.getName())) {
			isTxEnabled = enable;
		} else if (ConduitNameType.ICOM.toString().equals(node.getName())) {
			isIcomEnabled = enable;
		}
	}

	public void setEnableTXPatch(boolean enable) {
		isTxEnabled = enable;
		
		// When the enterprise node has a radio patch, disabling the radio conduit also shows its
		// mute button as unmuted through setPatchMute.
		PatchNode radioPatch = getPatchNode("radio");	  
		if (radioPatch != null) {
			if (!isTxEnabled) { // disabled. make sure to unmute any mute patch. 
				setPatchMute(radioPatch.getPatchUri(), false);
			}    	  
		}
	}

	public void setEnableIcomPatch(boolean enable) {
		isIcomEnabled = enable;

		PatchNode icomPatch = getPatchNode("icom");
		if (icomPatch != null) {
			if (!isIcomEnabled) {  // disabled. make sure to unmute any mute patch. 
				setPatchMute(icomPatch.getPatchUri(), false);
			}
		}    
	}

	private void setEnableTX(boolean enable) {
		// Greys or restores the talk and select icons and the mute button; disabling also clears
		// the selection flag but leaves the title icon alone.
		if (enable) {
			jButtonTx.setIcon(IwsImages.TX);
			jButtonTx.setPressedIcon(IwsImages.TX);
			jButtonSelectTx.setIcon(IwsImages.SELECT);
		} else {
			jButtonTx.setIcon(IwsImages.GR_TX);
			jButtonTx.setPressedIcon(IwsImages.GR_TX);
			txSelected = false;
			jButtonSelectTx.setIcon(IwsImages.GR_SELECT);
		}
		jButtonMuteTx.setEnabled(enable);
	}

	private void setEnableIcom(boolean enable) {
		if (enable) {
			jButtonIcom.setIcon(IwsImages.ICOM);
			jButtonIcom.setPressedIcon(IwsImages.ICOM);
			jButtonSelectIcom.setIcon(IwsImages.SELECT);
		} else {
			jButtonIcom.setIcon(IwsImages.GR_ICOM);
			jButtonIcom.setPressedIcon(IwsImages.GR_ICOM);
			icomSelected = false;
			jButtonSelectIcom.setIcon(IwsImages.GR_SELECT);
		}
		jButtonMuteIcom.setEnabled(enable);
	}

	public Point getLastFramePoint() {
		return lastFramePoint;
	}

	public void setPatchUri(String patchUriIcom) {
		// Only the first call has an effect. A URI that contains icom after its first character
		// has its last four characters replaced by radio, so PATCH/7/icom is stored as
		// PATCH/7/radio.
		if (patchUri == null) {
			if (patchUriIcom.indexOf(ICOM) > 0) { // keep the radio uri instead of the icom one
				int newLength = patchUriIcom.length() - 4;
				patchUriIcom = patchUriIcom.substring(0, newLength)
						+ RADIO;
			}
			patchUri = patchUriIcom;
		}
	}

	public String getPatchUri() {
		return patchUri;
	}

	public boolean isIcomSelected() {
		return icomSelected;
	}

	public boolean isTxSelected() {
		return txSelected;
	}

	public JButton getJButtonSelectTx() {
		return jButtonSelectTx;
	}

	public JButton getJButtonSelectIcom() {
		return jButtonSelectIcom;
	}

	public IncidentsFrame getIncidentsFrame() {
		return incidentsFrame;
	}

	public int getCurrHeight() {
		return currHeight;
	}

	public String getIncidentName() {
		return incidentName;
	}

	public IncidentNode getIncident() {
		return incidentNode;
	}

	public MembersPanel getMembersPanel() {
		return membersPanel;
	}

	public ActivityPanel getActivityPanel() {
		return activityPanel;
	}

	public MessagePanel getMessagesPanel() {
		return messagesPanel;
	}

	public void setBeingInvited(boolean isBeingInvited) {
		this.isBeingInvited = isBeingInvited;
		// The control state is re-evaluated straight away.
		checkIsAMember();
	}

	public void setTextNotification(boolean b) {
		// Turning it on starts the flash timer and, when the isRemote setting is true, plays the
		// message alert once; turning it off stops the timer and clears the icon, whichever phase
		// the flash was in.
		textNotification = b;
		if (b) {
			textFlashTimer.start();
			SysConfigurator sysCfg = SysConfigurator.getInstance();
			Boolean isRemoteClient =(Boolean) sysCfg.getConfig("isRemote");
			if (isRemoteClient) {
				try {
					Player player = GuiUtils.createMediaPlayer(msgAlertUrl,
							false);
					player.start();
				} catch (NoDataSourceException e) {
					log.error("Alert audio cant not be found");
				} catch (Exception e) {
					log.error("", e);
				}
			}
		} else {
			textFlashTimer.stop();
			jButtonText.setIcon(null);
		}
	}

	public void setLastSpeakerNotifcationOff() {
		// Removes every entry for this incident's id from the incidents frame's last-speaker
		// queue; most press and click handlers in this frame call it.
		PriorityQueue lastSpeaker = this.getIncidentsFrame()
				.getLastSpeakerQueue();

		lastSpeaker.removeAllActorsHave(getMLNode().getId());
	}

	public void setFileNotification(boolean enable) {
		// Same pattern as setTextNotification for the file indicator, and it plays the same alert
		// sound.
		fileNotification = enable;
		if (enable) {
			fileNotifyButtonTimer.start();
			SysConfigurator sysCfg = SysConfigurator.getInstance();
			Boolean isRemoteClient =(Boolean) sysCfg.getConfig("isRemote");
			if (isRemoteClient) {
				try {
					Player player = GuiUtils.createMediaPlayer(msgAlertUrl,
							false);
					player.start();
				} catch (NoDataSourceException e) {
					log.error("Alert audio cant not be found");
				} catch (Exception e) {
					log.error("", e);
				}
			}
		} else {
			fileNotifyButtonTimer.stop();
			getFileNotifyButton().setIcon(null);
		}
	}

	public void setIsAMember(boolean isAMember) {
		this.isAMember = isAMember;
		// Becoming a member also ends watching mode; losing membership leaves that flag as it is.
		if (isAMember) {
			isWatchingIncident = false;
		}
		checkIsAMember();
	}

	public boolean isAMember() {
		return isAMember;
	}

	public void setConduitMute(ConduitNode node, boolean mutedToggle) {
		// Applies a reported mute state: stores it and sets all four icon slots, so press and
		// rollover cannot show a different state. Names other than radio and intercom are ignored.
		if (ConduitNameType.ICOM.toString().equals(node.getName())) {
			isIcomPatchMuted = mutedToggle;

			if (isIcomPatchMuted) {
				jButtonMuteIcom.setIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteIcom.setPressedIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteIcom.setRolloverIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteIcom.setRolloverSelectedIcon(IwsImages.MUTE_ACTIVE);
			} else {
				jButtonMuteIcom.setIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteIcom.setPressedIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteIcom.setRolloverIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteIcom.setRolloverSelectedIcon(IwsImages.MUTE_INACTIVE);
			}
			jButtonMuteIcom.repaint();
		} else if (ConduitNameType.RADIO.toString().equals(node.getName())) {
			isTxPatchMuted = mutedToggle;
			if (isTxPatchMuted) {
				jButtonMuteTx.setIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteTx.setPressedIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteTx.setRolloverIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteTx.setRolloverSelectedIcon(IwsImages.MUTE_ACTIVE);
			} else {
				jButtonMuteTx.setIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteTx.setPressedIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteTx.setRolloverIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteTx.setRolloverSelectedIcon(IwsImages.MUTE_INACTIVE);
			}
			jButtonMuteTx.repaint();
		}
	}

	public void setPatchMute(IwsUri patchUri, boolean mutedToggle) {
		// Same as setConduitMute, but keyed by a patch URI that IwsUriUtils classifies as intercom
		// or radio.
		if (IwsUriUtils.isIcomPatch(patchUri)) {
			isIcomPatchMuted = mutedToggle;

			if (isIcomPatchMuted) {
				jButtonMuteIcom.setIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteIcom.setPressedIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteIcom.setRolloverIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteIcom.setRolloverSelectedIcon(IwsImages.MUTE_ACTIVE);
			} else {
				jButtonMuteIcom.setIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteIcom.setPressedIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteIcom.setRolloverIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteIcom.setRolloverSelectedIcon(IwsImages.MUTE_INACTIVE);
			}
			jButtonMuteIcom.repaint();
		} else if (IwsUriUtils.isRadioPatch(patchUri)) {
			isTxPatchMuted = mutedToggle;

			if (isTxPatchMuted) {
				jButtonMuteTx.setIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteTx.setPressedIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteTx.setRolloverIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteTx.setRolloverSelectedIcon(IwsImages.MUTE_ACTIVE);
			} else {
				jButtonMuteTx.setIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteTx.setPressedIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteTx.setRolloverIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteTx.setRolloverSelectedIcon(IwsImages.MUTE_INACTIVE);
			}
			jButtonMuteTx.repaint();
		}
	}

	public void PTTNotification() {
		// Plays the push-to-talk sound on every call; unlike the text and file alerts, it does not
		// check the isRemote setting.
		try {
			Player player = GuiUtils.createMediaPlayer(pttUrl, false);
			player.start();
		} catch (NoDataSourceException e) {
			log.error("Alert audio cant not be found");
		} catch (Exception e) {
			log.error("", e);
		}
	}

	public void dispose() {
		// Order matters: listeners and timers go first, then sub-panels and references.
		// deleteIncidentMap runs before incidentsFrame is cleared because it reaches the work tabs
		// through it, and super.delete comes last.
		this.removeMouseListener(incMouseAdapter);
		this.removeMouseMotionListener(incMouseMotionAdapter);

		if (title != null) {
			title.removeMouseMotionListener(incMouseMotionAdapter);
		}

		this.removeInternalFrameListener(incInternalFrameAdapter);
		this.removeComponentListener(incComponentAdapter);

		if (jButtonClose != null && jButtonCloseMouseAdapter != null) {
			jButtonClose.removeMouseListener(jButtonCloseMouseAdapter);
		}

		if (title != null && titleMouseAdapter != null) {
			title.removeMouseListener(titleMouseAdapter);
		}

		if (jButtonTx != null && jButtonTxMouseAdapter != null) {
			jButtonTx.removeMouseListener(jButtonTxMouseAdapter);
		}

		if (jButtonIcom != null && jButtonIcomMouseAdapter != null) {
			jButtonIcom.removeMouseListener(jButtonIcomMouseAdapter);
		}

		if (jButtonSelectIcom != null && jButtonSelectIcomMouseAdapter != null) {
			jButtonSelectIcom.removeMouseListener(jButtonSelectIcomMouseAdapter);
		}

		if (jButtonSelectTx != null && jButtonSelectTxMouseAdapter != null) {
			jButtonSelectTx.removeMouseListener(jButtonSelectTxMouseAdapter);
		}

		if ( textFlashTimer != null && textFlashTimer.isRunning())
			textFlashTimer.stop();
		
		if ( fileNotifyButtonTimer != null && fileNotifyButtonTimer.isRunning())
			fileNotifyButtonTimer.stop();
			
		if (jButtonMuteTx != null && jButtonMuteTxMouseAdapter != null) {
			jButtonMuteTx.removeMouseListener(jButtonMuteTxMouseAdapter);
		}

		if (jButtonMuteIcom != null && jButtonMuteIcomMouseAdapter != null) {
			jButtonMuteIcom.removeMouseListener(jButtonMuteIcomMouseAdapter);
		}

		// Timers and listeners
		textFlashTimer = null;
		fileNotifyButton = null;
		fileNotifyButtonTimer = null;
		textFlashTimerActionListener = null;
		timerActionListener = null;
		timerIntercomTALKActionListener = null;

		thisLayout = null;

		// The members panel is disposed only when its holder panel exists.
		if (membersPanel != null && membersPanel.getMemberHolderPanel() != null) {
			membersPanel.dispose();
		}
		membersPanel = null;
		if (activityPanel != null) {
			activityPanel.dispose();
		}
		activityPanel = null;

		if (messagesPanel != null) {
			messagesPanel.dispose();
		}
		messagesPanel = null;

		if (sharedFilesPanel != null) {
			sharedFilesPanel.dispose();
		}
		sharedFilesPanel = null;

		incidentMgr = null;
		incidentName = null;
		incidentNode = null;

		jButtonClose = null;
		jButtonIcom = null;
		jButtonIcomBar = null;
		if (jButtonResize != null && jButtonResizeMouseAdapter != null) {
			jButtonResize.removeMouseListener(jButtonResizeMouseAdapter);
		}
		jButtonResize = null;
		jButtonSelectIcom = null;
		jButtonSelectTx = null;
		jButtonText = null;
		jButtonTx = null;
		jButtonTxBar = null;
		jButtonMuteIcom = null;
		jButtonMuteTx = null;

		title.dispose();
		title = null;
		ghostDropListener = null;

		incMouseMotionAdapter = null;
		incMouseAdapter = null;
		incInternalFrameAdapter = null;
		incComponentAdapter = null;

		jButtonResizeMouseAdapter = null;
		jButtonCloseMouseAdapter = null;
		titleMouseAdapter = null;
		jButtonSelectTxMouseAdapter = null;
		jButtonSelectIcomMouseAdapter = null;
		jButtonTxMouseAdapter = null;
		jButtonIcomMouseAdapter = null;
		jButtonMuteIcomMouseAdapter = null;
		jButtonMuteTxMouseAdapter = null;

		fontMetrics = null;

		// The painter is cleared and every layer emptied before the layer references are dropped.
		mainPanel.setBackgroundPainter(null);
		mainPanel.removeAll();
		mainGlass.removeAll();
		topGlass.removeAll();
		getLayeredPane().removeAll();
		getRootPane().removeAll();

		mainPanel = null;
		mainGlass = null;
		topGlass = null;
		fadePanel = null;
		slideOutPanel = null;

		conduitHandler = null;
		memberHandler = null;
		
		this.removeAll();
		deleteIncidentMap();
		incidentsFrame = null;
		super.delete();
	} 

	public boolean isMinimized() {
		return isMinimized;
	}

	public boolean isWatchingIncident() {
		return isWatchingIncident;
	}

	public void setAsWatchingIncident() {
		isWatchingIncident = true;

		// Collapses the activity and messages sections through their collapse handlers with
		// synthetic events, and the shared-files section with a null event, then applies the
		// disabled state through checkIsAMember.
		if (!getActivityPanel().isMinimized) {
			MouseEvent me = new MouseEvent(getActivityPanel(), 0, 0, 0, 0, 0, 0,
					false);
			getActivityPanel().jButtonUpMouseClicked(me);
		}

		if (!getMessagesPanel().isMinimized()) {
			MouseEvent me = new MouseEvent(getMessagesPanel(), 0, 0, 0, 0, 0, 0,
					false);
			getMessagesPanel().jButtonUpMouseClicked(me);
		}

		if (getSharedFilesPanel() != null) {
			if (!getSharedFilesPanel().isMinimized()) {
				getSharedFilesPanel().jButtonUpMouseClicked(null);
			} 
		}

		isWatchingIncident = true;

		checkIsAMember();
	}

	public void setGhostDropListener(GhostDropListener listener) {
		ghostDropListener = listener;
	}

	public GhostDropListener getGhostDropListener() {
		return ghostDropListener;
	}

	public void setSecure(int patchSecure) {
		// A value of 1 means secure and any other value means not secure.
		secureIncident = (patchSecure == 1 ? true : false);
		title.repaint();
	}

	public void setSecure(boolean isSecure) {
		secureIncident = isSecure;
		// The title may not exist yet during construction, in which case only the flag is kept.
		if (title != null) {
			title.setIsSecured(secureIncident);
			title.repaint();
		}
	}

	public void showAutoHideBusyLabel() {

		// Shows a 50-pixel spinner with 15 points and a trail of 5 in the fade layer, centred at
		// offset (100, 0), and hides it again after 1000 ms.
		JPanel busyPanel = new RoundCornerPanel();
		busyPanel.setOpaque(false);
		JXBusyLabel busyLabel = new JXBusyLabel(new Dimension(50, 50));
		busyLabel.setOpaque(false);
		busyLabel.getBusyPainter().setHighlightColor(
				(new Color(44, 61, 146).darker()));
		busyLabel.getBusyPainter().setBaseColor(
				(new Color(168, 204, 241)).brighter());
		busyLabel.getBusyPainter().setPoints(15);
		busyLabel.getBusyPainter().setTrailLength(5);
		busyLabel.setBusy(true);
		busyPanel.add(busyLabel);
		fadePanel.setCenter(true);
		fadePanel.setAutoHideTimer(1000); // auto hide after 1 second
		fadePanel.showJPanelAt(busyPanel, 100, 0);
	}

	public SharedFilesPanel getSharedFilesPanel() {
		return sharedFilesPanel;
	}

	public JLabel getFileNotifyButton() {
		// Created on first use, together with a 300 ms FlashButtonTimer that alternates the file
		// icon; initGUI calls this method, so the timer exists before setFileNotification runs.
		if (fileNotifyButton == null) {
			fileNotifyButton = new JLabel();
			fileNotifyButton.setBackground(IwsImages.SMART_LINK_GRAY);

			fileNotifyButton.setPreferredSize(new java.awt.Dimension(26, 12));
			fileNotifyButton.setFocusable(false);
			fileNotifyButton.setBorder(BorderFactory.createCompoundBorder(null,
					null));
			fileNotifyButton.setOpaque(false);
			fileNotifyButtonTimer = new FlashButtonTimer(300, fileNotifyButton,
					IwsImages.FILE_NOTIFY, null);

			fileNotifyButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Only acts while a file notification is pending: it expands the frame, opens
					// the shared-files section by clicking its up button, and then clears the
					// notification.
					if (!fileNotification) {
						return;
					}
					if (isMinimized) {
						rootComponentResized(null);
					}
					if (sharedFilesPanel.isMinimized()) {
						sharedFilesPanel.buttonUp.doClick();
					}
					setFileNotification(false);
				}
			});
		}
		return fileNotifyButton;
	}

	public PatchNode getPatchNode(String patchType) {
		// Returns null for an empty type or when there is no enterprise incident node; otherwise
		// it returns the first child whose alias contains the type after its first character.
		// Children are cast to PatchNode.
		PatchNode patch = null;
		if (StringUtils.isEmpty(patchType) || incidentNode == null)
			return patch ;
		Iterator i = incidentNode.getChildren().iterator();
		while (i.hasNext()) {
			patch = (PatchNode) i.next();
			if (patch.getAlias().indexOf(patchType) > 0)
				return patch;
		}

		return patch;
	}

	/*
	 * Method used to decide how many column we have if the desktop is full 
	 */
	public int getColumnSizeByWorkspace() {
		// Number of whole frame widths that fit in the desktop scroll pane, at least 1: a width of
		// 950 gives 3 and 250 gives 1.
		int DEFAULT_COLUMN_SIZE = 1;
		int columnSize = (int) incidentsFrame.getDesktopScrollpane().getSize().getWidth() / DEFAULT_WIDTH;
		if (columnSize < DEFAULT_COLUMN_SIZE)
			columnSize = DEFAULT_COLUMN_SIZE;

		return columnSize;
	}

	/*
	 * Check if the given TrueIncidentFrame is attached right below the current frame
	 */
	public boolean isAttachedBelow(TrueIncidentFrame frame) {
		// True when the other frame is in the same column and its top is at most 2 pixels below
		// this frame's currHeight bottom, which includes overlaps. A frame at y 100 with
		// currHeight 249 has its bottom at 349, so a frame at y 350 is attached and one at y 352
		// is not.
		boolean ret = false;
		if (frame == null)
			return ret;
		
		int bottom =  getY() + getCurrHeight();
		int targetTop = frame.getY();
		
		if (isSameColumn(frame) && ( (targetTop - bottom) <= 2))
			ret = true;

		return ret;
	}


	public boolean isAttachedBelowBy( TrueIncidentFrame bottomFrame, int padding) {
		// Like isAttachedBelow, but the bottom edge is the real height plus padding, and any
		// horizontal offset up to the full width is accepted.
		boolean ret = false;
		int posX =  getX();
		int width =  getWidth();
		int bottom =  getY() + getHeight() + padding;
		int targetTop = bottomFrame.getY();

		if ((Math.abs(bottomFrame.getX() - posX) >= 0) && (Math.abs(bottomFrame.getX() - posX) <= width) && ( (targetTop - bottom) <= 2))
			ret = true;

		return ret;
	}

	public boolean isSameColumn(TrueIncidentFrame frame) {
		// Frames share a column when their x offset is less than this frame's width: with width
		// 300, frames at x 0 and 250 share one, and frames at 0 and 300 do not.
		return  (Math.abs(frame.getX() - this.getX()) < this.getWidth());
	}
	
	/*
	 * Method to check if this frame has enough gap from the bottom frame
	 * return true or false
	 */
	public boolean hasGapBelow(TrueIncidentFrame belowFrame) {
		// Vertical counterpart of isAttachedBelow: true when more than 2 pixels separate this
		// bottom from the other frame's top, and false for null.
		boolean ret = false;
		if (belowFrame == null)
			return ret;
		
		int bottom =  getY() + getCurrHeight();
		int targetTop = belowFrame.getY();
		
		if ((targetTop - bottom) > 2)
			ret = true;

		return ret;
	}

	/*
	 * convert the channel selection string to an array string for display
	 */
	private String[] channelSelectionToArray(Map<Integer,String> channelSelections) {
		// Sorts the keys and formats each entry as key, colon, space, value, so {2=B, 1=A} becomes
		// [1: A, 2: B].
		String[] strArray =  new String[channelSelections.size()];
		Object[] keyString = channelSelections.keySet().toArray();
		Arrays.sort(keyString);
		for ( int i = 0; i < keyString.length; i++) {
			StringBuffer buff = new StringBuffer();
			buff.append(keyString[i]).append(": ");
			buff.append(channelSelections.get(keyString[i]));
			strArray[i] = buff.toString();
		}

		return strArray;
	}

	public String promptMediaChannel(Map<Integer,String> channelSelections, String epName) {
		// Returns the text before the first colon and space of the chosen line, or 0 as text when
		// the dialog returns null. Endpoint names of 52 characters or more pass 1 instead of 2
		// into the body message.
		Object[] optionText = channelSelectionToArray(channelSelections);
		int fontsize = ((epName.length() >= 52) ? 1 : 2 );
		String value = OptionListDialog.showOptionListDialog(getIncidentsFrame(), I18NUtils.getString("ui.dialog.multiChan.title"), true, I18NUtils.getString("ui.dialog.multiChan.body", fontsize, epName, getIncidentName()), optionText);
		String retValue;
		if (value == null)
			retValue = "0";
		else {
			String temp[] = value.split(": ");
			retValue = temp[0];
		}
		return retValue;
	}

	/**
	 * Each receiving and transmitting query delegates to the members panel and returns false once
	 * dispose has cleared that panel.
	 */
	public boolean isTxReceiving() {
		return  membersPanel!=null?membersPanel.isTxReceving():false;
	}

	public boolean isIcomReceiving() {
		return membersPanel!=null?membersPanel.isIcomReceving():false;
	}

	public boolean isTxTransmitting() {
		return membersPanel!=null?membersPanel.isTxTransmitting():false;
	}

	public boolean isIcomTransmitting() {
		return membersPanel!=null?membersPanel.isIcomTransmitting():false;
	}

	/**
	 * @return the mlNode
	 */
	public IncidentMLNode getMLNode() {
		return mlNode;
	}

	/**
	 * @param mlNode the mlNode to set
	 */
	public void setMLNode(IncidentMLNode mlNode) {
		this.mlNode = mlNode;
	}

	/**
	 * @return the conduitHandler
	 */
	public ConduitEventHandler getConduitHandler() {
		return conduitHandler;
	}

	/**
	 * Convenient method to get an instance of {@link MLFTPClient}. It does not 
	 * return a singleton instance. The caller should release the resources 
	 */
	public MLFTPClient getInstanceOfFTPClient() {
		// Returns null unless the isRemote setting is true, the global conduit manager has a
		// dropzone conduit and that conduit's flow parses as an FTP URL; the password comes from
		// the password setting.
		SysConfigurator sysCfg = SysConfigurator.getInstance();
		MLFTPClient ret = null;

		Boolean isRemoteClient = (Boolean)sysCfg.getConfig("isRemote");
		if (!isRemoteClient) {
			return ret;
		}

		IncidentMLNode gbcMgr = AppContext.instance().getGlobalConduitMgr();
		ConduitNode node = gbcMgr.getConduitByName(ConduitNameType.DROPZONE
				.toString());
		if (node == null) {
			log.warn("The file dropzone is not provide");
			return ret;
		}
		URL url = GuiUtils.parseFtpUrl(node.getFlow());
		if (url == null) {
			log.error("FTP dropzone url is not given correctly");
			return ret;
		}
		String password = sysCfg.getConfigAsString("password");
		ret = new MLFTPClient(url, password);
		return ret;
	}

	private void initFTPClient() {
		// Same checks as getInstanceOfFTPClient, but it stores the client in ftpClient and logs a
		// missing dropzone as an error.
		SysConfigurator sysCfg = SysConfigurator.getInstance();

		Boolean isRemoteClient = (Boolean)sysCfg.getConfig("isRemote");
		if (!isRemoteClient) {
			return;
		}

		IncidentMLNode gbcMgr = AppContext.instance().getGlobalConduitMgr();
		ConduitNode node = gbcMgr.getConduitByName(ConduitNameType.DROPZONE
				.toString());
		if (node == null) {
			log.error("The file dropzone is not provide");
			return;
		}
		URL url = GuiUtils.parseFtpUrl(node.getFlow());
		if (url == null) {
			log.error("FTP dropzone url is not given correctly");
			return;
		}
		String password = sysCfg.getConfigAsString("password");
		ftpClient = new MLFTPClient(url, password);
	}

	@Override
	public int hashCode() {
		// Depends only on mlNode: 31 plus its hash, or 31 when it is null, which agrees with
		// equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mlNode == null) ? 0 : mlNode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Frames are equal when their ML nodes are equal; a frame without an ML node equals only
		// itself.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof TrueIncidentFrame))
			return false;
		TrueIncidentFrame other = (TrueIncidentFrame) obj;
		if (mlNode == null) {
			return false;
		} else if (!mlNode.equals(other.mlNode))
			return false;
		return true;
	}

	/**
	 * File sharing changes in member
	 */

	public void fireFileShare(DnDFileIdentifier file) {      
		// Builds one activity line: a shared-by message with time, file name and source for a
		// remote file, or a we-share message with time and location for a local one. A non-empty
		// size is appended formatted in parentheses, followed by a newline.
		StringBuilder strBuilder =  new StringBuilder();
		if (!file.isFileLocal()) {
			strBuilder.append(I18NUtils.getString("ui.activity.log.shareBy",GuiUtils.getFormatedLogTime(),
					file.getFileName(), file.getSourceEp().getFormatedName()));
		} else {
			strBuilder.append(I18NUtils.getString("ui.activity.log.weShare",GuiUtils.getFormatedLogTime(),file.getLocation()));

		}

		if (!StringUtils.isEmpty(file.getFileSize())) {
			strBuilder.append(" (").append(GuiUtils.formatFileSize(file.getFileSize())).append(")");
		}

		strBuilder.append("\n");
		getActivityPanel().writeText(strBuilder.toString());  
	}
	
	private JButton getShowMapButton() {      
	      // Created once; pressing it focuses the existing map tab or, when none is open, builds
	      // the map.
	      if (showMapButton == null) {
	    	  showMapButton = new ImageButton(IwsImages.SHOW_MAP_ACTIVE);
	    	  showMapButton.setPressedIcon(IwsImages.SHOW_MAP_PRESS);
	    	  showMapButton.setDisabledIcon(IwsImages.SHOW_MAP_GREYOUT);
	    	  showMapButton.addActionListener(new ActionListener() {
	        
	          @Override
	          public void actionPerformed(ActionEvent e) {
	          
	            if (map != null) {
	              getIncidentsFrame().setFocusedTab(mapTabIndex);
	            }
	            else {
	              addIncidentMap(getMLNode());
	            }
	          }
	        });
	      }
	      return showMapButton;
	}
	protected JButton getShareVideoButton() {      
		
	      if (showVideoButton == null) {
	    	  showVideoButton = new ImageButton(IwsImages.START_SHARE_READY);
	    	  showVideoButton.setPressedIcon(IwsImages.START_SHARE_PRESSED);
	    	  showVideoButton.setDisabledIcon(IwsImages.START_SHARE_GREYOUT);
	    	  showVideoButton.addActionListener(new ActionListener() {
	          
	          @Override
	          public void actionPerformed(ActionEvent e) { 
	        	  // Toggles video sharing through a helper workstation named by the helpervnic
	        	  // setting, with the vnicCurrInc setting holding the id of the incident it
	        	  // currently serves, or empty text when it serves none.
	        	  log.info("Video Share Pressed...");
	      		  SysConfigurator sysCfg = SysConfigurator.getInstance();
	      		  QueryVideoDevices currentDevices = new QueryVideoDevices();
	      		  String helpervnic = sysCfg.getConfigAsString("helpervnic");
	      		  boolean inIncident = false;
	      		  boolean VideoConduit = false;
	      		  //checks if user selected a device or not, if not prompt then return without doing anything.
	      		  if (IWSProperties.getInstance().getAppProperty("videoDevice") == null){
	      			// With no device chosen in the application properties, a warning is shown and
	      			// nothing else happens.
	      			log.info("No device selected");
	      			IDialog dialog = new MessageMLDialog(IncidentsFrame
						.getInstance(), I18NUtils.getString(("ui.incFrame.videoShare.boxDialog")), 
						I18NUtils.getString("ui.incFrame.videoShare.noselectedDevice"),
						AbstractMLDialog.ButtonType.OK_TYPE,
						AbstractMLDialog.MessageType.WARNING_TYPE);
	      			dialog.showDialog();						
	      			return;
	      		  }
	      		  // checks if incident has a video conduit and if so sets it to true
	      		  List<ConduitNode> ConduitInfo = mlNode.getAllConduits();
	      		  // Any conduit of video type marks this incident as already sharing video.
	      		  for (int i = 0 ; i < ConduitInfo.size(); i++){
	      			  if (ConduitInfo.get(i).getType().equals(ConduitKindType.VIDEO)){
	      				  VideoConduit = true;
	      			  }
	      		  }
	      		 //if there is a video conduit it checks whether the helper vnic is a member
	      		 if (VideoConduit){
		      		 // The helper's membership is checked only when a video conduit exists, so
		      		 // inIncident stays false otherwise.
		      		 List<MLNode> memberInfo = mlNode.getChildren();
		      		 for (int i = 0; i < memberInfo.size(); i++) {
		      			 if (memberInfo.get(i).getId().equals(helpervnic)) {
		      				 inIncident = true;
		      				 break;
		      			 }
		      		 }  
	      		 }
	        	 //no video conduit and vnic not busy: start sharing and create the video conduit
	      		 if (!inIncident && !VideoConduit && sysCfg.getConfigAsString("vnicCurrInc").equals("") ) {
	        		 // Start case: no video conduit and the helper free. The chosen device must
	        		 // still appear in the current device query.
	        		 if (!currentDevices.querydevies().contains(IWSProperties.getInstance().getAppProperty("videoDevice"))){
	      				 log.info("Device No longer available");
          				IDialog dialog = new MessageMLDialog(IncidentsFrame
							.getInstance(), I18NUtils.getString(("ui.incFrame.videoShare.boxDialog")), 
							I18NUtils.getString("ui.incFrame.videoShare.deviceNoLongerAvail"),
							AbstractMLDialog.ButtonType.OK_TYPE,
							AbstractMLDialog.MessageType.WARNING_TYPE);
          				dialog.showDialog();						
          				return;
	        		 }
		      		 log.info("Start share and bring into " + helpervnic +" incident");
		      		 // Capture starts on its own thread with the device and appHost. A
		      		 // create-conduit event then asks for a video conduit named after the helper
		      		 // in this incident, and vnicCurrInc records this incident's id.
		      		 new Thread( new startVideo(IWSProperties.getInstance().getAppProperty("videoDevice"),sysCfg.getConfigAsString("appHost"))).start();
		      		 MLEventImpl	event = new MLEventImpl(
		      				 EventType.CREATEINCCONDUIT);
		      		 event.setProperty("Name", helpervnic);
		      		 // Session description in SDP text form announcing an H.264 RTP video stream
		      		 // on port 9554 at the appHost address.
		      		 event.setProperty("Description", "v=0\n"+
		      				 "o=- 0 0 IN IP4 127.0.0.1\n"+
		      				 "s=No Name\n"+
		      				 "c=IN IP4 " + sysCfg.getConfigAsString("appHost") + "\n"+
		      				 "t=0 0\na=tool:libavformat 56.11.1" + "00\n"+
		      				 "m=video 9554 RTP/AVP 96\n"+
		      				 "a=rtpmap:96 H264/90000\n"+
		      				 "a=fmtp:96 packetization-mode=1\n");
		      		 event.setProperty("Type", "video");
		      		 event.setProperty("IncidentNetId", mlNode.getId());
		      		 conduitHandler.sendEvent(event);
		      		 sysCfg.setConfig("vnicCurrInc", mlNode.getId());
	      			}
	      		//stops the feed
	      		else if (inIncident && VideoConduit){
		      		 // Stop case: stops capture, removes the helper from this incident and marks
		      		 // the helper free.
		      		 log.info("Stop share and remove " + helpervnic);
		      		 stopVideo vidStop = new stopVideo();
		      		 vidStop.stopVideo();
		      		 memberHandler.sendRemoveMember(mlNode.getId(), helpervnic);
		      		 sysCfg.setConfig("vnicCurrInc", "");
	
		      		}
	      		//a video conduit exists but the helper vnic is not a member
		      	else if (!inIncident && VideoConduit){
		      			// A video conduit without the helper as a member only produces a warning.
		      			IDialog dialog = new MessageMLDialog(IncidentsFrame
							.getInstance(), I18NUtils.getString(("ui.incFrame.videoShare.boxDialog")), 
							I18NUtils.getString("ui.incFrame.videoShare.VNICInIncident"),
							AbstractMLDialog.ButtonType.OK_TYPE,
							AbstractMLDialog.MessageType.WARNING_TYPE);
	          					dialog.showDialog();

		      	}
	        	 else if (!sysCfg.getConfigAsString("vnicCurrInc").equals("") ){
	        		 // Reached when there is no video conduit but the helper is serving another
	        		 // incident.
	        		 IDialog dialog = new MessageMLDialog(IncidentsFrame
							.getInstance(), I18NUtils.getString(("ui.incFrame.videoShare.boxDialog")), 
							I18NUtils.getString("ui.incFrame.videoShare.VNICBusy"),
							AbstractMLDialog.ButtonType.OK_TYPE,
							AbstractMLDialog.MessageType.WARNING_TYPE);
	        		 dialog.showDialog();
	        	 }
	        
	          }
	        });
	      }
	      return showVideoButton;
	}

	@Override
	public void addIncidentMap(IncidentMLNode mlNode) {
	
	    // Creates the map pane and opens it as a closable work tab whose close action clears map
	    // and sets mapTabIndex to -1, then loads the map page for appHost in the selected locale's
	    // language tag.
	    WebPaneFactory factory = new FXPaneFactory();
	    map = (FXMapPane)factory.createMapPane();
	    
	    String tip = I18NUtils.getString("ui.mainFrame.workSpace.tab.incidentMap.tooltips",mlNode.getName());
	    mapTabIndex = getIncidentsFrame().addWorkTab(mlNode.getName(), map, tip, true, new ActionListener() {
	      
	      @Override
	      public void actionPerformed(ActionEvent arg0) {
	        // Remove incident map
	        map = null;
	        mapTabIndex = -1;
	      }
	    });
	   
	    SysResourceManager sysRes = SysResourceManager.getInstance();
	    String hostName = SysConfigurator.getInstance().getConfigAsString("appHost");
	    map.loadURL(sysRes.getMapURL(hostName, I18NUtils.getSelectedLocale().toLanguageTag()));    
	    
	    ProcessManager pm = ProcessManager.getInstance();
	    // A process handed to ProcessManager waits up to 10 * 1000 = 10000 ms on the pane's wait
	    // object if loading has not finished. Members are pinned only if the page then reports
	    // loaded and not failed, and the tab is focused either way.
	    pm.addProcessAndExecute(new AbstractProcess<Boolean>() {
	      
	      @Override
	      protected Boolean execute() throws Exception {
	        
	        Boolean ret = Boolean.TRUE;
	       
	        if (!map.isLoaded()) {
	          synchronized (map.getWaitObject()) {
	            try {
	              map.getWaitObject().wait(10*1000);
	            }
	            catch (InterruptedException e) {
	              log.error("",e);
	            }
	          }
	        }
	        
	        if (!map.isLoaded() || map.isLoadFailed()) { 
	          ret =  Boolean.FALSE;
	        }
	        else {
	          addCurrentMemberToMap();                  
	        }
	        getIncidentsFrame().setFocusedTab(mapTabIndex);
	        return ret;
	      }
	    });
	}
	
	@Override
	public void addCurrentMemberToMap() {

	    // Only IwsPanel and ChannelPanel entries give a node; others pass null, which
	    // addMemberToMap skips. The view zooms to the pins only if at least one was added.
	    List list = this.getMembersPanel().getMemberHolderPanel().getMembers();
	    boolean isAnyOneAdded = false;
	    for (Object o : list) {
	      EndpointMLNode node = null;
	      if (o instanceof IwsPanel) {
	        node = ((IwsPanel)o).getMLNode();
	      }
	      else if (o instanceof ChannelPanel) {
	        node = ((ChannelPanel)o).getMLNode();
	      }
	      if (addMemberToMap(node)) {
	        isAnyOneAdded = true;
	      }
	    }
	    if (isAnyOneAdded) {
	      map.zoomeToBounds();
	    } 
	}
	
	@Override
	public boolean addMemberToMap(EndpointMLNode node) {

	    boolean isAdded = false;
	    // Nothing is added before the map has loaded, or when the member has no location recorded
	    // for this incident.
	    if (node == null || map == null || !map.isLoaded()) {
	      return isAdded;
	    }
	    Location  loc = node.getIncidentMember(getMLNode()).getLocation();
	    if (loc != null) {
	      
	      MapPin pin = new MapPin.Builder().setId(node.getId())
	          .setDescription(node.getFormatedName())
	          .setPinType(node.getNodeType().toString())
	          .setLon(loc.getLongitude())
	          .setLat(loc.getLatitude())
	          .setPinIndex(node.getIconIndex())
	          .build();
	      
	      addMemberToMap(pin);            
	      isAdded =  true;
	    }
	    return isAdded;
	}
	
	@Override
	public void addMemberToMap(MapPin pin) {
	  // Pins are keyed by member id, which is the id removeMemberFromMap needs later.
	  if (map != null) {
	    map.addPin(pin.getId(), pin);
	  }
	}
	
	@Override
	public void removeMemberFromMap(String id) {
	  if (map != null) {
	    map.removePin(id);
	  }    
	}
	
	@Override
	public void deleteIncidentMap() {
	  // Removes the tab at mapTabIndex and forgets the pane; with no map open, nothing happens.
	  if (map != null) {
	    getIncidentsFrame().removeWorkTab(mapTabIndex);  
	    map = null;
	  }
	}
	
	private int getDefaultHeight() {
	    int ORIGINAL_HEIGHT = 235;
	    // Starts at 235 and adds 29 with file sharing, 28 with the web map and 26 on Windows, so
	    // with all three the frame opens 318 pixels tall.
	    int ret = ORIGINAL_HEIGHT;
	    
	    SysConfigurator sysCfg = SysConfigurator.getInstance();
	    if ((Boolean)sysCfg.getConfig("useFileShare")) {
	      ret = ret + 25 + FILE_SHARE_PADDING;
	    }
	    if ("true".equalsIgnoreCase(sysCfg.getConfigAsString("webMap"))) {
	      ret = ret + 24 + FILE_SHARE_PADDING;
	    }
	    if (System.getProperty("os.name").contains("Windows")) {
		  ret += 26;
	    }
	    return ret;
	}
	
	private int getDynamicHeight() {
	    // Extra collapse height of the optional sections: 4, plus the shared-files height and two
	    // paddings, plus each button's height and one padding. With heights of 25, 24 and 26 that
	    // comes to 4 + 33 + 28 + 30 = 95.
	    int ret = 4;
	    
	    if (sharedFilesPanel != null) { 
	      ret = ret + sharedFilesPanel.getHeight() + FILE_SHARE_PADDING * 2;     
	    }
	    
	    if (showMapButton != null) {
	      ret  = ret + showMapButton.getHeight() + FILE_SHARE_PADDING;
	    }
	    if (showVideoButton != null) {
	      ret  = ret + showVideoButton.getHeight() + FILE_SHARE_PADDING;
		    }
	    return ret;
	}
}
