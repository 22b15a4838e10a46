package net.rendara.ims.client.iws.common;

import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;

/**
 * Class for holding the three parts of an IMS URI : 
 * URI Format: TYPE/SCOPE/TAG
 */
public class IwsUri implements Cloneable {
	
	private String  uri 	= null;
	private String  type 	= null;
	private String	scope	= null;
	private String	tag		= null;
		
	public static final String	TOKEN = "/";
	
	private static final String URI_INVALID = "INVALID";
	private static final String URI_IMS =  "IMS";
	private static final String URI_PSAP = "PSAP";
	private static final String	URI_IWS = "IWS";
	private static final String	URI_CHAN = "CHAN";
	private static final String	URI_PATCH = "PATCH";
	private static final int 	NUM_VALID_URI_TYPES = 5;
	
	public IwsUri() {
	}
	
	/**
	 * split drops trailing empty parts. "IWS/a/" has two parts and is rejected, while "IWS//b" is
	 * accepted with an empty scope. A tag containing "/" also fails.
	 */
	public IwsUri( String uriString ) throws InvalidURIException {
		String[]	uriArr	=	uriString.split(TOKEN);
		
		if ( uriArr.length != 3 ) {
			uri		=	null;

			throw new InvalidURIException( "URI String " + uriString + " is not valid.");
		}
		
		if( !validTypeCheck( uriArr[0] ) ) {
			type	=	URI_INVALID;
			scope	=	uriArr[1];
			tag		=	uriArr[2];
			uri		=	type + TOKEN + scope + TOKEN + tag;
			
			throw new InvalidURIException( "Invalid URI Type:  " + uriArr[0] );
		}
		
		type	=	uriArr[0];
		scope 	= 	uriArr[1];
		tag		=	uriArr[2];
		uri		=	uriString;
	}
	
	/**
	 * The parts are joined unchecked, so a scope or tag containing "/" yields a string the
	 * one-argument constructor would reject.
	 */
	public IwsUri( String pType, String pScope, String pTag ) throws InvalidURIException {
		if( !validTypeCheck( pType ) ) {
			type	=	URI_INVALID;
			scope	=	pScope;
			tag		=	pTag;
			uri		=	type + TOKEN + scope + TOKEN + tag;
			
			throw new InvalidURIException( "Invalid URI Type:  " + pType );
		}
		
		type	=	pType;
		scope 	=	pScope;
		tag		=	pTag;
		uri		=	pType + TOKEN + pScope + TOKEN + pTag;
	}
	
	/**
	 * @return the uriType
	 */
	public String getUriType() {
		return type;
	}

	/**
	 * @return the uriScope
	 */
	public String getUriScope() {
		return scope;
	}

	/**
	 * @return the uriTag
	 */
	public String getUriTag() {
		return tag;
	}
	
	/**
	 * Null for an instance made with the no-argument constructor, or after setUri received a
	 * string without three parts.
	 */
	public String toString() {
		return uri;
		}
	
	/**
	 * @param newType the uriType to set
	 */
	public void setUriType(String newType) throws InvalidURIException {
		if( !validTypeCheck( newType ) ) {
			throw new InvalidURIException( "Invalid URI Type:  " + newType );
		}
		
		type = newType;
		uri = type + TOKEN + scope + TOKEN + tag;			
	}
	
	/**
	 * @param newScope the uriScope to set
	 */
	public void setUriScope(String newScope) {
		// Scope and tag are not checked, so they may contain "/" or be null, which appears as
		// "null" in the string.
		scope = newScope;
		uri = type + TOKEN + scope + TOKEN + tag;
	}
	
	/**
	 * @param newTag the uriTag to set
	 */
	public void setUriTag(String newTag) {
		tag = newTag;
		uri = type + TOKEN + scope + TOKEN + tag;
	}
	
	/**
	 * @param uriString the uri to set
	 */
	public void setUri(String uriString) throws InvalidURIException {
		// A bad type leaves every field unchanged; a wrong part count clears only uri.
		String[]	uriArr	=	uriString.split(TOKEN);
		
		if ( uriArr.length != 3 ) {
			uri		=	null;

			throw new InvalidURIException( "URI String " + uriString + " is not valid.");
		}
		
		if( !validTypeCheck( uriArr[0] ) ) {
			throw new InvalidURIException( "Invalid URI Type:  " + uriArr[0] );
		}
		
		type	=	uriArr[0];
		scope 	= 	uriArr[1];
		tag		=	uriArr[2];
		uri		=	uriString;	
	}

	/**
	 * Sets the uri from its three parts.
	 */
	public void setUri(String pType, String pScope, String pTag) throws InvalidURIException {
		if( !validTypeCheck( pType ) ) {
			throw new InvalidURIException( "Invalid URI Type:  " + pType );
		}
		
		type	=	pType;
		scope 	=	pScope;
		tag		=	pTag;
		uri		=	type + TOKEN + scope + TOKEN + tag;	
	}

	/**
	 * Default hashCode.
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// uri is left out because it is rebuilt from the three parts.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((scope == null) ? 0 : scope.hashCode());
		result = prime * result + ((tag == null) ? 0 : tag.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	/**
	 * Default equals.
	 * @param obj
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		IwsUri other = (IwsUri) obj;
		if (scope == null) {
			if (other.scope != null)
				return false;
		} else if (!scope.equals(other.scope))
			return false;
		
		if (tag == null) {
			if (other.tag != null)
				return false;
		} else if (!tag.equals(other.tag))
			return false;
		
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		
		return true;
	}
	
	/**
	 * A null type throws NullPointerException rather than InvalidURIException.
	 */
	private boolean validTypeCheck( String theType ) {
		String[]	validTypes	=	new String[] { URI_CHAN, URI_IMS, URI_IWS, URI_PSAP, URI_PATCH };
		
		for( int i=0; i < NUM_VALID_URI_TYPES; i++ ) {
			if( theType.equals( validTypes[i] ) )
				return true;
		}
		
		return false;			
	}
	
	/**
	 * Get the tag part of an IwsGroup URI.  Just the group tag, not the scope.
	 * @return
	 */
	public String getTagFromIwsGroupTag() {
		// "grp:id" gives "id"; "grp:" and "a:b:c" give null because they do not split into exactly
		// two parts.
		String	tag		=	this.getUriTag();
		String[]	tagArray	=	tag.split(":");
		if ( tagArray.length == 2 ) {
			return tagArray[1];
		} else {
			return null;
		}
	}
	
	/**
	 * Get the group part of an IwsGroup URI.  Just the group tag, not the scope.
	 * @return
	 */
	public String getGroupFromIwsGroupTag() {
		String				tag			=	this.getUriTag();
		String[]			tagArray	=	tag.split(":");
		
		if ( tagArray.length == 2 ) {
			return tagArray[0];
		} else {
			return null;
		}
	}
	/**
	 * Returns true if an IwsUri is for an id (not a group).
	 * @return true if id is of the form, "{group}:{id}"; false otherwise.
	 */
	public boolean belongsToIwsGroup(){
		String tag = this.getUriTag();
		
		String[] tagArray = tag.split(":");
		
		return tagArray.length == 2 ? true : false;
	}
	/**
	 * Leaves out the type, e.g. "CHAN/agency/tag" becomes "agency: tag".
	 */
	public String getFormatedURIString() {
		return this.scope + ": " + this.tag;
	}

	/**
	 * shallow copy
	 * @return
	 */
	public IwsUri clone() {
		// All fields are immutable strings, so the copy's setters never affect the original.
		IwsUri iwsUri = null;
		try {
			iwsUri = (IwsUri)super.clone();
		}catch(CloneNotSupportedException e) { 
			throw new AssertionError(); 
		}
		iwsUri.scope = scope;
		iwsUri.tag = tag;
		iwsUri.type = type;
		iwsUri.uri = uri;

		return iwsUri;
	}
}
