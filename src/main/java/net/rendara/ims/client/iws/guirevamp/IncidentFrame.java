/*
 * Base internal frame for one incident, holding its title bar, the transmit and intercom controls,
 * and the member, message, activity and optional shared-file, map and video panels. Click handlers
 * and conduit or patch callbacks update shared flags (selection, mute, enable, notification) and
 * swap button icons to match. Geometry helpers compare frame edges so frames can be stacked in
 * columns. Height lives in currHeight, which redraw or a panel restore changes. A map tab is
 * filled by a background process once loaded, and dispose unhooks listeners, stops timers and
 * drops references before the superclass dispose.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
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
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.InternalFrameAdapter;

import net.dalnovan.ims.client.activity.ActivityLogWriter;
import net.dalnovan.ims.client.common.MLFTPClient;
import net.dalnovan.ims.client.common.browser.FXMapPane;
import net.dalnovan.ims.client.common.browser.FXPaneFactory;
import net.dalnovan.ims.client.common.browser.MapPin;
import net.dalnovan.ims.client.common.browser.WebPaneFactory;
import net.dalnovan.ims.client.common.decorators.GlassPanelUI;
import net.dalnovan.ims.client.common.decorators.SlideOutPanelUI;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.priorityquque.PriorityQueue;
import net.dalnovan.ims.client.common.process.AbstractProcess;
import net.dalnovan.ims.client.common.process.ProcessManager;
import net.dalnovan.ims.client.common.widgets.RoundCornerPanel;
import net.dalnovan.ims.client.event.handlers.base.ConduitEventHandler;
import net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory;
import net.dalnovan.ims.client.event.handlers.base.MemberEventHandler;
import net.dalnovan.ims.client.model.ConduitNameType;
import net.dalnovan.ims.client.model.ConduitNode;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.Location;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.dndfilelist.DnDFileIdentifier;
import net.rendara.ims.client.iws.app.IwsApp;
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

public abstract class IncidentFrame extends JInternalFrame {

	private static Log	log							= LogFactory
															.getLog(IncidentFrame.class);
	
        
	/**
	 * Column width used by getColumnSizeByWorkspace to count how many frames fit side by side.
	 */
	private static final int DEFAULT_WIDTH = 300;
	/**
	 * Padding added after the shared files panel and after the map button in getDynamicHeight.
	 */
	private static final int FILE_SHARE_PADDING = 4;
	private static final int DEFAULT_HEIGHT = 282;
    /**
     * Padding added after the video button in getDynamicHeight.
     */
    private static final int VIDEO_SHARE_PADDING = 15;
	
    private static final int ORIGINAL_HEIGHT = 249;
    /**
     * Height counted for the title row when the file notification handler restores a minimized
     * frame.
     */
    public static final int INC_MEMBER_PANEL_SIZE_CONST=25;
	public static final String ICOM= "icom";
	public static final String RADIO = "radio";
    /**
     * Mute state for the intercom and transmit patches, kept in step with the mute button icons by
     * setConduitMute and setPatchMute.
     */
    private boolean isIcomPatchMuted=false;
    private boolean isTxPatchMuted=false;
        
	

	static {
		// Loads the JXLayer and SwingX classes eagerly when this class is initialized. A missing
		// class is only logged, so this class still loads and the failure shows up later, when
		// those types are used.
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

	/**
	 * Text flash timer action listener.
	 */
	private ActionListener					textFlashTimerActionListener;
	/** Reference to the main frame */
	private IncidentsFrame					incidentsFrame;
	/** Owner incident manager */
	private IncidentManager					incidentMgr;
	/** incident ghost drop listener */
	private GhostDropListener				ghostDropListener;
	/** current incident frame height */
	private int								currHeight;

	/** current incident frame width */
	private int								currWidth;
        Dimension expandedSize;
	/** Font metrics used to center the title */
	FontMetrics								fontMetrics;
	/** Used during drag to hold the last frame point */
	private Point							lastFramePoint;
	/** Used during drag to hold the point the drag started at */
	private Point							startDragPoint;
	/** Name of incident */
	private String							incidentName;
	/** Radio patch uri of this incident */
	private String							patchUri;
	/** Reference to incident node */
	private IncidentNode					incidentNode	= null;

	/**
	 * Multi-leg incident node; hashCode and equals depend on this field alone.
	 */
	private IncidentMLNode					mlNode			= null;
	/** Flag indicating transmit selected/unselected */
	private boolean							txSelected		= false;
	/** Flag indicating intercom selected/unselected */
	private boolean							icomSelected	= false;

	/** patch trnasmit status */
        private boolean							isTxEnabled	= false;
	/** patch intercom status */
	private boolean							isIcomEnabled	= false;

	/**
	 * Content pane resides on MainPanel<br>
     * NOTE: DO NOT removeAll to main panel, unless you know what you are doing!
	 */
	private JXPanel mainPanel;
	/** Flag indicating secure incident? */
	private boolean							secureIncident	= false;
	/** Not really being used at this time */
	private boolean							visited			= false;

	/**
	 * mainGlass wraps the content panel and topGlass wraps mainGlass; fadePanel must be set before
	 * showAutoHideBusyLabel is called.
	 */
	private JXLayer<JPanel>					mainGlass;
	private JXLayer<JXLayer<JPanel>>		topGlass;
	private GlassPanelUI					fadePanel;
	private SlideOutPanelUI					slideOutPanel;

	// ======================================================
	// APPEARANCE
	// ======================================================

	/**
	 * Creates a frame for a multi-leg incident.
	 * 
	 * @param mlIncNode
	 *            Multi-leg incident node.
	 * @param incMgr
	 *            Owner incMgr.
	 * @param incsFrame
	 *            Owner incFrame.
	 */
	public IncidentFrame(IncidentMLNode mlIncNode, IncidentManager incMgr, IncidentsFrame incsFrame) {
	}

	public IncidentFrame(IncidentNode incNode, IncidentManager incMgr, IncidentsFrame incsFrame) {
	}

	/**
	 * Default - Called when incident node changes. Used to determine whether
	 * current user is a member of incident, to enable/disable invitation
	 * management menu items, etc.
	 */
	protected void checkIsAMember() {
	}

	/**
	 * Moves the invitation frame the manager holds for this incident, if there is one; redraw
	 * passes this frame's own top-left corner so the invitation frame follows a resize.
	 */
	private void moveInvitationFrame(int posX, int posY) {
		InvitationFrame invitationFrame = incidentMgr.getInvitationFrame(this);
		if (invitationFrame != null) {
			invitationFrame.setLocation(posX, posY);
		}
	}
		
	// ---------------
	// TRANSMISSION
	// ---------------

	/**
	 * Handles selection/deselection of incTransmitButton, recolor them
	 * appropriately.
	 */
	public void mouseClickedSelectTx(MouseEvent evt) {
		// Toggles the transmit selection: a selected patch is deselected, otherwise this one is
		// selected. A null evt marks a programmatic call, so flags and icons change but no
		// patch-select event is sent.
		if (this.txSelected) {
			txSelected = false;
			title.setIcon(IwsImages.TITLE);
			if (evt != null) {
				// Deselection sends the placeholder patch URI with the flag true, the same call
				// the intercom deselect makes.
				IwsApp.getInstance().sendEventPatchSelect("PATCH/null/null", true);
			}
			jButtonSelectTx.setIcon(IwsImages.SELECT);
			jButtonTx.setIcon(IwsImages.TX);
		}
		else {
			// The manager is asked to release the current patch selection before this frame marks
			// itself as selected.
			incidentMgr.unselectPatch();
			txSelected = true;
			title.setIcon(IwsImages.TITLE_SEL_TX);
			if (evt != null) {
				// Transmit selection passes false as the second argument, while intercom selection
				// passes true.
				IwsApp.getInstance().sendEventPatchSelect(this.patchUri, false);
			}
			jButtonSelectTx.setIcon(IwsImages.UNSELECT);
			jButtonTx.setIcon(IwsImages.SEL_TX);
		}

		// paintComponent of the title draws from these flags, not from the label icon, so the flag
		// must be set and the title repainted for the change to show.
		title.setIsTxSelected(txSelected);
		title.repaint();
		jButtonTx.repaint();
	}

	// ---------------
	// INTERCOM
	// ---------------

	/**
	 * Handles selection/deselection of incIcom, recolor them appropriately.
	 */
	public void mouseClickedSelectIcom(MouseEvent evt) {
		// Same toggle as mouseClickedSelectTx, applied to the intercom patch, with the same rule
		// for a null evt.
		if (icomSelected) {
			icomSelected = false;
			title.setIcon(IwsImages.TITLE);

			if (evt != null) {
				IwsApp.getInstance().sendEventPatchSelect("PATCH/null/null", true);
			}
			jButtonSelectIcom.setIcon(IwsImages.SELECT);
			jButtonIcom.setIcon(IwsImages.ICOM);

		}
		else {
			incidentMgr.unselectPatch();
			icomSelected = true;
			title.setIcon(IwsImages.TITLE_SEL_ICOM);
			if (evt != null) {
				IwsApp.getInstance().sendEventPatchSelect(this.patchUri, true);
			}
			jButtonSelectIcom.setIcon(IwsImages.UNSELECT);
			jButtonIcom.setIcon(IwsImages.SEL_ICOM);
		}

		title.setIsIcomSelected(icomSelected);
		title.repaint();
	}

	/** Incident text label */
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

	/**
	 * Shows the member, message, activity and optional panels again.
	 */
	private void addPanels() {
		// Restores ten grid rows of weight 0.1 and height 5 for the full panel set, which
		// removePanels cuts to six. The layout is set again so the panel uses the new row arrays.
		thisLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1 };
		thisLayout.rowHeights = new int[] { 5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
		mainPanel.setLayout(thisLayout);

		activityPanel.setVisible(true);
		// The member holder is reinitialized before the members panel becomes visible again.
		membersPanel.getMemberHolderPanel().reinit();
		membersPanel.setVisible(true);
		messagesPanel.setVisible(true);
		// Shared files, map and video are optional, so each is shown only when it exists.
		if(sharedFilesPanel != null) {
			sharedFilesPanel.setVisible(true);
		}
		if(showMapButton != null) {
			showMapButton.setVisible(true);
		}

        if(showVideoButton != null) {
            showVideoButton.setVisible(true);
        }
	}

	/**
	 * Hides the member, message, activity and optional panels.
	 */
        
	private void removePanels() {
		// Six rows remain for the minimized frame. Hidden panels keep their state until addPanels
		// shows them again.
		thisLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
		thisLayout.rowHeights = new int[] { 5, 5, 5, 5, 5, 5};
		mainPanel.setLayout(thisLayout);

		activityPanel.setVisible(false);
		membersPanel.setVisible(false);
		messagesPanel.setVisible(false);
		if(sharedFilesPanel != null) {
			sharedFilesPanel.setVisible(false);
		}
		if(showMapButton != null) {
			showMapButton.setVisible(false);
		}
		if(showVideoButton != null){
			showVideoButton.setVisible(false);
        }
	}

	/**
	 * Grows the frame by size pixels when maxed is true and shrinks it otherwise. The incidents
	 * frame height, currHeight and the bounds change, the manager reorders windows by the same
	 * amount, and the invitation frame follows. For example, currHeight 282 with size 100 becomes
	 * 382, then 282 again.
	 */
	public void redraw(boolean maxed, int size) {
		if (maxed) {
			incidentsFrame.updateIncsFrameHeight(size, true);
			currHeight += size;
			
			setBounds(getX(), getY(), currWidth, currHeight);
			incidentMgr.orderWindows(this, true, size);
			moveInvitationFrame(getX(), getY());

		}
		else {
			incidentsFrame.updateIncsFrameHeight(size, false);
			currHeight -= size;
			
			setBounds(getX(), getY(), currWidth, currHeight);
			incidentMgr.orderWindows(this, false, size);
			moveInvitationFrame(getX(), getY());
		}
		
	}
	
	/**
	 * Enlarges the desktop extent so the frame's right and bottom edges fit, and never shrinks it.
	 * For example, a frame at x 600 with width 300 reaches 900, which replaces a desktop width of
	 * 850 but not one of 1000. The bottom edge uses currHeight, not getHeight.
	 */
	private void resizeIncidentsFrame(IncidentFrame frame) {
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
	 * Conduit activity can arrive off the Swing thread, so the icon update is then posted to the
	 * event dispatch thread; on that thread it runs at once. Only the radio and intercom conduit
	 * names change an icon; any other conduit is ignored.
	 */
	public void setConduitActive(final ConduitNode node, final boolean isActive) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (ConduitNameType.RADIO.toString().equals(node.getName())) {
						setTxVolumeIcon(isActive);
					} else
					if (ConduitNameType.ICOM.toString().equals(node.getName())) {
						setIcomVolumeIcon(isActive);
					}
				}
			});
		} else {
			if (ConduitNameType.RADIO.toString().equals(node.getName())) {
				setTxVolumeIcon(isActive);
			} else
			if (ConduitNameType.ICOM.toString().equals(node.getName())) {
				setIcomVolumeIcon(isActive);
			}
		}
	}
	
	/**
	 * While the conduit is active the bar is orange when transmitting and receiving, red when only
	 * transmitting, and green otherwise. When it turns off the bar starts grey, becomes green if
	 * receiving, then red if transmitting, which overrides green. The method returns early while
	 * the button does not exist.
	 */
	public void setTxVolumeIcon(boolean on) {
		if (this.jButtonTxBar == null) {
			return;
		}
		if (on) {
			// on, then update and represent the Tx usage
			ImageIcon icon = IwsImages.GREEN_BAR;
			if (isTxTransmitting() && isTxReceiving()) {
				icon = IwsImages.ORANGE_BAR;
			} else if (isTxTransmitting()) {
				icon = IwsImages.RED_BAR;
			}
			jButtonTxBar.setIcon(icon);
		} else {
			// now turn off, then revert to the receiving or transmitting indication if any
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
	
	/**
	 * Same scheme as setTxVolumeIcon for the intercom bar, except the off case tests receiving
	 * first in an else-if, so receiving together with transmitting shows green here.
	 */
	public void setIcomVolumeIcon(boolean on) {
		if (this.jButtonIcomBar == null) {
			return;
		}
		if (on) {
			// on, then update and represent the Icom usage
			ImageIcon icon = IwsImages.GREEN_BAR;
			if (isIcomTransmitting() && isIcomReceiving()) {
				icon = IwsImages.ORANGE_BAR;
			} else if (isIcomTransmitting()) {
				icon = IwsImages.RED_BAR;
			}
			jButtonIcomBar.setIcon(icon);
		} else {
			// now turn off, then revert to the receiving or transmitting indication if any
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
	

	/**
	 * Records the enable flag only. Unlike setEnableTXPatch and setEnableIcomPatch, it leaves the
	 * mute display unchanged.
	 */
	public void setConduitEnable(ConduitNode node, boolean enable) {
		if (ConduitNameType.RADIO.toString().equals(node.getName())) {
			isTxEnabled = enable;
		} else if (ConduitNameType.ICOM.toString().equals(node.getName())) {
			isIcomEnabled = enable;
		}
	}
    
    /**
     * Disabling transmit also resets the transmit mute display to unmuted for the patch that
     * getPatchNode returns for "radio". Enabling changes only the flag.
     */
    public void setEnableTXPatch(boolean enable) {
        isTxEnabled = enable;
        PatchNode radioPatch = getPatchNode("radio");
        if (radioPatch != null) {
            if (!isTxEnabled){
                setPatchMute(radioPatch.getPatchUri(), false);
            }
        }
    }

	/**
	 * Intercom counterpart of setEnableTXPatch: disabling resets the intercom mute display for the
	 * "icom" patch.
	 */
	public void setEnableIcomPatch(boolean enable) {
		isIcomEnabled = enable;
                PatchNode icomPatch = getPatchNode("icom");
                
                if(icomPatch != null){
                    if(!isIcomEnabled){
                    setPatchMute(icomPatch.getPatchUri(), false);
                    }
                }
	}

	public Point getLastFramePoint() {
		return lastFramePoint;
	}

	/**
	 * Only the first call takes effect while patchUri is still null. A URI containing "icom" after
	 * position 0 has its last four characters replaced by "radio", so "P/1/icom" becomes
	 * "P/1/radio". Any other URI is stored unchanged.
	 */
	public void setPatchUri(String patchUriIcom) {
		if (patchUri == null) {
			if (patchUriIcom.indexOf("icom") > 0) {
				int newLength = patchUriIcom.length() - 4;
				patchUriIcom = patchUriIcom.substring(0, newLength);
				patchUriIcom = patchUriIcom.concat("radio");				
			}
			patchUri = patchUriIcom;
		}
	}

	public String getPatchUri() {
		return this.patchUri;
	}

	public boolean isIcomSelected() {
		return icomSelected;
	}

	public boolean isTxSelected() {
		return txSelected;
	}

	/**
	 * @return the jButtonSelectTx
	 */
	public JButton getJButtonSelectTx() {
		return jButtonSelectTx;
	}

	/**
	 * @return the jButtonSelectIcom
	 */
	public JButton getJButtonSelectIcom() {
		return jButtonSelectIcom;
	}

        
    public boolean isBeingInvited() {
        return isBeingInvited;
    }

	/** Tell us whether current user has been invited. */
	private boolean	isBeingInvited	= false;

	/** Flag indicates whether the user is already a member. */
	private boolean	isAMember		= false;

	/** Flag indicates whether the user is watching this incident. */
	private boolean	isWatchingIncident		= false;

	/**
	 * True while the frame shows only its title rows; the file notification press handler expands
	 * it again.
	 */
	private boolean	isMinimized		= false;

	private boolean	textNotification	= false;

	private boolean fileNotification = false;
	/** Flash timer for text notification */
	private Timer		textFlashTimer;
	private boolean		bFlashed			= false;
	/** Flash timer for file notification */
	private FlashButtonTimer fileNotifyButtonTimer;

	/**
	 * Created lazily by getFileNotifyButton together with its flash timer, and cleared in dispose.
	 */
	private JLabel fileNotifyButton;

	private final String MSG_ALERT = "newmsg.wav";
	/**
	 * Sound played for text and file alerts, only on a remote client.
	 */
	private URL msgAlertUrl;
	
	private final String PTT_WAV = "motoSound.wav";	
        /**
         * Sound played by PTTNotification.
         */
        private URL pttUrl;
       
	private MLFTPClient ftpClient;

	/* ---- getters/setters ---- */
	public IncidentsFrame getIncidentsFrame() {
		return incidentsFrame;
	}

        public int getCurrHeight(){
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

    public ActivityLogWriter getLogWriter() {
        return activityLogWriter;
    }

	/**
     * Sets indicator whether this IncidentFrame is being invited.
     */
	public void setBeingInvited(boolean isBeingInvited) {
		this.isBeingInvited = isBeingInvited;
		this.checkIsAMember();
	}

	/**
	 * Sets the text notification flag.<br>
	 * <br>
	 * When the flag is set, the text notification button starts to flash and,
	 * on a remote client, an alert sound is played. Otherwise the flashing stops.
	 * 
	 * @param b
	 *            Notification flag
	 */
	public void setTextNotification(boolean b) {
		// Turning on starts the flash timer and, only when the "isRemote" config value is true,
		// plays the message alert. A missing media source is logged and does not stop the
		// flashing.
		textNotification = b;
		if (b) {
			textFlashTimer.start();
			SysConfigurator sysCfg = SysConfigurator.getInstance();
			Boolean isRemoteClient = (Boolean) sysCfg.getConfig("isRemote");
			if (isRemoteClient) {
				try {
					Player player = GuiUtils.createMediaPlayer(this.msgAlertUrl, false);
					player.start();
				} catch (NoDataSourceException e) {
					log.error("Alert audio cant not be found");
				} catch (Exception e) {
					log.error("", e);
				}
			}
		}
		else {
			textFlashTimer.stop();
			// Clearing the icon keeps the label from staying in its flashed state when the timer
			// stops mid-cycle.
			jButtonText.setIcon(null);
		}
	}
	
	/**
	 * Gets last speaker info queue and removes all actors of this incident from it.
	 */
	public void setLastSpeakerNotifcationOff() {
		// Removes from the shared last-speaker queue every entry whose actors carry this
		// incident's ML node id, so mlNode must already be set.
		PriorityQueue lastSpeaker = getIncidentsFrame().getLastSpeakerQueue();
		lastSpeaker.removeAllActorsHave(this.getMLNode().getId());		
	}
	
	/**
	 * Sets the file notification flag and starts or stops the flashing.
	 * 
	 * @param enable
	 */
	public void setFileNotification(boolean enable) {
		// Uses fileNotifyButtonTimer, which only getFileNotifyButton creates, so the label must
		// have been requested before this is called. The alert sound follows the same remote-only
		// rule as setTextNotification.
		this.fileNotification = enable;
		if (enable) {
			fileNotifyButtonTimer.start();
			SysConfigurator sysCfg = SysConfigurator.getInstance();
			Boolean isRemoteClient = (Boolean) sysCfg.getConfig("isRemote");
			if (isRemoteClient) {
				try {
					Player player = GuiUtils.createMediaPlayer(this.msgAlertUrl, false);
					player.start();
				} catch (NoDataSourceException e) {
					log.error("Alert audio cant not be found");
				} catch (Exception e) {
					log.error("", e);
				}
			}
		}
		else {
			fileNotifyButtonTimer.stop();
			getFileNotifyButton().setIcon(null);
		}
	}

	/**
	 * Sets whether current user is a member of this incident, and invoke
	 * {@link #checkIsAMember() checkIsAMember()}.
	 */
	public void setIsAMember(boolean isAMember) {
		// Becoming a member ends watch-only mode; losing membership leaves the watch flag as it
		// is. checkIsAMember then refreshes the state that depends on membership.
		this.isAMember = isAMember;
		if (isAMember)
			this.isWatchingIncident = false;
		this.checkIsAMember();
	}
        	/**
	 * Updates the mute state and mute button icons of the given conduit.
	 * 
	 * @param node
	 *            Conduit whose mute state changed.
	 * @param mutedToggle
	 *            New mute state.
	 */
	public void setConduitMute(ConduitNode node, boolean mutedToggle) {

		// Each branch sets the normal, pressed, rollover and rollover-selected icons together, so
		// no button state shows a stale mute icon. Only the intercom and radio conduit names are
		// handled.
		if (ConduitNameType.ICOM.toString().equals(node.getName())) {
			isIcomPatchMuted = mutedToggle;
			if(isIcomPatchMuted){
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
			if(isTxPatchMuted){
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
	
	/**
	 * Same display update as setConduitMute, but keyed on the patch URI type instead of the
	 * conduit name. A URI that is neither an intercom nor a radio patch is ignored.
	 */
	public void setPatchMute(IwsUri patchUri, boolean mutedToggle){
		if (IwsUriUtils.isIcomPatch(patchUri)) {
			isIcomPatchMuted = mutedToggle;
			if(isIcomPatchMuted){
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
			if(isTxPatchMuted){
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
	
	
	/**
	 * Plays the push-to-talk sound on every client, unlike the remote-only alerts; failures are
	 * only logged.
	 */
	public void PTTNotification() {
		try {
			Player player = GuiUtils.createMediaPlayer(this.pttUrl, false);
			player.start();
		} catch (NoDataSourceException e) {
			log.error("Alert audio cant not be found");
		} catch (Exception e) {
			log.error("", e);
		}
	}

	
	@Override
	public void dispose() {
		// Listeners are removed while the fields still point at them; the fields are cleared only
		// further down.
		removeMouseListener(incMouseAdapter);
		removeMouseMotionListener(incMouseMotionAdapter);
		if (title != null) {
			title.removeMouseMotionListener(incMouseMotionAdapter);

		}
		removeInternalFrameListener(incInternalFrameAdapter);
		removeComponentListener((incComponentAdapter));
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
		// Timers are stopped before being dropped, so no more flash actions fire on a disposed
		// frame.
		if (textFlashTimer != null && textFlashTimer.isRunning()) {
			textFlashTimer.stop();
		}
		if (fileNotifyButtonTimer != null && fileNotifyButtonTimer.isRunning()) {
			fileNotifyButtonTimer.stop();
		}
		if (jButtonMuteTx != null && jButtonMuteTxMouseAdapter != null) {
			jButtonMuteTx.removeMouseListener(jButtonMuteTxMouseAdapter);
		}
		if (jButtonMuteIcom != null && jButtonMuteIcomMouseAdapter != null) {
			jButtonMuteIcom.removeMouseListener(jButtonMuteIcomMouseAdapter);
		}
		// -- prevents later use
		textFlashTimer = null;
		fileNotifyButton = null;
		fileNotifyButtonTimer = null;
		textFlashTimerActionListener = null;
		timerActionListener = null;
		timerIntercomTALKActionListener = null;
		thisLayout = null;
		// Each child panel releases its own resources before its reference is cleared; the members
		// panel is disposed only when its holder panel exists.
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
		jButtonMuteTx= null;
		// Drops the title's cached soft references to its background images.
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
		// The painter is removed and the containers are emptied before their references are
		// cleared.
		mainPanel.setBackgroundPainter(null);
		mainPanel.removeAll();
		mainGlass.removeAll();
		topGlass.removeAll();
		getLayeredPane().removeAll();
		getRootPane().removeAll();
		
		// -- delete reference
		mainPanel = null;
		mainGlass = null;
		topGlass = null;
		fadePanel = null;
		slideOutPanel = null;
		conduitHandler = null;
		memberHandler = null;
		
		// -- now close everything
		removeAll();
		// deleteIncidentMap removes the map tab through getIncidentsFrame, so it must run before
		// incidentsFrame is set to null.
		deleteIncidentMap();
		incidentsFrame = null;
		// The superclass dispose comes last, after every reference this frame holds has been
		// released.
		super.dispose();
		
	}
        
	public boolean isMinimized() {
		return isMinimized;
	}

	public boolean isWatchingIncident() {
		return isWatchingIncident;
	}
	
	/**
	 * Marks this incident as watched and minimizes the activity, message and
	 * shared files panels.
	 */
	public void setAsWatchingIncident() {
		this.isWatchingIncident = true;
		
		// Minimizes the activity and message panels by calling their own click handlers with
		// synthetic mouse events, reusing their minimize logic. Each panel is checked first, so
		// one already minimized is left alone. The shared files handler receives null instead of
		// an event.
		if (!this.getActivityPanel().isMinimized) {
			MouseEvent me = new MouseEvent(this.getActivityPanel(), 0, 0L, 0, 0, 0, 0, false);
			this.getActivityPanel().jButtonUpMouseClicked(me);
		}
		
		if (!this.getMessagesPanel().isMinimized()) {
			MouseEvent me = new MouseEvent(this.getMessagesPanel(), 0, 0L, 0, 0, 0, 0, false);
			this.getMessagesPanel().jButtonUpMouseClicked(me);
		}
		
		if (this.getSharedFilesPanel() != null && !this.getSharedFilesPanel().isMinimized()) {
			this.getSharedFilesPanel().jButtonUpMouseClicked(null);
		}
		// The watch flag is set again after the panel handlers have run, and checkIsAMember then
		// refreshes the dependent state.
		this.isWatchingIncident = true;
		this.checkIsAMember();
	}
	
	/**
	 * Injects incident ghost drop listener.
	 * 
	 * @param listener
	 *            Ghost drop listener.
	 */
	public void setGhostDropListener(GhostDropListener listener) {
		ghostDropListener = listener;
	}

	/**
	 * Retrieves incident ghost drop listener.
	 * 
	 * @return Ghost drop listener
	 */
	public GhostDropListener getGhostDropListener() {
		return ghostDropListener;
	}


	/**
	 * Updates whether this frame contains secure incident.
	 * 
	 * @param patchSecure
	 *            1 for a secure incident.
	 */
	public void setSecure(int patchSecure) {
		// Any value other than 1 clears the flag. Only this frame's field changes; the title's own
		// flag, which decides whether the secure overlay is drawn, is set only by the boolean
		// overload.
		secureIncident = (patchSecure == 1) ? true : false;
		title.repaint();
	}
	
	/**
	 * Also passes the flag to the title, when the title exists, so the secure overlay appears or
	 * disappears on the next paint.
	 */
	public void setSecure(boolean isSecure) {
		secureIncident = isSecure;
		if (title != null) {
			title.setIsSecured(secureIncident);
			title.repaint();
		}
	}

    /**
     * Shows a 50x50 spinner with 15 points and a trail length of 5 inside a rounded panel.
     * fadePanel centres it at 100, 0 with an auto-hide timer of 1000, so fadePanel must already be
     * set up.
     */
    public void showAutoHideBusyLabel() {
        JPanel busyPanel = new RoundCornerPanel();
        busyPanel.setOpaque(false);
        JXBusyLabel busyLabel = new JXBusyLabel(new Dimension(50, 50));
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
    
    
	public SharedFilesPanel getSharedFilesPanel() {
		return sharedFilesPanel;
	}

	/**
	 * @return the file notification label, created on first use
	 */
	public JLabel getFileNotifyButton() {
		// Builds the label and its FlashButtonTimer on the first call, with 300, the label itself
		// and the FILE_NOTIFY icon. Later calls return the same label.
		if (fileNotifyButton == null) {
			fileNotifyButton = new JLabel();
			fileNotifyButton.setBackground(IwsImages.SMART_LINK_GRAY);
			fileNotifyButton.setPreferredSize(new Dimension(26, 12));
			fileNotifyButton.setFocusable(false);
			fileNotifyButton.setBorder(BorderFactory.createCompoundBorder(null, null));
			fileNotifyButton.setOpaque(false);
			fileNotifyButtonTimer = new FlashButtonTimer(300, fileNotifyButton, IwsImages.FILE_NOTIFY, null);

			fileNotifyButton.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// A press does nothing unless a file notification is pending.
					if (fileNotification == false)
						return;
					
					if (isMinimized) {
						// A minimized frame grows by the title row, the three panel heights and
						// the optional panels, for example 25 + 60 + 80 + 70 + 44 = 279.
						// currHeight is raised before the panels are shown and the bounds applied.
						int panelsHeight = INC_MEMBER_PANEL_SIZE_CONST // title incident height
								+ membersPanel.getHeights()		// members panel
								+ messagesPanel.getHeights()		// message panel
								+ activityPanel.getHeights() // activity panel
								+ getDynamicHeight(); // optional panels
						currHeight += panelsHeight;
						addPanels();
						setBounds(getX(), getY(), currWidth, currHeight);
						isMinimized = false;
						jButtonResize.setSelected(false);
					}
					// Opens the shared files panel through its own button, so its usual expand
					// logic runs, then clears the notification, which stops the flashing.
					// sharedFilesPanel must exist here.
					if(sharedFilesPanel.isMinimized()) {
						sharedFilesPanel.buttonUp.doClick();
					}
					setFileNotification(false);
				}
			});
		}
		return fileNotifyButton;
	}

	/**
	 * Returns the first child whose alias contains patchType after position 0; a match at index 0
	 * does not count. An empty or null patchType gives null. If no alias matches, the last child
	 * examined is returned, so null then means the incident has no children. Every child is cast
	 * to PatchNode.
	 */
	public PatchNode getPatchNode(String patchType) {
		Iterator<?> i = incidentNode.getChildren().iterator();
		PatchNode patch = null;
		if(StringUtils.isEmpty(patchType)){
			return patch;
		}else{
			while (i.hasNext()) {
				patch = (PatchNode) i.next();
				if (patch.getAlias().indexOf(patchType)>0) {
						return patch;
				}
			}
		}
		return patch;
	}

	/**
	 * Number of incident frame columns that fit in the workspace, at least one.
	 */
	public int getColumnSizeByWorkspace() {
		// Counts the frames of width 300 that fit the scroll pane width, for example 950 / 300 =
		// 3. A pane narrower than 300 still gives 1.
		final int DEFAULT_COLUMN_SIZE = 1;
		int columnSize = (int) incidentsFrame.getDesktopScrollpane().getSize().getWidth() / DEFAULT_WIDTH;
		if (columnSize < DEFAULT_COLUMN_SIZE) {
			columnSize = DEFAULT_COLUMN_SIZE;
		}
		return columnSize;
	}

	/**
	 * True when the frame is in the same column and its top lies at most 2 pixels below this
	 * frame's bottom, which is computed from currHeight. Overlap counts as a negative gap.
	 * Example: y 100 + 282 = 382, so a top of 384 is attached and 385 is not.
	 */
	public boolean isAttachedBelow(IncidentFrame frame) {
		boolean ret = false;
		if (frame == null) {
			return ret;
		}
		int bottom = getY() + getCurrHeight();
		int targetTop = frame.getY();
		if (isSameColumn(frame) && targetTop - bottom <= 2) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Like isAttachedBelow, but the bottom uses getHeight plus padding, and a horizontal offset up
	 * to the full width counts as the same column. bottomFrame must not be null.
	 */
	public boolean isAttachedBelowBy(IncidentFrame bottomFrame, int padding) {
		boolean ret = false;
		int posX = getX();
		int width = getWidth();
		int bottom = getY() + getHeight() + padding;
		int targetTop = bottomFrame.getY();
		if (Math.abs(bottomFrame.getX() - posX) >= 0 && Math.abs(bottomFrame.getX() - posX) <= width
				&& targetTop - bottom <= 2) {
			ret = true;
		}
		return ret;
	}

	/**
	 * The test is strict: with width 300, frames at x 0 and 299 share a column, while frames at 0
	 * and 300 do not.
	 */
	public boolean isSameColumn(IncidentFrame frame) {
		return Math.abs(frame.getX() - getX()) < getWidth();
	}

	/**
	 * True when the next frame's top is more than 2 pixels below this frame's bottom. There is no
	 * column check, and a null frame gives false.
	 */
	public boolean hasGapBelow(IncidentFrame belowFrame) {
		boolean ret = false;
		if (belowFrame == null) {
			return ret;
		}
		int bottom = getY() + getCurrHeight();
		int targetTop = belowFrame.getY();
		if (targetTop - bottom > 2) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Builds "key: value" entries sorted by channel key.
	 */
	private String[] channelSelectionToArray(Map<Integer, String> channelSelections) {
		// Keys are sorted in their natural Integer order, so {2: "B", 1: "A"} becomes ["1: A", "2:
		// B"]. The array length always equals the map size.
		String[] strArray = new String[channelSelections.size()];
		Object[] keyString = channelSelections.keySet().toArray();
		Arrays.sort(keyString);
		for (int i = 0; i < keyString.length; i++) {
			StringBuffer buff = new StringBuffer();
			buff.append(keyString[i]).append(": ");
			buff.append(channelSelections.get(keyString[i]));
			strArray[i] = buff.toString();
		}
		return strArray;
	}

	/**
	 * Asks the user to pick a media channel.
	 * 
	 * @return the selected channel key, or "0" if nothing was selected
	 */
	public String promptMediaChannel(Map<Integer, String> channelSelections, String epName) {
		// An epName of 52 or more characters passes size 1 to the dialog body message, and a
		// shorter one passes 2.
		Object[] optionText = channelSelectionToArray(channelSelections);
		int fontsize = epName.length() >= 52 ? 1 : 2;
		String value = OptionListDialog.showOptionListDialog(getIncidentsFrame(),
				I18NUtils.getString("ui.dialog.multiChan.title"), true,
				I18NUtils.getString("ui.dialog.multiChan.body", Integer.valueOf(fontsize), epName, getIncidentName()),
				optionText);
		String retValue;
		// The chosen entry is split on ": " and its key part returned, so "3: Ch" gives "3". A
		// cancelled dialog gives "0".
		if (value == null) {
			retValue = "0";
		} else {
			String[] temp = value.split(": ");
			retValue = temp[0];
		}
		return retValue;
	}

	public boolean isTxReceiving() {
		// These queries answer false when there is no members panel, for example after dispose, so
		// the volume icon setters still get an answer.
		return membersPanel != null ? membersPanel.isTxReceving() : false;
	}

	public boolean isIcomReceiving() {
		return membersPanel != null ? membersPanel.isIcomReceving() : false;
	}

	public boolean isTxTransmitting() {
		return membersPanel != null ? membersPanel.isTxTransmitting() : false;
	}

	public boolean isIcomTransmitting() {
		return membersPanel != null ? membersPanel.isIcomTransmitting() : false;
	}
        
	private MembersPanel				membersPanel;
	private SharedFilesPanel			sharedFilesPanel;

	private ActivityPanel		activityPanel;
	private MessagePanel				messagesPanel;

	/**
	 * Remember listeners added, so that they can be removed in dispose method.
	 */
	MouseAdapter						incMouseAdapter;
	MouseMotionAdapter					incMouseMotionAdapter;
	InternalFrameAdapter				incInternalFrameAdapter;
	ComponentAdapter					incComponentAdapter;
	MouseAdapter						jButtonResizeMouseAdapter;
	MouseAdapter						jButtonCloseMouseAdapter;
	MouseAdapter						jButtonSelectTxMouseAdapter;
	MouseAdapter						titleMouseAdapter;
	MouseAdapter						jButtonTxMouseAdapter;
	MouseAdapter						jButtonIcomMouseAdapter;
	MouseAdapter						jButtonSelectIcomMouseAdapter;
	MouseAdapter						jButtonMuteTxMouseAdapter;
	MouseAdapter						jButtonMuteIcomMouseAdapter;
        
	ActionListener						timerActionListener;
	ActionListener						timerIntercomTALKActionListener;

	public boolean isAMember() {
		return isAMember;
	}

	/**
	 * Default handlers shared from the factory; dispose clears both references.
	 */
	private ConduitEventHandler		conduitHandler	= DefaultEventHandlerFactory.CONDUIT_HANDLER;
	private MemberEventHandler		memberHandler	= DefaultEventHandlerFactory.MEMBER_HANDLER;
	/**
	 * Grid layout whose row arrays addPanels and removePanels replace; it is null after dispose.
	 */
	private GridBagLayout			thisLayout;
	static final int				MAX_TITLE_BAR_HEIGHT	= 3;
	private JButton							showMapButton;
	private JButton							showVideoButton;
	private FXMapPane						map;
	/**
	 * Index of the map work tab; the tab's close listener sets it to -1.
	 */
	private int								mapTabIndex;
	private int								barButtonOrder			= 4;
	
    protected ActivityLogWriter activityLogWriter;

	public IncidentMLNode getMLNode() {
		return mlNode;
	}

	public void setMLNode(IncidentMLNode mlNode) {
		this.mlNode = mlNode;
	}

	public ConduitEventHandler getConduitHandler() {
		return conduitHandler;
	}

	/**
	 * Creates an FTP client for the file dropzone, only on a remote client.
	 * 
	 * @return the client, or null if not remote or the dropzone is not available
	 */
	public MLFTPClient getInstanceOfFTPClient() {
		// Returns a client only when all of these hold: this is a remote client, a dropzone
		// conduit exists, and that conduit's flow parses as an FTP URL. Each failed check is
		// logged and gives null. Every call builds a new client with the configured password.
		SysConfigurator sysCfg = SysConfigurator.getInstance();
		MLFTPClient ret = null;
		Boolean isRemoteClient = (Boolean) sysCfg.getConfig("isRemote");
		if (!isRemoteClient) {
			return ret;
		}
		IncidentMLNode gbcMgr = AppContext.instance().getGlobalConduitMgr();
		ConduitNode node = gbcMgr.getConduitByName(ConduitNameType.DROPZONE.toString());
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

	@Override
	public int hashCode() {
		// The hash comes from mlNode alone, matching equals; every frame with a null mlNode hashes
		// to 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mlNode == null) ? 0 : mlNode.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The instanceof test lets frames of different subclasses compare equal when they share
		// the same mlNode.
		if (!(obj instanceof IncidentFrame)) {
			return false;
		}
		IncidentFrame other = (IncidentFrame) obj;
		if (mlNode == null) {
			if (other.mlNode != null) {
				return false;
			}
		} else if (!mlNode.equals(other.mlNode)) {
			return false;
		}
		return true;
	}

	/**
	 * Title label drawing the title image and the centered incident name.
	 */
	@SuppressWarnings("serial")
	class IncidentTitle extends JLabel {
		/**
		 * Soft references let the three background images be reclaimed under memory pressure;
		 * paintComponent fetches one again from IwsImages when its reference has been cleared.
		 */
		private SoftReference<ImageIcon>	srTitleSelTx = null;
		private SoftReference<ImageIcon>	srTitleSelIcom = null;
		private SoftReference<ImageIcon>	srTitle = null;
		private ImageIcon				im;
		private boolean					isTxSelected;
		private boolean					isIcomSelected;
		private boolean					isSecured;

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
			// Transmit selection wins over intercom selection. A selected background is drawn with
			// black text, and the plain title with white text.
			if (isTxSelected) {
				im = (srTitleSelTx == null) ? null : srTitleSelTx.get();
				if (im == null) {
					im = IwsImages.TITLE_SEL_TX;
					srTitleSelTx = new SoftReference<ImageIcon>(im);
				}
				g.setColor(Color.BLACK);
			} else if (isIcomSelected) {
				im = (srTitleSelIcom == null) ? null : srTitleSelIcom.get();
				if (im == null) {
					im = IwsImages.TITLE_SEL_ICOM;
					srTitleSelIcom = new SoftReference<ImageIcon>(im);
				}
				g.setColor(Color.BLACK);
			} else {
				im = (srTitle == null) ? null : srTitle.get();
				if (im == null) {
					im = IwsImages.TITLE;
					srTitle = new SoftReference<ImageIcon>(im);
				}
				g.setColor(Color.white);
			}

			Image iconImage = im.getImage();

			g.drawImage(iconImage, 0, 0, this);

			// The secure overlay is drawn over the background at the origin.
			if (isSecured) {
				im = IwsImages.SECURE;

				iconImage = im.getImage();

				g.drawImage(iconImage, 0, 0, this);
			}

			// Starts from the title font's size, switches the family according to whether the name
			// contains Chinese characters, then drops one point at a time until the width is at
			// most 200. The name is then centred on x = 108 at baseline 18, so a 150-pixel name
			// starts at 33.
			g.setFont(UIConstants.INCIDENT_TITLE_FONT);
			int fontSize = g.getFont().getSize();
			fontMetrics = g.getFontMetrics();
			String incidentStr = getText();
			final String fontName = GuiUtils.containChineseChar(incidentStr.toCharArray()) ? "SimSun" : "Arial";
			g.setFont(new Font(fontName, Font.BOLD, fontSize));
			// fontMetrics is read again after each font change; without that, the width would
			// never shrink and the loop would not end.
			while (incidentStr != null && fontMetrics.stringWidth(incidentStr) > 200) {
				g.setFont(new Font(fontName, Font.BOLD, --fontSize));
				fontMetrics = g.getFontMetrics();
			}
            // Center title properly
            g.drawString(incidentStr, 108 - (fontMetrics.stringWidth(incidentStr) / 2), 18);
            // Clean up
			im = null;
			iconImage = null;
			incidentStr = null;
		}

		/**
		 * Clears the cached images; a later paint fills them in again.
		 */
		protected void dispose() {
			srTitleSelTx = null;
			srTitleSelIcom = null;
			srTitle = null;
			im = null;
		}
	}

	/**
	 * Calls JInternalFrame.dispose directly, skipping this class's dispose. No listeners are
	 * removed, no timers are stopped and the map tab is left in place.
	 */
	public void delete() {
		super.dispose();
	}

	/**
	 * Logs file activity to the activity panel. 
	 * 
	 * @param file identifier
	 */
	public void fireFileShare(DnDFileIdentifier file) {
		// A remote file message names the file and its sender, and a local one names its location.
		// The size is appended in parentheses when present, followed by a newline. The text goes
		// to the activity panel and, when a log writer exists, to the log file under the incident
		// name.
		StringBuilder strBuilder = new StringBuilder();
		if (!file.isFileLocal()) {
			strBuilder.append(I18NUtils.getString("ui.activity.log.shareBy", GuiUtils.getFormatedLogTime(), file.getFileName(), file.getSourceEp().getFormatedName()));
		} else {
			strBuilder.append(I18NUtils.getString("ui.activity.log.weShare", GuiUtils.getFormatedLogTime(), file.getLocation()));
		}

		if (!StringUtils.isEmpty(file.getFileSize())) {
			strBuilder.append(" (");
			strBuilder.append(GuiUtils.formatFileSize(file.getFileSize()));
			strBuilder.append(")");
		}
		strBuilder.append("\n");
		getActivityPanel().writeText(strBuilder.toString());
		if (getLogWriter() != null) {
			getLogWriter().writeToFile(strBuilder.toString(), getIncidentName());
		}
	}

	/**
	 * Add map share panel to this incident.
	 *
	 * @param mlNode Parent node
	 */
	public void addIncidentMap(final IncidentMLNode mlNode) {
		// The tab's close listener resets map and mapTabIndex, so later pin calls and
		// deleteIncidentMap do nothing.
		WebPaneFactory factory = new FXPaneFactory();
		map = (FXMapPane) factory.createMapPane();
		final String tip = I18NUtils.getString("ui.mainFrame.workSpace.tab.incidentMap.tooltips", mlNode.getName());
		mapTabIndex = getIncidentsFrame().addWorkTab(mlNode.getName(), map, tip, true, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// reset map variables
				map = null;
				mapTabIndex = -1;
			}
		});

		SysResourceManager sysRes = SysResourceManager.getInstance();
		String hostName = SysConfigurator.getInstance().getConfigAsString("appHost");
		// The map URL is built from the "appHost" config value and the selected locale's language
		// tag.
		map.loadURL(sysRes.getMapURL(hostName, I18NUtils.getSelectedLocale().toLanguageTag()));

		// Wait until the map is fully initialized, then add all potential pins
		// but in the worker thread.
		ProcessManager pm = ProcessManager.getInstance();
		// A background process waits up to 10000 ms on the map's wait object; Object.wait requires
		// holding that monitor, hence the synchronized block. If the map loaded without failure
		// the current members are added; otherwise the result is false. The tab is focused in
		// either case.
		pm.addProcessAndExecute(new AbstractProcess<Boolean>() {
			@Override
			protected Boolean execute() throws Exception {
				Boolean ret = Boolean.TRUE;

				if (!map.isLoaded()) {
					synchronized (map.getWaitObject()) {
						try {
							map.getWaitObject().wait(10000);
						} catch (InterruptedException e) {
							IncidentFrame.log.error("", e);
						}
					}
				}

				if (map.isLoaded() && !map.isLoadFailed()) {
					addCurrentMemberToMap();
				} else {
					ret = Boolean.FALSE;
				}
				
				// whether map open or not, it should switched to the tab earlier.
				getIncidentsFrame().setFocusedTab(mapTabIndex);

				return ret;
			}
		});
	}

	/**
	 * Get the current incident member from Media Panel and add into Map Tab.
	 */
	public void addCurrentMemberToMap() {
		// Member entries may be IwsPanel or ChannelPanel. Any other entry yields a null node,
		// which addMemberToMap rejects. The map zooms only when at least one pin was added.
		List<?> list = getMembersPanel().getMemberHolderPanel().getMembers();
		boolean isAnyOneAdded = false;
	
		for (Object o : list) {
			EndpointMLNode node = null;
			if (o instanceof IwsPanel) {
				node = ((IwsPanel) o).getMLNode();
			} else if (o instanceof ChannelPanel) {
				node = ((ChannelPanel) o).getMLNode();
			}
			if (addMemberToMap(node)) {
				isAnyOneAdded = true;
			}
		}
	
		// Only zoom when you have actually added something
		if (isAnyOneAdded) {
			map.zoomeToBounds();
		}
	}

	/**
	 * Adds a map pin for the specified member to the map.
	 * @param node Member node
	 * @return true if this member added to the map successfully; otherwise false.
	 */
	public boolean addMemberToMap(EndpointMLNode node) {
		// Needs a loaded map and a location on this incident's membership record. The pin carries
		// the node id, formatted name, node type, longitude, latitude and icon index.
		boolean isAdded = false;
		if (node != null && map != null && map.isLoaded()) {
			Location loc = node.getIncidentMember(getMLNode()).getLocation();
			if (loc != null) {
				MapPin pin = new MapPin.Builder().setId(node.getId()) //
						.setDescription(node.getFormatedName()) //
						.setPinType(node.getNodeType().toString()) //
						.setLon(loc.getLongitude()) //
						.setLat(loc.getLatitude()) //
						.setPinIndex(node.getIconIndex()) //
						.build();
				addMemberToMap(pin);
				isAdded = true;
			}
		}
      
		return isAdded;
	}

	/**
	 * Add pin to the map.
	 * @param pin New pin
	 */
	public void addMemberToMap(final MapPin pin) {
		// Ignored when there is no map; the pin is stored under its own id.
		if (map != null) {
			map.addPin(pin.getId(), pin);
		}
	}

	/**
	 * Remove pin from the map.
	 * @param id ID of the pin to be removed
	 */
	public void removeMemberFromMap(String id) {
		if (map != null) {
			map.removePin(id);
		}
	}

	/**
	 * Delete incident map if it exists.
	 */
	public void deleteIncidentMap() {
		// Removes the map's work tab by its stored index and drops the pane; does nothing when
		// there is no map.
		if (map != null) {
			getIncidentsFrame().removeWorkTab(mapTabIndex);
			map = null;
		}
	}

	/**
	 * Sums the heights of the optional panels with their paddings, for example shared files 40
	 * gives 44, the map button 20 gives 24 and the video button 20 gives 35, a total of 103.
	 */
	private int getDynamicHeight(){
		int ret=0;
		 if (sharedFilesPanel != null){
	            ret += (sharedFilesPanel.getHeight() + FILE_SHARE_PADDING);
	        }

	        if (showMapButton != null){
	            ret += (showMapButton.getHeight() + FILE_SHARE_PADDING);
	        }
                
                if (showVideoButton != null){
                     ret += (showVideoButton.getHeight() + VIDEO_SHARE_PADDING);
                }
                
	        return ret;
	}
	
}
