// Stand-in for jPIM's net.wimpi.pim.contact.io.ContactMarshaller: writes contacts as vCard 3.0 text
// (N, FN, TEL with WORK/CELL/HOME, and the X- extensions).
package net.wimpi.pim.contact.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import net.wimpi.pim.contact.basicimpl.SimpleExtension;
import net.wimpi.pim.contact.model.Contact;
import net.wimpi.pim.contact.model.PersonalIdentity;
import net.wimpi.pim.contact.model.PhoneNumber;

/**
 * Any address, email, organisation or other data a Contact holds is not written here, unlike
 * jPIM's marshaller, which writes those vCard items too.
 */
public class ContactMarshaller {

	private static final String CRLF = "\r\n";

	public void marshallContacts(OutputStream out, Contact[] contacts) throws IOException {
		Writer w = new OutputStreamWriter(out, "UTF-8");
		for (Contact contact : contacts) {
			w.write("BEGIN:VCARD" + CRLF + "VERSION:3.0" + CRLF);
			PersonalIdentity pid = contact.getPersonalIdentity();
			if (pid != null) {
				w.write("N:" + escape(pid.getLastname()) + ";" + escape(pid.getFirstname()) + ";;;" + CRLF);
				w.write("FN:" + escape(pid.getFormattedName()) + CRLF);
			}
			if (contact.getCommunications() != null) {
				for (PhoneNumber number : contact.getCommunications().getPhoneNumbers()) {
					StringBuilder types = new StringBuilder();
					if (number.isWork())
						types.append(",WORK");
					if (number.isCellular())
						types.append(",CELL");
					if (number.isHome())
						types.append(",HOME");
					w.write("TEL" + (types.length() > 0 ? ";TYPE=" + types.substring(1) : "") + ":"
							+ escape(number.getNumber()) + CRLF);
				}
			}
			if (contact.getExtensions() != null) {
				for (SimpleExtension ext : contact.getExtensions().getAll()) {
					StringBuilder values = new StringBuilder();
					for (String value : ext.getValues())
						values.append(values.length() > 0 ? "," : "").append(escape(value));
					w.write(ext.getIdentifier() + ":" + values + CRLF);
				}
			}
			w.write("END:VCARD" + CRLF);
		}
		w.flush();
	}

	static String escape(String text) {
		if (text == null)
			return "";
		return text.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n");
	}
}
