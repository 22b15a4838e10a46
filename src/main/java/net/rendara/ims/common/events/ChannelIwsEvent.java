/*
 * Patch event that names both a channel and an IWS, each by URI, alias and id. The channel URI is
 * read and written through getUri and setUri, the IWS URI through the Iws-named accessors. Both
 * URIs start as empty IwsUri objects and are filled in place by parsing strings, since no setter
 * here replaces them.
 */
package net.rendara.ims.common.events;

import net.rendara.ims.client.iws.common.IwsUri;
import net.rendara.ims.client.iws.common.exceptions.InvalidURIException;

public class ChannelIwsEvent extends PatchEvent
{

  /*
   * channel URI
   */
  private IwsUri channelURI = new IwsUri();
  private String channelAlias = null;
  private Integer channelId =null;
  
  /*
   * iws URI
   */
  private IwsUri iwsURI = new IwsUri();
  private String iwsAlias = null;
  private Integer iwsId = null;

  public ChannelIwsEvent(Object source)
  {
    super(source);
  }

  public IwsUri getUri()
  {
    return channelURI;
  }

  public String getUriAsString()
  {
    return channelURI.toString ();
  }

  /**
   * Parses into the existing channel URI object. An InvalidURIException is only printed, so the
   * caller is not told the value was rejected.
   */
  public void setUri(String channelURI)
  {
    try
    {
      this.channelURI.setUri(channelURI);
    }
    catch (InvalidURIException e)
    {
      e.printStackTrace();
    }
  }

  public String getChannelAlias()
  {
    return channelAlias;
  }

  public void setChannelAlias(String channelAlias)
  {
    this.channelAlias = channelAlias;
  }

  public Integer getChannelId()
  {
    return channelId;
  }

  public void setChannelId(Integer channelId)
  {
    this.channelId = channelId;
  }

  public IwsUri getIwsURI()
  {
    return iwsURI;
  }
  
  public String getIwsURIAsString(){
      return iwsURI.toString ();
  }
  
  /**
   * Parses into the existing IWS URI object, with the same print-and-continue handling of an
   * invalid string as setUri.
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
