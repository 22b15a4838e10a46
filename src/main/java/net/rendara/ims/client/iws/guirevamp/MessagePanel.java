/*
 * A collapsible text-message area for one incident. Collapsed, it is MIN_HEIGHT tall and shows
 * only the arrow button over a background image; expanded, it is MAX_HEIGHT tall and also shows a
 * read-only message pane, an input field and a send button. jButtonUpMouseClicked is the only
 * method that switches between the two states. The arrow, a press on the top strip,
 * maximizeMessagePanel and setEnabled(false) all go through it, and it asks the incident frame to
 * redraw and the incidents frame to resize its desktop. Sent text goes out on the TEXTMSG conduit,
 * is echoed through writeText and is logged when a log writer exists.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import net.dalnovan.ims.client.model.ConduitNameType;
import net.dalnovan.ims.client.model.IwsMLNode;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A public class extending <code>JPanel</code> holding an incident's text
 * messages: the messages of the members, and a field whose text is sent to
 * them on the incident's text message conduit.
 */
public class MessagePanel extends JPanel {

	/**
	 * Upper bound on the root elements (paragraphs) writeText keeps. Each message adds a header
	 * paragraph and at least one text paragraph.
	 */
	private static int MAX_LINES = 100;

	private static final int MIN_HEIGHT = 25;

	/**
	 * The frame grows or shrinks by MAX_HEIGHT - MIN_HEIGHT, i.e. 175 - 25 = 150 px, on each
	 * toggle.
	 */
	private static final int MAX_HEIGHT = 175;

	private static Log log = LogFactory.getLog(MessagePanel.class);

	private IncidentFrame incFrame;
	private JTextPane jTextPane;
	private JScrollPane jScrollPane1;
	private JTextField jTextField;
	private JButton jButtonSend;
	protected JButton jButtonUp;
	/**
	 * Applied to every inserted message; the constructor sets it to size 10 and black.
	 */
	SimpleAttributeSet messageText = new SimpleAttributeSet();

	/**
	 * Kept so that dispose can remove this exact listener from the arrow button.
	 */
	MouseAdapter jButtonUpListener;

	boolean isMinimized;

	public MessagePanel(IncidentFrame incFrame) {
		this.incFrame = incFrame;
		initGUI();
		isMinimized = true;
		StyleConstants.setFontSize(messageText, 10);
		StyleConstants.setForeground(messageText, Color.black);
	}

	/**
	 * After this, jTextPane is null, so writeText does nothing.
	 */
	public void dispose() {
		incFrame = null;
		if (jTextPane != null)
			jTextPane.setText(null);
		jTextPane = null;
		jScrollPane1 = null;
		jTextField = null;
		jButtonSend = null;
		if (jButtonUp != null && jButtonUpListener != null)
			jButtonUp.removeMouseListener(jButtonUpListener);
		jButtonUp = null;
	}

	private void initGUI() {
		GridBagLayout thisLayout = new GridBagLayout();
		// Three columns, each with weight 0.1 and a minimum width of 7. The pane spans 5 of them
		// and the text field 4, with the send button in column 4.
		thisLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
		thisLayout.columnWidths = new int[] {7, 7, 7};
		setLayout(thisLayout);
		// Starts collapsed; the scroll pane, field and send button are added hidden below.
		setPreferredSize(new Dimension(265, MIN_HEIGHT));
		setBackground(IwsImages.SMART_LINK_GRAY);

		jButtonUp = new JButton();
		add(jButtonUp, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 11, 0), 0, 0));
		jButtonUp.setIcon(IwsImages.DOWN_ARR);
		jButtonUp.setDisabledIcon(IwsImages.DOWN_ARR_DISABLED);
		jButtonUp.setDisabledSelectedIcon(IwsImages.DOWN_ARR_DISABLED);
		jButtonUp.setPreferredSize(new Dimension(22, 13));
		jButtonUp.setRequestFocusEnabled(false);
		jButtonUp.setBorderPainted(false);
		// Responds on mouse press rather than on a full click.
		jButtonUpListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				jButtonUpMouseClicked(e);
			}
		};
		jButtonUp.addMouseListener(jButtonUpListener);

		jScrollPane1 = new JScrollPane();
		add(jScrollPane1, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 10, 5, 10), 0, 0));
		jTextPane = new JTextPane();
		jTextPane.setEditable(false);
		jScrollPane1.setViewportView(jTextPane);
		jScrollPane1.setPreferredSize(new Dimension(245, 100));
		// Keeping the vertical bar always shown keeps the text width constant as messages
		// accumulate.
		jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		jScrollPane1.setVisible(false);

		jTextField = new JTextField();
		jTextField.setPreferredSize(new Dimension(210, 22));
		add(jTextField, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 10, 0), 0, 0));
		jTextField.setVisible(false);

		jButtonSend = new JButton(IwsImages.SEND);
		jButtonSend.setPreferredSize(new Dimension(30, 22));
		jButtonSend.setBorderPainted(false);
		jButtonSend.setContentAreaFilled(false);
		add(jButtonSend, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));
		jButtonSend.setVisible(false);

		// Enter in the field and the send button share this listener, so both go through sendText.
		ActionListener sendListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendText();
			}
		};
		jTextField.addActionListener(sendListener);
		jButtonSend.addActionListener(sendListener);

		jTextPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				incFrame.setLastSpeakerNotifcationOff();
			}
		});

		// Only members can toggle the panel, and only by pressing inside the top MIN_HEIGHT strip.
		// With a width of 265, that strip is the rectangle (0, 0, 265, 25), so a press at y = 30
		// is ignored. Presses are also ignored while GuiUtils.inDelay() is true.
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (incFrame.isAMember()) {
					if (GuiUtils.inDelay())
						return;
					Rectangle bound = SwingUtilities.getLocalBounds(MessagePanel.this);
					bound.setSize((int) bound.getWidth(), MIN_HEIGHT);
					if (bound.contains(e.getX(), e.getY())) {
						jButtonUpMouseClicked(e);
					}
				}
			}
		});
	}

	/**
	 * Sends the typed text to the other members and shows it here as the
	 * local IWS's message.
	 */
	private void sendText() {
		String text = jTextField.getText().trim();
		// Blank or whitespace-only input sends nothing and leaves the field unchanged.
		if (text.length() == 0) {
			return;
		}
		// The datagram is addressed by the incident node's id and carries the trimmed text.
		incFrame.getConduitHandler().sendConduitDatagram(incFrame.getMLNode().getId(), ConduitNameType.TEXTMSG.toString(), text);
		jTextField.setText("");

		IwsMLNode localIws = AppContext.instance().getLocalIws();
		String time = GuiUtils.getFormatedLogTime();
		// The on-screen copy uses the formatted name, while the log file uses the natural name.
		writeText(time + " [" + localIws.getFormatedName() + "]:\n" + text);
		if (incFrame.getLogWriter() != null) {
			incFrame.getLogWriter().writeToFile(incFrame.getLogWriter().MessageFormatter(time, localIws.getNaturalName(), text),
					incFrame.getIncidentName());
		}
	}

	public void jButtonUpMouseClicked(MouseEvent evt) {
		log.debug("jButtonUp.mouseClicked, event=" + evt);
		if (isMinimized) {
			// Opening is refused for non-members and while watching or being invited. Closing has
			// no such check.
			if (!incFrame.isAMember() || incFrame.isWatchingIncident() || incFrame.isBeingInvited())
				return;
			jButtonUp.setIcon(IwsImages.UP_ARR);
			jButtonUp.setDisabledIcon(IwsImages.UP_ARR_DISABLED);
			jButtonUp.setDisabledSelectedIcon(IwsImages.UP_ARR_DISABLED);
			// The frame is resized by the 150 px difference before this panel's preferred size
			// changes; the closing branch undoes it with the same amount.
			incFrame.redraw(true, MAX_HEIGHT - MIN_HEIGHT);
			this.setPreferredSize(new Dimension(265, MAX_HEIGHT));
			setContentVisible(true);
			isMinimized = false;
			// Opening clears the text notification and puts focus in the input field.
			incFrame.setTextNotification(false);
			jTextField.requestFocusInWindow();
		} else {
			jButtonUp.setIcon(IwsImages.DOWN_ARR);
			jButtonUp.setDisabledIcon(IwsImages.DOWN_ARR_DISABLED);
			jButtonUp.setDisabledSelectedIcon(IwsImages.DOWN_ARR_DISABLED);
			incFrame.redraw(false, MAX_HEIGHT - MIN_HEIGHT);
			this.setPreferredSize(new Dimension(265, MIN_HEIGHT));
			setContentVisible(false);
			isMinimized = true;
		}
		// Reached only after a state change, because a refused open returns earlier.
		incFrame.getIncidentsFrame().resizeDeskTop();
	}

	private void setContentVisible(boolean visible) {
		jScrollPane1.setVisible(visible);
		jTextField.setVisible(visible);
		jButtonSend.setVisible(visible);
	}

	/**
	 * Opens the panel if it is closed.
	 */
	public void maximizeMessagePanel() {
		if (isMinimized) {
			// A null event is accepted, since jButtonUpMouseClicked only logs it; the open can
			// still be refused by its membership checks.
			jButtonUpMouseClicked(null);
		}
	}

	/**
	 * Appends a message; the oldest lines go when there are too many.
	 */
	public void writeText(String text) {
		if (jTextPane != null) {
			try {
				Document doc = jTextPane.getDocument();
				if (doc.getLength() > 0) {
					// Messages are separated by a newline only after the first one, so the
					// document never starts with a blank line.
					text = "\n" + text;
				}
				doc.insertString(doc.getLength(), text, messageText);
				Element root = doc.getDefaultRootElement();
				// Each pass removes the first paragraph up to its end offset, including its
				// newline. For example, 101 paragraphs become 100 after one pass.
				while (root.getElementCount() > MAX_LINES) {
					doc.remove(0, root.getElement(0).getEndOffset());
				}
				// Moving the caret to the end scrolls the pane to the newest message.
				jTextPane.setCaretPosition(doc.getLength());
			} catch (BadLocationException ex) {
				log.error("", ex);
			}
		}
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (isMinimized) {
			g.drawImage((isEnabled() ? IwsImages.SM_MSG : IwsImages.SM_MSG_DISABLED).getImage(), 0, 0, this);
		} else {
			g.drawImage(IwsImages.BIG_MSG.getImage(), 0, 0, this);
		}
		// The arrow's enabled state is synced with the panel's on every repaint.
		jButtonUp.setEnabled(isEnabled());
	}

	public boolean isMinimized() {
		return isMinimized;
	}

	public int getHeights() {
		return isMinimized ? MIN_HEIGHT : MAX_HEIGHT;
	}

	public void setEnabled(boolean enabled) {
		if (!enabled && !isMinimized)
			jButtonUpMouseClicked(null);
		jTextField.setEnabled(enabled);
		jButtonSend.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
