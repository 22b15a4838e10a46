/*
 * Static helpers that append XML fragments to a StringBuffer, plus the punctuation they write;
 * subclasses inherit them along with their own name constants.
 */
package net.dalnovan.ims.client.common.xml;

public class MLXMLBase {

	public static final String OPEN_BRACKET = "<"; 
	public static final String CLOSE_BRACKET = ">";
	public static final String F_SLASH = "/";
	public static final String EQUAL = "=";
	public static final String QUOTE = "'";
	
	
	protected MLXMLBase() {
		
	}
	
	public static void appendTag(StringBuffer buff, String name){	
		buff.append(OPEN_BRACKET).append(name).append(CLOSE_BRACKET);
	}
	
	/**
	 * Leaves the tag open with a trailing space for attributes: this call with Message, then
	 * appendAttr with mid and 7, then appendCloseBracket gives <Message mid='7'/>.
	 */
	public static void appendOpenBracket(StringBuffer buff, String name){	
		buff.append(OPEN_BRACKET).append(name).append(" ");
	}	

	// Closes a self-closing element; the name is not written.
	public static void appendCloseBracket(StringBuffer buff, String name){	
		buff.append(F_SLASH).append(CLOSE_BRACKET);
	}
	
	public static void appendCloseTag(StringBuffer buff, String name){	
		buff.append(OPEN_BRACKET).append(F_SLASH).append(name).append(CLOSE_BRACKET);
	}
	
	/**
	 * Writes no leading space, so callers add one between attributes. A null value is passed
	 * through unescaped and appends the text null.
	 */
	public static void appendAttr(StringBuffer buff, String name, String value){		
		buff.append(name).append(EQUAL).append(QUOTE).append(escapeAttr(value)).append(QUOTE);		
	} 

	private static String escapeAttr(String value){
		if (value == null) {
			return value;
		}
		// The & is replaced first so the entities added next are not escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
	}
}
