// Stand-in for jPIM's net.wimpi.pim.contact.model.PersonalIdentity: the vCard N and FN items.
package net.wimpi.pim.contact.model;

public class PersonalIdentity {

	private String firstname;
	private String lastname;
	private String formattedName;

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getFormattedName() {
		return formattedName;
	}

	public void setFormattedName(String formattedName) {
		this.formattedName = formattedName;
	}
}
