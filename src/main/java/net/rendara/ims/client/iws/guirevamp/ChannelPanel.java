/*
 * Shows one incident member or channel as a row: transmit bar, channel icon, width-fitted title,
 * an optional media button (video play, dial keypad or radio monitor), intercom bar and a remove
 * "X". Panels built from a ResourceMLNode have an incident member and get media buttons through
 * initCapability. Panels built from a ChannelNode only show the icon, title and bars. Outside code
 * drives the bars through the conduit active and flash methods, toggles the X and the media
 * buttons, and pushes device-control state. The media buttons send requests through the member and
 * conduit event handlers or start and stop an external video player process. A progress dialog
 * guarded by a lock, and dispose, which stops the player, complete the lifecycle.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import net.dalnovan.atTeam.TIMcommunicator;
import net.dalnovan.ims.client.common.devcontrol.BooleanCtrlEnum;
import net.dalnovan.ims.client.common.devcontrol.IDeviceControl;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.process.CLIProcess;
import net.dalnovan.ims.client.common.process.ExitListener;
import net.dalnovan.ims.client.common.process.ListenableProcess;
import net.dalnovan.ims.client.common.process.ProcessHandle;
import net.dalnovan.ims.client.common.process.ProcessManager;
import net.dalnovan.ims.client.event.handlers.base.ConduitEventHandler;
import net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory;
import net.dalnovan.ims.client.event.handlers.base.MemberEventHandler;
import net.dalnovan.ims.client.model.ConduitKindType;
import net.dalnovan.ims.client.model.ConduitNameType;
import net.dalnovan.ims.client.model.ConduitNode;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.IncidentMember;
import net.dalnovan.ims.client.model.MLNode;
import net.dalnovan.ims.client.model.ResourceMLNode;
import net.dalnovan.ims.client.model.SysCapabilityType;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.dnd.ComponentIcon;
import net.rendara.ims.client.dnd.DragHandler;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.IwsUtil;
import net.rendara.ims.client.iws.model.node.ChannelNode;
import net.rendara.ims.client.iws.ui.ProgressParent;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.dialog.DialogProgress;
import net.rendara.ims.client.iws.ui.pane.DialKeypad;
import net.rendara.ims.client.iws.ui.toys.FlashButtonTimer;
import net.rendara.ims.client.iws.ui.toys.SheetPanel;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;
import net.rendara.ims.common.SysConfigurator;
import net.rendara.ims.common.SysResourceManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class representing a channel information on gui.
 */
public class ChannelPanel extends JPanel implements Comparable, ProgressParent {
    private static Log logger = LogFactory.getLog(ChannelPanel.class);

    private MemberHolderPanel parentPanel;
    private JLabel jButtonTxBar, jButtonIcomBar;
    private String iconIndex = "000";
    private JPopupMenu menu;
    private SheetPanel sheetPanel;
    private MouseListener slidePanelMouseListener;
    private DialKeypad keypad;
    private JLabel avPlayButton;
    private JButton monitorButton;
    private JToggleButton keyPadButton;
    private boolean isVideoOn;
    /**
     * Title widths are pixel widths measured with FontMetrics.stringWidth, not character counts;
     * the title is cut above the max and padded with spaces below the min.
     */
    private final int DEFAULT_MAX_TITLE_LENGTH = 170;
    private final int DEFAULT_MIN_TITLE_LENGTH = 165;
    private int maxTitleLength = DEFAULT_MAX_TITLE_LENGTH;
    private int minTitleLengh = DEFAULT_MIN_TITLE_LENGTH;
    /**
     * Used for both max and min when a media button takes a grid cell, so video, phone and monitor
     * rows get a narrower title.
     */
    private final int MAX_N_MIN_V_NIC_TITLE_LENGTH = 160;
    private DragHandler dragHandler = null;
    private DialogProgress progressIndicator;
    private FlashButtonTimer txBarFlashTimer;
    private FlashButtonTimer icomBarFlashTimer;
    private boolean isProgressClosed = false;
    private boolean isProgressStarted = false;
    /**
     * Handle of the running video player process; non-null only between startMediaPlayer and
     * stopMediaPlayer.
     */
    private ProcessHandle<Integer> cliProcess;
    /**
     * Guards progressIndicator so the dialog is created at most once and not disposed while its
     * text is being set.
     */
    private final Object lock = new Object();
    /**
     * Shared by the start and stop player commands so the stop command targets the player that was
     * started; cleared after each stop.
     */
    private String playerId;
    private JLabel jLabelTitle;
    private JLabel jButtonChan;
    private JLabel jButtonX;
    
    public void setIconIndex(String iconIndex) {
    	this.iconIndex = iconIndex;
    }

    public String getIconIndex() {
    	return iconIndex;
    }
    
    public Icon getTxVolumeIcon() {
    	return jButtonTxBar.getIcon();
    }
    
    public Icon getIcomVolumeIcon() {
    	return jButtonIcomBar.getIcon();
    }

	private IwsUri chanUri = null;
	private ChannelNode channelNode = null;
	private ResourceMLNode resource = null;
    /**
     * Set only by setEnableXButton and false by default, so the X click does nothing until that
     * method enables it.
     */
    private boolean enabled;
    private MemberEventHandler memberHandler = DefaultEventHandlerFactory.MEMBER_HANDLER;
    private ConduitEventHandler conduitHandler = DefaultEventHandlerFactory.CONDUIT_HANDLER;
    private IncidentMember member;
    /**
     * Looked up by the radio monitor identifier; non-null means this member offers a monitor
     * control.
     */
    private IDeviceControl devControl;  // for radio monitor

    private boolean bInviteAccepted;

	public boolean isbInviteAccepted() {
		return bInviteAccepted;
	}
	
	/**
	 * Resolves the member for the incident shown by the enclosing frame before initDeviceControl,
	 * because the title width choice depends on devControl. Example: a phone in a talk group ends
	 * with max 160-20=140 and min 160-25=135 pixels.
	 */
	public ChannelPanel(MemberHolderPanel panel, ResourceMLNode resource, boolean acceptedFlag, IwsUri uri) {
		this.parentPanel = panel;
		this.setName(resource.getName());
		this.resource = resource;
		this.member = resource.getIncidentMember(parentPanel.
				getMembersPanel().getIncFrame().getMLNode());
		initDeviceControl();
		chanUri = uri;
		
		if(resource.isVideo() || resource.isPhone() || devControl != null) {
			maxTitleLength = MAX_N_MIN_V_NIC_TITLE_LENGTH;
			minTitleLengh = MAX_N_MIN_V_NIC_TITLE_LENGTH;
		}
		if (resource.getTalkGroupState()){
			maxTitleLength -= 20;
			minTitleLengh -= 25;
		}
		initGUI();
		setPatchAcceptedFlag(acceptedFlag);
	}

	/**
	 * Channel-only panel: resource and member stay null, so the title comes from the URI, no media
	 * buttons are added and canDrag always refuses.
	 */
	public ChannelPanel(MemberHolderPanel panel, ChannelNode channel, IwsUri uri, boolean acceptedFlag) {
		this.parentPanel = panel;
		this.setName(uri.getUriTag());
		chanUri = uri;
		channelNode = channel;
		
		if(channel.isVideo() || channel.isPhone() || channel.isMonitor()) {
			maxTitleLength = MAX_N_MIN_V_NIC_TITLE_LENGTH;
			minTitleLengh = MAX_N_MIN_V_NIC_TITLE_LENGTH;
		}
		initGUI();
		setPatchAcceptedFlag(acceptedFlag);
	}
	
	/**
	 * Builds the row with a GridBagLayout: the transmit bar is in column 0, the icon in 1, the
	 * title from 2, the media button in 3, the intercom bar in 6 and the X in 7. It then creates
	 * the drag handler, the keypad listener for phones and both flash timers, which the later
	 * set*Flash methods need to exist.
	 */
	private void initGUI() {
		try {
			{
				GridBagLayout thisLayout = new GridBagLayout();
				thisLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
				thisLayout.columnWidths = new int[] {7, 7, 7};
				this.setLayout(thisLayout);
				this.setForeground(new java.awt.Color(255,255,255));
				this.setBackground(new java.awt.Color(128,128,128));
				this.setPreferredSize(new Dimension(263, 25));
				this.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(195,194,193)));
				{
				    jButtonTxBar = new JLabel();
				    
				    this.add(jButtonTxBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 4, 0, 0),
				            0, 0));
					jButtonTxBar.setIcon(IwsImages.SM_BAR);
					jButtonTxBar.setPreferredSize(new Dimension(15, 21));
					jButtonTxBar.setBorder(BorderFactory.createLineBorder(new Color(0,0,0), 1));
					
			    	// Clicking anywhere on the row turns off the incident frame's last speaker
			    	// notification.
			    	addMouseListener(new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent e) {
							// reset the playing flag when you click back 
							parentPanel.getMembersPanel().getIncFrame().setLastSpeakerNotifcationOff();
						}
			    	});
				}
				{
					// Channel icon
					jButtonChan = new JLabel();
					
					this.add(jButtonChan, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					        GridBagConstraints.WEST, GridBagConstraints.NONE,
					        new Insets(2, 2, 2, 0), 0, 0));
					// Resources supply their own icon and size; channel-only panels get a fixed
					// 20x24 default image.
					if(resource != null) {
						Icon chanIcon  = resource.getIcon();
					    jButtonChan.setIcon(resource.getIcon());
					    jButtonChan.setPreferredSize(
					        new Dimension(
					            chanIcon.getIconWidth(),
					            chanIcon.getIconHeight()));
					    
					} else {
						ImageIcon defaultChannelImage = new ImageIcon(IwsImages.getImageFromEndpointImagesDir("rnic000.png"));
						jButtonChan.setIcon(defaultChannelImage);
						jButtonChan.setPreferredSize(
								new Dimension(
										20,
										24));
						
					}	
					jButtonChan.setFocusable(false);
					jButtonChan.setBorder(BorderFactory.createCompoundBorder(null, null));
				}
				{
					// Channel marquee display
					jLabelTitle = new JLabel();
					jLabelTitle.setFont(UIConstants.DIALOG_FONT_SMALL);
					
					this.add(jLabelTitle, new GridBagConstraints(2, 0, 4, 1, 3.0, 3.0,
					        GridBagConstraints.WEST, GridBagConstraints.NONE,
					        new Insets(2, 4, 0, 0), 0, 0));
					
			        FontMetrics f = this.getFontMetrics(jLabelTitle.getFont());
					
			        // The tooltip keeps the full name; only the label text is shortened.
			        String chanStr = resource != null ? resource.getFormatedName() : chanUri.getFormatedURIString();
					
			        setToolTipText(chanStr);
			        chanStr = GuiUtils.removeStateNLocalityWhenNeeded(chanStr, f, maxTitleLength);
			        
			        // If the name still does not fit after removing state and locality, the font
			        // drops to 10 point and the metrics are re-read, so the trimming below
			        // measures the new font.
			        if(f.stringWidth(chanStr) > maxTitleLength) {
		        		jLabelTitle.setFont(new Font("Dialog", Font.PLAIN, 10));
		    			f  = this.getFontMetrics(jLabelTitle.getFont());
			        }
			        
					boolean isCutoff = false;
					// Drops one trailing character per pass until the text fits maxTitleLength,
					// then marks the cut with "...".
					while(f.stringWidth(chanStr) > maxTitleLength) {
					    chanStr = chanStr.substring(0, chanStr.length()-1);
						isCutoff = true;
					}
					if(isCutoff) {
						chanStr += "...";
					}
			        
					// Pads with spaces up to minTitleLengh so the columns to the right line up
					// from row to row.
					while (f.stringWidth(chanStr) < minTitleLengh){
						chanStr = chanStr.concat(" ");
					}
					
					jLabelTitle.setText(chanStr);
					jLabelTitle.setForeground(new Color(255, 255, 255));
					// For resources, initCapability resets the widths and calls reloadTitleLabel,
					// which replaces the text set above with the URI's formatted string.
					if (resource != null) {
						initCapability();
					}
				}

				{
					// Intercom volume bar
					jButtonIcomBar = new JLabel();
					this.add(jButtonIcomBar, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
					        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 0, 0, 3),
					        0, 0));
					// Hidden at creation; its icon still changes through setIcomVolumeIcon.
					jButtonIcomBar.setVisible(false);
					jButtonIcomBar.setIcon(IwsImages.SM_BAR);
					jButtonIcomBar.setPreferredSize(new Dimension(15,21));
					jButtonIcomBar.setBorder(BorderFactory.createLineBorder(new Color(0,0,0), 1));
				}
				{
					// X icon
					jButtonX = new JLabel();
			        this.add(jButtonX, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0,
			                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
			                new Insets(4, 0, 3, 2), 0, 0));
			        
			        boolean isManaged = false;
			        // Any failure while reading the incident node is treated as not managed;
			        // managed talk groups show a transparent icon instead of the X.
			        try {
			        	isManaged = parentPanel.getMembersPanel().getIncFrame().getMLNode().isManagedTalkgroup();
			        } catch (Exception e) {}
		        	if (!isManaged) {
		        		jButtonX.setIcon(IwsImages.X);
		        	} else {
		        		jButtonX.setIcon(IwsImages.TRANSPARENT);
		        	}

					jButtonX.setFocusable(false);
					jButtonX.setPreferredSize(new Dimension(16, 16));
					jButtonX.addMouseListener(new MouseListener() {
						@Override
						public void mouseClicked(MouseEvent e) {
						}

						@Override
						public void mouseEntered(MouseEvent e) {
						}

						@Override
						public void mouseExited(MouseEvent e) {
						}

						@Override
						public void mousePressed(MouseEvent e) {
							// reset the last speaker notification
							parentPanel.getMembersPanel().getIncFrame().setLastSpeakerNotifcationOff();
							// The removal runs on press rather than click, so small mouse moves
							// between press and release still trigger it.
							jButtonXMouseClicked(e);
						}
						@Override
						public void mouseReleased(MouseEvent e) {
						}
					});
				}
			}
		} catch (Exception e)   {
			e.printStackTrace();
		}
		// Drag handler for moving this member into another incident; only left-button drags of
		// controllable members start.
		dragHandler = new DragHandler(this, DnDConstants.ACTION_MOVE) {
			@Override
			protected boolean canDrag(DragGestureEvent e) {
	            boolean ret = false;
	            
	            // only drag with the left mouse button, and only controllable members
	            if ((e.getTriggerEvent().getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK &&
	            		member != null && member.isControllable()) {
	                ret = true;
	            }
	            
				return ret;
			}

			@Override
			protected Transferable getTransferable(DragGestureEvent e) {
				// The payload is a fixed prefix, then the channel URI and the source incident id,
				// each part separated by "<%>".
				String channelURI = getUri().toString();
				IncidentFrame srcIncidentFrame = IwsUtil.extractIncidentFrame(ChannelPanel.this);
				String srcIncidentURIString = srcIncidentFrame.getMLNode().getId();
				StringBuilder builder = new StringBuilder("00231235");
				builder.append("<%>");
				builder.append(channelURI);
				builder.append("<%>");
				builder.append(srcIncidentURIString);
				return new StringSelection(builder.toString());
			}

			@Override
			protected Icon getDragIcon(DragGestureEvent e, Point offset) {
				return new ComponentIcon(ChannelPanel.this, true);
			}

		};

		// initialize keypad
		if(resource != null && resource.isPhone()) {
			// Phones get the listener that hides the keypad sheet when the pointer leaves both the
			// row and the keypad.
			this.addMouseListener(getKeypadMouseListener());
		}
		
		// Each tick swaps the transmit bar between grey and bar icons and mirrors it on the
		// incident frame; the timer stops itself once the panel has no members panel.
		txBarFlashTimer = new FlashButtonTimer(500, new ActionListener() {
			private boolean isFlash;
			public void actionPerformed(ActionEvent e) {
				if (parentPanel.getMembersPanel()==null) {
					// handling when an RNIC is removed from incident data
					txBarFlashTimer.stop();
				} else {
					setTxVolumeIcon(isFlash);
					parentPanel.getMembersPanel().getIncFrame().setTxVolumeIcon(isFlash);
					isFlash = !isFlash;
				}
				
			}
		});
		
		// Same toggling as the transmit timer, for the intercom bar.
		icomBarFlashTimer = new FlashButtonTimer(500, new ActionListener() {
			private boolean isFlash;
			public void actionPerformed(ActionEvent e) {
				if (parentPanel.getMembersPanel()==null) {
					// handling when an RNIC is removed from incident data
					icomBarFlashTimer.stop();
				} else {
					setIcomVolumeIcon(isFlash);
					parentPanel.getMembersPanel().getIncFrame().setIcomVolumeIcon(isFlash);
					isFlash = !isFlash;
				}
			}
		});
	}

    /**
     * Created lazily on the main incidents frame's glass pane, so the keypad can be drawn over
     * other components.
     */
    public SheetPanel getSheetPanel() {
		if(sheetPanel == null) {
			JFrame frame = IncidentsFrame.getInstance();
			sheetPanel = new SheetPanel(frame.getGlassPane());
		}
		return sheetPanel;
	}

    public IwsUri getUri() {
		return chanUri;
	}

	/**
	 * Only URIs of type "CHAN" are accepted; any other type leaves the current URI unchanged.
	 */
	public void setUri(IwsUri uri) {
		if (uri.getUriType().equals("CHAN")) {
			chanUri = uri;
		}
	}
	
	public ChannelNode getChannel() {
		return channelNode;
	}

	public void setChannel(ChannelNode channel) {
		this.channelNode = channel;
	}

	public boolean isChannelInChannelTree() {
		if(channelNode != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The background marks whether the patch invitation was accepted.
	 */
	public void setPatchAcceptedFlag(boolean patchAccepted) {
		bInviteAccepted = patchAccepted;
		if(bInviteAccepted) {
			setBackground(UIConstants.MEMBER_PANEL_COLOR);
		} else {
			setBackground(UIConstants.MEMBER_UNACCEPTED_COLOR);
		}
	}

    private void initDeviceControl() {
        devControl = member.getDevControlById(BooleanCtrlEnum.RADIO_MONITOR.toString());
    }

	/**
	 * Add or remove media buttons such as avPlayButton  
	 */
	public void initCapability() {	 				
		// Removes any existing media buttons and re-reads devControl, then adds at most one button
		// to column 3 in the order video, phone, radio monitor. It then recomputes the title
		// widths and refits the title. Callers can rerun it after the member's capabilities
		// change.
		removeMediaButtons();
		
        initDeviceControl();  // refresh from member
                
		// for video
		if(resource.isVideo()) {
            add(getAvPlayButton(),new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(1, 0, 0, 3), 0, 0));
			setVideoOn(false);
		} else if(resource.isPhone()){
            add(getKeyPadButton(),new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(1, 0, 0, 3), 0, 0));
			// A keypad for a member that is not controllable is shown but disabled.
			if(!member.isControllable()){
				getKeyPadButton().setEnabled(false);
			}
			sheetPanel = getSheetPanel();
		} else if (devControl != null && 
				BooleanCtrlEnum.RADIO_MONITOR.toString().equals(devControl.getIdentifier())) {
			// for radio monitor
			add(getMonitorButton(), new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
	                GridBagConstraints.WEST, GridBagConstraints.NONE,
	                new Insets(1, 0, 0, 3), 0, 0));
		}
		// Resets to the defaults first, because a previous call may already have applied the talk
		// group reduction, and repeated calls would otherwise subtract 20 and 25 again.
		maxTitleLength = DEFAULT_MAX_TITLE_LENGTH;
		minTitleLengh = DEFAULT_MIN_TITLE_LENGTH;
		if(resource.isVideo() || resource.isPhone() || resource.isMonitor()) {
			maxTitleLength = MAX_N_MIN_V_NIC_TITLE_LENGTH;
			minTitleLengh = MAX_N_MIN_V_NIC_TITLE_LENGTH;
		}
		if (resource.getTalkGroupState()){
			maxTitleLength -= 20;
			minTitleLengh -= 25;
		}
		reloadTitleLabel(jLabelTitle);
		revalidate();
	}
	
	/**
	 * Each removed button's field is nulled so its lazy getter builds a fresh one; removing the
	 * keypad also drops the sheet panel.
	 */
	private void removeMediaButtons() {
		// remove avPlayButton if needed
		if(avPlayButton != null) {
			remove(avPlayButton);
			avPlayButton = null;
			repaint();
		}
		// remove monitor button if needed
		if (monitorButton != null) {
			remove(monitorButton);
			monitorButton = null;
			repaint();
		}
		// remove keyPadButton if needed
		if (keyPadButton != null) {
			remove(keyPadButton);
			keyPadButton = null;
			sheetPanel = null;
			repaint();
		}
	}
	
	/**
	 * Only changes the button's look; no request is sent.
	 */
	public void setMonitorActive(boolean isActive) {
		getMonitorButton().setSelected(isActive);
		getMonitorButton().repaint();
	}
	
	/**
	 * Same fitting steps as in initGUI, with the text taken from the channel URI: cut to
	 * maxTitleLength with "...", then padded to minTitleLengh.
	 */
	private void reloadTitleLabel(JLabel titlLabel) {
        FontMetrics f = this.getFontMetrics(titlLabel.getFont());
		String chanStr = chanUri.getFormatedURIString();
        setToolTipText(chanStr);
	    chanStr = GuiUtils.removeStateNLocalityWhenNeeded(chanStr, f, maxTitleLength);
        if(f.stringWidth(chanStr) > maxTitleLength) {
    		titlLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
			f  = this.getFontMetrics(jLabelTitle.getFont());
        }
        
		boolean isCutoff = false;
		while (f.stringWidth(chanStr) > maxTitleLength) {
			chanStr = chanStr.substring(0, chanStr.length() - 1);
			isCutoff = true;
		}
		if(isCutoff) {
			chanStr += "...";
		}
		while (f.stringWidth(chanStr)<minTitleLengh){
			chanStr = chanStr.concat(" ");
		}
		titlLabel.setText(chanStr);
	}
	
	/**
	 * Asks for confirmation, then removes the member. Talk group incidents go through a
	 * TIMcommunicator built with the configured address and keyed by the incident's formatted
	 * name. Other incidents go through the member handler and the incident id. Nothing happens
	 * when the X is disabled or the dialog is not confirmed.
	 */
	private void jButtonXMouseClicked(MouseEvent evt) {
	    if(enabled) {  // only call out dialog when the channel is enabled
            final IncidentFrame incFrame = parentPanel.getMembersPanel().getIncFrame();
            final JFrame frame = incFrame.getIncidentsFrame();
        	CloseConfirmation warningWindow = null;

        	warningWindow = new CloseConfirmation(
                    frame,
                    "Channel",
                    incFrame.getMLNode().getName(),
                    resource.getFormatedName(),
                    I18NUtils.getString("ui.dialog.closeConfirm.remove.title"));

        	warningWindow.toFront();
            warningWindow.setVisible(true);
            // The confirmation result is read after setVisible returns.
            if(warningWindow.isConfirmed()) {
              if (incFrame.getMLNode().getNodeType().equals(MLNode.NodeType.TALKGROUP)){
            	 TIMcommunicator TIM = new TIMcommunicator(SysConfigurator.getInstance().getConfigAsString("CONFIG_TIM_ADDRESS"));
      			try {
      			    logger.info("Removing " + resource.getId() + " from " + 
      			            incFrame.getMLNode().getFormatedName());
      				TIM.removeMember(incFrame.getMLNode().getFormatedName(), resource.getId());
      			} catch (UnsupportedEncodingException e) {
      				// An encoding failure from the talk group request is only logged.
      				logger.error("", e);
      			}
              } else {
            	  memberHandler.sendRemoveMember(incFrame.getMLNode().getId(), resource.getId());
              }
            }
        }
	}
		
	/**
	 * Also controls whether jButtonXMouseClicked acts; the transparent icon keeps the 16x16 space
	 * reserved.
	 */
	public void setEnableXButton(boolean bEnabled) {
		this.enabled = bEnabled;
		
		if(this.enabled) {
			jButtonX.setIcon(IwsImages.X);
		} else {
			jButtonX.setIcon(IwsImages.TRANSPARENT);
		}
	}

    /**
     * Conduit names pick the bar: RADIO drives the transmit bar and ICOM the intercom bar; other
     * conduits are ignored.
     */
    public void setConduitActive(ConduitNode node, boolean isActive) {
        if(ConduitNameType.RADIO.toString().equals(node.getName())) {
            setTxVolumeIcon(isActive);
        } else if(ConduitNameType.ICOM.toString().equals(node.getName())) {
            setIcomVolumeIcon(isActive);
        }
    }

    public void setConduitFlash(Integer priority, Boolean isEnable, ConduitNode node) {
        if(ConduitNameType.RADIO.toString().equals(node.getName())) {
            setTxBarFlash(priority, isEnable);
		} else if(ConduitNameType.ICOM.toString().equals(node.getName())) {
	        setIcomBarFlash(priority, isEnable);
		}
	}
	
	public void stopConduitFlash(ConduitNode node) {
		if(ConduitNameType.RADIO.toString().equals(node.getName())) {
	        stopTxBarFlash();
		} else if(ConduitNameType.ICOM.toString().equals(node.getName())) {
	        stopIcomBarFlash();
		}
	}

	public void stopTxBarFlash(){
		setTxBarFlash(-1, false);	
	}
	
	/**
	 * Priority 0 flashes every 500 ms and any other priority every 1000 ms; a timer that is
	 * already running only gets its delay changed. Disabling stops the timer and resets both this
	 * bar and the incident frame's bar to the off icon.
	 */
	public void setTxBarFlash(Integer priority, Boolean isEnable){
		if(isEnable) {
			if(priority == 0) {
				txBarFlashTimer.setDelay(500);
			} else {
				txBarFlashTimer.setDelay(1000);
			}
			if(!txBarFlashTimer.isRunning()) {
				txBarFlashTimer.start();
			}				
		} else {
			txBarFlashTimer.stop();
			setTxVolumeIcon(false);
			
			if(parentPanel.getMembersPanel() != null) {
				parentPanel.getMembersPanel().getIncFrame().setTxVolumeIcon(false);
			}
		}
		
	}
	
	/**
	 * true shows the grey icon and false the normal bar, which is the same pair the flash timer
	 * alternates.
	 */
	public void setTxVolumeIcon(boolean on) {
		if(on) {
			this.jButtonTxBar.setIcon(IwsImages.SM_GREY);
		} else {
			this.jButtonTxBar.setIcon(IwsImages.SM_BAR);
		}
				
		jButtonTxBar.repaint();
	}
	
	public void stopIcomBarFlash(){
		setIcomBarFlash(-1, false);
	}
	
    /**
     * Same rules as setTxBarFlash for the intercom bar and timer; a priority of -1 with false is
     * how stopIcomBarFlash ends it.
     */
    public void setIcomBarFlash(Integer priority, Boolean isEnable){
		if(isEnable) {
			if(priority == 0) {
				icomBarFlashTimer.setDelay(500);
			} else {
				icomBarFlashTimer.setDelay(1000);
			}
			if(!icomBarFlashTimer.isRunning()){
				icomBarFlashTimer.start();
			}
		} else {
			icomBarFlashTimer.stop();
			setIcomVolumeIcon(false);
			if(parentPanel.getMembersPanel() != null) {
				parentPanel.getMembersPanel().getIncFrame().setIcomVolumeIcon(false);
			}
		}
    }
    
	public void setIcomVolumeIcon(boolean on) {
		if(on) {
        	jButtonIcomBar.setIcon(IwsImages.SM_GREY);
        }
        else {
	        jButtonIcomBar.setIcon(IwsImages.SM_BAR);
      	}
		
        // Paints at once instead of queueing a repaint, so each flash state is visible even when
        // events pile up.
        jButtonIcomBar.paintImmediately(jButtonIcomBar.getBounds());
	}
	
	/**
	 * Refreshes the resource icon. When the member's controllability has changed and the incident
	 * is not a managed talk group, the X also follows controllability.
	 */
	public void updateIconAndLabel() {
		if(resource != null) {
			if(jButtonChan != null) {
				jButtonChan.setIcon(resource.getIcon());
				boolean flag = false;
				try {
		        	flag = parentPanel.getMembersPanel().getIncFrame().
		        						getMLNode().isManagedTalkgroup();
		        } catch (Exception e) {}
		        if(member.hasControllableChanged() && (!flag)) {
		        	setEnableXButton(member.isControllable());
		        }
				jButtonChan.revalidate();
	    		jButtonChan.repaint();
			}
		}
	}

    /**
     * Sorts first by URI scope ignoring case, then by the full URI string ignoring case. For an
     * IwsPanel the first "I" in its URI string is replaced by "A" before the comparison.
     */
    public int compareTo(Object anotherIwsPanel) throws ClassCastException {
		String anotherUriString = null;
		String anotherAgency = null;

		if(anotherIwsPanel instanceof IwsPanel) {
			anotherAgency = ((IwsPanel)(anotherIwsPanel)).getUri().getUriScope();
			anotherUriString = ((IwsPanel)(anotherIwsPanel)).getUri().toString().replaceFirst("I", "A");
		} else if(anotherIwsPanel instanceof ChannelPanel) {
			anotherAgency = ((ChannelPanel)(anotherIwsPanel)).getUri().getUriScope();
			anotherUriString = ((ChannelPanel)(anotherIwsPanel)).getUri().toString();
		}
		String myAgency = this.getUri().getUriScope();
		int result =  myAgency.compareToIgnoreCase(anotherAgency);

		if(result != 0) {
			return result;
		} else {
    		return this.getUri().toString().compareToIgnoreCase(anotherUriString);
		}
    }

    public MemberHolderPanel getParentPanel() {
		return parentPanel;
	}

    /**
     * Built once and reused, so adding it again registers the same instance. On exit it does
     * nothing unless the keypad sheet is showing. It converts the keypad's content-pane position
     * to screen coordinates, matching how the keypad was placed, and closes the sheet and
     * unselects the keypad button only when the pointer is outside both the row and the keypad.
     */
    public MouseListener getKeypadMouseListener(){
       if(slidePanelMouseListener == null) {
           slidePanelMouseListener = new MouseAdapter(){
               public void mouseExited(MouseEvent e) {
                   if(sheetPanel == null || !sheetPanel.isVisible() || keypad == null) {
                       e.consume();
                       return;
                   } else if(!ChannelPanel.this.contains(e.getPoint())) {
                       final Point point = (Point) e.getLocationOnScreen().clone();
                       Point keypadonScreen = (Point) keypad.getLocation().clone();
                       SwingUtilities.convertPointToScreen(keypadonScreen, IncidentsFrame.getInstance().getContentPane());
                       Rectangle bound = keypad.getBounds();
                       bound.setLocation(keypadonScreen);
                       if(!bound.contains(point)) {
                           sheetPanel.setVisible(false);
                           sheetPanel.removeAll();
                           keypad = null;
                           getKeyPadButton().setSelected(false);
                       }
                   } else {
                       e.consume();
                   }
               }
           };   
       }
       
       return slidePanelMouseListener;
   }
	
    /**
     * Holds the incident's lock while scanning its conduits and returns the id of the first VIDEO
     * conduit that has the node as a child, or null.
     */
    private String getVideoConduitOf(MLNode node) {
		String ret = null;
		IncidentMLNode incident = parentPanel.
				getMembersPanel().getIncFrame().getMLNode();
		
		synchronized(incident) {
			final List<ConduitNode> conduits = incident.getAllConduits();
			
			for(ConduitNode conduit : conduits) {
				if(ConduitKindType.VIDEO == conduit.getType() &&
						conduit.getChildById(node.getId()) != null) {
					ret = conduit.getId();
					break;
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * Built lazily and disabled while the local user is not a member or is still being invited.
	 * For the configured helper resource a press toggles the player locally. Other resources get
	 * an RX enable request for the opposite of the current video state, and isVideoOn is not
	 * changed here.
	 */
	private JLabel getAvPlayButton() {
		if(avPlayButton == null) {

			avPlayButton = new JLabel(IwsImages.AV_PLAY);
			avPlayButton.setFocusable(false);
			
			final IncidentFrame incFrame = parentPanel.
					getMembersPanel().getIncFrame();

			if(!incFrame.isAMember() ||
						incFrame.isBeingInvited()) {
				avPlayButton.setEnabled(false);
			}

			avPlayButton.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					final IncidentFrame incFrame = parentPanel.
							getMembersPanel().getIncFrame();
					if(incFrame.isAMember()) {
					    SysConfigurator sysCfg = SysConfigurator.getInstance();
						if(resource.getId().equals(sysCfg.getConfigAsString("helpervnic"))) {
							if(isVideoOn) {
								setVideoOn(false);
								issueStopVideoCommand();
							} else if(!isVideoOn){
								setVideoOn(true);
							}
						} else if(!incFrame.isBeingInvited()) {
							if(isVideoOn) {
								conduitHandler.sendRXEnable(incFrame.getMLNode().getId(), resource.getId(), false);
							} else {
								conduitHandler.sendRXEnable(incFrame.getMLNode().getId(), resource.getId(), true);
							}
						}
					}
				}
			});

		}		
		return avPlayButton;
	}

	/**
	 * Built lazily with its own icons for normal, pressed and selected states; disabled when the
	 * local user is not a member of the incident.
	 */
	private JButton getMonitorButton() {
		if (monitorButton == null) {
			monitorButton = new JButton();
			monitorButton.setIcon(IwsImages.RADIO_MONITOR);
			monitorButton.setPressedIcon(IwsImages.RADIO_MONITOR_PRESS);
			monitorButton.setRolloverIcon(IwsImages.RADIO_MONITOR);
			monitorButton.setSelectedIcon(IwsImages.RADIO_MONITOR_SELECTED);
			monitorButton.setRolloverSelectedIcon(IwsImages.RADIO_MONITOR_SELECTED);
			monitorButton.setSize(IwsImages.RADIO_MONITOR.getIconWidth(), 
					IwsImages.RADIO_MONITOR.getIconHeight());
			monitorButton.setMargin(new Insets(0, 0, 0, 0));
			monitorButton.setBorderPainted(false);
			monitorButton.setBorder(null);
			monitorButton.setFocusable(false);
			monitorButton.setContentAreaFilled(false);
			
			final IncidentFrame incFrame = parentPanel.
					getMembersPanel().getIncFrame();
			
			if (!incFrame.isAMember()) {
				monitorButton.setEnabled(false);
			}
			
			monitorButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final IncidentFrame incFrame = parentPanel.
							getMembersPanel().getIncFrame();
					if (incFrame.isAMember()) {
						monitorButtonClicked(e);
					}
				}
			});
		}

		return monitorButton;
	}

	/**
	 * The request asks for the opposite of the button's current selection; the selection itself is
	 * changed later through updateDevControlState and setMonitorActive.
	 */
	private void monitorButtonClicked(ActionEvent e) {
		IncidentFrame incFrame = parentPanel.getMembersPanel().getIncFrame();
		JButton button = (JButton) e.getSource();
		
		if (!button.isSelected()) {
			memberHandler.sendDeviceControlReq(incFrame.getMLNode().getId(), 
					resource.getId(), BooleanCtrlEnum.RADIO_MONITOR.toString(), true);
		} else {
			memberHandler.sendDeviceControlReq(incFrame.getMLNode().getId(), 
					resource.getId(), BooleanCtrlEnum.RADIO_MONITOR.toString(), false);
		}
	}
	
	/**
	 * Built lazily and disabled while the local user is not a member or is still being invited.
	 * Selecting it places the shared DialKeypad on the sheet panel just below this row, in
	 * content-pane coordinates, and clears its fields. Unselecting it hides and empties the sheet.
	 */
	public JToggleButton getKeyPadButton(){
		if(keyPadButton  == null){
			keyPadButton = new JToggleButton();
			keyPadButton.setIcon(IwsImages.DIALPAD);
			keyPadButton.setSize(IwsImages.DIALPAD.getIconWidth(),
					IwsImages.DIALPAD.getIconHeight());
			keyPadButton.setPressedIcon(IwsImages.DIALPAD_PRESS);
			keyPadButton.setSelectedIcon(IwsImages.DIALPAD_PRESS);
			keyPadButton.setMargin(new Insets(0,0,0,0));
			keyPadButton.setBorderPainted(false);
			keyPadButton.setBorder(null);
			keyPadButton.setFocusable(false);
			keyPadButton.setContentAreaFilled(false);
			final IncidentFrame incFrame = parentPanel.
				getMembersPanel().getIncFrame();

			if(!incFrame.isAMember() ||
					incFrame.isBeingInvited()) {
				keyPadButton.setEnabled(false);
			}
			
			keyPadButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					JToggleButton button = (JToggleButton)e.getSource();

					if(button.isSelected()) {
						Point point = (Point) ChannelPanel.this.getLocationOnScreen().clone();
						SwingUtilities.convertPointFromScreen(point, IncidentsFrame.getInstance().getContentPane());
						point.y = (int) (point.getY() + ChannelPanel.this.getHeight());
						keypad = DialKeypad.getInstance(ChannelPanel.this);
						// sheetPanel comes from initCapability for phone resources, which are the
						// only rows that get this button.
						sheetPanel.add(keypad,(int)point.getX(),(int)point.getY());
						sheetPanel.setVisible(true);
						keypad.cleanFields();

					} else {
						sheetPanel.setVisible(false);
						sheetPanel.removeAll();
						keypad = null;
					}
				}
			});
		}
		
		return keyPadButton;
	}
    
	/**
	 * Ignored for non-video resources; otherwise it swaps the play and stop icons and starts or
	 * stops the external player to match.
	 */
	public void setVideoOn(boolean isOn) {
		if(!resource.isVideo()) {
			return;
		}
		isVideoOn = isOn;
		
		if(isVideoOn) {
			getAvPlayButton().setIcon(IwsImages.AV_STOP);
		} else {
			getAvPlayButton().setIcon(IwsImages.AV_PLAY);
		}

		setVideoPlayerStatus(isVideoOn);
	}

	public boolean getVideoOn() {
		return isVideoOn;
	}
	
	/**
	 * The player is only launched or stopped when the VIDEORX capability is set, the "isRemote"
	 * config is true and the OS is Windows.
	 */
	private void setVideoPlayerStatus(boolean isOn) {
	    SysConfigurator sysConfig = SysConfigurator.getInstance();
		Boolean isVideoRx = (Boolean)sysConfig.getConfig(SysCapabilityType.VIDEORX.toString());
		if(isVideoRx != null && isVideoRx) {
		    Boolean isRemote = (Boolean)sysConfig.getConfig("isRemote");
			if(!isRemote) {
				return;
			}

		    if(!SysResourceManager.getInstance().isWindowsOS()) {
		        logger.error("Can't not launch video player.  Only Windows system is supported");
		        return;
		    }
	        
	        if(isOn) {
	        	cliProcess = startMediaPlayer();
	        } else {
	        	stopMediaPlayer();
	        }
		}
 	}

	/**
	 * Finds the conduit named after the resource id. Only the configured helper resource may lack
	 * one and then plays the scripts' myVideo.sdp file; any other resource uses the conduit's
	 * flow. The window title is the incident name plus " : " and the resource id without "CHAN/".
	 * Returns null when no conduit is found.
	 */
	private ProcessHandle<Integer> startMediaPlayer() {
		ProcessHandle<Integer> proc = null;
		final SysResourceManager sysMgr = SysResourceManager.getInstance();
		final SysConfigurator sysCfg = SysConfigurator.getInstance();
		final IncidentMLNode incident = parentPanel.getMembersPanel().getIncFrame().getMLNode();
		ConduitNode node = incident.getConduitByName(resource.getId());
		 
		if(node == null){
			if(!(resource.getId().equals(sysCfg.getConfigAsString("helpervnic")))){
				logger.error("Can't start media palyer.  no conduit found");
				return proc;
			}
	    }
 		
		String resourceName = "";
		if(resource != null && resource.getId() != null) {
			resourceName = " : " + resource.getId().replace("CHAN/", "");
		}
		String[] cmd;
		if(System.getProperty("os.name").contains("Windows")){
			if(resource.getId().equals(sysCfg.getConfigAsString("helpervnic"))){
				cmd = GuiUtils.getStartVideoCommand(sysMgr.getScriptsPath() + "myVideo.sdp", incident.getName() + resourceName, getPlayerId());
			} else {
	        	cmd = GuiUtils.getStartVideoCommand(node.getFlow(), incident.getName() + resourceName, getPlayerId());
			}
		} else {
			cmd = GuiUtils.getStartVideoCommand(node.getFlow(), incident.getName() + resourceName, getPlayerId());
		}
        logger.info("Invoke cli: " + GuiUtils.concatStringArray(cmd));
    	ProcessManager pm = ProcessManager.getInstance();
        ListenableProcess<Integer> p = new CLIProcess(cmd);
        // When the player exits, a stop command is sent if the application is shutting down, RX is
        // disabled for this resource, and the helper resource resets its video state.
        p.addExitListener(new ExitListener() {
			@Override
			public void actionPerform(ListenableProcess p) {
				if(AppContext.instance().isShutDown()) {
					issueStopVideoCommand();
				}
                final IncidentFrame incFrame = parentPanel.
                        getMembersPanel().getIncFrame();
				conduitHandler.sendRXEnable(incFrame.getMLNode().getId(), resource.getId(), false);
                SysConfigurator sysCfg = SysConfigurator.getInstance();
                if(resource.getId().equals(sysCfg.getConfigAsString("helpervnic"))) {
                    setVideoOn(false);
                }
			}
        });
        Long id = pm.addProcessAndExecute(p);
        proc = pm.getProcessHandle(id);
	
		return proc;
	}

	/**
	 * Lazily set from the current time string and cleared by issueStopVideoCommand, so each start
	 * after a stop uses a new id.
	 */
	private String getPlayerId() {
		if(playerId == null) {
			playerId = GuiUtils.getCurrentTimeString();
		}
		
		return playerId;
	}
	
	/**
	 * Cancels the process, then sends the stop command with the same player id; does nothing when
	 * no player was started.
	 */
	private void stopMediaPlayer() {
		if(cliProcess != null) {
			cliProcess.cancel(true);
			cliProcess = null;
			issueStopVideoCommand();
		}
	}
	
	private void issueStopVideoCommand() {
		String[] cmd = GuiUtils.getStopVideoCommand(getPlayerId());
        logger.info("Invoke cli: " + GuiUtils.concatStringArray(cmd));
		ProcessManager pm = ProcessManager.getInstance();
        ListenableProcess<Integer> p = new CLIProcess(cmd);
        pm.addProcessAndExecute(p);
        playerId = null;
	}
	
	/**
	 * Copies the monitor value from the device control onto the monitor button; a non-monitor
	 * control is ignored.
	 */
	public void updateDevControlState() {
		if(devControl != null &&
				BooleanCtrlEnum.RADIO_MONITOR.toString().equals(devControl.getIdentifier())) {
			boolean isActive = (Boolean)devControl.getValue();
			setMonitorActive(isActive);
		}
	}
	
	/**
	 * Media buttons are updated before the panel itself so disabling also hides the keypad sheet
	 * and unselects the monitor.
	 */
	public void setEnabled(boolean isEnabled) {
		setMediaEnabled(isEnabled);//disable/enable radio monitor, A/V and keypad buttons
		super.setEnabled(isEnabled);
	}
	
	/**
	 * Set enable AV button and keypad button  when members panel is enabled
	 * @param isEnabled the flag
	 */
	private void setMediaEnabled(boolean isEnabled){
		if(resource == null) {
			return;
		}
		if(resource.isVideo()) {
			getAvPlayButton().setEnabled(isEnabled);
		} else if(resource.isPhone()){
			// Enabling never turns on the keypad of a member that is not controllable.
			if(member.isControllable()){
				getKeyPadButton().setEnabled(isEnabled);
			} else {
				getKeyPadButton().setEnabled(false);
			}
			if(!isEnabled ){
				getSheetPanel().setVisible(false);
			}
		} else {
			if (devControl != null && 
				BooleanCtrlEnum.RADIO_MONITOR.toString().equals(devControl.getIdentifier())) {
				// for radio monitor
				getMonitorButton().setEnabled(isEnabled);
				if(!isEnabled) {
					getMonitorButton().setSelected(isEnabled);
				}
			}
		}
	}
	
	/**
	 * HTML tooltip with the formatted name and, when the member reports a channel in use, a second
	 * line naming it.
	 */
	public void updateTooltip() {
        String chanStr = resource.getFormatedName();
        StringBuffer buff = new StringBuffer("<html>");
        buff.append(chanStr);
        
        IncidentFrame incFrame = parentPanel.getMembersPanel().getIncFrame();
        IncidentMember member = resource.getIncidentMember(incFrame.getMLNode());

        if(!StringUtils.isEmpty(member.getChannelUsed())) {
            buff.append("<br>Channel " + member.getChannelUsed());
        }

        buff.append("</html>");
        setToolTipText(buff.toString());
    }

    /**
     * The first call creates and shows the dialog; later calls only update its text and title
     * until disposeProgressBar clears it.
     */
    public void setProgressBarText(String text, String title) {
	    synchronized (lock) {
            if(progressIndicator == null) {
                progressIndicator = new DialogProgress(ChannelPanel.this,
                        title, false, false);
                progressIndicator.setProgressText(text);
                progressIndicator.setVisible(true);
            } else {
                progressIndicator.setProgressText(text);
                progressIndicator.setTitle(title);
            }
        }
    }
	
    public void disposeProgressBar() {
        synchronized (lock) {
            if(progressIndicator != null) {
                progressIndicator.setVisible(false);
                progressIndicator.dispose();
                progressIndicator = null;
            }
        }
    }
    
	/**
	 * Releases the keypad sheet, drag handler, media buttons and progress dialog, drops the device
	 * control and stops any running video player.
	 */
	public void dispose() {
		if(sheetPanel != null) {
			sheetPanel.setVisible(false);
			sheetPanel.removeAll();
			sheetPanel = null;
		}
		
		if(dragHandler != null){
			dragHandler.dispose();
			dragHandler = null;
		}
		
		removeMediaButtons();
		disposeProgressBar();
		devControl = null;
		stopMediaPlayer();
	}

    public ResourceMLNode getMLNode() {
        return resource;
    }

    public void setProgressClosedFlag(boolean value) {
        isProgressClosed = value;
    }

    public boolean isProgressClosed() {
        return isProgressClosed;
    }

    public void setProgressStartedFlag(boolean value){
        isProgressStarted = value;
    }
    
    public boolean isProgressStarted() {
        return isProgressStarted;
    }

	public JFrame getFrame() {
		return parentPanel.getMembersPanel().getIncFrame().getIncidentsFrame();
	}

	public Thread getThread() {
		return null;
	}

}
