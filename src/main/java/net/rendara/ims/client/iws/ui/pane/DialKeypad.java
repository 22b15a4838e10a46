/*
 * A single shared keypad panel that sends DTMF tones for one endpoint in one incident through the
 * member event handler. getInstance rebinds that instance to whichever channel panel calls it, so
 * digits always go to the ids from the most recent call. Each of the sixteen keys sends its one
 * character at once. The send button, or Enter anywhere in the window, checks the typed string,
 * removes formatting characters, sends it in one call and clears the field. When the mouse leaves
 * both the keypad and its channel panel, the channel panel's sheet is hidden and its keypad button
 * is unselected.
 */
package net.rendara.ims.client.iws.ui.pane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory;
import net.dalnovan.ims.client.event.handlers.base.MemberEventHandler;
import net.rendara.ims.client.iws.guirevamp.ChannelPanel;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.constants.UIConstants;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DialKeypad extends JPanel implements ActionListener {

    /**
     * Created on the first getInstance call and then reused for every channel panel. Its widgets
     * are built only once.
     */
    private static DialKeypad instance;

    /**
     * The panel whose sheet and keypad button are reset when the mouse leaves. It is replaced on
     * every getInstance call.
     */
    private ChannelPanel channelPanel;

    /**
     * Incident id passed as the first argument of every sendDTMFDigit call. It comes from the
     * incident frame that contains the channel panel.
     */
    private String incidentId;

    /**
     * Endpoint id passed with every digit. It comes from the channel panel's own node.
     */
    private String endpointId;

    private static Log logger = LogFactory.getLog(DialKeypad.class);

    private static final long serialVersionUID = 1L;

    private JPanel keyPadPanel = null;

    private JButton key1Button = null;

    private JButton key4Button = null;

    private JButton key7Button = null;

    private JButton asteriskButton = null;

    private JButton key2Button = null;

    private JButton key5Button = null;

    private JButton key8Button = null;

    private JButton key0Button = null;

    private JButton key3Button = null;

    private JButton key6Button = null;

    private JButton key9Button = null;

    private JButton poundButton = null;

    private JButton keyAButton = null;

    private JButton keyBButton = null;

    private JButton keyCButton = null;

    private JButton keyDButton = null;

    private JTextField dtmfTextField = null;

    private JButton sendButton = null;

    /**
     * Copy of the channel panel's bounds taken in getInstance; component bounds are returned as a
     * new Rectangle. mouseExited overwrites its location with screen coordinates, so only its
     * width and height from getInstance are kept.
     */
    private Rectangle channelBound;
    /**
     * The keypad's own bounds, recomputed and moved to screen coordinates on each mouse exit.
     */
    private Rectangle bound;

    /**
     * Handler that carries every DTMF send. It is taken from the default factory when the instance
     * is created.
     */
    private MemberEventHandler memberHandler = DefaultEventHandlerFactory.MEMBER_HANDLER;

    /**
     * Private so that getInstance is the only way to get the panel; initialize builds all child
     * components here.
     */
    private DialKeypad() {
        super();
        initialize();
    }

    /**
     * Rebinds the shared instance to parentPanel, whose node, parent chain and incident frame are
     * dereferenced, so all must be non-null. Two channel panels cannot use the keypad at once: the
     * later call redirects the next key presses to its own endpoint.
     */
    public static DialKeypad getInstance(ChannelPanel parentPanel) {
        if (instance == null) {
            instance = new DialKeypad();
        }

        instance.endpointId = parentPanel.getMLNode().getId();
        // Walks channel panel, parent panel, members panel, incident frame to reach the incident
        // node that scopes the DTMF send.
        instance.incidentId = parentPanel.getParentPanel().getMembersPanel().getIncFrame().getMLNode().getId();
        instance.channelPanel = parentPanel;
        instance.channelBound = parentPanel.getBounds();

        return instance;
    }

    /**
     * Removes the warning background left by a rejected send and puts focus back in the text
     * field. It leaves the typed text alone; clearFields empties it.
     */
    public void cleanFields() {
        getDtmfTextField().setBackground(Color.white);
        getDtmfTextField().requestFocus(true);
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        // Row 0 holds the text field at column 0, anchored east, and the send button at column 1
        // with a larger weight and top and bottom insets. Row 1 holds the keypad grid across both
        // columns with no extra weight.
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.weightx = 1.5D;
        gridBagConstraints5.anchor = GridBagConstraints.CENTER;
        gridBagConstraints5.insets = new Insets(5, 0, 10, 0);
        gridBagConstraints5.gridy = 0;
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.NONE;
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints3.anchor = GridBagConstraints.EAST;
        gridBagConstraints3.weightx = 1.0D;
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.ipadx = 0;
        gridBagConstraints2.ipady = 0;
        gridBagConstraints2.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints2.weightx = 0.0D;
        gridBagConstraints2.gridwidth = 2;
        gridBagConstraints2.gridy = 1;
        this.setLayout(new GridBagLayout());
        // Fixed size of 265 by 245 pixels. The layout sets where children go inside this area.
        this.setSize(265, 245);
        this.add(getKeyPadPanel(), gridBagConstraints2);
        this.add(getDtmfTextField(), gridBagConstraints3);

        this.add(getSendButton(), gridBagConstraints5);
        // Swing also reports an exit when the pointer moves onto a child button. The bounds test
        // therefore decides whether the pointer has really left.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // Both rectangles are moved to screen coordinates below, so they can be compared
                // with this screen point directly.
                Point mousePoint = new Point(e.getXOnScreen(), e.getYOnScreen());
                channelBound.setLocation(channelPanel.getLocationOnScreen());
                bound = DialKeypad.instance.getBounds();
                bound.setLocation(DialKeypad.instance.getLocationOnScreen());
                // The sheet closes only if the pointer is outside both areas. Moving from the
                // keypad onto its channel panel keeps it open.
                if (!bound.contains(mousePoint) && !channelBound.contains(mousePoint)) {
                    channelPanel.getSheetPanel().setVisible(false);
                    channelPanel.getKeyPadButton().setSelected(false);
                }
            }
        });

        // when enter is pressed in the focused window the send button is clicked
        ActionListener enterKeyListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                getSendButton().doClick();
            }
        };
        // Enter with no modifiers fires the send button through doClick. It follows the same
        // "send" path as a mouse click, including validation.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        // WHEN_IN_FOCUSED_WINDOW lets Enter work while any component in the window has focus, not
        // only this panel.
        this.registerKeyboardAction(enterKeyListener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Clears the field
     */
    public void clearFields() {
        // Empties the field and leaves its background unchanged, so a warning color stays until
        // cleanFields or a valid send resets it.
        getDtmfTextField().setText("");
    }

    /**
     * This method initializes keyPadPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getKeyPadPanel() {
        // Sixteen keys are added row by row into 4 columns, which gives the layout 1 2 3 A, 4 5 6
        // B, 7 8 9 C, * 0 # D. Built once and cached.
        if (keyPadPanel == null) {
            GridLayout gridLayout = new GridLayout();
            gridLayout.setRows(4);
            gridLayout.setHgap(8);
            gridLayout.setVgap(10);
            gridLayout.setColumns(4);
            keyPadPanel = new JPanel();
            keyPadPanel.setPreferredSize(new Dimension(180, 160));
            keyPadPanel.setLayout(gridLayout);
            keyPadPanel.add(getKey1Button(), null);
            keyPadPanel.add(getKey2Button(), null);
            keyPadPanel.add(getKey3Button(), null);
            keyPadPanel.add(getKeyAButton(), null);
            keyPadPanel.add(getKey4Button(), null);
            keyPadPanel.add(getKey5Button(), null);
            keyPadPanel.add(getKey6Button(), null);
            keyPadPanel.add(getKeyBButton(), null);
            keyPadPanel.add(getKey7Button(), null);
            keyPadPanel.add(getKey8Button(), null);
            keyPadPanel.add(getKey9Button(), null);
            keyPadPanel.add(getKeyCButton(), null);
            keyPadPanel.add(getAsteriskButton(), null);
            keyPadPanel.add(getKey0Button(), null);
            keyPadPanel.add(getPoundButton(), null);
            keyPadPanel.add(getKeyDButton(), null);
        }
        return keyPadPanel;
    }

    /**
     * This method initializes key1Button
     * 
     * @return javax.swing.JButton
     */
    private JButton getKey1Button() {
        if (key1Button == null) {
            key1Button = new JButton();
            key1Button.setPressedIcon(IwsImages.KEY_1_PRESS);
            key1Button.setRolloverIcon(IwsImages.KEY_1_OVER);
            key1Button.setBorderPainted(false);
            // The action command is the character that actionPerformed matches to pick the digit
            // to send.
            key1Button.setActionCommand("1");
            key1Button.setMargin(new Insets(0, 0, 0, 0));
            key1Button.setIcon(IwsImages.KEY_1);
            key1Button.setBorder(null);
            // Reads keyPadPanel's background, so this getter works only after keyPadPanel is
            // assigned, as it is inside getKeyPadPanel before the keys are added.
            key1Button.setBackground(keyPadPanel.getBackground());
            key1Button.addActionListener(this);
        }
        return key1Button;
    }

    /**
     * This method initializes key4Button
     * 
     * @return javax.swing.JButton
     */
    private JButton getKey4Button() {
        if (key4Button == null) {
            key4Button = new JButton();
            key4Button.setMargin(new Insets(0, 0, 0, 0));
            key4Button.setPressedIcon(IwsImages.KEY_4_PRESS);
            key4Button.setRolloverIcon(IwsImages.KEY_4_OVER);
            key4Button.setIcon(IwsImages.KEY_4);
            key4Button.setBorderPainted(false);
            key4Button.setBorder(null);
            key4Button.setActionCommand("4");
            key4Button.addActionListener(this);
        }
        return key4Button;
    }

    /**
     * This method initializes key7Button
     * 
     * @return javax.swing.JButton
     */
    private JButton getKey7Button() {
        if (key7Button == null) {
            key7Button = new JButton();
            key7Button.setMargin(new Insets(0, 0, 0, 0));
            key7Button.setRolloverIcon(IwsImages.KEY_7_OVER);
            key7Button.setPressedIcon(IwsImages.KEY_7_PRESS);
            key7Button.setIcon(IwsImages.KEY_7);
            key7Button.setBorderPainted(false);
            key7Button.setBorder(null);
            key7Button.setActionCommand("7");
            key7Button.addActionListener(this);
        }
        return key7Button;
    }

    /**
     * This method initializes asteriskButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getAsteriskButton() {
        if (asteriskButton == null) {
            asteriskButton = new JButton();
            asteriskButton.setMargin(new Insets(0, 0, 0, 0));
            asteriskButton.setRolloverIcon(IwsImages.KEY_ASTERISK_OVER);
            asteriskButton.setPressedIcon(IwsImages.KEY_ASTERISK_PRESS);
            asteriskButton.setIcon(IwsImages.KEY_ASTERISK);
            asteriskButton.setBorderPainted(false);
            asteriskButton.setBorder(null);
            asteriskButton.setActionCommand("*");
            asteriskButton.addActionListener(this);
        }
        return asteriskButton;
    }

    /**
     * This method initializes key2Button
     * 
     * @return javax.swing.JButton
     */
    private JButton getKey2Button() {
        if (key2Button == null) {
            key2Button = new JButton();
            key2Button.setMargin(new Insets(0, 0, 0, 0));
            key2Button.setRolloverIcon(IwsImages.KEY_2_OVER);
            key2Button.setPressedIcon(IwsImages.KEY_2_PRESS);
            key2Button.setIcon(IwsImages.KEY_2);
            key2Button.setBorderPainted(false);
            key2Button.setBorder(null);
            key2Button.setActionCommand("2");
            key2Button.addActionListener(this);
        }
        return key2Button;
    }

    /**
     * This method initializes key5Button
     * 
     * @return javax.swing.JButton
     */
    private JButton getKey5Button() {
        if (key5Button == null) {
            key5Button = new JButton();
            key5Button.setMargin(new Insets(0, 0, 0, 0));
            key5Button.setIcon(IwsImages.KEY_5);
            key5Button.setRolloverIcon(IwsImages.KEY_5_OVER);
            key5Button.setPressedIcon(IwsImages.KEY_5_PRESS);
            key5Button.setBorderPainted(false);
            key5Button.setBorder(null);
            key5Button.setActionCommand("5");
            key5Button.addActionListener(this);
        }
        return key5Button;
    }

    /**
     * This method initializes key8Button
     * 
     * @return javax.swing.JButton
     */
    private JButton getKey8Button() {
        if (key8Button == null) {
            key8Button = new JButton();
            key8Button.setMargin(new Insets(0, 0, 0, 0));
            key8Button.setPressedIcon(IwsImages.KEY_8_PRESS);
            key8Button.setIcon(IwsImages.KEY_8);
            key8Button.setRolloverIcon(IwsImages.KEY_8_OVER);
            key8Button.setBorderPainted(false);
            key8Button.setBorder(null);
            key8Button.setActionCommand("8");
            key8Button.addActionListener(this);
        }
        return key8Button;
    }

    /**
     * This method initializes key0Button
     * 
     * @return javax.swing.JButton
     */
    private JButton getKey0Button() {
        if (key0Button == null) {
            key0Button = new JButton();
            key0Button.setMargin(new Insets(0, 0, 0, 0));
            key0Button.setPressedIcon(IwsImages.KEY_0_PRESS);
            key0Button.setIcon(IwsImages.KEY_0);
            key0Button.setRolloverIcon(IwsImages.KEY_0_OVER);
            key0Button.setBorderPainted(false);
            key0Button.setBorder(null);
            key0Button.setActionCommand("0");
            key0Button.addActionListener(this);
        }
        return key0Button;
    }

    /**
     * This method initializes key3Button
     * 
     * @return javax.swing.JButton
     */
    private JButton getKey3Button() {
        if (key3Button == null) {
            key3Button = new JButton();
            key3Button.setMargin(new Insets(0, 0, 0, 0));
            key3Button.setBorderPainted(false);
            key3Button.setPressedIcon(IwsImages.KEY_3_PRESS);
            key3Button.setIcon(IwsImages.KEY_3);
            key3Button.setRolloverIcon(IwsImages.KEY_3_OVER);
            key3Button.setBorderPainted(false);
            key3Button.setBorder(null);
            key3Button.setActionCommand("3");
            key3Button.addActionListener(this);
        }
        return key3Button;
    }

    /**
     * This method initializes key6Button
     * 
     * @return javax.swing.JButton
     */
    private JButton getKey6Button() {
        if (key6Button == null) {
            key6Button = new JButton();
            key6Button.setMargin(new Insets(0, 0, 0, 0));
            key6Button.setPressedIcon(IwsImages.KEY_6_PRESS);
            key6Button.setIcon(IwsImages.KEY_6);
            key6Button.setRolloverIcon(IwsImages.KEY_6_OVER);
            key6Button.setBorderPainted(false);
            key6Button.setBorder(null);
            key6Button.setActionCommand("6");
            key6Button.addActionListener(this);
        }
        return key6Button;
    }

    /**
     * This method initializes key9Button
     * 
     * @return javax.swing.JButton
     */
    private JButton getKey9Button() {
        if (key9Button == null) {
            key9Button = new JButton();
            key9Button.setMargin(new Insets(0, 0, 0, 0));
            key9Button.setPressedIcon(IwsImages.KEY_9_PRESS);
            key9Button.setIcon(IwsImages.KEY_9);
            key9Button.setRolloverIcon(IwsImages.KEY_9_OVER);
            key9Button.setBorderPainted(false);
            key9Button.setBorder(null);
            key9Button.setActionCommand("9");
            key9Button.addActionListener(this);
        }
        return key9Button;
    }

    /**
     * This method initializes poundButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getPoundButton() {
        if (poundButton == null) {
            poundButton = new JButton();
            poundButton.setMargin(new Insets(0, 0, 0, 0));
            poundButton.setPressedIcon(IwsImages.KEY_POUND_PRESS);
            poundButton.setIcon(IwsImages.KEY_POUND);
            poundButton.setRolloverIcon(IwsImages.KEY_POUND_OVER);
            poundButton.setBorderPainted(false);
            poundButton.setBorder(null);
            poundButton.setActionCommand("#");
            poundButton.addActionListener(this);
        }
        return poundButton;
    }

    /**
     * This method initializes keyAButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getKeyAButton() {
        if (keyAButton == null) {
            keyAButton = new JButton();
            keyAButton.setRolloverIcon(IwsImages.KEY_A_OVER);
            keyAButton.setIcon(IwsImages.KEY_A);
            keyAButton.setPressedIcon(IwsImages.KEY_A_PRESS);
            keyAButton.setBorderPainted(false);
            keyAButton.setBorder(null);
            // The lowercase command "a" is mapped to uppercase "A" in actionPerformed, as are b, c
            // and d. This button keeps its default margin and is set opaque.
            keyAButton.setActionCommand("a");
            keyAButton.setVerticalAlignment(SwingConstants.CENTER);
            keyAButton.setOpaque(true);
            keyAButton.addActionListener(this);
        }
        return keyAButton;
    }

    /**
     * This method initializes keyBButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getKeyBButton() {
        if (keyBButton == null) {
            keyBButton = new JButton();
            keyBButton.setMargin(new Insets(0, 0, 0, 0));
            keyBButton.setPressedIcon(IwsImages.KEY_B_PRESS);
            keyBButton.setIcon(IwsImages.KEY_B);
            keyBButton.setRolloverIcon(IwsImages.KEY_B_OVER);
            keyBButton.setBorderPainted(false);
            keyBButton.setBorder(null);
            keyBButton.setActionCommand("b");
            keyBButton.addActionListener(this);
        }
        return keyBButton;
    }

    /**
     * This method initializes keyCButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getKeyCButton() {
        if (keyCButton == null) {
            keyCButton = new JButton();
            keyCButton.setMargin(new Insets(0, 0, 0, 0));
            keyCButton.setPressedIcon(IwsImages.KEY_C_PRESS);
            keyCButton.setIcon(IwsImages.KEY_C);
            keyCButton.setRolloverIcon(IwsImages.KEY_C_OVER);
            keyCButton.setBorderPainted(false);
            keyCButton.setBorder(null);
            keyCButton.setActionCommand("c");
            keyCButton.addActionListener(this);
        }
        return keyCButton;
    }

    /**
     * This method initializes keyDButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getKeyDButton() {
        if (keyDButton == null) {
            keyDButton = new JButton();
            keyDButton.setMargin(new Insets(0, 0, 0, 0));
            keyDButton.setPressedIcon(IwsImages.KEY_D_PRESS);
            keyDButton.setIcon(IwsImages.KEY_D);
            keyDButton.setRolloverIcon(IwsImages.KEY_D_OVER);
            keyDButton.setBorderPainted(false);
            keyDButton.setBorder(null);
            keyDButton.setActionCommand("d");
            keyDButton.addActionListener(this);
        }
        return keyDButton;
    }

    /**
     * This method initializes dtmfTextField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getDtmfTextField() {
        // Free-text DTMF entry. Its background switches to the warning color when a send is
        // rejected.
        if (dtmfTextField == null) {
            dtmfTextField = new JTextField();
            dtmfTextField.setPreferredSize(new Dimension(120, 25));
        }
        return dtmfTextField;
    }

    /**
     * This method initializes sendButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getSendButton() {
        if (sendButton == null) {
            sendButton = new JButton();
            sendButton.setIcon(IwsImages.KEY_ENTER);
            sendButton.setPressedIcon(IwsImages.KEY_ENTER_PRESS);
            sendButton.setRolloverIcon(IwsImages.KEY_ENTER_OVER);
            sendButton.setBorder(null);
            sendButton.setBorderPainted(false);
            // The "send" command makes actionPerformed read and send the whole text field instead
            // of a single key.
            sendButton.setActionCommand("send");
            sendButton.addActionListener(this);
        }
        return sendButton;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Each keypad command sends exactly one character right away, independent of the text
        // field. Any command that matches no branch does nothing.
        if (e.getActionCommand().equals("a")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "A");
        } else if (e.getActionCommand().equals("b")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "B");
        } else if (e.getActionCommand().equals("c")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "C");
        } else if (e.getActionCommand().equals("d")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "D");
        } else if (e.getActionCommand().equals("0")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "0");
        } else if (e.getActionCommand().equals("1")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "1");
        } else if (e.getActionCommand().equals("2")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "2");
        } else if (e.getActionCommand().equals("3")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "3");
        } else if (e.getActionCommand().equals("4")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "4");
        } else if (e.getActionCommand().equals("5")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "5");
        } else if (e.getActionCommand().equals("6")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "6");
        } else if (e.getActionCommand().equals("7")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "7");
        } else if (e.getActionCommand().equals("8")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "8");
        } else if (e.getActionCommand().equals("9")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "9");
        } else if (e.getActionCommand().equals("*")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "*");
        } else if (e.getActionCommand().equals("#")) {
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, "#");
        } else if (e.getActionCommand().equals("send")) {
            // The raw text is checked before any characters are removed, so the validator sees
            // separators such as dashes and spaces.
            String dtmfs = getDtmfTextField().getText();
            if (StringUtils.isEmpty(dtmfs) || !GuiUtils.isValidDTMFs(dtmfs)) {
                // Set warning background and return
                getDtmfTextField().setBackground(UIConstants.DIALOG_WARNING_COLOR);
                // On an empty or rejected string nothing is sent. The text stays in the field so
                // the user can correct it.
                return;
            } else {
                // Set normal background
                getDtmfTextField().setBackground(Color.white);
            }
            // strip parentheses, dashes and whitespace
            dtmfs = dtmfs.replaceAll("[\\(\\)\\-\\p{Space}]", "");
            // The whole cleaned string goes out in one call, for example "12 34-#" after stripping
            // becomes "1234#". The keypad buttons instead send one character per call.
            memberHandler.sendDTMFDigit(this.incidentId, this.endpointId, dtmfs);
            // The field is cleared only after a send, so Enter on an empty field then shows the
            // warning color.
            getDtmfTextField().setText("");
        }
    }

}
