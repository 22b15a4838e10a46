// Stand-in for jPIM's net.wimpi.pim.contact.io.vcard.GenericExtensionItemHandler: turns the value of an X- item
// into an extension with the identifier of the extension it was made for.
package net.wimpi.pim.contact.io.vcard;

import net.wimpi.pim.contact.basicimpl.SimpleExtension;

public class GenericExtensionItemHandler {

	private String identifier;

	public GenericExtensionItemHandler(SimpleExtension extension) {
		this.identifier = extension.getIdentifier();
	}

	public SimpleExtension read(String value) {
		SimpleExtension extension = new SimpleExtension(identifier);
		extension.addValue(value);
		return extension;
	}
}
