/*
 * A Swing row panel that shows one IWS endpoint member inside an incident or talkgroup frame. The
 * constructor finds the incident frame and the member record through the parent holder panel,
 * builds the row, then sets the accepted colour and marks whether the endpoint is the local IWS.
 * Conduit events are routed by conduit name (RADIO or ICOM) to the transmit or intercom bar; two
 * flash timers toggle those bar icons and mirror each change onto the incident frame. The intercom
 * bar and the remove button share one grid cell and are swapped by visibility. Panels sort by
 * agency scope, then by URI.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory;
import net.dalnovan.ims.client.event.handlers.base.MemberEventHandler;
import net.dalnovan.ims.client.model.ConduitNameType;
import net.dalnovan.ims.client.model.ConduitNode;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.IncidentMember;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.toys.FlashButtonTimer;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Raw Comparable: compareTo accepts another IwsPanel or a ChannelPanel, so IWS rows and channel
 * rows can be sorted together.
 */
public class IwsPanel extends javax.swing.JPanel implements Comparable {
	static private Log log = LogFactory.getLog(IwsPanel.class);

	private JLabel jButtonTxBar;
	private JLabel jButtonIcomBar;
	private JLabel jButtonIws;
	private JLabel jButtonX;

	private MemberHolderPanel parentPanel;
	/**
	 * Shared default handler, used only to send the remove-member request after the user confirms.
	 */
	private MemberEventHandler memberHandler = DefaultEventHandlerFactory.MEMBER_HANDLER;
	private IncidentMember member;

	private boolean bInviteAccepted;
	private IwsUri consoleUri = null;
	private IwsMLNode iwsMLNode = null;
	private IncidentFrame incFrame;
	/**
	 * Both timers are created near the end of initGUI; if building throws before that point, they
	 * stay null.
	 */
	private FlashButtonTimer txBarFlashTimer;
	private FlashButtonTimer icomBarFlashTimer;

	// True when this panel shows the local IWS.
	public boolean isLocalIws;
	
	/** flag to indicate whether this is used in talkgroup frame or incident frame*/
	private boolean tgFrame;



	public boolean isbInviteAccepted() {
		return bInviteAccepted;
	}

	/**
	 * initGUI runs before setPatchAcceptedFlag and before isLocalIws is set, so during GUI
	 * building both flags still hold false.
	 */
	public IwsPanel(MemberHolderPanel panel, EndpointMLNode epNode,
			boolean accepted, IwsUri uri, boolean talkGroupFrame) {
		super();
		
		tgFrame = talkGroupFrame;

		parentPanel = panel;
		incFrame = panel.getMembersPanel().getIncFrame();
		this.setName(uri.getUriTag());
		consoleUri = uri;
		iwsMLNode = (IwsMLNode) epNode;
		IncidentMLNode incident = parentPanel.getMembersPanel().getIncFrame()
				.getMLNode();
		// Kept for updateIconAndLabel, which reads its controllable state.
		member = this.getMLNode().getIncidentMember(incident);

		initGUI(epNode.getTalkGroupState());

		this.setPatchAcceptedFlag(accepted);
		// Only the local IWS shows red bars when active; every other endpoint shows grey ones.
		if (AppContext.instance().getLocalIws().equals(epNode)) {
			isLocalIws = true;
		}
	}

	private void initGUI(boolean talkGroupEnabled) {
		try {
			this.setPreferredSize(new java.awt.Dimension(263, 25));
			this
					.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1,
							new java.awt.Color(195, 194, 193)));
			GridBagLayout thisLayout = new GridBagLayout();
			// The layout gives explicit weights and widths to columns 0 to 2 only; components are
			// placed up to column 6, and the title, spanning columns 2 to 5 with weight 3.0, takes
			// most of the extra width.
			thisLayout.columnWeights = new double[] { 0.1, 0.1, 0.1 };
			thisLayout.columnWidths = new int[] { 7, 7, 7 };
			this.setLayout(thisLayout);
			this.setForeground(new java.awt.Color(255, 255, 255));

			this.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A click anywhere on the panel turns off the last
					// speaker notification.
					incFrame.setLastSpeakerNotifcationOff();
				}
			});

			jButtonIws = new JLabel();
			this.add(jButtonIws, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(2, 2, 2, 0), 0, 0));
			// On the constructor path this flag is still false, so the grey headphones icon is set
			// here.
			if (bInviteAccepted) {
				if (iwsMLNode != null) {
					jButtonIws.setIcon(iwsMLNode.getIcon());
				} else {
					// Fallback icon
					jButtonIws.setIcon(IwsImages.SM_HEADPHONES);
				}
			} else {
				jButtonIws.setIcon(IwsImages.SM_HEADPHONES_GREY);
			}
			Icon iwsIcon = iwsMLNode.getIcon();
			if (iwsIcon != null)
				jButtonIws.setPreferredSize(new java.awt.Dimension(iwsIcon
						.getIconWidth(), iwsIcon.getIconHeight()));

			jButtonIws.setFocusable(false);

			jButtonTxBar = new JLabel();
			this.add(jButtonTxBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					new Insets(1, 4, 0, 0), 0, 0));
			jButtonTxBar.setIcon(IwsImages.SM_BAR);
			jButtonTxBar.setPreferredSize(new java.awt.Dimension(15, 21));
			jButtonTxBar.setBorder(new LineBorder(new java.awt.Color(0, 0, 0),
					1, false));

			JLabel jLabelTitle = new JLabel();
			jLabelTitle.setFont(UIConstants.DIALOG_FONT_SMALL);
			this.add(jLabelTitle, new GridBagConstraints(2, 0, 4, 1, 3.0, 3.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(2, 4, 0, 0), 0, 0));
			FontMetrics f = this.getFontMetrics(jLabelTitle.getFont());

			// The tooltip keeps the full formatted URI; only the label text below is shortened.
			String iwsStr = consoleUri.getFormatedURIString();
			this.setToolTipText(iwsStr);

			// Try to make the endpoint name fit by omitting 'locality
			// name' and 'state'. If omission isn't possible/enough,
			// scale down the font as well.
			iwsStr = GuiUtils.removeStateNLocalityWhenNeeded(iwsStr, f, 170);

			// If dropping locality and state still leaves the text wider than 170 px, the label
			// falls back to a 10-point plain Dialog font and the metrics are re-read for the
			// trimming below.
			if (f.stringWidth(iwsStr) > 170) {
				jLabelTitle.setFont(new Font("Dialog", Font.PLAIN, 10));
				f = this.getFontMetrics(jLabelTitle.getFont());
			}

			boolean isCutoff = false;
			int cutoffWidth;
			// A talkgroup-enabled endpoint gets a 150 px limit instead of 170 px, leaving 20 px
			// less for the name.
			if (talkGroupEnabled) {
				cutoffWidth = 150;
			} else {
				cutoffWidth = 170;
			}

			// Removes one character per pass until the text fits; an empty string has width 0, so
			// the loop always ends.
			while (f.stringWidth(iwsStr) > cutoffWidth) {
				iwsStr = iwsStr.substring(0, iwsStr.length() - 1);
				isCutoff = true;
			}

			// The "..." is added after trimming, so a cut title can end up wider than the cutoff
			// by the width of the ellipsis.
			if (isCutoff) {
				iwsStr += "...";
			}

			// Pads with spaces until the text is at least cutoff minus 5 px wide, e.g. at least
			// 165 px when the cutoff is 170, so each title takes about the same width.
			while (f.stringWidth(iwsStr) < (cutoffWidth - 5)) {
				iwsStr = iwsStr.concat(" ");
			}

			f = null;

			jLabelTitle.setText(iwsStr);
			jLabelTitle.setForeground(new java.awt.Color(255, 255, 255));

			//show the icom bar only in incident frame, hide it in talkgroup frame
			if(!tgFrame){
				// Created only outside talkgroup frames; elsewhere it stays null, and every method
				// that touches it checks for null first.
				jButtonIcomBar = new JLabel();
				jButtonIcomBar.setText(null);
				this.add(jButtonIcomBar, new GridBagConstraints(6, 0, 1, 1,
						0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(1, 0, 0, 3), 0, 0));
				jButtonIcomBar.setIcon(IwsImages.SM_BAR);
				jButtonIcomBar.setPreferredSize(new java.awt.Dimension(15, 21));
				jButtonIcomBar.setBorder(new LineBorder(
						new java.awt.Color(0, 0, 0), 1, false));
			}

			// Placed in the same cell (6, 0) as the intercom bar and hidden at first;
			// setEnableXButton shows one of the two.
			jButtonX = new JLabel();
			this.add(jButtonX, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
					new Insets(4, 0, 3, 2), 0, 0));
			jButtonX.setIcon(IwsImages.X);
			jButtonX.setVisible(false);
			jButtonX.setText(null);
			jButtonX.setFocusable(false);
			jButtonX.setPreferredSize(new java.awt.Dimension(16, 16));

			jButtonX.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Clears the last-speaker notification before opening the confirmation dialog.
					parentPanel.getMembersPanel().getIncFrame()
							.setLastSpeakerNotifcationOff();
	
					jButtonXMouseClicked(e);
				}
			});

			// isFlash starts false, so the first tick shows the plain bar and the next shows the
			// lit one, alternating every delay milliseconds. Each timer keeps its own phase.
			this.txBarFlashTimer = new FlashButtonTimer(
					500, new ActionListener() {
						private boolean isFlash;

						public void actionPerformed(ActionEvent e) {
							setTxVolumeIcon(isFlash);
							incFrame.setTxVolumeIcon(isFlash);
							isFlash = !isFlash;
						}

					});
			this.icomBarFlashTimer = new FlashButtonTimer(
					500, new ActionListener() {
						private boolean isFlash;

						public void actionPerformed(ActionEvent e) {
							setIcomVolumeIcon(isFlash);
							incFrame.setIcomVolumeIcon(isFlash);
							isFlash = !isFlash;
						}
					});
		} catch (Exception e) {
			// Any exception stops building at that step and is only printed, so components and
			// timers set up later stay null.
			e.printStackTrace();
		}
	}

	/**
	 * Works only when the intercom bar exists; in a talkgroup frame nothing changes and the remove
	 * button stays hidden.
	 */
	public void setEnableXButton(boolean bEnabled) {
		if (jButtonIcomBar != null) {
			if (bEnabled) {
				jButtonIcomBar.setVisible(false);
				jButtonX.setVisible(true);
			} else {
				jButtonX.setVisible(false);
				jButtonIcomBar.setVisible(true);
			}
		}
	}

	/**
	 * isConfirmed is read as soon as setVisible returns; only a confirmed dialog sends the remove
	 * request, with the incident id and this endpoint's id.
	 */
	private void jButtonXMouseClicked(MouseEvent evt) {
		IncidentFrame incFrame = parentPanel.getMembersPanel().getIncFrame();
		JFrame frame = incFrame.getIncidentsFrame();
		CloseConfirmation warningWindow = null;
		warningWindow = new CloseConfirmation(frame, "Iws", incFrame
				.getMLNode().getName(), this.getMLNode().getFormatedName(), I18NUtils
				.getString("ui.dialog.closeConfirm.remove.title"));
		warningWindow.toFront();
		warningWindow.setVisible(true);

		if (warningWindow.isConfirmed())
			memberHandler.sendRemoveMember(incFrame.getMLNode().getId(), this
					.getMLNode().getId());

	}

	public IwsMLNode getMLNode() {
		return iwsMLNode;
	}

	public IwsUri getUri() {
		return consoleUri;

	}

	public void setUri(IwsUri uri) {
		// Any URI whose type is not "IWS" is ignored, and the previous one is kept.
		if (uri.getUriType().equals("IWS"))
			consoleUri = uri;
	}

	/**
	 * Only the flag and the background colour change here; the headphones icon is left as it is.
	 */
	public void setPatchAcceptedFlag(boolean acceptedFlag) {

		bInviteAccepted = acceptedFlag;
		if (bInviteAccepted) {
			this.setBackground(UIConstants.MEMBER_PANEL_COLOR);

		} else {
			this.setBackground(UIConstants.MEMBER_UNACCEPTED_COLOR);

		}
	}

	/**
	 * Conduit names other than RADIO and ICOM are ignored.
	 */
	public void setConduitFlash(Integer priority, Boolean isEnable,
			ConduitNode node) {
		if (ConduitNameType.RADIO.toString().equals(node.getName())) {
			this.setTxBarFlash(priority, isEnable);
		} else if (ConduitNameType.ICOM.toString().equals(node.getName())) {
			this.setIcomBarFlash(priority, isEnable);
		}
	}

	public void stopConduitFlash(ConduitNode node) {
		if (ConduitNameType.RADIO.toString().equals(node.getName())) {
			this.stopTxBarFlash();
		} else if (ConduitNameType.ICOM.toString().equals(node.getName())) {
			this.stopIcomBarFlash();
		}
	}

	public void stopTxBarFlash() {
		// The -1 priority is never read, because the disable branch ignores priority.
		this.setTxBarFlash(-1, false);
	}

	/**
	 * Priority 0 flashes every 500 ms and any other priority every 1000 ms. Both arguments are
	 * unboxed, so isEnable must be non-null, and so must priority when enabling. A timer that is
	 * already running is not restarted.
	 */
	public void setTxBarFlash(Integer priority, Boolean isEnable) {
		if (isEnable) {
			if (priority == 0)
				this.txBarFlashTimer.setDelay(500);
			else
				this.txBarFlashTimer.setDelay(1000);
			if (!this.txBarFlashTimer.isRunning()) {
				this.txBarFlashTimer.start();
			}
		} else {
			// After stopping, both this bar and the frame's bar are reset to the plain icon, so a
			// stop in mid-cycle never leaves a bar lit.
			this.txBarFlashTimer.stop();
			this.setTxVolumeIcon(false);
			incFrame.setTxVolumeIcon(false);
		}
	}

	public void stopIcomBarFlash() {
		this.setIcomBarFlash(-1, false);
	}

	/**
	 * In a talkgroup frame this timer can still run; the panel icon update does nothing there, but
	 * the frame's intercom icon still toggles.
	 */
	public void setIcomBarFlash(Integer priority, Boolean isEnable) {
		if (isEnable) {
			if (priority == 0)
				this.icomBarFlashTimer.setDelay(500);
			else
				this.icomBarFlashTimer.setDelay(1000);
			if (!this.icomBarFlashTimer.isRunning()) {
				this.icomBarFlashTimer.start();
			}
		} else {
			this.icomBarFlashTimer.stop();
			this.setIcomVolumeIcon(false);
			incFrame.setIcomVolumeIcon(false);
		}
	}

	public void setTxVolumeIcon(boolean on) {
		if (on) {
			if (isLocalIws)
				jButtonTxBar.setIcon(IwsImages.SM_RED);
			else
				jButtonTxBar.setIcon(IwsImages.SM_GREY);
		} else
			jButtonTxBar.setIcon(IwsImages.SM_BAR);

		jButtonTxBar.repaint();
	}

	/**
	 * Returns null when there is no intercom bar, as in a talkgroup frame.
	 */
	public Icon getIcomVolumeIcon() {
		Icon icomVolIcon = null;
		if (jButtonIcomBar != null) {
			try {
				icomVolIcon = jButtonIcomBar.getIcon();
			} catch (Exception e) {
				log.debug("No icon found for jButtonIcomBar");
			}
		}
		return icomVolIcon;
	}

	public Icon getTxVolumeIcon() {
		Icon txVolIcon = null;
		try {
			txVolIcon = jButtonTxBar.getIcon();
		} catch (Exception e) {
			log.debug("No icon found for jButtonTxBar");
		}

		return txVolIcon;
	}

	/**
	 * Sets a steady icon without touching the timers; a running flash timer overwrites it on its
	 * next tick.
	 */
	public void setConduitActive(ConduitNode node, boolean isActive) {
		if (ConduitNameType.RADIO.toString().equals(node.getName())) {
			this.setTxVolumeIcon(isActive);
		} else if (ConduitNameType.ICOM.toString().equals(node.getName())) {
			this.setIcomVolumeIcon(isActive);
		}
	}

	public void setIcomVolumeIcon(boolean on) {
		if (jButtonIcomBar != null) {
			if (on) {
				if (isLocalIws)
					jButtonIcomBar.setIcon(IwsImages.SM_RED);
				else
					jButtonIcomBar.setIcon(IwsImages.SM_GREY);
			} else
				jButtonIcomBar.setIcon(IwsImages.SM_BAR);

			jButtonIcomBar.repaint();
		}
	}

	/**
	 * Re-reads the endpoint icon. For remote endpoints only, when the member's controllable state
	 * has changed, shows the remove button if the member is controllable and the intercom bar if
	 * not.
	 */
	public void updateIconAndLabel() {
		if (iwsMLNode != null) {
			jButtonIws.setIcon(iwsMLNode.getIcon());

			IwsMLNode localIws = AppContext.instance().getLocalIws();
			if (!localIws.equals(iwsMLNode)) {
				if (member.hasControllableChanged()) { // controllable
														// has been changed
					setEnableXButton(member.isControllable());
				}
			}
		}
		jButtonIws.revalidate();
		jButtonIws.repaint();
	}

	/**
	 * Any argument other than an IwsPanel or a ChannelPanel leaves anotherAgency null, and
	 * compareToIgnoreCase then throws NullPointerException.
	 */
	public int compareTo(Object anotherIwsPanel) throws ClassCastException {

		String anotherUriString = null;
		String myAgency = null;
		String anotherAgency = null;

		// Compare by agency first, then by URI; IWS URIs have their first
		// 'I' replaced by 'A' before comparing.
		if (anotherIwsPanel instanceof IwsPanel) {
			anotherAgency = ((IwsPanel) anotherIwsPanel).getUri().getUriScope();
			anotherUriString = ((IwsPanel) anotherIwsPanel).getUri().toString()
					.replaceFirst("I", "A");
		} else if (anotherIwsPanel instanceof ChannelPanel) {
			anotherAgency = ((ChannelPanel) anotherIwsPanel).getUri()
					.getUriScope();
			anotherUriString = ((ChannelPanel) anotherIwsPanel).getUri()
					.toString();
		}

		myAgency = this.getUri().getUriScope();
		// Agency scopes are compared case-insensitively; a non-zero result decides the order by
		// itself.
		int result = myAgency.compareToIgnoreCase(anotherAgency);

		if (result != 0) {
			return result;
		}

		// This panel's URI, and another IwsPanel's, have their first 'I' replaced by 'A', while a
		// ChannelPanel's URI is compared unchanged; this shifts where IWS rows fall among channel
		// rows within the same agency.
		String myURI = this.getUri().toString().replaceFirst("I", "A");

		return myURI.compareToIgnoreCase(anotherUriString);

	}
}
