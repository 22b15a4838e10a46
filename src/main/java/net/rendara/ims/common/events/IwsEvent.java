/*
 * Patch event that names one IWS by URI, alias and id. It is the base for the endpoint and IWS add
 * and delete events.
 */
package net.rendara.ims.common.events;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;

public class IwsEvent extends PatchEvent
{

  /*
   * iws URI
   */
  private IwsUri iwsURI = new IwsUri();
  private String iwsAlias = null;
  private Integer iwsId = null;

  public IwsEvent(Object source)
  {
    super(source);
  }

  public IwsUri getIwsURI()
  {
    return iwsURI;
  }
  
  public String getIwsURIAsString(){
      return iwsURI.toString ();
  }
  
  /**
   * Parses into the URI object created with the event. The field is private and never replaced, so
   * getIwsURIAsString cannot hit a null. Invalid strings are printed and swallowed.
   */
  public void setIwsURI(String iwsURI)
  {
    try
    {
      this.iwsURI.setUri(iwsURI);
    }
    catch (InvalidURIException e)
    {
      e.printStackTrace();
    }
  }

  public void setIwsAlias(String iwsAlias)
  {
    this.iwsAlias = iwsAlias;
  }

  public String getIwsAlias()
  {
    return iwsAlias;
  }

  public Integer getIwsId()
  {
    return iwsId;
  }

  public void setIwsId(Integer iwsId)
  {
    this.iwsId = iwsId;
  }

}
