/*
 * Converts vCard phone books to and from rows of five strings (formatted name, work, mobile, home,
 * SIP) using the jPIM library. Reading goes from file to a Contact array to row vectors. Writing
 * marshals Contact objects, which fromVector and fromVectors build from such rows, into a file.
 * The SIP address travels as an X-SIP extension, and both loading and fromVector first register a
 * generic X-SIP handler with the shared ItemHandlerManager if none is present.
 */
package net.rendara.ims.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.wimpi.pim.Pim;
import net.wimpi.pim.contact.basicimpl.SimpleExtension;
import net.wimpi.pim.contact.facades.SimpleContact;
import net.wimpi.pim.contact.io.ContactMarshaller;
import net.wimpi.pim.contact.io.ContactUnmarshaller;
import net.wimpi.pim.contact.io.vcard.GenericExtensionItemHandler;
import net.wimpi.pim.contact.io.vcard.ItemHandlerManager;
import net.wimpi.pim.contact.model.Communications;
import net.wimpi.pim.contact.model.Contact;
import net.wimpi.pim.contact.model.Extensions;
import net.wimpi.pim.contact.model.PersonalIdentity;
import net.wimpi.pim.contact.model.PhoneNumber;
import net.wimpi.pim.factory.ContactIOFactory;
import net.wimpi.pim.factory.ContactModelFactory;
import net.wimpi.pim.util.versitio.versitException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JPIMUtils {

    private static Log logger = LogFactory.getLog(JPIMUtils.class);

	/**
	 * Returns null rather than an empty vector when the file does not exist, because
	 * loadPhoneBookFromFile returns null and toVector passes it on.
	 */
	public static Vector getContactsFromFile(String fileName) throws IOException{

		Contact[] contacts = loadPhoneBookFromFile(fileName);

		Vector data = toVector(contacts);

		return data;
	}

	/**
	 * Convert array of JPIM::Contact to vector of
	 * String vectors.
	 * <p>Item order in the string vector is:
	 * 1. Name, 2. Work, 3. Mobile, 4. Home, 5. SIP</p>
	 * @param contacts array of contact objects.
	 * @return vector of string vectors
	 */
	private static Vector toVector(Contact[] contacts) {

		// A null array comes back as null, and an empty array gives an empty vector.
		if (contacts == null)
			return null;

		Vector data = new Vector();

		for (Contact entry : contacts) {
			data.add(toVector(entry));
		}

		return data;
	}

	/**
	 * Converts each row through fromVector in order, so a null row becomes a null element in the
	 * array, and a null outer vector gives null.
	 */
	public static Contact[] fromVectors(Vector<Vector> vector) {

		if (vector == null)
			return null;

		List<Contact> list = new ArrayList<Contact>();

		for (Vector<String> entry : vector) {
			list.add(fromVector(entry));
		}

		Contact[] contacts = new Contact[list.size()];

		return list.toArray(contacts);
	}

	/**
	 * Convert a string vector (name, work, mobile, home, SIP) to a contact.
	 * @param vector string vector in the same item order as toVector produces
	 * @return the contact, or null if the vector is null
	 */
	public static Contact fromVector(Vector<String> vector) {

		Contact contact = null;

		if (vector == null)
			return contact;

		ContactModelFactory cmf = Pim.getContactModelFactory();
		contact = cmf.createContact();

		// Create identity
		PersonalIdentity pid = cmf.createPersonalIdentity();

        // The row must hold at least five items, otherwise get throws for the missing index.
        String formatedName = vector.get(0);
        // Splits on single spaces: "Ann Lee" gives first name Ann and last name Lee, "Ann Marie
        // Lee" gives last name Marie and drops Lee, and an empty name gives first name "" with a
        // one-space last name.
        String[] name = formatedName.split(" ");

        // Last name is obligatory.
        if (name.length >= 2){
        	pid.setLastname(name[1]);
        } else {
            // Single-word names get a one-space last name so that field is never empty.
            pid.setLastname(" ");
        }
        pid.setFirstname(name[0]);

        pid.setFormattedName(formatedName);

		contact.setPersonalIdentity(pid);

        // Create comms
        Communications comm = cmf.createCommunications();
        contact.setCommunications(comm);

        // Each of the work, mobile and home items becomes its own flagged PhoneNumber only when
        // non-empty, so empty strings and nulls add nothing.
        PhoneNumber phone = null;
        String temp = vector.get(1);

        if (!StringUtils.isEmpty(temp)) {
        	phone = cmf.createPhoneNumber();
        	phone.setWork(true);
        	phone.setNumber(temp);
        	comm.addPhoneNumber(phone);
        }

        temp = vector.get(2);

        if (!StringUtils.isEmpty(temp)) {
        	phone = cmf.createPhoneNumber();
        	phone.setCellular(true);
        	phone.setNumber(temp);
        	comm.addPhoneNumber(phone);
        }

        temp = vector.get(3);
        if (!StringUtils.isEmpty(temp)) {
        	phone = cmf.createPhoneNumber();
        	phone.setHome(true);
        	phone.setNumber(temp);
        	comm.addPhoneNumber(phone);
        }

        // The SIP item is always attached as an X-SIP extension, even when it is empty.
        Extensions extensions = cmf.createExtensions();
        SimpleExtension ext = new SimpleExtension("X-SIP");
        ext.addValue(vector.get(4));
        extensions.add(ext);

        // Registers the X-SIP handler on the shared ItemHandlerManager only if none exists, the
        // same check loadPhoneBookFromFile makes. A versitException is printed and the contact is
        // still returned.
        try {
			if (ItemHandlerManager.getReference().getItemHandler("X-SIP") == null) {
				ItemHandlerManager.getReference().addExtensionHandler(ext.getIdentifier(), new GenericExtensionItemHandler(ext));
			}
		} catch (versitException e) {
			e.printStackTrace();
		}

        contact.setExtensions(extensions);

		return contact;
	}

	/**
	 * Each phone item and the SIP item is written as "" when missing, so a row always has exactly
	 * five items in the order fromVector reads them back.
	 */
	public static Vector toVector(Contact contact) {

		if (contact == null)
			return null;

		Vector<String> dataRow = new Vector<String>();
		// Get name
		PersonalIdentity pid = contact.getPersonalIdentity();
		dataRow.add(pid.getFormattedName());

		SimpleContact simpleC = new SimpleContact(contact);

		if (StringUtils.isEmpty(simpleC.getWorkPhoneNumber())){
			dataRow.add("");
		} else {
			dataRow.add(simpleC.getWorkPhoneNumber());
		}

		if (StringUtils.isEmpty(simpleC.getMobileNumber())){
			dataRow.add("");
		} else {
			dataRow.add(simpleC.getMobileNumber());
		}

		if (StringUtils.isEmpty(simpleC.getHomePhoneNumber())){
			dataRow.add("");
		} else {
			dataRow.add(simpleC.getHomePhoneNumber());
		}

		// SIP will be an extension named X-SIP
		Extensions extensions = contact.getExtensions();

		if (extensions != null){
			SimpleExtension extension = extensions.get("X-SIP");

			if (extension == null)
				dataRow.add("");
			else
				dataRow.add(extension.getValue());
		} else {
			dataRow.add("");
		}

		return dataRow;
	}

	/**
	 * Returns null, logging only at debug level, when the file does not exist; otherwise it
	 * registers the X-SIP handler before unmarshalling the stream as UTF-8.
	 */
	private static Contact[] loadPhoneBookFromFile(String fileName) throws IOException {
        InputStream in = null;

        File contactFile = new File(fileName);

        if (!contactFile.exists()) {
        	if (logger.isDebugEnabled()) {
        		logger.debug("Contact file is not found -- fall silently");
        	}
        	return null;
        }

        try {
            in = new FileInputStream(contactFile);
        } catch (FileNotFoundException e) {
        	logger.error("File checking previously.  I should not be here");
            e.printStackTrace();
        }

        // Register extension handler
        SimpleExtension ext = new SimpleExtension("X-SIP");

		try {
			if (ItemHandlerManager.getReference().getItemHandler("X-SIP") == null) {
				ItemHandlerManager.getReference().addExtensionHandler(ext.getIdentifier(), new GenericExtensionItemHandler(ext));
			}
		} catch (versitException e) {
			logger.error(e);
			e.printStackTrace();
		}

        ContactIOFactory ciof = Pim.getContactIOFactory();

        ContactUnmarshaller unmarshaller = ciof.createContactUnmarshaller();
        unmarshaller.setEncoding("UTF-8");

        Contact[] contacts = unmarshaller.unmarshallContacts(in);
		in.close();

		return contacts;
	}

	/**
	 * Creates the file if missing, then opens it with FileOutputStream, which truncates existing
	 * content before the contacts are written. Write errors are logged and rethrown, and the
	 * stream is closed in finally whenever it was opened.
	 */
	public static void saveContactsToFile(Contact[] contacts, String fileName) throws IOException {
		ContactIOFactory ciof = Pim.getContactIOFactory();
		ContactMarshaller marshaller = ciof.createContactMarshaller();

		OutputStream out = null;

        File contactFile = new File(fileName);

		// Must check if file exists, create if not.
		if (!contactFile.exists()) {
			contactFile.createNewFile();
		}

        try {
            out = new FileOutputStream(contactFile);

            marshaller.marshallContacts(out, contacts);
        } catch (IOException e) {
            logger.error(e);
            throw(e);
        } finally {
        	if (out != null) {
        		out.close();
        	}
        }
	}

}
