/*
 * Declares a channel: a relative position, an originator flag and an alias, plus a parent agency
 * and optional links to a patch and a workstation, each link with its own nullify method.
 */
package net.rendara.ims.common.domain;

public interface Channel extends SrnObject
{
    public int  getRelPosition();
	public void setRelPosition(int newValue);

	public boolean  getOriginator();
	public void setOriginator(boolean newValue);

	public String getAlias();
    public void   setAlias(String newValue);

    public Agency getAgency();
    public void setAgency(Agency newValue);

    public Patch getPatch();
    public void setPatch(Patch newValue);
    public void nullifyPatch();

    public IWS getWorkstation();
    public void setWorkstation(IWS newValue);
    public void nullifyWorkstation();
} // end Channel
