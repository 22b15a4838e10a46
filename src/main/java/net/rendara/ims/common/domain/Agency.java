/*
 * Declares the public view of an agency: an alias, a parent IMS, a linked set of patch links, and
 * four owned child sets of console operators, channels, workstations and interop groups. Children
 * are built by the create methods from an int id and removed through the delete methods. A
 * workstation also needs an interop group when it is created.
 */
package net.rendara.ims.common.domain;

import java.util.Set;

public interface Agency extends SrnObject
{
    public String getAlias();
	public void   setAlias(String newValue);

    public Set getPatchLinks();
    public void addToPatchLinks(PatchLink newValue);
    public void removeFromPatchLinks(PatchLink targetToRemove);

    public Set getConsoleOperators();
    public ConsoleOperator createConsoleOperatorInConsoleOperators(int id);
    public void deleteFromConsoleOperators(ConsoleOperator myObjectToDelete);

    public Set getChannels();
    public Channel createChannelInChannels(int id);
    public void deleteFromChannels(Channel myObjectToDelete);

    public Set getWorkstations();
    public IWS createIWSInWorkstations(int id, InteropGroup interopGroup);
    public void deleteFromWorkstations(IWS myObjectToDelete);

    public Set getInteropGroups();
    public InteropGroup createInteropGroupInInteropGroups(int id);
    public void deleteFromInteropGroups(InteropGroup myObjectToDelete);

    public IMS getIms();
    public void setIms(IMS newValue);
}
