/*
 * Builds a three-row phone book model whose names differ in case, sorts it ascending by the name
 * column, and checks the names come out in alphabetical order regardless of case.
 */
package net.rendara.ims.client.iws.model.table;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import net.rendara.ims.client.iws.ui.pane.PhoneBookTableModel;

import org.junit.Test;

public class ColumnSorterTest {

	@Test
	public void phoneBookIsListedByNameIgnoringCase() {
		Vector<Vector> rows = new Vector<Vector>();
		for (String name : new String[] { "carol", "Bob", "alice" }) {
			rows.add(new Vector<String>(Arrays.asList(name, "555-0100", "", "", "")));
		}
		PhoneBookTableModel model = new PhoneBookTableModel(rows, new Vector<String>(Arrays.asList("Name", "Work", "Mobile", "Home", "SIP")));

		// Plain String ordering would put "Bob" before "alice", because uppercase letters sort
		// first; alice, Bob, carol holds only if case is ignored.
		ColumnSorter.sortAllRowsBy(model, PhoneBookTableModel.COL_NAME_INDEX, true);

		assertEquals(Arrays.asList("alice", "Bob", "carol"),
				Arrays.asList(model.getValueAt(0, 0), model.getValueAt(1, 0), model.getValueAt(2, 0)));
	}
}
