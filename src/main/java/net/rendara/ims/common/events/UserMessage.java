/*
 * Describes a message dialog for the user: its text, title, a type letter and a string of button
 * letters, plus the response fields filled in from the reply. setButtons turns the button string
 * into the five public show flags. getJOptionPaneMsgType maps the type letters onto Swing
 * JOptionPane constants, and isModal reads the same type string. This lets one type value carry
 * both a display kind and a modal marker.
 */
package net.rendara.ims.common.events;

import javax.swing.JOptionPane;

public class UserMessage extends IwsEvent {

    private String msg;
    private String requestId = "0";
    private String msgType = "I"; // show as I if not set

    /**
     * These flags are public, so code can change them directly without touching msgButtons; only
     * setButtons keeps the flags and msgButtons in step.
     */
    public boolean bShowYesButton = false;
    public boolean bShowNoButton = false;
    public boolean bShowOkButton = false;
    public boolean bShowCancelButton = false;
    public boolean bShowTextBox = false;
    private String dlgTitle = "Message";
    private String msgText;
    private String msgButtons;
    //response context
    private String selectedButton = "O";

    private String textboxTxt;

    public UserMessage(Object source) {
        super(source);
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setReqId(String reqId) {
        requestId = reqId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setMsgType(String messageType) {
        msgType = messageType;
    }

    public String getMsgType() {
        return msgType;
    }

    /**
     * Stores the raw string and then sets each flag by a substring test, so letter order does not
     * matter. For example, "YN" shows Yes and No and hides Ok, Cancel and the text box. A null
     * string throws NullPointerException after msgButtons has already been set to null.
     */
    public void setButtons(String buttons) {
        setMsgButtons(buttons);

        bShowYesButton = buttons.contains("Y");
        bShowNoButton = buttons.contains("N");
        bShowOkButton = buttons.contains("O");
        bShowCancelButton = buttons.contains("C");
        bShowTextBox = buttons.contains("T");
    }

    public boolean isbShowYesButton() {
        return bShowYesButton;
    }

    public boolean isbShowNoButton() {
        return bShowNoButton;
    }

    public boolean isbShowOkButton() {
        return bShowOkButton;
    }

    public boolean isbShowCancelButton() {
        return bShowCancelButton;
    }

    public boolean isbShowTextBox() {
        return bShowTextBox;
    }

    public void setTitle(String title) {
        dlgTitle = title;
    }

    public String getDlgTitle() {
        return dlgTitle;
    }

    public void setMsgText(String text) {
        msgText = text;
    }

    public String getMsgText() {
        return msgText;
    }



    public String getMsgButtons() {
        return msgButtons;
    }

    public void setMsgButtons(String msgButtons) {
        this.msgButtons = msgButtons;
    }

    public String getSelectedButton() {
        return selectedButton;
    }

    public void setSelectedButton(String selectedButton) {
        this.selectedButton = selectedButton;
    }

    public String getTextboxTxt() {
        return textboxTxt;
    }

    public void setTextboxTxt(String textboxTxt) {
        this.textboxTxt = textboxTxt;
    }

    /**
     * True when the type contains T, so "IT" is both modal and informational; a null type throws
     * NullPointerException.
     */
    public boolean isModal() {
        return getMsgType().contains("T");
    }

    // jOptionPane messageTypes
    // The type of message to be displayed:
    //    ERROR_MESSAGE                 selected on incoming iws msgtype 'E'
    //    INFORMATION_MESSAGE           selected on incoming iws msgtype 'I'
    //    WARNING_MESSAGE               selected on incoming iws msgtype 'W'
    //    QUESTION_MESSAGE              selected on incoming iws msgtype 'Q'
    //    anything else yields -1

    public int getJOptionPaneMsgType() {
        // Letters are tested in this order, so a type holding several of them, such as "QE",
        // resolves to the first match, here QUESTION_MESSAGE; "T" alone gives -1.
        if (getMsgType().contains("Q")) return JOptionPane.QUESTION_MESSAGE;
        if (getMsgType().contains("I")) return JOptionPane.INFORMATION_MESSAGE;
        if (getMsgType().contains("W")) return JOptionPane.WARNING_MESSAGE;
        if (getMsgType().contains("E")) return JOptionPane.ERROR_MESSAGE;
        return -1;
    }


}
