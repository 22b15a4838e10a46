/*
 * Shows an invitation to join an incident as a borderless, rounded, translucent internal frame
 * holding the incident name, the sender, and accept and reject buttons. Each constructor builds
 * the widgets through initGUI, then marks the incident's IncidentFrame as being invited and
 * restores its incidents window if it is iconified. A 500 ms Swing timer flashes the panel and
 * button icons between grey and red until dispose stops it. A component listener keeps the frame
 * pinned to the incident frame's location. Pressing a button hides the frame and sends the answer
 * through the shared incident event handler; dispose notifies an optional listener and then drops
 * components and references.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory;
import net.dalnovan.ims.client.event.handlers.base.IncidentEventHandler;
import net.dalnovan.ims.client.model.EndpointMLNode;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.model.node.IncidentNode;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.RectanglePainter;

public class InvitationFrame extends javax.swing.JInternalFrame {
  /**
   * Shared by every invitation frame; the flash timer swaps it with RED_PAINTER as the panel
   * background.
   */
  private static final org.jdesktop.swingx.painter.RectanglePainter GREY_PANTER = new RectanglePainter(
      UIConstants.DIALOG_BG_COLOR, Color.white, 2, AbstractAreaPainter.Style.BOTH);
  private static final org.jdesktop.swingx.painter.RectanglePainter RED_PAINTER = new RectanglePainter(
      UIConstants.DIALOG_WARNING_COLOR, Color.white, 2, AbstractAreaPainter.Style.BOTH);
  private JXPanel jPanel = null;
  private JButton jButtonAccept;
  private JButton jButtonReject;
  //who is cache the icon, if it has spare memory, it can use the icon
  private SoftReference rejectIcon;
  //who is cache the icon, if it has spare memory, it can use the icon
  private SoftReference acceptIcon = null;
  private JLabel jLabelIws;
  private JLabel jLabelMsg;

  /**
   * Started at the end of initGUI and stopped only in dispose.
   */
  private Timer flashTimer;

  /**
   * Set only by the first constructor, along with patchUri and incident; the second constructor
   * sets srcEp and incidentNode instead.
   */
  private IwsUri srcUri;
  private EndpointMLNode srcEp;
  private String incidentName;
  private String patchUri;
  /**
   * True while the red icons and painter are showing; each timer tick flips it.
   */
  private boolean bFlashed = false;
  private IncidentManager incidentManager;
  private IncidentMLNode incidentNode;
  private IncidentNode incident;
  private MouseListener jButtonRejectListener;
  private MouseListener jButtonAcceptListener;
  private ComponentAdapter componentListener;
  private IncidentEventHandler incidentHandler = DefaultEventHandlerFactory.INCIDENT_HANDLER;

  /**
   * Called from dispose with a null event, then dropped.
   */
  private java.awt.event.ActionListener listener;

  public InvitationFrame(IncidentNode incidentNode, IwsUri srcUri, String incidentName, String patchUri,
      IncidentManager incManager) {
    this.srcUri = srcUri;
    this.incidentName = incidentName;
    this.patchUri = patchUri;
    this.incident = incidentNode;
    this.incidentManager = incManager;

    initGUI();
    sendInviteNotetoIncident();

    // Brings the incidents window back from iconified to normal; a window in any other state is
    // left as is.
    IncidentFrame incFrame = incidentManager.get(incident);
    if (incFrame.getIncidentsFrame().getState() == Frame.ICONIFIED) {
      incFrame.getIncidentsFrame().setState(Frame.NORMAL);
    }
  }

  public InvitationFrame(IncidentMLNode incidentNode, EndpointMLNode srcEp, IncidentManager incManager) {
    this.srcEp = srcEp;
    this.incidentName = incidentNode.getName();
    this.incidentNode = incidentNode;
    this.incidentManager = incManager;

    initGUI();
    sendInviteNotetoIncident();

    IncidentFrame incFrame = incidentManager.getIncidentFrame(incidentNode);
    if (incFrame.getIncidentsFrame().getState() == Frame.ICONIFIED) {
      incFrame.getIncidentsFrame().setState(Frame.NORMAL);
    }
  }

  /**
   * @see javax.swing.JInternalFrame#dispose()
   */
  @Override
  public void dispose() {
    // The listener runs before any field is cleared, so it can still read the incident name, node
    // and source endpoint through the getters.
    if (listener != null) {
      listener.actionPerformed(null);
      listener = null;
    }

    jButtonReject.removeMouseListener(jButtonRejectListener);
    jButtonRejectListener = null;
    rejectIcon = null;

    jButtonAccept.removeMouseListener(jButtonAcceptListener);
    jButtonAcceptListener = null;
    acceptIcon = null;

    jButtonAccept.setIcon(null);
    jButtonAccept = null;

    jButtonReject.setIcon(null);
    jButtonReject = null;

    // The timer must stop here because its callback reads jButtonAccept, jButtonReject and jPanel,
    // which this method sets to null.
    flashTimer.stop();
    flashTimer = null;

    srcUri = null;
    incidentName = null;
    incident = null;
    incidentNode = null;
    incidentManager = null;

    removeComponentListener(componentListener);
    componentListener = null;
    jLabelMsg.setText(null);
    jLabelMsg = null;
    jLabelIws.setText(null);
    jLabelIws = null;
    jPanel.setBackgroundPainter(null);
    jPanel.removeAll();

    // Clearing the layered and root panes takes the content panel out of the frame's hierarchy
    // before super.dispose.
    getLayeredPane().removeAll();
    getRootPane().removeAll();

    jPanel = null;
    srcEp = null;
    patchUri = null;
    incidentHandler = null;
    removeAll();
    super.dispose();
  }

  private void initGUI() {
    try {
      // The frame is made non-opaque and its title bar (north pane) removed so only the content
      // panel's rounded painter shows; the cast needs a Basic-based UI.
      setBackground(UIConstants.TRANSLUSENT);
      putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
      setOpaque(false);
      getLayeredPane().setOpaque(false);
      getRootPane().setOpaque(false);
      setRootPaneCheckingEnabled(false);
      InternalFrameUI ui = getUI();
      ((BasicInternalFrameUI) ui).setNorthPane(null);
      setPreferredSize(new Dimension(300, 150));
      // The size is fixed at 300 by 150 before the labels are built, because the label methods
      // measure text against getWidth() minus 5, that is 295.
      setBounds(25, 25, 300, 150);
      setLayer(1);
      // createMainPanel replaces the content pane, so the GridBagLayout below is set on the
      // JXPanel and later getContentPane() adds go to it.
      createMainPanel();
      GridBagLayout thisLayout = new GridBagLayout();
      getContentPane().setLayout(thisLayout);
      setBorder(BorderFactory.createCompoundBorder(null, null));
      // Any move is undone by moving the frame back to its IncidentFrame's location. The equality
      // check ends the loop, since setLocation fires componentMoved again with the location just
      // stored.
      componentListener = new ComponentAdapter() {
        private Point lastLocation;

        @Override
        public void componentMoved(ComponentEvent evt) {
          if (evt.getComponent().getLocation().equals(lastLocation))
            return;

          IncidentFrame incFrame = incidentManager.getIncidentFrame(incidentNode);
          lastLocation = incFrame.getLocation();
          evt.getComponent().setLocation(lastLocation);
        }
      };
      this.addComponentListener(componentListener);
      createIwsLabel();
      createInvitationFromLabel();
      createAcceptButton();
      createRejectButton();

      // Toggles every 500 ms; the first tick shows red because the panel starts with GREY_PANTER
      // and bFlashed false.
      flashTimer = new Timer(500, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (bFlashed) {
            jButtonAccept.setIcon(IwsImages.ACCEPT);
            jButtonReject.setIcon(IwsImages.REJECT);
            bFlashed = false;
            jPanel.setBackgroundPainter(GREY_PANTER);
          } else {
            jButtonAccept.setIcon(IwsImages.ACCEPT_RED);
            jButtonReject.setIcon(IwsImages.REJECT_RED);
            bFlashed = true;
            jPanel.setBackgroundPainter(RED_PAINTER);
          }
        }
      });

      flashTimer.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void createMainPanel() {
    jPanel = new org.jdesktop.swingx.JXPanel();
    jPanel.setBackgroundPainter(GREY_PANTER);
    jPanel.setOpaque(false);
    setContentPane(jPanel);
  }

  private void createRejectButton() {
    jButtonReject = new JButton();
    // Row 2, column 3; the insets mirror the accept button's at column 1, with 15 pixels toward
    // the centre and 35 toward the edge.
    getContentPane().add(jButtonReject, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 15, 0, 35), 0, 0));
    // Reuses the softly held icon if the garbage collector has not cleared it, otherwise takes
    // IwsImages.REJECT and holds it softly again.
    Icon icon = rejectIcon == null ? null : (Icon) rejectIcon.get();
    if (icon == null) {
      icon = IwsImages.REJECT;
      rejectIcon = new SoftReference(icon);
    }

    jButtonReject.setIcon(icon);
    jButtonReject.setPreferredSize(new Dimension(88, 51));
    jButtonReject.setFocusable(false);
    jButtonReject.setBorder(BorderFactory.createCompoundBorder(null, null));

    // Acts on mouse press rather than a full click, so releasing outside the button still answers.
    jButtonRejectListener = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        jButtonRejectMouseClicked(e);
      }
    };
    jButtonReject.addMouseListener(jButtonRejectListener);
  }

  private void createAcceptButton() {
    jButtonAccept = new JButton();
    getContentPane().add(jButtonAccept, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 35, 0, 15), 0, 0));
    Icon icon = acceptIcon == null ? null : (Icon) acceptIcon.get();
    if (icon == null) {
      icon = IwsImages.ACCEPT;
      acceptIcon = new SoftReference(icon);
    }

    jButtonAccept.setIcon(icon);
    jButtonAccept.setPreferredSize(new Dimension(85, 49));
    jButtonAccept.setFocusable(false);
    jButtonAccept.setBorder(BorderFactory.createCompoundBorder(null, null));

    jButtonAcceptListener = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        jButtonAcceptMouseClicked(e);
      }
    };
    jButtonAccept.addMouseListener(jButtonAcceptListener);
  }

  private void createIwsLabel() throws UnsupportedEncodingException {
    jLabelIws = new JLabel();
    // Row 0, spanning five columns, holds the incident name.
    getContentPane().add(jLabelIws, new GridBagConstraints(0, 0, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    String incName = incidentNode.getName();
    jLabelIws.setFont(UIConstants.INCIDENT_TITLE_FONT);
    // Names with Chinese characters switch from the title font to an 18 point bold SimSun font.
    if (GuiUtils.containChineseChar(incName.toCharArray())) {
      jLabelIws.setFont(new Font("SimSun", Font.BOLD, 18));
    }
    jLabelIws.setForeground(UIConstants.DIALOG_FG_COLOR);
    // html.disable makes the label show the name as plain text even if it begins with an html tag.
    jLabelIws.putClientProperty("html.disable", Boolean.TRUE);
    jLabelIws.setText(incName);
    int fontSize = jLabelIws.getFont().getSize();
    FontMetrics fontMetrics = getFontMetrics(jLabelIws.getFont());

    // Shrinks the font one point at a time, switching to bold Arial, until the name fits 295
    // pixels; an 18 point name measuring 310 pixels drops to 17, 16 and so on until its width is
    // at most 295.
    while (fontMetrics.stringWidth(incName) > (getWidth() - 5)) {
      fontSize--;
      jLabelIws.setFont(new Font("Arial", Font.BOLD, fontSize));
      fontMetrics = getFontMetrics(jLabelIws.getFont());
    }
  }

  private void createInvitationFromLabel() {
    jLabelMsg = new JLabel();
    getContentPane().add(jLabelMsg, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(10, 0, 5, 0), 0, 0));
    if (srcEp == null) // a talk group's creator may be unknown
      return;
    StringBuffer textBuff = new StringBuffer(
        "<html><center><font face='arial' size='3' color='#FFFFFF'>");
    // The agency name is escaped before it enters the HTML text, so characters like & or < in it
    // show literally.
    textBuff.append(I18NUtils.getString("ui.incFrame.invitation.label", escapeHtml(srcEp.getAgencyName())));
    
    if (srcEp.getFormatedName().length() >= 30) // long names go on their own line
      textBuff.append(":<br>");
    else 
      textBuff.append(": ");

    // Appends the endpoint's escaped getName, though the line-break test above measures
    // getFormatedName.
    textBuff.append(escapeHtml(srcEp.getName())).append("</font></center></html>");

    jLabelMsg.setText(textBuff.toString());
    int width = GuiUtils.getWidthFromHTMLLabel(jLabelMsg);
    if (width > (getWidth() - 5)) {
      // Index 39 of the opening markup is the 3 in size='3', so this lowers the HTML font size to
      // 2 when the rendered label is wider than 295 pixels.
      textBuff.setCharAt(39, '2');//decrease font size
    }
    jLabelMsg.setText(textBuff.toString());
  }

  /**
   * Replaces the five characters HTML treats specially with entities, e.g. Tom & "Co" becomes Tom
   * &amp; &quot;Co&quot;; null stays null.
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Hides the frame first, then marks the incident frame as no longer being invited and as a
   * member before sending a positive response for the incident's id.
   */
  private void jButtonAcceptMouseClicked(MouseEvent evt) {
    this.setVisible(false);
    IncidentFrame incFrame = incidentManager.getIncidentFrame(incidentNode);

    incFrame.setBeingInvited(false);
    incFrame.setIsAMember(true);
    incidentHandler.sendInviteResponse(incidentNode.getId(), true);
  }

  /**
   * Sends a negative response; unlike accept, it leaves the incident frame's being-invited flag as
   * sendInviteNotetoIncident set it.
   */
  private void jButtonRejectMouseClicked(MouseEvent evt) {
    this.setVisible(false);
    incidentHandler.sendInviteResponse(incidentNode.getId(), false);
  }

  /**
   * Sets the being-invited flag on the IncidentFrame that incidentManager maps to incidentNode;
   * both constructors call it right after initGUI.
   */
  private void sendInviteNotetoIncident() {
    IncidentFrame incFrame = incidentManager.getIncidentFrame(incidentNode);
    incFrame.setBeingInvited(true);
  }

  public String getIncidentName() {
    return incidentName;
  }

  public IncidentNode getIncident() {
    return incident;
  }

  /**
   * Returns the source endpoint's id, not the srcUri field, and null when the frame has no
   * endpoint.
   */
  public String getSrcUri() {
    return srcEp != null ? srcEp.getId() : null;
  }

  public EndpointMLNode getSrouceEP() {
    return srcEp;
  }

  public String getPatchUri() {
    return patchUri;
  }

  public IncidentMLNode getIncidentNode() {
    return incidentNode;
  }

  public void setIncidentNode(IncidentMLNode incidentNode) {
    this.incidentNode = incidentNode;
  }

  /**
   * The listener runs once, when dispose is called, with a null event.
   */
  public void setDisposeListener(java.awt.event.ActionListener listener) {
    this.listener = listener;
  }

  static {
    // Both painters get 30 pixel rounded corners; being static, the setting applies to every
    // invitation frame.
    GREY_PANTER.setRounded(true);
    GREY_PANTER.setRoundHeight(30);
    GREY_PANTER.setRoundWidth(30);
    RED_PAINTER.setRounded(true);
    RED_PAINTER.setRoundHeight(30);
    RED_PAINTER.setRoundWidth(30);
  }
}
