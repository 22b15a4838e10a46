// Stand-in for jPIM's net.wimpi.pim.factory.ContactModelFactory: creates the contact model parts.
package net.wimpi.pim.factory;

import net.wimpi.pim.contact.model.Communications;
import net.wimpi.pim.contact.model.Contact;
import net.wimpi.pim.contact.model.Extensions;
import net.wimpi.pim.contact.model.PersonalIdentity;
import net.wimpi.pim.contact.model.PhoneNumber;

public class ContactModelFactory {

	public Contact createContact() {
		return new Contact();
	}

	public PersonalIdentity createPersonalIdentity() {
		return new PersonalIdentity();
	}

	public Communications createCommunications() {
		return new Communications();
	}

	public PhoneNumber createPhoneNumber() {
		return new PhoneNumber();
	}

	public Extensions createExtensions() {
		return new Extensions();
	}
}
