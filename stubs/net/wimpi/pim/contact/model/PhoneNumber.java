// Stand-in for jPIM's net.wimpi.pim.contact.model.PhoneNumber: a vCard TEL item with its WORK/CELL/HOME types.
package net.wimpi.pim.contact.model;

public class PhoneNumber {

	private String number;
	private boolean work;
	private boolean cellular;
	private boolean home;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean isWork() {
		return work;
	}

	public void setWork(boolean work) {
		this.work = work;
	}

	public boolean isCellular() {
		return cellular;
	}

	public void setCellular(boolean cellular) {
		this.cellular = cellular;
	}

	public boolean isHome() {
		return home;
	}

	public void setHome(boolean home) {
		this.home = home;
	}
}
