/*
 * Patch event that carries an endpoint URI. AudioOn, AudioOff, PatchAccepted, PatchAlerting and
 * the endpoint request and update events build on it.
 */
package net.rendara.ims.common.events;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;

public class EndPointEvent extends PatchEvent{

  private IwsUri endPtUri = new IwsUri();
  
  public EndPointEvent(Object source) {
    super(source);
  }
  
  public IwsUri getEndPointUri(){
    return endPtUri;
  }
  
  public String getEndPointUriAsString(){
    return endPtUri.toString ();
  }
  
  public void setEndPointUri(IwsUri uri){
    endPtUri = uri;
  }
  
  /**
   * Parses into the current URI object, which the IwsUri setter may have replaced. A null set
   * there makes this throw NullPointerException, and parse failures are only printed.
   */
  public void setEndPointUri(String uri)
  {
    try
    {
      endPtUri.setUri(uri);
    }
    catch (InvalidURIException e)
    {
      e.printStackTrace();
    }
  }

}
