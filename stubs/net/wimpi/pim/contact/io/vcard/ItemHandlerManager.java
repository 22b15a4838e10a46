// Stand-in for jPIM's net.wimpi.pim.contact.io.vcard.ItemHandlerManager: the X- items the vCard reader keeps,
// each with its handler; other X- items are skipped when reading.
package net.wimpi.pim.contact.io.vcard;

import java.util.HashMap;
import java.util.Map;

import net.wimpi.pim.util.versitio.versitException;

public class ItemHandlerManager {

	private static ItemHandlerManager reference = new ItemHandlerManager();

	private Map<String, GenericExtensionItemHandler> handlers = new HashMap<String, GenericExtensionItemHandler>();

	public static ItemHandlerManager getReference() {
		return reference;
	}

	public synchronized GenericExtensionItemHandler getItemHandler(String identifier) {
		return handlers.get(identifier.toUpperCase());
	}

	public synchronized void addExtensionHandler(String identifier, GenericExtensionItemHandler handler) throws versitException {
		if (!identifier.toUpperCase().startsWith("X-"))
			throw new versitException("Not an extension item: " + identifier);
		handlers.put(identifier.toUpperCase(), handler);
	}
}
