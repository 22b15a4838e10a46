// Stand-in for jPIM's net.wimpi.pim.contact.basicimpl.SimpleExtension: one X- item (e.g. X-SIP) and its values.
package net.wimpi.pim.contact.basicimpl;

import java.util.ArrayList;
import java.util.List;

public class SimpleExtension {

	private String identifier;
	private List<String> values = new ArrayList<String>();

	public SimpleExtension(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void addValue(String value) {
		values.add(value);
	}

	/** The values as one vCard value, separated by commas. */
	public String getValue() {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(value);
		}
		return sb.toString();
	}

	public List<String> getValues() {
		return values;
	}
}
