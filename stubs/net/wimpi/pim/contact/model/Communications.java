// Stand-in for jPIM's net.wimpi.pim.contact.model.Communications: the contact's phone numbers (vCard TEL items).
package net.wimpi.pim.contact.model;

import java.util.ArrayList;
import java.util.List;

public class Communications {

	private List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();

	public void addPhoneNumber(PhoneNumber number) {
		phoneNumbers.add(number);
	}

	public List<PhoneNumber> getPhoneNumbers() {
		return phoneNumbers;
	}
}
