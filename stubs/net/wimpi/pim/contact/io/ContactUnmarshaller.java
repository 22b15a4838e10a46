// Stand-in for jPIM's net.wimpi.pim.contact.io.ContactUnmarshaller: reads the contacts of vCard text
// (N, FN, TEL and its WORK/CELL/HOME types, the X- items that have a handler in ItemHandlerManager).
package net.wimpi.pim.contact.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.wimpi.pim.Pim;
import net.wimpi.pim.contact.io.vcard.GenericExtensionItemHandler;
import net.wimpi.pim.contact.io.vcard.ItemHandlerManager;
import net.wimpi.pim.contact.model.Contact;
import net.wimpi.pim.contact.model.PersonalIdentity;
import net.wimpi.pim.contact.model.PhoneNumber;
import net.wimpi.pim.factory.ContactModelFactory;

/**
 * Unfolds the lines, then turns each BEGIN:VCARD … END block into one Contact. Any property other
 * than N, FN, TEL or a handled X- item, such as EMAIL or ADR, is silently skipped here, whereas
 * jPIM's unmarshaller reads those items into the contact.
 */
public class ContactUnmarshaller {

	private String encoding = "UTF-8";

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public Contact[] unmarshallContacts(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
		// unfold: a line that starts with a space or tab continues the one before
		List<String> lines = new ArrayList<String>();
		String line;
		while ((line = reader.readLine()) != null) {
			if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty())
				lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
			else if (line.trim().length() > 0)
				lines.add(line);
		}

		ContactModelFactory cmf = Pim.getContactModelFactory();
		List<Contact> contacts = new ArrayList<Contact>();
		Contact contact = null;
		for (String item : lines) {
			int colon = item.indexOf(':');
			if (colon < 0)
				continue;
			String[] nameAndParams = item.substring(0, colon).split(";", 2);
			String name = nameAndParams[0].toUpperCase();
			String params = nameAndParams.length > 1 ? nameAndParams[1].toUpperCase() : "";
			String value = item.substring(colon + 1);

			if (name.equals("BEGIN") && value.equalsIgnoreCase("VCARD")) {
				contact = cmf.createContact();
				contact.setPersonalIdentity(cmf.createPersonalIdentity());
				contact.setCommunications(cmf.createCommunications());
				contact.setExtensions(cmf.createExtensions());
			} else if (contact == null) {
				continue;
			} else if (name.equals("END")) {
				contacts.add(contact);
				contact = null;
			} else if (name.equals("N")) {
				String[] parts = value.split("(?<!\\\\);", -1);
				PersonalIdentity pid = contact.getPersonalIdentity();
				pid.setLastname(unescape(parts[0]));
				if (parts.length > 1)
					pid.setFirstname(unescape(parts[1]));
			} else if (name.equals("FN")) {
				contact.getPersonalIdentity().setFormattedName(unescape(value));
			} else if (name.equals("TEL")) {
				PhoneNumber number = cmf.createPhoneNumber();
				number.setNumber(unescape(value));
				number.setWork(params.contains("WORK"));
				number.setCellular(params.contains("CELL"));
				number.setHome(params.contains("HOME"));
				contact.getCommunications().addPhoneNumber(number);
			} else if (name.startsWith("X-")) {
				GenericExtensionItemHandler handler = ItemHandlerManager.getReference().getItemHandler(name);
				if (handler != null)
					contact.getExtensions().add(handler.read(unescape(value)));
			}
		}
		return contacts.toArray(new Contact[contacts.size()]);
	}

	static String unescape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				c = text.charAt(++i);
				sb.append(c == 'n' || c == 'N' ? '\n' : c);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
