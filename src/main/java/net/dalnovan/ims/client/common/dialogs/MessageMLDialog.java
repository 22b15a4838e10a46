/*
 * Shows a message dialog whose behaviour comes from AbstractMLDialog; each constructor only
 * forwards its arguments to the superclass. Every constructor without an isModal argument passes
 * true, and a missing button or message type is passed as null. The only state is the text field.
 * getInputPanel creates it, but only for a TEXT_TYPE button type, and getInputValue reads it. So
 * getInputValue returns text only after getInputPanel has built the field.
 */
package net.dalnovan.ims.client.common.dialogs;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/* @brief Util class for creating the message dialog.
 * This will allow to show different msg dialog for different types
 */
public class MessageMLDialog extends AbstractMLDialog{

    /**
     * Stays null until getInputPanel runs with a TEXT_TYPE button type, so getInputValue can use a
     * null check to tell whether any input was asked for.
     */
    private JTextField textField;

  /* @brief Constructor for Message  */
    public MessageMLDialog(Frame parentComponent, String title, String message, MessageType msgType) {
        super(parentComponent, true, title, message,null, msgType);

    }


    public MessageMLDialog(Frame parentComponent, String title, String message) {
        super(parentComponent, true, title, message,null, null);

    }


    public MessageMLDialog(Frame parentComponent, String title, String message, ButtonType buttonType) {
        super(parentComponent, true, title, message, buttonType, null);
    }

    public MessageMLDialog(Frame parentComponent, String title, String message, ButtonType buttonType, MessageType msgType) {
        super(parentComponent, true, title, message, buttonType, msgType);
    }

    public MessageMLDialog(Frame parentComponent, boolean isModal, String title, String message, ButtonType buttonType, MessageType msgType) {
        super(parentComponent, isModal, title, message, buttonType, msgType);
    }


    // Create Message Dialog using JDialog Component

    public MessageMLDialog(JDialog parentComponent, String title, String message, MessageType msgType) {
        super(parentComponent, true, title, message,null, msgType);

    }
    public MessageMLDialog(JDialog parentComponent, String title, String message) {
        super(parentComponent, true, title, message, null, null);
    }


    public MessageMLDialog(JDialog parentComponent, String title, String message, ButtonType buttonType) {
        super(parentComponent, true, title, message, buttonType, null);
    }

    public MessageMLDialog(JDialog parentComponent, String title, String message, ButtonType buttonType, MessageType msgType) {
        super(parentComponent, true, title, message, buttonType, msgType);
    }

    public MessageMLDialog(JDialog parentComponent, boolean isModal, String title, String message, ButtonType buttonType, MessageType msgType) {
        super(parentComponent, isModal, title, message, buttonType, msgType);
    }



    @Override
    public JPanel getInputPanel() {
        JPanel panel = null;

        // Any other button type, including null, leaves the panel null, so no input area is
        // supplied.
        if (ButtonType.TEXT_TYPE == getButtonType()) {

            panel = new JPanel();
            panel.setPreferredSize(new Dimension(200,50));

            // Replaces any field from an earlier call, so getInputValue always reads the most
            // recently built field.
            textField = new JTextField(20);
            textField.setPreferredSize(new Dimension(180,25));

            panel.add(textField);

        }
        return panel;
    }

    @Override
    public Object getInputValue() {

        // Returns null when no text field was built, as opposed to an empty string typed by the
        // user.
        if (textField != null) {
            return textField.getText();
        }
        return null;
    }
}
