/*
 * Writes two phone book rows to a temporary vCard file and reads them back, expecting equal rows.
 * This covers empty numbers and a SIP address carrying a parameter.
 */
package net.rendara.ims.common.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class JPIMUtilsTest {

	@Test
	public void contactIsWrittenToVCardFileAndReadBackWithItsNumbers() throws Exception {
		File file = File.createTempFile("phonebook", ".vcf");
		file.deleteOnExit();
		Vector<Vector> rows = new Vector<Vector>();
		// The SIP address contains ';', which vCard also uses as a value separator, so the round
		// trip must keep it intact.
		rows.add(new Vector<String>(Arrays.asList("Ann Lee", "555-0100", "555-0101", "", "sip:ann@host;transport=udp")));
		rows.add(new Vector<String>(Arrays.asList("Bob", "", "", "555-0200", "")));

		JPIMUtils.saveContactsToFile(JPIMUtils.fromVectors(rows), file.getPath());

		assertEquals(rows, JPIMUtils.getContactsFromFile(file.getPath()));
	}
}
