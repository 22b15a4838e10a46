/*
 * Declares a console operator's alias, user name and password, its parent agency, and a set of
 * interop group links that is changed through add and remove methods.
 */
package net.rendara.ims.common.domain;

import java.util.Set;

public interface ConsoleOperator extends SrnObject
{
		  
	public String getAlias();
    public void   setAlias(String newValue);

	 public String getUserName();
    public void   setUserName(String newValue);
	 public String getPassword();
    public void   setPassword(String newValue);

    public Agency getAgency();
    public void setAgency(Agency newValue);

    public Set getInteropGroupLinks();
    public void addToInteropGroupLinks(InteropGroupLink newValue);
    public void removeFromInteropGroupLinks(InteropGroupLink targetToRemove);

} // end ConsoleOperator
