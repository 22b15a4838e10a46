// Stand-in for jPIM's net.wimpi.pim.factory.ContactIOFactory: creates the vCard reader and writer.
package net.wimpi.pim.factory;

import net.wimpi.pim.contact.io.ContactMarshaller;
import net.wimpi.pim.contact.io.ContactUnmarshaller;

public class ContactIOFactory {

	public ContactMarshaller createContactMarshaller() {
		return new ContactMarshaller();
	}

	public ContactUnmarshaller createContactUnmarshaller() {
		return new ContactUnmarshaller();
	}
}
