/*
 * Points user.home at a new temporary directory and opens the pane. It then adds three rows,
 * replaces one and removes another, and saves. A second pane must load exactly the two remaining
 * rows with their changed numbers.
 */
package net.rendara.ims.client.iws.ui.pane;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import net.rendara.ims.client.iws.guirevamp.IwsImages;

import org.junit.Test;

public class OutgoingPSTNPaneTest {

	@Test
	public void phoneBookChangesAreKeptInTheVCardFileForTheNextStart() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		new IwsImages(OutgoingPSTNPane.class);
		OutgoingPSTNPane pane = new OutgoingPSTNPane();
		PhoneBookTableModel model = (PhoneBookTableModel) pane.getPhoneBookTable().getModel();
		model.addRow(row("Zoe Park", "555-0142", "555-0143", "", "sip:zoe@localhost"));
		model.addRow(row("Adam Brook", "", "", "555-0150", ""));
		model.addRow(row("Lena Ortiz", "555-0160", "", "", ""));
		// Row 1 is "Adam Brook"; the replacement gives him new mobile and home numbers.
		model.replaceRowData(model.getRowData(1), row("Adam Brook", "", "555-0152", "555-0151", ""));
		// Row 2 is "Lena Ortiz", so she is absent from the reloaded book.
		model.removeRow(2);
		// The pane is marked as edited before savePhoneBook is called.
		pane.setEdit(true);
		pane.savePhoneBook();

		PhoneBookTableModel reloaded = (PhoneBookTableModel) new OutgoingPSTNPane().getPhoneBookTable().getModel();
		// Adam comes before Zoe although Zoe was added first, so the reloaded rows are expected in
		// name order.
		assertEquals(Arrays.asList(row("Adam Brook", "", "555-0152", "555-0151", ""),
				row("Zoe Park", "555-0142", "555-0143", "", "sip:zoe@localhost")), reloaded.getDataVector());
	}

	/**
	 * Builds one row in column order: name, work, mobile, home, SIP.
	 */
	static Vector<String> row(String... values) {
		return new Vector<String>(Arrays.asList(values));
	}
}
