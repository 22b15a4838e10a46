// Stand-in for jPIM's net.wimpi.pim.contact.facades.SimpleContact: reads a contact's work, mobile and home numbers.
package net.wimpi.pim.contact.facades;

import net.wimpi.pim.contact.model.Contact;
import net.wimpi.pim.contact.model.PhoneNumber;

/**
 * Only three phone getters exist here, whereas jPIM's facade also offers other contact accessors.
 */
public class SimpleContact {

	private Contact contact;

	public SimpleContact(Contact contact) {
		this.contact = contact;
	}

	public String getWorkPhoneNumber() {
		for (PhoneNumber number : contact.getCommunications().getPhoneNumbers())
			if (number.isWork())
				return number.getNumber();
		return null;
	}

	public String getMobileNumber() {
		for (PhoneNumber number : contact.getCommunications().getPhoneNumbers())
			if (number.isCellular())
				return number.getNumber();
		return null;
	}

	public String getHomePhoneNumber() {
		for (PhoneNumber number : contact.getCommunications().getPhoneNumbers())
			if (number.isHome())
				return number.getNumber();
		return null;
	}
}
