/*
 * Opens two option dialogs on the event thread. It picks the second option in one by clicking its
 * button and closes the other through a window-closing event. It then checks that the first dialog
 * returns the clicked option and is hidden, and that the closed dialog returns null.
 */
package net.rendara.ims.client.iws.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import net.rendara.ims.client.iws.guirevamp.IwsImages;

import org.junit.Test;

public class OptionListDialogTest {

	@Test
	public void theClickedOptionIsReturnedAndClosingReturnsNone() throws Exception {
		new IwsImages(OptionListDialog.class);
		String[] options = { "FF Channel", "B Channel" };
		OptionListDialog[] dialogs = new OptionListDialog[2];
		// invokeAndWait runs the Swing work on the event thread and blocks until it ends, so the
		// assertions below see its results.
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < 2; i++) {
				dialogs[i] = new OptionListDialog(null, "Channel", false, "Please select a channel", options);
				dialogs[i].setVisible(true);
			}
			// Button index 1 stands for options[1], "B Channel".
			dialogs[0].getButtonList()[1].doClick();
			// Closing the window like the title bar's close box presses no option button, so this
			// dialog's value stays null.
			dialogs[1].dispatchEvent(new WindowEvent(dialogs[1], WindowEvent.WINDOW_CLOSING));
		});
		assertEquals("B Channel", dialogs[0].getValue());
		assertFalse(dialogs[0].isVisible());
		assertNull(dialogs[1].getValue());
		dialogs[0].dispose();
	}
}
