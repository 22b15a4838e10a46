/*
 * Builds and runs the desktop internal frame for one talk group: a rounded panel with a title, a
 * push-to-talk button, select and mute controls, a transmit/receive level bar, and stacked
 * members, activity, message, optional shared-file, map and video-share bars. Mouse handlers turn
 * clicks into conduit and member events through the shared conduit and member handlers. Incoming
 * state arrives through public setters such as setConduitActive, setConduitMute, setPatchMute,
 * setIsAMember and setTextNotification, which update flags and repaint controls. The frame
 * switches between an expanded and a collapsed layout, tracks its own height in currHeight, and
 * asks IncidentManager and IncidentsFrame to shift neighbouring frames and resize the desktop.
 * Membership, invitation and watching flags decide together, through checkIsAMember, which
 * controls are live. dispose must be the last call, because it nulls nearly every field.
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
import java.util.Calendar;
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

import net.dalnovan.atTeam.TIMcommunicator;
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
import net.rendara.ims.client.iws.guirevamp.view.collapsedTalkGroupActionPanel;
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
 * Equality and hashing follow only the wrapped IncidentMLNode, so two frames built for the same
 * incident node compare equal.
 */
public class TalkGroupFrame extends IncidentFrame{
	private static Log log = LogFactory.getLog(TalkGroupFrame.class);
	/**
	 * Fixed frame width in pixels. getColumnSizeByWorkspace also uses it as the column width when
	 * counting how many frames fit across the desktop.
	 */
	private static final int DEFAULT_WIDTH = 300;
	/**
	 * Extra pixels added to the default height for each optional bar, on top of the bar's own
	 * height unit.
	 */
	private static final int FILE_SHARE_PADDING = 4;
    /**
     * Height unit in pixels for one optional bar row. It is added to the default height for file
     * share and map, and to panelsHeight when collapsing or expanding.
     */
    static public final int INC_MEMBER_PANEL_SIZE_CONST = 25;
    /**
     * Pixels the collapsed frame keeps for the last-speaker label. Collapsing subtracts the panel
     * heights and adds 55 back; expanding does the reverse.
     */
    private static final int LastTalkerPadding = 55;
	/**
	 * Conduit keys passed to mouseClickedSendMute and getPatchNode. mouseClickedSendMute acts only
	 * when they equal the matching ConduitNameType string.
	 */
	public static final String ICOM = "icom";
	public static final String RADIO = "radio";
	/**
	 * Last mute state reported through setConduitMute or setPatchMute. mouseClickedSendMute sends
	 * the current value as the RX-enable flag, which toggles the mute.
	 */
	private boolean isIcomPatchMuted = false;
	private boolean isTxPatchMuted = false;
	private ActionListener textFlashTimerActionListener;
	private IncidentsFrame incidentsFrame;
	private IncidentManager incidentMgr;
	private GhostDropListener ghostDropListener;
	/**
	 * Height the frame believes it has, adjusted by collapse, expand and redraw. Neighbour checks
	 * and desktop sizing read this value rather than getHeight().
	 */
	private int currHeight;
	private int currWidth;
	Dimension expandedSize;
	FontMetrics fontMetrics;
	/**
	 * Position from the last activation, or from the last move that ended with no outstanding
	 * collision.
	 */
	private Point lastFramePoint;
	/**
	 * Press point inside the frame, set by rootMousePressed. mouseDragged subtracts it from each
	 * drag point, so a drag needs a press to have set it first.
	 */
	private Point startDragPoint;
	private String incidentName;
	private String patchUri;
	private IncidentNode incidentNode = null;
	private IncidentMLNode mlNode = null;
	/**
	 * True while this talk group holds the external PTT selection. Only mouseClickedSelectTx flips
	 * it, and setEnableTX(false) clears it.
	 */
	private boolean txSelected = false;
	private boolean icomSelected = false;
	/**
	 * Set by conduit enable events. Together with isAMember it gates every TX, select and mute
	 * action.
	 */
	private boolean isTxEnabled = false;
	private boolean isIcomEnabled = false;
	private JXPanel mainPanel;
	private boolean secureIncident = false;
	/**
	 * Alternates on each move while IncidentManager reports exactly one collision. On the second
	 * such move the collision count is reset.
	 */
	private boolean visited = false;
	/**
	 * mainPanel is wrapped twice: mainGlass paints fades and the busy spinner through
	 * GlassPanelUI, topGlass adds the slide-out layer, and topGlass becomes the content pane.
	 */
	private JXLayer<JPanel> mainGlass;
	private JXLayer<JXLayer<JPanel>> topGlass;
	private GlassPanelUI fadePanel;
	private SlideOutPanelUI slideOutPanel;
	/**
	 * While this is true, checkIsAMember keeps the frame disabled even for a member.
	 */
	public boolean isBeingInvited() {
		return isBeingInvited;
	}
	private boolean isBeingInvited = false;
	/**
	 * These flags feed checkIsAMember: controls are live only for a member who is neither being
	 * invited nor watching. setIsAMember(true) also clears watching.
	 */
	private boolean isAMember = false;
	private boolean isWatchingIncident = false;
    /**
     * True in the collapsed layout. rootComponentResized flips it, and both notification labels
     * expand the frame first when it is set.
     */
    private boolean isMinimized = false;
    private boolean textNotification = false;
    private boolean fileNotification = false;
	/**
	 * Drives the blinking text-message icon; started and stopped by setTextNotification.
	 */
	private Timer textFlashTimer;
    private boolean bFlashed = false;
    private FlashButtonTimer fileNotifyButtonTimer;
    /**
     * Sound file names, resolved to file URLs once in initGUI.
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
	private JButton jButtonMuteTx;
	private JButton jButtonSelectTx;
	private JButton jButtonTxBar;
	private JButton jButtonTx;
	private JLabel fileNotifyButton;
	private JLabel jLastSpeaker;
	private JPanel collapsedTGActionPanel;
	private MembersPanel membersPanel;
	private SharedFilesPanel sharedFilesPanel;
	private ActivityPanel activityPanel;
	private MessagePanel messagesPanel;
	/**
	 * Listeners are held in fields so dispose can remove them from the components they were
	 * attached to.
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
	
	/**
	 * Action listeners that dispose clears together with the other listener fields.
	 */
	ActionListener timerActionListener;
	ActionListener timerIntercomTALKActionListener;

	/**
	 * Return true if this member is inside this incident, otherwise false.
	 */
	public boolean isAMember(){
		return isAMember;
	}
    /**
     * Shared default handlers used to send conduit and member events. dispose nulls them, so the
     * frame can send no events afterwards.
     */
    private ConduitEventHandler conduitHandler = DefaultEventHandlerFactory.CONDUIT_HANDLER;
    private MemberEventHandler memberHandler = DefaultEventHandlerFactory.MEMBER_HANDLER;
    private GridBagLayout thisLayout;
	static final int MAX_TITLE_BAR_HEIGHT = 3;
	static{
		try{
			Class.forName("org.jdesktop.jxlayer.JXLayer");
			Class.forName("org.jdesktop.swingx.JXBusyLabel");
			Class.forName("org.jdesktop.swingx.JXPanel");
			Class.forName("org.jdesktop.swingx.painter.AbstractAreaPainter");
		}catch(ClassNotFoundException e){
			log.error("", e);
		}
	}
	
	/**
	 * incident must in practice be non-null: initGUI reads its formatted name and mlNode, although
	 * the null check below guards only the name and the secure flag. The size comes from
	 * getDefaultHeight before any panel exists. checkIsAMember runs after initGUI because it
	 * touches the panels initGUI creates. isAMember starts false, so a new frame opens disabled.
	 */
	public TalkGroupFrame(IncidentMLNode incident, IncidentManager incMgr, IncidentsFrame incidentFrame) {
		super(incident, incMgr, incidentFrame);
		// The activity log writer is set here only when the OS name contains Windows.
		if(System.getProperty("os.name").contains("Windows")){
			activityLogWriter = new ActivityLogWriter(true,incident.getName());
		}
		currHeight = getDefaultHeight();
		currWidth = DEFAULT_WIDTH;
		isMinimized = false;
		incidentMgr = incMgr;
		this.incidentsFrame = incidentFrame;
		if(incident != null){
			this.incidentName = incident.getName();
			this.setMLNode(incident);
			this.setSecure(incident.isSecure());
		}
		initGUI(incident);
		checkIsAMember();
		pack();
	}
	
	@Override
	protected void checkIsAMember(){
		if(isAMember && !isBeingInvited() && !isWatchingIncident){
			setEnableTX(isTxEnabled);
			activityPanel.setEnabled(true);
			messagesPanel.setEnabled(true);
			membersPanel.setEnabled(true);
			if (sharedFilesPanel != null){
				sharedFilesPanel.setEnabled(true);
			}
			if (showMapButton != null)
				showMapButton.setEnabled(true);
			if (showVideoButton != null)
				showVideoButton.setEnabled(true);
		}
		else{
			setEnableTX(false);
			activityPanel.setEnabled(false);
			messagesPanel.setEnabled(false);
			membersPanel.setEnabled(false);
			if(sharedFilesPanel != null){
				if(!sharedFilesPanel.isMinimized()) {
					// Calling jButtonUpMouseClicked with a null event serves as a programmatic
					// collapse of the shared-files bar.
					sharedFilesPanel.jButtonUpMouseClicked(null);
				}
				sharedFilesPanel.setEnabled(false);
			}
			if (showMapButton != null){
				showMapButton.setEnabled(false);
				deleteIncidentMap();
			}
			if (showVideoButton != null){
				showVideoButton.setEnabled(false);
			}
		}
	}

	//========================================================= INIT GUI ===========================================================
	private void initGUI(IncidentMLNode incident) {
		try {
			String path = SysResourceManager.getInstance().getAudioResPath(MSG_ALERT);
			String PTTpath = SysResourceManager.getInstance().getAudioResPath(PTT_WAV);
			// Both sound paths become file URLs once here. setTextNotification,
			// setFileNotification and PTTNotification reuse them.
			pttUrl = new File(PTTpath).toURI().toURL();
			msgAlertUrl = new File(path).toURI().toURL();
			setRootPaneCheckingEnabled(false);
			InternalFrameUI ui = this.getUI();
			((BasicInternalFrameUI)ui).setNorthPane(null);
			this.setLayer(JLayeredPane.DEFAULT_LAYER);
			thisLayout = new GridBagLayout();
			// A 4-column by 10-row grid with equal small weights and 5-pixel minimums. addPanels
			// and removePanels later switch the row arrays between 10 and 6 rows.
			thisLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			thisLayout.columnWidths = new int[] {5,5,5,5};
			thisLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1,0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
			thisLayout.rowHeights = new int[] {5,5,5,5,5, 5, 5, 5, 5, 5};
			this.setPreferredSize(new java.awt.Dimension(currWidth, currHeight));
			this.setBackground(UIConstants.TRANSLUSENT);
			this.putClientProperty ("JInternalFrame.isPalette", Boolean.TRUE);
			this.setOpaque(false);
			this.getLayeredPane().setOpaque(false);
			this.getRootPane().setOpaque(false);
			mainPanel = new JXPanel();
			mainPanel.setOpaque(false);
			RectanglePainter p;
			TIMcommunicator TIM = new TIMcommunicator(SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS"));
			// The TIM type string MANAGED marks a managed talk group; anything else is treated as
			// ad hoc. The flag is stored on mlNode, picks the border colour here and picks the
			// icon further down.
			boolean isManaged = TIM.getTalkGroupType(incident.getFormatedName()).equals("MANAGED");
			mlNode.setManagedTalkgroup(isManaged);
			mlNode.setTalkgroup(true);
			if(isManaged)
				p = new RectanglePainter(UIConstants.DIALOG_BG_COLOR,UIConstants.MANAGED_TALKGROUP_BOARDER, 8f, AbstractAreaPainter.Style.BOTH);
			else
				p = new RectanglePainter(UIConstants.DIALOG_BG_COLOR,UIConstants.ADHOC_TALKGROUP_BOARDER,8f, AbstractAreaPainter.Style.BOTH);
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
			this.setContentPane(topGlass);
			this.setBorder(BorderFactory.createCompoundBorder(null, null));
			// One press handler on the whole panel hit-tests the small controls with enlarged
			// rectangles, so a near miss still counts.
			incMouseAdapter = new MouseAdapter() {
				public void mouseReleased(MouseEvent evt) {
					rootMouseReleased();
				}

				public void mousePressed(MouseEvent evt) {
					// When GuiUtils.inDelay() is true the press is ignored entirely, including the
					// drag start.
					if(GuiUtils.inDelay()) 
						return;
					rootMousePressed(evt);
					// The resize rectangle grows 10 pixels left and up and 15 right and down. A
					// button at (5, 3) sized 16 x 16 becomes (-5, -7) sized 41 x 41. A hit toggles
					// collapse and returns before any other check.
					Rectangle bounds = jButtonResize.getBounds();
					bounds.setBounds(bounds.x-10, bounds.y-10, bounds.width+25, bounds.height+25);
					if(bounds.contains(evt.getX(), evt.getY())){
						rootComponentResized(null);
						return;
					}
					// getBounds(Rectangle) refills the same Rectangle object, here with the mute
					// button grown by 10 pixels on each side.
					jButtonMuteTx.getBounds(bounds);
					bounds.setBounds(bounds.x-10, bounds.y-10, bounds.width+20, bounds.height+20);
					if(bounds.contains(evt.getX(), evt.getY())){
						if(isAMember && isTxEnabled)
							mouseClickedSendMute(evt,RADIO);
					}
					if(bounds.contains(evt.getX(), evt.getY())){
						if(isAMember && isTxEnabled)
							mouseClickedSendMute(evt,ICOM);
					}	
					
					setLastSpeakerNotifcationOff();
					
					// The close rectangle grows 15 pixels left and up and 10 right and down.
					jButtonClose.getBounds(bounds);
					bounds.setBounds(bounds.x-15, bounds.y-15, bounds.width+25, bounds.height+25);
					if(bounds.contains(evt.getX(), evt.getY())){
						rootInternalFrameClosing();
					}
					// Consuming the press keeps it from reaching other listeners.
					evt.consume();
				}
			};
			mainPanel.addMouseListener(incMouseAdapter);

			incMouseMotionAdapter = new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent evt) {
                    // The new location is the frame origin plus how far the pointer moved since
                    // the press. A frame at (300, 100) pressed at (20, 10) and dragged to (35, 18)
                    // goes to (315, 108).
                    Point curr = getLocation();
                    int x = curr.x + evt.getPoint().x - startDragPoint.x;
                    int y = curr.y + evt.getPoint().y - startDragPoint.y;
					incidentsFrame.getDesktopPane().getDesktopManager().dragFrame(TalkGroupFrame.this, x, y);
				}
			};
			mainPanel.addMouseMotionListener(incMouseMotionAdapter);
			// Routes closing and activation to the shared root handlers, so the window-close path
			// and the close button behave the same.
			incInternalFrameAdapter = new InternalFrameAdapter() {
				public void internalFrameClosing(InternalFrameEvent evt) {
					rootInternalFrameClosing();
				}
				public void internalFrameActivated(InternalFrameEvent evt) {
					rootInternalFrameActivated(evt);
				}
			};
			addInternalFrameListener(incInternalFrameAdapter);
			incComponentAdapter = new ComponentAdapter() {
				public void componentMoved(ComponentEvent evt) {
					rootComponentMoved(evt);
				}
				public void componentResized(ComponentEvent evt) {
					// Only a maximize request gets through. rootComponentResized then clears
					// maximum and toggles the collapsed state, so maximizing acts as the collapse
					// toggle.
					if(!isMaximum())
						return;
					rootComponentResized(evt);
				}
			};
			addComponentListener(incComponentAdapter);

			// The selected icon marks the collapsed state; rootComponentResized keeps the
			// selection in step with isMinimized.
			jButtonResize = new ImageButton(IwsImages.GR_UP_ARR);
			jButtonResize.setSelectedIcon(IwsImages.GR_DOWN_ARR);
			jButtonResize.setSelected(false);
			mainPanel.add(jButtonResize, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 5, 0, 0), 0, 0));
			jButtonResizeMouseAdapter = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					rootComponentResized(null);
				}
			};
			jButtonResize.addMouseListener(jButtonResizeMouseAdapter);
			
			jButtonText = new JLabel();
			mainPanel.add(jButtonText, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 4, 0, 0), 0, 0));
			jButtonText.setPreferredSize(new Dimension(26, 12));
			jButtonText.addMouseListener(new MouseAdapter() {
				// Ignored unless a text notification is pending. Otherwise it expands the frame if
				// collapsed, opens the message panel, and clears both the blinking and the
				// last-speaker entries.
				public void mousePressed(MouseEvent e) {
					if(!textNotification)
						return;
					if(isMinimized){
						rootComponentResized(null);
					}
					if(messagesPanel.isMinimized())
						messagesPanel.maximizeMessagePanel();
					setTextNotification(false);
					setLastSpeakerNotifcationOff();				
				}
			});

			jButtonClose = new ImageButton(IwsImages.REDX);
			// The close button is placed on the panel only for an invited ad hoc talk group, but
			// its listener is attached in every case.
			if(IwsApp.getInstance().getTim().isInvitedAdhocTalkGroup(incident.getFormatedName()))
				mainPanel.add(jButtonClose, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(4, 0, 0, 4), 0, 0));
			jButtonCloseMouseAdapter = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					rootInternalFrameClosing();
				}
			};
			jButtonClose.addMouseListener(jButtonCloseMouseAdapter);
	
			title = new IncidentTitle();
			title.setText(getIncidentName());
			title.setIsSecured(getMLNode().isSecure());
			mainPanel.add(title, new GridBagConstraints(1, 0, 2, 2, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
			title.setIcon(IwsImages.TITLE);
			title.setPreferredSize(new Dimension(223, 28));
			title.setFocusable(false);
			title.setBorder(BorderFactory.createCompoundBorder(null, null));
			// Pressing and releasing the title starts and ends a drag through the same root
			// handlers as the panel; a click also clears the last-speaker entries.
			titleMouseAdapter = new MouseAdapter() {
				public void mouseReleased(MouseEvent evt) {
					rootMouseReleased();
				}

				public void mousePressed(MouseEvent evt) {
					rootMousePressed(evt);
				}
				
				public void mouseClicked(MouseEvent e){					
					setLastSpeakerNotifcationOff();
				}
					
			};
			title.addMouseListener(titleMouseAdapter);
			title.addMouseMotionListener(incMouseMotionAdapter);
            title.setIcon(IwsImages.TITLE);
            title.setPreferredSize(new Dimension(223, 28));
            title.setFocusable(false);
            title.setBorder(BorderFactory.createCompoundBorder(null, null));
            
            JLabel talkGroupIcon = new JLabel();
            // Same managed/ad hoc decision as the border, shown as an icon over the title's right
            // end.
            if(isManaged)
            	talkGroupIcon.setIcon(IwsImages.MANAGED_TALKGROUP);
            else
            	talkGroupIcon.setIcon(IwsImages.ADHOC_TALKGROUP);
            mainPanel.add(talkGroupIcon, new GridBagConstraints(1, 0, 2, 2, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
            
			// jButtonTx starts in the expanded position. addCollpasedView and addExpandedView
			// later move it between layouts.
			jButtonTx = new JButton();            
			addTxButtonExpanded();
			jButtonTx.setIcon(IwsImages.TX);
			jButtonTx.setPressedIcon(IwsImages.TX_ACTIVE);
			jButtonTx.setPreferredSize(new Dimension(104, 52));
			jButtonTx.setFocusable(false);
			jButtonTx.setContentAreaFilled(false);
			jButtonTx.setBorderPainted(false);
			jButtonTxMouseAdapter = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Right-button presses and releases are ignored, so they never key the radio.
					if(SwingUtilities.isRightMouseButton(e)){
						return;
					}
					// A left press sends TX enable true for the radio conduit and shows the active
					// icon, using the selected variant while this group holds PTT. The release
					// below restores the idle icon and sends false. Both steps need a member with
					// TX enabled.
					if(isAMember && isTxEnabled){				
						log.debug("Incident TX pressed.");	
						setLastSpeakerNotifcationOff();
						conduitHandler.sendTXEnable(getMLNode().getId(), ConduitNameType.RADIO.toString(), true);
						if(txSelected){
							jButtonTx.setIcon(IwsImages.TALKGROUP_SEL_TX_ACTIVE);
							jButtonTx.setPressedIcon(IwsImages.TALKGROUP_SEL_TX_ACTIVE);
						}
						else{
							jButtonTx.setIcon(IwsImages.TX_ACTIVE);
							jButtonTx.setPressedIcon(IwsImages.TX_ACTIVE);
						}
						
						jButtonTx.repaint();
					}	
				}

				public void mouseReleased(MouseEvent e) {
					if(SwingUtilities.isRightMouseButton(e)){
						return;
					}
					if(isAMember && isTxEnabled){
						log.debug("Incident TX released.");
						if(txSelected){
							jButtonTx.setIcon(IwsImages.TALKGROUP_SEL_TX);
							jButtonTx.setPressedIcon(IwsImages.TALKGROUP_SEL_TX);	
						}
						else{
							jButtonTx.setIcon(IwsImages.TX);
							jButtonTx.setPressedIcon(IwsImages.TX);
						}
						conduitHandler.sendTXEnable(getMLNode().getId(), ConduitNameType.RADIO.toString(), false);
					}
				}
			};
			jButtonTx.addMouseListener(jButtonTxMouseAdapter);
			// Level bar whose icon setTxVolumeIcon swaps to show receive and transmit activity.
			jButtonTxBar = new JButton();
			mainPanel.add(jButtonTxBar, new GridBagConstraints(0, 2, 1, 2, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 12, 0, 5), 0, 0));
			jButtonTxBar.setIcon(IwsImages.GR_BAR);
			jButtonTxBar.setPreferredSize(new Dimension(20, 52));
			jButtonTxBar.setBorder(new LineBorder(new Color(0,0,0), 1, false));
			jButtonTxBar.addMouseListener(new MouseAdapter() {
	            public void mouseClicked(MouseEvent e){
	            	setLastSpeakerNotifcationOff();
	            }
	        });
			jButtonSelectTx = new JButton();
			mainPanel.add(jButtonSelectTx, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(47, 0, 0, 0), 0, 0));
			jButtonSelectTx.setIcon(IwsImages.SELECT);
			jButtonSelectTx.setPreferredSize(new Dimension(104, 24));
			jButtonSelectTx.setFocusable(false);
			jButtonSelectTx.setBorder(BorderFactory.createCompoundBorder(null, null));
			jButtonSelectTxMouseAdapter = new MouseAdapter() {
				// Only asks to associate or detach the external PTT control with this radio
				// conduit. txSelected and the icons are changed in mouseClickedSelectTx, not here.
				public void mousePressed(MouseEvent e) {
					if(isAMember && isTxEnabled){
						if(txSelected){
							conduitHandler.sendConduitDisAssociateControl(ControlNameType.EXTERNAL_PTT.toString(),getMLNode().getId(),ConduitNameType.RADIO.toString());
						}
						else{
							conduitHandler.sendConduitAssociateControl(ControlNameType.EXTERNAL_PTT.toString(),getMLNode().getId(),ConduitNameType.RADIO.toString());
						}
					}
				}
				public void mouseClicked(MouseEvent e){
	            	setLastSpeakerNotifcationOff();
	            }	
			};
			jButtonSelectTx.addMouseListener(jButtonSelectTxMouseAdapter);
			
			jButtonMuteTx = new JButton();
			// Its disabled icons show when setEnableTX turns it off; its active icons are swapped
			// by setConduitMute and setPatchMute.
			mainPanel.add(jButtonMuteTx, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(7, 9, 2, 3), 0, 0));
			jButtonMuteTx.setIcon(IwsImages.MUTE_INACTIVE);
			jButtonMuteTx.setPressedIcon(IwsImages.MUTE_INACTIVE);
			jButtonMuteTx.setRolloverIcon(IwsImages.MUTE_INACTIVE);
			jButtonMuteTx.setRolloverSelectedIcon(IwsImages.MUTE_INACTIVE);
			jButtonMuteTx.setDisabledIcon(IwsImages.MUTE_DISABLED);
			jButtonMuteTx.setDisabledSelectedIcon(IwsImages.MUTE_DISABLED);
			jButtonMuteTx.setPreferredSize(new Dimension(25, 20));
			jButtonMuteTx.setFocusable(false);
            jButtonMuteTx.setOpaque(true);
			jButtonMuteTx.setContentAreaFilled(false);
            jButtonMuteTx.setBorderPainted(false);
			jButtonMuteTxMouseAdapter = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if(isAMember && isTxEnabled){
						mouseClickedSendMute(e,RADIO);
					}
				}
				public void mouseClicked(MouseEvent e){
	            	setLastSpeakerNotifcationOff();
	            }
			};
			jButtonMuteTx.addMouseListener(jButtonMuteTxMouseAdapter);
			
			// The members bar takes the first bar row, 4, because barButtonOrder starts there.
			membersPanel = new MembersPanel(this);
			addMembersPanel();
			
            SysConfigurator sysCfg = SysConfigurator.getInstance();
            // The map button needs the webMap config to be the string true, in any case. The video
            // button exists only on Windows. Both take rows after members and before activity.
            if("true".equalsIgnoreCase(sysCfg.getConfigAsString("webMap"))){
                showMapButton = this.getShowMapButton();
                addShowMapButton();
            }
            if(System.getProperty("os.name").contains("Windows")){
                showVideoButton = this.getShareVideoButton();
                addVideoShareButton();
            }
			activityPanel = new ActivityPanel(this);					
			addActivityPanel();
			
			messagesPanel = new MessagePanel(this);
			addMessagesPanel();
			
			 // useFileShare is cast straight to Boolean, so the config must hold a Boolean. With
			 // every option on, the rows run members 4, map 5, video 6, activity 7, messages 8 and
			 // shared files 9, filling the 10-row grid.
			 if((Boolean) SysConfigurator.getInstance().getConfig("useFileShare"))
			 {
				sharedFilesPanel = new SharedFilesPanel(this);
				addSharedFilesPanel();	
			 }

	 		// Each 300 ms tick flips the text icon on or off while a notification is pending, so
	 		// the icon blinks with a 600 ms period. Ticks after the flag clears do nothing.
	 		textFlashTimerActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	if(textNotification){	      	               
		                if(bFlashed){
		                    jButtonText.setIcon(null);
		                    bFlashed = false;
		                }
		                else{
		                    jButtonText.setIcon(IwsImages.TEXT);
		                    bFlashed = true;
                        }
		           }
                }
            };
            textFlashTimer = new Timer(300, textFlashTimerActionListener);
        }
        catch (Exception e)
        {
            log.error("",e);
            throw new IllegalStateException(e);
        }
        // The file-notify label is built here, outside the try. Building it also creates
        // fileNotifyButtonTimer, which setFileNotification needs.
        mainPanel.add(getFileNotifyButton(), new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// The collapsed action panel is created up front but joins mainPanel only in
		// addCollpasedView.
		collapsedTGActionPanel = new collapsedTalkGroupActionPanel(this);
	}
	
	/**
	 * Removes the three TX controls and re-adds them 50 pixels further right, with mute lower
	 * down, beside the collapsed action panel. It then shows the last-speaker label with an empty
	 * name.
	 */
	private void addCollpasedView(){
		mainPanel.remove(jButtonTx);
		mainPanel.remove(jButtonSelectTx);
		mainPanel.remove(jButtonMuteTx);
		
		mainPanel.add(collapsedTGActionPanel, 
				new GridBagConstraints(2, 2, 2, 0, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		
		mainPanel.add(jButtonTx, new GridBagConstraints(0, 2, 2, 2, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(2,50, 0, 0), 0, 0));
		mainPanel.add(jButtonSelectTx, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(40,50, 0, 0), 0, 0));
		mainPanel.add(jButtonMuteTx, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 9, 12, 3), 0, 0));
		addLastSpeakerLabel();
		
	}
	
	/**
	 * Reverses addCollpasedView: restores the expanded constraints for the three TX controls and
	 * drops the collapsed panel and the last-speaker label.
	 */
	private void addExpandedView(){
		mainPanel.remove(jButtonTx);
		mainPanel.remove(jButtonSelectTx);
		mainPanel.remove(jButtonMuteTx);
		mainPanel.remove(collapsedTGActionPanel);
		
		mainPanel.add(jButtonTx, new GridBagConstraints(1, 2, 2, 2, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
		mainPanel.add(jButtonSelectTx, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(47, 0, 0, 0), 0, 0));
		mainPanel.add(jButtonMuteTx, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(7, 9, 2, 3), 0, 0));
		removeLastSpeakerLabel();
	}
	
	/**
	 * Container.add first detaches a component from its current parent, so calling this after
	 * addExpandedView just reapplies the same constraints.
	 */
	private void addTxButtonExpanded(){
		mainPanel.add(jButtonTx, new GridBagConstraints(1, 2, 2, 2, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
	}
	
	private void removeTXButton(){
		mainPanel.remove(jButtonTx);
	}
	
	/**
	 * Each add* helper takes the next row from barButtonOrder and increments it, so the call order
	 * in initGUI fixes the vertical order of the bars.
	 */
	private void addMessagesPanel() {
		mainPanel.add(messagesPanel, new GridBagConstraints(0, barButtonOrder++, 8, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(7, 7, 0, 8), 0, 0));
	}
	
	private void addActivityPanel() {
		mainPanel.add(activityPanel, new GridBagConstraints(0, barButtonOrder++, 8, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(7, 7, 0, 8), 0, 0));
	}
	
	private void addMembersPanel() {
		mainPanel.add(membersPanel, new GridBagConstraints(0, barButtonOrder++, 8, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(16, 7, 0, 9), 0, 0));
	}
	
	private void addSharedFilesPanel(){
		mainPanel.add(sharedFilesPanel, new GridBagConstraints(0, barButtonOrder++, 8, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(7, 7, 0, 8), 0, 0));		
	}
	
    private void addShowMapButton(){
        mainPanel.add(showMapButton, new GridBagConstraints(0, barButtonOrder++, 8, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(7, 7, 0, 8), 0, 0));
	}

    private void addVideoShareButton(){
        mainPanel.add(showVideoButton, new GridBagConstraints(0, barButtonOrder++, 8, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(7, 7, 0, 8), 0, 0));
    }
	
	private JLabel getLastSpeakerLabel(){
		JLabel label = new JLabel();
		label.setFont(new Font("Dialog", Font.BOLD, 10));	
		return label;
	}
	
	/**
	 * Joins the label prefix, the speaker name and a time stamp from the current clock. It then
	 * drops leading characters of the name until the whole line measures under 225 pixels; the
	 * prefix and the time are never trimmed. If prefix and time take 180 pixels and each character
	 * about 6, a 7-character name fits (222) and an 8-character one (228) loses its first
	 * character. The result is wrapped in centred HTML.
	 */
	public void setLastSpeakerText(String lastSpeaker){
		if(jLastSpeaker == null)
			jLastSpeaker = getLastSpeakerLabel();
		
		int pixelThreshold = 225;
		String fixedLabel = I18NUtils.getString("ui.dialog.TalkGroup.lastSpeaker");	
		String dynamicText = lastSpeaker;
		Calendar guiTime = Calendar.getInstance();
		String dateStr = " - " + I18NUtils.fromatedDateTime(guiTime.getTime());
		int size = sizeOfString(fixedLabel+dynamicText+dateStr);
		while (size>=pixelThreshold){
			dynamicText=dynamicText.substring(1, dynamicText.length());
			size = sizeOfString(fixedLabel+dynamicText+dateStr);
		}
			
		String html = "<html><p style='text-align:center;'>" + fixedLabel + dynamicText + dateStr + "</p></html>";
		jLastSpeaker.setText(html);
	}
	
	private int sizeOfString(String s){
		// Measures with mainPanel's current graphics context, which Swing provides only while the
		// panel is displayable.
		Graphics graphics = mainPanel.getGraphics();
		int width = graphics.getFontMetrics().stringWidth(s);
		return width;
	}
	/**
	 * The label sits in row 5 across 8 columns. Each collapse resets it to an empty name with a
	 * fresh time stamp.
	 */
	private void addLastSpeakerLabel() {
		if(jLastSpeaker==null)
			jLastSpeaker = getLastSpeakerLabel();	
		setLastSpeakerText("");
		mainPanel.add(jLastSpeaker, new GridBagConstraints(0, 5, 8, 0, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(3,0, 0, 0), 0, 0));
		jLastSpeaker.setVisible(true);
	}
	
	private void removeLastSpeakerLabel() {
		mainPanel.remove(jLastSpeaker);
	}

    /**
     * Clamps the frame to non-negative coordinates and snaps x to the nearest 50-pixel column.
     * IncidentManager may then move the frame again to resolve overlaps, so the location is read
     * again before the invitation frame follows it.
     */
    private void rootComponentMoved(ComponentEvent evt) {
        log.debug("this.componentMoved, event="+evt);
        TalkGroupFrame movedFrame = (TalkGroupFrame) evt.getComponent();
        // With exactly one collision pending, the first move sets visited and the next one resets
        // the count and clears visited.
        if(incidentMgr.getCollisionCount() == 1){
        	if(visited){
        		incidentMgr.resetCollisionCount();
        		visited = false;
        	}
        	else
        		visited = true;
        }
        
        int posX = movedFrame.getLocation().x;
        int posY = movedFrame.getLocation().y;
        
        if(posX < 0)
            posX = 0;
        if (posY < 0)
            posY = 0;
        
		// snap the horizontal position to a 50 pixel grid
		if(posX%50 > 25){
			// Ties round down: 137 gives remainder 37 and becomes 150, while 124 and 125 both
			// become 100.
			posX = posX/50*50 + 50;		
		}else{
			posX = posX/50*50;
		}
		setBounds(posX, posY, movedFrame.getWidth(), movedFrame.getHeight());
		incidentMgr.resolveCollision(movedFrame);
		posX = movedFrame.getLocation().x;
		posY = movedFrame.getLocation().y;
		// Only a position that ends with no outstanding collision is remembered as the last good
		// point.
		if(incidentMgr.getCollisionCount() == 0)
			lastFramePoint = movedFrame.getLocation();
        moveInvitationFrame(posX, posY);
    }
	
	private void moveInvitationFrame(int posX, int posY) {
		// Keeps any invitation frame for this talk group on top of it at the same position.
		InvitationFrame invitationFrame = incidentMgr.getInvitationFrame(this);
		if(invitationFrame != null){
			invitationFrame.setLocation(posX, posY);
		}
	}
	
	/**
	 * Acts as the collapse/expand toggle whatever evt is; the event is only logged. panelsHeight
	 * is the 25-pixel unit plus the members, messages and activity heights plus getDynamicHeight,
	 * minus 9. Collapsing subtracts it and adds LastTalkerPadding; expanding does the opposite. A
	 * collapse followed by an expand therefore restores currHeight as long as the panel heights
	 * did not change in between. orderWindows and updateIncsFrameHeight shift the frames below by
	 * the same amount.
	 */
	public void rootComponentResized(ComponentEvent evt) {
        log.debug("this.componentResized, event="+evt);
		try {
			this.setMaximum(false);
		} catch (PropertyVetoException e) {
			log.debug(e);
		}
        
		int panelsHeight = INC_MEMBER_PANEL_SIZE_CONST+membersPanel.getHeights()+messagesPanel.getHeights()+activityPanel.getHeights()+getDynamicHeight() - 9;
		if(isMinimized){
			currHeight = currHeight + panelsHeight - LastTalkerPadding;
			addPanels();
			addExpandedView();
			addTxButtonExpanded();
			isMinimized = false;
			jButtonResize.setSelected(false);
			setBounds(getX(), getY(), currWidth, currHeight);
			incidentMgr.orderWindows(this, true, panelsHeight);
			incidentsFrame.updateIncsFrameHeight(panelsHeight, true);
		}else{
			// The size just before collapsing is kept in expandedSize.
			expandedSize = this.getSize();
			removePanels();
			addCollpasedView();
			isMinimized = true;
			jButtonResize.setSelected(true);
			currHeight = currHeight - panelsHeight + LastTalkerPadding;
			setBounds(getX(), getY(), currWidth, currHeight);
			incidentMgr.orderWindows(this, false, panelsHeight);
			incidentsFrame.updateIncsFrameHeight(panelsHeight, false);
		}
		// The desktop is only ever enlarged to fit; it does not shrink after a collapse.
		resizeIncidentsFrame(this);
		incidentsFrame.resizeDeskTop();
		revalidate();
		repaint();
	}

	
	private void rootInternalFrameActivated(InternalFrameEvent evt) {
		// A frame activated while maximized is toggled back through rootComponentResized, the same
		// as the resize handler.
		if(isMaximum){
			rootComponentResized(new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED));
		}
		lastFramePoint = new Point(evt.getInternalFrame().getX(), evt.getInternalFrame().getY());
		resizeIncidentsFrame((TalkGroupFrame) evt.getInternalFrame());
	}
	
	/**
	 * DO_NOTHING_ON_CLOSE stops Swing from closing the frame. A confirmed close only sends
	 * member-removal events; it does not dispose the frame.
	 */
	private void rootInternalFrameClosing() {
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		if(isAMember && !isWatchingIncident){
			setLastSpeakerNotifcationOff();
			IwsMLNode localIws = AppContext.instance().getLocalIws();
			CloseConfirmation warningWindow = new CloseConfirmation(getIncidentsFrame(), "IWS", getMLNode().getName(),
					null, I18NUtils.getString("ui.dialog.closeConfirm.leave.title"));
			if (warningWindow != null) {
				warningWindow.toFront();
				warningWindow.setVisible(true);
			}
			// On confirmation the frame first marks itself a non-member, which disables the
			// controls. The helper video member, if it is among the incident's children, is
			// removed before the local IWS.
			if(warningWindow.isConfirmed()){
				setIsAMember(false);
				
				SysConfigurator sysCfg = SysConfigurator.getInstance();
				String helpervnic = sysCfg.getConfigAsString("helpervnic");
				List<MLNode> memberInfo = mlNode.getChildren();
				boolean inIncident = false; 
				for (int i=0; i<memberInfo.size();i++){
					if (memberInfo.get(i).getId().equals(helpervnic)){
						inIncident = true;
						break;
					}
				}
				if (inIncident)
					memberHandler.sendRemoveMember(getMLNode().getId(), helpervnic);
				
				memberHandler.sendRemoveMember(getMLNode().getId(), localIws.getId());
				warningWindow.setVisible(false);
				warningWindow.dispose();
			}
		}
		else{
			// Non-members and watchers get an information dialog instead, because they cannot
			// leave by closing.
			IDialog dialog = new MessageMLDialog(IncidentsFrame.getInstance(), "Watching Incident",
					"You are no longer a member of this incident. Please remove\nall member channels to close this incident. ",
					AbstractMLDialog.MessageType.INFO_TYPE);
			dialog.showDialog();
			dialog.disposeDialog();			
		}
	}
		
	/**
	 * Toggles the local PTT selection. Selecting first unselects any other patch through
	 * IncidentManager, then, given a real event, broadcasts patchUri as selected. Unselecting
	 * broadcasts the fixed null patch URI. With a null evt, state and icons change but no event is
	 * sent.
	 */
	public void mouseClickedSelectTx(MouseEvent evt) {
		if(!txSelected){
			incidentMgr.unselectPatch();
			txSelected = true;
			title.setIcon(IwsImages.TITLE_SEL_TX);
			if(evt!=null)
				IwsApp.getInstance().sendEventPatchSelect(patchUri,false);
			jButtonSelectTx.setIcon(IwsImages.UNSELECT);
			jButtonTx.setIcon(IwsImages.TALKGROUP_SEL_TX);
		}
		else{
			txSelected = false;
			if(evt!=null)
				IwsApp.getInstance().sendEventPatchSelect("PATCH/null/null",true);
			jButtonSelectTx.setIcon(IwsImages.SELECT);
			jButtonTx.setIcon(IwsImages.TX);
		}
		title.repaint();
		jButtonTx.repaint();
	}	

	
	/**
	 * Left button only. Nothing happens if the incident has no conduit of that name, and a name
	 * other than the ICOM or RADIO conduit type is logged and dropped. The stored muted flag goes
	 * out as the RX-enable value: muted true asks to enable receive, unmuted false asks to disable
	 * it. Only setConduitMute or setPatchMute change the button icon.
	 */
	private void mouseClickedSendMute(MouseEvent e,String mutedPatch){
		if (e.getButton() == MouseEvent.BUTTON1){				
			ConduitNode conduit = getMLNode().getConduitByName(mutedPatch);
			if(conduit != null){
				boolean muteToggle = false;
				if(ConduitNameType.ICOM.toString().equals(mutedPatch)){
					muteToggle = isIcomPatchMuted;
				}
				else if(ConduitNameType.RADIO.toString().equals(mutedPatch)){
					muteToggle = isTxPatchMuted;
				}
				else{
					log.error("Not implemented");
					return;
				}
	            conduitHandler.sendRXEnable(getMLNode().getId(), conduit.getName(), muteToggle);
			}			
		}
	}

	
	/**
	 * Ends the desktop-manager drag begun in rootMousePressed and brings the invitation frame
	 * along.
	 */
	private void rootMouseReleased() {
		incidentsFrame.getDesktopPane().getDesktopManager().endDraggingFrame(this);
		moveInvitationFrame(getX(),getY());
	}

	/**
	 * Records the press point for mouseDragged and starts a desktop-manager drag; each press must
	 * be paired with rootMouseReleased.
	 */
	private void rootMousePressed(MouseEvent evt) {
		startDragPoint = evt.getPoint();
		incidentsFrame.getDesktopPane().getDesktopManager().beginDraggingFrame(this);		
	}
	
	/**
	 * Restores the 10-row grid and shows every bar. The member holder is reinitialised before it
	 * becomes visible.
	 */
	private void addPanels(){
        thisLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
		thisLayout.rowHeights = new int[] {5,5,5,5, 5, 5, 5, 5, 5, 5};
		mainPanel.setLayout(thisLayout);
		activityPanel.setVisible(true);
		membersPanel.getMemberHolderPanel().reinit();
		membersPanel.setVisible(true);
		messagesPanel.setVisible(true);
		if(sharedFilesPanel!=null){
			sharedFilesPanel.setVisible(true);	
		}
		if (showMapButton!=null){
			showMapButton.setVisible(true);
		}
		if (showVideoButton!=null){
			showVideoButton.setVisible(true);
		}
	}
	
	/**
	 * Cuts the grid to 6 rows so the hidden bars leave no empty rows in the collapsed frame.
	 */
	private void removePanels(){
        thisLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1,0.1, 0.1};
		thisLayout.rowHeights = new int[] {5,5,5,5,5, 5};
		mainPanel.setLayout(thisLayout);
		activityPanel.setVisible(false);
		membersPanel.setVisible(false);
		messagesPanel.setVisible(false);
		if(sharedFilesPanel != null){
			sharedFilesPanel.setVisible(false);
		}
		if (showMapButton!=null){
			showMapButton.setVisible(false);
		}
		if (showVideoButton!=null){
			showVideoButton.setVisible(false);
		}
	}
	
	/**
	 * Grows the frame (maxed) or shrinks it by size pixels, tells the incidents frame, shifts the
	 * frames below through orderWindows, and keeps the invitation frame aligned.
	 */
	public void redraw(boolean maxed, int size){
		if(maxed){
			incidentsFrame.updateIncsFrameHeight(size, true);
			currHeight += size;
			setBounds(getX(), getY(), currWidth, currHeight);
			incidentMgr.orderWindows(this, true, size);
			moveInvitationFrame(getX(), getY());
		}
		else{
			incidentsFrame.updateIncsFrameHeight(size, false);
			currHeight -= size;
			setBounds(getX(), getY(), currWidth, currHeight);
			incidentMgr.orderWindows(this, false, size);
			moveInvitationFrame(getX(), getY());
		}
	}

	/**
	 * Only enlarges the desktop. A frame at (600, 400), 300 wide with currHeight 335, needs 900 x
	 * 735, and each desktop dimension is raised only if it is smaller.
	 */
	private void resizeIncidentsFrame(TalkGroupFrame frame){
		int posX = frame.getLocation().x;
		int posY = frame.getLocation().y;
		posX += frame.getWidth();
		posY += frame.getCurrHeight();
		if(posX>IncidentsFrame.getDpWidth())
			incidentsFrame.setDpWidth(posX);
		if(posY>IncidentsFrame.getDpHeight())
			incidentsFrame.setDpHeight(posY);
	}
	
	/**
	 * Callers may be on any thread. Off the event dispatch thread the icon update is queued with
	 * invokeLater, so it runs later on that thread.
	 */
	public void setConduitActive(final ConduitNode node, final boolean isActive){
		if(!SwingUtilities.isEventDispatchThread()){
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					if(ConduitNameType.RADIO.toString().equals(node.getName())){
						setTxVolumeIcon(isActive);
					}
					else if(ConduitNameType.ICOM.toString().equals(node.getName())){
						setIcomVolumeIcon(isActive);
					}			
				}				
			});
		}
		else{
			if(ConduitNameType.RADIO.toString().equals(node.getName())){
				setTxVolumeIcon(isActive);
			}
			else if(ConduitNameType.ICOM.toString().equals(node.getName())){
				setIcomVolumeIcon(isActive);
			}
		}
	}
	
	/**
	 * While active, the bar is green, red when only transmitting, and orange when transmitting and
	 * receiving. While inactive it is grey, green if still receiving, and red if transmitting,
	 * which wins over receiving.
	 */
	public void setTxVolumeIcon(boolean on){
		if( jButtonTxBar == null ){
			return;
		}
		if( on ) {
			ImageIcon icon = IwsImages.GREEN_BAR;
			if(this.isTxTransmitting() && this.isTxReceiving()){
				icon = IwsImages.ORANGE_BAR;
			}
			else if (this.isTxTransmitting() ){
				icon = IwsImages.RED_BAR;
			}
			jButtonTxBar.setIcon(icon);
		}
		else {
			ImageIcon icon = IwsImages.GR_BAR;
			if(this.isTxReceiving()){
				icon = IwsImages.GREEN_BAR;
			}
			if(this.isTxTransmitting()){
				icon = IwsImages.RED_BAR;
			}
			jButtonTxBar.setIcon(icon);
		}
		jButtonTxBar.repaint();
	}
	
	/**
	 * Records the enable flag only; the buttons are not redrawn until checkIsAMember runs
	 * setEnableTX.
	 */
	public void setConduitEnable(ConduitNode node, boolean enable) {
		if(ConduitNameType.RADIO.toString().equals(node.getName())){
			isTxEnabled = enable;
		}
		else if(ConduitNameType.ICOM.toString().equals(node.getName())){
			isIcomEnabled = enable;
		}
	}
	
	/**
	 * Disabling TX also resets the radio patch's mute display to unmuted, when such a patch is
	 * found.
	 */
	public void setEnableTXPatch(boolean enable) {
		isTxEnabled = enable;
		PatchNode radioPatch = getPatchNode(RADIO);
		if(null != radioPatch && !isTxEnabled){
			setPatchMute(radioPatch.getPatchUri(), false);
		}
	}
	
	public void setEnableIcomPatch(boolean enable) {
		isIcomEnabled = enable;
		PatchNode icomPatch = getPatchNode(ICOM);
		if(null != icomPatch && !isIcomEnabled){
			this.setPatchMute(icomPatch.getPatchUri(), false);
		}
	}
	
	/**
	 * Disabling greys the TX and select icons and drops any PTT selection, so a later enable
	 * starts unselected.
	 */
	private void setEnableTX(boolean enable) {
		if(enable){
			jButtonTx.setIcon(IwsImages.TX);
			jButtonTx.setPressedIcon(IwsImages.TX);
			jButtonSelectTx.setIcon(IwsImages.SELECT);		
		}
		else{			
			jButtonTx.setIcon(IwsImages.GR_TX);
			jButtonTx.setPressedIcon(IwsImages.GR_TX);
			txSelected = false;
			jButtonSelectTx.setIcon(IwsImages.GR_SELECT);
		}
		jButtonMuteTx.setEnabled(enable);
	}

	/**
	 * Returns the last location of this frame
	 */
	public Point getLastFramePoint() {		
		return lastFramePoint;
	}
	
	/**
	 * Keeps the first URI it receives and ignores later calls. When icom appears past the first
	 * character, the last four characters are replaced by radio, so ".../icom" becomes ".../radio"
	 * and the stored URI names the radio patch.
	 */
	public void setPatchUri(String patchUriIcom){
		if(patchUri==null){
			if(patchUriIcom.indexOf("icom")>0){//TODO change so this is not hard codded
				int newLength = patchUriIcom.length() - 4;
				patchUriIcom = patchUriIcom.substring(0, newLength);
				patchUriIcom = patchUriIcom.concat("radio");
			}
			patchUri = patchUriIcom;
		}
	}
	public String getPatchUri() {
		return patchUri;
	}
	
	/**
	 * Returns true if intercom is selected, otherwise false.
	 */
	public boolean isIcomSelected() {
		return icomSelected;
	}
	

	/**
	 * Returns true if TX is selected, otherwise false.
	 */
	public boolean isTxSelected() {
		return txSelected;
	}


	public JButton getJButtonSelectTx() {
		return jButtonSelectTx;
	}

	/**
	 * Returns IncidentsFarme
	 */
	public IncidentsFrame getIncidentsFrame() {
		return incidentsFrame;
	}
	
	/**
	 * Return the current Height
	 */
	public int getCurrHeight(){
		return currHeight;
	}
	
	/**
	 * Return the IncidentName
	 */
	public String getIncidentName() {
		return incidentName;
	}
	
	/** 
	 * Return the incidentNode
	 */	
	public IncidentNode getIncident() {
		return incidentNode;
	}
	
	public MembersPanel getMembersPanel() 
	{
		return membersPanel;
	}
	public ActivityPanel getActivityPanel() 
	{
		return activityPanel;
	}
	public MessagePanel getMessagesPanel() 
	{
		return messagesPanel;
	}

	/**
	 * Re-evaluates the controls at once, so an invitation in progress disables them.
	 */
	public void setBeingInvited(boolean isBeingInvited) {
		this.isBeingInvited=isBeingInvited;
		checkIsAMember();
	}
	
	/**
	 * Turning on starts the blink timer and, on a remote client (isRemote config, read as a
	 * Boolean), plays the alert sound; a missing sound is only logged. Turning off stops the timer
	 * and blanks the icon, because the last tick may have left it showing.
	 */
	public void setTextNotification(boolean b){
		textNotification = b;
		if(b){
			textFlashTimer.start();
			SysConfigurator sysCfg = SysConfigurator.getInstance();
			Boolean isRemoteClient = (Boolean) sysCfg.getConfig("isRemote");
			if (isRemoteClient.booleanValue()){	
				try {	
					Player player;
					player = GuiUtils.createMediaPlayer(msgAlertUrl,false);
					player.start();
				} catch(NoDataSourceException e){
					log.error("Alert audio cant not be found");
				} catch (Exception e) {
					log.error("", e);
				}	
			}
		}else{
			textFlashTimer.stop();
			jButtonText.setIcon(null);
		}
	}
	/**
	 * Drops every entry for this incident's id from the shared last-speaker queue.
	 */
	public void setLastSpeakerNotifcationOff(){
		PriorityQueue lastSpeaker = this.getIncidentsFrame().getLastSpeakerQueue();
		lastSpeaker.removeAllActorsHave(this.getMLNode().getId());
	}
	/**
	 * Same pattern as setTextNotification, but with the FlashButtonTimer created in
	 * getFileNotifyButton, so that label must exist and dispose must not have run.
	 */
	public void setFileNotification(boolean enable){
		this.fileNotification = enable;
		if(enable){
			this.fileNotifyButtonTimer.start();
			SysConfigurator sysCfg = SysConfigurator.getInstance();
			Boolean isRemoteClient = (Boolean) sysCfg.getConfig("isRemote");
			if (isRemoteClient.booleanValue()){	
				try {		
					Player player;
					player = GuiUtils.createMediaPlayer(msgAlertUrl,false);
					player.start();
				} catch(NoDataSourceException e){
					log.error("Alert audio cant not be found");
				} catch (Exception e) {
					log.error("", e);
				}	
			}
		}else{
			this.fileNotifyButtonTimer.stop();
			this.getFileNotifyButton().setIcon(null);
		}
	}
	
	/**
	 * Becoming a member ends watching mode before the controls are re-evaluated.
	 */
	public void setIsAMember(boolean isAMember) {
		this.isAMember=isAMember;
		if(isAMember) isWatchingIncident = false;
		checkIsAMember();
	}
	

	/**
	 * Only the radio conduit has a mute button here; other conduit names are ignored. All four
	 * icon states are set so hover and press show the same mute state.
	 */
	public void setConduitMute(ConduitNode node, boolean mutedToggle){
		if(ConduitNameType.RADIO.toString().equals(node.getName())){
			isTxPatchMuted = mutedToggle;
			if(isTxPatchMuted){
				jButtonMuteTx.setIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteTx.setPressedIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteTx.setRolloverIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteTx.setRolloverSelectedIcon(IwsImages.MUTE_ACTIVE);
			}else{
				jButtonMuteTx.setIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteTx.setPressedIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteTx.setRolloverIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteTx.setRolloverSelectedIcon(IwsImages.MUTE_INACTIVE);
			}
			jButtonMuteTx.repaint();	
		}
	}	

	/**
	 * Same effect as setConduitMute, but the radio patch is recognised from its URI.
	 */
	@Override
	public void setPatchMute(IwsUri patchUri, boolean mutedToggle){
		if(IwsUriUtils.isRadioPatch(patchUri)){
			isTxPatchMuted = mutedToggle;
			if(isTxPatchMuted){
				jButtonMuteTx.setIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteTx.setPressedIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteTx.setRolloverIcon(IwsImages.MUTE_ACTIVE);
				jButtonMuteTx.setRolloverSelectedIcon(IwsImages.MUTE_ACTIVE);
			}else{
				jButtonMuteTx.setIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteTx.setPressedIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteTx.setRolloverIcon(IwsImages.MUTE_INACTIVE);
				jButtonMuteTx.setRolloverSelectedIcon(IwsImages.MUTE_INACTIVE);
			}
			jButtonMuteTx.repaint();	
		}
	}
	
	/**
	 * Plays the PTT sound whether or not the client is remote; errors are only logged.
	 */
	public void PTTNotification(){
		try {		
			Player player;
			player = GuiUtils.createMediaPlayer(pttUrl,false);
			player.start();
		} catch(NoDataSourceException e){
			log.error("Alert audio cant not be found");
		} catch (Exception e) {
			log.error("", e);
		}	
	}
	/**
	 * Release all resources when not using this anymore!
	 */
	public void dispose(){
		removeMouseListener(incMouseAdapter);
		removeMouseMotionListener(incMouseMotionAdapter);
		if (title!=null) title.removeMouseMotionListener(incMouseMotionAdapter);
		removeInternalFrameListener(incInternalFrameAdapter);
		removeComponentListener(incComponentAdapter);
		if(jButtonClose!=null && jButtonCloseMouseAdapter!=null) jButtonClose.removeMouseListener(jButtonCloseMouseAdapter);
		if(title!=null && titleMouseAdapter!=null) title.removeMouseListener(titleMouseAdapter);
		if(jButtonTx!=null && jButtonTxMouseAdapter!=null) jButtonTx.removeMouseListener(jButtonTxMouseAdapter);
		if(jButtonSelectTx!=null && jButtonSelectTxMouseAdapter!=null) jButtonSelectTx.removeMouseListener(jButtonSelectTxMouseAdapter);
		
		if(textFlashTimer!=null && textFlashTimer.isRunning())
        	textFlashTimer.stop();
		if(fileNotifyButtonTimer!=null && fileNotifyButtonTimer.isRunning())
			fileNotifyButtonTimer.stop();
        if(jButtonMuteTx!=null && jButtonMuteTxMouseAdapter!=null) jButtonMuteTx.removeMouseListener(jButtonMuteTxMouseAdapter);
		textFlashTimer=null;
		fileNotifyButton = null;
		fileNotifyButtonTimer = null;
        textFlashTimerActionListener=null;
        timerActionListener=null;
        timerIntercomTALKActionListener=null;
        thisLayout=null;
        if (membersPanel!=null && membersPanel.getMemberHolderPanel()!=null)
        	membersPanel.dispose();
        membersPanel=null;
        if(activityPanel !=null)
        	activityPanel.dispose();
        activityPanel = null;
        if(messagesPanel!=null)  messagesPanel.dispose();
        messagesPanel=null;
        if(sharedFilesPanel!=null) sharedFilesPanel.dispose();
        sharedFilesPanel=null;
        incidentMgr=null;
        incidentName=null;
        incidentNode=null;
        jButtonClose=null;
        if(jButtonResize!=null && jButtonResizeMouseAdapter!=null) jButtonResize.removeMouseListener(jButtonResizeMouseAdapter);
        jButtonResize=null;
        jButtonSelectTx=null;
        jButtonText=null;
        jButtonTx=null;
        jButtonTxBar=null;
        jButtonMuteTx=null;
        title.dispose();
	    title=null;
	    ghostDropListener=null;
	    incMouseMotionAdapter=null;
	    incMouseAdapter=null;
	    incInternalFrameAdapter=null;
	    incComponentAdapter=null;
	    jButtonResizeMouseAdapter=null;
	    jButtonCloseMouseAdapter=null;
	    titleMouseAdapter=null;
	    jButtonSelectTxMouseAdapter=null;
	    jButtonTxMouseAdapter=null;
	    jButtonIcomMouseAdapter=null;
	    jButtonMuteIcomMouseAdapter=null;
	    jButtonMuteTxMouseAdapter=null;
	    fontMetrics=null;
	    mainPanel.setBackgroundPainter(null);
	    mainPanel.removeAll();
	    mainGlass.removeAll();
	    topGlass.removeAll();
	    this.getLayeredPane().removeAll();
	    this.getRootPane().removeAll();
	    mainPanel=null;
	    mainGlass=null;
	    topGlass=null;
	    fadePanel=null;
	    slideOutPanel=null;
	    conduitHandler=null;
	    memberHandler=null;
	    this.removeAll();
        // deleteIncidentMap goes through getIncidentsFrame, so it runs before incidentsFrame is
        // nulled, and super.delete comes last.
        deleteIncidentMap();
        incidentsFrame=null;
        super.delete();
	}	

	public boolean isMinimized() {
		return isMinimized;
	}
	
	/**
	 * If it's watching the incident then this is true, otherwise it's false.
	 */
	public boolean isWatchingIncident() {
		return isWatchingIncident;
	}
	
	/**
	 * Sets this IncidentFrame is watching mode. 
	 */
	public void setAsWatchingIncident() {
		this.isWatchingIncident = true;
		if(!getActivityPanel().isMinimized){
			MouseEvent me = new MouseEvent(getActivityPanel(), 0, 0, 0, 0, 0, 0, false);
			getActivityPanel().jButtonUpMouseClicked(me);
		}
		if(!getMessagesPanel().isMinimized()){
			MouseEvent me = new MouseEvent(getMessagesPanel(), 0, 0, 0, 0, 0, 0, false);
			getMessagesPanel().jButtonUpMouseClicked(me);
		}
		if (getSharedFilesPanel()!=null && !getSharedFilesPanel().isMinimized())
			getSharedFilesPanel().jButtonUpMouseClicked(null);
		this.isWatchingIncident = true;		
		checkIsAMember();
	}
	
	public void setGhostDropListener(GhostDropListener listener){
		this.ghostDropListener = listener;
	}
	
	public GhostDropListener getGhostDropListener() {
		return ghostDropListener;
	}
	
	/**
	 * Only 1 means secure; any other value clears the flag. Unlike the boolean overload it does
	 * not pass the flag to the title, and it needs title to exist.
	 */
	public void setSecure(int patchSecure) {
		secureIncident = (patchSecure==1?true:false);
		title.repaint();
	}
	
	@Override
	public void setSecure(boolean isSecure){
		// title is null while this runs from the constructor, before initGUI; initGUI then copies
		// the flag from the node.
		secureIncident = isSecure;	
		if(title != null){
			title.setIsSecured(secureIncident);
			title.repaint();
		}
		
	}
	
	/**
	 * Shows a 50 x 50 spinner, centred in the fade glass layer with an auto-hide timer value of
	 * 1000, so the caller never has to remove it.
	 */
	public void showAutoHideBusyLabel(){
		JPanel busyPanel = new RoundCornerPanel();
		busyPanel.setOpaque(false);
		final JXBusyLabel busyLabel = new JXBusyLabel(new Dimension(50,50));
		busyLabel.setOpaque(false); 
		busyLabel.getBusyPainter().setHighlightColor(new Color(44, 61, 146).darker());
		busyLabel.getBusyPainter().setBaseColor(new Color(168, 204, 241).brighter());
		busyLabel.getBusyPainter().setPoints(15);
		busyLabel.getBusyPainter().setTrailLength(5);
		busyLabel.setBusy(true);
		busyPanel.add(busyLabel);
		fadePanel.setCenter(true);
		fadePanel.setAutoHideTimer(1000);
		fadePanel.showJPanelAt(busyPanel, 100, 0);		
	}
	
	/**
	 * @return the sharedFilesPanel
	 */
	public SharedFilesPanel getSharedFilesPanel() {
		return sharedFilesPanel;
	}

	/**
	 * Built once, lazily. A press does nothing unless a file notification is pending; otherwise it
	 * expands a collapsed frame, opens the shared-files bar through its up button, and clears the
	 * notification.
	 */
	@Override
	public JLabel getFileNotifyButton() {
		if(fileNotifyButton == null){
			fileNotifyButton = new JLabel();
			fileNotifyButton.setBackground(IwsImages.SMART_LINK_GRAY);
			fileNotifyButton.setPreferredSize(new Dimension(26, 12));
			fileNotifyButton.setFocusable(false);
			fileNotifyButton.setBorder(BorderFactory.createCompoundBorder(null, null));
			fileNotifyButton.setOpaque(false);
			fileNotifyButtonTimer = new FlashButtonTimer(300, fileNotifyButton, IwsImages.FILE_NOTIFY, null);
			fileNotifyButton.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if(!fileNotification)
						return;
					if(isMinimized){
						rootComponentResized(null);
					}
					if(sharedFilesPanel.isMinimized())
						sharedFilesPanel.buttonUp.doClick();
					setFileNotification(false);
				}
			});
		}
		return fileNotifyButton;
	}
	
    /**
     * Paints its own background image, secure overlay and shrinking title text; it does not call
     * JLabel's painting.
     */
    class IncidentTitle extends JLabel {
        /**
         * Soft references let the three title images be reclaimed under memory pressure; each is
         * reloaded from IwsImages when its reference has been cleared.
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

        /**
         * TX selection takes priority over intercom selection. Both selected images use black
         * text, and the plain title uses white.
         */
        public void paintComponent(Graphics g) {
	        if (isTxSelected){
	            im = srTitleSelTx == null ? null : srTitleSelTx.get();
	            if (im == null) {
		            im = IwsImages.TITLE_SEL_TX;
		            srTitleSelTx = new SoftReference<ImageIcon>(im);
	            }
	             g.setColor(Color.BLACK);
	        }else if(isIcomSelected){
	            im = srTitleSelIcom == null ? null : srTitleSelIcom.get();
	            if (im == null) {
		            im = IwsImages.TITLE_SEL_ICOM;
		            srTitleSelIcom = new SoftReference<ImageIcon>(im);
	            }
	            g.setColor(Color.BLACK);
	        }else{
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
			String incidentStr = this.getText();
			String fontName = "Arial";
			// Titles containing Chinese characters switch to a font able to show them; others use
			// Arial.
			if(GuiUtils.containChineseChar(incidentStr.toCharArray())){
				fontName = "SimSun";
			}
			g.setFont(new Font(fontName, Font.BOLD, fontSize));
			
			// Shrinks the bold font one point at a time until the text fits in 200 pixels. The
			// text is then centred on x = 108 at baseline 18, so a 150-pixel string starts at x =
			// 33.
			while((incidentStr!=null) && (fontMetrics.stringWidth(incidentStr) > 200) ){
				g.setFont(new Font(fontName, Font.BOLD, --fontSize));	
				fontMetrics = g.getFontMetrics();
			}
			// draw the string with the computed font
			g.drawString(incidentStr, 108 - fontMetrics.stringWidth(incidentStr) / 2, 18);
			im = null;
			iconImage = null;
			incidentStr = null;
        }
	    /**
	     * Clears the image caches; dispose calls it before nulling title.
	     */
	    protected void dispose(){
	    	this.srTitleSelTx=null;
	    	this.srTitleSelIcom=null;
	    	this.srTitle=null;
	    	this.im=null;
	    }
    }

	@Override
	public void fireFileShare(DnDFileIdentifier file) {
		StringBuilder strBuilder = new StringBuilder();
		if (!file.isFileLocal()){
			 strBuilder.append(I18NUtils.getString("ui.activity.log.shareBy",	GuiUtils.getFormatedLogTime(),file.getFileName(), file.getSourceEp().getFormatedName()));
		}else{
			strBuilder.append(I18NUtils.getString("ui.activity.log.weShare", GuiUtils.getFormatedLogTime(),file.getLocation()));
		}
		if(!StringUtils.isEmpty(file.getFileSize())){
			strBuilder.append(" (");
			strBuilder.append(GuiUtils.formatFileSize(file.getFileSize()));
			strBuilder.append(")");
		}
		strBuilder.append("\n");
		this.getActivityPanel() .writeText(strBuilder.toString());
	}


    /**
     * Return true if the tx patch is receiving media, otherwise false.
     */
	@Override
	public boolean isTxReceiving() {
		// After dispose membersPanel is null, and all four media queries report false.
		return membersPanel != null ? membersPanel.isTxReceving() : false;
	}

    /**
     * Return true if the intercom patch is receiving media, otherwise false.
     */
	@Override
	public boolean isIcomReceiving(){
		return membersPanel != null ? membersPanel.isIcomReceving() : false;
	}
	
    /**
     * Return true if the tx patch is sending media, otherwise false.
     */
	@Override
	public boolean isTxTransmitting() {
		return membersPanel != null ? membersPanel.isTxTransmitting() : false;
	}
	
    /**
     * Return true if the intercom patch is sending media, otherwise false.
     */
	@Override
	public boolean isIcomTransmitting(){
		return membersPanel != null ? membersPanel.isIcomTransmitting() : false;
	}

	
	/**
	 * Return the PatchNode whose alias contains the specified patchType,
	 * or null if patchType is empty.
	 */
	@Override
	public PatchNode getPatchNode(String patchType) {
		PatchNode patch = null;
		if(StringUtils.isEmpty(patchType) || incidentNode == null){
			return patch;
		}
		Iterator i = incidentNode.getChildren().iterator();
		while (i.hasNext()){
			patch = (PatchNode) i.next();
			if(patch.getAlias().indexOf(patchType) > 0){
				return patch;
			}
		}
		return patch;
	}
	
	/**
	 * Counts how many 300-pixel frames fit across the scroll pane, never fewer than one: a
	 * 950-pixel width gives 3, and 250 gives 0, raised to 1.
	 */
	public int getColumnSizeByWorkspace(){
		final int DEFAULT_COLUMN_SIZE = 1;
		int columnSize = (int) (incidentsFrame.getDesktopScrollpane().getSize().getWidth() / TalkGroupFrame.DEFAULT_WIDTH);
		if(columnSize<DEFAULT_COLUMN_SIZE){
			columnSize = DEFAULT_COLUMN_SIZE;
		}
		return columnSize;
	}
	
	/**
	 * frame is attached when it lies in the same column and its top is at most 2 pixels below this
	 * frame's tracked bottom; overlap counts too. With y 100 and currHeight 335 the bottom is 435,
	 * so a frame at y 437 is attached and one at 438 is not.
	 */
	public boolean isAttachedBelow(TalkGroupFrame frame){
		boolean ret = false;
		if(frame == null){
			return ret;
		}
		int bottom = getY() + getCurrHeight();
		int targetTop = frame.getY();
		if(isSameColumn(frame) && (targetTop - bottom) <= 2){
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Unlike isAttachedBelow, this uses the real height plus padding for the bottom and accepts
	 * horizontal offsets up to and including the width.
	 */
	public boolean isAttachedBelowBy(TalkGroupFrame bottomFrame, int padding){
		boolean ret = false;
		int posX = getX();
		int width = getWidth();
		int bottom = getY() + getHeight() + padding;
		int targetTop = bottomFrame.getY();
		if(Math.abs(bottomFrame.getX() - posX) >=0 && 
		   Math.abs(bottomFrame.getX() - posX) <= width && 
		   (targetTop - bottom) <= 2){
			   ret = true;
		}
		return ret;
	}
	
	/**
	 * Same column means the x positions differ by strictly less than this frame's width.
	 */
	public boolean isSameColumn(TalkGroupFrame frame){
		return Math.abs(frame.getX()-getX())<getWidth();
	}
	
	/**
	 * Checks only the vertical gap, more than 2 pixels, with no column test.
	 */
	public boolean hasGapBelow(TalkGroupFrame belowFrame){
		boolean ret = false;
		if(belowFrame == null){
			return ret;
		}
		int bottom = getY() + getCurrHeight();
		int targetTop = belowFrame.getY();
		if(targetTop - bottom > 2){
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Sorts by key and formats each entry as key, colon, space, value: {2=B, 1=A} gives "1: A"
	 * then "2: B".
	 */
	private String[] channelSelectionToArray(Map<Integer, String> channelSelections){
		String[] strArray = new String[channelSelections.size()];
		Object[] keyString = channelSelections.keySet().toArray();
		Arrays.sort(keyString);
		for(int i = 0; i < keyString.length; i++){
			StringBuffer buff = new StringBuffer();
			buff.append(keyString[i]).append(": ");
			buff.append(channelSelections.get(keyString[i]));
			strArray[i] = buff.toString();
		}
		return strArray;
	}
	
	@Override
	public String promptMediaChannel(Map<Integer, String> channelSelections, String epName) {
		Object[] optionText = channelSelectionToArray(channelSelections);
		int fontsize = epName.length()>=52 ? 1 : 2;
		String value = OptionListDialog.showOptionListDialog(
				getIncidentsFrame(), 
				I18NUtils.getString("ui.dialog.multiChan.title"), 
				true, 
				I18NUtils.getString("ui.dialog.multiChan.body",fontsize, epName, getIncidentName()), 
				optionText);
		String retValue;
		if(value == null){
			retValue = "0";
		}
		else{
			String[] temp = value.split(": ");
			retValue = temp[0];
		}
		return retValue;
	}
	
	@Override
	public IncidentMLNode getMLNode() {
		return mlNode;
	}

	@Override
	public void setMLNode(IncidentMLNode mlNode) {
		this.mlNode = mlNode;
	}
	
	@Override
	public ConduitEventHandler getConduitHandler() {
		return conduitHandler;
	}
	
	@Override
	public MLFTPClient getInstanceOfFTPClient() {
		SysConfigurator sysCfg = SysConfigurator.getInstance();
		MLFTPClient ret = null;
		Boolean isRemoteClient = (Boolean) sysCfg.getConfig("isRemote");
		if (!isRemoteClient.booleanValue()){
			return ret;
		}
		IncidentMLNode gbcMgr = AppContext.instance().getGlobalConduitMgr();
		ConduitNode node = gbcMgr.getConduitByName(ConduitNameType.DROPZONE.toString());
		if(node == null){
			log.warn("The file dropzone is not provide");
			return ret;
		}
		URL url = GuiUtils.parseFtpUrl(node.getFlow());
		if(url == null){
			log.error("FTP dropzone url is not given correctly");
			return ret;
		}
		String password = sysCfg.getConfigAsString("password");
		ret = new MLFTPClient(url, password);
		return ret;
	}

	/**
	 * Same checks as getInstanceOfFTPClient, but the client is stored in ftpClient, and a missing
	 * dropzone is logged as an error.
	 */
	private void initFTPClient(){
		SysConfigurator sysCfg = SysConfigurator.getInstance();
		Boolean isRemoteClient = (Boolean) sysCfg.getConfig("isRemote");
		if (!isRemoteClient.booleanValue()){
			return;
		}
		IncidentMLNode gbcMgr = AppContext.instance().getGlobalConduitMgr();
		ConduitNode node = gbcMgr.getConduitByName(ConduitNameType.DROPZONE.toString());
		if(node == null){
			log.error("The file dropzone is not provide");
			return;
		}
		URL url = GuiUtils.parseFtpUrl(node.getFlow());
		if(url == null){
			log.error("FTP dropzone url is not given correctly");
			return;
		}
		String password = sysCfg.getConfigAsString("password");
		ftpClient = new MLFTPClient(url, password);
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mlNode == null) ? 0 : mlNode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof TalkGroupFrame))
			return false;
		TalkGroupFrame other = (TalkGroupFrame) obj;
		if (mlNode == null) {
			if (other.mlNode != null)
				return false;
		} else if (!mlNode.equals(other.mlNode))
			return false;
		return true;
	}
	/**
	 * The map and video buttons are created lazily and stay null when their feature is off, which
	 * is why the layout and height code checks them for null.
	 */
	private JButton showMapButton;
	private JButton showVideoButton;
	/**
	 * Index of the map's work tab. The tab's close listener sets it to -1; deleteIncidentMap
	 * leaves it unchanged.
	 */
	private int mapTabIndex;
	private FXMapPane map;
	/**
	 * Next grid row for a bar. Rows 0 to 3 hold the title and TX controls, so the bars start at 4.
	 */
	private int barButtonOrder = 4;
	
	/**
	 * A second press focuses the existing map tab instead of opening another.
	 */
	private JButton getShowMapButton(){
		if(showMapButton == null){
			showMapButton = new ImageButton(IwsImages.SHOW_MAP_ACTIVE);
			showMapButton.setPressedIcon(IwsImages.SHOW_MAP_PRESS);
			showMapButton.setDisabledIcon(IwsImages.SHOW_MAP_GREYOUT);
            showMapButton.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent e) {
                    if(map != null){
                        getIncidentsFrame().setFocusedTab(mapTabIndex);
                    }else{
                        addIncidentMap(getMLNode());
                    }
                }
            });
		}
		return showMapButton;
	}
	
    /**
     * The share result is passed to the collapsed action panel, so its copy of the control shows
     * the same state.
     */
    protected JButton getShareVideoButton(){
        if (showVideoButton == null){
            showVideoButton = new ImageButton(IwsImages.START_SHARE_READY);
            showVideoButton.setPressedIcon(IwsImages.START_SHARE_PRESSED);
            showVideoButton.setDisabledIcon(IwsImages.START_SHARE_GREYOUT);
            showVideoButton.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent e) {
                    boolean result = videoButtonFunction();
                    ((collapsedTalkGroupActionPanel) collapsedTGActionPanel).updateVideoShare(result);
                }
            });
        }
        return showVideoButton;
    }
    
    /**
     * Toggles video sharing through the helper member named by the helpervnic config, returning
     * true only when a share was started or stopped. Without a configured video device it warns
     * and returns false. Because helper membership is checked only when the incident has a video
     * conduit, exactly one of the four branches below applies.
     */
    public boolean videoButtonFunction(){
    	log.info("Video Share Pressed...");
    	SysConfigurator sysCfg = SysConfigurator.getInstance();
    	QueryVideoDevices currentDevices = new QueryVideoDevices();
    	String helpervnic = sysCfg.getConfigAsString("helpervnic");
    	boolean inIncident = false;
    	boolean VideoConduit = false;
    	IDialog dialog;

    	if (IWSProperties.getInstance().getAppProperty("videoDevice")==null){
    		log.info("No device selected");
    		dialog = new MessageMLDialog(IncidentsFrame.getInstance(), I18NUtils.getString("ui.incFrame.videoShare.boxDialog"), I18NUtils.getString("ui.incFrame.videoShare.noselectedDevice"), AbstractMLDialog.ButtonType.OK_TYPE, AbstractMLDialog.MessageType.WARNING_TYPE);
    		dialog.showDialog();	
    		return false;
    	}
    				    	
    	// Any conduit of kind VIDEO counts; the loop keeps scanning after a match.
    	List<ConduitNode> ConduitInfo = mlNode.getAllConduits();
    	for (int i=0; i < ConduitInfo.size();i++){
    		if(ConduitInfo.get(i).getType().equals(ConduitKindType.VIDEO)){
    			VideoConduit=true;
    		}	
    	}
    	if (VideoConduit){
	    	List<MLNode> memberInfo = mlNode.getChildren();
	    	for (int i=0; i<memberInfo.size();i++){
	    		if (memberInfo.get(i).getId().equals(helpervnic)){
	    			inIncident = true;
	    			break;
	    		}
	    	}
    	}

    	// Start case: no video conduit here and no incident recorded in vnicCurrInc. The
    	// configured device must still be listed by QueryVideoDevices, or a warning is shown and
    	// false returned.
    	if (!(inIncident) && !VideoConduit && sysCfg.getConfigAsString("vnicCurrInc").equals("")){
    		if(!currentDevices.querydevies().contains(IWSProperties.getInstance().getAppProperty("videoDevice"))){
    			log.info("Device No longer available");
    			dialog = new MessageMLDialog(IncidentsFrame.getInstance(), I18NUtils.getString("ui.incFrame.videoShare.boxDialog"), I18NUtils.getString("ui.incFrame.videoShare.deviceNoLongerAvail"), AbstractMLDialog.ButtonType.OK_TYPE, AbstractMLDialog.MessageType.WARNING_TYPE);
        		dialog.showDialog();	
    			return false;
    		}else{
    			log.info("Start share and bring into "+ helpervnic + " incident");		
    			(new Thread (new startVideo(IWSProperties.getInstance().getAppProperty("videoDevice"),sysCfg.getConfigAsString("appHost")))).start();
    			MLEventImpl event = new MLEventImpl(EventType.CREATEINCCONDUIT);
    			event.setProperty("Name", helpervnic);
    			event.setProperty("Description", "v=0\n"+
    											 "o=- 0 0 IN IP4 127.0.0.1\n"+
    											 "s=No Name\n"+
    											 "c=IN IP4 "+ sysCfg.getConfigAsString("appHost")+"\n"+
    											 "t=0 0\n"+
    											 "a=tool:libavformat 56.11.1"+ "00\n"+
    											 "m=video 9554 RTP/AVP 96\n"+
    											 "a=rtpmap:96 H264/90000\n"+
    											 "a=fmtp:96 packetization-mode=1\n");
    			event.setProperty("Type","video");
    			event.setProperty("IncidentNetId", mlNode.getId());
    			conduitHandler.sendEvent(event);
    			sysCfg.setConfig("vnicCurrInc",mlNode.getId());
    		}		
    	}else if (inIncident && VideoConduit){
    		log.info("Stop share and remove "+ helpervnic);	
    		stopVideo vidStop = new stopVideo ();
    		vidStop.stopVideo();
    		memberHandler.sendRemoveMember(mlNode.getId(),helpervnic);
    		sysCfg.setConfig("vnicCurrInc","");
    	}else if(!inIncident && VideoConduit){
			dialog = new MessageMLDialog(IncidentsFrame.getInstance(), I18NUtils.getString("ui.incFrame.videoShare.boxDialog"), I18NUtils.getString("ui.incFrame.videoShare.VNICInIncident"), AbstractMLDialog.ButtonType.OK_TYPE, AbstractMLDialog.MessageType.WARNING_TYPE);	
    		dialog.showDialog();
    		return false;
    	}else if (!sysCfg.getConfigAsString("vnicCurrInc").equals("")){
    		dialog = new MessageMLDialog(IncidentsFrame.getInstance(), I18NUtils.getString("ui.incFrame.videoShare.boxDialog"), I18NUtils.getString("ui.incFrame.videoShare.VNICBusy"), AbstractMLDialog.ButtonType.OK_TYPE, AbstractMLDialog.MessageType.WARNING_TYPE);
    		dialog.showDialog();
    		return false;
    	}

    	return true;
	}
    
    /**
     * Creates the map pane, opens it in a work tab, and loads the map URL for appHost and the
     * current locale tag. A background process waits up to 10000 ms on the pane's wait object if
     * the page has not loaded, then pins the members only when loading succeeded. The tab is
     * focused either way.
     */
    public void addIncidentMap(IncidentMLNode mlNode){
    	WebPaneFactory factory = new FXPaneFactory();
    	map = (FXMapPane) factory.createMapPane();
    	String tip = I18NUtils.getString("ui.mainFrame.workSpace.tab.incidentMap.tooltips",mlNode.getName());
    	// The tab's close listener clears map and sets mapTabIndex to -1, so the next button press
    	// builds a new map.
    	mapTabIndex = getIncidentsFrame().addWorkTab(mlNode.getName(), map, tip, true, new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
            	map = null;
            	mapTabIndex = -1;
            }
        });  	
    	SysResourceManager sysRes = SysResourceManager.getInstance();
    	String hostName = SysConfigurator.getInstance().getConfigAsString("appHost");
 		map.loadURL(sysRes.getMapURL(hostName,I18NUtils.getSelectedLocale().toLanguageTag()));
 		ProcessManager pm = ProcessManager.getInstance();
 		pm.addProcessAndExecute(new AbstractProcess<Boolean>(){
			@Override
			protected Boolean execute() throws Exception {
				Boolean ret = Boolean.TRUE;
				if(!map.isLoaded()){
					synchronized (map.getWaitObject()){
						try {
							map.getWaitObject().wait(10000);
						} catch (InterruptedException e) {
							log.error("", e);
						}
					}	
				}
				if(map.isLoaded() && !map.isLoadFailed()){
					addCurrentMemberToMap();
	 			}
	 			else{
	 				ret = Boolean.FALSE;
	 			}
				getIncidentsFrame().setFocusedTab(mapTabIndex);
				return ret;
			}
 			
 		});
 		
    }
    
    
    public FXMapPane getMap(){
    	return map;
    }
	
	@Override
	public void addCurrentMemberToMap(){
		List list = getMembersPanel().getMemberHolderPanel().getMembers();
		boolean isAnyOneAdded = false;
		for(Object o : list){
			EndpointMLNode node = null;
			if(o instanceof IwsPanel){
				node = ((IwsPanel) o).getMLNode();
			}
			else if(o instanceof ChannelPanel){
				node = ((ChannelPanel) o).getMLNode();
			}
			if(addMemberToMap(node)){
				isAnyOneAdded = true;
			}
		}
		if(isAnyOneAdded){
			map.zoomeToBounds();
		}
	}
	
 	@Override
 	public boolean addMemberToMap(EndpointMLNode node){
 		boolean isAdded = false;
		if(node != null && map != null && map.isLoaded()){
			Location loc = node.getIncidentMember(getMLNode()).getLocation();
			if(loc != null){
				MapPin pin = new MapPin.Builder().setId(node.getId())
												 .setDescription(node.getFormatedName())
												 .setPinType(node.getNodeType().toString())
												 .setLon(loc.getLongitude())
												 .setLat(loc.getLatitude())
												 .setPinIndex(node.getIconIndex()).build();
				addMemberToMap(pin);
				isAdded = true;
			}
		}
		return isAdded;
	}
 	
 	@Override
 	public void addMemberToMap(MapPin pin){
 		if(map != null){
 			map.addPin(pin.getId(), pin);
 		}
	}
 	
 	@Override
 	public void removeMemberFromMap(String id){
 		if(map != null){
 			map.removePin(id);
 		}
	}
 	
 	@Override
 	public void deleteIncidentMap(){
 		if(map != null){
 			getIncidentsFrame().removeWorkTab(mapTabIndex);
 			map = null;
 		}
	}
	
    /**
     * Starts at 252 pixels, adds 29 for file share and 28 for the web map, and adds 26 on Windows
     * for the video button. All three give 252 + 29 + 28 + 26 = 335.
     */
    private int getDefaultHeight()
    {
        final int ORIGINAL_HEIGHT = 252;
        int ret = ORIGINAL_HEIGHT;

        //check if file share is enabled
        SysConfigurator sysCfg = SysConfigurator.getInstance();
        if((Boolean) sysCfg.getConfig("useFileShare"))
            ret += INC_MEMBER_PANEL_SIZE_CONST+FILE_SHARE_PADDING;

        if("true".equalsIgnoreCase(sysCfg.getConfigAsString("webMap")))
        	ret += INC_MEMBER_PANEL_SIZE_CONST-1+FILE_SHARE_PADDING;

        if(System.getProperty("os.name").contains("Windows"))
            ret += 26;

        return ret;
    }

    /**
     * Adds up the heights of the optional bars with their spacing, starting from 8. A 20-pixel
     * shared-files bar adds 28, a 24-pixel map button adds 50, and a 24-pixel video button adds
     * 28, for 114 in all.
     */
    private int getDynamicHeight()
    {
        int ret = 8;
        if(sharedFilesPanel!= null)
            ret += sharedFilesPanel.getHeight() + 8;
        if (showMapButton!=null)
            ret += showMapButton.getHeight() + 4 + 22;
        if (showVideoButton!=null)
            ret += showVideoButton.getHeight() + 4;
        return ret;
    }

    /**
     * Returns -1 after the user closes the map tab, and the last index otherwise.
     */
    public int getMapTabIndex(){

        return mapTabIndex;

    }
}
