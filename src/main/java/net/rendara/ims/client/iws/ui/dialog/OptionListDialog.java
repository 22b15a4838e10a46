/*
 * Shows a description above a vertical list with one button per option, plus a Cancel button
 * underneath. Clicking an option stores its text as the value and hides the dialog. Cancel, Escape
 * or closing the window disposes it without setting a value. The width grows to fit the widest
 * option label, and the height follows the option count. showOptionListDialog builds, shows and
 * disposes the dialog, then returns the chosen text or null.
 */
package net.rendara.ims.client.iws.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.dalnovan.ims.client.common.decorators.RoundCornerBorder;
import net.dalnovan.ims.client.common.i18n.I18NUtils;
import net.dalnovan.ims.client.common.widgets.ImageButton;
import net.rendara.ims.client.iws.guirevamp.IwsImages;
import net.rendara.ims.client.iws.ui.constants.UIConstants;

public class OptionListDialog extends JDialog {

    private String              description;
    private Frame               parentFrame;
    /**
     * Each entry's toString becomes both the button label and the returned value.
     */
    private Object[]            optionText;
    private int                 numButtons;

    private JButton[]           buttonList;

    private String              value;
    /**
     * Starts at INITIAL_DIALOG_WIDTH and only grows, in compareAndSetDialogWidth, as option
     * buttons are created.
     */
    private int                 dialogWidth;

    private JPanel              buttonPanel;
    private JButton             cancelButton;

    private static final int    BUTTON_TEXT_PADDING   = 60;
    public static final int     INITIAL_DIALOG_WIDTH  = 300;
    public static final int     DIALOG_BASE_HIGH      = 150;
    public static final int     BUTTON_HEIGHT         = 45;
    public static final int     DESCIRTION_PANE_HEIGHT= 60;
    public static final int     BUTTON_PANE_HEIGH     = 50;
    public static final int     SIDE_PADDING          = 25;

    public OptionListDialog(Frame parentComponent, String title, boolean modal, String descText, Object[] options) {
        super(parentComponent, title, modal);

        this.parentFrame = parentComponent;
        this.description = descText;
        this.optionText = options;
        this.dialogWidth = INITIAL_DIALOG_WIDTH;

        // A null options array is treated as zero options, which gives an empty button list.
        if (options != null) {
            this.numButtons = options.length;
        } else {
            this.numButtons = 0;
        }

        initialize();
    }

    private void initialize() {

        Container contentPane = this.getContentPane();
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(final WindowEvent e) {
                // A close from the window frame is routed through Cancel, so it ends the same way
                // as pressing the button: disposed with no value.
                cancelButton.doClick();
            }
        });
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        contentPane.setLayout(new BorderLayout());
        contentPane.setBackground(UIConstants.DIALOG_BG_COLOR);

        // The bindings are registered for the whole focused window, so the keys work whichever
        // option button holds focus.
        initKeyStroke((JComponent) contentPane);

        JPanel descPane = new JPanel();
        descPane.setOpaque(false);
        descPane.setLayout(new GridBagLayout());

        // Label for description
        JLabel descLabel = new JLabel();
        // Wrapping the text in HTML lets a long description wrap inside the fixed label width of
        // 300x60, instead of widening the dialog.
        StringBuffer buff = new StringBuffer("<html><p>");
        buff.append(this.description).append("</p></html>");
        descLabel.setText(buff.toString());
        descLabel.setFont(UIConstants.DIALOG_FONT_TEXTFIELD);
        descLabel.setForeground(UIConstants.DIALOG_FG_COLOR);
        descLabel.setPreferredSize(new Dimension(INITIAL_DIALOG_WIDTH, DESCIRTION_PANE_HEIGHT));

        descPane.add(descLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(0, SIDE_PADDING, 0, SIDE_PADDING), 0, 0));

        contentPane.add(descPane, BorderLayout.NORTH);

        JPanel westPane = new JPanel();
        westPane.setPreferredSize(new Dimension(SIDE_PADDING, 1));
        westPane.setOpaque(false);
        contentPane.add(westPane, BorderLayout.WEST);

        JPanel eastPane = new JPanel();
        eastPane.setPreferredSize(new Dimension(SIDE_PADDING, 1));
        eastPane.setOpaque(false);
        contentPane.add(eastPane, BorderLayout.EAST);

        // one option button per row
        JPanel listPanel = new JPanel();
        // With zero rows, GridLayout puts any number of components in one column. A null options
        // array therefore still builds a valid, empty list panel.
        listPanel.setLayout(new GridLayout(numButtons, 1));
        listPanel.setBackground(UIConstants.DIALOG_BG_COLOR);
        listPanel.setBorder(new RoundCornerBorder(10, UIConstants.DIALOG_FG_COLOR, 2));

        // allocate buttons
        JButton[] list = getButtonList();
        addButtons(listPanel, list);

        contentPane.add(listPanel, BorderLayout.CENTER);
        contentPane.add(getButtonPanel(), BorderLayout.SOUTH);

        // The height is 45 pixels per option plus the description and button-panel heights. For
        // example, three options give 3*45 + 60 + 50 = 245.
        setSize(dialogWidth, (numButtons * BUTTON_HEIGHT) + DESCIRTION_PANE_HEIGHT + BUTTON_PANE_HEIGH);
        setResizable(false);

        // Without a parent frame the dialog is centred on the screen. Otherwise it is centred over
        // its owner's current bounds.
        if (parentFrame == null) {
            setLocationRelativeTo(null);
        } else {
            int centerX = this.getOwner().getX() + (this.getOwner().getWidth() / 2);
            int centerY = this.getOwner().getY() + (this.getOwner().getHeight() / 2);
            setLocation(centerX - (this.getWidth() / 2), centerY - (this.getHeight() / 2));
        }
    }

    public JButton[] getButtonList() {
        if (buttonList == null) {
            // Built once and cached. optionText must hold numButtons entries, and each entry is
            // converted with toString.
            buttonList = new JButton[numButtons];
            ActionListener listener = new ButtonActionListener();
            for (int i = 0; i < numButtons; i++) {
                JButton button = new JButton(optionText[i].toString());
                buttonList[i] = button;
                button.addActionListener(listener);

                // Widens dialogWidth before setting this button's preferred width. Earlier buttons
                // keep a narrower preferred width, but GridLayout sizes every cell the same, so
                // they still fill the row.
                setupLookNFeel(button);
            }
        }
        return buttonList;
    }

    private void addButtons(Container container, JButton[] list) {
        for (int i = 0; i < list.length; i++) {
            container.add(list[i]);
        }
    }

    private JButton getCancelButton() {
        if (this.cancelButton == null) {
            cancelButton = new ImageButton(IwsImages.RED_BUT_ACTIVE);
            cancelButton.setText(I18NUtils.getString("ui.button.cancel"));
            cancelButton.setFont(UIConstants.DIALOG_FONT_GENERAL);
            cancelButton.setAlignmentY(0.5f);

            // The button panel has no layout manager, so Cancel is positioned by hand around the
            // panel's centre point (dialogWidth/2, 25).
            int centerX = dialogWidth / 2;
            int centerY = BUTTON_PANE_HEIGH / 2;

            cancelButton.setLocation(centerX - (cancelButton.getWidth() / 2), centerY
                    - (cancelButton.getHeight() / 2));
            cancelButton.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    // Disposing without calling setValue leaves value null, and that null is what
                    // showOptionListDialog returns on cancel.
                    OptionListDialog.this.dispose();
                }
            });
        }

        return this.cancelButton;
    }

    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setPreferredSize(new Dimension(dialogWidth, BUTTON_PANE_HEIGH));
            buttonPanel.setBackground(UIConstants.DIALOG_BG_COLOR);
            buttonPanel.setLayout(null);
            // Uses the null-layout manual placement from getCancelButton. The panel's height
            // matches BUTTON_PANE_HEIGH, which the overall height calculation assumes.
            buttonPanel.add(getCancelButton(), null);
        }
        return buttonPanel;
    }

    private void setupLookNFeel(JButton button) {

        button.setFont(UIConstants.DIALOG_FONT_GENERAL);

        FontMetrics f = button.getFontMetrics(button.getFont());
        compareAndSetDialogWidth(f.stringWidth(button.getText()));

        button.setHorizontalAlignment(JLabel.LEFT);
        button.setPreferredSize(new Dimension(dialogWidth, BUTTON_HEIGHT));
        button.setBackground(UIConstants.DIALOG_BG_COLOR);
        button.setForeground(UIConstants.DIALOG_FG_COLOR);
    }

    private JButton getFocusedButton() {

        // Returns null when no option button has focus, for example when Cancel is focused. Enter,
        // Up and Down then do nothing.
        for (JButton button : buttonList) {
            if (button.hasFocus()) {
                return button;
            }
        }

        return null;
    }

    /**
     * Init keyboard strokes for navigating and choosing the option buttons
     * 
     * @param contentPane
     */
    @SuppressWarnings("serial")
    private void initKeyStroke(JComponent contentPane) {

        KeyStroke enterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        KeyStroke upArrowStroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
        KeyStroke downArrowStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
        KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        InputMap inputMap = contentPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(enterStroke, "ENTER");
        inputMap.put(upArrowStroke, "UP");
        inputMap.put(downArrowStroke, "DOWN");
        inputMap.put(escapeStroke, "ESCAPE");

        Action enterAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                JButton button = getFocusedButton();
                if (button != null) {
                    button.doClick();
                }
            }
        };

        Action upAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                JButton button = getFocusedButton();
                if (button != null) {
                    // Moves focus to the previous component in the window's focus cycle, which is
                    // not necessarily another option button.
                    button.transferFocusBackward();
                }
            }
        };

        Action downAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                JButton button = getFocusedButton();
                if (button != null) {
                    button.transferFocus();
                }
            }
        };

        Action escapeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Escape behaves exactly like clicking Cancel: the dialog is disposed and no value
                // is recorded.
                cancelButton.doClick();
            }
        };

        ActionMap actionMap = contentPane.getActionMap();
        actionMap.put("ENTER", enterAction);
        actionMap.put("UP", upAction);
        actionMap.put("DOWN", downAction);
        actionMap.put("ESCAPE", escapeAction);
    }

    public String getValue() {
        return value;
    }

    private void setValue(String value) {
        this.value = value;
    }

    private void compareAndSetDialogWidth(int size) {
        // The needed width is the text width plus 60 padding plus 25 on each side. Text 250 wide
        // needs 360 pixels, above 300, so the width becomes 360. Text 150 wide needs 210, so the
        // width stays 300.
        if ((size + BUTTON_TEXT_PADDING + (SIDE_PADDING * 2)) > this.dialogWidth) {
            this.dialogWidth = size + BUTTON_TEXT_PADDING + (SIDE_PADDING * 2);
        }
    }

    public static String showOptionListDialog(Frame parentComponet, String title, boolean isModal,
            String message, Object[] options) {
        OptionListDialog dialog = new OptionListDialog(parentComponet, title, isModal, message, options);
        // Blocks only when modal, until an option hides the dialog or Cancel disposes it. A
        // non-modal call returns at once with a null value.
        dialog.setVisible(true);
        dialog.dispose();

        // The field remains readable after dispose, so the result survives the window being
        // released.
        return dialog.getValue();
    }

    private class ButtonActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            // The returned value is the button text. Two options with the same toString therefore
            // cannot be told apart by the caller.
            OptionListDialog.this.setValue(((JButton) e.getSource()).getText());
            // Hiding instead of disposing ends the modal setVisible call, and showOptionListDialog
            // then disposes the dialog.
            OptionListDialog.this.setVisible(false);
        }
    }

    @SuppressWarnings("unused")
    public static void main(String[] args) {

        // A standalone demo with long labels, which exercises the width growth in
        // compareAndSetDialogWidth.
        new IwsImages(OptionListDialog.class);
        String title = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
        String descText = "Please select a channel";
        String[] buttonText = { "FF Channel", "B Channel", "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW" };
        String value = showOptionListDialog(null, title, true, descText, buttonText);
        System.out.print("Value: " + value);
    }
}
