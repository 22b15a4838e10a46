// Stand-in for jPIM's net.wimpi.pim.contact.model.Contact: a vCard's identity, phone numbers and extensions.
package net.wimpi.pim.contact.model;

public class Contact {

	private PersonalIdentity personalIdentity;
	private Communications communications;
	private Extensions extensions;

	public PersonalIdentity getPersonalIdentity() {
		return personalIdentity;
	}

	public void setPersonalIdentity(PersonalIdentity personalIdentity) {
		this.personalIdentity = personalIdentity;
	}

	public Communications getCommunications() {
		return communications;
	}

	public void setCommunications(Communications communications) {
		this.communications = communications;
	}

	public Extensions getExtensions() {
		return extensions;
	}

	public void setExtensions(Extensions extensions) {
		this.extensions = extensions;
	}
}
