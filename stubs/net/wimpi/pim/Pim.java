// Stand-in for jPIM's net.wimpi.pim.Pim (no registry serves jPIM): hands out the two factories JPIMUtils uses.
package net.wimpi.pim;

import net.wimpi.pim.factory.ContactIOFactory;
import net.wimpi.pim.factory.ContactModelFactory;

public class Pim {

	private static ContactModelFactory modelFactory = new ContactModelFactory();
	private static ContactIOFactory ioFactory = new ContactIOFactory();

	public static ContactModelFactory getContactModelFactory() {
		return modelFactory;
	}

	public static ContactIOFactory getContactIOFactory() {
		return ioFactory;
	}
}
