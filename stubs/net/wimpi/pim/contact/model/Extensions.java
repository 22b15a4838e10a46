// Stand-in for jPIM's net.wimpi.pim.contact.model.Extensions: the contact's X- items, by identifier.
package net.wimpi.pim.contact.model;

import java.util.LinkedHashMap;
import java.util.Map;

import net.wimpi.pim.contact.basicimpl.SimpleExtension;

public class Extensions {

	private Map<String, SimpleExtension> extensions = new LinkedHashMap<String, SimpleExtension>();

	public void add(SimpleExtension extension) {
		extensions.put(extension.getIdentifier(), extension);
	}

	public SimpleExtension get(String identifier) {
		return extensions.get(identifier);
	}

	public Iterable<SimpleExtension> getAll() {
		return extensions.values();
	}
}
