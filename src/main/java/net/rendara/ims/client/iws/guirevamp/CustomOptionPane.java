/*
 * Builds and shows a non-modal message dialog from the properties of an MLEvent, then reports the
 * user's answer back through the system event handler. The constructor reads the Buttons letters
 * into flags, maps them to a dialog button type, URL-decodes the Text and Title properties
 * (falling back to defaults), and picks the message type from the Type letters. It then registers
 * a listener on the dialog's "returnValue" property. That listener turns the chosen button into a
 * label and sends it, the event's RequestId and the dialog's input value to the handler.
 */
package net.rendara.ims.client.iws.guirevamp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.swing.JOptionPane;

import net.dalnovan.ims.app.event.model.MLEvent;
import net.dalnovan.ims.client.common.dialogs.AbstractMLDialog;
import net.dalnovan.ims.client.common.dialogs.MessageMLDialog;
import net.dalnovan.ims.client.event.handlers.base.DefaultEventHandlerFactory;
import net.dalnovan.ims.client.event.handlers.base.SystemEventHandler;
import net.rendara.ims.client.iws.ui.utils.GuiUtils;

import org.apache.commons.lang.StringUtils;

public class CustomOptionPane {

	/**
	 * The five flags are set only by setButtons; if the event has no Buttons property, all of them
	 * stay false.
	 */
	private boolean hasCancelButton;

	private boolean hasOkButton;

	private boolean hasYesButton;

	private boolean hasNoButton;

	private boolean hasTextBox;

	private SystemEventHandler eventHandler = DefaultEventHandlerFactory.SYSTEM_HANDLER;

	public CustomOptionPane(final MLEvent event) {
		// This must run before mapButtonType, which reads the flags it sets.
		setButtons(event);

		AbstractMLDialog.ButtonType buttonType = mapButtonType();

		String textMsg = event.getProperty("Text") != null ? event.getProperty("Text").toString() : null;

		// This default is shown when Text is missing or empty; otherwise decoding turns "+" into a
		// space and %XX escapes into UTF-8 characters, so "Hello+World%21" becomes "Hello World!".
		String urlMsg = "Unknown Message";
		try {
			if (StringUtils.isNotEmpty(textMsg)) {
				urlMsg = URLDecoder.decode(textMsg, "UTF-8");
			}
		}
		catch (UnsupportedEncodingException e) {
			// If decoding throws, urlMsg keeps its default text.
			e.printStackTrace();
		}

		String title = event.getProperty("Title") != null ? event.getProperty("Title").toString() : null;
		String urlTitle = "User Message";
		try {
			if (StringUtils.isNotEmpty(title)) {
				urlTitle = URLDecoder.decode(title, "UTF-8");
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		urlMsg = GuiUtils.translateLineBreakCharacter(urlMsg);
		AbstractMLDialog.MessageType msgType = AbstractMLDialog.MessageType.valueOf(getJOptionPaneMsgType(event));
		final MessageMLDialog dialog = new MessageMLDialog(IncidentsFrame.getInstance(), urlTitle, urlMsg, buttonType, msgType);
		// With the dialog non-modal, the answer is handled in the listener below rather than right
		// after showDialog.
		dialog.setModal(false);
		dialog.addPropertyChangeListener("returnValue", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("returnValue".equals(evt.getPropertyName())) {
					Object value = evt.getNewValue();
					String selectValue = translateReturnValue(value);
					// A response is sent only when the event carried a RequestId; without one, the
					// user's choice is dropped.
					Object reqId = event.getProperty("RequestId");
					if (reqId != null) {
						eventHandler.sendUserResponse(reqId.toString(), selectValue, (String) dialog.getInputValue());
					}
				}
			}
		});

		dialog.showDialog();

	}

	/**
	 * The flags are checked in the order O, then Y, then T, so "OY" gives OK_TYPE and "YNC" gives
	 * YES_NO_CANCEL_TYPE. Flags that match none of these branches, such as "NC" alone, fall back
	 * to OK_TYPE.
	 */
	private AbstractMLDialog.ButtonType mapButtonType() {
		AbstractMLDialog.ButtonType buttonType = AbstractMLDialog.ButtonType.OK_TYPE;
		if (hasOkButton) {
			if (hasCancelButton) {
				buttonType = AbstractMLDialog.ButtonType.OK_CANCEL_TYPE;
			}
			else {
				buttonType = AbstractMLDialog.ButtonType.OK_TYPE;
			}
		}
		else if (hasYesButton) {
			if (hasNoButton) {
				if (hasCancelButton) {
					buttonType = AbstractMLDialog.ButtonType.YES_NO_CANCEL_TYPE;
				}
				else {
					buttonType = AbstractMLDialog.ButtonType.YES_NO_TYPE;
				}
			}
			else {
				buttonType = AbstractMLDialog.ButtonType.YES_TYPE;
			}
		}
		else if (hasTextBox) {
			buttonType = AbstractMLDialog.ButtonType.TEXT_TYPE;
		}
		return buttonType;
	}

	/**
	 * Any value that is not YES, NO, OK or CANCEL, including null, yields an empty string.
	 */
	private String translateReturnValue(Object value) {
		String ret = "";
		if (AbstractMLDialog.ReturnValue.YES.equals(value)) {
			ret = "Yes";
		}
		else if (AbstractMLDialog.ReturnValue.NO.equals(value)) {
			ret = "No";
		}
		else if (AbstractMLDialog.ReturnValue.OK.equals(value)) {
			ret = "Ok";
		}
		else if (AbstractMLDialog.ReturnValue.CANCEL.equals(value)) {
			ret = "Cancel";
		}
		return ret;
	}

	/**
	 * Each flag is a case-sensitive contains test, so letter order doesn't matter: "CO" and "OC"
	 * both set OK and Cancel.
	 */
	private void setButtons(MLEvent event) {
		if (event.getProperty("Buttons") != null) {
			String buttonsConfig = event.getProperty("Buttons").toString();
			hasOkButton = buttonsConfig.contains("O");
			hasYesButton = buttonsConfig.contains("Y");
			hasTextBox = buttonsConfig.contains("T");
			hasCancelButton = buttonsConfig.contains("C");
			hasNoButton = buttonsConfig.contains("N");
		}
	}

	/**
	 * This is true only when the KeepOnTop property's string form is exactly "true".
	 */
	private boolean isOnTop(MLEvent event) {
		boolean ret = false;
		if (event.getProperty("KeepOnTop") != null
				&& "true".equals(event.getProperty("KeepOnTop").toString())) {
			ret = true;
		}
		return ret;
	}

	private int getJOptionPaneMsgType(MLEvent event) {
		int ret = -1;// JOptionPane.PLAIN_MESSAGE;
		if (event.getProperty("Type") != null) {
			String type = event.getProperty("Type").toString();
			if (type.contains("Q")) {
				ret = JOptionPane.QUESTION_MESSAGE;
			}
			if (type.contains("I")) {
				ret = JOptionPane.INFORMATION_MESSAGE;
			}
			if (type.contains("W")) {
				ret = JOptionPane.WARNING_MESSAGE;
			}
			if (type.contains("E")) {
				ret = JOptionPane.ERROR_MESSAGE;
			}
		}
		return ret;
	}

	/**
	 * Builds a JOptionPane whose listener exits the JVM once its value property changes.
	 */
	public static void main(String[] args) throws Exception {

		final JOptionPane jop = new JOptionPane();
		jop.setMessage("Non modal");
		jop.setOptions(new Object[] { "Whenever" });

		jop.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (JOptionPane.VALUE_PROPERTY.equals(evt.getPropertyName())) {
					System.exit(0);
				}
			}
		});

	}

}
