/*
 * Drives an outgoing phone call through the Swing UI. It signs in with the shared helper, creates
 * an incident and fetches the PSTN channel resource. On the event dispatch thread it then opens
 * the outgoing dialog, adds a phone book row and double-clicks it, which must set the resource's
 * destination to that row's number. Once the resource shows as a controllable member of the
 * incident, the test presses keypad keys. Each press must reach bob as a SEND_DTMF_DIGITS event
 * with the expected tone sequence, in the order pressed.
 */
package net.dalnovan.ims.client.event.handlers.base;

import static net.dalnovan.ims.client.event.handlers.base.AppServerClientTest.bob;
import static net.dalnovan.ims.client.event.handlers.base.AppServerClientTest.frame;
import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.dalnovan.ims.app.event.model.EventType;
import net.dalnovan.ims.client.model.IncidentMLNode;
import net.dalnovan.ims.client.model.ResourceMLNode;
import net.dalnovan.ims.client.model.manager.EndpointListTypeEnum;
import net.dalnovan.ims.system.AppContext;
import net.rendara.ims.client.iws.guirevamp.ChannelPanel;
import net.rendara.ims.client.iws.guirevamp.IncidentsFrame;
import net.rendara.ims.client.iws.ui.dialog.OutgoingPSTNDialig;
import net.rendara.ims.client.iws.ui.pane.DialKeypad;

import org.junit.Test;

/** alice calls a phone book number on the stand-in's phone line and types digits on its keypad; bob is in the incident. */
public class PSTNCallTest {

	@Test
	public void numberPickedFromThePhoneBookIsCalledAndKeypadDigitsReachTheLine() throws Exception {
		// Points user.home at a new temporary directory, so anything the client reads or writes
		// under the home directory starts empty.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		AppServerClientTest.signIn();
		IncidentMLNode incident = AppServerClientTest.shared("Phone call");
		ResourceMLNode phone = (ResourceMLNode) AppContext.instance().getEpListMgr().getNodeById("CHAN/FairfaxPD/pstn",
				EndpointListTypeEnum.RESOURCE);

		SwingUtilities.invokeAndWait(() -> {
			OutgoingPSTNDialig dialog = new OutgoingPSTNDialig(IncidentsFrame.getInstance());
			dialog.getOutgoingPSTNPane().setIncidentData(incident, phone);
			JTable book = dialog.getOutgoingPSTNPane().getPhoneBookTable();
			((DefaultTableModel) book.getModel()).addRow(new Object[] { "Zoe Park", "555-0142", "", "", "" });
			// Selects row 0, column 1 (the number column) before the click, so the double-click
			// handling has a selected row to read.
			book.changeSelection(0, 1, false, false);
			// The click count of 2 makes this a double-click. Component.dispatchEvent delivers it
			// synchronously, so the destination is already set when invokeAndWait returns.
			book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
		});
		assertEquals("555-0142", phone.getDestination());
		// the stand-in adds the line to the incident, controllable: its keypad is enabled
		AppServerClientTest.await(() -> frame(incident).getMembersPanel().getMemberHolderPanel().getPanelFromMLNode(phone) != null
				&& phone.getIncidentMember(incident).isControllable());
		SwingUtilities.invokeAndWait(() -> {
			DialKeypad keypad = DialKeypad.getInstance(
					(ChannelPanel) frame(incident).getMembersPanel().getMemberHolderPanel().getPanelFromMLNode(phone));
			keypad.actionPerformed(new ActionEvent(keypad, 0, "9"));
			((JTextField) keypad.getComponent(1)).setText("(555) 010-0#");
			// The "send" action sends the field's text. The expected sequence below shows the
			// parentheses, space and dash dropped, while the digits and '#' stay.
			keypad.actionPerformed(new ActionEvent(keypad, 0, "send"));
		});
		// The events are read in arrival order, so the single '9' must come before the typed
		// sequence.
		assertEquals("9", bob.next(EventType.SEND_DTMF_DIGITS, incident.getId()).getProperty("ToneSequence"));
		assertEquals("5550100#", bob.next(EventType.SEND_DTMF_DIGITS, incident.getId()).getProperty("ToneSequence"));
	}
}
